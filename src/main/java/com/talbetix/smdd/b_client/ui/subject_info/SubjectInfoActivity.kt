/*
 * Shows one subject: its cover, an introduction/catalog tab pager, and a video player that
 * replaces the cover once a section is chosen, plus a share popup. The subject model comes from
 * the intent or, given an id, from SubjectInfoViewModel, and setSubjectInfo shows it; on its first
 * run it also adds the tabs and requests the subject's videos. Each currentSection update stores
 * the section's video id and title and asks PlayVideoViewModel for media info. That view model's
 * observer then starts playback on the IjkVideoFragment. The fragment calls back through
 * PlayFragment.VideoViewInterface for reload, share, quality switch and completion, and those
 * callbacks share mVideoProgress and currentDefinition with the media-info observer.
 */
package com.talbetix.smdd.b_client.ui.subject_info

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.data.model.SubjectInfoModel
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui._base.CommonViewPagerFragment
import com.talbetix.smdd.b_client.ui._base.ViewModelFactory
import com.talbetix.smdd.b_client.ui.subject_info.ui.catalog.CatalogFragment
import com.talbetix.smdd.b_client.ui.subject_info.ui.info.SubjectInfoFragment
import com.talbetix.smdd.b_client.viewmodel.PlayVideoViewModel
import com.talbetix.smdd.player_lib.ui.ijk.IjkVideoFragment
import com.bumptech.glide.Glide
import com.kk.taurus.playerbase.config.PlayerConfig
import com.lib.player_library.ui.PlayFragment
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.utils.DeviceConfigInternal

import kotlinx.android.synthetic.main.activity_subject_info.*

