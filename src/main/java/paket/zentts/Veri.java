/*
 * Persists document records in the SQLite table dosya and maps its rows to detay objects. The
 * constructor opens the database through DBHelper and creates the table if it is absent; every
 * method then works on that one connection until close is called. Inserts and updates bind their
 * values to compiled statements. Lookups read rows with select * and pass each row to
 * detay.addrec, which reads columns by position, so the column order in TABLE1 must stay in step
 * with addrec.
 */
package paket.zentts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;

public class Veri {
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "zentts.db";
    private static final String DB_PATH = "/data/data/paket.zentts/databases/";
    private static final String TABLE_NAME = "dosya";
    /**
     * The column order here is the order in which detay.addrec reads by index: sixteen columns, id
     * first and category last.
     */
    private static final String TABLE1 = "CREATE TABLE dosya (  \"id\" INTEGER  PRIMARY KEY AUTOINCREMENT , " +
            "\"tarih\" TEXT , \"type\" TEXT, \"file\" TEXT, \"title\" TEXT, \"autor\" TEXT, \"engine\" TEXT, \"lang\" TEXT, \"voice\" TEXT, \"speed\" INTEGER, " +
            "\"page\" INTEGER, \"start\" INTEGER, \"maxpage\" INTEGER, \"size\" INTEGER, \"image\" BLOB, \"category\" TEXT)";
    private final Context context;
    private final SQLiteDatabase database;
    private SQLiteStatement deleteStatement;

    /**
     * Inserts one full record and returns its id, read back as the largest id in the table after
     * the insert. The loop keeps the last value the cursor yields, and 0 is returned if the query
     * gives no row. Each String and the blob must be non-null, because the bind methods reject
     * null.
     */
    public int AddRec(String tarih,String type,String file,String title,String autor,String engine,String lang,String voice,int speed,int page,int start,int maxpage,int size,byte [] image,String category)
    { int kayit;
      String sql = "INSERT INTO "+TABLE_NAME+" (tarih,type,file,title,autor,engine,lang,voice,speed,page,start,maxpage,size,image,category) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      SQLiteStatement statement = database.compileStatement(sql);
        statement.clearBindings();
        statement.bindString(1,tarih);
        statement.bindString(2,type);
        statement.bindString(3,file);
        statement.bindString(4,title);
        statement.bindString(5,autor);
        statement.bindString(6,engine);
        statement.bindString(7,lang);
        statement.bindString(8,voice);
        statement.bindLong(9,speed);
        statement.bindLong(10,page);
        statement.bindLong(11,start);
        statement.bindLong(12,maxpage);
        statement.bindLong(13,size);
        statement.bindBlob(14,image);
        statement.bindString(15,category);
        statement.executeInsert();
        statement.close();
        Cursor cursor = database.rawQuery("SELECT MAX(id) AS max_id FROM "+TABLE_NAME,null);
        kayit  = 0;
        if (cursor.moveToFirst()) {
            do {
                kayit = cursor.getInt(0); }
            while (cursor.moveToNext());
        }
        cursor.close();
        return  kayit;
    }
    /**
     * Updates the reading settings and position of the row with the given id. It returns true
     * however many rows changed, including none.
     */
    public boolean  UpdateRec(int id,String tarih,String engine,String lang,String voice, int speed,int page,int start)
    { String sql = "UPDATE  "+TABLE_NAME+" SET tarih=?,engine=?,lang=?,voice=?,speed=?,page=?,start=? where id =?";
        SQLiteStatement statement = database.compileStatement(sql);
        statement.clearBindings();
        statement.bindString(1,tarih);
        statement.bindString(2,engine);
        statement.bindString(3,lang);
        statement.bindString(4,voice);
        statement.bindLong(5,speed);
        statement.bindLong(6,page);
        statement.bindLong(7,start);
        statement.bindLong(8,id);
        statement.executeUpdateDelete();
        statement.close();
        return true;
    }
    /**
     * Stores the page count and thumbnail blob for one row; like the other updates, it returns
     * true even when no row matches.
     */
    public boolean UpdateDoc(int id,int maxpage,byte [] image)
    { String sql = "UPDATE  "+TABLE_NAME+" SET maxpage=?,image=? where id =?";
        SQLiteStatement statement = database.compileStatement(sql);
        statement.clearBindings();
        statement.bindLong(1,maxpage);
        statement.bindBlob(2,image);
        statement.bindLong(3,id);
        statement.executeUpdateDelete();
        statement.close();
        return true;
    }

