/*
 * Runs a camera live-streaming screen: the user picks quality, title, cover and document, then
 * streams the front camera over RTMP while chat, viewer and document panels are shown. initView
 * binds the lists, asks the view model for documents and cover, configures the camera view, packer
 * and sender, and opens a websocket. Pressing start sends the settings through record; when the
 * view model's UI state returns a live address, countDown waits three seconds and startLive
 * connects the shared RtmpSender, whose listener starts the camera stream and tunes the bitrate.
 * isRecording, mCurrentBps and mVideoConfiguration are shared by these callbacks, and closeLive or
 * a sender failure restores the settings layout.
 */
package com.talbetix.smdd.b_client.ui.living

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.data.model.DocInfoModel
import com.talbetix.smdd.b_client.data.model.LiveCover
import com.talbetix.smdd.b_client.data.model.UserInfoModel
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.utils.Log_e
import com.talbetix.smdd.b_client.utils.PictureUtil
import com.talbetix.smdd.b_client.wiget.MySimpleLoadMoreView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import com.luck.picture.lib.config.PictureConfig
import com.laifeng.sopcastsdk.camera.CameraListener
import com.laifeng.sopcastsdk.configuration.CameraConfiguration
import com.laifeng.sopcastsdk.configuration.VideoConfiguration
import com.laifeng.sopcastsdk.entity.Watermark
import com.laifeng.sopcastsdk.stream.packer.rtmp.RtmpPacker
import com.laifeng.sopcastsdk.stream.sender.rtmp.RtmpSender
import com.laifeng.sopcastsdk.ui.CameraLivingView
import com.laifeng.sopcastsdk.utils.SopCastLog
import com.laifeng.sopcastsdk.video.effect.GrayEffect
import com.laifeng.sopcastsdk.video.effect.NullEffect
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_live.*

import java.io.File
import kotlin.math.abs

@Suppress("DEPRECATION")
class LivingActivity : BaseVMActivity<LivingViewModel>() {

    /**
     * Read from the "userInfo" extra in initView; launching without that extra makes the cast
     * there throw.
     */
    private lateinit var userInfo: UserInfoModel

    /**
     * Set only by onActivityResult after a picture is chosen, and passed to the view model by
     * record.
     */
    private var liveCoverFile: File? = null
    /**
     * Document picked in showDocs; its docId is sent with the live request and loaded once
     * streaming starts.
     */
    private var currentDocs: DocInfoModel? = null
    /**
     * Assigned at the end of initLiveView; the first value of each pair is the key sent to the
     * view model, the second is the label shown. Indexes must line up with sizeList.
     */
    lateinit var qualityList: List<Pair<String, String>>//清晰度列表

    /**
     * One sender instance for the whole screen; changeLiveVideoSize re-attaches it to the camera
     * view each time the quality changes.
     */
    private val mRtmpSender: RtmpSender by lazy { RtmpSender() }

    private var isGray = false
    /**
     * Set true in startLive as soon as connect is called, before the connected callback;
     * onBackPressed uses it to decide whether to ask for confirmation.
     */
    private var isRecording: Boolean = false
    private var countDownTimer: CountDownTimer? = null
    /**
     * Bitrate currently applied to the stream, in the units of VideoConfiguration; starts at
     * maxBps on connect and moves in steps of 50 up or 100 down.
     */
    private var mCurrentBps = 0
    private var mGestureDetector: GestureDetector? = null
    /**
     * Must match a key in qualityList so the menu can highlight it; "1080p" corresponds to the
     * 1080 x 1920 default sizes below.
     */
    private var currentLiveQuality = "1080p"//默认1080P

    private var liveCover: LiveCover? = null

    /**
     * Built by changeVideoSize during initLiveView; the sender listener reads its maxBps and
     * minBps with !!, which relies on that having run first.
     */
    private var mVideoConfiguration: VideoConfiguration? = null

    private var mNullEffect: NullEffect? = null
    private var mGrayEffect: GrayEffect? = null

    private val userListAdapter: UserListAdapter by lazy {
        UserListAdapter()
    }

    private val pptAdapter: PptAdapter by lazy {
        PptAdapter()
    }

    private val barrageAdapter: BarrageAdapter by lazy {
        BarrageAdapter()
    }

