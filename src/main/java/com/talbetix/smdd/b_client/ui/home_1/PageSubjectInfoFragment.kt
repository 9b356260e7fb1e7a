package com.talbetix.smdd.b_client.ui.home_1

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.getMoneyLiveData
import com.talbetix.smdd.b_client.refreshDataLiveData
import com.talbetix.smdd.b_client.ui._base.BaseVMFragment
import com.talbetix.smdd.b_client.ui.bill.BillActivity
import com.talbetix.smdd.b_client.ui.docs_manage.DocsManageActivity
import com.talbetix.smdd.b_client.ui.home.adapter.OnFragmentReselectedListener
import com.talbetix.smdd.b_client.ui.living.LivingActivity
import com.talbetix.smdd.b_client.ui.setting.SettingActivity
import com.talbetix.smdd.b_client.ui.subject_manage.SubjectManageActivity
import com.talbetix.smdd.b_client.ui.user_info.UserInfoActivity
import com.talbetix.smdd.b_client.ui.video_manage.VideoManageActivity
import com.talbetix.smdd.b_client.wiget.scroll_number.MultiScrollNumber
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil

/**
 * 首页-科目详情页
 */
class PageSubjectInfoFragment : BaseVMFragment<PageSubjectInfoViewModel>(true),
    OnFragmentReselectedListener, PermissionListener {

    /**
     * These four codes tag which button was tapped. The tag passes through checkAuthStatus,
     * possibly through the view model's userAuthStatus and back through the UI model's click
     * flags, and ends in click2StartActivity, which maps it to a screen.
     */
    private val VIDEO_MANAGE_CODE = 1//视频管理
    private val SUBJECT_MANAGE_CODE = 2//专业管理
    private val START_LIVE_CODE = 3//开播
    private val DOCS_MANAGE_CODE = 4//考资管理
    override fun providerVMClass(): Class<PageSubjectInfoViewModel> {
        return PageSubjectInfoViewModel::class.java
    }

    /**
     * Wires every click listener first and then requests the page data. The data is not applied
     * here: it arrives later through userInfoPageUiModel, which startObserve handles.
     */
    override fun initView() {
        //设置文本的字体样式
        view!!.findViewById<MultiScrollNumber>(R.id.income_count)?.apply {
            setTextFont(Typeface.MONOSPACE)
            setTextSize(34)
            // The income counter shows 0.0 until a UI model with incomeNum arrives.
            setNumber(0.0)
        }
        view!!.findViewById<ImageView>(R.id.mine_head_portrait_image_view).setOnClickListener {
            if (canDoClick(it?.id))
                requireActivity().run {
                    // The request goes through the host activity's startActivityForResult with
                    // request code 11. The result is therefore delivered to that activity's
                    // onActivityResult, not to this fragment.
                    startActivityForResult(UserInfoActivity.intentFor(requireActivity(), 2, false), 11)
                }
        }
        
        //视频管理
        view!!.findViewById<ImageView>(R.id.user_info_video_manager_btn).setOnClickListener {
            if (canDoClick())
                checkAuthStatus(VIDEO_MANAGE_CODE)
        }

        //专业管理
        view!!.findViewById<ImageView>(R.id.user_info_subject_manager_btn).setOnClickListener {
            if (canDoClick())
                checkAuthStatus(SUBJECT_MANAGE_CODE)
        }

        //云端直播
        view!!.findViewById<ImageView>(R.id.user_start_live_btn).setOnClickListener {
            if (canDoClick())
                checkAuthStatus(START_LIVE_CODE)
        }

        //考资管理
        view!!.findViewById<ImageView>(R.id.user_docs_manage_btn).setOnClickListener {
            if (canDoClick())
                checkAuthStatus(DOCS_MANAGE_CODE)
        }

        //设置
        view!!.findViewById<Button>(R.id.setting_btn).setOnClickListener {
            if (canDoClick(it?.id))
                startActivity(SettingActivity.intentFor(requireContext()))
        }

        //收益
        view!!.findViewById<MultiScrollNumber>(R.id.income_count).setOnClickListener {
            if (canDoClick(it?.id))
                startActivity(BillActivity.intentFor(requireContext()))
        }

        // This is the first load. onReselected and refreshDataLiveData call the same method to
        // reload.
        mViewModel.getUserSubjectInfo()
    }

    override fun startObserve() {
        super.startObserve()
        // Each emission may carry click flags, data fields, or both. Every flag is checked on its
        // own, so a model with two flags set opens two screens.
        mViewModel.userInfoPageUiModel.observe(this) {
            if (it.clickSubjectManage == true) {
                click2StartActivity(SUBJECT_MANAGE_CODE)
            }
            if (it.clickVideoManage == true) {
                click2StartActivity(VIDEO_MANAGE_CODE)
            }
            if (it.clickStartLive == true) {
                click2StartActivity(START_LIVE_CODE)
            }
            if (it.clickDocsManage == true) {
                click2StartActivity(DOCS_MANAGE_CODE)
            }

            // A null userInfoModel, boughtNum, focusNum or incomeNum leaves the matching views as
            // they were.
            it.userInfoModel?.run {
                Glide.with(this@PageSubjectInfoFragment)
                    .load(this.profile)
                    .transform(CircleCrop())
                    .into(view!!.findViewById<ImageView>(R.id.mine_head_portrait_image_view))
                view!!.findViewById<TextView>(R.id.mine_user_name_text_view).text = this.nickname
                view!!.findViewById<TextView>(R.id.mine_phone_num_text_view).text = this.username
                view!!.findViewById<TextView>(R.id.mine_mine_msg_text_view).text = this.introduction
            }

            it.boughtNum?.run {
                view!!.findViewById<TextView>(R.id.user_info_bought_num).text = this.toString()
            }
            it.focusNum?.run {
                view!!.findViewById<TextView>(R.id.user_info_focus_num).text = this.toString()
            }
            it.incomeNum?.run {
                view!!.findViewById<MultiScrollNumber>(R.id.income_count).setNumber(this)
            }
        }
        // Money signals animate the coin image at most once per 10000 ms. For example, signals at
        // 0 s, 4 s and 12 s animate at 0 s and at 12 s. The 4 s signal is dropped because msgTime
        // stays at 0, and 12000 - 0 is at least 10000.
        getMoneyLiveData.observe(this) {
            if (it) {
                val nowTime = System.currentTimeMillis()
                if (nowTime - msgTime >= 10000) {
                    startAnim()
                    msgTime = nowTime
                }
                // The shared flag is reset to false so the same true value is not handled again.
                getMoneyLiveData.postValue(false)
            }
        }

        refreshDataLiveData.observe(this) {
            if (it) {
                mViewModel.getUserSubjectInfo()
                // After a refresh is triggered, any pending money signal is cleared, so the
                // refresh does not also start the coin animation.
                getMoneyLiveData.postValue(false)
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_page_subject_info

    /**
     * Back press does not close the fragment. It sends the user to the launcher home screen.
     */
    override fun onBackPressed() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent.addCategory(Intent.CATEGORY_HOME))
    }

    /**
     * A certified account opens the target screen at once. Otherwise the check is handed to the
     * view model, and the observer in startObserve opens the screen only if a UI model comes back
     * with the matching click flag.
     */
    private fun checkAuthStatus(clickType: Int) {
        if (AccountManager.cert_status) {
            click2StartActivity(clickType)
        } else {
            mViewModel.userAuthStatus(clickType)
        }
    }

    /**
     * The live option does not start an activity directly. It requests microphone and camera
     * access with this fragment as the listener, so permissionGranted or permissionDenied
     * continues the flow. Any unknown code does nothing.
     */
    private fun click2StartActivity(clickType: Int) {
        if (clickType == SUBJECT_MANAGE_CODE) {
            startActivity(SubjectManageActivity.intentFor(requireContext()))
        } else if (clickType == VIDEO_MANAGE_CODE) {
            startActivity(VideoManageActivity.intentFor(requireContext()))
        } else if (clickType == START_LIVE_CODE) {
            //开播
            PermissionsUtil.requestPermission(
                requireContext(),
                this,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
            )
        } else if (clickType == DOCS_MANAGE_CODE) {
            startActivity(DocsManageActivity.intentFor(requireContext()))
        }
    }

    /**
     * Reselecting this tab reloads the same data as the first load.
     */
    override fun onReselected() {
        mViewModel.getUserSubjectInfo()
    }

    override fun permissionDenied(permission: Array<String>) {
        toast(getString(R.string.live_permission))
    }

    override fun permissionGranted(permission: Array<String>) {
        // The live room needs the host's profile: until it has loaded, reload the page instead.
        mViewModel.userInfoModel?.let {
            startActivity(LivingActivity.intentFor(requireContext(), it))
        } ?: mViewModel.getUserSubjectInfo()
    }

    /**
     * Starting at 0 means the first money signal always animates, because the current time in
     * milliseconds is far more than 10000.
     */
    private var msgTime = 0L

    @SuppressLint("ResourceType")
    private fun startAnim() {
        view!!.findViewById<ImageView>(R.id.user_info_money_img).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.user_info_money_img).setImageDrawable(resources.getDrawable(R.drawable.money_anim))
        // The cast requires R.drawable.money_anim to inflate as an AnimationDrawable, such as an
        // animation-list.
        val animationDraw = view!!.findViewById<ImageView>(R.id.user_info_money_img).drawable as AnimationDrawable
        if (animationDraw.isRunning) {
            animationDraw.stop()
        }
        animationDraw.start()
        handler.removeMessages(0)
        handler.sendEmptyMessageDelayed(0, 3000)
    }

    /**
     * Message 0 hides the coin image that startAnim showed. Returning false lets
     * Handler.handleMessage run after this callback as well.
     */
    var handler = Handler { msg: Message ->
        when(msg.what) {
            0 -> {
                view!!.findViewById<ImageView>(R.id.user_info_money_img).visibility = View.GONE
            }
        }
        return@Handler false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing pending messages stops a queued hide from running after destroy, when the
        // fragment's view is gone and view!! would throw.
        handler.removeCallbacksAndMessages(null)
    }
}
