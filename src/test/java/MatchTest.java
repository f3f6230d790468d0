/*
 * Drives a two-player match through the emulated phone's keys and checks the game's internal
 * objects by reflection after each step. Most tests begin with startTwoPlayerMatch, which reaches
 * the game screen from the main menu. The shared helpers then read that screen's state slot
 * (values[5]), the match (context ref 5, then ref 0), and the balls (the match's table ref 4, then
 * ref 0). Tests use waitFor rather than fixed sleeps because the game acts on keys on its own
 * thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * A match of two players on one phone, from the main menu: the setup screen, the game screen and
 * its states, the rack, the cue ball in hand, aiming, the power and the shot, the pause menu, the
 * result screen and leaving the match.
 */
public class MatchTest
{
    static Object startTwoPlayerMatch() throws Exception
    {
        Phone.start();
        return twoPlayerMatch();
    }

    /** From the start: main menu, Play, "2 players" (-41), the setup screen again, "Easy" (3, then 23): the game screen. */
    static Object twoPlayerMatch() throws Exception
    {
        // The game-settings mode slot (context ref 5, values[0]) must read 1 before the second
        // choice. Otherwise select(3) could act on the setup screen that is being replaced.
        Phone.toMainMenu();
        Phone.press(Phone.FIRE);
        Object setup = Phone.waitForScreen(32, 28);
        select(1);
        Phone.waitFor("the 2 players mode", 5000, () -> Phone.value(Phone.ref(Phone.context(), 5), 0) == 1);
        // A new setup screen with the same tag 32 replaces the old one, so the check also needs a
        // different object. The tag alone would match the screen that has just been left.
        Phone.waitFor("the setup screen again", 5000, () -> Phone.shown() != setup && Phone.tag(Phone.shown()) == 32);
        select(3);
        return Phone.waitForScreen(38, 37);
    }

    /** Moves the setup list's selection to item i and fires it. */
    static void select(int i) throws Exception
    {
        // The screen's content (ref 5) may not be bound yet right after a screen change, and
        // walking a null chain would fail.
        Phone.waitFor("the screen's content", 5000, () -> Phone.ref(Phone.shown(), 5) != null);
        Object list = Phone.ref(Phone.ref(Phone.shown(), 5), 3);
        // Follows ref 0 down from the content's ref 3 until it reaches the node tagged 47, whose
        // values[2] is the selected index.
        while (Phone.tag(list) != 47)
            list = Phone.ref(list, 0);
        final Object menu = list;
        while (Phone.value(menu, 2) != i)
        {
            // Each DOWN press waits until the index changes before the next press. Sending presses
            // faster could let several be handled as one, or be counted before they take effect.
            int before = Phone.value(menu, 2);
            Phone.press(Phone.DOWN);
            Phone.waitFor("the selection moved", 5000, () -> Phone.value(menu, 2) != before);
        }
        Phone.press(Phone.FIRE);
    }

    /** Holds a key down for a while, as a thumb on the phone does. */
    static void hold(int keyCode, long millis) throws Exception
    {
        // Presses and releases through the emulator's display directly, so the key stays down for
        // the whole sleep between the two calls.
        DisplayAccess display = MIDletBridge.getMIDletAccess(Phone.midlet()).getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(millis);
        display.keyReleased(keyCode);
    }

    static Object match() throws Exception
    {
        return Phone.ref(Phone.ref(Phone.context(), 5), 0);
    }

    /** The game screen's current state (values[5]). */
    static void waitForState(Object game, int state) throws Exception
    {
        Phone.waitFor("state " + state, 20000, () -> Phone.value(game, 5) == state);
    }

    static int[] place(Object ball) throws Exception
    {
        // Screen coordinates, whereas ComputerMatchTest.place reads worldX and worldY.
        return new int[] {(Integer) Phone.field(ball, "screenX"), (Integer) Phone.field(ball, "screenY")};
    }

    static Object ball(int id) throws Exception
    {
        return ((Object[]) Phone.ref(Phone.ref(match(), 4), 0))[id];
    }

