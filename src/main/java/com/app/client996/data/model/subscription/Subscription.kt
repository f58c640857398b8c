/*
 * One subscription type offered by the server, with its price carried as a string.
 */
package com.app.client996.data.model.subscription

data class Subscription(
    val id: Int,
    val period: Int,
    val price: String,
    val title: String,
    val type: String
)
