// Stand-in for the sign-in and payment service behind the SDK screens: it signs in the merchant of an
// affiliate key, refusing a blank one, and issues a fresh transaction code for each payment.
package com.fenvevo.merchant.reader.service

import java.util.UUID

object MerchantService {
    fun signIn(affiliateKey: String?): String? = affiliateKey?.takeIf { it.isNotBlank() }
        ?.let { "M" + UUID.nameUUIDFromBytes(it.toByteArray()).toString().take(8).uppercase() }

    fun issueTransactionCode() = "T" + UUID.randomUUID().toString().take(8).uppercase()
}