    /**
     * 1080 x 1920 equals sizeList[1], the size of the default "1080p" quality.
     */
    private var defaultPreviewWidth = 1080
    private var defaultPreviewHeight = 1920
    private var defaultLiveWidth = 1080
    private var defaultLiveHeight = 1920

    companion object {
        fun intentFor(
            context: Context,
            userInfo: UserInfoModel
        ): Intent {
            // The model travels as a serializable extra under the key read back in initView.
            return Intent(context, LivingActivity::class.java).putExtra("userInfo", userInfo)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_live
    }

    override fun providerVMClass(): Class<LivingViewModel> {
        return LivingViewModel::class.java
    }

    override fun initView() {
        // getSerializableExtra returns null when the extra is absent, so the cast throws rather
        // than yielding null.
        userInfo = intent.getSerializableExtra("userInfo") as UserInfoModel
        back_btn.setOnSingleClickListener {
            finish()
        }
        // Keeps the display awake while the camera preview or stream is running.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        Glide.with(this).load(userInfo.profile)
            .transform(
                CircleCrop(),
            )
            .into(user_cover)
        live_title.text = userInfo.nickname
        user_list.layoutManager = LinearLayoutManager(this)
        userListAdapter.bindToRecyclerView(user_list)
        userListAdapter.setEmptyView(getEmptyView())
        userListAdapter.setLoadMoreView(MySimpleLoadMoreView())
        // Each load-more request asks the view model for the next page; the result arrives through
        // the userList field of the UI state observed in startObserve.
        userListAdapter.setOnLoadMoreListener({
            mViewModel.loadUserList()
        }, user_list)
        // stackFromEnd makes new chat messages gather at the bottom, next to the input.
        barrage_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false).apply { stackFromEnd = true }
        barrageAdapter.bindToRecyclerView(barrage_list)

        doc_list.adapter = pptAdapter
        // Requests the document list and the saved cover; both come back through the live-room UI
        // state.
        mViewModel.docsAndLiveCover(AccountManager.userId)
        initListeners()
        // Must run before any quality change or stream start, since it creates mVideoConfiguration
        // and wires the sender.
        initLiveView()
        setGestureListener()

    }

    private fun initLiveView() {
        SopCastLog.isOpen(false)
        // init must precede the configuration calls below.
        live_view.init()
        live_view.setCameraConfiguration(
            CameraConfiguration.Builder()
                .setOrientation(CameraConfiguration.Orientation.PORTRAIT)
                .setPreview(defaultPreviewWidth, defaultPreviewHeight)
                .setFacing(CameraConfiguration.Facing.FRONT)
                .build()
        )
        // Encoder size starts at the default live size; later quality changes alter only the
        // sender parameters through changeLiveVideoSize.
        changeVideoSize(defaultLiveWidth, defaultLiveHeight)
        live_view.setCameraOpenListener(object : CameraListener {
            override fun onOpenSuccess() {

            }

            override fun onCameraChange() {

            }

            override fun onOpenFail(error: Int) {
                toast(getString(R.string.open_camera_failed))
            }

        })

        // 44100 Hz, 16-bit audio; the same values are given to the sender in changeLiveVideoSize.
        val rtmpPacker = RtmpPacker()
        rtmpPacker.initAudioParams(44100, 16, false)
        live_view.setPacker(rtmpPacker)
        changeLiveVideoSize(defaultLiveWidth, defaultLiveHeight)

        live_view.setLivingStartListener(object : CameraLivingView.LivingStartListener {
            override fun startError(error: Int) {
                toast(getString(R.string.live_failed))
                // Stops the camera stream after a start error so it does not stay half-started.
                live_view.stop()
            }

            override fun startSuccess() {
                toast(getString(R.string.live_stated))
            }
        })

        // Opens the chat connection; incoming messages appear as barrage models observed in
        // startObserve and it is closed in onDestroy.
        mViewModel.connectWebSocket(AccountManager.userId, AccountManager.userId)

        qualityList = listOf(
            "2k" to "2K",
            "1080p" to getString(R.string.ultra_clear),
            "720p" to getString(R.string.hd),
            "540p" to getString(R.string.sd),
            "360p" to getString(R.string.ld)
        )


    }

