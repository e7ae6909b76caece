package mobi.almenex.djnamemixer.tool.AppContent;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked audio Uri into a file path: file Uris give their path, content Uris the path in
 * their data column.
 */
public class UriPathResolver {

    public static String getPath(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // A null cursor, a missing data column and an empty result all give null, so callers
            // must handle a null path.
            if (cursor == null) return null;
            try {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
            } finally {
                cursor.close();
            }
        }
        // Any scheme other than content, such as file, is taken as is: the path part of the Uri is
        // returned.
        return uri.getPath();
    }
}
