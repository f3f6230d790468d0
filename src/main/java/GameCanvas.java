import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The screen and the game thread, plus the shared statics and the static helpers of the missing
 * classes. Like GameObject2, the helpers take the node last and switch on its tag.
 */
public class GameCanvas extends Canvas implements Runnable
{

    // Guard flags: set by TileImage.dispatchOp for one tag while it calls that tag's methods
    // with dummy arguments; each method so called returns at once while its flag is set.
    static boolean guardMenu;
    static boolean guardMain;
    static boolean guardQueue;
    static boolean guardDraw;
    static boolean guardRack;
    static boolean guardAim;
    static boolean guardMatch;
    static boolean guardPhysics;
    static boolean guardTurn;
    static boolean guardAuto;
    static boolean guardSave;
    static boolean guardFoul;
    static boolean guardBall;

    // Tag 134: refs[0] root screen, refs[1] audio manager, refs[2] load queue, values[0] RNG seed.
    static GameObject mainNode;
    // Tag 50: refs[6] clip short[4], refs[7] the Graphics being painted.
    static GameObject display;
    // Spare tag-68 vectors, popped with pool[poolTop--]; -1 means empty.
    static GameObject[] pool;
    static int poolTop = -1;
    // The two-party lock of Sprite.acquireLock: hold counts per side and whose turn it is.
    static int[] counters = new int[2];
    static int timeScale;
    static GameCanvas midletInstance;
    static short[] knownCodes;
    static short[] typeParents;
    static int[] ballCounts;
    static int rowCount;
    static boolean forceGc;

    // The game thread, side 1 of the lock.
    Thread thread;

    public GameCanvas()
    {
        throw new RuntimeException("unwritten");
    }

    public void run()
    {
        throw new RuntimeException("unwritten");
    }

    protected void paint(Graphics g)
    {
        throw new RuntimeException("unwritten");
    }

    protected void keyPressed(int keyCode)
    {
        throw new RuntimeException("unwritten");
    }

    protected void keyReleased(int keyCode)
    {
        throw new RuntimeException("unwritten");
    }

    protected void keyRepeated(int keyCode)
    {
        throw new RuntimeException("unwritten");
    }

    public static void initNode(short tag, int nRefs, int nSequence, int nValues, GameObject node)
    {
        node.count = tag;
        node.refs = new Object[nRefs];
        node.sequence = new short[nSequence];
        node.values = new int[nValues];
    }

    public static void initCollections(GameObject node)
    {
        throw new RuntimeException("unwritten");
    }

    public static void initLayout(GameObject node)
    {
        throw new RuntimeException("unwritten");
    }

    public static void setupPanel(GameObject archive)
    {
        throw new RuntimeException("unwritten");
    }

    public static void initBuffers(GameObject archive)
    {
        throw new RuntimeException("unwritten");
    }

    public static void initEntry(MidletMain name, byte kind, int size, boolean verify, GameObject record)
    {
        throw new RuntimeException("unwritten");
    }

    public static long currentTime()
    {
        return System.currentTimeMillis();
    }

    public static byte readByte(GameObject stream)
    {
        switch(stream.count)
        {
        default:
            // Loader holders read through their decoder in refs[1].
            return readByte((GameObject)stream.refs[1]);

        case 66:
            if(stream.values[2] >= stream.values[4])
            {
                MidletMain.updateDown(stream);
                GameObject2.openResource(++stream.values[0], stream);
            }
            stream.values[2]++;
            try
            {
                return (byte)((InputStream)stream.refs[2]).read();
            }
            catch(IOException ignored)
            {
                return 0;
            }

        case 35:
            return ((byte[])stream.refs[0])[stream.values[1]++];

        case 122:
            return ((byte[])stream.refs[0])[stream.values[0]++];
        }
    }

