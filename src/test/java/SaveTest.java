import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;

/**
 * Save and continue, through the program's start: the match and the settings go into the record
 * stores "a1"/"a2" (the main menu, the phone's pause, the exit), the next start reads the newer
 * store back, and Play (-112) continues the match; a damaged record leaves a new game.
 */
public class SaveTest
{
    @Test
    public void aMatchLeftAndStartedAgainContinuesWhereItWas() throws Exception
    {
        // One player against the computer at level easy: the match Play (-112) continues.
        Phone.startOnFiles();
        Phone.toMainMenu();
        Phone.press(Phone.FIRE);
        Object setup = Phone.waitForScreen(32, 28);
        MatchTest.select(0);
        Phone.waitFor("the setup screen again", 5000, () -> Phone.shown() != setup && Phone.tag(Phone.shown()) == 32);
        MatchTest.select(3);
        Object game = Phone.waitForScreen(38, 37);
        int[][] rack = balls();
        // The break, and on until the player at the keys is to play again.
        shoot(game);
        Object player = ((Object[]) Phone.ref(MatchTest.match(), 3))[0];
        Phone.waitFor("the player's turn", 90000, () -> Phone.ref(MatchTest.match(), 2) == player && (Phone.value(game, 5) == 2 || Phone.value(game, 5) == 3));
        int state = Phone.value(game, 5);
        int[][] balls = balls();
        assertNotEquals("the balls moved", Arrays.deepToString(rack), Arrays.deepToString(balls));
        // The phone pauses the program (a call comes in), and is switched off.
        MIDletBridge.getMIDletAccess(Phone.midlet()).pauseApp();
        Phone.restart();
        Phone.toMainMenu();
        Phone.press(Phone.FIRE);
        Object again = Phone.waitForScreen(38, 37);
        MatchTest.waitForState(again, state);
        Object[] players = (Object[]) Phone.ref(MatchTest.match(), 3);
        assertSame("the player at the keys to play", players[0], Phone.ref(MatchTest.match(), 2));
        assertEquals("against the computer", 27, Phone.tag(players[1]));
        assertEquals("at level easy", 0, Phone.value(Phone.ref(Phone.context(), 5), 1));
        assertEquals("each ball's flags and place", Arrays.deepToString(balls), Arrays.deepToString(balls()));
        // The match goes on.
        shoot(again);
    }

    @Test
    public void theSettingsComeBackOnTheNextStart() throws Exception
    {
        Phone.startOnFiles();
        Phone.toMainMenu();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(91, 17);
        Object sound = Phone.ref(Phone.context(), 8), guide = Phone.ref(Phone.context(), 12);
        Phone.press(Phone.FIRE);
        Phone.waitFor("sound off", 5000, () -> (Short) Phone.field(sound, "mode") == 0);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor("guide off", 5000, () -> (Short) Phone.field(guide, "mode") == 0);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(76, 18);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(91, 17);
        // Back to the main menu, and out of the program by its exit question.
        Phone.press(Phone.CLEAR);
        Phone.waitForScreen(43, 7);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(29, 25);
        Phone.press(Phone.FIRE);
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        Phone.waitFor("the program left", 10000, () -> destroyed.getBoolean(Phone.midlet()));
        Phone.restart();
        Phone.waitForScreen(31, 5);
        assertEquals("sound off", 0, ((Short) Phone.field(Phone.ref(Phone.context(), 8), "mode")).intValue());
        assertEquals("guide off", 0, ((Short) Phone.field(Phone.ref(Phone.context(), 12), "mode")).intValue());
        assertEquals("a language was chosen", 1, ((Short) Phone.field(Phone.ref(Phone.context(), 12), "index")).intValue());
        assertEquals("the language of code 8", 8, ((Short) Phone.field(Phone.ref(Phone.context(), 7), "index")).intValue());
    }

    @Test
    public void aDamagedRecordLeavesANewGame() throws Exception
    {
        Phone.startOnFiles();
        MatchTest.twoPlayerMatch();
        MIDletBridge.getMIDletAccess(Phone.midlet()).pauseApp();
        // One bit of each record store's record is changed: its CRC no longer matches.
        RecordStoreManager stores = MIDletBridge.getRecordStoreManager();
        String[] names = stores.listRecordStores();
        assertTrue("a store written", names.length > 0);
        for (String name : names)
        {
            RecordStore store = stores.openRecordStore(name, false);
            int id = store.getNextRecordID() - 1;
            byte[] record = store.getRecord(id);
            record[record.length - 1] ^= 1;
            store.setRecord(id, record, 0, record.length);
            store.closeRecordStore();
        }
        Phone.restart();
        Phone.toMainMenu();
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(32, 28);
    }

    /** A shot with the keys: the cue ball put down if in hand, the aim turned, the power, the shot, until it is judged. */
    private static void shoot(Object game) throws Exception
    {
        if (Phone.value(game, 5) == 2)
        {
            Phone.press(Phone.FIRE);
            MatchTest.waitForState(game, 3);
        }
        MatchTest.hold(Phone.LEFT, 150);
        Phone.press(Phone.FIRE);
        MatchTest.waitForState(game, 4);
        Object cue = Phone.ref(Phone.ref(MatchTest.match(), 2), 0);
        Phone.waitFor("the power", 5000, () -> Phone.value(cue, 2) > 40000);
        Phone.press(Phone.FIRE);
        // Judged (8, and on to 10 where the shot ends the match) or the next turn.
        Phone.waitFor("the shot judged", 30000, () -> Phone.value(game, 5) < 4 || Phone.value(game, 5) >= 8);
    }

    /** Each ball's flags and place on the table, and as the table view shows it (the physics' ring). */
    private static int[][] balls() throws Exception
    {
        Object ring = Phone.ref(Phone.ref(MatchTest.match(), 1), 10);
        int[] frames = (int[]) Phone.ref(ring, 1);
        int[][] balls = new int[16][];
        for (int id = 0; id < 16; id++)
        {
            Object ball = MatchTest.ball(id);
            int shown = (48 * Phone.value(ring, 0) + id * 3) % 2976;
            balls[id] = new int[] {(Integer) Phone.field(ball, "flags"), (Integer) Phone.field(ball, "screenX"), (Integer) Phone.field(ball, "screenY"),
                    frames[shown + 2], frames[shown], frames[shown + 1]};
        }
        return balls;
    }
}
