/*
 * Stand-in for the kernel's answer to kill(pid, 0) (a native call Robolectric leaves empty): a
 * shadow of libcore's Linux whose kill fails with ESRCH when no process has that pid, as on a device.
 */
package device

import android.system.ErrnoException
import android.system.OsConstants
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLinux

@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
class ShadowProcessTable : ShadowLinux() {
    @Implementation
    fun kill(pid: Int, signal: Int) {
        if (!File("/proc/$pid").exists()) throw ErrnoException("kill", OsConstants.ESRCH)
    }
}
