/*
 * Runs a full-screen dictionary: text typed with letter keys, multi-tap digits or an on-screen
 * keypad is looked up in resource files named by a word's first two letters, and the first entry
 * not before it is shown, its meaning word-wrapped into a scrollable image and the entries after
 * it offered as suggestions. wordKey, matchIndex, resetFlag and the open resourceStream form one
 * shared search position: loadEntry reopens the file and skips matchIndex entries when resetFlag
 * is set, and otherwise reads on from the stream. A second thread plays a sliding marquee bar, a
 * menu offers lookup, clearing, bookmarks, themes and font sizes, and applyFont rebuilds every
 * cached image when font or theme changes.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Only one instance is made, through getInstance and the private constructor. Input, search and
 * menu handling run in keyPressed and pointerPressed, while run plays one marquee cycle on a
 * thread that getInstance or a bookmark action starts.
 */
public final class DictionaryCanvas extends Canvas implements Runnable
{
    /**
     * Kept for the life of the class, so the typed word, bookmarks and search position survive a
     * return to the host and a later getInstance call.
     */
    private static DictionaryCanvas instance;

    private int width;
    /**
     * Top edge of the status bar, set by applyFont to the screen height minus a bold font's height
     * at the chosen size minus 4; nearly every layout position is measured up from it.
     */
    private int footerY;
    private int height;

    /**
     * Multi-tap state: a digit equal to lastKey advances repeatCount through that key's letters
     * and replaces the letter typed last, and 0 means no key is pending, so the next digit always
     * adds a letter.
     */
    private int lastKey = 0;
    private int repeatCount = 0;

    /**
     * Index of the entry read last within the current data file, counted from 0. While a
     * suggestion list exists it counts the list's last entry, not the shown one, and -1 asks
     * loadEntry for the file's final entry.
     */
    private int matchIndex = 0;
    /**
     * Entry count of the last file loadEntry read to its end: asking for index N and meeting the
     * end records N, e.g. 5 for a file of five entries, whose index 5 does not exist.
     */
    private int fileEntries;
    /**
     * Pixel row of meaningImage shown at the top of the meaning area; the scroll handlers keep it
     * between 0 and the image height minus footerY plus four font heights plus 18.
     */
    private int scrollOffset = 0;
    /**
     * Distance the status text has moved left, grown by 5 per step in showLoading and set back to
     * 0 by paint once the text has passed fully under the prompt.
     */
    private int marqueeOffset;
    /**
     * Bookmark that the next restore returns; it counts down after each restore and wraps from -1
     * to the newest one.
     */
    private int bookmarkIndex;
    /**
     * animState is 0 with no marquee cycle running, 1 while the bar slides in or out with
     * animOffset rows showing, and 2 while its text scrolls, with animOffset as the distance
     * travelled from the right edge.
     */
    private int animOffset = 0;
    private int animState = 0;
    private int marqueeIndex = 0;
    /**
     * Middle of the scroll thumb as last painted, or -1 when the whole meaning fits; pointer taps
     * below or above it scroll down or up.
     */
    private int scrollBarY;
    /**
     * menuSelection indexes ArticleData.menuItems: item 2 has a bookmark submenu, 3 a theme
     * submenu, 4 a font-size submenu and 5 returns to the host, while subMenuSelection indexes the
     * open submenu's list.
     */
    private int menuSelection;
    private int subMenuSelection;
    /**
     * Row of the suggestion list that is highlighted and taken by the select action.
     */
    private int suggestionIndex = 0;
    private int themeIndex = 0;

    private Font font;
    private Vector bookmarks;
    private StringBuffer input;
    /**
     * Path of the data file to open; characters 6 and 7, right after the directory, are
     * overwritten with wordKey before each open.
     */
    private StringBuffer resourcePath;
    /**
     * Two lowercase letters naming the data file in use; they are also put in front of every word
     * read, since a file stores only the letters after them.
     */
    private StringBuffer wordKey;
    private String currentWord = "";
    private String currentMeaning = "";
    private String marqueeText;
    /**
     * StringPair word and meaning entries in file order; the first element is the entry on screen,
     * and fillSuggestions brings the list to four unless keypadMode keeps only that one.
     */
    private Vector suggestions;
    /**
     * idleTimer runs the task scheduled one second after a multi-tap digit, and animTimer runs the
     * task scheduled twelve seconds after a marquee cycle ends.
     */
    private Timer idleTimer;
    private Timer animTimer;
    private SwitchTask idleTask;
    private SwitchTask animTask;
    private Image backgroundImage;
    /**
     * Meaning text rendered once per entry by wrapMeaning, then cut to the visible window by
     * paint.
     */
    private Image meaningImage;
    private Image panelImage;
    private Image marqueeImage;
    private Image keypadImage;
    private Image menuImage;
    private Image subMenuImage1;
    private Image menuHighlightImage;
    private Image subMenuHighlight;
    private Image subMenuImage2;
    private Image subMenuImage3;
    private Image statusBarImage;
    /**
     * Open stream of the current data file, left just after the entry read last, so a loadEntry
     * with resetFlag clear continues from there.
     */
    private InputStream resourceStream;

    /**
     * When set, the next loadEntry reopens the file for wordKey and skips matchIndex entries; when
     * clear, it reads on from the stream.
     */
    private boolean resetFlag;
    private boolean searchForward;
    /**
     * While set, paint draws only the wait indicator; lookupInput and the back action set it
     * during a search.
     */
    private boolean busy;
    /**
     * Cleared on each return to the host, which stops animateMarquee from scheduling another
     * cycle; getInstance sets it again.
     */
    private boolean active;
    /**
     * Set by a tap on the input field; shows the on-screen keypad and makes fillSuggestions keep
     * only the current entry.
     */
    private boolean keypadMode;
    private boolean skipNext;
    /**
     * Set by paint while the status text scrolls; once cleared it ends the scrolling loop in
     * showLoading.
     */
    private boolean statusScrolls;
    private boolean menuOpen;
    private boolean subMenuOpen;
    /**
     * Set when scrolling down reaches the end of the meaning; while set, the select action opens
     * the loader's link instead of the menu and the status bar takes its focused colors.
     */
    private boolean menuActive;
    /**
     * Whether the suggestion list is shown; the select action then picks from it instead of
     * opening the menu.
     */
    private boolean suggestionsVisible;

    private MujnouDevelopers host;
    private Thread thread;
    /**
     * Started on this canvas with a delay of 0 by getInstance and 30000 by showLoading;
     * cancelTimer is called on it before every return to the host.
     */
    private DelayedLauncher refreshLauncher;
    private RemoteLoader loader = null;

