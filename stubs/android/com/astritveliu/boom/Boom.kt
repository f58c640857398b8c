// Stand-in for Boom (com.astritveliu.boom, not served here): a press animation that shrinks the view
// while it is touched and restores it on release. The touch is not consumed, so clicks still work.
package com.astritveliu.boom

import android.view.MotionEvent
import android.view.View

class Boom(view: View) {
    init {
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(PRESSED).scaleY(PRESSED).setDuration(DURATION)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    v.animate().scaleX(1f).scaleY(1f).setDuration(DURATION)
            }
            false
        }
    }

    private companion object {
        const val PRESSED = 0.9f
        const val DURATION = 100L
    }
}
