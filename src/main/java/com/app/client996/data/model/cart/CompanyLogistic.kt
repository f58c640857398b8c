/*
 * Describes a logistics company; either image may be null, so check before use.
 */
package com.app.client996.data.model.cart

data class CompanyLogistic(
    val id: Int,
    val title: String,
    val image_1: String?,
    val image_2: String?
)
