/*
 * Process-wide mutable holder for a cart size count and a subscription list.
 */
package com.app.client996.ui.cart

import com.app.client996.data.model.subscription.Subscription

import java.util.ArrayList

object SharedCart {

    var cart_size: Int = 0
    var subscribe_types: ArrayList<Subscription> = arrayListOf()

}
