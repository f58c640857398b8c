/*
 * Holds one FAQ entry: an integer id, a title and its description text.
 */
package com.app.client996.data.model.faq

data class Faq(
    val description: String,
    val id: Int,
    val title: String
)
