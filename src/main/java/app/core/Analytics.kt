package app.core

import state.AppCompanion

/** The app's event recorder: writes each event with its attributes to the app log. */
object Analytics {
    @JvmStatic
    fun log(event: String, attributes: Map<String, Any?>) {
        AppCompanion.log("event $event " + attributes.entries.joinToString(" ") { "${it.key}=${it.value}" })
    }
}
