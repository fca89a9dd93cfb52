// Stand-in for the crash guard's SDK's crash report: built by a_2.b from a throwable, holding its
// stack trace as text, and saved by g() among the reports the SDK keeps (a_2.saved).
package h4

class c_2(val type: c_3, val stackTrace: String?) {
    enum class c_3 { FensaTix }

    object a_2 {
        val saved = ArrayList<c_2>()

        fun b(throwable: Throwable?, type: c_3) = c_2(type, throwable?.stackTraceToString())
    }

    fun g() {
        a_2.saved += this
    }
}
