// Stand-in for the Kotlin Android Extensions synthetic accessors (outside code that can't be had
// here): only the views the importing files use.
package kotlinx.android.synthetic.main.activity_share_code

import android.app.Activity
import android.widget.RadioGroup
import android.widget.TextView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.wiget.CountView

val Activity.subject_name: TextView get() = findViewById(R.id.subject_name)
val Activity.cancel: TextView get() = findViewById(R.id.cancel)
val Activity.expire_day: RadioGroup get() = findViewById(R.id.expire_day)
val Activity.count_view: CountView get() = findViewById(R.id.count_view)
