package app.session

/** What the presence file of the remote process records about its session. */
data class SessionRecord(
    val pid: Int,
    val id: Long,
    val state: String,
    val startedAt: Long,
    val errorCode: String? = null,
)
