/*
 * Checks that FensaTix.reportCrash marks nothing before enable. Afterwards it marks each crash,
 * but records it in b_2.analysed and saves a c_2 report only while A_2.autoLogAppEvents is true.
 */
package app.fensatix

import com.facebook.A_2
import h4.b_2
import h4.c_2
import org.junit.Assert.*
import org.junit.Test

class FensaTixTest {
    @Test
    fun reportsCrashesOnlyAfterEnableAndSavesThemWhileAutoLoggingIsOn() {
        val early = Any()
        FensaTix.reportCrash(IllegalStateException("early"), early)
        assertFalse(FensaTix.isReported(early))
        // These lists live in process-wide objects, so they start empty only if nothing earlier in
        // the JVM added to them.
        assertTrue(b_2.analysed.isEmpty() && c_2.a_2.saved.isEmpty())

        FensaTix.enable()
        val crash = IllegalStateException("crash")
        val crashed = Any()
        FensaTix.reportCrash(crash, crashed)
        assertTrue(FensaTix.isReported(crashed))
        assertEquals(listOf(crash), b_2.analysed)
        val report = c_2.a_2.saved.single()
        assertEquals(c_2.c_3.FensaTix, report.type)
        assertEquals(crash.stackTraceToString(), report.stackTrace)

        A_2.autoLogAppEvents = false
        val quiet = Any()
        FensaTix.reportCrash(IllegalStateException("quiet"), quiet)
        // Turned back on before the assertions, so a failure cannot leave later code with the
        // switch off.
        A_2.autoLogAppEvents = true
        assertTrue(FensaTix.isReported(quiet))
        assertEquals(1, b_2.analysed.size)
        assertEquals(1, c_2.a_2.saved.size)
    }
}
