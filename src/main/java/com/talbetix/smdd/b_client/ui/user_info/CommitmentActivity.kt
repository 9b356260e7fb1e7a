/*
 * Lets the user supply an image of a document by camera or album, previews it, and returns its
 * path to the caller; it can also start a template download for the given type. Clicks go through
 * a debounced onClick. Opening the picker first needs storage and camera permissions, then a
 * dialog chooses camera or album, and either path comes back through onActivityResult into
 * commitmentFile. Submitting only works once commitmentFile is set, and returns it with RESULT_OK.
 * The activity's own PermissionListener methods handle the storage grant for the download and call
 * the view model with mType.
 */
package com.talbetix.smdd.b_client.ui.user_info

import android.Manifest
import android.app.Activity
import android.content.Context
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView

import androidx.annotation.NonNull

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.utils.PictureUtil
import com.talbetix.smdd.b_client.utils.TakePhotoUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import kotlinx.android.synthetic.main.activity_commitment.*

import java.io.File

class CommitmentActivity : BaseVMActivity<CommitmentViewModel>(), View.OnClickListener,
    PermissionListener {

    companion object {
        /**
         * The type extra is read back into mType in initView and later selects which template is
         * downloaded. A missing extra reads as 0.
         */
        fun intentFor(context: Context, type: Int) =
            Intent(context, CommitmentActivity::class.java).apply {
                putExtra("type", type)
            }
    }

    /**
     * Request codes that tell onActivityResult which flow returned, so the two values must differ.
     */
    private val CHOOSE_COMMITMENT_FILE = 1034
    private val TAKE_COMMITMENT_FILE = 1035
    private var mType = 0
    /**
     * Set just before the camera launches. The camera writes its image to this Uri, so the result
     * Intent itself is never read for a photo.
     */
    private var takePhotoUri: Uri? = null
    /**
     * Stays null until a pick or photo yields a file. Submit refuses to finish while it is null.
     */
    private var commitmentFile: File? = null

    override fun getLayoutResId(): Int = R.layout.activity_commitment

    override fun providerVMClass(): Class<CommitmentViewModel>? = CommitmentViewModel::class.java

    override fun initView() {
        mType = intent.getIntExtra("type", 0)
        toolbar_title.text = getString(R.string.commitment_book)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        download_commitment.setOnClickListener(this)
        commitment_image_view.setOnClickListener(this)
        submit_commitment.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        v ?: return
        val currentTime = System.currentTimeMillis()
        // ignore repeated clicks on the same view within one second
        val lastTime = viewClickMap[v?.id ?: -1] ?: 0L
        // Example: a click at 5000 ms after one accepted at 4500 ms gives 500, which is not over
        // 1000, so it is dropped. The time is stored only after an accepted click, so ignored
        // clicks don't extend the window. A rejected submit returns before storing, so it can be
        // retried at once.
        if (currentTime - lastTime > 1000L) {
            when (v.id) {
                R.id.commitment_image_view -> goToUploadCommitment()
                // The activity is its own listener here, so a grant arrives in permissionGranted
                // below and starts the download.
                R.id.download_commitment -> PermissionsUtil.requestPermission(
                    this, this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                R.id.submit_commitment -> {
                    if (commitmentFile == null) {
                        toast(getString(R.string.upload_commitment_book_failed))
                        return
                    }
                    submit()
                }
            }
            viewClickMap[v?.id ?: -1] = currentTime
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as a cancel, is ignored and leaves commitmentFile
        // unchanged.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    CHOOSE_COMMITMENT_FILE -> {
                        data ?: return
                        // commitmentFile takes whatever PictureUtil.onPicBack returns for the
                        // picked data; the image view is handed to it as well.
                        commitmentFile = PictureUtil.onPicBack(
                            this,
                            requestCode,
                            data,
                            commitment_image_view,
                            false,
                            CHOOSE_COMMITMENT_FILE
                        )

                    }
                    TAKE_COMMITMENT_FILE -> {
                        // The image lives at the Uri set before launch; without that Uri there is
                        // nothing to load.
                        takePhotoUri ?: return
                        commitmentFile = TakePhotoUtil.bitmapCompress(takePhotoUri, this)
                        // A null result still overwrites any earlier file, so submit will refuse
                        // until a new file is chosen.
                        commitmentFile ?: return
                        commitment_image_view.scaleType = ImageView.ScaleType.CENTER_CROP
                        // Both Glide caches are skipped, so the preview is read from the file
                        // rather than from a cached copy.
                        Glide.with(this)
                            .load(commitmentFile)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .into(commitment_image_view)
                    }
                }
            }
        }
    }

    private fun goToUploadCommitment() {
        val cameraPermissionListener = object : PermissionListener {
            override fun permissionGranted(@NonNull permissions: Array<String>) {
                takePic()
            }

            override fun permissionDenied(@NonNull permissions: Array<String>) {
            }
        }
        // All three permissions are requested together. Only a grant leads to the dialog; a denial
        // does nothing.
        PermissionsUtil.requestPermission(
            this,
            cameraPermissionListener,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
    }

    fun takePic() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.select_pic_way))
            .setMessage(" ")
            .setNeutralButton(getString(R.string.open_camera)) { _, _ ->
                takePhoto()
            }
            .setNegativeButton(getString(R.string.open_album)) { _, _ ->
                PictureUtil.selectPicture(this, CHOOSE_COMMITMENT_FILE)
            }
            .show()
    }

    private fun takePhoto() {
        val imageCaptureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Stored in the field before launching so onActivityResult can find the output after the
        // camera returns.
        takePhotoUri = TakePhotoUtil.getOutputMediaFileUri(this)
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri)
        // Lets the camera app write into the Uri it is given.
        imageCaptureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(imageCaptureIntent, TAKE_COMMITMENT_FILE)
    }

    /**
     * Only the download button requests through this listener, so a grant here means download;
     * mType picks the template.
     */
    override fun permissionGranted(permission: Array<out String>) {
        //download commitment
        mViewModel.downloadCommitment(mType)
    }

    private fun submit() {
        val intent = Intent()
        // Non-null here because onClick checks it first. toString gives the file's path, which the
        // caller reads under "commitment".
        intent.putExtra("commitment", commitmentFile.toString())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun permissionDenied(permission: Array<out String>) {
    }
}
