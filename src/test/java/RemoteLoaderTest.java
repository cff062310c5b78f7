/*
 * Checks how the status bar's link titles are fetched from the JAD's Links-URL. The MIDlet starts
 * once with a JAD naming a loopback port. A test that needs a server serves LIST there with the
 * JDK's HttpServer, which is stopped after each test so the port is free again. Every emulator
 * message text is kept so that the URL handed to the device can be seen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.sun.net.httpserver.HttpServer;

public class RemoteLoaderTest {

    /**
     * Two title and URL pairs joined by %%%: One, then Two.
     */
    private static final String LIST = "One%%%http://example.com/1%%%Two%%%http://example.com/2";

    private static MujnouDevelopers midlet;
    private static int port;
    private static final Vector messages = new Vector();
    private HttpServer server;

    /**
     * Starts the MIDlet with a JAD whose Links-URL points at a free loopback port.
     */
    @BeforeClass
    public static void start() throws Exception {
        // Binding port 0 lets the system pick a free port, which is closed at once so serve can
        // bind it later.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        port = free.getLocalPort();
        free.close();
        File jad = File.createTempFile("links", ".jad");
        jad.deleteOnExit();
        FileWriter writer = new FileWriter(jad);
        // A minimal JAD that names the MIDlet class and points Links-URL at the chosen port.
        writer.write("MIDlet-1: MujnouDevelopers, , MujnouDevelopers\n"
                + "Links-URL: http://localhost:" + port + "/links\n");
        writer.close();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.addElement(text);
            }
        });
        midlet = Emulator.start("--propertiesjad", jad.getPath());
        Emulator.waitFor(MenuCanvas.class);
    }

    private void serve(int status) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            // Every path answers with the given status and LIST; LIST is ASCII, so its character
            // count equals the body's byte count.
            exchange.sendResponseHeaders(status, LIST.length());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(LIST.getBytes());
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // Tests that never call serve leave server null.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Waits up to ten seconds for the loader's thread to set the links.
     */
    private static RemoteLoader loaded(RemoteLoader loader) throws Exception {
        // getLinks stays null until the loader has finished, whether with the served list or with
        // the built-in fallback.
        assertTrue("no links", Emulator.waitUntil(10000, () -> RemoteLoader.getLinks(loader) != null));
        return loader;
    }

    @Test
    public void openingTheDictionaryShowsTheServedTitlesOneAfterAnotherWrapping() throws Exception {
        serve(200);
        DictionaryCanvas dictionary = Emulator.openNewDictionary();
        RemoteLoader loader = loaded((RemoteLoader) Emulator.field(dictionary, "loader"));
        // Titles come in the served order, and startOrNext after the last wraps to the first.
        assertEquals("One", loader.getCurrentTitle());
        loader.startOrNext();
        assertEquals("Two", loader.getCurrentTitle());
        loader.startOrNext();
        assertEquals("One", loader.getCurrentTitle());
    }

    @Test
    public void withNoServerOrAFailedResponseTheFirstBuiltInEntryIsShown() throws Exception {
        RemoteLoader loader = new RemoteLoader(midlet);
        // A loader that has not yet been started shows a waiting title.
        assertEquals("Please wait.. Loading..", loader.getCurrentTitle());
        loader.startOrNext();
        // With nothing listening on the port, the loader falls back to ArticleData.entries and
        // shows its first title.
        assertEquals(ArticleData.entries[0][0], loaded(loader).getCurrentTitle());

        serve(500);
        loader = new RemoteLoader(midlet);
        loader.startOrNext();
        // A 500 response falls back in the same way.
        assertEquals(ArticleData.entries[0][0], loaded(loader).getCurrentTitle());
    }

    @Test
    public void starHandsTheCurrentLinksUrlToThePhone() throws Exception {
        serve(200);
        DictionaryCanvas dictionary = Emulator.openNewDictionary();
        RemoteLoader loader = loaded((RemoteLoader) Emulator.field(dictionary, "loader"));
        String title = loader.getCurrentTitle();
        // The expected URL follows the title shown, so the check does not depend on which link is
        // current.
        String url = title.equals("One") ? "http://example.com/1" : "http://example.com/2";
        // '*' hands the current link's URL to the device, and the emulator reports this as a
        // message.
        dictionary.keyPressed('*');
        assertTrue("not requested: " + url, Emulator.waitUntil(5000, () -> messages.contains(
                "MIDlet requests that the device handle the following URL: " + url)));
    }
}
