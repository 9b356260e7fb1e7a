/*
 * Base fragment that inflates a layout, creates a view model of the class the subclass names, and
 * turns that view model's shared UI state into a loading dialog, toasts or a jump to login.
 * onViewCreated fixes the order of setup: the view model is created first, then the subclass
 * builds its views, then observers and the back callback are attached. Click throttling stores
 * timestamps by view id in one map that singleClick and canDoClick share. startAct copies a map of
 * extras into an intent before starting it.
 */
package com.talbetix.smdd.b_client.ui._base

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.collection.ArrayMap
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.unBind
import com.talbetix.smdd.b_client.ui.login.LoginActivity
import com.talbetix.smdd.b_client.wiget.ToastUtil
import java.io.Serializable

abstract class BaseVMFragment<VM : BaseViewModel>(
    val handleBackPressed: Boolean = false
) : Fragment() {

    abstract fun getLayoutResId(): Int

    /**
     * Set in initVM at the start of onViewCreated; reading it before that throws, because it is
     * lateinit.
     */
    lateinit var mViewModel: VM

    /**
     * Built on first use through requireContext, so the first loading call or onPause must come
     * while the fragment is attached; it is not cancelable, so back presses and outside touches do
     * not close it.
     */
    private val loadingDialog: AlertDialog by lazy {
        val builder = AlertDialog.Builder(requireContext())
        builder.setView(R.layout.layout_loading)
        builder.setCancelable(false)
        builder.create()
    }
    /**
     * Last accepted click time in ms for each view id, with -1 for clicks that have no view; an
     * absent id counts as 0, so the first click on any id passes.
     */
    val viewClickMap: MutableMap<Int, Long> = ArrayMap()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view model goes first because initView overrides and startObserve read mViewModel.
        initVM()
        initView()
        startObserve()
        initBackPressed()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun initVM() {
        mViewModel = ViewModelProviders.of(this, ViewModelFactory())[providerVMClass()!!]
    }

    private fun initBackPressed() {
        // Tied to viewLifecycleOwner, so the callback is removed along with the view; it is
        // enabled only when handleBackPressed is true, otherwise back keeps its default behavior
        // and onBackPressed is never called.
        requireActivity().onBackPressedDispatcher
            .addCallback(viewLifecycleOwner, object : OnBackPressedCallback(handleBackPressed) {
                override fun handleOnBackPressed() {
                    onBackPressed()
                }
            })
    }

    /**
     * page处理点击回退按钮
     */
    open fun onBackPressed() {}

    /**
     * page 订阅的观察者
     */
    open fun startObserve() {
        mViewModel.baseUiState.observe(viewLifecycleOwner, Observer {
            loading(it.showLoading)
            it.showError?.let { error -> toast(error) }
            // Runs for any non-null needLogin, false included; the new-task and clear-task flags
            // drop the current back stack before LoginActivity shows.
            it.needLogin?.let { e ->
                toast(getString(R.string.go_login))
                unBind()
                startAct(
                    LoginActivity.intentFor(requireActivity())
                        .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }, null)
                requireActivity().finish()
            }
        })
    }

    /**
     * 初始化view
     */
    abstract fun initView()

    /**
     * 返回ViewModel
     */
    abstract fun providerVMClass(): Class<VM>?

    /**
     *
     * 控制加载dialog的显示/隐藏
     */
    protected fun loading(loading: Boolean) {
        if (loading) {
            // Shown before styling because the attributes are set on the live window; dimAmount 0
            // with FLAG_DIM_BEHIND leaves the page undimmed, and the transparent background leaves
            // only the loading layout visible.
            loadingDialog.show()
            val layoutParams = loadingDialog.window?.attributes
            layoutParams?.dimAmount = 0f
            loadingDialog.window?.attributes = layoutParams
            loadingDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            loadingDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        } else {
            loadingDialog.dismiss()
        }
    }

    /**
     * 展示交互msg
     */
    protected fun toast(text: String) {
        ToastUtil.toast(text)
    }

    override fun onPause() {
        super.onPause()
        // Closes the dialog whenever the page leaves the foreground, so it is not left over
        // another screen; touching loadingDialog here builds it if it was never shown.
        loadingDialog.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewClickMap.clear()
    }

    /**
     * 防止重复点击
     *
     * [view]     view控件
     * [block]    回调
     * [timeInterval]    间隔时间
     */
    inline fun singleClick(
        view: View?,
        block: () -> Unit,
        timeInterval: Long = 1000
    ) {
        val currentClickTime = System.currentTimeMillis()
        val id = view?.id ?: -1
        // Example with 1000 ms: a click accepted at 5000 blocks one at 5800 (a gap of 800) but
        // lets one at 6001 through; the time is stored only after block has run.
        if (currentClickTime - (viewClickMap[id] ?: 0L) > timeInterval) {
            block()
            viewClickMap[id] = currentClickTime
        }
    }

    /**
     * true when a click on [id] (null: clicks with no view) may run: none in the last [timeInterval] ms
     */
    fun canDoClick(id: Int? = null, timeInterval: Long = 1000): Boolean {
        val currentClickTime = System.currentTimeMillis()
        val key = id ?: -1
        // Accepting the click stores its time here, so a second call within the interval returns
        // false even if the caller did nothing after the first.
        if (currentClickTime - (viewClickMap[key] ?: 0L) > timeInterval) {
            viewClickMap[key] = currentClickTime
            return true
        }
        return false
    }

    fun startAct(intent: Intent, map: Map<String, Any>? = null) {
        putExtras(intent, map)
        startActivity(intent)
    }

    private fun putExtras(intent: Intent, map: Map<String, Any>?) {
        map?.forEach {
            // The first matching branch wins: a String goes through the String overload even
            // though it is also Serializable, and a value that is both Parcelable and Serializable
            // goes as Parcelable; a value of any other type is left out without notice.
            when (val value = it.value) {
                is Boolean -> intent.putExtra(it.key, value)
                is String -> intent.putExtra(it.key, value)
                is Int -> intent.putExtra(it.key, value)
                is Double -> intent.putExtra(it.key, value)
                is Float -> intent.putExtra(it.key, value)
                is Parcelable -> intent.putExtra(it.key, value)
                is Serializable -> intent.putExtra(it.key, value)
                else -> {}
            }
        }
    }

    fun getEmptyView(): View {
        // Inflated with no parent, so the size set on the layout's root is dropped; the explicit
        // match-parent params replace it.
        val emptyView = layoutInflater.inflate(R.layout.no_data_layout, null)
        emptyView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return emptyView
    }
}