    public boolean UpdateCat(int id,String category,String title,String autor)
    { String sql = "UPDATE  "+TABLE_NAME+" SET category=?,title=?,autor=? where id =?";
        SQLiteStatement statement = database.compileStatement(sql);
        statement.clearBindings();
        statement.bindString(1, category);
        statement.bindString(2,title);
        statement.bindString(3,autor);
        statement.bindLong(4,id);
        statement.executeUpdateDelete();
        statement.close();
        return true;
    }

    public boolean changeCat(int id,String category)
    { String sql = "UPDATE  "+TABLE_NAME+" SET category=? where id =?";
      SQLiteStatement statement = database.compileStatement(sql);
        statement.clearBindings();
        statement.bindString(1,category);
        statement.bindLong(2,id);
        statement.executeUpdateDelete();
        statement.close();
        return true;
    }

     public void deleteDb()
     { this.context.deleteDatabase(DB_PATH+DATABASE_NAME); }

    /**
     * Runs the given SQL; any exception is caught and dropped, so a failing statement returns
     * without notice.
     */
    public void ExecSql( String sql ) {
        try {
            database.execSQL( sql );
        } catch (Exception e) {}
    }
    /**
     * Opens the database file. When the file does not yet exist, each getter builds it first: the
     * writable getter creates the dosya table, and the readable getter copies a prepared file from
     * the assets path databases/<name>. onCreate and onUpgrade do nothing, so a version change
     * alters no schema.
     */
    public class DBHelper extends SQLiteOpenHelper {

        Context context;
        File dbFile;
        String  dbName ;
        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
            super(context, name, factory, version);
            this.context = context;
            this.dbName = name;
            dbFile = context.getDatabasePath(name) ;
        }

