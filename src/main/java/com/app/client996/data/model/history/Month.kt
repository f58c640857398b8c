/*
 * Pairs a date string with three boolean status flags, without Gson annotations or Serializable.
 */
package com.app.client996.data.model.history

data class Month(
    val draft: Boolean,
    val date: String,
    val send: Boolean,
    val waiting: Boolean
)
