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
        save();
    }

    protected void destroyApp(boolean unconditional)
    {
        save();
        GameCanvas.destroyed = true;
    }

    // The code's save path (MidletMain.refreshPair: settings and match into the record store), once
    // the loader has read the save: until then the save node (tag 36) still holds both stores.
    private static void save()
    {
        if (GameCanvas.midletInstance == null)
            return;
        Sprite.acquireLock();
        try
        {
            GameObject root = MidletMain.getRoot();
            if (root != null && ((GameObject) ((GameObject) root.refs[9]).refs[2]).refs[1] == null)
                MidletMain.refreshPair((GameObject) ((GameObject) root.refs[9]).refs[5]);
        }
        finally
        {
            GameObject2.releaseLock();
        }
    }
}