    @Test
    public void twoPlayersChooseTheSetupAndStartTheMatch() throws Exception
    {
        Object game = startTwoPlayerMatch();
        assertSame("the game screen plays the match of the game settings", match(), Phone.ref(game, 9));
        Object[] players = (Object[]) Phone.ref(match(), 3);
        assertEquals("two players at the keys", 33, Phone.tag(players[0]));
        assertEquals(33, Phone.tag(players[1]));
        // values[0] of the screen stack (context ref 3, then ref 0) is 1 here, meaning the setup
        // screens are gone once play starts.
        assertEquals("the game screen is the only one on the stack", 1, Phone.value(Phone.ref(Phone.ref(Phone.context(), 3), 0), 0));
    }

    @Test
    public void theGameScreenHasItsStatesTheTableViewAndTheHud() throws Exception
    {
        Object game = startTwoPlayerMatch();
        // The tag of each entry in the game screen's state table (ref 8), given by index.
        int[] tags = {102, 28, 106, 114, 83, 140, 39, 79, 84, 30, 45};
        Object[] states = (Object[]) Phone.ref(game, 8);
        for (int i = 0; i < tags.length; i++)
            assertEquals("state " + i, tags[i], Phone.tag(states[i]));
        Object content = Phone.ref(game, 5);
        assertEquals("the table view", 64, Phone.tag(Phone.ref(game, 7)));
        assertSame(content, Phone.ref(Phone.ref(game, 7), 1));
        assertEquals("the HUD", 126, Phone.tag(Phone.ref(game, 6)));
        assertSame(content, Phone.ref(Phone.ref(game, 6), 1));
        assertEquals("whose turn, and his group", "Player 1: open table", Phone.text(Phone.ref(Phone.ref(game, 11), 5)));
        assertEquals("the break starts with the cue ball in hand", 2, Phone.value(game, 5));
        assertEquals("the match keeps the state", 2, Phone.value(match(), 9));
    }

    @Test
    public void theRackHasTheFifteenBallsInATriangleWithTheEightInTheMiddle() throws Exception
    {
        startTwoPlayerMatch();
        // Each spot is 32768 + r*2168 - k*4337 across and 32768 - r*row down, for row r (0 to 4)
        // and position k (0 to r). For example, r=2 and k=1 gives 32767, the 8's column.
        int row = (Integer) Phone.call("TileImage", "computeSqrt", new Class<?>[] {int.class, int.class}, 16, 213);
        java.util.Set<String> spots = new java.util.HashSet<String>();
        for (int r = 0; r < 5; r++)
            for (int k = 0; k <= r; k++)
                spots.add((32768 + r * 2168 - k * 4337) + "," + (32768 - r * row));
        for (int id = 1; id < 16; id++)
            assertTrue("ball " + id + " on a spot of the triangle", spots.remove(place(ball(id))[0] + "," + place(ball(id))[1]));
        assertEquals("the 8 in the middle of the third row", (32768 + 2 * 2168 - 4337) + "," + (32768 - 2 * row),
                place(ball(8))[0] + "," + place(ball(8))[1]);
        assertEquals("the cue ball at the head spot", "32768,98304", place(ball(0))[0] + "," + place(ball(0))[1]);
    }

    @Test
    public void theCueBallInHandMovesWithTheDpadAndFirePutsItDown() throws Exception
    {
        Object game = startTwoPlayerMatch();
        Object view = Phone.ref(game, 7);
        // The cue-ball-in-hand marker is the view's ref 32, and its visibility is read through
        // GameCanvas.isVisible.
        Phone.waitFor("the cue ball in hand shown", 5000, () -> (Boolean) Phone.call("GameCanvas", "isVisible", new Class<?>[] {view.getClass()}, Phone.ref(view, 32)));
        int x = place(ball(0))[0];
        hold(Phone.RIGHT, 300);
        Phone.waitFor("the cue ball moved right", 5000, () -> place(ball(0))[0] > x);
        Phone.press(Phone.FIRE);
        waitForState(game, 3);
        // Putting the ball down with FIRE moves the screen to state 3 and hides the marker.
        assertTrue("put down", !(Boolean) Phone.call("GameCanvas", "isVisible", new Class<?>[] {view.getClass()}, Phone.ref(view, 32)));
    }

