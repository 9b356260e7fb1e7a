// Stand-in for the Kotlin Android Extensions synthetic accessors (outside code that can't be had
// here): only the views the importing files use.
package kotlinx.android.synthetic.main.activity_user_info

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talbetix.smdd.b_client.R

/**
 * Each of these getters calls findViewById again on every read, whereas the Kotlin Android
 * Extensions accessors cache each view per activity after the first lookup.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.toolbar_title: TextView get() = findViewById(R.id.toolbar_title)
val Activity.user_portrait_image_view: ImageView get() = findViewById(R.id.user_portrait_image_view)
val Activity.user_nick_name_text_view: EditText get() = findViewById(R.id.user_nick_name_text_view)
val Activity.user_org_name_layout: View get() = findViewById(R.id.user_org_name_layout)
val Activity.user_org_name_edit_text: EditText get() = findViewById(R.id.user_org_name_edit_text)
val Activity.user_contact_information_edit_text: EditText get() = findViewById(R.id.user_contact_information_edit_text)
val Activity.user_email_edit_text: EditText get() = findViewById(R.id.user_email_edit_text)
val Activity.user_introduction_text_view: EditText get() = findViewById(R.id.user_introduction_text_view)
val Activity.phone_num_layout: View get() = findViewById(R.id.phone_num_layout)
val Activity.phone_num_text_view: TextView get() = findViewById(R.id.phone_num_text_view)
val Activity.user_status_text_view: TextView get() = findViewById(R.id.user_status_text_view)
val Activity.user_certificates_layout: View get() = findViewById(R.id.user_certificates_layout)
val Activity.user_certificates_type: TextView get() = findViewById(R.id.user_certificates_type)
val Activity.user_certificates_status_text_view: TextView get() = findViewById(R.id.user_certificates_status_text_view)
val Activity.commitment_layout: View get() = findViewById(R.id.commitment_layout)
val Activity.user_commitment_status_text_view: TextView get() = findViewById(R.id.user_commitment_status_text_view)
