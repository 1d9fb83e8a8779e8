/*
 * Checks the settings screen and the punctuation-words screen by changing values there and then
 * watching ttsMain after the settings activity is closed. The first test registers two TTS engine
 * services, changes the engine, the timeout and two reading switches through the preference list,
 * and after destroying the settings screen checks Genel, the stored engine and the spoken text.
 * The second opens the punctuation screen from its preference, saves a new word for the period,
 * and checks that dictation turns that spoken word into punctuation.
 */
package paket.zentts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.Arrays;

import paket.zentts.liste.Sliste;

/** Settings (J15) and punctuation words (J16). */
public class SettingsTest extends AppTest {

    /**
     * Registers a resolvable TTS service for the package, so engine lists built from
     * INTENT_ACTION_TTS_SERVICE include it; the service name and the package name are set to the
     * same string.
     */
    private void engineInstalled(String packageName) {
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = engine.serviceInfo.name = packageName;
        engine.serviceInfo.applicationInfo = new ApplicationInfo();
        engine.serviceInfo.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
    }

    /**
     * Settings is built from the intent ttsMain started for a result, and the controller is
     * returned so the test can later pause, stop and destroy it, which is when the changed values
     * are expected to reach Genel.
     */
    private ActivityController<sets> openSettings(ttsMain main) {
        drawer(main, R.id.sets);
        ActivityController<sets> settings = Robolectric.buildActivity(sets.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
        idle();
        return settings;
    }

    /**
     * The preference fragment sits in the settings activity's content container.
     */
    private static PreferenceFragmentCompat fragment(ActivityController<sets> settings) {
        return (PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Rows are the children of the fragment's list, so getChildAt(0) is the engine row and
     * getChildAt(1) the timeout row, in the order the preferences are laid out.
     */
    private static RecyclerView row(ActivityController<sets> settings) {
        return fragment(settings).getListView();
    }

    @Test
    public void settingsChangeEngineTimeoutAndReadingRulesOnReturn() {
        engineInstalled("com.google.android.tts");
        engineInstalled("org.other.tts");
        ttsMain main = start();
        ActivityController<sets> settings = openSettings(main);

        // Two engines were registered, so the spinner has two entries; choosing index 1 must store
        // org.other.tts and switch ttsMain's speech engine at once.
        Spinner engines = row(settings).getChildAt(0).findViewById(R.id.btypex);
        assertEquals(2, engines.getCount());
        engines.setSelection(1);
        idle();
        assertEquals("org.other.tts", PreferenceManager.getDefaultSharedPreferences(app).getString("engine", ""));
        assertEquals("org.other.tts", main.konus.getCurrentEngine());

        // Position 4 of the timeout spinner is titled "1 min", and selecting it is expected to
        // give Genel.timeOut 60000 milliseconds once the settings screen is destroyed.
        Spinner timeout = row(settings).getChildAt(1).findViewById(R.id.btypex);
        assertEquals(app.getString(R.string.timeoutsum), ((TextView) row(settings).getChildAt(1).findViewById(R.id.summary)).getText());
        assertEquals("1 min", ((Sliste) timeout.getItemAtPosition(4)).mTitle);
        timeout.setSelection(4);
        idle();

        // Each click flips a stored switch; after destroy, Genel.nopagenum is expected to be
        // false.
        fragment(settings).findPreference("tolower").performClick();
        fragment(settings).findPreference("nopagenum").performClick();
        settings.pause().stop().destroy();
        assertEquals(60000, Genel.timeOut);
        assertFalse(Genel.nopagenum);

        // The engine reports a successful init so ttsMain can speak; the play button then reads
        // only the first sentence, "One. ", with its trailing space.
        engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        EditText editor = main.findViewById(R.id.metin);
        editor.setText("One. Two.");
        main.findViewById(R.id.fab).performClick();
        assertEquals("One. ", engine().getLastSpokenText());
    }

    @Test
    public void punctuationWordsAreShownSavedAndUsedInDictation() {
        ttsMain main = start();
        ActivityController<sets> settings = openSettings(main);
        // The punctuation preference starts noktalama as a plain activity, so its intent comes
        // from getNextStartedActivity, not the for-result queue.
        fragment(settings).findPreference("punctuation").performClick();
        ActivityController<noktalama> words = Robolectric.buildActivity(noktalama.class, shadowOf(settings.get()).getNextStartedActivity()).setup();
        EditText point = words.get().findViewById(R.id.point);
        // The four fields start with default words for period, comma, question mark and new
        // paragraph.
        assertEquals(Arrays.asList("period", "comma", "question mark", "new paragraph"), Arrays.asList(point.getText().toString(),
                ((EditText) words.get().findViewById(R.id.comma)).getText().toString(),
                ((EditText) words.get().findViewById(R.id.question)).getText().toString(),
                ((EditText) words.get().findViewById(R.id.paragraf)).getText().toString()));
        point.setText("stop");
        // Saving through the menu stores the period word under the "point" key.
        shadowOf(words.get()).clickMenuItem(R.id.okey);
        assertEquals("stop", PreferenceManager.getDefaultSharedPreferences(app).getString("point", ""));
        settings.pause().stop().destroy();

        // With network on and mode 1 selected, the play button starts recognition; hearing "it
        // works stop" must show "It works ..", the saved word replaced by punctuation and the
        // first letter raised.
        network(true);
        ((Spinner) main.findViewById(R.id.modul)).setSelection(1);
        idle();
        main.findViewById(R.id.fab).performClick();
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard("it works stop"));
        assertEquals("It works ..", text(main));
    }
}
