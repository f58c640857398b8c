/*
 * Response model for the normal-subscription check, holding one boolean flag.
 */
package com.app.client996.data.model.subscription

data class Status(
    val has_normal_subscription: Boolean
)
