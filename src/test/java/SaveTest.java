import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Save and continue: the settings and the match go into the record stores "a1"/"a2" through the
 * code's save path (GameMidlet.pauseApp, MidletMain.refreshPair), and a restart reads the newer store back the way the
 * loader's stage 3 does. The MIDlet runs once per JVM, so a restart is the loader's own steps on a
 * fresh save node.
 */
public class SaveTest
{
    private static Class<?> node;
    private static short language;
    private static boolean soundOn;
    private static Object[] kept;

    @Test
    public void settingsAndMatchComeBackAfterARestart() throws Exception
    {
        boot();
        lock();
        try
        {
            Object ctx = Phone.context(), slot = Phone.ref(ctx, 5), match = Phone.ref(slot, 0);
            Object sound = Phone.ref(ctx, 8), options = Phone.ref(ctx, 12);
            language = (Short) call("GameCanvas", "currentOwner");
            soundOn = ((Short) Phone.field(sound, "mode")).intValue() != 0;
            kept = new Object[] {Phone.field(options, "index"), Phone.field(options, "mode"), Phone.value(options, 0)};
            call("GameObject2", "setEnabled", false, sound);
            set(options, "index", (short) 1);
            set(options, "mode", (short) 0);
            values(options)[0] = 7;
            call("GameCanvas", "setLevel", (short) 8);
            Object[] players = startMatch(slot);
            Object[] balls = (Object[]) Phone.ref(Phone.ref(match, 4), 0);
            set(balls[5], "flags", 2048);

            // The phone pauses the MIDlet: the code's save path runs.
            Object midlet = Phone.get("GameMidlet", "instance");
            java.lang.reflect.Method pause = midlet.getClass().getDeclaredMethod("pauseApp");
            pause.setAccessible(true);
            pause.invoke(midlet);

            // A new start: sound on, no language chosen, no match.
            call("GameObject2", "setEnabled", true, sound);
            set(options, "index", (short) 0);
            set(options, "mode", (short) 1);
            values(options)[0] = 0;
            call("GameCanvas", "setLevel", (short) 5);
            call("Sprite", "resetSprite", match);
            values(slot)[1] = -1;
            Object saves = restart(ctx);

            assertEquals("sound off", 0, ((Short) Phone.field(sound, "mode")).intValue());
            assertEquals(1, ((Short) Phone.field(options, "index")).intValue());
            assertEquals(0, ((Short) Phone.field(options, "mode")).intValue());
            assertEquals(7, Phone.value(options, 0));
            assertEquals("language", 8, ((Short) call("GameCanvas", "currentOwner")).intValue());

            // Play/Continue (-112), its own steps: the entry is there, no match runs, it is read.
            Object entry = call("Sprite", "getChild", 1, saves);
            assertTrue("game entry present", (Phone.value(entry, 1) & 0x8000000) != 0);
            assertFalse((Boolean) call("GameObject2", "isNotDone", match));
            call("GameObject2", "readPacket", entry, slot);
            assertTrue("match in progress", (Boolean) call("TileImage", "isVisibleState", match));
            assertEquals(3, Phone.value(slot, 1));
            assertEquals(2, Phone.value(match, 9));
            assertEquals(99, Phone.value(match, 6));
            Object[] loaded = (Object[]) Phone.ref(match, 3);
            assertSame("player 2 to play", loaded[1], Phone.ref(match, 2));
            assertTrue(loaded[1] != players[1]);
            balls = (Object[]) Phone.ref(Phone.ref(match, 4), 0);
            for (int i = 0; i < 16; i++)
            {
                assertEquals(i == 5 ? 2048 : 1, Phone.field(balls[i], "flags"));
                assertEquals(10000 + i * 3000, Phone.field(balls[i], "screenX"));
                assertEquals(20000 + i * 5000, Phone.field(balls[i], "screenY"));
                assertEquals(10000 + i * 3000, Phone.field(balls[i], "worldX"));
            }
        }
        finally
        {
            // The other tests run with the settings they found.
            call("GameCanvas", "setLevel", language);
            call("GameObject2", "setEnabled", soundOn, Phone.ref(Phone.context(), 8));
            Object options = Phone.ref(Phone.context(), 12);
            if (kept != null)
            {
                set(options, "index", kept[0]);
                set(options, "mode", kept[1]);
                values(options)[0] = (Integer) kept[2];
            }
            unlock();
        }
    }

