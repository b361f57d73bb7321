/*
 * Suspends a caller until the card reader reports that it is ready, already connected or in error,
 * or until ten seconds pass. invoke runs on the main dispatcher and puts the wait under a timeout.
 * The wait stores its continuation, registers this object on the event bus and asks the reader
 * manager to clean and wake the device. Whichever subscriber fires first resumes the stored
 * continuation with a Result, then unregisters and clears it. Cancellation, the timeout included,
 * also unregisters.
 */
package com.fenvevo.merchant.reader.controllers.usecase

import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.cardreader.events.CardReaderErrorEvent
import com.fenvevo.merchant.reader.cardreader.events.CardReaderReadyEvent
import com.fenvevo.merchant.reader.cardreader.events.ReaderAlreadyConnectedEvent
import javax.inject.Inject
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WakeupCardReaderUseCase @Inject constructor(
    private val readerCoreManager: ReaderCoreManager,
    private val eventBusWrapper: EventBusWrapper,
    private val coroutinesDispatcherProvider: CoroutinesDispatcherProvider
) {

    private var continuation: CancellableContinuation<Result<Boolean>>? = null

    suspend operator fun invoke(): Result<Boolean> {
        return withContext(coroutinesDispatcherProvider.main) {
            // When the timeout fires, the wait is cancelled, its cancellation handler
            // unsubscribes, and the null result becomes a failure.
            return@withContext withTimeoutOrNull(WAKE_UP_TIMEOUT) {
                doCleanAndWakeUpCardReader()
            } ?: Result.failure(Exception("Timeout error"))
        }
    }

    private suspend fun doCleanAndWakeUpCardReader(): Result<Boolean> {

        return suspendCancellableCoroutine { continuation ->
            this.continuation = continuation
            // The guard matters because EventBus throws if the same subscriber is registered
            // twice.
            if (!eventBusWrapper.isRegistered(this@WakeupCardReaderUseCase)) {
                eventBusWrapper.register(this@WakeupCardReaderUseCase)
            }
            readerCoreManager.cleanAndWakePinPlusDevice()
            this.continuation?.invokeOnCancellation {
                unSubscribe()
            }
        }
    }

    fun unSubscribe() {
        eventBusWrapper.unregister(this@WakeupCardReaderUseCase)
        continuation = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCardReaderDisconnect(event: CardReaderErrorEvent) {
        resumeAndUnsubscribe(Result.failure(Exception("Card reader connection failed")))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCardReaderReady(event: CardReaderReadyEvent) {
        resumeAndUnsubscribe(Result.success(true))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReaderAlreadyConnected(event: ReaderAlreadyConnectedEvent) {
        resumeAndUnsubscribe(Result.success(true))
    }

    private fun resumeAndUnsubscribe(value: Result<Boolean>) {
        // Only the first event resumes the wait. unSubscribe then nulls continuation, so any later
        // events do nothing.
        continuation?.resume(value) { _: Throwable -> unSubscribe() }
        unSubscribe()
    }

    private companion object {
        /**
         * Ten seconds, in milliseconds.
         */
        const val WAKE_UP_TIMEOUT = 10000L
    }
}
