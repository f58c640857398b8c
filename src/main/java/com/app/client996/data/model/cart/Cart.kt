/*
 * Holds one group of cart products; Gson fills products from the JSON key items, not products.
 */
package com.app.client996.data.model.cart

import com.app.client996.data.model.factory.Products
import com.google.gson.annotations.SerializedName

data class Cart(
    val id: Int,
    val image: String,
    val is_vip: Boolean,
    val title: String,
    val user: Any,
    @SerializedName("items")
    val products: ArrayList<Products>
)