class SubjectInfoActivity : BaseVMActivity<SubjectInfoViewModel>(),
    PlayFragment.VideoViewInterface {

    // Keys are tab positions, and the titles built in setSubjectInfo follow the same order, so 0
    // is the introduction and 1 the catalog; factories rather than fragment instances are handed
    // to CommonViewPagerFragment.
    private val tabFragmentsCreators: Map<Int, () -> Fragment> = mapOf(
        0 to {
            SubjectInfoFragment.newInstance()
        },
        1 to {
            CatalogFragment.newInstance()
        }
    )

    var subjectData: SubjectInfoModel? = null
    private var subjectId: String? = null
    // Start position passed to the player as the videoProgress extra, where null leaves the extra
    // out; it is set from the current position on a quality switch, set to 0 after playback
    // completes, and cleared on a new section.
    private var mVideoProgress: Int? = null

    // Set only by the currentSection observer, and read by getVideoData and onSelectQuality, so
    // those must not run before the first section arrives.
    private lateinit var mVideoId: String
    private lateinit var mVideoTitle: String

    var videoFragment: IjkVideoFragment? = null

    private lateinit var nCommonViewPagerFragment: CommonViewPagerFragment

    // Quality name last requested from PlayVideoViewModel; onSelectQuality compares against it to
    // skip asking again for the same quality.
    var currentDefinition = "smooth"

    // 播放器的数据管理器
    private val playVideoViewModel: PlayVideoViewModel by lazy {
        // Created on first use with ViewModelFactory; it handles playback data, while mViewModel
        // handles the subject itself.
        ViewModelProviders.of(this, ViewModelFactory()).get(PlayVideoViewModel::class.java)
    }

    override fun providerVMClass(): Class<SubjectInfoViewModel>? = SubjectInfoViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.activity_subject_info

    override fun initView() {
        // Either extra may be absent; with both, the passed model is shown at once and the id
        // still starts a load whose result replaces it.
        intent.getSerializableExtra("subjectData")?.let {
            subjectData = it as SubjectInfoModel
        }
        subjectId = intent.getStringExtra("subjectId")

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        toolbar_title.text = getString(R.string.subject_info)

        subjectData?.let {
            setSubjectInfo(it)
        }

        subjectId?.let {
            mViewModel.subjectInfo(it)
        }
    }

    override fun startObserve() {
        super.startObserve()

        // 播放器请求音视频信息成功回调
        playVideoViewModel.videoMediaInfoState.observe(this, Observer {
            if (videoFragment != null) {
                val extras = Bundle()
                // Only under this plan id is the URL from the media info put into the extras.
                if (PlayerConfig.getDefaultPlanId() == 100) {
                    extras.putString("videoUrl", it?.playUrl)
                }
                mVideoProgress?.let { it1 -> extras.putInt("videoProgress", it1) }
                extras.putString("videoTitle", mVideoTitle)
                videoFragment!!.playVideo(extras)
                videoFragment!!.setPurchaseState(true)
                videoFragment!!.setUserName(AccountManager.username)
                videoFragment!!.setTrailer()
            }
            // 视频初始化后设置清晰度
            val list = playVideoViewModel.qualityList
            // Runs even when no player exists, and the safe call then drops the list.
            list?.let {
                videoFragment?.qualityList = list
            }
        })

        mViewModel.subjectInfoUiState.observe(this, Observer {
            it.subjectInfoModel?.let { data ->
                subjectData = data
                setSubjectInfo(data)
            }
        })

        mViewModel.currentSection.observe(this, Observer {
            if (it != null) {
                mVideoId = it.videoId
                mVideoTitle = it.name
                // A position saved by a quality switch belongs to the previous section.
                mVideoProgress = null
                // A new section plays at the last chosen quality, because currentDefinition is
                // kept across sections.
                getVideoData()
            }
        })

        mViewModel.onShare.observe(this, Observer {
            if (it) {
                // Showing the popup dims the window and pauses the player; the popup's dismiss
                // listener undoes both.
                backgroundAlpha(0.5f)
                sharePopupWindow.showAtLocation(video_frame_layout, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                videoFragment?.popwindowPauseResume(false)
                // Resetting the flag stops LiveData from replaying true to a later observer and
                // reopening the popup.
                mViewModel.onShare.postValue(false)
            }
        })
    }

    // Runs for the model passed in the intent and again for each subjectInfoUiState result; both
    // paths store the model in the view model, but only the first adds the tabs and requests the
    // subject's videos.
    private fun setSubjectInfo(subInfo: SubjectInfoModel) {
        mViewModel.subjectInfoModel = subInfo
        Glide
            .with(this)
            .load(subInfo.cover)
            .centerCrop()
            .into(subject_cover)
        // The cover reloads on every call, but the tab pager is added and the subject's videos
        // requested only once per activity.
        if (::nCommonViewPagerFragment.isInitialized) return

        val titles = arrayOf(getString(R.string.introduce), getString(R.string.catalog))
        nCommonViewPagerFragment = CommonViewPagerFragment.newInstance(tabFragmentsCreators, titles)

        supportFragmentManager.beginTransaction().run {
            add(R.id.tab_frame_layout, nCommonViewPagerFragment)
            show(nCommonViewPagerFragment)
        }.commit()

        mViewModel.subjectVideos(subInfo.id)
    }

    /**
     * 创建视频播放Fragment
     */
    fun initVideoFragment(){
        val ft = supportFragmentManager.beginTransaction()
        videoFragment = IjkVideoFragment.newInstance("")
        // Routes the player's share, quality, completion and reload callbacks to this activity.
        videoFragment?.videoViewInterface = this
        ft.add(R.id.subjectInfoFrameLayout, videoFragment!!)
        ft.show(videoFragment!!)
        ft.commit()
    }

    fun showVideo(){
        //显示播放器
        subject_cover.visibility = View.GONE
        video_frame_layout.visibility = View.VISIBLE
        initVideoFragment()
    }

    private val sharePopupWindow: PopupWindow by lazy {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(R.layout.popup_share_layout, null)
        contentView.findViewById<LinearLayout>(R.id.wechat_share_layout).setOnClickListener {
            val shareUrl = "https://share.example/home/introduction/?SubjectId=${subjectData?.id}"
            val web = UMWeb(shareUrl).apply {
                setThumb(UMImage(DeviceConfigInternal.context, subjectData?.cover))
                // The != false test picks the app title when subjectData or its title is null, or
                // the title is empty: null?.isEmpty() yields null, and null != false is true.
                title = if (subjectData?.title?.isEmpty() != false) {
                    getString(R.string.app_title)
                } else {
                    subjectData?.title
                }
                description = getString(R.string.share_description)
            }
            ShareAction(this).apply {
                setPlatform(SHARE_MEDIA.WEIXIN)
                withMedia(web)
                setCallback(umShareListener)
            }.share()
        }
        PopupWindow(contentView).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isFocusable = true // 设置PopupWindow可获得焦点
            isTouchable = true // 设置PopupWindow可触摸
            setBackgroundDrawable(ColorDrawable(0))

            // Restores full opacity and resumes playback whichever way the popup closes.
            setOnDismissListener {
                backgroundAlpha(1.0f)
                videoFragment?.popwindowPauseResume(true)
            }

            contentView.findViewById<TextView>(R.id.share_cancel).setOnClickListener {
                dismiss()
            }
        }
    }

    @JvmField
    val umShareListener = object : UMShareListener {
        override fun onResult(share_media: SHARE_MEDIA) {
            when (share_media) {
                SHARE_MEDIA.WEIXIN -> toast(getString(R.string.wechat_share_success))
            }
        }

        override fun onCancel(share_media: SHARE_MEDIA) {
            toast(getString(R.string.share_cancel))
        }

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
            // An error whose message contains the un_install_app text gets that same text as its
            // toast; any other error gets the generic failure toast.
            if (throwable.message?.contains(getString(R.string.un_install_app)) == true) {
                toast(this@SubjectInfoActivity.getString(R.string.un_install_app))
            } else {
                toast(this@SubjectInfoActivity.getString(R.string.share_failed))
            }
        }

        override fun onStart(share_media: SHARE_MEDIA) {

        }
    }

    override fun onReloadVideo() {
        getVideoData()
    }

    override fun onShare() {
        // Same dim, pause and show steps as the onShare LiveData path, but started from inside the
        // player.
        videoFragment?.popwindowPauseResume(false)
        backgroundAlpha(0.5f)
        sharePopupWindow.showAtLocation(video_frame_layout, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
    }

    override fun goPurchase() {

    }

    override fun onDownload() {

    }

    override fun onAddNote(note: String) {

    }

    override fun onCollection(state: Boolean) {
    }

    override fun onPlayComplete() {
        // Zero rather than null, so the next media-info result passes an explicit start at
        // position 0.
        mVideoProgress = 0
    }

    // quality is an index into the player's qualityList. With a list of [smooth, hd] and
    // currentDefinition smooth, index 1 requests hd, records it, and saves the current position so
    // the media-info observer resumes there. Index 0 returns with no request.
    override fun onSelectQuality(quality: Int) {
        videoFragment?.let {
            videoFragment!!.qualityList?.let {
                val playQuality = videoFragment!!.qualityList?.get(quality)
                if (currentDefinition == playQuality) {
                    return
                }
                playVideoViewModel.player(mVideoId, videoFragment!!.qualityList!!.get(quality), subjectData?.id)
                currentDefinition = videoFragment!!.qualityList!!.get(quality)
                mVideoProgress = videoFragment?.getVideoCurrentPosition()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Portrait restores the windowed layout with a white status bar and dark status icons on
        // API 23 and up; landscape goes fullscreen and hides the toolbar.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                getWindow().statusBarColor = resources.getColor(R.color.colorWhite)
                getWindow().decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            toolbar.visibility = View.VISIBLE
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            toolbar.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // Once a player exists, back is handed to the fragment, and the activity does not finish
        // itself here.
        if (videoFragment == null) {
            finish()
        } else {
            videoFragment?.onBackPressed()
        }
    }

    private fun getVideoData() {
        // The container's visibility shows whether the player was created, so showVideo and its
        // fragment transaction run only for the first section; later sections reuse the same
        // fragment.
        if (video_frame_layout.visibility == View.GONE) {
            showVideo()
        }
        playVideoViewModel.player(mVideoId, currentDefinition)
    }

    // Changes the whole window's opacity: 0.5 while the share popup is open and 1.0 after.
    // FLAG_DIM_BEHIND is added on every call and never cleared.
    fun backgroundAlpha(bgAlpha: Float) {
        val lp: WindowManager.LayoutParams = getWindow().getAttributes()
        lp.alpha = bgAlpha //0.0-1.0
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        getWindow().setAttributes(lp);
    }

    companion object {
        /**
         * Both extras are optional; passing neither opens the screen with only the toolbar set and
         * no subject load.
         */
        fun intentFor(context: Context, subjectData: SubjectInfoModel? = null, subjectId: String? = null): Intent {
            val intent = Intent(context, SubjectInfoActivity::class.java)
            subjectData?.let {
                intent.putExtra("subjectData", subjectData)
            }
            subjectId?.let {
                intent.putExtra("subjectId", subjectId)
            }
            return intent
        }
    }
}
