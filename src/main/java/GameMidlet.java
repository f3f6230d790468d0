import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it creates the game canvas, whose thread runs the game, and shows it.
 */
public final class GameMidlet extends MIDlet
{
    static GameMidlet instance;

    protected void startApp()
    {
        if (GameCanvas.midletInstance == null)
        {
            instance = this;
            new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(GameCanvas.midletInstance);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
