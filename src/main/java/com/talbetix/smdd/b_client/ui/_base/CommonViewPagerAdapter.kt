/*
 * Pager adapter that builds each page by calling the creator stored under that page's position.
 */
package com.talbetix.smdd.b_client.ui._base

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class CommonViewPagerAdapter(
    fragment: Fragment,
    val tabFragmentsCreators: Map<Int, () -> Fragment>
) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int {
        return tabFragmentsCreators.size
    }

    override fun createFragment(position: Int): Fragment {
        // The page count is the map size, so keys must run from 0 to size-1; a missing key throws
        // IndexOutOfBoundsException.
        return tabFragmentsCreators[position]?.invoke() ?: throw IndexOutOfBoundsException()
    }
}
