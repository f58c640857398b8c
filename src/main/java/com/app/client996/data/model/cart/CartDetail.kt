/*
 * Describes a whole cart, where each manufactures entry is a Cart; totals arrive as strings, not
 * numbers.
 */
package com.app.client996.data.model.cart

data class CartDetail(
    val created_at: String,
    val has_items: Boolean,
    val id: Int,
    val is_active: Boolean,
    val total_price: String,
    val total_quantity: String,
    val user_code: String,
    val user_full_name: String,
    val user_id: String,
    val user_phone: String,
    val manufactures: ArrayList<Cart>
)
