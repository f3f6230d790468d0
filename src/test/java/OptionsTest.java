import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Options from the main menu (-10): the sound (-82) and the aim guide (-58) choices. */
public class OptionsTest
{
    @Test
    public void fireOnAChoiceSwitchesItAndTheChoiceShowsIt() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Object options = Phone.waitForScreen(91, 17);
        Object sound = Phone.ref(Phone.context(), 8), guide = Phone.ref(Phone.context(), 12);
        Phone.press(Phone.FIRE);
        Phone.waitFor("sound off", 5000, () -> (Short) Phone.field(sound, "mode") == 0);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor("guide off", 5000, () -> (Short) Phone.field(guide, "mode") == 0);
        Phone.press(Phone.FIRE);
        Phone.waitFor("guide on", 5000, () -> (Short) Phone.field(guide, "mode") == 1);
        // Layout exports 4 and 5 are the choices; the chosen item shows the "on" box (resource 4,
        // export 5), the other the "off" one (export 3).
        Object[] exports = (Object[]) Phone.ref(Phone.ref(options, 2), 3);
        Object[] boxes = (Object[]) Phone.ref(Phone.ref(Phone.ref(options, 10), 0), 3);
        assertEquals("sound: Off chosen", 1, Phone.value(exports[4], 2));
        assertEquals("guide: On chosen", 0, Phone.value(exports[5], 2));
        assertSame(boxes[5], box(exports[4], 1));
        assertSame(boxes[3], box(exports[4], 0));
        assertSame(boxes[5], box(exports[5], 0));
    }

    /** The check box image of item i of a choice. */
    private static Object box(Object choice, int i) throws Exception
    {
        return Phone.ref(Phone.ref(((Object[]) Phone.ref(choice, 4))[i], 3), 3);
    }
}
