package app.core

import java.io.File

object FileIo {
    fun readText(file: File): String = file.readText()

    fun readBytes(file: File): ByteArray = file.readBytes()
}
