import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameObject2 {

    public byte kind;
    /**
     * Read as a font table by glyphIndex: coords[1] is the first mapped character code, coords[2]
     * the number of mapped codes and coords[3] onward the glyph numbers, each masked to 0..255.
     */
    public short[] coords;
    public short[] buffer;
    public GameObject head;
    /**
     * Built only for kind 2; setEnabled(false) hands it to processCommand to stop it.
     */
    public GameObject tail;
    public GameObject2 parent;
    /**
     * getLineHeight reads the line height from next.coords[0], so a font needs next set before
     * text is wrapped.
     */
    public GameObject2 next;
    public TileImage image;
    /**
     * updateText uses this byte as the vertical gap added between wrapped lines.
     */
    public byte enabledFlag;

    /**
     * The kind byte picks which single child is built: kind 1 gets head and kind 2 gets tail,
     * while kind 0 and every other kind leave both null.
     */
    public GameObject2(int i) {
        kind = (byte)i;
        switch(i)
        {
        case 0:
            coords = null;
            break;

        case 1:
            head = new GameObject(15);
            break;

        case 2:
            tail = new GameObject(101);
            break;

        default:
            break;
        }
    }

    /**
     * Stores the flag as alpha 1 or 0; updateFlags, updateMarks and setFlag400 test an alpha
     * against zero.
     */
    public static void setActive(boolean active, GameObject node)
    {
        node.alpha = (short)(active ? 1 : 0);
    }

    /**
     * Maps a negative command code to a newly built screen object. Codes that only forward to
     * TileImage.handleCommand, and unknown codes, build nothing and fall back to
     * TileImage.findLinkedCommand.
     */
    public static GameObject buildItem(int command, GameObject node) {
        GameObject screen = null;
        GameObject dialog = null;
        GameObject message = null;
        GameObject menu = null;
        // Both lookups run for every command, although only the -13 and -8 cases use match and
        // only -7 uses settings.
        GameObject match = TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]);
        GameObject settings = (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5];
        switch(command)
        {
        case -78:
        case -53:
            TileImage.handleCommand(-99, node);
            break;

        case -75:
        case -74:
        case -73:
        case -72:
            message = new GameObject(105);
            // The offset -72 - command runs from 0 to 3 across the four codes; -74 gives 2, so the
            // two fields become 28 and 25.
            MidletMain.setFields(11, 622611, 26 + (-72 - command), 23 + (-72 - command), 0, 7, -97, 6, message);
            break;

        case -67:
            message = new GameObject(105);
            MidletMain.setFields(15, 622611, 18, 19, 0, 7, -97, 6, message);
            break;

        case -66:
        case -10:
            // Code -10 passes true to the constructor and -66 passes false; both then get the same
            // extent and the same child in refs[7].
            boolean enabled = command == -10;
            screen = new GameObject(enabled, 91);
            Sprite.setExtent(17, 557073, screen);
            screen.refs[7] = new GameObject(123);
            break;

        case -45:
            TileImage.handleCommand(-47, node);
            break;

        case -43:
            TileImage.handleCommand(25, node);
            break;

        case -26:
            screen = new GameObject(93);
            Sprite.setExtent(2, 425997, screen);
            break;

        case -14:
            dialog = new GameObject(29);
            Sprite.setFields(25, 655380, -28, -97, 9, dialog);
            break;

        case -13:
            dialog = new GameObject(29);
            // The third field is -29 or -96 depending on whether MidletMain.isOver reports the
            // current match.
            Sprite.setFields(24, 655380, MidletMain.isOver(match) ? -29 : -96, -97, 8, dialog);
            break;

        case -12:
            menu = new GameObject(137);
            Sprite.setExtent(9, 524304, menu);
            break;

        case -11:
            menu = new GameObject(1, 88);
            Sprite.setExtent(10, 491535, menu);
            menu.refs[7] = new GameObject(123);
            break;

        case -9:
            menu = new GameObject(59);
            Sprite.setExtent(19, 589842, menu);
            menu.refs[7] = new GameObject(123);
            break;

        case -8:
            screen = new GameObject(match, 38);
            Sprite.setExtent(37, 688149, screen);
            break;

        case -7:
            MidletMain.refreshPair(settings);
            menu = new GameObject(43);
            Sprite.setExtent(7, 458766, menu);
            menu.refs[7] = new GameObject(123);
            break;

        case -6:
            screen = new GameObject(121);
            Sprite.setExtent(3, 393228, screen);
            break;

        case -5:
            dialog = new GameObject(31);
            Sprite.setFields(5, 655380, -83, -84, 15, dialog);
            break;

        case -4:
            menu = new GameObject(76);
            Sprite.setExtent(18, 819225, menu);
            menu.refs[7] = new GameObject(123);
            break;

        case -3:
            menu = new GameObject(76);
            Sprite.setExtent(6, 819225, menu);
            menu.refs[7] = new GameObject(123);
            break;

        default:
            break;
        }
        // Each case fills at most one of the four locals, so the order of this chain only matters
        // for the fallback: when nothing was built, the linked command lookup supplies the result.
        if(dialog != null)
            screen = dialog;
        else
        if(message != null)
            screen = message;
        else
        if(menu != null)
            screen = menu;
        else
        if(screen == null)
            screen = TileImage.findLinkedCommand(command, node);
        return screen;
    }

    /**
     * Contact pass over all balls at clock values[2] + values[1]. Balls with visible set and a
     * flag in mask 70 are tested against the pocket they are anchored to, or else against the four
     * rails; then every ball still in play is paired with each later ball still in play, and only
     * pairs where at least one ball has visible set are tested.
     */
    public static void updateList(GameObject node)
    {
        // guardPhysics makes this, tick, refresh, markVisited and onBallContact return at once,
        // and getRestitution return 0.
        if(GameCanvas.guardPhysics)
            return;
        // markVisited forms the same sum, so needsTest sees one time for rail, pocket and pair
        // tests within a pass.
        int time = node.values[2] + node.values[1];
        GameObject table = (GameObject)((GameObject)node.refs[9]).refs[4];
        for(int j = 0; j < table.values[0]; j++)
        {
            Sprite ball = ((Sprite[])table.refs[0])[j];
            int ballId = ball.id;
            boolean marked = ball.visible;
            if(marked && (ball.flags & 70) != 0)
            {
                if(ball.anchor != null)
                    markVisited(ball, node);
                else
                    for(int l = 3; l >= 0; l--)
                    {
                        Sprite rail = ((Sprite[])table.refs[1])[l];
                        if(MidletMain.needsTest(ballId, rail.id, time, node))
                            GameCanvas.recordContact(rail, ball, node);
                    }

            }
            // Mask 2112 marks a ball out of play; such balls skip pair tests and keep their
            // visible flag.
            boolean pocketed = (ball.flags & 2112) != 0;
            if(!pocketed)
            {
                // Scanning only indexes above j brings each pair up once, from the lower-indexed
                // ball, and visible is cleared only after that ball's pairs are done.
                for(int i1 = table.values[0] - 1; i1 > j; i1--)
                {
                    Sprite other = ((Sprite[])table.refs[0])[i1];
                    boolean otherPocketed = (other.flags & 2112) != 0;
                    if(!otherPocketed && (marked || other.visible) && MidletMain.needsTest(ballId, other.id, time, node))
                        TileImage.connectCells(ball, other, node);
                }

                ball.visible = false;
            }
        }

    }

    /**
     * Returns false when ball index lies outside the rectangle from 0 to values[7] across and 0 to
     * values[1] down, or too close to another ball that carries a flag in mask 7; the ball itself
     * is skipped.
     */
    public static boolean isFree(int index, GameObject node)
    {
        Sprite ball = ((Sprite[])node.refs[0])[index];
        int x = ball.screenX;
        int y = ball.screenY;
        if(x < 0 || x > node.values[7] || y < 0 || y > node.values[1])
            return false;
        for(int l = 0; l < node.values[0]; l++)
        {
            if(l == index)
                continue;
            Sprite other = ((Sprite[])node.refs[0])[l];
            if((other.flags & 7) == 0)
                continue;
            int dx = x - other.screenX;
            int dy = y - other.screenY;
            // Squares are taken in 16.16 and shifted back, so 286 is a squared distance, about
            // 0.066 apart. Example: dx and dy of 0.05 (3277) give 163 + 163 = 326, which does not
            // block.
            if((int)((long)dx * dx >> 16) + (int)((long)dy * dy >> 16) < 286)
                return false;
        }

        return true;
    }

    /**
     * Draws the aim guide when the options object at root refs[9].refs[12] has a nonzero mode and
     * the screen state is 3 or 4: first the marker image at the object in refs[6], then one line
     * per aim segment, all lifted by sequence[1].
     */
    public static void applyEffect(GameObject graphics, GameObject node)
    {
        if(GameCanvas.guardDraw)
            return;
        // guideOff is true when mode is zero, and only a false value lets drawing go ahead.
        boolean guideOff = ((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[12]).mode == 0;
        if(!guideOff)
        {
            int state = MidletMain.getScreenState((GameObject)node.refs[9]);
            if(state == 3 || state == 4)
            {
                boolean shown = GameCanvas.isVisible((GameObject)node.refs[6]);
                if(shown)
                {
                    short x = getPosX((GameObject)node.refs[6]);
                    short y = (short)(getPosY((GameObject)node.refs[6]) - node.sequence[1]);
                    MidletMain.drawImage((TileImage)node.refs[18], x, y, graphics);
                }
                GameObject aim = (GameObject)((GameObject)node.refs[9]).refs[0];
                int segment = aim.values[0];
                // A true first boolean in aim.refs[0] lets the loop run down to segment 1;
                // otherwise it stops after segment 2. Example: values[0] 3 and a false flag draw
                // segments 3 and 2.
                int last = ((boolean[])aim.refs[0])[0] ? 0 : 1;
                for(; segment > last; segment--)
                {
                    short x0 = GameCanvas.toScreenX(Sprite.getCell(segment, 0, aim), node);
                    short y0 = Sprite.toScreenY(Sprite.getCell(segment, 1, aim), node);
                    short x1 = GameCanvas.toScreenX(Sprite.getCell(segment, 2, aim), node);
                    short y1 = Sprite.toScreenY(Sprite.getCell(segment, 3, aim), node);
                    y0 = (short)(y0 - node.sequence[1]);
                    y1 = (short)(y1 - node.sequence[1]);
                    // Segments that hasFlag reports use the colour array in refs[35], the rest the
                    // one in refs[36].
                    short rgb[] = GameCanvas.hasFlag(segment, aim) ? (short[])node.refs[35] : (short[])node.refs[36];
                    Sprite.drawLine(x0, y0, x1, y1, rgb, graphics);
                }

            }
        }
    }

    /**
     * Moves every ball that is dirty and has a flag in mask 70, from the highest index down. Balls
     * with a flag in mask 7 advance by the step in values[1] through moveNode; a ball carrying
     * flag 64 is passed to GameCanvas.updateFlags, set to flag 2048, marked clean and handed to
     * onPocketed with the clock in values[2].
     */
    public static void refresh(GameObject node)
    {
        if(GameCanvas.guardPhysics)
            return;
        GameObject table = (GameObject)((GameObject)node.refs[9]).refs[4];
        for(int i = table.values[0] - 1; i >= 0; i--)
        {
            Sprite ball = ((Sprite[])table.refs[0])[i];
            if(ball.dirty && (ball.flags & 70) != 0)
            {
                if((ball.flags & 7) != 0)
                {
                    moveNode(node.values[1], ball);
                } else
                if((ball.flags & 64) != 0)
                {
                    GameCanvas.updateFlags(ball, (GameObject)node.refs[9]);
                    ball.flags = 2048;
                    ball.dirty = false;
                    if((ball.flags & 64) == 0)
                        onPocketed(ball, node.values[2], (GameObject)node.refs[9]);
                }
                // Clearing index after a processed ball is what keeps tick looping; if no ball
                // needed work, the 1 that tick set survives unless another call clears it, and
                // tick's loop ends.
                node.index = 0;
            }
        }

    }

    /**
     * Runs physics sub-steps for one frame while index stays 0, Sprite.isReady reports the metrics
     * object in refs[10] not ready and TileImage.checkTimeout still allows time from the start
     * stamp, slack and baseline.
     */
    public static void tick(int elapsed, GameObject node)
    {
        if(GameCanvas.guardPhysics)
            return;
        int start = (int)System.currentTimeMillis();
        GameObject metrics = (GameObject)node.refs[10];
        int slack = metrics.values[1] - metrics.values[2];
        // Example: elapsed 100 gives baseline 100 / 32 + 1 = 4.
        int baseline = elapsed / 32 + 1;
        while(node.index == 0 && !Sprite.isReady((GameObject)node.refs[10]) && TileImage.checkTimeout(start, slack, baseline, node))
        {
            // Set before refresh so the loop stops unless a processed ball clears it again.
            node.index = 1;
            // A remaining step of 66 or less (about 0.001 in 16.16) counts as used up and is
            // replaced by a fresh step of 2097, about 0.032.
            if(node.values[1] <= 66)
                node.values[1] = 2097;
            refresh(node);
            // updateList runs after refresh and before the clock moves, so its tests read
            // values[2] + values[1] for the step just taken.
            updateList(node);
            // With contacts pending, MidletMain.updateLinks handles them; otherwise the whole step
            // is added to the clock in values[2] and the remaining step drops to 0.
            if(!MidletMain.isEmpty((GameObject)node.refs[1]))
            {
                MidletMain.updateLinks(node);
            } else
            {
                node.values[2] = node.values[2] + node.values[1];
                node.values[1] = 0;
            }
            // Only a finished step lets the sprites update and the metrics object advance a frame.
            if(node.values[1] <= 66)
            {
                Sprite.updateAll(node);
                Sprite.advanceFrame((GameObject)node.refs[10]);
            }
        }
    }

    /**
     * Maps the ratio (i - j) / k through an easing table held in refs[1].refs[0], returning a
     * 16.16 value from 0 to 0x10000. k must be nonzero.
     */
    public static int interpolate(int i, int j, int k, GameObject node)
    {
        int ratio = (int)(((long)(i - j) << 16) / k);
        int magnitude = ratio;
        boolean negative = ratio < 0;
        if(negative)
            magnitude = -ratio;
        // Ratios of 4.0 or more in size saturate: negative gives 0 and positive gives 0x10000.
        if(magnitude >= 0x40000)
        {
            if(negative)
                return 0;
            else
                return 0x10000;
        } else
        {
            // magnitude * 100 >> 16 is the ratio in hundredths (0 to 399 here, so the multiply
            // fits an int), and splitting it into tens and units rebuilds the same number.
            // Example: i - j = 3, k = 2 gives 1.5 (98304) and table entry 150.
            int eased = ((int[])((GameObject)node.refs[1]).refs[0])[(magnitude * 100 >> 16) / 10 * 10 + (magnitude * 100 >> 16) % 10];
            // Negative ratios mirror the table value around 0x10000.
            return negative ? 0x10000 - eased : eased;
        }
    }

    /**
     * Adds bits to the flag word values[5]: 128 when the rule object in rules.refs[1] is limited,
     * and 512 when that object has index 0, its first int is 0, its next three ints are each
     * neither 18 nor 0, the first boolean of its refs[0] object is false, that object's alpha is
     * nonzero and TileImage.isSelectable(3) agrees.
     */
    public static void updateFlags(GameObject rules, GameObject node)
    {
        // guardFoul makes this, updateMarks, setFlag40 and setFlag400 return without touching the
        // flag word.
        if(GameCanvas.guardFoul)
            return;
        boolean flag = TileImage.isLimited((GameObject)rules.refs[1]);
        if(flag)
            node.values[5] |= 128;
        GameObject lc2 = (GameObject)rules.refs[1];
        flag = lc2.index == 0;
        if(flag)
        {
            flag = ((int[])lc2.refs[1])[0] == 0;
            if(flag)
            {
                flag = ((int[])lc2.refs[1])[1] != 18 && ((int[])lc2.refs[1])[1] != 0;
                if(flag)
                {
                    flag = ((int[])lc2.refs[1])[2] != 18 && ((int[])lc2.refs[1])[2] != 0;
                    if(flag)
                    {
                        flag = ((int[])lc2.refs[1])[3] != 18 && ((int[])lc2.refs[1])[3] != 0;
                        if(flag)
                        {
                            flag = !((boolean[])((GameObject)lc2.refs[0]).refs[0])[0];
                            if(flag)
                            {
                                flag = ((GameObject)lc2.refs[0]).alpha != 0;
                                if(flag)
                                {
                                    flag = TileImage.isSelectable(3, lc2);
                                    if(flag)
                                        node.values[5] |= 512;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clamps the 16.16 input to the range -1.0 to 1.0 and looks up the angle for its size with
     * MidletMain.lookupIndex(16, ...); negative input returns 205887 minus the value for its
     * magnitude.
     */
    public static int acos(int cos)
    {
        if(cos > 0x10000)
            cos = 0x10000;
        else
        if(cos < -0x10000)
            cos = -0x10000;
        int angle;
        if(cos < 0)
            angle = -(MidletMain.lookupIndex(16, -cos) - 205887);
        else
            angle = MidletMain.lookupIndex(16, cos);
        return angle;
    }

    /**
     * Splits (x, y) into its part along (nx, ny) and the remainder, all 16.16; n must be unit
     * length for along to be a true projection. Results go to values[0] and values[2] of each
     * target, the slots stepAlong and updateTrack read as the two components of a direction.
     */
    public static void splitVector(int x, int y, int nx, int ny, GameObject along, GameObject across, GameObject node)
    {
        int dot = (int)((long)x * nx >> 16) + (int)((long)y * ny >> 16);
        byte shift = 16;
        along.values[0] = (int)((long)dot * nx >> shift);
        along.values[2] = (int)((long)dot * ny >> shift);
        // Example: v = (1.0, 1.0), n = (0, 1.0): dot is 1.0, along = (0, 1.0) and across = (1.0,
        // 0).
        across.values[0] = x - along.values[0];
        across.values[2] = y - along.values[2];
    }

    /**
     * Syncs marker slot of refs[8] with the trail bits read for that slot: bit 64 makes it active,
     * bit 2048 hides it, and a shown marker is moved to the trail point in refs[14] converted to
     * screen space.
     */
    public static void updateSlot(int slot, GameObject node)
    {
        if(GameCanvas.guardDraw)
            return;
        int bits = Sprite.readTrail(slot, (GameObject)node.refs[14], (GameObject)((GameObject)((GameObject)node.refs[9]).refs[1]).refs[10]);
        int active = (bits & 64) != 0 ? 1 : 0;
        boolean shown = (bits & 2048) == 0;
        int x = ((GameObject)node.refs[14]).values[0];
        int y = ((GameObject)node.refs[14]).values[2];
        short screenX = GameCanvas.toScreenX(x, node);
        short screenY = Sprite.toScreenY(y, node);
        GameObject marker = ((GameObject[])node.refs[8])[slot];
        // Visibility and the active flag are only written when they differ from the marker's
        // current state.
        if(GameCanvas.isVisible(marker) != shown)
            GameCanvas.setVisible(shown, marker);
        if(marker.visible != active)
            Sprite.setFlagL(active != 0, marker);
        if(shown)
        {
            marker.index = (short)active;
            setPos(screenX, screenY, marker);
        }
    }

    /**
     * Shows the marker in refs[6] at the aim point only when the options mode is nonzero, the
     * screen state is 3 or 4 and the aim object's index is nonzero; visibility is written on every
     * call, so the marker hides as soon as any condition fails.
     */
    public static void updateState(GameObject node)
    {
        if(GameCanvas.guardDraw)
            return;
        GameObject aim = (GameObject)((GameObject)node.refs[9]).refs[0];
        boolean shown = false;
        if(((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[12]).mode != 0)
        {
            int state = MidletMain.getScreenState((GameObject)node.refs[9]);
            shown = (state == 3 || state == 4) && aim.index != 0;
        }
        if(shown)
        {
            Sprite point = (Sprite)aim.refs[4];
            setPos(GameCanvas.toScreenX(point.screenX, node), Sprite.toScreenY(point.screenY, node), (GameObject)node.refs[6]);
        }
        GameCanvas.setVisible(shown, (GameObject)node.refs[6]);
    }

    /**
     * Stores the selection as 1 or 0 in sequence[1] and returns early when it is unchanged.
     * Selecting first sends a release for the key held in values[1] (onKey ignores 0), then
     * resizes the bounds in refs[8] and runs updateAnim; deselecting only resizes.
     */
    public static void setSelected(boolean selected, GameObject node)
    {
        if(node.sequence[1] == (selected ? 1 : 0))
            return;
        node.sequence[1] = (short)(selected ? 1 : 0);
        if(selected)
        {
            onKey(node.values[1], true, node);
            short bounds[] = (short[])node.refs[8];
            short size[] = GameCanvas.makeBounds(GameCanvas.getWidth(node), MidletMain.getHeight(node));
            bounds[0] = size[0];
            bounds[1] = size[1];
            updateAnim(node);
            return;
        }
        short size[] = GameCanvas.makeBounds(GameCanvas.getWidth(node), MidletMain.getHeight(node));
        short bounds[] = (short[])node.refs[8];
        bounds[0] = size[0];
        bounds[1] = size[1];
    }

    /**
     * Classes the larger absolute velocity component: above 0x15555 (about 1.333) gives 2, above
     * 43690 (about 0.667) gives 1, otherwise 0. Example: dx 1.0 (65536) and dy 0 give 1.
     */
    public static int classifyDistance(Sprite ball)
    {
        int absDx = ball.dx;
        if(absDx < 0)
            absDx = -absDx;
        int absDy = ball.dy;
        if(absDy < 0)
            absDy = -absDy;
        boolean flag = absDx > 0x15555;
        if(!flag)
            flag = absDy > 0x15555;
        if(flag)
            return 2;
        flag = absDx > 43690;
        if(!flag)
            flag = absDy > 43690;
        if(flag)
            return 1;
        else
            return 0;
    }

    /**
     * Big-endian: the first byte read becomes the high half. Masking with 65280 and 0xff drops the
     * sign extension of the signed bytes, so bytes 0x12, 0x34 give 0x1234 and 0xFF, 0x80 give
     * (short)0xFF80.
     */
    public static short readShort(GameObject node)
    {
        return (short)((short)((GameCanvas.readByte(node) << 8) & 65280) | GameCanvas.readByte(node) & 0xff);
    }

    public static void setScreenState(int state, GameObject node)
    {
        node.values[9] = state;
    }

    /**
     * Tag 3 is only reset and re-parented. Other tags first undo the old attachment by restoring
     * the values saved in sequence[3] and sequence[4], reset when either the old or the new parent
     * is set, and on attaching save a fresh lane index and slot size into those two slots before
     * resetting values[0] to values[2].
     */
    public static void setParent(GameObject parentNode, GameObject node)
    {
        if(node.count != 3)
        {
            if(node.refs[5] != null)
            {
                MidletMain.markDirtyWith(node.sequence[3], node);
                Sprite.setOffset(node.sequence[4], node);
            }
            if(node.refs[5] != null || parentNode != null)
            {
                processCommand(node);
                node.refs[5] = parentNode;
            }
            if(parentNode != null)
            {
                // These two saved values are what the next detach restores, so they are written on
                // every attach, after refs[5] already holds the new parent that computeSlotSize
                // measures.
                node.sequence[3] = TileImage.getLaneIndex(node);
                node.sequence[4] = computeSlotSize(node);
                node.values[2] = 25;
                node.values[0] = -1;
                node.values[1] = 0;
                // A timer of 1000 is armed when the node does not fit its width.
                if(!TileImage.fitsWidth(node))
                    TileImage.setTimer(1000, node);
            }
            return;
        }
        processCommand(node);
        node.refs[5] = parentNode;
    }

    /**
     * Writes sequence[4], the slot setParent uses to hold the slot size while attached.
     */
    public static void setAlpha(byte alpha, GameObject node)
    {
        node.sequence[4] = alpha;
    }

    /**
     * Sets bit 32 of the flag word when bit 4 is already set, a ball is held in refs[0],
     * rules.alpha is nonzero, and either the boolean table in rules.refs[0] is true at that ball's
     * id or the limited rule object's second int equals that id.
     */
    public static void updateMarks(GameObject rules, GameObject node)
    {
        if(GameCanvas.guardFoul)
            return;
        GameObject lc2 = (GameObject)rules.refs[1];
        if((node.values[5] & 4) == 4 && node.refs[0] != null && rules.alpha != 0
                && (((boolean[])rules.refs[0])[((Sprite)node.refs[0]).id]
                    || TileImage.isLimited(lc2) && ((int[])lc2.refs[1])[1] == ((Sprite)node.refs[0]).id))
            node.values[5] |= 32;
    }

    /**
     * Hides the row at index, shifts the later rows down one place and re-places each at index *
     * height using the removed row's height for all, then lowers the count in values[1] and
     * refreshes options and scroll. Example: count 4, index 1: rows 2 and 3 move to places 1 and 2
     * at y = h and 2h.
     */
    public static void removeChild(GameObject node, int index)
    {
        GameCanvas.setVisible(false, ((GameObject[])node.refs[4])[index]);
        int count = node.values[1];
        short height = MidletMain.getHeight(((GameObject[])node.refs[4])[index]);
        for(; index < count - 1; index++)
        {
            ((GameObject[])node.refs[4])[index] = ((GameObject[])node.refs[4])[index + 1];
            TileImage.place((short)0, (short)(index * height), ((GameObject[])node.refs[4])[index]);
        }

        node.values[1] = count - 1;
        TileImage.tallyOptions(node);
        TileImage.applyScroll(node);
    }

    /**
     * setPos keeps the left edge in originY and the top edge in flags, so getPosX and getPosY read
     * back the point given to setPos minus 4.
     */
    public static short getPosX(GameObject node)
    {
        return node.originY;
    }

    public static GameObject[] createPair(GameObject node)
    {
        GameObject pair[] = new GameObject[2];
        pair[0] = new GameObject(18, 122);
        pair[1] = new GameObject(365, 122);
        return pair;
    }

    public static short getPosY(GameObject node)
    {
        return node.flags;
    }

    public static void writeInt(int value, GameObject node)
    {
        writeIntTo(value, node);
    }

    /**
     * Raises the count first, then moves rows from the end down to index up one place, re-placing
     * each at pos * height with the new child's height, and puts the child at index. The row array
     * in refs[4] needs room for the old count plus one. Example: count 2, index 0: row 1 moves to
     * 2, row 0 to 1, the child goes to 0.
     */
    public static void insertChild(GameObject node, GameObject child, int index)
    {
        GameCanvas.setVisible(true, child);
        int pos = node.values[1];
        node.values[1] = pos + 1;
        short height = MidletMain.getHeight(child);
        for(; pos > index; pos--)
        {
            ((GameObject[])node.refs[4])[pos] = ((GameObject[])node.refs[4])[pos - 1];
            TileImage.place((short)0, (short)(pos * height), ((GameObject[])node.refs[4])[pos]);
        }

        ((GameObject[])node.refs[4])[index] = child;
        TileImage.place((short)0, (short)(index * height), child);
        TileImage.tallyOptions(node);
        TileImage.applyScroll(node);
    }

    /**
     * Length of (values[0], values[1], values[2]) with bits fraction bits; each square is shifted
     * back by bits before summing. Example with bits 16: (3.0, 4.0, 0) gives sqrt(25.0) = 5.0.
     */
    public static int vectorLength(int bits, GameObject node)
    {
        int x = node.values[0];
        int y = node.values[1];
        int z = node.values[2];
        return TileImage.computeSqrt(bits, (int)((long)x * x >> bits) + (int)((long)y * y >> bits) + (int)((long)z * z >> bits));
    }

    /**
     * Rebuilds the flag word values[5] for the current shot and returns values[3]. Play mode 2
     * uses MidletMain.updateFlagsFor; otherwise game type 0 uses Sprite.computeButtons and type 1
     * MidletMain.refreshState, and other types leave the word as it was.
     */
    public static int updateAndGetSize(GameObject node)
    {
        if(GameCanvas.guardTurn)
            return 0;
        GameObject match = TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]);
        int type = GameCanvas.getGameType((GameObject)node.refs[2]);
        if(TileImage.getPlayMode(match) == 2)
            MidletMain.updateFlagsFor(node);
        else
        if(type == 0)
            Sprite.computeButtons(node);
        else
        if(type == 1)
            MidletMain.refreshState(node);
        // Bit 0x40000 is added when any flag is set and the player in match.refs[2] is the
        // computer, and bit 32768 when this node's mode is nonzero.
        if(node.values[5] != 0 && GameCanvas.isComputer((GameObject)match.refs[2]))
            node.values[5] |= 0x40000;
        if(node.mode != 0)
            node.values[5] |= 32768;
        TileImage.updateFlags(node);
        return node.values[3];
    }

    /**
     * Moves a node under parentNode. Tags in the case list own the link fields: refs[1] is the
     * parent, refs[0] the next sibling, and the parent's refs[3] and refs[2] are its first and
     * last child. Tag 123 forwards to the node in refs[1] and any other tag to the node in
     * refs[5], so a wrapper moves what it wraps.
     */
    public static void linkNode(GameObject parentNode, GameObject node)
    {
        switch(node.count)
        {
        case 0:
        case 3:
        case 5:
        case 21:
        case 47:
        case 53:
        case 57:
        case 64:
        case 67:
        case 77:
        case 80:
        case 99:
        case 103:
        case 109:
        case 118:
        case 126:
        case 128:
        case 139:
            GameObject oldParent = (GameObject)node.refs[1];
            // Unlinking comes first, with the flag cleared, so the node leaves the old list before
            // it joins the new one.
            if(oldParent != null)
            {
                MidletMain.setFlagAndMark(false, node);
                Sprite.unlink(node, oldParent);
            }
            node.refs[1] = parentNode;
            if(parentNode != null)
            {
                GameObject lastChild = (GameObject)parentNode.refs[2];
                // Appended at the tail: its next link is cleared, the old last child, or the
                // first-child slot when the list is empty, points to it, and it becomes the last
                // child. drawChildren and setVisibleRec walk this same list from refs[3].
                node.refs[0] = null;
                if(lastChild != null)
                    lastChild.refs[0] = node;
                else
                    parentNode.refs[3] = node;
                parentNode.refs[2] = node;
                GameCanvas.updateNode(node);
                MidletMain.setFlagAndMark(true, node);
            }
            return;

        case 123:
            if(node.refs[1] != null)
                linkNode(parentNode, (GameObject)node.refs[1]);
            return;
        }
        if(node.refs[5] != null)
            linkNode(parentNode, (GameObject)node.refs[5]);
    }

    /**
     * Tags other than 35 hold an audio player: under the lock it is taken off the audio list,
     * closed with errors ignored and dropped. Tag 35 is a record buffer: when mode marks it
     * changed, a CRC-32 of the bytes from crcSize() up to the length in values[2] is written and
     * the buffer is saved.
     */
    public static void closeStream(GameObject node)
    {
        if(node.count != 35)
        {
            Sprite.acquireLock();
            GameObject list = (GameObject)MidletMain.getAudio().refs[0];
            TileImage.removeChild(node, list);
            try
            {
                ((Player)node.refs[2]).close();
            }
            catch(Exception ignored) { }
            node.refs[2] = null;
            releaseLock();
            return;
        }
        if((byte)node.mode != 0)
        {
            int crc = (int)crc32((byte[])node.refs[0], GameCanvas.crcSize(), node.values[2] - GameCanvas.crcSize());
            // Resetting the write position makes writeIntTo put the CRC at offset 0 of the buffer.
            node.values[1] = 0;
            writeIntTo(crc, node);
            Sprite.readRecord((MidletMain)node.refs[2], (byte[])node.refs[0], node.values[2], true);
        }
        node.refs[0] = null;
        node.refs[2] = null;
    }

    /**
     * Tag 122 just stores the position. Other tags read a resource split into blocks of values[3]
     * bytes: pos becomes a block and an offset, and a pos at or past the end is clamped to the end
     * of the last block. Example: total 10, block size 4: pos 6 gives block 1, offset 2; pos 12
     * gives block 2, offset 2.
     */
    public static void seekTo(int pos, GameObject node)
    {
        if(node.count != 122)
        {
            int total = countLeaves(node);
            int blockSize = node.values[3];
            int block;
            int offset;
            if(pos >= total)
            {
                block = (total - 1) / blockSize;
                offset = total - block * blockSize;
            } else
            {
                block = pos / blockSize;
                offset = pos % blockSize;
            }
            // Staying in the current block and moving forward only skips the gap from the read
            // position values[2]; any other move reopens the block, which resets values[2] to 0.
            if(block == node.values[0] && offset >= node.values[2])
            {
                offset -= node.values[2];
            } else
            {
                node.values[0] = block;
                MidletMain.closeChunk(node);
                openResource(node.values[0], node);
            }
            int skipped = 0;
            int step = -1;
            try
            {
                // InputStream.skip may skip fewer bytes than asked, so it is repeated until the
                // offset is reached or a call skips nothing.
                for(; skipped < offset && step != 0; skipped += step)
                    step = (int)((InputStream)node.refs[2]).skip(offset - skipped);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            node.values[2] += skipped;
            return;
        } else
        {
            node.values[0] = pos;
            return;
        }
    }

    /**
     * Key state machine with one held key in values[1]. Action 0 is ignored and returns false;
     * every other call returns true.
     */
    public static boolean onKey(int action, boolean released, GameObject node)
    {
        if(action == 0)
            return false;
        int mapped = GameCanvas.mapAction(action, node);
        int held = node.values[1];
        GameObject target = (GameObject)node.refs[4];
        if(released)
        {
            // Releasing the held key clears it and sends event -121; releasing some other key
            // while sequence[3] is nonzero releases the held key instead.
            if(held == action)
            {
                node.values[1] = 0;
                GameCanvas.sendEvent(target, -121, mapped, target);
            } else
            if(node.sequence[3] != 0)
            {
                onKey(held, true, node);
            }
        } else
        if(held != 0)
        {
            // A new press while a key is held first releases the held key; the new key is pressed
            // only when sequence[3] is 0. The release clears values[1], so the nested press takes
            // the fresh-press branch.
            onKey(held, true, node);
            if(node.sequence[3] == 0)
                onKey(action, false, node);
        } else
        {
            node.values[1] = action;
            node.values[0] = 0x7fffffff;
            GameCanvas.sendEvent(target, -120, mapped, target);
            // Event -119 follows -120 only if handling -120 left the target in refs[4] unchanged.
            if((GameObject)node.refs[4] == target)
                GameCanvas.sendEvent(target, -119, mapped, target);
        }
        return true;
    }

    /**
     * Hiding a node that is the root's refs[4] first relinks the root's children. Tags 53, 5, 118,
     * 139 and 103 stop there; every other tag recurses into its children through the refs[3] and
     * refs[0] list and then sends event -122 with 1 or 0.
     */
    public static void setVisibleRec(boolean on, GameObject node)
    {
        GameObject root = null;
        short tag = node.count;
        if(tag != 53 && tag != 5 && tag != 118 && tag != 139 && tag != 103)
        {
            if(!on)
            {
                root = MidletMain.getRoot();
                if((GameObject)root.refs[4] == node)
                    TileImage.relinkChildren(root, MidletMain.getRoot());
            }
            for(GameObject child = (GameObject)node.refs[3]; child != null; child = (GameObject)child.refs[0])
                setVisibleRec(on, child);

            GameCanvas.sendEvent(node, -122, on ? 1 : 0, node);
            return;
        }
        if(!on)
        {
            root = MidletMain.getRoot();
            if((GameObject)root.refs[4] == node)
                TileImage.relinkChildren(root, MidletMain.getRoot());
        }
    }

    /**
     * Scores a bank pass as the product of two leg scores from TileImage.scoreCell, scaled by
     * 62259 (about 0.95). With kick the legs are cue to bank point to target and bank point to
     * target to pocket, and the first leg is also scaled by 45875 (about 0.7); without kick they
     * are cue to target to bank point and target to bank point to pocket. Example: two legs of 1.0
     * give 62259, or 43581 with kick.
     */
    private static int blendCost(Sprite cue, Sprite bank, Sprite target, Sprite pocket, boolean kick, GameObject node)
    {
        int first;
        int second;
        if(kick)
        {
            int raw = TileImage.scoreCell(cue, bank, target, false, node);
            second = TileImage.scoreCell(bank, target, pocket, true, node);
            first = (int)((long)raw * 45875L >> 16);
        } else
        {
            first = TileImage.scoreCell(cue, target, bank, true, node);
            second = TileImage.scoreCell(target, bank, pocket, false, node);
        }
        return (int)((long)(int)((long)first * second >> 16) * 62259L >> 16);
    }

    /**
     * Tag 22 forwards to the node in refs[0] when there is one with a nonzero sequence[1]. Other
     * tags ignore the call while sequence[1] is 0, and otherwise store the state in sequence[2]
     * and send event -125 only when it changes.
     */
    public static void setHighlight(boolean on, GameObject node)
    {
        if(node.count != 22)
        {
            boolean flag1 = node.sequence[1] == 0;
            if(flag1)
                return;
            flag1 = (on ? 1 : 0) == node.sequence[2];
            if(!flag1)
            {
                node.sequence[2] = (short)(on ? 1 : 0);
                GameCanvas.sendEvent(node, -125, on ? 1 : 0, node);
            }
            return;
        } else
        {
            if(node.refs[0] == null)
                return;
            if(((GameObject)node.refs[0]).sequence[1] == 0)
            {
                return;
            } else
            {
                setHighlight(on, (GameObject)node.refs[0]);
                return;
            }
        }
    }

    /**
     * Turns a label into a code: labels shorter than two bytes give 1; otherwise a lower-cased
     * copy loses one space, underscore and dash, whole-text matches give 2, 4101 or 8197, and the
     * rest is judged on its first two bytes, with 1 as the default.
     */
    public static short nearestKnown(MidletMain label)
    {
        if(Sprite.strlen(label.data) < 2)
            return 1;
        MidletMain text = GameCanvas.toByteString(GameCanvas.toJavaString(label).toLowerCase());
        // separators removed before comparing: space, underscore, dash
        byte separatorBytes[] = {
            32, 95, 45
        };
        for(int i = 0; i < 3; i++)
        {
            byte separator = separatorBytes[i];
            int length = Sprite.strlen(text.data);
            int at = -1;
            // Only the first occurrence of each separator is removed: en_gb becomes engb and gives
            // 4101, but en__gb keeps one underscore.
            for(int j1 = 0; j1 < length; j1++)
            {
                if(text.data[j1] == separator)
                {
                    at = j1;
                    break;
                }
            }

            if(at != -1)
                GameCanvas.deleteBytes(at, 1, text);
        }

        if(TileImage.sameBytes(GameCanvas.toByteString("menu"), text))
            return 2;
        if(TileImage.sameBytes(GameCanvas.toByteString("engb"), text))
            return 4101;
        if(TileImage.sameBytes(GameCanvas.toByteString("enus"), text))
            return 8197;
        // From here the text is cut to its first two bytes.
        GameCanvas.copyString(GameCanvas.substringBytes(0, 2, text), text);
        if(TileImage.sameBytes(GameCanvas.toByteString(""), text))
            return 4;
        if(TileImage.sameBytes(GameCanvas.toByteString(""), text))
            return 5;
        if(TileImage.sameBytes(GameCanvas.toByteString(""), text))
            return 6;
        if(TileImage.sameBytes(GameCanvas.toByteString(""), text))
            return 8;
        if(TileImage.sameBytes(GameCanvas.toByteString(""), text))
            return 9;
        return 1;
    }

    /**
     * Sets up the node from a width and height: three-short arrays in refs[2] to refs[5], an int
     * array of three in refs[0], a copy of size in refs[1], the rectangle (0, 0, width, height) in
     * refs[6], the width in values[1], mode 1 and values[0] = -1.
     */
    public static void initArray(int size[], GameObject node)
    {
        node.refs[3] = new short[3];
        node.refs[4] = new short[3];
        node.refs[5] = new short[3];
        node.refs[2] = new short[3];
        node.refs[0] = new int[3];
        node.values[0] = -1;
        node.mode = 1;
        node.refs[1] = MidletMain.copyTriple(size);
        node.refs[6] = makeVec4((short)0, (short)0, (short)size[0], (short)size[1]);
        node.values[1] = size[0];
    }

    /**
     * Frames in tile.coords take eight shorts each, with width at offset 6 and height at 7, and
     * frame wraps modulo the frame count. Example: 32 coords give 4 frames, so frame 5 becomes 1
     * and reads coords[14] and coords[15].
     */
    public static void setTile(int frame, GameObject node)
    {
        TileImage tile = (TileImage)node.refs[3];
        if(tile != null)
        {
            frame %= tile.coords.length >> 3;
            node.values[0] = frame;
            short width = tile.coords[(frame << 3) + 6];
            short height = tile.coords[(frame << 3) + 7];
            // A nonzero originX or sequence[0] (bits 1 and 2 read by readHeader) keeps the node's
            // own width or height instead of the frame's.
            if(node.originX != 0)
                width = GameCanvas.getWidth(node);
            if(node.sequence[0] != 0)
                height = MidletMain.getHeight(node);
            Sprite.setSize(width, height, node);
        }
    }

    /**
     * Opens block number block of the resource named in refs[1] and resets the read position
     * values[2]. values[4] gets the block's length: a full values[3] bytes for blocks before the
     * last, the remainder of the total in values[1] for the last. Example: total 10, block size 4:
     * blocks 0 and 1 get 4, block 2 gets 2.
     */
    public static void openResource(int block, GameObject node)
    {
        int blockSize = node.values[3];
        if(blockSize > 0)
        {
            int fullBlocks = node.values[1] / blockSize;
            node.values[4] = block < fullBlocks ? blockSize : node.values[1] - fullBlocks * blockSize;
        }
        node.values[2] = 0;
        MidletMain name = (MidletMain)node.refs[1];
        String path = GameCanvas.toJavaString(GameCanvas.concat(new MidletMain(block).data, name));
        // The class of System.out only serves as the anchor for Class.getResourceAsStream; a
        // missing resource leaves refs[2] null.
        Class resourceClass = System.out.getClass();
        InputStream resourceAsStream = resourceClass.getResourceAsStream(path);
        if(resourceAsStream == null)
        {
            node.refs[2] = null;
            return;
        }
        node.refs[2] = resourceAsStream;
    }

    public static void initBuffers(GameObject node)
    {
        node.values[3] = 0;
        node.values[2] = 0;
        node.refs[1] = new Sprite(18, 3);
        node.values[0] = 0;
        node.values[1] = 0;
        node.refs[0] = new GameObject(68);
    }

    /**
     * Moves the selection in values[2] to index: the previous row, when values[2] was not
     * negative, is unmarked, the new row is drawn into refs[7] and switched on, and scroll is
     * updated. flag also moves focus to the row; values[3] ends equal to the new index.
     */
    public static void selectItem(int index, boolean flag, boolean flag1, GameObject node)
    {
        int previous = node.values[2];
        node.values[2] = index;
        if(previous >= 0)
            MidletMain.setMarked(false, ((GameObject[])node.refs[4])[previous]);
        GameObject item = ((GameObject[])node.refs[4])[index];
        Sprite.drawTo(item, false, (GameObject)node.refs[7]);
        Sprite.setOn(true, flag1, item);
        TileImage.applyScroll(node);
        if(flag)
            TileImage.relinkChildren(item, MidletMain.getRoot());
        node.values[3] = node.values[2];
    }

    /**
     * Stops a node by tag. Tag 133 zeroes values[2] and sets mode 1; tag 101 resets its player
     * under the lock, but only when one exists and it is playing or was started; other tags with a
     * nonzero values[3] clear it and call Sprite.removeFromList.
     */
    public static void processCommand(GameObject node)
    {
        switch(node.count)
        {
        default:
            if(node.values[3] != 0)
            {
                node.values[3] = 0;
                Sprite.removeFromList(node);
            }
            return;

        case 133:
            node.values[2] = 0;
            node.mode = 1;
            return;

        case 101:
            if(node.refs[0] == null)
                return;
            Sprite.acquireLock();
            if(!GameCanvas.isPlaying(node) && !GameCanvas.wasStarted(node))
            {
                // Both return paths after acquireLock release the lock, keeping the per-thread
                // counter balanced.
                releaseLock();
                return;
            }
            TileImage.resetNode(node);
            releaseLock();
            return;
        }
    }

    /**
     * Reads the shared header, a tile reference into refs[2], then a flag byte whose bits 1, 2, 4
     * and 8 become originX, sequence[0], flags and state as 1 or 0. Example: byte 5 sets originX
     * and flags and clears the other two.
     */
    public static void readHeader(GameObject stream, GameObject node)
    {
        TileImage.copyState(stream, node);
        node.refs[2] = (TileImage)Sprite.readObject((byte)-20, true, false, stream);
        byte bits = GameCanvas.readByte(stream);
        node.originX = (bits & 1) == 0 ? ((short) (0)) : ((short)1);
        node.sequence[0] = (bits & 2) == 0 ? ((short) (0)) : ((short)1);
        node.flags = (bits & 4) == 0 ? ((short) (0)) : ((short)1);
        node.state = (bits & 8) == 0 ? ((short) (0)) : ((short)1);
    }

    /**
     * Adds child to a chain where refs[0] stays the first child added and refs[1] the newest; each
     * new child's refs[0] points back to the previous newest, so walking from refs[1] visits
     * children newest first. The child's values[2] and the node's count in values[0] each go up by
     * one.
     */
    public static void appendChild(GameObject child, GameObject node)
    {
        child.values[2] = child.values[2] + 1;
        if(node.refs[0] == null)
        {
            node.refs[0] = child;
            node.refs[1] = child;
        } else
        {
            child.refs[0] = (GameObject)node.refs[1];
            node.refs[1] = child;
        }
        node.values[0] = node.values[0] + 1;
    }

    /**
     * Moves ball index by (dx, dy) from its current position through GameCanvas.placeBall, passing
     * check unchanged.
     */
    public static void moveBallBy(int index, int dx, int dy, boolean check, GameObject node)
    {
        // guardRack also makes createEdge and rack loading in readState do nothing.
        if(GameCanvas.guardRack)
            return;
        Sprite ball = ((Sprite[])node.refs[0])[index];
        GameCanvas.placeBall(index, ball.screenX + dx, ball.screenY + dy, check, false, node);
    }

    /**
     * Edges of kind 4 derive the y normal from weight: 2 gives 1.0, 3 gives -1.0 and anything else
     * 0. Other kinds keep it in flags.
     */
    public static int getNormalY(Sprite edge)
    {
        if(edge.kind != 4)
            return edge.flags;
        int i = 0;
        if(edge.weight == 2)
            i = 0x10000;
        else
        if(edge.weight == 3)
            i = -65536;
        return i;
    }

    /**
     * Most tags move their origin by (dx, dy) through originX and sequence[0] and refresh. Tags 2
     * and 50 instead add dx to state and dy to originX, the offset that fillRect subtracts on tags
     * other than 50.
     */
    public static void moveBy(short dx, short dy, GameObject node)
    {
        short tag = node.count;
        switch(tag)
        {
        default:
            node.originX += dx;
            node.sequence[0] += dy;
            GameCanvas.updateNode(node);
            return;

        case 2:
        case 50:
            break;
        }
        node.state += dx;
        node.originX += dy;
    }

    /**
     * Group 0 covers ball ids 1 to 7 and group 1 ids 9 to 15; the group is clear when no ball in
     * it has a flag in mask 7. Group -1 is never clear.
     */
    public static boolean checkClear(int group, GameObject node)
    {
        if(group == -1)
            return false;
        int id = 1;
        if(group == 1)
            id = 9;
        int end = id + 7;
        GameObject table = (GameObject)((GameObject)node.refs[2]).refs[4];
        for(; id < end; id++)
        {
            if((((Sprite[])table.refs[0])[id].flags & 7) != 0)
                return false;
        }

        return true;
    }

    /**
     * Tag 50 fills straight into the Graphics held in refs[7]; other tags shift the rectangle back
     * by (state, originX), the offset moveBy keeps, and draw through GameCanvas.fillRectColor.
     */
    public static void fillRect(short x, short y, short w, short h, int r, int g, int b,
            GameObject node)
    {
        if(node.count != 50)
        {
            GameCanvas.fillRectColor((short)(x - node.state), (short)(y - node.originX), w, h, r, g, b, node);
            return;
        } else
        {
            ((Graphics)node.refs[7]).setColor(r, g, b);
            ((Graphics)node.refs[7]).fillRect(x, y, w, h);
            return;
        }
    }

    /**
     * Returns (-i - k) / (j - i) in 16.16, the fraction of the way from i to j where the value -k
     * is reached; j must differ from i. Example: i 0, j 2.0, k -1.0 gives 0.5.
     */
    private static int divideRatio(int i, int j, int k)
    {
        return (int)(((long)(-i - k) << 16) / (j - i));
    }

    /**
     * Writes value big-endian. Tags other than 122 use the four-byte scratch array in refs[1], so
     * 0x01020304 becomes 01 02 03 04; tag 122 writes the high half and then the low half as
     * shorts.
     */
    public static void writeIntTo(int value, GameObject node)
    {
        if(node.count != 122)
        {
            byte bytes[] = (byte[])node.refs[1];
            bytes[0] = (byte)(0xff & value >> 24);
            bytes[1] = (byte)(0xff & value >> 16);
            bytes[2] = (byte)(0xff & value >> 8);
            bytes[3] = (byte)(0xff & value);
            GameCanvas.writeBytes(bytes, 4, node);
            return;
        } else
        {
            GameCanvas.writeShort((short)((value & 0xffff0000) >> 16), node);
            GameCanvas.writeShort((short)(value & 0xffff), node);
            return;
        }
    }

    /**
     * Stores time in the per-ball table refs[12] under the ball's id and logs event 2, after
     * telling the object in refs[5] when there is one.
     */
    public static void onPocketed(Sprite ball, int time, GameObject node)
    {
        if(GameCanvas.guardMatch)
            return;
        if(node.refs[5] != null)
            MidletMain.notePocketed(ball, (GameObject)node.refs[5]);
        ((int[])node.refs[12])[ball.id] = time;
        MidletMain.logEvent(2, ball.id, 16, node);
    }

    /**
     * Fills candidate with the shot for cue, target and pocket: score and body via
     * MidletMain.initBody, the aim point in candidate.refs[1], the direction in candidate.refs[0],
     * and index 1, which step reads as a shot having been found.
     */
    private static void applyQuad(int score, Sprite cue, Sprite target, Sprite pocket, GameObject candidate, GameObject node)
    {
        MidletMain.initBody(score, cue, target, pocket, candidate, node);
        setAimPoint(target, pocket, (Sprite)candidate.refs[1], node);
        Sprite.setDir(cue, (Sprite)candidate.refs[1], (GameObject)candidate.refs[0]);
        candidate.index = 1;
    }

    /**
     * far is true when the second sprite's screenY is at least 0x18000 (1.5); both sprites are
     * clamped after GameCanvas resolves the contact.
     */
    public static void onBallContact(Sprite ball, Sprite other, int time, GameObject node)
    {
        if(GameCanvas.guardPhysics)
            return;
        boolean far = other.screenY >= 0x18000;
        GameCanvas.onBallContact(ball, other, far, time, (GameObject)node.refs[9]);
        MidletMain.clampSprite(ball);
        MidletMain.clampSprite(other);
    }

    /**
     * Size of a node tree: tag 8 counts 8 of its own plus each child's size, tag 122 counts 4 plus
     * its item count, and other tags return values[1]. Example: tag 8 with two children of 10
     * gives 28.
     */
    public static int countLeaves(GameObject node)
    {
        short tag = node.count;
        if(tag != 122)
        {
            if(tag != 8)
                return node.values[1];
            int total = 8;
            for(int j = 0; j < node.values[0]; j++)
                total += countLeaves(((GameObject[])node.refs[0])[j]);

            return total;
        }
        return 4 + countItems(node);
    }

    /**
     * Stores the choice in index and, under the lock, sets the player's loop count: in the MIDP
     * media API -1 loops without end and 1 plays once. Errors from the player are ignored.
     */
    public static void setLoop(boolean loop, GameObject node)
    {
        Sprite.acquireLock();
        node.index = (short)(loop ? 1 : 0);
        if(node.refs[0] != null)
        {
            Player player = (Player)((GameObject)node.refs[0]).refs[2];
            try
            {
                player.setLoopCount(loop ? -1 : 1);
            }
            catch(Exception ignored) { }
        }
        releaseLock();
    }

    /**
     * Only tag 55 stores the level; any other node redirects to the settings object at root
     * refs[9].refs[5].
     */
    public static void setLevel(int level, GameObject node)
    {
        if(node.count != 55)
            setLevel(level, (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]);
        else
            node.values[1] = level;
    }

    /**
     * Stores the top-left corner 4 to the left of and above (x, y), and sets mode to 1 only when
     * that corner moved, so callers can tell a change. Example: (20, 30) is stored as (16, 26).
     */
    public static void setPos(short x, short y, GameObject node)
    {
        short left = (short)(x - 4);
        short top = (short)(y - 4);
        node.mode = (byte)(node.originY != left || node.flags != top ? 1 : 0);
        if(node.mode != 0)
        {
            node.originY = left;
            node.flags = top;
        }
    }

    /**
     * Tag 135 accepts code only if Sprite.indexOfKey finds it, else falls back to 5. Other tags
     * pack code into bits 16 to 23 of values[1] (mask 0xFF0000), leaving the other bits alone.
     */
    public static void setLanguage(short code, GameObject node)
    {
        if(node.count != 135)
            node.values[1] = MidletMain.insertBits(node.values[1], code, 16711680, 16);
        else
        if(Sprite.indexOfKey(code, node) != -1)
            node.index = code;
        else
            node.index = 5;
    }

    /**
     * Chooses the object held as current in refs[7]: slots 0 to 15 come from the 16-entry array
     * that initChild allocates, 17 picks refs[6], 18 clears it, and 16 or anything above 18
     * changes nothing.
     */
    public static void setSlot(int slot, GameObject node)
    {
        if(GameCanvas.guardDraw)
            return;
        if(slot < 16)
            node.refs[7] = ((GameObject[])node.refs[8])[slot];
        else
        if(slot == 17)
            node.refs[7] = (GameObject)node.refs[6];
        else
        if(slot == 18)
            node.refs[7] = null;
    }

    /**
     * Standard CRC-32 over data[start] to data[start + length - 1], returned in the low 32 bits of
     * a long. The table is rebuilt on each call.
     */
    public static long crc32(byte data[], int start, int length)
    {
        // CRC-32 lookup table (reflected polynomial)
        long table[] = new long[256];
        for(int i = 0; i < 256; i++)
        {
            long entry = i;
            for(int j1 = 0; j1 < 8; j1++)
                if((entry & 1L) != 0L)
                    entry = 0xedb88320L ^ entry >> 1;
                else
                    entry >>= 1;

            table[i] = entry;
        }

        long crc = 0xffffffffL;
        // Masking with 0xff undoes the sign extension of each byte, so it indexes the table as 0
        // to 255.
        for(int k = start; k < length + start; k++)
            crc = table[(int)(crc ^ (long)data[k]) & 0xff] ^ crc >> 8;

        return crc ^ 0xffffffffL;
    }

    /**
     * Copies values[2] of the object in refs[17] into values[6] before dropping the reference,
     * then releases the node's resources.
     */
    public static void detach(GameObject node)
    {
        if(node.refs[17] != null)
        {
            node.values[6] = ((GameObject)node.refs[17]).values[2];
            node.refs[17] = null;
        }
        GameCanvas.releaseResources(node);
    }

    /**
     * Empties the first 11 of the marker slots in refs[8] and sets values[5] to -1.
     */
    public static void clearSlots(GameObject node)
    {
        if(GameCanvas.guardMain)
            return;
        for(int i = 0; i < 11; i++)
        {
            if(((GameObject[])node.refs[8])[i] == null)
                continue;
            ((GameObject[])node.refs[8])[i] = null;
            ((GameObject[])node.refs[8])[i] = null;
        }

        node.values[5] = -1;
    }

    /**
     * Tag 19 counts as enabled when refs[1] is set; other tags when the low byte of index is
     * neither 0 nor 6.
     */
    public static boolean isEnabled(GameObject node)
    {
        if(node.count != 19)
            return (byte)node.index != 6 && (byte)node.index != 0;
        else
            return node.refs[1] != null;
    }

    /**
     * Tag 26 counts the entries of its int array, 0 when it has none; other tags keep the count in
     * the low 24 bits of values[1].
     */
    public static int countItems(GameObject node)
    {
        if(node.count != 26)
            return Sprite.extractBits(node.values[1], 0xffffff, 0);
        return (int[])node.refs[0] == null ? 0 : ((int[])node.refs[0]).length;
    }

    /**
     * Scans the zero-terminated bytes of the string in refs[0]; a search for 0 itself finds
     * nothing, since the loop stops there first.
     */
    public static boolean containsByte(byte ch, GameObject node)
    {
        for(int i = 0; ((MidletMain)node.refs[0]).data[i] != 0; i++)
            if(((MidletMain)node.refs[0]).data[i] == ch)
                return true;

        return false;
    }

    /**
     * Maps a character to its glyph through the font's coords table; codes below the first mapped
     * code or past the mapped count give 255. Example: first code 32 and count 95: 'A' (65) gives
     * index 33 and reads coords[36].
     */
    public static int glyphIndex(byte ch, GameObject2 font)
    {
        short index = (short)((ch & 0xff) - (font.coords[1] & 0xff));
        if(index >= 0 && index < (font.coords[2] & 0xff))
            return font.coords[3 + index] & 0xff;
        else
            return 255;
    }

    /**
     * Tag 57 sends command -98 to the object at refs[9].refs[3]; tag 38 runs action -9 unless
     * guardMain is set; other tags do nothing.
     */
    public static void updateAnim(GameObject node)
    {
        short tag = node.count;
        if(tag != 57)
        {
            if(tag != 38)
                return;
            if(GameCanvas.guardMain)
                return;
            TileImage.handleAction(-9, node);
            return;
        }
        TileImage.handleCommand(-98, (GameObject)((GameObject)node.refs[9]).refs[3]);
    }

    /**
     * Multiplies value by the 16.16 factor in values[0] and keeps the integer part. Example:
     * factor 2.0 and value 3.0 (196608) give 6.
     */
    public static short scaleShort(int value, GameObject node)
    {
        return (short)((int)((long)node.values[0] * value >> 16) >> 16);
    }

    /**
     * Follows refs[0] until a tag 38 node and stores state in its values[6]; guardMenu stops the
     * walk and guardMain the store.
     */
    public static void requestState(int state, GameObject node)
    {
        if(node.count != 38)
        {
            if(GameCanvas.guardMenu)
            {
                return;
            } else
            {
                requestState(state, (GameObject)node.refs[0]);
                return;
            }
        }
        if(GameCanvas.guardMain)
        {
            return;
        } else
        {
            node.values[6] = state;
            return;
        }
    }

    /**
     * Adds bit 0x40 to the flag word when rules.values[7] is 2.
     */
    public static void setFlag40(GameObject rules, GameObject node)
    {
        if(GameCanvas.guardFoul)
            return;
        if(rules.values[7] == 2)
            node.values[5] |= 0x40;
    }

    /**
     * Adds bit 0x400 to the flag word when rules.alpha is 0.
     */
    public static void setFlag400(GameObject rules, GameObject node)
    {
        if(GameCanvas.guardFoul)
            return;
        if(rules.alpha == 0)
            node.values[5] |= 0x400;
    }

    /**
     * True only when refs[0] is empty and the node is enabled or has refs[3] set.
     */
    public static boolean hasNoChildren(GameObject node)
    {
        boolean empty = node.refs[0] == null;
        return empty && (isEnabled(node) || node.refs[3] != null);
    }

    public static GameObject zeroVector()
    {
        return TileImage.obtainVector(0, 0, 0);
    }

    /**
     * Balls get 64225 (about 0.98) and everything else 0xcccd (about 0.8), as 16.16 factors.
     */
    public static int getRestitution(Sprite sprite)
    {
        if(GameCanvas.guardPhysics)
            return 0;
        return GameCanvas.isBall(sprite) ? 64225 : 0xcccd;
    }

    /**
     * Writes the packet for child 1 of the save object at root refs[9].refs[2].
     */
    public static void updateChildren(GameObject node)
    {
        GameObject saves = (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[2];
        GameCanvas.writePacket(Sprite.getChild(1, saves), node);
    }

    /**
     * Bytes per row of a tile: when visible, originX pixels times the depth field in bits 7 to 12
     * of width rounded up to whole bytes; otherwise 4 bytes per pixel. Example: depth 8 gives 1
     * byte per pixel and 12 gives 2. decodeTile multiplies this by originY to size the payload.
     */
    public static int computeSize(TileImage tile)
    {
        if(tile.visible)
            return tile.originX * ((((tile.width & 0xffff & 8064) >> 7) - 1 >> 3) + 1);
        else
            return tile.originX * 4;
    }

    /**
     * The line table holds pairs: the even slot is a line's start and the odd slot its width, as
     * updateText reads them back.
     */
    private static void setPairValue(GameObject node, int index, int value)
    {
        ((int[])node.refs[0])[index * 2 + 1] = value;
    }

    /**
     * Uses the low 15 bits of i as an index and reports whether the low 16 bits of that entry are
     * positive.
     */
    public static boolean hasEntry(int i, GameObject node)
    {
        return Sprite.extractBits(((int[])node.refs[2])[Sprite.extractBits(i, 32767, 0)], 65535, 0) > 0;
    }

    /**
     * A sound id of -1 plays nothing.
     */
    public static void playSound(int i, boolean flag, GameObject node)
    {
        if(i != -1)
            GameCanvas.playSound(i, flag, node);
    }

    public static Object nextItem(int index, GameObject node)
    {
        // -1 takes the next entry and advances the cursor
        if(index == -1)
        {
            int cursor = node.values[1];
            node.values[1] = cursor + 1;
            index = cursor;
        }
        return ((Object[])node.refs[3])[index];
    }

    /**
     * Returns code when it equals one of the five known codes; otherwise the last known code with
     * the same low 12 bits, or 1 when none shares them.
     */
    public static short matchCode(short code)
    {
        short best = 1;
        for(int i = 0; i < 5; i++)
        {
            if(code == GameCanvas.knownCodes[i])
                return GameCanvas.knownCodes[i];
            if((code & 0xfff) == (GameCanvas.knownCodes[i] & 0xfff))
                best = GameCanvas.knownCodes[i];
        }

        return best;
    }

    /**
     * Stores the state in mode; turning off also stops the tail object of the GameObject2 in
     * refs[0] through processCommand.
     */
    public static void setEnabled(boolean on, GameObject node)
    {
        node.mode = (short)(on ? 1 : 0);
        if(!on)
            processCommand(((GameObject2)node.refs[0]).tail);
    }

    /**
     * Allocates the 16 marker slots that setSlot and updateSlot use and six booleans, and records
     * owner in refs[9], which methods such as updateList follow to reach the table.
     */
    public static void initChild(GameObject owner, GameObject node)
    {
        TileImage.resetState(node);
        node.refs[8] = new GameObject[16];
        node.refs[5] = new boolean[6];
        node.refs[9] = owner;
        TileImage.initNode(node);
    }

    /**
     * Measures the first child of the parent in refs[5].
     */
    public static short computeSlotSize(GameObject node)
    {
        return GameCanvas.measure(childAt(0, (GameObject)node.refs[5]));
    }

    /**
     * Draws visible children in list order from refs[3] along refs[0], so the last child is drawn
     * last.
     */
    public static void drawChildren(GameObject graphics, GameObject node)
    {
        for(GameObject child = (GameObject)node.refs[3]; child != null; child = (GameObject)child.refs[0])
        {
            if(GameCanvas.isVisible(child))
                MidletMain.drawChild(graphics, child);
        }
    }

    /**
     * Advances a node by tag: tag 27 chooses a computer shot, tag 60 runs the loading sequence one
     * or more stages per call, and other tags do nothing.
     */
    public static void step(GameObject node)
    {
        short tag = node.count;
        if(tag != 60)
        {
            if(tag != 27)
                return;
            // Candidate ids default to 1 to 15. For game types 0 and 1, group 0 narrows to 1 to 7
            // and group 1 to 9 to 15; when the group is clear only ball 8 remains, and for group
            // -1 that happens when group 1 is clear.
            int first = 1;
            int last = 15;
            GameObject match = TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]);
            GameObject table = (GameObject)match.refs[4];
            int group = node.values[0];
            GameObject rules = (GameObject)match.refs[5];
            int type = GameCanvas.getGameType(match);
            if(type == 0 || type == 1)
            {
                boolean clear0 = checkClear(0, rules);
                boolean clear1 = checkClear(1, rules);
                boolean cleared;
                if(group == 0)
                {
                    cleared = clear0;
                    last = 7;
                } else
                {
                    cleared = clear1;
                    if(group == 1)
                        first = 9;
                }
                if(cleared || group == -1 && clear0 && clear1)
                {
                    first = 8;
                    last = 8;
                }
            }
            Sprite cue = ((Sprite[])table.refs[0])[0];
            GameObject best = (GameObject)node.refs[3];
            int directEnd = last;
            // index 0 in the best record means no shot found yet; applyQuad sets it to 1.
            best.index = 0;
            GameObject table2 = (GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4];
            // direct passes
            for(int id = first; id <= directEnd; id++)
            {
                if(cue.id != id && TileImage.canTarget(id))
                {
                    Sprite target = ((Sprite[])table2.refs[0])[id];
                    for(int p = 0; p < 6; p++)
                    {
                        Sprite pocket = ((Sprite[])table2.refs[2])[p];
                        // With ball in hand and no autoplay, the aim point in refs[5] is
                        // recomputed for this target and pocket and aimed at the target before
                        // reach is tested.
                        if(!GameCanvas.isAutoPlay() && TileImage.isBallInHandAnywhere(node))
                        {
                            setAimPoint(target, pocket, (Sprite)node.refs[5], node);
                            Sprite.aimAt(target, node);
                        }
                        if(GameCanvas.canReach(cue, target, pocket, node))
                        {
                            // A shot replaces the best one only when TileImage.canProceed accepts
                            // its score against it.
                            int score = TileImage.scoreDirect(cue, target, pocket, node);
                            if(TileImage.canProceed(score, best))
                                applyQuad(score, cue, target, pocket, best, node);
                        }
                    }
                }
            }

            GameObject combo = new GameObject(41);
            // two-step passes through a teammate
            if(first != last)
            {
                int from = first;
                int to = last;
                GameObject table3 = (GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4];
                Sprite cueBall = ((Sprite[])table3.refs[0])[0];
                for(int mid = first; mid < to; mid++)
                {
                    if(TileImage.canTarget(mid))
                    {
                        Sprite middle = ((Sprite[])table3.refs[0])[mid];
                        GameObject candidates[] = (GameObject[])node.refs[4];
                        int count = 0;
                        GameObject table4 = (GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4];
                        for(int id = from; id <= to; id++)
                        {
                            if(from == to || id != 8)
                            {
                                Sprite target = ((Sprite[])table4.refs[0])[id];
                                // Targets must still be in play (a flag in mask 7) and differ from
                                // the middle ball; every reachable target and pocket fills the
                                // next slot of the candidate array in refs[4].
                                if((target.flags & 7) != 0 && middle.id != id)
                                {
                                    for(int p = 0; p < 6; p++)
                                    {
                                        Sprite pocket = ((Sprite[])table4.refs[2])[p];
                                        if(GameCanvas.canReach(middle, target, pocket, node))
                                        {
                                            applyQuad(TileImage.scoreDirect(middle, target, pocket, node), middle, target, pocket, candidates[count], node);
                                            count++;
                                        }
                                    }
                                }
                            }
                        }

                        int total = count;
                        for(int c = 0; c < total; c++)
                        {
                            GameObject candidate = ((GameObject[])node.refs[4])[c];
                            Sprite via = ((Sprite[])table3.refs[0])[mid];
                            // candidate.visible is read as a ball index to pick goal.
                            Sprite goal = ((Sprite[])table3.refs[0])[(byte)candidate.visible];
                            if(!GameCanvas.isAutoPlay() && TileImage.isBallInHandAnywhere(node))
                            {
                                setAimPoint(via, (Sprite)candidate.refs[1], (Sprite)node.refs[5], node);
                                Sprite.aimAt(via, node);
                            }
                            if(GameCanvas.canReach(cueBall, via, goal, node))
                            {
                                // The cue-to-middle score is multiplied by the second-leg score
                                // kept in candidate.values[3], so both legs must be easy for a
                                // high total. Example: 0.8 and 0.5 give 0.4.
                                int score = (int)((long)TileImage.scoreDirect(cueBall, via, goal, node) * candidate.values[3] >> 16);
                                if(TileImage.canProceed(score, combo))
                                    applyQuad(score, cueBall, via, (Sprite)candidate.refs[1], combo, node);
                            }
                        }
                    }
                }

                // The best combination only replaces the best direct shot when canProceed prefers
                // its score.
                if(combo.index != 0 && TileImage.canProceed(combo.values[3], (GameObject)node.refs[3]))
                    GameCanvas.copyBest(combo, (GameObject)node.refs[3]);
            }
            // fallback: passes off the walls
            if(((GameObject)node.refs[3]).index == 0)
            {
                // Bank passes are tried only when neither the direct nor the combination search
                // found a shot.
                GameObject bank = new GameObject(4);
                int bankEnd = last;
                bank.index = 0;
                GameObject table3 = (GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4];
                for(int id = first; id <= bankEnd; id++)
                {
                    if(cue.id != id && TileImage.canTarget(id))
                    {
                        Sprite target = ((Sprite[])table3.refs[0])[id];
                        for(int p = 0; p < 6; p++)
                        {
                            Sprite pocket = ((Sprite[])table3.refs[2])[p];
                            if(!GameCanvas.isAutoPlay() && TileImage.isBallInHandAnywhere(node))
                            {
                                setAimPoint(target, pocket, (Sprite)node.refs[5], node);
                                Sprite.aimAt(target, node);
                            }
                            for(int r = 0; r < 4; r++)
                            {
                                Sprite bounce = (Sprite)node.refs[6];
                                Sprite rail = ((Sprite[])table3.refs[1])[r];
                                // Projects the target's path to the pocket off rail r into bounce;
                                // a usable bank needs pocketAt to return 7, the result isBlocked
                                // also treats as no pocket zone.
                                GameCanvas.project(target.screenX, target.screenY, pocket.worldX, pocket.worldY, rail, bounce, node);
                                GameObject table4 = (GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4];
                                boolean reachable;
                                if(Sprite.pocketAt(bounce.screenX, bounce.screenY, table4) != 7)
                                {
                                    reachable = false;
                                } else
                                {
                                    setAimPoint(target, bounce, (Sprite)node.refs[5], node);
                                    reachable = MidletMain.canPass(cue, target, bounce, true, node) && MidletMain.canPass(target, bounce, pocket, false, node);
                                }
                                // When the bank is not clean but nothing has been kept yet, a
                                // zero-score bank is still recorded with values[2] = 49152 (0.75),
                                // which becomes the shot's values[2] below.
                                if(reachable)
                                {
                                    int score = blendCost(cue, bounce, target, pocket, false, node);
                                    if(TileImage.canProceed(score, bank))
                                        TileImage.addSegment(score, cue, target, pocket, bounce, false, bank, node);
                                } else
                                if(bank.index == 0 && !TileImage.isPathBlocked(cue, target, node) && Sprite.pocketAt(bounce.worldX, bounce.worldY, table3) == 7)
                                {
                                    TileImage.addSegment(0, cue, target, pocket, bounce, false, bank, node);
                                    bank.values[2] = 49152;
                                }
                                // The second variant restores the aim point and reflects the cue's
                                // path to it off the same rail, scoring cue to bank point to
                                // target with kick set.
                                setAimPoint(target, pocket, (Sprite)node.refs[5], node);
                                GameCanvas.project(cue.screenX, cue.screenY, ((Sprite)node.refs[5]).screenX, ((Sprite)node.refs[5]).screenY, rail, bounce, node);
                                GameObject table5 = (GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4];
                                if(Sprite.pocketAt(bounce.screenX, bounce.screenY, table5) == 7 && MidletMain.canPass(cue, bounce, target, false, node)
                                        && MidletMain.canPass(bounce, target, pocket, true, node))
                                {
                                    int score = blendCost(cue, bounce, target, pocket, true, node);
                                    if(TileImage.canProceed(score, bank))
                                        TileImage.addSegment(score, cue, target, pocket, bounce, true, bank, node);
                                } else
                                if(bank.index == 0 && Sprite.pocketAt(bounce.worldX, bounce.worldY, table3) == 7)
                                {
                                    TileImage.addSegment(0, cue, target, pocket, bounce, true, bank, node);
                                    bank.values[2] = 49152;
                                }
                            }
                        }
                    }
                }

                // Whatever the bank search kept is copied into the best record.
                GameCanvas.copyBest(bank, (GameObject)node.refs[3]);
            }
            GameObject table3 = (GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4];
            boolean auto = GameCanvas.isAutoPlay();
            // Autoplay aims at the nearest ball; otherwise, with ball in hand, the cue ball is
            // placed at the chosen shot's values[0], values[1].
            if(auto)
                Sprite.aimTowardNearest(node);
            else
            if(TileImage.isBallInHandAnywhere(node))
                GameCanvas.placeBall(0, ((GameObject)node.refs[3]).values[0], ((GameObject)node.refs[3]).values[1], false, false, table3);
            if(auto)
            {
                ((GameObject)node.refs[0]).values[2] = 65536;
            } else
            {
                ((GameObject)node.refs[0]).values[2] = ((GameObject)node.refs[3]).values[2];
                short roll = Sprite.randomRange((short)0, (short)100);
                // The table in refs[2].refs[0] holds a low and high bound per level values[2], and
                // the threshold moves from low to high with the shot's score. Example: bounds 40
                // and 90 and score 0.5 give 65, so a roll above 65 spoils the shot.
                int high = ((int[])((GameObject)node.refs[2]).refs[0])[node.values[2] * 2 + 1] << 16;
                int low = ((int[])((GameObject)node.refs[2]).refs[0])[node.values[2] * 2] << 16;
                // A spoiled shot gets a random values[1] from 0 to 31457 and its direction's first
                // and third components grow by 1311 and 1966 (about 0.02 and 0.03).
                if(roll > (int)((long)((high - low) / 100) * (((GameObject)node.refs[3]).values[3] * 100) >> 16) + low >> 16)
                {
                    ((GameObject)node.refs[0]).values[1] = Sprite.randomRange((short)0, (short)31457);
                    ((GameObject)((GameObject)node.refs[3]).refs[0]).values[0] = ((GameObject)((GameObject)node.refs[3]).refs[0]).values[0] + 1311;
                    ((GameObject)((GameObject)node.refs[3]).refs[0]).values[2] = ((GameObject)((GameObject)node.refs[3]).refs[0]).values[2] + 1966;
                } else
                {
                    ((GameObject)node.refs[0]).values[1] = 0;
                }
                // A zero-length direction is rebuilt as the unit vector from the aim point to the
                // target ball; otherwise each component is divided by the length.
                int length = vectorLength(16, (GameObject)((GameObject)node.refs[3]).refs[0]);
                if(length == 0)
                {
                    Sprite target = ((Sprite[])((GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4]).refs[0])[(byte)((GameObject)node.refs[3]).visible];
                    int tx = target.worldX;
                    int ty = target.worldY;
                    Sprite aimPoint = (Sprite)((GameObject)node.refs[3]).refs[1];
                    int dx = tx - aimPoint.worldX;
                    int dy = ty - aimPoint.worldY;
                    // 2^62 / length >> 30 equals 2^32 / length, which is 1/length in 16.16 when
                    // length is 16.16.
                    int inv = (int)(4611686018427387904L
                            / TileImage.computeSqrt(16, (int)((long)dx * dx >> 16) + (int)((long)dy * dy >> 16)) >> 30);
                    int nx = (int)((long)inv * dx >> 16);
                    int ny = (int)((long)inv * dy >> 16);
                    ((GameObject)((GameObject)node.refs[3]).refs[0]).values[0] = nx;
                    ((GameObject)((GameObject)node.refs[3]).refs[0]).values[1] = 0;
                    ((GameObject)((GameObject)node.refs[3]).refs[0]).values[2] = ny;
                    ((GameObject)((GameObject)node.refs[3]).refs[0]).values[1] = 0;
                    TileImage.alignTo((GameObject)((GameObject)node.refs[3]).refs[0], (GameObject)node.refs[0]);
                } else
                {
                    GameObject shot = (GameObject)node.refs[0];
                    GameObject dir = (GameObject)((GameObject)node.refs[3]).refs[0];
                    TileImage.alignTo(TileImage.obtainVector((int)(((long)dir.values[0] << 16) / length), (int)(((long)dir.values[1] << 16) / length),
                            (int)(((long)dir.values[2] << 16) / length)), shot);
                }
            }
            Sprite.setFlagL2(true, TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]));
            return;
        }
        // staged loading sequence
        GameObject root = MidletMain.getRoot();
        GameObject screen = (GameObject)((GameObject)root.refs[9]).refs[6];
        int stage = node.values[0];
        GameObject config = (GameObject)((GameObject)root.refs[9]).refs[9];
        // Stages can cascade in one call: 0 runs straight into 1, and 4 through 8 follow each
        // other, but 1 and 3 are exclusive, so stage 3 waits for the next call; stage 2 is
        // skipped.
        if(stage == 0)
        {
            Sprite.prepareTarget(screen);
            stage = 1;
        }
        if(stage == 1)
        {
            if(Sprite.canAct(screen))
            {
                GameCanvas.setVisible(true, screen);
                stage = 3;
            }
        } else
        if(stage == 3)
        {
            GameObject saves = (GameObject)((GameObject)root.refs[9]).refs[2];
            MidletMain.syncRecord(0, (GameObject)saves.refs[0]);
            MidletMain.syncRecord(0, (GameObject)saves.refs[1]);
            // Keeps the save record with the larger values[1] in refs[0] and clears refs[1], after
            // copying between the two records' names.
            if(((GameObject)saves.refs[1]).values[1] > ((GameObject)saves.refs[0]).values[1])
            {
                GameCanvas.copyString((MidletMain)((GameObject)saves.refs[0]).refs[1], (MidletMain)((GameObject)saves.refs[1]).refs[1]);
                saves.refs[0] = null;
                saves.refs[0] = (GameObject)saves.refs[1];
                saves.refs[1] = null;
            } else
            {
                GameCanvas.copyString((MidletMain)((GameObject)saves.refs[1]).refs[1], (MidletMain)((GameObject)saves.refs[0]).refs[1]);
                saves.refs[1] = null;
            }
            MidletMain.resetSlot(0, saves);
            stage = 4;
        }
        if(stage == 4)
        {
            GameObject options = (GameObject)((GameObject)root.refs[9]).refs[12];
            short preferred = GameCanvas.getPreferred();
            // The preferred language is applied only when the options index is 0 and it is neither
            // 1, 2 nor the current one.
            if(options.index == 0 && preferred != 2 && preferred != 1 && preferred != GameCanvas.currentLanguage())
                GameCanvas.setLanguage(preferred);
            Sprite.prepareTarget(config);
            stage = 5;
        }
        if(stage == 5 && Sprite.canAct(config))
        {
            MidletMain.applyLoaded(config);
            stage = 6;
        }
        if(stage == 6)
            stage = 7;
        if(stage == 7)
        {
            int ready = 1;
            GameObject globals = (GameObject)((GameObject)root.refs[9]).refs[0];
            // Until the resource object can act, each call requests it again and stays at stage 7.
            if(globals.refs[0] == null || !Sprite.canAct((GameObject)globals.refs[0]))
            {
                ready = 0;
                globals.refs[0] = GameCanvas.loadResource(720918, (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[4]);
            }
            if(ready != 0)
            {
                globals.refs[1] = (GameObject)((GameObject)globals.refs[0]).refs[0];
                GameObject exports = (GameObject)globals.refs[1];
                exports.values[1] = 0;
                // The loop covers slot 4 only: it reads the entry at the cursor, steps the cursor,
                // then reads the next entry as an Integer through nextItem(-1, ...).
                for(int slot = 4; slot < 5; slot++)
                {
                    int cursor = exports.values[1];
                    GameObject item = (GameObject)nextItem(cursor, exports);
                    exports.values[1] = cursor + 1;
                    ((GameObject[])globals.refs[2])[slot] = item;
                    ((int[])globals.refs[3])[slot] = ((Integer)nextItem(-1, exports)).intValue();
                }

                stage = 8;
            }
        }
        if(stage == 8)
        {
            GameObject state = (GameObject)((GameObject)root.refs[9]).refs[13];
            // The two commands run only while bit 0 of the state word is clear, and setting it
            // keeps them from running again.
            if((state.values[0] & 1) == 0)
            {
                GameObject manager = (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[4];
                MidletMain.sendCommand(-2146435044, manager);
                MidletMain.sendCommand(884763, manager);
                state.values[0] = state.values[0] | 1;
            }
            TileImage.handleCommand(-105, (GameObject)((GameObject)root.refs[9]).refs[3]);
            stage = 9;
        }
        node.values[0] = stage;
    }

    /**
     * Follows sibling links index times from the first child; index must be less than the number
     * of children.
     */
    public static GameObject childAt(int index, GameObject node)
    {
        GameObject child = (GameObject)node.refs[3];
        for(int j = 0; j < index; j++)
            child = (GameObject)child.refs[0];

        return child;
    }

    /**
     * Advances one ball by time (16.16) in one of two regimes. With flags 4 the velocity changes
     * at a fixed rate (heading, depth) for the time left in state; otherwise a speed-based drag
     * applies. Either way components of 66 or less become 0 and the position moves by the new
     * velocity.
     */
    public static void moveNode(int time, Sprite ball)
    {
        int dx = ball.dx;
        int dy = ball.dy;
        int x = ball.screenX;
        int newX = x;
        int y = ball.screenY;
        int newY = y;
        int newDx;
        int newDy;
        if(ball.flags == 4)
        {
            // When the remaining time does not exceed the step, the ball stops outright: visible
            // and dirty cleared, flags 1 and weight -1.
            if(ball.state > time)
            {
                int vx = dx + (int)((long)ball.heading * time >> 16);
                newDx = vx;
                int vy = dy + (int)((long)ball.depth * time >> 16);
                newDy = vy;
                if(vx < 0)
                    vx = -vx;
                if(vx <= 66)
                    newDx = 0;
                int absVy;
                if(vy < 0)
                    absVy = -vy;
                else
                    absVy = vy;
                if(absVy <= 66)
                    newDy = 0;
                // Both components at or below the cutoff also stop the ball this way, leaving its
                // position unchanged.
                if(newDx == 0 && newDy == 0)
                {
                    ball.visible = false;
                    ball.dirty = false;
                    ball.flags = 1;
                    ball.weight = -1;
                } else
                {
                    newX = x + (int)((long)newDx * time >> 16);
                    newY = y + (int)((long)newDy * time >> 16);
                    ball.state -= time;
                }
            } else
            {
                ball.visible = false;
                ball.dirty = false;
                ball.flags = 1;
                newDx = 0;
                newDy = 0;
                ball.weight = -1;
            }
        } else
        {
            int qx = dx >> 2;
            int qy = dy >> 2;
            // qx and qy are a quarter of the velocity, so qSpeedSq is |v|^2 / 16, and 2621 (0.04)
            // means a speed below about 0.8.
            int qSpeedSq = (int)((long)qx * qx >> 16) + (int)((long)qy * qy >> 16);
            if(qSpeedSq < 2621)
            {
                ball.flags = 4;
                int speedSq = (int)((long)dx * dx >> 16) + (int)((long)dy * dy >> 16);
                // Newton iterations for the square root of speedSq
                int i10 = 65536 + (int)(((long)speedSq << 16) / 65536L) >> 1;
                int i11 = i10 + (int)(((long)speedSq << 16) / i10) >> 1;
                int i12 = i11 + (int)(((long)speedSq << 16) / i11) >> 1;
                int i13 = i12 + (int)(((long)speedSq << 16) / i12) >> 1;
                int i14 = i13 + (int)(((long)speedSq << 16) / i13) >> 1;
                int speed = i14 + (int)(((long)speedSq << 16) / i14) >> 1;
                if(speed != 0)
                {
                    // inv is 1/speed in 16.16 (2^62 / speed >> 30); the rate is the unit direction
                    // times -5786, about -0.088.
                    int inv = (int)(4611686018427387904L / speed >> 30);
                    ball.heading = (int)((long)(int)((long)inv * dx >> 16) * -5786L >> 16);
                    ball.depth = (int)((long)(int)((long)inv * dy >> 16) * -5786L >> 16);
                }
                // 742281 / 65536 is about 11.33, the reciprocal of 5786 / 65536, so state becomes
                // speed divided by the deceleration, the time until the ball stops.
                ball.state = (int)((long)speed * 742281L >> 16);
                // Recursing once applies this step in the new regime.
                moveNode(time, ball);
                return;
            }
            // drag = 4(q^2 + 1) / (1 + (q^2 + 6) q^2) in 16.16, with q^2 = qSpeedSq; each axis
            // then changes by -2 * drag * q * time. Example: q^2 = 0.04 gives drag about 3.35.
            int drag = (int)(((long)(qSpeedSq + 65536 << 2) << 16) / (65536 + (int)((long)(qSpeedSq + 393216) * qSpeedSq >> 16)));
            int vx = dx + (int)((long)(int)((long)(int)((long)drag * qx >> 16) * -131072L >> 16) * time >> 16);
            newDx = vx;
            int vy = dy + (int)((long)(int)((long)(int)((long)drag * qy >> 16) * -131072L >> 16) * time >> 16);
            newDy = vy;
            if(vx < 0)
                vx = -vx;
            if(vx <= 66)
                newDx = 0;
            int absVy;
            if(vy < 0)
                absVy = -vy;
            else
                absVy = vy;
            if(absVy <= 66)
                newDy = 0;
            newX = x + (int)((long)newDx * time >> 16);
            newY = y + (int)((long)newDy * time >> 16);
        }
        ball.dx = newDx;
        ball.dy = newDy;
        ball.screenX = newX;
        ball.screenY = newY;
        ball.dirty = false;
    }

    /**
     * Copies at most length bytes and stops right after copying a 0 terminator, so a shorter
     * string leaves the rest of target untouched.
     */
    public static void copyString(byte target[], byte source[], int to, int from, int length)
    {
        for(int l = 0; l < length; l++)
        {
            target[to + l] = source[from + l];
            if(source[from + l] == 0)
                return;
        }
    }

    /**
     * Handles a ball anchored to a pocket in ball.anchor. Unless it already carries flag 64, it is
     * captured (flags 64) when GameCanvas.isBlockedAt holds at both 676 and 307; blocked only at
     * 676 and still in play, it is pulled toward the pocket's position by 4500 (about 0.069).
     */
    public static void markVisited(Sprite ball, GameObject node)
    {
        if(GameCanvas.guardPhysics)
            return;
        Sprite link = ball.anchor;
        int time = node.values[2] + node.values[1];
        if((ball.flags & 64) == 0)
        {
            int linkFlags = link.flags;
            int linkStep = link.depth;
            if(GameCanvas.isBlockedAt(linkFlags, linkStep, 676, ball))
            {
                if(GameCanvas.isBlockedAt(linkFlags, linkStep, 307, ball))
                {
                    ball.flags = 64;
                } else
                if((ball.flags & 7) != 0)
                {
                    int dx = link.screenX - ball.screenX;
                    int dy = link.screenY - ball.screenY;
                    int inv = (int)(4611686018427387904L
                            / TileImage.computeSqrt(16, (int)((long)dx * dx >> 16) + (int)((long)dy * dy >> 16)) >> 30);
                    GameCanvas.addVelocity((int)((long)(int)((long)inv * dx >> 16) * 4500L >> 16),
                            (int)((long)(int)((long)inv * dy >> 16) * 4500L >> 16), ball);
                }
            }
        }
        Sprite edge = link.tail;
        GameObject table = (GameObject)((GameObject)node.refs[9]).refs[4];
        // A ball on the nonnegative side of the pocket's edge, inside the bounds values[4] to
        // values[2] across and values[5] to values[3] down, and moving against the edge normal is
        // released from the pocket and skips the jaw tests.
        if(GameCanvas.sideOf(ball.worldX, ball.worldY, false, edge) >= 0 && ball.worldX > table.values[4] && ball.worldX < table.values[2]
                && ball.worldY > table.values[5] && ball.worldY < table.values[3])
        {
            int vx = ball.dx;
            int vy = ball.dy;
            if((int)((long)vx * GameCanvas.getNormalX(edge) >> 16) + (int)((long)vy * getNormalY(edge) >> 16) < 0)
            {
                ball.anchor = null;
                return;
            }
        }
        // Both jaw ends are tested for contact at the same clock updateList uses.
        Sprite endA = link.child;
        if(MidletMain.needsTest(ball.id, endA.id, time, node))
            GameCanvas.bounceOff(endA, ball, node);
        Sprite endB = link.next;
        if(MidletMain.needsTest(ball.id, endB.id, time, node))
            GameCanvas.bounceOff(endB, ball, node);
    }

    public static void drawImage(int frame, GameObject graphics, short x, short y, boolean mirror, boolean alt, TileImage tile)
    {
        GameCanvas.drawImageAt(frame, graphics, x, y, (short)0, (short)0, mirror, alt, false, false, tile);
    }

    /**
     * Builds a pocket between (x0, y0) and (x1, y1) from sprites with ids id to id + 4: two jaws
     * whose directions come from angleA and angleB, a mouth along the opening, and two points set
     * back along the normal by depth. The pocket stored at index in refs[2] holds the jaws, the
     * mouth and further points along the normal.
     */
    public static void createEdge(int id, int index, int x0, int y0, int x1, int y1, int angleA, int angleB, int depth, GameObject node)
    {
        if(GameCanvas.guardRack)
            return;
        Sprite jawA = new Sprite(id, x0, y0, -MidletMain.sin(16, angleA), -TileImage.cos(16, angleA), 0);
        int idB = id + 1;
        Sprite jawB = new Sprite(idB, x1, y1, MidletMain.sin(16, angleB), TileImage.cos(16, angleB), 0);
        int halfX = x1 - x0 >> 1;
        int halfY = y1 - y0 >> 1;
        int midY = y0 + halfY;
        // (-halfY, halfX) is the half opening turned a quarter turn, and inv makes it unit length.
        // Example: an opening from (0, 0) to (2.0, 0) gives halfX 1.0, halfY 0 and normal (0,
        // 1.0).
        int normalX = -halfY;
        int inv = (int)(4611686018427387904L / TileImage.computeSqrt(16, (int)((long)normalX * normalX >> 16) + (int)((long)halfX * halfX >> 16))
                >> 30);
        int nx = (int)((long)inv * normalX >> 16);
        int ny = (int)((long)inv * halfX >> 16);
        int mouthId = idB + 1;
        Sprite mouth = new Sprite(mouthId, x0, y0, normalX, halfX, 0);
        int midX = x0 + halfX;
        int cx = (int)((long)nx * depth >> 16) + midX;
        int cy = (int)((long)ny * depth >> 16) + midY;
        int backId = mouthId + 1;
        new Sprite(backId, cx, cy, normalX, halfX, 0);
        // The offsets 7658, 3829 and 6658 are distances along the normal from (cx, cy); 3829 is
        // half of 7658.
        new Sprite(backId + 1, (int)((long)nx * 7658L >> 16) + cx, (int)((long)ny * 7658L >> 16) + cy, -normalX, -halfX, 0);
        ((Sprite[])node.refs[2])[index] = new Sprite(index, (int)((long)nx * 3829L >> 16) + cx, (int)((long)ny * 3829L >> 16) + cy,
                jawA, jawB, mouth, (int)((long)nx * 6658L >> 16) + cx, (int)((long)ny * 6658L >> 16) + cy, midX, midY, 2);
    }

    public static void setTileImage(TileImage tile, GameObject node)
    {
        node.refs[3] = tile;
        setTile(node.values[0], node);
    }

    /**
     * Fills tile from the stream by tile.kind. Kind 3 reads coords and a tile into below; kind 0
     * reads its own pixel data; other kinds copy size and flags from a referenced tile and decode
     * its payload with a palette read here.
     */
    public static void decodeTile(GameObject stream, TileImage tile)
    {
        byte type = tile.kind;
        if(type != 0)
        {
            if(type != 3)
            {
                TileImage source = (TileImage)Sprite.readObject((byte)-20, true, false, stream);
                tile.originX = source.originX;
                tile.originY = source.originY;
                tile.width = source.width;
                copyVec(source.coords, tile.coords);
                byte palette[] = (byte[])Sprite.readObject((byte)3, false, false, stream);
                if((source.width & 0x100000) != 0)
                    tile.width |= 0x100000;
                else
                    tile.width &= ~0x100000;
                if((source.width & 0x200000) != 0)
                    tile.width |= 0x200000;
                else
                    tile.width &= ~0x200000;
                if((source.width & 0x400000) != 0)
                    tile.width |= 0x400000;
                else
                    tile.width &= ~0x400000;
                // Bits 0x100000, 0x200000 and 0x400000 each ask for an extra decoded variant, and
                // any of them sets visible.
                tile.visible = (tile.width & 0x100000) != 0 || (tile.width & 0x200000) != 0
                        || (tile.width & 0x400000) != 0;
                if(tile.visible)
                {
                    // Bit 0x20000 selects masked decoding with coords; otherwise bytes are blitted
                    // directly.
                    if((tile.width & 0x20000) != 0)
                        GameCanvas.decodeMasked(source.payload, palette, tile.originX, tile.originY, tile.coords, tile);
                    else
                        TileImage.blitBytes(source.payload, palette, tile.originX, tile.originY, tile);
                    if((tile.width & 0x100000) != 0)
                        GameCanvas.decodeImage(source.payload, palette, tile);
                    if((tile.width & 0x200000) != 0)
                        MidletMain.decodeImage(source.payload, palette, tile);
                    if((tile.width & 0x400000) != 0)
                        MidletMain.decodeImageFlip(source.payload, palette, tile);
                } else
                {
                    Sprite.buildImage(source.payload, palette, tile);
                }
                tile.payload = null;
                return;
            }
            tile.coords = (short[])Sprite.readObject((byte)10, false, false, stream);
            tile.below = (TileImage)Sprite.readObject((byte)-20, true, false, stream);
            return;
        }
        tile.visible = MidletMain.readBoolean(stream);
        if(tile.visible)
        {
            tile.originX = Sprite.readShort(stream);
            tile.originY = Sprite.readShort(stream);
            tile.width = GameCanvas.readInt(stream);
            // Bit 0x20000 also means a colour is read into coords before the payload.
            if((tile.width & 0x20000) != 0)
                GameCanvas.readColor(stream, tile.coords);
            // The payload is originY rows of computeSize bytes.
            tile.payload = Sprite.readBytes(tile.originY * computeSize(tile), stream);
            byte palette[] = (byte[])Sprite.readObject((byte)3, false, false, stream);
            if((tile.width & 0x20000) != 0)
                GameCanvas.decodeMasked(tile.payload, palette, tile.originX, tile.originY, tile.coords, tile);
            else
                TileImage.blitBytes(tile.payload, palette, tile.originX, tile.originY, tile);
            if((tile.width & 0x100000) != 0)
            {
                // Bit 0x800000 suppresses each extra variant.
                if((tile.width & 0x800000) == 0)
                    GameCanvas.decodeImage(tile.payload, palette, tile);
            }
            if((tile.width & 0x200000) != 0)
            {
                if((tile.width & 0x800000) == 0)
                    MidletMain.decodeImage(tile.payload, palette, tile);
            }
            if((tile.width & 0x400000) != 0)
            {
                if((tile.width & 0x800000) == 0)
                    MidletMain.decodeImageFlip(tile.payload, palette, tile);
            }
            // Bit 0x40000 keeps the raw payload after decoding.
            if((tile.width & 0x40000) == 0)
                tile.payload = null;
        }
        if(!tile.visible)
        {
            // Without visible set, the stream holds a data block of length bytes plus palette and
            // alpha counts, laid out into one byte buffer before Sprite.buildImage decodes it;
            // keep decides whether the buffer stays in payload.
            int length = GameCanvas.readInt(stream);
            int dataLength = length;
            short paletteCount = Sprite.readShort(stream);
            short alphaCount = Sprite.readShort(stream);
            boolean keep = MidletMain.readBoolean(stream);
            // The buffer takes 33 fixed bytes, plus 3 per palette entry and 12 more when there is
            // a palette, plus the alpha count and 12 when there are alpha values, plus the data.
            int size = 33;
            int paletteSize = paletteCount * 3;
            if(paletteCount > 0)
            {
                paletteSize += 12;
                size = 33 + paletteSize;
            }
            if(alphaCount > 0)
            {
                size += alphaCount + 12;
                // The alpha bytes and 4 more are taken out of the data length since they are read
                // separately.
                dataLength = length - (alphaCount + 4);
            }
            byte bytes[] = new byte[size + (4 + dataLength - 21 + 10 + 4)];
            int pos = TileImage.readBytesInto(stream, 17, bytes, MidletMain.writeString("", bytes, 0)) + paletteSize;
            if(alphaCount > 0)
            {
                // The alpha count is written as a four-byte big-endian length: 300 becomes 0, 0,
                // 1, 44.
                int l1 = pos + 1;
                bytes[pos] = 0;
                int j3 = l1 + 1;
                bytes[l1] = 0;
                int k3 = j3 + 1;
                bytes[j3] = (byte)(alphaCount >>> 8);
                int l3 = k3 + 1;
                bytes[k3] = (byte)(alphaCount & 0xff);
                pos = TileImage.readBytesInto(stream, alphaCount + 4, bytes, MidletMain.writeString("", bytes, l3));
            }
            MidletMain.writeString("", bytes, TileImage.readBytesInto(stream, dataLength - 21, bytes, MidletMain.writeString("", bytes, TileImage.readBytesInto(stream, 4, bytes, pos))));
            Sprite.buildImage(bytes, (byte[])Sprite.readObject((byte)3, false, false, stream), tile);
            if(!keep)
                bytes = null;
            tile.payload = bytes;
        }
    }

    /**
     * Rebuilds the aim guide from the cue ball at index 0 of the table in refs[5], writing
     * segments into refs[6] and their count into values[0]. Without flag it makes one short
     * segment of 4337 (about 0.066) along the normalized direction.
     */
    public static void updateTrack(GameObject direction, boolean flag, GameObject node)
    {
        if(GameCanvas.guardAim)
            return;
        Sprite cue = ((Sprite[])((GameObject)node.refs[5]).refs[0])[0];
        ((boolean[])node.refs[0])[1] = true;
        ((boolean[])node.refs[0])[2] = false;
        ((boolean[])node.refs[0])[0] = true;
        if(!flag)
        {
            int dx = direction.values[0];
            int dy = direction.values[2];
            int inv = (int)(4611686018427387904L / TileImage.computeSqrt(16, (int)((long)dx * dx >> 16) + (int)((long)dy * dy >> 16))
                    >> 30);
            int nx = (int)((long)inv * dx >> 16);
            ((int[][])node.refs[6])[0][0] = cue.screenX;
            ((int[][])node.refs[6])[0][1] = cue.screenY;
            ((int[][])node.refs[6])[0][2] = cue.screenX + (int)((long)nx * 4337L >> 16);
            ((int[][])node.refs[6])[0][3] = (int)((long)(int)((long)inv * dy >> 16) * 4337L >> 16) + cue.screenY;
            node.values[0] = 1;
            node.index = 0;
            Sprite.fixPath(node);
            return;
        }
        int segment[] = ((int[][])node.refs[6])[0];
        segment[0] = cue.screenX;
        segment[1] = cue.screenY;
        // With flag, a probe of 196608 (3.0) along direction is cut back by Sprite.scanTargets;
        // its length goes to values[1] and index says whether it is long enough to keep.
        segment[2] = cue.screenX + (int)((long)direction.values[0] * 196608L >> 16);
        segment[3] = cue.screenY + (int)((long)direction.values[2] * 196608L >> 16);
        node.values[0] = 0;
        Sprite rail = GameCanvas.getPrimary(node);
        int dx = segment[0] - segment[2];
        int dy = segment[1] - segment[3];
        node.values[1] = TileImage.length2D(dx, dy, node);
        node.index = 1;
        // A probe shorter than 4337 collapses to a point and index drops to 0.
        if(node.values[1] < 4337)
        {
            node.index = 0;
            segment[2] = segment[0];
            segment[3] = segment[1];
            dx = 0;
            dy = 0;
            node.values[1] = 0;
        }
        boolean hit = Sprite.scanTargets(node);
        TileImage.setCell(segment[2], segment[3], (Sprite)node.refs[4]);
        // A hit trims the end to the box in clampPoint; otherwise the guide bounces off the rail
        // unless isBlocked finds an open pocket there.
        if(hit)
            clampPoint(segment, node);
        else
        if(!isBlocked(rail.weight, node))
            stepAlong(segment, dx, dy, direction, rail, node);
        Sprite.fixPath(node);
    }

    public static short[] makeVec3(int i, int j, int k)
    {
        return new short[] {
            (short)i, (short)j, (short)k
        };
    }

    public static short[] copyVec(short source[], short target[])
    {
        target[0] = source[0];
        target[1] = source[1];
        target[2] = source[2];
        return target;
    }

    public static int getLineHeight(GameObject2 font)
    {
        return font.next.coords[0];
    }

    /**
     * Adds a second guide segment after a rail bounce, of length TileImage.computeScore(node),
     * starting where the first ends. values[0] becomes 2, so the segment written is index 1.
     */
    public static void stepAlong(int segment[], int dx, int dy, GameObject direction, Sprite rail, GameObject node)
    {
        if(GameCanvas.guardAim)
            return;
        int k = TileImage.computeScore(node);
        Sprite cue = ((Sprite[])((GameObject)node.refs[5]).refs[0])[0];
        node.values[0] = 2;
        // With no usable length the direction is remeasured from a point 2168 (about 0.033) ahead
        // of the cue ball.
        if(node.values[1] <= 0)
        {
            dx = segment[0] - (cue.screenX + (int)((long)direction.values[0] * 2168L >> 16));
            dy = segment[1] - (cue.screenY + (int)((long)direction.values[2] * 2168L >> 16));
            node.values[1] = TileImage.length2D(dx, dy, node);
        }
        // (dx, dy) divided by the length is a unit vector pointing back toward the cue;
        // splitVector splits it against the rail normal.
        splitVector((int)(((long)dx << 16) / node.values[1]), (int)(((long)dy << 16) / node.values[1]), GameCanvas.getNormalX(rail), -getNormalY(rail),
                (GameObject)node.refs[1], (GameObject)node.refs[2], node);
        // Reversing the normal part and keeping the rest mirrors the direction off the rail; the
        // << 3 adds precision and cancels when dividing by outLength.
        int outX = -((GameObject)node.refs[1]).values[0] + ((GameObject)node.refs[2]).values[0] << 3;
        int outY = -((GameObject)node.refs[1]).values[2] + ((GameObject)node.refs[2]).values[2] << 3;
        int outLength = TileImage.length2D(outX, outY, node);
        int endY = segment[3];
        int target[] = ((int[][])node.refs[6])[node.values[0] - 1];
        int endX = segment[2];
        target[0] = endX;
        target[1] = endY;
        // Since out mirrors a back-pointing vector, subtracting it moves along the reflected path,
        // k units from the end of the first segment.
        target[2] = endX - (int)(((long)(int)((long)outX * k >> 16) << 16) / outLength);
        target[3] = endY - (int)(((long)(int)((long)outY * k >> 16) << 16) / outLength);
    }

    public static short[] makeVec4(short word0, short word1, short word2, short word3)
    {
        return new short[] {
            word0, word1, word2, word3
        };
    }

    /**
     * Wraps the label in refs[3] to the width from GameCanvas.getWidth with the font in refs[2],
     * storing line starts in refs[4], line widths in refs[5], the width in sequence[1] and the
     * line count in sequence[0]. A zero width or missing font changes nothing, and flags 0 sets a
     * single line.
     */
    public static void updateText(GameObject node)
    {
        short value = GameCanvas.getWidth(node);
        GameObject2 font = (GameObject2)node.refs[2];
        if(value == 0 || font == null)
            return;
        if(node.flags == 0)
        {
            node.sequence[0] = 1;
            return;
        }
        GameObject lineTable = new GameObject(128, 128, 26);
        MidletMain label = (MidletMain)node.refs[3];
        GameObject2 lineFont = (GameObject2)node.refs[2];
        short lines = 1;
        short softBreak = -1;
        int softWidth = 0;
        short breakAt = -1;
        int lineWidth = 0;
        int breakWidth = 0;
        Sprite.ensureCapacity(lineTable, 2);
        TileImage.setMatrixEntry(lineTable, 0, 0);
        short pos = 0;
        byte upcoming = label.data[0];
        int upcomingClass = TileImage.classifyChar(upcoming);
        // word wrap: break lines at separators when the width is exceeded
        while(upcoming != 0)
        {
            byte ch = upcoming;
            int chClass = upcomingClass;
            byte nextChar = label.data[pos + 1];
            upcoming = nextChar;
            upcomingClass = TileImage.classifyChar(nextChar);
            // A CR directly before LF is skipped, so the pair acts as one character.
            if(ch != 13 || nextChar != 10)
            {
                int canBreak = 0;
                // Class bit 8 always allows a break here, bit 4 only when the next character has
                // bit 2 and is not the end; bit 0x20 marks a fallback break point.
                if((chClass & 8) != 0)
                    canBreak = 1;
                else
                if((chClass & 4) != 0)
                    canBreak = (upcomingClass & 2) != 0 && nextChar != 0 ? 1 : 0;
                if(canBreak != 0)
                {
                    breakAt = pos;
                    breakWidth = lineWidth;
                }
                if((chClass & 0x20) != 0)
                {
                    softBreak = pos;
                    softWidth = lineWidth;
                }
                int newLine = 0;
                // Class bit 0x10 forces a new line; otherwise the line breaks when this character,
                // plus the next when they are not joined, goes past the width, or reaches it
                // exactly unless the next character has class bit 8.
                if((chClass & 0x10) != 0)
                {
                    newLine = 1;
                } else
                {
                    int separate = canBreak == 0 && (upcomingClass & 2) != 0 ? 0 : 1;
                    int width = lineWidth + MidletMain.computeWidth(ch, lineWidth == 0, separate == 0, lineFont);
                    if(separate != 0)
                        width += MidletMain.computeWidth(nextChar, false, true, lineFont);
                    if(width > value)
                        newLine = 1;
                    else
                    if(width == value)
                        newLine = (upcomingClass & 8) == 0 ? 1 : 0;
                }
                if(newLine == 0)
                {
                    lineWidth += MidletMain.computeWidth(ch, lineWidth == 0, (upcomingClass & 0x10) != 0, lineFont);
                } else
                {
                    // The line ends at the last break point, else the fallback point, else the
                    // previous character; a break character without class bit 8 stays on the line
                    // and adds its width.
                    if(breakAt != -1)
                    {
                        byte breakChar = label.data[breakAt];
                        if((TileImage.classifyChar(breakChar) & 8) == 0)
                            breakWidth += MidletMain.computeWidth(breakChar, false, false, lineFont);
                    }
                    byte lastChar = 0;
                    if(breakAt == -1 && softBreak != -1)
                    {
                        breakAt = softBreak;
                        breakWidth = softWidth;
                    }
                    if(breakAt == -1)
                    {
                        breakAt = (short)(pos - 1);
                        breakWidth = lineWidth;
                        lastChar = label.data[breakAt];
                    } else
                    if(breakAt > 0)
                    {
                        byte atBreak = label.data[breakAt];
                        if((TileImage.classifyChar(atBreak) & 8) != 0)
                            lastChar = label.data[breakAt - 1];
                        else
                            lastChar = atBreak;
                    }
                    softBreak = -1;
                    softWidth = 0;
                    // The difference between the closing and plain widths of the line's last
                    // character corrects the measured width.
                    int plain = MidletMain.computeWidth(lastChar, breakWidth == 0, false, lineFont);
                    breakWidth += MidletMain.computeWidth(lastChar, breakWidth == 0, true, lineFont) - plain;
                    Sprite.ensureCapacity(lineTable, lines + 1);
                    setPairValue(lineTable, lines - 1, breakWidth);
                    TileImage.setMatrixEntry(lineTable, lines, breakAt + 1);
                    lines++;
                    // pos is set to the break and then advanced by the loop, so the next line
                    // starts at breakAt + 1.
                    pos = breakAt;
                    upcoming = label.data[breakAt + 1];
                    upcomingClass = TileImage.classifyChar(upcoming);
                    breakAt = -1;
                    lineWidth = 0;
                }
            }
            pos++;
        }
        // The last line gets the same closing-width correction.
        if(pos > 0)
        {
            byte lastByte = label.data[pos - 1];
            int before = lineWidth;
            int closed = MidletMain.computeWidth(lastByte, lineWidth == 0, true, lineFont);
            lineWidth = before + (closed - MidletMain.computeWidth(lastByte, lineWidth == 0, false, lineFont));
        }
        Sprite.ensureCapacity(lineTable, lines + 1);
        setPairValue(lineTable, lines - 1, lineWidth);
        TileImage.setMatrixEntry(lineTable, lines, pos);
        short count = lines;
        short starts[] = new short[lines + 1];
        for(int l1 = 0; l1 <= count; l1++)
            starts[l1] = (short)((int[])lineTable.refs[0])[l1 * 2 + 0];

        short widths[] = new short[count];
        for(int k2 = 0; k2 < count; k2++)
            widths[k2] = (short)((int[])lineTable.refs[0])[k2 * 2 + 1];

        node.refs[4] = starts;
        node.refs[5] = widths;
        node.sequence[1] = value;
        node.sequence[0] = count;
        short lineHeight = (short)getLineHeight(font);
        short spacing = (short)font.enabledFlag;
        // Spacing only counts between lines: 3 lines of height 10 with spacing 2 give 3 * 12 - 2 =
        // 34.
        Sprite.setSize(value, (short)((lineHeight + spacing) * node.sequence[0] - spacing), node);
    }

    public static boolean isNotDone(GameObject node)
    {
        return 2 != node.values[3];
    }

    /**
     * Shortens the segment so its end stays inside the box centred on (values[2], values[3]) with
     * half sizes values[4] and values[5]. Each axis that leaves the box gives the fraction where
     * it crosses, and the smaller fraction scales the whole segment, keeping its direction.
     */
    public static void clampPoint(int segment[], GameObject node)
    {
        boolean flag = GameCanvas.guardAim;
        if(flag)
            return;
        int scale = 0x10000;
        int x0 = segment[0] - node.values[2];
        int y0 = segment[1] - node.values[3];
        int x1 = segment[2] - node.values[2];
        int y1 = segment[3] - node.values[3];
        int limit = 0;
        flag = x0 == x1;
        if(!flag)
        {
            flag = x1 > node.values[4];
            if(flag)
            {
                limit = -node.values[4];
            } else
            {
                flag = x1 < -node.values[4];
                if(flag)
                    limit = node.values[4];
            }
        }
        flag = limit == 0;
        if(!flag)
        {
            // Example: centre 0, half width 1.0, x from 0 to 2.0: limit -1.0 gives a fraction of
            // 0.5 and the end becomes 1.0.
            int tx = divideRatio(x0, x1, limit);
            scale = Sprite.min(scale, tx);
            // limit is reset so the y test starts clean.
            limit = 0;
        }
        flag = y0 == y1;
        if(!flag)
        {
            flag = y1 > node.values[5];
            if(flag)
            {
                limit = -node.values[5];
            } else
            {
                flag = y1 < -node.values[5];
                if(flag)
                    limit = node.values[5];
            }
        }
        flag = limit == 0;
        if(!flag)
        {
            int ty = divideRatio(y0, y1, limit);
            scale = Sprite.min(scale, ty);
        }
        segment[2] = x0 + (int)((long)(x1 - x0) * scale >> 16) + node.values[2];
        segment[3] = y0 + (int)((long)(y1 - y0) * scale >> 16) + node.values[3];
    }

    /**
     * Reads saved state by tag in a fixed order that has to match the writer. The default tag
     * reads one byte and recurses into refs[0]; tag 70 reads the rack, tag 111 the turn, tag 54
     * the shot and tag 73 the match, each skipped when its guard switch is set.
     */
    public static void readState(GameObject stream, GameObject node)
    {
        switch(node.count)
        {
        default:
            node.values[0] = GameCanvas.readByte(stream);
            readState(stream, (GameObject)node.refs[0]);
            return;

        case 70:
            if(GameCanvas.guardRack)
                return;
            node.values[0] = GameCanvas.readInt(stream);
            for(int i = 0; i < 16; i++)
                GameCanvas.readSprite(stream, ((Sprite[])node.refs[0])[i]);

            return;

        case 111:
            if(GameCanvas.guardTurn)
                return;
            node.values[7] = GameCanvas.readByte(stream);
            node.values[8] = GameCanvas.readByte(stream);
            node.values[3] = GameCanvas.readInt(stream);
            // A stored byte of 1 becomes 1 and any other value 0.
            node.originY = (short)(GameCanvas.readByte(stream) == 1 ? 1 : 0);
            node.visible = (short)(GameCanvas.readByte(stream) == 1 ? 1 : 0);
            node.values[6] = GameCanvas.readInt(stream);
            node.flags = (short)(GameCanvas.readByte(stream) == 1 ? 1 : 0);
            return;

        case 54:
            if(GameCanvas.guardSave)
                return;
            node.index = 1;
            node.values[2] = GameCanvas.readIntValue(stream);
            node.visible = (short)(GameCanvas.readByte(stream) == 1 ? 1 : 0);
            node.mode = (short)(GameCanvas.readByte(stream) == 1 ? 1 : 0);
            GameObject targets[] = new GameObject[3];
            targets[0] = (GameObject)node.refs[1];
            targets[1] = (GameObject)node.refs[2];
            targets[2] = (GameObject)node.refs[0];
            // Three records of four ints fill refs[1], refs[2] and refs[0], in that order.
            for(int j = 0; j < 3; j++)
            {
                int v0 = GameCanvas.readInt(stream);
                int v1 = GameCanvas.readInt(stream);
                int v2 = GameCanvas.readInt(stream);
                int v3 = GameCanvas.readInt(stream);
                GameObject target = targets[j];
                target.values[0] = v0;
                target.values[1] = v1;
                target.values[2] = v2;
                target.values[3] = v3;
            }

            GameObject vector = (GameObject)node.refs[3];
            GameCanvas.copyVector(new GameObject(GameCanvas.readIntValue(stream), GameCanvas.readIntValue(stream), GameCanvas.readIntValue(stream), 68), vector);
            node.values[1] = GameCanvas.readIntValue(stream);
            return;

        case 73:
            if(GameCanvas.guardMatch)
                return;
            node.values[6] = GameCanvas.readInt(stream);
            node.values[9] = GameCanvas.readInt(stream);
            node.index = (short)(GameCanvas.readByte(stream) == 1 ? 1 : 0);
            // The active player's index is read before the player records but attached after them,
            // once the records are filled.
            int active = GameCanvas.readInt(stream);
            for(int l = 0; l < node.values[7]; l++)
                readState(stream, ((GameObject[])node.refs[3])[l]);

            Sprite.attach(((GameObject[])node.refs[3])[active], node);
            readState(stream, (GameObject)node.refs[4]);
            readState(stream, (GameObject)node.refs[5]);
            // values[3] = 1 marks the match as loaded.
            node.values[3] = 1;
            return;
        }
    }

    /**
     * Undoes Sprite.acquireLock by decreasing the counter for the calling thread: slot 1 for the
     * midlet's own thread, slot 0 for any other.
     */
    public static void releaseLock()
    {
        int counters[] = GameCanvas.counters;
        counters[Thread.currentThread() == GameCanvas.midletInstance.thread ? 1 : 0]--;
    }

    /**
     * Adds a contact (time, edge, ball, normal) to the time-ordered list in refs[1] whose count is
     * values[0]. The new entry is first written into the slot just past the list; refs[0] and
     * refs[2] are scratch arrays for kept and pushed-out entries.
     */
    public static void addCandidate(int time, Sprite edge, Sprite ball, int nx, int ny, GameObject node)
    {
        int when = time;
        // Times under 66 count as immediate.
        if(time < 66)
            when = 0;
        GameObject entry = ((GameObject[])node.refs[1])[node.values[0]];
        entry.values[0] = when;
        entry.refs[2] = edge;
        entry.refs[1] = ball;
        ((GameObject)entry.refs[0]).values[0] = nx;
        ((GameObject)entry.refs[0]).values[1] = 0;
        ((GameObject)entry.refs[0]).values[2] = ny;
        if(node.values[0] == 0)
        {
            node.values[0] = node.values[0] + 1;
            return;
        }
        int kept = 0;
        int dropped = 0;
        int placed = 0;
        // keep the list ordered by score; conflicting weaker entries are moved to the end
        for(int i2 = 0; i2 < node.values[0]; i2++)
        {
            GameObject other = ((GameObject[])node.refs[1])[i2];
            // A repeat of the same edge and ball is ignored and the count stays.
            if(other.refs[2] == edge && other.refs[1] == ball)
                return;
            // Entries conflict when they share ball, or when edge is a ball found in the other
            // entry. An earlier conflicting entry wins and drops the new one; a later one is
            // pushed out in favour of the new one; equal times keep both.
            if(GameCanvas.isBall(edge) && (other.refs[2] == edge || other.refs[1] == edge) || other.refs[2] == ball || other.refs[1] == ball)
            {
                if(other.values[0] < when)
                    return;
                if(other.values[0] > when)
                {
                    ((GameObject[])node.refs[2])[dropped++] = other;
                    if(placed == 0)
                    {
                        ((GameObject[])node.refs[0])[kept++] = entry;
                        placed = 1;
                    }
                } else
                if(other.values[0] == when)
                {
                    ((GameObject[])node.refs[0])[kept++] = other;
                    if(placed == 0)
                    {
                        ((GameObject[])node.refs[0])[kept++] = entry;
                        placed = 1;
                    }
                }
            } else
            if(other.values[0] >= when)
            {
                if(placed == 0)
                {
                    ((GameObject[])node.refs[0])[kept++] = entry;
                    placed = 1;
                }
                ((GameObject[])node.refs[0])[kept++] = other;
            } else
            {
                ((GameObject[])node.refs[0])[kept++] = other;
            }
        }

        // If the new entry was never placed, it already sits in slot values[0], right after the
        // kept entries, so the raised count includes it.
        for(int j2 = 0; j2 < kept; j2++)
        {
            ((GameObject[])node.refs[1])[j2] = ((GameObject[])node.refs[0])[j2];
            ((GameObject[])node.refs[0])[j2] = null;
        }

        for(int k2 = 0; k2 < dropped; k2++)
        {
            ((GameObject[])node.refs[1])[kept + k2] = ((GameObject[])node.refs[2])[k2];
            ((GameObject[])node.refs[2])[k2] = null;
        }

        // Example: three entries with the new one beating a later conflicting one: three are kept,
        // the pushed-out entry lands at index 3, and the count becomes 3 + 1 - 1 = 3, leaving it
        // past the end.
        node.values[0] = node.values[0] + 1 - dropped;
    }

    /**
     * Uses the low 15 bits of i as the index.
     */
    public static GameObject itemAt(int i, GameObject node)
    {
        return ((GameObject[])node.refs[1])[Sprite.extractBits(i, 32767, 0)];
    }

    /**
     * Puts the ghost behind target on the line from pocket, sqrt(287 / 65536), about 0.066, from
     * the target's centre; 287 is one more than the squared gap isFree rejects. A pocket on the
     * target's centre leaves the ghost at the target.
     */
    public static void setAimPoint(Sprite target, Sprite pocket, Sprite ghost, GameObject node)
    {
        int x = target.worldX;
        int y = target.worldY;
        int dx = -(pocket.worldX - x);
        int dy = -(pocket.worldY - y);
        int lengthSq = (int)((long)dx * dx >> 16) + (int)((long)dy * dy >> 16);
        if(lengthSq == 0)
        {
            TileImage.setCell(x, y, ghost);
            return;
        }
        int scale = TileImage.computeSqrt(16, (int)(((long)287 << 16) / lengthSq));
        int gx = x + (int)((long)scale * dx >> 16);
        int gy = y + (int)((long)scale * dy >> 16);
        TileImage.setCell(gx, gy, ghost);
    }

    /**
     * A label counts as named when it is not empty and not the text NULL.
     */
    public static boolean hasName(MidletMain label)
    {
        boolean empty = Sprite.strlen(label.data) <= 0;
        boolean missing = empty;
        if(!empty)
        {
            empty = TileImage.sameBytes(GameCanvas.toByteString("NULL"), label);
            missing = empty;
        }
        return !missing;
    }

    public static void setEnabledFlag(boolean on, GameObject node)
    {
        if(GameCanvas.guardDraw)
        {
            return;
        } else
        {
            GameCanvas.setVisible(on, (GameObject)node.refs[32]);
            return;
        }
    }

    /**
     * Applies one saved packet by tag. Tag 55 reloads the rack from the entry when bit 0x8000000
     * of entry.values[1] is set; tag 122 copies countItems bytes from the entry buffer at its
     * position values[1] and advances it; other tags read settings under the same bit.
     */
    public static void readPacket(GameObject entry, GameObject node)
    {
        short tag = node.count;
        if(tag != 55)
        {
            if(tag != 122)
            {
                if((entry.values[1] & 0x8000000) != 0)
                {
                    // Fields are read in stored order even when unused so later ones line up; the
                    // sound flag, language code, two flag bytes and values[0] are applied.
                    boolean soundOn = GameCanvas.readByte(entry) == 1;
                    readShort(entry);
                    GameCanvas.readByte(entry);
                    GameCanvas.readByte(entry);
                    readShort(entry);
                    readShort(entry);
                    GameCanvas.readByte(entry);
                    int code = GameCanvas.readInt(entry);
                    node.index = (short)(GameCanvas.readByte(entry) == 1 ? 1 : 0);
                    node.mode = (short)(GameCanvas.readByte(entry) == 1 ? 1 : 0);
                    node.values[0] = readShort(entry);
                    GameObject sound = (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[8];
                    setEnabled(soundOn, sound);
                    Sprite.setMasterVolume((short)255, sound);
                    GameCanvas.setLanguage((short)code);
                }
                return;
            }
            Sprite.setMask(0x1000000, node);
            Sprite.updateFlags(GameCanvas.readInt(entry) == 1, node);
            byte bytes[] = (byte[])node.refs[0];
            int length = countItems(node);
            System.arraycopy((byte[])entry.refs[0], entry.values[1], bytes, 0, length);
            entry.values[1] += length;
            node.values[1] = MidletMain.setBit(node.values[1], false, 0x4000000);
            return;
        }
        if((entry.values[1] & 0x8000000) != 0)
        {
            node.values[1] = GameCanvas.readByte(entry);
            Sprite.resetSprite((GameObject)node.refs[0]);
            TileImage.clearSlots((GameObject)node.refs[0]);
            // The rack object is reset and prepared before readState fills it, and
            // MidletMain.finishLoad completes it.
            Sprite.initPattern((GameObject)node.refs[0]);
            MidletMain.prepareLoad((GameObject)node.refs[0]);
            readState(entry, (GameObject)node.refs[0]);
            MidletMain.finishLoad((GameObject)node.refs[0]);
        }
    }

    /**
     * Scales the four components to unit length: 2^62 / sqrt >> 6 gives 2^56 / length, which is
     * 1/length with 28 fraction bits. Example: (0, 2.0, 0, 0) becomes (0, 1.0, 0, 0).
     */
    public static GameObject normalize(GameObject node)
    {
        int x = node.values[1];
        int y = node.values[2];
        int z = node.values[3];
        int w = node.values[0];
        // 4.28 fixed-point inverse length
        int inv = (int)(4611686018427387904L / TileImage.computeSqrt(28,
                (int)((long)x * x >> 28) + (int)((long)y * y >> 28) + (int)((long)z * z >> 28)
                + (int)((long)w * w >> 28)) >> 6);
        node.values[0] = (int)((long)node.values[0] * inv >> 28);
        node.values[1] = (int)((long)node.values[1] * inv >> 28);
        node.values[2] = (int)((long)node.values[2] * inv >> 28);
        node.values[3] = (int)((long)node.values[3] * inv >> 28);
        return node;
    }

    /**
     * Wraps size in a tag 50 object and makes it GameCanvas.display; tag 50 objects draw straight
     * through the Graphics in refs[7], as fillRect shows.
     */
    public static boolean createDisplay(int[] size)
    {
        GameObject holder = new GameObject(size, 50);
        GameCanvas.display = null;
        GameCanvas.display = holder;
        return GameCanvas.display != null;
    }

    /**
     * Probes 2168 (about 0.033) past the guide point in refs[4] toward side 0 to 3 (-x, +x, -y,
     * +y); when the probe lands in a pocket zone other than 7, it returns true if neither jaw of
     * that pocket blocks the point, and false otherwise.
     */
    private static boolean isBlocked(int side, GameObject node)
    {
        GameObject table = (GameObject)node.refs[5];
        int px = ((Sprite)node.refs[4]).worldX;
        int x = px;
        int py = ((Sprite)node.refs[4]).worldY;
        int y = py;
        if(side == 0)
            x = px - 2168;
        else
        if(side == 1)
            x = px + 2168;
        else
        if(side == 2)
            y = py - 2168;
        else
        if(side == 3)
            y = py + 2168;
        int zone = Sprite.pocketAt(x, y, table);
        boolean flag = false;
        if(zone != 7)
        {
            Sprite pocket = ((Sprite[])table.refs[2])[zone];
            int sx = ((Sprite)node.refs[4]).screenX;
            int sy = ((Sprite)node.refs[4]).screenY;
            flag = !GameCanvas.isBlockedAt(sx, sy, 71, pocket.child) && !GameCanvas.isBlockedAt(sx, sy, 71, pocket.next);
        }
        return flag;
    }
}
