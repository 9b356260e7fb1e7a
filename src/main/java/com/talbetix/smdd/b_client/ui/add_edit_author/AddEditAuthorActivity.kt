/*
 * Lets the user create an author, or edit one passed in through an intent extra. Whether that
 * extra is present decides between the two modes. A portrait is chosen through a picker that opens
 * after storage permissions are granted, and the chosen file is kept. Submit hands the form to the
 * screen's view model. If that view model then emits upload info, the kept file is uploaded with
 * it through the file-upload view model, and the screen closes when that upload reports 0.
 */
package com.talbetix.smdd.b_client.ui.add_edit_author

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.annotation.NonNull
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.AuthorInfoModel
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui._base.ViewModelFactory
import com.talbetix.smdd.b_client.utils.PictureUtil
import com.talbetix.smdd.b_client.viewmodel.FileUploadViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import com.luck.picture.lib.config.PictureConfig
import kotlinx.android.synthetic.main.activity_add_edit_author.*
import java.io.File

class AddEditAuthorActivity : BaseVMActivity<AddEditAuthorViewModel>() {

    /**
     * Created on first use, with the same factory style as the screen's own view model;
     * startObserve touches it first, so its observer is attached before any upload runs.
     */
    private val mFileUploadViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactory())[FileUploadViewModel::class.java]
    }

    /**
     * Null means add mode; when set, its id is sent on submit and the screen is in edit mode.
     */
    private var mAuthorInfoModel: AuthorInfoModel? = null

    /**
     * Set only in onActivityResult after a picture is picked; being non-null is what marks the
     * portrait as changed on submit.
     */
    private var portraitPicture: File? = null

    override fun providerVMClass(): Class<AddEditAuthorViewModel> =
        AddEditAuthorViewModel::class.java

    override fun initView() {
        // Must run before the title and fields below, since both depend on whether an author was
        // passed in.
        intent.getSerializableExtra("teacher_data")?.let { mAuthorInfoModel = it as AuthorInfoModel }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar_title.text =
            if (mAuthorInfoModel != null) getString(R.string.edit_author) else getString(R.string.add_author)
        if (mAuthorInfoModel != null) {
            Glide.with(this)
                .load(mAuthorInfoModel!!.profileUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(CircleCrop())
                .into(author_portrait_image_view)
            add_author_name_edit_text.setText(mAuthorInfoModel!!.name)
            author_introduction_edit_text.setText(mAuthorInfoModel!!.resume)
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.addEditAuthorUiModel.observe(this, Observer<AddEditAuthorUiModel> {
            // Upload info means the author data was accepted and the portrait still has to be
            // sent, using the file picked earlier.
            if (it.uploadInfoModel != null) {
                with(it.uploadInfoModel) {
                    mFileUploadViewModel.uploadFile(
                        url, contentMD5, authorization, bmiExpires, portraitPicture!!
                    )
                }
            }
            // Without upload info there is nothing left to upload, so the screen closes at once.
            if (it.uploadInfoModel == null) {
                finish()
            }
        })
        mFileUploadViewModel.uploadUiModel.observe(this, Observer {
            // Only 0 closes the screen; any other value leaves it open.
            if (it == 0) {
                finish()
            }
        })
    }

    fun submit(view: View) {
        // Example: editing an author without picking a new picture sends a null file, the author's
        // id, false for the portrait change and true for edit mode; in add mode the id is "".
        mViewModel.checkAuthorData(
            portraitPicture,
            add_author_name_edit_text.text.toString(),
            author_introduction_edit_text.text.toString(),
            mAuthorInfoModel?.id ?: "",
            portraitPicture != null,//是否已经修改头像
            mAuthorInfoModel != null//是否为编辑作者
        )
    }

    fun changeImage(view: View) {
        // The picker opens only once both storage permissions are granted; on denial nothing
        // happens.
        PermissionsUtil.requestPermission(
            this,
            object : PermissionListener {
                override fun permissionGranted(@NonNull permission: Array<String>) {
                    PictureUtil.selectPortrait(this@AddEditAuthorActivity)
                }

                override fun permissionDenied(@NonNull permission: Array<String>) {
                }
            },
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 188: picture selection request
        if (data != null && requestCode == PictureConfig.CHOOSE_REQUEST) {
            portraitPicture = PictureUtil.onPicBack(
                this,
                requestCode,
                data,
                author_portrait_image_view,
                true
            )
        }
    }

    companion object {
        /**
         * Omit authorInfoModel to open in add mode; the extra key must match the one read in
         * initView.
         */
        fun intentFor(context: Context, authorInfoModel: AuthorInfoModel? = null): Intent {
            return Intent(context, AddEditAuthorActivity::class.java).also {
                if (authorInfoModel != null) {
                    it.putExtra("teacher_data", authorInfoModel)
                }
            }

        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_add_edit_author

}
