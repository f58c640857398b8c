package com.app.client996.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.app.client996.data.state.State
import com.app.client996.utils.extensions.toast

/**
 * The base of every screen: a loading dialog that requests show and hide, and the error toast of
 * the screens that observe State.
 */
open class BaseActivity : AppCompatActivity() {

    private var loadingDialog: Dialog? = null

    fun showDialog() {
        if (isFinishing) return
        val dialog = loadingDialog ?: createLoadingDialog(this).also { loadingDialog = it }
        if (!dialog.isShowing) dialog.show()
    }

    fun hideDialog() {
        loadingDialog?.let { if (it.isShowing) it.dismiss() }
    }

    /**
     * Code -1 means no network; otherwise the server's text is shown, or a general message when
     * there is none.
     */
    fun handleError(error: State.ErrorState) {
        hideDialog()
        toast(
            when {
                error.errorCode == -1 -> "Нет подключения к интернету"
                error.message.isNotBlank() -> error.message
                else -> "Ошибка загрузки данных"
            }
        )
    }

    override fun onDestroy() {
        hideDialog()
        super.onDestroy()
    }
}

/**
 * A spinner on a clear, untitled window that the user cannot dismiss.
 */
internal fun createLoadingDialog(context: Context): Dialog = Dialog(context).apply {
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setCancelable(false)
    setContentView(ProgressBar(context))
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
}