    @Test
    public void theDpadAimsFireSetsThePowerAndFireShoots() throws Exception
    {
        Object game = startTwoPlayerMatch();
        Phone.press(Phone.FIRE);
        waitForState(game, 3);
        Object aim = Phone.ref(match(), 0);
        // The guide's first segment is {x0, y0, x1, y1}. Equal x values mean it runs straight up,
        // and after turning left x1 falls below x0.
        int[] way = ((int[][]) Phone.ref(aim, 6))[0];
        assertEquals("the guide runs straight up the table", way[0], way[2]);
        hold(Phone.LEFT, 300);
        Phone.waitFor("the guide turned left", 5000, () -> ((int[][]) Phone.ref(aim, 6))[0][2] < ((int[][]) Phone.ref(aim, 6))[0][0]);
        Phone.press(Phone.FIRE);
        waitForState(game, 4);
        Object cue = Phone.ref(Phone.ref(match(), 2), 0);
        // The cue (the current player's ref 0) holds the rising power in values[2]. The test waits
        // until it is above zero, so the shot that follows has some power.
        Phone.waitFor("the power rises", 5000, () -> Phone.value(cue, 2) > 0);
        Phone.press(Phone.FIRE);
        waitForState(game, 7);
        Phone.waitFor("the cue ball runs", 5000, () -> ((Integer) Phone.field(ball(0), "flags") & 6) != 0);
        // A new turn starts in state 2 (cue ball in hand) or state 3 (aiming), depending on how
        // the shot was judged.
        Phone.waitFor("a new turn", 20000, () -> Phone.value(game, 5) == 2 || Phone.value(game, 5) == 3);
    }

    @Test
    public void thePauseMenuEndsTheTurnAndOpensTheOptions() throws Exception
    {
        Object game = startTwoPlayerMatch();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(59, 19);
        // Item 3 of the pause menu opens the options screen, and Clear comes back to the pause
        // menu.
        select(3);
        Phone.waitForScreen(91, 17);
        Phone.press(Phone.CLEAR);
        Phone.waitForScreen(59, 19);
        select(2);
        // Item 2 only asks for state 7 in the screen's values[6]. The change takes effect once the
        // right soft key returns to the game screen.
        Phone.waitFor("state 7 asked for", 5000, () -> Phone.value(game, 6) == 7);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(38, 37);
        Object[] players = (Object[]) Phone.ref(match(), 3);
        Phone.waitFor("the turn passed", 20000, () -> Phone.ref(match(), 2) == players[1] && Phone.value(game, 5) == 2);
        assertEquals("Player 2: open table", Phone.text(Phone.ref(Phone.ref(game, 11), 5)));
    }

    @Test
    public void aMatchOverShowsTheResultAndGoesBackToTheMainMenu() throws Exception
    {
        startTwoPlayerMatch();
        // The rules' verdict that the match is over (TileImage.writeState, Sprite.leaveState 84).
        Phone.call("Sprite", "acquireLock", new Class<?>[0]);
        try
        {
            Object match = match();
            java.lang.reflect.Field over = match.getClass().getDeclaredField("index");
            over.setAccessible(true);
            // index = 1 is read as the match being over once the turn is judged. The test
            // therefore ends the turn from the pause menu to reach the result screen, state 10 of
            // the match.
            over.setShort(match, (short) 1);
        }
        finally
        {
            Phone.call("GameObject2", "releaseLock", new Class<?>[0]);
        }
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(59, 19);
        select(2);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(44, 33);
        assertEquals("the match is over", 10, Phone.value(match(), 9));
        select(1);
        Phone.waitForScreen(43, 7);
    }

    @Test
    public void leavingTheMatchEndsItAndShowsTheMainMenu() throws Exception
    {
        Object game = startTwoPlayerMatch();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(59, 19);
        select(4);
        Object question = Phone.waitForScreen(29, 24);
        // values[10] = -96 is the action that the yes answer runs.
        assertEquals("yes ends the match in play", -96, Phone.value(question, 10));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen(43, 7);
        assertEquals(10, Phone.value(match(), 9));
        // Leaving the match takes the game screen off the stack, so the top screen is a different
        // object.
        assertNotSame(game, Phone.topScreen());
    }
}
