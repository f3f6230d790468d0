import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The computer player (tag 27, GameObject2.step) on the match the phone builds: the balls are
 * placed by hand, the computer is made the current player and its step is run, under the game
 * thread's lock, until it has shot (TileImage.refreshState gives the cue ball its velocity).
 */
public class ComputerPlayerTest
{
    static Object game, match, table, rules, ai;
    static Object[] balls;

    @BeforeClass
    public static void boot() throws Exception
    {
        Phone.start();
        Phone.waitFor("the startup screens", 20000, () -> Phone.ref(MidletMain(), 5) != null);
        game = Phone.ref(Phone.context(), 5);
        match = Phone.ref(game, 0);
        Phone.lock();
        try
        {
            // A new match (-99) of one player against the computer, not shown: its players (the
            // computer with its tables, resource 22), its parts and the rack.
            Phone.callOn("MidletMain", "startMatch", match);
        }
        finally
        {
            Phone.unlock();
        }
        table = Phone.ref(match, 4);
        rules = Phone.ref(match, 5);
        ai = ((Object[]) Phone.ref(match, 3))[1];
        balls = (Object[]) Phone.ref(table, 0);
        assertEquals("the computer is player 2 (tag 27)", 27, count(ai));
    }

    /** Job 4: it searches, scores, aims and shoots; it places the cue ball in hand; it misses by level. */
    @Test
    public void computerTakesItsTurn() throws Exception
    {
        // Cue ball in the middle, ball 3 half-way to the top left pocket (a straight shot), ball
        // 12 near the bottom right corner.
        int[] layout = {0, 32768, 65536, 3, 16384, 32768, 12, 50000, 115000};
        Object best = turn(0, 1, false, layout);
        assertEquals("it plays the straight shot", 3, (short) Phone.field(best, "visible"));
        int[] v = velocity(balls[0]);
        assertTrue("it has shot, up and to the left", v[0] < 0 && v[1] < 0);
        assertFalse("a hit at level 1", missed(best));

        // Ball in hand: the cue ball goes where the best shot starts, a ball behind the contact point.
        best = turn(0, 1, true, new int[] {0, 50000, 120000, 3, 16384, 32768, 12, 50000, 20000});
        assertEquals("placed where its best shot starts", Phone.values(best)[0], (int) Phone.field(balls[0], "worldX"));
        Object target = balls[(short) Phone.field(best, "visible")];
        int dx = (int) Phone.field(balls[0], "worldX") - (int) Phone.field(target, "worldX");
        int dy = (int) Phone.field(balls[0], "worldY") - (int) Phone.field(target, "worldY");
        assertEquals("two ball widths from its target", 2 * 4337, Math.sqrt((double) dx * dx + (double) dy * dy), 100);
        // Where that place is off the table (ball 3 against the top cushion by the corner), the
        // cue ball is put on the table all the same (GameCanvas.placeBall keeps a respot on it).
        turn(0, 1, true, new int[] {0, 32768, 65536, 8, 30000, 60000, 3, 62000, 2400, 12, 62000, 128600});
        int x = (int) Phone.field(balls[0], "worldX"), y = (int) Phone.field(balls[0], "worldY");
        assertTrue("placed on the table", x >= 2168 && x <= 63368 && y >= 2168 && y <= 128904);

        // The miss chance follows the level: a roll of 85 misses at level 0 (easy, 40..75 %) and
        // hits at level 1 (hard, 70..98 %) for this good shot.
        assertTrue("level 0 misses", missed(turn(85, 0, false, layout)));
        assertFalse("level 1 hits", missed(turn(85, 1, false, layout)));

        // The break (shot kind 2; rules values[6] the number of balls): the nearest ball it may
        // hit, ball 12 straight ahead, at full power.
        turn(0, 1, false, new int[] {0, 20000, 98304, 12, 20000, 32768, 3, 60000, 20000}, 2);
        assertEquals("full power", 65536, Phone.values(Phone.ref(ai, 0))[2]);
        v = velocity(balls[0]);
        assertTrue("straight up at ball 12", v[1] < 0 && Math.abs(v[0]) < -v[1] / 50);
    }

