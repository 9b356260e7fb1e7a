// Stand-in for the Kotlin Android Extensions synthetic accessors (outside code that can't be had
// here): only the views the importing files use.
package kotlinx.android.synthetic.main.activity_section_list

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talbetix.smdd.b_client.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.toolbar_title: TextView get() = findViewById(R.id.toolbar_title)
val Activity.toolbar_right_btn: TextView get() = findViewById(R.id.toolbar_right_btn)
val Activity.section_list_recycler_view: RecyclerView get() = findViewById(R.id.section_list_recycler_view)
val Activity.section_list_refresh_layout: SmartRefreshLayout get() = findViewById(R.id.section_list_refresh_layout)
