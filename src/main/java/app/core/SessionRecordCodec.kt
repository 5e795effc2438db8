package app.core

import app.session.SessionRecord
import com.google.gson.Gson

/** The presence file's format: a SessionRecord as JSON. */
object SessionRecordCodec {
    fun encode(record: SessionRecord): String = Gson().toJson(record)

    fun decode(text: String): SessionRecord? = Gson().fromJson(text, SessionRecord::class.java)
}