    public static int readInt(GameObject stream)
    {
        return (readByte(stream) & 0xff) << 24 | (readByte(stream) & 0xff) << 16 | (readByte(stream) & 0xff) << 8
                | readByte(stream) & 0xff;
    }

    public static int readIntValue(GameObject stream)
    {
        return readInt(stream);
    }

    public static int readPos()
    {
        // A tag-35 record starts with its CRC; the payload follows it.
        return 4;
    }

    public static void readColor(GameObject stream, short[] rgb)
    {
        for(int i = 0; i < 3; i++)
            rgb[i] = (short)(readByte(stream) & 0xff);
    }

    public static void readPalette(GameObject stream, Sprite ball)
    {
        if(guardBall)
            return;
        // Same order as Sprite.writeSprite.
        ball.flags = readInt(stream);
        ball.screenX = readInt(stream);
        ball.screenY = readInt(stream);
    }

    public static void readFont(GameObject stream, GameObject2 font)
    {
        throw new RuntimeException("unwritten");
    }

    public static void writeBytes(byte[] source, int length, GameObject record)
    {
        byte[] data = (byte[])record.refs[0];
        if(record.values[1] + length > data.length)
        {
            byte[] grown = new byte[record.values[1] + length];
            System.arraycopy(data, 0, grown, 0, data.length);
            data = grown;
            record.refs[0] = grown;
        }
        System.arraycopy(source, 0, data, record.values[1], length);
        record.values[1] += length;
        // The CRC is written last at offset 0, so the length only ever grows.
        if(record.values[2] < record.values[1])
            record.values[2] = record.values[1];
    }

    public static void writeShort(short value, GameObject blob)
    {
        byte[] data = (byte[])blob.refs[0];
        data[blob.values[0]++] = (byte)(value >> 8);
        data[blob.values[0]++] = (byte)value;
    }

    public static MidletMain toByteString(String s)
    {
        byte[] bytes = s.getBytes();
        MidletMain text = new MidletMain();
        Sprite.copyBytes(bytes, 0, bytes.length, text);
        return text;
    }

    public static String toJavaString(MidletMain text)
    {
        return new String(text.data, 0, Sprite.strlen(text.data));
    }

    public static MidletMain concat(byte[] suffix, MidletMain base)
    {
        // base itself is left as it was.
        return TileImage.appendBytes(suffix, new MidletMain(base));
    }

    public static MidletMain copyString(MidletMain source, MidletMain target)
    {
        Sprite.copyBytes(source.data, 0, Sprite.strlen(source.data), target);
        return target;
    }

    public static MidletMain substringBytes(int start, int length, MidletMain text)
    {
        MidletMain part = new MidletMain();
        Sprite.copyBytes(text.data, start, length, part);
        return part;
    }

    public static void deleteBytes(int position, int count, MidletMain text)
    {
        System.arraycopy(text.data, position + count, text.data, position, Sprite.strlen(text.data) - position - count + 1);
    }

    public static MidletMain decode(MidletMain key)
    {
        throw new RuntimeException("unwritten");
    }

    public static GameObject loadResource(int id, GameObject manager)
    {
        throw new RuntimeException("unwritten");
    }

    public static boolean isCached(GameObject entry)
    {
        throw new RuntimeException("unwritten");
    }

    public static void resetCursor(GameObject entry)
    {
        throw new RuntimeException("unwritten");
    }

    public static short currentOwner()
    {
        throw new RuntimeException("unwritten");
    }

    public static short getPreferred()
    {
        throw new RuntimeException("unwritten");
    }

    public static void setLevel(short code)
    {
        throw new RuntimeException("unwritten");
    }

    public static GameObject getEntry(int i, GameObject saveManager)
    {
        throw new RuntimeException("unwritten");
    }

    public static void copyVector(GameObject source, GameObject target)
    {
        target.values[0] = source.values[0];
        target.values[1] = source.values[1];
        target.values[2] = source.values[2];
    }

