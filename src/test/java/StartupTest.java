import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Startup: the language question (device locale "menu"), then "enable sound?" answered no. */
public class StartupTest
{
    @Test
    public void aChosenLanguageLoadsItsStringsAndNoTurnsTheSoundOff() throws Exception
    {
        Phone.start("menu");
        Phone.waitForScreen(76, 6);
        // English is selected; the first item is the language of code 4, position 0 of tag 135.
        Phone.press(Phone.UP, Phone.FIRE);
        Object question = Phone.waitForScreen(31, 5);
        assertEquals("a language was chosen", 1, ((Short) Phone.field(Phone.ref(Phone.context(), 12), "index")).intValue());
        Object[] deps = (Object[]) Phone.ref(Phone.ref(question, 2), 2);
        assertEquals("main strings from the file of position 0", 32, ((Short) Phone.field(deps[1], "mode")).intValue());
        assertEquals("screen strings from the file of position 0", 37, ((Short) Phone.field(deps[3], "mode")).intValue());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(93, 2);
        assertEquals("sound off", 0, ((Short) Phone.field(Phone.ref(Phone.context(), 8), "mode")).intValue());
        Phone.press(Phone.FIRE, Phone.FIRE);
        Phone.waitForScreen(43, 7);
    }
}
