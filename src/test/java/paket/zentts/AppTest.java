/*
 * Base for the app's Robolectric tests. Before each test it gives the shadow speech engine two
 * languages and three voices, maps txt and pdf to their MIME types, makes AsyncTasks finish inside
 * the call that runs them, and registers the test document provider. start builds and resumes
 * ttsMain, reports the engine ready and keeps the controller, which pick and answer then use to
 * hand a picker's result back to the activity. The other helpers stand in for the engine, the
 * speech recognizer, the networks and a finger. Each ends with idle, so posted work is done before
 * a test asserts.
 */
package paket.zentts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/** Test helper: plays the phone around the app as the user starts it from the launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Application app;
    /**
     * Controller of the activity built by the latest start. pick(int, Uri) answers this one, so a
     * test that starts the screen twice answers the newer activity.
     */
    ActivityController<? extends android.app.Activity> controller;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        // Only these two locales are available, in this order, so the language spinner lists en_US
        // first and fr_FR second. A saved language outside them, such as de_DE, has no match.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        // Two US voices and one French voice. A test that needs a second French voice adds it
        // before start.
        ShadowTextToSpeech.addVoice(new Voice("en-us-a", Locale.US, 300, 300, false, null));
        ShadowTextToSpeech.addVoice(new Voice("en-us-b", Locale.US, 300, 300, false, null));
        ShadowTextToSpeech.addVoice(new Voice("fr-fr-a", Locale.FRANCE, 300, 300, false, null));
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // With the executor running each task in place, an AsyncTask's work is finished by the
        // time the call that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DocsProvider.register();
        BillingClient.reset();
    }

    /** ttsMain from the launcher's intent, with the engine reporting a successful start. */
    ttsMain start() {
        // This is the launch intent of the app's own package, the same one the home screen sends.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    ttsMain start(Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the screen is laid out before the test touches it.
        ActivityController<ttsMain> started = Robolectric.buildActivity(ttsMain.class, intent).setup();
        controller = started;
        // onInit is called by hand with SUCCESS. It has to come after setup, because engine()
        // takes the latest TextToSpeech instance, and that instance exists only once the activity
        // has made it.
        engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        return started.get();
    }

    /** The picker that the activity started for this request answers with the document. */
    void pick(int requestCode, Uri document) {
        pick(controller, requestCode, document);
    }

    static void pick(ActivityController<?> activity, int requestCode, Uri document) {
        // Takes the oldest pending start-for-result off the queue, so each pick uses up one
        // request. A wrong request code fails here, before any data reaches the activity.
        ShadowActivity.IntentForResult asked = shadowOf(activity.get()).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        answer(activity, asked.intent, new Intent().setData(document));
    }

    /** The activity started for a result comes back with RESULT_OK and this data. */
    static void answer(ActivityController<?> activity, Intent asked, Intent result) {
        // Pausing, delivering the result and then resuming mirrors how the activity returns to the
        // front when the picker finishes. idle then runs any work the result posted.
        activity.pause();
        shadowOf(activity.get()).receiveResult(asked, android.app.Activity.RESULT_OK, result);
        activity.resume();
        idle();
    }

    /** The phone's networks: Wi-Fi connected or not, mobile data off. */
    void network(boolean wifi) {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // For example, network(true) leaves Wi-Fi CONNECTED and mobile DISCONNECTED, and
        // network(false) leaves both disconnected.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            boolean on = wifi && type == ConnectivityManager.TYPE_WIFI;
            NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            // ShadowNetworkInfo.newInstance takes no type name, so the field is set by reflection
            // to match the type, for code that reads getTypeName().
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            connectivity.setNetworkInfo(type, info);
        }
    }

    static ShadowTextToSpeech engine() {
        // This is always the most recently created engine, so after a second start it belongs to
        // the new activity.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    /** The engine starts synthesizing an utterance, as a real one reports it. */
    static void engineBegins(String utteranceId) {
        UtteranceProgressListener listener = engine().getUtteranceProgressListener();
        // The extra arguments follow the listener's signature: sample rate, audio format and
        // channel count. The tests only use the utterance id.
        listener.onBeginSynthesis(utteranceId, 22050, 2, 1);
        idle();
    }

    /** A finger at this point of the view, through its window: down, held this long, then up. */
    static void touch(View view, float x, float y, long holdMillis) {
        int[] at = new int[2];
        // Events go to the root view in window coordinates, so they pass through every parent,
        // such as the drawer, as a real touch would. x and y are offsets inside the view.
        view.getLocationInWindow(at);
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        // Advancing the clock between down and up lets timed touch handling run as it would for a
        // finger held this long.
        ShadowLooper.idleMainLooper(holdMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        idle();
    }

    static void idle() {
        // Moves the main looper's clock 500 ms ahead, running every task delayed up to then, and
        // then runs whatever else is due.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text in the main screen's editor. */
    static String text(ttsMain main) {
        return ((android.widget.EditText) main.findViewById(R.id.metin)).getText().toString();
    }

    /** What the speech recognizer reports it heard. */
    static android.os.Bundle heard(String words) {
        android.os.Bundle results = new android.os.Bundle();
        results.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new java.util.ArrayList<>(java.util.Arrays.asList(words)));
        return results;
    }

    static void drawer(ttsMain main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** The drawer opened; a frame first ends its last closing slide, which only a drawn frame moves. */
    static void openDrawer(ttsMain main) {
        main.drawer.computeScroll();
        // With false the drawer opens at once, with no animation frames to wait for.
        main.drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        idle();
    }

    /** Clicks an item of the popup menu that was shown last. */
    static void popupItem(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        // getChildAt counts the rows the list has laid out, so position must be one of those rows.
        // The id comes from the adapter.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    static <T> T find(View v, Class<T> type) {
        // Searches depth-first: the view itself, then its children in order. The first match is
        // returned, and null means there was none.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
