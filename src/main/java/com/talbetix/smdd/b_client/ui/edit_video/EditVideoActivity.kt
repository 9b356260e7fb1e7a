/*
 * Shows a video with an editable title and saves a new name for it. The caller builds the launch
 * Intent with intentFor; initView reads the video back, fills the title field, adds the Ijk player
 * fragment and asks PlayVideoViewModel for a stream at currentDefinition. Each media-info result
 * restarts the fragment at mVideoProgress. The fragment's callbacks update that position and the
 * definition when the quality changes. A successful edit in EditVideoViewModel closes the screen
 * with RESULT_OK.
 */
package com.talbetix.smdd.b_client.ui.edit_video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.data.model.VideoInfoModel
import com.talbetix.smdd.b_client.data.model.VideoMediaInfoModel
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui._base.ViewModelFactory
import com.talbetix.smdd.b_client.utils.emojiFilter
import com.talbetix.smdd.b_client.viewmodel.PlayVideoViewModel
import com.talbetix.smdd.player_lib.ui.ijk.IjkVideoFragment
import com.lib.player_library.ui.PlayFragment

import java.util.ArrayList

class EditVideoActivity : BaseVMActivity<EditVideoViewModel>() {

    companion object {

        /**
         * The "video_data" key must match the one read in initView, which casts it back with
         * getSerializableExtra, so a missing or wrongly typed extra makes that cast throw.
         */
        fun intentFor(context: Context, videoData: VideoInfoModel): Intent {
            val intent = Intent(context, EditVideoActivity::class.java)
            intent.putExtra("video_data", videoData)
            return intent
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_edit_video

    override fun providerVMClass(): Class<EditVideoViewModel> = EditVideoViewModel::class.java

    private lateinit var videoFragment: IjkVideoFragment
    /**
     * Passed as "videoProgress" in the next playVideo bundle; set to 0 when playback completes and
     * to the current position when the quality changes.
     */
    private var mVideoProgress: Int = 0
    private lateinit var mVideoData: VideoInfoModel
    private val playVideoViewModel: PlayVideoViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactory()).get(PlayVideoViewModel::class.java)
    }

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_right_btn).text = getString(R.string.save)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.edit_video)
        findViewById<TextView>(R.id.toolbar_right_btn).setOnClickListener {
            // Sends the id and whatever text is in the field; the outcome arrives only through
            // uiState, observed in startObserve.
            mViewModel.editVideo(mVideoData.id, findViewById<EditText>(R.id.video_title_edit_text).text.toString())
        }

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            this.onBackPressed()
        }
        // Must be set before initVideoFragment and initData, which both read mVideoData; the click
        // listeners above only read it when tapped.
        mVideoData = intent.getSerializableExtra("video_data") as VideoInfoModel
        findViewById<EditText>(R.id.video_title_edit_text).setText(mVideoData.name)
        // Limits input with emojiFilter and a 30-character cap; the prefilled name is set before
        // the filters are added.
        findViewById<EditText>(R.id.video_title_edit_text).filters = arrayOf<InputFilter>(emojiFilter,InputFilter.LengthFilter(30))
        initVideoFragment()
        initData()
    }

    private fun initVideoFragment() {
        videoFragment = IjkVideoFragment.newInstance(mVideoData.name)
        videoFragment.videoViewInterface = videoViewInterface
        videoFragment.highDefinition = false
        videoFragment.autoStart = true
        supportFragmentManager.beginTransaction()
                .add(R.id.edit_video_frame_layout, videoFragment)
                .show(videoFragment)
                .commit()
    }

    private var qualityList: ArrayList<String>? = null
    private val videoViewInterface = object : com.lib.player_library.ui.PlayFragment.VideoViewInterface {
        override fun onPlayComplete() {
            mVideoProgress = 0
        }

        override fun onSelectQuality(quality: Int) {
            val videoId = mVideoData.id
            videoFragment.qualityList?.let {
                // Picking the definition already playing does nothing. With a list of
                // ["smooth","hd"] and currentDefinition "smooth", choosing index 0 returns here.
                if(currentDefinition == it[quality]){
                    return
                }
                currentDefinition = it[quality]
                playVideoViewModel.player(videoId, it[quality])
                videoFragment.getPlayedFraction()
                // The position stored here is what the next media-info result passes to playVideo,
                // so the new stream resumes near the old one.
                mVideoProgress =videoFragment.getVideoCurrentPosition()
            }
        }

        override fun onReloadVideo() {
            initData()
        }

        override fun onAddNote(note: String) {}

        override fun onDownload() {}

        override fun onShare() {}

        override fun onCollection(state: Boolean) {}

        override fun goPurchase() {}

    }
    /**
     * Starts at "smooth" for the first request; only onSelectQuality changes it.
     */
    var currentDefinition="smooth"

    /**
     * Also run on reload, so a reload keeps the chosen definition and the stored position.
     */
    fun initData() {
        val videoId = mVideoData.id
        playVideoViewModel.player(videoId, currentDefinition)

    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.run {
            uiState.observe(this@EditVideoActivity, Observer {
                // Any non-null isSuccess shows the toast, returns RESULT_OK with an empty Intent
                // and closes the screen.
                it.isSuccess?.let {
                    toast(getString(R.string.edit_video_success))
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }
            })
        }
        playVideoViewModel.run {
            videoMediaInfoState.observe(this@EditVideoActivity, Observer {
                // Every emission restarts playback; if the info is null, the bundle carries a null
                // url.
                videoFragment.playVideo(Bundle().apply {
                    putString("videoUrl", it?.playUrl)
                    putString("videoTitle", mVideoData.name)
                    putInt("videoProgress", mVideoProgress)
                })
                videoFragment.setPurchaseState(true)
                videoFragment.setUserName(AccountManager.username)
                videoFragment.setTrailer()

                // Copied only when non-null; onSelectQuality indexes the fragment's list.
                playVideoViewModel.qualityList?.let {
                    videoFragment.qualityList =it
                }
            })
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //切换到竖屏状态
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // The light status-bar flag needs API 23, so older devices keep the default status bar
            // in portrait.
            if (Build.VERSION.SDK_INT >= 23) {
                window.statusBarColor = resources.getColor(R.color.colorWhite)
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape goes fullscreen and hides the toolbar so the player fills the screen.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // Back, including the toolbar arrow, goes only to the fragment; super is not called, so
        // leaving the screen depends on the fragment.
        videoFragment.onBackPressed()
    }
}
