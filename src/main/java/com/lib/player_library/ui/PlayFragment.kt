/*
 * Hosts a video player inside a fragment, and subclasses supply changeQuality and playVideo.
 * onCreateView reads the arguments, inflates the layout, sizes the video view, and wires up a
 * receiver group and an event handler. So mReceiverGroup and mDefinition exist only after it runs,
 * and every setter that writes into the group must come later. Events from the player's covers
 * arrive in onVideoViewEventHandler. Some are handled here (pause, resume, speed, orientation) and
 * the rest go to the host through videoViewInterface, which must be assigned first. Orientation
 * changes and lifecycle callbacks resize the view and pause, resume or stop playback, and
 * userPause keeps a user's pause across resumes.
 */
package com.lib.player_library.ui

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.talbetix.smdd.player_lib.R
import com.talbetix.smdd.player_lib.cover.ErrorCover
import com.talbetix.smdd.player_lib.play.ReceiverGroupManager
import com.talbetix.smdd.player_lib.utils.OrientationHelper
import com.talbetix.smdd.player_lib.utils.PUtil
import com.kk.taurus.playerbase.assist.InterEvent
import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler
import com.kk.taurus.playerbase.event.OnPlayerEventListener
import com.kk.taurus.playerbase.player.IPlayer
import com.kk.taurus.playerbase.receiver.ReceiverGroup
import com.kk.taurus.playerbase.widget.BaseVideoView

/**
 * Argument key that onCreateView reads into videoTitle.
 */
const val ARG_VIDEO_TITLE = "VIDEO_AUTH"

/**
 * Argument key that onCreateView reads into allow4gPlay; if the bundle lacks it, getBoolean yields
 * false and replaces the default of true.
 */
const val ALLOW_4G_PLAY = "ALLOW_4G_PLAY"

abstract class PlayFragment : Fragment(), OnPlayerEventListener {
    protected lateinit var videoView: BaseVideoView
    private var margin = 0
    /**
     * Set when the user pauses through the controller or popwindowPauseResume; while it is true,
     * onResume leaves playback paused.
     */
    protected var userPause = false

    var autoStart = true

    /**
     * Copied into the error cover's ignoreMobile in setPlayer, so changing it after onCreateView
     * does not reach the cover.
     */
    var allow4gPlay = true

    private lateinit var orientationHelper: OrientationHelper

    protected lateinit var rootView: View

    protected var videoTitle: String? = null
    protected lateinit var mReceiverGroup: ReceiverGroup
    protected var videoProgress: Int? = 0
    /**
     * The last speed the user picked, starting at 1; it is reapplied on every prepared event.
     */
    protected var videoSpeed: Float = 1f

    var highDefinition = false

    //横屏时为true
    protected var isLandscape = false

    //全屏时为true，小屏时为false
    private var isPortraitFullScreen = false

    protected var hasStart = false


    /**
     * Host callbacks; any forwarded event that arrives before this is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var videoViewInterface: VideoViewInterface
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        arguments?.let {
            videoTitle = it.getString(ARG_VIDEO_TITLE)
            allow4gPlay = it.getBoolean(ALLOW_4G_PLAY)
        }
        rootView = inflater.inflate(R.layout.fragment_base_video, container, false)
        videoView = rootView.findViewById(R.id.video_view)
        // Throws if the fragment is not attached; the host window keeps the screen on while the
        // player is shown.
        val hostActivity = activity!!
        hostActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        margin = PUtil.dip2px(hostActivity, 0f)
        // Starts in the portrait layout; it must follow the findViewById above because updateVideo
        // reads videoView's layout params.
        updateVideo(false)
        setPlayer()


        // If SettingNotFoundException is thrown, orientationHelper stays uninitialized, which is
        // why onDestroy checks it before disabling.
        try {
            orientationHelper =
                OrientationHelper(hostActivity)
            orientationHelper.enable()
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }
        return rootView
    }

    private fun setPlayer() {
        videoView.setOnPlayerEventListener(this)

        // The cast below throws if the group has no error_cover receiver or holds another type
        // under that key.
        mReceiverGroup = ReceiverGroupManager.get()
            .getReceiverGroup(activity)

        (mReceiverGroup.getReceiver("error_cover") as ErrorCover).ignoreMobile= allow4gPlay
        mReceiverGroup.groupValue.putBoolean("controller_top_enable", true)
        videoView.setReceiverGroup(mReceiverGroup)

        videoView.setEventHandler(onVideoViewEventHandler)

        mDefinition = rootView.findViewById(R.id.cover_player_controller_text_view_definition)
    }

    /**
     * Stores the flag in the group values shared by the group's receivers; setPlayer must have run
     * first.
     */
    fun setCollectionState(state:Boolean){
        mReceiverGroup.groupValue.putBoolean("collection_state", state)
    }
    /**
     * Only false does anything: it removes the completion cover, and a later true does not add it
     * back.
     */
    fun setCompleteCover(state:Boolean){
        if(!state){
            mReceiverGroup.removeReceiver("complete_cover")
        }
    }
    fun setPurchaseState(state:Boolean){
        mReceiverGroup.groupValue.putBoolean("purchase_state", state)
    }


