import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet once in MicroEmulator (headless, memory record stores) and reaches
 * the game's classes as the emulator loaded them.
 */
final class Phone
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static ClassLoader loader;

    static synchronized void start() throws Exception
    {
        if (loader != null)
            return;
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "GameMidlet"});
        Field current = MIDletBridge.class.getDeclaredField("currentMIDlet");
        current.setAccessible(true);
        for (int i = 0; i < 100 && loader == null; i++)
        {
            Object midlet = current.get(null);
            if (midlet != null)
                loader = midlet.getClass().getClassLoader();
            else
                Thread.sleep(50);
        }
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

    /** The app context, getRoot().refs[9]. */
    static Object context() throws Exception
    {
        return ref(call("MidletMain", "getRoot", new Class<?>[0]), 9);
    }

    /** The screen on top of the screen stack. */
    static Object topScreen() throws Exception
    {
        return ref(ref(ref(context(), 3), 0), 1);
    }

    /** Presses and releases a key on the game canvas, as the phone does. */
    static void press(int keyCode) throws Exception
    {
        Object canvas = get("GameCanvas", "midletInstance");
        for (String name : new String[] {"keyPressed", "keyReleased"})
        {
            Method m = canvas.getClass().getDeclaredMethod(name, int.class);
            m.setAccessible(true);
            m.invoke(canvas, keyCode);
        }
    }

    /** Waits until the check holds, or fails after the timeout. */
    static void waitFor(String what, long millis, Check check) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!holds(check))
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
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
