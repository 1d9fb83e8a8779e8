/*
 * Plays Android handing shared text to getFrom, then follows the activity getFrom starts into a
 * new ttsMain and checks the text it shows. Plain shared text and selected text both appear
 * unchanged. A link is fetched from a local HttpServer and shown without markup or script content,
 * while a refused connection shows the exception name. Empty or null text starts nothing.
 */
package paket.zentts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

/** Sharing text or a link into the app: J17. */
public class ShareTest extends AppTest {

    /** getFrom as Android starts it for a share, then the ttsMain it starts. */
    private ttsMain share(String action, String text) {
        // ACTION_SEND carries the text in EXTRA_TEXT, while ACTION_PROCESS_TEXT carries it as a
        // CharSequence in EXTRA_PROCESS_TEXT.
        Intent intent = new Intent(action).setType("text/plain");
        if (action.equals(Intent.ACTION_SEND)) intent.putExtra(Intent.EXTRA_TEXT, text);
        else intent.putExtra(Intent.EXTRA_PROCESS_TEXT, (CharSequence) text);
        // Clearing the started-activity queue keeps an intent left from earlier steps from being
        // taken as the one getFrom starts.
        shadowOf(app).clearNextStartedActivities();
        getFrom from = Robolectric.buildActivity(getFrom.class, intent).setup().get();
        // getFrom must finish at once; when it starts nothing, as with empty text, null is
        // returned instead of a ttsMain.
        assertTrue(from.isFinishing());
        Intent started = shadowOf(from).getNextStartedActivity();
        return started == null ? null : start(started);
    }

    @Test
    public void sharedTextOrALinkedPageShowsInTheMainScreen() throws Exception {
        ttsMain running = start();
        ttsMain main = share(Intent.ACTION_SEND, "Shared words.");
        // Sharing finishes the ttsMain already running, and the new one shows the shared text.
        assertTrue(running.isFinishing());
        assertEquals("Shared words.", text(main));
        assertEquals("Selected words.", text(share(Intent.ACTION_PROCESS_TEXT, "Selected words.")));

        // Port 0 lets the system pick a free port, read back through getAddress. The page has
        // script in the head and in the body, so the checks show both script blocks and every tag
        // are dropped while the paragraphs' text, bold word included, is kept.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", exchange -> {
            byte[] page = ("<html><head><script>var hidden = 1;</script></head>\n"
                    + "<body><p>First paragraph.</p>\n<script type=\"text/javascript\">\nvar secret = 2;\n</script>\n"
                    + "<p>Second <b>one</b>.</p></body></html>").getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            // idle is called before reading so the fetched page has been put into the text.
            main = share(Intent.ACTION_SEND, "http://127.0.0.1:" + server.getAddress().getPort() + "/page");
            idle();
            String shown = text(main);
            assertTrue(shown, shown.contains("First paragraph.") && shown.contains("Second one."));
            assertFalse(shown, shown.contains("<") || shown.contains("hidden") || shown.contains("secret"));
        } finally {
            // The server is stopped with no delay even when a check fails.
            server.stop(0);
        }
    }

    @Test
    public void aLinkThatCannotBeFetchedShowsTheErrorAndEmptyTextStartsNothing() throws Exception {
        // Binding to port 0 and closing the socket at once leaves a port that most likely refuses
        // connections, so the fetch fails and the exception name shows in the text.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        ttsMain main = share(Intent.ACTION_SEND, "http://127.0.0.1:" + closedPort + "/page");
        idle();
        assertTrue(text(main), text(main).contains("ConnectException"));

        // An empty string and a null extra both make getFrom finish without starting ttsMain.
        assertNull(share(Intent.ACTION_SEND, ""));
        assertNull(share(Intent.ACTION_SEND, null));
    }
}
