/*
 * Passes register, unregister, lookup and post straight to one EventBus, which is the process-wide
 * default unless the caller supplies another.
 */
package com.fenvevo.base.common.eventbus

import org.greenrobot.eventbus.EventBus

class EventBusWrapper(private val eventBus: EventBus = EventBus.getDefault()) {
    fun register(subscriber: Any) = eventBus.register(subscriber)
    fun unregister(subscriber: Any) = eventBus.unregister(subscriber)
    fun isRegistered(subscriber: Any) = eventBus.isRegistered(subscriber)
    fun post(event: Any) = eventBus.post(event)
}
