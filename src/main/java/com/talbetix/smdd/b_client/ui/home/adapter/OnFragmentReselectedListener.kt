/*
 * HomeViewPagerAdapter.reselected finds the page fragment at a position, casts it to this, and
 * calls onReselected.
 */
package com.talbetix.smdd.b_client.ui.home.adapter

interface OnFragmentReselectedListener {
    fun onReselected()
}
