// Stand-in for the Kotlin Android Extensions synthetic accessors (outside code that can't be had
// here): only the views the importing files use.
package kotlinx.android.synthetic.main.activity_find_password

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talbetix.smdd.b_client.R

/**
 * No view cache here: each getter calls findViewById anew, while the plugin's accessors keep found
 * views in a per-Activity cache.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.toolbar_title: TextView get() = findViewById(R.id.toolbar_title)
val Activity.country_spinner: Spinner get() = findViewById(R.id.country_spinner)
val Activity.find_password_mobile: EditText get() = findViewById(R.id.find_password_mobile)
val Activity.find_password_sms_code: EditText get() = findViewById(R.id.find_password_sms_code)
val Activity.find_password_password: EditText get() = findViewById(R.id.find_password_password)
val Activity.find_password_password_repeat: EditText get() = findViewById(R.id.find_password_password_repeat)
val Activity.find_password_password_show: CheckBox get() = findViewById(R.id.find_password_password_show)
val Activity.find_password_password_repeat_show: CheckBox get() = findViewById(R.id.find_password_password_repeat_show)
val Activity.find_password_send_sms: Button get() = findViewById(R.id.find_password_send_sms)
val Activity.find_password_submit: Button get() = findViewById(R.id.find_password_submit)
