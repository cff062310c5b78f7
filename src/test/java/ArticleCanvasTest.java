/*
 * Drives the article screen in the headless emulator and checks its scrolling and its way back to
 * the main menu. The MIDlet starts once for the class, and each test opens page 1 again, so it
 * begins at scroll 0 and ends on the menu. Private state such as scrollY is read by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ArticleCanvasTest {

    private static int scrollY(ArticleCanvas article) throws Exception {
        return Emulator.intField(article, "scrollY");
    }

    private static MujnouDevelopers midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Emulator.start();
        Emulator.waitFor(MenuCanvas.class);
    }

    private static ArticleCanvas openArticle() throws Exception {
        midlet.openPage(1);
        return (ArticleCanvas) Emulator.waitFor(ArticleCanvas.class);
    }

    @Test
    public void downScrollsTheTextAndPoundGoesBackToTheMenu() throws Exception {
        ArticleCanvas article = openArticle();
        // A freshly opened article starts at the top; one DOWN must scroll, and one UP must return
        // exactly to 0.
        assertEquals(0, scrollY(article));
        article.keyPressed(article.getKeyCode(Canvas.DOWN));
        assertTrue(scrollY(article) > 0);
        article.keyPressed(article.getKeyCode(Canvas.UP));
        assertEquals(0, scrollY(article));
        article.keyPressed(Canvas.KEY_POUND);
        Emulator.waitFor(MenuCanvas.class);
    }

    @Test
    public void scrollbarTapsAndDragsScrollAndATapOnABarGoesBack() throws Exception {
        ArticleCanvas article = openArticle();
        int line = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        // the display paints the page, which places the scrollbar's thumb
        article.paint(Image.createImage(article.getWidth(), article.getHeight()).getGraphics());
        // A tap at the right edge, one line plus 6 pixels above the bottom, hits the scrollbar
        // below its thumb and scrolls by one line of the small system font.
        article.pointerPressed(article.getWidth() - 1, article.getHeight() - line - 6);
        assertEquals(line, scrollY(article));
        article.pointerPressed(article.getWidth() / 2, article.getHeight() / 2);
        // Dragging the text down by a line and a pixel scrolls back to the top, and dragging back
        // up to the press point scrolls one line again.
        article.pointerDragged(article.getWidth() / 2, article.getHeight() / 2 + line + 1);
        assertEquals(0, scrollY(article));
        article.pointerDragged(article.getWidth() / 2, article.getHeight() / 2);
        assertEquals(line, scrollY(article));
        // y = 1 lies on the top bar, and a tap there returns to the menu.
        article.pointerPressed(article.getWidth() / 2, 1);
        Emulator.waitFor(MenuCanvas.class);
    }
}
