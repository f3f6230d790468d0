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
        Phone.start();
        Phone.toMainMenu();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(91, 17);
        Object sound = Phone.ref(Phone.context(), 8);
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
}