    public static int magnitude(GameObject vector)
    {
        return GameObject2.scaleSum(16, vector);
    }

    public static short[] makeBounds(short a, short b)
    {
        return new short[] {a, b};
    }

    public static int intersect(int from, int to, int limit)
    {
        return (int)(((long)(-from - limit) << 16) / (to - from));
    }

    public static int angleScore(Sprite a, Sprite vertex, Sprite c, GameObject ai)
    {
        throw new RuntimeException("unwritten");
    }

    public static void recordPair(int idA, int idB, int time, GameObject physics)
    {
        if(guardPhysics)
            return;
        // The pair table keeps the larger index first.
        if(idA > idB)
            ((int[][])physics.refs[13])[idA][idB] = time;
        else
            ((int[][])physics.refs[13])[idB][idA] = time;
    }

    public static long pairDistance(Sprite a, Sprite b, GameObject physics)
    {
        throw new RuntimeException("unwritten");
    }

    public static void recordContact(Sprite rail, Sprite ball, GameObject physics)
    {
        throw new RuntimeException("unwritten");
    }

    public static void bounceOff(Sprite jaw, Sprite ball, GameObject physics)
    {
        throw new RuntimeException("unwritten");
    }

    public static void checkContact(Sprite a, Sprite b, GameObject physics)
    {
        if(guardPhysics)
            return;
        throw new RuntimeException("unwritten");
    }

    public static void testPair(Sprite a, Sprite b, GameObject physics)
    {
        if(guardPhysics)
            return;
        throw new RuntimeException("unwritten");
    }

    public static void applyForces(Sprite a, Sprite b, boolean far, int time, GameObject game)
    {
        throw new RuntimeException("unwritten");
    }

    public static boolean isBall(Sprite sprite)
    {
        return sprite.kind == 3;
    }

    public static boolean isBlockedAt(int x, int y, int radiusSquared, Sprite sprite)
    {
        return Sprite.squaredDistance(x, y, sprite) < radiusSquared;
    }

    public static int sideOf(int x, int y, boolean flag, Sprite edge)
    {
        throw new RuntimeException("unwritten");
    }

    public static int getDirectionAlong(Sprite edge)
    {
        // The x of the edge normal; GameObject2.getFlags gives its y.
        if(edge.kind != 4)
            return edge.weight;
        int i = 0;
        if(edge.weight == 0)
            i = 0x10000;
        else
        if(edge.weight == 1)
            i = -65536;
        return i;
    }

    public static void setVelocity(int vx, int vy, Sprite ball)
    {
        ball.dx = vx;
        ball.dy = vy;
        updateFlags(ball);
    }

    public static void updateFlags(Sprite ball)
    {
        throw new RuntimeException("unwritten");
    }

    public static void updateFlags(Sprite ball, GameObject game)
    {
        throw new RuntimeException("unwritten");
    }

    public static void placeBall(int index, int x, int y, boolean check, boolean commit, GameObject table)
    {
        if(guardRack)
            return;
        throw new RuntimeException("unwritten");
    }

    public static int linkPockets(Sprite a, Sprite b, GameObject table)
    {
        if(guardRack)
            return 0;
        throw new RuntimeException("unwritten");
    }

    public static short toScreenX(int x, GameObject view)
    {
        throw new RuntimeException("unwritten");
    }

    public static boolean checkContact(Sprite ball, GameObject aim)
    {
        throw new RuntimeException("unwritten");
    }

    public static Sprite getPrimary(GameObject aim)
    {
        throw new RuntimeException("unwritten");
    }

    public static boolean hasFlag(int segment, GameObject aim)
    {
        throw new RuntimeException("unwritten");
    }

    public static void project(int x0, int y0, int x1, int y1, Sprite rail, Sprite out, GameObject ai)
    {
        throw new RuntimeException("unwritten");
    }

    public static boolean canReach(Sprite cue, Sprite target, Sprite pocket, GameObject ai)
    {
        throw new RuntimeException("unwritten");
    }

