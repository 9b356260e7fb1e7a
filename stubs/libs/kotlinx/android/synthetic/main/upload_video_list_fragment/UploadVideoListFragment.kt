// Stand-in for the Kotlin Android Extensions synthetic accessors (outside code that can't be had
// here): only the views the importing files use.
package kotlinx.android.synthetic.main.upload_video_list_fragment

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talbetix.smdd.b_client.R

val Fragment.upload_list: RecyclerView get() = view!!.findViewById(R.id.upload_list)
val Fragment.refresh: SmartRefreshLayout get() = view!!.findViewById(R.id.refresh)
