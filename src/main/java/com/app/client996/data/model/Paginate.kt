/*
 * Generic mutable page holder with a count, a nullable next number and a results list.
 */
package com.app.client996.data.model

import java.util.ArrayList

data class Paginate<D>(
    var count: Int = 0,
    var next: Int? = null,
    var results: ArrayList<D> = ArrayList()
)
