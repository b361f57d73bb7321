/*
 * Drives MainActivity through DartSide as the Dart app would, checking each answer and that no
 * listener for CardReaderReadyEvent is left on the default bus. MerchantService refuses a blank
 * key, and PinPlusDevice fails to wake while the system property pinplus.off is true. SumUpState
 * keeps the merchant code and the reader connection across calls, so the order of calls within a
 * test matters.
 */
package com.lanlelio.payaz_mobile_app

import android.app.Activity
import android.os.Looper.getMainLooper
import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.cardreader.events.CardReaderReadyEvent
import com.fenvevo.merchant.reader.controllers.usecase.WakeupCardReaderUseCase
import com.fenvevo.merchant.reader.service.MerchantService
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh MainActivity.
     */
    private val dart = DartSide()

    private fun login(key: String?) = dart.call("login", mapOf("affiliateKey" to key))

    private fun payment(currency: String) =
        mapOf("amount" to 12.5, "currency" to currency, "foreignTransactionId" to "order-1", "appealName" to "Lunch")

    private fun checkout(currency: String) = dart.call("checkout", payment(currency))

    /**
     * SumUpState's wrapper uses the default bus, so a wake-up that leaves its listener registered
     * fails here.
     */
    private fun assertNoReaderSubscriber() =
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(CardReaderReadyEvent::class.java))

    private fun withReaderOff(block: () -> Unit) {
        System.setProperty("pinplus.off", "true")
        try { block() } finally { System.clearProperty("pinplus.off") }
    }

    @Test
    fun appStartsFromTheManifestAndAnswersOnTheChannel() {
        assertTrue(RuntimeEnvironment.getApplication() is MainApp)
        assertEquals(listOf("success", false), dart.call("isLoggedIn"))
        assertEquals(listOf("not implemented"), dart.call("scanQrCode"))
    }

    @Test
    fun loginThenLogout() {
        assertEquals(listOf("success", 1), login("key"))
        assertEquals(listOf("success", true), dart.call("isLoggedIn"))
        assertEquals(listOf("success", true), dart.call("logout"))
        assertEquals(listOf("success", false), dart.call("isLoggedIn"))
    }

    @Test
    fun refusedOrMalformedLoginKeepsNoSessionAndNoPendingResult() {
        // A blank key is refused, so LoginActivity's RESULT_ERROR arrives as error code "2";
        // take(2) skips the message.
        assertEquals(listOf("error", "2"), login(" ").take(2))
        assertEquals(listOf("success", false), dart.call("isLoggedIn"))
        assertEquals(listOf("error", "AndroidSideError"), login(null).take(2))
        // Succeeds only if the failed logins left no call pending.
        assertEquals(listOf("success", 1), login("key"))
    }

    @Test
    fun connectedReaderStaysConnected() {
        assertEquals(listOf("success", Activity.RESULT_OK), dart.call("connectCardReader"))
        // The first call already woke the reader, so with the device now off the manager still
        // reports it connected, and every later call succeeds.
        withReaderOff {
            assertEquals(listOf("success", Activity.RESULT_OK), dart.call("connectCardReader"))
            assertEquals(listOf("success", true), dart.call("prepareForCheckout"))
            assertEquals(listOf("success", Activity.RESULT_OK), dart.call("connectCardReader"))
        }
        assertNoReaderSubscriber()
    }

    @Test
    fun readerThatDoesNotWakeAnswersAnError() {
        // With the device off from the start, it fails to wake, and RESULT_ERROR comes back as
        // error "2".
        withReaderOff { assertEquals(listOf("error", "2"), dart.call("connectCardReader").take(2)) }
        assertNoReaderSubscriber()
    }

    @Test
    fun wakeupTimesOutAfterTenSecondsOfSilence() {
        // This manager posts to a private EventBus, while the use case gets a wrapper of the
        // default bus, so the two never meet.
        val silentReader = ReaderCoreManager(EventBusWrapper(EventBus()))
        val useCase = WakeupCardReaderUseCase(silentReader, EventBusWrapper(), CoroutinesDispatcherProvider())
        var result: Result<Boolean>? = null
        MainScope().launch { result = useCase() }
        // idleFor advances the looper's clock: after nine seconds there is still no result, and
        // the tenth ends the wait with a failure whose message is "Timeout error".
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertNull(result)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Timeout error", result!!.exceptionOrNull()!!.message)
        assertNoReaderSubscriber()
    }

    @Test
    fun checkoutAnswersTheTransactionOfThisPaymentAfterARefusedCurrency() {
        login("key")
        // JPY is not one of SumUpPayment.Currency; the refused call must not disturb the answer to
        // the next checkout.
        assertEquals(listOf("error", "AndroidSideError"), checkout("JPY").take(2))
        val first = checkout("EUR")[1] as Map<*, *>
        assertEquals(12.5, first["amount"])
        assertEquals("EUR", first["currency"])
        assertEquals("order-1", first["foreign_transaction_id"])
        // Signing in again with the same key must give the code that was stored at login.
        assertEquals(MerchantService.signIn("key"), first["merchant_code"])
        assertEquals(listOf("5556", "VISA"), listOf(first["card_last_four_digits"], first["card_type"]))
        assertNotEquals(first["transaction_code"], (checkout("EUR")[1] as Map<*, *>)["transaction_code"])
    }

    @Test
    fun checkoutWhileSignedOutAnswersAnError() {
        // Signed out, PaymentActivity returns RESULT_NOT_LOGGED_IN before waking the reader, which
        // arrives as error "3".
        assertEquals(listOf("error", "3"), checkout("EUR").take(2))
    }

    @Test
    fun screensThatReturnNoIntentOrFindNoPendingCallDoNotCrashTheApp() {
        login("key")
        val backedOut = dart.send("checkout", payment("EUR"))!!
        // The screen never runs; a canceled result with no intent still gets an answer, with error
        // code "null".
        shadowOf(dart.activity).receiveResult(backedOut.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("error", "null"), dart.answer.take(2))

        dart.call("logout")
        // Signed out, this screen will fail; it waits while a second checkout is answered, then
        // runs once its call is no longer pending.
        val failingPayment = dart.send("checkout", payment("EUR"))!!
        assertEquals(listOf("error", "AndroidSideError"), checkout("EUR").take(2))
        dart.finish(failingPayment)
        val failingReader = dart.send("connectCardReader")!!
        assertEquals(listOf("error", "AndroidSideError"), dart.call("connectCardReader").take(2))
        // The same for a reader screen that fails because the device is off; afterwards the reader
        // still connects.
        withReaderOff { dart.finish(failingReader) }
        assertEquals(listOf("success", Activity.RESULT_OK), dart.call("connectCardReader"))
    }
}
