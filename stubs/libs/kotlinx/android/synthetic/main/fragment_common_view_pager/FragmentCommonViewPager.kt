// Stand-in for the Kotlin Android Extensions synthetic accessors (outside code that can't be had
// here): only the views the importing files use.
package kotlinx.android.synthetic.main.fragment_common_view_pager

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.talbetix.smdd.b_client.R
import java.util.Optional

// Like the plugin's accessors, null once the fragment's view is gone (platform type).
val Fragment.view_pager get() =
    Optional.ofNullable(view).map { it.findViewById<ViewPager2>(R.id.view_pager) }.orElse(null)
val Fragment.common_tab_layout get() =
    Optional.ofNullable(view).map { it.findViewById<TabLayout>(R.id.common_tab_layout) }.orElse(null)