    /**
     * The stored settings record, if found, sets font size and theme; otherwise a small font is
     * used.
     */
    private DictionaryCanvas(MujnouDevelopers host, RemoteLoader loader)
    {
        this.host = host;
        this.loader = loader;
        // Full-screen mode is set before the size is read, so width and height cover the area
        // paint draws into, soft-key labels included.
        setFullScreenMode(true);
        try
        {
            // Drawn beside the wait text while busy; a failed load is ignored and leaves it null.
            backgroundImage = Image.createImage("/talash.jpg");
        }
        catch(IOException ioexception) { }
        width = getWidth();
        height = getHeight();
        input = new StringBuffer("");
        busy = false;
        idleTimer = new Timer();
        animTimer = new Timer();
        // A first task exists so keyPressed can cancel one before any digit has scheduled its own.
        idleTask = new SwitchTask(this, false);
        // Searching starts at key aa, whose two letters fill the file name in this path.
        resourcePath = new StringBuffer("/data/aa.dat");
        wordKey = new StringBuffer("aa");
        bookmarks = new Vector();
        suggestions = new Vector();
        resetFlag = true;
        searchForward = true;
        menuSelection = 0;
        menuOpen = false;
        marqueeText = ArticleData.marqueeMessages[0];
        menuActive = false;
        statusScrolls = true;
        // The first entry is read before any applyFont because applyFont ends by wrapping
        // currentMeaning into meaningImage; with resetFlag set and matchIndex 0 this opens the aa
        // file, or the next existing one, and reads its first entry.
        loadEntry();
        byte[] settings = null;
        RecordStore store = null;
        try
        {
            // Opened with create set to true, so a first run makes an empty store and falls
            // through to the default font.
            store = RecordStore.openRecordStore("dictSettingRecordStore", true);
            // a settings record holds two bytes: font size and theme index
            for(RecordEnumeration records = store.enumerateRecords(null, null, false); records.hasNextElement(); settings = null)
            {
                if((settings = records.nextRecord()) != null && settings.length == 2)
                {
                    // The stored theme is loaded only when it differs from the current themeIndex.
                    if(settings[1] != themeIndex)
                        Theme.getInstance().loadTheme(settings[1]);
                    // settings[0] is passed straight to Font.getFont as the size and settings[1]
                    // becomes themeIndex, and applyFont rebuilds all images for them.
                    applyFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, settings[0]), settings[1]);
                    break;
                }
            }

        }
        catch(Exception _ex) { }
        finally
        {
            // The store is closed whether or not reading failed, and a failure to close is
            // ignored.
            if(store != null)
                try
                {
                    store.closeRecordStore();
                }
                catch(Exception _ex) { }
        }
        // settings is null when the loop ends without a match, and the default font is used then.
        if(settings == null || settings.length != 2)
            applyFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), themeIndex);
    }

    /**
     * Makes the canvas on the first call and re-arms it on every call: marks it active, starts a
     * marquee cycle if none is running and starts a new refreshLauncher with no delay. The host
     * and loader passed to later calls are ignored.
     */
    public static synchronized DictionaryCanvas getInstance(MujnouDevelopers host, RemoteLoader loader)
    {
        if(instance == null)
            instance = new DictionaryCanvas(host, loader);
        instance.active = true;
        if(instance.animState == 0)
        {
            // A pending timer task is cancelled so it cannot fire alongside the cycle this thread
            // starts.
            if(instance.animTask != null)
                instance.animTask.cancel();
            instance.thread = new Thread(instance);
            instance.thread.start();
        }
        instance.refreshLauncher = new DelayedLauncher(instance, 0L);
        instance.refreshLauncher.start();
        return instance;
    }

    public final void paint(Graphics g)
    {
        g.setFont(font);
        // While a search runs only the wait text is drawn, at the top right with the background
        // image just left of it, and nothing else is painted.
        if(busy)
        {
            g.drawImage(backgroundImage, width - font.stringWidth("wait") - backgroundImage.getWidth(), 0, 0);
            g.drawString("wait", width - font.stringWidth("wait"), 0, 0);
            return;
        }
        g.drawImage(panelImage, 0, 0, 0);
        // The input plus its cursor must fit in the field, width minus 14 pixels; a too-long input
        // loses its newest character, which also resets the search state through deleteLastChar.
        if(font.stringWidth(input.toString() + "_") > width - 14)
            deleteLastChar();
        g.setColor(Theme.shadowColor);
        // Rows are laid out in font heights: title bar, the input field below it, the word at two
        // font heights plus 15 and its meaning from three font heights plus 15.
        g.drawString(currentWord + ":", 7, (font.getHeight() << 1) + 15, 0);
        Image visibleMeaning;
        // The meaning window is footerY minus four font heights minus 19 pixels tall; a remainder
        // taller than that is cut to the window height.
        if(meaningImage.getHeight() - scrollOffset > (footerY - (font.getHeight() << 2)) - 19)
            visibleMeaning = Image.createImage(meaningImage, 0, scrollOffset, meaningImage.getWidth(), (footerY - (font.getHeight() << 2)) - 19, Sprite.TRANS_NONE);
        else
            visibleMeaning = Image.createImage(meaningImage, 0, scrollOffset, meaningImage.getWidth(), meaningImage.getHeight(), Sprite.TRANS_NONE);
        g.drawImage(visibleMeaning, 7, font.getHeight() * 3 + 15, 0);
        g.setColor(Theme.lightColor);
        g.drawString(input.toString() + "_", 8, font.getHeight() + 9, 0);
        // With the whole meaning visible the bar spans the full track and pointer scrolling is
        // off. Otherwise the thumb starts at scrollOffset scaled by window over total height and
        // is the window scaled the same way: for a 200-pixel meaning, a 100-pixel window and
        // scrollOffset 50 it runs from 25 to 75 pixels below the track top, with scrollBarY at 50.
        if(visibleMeaning.getHeight() == meaningImage.getHeight())
        {
            g.drawLine(width - 2, font.getHeight() * 3 + 15, width - 2, (footerY - font.getHeight()) - 4);
            scrollBarY = -1;
        } else
        {
            g.drawLine(width - 2, ((scrollOffset * visibleMeaning.getHeight()) / meaningImage.getHeight()) + font.getHeight() * 3 + 15, width - 2, (((footerY - (font.getHeight() << 2)) - 19) * visibleMeaning.getHeight()) / meaningImage.getHeight() + ((scrollOffset * visibleMeaning.getHeight()) / meaningImage.getHeight()) + font.getHeight() * 3 + 15);
            scrollBarY = (((((footerY - (font.getHeight() << 2)) - 19) * visibleMeaning.getHeight()) / meaningImage.getHeight()) / 2 + ((scrollOffset * visibleMeaning.getHeight()) / meaningImage.getHeight())) + font.getHeight() * 3 + 15;
        }
        g.setColor(Theme.darkColor);
        // The bar is cut to animOffset rows, none while animOffset is still 0 and at most the bar's
        // own height when a font change has shrunk it during a slide.
        if(animState != 0)
            if(animState == 1 && animOffset > 0)
                g.drawImage(Image.createImage(marqueeImage, 0, 0, marqueeImage.getWidth(), Math.min(animOffset, marqueeImage.getHeight()), Sprite.TRANS_NONE), 0, (footerY - font.getHeight()) - 4 - animOffset, 0);
            else
            if(animState == 2)
            {
                g.drawImage(marqueeImage, 0, (footerY - font.getHeight()) - 4 - marqueeImage.getHeight(), 0);
                g.drawString(marqueeText, width - animOffset, (footerY - font.getHeight()) - 4 - marqueeImage.getHeight(), 0);
            }
        if(menuOpen)
        {
            g.drawString("Select", 0, footerY - font.getHeight(), 0);
            g.drawString("Cancel", width - font.stringWidth("Cancel"), footerY - font.getHeight(), 0);
            g.setColor(Theme.borderColor);
            g.drawImage(menuImage, 0, (footerY - menuImage.getHeight()) - font.getHeight() - 3, 0);
            // The highlight image covers row menuSelection of the menu, so that row's label is
            // drawn again on top of it after any submenu.
            g.drawImage(menuHighlightImage, 2, ((footerY - menuImage.getHeight()) + (menuSelection - 1) * font.getHeight()) - 2, 0);
            // An open submenu is drawn right of the menu with its bottom level with the bottom of
            // the selected menu row, and its highlighted item is relabelled the same way.
            if(subMenuOpen)
                if(menuSelection == 4)
                {
                    g.drawImage(subMenuImage1, menuImage.getWidth(), ((footerY - menuImage.getHeight()) + menuSelection * font.getHeight()) - subMenuImage1.getHeight() - 2, 0);
                    g.drawImage(subMenuHighlight, menuImage.getWidth() + 2, ((footerY - menuImage.getHeight()) - subMenuImage1.getHeight() + (subMenuSelection + menuSelection) * font.getHeight()) - 2, 0);
                    g.drawString(ArticleData.fontSizeItems[subMenuSelection], menuImage.getWidth() + 2, (footerY - menuImage.getHeight()) + menuSelection * font.getHeight() - 3 - subMenuImage1.getHeight() + subMenuSelection * font.getHeight(), 0);
                } else
                if(menuSelection == 2)
                {
                    g.drawImage(subMenuImage2, menuImage.getWidth(), ((footerY - menuImage.getHeight()) + menuSelection * font.getHeight()) - subMenuImage2.getHeight() - 2, 0);
                    g.drawImage(subMenuHighlight, menuImage.getWidth() + 2, ((footerY - menuImage.getHeight()) - subMenuImage2.getHeight() + (subMenuSelection + menuSelection) * font.getHeight()) - 2, 0);
                    g.drawString(ArticleData.bookmarkItems[subMenuSelection], menuImage.getWidth() + 2, (footerY - menuImage.getHeight()) + menuSelection * font.getHeight() - 3 - subMenuImage2.getHeight() + subMenuSelection * font.getHeight(), 0);
                } else
                if(menuSelection == 3)
                {
                    g.drawImage(subMenuImage3, menuImage.getWidth(), ((footerY - menuImage.getHeight()) + menuSelection * font.getHeight()) - subMenuImage3.getHeight() - 2, 0);
                    g.drawImage(subMenuHighlight, menuImage.getWidth() + 2, ((footerY - menuImage.getHeight()) - subMenuImage3.getHeight() + (subMenuSelection + menuSelection) * font.getHeight()) - 2, 0);
                    g.drawString(ArticleData.themeItems[subMenuSelection], menuImage.getWidth() + 2, (footerY - menuImage.getHeight()) + menuSelection * font.getHeight() - 3 - subMenuImage3.getHeight() + subMenuSelection * font.getHeight(), 0);
                }
            g.drawString(ArticleData.menuItems[menuSelection], 2, ((footerY - menuImage.getHeight()) - font.getHeight()) - 3 + menuSelection * font.getHeight(), 0);
        } else
        {
            // The left label reads Select when the select action would pick a suggestion or open
            // the link, and Menu when it would open the menu; the right label names the delete
            // action.
            if(!menuActive && !suggestionsVisible)
                g.drawString("Menu", 0, footerY - font.getHeight(), 0);
            else
                g.drawString("Select", 0, footerY - font.getHeight(), 0);
            g.drawString("BackSpace", width - font.stringWidth("BackSpace"), footerY - font.getHeight(), 0);
        }
        g.setColor(Theme.textColor);
        Font scrollFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, font.getSize());
        g.setFont(scrollFont);
        // The status bar shows the loader's current title beside the prompt image; a blank title
        // leaves a plain filled bar.
        String title = loader.getCurrentTitle();
        if(!title.trim().equals(""))
        {
            g.fillRect(statusBarImage.getWidth(), footerY, width - statusBarImage.getWidth(), height - footerY);
            // Fill and text colors differ while menuActive, marking the status bar as the target
            // of the select action.
            if(menuActive)
                g.setColor(255, 128, 0);
            else
                g.setColor(254, 204, 129);
            g.fillRect(statusBarImage.getWidth(), footerY + 1, width - statusBarImage.getWidth(), (height - footerY) - 1);
            if(menuActive)
                g.setColor(0, 0, 0);
            else
                g.setColor(103, 118, 150);
            // The title scrolls when it is one of the two loading messages or too wide for the
            // space beside the prompt; drawn marqueeOffset pixels left of the right edge, it
            // restarts from the right once its right end has passed under the prompt.
            if("Please wait.. Loading..".equals(title) || ArticleData.statusMessage.equals(title) || scrollFont.stringWidth(title) >= width - statusBarImage.getWidth())
            {
                statusScrolls = true;
                if(marqueeOffset > width - statusBarImage.getWidth() + scrollFont.stringWidth(title))
                    marqueeOffset = 0;
                g.drawString(title, width - marqueeOffset, height - font.getHeight() - 1, 0);
            } else
            {
                // A title that fits is drawn still, and clearing statusScrolls ends the loop in
                // showLoading.
                statusScrolls = false;
                g.drawString(title, statusBarImage.getWidth() + 2, height - font.getHeight() - 1, 0);
            }
            // The prompt is drawn after the title so scrolling text passes beneath it.
            g.drawImage(statusBarImage, 0, footerY, 0);
        } else
        {
            g.fillRect(0, footerY, width, height - footerY);
        }
        g.setFont(font);
        g.setColor(Theme.textColor);
        // The on-screen keypad is hidden while the menu is open but stays in keypadMode.
        if(keypadMode && !menuOpen)
            drawKeypad(g);
        // The list box starts two font heights plus 12 down with one font height per entry, and
        // the suggestionIndex row is filled in the focus color.
        if(suggestionsVisible && suggestions.size() > 0)
        {
            g.setColor(Theme.hoverColor);
            g.fillRect(6, (font.getHeight() << 1) + 12, width - 12, font.getHeight() * suggestions.size() + 4);
            g.setColor(Theme.textColor);
            g.drawRect(6, (font.getHeight() << 1) + 12, width - 12, font.getHeight() * suggestions.size() + 4);
            g.setColor(Theme.focusColor);
            g.fillRect(7, font.getHeight() * (2 + suggestionIndex) + 12, width - 13, font.getHeight() + 2);
            g.setColor(Theme.disabledColor);
            for(int i = 0; i < suggestions.size(); i++)
                g.drawString(((StringPair)suggestions.elementAt(i)).getFirst(), 8, font.getHeight() * (i + 2) + 14, 0);

        }
    }

    protected final void keyRepeated(int keyCode)
    {
        // Held clear keys repeat deletion; -7 and -8 are soft and clear keys on many handsets.
        if((keyCode == KEY_NUM1 || keyCode == -7 || keyCode == -8) && !menuOpen)
        {
            if(input.length() > 0)
                deleteLastChar();
            // Recording the clear key makes a digit pressed next differ from lastKey, so it starts
            // a new letter.
            lastKey = keyCode;
        }
    }

    protected final void keyPressed(int keyCode)
    {
        // Any key cancels the pending idle task, so it is reached only when a second passes with
        // no key after a multi-tap digit.
        idleTask.cancel();
        // Pound always returns to the host; code -11 returns only when the menu is closed and
        // otherwise closes the menu and the list.
        if(keyCode == KEY_POUND || keyCode == -11)
        {
            if(keyCode == KEY_POUND || !menuOpen)
            {
                active = false;
                refreshLauncher.cancelTimer();
                host.showMenu();
            } else
            if(keyCode == -11)
            {
                menuOpen = false;
                suggestionsVisible = false;
                repaint();
                serviceRepaints();
            }
            return;
        }
        // Star and 0 both open the loader's current link.
        if(keyCode == KEY_STAR)
        {
            loader.openLink();
            return;
        }
        if(keyCode == KEY_NUM0)
        {
            loader.openLink();
            return;
        }
        // Digits 2 to 9 type letters by multi-tap, row keyCode minus KEY_NUM2 of
        // ArticleData.multiTapChars holding each key's letters; with the menu open only 5 acts, as
        // select.
        if(keyCode > KEY_NUM1 && keyCode <= KEY_NUM9)
        {
            if(!menuOpen)
            {
                // A new digit starts at its row's first letter; the same digit again replaces the
                // letter it typed with the next one, wrapping, so a row of three letters cycles 0,
                // 1, 2, 0.
                if(lastKey != keyCode)
                    repeatCount = 0;
                else
                {
                    repeatCount++;
                    repeatCount %= ArticleData.multiTapChars[keyCode - KEY_NUM2].length;
                    input.deleteCharAt(input.length() - 1);
                }
                input.insert(input.length(), ArticleData.multiTapChars[keyCode - KEY_NUM2][repeatCount]);
                // The first two letters choose the data file, so typing either of them restarts
                // the search at that file's first entry and drops the list; later letters keep the
                // file and position.
                if(input.length() == 1)
                {
                    wordKey.setCharAt(0, input.charAt(0));
                    wordKey.setCharAt(1, 'a');
                    matchIndex = 0;
                    resetFlag = true;
                    suggestions.removeAllElements();
                    suggestionsVisible = false;
                } else
                if(input.length() == 2)
                {
                    wordKey.setCharAt(1, input.charAt(1));
                    matchIndex = 0;
                    resetFlag = true;
                    suggestions.removeAllElements();
                    suggestionsVisible = false;
                }
                scrollOffset = 0;
                repaint();
                serviceRepaints();
                // No lookup runs here; the new idle task is scheduled one second on and is
                // cancelled if another key comes first.
                idleTask = new SwitchTask(this, false);
                idleTimer.schedule(idleTask, 1000L);
                lastKey = keyCode;
            } else
            if(keyCode == KEY_NUM5)
            {
                activateMenuItem();
                repaint();
                serviceRepaints();
            }
            return;
        }
        // 1 and codes -7 and -8 delete, or hide the list when the input is already empty; in the
        // menu, -7 and -8 close the submenu first, then the menu.
        if(keyCode == KEY_NUM1 || keyCode == -7 || keyCode == -8)
        {
            if(!menuOpen)
            {
                if(input.length() > 0)
                    deleteLastChar();
                else
                    suggestionsVisible = false;
                lastKey = keyCode;
            } else
            if(keyCode == -7 || keyCode == -8)
            {
                if(subMenuOpen)
                    subMenuOpen = false;
                else
                    menuOpen = false;
                repaint();
                serviceRepaints();
            }
            return;
        }
        // ASCII letters from a full keyboard are added in lower case and looked up at once, with
        // the same file reset rule as multi-tap.
        if(keyCode >= 65 && keyCode <= 90 || keyCode >= 97 && keyCode <= 122)
        {
            input.insert(input.length(), Character.toLowerCase((char)keyCode));
            if(input.length() == 1)
            {
                wordKey.setCharAt(0, input.charAt(0));
                wordKey.setCharAt(1, 'a');
                matchIndex = 0;
                resetFlag = true;
                suggestions.removeAllElements();
                suggestionsVisible = false;
            } else
            if(input.length() == 2)
            {
                wordKey.setCharAt(1, input.charAt(1));
                matchIndex = 0;
                resetFlag = true;
                suggestions.removeAllElements();
                suggestionsVisible = false;
            }
            scrollOffset = 0;
            repaint();
            serviceRepaints();
            lookupInput();
            return;
        }
        int gameAction;
        // getGameAction throws IllegalArgumentException for a code that is not a key, which is
        // treated as no action.
        try
        {
            gameAction = getGameAction(keyCode);
        }
        catch(IllegalArgumentException _ex)
        {
            gameAction = -1;
        }
        if(gameAction == RIGHT)
        {
            if(!menuOpen)
            {
                // Right moves to the next entry. With two or more listed, the second becomes
                // current, the head is dropped and the list is topped back up by reading on;
                // otherwise the next entry is read directly and a fresh list built from it.
                if(suggestions.size() >= 2)
                {
                    StringPair item = (StringPair)suggestions.elementAt(1);
                    currentWord = item.getFirst();
                    currentMeaning = item.getSecond();
                    suggestions.removeElementAt(0);
                    if(suggestionIndex > suggestions.size())
                        suggestionIndex = 0;
                    fillSuggestions(false);
                } else
                {
                    matchIndex++;
                    loadEntry();
                    fillSuggestions(true);
                }
                resetFlag = false;
                wrapMeaning();
                scrollOffset = 0;
                menuActive = false;
                repaint();
                serviceRepaints();
                lastKey = keyCode;
                return;
            }
            // In the menu, right opens the submenu of items 2, 3 or 4 with the current setting
            // selected; other items ignore it.
            if(menuSelection != 2 && menuSelection != 3 && menuSelection != 4)
                return;
            updateMenuSelection();
            subMenuOpen = true;
        } else
        if(gameAction == LEFT)
        {
            // Going back first undoes the look-ahead that fillSuggestions counted into matchIndex,
            // so matchIndex again refers to the shown word; a negative result means the list ran
            // on into the next file, and the shown word stands that many entries before the end
            // of its own file.
            if(!menuOpen)
            {
                if(suggestions.size() > 0)
                    matchIndex -= suggestions.size() - 1;
                if(matchIndex < 0)
                    matchIndex += fileEntries;
                suggestions.removeAllElements();
                suggestionsVisible = false;
                setKeyWord(currentWord);
                // From a later entry the index steps back and the file is reopened and skipped to
                // it; from the first entry the previous key's file is read to its end for its last
                // entry.
                if(matchIndex > 0)
                    matchIndex--;
                else
                {
                    previousKey();
                    matchIndex = -1;
                }
                resetFlag = true;
                // searchForward false makes loadEntry step backward over missing files instead of
                // forward.
                searchForward = false;
                // busy shows the wait indicator while the file is read again from its start.
                busy = true;
                repaint();
                serviceRepaints();
                loadEntry();
                wrapMeaning();
                busy = false;
                scrollOffset = 0;
                repaint();
                serviceRepaints();
                lastKey = keyCode;
                return;
            }
            // In the menu, left closes the open submenu of items 2 to 4.
            if(menuSelection != 2 && menuSelection != 3 && menuSelection != 4)
                return;
            subMenuOpen = false;
        } else
        {
            if(gameAction == DOWN)
            {
                if(!menuOpen)
                {
                    // Down moves the list highlight, wrapping from the last row to the first, or
                    // else scrolls the meaning by one font height.
                    if(suggestionsVisible && suggestions.size() != 0)
                    {
                        if(suggestionIndex < suggestions.size() - 1)
                            suggestionIndex++;
                        else
                            suggestionIndex = 0;
                    } else
                    {
                        // menuActive is tested before scrolling, so it needs a press made while
                        // already at the bottom or when nothing can scroll. With font height 10
                        // and footerY 200 the limit is 142 pixels; a 300-pixel meaning scrolls 0,
                        // 10 up to 150, clamps at 158, and the next press focuses the status bar.
                        if(scrollOffset == (meaningImage.getHeight() - footerY + (font.getHeight() << 2)) + 18 || meaningImage.getHeight() <= (footerY - (font.getHeight() << 2)) - 18)
                            menuActive = true;
                        if(meaningImage.getHeight() > (footerY - (font.getHeight() << 2)) - 18)
                            if(scrollOffset + font.getHeight() <= (meaningImage.getHeight() - footerY + (font.getHeight() << 2)) + 18)
                                scrollOffset += font.getHeight();
                            else
                                scrollOffset = (meaningImage.getHeight() - footerY + (font.getHeight() << 2)) + 18;
                    }
                    repaint();
                    serviceRepaints();
                    lastKey = keyCode;
                    return;
                }
                // In the menu, down steps through the menu or the open submenu, wrapping at the
                // end of its list.
                if(!subMenuOpen)
                    menuSelection = (menuSelection + 1) % ArticleData.menuItems.length;
                else
                if(menuSelection == 2)
                    subMenuSelection = (subMenuSelection + 1) % ArticleData.bookmarkItems.length;
                else
                if(menuSelection == 3)
                    subMenuSelection = (subMenuSelection + 1) % ArticleData.themeItems.length;
                else
                if(menuSelection == 4)
                    subMenuSelection = (subMenuSelection + 1) % ArticleData.fontSizeItems.length;
                repaint();
                serviceRepaints();
                return;
            }
            if(gameAction == UP)
            {
                if(!menuOpen)
                {
                    // Up mirrors down, wrapping from the first row to the last, and scrolling up
                    // also takes the focus off the status bar.
                    if(suggestionsVisible && suggestions.size() != 0)
                    {
                        if(suggestionIndex > 0)
                            suggestionIndex--;
                        else
                            suggestionIndex = suggestions.size() - 1;
                    } else
                    {
                        if(scrollOffset - font.getHeight() >= 0)
                            scrollOffset -= font.getHeight();
                        else
                            scrollOffset = 0;
                        menuActive = false;
                    }
                    repaint();
                    serviceRepaints();
                    lastKey = keyCode;
                    return;
                }
                if(!subMenuOpen)
                {
                    if(menuSelection == 0)
                        menuSelection = ArticleData.menuItems.length - 1;
                    else
                        menuSelection--;
                } else
                if(subMenuSelection == 0)
                {
                    if(menuSelection == 4)
                        subMenuSelection = ArticleData.fontSizeItems.length - 1;
                    else
                    if(menuSelection == 3)
                        subMenuSelection = ArticleData.themeItems.length - 1;
                    else
                    if(menuSelection == 2)
                        subMenuSelection = ArticleData.bookmarkItems.length - 1;
                } else
                {
                    subMenuSelection--;
                }
                repaint();
                serviceRepaints();
                return;
            }
            // Only the select codes -5, -6, -10 and 8 go on; any other key is ignored.
            if(keyCode != -5 && keyCode != -6 && keyCode != -10 && keyCode != 8)
                return;
            // Select acts on what has focus, in this order: the open menu, the status link, the
            // closed menu, then the suggestion list.
            if(menuOpen)
                activateMenuItem();
            else
            if(menuActive)
                loader.openLink();
            else
            if(!suggestionsVisible)
                menuOpen = true;
            else
                selectSuggestion();
        }
        repaint();
        serviceRepaints();
    }

    private void fillSuggestions(boolean restart)
    {
        // resetFlag is cleared so each loadEntry in the loop reads the next entry on from the
        // stream, unless crossing into the next file sets it again.
        resetFlag = false;
        int i;
        // restart begins the list again at the current entry; otherwise it is topped up from
        // its present size to four.
        if(restart || keypadMode)
        {
            i = 0;
            suggestions.removeAllElements();
            suggestions.addElement(new StringPair(currentWord, currentMeaning));
        } else
        {
            // Topping up a list of s entries starts the loop at s minus 1, so it adds 4 minus s
            // entries: a list of three gains one.
            i = suggestions.size() - 1;
        }
        if(!keypadMode)
        {
            for(int j = i; j < 3; j++)
            {
                // Each added suggestion advances matchIndex, so matchIndex ends at the last listed
                // entry rather than at the shown one, counted in the next file once the list runs
                // on into it.
                matchIndex++;
                loadEntry();
                suggestions.addElement(new StringPair(currentWord, currentMeaning));
            }

        }
        // The head of the list becomes current although the loop has read further, so the screen
        // shows the first listed entry.
        StringPair pair = (StringPair)suggestions.firstElement();
        currentWord = pair.getFirst();
        currentMeaning = pair.getSecond();
        suggestionsVisible = true;
    }

    public final void lookupInput()
    {
        // repeatCount and lastKey are cleared so the next digit starts a new letter; searchWord's
        // result tells fillSuggestions whether to rebuild the list at the found entry or top up
        // the one it trimmed.
        repeatCount = 0;
        lastKey = 0;
        busy = true;
        repaint();
        serviceRepaints();
        menuActive = false;
        fillSuggestions(searchWord(input.toString()));
        wrapMeaning();
        busy = false;
        scrollOffset = 0;
        repaint();
        serviceRepaints();
    }

    private void deleteLastChar()
    {
        // Deleting drops the list and points the next read at entry 0 of the file named by the
        // shown word's first two letters, not the input's; no lookup runs until the next letter or
        // lookup action.
        input.deleteCharAt(input.length() - 1);
        resetFlag = true;
        suggestions.removeAllElements();
        matchIndex = 0;
        repeatCount = 0;
        lastKey = 0;
        scrollOffset = 0;
        suggestionsVisible = false;
        setKeyWord(currentWord);
        repaint();
        serviceRepaints();
    }

    private void nextKey()
    {
        // Steps the two-letter key like a base-26 counter: az becomes ba and zz wraps to aa.
        char c1 = wordKey.charAt(0);
        char c2;
        if((c2 = wordKey.charAt(1)) != 'z')
        {
            wordKey.setCharAt(1, (char)(c2 + 1));
        } else
        {
            wordKey.setCharAt(1, 'a');
            if(c1 != 'z')
            {
                wordKey.setCharAt(0, (char)(c1 + 1));
            } else
            {
                wordKey.setCharAt(0, 'a');
            }
        }
    }

    private void previousKey()
    {
        // The reverse of nextKey: ba becomes az and aa wraps to zz.
        char c1 = wordKey.charAt(0);
        char c2;
        if((c2 = wordKey.charAt(1)) != 'a')
        {
            wordKey.setCharAt(1, (char)(c2 - 1));
        } else
        {
            wordKey.setCharAt(1, 'z');
            if(c1 != 'a')
            {
                wordKey.setCharAt(0, (char)(c1 - 1));
            } else
            {
                wordKey.setCharAt(0, 'z');
            }
        }
    }

    private boolean searchWord(String s)
    {
        StringBuffer stringbuffer = new StringBuffer();
        StringBuffer stringbuffer1 = new StringBuffer();
        // setKeyWord sets resetFlag when the first two letters of s name another file.
        setKeyWord(s);
        // After a reset the search starts again at entry 0 of the file. Otherwise listed entries
        // before s are dropped; if one at or after s remains it becomes current and false is
        // returned, so the list is only topped up, and this path also hides the on-screen keypad.
        if(resetFlag)
        {
            matchIndex = 0;
            suggestions.removeAllElements();
            suggestionsVisible = false;
            loadEntry();
        } else
        {
            while(0 < suggestions.size())
            {
                StringPair item = (StringPair)suggestions.elementAt(0);
                currentWord = item.getFirst();
                currentMeaning = item.getSecond();
                if(currentWord.compareTo(s) >= 0)
                {
                    if(suggestions.size() > 0)
                    {
                        keypadMode = false;
                        suggestionsVisible = true;
                    }
                    return false;
                }
                suggestions.removeElementAt(0);
            }

        }
        // Words compare by String.compareTo, so order is by character code; a current word already
        // at or after s needs no scan, and true asks for a fresh list.
        if(currentWord.compareTo(s) >= 0)
            return true;
        try
        {
            // Each pass reads one more entry, counted in matchIndex, until its word is at or after
            // s: typing cab in the ca file stops at the first word not before cab. Meeting the end
            // of the file moves to the next file's first entry as the nearest later word.
            do
            {
                matchIndex++;
                stringbuffer.setLength(0);
                stringbuffer.append(wordKey);
                stringbuffer1.setLength(0);
                int i;
                while((i = resourceStream.read()) != 1)
                {
                    if(i == -1)
                    {
                        matchIndex = 0;
                        resetFlag = true;
                        nextKey();
                        loadEntry();
                        return true;
                    }
                    stringbuffer.append((char)i);
                }
                if(i != -1)
                {
                    int j;
                    while((j = resourceStream.read()) != 1)
                        stringbuffer1.append((char)(j - 7));
                    stringbuffer1.append('.');
                    currentMeaning = stringbuffer1.toString();
                    currentWord = stringbuffer.toString();
                }
            } while(stringbuffer.toString().compareTo(s) < 0);
        }
        catch(IOException _ex) { }
        resetFlag = false;
        return true;
    }

    private void setKeyWord(String s)
    {
        // An empty word maps to aa and a one-letter word to that letter plus a, both forcing a
        // reset; a longer word resets only when its first two letters differ from wordKey, and
        // resetFlag is otherwise left as it was.
        if(s.length() == 0)
        {
            wordKey.setCharAt(0, 'a');
            wordKey.setCharAt(1, 'a');
            resetFlag = true;
        } else
        if(s.length() == 1)
        {
            wordKey.setCharAt(0, s.charAt(0));
            wordKey.setCharAt(1, 'a');
            resetFlag = true;
        } else
        if(wordKey.charAt(0) != s.charAt(0) || wordKey.charAt(1) != s.charAt(1))
        {
            wordKey.setCharAt(0, s.charAt(0));
            wordKey.setCharAt(1, s.charAt(1));
            resetFlag = true;
        }
    }

    // Each entry in a data file is the word's remaining letters, a byte 1,
    // the meaning with every byte shifted up by 7, and another byte 1.
    private void loadEntry()
    {
        StringBuffer stringbuffer = new StringBuffer();
        StringBuffer stringbuffer1 = new StringBuffer();
        boolean endOfFile = false;
        try
        {
            if(resetFlag)
            {
                // A missing data file is skipped by stepping wordKey forward, or backward when
                // searchForward is false, until a file is found; this loop never ends if no data
                // file exists at all.
                do
                {
                    resourcePath.setCharAt(6, wordKey.charAt(0));
                    resourcePath.setCharAt(7, wordKey.charAt(1));
                    resourceStream = getClass().getResourceAsStream(resourcePath.toString());
                    if(resourceStream == null)
                        if(searchForward)
                            nextKey();
                        else
                            previousKey();
                } while(resourceStream == null);
                // searchForward is restored so that only one backward search follows each press of
                // the back action.
                searchForward = true;
                // The skipped entries are read into buffers that are never used, only to move the
                // stream to entry matchIndex.
                for(int j = 0; j < matchIndex; j++)
                {
                    int k;
                    while((k = resourceStream.read()) != 1)
                        stringbuffer.append((char)k);
                    int l;
                    while((l = resourceStream.read()) != 1)
                        stringbuffer1.append((char)(l - 7));
                }

                // With matchIndex -1 every entry is read in turn, so the last one stays current
                // and matchIndex ends one less than the count: a file of four entries leaves it at
                // 3, with the stream at its end.
                if(matchIndex == -1)
                    while(!endOfFile)
                    {
                        stringbuffer.setLength(0);
                        stringbuffer.append(wordKey);
                        stringbuffer1.setLength(0);
                        int i;
                        while((i = resourceStream.read()) != 1)
                        {
                            if(i == -1)
                            {
                                endOfFile = true;
                                break;
                            }
                            stringbuffer.append((char)i);
                        }
                        if(i != -1)
                        {
                            int j1;
                            while((j1 = resourceStream.read()) != 1)
                                stringbuffer1.append((char)(j1 - 7));
                            stringbuffer1.append('.');
                            currentWord = stringbuffer.toString();
                            currentMeaning = stringbuffer1.toString();
                            matchIndex++;
                        }
                    }
            }
            // Unless the file was just read to its end, the next entry is read; an end here
            // records the count in fileEntries and reads the first entry of the next existing file
            // through a recursive call with resetFlag set.
            if(!endOfFile)
            {
                stringbuffer.setLength(0);
                // The word is rebuilt from wordKey plus the stored letters, and each meaning byte
                // is shifted back down by 7, with a full stop added.
                stringbuffer.append(wordKey);
                stringbuffer1.setLength(0);
                int i1;
                while((i1 = resourceStream.read()) != 1)
                    if(i1 == -1)
                    {
                        fileEntries = matchIndex;
                        matchIndex = 0;
                        nextKey();
                        resetFlag = true;
                        loadEntry();
                        break;
                    } else
                    {
                        stringbuffer.append((char)i1);
                    }
                if(i1 != -1)
                {
                    int k1;
                    while((k1 = resourceStream.read()) != 1)
                        stringbuffer1.append((char)(k1 - 7));
                    stringbuffer1.append('.');
                    currentWord = stringbuffer.toString();
                    currentMeaning = stringbuffer1.toString();
                }
            }
        }
        catch(IOException _ex) { }
    }

    private void wrapMeaning()
    {
        StringBuffer line = new StringBuffer("");
        Vector meaningVector = new Vector();
        int lastWordEnd = 0;
        int lineStart = 0;
        // Greedy wrapping: characters are added until the text from lineStart is wider than width
        // minus 16 pixels, then the line is cut after the last space, semicolon, full stop or
        // final character. With 6-pixel characters on a 100-pixel screen the limit is 84 pixels,
        // so a line holds at most 14 characters.
        for(int i = 0; i < currentMeaning.length(); i++)
        {
            line.append(currentMeaning.charAt(i));
            if(currentMeaning.charAt(i) == ' ' || i == currentMeaning.length() - 1 || currentMeaning.charAt(i) == ';' || currentMeaning.charAt(i) == '.')
                lastWordEnd = i + 1;
            if(font.stringWidth(currentMeaning.substring(lineStart, i + 1)) > width - 16 || i == currentMeaning.length() - 1)
            {
                // No break point since lineStart means one word is too wide: the line is cut there
                // with its last character replaced by a hyphen, and that character starts the next
                // line.
                if(lineStart == lastWordEnd)
                {
                    if(i != currentMeaning.length() - 1)
                        line.setCharAt(line.length() - 1, '-');
                    lineStart = lastWordEnd = i;
                    meaningVector.addElement(line.toString());
                } else
                {
                    // Otherwise the line ends at the last break point and the loop resumes just
                    // after it.
                    meaningVector.addElement(currentMeaning.substring(lineStart, lastWordEnd));
                    lineStart = lastWordEnd;
                    i = lastWordEnd;
                }
                line.setLength(0);
                // The next line starts at lineStart, which the loop has already passed, so its
                // character starts the buffer that a hyphen cut shows.
                if(lineStart < currentMeaning.length())
                    line.append(currentMeaning.charAt(lineStart));
            }
        }

        // The image is width minus 14 pixels wide, as paint shows it, and one font height per
        // line.
        meaningImage = Image.createImage(width - 14, meaningVector.size() * font.getHeight());
        Graphics g = meaningImage.getGraphics();
        g.setColor(Theme.whiteColor);
        g.fillRect(0, 0, width - 14, meaningVector.size() * font.getHeight());
        g.setColor(Theme.highlightColor);
        g.setFont(font);
        for(int i = 0; i < meaningVector.size(); i++)
            g.drawString((String)meaningVector.elementAt(i), 0, i * font.getHeight(), 0);

    }

    public final void run()
    {
        // A fresh task is made before the cycle so animateMarquee always has one to cancel.
        animTask = new SwitchTask(this, true);
        animateMarquee();
    }

    public final void animateMarquee()
    {
        try
        {
            // Phase one slides the bar up one row every 10 ms until it is a font height tall.
            animState = 1;
            animTask.cancel();
            for(animOffset = 1; animOffset < font.getHeight(); animOffset++)
            {
                repaint();
                serviceRepaints();
                Thread.sleep(10L);
            }

            // Phase two moves the text 5 pixels left every 100 ms until it has travelled its own
            // width plus the screen width, crossing the whole screen.
            animState = 2;
            for(animOffset = 1; animOffset < font.stringWidth(marqueeText) + width; animOffset += 5)
            {
                repaint();
                serviceRepaints();
                Thread.sleep(100L);
            }

            // Phase three moves to the next message, then slides the bar down one row every 10 ms.
            animState = 1;
            marqueeIndex++;
            // The last message is skipped every other cycle by stepping marqueeIndex once more.
            if(marqueeIndex == ArticleData.marqueeMessages.length - 1)
            {
                if(!skipNext)
                {
                    marqueeIndex++;
                    skipNext = true;
                } else
                {
                    skipNext = false;
                }
            }
            marqueeIndex %= ArticleData.marqueeMessages.length;
            marqueeText = ArticleData.marqueeMessages[marqueeIndex];
            for(animOffset = font.getHeight(); animOffset > 0; animOffset--)
            {
                repaint();
                serviceRepaints();
                Thread.sleep(10L);
            }

            // Another cycle is scheduled twelve seconds on only while the canvas is active;
            // animState returns to 0 either way, so a bookmark message or getInstance can start
            // one at once.
            if(active)
            {
                animTask = new SwitchTask(this, true);
                animTimer.schedule(animTask, 12000L);
            }
            animState = 0;
            repaint();
            serviceRepaints();
        }
        catch(InterruptedException _ex) { }
    }

    private void drawKeypad(Graphics gc)
    {
        // The keypad is built once per font, since applyFont sets keypadImage to null, as three
        // rows of ten keys from ArticleData.keyboardKeys.
        if(keypadImage == null)
        {
            keypadImage = Image.createImage(width, font.getHeight() * 3 + 18);
            // Each key plus its 3-pixel gap takes a tenth of width plus 3: a 240-pixel screen
            // gives a 24-pixel pitch and 21-pixel keys.
            int keyWidth = (width + 3) / 10 - 3;
            Graphics g = keypadImage.getGraphics();
            g.setColor(Theme.keypadBackColor);
            g.fillRect(0, 0, width, font.getHeight() * 3 + 18);
            for(int j = 0; j < 3; j++)
            {
                for(int k = 0; k < 10; k++)
                {
                    g.setColor(Theme.selectionColor);
                    g.fillRoundRect(k * (keyWidth + 3), 3 + j * (font.getHeight() + 5), keyWidth, font.getHeight() + 2, 3, 3);
                    g.setColor(Theme.errorColor);
                    // The last key of the bottom row shows a cross instead of a character.
                    if(j == 2 && k >= 9)
                    {
                        g.drawLine(k * (keyWidth + 3) + 2, j * (font.getHeight() + 5) + 4, k * (keyWidth + 3) + keyWidth - 2, 3 + j * (font.getHeight() + 5) + font.getHeight());
                        g.drawLine(k * (keyWidth + 3) + 2, 3 + j * (font.getHeight() + 5) + font.getHeight(), k * (keyWidth + 3) + keyWidth - 2, j * (font.getHeight() + 5) + 4);
                    } else
                    {
                        g.drawChar(ArticleData.keyboardKeys[j][k], k * (keyWidth + 3) + 2, j * (font.getHeight() + 5) + 2, 0);
                    }
                }

            }

            int[] pixels = new int[width * (font.getHeight() * 3 + 18)];
            keypadImage.getRGB(pixels, 0, keypadImage.getWidth(), 0, 0, keypadImage.getWidth(), keypadImage.getHeight());
            // white pixels become semi-transparent
            for(int l = 0; l < pixels.length; l++)
                if((pixels[l] & 0xffffff) == 0xffffff)
                    pixels[l] = 0xccb4d2ff;

            keypadImage = Image.createRGBImage(pixels, keypadImage.getWidth(), keypadImage.getHeight(), true);
        }
        // The keypad's bottom edge lies two font heights plus 6 pixels above footerY, over the
        // meaning area and clear of the marquee bar and soft-key row.
        gc.drawImage(keypadImage, 0, ((footerY - keypadImage.getHeight()) - (font.getHeight() << 1)) - 6, 0);
    }

    protected final void pointerPressed(int i, int j)
    {
        if(!menuOpen)
        {
            // A tap on the input field opens the on-screen keypad and hides the list.
            if(i > 6 && i < width - 3 && j > font.getHeight() + 8 && j < (font.getHeight() << 1) + 13)
            {
                keypadMode = true;
                suggestionsVisible = false;
            } else
            {
                // The soft-key row works like the keys: the right half deletes, the left half
                // picks the highlighted suggestion or opens the menu.
                if(j > (footerY - font.getHeight()) - 4 && j < footerY)
                {
                    if(i > width / 2)
                    {
                        if(input.length() > 0)
                            deleteLastChar();
                        return;
                    }
                    if(suggestionsVisible)
                        selectSuggestion();
                    else
                        menuOpen = true;
                    repaint();
                    serviceRepaints();
                    return;
                }
                // A tap on the title bar returns to the host.
                if(j < font.getHeight() + 4)
                {
                    active = false;
                    refreshLauncher.cancelTimer();
                    host.showMenu();
                    return;
                }
                if(!keypadMode && !suggestionsVisible)
                {
                    // With neither keypad nor list shown, a tap at the right edge scrolls one font
                    // height toward the tap, below or above the thumb's middle, and a tap on the
                    // status bar opens the link.
                    if(i > width - 3 && j > font.getHeight() * 3 + 15 && scrollBarY != -1)
                    {
                        if(j > scrollBarY)
                        {
                            if(meaningImage.getHeight() > (footerY - (font.getHeight() << 2)) - 18)
                            {
                                if(scrollOffset + font.getHeight() <= (meaningImage.getHeight() - footerY + (font.getHeight() << 2)) + 18)
                                    scrollOffset += font.getHeight();
                                else
                                    scrollOffset = (meaningImage.getHeight() - footerY + (font.getHeight() << 2)) + 18;
                                repaint();
                                serviceRepaints();
                            }
                            return;
                        }
                        if(scrollOffset - font.getHeight() >= 0)
                            scrollOffset -= font.getHeight();
                        else
                            scrollOffset = 0;
                        repaint();
                        serviceRepaints();
                        return;
                    }
                    if(j >= footerY)
                        loader.openLink();
                    return;
                }
                // The tap must fall between the keypad's top plus 3 and the bottom of its last key
                // row; j is then made relative to the first key row, and taps in the gaps between
                // keys or rows are ignored. With a 24-pixel pitch, x 100 is column 4 while x 94
                // lands in a gap.
                if(keypadMode && j < (footerY - (font.getHeight() << 1)) - 9 && j > ((footerY - keypadImage.getHeight()) - (font.getHeight() << 1)) - 3 && (j -= ((footerY - keypadImage.getHeight()) - (font.getHeight() << 1)) - 3) % (font.getHeight() + 5) < font.getHeight() + 2 && i % ((width + 3) / 10) < (width + 3) / 10 - 3 && i / ((width + 3) / 10) < 10)
                {
                    int j2 = j / (font.getHeight() + 5);
                    int i3;
                    // Every key except column 9 of the middle row and columns 7 to 9 of the bottom
                    // row types its character, lower-cased, and looks the input up.
                    if(((i3 = i / ((width + 3) / 10)) != 9 || j2 != 1) && (i3 < 7 || j2 != 2))
                    {
                        input.insert(input.length(), Character.toLowerCase(ArticleData.keyboardKeys[j2][i3]));
                        if(input.length() == 1)
                        {
                            wordKey.setCharAt(0, input.charAt(0));
                            wordKey.setCharAt(1, 'a');
                            matchIndex = 0;
                            resetFlag = true;
                            suggestions.removeAllElements();
                            suggestionsVisible = false;
                        } else
                        if(input.length() == 2)
                        {
                            wordKey.setCharAt(1, input.charAt(1));
                            matchIndex = 0;
                            resetFlag = true;
                            suggestions.removeAllElements();
                            suggestionsVisible = false;
                        }
                        scrollOffset = 0;
                        repaint();
                        serviceRepaints();
                        lookupInput();
                        return;
                    }
                    // The remaining keys are commands: middle row column 9 returns to the host,
                    // and bottom row columns 7, 8 and 9 go back, go forward and close the keypad,
                    // back and forward with the same steps as the left and right keys.
                    if(j2 == 1 && i3 == 9)
                    {
                        active = false;
                        refreshLauncher.cancelTimer();
                        host.showMenu();
                        return;
                    }
                    if(j2 == 2 && i3 == 7)
                    {
                        if(suggestions.size() > 0)
                            matchIndex -= suggestions.size() - 1;
                        if(matchIndex < 0)
                            matchIndex += fileEntries;
                        suggestions.removeAllElements();
                        suggestionsVisible = false;
                        setKeyWord(currentWord);
                        if(matchIndex > 0)
                            matchIndex--;
                        else
                        {
                            previousKey();
                            matchIndex = -1;
                        }
                        resetFlag = true;
                        searchForward = false;
                        busy = true;
                        repaint();
                        serviceRepaints();
                        loadEntry();
                        wrapMeaning();
                        busy = false;
                        scrollOffset = 0;
                        repaint();
                        serviceRepaints();
                    } else
                    if(j2 == 2 && i3 == 8)
                    {
                        if(suggestions.size() >= 2)
                        {
                            StringPair item = (StringPair)suggestions.elementAt(1);
                            currentWord = item.getFirst();
                            currentMeaning = item.getSecond();
                            suggestions.removeElementAt(0);
                            if(suggestionIndex > suggestions.size())
                                suggestionIndex = 0;
                            fillSuggestions(false);
                        } else
                        {
                            matchIndex++;
                            loadEntry();
                            fillSuggestions(true);
                        }
                        resetFlag = false;
                        wrapMeaning();
                        scrollOffset = 0;
                        menuActive = false;
                        repaint();
                        serviceRepaints();
                    } else
                    if(j2 == 2 && i3 == 9)
                    {
                        keypadMode = false;
                        repaint();
                        serviceRepaints();
                    }
                }
                // A tap inside the list picks the entry on that row, counted in font heights from
                // the list's top; a tap elsewhere hides the list.
                if(suggestionsVisible)
                    if(i > 6 && i < width - 6 && j > (font.getHeight() << 1) + 12 && j < font.getHeight() * (suggestions.size() + 2) + 16)
                    {
                        int i2;
                        if((i2 = (j - ((font.getHeight() << 1) + 12)) / font.getHeight()) < suggestions.size())
                        {
                            suggestionIndex = i2;
                            selectSuggestion();
                            repaint();
                            serviceRepaints();
                        }
                    } else
                    {
                        suggestionsVisible = false;
                    }
                return;
            }
        } else
        {
            // With the menu open, the title bar returns to the host, the left soft half selects
            // and the right soft half closes the submenu or the menu.
            if(j < font.getHeight() + 4)
            {
                active = false;
                refreshLauncher.cancelTimer();
                host.showMenu();
                return;
            }
            if(j > (footerY - font.getHeight()) - 4 && j < footerY && i < width / 2)
                activateMenuItem();
            else
            if(j > (footerY - font.getHeight()) - 4 && j < footerY && i > width / 2)
            {
                if(subMenuOpen)
                    subMenuOpen = false;
                else
                    menuOpen = false;
            } else
            if(j < (footerY - font.getHeight()) - 4 && j > ((footerY - font.getHeight()) - 4) - menuImage.getHeight() && i < menuImage.getWidth())
            {
                if(!subMenuOpen)
                {
                    // The row is the tap's distance below the menu's top edge in font heights; a
                    // tap on the menu while a submenu is open only closes the submenu.
                    menuSelection = (j - footerY + menuImage.getHeight() + font.getHeight() + 3) / font.getHeight();
                    activateMenuItem();
                } else
                {
                    subMenuOpen = false;
                }
                repaint();
                serviceRepaints();
            } else
            if(subMenuOpen)
                if(menuSelection == 4 && i > menuImage.getWidth() && i < menuImage.getWidth() + subMenuImage1.getWidth() && j > ((footerY - menuImage.getHeight()) + menuSelection * font.getHeight()) - subMenuImage1.getHeight() - 2 && j < ((footerY - menuImage.getHeight()) + menuSelection * font.getHeight()) - 2)
                {
                    // Submenu rows are counted from the submenu's top, which paint puts its own
                    // height above the bottom of the selected menu row.
                    subMenuSelection = (j - footerY + menuImage.getHeight() - menuSelection * font.getHeight() + subMenuImage1.getHeight() + 2) / font.getHeight();
                    activateMenuItem();
                } else
                if(menuSelection == 2 && i > menuImage.getWidth() && i < menuImage.getWidth() + subMenuImage2.getWidth() && j > ((footerY - menuImage.getHeight()) + menuSelection * font.getHeight()) - subMenuImage2.getHeight() - 2 && j < ((footerY - menuImage.getHeight()) + menuSelection * font.getHeight()) - 2)
                {
                    subMenuSelection = (j - footerY + menuImage.getHeight() - menuSelection * font.getHeight() + subMenuImage2.getHeight() + 2) / font.getHeight();
                    activateMenuItem();
                } else
                if(menuSelection == 3 && i > menuImage.getWidth() && i < menuImage.getWidth() + subMenuImage3.getWidth() && j > ((footerY - menuImage.getHeight()) + menuSelection * font.getHeight()) - subMenuImage3.getHeight() - 2 && j < ((footerY - menuImage.getHeight()) + menuSelection * font.getHeight()) - 2)
                {
                    subMenuSelection = (j - footerY + menuImage.getHeight() - menuSelection * font.getHeight() + subMenuImage3.getHeight() + 2) / font.getHeight();
                    activateMenuItem();
                } else
                {
                    subMenuOpen = false;
                }
            else
                menuOpen = false;
        }
        repaint();
        serviceRepaints();
    }

    private void selectSuggestion()
    {
        // Entries before the chosen row are dropped so it heads the list; matchIndex is left alone
        // because the list's last entry, which it counts, is unchanged.
        for(int j = 0; j < suggestionIndex; j++)
            suggestions.removeElementAt(0);

        suggestionIndex = 0;
        suggestionsVisible = false;
        StringPair item = (StringPair)suggestions.elementAt(0);
        currentWord = item.getFirst();
        currentMeaning = item.getSecond();
        input.setLength(0);
        input.append(currentWord);
        wrapMeaning();
    }

    private void activateMenuItem()
    {
        // The menu closes first; items with submenus reopen it and return while their submenu was
        // closed, so a first activation only opens the submenu.
        menuOpen = false;
        if(menuSelection == 0)
            lookupInput();
        else
        if(menuSelection == 1)
        {
            // Item 1 clears the input, the list and the scroll position, and the next read reopens
            // the file.
            input.setLength(0);
            // A multi-tap key pressed just before is forgotten, so its next press types a letter
            // instead of replacing one.
            lastKey = 0;
            resetFlag = true;
            suggestions.removeAllElements();
            suggestionsVisible = false;
            scrollOffset = 0;
            repaint();
            serviceRepaints();
        } else
        if(menuSelection == 2)
        {
            if(!subMenuOpen)
            {
                menuOpen = true;
                updateMenuSelection();
                subMenuOpen = true;
                repaint();
                serviceRepaints();
                return;
            }
            if(subMenuSelection == 0)
            {
                Marker marker = new Marker();
                StringBuffer s;
                // The bookmark stores the file letters and the position of the first listed entry,
                // since matchIndex runs ahead by one less than the list size; a negative position
                // means the list runs on into the next file, so the shown word stands that many
                // entries before the end of its own file, whose letters are its first two.
                int position = suggestions.size() > 0 ? matchIndex - suggestions.size() + 1 : matchIndex;
                String key = position < 0 ? currentWord : wordKey.toString();
                (s = new StringBuffer("aa")).setCharAt(0, key.charAt(0));
                s.setCharAt(1, key.charAt(1));
                marker.setText(s);
                marker.setPosition(position < 0 ? fileEntries + position : position);
                // Vector.contains tests with Marker's equals; a newly added bookmark becomes the
                // next one restored.
                if(!bookmarks.contains(marker))
                {
                    bookmarks.addElement(marker);
                    bookmarkIndex = bookmarks.size() - 1;
                    marqueeText = "Bookmark recorded";
                } else
                {
                    marqueeText = "Bookmark already recorded";
                }
                // A scrolling message restarts from the right edge with the new text, and an idle
                // marquee gets a new cycle thread.
                if(animState == 2)
                    animOffset = 1;
                if(animState == 0)
                {
                    animTask.cancel();
                    thread = new Thread(this);
                    thread.start();
                }
            } else
            if(subMenuSelection == 1)
            {
                if(bookmarks.size() == 0)
                {
                    marqueeText = "No BookMark Found!";
                } else
                {
                    // Restoring walks backward from the newest bookmark, wrapping to the newest
                    // after the oldest; the marker's letters and position reopen its file at that
                    // entry.
                    Marker marker = (Marker)bookmarks.elementAt(bookmarkIndex--);
                    if(bookmarkIndex == -1)
                        bookmarkIndex = bookmarks.size() - 1;
                    StringBuffer s = marker.getText();
                    matchIndex = marker.getPosition();
                    wordKey.setCharAt(0, s.charAt(0));
                    wordKey.setCharAt(1, s.charAt(1));
                    resetFlag = true;
                    suggestions.removeAllElements();
                    suggestionsVisible = false;
                    loadEntry();
                    wrapMeaning();
                    scrollOffset = 0;
                    marqueeText = "Bookmark restored";
                }
                if(animState == 2)
                    animOffset = 1;
                if(animState == 0)
                {
                    animTask.cancel();
                    thread = new Thread(this);
                    thread.start();
                }
            }
        } else
        if(menuSelection == 3)
        {
            if(!subMenuOpen)
            {
                menuOpen = true;
                updateMenuSelection();
                subMenuOpen = true;
                repaint();
                serviceRepaints();
                return;
            }
            // The theme colors are loaded and every cached image is rebuilt, since applyFont sees
            // a new theme index.
            Theme.getInstance().loadTheme(subMenuSelection);
            applyFont(font, subMenuSelection);
        } else
        if(menuSelection == 4)
        {
            if(!subMenuOpen)
            {
                menuOpen = true;
                updateMenuSelection();
                subMenuOpen = true;
                repaint();
                serviceRepaints();
                return;
            }
            // The meaning is wrapped again at the new font's height, so it is shown from its top.
            scrollOffset = 0;
            if(subMenuSelection == 0)
                applyFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), themeIndex);
            else
            if(subMenuSelection == 1)
                applyFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), themeIndex);
            else
            if(subMenuSelection == 2)
                applyFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE), themeIndex);
        } else
        if(menuSelection == 5)
        {
            // Item 5 returns to the host like the pound key.
            active = false;
            refreshLauncher.cancelTimer();
            host.showMenu();
        }
    }

    /**
     * showLoading asks the loader to start, then scrolls the status text until statusScrolls
     * clears or another start increments the count.
     */
    public final void showLoading()
    {
        // The count is read right after this call's increment; a later showLoading raises it
        // again, which ends this loop.
        loader.startOrNext();
        host.incrementStartCount();
        int i = host.getStartCount();
        marqueeOffset = 0;
        repaint();
        serviceRepaints();
        if(i == host.getStartCount())
        {
            refreshLauncher = new DelayedLauncher(this, 30000L);
            refreshLauncher.start();
        }
        while(statusScrolls && i == host.getStartCount())
        {
            marqueeOffset += 5;
            // Repainting is left to the marquee thread while a cycle runs, since it already
            // repaints every 10 to 100 ms.
            if(animState == 0)
            {
                repaint();
                serviceRepaints();
            }
            try
            {
                Thread.sleep(100L);
            }
            catch(InterruptedException _ex) { }
        }
    }

    private void applyFont(Font lf, int theme)
    {
        // font is compared by reference; when neither font nor theme changes nothing is rebuilt.
        if(font != lf || themeIndex != theme)
        {
            font = lf;
            themeIndex = theme;
            // The status bar draws its text in the bold face of the same size, so that height sets
            // footerY.
            footerY = height - Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, lf.getSize()).getHeight() - 4;
            int ai[] = new int[width * lf.getHeight()];
            for(int p = 0; p < ai.length; p++)
                ai[p] = Theme.baseColor;

            // The marquee bar is one font height of Theme.baseColor, built as an RGB image with
            // alpha processing.
            marqueeImage = Image.createRGBImage(ai, width, lf.getHeight(), true);
            // Every menu image holds one row per item, one font height each, so row k starts k
            // font heights down, which paint and pointerPressed rely on.
            menuImage = Image.createImage(lf.stringWidth(ArticleData.menuItems[2]) + 4, lf.getHeight() * ArticleData.menuItems.length);
            Graphics g;
            (g = menuImage.getGraphics()).setColor(Theme.frameColor);
            g.fillRoundRect(0, 0, menuImage.getWidth(), menuImage.getHeight(), 3, 3);
            g.setColor(Theme.textColor);
            g.drawRoundRect(0, 0, menuImage.getWidth() - 1, menuImage.getHeight() + 1, 3, 3);
            g.setFont(lf);
            for(int j = 0; j < ArticleData.menuItems.length; j++)
                g.drawString(ArticleData.menuItems[j], 2, j * lf.getHeight(), 0);

            menuHighlightImage = Image.createImage(lf.stringWidth(ArticleData.menuItems[2]), lf.getHeight() - 1);
            Graphics g1;
            (g1 = menuHighlightImage.getGraphics()).setColor(Theme.tabColor);
            g1.fillRoundRect(0, 0, menuHighlightImage.getWidth(), menuHighlightImage.getHeight(), 3, 3);
            // The three submenus and their shared highlight all take their width from
            // bookmarkItems[1], so one highlight image fits each.
            subMenuImage1 = Image.createImage(lf.stringWidth(ArticleData.bookmarkItems[1]) + 4, lf.getHeight() * ArticleData.fontSizeItems.length);
            Graphics g2;
            (g2 = subMenuImage1.getGraphics()).setColor(Theme.frameColor);
            g2.fillRoundRect(0, 0, subMenuImage1.getWidth(), subMenuImage1.getHeight(), 3, 3);
            g2.setColor(Theme.textColor);
            g2.drawRoundRect(0, 0, subMenuImage1.getWidth() - 1, subMenuImage1.getHeight() - 1, 3, 3);
            g2.setFont(lf);
            for(int k = 0; k < ArticleData.fontSizeItems.length; k++)
                g2.drawString(ArticleData.fontSizeItems[k], 2, k * lf.getHeight(), 0);

            subMenuHighlight = Image.createImage(lf.stringWidth(ArticleData.bookmarkItems[1]), lf.getHeight() - 1);
            Graphics g3;
            (g3 = subMenuHighlight.getGraphics()).setColor(Theme.tabColor);
            g3.fillRoundRect(0, 0, subMenuHighlight.getWidth(), subMenuHighlight.getHeight(), 3, 3);
            subMenuImage2 = Image.createImage(lf.stringWidth(ArticleData.bookmarkItems[1]) + 4, lf.getHeight() * ArticleData.bookmarkItems.length);
            Graphics g4;
            (g4 = subMenuImage2.getGraphics()).setColor(Theme.frameColor);
            g4.fillRoundRect(0, 0, subMenuImage2.getWidth(), subMenuImage2.getHeight(), 3, 3);
            g4.setColor(Theme.textColor);
            g4.drawRoundRect(0, 0, subMenuImage2.getWidth() - 1, subMenuImage2.getHeight() - 1, 3, 3);
            g4.setFont(lf);
            for(int l = 0; l < ArticleData.bookmarkItems.length; l++)
                g4.drawString(ArticleData.bookmarkItems[l], 2, l * lf.getHeight(), 0);

            subMenuImage3 = Image.createImage(lf.stringWidth(ArticleData.bookmarkItems[1]) + 4, lf.getHeight() * ArticleData.themeItems.length);
            Graphics g5;
            (g5 = subMenuImage3.getGraphics()).setColor(Theme.frameColor);
            g5.fillRoundRect(0, 0, subMenuImage3.getWidth(), subMenuImage3.getHeight(), 3, 3);
            g5.setColor(Theme.textColor);
            g5.drawRoundRect(0, 0, subMenuImage3.getWidth() - 1, subMenuImage3.getHeight() - 1, 3, 3);
            g5.setFont(lf);
            for(int i1 = 0; i1 < ArticleData.themeItems.length; i1++)
                g5.drawString(ArticleData.themeItems[i1], 2, i1 * lf.getHeight(), 0);

            // The panel fills everything above the status bar: title bar, input field box and the
            // band above the soft-key row, each shaded with a gradient.
            panelImage = Image.createImage(width, footerY);
            Graphics panelGraphics;
            (panelGraphics = panelImage.getGraphics()).setFont(lf);
            panelGraphics.setColor(Theme.panelColor);
            panelGraphics.fillRect(0, 0, width, footerY);
            panelGraphics.setColor(Theme.textColor);
            panelGraphics.fillRect(6, lf.getHeight() + 8, width - 9, lf.getHeight() + 5);
            for(int i2 = 0; i2 < lf.getHeight() + 4; i2++)
            {
                // Each channel steps from gradientColors[0] toward gradientColors[1] by the
                // difference over the font height, rounded toward zero: from 40 to 100 at font
                // height 12 the step is 5, so row 3 gets 55.
                panelGraphics.setColor(Theme.gradientColors[0][0] + i2 * ((Theme.gradientColors[1][0] - Theme.gradientColors[0][0]) / lf.getHeight()), Theme.gradientColors[0][1] + i2 * ((Theme.gradientColors[1][1] - Theme.gradientColors[0][1]) / lf.getHeight()), Theme.gradientColors[0][2] + i2 * ((Theme.gradientColors[1][2] - Theme.gradientColors[0][2]) / lf.getHeight()));
                panelGraphics.drawLine(0, i2, width, i2);
                panelGraphics.drawLine(5, lf.getHeight() + i2 + 7, width - 6, lf.getHeight() + i2 + 7);
                panelGraphics.drawLine(0, footerY - i2, width, footerY - i2);
            }

            panelGraphics.setColor(Theme.textColor);
            panelGraphics.drawLine(0, lf.getHeight() + 4, width - 1, lf.getHeight() + 4);
            panelGraphics.drawLine(0, (footerY - lf.getHeight()) - 4, width - 1, (footerY - lf.getHeight()) - 4);
            panelGraphics.drawString("Dictionary V5.1", 5, 2, 0);
            panelGraphics.drawRect(5, lf.getHeight() + 7, width - 10, lf.getHeight() + 4);
            // The scroll track at the right edge spans the meaning area, from three font heights
            // plus 15 down to the soft-key row.
            panelGraphics.drawRoundRect(width - 3, font.getHeight() * 3 + 15, 3, ((footerY - font.getHeight()) - 4) - font.getHeight() * 3 - 15, 1, 1);
            // The status prompt image is the prompt text's width plus one pixel and fills the
            // status bar's height.
            statusBarImage = Image.createImage(lf.stringWidth("Press * :") + 1, height - footerY);
            Graphics g7;
            (g7 = statusBarImage.getGraphics()).fillRect(0, 0, statusBarImage.getWidth(), statusBarImage.getHeight());
            g7.setFont(lf);
            g7.setColor(Theme.tooltipColor);
            g7.drawString("Press * :", 0, 0, 0);
            // Clearing keypadImage and wrapping the meaning again fit both to the new font; this
            // wrap is why the constructor reads an entry before applyFont.
            keypadImage = null;
            wrapMeaning();
        }
    }

    /**
     * Font size and theme index are returned as bytes, the two-byte layout the constructor reads
     * back from the settings record.
     */
    public final byte getFontSize()
    {
        return (byte)font.getSize();
    }

    public final byte getThemeIndex()
    {
        return (byte)themeIndex;
    }

    /**
     * Opening a submenu selects the current setting: a large font is item 2, a medium one item 1,
     * anything else item 0.
     */
    private void updateMenuSelection()
    {
        if(menuSelection == 4)
        {
            if(font.getSize() == Font.SIZE_LARGE)
                subMenuSelection = 2;
            else
            if(font.getSize() == Font.SIZE_MEDIUM)
                subMenuSelection = 1;
            else
                subMenuSelection = 0;
        } else
        if(menuSelection == 2)
            subMenuSelection = 0;
        else
        if(menuSelection == 3)
            subMenuSelection = themeIndex;
    }

}
