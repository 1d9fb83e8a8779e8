/*
 * Checks dictation on the main screen. With Wi-Fi up and the microphone allowed, the fab button
 * starts and stops listening, which the tests watch through cdinle.running. The shadow speech
 * recognizer stands in for the platform one: tests trigger its results, errors and level changes,
 * then assert on the editor text, the toasts and that state. Individual tests change the network
 * and the permission to cover refusals.
 */
package paket.zentts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;


/** Dictation in listening mode: J11. */
public class DictationTest extends AppTest {

    @Before
    public void wifiAndMicrophone() {
        network(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    private ttsMain listening() {
        // Starts the screen, then picks entry 1 of the modul spinner, which these tests use for
        // listening mode.
        ttsMain main = start();
        ((Spinner) main.findViewById(R.id.modul)).setSelection(1);
        idle();
        return main;
    }

    private static ShadowSpeechRecognizer recognizer() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void spokenWordsAreWrittenWithPunctuationAndTheMeterFollowsTheLevel() {
        ttsMain main = listening();
        main.findViewById(R.id.fab).performClick();
        assertTrue(main.cdinle.running);
        // The recognizer is asked for the spinner's selected language, en_US, which is its first
        // entry.
        assertEquals("en_US", recognizer().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // A partial result shows in double quotes and replaces the previous partial. The spoken
        // word comma becomes a comma standing on its own.
        recognizer().triggerOnPartialResults(heard("hello"));
        assertEquals("\"hello\"", text(main));
        recognizer().triggerOnPartialResults(heard("hello there comma"));
        assertEquals("\"hello there ,\"", text(main));
        // The final result replaces the partial. Its first letter is capitalised, question mark
        // becomes ?, and new paragraph becomes a period and a line break, giving "Hello there ,
        // friend ? ." followed by a newline.
        recognizer().triggerOnResults(heard("hello there comma friend question mark new paragraph"));
        assertEquals("Hello there , friend ? .\n", text(main));

        ((EditText) main.findViewById(R.id.metin)).setText("x <y> & z");
        ((EditText) main.findViewById(R.id.metin)).setSelection(9);
        // The cursor is at 9, the end of "x <y> & z". The next result is added after a space,
        // capitalised and closed with a period, and the angle brackets and ampersand stay as
        // typed.
        recognizer().triggerOnResults(heard("hi there"));
        assertEquals("x <y> & z Hi there.", text(main));

        // A level change reaches the meter unchanged: 6 in gives a dbm of 6.
        recognizer().triggerOnRmsChanged(6f);
        assertEquals(6f, main.meter.dbm, 0f);

        main.findViewById(R.id.fab).performClick();
        assertFalse(main.cdinle.running);
    }

    @Test
    public void theButtonAsksForTheMicrophoneAndListensOnlyWhenAllowed() {
        // Denied before start, so the first click has to ask for the permission instead of
        // listening.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ttsMain main = listening();
        main.findViewById(R.id.fab).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        assertFalse(main.cdinle.running);

        // A denial only shows a toast. Listening begins only when a later result grants the
        // permission.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.nopermitmic), ShadowToast.getTextOfLatestToast());
        assertFalse(main.cdinle.running);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(main.cdinle.running);
    }

    @Test
    public void noMatchListensAgainUntilTheTimeoutAndOtherErrorsStop() {
        ttsMain main = listening();
        main.findViewById(R.id.fab).performClick();
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // A speech timeout creates a new recognizer, and listening goes on.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        assertNotSame(first, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertTrue(main.cdinle.running);
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertTrue(main.cdinle.running);

        // the last result is older than the timeout setting
        main.cdinle.lastact = System.currentTimeMillis() - Genel.timeOut - 1000;
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertFalse(main.cdinle.running);

        AudioManager audio = app.getSystemService(AudioManager.class);
        // The volume is 5 before listening starts, so any muting would show up as a change.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        main.findViewById(R.id.fab).performClick();
        // A network error stops listening at once and shows the toast "network".
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        idle();
        assertFalse(main.cdinle.running);
        assertEquals("network", ShadowToast.getTextOfLatestToast());
        // the music is muted one second after listening starts, but not after it has stopped
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void withoutNetworkNothingStarts() {
        ttsMain main = listening();
        // Wi-Fi goes off after start, so the network check happens when the button is pressed, not
        // when the screen opens.
        network(false);
        main.findViewById(R.id.fab).performClick();
        assertEquals(app.getString(R.string.no_int), ShadowToast.getTextOfLatestToast());
        assertFalse(main.cdinle.running);
    }

    @Test
    public void aNewLanguageRestartsListeningInIt() {
        ttsMain main = listening();
        main.findViewById(R.id.fab).performClick();
        ((Spinner) main.findViewById(R.id.langs)).setSelection(1);
        idle();
        // Changing the language while listening keeps listening on and asks the recognizer again,
        // now in fr_FR.
        assertTrue(main.cdinle.running);
        assertEquals("fr_FR", recognizer().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }
}
