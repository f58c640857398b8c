/*
 * Mutable pair of token text and type that supports Java serialization.
 */
package com.app.client996.data.model

import java.io.Serializable

data class Token(var token: String, var type: String) : Serializable
