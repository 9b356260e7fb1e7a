/*
 * Shows a bottom-sheet screen where the user picks how many share codes to create for one subject
 * and how long they last, then asks ShareCodeViewModel to create them. Callers build the launch
 * intent with intentFor, which carries the subject name and id as extras. initView reads those
 * extras and tracks the chosen expiry in expireOption, and confirm turns that choice into a day
 * count for the request. When the view model reports a result, the screen opens
 * ShareManagerActivity and closes itself.
 */
package com.talbetix.smdd.b_client.ui.share_code

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui.code_manager.ShareManagerActivity

import kotlinx.android.synthetic.main.activity_share_code.*

const val SHARE_CODE_SUBJECT_NAME = "subject_name"
const val SHARE_CODE_SUBJECT_ID = "subject_id"

class ShareCodeActivity : BaseVMActivity<ShareCodeViewModel>() {

    companion object {

        fun intentFor(
            context: Context, subjectName: String,
            subjectId: String
        ): Intent {
            return Intent(context, ShareCodeActivity::class.java).apply {
                putExtra(SHARE_CODE_SUBJECT_NAME, subjectName)
                putExtra(SHARE_CODE_SUBJECT_ID, subjectId)
            }
        }
    }

    private lateinit var subjectId: String
    var expireOption = 0 // 0->1天，1->7天，2->永久有效

    override fun providerVMClass(): Class<ShareCodeViewModel>? = ShareCodeViewModel::class.java

    override fun getLayoutResId(): Int {
        // The window sizing runs each time the layout id is requested, just before the layout
        // resource is returned.
        setParam()
        return R.layout.activity_share_code
    }

    override fun initView() {
        // confirm reads this lateinit field, so confirm must not run before initView has set it.
        subjectId = intent.getStringExtra(SHARE_CODE_SUBJECT_ID)
        subject_name.text = "${getString(R.string.subject)}: ${intent.getStringExtra(
            SHARE_CODE_SUBJECT_NAME
        )}"
        cancel.setOnClickListener {
            onBackPressed()
        }
        // Checked before the listener is attached, so no change event fires and the default stays
        // expireOption = 0 (one day).
        expire_day.check(R.id.one_day)
        // Maps each radio id to the index that confirm reads; any other id leaves expireOption
        // unchanged.
        expire_day.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.one_day -> {
                    expireOption = 0
                }
                R.id.seven_day -> {
                    expireOption = 1
                }
                R.id.forever -> {
                    expireOption = 2
                }
            }
        }
    }

    override fun startObserve() {
        super.startObserve()
        // Any non-null createSuccess, even false, opens the manager screen and finishes this one;
        // the shown view model only emits true.
        mViewModel.uiState.observe(this, { uiModel ->
            uiModel.createSuccess?.let {
                startActivity(ShareManagerActivity.intentFor(this))
                finish()
            }
        })
    }

    // Shows the activity as a full-width sheet anchored to the bottom of the screen
    private fun setParam() {
        // Pads the top of the decor view by 500 pixels.
        window.decorView.setPadding(0, 500, 0, 0)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        window.attributes = lp
    }

    fun confirm(view: View) {
        // For example, choosing seven_day sets expireOption to 1, which sends 7; forever sends -1.
        // Any value outside 0..2 sends no request.
        when (expireOption) {
            0 -> {
                mViewModel.createCode(subjectId, count_view.num, 1)
            }
            1 -> {
                mViewModel.createCode(subjectId, count_view.num, 7)
            }
            2 -> {
                mViewModel.createCode(subjectId, count_view.num, -1)
            }
        }
    }
}
