/*
 * Serializable list of Products tagged with a manufacture number and an id.
 */
package com.app.client996.data.model.factory

import java.io.Serializable
import java.util.ArrayList

data class GroupedProducts(
    val products: ArrayList<Products>,
    val manufacture: Int,
    val id: Int
) : Serializable