    @Test
    public void aDamagedRecordLeavesANewGame() throws Exception
    {
        boot();
        lock();
        try
        {
            Object ctx = Phone.context(), slot = Phone.ref(ctx, 5);
            // A kept game entry (its bytes do not matter here), written by the save path.
            call("Sprite", "updateFlags", true, call("Sprite", "getChild", 1, Phone.ref(ctx, 2)));
            call("MidletMain", "refreshPair", slot);
            // One byte of each store written so far is changed (a store not written is no record).
            int damaged = 0;
            for (String name : new String[] {"a1", "a2"})
            {
                Object store = call("GameCanvas", "toByteString", name);
                byte[] data = (byte[]) call("Sprite", "readRecord", store, null, -1, false);
                if (data == null)
                    continue;
                data[data.length - 1] ^= 1;
                call("Sprite", "readRecord", store, data, -1, true);
                damaged++;
            }
            assertTrue(damaged > 0);
            Object saves = restart(ctx);
            assertEquals("Play (-112) finds no saved game and sets up a new one", 0,
                    Phone.value(call("Sprite", "getChild", 1, saves), 1) & 0x8000000);
        }
        finally
        {
            unlock();
        }
    }

    /** A match built as the load builds it: balls placed, player 2 to play, state 3 of the screen. */
    private static Object[] startMatch(Object slot) throws Exception
    {
        Object match = Phone.ref(slot, 0);
        values(slot)[0] = 0;
        call("Sprite", "resetSprite", match);
        call("TileImage", "clearSlots", match);
        call("Sprite", "initPattern", match);
        call("MidletMain", "prepareLoad", match);
        Object table = Phone.ref(match, 4);
        values(table)[0] = 16;
        Object[] balls = (Object[]) Phone.ref(table, 0);
        for (int i = 0; i < 16; i++)
        {
            set(balls[i], "flags", 1);
            set(balls[i], "screenX", 10000 + i * 3000);
            set(balls[i], "screenY", 20000 + i * 5000);
        }
        Object[] players = ((Object[]) Phone.ref(match, 3)).clone();
        call("Sprite", "attach", players[1], match);
        values(match)[3] = 1;
        values(match)[9] = 2;
        values(match)[6] = 99;
        values(slot)[1] = 3;
        return players;
    }

    /** The start's save steps (GameObject 57 and the loader's stage 3) on a new save node. */
    private static Object restart(Object ctx) throws Exception
    {
        Object saves = node.getConstructor(int.class).newInstance(36);
        refs(ctx)[2] = saves;
        call("Sprite", "notifyBuild", call("MidletMain", "getRoot"));
        Object a = Phone.ref(saves, 0), b = Phone.ref(saves, 1);
        call("MidletMain", "markDirtyWith", 0, a);
        call("MidletMain", "markDirtyWith", 0, b);
        if (Phone.value(b, 1) > Phone.value(a, 1))
        {
            call("GameCanvas", "copyString", Phone.ref(a, 1), Phone.ref(b, 1));
            refs(saves)[0] = b;
        }
        else
            call("GameCanvas", "copyString", Phone.ref(b, 1), Phone.ref(a, 1));
        refs(saves)[1] = null;
        call("MidletMain", "resetSlot", 0, saves);
        return saves;
    }

    private static void boot() throws Exception
    {
        Phone.start();
        // Fields only while polling: a method called often through reflection gets a generated
        // accessor, which the emulator's class loader cannot load.
        Phone.waitFor("the loader", 20000, () -> Phone.ref(Phone.ref(Phone.ref(Phone.get("GameCanvas", "mainNode"), 0), 9), 2) != null
                && Phone.ref(Phone.ref(Phone.ref(Phone.ref(Phone.get("GameCanvas", "mainNode"), 0), 9), 2), 1) == null);
        node = Phone.get("GameCanvas", "mainNode").getClass();
    }

    private static void lock() throws Exception
    {
        call("Sprite", "acquireLock");
    }

    private static void unlock() throws Exception
    {
        call("GameObject2", "releaseCounter");
    }

    /** A static method of the game called by name; the one whose parameter count fits. */
    private static Object call(String className, String method, Object... args) throws Exception
    {
        for (java.lang.reflect.Method m : node.getClassLoader().loadClass(className).getDeclaredMethods())
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length && fits(m.getParameterTypes(), args))
                return m.invoke(null, args);
        throw new NoSuchMethodException(className + "." + method);
    }

    private static boolean fits(Class<?>[] types, Object[] args)
    {
        for (int i = 0; i < types.length; i++)
        {
            Class<?> t = types[i];
            if (args[i] == null ? t.isPrimitive()
                    : t.isPrimitive() ? !boxOf(t).isInstance(args[i]) : !t.isInstance(args[i]))
                return false;
        }
        return true;
    }

    private static Class<?> boxOf(Class<?> t)
    {
        return t == int.class ? Integer.class : t == short.class ? Short.class : t == byte.class ? Byte.class
                : t == boolean.class ? Boolean.class : t == long.class ? Long.class : Character.class;
    }

    private static void set(Object o, String name, Object v) throws Exception
    {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, v);
    }

    private static int[] values(Object n) throws Exception
    {
        return (int[]) Phone.field(n, "values");
    }

    private static Object[] refs(Object n) throws Exception
    {
        return (Object[]) Phone.field(n, "refs");
    }
}
