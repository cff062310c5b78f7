/*
 * Checks that the font size and theme chosen in the dictionary are written to a record store when
 * the MIDlet exits, and are applied again when a new dictionary canvas opens.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsTest {

    /**
     * Waits up to five seconds for the settings record and returns it.
     */
    private static byte[] storedSettings() throws Exception {
        // A one-element array lets the lambda hand the record out.
        byte[][] stored = new byte[1][];
        assertTrue("no settings stored", Emulator.waitUntil(5000, () -> {
            // Opened with create true and closed on every poll, so a store that does not exist yet
            // just counts as no record.
            RecordStore store = RecordStore.openRecordStore("dictSettingRecordStore", true);
            try {
                if (store.getNumRecords() > 0) {
                    stored[0] = store.enumerateRecords(null, null, false).nextRecord();
                }
            } finally {
                store.closeRecordStore();
            }
            return stored[0] != null;
        }));
        return stored[0];
    }

    @Test
    public void fontSizeAndThemeStoredAtExitAreRestoredWhenTheDictionaryOpensAgain()
            throws Exception {
        MujnouDevelopers midlet = Emulator.start();
        Emulator.waitFor(MenuCanvas.class);
        DictionaryCanvas dictionary = Emulator.openNewDictionary();
        DictionaryCanvasTest.chooseSubMenuItem(dictionary, 4, 2);
        DictionaryCanvasTest.chooseSubMenuItem(dictionary, 3, 2);
        int sandPanel = Theme.panelColor;
        midlet.showMenu();
        MenuCanvas menu = (MenuCanvas) Emulator.waitFor(MenuCanvas.class);
        // Key -7 on the main menu exits, which stores the settings.
        menu.keyPressed(-7);
        // Two bytes: the Font size constant, then the theme index.
        assertArrayEquals(new byte[] {Font.SIZE_LARGE, 2}, storedSettings());

        // openNewDictionary reloads theme 0 first, so Sand's panel colour here can only come from
        // the stored record.
        dictionary = Emulator.openNewDictionary();
        assertEquals(Font.SIZE_LARGE, dictionary.getFontSize());
        assertEquals(2, dictionary.getThemeIndex());
        assertEquals(sandPanel, Theme.panelColor);
    }
}
