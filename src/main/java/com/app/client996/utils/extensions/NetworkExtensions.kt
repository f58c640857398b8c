package com.app.client996.utils.extensions

import android.content.Context
import android.net.ConnectivityManager
import com.app.client996.Application

/**
 * True while the device has a connected network.
 */
@Suppress("DEPRECATION")
fun hasInternet(): Boolean {
    val manager = Application.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return manager.activeNetworkInfo?.isConnected == true
}
