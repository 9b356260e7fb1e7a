/*
 * Collects identity-document photos (front, back, hand-held, and a license when licenseType is 1)
 * and hands their file paths back to the screen that launched it. Tapping a photo slot saves the
 * slot number in dialogType and requests camera and storage permissions. Once they are granted, a
 * dialog offers album or camera, and the chosen button turns dialogType into a request code.
 * onActivityResult uses that code to fill the matching photo path and its preview; camera results
 * also depend on takePhotoUri being set just before the camera starts. Submit checks that the
 * required paths are present, then returns them through setResult and finishes.
 */
package com.talbetix.smdd.b_client.ui.user_info

import android.Manifest.permission
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.utils.PictureUtil
import com.talbetix.smdd.b_client.utils.TakePhotoUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import kotlinx.android.synthetic.main.activity_personal_card.*

class PersonalCardActivity: BaseVMActivity<PersonalCardViewModel>(), View.OnClickListener,PermissionListener,
    DialogInterface.OnClickListener {

    // Request codes come in pairs per slot: GET_* for album picks and TAKE_* for camera shots.
    // onActivityResult dispatches on them, so all eight values must stay distinct.
    private val GET_ID_1_PIC = 111//选择身份证照片
    private val GET_ID_2_PIC = 222//选择身份证背面照片
    private val GET_ID_3_PIC = 333//选择手持身份证照片
    private val TAKE_ID_1_PIC = 444//拍照身份证正面照片
    private val TAKE_ID_2_PIC = 555// 拍照身份证背面照片
    private val TAKE_ID_3_PIC = 666 //拍照手持身份证照片
    private val GET_LICENSE_PIC = 777  //选择驾驶证照片
    private val TAKE_LICENSE_PIC = 888 //拍照驾驶证照片

    // Read from the launching intent in initView; only the value 1 makes the license slot visible
    // and required on submit.
    private var licenseType = 0
    // Each path stays null until a successful result for its slot arrives; submit requires paths 1
    // to 3 in every case, and path 4 only when licenseType is 1.
    private var photo1Path: String? = null//上传身份证照片1
    private var photo2Path: String? = null//上传身份证照片2
    private var photo3Path: String? = null//上传手持身份证照片
    private var photo4Path: String? = null//上传驾驶证照片
    // Set by getPic before the permission request and read later by the dialog button handler, so
    // it carries the tapped slot across both asynchronous steps.
    var dialogType = 0//确定dialog选择的是 身份证1 身份证2  手持身份证照片 还是驾驶证照片
    // Set just before the camera starts and read back in onActivityResult, because the TAKE_*
    // branches load the image from here rather than from the returned intent.
    private var takePhotoUri : Uri? = null //拍摄后的照片Uri

    // Built lazily once and reused; both buttons route to this activity's DialogInterface click
    // handler, the negative one for the album and the neutral one for the camera.
    private val dialog by lazy {
        AlertDialog.Builder(this).setTitle(getString(R.string.select_pic_way))
            .setMessage(" ").setNegativeButton(getString(R.string.open_album), this)
            .setNeutralButton(getString(R.string.open_camera), this)
    }

    override fun providerVMClass(): Class<PersonalCardViewModel>? = PersonalCardViewModel::class.java

    override fun getLayoutResId()  = R.layout.activity_personal_card

    companion object {
        /**
         * The "licenseType" key must match the one read in initView; callers pass 1 to require a
         * license photo.
         */
        fun intentFor(context: Context, licenseType: Int) =
            Intent(context, PersonalCardActivity::class.java).apply {
                putExtra("licenseType", licenseType)
            }
    }

    override fun initView() {
        // Defaults to 0 when the extra is missing, which hides the license slot.
        licenseType = intent.getIntExtra("licenseType", 0)
        toolbar_title.text = getString(R.string.upload_identification_picture)
        license_layout.visibility = if(licenseType==1) View.VISIBLE else View.GONE

        toolbar.setNavigationOnClickListener { onBackPressed() }
        id_card_1.setOnClickListener(this)
        id_card_2.setOnClickListener(this)
        id_card_3.setOnClickListener(this)
        license_pic.setOnClickListener(this)
        user_id_card_submit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // A null view maps to id -1, so such clicks share one throttle entry.
        val viewId = v?.id?:-1
        // viewClickMap keeps the last accepted click time per view id; a view with no entry reads
        // 0, so its first click always passes.
        val clickTime = viewClickMap[viewId]?:0L
        // 忽略1秒内的重复点击
        if (currentTime - clickTime > 1000L) {
            // Example: clicks on id_card_1 at 5000 ms and 5800 ms differ by 800, so the second is
            // ignored and not recorded; a third click at 6100 ms passes because 6100 - 5000 >
            // 1000.
            when(v!!.id){
                R.id.user_id_card_submit -> { //提交信息
                    // Checks run in order (front and back, then hand-held, then license), so only
                    // the first missing photo is reported.
                    if(photo1Path != null  && photo2Path != null ){
                        if(photo3Path !=null){
                            if(licenseType==1){
                                if(photo4Path == null){
                                    toast(getString(R.string.license_empty))
                                }else{
                                    submit()
                                }
                            }else{
                                submit()
                            }
                        }else{
                            toast(getString(R.string.hold_id_error))
                        }
                    }else{
                        toast(getString(R.string.take_select_identification_picture))
                        // Returning here skips the timestamp update below, so a retry right after
                        // this message is not throttled.
                        return
                    }
                }
                // Slot numbers 1 to 4 become dialogType, which picks the request code pair in the
                // dialog handler.
                R.id.id_card_1 -> getPic(1)
                R.id.id_card_2 -> getPic(2)
                R.id.id_card_3 -> getPic(3)
                R.id.license_pic -> getPic(4)
            }
            viewClickMap[viewId] = currentTime
        }
    }

    private fun getPic(type : Int){
        dialogType = type
        // This activity is the listener, so the outcome arrives in permissionGranted or
        // permissionDenied.
        PermissionsUtil.requestPermission(
            this,
            this,
            permission.CAMERA, permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE
        )
    }

    override fun permissionGranted(permissions:Array<out String>) {
        // Shows the choice dialog for the slot saved earlier in dialogType.
        dialogPicWay(dialogType)
    }

    override fun permissionDenied(permissions:Array<out String>) {
        toast(getString(R.string.allow_permission))
    }

    private fun dialogPicWay(type :Int){
        // Builder.show creates a new dialog from the shared builder and displays it on each call.
        dialog.show()
    }

    //从相册中选取图片
    fun selectPic(type: Int) {
        // type is one of the GET_* codes that onActivityResult handles.
        PictureUtil.selectPicture(this, type)
    }

    //拍照
    private fun takePhoto(type: Int) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The Uri must be stored before the camera starts, because the TAKE_* branches of
        // onActivityResult read takePhotoUri.
        takePhotoUri = TakePhotoUtil.getOutputMediaFileUri(this)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri)
        // Lets the camera app write to the Uri passed as EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, type)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed pick leaves the existing path and preview unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            //选择身份证正面照片
            GET_ID_1_PIC -> {
                // Album results need the returned intent; without it the slot keeps its earlier
                // value.
                if (data == null) return
                // onPicBack gets the target view and request code; a non-null result is stored as
                // text, and a null result clears the path.
                photo1Path = PictureUtil.onPicBack(this, requestCode, data, id_card_1, false, GET_ID_1_PIC)?.toString()
            }
            //选择身份证反面照片
            GET_ID_2_PIC -> {
                if (data == null) return
                photo2Path = PictureUtil.onPicBack(this, requestCode, data, id_card_2, false, GET_ID_2_PIC)?.toString()
            }
            //选择手持身份证照片
            GET_ID_3_PIC -> {
                if (data == null) return
                photo3Path = PictureUtil.onPicBack(this, requestCode, data, id_card_3, false, GET_ID_3_PIC)?.toString()
            }
            //选择驾驶证照片
            GET_LICENSE_PIC -> {
                if (data == null) return
                photo4Path = PictureUtil.onPicBack(this, requestCode, data, license_pic, false, GET_LICENSE_PIC)?.toString()

            }
            //拍摄身份证正面照片
            TAKE_ID_1_PIC -> {
                // Camera branches compress the image at takePhotoUri and keep the resulting file's
                // path; if takePhotoUri is null, nothing changes.
                takePhotoUri?.let {
                    TakePhotoUtil.bitmapCompress(it, this).let { file ->
                        photo1Path = file.path
                        photo1Path ?: return
                        id_card_1.scaleType = ImageView.ScaleType.CENTER_CROP
                        // With both caches off, the preview is decoded from the file itself rather
                        // than from a copy Glide cached earlier.
                        Glide.with(this).load(photo1Path)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()//不使用缓存
                            .skipMemoryCache(true)
                            .into(id_card_1)
                    }
                }
            }
            //拍摄身份证背面照片
            TAKE_ID_2_PIC -> {
                // Same steps as the front-photo camera branch, applied to the back slot.
                takePhotoUri?.let {
                    TakePhotoUtil.bitmapCompress(it, this).let { file ->
                        photo2Path = file.path
                        photo2Path ?: return
                        id_card_2.scaleType = ImageView.ScaleType.CENTER_CROP
                        Glide.with(this).load(photo2Path)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()//不使用缓存
                            .skipMemoryCache(true)
                            .into(id_card_2)
                    }
                }
            }
            //拍摄手持身份证照片
            TAKE_ID_3_PIC ->{
                // Same steps again for the hand-held slot.
                takePhotoUri?.let {
                    TakePhotoUtil.bitmapCompress(it, this).let { file ->
                        photo3Path = file.path
                        photo3Path ?: return
                        id_card_3.scaleType = ImageView.ScaleType.CENTER_CROP
                        Glide.with(this).load(photo3Path)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()//不使用缓存
                            .skipMemoryCache(true)
                            .into(id_card_3)
                    }
                }
            }
            //拍摄驾驶证照片
            TAKE_LICENSE_PIC ->{
                // Same steps for the license slot; it is reachable only when the license layout is
                // visible.
                takePhotoUri?.let {
                    TakePhotoUtil.bitmapCompress(it, this).let { file ->
                        photo4Path = file.path
                        photo4Path ?: return
                        license_pic.scaleType = ImageView.ScaleType.CENTER_CROP
                        Glide.with(this).load(photo4Path)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()//不使用缓存
                            .skipMemoryCache(true)
                            .into(license_pic)
                    }
                }
            }
        }
    }

    private fun submit() {
        val intent = Intent()
        // The caller reads these keys; "license" is added only when licenseType is 1.
        intent.putExtra("id_card_front", photo1Path)
        intent.putExtra("id_card_back", photo2Path)
        intent.putExtra("id_card_hand", photo3Path)
        if(licenseType==1){
            intent.putExtra("license", photo4Path)
        }
        // The paths go back to the launching screen with RESULT_OK before this activity closes.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Negative is the album button and neutral the camera button, as set on the builder;
        // dialogType picks the slot, so dialogType 3 with the camera button calls takePhoto(666).
        when(which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                when(dialogType){
                    1 -> {
                        selectPic(GET_ID_1_PIC)
                    }
                    2 -> {
                        selectPic(GET_ID_2_PIC)
                    }
                    3 -> {
                        selectPic(GET_ID_3_PIC)
                    }
                    4->{
                        selectPic(GET_LICENSE_PIC)
                    }
                }
            }
            DialogInterface.BUTTON_NEUTRAL -> {
                when(dialogType){
                    1 -> {
                        takePhoto(TAKE_ID_1_PIC)
                    }
                    2 -> {
                        takePhoto(TAKE_ID_2_PIC)
                    }
                    3 -> {
                        takePhoto(TAKE_ID_3_PIC)
                    }
                    4->{
                        takePhoto(TAKE_LICENSE_PIC)
                    }
                }
            }
        }
    }

}
