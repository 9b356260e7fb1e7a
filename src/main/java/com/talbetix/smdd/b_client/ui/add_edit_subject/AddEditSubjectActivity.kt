/*
 * Screen for creating a subject, or for editing one that is listed (type 1) or delisted (type 2),
 * chosen by the editSubjectType extra that intentFor writes. initView reads the extras and wires
 * the toolbar and radio groups, then initData fills the form from the passed SubjectInfoModel when
 * editing. Classification, author and cover come back through onActivityResult into mClassifyId,
 * mAuthorList and picPath, which submit hands with the form fields to the view model's
 * editDataChanged. startObserve handles the outcome: a field error re-enables the finish button,
 * upload credentials start the cover upload, and success or a finished upload calls onFinish,
 * which returns refresh actions to the caller and closes.
 */
package com.talbetix.smdd.b_client.ui.add_edit_subject

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.SubjectInfoModel
import com.talbetix.smdd.b_client.data.model.UploadInfoModel
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui._base.ViewModelFactory
import com.talbetix.smdd.b_client.ui.classify.SubjectClassifyActivity
import com.talbetix.smdd.b_client.ui.select_author.SelectAuthorActivity
import com.talbetix.smdd.b_client.utils.EditInputFilter
import com.talbetix.smdd.b_client.utils.LogKt
import com.talbetix.smdd.b_client.utils.PictureUtil
import com.talbetix.smdd.b_client.viewmodel.FileUploadViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import com.luck.picture.lib.config.PictureConfig
import kotlinx.android.synthetic.main.activity_add_subject.*
import java.io.File
import com.talbetix.smdd.b_client.ui.subject_manage.JUMP_IN_AUDIT
import com.talbetix.smdd.b_client.ui.subject_manage.REFRESH_IN_AUDIT
import com.talbetix.smdd.b_client.ui.subject_manage.REFRESH_OFF_SHELVES
import com.talbetix.smdd.b_client.ui.subject_manage.REFRESH_SHELVES
import com.talbetix.smdd.b_client.ui.subject_manage.REFRESH_UN_AUDIT

class AddEditSubjectActivity : BaseVMActivity<AddEditSubjectViewModel>() {

    /**
     * Selects the title, whether initData fills and locks fields, and which refresh actions
     * onFinish returns.
     */
    private var mEditSubjectType: Int = 0//0:添加课程   1：编辑课程(上架)   2：编辑课程(下架)

    /**
     * Set only when editing; submit passes its id and type, and onFinish compares its title and
     * introduction against the form.
     */
    private var mSubjectInfoModel: SubjectInfoModel? = null//课程数据

    /**
     * Category id sent on submit, filled from the subject or from the classify screen's result.
     */
    private var mClassifyId: String? = null

    /**
     * Holds at most one author id, because both initData and the author result clear it before
     * adding a single entry.
     */
    private var mAuthorList = arrayListOf<String>()

    /**
     * Cover file picked in this session; it stays null when editing without a new cover, which
     * onFinish reads as an unchanged image.
     */
    private var picPath: File? = null
    /**
     * Read from the launch_page extra in initView and defaults to 0.
     */
    private var launchPage: Int = 0

    /**
     * Request codes that onActivityResult uses to tell the classify and author results apart from
     * the picture picker's PictureConfig.CHOOSE_REQUEST.
     */
    private val CLASSIFY_CODE = 1001
    private val AUTHOR_CODE = 1002

