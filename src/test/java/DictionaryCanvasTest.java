/*
 * Exercises the dictionary screen through key presses, taps and reflection on its private fields.
 * Every test gets a new canvas from Emulator.openNewDictionary, which also reloads theme 0, while
 * the MIDlet itself starts only once per class. Theme's colours are recorded before that start so
 * that theme 0 can be compared with them. chooseMenuItem and chooseSubMenuItem are package-level
 * so that other test classes can reuse them to work the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DictionaryCanvasTest {

    private static MujnouDevelopers midlet;
    /**
     * Taken before the MIDlet starts, so it holds the values the Theme class begins with.
     */
    private static String defaultColours;
    private DictionaryCanvas dictionary;

    @BeforeClass
    public static void start() throws Exception {
        defaultColours = colours();
        midlet = Emulator.start();
        Emulator.waitFor(MenuCanvas.class);
    }

    /**
     * Writes each public int field of Theme as name=hex and a space, then the gradient table, so
     * two snapshots compare as one string; getInt(null) reads the fields as statics.
     */
    private static String colours() throws Exception {
        StringBuffer colours = new StringBuffer();
        Field[] fields = Theme.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getType() == int.class) {
                colours.append(fields[i].getName()).append('=')
                        .append(Integer.toHexString(fields[i].getInt(null))).append(' ');
            }
        }
        return colours.append(Arrays.deepToString(Theme.gradientColors)).toString();
    }

    @Before
    public void openDictionary() throws Exception {
        // A new canvas per test keeps typed input, scroll and menu state from leaking between
        // tests.
        dictionary = Emulator.openNewDictionary();
    }

    private Object field(String name) throws Exception {
        return Emulator.field(dictionary, name);
    }

    private String word() throws Exception {
        return (String) field("currentWord");
    }

    private String input() throws Exception {
        return field("input").toString();
    }

    private int intField(String name) throws Exception {
        return Emulator.intField(dictionary, name);
    }

    /**
     * Joins the first string of each StringPair with single spaces, e.g. "absent absorb abstract
     * absurd" after typing "abs".
     */
    private String suggestions() throws Exception {
        StringBuffer words = new StringBuffer();
        Vector list = (Vector) field("suggestions");
        for (int i = 0; i < list.size(); i++) {
            words.append(i == 0 ? "" : " ").append(((StringPair) list.elementAt(i)).getFirst());
        }
        return words.toString();
    }

    /**
     * Paints the canvas as the phone's display does after a repaint; the headless emulator
     * paints nothing itself.
     */
    private void paint() {
        dictionary.paint(Image.createImage(dictionary.getWidth(), dictionary.getHeight()).getGraphics());
    }

    private void type(String letters) {
        for (int i = 0; i < letters.length(); i++) {
            // Each character is sent as its own key code, as a full keyboard sends letters.
            dictionary.keyPressed(letters.charAt(i));
        }
    }

    private void press(int gameAction) {
        dictionary.keyPressed(dictionary.getKeyCode(gameAction));
    }

    private int fontHeight() throws Exception {
        return ((Font) field("font")).getHeight();
    }

    /**
     * Taps a key of the on-screen keypad, which a tap on the input box has opened.
     */
    private void tapKey(int row, int column) throws Exception {
        // Ten keys per row, as in ArticleData.keyboardKeys; with a width of 240, each key is 243 /
        // 10 = 24 pixels wide.
        int keyWidth = (dictionary.getWidth() + 3) / 10;
        // The expected keypad top lies above footerY by three lines plus 18 pixels, then two lines
        // plus 3; with footerY 300 and a 12-pixel font that is 300 - 54 - 24 - 3 = 219.
        int top = intField("footerY") - (fontHeight() * 3 + 18) - (fontHeight() << 1) - 3;
        // Rows are a line plus 5 pixels apart, and the tap falls 1 pixel inside the key's left
        // edge and 2 below the row top, so in that example key (1, 8) is hit at x 193, y 238.
        dictionary.pointerPressed(column * keyWidth + 1, top + row * (fontHeight() + 5) + 2);
    }

    private void openKeypad() throws Exception {
        // One line and 10 pixels down is the input box; a tap there opens the keypad, which is
        // checked after one paint.
        dictionary.pointerPressed(10, fontHeight() + 10);
        paint();
        assertTrue(Emulator.isSet(dictionary, "keypadMode"));
    }

    /**
     * Opens the dictionary menu with the left soft key (a first press takes a marked suggestion),
     * closes a submenu left open, and activates an item.
     */
    static void chooseMenuItem(DictionaryCanvas dictionary, int item) throws Exception {
        // At most two presses of the left soft key, because when a suggestion is marked the first
        // press takes it.
        for (int press = 0; press < 2 && !Emulator.isSet(dictionary, "menuOpen"); press++) {
            dictionary.keyPressed(-6);
        }
        assertTrue(Emulator.isSet(dictionary, "menuOpen"));
        if (Emulator.isSet(dictionary, "subMenuOpen")) {
            // LEFT closes an open submenu so that the DOWN presses move the main selection.
            dictionary.keyPressed(dictionary.getKeyCode(Canvas.LEFT));
        }
        moveTo(dictionary, "menuSelection", item);
        dictionary.keyPressed(-5);
    }

    static void chooseSubMenuItem(DictionaryCanvas dictionary, int menuItem, int item)
            throws Exception {
        chooseMenuItem(dictionary, menuItem);
        assertTrue(Emulator.isSet(dictionary, "subMenuOpen"));
        moveTo(dictionary, "subMenuSelection", item);
        dictionary.keyPressed(-5);
    }

    /**
     * Presses DOWN, at most once round the menu, until the selection is the item.
     */
    private static void moveTo(DictionaryCanvas dictionary, String selection, int item)
            throws Exception {
        // At most six presses, one per main menu item; the assert then fails if the item was never
        // reached.
        for (int press = 0; press < ArticleData.menuItems.length
                && Emulator.intField(dictionary, selection) != item; press++) {
            dictionary.keyPressed(dictionary.getKeyCode(Canvas.DOWN));
        }
        assertEquals(item, Emulator.intField(dictionary, selection));
    }

    @Test
    public void multiTapKeysCycleALetterAndLookUpAfterASecondWithoutKeys() throws Exception {
        dictionary.keyPressed(Canvas.KEY_NUM2);
        dictionary.keyPressed(Canvas.KEY_NUM2);
        dictionary.keyPressed(Canvas.KEY_NUM2);
        assertEquals("c", input());
        // Right after the presses the word is unchanged, since the lookup waits for a pause with
        // no key; after 1.5 s it has found cabin.
        assertEquals("able", word());
        Thread.sleep(1500);
        assertEquals("cabin", word());
        assertEquals("cabin cable cactus cage", suggestions());
    }

    @Test
    public void keyboardLettersLookUpAtOnceAndDownThenSelectTakesASuggestion() throws Exception {
        type("abs");
        assertEquals("absent", word());
        // Typed letters are looked up at once: "abs" shows absent, its meaning and the words that
        // follow it.
        assertEquals("not present in a place; away.", field("currentMeaning"));
        assertEquals("absent absorb abstract absurd", suggestions());
        Image meaning = (Image) field("meaningImage");
        int[] pixels = new int[meaning.getWidth() * meaning.getHeight()];
        meaning.getRGB(pixels, 0, meaning.getWidth(), 0, 0, meaning.getWidth(), meaning.getHeight());
        int written = 0;
        // Counts pixels of the rendered meaning whose colour, with alpha masked off, differs from
        // Theme.whiteColor; none would mean the text is invisible.
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) != Theme.whiteColor) {
                written++;
            }
        }
        assertTrue("the meaning is drawn in its background's colour", written > 0);
        press(Canvas.DOWN);
        // DOWN marks the second suggestion, absorb, and select puts it in both the word and the
        // input.
        dictionary.keyPressed(-5);
        assertEquals("absorb", word());
        assertEquals("absorb", input());
    }

    @Test
    public void oneSoftKeysAndClearDeleteTheInput() throws Exception {
        type("absu");
        // From "absu", key 1, key -7 and a repeat of key -8 each delete one letter, leaving "a".
        dictionary.keyPressed(Canvas.KEY_NUM1);
        dictionary.keyPressed(-7);
        dictionary.keyRepeated(-8);
        assertEquals("a", input());
        assertFalse(Emulator.isSet(dictionary, "suggestionsVisible"));
        dictionary.keyPressed(-8);
        assertEquals("", input());

        type("abs");
        chooseMenuItem(dictionary, 1);
        assertEquals("", input());

        // A multi-tap letter is pending when Clear runs, yet the next press of 2 gives "a", not
        // "b", so Clear also ends the letter cycle.
        dictionary.keyPressed(Canvas.KEY_NUM2);
        chooseMenuItem(dictionary, 1);
        dictionary.keyPressed(Canvas.KEY_NUM2);
        assertEquals("a", input());
    }

    @Test
    public void rightAndLeftShowTheNextAndPreviousWordAcrossDataFiles() throws Exception {
        type("abs");
        press(Canvas.LEFT);
        assertEquals("above", word());
        press(Canvas.RIGHT);
        assertEquals("absent", word());

        type("u");
        // absurd is the last word of one data file and cabin the first of the next, so the
        // suggestions and both RIGHT and LEFT cross between the files.
        assertEquals("absurd cabin cable cactus", suggestions());
        press(Canvas.LEFT);
        assertEquals("abstract", word());
        press(Canvas.RIGHT);
        assertEquals("absurd", word());
        press(Canvas.RIGHT);
        assertEquals("cabin", word());
        press(Canvas.LEFT);
        assertEquals("absurd", word());
    }

    @Test
    public void keypadTapsTypeAndLookUpAndItsArrowKeysLandWhereLeftAndRightLand()
            throws Exception {
        openKeypad();
        // (0,0), (0,1) and (1,8) are A, B and S in ArticleData.keyboardKeys; (2,7), (2,8) and
        // (2,9) are its previous, next and close keys.
        tapKey(0, 0);
        tapKey(0, 1);
        tapKey(1, 8);
        assertEquals("abs", input());
        assertEquals("absent", word());
        tapKey(2, 7);
        assertEquals("above", word());
        tapKey(2, 8);
        assertEquals("absent", word());
        tapKey(2, 9);
        assertFalse(Emulator.isSet(dictionary, "keypadMode"));

        type("u");
        assertEquals("absurd cabin cable cactus", suggestions());
        openKeypad();
        // After it is closed, the keypad opens again, and its previous key from absurd gives
        // abstract, as LEFT does.
        tapKey(2, 7);
        assertEquals("abstract", word());
    }

    @Test
    public void downAndUpScrollALongMeaning() throws Exception {
        type("abst");
        dictionary.keyPressed(-5);
        assertEquals("abstract", word());
        press(Canvas.DOWN);
        // DOWN scrolls the long meaning by one line of the current font; DOWN then UP leaves that
        // offset as it was.
        assertEquals(fontHeight(), intField("scrollOffset"));
        press(Canvas.DOWN);
        press(Canvas.UP);
        assertEquals(fontHeight(), intField("scrollOffset"));
        // A tap at the right edge, a line and 6 pixels above footerY, hits the scrollbar below its
        // thumb and scrolls one more line.
        dictionary.pointerPressed(dictionary.getWidth() - 1, intField("footerY") - fontHeight() - 6);
        assertEquals(fontHeight() * 2, intField("scrollOffset"));
    }

    @Test
    public void bookmarkAddThenRestoreBringsTheWordBackAndRestoreWithNoneSaysSo() throws Exception {
        // Restore with nothing saved only shows a message in the tips bar.
        chooseSubMenuItem(dictionary, 2, 1);
        assertEquals("No BookMark Found!", field("marqueeText"));

        type("abs");
        chooseSubMenuItem(dictionary, 2, 0);
        assertEquals("Bookmark recorded", field("marqueeText"));

        press(Canvas.RIGHT);
        assertEquals("absorb", word());
        chooseSubMenuItem(dictionary, 2, 1);
        assertEquals("Bookmark restored", field("marqueeText"));
        assertEquals("absent", word());

        type("t");
        assertEquals("abstract absurd cabin cable", suggestions());
        // A second Add replaces the first, so restore now gives abstract rather than absent.
        chooseSubMenuItem(dictionary, 2, 0);
        press(Canvas.RIGHT);
        assertEquals("absurd cabin cable cactus", suggestions());
        chooseSubMenuItem(dictionary, 2, 1);
        assertEquals("abstract", word());
    }

    @Test
    public void themeLoadsItsRecordOfThemesDatAndRecordZeroHoldsTheDefaults() throws Exception {
        // Submenu item 1 loads record 1, Ocean, into Theme's static colours.
        chooseSubMenuItem(dictionary, 3, 1);
        assertEquals(1, dictionary.getThemeIndex());
        assertEquals(0xF0F8FF, Theme.panelColor);
        assertEquals(0x002244, Theme.highlightColor);
        // Item 0 must give back every colour and the gradient as they were before the MIDlet
        // started.
        chooseSubMenuItem(dictionary, 3, 0);
        assertEquals(defaultColours, colours());
    }

    @Test
    public void fontSetsSmallNormalAndLarge() throws Exception {
        assertEquals(Font.SIZE_SMALL, dictionary.getFontSize());
        chooseSubMenuItem(dictionary, 4, 2);
        assertEquals(Font.SIZE_LARGE, dictionary.getFontSize());
        chooseSubMenuItem(dictionary, 4, 1);
        assertEquals(Font.SIZE_MEDIUM, dictionary.getFontSize());

        type("abst");
        dictionary.keyPressed(-5);
        // Twenty DOWN presses scroll far into the meaning in the medium font; the final paint must
        // then draw in the small font at that offset without throwing.
        for (int press = 0; press < 20; press++) {
            press(Canvas.DOWN);
        }
        press(Canvas.UP);
        chooseSubMenuItem(dictionary, 4, 0);
        assertEquals(Font.SIZE_SMALL, dictionary.getFontSize());
        paint();
    }

    @Test
    public void backAndPoundShowTheMainMenu() throws Exception {
        // Back, item 5, shows the main menu, and page 0 shows the dictionary again, where pound
        // also returns to the menu.
        chooseMenuItem(dictionary, 5);
        Emulator.waitFor(MenuCanvas.class);
        midlet.openPage(0);
        Emulator.waitFor(DictionaryCanvas.class);
        dictionary.keyPressed(Canvas.KEY_POUND);
        Emulator.waitFor(MenuCanvas.class);
    }

    @Test
    public void tipsBarSlidesUpScrollsATipAndMovesToTheNext() throws Exception {
        assertEquals(ArticleData.marqueeMessages[0], field("marqueeText"));
        // Both waits share one 20-second budget, counted from here.
        long end = System.currentTimeMillis() + 20000;
        assertTrue(Emulator.waitUntil(20000, () -> intField("animState") == 2));
        assertTrue(Emulator.waitUntil(end - System.currentTimeMillis(),
                () -> ArticleData.marqueeMessages[1].equals(field("marqueeText"))));
    }
}
