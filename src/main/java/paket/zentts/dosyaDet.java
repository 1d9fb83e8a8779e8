package paket.zentts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * Details of a picked document, as its content provider reports them.
 */
public class dosyaDet {

    /**
     * The document's size in bytes as digits, or "" when the provider does not know it.
     */
    static String getSize(Context context, Uri uri) {
        String size = "";
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) size = cursor.getString(0);
            cursor.close();
        }
        return size;
    }
}
