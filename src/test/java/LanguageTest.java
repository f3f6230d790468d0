import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The language choice from the options (-4): the strings load from the chosen language's files. */
public class LanguageTest
{
    @Test
    public void choosingALanguageSwitchesTheStringTables() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(91, 17);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(76, 18);
        // From English (code 5) down two to code 8, position 3 of tag 135.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Object options = Phone.waitForScreen(91, 17);
        assertEquals(8, ((Short) Phone.field(Phone.ref(Phone.context(), 7), "index")).intValue());
        assertEquals("screen strings, file 37 + 3", 40, ((Short) Phone.field(Phone.ref(Phone.ref(options, 11), 0), "mode")).intValue());
        Object[] deps = (Object[]) Phone.ref(Phone.ref(options, 2), 2);
        assertEquals("main strings, file 32 + 3", 35, ((Short) Phone.field(deps[1], "mode")).intValue());
    }
}
