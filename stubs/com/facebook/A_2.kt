// Stand-in for the call of the SDK that the crash guard ships in (no registry serves this name): whether
// the SDK logs app events automatically, a switch that is on unless turned off.
package com.facebook

object A_2 {
    var autoLogAppEvents = true

    fun p(): Boolean = autoLogAppEvents
}
