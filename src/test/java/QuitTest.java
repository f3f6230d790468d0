/*
 * Drives the exit question: the right soft key opens it, clear goes back to the main menu, and up
 * then fire on the menu opens it again. Fire then answers yes, and the test waits for the MIDlet's
 * private destroyed flag and for the game thread to end.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** The exit question (-14): no goes back, yes (-28) leaves the program (MIDlet.notifyDestroyed) and ends its game thread. */
public class QuitTest
{
    @Test
    public void noStaysYesLeavesTheProgram() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(29, 25);
        Phone.press(Phone.CLEAR);
        Phone.waitForScreen(43, 7);
        Phone.press(Phone.UP, Phone.FIRE);
        Phone.waitForScreen(29, 25);
        // Values[10] of the question screen holds its yes action, -28.
        assertEquals(-28, Phone.value(Phone.shown(), 10));
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the MIDlet destroyed", 10000, () -> destroyed.getBoolean(Phone.midlet()));
        // Read after the destroy.
        Thread game = (Thread) Phone.field(Phone.get("GameCanvas", "midletInstance"), "thread");
        Phone.waitFor("the game thread ended", 5000, () -> !game.isAlive());
    }
}
