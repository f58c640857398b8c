// Stand-in for CubeOutTransformer (com.ToxicBakery.viewpager.transforms): the served one is built on
// the old support library's ViewPager, so this one serves an androidx ViewPager. Pages turn outward
// like the faces of a cube as they scroll.
package com.ToxicBakery.viewpager.transforms

import android.view.View
import androidx.viewpager.widget.ViewPager

class CubeOutTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.pivotX = if (position < 0f) page.width.toFloat() else 0f
        page.pivotY = page.height * 0.5f
        page.rotationY = if (position in -1f..1f) 90f * position else 0f
        page.alpha = if (position in -1f..1f) 1f else 0f
    }
}
