/*
 * Holds one movable object's position, velocity and flag state as instance fields, and gathers
 * many static routines that act on GameObject nodes, most of them choosing their behaviour by
 * node.count. The routines cover input and command dispatch, state entry and exit, aiming and
 * contact response in 16.16 fixed point, text and rectangle drawing, and reading serialized
 * objects and record-store data. Nodes share state through numbered slots in values, refs and
 * sequence, and through the tree reached from MidletMain.getRoot(), whose refs[9] holds the game,
 * table, screen and resource nodes. Many methods return at once while one of the GameCanvas guard
 * flags is set. Audio calls take acquireLock before touching a Player and call
 * GameObject2.releaseLock after.
 */
import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class Sprite
{

    /**
     * Bit set that the static methods test with masks such as 7, 1 and 0x840; the direction
     * constructor stores the unit y component here instead, and the kind-4 constructor stores y.
     */
    public int flags;
    public int heading;
    /**
     * World position, paired with worldX; distanceBetween, aimAt and updateRoute read it, and
     * updateAll copies the screen position into it.
     */
    public int worldY;
    public Sprite child;
    /**
     * Sprite whose world position checkProximity compares with the point that setTargetOwner
     * recorded.
     */
    public Sprite anchor;
    public int state;
    /**
     * Velocity x in 16.16, paired with dy; advance moves the screen position by it and updateRoute
     * reads it as the body's velocity.
     */
    public int dx;
    /**
     * Set, together with visible, whenever moveBy or updateAll changes this sprite's velocity or
     * world position.
     */
    public boolean dirty;
    public int screenY;
    /**
     * Holds the unit x component in the direction constructor, x for kind 4, a copied value in the
     * copy constructor, and -1 in the index-only constructor.
     */
    public int weight;
    public Sprite next;
    public boolean visible;
    public Sprite tail;
    /**
     * Screen position in 16.16, paired with screenY; advance, advanceFrame, writeSprite and the
     * aiming code read or move it.
     */
    public int screenX;
    public int worldX;
    /**
     * Type byte that every constructor receives; kind 4 changes where the position is stored.
     */
    public byte kind;
    public int dy;
    public int depth;
    /**
     * Index given to init; the copy constructor carries it over and the eleven-argument
     * constructor uses -1.
     */
    public int id;

    /**
     * Handles an event for a list node whose refs[5] and refs[6] are the two buttons that
     * layoutList caches, whose refs[4] holds the items and whose values[1] is the item count.
     * Returns true only when the event is consumed: always for -114, for any direction key, and
     * for a matching item key on a count-47 list. -128 and -125 return false even after acting.
     */
    public static boolean handleInput(GameObject source, int code, int arg, GameObject node)
    {
        if(code == -114)
        {
            MidletMain.relayout(node);
            return true;
        }
        if(code == -128)
        {
            // refs[6] is read whenever refs[5] is set, so the two buttons are expected to be
            // present together.
            if(node.refs[5] != null)
            {
                boolean flag = arg != 0;
                MidletMain.setFlagsAll(flag, (GameObject)node.refs[5]);
                MidletMain.setFlagsAll(flag, (GameObject)node.refs[6]);
            }
            return false;
        }
        if(code == -125)
        {
            // containsInChain climbs from source through refs[1], so each flag is set when source
            // is that button itself or any node below it.
            boolean flag = node.refs[5] != null && containsInChain(source, (GameObject)node.refs[5]);
            boolean flag1 = node.refs[6] != null && containsInChain(source, (GameObject)node.refs[6]);
            // With arg 0 or 2 coming from inside either button, node sends itself -111 with arg 1;
            // the event still falls through and returns false.
            if((arg == 0 || 2 == arg) && (flag || flag1))
                GameCanvas.sendEvent(node, -111, 1, node);
        } else
        if(code == -121 || code == -120 || code == -119)
        {
            int direction = 0;
            // sequence[1] decides whether arg's values 1/2 or 3/4 move the selection; direction is -1 or +1.
            if(node.sequence[1] != 0)
            {
                if(arg == 1)
                    direction = -1;
                else
                if(arg == 2)
                    direction = 1;
            } else
            if(arg == 3)
                direction = -1;
            else
            if(arg == 4)
                direction = 1;
            if(direction != 0)
            {
                // An empty list consumes direction keys without acting.
                if(node.values[1] <= 0)
                    return true;
                if(node.refs[5] != null)
                {
                    // Direction 1 highlights refs[5] and -1 highlights refs[6]; the highlight flag
                    // is false only for -121. Without buttons, -121 instead sends -111 to node
                    // itself.
                    GameObject button = direction == 1 ? (GameObject)node.refs[5] : (GameObject)node.refs[6];
                    GameObject2.setHighlight(-121 != code, button);
                } else
                if(-121 == code)
                    GameCanvas.sendEvent(node, -111, 1, node);
                // Only -119 moves the selection, by direction.
                if(code == -119)
                {
                    if(node.count != 47)
                        GameCanvas.moveSelection(direction, true, node);
                    else
                        GameCanvas.moveSelection(direction, true, node);
                }
                return true;
            }
            // With no direction, a count-47 list looks for the first item whose byte sequence[5]
            // equals arg and selects it directly.
            boolean found = false;
            if(node.count == 47)
            {
                for(int l = 0; l < node.values[1]; l++)
                {
                    GameObject item = ((GameObject[])node.refs[4])[l];
                    // An item matches when its byte sequence[5] equals arg; inactive items are
                    // skipped only when node.sequence[4] is set.
                    if(item.sequence[1] == 0 && node.sequence[4] != 0 || arg != (byte)item.sequence[5])
                        continue;
                    // selectItem gets the item index with both flags true; setStep makes the same
                    // call with the last flag false.
                    GameObject2.selectItem(l, true, true, node);
                    GameObject2.setHighlight(code != -121, item);
                    found = true;
                    break;
                }

            }
            if(found)
                return true;
        }
        return false;
    }

    /**
     * Runs exit work for node's state, chosen by node.count. Counts 106, 84, 30 and 83 do nothing
     * while GameCanvas.guardMenu is set, and next is read only for count 83.
     */
    public static void leaveState(int next, GameObject node)
    {
        switch(node.count)
        {
        default:
            return;

        case 62:
        case 140: 
            return;

        case 106: 
        {
            if(GameCanvas.guardMenu)
                return;
            // The player is node.refs[2].refs[2]; refs[1] is refreshed in every case, and it is
            // disabled when GameCanvas.isComputer rejects the player.
            GameObject player = (GameObject)((GameObject)node.refs[2]).refs[2];
            MidletMain.refreshAll((GameObject)node.refs[1]);
            if(!GameCanvas.isComputer(player))
                GameObject2.setEnabledFlag(false, (GameObject)node.refs[1]);
            return;
        }

        case 84:
        {
            if(GameCanvas.guardMenu)
                return;
            GameObject match = (GameObject)node.refs[2];
            // onActivate for count 30 reads this same match.index through node.refs[2], choosing
            // state 10 when it is set and state 0 otherwise.
            GameObject rules = (GameObject)match.refs[5];
            // Either bit of 0xc in rules's state bits sets match.index to 1 before endTurn.
            if((GameObject2.updateAndGetSize(rules) & 0xc) != 0)
                match.index = 1;
            MidletMain.endTurn(match);
            // Copied after endTurn returns, so endTurn still sees the previous match.values[6].
            match.values[6] = rules.values[5];
            match.mode = 0;
            node.index = 0;
            return;
        }

        case 30:
            if(GameCanvas.guardMenu)
                return;
            // On leaving, node.refs[0].refs[11] is processed as a command.
            GameObject2.processCommand((GameObject)((GameObject)node.refs[0]).refs[11]);
            return;

        case 83:
            if(GameCanvas.guardMenu)
                return;
            // Only a move to state 3 clears values[2] of node.refs[2].refs[2].refs[0] through
            // resetPower; index is cleared on every unguarded exit.
            if(next == 3)
                resetPower((GameObject)((GameObject)((GameObject)node.refs[2]).refs[2]).refs[0]);
            node.index = 0;
            return;
        }
    }

    /**
     * Reports whether node can act now, by node.count. Counts 1, 104, 116 and 123 ask the node in
     * refs[0] and give false when it is null. Counts 48, 93 and 130 ask refs[2] through hasTarget.
     * 38 and 121 add one condition to hasTarget, 43 adds one to TileImage.canAct, and every other
     * count uses TileImage.canAct alone.
     */
    public static boolean canAct(GameObject node)
    {
        switch(node.count)
        {
        case 1:
            return node.refs[0] != null && canAct((GameObject)node.refs[0]);

        case 11:
            // Only the low eight bits of index are compared.
            return (byte)node.index == 6;

        case 38:
            return !GameCanvas.guardMain && hasTarget(node);

        case 43:
            // The extra check reads root.refs[9].refs[8].refs[1], the holder whose refs[0]
            // prepareTarget fills for counts 43 and 121.
            return TileImage.canAct(node) && TileImage.hasReadyChild((GameObject)((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[8]).refs[1]);

        case 48:
        case 93:
        case 130: 
            return hasTarget(node);

        case 104: 
            return node.refs[0] != null && canAct((GameObject)node.refs[0]);

        case 116: 
            return node.refs[0] != null && canAct((GameObject)node.refs[0]);

        case 121: 
            return hasTarget(node) && TileImage.hasReadyChild((GameObject)((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[8]).refs[1]);

        case 123: 
            return node.refs[0] != null && canAct((GameObject)node.refs[0]);

        default:
            return TileImage.canAct(node);
        }
    }

    /**
     * Finds the nearest sprite in the table at node.refs[5] that has any of flag bits 0..2 and
     * passes GameCanvas.checkContact, and records it as the start of segment 1 in node.refs[6].
     * Returns whether any sprite was accepted, and sets values[0] to 2 or 3, the count that steer
     * tests.
     */
    public static boolean scanTargets(GameObject node)
    {
        GameObject table = (GameObject)node.refs[5];
        boolean found = false;
        // Walks from the last sprite down to index 1, so index 0 is never a candidate.
        // node.values[1] must hold the largest accepted distance on entry, and it ends as the
        // nearest distance found.
        for(int i = table.values[0] - 1; i > 0; i--)
        {
            // table.values[0] is the sprite count and table.refs[0] the sprite array.
            Sprite ball = ((Sprite[])table.refs[0])[i];
            if((ball.flags & 7) != 0 && GameCanvas.checkContact(ball, node))
            {
                int seg0[] = ((int[][])node.refs[6])[0];
                int seg1[] = ((int[][])node.refs[6])[1];
                int seg2[] = ((int[][])node.refs[6])[2];
                // distance is read from segment 0 after checkContact has run for this sprite; it
                // is the length from that segment's start to its end.
                int distance = TileImage.length2D(seg0[0] - seg0[2], seg0[1] - seg0[3], node);
                if(distance < node.values[1])
                {
                    // When a new nearest is within 655 raw (about 0.01) of the previous best, the
                    // previous best is kept in seg2 as a second target and values[0] becomes 3;
                    // otherwise values[0] is 2.
                    if(found && node.values[1] <= distance + 655)
                    {
                        seg2[0] = seg1[0];
                        seg2[1] = seg1[1];
                        seg2[2] = 0;
                        seg2[3] = 0;
                        node.values[0] = 3;
                    } else
                    {
                        node.values[0] = 2;
                    }
                    found = true;
                    // Segment 1 starts at the sprite's screen position with a zero end; steer
                    // later computes that end.
                    seg1[0] = ball.screenX;
                    seg1[1] = ball.screenY;
                    seg1[2] = 0;
                    seg1[3] = 0;
                    node.values[1] = distance;
                }
            }
        }

        return found;
    }

    /**
     * Places ball 0 of the match table at the point mirrored from sprite through the sprite in
     * node.refs[5]. Example: an anchor at (10.0, 2.0) and a sprite at (4.0, 5.0) give (16.0,
     * -1.0), and the placement passes commit true.
     */
    public static void aimAt(Sprite sprite, GameObject node)
    {
        // match is the parent of root.refs[9].refs[5]; check is true when match.refs[5].values[7]
        // is 0, and the ball goes to the table at match.refs[4].
        boolean check = ((GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[5]).values[7] == 0;
        int centerX = ((Sprite)node.refs[5]).worldX;
        // Reflects sprite's position through the anchor at node.refs[5]: anchor x 10 and sprite x 4
        // give 16.
        int x = centerX + (centerX - sprite.worldX);
        int centerY = ((Sprite)node.refs[5]).worldY;
        GameCanvas.placeBall(0, x, centerY + (centerY - sprite.worldY), check, true, (GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4]);
    }

    /**
     * Sets bit 0x2000 of values[5] once the anchor of the recorded sprite has moved at least the
     * square root of values[0] away from the point setTargetOwner stored in values[3] and
     * values[4]. It acts only when a sprite is recorded, rules.alpha is non-zero and the sprite
     * has bit 0x800 or 0x40.
     */
    public static void checkProximity(GameObject rules, GameObject node)
    {
        if(node.refs[0] != null && rules.alpha != 0 && (((Sprite)node.refs[0]).flags & 0x840) != 0)
        {
            Sprite pocket = ((Sprite)node.refs[0]).anchor;
            int pocketX = pocket.worldX;
            int deltaY = pocket.worldY - node.values[4];
            int deltaX = pocketX - node.values[3];
            // Both sides are squared 16.16 lengths, so values[0] is a squared threshold: a move of
            // 2.0 along x gives 4.0 (262144 raw) and sets the bit when values[0] is at most that.
            // Each square fits an int only while its delta stays under 181.0.
            if((int)((long)deltaY * deltaY >> 16) + (int)((long)deltaX * deltaX >> 16) >= node.values[0])
                node.values[5] = node.values[5] | 0x2000;
        }
    }

    /**
     * Prepares the next round from the result bits: it re-spots balls, clears four per-ball
     * tables, may pass the turn, and resets the dependent nodes. Nothing happens while guardMatch
     * is set.
     */
    public static void resetRound(int result, GameObject node)
    {
        if(GameCanvas.guardMatch)
            return;
        GameObject table = (GameObject)node.refs[4];
        // 0x200 spots ball 0 at spot 1 (three quarters down) and wins over 0x100, which uses spot
        // 0 (half way). 0x400 separately spots ball 8 at spot 2.
        if((result & 0x200) != 0)
            spotBall(0, 1, true, table);
        else
        if((result & 0x100) != 0)
            spotBall(0, 0, true, table);
        if((result & 0x400) != 0)
            spotBall(8, 2, true, table);
        // refs[12] and refs[11] need 16 entries and refs[8] and refs[7] need 50; in each pair the
        // first array is zeroed and the second set to -1.
        for(int j = 15; j >= 0; j--)
        {
            ((int[])node.refs[12])[j] = 0;
            ((int[])node.refs[11])[j] = -1;
        }

        for(int k = 49; k >= 0; k--)
        {
            ((int[])node.refs[8])[k] = 0;
            ((int[])node.refs[7])[k] = -1;
        }

        node.values[0] = 0;
        if((((GameObject)node.refs[5]).values[3] & 2) != 0)
        {
            // The turn passes when bit 2 of refs[5].values[3] is set. With values[7] = 2 players,
            // player index 1 wraps to 0.
            int playerIndex = (MidletMain.getIndex((GameObject)node.refs[2]) + 1) % node.values[7];
            attach(((GameObject[])node.refs[3])[playerIndex], node);
        }
        // The current player's refs[0] is reset before startShot runs on refs[5]; refs[1] and
        // refs[6] are reset after it.
        TileImage.resetNode((GameObject)((GameObject)node.refs[2]).refs[0]);
        GameCanvas.startShot((GameObject)node.refs[5]);
        TileImage.resetNode((GameObject)node.refs[1]);
        TileImage.resetNode((GameObject)node.refs[6]);
    }

    /**
     * Builds a sprite at screen (x, y) and stores the unit vector of (dirX, dirY) in weight and
     * flags in place of their usual meanings.
     */
    public Sprite(int index, int x, int y, int dirX, int dirY, int type)
    {
        kind = (byte)type;
        // init zeroes the world position and velocity and sets the screen position to (x, y).
        init(index, x, y, this);
        weight = 0;
        flags = 0;
        // inverse length of (dirX, dirY) in 16.16 fixed point
        int invLength = (int)(4611686018427387904L / TileImage.computeSqrt(16, (int)((long)dirX * dirX >> 16) + (int)((long)dirY * dirY >> 16)) >> 30);
        // Example: (dirX, dirY) = (3.0, 4.0) has length 5.0, so invLength = 13107 (0.2), weight = 39321 (0.6)
        // and flags = 52428 (0.8). (weight, flags) is (dirX, dirY) at unit length.
        weight = (int)((long)invLength * dirX >> 16);
        flags = (int)((long)invLength * dirY >> 16);
    }

    /**
     * updateRoute calls this to reset the basis in its node.refs[2] before filling the rows.
     */
    public static void setIdentity(int bits, GameObject node)
    {
        // Fills a 3-by-4 block with row stride 4. Indices 0, 5 and 10 form the diagonal and get 1
        // << bits (1.0 for bits = 16); every other term becomes 0.
        node.values[0] = 1 << bits;
        node.values[5] = 1 << bits;
        node.values[10] = 1 << bits;
        node.values[4] = 0;
        node.values[8] = 0;
        node.values[1] = 0;
        node.values[9] = 0;
        node.values[2] = 0;
        node.values[6] = 0;
        node.values[3] = 0;
        node.values[7] = 0;
        node.values[11] = 0;
    }

    /**
     * Lays out a list node: child 0 is the button bar, child 1 the content pane, and values[1]
     * items from refs[4] are stacked in the content from y = 0. When the stack nearly fills the
     * node, the bar is pinned to the bottom and the content is cut to whole items above it.
     * reserve is the least space kept below the items.
     */
    public static void layoutList(GameObject node, int reserve)
    {
        GameObject bar = GameObject2.childAt(0, node);
        GameObject content = GameObject2.childAt(1, node);
        GameObject firstButton = GameObject2.childAt(0, bar);
        GameObject secondButton = GameObject2.childAt(1, bar);
        short fullHeight = MidletMain.getHeight(node);
        int viewHeight = fullHeight;
        short barHeight = MidletMain.getHeight(bar);
        // handleInput reads the two buttons from refs[5] and refs[6], so they are cached here
        // before any event arrives.
        node.refs[5] = firstButton;
        node.refs[6] = secondButton;
        node.refs[7] = content;
        int itemCount = node.values[1];
        int total = 0;
        for(int i1 = 0; i1 < itemCount; i1++)
        {
            GameObject item = ((GameObject[])node.refs[4])[i1];
            short itemHeight = MidletMain.getHeight(item);
            // Each item is linked into the content pane and keeps its own x.
            GameObject2.linkNode(content, item);
            // Items are stacked from y = 0 in array order; total is the running total height.
            TileImage.place(TileImage.getX(item), (short)total, item);
            total += itemHeight;
        }

        // Runs only when the items reach within reserve of fullHeight. bar is then pinned to
        // the bottom, and the visible height becomes the sum of whole items fitting above
        // max(bar's height, reserve). If no item fits, that height minus the reserve is used.
        if(total >= fullHeight - reserve)
        {
            TileImage.place(TileImage.getX(bar), (short)(fullHeight - barHeight), bar);
            int fitted = 0;
            short barHeight1 = MidletMain.getHeight(bar);
            short reserved = (short)reserve;
            // reserved is the larger of the bar height and reserve: a bar of 20 with a reserve of
            // 30 keeps 30, so viewHeight is fullHeight - 30.
            if(barHeight1 > reserved)
                reserved = barHeight1;
            viewHeight = fullHeight - reserved;
            int k1 = 0;
            while(k1 < itemCount)
            {
                GameObject item1 = ((GameObject[])node.refs[4])[k1];
                short itemHeight1 = MidletMain.getHeight(item1);
                if(fitted + itemHeight1 <= viewHeight)
                {
                    fitted += itemHeight1;
                    k1++;
                    continue;
                }
                // text items are cut at a whole line
                if(item1 != null && TileImage.isAncestor(item1.count, (short)118))
                {
                    int lineHeight = GameObject2.getLineHeight((GameObject2)item1.refs[2]);
                    // Example: viewHeight 100, fitted 70 and lines of 12 add 24 (two whole lines),
                    // giving 94.
                    fitted += (viewHeight - fitted) / lineHeight * lineHeight;
                }
                break;
            }
            if(fitted > 0)
                viewHeight = fitted;
        }
        // The content's height becomes viewHeight; when the stack was short it stays at
        // fullHeight.
        setSize(GameCanvas.getWidth(node), (short)viewHeight, content);
        MidletMain.relayout(node);
    }

    /**
     * Maps a menu command to an action on the match, the saves or the screen, and forwards a reply
     * command to TileImage.handleCommand. Unknown commands, and every command on a count-78 node,
     * go to GameCanvas.handleCommand. The return value says whether something handled the command.
     */
    public static boolean onCommand(int command, GameObject node)
    {
        if(node.count != 78)
        {
            boolean handled = true;
            GameObject root = MidletMain.getRoot();
            GameObject game = (GameObject)((GameObject)root.refs[9]).refs[5];
            GameObject match = TileImage.getParent(game);
            GameObject saves = (GameObject)((GameObject)root.refs[9]).refs[2];
            GameObject go5 = (GameObject)((GameObject)root.refs[9]).refs[12];
            switch(command)
            {
            case -112: 
            {
                int reply = 127;
                // Bit 0x8000000 is the current value that updateFlags keeps; save slot 1 is
                // reached through getChild, which also marks it. When the bit is set, the slot's
                // packet is read into game while GameObject2.isNotDone(match) is false, and a
                // match still in progress replies -101 instead of committing.
                if((getChild(1, saves).values[1] & 0x8000000) != 0)
                {
                    if(!GameObject2.isNotDone(match))
                        GameObject2.readPacket(getChild(1, saves), game);
                    if(TileImage.isInProgress(match))
                        reply = -101;
                    else
                        MidletMain.commit(game);
                }
                TileImage.handleCommand(reply, node);
                break;
            }

            case -65: 
                TileImage.resetNode(go5);
                TileImage.handleCommand(-103, node);
                break;

            case -49: 
                TileImage.handleCommand(-99, node);
                break;

            case -48: 
                TileImage.handleCommand(-45, node);
                break;

            case -41: 
                // Commands -41, -40 and 1 set play modes 1, 0 and 2 before replying.
                TileImage.setPlayMode(1, match);
                TileImage.handleCommand(127, node);
                break;

            case -40: 
                TileImage.setPlayMode(0, match);
                TileImage.handleCommand(-112, node);
                break;

            case -30: 
                TileImage.handleCommand(-103, node);
                break;

            case 1:
                TileImage.setPlayMode(2, match);
                TileImage.handleCommand(127, node);
                break;

            case 3:
                // Commands 3 and 4 set level 0 or 1 and reply 23; command 23 arriving here picks
                // -99 or -54 by play mode.
                GameObject2.setLevel(0, match);
                TileImage.handleCommand(23, node);
                break;

            case 4:
                GameObject2.setLevel(1, match);
                TileImage.handleCommand(23, node);
                break;

            case 21:
                // Commands 21 and 22 ask the parent of node.refs[0] for state 2 or 7.
                GameObject2.requestState(2, getParent((GameObject)node.refs[0]));
                break;

            case 22:
                GameObject2.requestState(7, getParent((GameObject)node.refs[0]));
                break;

            case 23:
                if(TileImage.getPlayMode(match) != 0)
                {
                    TileImage.handleCommand(-99, node);
                    break;
                }
                TileImage.handleCommand(-54, node);
                break;

            case 25:
                // Command 25 resets both the play mode and the level to 0 before replying 26.
                TileImage.setPlayMode(0, match);
                GameObject2.setLevel(0, match);
                TileImage.handleCommand(26, node);
                break;

            case 26:
                TileImage.handleCommand(-99, node);
                break;

            default:
                handled = false;
                break;
            }
            if(!handled)
                handled = GameCanvas.handleCommand(command, node);
            return handled;
        }
        return GameCanvas.handleCommand(command, node);
    }

    /**
     * Returns the 16.16 distance between the world positions of from and to, or 0 while guardRack
     * is set. Example: deltas of 3.0 and 4.0 give squares summing to 25.0 and a result of 5.0.
     * Each square fits an int only while its delta stays under 181.0.
     */
    public static int distanceBetween(Sprite from, Sprite to, GameObject node)
    {
        if(GameCanvas.guardRack)
            return 0;
        int deltaX = to.worldX - from.worldX;
        int deltaY = to.worldY - from.worldY;
        return TileImage.computeSqrt(16, (int)((long)deltaX * deltaX >> 16) + (int)((long)deltaY * deltaY >> 16));
    }

    /**
     * Runs entry work for node's new state, chosen by node.count; counts 45, 102, 79, 140, 84 and
     * 30 do nothing while GameCanvas.guardMenu is set.
     */
    public static void onActivate(GameObject node)
    {
        switch(node.count)
        {
        default:
            return;

        case 45:
            if(GameCanvas.guardMenu)
                return;
            GameObject2.requestState(10, node);
            return;

        case 102:
        {
            if(GameCanvas.guardMenu)
                return;
            GameObject player = (GameObject)((GameObject)node.refs[2]).refs[2];
            // A computer player goes to state 1, a player with ball in hand to state 2, and any
            // other player to state 3.
            if(GameCanvas.isComputer(player))
            {
                GameObject2.requestState(1, node);
                return;
            }
            if(TileImage.hasBallInHand(player))
            {
                GameObject2.requestState(2, node);
                return;
            }
            GameObject2.requestState(3, node);
            return;
        }

        case 79:
            if(GameCanvas.guardMenu)
                return;
            // Blocks the calling thread, calling TileImage.waitFor with 500, until refs[1] reports
            // loaded.
            while(!TileImage.isLoaded((GameObject)node.refs[1]))
                TileImage.waitFor(500, (GameObject)node.refs[1]);
            return;

        case 140: 
            if(GameCanvas.guardMenu)
                return;
            GameObject2.requestState(7, node);
            return;

        case 84:
            if(GameCanvas.guardMenu)
                return;
            // leaveState for count 84 sets this index back to 0.
            node.index = 1;
            return;

        case 30:
        {
            if(GameCanvas.guardMenu)
                return;
            GameObject match = (GameObject)node.refs[2];
            // leaveState for count 84 sets match.index to 1 when the rules have bit 4 or 8. Then
            // state 10 is requested, and the screen receives -48 through onCommand in play mode 0,
            // or -47 through TileImage.handleCommand otherwise.
            if(match.index != 0)
            {
                GameObject2.requestState(10, node);
                GameObject screen = (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[3];
                if(TileImage.getPlayMode(match) == 0)
                {
                    onCommand(-48, screen);
                    return;
                }
                TileImage.handleCommand(-47, screen);
                return;
            }
            GameObject2.requestState(0, node);
            return;
        }
        }
    }

    /**
     * Maps a 16.16 point to one of six zones, or 7 for none. Example: x = 3277 (0.05) and y =
     * 65536 (1.0) fall in the low column and the middle band, giving 2.
     */
    public static int pocketAt(int x, int y, GameObject node)
    {
        int zone = 7;
        // Thresholds are 16.16: 6766 ≈ 0.103, 58770 ≈ 0.897, 124306 ≈ 1.897, and the middle band
        // lies strictly between ≈ 0.921 and ≈ 1.079. The low x column gives 0, 2 or 4 and the high
        // column 1, 3 or 5 for low, middle and high y. Everything else, including the gaps between
        // bands, gives 7.
        if(x < 6766)
        {
            if(y < 6766)
                zone = 0;
            else
            if(y > 124306)
                zone = 4;
            else
            if(y < 70736 && y > 60336)
                zone = 2;
        } else
        if(x > 58770)
        {
            if(y < 6766)
                zone = 1;
            else
            if(y > 124306)
                zone = 5;
            else
            if(y < 70736 && y > 60336)
                zone = 3;
        }
        return zone;
    }

    /**
     * Reads a list node from stream: header, two buttons (type 16), content (type 4), two flags,
     * the item count into values[1] and the capacity into values[0]. The item array is sized by
     * the capacity but filled with count items, so the stream's count must not exceed its
     * capacity.
     */
    private static void initFrom(GameObject stream, GameObject node)
    {
        MidletMain.readHeader(stream, node);
        node.refs[5] = (GameObject)readObject((byte)16, true, false, stream);
        node.refs[6] = (GameObject)readObject((byte)16, true, false, stream);
        node.refs[7] = (GameObject)readObject((byte)4, true, false, stream);
        // sequence[1] and sequence[2] take the two booleans; these are the slots setActive reads
        // and writes.
        node.sequence[1] = (short)(MidletMain.readBoolean(stream) ? 1 : 0);
        node.sequence[2] = (short)(MidletMain.readBoolean(stream) ? 1 : 0);
        node.values[1] = GameCanvas.readInt(stream);
        node.values[0] = GameCanvas.readInt(stream);
        node.refs[4] = new GameObject[node.values[0]];
        for(int i = 0; i < node.values[1]; i++)
        {
            ((GameObject[])node.refs[4])[i] = (GameObject)readObject((byte)-58, true, false, stream);
        }

        MidletMain.relayout(node);
    }

    /**
     * Builds the contact path in refs[1], where values[0] is the index of its last entry. Entries
     * go in by pre-increment, so starting from 0 the first pair lands in path[1] and path[2].
     * index becomes 1 to stop the path: when the first contact is not (0, j) with an attachable j,
     * or when isReady reports the path full. Nothing happens while guardAuto or index is set.
     */
    public static void appendPath(int i, int j, GameObject node)
    {
        if(GameCanvas.guardAuto)
            return;
        if(node.index != 0)
            return;
        if(MidletMain.isEmpty(node))
        {
            if(i == 0 && canAttach(j, (GameObject)node.refs[0]))
            {
                int path[] = (int[])node.refs[1];
                path[++node.values[0]] = i;
                int path1[] = (int[])node.refs[1];
                path1[++node.values[0]] = j;
                return;
            }
            node.index = 1;
            return;
        }
        // For counts other than 52, isReady is true once values[0] reaches 17; an append at 16
        // writes index 17, so the array needs at least 18 entries.
        if(!isReady(node))
        {
            // A pair (i, j) whose i equals the last entry appends j, and one whose j equals it
            // appends i; any other pair is ignored.
            if(((int[])node.refs[1])[node.values[0]] == i)
            {
                int path2[] = (int[])node.refs[1];
                path2[++node.values[0]] = j;
                return;
            }
            if(((int[])node.refs[1])[node.values[0]] == j)
            {
                int path3[] = (int[])node.refs[1];
                path3[++node.values[0]] = i;
                return;
            }
        } else
        {
            node.index = 1;
        }
    }

    /**
     * Passes a command to node by node.count and always returns false, so callers carry on with
     * their own handling.
     */
    public static boolean handleCommand(int command, GameObject node)
    {
        switch(node.count)
        {
        default:
            return false;

        case 106: 
            // Commands 1, 2, 3 and 4 select tabs 0, 2, 1 and 3 of refs[1].
            if(command == 1)
                GameCanvas.selectTab(0, true, (GameObject)node.refs[1]);
            else
            if(command == 2)
                GameCanvas.selectTab(2, true, (GameObject)node.refs[1]);
            else
            if(command == 3)
                GameCanvas.selectTab(1, true, (GameObject)node.refs[1]);
            else
            if(command == 4)
                GameCanvas.selectTab(3, true, (GameObject)node.refs[1]);
            return false;

        case 38:
            if(!GameCanvas.guardMain)
            {
                // Records the command in refs[9].values[4] and clears refs[9].values[5], then
                // hands it to the entry that getCurrent picks by this node's own values[5].
                GameObject go1 = (GameObject)node.refs[9];
                go1.values[4] = command;
                go1.values[5] = 0;
                handleCommand(command, getCurrent(node));
            }
            return false;

        case 83:
            if(command == 5)
                node.index = 1;
            return false;
        }
    }

    /**
     * Sets the cue sprite (index 0 of the table at refs[9].refs[4]) moving with velocity (x, y)
     * and clears index. When refs[9].refs[5].values[7] is 2, both parts are first scaled by
     * 72090/65536, about 1.1, so 2.0 becomes about 2.2.
     */
    public static void moveBy(int x, int y, GameObject node)
    {
        if(GameCanvas.guardPhysics)
            return;
        if(((GameObject)((GameObject)node.refs[9]).refs[5]).values[7] == 2)
        {
            x = (int)((long)x * 72090 >> 16);
            y = (int)((long)y * 72090 >> 16);
        }
        Sprite cue = ((Sprite[])((GameObject)((GameObject)node.refs[9]).refs[4]).refs[0])[0];
        TileImage.setVelocity(x, y, cue);
        cue.dirty = true;
        cue.visible = true;
        node.index = 0;
    }

    /**
     * Releases the sprite in refs[7] and the resources in refs[13] when present, then takes items
     * 1, 2 and 0 of refs[10].refs[0] into refs[9], refs[8] and refs[12].
     */
    public static void bindChildren(GameObject node)
    {
        MidletMain.resetAll(node);
        if(node.refs[7] != null)
            GameCanvas.clearSprite((GameObject)node.refs[7]);
        if(node.refs[13] != null)
            MidletMain.releaseResources((GameObject)node.refs[13]);
        node.refs[9] = (GameObject)GameObject2.nextItem(1, (GameObject)((GameObject)node.refs[10]).refs[0]);
        node.refs[8] = (GameObject)GameObject2.nextItem(2, (GameObject)((GameObject)node.refs[10]).refs[0]);
        node.refs[12] = (GameObject)GameObject2.nextItem(0, (GameObject)((GameObject)node.refs[10]).refs[0]);
    }

    /**
     * Changes node's active state, kept in sequence[1] as 0 or 1, and does nothing when it already
     * matches. Deactivation first clears sequence[2] with event -125 (arg 2) and calls
     * setFlagsAll(false); then -126 reports the new state. A node under root.refs[4] that becomes
     * inactive has its children relinked to the root. A count-22 node forwards to refs[0] and also
     * sets that node's visibility.
     */
    public static void setActive(boolean active, GameObject node)
    {
        if(node.count != 22)
        {
            if((active ? 1 : 0) != node.sequence[1])
            {
                if(!active)
                {
                    if(node.sequence[2] != 0)
                    {
                        node.sequence[2] = 0;
                        GameCanvas.sendEvent(node, -125, 2, node);
                    }
                    MidletMain.setFlagsAll(false, node);
                }
                node.sequence[1] = (short)(active ? 1 : 0);
                GameCanvas.sendEvent(node, -126, active ? 1 : 0, node);
                if(node.sequence[1] == 0 && containsInChain((GameObject)MidletMain.getRoot().refs[4], node))
                    TileImage.relinkChildren(node, MidletMain.getRoot());
            }
            return;
        }
        setActive(active, (GameObject)node.refs[0]);
        GameCanvas.setVisible(active, (GameObject)node.refs[0]);
    }

    /**
     * Writes the vector from from to to into values[0] and values[2] with values[1] zero, the (x,
     * 0, z) layout that updateRoute reads from contact.refs[0].
     */
    public static void setDir(Sprite from, Sprite to, GameObject node)
    {
        node.values[0] = to.worldX - from.worldX;
        node.values[1] = 0;
        node.values[2] = to.worldY - from.worldY;
        node.values[1] = 0;
    }

    /**
     * Draws the images of the first refs[9].refs[5].values[6] items in refs[8] in two passes
     * chosen by i: items with visible set are drawn when i is 0 and the others when i is 1. Item 0
     * is skipped while refs[9]'s screen state is 2, and each image is entry item.values[0] of the
     * image table in refs[27].
     */
    public static void notifyChildren(GameObject display, int i, GameObject node)
    {
        if(GameCanvas.guardDraw)
            return;
        int count = ((GameObject)((GameObject)node.refs[9]).refs[5]).values[6];
        for(int k = 0; k < count; k++)
        {
            GameObject item = ((GameObject[])node.refs[8])[k];
            boolean flag = item.visible != 0 ? i == 0 : i == 1;
            if(flag)
            {
                boolean skipped = k == 0 && MidletMain.getScreenState((GameObject)node.refs[9]) == 2;
                if(!skipped && GameCanvas.isVisible(item))
                {
                    short x = GameObject2.getPosX(item);
                    // y is shifted up by sequence[1], the value that setPercent keeps within
                    // 0..130.
                    short y = (short)(GameObject2.getPosY(item) - node.sequence[1]);
                    MidletMain.drawImage(((TileImage[])node.refs[27])[item.values[0]], x, y, display);
                }
            }
        }

    }

    /**
     * Interpolates i over one of three ranges picked by j, starting at 0, 80.0 (5242880) or 160.0
     * (10485760), each with third argument 1441792 (22.0) in 16.16. Any other j returns
     * -2147483647.
     */
    public static int selectValue(int i, int j, GameObject node)
    {
        switch(j)
        {
        case 0:
            return GameObject2.interpolate(i, 0, 1441792, node);

        case 1:
            return GameObject2.interpolate(i, 5242880, 1441792, node);

        case 2:
            return GameObject2.interpolate(i, 10485760, 1441792, node);

        default:
            return -2147483647;
        }
    }

    /**
     * Records the screen position and flags of the first 16 sprites of refs[0] into the ring in
     * refs[1], which needs 2976 ints. values[1] is incremented before writing, so the first call
     * fills frame 1; readTrail reads frames back by values[0], and isReady for a count-52 node
     * measures against the same 62 frames.
     */
    public static void advanceFrame(GameObject node)
    {
        if(GameCanvas.guardQueue)
            return;
        node.values[1] = node.values[1] + 1;
        // ring buffer of 62 frames, 16 sprites with 3 values each
        int offset = 48 * node.values[1] % 2976;
        for(int j = 0; j < 16; j++)
        {
            int base = offset + j * 3;
            Sprite ball = ((Sprite[])((GameObject)node.refs[0]).refs[0])[j];
            ((int[])node.refs[1])[base + 0] = ball.screenX;
            ((int[])node.refs[1])[base + 1] = ball.screenY;
            ((int[])node.refs[1])[base + 2] = ball.flags;
        }

    }

    /**
     * Copies the screen position into the world position of each table sprite with flag bit 0
     * clear, marking it dirty and visible; sprites with bit 0 set keep their world position. The
     * table is refs[9].refs[4], and its values[0] is re-read on every pass.
     */
    public static void updateAll(GameObject node)
    {
        for(int i = 0; i < ((GameObject)((GameObject)node.refs[9]).refs[4]).values[0]; i++)
        {
            Sprite ball = ((Sprite[])((GameObject)((GameObject)node.refs[9]).refs[4]).refs[0])[i];
            if((ball.flags & 1) == 0)
            {
                ball.worldX = ball.screenX;
                ball.worldY = ball.screenY;
                ball.dirty = true;
                ball.visible = true;
            }
        }

    }

    /**
     * Draws length bytes of the zero-terminated text from start, one glyph per byte, using font's
     * tile image and the glyph map in font.next. Each glyph owns eight entries of image.coords;
     * entries +6 and +7 go to drawImageAt after the position.
     */
    public static void drawRun(GameObject display, MidletMain text, short x, short y, int start, int length, GameObject2 font)
    {
        GameObject2 map = font.next;
        TileImage image = font.image;
        int remaining = length;
        // A length of 0 draws nothing; a negative length draws up to the 0 terminator.
        if(length == 0)
            return;
        // A negative length with nothing left still runs the loop once: it reads the 0 terminator,
        // which filterChar leaves as 0, and draws nothing.
        if(length < 0)
            remaining = strlen(text.data) - start;
        int position = start;
        boolean first = true;
        do
        {
            byte ch = filterChar(text.data[position++], map);
            // Bytes filtered to 0 and glyph index 255 draw nothing but still count toward remaining.
            if(ch != 0)
            {
                int glyph = GameObject2.glyphIndex(ch, map);
                if(glyph != 255)
                {
                    short drawX = x;
                    short coords[] = image.coords;
                    // Example: glyph 3 uses coords[24..31].
                    int base = glyph << 3;
                    // The first glyph is shifted left by its coords[+4] so the run starts at
                    // x. Each glyph then advances by coords[+6] + coords[+4] from where it was
                    // drawn.
                    if(first)
                        drawX = (short)(x - coords[base + 4]);
                    GameCanvas.drawImageAt(glyph, display, drawX, y, coords[base + 6], coords[base + 7], false, false, false, false, image);
                    x = (short)(drawX + coords[base + 6] + coords[base + 4]);
                    first = false;
                }
            }
        } while(--remaining > 0);
    }

    /**
     * Puts ball index on the centre line at one of three depths; placeBall gets false for the
     * argument where aimAt passes its check value. Nothing happens while guardRack is set.
     */
    public static void spotBall(int index, int spot, boolean commit, GameObject node)
    {
        if(GameCanvas.guardRack)
            return;
        // x is half of values[7]. y is three quarters of values[1] by default, half for spot == 0 and
        // a quarter for spot == 2. Example: values[1] = 320 gives 240, 160 or 80.
        int x = node.values[7] >> 1;
        int y = node.values[1] * 3 >> 2;
        if(spot == 0)
            y = node.values[1] >> 1;
        else
        if(spot == 2)
            y = node.values[1] >> 2;
        GameCanvas.placeBall(index, x, y, false, commit, node);
    }

    /**
     * Swaps label child 0 between font 0 (off) and font 2 (on) of the resource loaded with id
     * 884763, only while node.sequence[1] is non-zero; any other on value leaves the label alone.
     * The resource is released before returning, whichever branch ran.
     */
    public static void updateTarget(GameObject node, int on, GameObject go1)
    {
        GameObject manager = (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[4];
        GameObject resource = GameCanvas.loadResource(884763, manager);
        GameObject fonts = (GameObject)resource.refs[0];
        GameObject2 font = (GameObject2)GameObject2.nextItem(0, fonts);
        GameObject2 activeFont = (GameObject2)GameObject2.nextItem(2, fonts);
        GameObject label = GameObject2.childAt(0, node);
        if(node.sequence[1] != 0)
        {
            if(on == 1)
                setSource(activeFont, label);
            else
            if(on == 0)
                setSource(font, label);
        }
        TileImage.releaseResource(resource, manager);
    }

    /**
     * Counts the runs of non-separator bytes after position values[0] in the text in refs[1],
     * where containsByte decides what is a separator; a run ends at a separator or at the
     * terminator. Example: 'ab cd' from 0, with space as a separator, counts at the space (after
     * b) and at the terminator (after d), giving 2. strlen is recomputed on every pass.
     */
    public static int countRuns(GameObject node)
    {
        int count = 0;
        for(int j = 1; j < strlen(((MidletMain)node.refs[1]).data) - node.values[0] + 1; j++)
        {
            if((GameObject2.containsByte(((MidletMain)node.refs[1]).data[node.values[0] + j], node) || ((MidletMain)node.refs[1]).data[node.values[0] + j] == 0) && !GameObject2.containsByte(((MidletMain)node.refs[1]).data[(node.values[0] + j) - 1], node))
                count++;
        }

        return count;
    }

    public static boolean canAttach(int index, GameObject node)
    {
        // Phase 2, or a state other than 0 or 1, accepts any index. Otherwise a visible node accepts
        // only 8, an unset zone (group == -1) accepts anything but 8, and in all other cases the
        // index's zone must equal group.
        if(TileImage.getPlayMode((GameObject)node.refs[2]) == 2)
            return true;
        int type = GameCanvas.getGameType((GameObject)node.refs[2]);
        if(type != 0 && type != 1)
            return true;
        // group is the zone selection in match.refs[2].values[0]: with group 0 only indexes 1..7
        // pass, so 3 is accepted but 9 and 8 are not.
        int group = ((GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[2]).values[0];
        if(node.visible != 0)
            return index == 8;
        if(group == -1)
            return index != 8;
        return group == groupOf(index);
    }

    /**
     * Resets node: clears the sprite in refs[0] so setTargetOwner records the next one, clears
     * values[5], where setTargetOwner, updateLayer and checkProximity add bits, and sets values[9]
     * to -1, values[3] to 2 and values[6] to 128. Nothing happens while guardMatch is set.
     */
    public static void resetSprite(GameObject node)
    {
        if(GameCanvas.guardMatch)
            return;
        node.values[9] = -1;
        node.values[3] = 2;
        node.refs[4] = null;
        node.refs[0] = null;
        node.refs[5] = null;
        node.refs[1] = null;
        node.visible = 0;
        node.values[8] = 0;
        node.mode = 0;
        node.index = 0;
        node.alpha = 1;
        node.values[4] = 0;
        node.values[5] = 0;
        node.values[6] = 128;
        TileImage.resetCursor(node);
        GameCanvas.updateFlags(node);
        TileImage.resetNode((GameObject)node.refs[6]);
    }

    public static void updateScroll(GameObject node)
    {
        if(GameCanvas.guardDraw)
            return;
        // x is values[2] of refs[9].refs[2].refs[0], read as a 16.16 fraction, scaled to 0..111,
        // plus 11. Example: 32768 (0.5) gives 55 + 11 = 66; refs[10] keeps its y.
        short x = (short)((((GameObject)((GameObject)((GameObject)node.refs[9]).refs[2]).refs[0]).values[2] * 111 >> 16) + 11);
        GameObject go1 = (GameObject)node.refs[10];
        TileImage.place(x, GameCanvas.getY((GameObject)node.refs[10]), go1);
    }

    /**
     * While node.index is 0, counts screen in screen.values[2] and attaches it to node when node
     * has children; a childless node keeps it in refs[2], releasing any earlier one. When index is
     * set, screen is released and the counter is left alone.
     */
    public static void tryLink(GameObject screen, GameObject node)
    {
        if(node.index == 0)
        {
            screen.values[2] = screen.values[2] + 1;
            if(!GameObject2.hasNoChildren(node))
            {
                GameCanvas.attachChild(screen, (GameObject)node.refs[0], node);
                return;
            }
            // A previous link in node.refs[2] is released before being replaced.
            if(node.refs[2] != null)
            {
                GameCanvas.releaseNode((GameObject)node.refs[2]);
                node.refs[2] = screen;
                return;
            }
            node.refs[2] = screen;
            return;
        }
        GameCanvas.releaseNode(screen);
    }

    /**
     * Converts a key code to an action number: fixed codes first, then the digit, '*' and '#'
     * keys, then the canvas game action. Codes with no match, and any exception from
     * getGameAction, give 0.
     */
    public static int keyToAction(int keyCode, GameCanvas canvas)
    {
        if(keyCode == 1)
            return 1;
        if(keyCode == 6)
            return 2;
        if(keyCode == 2)
            return 3;
        if(keyCode == 5)
            return 4;
        if(keyCode == 99999)
            return 22;
        if(keyCode == -8)
            return 23;
        // '*' and '#' map to 17 and 18.
        if(keyCode == Canvas.KEY_STAR)
            return 17;
        if(keyCode == Canvas.KEY_POUND)
            return 18;
        if(keyCode == -5)
            return 20;
        // -6 and -9996 both give 24, and -7 and -9997 both give 25.
        if(keyCode == -6)
            return 24;
        if(keyCode == -9996)
            return 24;
        if(keyCode == -7)
            return 25;
        if(keyCode == -9997)
            return 25;
        // '0'..'9' map to 7..16.
        if(keyCode == Canvas.KEY_NUM0)
            return 7;
        if(keyCode == Canvas.KEY_NUM1)
            return 8;
        if(keyCode == Canvas.KEY_NUM2)
            return 9;
        if(keyCode == Canvas.KEY_NUM3)
            return 10;
        if(keyCode == Canvas.KEY_NUM4)
            return 11;
        if(keyCode == Canvas.KEY_NUM5)
            return 12;
        if(keyCode == Canvas.KEY_NUM6)
            return 13;
        if(keyCode == Canvas.KEY_NUM7)
            return 14;
        if(keyCode == Canvas.KEY_NUM8)
            return 15;
        if(keyCode == Canvas.KEY_NUM9)
            return 16;
        // -10 and 0 return 0 before the canvas is asked.
        if(keyCode == -10)
            return 0;
        if(keyCode == 0)
            return 0;
        try
        {
            // The game actions UP, LEFT, RIGHT, DOWN and FIRE map to 1, 3, 4, 2 and 20, matching the
            // raw codes 1, 2, 5 and 6 tested above.
            switch(canvas.getGameAction(keyCode))
            {
            case Canvas.UP:
                return 1;

            case Canvas.LEFT:
                return 3;

            case Canvas.RIGHT:
                return 4;

            case Canvas.DOWN:
                return 2;

            case Canvas.FIRE:
                break;

            default:
                return 0;
            }
            return 20;
        }
        catch(Exception exception)
        {
            return 0;
        }
    }

    public static void updateFlags(boolean value, GameObject node)
    {
        // 0x8000000 holds the current value, and 0x4000000 is set once the value changes and stays
        // set here. Example: bit clear and value true leaves both bits set.
        boolean current = (node.values[1] & 0x8000000) != 0;
        boolean changed = current != value || (node.values[1] & 0x4000000) != 0;
        node.values[1] = MidletMain.setBit(node.values[1], changed, 0x4000000);
        node.values[1] = MidletMain.setBit(node.values[1], value, 0x8000000);
    }

    /**
     * Draws a line in rgb after translating both ends by (node.state, node.originX) and clipping
     * to the rectangle that setRect stores in alpha, originY, flags and visible. rgb holds red,
     * green and blue in its first three entries, and Graphics.setColor accepts 0..255 for each.
     */
    public static void drawLine(short x0, short y0, short x1, short y1, short rgb[], GameObject node)
    {
        int fromX = x0 + node.state;
        int fromY = y0 + node.originX;
        int toX = x1 + node.state;
        int toY = y1 + node.originX;
        MidletMain.setClipRect(node.alpha, node.originY, node.flags, node.visible, node);
        ((Graphics)node.refs[7]).setColor(rgb[0], rgb[1], rgb[2]);
        ((Graphics)node.refs[7]).drawLine(fromX, fromY, toX, toY);
    }

    public static void updateLayer(GameObject rules, GameObject player, GameObject node)
    {
        if(GameCanvas.guardFoul)
            return;
        if(TileImage.getPlayMode(TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5])) != 2)
        {
            // Bits 4 and 8 of rules.values[3] are the ones computeButtons sets on its refs[0][8]
            // branch.
            int result = rules.values[3];
            if((result & 0xc) != 0)
            {
                boolean flag = (result & 4) != 0;
                // Sets 0x1000 when bit 4's side disagrees with whether player is the root node and
                // 0x800 when it agrees; skipped in phase 2.
                boolean flag1 = flag != GameCanvas.isComputer(player);
                node.values[5] = node.values[5] | (flag1 ? 4096 : 2048);
            }
        }
    }

    /**
     * Creates the two players for the play mode in refs[3] and sets values[7] to 2: modes 0 and 2
     * pair types 33 and 27, and mode 1 uses two of type 33. Any other mode leaves refs[3] as it
     * was, yet refs[2] still becomes its slot 0.
     */
    public static void initPattern(GameObject node)
    {
        if(GameCanvas.guardMatch)
            return;
        switch(TileImage.getPlayMode(node))
        {
        case 0:
        case 2:
            node.values[7] = 2;
            ((GameObject[])node.refs[3])[0] = new GameObject(0, 33);
            ((GameObject[])node.refs[3])[1] = new GameObject(1, 27);
            break;

        case 1:
            node.values[7] = 2;
            ((GameObject[])node.refs[3])[0] = new GameObject(0, 33);
            ((GameObject[])node.refs[3])[1] = new GameObject(1, 33);
            break;

        default:
            break;
        }
        node.refs[2] = ((GameObject[])node.refs[3])[0];
    }

    public static void ensureCapacity(GameObject node, int needed)
    {
        int target = GameObject2.countItems(node);
        // The target is the larger of the current capacity and twice needed. When the array grows, it
        // gains at least values[0] slots. Example: capacity 10, needed = 8, values[0] = 16: the target
        // is 16, a growth of 6 is below 16, so 26 ints are allocated. values[1] ends as the
        // target, 16, whether or not the array grew.
        int doubled = needed * 2;
        if(target <= doubled)
            target = doubled;
        int finalSize = target;
        int allocated = target;
        int capacity = GameObject2.countItems(node);
        if(capacity < target)
        {
            if(target - capacity < node.values[0])
                allocated = capacity + node.values[0];
            int items[] = new int[allocated];
            // Copies the first values[1] old entries, the size before this call, since values[1]
            // is overwritten only afterwards.
            for(int k1 = 0; k1 < node.values[1]; k1++)
                items[k1] = ((int[])node.refs[0])[k1];

            node.refs[0] = items;
        }
        node.values[1] = finalSize;
    }

    /**
     * While guardMenu is clear, handles input by node.count: 62 detaches refs[1] before
     * reinitializing its links, 28 and 140 only reinitialize them, and 83 updates the scroll of
     * refs[1].
     */
    public static void processInput(GameObject node)
    {
        switch(node.count)
        {
        default:
            return;

        case 62:
            if(GameCanvas.guardMenu)
                return;
            GameObject2.detach((GameObject)node.refs[1]);
            MidletMain.initLinks((GameObject)node.refs[1]);
            return;

        case 28:
        case 140: 
            if(GameCanvas.guardMenu)
                return;
            MidletMain.initLinks((GameObject)node.refs[1]);
            return;

        case 83:
            if(GameCanvas.guardMenu)
                return;
            updateScroll((GameObject)node.refs[1]);
            return;
        }
    }

    /**
     * Writes slots 9, 11, 12, 13 and 15 of root.refs[7] as 1, 3, 5, 4 and 2 when i is non-zero, or
     * all 0 otherwise, and returns j unchanged. Each setSlot also clears root.values[1].
     */
    public static int selectMode(int i, int j)
    {
        GameObject root = MidletMain.getRoot();
        if(i != 0)
        {
            setSlot(9, 1, root);
            setSlot(11, 3, root);
            setSlot(12, 5, root);
            setSlot(13, 4, root);
            setSlot(15, 2, root);
        } else
        {
            setSlot(9, 0, root);
            setSlot(11, 0, root);
            setSlot(12, 0, root);
            setSlot(13, 0, root);
            setSlot(15, 0, root);
        }
        return j;
    }

    /**
     * Returns 0 when only balls of group 0 (1..7) have their refs[0] flag set and 1 when only
     * balls of group 1 (9..15) do, setting mode to 1 in both cases. Returns -1 when both or
     * neither are flagged, when alpha is 0 or when flag 0 is set, and 0 while guardTurn is set.
     * Example: flags at 3 and 5 only give 0.
     */
    public static int dominantSide(GameObject node)
    {
        if(GameCanvas.guardTurn)
            return 0;
        int low = 0;
        int high = 0;
        if(!((boolean[])node.refs[0])[0])
        {
            for(int k = 0; k < node.values[6]; k++)
            {
                if(((boolean[])node.refs[0])[k])
                {
                    int zone = groupOf(k);
                    if(zone == 1)
                        high = 1;
                    if(zone == 0)
                        low = 1;
                }
            }

        }
        if(node.alpha != 0 && low != high)
        {
            node.mode = 1;
            return low != 0 ? 0 : 1;
        }
        return -1;
    }

    public static void unlink(GameObject item, GameObject node)
    {
        // node.refs[3] is the head and node.refs[2] the tail of a list linked through refs[0]. item
        // must be in it: otherwise the loop ends on the tail and the tail's next is overwritten.
        GameObject following = (GameObject)item.refs[0];
        GameObject previous = null;
        for(GameObject cursor = (GameObject)node.refs[3]; cursor != null && item != cursor; cursor = (GameObject)cursor.refs[0])
            previous = cursor;

        // Removing the last item makes its predecessor the tail; removing the only item leaves
        // both head and tail null.
        if(following == null)
            node.refs[2] = previous;
        if(previous != null)
            previous.refs[0] = following;
        else
            node.refs[3] = following;
        item.refs[0] = null;
        GameCanvas.invalidate(item);
    }

    /**
     * Builds the screen for a command. -47 and 127 get screens of count 44 and 32, each with a
     * count-123 node in refs[7]; 127 also gets a count-21 child. -54 replies -99 and, like every
     * other command, falls back to GameObject2.buildItem. Count-78 nodes always use buildItem.
     */
    public static GameObject createScreen(int command, GameObject node)
    {
        if(node.count != 78)
        {
            GameObject screen = null;
            switch(command)
            {
            case -54: 
                TileImage.handleCommand(-99, node);
                break;

            case -47: 
            {
                TileImage.handleCommand(-81, node);
                GameObject go2 = new GameObject(44);
                screen = go2;
                setExtent(33, 786456, go2);
                go2.refs[7] = new GameObject(123);
                break;
            }

            case 127: 
            {
                GameObject go3 = new GameObject(32);
                screen = go3;
                setExtent(28, 753687, go3);
                go3.refs[7] = new GameObject(123);
                MidletMain.attachChild(new GameObject(21), go3);
                break;
            }

            default:
                break;
            }
            if(screen == null)
                screen = GameObject2.buildItem(command, node);
            return screen;
        }
        return GameObject2.buildItem(command, node);
    }

    /**
     * Sets the identity quaternion in the 28-fraction-bit form that rotateVector reads: values[0]
     * = 1 << 28 and a zero vector part.
     */
    public static void resetVector(GameObject node)
    {
        node.values[0] = 0x10000000;
        node.values[1] = 0;
        node.values[2] = 0;
        node.values[3] = 0;
    }

    /**
     * Stores in refs[5] an array of sequence[0] widths in which only the first is set, to the
     * width of the whole text in refs[3] measured with the font in refs[2]. It runs only when both
     * are present and either flags is 0 or refs[4] is non-null; sequence[0] must be at least 1.
     */
    public static void buildPalette(boolean lineStart, GameObject node)
    {
        GameObject2 font = (GameObject2)node.refs[2];
        MidletMain text = (MidletMain)node.refs[3];
        if(text != null && font != null && (node.flags == 0 || (short[])node.refs[4] != null))
        {
            short widths[] = new short[node.sequence[0]];
            widths[0] = (short)GameCanvas.measureText(text, 0, strlen(text.data), lineStart, font);
            node.refs[5] = widths;
        }
    }

    /**
     * Reads back what advanceFrame wrote; while guardQueue is set it returns 0 and leaves out
     * untouched.
     */
    public static int readTrail(int index, GameObject out, GameObject node)
    {
        if(GameCanvas.guardQueue)
            return 0;
        // Offset of sprite index (0..15) in frame node.values[0] of the ring written by advanceFrame. x
        // goes to values[0], y to values[2], and flags is returned.
        int offset = (48 * node.values[0] + index * 3) % 2976;
        int trail[] = (int[])node.refs[1];
        out.values[0] = trail[offset + 0];
        out.values[1] = 0;
        out.values[2] = trail[offset + 1];
        return trail[offset + 2];
    }

    /**
     * Sets bit 1 of values[5] on every call but records only the first sprite and its world
     * position, which checkProximity later compares with that sprite's anchor. Nothing happens
     * while guardFoul is set.
     */
    public static void setTargetOwner(Sprite sprite, GameObject node)
    {
        if(GameCanvas.guardFoul)
            return;
        node.values[5] = node.values[5] | 1;
        if(node.refs[0] == null)
        {
            node.refs[0] = sprite;
            node.values[3] = sprite.worldX;
            node.values[4] = sprite.worldY;
        }
    }

    /**
     * Runs the contact rule updates in a fixed order, each reading rules and writing node: the
     * snap and GameObject2 flag steps first, then updateLayer and checkProximity, then facing,
     * contacts, effects and sound.
     */
    public static void updateBody(GameObject rules, GameObject go1, GameObject player, GameObject node)
    {
        TileImage.snapTo(rules, node);
        GameObject2.updateMarks(rules, node);
        GameObject2.setFlag40(rules, node);
        GameObject2.updateFlags(rules, node);
        GameObject2.setFlag400(rules, node);
        updateLayer(rules, player, node);
        checkProximity(rules, node);
        MidletMain.updateFacing(rules, node);
        MidletMain.updateContacts(rules, go1, node);
        GameCanvas.updateEffects(rules, node);
        GameCanvas.updateSound(rules, node);
    }

    /**
     * Does nothing for an inactive node (sequence[1] is 0). Event -127 is sent only when the on
     * state in sequence[3] changes, while -124 is sent whenever on and flag1 are both true, even
     * without a change.
     */
    public static void setOn(boolean on, boolean flag1, GameObject node)
    {
        if(node.sequence[1] == 0)
            return;
        if((on ? 1 : 0) != node.sequence[3])
        {
            node.sequence[3] = (short)(on ? 1 : 0);
            GameCanvas.sendEvent(node, -127, on ? 1 : 0, node);
        }
        if(on && flag1)
            GameCanvas.sendEvent(node, -124, 0, node);
    }

    /**
     * Nulls the node's slot in the timer vector at root.refs[6] rather than removing it, so the
     * other entries keep their indexes, and sets timers.index to 1.
     */
    public static void removeFromList(GameObject node)
    {
        GameObject timers = (GameObject)MidletMain.getRoot().refs[6];
        int index = ((Vector)timers.refs[0]).indexOf(node);
        if(index >= 0)
        {
            ((Vector)timers.refs[0]).setElementAt(null, index);
            timers.index = 1;
        }
    }

    public static void notifyBuild(GameObject node)
    {
        if(node.count != 57)
            return;
        GameObject go1 = (GameObject)((GameObject)node.refs[9]).refs[2];
        MidletMain.setFlag(1, go1);
        MidletMain.setLevel(1, (GameObject)go1.refs[0]);
    }

    /**
     * Stores volume (0..255) in alpha and applies it to the Player of the channel in refs[0],
     * which createPlayer put in refs[2], as level volume * 100 / 255: 255 gives 100 and 128 gives
     * 50. The lock is taken before the try and released after it, so a failing control call still
     * releases it.
     */
    public static void setVolume(short volume, GameObject node)
    {
        try
        {
            acquireLock();
            node.alpha = volume;
            if(node.refs[0] != null)
            {
                VolumeControl control = (VolumeControl)((Player)((GameObject)node.refs[0]).refs[2]).getControl("VolumeControl");
                if(control != null)
                    control.setLevel((volume * 100) / 255);
            }
        }
        catch(Exception exception) { }
        GameObject2.releaseLock();
    }

    /**
     * A count-52 node is ready when values[1] is at least 62 past values[2], the ring length
     * advanceFrame uses; any other node is ready once values[0] reaches 17.
     */
    public static boolean isReady(GameObject node)
    {
        if(node.count != 52)
            return node.values[0] >= 17;
        else
            return node.values[1] - node.values[2] >= 62;
    }

    public static void setExtent(int i, int j, GameObject node)
    {
        if(node.count != 76)
        {
            node.values[1] = j;
            node.values[0] = i;
            return;
        }
        node.values[1] = j;
        node.values[0] = i;
    }

    /**
     * Replaces the label's font only when it differs, then refreshes the text, rebuilds the widths
     * when flags is 0, and invalidates.
     */
    private static void setSource(GameObject2 font, GameObject node)
    {
        if((GameObject2)node.refs[2] != font)
        {
            node.refs[2] = font;
            GameObject2.updateText(node);
            if(node.flags == 0)
                buildPalette(true, node);
            GameCanvas.invalidate(node);
        }
    }

    /**
     * Takes a reentrant lock shared by two sides: the midlet thread is side 1 and any other thread
     * is side 0. counters[side] is both the want flag and the nesting depth, and timeScale names
     * the side that goes first, in the manner of Peterson's two-party scheme. Each call here is
     * paired with one GameObject2.releaseLock.
     */
    public static void acquireLock()
    {
        Thread thread = Thread.currentThread();
        int side = thread == GameCanvas.midletInstance.thread ? 1 : 0;
        if(GameCanvas.counters[side] <= 0)
        {
            int other = thread == GameCanvas.midletInstance.thread ? 0 : 1;
            GameCanvas.counters[side] = 1;
            GameCanvas.timeScale = other;
            // wait while the other thread holds the lock and has the turn
            while(GameCanvas.counters[other] > 0 && GameCanvas.timeScale != side)
            {
                try
                {
                    Thread.sleep(10L);
                }
                catch(InterruptedException interruptedexception) { }
            }
            return;
        }
        GameCanvas.counters[side]++;
    }

    /**
     * Creates a Player from the bytes in refs[0] with the content type in refs[1], stores it in
     * refs[2] and then realizes it. Any failure is swallowed; if realize fails, the unrealized
     * Player stays in refs[2].
     */
    public static void createPlayer(GameObject node)
    {
        acquireLock();
        try
        {
            Player player = Manager.createPlayer(new ByteArrayInputStream((byte[])node.refs[0]), (String)node.refs[1]);
            node.refs[2] = player;
            ((Player)node.refs[2]).realize();
        }
        catch(Throwable throwable) { }
        GameObject2.releaseLock();
    }

    /**
     * Clamps value to 0..130 and stores it in sequence[1]; on a change it flushes the menu when
     * refs[9]'s screen state is 2, then invalidates. Example: 150 is stored as 130.
     */
    public static void setPercent(short value, GameObject node)
    {
        if(GameCanvas.guardDraw)
            return;
        if(value < 0)
            value = 0;
        else
        if(value > 130)
            value = 130;
        if(node.sequence[1] != value)
        {
            node.sequence[1] = value;
            if(MidletMain.getScreenState((GameObject)node.refs[9]) == 2)
                TileImage.flushMenu(node);
            GameCanvas.invalidate(node);
        }
    }

    public static void setFields(int i, int j, int k, int l, int i1, GameObject node)
    {
        node.values[1] = j;
        node.values[0] = i;
        node.values[10] = k;
        node.values[8] = l;
        node.values[9] = i1;
    }

    /**
     * Sums the x positions up the parent chain in refs[1], subtracting each parent's originX.
     * Example: node x 10 under a parent at x 5 with originX 3 and no grandparent gives 12. x is
     * kept in visible, as setBounds stores it.
     */
    private static short absoluteX(GameObject node)
    {
        GameObject parent = (GameObject)node.refs[1];
        if(parent != null)
            return (short)(node.visible + absoluteX(parent) - parent.originX);
        else
            return node.visible;
    }

    /**
     * The node is added only when it is not already contained, so repeated calls leave one entry.
     */
    public static void register(GameObject node)
    {
        GameObject timers = (GameObject)MidletMain.getRoot().refs[6];
        if(!TileImage.containsNode(node, timers))
            ((Vector)timers.refs[0]).addElement(node);
    }

    /**
     * Adds the x part (values[0]) and the z part (values[2]) of refs[6] to the ball's velocity;
     * updateRoute fills refs[6] just before each call.
     */
    public static void applyImpulse(Sprite ball, GameObject node)
    {
        if(GameCanvas.guardPhysics)
            return;
        GameCanvas.addVelocity(((GameObject)node.refs[6]).values[0], ((GameObject)node.refs[6]).values[2], ball);
    }

    /**
     * Descends through refs[0] until it reaches a count-8 node, takes its entry at index, and
     * marks it with 0x2000000 through setMask, which also seeks it to 0.
     */
    public static GameObject getChild(int index, GameObject node)
    {
        if(node.count != 8)
            return getChild(index, (GameObject)node.refs[0]);
        GameObject entry = ((GameObject[])node.refs[0])[index];
        setMask(0x2000000, entry);
        return entry;
    }

    public static short randomRange(short low, short high)
    {
        if(high == low)
            return low;
        // linear congruential step on the shared seed
        int seeds[] = GameCanvas.mainNode.values;
        int seed = GameCanvas.mainNode.values[0] * 214013 + 2531011;
        seeds[0] = seed;
        // Uses bits 16..30 of the new seed (0..32767) modulo the span, so results cover
        // low..high inclusive; expects low <= high. Example: 5..7 has a span of 3.
        return (short)(low + ((seed >> 16) & 0x7fff) % (high - low + 1));
    }

    /**
     * Multiplies two 16.16 values and keeps the integer part: values[0] = 2.0 (131072) and i = 3.0
     * (196608) give 6.
     */
    public static short scaleDim(int i, GameObject node)
    {
        return (short)((int)((long)node.values[0] * i >> 16) >> 16);
    }

    public static void setOffset(short offset, GameObject node)
    {
        GameObject go1 = GameObject2.childAt(0, (GameObject)node.refs[5]);
        TileImage.place(TileImage.getLaneIndex(node), offset, go1);
        GameCanvas.updateLayout(node);
    }

    /**
     * Stores x, y, width and height in visible, alpha, originY and mode, calling invalidate once
     * with the old bounds and again with the new.
     */
    public static void setBounds(short x, short y, short width, short height, GameObject node)
    {
        GameCanvas.invalidate(node);
        node.visible = x;
        node.alpha = y;
        node.originY = width;
        node.mode = height;
        GameCanvas.setClipRect(node);
        GameCanvas.invalidate(node);
    }

    /**
     * Returns the vector (1 << bits, 0, 0), the x unit with bits fraction bits.
     */
    public static GameObject unitX(int bits)
    {
        return TileImage.obtainVector(1 << bits, 0, 0);
    }

    /**
     * Reads exactly length bytes from the input held in node.refs[1].
     */
    public static byte[] readBytes(int length, GameObject node)
    {
        byte bytes[] = new byte[length];
        MidletMain.readFully(bytes, 0, length, (GameObject)node.refs[1]);
        return bytes;
    }

    public static byte[] readRecord(MidletMain name, byte data[], int length, boolean write)
    {
        String storeName = GameCanvas.toJavaString(name);
        RecordStore store = null;
        storeName.length();
        // With write set the store is deleted first, so after the write it holds just this one
        // record. If the store does not exist, the delete fails silently.
        if(write)
        {
            try
            {
                RecordStore.deleteRecordStore(storeName);
            }
            catch(Throwable throwable) { }
        }
        try
        {
            store = RecordStore.openRecordStore(storeName, write);
            if(write)
            {
                // A length of -1 writes the whole array.
                if(length == -1)
                    length = data.length;
                store.addRecord(data, 0, length);
            } else
            {
                // The record read is the one with ID getNextRecordID() - 1, the last one added; if
                // the store cannot be opened or read, the data argument comes back unchanged.
                data = store.getRecord(store.getNextRecordID() - 1);
            }
        }
        catch(Throwable throwable1) { }
        // Closing has its own try, so it runs after a failed read or write as well.
        try
        {
            if(store != null)
                store.closeRecordStore();
        }
        catch(Throwable throwable2) { }
        return data;
    }

    /**
     * Returns 655 (about 0.01) for a ball and 13107 (0.2) for anything else, or 0 while
     * guardPhysics is set.
     */
    private static int getFriction(Sprite sprite)
    {
        if(GameCanvas.guardPhysics)
            return 0;
        if(GameCanvas.isBall(sprite))
            return 655;
        else
            return 13107;
    }

    public static void buildImage(byte buffer[], byte data[], TileImage tile)
    {
        // Writes into buffer a big-endian length, data.length - 4, at 33..36 with the upper two
        // bytes zero. The tag from writeString goes at 37 and data is copied from 41. buffer
        // needs at least 41 + data.length bytes and is decoded whole. The length fits while it
        // is under 65536. Example: a 52-byte data stores 0, 0, 0, 48.
        int length = data.length - 4;
        buffer[33] = 0;
        buffer[34] = 0;
        buffer[35] = (byte)(length >>> 8);
        buffer[36] = (byte)(length & 0xff);
        MidletMain.writeString("\u504c\u5445", buffer, 37);
        System.arraycopy(data, 0, buffer, 41, data.length);
        // The image is decoded from the whole buffer, so bytes 0..32 are used as the caller left
        // them.
        Image image = Image.createImage(buffer, 0, buffer.length);
        tile.originX = (short)image.getWidth();
        tile.originY = (short)image.getHeight();
        tile.image = image;
    }

    /**
     * Sends command to the screen at root.refs[9].refs[3] and returns TileImage.handleCommand's
     * answer.
     */
    public static boolean isOn(int command)
    {
        return TileImage.handleCommand(command, (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[3]);
    }

    /**
     * GameCanvas computes a two-value offset for item, and node is moved by it.
     */
    public static void drawTo(GameObject item, boolean toEnd, GameObject node)
    {
        short offsets[] = new short[2];
        GameCanvas.computeOffsets(offsets, item, toEnd, node);
        GameObject2.moveBy(offsets[0], offsets[1], node);
    }

    public static void setMask(int mask, GameObject node)
    {
        // Clears bits 24 and 25 (0x03000000) before OR-ing mask, so mask must lie within them; getChild
        // passes 0x2000000.
        node.values[1] = node.values[1] & 0xfcffffff | mask;
        GameObject2.seekTo(0, node);
    }

    public static void resetPower(GameObject node)
    {
        node.values[2] = 0;
        GameCanvas.updateCounter(node);
    }

    /**
     * Returns 198776 (about 3.03) when mode is set and 8722 (about 0.133) otherwise; steer uses it
     * as the length of its second segment.
     */
    public static int computeTimeout(GameObject node)
    {
        int i;
        if(node.mode != 0)
            i = 196608;
        else
            i = 6554;
        return 2168 + i;
    }

    public static short getLanguage(GameObject node)
    {
        // Bits 16..23 of values[1]; count 135 keeps it in index instead.
        if(node.count != 135)
            return (short)extractBits(node.values[1], 0xff0000, 16);
        else
            return node.index;
    }

    /**
     * Stores the clip rectangle that drawLine passes to MidletMain.setClipRect: x in alpha, y in
     * originY, width in flags and height in visible.
     */
    public static void setRect(short x, short y, short width, short height, GameObject node)
    {
        node.alpha = x;
        node.originY = y;
        node.flags = width;
        node.visible = height;
    }

    public static void setSlot(int index, int value, GameObject node)
    {
        node.values[1] = 0;
        ((short[])node.refs[7])[index] = (short)value;
    }

    /**
     * Reallocates payload only when the size changes; the new array holds height rows of
     * computeSize(tile) bytes, computed after originX and originY are updated.
     */
    public static void resizeBuffer(short width, short height, TileImage tile)
    {
        if(tile.originX == width && tile.originY == height)
            return;
        tile.payload = null;
        tile.originX = width;
        tile.originY = height;
        tile.payload = new byte[height * (short)GameObject2.computeSize(tile)];
    }

    public static void setMasterVolume(short volume, GameObject node)
    {
        // Master volume of the sound manager (tag 87): the volume of its channel.
        setVolume(volume, ((GameObject2)node.refs[0]).tail);
    }

    /**
     * Copies length bytes from source[start] into a fresh array with one extra byte left as 0, so
     * strlen and drawRun find the end.
     */
    public static void copyBytes(byte source[], int start, int length, MidletMain text)
    {
        text.data = null;
        text.data = new byte[length + 1];
        GameObject2.copyString(text.data, source, 0, start, length);
        text.data[text.data.length - 1] = 0;
    }

    public static void setSize(short width, short height, GameObject node)
    {
        GameCanvas.invalidate(node);
        node.originY = width;
        node.mode = height;
        GameCanvas.setClipRect(node);
        GameCanvas.invalidate(node);
    }

    public static boolean containsInChain(GameObject item, GameObject node)
    {
        // Starts at item itself, so item == node counts; a null start returns false.
        for(; item != null; item = (GameObject)item.refs[1])
            if(item == node)
                return true;

        return false;
    }

    public static boolean hasTarget(GameObject node)
    {
        return node.refs[2] != null && canAct((GameObject)node.refs[2]);
    }

    public static GameObject getCurrent(GameObject node)
    {
        if(GameCanvas.guardMain)
            return null;
        return ((GameObject[])node.refs[8])[node.values[5]];
    }

    /**
     * Searches the first five keys in refs[0] and returns -1 when none match.
     */
    public static int indexOfKey(short key, GameObject node)
    {
        for(int i = 0; i < 5; i++)
            if(key == ((short[])node.refs[0])[i])
                return i;

        return -1;
    }

    public static GameObject getParent(GameObject node)
    {
        return (GameObject)node.refs[1];
    }

    /**
     * Bytes 10, 13, 29, 31 and 255 become 0, which drawRun skips; 160 and 30 become a space (32);
     * all others pass unchanged.
     */
    public static byte filterChar(byte ch, GameObject2 map)
    {
        int code = ch & 0xff;
        if(code != 10 && code != 13 && code != 31 && code != 29 && code != 255)
        {
            if(code == 160 || code == 30)
                ch = 32;
        } else
        {
            ch = 0;
        }
        return ch;
    }

    public static int min(int i, int j)
    {
        if(i < j)
            return i;
        return j;
    }

    public static void setStep(int index, boolean flag, GameObject node)
    {
        GameObject2.selectItem(index, flag, false, node);
    }

    public static int getCell(int segment, int j, GameObject node)
    {
        // segment is 1-based.
        return ((int[][])node.refs[6])[segment - 1][j];
    }

    public static void setFlagL(boolean flag, GameObject node)
    {
        node.visible = (short)(flag ? 1 : 0);
    }

    public static void setFlagL2(boolean flag, GameObject node)
    {
        node.visible = (short)(flag ? 1 : 0);
    }

    public static short[] getBounds(GameObject node)
    {
        return GameCanvas.makeBounds(absoluteX(node), MidletMain.getY(node));
    }

    public static void attach(GameObject player, GameObject node)
    {
        if(GameCanvas.guardMatch)
            return;
        node.refs[2] = player;
    }

    /**
     * Example: 0x00AB1234 with mask 0xff0000 and shift 16 gives 0xAB; the unsigned shift keeps a
     * mask that includes the top bit from giving a negative result.
     */
    public static int extractBits(int value, int mask, int shift)
    {
        return (value & mask) >>> shift;
    }

    public static short toScreenY(int y, GameObject node)
    {
        return (short)(GameObject2.scaleShort(y, node) + 20);
    }

    public static short getBHeight(GameObject node)
    {
        return node.originY;
    }

    /**
     * 0, 8 and anything above 15 give -1.
     */
    public static int groupOf(int index)
    {
        if(1 <= index && index <= 7)
            return 0;
        if(9 <= index && index <= 15)
            return 1;
        return -1;
    }

    public static short readShort(GameObject node)
    {
        return TileImage.readCompact(node);
    }

    public Sprite(int index, int x, int y, int type)
    {
        kind = (byte)type;
        // Kind 4 keeps x and y in weight and flags and leaves the screen position at 0.
        if(type != 4)
        {
            init(index, x, y, this);
            return;
        }
        init(index, 0, 0, this);
        weight = x;
        flags = y;
    }

    /**
     * Builds a sprite whose child, next and tail are kind-0 copies of the three given sprites,
     * with id -1, screen position (x, y), world position (j1, k1), weight i, flags l and depth i1.
     */
    public Sprite(int i, int x, int y, Sprite sprite, Sprite sprite1, Sprite sprite2, int l, int i1, int j1, 
            int k1, int type)
    {
        kind = (byte)type;
        init(-1, x, y, this);
        weight = i;
        flags = 0;
        depth = 0;
        child = new Sprite(sprite, 0);
        next = new Sprite(sprite1, 0);
        tail = new Sprite(sprite2, 0);
        worldX = j1;
        worldY = k1;
        flags = l;
        depth = i1;
    }

    /**
     * Copies id, screen position, weight and flags from source under a new kind; the world
     * position and velocity start at zero.
     */
    public Sprite(Sprite source, int type)
    {
        kind = (byte)type;
        init(source.id, source.screenX, source.screenY, this);
        weight = 0;
        flags = 0;
        weight = source.weight;
        flags = source.flags;
    }

    /**
     * Squared 16.16 distance from (x, y) to the sprite's screen position: points 3.0 and 4.0 apart
     * along the axes give 25.0.
     */
    public static int squaredDistance(int x, int y, Sprite sprite)
    {
        int deltaX = x - sprite.screenX;
        int deltaY = y - sprite.screenY;
        return (int)((long)deltaX * deltaX >> 16) + (int)((long)deltaY * deltaY >> 16);
    }

    /**
     * bytes must contain a 0; without one the scan runs past the end and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int strlen(byte bytes[])
    {
        int i;
        for(i = 0; bytes[i] != 0; i++);
        return i;
    }

    /**
     * Writes flags, x and y, the same three values that advanceFrame records per sprite.
     */
    public static void writeSprite(GameObject stream, Sprite ball)
    {
        if(GameCanvas.guardBall)
            return;
        GameObject2.writeInt(ball.flags, stream);
        GameObject2.writeInt(ball.screenX, stream);
        GameObject2.writeInt(ball.screenY, stream);
    }

    public static void advance(int time, Sprite ball)
    {
        // Moves by velocity times time, both 16.16: dx of 2.0 over time of 0.5 adds 1.0.
        ball.screenX += (int)((long)ball.dx * time >> 16);
        ball.screenY += (int)((long)ball.dy * time >> 16);
    }

    /**
     * Builds a sprite at the origin with flags 2048 and weight -1.
     */
    public Sprite(int index, int type)
    {
        kind = (byte)type;
        init(index, 0, 0, this);
        flags = 2048;
        heading = 0;
        weight = -1;
        state = 0;
        depth = 0;
    }

    /**
     * Zeroes the world position and velocity and sets the screen position to (x, y); the other
     * fields are left to the constructor.
     */
    private static void init(int index, int x, int y, Sprite sprite)
    {
        sprite.id = index;
        sprite.worldX = 0;
        sprite.worldY = 0;
        sprite.screenX = 0;
        sprite.screenY = 0;
        sprite.dx = 0;
        sprite.dy = 0;
        sprite.screenX = x;
        sprite.screenY = y;
    }

    /**
     * Resolves one contact between contact.refs[2] (bodyA) and contact.refs[1] (bodyB) along the
     * 16.16 normal in contact.refs[0]. It builds a contact basis, computes a normal impulse and a
     * bounded tangential impulse in that frame, turns the impulse back into world axes, and
     * applies it through applyImpulse. bodyA is moved only when GameCanvas.isBall accepts it;
     * bodyB always is. The scratch nodes in refs[2] to refs[8] are overwritten.
     */
    public static void updateRoute(GameObject contact, GameObject node)
    {
        if(GameCanvas.guardPhysics)
            return;
        int nx = ((GameObject)contact.refs[0]).values[0];
        int ny = ((GameObject)contact.refs[0]).values[2];
        Sprite bodyA = (Sprite)contact.refs[2];
        Sprite ballA;
        if(GameCanvas.isBall(bodyA))
            ballA = bodyA;
        else
            ballA = null;
        Sprite movable = ballA;
        Sprite bodyB = (Sprite)contact.refs[1];
        // Builds a matrix with row stride 4, starting from identity (1 << 16 = 1.0). Row 0 becomes
        // the tangent, row 1 holds only the cross term at values[5], and row 2 is the normal
        // copied from contact.refs[0].
        setIdentity(16, (GameObject)node.refs[2]);
        int ax = bodyA.worldX;
        int ay = bodyA.worldY;
        int bx = bodyB.worldX;
        int by = bodyB.worldY;
        // The contact point lies 2168 raw along the normal from bodyA when it is a ball, or 2168
        // back from bodyB otherwise; the arms run from each body to that point.
        int rx = (int)((long)nx * 2168 >> 16);
        int ry = (int)((long)ny * 2168 >> 16);
        int cx;
        int cy;
        if(ballA != null)
        {
            cx = ax + rx;
            cy = ay + ry;
        } else
        {
            cx = bx - rx;
            cy = by - ry;
        }
        int armAX = cx - ax;
        int armAY = cy - ay;
        int armBX = cx - bx;
        int armBY = cy - by;
        ((GameObject)node.refs[2]).values[8] = ((GameObject)contact.refs[0]).values[0];
        ((GameObject)node.refs[2]).values[9] = ((GameObject)contact.refs[0]).values[1];
        ((GameObject)node.refs[2]).values[10] = ((GameObject)contact.refs[0]).values[2];
        int velAX = bodyA.dx;
        int velBX = bodyB.dx;
        int relX = velAX - velBX;
        int velAY = bodyA.dy;
        int velBY = bodyB.dy;
        // normalSpeed is the relative velocity of bodyA against bodyB along the normal (nx, ny); (tanX, tanY)
        // is what remains after removing that part. Example: normal (1.0, 0) with velocities (2.0,
        // 1.0) and (0, 0) gives normalSpeed = 2.0, tanX = 0, tanY = 1.0 and so tanSpeed = 1.0.
        int normalSpeed = (int)((long)(velAX - velBX) * nx >> 16) + (int)((long)(velAY - velBY) * ny >> 16);
        int tanX = relX - (int)((long)nx * normalSpeed >> 16);
        int tanY = velAY - velBY - (int)((long)ny * normalSpeed >> 16);
        int tanSpeed = TileImage.computeSqrt(16, (int)((long)tanX * tanX >> 16) + (int)((long)tanY * tanY >> 16));
        // A remainder under 10 raw units has no usable direction. In that case the tangent is the
        // normal's perpendicular (ny, -nx) divided by the normal's length, and a normal also under
        // 10 raw units falls back to (1.0, 0, 0).
        if(tanSpeed < 10)
        {
            GameObject normal = new GameObject(68);
            normal.values[0] = nx;
            normal.values[1] = 0;
            normal.values[2] = ny;
            GameObject perp = (GameObject)node.refs[8];
            int normalX = normal.values[0];
            int normalY = normal.values[2];
            int normalLength = TileImage.computeSqrt(16, (int)((long)normalX * normalX >> 16) + (int)((long)normalY * normalY >> 16));
            if(normalLength < 10)
            {
                perp.values[0] = 65536;
                perp.values[1] = 0;
                perp.values[2] = 0;
            } else
            {
                int perpValues[] = perp.values;
                int invLength = (int)(4611686018427387904L / normalLength >> 30);
                perp.values[0] = (int)((long)invLength * normal.values[2] >> 16);
                perp.values[1] = 0;
                perpValues[2] = -(int)((long)invLength * normal.values[0] >> 16);
            }
            ((GameObject)node.refs[2]).values[0] = ((GameObject)node.refs[8]).values[0];
            ((GameObject)node.refs[2]).values[1] = ((GameObject)node.refs[8]).values[1];
            ((GameObject)node.refs[2]).values[2] = ((GameObject)node.refs[8]).values[2];
        } else
        {
            ((GameObject)node.refs[2]).values[0] = tanX;
            ((GameObject)node.refs[2]).values[1] = 0;
            ((GameObject)node.refs[2]).values[2] = tanY;
        }
        ((GameObject)node.refs[2]).values[4] = 0;
        ((GameObject)node.refs[2]).values[5] = (int)((long)((GameObject)node.refs[2]).values[0] * ny >> 16) - (int)((long)((GameObject)node.refs[2]).values[2] * nx >> 16);
        ((GameObject)node.refs[2]).values[6] = 0;
        // Both arms are expressed in the basis frame, into refs[4] and refs[5]; their x and z
        // parts feed the two effective masses below.
        TileImage.transformPoint((GameObject)node.refs[4], armAX, 0, armAY, 16, (GameObject)node.refs[2]);
        TileImage.transformPoint((GameObject)node.refs[5], armBX, 0, armBY, 16, (GameObject)node.refs[2]);
        int restitution = GameObject2.getRestitution((Sprite)contact.refs[2]);
        int friction = getFriction((Sprite)contact.refs[2]);
        int invMassA;
        // Only an anchored sprite (movable) adds its terms to the denominators and receives an
        // impulse; otherwise invMassA and invInertiaA are 0.
        if(movable == null)
            invMassA = 0;
        else
            invMassA = 385286;
        int invInertiaA;
        if(movable == null)
            invInertiaA = 0;
        else
            invInertiaA = 879784000;
        int armA0 = ((GameObject)node.refs[4]).values[0];
        int armB0 = ((GameObject)node.refs[5]).values[0];
        int normalMass = (int)((long)(int)((long)armA0 * armA0 >> 16) * invInertiaA >> 16) + (invMassA + 385286) + (int)((long)879784000 * (int)((long)armB0 * armB0 >> 16) >> 16);
        int armA2 = ((GameObject)node.refs[4]).values[2];
        int armB2 = ((GameObject)node.refs[5]).values[2];
        int tangentMass = invMassA + 385286 + (int)((long)invInertiaA * (int)((long)armA2 * armA2 >> 16) >> 16) + (int)((long)879784000 * (int)((long)armB2 * armB2 >> 16) >> 16);
        int targetSpeed = (int)((long)-restitution * normalSpeed >> 16);
        // targetSpeed is held at or below -1966 raw (about -0.03).
        if(targetSpeed > -1966)
            targetSpeed = -1966;
        // normalImpulse is the change in normal speed divided by normalMass. Example: normalSpeed
        // -1.0 with restitution 0.5 gives targetSpeed 0.5, which is held to -1966, so the
        // numerator is 63570 raw.
        int normalImpulse = (int)(((long)(targetSpeed - normalSpeed) << 16) / normalMass);
        // friction comes from getFriction: 655 for an anchored sprite, 13107 otherwise, scaling normalImpulse by about
        // 0.01 or 0.2.
        int tangentImpulse = (int)((long)normalImpulse * friction >> 16);
        int minTangent = (int)(((long)-tanSpeed << 16) / tangentMass);
        // The lower bound scales with the tangential speed tanSpeed, so when tanSpeed is 0 tangentImpulse cannot go below
        // 0.
        if(tangentImpulse < minTangent)
            tangentImpulse = minTangent;
        GameObject basis = (GameObject)node.refs[2];
        GameObject transpose = (GameObject)node.refs[3];
        // transpose gets the transpose of basis's 3x3 part. Both use row stride 4, so element (r, c) sits
        // at r * 4 + c: index 4, (1, 0), moves to index 1, (0, 1).
        transpose.values[0] = basis.values[0];
        transpose.values[1] = basis.values[4];
        transpose.values[2] = basis.values[8];
        transpose.values[4] = basis.values[1];
        transpose.values[5] = basis.values[5];
        transpose.values[6] = basis.values[9];
        transpose.values[8] = basis.values[2];
        transpose.values[9] = basis.values[6];
        transpose.values[10] = basis.values[10];
        // The impulse (tangentImpulse, 0, normalImpulse) is turned back into world axes by the
        // transpose and stored in refs[7].
        TileImage.transformPoint((GameObject)node.refs[7], tangentImpulse, 0, normalImpulse, 16, (GameObject)node.refs[3]);
        if(movable != null)
        {
            ((GameObject)node.refs[6]).values[0] = (int)((long)((GameObject)node.refs[7]).values[0] * invMassA >> 16);
            ((GameObject)node.refs[6]).values[2] = (int)((long)((GameObject)node.refs[7]).values[2] * invMassA >> 16);
            // node.refs[6] is overwritten for bodyB right after, so movable's impulse must be
            // applied first.
            applyImpulse(movable, node);
        }
        ((GameObject)node.refs[6]).values[0] = (int)((long)-((GameObject)node.refs[7]).values[0] * 385286 >> 16);
        ((GameObject)node.refs[6]).values[2] = (int)((long)-((GameObject)node.refs[7]).values[2] * 385286 >> 16);
        // bodyB always receives the impulse scaled by -385286, the opposite sign of the one
        // movable gets.
        applyImpulse(bodyB, node);
    }

    /**
     * Sets the end of segment 1 so that it lies firstLength (from TileImage.computeScore) behind
     * its start along a heading toward (way[2], way[3]). When values[0] is 2, it may also add
     * segment 2 of length secondLength (from computeTimeout). Nothing happens while guardAim is
     * set.
     */
    public static void steer(int way[], GameObject node)
    {
        if(GameCanvas.guardAim)
            return;
        int firstLength = TileImage.computeScore(node);
        int secondLength = computeTimeout(node);
        ((boolean[])node.refs[0])[1] = false;
        int seg1[] = ((int[][])node.refs[6])[1];
        int seg2[] = ((int[][])node.refs[6])[2];
        int toX = way[2] - seg1[0];
        int toY = way[3] - seg1[1];
        // toLength must not be 0, so seg1's start may not sit on (way[2], way[3]).
        int toLength = TileImage.length2D(toX, toY, node);
        // (unitX, unitY) is the unit direction from seg1's start toward way's end, in 16.16.
        int unitX = (int)(((long)toX << 16) / toLength);
        int unitY = (int)(((long)toY << 16) / toLength);
        int segX = way[0] - way[2];
        int segY = way[1] - way[3];
        int segLength = TileImage.length2D(segX, segY, node);
        GameObject2.splitVector(segX, segY, unitX, unitY, (GameObject)node.refs[1], (GameObject)node.refs[2], node);
        int headX = ((GameObject)node.refs[1]).values[0];
        int chosenX = headX;
        int headY = ((GameObject)node.refs[1]).values[2];
        int chosenY = headY;
        int headLength = TileImage.length2D(headX, headY, node);
        int chosenLength = headLength;
        int dot = (int)((long)headX * segX >> 16) + (int)((long)headY * segY >> 16);
        // absCos is |cos| of the angle between the projected heading (headX, headY) and the segment (segX,
        // segY), in 16.16; 11380 is about 0.174. A zero length gives 0, which selects the fallback
        // below.
        int absCos;
        if(headLength != 0 && segLength != 0)
            absCos = (int)(((long)(int)(((long)dot << 16) / headLength) << 16) / segLength);
        else
            absCos = 0;
        if(absCos < 0)
            absCos = -absCos;
        // fall back to the direct heading unless the projected one points ahead
        if(absCos < 11380 || dot <= 2)
        {
            chosenX = unitX;
            chosenY = unitY;
            chosenLength = TileImage.computeSqrt(16, (int)((long)unitX * unitX >> 16) + (int)((long)unitY * unitY >> 16));
        }
        int startX = seg1[0];
        int startY = seg1[1];
        // seg1's end is placed firstLength behind its start along the chosen heading. Example: heading (1.0,
        // 0) and firstLength = 2.0 put the end at x - 2.0.
        seg1[2] = startX - (int)(((long)(int)((long)chosenX * firstLength >> 16) << 16) / chosenLength);
        seg1[3] = startY - (int)(((long)(int)((long)chosenY * firstLength >> 16) << 16) / chosenLength);
        // values[0] of 2 means one target was found (see scanTargets). A second segment goes into
        // seg2 only when the pushed direction points ahead with |cos| in (11380, 65536]; values[0]
        // then becomes 3.
        if(node.values[0] == 2)
        {
            ((boolean[])node.refs[0])[2] = true;
            int pushX = 0 + ((GameObject)node.refs[2]).values[0];
            int pushY = 0 + ((GameObject)node.refs[2]).values[2];
            int pushLength = TileImage.length2D(pushX, pushY, node);
            int pushDot = (int)((long)pushX * segX >> 16) + (int)((long)pushY * segY >> 16);
            if(pushLength > 0 && pushDot >= 2)
            {
                int pushCos;
                if(pushLength != 0 && segLength != 0)
                {
                    int rawCos = (int)(((long)(int)(((long)pushDot << 16) / pushLength) << 16) / segLength);
                    if(rawCos < 0)
                        pushCos = -rawCos;
                    else
                        pushCos = rawCos;
                } else
                {
                    pushCos = 0;
                }
                if(pushCos > 11380 && pushCos <= 65536)
                {
                    int endX = way[2];
                    int endY = way[3];
                    seg2[0] = endX;
                    seg2[1] = endY;
                    seg2[2] = endX - (int)(((long)(int)((long)pushX * secondLength >> 16) << 16) / pushLength);
                    seg2[3] = endY - (int)(((long)(int)((long)pushY * secondLength >> 16) << 16) / pushLength);
                    node.values[0] = 3;
                }
            }
            return;
        }
        // For any values[0] other than 2, way is handed to TileImage.aimAt.
        TileImage.aimAt(way, node);
    }

    /** Rotates the vector (x, y, z) by the quaternion held in node, with precision fraction bits. */
    public static void rotateVector(GameObject out, int x, int y, int z, int precision, GameObject node)
    {
        // Quaternion components carry 28 fraction bits, with values[0] as the scalar part;
        // shifting by 28 - precision brings them to precision bits. Example: identity values[0] = 1 << 28 with precision =
        // 16 gives q0 = 65536, and the vector comes back unchanged.
        int shift = 28 - precision;
        int q0 = node.values[0] >> shift;
        int q1 = node.values[1] >> shift;
        int q2 = node.values[2] >> shift;
        int q3 = node.values[3] >> shift;
        // (t0, t1, t2, t3) is q times (0, v); the next three lines multiply by q's conjugate,
        // which equals its inverse only for a unit quaternion.
        int t0 = -((int)((long)q1 * x >> precision) + (int)((long)q2 * y >> precision) + (int)((long)q3 * z >> precision));
        int t1 = (int)((long)q0 * x >> precision) + (int)((long)q2 * z >> precision) - (int)((long)q3 * y >> precision);
        int t2 = (int)((long)q0 * y >> precision) - (int)((long)q1 * z >> precision) + (int)((long)q3 * x >> precision);
        int t3 = (int)((long)q0 * z >> precision) + (int)((long)q1 * y >> precision) - (int)((long)q2 * x >> precision);
        out.values[0] = (int)((long)t1 * q0 >> precision) - (int)((long)t0 * q1 >> precision) - (int)((long)t2 * q3 >> precision) + (int)((long)t3 * q2 >> precision);
        out.values[1] = (int)((long)t2 * q0 >> precision) - (int)((long)t0 * q2 >> precision) + (int)((long)t1 * q3 >> precision) - (int)((long)t3 * q1 >> precision);
        out.values[2] = (int)((long)t3 * q0 >> precision) - (int)((long)t0 * q3 >> precision) - (int)((long)t1 * q2 >> precision) + (int)((long)t2 * q1 >> precision);
    }

    /**
     * Computes into refs[3] the z axis rotated by the quaternion in refs[2] (28 fraction bits),
     * brought down to 16 bits, optionally rotated again by refs[1], and returns it negated.
     */
    public static GameObject conjugate(int i, GameObject node)
    {
        GameObject quat = (GameObject)node.refs[2];
        GameObject axis = (GameObject)node.refs[3];
        int j = -quat.values[3];
        int k = quat.values[2];
        int l = -quat.values[1];
        int i1 = quat.values[0];
        // axis receives the unit z axis rotated by quat: (2(q0 q2 + q1 q3), 2(q2 q3 - q0 q1), q0² -
        // q1² - q2² + q3²), where q0 is values[0]. The products keep 28 fraction bits.
        axis.values[0] = (int)((long)quat.values[0] * k >> 28) - (int)((long)quat.values[1] * j >> 28) - (int)((long)quat.values[3] * l >> 28) + (int)((long)quat.values[2] * i1 >> 28);
        axis.values[1] = (int)((long)quat.values[0] * l >> 28) - (int)((long)quat.values[2] * j >> 28) + (int)((long)quat.values[3] * k >> 28) - (int)((long)quat.values[1] * i1 >> 28);
        axis.values[2] = (int)((long)quat.values[0] * i1 >> 28) - (int)((long)quat.values[3] * j >> 28) - (int)((long)quat.values[2] * k >> 28) + (int)((long)quat.values[1] * l >> 28);
        // Shifting by 12 brings the 28-bit products down to 16 fraction bits.
        axis.values[0] = axis.values[0] >> 12;
        axis.values[1] = axis.values[1] >> 12;
        axis.values[2] = axis.values[2] >> 12;
        // Unless i is 2, node is normalized and the axis is rotated by the quaternion in refs[1]
        // at 16 bits, using a temporary from GameCanvas.pool when one is left or a new node
        // otherwise.
        if(i != 2)
        {
            TileImage.normalize(node);
            GameObject target = (GameObject)node.refs[3];
            GameObject rotation = (GameObject)node.refs[1];
            GameObject vector = (GameObject)node.refs[3];
            int vx = vector.values[0];
            int vy = vector.values[1];
            int vz = vector.values[2];
            GameObject temp;
            if(GameCanvas.poolTop >= 0)
                temp = GameCanvas.pool[GameCanvas.poolTop--];
            else
                temp = new GameObject(68);
            rotateVector(temp, vx, vy, vz, 16, rotation);
            GameCanvas.copyVector(temp, target);
        }
        ((GameObject)node.refs[3]).values[0] = -((GameObject)node.refs[3]).values[0];
        ((GameObject)node.refs[3]).values[1] = -((GameObject)node.refs[3]).values[1];
        ((GameObject)node.refs[3]).values[2] = -((GameObject)node.refs[3]).values[2];
        return (GameObject)node.refs[3];
    }

    public static boolean intersects(int x0, int y0, int x1, int y1, int px, int py, int radiusSquared, GameObject node)
    {
        int endDX = x1 - px;
        int endDY = y1 - py;
        int endDist = (int)((long)endDX * endDX >> 16) + (int)((long)endDY * endDY >> 16);
        int startDX = px - x0;
        int startDY = py - y0;
        int startDist = (int)((long)startDX * startDX >> 16) + (int)((long)startDY * startDY >> 16);
        boolean hit;
        // Tests whether segment (x0, y0)–(x1, y1) comes within squared distance radiusSquared of point (px, py);
        // all squares are 16.16. An endpoint strictly inside radiusSquared gives true at once.
        if(endDist >= radiusSquared && startDist >= radiusSquared)
        {
            int segDX = x1 - x0;
            int segDY = y1 - y0;
            int segSquared = (int)((long)segDX * segDX >> 16) + (int)((long)segDY * segDY >> 16);
            // With neither end inside, a segment whose squared length is below radiusSquared is reported as
            // not intersecting.
            if(segSquared < radiusSquared)
            {
                hit = false;
            } else
            {
                // endDot is the dot product of (start - end) with (point - end); it is
                // non-negative when the point lies on the start's side of the end.
                int endDot = (int)((long)(x0 - x1) * (px - x1) >> 16) + (int)((long)(py - y1) * (y0 - y1) >> 16);
                boolean startAhead = (int)((long)startDX * segDX >> 16) + (int)((long)startDY * segDY >> 16) >= 0;
                boolean endAhead = endDot >= 0;
                // startAhead and endAhead agree only when the point projects between the endpoints;
                // otherwise the nearest point is an endpoint, already known to be outside.
                if(startAhead != endAhead)
                {
                    hit = false;
                } else
                {
                    // along is the distance from (x0, y0) to the projection, by the law of cosines:
                    // (|start-point|² + |segment|² - |end-point|²) / (2 |segment|). Example:
                    // segment (0,0)–(4,0) and point (2,1) give (5 + 16 - 5) / 8 = 2, and 5 - 2² =
                    // 1 is the squared perpendicular distance.
                    int along = (int)(((long)(startDist + segSquared - endDist) << 16) / (TileImage.computeSqrt(16, segSquared) << 1));
                    hit = startDist - (int)((long)along * along >> 16) <= radiusSquared;
                }
            }
        } else
        {
            hit = true;
        }
        return hit;
    }

    /**
     * Finds the nearest attachable ball in play to the cue ball by squared screen distance, and
     * turns node.refs[0] toward the line from that ball to the cue. Balls are scanned from
     * rules.values[6] - 1 down to 1, and only a strictly smaller distance replaces the best, so
     * ties keep the higher index.
     */
    public static void aimTowardNearest(GameObject node)
    {
        GameObject match = TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]);
        GameObject rules = (GameObject)match.refs[5];
        GameObject table = (GameObject)match.refs[4];
        Sprite cue = ((Sprite[])table.refs[0])[0];
        int cueX = cue.screenX;
        int cueY = cue.screenY;
        Sprite nearest = null;
        int best = Integer.MAX_VALUE;
        for(int l = rules.values[6] - 1; l > 0; l--)
        {
            Sprite ball = ((Sprite[])table.refs[0])[l];
            if((ball.flags & 7) != 0 && canAttach(l, rules))
            {
                int deltaX = cueX - ball.screenX;
                int deltaY = cueY - ball.screenY;
                int distance = (int)((long)deltaX * deltaX >> 16) + (int)((long)deltaY * deltaY >> 16);
                if(distance < best)
                {
                    nearest = ball;
                    best = distance;
                }
            }
        }

        if(nearest != null)
        {
            // cueBall is read again through the same path as cue: ball 0 of the match table.
            Sprite cueBall = ((Sprite[])((GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4]).refs[0])[0];
            int fromX = cueBall.screenX;
            int fromY = cueBall.screenY;
            int dirX = fromX - nearest.screenX;
            int dirY = fromY - nearest.screenY;
            ((GameObject)node.refs[1]).values[0] = dirX;
            ((GameObject)node.refs[1]).values[2] = dirY;
            int length = GameCanvas.magnitude((GameObject)node.refs[1]);
            // dot is the dot product with (0, 1.0), i.e. dirY; the angle from angleOf is negated when
            // dirX is negative, so left and right mirror.
            int dot = (int)(0L * dirX >> 16) + (int)((long)65536 * dirY >> 16);
            // A zero length skips the rotation; dirX = 0 with a positive dirY passes 1.0 to acos.
            if(length != 0)
            {
                int angle = GameObject2.acos((int)(((long)dot << 16) / length));
                int signedAngle = angle;
                if(dirX < 0)
                    signedAngle = -angle;
                MidletMain.setRotation(signedAngle, (GameObject)node.refs[0]);
            }
        }
    }

    public static void readFields(GameObject stream, GameObject node)
    {
        // Fills node from stream according to node.count; readObject creates each node with its
        // count and then calls here. Counts without a case read only the standard header.
        switch(node.count)
        {
        case 5:
            GameObject2.readHeader(stream, node);
            return;

        case 15:
        {
            // Count 15 holds a byte array whose length comes first in the stream.
            byte bytes[] = readBytes(GameCanvas.readInt(stream), stream);
            node.refs[0] = bytes;
            return;
        }

        case 26:
        {
            node.values[1] = GameCanvas.readInt(stream);
            int count = node.values[1];
            byte raw[] = new byte[count * 4];
            MidletMain.readFully(raw, 0, count * 4, (GameObject)stream.refs[1]);
            int ints[] = new int[count];
            int index = 0;
            int pos = 0;
            int end = count << 2;
            // big-endian 32-bit values
            while(pos < end)
            {
                int pos1 = pos + 1;
                int pos2 = pos1 + 1;
                // Example: the bytes 12 34 56 78 (hex) give 0x12345678; raw[pos] needs no mask
                // because its extra sign bits are shifted out.
                int upper = (raw[pos1] & 0xff) << 16 | raw[pos] << 24 | (raw[pos2] & 0xff) << 8;
                int pos3 = pos2 + 1;
                pos = pos3 + 1;
                ints[index] = upper | raw[pos3] & 0xff;
                index++;
            }
            node.refs[0] = ints;
            return;
        }

        case 47:
        {
            initFrom(stream, node);
            int step = GameCanvas.readInt(stream);
            node.sequence[4] = (short)(MidletMain.readBoolean(stream) ? 1 : 0);
            node.sequence[3] = (short)(MidletMain.readBoolean(stream) ? 1 : 0);
            // A negative step leaves the list's selection as read.
            if(step >= 0)
                setStep(step, false, node);
            return;
        }

        case 53:
            TileImage.copyState(stream, node);
            return;

        case 77:
            initFrom(stream, node);
            return;

        case 80:
        {
            MidletMain.readHeader(stream, node);
            node.refs[4] = (GameObject)readObject((byte)-58, true, false, stream);
            node.sequence[1] = (short)(MidletMain.readBoolean(stream) ? 1 : 0);
            node.sequence[3] = (short)(MidletMain.readBoolean(stream) ? 1 : 0);
            node.sequence[2] = (short)(MidletMain.readBoolean(stream) ? 1 : 0);
            node.sequence[5] = GameCanvas.readByte(stream);
            node.sequence[4] = GameCanvas.readByte(stream);
            return;
        }

        case 103:
        {
            // refs[2] is cleared before the header is read, and values[0] then selects the tile.
            node.refs[2] = null;
            GameObject2.readHeader(stream, node);
            node.refs[3] = (TileImage)readObject((byte)-57, true, false, stream);
            node.values[0] = GameCanvas.readInt(stream);
            GameObject2.setTile(node.values[0], node);
            return;
        }

        case 118:
        {
            TileImage.copyState(stream, node);
            node.refs[3] = null;
            node.refs[3] = (MidletMain)readObject((byte)6, false, false, stream);
            node.refs[2] = (GameObject2)readObject((byte)21, false, false, stream);
            node.state = GameCanvas.readByte(stream);
            // The short is consumed to keep the stream in step.
            readShort(stream);
            node.flags = (short)(MidletMain.readBoolean(stream) ? 1 : 0);
            GameObject2.updateText(node);
            // Width tables are built only for labels with flags 0, as setSource also does.
            if(node.flags == 0)
                buildPalette(true, node);
            return;
        }

        case 133: 
        {
            node.values[2] = GameCanvas.readInt(stream);
            node.mode = (short)(MidletMain.readBoolean(stream) ? 1 : 0);
            node.values[1] = GameCanvas.readInt(stream);
            Vector vector = (Vector)node.refs[0];
            int size = GameCanvas.readInt(stream);
            // The vector is emptied first, so it ends with exactly size entries from the stream.
            vector.removeAllElements();
            vector.ensureCapacity(size);
            for(int k2 = 0; k2 < size; k2++)
                vector.addElement((GameObject)readObject((byte)-1, true, false, stream));

            node.index = 0;
            return;
        }

        case 139: 
        {
            TileImage.copyState(stream, node);
            // Example: 0xFFFF expands to (255, 255, 255) and 0 to (7, 3, 7), since the low bits of
            // each channel are filled with ones.
            short color = readShort(stream);
            short rgb[] = (short[])node.refs[2];
            // expand RGB565 to 8 bits per channel
            GameObject2.copyVec(GameObject2.makeVec3((short)((color & 0xf800) >> 8 | 7), (color & 0x7e0) >> 3 | 3, (short)((color & 0x1f) << 3 | 7)), rgb);
            return;
        }

        default:
            MidletMain.readHeader(stream, node);
            return;
        }
    }

    /** Reads an object: tag 0 is a new object, 1 is null, larger values refer back to one read before. */
    public static Object readObject(byte type, boolean readType, boolean flag1, GameObject node)
    {
        // The leading short is the tag, read with readCompact; tag 0 is followed by an optional
        // type byte and the object's own data.
        short tag = readShort(node);
        Object result;
        if(tag == 0)
        {
            // When readType is set, the type byte comes from the stream; type is used only when readType
            // is false.
            if(readType)
                type = GameCanvas.readByte(node);
            // The slot index is taken before any nested read, so objects read inside this one get
            // higher indices. slots[slot] is filled only after this object's fields are read, so a
            // back-reference to index slot from inside its own fields gets whatever the slot held
            // before.
            int slot = node.values[2];
            node.values[2] = slot + 1;
            Object slots[] = (Object[])node.refs[4];
            switch(type)
            {
            case -4: 
                result = new Short(readShort(node));
                break;

            case -3: 
                result = new Byte(GameCanvas.readByte(node));
                break;

            case -2: 
                result = new Boolean(MidletMain.readBoolean(node));
                break;

            case 1:
            {
                GameObject go1 = new GameObject(5);
                readFields(node, go1);
                result = go1;
                break;
            }

            case 2:
            {
                TileImage tile = new TileImage(0);
                GameObject2.decodeTile(node, tile);
                result = tile;
                break;
            }

            case 3:
                // Type 3 reads a count and then count * 3 + 4 bytes.
                result = readBytes(readShort(node) * 3 + 4, node);
                break;

            case 4:
            {
                GameObject go2 = new GameObject(109);
                readFields(node, go2);
                result = go2;
                break;
            }

            case 5:
            {
                GameObject color = new GameObject(139);
                readFields(node, color);
                result = color;
                break;
            }

            case 6:
            {
                MidletMain text = new MidletMain();
                short length = readShort(node);
                text.data = null;
                text.data = readBytes(length, node);
                result = text;
                break;
            }

            case 7:
            {
                GameObject label = new GameObject(118);
                readFields(node, label);
                result = label;
                break;
            }

            case 8:
            {
                GameObject go5 = new GameObject(103);
                readFields(node, go5);
                result = go5;
                break;
            }

            case 9:
            {
                TileImage tile1 = new TileImage(3);
                GameObject2.decodeTile(node, tile1);
                result = tile1;
                break;
            }

            case 10:
            {
                // Type 10 reads count * 8 compact shorts, the eight-per-glyph layout that drawRun
                // indexes with glyph << 3.
                int size = readShort(node) << 3;
                short coords[] = new short[size];
                for(int k = 0; k < size; k++)
                    coords[k] = TileImage.readCompact(node);

                result = coords;
                break;
            }

            case 11:
            {
                GameObject go6 = new GameObject(26);
                readFields(node, go6);
                result = go6;
                break;
            }

            case 12:
            {
                GameObject2 sound = new GameObject2(1);
                // Types 12 and 21 differ only in the kind passed to GameObject2; kind 3 is read as
                // a font and any other kind as a sound.
                if(sound.kind != 3)
                    MidletMain.readSound(node, sound);
                else
                    GameCanvas.readFont(node, sound);
                result = sound;
                break;
            }

            case 13:
            {
                GameObject2 gameobject2_1 = new GameObject2(0);
                gameobject2_1.buffer = (short[])readObject((byte)10, false, false, node);
                // coords is sized from the stream, but only coords[0] is read here.
                gameobject2_1.coords = new short[GameCanvas.readInt(node)];
                gameobject2_1.coords[0] = readShort(node);
                result = gameobject2_1;
                break;
            }

            case 14:
            {
                TileImage tile2 = new TileImage(4);
                GameObject2.decodeTile(node, tile2);
                result = tile2;
                break;
            }

            case 15:
            {
                short rgb[] = new short[3];
                GameCanvas.readColor(node, rgb);
                result = rgb;
                break;
            }

            case 16:
            {
                GameObject button = new GameObject(80);
                readFields(node, button);
                result = button;
                break;
            }

            case 17:
            {
                GameObject list = new GameObject(47);
                readFields(node, list);
                result = list;
                break;
            }

            case 18:
            {
                GameObject go9 = new GameObject(77);
                readFields(node, go9);
                result = go9;
                break;
            }

            case 19:
            {
                GameObject go10 = new GameObject(133);
                readFields(node, go10);
                result = go10;
                break;
            }

            case 20:
                result = new Integer(GameCanvas.readInt(node));
                break;

            case 21:
            {
                GameObject2 font = new GameObject2(3);
                if(font.kind != 3)
                    MidletMain.readSound(node, font);
                else
                    GameCanvas.readFont(node, font);
                result = font;
                break;
            }

            default:
                // An unknown type yields null but still takes a slot, so later back-references
                // keep their indexes.
                result = null;
                break;
            }
            slots[slot] = result;
        } else
        if(tag == 1)
        {
            result = null;
        } else
        {
            // Back-references count from 2: tag t looks up index t - 2 across the tables in
            // node.refs[2] in order, then in the local table. Example: with tables of 5 and 3
            // entries, tag 9 gives index 7, which is entry 2 of the second table.
            short index = (short)(tag - 2);
            // values[5] is the number of shared tables in refs[2]; a null table is skipped without
            // using up indexes.
            int tableCount = node.values[5];
            for(int i1 = 0; i1 < tableCount; i1++)
            {
                GameObject shared = ((GameObject[])node.refs[2])[i1];
                if(shared != null)
                {
                    if(index < shared.values[3])
                        return ((Object[])shared.refs[3])[index];
                    index -= shared.values[3];
                }
            }

            // An index past every shared table and past node.values[4] local entries yields null.
            if(index < node.values[4])
                result = ((Object[])node.refs[4])[index];
            else
                result = null;
        }
        return result;
    }

    /**
     * Sets bits in values[3] and values[5] from node's counters and the flags in refs[0]. The
     * values[3] bits include those that resetRound tests in its result (0x100, 0x200, 0x400) and
     * those that updateLayer tests (4, 8). Nothing happens while guardTurn is set.
     */
    public static void computeButtons(GameObject node)
    {
        if(GameCanvas.guardTurn)
            return;
        int group = ((GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[2]).values[0];
        int side = group;
        if(node.values[1] == 0 && node.values[4] == 18)
        {
            node.values[5] = node.values[5] | 0x20;
            if(node.values[7] == 2)
                node.values[3] = node.values[3] | 0x200;
            else
                node.values[3] = node.values[3] | 0x100;
        }
        if(((boolean[])node.refs[0])[0])
        {
            if(node.values[7] == 2)
            {
                node.values[5] = node.values[5] | 1;
                node.values[3] = node.values[3] | 0x200;
            } else
            {
                node.values[5] = node.values[5] | 0x10;
                node.values[3] = node.values[3] | 0x100;
            }
        }
        // With values[7] = 2 the method ends in this block: it adds 1 when values[0] and values[2]
        // are positive and flags 0 and 8 are clear, 2 when values[0] > 0 with flag 0 clear
        // otherwise, and 2 plus 0x200 in every remaining case.
        if(node.values[7] == 2)
        {
            if(((boolean[])node.refs[0])[8])
            {
                node.values[5] = node.values[5] | 2;
                node.values[3] = node.values[3] | 0x400;
            }
            if(node.values[0] > 0 && !((boolean[])node.refs[0])[0])
            {
                if(node.values[2] > 0 && !((boolean[])node.refs[0])[8])
                {
                    node.values[3] = node.values[3] | 1;
                    return;
                }
                node.values[3] = node.values[3] | 2;
                return;
            }
            node.values[3] = node.values[3] | 2;
            node.values[3] = node.values[3] | 0x200;
            return;
        }
        // Outside play mode 2, flag 8 adds 4 to values[3] and 0x100 to values[5] when alpha and
        // visible are set and flag 0 is clear, or 8 and 0x200 otherwise; the side bits below are
        // then skipped.
        if(((boolean[])node.refs[0])[8] && TileImage.getPlayMode(TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5])) != 2)
        {
            boolean flag = node.alpha != 0 && node.visible != 0 && !((boolean[])node.refs[0])[0];
            node.values[3] = node.values[3] | (flag ? 4 : 8);
            node.values[5] = node.values[5] | (flag ? 256 : 512);
            return;
        }
        // Adds 1 when alpha and originY are non-zero and flag 0 is clear, otherwise 2.
        node.values[3] = node.values[3] | (node.alpha != 0 && node.originY != 0 && !((boolean[])node.refs[0])[0] ? 1 : 2);
        // With no zone selected (group == -1) the side comes from dominantSide, which may also set
        // mode.
        if(group == -1)
            side = dominantSide(node);
        // Side 0 adds 0x20, side 1 adds 0x10, and -1, or any other group value, adds 0x40.
        if(side == 0)
            node.values[3] = node.values[3] | 0x20;
        else
        if(side == 1)
            node.values[3] = node.values[3] | 0x10;
        else
            node.values[3] = node.values[3] | 0x40;
        if(node.alpha == 0)
            node.values[3] = node.values[3] | 0x100;
    }

    /**
     * Writes cue.values[0] from the counter in values[1] by blending two cosine curves, and sets
     * cue.index to 1. The cue node is node.refs[2].refs[2].refs[0], the same node whose values[2]
     * leaveState's count-83 resetPower clears; that values[2] sets the power here. Nothing happens
     * while guardMenu is set.
     */
    public static void updateSpeed(GameObject node)
    {
        if(GameCanvas.guardMenu)
            return;
        GameObject cue = (GameObject)((GameObject)((GameObject)node.refs[2]).refs[2]).refs[0];
        int power = (int)((long)cue.values[2] * 19512 >> 16);
        int pull = 65536 - MidletMain.cos(16, node.values[1] * 205887 / 600);
        int elapsed = node.values[1] - 300;
        int push = MidletMain.cos(16, 205887 * elapsed / 600);
        int offset;
        // Below 300 only pull is used. From 300 to 600 the result blends linearly toward push, whose
        // weight reaches 1 at 600; beyond 600 only push is used. Example: values[1] = 450 gives mix =
        // 32768, an even mix.
        if(node.values[1] < 300)
        {
            offset = pull;
        } else
        if(node.values[1] < 600)
        {
            // blend between both curves
            int mix = (elapsed << 16) / 300;
            offset = (int)((long)(65536 - mix) * pull >> 16) + (int)((long)mix * push >> 16);
        } else
        {
            offset = push;
        }
        // The result is scaled by power (values[2] times 19512 / 65536 ≈ 0.298) and offset by 2168
        // raw.
        cue.values[0] = (int)((long)offset * power >> 16) + 2168;
        cue.index = 1;
    }

    /**
     * Shows entry index of refs[18]: its texts go to panel items 7 and 9 and to refs[13], and the
     * button row (panel item 4) is rebuilt from the buy button (item 5) and the catalog button
     * (item 6). Each visible button leads to one removal at position 0 before the row is rebuilt.
     */
    public static void layoutItems(int index, GameObject node)
    {
        GameObject entry = ((GameObject[])node.refs[18])[index];
        GameObject panel = (GameObject)node.refs[2];
        GameObject go3 = (GameObject)GameObject2.nextItem(7, panel);
        GameCanvas.setText(new MidletMain((MidletMain)entry.refs[3]), go3);
        TileImage.showText(new MidletMain((MidletMain)entry.refs[4]), (GameObject)node.refs[13]);
        GameObject go4 = (GameObject)GameObject2.nextItem(9, panel);
        GameCanvas.setText(new MidletMain((MidletMain)entry.refs[2]), go4);
        GameObject buttons = (GameObject)GameObject2.nextItem(4, panel);
        GameObject buyButton = (GameObject)GameObject2.nextItem(5, panel);
        GameObject catalogButton = (GameObject)GameObject2.nextItem(6, panel);
        GameObject server = (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[9];
        if(GameCanvas.isVisible(buyButton))
            GameObject2.removeChild(buttons, 0);
        if(GameCanvas.isVisible(catalogButton))
            GameObject2.removeChild(buttons, 0);
        MidletMain key = (MidletMain)entry.refs[1];
        int buyCommand = 0;
        // The buy button gets -22 only when server.values[2] is non-zero, TileImage.isDisabled
        // holds and the name built from the entry key plus the suffix is found; otherwise 0 keeps
        // it out of the row.
        if(server.values[2] != 0 && TileImage.isDisabled())
        {
            MidletMain suffix = GameCanvas.toByteString("MG_BUYURI_");
            if(GameObject2.hasName(GameCanvas.decode(TileImage.appendBytes(key.data, suffix))))
                buyCommand = -22;
        }
        GameObject2.setAlpha((byte)buyCommand, buyButton);
        int position = 0;
        // buyButton goes to position 0, so catalogButton follows at 1 when buyButton is present and at 0 otherwise.
        if(buyCommand != 0)
        {
            position = 1;
            GameObject2.insertChild(buttons, buyButton, 0);
        }
        MidletMain key1 = (MidletMain)entry.refs[1];
        int catalogCommand = 0;
check:
        {
            // The catalog button gets -23 when the same lookup with its suffix succeeds; otherwise
            // it gets -16, unless server.values[2] is 2. With server.values[2] of 0 it gets 0.
            if(server.values[2] != 0)
            {
                if(TileImage.isDisabled())
                {
                    MidletMain suffix1 = GameCanvas.toByteString("MG_CATURI_");
                    if(GameObject2.hasName(GameCanvas.decode(TileImage.appendBytes(key1.data, suffix1))))
                    {
                        catalogCommand = -23;
                        break check;
                    }
                }
                if(server.values[2] == 2)
                    catalogCommand = 0;
                else
                    catalogCommand = -16;
            }
        }
        GameObject2.setAlpha((byte)catalogCommand, catalogButton);
        if(catalogCommand != 0)
            GameObject2.insertChild(buttons, catalogButton, position);
        // With any button present, the first is selected and enabled, a second one is disabled,
        // and refs[7] and refs[4] are shown and activated; with none, both are hidden and
        // deactivated.
        if(buttons.values[1] > 0)
        {
            setStep(0, false, buttons);
            MidletMain.setFlagsAll(true, MidletMain.getChildAt(0, buttons));
            if(buttons.values[1] > 1)
                MidletMain.setFlagsAll(false, MidletMain.getChildAt(1, buttons));
            GameCanvas.setVisible(true, (GameObject)node.refs[7]);
            setActive(true, (GameObject)node.refs[4]);
            return;
        }
        GameCanvas.setVisible(false, (GameObject)node.refs[7]);
        setActive(false, (GameObject)node.refs[4]);
    }

    /** Adds a dirty rectangle, merging it into one of at most three. */
    public static void packRects(short newX, short newY, short newW, short newH, GameObject node)
    {
        if(newW > 0 && newH > 0)
        {
            int pairChosen = 0;
            short bestX = 0;
            short bestY = 0;
            short bestW = 0;
            short bestH = 0;
            int bestArea = 2000000;
            int bestSlot = 0;
            int freeSlot = 1;
            int newArea = newW * newH;
            // Entries are parallel arrays: x in refs[3], y in refs[4], width in refs[5], height in
            // refs[2] and area in refs[0]; values[2] counts them.
            int areas[] = (int[])node.refs[0];
            int count = node.values[2];
            for(int k1 = 0; k1 < count; k1++)
            {
                short x = ((short[])node.refs[3])[k1];
                short y = ((short[])node.refs[4])[k1];
                short w = ((short[])node.refs[5])[k1];
                short h = ((short[])node.refs[2])[k1];
                short left = newX;
                if(x < newX)
                    left = x;
                short top = newY;
                if(y < newY)
                    top = y;
                short right = (short)(x + w);
                short right1 = (short)(newX + newW);
                if(right > right1)
                    right1 = right;
                short width = (short)(right1 - left);
                short bottom = (short)(y + h);
                short bottom1 = (short)(newY + newH);
                if(bottom > bottom1)
                    bottom1 = bottom;
                short height = (short)(bottom1 - top);
                int unionArea = width * height;
                // Merges into the first entry whose union wastes at most values[1] area. Example:
                // 10x10 rectangles at (0, 0) and (10, 0) unite to 20x10 = 200, wasting 200 - 200 =
                // 0.
                if(unionArea - (((int[])node.refs[0])[k1] + newArea) <= node.values[1])
                {
                    ((short[])node.refs[3])[k1] = left;
                    ((short[])node.refs[4])[k1] = top;
                    ((short[])node.refs[5])[k1] = width;
                    ((short[])node.refs[2])[k1] = height;
                    areas[k1] = unionArea;
                    return;
                }
                if(unionArea < bestArea)
                {
                    bestArea = unionArea;
                    bestX = left;
                    bestY = top;
                    bestW = width;
                    bestH = height;
                    bestSlot = k1;
                }
            }

            if(count < 3)
            {
                ((short[])node.refs[3])[count] = newX;
                ((short[])node.refs[4])[count] = newY;
                ((short[])node.refs[5])[count] = newW;
                ((short[])node.refs[2])[count] = newH;
                areas[count] = newW * newH;
                node.values[2] = node.values[2] + 1;
                return;
            }
            // With all three in use, picks the smallest union among merging the new rectangle into
            // one entry and merging two entries together. A pair wins only when strictly smaller,
            // and the new rectangle then takes the freed slot.
            for(int i2 = 0; i2 < 2; i2++)
            {
                for(int j2 = i2 + 1; j2 < 3; j2++)
                {
                    short x1 = ((short[])node.refs[3])[i2];
                    short y1 = ((short[])node.refs[4])[i2];
                    short w1 = ((short[])node.refs[5])[i2];
                    short h1 = ((short[])node.refs[2])[i2];
                    short x2 = ((short[])node.refs[3])[j2];
                    short y2 = ((short[])node.refs[4])[j2];
                    short w2 = ((short[])node.refs[5])[j2];
                    short h2 = ((short[])node.refs[2])[j2];
                    short left = x2;
                    if(x1 < x2)
                        left = x1;
                    short top = y2;
                    if(y1 < y2)
                        top = y1;
                    short right = (short)(x1 + w1);
                    short right1 = (short)(x2 + w2);
                    if(right > right1)
                        right1 = right;
                    short width = (short)(right1 - left);
                    short bottom = (short)(y1 + h1);
                    short bottom1 = (short)(y2 + h2);
                    if(bottom > bottom1)
                        bottom1 = bottom;
                    short height = (short)(bottom1 - top);
                    int pairArea = width * height;
                    if(pairArea < bestArea)
                    {
                        pairChosen = 1;
                        bestArea = pairArea;
                        bestX = left;
                        bestY = top;
                        bestW = width;
                        bestH = height;
                        bestSlot = i2;
                        freeSlot = j2;
                    }
                }

            }

            ((short[])node.refs[3])[bestSlot] = bestX;
            ((short[])node.refs[4])[bestSlot] = bestY;
            ((short[])node.refs[5])[bestSlot] = bestW;
            ((short[])node.refs[2])[bestSlot] = bestH;
            areas[bestSlot] = bestArea;
            if(pairChosen != 0)
            {
                ((short[])node.refs[3])[freeSlot] = newX;
                ((short[])node.refs[4])[freeSlot] = newY;
                ((short[])node.refs[5])[freeSlot] = newW;
                ((short[])node.refs[2])[freeSlot] = newH;
                areas[freeSlot] = newW * newH;
            }
        }
    }

    /**
     * Walks the path segments in refs[6] from values[0] - 1 down to 0 and moves each by a step of
     * 2168 along its own direction. A first segment no longer than 2168 clears flag 0 of refs[0]
     * instead. With mode set, each segment is clamped, except segment 0 while index is set.
     */
    public static void fixPath(GameObject node)
    {
        for(int i = node.values[0] - 1; i >= 0; i--)
        {
            int seg[] = ((int[][])node.refs[6])[i];
            int dirX = seg[0] - seg[2];
            int dirY = seg[1] - seg[3];
            int length = TileImage.length2D(dirX, dirY, node);
            if(i == 0 && length <= 2168)
            {
                ((boolean[])node.refs[0])[0] = false;
            } else
            {
                int stepX = 2168;
                int stepY = 2168;
                // (stepX, stepY) is a step of 2168 along (dirX, dirY): a segment of length 1.0 along x gives
                // (2168, 0). A zero-length segment keeps (2168, 2168).
                if(length != 0)
                {
                    stepX = (int)(((long)(int)((long)2168 * dirX >> 16) << 16) / length);
                    stepY = (int)(((long)(int)((long)2168 * dirY >> 16) << 16) / length);
                }
                // Segments after the first whose hasFlag(i + 1) holds keep their start while index
                // is 0; all others move their start back by one step.
                if(i != 0 && GameCanvas.hasFlag(i + 1, node) && node.index == 0)
                {
                    stepX <<= 1;
                    stepY <<= 1;
                } else
                {
                    seg[0] -= stepX;
                    seg[1] -= stepY;
                }
                // With index set, the end of segment 0 moves forward by the same step.
                if(i == 0 && node.index != 0)
                {
                    seg[2] += stepX;
                    seg[3] += stepY;
                } else
                if(node.mode != 0)
                    GameObject2.clampPoint(seg, node);
            }
        }

    }

    /**
     * Loads what node needs before use, by node.count: resources by id from the manager at
     * root.refs[9].refs[4] for counts 1, 116 and 123, MidletMain.prepare for 48, 93, 130, 121 and
     * 38 (unless guardMain is set), and TileImage.initialize for 43 and every other count. Counts
     * 43 and 121 also load the shared holder's resource, only while its refs[0] is empty.
     */
    public static void prepareTarget(GameObject node)
    {
        switch(node.count)
        {
        case 1:
            node.refs[0] = GameCanvas.loadResource(65538, (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[4]);
            return;

        case 116: 
            node.refs[0] = GameCanvas.loadResource(0, (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[4]);
            return;

        case 48:
        case 93:
        case 130: 
            MidletMain.prepare(node);
            return;

        case 38:
            if(GameCanvas.guardMain)
                return;
            MidletMain.prepare(node);
            return;

        case 123: 
            node.refs[0] = GameCanvas.loadResource(32769, (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[4]);
            return;

        case 43:
        {
            TileImage.initialize(node);
            GameObject holder = (GameObject)((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[8]).refs[1];
            if(holder.refs[0] == null)
                holder.refs[0] = GameCanvas.loadResource(196614, (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[4]);
            return;
        }

        case 121: 
        {
            MidletMain.prepare(node);
            GameObject holder1 = (GameObject)((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[8]).refs[1];
            if(holder1.refs[0] == null)
                holder1.refs[0] = GameCanvas.loadResource(196614, (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[4]);
            return;
        }

        default:
            TileImage.initialize(node);
            return;
        }
    }

}
