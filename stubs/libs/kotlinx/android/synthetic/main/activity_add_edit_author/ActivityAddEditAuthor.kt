// Stand-in for the Kotlin Android Extensions synthetic accessors (outside code that can't be had
// here): only the views the importing files use.
package kotlinx.android.synthetic.main.activity_add_edit_author

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talbetix.smdd.b_client.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.toolbar_title: TextView get() = findViewById(R.id.toolbar_title)
val Activity.author_portrait_image_view: ImageView get() = findViewById(R.id.author_portrait_image_view)
val Activity.add_author_name_edit_text: EditText get() = findViewById(R.id.add_author_name_edit_text)
val Activity.author_introduction_edit_text: EditText get() = findViewById(R.id.author_introduction_edit_text)
