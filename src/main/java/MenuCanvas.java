/*
 * Runs the main menu: columns of tiles cut from one strip image animate behind a three-entry menu
 * image, and a side image marks the selection. The constructor slices the strip into seven frames,
 * allocates an offscreen buffer one tile wider than the screen, seeds per-column limits and starts
 * a thread on run. run repeatedly picks a random column, shifts it down one tile, puts a new tile
 * or a black gap at its top and repaints, until running is cleared. The input handlers change
 * selected, clear running, and then either call midlet.openPage or set exitRequested so run exits
 * after its loop.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class MenuCanvas extends Canvas implements Runnable {

    /**
     * frames[0] to frames[5] are drawn at random at column tops, and frames[6] is the marker that
     * run moves down a column.
     */
    private Image[] frames;
    /**
     * Holds the strip only inside the constructor; afterwards it is the offscreen buffer.
     */
    private Image background;
    private Image centerImage;
    private Image sideImage;
    private int width = 0;
    private int height = 0;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int rows = 0;
    private int columns = 0;

    //The coordinates at which the centered menu image begins
    private int centerX = 0, centerY = 0;

    //per column animation counters and their limits
    private int[] upPos, downPos, limits;
    /**
     * Static, so each new MenuCanvas built by showMenu opens on the entry last chosen; it is
     * always 0, 1 or 2.
     */
    private static int selected = 0;
    private boolean[] falling;
    /**
     * The input handlers clear running to end the loop in run, which exits the application
     * afterwards only if exitRequested is set.
     */
    private boolean running = true, exitRequested = false;
    private Random random;
    private Graphics bufferGraphics;
    private Font menuFont;
    private MujnouDevelopers midlet;

    public MenuCanvas(MujnouDevelopers m) {

        midlet = m;
        random = new Random();
        frames = new Image[7];

        try {
            background = Image.createImage("/nishaan.jpg");
            centerImage = Image.createImage("/mahi.jpg");
            sideImage = Image.createImage("/teeer.jpg");
        } catch (IOException exp) {
        }

        setFullScreenMode(true);

        width = getWidth();
        height = getHeight();

        // The frame width is the strip width / 7, with the remainder dropped.
        frameWidth = background.getWidth() / frames.length;
        frameHeight = background.getHeight();

        for (int i = 0; i < frames.length; i++) {
            frames[i] = Image.createImage(background, frameWidth * i, 0,
                    frameWidth, frameHeight, Sprite.TRANS_NONE);
        }

        // The strip is released before the larger buffer is allocated.
        background = null;
        System.gc();

        // The extra frameWidth at x = width is scratch space for shifting a column in run.
        background = Image.createImage(width + frameWidth, height);
        bufferGraphics = background.getGraphics();
        bufferGraphics.setColor(0, 0, 0);
        bufferGraphics.fillRect(0, 0, width + frameWidth, height);

        centerX = width / 2 - centerImage.getWidth() / 2;
        centerY = height / 2 - centerImage.getHeight() / 2;

        // Both counts are truncated, so the strips right of the last column and below the last row
        // are never animated and stay black.
        rows = height / frameHeight;
        columns = width / frameWidth;

        upPos = new int[columns];
        downPos = new int[columns];
        limits = new int[columns];
        falling = new boolean[columns];

        for (int i = 0; i < columns; i++) {
            upPos[i] = -1;
            downPos[i] = -1;
            // Limits fall between about rows / 4 and 3 * rows / 4; fewer than 4 rows make the
            // modulus divide by zero.
            limits[i] = Math.abs(random.nextInt() % (rows / 4) + rows / 2);
            // Every fourth column starts in the falling phase, so the columns start out of step;
            // with 12 rows, for example, each limit lies between 4 and 8.
            if (i % 4 == 0) {
                falling[i] = true;
            } else {
                falling[i] = false;
            }
        }
        menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * animates random columns of the offscreen background until the menu is
     * left, then exits the application if that was requested.
     */
    public final void run() {
        while (running) { //a random column is shifted down one row through the spare area right of the screen
            int col = Math.abs(random.nextInt() % columns);

            // rows - 1 tiles are copied out to the scratch strip and back one tile lower, so
            // source and destination never overlap; the bottom tile is overwritten.
            bufferGraphics.copyArea(col * frameWidth, 0,
                    frameWidth, frameHeight * (rows - 1), width, 0, Graphics.LEFT | Graphics.TOP);
            bufferGraphics.copyArea(width, 0, frameWidth, frameHeight * (rows - 1),
                    col * frameWidth, frameHeight, Graphics.LEFT | Graphics.TOP);

            // frames[6] is drawn at row upPos + 1 except when upPos is 0, which it stays through
            // every falling phase that follows a non-falling one.
            if (upPos[col] != 0) {
                bufferGraphics.drawImage(frames[6],
                        col * frameWidth, (upPos[col] + 1) * frameHeight,
                        Graphics.LEFT | Graphics.TOP);
            }

            // Only the current phase's counter advances. Once it passes limits[col] it resets to 0
            // and the phase flips; with a limit of 5 and a counter starting at 0, for example, the
            // flip comes on the sixth pick of that column.
            if (!falling[col]) {
                upPos[col]++;
            } else {
                downPos[col]++;
            }

            if (upPos[col] > limits[col]) {
                upPos[col] = 0;
                falling[col] = true;
            }
            if (downPos[col] > limits[col]) {
                downPos[col] = 0;
                falling[col] = false;
            }

            // A non-falling column gets a random tile from frames[0] to frames[5] at its top, and
            // a falling one gets a black tile, the buffer's only drawing colour.
            if (!falling[col]) {
                bufferGraphics.drawImage(frames[Math.abs(random.nextInt() % 6)],
                        col * frameWidth, 0, Graphics.LEFT | Graphics.TOP);
            } else {
                bufferGraphics.fillRect(col * frameWidth, 0, frameWidth, frameHeight);
            }

            // serviceRepaints makes each step's paint finish before the next shift.
            repaint();
            serviceRepaints();

            try {
                Thread.sleep(1);
            } catch (InterruptedException exp) {
            }
        }

        if (exitRequested) {
            // The exit runs here on the animation thread, after its last buffer drawing.
            midlet.saveSettingsAndExit();
        }
    }

    public final void paint(Graphics g) {

        g.setColor(0, 255, 0);
        g.setFont(menuFont);
        g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
        // The menu image is split into three equal bands, and sideImage sits beside the selected
        // band; entry 2 of a 90-pixel image, for example, is 60 pixels down.
        g.drawImage(sideImage, centerX - sideImage.getWidth(),
                centerY + (centerImage.getHeight() / 3) * selected,
                Graphics.LEFT | Graphics.TOP);
        g.drawImage(centerImage, centerX, centerY,
                Graphics.LEFT | Graphics.TOP);
        g.drawString("EXIT",
                width - menuFont.stringWidth("EXIT"),
                height - menuFont.getHeight(), Graphics.LEFT | Graphics.TOP);
        g.drawString("SELECT", 0, height - menuFont.getHeight(),
                Graphics.LEFT | Graphics.TOP);

    }

    protected final void keyPressed(int keyCode) {

        int action = -1;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException ex) {
            action = -1;
        }

        // UP and DOWN cycle through 0, 1 and 2 with wrap-around.
        if (action == UP) {
            if (selected != 0) {
                selected--;
            } else {
                selected = 2;
            }

            repaint();
            serviceRepaints();
            return;

        } else if (action == DOWN) {
            if (selected != 2) {
                selected++;
            } else {
                selected = 0;
            }

            repaint();
            serviceRepaints();
            return;
        } else if (keyCode == KEY_NUM5 || keyCode == -5
                || keyCode == -6 || keyCode == -10) {
            // These codes open the current entry; running is cleared first so the animation thread
            // stops.
            running = false;
            midlet.openPage(selected);
            return;
        } else if (!(keyCode == -7 || keyCode == KEY_POUND
                || keyCode == -11 || keyCode == -8)) {
            return;
        }

        // The remaining listed codes leave the exit to run after its loop ends; every other key
        // returned above.
        running = false;
        exitRequested = true;
    }

    protected final void pointerPressed(int x, int y) {

        // A tap inside the menu image picks a band by thirds and opens it; yPos 45 in a 90-pixel
        // image, for example, gives entry 1.
        if (y > centerY && y < centerY + centerImage.getHeight()) {
            int yPos = y - centerY;
            if (yPos < centerImage.getHeight() / 3) {
                selected = 0;
            } else if (yPos >= centerImage.getHeight() / 3
                    && yPos < (centerImage.getHeight() / 3) << 1) {
                selected = 1;
            } else {
                selected = 2;
            }
        } else if (y > height - menuFont.getHeight() - 4) {
            running = false;
            // In the bottom strip the right half exits and the left half, under SELECT, opens the
            // current entry; taps elsewhere are ignored.
            if (x > width / 2) {
                exitRequested = true;
                return;
            }
        } else {
            return;
        }
        running = false;
        midlet.openPage(selected);
    }
}
