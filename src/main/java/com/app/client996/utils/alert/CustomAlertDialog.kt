/*
 * Builds and shows modal dialogs from two layouts: a one-button layout with a title, and a
 * two-button layout that also shows a description. Both methods map a type string to an icon and
 * an OK-button background, turn off back-button and outside-touch dismissal, and call the
 * listener's onOkClick before closing when OK is pressed. Each call creates a new Dialog, so the
 * methods share no state.
 */
package com.app.client996.utils.alert

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.app.client996.R

class CustomAlertDialog {

    /**
     * Fires only on OK; the cancel button closes the dialog without calling it.
     */
    interface OnOkClickListener {
        fun onOkClick()
    }
    companion object {
        /**
         * The setter is private, so these type strings can be read anywhere but reassigned only
         * inside this class.
         */
        var ATTENTION = "attention"
            private set
        var ATTENTION_CHOICE = "attention_choice"
            private set

        var INFO = "info"
            private set
        var INFO_CHOICE = "info_choice"
            private set

        var SUCCESS = "success"
            private set
        var SUCCESS_CHOICE = "success_choice"
            private set
    }

    fun setAlertWithoutChoice(context: Context, listener: OnOkClickListener, type: String, title: String) {
        val dialog = Dialog(context)
        // It must be requested before setContentView, or the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // With cancel disabled, the dialog closes only through its own buttons.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_alert_dialog)

        var icon = R.drawable.ic_alert_info
        var btn = R.drawable.alert_btn_blue

        // Only the _CHOICE strings change the style; any other string, including ATTENTION, INFO
        // or SUCCESS, keeps the blue info defaults. For example, SUCCESS_CHOICE gives the green
        // button and the delivered icon.
        if (type == ATTENTION_CHOICE) {
            icon = R.drawable.ic_alert_attention
            btn = R.drawable.alert_btn_orange
        } else if (type == SUCCESS_CHOICE) {
            icon = R.drawable.ic_delivered_status
            btn = R.drawable.alert_btn_green
        } else if (type == INFO_CHOICE) {
            icon = R.drawable.ic_alert_info
            btn = R.drawable.alert_btn_blue
        }

        dialog.findViewById<Button>(R.id.btn_ok).setBackgroundResource(btn)
        dialog.findViewById<ImageView>(R.id.image).setImageResource(icon)
        dialog.findViewById<TextView>(R.id.title1).text = title


        // The listener runs first, and the dialog is cancelled after it returns.
        dialog.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            listener.onOkClick()
            dialog.cancel()
        }
        dialog.show()
    }

    fun setAlertChoice(context: Context, listener: OnOkClickListener, type: String, title: String, description: String) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_alert_dialog_choice)

        var icon = R.drawable.ic_alert_info
        var btn = R.drawable.alert_btn_blue

        if (type == ATTENTION_CHOICE) {
            icon = R.drawable.ic_alert_attention
            btn = R.drawable.alert_btn_orange
        } else if (type == SUCCESS_CHOICE) {
            icon = R.drawable.ic_delivered_status
            btn = R.drawable.alert_btn_green
        } else if (type == INFO_CHOICE) {
            icon = R.drawable.ic_alert_info
            btn = R.drawable.alert_btn_blue
        }


        dialog.findViewById<Button>(R.id.btn_ok).setBackgroundResource(btn)
        dialog.findViewById<ImageView>(R.id.image).setImageResource(icon)
        dialog.findViewById<TextView>(R.id.title1).text = title
        dialog.findViewById<TextView>(R.id.desc).text = description

        // Cancel closes the dialog without calling the listener.
        dialog.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dialog.cancel()
        }

        dialog.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            listener.onOkClick()
            dialog.cancel()
        }
        dialog.show()
    }
}
