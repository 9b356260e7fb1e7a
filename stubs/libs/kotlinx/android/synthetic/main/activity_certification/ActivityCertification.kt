// Stand-in for the Kotlin Android Extensions synthetic accessors (outside code that can't be had
// here): only the views the importing files use.
package kotlinx.android.synthetic.main.activity_certification

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talbetix.smdd.b_client.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.toolbar_title: TextView get() = findViewById(R.id.toolbar_title)
