/*
 * Holds one notification; Gson fills order_text from the JSON key text, and manufacture and
 * finish_date may be null.
 */
package com.app.client996.data.model.notification

import com.google.gson.annotations.SerializedName

data class Notification(
    val id: Int,
    val manufacture: String?,
    val is_viewed: Boolean,
    val finish_date: String?,
    val order: Int,
    val order_buyer_type: String,
    val created_at: String,
    @SerializedName("text") val order_text: String,
    val user: Int
)
