// Stand-in for the Kotlin Android Extensions synthetic accessors (outside code that can't be had
// here): only the views the importing files use.
package kotlinx.android.synthetic.main.activity_personal_card

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talbetix.smdd.b_client.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.toolbar_title: TextView get() = findViewById(R.id.toolbar_title)
val Activity.license_layout: View get() = findViewById(R.id.license_layout)
val Activity.id_card_1: ImageView get() = findViewById(R.id.id_card_1)
val Activity.id_card_2: ImageView get() = findViewById(R.id.id_card_2)
val Activity.id_card_3: ImageView get() = findViewById(R.id.id_card_3)
val Activity.license_pic: ImageView get() = findViewById(R.id.license_pic)
val Activity.user_id_card_submit: View get() = findViewById(R.id.user_id_card_submit)
