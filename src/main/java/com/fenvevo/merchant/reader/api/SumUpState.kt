/*
 * init must run before any other member. It opens the fenvevo-session preferences behind
 * merchantCode and makes the single ReaderCoreManager that every wake-up use case shares.
 */
package com.fenvevo.merchant.reader.api

import android.content.Context
import android.content.SharedPreferences
import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.controllers.usecase.WakeupCardReaderUseCase

/** The SDK's process-wide state: the signed-in merchant, kept in the app's preferences, and the reader. */
object SumUpState {
    private lateinit var session: SharedPreferences
    private lateinit var readerCoreManager: ReaderCoreManager
    private val eventBusWrapper = EventBusWrapper()

    fun init(context: Context) {
        session = context.getSharedPreferences("fenvevo-session", Context.MODE_PRIVATE)
        readerCoreManager = ReaderCoreManager(eventBusWrapper)
    }

    /**
     * Read and written on every access; writing null removes the key, so after logout the getter
     * gives null.
     */
    internal var merchantCode: String?
        get() = session.getString("merchant-code", null)
        set(value) = session.edit().putString("merchant-code", value).apply()

    /**
     * Makes a new use case on each call, but all of them share this manager and the default-bus
     * wrapper, so a reader woken once stays connected.
     */
    internal fun wakeupCardReaderUseCase() =
        WakeupCardReaderUseCase(readerCoreManager, eventBusWrapper, CoroutinesDispatcherProvider())
}
