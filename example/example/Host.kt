package example

import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import state.AppCompanion
import java.io.File

/**
 * The host's part for the README's start command: Robolectric plays the Android system, and this
 * class plays what the host does, one command a line from the file named by -Dexample.commands.
 * `$FILES` in a line stands for the app's files folder.
 */
@RunWith(RobolectricTestRunner::class)
class Host {
    private val authority = "com.mivario.clash.files"

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val files = app.filesDir.absolutePath
        for (raw in File(System.getProperty("example.commands")).readLines()) {
            val line = raw.replace("\$FILES", files).trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "")
            println("> $line")
            val result = try {
                when (word) {
                    "start" -> "application ${app.javaClass.name}, AppCompanion.application set: ${AppCompanion.application === app}"
                    "write" -> File(files, rest.substringBefore(' ')).run {
                        parentFile?.mkdirs()
                        writeText(rest.substringAfter(' ', ""))
                        "wrote $absolutePath"
                    }
                    "roots" -> rows(DocumentsContract.buildRootsUri(authority))
                    "children" -> rows(DocumentsContract.buildChildDocumentsUri(authority, rest))
                    "document" -> rows(DocumentsContract.buildDocumentUri(authority, rest))
                    "open" -> app.contentResolver.openInputStream(DocumentsContract.buildDocumentUri(authority, rest))!!
                        .use { String(it.readBytes()) }
                    else -> "unknown command"
                }
            } catch (e: Exception) {
                "refused: ${e.javaClass.simpleName}: ${e.message}"
            }
            println(result)
        }
    }

    private fun rows(uri: Uri): String {
        val cursor = RuntimeEnvironment.getApplication().contentResolver.query(uri, null, null as Bundle?, null)!!
        return cursor.use {
            if (it.count == 0) return "no rows"
            buildList {
                while (it.moveToNext()) {
                    add(it.columnNames.indices.joinToString(", ") { i -> "${it.getColumnName(i)}=${it.getString(i)}" })
                }
            }.joinToString("\n")
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Host::class.java)
            result.failures.forEach { println(it.trace) }
            kotlin.system.exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
