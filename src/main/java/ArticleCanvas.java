/*
 * Displays one article from ArticleData.articles, with its title in an orange header bar and a
 * HOME label in a matching footer bar, and the scrolled body between them. The constructor draws
 * this fixed frame once into bufferImage, then wrapText breaks the text into lines and renders
 * them under a small header picture into contentImage. paint copies the frame, draws the window of
 * contentImage that starts at scrollY, and draws the scrollbar thumb, storing the thumb's middle
 * in scrollMarker. Keys, taps on the scrollbar and drags move scrollY one font line at a time
 * within its limits, and taps on either bar return to the menu.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class ArticleCanvas extends Canvas {

    /**
     * Screen size is read once in the constructor, after full-screen mode is set, and every layout
     * figure below derives from it.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Pixel row of contentImage shown at the top of the text area; the key and pointer handlers
     * keep it between 0 and the contentImage height minus the text-area height minus 1.
     */
    private int scrollY = 0;
    /**
     * Row of ArticleData.articles: column 0 is drawn as the title and column 1 is the body text.
     */
    private int articleIndex;

    //middle of the scrollbar thumb, -1 when the whole text fits
    private int scrollMarker;
    //starting point of a dragging motion if there was one
    private int dragStartY;

    /**
     * Its height is the unit for each scroll step and for the bar heights, and it sets the
     * text-area height, height - 2 * font height - 10.
     */
    private Font textFont;

    //full text of the article
    private String articleText;

    //the header image of the page
    private Image topImage;

    //an offscreen image to do all the work at
    private Image bufferImage;

    //the final wrapped text with the header added
    private Image contentImage;

    private MujnouDevelopers midlet;

    public ArticleCanvas(MujnouDevelopers m, int articleInd) {

        midlet = m;
        articleIndex = articleInd;
        articleText = ArticleData.articles[articleIndex][1];
        setFullScreenMode(true);

        try {
            topImage = Image.createImage("/ilovepakistan.jpg");
            // A picture taller or wider than 70 pixels is replaced by a blank 1x1 image; whichever
            // image remains, wrapText reserves its height above the text.
            if (topImage.getHeight() > 70 || topImage.getWidth() > 70) {
                topImage = Image.createImage(1, 1);
            }
        } catch (IOException exp) {
        }
        //now initialize the working environment
        width = getWidth();
        height = getHeight();

        textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // The buffer holds only the fixed frame, and paint draws the scrolling text over it each
        // time.
        bufferImage = Image.createImage(width, height);

        Graphics g = bufferImage.getGraphics();
        g.setFont(textFont);
        g.setColor(245, 235, 245);
        g.fillRect(0, 0, width, height);

        // Each pass draws one row at the top and its mirror at the bottom. With a 10-pixel font,
        // rows 0 to 13 get green values 100 to 230, so each bar is font height + 4 rows tall.
        for (int i = 0; i < textFont.getHeight() + 4; i++) {
            g.setColor(255, 100 + 100 * i / textFont.getHeight(), 0);
            g.drawLine(0, i, width, i);
            g.drawLine(0, height - i, width, height - i);
        }

        g.setColor(0x000000);
        // Black rules close off the bars; the text area starts 2 pixels below the top rule and
        // ends at the bottom rule.
        g.drawLine(0, textFont.getHeight() + 4, width - 1, textFont.getHeight() + 4);
        g.drawLine(0, height - textFont.getHeight() - 4, width - 1, height - textFont.getHeight() - 4);

        g.drawString(ArticleData.articles[articleIndex][0],
                5, 2, Graphics.LEFT | Graphics.TOP);
        g.drawString("HOME", width - textFont.stringWidth("HOME"),
                height - textFont.getHeight(), Graphics.LEFT | Graphics.TOP);

        // The scrollbar track is 3 pixels wide at the right edge and starts and spans exactly the
        // text area used in paint, so the thumb at x = width - 2 lies inside it.
        g.drawRoundRect(width - 3, textFont.getHeight() + 6, 3,
                height - (textFont.getHeight() << 1) - 10, 1, 1);

        // Needs textFont, width and topImage to be set above.
        wrapText();

    }

    public final void paint(Graphics g) {

        g.setFont(textFont);
        g.drawImage(bufferImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        //crop the content image to the visible text area
        Image croppedImage;
        // A full text-area-high window is cropped when at least that much content remains below
        // scrollY; otherwise the whole image is cropped.
        if (contentImage.getHeight() - scrollY
                > height - (textFont.getHeight() << 1) - 10) {
            croppedImage = Image.createImage(contentImage, 0, scrollY, contentImage.getWidth(),
                    height - (textFont.getHeight() << 1) - 10, Sprite.TRANS_NONE);
        } else {
            // This branch only runs with scrollY at 0: scrolling needs contentImage to exceed the
            // text area by more than 1 pixel, and the down clamp keeps at least the text area + 1
            // pixels below scrollY.
            croppedImage = Image.createImage(contentImage, 0, scrollY, contentImage.getWidth(),
                    contentImage.getHeight(), Sprite.TRANS_NONE);
        }

        // x = 7 leaves a left margin; the text was wrapped to width - 16.
        g.drawImage(croppedImage, 7, textFont.getHeight() + 6,
                Graphics.LEFT | Graphics.TOP);

        //the rest of this method draws the scrollbar
        if (croppedImage.getHeight() == contentImage.getHeight()) {
            // When the whole text is visible the thumb fills the track, and scrollMarker -1 tells
            // pointerPressed to ignore scrollbar taps.
            g.drawLine(width - 2, textFont.getHeight() + 6, width - 2,
                    height - textFont.getHeight() - 4);
            scrollMarker = -1;
            return;
        }

        // The thumb top is the text area's top plus scrollY scaled by window over content height,
        // and its length is window height squared over content height. For example, a 170-pixel
        // window over 340 pixels at scrollY 85 gives a top 42 pixels into the area and a length of
        // 85. scrollMarker adds half that length, 84 pixels into the area.
        g.drawLine(width - 2, (croppedImage.getHeight() * scrollY) / contentImage.getHeight()
                + textFont.getHeight() + 6, width - 2,
                (croppedImage.getHeight() * scrollY) / contentImage.getHeight()
                + textFont.getHeight() + 6
                + (croppedImage.getHeight() * (height
                - (textFont.getHeight() << 1) - 10)) / contentImage.getHeight());

        //set up the scroll marker
        scrollMarker = ((croppedImage.getHeight() * (height
                - (textFont.getHeight() << 1) - 10)) / contentImage.getHeight()) / 2
                + (croppedImage.getHeight() * scrollY) / contentImage.getHeight()
                + textFont.getHeight() + 6;

    }

    protected final void keyPressed(int keyCode) {

        // These four codes return to the menu before game actions are checked.
        if (keyCode == -7
                || keyCode == KEY_NUM1 || keyCode == KEY_POUND
                || keyCode == -11) {
            midlet.showMenu();
            return;
        }

        int action;
        try {
            // Codes with no game action may throw IllegalArgumentException; -1 then matches no
            // branch, and the key is ignored without a repaint.
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException ex) {
            action = -1;
        }

        if (action == DOWN || action == RIGHT) {
            // Scrolling down needs content more than 1 pixel taller than the text area. Each step
            // is one font height, and the last step is shortened so it lands exactly on the
            // maximum offset.
            if (contentImage.getHeight() > height - (textFont.getHeight() << 1) - 9) {
                if (scrollY + textFont.getHeight() <= (contentImage.getHeight() - height
                        + (textFont.getHeight() << 1) + 9)) {
                    scrollY += textFont.getHeight();
                } else {
                    scrollY = contentImage.getHeight() - height
                            + (textFont.getHeight() << 1) + 9;
                }
            } else {
                return;
            }
        } else if (action == UP || action == LEFT) {
            // Clamps to 0 because a negative scrollY would make Image.createImage in paint reject
            // the region.
            if (scrollY - textFont.getHeight() >= 0) {
                scrollY -= textFont.getHeight();
            } else {
                scrollY = 0;
            }
        } else {
            return;
        }

        repaint();
        // serviceRepaints makes paint finish before the handler returns, so each key or drag step
        // is shown.
        serviceRepaints();
    }

    /**
     * Breaks articleText into lines no wider than width - 16 at spaces, tabs, commas or newlines,
     * and cuts inside a word only when no break fits; the lines are then rendered into
     * contentImage below topImage. Width is measured on the raw article substring from
     * lineStartPosition, while sb holds the same characters with newlines turned into spaces.
     */
    private void wrapText() {

        StringBuffer sb = new StringBuffer("");

        //the wrapped lines of the article
        Vector lines = new Vector();

        //the lineStartposition is the start position of the line starting with 'sb' 
        //and lastwordEnd is the end + 1 of the last complete word 
        int lineStartPosition = 0, lastWordEnd = 0;

        //i is the index that goes all through the article string
        for (int i = 0; i < articleText.length(); i++) {
            // Replacing newlines keeps one sb character per article character, so sb indices stay
            // relative to lineStartPosition.
            if (articleText.charAt(i) != '\n') {
                sb.append(articleText.charAt(i));
            } else {
                sb.append(' ');
            }
            if (articleText.charAt(i) == ',' || articleText.charAt(i) == ' '
                    || articleText.charAt(i) == '\t' || articleText.charAt(i) == '\n'
                    || i == (articleText.length() - 1)) {
                // lastWordEnd points just past the delimiter, so the delimiter is the last
                // character of a line that breaks here.
                lastWordEnd = i + 1;
            }

            // A line is emitted when the text so far overflows, at each newline, and at the
            // article's last character; otherwise scanning continues.
            if (!(textFont.stringWidth(articleText.substring(lineStartPosition, i + 1)) > width - 16
                    || articleText.charAt(i) == '\n' || i == (articleText.length() - 1))) {
                continue;
            } else if (!(lineStartPosition == lastWordEnd
                    || i == (articleText.length() - 1))) {
                // Emits the line up to the last word end minus its delimiter, a comma kept, and
                // restarts scanning right after that word.
                lines.addElement(sb.toString().substring(0, lastWordEnd - lineStartPosition
                        - (articleText.charAt(lastWordEnd - 1) == ',' ? 0 : 1)));
                lineStartPosition = lastWordEnd;
                // The loop's i++ then resumes at lastWordEnd, so the characters after the break
                // are measured again for the next line.
                i = lastWordEnd - 1;
                sb.setLength(0);
            } else {

                // No word boundary fits on the line, so the line is broken mid-word before the
                // overflowing character, and scanning steps back one character to start the next
                // line with it.
                if (!(i == (articleText.length() - 1))) {
                    sb.setLength(sb.length() - 1);
                    lineStartPosition = i;
                    lastWordEnd = i;
                    i = i - 1;
                }

                // At the last character this appends everything left in sb, so the tail of the
                // article is kept.
                lines.addElement(sb.toString());
                sb.setLength(0);
            }
        }

        // The height is one font height per line plus the picture height; for example, 20 lines of
        // a 10-pixel font under a 50-pixel picture give 250 pixels.
        contentImage = Image.createImage(width - 16,
                lines.size() * (textFont.getHeight()) + topImage.getHeight());
        Graphics gr = contentImage.getGraphics();

        gr.setColor(245, 235, 245);
        gr.fillRect(0, 0, width - 14, lines.size() * (textFont.getHeight()) + topImage.getHeight());
        gr.drawImage(topImage, (width - 14) / 2 - topImage.getWidth() / 2, 0, Graphics.LEFT | Graphics.TOP);
        gr.setColor(255, 110, 0);
        gr.setFont(textFont);
        for (int i = 0; i < lines.size(); i++) {
            // Line i is drawn at y = i * font height + picture height.
            gr.drawString((String) lines.elementAt(i), 0, i * (textFont.getHeight()) + topImage.getHeight(),
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    protected final void pointerPressed(int x, int y) {

        // Reset so that a tap on a bar or on the scrollbar starts no drag.
        dragStartY = -1;
        // Taps within font height + 4 of the top or bottom edge, on either bar, return to the
        // menu.
        if (y > height - textFont.getHeight() - 4 || y < textFont.getHeight() + 4) {
            midlet.showMenu();
            return;
        }

        // While the text overflows, taps in the rightmost 3 pixels scroll one line toward the tap:
        // above the thumb's middle scrolls up, and at or below it scrolls down with the same
        // limits as keyPressed.
        if (x >= width - 3 && scrollMarker != -1) {
            if (y < scrollMarker) {
                if (scrollY - textFont.getHeight() >= 0) {
                    scrollY -= textFont.getHeight();
                } else {
                    scrollY = 0;
                }
            } else {
                if (contentImage.getHeight() > height - (textFont.getHeight() << 1) - 9) {
                    if (scrollY + textFont.getHeight() <= (contentImage.getHeight() - height
                            + (textFont.getHeight() << 1) + 9)) {
                        scrollY += textFont.getHeight();
                    } else {
                        scrollY = contentImage.getHeight() - height
                                + (textFont.getHeight() << 1) + 9;
                    }
                } else {
                    return;
                }
            }

            repaint();
            serviceRepaints();
            return;
        }
        // Any other tap anchors a possible drag.
        dragStartY = y;
    }

    protected final void pointerDragged(int x, int y) {

        if (dragStartY != -1) {
            // Moving the finger down more than one font height sends UP, so the text follows the
            // finger. The anchor then moves to y, so each further font height of travel scrolls
            // one more line.
            if (y - dragStartY > textFont.getHeight()) {
                keyPressed(getKeyCode(UP));
                dragStartY = y;
            } else if (dragStartY - y > textFont.getHeight()) {
                keyPressed(getKeyCode(DOWN));
                dragStartY = y;
            }
        }
    }
}
