/*
 * Exercises opening, saving and speaking files on the main screen, using the test document
 * provider and pickers answered by pick. Text and PDF documents are made inside the tests, the
 * PDFs with PdfBox-Android. Opening one fills the editor or shows its pages, and a record stored
 * with Veri brings back its title, position, voice and speed. Saving writes the text back through
 * the same URI and keeps one record per file. Saving speech has the shadow engine write WAV parts
 * that must be joined into one file. As the tests use them, request code 2 is the open picker, 3
 * the save picker and 7 the speech picker.
 */
package paket.zentts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/** The file jobs: J7 to J10. */
public class FilesTest extends AppTest {

    private static String read(Uri uri) throws IOException {
        // Reads the file behind the URI, decoded with the platform's default charset.
        return new String(Files.readAllBytes(DocsProvider.fileOf(uri).toPath()));
    }

    private int storedRecord(Uri uri, String type, String title, String author, int page, int start) {
        Veri veri = new Veri(app);
        // Stores a record for the document. Its fr_FR, voice fr-fr-a and 150 come back in the
        // reopen test as the language, the voice and the speed bar's value. page and start give
        // the position the document reopens at.
        int id = veri.AddRec("2026-01-01 10:00:00", type, uri.toString(), title, author, "com.google.android.tts",
                "fr_FR", "fr-fr-a", 150, page, start, 0, 10, new byte[]{0}, "");
        veri.close();
        return id;
    }

    @Test
    public void openingATextFileShowsItsTextWithoutZenTtsLinesUnderItsName() {
        ttsMain main = start();
        // The first line starts with @ZenTTS and must not reach the editor.
        Uri story = DocsProvider.file("story.txt", "@ZenTTS|1|2\nFirst line.\nSecond line.".getBytes());
        drawer(main, R.id.open);
        pick(2, story);
        // Each remaining line ends in a line break, so the last line gains one that the file
        // lacked.
        assertEquals("First line.\nSecond line.\n", text(main));
        assertEquals("story.txt", main.getSupportActionBar().getTitle());
    }

