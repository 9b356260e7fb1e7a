package com.talbetix.smdd.b_client.wiget

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.talbetix.smdd.b_client.R

/**
 * The lists' load-more footer: a loading row, a tap-to-retry row and a no-more-data row, from
 * view_load_more.
 */
class MySimpleLoadMoreView : LoadMoreView() {

    override fun getLayoutId(): Int = R.layout.view_load_more

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}
