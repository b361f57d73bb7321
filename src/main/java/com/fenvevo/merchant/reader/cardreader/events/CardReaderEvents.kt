/*
 * Events without data, by which ReaderCoreManager reports the outcome of a wake-up.
 */
package com.fenvevo.merchant.reader.cardreader.events

class CardReaderReadyEvent

class ReaderAlreadyConnectedEvent

class CardReaderErrorEvent
