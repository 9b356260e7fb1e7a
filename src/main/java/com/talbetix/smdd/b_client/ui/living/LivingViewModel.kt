/*
 * Runs a live-streaming room: it starts a stream (after an optional cover upload), loads slide
 * documents and the room cover, pages through a user list, and keeps a websocket open for barrage
 * messages with a timer heartbeat. Each request runs on the IO dispatcher and switches to Main
 * before writing LiveData, because emitUiState sets values directly. Results pass through
 * checkResult with a lambda that builds a new LiveRoomUiModel. Each emit replaces the whole state,
 * so any field left out is null. Call connectWebSocket before disconnectWebSocket.
 */
package com.talbetix.smdd.b_client.ui.living

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.BarrageModel
import com.talbetix.smdd.b_client.data.model.DocInfoModel
import com.talbetix.smdd.b_client.data.model.LiveCover
import com.talbetix.smdd.b_client.data.model.barrageFromJson
import com.talbetix.smdd.b_client.data.repository.DocsRepository
import com.talbetix.smdd.b_client.data.repository.LiveRepository
import com.talbetix.smdd.b_client.data.repository.UploadFileRepository
import com.talbetix.smdd.b_client.data.repository.WebsocketRepository
import com.talbetix.smdd.b_client.ktx.ext.md5
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import com.talbetix.smdd.b_client.utils.LogKt
import com.rabtman.wsmanager.listener.WsStatusListener

import java.io.File
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Response

import okio.ByteString