        @Override
        public synchronized SQLiteDatabase getWritableDatabase( ) {
            // The first open creates an empty file. The table is made here and that handle is
            // closed, so the final call below reopens the new database.
            if( !dbFile.exists() )
            {
                SQLiteDatabase sqLitedb ;
                sqLitedb = super.getWritableDatabase();
                sqLitedb.execSQL(TABLE1);
                sqLitedb.getPath();
                sqLitedb.close();

            }
            return  super.getWritableDatabase();
        }
        @Override
        public synchronized SQLiteDatabase getReadableDatabase( ) {
            if( !dbFile.exists())
            {
                SQLiteDatabase db = super.getReadableDatabase();
                // super.getReadableDatabase creates the file first, so copyDataBase can overwrite
                // it at the path it reports.
                copyDataBase(db.getPath());
            }
            return	super.getReadableDatabase();
        }
        private void copyDataBase(String dbPath) {
            try {
                InputStream assestDB = this.context.getAssets().open("databases/" + dbName);
                // false opens the file for overwriting, so the asset replaces the empty database
                // instead of being appended to it.
                OutputStream appDB = new FileOutputStream(dbPath, false);
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1 KB chunks until read returns -1 at the end of the asset. An
                // IOException is only printed, leaving whatever was already written.
                while ((length = assestDB.read(buffer)) > 0) {
                    appDB.write(buffer, 0, length);
                }
                appDB.flush();
                appDB.close();
                assestDB.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onCreate(SQLiteDatabase db) { }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
    }

   /**
    * Builds the category list: the localized "all" entry first, then each distinct category in
    * ascending order. The condition category > '' skips NULL and empty categories, and GROUP BY
    * collapses duplicates, so max(category) is simply each group's value.
    */
   public Vector<String> getCats(){
        Vector<String> veri = new Vector<String>();
        veri.add(Genel.getString(R.string.all));
        String sql ="select max(category) as cat from "+TABLE_NAME+" WHERE category > '' GROUP BY category ORDER BY  category ";
        Cursor cursor = database.rawQuery(sql,null);
        if (cursor.moveToFirst()) {
            do {
                veri.add(cursor.getString(0)); }
            while (cursor.moveToNext());
        }
        if (cursor!= null && !cursor.isClosed()) {
            cursor.close();
        }
        return veri;
    }

    public detay getRec(int id)
    {
        Cursor cursor = database.rawQuery("select * from dosya where id = '"+id+"'  ",null);
        detay result   = new detay();
        boolean	found= false;
        if (cursor.moveToFirst())
            { result.addrec(cursor);
              found=true;}
        if (cursor!= null && !cursor.isClosed()) { cursor.close();    }
        if (found) return  result;  else return null;
    }

    public detay getRec(String file)
    {
        // Doubles each single quote so the name stays inside the SQL string literal; for example,
        // O'Neil.pdf becomes O''Neil.pdf.
        file = file.replace("'","''");
        Cursor cursor = database.rawQuery("select * from dosya where file = '"+file+"'  ",null);
        detay result   = new detay();
        boolean	found= false;
        if (cursor.moveToFirst())
        {
            result.addrec(cursor);
            found=true;}
        if (cursor!= null && !cursor.isClosed()) { cursor.close();    }
        if (found) return  result;  else return null;
    }

    /**
     * tum is appended after "select * from dosya", so it must be a clause such as WHERE or ORDER
     * BY; an empty tum sorts by tarih, newest first. The result is null, not an empty list, when
     * no row matches.
     */
    public ArrayList<detay> getRecs(String tum)
    { detay ListenRec;
        ArrayList<detay> veri = new ArrayList<>();
        String sql= tum.length()>0?"select * from dosya "+ tum:
               "select * from dosya order by tarih DESC ";
        Cursor cursor = database.rawQuery(sql,null);
        if (cursor.moveToFirst()) {
            do {
                ListenRec = new detay();
                ListenRec.addrec(cursor);
                veri.add(ListenRec); }
            while (cursor.moveToNext());
        }else veri=null;
        if (cursor!= null && !cursor.isClosed()) {
            cursor.close();
        }
        return veri;
    }

   public void delAll()
    {
        String sql = "DELETE FROM "+TABLE_NAME;
        deleteStatement = database.compileStatement(sql);
        deleteStatement.executeInsert();
        deleteStatement.close();
    }

    /**
     * Deletes the row with the given id; any exception is caught, so a failed statement returns
     * without notice.
     */
    public void delRec(int id)
    { try {
        String sql = "DELETE FROM " + TABLE_NAME+ " Where id = "+ id;
        deleteStatement = database.compileStatement(sql);
        deleteStatement.executeInsert();
        deleteStatement.close();
    }catch (Exception e)
      {
    }
    }

    public void close()
    {   database.close();
    }

    /**
     * Opening through DBHelper creates the file and table on first run; the Tbexist check then
     * creates the table if the file exists without it.
     */
    public  Veri(Context context)
    {
        this.context = context;
        DBHelper openHelper = new DBHelper(context,DATABASE_NAME, null, DATABASE_VERSION);
        this.database = openHelper.getWritableDatabase();
        if (!Tbexist(TABLE_NAME))
            database.execSQL(TABLE1);
    }

    /**
     * Checks sqlite_master for a table, or, given a table.column name, for a table whose CREATE
     * text contains that column. For dosya.category, the table name must be dosya and its SQL must
     * contain "category" in quotes followed by a space, or category followed by a space. Any
     * exception gives false.
     */
    boolean Tbexist(String TableName)
    {   boolean exists;
        Cursor cursor;
        String query;
        int count= 0;
        exists=false;
        try {
            if (TableName.contains("."))
            {
                String arry[] = TableName.split("\\.");
                query = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='" +
                        arry[0]+"' and  ( sql like '%\""+arry[1]+"\" %'  or sql like '%"+arry[1]+" %' ) ";
            }
            else query = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='" +
                         TableName+"'";
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) count = cursor.getInt(0);
            if (cursor != null && !cursor.isClosed()) cursor.close();
            if (count != 0 ) exists = true;
        }
        catch  (Exception e) {}
        return  exists;
    }

    /**
     * Maps null to the empty string and returns any other value unchanged.
     */
    String IsNull(String txt)
    {
        return txt==null?"":txt;
    }

}
