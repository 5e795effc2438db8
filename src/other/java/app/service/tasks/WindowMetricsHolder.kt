/*
 * Pairs screen bounds with window insets as one value, compared and hashed by both fields.
 */
package app.service.tasks

import geometry.ScreenBounds
import insets.WindowInsetsState

class WindowMetricsHolder(
    val bounds: ScreenBounds,
    val windowInsetsCompat: WindowInsetsState,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class must match, so a subclass instance never equals this one.
        if (WindowMetricsHolder::class.java != other?.javaClass) return false
        other as WindowMetricsHolder
        if (bounds != other.bounds) return false
        if (windowInsetsCompat != other.windowInsetsCompat) return false
        return true
    }

    override fun hashCode(): Int {
        // With an insets hash of 5 and a bounds hash of 2, the result is 5 + 2 * 31 = 67.
        return windowInsetsCompat.hashCode() + bounds.hashCode() * 31
    }

    /**
     * Returns a string representation of the object.
     */
    override fun toString(): String {
        return "WindowMetrics( bounds=$bounds, windowInsetsCompat=$windowInsetsCompat)"
    }
}
