// Stand-in for ExpandableLayout (net.cachapa.expandablelayout, not served here): a FrameLayout that
// starts collapsed (hidden) and shows or hides itself on expand()/collapse(), without animation.
package net.cachapa.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ExpandableLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val isExpanded: Boolean
        get() = visibility == VISIBLE

    init {
        visibility = GONE
    }

    fun expand() {
        visibility = VISIBLE
    }

    fun collapse() {
        visibility = GONE
    }
}
