// Stand-in for the Android support library's FileProvider: a ContentProvider that serves the
// files under the app's files directory (a single files-path ".") as content:// URIs.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Shares files of getFilesDir() as content://authority/files/relative/path, for reading and
 * writing (e.g. by a camera app writing a photo).
 */
public class FileProvider extends ContentProvider {

    /**
     * The root name is fixed here and maps only to getFilesDir(), unlike the library's
     * FileProvider, which reads its roots and their names from the provider's XML path metadata.
     */
    private static final String ROOT = "files";

    /** The content URI of a file under context.getFilesDir(). */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String relative = relativePath(context.getFilesDir(), file);
        if (relative == null) {
            throw new IllegalArgumentException("Not under the files directory: " + file);
        }
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority).appendPath(ROOT);
        for (String part : relative.split("/")) {
            builder.appendPath(part);
        }
        return builder.build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (type != null) {
                return type;
            }
        }
        return "application/octet-stream";
    }

    /** Answers the display name and size of the file. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        // This stub ignores the projection and always returns both columns, unlike the library,
        // which returns only the requested columns among these two.
        MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
        cursor.addRow(new Object[] { file.getName(), file.length() });
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fileFor(uri).delete() ? 1 : 0;
    }

    private File fileFor(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2 || !ROOT.equals(segments.get(0))) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        File root = getContext().getFilesDir();
        File file = root;
        for (String part : segments.subList(1, segments.size())) {
            file = new File(file, part);
        }
        if (relativePath(root, file) == null) {
            throw new SecurityException("Outside the files directory: " + uri);
        }
        return file;
    }

    /** The path of file below root with '/' separators, or null when it is not below root. */
    private static String relativePath(File root, File file) {
        try {
            String rootPath = root.getCanonicalPath();
            String path = file.getCanonicalPath();
            if (!path.startsWith(rootPath + File.separator)) {
                return null;
            }
            return path.substring(rootPath.length() + 1).replace(File.separatorChar, '/');
        } catch (IOException e) {
            return null;
        }
    }
}
