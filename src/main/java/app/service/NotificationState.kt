package app.service

/** What the foreground notification shows: title, text and the Stop action's title. */
data class NotificationState(val title: String, val text: String, val actionTitle: String)
