/*
 * Splits each non-blank line at its first space into a method and a JSON object. It drives all
 * lines through one DartSide, so the session carries from one line to the next.
 */
package com.lanlelio.payaz_mobile_app

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The start: sends each call of the file named by -Dcalls (method, then its arguments as JSON) and prints its answer. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val dart = DartSide()
        println("Application: ${dart.activity.application.javaClass.name}")
        File(System.getProperty("calls", "example/calls.txt")).readLines().filter { it.isNotBlank() }.forEach { line ->
            val method = line.substringBefore(' ').trim()
            // A line with no space gets "{}", so that call has no arguments.
            val json = JSONObject(line.substringAfter(' ', "{}"))
            // JSONObject.NULL is turned into null before the map is sent.
            println("$line -> ${dart.call(method, json.keys().asSequence().associateWith { json.get(it).takeUnless { value -> value == JSONObject.NULL } }).joinToString(" ")}")
        }
    }
}
