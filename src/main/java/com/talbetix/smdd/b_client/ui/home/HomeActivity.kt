/*
 * Runs the home screen: a two-page ViewPager2 switched by a bottom navigation bar, an add button
 * that opens a popup menu for creating a subject or uploading a video, and an upgrade banner.
 * State comes from HomeViewModel's homeViewUiModel LiveData, observed in startObserve. That
 * observer opens the popup once certification succeeds, and it fills the banner with version info,
 * download progress and the install action. Clicks are throttled through the shared viewClickMap,
 * keyed by view id. Results from the create and upload screens return through onActivityResult,
 * which forwards their "action" extra to the matching manage screen.
 */
package com.talbetix.smdd.b_client.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.profile.getUpgradeApkFile
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui.add_edit_subject.AddEditSubjectActivity
import com.talbetix.smdd.b_client.ui.add_video.AddVideoActivity
import com.talbetix.smdd.b_client.ui.home.adapter.HomeViewPagerAdapter
import com.talbetix.smdd.b_client.ui.home.adapter.PAGE_SUBJECT_DATA_INDEX
import com.talbetix.smdd.b_client.ui.home.adapter.PAGE_SUBJECT_INFO_INDEX
import com.talbetix.smdd.b_client.ui.subject_manage.SubjectManageActivity
import com.talbetix.smdd.b_client.ui.video_manage.VideoManageActivity
import com.talbetix.smdd.b_client.utils.InstallApkKtx
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.Serializable

//首页
class HomeActivity : BaseVMActivity<HomeViewModel>() {

    companion object {
        /**
         * Only builds the Intent; the caller decides how to start it.
         */
        fun intentFor(context: Context) = Intent(context, HomeActivity::class.java)
    }