    @Test
    public void aFileOverTheSizeLimitIsRefused() throws IOException {
        ttsMain main = start();
        // A file of 20,000,001 bytes, made without writing its content.
        Uri big = DocsProvider.file("big.txt", 20_000_001L);
        drawer(main, R.id.open);
        pick(2, big);
        assertEquals(app.getString(R.string.tooBig), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(main));

        ((EditText) main.findViewById(R.id.metin)).setText("Typed.");
        drawer(main, R.id.save);
        // The refused file was not kept as the open file, so save asks for a new one with the save
        // picker's code 3.
        assertEquals(3, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // The refused file is also left untouched.
        assertEquals(20_000_001L, DocsProvider.fileOf(big).length());
    }

    @Test
    public void aStoredFileReopensAtItsPositionWithItsVoice() {
        ttsMain main = start();
        Uri story = DocsProvider.file("story.txt", "First line.\nSecond line.".getBytes());
        // Start 12 is the first character of "Second line.", because "First line." and its line
        // break take 12 characters.
        storedRecord(story, "txt", "Story", "Ann", 0, 12);
        drawer(main, R.id.open);
        pick(2, story);
        // A stored record shows its title as "title - author" instead of the file name.
        assertEquals("Story - Ann", main.getSupportActionBar().getTitle());
        assertEquals(12, ((EditText) main.findViewById(R.id.metin)).getSelectionStart());
        assertEquals("fr-fr-a", engine().getCurrentVoice().getName());
        assertEquals(150, ((SeekBar) main.findViewById(R.id.hiz)).getProgress());
    }

    @Test
    public void saveAsWritesTheTextAndAddsAShelfRecordThatLaterSavesUpdate() throws IOException {
        ttsMain main = start();
        ((EditText) main.findViewById(R.id.metin)).setText("Hello there.");
        Uri notes = DocsProvider.file("notes.txt", new byte[0]);
        drawer(main, R.id.saveas);
        pick(3, notes);
        assertEquals("Hello there.", read(notes));
        assertEquals(app.getString(R.string.saveok), ShadowToast.getTextOfLatestToast());
        Veri veri = new Veri(app);
        detay record = veri.getRec(notes.toString());
        assertEquals("notes.txt", record.title);
        // The record keeps a picture whose decoded width is 400 pixels.
        assertEquals(400, BitmapFactory.decodeByteArray(record.image, 0, record.image.length).getWidth());
        // The new record becomes the current one, which is why the later save writes in place.
        assertEquals(record.id, main.curID);

        ((EditText) main.findViewById(R.id.metin)).setText("Changed.");
        drawer(main, R.id.save);
        assertEquals("Changed.", read(notes));
        // There is still one record, so a save updates the record rather than adding a second.
        assertEquals(1, veri.getRecs("").size());
        veri.close();
    }

    @Test
    public void savingAsAStoredFileSaysItExists() {
        ttsMain main = start();
        Uri notes = DocsProvider.file("notes.txt", new byte[0]);
        // A record already holds this URI, so save as to the same file is refused with a toast.
        storedRecord(notes, "txt", "Notes", "", 0, 0);
        ((EditText) main.findViewById(R.id.metin)).setText("New text.");
        drawer(main, R.id.saveas);
        pick(3, notes);
        assertEquals(app.getString(R.string.fileexist), ShadowToast.getTextOfLatestToast());
    }

    static byte[] pdf(String[]... pages) throws IOException {
        PDDocument document = new PDDocument();
        for (String[] lines : pages) {
            PDPage page = new PDPage(PDRectangle.A4);
            document.addPage(page);
            PDPageContentStream content = new PDPageContentStream(document, page);
            content.beginText();
            content.setFont(PDType1Font.HELVETICA, 12);
            content.newLineAtOffset(50, 750);
            for (String line : lines) {
                content.showText(line);
                content.newLineAtOffset(0, -20);
            }
            content.endText();
            content.close();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The document is saved into memory and closed before its bytes are returned.
        document.save(out);
        document.close();
        return out.toByteArray();
    }

    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Down, a move halfway and up, all within 20 ms at the same height. Going from 50 to 250
        // moves to the right.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
        idle();
    }

    @Test
    public void aPdfOpensOnItsPageAndIsReadPageAfterPage() throws IOException {
        ttsMain main = start();
        // The last line of each page is its page number, and the first sentence is split by a
        // hyphen across two lines.
        Uri book = DocsProvider.file("book.pdf", pdf(
                new String[]{"This sentence is split acr-", "oss lines and goes on here.", "1"},
                new String[]{"Page two is read next.", "2"}));
        drawer(main, R.id.open);
        pick(2, book);
        View page = main.findViewById(R.id.renderedImageView);
        assertTrue(page.isShown());
        assertNotNull(((BitmapDrawable) main.photoView.getDrawable()).getBitmap());
        // Pages count from 0, so the first page shows 0/2, and the seek bar's max is the last
        // index, 1.
        assertEquals("0/2", ((TextView) main.findViewById(R.id.pagenum)).getText().toString());
        assertEquals(1, ((SeekBar) main.findViewById(R.id.pages)).getMax());

        main.findViewById(R.id.fab).performClick();
        // The hyphen is removed and the lines are joined, the page number is dropped and the text
        // is lowercased; speech stops at the end of the first sentence.
        assertEquals("this sentence is split across lines and goes on here. ", engine().getLastSpokenText());
        // In these tests the ids read start, end and page: 0_54_0 covers the 54 characters of that
        // sentence on page 0. Its beginning queues page two.
        engineBegins("ZENTTS_0_54_0");
        assertEquals("page two is read next.\n", engine().getLastSpokenText());
        engineBegins("ZENTTS_0_23_1");
        // Done on the last page's utterance ends reading, with two utterances in all.
        engine().getUtteranceProgressListener().onDone("ZENTTS_0_23_1");
        idle();
        assertEquals(2, engine().getSpokenTextList().size());
        assertFalse(main.Devam);
    }

    @Test
    public void aPdfEndingInAPageWithoutTextIsReadToTheEnd() throws IOException {
        ttsMain main = start();
        drawer(main, R.id.open);
        pick(2, DocsProvider.file("blank.pdf", pdf(new String[]{"Page one."}, new String[]{})));
        main.findViewById(R.id.fab).performClick();
        assertEquals("page one.\n", engine().getLastSpokenText());
        // Page two has no text, so once page one is done, reading ends without a second utterance.
        engineBegins("ZENTTS_0_10_0");
        engine().getUtteranceProgressListener().onDone("ZENTTS_0_10_0");
        idle();
        assertEquals(1, engine().getSpokenTextList().size());
        assertFalse(main.Devam);
    }

    @Test
    public void pdfPagesChangeByButtonsSeekBarAndSwipeAndThePositionIsStored() throws IOException {
        ttsMain main = start();
        Uri book = DocsProvider.file("book.pdf", pdf(new String[]{"One."}, new String[]{"Two."}, new String[]{"Three."}));
        // The record is stored so that leaving the screen can write the page back into it.
        int id = storedRecord(book, "pdf", "Book", "", 0, 0);
        drawer(main, R.id.open);
        pick(2, book);
        TextView number = main.findViewById(R.id.pagenum);
        // Next, previous and the seek bar each change the page. The rightward fling then goes back
        // one page, from 2 to 1.
        main.findViewById(R.id.pagenext).performClick();
        assertEquals("1/3", number.getText().toString());
        main.findViewById(R.id.pageprev).performClick();
        assertEquals("0/3", number.getText().toString());
        ((SeekBar) main.findViewById(R.id.pages)).setProgress(2);
        assertEquals("2/3", number.getText().toString());
        fling(main.findViewById(R.id.renderedImageView), 50, 250);
        assertEquals("1/3", number.getText().toString());

        // Destroying the activity stores its current page, 1, in the record.
        controller.pause().stop().destroy();
        Veri veri = new Veri(app);
        assertEquals(1, veri.getRec(id).page);
        veri.close();
    }

    @Test
    public void pageTextJoinsSplitLinesAndDropsThePageNumber() {
        ttsMain main = start();
        String page = "A line that is long enough to be wrap-\nped here.\nShort line\n12\n";
        // "wrap-" and "ped" rejoin as "wrapped", and the final line "12" is dropped as a page
        // number.
        assertEquals("A line that is long enough to be wrapped here.\nShort line\n", main.parseText(page));
        // With nopagenum off, the number line stays in the text.
        Genel.nopagenum = false;
        assertEquals("A line that is long enough to be wrapped here.\nShort line\n12\n", main.parseText(page));
    }

    private static byte[] wav(int rate, short... samples) {
        // Writes a 44-byte PCM WAV header for mono 16-bit audio, then the samples little-endian.
        // For wav(22050, 1, -2, 3): RIFF size 36 + 6 = 42, byte rate 44100, block align 2, data
        // size 6, and 50 bytes in all.
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * samples.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(2 * samples.length);
        for (short s : samples) b.putShort(s);
        return b.array();
    }

    /** The engine writes the part it was asked for and reports it done. */
    private static void engineWrites(byte[] part) throws IOException {
        // Writes into the file the engine was last asked to synthesize to, then reports utterance
        // SSGO done, as the engine would after writing.
        Files.write(engine().getLastSynthesizeToFile().toPath(), part);
        engine().getUtteranceProgressListener().onDone("SSGO");
        idle();
    }

    @Test
    public void speechIsSavedAsOneWavJoinedFromPartsUnderTheEngineLimit() throws IOException {
        ttsMain main = start();
        // 6000 characters made of four a's and a space, repeated, so the spaces give places to
        // break the text.
        char[] words = new char[6000];
        Arrays.fill(words, 'a');
        for (int i = 4; i < words.length; i += 5) words[i] = ' ';
        ((EditText) main.findViewById(R.id.metin)).setText(new String(words));
        Uri speech = DocsProvider.file("speech.wav", new byte[0]);
        // Item 2 of the reset button's popup starts saving speech, which uses picker request 7.
        main.findViewById(R.id.reset).performClick();
        popupItem(2);
        pick(7, speech);

        // The first part sent to the engine is under 4000 characters, so the 6000-character text
        // needs two parts.
        assertTrue(engine().getLastSynthesizeToFileText().length() < 4000);
        engineWrites(wav(22050, (short) 1, (short) -2, (short) 3));
        // With one of the two parts written, the progress message ends in %50.
        assertTrue(shadowOf(main.progressDialog).getMessage().toString().endsWith("%50"));
        engineWrites(wav(22050, (short) 4, (short) 5));

        ByteBuffer saved = ByteBuffer.wrap(Files.readAllBytes(DocsProvider.fileOf(speech).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The parts are joined into one file: a single 44-byte header and 10 data bytes holding
        // the five samples from both parts.
        assertEquals(44 + 10, saved.capacity());
        assertEquals("RIFF", new String(saved.array(), 0, 4));
        assertEquals(36 + 10, saved.getInt(4));
        // Offsets 22, 24, 34 and 40 hold the channel count, sample rate, bits per sample and data
        // size.
        assertEquals(1, saved.getShort(22));
        assertEquals(22050, saved.getInt(24));
        assertEquals(16, saved.getShort(34));
        assertEquals("data", new String(saved.array(), 36, 4));
        assertEquals(10, saved.getInt(40));
        short[] samples = new short[5];
        for (int i = 0; i < 5; i++) samples[i] = saved.getShort(44 + 2 * i);
        assertArrayEquals(new short[]{1, -2, 3, 4, 5}, samples);
        assertEquals(app.getString(R.string.saveok), ShadowToast.getTextOfLatestToast());
        assertFalse(main.progressDialog.isShowing());
    }

    @Test
    public void saveAfterSavingSpeechWritesTheOpenTextFileNotTheWav() throws IOException {
        ttsMain main = start();
        ((EditText) main.findViewById(R.id.metin)).setText("Water the basil. Feed the cat.");
        Uri chores = DocsProvider.file("chores.txt", new byte[0]);
        drawer(main, R.id.saveas);
        pick(3, chores);
        Uri speech = DocsProvider.file("chores.wav", new byte[0]);
        main.findViewById(R.id.reset).performClick();
        popupItem(2);
        pick(7, speech);
        engineWrites(wav(22050, (short) 1, (short) 2));
        // Keeps the saved speech so the test can check that the next save leaves it unchanged.
        byte[] audio = Files.readAllBytes(DocsProvider.fileOf(speech).toPath());

        ((EditText) main.findViewById(R.id.metin)).append(" Buy milk.");
        drawer(main, R.id.save);
        // Save writes the open text file, not the speech file saved last.
        assertArrayEquals(audio, Files.readAllBytes(DocsProvider.fileOf(speech).toPath()));
        assertEquals("Water the basil. Feed the cat. Buy milk.", read(chores));
        assertEquals("chores.txt", main.getSupportActionBar().getTitle());
    }

    @Test
    public void aSpeechSaveThatFailsSaysSoAndClosesTheProgress() {
        ttsMain main = start();
        main.findViewById(R.id.reset).performClick();
        popupItem(2);
        pick(7, DocsProvider.file("speech.wav", new byte[0]));
        // An empty editor stops before any synthesis, shows the notext toast and closes the
        // progress dialog.
        assertEquals(app.getString(R.string.notext), ShadowToast.getTextOfLatestToast());
        assertFalse(main.progressDialog.isShowing());
        assertNull(engine().getLastSynthesizeToFileText());

        ((EditText) main.findViewById(R.id.metin)).setText("Water the basil.");
        // the engine reports the part done, but its file is gone
        main.findViewById(R.id.reset).performClick();
        popupItem(2);
        pick(7, DocsProvider.file("speech.wav", new byte[0]));
        assertTrue(engine().getLastSynthesizeToFile().delete());
        engine().getUtteranceProgressListener().onDone("SSGO");
        idle();
        // The failure toast starts with notsaved, so more detail may follow it, and the progress
        // dialog still closes.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.notsaved)));
        assertFalse(main.progressDialog.isShowing());
    }

    @Test
    public void textIsSplitUnderTheLimitAtSpaces() {
        // Each piece under the limit ends in a space, and pieces are separated by |. "hello world"
        // with limit 10 splits in two, while "ab cd" fits whole and just gains a trailing space.
        assertEquals("hello |world ", Genel.txtBreaks("hello world", 10));
        assertEquals("ab cd ", Genel.txtBreaks("ab cd", 10));
    }
}
