/*
 * Exposes the app's private files directory to the Storage Access Framework as a single root whose
 * document IDs are absolute paths. The ID "/" stands for the root and means the files directory
 * when children are listed. Every other ID goes through resolveDocument, so listing, querying and
 * opening and deleting all share one containment check. addFileRow builds the rows for both listings and
 * single-document queries, and the IDs it emits are absolute paths that later calls can pass
 * straight back in.
 */
package com.mivario.clash.service;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import kotlin.io.FilesKt;

public final class FilesProvider extends DocumentsProvider {
    /**
     * Column set used when the caller passes a null projection, for child listings and
     * single-document queries.
     */
    public static final String[] DEFAULT_DOCUMENT_PROJECTION = new String[]{"document_id", "_display_name", "mime_type", "flags", "_size"};
    public static final String[] DEFAULT_ROOT_PROJECTION = new String[]{"root_id", "flags", "icon", "title", "summary", "document_id"};

    @Override
    public boolean onCreate() {
        // No setup is needed here; each query fetches the context itself and handles it being
        // null.
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        String[] columns = projection == null ? DEFAULT_ROOT_PROJECTION : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        MatrixCursor.RowBuilder row = cursor.newRow();
        // With a caller-supplied projection, MatrixCursor silently drops any value whose column
        // was not requested, so all columns can be added unconditionally.
        row.add("root_id", "0");
        // Root.FLAG_LOCAL_ONLY
        row.add("flags", Integer.valueOf(2));
        row.add("icon", Integer.valueOf(2131165353));
        row.add("title", "FlClash");
        row.add("summary", "Data");
        // Root document ID "/" is the special value that queryChildDocuments maps to the files
        // directory.
        row.add("document_id", "/");
        return cursor;
    }

    private File resolveDocument(String documentId) {
        Context context = getContext();
        if (context == null || documentId == null) {
            return null;
        }
        try {
            // Canonical paths collapse ".." and symlinks, so an ID such as
            // ".../files/../shared_prefs" canonicalizes outside the base and is rejected.
            String basePath = context.getFilesDir().getCanonicalPath();
            File file = new File(documentId);
            String path = file.getCanonicalPath();
            // Appending the separator stops a sibling such as ".../files2" from passing a bare
            // prefix match against ".../files".
            if (path.equals(basePath) || path.startsWith(basePath + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            // An I/O failure during canonicalization is treated the same as an ID outside the
            // base.
            return null;
        }
        return null;
    }

    public static void addFileRow(MatrixCursor cursor, File file) {
        MatrixCursor.RowBuilder row = cursor.newRow();
        // Absolute path as ID keeps IDs round-trippable through resolveDocument.
        row.add("document_id", file.getAbsolutePath());
        row.add("_display_name", file.getName());
        row.add("_size", Long.valueOf(file.length()));
        // Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE
        row.add("flags", Integer.valueOf(6));
        // Only two MIME types are reported, so every regular file appears as generic binary data.
        row.add("mime_type", file.isDirectory() ? "vnd.android.document/directory" : "application/octet-stream");
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        File parentDir;
        String[] columns = projection == null ? DEFAULT_DOCUMENT_PROJECTION : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        // "/" needs its own branch because resolveDocument would reject it, since it does not
        // canonicalize under the files directory.
        if (parentDocumentId.equals("/")) {
            Context context = getContext();
            parentDir = context != null ? context.getFilesDir() : null;
        } else {
            parentDir = resolveDocument(parentDocumentId);
        }
        if (parentDir == null) {
            throw new FileNotFoundException("Parent directory not found");
        }
        File[] listed = parentDir.listFiles();
        // listFiles returns null when the path is not a readable directory, which then yields an
        // empty cursor instead of an error.
        File[] children = listed != null ? listed : new File[0];
        for (File file : children) {
            addFileRow(cursor, file);
        }
        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        String[] columns = projection == null ? DEFAULT_DOCUMENT_PROJECTION : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        // Rejected IDs produce an empty cursor here rather than an exception.
        File file = "/".equals(documentId) ? new File(documentId) : resolveDocument(documentId);
        if (file != null) {
            addFileRow(cursor, file);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        File file = resolveDocument(documentId);
        if (file == null) {
            throw new FileNotFoundException("Document not found");
        }
        // parseMode turns strings such as "r", "w" or "rw" into open flags; the root ID "/" always
        // fails here because resolveDocument rejects it.
        ParcelFileDescriptor open = ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        return open;
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        File file = resolveDocument(documentId);
        // A folder goes with its contents; the root ID "/" fails here as in openDocument.
        if (file == null || !FilesKt.deleteRecursively(file)) {
            throw new FileNotFoundException("Document not deleted");
        }
    }
}
