/*
 * Countdown that disables a button and shows the remaining seconds on each tick, then re-enables
 * it with the send-code label when it finishes. The caller must call start().
 */
package com.talbetix.smdd.b_client.utils

import android.os.CountDownTimer
import android.widget.Button
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R

class ButtonTimer(private val btn: Button, private val millisInFuture: Long, private val countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        btn.isEnabled = true
        btn.text = AppContext.getString(R.string.send_sms_code)
    }

    override fun onTick(millisUntilFinished: Long) {
        btn.isEnabled = false
        // Integer division truncates the seconds; for example, 59,400 ms left shows "(59)"
        // followed by the seconds string.
        btn.text = String.format("(%d)" + AppContext.getString(R.string.seconds), millisUntilFinished / 1000)
    }
}
