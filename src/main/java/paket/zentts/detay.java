/*
 * Holds one dosya row in memory, plus a selected flag used by the list's checkboxes. addrec fills
 * the fields from the cursor's current row by column index 0 through 15, in the order TABLE1
 * declares them.
 */
package paket.zentts;

import android.database.Cursor;

public class detay {
    int id;
    String tarih;
    String type;
    String file;
    String title;
    String autor;
    String engine;
    String lang;
    String voice;
    int speed;
    int page;
    int start;
    int maxpage;
    int size;
    byte [] image;
    String category;
    boolean selected;
    void addrec(Cursor cursor)
    {   int i = 0;
        this.id       = cursor.getInt(i++);
        this.tarih    = cursor.getString(i++);
        this.type     = cursor.getString(i++);
        this.file     = cursor.getString(i++);
        this.title    = cursor.getString(i++);
        this.autor    = cursor.getString(i++);
        this.engine   = cursor.getString(i++);
        this.lang     = cursor.getString(i++);
        this.voice    = cursor.getString(i++);
        this.speed    = cursor.getInt(i++);
        this.page     = cursor.getInt(i++);
        this.start    = cursor.getInt(i++);
        this.maxpage  = cursor.getInt(i++);
        this.size     = cursor.getInt(i++);
        this.image    = cursor.getBlob(i++);
        this.category = cursor.getString(i++);
        // selected is not a stored column, so every freshly loaded record starts unchecked.
        this.selected =  false;
    }
}
