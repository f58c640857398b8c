/*
 * Immutable user details with required name, phone and password strings.
 */
package com.app.client996.data.model

data class User(
    val first_name: String,
    val last_name: String,
    val password: String,
    val phone: String,
)
