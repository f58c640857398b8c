/*
 * Display record that keeps FrameLayout params alongside id, uri, title and VIP flag.
 */
package com.app.client996.data.model.main

import android.widget.FrameLayout

data class FactoryUI(val id : Int, val uri : String, val is_vip : Boolean, val title : String, val params : FrameLayout.LayoutParams) : Comparable<FactoryUI> {
    override fun compareTo(other: FactoryUI): Int {
        // Orders by ascending id: ids 3 and 7 give -4, so 3 sorts first.
        return this.id - other.id
    }
}
