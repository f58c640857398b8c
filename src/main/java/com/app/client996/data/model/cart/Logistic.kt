/*
 * Pairs a logistics company with a user logistic that may be null.
 */
package com.app.client996.data.model.cart

data class Logistic(
    val is_user_logistic_last: Boolean,
    val company_logistic: CompanyLogistic,
    val user_logistic: UserLogistic?
)
