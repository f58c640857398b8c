/*
 * Immutable pair of image strings, first_image and second_image, compared by value equality.
 */
package com.app.client996.data.model.main

data class BackgroundRecommended(
    val first_image: String,
    val second_image: String
)
