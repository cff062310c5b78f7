/**
 * Static texts of the MIDlet: links, articles, tips, menus and keypad letters.
 */
public final class ArticleData {

    /**
     * A status-bar title that always scrolls, also the first built-in link.
     */
    public static final String statusMessage = "Visit Mujnou Developers for more free tools";

    /**
     * Built-in links, {title, url}, used when the links server gives none.
     */
    public static final String[][] entries = {
        {statusMessage, "http://www.example.com/"},
        {"Word of the day", "http://www.example.com/word"},
        {"More dictionaries", "http://www.example.org/dictionaries"}
    };

    /**
     * {title, text}; main menu items 1 and 2 open articles 0 and 1.
     */
    public static final String[][] articles = {
        {"About",
            "This dictionary works without a network. Type a word with the keys 2 to 9, "
            + "or tap the input box for a keypad, and the meaning shows at once.\n"
            + "Left and right step through the words one by one. The menu keeps bookmarks, "
            + "colour themes and three font sizes, and your choices are kept for the next time.\n"
            + "The status bar at the bottom shows links; press * to open the one shown."},
        {"Help",
            "Keys 2 to 9 type letters: press a key again for its next letter. "
            + "Key 1 deletes the last letter.\n"
            + "Up and down move in the suggestions or scroll a long meaning, and select takes "
            + "the word that is marked.\n"
            + "The left soft key opens the menu: Search, Clear, Bookmarks, Theme, Font and Back.\n"
            + "Press # to go back to the main menu."}
    };

    /**
     * Tips of the dictionary's sliding bar.
     */
    public static final String[] marqueeMessages = {
        "Tip: press a key again for its next letter",
        "Tip: left and right show the previous and next word",
        "Tip: bookmark a word from the menu",
        "Tip: press * to open the link below"
    };

    /**
     * The tests choose these by position: 1 Clear, 2 Bookmarks, 3 Theme, 4 Font and 5 Back, so a
     * new order moves every such choice. Their helper steps through any menu or submenu with at
     * most this many DOWN presses, so a longer submenu could leave items out of reach.
     */
    public static final String[] menuItems = {
        "Search", "Clear", "Bookmarks", "Theme", "Font", "Back"
    };

    /**
     * Index 0 saves the word shown, and 1 brings back the last word saved in place of the one
     * shown. Restoring with nothing saved shows "No BookMark Found!" in the tips bar.
     */
    public static final String[] bookmarkItems = {"Add", "Restore"};

    /**
     * One name per record of /themes.dat.
     */
    public static final String[] themeItems = {"Lilac", "Ocean", "Sand"};

    /**
     * Font sizes small, medium and large.
     */
    public static final String[] fontSizeItems = {"Small", "Normal", "Large"};

    /**
     * Letters of the keys 2 to 9.
     */
    public static final char[][] multiTapChars = {
        {'a', 'b', 'c'}, {'d', 'e', 'f'}, {'g', 'h', 'i'}, {'j', 'k', 'l'},
        {'m', 'n', 'o'}, {'p', 'q', 'r', 's'}, {'t', 'u', 'v'}, {'w', 'x', 'y', 'z'}
    };

    /**
     * The on-screen keypad: [1][9] goes back to the main menu, [2][7] shows the previous word,
     * [2][8] the next word and [2][9] closes the keypad.
     */
    public static final char[][] keyboardKeys = {
        {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J'},
        {'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', '#'},
        {'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '<', '>', 'x'}
    };
}
