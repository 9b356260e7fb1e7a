/*
 * onCreate runs in a fixed order: register, set the layout, build the ViewModel, then initView and
 * startObserve. Because of that order, both hooks can use mViewModel. startObserve turns the
 * ViewModel's baseUiState into the loading dialog, toasts and a jump to the login screen;
 * overrides should call super to keep that. Click throttling keeps each view id's last accepted
 * click time in viewClickMap, which is cleared on destroy. startAct copies a map of extras into
 * the intent according to each value's runtime type.
 */
package com.talbetix.smdd.b_client.ui._base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.collection.ArrayMap
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.unBind
import com.talbetix.smdd.b_client.ui.login.LoginActivity
import com.talbetix.smdd.b_client.utils.ActivitiesController
import com.talbetix.smdd.b_client.wiget.ToastUtil
import java.io.Serializable

/**
 * Base of the app's activities: sets the layout, makes the ViewModel through [ViewModelFactory],
 * then runs initView and startObserve. [registerActivity]: whether the activity is kept in
 * [ActivitiesController] (so that the login screen can finish it).
 */
abstract class BaseVMActivity<VM : BaseViewModel>(
    val registerActivity: Boolean = true
) : AppCompatActivity() {

    abstract fun getLayoutResId(): Int

    lateinit var mViewModel: VM

    private val loadingDialog: AlertDialog by lazy {
        val builder = AlertDialog.Builder(this)
        builder.setView(R.layout.layout_loading)
        builder.setCancelable(false)
        builder.create()
    }
    val viewClickMap: MutableMap<Int, Long> = ArrayMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (registerActivity) ActivitiesController.putActivity(this)
        setContentView(getLayoutResId())
        initVM()
        initView()
        startObserve()
    }

    private fun initVM() {
        // providerVMClass() must not return null, or the !! throws. ViewModelProviders scoped to
        // this activity returns the same instance across configuration changes, so
        // ViewModelFactory only builds it the first time.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory())[providerVMClass()!!]
    }

    /**
     * page 订阅的观察者
     */
    open fun startObserve() {
        // Bound to this activity's lifecycle, so states are delivered only while it is started and
        // stop on destroy.
        mViewModel.baseUiState.observe(this, Observer {
            loading(it.showLoading)
            it.showError?.let { error -> toast(error) }
            it.needLogin?.let {
                toast(getString(R.string.go_login))
                unBind()
                // NEW_TASK plus CLEAR_TASK removes every activity in the task, so back cannot
                // return to a signed-out screen; finish() ends this one too.
                startAct(
                    LoginActivity.intentFor(this)
                        .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK })
                finish()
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
     * 控制加载dialog的显示/隐藏
     */
    protected fun loading(loading: Boolean) {
        // The dialog is built once, lazily. The window tweaks run on each show: dimAmount 0 keeps
        // the screen behind undarkened, and the transparent background leaves only layout_loading
        // visible.
        if (loading) {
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
        // Hides the dialog whenever the screen pauses; a later state with showLoading true shows
        // it again.
        loadingDialog.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewClickMap.clear()
        if (registerActivity) ActivitiesController.removeActivity(this)
    }

    /**
     * 防止重复点击: runs [block] unless the same view id was clicked less than [timeInterval] ms ago
     */
    fun noRepeatClick(view: View?, timeInterval: Long = 1000, block: () -> Unit) {
        val currentClickTime = System.currentTimeMillis()
        val id = view?.id ?: -1
        // A missing entry counts as 0, so the first click always runs. Example with 1000 ms: a
        // click at 5000 runs and stores 5000; a click at 5800 is skipped and stores nothing; a
        // click at 6001 runs. The time is stored only after block returns.
        if (currentClickTime - (viewClickMap[id] ?: 0L) > timeInterval) {
            block()
            viewClickMap[id] = currentClickTime
        }
    }

    /**
     * 防止重复点击, for clicks that have no view
     */
    fun noDoubleClick(block: () -> Unit) {
        // Uses key -1, the same key as views without an id (View.NO_ID), so these clicks and such
        // views throttle each other.
        noRepeatClick(null, block = block)
    }

    fun View.setOnSingleClickListener(block: (View) -> Unit) {
        // Uses the default 1000 ms interval.
        setOnClickListener { view -> noRepeatClick(view) { block(view) } }
    }

    fun View.setOnClickListeners(block: (View) -> Unit) {
        setOnSingleClickListener(block)
    }

    fun hideInput() {
        // Falls back to the decor view when nothing has focus, so there is always a window token
        // to pass.
        val view = currentFocus ?: window.decorView
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun startAct(intent: Intent, map: Map<String, Any>? = null) {
        putExtras(intent, map)
        startActivity(intent)
    }

    private fun putExtras(intent: Intent, map: Map<String, Any>?) {
        // Values of any other type are skipped. Branch order matters: a String matches before
        // Serializable, a value that is both Parcelable and Serializable goes as Parcelable, and a
        // Long falls through to the Serializable branch.
        map?.forEach {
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
        // Inflated without a parent, so the layout root's own params are not applied; the
        // MATCH_PARENT params set below stand in for them.
        val emptyView = layoutInflater.inflate(R.layout.no_data_layout, null)
        emptyView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return emptyView
    }
}
