package app.state

/** The proxy flag as the app sent it; null when it sent none. */
class ToggleHolder(@JvmField var value: Boolean?)
