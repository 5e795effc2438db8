/*
 * Turns a byte count into a short readable size by dividing by 1024 once per unit step.
 */
package app.core

import java.util.Locale

object Formats {
    private val units = arrayOf("B", "KB", "MB", "GB", "TB")

    /** 512 -> "512B", 1536 -> "1.5KB": one decimal from KB on. */
    @JvmStatic
    fun formatBytes(bytes: Long): String {
        var value = bytes.toDouble()
        var unit = 0
        // The loop is capped at TB, so 2^50 bytes gives "1024.0TB", and negative counts stay in
        // bytes.
        while (value >= 1024 && unit < units.lastIndex) {
            value /= 1024
            unit++
        }
        return if (unit == 0) "${bytes}B" else String.format(Locale.US, "%.1f%s", value, units[unit])
    }
}
