/*
 * Shows the saved library of PDF and plain-text books on a shelf grid, filtered by a category
 * spinner and a search box, and returns the tapped book's id to the calling activity. Adding a
 * book runs addbook, then onActivityResult, then askCategory(0), whose dialog calls addStat;
 * long-pressing a book reopens the same dialog, which then calls updateStat. Each list or category
 * change reloads from the Veri database: getCats refills the spinner, the spinner listener and the
 * search box call getBooks, and getBooks replaces datayX and adapterX, which the click, delete and
 * category-change handlers then index into. The fields dosyaUri, size and filetype carry the
 * picked file's details from onActivityResult through askCategory to the dialog's save handler.
 */
package paket.zentts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class recents extends AppCompatActivity {
    /**
     * Category names backing the spinner and the category autocomplete in both dialogs; getCats
     * replaces it and turns a null result into an empty vector.
     */
    private Vector<String> categories = new Vector<>();
    Context context ;
    AlertDialog.Builder dlgAlert;
    Button fab, menu;
    shelf liste ;
    SearchView bsearch;
    Uri dosyaUri;
    TlisteA adapterX;
    Spinner categoriex;
    /**
     * While false, onItemSelected returns without reloading; getCats clears it while it swaps the
     * spinner adapter.
     */
    boolean doCat=false;
    ArrayAdapter catAdaptor ;
    /**
     * Current book list, passed by reference to adapterX, so a grid position indexes straight into
     * it.
     */
    ArrayList<detay> datayX ;
    /**
     * Set by askCategory(0) from the picked file's _size column and its MIME extension, then
     * passed to addStat when the dialog is saved.
     */
    int size=0;
    String filetype="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.recents);

        context=this;
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        categoriex = findViewById(R.id.category);

        categoriex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (!doCat) return;

                // Position 0 means no category filter and is passed on as the empty string.
                String cat= position>0 ? categories.get(position) : "";

                getBooks(cat, "");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        menu=findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showPopupOption(view);
            }
        });

        liste =  findViewById(R.id.liste);
        liste.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick(AdapterView parent, View v, int position, long id) {

                // The grid position is valid in datayX because the adapter was built from this
                // same list.
                detay temp= datayX.get(position);

                Intent i = new Intent();

                i.putExtra("id", temp.id);
                // The caller reads the chosen book under the extra "id".
                setResult(RESULT_OK, i);
                finish();

            }
        });


        liste.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                detay temp= datayX.get(position);
                // A positive id opens the dialog in edit mode, prefilled from the stored record.
                askCategory(temp.id);
                return true;
            } });


        fab= findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addbook();
            }
        });



        bsearch =  findViewById(R.id.action_search);
        bsearch.setQueryHint(context.getResources().getString(R.string.searchHint));
        bsearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // The spinner's displayed text is passed as the category; getBooks turns the
                // all-entry text into no filter.
                getBooks(categoriex.getSelectedItem().toString(), query);
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke, not only on submit.
                getBooks(categoriex.getSelectedItem().toString(), newText);
                return false;
            }
        });


        // getCats must run before selectCat, which looks the name up in the adapter getCats
        // creates.
        getCats();
        selectCat("");

    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode!=RESULT_OK) return;

        // Request code 1 is the one addbook starts the picker with.
        if (requestCode == 1) {


            dosyaUri = data.getData() ;


            // Persisting the grant keeps the stored URI readable after the app restarts, when the
            // book is opened again from its saved URI string.
            getContentResolver().takePersistableUriPermission(dosyaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


            // Id 0 tells askCategory to treat dosyaUri as a new file.
            askCategory(0);

        }



    }



	@Override
	public void onResume() {

        super.onResume();
	}


    public void onDestroy() {
        super.onDestroy();
    }


    void addbook() {

            String[] mimetypes = {"application/pdf","text/plain"};
            Intent i = new Intent();
            // The wildcard type together with EXTRA_MIME_TYPES limits the picker to PDF and plain
            // text.
            i.setType("*/*");
            // ACTION_OPEN_DOCUMENT yields a URI whose permission can be persisted in
            // onActivityResult.
            i.setAction(Intent.ACTION_OPEN_DOCUMENT);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


            i.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            Intent ix = Intent.createChooser(i, "Select File");
            startActivityForResult(ix, 1);


      }


    private void showPopupOption(View view) {

        try {


            PopupMenu popup = new PopupMenu(this, view);
            popup.getMenuInflater().inflate(R.menu.book_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {


                    int id = menuItem.getItemId();
                    if (id == R.id.addbook) {

                         addbook();

                    } else if (id == R.id.change) {
                        changeCategory();

                    } else if (id == R.id.delete) {

                        Veri db = new Veri(context);
                        // Removing through the iterator lets the loop drop entries from datayX
                        // while walking it; each selected book is deleted from the database and
                        // from the list the adapter shows.
                        Iterator<detay> it = datayX.iterator();
                        while(it.hasNext()) {
                            detay temp = it.next();
                            if(temp.selected) {
                                db.delRec(temp.id);
                                it.remove();
                            }
                        }

                        db.close();
                        adapterX.notifyDataSetChanged();

                    }

                    return true;
                }
            });


            // MenuPopupHelper is used so the menu icons are drawn; the cast relies on the popup's
            // menu being a MenuBuilder, and any exception here is printed rather than thrown.
            MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder) popup.getMenu(), view);
            menuHelper.setForceShowIcon(true);
            menuHelper.setGravity(Gravity.END);
            menuHelper.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();
        return true;
    }


    void updateStat( int id, String category, String title, String autor  ) {

        Veri db = new Veri(this.context);
        db.UpdateCat(id, category, title, autor);
        db.close();
        Toast.makeText(context, context.getResources().getString(R.string.saveok), Toast.LENGTH_LONG).show();
        // Reloads the categories, since the edit may add or empty one, while keeping the current
        // spinner choice.
        refreshCat();

    }




    void addStat( Uri url, String category, String title, String autor  , int size, String ext) {

        Veri db = new Veri(this.context);
        // A book is identified by its URI string; a duplicate shows a message and nothing is
        // written.
        detay realdata = db.getRec(url.toString());

        if (realdata != null) {
            Toast.makeText(context, context.getResources().getString(R.string.fileexist), Toast.LENGTH_LONG).show();
            return;
        }

        byte[] thePictureAsBytes=null;

        int pageCount=0;

        if (ext.equals("pdf")) {

            PdfRenderer mPdfRenderer;
            try {
                // create a new renderer
                ParcelFileDescriptor mFileDescriptor = getContentResolver().openFileDescriptor(url, "r");
                mPdfRenderer = new PdfRenderer(mFileDescriptor);
                pageCount = mPdfRenderer.getPageCount();
            } catch (Exception e) {
                // If the file can't be opened or parsed as a PDF, nothing is saved.
                Toast.makeText(context, "PDF open error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                db.close();
                return;
            }


            // Only page 0 is rendered, as the cover thumbnail.
            PdfRenderer.Page mCurrentPage = mPdfRenderer.openPage(0);

            // create a new bitmap

            int origW = mCurrentPage.getWidth();
            int origH = mCurrentPage.getHeight();

            int maxDim = 200;

            // Scaling by the smaller ratio fits the thumbnail in a 200 by 200 box and keeps the
            // aspect ratio: a 400 by 800 page gives sX 0.5, sY 0.25, p 0.25 and a 100 by 200
            // bitmap.
            float sX = (float) maxDim / (float) origW;
            float sY = (float) maxDim / (float) origH;
            float p = Math.min(sX, sY);
            int newW = (int) (origW * p);
            int newH = (int) (origH * p);




            Bitmap bitmap = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);

            // render the page on the bitmap
            mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

            // close the current page
            mCurrentPage.close();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            thePictureAsBytes = baos.toByteArray();

            mPdfRenderer.close();


        } else {


            // Text files get a generated cover showing title and author instead of a rendered
            // page.
            Bitmap texbit = getTxtPic(title, autor);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            texbit.compress(Bitmap.CompressFormat.PNG, 100, baos);
            thePictureAsBytes = baos.toByteArray();
        }






        // The current speech settings are stored with the book, so each book keeps the engine,
        // language, voice and rate in effect when it was added.
        int speed = Genel.konus.getSpeechRate();
        String lang = Genel.konus.getCurrentLang();
        String engine = Genel.konus.getCurrentEngine();
        String voice = Genel.konus.getCurrentVoice();



        // pageCount stays 0 for text files; the timestamp from getDateTime is the tarih value
        // getBooks sorts on.
        db.AddRec(getDateTime(), ext, url.toString(), title, autor, engine, lang, voice, speed, 0, 0, pageCount, size, thePictureAsBytes, category);

        Toast.makeText(context, context.getResources().getString(R.string.saveok), Toast.LENGTH_LONG).show();

        db.close();
        // Reloading categories and selecting the saved one lets the spinner listener reload the
        // grid under that category.
        getCats();
        selectCat(category);


    }





    void getBooks(String cat, String search) {

        // The localized all-entry text means no category filter.
        cat = cat.equals(Genel.getString(R.string.all)) ? "" : cat;


        Veri db = new Veri(this);


        String s="";
        if (cat.length()>0) {
            // escape quotes for the SQL string literal
            cat= cat.replace("'","''");
            s+= "WHERE " + " category = '"+cat+"' ";
        }

        if (search.length()>0) {
            search= search.replace("'","''");
            // The search condition joins an existing category condition with and, or starts the
            // WHERE clause itself.
            s += s.length()==0 ? "WHERE " : " and ";
            // For category Kid's and search sea, s becomes WHERE category = 'Kid''s' and ( title
            // LIKE '%sea%' or autor LIKE '%sea%' ) ORDER BY tarih DESC.
            s += " ( title LIKE '%" + search + "%' or " + " autor LIKE '%" + search + "%' ) ";
        }

        s += " ORDER BY tarih DESC";

        // getRecs receives only the WHERE and ORDER BY tail built above; a null result is handled
        // below.
        datayX = db.getRecs(s );



        db.close();

        // An empty list keeps the click, delete and category handlers from iterating or indexing
        // null.
        if (datayX==null) datayX = new ArrayList<detay>();



        // A new adapter is built on every call, bound to the fresh datayX.
        adapterX = new TlisteA(this, R.layout.drop,datayX,0);

        liste.setAdapter(adapterX);
        adapterX.notifyDataSetChanged();
    }




    void getCats() {

        Veri db = new Veri(this);



        categories = db.getCats();

        db.close();
        if (categories==null) categories = new Vector<>();

        doCat=false;
        catAdaptor = new ArrayAdapter<>(context,R.layout.dropshelf,categories);
        categoriex.setAdapter(catAdaptor);
        catAdaptor.notifyDataSetChanged();
        doCat=true;


    }



    void selectCat(String cat) {

        // ArrayAdapter.getPosition matches by equals and returns -1 when the name is absent.
        int position = catAdaptor.getPosition(cat);
        categoriex.setSelection(position);

    }



    private String getDateTime() {

        // The fixed pattern sorts as text in time order, which getBooks relies on with ORDER BY
        // tarih DESC; Locale.ENGLISH keeps the digits ASCII.
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH );
        Date date = new Date();
        return dateFormat.format(date);
    }


    void askCategory(int id) {


        String docName;
        String catName="";
        String autName="";
        Veri db = new Veri(context);


        // Edit mode: the dialog is prefilled from the stored record.
        if (id>0) {

            detay realdata = db.getRec(id);

            if (realdata == null) {
                db.close();
                Toast.makeText(context, context.getResources().getString(R.string.fileexist), Toast.LENGTH_LONG).show();
                return;
            }


            docName = realdata.title;
            autName = realdata.autor;
            catName = realdata.category;



        } else {

            // New-file mode: a URI already in the library is refused before the dialog opens.
            detay realdata = db.getRec(dosyaUri.toString());

            if (realdata != null) {
                db.close();
                Toast.makeText(context, context.getResources().getString(R.string.fileexist), Toast.LENGTH_LONG).show();
                return;
            }


            String scheme = dosyaUri.getScheme();

            // The display name comes from the path for file URIs and from the provider's
            // _display_name column for content URIs, where _size is also read into size.
            if (scheme.equals("file")) {
                docName = dosyaUri.getLastPathSegment();
            } else if (scheme.equals("content")) {


                Cursor cursor = getContentResolver().query(dosyaUri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    docName = cursor.getString(cursor.getColumnIndex("_display_name"));
                    size = cursor.getInt(cursor.getColumnIndex("_size"));
                } else {
                    docName = "";
                }
                if (cursor != null) cursor.close();

            } else {
                docName = "";
            }

            // Title and author come from a name like Title - Writer.pdf: the extension is removed
            // and the rest split on a hyphen, giving Title and Writer; with more hyphens only the
            // first two parts are used, and without one the author stays empty.
            docName = docName.replace(".pdf", "");
            docName = docName.replace(".txt", "");
            autName = "";
            String[] ssplit = docName.split("-");
            docName = ssplit[0].trim();
            if (ssplit.length > 1) autName = ssplit[1].trim();

            ContentResolver cR = context.getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();

            // The resolver's MIME type maps to an extension, e.g. application/pdf to pdf and
            // text/plain to txt; addStat renders a PDF thumbnail only for pdf.
            filetype = mime.getExtensionFromMimeType(cR.getType(dosyaUri));

            if (filetype.equals("txt")) {
                // Text files larger than 200000 * 100 = 20,000,000 bytes, as reported by _size,
                // are refused before the dialog opens.
                if (size > 200000 * 100) {
                    Toast.makeText(context, context.getResources().getString(R.string.tooBig), Toast.LENGTH_SHORT).show();
                    db.close();
                    return;
                }


            }


        }

        db.close();

        final Dialog dialog = new Dialog(context);

        dialog.setContentView(R.layout.loadf);


        Button save = dialog.findViewById(R.id.save);
        ImageView escx = dialog.findViewById(R.id.escx);
        ImageView change = dialog.findViewById(R.id.change);
        EditText book = dialog.findViewById(R.id.book);
        AutoCompleteTextView category = dialog.findViewById(R.id.category);
        AutoCompleteTextView autor = dialog.findViewById(R.id.autor);

        // Suggests existing categories while typing.
        category.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, categories));

        category.setText(catName);
        book.setText(docName);

        autor.setText(autName);

        // The title and author swap button is offered only for new files, whose names come from
        // the file-name guess.
        if (id>0) change.setVisibility(View.GONE);


        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs after askCategory has returned, so it reads dosyaUri, size and filetype
                // from the fields as they stand when saving.
                String cat = category.getText().toString();

                String docName = book.getText().toString();
                String autName = autor.getText().toString();

                cat = cat.equals(Genel.getString(R.string.all)) ? "" : cat;
                // Id 0 adds a new record with the file details gathered above; any other id
                // updates the existing record.
                if (id==0) addStat(dosyaUri, cat, docName, autName, size, filetype);
                else updateStat(id, cat, docName, autName);


                dialog.dismiss();


            }});


        escx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }});



        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the title and author fields, for file names written as Writer - Title.
                String x = book.getText().toString();
                book.setText(autor.getText());
                autor.setText(x);

            }});



        dialog.show();


    }




    void changeCategory() {


        final Dialog dialog = new Dialog(context);

        dialog.setContentView(R.layout.catf);


        Button save = dialog.findViewById(R.id.save);
        ImageView escx = dialog.findViewById(R.id.escx);
        AutoCompleteTextView category = dialog.findViewById(R.id.category);

        category.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, categories));

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cat = category.getText().toString();

                cat = cat.equals(Genel.getString(R.string.all)) ? "" : cat;

                Veri db = new Veri(context);
                // The typed category is applied to every book in the current list whose selected
                // flag is set.
                for (detay temp : datayX) {
                    if (temp.selected) {
                        db.changeCat(temp.id, cat);
                    }
                }

                db.close();



                dialog.dismiss();

                // The refresh runs after the database is closed, so the spinner shows categories
                // that appeared or vanished.
                refreshCat();

            }});


        escx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }});

        dialog.show();


    }



    void refreshCat() {

        // The current choice is remembered by name, because getCats rebuilds the adapter and
        // positions may shift.
        String selected= categoriex.getSelectedItem().toString();

        getCats();
        selectCat(selected);

    }



    Bitmap getTxtPic(String docName, String autName) {


        // A mutable ARGB_8888 copy is made because a Canvas can only draw into a mutable bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.txt5).copy(Bitmap.Config.ARGB_8888, true);


        Canvas textPic = new Canvas(bitmap);

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(60);

        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);


        // Title, a blank line and author are wrapped and centered within the bitmap width minus
        // 90; with the 70,50 translation below, a 600 px wide image gets text from x 70 to 580.
        StaticLayout staticLayout = new StaticLayout(docName +"\n\n"+autName,
                textPaint, textPic.getWidth()-90,
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

        textPic.translate(70, 50);
        staticLayout.draw(textPic);

        return bitmap;
    }

}
