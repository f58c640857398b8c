/*
 * Immutable record that pairs an image string and title with its ImageSize and is_vip flag.
 */
package com.app.client996.data.model.main

data class Factory(
    val id: Int,
    val image: String,
    val is_vip: Boolean,
    val image_size: ImageSize,
    val title: String,
    val user: Int
)
