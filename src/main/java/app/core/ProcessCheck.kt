package app.core

import java.io.File

object ProcessCheck {
    /** Whether a process with this pid exists (its /proc entry). */
    fun isAlive(pid: Int): Boolean = pid > 0 && File("/proc/$pid").exists()
}
