import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.media.Player;

import org.junit.Test;

/** Sound from the options (-82): on plays the "sound on" clip through a started Player, off stops it. */
public class SoundTest
{
    @Test
    public void turningSoundOnPlaysItsClipAndOffStopsIt() throws Exception
    {
        Object sound = optionsSound();
        // The sound manager's channel (tag 101) holds the clip being played (tag 15: bytes, mime, Player).
        Object channel = Phone.field(Phone.ref(sound, 0), "tail");
        Phone.press(Phone.FIRE);
        Phone.waitFor("sound off", 5000, () -> (Short) Phone.field(sound, "mode") == 0);
        Phone.press(Phone.FIRE);
        Phone.waitFor("sound on", 5000, () -> (Short) Phone.field(sound, "mode") == 1);
        Phone.waitFor("the clip started", 5000, () -> (Short) Phone.field(channel, "visible") == 1);
        Object clip = Phone.ref(channel, 0);
        assertEquals("the bank's sound 3", "audio/x-wav", Phone.ref(clip, 1));
        Player player = (Player) Phone.ref(clip, 2);
        assertNotNull(player);
        Phone.press(Phone.FIRE);
        Phone.waitFor("sound off again", 5000, () -> (Short) Phone.field(sound, "mode") == 0);
        Phone.waitFor("the clip stopped", 5000, () -> (Short) Phone.field(channel, "visible") == 0);
        assertEquals("the played Player is closed", Player.CLOSED, player.getState());
    }

    @Test
    public void aClipThePhoneHasNoPlayerForLeavesTheGameRunning() throws Exception
    {
        Object sound = optionsSound();
        Object channel = Phone.field(Phone.ref(sound, 0), "tail");
        Phone.press(Phone.FIRE, Phone.FIRE);
        Phone.waitFor("the clip started", 5000, () -> (Short) Phone.field(channel, "visible") == 1);
        Object clip = Phone.ref(channel, 0);
        Phone.press(Phone.FIRE);
        Phone.waitFor("sound off", 5000, () -> (Short) Phone.field(sound, "mode") == 0);
        // A format the phone plays none of: the channel gets no Player, and its volume and loop go to none.
        ((Object[]) Phone.field(clip, "refs"))[1] = "audio/amr";
        Phone.press(Phone.FIRE);
        Phone.waitFor("sound on", 5000, () -> (Short) Phone.field(sound, "mode") == 1);
        Phone.waitFor("the lock given back", 5000, () -> ((int[]) Phone.get("GameCanvas", "counters"))[0] == 0);
        Phone.press(Phone.CLEAR);
        Phone.waitForScreen(43, 7);
    }

    /** From the start, through the main menu, to the options; the sound manager (tag 87). */
    private static Object optionsSound() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(91, 17);
        return Phone.ref(Phone.context(), 8);
    }
}
