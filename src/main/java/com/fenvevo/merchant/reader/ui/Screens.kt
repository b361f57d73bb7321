/*
 * Every screen leaves through finishWithResult, which pairs the SDK result code with an Android
 * one. The card reader and payment screens await the wake-up use case in a main-scope coroutine,
 * so they finish only once it returns. Login writes, and payment reads, the merchant code kept by
 * SumUpState.
 */
package com.fenvevo.merchant.reader.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.fenvevo.merchant.reader.api.SumUpAPI
import com.fenvevo.merchant.reader.api.SumUpPayment
import com.fenvevo.merchant.reader.api.SumUpState
import com.fenvevo.merchant.reader.cardreader.PinPlusDevice
import com.fenvevo.merchant.reader.models.TransactionInfo
import com.fenvevo.merchant.reader.service.MerchantService
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

// The SDK's screens: each does its work when created and finishes with "smp-result-code"
// (SumUpAPI.RESULT_SUCCESSFUL or a failure code), and a payment with its "tx-info".

private fun Activity.finishWithResult(resultCode: Int, data: Intent = Intent()) {
    // For example, code 3 gives RESULT_FIRST_USER with smp-result-code 3; only code 1 gives
    // RESULT_OK.
    val success = resultCode == SumUpAPI.RESULT_SUCCESSFUL
    setResult(if (success) Activity.RESULT_OK else Activity.RESULT_FIRST_USER, data.putExtra("smp-result-code", resultCode))
    finish()
}

class LoginActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If sign-in gives null, the screen ends with RESULT_ERROR before the stored merchant code
        // is touched.
        val merchantCode = MerchantService.signIn(intent.getStringExtra(AFFILIATE_KEY))
            ?: return finishWithResult(SumUpAPI.RESULT_ERROR)
        SumUpState.merchantCode = merchantCode
        finishWithResult(SumUpAPI.RESULT_SUCCESSFUL)
    }

    companion object {
        const val AFFILIATE_KEY = "affiliate-key"
    }
}

class CardReaderActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MainScope().launch {
            // Any successful Result counts as woken; the Boolean inside it is not read.
            val woken = SumUpState.wakeupCardReaderUseCase()().isSuccess
            finishWithResult(if (woken) SumUpAPI.RESULT_SUCCESSFUL else SumUpAPI.RESULT_ERROR)
        }
    }
}

class PaymentActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked before the reader is woken, so a signed-out checkout never starts a wake-up.
        val merchantCode = SumUpState.merchantCode ?: return finishWithResult(SumUpAPI.RESULT_NOT_LOGGED_IN)
        val payment = intent.getSerializableExtra(PAYMENT) as SumUpPayment
        MainScope().launch {
            if (SumUpState.wakeupCardReaderUseCase()().isFailure) return@launch finishWithResult(SumUpAPI.RESULT_ERROR)
            // The amount is the total alone, as a Double; total and currency must both have been
            // set on the builder.
            val transactionInfo = TransactionInfo(
                MerchantService.issueTransactionCode(), merchantCode, payment.total.toDouble(),
                payment.currency.name, payment.foreignTransactionId, PinPlusDevice.readCard()
            )
            finishWithResult(SumUpAPI.RESULT_SUCCESSFUL, Intent().putExtra("tx-info", transactionInfo))
        }
    }

    companion object {
        const val PAYMENT = "payment"
    }
}
