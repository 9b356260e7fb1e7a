// Stand-in for the Kotlin Android Extensions synthetic accessors (outside code that can't be had
// here): only the views the importing files use.
package kotlinx.android.synthetic.main.activity_change_password

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talbetix.smdd.b_client.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.toolbar_title: TextView get() = findViewById(R.id.toolbar_title)
val Activity.mobile: TextView get() = findViewById(R.id.mobile)
val Activity.old_pass: EditText get() = findViewById(R.id.old_pass)
val Activity.new_pass: EditText get() = findViewById(R.id.new_pass)
val Activity.repeat_new_pass: EditText get() = findViewById(R.id.repeat_new_pass)
val Activity.hide_new_pass: ImageView get() = findViewById(R.id.hide_new_pass)
val Activity.hide_repeat_new_pass: ImageView get() = findViewById(R.id.hide_repeat_new_pass)
val Activity.change_password: Button get() = findViewById(R.id.change_password)
