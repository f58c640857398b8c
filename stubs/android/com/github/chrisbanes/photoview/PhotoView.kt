// Stand-in for PhotoView (com.github.chrisbanes.photoview, not served here): the app only loads an
// image into it and sets a click listener, so a plain image view does the work (no pinch zoom).
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs)
