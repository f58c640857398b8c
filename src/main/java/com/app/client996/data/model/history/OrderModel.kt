/*
 * Immutable record of one history order; company_logistic is its only nullable field.
 */
package com.app.client996.data.model.history

data class OrderModel(
    val company_logistic: String?,
    val id: Int,
    val manufacture_title: String,
    val manufacture_type: String,
    val is_viewed_admin: Boolean,
    val is_expired: Boolean,
    val order: Int,
    val total_price: String
)
