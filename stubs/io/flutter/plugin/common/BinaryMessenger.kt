// Stand-in for the Flutter engine's BinaryMessenger, playing the Dart side without a byte codec:
// Dart calls a channel's handler by the channel's name, and reads what Android invoked.
package io.flutter.plugin.common

class BinaryMessenger {
    internal val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** Each call that the Android side invoked, with its channel's name, in order. */
    val invoked = ArrayList<Pair<String, MethodCall>>()

    /** What a handler answered: "success" with its value, or "notImplemented". */
    data class Answer(val kind: String, val value: Any? = null)

    /** Dart calls [method] on [channel]; returns what its handler answered, or null if none. */
    fun callFromDart(channel: String, method: String, arguments: Any? = null): Answer? {
        var answer: Answer? = null
        handlers.getValue(channel).onMethodCall(MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { answer = Answer("success", result) }
            override fun notImplemented() { answer = Answer("notImplemented") }
        })
        return answer
    }
}
