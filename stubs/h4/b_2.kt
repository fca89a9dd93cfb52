// Stand-in for the crash guard's SDK's analysis of a crash: it records each throwable analysed.
package h4

object b_2 {
    val analysed = ArrayList<Throwable?>()

    fun c(throwable: Throwable?) {
        analysed += throwable
    }
}
