/*
 * Checks the main screen's reading aloud, languages and voices, search, paste, new text, rating
 * and leaving. Reading is driven by hand: a click on fab queues the first sentence, and each
 * engineBegins call with an utterance id moves the selection and queues the next sentence. Devam
 * shows whether reading goes on. Preferences and stored state are checked across a destroy and a
 * new start.
 */
package paket.zentts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.speech.tts.Voice;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** The main screen's jobs: J2 to J6, J20 and J21. */
public class MainScreenTest extends AppTest {

    private EditText editorWith(ttsMain main, String text) {
        EditText editor = main.findViewById(R.id.metin);
        editor.setText(text);
        // Leaves the cursor at the end of the text; as the first test shows, reading from there
        // starts at the beginning.
        editor.setSelection(text.length());
        return editor;
    }

    @Test
    public void readAloudSpeaksEachSentenceSelectedAndRewindsAtTheEnd() {
        ttsMain main = start();
        EditText editor = editorWith(main, "One. Two. Three.");
        main.findViewById(R.id.fab).performClick();
        // Only the first sentence is queued, lowercased and with its trailing space.
        assertEquals(Collections.singletonList("one. "), engine().getSpokenTextList());

        // The id reads start, end and page, so 0_5_0 is "one." from 0 to 5. That span becomes the
        // selection while "two." is queued.
        engineBegins("ZENTTS_0_5_0");
        assertEquals(0, editor.getSelectionStart());
        assertEquals(5, editor.getSelectionEnd());
        assertEquals(Arrays.asList("one. ", "two. "), engine().getSpokenTextList());
        assertTrue(main.Devam);

        // the engine begins the second sentence; the third is queued and, done, ends the text
        engineBegins("ZENTTS_5_10_0");
        assertEquals(Arrays.asList("one. ", "two. ", "three."), engine().getSpokenTextList());
        assertFalse(main.Devam);
        // When reading ends, the cursor goes back to 0.
        assertEquals(0, editor.getSelectionEnd());
    }

    @Test
    public void sentencesSplitAtTheirBoundsAndAnEmptyTextStopsAtOnce() {
        ttsMain main = start();
        editorWith(main, "Hi. Yo.");
        // In "Hi. Yo." the first sentence runs from 0 to 4, including its space.
        curPos first = main.get_Sentence(0);
        assertEquals("hi. ", first.text);
        assertEquals(4, first.endPos);
        assertEquals(4, main.get_Sentence(4).startPos);
        assertEquals("yo.", main.get_Sentence(4).text);
        // At 7, the text's length, there is no sentence left.
        assertNull(main.get_Sentence(7));

        editorWith(main, "");
        // An empty text ends reading at once, with nothing spoken.
        main.findViewById(R.id.fab).performClick();
        idle();
        assertFalse(main.Devam);
        assertTrue(engine().getSpokenTextList().isEmpty());
    }

    @Test
    public void readingStartsAtTheCursorAndTheButtonStopsIt() {
        ttsMain main = start();
        EditText editor = editorWith(main, "One. Two. Three. Four.");
        editor.setSelection(6);
        // Cursor 6 is inside "Two.", so reading starts at 5 with that sentence.
        main.findViewById(R.id.fab).performClick();
        assertEquals("two. ", engine().getLastSpokenText());
        engineBegins("ZENTTS_5_10_0");
        assertTrue(main.wl.isHeld());
        // A second click stops both reading and the engine.
        main.findViewById(R.id.fab).performClick();
        assertFalse(main.Devam);
        assertTrue(engine().isStopped());
        assertFalse(main.wl.isHeld());
    }

    @Test
    public void lostAudioFocusStopsReading() {
        ttsMain main = start();
        editorWith(main, "One. Two.");
        main.findViewById(R.id.fab).performClick();
        // A permanent loss of audio focus stops reading and the engine.
        main.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(main.Devam);
        assertTrue(engine().isStopped());
    }

    @Test
    public void refusedFocusOrMissingLanguageSpeaksNothing() {
        ttsMain main = start();
        editorWith(main, "One. Two.");
        // The next focus request fails, so the busy toast shows and nothing is spoken. The
        // response is then set back to granted for the rest of the test.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        main.findViewById(R.id.fab).performClick();
        assertEquals(app.getString(R.string.busy), ShadowToast.getTextOfLatestToast());
        assertTrue(engine().getSpokenTextList().isEmpty());
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);

