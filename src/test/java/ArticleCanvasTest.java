import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ArticleCanvasTest {

    private static int scrollY(ArticleCanvas article) throws Exception {
        return ((Integer) Emulator.field(article, "scrollY")).intValue();
    }

    @Test
    public void downScrollsTheTextAndPoundGoesBackToTheMenu() throws Exception {
        MujnouDevelopers midlet = Emulator.start();
        Emulator.waitFor(MenuCanvas.class);
        midlet.openPage(1);
        ArticleCanvas article = (ArticleCanvas) Emulator.waitFor(ArticleCanvas.class);
        assertEquals(0, scrollY(article));
        article.keyPressed(article.getKeyCode(Canvas.DOWN));
        assertTrue(scrollY(article) > 0);
        article.keyPressed(article.getKeyCode(Canvas.UP));
        assertEquals(0, scrollY(article));
        article.keyPressed(Canvas.KEY_POUND);
        Emulator.waitFor(MenuCanvas.class);
    }
}
