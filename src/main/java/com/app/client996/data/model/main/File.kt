/*
 * Record of a file string, id and type string; Serializable lets it pass through Java
 * serialization.
 */
package com.app.client996.data.model.main

import java.io.Serializable

data class File(
    val file: String,
    val id: Int,
    val type: String
) : Serializable
