/*
 * Serves files from a docs folder in the app's cache under the zentts.test.docs authority, so the
 * activity reads and writes picked documents through a content resolver, as on a phone. file
 * writes a document and returns its content URI. fileOf maps a URI back to that file by its last
 * path segment, and query, getType and openFile answer from the file and its name.
 */
package paket.zentts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Test helper: the phone's document provider, serving files that a test made. */
public class DocsProvider extends ContentProvider {
    static final String AUTHORITY = "zentts.test.docs";

    static void register() {
        Robolectric.setupContentProvider(DocsProvider.class, AUTHORITY);
    }

    static File dir() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "docs");
        // The folder is created on every call, so a test can write files before any exists; mkdirs
        // does nothing when it already exists.
        dir.mkdirs();
        return dir;
    }

    /** A document with this name and content, as the picker hands it over. */
    static Uri file(String name, byte[] content) {
        try (FileOutputStream out = new FileOutputStream(new File(dir(), name))) {
            out.write(content);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    /** A document of this many bytes, all zero, without writing them. */
    static Uri file(String name, long length) {
        Uri uri = file(name, new byte[0]);
        try (RandomAccessFile f = new RandomAccessFile(fileOf(uri), "rw")) {
            // setLength extends the empty file to the given length, giving zero bytes without ever
            // holding a buffer that large.
            f.setLength(length);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return uri;
    }

    static File fileOf(Uri uri) {
        // Only the last path segment names the file, so two URIs ending in the same name map to
        // the same file.
        return new File(dir(), uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // When no projection is given, both the display name and the size are reported.
        String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns);
        MatrixCursor.RowBuilder row = cursor.newRow();
        // The cursor has one row. SIZE holds the file length as a Long, and every other requested
        // column holds the name. dosyaDet.getSize asks for SIZE alone and reads it with getString,
        // which returns the length's digits, such as 20000001.
        for (String column : columns)
            row.add(column.equals(OpenableColumns.SIZE) ? (Object) fileOf(uri).length() : uri.getLastPathSegment());
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // Only the extension decides: .pdf, .wav, and anything else is text/plain.
        return name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".wav") ? "audio/x-wav" : "text/plain";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns modes such as r, w or rw into open flags, so saves can write through the
        // same URI that was read.
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
