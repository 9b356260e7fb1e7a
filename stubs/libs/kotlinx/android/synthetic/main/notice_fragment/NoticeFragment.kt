// Stand-in for the Kotlin Android Extensions synthetic accessors (outside code that can't be had
// here): only the views the importing files use.
package kotlinx.android.synthetic.main.notice_fragment

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talbetix.smdd.b_client.R

val Fragment.refresh_layout: SmartRefreshLayout get() = view!!.findViewById(R.id.refresh_layout)
val Fragment.notice_list_recycler_view: RecyclerView get() = view!!.findViewById(R.id.notice_list_recycler_view)