    //弹出菜单
    val popupWindow: PopupWindow by lazy {
        // Inflated once, on first access of popupWindow; later calls reuse the same window and
        // listeners.
        val view = View.inflate(this@HomeActivity, R.layout.home_popwindow_menu, null).apply {
            findViewById<LinearLayout>(R.id.create_subject_layout).setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                val viewId = it?.id ?: -1
                // Throttle: a click passes only if more than 1000 ms have passed since the last
                // accepted click on this view id. For example, after a click accepted at 5000 ms,
                // a tap at 5800 is ignored and a tap at 6001 passes. A null view falls back to key
                // -1.
                if (currentTimeMillis - (viewClickMap[viewId] ?: 0L) > 1000) {
                    // Reading popupWindow inside its own lazy initializer works here because the
                    // listener runs only after the lazy value has been stored.
                    popupWindow.dismiss()
                    // Request code 100 must match the branch in onActivityResult that opens
                    // SubjectManageActivity.
                    // The activity starts it, not the hidden View method of this name.
                    this@HomeActivity.startActivityForResult(AddEditSubjectActivity.intentFor(this@HomeActivity, null, 0), 100)
                    // The time is stored only for accepted clicks, so ignored taps do not extend
                    // the one-second window.
                    viewClickMap[viewId] = currentTimeMillis

                }
            }
            findViewById<LinearLayout>(R.id.upload_video_layout).setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                val viewId = it?.id ?: -1
                if (currentTimeMillis - (viewClickMap[viewId] ?: 0L) > 1000) {
                    popupWindow.dismiss()
                    // Request code 200 pairs with the VideoManageActivity branch in
                    // onActivityResult.
                    this@HomeActivity.startActivityForResult(AddVideoActivity.intentFor(this@HomeActivity, 0), 200)
                    viewClickMap[viewId] = currentTimeMillis

                }
            }
        }
        // A background drawable is set because, on older Android versions, PopupWindow needs one
        // before outside touches dismiss it.
        PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // 设置动画
            animationStyle = R.style.pop_anim
            // 设置背景颜色
            setBackgroundDrawable(ColorDrawable())
            // 点击外部可关闭
            isOutsideTouchable = true

        }
    }

    override fun providerVMClass(): Class<HomeViewModel>? {
        return HomeViewModel::class.java
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_home
    }


    override fun initView() {
        findViewById<ViewPager2>(R.id.page_view).adapter = HomeViewPagerAdapter(this)
        // Swiping is disabled, so pages change only through the bottom navigation.
        findViewById<ViewPager2>(R.id.page_view).isUserInputEnabled = false
        findViewById<BottomNavigationView>(R.id.nav_view).setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.navigation_page_info -> {
                        findViewById<ViewPager2>(R.id.page_view).currentItem = PAGE_SUBJECT_INFO_INDEX

                    }
                    R.id.navigation_page_data -> {
                        findViewById<ViewPager2>(R.id.page_view).currentItem = PAGE_SUBJECT_DATA_INDEX
                    }
                    else -> {

                    }
                }
                // Returning true for every item, unhandled ones included, lets any tapped item
                // show as selected.
                return true
            }
        })
        // Tapping the tab that is already selected does not change the page; it asks the adapter
        // to handle a reselect of that page index.
        findViewById<BottomNavigationView>(R.id.nav_view).setOnNavigationItemReselectedListener(object : BottomNavigationView.OnNavigationItemReselectedListener {
            override fun onNavigationItemReselected(item: MenuItem) {
                when (item.itemId) {
                    R.id.navigation_page_info -> {
                        (findViewById<ViewPager2>(R.id.page_view).adapter as HomeViewPagerAdapter).reselected(PAGE_SUBJECT_INFO_INDEX)
                    }
                    R.id.navigation_page_data -> {
                        (findViewById<ViewPager2>(R.id.page_view).adapter as HomeViewPagerAdapter).reselected(PAGE_SUBJECT_DATA_INDEX)
                    }
                    else -> {

                    }
                }
            }
        })

        findViewById<ImageButton>(R.id.home_add_btn).setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            val viewId = it?.id ?: -1
            if (currentTimeMillis - (viewClickMap[viewId] ?: 0L) > 1000) {
                // Uncertified users do not get the menu yet. userAuthStatus is called instead, and
                // if its result sets certified to true, the observer opens the popup.
                if (AccountManager.cert_status) {
                    popWindow()
                } else {
                    mViewModel.userAuthStatus()
                }
                // The timestamp is updated in both branches, so a status check also blocks a
                // repeat tap for one second.
                viewClickMap[viewId] = currentTimeMillis

            }

        }
        // The upgrade check runs each time initView runs; its result arrives through
        // homeViewUiModel.
        mViewModel.upgrade()
    }

    //弹出菜单
    fun popWindow() {
        // Acts as a toggle: calling it while the menu is showing closes the menu instead.
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        } else {
            popupWindow.showAtLocation(findViewById<BottomNavigationView>(R.id.nav_view), Gravity.BOTTOM, 0, 0)
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.homeViewUiModel.observe(this,
                Observer { homeViewUiModel ->
                    //弹出
                    if (homeViewUiModel.certified == true) {
                        popWindow()
                    }
                    homeViewUiModel.run {
                        upgradeInfoModel?.let {
                            //忽略更新版本
                            if (AccountManager.ignoreUpgradeVersion == it.clientLatestVersion) {
                                // This returns from the whole observer callback, so any
                                // upgradeProgress or upgradeComplete in the same emission is also
                                // skipped.
                                return@Observer
                            }
                            findViewById<View>(R.id.upgrade_layout).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.upgrade_content).text = it.clientDescription
                            findViewById<Button>(R.id.upgrade_btn).apply {
                                // The size is divided by 1000 for the label; an apkSize of 25000
                                // shows as 25.0M.
                                text = getString(R.string.upgrade_immediately) + "（${it.apkSize.toFloat().div(1000)}M)"

                            }
                            // When the update is required, the close button is hidden, so the
                            // banner cannot be dismissed.
                            findViewById<ImageView>(R.id.upgrade_close).visibility = if (it.requireUpdate) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                            findViewById<Button>(R.id.upgrade_btn).setOnClickListener { _ ->
                                mViewModel.download(it.apkDownalodUrl)
                            }
                            // Closing stores this version as ignored, so later emissions with the
                            // same clientLatestVersion return early and the banner stays hidden.
                            findViewById<ImageView>(R.id.upgrade_close).setOnClickListener { _ ->
                                AccountManager.ignoreUpgradeVersion = it.clientLatestVersion
                                findViewById<View>(R.id.upgrade_layout).visibility = View.GONE
                            }
                        }
                        upgradeProgress?.let {
                            // Progress replaces the button label; a value of 42 shows "42%".
                            findViewById<Button>(R.id.upgrade_btn).text = "$it%"
                        }
                        upgradeComplete?.let {
                            // After completion, the click listener is replaced, so the button no
                            // longer downloads; it hands the file from getUpgradeApkFile to the
                            // install check.
                            findViewById<Button>(R.id.upgrade_btn).run {
                                text = getString(R.string.install)
                                setOnClickListener {
                                    InstallApkKtx.checkVersion(this@HomeActivity, getUpgradeApkFile().absolutePath)
                                }
                            }
                        }
                    }

                }
        )
    }

    //处理新建专题、上传视频等页面返回的结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without an Intent are skipped, so leaving the create or upload screen with no
        // data opens neither manage screen.
        data?.let {
            when (requestCode) {
                100 -> {
                    // The string-array "action" extra is passed on under the same key through
                    // startAct.
                    startAct(SubjectManageActivity.intentFor(this), mapOf<String, Serializable>("action" to it.getStringArrayExtra("action")))
                }
                200 -> {
                    startAct(VideoManageActivity.intentFor(this), mapOf<String, Serializable>("action" to it.getStringArrayExtra("action")))
                }
                else -> {
                }
            }

        }
        // This check sits outside the data block, so an OK result for request 11 refreshes the
        // info page even when no Intent comes back.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            (findViewById<ViewPager2>(R.id.page_view).adapter as HomeViewPagerAdapter).reselected(PAGE_SUBJECT_INFO_INDEX)
        }
    }

}
