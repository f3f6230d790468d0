import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Matches against the computer from the main menu: one player at the setup screen's levels easy
 * (3) and hard (4), the mode where any ball may be hit first (1) and the quick game (-43). The
 * player at the keys shoots as soon as it is his turn; the computer takes its turns by itself.
 */
public class ComputerMatchTest
{
    /** Main menu, Play, the setup screen's item, the setup screen again, its item: the game screen. */
    static Object start(int mode, int level) throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        Phone.press(Phone.FIRE);
        Object setup = Phone.waitForScreen(32, 28);
        MatchTest.select(mode);
        Phone.waitFor("the setup screen again", 5000, () -> Phone.shown() != setup && Phone.tag(Phone.shown()) == 32);
        MatchTest.select(level);
        return Phone.waitForScreen(38, 37);
    }

    static Object computer() throws Exception
    {
        return ((Object[]) Phone.ref(MatchTest.match(), 3))[1];
    }

    static boolean computersTurn() throws Exception
    {
        return Phone.ref(MatchTest.match(), 2) == computer();
    }

    /** The player at the keys: fire puts the cue ball down, fire again starts the power, fire shoots. */
    static void playersTurn(Object game) throws Exception
    {
        int state = Phone.value(game, 5);
        if (computersTurn() || state < 2 || state > 4)
            return;
        if (state == 4)
            Thread.sleep(200);
        Phone.press(Phone.FIRE);
    }

    /** Plays on until the computer has struck the cue ball (the stroke, state 5, on its turn). */
    static void untilTheComputerShoots(Object game) throws Exception
    {
        Phone.waitFor("the computer's stroke", 60000, () ->
        {
            playersTurn(game);
            return computersTurn() && Phone.value(game, 5) == 5;
        });
    }

    static int[] place(Object ball) throws Exception
    {
        return new int[] {(Integer) Phone.field(ball, "worldX"), (Integer) Phone.field(ball, "worldY")};
    }

    @Test
    public void onePlayerAtEasyTheComputerTakesItsTurnByItself() throws Exception
    {
        Object game = start(0, 3);
        assertEquals("the computer is player 2", 27, Phone.tag(computer()));
        assertEquals("level easy", 0, Phone.value(Phone.ref(Phone.context(), 5), 1));
        assertEquals("the computer plays at level easy", 0, Phone.value(computer(), 2));
        untilTheComputerShoots(game);
        Phone.waitFor("the cue ball runs", 5000, () -> ((Integer) Phone.field(MatchTest.ball(0), "flags") & 6) != 0);
        Phone.waitFor("the shot judged", 30000, () -> Phone.value(game, 5) == 8 || Phone.value(game, 5) < 5);
    }

    @Test
    public void anyBallFirstAgainstTheComputer() throws Exception
    {
        Object game = start(2, 3);
        assertEquals("the mode where any ball may be hit first", 2, Phone.value(Phone.ref(Phone.context(), 5), 0));
        assertEquals("against the computer", 27, Phone.tag(computer()));
        Object rules = Phone.ref(MatchTest.match(), 5);
        assertTrue("the 8 may be hit first on the open table", (Boolean) Phone.call("Sprite", "canAttach",
                new Class<?>[] {int.class, rules.getClass()}, 8, rules));
        untilTheComputerShoots(game);
        Phone.waitFor("the shot judged", 30000, () -> Phone.value(game, 5) == 8 || Phone.value(game, 5) < 5);
    }

    @Test
    public void theQuickGameStartsAtEasyAgainstTheComputer() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(38, 37);
        assertEquals("one player", 0, Phone.value(Phone.ref(Phone.context(), 5), 0));
        assertEquals("level easy", 0, Phone.value(Phone.ref(Phone.context(), 5), 1));
        assertEquals("the computer plays at level easy", 0, Phone.value(computer(), 2));
    }

    @Test
    public void atHardTheComputerWithTheCueBallInHandPlaysTheMatchToTheResult() throws Exception
    {
        Object game = start(0, 4);
        assertEquals("level hard", 1, Phone.value(Phone.ref(Phone.context(), 5), 1));
        assertEquals("the computer plays at level hard", 1, Phone.value(computer(), 2));
        Object rules = Phone.ref(MatchTest.match(), 5);
        // After the break, the player at the keys ends each of his turns from the pause menu
        // without meeting a ball: a foul, and the computer has the cue ball in hand anywhere
        // (kind 1). It places the cue ball where its best shot starts, then shoots.
        int placed = 0;
        boolean stroke = false;
        long end = System.currentTimeMillis() + 300000;
        while (Phone.tag(Phone.shown()) != 44)
        {
            assertTrue("the match ends", System.currentTimeMillis() < end);
            int state = Phone.value(game, 5);
            if (!computersTurn() && state == 3 && Phone.value(rules, 7) != 2)
            {
                Phone.press(Phone.RIGHT_SOFT);
                Phone.waitForScreen(59, 19);
                MatchTest.select(2);
                Phone.press(Phone.RIGHT_SOFT);
                Phone.waitForScreen(38, 37);
                Phone.waitFor("the turn passed", 30000, () -> computersTurn() || Phone.tag(Phone.shown()) == 44);
            }
            else
                playersTurn(game);
            boolean now = computersTurn() && Phone.value(game, 5) == 5;
            if (now && !stroke && Phone.value(rules, 7) == 1)
            {
                Object best = Phone.ref(computer(), 3);
                assertEquals("the cue ball where its best shot starts", Phone.value(best, 0), place(MatchTest.ball(0))[0]);
                assertEquals(Phone.value(best, 1), place(MatchTest.ball(0))[1]);
                placed++;
            }
            stroke = now;
            Thread.sleep(20);
        }
        Phone.waitForScreen(44, 33);
        assertEquals("the match is over", 10, Phone.value(MatchTest.match(), 9));
        assertTrue("the computer placed the cue ball in hand and shot", placed > 0);
    }
}
