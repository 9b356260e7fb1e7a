/*
 * Shows a message in the screen center. It uses one Toast and one inflated layout, both created
 * once from the application context and reused for every call.
 */
package com.talbetix.smdd.b_client.wiget

import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R

object ToastUtil {
    private val toastView: View = View.inflate(AppContext, R.layout.toast_view, null)


    private val customizeToast : Toast = Toast(AppContext)


    fun toast(content: String) {
        customizeToast.setGravity(Gravity.CENTER, 0, 0)
        val textView:TextView = toastView.findViewById(R.id.toast_text)

        textView.text = content

        customizeToast.view = toastView
        customizeToast.show()
    }
}
