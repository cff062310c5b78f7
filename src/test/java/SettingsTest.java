import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsTest {

    /**
     * Waits up to five seconds for the settings record and returns it.
     */
    private static byte[] storedSettings() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            RecordStore store = RecordStore.openRecordStore("dictSettingRecordStore", true);
            try {
                if (store.getNumRecords() > 0) {
                    return store.enumerateRecords(null, null, false).nextRecord();
                }
            } finally {
                store.closeRecordStore();
            }
            assertTrue("no settings stored", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void exitFromTheMenuStoresTheFontSizeAndTheme() throws Exception {
        MujnouDevelopers midlet = Emulator.start();
        Emulator.waitFor(MenuCanvas.class);
        midlet.openPage(0);
        Emulator.waitFor(DictionaryCanvas.class);
        midlet.showMenu();
        MenuCanvas menu = (MenuCanvas) Emulator.waitFor(MenuCanvas.class);
        menu.keyPressed(-7);
        assertArrayEquals(new byte[] {8, 0}, storedSettings());
    }
}
