/*
 * Entry point for host apps. Login, card reader and checkout each start an SDK screen, whose
 * result comes back under the caller's request code, while login state and logout act directly on
 * the merchant code stored by SumUpState.
 */
package com.fenvevo.merchant.reader.api

import android.app.Activity
import android.content.Intent
import com.fenvevo.merchant.reader.ui.CardReaderActivity
import com.fenvevo.merchant.reader.ui.LoginActivity
import com.fenvevo.merchant.reader.ui.PaymentActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object SumUpAPI {
    /**
     * Values that a screen puts under smp-result-code; only RESULT_SUCCESSFUL becomes
     * Activity.RESULT_OK.
     */
    const val RESULT_SUCCESSFUL = 1
    const val RESULT_ERROR = 2
    const val RESULT_NOT_LOGGED_IN = 3

    fun openLoginActivity(activity: Activity, login: SumUpLogin, requestCode: Int) = activity.startActivityForResult(
        Intent(activity, LoginActivity::class.java).putExtra(LoginActivity.AFFILIATE_KEY, login.affiliateKey), requestCode
    )

    /**
     * Needs SumUpState.init to have run first, since the merchant code lives in its preferences.
     */
    fun isLoggedIn() = SumUpState.merchantCode != null

    fun logout() {
        SumUpState.merchantCode = null
    }

    fun openCardReaderPage(activity: Activity, requestCode: Int) =
        activity.startActivityForResult(Intent(activity, CardReaderActivity::class.java), requestCode)

    fun prepareForCheckout() {
        // Fire and forget: the wake-up runs in a new main scope and its result is dropped.
        MainScope().launch { SumUpState.wakeupCardReaderUseCase()() }
    }

    fun checkout(activity: Activity, payment: SumUpPayment, requestCode: Int) = activity.startActivityForResult(
        Intent(activity, PaymentActivity::class.java).putExtra(PaymentActivity.PAYMENT, payment), requestCode
    )
}
