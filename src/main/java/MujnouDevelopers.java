/*
 * Runs the application: shows the splash canvas for two seconds, then the menu, and switches the
 * display between the menu, the dictionary canvas and article canvases. On exit it stores two
 * setting bytes in a record store and ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 *
 * main midlet class
 */
public class MujnouDevelopers extends MIDlet {

    private Display display;
    private SplashCanvas splashCanvas;
    private DictionaryCanvas contentCanvas;
    private MenuCanvas menuCanvas;
    private ArticleCanvas articleCanvas;
    private RemoteLoader loader;
    /**
     * Raised by each showMenu call, so it counts menu displays in this run; it is not saved.
     */
    private int startCount;

    public void startApp() {
        display = Display.getDisplay(this);
        loader = new RemoteLoader(this);
        splashCanvas = new SplashCanvas();
        display.setCurrent(splashCanvas);
        try {
            // Blocks the thread that called startApp for two seconds while the splash is current.
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
        }
        showMenu();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        saveSettingsAndExit();
    }

    public final void showMenu() {
        incrementStartCount();
        // Each visit builds a new MenuCanvas, which starts its own animation thread.
        menuCanvas = new MenuCanvas(this);
        display.setCurrent(menuCanvas);
        articleCanvas = null;
    }

    public final void openPage(int option) {
        // Entry 0 shows the canvas from DictionaryCanvas.getInstance, and any other entry n shows
        // article n - 1.
        if (option == 0) {
            contentCanvas = DictionaryCanvas.getInstance(this, loader);
            display.setCurrent(contentCanvas);
        } else {
            articleCanvas = new ArticleCanvas(this, option - 1);
            display.setCurrent(articleCanvas);
        }
        menuCanvas = null;
        System.gc();
    }

    public final int getStartCount() {
        return startCount;
    }

    public final void incrementStartCount() {
        ++startCount;
    }

    /**
     * Writes two bytes, font size then theme index; both stay zero if the dictionary was never
     * opened.
     */
    public final void saveSettingsAndExit() {
        byte[] settings = new byte[2];
        if (contentCanvas != null) {
            settings[0] = contentCanvas.getFontSize();
            settings[1] = contentCanvas.getThemeIndex();
        }

        RecordStore store = null;
        try {
            // Deleting first leaves the store holding only the record added below. A failed delete
            // skips the open here, and the next block creates the store anyway.
            RecordStore.deleteRecordStore("dictSettingRecordStore");
            store = RecordStore.openRecordStore("dictSettingRecordStore", true);
        } catch (Exception exp) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception exp) {
                }
            }
        }
        try {
            store = RecordStore.openRecordStore("dictSettingRecordStore", true);
            store.addRecord(settings, 0, settings.length);
        } catch (Exception exp) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception exp) {
                }
            }
        }

        // destroyApp also calls this method, so the settings are written both when the user exits
        // and when the platform destroys the MIDlet.
        this.notifyDestroyed();
    }
}