    /**
     * 清晰度
     */
    private fun showQuality() {
        //实例化PopupMenu
        val menu = PopupMenu(this, live_quality)
        // Menu item id and order are the index into qualityList, and the click handler uses that
        // same index in sizeList; for example item 2 gives "720p" and 720 x 1280.
        for (i in 0 until qualityList.size) {
            // The entry whose key equals currentLiveQuality is drawn in the theme color, the rest
            // in the button text color.
            menu.menu.add(
                1, i, i, addColor(
                    qualityList[i].second,
                    resources.getColor(
                        if (TextUtils.equals(
                                qualityList[i].first,
                                currentLiveQuality
                            )
                        ) R.color.base_theme_color else R.color.buttonTextColor
                    )
                )
            )
        }
        //设置菜单项点击监听
        menu.setOnMenuItemClickListener { item ->
            if (item != null) {
                currentLiveQuality = qualityList[item.itemId].first
                // Only the sender's video size changes here; the camera view's VideoConfiguration
                // keeps its initial size.
                changeLiveVideoSize(sizeList[item.itemId].first, sizeList[item.itemId].second)
                live_quality.text = qualityList[item.itemId].second
            }
            true
        }
        menu.show()
    }

    /**
     * Builds the menu from the view model's current document list; when that LiveData has no value
     * yet, no menu is shown.
     */
    private fun showDocs() {
        //实例化PopupMenu
        val menu = PopupMenu(this, live_docs)
        val docs = mViewModel.getDocsListData().value
        if (docs != null) {
            for (i in 0 until docs.size) {
                // The highlighted entry is found by name, so two documents with the same name
                // would both be highlighted.
                menu.menu.add(
                    1, i, i, addColor(
                        docs[i].name,
                        resources.getColor(
                            if (TextUtils.equals(
                                    docs[i].name,
                                    currentDocs?.name
                                )
                            ) R.color.base_theme_color else R.color.buttonTextColor
                        )
                    )
                )
            }
            //设置菜单项点击监听
            menu.setOnMenuItemClickListener { item ->
                if (item != null) {
                    live_docs.text = docs[item.itemId].name
                    // Item ids are indexes into docs, captured when the menu was built.
                    currentDocs = docs[item.itemId]
                }
                true
            }
            menu.show()
        }
    }

    override fun startObserve() {
        super.startObserve()
        // One UI-state object carries several optional parts; each non-null part is applied on its
        // own, so a single update can set the cover, start the countdown and fill lists together.
        mViewModel.getLiveRoomUiState().observe(this) {
            it.cover?.let { cover ->
                liveCover = cover
                Glide.with(this).load(cover.cover)
                    .centerCrop()
                    .into(live_cover)
            }
            // A live address means the view model accepted the start request from record; this
            // begins the three-second countdown.
            it.liveAddress?.let { address ->
                countDown(address)
            }
            it.docInfoModel?.let { docInfo ->
                pptAdapter.setNewData(docInfo.page)
            }
            it.userList?.let { list ->
                if (refresh_user_list.state == RefreshState.Refreshing) refresh_user_list.finishRefresh()
                user_list_layout.visibility = View.VISIBLE
                // Pages are appended; callers that refresh clear the adapter data first, so a
                // fresh list is not mixed with old entries.
                userListAdapter.addData(list)
                userListAdapter.loadMoreComplete()
                // An empty page is treated as the last one and stops further load-more calls.
                if (list.isEmpty()) userListAdapter.loadMoreEnd()
            }

        }
        mViewModel.getSendMessageSuccess().observe(this) {
            // Re-enables the button disabled on send, whether the send worked or not.
            send_message_btn.isEnabled = true
            if (it) {
                send_message_text.text.clear()
            } else {
                toast(getString(R.string.send_barrage_failed))
            }
        }
        mViewModel.getBarrageModel().observe(this) {
            watch_num.text = it.online.toString()
            // Removing the oldest entry when exactly 100 are shown keeps the chat at 100 items,
            // since each message adds one.
            if (barrageAdapter.data.size == 100) {
                barrageAdapter.remove(0)
            }
            barrageAdapter.addData(it)
            // Scrolls to the newest message, which is the last index after the add.
            barrage_list.smoothScrollToPosition(barrageAdapter.data.size - 1)

        }
    }

