// Stand-in for the Kotlin Android Extensions synthetic accessors (outside code that can't be had
// here): only the views the importing files use.
package kotlinx.android.synthetic.main.activity_feedback

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talbetix.smdd.b_client.R

/**
 * Every read repeats findViewById here; the plugin's synthetic properties instead cache each view
 * per Activity after the first lookup.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.toolbar_title: TextView get() = findViewById(R.id.toolbar_title)
val Activity.input_feedback: EditText get() = findViewById(R.id.input_feedback)
val Activity.text_count: TextView get() = findViewById(R.id.text_count)
val Activity.feedback_picture1: ImageView get() = findViewById(R.id.feedback_picture1)
val Activity.feedback_picture2: ImageView get() = findViewById(R.id.feedback_picture2)
val Activity.feedback_picture3: ImageView get() = findViewById(R.id.feedback_picture3)
val Activity.feedback_picture4: ImageView get() = findViewById(R.id.feedback_picture4)
val Activity.feedback_picture5: ImageView get() = findViewById(R.id.feedback_picture5)
val Activity.feedback_picture1_delete: ImageView get() = findViewById(R.id.feedback_picture1_delete)
val Activity.feedback_picture2_delete: ImageView get() = findViewById(R.id.feedback_picture2_delete)
val Activity.feedback_picture3_delete: ImageView get() = findViewById(R.id.feedback_picture3_delete)
val Activity.feedback_picture4_delete: ImageView get() = findViewById(R.id.feedback_picture4_delete)
val Activity.feedback_picture5_delete: ImageView get() = findViewById(R.id.feedback_picture5_delete)
