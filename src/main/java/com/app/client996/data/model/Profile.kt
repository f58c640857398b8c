/*
 * Immutable profile whose fields are all required non-null Strings, including the unread
 * notification count.
 */
package com.app.client996.data.model

data class Profile(
    val first_name: String,
    val full_name: String,
    val last_name: String,
    val middle_name: String,
    val phone: String,
    val unread_notifications: String,
    val type: String,
)
