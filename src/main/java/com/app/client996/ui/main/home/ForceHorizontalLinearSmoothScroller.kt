package com.app.client996.ui.main.home

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Scrolls along the horizontal axis only, bringing the target item to the start.
 */
open class ForceHorizontalLinearSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    override fun getHorizontalSnapPreference(): Int = SNAP_TO_START

    override fun calculateDyToMakeVisible(view: View, snapPreference: Int): Int = 0
}
