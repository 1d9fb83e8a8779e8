/*
 * Exercises the shelf activity, recents, and its store, Veri: adding documents through a picker
 * and a details dialog, filtering by category and search, opening a stored document back in
 * ttsMain at its saved position, editing records, changing the category of ticked items or
 * deleting them, and storing text that holds quotes. Documents come from DocsProvider as content
 * URIs built from a name and bytes, or from a name and a size. The shelf is opened from ttsMain's
 * drawer for a result, and its result intent is handed back to the controller of ttsMain through
 * answer, pairing it with the request kept in shelfAsked.
 */
package paket.zentts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The shelf: J12 to J14. */
public class ShelfTest extends AppTest {
    /**
     * The for-result request that opened the shelf, kept so its intent can be paired with the
     * shelf's result when that result goes back to ttsMain.
     */
    ShadowActivity.IntentForResult shelfAsked;

    private ActivityController<recents> openShelf(ttsMain main) {
        drawer(main, R.id.recents);
        shelfAsked = shadowOf(main).getNextStartedActivityForResult();
        // The shelf must be requested with code 6.
        assertEquals(6, shelfAsked.requestCode);
        ActivityController<recents> shelf = Robolectric.buildActivity(recents.class, shelfAsked.intent).setup();
        idle();
        return shelf;
    }

