/*
 * Walks from the main menu to more games, checks that its ticker scrolls, and answers yes to the
 * buy question. It then waits for the emulator to report that the MIDlet asked the device to open
 * a URL, and checks that Clear returns to the same list. The descriptor's properties are loaded at
 * start so that URL can be built.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** More games (-17) with its ticker, the "leave the game?" question (-20) and the buy link (-22). */
public class MoreGamesTest
{
    @Test
    public void yesToTheBuyQuestionAsksThePhoneToOpenTheLink() throws Exception
    {
        List<String> requests = new ArrayList<>();
        // The listener is registered before start, so no message sent while the test runs is
        // missed.
        Message.addListener((level, title, text, error) -> requests.add(text));
        // The descriptor's properties MG_BUYURI_1 and MG_CATURI_1; the game's id is "1" (resource 2).
        Phone.start(null, "--propertiesjad", "src/main/jad/program.jad");
        Phone.toMainMenu();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(137, 9);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Object list = Phone.waitForScreen(124, 21);
        Object text = Phone.ref(Phone.ref(Phone.ref(list, 13), 5), 3);
        // The ticker's offset is the text's visible field, and a change within the wait shows it
        // is scrolling.
        short x = (Short) Phone.field(text, "visible");
        Phone.waitFor("the ticker's text moving", 5000, () -> (Short) Phone.field(text, "visible") != x);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(29, 22);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the link asked for", 5000, () -> requests.contains(
                "MIDlet requests that the device handle the following URL: http://example.com/buy/1"));
        Phone.press(Phone.CLEAR);
        // The list screen is the same object as before.
        assertEquals(list, Phone.waitForScreen(124, 21));
    }
}
