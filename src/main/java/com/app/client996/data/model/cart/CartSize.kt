/*
 * Carries one integer, size, and no other fields.
 */
package com.app.client996.data.model.cart

data class CartSize(
    val size: Int
)
