/*
 * Runs a suspend block against DataStore preferences. Variant 0 freezes and returns the block's
 * result; other variants hand the block an editable copy and return that copy.
 */
package app.datastore

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

class PreferencesEditor(
    private val variant: Int,
    private val value: Any?,
    private val block: suspend (Any?) -> Any?,
) {
    suspend fun invokeSuspend(): Any? {
        return when (variant) {
            0 -> {
                (block(value) as MutablePreferences).also {
                    it.freeze()
                }
            }

            else -> {
                val preferences = value as Preferences
                // Copying into a LinkedHashMap means block edits the new instance rather than
                // value's map, and insertion order is kept.
                MutablePreferences(LinkedHashMap(preferences.asMap()), false).also {
                    block(it)
                }
            }
        }
    }
}
