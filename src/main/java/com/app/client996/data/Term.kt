/*
 * Holds one text description as an immutable value compared by content.
 */
package com.app.client996.data

data class Term(val description: String)
