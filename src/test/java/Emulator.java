import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless launcher, as the emulator starts it, and reads
 * what it shows.
 */
final class Emulator {

    private static MujnouDevelopers midlet;

    private Emulator() {
    }

    /**
     * Starts the MIDlet once in this JVM, with the launcher's extra arguments before the class
     * name, and returns it as soon as it exists.
     */
    static MujnouDevelopers start(String... arguments) throws Exception {
        // The emulator's Graphics.setColor caches its colours in one static HashMap without a
        // lock. Its window calls the MIDlet from the event thread alone, but these tests call it
        // from their own thread while the event thread paints, so the cache is given a lock.
        Field cache = declared(Class.forName("org.microemu.device.j2se.J2SEDisplayGraphics"), "colorCache");
        cache.set(null, new HashMap() {
            public synchronized Object get(Object key) {
                return super.get(key);
            }

            public synchronized Object put(Object key, Object value) {
                return super.put(key, value);
            }
        });
        // For example, start("--propertiesjad", "a.jad") gives --usesystemclassloader
        // --propertiesjad a.jad MujnouDevelopers.
        final String[] args = new String[arguments.length + 2];
        args[0] = "--usesystemclassloader";
        System.arraycopy(arguments, 0, args, 1, arguments.length);
        args[args.length - 1] = "MujnouDevelopers";
        Thread launcher = new Thread() {
            public void run() {
                Headless.main(args);
            }
        };
        // A daemon thread lets the JVM end when the tests do, even while the emulator still runs.
        launcher.setDaemon(true);
        launcher.start();
        // Asking for the display before startApp has would give the test a display of its own.
        if (!waitUntil(10000, () -> MIDletBridge.getCurrentMIDlet() instanceof MujnouDevelopers
                && MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()) != null
                && MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess() != null)) {
            throw new AssertionError("the MIDlet did not start");
        }
        midlet = (MujnouDevelopers) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Checks the condition every 10 ms for up to the given time, and tells whether it held.
     */
    static boolean waitUntil(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is called before the clock is read, so it is checked at least once even
        // with a zero or negative time.
        while (!condition.call().booleanValue()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    /**
     * Waits up to ten seconds for a screen of the given class.
     */
    static Displayable waitFor(Class screen) throws Exception {
        // Any instance of the class counts, whether it is an old screen or a new one.
        if (!waitUntil(10000, () -> screen.isInstance(current()))) {
            throw new AssertionError("not shown: " + screen.getName() + ", but " + current());
        }
        return current();
    }

    private static Field declared(Object owner, String name) throws Exception {
        // A Class owner names one of its own static fields, so a field of java.lang.Class itself
        // can't be read this way.
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Reads a private field, of an object or, given a class, a static one.
     */
    static Object field(Object owner, String name) throws Exception {
        return declared(owner, name).get(owner instanceof Class ? null : owner);
    }

    static int intField(Object owner, String name) throws Exception {
        // Throws ClassCastException unless the field holds an int.
        return ((Integer) field(owner, name)).intValue();
    }

    static boolean isSet(Object owner, String name) throws Exception {
        return ((Boolean) field(owner, name)).booleanValue();
    }

    /**
     * Drops the dictionary canvas and restores the colours of theme 0, as a new start of the
     * MIDlet has them, and opens the dictionary from the menu's item 0.
     */
    static DictionaryCanvas openNewDictionary() throws Exception {
        declared(DictionaryCanvas.class, "instance").set(null, null);
        Theme.getInstance().loadTheme(0);
        midlet.openPage(0);
        DictionaryCanvas dictionary = (DictionaryCanvas) field(DictionaryCanvas.class, "instance");
        // A person reaches the menu well after the tips bar's thread has made its first task.
        waitUntil(10000, () -> field(dictionary, "animTask") != null);
        return dictionary;
    }
}
