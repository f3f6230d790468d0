import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletSystemProperties;

/**
 * Test helper: starts the MIDlet in MicroEmulator (headless, memory record stores), presses the
 * phone's keys and reaches the game's classes as the emulator loaded them. Each start is a new
 * MIDlet with its own class loader, so each test begins at the program's own start. Record stores
 * in files (startOnFiles, restart) outlive the MIDlet, as a phone's do.
 */
final class Phone
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

    private static ClassLoader loader;
    private static MIDlet midlet;

    /** Starts the MIDlet with the device locale given (null: the host's) and emulator options. */
    static synchronized void start(String locale, String... options) throws Exception
    {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        // The earlier session is switched off without its exit save (which would go into the new
        // session's record stores) and its game loop ends: a start is a fresh install.
        if (loader != null)
        {
            Field canvas = loader.loadClass("GameCanvas").getDeclaredField("midletInstance");
            canvas.setAccessible(true);
            canvas.set(null, null);
        }
        if (locale != null)
            MIDletSystemProperties.setProperty("microedition.locale", locale);
        else
            MIDletSystemProperties.clearProperty("microedition.locale");
        System.setProperty("java.awt.headless", "true");
        String[] args = new String[options.length + 3];
        args[0] = "--rms";
        args[1] = "memory";
        System.arraycopy(options, 0, args, 2, options.length);
        args[args.length - 1] = "GameMidlet";
        Headless.main(args);
        midlet = null;
        for (int i = 0; i < 200 && midlet == null; i++)
        {
            MIDlet current = MIDletBridge.getCurrentMIDlet();
            if (current != null && current != before && current.getClass().getName().equals("GameMidlet"))
                midlet = current;
            else
                Thread.sleep(50);
        }
        loader = midlet.getClass().getClassLoader();
        waitFor("the app", 10000, () -> context() != null);
    }

    static void start() throws Exception
    {
        start(null);
    }

    /** A fresh install whose record stores are files (under ~/.microemulator/program-tests/). */
    static void startOnFiles() throws Exception
    {
        Config.setEmulatorID("program-tests");
        File[] suites = Config.getConfigPath().listFiles();
        for (int i = 0; suites != null && i < suites.length; i++)
            for (File store : suites[i].listFiles())
                store.delete();
        restart();
    }

    /** The MIDlet started again on the record stores in files that the earlier starts left. */
    static void restart() throws Exception
    {
        start(null, "--rms", "file", "--id", "program-tests");
    }

    static MIDlet midlet()
    {
        return midlet;
    }

    static Object get(String className, String field) throws Exception
    {
        Field f = loader.loadClass(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    static Object call(String className, String method, Class<?>[] types, Object... args) throws Exception
    {
        Method m = loader.loadClass(className).getDeclaredMethod(method, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    static int[] values(Object node) throws Exception
    {
        return (int[]) field(node, "values");
    }

    /** Calls a static method of the game that takes one node. */
    static Object callOn(String className, String method, Object node) throws Exception
    {
        return call(className, method, new Class<?>[] {node.getClass()}, node);
    }

    /** Takes the game's lock, as the game thread and the phone's events do. */
    static void lock() throws Exception
    {
        call("Sprite", "acquireLock", new Class<?>[0]);
    }

    static void unlock() throws Exception
    {
        call("GameObject2", "releaseLock", new Class<?>[0]);
    }

    static Object field(Object node, String name) throws Exception
    {
        Field f = node.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(node);
    }

    /** Node refs[i]. */
    static Object ref(Object node, int i) throws Exception
    {
        return ((Object[]) field(node, "refs"))[i];
    }

    static int value(Object node, int i) throws Exception
    {
        return ((int[]) field(node, "values"))[i];
    }

    /** The node's tag. */
    static int tag(Object node) throws Exception
    {
        return ((Short) field(node, "count")).intValue();
    }

    /** The app root, GameCanvas.mainNode.refs[0] (MidletMain.getRoot). */
    static Object root() throws Exception
    {
        return ref(get("GameCanvas", "mainNode"), 0);
    }

    /** The app context, getRoot().refs[9]. */
    static Object context() throws Exception
    {
        return ref(root(), 9);
    }

    /** The screen on top of the screen stack. */
    static Object topScreen() throws Exception
    {
        return ref(ref(ref(context(), 3), 0), 1);
    }

    /** The screen shown: the one the app root hands its events to. */
    static Object shown() throws Exception
    {
        return ref(root(), 5);
    }

    /** Waits until the screen shown has this tag and title text id (values[0]). */
    static Object waitForScreen(int tag, int title) throws Exception
    {
        waitFor("screen " + tag + "/" + title, 10000, () -> tag(shown()) == tag && value(shown(), 0) == title);
        return shown();
    }

    /** The text of a label (tag 118), or of the first label inside a widget. */
    static String text(Object widget) throws Exception
    {
        while (tag(widget) != 118)
            widget = ref(widget, 3);
        byte[] data = (byte[]) field(ref(widget, 3), "data");
        int n = 0;
        while (n < data.length && data[n] != 0)
            n++;
        return new String(data, 0, n, "ISO-8859-1");
    }

    /** Presses and releases keys through the emulator's display, as the phone's keypad does. */
    static void press(int... keyCodes) throws Exception
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        for (int keyCode : keyCodes)
        {
            display.keyPressed(keyCode);
            display.keyReleased(keyCode);
        }
    }

    /** From the start: yes to the sound question, on through the title pages to the main menu. */
    static void toMainMenu() throws Exception
    {
        waitForScreen(31, 5);
        press(FIRE);
        waitForScreen(93, 2);
        press(FIRE);
        waitForScreen(121, 3);
        press(FIRE);
        waitForScreen(43, 7);
    }

    /** Waits until the check holds, or fails after the timeout. */
    static void waitFor(String what, long millis, Check check) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!holds(check))
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    private static boolean holds(Check check)
    {
        try
        {
            return check.holds();
        }
        catch (Exception notYet)
        {
            return false;
        }
    }

    interface Check
    {
        boolean holds() throws Exception;
    }
}
