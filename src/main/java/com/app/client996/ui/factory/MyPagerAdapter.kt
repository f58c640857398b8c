package com.app.client996.ui.factory

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.app.client996.data.model.factory.Products

/**
 * One ProductFragment page per product, each counted as "position/total", e.g. "2/5".
 */
class MyPagerAdapter(
    fm: FragmentManager,
    private val products: ArrayList<Products>,
    private val isVip: Boolean
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment =
        ProductFragment.newInstance(products[position], isVip, "${position + 1}/${products.size}")

    override fun getCount(): Int = products.size
}