    public static void copyBest(GameObject source, GameObject best)
    {
        throw new RuntimeException("unwritten");
    }

    public static boolean isAutoPlay()
    {
        throw new RuntimeException("unwritten");
    }

    public static void resetAim(GameObject aim)
    {
        if(guardAim)
            return;
        throw new RuntimeException("unwritten");
    }

    public static void setShot(Sprite sprite, GameObject aim)
    {
        if(guardAim)
            return;
        throw new RuntimeException("unwritten");
    }

    public static int getGameType(GameObject match)
    {
        throw new RuntimeException("unwritten");
    }

    public static boolean isRootNode(GameObject player)
    {
        throw new RuntimeException("unwritten");
    }

    public static void startTurn(GameObject match)
    {
        if(guardMatch)
            return;
        throw new RuntimeException("unwritten");
    }

    public static void showDialog(Object a, Object b, boolean flag, int i, GameObject match)
    {
        if(guardMatch)
            return;
        throw new RuntimeException("unwritten");
    }

    public static void setCueBall(Sprite ball, GameObject match)
    {
        if(guardMatch)
            return;
        throw new RuntimeException("unwritten");
    }

    public static void resetStats(GameObject match)
    {
        if(guardMatch)
            return;
        throw new RuntimeException("unwritten");
    }

    public static void updateHud(GameObject match)
    {
        if(guardMatch)
            return;
        throw new RuntimeException("unwritten");
    }

    public static void updateFlags(GameObject match)
    {
        throw new RuntimeException("unwritten");
    }

    public static void checkRules(GameObject rules)
    {
        if(guardTurn)
            return;
        throw new RuntimeException("unwritten");
    }

    public static void updateEffects(GameObject rules, GameObject result)
    {
        if(guardFoul)
            return;
        throw new RuntimeException("unwritten");
    }

    public static void updateSound(GameObject rules, GameObject result)
    {
        if(guardFoul)
            return;
        throw new RuntimeException("unwritten");
    }

    public static void sendEvent(GameObject source, int code, int arg, GameObject target)
    {
        throw new RuntimeException("unwritten");
    }

    public static boolean handleCommand(int command, GameObject screen)
    {
        throw new RuntimeException("unwritten");
    }

    public static void invalidate(GameObject node)
    {
        throw new RuntimeException("unwritten");
    }

    public static void setClipRect(GameObject node)
    {
        throw new RuntimeException("unwritten");
    }

    public static short getWidth(GameObject node)
    {
        return node.originY;
    }

    public static short getY(GameObject node)
    {
        return node.alpha;
    }

    public static boolean isVisible(GameObject node)
    {
        throw new RuntimeException("unwritten");
    }

    public static void setVisible(boolean on, GameObject node)
    {
        throw new RuntimeException("unwritten");
    }

    public static void computeOffsets(short[] out, GameObject item, boolean toEnd, GameObject view)
    {
        throw new RuntimeException("unwritten");
    }

    public static int measureText(MidletMain text, int start, int length, boolean flag, GameObject2 font)
    {
        throw new RuntimeException("unwritten");
    }

    public static short measure(GameObject node)
    {
        throw new RuntimeException("unwritten");
    }

    public static void drawImageAt(int frame, GameObject graphics, short x, short y, short w, short h, boolean mirror,
            boolean alt, boolean b3, boolean b4, TileImage image)
    {
        throw new RuntimeException("unwritten");
    }

    public static void fillRectColor(short x, short y, short w, short h, int r, int g, int b, GameObject graphics)
    {
        throw new RuntimeException("unwritten");
    }

    public static void decodeImage(byte[] source, byte[] work, TileImage image)
    {
        throw new RuntimeException("unwritten");
    }

    public static void decodeMasked(byte[] source, byte[] work, short w, short h, short[] key, TileImage image)
    {
        throw new RuntimeException("unwritten");
    }

