package com.app.client996.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/**
 * Makes one phrase of a TextView's text a link. Spans set earlier on the same view are kept, so
 * several phrases can be made clickable one after another.
 */
object ClickSpan {

    interface OnClickListener {
        fun onClick()
    }

    fun clickify(view: TextView, clickableText: String, listener: OnClickListener) {
        val text = SpannableString.valueOf(view.text)
        val start = text.indexOf(clickableText)
        if (start < 0) return
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener.onClick()
            }
        }, start, start + clickableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.text = text
        view.movementMethod = LinkMovementMethod.getInstance()
    }
}
