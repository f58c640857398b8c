// Stand-in for Advance3DDrawerLayout (com.infideap.drawerbehavior, not served here): a DrawerLayout
// that turns its content view about the Y axis while the drawer at the given edge slides open.
package com.infideap.drawerbehavior

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

class Advance3DDrawerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    DrawerLayout(context, attrs) {

    private val rotations = HashMap<Int, Float>()

    init {
        addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                val edge = GravityCompat.getAbsoluteGravity(
                    (drawerView.layoutParams as DrawerLayout.LayoutParams).gravity, layoutDirection
                )
                val degree = rotations[edge] ?: return
                val content = (0 until childCount).map { getChildAt(it) }
                    .firstOrNull { (it.layoutParams as DrawerLayout.LayoutParams).gravity == 0 } ?: return
                content.pivotX = if (edge == Gravity.LEFT) 0f else content.width.toFloat()
                content.pivotY = content.height / 2f
                content.rotationY = if (edge == Gravity.LEFT) -degree * slideOffset else degree * slideOffset
            }
        })
    }

    /** Turns the content view by up to [degree] degrees as the drawer at [gravity] opens. */
    fun setViewRotation(gravity: Int, degree: Float) {
        rotations[GravityCompat.getAbsoluteGravity(gravity, layoutDirection)] = degree
    }
}
