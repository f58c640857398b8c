/*
 * Describes one recommended entry with its files, ids, flags, price text and title.
 */
package com.app.client996.data.model.main

data class Recommended(
    val files: List<File>,
    val id: Int,
    val category: Int,
    val is_active: Boolean,
    val is_recommended: Boolean,
    val manufacture: Int,
    val min_value: Int,
    val price: String,
    val title: String
)