    /** Job 2: in the mode where any ball may be hit first (1, slot 2) the computer may play the 8. */
    @Test
    public void anyBallFirstLetsTheComputerPlayTheEight() throws Exception
    {
        int[] layout = {0, 32768, 65536, 8, 16384, 32768, 12, 50000, 115000, 3, 40000, 90000};
        turnInMode(2, layout);
        assertEquals("the 8, the straight shot, in mode 1", 8, (short) Phone.field(Phone.ref(ai, 3), "visible"));
        turnInMode(0, layout);
        assertNotEquals("not the 8 on an open table", 8, (short) Phone.field(Phone.ref(ai, 3), "visible"));
    }

    private static void turnInMode(int slot, int[] layout) throws Exception
    {
        ((int[]) Phone.field(game, "values"))[0] = slot;
        try
        {
            turn(0, 1, false, layout);
        }
        finally
        {
            ((int[]) Phone.field(game, "values"))[0] = 0;
        }
    }

    /**
     * One turn of the computer: only the balls of layout (id, x, y triples) on the table, the
     * cue ball in hand or not, the roll (0 always hits), the level, the kind of shot (rules values[7]: 3 plain, 2 the break);
     * then its step and the shot.
     */
    private static Object turn(int roll, int level, boolean inHand, int[] layout) throws Exception
    {
        return turn(roll, level, inHand, layout, 3);
    }

    private static Object turn(int roll, int level, boolean inHand, int[] layout, int state) throws Exception
    {
        Phone.lock();
        try
        {
            for (Object b : balls)
            {
                set(b, "flags", 2048);
                set(b, "anchor", null);
                set(b, "dx", 0);
                set(b, "dy", 0);
            }
            // At rest at (x, y), as MidletMain.placeBall puts a ball.
            for (int i = 0; i < layout.length; i += 3)
            {
                Object b = balls[layout[i]];
                for (String name : new String[] {"worldX", "screenX"})
                    set(b, name, layout[i + 1]);
                for (String name : new String[] {"worldY", "screenY"})
                    set(b, name, layout[i + 2]);
                set(b, "flags", 1);
            }
            Phone.values(rules)[6] = 16;
            Phone.values(rules)[7] = inHand ? 1 : state;
            Phone.values(ai)[0] = -1;
            Phone.values(ai)[2] = level;
            Phone.call("Sprite", "attach", new Class<?>[] {ai.getClass(), ai.getClass()}, ai, match);
            Phone.values(Phone.get("GameCanvas", "mainNode"))[0] = seedFor(roll);
            Phone.callOn("GameObject2", "step", ai);
            assertEquals("the computer is ready to shoot", 1, (short) Phone.field(match, "visible"));
            Phone.callOn("TileImage", "refreshState", match);
            return Phone.ref(ai, 3);
        }
        finally
        {
            Phone.unlock();
        }
    }

    /** A miss turns the aim away from the aim point (GameObject2.step, before the cue is turned). */
    private static boolean missed(Object best) throws Exception
    {
        Object aim = Phone.ref(best, 1);
        return Phone.values(Phone.ref(best, 0))[0] != (int) Phone.field(aim, "worldX") - (int) Phone.field(balls[0], "worldX");
    }

    /** A seed whose next Sprite.randomRange(0, 100) is roll. */
    private static int seedFor(int roll)
    {
        for (int seed = 0;; seed++)
            if (((seed * 214013 + 2531011) >> 16 & 0x7fff) % 101 == roll)
                return seed;
    }

    private static int[] velocity(Object ball) throws Exception
    {
        return new int[] {(int) Phone.field(ball, "dx"), (int) Phone.field(ball, "dy")};
    }

    private static long speed(Object ball) throws Exception
    {
        int[] v = velocity(ball);
        return (long) v[0] * v[0] + (long) v[1] * v[1];
    }

    private static void set(Object node, String name, Object value) throws Exception
    {
        java.lang.reflect.Field f = node.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(node, value);
    }

    private static Object MidletMain() throws Exception
    {
        return Phone.call("MidletMain", "getRoot", new Class<?>[0]);
    }

    private static int count(Object node) throws Exception
    {
        return (short) Phone.field(node, "count");
    }
}
