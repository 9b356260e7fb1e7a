// Stand-in for the Kotlin Android Extensions synthetic accessors (outside code that can't be had
// here): only the views the importing files use.
package kotlinx.android.synthetic.main.activity_add_video

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talbetix.smdd.b_client.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.toolbar_title: TextView get() = findViewById(R.id.toolbar_title)
val Activity.toolbar_right_btn: TextView get() = findViewById(R.id.toolbar_right_btn)
val Activity.video_title: EditText get() = findViewById(R.id.video_title)
val Activity.add_video_image_view: ImageView get() = findViewById(R.id.add_video_image_view)