    public static void updateNode(GameObject node)
    {
        throw new RuntimeException("unwritten");
    }

    public static void updateLayout(GameObject node)
    {
        throw new RuntimeException("unwritten");
    }

    public static void setText(MidletMain text, GameObject label)
    {
        throw new RuntimeException("unwritten");
    }

    public static void showMessage(MidletMain text, Object unused, GameObject screen)
    {
        throw new RuntimeException("unwritten");
    }

    public static void transferState(GameObject target, GameObject navigator)
    {
        throw new RuntimeException("unwritten");
    }

    public static void attachChild(GameObject a, GameObject b, GameObject c)
    {
        throw new RuntimeException("unwritten");
    }

    public static void clearSprite(GameObject node)
    {
        throw new RuntimeException("unwritten");
    }

    public static void releaseNode(GameObject node)
    {
        throw new RuntimeException("unwritten");
    }

    public static void releaseResources(GameObject node)
    {
        throw new RuntimeException("unwritten");
    }

    public static void updateCounter(GameObject node)
    {
        throw new RuntimeException("unwritten");
    }

    public static void moveSelection(int direction, boolean wrap, GameObject list)
    {
        throw new RuntimeException("unwritten");
    }

    public static void selectTab(int tab, boolean flag, GameObject tabs)
    {
        throw new RuntimeException("unwritten");
    }

    public static void setSelectionIndex(int i, GameObject menu)
    {
        if(guardMenu)
            return;
        throw new RuntimeException("unwritten");
    }

    public static void clearNode(int a, int b, GameObject node)
    {
        switch(node.count)
        {
        case 38:
            if(guardMain)
                return;
            break;

        default:
            if(guardMenu)
                return;
            break;
        }
        throw new RuntimeException("unwritten");
    }

    public static boolean handleToggle(int direction, GameObject node)
    {
        switch(node.count)
        {
        case 38:
            if(guardMain)
                return false;
            break;

        default:
            if(guardMenu)
                return false;
            break;
        }
        throw new RuntimeException("unwritten");
    }

    public static int pickOption(int slot, GameObject menu)
    {
        throw new RuntimeException("unwritten");
    }

    public static short cursorY(GameObject node)
    {
        throw new RuntimeException("unwritten");
    }

    public static void setChildIndex(GameObject oldFocus, GameObject newFocus, int depthDelta)
    {
        throw new RuntimeException("unwritten");
    }

    public static boolean isGrounded(GameObject node)
    {
        throw new RuntimeException("unwritten");
    }

    public static void resetMenu(GameObject node)
    {
        if(guardMain)
            return;
        throw new RuntimeException("unwritten");
    }

    public static void finishMenu(GameObject node)
    {
        if(guardMain)
            return;
        throw new RuntimeException("unwritten");
    }

    public static void setScroll(short value, GameObject node)
    {
        if(guardDraw)
            return;
        throw new RuntimeException("unwritten");
    }

    public static void setSound(int i, boolean flag, GameObject node)
    {
        if(guardDraw)
            return;
        throw new RuntimeException("unwritten");
    }

    public static int scaleRatio(int j, GameObject node)
    {
        throw new RuntimeException("unwritten");
    }

    public static void setMode(GameObject entry, GameObject node)
    {
        throw new RuntimeException("unwritten");
    }

    public static void setSlotFlag(int i, boolean flag, GameObject node)
    {
        throw new RuntimeException("unwritten");
    }

    public static void repaint(GameObject sound)
    {
    }

    public static void setSoftKey(int track, boolean loop, GameObject sound)
    {
        if(track == -1)
            return;
        throw new RuntimeException("unwritten");
    }

    public static boolean isSpecialState(GameObject channel)
    {
        throw new RuntimeException("unwritten");
    }

    public static boolean hasPendingChange(GameObject channel)
    {
        throw new RuntimeException("unwritten");
    }
}
