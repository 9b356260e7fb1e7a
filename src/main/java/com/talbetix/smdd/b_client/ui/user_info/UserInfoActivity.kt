/*
 * Lets a personal or organization account edit its profile, attach identity documents and a
 * commitment file, and then send everything to the server as one ordered chain of requests.
 * initView reads the account type and the setup flag from the intent and, outside setup, asks the
 * view model for the stored info, which handleMsg writes into the fields, the audit status and the
 * upload flags. submitMsg checks the input and sends the text fields; its success starts an upload
 * chain driven by two observers. UserInfoViewModel returns an upload target tagged with a step
 * code, FileUploadViewModel sends the matching file and reports the code back, and that code picks
 * the next step. The file fields are filled by onActivityResult and read by the chain, so they
 * must be set before submitting.
 */
package com.talbetix.smdd.b_client.ui.user_info

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.UserInfoModel
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui._base.ViewModelFactory
import com.talbetix.smdd.b_client.ui.bind_ali_pay.BindAliPayActivity
import com.talbetix.smdd.b_client.utils.PictureUtil
import com.talbetix.smdd.b_client.utils.isChineseValid
import com.talbetix.smdd.b_client.utils.isEmailValid
import com.talbetix.smdd.b_client.viewmodel.FileUploadViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import com.luck.picture.lib.config.PictureConfig
import kotlinx.android.synthetic.main.activity_user_info.*
import java.io.File

class UserInfoActivity : BaseVMActivity<UserInfoViewModel>() {
    /*
       * type：0-个人，1-企业
       * */
    private var mType = 0
    /**
     * Files returned by the document screens; each stays null until its result arrives, and the
     * upload chain sends whichever one matches the current step code.
     */
    private var idFrontPath: File? = null
    private var idBackPath: File? = null
    private var idHandPath: File? = null
    private var licensePath: File? = null
    private var commitmentFile: File? = null
    /**
     * Portrait chosen in the image picker; after a successful save it is uploaded before the
     * documents, but only when it points at an existing regular file.
     */
    private var headerImg: File? = null
    /**
     * Copied from the loaded user info and sent with the portrait upload; it stays null during
     * setup because no info is loaded then.
     */
    private var profileId: String? = null
    private var isInitMsg = false//当前是否是注册后的完善信息


    /**
     * Request codes that onActivityResult uses to tell which screen returned a result.
     */
    private val TAKE_ID_CARD_PHOTOS = 1022
    private val TAKE_LICENSE_PHOTOS = 1021
    private val TAKE_COMMITMENT_PHOTOS = 1023

    /**
     * Handles only the file transfer and reports each finished step through uploadUiModel using
     * the step code it was given.
     */
    private val mUploadViewModel by lazy { ViewModelProviders.of(this, ViewModelFactory()).get(FileUploadViewModel::class.java) }

    /**
     * Defaults to 2 so that during setup, when handleMsg never runs, uploadLicense still starts
     * the document chain; otherwise handleMsg replaces it with the server status.
     */
    private var userStatus = 2

    private var isUploadPaperwork = false//证件是否上传 true：已上传 false：未上传
    private var isUploadCommitment = false//承诺书是否上传 true：已上传 false：未上传

    /**
     * Step codes of the upload chain, each also the tag the file upload reports back; the portrait
     * step uses 6 instead. The literal passed next to each code in uploadLicense has the same
     * value.
     */
    private var idFrontUploadCode = 0
    private var idBackUploadCode = 1
    private var idHandUploadCode = 2
    private var orgLicenseUploadCode = 3
    private var commitmentFileUploadCode = 4//承诺书

