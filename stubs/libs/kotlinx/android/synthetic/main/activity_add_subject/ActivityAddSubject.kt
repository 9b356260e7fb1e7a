// Stand-in for the Kotlin Android Extensions synthetic accessors (outside code that can't be had
// here): only the views the importing files use.
package kotlinx.android.synthetic.main.activity_add_subject

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talbetix.smdd.b_client.R

/**
 * Each access here runs findViewById again, unlike the Kotlin Android Extensions accessors, which
 * cache each found view per Activity and reuse it.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.toolbar_title: TextView get() = findViewById(R.id.toolbar_title)
val Activity.toolbar_right_btn: TextView get() = findViewById(R.id.toolbar_right_btn)
val Activity.subject_cover_image_view: ImageView get() = findViewById(R.id.subject_cover_image_view)
val Activity.subject_name_edit_text: EditText get() = findViewById(R.id.subject_name_edit_text)
val Activity.edit_text_view_introduction: EditText get() = findViewById(R.id.edit_text_view_introduction)
val Activity.classification_text_view: TextView get() = findViewById(R.id.classification_text_view)
val Activity.author_text_view: TextView get() = findViewById(R.id.author_text_view)
val Activity.price_radio_group: RadioGroup get() = findViewById(R.id.price_radio_group)
val Activity.price_free_radio_button: RadioButton get() = findViewById(R.id.price_free_radio_button)
val Activity.price_fee_radio_button: RadioButton get() = findViewById(R.id.price_fee_radio_button)
val Activity.edit_text_view_price: EditText get() = findViewById(R.id.edit_text_view_price)
val Activity.catalog_radio_group: RadioGroup get() = findViewById(R.id.catalog_radio_group)
val Activity.need_catalog_radio_button: RadioButton get() = findViewById(R.id.need_catalog_radio_button)
val Activity.no_catalog_radio_button: RadioButton get() = findViewById(R.id.no_catalog_radio_button)
