/*
 * Models one order-history summary row that Gson parses; the JSON keys updated_at,
 * total_buyer_price and general_buyer_type fill created_at, total_price and status.
 */
package com.app.client996.data.model.history

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class History(
    @SerializedName("updated_at")
    val created_at: String,
    val id: Int,
    val title: String,
    @SerializedName("total_buyer_price")
    val total_price: String,
    @SerializedName("general_buyer_type")
    var status: String = "",
    val total_quantity: String,
    val user: Int
): Serializable
