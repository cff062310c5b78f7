import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 *
 * helper class that loads a list of links from the remote server and opens
 * the selected link.
 *
 */
public final class RemoteLoader {

    private MujnouDevelopers midlet = null;
    private HttpConnection connection = null;
    private Vector links = null;
    //most recently selected link index 
    private int index = 0;
    //0: not started, 1: starting, 2: started
    private int state = 0;

    public RemoteLoader(MujnouDevelopers m) {
        midlet = m;
        state = 0;
    }

    /**
     * opens the link that was most recently selected by giving it to the OS.
     */
    public final void openLink() {
        String url = null;
        // Falls back to the first static entry when nothing is loaded or the index is out of
        // range.
        if (links == null || links.size() == 0 || index >= links.size()) {
            url = ArticleData.entries[0][1];
        } else {
            url = ((LinkPair) links.elementAt(index)).getSecond();
        }
        try {
            midlet.platformRequest(url);
        } catch (ConnectionNotFoundException exp) {
        }
    }

    /**
     * if the component is ready starts a new thread that starts loading, if the
     * links are already loaded then increments to the next link.
     */
    public final void startOrNext() {
        // The first call starts loading; later calls cycle the index and wrap to 0 after the last
        // link.
        if (state == 0) {
            state = 1;
            Thread thread = new LoaderThread(this);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
            state = 2;
        } else if (state == 2 && links != null && links.size() != 0) {
            if (index + 1 >= links.size()) {
                index = 0;
            } else {
                ++index;
            }
        }
    }

    /**
     * builds links using static data.
     */
    protected static Vector buildLinks() {
        Vector vec = new Vector();
        for (int i = 0; i < ArticleData.entries.length; i++) {
            LinkPair pair = new LinkPair();
            pair.setFirst(ArticleData.entries[i][0]);
            pair.setSecond(ArticleData.entries[i][1]);
            vec.addElement(pair);
        }
        return vec;
    }

    /**
     * gets the 'first' text field of the LinkPair at the current most
     * recently selected index, could be loading, the real item, or a standard
     * string.
     */
    public final String getCurrentTitle() {
        // A null list means loading has not finished; an empty list shows the first static entry.
        if (links == null) {
            return "Please wait.. Loading..";
        } else if (links.size() == 0 || index >= links.size()) {
            return ArticleData.entries[0][0];
        } else {
            return ((LinkPair) links.elementAt(index)).getFirst();
        }
    }

    /**
     * connects to the specified url using the HTTP GET method and returns the
     * response body as a string.
     */
    private String fetch(String url) throws IOException {

        InputStream inp = null;
        OutputStream oStream = null;
        String body = null;

        try {
            // The connection is kept in a field and closed in the finally block, also on a failed
            // response.
            connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
            connection.setRequestMethod(HttpConnection.GET);
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            oStream = connection.openOutputStream();

            int response = connection.getResponseCode();
            if (response != HttpConnection.HTTP_OK) {
                throw new IOException("Response Code:: " + response);
            }

            inp = connection.openInputStream();
            //Content length is read
            int contentLength = (int) connection.getLength();
            body = "";

            // With a known length the body is read in chunks; otherwise byte by byte until end of
            // stream, each byte becoming one char.
            if (contentLength > 0) { // Read data from the InputStream
                int bytesRead = 0, current = 0;
                byte[] responseData = new byte[contentLength];

                while (bytesRead != contentLength && current != -1) {
                    current = inp.read(responseData, bytesRead, contentLength - bytesRead);
                    bytesRead += current;
                }

                body = new String(responseData);

            } else {
                int ch;
                while ((ch = inp.read()) != -1) {
                    body = body + (char) ch;
                }
            }

        } finally {
            if (inp != null) {
                inp.close();
            }
            if (oStream != null) {
                oStream.close();
            }
            if (connection != null) {
                connection.close();
            }
        }

        return body;
    }

    static String fetchContent(RemoteLoader loader, String url) throws IOException {
        return loader.fetch(url);
    }

    static Vector setLinks(RemoteLoader loader, Vector links) {
        loader.links = links;
        return links;
    }

    /**
     * Splits content on "%%%" into alternating title and URL fields, e.g. "a%%%u%%%b%%%v" gives
     * pairs (a,u) and (b,v).
     */
    static Vector parseLinks(RemoteLoader loader, String content) {

        Vector links = new Vector();
        LinkPair pair = null;
        int prev = 0, next = 0;
        boolean first = true;

        while ((next = content.indexOf("%%%", prev)) != -1) {
            if (first) {
                pair = new LinkPair();
                pair.setFirst(content.substring(prev, next));
            } else {
                pair.setSecond(content.substring(prev, next));
                links.addElement(pair);
            }
            first = !first;
            prev = next + 3;
        }

        // A trailing title with no following "%%%" takes the rest of the content as its URL.
        if (!first) {
            pair.setSecond(content.substring(prev));
            links.addElement(pair);
        }

        return links;
    }

    static Vector getLinks(RemoteLoader loader) {
        return loader.links;
    }

    static MujnouDevelopers getMidlet(RemoteLoader loader) {
        return loader.midlet;
    }
}