class LivingViewModel(
    private val livingRepository: LiveRepository,
    private val webSocketRepository: WebsocketRepository,
    private val docsRepository: DocsRepository,
    private val uploadFileRepository: UploadFileRepository
) : BaseViewModel() {

    /**
     * Holds the current heartbeat task so disconnectWebSocket can cancel it. connectWebSocket
     * builds a new task each time, because a TimerTask can be scheduled only once.
     */
    var timerTask: TimerTask? = null

    /**
     * Next page to request. loadUserList reads it and then increments it, so after a refresh the
     * first call asks for page 1 and leaves 2.
     */
    private var userListPageNum = 1

    /**
     * Once disconnectWebSocket cancels this Timer, it accepts no more tasks, so that call ends the
     * heartbeat for this view model.
     */
    var heartTimer = Timer()

    /**
     * Starts as a one-item list (see init) so the picker has a "no slides" choice before
     * docsAndLiveCover loads the real list.
     */
    private val _docsListData: MutableLiveData<List<DocInfoModel>>

    private val _barrageModel = MutableLiveData<BarrageModel>()

    private val _sendMessageSuccess = MutableLiveData<Boolean>()

    private val _liveRoomUiState = MutableLiveData<LiveRoomUiModel>()

    init {
        val title = AppContext.getString(R.string.need_not_ppt)
        // The placeholder has empty strings and 0. docsAndLiveCover rebuilds the list with the
        // same placeholder first, so slide entries start at index 1.
        val defaultItem = listOf(DocInfoModel("", "", title, "", "", 0))

        _docsListData = MutableLiveData(defaultItem)
    }

    /**
     * An empty title is rejected before the loading state is shown. A failed cover step reports an
     * error but still goes on to request the stream address.
     */
    fun liveAddress(quality: String, title: String, docId: String? = null,coverId: String,coverFile:File?) {
        if (title.isEmpty()) {
            emitBaseUiState(showError = AppContext.getString(R.string.live_title_empty))
            return
        }
        emitBaseUiState(true)

        viewModelScope.launch(IO) {
            // isFile is false for a missing path or a directory, and in that case the cover step
            // is skipped.
            if (coverFile != null && coverFile.isFile) {
                val result = livingRepository.setCover(coverFile.md5(), coverId)
                if (result is Result.Success) {
                    result.data?.let {
                        // The upload's return value is not checked, so a failed upload does not
                        // stop the stream request.
                        uploadFileRepository.uploadFile(
                            it.url,
                            it.contentMD5,
                            it.authorization,
                            it.bmiExpires,
                            null,
                            coverFile
                        )
                    }
                } else {
                    withContext(Main) {
                        emitBaseUiState(showError = AppContext.getString(R.string.set_cover_failed))
                    }
                }
            }

            // A null docId is sent as an empty string, meaning no document.
            val result = livingRepository.liveAddress(quality, title, docId ?: "")

            withContext(Main) {
                // Loading is cleared before checkResult, so it ends on both success and failure.
                emitBaseUiState(false)
                checkResult(result, {
                    if (it != null) {
                        // Only rtmp is emitted, so cover, doc and list in the UI state become
                        // null.
                        emitUiState(it.rtmp)
                    }
                })
            }
        }
    }

    /**
     * Fetches one document and emits it as the only non-null field of the UI state.
     */
    fun doc(id: String) {
        viewModelScope.launch(IO) {
            val result = docsRepository.doc(id)

            withContext(Main) {
                checkResult(result, {
                    emitUiState(docInfoModel = it)
                })
            }
        }

    }

    /**
     * Resets paging so the next load fetches page 1 again.
     */
    fun refreshUserList() {
        userListPageNum = 1
        loadUserList()
    }

    fun loadUserList() {
        userList(AccountManager.userId, userListPageNum++)
    }

    private fun userList(userId: String, pageNum: Int) {
        emitBaseUiState(true)

        viewModelScope.launch(IO) {

            val result = livingRepository.userList(userId, pageNum)

            withContext(Main) {
                emitBaseUiState(false)
                checkResult(result, {
                    emitUiState(list = it?.data)
                })
            }
        }
    }

    /**
     * Emits the cover, then publishes the document list built from it.
     */
    fun docsAndLiveCover(liveRoomId: String) {
        viewModelScope.launch(IO) {
            val result = livingRepository.cover(liveRoomId)

            withContext(Main) {
                checkResult(result, {
                    emitUiState(cover = it)

                    val docs = arrayListOf(
                        DocInfoModel(
                            "",
                            "",
                            AppContext.getString(R.string.need_not_ppt),
                            "",
                            "",
                            0
                        )
                    )
                    // If the cover or its ppts is null, the list holds only the placeholder.
                    it?.run {
                        ppts?.forEach { info ->
                            docs.add(info)
                        }
                    }

                    _docsListData.value = docs
                })
            }
        }
    }

    /**
     * The heartbeat starts before the socket opens and runs on the Timer's own thread, not on a
     * coroutine.
     */
    fun connectWebSocket(userId: String, roomId: String) {
        viewModelScope.launch(IO) {

            // heartbeat: an empty message every 40 seconds
            timerTask = object : TimerTask() {
                override fun run() {
                    webSocketRepository.sendMessage("")
                }
            }
            // First send after 40000 ms, then every 40000 ms.
            heartTimer.schedule(timerTask, 40000, 40000)

            webSocketRepository.liveMessage(userId, roomId, object : WsStatusListener() {
                override fun onOpen(response: Response) {
                    LogKt.Log_e("onOpen")
                }

                override fun onMessage(text: String?) {
                    // Each message is set on the main thread in its own step, so observers see every
                    // one in order (postValue would keep only the latest of a quick burst).
                    text?.let { viewModelScope.launch(Main) { _barrageModel.value = barrageFromJson(it) } }
                    LogKt.Log_e("onMessage -->   $text")
                }

                // Binary frames are only logged and never reach _barrageModel.
                override fun onMessage(bytes: ByteString) {
                    LogKt.Log_e("onMessage -->   $bytes")
                }

                override fun onReconnect() {
                    //重新连接回调
                    LogKt.Log_e("onReconnect  ")
                }

                override fun onClosing(code: Int, reason: String?) {
                    LogKt.Log_e("onClosing  $code   $reason")
                }

                override fun onClosed(code: Int, reason: String?) {
                    LogKt.Log_e("onClosed  $code   $reason")
                }

                override fun onFailure(t: Throwable?, response: Response?) {
                    LogKt.Log_e("onFailure  ${t?.message}   ${response?.message}")
                }
            })
        }
    }

    /**
     * Closes the socket first and then stops the heartbeat. After this, connectWebSocket cannot
     * schedule on heartTimer again.
     */
    fun disconnectWebSocket() {
        webSocketRepository.disconnect()

        timerTask?.cancel()
        heartTimer.cancel()
    }

    /**
     * postValue is needed because the result arrives on an IO thread.
     */
    fun sendMessage(msg: String) {
        viewModelScope.launch(IO) {
            _sendMessageSuccess.postValue(webSocketRepository.sendMessage(msg))
        }
    }

    fun getDocsListData(): LiveData<List<DocInfoModel>> {
        return _docsListData
    }

    fun getBarrageModel(): LiveData<BarrageModel> {
        return _barrageModel
    }

    fun getSendMessageSuccess(): LiveData<Boolean> {
        return _sendMessageSuccess
    }

    /**
     * Must run on the main thread, since it assigns value directly.
     */
    fun emitUiState(
        rtmp: String? = null,
        cover: LiveCover? = null,
        docInfoModel: DocInfoModel? = null,
        list: List<BarrageModel>? = null
    ) {
        _liveRoomUiState.value = LiveRoomUiModel(rtmp, cover, docInfoModel, list)
    }

    fun getLiveRoomUiState(): LiveData<LiveRoomUiModel> {
        return _liveRoomUiState
    }
}