    override fun onStop() {
        super.onStop()
        // Pauses the camera while the screen is not visible; onStart resumes it.
        live_view.pause()
    }

    override fun onStart() {
        super.onStart()
        live_view.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A countdown still running must not start the stream on a closed screen.
        countDownTimer?.cancel()
        // Stops the stream, then releases the camera view; the websocket is closed last.
        live_view.stop()
        live_view.release()
        mViewModel.disconnectWebSocket()

    }

    override fun onBackPressed() {
        // The first back press only hides the viewer panel.
        if (user_list_layout.visibility == View.VISIBLE) {
            user_list_layout.visibility = View.GONE
            return
        }
        if (isRecording) {
            // While streaming, leaving needs confirmation; the neutral button is the confirm
            // action and stops the stream before finishing.
            AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getString(R.string.sure_exit_live))
                .setNeutralButton(getString(R.string.confirm)) { _, _ ->
                    closeLive()
                    finish()
                }
                .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                }
                .show()
        } else finish()
    }


    /**
     * Width-height pairs indexed in step with qualityList, from 2k down to 360p.
     */
    var sizeList = listOf(
        1440 to 2560,
        1080 to 1920,
        720 to 1280,
        540 to 960,
        360 to 640,
    )

    private fun initListeners() {


        close_live.setOnSingleClickListener {
            onBackPressed()
        }
        live_quality.setOnSingleClickListener {
            showQuality()
        }

        live_docs.setOnSingleClickListener {
            showDocs()
        }

        switch_camera.setOnSingleClickListener {
            live_view.switchCamera()
        }
        // Starting sends the settings to the view model; the actual stream begins only after the
        // live address comes back.
        start_live.setOnSingleClickListener {
            record()
            hideInput()
        }
        send_message_btn.setOnSingleClickListener {
            var message = send_message_text.text.toString()
            message = message.trim()
            // Input is trimmed first, so whitespace-only text is rejected as empty.
            if (message.isEmpty()) {
                toast(getString(R.string.barrage_empty))
            } else {
                // Disabled until the send result is observed, which stops the same message being
                // sent twice.
                send_message_btn.isEnabled = false
                mViewModel.sendMessage(message)
            }

        }
        live_cover.setOnSingleClickListener {
            // The picker opens only after storage read permission is granted; a denial does
            // nothing, and the chosen picture comes back in onActivityResult.
            PermissionsUtil.requestPermission(
                this,
                object :
                    PermissionListener {
                    override fun permissionGranted(permission: Array<String>) {
                        PictureUtil.selectPicture(this@LivingActivity)
                    }

                    override fun permissionDenied(permission: Array<String>) {
                    }
                },
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }

        ppt_btn.setOnClickListener {
            if (doc_layout.visibility == View.VISIBLE) {
                doc_layout.visibility = View.GONE
            } else doc_layout.visibility = View.VISIBLE
        }
        doc_list.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Arrows hide at the first and last page; with a single page both hide.
                left_arrow.visibility = if (position == 0) View.GONE else View.VISIBLE
                right_arrow.visibility =
                    if (position == pptAdapter.data.size - 1) View.GONE else View.VISIBLE
            }
        })
        watch_num.setOnClickListener {
            // Clears the current viewers before refreshing so the refreshed page is not appended
            // to stale entries.
            userListAdapter.data.clear()
            userListAdapter.notifyDataSetChanged()
            mViewModel.refreshUserList()
        }

        refresh_user_list.setOnRefreshListener {
            userListAdapter.data.clear()
            userListAdapter.notifyDataSetChanged()
            mViewModel.refreshUserList()
        }

    }

    private fun record() {


        // The same trimmed title is shown in the room header, the viewer panel header and sent as
        // the live title.
        room_name.text = live_title_text_view.text.toString().trim()
        user_list_title.text = live_title_text_view.text.toString().trim()
        // A cover id of empty string is sent when no saved cover was loaded; a newly picked file,
        // if any, is sent alongside.
        mViewModel.liveAddress(
            currentLiveQuality,
            live_title_text_view.text.toString().trim(),
            currentDocs?.docId,
            liveCover?.coverId ?: "",
            liveCoverFile
        )
    }

    private fun closeLive() {
        // Stops both the network sender and the camera stream, then returns to the settings
        // layout.
        mRtmpSender.stop()
        live_view.stop()
        this.isRecording = false
        start_live.isEnabled = true
        closedUi()
    }

    private val mSenderListener: RtmpSender.OnSenderListener =
        object : RtmpSender.OnSenderListener {
            override fun onConnecting() {
            }

            override fun onConnected() {
                // The camera stream is started only once the RTMP connection is up, so no frames
                // are produced before there is somewhere to send them.
                live_view.start()
                // The bitrate counter begins at the maximum, so the first adjustments can only
                // lower it.
                mCurrentBps = mVideoConfiguration!!.maxBps
            }

            override fun onDisConnected() {
                toast(getString(R.string.live_end))
                //通知UI层推流断开
                start_live.isEnabled = true
                // A disconnect resets the same state as closeLive, except that the sender itself
                // is not stopped here.
                live_view.stop()
                isRecording = false
                closedUi()


            }

            // A failed publish re-enables start and restores the settings layout without stopping
            // the camera view.
            override fun onPublishFail() {
                //通知UI层推流失败
                toast(getString(R.string.push_stream_failed))
                start_live.isEnabled = true
                isRecording = false
                closedUi()

            }

            override fun onNetGood() {

                //提高码率
                if (mCurrentBps + 50 <= mVideoConfiguration!!.maxBps) {
                    SopCastLog.d("SopCast", "BPS_CHANGE good up 50")
                    val bps = mCurrentBps + 50
                    if (live_view != null) {
                        // mCurrentBps is updated only when the view accepts the new rate, so a
                        // rejected change leaves the counter matching the stream.
                        if (live_view.setVideoBps(bps)) {
                            mCurrentBps = bps
                        }
                    }
                } else {
                    SopCastLog.d("SopCast", "BPS_CHANGE good good good")
                }
                SopCastLog.d("SopCast", "Current Bps: $mCurrentBps")

            }

            override fun onNetBad() {
                //降低码率
                if (mCurrentBps - 100 >= mVideoConfiguration!!.minBps) {
                    SopCastLog.d("SopCast", "BPS_CHANGE bad down 100")
                    val bps = mCurrentBps - 100
                    if (live_view.setVideoBps(bps)) {
                        mCurrentBps = bps
                    }
                } else {
                    SopCastLog.d("SopCast", "BPS_CHANGE bad down 100")
                }
                SopCastLog.d("SopCast", "Current Bps: $mCurrentBps")
            }
        }

    /**
     * Restores the pre-stream layout: settings visible, room header, chat input and chat list
     * hidden, back button shown.
     */
    fun closedUi() {
        live_setting_layout.visibility = View.VISIBLE//直播设置
        title_layout.visibility = View.GONE//主播信息栏
        send_message_layout.visibility = View.GONE
        barrage_layout.visibility = View.GONE //弹幕区
        back_btn.visibility = View.VISIBLE
        room_name.visibility = View.GONE

    }

    /**
     * Mirror of closedUi, switching to the streaming layout.
     */
    private fun startedUi() {
        live_setting_layout.visibility = View.GONE
        title_layout.visibility = View.VISIBLE
        send_message_layout.visibility = View.VISIBLE
        barrage_layout.visibility = View.VISIBLE //弹幕区
        back_btn.visibility = View.GONE
        room_name.visibility = View.VISIBLE
    }

    private fun countDown(liveAddress: String) {
        startedUi()
        start_live.isEnabled = false
        // Three-second timer with one-second ticks; it is kept in a field so onDestroy can cancel
        // it.
        countDownTimer = object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                countdown_text.visibility = View.VISIBLE
                // Integer division of the remaining time, so 2999 ms shows 2 and 1500 ms shows 1.
                countdown_text.text = "${millisUntilFinished / 1000}"

            }

            override fun onFinish() {
                // Starts the stream when the countdown ends, then hides the counter.
                startLive(liveAddress)
                countdown_text.visibility = View.GONE
            }

        }.start()
    }

    private fun startLive(liveAddress: String) {
        // The address must be set before connect; connection results arrive through
        // mSenderListener.
        mRtmpSender.setAddress(liveAddress)
        title_layout.visibility = View.VISIBLE
        back_btn.visibility = View.GONE
        room_name.visibility = View.VISIBLE
        mRtmpSender.connect()
        isRecording = true
        // The chosen document is loaded only once streaming starts, and the document toggle
        // appears only if a document was picked (the "no PPT" entry has an empty docId).
        currentDocs?.takeIf { it.docId.isNotEmpty() }?.let {
            mViewModel.doc(id = it.docId)
            ppt_btn.visibility = View.VISIBLE//可以切换PPT
        }
    }

    private fun changeVideoSize(width: Int, height: Int) {
        // Builds a configuration with only a size set, leaving its other values, including maxBps
        // and minBps, at the builder's defaults.
        mVideoConfiguration = VideoConfiguration.Builder()
            .setSize(width, height).build()
        live_view.setVideoConfiguration(mVideoConfiguration)
    }

    private fun changeLiveVideoSize(width: Int, height: Int) {
        Log_e("$width    $height")
        // Sender size and audio settings are set before the listener and attachment, and the audio
        // values match the packer set up in initLiveView.
        mRtmpSender.setVideoParams(width, height)
        mRtmpSender.setAudioParams(44100, 16, false)
        mRtmpSender.setSenderListener(mSenderListener)
        live_view.setSender(mRtmpSender)
    }

    /**
     * Must run before switchEffect so both effects exist.
     */
    private fun initEffects() {
        mGrayEffect = GrayEffect(this)
        mNullEffect = NullEffect(this)
    }

    /**
     * Switches camera and toggles between the gray and the plain effect, flipping isGray to track
     * which one is active.
     */
    private fun switchEffect() {
        live_view.switchCamera()
        if (isGray) {
            live_view.setEffect(mNullEffect)
        } else {
            live_view.setEffect(mGrayEffect)
        }
        isGray = !isGray
    }


    private fun setWaterMark() {
        // Decodes the launcher icon bitmap and sets it as the stream watermark with the given
        // placement values.
        live_view.setWatermark(
            Watermark(
                BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher),
                50,
                25,
                4,
                8,
                8
            )
        )
    }

    private fun setGestureListener() {
        // Hides the viewer panel; passed to GestureListener so a tap on the preview closes it.
        val cancelList: () -> Unit = {
            if (user_list_layout.visibility == View.VISIBLE) {
                user_list_layout.visibility = View.GONE
            }
        }
        mGestureDetector = GestureDetector(this, GestureListener(cancelList))
        // Returning false leaves the touch unconsumed, so the camera view still handles its own
        // touch events after the detector sees them.
        live_view.setOnTouchListener { _, event ->
            if (mGestureDetector != null) {
                mGestureDetector!!.onTouchEvent(event)
            }
            false
        }
    }

    class GestureListener constructor(
        private val cancelList: () -> Unit
    ) :
        GestureDetector.SimpleOnGestureListener() {

        /**
         * Every single tap runs the callback, then returns the default result.
         */
        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            cancelList.invoke()
            return super.onSingleTapUp(e)
        }

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // horizontal swipes are detected but not handled
            if (e1.x - e2.x > 100 && abs(velocityX) > 200) {
            } else if (e2.x - e1.x > 100 && abs(velocityX) > 200) {
            }
            return super.onFling(e1, e2, velocityX, velocityY)
        }
    }

    /**
     * Colors the whole text with one span; a color value of 0 leaves the text uncolored.
     */
    private fun addColor(text: CharSequence, color: Int): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder(text)
        if (color != 0) {
            val colorSpan =
                ForegroundColorSpan(color)
            //0表示起始位置，text.length表示终止位置
            spannableStringBuilder.setSpan(colorSpan, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableStringBuilder
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with data is handled, and only for the picture picker request.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // Shows the picked image in live_cover and keeps the file so record can upload
                    // it as the cover.
                    liveCoverFile = PictureUtil.onPicBack(
                        this,
                        requestCode,
                        data,
                        live_cover,
                        false
                    )
                }
            }
        }
    }

}
