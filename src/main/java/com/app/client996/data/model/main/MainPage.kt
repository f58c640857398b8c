/*
 * Holds the main page content, including its list of Recommended entries.
 */
package com.app.client996.data.model.main

data class MainPage(
    val image: String,
    val product: Int,
    val recommended: List<Recommended>,
    val text: String,
    val ticker: String
)
