import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameObject2 {

    public byte kind;
    public short[] coords;
    public short[] buffer;
    public GameObject head;
    public GameObject tail;
    public GameObject2 parent;
    public GameObject2 next;
    public TileImage image;
    public byte enabledFlag;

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

    public static void setActive(boolean flag, GameObject lc)
    {
        lc.alpha = (short)(flag ? 1 : 0);
    }

    public static GameObject buildItem(int i, GameObject lc) {
        GameObject lc1 = null;
        GameObject lc2 = null;
        GameObject lc3 = null;
        GameObject lc4 = null;
        GameObject lc5 = TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]);
        GameObject lc6 = (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5];
        switch(i)
        {
        case -78:
        case -53:
            TileImage.handleCommand(-99, lc);
            break;

        case -75:
        case -74:
        case -73:
        case -72:
            lc3 = new GameObject(105);
            MidletMain.setFields(11, 622611, 26 + (-72 - i), 23 + (-72 - i), 0, 7, -97, 6, lc3);
            break;

        case -67:
            lc3 = new GameObject(105);
            MidletMain.setFields(15, 622611, 18, 19, 0, 7, -97, 6, lc3);
            break;

        case -66:
        case -10:
            boolean flag = i == -10;
            lc1 = new GameObject(flag, 91);
            Sprite.setExtent(17, 557073, lc1);
            GameObject lc8 = new GameObject(123);
            lc1.refs[7] = lc8;
            break;

        case -45:
            TileImage.handleCommand(-47, lc);
            break;

        case -43:
            TileImage.handleCommand(25, lc);
            break;

        case -26:
            lc1 = new GameObject(93);
            Sprite.setExtent(2, 425997, lc1);
            break;

        case -14:
            lc2 = new GameObject(29);
            Sprite.setFields(25, 655380, -28, -97, 9, lc2);
            break;

        case -13:
            lc2 = new GameObject(29);
            Sprite.setFields(24, 655380, MidletMain.isSimple(lc5) ? -29 : -96, -97, 8, lc2);
            break;

        case -12:
            lc4 = new GameObject(137);
            Sprite.setExtent(9, 524304, lc4);
            break;

        case -11:
            lc4 = new GameObject(1, 88);
            Sprite.setExtent(10, 491535, lc4);
            GameObject lc10 = new GameObject(123);
            lc4.refs[7] = lc10;
            break;

        case -9:
            lc4 = new GameObject(59);
            Sprite.setExtent(19, 589842, lc4);
            GameObject lc13 = new GameObject(123);
            lc4.refs[7] = lc13;
            break;

        case -8:
            lc1 = new GameObject(lc5, 38);
            Sprite.setExtent(37, 688149, lc1);
            break;

        case -7:
            MidletMain.refreshPair(lc6);
            lc4 = new GameObject(43);
            Sprite.setExtent(7, 458766, lc4);
            GameObject lc12 = new GameObject(123);
            lc4.refs[7] = lc12;
            break;

        case -6:
            lc1 = new GameObject(121);
            Sprite.setExtent(3, 393228, lc1);
            break;

        case -5:
            lc2 = new GameObject(31);
            Sprite.setFields(5, 655380, -83, -84, 15, lc2);
            break;

        case -4:
            lc4 = new GameObject(76);
            Sprite.setExtent(18, 819225, lc4);
            GameObject lc11 = new GameObject(123);
            lc4.refs[7] = lc11;
            break;

        case -3:
            lc4 = new GameObject(76);
            Sprite.setExtent(6, 819225, lc4);
            GameObject lc9 = new GameObject(123);
            lc4.refs[7] = lc9;
            break;

        default:
            break;
        }
        if(lc2 != null)
            lc1 = lc2;
        else
        if(lc3 != null)
            lc1 = lc3;
        else
        if(lc4 != null)
            lc1 = lc4;
        else
        if(lc1 == null)
            lc1 = TileImage.findLinkedCommand(i, lc);
        return lc1;
    }

    public static void updateList(GameObject lc)
    {
        if(GameCanvas.guardPhysics)
            return;
        int i = lc.values[2] + lc.values[1];
        GameObject lc1 = (GameObject)((GameObject)lc.refs[9]).refs[4];
        for(int j = 0; j < lc1.values[0]; j++)
        {
            Sprite lb = ((Sprite[])lc1.refs[0])[j];
            int k = lb.id;
            boolean flag = lb.visible;
            if(flag && (lb.flags & 70) != 0)
            {
                if(lb.anchor != null)
                    markVisited(lb, lc);
                else
                    for(int l = 3; l >= 0; l--)
                    {
                        Sprite lb1 = ((Sprite[])lc1.refs[1])[l];
                        if(MidletMain.compareCell(k, lb1.id, i, lc))
                            GameCanvas.recordContact(lb1, lb, lc);
                    }

            }
            boolean flag1 = (lb.flags & 2112) != 0;
            if(!flag1)
            {
                for(int i1 = lc1.values[0] - 1; i1 > j; i1--)
                {
                    Sprite lb2 = ((Sprite[])lc1.refs[0])[i1];
                    boolean flag2 = (lb2.flags & 2112) != 0;
                    if(!flag2 && (flag || lb2.visible) && MidletMain.compareCell(k, lb2.id, i, lc))
                        TileImage.connectCells(lb, lb2, lc);
                }

                lb.visible = false;
            }
        }

    }

    public static boolean isFree(int i, GameObject lc)
    {
        Sprite lb = ((Sprite[])lc.refs[0])[i];
        int j = lb.screenX;
        int k = lb.screenY;
        if(j < 0 || j > lc.values[7] || k < 0 || k > lc.values[1])
            return false;
        for(int l = 0; l < lc.values[0]; l++)
        {
            if(l == i)
                continue;
            Sprite lb1 = ((Sprite[])lc.refs[0])[l];
            if((lb1.flags & 7) == 0)
                continue;
            int i1 = j - lb1.screenX;
            int j1 = k - lb1.screenY;
            if((int)((long)i1 * (long)i1 >> 16) + (int)((long)j1 * (long)j1 >> 16) < 286)
                return false;
        }

        return true;
    }

    public static void applyEffect(GameObject lc, GameObject lc1)
    {
        if(GameCanvas.guardDraw)
            return;
        boolean flag = ((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[12]).mode == 0;
        if(!flag)
        {
            int i = MidletMain.getCounter((GameObject)lc1.refs[9]);
            if(i == 3 || i == 4)
            {
                boolean flag1 = GameCanvas.isVisible((GameObject)lc1.refs[6]);
                if(flag1)
                {
                    short word0 = getPosX((GameObject)lc1.refs[6]);
                    short word1 = (short)(getPosY((GameObject)lc1.refs[6]) - lc1.sequence[1]);
                    MidletMain.drawImage((TileImage)lc1.refs[18], word0, word1, lc);
                }
                GameObject lc2 = (GameObject)((GameObject)lc1.refs[9]).refs[0];
                int j = lc2.values[0];
                int last = ((boolean[])lc2.refs[0])[0] ? 0 : 1;
                for(; j > last; j--)
                {
                    short word2 = GameCanvas.toScreenX(Sprite.getCell(j, 0, lc2), lc1);
                    short word3 = Sprite.getOffset(Sprite.getCell(j, 1, lc2), lc1);
                    short word4 = GameCanvas.toScreenX(Sprite.getCell(j, 2, lc2), lc1);
                    short word5 = Sprite.getOffset(Sprite.getCell(j, 3, lc2), lc1);
                    word3 = (short)(word3 - lc1.sequence[1]);
                    word5 = (short)(word5 - lc1.sequence[1]);
                    short aword0[] = GameCanvas.hasFlag(j, lc2) ? (short[])lc1.refs[35] : (short[])lc1.refs[36];
                    Sprite.drawLine(word2, word3, word4, word5, aword0, lc);
                }

            }
        }
    }

    public static void refresh(GameObject lc)
    {
        if(GameCanvas.guardPhysics)
            return;
        GameObject lc1 = (GameObject)((GameObject)lc.refs[9]).refs[4];
        for(int i = lc1.values[0] - 1; i >= 0; i--)
        {
            Sprite lb = ((Sprite[])lc1.refs[0])[i];
            if(lb.dirty && (lb.flags & 70) != 0)
            {
                if((lb.flags & 7) != 0)
                {
                    moveNode(lc.values[1], lb);
                } else
                if((lb.flags & 64) != 0)
                {
                    GameCanvas.updateFlags(lb, (GameObject)lc.refs[9]);
                    lb.flags = 2048;
                    lb.dirty = false;
                    if((lb.flags & 64) == 0)
                        setValue(lb, lc.values[2], (GameObject)lc.refs[9]);
                }
                lc.index = 0;
            }
        }

    }

    public static void tick(int i, GameObject lc)
    {
        if(GameCanvas.guardPhysics)
            return;
        int j = (int)System.currentTimeMillis();
        GameObject lc1 = (GameObject)lc.refs[10];
        int k = lc1.values[1] - lc1.values[2];
        int l = i / 32 + 1;
        while(lc.index == 0 && !Sprite.isReady((GameObject)lc.refs[10]) && TileImage.checkTimeout(j, k, l, lc))
        {
            lc.index = 1;
            if(lc.values[1] <= 66)
                lc.values[1] = 2097;
            refresh(lc);
            updateList(lc);
            if(!MidletMain.isEmpty((GameObject)lc.refs[1]))
            {
                MidletMain.updateLinks(lc);
            } else
            {
                lc.values[2] = lc.values[2] + lc.values[1];
                lc.values[1] = 0;
            }
            if(lc.values[1] <= 66)
            {
                Sprite.updateAll(lc);
                Sprite.advanceFrame((GameObject)lc.refs[10]);
            }
        }
    }

    public static int interpolate(int i, int j, int k, GameObject lc)
    {
        int l = (int)(((long)(i - j) << 16) / k);
        int i1 = l;
        boolean flag = l < 0;
        if(flag)
            i1 = -l;
        if(i1 >= 0x40000)
        {
            if(flag)
                return 0;
            else
                return 0x10000;
        } else
        {
            int j1 = ((int[])((GameObject)lc.refs[1]).refs[0])[(i1 * 100 >> 16) / 10 * 10 + (i1 * 100 >> 16) % 10];
            return flag ? 0x10000 - j1 : j1;
        }
    }

    public static void updateFlags(GameObject lc, GameObject lc1)
    {
        if(GameCanvas.guardFoul)
            return;
        boolean flag = TileImage.isLimited((GameObject)lc.refs[1]);
        if(flag)
            lc1.values[5] |= 128;
        GameObject lc2 = (GameObject)lc.refs[1];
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
                                        lc1.values[5] |= 512;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static int scaleValue(int i)
    {
        if(i > 0x10000)
            i = 0x10000;
        else
        if(i < -0x10000)
            i = -0x10000;
        int j;
        if(i < 0)
            j = -(MidletMain.lookupIndex(16, -i) - 205887);
        else
            j = MidletMain.lookupIndex(16, i);
        return j;
    }

    public static void splitVector(int i, int j, int k, int l, GameObject lc, GameObject lc1, GameObject lc2)
    {
        int i1 = (int)((long)i * (long)k >> 16) + (int)((long)j * (long)l >> 16);
        byte byte0 = 16;
        lc.values[0] = (int)((long)i1 * (long)k >> byte0);
        lc.values[2] = (int)((long)i1 * (long)l >> byte0);
        lc1.values[0] = i - lc.values[0];
        lc1.values[2] = j - lc.values[2];
    }

    public static void updateSlot(int i, GameObject lc)
    {
        if(GameCanvas.guardDraw)
            return;
        int j = Sprite.readTrail(i, (GameObject)lc.refs[14], (GameObject)((GameObject)((GameObject)lc.refs[9]).refs[1]).refs[10]);
        int active = (j & 64) != 0 ? 1 : 0;
        boolean flag = (j & 2048) == 0;
        int k = ((GameObject)lc.refs[14]).values[0];
        int l = ((GameObject)lc.refs[14]).values[2];
        short word0 = GameCanvas.toScreenX(k, lc);
        short word1 = Sprite.getOffset(l, lc);
        GameObject lc1 = ((GameObject[])lc.refs[8])[i];
        if(GameCanvas.isVisible(lc1) != flag)
            GameCanvas.setVisible(flag, lc1);
        if(lc1.visible != active)
            Sprite.setFlagL(active != 0, lc1);
        if(flag)
        {
            lc1.index = (short)active;
            setPos(word0, word1, lc1);
        }
    }

    public static void updateState(GameObject lc)
    {
        if(GameCanvas.guardDraw)
            return;
        GameObject lc1 = (GameObject)((GameObject)lc.refs[9]).refs[0];
        boolean flag = false;
        if(((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[12]).mode != 0)
        {
            int i = MidletMain.getCounter((GameObject)lc.refs[9]);
            flag = (i == 3 || i == 4) && lc1.index != 0;
        }
        if(flag)
        {
            Sprite lb = (Sprite)lc1.refs[4];
            setPos(GameCanvas.toScreenX(lb.screenX, lc), Sprite.getOffset(lb.screenY, lc), (GameObject)lc.refs[6]);
        }
        GameCanvas.setVisible(flag, (GameObject)lc.refs[6]);
    }

    public static void setSelected(boolean flag, GameObject lc)
    {
        if(lc.sequence[1] == (flag ? 1 : 0))
            return;
        lc.sequence[1] = (short)(flag ? 1 : 0);
        if(flag)
        {
            switchTo(lc.values[1], true, lc);
            short aword0[] = (short[])lc.refs[8];
            short aword1[] = GameCanvas.makeBounds(GameCanvas.getWidth(lc), MidletMain.getHeight(lc));
            aword0[0] = aword1[0];
            aword0[1] = aword1[1];
            updateAnim(lc);
            return;
        }
        short aword2[] = GameCanvas.makeBounds(GameCanvas.getWidth(lc), MidletMain.getHeight(lc));
        short aword3[] = (short[])lc.refs[8];
        aword3[0] = aword2[0];
        aword3[1] = aword2[1];
    }

    public static int classifyDistance(Sprite lb)
    {
        int i = lb.dx;
        if(i < 0)
            i = -i;
        int j = lb.dy;
        if(j < 0)
            j = -j;
        boolean flag = i > 0x15555;
        if(!flag)
            flag = j > 0x15555;
        if(flag)
            return 2;
        flag = i > 43690;
        if(!flag)
            flag = j > 43690;
        if(flag)
            return 1;
        else
            return 0;
    }

    public static short readShort(GameObject lc)
    {
        return (short)((short)((GameCanvas.readByte(lc) << 8) & 65280) | GameCanvas.readByte(lc) & 0xff);
    }

    public static void setTimer(int i, GameObject lc)
    {
        lc.values[9] = i;
    }

    public static void setParent(GameObject lc, GameObject lc1)
    {
        if(lc1.count != 3)
        {
            if(lc1.refs[5] != null)
            {
                MidletMain.markDirtyWith(lc1.sequence[3], lc1);
                Sprite.setOffset(lc1.sequence[4], lc1);
            }
            if(lc1.refs[5] != null || lc != null)
            {
                processCommand(lc1);
                lc1.refs[5] = lc;
            }
            if(lc != null)
            {
                lc1.sequence[3] = TileImage.getLaneIndex(lc1);
                lc1.sequence[4] = computeSlotSize(lc1);
                lc1.values[2] = 25;
                lc1.values[0] = -1;
                lc1.values[1] = 0;
                if(!TileImage.fitsWidth(lc1))
                    TileImage.setTimer(1000, lc1);
            }
            return;
        }
        processCommand(lc1);
        lc1.refs[5] = lc;
    }

    public static void setAlpha(byte byte0, GameObject lc)
    {
        lc.sequence[4] = byte0;
    }

    public static void updateMarks(GameObject lc, GameObject lc1)
    {
        if(GameCanvas.guardFoul)
            return;
        GameObject lc2 = (GameObject)lc.refs[1];
        if((lc1.values[5] & 4) == 4 && lc1.refs[0] != null && lc.alpha != 0
                && (((boolean[])lc.refs[0])[((Sprite)lc1.refs[0]).id]
                    || TileImage.isLimited(lc2) && ((int[])lc2.refs[1])[1] == ((Sprite)lc1.refs[0]).id))
            lc1.values[5] |= 32;
    }

    public static void removeChild(GameObject lc, int i)
    {
        GameCanvas.setVisible(false, ((GameObject[])lc.refs[4])[i]);
        int j = lc.values[1];
        short word0 = MidletMain.getHeight(((GameObject[])lc.refs[4])[i]);
        for(; i < j - 1; i++)
        {
            ((GameObject[])lc.refs[4])[i] = ((GameObject[])lc.refs[4])[i + 1];
            TileImage.place((short)0, (short)(i * word0), ((GameObject[])lc.refs[4])[i]);
        }

        lc.values[1] = j - 1;
        TileImage.tallyOptions(lc);
        TileImage.applyScroll(lc);
    }

    public static short getPosX(GameObject lc)
    {
        return lc.originY;
    }

    public static GameObject[] createPair(GameObject lc)
    {
        GameObject pair[] = new GameObject[2];
        pair[0] = new GameObject(18, 122);
        pair[1] = new GameObject(365, 122);
        return pair;
    }

    public static short getPosY(GameObject lc)
    {
        return lc.flags;
    }

    public static void writeInt(int i, GameObject lc)
    {
        writeIntTo(i, lc);
    }

    public static void insertChild(GameObject lc, GameObject lc1, int i)
    {
        GameCanvas.setVisible(true, lc1);
        int j = lc.values[1];
        lc.values[1] = j + 1;
        short word0 = MidletMain.getHeight(lc1);
        for(; j > i; j--)
        {
            ((GameObject[])lc.refs[4])[j] = ((GameObject[])lc.refs[4])[j - 1];
            TileImage.place((short)0, (short)(j * word0), ((GameObject[])lc.refs[4])[j]);
        }

        ((GameObject[])lc.refs[4])[i] = lc1;
        TileImage.place((short)0, (short)(i * word0), lc1);
        TileImage.tallyOptions(lc);
        TileImage.applyScroll(lc);
    }

    public static int scaleSum(int i, GameObject lc)
    {
        int j = lc.values[0];
        int k = lc.values[1];
        int l = lc.values[2];
        return TileImage.computeSqrt(i, (int)((long)j * (long)j >> i) + (int)((long)k * (long)k >> i) + (int)((long)l * (long)l >> i));
    }

    public static int updateAndGetSize(GameObject lc)
    {
        if(GameCanvas.guardTurn)
            return 0;
        GameObject lc1 = TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]);
        int i = GameCanvas.getGameType((GameObject)lc.refs[2]);
        if(TileImage.getSlot(lc1) == 2)
            MidletMain.updateFlagsFor(lc);
        else
        if(i == 0)
            Sprite.computeButtons(lc);
        else
        if(i == 1)
            MidletMain.refreshState(lc);
        if(lc.values[5] != 0 && GameCanvas.isRootNode((GameObject)lc1.refs[2]))
            lc.values[5] |= 0x40000;
        if(lc.mode != 0)
            lc.values[5] |= 32768;
        TileImage.updateFlags(lc);
        return lc.values[3];
    }

    public static void linkNode(GameObject lc, GameObject lc1)
    {
        switch(lc1.count)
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
            GameObject lc2 = (GameObject)lc1.refs[1];
            if(lc2 != null)
            {
                MidletMain.setFlagAndMark(false, lc1);
                Sprite.unlink(lc1, lc2);
            }
            lc1.refs[1] = lc;
            if(lc != null)
            {
                GameObject lc3 = (GameObject)lc.refs[2];
                lc1.refs[0] = null;
                if(lc3 != null)
                    lc3.refs[0] = lc1;
                else
                    lc.refs[3] = lc1;
                lc.refs[2] = lc1;
                GameCanvas.updateNode(lc1);
                MidletMain.setFlagAndMark(true, lc1);
            }
            return;

        case 123:
            if(lc1.refs[1] != null)
                linkNode(lc, (GameObject)lc1.refs[1]);
            return;
        }
        if(lc1.refs[5] != null)
            linkNode(lc, (GameObject)lc1.refs[5]);
    }

    public static void closeStream(GameObject lc)
    {
        if(lc.count != 35)
        {
            Sprite.acquireLock();
            GameObject lc1 = (GameObject)MidletMain.getOrCreateRoot().refs[0];
            TileImage.removeChild(lc, lc1);
            try
            {
                ((Player)lc.refs[2]).close();
            }
            catch(Exception ignored) { }
            lc.refs[2] = null;
            releaseCounter();
            return;
        }
        if((byte)lc.mode != 0)
        {
            int i = (int)crc32((byte[])lc.refs[0], GameCanvas.readPos(), lc.values[2] - GameCanvas.readPos());
            lc.values[1] = 0;
            writeIntTo(i, lc);
            Sprite.readRecord((MidletMain)lc.refs[2], (byte[])lc.refs[0], lc.values[2], true);
        }
        lc.refs[0] = null;
        lc.refs[2] = null;
    }

    public static void seekTo(int i, GameObject gameobject)
    {
        if(gameobject.count != 122)
        {
            int total = countLeaves(gameobject);
            int blockSize = gameobject.values[3];
            int block;
            int offset;
            if(i >= total)
            {
                block = (total - 1) / blockSize;
                offset = total - block * blockSize;
            } else
            {
                block = i / blockSize;
                offset = i % blockSize;
            }
            if(block == gameobject.values[0] && offset >= gameobject.values[2])
            {
                offset -= gameobject.values[2];
            } else
            {
                gameobject.values[0] = block;
                MidletMain.updateDown(gameobject);
                openResource(gameobject.values[0], gameobject);
            }
            int skipped = 0;
            int step = -1;
            try
            {
                for(; skipped < offset && step != 0; skipped += step)
                    step = (int)((InputStream)gameobject.refs[2]).skip(offset - skipped);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            gameobject.values[2] += skipped;
            return;
        } else
        {
            gameobject.values[0] = i;
            return;
        }
    }

    public static boolean switchTo(int j, boolean flag, GameObject gameobject)
    {
        if(j == 0)
            return false;
        int i = GameCanvas.scaleRatio(j, gameobject);
        int k = gameobject.values[1];
        GameObject target = (GameObject)gameobject.refs[4];
        if(flag)
        {
            if(k == j)
            {
                gameobject.values[1] = 0;
                GameCanvas.sendEvent(target, -121, i, target);
            } else
            if(gameobject.sequence[3] != 0)
            {
                switchTo(k, true, gameobject);
            }
        } else
        if(k != 0)
        {
            switchTo(k, true, gameobject);
            if(gameobject.sequence[3] == 0)
                switchTo(j, false, gameobject);
        } else
        {
            gameobject.values[1] = j;
            gameobject.values[0] = 0x7fffffff;
            GameCanvas.sendEvent(target, -120, i, target);
            if((GameObject)gameobject.refs[4] == target)
                GameCanvas.sendEvent(target, -119, i, target);
        }
        return true;
    }

    public static void setVisibleRec(boolean flag, GameObject lc)
    {
        GameObject lc2 = null;
        short word0 = lc.count;
        if(word0 != 53 && word0 != 5 && word0 != 118 && word0 != 139 && word0 != 103)
        {
            if(!flag)
            {
                lc2 = MidletMain.getRoot();
                if((GameObject)lc2.refs[4] == lc)
                    TileImage.relinkChildren(lc2, MidletMain.getRoot());
            }
            for(GameObject lc1 = (GameObject)lc.refs[3]; lc1 != null; lc1 = (GameObject)lc1.refs[0])
                setVisibleRec(flag, lc1);

            GameCanvas.sendEvent(lc, -122, flag ? 1 : 0, lc);
            return;
        }
        if(!flag)
        {
            lc2 = MidletMain.getRoot();
            if((GameObject)lc2.refs[4] == lc)
                TileImage.relinkChildren(lc2, MidletMain.getRoot());
        }
    }

    private static int blendCost(Sprite lb, Sprite lb1, Sprite lb2, Sprite lb3, boolean flag, GameObject lc)
    {
        int i;
        int j;
        if(flag)
        {
            int k = TileImage.scoreCell(lb, lb1, lb2, false, lc);
            j = TileImage.scoreCell(lb1, lb2, lb3, true, lc);
            i = (int)((long)k * 45875L >> 16);
        } else
        {
            i = TileImage.scoreCell(lb, lb2, lb1, true, lc);
            j = TileImage.scoreCell(lb2, lb1, lb3, false, lc);
        }
        return (int)((long)(int)((long)i * (long)j >> 16) * 62259L >> 16);
    }

    public static void setHighlight(boolean flag, GameObject lc)
    {
        if(lc.count != 22)
        {
            boolean flag1 = lc.sequence[1] == 0;
            if(flag1)
                return;
            flag1 = (flag ? 1 : 0) == lc.sequence[2];
            if(!flag1)
            {
                lc.sequence[2] = (short)(flag ? 1 : 0);
                GameCanvas.sendEvent(lc, -125, flag ? 1 : 0, lc);
            }
            return;
        } else
        {
            if(lc.refs[0] == null)
                return;
            if(((GameObject)lc.refs[0]).sequence[1] == 0)
            {
                return;
            } else
            {
                setHighlight(flag, (GameObject)lc.refs[0]);
                return;
            }
        }
    }

    public static short nearestKnown(MidletMain label)
    {
        if(Sprite.strlen(label.data) < 2)
            return 1;
        MidletMain label1 = GameCanvas.toByteString(GameCanvas.toJavaString(label).toLowerCase());
        // separators removed before comparing: space, underscore, dash
        byte abyte0[] = {
            32, 95, 45
        };
        for(int i = 0; i < 3; i++)
        {
            byte byte0 = abyte0[i];
            int length = Sprite.strlen(label1.data);
            int l = -1;
            for(int j1 = 0; j1 < length; j1++)
            {
                if(label1.data[j1] == byte0)
                {
                    l = j1;
                    break;
                }
            }

            if(l != -1)
                GameCanvas.deleteBytes(l, 1, label1);
        }

        if(TileImage.sameBytes(GameCanvas.toByteString("menu"), label1))
            return 2;
        if(TileImage.sameBytes(GameCanvas.toByteString("engb"), label1))
            return 4101;
        if(TileImage.sameBytes(GameCanvas.toByteString("enus"), label1))
            return 8197;
        GameCanvas.copyString(GameCanvas.substringBytes(0, 2, label1), label1);
        if(TileImage.sameBytes(GameCanvas.toByteString(""), label1))
            return 4;
        if(TileImage.sameBytes(GameCanvas.toByteString(""), label1))
            return 5;
        if(TileImage.sameBytes(GameCanvas.toByteString(""), label1))
            return 6;
        if(TileImage.sameBytes(GameCanvas.toByteString(""), label1))
            return 8;
        if(TileImage.sameBytes(GameCanvas.toByteString(""), label1))
            return 9;
        return 1;
    }

    public static void initArray(int ai[], GameObject lc)
    {
        lc.refs[3] = new short[3];
        lc.refs[4] = new short[3];
        lc.refs[5] = new short[3];
        lc.refs[2] = new short[3];
        lc.refs[0] = new int[3];
        lc.values[0] = -1;
        lc.mode = 1;
        lc.refs[1] = MidletMain.copyTriple(ai);
        lc.refs[6] = makeVec4((short)0, (short)0, (short)ai[0], (short)ai[1]);
        lc.values[1] = ai[0];
    }

    public static void setTile(int i, GameObject lc)
    {
        TileImage tileimage = (TileImage)lc.refs[3];
        if(tileimage != null)
        {
            i %= tileimage.coords.length >> 3;
            lc.values[0] = i;
            short word0 = tileimage.coords[(i << 3) + 6];
            short word1 = tileimage.coords[(i << 3) + 7];
            if(lc.originX != 0)
                word0 = GameCanvas.getWidth(lc);
            if(lc.sequence[0] != 0)
                word1 = MidletMain.getHeight(lc);
            Sprite.setSize(word0, word1, lc);
        }
    }

    public static void openResource(int i, GameObject lc)
    {
        int k = lc.values[3];
        if(k > 0)
        {
            int j = lc.values[1] / k;
            lc.values[4] = i < j ? k : lc.values[1] - j * k;
        }
        lc.values[2] = 0;
        MidletMain name = (MidletMain)lc.refs[1];
        String path = GameCanvas.toJavaString(GameCanvas.concat(new MidletMain(i).data, name));
        Class resourceClass = System.out.getClass();
        InputStream resourceAsStream = resourceClass.getResourceAsStream(path);
        if(resourceAsStream == null)
        {
            lc.refs[2] = null;
            return;
        }
        lc.refs[2] = resourceAsStream;
    }

    public static void initBuffers(GameObject lc)
    {
        lc.values[3] = 0;
        lc.values[2] = 0;
        lc.refs[1] = new Sprite(18, 3);
        lc.values[0] = 0;
        lc.values[1] = 0;
        lc.refs[0] = new GameObject(68);
    }

    public static void selectItem(int i, boolean flag, boolean flag1, GameObject lc)
    {
        int j = lc.values[2];
        lc.values[2] = i;
        if(j >= 0)
            MidletMain.setMarked(false, ((GameObject[])lc.refs[4])[j]);
        GameObject lc1 = ((GameObject[])lc.refs[4])[i];
        Sprite.drawTo(lc1, false, (GameObject)lc.refs[7]);
        Sprite.setOn(true, flag1, lc1);
        TileImage.applyScroll(lc);
        if(flag)
            TileImage.relinkChildren(lc1, MidletMain.getRoot());
        lc.values[3] = lc.values[2];
    }

    public static void processCommand(GameObject lc)
    {
        switch(lc.count)
        {
        default:
            if(lc.values[3] != 0)
            {
                lc.values[3] = 0;
                Sprite.removeFromList(lc);
            }
            return;

        case 133:
            lc.values[2] = 0;
            lc.mode = 1;
            return;

        case 101:
            if(lc.refs[0] == null)
                return;
            Sprite.acquireLock();
            if(!GameCanvas.isSpecialState(lc) && !GameCanvas.hasPendingChange(lc))
            {
                releaseCounter();
                return;
            }
            TileImage.resetNode(lc);
            releaseCounter();
            return;
        }
    }

    public static void readHeader(GameObject lc, GameObject lc1)
    {
        TileImage.copyState(lc, lc1);
        TileImage tileimage = (TileImage)Sprite.readObject((byte)-20, true, false, lc);
        lc1.refs[2] = tileimage;
        byte bits = GameCanvas.readByte(lc);
        lc1.originX = (bits & 1) == 0 ? ((short) (0)) : ((short)1);
        lc1.sequence[0] = (bits & 2) == 0 ? ((short) (0)) : ((short)1);
        lc1.flags = (bits & 4) == 0 ? ((short) (0)) : ((short)1);
        lc1.state = (bits & 8) == 0 ? ((short) (0)) : ((short)1);
    }

    public static void appendChild(GameObject lc, GameObject lc1)
    {
        lc.values[2] = lc.values[2] + 1;
        if(lc1.refs[0] == null)
        {
            lc1.refs[0] = lc;
            lc1.refs[1] = lc;
        } else
        {
            lc.refs[0] = (GameObject)lc1.refs[1];
            lc1.refs[1] = lc;
        }
        lc1.values[0] = lc1.values[0] + 1;
    }

    public static void drawPart(int i, int j, int k, boolean flag, GameObject lc)
    {
        if(GameCanvas.guardRack)
            return;
        Sprite lb = ((Sprite[])lc.refs[0])[i];
        GameCanvas.placeBall(i, lb.screenX + j, lb.screenY + k, flag, false, lc);
    }

    public static int getFlags(Sprite lb)
    {
        if(lb.kind != 4)
            return lb.flags;
        int i = 0;
        if(lb.weight == 2)
            i = 0x10000;
        else
        if(lb.weight == 3)
            i = -65536;
        return i;
    }

    public static void moveBy(short word0, short word1, GameObject lc)
    {
        short word2 = lc.count;
        switch(word2)
        {
        default:
            lc.originX += word0;
            lc.sequence[0] += word1;
            GameCanvas.updateNode(lc);
            return;

        case 2:
        case 50:
            break;
        }
        lc.state += word0;
        lc.originX += word1;
    }

    public static boolean checkClear(int i, GameObject lc)
    {
        if(i == -1)
            return false;
        int k = 1;
        if(i == 1)
            k = 9;
        int j = k + 7;
        GameObject lc1 = (GameObject)((GameObject)lc.refs[2]).refs[4];
        for(; k < j; k++)
        {
            if((((Sprite[])lc1.refs[0])[k].flags & 7) != 0)
                return false;
        }

        return true;
    }

    public static void fillRect2(short word0, short word1, short word2, short word3, int i, int j, int k,
            GameObject lc)
    {
        if(lc.count != 50)
        {
            GameCanvas.fillRectColor((short)(word0 - lc.state), (short)(word1 - lc.originX), word2, word3, i, j, k, lc);
            return;
        } else
        {
            ((Graphics)lc.refs[7]).setColor(i, j, k);
            ((Graphics)lc.refs[7]).fillRect(word0, word1, word2, word3);
            return;
        }
    }

    private static int divideRatio(int i, int j, int k)
    {
        return (int)(((long)(-i - k) << 16) / (j - i));
    }

    public static void writeIntTo(int i, GameObject lc)
    {
        if(lc.count != 122)
        {
            byte abyte0[] = (byte[])lc.refs[1];
            abyte0[0] = (byte)(0xff & i >> 24);
            abyte0[1] = (byte)(0xff & i >> 16);
            abyte0[2] = (byte)(0xff & i >> 8);
            abyte0[3] = (byte)(0xff & i);
            GameCanvas.writeBytes(abyte0, 4, lc);
            return;
        } else
        {
            GameCanvas.writeShort((short)((i & 0xffff0000) >> 16), lc);
            GameCanvas.writeShort((short)(i & 0xffff), lc);
            return;
        }
    }

    public static void setValue(Sprite lb, int i, GameObject lc)
    {
        if(GameCanvas.guardMatch)
            return;
        if(lc.refs[5] != null)
            MidletMain.setTarget(lb, (GameObject)lc.refs[5]);
        ((int[])lc.refs[12])[lb.id] = i;
        MidletMain.markDirty(2, lb.id, 16, lc);
    }

    private static void applyQuad(int i, Sprite lb, Sprite lb1, Sprite lb2, GameObject lc, GameObject lc1)
    {
        MidletMain.initBody(i, lb, lb1, lb2, lc, lc1);
        setAimPoint(lb1, lb2, (Sprite)lc.refs[1], lc1);
        Sprite.setDir(lb, (Sprite)lc.refs[1], (GameObject)lc.refs[0]);
        lc.index = 1;
    }

    public static void applyForces(Sprite lb, Sprite lb1, int i, GameObject lc)
    {
        if(GameCanvas.guardPhysics)
            return;
        boolean flag = lb1.screenY >= 0x18000;
        GameCanvas.applyForces(lb, lb1, flag, i, (GameObject)lc.refs[9]);
        MidletMain.clampSprite(lb);
        MidletMain.clampSprite(lb1);
    }

    public static int countLeaves(GameObject lc)
    {
        short word0 = lc.count;
        if(word0 != 122)
        {
            if(word0 != 8)
                return lc.values[1];
            int i = 8;
            for(int j = 0; j < lc.values[0]; j++)
                i += countLeaves(((GameObject[])lc.refs[0])[j]);

            return i;
        }
        return 4 + countItems(lc);
    }

    public static void setLoop(boolean flag, GameObject lc)
    {
        Sprite.acquireLock();
        lc.index = (short)(flag ? 1 : 0);
        if(lc.refs[0] != null)
        {
            Player player = (Player)((GameObject)lc.refs[0]).refs[2];
            try
            {
                player.setLoopCount(flag ? -1 : 1);
            }
            catch(Exception ignored) { }
        }
        releaseCounter();
    }

    public static void setLevel(int i, GameObject lc)
    {
        if(lc.count != 55)
            setLevel(i, (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]);
        else
            lc.values[1] = i;
    }

    public static void setPos(short word0, short word1, GameObject lc)
    {
        short word2 = (short)(word0 - 4);
        short word3 = (short)(word1 - 4);
        short word4 = (byte)(lc.originY != word2 || lc.flags != word3 ? 1 : 0);
        lc.mode = word4;
        if(lc.mode != 0)
        {
            lc.originY = word2;
            lc.flags = word3;
        }
    }

    public static void setShort(short word0, GameObject lc)
    {
        if(lc.count != 135)
            lc.values[1] = MidletMain.insertBits(lc.values[1], word0, 16711680, 16);
        else
        if(Sprite.indexOfKey(word0, lc) != -1)
            lc.index = word0;
        else
            lc.index = 5;
    }

    public static void setSlot(int i, GameObject lc)
    {
        if(GameCanvas.guardDraw)
            return;
        if(i < 16)
            lc.refs[7] = ((GameObject[])lc.refs[8])[i];
        else
        if(i == 17)
            lc.refs[7] = (GameObject)lc.refs[6];
        else
        if(i == 18)
            lc.refs[7] = null;
    }

    public static long crc32(byte abyte0[], int startLine, int numLines)
    {
        // CRC-32 lookup table (reflected polynomial)
        long al[] = new long[256];
        for(int i = 0; i < 256; i++)
        {
            long l = i;
            for(int j1 = 0; j1 < 8; j1++)
                if((l & 1L) != 0L)
                    l = 0xedb88320L ^ l >> 1;
                else
                    l >>= 1;

            al[i] = l;
        }

        long l1 = 0xffffffffL;
        for(int k = startLine; k < numLines + startLine; k++)
            l1 = al[(int)(l1 ^ (long)abyte0[k]) & 0xff] ^ l1 >> 8;

        return l1 ^ 0xffffffffL;
    }

    public static void detach(GameObject lc)
    {
        if(lc.refs[17] != null)
        {
            lc.values[6] = ((GameObject)lc.refs[17]).values[2];
            lc.refs[17] = null;
        }
        GameCanvas.releaseResources(lc);
    }

    public static void clearSlots(GameObject lc)
    {
        if(GameCanvas.guardMain)
            return;
        for(int i = 0; i < 11; i++)
        {
            if(((GameObject[])lc.refs[8])[i] == null)
                continue;
            ((GameObject[])lc.refs[8])[i] = null;
            ((GameObject[])lc.refs[8])[i] = null;
        }

        lc.values[5] = -1;
    }

    public static boolean isEnabled(GameObject lc)
    {
        if(lc.count != 19)
            return (byte)lc.index != 6 && (byte)lc.index != 0;
        else
            return lc.refs[1] != null;
    }

    public static int countItems(GameObject lc)
    {
        if(lc.count != 26)
            return Sprite.extractBits(lc.values[1], 0xffffff, 0);
        return (int[])lc.refs[0] == null ? 0 : ((int[])lc.refs[0]).length;
    }

    public static boolean containsByte(byte byte0, GameObject lc)
    {
        for(int i = 0; ((MidletMain)lc.refs[0]).data[i] != 0; i++)
            if(((MidletMain)lc.refs[0]).data[i] == byte0)
                return true;

        return false;
    }

    public static int getByteAt(byte byte0, GameObject2 lc)
    {
        short word0 = (short)((byte0 & 0xff) - (lc.coords[1] & 0xff));
        if(word0 >= 0 && word0 < (lc.coords[2] & 0xff))
            return lc.coords[3 + word0] & 0xff;
        else
            return 255;
    }

    public static void updateAnim(GameObject lc)
    {
        short k = lc.count;
        if(k != 57)
        {
            if(k != 38)
                return;
            if(GameCanvas.guardMain)
                return;
            TileImage.handleAction(-9, lc);
            return;
        }
        TileImage.handleCommand(-98, (GameObject)((GameObject)lc.refs[9]).refs[3]);
    }

    public static short scaleShort(int i, GameObject lc)
    {
        return (short)((int)((long)lc.values[0] * (long)i >> 16) >> 16);
    }

    public static void setFrame(int i, GameObject lc)
    {
        if(lc.count != 38)
        {
            if(GameCanvas.guardMenu)
            {
                return;
            } else
            {
                setFrame(i, (GameObject)lc.refs[0]);
                return;
            }
        }
        if(GameCanvas.guardMain)
        {
            return;
        } else
        {
            lc.values[6] = i;
            return;
        }
    }

    public static void setFlag40(GameObject lc, GameObject lc1)
    {
        if(GameCanvas.guardFoul)
            return;
        if(lc.values[7] == 2)
            lc1.values[5] |= 0x40;
    }

    public static void setFlag400(GameObject lc, GameObject lc1)
    {
        if(GameCanvas.guardFoul)
            return;
        if(lc.alpha == 0)
            lc1.values[5] |= 0x400;
    }

    public static boolean hasNoChildren(GameObject lc)
    {
        boolean flag = lc.refs[0] == null;
        return flag && (isEnabled(lc) || lc.refs[3] != null);
    }

    public static GameObject getRoot()
    {
        return TileImage.obtainVector(0, 0, 0);
    }

    public static int getColor(Sprite lb)
    {
        if(GameCanvas.guardPhysics)
            return 0;
        return GameCanvas.isBall(lb) ? 64225 : 0xcccd;
    }

    public static void updateChildren(GameObject lc)
    {
        GameObject lc1 = (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[2];
        GameCanvas.setMode(Sprite.getChild(1, lc1), lc);
    }

    public static int computeSize(TileImage tileimage)
    {
        if(tileimage.visible)
            return tileimage.originX * ((((tileimage.width & 0xffff & 8064) >> 7) - 1 >> 3) + 1);
        else
            return tileimage.originX * 4;
    }

    private static void setPairValue(GameObject lc, int i, int j)
    {
        ((int[])lc.refs[0])[i * 2 + 1] = j;
    }

    public static boolean hasEntry(int i, GameObject lc)
    {
        return Sprite.extractBits(((int[])lc.refs[2])[Sprite.extractBits(i, 32767, 0)], 65535, 0) > 0;
    }

    public static void setSlotFlag(int i, boolean flag, GameObject lc)
    {
        if(i != -1)
            GameCanvas.setSlotFlag(i, flag, lc);
    }

    public static Object nextItem(int i, GameObject lc)
    {
        // -1 takes the next entry and advances the cursor
        if(i == -1)
        {
            int j = lc.values[1];
            lc.values[1] = j + 1;
            i = j;
        }
        return ((Object[])lc.refs[3])[i];
    }

    public static short matchCode(short word0)
    {
        short word1 = 1;
        for(int i = 0; i < 5; i++)
        {
            if(word0 == GameCanvas.knownCodes[i])
                return GameCanvas.knownCodes[i];
            if((word0 & 0xfff) == (GameCanvas.knownCodes[i] & 0xfff))
                word1 = GameCanvas.knownCodes[i];
        }

        return word1;
    }

    public static void setEnabled(boolean flag, GameObject lc)
    {
        lc.mode = (short)(flag ? 1 : 0);
        if(!flag)
            processCommand(((GameObject2)lc.refs[0]).tail);
    }

    public static void initChild(GameObject lc, GameObject lc1)
    {
        TileImage.resetState(lc1);
        lc1.refs[8] = new GameObject[16];
        lc1.refs[5] = new boolean[6];
        lc1.refs[9] = lc;
        TileImage.initNode(lc1);
    }

    public static short computeSlotSize(GameObject lc)
    {
        return GameCanvas.measure(childAt(0, (GameObject)lc.refs[5]));
    }

    public static void drawChildren(GameObject lc, GameObject lc1)
    {
        for(GameObject lc2 = (GameObject)lc1.refs[3]; lc2 != null; lc2 = (GameObject)lc2.refs[0])
        {
            if(GameCanvas.isVisible(lc2))
                MidletMain.drawChild(lc, lc2);
        }
    }

    public static void step(GameObject lc)
    {
        short k = lc.count;
        if(k != 60)
        {
            if(k != 27)
                return;
            int i = 1;
            int i1 = 15;
            GameObject lc1 = TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]);
            GameObject lc2 = (GameObject)lc1.refs[4];
            int i2 = lc.values[0];
            GameObject lc3 = (GameObject)lc1.refs[5];
            int y = GameCanvas.getGameType(lc1);
            if(y == 0 || y == 1)
            {
                boolean clear0 = checkClear(0, lc3);
                boolean clear1 = checkClear(1, lc3);
                boolean flag;
                if(i2 == 0)
                {
                    flag = clear0;
                    i1 = 7;
                } else
                {
                    flag = clear1;
                    if(i2 == 1)
                        i = 9;
                }
                if(flag || i2 == -1 && clear0 && clear1)
                {
                    i = 8;
                    i1 = 8;
                }
            }
            Sprite lb = ((Sprite[])lc2.refs[0])[0];
            GameObject lc4 = (GameObject)lc.refs[3];
            int i3 = i1;
            lc4.index = 0;
            GameObject lc5 = (GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4];
            // direct passes
            for(int i4 = i; i4 <= i3; i4++)
            {
                if(lb.id != i4 && TileImage.isKeyBound(i4))
                {
                    Sprite lb1 = ((Sprite[])lc5.refs[0])[i4];
                    for(int i5 = 0; i5 < 6; i5++)
                    {
                        Sprite lb2 = ((Sprite[])lc5.refs[2])[i5];
                        if(!GameCanvas.isAutoPlay() && TileImage.isTracing(lc))
                        {
                            setAimPoint(lb1, lb2, (Sprite)lc.refs[5], lc);
                            Sprite.aimAt(lb1, lc);
                        }
                        if(GameCanvas.canReach(lb, lb1, lb2, lc))
                        {
                            int score = TileImage.scoreDirect(lb, lb1, lb2, lc);
                            if(TileImage.canProceed(score, lc4))
                                applyQuad(score, lb, lb1, lb2, lc4, lc);
                        }
                    }
                }
            }

            GameObject lc6 = new GameObject(41);
            // two-step passes through a teammate
            if(i != i1)
            {
                int i4 = i;
                int i5 = i1;
                GameObject lc7 = (GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4];
                Sprite lb1 = ((Sprite[])lc7.refs[0])[0];
                for(int i6 = i; i6 < i5; i6++)
                {
                    if(TileImage.isKeyBound(i6))
                    {
                        Sprite lb2 = ((Sprite[])lc7.refs[0])[i6];
                        GameObject candidates[] = (GameObject[])lc.refs[4];
                        int count = 0;
                        GameObject lc8 = (GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4];
                        for(int i8 = i4; i8 <= i5; i8++)
                        {
                            if(i4 == i5 || i8 != 8)
                            {
                                Sprite lb3 = ((Sprite[])lc8.refs[0])[i8];
                                if((lb3.flags & 7) != 0 && lb2.id != i8)
                                {
                                    for(int i10 = 0; i10 < 6; i10++)
                                    {
                                        Sprite lb4 = ((Sprite[])lc8.refs[2])[i10];
                                        if(GameCanvas.canReach(lb2, lb3, lb4, lc))
                                        {
                                            applyQuad(TileImage.scoreDirect(lb2, lb3, lb4, lc), lb2, lb3, lb4, candidates[count], lc);
                                            count++;
                                        }
                                    }
                                }
                            }
                        }

                        int total = count;
                        for(int i9 = 0; i9 < total; i9++)
                        {
                            GameObject lc9 = ((GameObject[])lc.refs[4])[i9];
                            Sprite lb3 = ((Sprite[])lc7.refs[0])[i6];
                            Sprite lb4 = ((Sprite[])lc7.refs[0])[(byte)lc9.visible];
                            if(!GameCanvas.isAutoPlay() && TileImage.isTracing(lc))
                            {
                                setAimPoint(lb3, (Sprite)lc9.refs[1], (Sprite)lc.refs[5], lc);
                                Sprite.aimAt(lb3, lc);
                            }
                            if(GameCanvas.canReach(lb1, lb3, lb4, lc))
                            {
                                int score = (int)((long)TileImage.scoreDirect(lb1, lb3, lb4, lc) * (long)lc9.values[3] >> 16);
                                if(TileImage.canProceed(score, lc6))
                                    applyQuad(score, lb1, lb3, (Sprite)lc9.refs[1], lc6, lc);
                            }
                        }
                    }
                }

                if(lc6.index != 0 && TileImage.canProceed(lc6.values[3], (GameObject)lc.refs[3]))
                    GameCanvas.copyBest(lc6, (GameObject)lc.refs[3]);
            }
            // fallback: passes off the walls
            if(((GameObject)lc.refs[3]).index == 0)
            {
                GameObject lc7 = new GameObject(4);
                int i4 = i1;
                lc7.index = 0;
                GameObject lc8 = (GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4];
                for(int i5 = i; i5 <= i4; i5++)
                {
                    if(lb.id != i5 && TileImage.isKeyBound(i5))
                    {
                        Sprite lb1 = ((Sprite[])lc8.refs[0])[i5];
                        for(int i6 = 0; i6 < 6; i6++)
                        {
                            Sprite lb2 = ((Sprite[])lc8.refs[2])[i6];
                            if(!GameCanvas.isAutoPlay() && TileImage.isTracing(lc))
                            {
                                setAimPoint(lb1, lb2, (Sprite)lc.refs[5], lc);
                                Sprite.aimAt(lb1, lc);
                            }
                            for(int i7 = 0; i7 < 4; i7++)
                            {
                                Sprite lb3 = (Sprite)lc.refs[6];
                                Sprite lb4 = ((Sprite[])lc8.refs[1])[i7];
                                GameCanvas.project(lb1.screenX, lb1.screenY, lb2.worldX, lb2.worldY, lb4, lb3, lc);
                                GameObject lc9 = (GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4];
                                boolean reachable;
                                if(Sprite.edgeZone(lb3.screenX, lb3.screenY, lc9) != 7)
                                {
                                    reachable = false;
                                } else
                                {
                                    setAimPoint(lb1, lb3, (Sprite)lc.refs[5], lc);
                                    reachable = MidletMain.canPass(lb, lb1, lb3, true, lc) && MidletMain.canPass(lb1, lb3, lb2, false, lc);
                                }
                                if(reachable)
                                {
                                    int score = blendCost(lb, lb3, lb1, lb2, false, lc);
                                    if(TileImage.canProceed(score, lc7))
                                        TileImage.addSegment(score, lb, lb1, lb2, lb3, false, lc7, lc);
                                } else
                                if(lc7.index == 0 && !TileImage.isPathBlocked(lb, lb1, lc) && Sprite.edgeZone(lb3.worldX, lb3.worldY, lc8) == 7)
                                {
                                    TileImage.addSegment(0, lb, lb1, lb2, lb3, false, lc7, lc);
                                    lc7.values[2] = 49152;
                                }
                                setAimPoint(lb1, lb2, (Sprite)lc.refs[5], lc);
                                GameCanvas.project(lb.screenX, lb.screenY, ((Sprite)lc.refs[5]).screenX, ((Sprite)lc.refs[5]).screenY, lb4, lb3, lc);
                                GameObject lc10 = (GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4];
                                if(Sprite.edgeZone(lb3.screenX, lb3.screenY, lc10) == 7 && MidletMain.canPass(lb, lb3, lb1, false, lc)
                                        && MidletMain.canPass(lb3, lb1, lb2, true, lc))
                                {
                                    int score = blendCost(lb, lb3, lb1, lb2, true, lc);
                                    if(TileImage.canProceed(score, lc7))
                                        TileImage.addSegment(score, lb, lb1, lb2, lb3, true, lc7, lc);
                                } else
                                if(lc7.index == 0 && Sprite.edgeZone(lb3.worldX, lb3.worldY, lc8) == 7)
                                {
                                    TileImage.addSegment(0, lb, lb1, lb2, lb3, true, lc7, lc);
                                    lc7.values[2] = 49152;
                                }
                            }
                        }
                    }
                }

                GameCanvas.copyBest(lc7, (GameObject)lc.refs[3]);
            }
            GameObject lc7 = (GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4];
            boolean auto = GameCanvas.isAutoPlay();
            if(auto)
                Sprite.aimTowardNearest(lc);
            else
            if(TileImage.isTracing(lc))
                GameCanvas.placeBall(0, ((GameObject)lc.refs[3]).values[0], ((GameObject)lc.refs[3]).values[1], false, false, lc7);
            if(auto)
            {
                ((GameObject)lc.refs[0]).values[2] = 65536;
            } else
            {
                ((GameObject)lc.refs[0]).values[2] = ((GameObject)lc.refs[3]).values[2];
                short roll = Sprite.randomRange((short)0, (short)100);
                int i4 = ((int[])((GameObject)lc.refs[2]).refs[0])[lc.values[2] * 2 + 1] << 16;
                int i5 = ((int[])((GameObject)lc.refs[2]).refs[0])[lc.values[2] * 2] << 16;
                if(roll > (int)((long)((i4 - i5) / 100) * (long)(((GameObject)lc.refs[3]).values[3] * 100) >> 16) + i5 >> 16)
                {
                    short spread = Sprite.randomRange((short)0, (short)31457);
                    ((GameObject)lc.refs[0]).values[1] = spread;
                    ((GameObject)((GameObject)lc.refs[3]).refs[0]).values[0] = ((GameObject)((GameObject)lc.refs[3]).refs[0]).values[0] + 1311;
                    ((GameObject)((GameObject)lc.refs[3]).refs[0]).values[2] = ((GameObject)((GameObject)lc.refs[3]).refs[0]).values[2] + 1966;
                } else
                {
                    ((GameObject)lc.refs[0]).values[1] = 0;
                }
                int g = scaleSum(16, (GameObject)((GameObject)lc.refs[3]).refs[0]);
                if(g == 0)
                {
                    Sprite lb1 = ((Sprite[])((GameObject)TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]).refs[4]).refs[0])[(byte)((GameObject)lc.refs[3]).visible];
                    int o = lb1.worldX;
                    int c1 = lb1.worldY;
                    Sprite lb2 = (Sprite)((GameObject)lc.refs[3]).refs[1];
                    int i6 = o - lb2.worldX;
                    int i7 = c1 - lb2.worldY;
                    int i8 = (int)(4611686018427387904L
                            / (long)TileImage.computeSqrt(16, (int)((long)i6 * (long)i6 >> 16) + (int)((long)i7 * (long)i7 >> 16)) >> 30);
                    int i9 = (int)((long)i8 * (long)i6 >> 16);
                    int i10 = (int)((long)i8 * (long)i7 >> 16);
                    ((GameObject)((GameObject)lc.refs[3]).refs[0]).values[0] = i9;
                    ((GameObject)((GameObject)lc.refs[3]).refs[0]).values[1] = 0;
                    ((GameObject)((GameObject)lc.refs[3]).refs[0]).values[2] = i10;
                    ((GameObject)((GameObject)lc.refs[3]).refs[0]).values[1] = 0;
                    TileImage.alignTo((GameObject)((GameObject)lc.refs[3]).refs[0], (GameObject)lc.refs[0]);
                } else
                {
                    GameObject lc8 = (GameObject)lc.refs[0];
                    GameObject lc9 = (GameObject)((GameObject)lc.refs[3]).refs[0];
                    TileImage.alignTo(TileImage.obtainVector((int)(((long)lc9.values[0] << 16) / (long)g), (int)(((long)lc9.values[1] << 16) / (long)g),
                            (int)(((long)lc9.values[2] << 16) / (long)g)), lc8);
                }
            }
            Sprite.setFlagL2(true, TileImage.getParent((GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[5]));
            return;
        }
        // staged loading sequence
        GameObject lc1 = MidletMain.getRoot();
        GameObject lc2 = (GameObject)((GameObject)lc1.refs[9]).refs[6];
        int i = lc.values[0];
        GameObject lc3 = (GameObject)((GameObject)lc1.refs[9]).refs[9];
        if(i == 0)
        {
            Sprite.prepareTarget(lc2);
            i = 1;
        }
        if(i == 1)
        {
            if(Sprite.canAct(lc2))
            {
                GameCanvas.setVisible(true, lc2);
                i = 3;
            }
        } else
        if(i == 3)
        {
            GameObject lc4 = (GameObject)((GameObject)lc1.refs[9]).refs[2];
            MidletMain.markDirtyWith(0, (GameObject)lc4.refs[0]);
            MidletMain.markDirtyWith(0, (GameObject)lc4.refs[1]);
            if(((GameObject)lc4.refs[1]).values[1] > ((GameObject)lc4.refs[0]).values[1])
            {
                GameCanvas.copyString((MidletMain)((GameObject)lc4.refs[0]).refs[1], (MidletMain)((GameObject)lc4.refs[1]).refs[1]);
                lc4.refs[0] = null;
                lc4.refs[0] = (GameObject)lc4.refs[1];
                lc4.refs[1] = null;
            } else
            {
                GameCanvas.copyString((MidletMain)((GameObject)lc4.refs[1]).refs[1], (MidletMain)((GameObject)lc4.refs[0]).refs[1]);
                lc4.refs[1] = null;
            }
            MidletMain.resetSlot(0, lc4);
            i = 4;
        }
        if(i == 4)
        {
            GameObject lc4 = (GameObject)((GameObject)lc1.refs[9]).refs[12];
            short preferred = GameCanvas.getPreferred();
            if(lc4.index == 0 && preferred != 2 && preferred != 1 && preferred != GameCanvas.currentOwner())
                GameCanvas.setLevel(preferred);
            Sprite.prepareTarget(lc3);
            i = 5;
        }
        if(i == 5 && Sprite.canAct(lc3))
        {
            MidletMain.applyLoaded(lc3);
            i = 6;
        }
        if(i == 6)
            i = 7;
        if(i == 7)
        {
            int ready = 1;
            GameObject lc4 = (GameObject)((GameObject)lc1.refs[9]).refs[0];
            if(lc4.refs[0] == null || !Sprite.canAct((GameObject)lc4.refs[0]))
            {
                ready = 0;
                GameObject lc5 = GameCanvas.loadResource(720918, (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[4]);
                lc4.refs[0] = lc5;
            }
            if(ready != 0)
            {
                lc4.refs[1] = (GameObject)((GameObject)lc4.refs[0]).refs[0];
                GameObject lc5 = (GameObject)lc4.refs[1];
                lc5.values[1] = 0;
                for(int i4 = 4; i4 < 5; i4++)
                {
                    int i5 = lc5.values[1];
                    GameObject lc6 = (GameObject)nextItem(i5, lc5);
                    lc5.values[1] = i5 + 1;
                    ((GameObject[])lc4.refs[2])[i4] = lc6;
                    ((int[])lc4.refs[3])[i4] = ((Integer)nextItem(-1, lc5)).intValue();
                }

                i = 8;
            }
        }
        if(i == 8)
        {
            GameObject lc4 = (GameObject)((GameObject)lc1.refs[9]).refs[13];
            if((lc4.values[0] & 1) == 0)
            {
                GameObject lc5 = (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[4];
                MidletMain.sendCommand(-2146435044, lc5);
                MidletMain.sendCommand(884763, lc5);
                lc4.values[0] = lc4.values[0] | 1;
            }
            TileImage.handleCommand(-105, (GameObject)((GameObject)lc1.refs[9]).refs[3]);
            i = 9;
        }
        lc.values[0] = i;
    }

    public static GameObject childAt(int i, GameObject lc)
    {
        GameObject lc1 = (GameObject)lc.refs[3];
        for(int j = 0; j < i; j++)
            lc1 = (GameObject)lc1.refs[0];

        return lc1;
    }

    public static void moveNode(int i, Sprite lb)
    {
        int g = lb.dx;
        int q = lb.dy;
        int n = lb.screenX;
        int i1 = n;
        int i2 = lb.screenY;
        int i3 = i2;
        int i4;
        int i5;
        if(lb.flags == 4)
        {
            if(lb.state > i)
            {
                int i6 = g + (int)((long)lb.heading * (long)i >> 16);
                i4 = i6;
                int i7 = q + (int)((long)lb.depth * (long)i >> 16);
                i5 = i7;
                if(i6 < 0)
                    i6 = -i6;
                if(i6 <= 66)
                    i4 = 0;
                int i8;
                if(i7 < 0)
                    i8 = -i7;
                else
                    i8 = i7;
                if(i8 <= 66)
                    i5 = 0;
                if(i4 == 0 && i5 == 0)
                {
                    lb.visible = false;
                    lb.dirty = false;
                    lb.flags = 1;
                    lb.weight = -1;
                } else
                {
                    i1 = n + (int)((long)i4 * (long)i >> 16);
                    i3 = i2 + (int)((long)i5 * (long)i >> 16);
                    lb.state -= i;
                }
            } else
            {
                lb.visible = false;
                lb.dirty = false;
                lb.flags = 1;
                i4 = 0;
                i5 = 0;
                lb.weight = -1;
            }
        } else
        {
            int i6 = g >> 2;
            int i7 = q >> 2;
            int i8 = (int)((long)i6 * (long)i6 >> 16) + (int)((long)i7 * (long)i7 >> 16);
            if(i8 < 2621)
            {
                lb.flags = 4;
                int i9 = (int)((long)g * (long)g >> 16) + (int)((long)q * (long)q >> 16);
                // Newton iterations for the square root of i9
                int i10 = 65536 + (int)(((long)i9 << 16) / 65536L) >> 1;
                int i11 = i10 + (int)(((long)i9 << 16) / (long)i10) >> 1;
                int i12 = i11 + (int)(((long)i9 << 16) / (long)i11) >> 1;
                int i13 = i12 + (int)(((long)i9 << 16) / (long)i12) >> 1;
                int i14 = i13 + (int)(((long)i9 << 16) / (long)i13) >> 1;
                int i15 = i14 + (int)(((long)i9 << 16) / (long)i14) >> 1;
                if(i15 != 0)
                {
                    int i17 = (int)(4611686018427387904L / (long)i15 >> 30);
                    lb.heading = (int)((long)(int)((long)i17 * (long)g >> 16) * -5786L >> 16);
                    lb.depth = (int)((long)(int)((long)i17 * (long)q >> 16) * -5786L >> 16);
                }
                lb.state = (int)((long)i15 * 742281L >> 16);
                moveNode(i, lb);
                return;
            }
            int i9 = (int)(((long)(i8 + 65536 << 2) << 16) / (long)(65536 + (int)((long)(i8 + 393216) * (long)i8 >> 16)));
            int i10 = g + (int)((long)(int)((long)(int)((long)i9 * (long)i6 >> 16) * -131072L >> 16) * (long)i >> 16);
            i4 = i10;
            int i11 = q + (int)((long)(int)((long)(int)((long)i9 * (long)i7 >> 16) * -131072L >> 16) * (long)i >> 16);
            i5 = i11;
            if(i10 < 0)
                i10 = -i10;
            if(i10 <= 66)
                i4 = 0;
            int i12;
            if(i11 < 0)
                i12 = -i11;
            else
                i12 = i11;
            if(i12 <= 66)
                i5 = 0;
            i1 = n + (int)((long)i4 * (long)i >> 16);
            i3 = i2 + (int)((long)i5 * (long)i >> 16);
        }
        lb.dx = i4;
        lb.dy = i5;
        lb.screenX = i1;
        lb.screenY = i3;
        lb.dirty = false;
    }

    public static void copyString(byte abyte0[], byte abyte1[], int i, int j, int k)
    {
        for(int l = 0; l < k; l++)
        {
            abyte0[i + l] = abyte1[j + l];
            if(abyte1[j + l] == 0)
                return;
        }
    }

    public static void markVisited(Sprite lb, GameObject lc)
    {
        if(GameCanvas.guardPhysics)
            return;
        Sprite link = lb.anchor;
        int i = lc.values[2] + lc.values[1];
        if((lb.flags & 64) == 0)
        {
            int linkFlags = link.flags;
            int linkStep = link.depth;
            if(GameCanvas.isBlockedAt(linkFlags, linkStep, 676, lb))
            {
                if(GameCanvas.isBlockedAt(linkFlags, linkStep, 307, lb))
                {
                    lb.flags = 64;
                } else
                if((lb.flags & 7) != 0)
                {
                    int i2 = link.screenX - lb.screenX;
                    int i3 = link.screenY - lb.screenY;
                    int i4 = (int)(4611686018427387904L
                            / (long)TileImage.computeSqrt(16, (int)((long)i2 * (long)i2 >> 16) + (int)((long)i3 * (long)i3 >> 16)) >> 30);
                    GameCanvas.setVelocity((int)((long)(int)((long)i4 * (long)i2 >> 16) * 4500L >> 16),
                            (int)((long)(int)((long)i4 * (long)i3 >> 16) * 4500L >> 16), lb);
                }
            }
        }
        Sprite edge = link.tail;
        GameObject lc1 = (GameObject)((GameObject)lc.refs[9]).refs[4];
        if(GameCanvas.sideOf(lb.worldX, lb.worldY, false, edge) >= 0 && lb.worldX > lc1.values[4] && lb.worldX < lc1.values[2]
                && lb.worldY > lc1.values[5] && lb.worldY < lc1.values[3])
        {
            int g = lb.dx;
            int q = lb.dy;
            if((int)((long)g * (long)GameCanvas.getDirectionAlong(edge) >> 16) + (int)((long)q * (long)getFlags(edge) >> 16) < 0)
            {
                lb.anchor = null;
                return;
            }
        }
        Sprite endA = link.child;
        if(MidletMain.compareCell(lb.id, endA.id, i, lc))
            GameCanvas.bounceOff(endA, lb, lc);
        Sprite endB = link.next;
        if(MidletMain.compareCell(lb.id, endB.id, i, lc))
            GameCanvas.bounceOff(endB, lb, lc);
    }

    public static void drawImage(int i, GameObject lc, short word0, short word1, boolean flag, boolean flag1, TileImage tileimage)
    {
        GameCanvas.drawImageAt(i, lc, word0, word1, (short)0, (short)0, flag, flag1, false, false, tileimage);
    }

    public static void createEdge(int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8, GameObject lc)
    {
        if(GameCanvas.guardRack)
            return;
        Sprite lb = new Sprite(i, i2, i3, -MidletMain.sin(16, i6), -TileImage.computeCurve(16, i6), 0);
        int i9 = i + 1;
        Sprite lb1 = new Sprite(i9, i4, i5, MidletMain.sin(16, i7), TileImage.computeCurve(16, i7), 0);
        int i10 = i4 - i2 >> 1;
        int i11 = i5 - i3 >> 1;
        int i12 = i3 + i11;
        int i13 = -i11;
        int i14 = (int)(4611686018427387904L / (long)TileImage.computeSqrt(16, (int)((long)i13 * (long)i13 >> 16) + (int)((long)i10 * (long)i10 >> 16))
                >> 30);
        int i15 = (int)((long)i14 * (long)i13 >> 16);
        int i16 = (int)((long)i14 * (long)i10 >> 16);
        int i17 = i9 + 1;
        Sprite lb2 = new Sprite(i17, i2, i3, i13, i10, 0);
        int i18 = i2 + i10;
        int i19 = (int)((long)i15 * (long)i8 >> 16) + i18;
        int i20 = (int)((long)i16 * (long)i8 >> 16) + i12;
        int i21 = i17 + 1;
        new Sprite(i21, i19, i20, i13, i10, 0);
        new Sprite(i21 + 1, (int)((long)i15 * 7658L >> 16) + i19, (int)((long)i16 * 7658L >> 16) + i20, -i13, -i10, 0);
        ((Sprite[])lc.refs[2])[i1] = new Sprite(i1, (int)((long)i15 * 3829L >> 16) + i19, (int)((long)i16 * 3829L >> 16) + i20,
                lb, lb1, lb2, (int)((long)i15 * 6658L >> 16) + i19, (int)((long)i16 * 6658L >> 16) + i20, i18, i12, 2);
    }

    public static void setTileImage(TileImage tile, GameObject lc)
    {
        lc.refs[3] = tile;
        setTile(lc.values[0], lc);
    }

    public static void decodeTile(GameObject lc, TileImage tileimage)
    {
        byte byte0 = tileimage.kind;
        if(byte0 != 0)
        {
            if(byte0 != 3)
            {
                TileImage source = (TileImage)Sprite.readObject((byte)-20, true, false, lc);
                tileimage.originX = source.originX;
                tileimage.originY = source.originY;
                tileimage.width = source.width;
                copyVec(source.coords, tileimage.coords);
                byte abyte6[] = (byte[])Sprite.readObject((byte)3, false, false, lc);
                if((source.width & 0x100000) != 0)
                    tileimage.width |= 0x100000;
                else
                    tileimage.width &= ~0x100000;
                if((source.width & 0x200000) != 0)
                    tileimage.width |= 0x200000;
                else
                    tileimage.width &= ~0x200000;
                if((source.width & 0x400000) != 0)
                    tileimage.width |= 0x400000;
                else
                    tileimage.width &= ~0x400000;
                tileimage.visible = (tileimage.width & 0x100000) != 0 || (tileimage.width & 0x200000) != 0
                        || (tileimage.width & 0x400000) != 0;
                if(tileimage.visible)
                {
                    if((tileimage.width & 0x20000) != 0)
                        GameCanvas.decodeMasked(source.payload, abyte6, tileimage.originX, tileimage.originY, tileimage.coords, tileimage);
                    else
                        TileImage.blitBytes(source.payload, abyte6, tileimage.originX, tileimage.originY, tileimage);
                    if((tileimage.width & 0x100000) != 0)
                        GameCanvas.decodeImage(source.payload, abyte6, tileimage);
                    if((tileimage.width & 0x200000) != 0)
                        MidletMain.decodeImage(source.payload, abyte6, tileimage);
                    if((tileimage.width & 0x400000) != 0)
                        MidletMain.decodeImageFlip(source.payload, abyte6, tileimage);
                } else
                {
                    Sprite.buildImage(source.payload, abyte6, tileimage);
                }
                tileimage.payload = null;
                return;
            }
            tileimage.coords = (short[])Sprite.readObject((byte)10, false, false, lc);
            tileimage.below = (TileImage)Sprite.readObject((byte)-20, true, false, lc);
            return;
        }
        tileimage.visible = MidletMain.readBoolean(lc);
        if(tileimage.visible)
        {
            tileimage.originX = Sprite.readShort(lc);
            tileimage.originY = Sprite.readShort(lc);
            tileimage.width = GameCanvas.readInt(lc);
            if((tileimage.width & 0x20000) != 0)
                GameCanvas.readColor(lc, tileimage.coords);
            tileimage.payload = Sprite.readBytes(tileimage.originY * computeSize(tileimage), lc);
            byte abyte6[] = (byte[])Sprite.readObject((byte)3, false, false, lc);
            if((tileimage.width & 0x20000) != 0)
                GameCanvas.decodeMasked(tileimage.payload, abyte6, tileimage.originX, tileimage.originY, tileimage.coords, tileimage);
            else
                TileImage.blitBytes(tileimage.payload, abyte6, tileimage.originX, tileimage.originY, tileimage);
            if((tileimage.width & 0x100000) != 0)
            {
                if((tileimage.width & 0x800000) == 0)
                    GameCanvas.decodeImage(tileimage.payload, abyte6, tileimage);
            }
            if((tileimage.width & 0x200000) != 0)
            {
                if((tileimage.width & 0x800000) == 0)
                    MidletMain.decodeImage(tileimage.payload, abyte6, tileimage);
            }
            if((tileimage.width & 0x400000) != 0)
            {
                if((tileimage.width & 0x800000) == 0)
                    MidletMain.decodeImageFlip(tileimage.payload, abyte6, tileimage);
            }
            if((tileimage.width & 0x40000) == 0)
                tileimage.payload = null;
        }
        if(!tileimage.visible)
        {
            int k = GameCanvas.readInt(lc);
            int j = k;
            short l = Sprite.readShort(lc);
            short i1 = Sprite.readShort(lc);
            boolean keep = MidletMain.readBoolean(lc);
            int i = 33;
            int j1 = l * 3;
            if(l > 0)
            {
                j1 += 12;
                i = 33 + j1;
            }
            if(i1 > 0)
            {
                i += i1 + 12;
                j = k - (i1 + 4);
            }
            byte abyte4[] = new byte[i + (4 + j - 21 + 10 + 4)];
            int k1 = TileImage.readBytesInto(lc, 17, abyte4, MidletMain.writeString("", abyte4, 0)) + j1;
            if(i1 > 0)
            {
                int l1 = k1 + 1;
                abyte4[k1] = 0;
                int j3 = l1 + 1;
                abyte4[l1] = 0;
                int k3 = j3 + 1;
                abyte4[j3] = (byte)(i1 >>> 8);
                int l3 = k3 + 1;
                abyte4[k3] = (byte)(i1 & 0xff);
                k1 = TileImage.readBytesInto(lc, i1 + 4, abyte4, MidletMain.writeString("", abyte4, l3));
            }
            MidletMain.writeString("", abyte4, TileImage.readBytesInto(lc, j - 21, abyte4, MidletMain.writeString("", abyte4, TileImage.readBytesInto(lc, 4, abyte4, k1))));
            Sprite.buildImage(abyte4, (byte[])Sprite.readObject((byte)3, false, false, lc), tileimage);
            if(!keep)
                abyte4 = null;
            tileimage.payload = abyte4;
        }
    }

    public static void updateTrack(GameObject lc, boolean flag, GameObject lc1)
    {
        if(GameCanvas.guardAim)
            return;
        Sprite lb = ((Sprite[])((GameObject)lc1.refs[5]).refs[0])[0];
        ((boolean[])lc1.refs[0])[1] = true;
        ((boolean[])lc1.refs[0])[2] = false;
        ((boolean[])lc1.refs[0])[0] = true;
        if(!flag)
        {
            int i = lc.values[0];
            int j = lc.values[2];
            int k = (int)(4611686018427387904L / (long)TileImage.computeSqrt(16, (int)((long)i * (long)i >> 16) + (int)((long)j * (long)j >> 16))
                    >> 30);
            int l = (int)((long)k * (long)i >> 16);
            ((int[][])lc1.refs[6])[0][0] = lb.screenX;
            ((int[][])lc1.refs[6])[0][1] = lb.screenY;
            ((int[][])lc1.refs[6])[0][2] = lb.screenX + (int)((long)l * 4337L >> 16);
            int i1 = (int)((long)(int)((long)k * (long)j >> 16) * 4337L >> 16) + lb.screenY;
            ((int[][])lc1.refs[6])[0][3] = i1;
            lc1.values[0] = 1;
            lc1.index = 0;
            Sprite.fixPath(lc1);
            return;
        }
        int ai[] = ((int[][])lc1.refs[6])[0];
        ai[0] = lb.screenX;
        ai[1] = lb.screenY;
        ai[2] = lb.screenX + (int)((long)lc.values[0] * 196608L >> 16);
        ai[3] = lb.screenY + (int)((long)lc.values[2] * 196608L >> 16);
        lc1.values[0] = 0;
        Sprite lb2 = GameCanvas.getPrimary(lc1);
        int k = ai[0] - ai[2];
        int l = ai[1] - ai[3];
        lc1.values[1] = TileImage.applyTransform(k, l, lc1);
        lc1.index = 1;
        if(lc1.values[1] < 4337)
        {
            lc1.index = 0;
            ai[2] = ai[0];
            ai[3] = ai[1];
            k = 0;
            l = 0;
            lc1.values[1] = 0;
        }
        boolean flag2 = Sprite.scanTargets(lc1);
        TileImage.setCell(ai[2], ai[3], (Sprite)lc1.refs[4]);
        if(flag2)
            clampPoint(ai, lc1);
        else
        if(!isBlocked(lb2.weight, lc1))
            stepAlong(ai, k, l, lc, lb2, lc1);
        Sprite.fixPath(lc1);
    }

    public static short[] makeVec3(int i, int j, int k)
    {
        return new short[] {
            (short)i, (short)j, (short)k
        };
    }

    public static short[] copyVec(short aword0[], short aword1[])
    {
        aword1[0] = aword0[0];
        aword1[1] = aword0[1];
        aword1[2] = aword0[2];
        return aword1;
    }

    public static int nextSize(GameObject2 lc)
    {
        return lc.next.coords[0];
    }

    public static void stepAlong(int ai[], int i, int j, GameObject lc, Sprite lb, GameObject lc1)
    {
        if(GameCanvas.guardAim)
            return;
        int k = TileImage.computeScore(lc1);
        Sprite lb1 = ((Sprite[])((GameObject)lc1.refs[5]).refs[0])[0];
        lc1.values[0] = 2;
        if(lc1.values[1] <= 0)
        {
            i = ai[0] - (lb1.screenX + (int)((long)lc.values[0] * 2168L >> 16));
            j = ai[1] - (lb1.screenY + (int)((long)lc.values[2] * 2168L >> 16));
            lc1.values[1] = TileImage.applyTransform(i, j, lc1);
        }
        splitVector((int)(((long)i << 16) / (long)lc1.values[1]), (int)(((long)j << 16) / (long)lc1.values[1]), GameCanvas.getDirectionAlong(lb), -getFlags(lb),
                (GameObject)lc1.refs[1], (GameObject)lc1.refs[2], lc1);
        int l1 = -((GameObject)lc1.refs[1]).values[0] + ((GameObject)lc1.refs[2]).values[0] << 3;
        int i2 = -((GameObject)lc1.refs[1]).values[2] + ((GameObject)lc1.refs[2]).values[2] << 3;
        int j2 = TileImage.applyTransform(l1, i2, lc1);
        int k2 = ai[3];
        int target[] = ((int[][])lc1.refs[6])[lc1.values[0] - 1];
        int l2 = ai[2];
        target[0] = l2;
        target[1] = k2;
        target[2] = l2 - (int)(((long)(int)((long)l1 * (long)k >> 16) << 16) / (long)j2);
        target[3] = k2 - (int)(((long)(int)((long)i2 * (long)k >> 16) << 16) / (long)j2);
    }

    public static short[] makeVec4(short word0, short word1, short word2, short word3)
    {
        return new short[] {
            word0, word1, word2, word3
        };
    }

    public static void updateText(GameObject lc)
    {
        short value = GameCanvas.getWidth(lc);
        GameObject2 ld = (GameObject2)lc.refs[2];
        if(value == 0 || ld == null)
            return;
        if(lc.flags == 0)
        {
            lc.sequence[0] = 1;
            return;
        }
        GameObject lc1 = new GameObject(128, 128, 26);
        MidletMain label = (MidletMain)lc.refs[3];
        GameObject2 lc2 = (GameObject2)lc.refs[2];
        short lines = 1;
        short softBreak = -1;
        int softWidth = 0;
        short breakAt = -1;
        int k = 0;
        int breakWidth = 0;
        Sprite.ensureCapacity(lc1, 2);
        TileImage.setMatrixEntry(lc1, 0, 0);
        short pos = 0;
        byte byte0 = label.data[0];
        int k1 = TileImage.classifyChar(byte0);
        // word wrap: break lines at separators when the width is exceeded
        while(byte0 != 0)
        {
            byte byte2 = byte0;
            int i2 = k1;
            byte byte1 = label.data[pos + 1];
            byte0 = byte1;
            k1 = TileImage.classifyChar(byte1);
            if(byte2 != 13 || byte1 != 10)
            {
                int canBreak = 0;
                if((i2 & 8) != 0)
                    canBreak = 1;
                else
                if((i2 & 4) != 0)
                    canBreak = (k1 & 2) != 0 && byte1 != 0 ? 1 : 0;
                if(canBreak != 0)
                {
                    breakAt = pos;
                    breakWidth = k;
                }
                if((i2 & 0x20) != 0)
                {
                    softBreak = pos;
                    softWidth = k;
                }
                int newLine = 0;
                if((i2 & 0x10) != 0)
                {
                    newLine = 1;
                } else
                {
                    int separate = canBreak == 0 && (k1 & 2) != 0 ? 0 : 1;
                    int width = k + MidletMain.computeWidth(byte2, k == 0, separate == 0, lc2);
                    if(separate != 0)
                        width += MidletMain.computeWidth(byte1, false, true, lc2);
                    if(width > value)
                        newLine = 1;
                    else
                    if(width == value)
                        newLine = (k1 & 8) == 0 ? 1 : 0;
                }
                if(newLine == 0)
                {
                    k += MidletMain.computeWidth(byte2, k == 0, (k1 & 0x10) != 0, lc2);
                } else
                {
                    if(breakAt != -1)
                    {
                        byte byte5 = label.data[breakAt];
                        if((TileImage.classifyChar(byte5) & 8) == 0)
                            breakWidth += MidletMain.computeWidth(byte5, false, false, lc2);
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
                        breakWidth = k;
                        lastChar = label.data[breakAt];
                    } else
                    if(breakAt > 0)
                    {
                        byte byte6 = label.data[breakAt];
                        if((TileImage.classifyChar(byte6) & 8) != 0)
                            lastChar = label.data[breakAt - 1];
                        else
                            lastChar = byte6;
                    }
                    softBreak = -1;
                    softWidth = 0;
                    int plain = MidletMain.computeWidth(lastChar, breakWidth == 0, false, lc2);
                    breakWidth += MidletMain.computeWidth(lastChar, breakWidth == 0, true, lc2) - plain;
                    Sprite.ensureCapacity(lc1, lines + 1);
                    setPairValue(lc1, lines - 1, breakWidth);
                    TileImage.setMatrixEntry(lc1, lines, breakAt + 1);
                    lines++;
                    pos = breakAt;
                    byte0 = label.data[breakAt + 1];
                    k1 = TileImage.classifyChar(byte0);
                    breakAt = -1;
                    k = 0;
                }
            }
            pos++;
        }
        if(pos > 0)
        {
            byte byte3 = label.data[pos - 1];
            int j1 = k;
            int j2 = MidletMain.computeWidth(byte3, k == 0, true, lc2);
            k = j1 + (j2 - MidletMain.computeWidth(byte3, k == 0, false, lc2));
        }
        Sprite.ensureCapacity(lc1, lines + 1);
        setPairValue(lc1, lines - 1, k);
        TileImage.setMatrixEntry(lc1, lines, pos);
        short word3 = lines;
        short aword0[] = new short[lines + 1];
        for(int l1 = 0; l1 <= word3; l1++)
            aword0[l1] = (short)((int[])lc1.refs[0])[l1 * 2 + 0];

        short aword1[] = new short[word3];
        for(int k2 = 0; k2 < word3; k2++)
            aword1[k2] = (short)((int[])lc1.refs[0])[k2 * 2 + 1];

        lc.refs[4] = aword0;
        lc.refs[5] = aword1;
        lc.sequence[1] = value;
        lc.sequence[0] = word3;
        short word4 = (short)nextSize(ld);
        short word5 = (short)ld.enabledFlag;
        Sprite.setSize(value, (short)((word4 + word5) * lc.sequence[0] - word5), lc);
    }

    public static boolean isNotDone(GameObject lc)
    {
        return 2 != lc.values[3];
    }

    public static void clampPoint(int ai[], GameObject lc)
    {
        boolean flag = GameCanvas.guardAim;
        if(flag)
            return;
        int j = 0x10000;
        int k = ai[0] - lc.values[2];
        int l = ai[1] - lc.values[3];
        int i1 = ai[2] - lc.values[2];
        int j1 = ai[3] - lc.values[3];
        int i = 0;
        flag = k == i1;
        if(!flag)
        {
            flag = i1 > lc.values[4];
            if(flag)
            {
                i = -lc.values[4];
            } else
            {
                flag = i1 < -lc.values[4];
                if(flag)
                    i = lc.values[4];
            }
        }
        flag = i == 0;
        if(!flag)
        {
            int i2 = divideRatio(k, i1, i);
            j = Sprite.min(j, i2);
            i = 0;
        }
        flag = l == j1;
        if(!flag)
        {
            flag = j1 > lc.values[5];
            if(flag)
            {
                i = -lc.values[5];
            } else
            {
                flag = j1 < -lc.values[5];
                if(flag)
                    i = lc.values[5];
            }
        }
        flag = i == 0;
        if(!flag)
        {
            int j2 = divideRatio(l, j1, i);
            j = Sprite.min(j, j2);
        }
        ai[2] = k + (int)((long)(i1 - k) * (long)j >> 16) + lc.values[2];
        ai[3] = l + (int)((long)(j1 - l) * (long)j >> 16) + lc.values[3];
    }

    public static void readState(GameObject lc, GameObject lc1)
    {
        switch(lc1.count)
        {
        default:
            lc1.values[0] = GameCanvas.readByte(lc);
            readState(lc, (GameObject)lc1.refs[0]);
            return;

        case 70:
            if(GameCanvas.guardRack)
                return;
            lc1.values[0] = GameCanvas.readInt(lc);
            for(int i = 0; i < 16; i++)
                GameCanvas.readPalette(lc, ((Sprite[])lc1.refs[0])[i]);

            return;

        case 111:
            if(GameCanvas.guardTurn)
                return;
            lc1.values[7] = GameCanvas.readByte(lc);
            lc1.values[8] = GameCanvas.readByte(lc);
            lc1.values[3] = GameCanvas.readInt(lc);
            lc1.originY = (short)(GameCanvas.readByte(lc) == 1 ? 1 : 0);
            lc1.visible = (short)(GameCanvas.readByte(lc) == 1 ? 1 : 0);
            lc1.values[6] = GameCanvas.readInt(lc);
            lc1.flags = (short)(GameCanvas.readByte(lc) == 1 ? 1 : 0);
            return;

        case 54:
            if(GameCanvas.guardSave)
                return;
            lc1.index = 1;
            lc1.values[2] = GameCanvas.readIntValue(lc);
            lc1.visible = (short)(GameCanvas.readByte(lc) == 1 ? 1 : 0);
            lc1.mode = (short)(GameCanvas.readByte(lc) == 1 ? 1 : 0);
            GameObject targets[] = new GameObject[3];
            targets[0] = (GameObject)lc1.refs[1];
            targets[1] = (GameObject)lc1.refs[2];
            targets[2] = (GameObject)lc1.refs[0];
            for(int j = 0; j < 3; j++)
            {
                int o = GameCanvas.readInt(lc);
                int o1 = GameCanvas.readInt(lc);
                int o2 = GameCanvas.readInt(lc);
                int o3 = GameCanvas.readInt(lc);
                GameObject lc2 = targets[j];
                lc2.values[0] = o;
                lc2.values[1] = o1;
                lc2.values[2] = o2;
                lc2.values[3] = o3;
            }

            GameObject lc3 = (GameObject)lc1.refs[3];
            GameCanvas.copyVector(new GameObject(GameCanvas.readIntValue(lc), GameCanvas.readIntValue(lc), GameCanvas.readIntValue(lc), 68), lc3);
            lc1.values[1] = GameCanvas.readIntValue(lc);
            return;

        case 73:
            if(GameCanvas.guardMatch)
                return;
            lc1.values[6] = GameCanvas.readInt(lc);
            lc1.values[9] = GameCanvas.readInt(lc);
            lc1.index = (short)(GameCanvas.readByte(lc) == 1 ? 1 : 0);
            int k = GameCanvas.readInt(lc);
            for(int l = 0; l < lc1.values[7]; l++)
                readState(lc, ((GameObject[])lc1.refs[3])[l]);

            Sprite.attach(((GameObject[])lc1.refs[3])[k], lc1);
            readState(lc, (GameObject)lc1.refs[4]);
            readState(lc, (GameObject)lc1.refs[5]);
            lc1.values[3] = 1;
            return;
        }
    }

    public static void releaseCounter()
    {
        int counters[] = GameCanvas.counters;
        counters[Thread.currentThread() == GameCanvas.midletInstance.thread ? 1 : 0]--;
    }

    public static void addCandidate(int i, Sprite lb, Sprite lb1, int j, int k, GameObject lc)
    {
        int l = i;
        if(i < 66)
            l = 0;
        GameObject lc1 = ((GameObject[])lc.refs[1])[lc.values[0]];
        lc1.values[0] = l;
        lc1.refs[2] = lb;
        lc1.refs[1] = lb1;
        ((GameObject)lc1.refs[0]).values[0] = j;
        ((GameObject)lc1.refs[0]).values[1] = 0;
        ((GameObject)lc1.refs[0]).values[2] = k;
        if(lc.values[0] == 0)
        {
            lc.values[0] = lc.values[0] + 1;
            return;
        }
        int kept = 0;
        int dropped = 0;
        int placed = 0;
        // keep the list ordered by score; conflicting weaker entries are moved to the end
        for(int i2 = 0; i2 < lc.values[0]; i2++)
        {
            GameObject lc2 = ((GameObject[])lc.refs[1])[i2];
            if(lc2.refs[2] == lb && lc2.refs[1] == lb1)
                return;
            if(GameCanvas.isBall(lb) && (lc2.refs[2] == lb || lc2.refs[1] == lb) || lc2.refs[2] == lb1 || lc2.refs[1] == lb1)
            {
                if(lc2.values[0] < l)
                    return;
                if(lc2.values[0] > l)
                {
                    ((GameObject[])lc.refs[2])[dropped++] = lc2;
                    if(placed == 0)
                    {
                        ((GameObject[])lc.refs[0])[kept++] = lc1;
                        placed = 1;
                    }
                } else
                if(lc2.values[0] == l)
                {
                    ((GameObject[])lc.refs[0])[kept++] = lc2;
                    if(placed == 0)
                    {
                        ((GameObject[])lc.refs[0])[kept++] = lc1;
                        placed = 1;
                    }
                }
            } else
            if(lc2.values[0] >= l)
            {
                if(placed == 0)
                {
                    ((GameObject[])lc.refs[0])[kept++] = lc1;
                    placed = 1;
                }
                ((GameObject[])lc.refs[0])[kept++] = lc2;
            } else
            {
                ((GameObject[])lc.refs[0])[kept++] = lc2;
            }
        }

        for(int j2 = 0; j2 < kept; j2++)
        {
            ((GameObject[])lc.refs[1])[j2] = ((GameObject[])lc.refs[0])[j2];
            ((GameObject[])lc.refs[0])[j2] = null;
        }

        for(int k2 = 0; k2 < dropped; k2++)
        {
            ((GameObject[])lc.refs[1])[kept + k2] = ((GameObject[])lc.refs[2])[k2];
            ((GameObject[])lc.refs[2])[k2] = null;
        }

        lc.values[0] = lc.values[0] + 1 - dropped;
    }

    public static GameObject itemAt(int i, GameObject lc)
    {
        return ((GameObject[])lc.refs[1])[Sprite.extractBits(i, 32767, 0)];
    }

    public static void setAimPoint(Sprite lb, Sprite lb1, Sprite lb2, GameObject lc)
    {
        int i = lb.worldX;
        int j = lb.worldY;
        int k = -(lb1.worldX - i);
        int l = -(lb1.worldY - j);
        int i1 = (int)((long)k * (long)k >> 16) + (int)((long)l * (long)l >> 16);
        if(i1 == 0)
        {
            TileImage.setCell(i, j, lb2);
            return;
        }
        int j1 = TileImage.computeSqrt(16, (int)(((long)287 << 16) / (long)i1));
        int k1 = i + (int)((long)j1 * (long)k >> 16);
        int l1 = j + (int)((long)j1 * (long)l >> 16);
        TileImage.setCell(k1, l1, lb2);
    }

    public static boolean hasName(MidletMain label)
    {
        boolean flag = Sprite.strlen(label.data) <= 0;
        boolean flag1 = flag;
        if(!flag)
        {
            flag = TileImage.sameBytes(GameCanvas.toByteString("NULL"), label);
            flag1 = flag;
        }
        return !flag1;
    }

    public static void setEnabledFlag(boolean flag, GameObject lc)
    {
        if(GameCanvas.guardDraw)
        {
            return;
        } else
        {
            GameCanvas.setVisible(flag, (GameObject)lc.refs[32]);
            return;
        }
    }

    public static void readPacket(GameObject lc, GameObject lc1)
    {
        short k = lc1.count;
        if(k != 55)
        {
            if(k != 122)
            {
                if((lc.values[1] & 0x8000000) != 0)
                {
                    boolean flag = GameCanvas.readByte(lc) == 1;
                    readShort(lc);
                    GameCanvas.readByte(lc);
                    GameCanvas.readByte(lc);
                    readShort(lc);
                    readShort(lc);
                    GameCanvas.readByte(lc);
                    int l = GameCanvas.readInt(lc);
                    lc1.index = (short)(GameCanvas.readByte(lc) == 1 ? 1 : 0);
                    lc1.mode = (short)(GameCanvas.readByte(lc) == 1 ? 1 : 0);
                    lc1.values[0] = readShort(lc);
                    GameObject lc2 = (GameObject)((GameObject)MidletMain.getRoot().refs[9]).refs[8];
                    setEnabled(flag, lc2);
                    Sprite.randomFrom((short)255, lc2);
                    GameCanvas.setLevel((short)l);
                }
                return;
            }
            Sprite.setMask(0x1000000, lc1);
            Sprite.updateFlags(GameCanvas.readInt(lc) == 1, lc1);
            byte abyte0[] = (byte[])lc1.refs[0];
            int j1 = countItems(lc1);
            System.arraycopy((byte[])lc.refs[0], lc.values[1], abyte0, 0, j1);
            lc.values[1] += j1;
            lc1.values[1] = MidletMain.setBit(lc1.values[1], false, 0x4000000);
            return;
        }
        if((lc.values[1] & 0x8000000) != 0)
        {
            lc1.values[1] = GameCanvas.readByte(lc);
            Sprite.resetSprite((GameObject)lc1.refs[0]);
            TileImage.clearSlots((GameObject)lc1.refs[0]);
            Sprite.initPattern((GameObject)lc1.refs[0]);
            MidletMain.prepareLoad((GameObject)lc1.refs[0]);
            readState(lc, (GameObject)lc1.refs[0]);
            MidletMain.finishLoad((GameObject)lc1.refs[0]);
        }
    }

    public static GameObject normalize(GameObject lc)
    {
        int i = lc.values[1];
        int j = lc.values[2];
        int k = lc.values[3];
        int l = lc.values[0];
        // 4.28 fixed-point inverse length
        int i1 = (int)(4611686018427387904L / (long)TileImage.computeSqrt(28,
                (int)((long)i * (long)i >> 28) + (int)((long)j * (long)j >> 28) + (int)((long)k * (long)k >> 28)
                + (int)((long)l * (long)l >> 28)) >> 6);
        lc.values[0] = (int)((long)lc.values[0] * (long)i1 >> 28);
        lc.values[1] = (int)((long)lc.values[1] * (long)i1 >> 28);
        lc.values[2] = (int)((long)lc.values[2] * (long)i1 >> 28);
        lc.values[3] = (int)((long)lc.values[3] * (long)i1 >> 28);
        return lc;
    }

    public static boolean createHolder(int[] ai)
    {
        GameObject lc = new GameObject(ai, 50);
        GameCanvas.display = null;
        GameCanvas.display = lc;
        return GameCanvas.display != null;
    }

    private static boolean isBlocked(int i, GameObject lc)
    {
        GameObject lc1 = (GameObject)lc.refs[5];
        int o = ((Sprite)lc.refs[4]).worldX;
        int x = o;
        int c1 = ((Sprite)lc.refs[4]).worldY;
        int y = c1;
        if(i == 0)
            x = o - 2168;
        else
        if(i == 1)
            x = o + 2168;
        else
        if(i == 2)
            y = c1 - 2168;
        else
        if(i == 3)
            y = c1 + 2168;
        int zone = Sprite.edgeZone(x, y, lc1);
        boolean flag = false;
        if(zone != 7)
        {
            Sprite lb = ((Sprite[])lc1.refs[2])[zone];
            int n = ((Sprite)lc.refs[4]).screenX;
            int j = ((Sprite)lc.refs[4]).screenY;
            flag = !GameCanvas.isBlockedAt(n, j, 71, lb.child) && !GameCanvas.isBlockedAt(n, j, 71, lb.next);
        }
        return flag;
    }
}
