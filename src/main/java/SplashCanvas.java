import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash shown while startApp sleeps, with the image centred on black.
 */
final class SplashCanvas extends Canvas {

    private Image splashImage;
    private int screenWidth, screenHeight;

    public SplashCanvas() {
        try {
            splashImage = Image.createImage("/aagaz.jpg");
            // Images larger than 135 pixels either way, like a missing or unreadable one, are
            // replaced by a blank 1x1 image so the splash always fits small screens.
            if (splashImage.getHeight() > 135
                    || splashImage.getWidth() > 135) {
                splashImage = Image.createImage(1, 1);
            }
        } catch (IOException exp) {
            splashImage = Image.createImage(1, 1);
        }
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    public final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(255, 128, 0);
        g.drawImage(splashImage, screenWidth / 2 - splashImage.getWidth() / 2,
                screenHeight / 2 - splashImage.getHeight() / 2,
                Graphics.LEFT | Graphics.TOP);
    }
}