    companion object {
        /**
         * type 0 selects the personal layout and 1 the organization layout; isInitMsg true skips
         * loading stored info and opens BindAliPayActivity when done.
         */
        fun intentFor(context: Context, type: Int, isInitMsg: Boolean): Intent {
            val intent = Intent(context, UserInfoActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("isInitMsg", isInitMsg)

            return intent
        }
    }

    override fun providerVMClass(): Class<UserInfoViewModel> = UserInfoViewModel::class.java

    override fun initView() {
        mType = intent.getIntExtra("type", 0)
        isInitMsg = intent.getBooleanExtra("isInitMsg", false)

        // 防止一秒内重复点击
        toolbar.setNavigationOnClickListener {
            val current = System.currentTimeMillis()
            // A press within 1000 ms of the last accepted one for the same view id is ignored, and
            // the time is stored only when the press goes through: presses at 0, 600 and 1200 ms
            // act at 0 and 1200 only.
            val lastClick = viewClickMap.get(it?.id ?: -1) ?: 0L
            if ((current - lastClick) > 1000) {
                onBackPressed()
                viewClickMap.put(it?.id ?: -1, current)
            }
        }

        // Placeholder title; every branch of the when below replaces it.
        toolbar_title.text = resources.getString(R.string.title_find_password)
        toolbar_title.setTextColor(resources.getColor(R.color.colorWhite))
        toolbar.setBackgroundColor(resources.getColor(R.color.colorTransparent))
        toolbar.setNavigationIcon(R.mipmap.left_white_arrow_icon)

        // Any value other than 0 or 1 gets the personal title but shows the status text and phone
        // row, which both known types hide.
        when (mType) {
            0 -> {
                user_org_name_layout.visibility = View.GONE
                toolbar_title.text = getString(R.string.person_info)

                user_certificates_type.text = getString(R.string.identification_picture_is_upload)
                user_status_text_view.visibility = View.GONE
                phone_num_layout.visibility = View.GONE
            }
            1 -> {
                user_org_name_layout.visibility = View.VISIBLE
                toolbar_title.text = getString(R.string.organization_info)

                user_certificates_type.text = getString(R.string.identification_picture_is_upload)
                user_status_text_view.visibility = View.GONE

                phone_num_layout.visibility = View.GONE

            }
            else -> {
                user_org_name_layout.visibility = View.GONE
                toolbar_title.text = getString(R.string.person_info)

                user_certificates_type.text = getString(R.string.identification_picture_is_upload)
                user_status_text_view.visibility = View.VISIBLE
                phone_num_layout.visibility = View.VISIBLE
            }
        }

        // During setup nothing is stored yet, so the fields start empty and userStatus keeps its
        // default.
        if (!isInitMsg) {
            mViewModel.userInfo()
        }
    }

    @SuppressLint("CheckResult")
    override fun startObserve() {
        super.startObserve()
        // One UI model can carry several of these fields; each non-null one is handled on its own.
        mViewModel.userInfoUiModel.observe(this, Observer {
            it.userInfo?.let {
                handleMsg(it)
            }
            // The profile text was saved. A portrait file goes first and its completion, code 6,
            // resumes with uploadLicense; without one the document chain starts at once.
            it.putInfoSuccess?.let {
                headerImg?.let {
                    if (headerImg?.isFile == true) {
                        mViewModel?.uploadPortrait(headerImg!!, profileId)
                    } else {
                        uploadLicense()
                    }
                } ?: uploadLicense()
            }

            // Each uploadLicense or portrait request comes back here as a signed target plus its
            // step code, which picks the local file to send.
            it.uploadInfo?.let { uploadInfo ->
                it.licenseCode?.let { type ->
                    mUploadViewModel.uploadFile(uploadInfo.url,
                            uploadInfo.contentMD5,
                            uploadInfo.authorization,
                            uploadInfo.bmiExpires,
                            // Each step sends its own file: the portrait (6) or the document the code names.
                            when (type) {
                                idFrontUploadCode -> idFrontPath
                                idBackUploadCode -> idBackPath
                                idHandUploadCode -> idHandPath
                                orgLicenseUploadCode -> licensePath
                                commitmentFileUploadCode -> commitmentFile
                                else -> headerImg
                            }!!,
                            type)
                }
            }
        })

        // A refused upload ends the chain: hide the loading dialog and show why.
        mUploadViewModel.baseUiState.observe(this, Observer {
            loading(it.showLoading)
            it.showError?.let { error -> toast(error) }
        })

        // The reported code selects the next step. For an organization with status 2 the order is
        // portrait (6), front (0), back (1), hand (2), license (3), commitment (4), then finish. A
        // personal account skips the license step.
        mUploadViewModel.uploadUiModel.observe(this, Observer {
            it?.let {
                when (it) {
                    idFrontUploadCode -> {
                        idBackPath?.let {
                            mViewModel?.uploadLicense(it, 1, idBackUploadCode, mType)
                        }
                    }
                    idBackUploadCode -> {
                        idHandPath?.let {
                            mViewModel?.uploadLicense(it, 2, idHandUploadCode, mType)
                        }
                    }
                    // Only type 1 sends a licence; every other type goes straight to the
                    // commitment file.
                    idHandUploadCode -> {
                        when (mType) {
                            1 -> {
                                licensePath?.let {
                                    mViewModel?.uploadLicense(it, 3, orgLicenseUploadCode, mType)
                                }
                            }
                            else -> {
                                commitmentFile?.let {
                                    mViewModel?.uploadLicense(it, 4, commitmentFileUploadCode, mType)
                                }
                            }
                        }
                    }
                    orgLicenseUploadCode -> {
                        commitmentFile?.let {
                            mViewModel?.uploadLicense(it, 4, commitmentFileUploadCode, mType)
                        }
                    }
                    // The commitment file is always the last document, so its completion ends the
                    // whole submission.
                    commitmentFileUploadCode -> {
                        onFinish()
                    }
                    6 -> {
                        uploadLicense()
                    }
                }
            }
        })
    }

    /**
     * Only statuses 2 and 4 keep the document rows clickable in handleMsg, so only they send
     * documents. Any other status finishes right after the profile and portrait are saved.
     */
    fun uploadLicense() {
        when (userStatus) {
            2, 4 -> {
                idFrontPath?.let {
                    mViewModel?.uploadLicense(it, 0, idFrontUploadCode, mType)
                }
            }
            else -> onFinish()
        }
    }

    /**
     * Closes the loading dialog that submitMsg opened, which stays up for the whole upload chain.
     */
    private fun onFinish() {
        loading(false)
        toast(getString(R.string.set_info_success))

        if (isInitMsg) {
            startActivity(Intent(this, BindAliPayActivity::class.java))
        } else {
            setResult(Activity.RESULT_OK, Intent())
        }

        finish()
    }

    fun changeImage(view: View) {
        // The picker opens only after both storage permissions are granted. A refusal does
        // nothing, and a picked image returns through onActivityResult under
        // PictureConfig.CHOOSE_REQUEST.
        PermissionsUtil.requestPermission(this, object : PermissionListener {
            override fun permissionGranted(permissions: Array<String>) {
                //图片选择
                PictureUtil.selectPortrait(this@UserInfoActivity)
            }

            override fun permissionDenied(permissions: Array<String>) {
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Checks run in the order of the fields. The first failure shows its toast and returns before
     * any request or loading dialog starts.
     */
    fun submitMsg(view: View) {
        val params = HashMap<String, String>()

        if (isInitMsg) {
            // A portrait is required only during setup; later edits can keep the stored one.
            if (headerImg == null) {
                toast(getString(R.string.user_portrait_empty))
                return
            }
        }

        val nickname = user_nick_name_text_view.text.toString().trim()
        if (nickname.isNullOrEmpty()) {
            toast(getString(R.string.user_nickname_empty))
            return
        }
        // The length is measured after trimming: "ab" (2) and a 31-character name are rejected,
        // while "abc" passes.
        if (nickname.length > 30 || nickname.length < 3) {
            toast(getString(R.string.nickname_error))
            return
        }
        params.put("nickname", nickname)

        if (mType == 1) {
            val orgName = user_org_name_edit_text.text.toString().trim()
            // An organization name must pass the same 3 to 30 length rule and isChineseValid.
            if (TextUtils.isEmpty(orgName) || orgName.length < 3 || orgName.length > 30 || !isChineseValid(orgName)) {
                toast(getString(R.string.organization_name_error))
                return
            }
            params.put("fullName", orgName)
        }

        val contact = user_contact_information_edit_text.text.toString().trim()
        if (contact.isNullOrEmpty()) {
            toast(getString(R.string.contact_empty))
            return
        }
        params.put("contact", contact)

        val email = user_email_edit_text.text.toString().trim()
        if (email.isNullOrEmpty()) {
            toast(getString(R.string.email_empty))
            return
        } else if (!isEmailValid(email)) {
            toast(getString(R.string.email_incorrect))
            return
        }
        params.put("email", email)

        val introduction = user_introduction_text_view.text.toString().trim()
        // At least 10 characters after trimming; a 9-character text is rejected.
        if (introduction.isNullOrEmpty() || introduction.length < 10) {
            toast(getString(R.string.user_introduce_error))
            return
        }
        params.put("introduction", introduction)

        //上传证件
        if (!isUploadPaperwork) {
            if (mType == 1) {//企业：需要上传：①营业执照，②身份证正面，③身份证反面，④手持证件照
                toast(getString(R.string.upload_identification_incorrect))
                return
            } else if (mType == 0) {//个人：需要上传：①身份证正面，②身份证反面，③手持证件照
                toast(getString(R.string.upload_identification_incorrect))
                return
            }
        }
        //承诺书
        if (!isUploadCommitment) {
            // The commitment is satisfied either by the server status or by a file chosen on this
            // screen.
            if (commitmentFile == null) {
                toast(getString(R.string.upload_commitment_book_error))
                return
            }
        }

        loading(true)
        when (mType) {
            0 -> mViewModel?.putPersonInfo(params)
            1 -> {
                mViewModel?.putOrgInfo(params)
            }
        }
    }

    private fun handleMsg(user: UserInfoModel) {
        // Both caches are skipped, so the portrait is fetched fresh each time instead of showing a
        // cached copy.
        Glide.with(this@UserInfoActivity)
                .load(user.profile)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .transform(CircleCrop())
                .into(user_portrait_image_view)

        user_nick_name_text_view.setText(user.nickname)
        user_org_name_edit_text.setText(user.orgName)
        user_contact_information_edit_text.setText(user.contact)
        user_introduction_text_view.setText(user.introduction)
        user_email_edit_text.setText(user.email)

        profileId = user.profileId
        userStatus = user.status
        phone_num_text_view.text = user.username
        // The status decides both the status text and whether the document rows can be tapped.
        // Statuses that count as submitted also set both upload flags so submitMsg does not ask
        // for files again.
        user_status_text_view.text = when (user.status) {
            0 -> {
                user_certificates_layout.isClickable = false
                commitment_layout.isClickable = false

                isUploadPaperwork = true
                isUploadCommitment = true

                user_certificates_status_text_view.text = getString(R.string.yes)
                user_commitment_status_text_view.text = getString(R.string.yes)

                getString(R.string.audit_success)
            }
            1, 3 -> {
                user_certificates_layout.isClickable = false
                commitment_layout.isClickable = false

                user_certificates_status_text_view.text = getString(R.string.yes)
                user_commitment_status_text_view.text = getString(R.string.yes)

                isUploadPaperwork = true
                isUploadCommitment = true
                getString(R.string.in_audit)
            }
            // The flags are left as they were, so documents must be chosen again unless this
            // screen already received them. The server reason, when present, replaces the plain
            // "no" text.
            2 -> {
                user_certificates_layout.isClickable = true
                commitment_layout.isClickable = true

                user_certificates_status_text_view.text = if (user.reason.isNullOrEmpty()) getString(R.string.no) else user.reason
                user_commitment_status_text_view.text = if (user.reason.isNullOrEmpty()) getString(R.string.no) else user.reason
                getString(R.string.audit_failed)
            }
            // Same as status 2, but with "not uploaded" wording as the fallback when there is no
            // reason.
            4 -> {
                user_certificates_layout.isClickable = true
                commitment_layout.isClickable = true

                user_certificates_status_text_view.text = if (user.reason.isNullOrEmpty()) getString(R.string.un_upload_identification) else user.reason
                user_commitment_status_text_view.text = if (user.reason.isNullOrEmpty()) getString(R.string.un_upload_commitment_book) else user.reason
                getString(R.string.un_upload_identification)
            }
            else -> {
                user_certificates_layout.isClickable = false
                commitment_layout.isClickable = false

                user_certificates_status_text_view.text = getString(R.string.yes)
                user_commitment_status_text_view.text = getString(R.string.yes)

                isUploadPaperwork = true
                isUploadCommitment = true

                ""
            }
        }

        // The server type replaces the one from the intent, and null becomes 0. Later validation
        // and the upload order use this value.
        mType = user.type ?: 0
        when (mType) {
            0 -> {
                toolbar_title.text = getString(R.string.person_info)

                user_certificates_type.text = getString(R.string.identification_picture_is_upload)
                user_org_name_layout.visibility = View.GONE
            }
            1 -> {
                user_org_name_layout.visibility = View.VISIBLE
                toolbar_title.text = getString(R.string.organization_info)

                user_certificates_type.text = getString(R.string.identification_picture_is_upload)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled screens are ignored, keeping any files chosen earlier.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TAKE_ID_CARD_PHOTOS) {
                try {
                    // Null data or a missing extra makes the File constructor throw inside try.
                    // The result is then dropped silently, but fields assigned before the failure
                    // keep their new files.
                    val idCardFront = data!!.getStringExtra("id_card_front")
                    idFrontPath = File(idCardFront)

                    val idCardBack = data.getStringExtra("id_card_back")
                    idBackPath = File(idCardBack)

                    val idCardHand = data.getStringExtra("id_card_hand")
                    idHandPath = File(idCardHand)

                    if (null != idFrontPath && null != idBackPath && null != idHandPath) {
                        user_certificates_status_text_view.text = getString(R.string.yes)
                        isUploadPaperwork = true
                    }
                } catch (e: Exception) {
                }
            } else if (requestCode == TAKE_LICENSE_PHOTOS) {
                try {
                    // The organization screen returns the three ID photos as well as the licence,
                    // so all four fields are replaced.
                    val idCardFront = data!!.getStringExtra("id_card_front")
                    idFrontPath = File(idCardFront)

                    val idCardBack = data.getStringExtra("id_card_back")
                    idBackPath = File(idCardBack)

                    val idCardHand = data.getStringExtra("id_card_hand")
                    idHandPath = File(idCardHand)

                    val license = data.getStringExtra("license")
                    licensePath = File(license)

                    if (null != licensePath) {
                        user_certificates_status_text_view.text = getString(R.string.yes)
                        isUploadPaperwork = true
                    }
                } catch (e: Exception) {
                }
            } else if (requestCode == TAKE_COMMITMENT_PHOTOS) {
                try {
                    // The commitment path is turned into a File; a missing extra throws and is
                    // swallowed, leaving the flag unchanged.
                    val commitment = data!!.getStringExtra("commitment")
                    commitmentFile = File(commitment)

                    if (null != commitmentFile) {
                        user_commitment_status_text_view.text = getString(R.string.yes)
                        isUploadCommitment = true
                    }
                } catch (e: Exception) {
                }
            } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {//选择头像
                // onPicBack is given the portrait view along with the result and returns the file
                // that becomes the next portrait upload.
                val compressPath = PictureUtil.onPicBack(this, requestCode, data, user_portrait_image_view, true)
                headerImg = compressPath
            }
        }
    }

    fun goToUploadCertificates(view: View) {
        // Each type opens the same card screen with its own flag and request code; other types
        // open nothing.
        when (mType) {
            0 -> {
                startActivityForResult(PersonalCardActivity.intentFor(this, 0), TAKE_ID_CARD_PHOTOS)
            }
            1 -> {
                startActivityForResult(PersonalCardActivity.intentFor(this, 1), TAKE_LICENSE_PHOTOS)
            }
        }
    }

    fun goToUploadCommitment(view: View) {
        // The commitment screen receives the current type, which handleMsg may have replaced with
        // the server value.
        startActivityForResult(CommitmentActivity.intentFor(this, mType), TAKE_COMMITMENT_PHOTOS)
    }

    override fun getLayoutResId(): Int = R.layout.activity_user_info
}
