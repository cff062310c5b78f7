/*
 * Checks the main menu's three items: UP and DOWN wrap, select opens the dictionary or an article,
 * and a tap on a band of the centre image picks its item. The selection is a static field, read
 * through the class, and it outlasts showMenu calls and earlier tests, so the tests read the
 * starting item instead of assuming 0.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuCanvasTest {

    private static MujnouDevelopers midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Emulator.start();
    }

    private static MenuCanvas showMenu() throws Exception {
        midlet.showMenu();
        return (MenuCanvas) Emulator.waitFor(MenuCanvas.class);
    }

    private static int selected() throws Exception {
        return Emulator.intField(MenuCanvas.class, "selected");
    }

    @Test
    public void upAndDownWrapRoundTheThreeItems() throws Exception {
        MenuCanvas menu = showMenu();
        int start = selected();
        menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
        // DOWN adds one modulo three, so item 2 wraps to 0; UP subtracts one, written as + 2, so
        // item 0 goes to 2.
        assertEquals((start + 1) % 3, selected());
        menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
        menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
        assertEquals(start, selected());
        menu.keyPressed(menu.getKeyCode(Canvas.UP));
        assertEquals((start + 2) % 3, selected());
    }

    @Test
    public void selectOpensTheDictionaryForItemZeroAndTheArticlesForItemsOneAndTwo() throws Exception {
        MenuCanvas menu = showMenu();
        // From any of the three items, at most two UP presses reach item 0.
        for (int press = 0; press < 2 && selected() != 0; press++) {
            menu.keyPressed(menu.getKeyCode(Canvas.UP));
        }
        menu.keyPressed(Canvas.KEY_NUM5);
        Emulator.waitFor(DictionaryCanvas.class);

        // Relies on the kept selection: the dictionary left it at 0, so DOWN gives 1, then the
        // article left it at 1, so DOWN gives 2.
        for (int item = 1; item <= 2; item++) {
            menu = showMenu();
            menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
            assertEquals(item, selected());
            menu.keyPressed(-5);
            ArticleCanvas article = (ArticleCanvas) Emulator.waitFor(ArticleCanvas.class);
            assertEquals(item - 1, Emulator.intField(article, "articleIndex"));
        }
    }

    @Test
    public void aTapOnABandSelectsAndOpensItsItem() throws Exception {
        MenuCanvas menu = showMenu();
        int band = ((Image) Emulator.field(menu, "centerImage")).getHeight() / 3;
        // The image height split in three gives one band per item; a 90-pixel image puts the tap
        // at centerY + 75, which selects and opens item 2.
        menu.pointerPressed(menu.getWidth() / 2, Emulator.intField(menu, "centerY") + band * 2 + band / 2);
        assertEquals(2, selected());
        ArticleCanvas article = (ArticleCanvas) Emulator.waitFor(ArticleCanvas.class);
        assertEquals(1, Emulator.intField(article, "articleIndex"));
    }
}
