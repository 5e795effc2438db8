package com.mivario.clash.service

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
class FilesProviderTest {
    private val authority = "com.mivario.clash.files"
    private lateinit var resolver: ContentResolver
    private lateinit var files: File

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        resolver = context.contentResolver
        files = context.filesDir
        File(files, "profiles").mkdirs()
        File(files, "profiles/a.yaml").writeText("port: 7890")
        File(files, "config.json").writeText("{}")
    }

    private fun query(uri: Uri): Cursor = resolver.query(uri, null, null as Bundle?, null)!!

    private fun Cursor.column(name: String): List<String> = use {
        buildList { while (moveToNext()) add(getString(getColumnIndexOrThrow(name))) }
    }

    @Test
    fun listsRootsChildrenAndDocumentsAndOpensThem() {
        val roots = query(DocumentsContract.buildRootsUri(authority))
        roots.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("0", it.getString(it.getColumnIndexOrThrow("root_id")))
            assertEquals("/", it.getString(it.getColumnIndexOrThrow("document_id")))
        }
        val top = query(DocumentsContract.buildChildDocumentsUri(authority, "/"))
        assertEquals(setOf("profiles", "config.json"), top.column("_display_name").toSet())
        val sub = File(files, "profiles").absolutePath
        val children = query(DocumentsContract.buildChildDocumentsUri(authority, sub))
        assertEquals(listOf("$sub/a.yaml"), children.column("document_id"))
        val doc = query(DocumentsContract.buildDocumentUri(authority, "$sub/a.yaml"))
        doc.use {
            it.moveToFirst()
            assertEquals(10L, it.getLong(it.getColumnIndexOrThrow("_size")))
            assertEquals("application/octet-stream", it.getString(it.getColumnIndexOrThrow("mime_type")))
        }
        val text = resolver.openInputStream(DocumentsContract.buildDocumentUri(authority, "$sub/a.yaml"))!!
            .use { String(it.readBytes()) }
        assertEquals("port: 7890", text)
    }

    @Test
    fun deletesFilesAndFoldersWithTheirContents() {
        val config = File(files, "config.json")
        val profiles = File(files, "profiles")
        for (file in listOf(config, profiles)) {
            assertTrue(DocumentsContract.deleteDocument(resolver, DocumentsContract.buildDocumentUri(authority, file.absolutePath)))
            assertFalse(file.exists())
        }
        assertEquals(emptyList<String>(), query(DocumentsContract.buildChildDocumentsUri(authority, "/")).column("_display_name"))
    }

    @Test
    fun refusesDocumentsOutsideTheFilesFolder() {
        val sibling = File(files.parentFile, "files2").apply { mkdirs() }
        File(sibling, "secret").writeText("x")
        for (id in listOf("${files.absolutePath}/../files2/secret", "${sibling.absolutePath}/secret")) {
            val uri = DocumentsContract.buildDocumentUri(authority, id)
            val row = query(uri)
            assertFalse(row.use { it.moveToFirst() })
            assertThrows(FileNotFoundException::class.java) { resolver.openInputStream(uri) }
            assertThrows(FileNotFoundException::class.java) { DocumentsContract.deleteDocument(resolver, uri) }
            assertTrue(File(sibling, "secret").exists())
        }
    }
}
