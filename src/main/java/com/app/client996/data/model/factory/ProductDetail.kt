/*
 * Describes one product with its files, flags, minimum value and similar Products. Gson fills
 * price from the JSON key buyer_price.
 */
package com.app.client996.data.model.factory

import com.app.client996.data.model.main.File
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * Only quantity_in_cart is var, so changing it changes equals and hashCode.
 */
data class ProductDetail(
    val category: Any,
    val id: Int,
    val files: List<File>,
    val is_active: Boolean,
    var quantity_in_cart: Int,
    val is_recommended: Boolean,
    val manufacture: Int,
    val min_value: Int,
    @SerializedName("buyer_price") val price: String,
    val title: String,
    val similar: ArrayList<Products>
) : Serializable
