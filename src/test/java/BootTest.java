import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The start: the MIDlet boots through the loader and shows the first screen of the startup stack. */
public class BootTest
{
    @Test
    public void startShowsTheSoundQuestionOnTopOfTheScreenStack() throws Exception
    {
        Phone.start();
        Phone.waitFor("the app", 10000, () -> Phone.context() != null);
        Object root = Phone.call("MidletMain", "getRoot", new Class<?>[0]);
        // A screen is shown once its widgets are bound under the root, which points at it in refs[5].
        Phone.waitFor("a screen shown", 20000, () -> Phone.ref(root, 5) != null);
        Object top = Phone.topScreen();
        assertEquals("the \"enable sound?\" dialog (tag 31, title 5)", 31, ((Short) Phone.field(top, "count")).intValue());
        assertEquals(5, Phone.value(top, 0));
        assertSame("the top screen is the one shown", top, Phone.ref(root, 5));
    }
}
