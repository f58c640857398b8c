/*
 * Holds one history record for Gson to fill from JSON. Each property reads the key with its own
 * snake_case name, except total_price, which is read from total_buyer_price.
 */
package com.app.client996.data.model.history

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills the Any-typed timestamp fields with whatever JSON value it finds, so readers must
 * check the runtime type before using one.
 */
data class HistoryFactory(
    val accepted_at: Any,
    val arrived_at: Any,
    val buyer_type: String,
    val created_at: String,
    val delivered_at: Any,
    val id: Int,
    val items: List<HistoryProduct>,
    val logistics_type: String,
    val manufacture: Int,
    val manufacture_title: String,
    val manufacture_type: String,
    val order: Int,
    val order_title: String,
    val places: Int,
    val is_vip: Boolean,
    val shipped_at: Any,
    @SerializedName("total_buyer_price")
    val total_price: String,
    val total_quantity: String,
    val user_code: String,
    val user_full_name: String,
    val user_phone: String,
    val weight: Int
):Serializable
