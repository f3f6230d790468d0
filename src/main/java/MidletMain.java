import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A zero-terminated byte string in data, plus the shared static helpers, which take the node last.
 * It is not the MIDlet.
 */
public final class MidletMain
{
    public byte[] data;

    public MidletMain()
    {
        data = new byte[16];
    }

    // A copy with its own array: callers edit and append to the copy.
    public MidletMain(MidletMain src)
    {
        int len = Sprite.strlen(src.data);
        data = new byte[len + 1];
        System.arraycopy(src.data, 0, data, 0, len);
    }

    // The decimal text of n. formatInt writes it at the end of 16 bytes with the terminator at 15.
    public MidletMain(int n)
    {
        byte[] buffer = new byte[16];
        int start = TileImage.formatInt(buffer, n);
        data = new byte[16 - start];
        System.arraycopy(buffer, start, data, 0, 16 - start);
    }

    public MidletMain(byte[] bytes)
    {
        data = bytes;
    }

    // ---- Roots and singletons

    // The app node (tag 57), registered by TileImage.resetAll.
    public static GameObject getRoot()
    {
        return (GameObject) GameCanvas.mainNode.refs[0];
    }

    // The sound manager (tag 46); its constructor registers it in mainNode.refs[1].
    public static GameObject getAudio()
    {
        if (GameCanvas.mainNode.refs[1] == null)
        {
            new GameObject(46);
        }
        return (GameObject) GameCanvas.mainNode.refs[1];
    }

    // The widget that takes the focus when it is given to start.
    public static GameObject focusTarget(GameObject start)
    {
        switch (start.count)
        {
        case 47:
            // A menu list: its selected item.
            if (start.values[2] >= 0)
            {
                return getChildAt(start.values[2], start);
            }
            return start;

        case 5:
        case 53:
        case 77:
        case 80:
        case 103:
        case 118:
        case 139:
            // A button takes the focus itself, whatever it holds.
            return start;

        default:
            // A container: the first list under its visible children, else the container.
            for (GameObject child = (GameObject) start.refs[3]; child != null; child = (GameObject) child.refs[0])
            {
                if (GameCanvas.isVisible(child))
                {
                    GameObject found = focusTarget(child);
                    if (found != child || child.count == 47 || child.count == 77)
                    {
                        return found;
                    }
                }
            }
            return start;
        }
    }

    // ---- Base initialisers called from the GameObject constructors

    // Widget base. Tag 53 has only refs[0] (next sibling) and refs[1] (parent) and no arrays.
    public static void initWidget(GameObject node)
    {
        node.refs[0] = null;
        node.refs[1] = null;
        node.visible = 0;
        node.alpha = 0;
        node.originY = 0;
        node.mode = 0;
    }

    // Menu-screen base for tags 32/43/44/59/76/88/91/124; the tag-73 setter is called only by
    // TileImage.dispatchOp, while guardMatch is set.
    public static void setMode(int mode, GameObject node)
    {
        switch (node.count)
        {
        case 73:
            if (GameCanvas.guardMatch)
            {
                return;
            }
            break;

        default:
            // A screen whose bit 2 of values[4] lets TileImage.handleKey move the highlight in
            // refs[7] to the item toggled on; tag 124 passes 0.
            GameCanvas.initLayout(node);
            node.values[4] = mode << 1;
            return;
        }
    }

    // The dialogs (tags 29, 31): a menu screen whose values[8..10] Sprite.setFields fills.
    public static void setFlagAndMark(GameObject node)
    {
        setMode(1, node);
    }

    // The ticker (tag 21): TileImage.resetNode restarts a fitting text only when flag was set.
    // It moves its text values[0] = -1 pixel across and values[1] = 0 down every values[2] = 40 ms
    // (TileImage.tickTimer).
    public static void initWithFlag(boolean flag, GameObject node)
    {
        initWidget(node);
        node.sequence[2] = (short) (flag ? 1 : 0);
        node.values[0] = -1;
        node.values[1] = 0;
        node.values[2] = 40;
    }

    public static void handleType(GameObject context)
    {
        // The app context (tag 10): every subsystem the code reaches through getRoot().refs[9].
        context.refs[7] = new GameObject(135);
        context.refs[4] = new GameObject(86);
        context.refs[0] = new GameObject(65);
        context.refs[2] = new GameObject(36);
        GameObject screens = new GameObject(40);
        screens.refs[0] = new GameObject(17);
        screens.refs[1] = new GameObject(19);
        context.refs[3] = screens;
        context.refs[6] = new GameObject(116);
        context.refs[8] = new GameObject(87);
        context.refs[9] = new GameObject(1);
        context.refs[12] = new GameObject(89);
        context.refs[13] = new GameObject(9);
        context.refs[5] = new GameObject(55);
    }

    public static void linkNode(int value, GameObject first, GameObject second, GameObject third, GameObject node)
    {
        node.refs[0] = first;
        node.refs[1] = second;
        node.refs[2] = third;
        node.values[0] = value;
    }

    // ---- Math and bits. Angles and results have `bits` fraction bits (below 30); pi is 205887
    // at 16. The angle is folded into 0..pi/2 and a Taylor series is summed in 30 fraction bits.

    public static int sin(int bits, int angle)
    {
        long pi = 3373259426L >> 30 - bits;
        long a = angle % (pi << 1);
        if (a < 0)
        {
            a += pi << 1;
        }
        int sign = 1;
        if (a >= pi)
        {
            a -= pi;
            sign = -1;
        }
        if (a > pi >> 1)
        {
            a = pi - a;
        }
        long x = a << 30 - bits;
        long x2 = x * x >> 30;
        long one = 1L << 30;
        // x (1 - x^2/6 (1 - x^2/20 (1 - x^2/42 (1 - x^2/72 (1 - x^2/110)))))
        long t = one - x2 / 110;
        t = one - (x2 * t >> 30) / 72;
        t = one - (x2 * t >> 30) / 42;
        t = one - (x2 * t >> 30) / 20;
        t = one - (x2 * t >> 30) / 6;
        long r = x * t >> 30;
        return sign * (int) (r + (1L << 29 - bits) >> 30 - bits);
    }

    public static int cos(int bits, int angle)
    {
        long pi = 3373259426L >> 30 - bits;
        long a = angle % (pi << 1);
        if (a < 0)
        {
            a += pi << 1;
        }
        if (a > pi)
        {
            a = (pi << 1) - a;
        }
        int sign = 1;
        if (a > pi >> 1)
        {
            a = pi - a;
            sign = -1;
        }
        long x = a << 30 - bits;
        long x2 = x * x >> 30;
        long one = 1L << 30;
        // 1 - x^2/2 (1 - x^2/12 (1 - x^2/30 (1 - x^2/56 (1 - x^2/90))))
        long t = one - x2 / 90;
        t = one - (x2 * t >> 30) / 56;
        t = one - (x2 * t >> 30) / 30;
        t = one - (x2 * t >> 30) / 12;
        t = one - (x2 * t >> 30) / 2;
        return sign * (int) (t + (1L << 29 - bits) >> 30 - bits);
    }