    /** The add button, the picker with the file, and the dialog's fields as they are offered. */
    private static Dialog add(ActivityController<recents> shelf, Uri file) {
        // The add button opens a picker; pick answers request 1 with the file, and the latest
        // dialog is the one offering the fields taken from it.
        shelf.get().findViewById(R.id.fab).performClick();
        pick(shelf, 1, file);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Sets only the category, keeping the title and author taken from the file name, then saves;
     * idle lets the list refresh.
     */
    private static void addWithCategory(ActivityController<recents> shelf, Uri file, String category) {
        Dialog dialog = add(shelf, file);
        ((AutoCompleteTextView) dialog.findViewById(R.id.category)).setText(category);
        dialog.findViewById(R.id.save).performClick();
        idle();
    }

    private static GridView grid(ActivityController<recents> shelf) {
        return shelf.get().findViewById(R.id.liste);
    }

    /**
     * Titles come from datayX, the list the grid currently shows, so they follow the active
     * category and search.
     */
    private static List<String> titles(ActivityController<recents> shelf) {
        List<String> titles = new ArrayList<>();
        for (detay d : shelf.get().datayX) titles.add(d.title);
        return titles;
    }

    /**
     * Grid children exist only for visible rows, so the adapter position is shifted by the first
     * visible one.
     */
    private static View item(ActivityController<recents> shelf, int position) {
        GridView grid = grid(shelf);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /**
     * Adds two text files under Novels and a two-page PDF under Papers, in that order.
     */
    private ActivityController<recents> shelfWithThree(ttsMain main) throws IOException {
        ActivityController<recents> shelf = openShelf(main);
        addWithCategory(shelf, DocsProvider.file("Alpha - Ann.txt", "One. Two. Three.".getBytes()), "Novels");
        addWithCategory(shelf, DocsProvider.file("Beta - Bob.txt", "Four.".getBytes()), "Novels");
        addWithCategory(shelf, DocsProvider.file("Gamma - Cy.pdf", FilesTest.pdf(new String[]{"Page one."}, new String[]{"Page two."})), "Papers");
        return shelf;
    }

    @Test
    public void theShelfShowsStoredDocumentsFiltersThemAndOpensOneAtItsPosition() throws IOException {
        ttsMain main = start();
        ActivityController<recents> shelf = shelfWithThree(main);
        Spinner categories = shelf.get().findViewById(R.id.category);
        // Three categories show: the all entry first, then Novels and Papers; position 0 lists
        // every document.
        assertEquals(3, categories.getCount());
        categories.setSelection(0);
        idle();
        assertEquals(3, grid(shelf).getCount());
        View first = item(shelf, 0);
        // Each item shows a cover bitmap and a line that includes the locale, en_US here.
        assertNotNull(((BitmapDrawable) ((ImageView) first.findViewById(R.id.img)).getDrawable()).getBitmap());
        assertTrue(((TextView) first.findViewById(R.id.ack)).getText().toString().contains("en_US"));

        // Position 2 is Papers, leaving only Gamma, whose progress bar maximum equals its two
        // pages.
        categories.setSelection(2);
        idle();
        assertEquals(1, grid(shelf).getCount());
        assertEquals("Gamma", ((TextView) item(shelf, 0).findViewById(R.id.title)).getText().toString());
        assertEquals(2, ((ProgressBar) item(shelf, 0).findViewById(R.id.pbar)).getMax());

        // The query "bob" matches only Beta's author, so only Beta is left in datayX.
        categories.setSelection(0);
        idle();
        ((SearchView) shelf.get().findViewById(R.id.action_search)).setQuery("bob", false);
        idle();
        assertEquals(List.of("Beta"), titles(shelf));

        // Beta's record is rewritten through Veri with its own values kept and a start of 2 as the
        // last argument, which is what ttsMain should use as the cursor.
        Veri veri = new Veri(app);
        detay beta = veri.getRec(shelf.get().datayX.get(0).id);
        veri.UpdateRec(beta.id, beta.tarih, beta.engine, beta.lang, beta.voice, beta.speed, 0, 2);
        veri.close();
        // A short touch on the cover finishes the shelf; its result, handed to ttsMain, loads
        // Beta's text with a trailing newline, sets curID, shows "Beta - Bob" as title and puts
        // the cursor at offset 2.
        touch(item(shelf, 0).findViewById(R.id.img), 20, 20, 50);
        assertTrue(shelf.get().isFinishing());
        answer(controller, shelfAsked.intent, shadowOf(shelf.get()).getResultIntent());
        assertEquals("Four.\n", text(main));
        assertEquals(beta.id, main.curID);
        assertEquals("Beta - Bob", main.getSupportActionBar().getTitle());
        assertEquals(2, ((EditText) main.findViewById(R.id.metin)).getSelectionStart());
        // Destroying ttsMain writes the cursor back, so the record still holds start 2.
        controller.pause().stop().destroy();
        veri = new Veri(app);
        assertEquals(2, veri.getRec(beta.id).start);
        veri.close();
    }

    @Test
    public void aLongPressEditsTitleAuthorAndCategory() throws IOException {
        ttsMain main = start();
        ActivityController<recents> shelf = openShelf(main);
        addWithCategory(shelf, DocsProvider.file("Alpha - Ann.txt", "One.".getBytes()), "Novels");
        int id = shelf.get().datayX.get(0).id;
        // Holding the touch for 1000 ms counts as a long press and opens the edit dialog filled
        // with the stored title.
        touch(item(shelf, 0).findViewById(R.id.img), 20, 20, 1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Alpha", ((EditText) dialog.findViewById(R.id.book)).getText().toString());
        ((EditText) dialog.findViewById(R.id.book)).setText("Alpha Two");
        ((AutoCompleteTextView) dialog.findViewById(R.id.autor)).setText("Ann Lee");
        ((AutoCompleteTextView) dialog.findViewById(R.id.category)).setText("Poems");
        dialog.findViewById(R.id.save).performClick();
        idle();
        // After saving, the grid shows the new title, Poems is the spinner's second entry, and the
        // record holds all three new values.
        assertEquals("Alpha Two", ((TextView) item(shelf, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("Poems", ((Spinner) shelf.get().findViewById(R.id.category)).getItemAtPosition(1));
        Veri veri = new Veri(app);
        detay record = veri.getRec(id);
        veri.close();
        assertEquals("Alpha Two", record.title);
        assertEquals("Ann Lee", record.autor);
        assertEquals("Poems", record.category);
    }

    @Test
    public void addingSplitsTitleAndAuthorAndStoresACover() throws IOException {
        ttsMain main = start();
        ActivityController<recents> shelf = openShelf(main);
        Uri text = DocsProvider.file("Title - Author.txt", "Some text.".getBytes());
        // "Title - Author" is split at the dash into title and author; the change button swaps the
        // two fields, so the record is saved with "Author" as its title.
        Dialog dialog = add(shelf, text);
        EditText title = dialog.findViewById(R.id.book);
        AutoCompleteTextView author = dialog.findViewById(R.id.autor);
        assertEquals("Title", title.getText().toString());
        assertEquals("Author", author.getText().toString());
        dialog.findViewById(R.id.change).performClick();
        assertEquals("Author", title.getText().toString());
        assertEquals("Title", author.getText().toString());
        dialog.findViewById(R.id.save).performClick();
        idle();

        // A three-page PDF added with an empty category is stored with maxpage 3.
        Uri pdf = DocsProvider.file("Paper.pdf", FilesTest.pdf(new String[]{"One."}, new String[]{"Two."}, new String[]{"Three."}));
        addWithCategory(shelf, pdf, "");
        Veri veri = new Veri(app);
        detay textRecord = veri.getRec(text.toString());
        detay pdfRecord = veri.getRec(pdf.toString());
        veri.close();
        assertEquals("Author", textRecord.title);
        // Covers are stored as encoded images: the text file's decodes 400 pixels wide and the
        // PDF's 200 pixels high.
        assertEquals(400, BitmapFactory.decodeByteArray(textRecord.image, 0, textRecord.image.length).getWidth());
        assertEquals(3, pdfRecord.maxpage);
        assertEquals(200, BitmapFactory.decodeByteArray(pdfRecord.image, 0, pdfRecord.image.length).getHeight());

        // Picking a file already on the shelf shows the fileexist toast.
        shelf.get().findViewById(R.id.fab).performClick();
        pick(shelf, 1, text);
        assertEquals(app.getString(R.string.fileexist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTextFileOverTheLimitIsNotAdded() throws IOException {
        ttsMain main = start();
        ActivityController<recents> shelf = openShelf(main);
        // A file just over 20,000,000 bytes, picked through the first popup entry, is refused with
        // the tooBig toast and gets no record.
        Uri big = DocsProvider.file("big.txt", 20_000_001L);
        shelf.get().findViewById(R.id.menu).performClick();
        popupItem(0);
        pick(shelf, 1, big);
        assertEquals(app.getString(R.string.tooBig), ShadowToast.getTextOfLatestToast());
        Veri veri = new Veri(app);
        assertNull(veri.getRec(big.toString()));
        veri.close();
    }

    @Test
    public void tickedItemsChangeCategoryOrAreDeleted() throws IOException {
        ttsMain main = start();
        ActivityController<recents> shelf = shelfWithThree(main);
        Spinner categories = shelf.get().findViewById(R.id.category);
        categories.setSelection(0);
        idle();
        // Short touches tick the first two checkboxes; the ticked ids are read from datayX in grid
        // order.
        touch(item(shelf, 0).findViewById(R.id.cbox), 10, 10, 50);
        touch(item(shelf, 1).findViewById(R.id.cbox), 10, 10, 50);
        List<Integer> ticked = List.of(shelf.get().datayX.get(0).id, shelf.get().datayX.get(1).id);

        // Popup entry 1 asks for one category and saves it to every ticked record.
        shelf.get().findViewById(R.id.menu).performClick();
        popupItem(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AutoCompleteTextView) dialog.findViewById(R.id.category)).setText("Done");
        dialog.findViewById(R.id.save).performClick();
        idle();
        Veri veri = new Veri(app);
        for (int id : ticked) assertEquals("Done", veri.getRec(id).category);

        // the list was read again with the new category: tick the two again
        ((CheckBox) item(shelf, 0).findViewById(R.id.cbox)).performClick();
        ((CheckBox) item(shelf, 1).findViewById(R.id.cbox)).performClick();
        // Popup entry 2 deletes the ticked records, leaving one record in the store and one item
        // in the grid.
        ticked = List.of(shelf.get().datayX.get(0).id, shelf.get().datayX.get(1).id);
        shelf.get().findViewById(R.id.menu).performClick();
        popupItem(2);
        for (int id : ticked) assertNull(veri.getRec(id));
        assertEquals(1, veri.getRecs("").size());
        veri.close();
        assertEquals(1, grid(shelf).getCount());
    }

    @Test
    public void veriStoresFindsUpdatesAndDeletesWithQuotes() {
        start();
        Veri veri = new Veri(app);
        // Single quotes in the URI, the title and later the category must survive storing and
        // lookups; the URI lookup must return the id AddRec gave.
        int id = veri.AddRec("2026-01-01 10:00:00", "txt", "content://d/O'Neil.txt", "O'Neil", "", "e", "en_US", "v", 100, 0, 0, 0, 1, new byte[]{0}, "Plays");
        assertEquals(id, veri.getRec("content://d/O'Neil.txt").id);
        // getCats lists the all entry first, then each stored category.
        assertEquals(List.of(app.getString(R.string.all), "Plays"), new ArrayList<>(veri.getCats()));
        veri.changeCat(id, "Rock'n");
        assertEquals("Rock'n", veri.getRec(id).category);
        veri.delRec(id);
        assertNull(veri.getRec(id));
        // With no record left, getRecs returns null rather than an empty list.
        assertNull(veri.getRecs(""));
        veri.close();
        // Opening and closing another Veri after the first is closed must not fail.
        new Veri(app).close();
    }
}
