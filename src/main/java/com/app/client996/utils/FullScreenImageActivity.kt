package com.app.client996.utils

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView

/**
 * Shows the "image" extra, a server URL or a picked file's path, over the whole screen; a tap
 * closes it.
 */
class FullScreenImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val photoView = PhotoView(this)
        photoView.setBackgroundColor(Color.BLACK)
        photoView.scaleType = ImageView.ScaleType.FIT_CENTER
        photoView.setOnClickListener { finish() }
        setContentView(photoView)
        Glide.with(this).load(intent.getStringExtra("image")).into(photoView)
    }
}
