/*
 * Models the full detail of one order, parsed by Gson and Java-serializable. It repeats the
 * History summary fields and adds the list of ordered items, optional company and user logistic
 * records, and the buyer's name and phone.
 */
package com.app.client996.data.model.history

import com.app.client996.data.model.cart.CompanyLogistic
import com.app.client996.data.model.cart.UserLogistic
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Unlike History, created_at here reads the JSON created_at key. user_code is filled from
 * order_logistic, and both logistic fields are null when the JSON lacks them.
 */
data class HistoryDetail(
    @SerializedName("created_at")
    val created_at: String,
    val id: Int,
    @SerializedName("order_manufactures_items")
    val items: List<HistoryFactory>,
    val title: String,
    @SerializedName("total_buyer_price")
    val total_price: String,
    @SerializedName("general_buyer_type")
    var status: String = "",
    val total_quantity: String,
    val company_logistic: CompanyLogistic?,
    val user_logistic: UserLogistic?,
    val user: Int,
    @SerializedName("order_logistic")
    val user_code: String,
    @SerializedName("fullname")
    val user_full_name: String,
    @SerializedName("phone")
    val user_phone: String
): Serializable
