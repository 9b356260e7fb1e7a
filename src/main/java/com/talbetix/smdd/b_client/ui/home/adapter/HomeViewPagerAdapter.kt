package com.talbetix.smdd.b_client.ui.home.adapter

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talbetix.smdd.b_client.ui.home_1.PageSubjectInfoFragment
import com.talbetix.smdd.b_client.ui.home_2.PageSubjectDataFragment

/**
 * Page positions, used as keys in the adapter's creator map.
 */
const val PAGE_SUBJECT_INFO_INDEX = 0 // 受检人信息
const val PAGE_SUBJECT_DATA_INDEX = 1 // 受检人数据

class HomeViewPagerAdapter(private val activity: AppCompatActivity) :
    FragmentStateAdapter(activity) {

    /**
     * Keys must cover 0 to size-1: item count is the map size, and unknown positions throw.
     */
    private val tabFragmentsCreators: Map<Int, () -> Fragment> = mapOf(
        PAGE_SUBJECT_INFO_INDEX to { PageSubjectInfoFragment() },
        PAGE_SUBJECT_DATA_INDEX to { PageSubjectDataFragment() }
    )

    override fun getItemCount() = tabFragmentsCreators.size

    override fun createFragment(position: Int) =
        tabFragmentsCreators[position]?.invoke() ?: throw IndexOutOfBoundsException()


    fun reselected(position: Int) {
        // FragmentStateAdapter tags each page "f" + its item id, whether it created the page or
        // the fragment manager restored it. Every page fragment must implement
        // OnFragmentReselectedListener or this cast throws.
        (activity.supportFragmentManager.findFragmentByTag("f${getItemId(position)}") as OnFragmentReselectedListener?)?.onReselected()
    }

}
