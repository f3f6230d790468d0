import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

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
    // The program has ended (GameMidlet.destroyApp): the game loop stops.
    static boolean destroyed;

    // The game thread, side 1 of the lock.
    Thread thread;

    public GameCanvas()
    {
        midletInstance = this;
        setFullScreenMode(true);
        mainNode = new GameObject(134);
        knownCodes = new short[] {4, 5, 6, 8, 9};
        ballCounts = new int[] {16, 16, 16};
        rowCount = 16;
        typeParents = new short[141];
        for(int i = 0; i < typeParents.length; i++)
            typeParents[i] = -1;
        GameObject2.createDisplay(new int[] {getWidth(), getHeight(), 0});
        thread = new Thread(this);
        thread.start();
    }

    public void run()
    {
        Sprite.acquireLock();
        new GameObject(57);
        GameObject loader = new GameObject(60);
        GameObject2.releaseLock();
        long last = currentTime();
        while(midletInstance == this && !destroyed)
        {
            long now = currentTime();
            int elapsed = (int)(now - last);
            last = now;
            Sprite.acquireLock();
            Vector queue = (Vector)mainNode.refs[2];
            while(!queue.isEmpty())
            {
                TileImage.step((GameObject)queue.elementAt(0));
                queue.removeElementAt(0);
            }
            if(loader.values[0] != 9)
                GameObject2.step(loader);
            GameObject timers = (GameObject)MidletMain.getRoot().refs[6];
            Vector list = (Vector)timers.refs[0];
            for(int i = 0; i < list.size(); i++)
            {
                GameObject node = (GameObject)list.elementAt(i);
                if(node != null)
                    TileImage.tickTimer(elapsed, node);
            }
            if(timers.index != 0)
            {
                // removeFromList leaves holes; they are dropped here.
                timers.index = 0;
                for(int i = list.size() - 1; i >= 0; i--)
                    if(list.elementAt(i) == null)
                        list.removeElementAt(i);
            }
            // The game screen, while it is shown: a frame of its current state, then the balls
            // move on, for at most about 25 ms (TileImage.checkTimeout).
            GameObject shown = (GameObject)MidletMain.getRoot().refs[5];
            if(shown != null && shown.count == 38 && shown.values[5] != -1)
            {
                clearNode(elapsed, 0, shown);
                GameObject2.tick(elapsed, (GameObject)((GameObject)shown.refs[9]).refs[1]);
            }
            GameObject2.releaseLock();
            if(display.values[2] > 0)
            {
                repaint();
                serviceRepaints();
            }
            try
            {
                Thread.sleep(Math.max(5L, 40L - (currentTime() - now)));
            }
            catch(InterruptedException ignored) { }
        }
    }

    protected void paint(Graphics g)
    {
        Sprite.acquireLock();
        GameObject root = MidletMain.getRoot();
        display.refs[7] = g;
        short[] rx = (short[])display.refs[3];
        short[] ry = (short[])display.refs[4];
        short[] rw = (short[])display.refs[5];
        short[] rh = (short[])display.refs[2];
        for(int i = 0; i < display.values[2]; i++)
        {
            display.alpha = rx[i];
            display.originY = ry[i];
            display.flags = rw[i];
            display.visible = rh[i];
            TileImage.resetClip(display);
            if(root != null)
                MidletMain.drawChild(display, root);
        }
        display.values[2] = 0;
        // The Graphics stays with the display: tag 64's default sequence (TileImage.dispatchOp)
        // draws through it outside paint, a point at -1, -1.
        GameObject2.releaseLock();
    }

    protected void keyPressed(int keyCode)
    {
        Sprite.acquireLock();
        GameObject2.onKey(Sprite.keyToAction(keyCode, this), false, MidletMain.getRoot());
        GameObject2.releaseLock();
    }

    protected void keyReleased(int keyCode)
    {
        Sprite.acquireLock();
        GameObject2.onKey(Sprite.keyToAction(keyCode, this), true, MidletMain.getRoot());
        GameObject2.releaseLock();
    }

    protected void keyRepeated(int keyCode)
    {
        keyPressed(keyCode);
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
        // The soft keys of a screen: tag-22 stand-ins whose refs[0] gets the button at bind time
        // (TileImage.handleKey highlights refs[4] on action 5 and refs[3] on action 6).
        node.refs[3] = new GameObject(22);
        node.refs[4] = new GameObject(22);
    }

    public static void initLayout(GameObject node)
    {
        node.refs[3] = new GameObject(22);
        node.refs[4] = new GameObject(22);
    }

    public static void readDirectory(GameObject archive)
    {
        // The directory after the 8-byte header: a count, then the offset of each resource.
        GameObject stream = new GameObject((MidletMain)archive.refs[1], 0);
        archive.refs[0] = stream;
        GameObject2.seekTo(8, stream);
        int[] offsets = new int[readInt(stream)];
        for(int i = 0; i < offsets.length; i++)
            offsets[i] = readInt(stream);
        archive.refs[2] = offsets;
    }

    public static void initBuffers(GameObject archive)
    {
        if(archive.refs[0] == null)
            readDirectory(archive);
    }

    public static void initEntry(MidletMain name, byte kind, int size, boolean verify, GameObject record)
    {
        // Tag 35: a record store's one record. The first 4 bytes hold the CRC of the rest.
        record.mode = kind;
        record.refs[1] = new byte[4];
        record.refs[2] = new MidletMain(name);
        if(kind != 0)
        {
            record.refs[0] = new byte[size + crcSize()];
            record.values[1] = crcSize();
            record.values[2] = crcSize();
            return;
        }
        byte[] data = Sprite.readRecord(name, null, -1, false);
        if(data == null || data.length < crcSize())
            return;
        record.refs[0] = data;
        record.values[2] = data.length;
        // The CRC is read from offset 0, where GameObject2.closeStream wrote it.
        record.values[1] = 0;
        if(verify && readInt(record) != (int)GameObject2.crc32(data, crcSize(), data.length - crcSize()))
            record.refs[0] = null;
        record.values[1] = crcSize();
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
                MidletMain.closeChunk(stream);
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

    public static int crcSize()
    {
        // A tag-35 record starts with its CRC; the payload follows it.
        return 4;
    }

    public static void readColor(GameObject stream, short[] rgb)
    {
        for(int i = 0; i < 3; i++)
            rgb[i] = (short)(readByte(stream) & 0xff);
    }

    public static void readSprite(GameObject stream, Sprite ball)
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
        // Our font record (data/gamelib.txt): char map (type 13), glyph sheet (type 9: 8 shorts
        // per glyph and the image), line spacing byte. The char map's short table holds the
        // first code, the count and one glyph index per code; glyphIndex reads them from
        // coords[1..], after the line height in coords[0].
        GameObject2 map = (GameObject2)Sprite.readObject((byte)13, false, false, stream);
        System.arraycopy(map.buffer, 0, map.coords, 1, map.coords.length - 1);
        font.next = map;
        font.image = (TileImage)Sprite.readObject((byte)9, false, false, stream);
        font.enabledFlag = readByte(stream);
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
        // The application property named key (MG_BUYURI_ or MG_CATURI_ and the game's id), empty
        // when there is none; a link found there is handed to the phone to open.
        String value = GameMidlet.instance.getAppProperty(toJavaString(key));
        if(value == null)
            return new MidletMain();
        MidletMain link = toByteString(value);
        if(GameObject2.hasName(link))
        {
            try
            {
                GameMidlet.instance.platformRequest(value);
            }
            catch(ConnectionNotFoundException ignored) { }
        }
        return link;
    }

    public static GameObject loadResource(int id, GameObject manager)
    {
        return TileImage.loadResource(id, currentLanguage(), 0, manager);
    }

    public static boolean isCached(GameObject entry)
    {
        // A localised entry (bit 14) is reused only in the language it was loaded in.
        return (entry.values[1] & 0x4000) == 0 || Sprite.getLanguage(entry) == currentLanguage();
    }

    public static void unloadResource(GameObject entry)
    {
        // Unloads the resource: the next loadResource of its id builds a new entry and holder.
        GameObject manager = (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[4];
        ((GameObject[])manager.refs[1])[Sprite.extractBits(entry.values[0], 32767, 0)] = null;
    }

    public static short currentLanguage()
    {
        return Sprite.getLanguage((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[7]);
    }

    public static short getPreferred()
    {
        String locale = System.getProperty("microedition.locale");
        return locale == null ? 1 : GameObject2.nearestKnown(toByteString(locale));
    }

    public static void setLanguage(short code)
    {
        GameObject2.setLanguage(code, (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[7]);
    }

    public static void copyVector(GameObject source, GameObject target)
    {
        target.values[0] = source.values[0];
        target.values[1] = source.values[1];
        target.values[2] = source.values[2];
    }

    public static int magnitude(GameObject vector)
    {
        return GameObject2.vectorLength(16, vector);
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
        // The angle at vertex between the ways to a and to c, in degrees (16.16): 180 when the
        // three lie on one line with vertex between them. A way of no length counts as straight.
        int ax = a.worldX - vertex.worldX;
        int ay = a.worldY - vertex.worldY;
        int cx = c.worldX - vertex.worldX;
        int cy = c.worldY - vertex.worldY;
        int lengthA = TileImage.computeSqrt(16, (int)((long)ax * ax >> 16) + (int)((long)ay * ay >> 16));
        int lengthC = TileImage.computeSqrt(16, (int)((long)cx * cx >> 16) + (int)((long)cy * cy >> 16));
        long length = (long)lengthA * lengthC >> 16;
        if(length == 0)
            return 11796480;
        long dot = ((long)ax * cx >> 16) + ((long)ay * cy >> 16);
        int cos = (int)((dot << 16) / length);
        // GameObject2.acos gives radians (pi = 205887).
        return (int)((long)GameObject2.acos(cos) * 11796480L / 205887L);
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

    public static long relativeSpeedSquared(Sprite a, Sprite b, GameObject physics)
    {
        // The squared relative speed: TileImage.connectCells divides the squared gap by it to get
        // the squared time before the pair can touch. At least 16, so that even a gap as long as
        // the table gives a ratio that fits an int.
        int vx = a.dx - b.dx;
        int vy = a.dy - b.dy;
        long span = (long)(int)((long)vx * vx >> 16) + (long)(int)((long)vy * vy >> 16);
        if(span < 16)
            span = 16;
        return span;
    }

    public static void recordContact(Sprite rail, Sprite ball, GameObject physics)
    {
        // A ball that reached a pocket mouth is tested against that pocket's jaws only.
        if(ball.anchor != null)
            return;
        // The rail is a line (weight = side, flags = where it lies) whose normal points into the
        // table; gap is the distance the ball still has to go before it touches it.
        int nx = getNormalX(rail);
        int ny = GameObject2.getNormalY(rail);
        int gap = (int)((long)(ball.worldX - rail.flags) * nx >> 16) + (int)((long)(ball.worldY - rail.flags) * ny >> 16) - 2168;
        long time = contactTime(gap, nx, ny, rail, ball, physics);
        if(time < 0)
            return;
        // Where the cushion would be touched: inside a pocket mouth the ball goes to the pocket
        // (GameObject2.markVisited) instead of bouncing.
        int x = ball.worldX + (int)((long)ball.dx * time >> 16) - (int)((long)nx * 2168 >> 16);
        int y = ball.worldY + (int)((long)ball.dy * time >> 16) - (int)((long)ny * 2168 >> 16);
        GameObject table = (GameObject)((GameObject)physics.refs[9]).refs[4];
        int zone = Sprite.pocketAt(x, y, table);
        if(zone != 7)
        {
            ball.anchor = ((Sprite[])table.refs[2])[zone];
            GameObject2.markVisited(ball, physics);
            return;
        }
        GameObject2.addCandidate((int)time, rail, ball, nx, ny, (GameObject)physics.refs[1]);
    }

    private static long contactTime(int gap, int nx, int ny, Sprite edge, Sprite ball, GameObject physics)
    {
        // When, in this step, the ball moving towards the edge's line (normal nx, ny) has gone
        // the gap to it; -1 when it does not get there in this step (the pair is recorded for a
        // later step: a ball moving away not before the step's end, else at the time it would).
        int speed = -((int)((long)ball.dx * nx >> 16) + (int)((long)ball.dy * ny >> 16));
        if(speed <= 0)
        {
            recordPair(ball.id, edge.id, physics.values[2] + physics.values[1], physics);
            return -1;
        }
        long time = 0;
        if(gap > 0)
            time = ((long)gap << 16) / speed;
        if(time > physics.values[1])
        {
            recordPair(ball.id, edge.id, physics.values[2] + (int)(time < 65536 ? time : 65536), physics);
            return -1;
        }
        return time;
    }

    public static void bounceOff(Sprite jaw, Sprite ball, GameObject physics)
    {
        // A jaw is a side wall of the pocket the ball is in: the line through the jaw's point
        // whose normal (weight, flags) faces the pocket's mouth. As for a rail, gap is the way
        // the ball still has to go before it touches it.
        int nx = getNormalX(jaw);
        int ny = GameObject2.getNormalY(jaw);
        int gap = sideOf(ball.worldX, ball.worldY, true, jaw) - 2168;
        long time = contactTime(gap, nx, ny, jaw, ball, physics);
        if(time < 0)
            return;
        GameObject2.addCandidate((int)time, jaw, ball, nx, ny, (GameObject)physics.refs[1]);
    }

    public static void checkContact(Sprite a, Sprite b, GameObject physics)
    {
        // Called only by TileImage.dispatchOp for tag 97, while guardPhysics is set.
        if(guardPhysics)
            return;
    }

    public static void testPair(Sprite a, Sprite b, GameObject physics)
    {
        // Called only by TileImage.dispatchOp for tag 97, while guardPhysics is set.
        if(guardPhysics)
            return;
    }

    public static void onBallContact(Sprite a, Sprite b, boolean far, int time, GameObject game)
    {
        // Two balls have met: the rules judge the cue ball's first contact, and the match keeps
        // every contact in its event list (MidletMain.logEvent kind 0, or 4 when b is at y >= 1.5).
        MidletMain.noteBallContact(a.id, b.id, far, (GameObject)game.refs[5]);
        MidletMain.logEvent(far ? 4 : 0, a.id << 8 | b.id, 16, game);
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
        // Signed distance of (x, y) from the line through the edge's position with the edge's
        // normal: along the normal when flag is set, else against it. A pocket mouth's normal
        // points out of the table, so GameObject2.markVisited (flag false) reads zero or more as
        // the table side.
        int d = (int)((long)(x - edge.screenX) * getNormalX(edge) >> 16) + (int)((long)(y - edge.screenY) * GameObject2.getNormalY(edge) >> 16);
        return flag ? d : -d;
    }

    public static int getNormalX(Sprite edge)
    {
        // The x of the edge normal; GameObject2.getNormalY gives its y.
        if(edge.kind != 4)
            return edge.weight;
        int nx = 0;
        if(edge.weight == 0)
            nx = 0x10000;
        else
        if(edge.weight == 1)
            nx = -65536;
        return nx;
    }

    public static void addVelocity(int vx, int vy, Sprite ball)
    {
        // Adds to the velocity: Sprite.updateRoute passes a collision's change of velocity, and
        // GameObject2.markVisited pulls a ball into the pocket a little on every step.
        ball.dx += vx;
        ball.dy += vy;
        updateFlags(ball);
    }

    public static void updateFlags(Sprite ball)
    {
        // Only a ball on the table (1 rest, 2 sliding, 4 rolling out) changes state: any speed
        // makes it slide, none puts it at rest. A ball set going from rest starts from where it
        // is shown.
        if((ball.flags & 7) == 0)
            return;
        if(ball.dx != 0 || ball.dy != 0)
        {
            if((ball.flags & 1) != 0)
            {
                ball.worldX = ball.screenX;
                ball.worldY = ball.screenY;
            }
            ball.flags = 2;
        } else
        {
            ball.flags = 1;
        }
    }

    public static void updateFlags(Sprite ball, GameObject game)
    {
        // The ball has dropped (flag 64) and leaves the table: it stops, and the match notes
        // the pocket it went into (refs[11], per ball, -1 for none; the pocket is its anchor).
        ball.dx = 0;
        ball.dy = 0;
        ((int[])game.refs[11])[ball.id] = ball.anchor.weight;
    }

    public static void placeBall(int index, int x, int y, boolean check, boolean commit, GameObject table)
    {
        if(guardRack)
            return;
        Sprite ball = ((Sprite[])table.refs[0])[index];
        int oldX = ball.screenX;
        int oldY = ball.screenY;
        ball.screenX = x;
        ball.screenY = y;
        // A checked place must be on the table and clear of the other balls, or nothing moves.
        if(check && !GameObject2.isFree(index, table))
        {
            ball.screenX = oldX;
            ball.screenY = oldY;
            return;
        }
        // A committed place (a respot) is kept on the table (table.values[4..2] across, [5..3]
        // along), and if it is taken it moves along the table's length, a ball's width at a
        // time, nearest first and towards y = 0 (the rack's end) first, until free.
        if(commit)
        {
            ball.screenX = x = Math.max(table.values[4], Math.min(x, table.values[2]));
            ball.screenY = y = Math.max(table.values[5], Math.min(y, table.values[3]));
        }
        for(int step = 1; commit && !GameObject2.isFree(index, table) && step < 30; step++)
            ball.screenY = Math.max(table.values[5], Math.min(y + ((step & 1) != 0 ? -4337 : 4337) * ((step + 1) >> 1), table.values[3]));
        MidletMain.placeBall(x, ball.screenY, ball);
    }

    public static int linkPockets(Sprite a, Sprite b, GameObject table)
    {
        // Called only by TileImage.dispatchOp for tag 70, while guardRack is set.
        if(guardRack)
            return 0;
        return 0;
    }

    public static short toScreenX(int x, GameObject view)
    {
        // As Sprite.toScreenY does for y: the table's scale (values[0]), 20 in from the view's edge.
        return (short)(GameObject2.scaleShort(x, view) + 20);
    }

    public static boolean checkContact(Sprite ball, GameObject aim)
    {
        // Does the cue ball, sent along the first aim segment, touch ball before the segment's
        // end? If so the end moves to where it touches (the centres two radii apart, 287 squared),
        // and Sprite.scanTargets measures the shortened segment.
        int[] seg = ((int[][])aim.refs[6])[0];
        int dx = seg[2] - seg[0];
        int dy = seg[3] - seg[1];
        int rx = seg[0] - ball.screenX;
        int ry = seg[1] - ball.screenY;
        long a = ((long)dx * dx >> 16) + ((long)dy * dy >> 16);
        long b = ((long)rx * dx >> 16) + ((long)ry * dy >> 16);
        long c = ((long)rx * rx >> 16) + ((long)ry * ry >> 16) - 287;
        long disc = (b * b >> 16) - (a * c >> 16);
        if(a == 0 || b >= 0 || disc < 0)
            return false;
        long t = 0;
        if(c > 0)
            t = ((-b - TileImage.computeSqrt(16, (int)Math.min(disc, Integer.MAX_VALUE))) << 16) / a;
        if(t < 0 || t > 65536)
            return false;
        seg[2] = seg[0] + (int)((long)dx * t >> 16);
        seg[3] = seg[1] + (int)((long)dy * t >> 16);
        return true;
    }

    public static Sprite getPrimary(GameObject aim)
    {
        // The rail the first aim segment runs into; the segment then ends where the cue ball
        // would touch it.
        int[] seg = ((int[][])aim.refs[6])[0];
        GameObject point = (GameObject)aim.refs[3];
        Sprite rail = TileImage.findNearest(seg[0], seg[1], seg[2], seg[3], point, (GameObject)aim.refs[5]);
        seg[2] = point.values[0];
        seg[3] = point.values[2];
        return rail;
    }

    public static boolean hasFlag(int segment, GameObject aim)
    {
        // One flag per aim segment (refs[0]), the segment counted from 1 as in Sprite.getCell.
        return ((boolean[])aim.refs[0])[segment - 1];
    }

    public static void project(int x0, int y0, int x1, int y1, Sprite rail, Sprite out, GameObject ai)
    {
        // A bank from (x0, y0) to (x1, y1) off the rail: the ball's centre turns a radius (2168)
        // in front of the rail's line. Mirrored in that line the end point lies straight ahead,
        // and the way to the mirror image crosses the line at the bounce point, put in out.
        int nx = getNormalX(rail);
        int ny = GameObject2.getNormalY(rail);
        int line = (int)((long)rail.flags * (nx + ny) >> 16) + 2168;
        int d0 = (int)((long)x0 * nx >> 16) + (int)((long)y0 * ny >> 16) - line;
        int d1 = (int)((long)x1 * nx >> 16) + (int)((long)y1 * ny >> 16) - line;
        int mx = x1 - (int)((long)(d1 << 1) * nx >> 16);
        int my = y1 - (int)((long)(d1 << 1) * ny >> 16);
        int t = 0;
        if(d0 + d1 > 0)
            t = (int)(((long)d0 << 16) / (d0 + d1));
        TileImage.setCell(x0 + (int)((long)(mx - x0) * t >> 16), y0 + (int)((long)(my - y0) * t >> 16), out);
    }

    public static boolean canReach(Sprite cue, Sprite target, Sprite pocket, GameObject ai)
    {
        // A straight shot: cue is sent to the contact point (the ghost ball, refs[5], a ball's
        // width behind target as seen from pocket) and target from there to pocket. Both ways
        // must be clear, the contact point on the table, and the cut less than a right angle.
        Sprite ghost = (Sprite)ai.refs[5];
        GameObject2.setAimPoint(target, pocket, ghost, ai);
        GameObject table = (GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4];
        if(ghost.worldX < table.values[4] || ghost.worldX > table.values[2] || ghost.worldY < table.values[5] || ghost.worldY > table.values[3])
            return false;
        long cut = ((long)(ghost.worldX - cue.worldX) * (pocket.worldX - target.worldX) >> 16) + ((long)(ghost.worldY - cue.worldY) * (pocket.worldY - target.worldY) >> 16);
        return cut > 0 && !TileImage.isPathBlocked(cue, ghost, ai) && !TileImage.isPathBlocked(target, pocket, ai);
    }

    public static void copyBest(GameObject source, GameObject best)
    {
        // A shot candidate (tags 41 and 4): score values[3], power values[2], the cue ball's
        // place values[0..1], target ball visible, aim point refs[1], direction refs[0].
        best.values[0] = source.values[0];
        best.values[1] = source.values[1];
        best.values[2] = source.values[2];
        best.values[3] = source.values[3];
        best.visible = source.visible;
        best.index = source.index;
        copyVector((GameObject)source.refs[0], (GameObject)best.refs[0]);
        TileImage.setCell(((Sprite)source.refs[1]).worldX, ((Sprite)source.refs[1]).worldY, (Sprite)best.refs[1]);
    }

    public static boolean isAutoPlay()
    {
        // The break (rules values[7] == 2): the computer takes no shot of its own search, it
        // aims at the nearest ball it may hit and plays at full power.
        GameObject match = TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]);
        return ((GameObject)match.refs[5]).values[7] == 2;
    }

    public static void resetAim(GameObject aim)
    {
        // Called only by TileImage.dispatchOp for tag 72, while guardAim is set.
        if(guardAim)
            return;
    }

    public static void setShot(Sprite sprite, GameObject aim)
    {
        // Called only by TileImage.dispatchOp for tag 72, while guardAim is set.
        if(guardAim)
            return;
    }

    public static int getGameType(GameObject match)
    {
        // The rule set: 0, eight-ball with solids and stripes, the only one any code chooses
        // (1 is the other group game, ballCounts has room for a third).
        return 0;
    }

    public static boolean isComputer(GameObject player)
    {
        // The computer (tag 27; a player at the keys is tag 33): its turn is state 1 (Sprite.onActivate
        // 102; a player at the keys places the cue ball in hand, state 2, or aims, state 3); the
        // miss GameObject2.step gives its cue (values[1]) is kept when it strikes, a player's is
        // cleared (TileImage.refreshState); leaving the cue ball in hand (106) hides a player's
        // marker of it (Sprite.leaveState).
        return player.count == 27;
    }

    public static void startTurn(GameObject match)
    {
        // Called only by TileImage.dispatchOp for tag 73, while guardMatch is set.
        if(guardMatch)
            return;
    }

    public static void showDialog(Object a, Object b, boolean flag, int i, GameObject match)
    {
        // Called only by TileImage.dispatchOp for tag 73, while guardMatch is set.
        if(guardMatch)
            return;
    }

    public static void setCueBall(Sprite ball, GameObject match)
    {
        // Called only by TileImage.dispatchOp for tag 73, while guardMatch is set.
        if(guardMatch)
            return;
    }

    public static void resetStats(GameObject match)
    {
        // Called only by TileImage.dispatchOp for tag 73, while guardMatch is set.
        if(guardMatch)
            return;
    }

    public static void updateHud(GameObject match)
    {
        // Called only by TileImage.dispatchOp for tag 73, while guardMatch is set.
        if(guardMatch)
            return;
    }

    public static void updateFlags(GameObject match)
    {
        // The end of a match's reset (Sprite.resetSprite): the first entries of its histories
        // empty, as tag 73's default sequence writes them.
        ((int[])match.refs[8])[0] = 0;
        ((int[])match.refs[7])[0] = -1;
        ((int[])match.refs[12])[0] = 0;
        ((int[])match.refs[11])[0] = -1;
    }

    public static void startShot(GameObject rules)
    {
        if(guardTurn)
            return;
        // A new shot (Sprite.resetRound, once the turn has passed or stayed): nothing is pocketed
        // (refs[0]), met or judged yet; values[0..2] count the balls met, cushions met and balls
        // pocketed (MidletMain.noteBallContact, noteCushionContact, notePocketed), values[4] is
        // the first ball the cue ball meets (18 none) and alpha whether that was legal. The shot
        // is of the kind the last one left in values[8] (TileImage.updateFlags: 0 ball in hand
        // behind the head string, 1 ball in hand anywhere, 3 a plain shot; 2 the break,
        // MidletMain.resetRules).
        // visible: the shooter has cleared his group and plays the 8.
        for(int i = 0; i < 16; i++)
            ((boolean[])rules.refs[0])[i] = false;
        rules.values[0] = 0;
        rules.values[1] = 0;
        rules.values[2] = 0;
        rules.values[3] = 0;
        rules.values[4] = 18;
        rules.values[5] = 0;
        rules.values[7] = rules.values[8];
        rules.alpha = 0;
        rules.originY = 0;
        rules.mode = 0;
        GameObject player = (GameObject)((GameObject)rules.refs[2]).refs[2];
        rules.visible = (short)(GameObject2.checkClear(player.values[0], rules) ? 1 : 0);
    }

    public static void updateEffects(GameObject rules, GameObject result)
    {
        // Called only by Sprite.updateBody, which nothing calls.
        if(guardFoul)
            return;
    }

    public static void updateSound(GameObject rules, GameObject result)
    {
        // Called only by Sprite.updateBody, which nothing calls.
        if(guardFoul)
            return;
    }

    public static void sendEvent(GameObject source, int code, int arg, GameObject target)
    {
        // Up the parents until a handler takes it; the app root hands it to the shown screen.
        GameObject node = target;
        while(node != null)
        {
            switch(node.count)
            {
            case 47:
            case 77:
                if(Sprite.handleInput(source, code, arg, node))
                    return;
                node = (GameObject)node.refs[1];
                break;

            case 0:
            case 57:
                node = (GameObject)node.refs[5];
                break;

            case 80:
                // A focused button answers the confirm key: pressed it lights up, let go it goes
                // out, and that -125 with 0 brings its command to the screen (TileImage.handleKey).
                if(arg == 5 && node.sequence[1] != 0 && (code == -120 || code == -119 || code == -121))
                {
                    GameObject2.setHighlight(code != -121, node);
                    return;
                }
                node = (GameObject)node.refs[1];
                break;

            case 3:
            case 5:
            case 21:
            case 53:
            case 64:
            case 67:
            case 99:
            case 103:
            case 109:
            case 118:
            case 126:
            case 128:
            case 139:
                node = (GameObject)node.refs[1];
                break;

            default:
                TileImage.handleKey(source, code, arg, node);
                return;
            }
        }
    }

    public static boolean handleCommand(int command, GameObject screen)
    {
        switch(command)
        {
        case -83:
        case -84:
            // Sound on / off.
            GameObject2.setEnabled(command == -83, (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[8]);
            return true;

        case -85:
        case -86:
            // The aim guide on / off (the options' second choice): mode of the options node.
            ((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[12]).mode = (short)(command == -85 ? 1 : 0);
            return true;

        case -28:
            // Leaving the program (yes to the exit question, -14).
            GameMidlet.instance.destroyApp(true);
            GameMidlet.instance.notifyDestroyed();
            return true;

        case -99:
            // A new match in the mode chosen (the game settings, tag 55), shown on the game screen.
            MidletMain.startMatch(TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]));
            TileImage.handleCommand(-104, screen);
            return true;

        case -101:
            // Play/Continue (-112) found the match of the game settings in progress (read back from
            // the save, or still kept): the game screen takes it up where it was (resetMenu
            // switches to the match's state, values[9]).
            TileImage.handleCommand(-104, screen);
            return true;

        case -96:
            // Yes to leaving a match still in play (-13, MidletMain.isOver): it is over, so the
            // main menu does not keep it.
            GameObject2.setScreenState(10, TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]));
            TileImage.handleCommand(-103, screen);
            return true;

        case -29:
            // Yes to leaving a match that is over.
            TileImage.handleCommand(-103, screen);
            return true;

        default:
            return false;
        }
    }

    public static void invalidate(GameObject node)
    {
        short[] at = Sprite.getBounds(node);
        Sprite.packRects(at[0], at[1], getWidth(node), MidletMain.getHeight(node), display);
    }

    public static void setClipRect(GameObject node)
    {
        if (node.count == 50)
            TileImage.resetClip(node);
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
        if(node.count == 23)
            return node.alpha != 0;
        // Widgets: bit 0 of the flag byte of their header (TileImage.copyState) hides them.
        return node.index == 0;
    }

    public static void setVisible(boolean on, GameObject node)
    {
        switch(node.count)
        {
        case 23:
            node.alpha = (short)(on ? 1 : 0);
            return;

        case 116:
            // The splash: the first export of resource 0 goes under the app root.
            GameObject2.linkNode(on ? MidletMain.getRoot() : null, (GameObject)GameObject2.nextItem(0, (GameObject)((GameObject)node.refs[0]).refs[0]));
            return;

        case 123:
            if(node.refs[1] != null)
                setVisible(on, (GameObject)node.refs[1]);
            return;

        default:
            if(isVisible(node) != on)
            {
                node.index = (short)(on ? 0 : 1);
                invalidate(node);
                GameObject2.setVisibleRec(on, node);
            }
            return;
        }
    }

    public static void computeOffsets(short[] out, GameObject item, boolean toEnd, GameObject view)
    {
        // The scroll of view that brings item into it; an item larger than the view shows its
        // start, or its end when toEnd.
        short[] at = Sprite.getBounds(item);
        short[] from = Sprite.getBounds(view);
        int x = at[0] - from[0];
        int y = at[1] - from[1];
        int w = getWidth(item);
        int h = MidletMain.getHeight(item);
        out[0] = 0;
        out[1] = 0;
        if(x < 0)
            out[0] = (short)x;
        if(x + w > getWidth(view) && (toEnd || x > 0))
            out[0] = (short)(x + w - getWidth(view));
        if(y < 0)
            out[1] = (short)y;
        if(y + h > MidletMain.getHeight(view) && (toEnd || y > 0))
            out[1] = (short)(y + h - MidletMain.getHeight(view));
    }

    public static int measureText(MidletMain text, int start, int length, boolean lineStart, GameObject2 font)
    {
        // As Sprite.drawRun lays the run out; lineStart: the run starts a line.
        int width = 0;
        for(int i = start; i < start + length; i++)
            width += MidletMain.computeWidth(text.data[i], lineStart && width == 0, false, font);
        return width;
    }

    public static short measure(GameObject node)
    {
        // The y of a ticker's text (GameObject2.computeSlotSize), which tickTimer keeps.
        return node.alpha;
    }

    public static void drawImageAt(int frame, GameObject graphics, short x, short y, short w, short h, boolean mirror,
            boolean alt, boolean b3, boolean b4, TileImage image)
    {
        // Frame record: source x, y at +0/+1, draw offset at +4/+5, size at +6/+7. The pixels are
        // in the sheet's source image, below.
        short[] frames = image.coords;
        int k = frame << 3;
        if(w == 0)
            w = frames[k + 6];
        if(h == 0)
            h = frames[k + 7];
        TileImage.drawTile(image.below, (short)(x + frames[k + 4]), (short)(y + frames[k + 5]), frames[k], frames[k + 1], w, h,
                mirror, alt, graphics);
    }

    public static void fillRectColor(short x, short y, short w, short h, int r, int g, int b, GameObject graphics)
    {
        // For a graphics other than the display (GameObject2.fillRect); the program draws on no other.
    }

    public static void decodeImage(byte[] source, byte[] work, TileImage image)
    {
        // Image flag 0x100000 (GameObject2.decodeTile), which no image of the data has.
    }

    public static void decodeMasked(byte[] source, byte[] work, short w, short h, short[] key, TileImage image)
    {
        // Image flag 0x20000 (GameObject2.decodeTile), which no image of the data has.
    }

    public static void updateNode(GameObject node)
    {
        invalidate(node);
    }

    public static void updateLayout(GameObject node)
    {
        invalidate(node);
    }

    public static void setText(MidletMain text, GameObject label)
    {
        switch(label.count)
        {
        case 118:
            label.refs[3] = text;
            GameObject2.updateText(label);
            if(label.flags == 0)
                Sprite.buildPalette(true, label);
            invalidate(label);
            return;

        case 22:
            setText(text, (GameObject)label.refs[0]);
            return;

        default:
            // A button or box takes the text on its first child.
            setText(text, GameObject2.childAt(0, label));
            return;
        }
    }

    public static void showMessage(MidletMain text, Object unused, GameObject screen)
    {
        if(screen.count == 21)
        {
            // A ticker: new text, then centred or scrolled again.
            setText(text, GameObject2.childAt(0, (GameObject)screen.refs[5]));
            TileImage.resetNode(screen);
            return;
        }
        if(screen.count == 38)
        {
            if(guardMain)
                return;
            // The game screen shows its messages on its ticker.
            showMessage(text, unused, (GameObject)screen.refs[11]);
            return;
        }
    }

    public static void transferState(GameObject target, GameObject navigator)
    {
        // Pushed on the stack in refs[0], then shown by the host in refs[1].
        GameObject2.appendChild(target, (GameObject)navigator.refs[0]);
        Sprite.tryLink(target, (GameObject)navigator.refs[1]);
    }

    public static void attachChild(GameObject screen, GameObject shown, GameObject host)
    {
        // The host (refs[0] = the screen shown) changes screens: the shown one is taken off the
        // app root, the new one is loaded, and once ready its widgets go under the app root.
        if(shown != null)
        {
            GameObject2.linkNode(null, shown);
            // A language screen closed on a choice (TileImage.handleAction): from now on the
            // strings load in that language.
            if(shown.count == 76 && shown.index != 0)
                setLanguage(shown.index);
            switch(shown.count)
            {
            case 48:
            case 93:
            case 121:
            case 130:
                break;

            default:
                if(shown.refs[7] != null)
                    GameObject2.linkNode(null, (GameObject)shown.refs[7]);
                break;
            }
            TileImage.resetMode(shown);
            releaseNode(shown);
        }
        host.refs[0] = screen;
        Sprite.prepareTarget(screen);
        // Its loads are run now, as the game loop would run them, so it is bound at once.
        Vector queue = (Vector)mainNode.refs[2];
        while(!queue.isEmpty())
        {
            TileImage.step((GameObject)queue.elementAt(0));
            queue.removeElementAt(0);
        }
        if(!Sprite.canAct(screen))
            return;
        switch(screen.count)
        {
        case 48:
        case 93:
        case 121:
        case 130:
            MidletMain.resetAll(screen);
            return;

        case 38:
            resetMenu(screen);
            return;

        default:
            Sprite.bindChildren(screen);
            // A list's selection made while it was read, before it was shown, is told again now
            // that the screen and its highlight are in place.
            GameObject focus = (GameObject)MidletMain.getRoot().refs[4];
            if(focus.count == 80 && focus.sequence[3] != 0)
                sendEvent(focus, -127, 1, focus);
            return;
        }
    }

    public static void clearSprite(GameObject node)
    {
        // The highlight of a menu (tag 123): the first export of its resource, over the screen.
        // mode 0 lets TileImage.handleKey size it again for this screen; it stays hidden until
        // handleKey puts it on a chosen item (Sprite.layoutItems shows it for tag 124).
        node.refs[1] = GameObject2.nextItem(0, (GameObject)((GameObject)node.refs[0]).refs[0]);
        node.mode = 0;
        setVisible(false, (GameObject)node.refs[1]);
        GameObject2.linkNode(MidletMain.getRoot(), node);
    }

    public static void releaseNode(GameObject node)
    {
        // values[2] counts who holds the screen (the stack, the host); the last lets its layout go.
        node.values[2] = node.values[2] - 1;
        if(node.values[2] == 0 && node.refs[2] != null)
        {
            GameObject manager = (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[4];
            TileImage.releaseResource(GameObject2.itemAt(node.values[1], manager), manager);
            node.refs[2] = null;
        }
    }

    public static void releaseResources(GameObject node)
    {
        // Called only by GameObject2.detach for tag 62 (Sprite.processInput), which no state is.
    }

    public static void updateCounter(GameObject node)
    {
        // The cue's power is back at 0 (Sprite.resetPower): the meter goes up from there
        // (TileImage.adjustRate).
        node.visible = 1;
    }

    public static void moveSelection(int direction, boolean wrap, GameObject list)
    {
        if(list.count == 47)
        {
            int count = list.values[1];
            int index = list.values[2];
            for(int tried = 0; tried < count; tried++)
            {
                index += direction;
                if(index < 0 || index >= count)
                {
                    if(!wrap)
                        return;
                    index = index < 0 ? count - 1 : 0;
                }
                // Inactive items are passed over when sequence[4] is set, as for the hotkeys.
                if(((GameObject[])list.refs[4])[index].sequence[1] != 0 || list.sequence[4] == 0)
                {
                    GameObject2.selectItem(index, true, false, list);
                    return;
                }
            }
            return;
        }
        // A list without a selection scrolls its view, at most half of it at a time.
        GameObject view = (GameObject)list.refs[7];
        short[] out = new short[2];
        computeOffsets(out, direction < 0 ? MidletMain.findChildOf(list) : TileImage.findActiveItem(list), direction > 0, view);
        int room = out[1] * direction;
        int step = MidletMain.getHeight(view) >> 1;
        if(room > 0)
            GameObject2.moveBy((short)0, (short)(direction * (room < step ? room : step)), view);
        TileImage.applyScroll(list);
    }

    public static void selectTab(int tab, boolean held, GameObject tabs)
    {
        // The table view (tag 64) keeps which way the cue ball in hand is pushed: tabs 0 to 3 are
        // up, left, down and right while their key is held (Sprite.handleCommand 106).
        ((boolean[])tabs.refs[5])[tab] = held;
    }

    public static void enterState(int previous, GameObject node)
    {
        if(guardMenu)
            return;
        // A state of the game screen is entered (TileImage.switchTo, pumpQueue); previous is the
        // state left, -1 for none. refs[0] is the screen, refs[2] the match.
        GameObject screen = (GameObject)node.refs[0];
        GameObject match = (GameObject)node.refs[2];
        GameObject view = (GameObject)screen.refs[7];
        GameObject meter = (GameObject)((GameObject)screen.refs[6]).refs[11];
        switch(node.count)
        {
        case 102:
            // A turn: the balls at rest where they are, whose turn it is, then the player's
            // first state (Sprite.onActivate).
            TileImage.resetNode((GameObject)match.refs[1]);
            MidletMain.updateTurn(screen);
            Sprite.onActivate(node);
            return;

        case 106:
            // The cue ball in hand: the view follows it, shown by refs[32].
            GameObject2.setSlot(0, view);
            GameObject2.setEnabledFlag(true, view);
            MidletMain.initLinks(view);
            TileImage.dispatchEvent(node);
            return;

        case 114:
            // Aiming: the view follows the ghost ball.
            setVisible(false, meter);
            GameObject2.setSlot(17, view);
            return;

        case 83:
            // The power: the meter shows it.
            setVisible(true, meter);
            return;

        case 140:
            // The stroke, timed in values[1], from the balls at rest where they are.
            setVisible(false, meter);
            node.values[1] = 0;
            TileImage.resetNode((GameObject)match.refs[1]);
            return;

        case 79:
            // The balls run: the view follows the cue ball.
            GameObject2.setSlot(0, view);
            return;

        case 84:
        case 30:
            // 84: the shot is judged as it is left (Sprite.leaveState); the view shows the last
            // ball pocketed. 30: the match is over (10 and the result) or the next turn starts (0).
            Sprite.onActivate(node);
            TileImage.dispatchEvent(node);
            return;

        default:
            return;
        }
    }

    public static void clearNode(int elapsed, int b, GameObject node)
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
        // A frame of the game screen (tag 38) or of its current state: elapsed is the time since the
        // last frame.
        if(node.count == 38)
        {
            GameObject view = (GameObject)node.refs[7];
            TileImage.pumpQueue(node);
            GameObject task = Sprite.getCurrent(node);
            clearNode(elapsed, b, task);
            Sprite.processInput(task);
            // The view keeps its cursor (the ghost ball, the cue ball) in its band.
            TileImage.adjustScroll(elapsed, view);
            return;
        }
        GameObject screen = (GameObject)node.refs[0];
        GameObject match = (GameObject)node.refs[2];
        GameObject view = (GameObject)screen.refs[7];
        GameObject cue = (GameObject)((GameObject)match.refs[2]).refs[0];
        int action = match.values[4];
        switch(node.count)
        {
        case 28:
            // The computer's turn: it chooses its shot (GameObject2.step sets the match's visible),
            // which is then played.
            if(match.visible == 0)
            {
                GameObject2.step((GameObject)match.refs[2]);
                return;
            }
            Sprite.setFlagL2(false, match);
            GameObject2.requestState(5, node);
            return;

        case 106:
        {
            // The cue ball in hand goes the ways held (tabs 0 to 3: up, left, down, right), and is
            // shown where it is.
            boolean[] held = (boolean[])view.refs[5];
            int[] ways = {1, 3, 2, 4};
            for(int tab = 0; tab < 4; tab++)
            {
                if(held[tab])
                {
                    TileImage.updateMetrics(ways[tab], elapsed, view);
                    TileImage.resetNode((GameObject)match.refs[1]);
                }
            }
            MidletMain.initLinks(view);
            TileImage.dispatchEvent(node);
            return;
        }

        case 114:
        {
            // Aiming: left and right turn the cue, faster the longer they are held (values[5]);
            // the guide follows the cue.
            GameObject dir = Sprite.conjugate(2, cue);
            int x = dir.values[0];
            int z = dir.values[2];
            if(action == 3 || action == 4)
            {
                match.values[5] = match.values[5] + elapsed;
                int turn = elapsed * (20 + Sprite.min(match.values[5], 2000) / 10);
                if(action == 4)
                    turn = -turn;
                int s = MidletMain.sin(16, turn);
                int c = MidletMain.cos(16, turn);
                int nx = (int)((long)x * c >> 16) + (int)((long)z * s >> 16);
                int nz = (int)((long)z * c >> 16) - (int)((long)x * s >> 16);
                x = nx;
                z = nz;
                TileImage.alignTo(TileImage.obtainVector(x, 0, z), cue);
            }
            // The guide: the cue ball's way; when it meets a ball (Sprite.scanTargets leaves that
            // ball's way from it ending at 0, 0), that ball's way too (Sprite.steer).
            GameObject aim = (GameObject)match.refs[0];
            GameObject2.updateTrack(TileImage.obtainVector(x, 0, z), true, aim);
            int[][] ways = (int[][])aim.refs[6];
            if(aim.values[0] >= 2 && ways[1][2] == 0 && ways[1][3] == 0)
                Sprite.steer(ways[0], aim);
            MidletMain.initLinks(view);
            return;
        }

        case 83:
            // The power goes up and down until fire (Sprite.handleCommand sets index).
            if(node.index != 0)
                GameObject2.requestState(5, node);
            else
                TileImage.adjustRate(elapsed, cue);
            return;

        case 140:
            // The stroke (Sprite.updateSpeed draws the cue back and forward in 600 ms), then the
            // cue ball is struck and the balls run (Sprite.onActivate).
            node.values[1] = node.values[1] + elapsed;
            Sprite.updateSpeed(node);
            if(node.values[1] >= 600)
            {
                TileImage.refreshState(match);
                Sprite.onActivate(node);
            }
            return;

        case 79:
        {
            // The balls run: the view shows the physics' ring (refs[10]) a frame at a time, two
            // when it is half full; the frames shown are given back. Once all is shown and the
            // balls are at rest, the shot is judged.
            GameObject phys = (GameObject)match.refs[1];
            GameObject ring = (GameObject)phys.refs[10];
            int behind = ring.values[1] - ring.values[0];
            if(behind > 0)
            {
                ring.values[0] = ring.values[0] + (behind > 31 ? 2 : 1);
                ring.values[2] = ring.values[0] - 1;
            }
            else
            if(TileImage.isLoaded(phys))
                GameObject2.requestState(8, node);
            MidletMain.initLinks(view);
            return;
        }

        case 84:
            if(node.index != 0)
                GameObject2.requestState(9, node);
            return;

        default:
            return;
        }
    }

    public static boolean handleToggle(int direction, GameObject node)
    {
        switch(node.count)
        {
        case 38:
        {
            if(guardMain)
                return false;
            // A key let go: it is no longer held (the match's values[4], Sprite.handleCommand),
            // and the current state hears it.
            GameObject match = (GameObject)node.refs[9];
            if(match.values[4] == direction)
                match.values[4] = 0;
            return handleToggle(direction, Sprite.getCurrent(node));
        }

        case 114:
            if(guardMenu)
                return false;
            // Aiming: fire let go sets the power.
            if(direction == 5)
            {
                GameObject2.requestState(4, node);
                return true;
            }
            return false;

        case 83:
            if(guardMenu)
                return false;
            // The power: a way key goes back to aiming, which puts the power back to 0
            // (Sprite.leaveState).
            if(direction >= 1 && direction <= 4)
            {
                GameObject2.requestState(3, node);
                return true;
            }
            return false;

        case 106:
            if(guardMenu)
                return false;
            // The cue ball in hand: fire puts it down and aiming starts; a way key stops pushing
            // it (tabs as in Sprite.handleCommand).
            if(direction == 5)
            {
                GameObject2.requestState(3, node);
                return true;
            }
            if(direction >= 1 && direction <= 4)
                selectTab(new int[] {0, 2, 1, 3}[direction - 1], false, (GameObject)node.refs[1]);
            return false;

        default:
            // Menus, dialogs, lists and the other states: the key goes on to the soft keys.
            return false;
        }
    }

    public static int pickOption(int slot, GameObject menu)
    {
        // Tag 91: export slot of the layout is a choice (a list); its next item is chosen and its
        // command given, as TileImage.handleAction takes the chosen item's command for tag 124.
        GameObject choice = (GameObject)GameObject2.nextItem(slot, (GameObject)menu.refs[2]);
        Sprite.setStep((choice.values[2] + 1) % choice.values[1], false, choice);
        return (byte)MidletMain.getChildAt(choice.values[2], choice).sequence[4];
    }

    public static short cursorY(GameObject node)
    {
        // The table view's cursor refs[7] (a ball, the ghost ball): the middle of its 9 pixels.
        return (short)(GameObject2.getPosY((GameObject)node.refs[7]) + 4);
    }

    public static void setChildIndex(GameObject oldFocus, GameObject newFocus, int depthDelta)
    {
        // -128 tells the chains that lose and gain the focus; a list shows it on its arrows.
        sendEvent(oldFocus, -128, 0, oldFocus);
        sendEvent(newFocus, -128, 1, newFocus);
    }

    public static boolean isGrounded(GameObject node)
    {
        // The game screen's current state is done (its index: fire on the power, the shot
        // judged), so it is told to go on at the next pump (TileImage.pumpQueue).
        return node.values[5] != -1 && Sprite.getCurrent(node).index != 0;
    }

    public static void resetMenu(GameObject node)
    {
        if(guardMain)
            return;
        // The game screen is shown (attachChild): its content (layout export 0) with the table
        // view (refs[7]) and the HUD (refs[6]) on it, the turn's message on the ticker (refs[11],
        // in export 3), its texts, and its eleven states (refs[8]), taken up where the match is
        // (values[9], 0 for a new one).
        GameObject match = (GameObject)node.refs[9];
        MidletMain.resetAll(node);
        MidletMain.refreshLabels(node);
        // The HUD of an earlier showing is still on the content, which the layout keeps.
        if(node.refs[6] != null)
            GameObject2.linkNode(null, (GameObject)node.refs[6]);
        GameObject view = new GameObject(match, 64);
        GameObject hud = new GameObject(match, 126);
        MidletMain.prepare(view);
        MidletMain.bindDisplay(display, hud);
        GameObject2.linkNode((GameObject)node.refs[5], view);
        GameObject2.linkNode((GameObject)node.refs[5], hud);
        node.refs[7] = view;
        node.refs[6] = hud;
        GameObject2.setParent((GameObject)GameObject2.nextItem(3, (GameObject)node.refs[2]), (GameObject)node.refs[11]);
        GameObject[] states = (GameObject[])node.refs[8];
        states[0] = new GameObject(0, node, null, match, 102);
        states[1] = new GameObject(1, node, view, match, 28);
        states[2] = new GameObject(2, node, view, match, 106);
        states[3] = new GameObject(3, node, view, match, 114);
        states[4] = new GameObject(4, node, hud, match, 83);
        states[5] = new GameObject(5, node, view, match, 140);
        states[6] = new GameObject(6, node, view, match, 39);
        states[7] = new GameObject(7, node, (GameObject)match.refs[1], match, 79);
        states[8] = new GameObject(8, node, view, match, 84);
        states[9] = new GameObject(9, node, null, match, 30);
        states[10] = new GameObject(10, node, null, match, 45);
        TileImage.switchTo(match.values[9], node);
    }

    public static void finishMenu(GameObject node)
    {
        // Called only by TileImage.dispatchOp for tag 38, while guardMain is set.
        if(guardMain)
            return;
    }

    public static void setScroll(short value, GameObject node)
    {
        // Called only by TileImage.dispatchOp for tag 64, while guardDraw is set.
        if(guardDraw)
            return;
    }

    public static void setSound(int i, boolean flag, GameObject node)
    {
        // Called only by TileImage.dispatchOp for tag 64, while guardDraw is set.
        if(guardDraw)
            return;
    }

    public static int mapAction(int action, GameObject node)
    {
        // The root's key remap (TileImage.resetAll) turns fire and the soft keys into 5 and 6.
        short mapped = ((short[])node.refs[7])[action];
        return mapped != 0 ? mapped : action;
    }

    public static void writePacket(GameObject entry, GameObject node)
    {
        // The writer of GameObject2.readPacket, field for field: node goes into the stream entry.
        switch(node.count)
        {
        case 122:
            // A save entry into the record: whether it holds anything, then its bytes.
            GameObject2.writeInt((node.values[1] & 0x8000000) != 0 ? 1 : 0, entry);
            writeBytes((byte[])node.refs[0], GameObject2.countItems(node), entry);
            node.values[1] = MidletMain.setBit(node.values[1], false, 0x4000000);
            return;

        case 55:
            // The game: its screen state, then the match (TileImage.writeState waits for the balls).
            MidletMain.writeByte((byte)node.values[1], entry);
            TileImage.writeState(entry, (GameObject)node.refs[0]);
            break;

        default:
            // The settings, from the options node (tag 89): sound on, language, then its fields.
            MidletMain.writeBoolean(((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[8]).mode != 0, entry);
            writeShort((short)0, entry);
            MidletMain.writeByte((byte)0, entry);
            MidletMain.writeByte((byte)0, entry);
            writeShort((short)0, entry);
            writeShort((short)0, entry);
            MidletMain.writeByte((byte)0, entry);
            GameObject2.writeInt(currentLanguage(), entry);
            MidletMain.writeBoolean(node.index != 0, entry);
            MidletMain.writeBoolean(node.mode != 0, entry);
            writeShort((short)node.values[0], entry);
            break;
        }
        Sprite.updateFlags(true, entry);
        entry.values[1] = MidletMain.setBit(entry.values[1], true, 0x4000000);
    }

    public static void playSound(int track, boolean loop, GameObject node)
    {
        // Plays sound `track` of the bank (resource 6, in the tag-37 holder refs[1]), looped when loop
        // is set; nothing while the sound is off or the bank is still loading.
        if(node.mode == 0 || !TileImage.hasReadyChild((GameObject)node.refs[1]))
            return;
        loadSound(track, loop, node);
        startSound(node);
    }

    public static void startSound(GameObject sound)
    {
        // Starts the clip loadSound put on the channel, if the sound is on; visible marks the
        // start until TileImage.resetNode gives the channel a fresh Player.
        GameObject channel = ((GameObject2)sound.refs[0]).tail;
        Sprite.acquireLock();
        if(sound.mode != 0 && channel.refs[0] != null)
        {
            channel.visible = 1;
            try
            {
                ((Player)((GameObject)channel.refs[0]).refs[2]).start();
            }
            catch(Exception ignored) { }
        }
        GameObject2.releaseLock();
    }

    public static void loadSound(int track, boolean loop, GameObject sound)
    {
        // Puts sound `track` of the bank on the channel, with a new realized Player at the
        // channel's volume and loop, not started; the clip it replaces loses its Player. -1 leaves
        // the channel empty.
        GameObject2 slot = (GameObject2)sound.refs[0];
        GameObject channel = slot.tail;
        Sprite.acquireLock();
        if(channel.refs[0] != null)
            GameObject2.closeStream((GameObject)channel.refs[0]);
        channel.refs[0] = null;
        channel.visible = 0;
        MidletMain.setOwner(null, slot);
        if(track != -1)
        {
            GameObject2 item = (GameObject2)GameObject2.nextItem(track, (GameObject)((GameObject)((GameObject)sound.refs[1]).refs[0]).refs[0]);
            MidletMain.setOwner(item, slot);
            channel.refs[0] = item.head;
            channel.index = (short)(loop ? 1 : 0);
            TileImage.resetNode(channel);
        }
        GameObject2.releaseLock();
    }

    public static boolean isPlaying(GameObject channel)
    {
        // The channel's Player is playing.
        return TileImage.getPlayerState((GameObject)channel.refs[0]) == Player.STARTED;
    }

    public static boolean wasStarted(GameObject channel)
    {
        // A start since the last reset (startSound sets it, TileImage.resetNode clears it).
        return channel.visible != 0;
    }
}
