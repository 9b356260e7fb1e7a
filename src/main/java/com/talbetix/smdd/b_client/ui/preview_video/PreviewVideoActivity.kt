/*
 * Plays a preview of one video that arrives as an intent extra, inside an embedded
 * IjkVideoFragment that starts on its own. initView reads the extra, adds the fragment and then
 * asks the view model for media info at currentDefinition. The observer in startObserve passes the
 * returned URL, the title and mVideoProgress to the fragment, so mVideoData and videoFragment must
 * already be set when the data arrives. Reloads and quality changes go back through the same view
 * model request, and mVideoProgress carries the playback position into the next playVideo.
 */
package com.talbetix.smdd.b_client.ui.preview_video

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.Observer
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.data.model.VideoInfoModel
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.viewmodel.PlayVideoViewModel
import com.talbetix.smdd.player_lib.ui.ijk.IjkVideoFragment
import com.lib.player_library.ui.PlayFragment

class PreviewVideoActivity : BaseVMActivity<PlayVideoViewModel>(), PlayFragment.VideoViewInterface {
  /**
   * Position sent with the next playVideo call; it is reset to 0 when playback completes and taken
   * from the fragment on a quality switch.
   */
  private var mVideoProgress: Int = 0
  private lateinit var videoFragment: IjkVideoFragment
  private lateinit var mVideoData: VideoInfoModel
  /**
   * Definition last requested; onSelectQuality compares the picked entry against it to skip repeat
   * requests.
   */
  var currentDefinition: String = "smooth"

  override fun providerVMClass(): Class<PlayVideoViewModel> = PlayVideoViewModel::class.java

  override fun initView() {
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    // Relies on the extra put by intentFor; if it is missing or of another type, the cast throws.
    mVideoData = intent.getSerializableExtra(VIDEO_DATA) as VideoInfoModel
    videoFragment = IjkVideoFragment.newInstance(mVideoData.name)
    videoFragment.videoViewInterface = this
    videoFragment.highDefinition = false
    videoFragment.autoStart = true
    supportFragmentManager.beginTransaction().add(R.id.view_player_view, videoFragment)
        .show(videoFragment)
        .commit()
    // Requested only after the fragment is added, so the observer has a fragment to drive.
    initData()
  }

  fun initData() {
    val videoId = mVideoData.id
    mViewModel.player(videoId, currentDefinition)

  }

  override fun startObserve() {
    super.startObserve()
    mViewModel.videoMediaInfoState.observe(this, Observer { data ->

      videoFragment.playVideo(
          Bundle().apply {
            putString("videoUrl", data?.playUrl)
            putString("videoTitle", mVideoData.name)
            putInt("videoProgress", mVideoProgress)
          }
        )
      videoFragment.setPurchaseState(true)
      videoFragment.setUserName(AccountManager.username)
      videoFragment.setTrailer()
      videoFragment.setFullScreen()
      // The fragment gets a quality list only when the view model has one, and onSelectQuality
      // indexes into that copy.
      mViewModel.qualityList?.let { videoFragment.qualityList = it.toList() }
    })
  }

  override fun getLayoutResId(): Int = R.layout.activity_preview_video

  /**
   * The fullscreen flag follows orientation, and any other orientation leaves the window flags as
   * they are.
   */
  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
  }

  override fun goPurchase() {
  }

  override fun onCollection(state: Boolean) {

  }

  override fun onShare() {

  }

  override fun onDownload() {

  }

  override fun onAddNote(note: String) {

  }

  /**
   * Back goes only to the fragment and super is not called, so whether the screen closes depends
   * on the fragment.
   */
  override fun onBackPressed() {
    videoFragment.onBackPressed()
  }

  override fun onPlayComplete() {
    mVideoProgress = 0
  }

  override fun onReloadVideo() {
    initData()
  }

  /**
   * For example, with a list of smooth and hd, quality 1 picks hd; if hd is already current it
   * returns at once, otherwise it re-requests and saves the position so the observer resumes
   * there.
   */
  override fun onSelectQuality(quality: Int) {
    val videoId = mVideoData.id
    val qualityList = videoFragment.qualityList
    qualityList?.let {
      if (currentDefinition == it[quality]) return
      currentDefinition = it[quality]
      mViewModel.player(videoId, it[quality])
      mVideoProgress = videoFragment.getVideoCurrentPosition()
    }
  }

  companion object {
    private const val VIDEO_DATA = "video_data"

    fun intentFor(context: Context, videoData: VideoInfoModel) = Intent(context, PreviewVideoActivity::class.java).apply {
      // VideoInfoModel is Serializable, so it travels as a Serializable extra.
      putExtra(VIDEO_DATA, videoData)
    }
  }
}
