package com.app.client996.ui.cart

/**
 * Shared by the cart adapters; rows read it only when bound, so a change shows only after a
 * rebind.
 */
var isEditProduct = false
