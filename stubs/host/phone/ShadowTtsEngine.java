// Stand-in for the phone's text-to-speech engine where Robolectric's ShadowTextToSpeech lacks a
// call the app makes (see README); registered in robolectric.properties. It answers from what the
// test set: getAvailableLanguages gives the languages made available with addLanguageAvailability
// (Robolectric's own answer is null), and isSpeaking is true from speak until stop.
package phone;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@Implements(TextToSpeech.class)
public class ShadowTtsEngine extends ShadowTextToSpeech {
    private boolean speaking;

    @Implementation
    protected Set<Locale> getAvailableLanguages() {
        return new HashSet<>(ReflectionHelpers.<Set<Locale>>getStaticField(ShadowTextToSpeech.class, "languageAvailabilities"));
    }

    @Implementation
    @Override
    protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        speaking = true;
        return super.speak(text, queueMode, params, utteranceId);
    }

    @Implementation
    @Override
    protected int stop() {
        speaking = false;
        return super.stop();
    }

    @Implementation
    protected boolean isSpeaking() {
        return speaking;
    }
}
