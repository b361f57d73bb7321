// Stand-in for the Flutter engine's io.flutter.Log: writes to android.util.Log.
package io.flutter

object Log {
    fun i(tag: String, message: String) = android.util.Log.i(tag, message)
    fun d(tag: String, message: String) = android.util.Log.d(tag, message)
}
