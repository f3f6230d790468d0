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

    public int flags;
    public int heading;
    public int worldY;
    public Sprite child;
    public Sprite anchor;
    public int state;
    public int dx;
    public boolean dirty;
    public int screenY;
    public int weight;
    public Sprite next;
    public boolean visible;
    public Sprite tail;
    public int screenX;
    public int worldX;
    public byte kind;
    public int dy;
    public int depth;
    public int id;

    public static boolean handleInput(GameObject go, int i, int j, GameObject go1)
    {
        // Returns true when the event is consumed.
        if(i == -114)
        {
            MidletMain.relayout(go1);
            return true;
        }
        if(i == -128)
        {
            if((GameObject)go1.refs[5] != null)
            {
                boolean flag = j != 0;
                MidletMain.setFlagsAll(flag, (GameObject)go1.refs[5]);
                MidletMain.setFlagsAll(flag, (GameObject)go1.refs[6]);
            }
            return false;
        }
        if(i == -125)
        {
            boolean flag = (GameObject)go1.refs[5] != null && containsInChain(go, (GameObject)go1.refs[5]);
            boolean flag1 = (GameObject)go1.refs[6] != null && containsInChain(go, (GameObject)go1.refs[6]);
            if((j == 0 || 2 == j) && (flag || flag1))
                GameCanvas.sendEvent(go1, -111, 1, go1);
        } else
        if(i == -121 || i == -120 || i == -119)
        {
            int k = 0;
            // sequence[1] decides whether j's values 1/2 or 3/4 move the selection; k is -1 or +1.
            if(go1.sequence[1] != 0)
            {
                if(j == 1)
                    k = -1;
                else
                if(j == 2)
                    k = 1;
            } else
            if(j == 3)
                k = -1;
            else
            if(j == 4)
                k = 1;
            if(k != 0)
            {
                // With no items the move is consumed without effect.
                if(go1.values[1] <= 0)
                    return true;
                if((GameObject)go1.refs[5] != null)
                {
                    GameObject go2 = k == 1 ? (GameObject)go1.refs[5] : (GameObject)go1.refs[6];
                    GameObject2.setHighlight(-121 != i, go2);
                } else
                if(-121 == i)
                    GameCanvas.sendEvent(go1, -111, 1, go1);
                if(i == -119)
                {
                    if(go1.count != 47)
                        GameCanvas.moveSelection(k, true, go1);
                    else
                        GameCanvas.moveSelection(k, true, go1);
                }
                return true;
            }
            boolean found = false;
            if(go1.count == 47)
            {
                for(int l = 0; l < go1.values[1]; l++)
                {
                    GameObject go3 = ((GameObject[])go1.refs[4])[l];
                    // An item matches when its byte sequence[5] equals j; inactive items are
                    // skipped only when go1.sequence[4] is set.
                    if(go3.sequence[1] == 0 && go1.sequence[4] != 0 || j != (byte)go3.sequence[5])
                        continue;
                    GameObject2.selectItem(l, true, true, go1);
                    GameObject2.setHighlight(i != -121, go3);
                    found = true;
                    break;
                }

            }
            if(found)
                return true;
        }
        return false;
    }

    public static void applyAction(int i, GameObject go)
    {
        switch(go.count)
        {
        default:
            return;

        case 62: // '>'
        case 140: 
            return;

        case 106: 
        {
            if(GameCanvas.guardMenu)
                return;
            GameObject go1 = (GameObject)((GameObject)go.refs[2]).refs[2];
            MidletMain.refreshAll((GameObject)go.refs[1]);
            if(!GameCanvas.isRootNode(go1))
                GameObject2.setEnabledFlag(false, (GameObject)go.refs[1]);
            return;
        }

        case 84: // 'T'
        {
            if(GameCanvas.guardMenu)
                return;
            GameObject go2 = (GameObject)go.refs[2];
            GameObject go3 = (GameObject)go2.refs[5];
            // Either bit of 0xc in go3's state bits sets go2.index to 1 before endTurn.
            if((GameObject2.updateAndGetSize(go3) & 0xc) != 0)
                go2.index = 1;
            MidletMain.endTurn(go2);
            go2.values[6] = go3.values[5];
            go2.mode = 0;
            go.index = 0;
            return;
        }

        case 30: // '\036'
            if(GameCanvas.guardMenu)
                return;
            GameObject2.processCommand((GameObject)((GameObject)go.refs[0]).refs[11]);
            return;

        case 83: // 'S'
            if(GameCanvas.guardMenu)
                return;
            if(i == 3)
                resetCounter((GameObject)((GameObject)((GameObject)go.refs[2]).refs[2]).refs[0]);
            go.index = 0;
            return;
        }
    }

    public static boolean canAct(GameObject go)
    {
        switch(go.count)
        {
        case 1: // '\001'
            return (GameObject)go.refs[0] != null && canAct((GameObject)go.refs[0]);

        case 11: // '\013'
            return (byte)go.index == 6;

        case 38: // '&'
            return !GameCanvas.guardMain && hasTarget(go);

        case 43: // '+'
            return TileImage.canAct(go) && TileImage.hasReadyChild((GameObject)((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[8]).refs[1]);

        case 48: // '0'
        case 93: // ']'
        case 130: 
            return hasTarget(go);

        case 104: 
            return (GameObject)go.refs[0] != null && canAct((GameObject)go.refs[0]);

        case 116: 
            return (GameObject)go.refs[0] != null && canAct((GameObject)go.refs[0]);

        case 121: 
            return hasTarget(go) && TileImage.hasReadyChild((GameObject)((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[8]).refs[1]);

        case 123: 
            return (GameObject)go.refs[0] != null && canAct((GameObject)go.refs[0]);

        default:
            return TileImage.canAct(go);
        }
    }

    public static boolean scanTargets(GameObject go)
    {
        GameObject go1 = (GameObject)go.refs[5];
        boolean flag = false;
        // Walks from the last sprite down to index 1, so index 0 is never a candidate.
        // go.values[1] must hold the largest accepted distance on entry, and it ends as the
        // nearest distance found.
        for(int i = go1.values[0] - 1; i > 0; i--)
        {
            Sprite sprite = ((Sprite[])go1.refs[0])[i];
            if((sprite.flags & 7) != 0 && GameCanvas.checkContact(sprite, go))
            {
                int ai[] = ((int[][])go.refs[6])[0];
                int ai1[] = ((int[][])go.refs[6])[1];
                int ai2[] = ((int[][])go.refs[6])[2];
                int j = TileImage.applyTransform(ai[0] - ai[2], ai[1] - ai[3], go);
                if(j < go.values[1])
                {
                    // When a new nearest is within 655 raw (about 0.01) of the previous best, the
                    // previous best is kept in ai2 as a second target and values[0] becomes 3;
                    // otherwise values[0] is 2.
                    if(flag && go.values[1] <= j + 655)
                    {
                        ai2[0] = ai1[0];
                        ai2[1] = ai1[1];
                        ai2[2] = 0;
                        ai2[3] = 0;
                        go.values[0] = 3;
                    } else
                    {
                        go.values[0] = 2;
                    }
                    flag = true;
                    ai1[0] = sprite.screenX;
                    ai1[1] = sprite.screenY;
                    ai1[2] = 0;
                    ai1[3] = 0;
                    go.values[1] = j;
                }
            }
        }

        return flag;
    }

    public static void aimAt(Sprite sprite, GameObject go)
    {
        boolean flag = ((GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[5]).values[7] == 0;
        int i = ((Sprite)go.refs[5]).worldX;
        // Reflects sprite's position through the anchor at go.refs[5]: anchor x 10 and sprite x 4
        // give 16.
        int j = i + (i - sprite.worldX);
        int k = ((Sprite)go.refs[5]).worldY;
        GameCanvas.placeBall(0, j, k + (k - sprite.worldY), flag, true, (GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4]);
    }

    public static void checkProximity(GameObject go, GameObject go1)
    {
        if((Sprite)go1.refs[0] != null && go.alpha != 0 && (((Sprite)go1.refs[0]).flags & 0x840) != 0)
        {
            Sprite sprite = ((Sprite)go1.refs[0]).anchor;
            int i = sprite.worldX;
            int j = sprite.worldY - go1.values[4];
            int k = i - go1.values[3];
            // Compares the squared distance in 16.16 with values[0]. Each product is taken in
            // long, but a squared term still overflows int once a delta reaches about 181.0 (raw
            // 2^23.5).
            if((int)((long)j * j >> 16) + (int)((long)k * k >> 16) >= go1.values[0])
                go1.values[5] = go1.values[5] | 0x2000;
        }
    }

    public static void resetRound(int i, GameObject go)
    {
        if(GameCanvas.guardMatch)
            return;
        GameObject go1 = (GameObject)go.refs[4];
        // 0x200 takes precedence over 0x100; 0x400 adds a second effect independently.
        if((i & 0x200) != 0)
            spawnEffect(0, 1, true, go1);
        else
        if((i & 0x100) != 0)
            spawnEffect(0, 0, true, go1);
        if((i & 0x400) != 0)
            spawnEffect(8, 2, true, go1);
        for(int j = 15; j >= 0; j--)
        {
            ((int[])go.refs[12])[j] = 0;
            ((int[])go.refs[11])[j] = -1;
        }

        for(int k = 49; k >= 0; k--)
        {
            ((int[])go.refs[8])[k] = 0;
            ((int[])go.refs[7])[k] = -1;
        }

        go.values[0] = 0;
        if((((GameObject)go.refs[5]).values[3] & 2) != 0)
        {
            // Advances to the next entry of refs[3] modulo values[7]. With values[7] = 2, as
            // initPattern sets, it alternates between 0 and 1; values[7] of 0 throws
            // ArithmeticException.
            int l = (MidletMain.getIndex((GameObject)go.refs[2]) + 1) % go.values[7];
            attach(((GameObject[])go.refs[3])[l], go);
        }
        TileImage.resetNode((GameObject)((GameObject)go.refs[2]).refs[0]);
        GameCanvas.checkRules((GameObject)go.refs[5]);
        TileImage.resetNode((GameObject)go.refs[1]);
        TileImage.resetNode((GameObject)go.refs[6]);
    }

    public Sprite(int i, int j, int k, int l, int i1, int j1)
    {
        kind = (byte)j1;
        init(i, j, k, this);
        weight = 0;
        flags = 0;
        // inverse length of (l, i1) in 16.16 fixed point
        int k1 = (int)(4611686018427387904L / TileImage.computeSqrt(16, (int)((long)l * l >> 16) + (int)((long)i1 * i1 >> 16)) >> 30);
        // Example: (l, i1) = (3.0, 4.0) has length 5.0, so k1 = 13107 (0.2), weight = 39321 (0.6)
        // and flags = 52428 (0.8). (weight, flags) is (l, i1) at unit length.
        weight = (int)((long)k1 * l >> 16);
        flags = (int)((long)k1 * i1 >> 16);
    }

    public static void setIdentity(int i, GameObject go)
    {
        // Fills a 3-by-4 block with row stride 4. Indices 0, 5 and 10 form the diagonal and get 1
        // << i (1.0 for i = 16); every other term becomes 0.
        go.values[0] = 1 << i;
        go.values[5] = 1 << i;
        go.values[10] = 1 << i;
        go.values[4] = 0;
        go.values[8] = 0;
        go.values[1] = 0;
        go.values[9] = 0;
        go.values[2] = 0;
        go.values[6] = 0;
        go.values[3] = 0;
        go.values[7] = 0;
        go.values[11] = 0;
    }

    public static void layoutList(GameObject go, int i)
    {
        GameObject go1 = GameObject2.childAt(0, go);
        GameObject go2 = GameObject2.childAt(1, go);
        GameObject go3 = GameObject2.childAt(0, go1);
        GameObject go4 = GameObject2.childAt(1, go1);
        short word0 = MidletMain.getHeight(go);
        int j = word0;
        short word1 = MidletMain.getHeight(go1);
        go.refs[5] = go3;
        go.refs[6] = go4;
        go.refs[7] = go2;
        int k = go.values[1];
        int l = 0;
        for(int i1 = 0; i1 < k; i1++)
        {
            GameObject go5 = ((GameObject[])go.refs[4])[i1];
            short word2 = MidletMain.getHeight(go5);
            GameObject2.linkNode(go2, go5);
            // Items are stacked from y = 0 in array order; l is the running total height.
            TileImage.place(TileImage.getShortStat(go5), (short)l, go5);
            l += word2;
        }

        // Runs only when the items reach within i of the full height word0. go1 is then pinned to
        // the bottom, and the visible height becomes the sum of whole items fitting above
        // max(go1's height, i). If no item fits, that height minus the reserve is used.
        if(l >= word0 - i)
        {
            TileImage.place(TileImage.getShortStat(go1), (short)(word0 - word1), go1);
            int j1 = 0;
            short word3 = MidletMain.getHeight(go1);
            short word4 = (short)i;
            if(word3 > word4)
                word4 = word3;
            j = word0 - word4;
            int k1 = 0;
            while(k1 < k)
            {
                GameObject go6 = ((GameObject[])go.refs[4])[k1];
                short word5 = MidletMain.getHeight(go6);
                if(j1 + word5 <= j)
                {
                    j1 += word5;
                    k1++;
                    continue;
                }
                // text items are cut at a whole line
                if(go6 instanceof GameObject && TileImage.isAncestor(go6.count, (short)118))
                {
                    int l1 = GameObject2.nextSize((GameObject2)go6.refs[2]);
                    // Example: 50 units left with lines of 12 adds 48.
                    j1 += (j - j1) / l1 * l1;
                }
                break;
            }
            if(j1 > 0)
                j = j1;
        }
        setSize(GameCanvas.getWidth(go), (short)j, go2);
        MidletMain.relayout(go);
    }

    public static boolean onCommand(int i, GameObject go)
    {
        // Count 78 goes straight to GameCanvas.handleCommand; other counts try the codes below
        // first and fall back to it for anything unmatched.
        if(go.count != 78)
        {
            boolean flag = true;
            GameObject go1 = MidletMain.getRoot();
            GameObject go2 = (GameObject)((GameObject)go1.refs[9]).refs[5];
            GameObject go3 = TileImage.getParent(go2);
            GameObject go4 = (GameObject)((GameObject)go1.refs[9]).refs[2];
            GameObject go5 = (GameObject)((GameObject)go1.refs[9]).refs[12];
            switch(i)
            {
            case -112: 
            {
                int j = 127;
                // Bit 0x8000000 gates the entry binding; when it is clear the reply is 127.
                if((getChild(1, go4).values[1] & 0x8000000) != 0)
                {
                    if(!GameObject2.isNotDone(go3))
                        GameObject2.readPacket(getChild(1, go4), go2);
                    if(TileImage.isVisibleState(go3))
                        j = -101;
                    else
                        MidletMain.commit(go2);
                }
                TileImage.handleCommand(j, go);
                break;
            }

            case -65: 
                TileImage.resetNode(go5);
                TileImage.handleCommand(-103, go);
                break;

            case -49: 
                TileImage.handleCommand(-99, go);
                break;

            case -48: 
                TileImage.handleCommand(-45, go);
                break;

            case -41: 
                TileImage.setSlot(1, go3);
                TileImage.handleCommand(127, go);
                break;

            case -40: 
                TileImage.setSlot(0, go3);
                TileImage.handleCommand(-112, go);
                break;

            case -30: 
                TileImage.handleCommand(-103, go);
                break;

            case 1: // '\001'
                TileImage.setSlot(2, go3);
                TileImage.handleCommand(127, go);
                break;

            case 3: // '\003'
                GameObject2.setLevel(0, go3);
                TileImage.handleCommand(23, go);
                break;

            case 4: // '\004'
                GameObject2.setLevel(1, go3);
                TileImage.handleCommand(23, go);
                break;

            case 21: // '\025'
                GameObject2.setFrame(2, getParent((GameObject)go.refs[0]));
                break;

            case 22: // '\026'
                GameObject2.setFrame(7, getParent((GameObject)go.refs[0]));
                break;

            case 23: // '\027'
                if(TileImage.getSlot(go3) != 0)
                {
                    TileImage.handleCommand(-99, go);
                    break;
                }
                TileImage.handleCommand(-54, go);
                break;

            case 25: // '\031'
                TileImage.setSlot(0, go3);
                GameObject2.setLevel(0, go3);
                TileImage.handleCommand(26, go);
                break;

            case 26: // '\032'
                TileImage.handleCommand(-99, go);
                break;

            default:
                flag = false;
                break;
            }
            if(!flag)
                flag = GameCanvas.handleCommand(i, go);
            return flag;
        }
        return GameCanvas.handleCommand(i, go);
    }

    public static int distanceBetween(Sprite sprite, Sprite sprite1, GameObject go)
    {
        if(GameCanvas.guardRack)
            return 0;
        int i = sprite1.worldX - sprite.worldX;
        int j = sprite1.worldY - sprite.worldY;
        return TileImage.computeSqrt(16, (int)((long)i * i >> 16) + (int)((long)j * j >> 16));
    }

    public static void onActivate(GameObject go)
    {
        switch(go.count)
        {
        default:
            return;

        case 45: // '-'
            if(GameCanvas.guardMenu)
                return;
            GameObject2.setFrame(10, go);
            return;

        case 102: // 'f'
        {
            if(GameCanvas.guardMenu)
                return;
            GameObject go1 = (GameObject)((GameObject)go.refs[2]).refs[2];
            if(GameCanvas.isRootNode(go1))
            {
                GameObject2.setFrame(1, go);
                return;
            }
            if(TileImage.isUnlocked(go1))
            {
                GameObject2.setFrame(2, go);
                return;
            }
            GameObject2.setFrame(3, go);
            return;
        }

        case 79: // 'O'
            if(GameCanvas.guardMenu)
                return;
            while(!TileImage.isLoaded((GameObject)go.refs[1]))
                TileImage.waitFor(500, (GameObject)go.refs[1]);
            return;

        case 140: 
            if(GameCanvas.guardMenu)
                return;
            GameObject2.setFrame(7, go);
            return;

        case 84: // 'T'
            if(GameCanvas.guardMenu)
                return;
            go.index = 1;
            return;

        case 30: // '\036'
        {
            if(GameCanvas.guardMenu)
                return;
            GameObject go2 = (GameObject)go.refs[2];
            if(go2.index != 0)
            {
                GameObject2.setFrame(10, go);
                GameObject go3 = (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[3];
                if(TileImage.getSlot(go2) == 0)
                {
                    onCommand(-48, go3);
                    return;
                }
                TileImage.handleCommand(-47, go3);
                return;
            }
            GameObject2.setFrame(0, go);
            return;
        }
        }
    }

    public static int edgeZone(int i, int j, GameObject go)
    {
        int k = 7;
        // Thresholds are 16.16: 6766 ≈ 0.103, 58770 ≈ 0.897, 124306 ≈ 1.897, and the middle band
        // lies strictly between ≈ 0.921 and ≈ 1.079. The low i column gives 0, 2 or 4 and the high
        // column 1, 3 or 5 for low, middle and high j. Everything else, including the gaps between
        // bands, gives 7.
        if(i < 6766)
        {
            if(j < 6766)
                k = 0;
            else
            if(j > 124306)
                k = 4;
            else
            if(j < 70736 && j > 60336)
                k = 2;
        } else
        if(i > 58770)
        {
            if(j < 6766)
                k = 1;
            else
            if(j > 124306)
                k = 5;
            else
            if(j < 70736 && j > 60336)
                k = 3;
        }
        return k;
    }

    private static void initFrom(GameObject go, GameObject go1)
    {
        // Fields are read in stream order; reordering these reads breaks loading.
        MidletMain.readHeader(go, go1);
        GameObject go2 = (GameObject)readObject((byte)16, true, false, go);
        go1.refs[5] = go2;
        GameObject go3 = (GameObject)readObject((byte)16, true, false, go);
        go1.refs[6] = go3;
        GameObject go4 = (GameObject)readObject((byte)4, true, false, go);
        go1.refs[7] = go4;
        go1.sequence[1] = (short)(MidletMain.readBoolean(go) ? 1 : 0);
        go1.sequence[2] = (short)(MidletMain.readBoolean(go) ? 1 : 0);
        go1.values[1] = GameCanvas.readInt(go);
        go1.values[0] = GameCanvas.readInt(go);
        // refs[4] is sized by values[0] but filled for values[1] entries; values[1] above
        // values[0] throws ArrayIndexOutOfBoundsException.
        go1.refs[4] = new GameObject[go1.values[0]];
        for(int i = 0; i < go1.values[1]; i++)
        {
            GameObject go5 = (GameObject)readObject((byte)-58, true, false, go);
            ((GameObject[])go1.refs[4])[i] = go5;
        }

        MidletMain.relayout(go1);
    }

    public static void appendPath(int i, int j, GameObject go)
    {
        if(GameCanvas.guardAuto)
            return;
        // Entries live in refs[1] from index 1 up, with values[0] as the last index used; index 0
        // is never written. An empty path starts only with a pair whose first value is 0 and whose
        // second passes canAttach; any other pair marks it done.
        if(go.index != 0)
            return;
        if(MidletMain.isEmpty(go))
        {
            if(i == 0 && canAttach(j, (GameObject)go.refs[0]))
            {
                int ai[] = (int[])go.refs[1];
                ai[++go.values[0]] = i;
                int ai1[] = (int[])go.refs[1];
                ai1[++go.values[0]] = j;
                return;
            }
            go.index = 1;
            return;
        }
        // Each new pair must share one value with the last entry, and the other value is appended;
        // a pair sharing neither is ignored. Because isReady stops at last index 17, the array
        // needs 18 slots.
        if(!isReady(go))
        {
            if(((int[])go.refs[1])[go.values[0]] == i)
            {
                int ai2[] = (int[])go.refs[1];
                ai2[++go.values[0]] = j;
                return;
            }
            if(((int[])go.refs[1])[go.values[0]] == j)
            {
                int ai3[] = (int[])go.refs[1];
                ai3[++go.values[0]] = i;
                return;
            }
        } else
        {
            go.index = 1;
        }
    }

    public static boolean handleCommand(int i, GameObject go)
    {
        switch(go.count)
        {
        default:
            return false;

        case 106: 
            // Codes 1..4 select tabs 0, 2, 1, 3, and the command is still reported unhandled.
            if(i == 1)
                GameCanvas.selectTab(0, true, (GameObject)go.refs[1]);
            else
            if(i == 2)
                GameCanvas.selectTab(2, true, (GameObject)go.refs[1]);
            else
            if(i == 3)
                GameCanvas.selectTab(1, true, (GameObject)go.refs[1]);
            else
            if(i == 4)
                GameCanvas.selectTab(3, true, (GameObject)go.refs[1]);
            return false;

        case 38: // '&'
            if(!GameCanvas.guardMain)
            {
                GameObject go1 = (GameObject)go.refs[9];
                go1.values[4] = i;
                go1.values[5] = 0;
                handleCommand(i, getCurrent(go));
            }
            return false;

        case 83: // 'S'
            if(i == 5)
                go.index = 1;
            return false;
        }
    }

    public static void moveBy(int i, int j, GameObject go)
    {
        if(GameCanvas.guardPhysics)
            return;
        if(((GameObject)((GameObject)go.refs[9]).refs[5]).values[7] == 2)
        {
            // Mode 2 scales the move by 72090 / 65536 ≈ 1.1, so 1.0 becomes 72090 raw.
            i = (int)((long)i * 72090 >> 16);
            j = (int)((long)j * 72090 >> 16);
        }
        Sprite sprite = ((Sprite[])((GameObject)((GameObject)go.refs[9]).refs[4]).refs[0])[0];
        TileImage.setPosition(i, j, sprite);
        sprite.dirty = true;
        sprite.visible = true;
        go.index = 0;
    }

    public static void bindChildren(GameObject go)
    {
        MidletMain.resetAll(go);
        if((GameObject)go.refs[7] != null)
            GameCanvas.clearSprite((GameObject)go.refs[7]);
        if((GameObject)go.refs[13] != null)
            MidletMain.releaseResources((GameObject)go.refs[13]);
        GameObject go1 = (GameObject)GameObject2.nextItem(1, (GameObject)((GameObject)go.refs[10]).refs[0]);
        go.refs[9] = go1;
        GameObject go2 = (GameObject)GameObject2.nextItem(2, (GameObject)((GameObject)go.refs[10]).refs[0]);
        go.refs[8] = go2;
        GameObject go3 = (GameObject)GameObject2.nextItem(0, (GameObject)((GameObject)go.refs[10]).refs[0]);
        go.refs[12] = go3;
    }

    public static void setActive(boolean flag, GameObject go)
    {
        if(go.count != 22)
        {
            if((flag ? 1 : 0) != go.sequence[1])
            {
                if(!flag)
                {
                    // On deactivation the -125 event for sequence[2] is sent before the -126
                    // activity event; nothing is sent unless the state actually changes.
                    if(go.sequence[2] != 0)
                    {
                        go.sequence[2] = 0;
                        GameCanvas.sendEvent(go, -125, 2, go);
                    }
                    MidletMain.setFlagsAll(false, go);
                }
                go.sequence[1] = (short)(flag ? 1 : 0);
                GameCanvas.sendEvent(go, -126, flag ? 1 : 0, go);
                if(go.sequence[1] == 0 && containsInChain((GameObject)MidletMain.getRoot().refs[4], go))
                    TileImage.relinkChildren(go, MidletMain.getRoot());
            }
            return;
        }
        // Count 22 forwards the state to its refs[0], both here and in GameCanvas.
        setActive(flag, (GameObject)go.refs[0]);
        GameCanvas.setVisible(flag, (GameObject)go.refs[0]);
    }

    public static void setDir(Sprite sprite, Sprite sprite1, GameObject go)
    {
        go.values[0] = sprite1.worldX - sprite.worldX;
        go.values[1] = 0;
        go.values[2] = sprite1.worldY - sprite.worldY;
        go.values[1] = 0;
    }

    public static void notifyChildren(GameObject go, int i, GameObject go1)
    {
        if(GameCanvas.guardDraw)
            return;
        int j = ((GameObject)((GameObject)go1.refs[9]).refs[5]).values[6];
        for(int k = 0; k < j; k++)
        {
            GameObject go2 = ((GameObject[])go1.refs[8])[k];
            // A visible child reacts to i == 0, a hidden one to i == 1.
            boolean flag = go2.visible != 0 ? i == 0 : i == 1;
            if(flag)
            {
                // With counter 2 the first child is skipped.
                boolean flag1 = k == 0 && MidletMain.getCounter((GameObject)go1.refs[9]) == 2;
                if(!flag1 && GameCanvas.isVisible(go2))
                {
                    short word0 = GameObject2.getPosX(go2);
                    short word1 = (short)(GameObject2.getPosY(go2) - go1.sequence[1]);
                    MidletMain.drawImage(((TileImage[])go1.refs[27])[go2.values[0]], word0, word1, go);
                }
            }
        }

    }

    public static int selectValue(int i, int j, GameObject go)
    {
        switch(j)
        {
        case 0: // '\0'
            // 1441792 is 22.0, 5242880 is 80.0 and 10485760 is 160.0 in 16.16.
            return GameObject2.interpolate(i, 0, 1441792, go);

        case 1: // '\001'
            return GameObject2.interpolate(i, 5242880, 1441792, go);

        case 2: // '\002'
            return GameObject2.interpolate(i, 10485760, 1441792, go);

        default:
            // Any j outside 0..2 returns Integer.MIN_VALUE + 1.
            return -2147483647;
        }
    }

    public static void advanceFrame(GameObject go)
    {
        if(GameCanvas.guardQueue)
            return;
        // The counter is incremented before writing, so frame n occupies offset 48 * n % 2976, the
        // layout readTrail reads. Example: frame 1 starts at 48; frame 62 wraps to 0.
        go.values[1] = go.values[1] + 1;
        // ring buffer of 62 frames, 16 sprites with 3 values each
        int i = 48 * go.values[1] % 2976;
        // Only sprites 0..15 are recorded, so the sprite array needs at least 16 entries.
        for(int j = 0; j < 16; j++)
        {
            int k = i + j * 3;
            Sprite sprite = ((Sprite[])((GameObject)go.refs[0]).refs[0])[j];
            ((int[])go.refs[1])[k + 0] = sprite.screenX;
            ((int[])go.refs[1])[k + 1] = sprite.screenY;
            ((int[])go.refs[1])[k + 2] = sprite.flags;
        }

    }

    public static void updateAll(GameObject go)
    {
        for(int i = 0; i < ((GameObject)((GameObject)go.refs[9]).refs[4]).values[0]; i++)
        {
            Sprite sprite = ((Sprite[])((GameObject)((GameObject)go.refs[9]).refs[4]).refs[0])[i];
            if((sprite.flags & 1) == 0)
            {
                sprite.worldX = sprite.screenX;
                sprite.worldY = sprite.screenY;
                sprite.dirty = true;
                sprite.visible = true;
            }
        }

    }

    public static void drawRun(GameObject go, MidletMain atlas, short word0, short word1, int i, int j, GameObject2 font)
    {
        GameObject2 map = font.next;
        TileImage tileimage = font.image;
        int k = j;
        // A j of 0 draws nothing; a negative j draws up to the 0 terminator.
        if(j == 0)
            return;
        if(j < 0)
            k = strlen(atlas.data) - i;
        int l = i;
        boolean first = true;
        do
        {
            byte byte0 = filterChar(atlas.data[l++], map);
            // Bytes filtered to 0 and glyph index 255 draw nothing but still count toward k.
            if(byte0 != 0)
            {
                int i1 = GameObject2.getByteAt(byte0, map);
                if(i1 != 255)
                {
                    short word2 = word0;
                    short aword0[] = tileimage.coords;
                    int j1 = i1 << 3;
                    // The first glyph is shifted left by its coords[+4] so the run starts at
                    // word0. Each glyph then advances by coords[+6] + coords[+4] from where it was
                    // drawn.
                    if(first)
                        word2 = (short)(word0 - aword0[j1 + 4]);
                    GameCanvas.drawImageAt(i1, go, word2, word1, aword0[j1 + 6], aword0[j1 + 7], false, false, false, false, tileimage);
                    word0 = (short)(word2 + aword0[j1 + 6] + aword0[j1 + 4]);
                    first = false;
                }
            }
        } while(--k > 0);
    }

    public static void spawnEffect(int i, int j, boolean flag, GameObject go)
    {
        if(GameCanvas.guardRack)
            return;
        // x is half of values[7]. y is three quarters of values[1] by default, half for j == 0 and
        // a quarter for j == 2. Example: values[1] = 320 gives 240, 160 or 80.
        int k = go.values[7] >> 1;
        int l = go.values[1] * 3 >> 2;
        if(j == 0)
            l = go.values[1] >> 1;
        else
        if(j == 2)
            l = go.values[1] >> 2;
        GameCanvas.placeBall(i, k, l, false, flag, go);
    }

    public static void updateTarget(GameObject go, int i, GameObject go1)
    {
        GameObject go2 = (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[4];
        GameObject go3 = GameCanvas.loadResource(884763, go2);
        GameObject go4 = (GameObject)go3.refs[0];
        GameObject2 gameobject2 = (GameObject2)GameObject2.nextItem(0, go4);
        GameObject2 gameobject2_1 = (GameObject2)GameObject2.nextItem(2, go4);
        GameObject go5 = GameObject2.childAt(0, go);
        if(go.sequence[1] != 0)
        {
            if(i == 1)
                setSource(gameobject2_1, go5);
            else
            if(i == 0)
                setSource(gameobject2, go5);
        }
        TileImage.moveItem(go3, go2);
    }

    public static int countRuns(GameObject go)
    {
        int i = 0;
        // Counts places, from offset values[0], where a non-separator is followed by a separator
        // or the 0 terminator. Example: "ab cd" at offset 0, with space as a separator, counts 2.
        for(int j = 1; j < strlen(((MidletMain)go.refs[1]).data) - go.values[0] + 1; j++)
        {
            if((GameObject2.containsByte(((MidletMain)go.refs[1]).data[go.values[0] + j], go) || ((MidletMain)go.refs[1]).data[go.values[0] + j] == 0) && !GameObject2.containsByte(((MidletMain)go.refs[1]).data[(go.values[0] + j) - 1], go))
                i++;
        }

        return i;
    }

    public static boolean canAttach(int i, GameObject go)
    {
        // Phase 2, or a state other than 0 or 1, accepts any index. Otherwise a visible go accepts
        // only 8, an unset zone (k == -1) accepts anything but 8, and in all other cases the
        // index's zone must equal k.
        if(TileImage.getSlot((GameObject)go.refs[2]) == 2)
            return true;
        int j = GameCanvas.getGameType((GameObject)go.refs[2]);
        if(j != 0 && j != 1)
            return true;
        int k = ((GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[2]).values[0];
        if(go.visible != 0)
            return i == 8;
        if(k == -1)
            return i != 8;
        return k == zoneIndex(i);
    }

    public static void resetSprite(GameObject go)
    {
        if(GameCanvas.guardMatch)
            return;
        go.values[9] = -1;
        go.values[3] = 2;
        go.refs[4] = null;
        go.refs[0] = null;
        go.refs[5] = null;
        go.refs[1] = null;
        go.visible = 0;
        go.values[8] = 0;
        go.mode = 0;
        go.index = 0;
        go.alpha = 1;
        go.values[4] = 0;
        go.values[5] = 0;
        go.values[6] = 128;
        TileImage.resetCursor(go);
        GameCanvas.updateFlags(go);
        TileImage.resetNode((GameObject)go.refs[6]);
    }

    public static void updateScroll(GameObject go)
    {
        if(GameCanvas.guardDraw)
            return;
        // x = values[2] * 111 / 65536 + 11, so values[2] of 1.0 gives 122.
        short word0 = (short)((((GameObject)((GameObject)((GameObject)go.refs[9]).refs[2]).refs[0]).values[2] * 111 >> 16) + 11);
        GameObject go1 = (GameObject)go.refs[10];
        TileImage.place(word0, GameCanvas.getY((GameObject)go.refs[10]), go1);
    }

    public static void tryLink(GameObject go, GameObject go1)
    {
        if(go1.index == 0)
        {
            go.values[2] = go.values[2] + 1;
            if(!GameObject2.hasNoChildren(go1))
            {
                GameCanvas.attachChild(go, (GameObject)go1.refs[0], go1);
                return;
            }
            // A previous link in go1.refs[2] is released before being replaced.
            if((GameObject)go1.refs[2] != null)
            {
                GameCanvas.releaseNode((GameObject)go1.refs[2]);
                go1.refs[2] = go;
                return;
            }
            go1.refs[2] = go;
            return;
        }
        GameCanvas.releaseNode(go);
    }

    public static int keyToAction(int i, GameCanvas gamecanvas)
    {
        if(i == 1)
            return 1;
        if(i == 6)
            return 2;
        if(i == 2)
            return 3;
        if(i == 5)
            return 4;
        if(i == 99999)
            return 22;
        if(i == -8)
            return 23;
        // '*' (42) and '#' (35) map to 17 and 18.
        if(i == 42)
            return 17;
        if(i == 35)
            return 18;
        if(i == -5)
            return 20;
        if(i == -6)
            return 24;
        if(i == -9996)
            return 24;
        if(i == -7)
            return 25;
        if(i == -9997)
            return 25;
        if(i == 42)
            return 17;
        if(i == 35)
            return 18;
        // '0'..'9' (48..57) map to 7..16.
        if(i == 48)
            return 7;
        if(i == 49)
            return 8;
        if(i == 50)
            return 9;
        if(i == 51)
            return 10;
        if(i == 52)
            return 11;
        if(i == 53)
            return 12;
        if(i == 54)
            return 13;
        if(i == 55)
            return 14;
        if(i == 56)
            return 15;
        if(i == 57)
            return 16;
        if(i == -10)
            return 0;
        if(i == 99999)
            return 0;
        if(i == 99999)
            return 0;
        if(i == 99999)
            return 0;
        if(i == 0)
            return 0;
        try
        {
            // Canvas game actions UP (1), LEFT (2), RIGHT (5), DOWN (6) and FIRE (8) map to 1, 3,
            // 4, 2 and 20, matching the raw codes 1, 2, 5 and 6 tested above.
            switch(((Canvas)gamecanvas).getGameAction(i))
            {
            case 1: // '\001'
                return 1;

            case 2: // '\002'
                return 3;

            case 5: // '\005'
                return 4;

            case 6: // '\006'
                return 2;

            case 8: // '\b'
                break;

            default:
                return 0;
            }
            return 20;
        }
        catch(Exception exception)
        {
            // getGameAction throws IllegalArgumentException for a code that is not a key; that
            // maps to 0 like any unmapped key.
            return 0;
        }
    }

    public static void updateFlags(boolean flag, GameObject go)
    {
        // 0x8000000 holds the current value, and 0x4000000 is set once the value changes and stays
        // set here. Example: bit clear and flag true leaves both bits set.
        boolean flag1 = (go.values[1] & 0x8000000) != 0;
        boolean flag2 = flag1 != flag || (go.values[1] & 0x4000000) != 0;
        go.values[1] = MidletMain.setBit(go.values[1], flag2, 0x4000000);
        go.values[1] = MidletMain.setBit(go.values[1], flag, 0x8000000);
    }

    public static void drawLine(short word0, short word1, short word2, short word3, short aword0[], GameObject go)
    {
        int i = word0 + go.state;
        int j = word1 + go.originX;
        int k = word2 + go.state;
        int l = word3 + go.originX;
        MidletMain.setClipRect(go.alpha, go.originY, go.flags, go.visible, go);
        ((Graphics)go.refs[7]).setColor(aword0[0], aword0[1], aword0[2]);
        ((Graphics)go.refs[7]).drawLine(i, j, k, l);
    }

    public static void updateLayer(GameObject go, GameObject go1, GameObject go2)
    {
        if(GameCanvas.guardFoul)
            return;
        if(TileImage.getSlot(TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5])) != 2)
        {
            int i = go.values[3];
            if((i & 0xc) != 0)
            {
                boolean flag = (i & 4) != 0;
                // Sets 0x1000 when bit 4's side disagrees with whether go1 is the root node and
                // 0x800 when it agrees; skipped in phase 2.
                boolean flag1 = flag != GameCanvas.isRootNode(go1);
                go2.values[5] = go2.values[5] | (flag1 ? 4096 : 2048);
            }
        }
    }

    public static void initPattern(GameObject go)
    {
        if(GameCanvas.guardMatch)
            return;
        switch(TileImage.getSlot(go))
        {
        case 0: // '\0'
        case 2: // '\002'
            go.values[7] = 2;
            ((GameObject[])go.refs[3])[0] = new GameObject(0, 33);
            ((GameObject[])go.refs[3])[1] = new GameObject(1, 27);
            break;

        case 1: // '\001'
            go.values[7] = 2;
            ((GameObject[])go.refs[3])[0] = new GameObject(0, 33);
            ((GameObject[])go.refs[3])[1] = new GameObject(1, 33);
            break;

        default:
            break;
        }
        go.refs[2] = ((GameObject[])go.refs[3])[0];
    }

    public static void ensureCapacity(GameObject go, int i)
    {
        int j = GameObject2.countItems(go);
        // The target is the larger of the current capacity and twice i. When the array grows, it
        // gains at least values[0] slots. Example: capacity 10, i = 8, values[0] = 16: the target
        // is 16, a growth of 6 is below 16, so 26 ints are allocated. values[1] ends as the
        // target, 16, whether or not the array grew.
        int k = i * 2;
        if(j <= k)
            j = k;
        int l = j;
        int i1 = j;
        int j1 = GameObject2.countItems(go);
        if(j1 < j)
        {
            if(j - j1 < go.values[0])
                i1 = j1 + go.values[0];
            int ai[] = new int[i1];
            // Copies the first values[1] entries, the size recorded before this call.
            for(int k1 = 0; k1 < go.values[1]; k1++)
                ai[k1] = ((int[])go.refs[0])[k1];

            go.refs[0] = ai;
        }
        go.values[1] = l;
    }

    public static void processInput(GameObject go)
    {
        switch(go.count)
        {
        default:
            return;

        case 62: // '>'
            if(GameCanvas.guardMenu)
                return;
            GameObject2.detach((GameObject)go.refs[1]);
            MidletMain.initLinks((GameObject)go.refs[1]);
            return;

        case 28: // '\034'
        case 140: 
            if(GameCanvas.guardMenu)
                return;
            MidletMain.initLinks((GameObject)go.refs[1]);
            return;

        case 83: // 'S'
            if(GameCanvas.guardMenu)
                return;
            updateScroll((GameObject)go.refs[1]);
            return;
        }
    }

    public static int selectMode(int i, int j)
    {
        GameObject go = MidletMain.getRoot();
        if(i != 0)
        {
            setSlot(9, 1, go);
            setSlot(11, 3, go);
            setSlot(12, 5, go);
            setSlot(13, 4, go);
            setSlot(15, 2, go);
        } else
        {
            setSlot(9, 0, go);
            setSlot(11, 0, go);
            setSlot(12, 0, go);
            setSlot(13, 0, go);
            setSlot(15, 0, go);
        }
        return j;
    }

    public static int dominantSide(GameObject go)
    {
        if(GameCanvas.guardTurn)
            return 0;
        int i = 0;
        int j = 0;
        // When flag 0 is set the scan is skipped, both sides stay 0 and the result is -1.
        if(!((boolean[])go.refs[0])[0])
        {
            for(int k = 0; k < go.values[6]; k++)
            {
                if(((boolean[])go.refs[0])[k])
                {
                    int l = zoneIndex(k);
                    if(l == 1)
                        j = 1;
                    if(l == 0)
                        i = 1;
                }
            }

        }
        // A side is returned, and mode set to 1, only when exactly one side has flagged entries
        // and alpha is nonzero: 0 for the first zone, 1 for the second.
        if(go.alpha != 0 && i != j)
        {
            go.mode = 1;
            return i != 0 ? 0 : 1;
        }
        return -1;
    }

    public static void unlink(GameObject go, GameObject go1)
    {
        // go1.refs[3] is the head and go1.refs[2] the tail of a list linked through refs[0]. go
        // must be in it: otherwise the loop ends on the tail and the tail's next is overwritten.
        GameObject go2 = (GameObject)go.refs[0];
        GameObject go3 = null;
        for(GameObject go4 = (GameObject)go1.refs[3]; go4 != null && go != go4; go4 = (GameObject)go4.refs[0])
            go3 = go4;

        // Removing the tail makes its predecessor the new tail, or null when the list empties.
        if(go2 == null)
            go1.refs[2] = go3;
        if(go3 != null)
            go3.refs[0] = go2;
        else
            go1.refs[3] = go2;
        go.refs[0] = null;
        GameCanvas.invalidate(go);
    }

    public static GameObject createScreen(int i, GameObject go)
    {
        if(go.count != 78)
        {
            GameObject go1 = null;
            switch(i)
            {
            case -54: 
                TileImage.handleCommand(-99, go);
                break;

            case -47: 
            {
                TileImage.handleCommand(-81, go);
                GameObject go2 = new GameObject(44);
                go1 = go2;
                setExtent(33, 786456, go2);
                go2.refs[7] = new GameObject(123);
                break;
            }

            case 127: 
            {
                GameObject go3 = new GameObject(32);
                go1 = go3;
                setExtent(28, 753687, go3);
                go3.refs[7] = new GameObject(123);
                MidletMain.attachChild(new GameObject(21), go3);
                break;
            }

            default:
                break;
            }
            if(go1 == null)
                go1 = GameObject2.buildItem(i, go);
            return go1;
        }
        return GameObject2.buildItem(i, go);
    }

    public static void resetVector(GameObject go)
    {
        // 0x10000000 is 1 << 28: a scalar of 1.0 with the 28 fraction bits rotateVector reads and
        // a zero vector part, i.e. the identity rotation.
        go.values[0] = 0x10000000;
        go.values[1] = 0;
        go.values[2] = 0;
        go.values[3] = 0;
    }

    public static void buildPalette(boolean flag, GameObject go)
    {
        GameObject2 gameobject2 = (GameObject2)go.refs[2];
        MidletMain atlas = (MidletMain)go.refs[3];
        if(atlas != null && gameobject2 != null && (go.flags == 0 || (short[])go.refs[4] != null))
        {
            // Only element 0 is filled, so sequence[0] must be at least 1.
            short aword0[] = new short[go.sequence[0]];
            aword0[0] = (short)GameCanvas.measureText(atlas, 0, strlen(atlas.data), flag, gameobject2);
            go.refs[5] = aword0;
        }
    }

    public static int readTrail(int i, GameObject go, GameObject go1)
    {
        if(GameCanvas.guardQueue)
            return 0;
        // Offset of sprite i (0..15) in frame go1.values[0] of the ring written by advanceFrame. x
        // goes to values[0], y to values[2], and flags is returned.
        int j = (48 * go1.values[0] + i * 3) % 2976;
        int ai[] = (int[])go1.refs[1];
        go.values[0] = ai[j + 0];
        go.values[1] = 0;
        go.values[2] = ai[j + 1];
        return ai[j + 2];
    }

    public static void setTargetOwner(Sprite sprite, GameObject go)
    {
        if(GameCanvas.guardFoul)
            return;
        go.values[5] = go.values[5] | 1;
        // Bit 0 of values[5] is set on every call, but only the first sprite is kept, with its
        // world position at that moment.
        if((Sprite)go.refs[0] == null)
        {
            go.refs[0] = sprite;
            go.values[3] = sprite.worldX;
            go.values[4] = sprite.worldY;
        }
    }

    public static void updateBody(GameObject go, GameObject go1, GameObject go2, GameObject go3)
    {
        TileImage.snapTo(go, go3);
        GameObject2.updateMarks(go, go3);
        GameObject2.setFlag40(go, go3);
        GameObject2.updateFlags(go, go3);
        GameObject2.setFlag400(go, go3);
        updateLayer(go, go2, go3);
        checkProximity(go, go3);
        MidletMain.updateFacing(go, go3);
        MidletMain.updateContacts(go, go1, go3);
        GameCanvas.updateEffects(go, go3);
        GameCanvas.updateSound(go, go3);
    }

    public static void setOn(boolean flag, boolean flag1, GameObject go)
    {
        // Ignored while inactive (sequence[1] is 0). -127 fires only on a change, while -124 fires
        // on every call with both flags set.
        if(go.sequence[1] == 0)
            return;
        if((flag ? 1 : 0) != go.sequence[3])
        {
            go.sequence[3] = (short)(flag ? 1 : 0);
            GameCanvas.sendEvent(go, -127, flag ? 1 : 0, go);
        }
        if(flag && flag1)
            GameCanvas.sendEvent(go, -124, 0, go);
    }

    public static void removeFromList(GameObject go)
    {
        GameObject go1 = (GameObject)MidletMain.getRoot().refs[6];
        int i = ((Vector)go1.refs[0]).indexOf(go);
        if(i >= 0)
        {
            ((Vector)go1.refs[0]).setElementAt(null, i);
            go1.index = 1;
        }
    }

    public static void notifyBuild(GameObject go)
    {
        if(go.count != 57)
            return;
        GameObject go1 = (GameObject)((GameObject)go.refs[9]).refs[2];
        MidletMain.setFlag(1, go1);
        MidletMain.setLevel(1, (GameObject)go1.refs[0]);
    }

    public static void setVolume(short word0, GameObject go)
    {
        try
        {
            acquireLock();
            go.alpha = word0;
            if((GameObject)go.refs[0] != null)
            {
                VolumeControl volumecontrol = (VolumeControl)((Player)((GameObject)go.refs[0]).refs[2]).getControl("VolumeControl");
                if(volumecontrol != null)
                    volumecontrol.setLevel((word0 * 100) / 255);
            }
        }
        catch(Exception exception) { }
        GameObject2.releaseCounter();
    }

    public static boolean isReady(GameObject go)
    {
        // Paths are ready at last index 17 (see appendPath). For count 52 the test is a span of at
        // least 62, the number of frames advanceFrame's ring holds (2976 / 48).
        if(go.count != 52)
            return go.values[0] >= 17;
        else
            return go.values[1] - go.values[2] >= 62;
    }

    public static void setExtent(int i, int j, GameObject go)
    {
        if(go.count != 76)
        {
            go.values[1] = j;
            go.values[0] = i;
            return;
        }
        go.values[1] = j;
        go.values[0] = i;
    }

    private static void setSource(GameObject2 gameobject2, GameObject go)
    {
        if((GameObject2)go.refs[2] != gameobject2)
        {
            go.refs[2] = gameobject2;
            GameObject2.updateText(go);
            if(go.flags == 0)
                buildPalette(true, go);
            GameCanvas.invalidate(go);
        }
    }

    public static void acquireLock()
    {
        Thread thread = Thread.currentThread();
        // The midlet's thread is side 1, and every other thread shares side 0. counters[side] is
        // that side's hold count, and timeScale is the side whose turn it is.
        int i = thread == GameCanvas.midletInstance.thread ? 1 : 0;
        if(GameCanvas.counters[i] <= 0)
        {
            int j = thread == GameCanvas.midletInstance.thread ? 0 : 1;
            // Raise this side's flag first, then hand the turn to the other side. Setting the turn
            // before the flag would let both sides pass the wait together.
            GameCanvas.counters[i] = 1;
            GameCanvas.timeScale = j;
            // wait while the other thread holds the lock and has the turn
            while(GameCanvas.counters[j] > 0 && GameCanvas.timeScale != i)
            {
                try
                {
                    Thread.sleep(10L);
                }
                catch(InterruptedException interruptedexception) { }
            }
            return;
        }
        // A thread whose side already holds the lock only increments the count, without waiting.
        GameCanvas.counters[i]++;
    }

    public static void createPlayer(GameObject go)
    {
        acquireLock();
        try
        {
            Player player = Manager.createPlayer(new ByteArrayInputStream((byte[])go.refs[0]), (String)go.refs[1]);
            go.refs[2] = player;
            ((Player)go.refs[2]).realize();
        }
        catch(Throwable throwable) { }
        // Released outside the try, so the lock taken above is given back even when creating or
        // realizing fails. On failure refs[2] keeps its old value or holds an unrealized player.
        GameObject2.releaseCounter();
    }

    public static void setPercent(short word0, GameObject go)
    {
        if(GameCanvas.guardDraw)
            return;
        // Clamped to 0..130; the depth update and invalidation happen only when the value changes.
        if(word0 < 0)
            word0 = 0;
        else
        if(word0 > 130)
            word0 = 130;
        if(go.sequence[1] != word0)
        {
            go.sequence[1] = word0;
            if(MidletMain.getCounter((GameObject)go.refs[9]) == 2)
                TileImage.flushMenu(go);
            GameCanvas.invalidate(go);
        }
    }

    public static void setFields(int i, int j, int k, int l, int i1, GameObject go)
    {
        go.values[1] = j;
        go.values[0] = i;
        go.values[10] = k;
        go.values[8] = l;
        go.values[9] = i1;
    }

    private static short absoluteX(GameObject go)
    {
        GameObject go1 = (GameObject)go.refs[1];
        // Recurses up the refs[1] chain, so the cost grows with depth.
        if(go1 != null)
            return (short)(go.visible + absoluteX(go1) - go1.originX);
        else
            return go.visible;
    }

    public static void register(GameObject go)
    {
        GameObject go1 = (GameObject)MidletMain.getRoot().refs[6];
        // A second registration of the same object is ignored.
        if(!TileImage.containsNode(go, go1))
            ((Vector)go1.refs[0]).addElement(go);
    }

    public static void applyImpulse(Sprite sprite, GameObject go)
    {
        if(GameCanvas.guardPhysics)
            return;
        GameCanvas.setVelocity(((GameObject)go.refs[6]).values[0], ((GameObject)go.refs[6]).values[2], sprite);
    }

    public static GameObject getChild(int i, GameObject go)
    {
        if(go.count != 8)
            return getChild(i, (GameObject)go.refs[0]);
        GameObject go1 = ((GameObject[])go.refs[0])[i];
        setMask(0x2000000, go1);
        return go1;
    }

    public static short randomRange(short word0, short word1)
    {
        // Equal bounds return without advancing the seed.
        if(word1 == word0)
            return word0;
        // linear congruential step on the shared seed
        int ai[] = GameCanvas.mainNode.values;
        int i = GameCanvas.mainNode.values[0] * 214013 + 2531011;
        ai[0] = i;
        // Uses bits 16..30 of the new seed (0..32767) modulo the span, so results cover
        // word0..word1 inclusive; expects word0 <= word1. Example: 5..7 has a span of 3.
        return (short)(word0 + ((i >> 16) & 0x7fff) % (word1 - word0 + 1));
    }

    public static short scaleDim(int i, GameObject go)
    {
        // Multiplies two 16.16 values and keeps the integer part: 2.0 times 10.0 gives 20.
        return (short)((int)((long)go.values[0] * i >> 16) >> 16);
    }

    public static void setOffset(short word0, GameObject go)
    {
        GameObject go1 = GameObject2.childAt(0, (GameObject)go.refs[5]);
        TileImage.place(TileImage.getLaneIndex(go), word0, go1);
        GameCanvas.updateLayout(go);
    }

    public static void setBounds(short word0, short word1, short word2, short word3, GameObject go)
    {
        GameCanvas.invalidate(go);
        go.visible = word0;
        go.alpha = word1;
        go.originY = word2;
        go.mode = word3;
        GameCanvas.setClipRect(go);
        GameCanvas.invalidate(go);
    }

    public static GameObject newTemp(int i)
    {
        return TileImage.obtainVector(1 << i, 0, 0);
    }

    public static byte[] readBytes(int i, GameObject go)
    {
        byte abyte0[] = new byte[i];
        MidletMain.readFully(abyte0, 0, i, (GameObject)go.refs[1]);
        return abyte0;
    }

    public static byte[] readRecord(MidletMain atlas, byte abyte0[], int i, boolean flag)
    {
        String s = GameCanvas.toJavaString(atlas);
        RecordStore recordstore = null;
        s.length();
        // With flag set the store is deleted first, so after the write it holds just this one
        // record. If the store does not exist, the delete fails silently.
        if(flag)
        {
            try
            {
                RecordStore.deleteRecordStore(s);
            }
            catch(Throwable throwable) { }
        }
        try
        {
            recordstore = RecordStore.openRecordStore(s, flag);
            if(flag)
            {
                // An i of -1 writes the whole array.
                if(i == -1)
                    i = abyte0.length;
                recordstore.addRecord(abyte0, 0, i);
            } else
            {
                // Reads the record with the highest ID handed out so far. If any step fails, the
                // caller's array is returned unchanged.
                abyte0 = recordstore.getRecord(recordstore.getNextRecordID() - 1);
            }
        }
        catch(Throwable throwable1) { }
        // Closed in its own try, so a failed read or write still closes the store.
        try
        {
            if(recordstore != null)
                recordstore.closeRecordStore();
        }
        catch(Throwable throwable2) { }
        return abyte0;
    }

    private static int zoneOf(Sprite sprite)
    {
        if(GameCanvas.guardPhysics)
            return 0;
        if(GameCanvas.isBall(sprite))
            return 655;
        else
            return 13107;
    }

    public static void buildImage(byte abyte0[], byte abyte1[], TileImage tileimage)
    {
        // Writes into abyte0 a big-endian length, abyte1.length - 4, at 33..36 with the upper two
        // bytes zero. The tag from writeString goes at 37 and abyte1 is copied from 41. abyte0
        // needs at least 41 + abyte1.length bytes and is decoded whole. The length fits while it
        // is under 65536. Example: a 52-byte abyte1 stores 0, 0, 0, 48.
        int i = abyte1.length - 4;
        abyte0[33] = 0;
        abyte0[34] = 0;
        abyte0[35] = (byte)(i >>> 8);
        abyte0[36] = (byte)(i & 0xff);
        MidletMain.writeString("\u504c\u5445", abyte0, 37);
        System.arraycopy(abyte1, 0, abyte0, 41, abyte1.length);
        Image image = Image.createImage(abyte0, 0, abyte0.length);
        tileimage.originX = (short)image.getWidth();
        tileimage.originY = (short)image.getHeight();
        tileimage.image = image;
    }

    public static boolean isOn(int i)
    {
        return TileImage.handleCommand(i, (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[3]);
    }

    public static void drawTo(GameObject go, boolean flag, GameObject go1)
    {
        short aword0[] = new short[2];
        GameCanvas.computeOffsets(aword0, go, flag, go1);
        GameObject2.moveBy(aword0[0], aword0[1], go1);
    }

    public static void setMask(int i, GameObject go)
    {
        // Clears bits 24 and 25 (0x03000000) before OR-ing i, so i must lie within them; getChild
        // passes 0x2000000.
        go.values[1] = go.values[1] & 0xfcffffff | i;
        GameObject2.seekTo(0, go);
    }

    public static void resetCounter(GameObject go)
    {
        go.values[2] = 0;
        GameCanvas.updateCounter(go);
    }

    public static int computeTimeout(GameObject go)
    {
        int i;
        // Returns 198776 (3.0 plus 2168 raw) when mode is set, otherwise 8722.
        if(go.mode != 0)
            i = 196608;
        else
            i = 6554;
        return 2168 + i;
    }

    public static short getMode(GameObject go)
    {
        // Bits 16..23 of values[1]; count 135 keeps its mode in index instead.
        if(go.count != 135)
            return (short)extractBits(go.values[1], 0xff0000, 16);
        else
            return go.index;
    }

    public static void setRect(short word0, short word1, short word2, short word3, GameObject go)
    {
        go.alpha = word0;
        go.originY = word1;
        go.flags = word2;
        go.visible = word3;
    }

    public static void setSlot(int i, int j, GameObject go)
    {
        // Every slot write resets values[1] to 0.
        go.values[1] = 0;
        ((short[])go.refs[7])[i] = (short)j;
    }

    public static void resizeBuffer(short word0, short word1, TileImage tileimage)
    {
        if(tileimage.originX == word0 && tileimage.originY == word1)
            return;
        // Reallocates only when the size changes, discarding the old pixels. Dropping the
        // reference first lets the old array be reclaimed before the new one is allocated, if
        // nothing else holds it.
        tileimage.payload = null;
        tileimage.originX = word0;
        tileimage.originY = word1;
        tileimage.payload = new byte[word1 * (short)GameObject2.computeSize(tileimage)];
    }

    public static void randomFrom(short word0, GameObject go)
    {
        // Master volume of the sound manager (tag 87): the volume of its channel.
        setVolume(word0, ((GameObject2)go.refs[0]).tail);
    }

    public static void copyBytes(byte abyte0[], int i, int j, MidletMain atlas)
    {
        atlas.data = null;
        // One extra byte holds the 0 terminator that strlen stops at.
        atlas.data = new byte[j + 1];
        GameObject2.copyString(atlas.data, abyte0, 0, i, j);
        atlas.data[atlas.data.length - 1] = 0;
    }

    public static void setSize(short word0, short word1, GameObject go)
    {
        GameCanvas.invalidate(go);
        go.originY = word0;
        go.mode = word1;
        GameCanvas.setClipRect(go);
        GameCanvas.invalidate(go);
    }

    public static boolean containsInChain(GameObject go, GameObject go1)
    {
        // Starts at go itself, so go == go1 counts; a null start returns false.
        for(; go != null; go = (GameObject)go.refs[1])
            if(go == go1)
                return true;

        return false;
    }

    public static boolean hasTarget(GameObject go)
    {
        return (GameObject)go.refs[2] != null && canAct((GameObject)go.refs[2]);
    }

    public static GameObject getCurrent(GameObject go)
    {
        // Returns null while suspended; handleCommand calls it only when not suspended.
        if(GameCanvas.guardMain)
            return null;
        return ((GameObject[])go.refs[8])[go.values[5]];
    }

    public static int indexOfKey(short word0, GameObject go)
    {
        // Only the first 5 keys are searched.
        for(int i = 0; i < 5; i++)
            if(word0 == ((short[])go.refs[0])[i])
                return i;

        return -1;
    }

    public static GameObject getParent(GameObject go)
    {
        return (GameObject)go.refs[1];
    }

    public static byte filterChar(byte byte0, GameObject2 gameobject2)
    {
        int i = byte0 & 0xff;
        // Line breaks (10, 13), 29, 31 and 255 become 0, which drawRun skips. 160 (no-break space
        // in ISO-8859-1) and 30 become a plain space, 32.
        if(i != 10 && i != 13 && i != 31 && i != 29 && i != 255)
        {
            if(i == 160 || i == 30)
                byte0 = 32;
        } else
        {
            byte0 = 0;
        }
        return byte0;
    }

    public static int min(int i, int j)
    {
        if(i < j)
            return i;
        return j;
    }

    public static void setStep(int i, boolean flag, GameObject go)
    {
        GameObject2.selectItem(i, flag, false, go);
    }

    public static int getCell(int i, int j, GameObject go)
    {
        // i is 1-based.
        return ((int[][])go.refs[6])[i - 1][j];
    }

    public static void setFlagL(boolean flag, GameObject go)
    {
        go.visible = (short)(flag ? 1 : 0);
    }

    public static void setFlagL2(boolean flag, GameObject go)
    {
        go.visible = (short)(flag ? 1 : 0);
    }

    public static short[] getBounds(GameObject go)
    {
        return GameCanvas.makeBounds(absoluteX(go), MidletMain.getY(go));
    }

    public static void attach(GameObject go, GameObject go1)
    {
        if(GameCanvas.guardMatch)
            return;
        go1.refs[2] = go;
    }

    public static int extractBits(int i, int j, int k)
    {
        return (i & j) >>> k;
    }

    public static short getOffset(int i, GameObject go)
    {
        return (short)(GameObject2.scaleShort(i, go) + 20);
    }

    public static short getBHeight(GameObject go)
    {
        return go.originY;
    }

    public static int zoneIndex(int i)
    {
        // 1..7 is zone 0 and 9..15 is zone 1; 0, 8 and every other value give -1.
        if(1 <= i && i <= 7)
            return 0;
        if(9 <= i && i <= 15)
            return 1;
        return -1;
    }

    public static short readShort(GameObject go)
    {
        return TileImage.readCompact(go);
    }

    public Sprite(int i, int j, int k, int l)
    {
        kind = (byte)l;
        // Kind 4 keeps j and k in weight and flags and leaves the screen position at 0.
        if(l != 4)
        {
            init(i, j, k, this);
            return;
        }
        init(i, 0, 0, this);
        weight = j;
        flags = k;
    }

    public Sprite(int i, int j, int k, Sprite sprite, Sprite sprite1, Sprite sprite2, int l, int i1, int j1, 
            int k1, int l1)
    {
        kind = (byte)l1;
        init(-1, j, k, this);
        weight = i;
        flags = 0;
        depth = 0;
        // child, next and tail are new copies of kind 0, not the sprites passed in.
        child = new Sprite(sprite, 0);
        next = new Sprite(sprite1, 0);
        tail = new Sprite(sprite2, 0);
        worldX = j1;
        worldY = k1;
        flags = l;
        depth = i1;
    }

    public Sprite(Sprite sprite, int i)
    {
        kind = (byte)i;
        // Copies id, screen position, weight and flags; world position and velocity start at 0.
        init(sprite.id, sprite.screenX, sprite.screenY, this);
        weight = 0;
        flags = 0;
        weight = sprite.weight;
        flags = sprite.flags;
    }

    public static int squaredDistance(int i, int j, Sprite sprite)
    {
        int k = i - sprite.screenX;
        int l = j - sprite.screenY;
        return (int)((long)k * k >> 16) + (int)((long)l * l >> 16);
    }

    public static int strlen(byte abyte0[])
    {
        // Needs a 0 byte in the array; copyBytes appends one.
        int i;
        for(i = 0; abyte0[i] != 0; i++);
        return i;
    }

    public static void writeSprite(GameObject go, Sprite sprite)
    {
        if(GameCanvas.guardBall)
            return;
        // Written as flags, x, y; a reader must use the same order.
        GameObject2.writeInt(sprite.flags, go);
        GameObject2.writeInt(sprite.screenX, go);
        GameObject2.writeInt(sprite.screenY, go);
    }

    public static void advance(int i, Sprite sprite)
    {
        // Moves by velocity times i, both 16.16: dx of 2.0 over i of 0.5 adds 1.0.
        sprite.screenX += (int)((long)sprite.dx * i >> 16);
        sprite.screenY += (int)((long)sprite.dy * i >> 16);
    }

    public Sprite(int i, int j)
    {
        kind = (byte)j;
        init(i, 0, 0, this);
        flags = 2048;
        heading = 0;
        weight = -1;
        state = 0;
        depth = 0;
    }

    private static void init(int i, int j, int k, Sprite sprite)
    {
        sprite.id = i;
        sprite.worldX = 0;
        sprite.worldY = 0;
        sprite.screenX = 0;
        sprite.screenY = 0;
        sprite.dx = 0;
        sprite.dy = 0;
        sprite.screenX = j;
        sprite.screenY = k;
    }

    public static void updateRoute(GameObject go, GameObject go1)
    {
        if(GameCanvas.guardPhysics)
            return;
        int i = ((GameObject)go.refs[0]).values[0];
        int j = ((GameObject)go.refs[0]).values[2];
        Sprite sprite = (Sprite)go.refs[2];
        Sprite sprite1;
        if(GameCanvas.isBall(sprite))
            sprite1 = sprite;
        else
            sprite1 = null;
        Sprite sprite2 = sprite1;
        Sprite sprite3 = (Sprite)go.refs[1];
        // Builds a matrix with row stride 4, starting from identity (1 << 16 = 1.0). Row 0 becomes
        // the tangent, row 1 holds only the cross term at values[5], and row 2 is the normal
        // copied from go.refs[0].
        setIdentity(16, (GameObject)go1.refs[2]);
        int k = sprite.worldX;
        int l = sprite.worldY;
        int i1 = sprite3.worldX;
        int j1 = sprite3.worldY;
        int k1 = (int)((long)i * 2168 >> 16);
        int l1 = (int)((long)j * 2168 >> 16);
        int i2;
        int j2;
        if(sprite1 != null)
        {
            i2 = k + k1;
            j2 = l + l1;
        } else
        {
            i2 = i1 - k1;
            j2 = j1 - l1;
        }
        int k2 = i2 - k;
        int l2 = j2 - l;
        int i3 = i2 - i1;
        int j3 = j2 - j1;
        ((GameObject)go1.refs[2]).values[8] = ((GameObject)go.refs[0]).values[0];
        ((GameObject)go1.refs[2]).values[9] = ((GameObject)go.refs[0]).values[1];
        ((GameObject)go1.refs[2]).values[10] = ((GameObject)go.refs[0]).values[2];
        int k3 = sprite.dx;
        int l3 = sprite3.dx;
        int i4 = k3 + 0 - (l3 + 0);
        int j4 = sprite.dy;
        int k4 = sprite3.dy;
        // l4 is the relative velocity of sprite against sprite3 along the normal (i, j); (i5, j5)
        // is what remains after removing that part. Example: normal (1.0, 0) with velocities (2.0,
        // 1.0) and (0, 0) gives l4 = 2.0, i5 = 0, j5 = 1.0 and so k5 = 1.0.
        int l4 = (int)((long)(k3 - l3) * i >> 16) + (int)((long)(j4 - k4) * j >> 16);
        int i5 = i4 - (int)((long)i * l4 >> 16);
        int j5 = j4 + 0 - (k4 + 0) - (int)((long)j * l4 >> 16);
        int k5 = TileImage.computeSqrt(16, (int)((long)i5 * i5 >> 16) + (int)((long)j5 * j5 >> 16));
        // A remainder under 10 raw units has no usable direction. In that case the tangent is the
        // normal's perpendicular (j, -i) divided by the normal's length, and a normal also under
        // 10 raw units falls back to (1.0, 0, 0).
        if(k5 < 10)
        {
            GameObject go2 = new GameObject(68);
            go2.values[0] = i;
            go2.values[1] = 0;
            go2.values[2] = j;
            GameObject go3 = (GameObject)go1.refs[8];
            int l5 = go2.values[0];
            int i6 = go2.values[2];
            int j6 = TileImage.computeSqrt(16, (int)((long)l5 * l5 >> 16) + (int)((long)i6 * i6 >> 16));
            if(j6 < 10)
            {
                go3.values[0] = 65536;
                go3.values[1] = 0;
                go3.values[2] = 0;
            } else
            {
                int ai[] = go3.values;
                int k6 = (int)(4611686018427387904L / j6 >> 30);
                int l6 = (int)((long)k6 * go2.values[2] >> 16);
                go3.values[0] = l6;
                go3.values[1] = 0;
                ai[2] = -(int)((long)k6 * go2.values[0] >> 16);
            }
            ((GameObject)go1.refs[2]).values[0] = ((GameObject)go1.refs[8]).values[0];
            ((GameObject)go1.refs[2]).values[1] = ((GameObject)go1.refs[8]).values[1];
            ((GameObject)go1.refs[2]).values[2] = ((GameObject)go1.refs[8]).values[2];
        } else
        {
            ((GameObject)go1.refs[2]).values[0] = i5;
            ((GameObject)go1.refs[2]).values[1] = 0;
            ((GameObject)go1.refs[2]).values[2] = j5;
        }
        ((GameObject)go1.refs[2]).values[4] = 0;
        ((GameObject)go1.refs[2]).values[5] = (int)((long)((GameObject)go1.refs[2]).values[0] * j >> 16) - (int)((long)((GameObject)go1.refs[2]).values[2] * i >> 16);
        ((GameObject)go1.refs[2]).values[6] = 0;
        TileImage.transformPoint((GameObject)go1.refs[4], k2, 0, l2, 16, (GameObject)go1.refs[2]);
        TileImage.transformPoint((GameObject)go1.refs[5], i3, 0, j3, 16, (GameObject)go1.refs[2]);
        int m = GameObject2.getColor((Sprite)go.refs[2]);
        int n = zoneOf((Sprite)go.refs[2]);
        int i7;
        // Only an anchored sprite (sprite2) adds its terms to the denominators and receives an
        // impulse; otherwise i7 and j7 are 0.
        if(sprite2 == null)
            i7 = 0;
        else
            i7 = 385286;
        int j7;
        if(sprite2 == null)
            j7 = 0;
        else
            j7 = 879784000;
        int k7 = ((GameObject)go1.refs[4]).values[0];
        int l7 = ((GameObject)go1.refs[5]).values[0];
        int i8 = (int)((long)(int)((long)k7 * k7 >> 16) * j7 >> 16) + (i7 + 385286) + (int)((long)879784000 * (int)((long)l7 * l7 >> 16) >> 16);
        int j8 = ((GameObject)go1.refs[4]).values[2];
        int k8 = ((GameObject)go1.refs[5]).values[2];
        int l8 = i7 + 385286 + (int)((long)j7 * (int)((long)j8 * j8 >> 16) >> 16) + (int)((long)879784000 * (int)((long)k8 * k8 >> 16) >> 16);
        int i9 = (int)((long)-m * l4 >> 16);
        // i9 is held at or below -1966 raw (about -0.03).
        if(i9 > -1966)
            i9 = -1966;
        int j9 = (int)(((long)(i9 - l4) << 16) / i8);
        // n comes from zoneOf: 655 for an anchored sprite, 13107 otherwise, scaling j9 by about
        // 0.01 or 0.2.
        int k9 = (int)((long)j9 * n >> 16);
        int l9 = (int)(((long)-k5 << 16) / l8);
        // The lower bound scales with the tangential speed k5, so when k5 is 0 k9 cannot go below
        // 0.
        if(k9 < l9)
            k9 = l9;
        GameObject go4 = (GameObject)go1.refs[2];
        GameObject go5 = (GameObject)go1.refs[3];
        // go5 gets the transpose of go4's 3x3 part. Both use row stride 4, so element (r, c) sits
        // at r * 4 + c: index 4, (1, 0), moves to index 1, (0, 1).
        go5.values[0] = go4.values[0];
        go5.values[1] = go4.values[4];
        go5.values[2] = go4.values[8];
        go5.values[4] = go4.values[1];
        go5.values[5] = go4.values[5];
        go5.values[6] = go4.values[9];
        go5.values[8] = go4.values[2];
        go5.values[9] = go4.values[6];
        go5.values[10] = go4.values[10];
        TileImage.transformPoint((GameObject)go1.refs[7], k9, 0, j9, 16, (GameObject)go1.refs[3]);
        if(sprite2 != null)
        {
            ((GameObject)go1.refs[6]).values[0] = (int)((long)((GameObject)go1.refs[7]).values[0] * i7 >> 16);
            ((GameObject)go1.refs[6]).values[2] = (int)((long)((GameObject)go1.refs[7]).values[2] * i7 >> 16);
            // go1.refs[6] is overwritten for sprite3 right after, so sprite2's impulse must be
            // applied first.
            applyImpulse(sprite2, go1);
        }
        ((GameObject)go1.refs[6]).values[0] = (int)((long)-((GameObject)go1.refs[7]).values[0] * 385286 >> 16);
        ((GameObject)go1.refs[6]).values[2] = (int)((long)-((GameObject)go1.refs[7]).values[2] * 385286 >> 16);
        // sprite3 always receives the impulse scaled by -385286, the opposite sign of the one
        // sprite2 gets.
        applyImpulse(sprite3, go1);
    }

    public static void steer(int ai[], GameObject go)
    {
        if(GameCanvas.guardAim)
            return;
        int i = TileImage.computeScore(go);
        int j = computeTimeout(go);
        ((boolean[])go.refs[0])[1] = false;
        int ai1[] = ((int[][])go.refs[6])[1];
        int ai2[] = ((int[][])go.refs[6])[2];
        int k = ai[2] - ai1[0];
        int l = ai[3] - ai1[1];
        int i1 = TileImage.applyTransform(k, l, go);
        // (j1, k1) is the unit direction from ai1's start toward ai's end, in 16.16.
        int j1 = (int)(((long)k << 16) / i1);
        int k1 = (int)(((long)l << 16) / i1);
        int l1 = ai[0] - ai[2];
        int i2 = ai[1] - ai[3];
        int j2 = TileImage.applyTransform(l1, i2, go);
        GameObject2.splitVector(l1, i2, j1, k1, (GameObject)go.refs[1], (GameObject)go.refs[2], go);
        int k2 = ((GameObject)go.refs[1]).values[0] + 0;
        int l2 = k2;
        int i3 = ((GameObject)go.refs[1]).values[2] + 0;
        int j3 = i3;
        int k3 = TileImage.applyTransform(k2, i3, go);
        int l3 = k3;
        int i4 = (int)((long)k2 * l1 >> 16) + (int)((long)i3 * i2 >> 16);
        // j4 is |cos| of the angle between the projected heading (k2, i3) and the segment (l1,
        // i2), in 16.16; 11380 is about 0.174. A zero length gives 0, which selects the fallback
        // below.
        int j4;
        if(k3 != 0 && j2 != 0)
            j4 = (int)(((long)(int)(((long)i4 << 16) / k3) << 16) / j2);
        else
            j4 = 0;
        if(j4 < 0)
            j4 = -j4;
        // fall back to the direct heading unless the projected one points ahead
        if(j4 < 11380 || i4 <= 2)
        {
            l2 = j1;
            j3 = k1;
            l3 = TileImage.computeSqrt(16, (int)((long)j1 * j1 >> 16) + (int)((long)k1 * k1 >> 16));
        }
        int k4 = ai1[0];
        int l4 = ai1[1];
        // ai1's end is placed i behind its start along the chosen heading. Example: heading (1.0,
        // 0) and i = 2.0 put the end at x - 2.0.
        ai1[2] = k4 - (int)(((long)(int)((long)l2 * i >> 16) << 16) / l3);
        ai1[3] = l4 - (int)(((long)(int)((long)j3 * i >> 16) << 16) / l3);
        // values[0] of 2 means one target was found (see scanTargets). A second segment goes into
        // ai2 only when the pushed direction points ahead with |cos| in (11380, 65536]; values[0]
        // then becomes 3.
        if(go.values[0] == 2)
        {
            ((boolean[])go.refs[0])[2] = true;
            int i5 = 0 + ((GameObject)go.refs[2]).values[0];
            int j5 = 0 + ((GameObject)go.refs[2]).values[2];
            int k5 = TileImage.applyTransform(i5, j5, go);
            int l5 = (int)((long)i5 * l1 >> 16) + (int)((long)j5 * i2 >> 16);
            if(k5 > 0 && l5 >= 2)
            {
                int i6;
                if(k5 != 0 && j2 != 0)
                {
                    int j6 = (int)(((long)(int)(((long)l5 << 16) / k5) << 16) / j2);
                    if(j6 < 0)
                        i6 = -j6;
                    else
                        i6 = j6;
                } else
                {
                    i6 = 0;
                }
                if(i6 > 11380 && i6 <= 65536)
                {
                    int k6 = ai[2];
                    int l6 = ai[3];
                    ai2[0] = k6;
                    ai2[1] = l6;
                    ai2[2] = k6 - (int)(((long)(int)((long)i5 * j >> 16) << 16) / k5);
                    ai2[3] = l6 - (int)(((long)(int)((long)j5 * j >> 16) << 16) / k5);
                    go.values[0] = 3;
                }
            }
            return;
        }
        TileImage.aimAt(ai, go);
    }

    /** Rotates the vector (i, j, k) by the quaternion held in go1, in l-bit fixed point. */
    public static void rotateVector(GameObject go, int i, int j, int k, int l, GameObject go1)
    {
        // Quaternion components carry 28 fraction bits, with values[0] as the scalar part;
        // shifting by 28 - l brings them to l bits. Example: identity values[0] = 1 << 28 with l =
        // 16 gives j1 = 65536, and the vector comes back unchanged.
        int i1 = 28 - l;
        int j1 = go1.values[0] >> i1;
        int k1 = go1.values[1] >> i1;
        int l1 = go1.values[2] >> i1;
        int i2 = go1.values[3] >> i1;
        // (j2, k2, l2, i3) is q times (0, v); the next three lines multiply by q's conjugate,
        // which equals its inverse only for a unit quaternion.
        int j2 = -((int)((long)k1 * i >> l) + (int)((long)l1 * j >> l) + (int)((long)i2 * k >> l));
        int k2 = (int)((long)j1 * i >> l) + (int)((long)l1 * k >> l) - (int)((long)i2 * j >> l);
        int l2 = (int)((long)j1 * j >> l) - (int)((long)k1 * k >> l) + (int)((long)i2 * i >> l);
        int i3 = (int)((long)j1 * k >> l) + (int)((long)k1 * j >> l) - (int)((long)l1 * i >> l);
        go.values[0] = (int)((long)k2 * j1 >> l) - (int)((long)j2 * k1 >> l) - (int)((long)l2 * i2 >> l) + (int)((long)i3 * l1 >> l);
        go.values[1] = (int)((long)l2 * j1 >> l) - (int)((long)j2 * l1 >> l) + (int)((long)k2 * i2 >> l) - (int)((long)i3 * k1 >> l);
        go.values[2] = (int)((long)i3 * j1 >> l) - (int)((long)j2 * i2 >> l) - (int)((long)k2 * l1 >> l) + (int)((long)l2 * k1 >> l);
    }

    public static GameObject conjugate(int i, GameObject go)
    {
        GameObject go1 = (GameObject)go.refs[2];
        GameObject go2 = (GameObject)go.refs[3];
        int j = -go1.values[3];
        int k = go1.values[2];
        int l = -go1.values[1];
        int i1 = go1.values[0];
        // go2 receives the unit z axis rotated by go1: (2(q0 q2 + q1 q3), 2(q2 q3 - q0 q1), q0² -
        // q1² - q2² + q3²), where q0 is values[0]. The products keep 28 fraction bits.
        go2.values[0] = (int)((long)go1.values[0] * k >> 28) - (int)((long)go1.values[1] * j >> 28) - (int)((long)go1.values[3] * l >> 28) + (int)((long)go1.values[2] * i1 >> 28);
        go2.values[1] = (int)((long)go1.values[0] * l >> 28) - (int)((long)go1.values[2] * j >> 28) + (int)((long)go1.values[3] * k >> 28) - (int)((long)go1.values[1] * i1 >> 28);
        go2.values[2] = (int)((long)go1.values[0] * i1 >> 28) - (int)((long)go1.values[3] * j >> 28) - (int)((long)go1.values[2] * k >> 28) + (int)((long)go1.values[1] * l >> 28);
        // >> 12 turns 28 fraction bits into 16. Example: identity (1 << 28, 0, 0, 0) gives (0, 0,
        // 65536), returned negated as (0, 0, -65536) when i is 2.
        go2.values[0] = go2.values[0] >> 12;
        go2.values[1] = go2.values[1] >> 12;
        go2.values[2] = go2.values[2] >> 12;
        if(i != 2)
        {
            TileImage.normalize(go);
            GameObject go3 = (GameObject)go.refs[3];
            GameObject go4 = (GameObject)go.refs[1];
            GameObject go5 = (GameObject)go.refs[3];
            int j1 = go5.values[0];
            int k1 = go5.values[1];
            int l1 = go5.values[2];
            GameObject go6;
            // Takes a spare vector from the pool while one is left; otherwise it allocates one.
            if(GameCanvas.poolTop >= 0)
                go6 = GameCanvas.pool[GameCanvas.poolTop--];
            else
                go6 = new GameObject(68);
            rotateVector(go6, j1, k1, l1, 16, go4);
            GameCanvas.copyVector(go6, go3);
        }
        ((GameObject)go.refs[3]).values[0] = -((GameObject)go.refs[3]).values[0];
        ((GameObject)go.refs[3]).values[1] = -((GameObject)go.refs[3]).values[1];
        ((GameObject)go.refs[3]).values[2] = -((GameObject)go.refs[3]).values[2];
        return (GameObject)go.refs[3];
    }

    public static boolean intersects(int i, int j, int k, int l, int i1, int j1, int k1, GameObject go)
    {
        int l1 = k - i1;
        int i2 = l - j1;
        int j2 = (int)((long)l1 * l1 >> 16) + (int)((long)i2 * i2 >> 16);
        int k2 = i1 - i;
        int l2 = j1 - j;
        int i3 = (int)((long)k2 * k2 >> 16) + (int)((long)l2 * l2 >> 16);
        boolean flag;
        // Tests whether segment (i, j)–(k, l) comes within squared distance k1 of point (i1, j1);
        // all squares are 16.16. An endpoint strictly inside k1 gives true at once.
        if(j2 >= k1 && i3 >= k1)
        {
            int j3 = k - i;
            int k3 = l - j;
            int l3 = (int)((long)j3 * j3 >> 16) + (int)((long)k3 * k3 >> 16);
            // With neither end inside, a segment whose squared length is below k1 is reported as
            // not intersecting.
            if(l3 < k1)
            {
                flag = false;
            } else
            {
                int i4 = (int)((long)(i - k) * (i1 - k) >> 16) + (int)((long)(j1 - l) * (j - l) >> 16);
                boolean flag1 = (int)((long)k2 * j3 >> 16) + (int)((long)l2 * k3 >> 16) >= 0;
                boolean flag2 = i4 >= 0;
                // flag1 and flag2 agree only when the point projects between the endpoints;
                // otherwise the nearest point is an endpoint, already known to be outside.
                if(flag1 != flag2)
                {
                    flag = false;
                } else
                {
                    // j4 is the distance from (i, j) to the projection, by the law of cosines:
                    // (|start-point|² + |segment|² - |end-point|²) / (2 |segment|). Example:
                    // segment (0,0)–(4,0) and point (2,1) give (5 + 16 - 5) / 8 = 2, and 5 - 2² =
                    // 1 is the squared perpendicular distance.
                    int j4 = (int)(((long)(i3 + l3 - j2) << 16) / (TileImage.computeSqrt(16, l3) << 1));
                    flag = i3 - (int)((long)j4 * j4 >> 16) <= k1;
                }
            }
        } else
        {
            flag = true;
        }
        return flag;
    }

    public static void aimTowardNearest(GameObject go)
    {
        GameObject go1 = TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]);
        GameObject go2 = (GameObject)go1.refs[5];
        GameObject go3 = (GameObject)go1.refs[4];
        Sprite sprite = ((Sprite[])go3.refs[0])[0];
        int i = sprite.screenX;
        int j = sprite.screenY;
        Sprite sprite1 = null;
        int k = Integer.MAX_VALUE;
        // Index 0 is the sprite aimed from, so the search stops at 1.
        for(int l = go2.values[6] - 1; l > 0; l--)
        {
            Sprite sprite2 = ((Sprite[])go3.refs[0])[l];
            if((sprite2.flags & 7) != 0 && canAttach(l, go2))
            {
                int i1 = i - sprite2.screenX;
                int j1 = j - sprite2.screenY;
                int k1 = (int)((long)i1 * i1 >> 16) + (int)((long)j1 * j1 >> 16);
                if(k1 < k)
                {
                    sprite1 = sprite2;
                    k = k1;
                }
            }
        }

        if(sprite1 != null)
        {
            Sprite sprite3 = ((Sprite[])((GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4]).refs[0])[0];
            int l1 = sprite3.screenX;
            int i2 = sprite3.screenY;
            int j2 = l1 - sprite1.screenX;
            int k2 = i2 - sprite1.screenY;
            ((GameObject)go.refs[1]).values[0] = j2;
            ((GameObject)go.refs[1]).values[2] = k2;
            int l2 = GameCanvas.magnitude((GameObject)go.refs[1]);
            // i3 is the dot product with (0, 1.0), i.e. k2; the angle from angleOf is negated when
            // j2 is negative, so left and right mirror.
            int i3 = (int)(0L * j2 >> 16) + (int)((long)65536 * k2 >> 16);
            if(l2 != 0)
            {
                int j3 = GameObject2.scaleValue((int)(((long)i3 << 16) / l2));
                int k3 = j3;
                if(j2 < 0)
                    k3 = -j3;
                MidletMain.setRotation(k3, (GameObject)go.refs[0]);
            }
        }
    }

    public static void readFields(GameObject go, GameObject go1)
    {
        switch(go1.count)
        {
        case 5: // '\005'
            GameObject2.readHeader(go, go1);
            return;

        case 15: // '\017'
        {
            byte abyte0[] = readBytes(GameCanvas.readInt(go), go);
            go1.refs[0] = abyte0;
            return;
        }

        case 26: // '\032'
        {
            go1.values[1] = GameCanvas.readInt(go);
            int i = go1.values[1];
            byte abyte1[] = new byte[i * 4];
            MidletMain.readFully(abyte1, 0, i * 4, (GameObject)go.refs[1]);
            int ai[] = new int[i];
            int j = 0;
            int k = 0;
            int l = i << 2;
            // big-endian 32-bit values
            while(k < l)
            {
                int i1 = k + 1;
                int j1 = i1 + 1;
                // The top byte needs no mask because << 24 drops its sign bits. Example: bytes 01
                // 02 03 04 give 0x01020304.
                int k1 = (abyte1[i1] & 0xff) << 16 | abyte1[k] << 24 | (abyte1[j1] & 0xff) << 8;
                int l1 = j1 + 1;
                k = l1 + 1;
                ai[j] = k1 | abyte1[l1] & 0xff;
                j++;
            }
            go1.refs[0] = ai;
            return;
        }

        case 47: // '/'
        {
            initFrom(go, go1);
            int i2 = GameCanvas.readInt(go);
            go1.sequence[4] = (short)(MidletMain.readBoolean(go) ? 1 : 0);
            go1.sequence[3] = (short)(MidletMain.readBoolean(go) ? 1 : 0);
            // A negative step index leaves the selection unset.
            if(i2 >= 0)
                setStep(i2, false, go1);
            return;
        }

        case 53: // '5'
            TileImage.copyState(go, go1);
            return;

        case 77: // 'M'
            initFrom(go, go1);
            return;

        case 80: // 'P'
        {
            MidletMain.readHeader(go, go1);
            GameObject go2 = (GameObject)readObject((byte)-58, true, false, go);
            go1.refs[4] = go2;
            go1.sequence[1] = (short)(MidletMain.readBoolean(go) ? 1 : 0);
            go1.sequence[3] = (short)(MidletMain.readBoolean(go) ? 1 : 0);
            go1.sequence[2] = (short)(MidletMain.readBoolean(go) ? 1 : 0);
            go1.sequence[5] = GameCanvas.readByte(go);
            go1.sequence[4] = GameCanvas.readByte(go);
            return;
        }

        case 103: // 'g'
        {
            go1.refs[2] = null;
            GameObject2.readHeader(go, go1);
            TileImage tileimage = (TileImage)readObject((byte)-57, true, false, go);
            go1.refs[3] = tileimage;
            go1.values[0] = GameCanvas.readInt(go);
            GameObject2.setTile(go1.values[0], go1);
            return;
        }

        case 118: // 'v'
        {
            TileImage.copyState(go, go1);
            go1.refs[3] = null;
            MidletMain atlas = (MidletMain)readObject((byte)6, false, false, go);
            go1.refs[3] = atlas;
            GameObject2 gameobject2 = (GameObject2)readObject((byte)21, false, false, go);
            go1.refs[2] = gameobject2;
            go1.state = GameCanvas.readByte(go);
            readShort(go);
            go1.flags = (short)(MidletMain.readBoolean(go) ? 1 : 0);
            GameObject2.updateText(go1);
            if(go1.flags == 0)
                buildPalette(true, go1);
            return;
        }

        case 133: 
        {
            go1.values[2] = GameCanvas.readInt(go);
            go1.mode = (short)(MidletMain.readBoolean(go) ? 1 : 0);
            go1.values[1] = GameCanvas.readInt(go);
            Vector vector = (Vector)go1.refs[0];
            int j2 = GameCanvas.readInt(go);
            // The vector is emptied first, so it ends with exactly j2 entries from the stream.
            vector.removeAllElements();
            vector.ensureCapacity(j2);
            for(int k2 = 0; k2 < j2; k2++)
                vector.addElement((GameObject)readObject((byte)-1, true, false, go));

            go1.index = 0;
            return;
        }

        case 139: 
        {
            TileImage.copyState(go, go1);
            short word0 = readShort(go);
            // Example: 0x07E0 gives red 7, green 255, blue 7. OR-ing 7 or 3 into the low bits lets
            // full channels reach 255 and keeps empty ones above 0.
            short aword0[] = (short[])go1.refs[2];
            // expand RGB565 to 8 bits per channel
            GameObject2.copyVec(GameObject2.makeVec3((short)((word0 & 0xf800) >> 8 | 7), (word0 & 0x7e0) >> 3 | 3, (short)((word0 & 0x1f) << 3 | 7)), aword0);
            return;
        }

        default:
            MidletMain.readHeader(go, go1);
            return;
        }
    }

    /** Reads an object: tag 0 is a new object, 1 is null, larger values refer back to one read before. */
    public static Object readObject(byte byte0, boolean flag, boolean flag1, GameObject go)
    {
        short word0 = readShort(go);
        Object obj;
        if(word0 == 0)
        {
            // When flag is set, the type byte comes from the stream; byte0 is used only when flag
            // is false.
            if(flag)
                byte0 = GameCanvas.readByte(go);
            // The slot index is taken before any nested read, so objects read inside this one get
            // higher indices. aobj[i] is filled only after this object's fields are read, so a
            // back-reference to index i from inside its own fields gets whatever the slot held
            // before.
            int i = go.values[2];
            go.values[2] = i + 1;
            Object aobj[] = (Object[])go.refs[4];
            switch(byte0)
            {
            case -4: 
                obj = new Short(readShort(go));
                break;

            case -3: 
                obj = new Byte(GameCanvas.readByte(go));
                break;

            case -2: 
                obj = new Boolean(MidletMain.readBoolean(go));
                break;

            case 1: // '\001'
            {
                GameObject go1 = new GameObject(5);
                readFields(go, go1);
                obj = go1;
                break;
            }

            case 2: // '\002'
            {
                TileImage tileimage = new TileImage(0);
                GameObject2.decodeTile(go, tileimage);
                obj = tileimage;
                break;
            }

            case 3: // '\003'
                // Reads readShort * 3 + 4 bytes, so a count of 2 reads 10 bytes.
                obj = readBytes(readShort(go) * 3 + 4, go);
                break;

            case 4: // '\004'
            {
                GameObject go2 = new GameObject(109);
                readFields(go, go2);
                obj = go2;
                break;
            }

            case 5: // '\005'
            {
                GameObject go3 = new GameObject(139);
                readFields(go, go3);
                obj = go3;
                break;
            }

            case 6: // '\006'
            {
                MidletMain atlas = new MidletMain();
                short word1 = readShort(go);
                atlas.data = null;
                atlas.data = readBytes(word1, go);
                obj = atlas;
                break;
            }

            case 7: // '\007'
            {
                GameObject go4 = new GameObject(118);
                readFields(go, go4);
                obj = go4;
                break;
            }

            case 8: // '\b'
            {
                GameObject go5 = new GameObject(103);
                readFields(go, go5);
                obj = go5;
                break;
            }

            case 9: // '\t'
            {
                TileImage tileimage1 = new TileImage(3);
                GameObject2.decodeTile(go, tileimage1);
                obj = tileimage1;
                break;
            }

            case 10: // '\n'
            {
                // Each entry is 8 shorts, the stride drawRun uses for glyph coordinates (index <<
                // 3).
                int j = readShort(go) << 3;
                short aword0[] = new short[j];
                for(int k = 0; k < j; k++)
                    aword0[k] = TileImage.readCompact(go);

                obj = aword0;
                break;
            }

            case 11: // '\013'
            {
                GameObject go6 = new GameObject(26);
                readFields(go, go6);
                obj = go6;
                break;
            }

            case 12: // '\f'
            {
                GameObject2 gameobject2 = new GameObject2(1);
                if(gameobject2.kind != 3)
                    MidletMain.readFont(go, gameobject2);
                else
                    GameCanvas.readFont(go, gameobject2);
                obj = gameobject2;
                break;
            }

            case 13: // '\r'
            {
                GameObject2 gameobject2_1 = new GameObject2(0);
                gameobject2_1.buffer = (short[])readObject((byte)10, false, false, go);
                // coords is sized from the stream, but only coords[0] is read here.
                gameobject2_1.coords = new short[GameCanvas.readInt(go)];
                gameobject2_1.coords[0] = readShort(go);
                obj = gameobject2_1;
                break;
            }

            case 14: // '\016'
            {
                TileImage tileimage2 = new TileImage(4);
                GameObject2.decodeTile(go, tileimage2);
                obj = tileimage2;
                break;
            }

            case 15: // '\017'
            {
                short aword1[] = new short[3];
                GameCanvas.readColor(go, aword1);
                obj = aword1;
                break;
            }

            case 16: // '\020'
            {
                GameObject go7 = new GameObject(80);
                readFields(go, go7);
                obj = go7;
                break;
            }

            case 17: // '\021'
            {
                GameObject go8 = new GameObject(47);
                readFields(go, go8);
                obj = go8;
                break;
            }

            case 18: // '\022'
            {
                GameObject go9 = new GameObject(77);
                readFields(go, go9);
                obj = go9;
                break;
            }

            case 19: // '\023'
            {
                GameObject go10 = new GameObject(133);
                readFields(go, go10);
                obj = go10;
                break;
            }

            case 20: // '\024'
                obj = new Integer(GameCanvas.readInt(go));
                break;

            case 21: // '\025'
            {
                GameObject2 gameobject2_2 = new GameObject2(3);
                if(gameobject2_2.kind != 3)
                    MidletMain.readFont(go, gameobject2_2);
                else
                    GameCanvas.readFont(go, gameobject2_2);
                obj = gameobject2_2;
                break;
            }

            default:
                // An unknown type still uses up a slot and stores null in it, so later indices
                // stay in step with the stream.
                obj = null;
                break;
            }
            aobj[i] = obj;
        } else
        if(word0 == 1)
        {
            obj = null;
        } else
        {
            // Back-references count from 2: tag t looks up index t - 2 across the tables in
            // go.refs[2] in order, then in the local table. Example: with tables of 5 and 3
            // entries, tag 9 gives index 7, which is entry 2 of the second table.
            short word2 = (short)(word0 - 2);
            int l = go.values[5];
            for(int i1 = 0; i1 < l; i1++)
            {
                GameObject go11 = ((GameObject[])go.refs[2])[i1];
                if(go11 != null)
                {
                    if(word2 < go11.values[3])
                        return ((Object[])go11.refs[3])[word2];
                    word2 -= go11.values[3];
                }
            }

            // An index past every shared table and past go.values[4] local entries yields null.
            if(word2 < go.values[4])
                obj = ((Object[])go.refs[4])[word2];
            else
                obj = null;
        }
        return obj;
    }

    public static void computeButtons(GameObject go)
    {
        if(GameCanvas.guardTurn)
            return;
        int i = ((GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[2]).values[0];
        int j = i;
        // Bits are only OR-ed into values[3] and values[5]; clearing them is left to the caller.
        if(go.values[1] == 0 && go.values[4] == 18)
        {
            go.values[5] = go.values[5] | 0x20;
            if(go.values[7] == 2)
                go.values[3] = go.values[3] | 0x200;
            else
                go.values[3] = go.values[3] | 0x100;
        }
        if(((boolean[])go.refs[0])[0])
        {
            if(go.values[7] == 2)
            {
                go.values[5] = go.values[5] | 1;
                go.values[3] = go.values[3] | 0x200;
            } else
            {
                go.values[5] = go.values[5] | 0x10;
                go.values[3] = go.values[3] | 0x100;
            }
        }
        if(go.values[7] == 2)
        {
            if(((boolean[])go.refs[0])[8])
            {
                go.values[5] = go.values[5] | 2;
                go.values[3] = go.values[3] | 0x400;
            }
            if(go.values[0] > 0 && !((boolean[])go.refs[0])[0])
            {
                if(go.values[2] > 0 && !((boolean[])go.refs[0])[8])
                {
                    go.values[3] = go.values[3] | 1;
                    return;
                }
                go.values[3] = go.values[3] | 2;
                return;
            }
            go.values[3] = go.values[3] | 2;
            go.values[3] = go.values[3] | 0x200;
            return;
        }
        if(((boolean[])go.refs[0])[8] && TileImage.getSlot(TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5])) != 2)
        {
            boolean flag = go.alpha != 0 && go.visible != 0 && !((boolean[])go.refs[0])[0];
            go.values[3] = go.values[3] | (flag ? 4 : 8);
            go.values[5] = go.values[5] | (flag ? 256 : 512);
            return;
        }
        go.values[3] = go.values[3] | (go.alpha != 0 && go.originY != 0 && !((boolean[])go.refs[0])[0] ? 1 : 2);
        // With no zone selected (i == -1) the side comes from dominantSide, which may also set
        // mode.
        if(i == -1)
            j = dominantSide(go);
        if(j == 0)
            go.values[3] = go.values[3] | 0x20;
        else
        if(j == 1)
            go.values[3] = go.values[3] | 0x10;
        else
            go.values[3] = go.values[3] | 0x40;
        if(go.alpha == 0)
            go.values[3] = go.values[3] | 0x100;
    }

    public static void updateSpeed(GameObject go)
    {
        if(GameCanvas.guardMenu)
            return;
        GameObject go1 = (GameObject)((GameObject)((GameObject)go.refs[2]).refs[2]).refs[0];
        int i = (int)((long)go1.values[2] * 19512 >> 16);
        // 205887 / 65536 ≈ 3.14159, so the cos argument reaches 205887 when values[1] is 600.
        // values[1] * 205887 stays within int only up to values[1] = 10430.
        int j = 65536 - MidletMain.cos(16, go.values[1] * 205887 / 600);
        int k = go.values[1] - 300;
        int l = MidletMain.cos(16, 205887 * k / 600);
        int i1;
        // Below 300 only j is used. From 300 to 600 the result blends linearly toward l, whose
        // weight reaches 1 at 600; beyond 600 only l is used. Example: values[1] = 450 gives j1 =
        // 32768, an even mix.
        if(go.values[1] < 300)
        {
            i1 = j;
        } else
        if(go.values[1] < 600)
        {
            // blend between both curves
            int j1 = (k << 16) / 300;
            i1 = (int)((long)(65536 - j1) * j >> 16) + (int)((long)j1 * l >> 16);
        } else
        {
            i1 = l;
        }
        // The result is scaled by i (values[2] times 19512 / 65536 ≈ 0.298) and offset by 2168
        // raw.
        go1.values[0] = (int)((long)i1 * i >> 16) + 2168;
        go1.index = 1;
    }

    public static void layoutItems(int i, GameObject go)
    {
        GameObject go1 = ((GameObject[])go.refs[18])[i];
        GameObject go2 = (GameObject)go.refs[2];
        GameObject go3 = (GameObject)GameObject2.nextItem(7, go2);
        GameCanvas.setText(new MidletMain((MidletMain)go1.refs[3]), go3);
        TileImage.showText(new MidletMain((MidletMain)go1.refs[4]), (GameObject)go.refs[13]);
        GameObject go4 = (GameObject)GameObject2.nextItem(9, go2);
        GameCanvas.setText(new MidletMain((MidletMain)go1.refs[2]), go4);
        GameObject go5 = (GameObject)GameObject2.nextItem(4, go2);
        GameObject go6 = (GameObject)GameObject2.nextItem(5, go2);
        GameObject go7 = (GameObject)GameObject2.nextItem(6, go2);
        GameObject go8 = (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[9];
        if(GameCanvas.isVisible(go6))
            GameObject2.removeChild(go5, 0);
        if(GameCanvas.isVisible(go7))
            GameObject2.removeChild(go5, 0);
        MidletMain atlas = (MidletMain)go1.refs[1];
        int j = 0;
        if(go8.values[2] != 0 && TileImage.isDisabled())
        {
            MidletMain atlas1 = GameCanvas.toByteString("MG_BUYURI_");
            if(GameObject2.hasName(GameCanvas.decode(TileImage.appendBytes(atlas.data, atlas1))))
                j = -22;
        }
        GameObject2.setAlpha((byte)j, go6);
        int k = 0;
        // go6 goes to position 0, so go7 follows at 1 when go6 is present and at 0 otherwise.
        if(j != 0)
        {
            k = 1;
            GameObject2.insertChild(go5, go6, 0);
        }
        MidletMain atlas2 = (MidletMain)go1.refs[1];
        int l = 0;
check:
        {
            if(go8.values[2] != 0)
            {
                if(TileImage.isDisabled())
                {
                    MidletMain atlas3 = GameCanvas.toByteString("MG_CATURI_");
                    if(GameObject2.hasName(GameCanvas.decode(TileImage.appendBytes(atlas2.data, atlas3))))
                    {
                        l = -23;
                        break check;
                    }
                }
                if(go8.values[2] == 2)
                    l = 0;
                else
                    l = -16;
            }
        }
        GameObject2.setAlpha((byte)l, go7);
        if(l != 0)
            GameObject2.insertChild(go5, go7, k);
        if(go5.values[1] > 0)
        {
            setStep(0, false, go5);
            MidletMain.setFlagsAll(true, MidletMain.getChildAt(0, go5));
            if(go5.values[1] > 1)
                MidletMain.setFlagsAll(false, MidletMain.getChildAt(1, go5));
            GameCanvas.setVisible(true, (GameObject)go.refs[7]);
            setActive(true, (GameObject)go.refs[4]);
            return;
        }
        GameCanvas.setVisible(false, (GameObject)go.refs[7]);
        setActive(false, (GameObject)go.refs[4]);
    }

    /** Adds a dirty rectangle, merging it into one of at most three. */
    public static void packRects(short word0, short word1, short word2, short word3, GameObject go)
    {
        // Empty or negative rectangles are dropped. refs[3], refs[4], refs[5] and refs[2] hold x,
        // y, width and height, refs[0] holds the areas, and values[2] is the count, at most 3.
        if(word2 > 0 && word3 > 0)
        {
            int i = 0;
            short bestX = 0;
            short bestY = 0;
            short bestW = 0;
            short bestH = 0;
            int j = 2000000;
            int k = 0;
            int l = 1;
            int i1 = word2 * word3;
            int ai[] = (int[])go.refs[0];
            int j1 = go.values[2];
            for(int k1 = 0; k1 < j1; k1++)
            {
                short x = ((short[])go.refs[3])[k1];
                short y = ((short[])go.refs[4])[k1];
                short w = ((short[])go.refs[5])[k1];
                short h = ((short[])go.refs[2])[k1];
                short left = word0;
                if(x < word0)
                    left = x;
                short top = word1;
                if(y < word1)
                    top = y;
                short right = (short)(x + w);
                short right1 = (short)(word0 + word2);
                if(right > right1)
                    right1 = right;
                short width = (short)(right1 - left);
                short bottom = (short)(y + h);
                short bottom1 = (short)(word1 + word3);
                if(bottom > bottom1)
                    bottom1 = bottom;
                short height = (short)(bottom1 - top);
                int l1 = width * height;
                // Merges into the first rectangle whose union exceeds the two areas by at most
                // values[1]. Example: (0,0,10,10) and (10,0,10,10) give a 20 by 10 union of 200,
                // an excess of 0.
                if(l1 - (((int[])go.refs[0])[k1] + i1) <= go.values[1])
                {
                    ((short[])go.refs[3])[k1] = left;
                    ((short[])go.refs[4])[k1] = top;
                    ((short[])go.refs[5])[k1] = width;
                    ((short[])go.refs[2])[k1] = height;
                    ai[k1] = l1;
                    return;
                }
                if(l1 < j)
                {
                    j = l1;
                    bestX = left;
                    bestY = top;
                    bestW = width;
                    bestH = height;
                    k = k1;
                }
            }

            // With fewer than three entries, a new rectangle is appended rather than merged.
            if(j1 < 3)
            {
                ((short[])go.refs[3])[j1] = word0;
                ((short[])go.refs[4])[j1] = word1;
                ((short[])go.refs[5])[j1] = word2;
                ((short[])go.refs[2])[j1] = word3;
                ai[j1] = word2 * word3;
                go.values[2] = go.values[2] + 1;
                return;
            }
            // With all three in use, picks the smallest union among merging the new rectangle into
            // one entry and merging two entries together. A pair wins only when strictly smaller,
            // and the new rectangle then takes the freed slot l.
            for(int i2 = 0; i2 < 2; i2++)
            {
                for(int j2 = i2 + 1; j2 < 3; j2++)
                {
                    short x1 = ((short[])go.refs[3])[i2];
                    short y1 = ((short[])go.refs[4])[i2];
                    short w1 = ((short[])go.refs[5])[i2];
                    short h1 = ((short[])go.refs[2])[i2];
                    short x2 = ((short[])go.refs[3])[j2];
                    short y2 = ((short[])go.refs[4])[j2];
                    short w2 = ((short[])go.refs[5])[j2];
                    short h2 = ((short[])go.refs[2])[j2];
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
                    int k2 = width * height;
                    if(k2 < j)
                    {
                        i = 1;
                        j = k2;
                        bestX = left;
                        bestY = top;
                        bestW = width;
                        bestH = height;
                        k = i2;
                        l = j2;
                    }
                }

            }

            ((short[])go.refs[3])[k] = bestX;
            ((short[])go.refs[4])[k] = bestY;
            ((short[])go.refs[5])[k] = bestW;
            ((short[])go.refs[2])[k] = bestH;
            ai[k] = j;
            if(i != 0)
            {
                ((short[])go.refs[3])[l] = word0;
                ((short[])go.refs[4])[l] = word1;
                ((short[])go.refs[5])[l] = word2;
                ((short[])go.refs[2])[l] = word3;
                ai[l] = word2 * word3;
            }
        }
    }

    public static void fixPath(GameObject go)
    {
        for(int i = go.values[0] - 1; i >= 0; i--)
        {
            int ai[] = ((int[][])go.refs[6])[i];
            int j = ai[0] - ai[2];
            int k = ai[1] - ai[3];
            int l = TileImage.applyTransform(j, k, go);
            // Segments are walked last to first. A first segment no longer than 2168 raw (about
            // 0.033) clears flag 0 instead of moving.
            if(i == 0 && l <= 2168)
            {
                ((boolean[])go.refs[0])[0] = false;
            } else
            {
                int i1 = 2168;
                int j1 = 2168;
                // (i1, j1) is a step of 2168 along (j, k): a segment of length 1.0 along x gives
                // (2168, 0). A zero-length segment keeps (2168, 2168).
                if(l != 0)
                {
                    i1 = (int)(((long)(int)((long)2168 * j >> 16) << 16) / l);
                    j1 = (int)(((long)(int)((long)2168 * k >> 16) << 16) / l);
                }
                // Flagged later segments keep their start and get a doubled step; every other
                // segment moves its start by one step.
                if(i != 0 && GameCanvas.hasFlag(i + 1, go) && go.index == 0)
                {
                    i1 <<= 1;
                    j1 <<= 1;
                } else
                {
                    ai[0] -= i1;
                    ai[1] -= j1;
                }
                if(i == 0 && go.index != 0)
                {
                    ai[2] += i1;
                    ai[3] += j1;
                } else
                if(go.mode != 0)
                    GameObject2.clampPoint(ai, go);
            }
        }

    }

    public static void prepareTarget(GameObject go)
    {
        switch(go.count)
        {
        case 1: // '\001'
            go.refs[0] = GameCanvas.loadResource(65538, (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[4]);
            return;

        case 116: 
            go.refs[0] = GameCanvas.loadResource(0, (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[4]);
            return;

        case 48: // '0'
        case 93: // ']'
        case 130: 
            MidletMain.prepare(go);
            return;

        case 38: // '&'
            if(GameCanvas.guardMain)
                return;
            MidletMain.prepare(go);
            return;

        case 123: 
            go.refs[0] = GameCanvas.loadResource(32769, (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[4]);
            return;

        case 43: // '+'
        {
            TileImage.initialize(go);
            GameObject go1 = (GameObject)((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[8]).refs[1];
            // The shared slot is filled only once; later calls keep the first child found.
            if((GameObject)go1.refs[0] == null)
                go1.refs[0] = GameCanvas.loadResource(196614, (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[4]);
            return;
        }

        case 121: 
        {
            MidletMain.prepare(go);
            GameObject go2 = (GameObject)((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[8]).refs[1];
            if((GameObject)go2.refs[0] == null)
                go2.refs[0] = GameCanvas.loadResource(196614, (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[4]);
            return;
        }

        default:
            TileImage.initialize(go);
            return;
        }
    }

}
