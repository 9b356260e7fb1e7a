/*
 * Collects a feedback text and picture attachments, and hands both to FeedbackViewModel. Adding a
 * picture first requests storage permission, then opens a picture selector. The chosen files are
 * appended to images, and notifyImages redraws five fixed thumbnail slots from that list. Delete
 * buttons remove entries by index and redraw. submit passes the trimmed text and the list to the
 * view model, and the observed feedbackSuccess result decides whether the screen closes.
 */
package com.talbetix.smdd.b_client.ui.feedback

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.lifecycle.Observer

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.utils.PictureUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import kotlinx.android.synthetic.main.activity_feedback.*

import java.io.File

class FeedbackActivity : BaseVMActivity<FeedbackViewModel>(),PermissionListener ,View.OnClickListener{

    companion object {
        fun intentFor(context: Context): Intent {
            return Intent(context, FeedbackActivity::class.java)
        }
    }

    /**
     * Holds the attached pictures in display order, so the entry at index i is drawn in slot i+1
     * by notifyImages.
     */
    private var images = ArrayList<File>()

    override fun providerVMClass(): Class<FeedbackViewModel> = FeedbackViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.activity_feedback

    override fun initView() {
        toolbar_title.text = getString(R.string.feedback)
        toolbar.setNavigationOnClickListener { onBackPressed()}

        val inputFeedback : EditText = findViewById(R.id.input_feedback)
        inputFeedback.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Refreshes the counter after every edit, so 37 characters show as 37/200.
                text_count.text = "${s?.length}/200"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // All five delete buttons share onClick, which tells them apart by view id.
        feedback_picture1_delete.setOnClickListener(this)
        feedback_picture2_delete.setOnClickListener(this)
        feedback_picture3_delete.setOnClickListener(this)
        feedback_picture4_delete.setOnClickListener(this)
        feedback_picture5_delete.setOnClickListener(this)
    }

    override fun startObserve() {
        super.startObserve()
        // On true the user gets a success toast and the screen closes. On false it stays open, so
        // the text and pictures remain for another try.
        mViewModel.feedbackSuccess.observe(this, Observer {
            if (it) {
                toast(getString(R.string.feedback_success))
                finish()
            } else {
                toast(getString(R.string.feedback_failed))
            }
        })
    }


    fun addPic(view: View) {

        // This activity is both the context and the listener, so the outcome arrives at
        // permissionGranted or permissionDenied.
        PermissionsUtil.requestPermission(this, this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    fun submit(view: View) {
        // Surrounding whitespace is trimmed before submitting, and the current picture list goes
        // along with the text.
        mViewModel.submit(input_feedback.text.toString().trim(),images)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled selection, or a result without data, leaves images and the slots untouched.
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val pictures = PictureSelector.obtainMultipleResult(data)
                    if (pictures.size > 0) {
                        pictures.forEach {
                            // Each chosen item's path becomes a File appended after the existing
                            // entries, so new pictures fill the slots after those already shown.
                            images.add(File(it.path))
                        }
                    }
                    notifyImages()
                }
            }
        }
    }

    override fun permissionGranted(permission: Array<out String>) {

        // at most 5 pictures can be attached
        if (images.size == 5) {
            toast(getString(R.string.pic_num_limit))
            return
        }

        // The selector is asked for only the free slots, so with 2 pictures attached it allows up
        // to 3 more.
        PictureUtil.selectPicture(this, null, 5 - images.size)
    }

    /**
     * When permission is denied, no selector opens and the attachments stay as they are.
     */
    override fun permissionDenied(permission: Array<out String>) {
    }

    /**
     * Slot k shows images[k-1] when the list has at least k entries, and is hidden otherwise. With
     * 3 pictures, slots 1 to 3 are visible and slots 4 and 5 are hidden. The slots are not bound
     * to the list in any other way, so every change to images must be followed by this call.
     */
    fun notifyImages() {
        if (images.size >= 1) {

            // CenterCrop first fills the thumbnail bounds, and RoundedCorners(5) then rounds the
            // cropped image.
            Glide.with(this).load(images[0])
                .transform(CenterCrop(),RoundedCorners(5))
                .into(feedback_picture1)

            setVisible(feedback_picture1,feedback_picture1_delete,true)

        } else {
            setVisible(feedback_picture1,feedback_picture1_delete,false)
        }

        if (images.size >= 2) {
            Glide.with(this).load(images[1])
                .transform(CenterCrop(),RoundedCorners(5))
                .into(feedback_picture2)

            setVisible(feedback_picture2,feedback_picture2_delete,true)

        } else {

            setVisible(feedback_picture2,feedback_picture2_delete,false)
        }

        if (images.size >= 3) {
            Glide.with(this).load(images[2])
                .transform(CenterCrop(),RoundedCorners(5))
                .into(feedback_picture3)

            setVisible(feedback_picture3,feedback_picture3_delete,true)

        } else {
            setVisible(feedback_picture3,feedback_picture3_delete,false)
        }

        if (images.size >= 4) {
            Glide.with(this).load(images[3])
                .transform(CenterCrop(),RoundedCorners(5))
                .into(feedback_picture4)

            setVisible(feedback_picture4,feedback_picture4_delete,true)

        } else {

            setVisible(feedback_picture4,feedback_picture4_delete,false)
        }

        if (images.size >= 5) {
            Glide.with(this).load(images[4])
                .transform(CenterCrop(),RoundedCorners(5))
                .into(feedback_picture5)

            setVisible(feedback_picture5,feedback_picture5_delete,true)

        } else {

            setVisible(feedback_picture5,feedback_picture5_delete,false)
        }

    }

    /**
     * Hides the picture and its delete button together, and GONE also removes them from the
     * layout.
     */
    private fun setVisible(pic: ImageView, deleteBtn: ImageView, visi: Boolean) {
        pic.visibility = if (visi) View.VISIBLE else View.GONE
        deleteBtn.visibility = if (visi) View.VISIBLE else View.GONE
    }

    /**
     * Deleting slot k removes index k-1, and later entries shift down one place. With 4 pictures,
     * deleting slot 2 leaves 3, which the redraw shows in slots 1 to 3. A delete button is only
     * visible while its slot holds a picture, so the index is present when the button is tapped.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.feedback_picture1_delete -> {
                images.removeAt(0)
                notifyImages()
            }
            R.id.feedback_picture2_delete -> {
                images.removeAt(1)
                notifyImages()
            }
            R.id.feedback_picture3_delete -> {
                images.removeAt(2)
                notifyImages()
            }
            R.id.feedback_picture4_delete -> {
                images.removeAt(3)
                notifyImages()
            }
            R.id.feedback_picture5_delete -> {
                images.removeAt(4)
                notifyImages()
            }
        }
    }


}
