// Stand-in for the Kotlin Android Extensions synthetic accessors (outside code that can't be had
// here): only the views the importing files use.
package kotlinx.android.synthetic.main.fragment_page_subject_data.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talbetix.smdd.b_client.R

val View.subject_data_list: RecyclerView get() = findViewById(R.id.subject_data_list)
val View.yesterday_bought_num_text_view: TextView get() = findViewById(R.id.yesterday_bought_num_text_view)
val View.all_bought_num_text_view: TextView get() = findViewById(R.id.all_bought_num_text_view)
