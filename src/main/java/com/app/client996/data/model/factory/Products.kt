/*
 * Holds one product entry with a separate product number and quantity. Gson fills price from the
 * JSON key buyer_price.
 */
package com.app.client996.data.model.factory

import com.app.client996.data.model.main.File
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * quantity_in_cart, quantity and min_value are var, so editing them changes equals and hashCode.
 */
data class Products(
    val category: Any,
    val id: Int,
    val files: List<File>,
    val product: Int,
    val is_active: Boolean,
    val is_recommended: Boolean,
    var quantity_in_cart: Int,
    val manufacture: Int,
    var quantity: Int,
    var min_value: Int,
    @SerializedName("buyer_price") val price: String,
    val title: String
) : Serializable
