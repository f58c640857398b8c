/*
 * Immutable record holding an id, title, user number and two optional image strings.
 */
package com.app.client996.data.model.cart

data class UserLogistic(
        val id: Int,
        val image1: String?,
        val image2: String?,
        val title: String,
        val user: Int
)
