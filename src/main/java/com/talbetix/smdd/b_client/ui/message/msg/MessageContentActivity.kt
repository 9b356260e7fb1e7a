/*
 * Shows one message's full text on its own screen. intentFor puts a type and a message model into
 * an Intent, and onCreate reads both back under the same keys. Type 0 picks the news label for the
 * toolbar and header, and any other type picks the notice label.
 */
package com.talbetix.smdd.b_client.ui.message.msg

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.MessageInfoModel

class MessageContentActivity : AppCompatActivity() {

    companion object {
        fun intentFor(context: Context, type: Int, notifyBean: MessageInfoModel): Intent {
            return Intent(context, MessageContentActivity::class.java).apply {
                putExtra("type", type)
                // MessageInfoModel is Serializable; onCreate reads it back with
                // getSerializableExtra under the same key.
                putExtra("NotifyBean", notifyBean)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_message_content)
        // If the extra is missing, the default of 0 means the screen falls back to the news label.
        val type = intent.getIntExtra("type", 0)
        findViewById<TextView>(R.id.toolbar_title).text =
                if (type == 0) getString(R.string.news) else getString(R.string.notice)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        // The Intent must carry the model, as intentFor supplies it. If the extra is absent, this
        // cast to a non-null type throws.
        val notifyBean = intent.getSerializableExtra("NotifyBean") as MessageInfoModel

        findViewById<TextView>(R.id.msg_content).text = notifyBean.content

        // A null time shows as empty text.
        findViewById<TextView>(R.id.msg_time).text = notifyBean.time ?: ""
        // The header uses the same type-based label as the toolbar title.
        findViewById<TextView>(R.id.msg_title).text =
                if (type == 0) getString(R.string.news) else getString(R.string.notice)
    }

}
