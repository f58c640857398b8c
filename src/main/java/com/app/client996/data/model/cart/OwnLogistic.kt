/*
 * Holds a title and user id; both images are typed Any.
 */
package com.app.client996.data.model.cart

data class OwnLogistic(
    val image1: Any,
    val id: Int,
    val image2: Any,
    val title: String,
    val user: Int
)