    // acos for 0 <= x <= 1.0: the smallest angle in 0..pi/2 whose cos is not above x.
    public static int lookupIndex(int bits, int x)
    {
        int lo = 0;
        int hi = (int) (3373259426L >> 31 - bits);
        while (lo < hi)
        {
            int mid = lo + hi >>> 1;
            if (cos(bits, mid) > x)
            {
                lo = mid + 1;
            }
            else
            {
                hi = mid;
            }
        }
        return lo;
    }

    // 16.16 square root from the tag-97 tables: refs[12][r] = sqrt(64 r), refs[11][r] = sqrt(256 r),
    // interpolated. Small values (where the tables are coarse) and large ones are computed.
    public static int sqrtFixed(int v, GameObject phys)
    {
        int[] table;
        int shift;
        if (v < 1024 || v >= 65280)
        {
            return TileImage.computeSqrt(16, v);
        }
        if (v < 16320)
        {
            table = (int[]) phys.refs[12];
            shift = 6;
        }
        else
        {
            table = (int[]) phys.refs[11];
            shift = 8;
        }
        int r = v >> shift;
        int low = table[r];
        return low + ((table[r + 1] - low) * (v & (1 << shift) - 1) >> shift);
    }

    // The rotation axis of TileImage.alignTo, whose angle lies in the x-z plane: +y.
    public static GameObject unitY(int bits)
    {
        return TileImage.obtainVector(0, 1 << bits, 0);
    }

    public static int setBit(int value, boolean on, int mask)
    {
        return on ? value | mask : value & ~mask;
    }

    public static int insertBits(int value, short field, int mask, int shift)
    {
        return value & ~mask | field << shift & mask;
    }

    public static int addBits(int value, int delta, int mask, int shift)
    {
        int field = ((value & mask) >> shift) + delta;
        return value & ~mask | field << shift & mask;
    }

    public static Object copyTriple(int[] a)
    {
        return TileImage.makeTriple(a[0], a[1], a[2]);
    }

    // ---- Streams. Reads go through GameCanvas.readByte, which switches on the stream's tag.

    public static boolean readBoolean(GameObject stream)
    {
        return GameCanvas.readByte(stream) != 0;
    }

    public static void readFully(byte[] buf, int off, int len, GameObject stream)
    {
        for (int i = 0; i < len; i++)
        {
            buf[off + i] = GameCanvas.readByte(stream);
        }
    }

    // As GameObject2.writeIntTo: tag 122 writes into its buffer at values[0], the others go
    // through the scratch array refs[1].
    public static void writeByte(byte value, GameObject stream)
    {
        if (stream.count != 122)
        {
            byte[] scratch = (byte[]) stream.refs[1];
            scratch[0] = value;
            GameCanvas.writeBytes(scratch, 1, stream);
            return;
        }
        ((byte[]) stream.refs[0])[stream.values[0]++] = value;
    }

    public static void writeBoolean(boolean value, GameObject stream)
    {
        writeByte((byte) (value ? 1 : 0), stream);
    }

