// Stand-in for the Flutter engine's method channels: the messenger hands a method call sent by the
// caller, who plays the Dart side, to the handler set on that channel, with the Result that answers it.
package io.flutter.plugin.common

class MethodCall(val method: String, private val arguments: Map<String, Any?>) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = arguments[key] as T?
}

class BinaryMessenger {
    private val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler?>()

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        handlers[channel] = handler
    }

    fun send(channel: String, method: String, arguments: Map<String, Any?>, answer: MethodChannel.Result) =
        handlers[channel]?.onMethodCall(MethodCall(method, arguments), answer) ?: answer.notImplemented()
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMethodCallHandler(name, handler)
}