        // de_DE is not among the locales set up, so the restarted screen cannot speak and shows
        // the ask toast.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("language", "de_DE").commit();
        main = start();
        editorWith(main, "One. Two.");
        main.findViewById(R.id.fab).performClick();
        assertEquals(app.getString(R.string.ask), ShadowToast.getTextOfLatestToast());
        assertTrue(engine().getSpokenTextList().isEmpty());
    }

    @Test
    public void languageVoiceAndSpeedAreAppliedKeptAndBroughtBack() {
        // Adds a second French voice so there is a choice among French voices.
        ShadowTextToSpeech.addVoice(new Voice("fr-fr-b", Locale.FRANCE, 300, 300, false, null));
        ttsMain main = start();
        Spinner langs = main.findViewById(R.id.langs);
        Spinner voices = main.findViewById(R.id.voice);
        // At start there are two languages, with en_US selected, and the voice list holds its two
        // US voices.
        assertEquals(2, langs.getCount());
        assertEquals(Locale.US.toString(), ((paket.zentts.liste.Sliste) langs.getSelectedItem()).mId);
        assertEquals(2, voices.getCount());

        // The drawer is opened so the spinners are on screen to touch.
        openDrawer(main);
        touch(langs, 10, 10, 50);
        popupItem(1);
        // Item 1 is fr_FR, after which the voice list holds the two French voices.
        assertEquals(Locale.FRANCE, engine().getCurrentLanguage());
        assertEquals(2, voices.getCount());
        touch(voices, 10, 10, 50);
        popupItem(1);
        assertEquals("fr-fr-b", engine().getCurrentVoice().getName());
        SeekBar speed = main.findViewById(R.id.hiz);
        // A tap at the middle of the speed bar gives 150, which is also saved as speechrate.
        touch(speed, speed.getWidth() / 2f, speed.getHeight() / 2f, 50);
        assertEquals(150, speed.getProgress());
        assertEquals(150, PreferenceManager.getDefaultSharedPreferences(app).getInt("speechrate", 0));

        // After a destroy and a new start, the language, voice and speed come back from what was
        // saved.
        controller.pause().stop().destroy();
        main = start();
        assertEquals(Locale.FRANCE, engine().getCurrentLanguage());
        assertEquals("fr-fr-b", engine().getCurrentVoice().getName());
        assertEquals("fr_FR", ((paket.zentts.liste.Sliste) ((Spinner) main.findViewById(R.id.langs)).getSelectedItem()).mId);
        assertEquals("fr-fr-b", ((paket.zentts.liste.Sliste) ((Spinner) main.findViewById(R.id.voice)).getSelectedItem()).mId);
        assertEquals(150, ((SeekBar) main.findViewById(R.id.hiz)).getProgress());
    }

    @Test
    public void searchSelectsTheFoundTextOrSaysNotFound() {
        ttsMain main = start();
        EditText editor = editorWith(main, "One. Two. Three.");
        SearchView search = main.findViewById(R.id.action_search);
        // Submitting "Two" selects 5 to 8, while "Four" is not in the text and gives a toast.
        search.setQuery("Two", true);
        assertEquals(5, editor.getSelectionStart());
        assertEquals(8, editor.getSelectionEnd());
        search.setQuery("Four", true);
        assertEquals(app.getString(R.string.notfind), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pasteReplacesTheTextAndResetPutsTheCursorAtTheStart() {
        ttsMain main = start();
        EditText editor = editorWith(main, "Old text.");
        main.findViewById(R.id.paste).performClick();
        // With no clip on the clipboard, paste only shows a toast.
        assertEquals(app.getString(R.string.NoPaste), ShadowToast.getTextOfLatestToast());

        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "Pasted text."));
        main.findViewById(R.id.paste).performClick();
        // Paste replaces the whole text, not just the part at the cursor.
        assertEquals("Pasted text.", editor.getText().toString());

        editor.setSelection(7);
        main.findViewById(R.id.reset).performClick();
        // Item 1 of the reset popup puts the cursor at 0.
        popupItem(1);
        assertEquals(0, editor.getSelectionEnd());
    }

    @Test
    public void newTextClearsTextFileRecordAndTitle() {
        ttsMain main = start();
        editorWith(main, "Some text.");
        // Sets up the state of an open stored file; new text clears all of it.
        main.curID = 4;
        main.dosyaUri = Uri.parse("content://docs/a.txt");
        main.getSupportActionBar().setTitle("a.txt");
        drawer(main, R.id.yeni);
        assertEquals("", text(main));
        assertEquals(0, main.curID);
        assertEquals(null, main.dosyaUri);
        assertEquals("", main.getSupportActionBar().getTitle());
    }

    @Test
    public void rateOpensTheStorePageOrItsWebLink() {
        ttsMain main = start();
        drawer(main, R.id.rateit);
        // The first attempt opens the store link; activities are not checked yet, so the intent
        // starts as it is.
        assertEquals("market://details?id=paket.zentts", shadowOf(main).getNextStartedActivity().getDataString());

        // From here an intent with no activity to handle it fails to start. Only the web link
        // resolves, so rate falls back to it.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=paket.zentts"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        drawer(main, R.id.rateit);
        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void backAsksBeforeLeavingUnsavedText() {
        ttsMain main = start();
        editorWith(main, "Unsaved.");
        // Unsaved text makes back ask first, and the positive button then finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());

        main = start();
        editorWith(main, "Stored.");
        // With a current record set, back finishes at once without asking.
        main.curID = 3;
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
