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
        Phone.startOnFiles();
        Object game = MatchTest.twoPlayerMatch();
        int[][] rack = balls();
        shoot(game);
        shoot(game);
        Object[] players = (Object[]) Phone.ref(MatchTest.match(), 3);
        int turn = Phone.ref(MatchTest.match(), 2) == players[0] ? 0 : 1, state = Phone.value(game, 5);
        int[][] balls = balls();
        assertNotEquals("the shots moved the balls", Arrays.deepToString(rack), Arrays.deepToString(balls));
        // The phone pauses the program (a call comes in), and is switched off.
        MIDletBridge.getMIDletAccess(Phone.midlet()).pauseApp();
        Phone.restart();
        Phone.toMainMenu();
        Phone.press(Phone.FIRE);
        game = Phone.waitForScreen(38, 37);
        MatchTest.waitForState(game, state);
        assertSame("the same player to play", ((Object[]) Phone.ref(MatchTest.match(), 3))[turn], Phone.ref(MatchTest.match(), 2));
        assertEquals("each ball's flags and place", Arrays.deepToString(balls), Arrays.deepToString(balls()));
        // The match goes on.
        shoot(game);
    }

    @Test
    public void theSettingsComeBackOnTheNextStart() throws Exception
    {
        Phone.startOnFiles();
        Phone.toMainMenu();
        Phone.press(Phone.DOWN, Phone.FIRE);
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

    /** A shot with the keys: the cue ball put down if in hand, the aim turned, the power, the shot; until the next turn. */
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
        Phone.waitFor("the next turn", 30000, () -> Phone.value(game, 5) == 2 || Phone.value(game, 5) == 3);
    }

    /** Each ball's flags and place on the table. */
    private static int[][] balls() throws Exception
    {
        int[][] balls = new int[16][];
        for (int id = 0; id < 16; id++)
        {
            Object ball = MatchTest.ball(id);
            balls[id] = new int[] {(Integer) Phone.field(ball, "flags"), (Integer) Phone.field(ball, "screenX"), (Integer) Phone.field(ball, "screenY")};
        }
        return balls;
    }
}