    /**
     * Dispatches cover events by code after the base handler has run for every code; unlisted
     * codes get only the base handling.
     */
    private val onVideoViewEventHandler = object : OnVideoViewEventHandler() {
        override fun onAssistHandle(
            assist: BaseVideoView,
            eventCode: Int,
            bundle: Bundle?
        ) {
            super.onAssistHandle(assist, eventCode, bundle)
            when (eventCode) {
                -214 ->{
                    videoViewInterface.goPurchase()
                }
                -213 ->{
                    // The note is forwarded only when the bundle exists and carries an add_note
                    // string.
                    val addNote =bundle?.getString("add_note")
                    if (addNote != null) {
                        videoViewInterface.onAddNote(addNote)
                    }
                }
                -212 ->{
                    videoViewInterface.onShare()
                }
                -211 ->{
                    videoViewInterface.onDownload()
                }
                -210 ->{
                    // getBoolean returns false for a missing key, so only a null bundle skips the
                    // callback.
                    val collection =bundle?.getBoolean("collection")
                    if (collection != null) {
                        videoViewInterface.onCollection(collection)
                    }
                }
                -301 ->{
                    videoViewInterface.onReloadVideo()
                }
                // This branch only records the flag and makes no pause call itself.
                InterEvent.CODE_REQUEST_PAUSE ->{
                    userPause = true
                }
                InterEvent.CODE_REQUEST_RESUME ->{
                    userPause = false
                    videoView.resume()
                }
                -111 ->{
                    videoView.stop()
                }
                -104 ->{
                    // Toggles orientation; the resulting onConfigurationChanged then resizes the
                    // view.
                    activity?.requestedOrientation = if (isLandscape) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
                -100 ->{
                    // In landscape this rotates back to portrait; in portrait it goes through
                    // onBackPressed, which finishes the activity.
                    if (isLandscape) {
                        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    } else {
                        onBackPressed()
                    }
                }
                -108 ->{
                    if (bundle != null) {
                        val speed = bundle.getFloat("speed_select")
                        Log.e("",speed.toString())
                        // getFloat yields 0 for a missing key, so this check skips both a missing
                        // and a non-positive speed.
                        if(speed>0){
                            videoView.setSpeed(speed)
                            videoSpeed = speed
                        }
                    }
                }
                -106 ->{
                    val definitionQuality =bundle?.getString("definition_quility")
                    if (definitionQuality != null) {
                        changeQuality(definitionQuality)
                    }
                }

            }
        }


        // Retries only while the host activity is on top, so retry requests from a background
        // screen are dropped.
        override fun requestRetry(videoView: BaseVideoView, bundle: Bundle) {
            if (PUtil.isTopActivity(activity)) {
                super.requestRetry(videoView, bundle)
            }
        }
    }

    /**
     * Returns position over duration, capped at 1, or 0 while the duration is 0; for example,
     * 30000 of 120000 gives 0.25.
     */
    fun getPlayedFraction():Float {
        Log.e("saveStudyProgress", videoView.duration.toString() + "   " + videoView.currentPosition.toString())
        return if (videoView.duration != 0) {
            val per = videoView.currentPosition / videoView.duration.toFloat()
            (if (per >= 1) 1f else per)
        } else 0f
    }
    fun getVideoCurrentPosition():Int{
        return videoView.currentPosition
    }

    /**
     * Definition label found in setPlayer, so it can be used only after onCreateView.
     */
    protected lateinit var mDefinition: TextView

    abstract fun changeQuality(quality: String)


    override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {
        when (eventCode) {
            // Reapplies the stored speed on each prepare, so a speed chosen earlier carries over
            // to a newly prepared source.
            OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED ->{
                videoView.setSpeed(videoSpeed)
            }
            OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE ->{
                videoViewInterface.onPlayComplete()
            }
            else -> { }
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Portrait leaves full screen and landscape enters it; any other orientation changes no
        // layout but still rewrites the isLandscape group value.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT

        ) {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            isLandscape = false
            updateVideo(isLandscape)
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        ) {
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            isLandscape = true
            updateVideo(isLandscape)
        }
        mReceiverGroup.groupValue.putBoolean("isLandscape", isLandscape)
    }

    abstract fun playVideo(bundle: Bundle)


    /**
     * Landscape and portrait full screen fill the parent with no margins. The small portrait
     * layout takes the screen width minus both margins at 16:9; for example, width 1080 and margin
     * 20 give 1040 wide and 1040*9/16 = 585 high by integer division.
     */
    private fun updateVideo(landscape: Boolean) {
        val layoutParams = videoView.layoutParams as FrameLayout.LayoutParams
        if (landscape) {
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
            layoutParams.setMargins(0, 0, 0, 0)
        } else {
            if (!isPortraitFullScreen) {
                layoutParams.width = PUtil.getScreenW(activity) - margin * 2
                layoutParams.height = layoutParams.width * 9 / 16
                layoutParams.setMargins(margin, margin, margin, margin)
            }else{
                layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
                layoutParams.setMargins(0, 0, 0, 0)
            }

        }
        videoView.layoutParams = layoutParams
    }

    /**
     * Sets isPortraitFullScreen, after which updateVideo's portrait branch also fills the parent.
     */
    fun setFullScreen(){
        isPortraitFullScreen = true
        val layoutParams = videoView.layoutParams as FrameLayout.LayoutParams
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
        layoutParams.setMargins(0, 0, 0, 0)
        videoView.layoutParams = layoutParams
    }
    /**
     * Marks the group as a trailer and drops the marking cover, so setUserName's watermark text
     * has no cover to show it.
     */
    fun setTrailer() {
        mReceiverGroup.groupValue.putBoolean("trailer_video", true)
        mReceiverGroup.removeReceiver("KEY_MARKING_COVER")
    }
    fun setUserName(userName: String){
        mReceiverGroup.groupValue.putString("water_marking_string", userName)
    }


    /**
     * A completed video is left alone; otherwise the player pauses when the view reports a
     * playback state, or else stops.
     */
    override fun onPause() {
        super.onPause();
        // In STATE_PLAYBACK_COMPLETE neither pause nor stop is applied.
        if (videoView.state == IPlayer.STATE_PLAYBACK_COMPLETE) return
        if (videoView.isInPlaybackState) {
            videoView.pause()
        } else {
            videoView.stop()
        }
    }
    /**
     * Keeps userPause in step with a pause or resume made from outside the controller, so onResume
     * respects it.
     */
    fun popwindowPauseResume(play:Boolean){
        if(play){
            videoView.resume()
            userPause = false
        }else{
            userPause = true
            videoView.pause()
        }
    }


    /**
     * Mirrors onPause: it resumes unless the user paused, and a player not in a playback state
     * restarts from position 0.
     */
    override fun onResume() {
        super.onResume()
        if (videoView.state == IPlayer.STATE_PLAYBACK_COMPLETE) return
        if (videoView.isInPlaybackState) {
            if(!userPause){
                videoView.resume()
            }

        } else {
            videoView.rePlay(0)
        }

    }

    override fun onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
        // Disables the orientation helper only if onCreateView managed to create it.
        if (::orientationHelper.isInitialized) orientationHelper.disable();
    }

    private fun toPortrait() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * In landscape, the first back only rotates to portrait; a back in portrait finishes the
     * activity.
     */
    fun onBackPressed() {
        if (isLandscape) {
            toPortrait()
            return
        }
        activity?.finish()
    }

    /**
     * Implemented by the host to receive actions forwarded from onVideoViewEventHandler and
     * onPlayerEvent.
     */
    interface VideoViewInterface{
        fun onSelectQuality(quality: Int)
        fun onPlayComplete()
        fun onReloadVideo()
        fun goPurchase()
        fun onDownload()
        fun onCollection(state: Boolean)
        fun onShare()
        fun onAddNote(note: String)
    }


}
