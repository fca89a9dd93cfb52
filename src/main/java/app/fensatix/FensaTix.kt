/*
 * Keeps a weak record of objects whose crashes were reported after enable(). For each such report,
 * when A_2.p() returns true, it hands the throwable to b_2.c and to c_2.a_2.b(...).g(), then
 * passes it to postToMainThread. Because isEnabled() returns false, that last call returns at
 * once.
 */
package app.fensatix

import android.os.Handler
import android.os.Looper
import com.facebook.A_2
import h4.b_2
import h4.c_2
import java.util.Collections
import java.util.WeakHashMap

object FensaTix {
  private var enabled = false
  /**
   * Weak keys let reported objects be garbage-collected, and membership is decided by equals and
   * hashCode.
   */
  private val reportedObjects: MutableSet<Any?> = Collections.newSetFromMap(WeakHashMap())

  // Always false, so reported crashes are never rethrown on the main thread.
  @JvmStatic
  fun isEnabled(): Boolean {
    return false
  }

  @JvmStatic
  fun enable() {
    enabled = true
  }

  @JvmStatic
  fun isReported(obj: Any): Boolean {
    return reportedObjects.contains(obj)
  }

  @JvmStatic
  fun reportCrash(throwable: Throwable?, obj: Any) {
    // Before enable() is called, a report is dropped and the object is not marked.
    if (!enabled) return
    reportedObjects.add(obj)
    if (A_2.p()) {
      b_2.c(throwable)
      c_2.a_2.b(
        throwable,
        c_2.c_3.FensaTix
      ).g()
    }
    postToMainThread(throwable)
  }

  // Rethrows the throwable on the main thread when enabled.
  @JvmStatic
  fun postToMainThread(throwable: Throwable?) {
    if (!isEnabled()) {
      return
    }
    Handler(Looper.getMainLooper()).post(object : Runnable {
      override fun run() {
        throw RuntimeException(throwable)
      }
    })
  }
}
