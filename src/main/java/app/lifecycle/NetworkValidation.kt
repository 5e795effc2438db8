package app.lifecycle

/** What the platform says of a network: validated, behind a captive portal, and a revision for each change. */
data class NetworkValidation(val validated: Boolean = false, val captivePortal: Boolean = false, val revision: Long = 0L)
