/*
 * A test makes one DartSide, which builds MainActivity. send pushes a call through the channel and
 * returns the screen request it left, finish runs that screen and routes its result back, and call
 * chains the two. Every answer overwrites the single answer field.
 */
package com.lanlelio.payaz_mobile_app

import android.app.Activity
import android.os.Looper.getMainLooper
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult

/** Plays the Dart side of sumup_channel and Android's routing of activity results to MainActivity. */
class DartSide {
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Stays "no answer" if the handler never responds.
     */
    var answer = listOf<Any?>("no answer")
    private val result = object : MethodChannel.Result {
        override fun success(result: Any?) { answer = listOf("success", result) }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = listOf("error", errorCode, errorMessage) }
        override fun notImplemented() { answer = listOf("not implemented") }
    }

    /** Sends a call and leaves the SDK screen that it opened, if any, waiting; returns that screen's request. */
    fun send(method: String, arguments: Map<String, Any?> = emptyMap()): IntentForResult? {
        activity.flutterEngine.dartExecutor.binaryMessenger.send("sumup_channel", method, arguments, result)
        // Taking the request removes it from the shadow's queue, so each screen is handed back
        // once; this is null when the call opened no screen.
        return shadowOf(activity).nextStartedActivityForResult
    }

    /** Runs a waiting SDK screen and hands its result back to MainActivity. */
    fun finish(started: IntentForResult) {
        val screenClass = Class.forName(started.intent.component!!.className).asSubclass(Activity::class.java)
        // Only create runs, since that is where every screen does its work.
        val screen = shadowOf(Robolectric.buildActivity(screenClass, started.intent).create().get())
        // Lets the screen's coroutine reach finishWithResult before its result is read.
        shadowOf(getMainLooper()).idle()
        shadowOf(activity).receiveResult(started.intent, screen.resultCode, screen.resultIntent)
    }

    /** Sends a call, runs the SDK screen that it opened and hands that screen's result back; returns the answer. */
    fun call(method: String, arguments: Map<String, Any?> = emptyMap()): List<Any?> {
        send(method, arguments)?.let { finish(it) }
        // Lets MainActivity finish any work it queued on the main looper before the answer is
        // read.
        shadowOf(getMainLooper()).idle()
        return answer
    }
}
