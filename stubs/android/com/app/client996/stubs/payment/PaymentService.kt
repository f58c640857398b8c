// Stand-in for the payment service PayActivity pays through (no billing service is served here).
// It answers unpaid; only test code may replace the gateway with one that pays.
package com.app.client996.stubs.payment

fun interface PaymentGateway { fun pay(title: String, price: String, onResult: (paymentId: String?) -> Unit) }

object PaymentService {
    /** the default gateway always answers unpaid (null); only test code may replace it */
    var gateway: PaymentGateway = PaymentGateway { _, _, onResult -> onResult(null) }
    fun pay(title: String, price: String, onResult: (paymentId: String?) -> Unit) = gateway.pay(title, price, onResult)
}
