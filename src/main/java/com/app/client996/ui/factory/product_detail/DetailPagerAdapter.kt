package com.app.client996.ui.factory.product_detail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.app.client996.data.model.factory.ProductDetail

/**
 * One SlideshowFragment page per file of the product, each counted as "position/total". The
 * fragments rely on setUserVisibleHint to start and stop videos, so that behaviour is kept.
 */
@Suppress("DEPRECATION")
class DetailPagerAdapter(
    fm: FragmentManager,
    private val detail: ProductDetail,
    private val isVip: Boolean,
    private val type: String
) : FragmentStatePagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    override fun getItem(position: Int): Fragment = SlideshowFragment.newInstance(
        detail.files[position],
        "${position + 1}/${detail.files.size}",
        detail.manufacture,
        detail.id,
        isVip,
        type
    )!!

    override fun getCount(): Int = detail.files.size
}
