package com.app.client996.ui

import android.app.Dialog
import androidx.fragment.app.Fragment

/**
 * A fragment with its own loading dialog; requests that arrive while it is detached are ignored.
 */
open class BaseFragment : Fragment() {

    private var loadingDialog: Dialog? = null

    fun showDialog() {
        val context = activity ?: return
        if (context.isFinishing) return
        val dialog = loadingDialog ?: createLoadingDialog(context).also { loadingDialog = it }
        if (!dialog.isShowing) dialog.show()
    }

    fun hideDialog() {
        loadingDialog?.let { if (it.isShowing) it.dismiss() }
    }

    override fun onDestroy() {
        hideDialog()
        super.onDestroy()
    }
}
