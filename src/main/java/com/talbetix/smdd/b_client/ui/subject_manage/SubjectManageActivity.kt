/*
 * Hosts the subject management screen as two tabs, publish and audit, inside a
 * `CommonViewPagerFragment`. The toolbar button opens `AddEditSubjectActivity` for a result. The
 * tab to show comes from an "action" string array read from two places: the launching intent,
 * passed straight to `jumpPage` in `initView`, and the result intent, posted to the view model's
 * `actionState` and delivered to `jumpPage` by the observer set up in `startObserve`.
 */
package com.talbetix.smdd.b_client.ui.subject_manage

import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui._base.CommonViewPagerFragment
import com.talbetix.smdd.b_client.ui.add_edit_subject.AddEditSubjectActivity
import com.talbetix.smdd.b_client.ui.subject_manage.ui.subject_audit.SubjectPublishFragment
import com.talbetix.smdd.b_client.ui.subject_manage.ui.subject_publish.SubjectAuditFragment
import com.talbetix.smdd.b_client.utils.LogKt

/**
 * These page indexes are the keys of `tabFragmentsCreators` and match the order of the tab titles.
 */
const val PAGE_SUBJECT_PUBLISH_INDEX = 0

const val PAGE_SUBJECT_AUDIT_INDEX = 1


const val REFRESH_UN_AUDIT = "refresh_un_audit"

const val REFRESH_IN_AUDIT = "refresh_in_audit"

const val REFRESH_AUDITED = "refresh_audited"

const val REFRESH_SHELVES = "refresh_shelves"

const val REFRESH_OFF_SHELVES = "refresh_off_shelves"

/**
 * `jumpPage` matches the `JUMP_*` values: audited, in-audit and un-audit select the audit tab,
 * while shelves and off-shelves select the publish tab.
 */
const val JUMP_UN_AUDIT = "jump_un_audit"

const val JUMP_IN_AUDIT = "jump_in_audit"

const val JUMP_AUDITED = "jump_audited"

const val JUMP_SHELVES = "jump_shelves"

const val JUMP_OFF_SHELVES = "jump_off_shelves"

class SubjectManageActivity : BaseVMActivity<SubjectManageViewModel>() {

    private lateinit var nCommonViewPagerFragment: CommonViewPagerFragment

    /**
     * Holds lambdas rather than fragments, so each call produces a new tab fragment.
     */
    private val tabFragmentsCreators =
        mapOf<Int, () -> Fragment>(
            PAGE_SUBJECT_PUBLISH_INDEX to { SubjectPublishFragment.newInstance() },
            PAGE_SUBJECT_AUDIT_INDEX to { SubjectAuditFragment.newInstance() }
        )


    override fun providerVMClass(): Class<SubjectManageViewModel> = SubjectManageViewModel::class.java

    override fun initView() {
        // Null when launched through `intentFor`, which sets no extras; the pager then keeps its
        // default page.
        val actionArray: Array<String>? = intent.getStringArrayExtra("action")
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.toolbar_title).text =
            getString(R.string.subject_manage)

        findViewById<TextView>(R.id.toolbar_right_btn).text =
            getString(R.string.add_subject)

        findViewById<TextView>(R.id.toolbar_right_btn).setOnClickListener {
            // ignore repeated taps within one second
            val current = System.currentTimeMillis()
            // The tapped view's id keys `viewClickMap`, or -1 for a null view.
            val index = it?.id ?: -1
            // A missing entry counts as 0, so the first tap always passes. The time is stored only
            // when a launch happens: with taps at t, t+800 and t+1200 (ms), only t and t+1200 open
            // the editor.
            if (current - (viewClickMap[index] ?: 0L) > 1000) {
                // Request code 100 is the one `onActivityResult` checks.
                startActivityForResult(
                    AddEditSubjectActivity.intentFor(this, null, 0),
                    100
                )
                viewClickMap[index] = current
            }
        }

        // Must be assigned before `jumpPage` runs, since `jumpPage` selects pages on it.
        nCommonViewPagerFragment = CommonViewPagerFragment.showIn(
            supportFragmentManager,
            R.id.subject_manager_frame_layout,
            tabFragmentsCreators,
            arrayOf(getString(R.string.publish), getString(R.string.audit))
        )
        if (actionArray != null) {
            jumpPage(actionArray)
        }
    }

    override fun startObserve() {
        super.startObserve()
        // The observer is tied to this activity's lifecycle, so a value posted from
        // `onActivityResult` reaches `jumpPage` once the activity is active again.
        mViewModel.actionState.observe(this, Observer {
            jumpPage(it)
        })
    }

    private fun jumpPage(actionArray: Array<String>) {
        LogKt.Log_e(actionArray.toString())
        // Each `indexOf != -1` is a membership test on the array.
        if (
            actionArray.indexOf(JUMP_AUDITED) != -1 || actionArray.indexOf(JUMP_IN_AUDIT) != -1
            || actionArray.indexOf(JUMP_UN_AUDIT) != -1
        ) {
            nCommonViewPagerFragment.selectedPage(PAGE_SUBJECT_AUDIT_INDEX)
        }

        // This check runs after the audit check, so an array holding both kinds, e.g.
        // [`JUMP_AUDITED`, `JUMP_SHELVES`], ends on the publish tab.
        if (actionArray.indexOf(JUMP_SHELVES) != -1
            || actionArray.indexOf(JUMP_OFF_SHELVES) != -1
        ) {
            nCommonViewPagerFragment.selectedPage(PAGE_SUBJECT_PUBLISH_INDEX)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result without a data intent is ignored, whatever its `resultCode`.
        if (data != null && requestCode == 100) {
            val action = data.getStringArrayExtra("action")
            // Posted rather than passed to `jumpPage` directly, so tab switching goes through the
            // observer registered in `startObserve`.
            mViewModel.actionState.postValue(action)
        }
    }

    companion object {
        fun intentFor(context: Context): Intent {
            return Intent(context, SubjectManageActivity::class.java)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_subject_manage

}
