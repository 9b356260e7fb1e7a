/*
 * Fragment that shows a tab bar over a ViewPager2. Its pages come from a map of creator lambdas
 * keyed by position, and its tab titles come from a string array. newInstance stores both in the
 * arguments, and onActivityCreated reads them back and builds the adapter, so neither lateinit
 * field can be read before that. Swiping is turned off, so pages change only through the tabs or
 * selectedPage, which switches pages after a short delay through a Handler.
 */
package com.talbetix.smdd.b_client.ui._base

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.utils.SerializableMap
import com.talbetix.smdd.b_client.wiget.TabSelectedListener
import com.talbetix.smdd.b_client.wiget.setTabs
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.fragment_common_view_pager.*

class CommonViewPagerFragment : Fragment() {

    private lateinit var tabFragmentsCreators: Map<Int, () -> Fragment>
    private lateinit var tabs: Array<String>

    companion object {
        fun newInstance(
            tabFragmentsCreators: Map<Int, () -> Fragment>,
            tabs: Array<String>
        ): CommonViewPagerFragment {
            val fragment = CommonViewPagerFragment()
            val bundle = Bundle()
            // The creators travel inside the arguments, so the map is wrapped in SerializableMap
            // to fit putSerializable.
            bundle.putSerializable("tabFragments", SerializableMap(tabFragmentsCreators))
            bundle.putStringArray("tabs", tabs)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Shows a pager in [container]: the one restored there with the screen (after a turn),
         * rather than a second one on top of it, else a new one from newInstance.
         */
        fun showIn(
            fragmentManager: FragmentManager,
            container: Int,
            tabFragmentsCreators: Map<Int, () -> Fragment>,
            tabs: Array<String>
        ): CommonViewPagerFragment {
            // findFragmentById returns null on a first show, which falls through to newInstance;
            // the creators and tabs passed in are used only in that case.
            val fragment = fragmentManager.findFragmentById(container) as CommonViewPagerFragment?
                ?: newInstance(tabFragmentsCreators, tabs)
            fragmentManager.beginTransaction().replace(container, fragment).show(fragment).commit()
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_common_view_pager, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Read here rather than in onCreate because initTabs needs the synthetic view_pager and
        // common_tab_layout, which exist only after onCreateView.
        tabFragmentsCreators =
            (arguments?.getSerializable("tabFragments") as SerializableMap).map!!
        tabs = arguments?.getStringArray("tabs") as Array<String>
        initTabs()
    }

    private fun initTabs() {

        view_pager.adapter = CommonViewPagerAdapter(this, tabFragmentsCreators)
        view_pager.isUserInputEnabled=false

        // tabs is indexed by page position, so it needs an entry for each page in the map.
        TabLayoutMediator(common_tab_layout, view_pager) { tab, position ->
            tab.text = tabs[position]
        }.attach()
        common_tab_layout.addOnTabSelectedListener(TabSelectedListener(requireContext()))
        setTabs(common_tab_layout, activity)
    }

    fun selectedPage(page: Int) {
        val message = handler.obtainMessage()
        message.arg1 = page
        message.what = 0
        // Example: selectedPage(2) sends what 0 with arg1 2, and 100 ms later the handler moves
        // the pager to page 2; the ?. skips the move if view_pager is null by then.
        handler.sendMessageDelayed(message, 100)

    }
    fun showTabBar(show: Boolean) {
        // GONE also frees the tab bar's space for the pager.
        common_tab_layout.visibility=if(show)View.VISIBLE else View.GONE
    }
    private val handler: Handler = Handler { message ->
        when (message.what) {
            0 -> view_pager?.setCurrentItem(message.arg1)
            else -> {
            }
        }
        // Returning false lets Handler.handleMessage also run for the message.
        false
    }
}
