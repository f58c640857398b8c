/*
 * Integer width and height pair; Factory nests one as its image_size.
 */
package com.app.client996.data.model.main

data class ImageSize(
    val width: Int,
    val height: Int
)