    // Each char holds two bytes, high byte first. Returns the offset past the last byte.
    public static int writeString(String text, byte[] buf, int off)
    {
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            buf[off++] = (byte) (c >> 8);
            buf[off++] = (byte) c;
        }
        return off;
    }

    // The base of the container widgets read from data (tags 109, 80, 47, 77): the box and its
    // hidden bit (TileImage.copyState), a style byte in state (a button's kind, read by
    // TileImage.handleKey; -1 none), then an int count and the children, linked under node in order.
    public static void readHeader(GameObject stream, GameObject node)
    {
        TileImage.copyState(stream, node);
        node.state = GameCanvas.readByte(stream);
        int count = GameCanvas.readInt(stream);
        for (int i = 0; i < count; i++)
        {
            GameObject2.linkNode(node, (GameObject) Sprite.readObject((byte) -58, true, false, stream));
        }
    }

    public static void readSound(GameObject stream, GameObject2 sound)
    {
        // A sound (object type 12, GameObject2 kind 1; data/gamelib.txt): int n, the n bytes of
        // the clip, then its mime type as a string object, e.g. "audio/x-wav". The tag-15 clip
        // holds them for Sprite.createPlayer.
        GameObject clip = sound.head;
        clip.refs[0] = Sprite.readBytes(GameCanvas.readInt(stream), stream);
        clip.refs[1] = GameCanvas.toJavaString((MidletMain) Sprite.readObject((byte) 6, false, false, stream));
    }

    // Closes the current chunk of a tag-66 stream; it may be null when its resource was missing.
    public static void closeChunk(GameObject stream)
    {
        try
        {
            ((InputStream) stream.refs[2]).close();
        }
        catch (Exception e)
        {
        }
        stream.refs[2] = null;
    }

    // ---- Images and drawing

    public static void blitBytes(byte[] data, byte[] palette, short width, short height, int variant, TileImage tile)
    {
        // Raw pixels as the data stores them: height rows of GameObject2.computeSize(tile) bytes, one
        // palette index per pixel (8 bits); palette holds r, g, b per entry (then a CRC). Only
        // variant -1, the plain image of TileImage.blitBytes, is in the data.
        int rowBytes = GameObject2.computeSize(tile);
        int[] rgb = new int[width * height];
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int k = (data[y * rowBytes + x] & 0xff) * 3;
                rgb[y * width + x] = 0xff000000 | (palette[k] & 0xff) << 16 | (palette[k + 1] & 0xff) << 8 | palette[k + 2] & 0xff;
            }
        }
        tile.image = javax.microedition.lcdui.Image.createRGBImage(rgb, width, height, false);
    }

    public static void decodeImage(byte[] data, byte[] palette, TileImage tile)
    {
        // Image flag 0x200000 (GameObject2.decodeTile), which no image of the data has.
    }

    public static void decodeImageFlip(byte[] data, byte[] palette, TileImage tile)
    {
        // Image flag 0x400000 (GameObject2.decodeTile), which no image of the data has.
    }

    public static void setClipRect(short x, short y, short width, short height, GameObject display)
    {
        ((Graphics) display.refs[7]).setClip(x, y, width, height);
    }

    public static void drawImage(TileImage img, short x, short y, GameObject display)
    {
        TileImage.drawTile(img, x, y, (short) 0, (short) 0, img.originX, img.originY, false, false, display);
    }

    public static int computeWidth(byte ch, boolean lineStart, boolean lineEnd, GameObject2 font)
    {
        // As Sprite.drawRun advances: the width, plus the offset for all but the first glyph of a
        // line. Nothing is drawn past a glyph's width, so the last one of a line is no different.
        GameObject2 map = font.next;
        byte c = Sprite.filterChar(ch, map);
        if (c == 0)
        {
            return 0;
        }
        int glyph = GameObject2.glyphIndex(c, map);
        if (glyph == 255)
        {
            return 0;
        }
        short[] frames = font.image.coords;
        if (lineStart)
        {
            return frames[(glyph << 3) + 6];
        }
        return frames[(glyph << 3) + 6] + frames[(glyph << 3) + 4];
    }

    public static void drawChild(GameObject display, GameObject child)
    {
        // The display: origin (state, originX), clip (alpha, originY, flags, visible). Both are
        // moved to the child's box for its drawing and put back after.
        short x = display.state;
        short y = display.originX;
        short clipX = display.alpha;
        short clipY = display.originY;
        short clipW = display.flags;
        short clipH = display.visible;
        short width = GameCanvas.getWidth(child);
        short height = getHeight(child);
        display.state = (short) (x + child.visible);
        display.originX = (short) (y + child.alpha);
        int left = TileImage.max(clipX, display.state);
        int top = TileImage.max(clipY, display.originX);
        int right = Sprite.min(clipX + clipW, display.state + width);
        int bottom = Sprite.min(clipY + clipH, display.originX + height);
        if (right > left && bottom > top)
        {
            Sprite.setRect((short) left, (short) top, (short) (right - left), (short) (bottom - top), display);
            switch (child.count)
            {
            case 53:
                break;

            case 5:
                if (child.refs[2] != null)
                {
                    drawImage((TileImage) child.refs[2], (short) 0, (short) 0, display);
                }
                break;

            case 103:
                if (child.refs[2] != null)
                {
                    drawImage((TileImage) child.refs[2], (short) 0, (short) 0, display);
                }
                if (child.refs[3] != null)
                {
                    GameObject2.drawImage(child.values[0], display, (short) 0, (short) 0, false, false, (TileImage) child.refs[3]);
                }
                break;

            case 118:
            {
                MidletMain text = (MidletMain) child.refs[3];
                GameObject2 font = (GameObject2) child.refs[2];
                if (text != null && font != null)
                {
                    // Lines start at refs[4] (none: one line) and are refs[5] wide; state holds the
                    // Graphics anchor bits HCENTER or RIGHT, VCENTER or BOTTOM.
                    short[] starts = (short[]) child.refs[4];
                    short[] widths = (short[]) child.refs[5];
                    int line = GameObject2.getLineHeight(font) + font.enabledFlag;
                    int spare = height - line * child.sequence[0] + font.enabledFlag;
                    int lineY = 0;
                    if ((child.state & Graphics.VCENTER) != 0)
                    {
                        lineY = spare / 2;
                    }
                    else if ((child.state & Graphics.BOTTOM) != 0)
                    {
                        lineY = spare;
                    }
                    for (int i = 0; i < child.sequence[0]; i++)
                    {
                        int lineX = 0;
                        if (widths != null && (child.state & Graphics.HCENTER) != 0)
                        {
                            lineX = (width - widths[i]) / 2;
                        }
                        else if (widths != null && (child.state & Graphics.RIGHT) != 0)
                        {
                            lineX = width - widths[i];
                        }
                        if (starts != null)
                        {
                            Sprite.drawRun(display, text, (short) lineX, (short) lineY, starts[i], starts[i + 1] - starts[i], font);
                        }
                        else
                        {
                            Sprite.drawRun(display, text, (short) lineX, (short) lineY, 0, -1, font);
                        }
                        lineY += line;
                    }
                }
                break;
            }

            case 64:
                // The table view: the table, the balls going down, the pockets, the balls, the
                // cue and the guide, then its children (the cue ball in hand).
                drawTable(display, child);
                Sprite.notifyChildren(display, 0, child);
                TileImage.resetClip(display);
                TileImage.layoutIcons(display, child);
                Sprite.notifyChildren(display, 1, child);
                drawCue(display, false, child);
                GameObject2.applyEffect(display, child);
                GameObject2.drawChildren(display, child);
                break;

            case 139:
            {
                short[] rgb = (short[]) child.refs[2];
                TileImage.resetClip(display);
                GameObject2.fillRect(display.state, display.originX, width, height, rgb[0], rgb[1], rgb[2], display);
                break;
            }

            default:
                // Containers (the root, buttons, lists, tickers, boxes): the children, scrolled
                // by (originX, sequence[0]).
                display.state = (short) (display.state - child.originX);
                display.originX = (short) (display.originX - child.sequence[0]);
                GameObject2.drawChildren(display, child);
                break;
            }
        }
        display.state = x;
        display.originX = y;
        Sprite.setRect(clipX, clipY, clipW, clipH, display);
    }

    // ---- Widgets, screens and navigation

    public static short getHeight(GameObject node)
    {
        return node.mode;
    }

    public static short getY(GameObject node)
    {
        // Absolute y: a container scrolls its children up by sequence[0], as absoluteX does with originX.
        GameObject parent = (GameObject) node.refs[1];
        if (parent != null)
            return (short) (node.alpha + getY(parent) - parent.sequence[0]);
        return node.alpha;
    }

    // A player's number (TileImage.setLevelTo keeps it in values[1]; values[0] is its side),
    // a resource id or a screen's title id.
    public static int getIndex(GameObject node)
    {
        switch (node.count)
        {
        case 27:
        case 33:
            return node.values[1];

        default:
            return node.values[0];
        }
    }

    // The game screen's state, which the match keeps in values[9] (TileImage.pumpQueue): 2 the
    // cue ball in hand, 3 aiming, 4 the power, 5 to 7 the shot.
    public static int getScreenState(GameObject match)
    {
        return match.values[9];
    }

    public static GameObject getChildAt(int i, GameObject list)
    {
        return ((GameObject[]) list.refs[4])[i];
    }

    // The first shown item inside the list's view refs[7], or item 0 (TileImage.findActiveItem
    // looks from the end).
    public static GameObject findChildOf(GameObject list)
    {
        GameObject[] items = (GameObject[]) list.refs[4];
        for (int i = 0; i < list.values[1]; i++)
        {
            if (GameCanvas.isVisible(items[i]) && Sprite.containsInChain((GameObject) items[i].refs[1], (GameObject) list.refs[7]))
            {
                return items[i];
            }
        }
        return items[0];
    }

    // A menu's ticker (tag 21): refs[13], which Sprite.bindChildren and Sprite.layoutItems use.
    public static void attachChild(GameObject child, GameObject screen)
    {
        screen.refs[13] = child;
    }

    // Tag 105: title text and layout as Sprite.setExtent; the heading (c, main strings) and body
    // (d, screen strings) texts; then, as Sprite.setFields gives a dialog its yes and no commands,
    // the command of the confirm key (e) in values[10] and of the back key (g) in values[8].
    public static void setFields(int a, int b, int c, int d, int e, int f, int g, int h, GameObject node)
    {
        node.values[1] = b;
        node.values[0] = a;
        node.values[6] = c;
        node.values[7] = d;
        node.values[10] = e;
        node.values[9] = f;
        node.values[8] = g;
        node.values[11] = h;
    }

    // The ticker's text (first child of refs[5]) goes to x; once it has left on the left it comes
    // back in at the right edge.
    public static void setState(short x, GameObject node)
    {
        GameObject text = GameObject2.childAt(0, (GameObject) node.refs[5]);
        if (x + GameCanvas.getWidth(text) <= 0)
        {
            x = GameCanvas.getWidth((GameObject) node.refs[5]);
        }
        TileImage.place(x, text.alpha, text);
    }

    // A widget joins or leaves a parent (GameObject2.linkNode): its subtree hears -122, and a
    // focus inside it is moved.
    public static void setFlagAndMark(boolean attached, GameObject child)
    {
        GameObject2.setVisibleRec(attached && GameCanvas.isVisible(child), child);
    }

    // A widget's focus mark, kept in flags: a list sets it on its arrows while it has the focus
    // (-128), an item loses it when made inactive.
    public static void setFlagsAll(boolean on, GameObject node)
    {
        node.flags = (short) (on ? 1 : 0);
    }

    // The selected mark of a list item, sequence[3], as Sprite.setOn sets it.
    public static void setMarked(boolean on, GameObject item)
    {
        Sprite.setOn(on, false, item);
    }

    // The ticker's text back to the x it had (GameObject2.setParent).
    public static void markDirtyWith(short x, GameObject node)
    {
        GameObject text = GameObject2.childAt(0, (GameObject) node.refs[5]);
        TileImage.place(x, text.alpha, text);
    }

    // A list (tags 47, 77): its items refs[4] stacked from the top of its view refs[7], then the
    // arrows refs[5]/refs[6].
    public static void relayout(GameObject node)
    {
        GameObject view = (GameObject) node.refs[7];
        short y = 0;
        for (int i = 0; i < node.values[1]; i++)
        {
            GameObject item = getChildAt(i, node);
            if ((GameObject) item.refs[1] != view)
            {
                GameObject2.linkNode(view, item);
            }
            TileImage.place(item.visible, y, item);
            y = (short) (y + getHeight(item));
        }
        TileImage.tallyOptions(node);
        TileImage.applyScroll(node);
    }

    public static void finishLayout(GameObject root)
    {
        // Called only by TileImage.buildLayout, which nothing calls.
    }

    // Back (-97) or close (-106): the top screen leaves the stack refs[0] and the host refs[1]
    // shows the one below.
    public static void relinkChildren(GameObject ctrl)
    {
        GameObject stack = (GameObject) ctrl.refs[0];
        popTo(stack.values[0] - 1, stack);
        if (stack.refs[1] != null)
        {
            Sprite.tryLink((GameObject) stack.refs[1], (GameObject) ctrl.refs[1]);
        }
    }

    // Pops the screen stack (tag 17: refs[0] bottom, refs[1] top, values[0] count, each screen's
    // refs[0] the one below) down to depth screens.
    public static void popTo(int depth, GameObject navigator)
    {
        while (navigator.values[0] > depth)
        {
            GameObject top = (GameObject) navigator.refs[1];
            navigator.refs[1] = top.refs[0];
            top.refs[0] = null;
            navigator.values[0]--;
            GameCanvas.releaseNode(top);
        }
        if (navigator.values[0] == 0)
        {
            navigator.refs[0] = null;
        }
    }

    // The language a language screen's item picks (TileImage.handleAction, tag 76): command
    // -110 - code, so -114 .. -119 are the codes 4 .. 9 of tag 135.
    public static short toLanguageCode(int cmd)
    {
        return (short) (-110 - cmd);
    }

    // values[0] is the count (contact list) or the last index used (path).
    public static boolean isEmpty(GameObject node)
    {
        return node.values[0] == 0;
    }

    // Leaving a match (-13): one still in play (TileImage.isInProgress) is ended (-96), one
    // that is over is just left (-29).
    public static boolean isOver(GameObject match)
    {
        return !TileImage.isInProgress(match);
    }

    public static void refreshPair(GameObject slot)
    {
        // Back at the main menu (and on pause and exit) the pair of save entries is refreshed and
        // written: the settings, and the match of slot (tag 55) when there is one. Continue (-112)
        // resumes it if it is still in progress, and drops it if it is not.
        GameObject saves = (GameObject) ((GameObject) getRoot().refs[9]).refs[2];
        GameCanvas.writePacket(Sprite.getChild(0, saves), (GameObject) ((GameObject) getRoot().refs[9]).refs[12]);
        if (GameObject2.isNotDone((GameObject) slot.refs[0]))
            GameObject2.updateChildren(slot);
        syncRecord(1, (GameObject) saves.refs[0]);
    }

    public static void sendCommand(int resId, GameObject manager)
    {
        // Loads a resource and pins it: GameObject2.hasEntry keeps a pinned resource from being unloaded.
        GameCanvas.loadResource(resId, manager);
        ((int[]) manager.refs[2])[Sprite.extractBits(resId, 32767, 0)]++;
    }

    public static void setFlag(int v, GameObject saves)
    {
        // Saving is allowed once the app is built.
        saves.index = (short) v;
    }

    public static void setLevel(int generation, GameObject record)
    {
        // The generation a record starts with; the newer of the two stores is kept at start.
        record.values[1] = generation;
    }

    public static void syncRecord(int mode, GameObject record)
    {
        // Mode 0 loads the record store named in refs[1], mode 1 writes it, one generation newer:
        // after the CRC, the entry count and the generation, then each entry. A missing or damaged
        // record leaves the node as it is.
        GameObject stream = new GameObject((MidletMain) record.refs[1], (byte) mode, GameObject2.countLeaves(record));
        if (mode != 0)
        {
            record.values[1]++;
            GameObject2.writeInt(record.values[0], stream);
            GameObject2.writeInt(record.values[1], stream);
            for (int i = 0; i < record.values[0]; i++)
                GameCanvas.writePacket(stream, ((GameObject[]) record.refs[0])[i]);
        }
        else if (stream.refs[0] != null)
        {
            GameCanvas.readInt(stream);
            record.values[1] = GameCanvas.readInt(stream);
            for (int i = 0; i < record.values[0]; i++)
                GameObject2.readPacket(stream, ((GameObject[]) record.refs[0])[i]);
        }
        GameObject2.closeStream(stream);
    }

    public static void resetSlot(int i, GameObject saves)
    {
        // The settings entry i of the kept record applies: sound, language and the options node.
        GameObject2.readPacket(Sprite.getChild(i, saves), (GameObject) ((GameObject) getRoot().refs[9]).refs[12]);
    }

    public static void applyLoaded(GameObject cfg)
    {
        // Resource 2: export 0 the more-games id, export 1 the more-games mode.
        GameObject holder = (GameObject) ((GameObject) cfg.refs[0]).refs[0];
        GameCanvas.copyString((MidletMain) GameObject2.nextItem(0, holder), (MidletMain) cfg.refs[1]);
        cfg.values[2] = ((Integer) GameObject2.nextItem(1, holder)).intValue();
    }

    public static void prepareLoad(GameObject match)
    {
        // Sprite.resetSprite dropped the match's parts; the saved state is read into new ones:
        // the table, the rules, the physics (it sizes itself on the table) and the aim guide.
        // The players Sprite.initPattern made are reset first (TileImage.updateAll: the computer
        // gets its tables and level; the save then gives each its group).
        TileImage.updateAll(match);
        match.refs[4] = new GameObject(match, 70);
        match.refs[5] = new GameObject(match, 111);
        match.refs[1] = new GameObject(match, 97);
        match.refs[0] = new GameObject((GameObject) match.refs[4], 72);
    }

    public static void finishLoad(GameObject match)
    {
        // The save keeps where each ball is shown; the simulation starts from there, at rest, and
        // its ring (what the table view shows) from those places, as at a turn's start.
        Sprite[] balls = (Sprite[]) ((GameObject) match.refs[4]).refs[0];
        for (int i = 0; i < balls.length; i++)
        {
            balls[i].worldX = balls[i].screenX;
            balls[i].worldY = balls[i].screenY;
        }
        TileImage.resetNode((GameObject) match.refs[1]);
    }

    public static void commit(GameObject slot)
    {
        // Continue (-112) found the kept match of slot over: it is dropped from the save.
        GameObject saves = (GameObject) ((GameObject) getRoot().refs[9]).refs[2];
        Sprite.updateFlags(false, Sprite.getChild(1, saves));
        syncRecord(1, (GameObject) saves.refs[0]);
    }

    // The cue ball in hand is put down (Sprite.leaveState 106): the table view (tag 64) lets go
    // of the ways it was pushed (GameCanvas.selectTab).
    public static void refreshAll(GameObject node)
    {
        for (int i = 0; i < ((boolean[]) node.refs[5]).length; i++)
        {
            ((boolean[]) node.refs[5])[i] = false;
        }
    }

    // A frame of the table view (tag 64; Sprite.processInput passes it): the balls where the
    // frame of the physics' ring being shown has them, the ghost ball, the cue ball in hand.
    public static void initLinks(GameObject node)
    {
        for (int i = 0; i < 16; i++)
        {
            GameObject2.updateSlot(i, node);
        }
        GameObject2.updateState(node);
        if (getScreenState((GameObject) node.refs[9]) == 2)
        {
            TileImage.flushMenu(node);
        }
        GameCanvas.invalidate(node);
    }

    // The list-class override of prepareTarget (tags 38/48/93/121/130), and the tag-64 setter.
    public static void prepare(GameObject node)
    {
        switch (node.count)
        {
        case 64:
        {
            if (GameCanvas.guardDraw)
            {
                return;
            }
            // The table view's art, resource 8 (a dependency of the game screen's layout, which
            // keeps it loaded): the balls by kind (refs[27]), the ghost ball (refs[18]), the cue
            // ball in hand (refs[32], a child of the view), the guide's colours (refs[35], [36]);
            // refs[4] keeps the rest (the table, the cue's colour).
            GameObject manager = (GameObject) ((GameObject) getRoot().refs[9]).refs[4];
            GameObject entry = GameCanvas.loadResource(262152, manager);
            GameObject art = (GameObject) entry.refs[0];
            for (int i = 0; i < 4; i++)
            {
                ((TileImage[]) node.refs[27])[i] = (TileImage) GameObject2.nextItem(i, art);
            }
            node.refs[18] = GameObject2.nextItem(4, art);
            node.refs[32] = GameObject2.nextItem(5, art);
            GameObject2.linkNode(node, (GameObject) node.refs[32]);
            GameObject2.setEnabledFlag(false, node);
            node.refs[35] = GameObject2.nextItem(8, art);
            node.refs[36] = GameObject2.nextItem(9, art);
            node.refs[4] = art;
            TileImage.releaseResource(entry, manager);
            return;
        }

        default:
            releaseResources(node);
            return;
        }
    }

    // A screen's prepare: its layout (resource values[1]) is loaded, and the hold of an earlier
    // prepare let go; refs[2] keeps the holder, whose exports are the screen's widgets.
    public static void releaseResources(GameObject node)
    {
        if (node.count == 21)
        {
            // The ticker of the screen being bound (Sprite.bindChildren): it scrolls the text in
            // export 3 of that screen's layout, a pixel each 25 ms once a second has passed, when
            // the text is wider than its window (GameObject2.setParent).
            GameObject2.setParent((GameObject) GameObject2.nextItem(3, (GameObject) ((GameObject) getRoot().refs[5]).refs[2]), node);
            return;
        }
        GameObject manager = (GameObject) ((GameObject) getRoot().refs[9]).refs[4];
        GameObject entry = GameCanvas.loadResource(node.values[1], manager);
        if (node.refs[2] != null)
        {
            TileImage.releaseResource(entry, manager);
        }
        node.refs[2] = entry.refs[0];
    }

    // A screen's bind, once ready: layout export 0 is its content (refs[5]) under the app root,
    // exports 1 and 2 are the buttons of its soft keys refs[4] (action 5) and refs[3] (action 6);
    // the screen takes the root's events (refs[5]) and its content the focus.
    public static void resetAll(GameObject node)
    {
        GameObject root = getRoot();
        GameObject layout = (GameObject) node.refs[2];
        node.refs[5] = GameObject2.nextItem(0, layout);
        ((GameObject) node.refs[4]).refs[0] = GameObject2.nextItem(1, layout);
        ((GameObject) node.refs[3]).refs[0] = GameObject2.nextItem(2, layout);
        GameObject2.linkNode(root, node);
        root.refs[5] = node;
        root.sequence[2] = 0;
        GameObject manager = (GameObject) ((GameObject) root.refs[9]).refs[4];
        switch (node.count)
        {
        case 29:
        case 31:
        case 105:
        {
            // The shared layouts of the dialogs and pages: the screen's confirm and back commands
            // go on the buttons, its texts (main strings: a dialog's title, a page's heading; screen
            // strings: a page's body) on exports 3 and 4.
            ((GameObject) GameObject2.nextItem(1, layout)).sequence[4] = (short) node.values[10];
            ((GameObject) GameObject2.nextItem(2, layout)).sequence[4] = (short) node.values[8];
            GameObject texts = GameCanvas.loadResource(-2146435044, manager);
            GameCanvas.setText((MidletMain) GameObject2.nextItem(node.count == 105 ? node.values[6] : node.values[0], (GameObject) texts.refs[0]),
                    (GameObject) GameObject2.nextItem(3, layout));
            TileImage.releaseResource(texts, manager);
            if (node.count == 105)
            {
                GameCanvas.setText((MidletMain) GameObject2.nextItem(node.values[7], (GameObject) ((GameObject) node.refs[11]).refs[0]),
                        (GameObject) GameObject2.nextItem(4, layout));
            }
            break;
        }

        case 91:
            // Options: the choices of exports 4 (sound) and 5 (aim guide) show the current state,
            // item 0 on, item 1 off.
            Sprite.setStep(((GameObject) ((GameObject) root.refs[9]).refs[8]).mode != 0 ? 0 : 1, false,
                    (GameObject) GameObject2.nextItem(4, layout));
            Sprite.setStep(((GameObject) ((GameObject) root.refs[9]).refs[12]).mode != 0 ? 0 : 1, false,
                    (GameObject) GameObject2.nextItem(5, layout));
            break;
        }
        TileImage.relinkChildren((GameObject) node.refs[5], root);
    }

    // The channel keeps its owner in parent.
    public static void setOwner(GameObject2 owner, GameObject2 channel)
    {
        channel.parent = owner;
    }

    // Plays sound `sound` as GameObject2.playSound does, but leaves a loop of the same sound
    // running. -1 is no sound, as in GameObject2.playSound; the tag-87 constructor passes it.
    public static void notifyFocus(int sound, boolean loop, GameObject node)
    {
        GameObject2 slot = (GameObject2) node.refs[0];
        if (sound == -1 || slot.parent != null && slot.tail.index != 0 && GameCanvas.wasStarted(slot.tail)
                && slot.parent == GameObject2.nextItem(sound, (GameObject) ((GameObject) ((GameObject) node.refs[1]).refs[0]).refs[0]))
        {
            return;
        }
        GameObject2.playSound(sound, loop, node);
    }

    // ---- Physics and AI

    // The cue ball's speed at full power, 5.0 table widths a second.
    static final int TOP_SPEED = 327680;

    // The pair table refs[13] (larger id first) holds the time up to which a pair is known not to
    // touch; a pair needs testing when that is before time (cleared rows hold -65536).
    public static boolean needsTest(int idA, int idB, int time, GameObject phys)
    {
        int[][] pairs = (int[][]) phys.refs[13];
        return (idA > idB ? pairs[idA][idB] : pairs[idB][idA]) < time;
    }

    // One leg of a bank or kick shot of the computer (GameObject2.step). With direct, from
    // strikes the ball via and sends it on to to (a straight shot, GameCanvas.canReach);
    // otherwise a ball runs from from to the cushion point via and on from there to to, and
    // must turn there by 10 degrees at least (a ball that only grazes the cushion, or lies on it,
    // makes no bank; TileImage.scoreCell cannot score a turn of 2 degrees or less).
    public static boolean canPass(Sprite from, Sprite via, Sprite to, boolean direct, GameObject ai)
    {
        if (direct)
        {
            return GameCanvas.canReach(from, via, to, ai);
        }
        return GameCanvas.angleScore(from, via, to, ai) <= 11141120 && !TileImage.isPathBlocked(from, via, ai)
                && !TileImage.isPathBlocked(via, to, ai);
    }

    // Starts a shot candidate (tags 41 and 4) of the computer: score id in values[3], the
    // target ball in visible, where the cue ball stands in values[0..1] (with ball in hand, where
    // it goes), and in values[2] the power for the way cue -> target -> pocket: 0.1, and 0.06 a
    // table width, the second part counted twice as the target gets only part of the cue ball's
    // speed. The callers then set
    // the aim point refs[1] and the direction refs[0].
    public static void initBody(int id, Sprite cue, Sprite target, Sprite pocket, GameObject candidate, GameObject ai)
    {
        GameObject table = (GameObject) TileImage.getParent((GameObject) ((GameObject) getRoot().refs[9]).refs[5]).refs[4];
        int way = Sprite.distanceBetween(cue, target, table) + (Sprite.distanceBetween(target, pocket, table) << 1);
        int power = 6554 + (int) ((long) way * 3932 >> 16);
        candidate.values[3] = id;
        candidate.visible = (short) target.id;
        candidate.values[0] = cue.worldX;
        candidate.values[1] = cue.worldY;
        candidate.values[2] = power < 65536 ? power : 65536;
    }

    // After two balls meet, neither may go faster than the hardest shot (copyMetrics).
    public static void clampSprite(Sprite ball)
    {
        int speed = TileImage.computeSqrt(16, (int) ((long) ball.dx * ball.dx >> 16) + (int) ((long) ball.dy * ball.dy >> 16));
        if (speed > TOP_SPEED)
        {
            ball.dx = (int) ((long) ball.dx * TOP_SPEED / speed);
            ball.dy = (int) ((long) ball.dy * TOP_SPEED / speed);
        }
    }

    // Ball b has dropped: the rules node marks it in refs[0], one flag per ball for the shot
    // (Sprite.computeButtons reads 0, the cue ball, and 8).
    // The match's list of what happened in the shot, up to 50 events (Sprite.resetRound empties
    // it): refs[7] holds kind << shift | id, refs[8] the physics time, values[0] the count. Kinds: 0
    // two balls met (id = first << 8 | second), 1 a ball met a cushion or jaw, 2 a ball dropped;
    // 4 is added when the ball was at y >= 1.5.
    public static void logEvent(int kind, int id, int shift, GameObject match)
    {
        if (match.values[0] < 50)
        {
            ((int[]) match.refs[7])[match.values[0]] = kind << shift | id;
            ((int[]) match.refs[8])[match.values[0]] = ((GameObject) match.refs[1]).values[2];
            match.values[0]++;
        }
    }

    public static boolean canReach(Sprite ball, int target, GameObject node)
    {
        // Called only by TileImage.markDirty, which nothing calls.
        return false;
    }

    // Counts in weight the cushions a ball has met since it last rested (GameObject2.moveNode
    // puts -1 back when it stops).
    public static void markLocked(Sprite ball)
    {
        ball.weight = ball.weight < 0 ? 1 : ball.weight + 1;
    }

    // Always on the match (tag 73): TileImage.onCushionContact passes phys.refs[9]. Ball id met a
    // cushion or a jaw, f when it was at y >= 1.5 (logEvent kind 1 or 5).
    public static void onCushionContact(int id, boolean f, GameObject match)
    {
        if (GameCanvas.guardMatch)
        {
            return;
        }
        logEvent(f ? 5 : 1, id, 16, match);
        noteCushionContact(id, f, (GameObject) match.refs[5]);
    }

    // The cue ball's velocity for the cue (tag 54): the aim, (0, 0, -1) turned by the
    // cue's rotation refs[2] (TileImage.alignTo), times the power values[2] of TOP_SPEED.
    public static void copyMetrics(GameObject outVec, GameObject cue)
    {
        Sprite.rotateVector(outVec, 0, 0, -65536, 16, (GameObject) cue.refs[2]);
        int speed = (int) ((long) cue.values[2] * TOP_SPEED >> 16);
        outVec.values[0] = (int) ((long) outVec.values[0] * speed >> 16);
        outVec.values[1] = 0;
        outVec.values[2] = (int) ((long) outVec.values[2] * speed >> 16);
    }

    // Puts the ball on the table at (x, y), at rest and out of any pocket.
    public static void placeBall(int x, int y, Sprite ball)
    {
        TileImage.setCell(x, y, ball);
        ball.anchor = null;
        ball.flags = 1;
        TileImage.setVelocity(0, 0, ball);
    }

    // Turns the cue (tag 54) to angle about the vertical, as TileImage.alignTo does for a
    // direction: its aim (0, 0, -1) then points that way.
    public static void setRotation(int angle, GameObject aim)
    {
        TileImage.transformInto(unitY(16), angle, 16, (GameObject) aim.refs[2]);
        aim.index = 1;
    }

    public static void updateFacing(GameObject a, GameObject b)
    {
        // Called only by Sprite.updateBody, which nothing calls.
    }

    public static void updateContacts(GameObject a, GameObject b, GameObject c)
    {
        // Called only by Sprite.updateBody, which nothing calls.
    }

    // Resolves the earliest contact of the list refs[1] (tag 98, kept in time order): every ball
    // in motion goes on to that time, the two bodies exchange the impulse (Sprite.updateRoute)
    // and the match hears of it. The balls hit move on from there in the rest of the step and are
    // tested again against everything; the other contacts of the list are dropped and their
    // balls tested again.
    public static void updateLinks(GameObject phys)
    {
        GameObject list = (GameObject) phys.refs[1];
        GameObject contact = ((GameObject[]) list.refs[1])[0];
        int time = contact.values[0];
        Sprite host = (Sprite) contact.refs[2];
        Sprite other = (Sprite) contact.refs[1];
        GameObject table = (GameObject) ((GameObject) phys.refs[9]).refs[4];
        for (int i = 0; i < table.values[0]; i++)
        {
            Sprite ball = ((Sprite[]) table.refs[0])[i];
            if ((ball.flags & 6) != 0)
            {
                ball.worldX += (int) ((long) ball.dx * time >> 16);
                ball.worldY += (int) ((long) ball.dy * time >> 16);
            }
        }
        phys.values[2] += time;
        phys.values[1] -= time;
        if (GameCanvas.isBall(host) && (host.flags & 6) != 0)
        {
            host.screenX = host.worldX;
            host.screenY = host.worldY;
        }
        if ((other.flags & 6) != 0)
        {
            other.screenX = other.worldX;
            other.screenY = other.worldY;
        }
        Sprite.updateRoute(contact, phys);
        if (GameCanvas.isBall(host))
        {
            GameObject2.onBallContact(host, other, phys.values[2], phys);
            host.dirty = true;
            host.visible = true;
            TileImage.clearRow(host.id, phys);
        }
        else
        {
            TileImage.onCushionContact(other, phys.values[2], phys);
        }
        other.dirty = true;
        other.visible = true;
        TileImage.clearRow(other.id, phys);
        for (int i = 1; i < list.values[0]; i++)
        {
            GameObject dropped = ((GameObject[]) list.refs[1])[i];
            ((Sprite) dropped.refs[1]).visible = true;
            ((Sprite) dropped.refs[2]).visible = true;
        }
        list.values[0] = 0;
        phys.index = 0;
    }

    public static void updateFlagsFor(GameObject node)
    {
        // The shot's result in the mode where any ball may be hit first (slot 2,
        // GameObject2.updateAndGetSize): the eight-ball result, in which Sprite.computeButtons
        // itself lets the 8 end nothing in this mode (TileImage.canUpdate and Sprite.canAttach
        // let any ball be hit first).
        Sprite.computeButtons(node);
    }

    public static void refreshState(GameObject node)
    {
        // The rules of game type 1 (GameObject2.updateAndGetSize); GameCanvas.getGameType is always 0.
    }

    public static void endTurn(GameObject node)
    {
        switch (node.count)
        {
        case 73:
            if (GameCanvas.guardMatch)
            {
                return;
            }
            // The balls have stopped and the rules have judged the shot (the caller ran
            // GameObject2.updateAndGetSize and set index if the match is won or lost). Unless it
            // is over, the next shot is set up: Sprite.resetRound passes the turn on bit 2 of the
            // result or keeps it, puts back the cue ball for a ball in hand (0x100 anywhere, 0x200
            // behind the head string) and the 8 on its spot (0x400). An ended match keeps the
            // result in its rules for the result screen.
            if (node.index == 0)
            {
                Sprite.resetRound(((GameObject) node.refs[5]).values[3], node);
            }
            return;

        case 111:
            if (GameCanvas.guardTurn)
            {
                return;
            }
            break;
        }
    }

    public static void resetRules(GameObject rules)
    {
        if (GameCanvas.guardTurn)
        {
            return;
        }
        // A new rack (TileImage.refreshScreen, after rackBalls, once Sprite.initPattern has made
        // the players without a group): a new shot (GameCanvas.startShot) whose kind is the
        // break, this shot and the next one. values[6] is how many balls the rack has.
        rules.values[6] = ((GameObject) ((GameObject) rules.refs[2]).refs[4]).values[0];
        rules.values[8] = 2;
        GameCanvas.startShot(rules);
    }

    // Every pair untested, no contact waiting, no step under way.
    public static void resetPhysics(GameObject phys)
    {
        if (GameCanvas.guardPhysics)
        {
            return;
        }
        for (int row = 0; row < phys.values[0]; row++)
        {
            TileImage.clearRow(row, phys);
        }
        ((GameObject) phys.refs[1]).values[0] = 0;
        phys.values[1] = 0;
    }

    public static void resetPanel(GameObject node)
    {
        switch (node.count)
        {
        case 27:
        {
            // The computer's tables come with the loader's globals (resource 22, kept by the
            // tag-65 node in slot 0 of the app context): slot 4 holds export 0, the outputs of the
            // 27 fuzzy rules, and export 1; export 2 is the curve of GameObject2.interpolate,
            // export 3 the hit chances by level (low and high per level, in percent).
            GameObject globals = (GameObject) ((GameObject) getRoot().refs[9]).refs[0];
            node.refs[8] = new GameObject((GameObject) GameObject2.nextItem(2, (GameObject) globals.refs[1]),
                    ((GameObject[]) globals.refs[2])[4], ((int[]) globals.refs[3])[4]);
            node.refs[2] = GameObject2.nextItem(3, (GameObject) globals.refs[1]);
            // Its level is the game settings' (tag 55 values[1]: 0 easy, 1 hard, commands 3 and 4).
            node.values[2] = ((GameObject) ((GameObject) getRoot().refs[9]).refs[5]).values[1];
        }
        // Falls through: a player starts a match without a group.
        case 33:
            node.values[0] = -1;
            return;

        case 38:
            if (GameCanvas.guardMain)
            {
                return;
            }
            break;

        case 126:
            if (GameCanvas.guardDraw)
            {
                return;
            }
            break;
        }
    }

    // ---- Setters seen only in the guarded default sequences of TileImage.dispatchOp

    public static void attachSprite(Sprite s, GameObject node)
    {
        if (GameCanvas.guardDraw)
        {
            return;
        }
    }

    public static void bindDisplay(GameObject display, GameObject node)
    {
        if (GameCanvas.guardDraw)
        {
            return;
        }
        // The HUD (tag 126) takes its panel, export 0 of resource 9 (kept loaded by the game
        // screen's layout), and keeps the power meter and its marker (TileImage.linkGroups), the
        // meter hidden until the power is set.
        GameObject manager = (GameObject) ((GameObject) getRoot().refs[9]).refs[4];
        GameObject entry = GameCanvas.loadResource(294921, manager);
        GameObject panel = (GameObject) entry.refs[0];
        GameObject2.linkNode(node, (GameObject) GameObject2.nextItem(0, panel));
        TileImage.linkGroups(panel, node);
        GameCanvas.setVisible(false, (GameObject) node.refs[11]);
        TileImage.releaseResource(entry, manager);
    }

    public static void setColumn(int c, GameObject node)
    {
        if (GameCanvas.guardDraw)
        {
            return;
        }
    }

    public static void clearInput(GameObject node)
    {
        switch (node.count)
        {
        case 38:
            if (GameCanvas.guardMain)
            {
                return;
            }
            break;

        case 64:
        case 126:
            if (GameCanvas.guardDraw)
            {
                return;
            }
            break;
        }
    }

    public static void drawTable(GameObject display, GameObject node)
    {
        if (GameCanvas.guardDraw)
        {
            return;
        }
        // The table under all else, scrolled by sequence[1]: its wood, then its cloth 13 in.
        GameObject art = (GameObject) node.refs[4];
        drawImage((TileImage) GameObject2.nextItem(6, art), (short) 0, (short) -node.sequence[1], display);
        drawImage((TileImage) GameObject2.nextItem(7, art), (short) 13, (short) (13 - node.sequence[1]), display);
    }

    public static void drawHeader(GameObject display, GameObject node)
    {
        if (GameCanvas.guardDraw)
        {
            return;
        }
    }

    public static void drawFooter(GameObject display, GameObject node)
    {
        if (GameCanvas.guardDraw)
        {
            return;
        }
    }

    public static void drawCue(GameObject display, boolean f, GameObject node)
    {
        if (GameCanvas.guardDraw)
        {
            return;
        }
        // The cue while it is aimed, loaded and played (states 3 to 5): behind the cue ball,
        // against its aim (Sprite.conjugate), values[0] back from the ball's centre (the stroke,
        // Sprite.updateSpeed), 0.6 long.
        GameObject match = (GameObject) node.refs[9];
        int state = getScreenState(match);
        if (state < 3 || state > 5)
        {
            return;
        }
        GameObject cue = (GameObject) ((GameObject) match.refs[2]).refs[0];
        GameObject dir = Sprite.conjugate(2, cue);
        Sprite ball = ((Sprite[]) ((GameObject) match.refs[4]).refs[0])[0];
        int near = cue.values[0];
        int far = near + 39322;
        short x0 = GameCanvas.toScreenX(ball.screenX - (int) ((long) dir.values[0] * near >> 16), node);
        short y0 = (short) (Sprite.toScreenY(ball.screenY - (int) ((long) dir.values[2] * near >> 16), node) - node.sequence[1]);
        short x1 = GameCanvas.toScreenX(ball.screenX - (int) ((long) dir.values[0] * far >> 16), node);
        short y1 = (short) (Sprite.toScreenY(ball.screenY - (int) ((long) dir.values[2] * far >> 16), node) - node.sequence[1]);
        Sprite.drawLine(x0, y0, x1, y1, (short[]) GameObject2.nextItem(10, (GameObject) node.refs[4]), display);
    }

    public static void redraw(GameObject node)
    {
        if (GameCanvas.guardDraw)
        {
            return;
        }
    }

    public static void refreshLabels(GameObject node)
    {
        if (GameCanvas.guardMain)
        {
            return;
        }
        // The game screen's texts (refs[10]): the game strings, resource 30 in the language
        // chosen (a dependency of its layout, which keeps it loaded).
        GameObject manager = (GameObject) ((GameObject) getRoot().refs[9]).refs[4];
        GameObject entry = GameCanvas.loadResource(-2146107362, manager);
        MidletMain[] texts = (MidletMain[]) node.refs[10];
        for (int i = 0; i < texts.length; i++)
        {
            texts[i] = (MidletMain) GameObject2.nextItem(i, (GameObject) entry.refs[0]);
        }
        TileImage.releaseResource(entry, manager);
    }

    public static void closePanel(GameObject node)
    {
        if (GameCanvas.guardMain)
        {
            return;
        }
    }

    public static void updateTurn(GameObject node)
    {
        if (GameCanvas.guardMain)
        {
            return;
        }
        // Whose turn it is and his group, on the game screen's ticker.
        TileImage.showText(TileImage.buildMessage(node), node);
    }

    public static void startMatch(GameObject node)
    {
        if (GameCanvas.guardMatch)
        {
            return;
        }
        // A new match (-99) in the mode of the game settings: the match reset, its players, its
        // pieces and the rack (state 0: the first turn).
        Sprite.resetSprite(node);
        TileImage.clearSlots(node);
        Sprite.initPattern(node);
        prepareLoad(node);
        TileImage.refreshScreen(node);
    }

    public static void resetBalls(GameObject node)
    {
        if (GameCanvas.guardMatch)
        {
            return;
        }
    }

    public static void resetBoard(GameObject node)
    {
        if (GameCanvas.guardMatch)
        {
            return;
        }
    }

    public static void setCue(int a, int b, int c, GameObject node)
    {
        if (GameCanvas.guardMatch)
        {
            return;
        }
    }

    public static void stopBalls(GameObject node)
    {
        if (GameCanvas.guardPhysics)
        {
            return;
        }
    }

    public static void noteBallContact(int a, int b, boolean f, GameObject node)
    {
        if (GameCanvas.guardTurn)
        {
            return;
        }
        // Balls a and b have met (the rules' side of the match's contact, GameCanvas.onBallContact;
        // f: b was at y >= 1.5). The cue ball's first contact decides whether the shot is legal:
        // TileImage.canUpdate (own group, the 8 once the group is cleared, any but the 8 on an
        // open table) adds the foul bits 4 or 8; Sprite.computeButtons reads alpha.
        node.values[0]++;
        if (node.values[4] == 18 && (a == 0 || b == 0))
        {
            node.values[4] = a == 0 ? b : a;
            node.alpha = (short) (TileImage.canUpdate(node) ? 1 : 0);
        }
    }

    public static void noteCushionContact(int a, boolean f, GameObject node)
    {
        if (GameCanvas.guardTurn)
        {
            return;
        }
        // Ball a has met a cushion (the rules' side of the match's onCushionContact; f: at y >= 1.5).
        // A shot that meets neither a ball nor a cushion is the foul 0x20 of
        // Sprite.computeButtons.
        node.values[1]++;
    }

    public static void notePocketed(Sprite ball, GameObject node)
    {
        if (GameCanvas.guardTurn)
        {
            return;
        }
        // The ball has dropped (the rules' side of the match's GameObject2.onPocketed): it is marked
        // for the shot (Sprite.computeButtons reads 0, the cue ball, and 8, dominantSide the
        // groups) and the object balls are counted. One of the
        // shooter's group, or any but the 8 on an open table, keeps the turn (originY).
        ((boolean[]) node.refs[0])[ball.id] = true;
        if (ball.id != 0)
        {
            node.values[2]++;
            int group = ((GameObject) ((GameObject) node.refs[2]).refs[2]).values[0];
            if (ball.id != 8 && (group == -1 || group == Sprite.groupOf(ball.id)))
            {
                node.originY = 1;
            }
        }
    }

    public static void checkFoul(GameObject node)
    {
        if (GameCanvas.guardTurn)
        {
            return;
        }
    }

    public static void finishTurn(GameObject node)
    {
        if (GameCanvas.guardTurn)
        {
            return;
        }
    }
}
