import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The main menu: the d-pad moves, the left soft key chooses, Clear comes back, a digit does nothing. */
public class MainMenuTest
{
    @Test
    public void dpadMovesLeftSoftKeyChoosesClearComesBack() throws Exception
    {
        Phone.start();
        Phone.toMainMenu();
        Object list = Phone.ref(Phone.ref(Phone.shown(), 5), 3);
        while (Phone.tag(list) != 47)
            list = Phone.ref(list, 0);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.UP, '5');
        final Object menu = list;
        Phone.waitFor("item 2 selected", 5000, () -> Phone.value(menu, 2) == 2);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen(91, 17);
        Phone.press(Phone.CLEAR);
        Phone.waitForScreen(43, 7);
        assertEquals("the focus is back on Options", "Options", Phone.text(Phone.ref(Phone.root(), 4)));
    }
}
