/*
 * Holds one item in a history record, which Gson fills from JSON. Price is read from buyer_price,
 * and every other property from the key with its own name.
 */
package com.app.client996.data.model.history

import com.app.client996.data.model.main.File
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class HistoryProduct(
    val files: List<File>,
    val id: Int,
    val order: Int,
    val image: String,
    val order_manufacture: Int,
    @SerializedName("buyer_price")
    val price: String,
    val quantity: Int
):Serializable
