/*
 * Writes a line into the app's private ttstemp.txt, launches ttsMain through the launcher intent
 * on Robolectric, then checks what is shown, the editor's text, and the drawer header's controls
 * and menu item.
 */
package paket.zentts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

/** J1: the launcher starts ttsMain with its controls and the text it held at the last pause. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartShowsMainScreenWithLastText() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Written before setup(), which takes the activity through create, start and resume, so
        // the text is already in place when the screen is built.
        try (OutputStream out = app.openFileOutput("ttstemp.txt", Context.MODE_PRIVATE)) {
            out.write("Text from the last pause.".getBytes());
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ttsMain main = Robolectric.buildActivity(ttsMain.class, launch).setup().get();

        assertTrue(main.findViewById(R.id.toolbar).isShown());
        assertTrue(main.findViewById(R.id.fab).isShown());
        EditText editor = main.findViewById(R.id.metin);
        assertTrue(editor.isShown());
        // The file holds no newline, yet the editor is expected to end with one.
        assertEquals("Text from the last pause.\n", editor.getText().toString());

        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // These ids are looked up in the drawer's first header view, not in the activity's own
        // layout.
        for (int id : new int[]{R.id.modul, R.id.langs, R.id.voice, R.id.hiz}) assertNotNull(header.findViewById(id));
        assertNotNull(main.nav_Menu.findItem(R.id.open));
    }
}
