/*
 * Carries the affiliate key that openLoginActivity hands to LoginActivity; the builder does
 * nothing but wrap that one key.
 */
package com.fenvevo.merchant.reader.api

class SumUpLogin private constructor(val affiliateKey: String) {
    class Builder(private val affiliateKey: String) {
        fun build() = SumUpLogin(affiliateKey)
    }

    companion object {
        fun builder(affiliateKey: String) = Builder(affiliateKey)
    }
}
