import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules (tag 111) on the match the phone builds. Each test racks (TileImage.refreshScreen),
 * sets up a plain shot for player 1 (Sprite.resetRound), tells the rules what the physics met in
 * the shot (MidletMain.noteBallContact for a contact, notePocketed for a ball that dropped, the ball
 * taken off the table), then judges it as the game does once the balls stop
 * (TileImage.writeState case 73, Sprite.leaveState case 84).
 */
public class RulesTest
{
    static final int OFF_TABLE = 2048;

    static Object match, table, rules;
    static Object[] balls, players;

    /** The rules' foul and message bits of the last judged shot (rules values[5]). */
    int fouls;

    @BeforeClass
    public static void boot() throws Exception
    {
        Phone.start();
        Phone.waitFor("the startup screens", 20000, () -> Phone.ref(Phone.call("MidletMain", "getRoot", new Class<?>[0]), 5) != null);
        match = Phone.ref(Phone.ref(Phone.context(), 5), 0);
        Phone.lock();
        try
        {
            // A match as the main menu starts it (-99), unless an earlier test has one.
            if (Phone.ref(match, 4) == null)
                Phone.callOn("MidletMain", "startMatch", match);
        }
        finally
        {
            Phone.unlock();
        }
        table = Phone.ref(match, 4);
        rules = Phone.ref(match, 5);
        balls = (Object[]) Phone.ref(table, 0);
        players = (Object[]) Phone.ref(match, 3);
    }

    /** A new rack, then a plain shot (not the break) for player 1, who plays the solids. */
    @Before
    public void rack() throws Exception
    {
        Phone.lock();
        try
        {
            Phone.callOn("TileImage", "refreshScreen", match);
            Phone.callOn("TileImage", "updateAll", match);
            Phone.call("Sprite", "attach", new Class<?>[] {players[0].getClass(), match.getClass()}, players[0], match);
            Phone.values(players[0])[0] = 0;
            Phone.values(players[1])[0] = 1;
            Phone.values(rules)[8] = 3;
            Phone.call("Sprite", "resetRound", new Class<?>[] {int.class, match.getClass()}, 0, match);
        }
        finally
        {
            Phone.unlock();
        }
    }

    @Test
    public void aScratchIsAFoulGivingTheOtherPlayerTheBallInHand() throws Exception
    {
        contact(0, 3);
        drop(0);
        int result = judge();
        assertEquals("turn passes, ball in hand", 0x102, result & 0x10f);
        assertEquals("the scratch", 0x10, fouls & 0x10);
        assertSame(players[1], Phone.ref(match, 2));
        assertNotEquals("the cue ball is back on the table", 0, (int) Phone.field(balls[0], "flags") & 7);
        assertEquals("player 2 shoots with the ball in hand anywhere", 1, Phone.values(rules)[7]);
    }

    @Test
    public void hittingTheOtherGroupFirstIsAFoul() throws Exception
    {
        contact(0, 9);
        contact(9, 3);
        drop(3);
        int result = judge();
        assertEquals("the pot does not count: turn passes, ball in hand", 0x102, result & 0x10f);
        assertEquals("the wrong ball first", 4, fouls & 4);
        assertSame(players[1], Phone.ref(match, 2));
    }

    @Test
    public void theEightBeforeTheGroupIsClearedLoses() throws Exception
    {
        contact(0, 3);
        drop(8);
        assertEquals("lost", 8, judge() & 0xc);
        assertEquals(0x200, fouls & 0x300);
        assertEquals("the match is over", 1, (short) Phone.field(match, "index"));
    }

    @Test
    public void theEightAfterTheGroupWins() throws Exception
    {
        Phone.lock();
        try
        {
            for (int i = 1; i <= 7; i++)
                set(balls[i], "flags", (short) OFF_TABLE);
            Phone.values(rules)[8] = 3;
            Phone.call("Sprite", "resetRound", new Class<?>[] {int.class, match.getClass()}, 0, match);
        }
        finally
        {
            Phone.unlock();
        }
        assertEquals("player 1 plays the 8", 1, (short) Phone.field(rules, "visible"));
        contact(0, 8);
        drop(8);
        assertEquals("won", 4, judge() & 0xc);
        assertEquals(0x100, fouls & 0x300);
        assertEquals("the match is over", 1, (short) Phone.field(match, "index"));
    }

    @Test
    public void aLegalPotKeepsTheTurnAndOnAnOpenTableGivesTheGroups() throws Exception
    {
        Phone.values(players[0])[0] = -1;
        Phone.values(players[1])[0] = -1;
        contact(0, 11);
        drop(11);
        int result = judge();
        assertEquals("turn stays, player 1 takes the stripes", 0x11, result & 0x13);
        assertSame(players[0], Phone.ref(match, 2));
        assertEquals("stripes", 1, Phone.values(players[0])[0]);
        assertEquals("solids", 0, Phone.values(players[1])[0]);
        assertEquals("a plain shot follows", 3, Phone.values(rules)[7]);
    }

    @Test
    public void aMissPassesTheTurn() throws Exception
    {
        contact(0, 3);
        int result = judge();
        assertEquals("turn passes, no ball in hand", 2, result & 0x103);
        assertSame(players[1], Phone.ref(match, 2));
    }

    /** Balls a and b met (the cue ball is 0). */
    private static void contact(int a, int b) throws Exception
    {
        Phone.lock();
        try
        {
            Phone.call("MidletMain", "noteBallContact", new Class<?>[] {int.class, int.class, boolean.class, rules.getClass()}, a, b, false, rules);
        }
        finally
        {
            Phone.unlock();
        }
    }

    /** Ball id dropped into a pocket and left the table. */
    private static void drop(int id) throws Exception
    {
        Phone.lock();
        try
        {
            set(balls[id], "flags", (short) OFF_TABLE);
            Phone.call("MidletMain", "notePocketed", new Class<?>[] {balls[id].getClass(), rules.getClass()}, balls[id], rules);
        }
        finally
        {
            Phone.unlock();
        }
    }

    /** The balls have stopped: the game's own lines (TileImage.writeState case 73). */
    private int judge() throws Exception
    {
        Phone.lock();
        try
        {
            int result = (Integer) Phone.callOn("GameObject2", "updateAndGetSize", rules);
            fouls = Phone.values(rules)[5];
            if ((result & 0xc) != 0)
                set(match, "index", (short) 1);
            Phone.callOn("MidletMain", "endTurn", match);
            return result;
        }
        finally
        {
            Phone.unlock();
        }
    }

    private static void set(Object node, String name, Object value) throws Exception
    {
        java.lang.reflect.Field f = node.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(node, value);
    }
}
