/*
 * Every wake-up request ends in exactly one event on the bus (already connected, ready or error),
 * so callers learn the outcome only by listening for it.
 */
package com.fenvevo.merchant.reader.cardreader

import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.merchant.reader.cardreader.events.CardReaderErrorEvent
import com.fenvevo.merchant.reader.cardreader.events.CardReaderReadyEvent
import com.fenvevo.merchant.reader.cardreader.events.ReaderAlreadyConnectedEvent

/** Keeps the reader's connection and answers a wake-up request on the event bus. */
class ReaderCoreManager(private val eventBusWrapper: EventBusWrapper) {
    /**
     * Nothing here ever resets this to false, so after one successful wake every later request
     * skips PinPlusDevice.wake.
     */
    private var connected = false

    fun cleanAndWakePinPlusDevice() {
        if (connected) {
            eventBusWrapper.post(ReaderAlreadyConnectedEvent())
            return
        }
        connected = PinPlusDevice.wake()
        eventBusWrapper.post(if (connected) CardReaderReadyEvent() else CardReaderErrorEvent())
    }
}
