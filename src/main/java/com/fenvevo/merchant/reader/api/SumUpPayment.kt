/*
 * Describes a payment that checkout sends to PaymentActivity as a Serializable extra. The
 * constructor and setters are private, so only Builder fills it.
 */
package com.fenvevo.merchant.reader.api

import java.io.Serializable
import java.math.BigDecimal

class SumUpPayment private constructor() : Serializable {
    enum class Currency { GBP, EUR, USD }

    var title: String? = null; private set
    /**
     * Set this and total before the payment is read: build does not check them, and reading an
     * unset lateinit throws.
     */
    lateinit var currency: Currency; private set
    var tip: BigDecimal = BigDecimal.ZERO; private set
    lateinit var total: BigDecimal; private set
    var foreignTransactionId: String? = null; private set
    /**
     * The builder can only turn these flags on; both start false.
     */
    var skipFailedScreen = false; private set
    var skipSuccessScreen = false; private set

    class Builder {
        /**
         * Each builder owns one instance, and build returns that instance rather than a copy, so
         * builder calls made after build still change it.
         */
        private val payment = SumUpPayment()

        fun title(title: String?) = apply { payment.title = title }
        fun currency(currency: Currency) = apply { payment.currency = currency }
        fun tip(tip: BigDecimal) = apply { payment.tip = tip }
        fun skipFailedScreen() = apply { payment.skipFailedScreen = true }
        fun skipSuccessScreen() = apply { payment.skipSuccessScreen = true }
        fun foreignTransactionId(foreignTransactionId: String?) = apply { payment.foreignTransactionId = foreignTransactionId }
        fun total(total: BigDecimal) = apply { payment.total = total }
        fun build() = payment
    }

    companion object {
        fun builder() = Builder()
    }
}
