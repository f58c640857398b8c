package com.app.client996.utils.extensions

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import com.astritveliu.boom.Boom
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import java.io.File

fun Context.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

@JvmName("toastIn")
fun toast(context: Context, message: String) = context.toast(message)

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

@JvmName("goneOf")
fun gone(view: View) = view.gone()

@JvmName("visibleOf")
fun visible(view: View) = view.visible()

/**
 * Gives the view the press animation.
 */
fun View.boom() {
    Boom(this)
}

@JvmName("boomEach")
fun Array<out View>.boom() = forEach { it.boom() }

@JvmName("boomArray")
fun boom(views: Array<out View>) = views.boom()

fun boom(vararg views: View) = views.boom()

fun hideKeyboard(activity: Activity) {
    activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    val view = activity.currentFocus ?: return
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Loads a URL or file path cropped to the view, with corners rounded by radius dp.
 */
fun setRoundedImage(radius: Int, imageView: ImageView, url: String?, context: Context) {
    Glide.with(context).load(url)
        .transform(CenterCrop(), RoundedCorners(dpToPx(radius, context)))
        .into(imageView)
}

/**
 * A picked image's Uri may hold only a file path (no scheme); it is then loaded as that file.
 */
fun setRoundedImage(radius: Int, imageView: ImageView, uri: Uri, context: Context) {
    Glide.with(context).load(if (uri.scheme == null) File(uri.path.orEmpty()) else uri)
        .transform(CenterCrop(), RoundedCorners(dpToPx(radius, context)))
        .into(imageView)
}

fun setRoundedImageFitCentre(radius: Int, imageView: ImageView, url: String?, context: Context) {
    Glide.with(context).load(url)
        .transform(FitCenter(), RoundedCorners(dpToPx(radius, context)))
        .into(imageView)
}

private fun dpToPx(dp: Int, context: Context): Int =
    maxOf(1, (dp * context.resources.displayMetrics.density).toInt())
