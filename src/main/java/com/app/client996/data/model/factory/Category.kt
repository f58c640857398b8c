/*
 * Groups a list of Products under an id, price string and a title typed Any.
 */
package com.app.client996.data.model.factory

import java.util.ArrayList

data class Category(
    val id: Int,
    val price: String,
    val title: Any,
    val products: ArrayList<Products>
)
