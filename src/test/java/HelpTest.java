import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Help (-11) and its pages (-72..-75), the info menu (-12) and the about page (-67). */
public class HelpTest
{
    @Test
    public void helpPagesAndAboutShowTheirTexts() throws Exception
    {
        Object page = tipsPage();
        Object[] exports = (Object[]) Phone.ref(Phone.ref(page, 2), 3);
        assertEquals("Tips", Phone.text(exports[3]));
        assertEquals("Leave the white where your next shot is easy.", Phone.text(exports[4]));
        Phone.press(Phone.CLEAR);
        Phone.waitForScreen(88, 10);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(43, 7);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(137, 9);
        Phone.press(Phone.FIRE);
        page = Phone.waitForScreen(105, 15);
        exports = (Object[]) Phone.ref(Phone.ref(page, 2), 3);
        assertEquals("About", Phone.text(exports[3]));
        assertEquals("Pool\nVersion 1.0", Phone.text(exports[4]));
    }

    @Test
    public void aPageWithAnEmptyTextIsDrawn() throws Exception
    {
        Object page = tipsPage();
        // The heading, a label of one line, gets a text of no characters (only the terminator).
        Object heading = ((Object[]) Phone.ref(Phone.ref(page, 2), 3))[3];
        Object empty = Phone.call("GameCanvas", "toByteString", new Class<?>[] {String.class}, "");
        Phone.lock();
        Phone.call("GameCanvas", "setText", new Class<?>[] {empty.getClass(), heading.getClass()}, empty, heading);
        Phone.unlock();
        Object display = Phone.get("GameCanvas", "display");
        Phone.waitFor("the page drawn", 5000, () -> Phone.value(display, 2) == 0);
        Phone.press(Phone.CLEAR);
        Phone.waitForScreen(88, 10);
    }

    /** From the start, through the main menu and Help, to the tips page. */
    private static Object tipsPage() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitForScreen(88, 10);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        return Phone.waitForScreen(105, 11);
    }
}