    /**
     * Separate view model that uploads the cover file once the subject view model returns upload
     * credentials.
     */
    private val mFileUploadViewModel: FileUploadViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactory()).get(FileUploadViewModel::class.java)
    }

    /**
     * Built on the first showTips call and then reused; the ColorDrawable background together with
     * isOutsideTouchable lets a touch outside the popup dismiss it.
     */
    private val popupWindow: PopupWindow by lazy {
        val contentView = View.inflate(this, R.layout.catelog_tip_layout, null)
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.setBackgroundDrawable(ColorDrawable())
        popupWindow.isOutsideTouchable = true
        popupWindow
    }


    companion object {


        /**
         * 获取 添加/编辑 课程的Intent
         *
         * @param subjectData     如果type 不为 0，subjectData 不能为null
         * @param type 0:添加课程   1：编辑课程(上架)   2：编辑课程(下架)
         */
        fun  intentFor(context: Context, subjectData: SubjectInfoModel?, type: Int,launchPage:Int=0): Intent {
            val intent = Intent(context, AddEditSubjectActivity::class.java)
            intent.putExtra("editSubjectType", type)
            // Type 0 needs no subject, but any other type must carry one, so a null subject fails
            // here rather than later when initData casts the extra.
            if (type != 0) {
                if (subjectData == null) {
                    throw NullPointerException(" if  type is not 0,subjectData can't  be null")
                } else intent.putExtra("subject_data", subjectData)
            }
            intent.putExtra("launch_page",launchPage)
            return intent
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_add_subject

    }

    override fun providerVMClass(): Class<AddEditSubjectViewModel> = AddEditSubjectViewModel::class.java


    override fun initView() {

        // 1秒内的重复点击忽略
        toolbar.setNavigationOnClickListener { v ->
            val currentTimeMillis = System.currentTimeMillis()
            // Views without an id share the key -1. viewClickMap keeps the last accepted click
            // time per id and updates only when a click goes through: after a click at 5000 ms,
            // one at 5800 ms is ignored, and one at 6100 ms passes because 1100 > 1000.
            val id = v?.id ?: -1
            if (currentTimeMillis - (viewClickMap[id] ?: 0L) > 1000L) {
                onBackPressed()
                viewClickMap[id] = currentTimeMillis
            }
        }


        mEditSubjectType = intent.getIntExtra("editSubjectType", 0)
        launchPage=intent.getIntExtra("launch_page",0)
        // Type 2 has no branch of its own and shows the add title through else.
        toolbar_title.text = when (mEditSubjectType) {
            0 -> getString(R.string.title_add_subject)
            1 -> getString(R.string.title_edit_subject)

            else -> getString(R.string.title_add_subject)
        }
        toolbar_right_btn.text=getString(R.string.finish)

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // 1秒内的重复点击忽略
        toolbar_right_btn.setOnClickListener { v ->
            val currentTimeMillis = System.currentTimeMillis()
            // Same one-second gate, keyed by this button's id; submit also disables the button
            // until a response re-enables it.
            val id = v?.id ?: -1
            if (currentTimeMillis - (viewClickMap[id] ?: 0L) > 1000L) {
                submit()
                viewClickMap[id] = currentTimeMillis
            }
        }

        // These defaults are set before the listeners below are attached, so they don't run the
        // colour and enable logic.
        need_catalog_radio_button.isChecked=true

        price_free_radio_button.isChecked = true

        //定价设置
        price_radio_group.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                // Only the paid option lets the user type a price; submit still ignores the text
                // whenever free is checked.
                R.id.price_fee_radio_button -> {
                    price_fee_radio_button.setTextColor(resources.getColor(R.color.colorTheme))
                    price_free_radio_button.setTextColor(resources.getColor(R.color.colorTitleText))
                    edit_text_view_price.isEnabled = true
                }
                R.id.price_free_radio_button -> {
                    price_free_radio_button.setTextColor(resources.getColor(R.color.colorTheme))
                    price_fee_radio_button.setTextColor(resources.getColor(R.color.colorTitleText))
                    edit_text_view_price.isEnabled =false
                }


            }

        }

        // 目录与视频
        catalog_radio_group.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(radioGroup: RadioGroup, i: Int) {
                if (i == R.id.need_catalog_radio_button) {
                    need_catalog_radio_button.setTextColor(resources.getColor(R.color.colorTheme))
                    no_catalog_radio_button.setTextColor(resources.getColor(R.color.colorTitleText))
                } else if (i == R.id.no_catalog_radio_button) {
                    no_catalog_radio_button.setTextColor(resources.getColor(R.color.colorTheme))
                    need_catalog_radio_button.setTextColor(resources.getColor(R.color.colorTitleText))
                }
            }
        })

        edit_text_view_price.filters = arrayOf<InputFilter>(EditInputFilter())

        // Runs after the listeners are attached, so the radio states restored from the subject
        // also update colours and the price field's enabled state.
        initData()
    }

    /**
     * 初始数据
     *
     */
    private fun initData() {
        if (mEditSubjectType != 0) {
            // intentFor guarantees this extra for any non-zero type, which is the only case that
            // reaches here.
            mSubjectInfoModel = (intent.getSerializableExtra("subject_data") as SubjectInfoModel)
            LogKt.Log_e(mSubjectInfoModel.toString())
            mSubjectInfoModel?.let {
                //课程封面
                subject_cover_image_view.scaleType = ImageView.ScaleType.CENTER_CROP
                // With DiskCacheStrategy.NONE the cover is not kept in Glide's disk cache, so each
                // load fetches the URL again.
                Glide.with(this)
                    .load(it.cover)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .into(subject_cover_image_view)
                // 课程名称
                subject_name_edit_text.setText(it.title ?: "")
                //课程简介
                edit_text_view_introduction.setText(it.introduction ?: "")
                //课程分类
                mClassifyId = it.category ?: ""

                classification_text_view.text = it.categoryName
                //课程价格
                if (it.price > 0) {
                    edit_text_view_price.setText(it.price.toString())
                }
                //作者名称
                mAuthorList.clear()
                val teacher = it.teacher
                if (!teacher.isNullOrEmpty()) {
                    // Only the first teacher is kept and shown.
                    mAuthorList.add(teacher[0].id)
                    author_text_view.text = teacher[0].name
                }

                //目录
                no_catalog_radio_button.isChecked=it.catalogType!=0
                need_catalog_radio_button.isChecked=it.catalogType==0

                // purchaseWay 2 maps to free and anything else to paid, matching submit, which
                // sends 2 for free and 0 otherwise.
                price_free_radio_button.isChecked=it.purchaseWay==2
                price_fee_radio_button.isChecked=it.purchaseWay!=2

                // A listed subject (type 1) cannot change its catalog choice, while a delisted one
                // (type 2) can.
                no_catalog_radio_button.isEnabled =  mEditSubjectType != 1
                need_catalog_radio_button.isEnabled = mEditSubjectType != 1
            }

        }
    }

    /**
     * 课程封面
     */
    fun setCover(view: View) {
        // Both storage permissions must be granted before the picture picker opens; a denial does
        // nothing, so the cover stays as it was.
        PermissionsUtil.requestPermission(this, object : PermissionListener {
            override fun permissionGranted(permissions: Array<out String>) {
                PictureUtil.selectPicture(this@AddEditSubjectActivity)
            }

            override fun permissionDenied(permissions: Array<out String>) {

            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * 课程分类
     */
    fun selectClassification(view: View) {
        // The chosen category comes back through onActivityResult under CLASSIFY_CODE.
        startActivityForResult(SubjectClassifyActivity.intentFor(this),
            CLASSIFY_CODE
        )
    }

    /**
     * 选择作者
     */
    fun selectAuthor(view: View) {
        startActivityForResult(SelectAuthorActivity.intentFor(this),
            AUTHOR_CODE
        )
    }

    /**
     * 展示提示
     */
    fun showTips(view: View) {
        // Anchors the tip popup below the tapped view.
        popupWindow.showAsDropDown(view)

    }

    /**
     * 提交
     */
    private fun submit() {
        // Empty text or the free option both give 0; otherwise the field text is parsed, so "30"
        // with paid selected sends 30.
        val price = if (edit_text_view_price.text.toString().isEmpty() || price_free_radio_button.isChecked)
            0 else
            edit_text_view_price.text.toString().toInt()
        // Stays disabled until an observer in startObserve re-enables it after an error, so a
        // second submit can't overlap the first.
        toolbar_right_btn.isEnabled=false
        // Validation and the request happen in the view model, and results arrive on
        // editSubjectUiModel. Catalog is sent as 1 when no catalog is chosen and 0 otherwise;
        // purchase way as 2 for free and 0 for paid.
        this@AddEditSubjectActivity.mViewModel.editDataChanged(mEditSubjectType,
            picPath,
            subject_name_edit_text.text.toString(),
            edit_text_view_introduction.text.toString(),
            mClassifyId,
            mAuthorList,
            price_fee_radio_button.isChecked,
            price,
            if (!need_catalog_radio_button.isChecked) 1 else 0,
            if (price_free_radio_button.isChecked) 2 else 0,
            mSubjectInfoModel?.id,
            mSubjectInfoModel?.type)
    }

    override fun startObserve() {
        super.startObserve()
        // Each error field re-enables the finish button and shows its message, so one update can
        // show several toasts.
        mViewModel.editSubjectUiModel.observe(this, Observer {
            it.picPathError?.let { error: String ->
                toolbar_right_btn.isEnabled=true
                toast(error)
            }
            it.subjectNameError?.let { error: String ->
                toolbar_right_btn.isEnabled=true
                toast(error)
            }
            it.subjectIntroductionError?.let { error: String ->
                toolbar_right_btn.isEnabled=true
                toast(error)
            }
            it.mClassifyIdError?.let { error: String ->
                toolbar_right_btn.isEnabled=true
                toast(error)
            }
            it.mAuthorListError?.let { error: String ->
                toolbar_right_btn.isEnabled=true
                toast(error)
            }
            it.priceError?.let { error: String ->
                toolbar_right_btn.isEnabled=true
                toast(error)
            }
            it.uploadInfoModel?.let { uploadModel: UploadInfoModel ->
                if (uploadModel.url.isNotEmpty() && uploadModel.contentMD5.isNotEmpty() && uploadModel.authorization.isNotEmpty() && uploadModel.bmiExpires > 0) {
                    mFileUploadViewModel.uploadFile(uploadModel.url, uploadModel.contentMD5, uploadModel.authorization, uploadModel.bmiExpires, picPath!!)
                } else {
                    onFinish()
                }
            }
            // Reached when the request succeeds without a cover upload step.
            it.editSuccess?.let {
                onFinish()

            }
        })

        // Only a successful upload is posted here, and it ends the screen.
        mFileUploadViewModel.uploadUiModel.observe(this, Observer {
            onFinish()
        })
        // A refused request (an error or a 401) lets the user submit again.
        mViewModel.baseUiState.observe(this, Observer {
            if (it.showError != null || it.needLogin != null) toolbar_right_btn.isEnabled = true
        })
        // A failed cover upload is reported on the upload model's own state.
        mFileUploadViewModel.baseUiState.observe(this, Observer {
            it.showError?.let { error -> toast(error) }
            // The button is re-enabled for every state posted here, not only for those carrying an
            // error.
            toolbar_right_btn.isEnabled = true
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker that returns no intent leaves the previous selections in place.
        if (data == null) return

        if (requestCode == CLASSIFY_CODE) {
            // A missing CatalogId sets mClassifyId to null, while the label falls back to empty
            // text.
            mClassifyId = data.getStringExtra("CatalogId")
            classification_text_view.text = data.getStringExtra("CatalogName") ?: ""

        } else if (requestCode == AUTHOR_CODE) {
            this@AddEditSubjectActivity.author_text_view.text = data.getStringExtra("AuthorName") ?: ""

            // Replaces the author rather than adding one, and leaves the list empty if no AuthorId
            // came back.
            mAuthorList.clear()
            data.getStringExtra("AuthorId")?.let {
                mAuthorList.add(it)
            }

        } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // The returned file becomes picPath, which submit sends and onFinish checks.
            picPath = PictureUtil.onPicBack(this, requestCode, data, subject_cover_image_view, false)
        }
    }

    /**
     * 保存成功
     */
    fun onFinish() {
        // The action array tells the caller which lists to refresh and whether to jump to the
        // in-audit list.
        val intent = Intent()
        when (mEditSubjectType) {
            0 -> {
                intent.putExtra("action", arrayOf(REFRESH_IN_AUDIT, JUMP_IN_AUDIT))
                this.setResult(Activity.RESULT_OK, intent)
            }
            1 -> {
                //修改了图片，名称，简介
                if (picPath?.isFile == true) {
                    intent.putExtra("action", arrayOf(REFRESH_SHELVES, REFRESH_IN_AUDIT, JUMP_IN_AUDIT))
                    this.setResult(Activity.RESULT_OK, intent)
                } else {
                    if (subject_name_edit_text.text.toString() == mSubjectInfoModel?.title) {
                        //未修改名称
                        if (mSubjectInfoModel?.introduction == edit_text_view_introduction.text.toString()) {//未修改课程简介
                            intent.putExtra("action", arrayOf(REFRESH_SHELVES))
                            this.setResult(Activity.RESULT_OK, intent)
                        } else {
                            intent.putExtra("action", arrayOf(REFRESH_SHELVES, REFRESH_IN_AUDIT, JUMP_IN_AUDIT))
                            this.setResult(Activity.RESULT_OK, intent)
                        }
                    } else {
                        intent.putExtra("action", arrayOf(REFRESH_SHELVES, REFRESH_IN_AUDIT, JUMP_IN_AUDIT))
                        this.setResult(Activity.RESULT_OK, intent)
                    }
                }

            }

            2 -> {
                // A delisted subject also asks for the unaudited list to refresh.
                intent.putExtra("action", arrayOf(REFRESH_OFF_SHELVES, REFRESH_IN_AUDIT, JUMP_IN_AUDIT, REFRESH_UN_AUDIT))
                this.setResult(Activity.RESULT_OK, intent)
            }

        }
        // Closes even when mEditSubjectType matched no branch, in which case no result is set.
        this.finish()
    }
}
