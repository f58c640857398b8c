/*
 * Mutable patient record whose fields all have defaults, so it can be built empty and filled
 * later; it supports Java serialization.
 */
package com.app.client996.data.model

import java.io.Serializable

data class Patient(
    var id: Int? = null,
    var first_name: String? = null,
    var last_name: String? = null,
    var middle_name: String? = null,
    var age: String? = null,
    var deviation: Boolean = false,
) : Serializable
