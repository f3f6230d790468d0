import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class TileImage {
    public TileImage below;
    public int width;
    public short[] coords;
    public TileImage above;
    public boolean visible;
    public byte kind;
    public TileImage sibling;
    public short originX;
    public short originY;
    public byte[] payload;
    public Image image;

    /**
     * A resumable loader driven by obj.state:
     */
    public static void step(Node obj) {
        Node requester = (Node) obj.refs[0];
        Globals.initBuffers(requester);
        Node decoder = (Node) requester.refs[0];
        if ((byte) obj.state == 1) {
            // The offset table in requester.refs[2] is indexed by obj.mode.
            Core.seekTo(((int[]) requester.refs[2])[obj.mode], decoder);
        }
        // The decoder sits in obj.refs[1] while reading, because the read helpers take obj. It is
        // cleared again before returning.
        obj.refs[1] = decoder;

        if ((byte) obj.state == 1) {
            obj.state = (Text.isActive(obj)) ? (short) 2 : (short) 3;
        }

        int imageCount = 0;
        if ((byte) obj.state == 3) {
            // The component values are read only to move past them.
            int componentCount = Globals.readInt(obj);
            for (int i = 0; i < componentCount; i++) {
                Body.readShort(obj);
            }
            imageCount = Globals.readInt(obj);
            obj.ints[3] = imageCount;
            obj.refs[3] = new Object[imageCount];
            obj.ints[4] = Globals.readInt(obj);
            obj.refs[4] = new Object[obj.ints[4]];
            // ints[0] is the next image to read. ints[3] and ints[4] keep the two table sizes.
            obj.ints[0] = (obj.ints[2] = 0);
            obj.state = (short) 4;
        }

        if ((byte) obj.state == 4) {
            // imageCount is set only by the state 3 block of this same call, so the images are
            // read straight after the header.
            while (obj.ints[0] < imageCount) {
                ((Object[]) obj.refs[3])[obj.ints[0]] = Body.readObject((byte) 0, true, true, obj);
                obj.ints[0]++;
            }
            obj.ints[1] = 0;
            // The second table allocated in state 3 is dropped once the images are in.
            obj.refs[4] = null;
            obj.state = (short) 6;
        }
        obj.refs[1] = null;
        if (Globals.forceGc) {
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Builds a one-character text: the byte followed by its zero terminator.
     */
    public static Text makeByteText(byte value) {
        byte[] data = new byte[2];
        data[0] = value;
        data[1] = 0;
        return new Text(data);
    }

    /**
     * Command -98 is always reported handled here. The switch covers the other commands. Anything
     * it does not know, including a cmd with no matching sprite, goes on to Body.dispatchEvent.
     */
    public static boolean handleCommand(int cmd, Node obj) {
        boolean handled = true;
        Node decoder = (Node) obj.refs[0];
        if (cmd == -98) {
            Node match = Body.getParent(decoder);
            if (match != null) {
                Core.updateAnim(match);
            }
        } else {
            handled = false;
        }

        boolean outcome = handled;
        if (!handled) {
            boolean knownCmd = true;
            Node formState = (Node) obj.refs[0];
            switch (cmd) {
                case -105:
                    // The zero entry ends the list, so 0 cannot be used as a command in it.
                    int[] cmdList = {
                            -7,
                            -44,
                            -39,
                            -6,
                            -26,
                            -5,
                            -3,
                            -1,
                            -2,
                            0
                    };
                    for (int i = 0; cmdList[i] != 0; i++) {
                        Node screen = Body.findSprite(cmdList[i], obj);
                        // Screens whose count is 6 are appended only under locale 2, and only
                        // while the app node at refs[9].refs[12] has state 0.
                        if (screen != null && (Text.getCount(screen) != 6 || Globals.getLocale() == 2
                                && ((Node) ((Node) Text.getApp().refs[9]).refs[12]).state == 0)) {
                            Core.appendChild(screen, (Node) obj.refs[0]);
                        }
                    }
                    Body.tryLink(Body.getParent((Node) obj.refs[0]), (Node) obj.refs[1]);
                    break;
                case -102:
                    Node refreshed = Body.getParent((Node) obj.refs[0]);
                    if (refreshed != null) {
                        Body.tryLink(refreshed, (Node) obj.refs[1]);
                    }
                    break;
                case -97:
                case -106:
                    Text.relinkChildren(obj);
                    break;
                case -100:
                    Text.updateDown(0, formState);
                    Node slot2 = Body.findSprite(-39, obj);
                    Globals.transferState(slot2, obj);
                    break;
                case -81:
                    Text.updateDown(0, formState);
                    break;
                case -104:
                    Text.updateDown(0, formState);
                    Node slot3 = Body.findSprite(-8, obj);
                    Globals.transferState(slot3, obj);
                    break;
                case -103:
                    Text.updateDown(0, formState);
                    Node slot4 = Body.findSprite(-7, obj);
                    Globals.transferState(slot4, obj);
                    break;
                default:
                    Node target = Body.findSprite(cmd, obj);
                    if (target != null) {
                        Globals.transferState(target, obj);
                    } else {
                        knownCmd = false;
                    }
                    break;
            }
            outcome = knownCmd;
        }
        if (!outcome) {
            outcome = Body.dispatchEvent(cmd, obj);
        }
        return outcome;
    }

    public static int[] newIntArray(int count) {
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = 0;
        }
        return result;
    }

    public static Node getParent(Node obj) {
        return (Node) obj.refs[0];
    }

    /**
     * Writes four values into dst:
     */
    public static void transformInto(Node src, int scale, int bias, Node dst) {
        int factor = 28 - bias;
        int value = scale >> 1;
        int sinv = Text.computeCos(bias, value);
        int cosv = computeCurve(bias, value) << factor;

        dst.ints[0] = cosv;
        dst.ints[1] = src.ints[0];
        dst.ints[2] = src.ints[1];
        dst.ints[3] = src.ints[2];
        // The products are taken in long before the bias bits are dropped, so two bias-bit values
        // can be multiplied safely.
        dst.ints[1] = (int) ((long) dst.ints[1] * sinv >> bias);
        dst.ints[2] = (int) ((long) dst.ints[2] * sinv >> bias);
        dst.ints[3] = (int) ((long) dst.ints[3] * sinv >> bias);
        dst.ints[1] <<= factor;
        dst.ints[2] <<= factor;
        dst.ints[3] <<= factor;
    }

    public static void resetState(Node obj) {
        Text.markDirty(obj);
        obj.originX = -1;
    }

    public static void applyScroll(Node obj) {
        if (obj.type == 47) {
            if ((Node) obj.refs[5] != null) {
                if (obj.shorts[3] == 0) {
                    int desired = obj.ints[2];
                    int count = obj.ints[1];
                    int first = -1;
                    int last = -1;
                    for (int j = 0; j < count; j++) {
                        if (first == -1 && ((Node[]) obj.refs[4])[j].shorts[1] != 0) {
                            first = j;
                        }
                        if (last == -1 && ((Node[]) obj.refs[4])[count - 1 - j].shorts[1] != 0) {
                            last = count - 1 - j;
                        }
                        // -1 has every bit set, so the OR stays -1 until both ends have been
                        // found.
                        if ((first | last) != -1) {
                            break;
                        }
                    }
                    // refs[5] is enabled while a marked item (shorts[1] non-zero) lies after the
                    // current index, and refs[6] while one lies before it. With no marked items,
                    // first and last both stay -1.
                    Body.setActive(desired < last, (Node) obj.refs[5]);
                    Body.setActive(desired > first, (Node) obj.refs[6]);
                } else {
                    Body.setActive(true, (Node) obj.refs[5]);
                    Body.setActive(true, (Node) obj.refs[6]);
                }
            }
        } else if ((Node) obj.refs[5] != null) {
            // Otherwise the arrows follow the offsets of the first child and of the active item
            // against refs[7]. With no items, nothing changes.
            if (obj.ints[1] > 0) {
                short[] buffer = new short[2];
                Globals.computeOffsets(buffer, Text.findChildOf(obj), false, (Node) obj.refs[7]);
                Body.setActive(buffer[1] < 0, (Node) obj.refs[6]);

                Globals.computeOffsets(buffer, findActiveItem(obj), true, (Node) obj.refs[7]);
                Body.setActive(buffer[1] > 0, (Node) obj.refs[5]);
            }
        }
    }

    public static int[] getStats(Node obj) {
        return (int[]) obj.refs[1];
    }

    public static void refreshLayer(int y, Node parent) {
        if (Globals.guardRack) {
            return;
        }
        // The entries are written 3 apart, from y up to y + 15.
        Core.setTransform(y, 0, 6766, 0, 0, 6766, 162422, 146409, 3526, parent);
        Core.setTransform(y + 1 * 3, 1, 65536, 6766, 58770, 0, 59478, 43465, 3526, parent);
        Core.setTransform(y + 2 * 3, 4, 0, 124306, 6766, 131072, 265365, 249352, 3526, parent);
        Core.setTransform(y + 3 * 3, 5, 58770, 131072, 65536, 124306, 368309, 352296, 3526, parent);
        Core.setTransform(y + 4 * 3, 2, 0, 60336, 0, 70736, 220757, 191017, 0, parent);
        Core.setTransform(y + 5 * 3, 3, 65536, 70736, 65536, 60336, 14870, 396904, 0, parent);
    }

    public static void buildLayout(Node root) {
        Node template = Core.getSibling(0, root);
        Node cursor = Core.getSibling(1, root);
        Node first = Text.getChildAt(0, root);
        Node separator = Core.getSibling(1, template);
        Node controls = Core.getSibling(2, template);

        short rootW = Globals.getX(root);
        short rootH = Text.getHeight(root);
        short layoutW = Globals.getX(first);
        short itemH = Text.getHeight(first);
        short baseY = Globals.getY(first);
        short gap = Globals.getX(separator);
        short sepH = Text.getHeight(separator);

        // A gap of exactly 12 puts the separator at x 0, centred on the item row. Other gaps put
        // it at gap - 12, centred on the template's first part. Example: baseY 10, itemH 30 and
        // sepH 10 give a y of 20.
        int cursorW = gap - 12;
        // The content width leaves one gap on each side.
        int contentW = rootW - 2 * gap;

        place(gap, (short) 0, cursor);
        Body.setFields(layoutW, itemH, cursor);
        root.refs[5] = controls;
        root.refs[6] = separator;
        root.refs[7] = cursor;

        Body.setFields(rootW, rootH, template);
        place((short) 0, (short) 0, template);

        int sepY;
        if (cursorW == 0) {
            int centered = baseY + (itemH - sepH) / 2;
            place((short) 0, (short) centered, separator);
            sepY = centered;
        } else {
            int centered = baseY + (Text.getHeight(Core.getSibling(0, template)) - sepH) / 2;
            place((short) cursorW, (short) centered, separator);
            sepY = centered;
        }
        place((short) (rootW - gap), (short) sepY, controls);

        int total = root.ints[1];
        int cursorX = 0;
        // Children are placed left to right, layoutW apart, all at baseY.
        for (int i = 0; i < total; i++) {
            Node child = Text.getChildAt(i, root);
            Core.copyFields(cursor, child);
            place((short) cursorX, baseY, child);
            cursorX += layoutW;

            Node label = Core.getSibling(0, child);
            // instanceof also rules out null. Only labels whose type derives from 118 are resized.
            if (label instanceof Node &&
                    isAncestor(((Node) label).type, (short) 118)) {
                Node text = Core.getSibling(0, child);
                Body.setFields((short) contentW, Text.getHeight(child), text);
            }
        }

        Text.finishLayout(root);
    }

    /**
     * -15 returns the same as -17, and unknown codes give null.
     */
    public static Node findLinkedCommand(int cmd, Node obj) {
        Node result = null;
        Node srv = (Node) ((Node) Text.getApp().refs[9]).refs[9];

        if (cmd == -16) {
            result = new Node(105);
            Text.setFields(20, 622611, 20, 21, 0, 7, -97, 6, result);
        } else if (cmd == -20 || cmd == -21) {
            int linked = -22;
            if (cmd == -21) {
                linked = -23;
            }

            result = new Node(29);
            Body.initCommand(22, 655380, linked, -97, 14, result);
        } else if (cmd == -17) {
            result = new Node(124);
            Body.setSize(21, 851994, result);
            Node child = new Node(123);
            result.refs[7] = child;
            Text.attachChild(new Node(21), result);
        } else if (cmd == -15) {
            Node base = findLinkedCommand(-17, obj);
            result = base;
        } else if (cmd == -22) {
            Text address = (Text) srv.refs[1];
            Text key = Globals.toJavaString("MG_BUYURI_");
            // appendBytes appends onto its second argument, so the text built is key followed by
            // address.
            Globals.copyString(new Text(appendBytes(address.bytes, key)));
            result = Body.findSprite(-103, obj);
        } else if (cmd == -23) {
            Text address = (Text) srv.refs[1];
            Text key = Globals.toJavaString("MG_CATURI_");
            Globals.copyString(new Text(appendBytes(address.bytes, key)));
            result = Body.findSprite(-103, obj);
        }

        return result;
    }

    /**
     * Walks the parent table upwards from the first argument and returns true when it meets the
     * second, including when the two are equal. The chain must end in -1, which is checked before
     * it is used as an index.
     */
    public static boolean isAncestor(short ancestor, short target) {
        short[] parents = Globals.typeParents;
        for (; ancestor != target; ancestor = parents[ancestor]) {
            if (ancestor == -1) {
                return false;
            }
        }
        return true;
    }

    public static void updateFlags(Node obj) {
        if (Globals.guardTurn) {
            return;
        }
        // Bits 2 and 3 of ints[3] (mask 12) skip every update.
        if ((obj.ints[3] & 3 << 2) != 0) {
            return;
        }

        // This runs once per non-zero mode, which it then clears. Values alternate starting from
        // the parity in pick: with pick 1 and bit 4 clear, the entries get 1, 0, 1, 0.
        if (obj.mode != 0) {
            obj.mode = 0;
            int onValue = 0;
            int offValue = 1;
            if ((obj.ints[3] & 1 << 4) != 0) {
                onValue = 1;
                offValue = 0;
            }

            int pick = Text.getCount((Node) getParent((Node) ((Node) Text.getApp().refs[9]).refs[5]).refs[2]) % 2;
            Node source = getParent((Node) ((Node) Text.getApp().refs[9]).refs[5]);
            int count = 0;

            int i = 0;
            while (i < source.ints[7]) {
                int value = (count == pick) ? onValue : offValue;
                ((Node[]) source.refs[3])[i].ints[0] = value;
                count = (count != 0) ? 0 : 1;
                i++;
            }
        }

        // Bit 8 gives 1 and bit 9 gives 0; with neither set, ints[8] becomes 3. Bit 8 wins when
        // both are set.
        if ((obj.ints[3] & 1 << 8) != 0) {
            obj.ints[8] = 1;
        } else if ((obj.ints[3] & 2 << 8) != 0) {
            obj.ints[8] = 0;
        } else {
            obj.ints[8] = 3;
        }
    }

    public static void initialize(Node obj) {
        Text.releaseResources(obj);

        if ((Node) obj.refs[7] != null) {
            Body.releaseNode((Node) obj.refs[7]);
        }

        obj.refs[11] = Globals.createPair(-2146271203, (Node) ((Node) Text.getApp().refs[9]).refs[4]);

        Node holder = (Node) ((Node) ((Node) Text.getApp().refs[9]).refs[8]).refs[1];
        if ((Node) holder.refs[0] == null) {
            holder.refs[0] = Globals.createPair(196614, (Node) ((Node) Text.getApp().refs[9]).refs[4]);
        }

        obj.refs[10] = Globals.createPair(131076, (Node) ((Node) Text.getApp().refs[9]).refs[4]);
        obj.refs[14] = new Node(133);
        obj.refs[15] = new Node(133);
    }

    public static void setPosition(int x, int y, Body sprite) {
        sprite.dirX = x;
        sprite.dirY = y;
        Globals.updateFlags(sprite);
    }

    /**
     * A step of 0 uses 655, and directions 1 and 3 move negatively. Example: step 5 in direction 3
     * gives -330. Directions 3 and 4 set the second value, and 1 and 2 the third. Any other
     * direction only refreshes the animator.
     */
    public static void updateMetrics(int direction, int step, Node obj) {
        int items = ((Node) getParent((Node) ((Node) Text.getApp().refs[9]).refs[5]).refs[5]).ints[7];
        boolean multi = (items == 2 || items == 0);

        int delta = step == 0 ? 655 : 66 * step;
        if (direction == 3 || direction == 1) {
            delta = -delta;
        }

        Node animator = getParent((Node) ((Node) Text.getApp().refs[9]).refs[5]);
        Node trail = (Node) animator.refs[4];

        if (direction == 3 || direction == 4) {
            Core.setFieldsRaw(0, delta, 0, multi, trail);
        } else if (direction == 1 || direction == 2) {
            Core.setFieldsRaw(0, 0, delta, multi, trail);
        }

        Core.setBoolAndRefresh(true, animator);
    }

    /**
     * The checks run in order and the first match decides. With cursor status 0 or 1:
     */
    public static boolean canUpdate(Node obj) {
        boolean allowed = true;

        if (Globals.guardTurn) {
            allowed = false;
        } else if (obj.ints[4] == 18) {
            allowed = false;
        } else if (getSlot(getParent((Node) ((Node) Text.getApp().refs[9]).refs[5])) == 2) {
            allowed = true;
        } else {
            int status = Globals.getCursor((Node) obj.refs[2]);
            if (status == 0 || status == 1) {
                int match = ((Node) getParent((Node) ((Node) Text.getApp().refs[9]).refs[5]).refs[2]).ints[0];
                allowed = true;
                if (obj.height != 0) {
                    allowed = obj.ints[4] == 8;
                } else if (match == -1) {
                    if (obj.ints[4] == 8) {
                        obj.ints[5] = obj.ints[5] | 4 << 1;
                        allowed = false;
                    }
                } else {
                    if (match != Body.getCellCode(obj.ints[4])) {
                        obj.ints[5] = obj.ints[5] | 2 << 1;
                        allowed = false;
                    }
                }
            }
        }

        return allowed;
    }

    public static short getShortStat(Node obj) {
        return obj.height;
    }

    public static void refreshState(Node obj) {
        if (Globals.guardMatch) {
            return;
        }
        Node dummyBase = (Node) obj.refs[2];
        Node dummy = (Node) dummyBase.refs[0];
        // Only when refs[5].ints[7] is 2 is the value picked through Body.clampShort. Otherwise it
        // is reset to 0, unless refs[2] is a root node.
        if (((Node) obj.refs[5]).ints[7] == 2) {
            short picked = Body.clampShort((short) 0, (short) 32700);
            Body.clampShort((short) 0, (short) 6554);
            dummy.ints[1] = picked;
        } else if (!Globals.isRootNode((Node) obj.refs[2])) {
            dummy.ints[1] = 0;
        }

        Node postData = new Node(68);
        Text.copyMetrics(postData, dummy);
        Body.setCellAt(postData.ints[0], postData.ints[2], (Node) obj.refs[1]);
    }

    public static short getRowIndex(Node obj) {
        return obj.originX;
    }

    /**
     * Draws one cell of a tile sheet so that source pixel (srcX, srcY) lands at (cellX, cellY)
     * plus the canvas origin. Nothing outside the width by height box is painted. The image comes
     * from tile itself or from a linked variant chosen by isMirrored and isMaster.
     */
    public static void drawTile(TileImage tile, short cellX, short cellY, short srcX,
                                short srcY, short width, short height,
                                boolean isMirrored, boolean isMaster, Node canvas) {
        short startX = (short) (cellX + canvas.originX);
        short startY = (short) (cellY + canvas.originY);
        short clipX = startX;
        short clipY = startY;
        short clipW = width;
        short clipH = height;

        // Only canvases with state 0 clip the box to their own rectangle; other canvases draw the
        // full box. Example: with startX -5 and canvas left 0, clipX becomes 0, clipW shrinks by
        // 5, and the source moves 5 pixels right.
        if (canvas.state == 0) {
            short minX = canvas.left;
            short minY = canvas.top;
            int maxX = minX + canvas.width;
            int rightEdge = startX + width;
            int maxY = minY + canvas.height;
            int bottomEdge = startY + height;

            if (minX > startX) {
                clipX = minX;
            }
            if (minY > startY) {
                clipY = minY;
            }
            if (maxX < rightEdge) {
                rightEdge = maxX;
            }
            if (maxY < bottomEdge) {
                bottomEdge = maxY;
            }

            clipW = (short) (rightEdge - clipX);
            clipH = (short) (bottomEdge - clipY);
        }

        // A box lying wholly outside the canvas has zero or negative size and draws nothing.
        if (clipW > 0 && clipH > 0) {
            short paintX = clipX;
            short paintY = clipY;
            int srcOffsetX = srcX + (clipX - startX);
            int srcOffsetY = srcY + (clipY - startY);

            TileImage cursor;

            if (isMirrored) {
                cursor = isMaster ? tile.above : tile.sibling;
            } else {
                cursor = isMaster ? tile.below : tile;
            }

            Image img = cursor.image;

            // The clip rectangle limits drawImage to the box, and the image is offset so the
            // source position lines up with it. Anchor 20 is Graphics.TOP | Graphics.LEFT.
            Text.setClipRect(paintX, paintY, clipW, clipH, canvas);

            ((Graphics) canvas.refs[7]).drawImage(img, paintX - srcOffsetX,
                    paintY - srcOffsetY, 20);
        }
    }

    public static short getColumn(Node obj) {
        return obj.originY;
    }

    /**
     * Moves ints[2] between 0 and 65536 and reverses direction at each end: height 0 counts down,
     * non-zero counts up. The step is capped at 150 and multiplied by 64, so 150 moves 9600.
     */
    public static void adjustRate(int step, Node obj) {
        int clamped = step < 150 ? step : 150;
        int scaled = clamped << 16 >> 10;

        if (obj.height == 0) {
            scaled = -scaled;
        }

        int val = obj.ints[2] + scaled;

        if (val > 65536) {
            val = 65536;
            obj.height = 0;
        } else if (val < 0) {
            val = 0;
            obj.height = 1;
        }

        obj.ints[2] = val;
    }

    public static void applySprite(Body sprite, int layer, Node obj) {
        if (Globals.guardPhysics) {
            return;
        }

        boolean flag = sprite.startY >= 98304;
        Node parent = (Node) obj.refs[9];

        Text.setFlagsAll(sprite.id, flag, parent);
        Text.markLocked(sprite);
    }

    /**
     * Sets both the current and the start position.
     */
    public static void setCell(int x, int y, Body sprite) {
        sprite.x = x;
        sprite.y = y;

        sprite.startX = x;
        sprite.startY = y;
    }

    public static void resetAll(Node obj) {
        Text.markDirty(obj);
        obj.originX = -1;
        obj.refs[7] = new short[26];
        obj.ints[1] = 0;

        obj.shorts[3] = 1;
        obj.shorts[4] = 0;
        obj.refs[8] = new short[2];
        obj.refs[6] = new Node(133);

        // obj becomes registry.refs[0], and its own refs[4] points back at itself.
        Globals.registry.refs[0] = obj;
        obj.refs[4] = obj;

        short[] dims = (short[]) Globals.display.refs[6];
        Body.setBounds(dims[0], dims[1], dims[2], dims[3], obj);

        Body.setFlagL(22, 6, obj);
        Body.setFlagL(23, 6, obj);
        Body.setFlagL(20, 5, obj);
        Body.setFlagL(24, 5, obj);
        Body.setFlagL(25, 6, obj);
    }

    /**
     * Takes one reference off source, from the count loadResource keeps in the low 14 bits of
     * ints[1]. It then recursively does the same to each dependency of the id that Text.getCount
     * returns for source. Dependencies are released even while source stays referenced, matching
     * loadResource, which adds one to each dependency on every call.
     */
    public static void moveItem(Node source, Node target) {
        short owner = Body.getOwnerId(source);
        source.ints[1] = Text.addBits(source.ints[1], -1, 16383, 0);
        int remaining = Body.maskBits(source.ints[1], 16383, 0);
        int count = Text.getCount(source);

        // At zero references the cursor is reset, unless the slot is free. A free slot still
        // resets when bit 14 is set and the owner differs from the current one.
        if (remaining == 0 && !Core.isSlotFree(count, target)) {
            Globals.resetCursor(source);
        }

        if (remaining == 0 && Core.isSlotFree(count, target)) {
            boolean shift = (source.ints[1] & 1 << 14) != 0;
            if (shift && owner != Globals.currentOwner()) {
                Globals.resetCursor(source);
            }
        }

        // 21 entries is more than the longest list listDependencies fills, which is 7.
        int[] scn = new int[21];
        int ds = listDependencies(count, scn, target);

        int j = 0;
        while (j < ds) {
            Node core = Core.getNode(scn[j], target);
            moveItem(core, target);
            j++;
        }
    }

    /**
     * Both arrows show unless every offset of the first child and of the active item is zero. With
     * no items they are hidden.
     */
    public static void tallyOptions(Node obj) {
        if ((Node) obj.refs[5] == null) {
            return;
        }

        boolean update = false;
        if (obj.ints[1] > 0) {
            short[] vals = new short[2];

            Globals.computeOffsets(vals, Text.findChildOf(obj), false, (Node) obj.refs[7]);
            boolean atMinLeft = vals[0] == 0;
            boolean atMinRight = vals[1] == 0;

            Globals.computeOffsets(vals, findActiveItem(obj), true, (Node) obj.refs[7]);
            boolean atMaxLeft = vals[0] == 0;
            boolean atMaxRight = vals[1] == 0;

            update = !(atMinLeft && atMinRight && atMaxLeft && atMaxRight);
        }

        Globals.setVisible(update, (Node) obj.refs[5]);
        Globals.setVisible(update, (Node) obj.refs[6]);
    }

    /**
     * Returns null under guardMain. For challenge state 2, only text 25 is added. Otherwise the
     * team label and text 23 come first. Then, with answer state 0 or 1, it adds text 35 for rank
     * 0, 34 for rank 1, and 1 for any other rank.
     */
    public static Text buildMessage(Node obj) {
        if (Globals.guardMain) {
            return null;
        }

        int challengeState = getSlot((Node) obj.refs[9]);
        int answerState = Globals.getCursor((Node) obj.refs[9]);
        Node answerNode = (Node) ((Node) obj.refs[9]).refs[2];
        Text msg = new Text();

        if (challengeState != 2) {
            appendBytes(buildLabel(Text.getCount(answerNode), obj).bytes, msg);
            appendBytes(((Text[]) obj.refs[10])[23].bytes, msg);
        }

        if (challengeState == 2) {
            appendBytes(((Text[]) obj.refs[10])[25].bytes, msg);
        } else if (answerState == 0 || answerState == 1) {
            int rank = answerNode.ints[0];
            int keyIdx;
            if (rank == 0) {
                keyIdx = 35;
            } else if (rank == 1) {
                keyIdx = 34;
            } else {
                keyIdx = 1;
            }
            appendBytes(((Text[]) obj.refs[10])[keyIdx].bytes, msg);
        }

        return msg;
    }

    public static boolean isKeyBound(int code) {
        Node menu = (Node) getParent((Node) ((Node) Text.getApp().refs[9]).refs[5]).refs[4];
        Body actionSprite = ((Body[]) menu.refs[0])[code];

        boolean bind = (actionSprite.flags & 7) != 0 &&
                Body.isFreeCell(code, (Node) getParent((Node) ((Node) Text.getApp().refs[9]).refs[5]).refs[5]);

        return bind;
    }

    /**
     * The phase is in ints[3]. Phases 0 and 1 wait out the delay in ints[4]; phase 2 repeats every
     * ints[2]; any other phase is stopped. Each period that falls due fires one Text.setState /
     * Body.setTiming pair. Example: a delay of 100, elapsed 150 and period 40 leave ints[4] at
     * -50, fire twice, and end at 30.
     */
    public static void tickTimer(int elapsed, Node obj) {
        switch (obj.ints[3]) {
            case 0:
            case 1:
                // The elapsed time that ends the delay is subtracted again below, so the overshoot
                // counts toward the first period.
                if (obj.ints[4] <= elapsed) {
                    obj.ints[3] = 2;
                    break;
                }
                obj.ints[4] = obj.ints[4] - elapsed;
                return;
            case 2:
                break;
            default:
                return;
        }

        obj.ints[4] = obj.ints[4] - elapsed;
        // ints[2] must be positive, or this loop never ends.
        while (obj.ints[4] <= 0) {
            int baseStore = obj.ints[0];
            int baseTick = obj.ints[1];
            Text.setState((short) (baseStore + getLaneIndex(obj)), obj);
            Body.setTiming((short) (Core.getOffset(obj) + baseTick), obj);
            obj.ints[4] = obj.ints[4] + obj.ints[2];
        }
    }

    /**
     * Bit 1 of ints[5] makes this run only once. Bit 2 is added when there is no body, or when the
     * body's id is index, flags & 7 is set, and Text.canReach fails.
     */
    public static void markDirty(Node obj, int index, Node state) {
        boolean ready = (state.ints[5] & 2) == 2;
        if (!ready) {
            state.ints[5] = state.ints[5] | 2;

            if ((Body) state.refs[0] == null
                    || ((Body) state.refs[0]).id == index && (((Body) state.refs[0]).flags & 7) != 0
                    && !Text.canReach((Body) state.refs[0], state.ints[1], obj)) {
                state.ints[5] = state.ints[5] | 4;
            }
        }
    }

    /**
     * Ready only when all of these hold:
     */
    public static boolean isReady(Node obj) {
        boolean ready = true;
        if (obj.state != 0 || 0 != ((int[]) obj.refs[1])[0]
                || ((int[]) obj.refs[1])[1] == 18 || ((int[]) obj.refs[1])[1] == 0
                || ((int[]) obj.refs[1])[2] == 18 || ((int[]) obj.refs[1])[2] == 0
                || ((boolean[]) ((Node) obj.refs[0]).refs[0])[0]
                || 0 == ((Node) obj.refs[0]).left
                || !isSelectable(obj.ints[0], obj)) {
            ready = false;
        }
        return ready;
    }

    public static void pumpQueue(Node obj) {
        if (Globals.guardMain) {
            return;
        }

        if (Globals.isGrounded(obj)) {
            Body.refreshNode(Body.getOwner(obj));
        }

        // ints[6] is the pending slot and ints[5] the current one. Both are cleared before the
        // calls below, so anything those calls queue is picked up by the recursive call at the
        // end. That recursion runs until no slot is pending.
        if (obj.ints[6] != -1) {
            int currentSlot = obj.ints[5];
            int pendingSlot = obj.ints[6];

            obj.ints[5] = -1;
            obj.ints[6] = -1;

            Node lookupSource = Globals.guardMain
                    ? null
                    : ((Node[]) obj.refs[8])[currentSlot];
            Body.selectItem(pendingSlot, lookupSource);

            Core.selectEntry(pendingSlot, (Node) obj.refs[9]);
            obj.ints[5] = pendingSlot;

            // ints[7] is cleared once the slot it names becomes current.
            if (obj.ints[7] == obj.ints[5]) {
                obj.ints[7] = -1;
            }

            Globals.setSelectionIndex(currentSlot, Body.getOwner(obj));
            pumpQueue(obj);
        }
    }

    /**
     * The result is never below Body.getTime(obj).
     */
    public static int computeScore(Node obj) {
        int[] coords = ((int[][]) obj.refs[6])[0];
        int delta = 43690 - applyTransform(coords[0] - coords[2], coords[1] - coords[3], obj);
        return max(delta, Body.getTime(obj));
    }

    /**
     * Acts only when isSafe fails. The speed is about a fifth of delta, which is capped at 200 (so
     * 200 gives 39). It is at least 1 and never more than the distance back into the band.
     */
    public static void adjustScroll(int delta, Node obj) {
        if (!isSafe(obj)) {
            int step = delta < 200 ? delta : 200;
            int rate = 13107 * step >> 16;
            rate = rate > 1 ? rate : 1;

            short focus = Globals.cursorY(obj);

            short updated;
            if (focus < obj.shorts[1] + 52) {
                int diff = obj.shorts[1] + 52 - focus;
                rate = rate < diff ? rate : diff;
                updated = (short) (obj.shorts[1] - rate);
            } else {
                int diff = focus - (obj.shorts[1] + 182 - 52);
                rate = rate < diff ? rate : diff;
                updated = (short) (obj.shorts[1] + rate);
            }

            Body.setPosition(updated, obj);
        }
    }

    public static void addSegment(int id, Body head, Body next, Body other, Body ref, boolean direct, Node obj, Node owner) {
        Text.initBody(id, head, next, other, obj, owner);
        // When direct, ref's position is copied onto refs[1]; otherwise Core.connectSprites links
        // the bodies.
        if (direct) {
            setCell(ref.x, ref.y, (Body) obj.refs[1]);
        } else {
            Core.connectSprites(next, ref, (Body) obj.refs[1], owner);
        }
        Body.setDirection(head, (Body) obj.refs[1], (Node) obj.refs[0]);
        obj.state = 1;
    }

    /**
     * Splits the text in obj.refs[1], starting from the cursor obj.ints[0], into words separated
     * by bytes that Core.isKnownByte accepts; spaces are trimmed from each word. A count of 0 or
     * less returns null. Unused slots stay null, and more words than count throw
     * ArrayIndexOutOfBoundsException.
     */
    public static Text[] readTokens(Node obj, int count, Node owner) {
        Text[] tokens = null;
        if (count > 0) {
            tokens = new Text[count];
            int k = 0;
            while (true) {
                boolean more;
                // Looks ahead without moving the cursor. It stops when only separators remain
                // before the terminator, so trailing separators never produce an empty word.
                if (((Text) obj.refs[1]).bytes[obj.ints[0]] != 0) {
                    int pos = obj.ints[0];
                    while (true) {
                        if (((Text) obj.refs[1]).bytes[pos] == 0) {
                            more = false;
                            break;
                        }
                        if (!Core.isKnownByte(((Text) obj.refs[1]).bytes[pos], obj)) {
                            more = true;
                            break;
                        }
                        pos++;
                    }
                } else {
                    more = false;
                }
                if (!more) {
                    return tokens;
                }
                tokens[k++] = new Text(trimSpaces(readWord(obj)));
            }
        }
        return tokens;
    }

    public static void dispatchEvent(Node obj) {
        switch (obj.type) {
            case 84:
                if (Globals.guardMenu) {
                    return;
                }
                if ((Node) ((Node) obj.refs[1]).refs[7] != null) {
                    Node caster = (Node) obj.refs[2];
                    Node source = (Node) obj.refs[1];
                    Core.setSlot(((int[]) caster.refs[10])[caster.ints[1]], source);
                }
                break;
            case 106:
                if (Globals.guardMenu) {
                    return;
                }
                flushMenu((Node) obj.refs[1]);
                break;
        }
    }

    /**
     * Returns true only when all of these hold: the node is busy; the shared holder has a ready
     * child; refs[7] is absent or ready; and refs[11] is present and ready.
     */
    public static boolean canAct(Node obj) {
        boolean ok = true;
        if ((Node) obj.refs[7] == null || Body.isReadyFlag((Node) obj.refs[7])) {
            ok = true;
        } else {
            ok = false;
        }

        if (Body.isBusy(obj) && hasReadyChild((Node) ((Node) ((Node) Text.getApp().refs[9]).refs[8]).refs[1])) {
            if (!ok) {
                return false;
            }
            if ((Node) obj.refs[11] == null) {
                return false;
            }
            if (!Body.isReadyFlag((Node) obj.refs[11])) {
                return false;
            }

            return true;
        }
        return false;
    }

    public static void blitBytes(byte[] src, byte[] dst, short count,
                                 short seed, TileImage tile) {
        Text.blitBytes(src, dst, count, seed, -1, tile);
    }

    public static void loadScreen(int index, int itemIdx, Node obj) {
        if (Globals.guardMain) {
            return;
        }

        // Index 5 writes into refs[4], and any other index into refs[3]. The pair loaded here is
        // released by moveItem once its item is written.
        Node container = (index == 5) ? (Node) obj.refs[4] : (Node) obj.refs[3];
        Node layout = (Node) ((Node) Text.getApp().refs[9]).refs[4];
        Node instance = Globals.createPair(-2146435044, layout);

        Text item = (Text) Core.getItem(itemIdx, (Node) instance.refs[0]);
        Globals.writeTo(item, container);

        moveItem(instance, layout);
    }

    /**
     * Bit 1 of the manager's ints[3] blocks every entry.
     */
    public static boolean isSelectable(int x, Node obj) {
        Node manager = (Node) obj.refs[0];
        if ((manager.ints[3] & 2 << 0) != 0) {
            return false;
        }

        boolean blocked = Body.isFreeCell(((int[]) obj.refs[1])[x], (Node) obj.refs[0])
                && ((boolean[]) ((Node) obj.refs[0]).refs[0])[((int[]) obj.refs[1])[x]];
        if (blocked) {
            return true;
        }
        return false;
    }

    /**
     * The table in refs[13] keeps each pair once, with the larger index first. This clears every
     * pair that involves row. 0xffff << 16 is 0xFFFF0000, which is -65536.
     */
    public static void clearRow(int row, Node obj) {
        for (int i = 0; i < row; i++) {
            ((int[][]) obj.refs[13])[row][i] = 0xffff << 16;
        }
        for (int i = row + 1; i < obj.ints[0]; i++) {
            ((int[][]) obj.refs[13])[i][row] = 0xffff << 16;
        }
    }

    /**
     * Reads four shorts, then a flag byte, in this order. Only bit 0 of the byte is kept.
     */
    public static void copyState(Node src, Node dst) {
        dst.height = Body.readShort(src);
        dst.left = Body.readShort(src);
        dst.top = Body.readShort(src);
        dst.mode = Body.readShort(src);
        byte flags = Globals.readByte(src);
        dst.state = (short) ((flags & 1) != 0 ? 1 : 0);
    }

    /**
     * Consumes bytes from the cursor. Leading separators are skipped; the first separator after a
     * word byte ends the word and is consumed as well. Reading stops at the terminator.
     */
    private static Text readWord(Node obj) {
        Text result = new Text();
        int limit = Body.strlen(((Text) obj.refs[1]).bytes);

        while (obj.ints[0] < limit) {
            Text source = (Text) obj.refs[1];
            int pos = obj.ints[0];
            obj.ints[0] = pos + 1;
            byte value = source.bytes[pos];

            if (Core.isKnownByte(value, obj)) {
                if (Body.strlen(result.bytes) > 0) {
                    return result;
                }
                continue;
            }

            appendBytes(makeByteText(value).bytes, result);
        }

        return result;
    }

    /**
     * The band lies 52 from the top and from the bottom of a 182-high view scrolled by shorts[1],
     * which runs from 0 to 130. This fails only when the cursor is outside the band and the scroll
     * can still move that way. With no refs[7] it returns true.
     */
    public static boolean isSafe(Node obj) {
        boolean ok = true;

        if ((Node) obj.refs[7] != null) {
            short cursor = Globals.cursorY(obj);
            int topLimit = obj.shorts[1] + 52;
            int bottomLimit = obj.shorts[1] + 182 - 52;

            boolean overTop = cursor < topLimit;
            boolean notAtZero = obj.shorts[1] > 0;
            boolean overBottom = cursor > bottomLimit;
            boolean notAtMax = obj.shorts[1] < 130;

            ok = !((overTop && notAtZero) || (overBottom && notAtMax));
        }

        return ok;
    }

    public static void flushMenu(Node obj) {
        if (Globals.guardDraw) {
            return;
        }

        Node origin = ((Node[]) obj.refs[8])[0];

        // refs[32] goes 10 up and 10 left of the first item, with y corrected by the scroll in
        // shorts[1].
        short destX = (short) (Core.getAbsX(origin) - 10 - 0);
        short destY = (short) (Core.getAbsY(origin) - 10 - 0 - obj.shorts[1]);

        place(destX, destY, (Node) obj.refs[32]);
        Globals.markDirtyAll(obj);
    }

    /**
     * Both lists are walked through refs[1], and neither may be empty. Globals.setChildIndex is
     * given the growth: 5 new against 3 old gives 2.
     */
    public static void relinkChildren(Node parent, Node obj) {
        Node head = Text.getRoot(parent);
        Node previous = (Node) obj.refs[4];

        obj.refs[4] = head;
        Node walker = head;

        int newCount = 0;
        do {
            newCount++;
        } while ((walker = (Node) walker.refs[1]) != null);

        walker = previous;
        int oldCount = 0;
        do {
            oldCount++;
        } while ((walker = (Node) walker.refs[1]) != null);

        Globals.setChildIndex(previous, head, newCount - oldCount);
    }

    /**
     * The middle component is always 0. The second argument goes into ints[2].
     */
    public static int applyTransform(int scale, int mode, Node obj) {
        ((Node) obj.refs[3]).ints[0] = scale;
        ((Node) obj.refs[3]).ints[1] = 0;
        ((Node) obj.refs[3]).ints[2] = mode;
        return Globals.measure((Node) obj.refs[3]);
    }

    /**
     * Returns the last enabled item whose refs[1] matches refs[7], or the last item when none
     * matches. ints[1] must be at least 1.
     */
    public static Node findActiveItem(Node obj) {
        Node[] items = (Node[]) obj.refs[4];
        Node picked = null;

        int best = obj.ints[1] - 1;
        for (int i = best; i >= 0; i--) {
            Node candidate = items[i];
            if (Globals.isEnabled(candidate)) {
                Node id = (Node) candidate.refs[1];
                boolean same = Body.isSameItem(id, (Node) obj.refs[7]);

                if (same) {
                    picked = candidate;
                    break;
                }
            }
        }

        if (picked == null) {
            picked = ((Node[]) obj.refs[4])[obj.ints[1] - 1];
        }

        return picked;
    }

    public static void resetMode(Node obj) {
        if (obj.type == 38) {
            if (!Globals.guardMain) {
                if ((Node) obj.refs[5] != null) {
                    obj.mode = ((Node) obj.refs[5]).shorts[1];
                }

                obj.refs[5] = null;
                obj.refs[7] = null;
            }

            return;
        }

        obj.refs[5] = null;
    }

    /**
     * Writes the ids a resource needs into buffer and returns how many there are. Unlisted ids
     * have none and leave buffer untouched. buffer must hold at least 7 entries. No id may lead
     * back to itself through these lists, because loadResource and moveItem recurse through them.
     */
    public static int listDependencies(int mask, int[] buffer, Node obj) {
        int count = 0;

        switch (mask) {
            case -2146271203:
            case -2146107362:
                count = 1;
                buffer[0] = -2146435044;
                break;
            case 32769:
                count = 1;
                buffer[0] = 131076;
                break;
            case 98307:
                count = 1;
                buffer[0] = 884763;
                break;
            case 294921:
                buffer[0] = 327690;
                count = 2;
                buffer[1] = 360459;
                break;
            case 393228:
            case 458766:
            case 491535:
            case 524304:
            case 557073:
            case 589842:
            case 622611:
            case 655380:
            case 753687:
            case 786456:
            case 819225:
            case 851994:
                buffer[0] = 884763;
                buffer[1] = -2146435044;
                buffer[2] = 163845;
                buffer[3] = -2146271203;
                buffer[4] = 131076;
                count = 6;
                buffer[5] = 98307;
                break;
            case 688149:
                buffer[0] = 884763;
                buffer[1] = -2146435044;
                buffer[2] = 163845;
                buffer[3] = -2146107362;
                buffer[4] = 262152;
                buffer[5] = 98307;
                count = 7;
                buffer[6] = 294921;
                break;
            case 884763:
                count = 1;
                buffer[0] = 229383;
                break;
            default:
                break;
        }

        return count;
    }

    /**
     * Returns the offset just past the bytes read.
     */
    public static int readBytesInto(Node obj, int size, byte[] output, int offset) {
        int index = offset;
        Text.writeBytes(output, offset, size,
                (Node) obj.refs[1]);
        return index + size;
    }

    // Reads a variable-length value: 7, then 7 and then 2 more bits, low bit of each byte flags a continuation.
    public static short readCompact(Node obj) {
        // Bytes are signed, so the shifts carry a high bit into the sign: a lone first byte of
        // 0xFE gives -1. The bytes 0x05, 0x02 give 2 from the first byte and 130 in total.
        byte first = Globals.readByte(obj);
        int total = first >> 1;

        if ((first & 1) != 0) {
            byte second = Globals.readByte(obj);
            total = second << 6 & ~0x7f | total & 0x7f;

            if ((second & 1) != 0) {
                total = Globals.readByte(obj) << 13 & ~0x3fff | total & 0x3fff;
            }
        }

        // Only the low 16 bits are returned.
        return (short) total;
    }

    public static void skipField(Node obj) {
        Body.skip((Node) obj.refs[1]);
    }

    public static boolean isLimited(Node obj) {
        Node root = getParent((Node) ((Node) Text.getApp().refs[9]).refs[5]);
        int level = ((Node) root.refs[5]).ints[7];
        boolean limited = true;
        if (level != 2 && level != 1 && level != 0) {
            limited = false;
        }
        return limited;
    }

    public static void snapTo(Node obj, Node obj1) {
        if (Globals.guardFoul) {
            return;
        }
        // Sets bit 4 of obj1.ints[5] when its bit 0 is clear and the first flag in obj is false.
        if ((obj1.ints[5] & 1 << 0) != 1
                && !((boolean[]) obj.refs[0])[0]) {
            obj1.ints[5] = obj1.ints[5] | 1 << 4;
        }
    }

    /**
     * Classes by unsigned value:
     */
    public static int classifyChar(byte code) {
        int classId = 0;
        int glyph = code & 0xff;

        if (code == 0) {
            classId = 14;
        } else if (code == 32 || code == 29 || code == 9) {
            classId = 14;
        } else if (code == 13 || code == 10 || code == 13) {
            classId = 30;
        } else if (code == 31) {
            classId = 32;
        } else if (code == 13) {
            classId = 30;
        } else if (glyph <= 47) {
            classId = 2180;
        } else if (glyph <= 57) {
            classId = 1156;
        } else if (glyph <= 64) {
            classId = 2180;
        } else if (glyph <= 90) {
            classId = 644;
        } else if (glyph <= 96) {
            classId = 2180;
        } else if (glyph <= 122) {
            classId = 644;
        } else if (glyph <= 191) {
            classId = 2180;
        } else if (glyph <= 255) {
            classId = 644;
        } else {
            classId = 2180;
        }

        return classId;
    }

    /**
     * Works on a copy and strips only byte 32 from both ends, not tabs or other separators.
     */
    private static Text trimSpaces(Text source) {
        Text temp = new Text(source);

        while (Body.strlen(temp.bytes) > 0
                && (temp.bytes[0] == 32)) {
            Globals.removeAt(0, 1, temp);
        }

        int pos = Body.strlen(temp.bytes) - 1;
        while (pos >= 0 && (temp.bytes[pos] == 32)) {
            Globals.removeAt(pos, 1, temp);
            pos = Body.strlen(temp.bytes) - 1;
        }

        return temp;
    }

    /**
     * Appends the zero-terminated source after the text in dest, growing dest.bytes when needed,
     * and returns dest. Both arrays must contain a zero terminator.
     */
    public static Text appendBytes(byte[] source, Text dest) {
        int original = Body.strlen(dest.bytes);
        int written = Body.strlen(source);

        if (original + written + 1 > dest.bytes.length) {
            byte[] old = dest.bytes;
            // The new size is the next multiple of 16 strictly above the needed length: 20 gives
            // 32, and 16 gives 32.
            int newLen = ((original + written + 1) >> 4) + 1 << 4;
            dest.bytes = new byte[newLen];

            int idx = 0;
            // The fresh array is zero-filled, so copying up to the old terminator leaves a
            // terminator in place.
            while (old[idx] != 0) {
                dest.bytes[idx] = old[idx];
                idx++;
            }
        }

        // The count includes source's own terminator.
        Core.copyBytes(dest.bytes, source, Body.strlen(dest.bytes), 0, Body.strlen(source) + 1);
        return dest;
    }

    /**
     * Ticks at least once, then keeps ticking 100 at a time until the state changes, refs[10] is
     * ready, or timeout ms have passed. The int millisecond difference stays correct across
     * wrap-around for spans under 2^31.
     */
    public static void waitFor(int timeout, Node obj) {
        if (Globals.guardPhysics) {
            return;
        }

        int start = (int) System.currentTimeMillis();
        do {
            Core.tick(100, obj);
        } while (obj.state == 0 && !Body.isReady((Node) obj.refs[10])
                && (int) System.currentTimeMillis() - start < timeout);
    }

    /**
     * Sets slot m directly, then lets pumpQueue handle anything queued meanwhile.
     */
    public static void switchTo(int m, Node thread) {
        if (Globals.guardMain) {
            return;
        }

        Core.selectEntry(m, (Node) thread.refs[9]);
        thread.ints[5] = m;

        Node parent = null;
        if (!Globals.guardMain) {
            parent = ((Node[]) thread.refs[8])[m];
        }
        Globals.setSelectionIndex(-1, parent);

        pumpQueue(thread);
    }

    /**
     * Nodes other than type 55 forward to the app node at refs[9].refs[5], as getSlot does. That
     * node must be of type 55, or the call recurses without end.
     */
    public static void setSlot(int slot, Node obj) {
        if (obj.type != 55) {
            Node actual = (Node) ((Node) Text.getApp().refs[9]).refs[5];
            setSlot(slot, actual);
        } else {
            obj.ints[0] = slot;
        }
    }

    public static int getSlot(Node obj) {
        if (obj.type != 55) {
            Node actual = (Node) ((Node) Text.getApp().refs[9]).refs[5];
            return getSlot(actual);
        }
        return obj.ints[0];
    }

    public static void layoutIcons(Node obj, Node obj1) {
        if (Globals.guardDraw) {
            return;
        }

        short s1 = (short) (0 - obj1.shorts[1]);
        short s2 = (short) (299 - obj1.shorts[1]);
        short s3 = (short) (0 - obj1.shorts[1]);
        short s4 = (short) (299 - obj1.shorts[1]);

        Core.setFields((short) 163, s3, (short) 13,
                (short) 13, 33, 56, 24, obj);
        Core.setFields((short) 163, s4, (short) 13,
                (short) 13, 33, 56, 24, obj);
        Core.setFields((short) 0, s1, (short) 13,
                (short) 13, 33, 56, 24, obj);
        Core.setFields((short) 0, s2, (short) 13,
                (short) 13, 33, 56, 24, obj);

        applyPalette(obj);
    }

    /**
     * Returns false only when slack is at least 10, and either 25 ms have passed since startMs or
     * slack minus penalty reaches baseline.
     */
    public static boolean checkTimeout(int startMs, int penalty, int baseline, Node obj) {
        Node metrics = (Node) obj.refs[10];

        int slack = metrics.ints[1] - metrics.ints[2];
        if (slack >= 10 && ((int) System.currentTimeMillis() - startMs >= 25 || slack - penalty >= baseline)) {
            return false;
        }
        return true;
    }

    /**
     * A bit-by-bit integer square root that takes two input bits per round. Rounds past the 32
     * input bits shift in zeros and add fraction bits. With bits 16 there are 24 rounds, and a
     * 16.16 input gives a 16.16 root: 65536 gives 65536, and 262144 gives 131072.
     */
    public static int computeSqrt(int bits, int value) {
        long root = 0L;
        long rem = 0L;
        long input = value;
        // iter counts down to 0 inclusive, so the loop runs iter + 1 times.
        long iter = 30 - (30 - bits) / 2;
        long last;

        do {
            rem = (rem << 2 | input >> 30) & 0xFFFFFFFFL;
            input = input << 2 & 0xFFFFFFFFL;
            root = root << 1 & 0xFFFFFFFFL;
            long trial = (root << 1) + 1L & 0xFFFFFFFFL;

            if (rem >= trial) {
                rem -= trial;
                root += 1L;
            }

            last = iter;
            iter -= 1L;
        } while (last != 0L);

        return (int) root;
    }

    public static void setLevelTo(int level, Node obj) {
        obj.ints[1] = level;
        obj.ints[0] = -1;
        obj.refs[1] = new Node(0, 68);
        obj.refs[0] = new Node(54);
    }

    public static void resetCursor(Node obj) {
        obj.ints[1] = 0;
        obj.ints[2] = 1;

        ((int[]) obj.refs[9])[obj.ints[1]] = 0;
        ((int[]) obj.refs[10])[obj.ints[1]] = 0;
    }

    public static void refreshScreen(Node obj) {
        if (Globals.guardMatch) {
            return;
        }

        Node mode = (Node) obj.refs[4];
        int state = 0;
        rackBalls(Globals.getCursor(obj), mode);

        Text.resetRules((Node) obj.refs[5]);

        obj.state = 0;
        Core.selectEntry(state, obj);
        obj.ints[3] = state;
    }

    public static void linkGroups(Node obj, Node obj1) {
        if (Globals.guardDraw) {
            return;
        }

        obj1.refs[11] = (Node) Core.getItem(3, obj);
        obj1.refs[10] = (Node) Core.getItem(4, obj);
    }

    public static void setSprite(Node sprite, Node config, int slot, Node obj) {
        Body.placeSprite(sprite, config.ints[0], config.ints[1],
                config.ints[2], slot, obj);
    }

    /**
     * Returns false unless state is 0 and ints[9] is none of -1, 9 and 10.
     */
    public static boolean isVisibleState(Node obj) {
        if (obj.state != 0) {
            return false;
        }
        if (-1 == obj.ints[9]) {
            return false;
        }
        return -1 != obj.ints[9]
                ? (9 != obj.ints[9] && 10 != obj.ints[9])
                : true;
    }

    public static boolean fitsWidth(Node obj) {
        short childRight = lastRow(Core.getSibling(0, (Node) obj.refs[5]));
        short limit = Globals.getX((Node) obj.refs[5]);
        if (childRight > limit) {
            return false;
        }
        return true;
    }

    /**
     * Puts tickTimer into its delay phase with duration in ints[4]. Nodes of type 3 keep their
     * ints[5].
     */
    public static void setTimer(int duration, Node obj) {
        obj.ints[3] = 1;
        obj.ints[4] = duration;

        Body.restart(obj);

        if (obj.type != 3) {
            obj.ints[5] = 0;
        }
    }

    /**
     * Pops a vector from Globals.pool while poolTop is 0 or more, and allocates a new one
     * otherwise. Only ints[0..2] are overwritten.
     */
    public static Node obtainVector(int x, int y, int z) {
        if (Globals.poolTop >= 0) {
            Node result = Globals.pool[Globals.poolTop--];
            result.ints[0] = x;
            result.ints[1] = y;
            result.ints[2] = z;
            return result;
        }
        return new Node(x, y, z, 68);
    }

    public static void setFlagsAll(boolean flag) {
        Core.setHighlight(flag, (Node) ((Node) Text.getApp().refs[9]).refs[8]);
    }

    public static short readLastGlyph(Node obj) {
        Node container = ((Core) obj.refs[0]).node;
        Body.ensureLock();
        short glyph = container.left;
        Core.releaseLock();
        return glyph;
    }

    /**
     * Sends -115 only once. shorts[2] records that this has run, even when there is no parent.
     */
    public static void ensureReady() {
        Node thread = Text.getApp();
        if (0 == thread.shorts[2]) {
            Node parent = (Node) thread.refs[5];
            if (parent != null) {
                Globals.sendEvent(parent, -115, -1, parent);
            }
            thread.shorts[2] = 1;
        }
    }

    public static void applyPalette(Node obj) {
        if (obj.type != 50) {
            return;
        }
        Text.setClipRect(obj.left, obj.top, obj.width,
                obj.height, obj);
    }

    /**
     * Blocks only while state is non-zero and cycles is at most ints[3].
     */
    public static boolean canProceed(int cycles, Node obj) {
        if (obj.state != 0 && cycles <= obj.ints[3]) {
            return false;
        }

        return true;
    }

    /**
     * Compares only up to each terminator.
     */
    public static boolean sameBytes(Text source, Text test) {
        int length = Body.strlen(test.bytes);
        if (Body.strlen(source.bytes) != length) {
            return false;
        }

        for (int i = 0; i < length; i++) {
            if (test.bytes[i] != source.bytes[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Kinds 2 and 3 leave payload and coords null. All other kinds get three coords.
     */
    public TileImage(int k) {
        kind = (byte) k;

        switch (k) {
            case 0:
                payload = null;
                coords = new short[3];
                break;
            case 1:
                payload = null;
                coords = new short[3];
                break;
            case 3:
            case 2:
                break;
            default:
                payload = null;
                coords = new short[3];
        }
    }

    /**
     * Only even positions are written; index 3 goes to position 6.
     */
    public static void setMatrixEntry(Node obj, int index, int value) {
        ((int[]) obj.refs[0])[2 * index + 1 * 0] = value;
    }

    /**
     * Only the first of the four slots holding node is cleared.
     */
    public static void removeChild(Node node, Node parent) {
        Body.ensureLock();
        int i = 0;

        for (; i < 2 + 2; i++) {
            if (((Node[]) parent.refs[0])[i] == node) {
                ((Node[]) parent.refs[0])[i] = null;
                break;
            }
        }

        Core.releaseLock();
    }

    public static void resetPlayer(Node obj) {
        Core.updateList(((Core) obj.refs[0]).node);
        Text.setOwner((Core) null, (Core) obj.refs[0]);
    }

    /**
     * Team index 0 gets " 1", and any other index gets " 2".
     */
    public static Text buildLabel(int teamIdx, Node obj) {
        Text label = new Text(((Text[]) obj.refs[10])[0]);
        String desc;
        if (teamIdx == 0) {
            desc = " 1";
        } else {
            desc = " 2";
        }
        Text tag = Globals.toJavaString(desc);
        appendBytes(tag.bytes, label);
        return label;
    }

    public static void updateAll(Node obj) {
        if (Globals.guardMatch) {
            return;
        }

        int i = 0;
        while (i < obj.ints[7]) {
            Text.resetPanel(((Node[]) obj.refs[3])[i]);
            i++;
        }
    }

    public static boolean isDisabled() {
        return false;
    }

    /**
     * Writes value in decimal at the end of a buffer of at least 16 bytes, with the terminator at
     * index 15, and returns the index of the first character. For -42 it writes '-', '4', '2' at
     * 12 to 14 and returns 12.
     */
    public static int formatInt(byte[] buffer, int value) {
        int neg = 0;
        if (value < 0) {
            neg = 1;
            value = -value;
        }

        int index = 15;
        buffer[index] = 0;
        do {
            --index;
            buffer[index] = (byte) ('0' + value % 10);
            value /= 10;
        } while (value != 0);

        if (neg != 0) {
            --index;
            buffer[index] = '-';
        }
        return index;
    }

    public static short getLaneIndex(Node obj) {
        Node resource = Core.getSibling(0, (Node) obj.refs[5]);
        short laneId = getShortStat(resource);
        return laneId;
    }

    public static int[][] newGrid(int rows, int cols) {
        int[][] grid = new int[rows][];

        for (int r = 0; r < rows; r++) {
            grid[r] = new int[cols];
            for (int c = 0; c < cols; c++) {
                grid[r][c] = 0;
            }
        }
        return grid;
    }

    /**
     * Returns 0 when no player is attached, which is also the value of Player.CLOSED.
     */
    public static int getPlayerState(Node obj) {
        Body.ensureLock();
        int value = 0;

        if ((Player) obj.refs[2] != null) {
            value = ((Player) obj.refs[2]).getState();
        }

        Core.releaseLock();
        return value;
    }

    /**
     * Apart from the two early returns, every path ends in exactly one call to Globals.recordPair
     * or Core.adjustPair. Positions, velocities and times are 16.16 fixed point, and the recorded
     * times are obj.ints[2] plus an offset. Integer.MAX_VALUE is the time given to pairs whose
     * flags rule out contact.
     */
    public static void connectCells(Body host, Body other, Node obj) {
        if (Globals.guardPhysics) {
            return;
        }
        // Two bodies that both have flag bit 0 set are skipped, and nothing is recorded for them.
        if ((host.flags & 1) != 0 && (other.flags & 1) != 0) {
            return;
        }

        int x0 = host.x;
        int y0 = host.y;
        int x1 = other.x;
        int y1 = other.y;

        int dx = (x1 > x0) ? (x1 - x0) : (x0 - x1);
        int dy = (y1 > y0) ? (y1 - y0) : (y0 - y1);
        // Each squared term is multiplied in long and shifted down 16 bits on its own, so the sum
        // stays in 16.16 without overflowing.
        int distSq = (int) ((long) dx * dx >> 16) + (int) ((long) dy * dy >> 16);

        // Only pairs farther apart than 646 get the coarse estimate. A ratio of 65536 or more puts
        // the pair at the full step offset of 65536.
        if (distSq > 646) {
            long span = Globals.pairDistance(host, other, obj);
            int gap = max(dx, dy) - 4337;
            int ratio = (int) (((long) (int) ((long) gap * gap >> 16) << 16) / span);

            if (ratio >= 65536) {
                Globals.recordPair(host.id, other.id, obj.ints[2] + 65536, obj);
                return;
            }

            int root = Text.sqrtFixed(ratio, obj);
            if (root > obj.ints[1]) {
                Globals.recordPair(host.id, other.id, obj.ints[2] + root, obj);
                return;
            }
        }

        int vx0 = host.dirX;
        int vy0 = host.dirY;
        int vx1 = other.dirX;
        int vy1 = other.dirY;

        // The relative velocity is oriented by which body has the larger coordinate. A
        // non-negative component means the gap on that axis is not shrinking.
        int relX = x1 > x0 ? (vx1 - vx0) : (vx0 - vx1);
        int relY = y1 > y0 ? (vy1 - vy0) : (vy0 - vy1);

        // Bodies moving apart, or moving towards each other only along an axis that is already clear.
        boolean separating = (relX >= 0 && relY >= 0)
                || (relX >= 0 && relY < 0 && dx > 4337)
                || (relY >= 0 && relX < 0 && dy > 4337);

        if (!separating) {
            // The pair is already within contact range. If the relative velocity points into the
            // normal, it is resolved at time 0; otherwise it is recorded at the end of the step.
            if (distSq < 296) {
                // The normal is built from the absolute gaps. Its sign is then flipped on each
                // axis where host lies beyond other.
                int ny = (int) ((long) dy * 990322 >> 16);
                int nx = (int) ((long) dx * 990322 >> 16);

                if ((int) ((long) nx * relX >> 16) + (int) ((long) relY * ny >> 16) < 0) {
                    if (x0 > x1) {
                        nx = (int) ((long) (x1 - x0) * 990322 >> 16);
                    }
                    if (y0 > y1) {
                        ny = (int) ((long) (y1 - y0) * 990322 >> 16);
                    }
                    Core.adjustPair(0, host, other, nx, ny, (Node) obj.refs[1]);
                    return;
                }

                Globals.recordPair(host.id, other.id, obj.ints[2] + obj.ints[1], obj);
                return;
            }

            int limit = obj.ints[1];
            int time;
            // Each branch divides only by a component that is negative here, so the divisor is
            // never zero. The result is the time for that axis gap to shrink to 4337.
            if (relX < 0 && relY >= 0) {
                time = (int) (((long) (dx - 4337) << 16) / -relX);
            } else if (relY < 0 && relX >= 0) {
                time = (int) (((long) (dy - 4337) << 16) / -relY);
            } else {
                time = Body.min2((int) (((long) (dx - 4337) << 16) / -relX),
                        (int) (((long) (dy - 4337) << 16) / -relY));
            }

            // An estimate more than 132 past the limit means no contact this step. Within that
            // margin the time is clamped to the limit, and the search never starts below one step
            // of 66.
            if (time > limit) {
                if (time > limit + 132) {
                    Globals.recordPair(host.id, other.id, obj.ints[2] + limit, obj);
                    return;
                }
                time = limit;
            }
            if (time < 66) {
                time = 66;
            }

            int prevX0 = x0;
            int prevY0 = y0;
            int prevX1 = x1;
            int prevY1 = y1;
            int phase = 0;

            // Step the contact time by 66 until the separation crosses the contact distance.
            while (true) {
                int px0 = x0 + (int) ((long) vx0 * time >> 16);
                int py0 = y0 + (int) ((long) vy0 * time >> 16);
                int px1 = x1 + (int) ((long) vx1 * time >> 16);
                int py1 = y1 + (int) ((long) vy1 * time >> 16);
                int ddx = px1 - px0;
                int ddy = py1 - py0;
                int separation = (int) ((long) ddx * ddx >> 16) + (int) ((long) ddy * ddy >> 16);

                // Phase 0 is the first probe. A separation under 286 means the bodies overlap at
                // that time, so the search steps backwards (phase -1). Exactly 286 resolves at
                // once, and anything above it steps forwards (phase 1).
                if (phase == 0) {
                    if (separation < 286) {
                        phase = -1;
                        if ((time -= 66) < 0) {
                            time = 0;
                        }
                    } else {
                        if (separation <= 286) {
                            int ex = px1 - px0;
                            int ey = py1 - py0;
                            // 4611686018427387904 is 2^62, so inv is 2^32 divided by the value
                            // from Text.sqrtFixed. Multiplying ex and ey by inv and shifting 16
                            // gives a unit normal in 16.16. For example, 131072 (2.0) gives an inv
                            // of 32768 (0.5).
                            int inv = (int) (4611686018427387904L
                                    / Text.sqrtFixed((int) ((long) ex * ex >> 16) + (int) ((long) ey * ey >> 16), obj) >> 30);
                            Core.adjustPair(time, host, other, (int) ((long) inv * ex >> 16), (int) ((long) inv * ey >> 16),
                                    (Node) obj.refs[1]);
                            return;
                        }
                        phase = 1;
                        if ((time += 66) > limit) {
                            time = limit;
                        }
                    }
                } else if (phase == 1) {
                    // When stepping forwards, the first overlap is resolved one step earlier,
                    // using the positions saved from that earlier probe. Reaching the limit
                    // without any overlap records the pair at the end of the step.
                    if (separation <= 286) {
                        int ex = prevX1 - prevX0;
                        int ey = prevY1 - prevY0;
                        int inv = (int) (4611686018427387904L
                                / Text.sqrtFixed((int) ((long) ex * ex >> 16) + (int) ((long) ey * ey >> 16), obj) >> 30);
                        Core.adjustPair(time - 66, host, other, (int) ((long) inv * ex >> 16), (int) ((long) inv * ey >> 16),
                                (Node) obj.refs[1]);
                        return;
                    }
                    if (time >= limit) {
                        Globals.recordPair(host.id, other.id, obj.ints[2] + obj.ints[1], obj);
                        return;
                    }
                    if ((time += 66) > limit) {
                        time = limit;
                    }
                } else {
                    // Stepping backwards ends at the first time without overlap, or at time 0.
                    // This means every phase reaches a return.
                    if (separation >= 286 || time == 0) {
                        int ex = px1 - px0;
                        int ey = py1 - py0;
                        int inv = (int) (4611686018427387904L
                                / Text.sqrtFixed((int) ((long) ex * ex >> 16) + (int) ((long) ey * ey >> 16), obj) >> 30);
                        Core.adjustPair(time, host, other, (int) ((long) inv * ex >> 16), (int) ((long) inv * ey >> 16),
                                (Node) obj.refs[1]);
                        return;
                    }
                    if ((time -= 66) < 0) {
                        time = 0;
                    }
                }

                prevX0 = px0;
                prevY0 = py0;
                prevX1 = px1;
                prevY1 = py1;
            }
        }

        // No contact path was found. Integer.MAX_VALUE is given when both bodies have flag bit 2,
        // or when one has bit 2 and the other bit 0. Every other pair gets the end of the step.
        if ((host.flags & 4) != 0) {
            if ((other.flags & 4) != 0) {
                Globals.recordPair(host.id, other.id, Integer.MAX_VALUE, obj);
                return;
            }
            if ((other.flags & 1) != 0) {
                Globals.recordPair(host.id, other.id, Integer.MAX_VALUE, obj);
                return;
            }
        }

        if ((other.flags & 4) == 0 || (host.flags & 1) == 0) {
            Globals.recordPair(host.id, other.id, obj.ints[2] + obj.ints[1], obj);
            return;
        }
        Globals.recordPair(host.id, other.id, Integer.MAX_VALUE, obj);
    }

    /**
     * Each case sets its guard flag first and clears it before returning. Methods that test that
     * same flag return at once in between. There is no finally, so an exception leaves the flag
     * set.
     */
    public static void dispatchOp(Node obj) {
        switch (obj.type) {
            case 28:
                Globals.guardMenu = true;
                Globals.setSelectionIndex(-1, obj);
                Body.selectItem(-1, obj);
                Globals.clearNode(0, 0, obj);
                Body.refreshMenu(obj);
                Globals.guardMenu = false;
                return;
            case 30:
                Globals.guardMenu = true;
                Globals.setSelectionIndex(-1, obj);
                Body.selectItem(-1, obj);
                Globals.clearNode(0, 0, obj);
                Body.refreshNode(obj);
                Globals.guardMenu = false;
                return;
            case 38: {
                Globals.guardMain = true;
                Body.releaseNode(obj);
                Globals.resetMenu(obj);
                Text.resetPanel(obj);
                Text.clearInput(obj);
                Body.tryScroll(0, obj);
                Globals.handleToggle(0, obj);
                Globals.clearNode(0, 0, obj);
                handleAction(0, obj);
                Core.updateAnim(obj);
                Text.refreshLabels(obj);
                resetMode(obj);
                loadScreen(0, 0, obj);

                if (!Globals.guardMain) {
                    Body.setActive(false, (Node) obj.refs[4]);
                }

                Text.closePanel(obj);
                Core.notifyChange(obj);
                switchTo(-1, obj);
                Core.setMenu(-1, obj);
                showText((Text) null, obj);
                Text.updateTurn(obj);
                pumpQueue(obj);
                buildMessage(obj);
                Globals.finishMenu(obj);
                Globals.guardMain = false;
            }
            return;
            case 39:
                Globals.guardMenu = true;
                Globals.setSelectionIndex(-1, obj);
                Body.selectItem(-1, obj);
                Globals.clearNode(0, 0, obj);
                Globals.guardMenu = false;
                return;
            case 45:
                Globals.guardMenu = true;
                Globals.setSelectionIndex(-1, obj);
                Body.selectItem(-1, obj);
                Globals.clearNode(0, 0, obj);
                Body.refreshNode(obj);
                Globals.guardMenu = false;
                return;
            case 52: {
                Globals.guardQueue = true;
                resetNode(obj);
                if (!Globals.guardQueue) {
                    obj.ints[2] = 0;
                }
                Body.select(0, null, obj);
                obj.ints[0] = obj.ints[0];
                Body.refreshList(obj);
                Globals.guardQueue = false;
            }
            return;
            case 62:
                Globals.guardMenu = true;
                Globals.setSelectionIndex(-1, obj);
                Body.selectItem(-1, obj);
                Globals.clearNode(0, 0, obj);
                Globals.handleToggle(0, obj);
                Body.refreshNode(obj);
                Body.refreshMenu(obj);
                Globals.guardMenu = false;
                return;
            case 64: {
                Globals.guardDraw = true;
                Node display = Globals.display;

                Body.setBoundsFrom((short) -1, (short) -1, (short) -1, (short) -1, Core.getTile(0, 0, 0), display);

                Text.attachSprite(null, obj);
                Text.bindDisplay(display, obj);

                Core.setLevel(0, obj);
                Globals.setSound(0, false, obj);
                Core.refreshView(obj);
                Text.prepare(obj);
                Core.setDirty(false, obj);
                flushMenu(obj);

                Text.setColumn(0, obj);
                Globals.setScroll((short) 0, obj);
                Text.clearInput(obj);
                adjustScroll(0, obj);
                Body.setPosition((short) 0, obj);
                Body.drawRail(display, 0, obj);
                Text.applyHeader(display, obj);
                Text.drawHeader(display, obj);
                Text.drawFooter(display, obj);
                Core.drawTable(display, obj);
                Text.drawBody(display, false, obj);
                layoutIcons(display, obj);

                Globals.guardDraw = false;
            }
            return;
            case 70: {
                Globals.guardRack = true;
                writeState(null, obj);
                Core.beginWrite(null, obj);
                Body.setupTable(1, 0, false, obj);
                Globals.placeCueBall(1, 0, 0, false, false, obj);
                if (!Globals.guardRack) {
                    Body primary = ((Body[]) obj.refs[0])[1];
                    Globals.placeCueBall(1, primary.startX + (int) ((long) Text.computeCos(16, 0) * 4337 >> 16),
                            primary.startY + (int) ((long) computeCurve(16, 0) * 4337 >> 16),
                            false, false, obj);
                }
                Core.setFieldsRaw(1, 0, 0, false, obj);
                rackBalls(0, obj);
                Globals.linkPockets(null, null, obj);
                findNearest(0, 0, 0, 0, new Node(68), obj);
                refreshLayer(0, obj);
                Core.setTransform(0, 0, 0, 0, 0, 0, 0, 0, 0, obj);
                Globals.guardRack = false;
            }
            return;
            case 72: {
                Globals.guardAim = true;
                obj.ints[0] = obj.ints[0] + 1;
                obj.ints[0] = obj.ints[0] - 1;
                Core.setAimPoint(Body.newPoint(16), false, obj);
                obj.mode = (short) obj.mode;
                Body.resetTurn(obj);
                Globals.resetAim(obj);
                Globals.setShot(new Body(1, 3), obj);
                Body.prepareShot(obj);
                applyTransform(0, 0, obj);

                int[] values = newIntArray(1);
                Body.storeAim(values, obj);
                Core.planShot(values, 0, 0, Core.currentShot(), null, obj);

                Node zeroNode = new Node(68);
                Core.projectPath(0, 0, 0, 0, zeroNode, zeroNode, obj);
                aimAt(values, obj);
                Core.updateGuide(values, obj);
                computeScore(obj);
                Globals.guardAim = false;
            }
            return;
            case 73:
                Globals.guardMatch = true;
                Text.startMatch(obj);
                Body.resetRack(obj);
                Body.resetCue(obj);
                clearSlots(obj);
                refreshScreen(obj);
                Text.resetBalls(obj);

                if (!Globals.guardMatch) {
                    obj.ints[3] = 1;
                }
                Globals.startTurn(obj);

                writeState(null, obj);
                Core.beginWrite(null, obj);
                Core.selectEntry(obj.ints[9], obj);
                Body.setBreak(obj.height != 0, obj);
                refreshState(obj);
                Text.setMode(obj.ints[8], obj);
                Body.setTurn(0, obj);
                Text.endTurn(obj);
                obj.state = (short) obj.state;
                obj.mode = (short) obj.mode;
                obj.ints[6] = obj.ints[6];
                obj.mode = 0;

                resetCursor(obj);
                Globals.showDialog(null, null, false, 0, obj);
                Text.setFlagsAll(0, false, obj);
                Core.setMessage(null, 0, obj);
                Core.setBoolAndRefresh(obj.left != 0, obj);
                obj.ints[4] = obj.ints[4];
                addScore(0, obj);
                obj.ints[5] = 0;

                ((int[]) obj.refs[8])[0] = 0;
                ((int[]) obj.refs[7])[0] = -1;

                Globals.setCueBall((Body) null, obj);
                ((int[]) obj.refs[12])[0] = 0;
                ((int[]) obj.refs[11])[0] = -1;
                Globals.resetStats(obj);
                updateAll(obj);
                Text.resetBoard(obj);

                if (!Globals.guardMatch) {
                    obj.ints[6] = 128;
                }
                Globals.updateHud(obj);
                Body.bindPlayer((Node) obj.refs[2], obj);

                Text.setCue(0, 0, 0, obj);
                Globals.guardMatch = false;
                return;
            case 79:
                Globals.guardMenu = true;
                Globals.setSelectionIndex(-1, obj);
                Body.selectItem(-1, obj);
                Globals.clearNode(0, 0, obj);
                Body.refreshNode(obj);
                Globals.guardMenu = false;
                return;
            case 83:
                Globals.guardMenu = true;
                Globals.setSelectionIndex(-1, obj);
                Body.selectItem(-1, obj);
                Globals.clearNode(0, 0, obj);
                Body.tryScroll(0, obj);
                Globals.handleToggle(0, obj);
                Body.refreshMenu(obj);
                Globals.guardMenu = false;
                return;
            case 84:
                Globals.guardMenu = true;
                Globals.setSelectionIndex(-1, obj);
                Body.selectItem(-1, obj);
                Globals.clearNode(0, 0, obj);
                dispatchEvent(obj);
                Body.refreshNode(obj);
                Globals.guardMenu = false;
                return;
            case 97: {
                Globals.guardPhysics = true;
                Body.setCellAt(0, 0, obj);
                resetNode(obj);
                Core.tick(0, obj);
                waitFor(0, obj);
                checkTimeout(0, 0, 0, obj);
                Core.applyFriction(obj);
                Core.moveBalls(obj);
                Text.stopBalls(obj);
                clearRow(0, obj);
                Globals.recordPair(0, 1, 0, obj);
                Text.resetPhysics(obj);
                Globals.checkContact(null, null, obj);
                Core.placeBall((Body) null, obj);
                Globals.testPair(null, null, obj);
                connectCells(null, null, obj);
                Body.addContact(null, obj);
                Body.setStriker((Body) null, obj);
                Core.resolveHit(null, null, 0, obj);
                applySprite((Body) null, 0, obj);
                Body.settle(obj);
                Globals.guardPhysics = false;
            }
            return;
            case 102:
                Globals.guardMenu = true;
                Globals.setSelectionIndex(-1, obj);
                Body.selectItem(-1, obj);
                Body.refreshNode(obj);
                Globals.guardMenu = false;
                return;
            case 106:
                Globals.guardMenu = true;
                Globals.setSelectionIndex(-1, obj);
                Body.selectItem(-1, obj);
                Globals.clearNode(0, 0, obj);
                Body.tryScroll(0, obj);
                Globals.handleToggle(0, obj);
                dispatchEvent(obj);
                Globals.guardMenu = false;
                return;
            case 111: {
                Globals.guardTurn = true;
                writeState(null, obj);
                Core.beginWrite(null, obj);
                Text.resetRules(obj);
                Core.readStatusBits(obj);
                Text.setPocketCall(0, 0, false, obj);
                Text.setOption(0, false, obj);
                Text.setTarget((Body) null, obj);
                Text.endTurn(obj);
                Globals.checkRules(obj);
                canUpdate(obj);
                Body.resetCall(obj);
                updateFlags(obj);
                Body.resetFouls(obj);
                Text.checkFoul(obj);
                Text.finishTurn(obj);
                Globals.guardTurn = false;
            }
            return;
            case 114:
                Globals.guardMenu = true;
                Globals.setSelectionIndex(-1, obj);
                Body.selectItem(-1, obj);
                Body.tryScroll(0, obj);
                Globals.handleToggle(0, obj);
                Globals.clearNode(0, 0, obj);
                Body.refreshMenu(obj);
                dispatchEvent(obj);
                Body.refreshNode(obj);
                Core.setMenu(-1, obj);
                Globals.guardMenu = false;
                return;
            case 117:
                Globals.guardAuto = true;
                resetNode(obj);
                Body.startReplay(0, 0, obj);
                Globals.guardAuto = false;
                return;
            case 126:
                Globals.guardDraw = true;
                Text.resetPanel(obj);
                Text.attachSprite(null, obj);
                Text.clearInput(obj);
                if (!Globals.guardDraw) {
                    Globals.setVisible(false,
                            (Node) obj.refs[11]);
                }
                Body.refreshLayout(obj);
                Text.bindDisplay(Globals.display, obj);
                Core.setSlot(0, obj);
                Text.redraw(obj);

                Globals.guardDraw = false;
                return;
            case 140:
                Globals.guardMenu = true;
                Globals.setSelectionIndex(-1, obj);
                Body.selectItem(-1, obj);
                Globals.clearNode(0, 0, obj);
                Body.refreshMenu(obj);
                Body.refreshNode(obj);
                Body.refreshExtras(obj);
                Globals.guardMenu = false;
                return;
            default:
                Text.notifyFocus(-1, false, obj);
                Globals.repaint(obj);
                Core.setButton(-1, false, obj);
                resetPlayer(obj);
                obj.state = (short) obj.state;
                Globals.repaint(obj);
                Globals.setSoftKey(-1, false, obj);
                Globals.repaint(obj);
                Core.setHighlight(obj.mode != 0, obj);

                Body.applyGlyph(readLastGlyph(obj), obj);
                return;
        }
    }

    /**
     * Marks dirty with the old fields, and again after layout with the new ones.
     */
    public static void place(short height, short left, Node obj) {
        Globals.markDirtyAll(obj);
        obj.height = height;
        obj.left = left;
        Globals.layout(obj);
        Globals.markDirtyAll(obj);
    }

    // Fuzzy rule evaluation over 27 rules (3 angle grades x 3 x 3 obstacle grades), defuzzified by weighted mean.
    public static int scoreCell(Body from, Body via, Body to, boolean direct, Node obj) {
        int score;
        // A body that is already linked scores 65536 only for its own target, and 0 otherwise.
        if (via.linked != null) {
            if (via.linked == to) {
                score = 65536;
            } else {
                score = 0;
            }
        } else {
            int angle;
            if (direct) {
                Core.connectSprites(via, to, (Body) obj.refs[5], obj);
                angle = Globals.angleScore(from, (Body) obj.refs[5], via, obj);
            } else {
                // 11796480 is 180 << 16. The indirect case scores the difference between that and
                // the angle score.
                angle = 11796480 - Globals.angleScore(from, via, to, obj);
            }
            Node table = (Node) getParent((Node) ((Node) Text.getApp().refs[9]).refs[5]).refs[4];
            int firstCount = Body.countBetween(from, via, table);
            int secondCount = Body.countBetween(via, to, table);
            Node rules = (Node) obj.refs[8];
            int angleValue = angle;
            int firstValue = firstCount * 100;
            int secondValue = secondCount * 100;
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 3; k++) {
                        int angleGrade;
                        switch (i) {
                            case 0:
                                angleGrade = Core.fuzzify(angleValue, 11796480, 1441792, rules);
                                break;
                            case 1:
                                angleGrade = Core.fuzzify(angleValue, 8847360, 1441792, rules);
                                break;
                            case 2:
                                angleGrade = Core.fuzzify(angleValue, 5898240, 1441792, rules);
                                break;
                            default:
                                angleGrade = -2147483647;
                                break;
                        }
                        int firstGrade = Body.membership(firstValue, j, rules);
                        int secondGrade = Body.membership(secondValue, k, rules);
                        int idx = i * 9 + j * 3 + k;
                        int[] strengths = (int[]) rules.refs[2];
                        // Each rule's strength is the least of its three grades. For example, 0.8,
                        // 0.3 and 0.5 give 0.3.
                        if (firstGrade >= secondGrade) {
                            firstGrade = secondGrade;
                        }
                        int lowest = firstGrade;
                        if (angleGrade >= firstGrade) {
                            angleGrade = lowest;
                        }
                        strengths[idx] = angleGrade;
                        int[] outputs = (int[]) rules.refs[3];
                        int output;
                        // The rule outputs 25, 50, 75 and 100 map to 0.25 through 1.0 in 16.16.
                        switch (((int[]) ((Node) rules.refs[0]).refs[0])[i * 9 + j * 3 + k]) {
                            case 25:
                                output = 16384;
                                break;
                            case 50:
                                output = 32768;
                                break;
                            case 75:
                                output = 49152;
                                break;
                            case 100:
                                output = 65536;
                                break;
                            default:
                                output = -2147483647;
                                break;
                        }
                        outputs[idx] = output;
                    }
                }
            }
            int weight = 0;
            int weighted = 0;
            // This is the weighted mean of the rule outputs. If all 27 strengths are 0, the long
            // division throws ArithmeticException.
            for (int i = 0; i < 27; i++) {
                weighted += (int) ((long) ((int[]) rules.refs[2])[i] * ((int[]) rules.refs[3])[i] >> 16);
                weight += ((int[]) rules.refs[2])[i];
            }
            score = Core.fuzzify(-(int) (((long) weighted << 16) / weight), -34878, 6554, (Node) obj.refs[8]);
        }
        return score;
    }

    public static boolean hasReadyChild(Node obj) {
        boolean matched = true;
        if (!((Node) obj.refs[0] != null && Body.isReadyFlag((Node) obj.refs[0]))) {
            matched = false;
        }
        return matched;
    }

    /**
     * Finds which rail body, if any, the segment from (x0, y0) to (x1, y1) meets first. best is a
     * fraction of the segment, with 65536 at its end. out gets the point at that fraction, which
     * is (x1, 0, y1) when nothing is hit. The middle point is taken from the rail bodies' flags
     * fields.
     */
    public static Body findNearest(int x0, int y0, int x1,
                                   int y1, Node out, Node table) {
        if (Globals.guardRack) {
            return null;
        }

        int best = 65536;
        Body match = null;
        Body[] rails = (Body[]) table.refs[1];
        int midX = rails[0].flags + (rails[1].flags >> 1);
        int midY = (rails[3].flags >> 1) + rails[2].flags;
        // The bounds lie 2168 inside midX and midY.
        int limitX = midX - 2168;
        int limitY = midY - 2168;
        int fromX = x0 - midX;
        int fromY = y0 - midY;
        int toX = x1 - midX;
        int toY = y1 - midY;

        int hit = Integer.MAX_VALUE;
        Body target = null;

        if (fromX != toX) {
            if (toX > limitX) {
                hit = Globals.intersect(fromX, toX, -limitX);
                target = rails[1];
            } else if (toX < -limitX) {
                hit = Globals.intersect(fromX, toX, limitX);
                target = rails[0];
            }
        }

        if (hit < 65536) {
            best = hit;
            match = target;
        }

        // When Y is not tested, hit still holds the X result, which cannot beat best at that
        // point.
        if (fromY != toY) {
            if (toY > limitY) {
                hit = Globals.intersect(fromY, toY, -limitY);
                target = rails[3];
            } else if (toY < -limitY) {
                hit = Globals.intersect(fromY, toY, limitY);
                target = rails[2];
            }
        }

        if (hit < best) {
            best = hit;
            match = target;
        }

        out.ints[0] = fromX + (int) ((long) (toX - fromX) * best >> 16) + midX;
        out.ints[1] = 0;
        out.ints[2] = fromY + (int) ((long) (toY - fromY) * best >> 16) + midY;

        return match;
    }

    public static boolean containsNode(Node obj, Node obj1) {
        // Vector.indexOf compares with equals.
        if (((Vector) obj1.refs[0]).indexOf(obj) >= 0) {
            return true;
        }
        return false;
    }

    public static boolean handleKey(Node item, int cmd, int flag, Node obj) {
        boolean handled = false;

        if (cmd == -127 || cmd == -126 || cmd == -128 || cmd == -125 || cmd == -122) {
            Node ref = (Node) ((Node) Text.getApp().refs[9]).refs[14];

            if (item instanceof Node && isAncestor(((Node) item).type,
                    (short) 80)) {
                // originX is read as a byte. On -127, depths 1 and 7 change highlights, and depths
                // 7, 8 and 11 run action 24 when flag is 1.
                byte depth = (byte) item.originX;

                if (cmd == -127) {
                    if (depth == 1) {
                        Body.setHighlight(item, flag, ref);
                    } else if (depth == 7) {
                        Node sub = Core.getSibling(1, item);

                        int i = sub.ints[1] - 1;
                        while (i >= 0) {
                            Body.setHighlight(Text.getChildAt(i, sub),
                                    flag, ref);
                            --i;
                        }
                    }

                    if (flag == 1 && (depth == 8 || depth == 7 || depth == 11)) {
                        handleAction(24, obj);
                    }
                }

                if (depth == 14 || depth == 5) {
                    Node hit = Core.getSibling(0, item);
                    Node probe = hit;
                    // Depth 5 swaps between images 4 and 6, or 3 and 5, of the loaded set,
                    // following shorts[3]. The set is released again with moveItem.
                    if (cmd == -127 && depth == 5) {
                        TileImage current = (TileImage) hit.refs[3];
                        Node ctrl = (Node) ((Node) Text.getApp().refs[9]).refs[4];
                        Node pair = Globals.createPair(131076, ctrl);

                        Node slots = (Node) pair.refs[0];
                        TileImage imgA = (TileImage) Core.getItem(4, slots);
                        TileImage imgB = (TileImage) Core.getItem(3, slots);
                        TileImage imgC = (TileImage) Core.getItem(6, slots);
                        TileImage imgD = (TileImage) Core.getItem(5, slots);
                        if (item.shorts[3] != 0) {
                            if (current == imgA) {
                                Core.setImage(imgC, hit);
                            } else if (current == imgB) {
                                Core.setImage(imgD, hit);
                            }
                        } else if (current == imgC) {
                            Core.setImage(imgA, hit);
                        } else if (current == imgD) {
                            Core.setImage(imgB, hit);
                        }

                        moveItem(pair, ctrl);
                    } else if (depth == 14) {
                        probe = Core.getSibling(1, item);
                    }

                    // -125 shows frame 1 while flag is 1 and frame 0 otherwise. -126 shows frame 0
                    // or 2 the same way.
                    if (item.shorts[1] != 0 && cmd == -125 && Globals.isEnabled(item)) {
                        Core.setFrame((flag == 1) ? 1 : 0, probe);
                    }

                    if (cmd == -126) {
                        Core.setFrame((flag == 1) ? 0 : 2, probe);
                    }
                }
            }

            if ((obj.ints[4] & 2 << 0) != 0 && cmd == -127 && flag == 1) {
                Node popup = (Node) obj.refs[7];
                if (popup != null && item instanceof Node &&
                        isAncestor(((Node) item).type, (short) 80)) {
                    byte depth = (byte) item.originX;

                    if (depth == 1 || depth == 7 || depth == 8 || depth == 11) {
                        if (popup.mode == 0) {
                            Node label = Core.getSibling(0, item);
                            Node line = Core.getSibling(0, (Node) popup.refs[1]);

                            short absLine = (short) (Body.getBounds(label)[0] - 1);
                            short relY = (short) (Globals.getX((Node) popup.refs[1]) - absLine);
                            short offset = 18;
                            if (popup.state != 0) {
                                offset = Text.getHeight(item);
                            }
                            Body.setFields(relY, offset, line);
                            place(absLine, (short) 0, line);

                            Node wrapper = (Node) popup.refs[1];
                            Body.setFields(Globals.getX((Node) popup.refs[1]), (short) (offset + 0), wrapper);
                        }

                        short vScale = (short) (Body.getBounds(item)[1] - 0);
                        Node box = (Node) popup.refs[1];
                        Node parent = (Node) popup.refs[1];
                        place(Globals.toScreen(getShortStat(parent), Globals.getY(parent))[0], vScale, box);

                        Globals.setVisible(item.shorts[3] != 0, (Node) popup.refs[1]);

                        if (popup.mode == 0) {
                            popup.mode = 1;
                        }
                    }
                }
            }
        }

        switch (cmd) {
            case -125:
                handled = false;
                // The item's action runs on release (flag 0), and only for an item whose shorts[1]
                // is set.
                if (flag == 0 && item.shorts[1] != 0) {
                    handled = handleAction((byte) item.shorts[4], obj);
                }
                break;
            case -121:
            case -120:
            case -119: {
                // -121 tries the toggle, -120 the scroll, and -119 neither. When that fails, flag
                // 6 or 5 expands refs[3] or refs[4], expanded unless cmd is -121.
                boolean forward = cmd == -121;

                boolean control;
                if (forward) {
                    control = Globals.handleToggle(flag, obj);
                } else if (cmd == -119) {
                    control = false;
                } else {
                    control = Body.tryScroll(flag, obj);
                }

                if (!control) {
                    if (flag == 6) {
                        Core.setExpanded(!forward, (Node) obj.refs[3]);
                        handled = true;
                        break;
                    }
                    if (flag == 5) {
                        Core.setExpanded(!forward, (Node) obj.refs[4]);
                        handled = true;
                        break;
                    }
                }
                handled = control;
            }
            break;
            default:
                break;
        }
        return handled;
    }

    public static boolean isRegistered(Node obj) {
        return containsNode(obj, (Node) Text.getApp().refs[6]);
    }

    public static void clearSlots(Node obj) {
        if (Globals.guardMatch) {
            return;
        }

        for (int i = 0; i < 2 + 2; i++) {
            ((Node[]) obj.refs[3])[i] = null;
        }
    }

    /**
     * Turns the direction in source into an angle against (0, 0, -1) and writes the matching
     * transform into obj.refs[2]. The vectors used here come from the pool when it has entries.
     */
    public static void alignTo(Node source, Node obj) {
        Node up = obtainVector(0, 0, 65536);
        Node down = obtainVector(-up.ints[0], -up.ints[1], -up.ints[2]);
        Node dir;

        if (Globals.poolTop >= 0) {
            dir = Globals.pool[Globals.poolTop--];
            Globals.copyVector(source, dir);
        } else {
            dir = new Node(source, 68);
        }

        // 2^62 divided by the length and shifted 30 is 2^32 divided by the length. The multiply
        // and 16-bit shift below then scale each component to unit length in 16.16.
        int inv = (int) (4611686018427387904L / Core.vectorLength(16, dir) >> 30);
        dir.ints[0] = (int) ((long) dir.ints[0] * inv >> 16);
        dir.ints[1] = (int) ((long) dir.ints[1] * inv >> 16);
        dir.ints[2] = (int) ((long) dir.ints[2] * inv >> 16);
        Node unit = dir;

        int dot = (int) ((long) down.ints[0] * dir.ints[0] >> 16) + (int) ((long) down.ints[1] * dir.ints[1] >> 16)
                + (int) ((long) down.ints[2] * dir.ints[2] >> 16);

        int angle;
        // Dot products at or beyond plus or minus 1.0 are mapped to 0 or 205887 before Core.acos
        // can see them.
        if (dot >= 65536) {
            angle = 0;
        } else if (dot <= -65536) {
            angle = 205887;
        } else {
            angle = Core.acos(dot);
            // The sign of this cross-product term picks the half turn, so the angle covers 0 up to
            // twice 205887.
            if ((int) ((long) down.ints[2] * unit.ints[0] >> 16) - (int) ((long) down.ints[0] * unit.ints[2] >> 16) < 0) {
                angle = (205887 << 1) - angle;
            }
        }

        Node matrix = (Node) obj.refs[2];
        transformInto(Text.identity(16), angle, 16, matrix);

        obj.state = 1;
    }

    /**
     * Writes probe's fields to obj, with nested nodes written depth first. The order for each type
     * is the stored format, and any reader must follow it. Types without a case write ints[0] as a
     * byte and continue into refs[0], which must lead to a handled type.
     */
    public static void writeState(Node obj, Node probe) {
        switch (probe.type) {
            case 111:
                if (Globals.guardTurn) {
                    return;
                }
                Text.writeByte((byte) probe.ints[7],
                        obj);
                Text.writeByte((byte) probe.ints[8],
                        obj);
                Core.writeInt(probe.ints[3],
                        obj);

                Text.writeBoolean(probe.top != 0,
                        obj);
                Text.writeBoolean(probe.height != 0,
                        obj);
                Core.writeInt(probe.ints[6],
                        obj);

                Text.writeBoolean(probe.width != 0,
                        obj);
                return;
            case 73:
                if (Globals.guardMatch) {
                    return;
                }

                // Status 5 to 7 blocks here, waiting 500 ms at a time until refs[1] leaves state
                // 0. It then ends the turn and sets status 8 before writing.
                if (probe.ints[9] >= 5 && probe.ints[9] <= 7) {
                    Node register = (Node) ((Node) probe.refs[1]).refs[10];

                    while (((Node) probe.refs[1]).state == 0) {
                        waitFor(500, (Node) probe.refs[1]);

                        int candidate = !Globals.guardQueue ? register.ints[1] : 0;

                        if (Globals.guardQueue) {
                            continue;
                        }
                        register.ints[2] = candidate;

                    }

                    resetNode(register);
                    Node wrapper = (Node) probe.refs[5];

                    if ((Core.readStatusBits(wrapper) & 3 << 2) != 0) {
                        probe.state = 1;
                    }

                    Text.endTurn(probe);

                    probe.ints[6] = wrapper.ints[5];
                    probe.mode = 0;
                    probe.ints[9] = 8;
                }

                Core.writeInt(probe.ints[6],
                        obj);
                Core.writeInt(probe.ints[9],
                        obj);

                Text.writeBoolean(probe.state != 0,
                        obj);
                Core.writeInt(Text.getCount((Node) probe.refs[2]),
                        obj);

                int i = 0;
                while (i < probe.ints[7]) {
                    writeState(obj, ((Node[]) probe.refs[3])[i]);
                    i++;
                }

                writeState(obj, (Node) probe.refs[4]);
                writeState(obj, (Node) probe.refs[5]);
                return;
            case 54:
                if (Globals.guardSave) {
                    return;
                }

                Core.writeFixed(probe.ints[2],
                        obj);
                Text.writeBoolean(probe.height != 0,
                        obj);
                Text.writeBoolean(probe.mode != 0,
                        obj);

                Node[] list = {
                        (Node) probe.refs[1],
                        (Node) probe.refs[2],
                        (Node) probe.refs[0]
                };
                // The three sub-nodes go in the order refs[1], refs[2], refs[0], with four ints
                // each.
                for (int k = 0; k < 3; k++) {
                    Core.writeInt(list[k].ints[0],
                            obj);
                    Core.writeInt(list[k].ints[1],
                            obj);
                    Core.writeInt(list[k].ints[2],
                            obj);
                    Core.writeInt(list[k].ints[3],
                            obj);
                }

                Node key = (Node) probe.refs[3];
                Core.writeFixed(key.ints[0],
                        obj);
                Core.writeFixed(key.ints[1],
                        obj);
                Core.writeFixed(key.ints[2],
                        obj);

                Core.writeFixed(probe.ints[1],
                        obj);
                return;
            case 70:
                if (Globals.guardRack) {
                    return;
                }

                Core.writeInt(probe.ints[0],
                        obj);
                for (int k = 0; k < 16; k++) {
                    Body.writeBall(obj, ((Body[]) probe.refs[0])[k]);
                }
                return;
            default:
                Text.writeByte((byte) probe.ints[0],
                        obj);
                writeState(obj,
                        (Node) probe.refs[0]);
        }
    }

    public static void resetNode(Node obj) {
        switch (obj.type) {
            case 21:
                if ((Node) obj.refs[5] != null) {
                    Node slot = Core.getSibling(0,
                            (Node) obj.refs[5]);

                    // A child narrower than refs[5] gets half the spare width (100 against 60
                    // gives 20), and restarts the timer only when shorts[2] is set. A child that
                    // is not narrower uses the full width and always restarts the timer.
                    if (Globals.getX(slot) < Globals.getX((Node) obj.refs[5])) {
                        Text.setState((short) ((Globals.getX((Node) obj.refs[5])
                                - Globals.getX(slot)) / 2), obj);
                        if (obj.shorts[2] != 0) {
                            setTimer(0, obj);
                        }
                    } else {
                        Text.setState(Globals.getX((Node) obj.refs[5]),
                                obj);
                        setTimer(0, obj);
                    }
                }
                return;
            case 112:
                obj.ints[5] = 0;
                obj.ints[6] = 0;
                obj.refs[0] = null;
                obj.ints[3] = 0;
                obj.ints[4] = 0;
                return;
            case 27:
                ((Node) obj.refs[3]).state = 0;
                ((Node) obj.refs[3]).ints[3] = 0;
                return;
            case 89:
                obj.mode = (short) (1 + 0);
                obj.ints[0] = 0;
                return;
            case 52:
                obj.ints[1] = -1;
                obj.ints[2] = -1;
                obj.ints[0] = 0;
                Body.refreshList(obj);
                return;
            case 101:
                // The locks are nested here. Each ensureLock has its own releaseLock, so keep them
                // paired.
                Body.ensureLock();
                obj.height = 0;
                Node ref = (Node) obj.refs[0];
                Body.ensureLock();
                Core.stopSound(ref);
                Body.stopChannel(ref);
                Core.releaseLock();
                Body.setVolume(obj.left, obj);
                Core.setLooping(obj.state != 0,
                        obj);
                Core.releaseLock();
                return;
            case 54:
                Body.resetChannels(obj);
                obj.ints[1] = 0;
                Body.skip((Node) obj.refs[1]);
                Body.skip((Node) obj.refs[2]);
                Body.skip((Node) obj.refs[0]);
                obj.state = (short) (1 + 0);
                return;
            case 97:
                obj.state = 1;
                obj.ints[2] = 0;
                Text.resetPhysics(obj);
                for (int i = 0; i < 16; i++) {
                    Body sprite = ((Body[]) ((Node) ((Node) obj.refs[9]).refs[4]).refs[0])[i];
                    setPosition(0, 0, sprite);
                    sprite.moving = false;
                    sprite.touched = false;
                }
                resetNode((Node) obj.refs[10]);
                return;
        }

        // Default case: state becomes 0, there is no current entry, and all 18 entries go back to
        // 18, the value isReady treats as unset.
        obj.state = (short) (0 + (obj.state & 0));
        obj.ints[0] = -1;
        int i = 0;
        while (i < 18) {
            ((int[]) obj.refs[1])[i] = 1 + 17;
            i++;
        }
    }

    public static void showText(Text str, Node obj) {
        if (obj.type == 38) {
            Globals.showMessage(str, null, obj);
        } else {
            Globals.showMessage(str, null, obj);
        }
    }

    public static boolean handleAction(int cmd, Node target) {
        short type = target.type;
        if (type == 91) {
            int code = cmd;
            boolean closeMenu = false;
            // -82 and -58 are replaced by the option they pick. The menu closes only when -82
            // picks -83 while the app menu mode is 0.
            if (cmd == -82) {
                code = Globals.pickOption(4, target);
                closeMenu = code == -83 && ((Node) ((Node) Text.getApp().refs[9]).refs[8]).mode == 0;
            }
            if (cmd == -58) {
                code = Globals.pickOption(5, target);
            }

            boolean handled = Body.dispatch(code);
            Node ref = (Node) ((Node) Text.getApp().refs[9]).refs[8];
            if (closeMenu) {
                Core.setButton(3, false, ref);
            }
            return handled;
        }
        if (type == 124) {
            boolean found = false;
            Node cat = (Node) Core.getItem(5,
                    (Node) target.refs[2]);
            Node at = (Node) Core.getItem(6,
                    (Node) target.refs[2]);
            // -79, or either item's code, copies the current entry's text into the app buffer and
            // dispatches the chosen child's code. found stays false when there are no children.
            if (cmd != 0 && (-79 == cmd || cmd == (byte) cat.shorts[4]
                    || cmd == (byte) at.shorts[4])) {
                Text buffer = (Text) ((Node) ((Node) Text.getApp().refs[9]).refs[9])
                        .refs[1];
                Globals.copyText((Text) ((Node[]) target.refs[18])
                        [((Node) target.refs[17]).ints[2]].refs[1], buffer);
                Node slot = (Node) Core.getItem(4,
                        (Node) target.refs[2]);
                if (slot.ints[1] > 0) {
                    found = Body.dispatch((byte) Text.getChildAt(slot.ints[2],
                            slot).shorts[4]);
                }
            } else {
                found = Body.dispatch(cmd);
            }
            return found;
        }
        if (type == 38) {
            boolean handled;
            if (Globals.guardMain) {
                handled = false;
            } else {
                if (-9 == cmd) {
                    if (target.ints[5] >= 5
                            && target.ints[5] <= 7) {
                        target.ints[7] = 8;
                    } else if (-1 != target.ints[5]
                            && target.state != 0) {
                        Body.refreshNode(Body.getOwner(target));
                    }
                }
                handled = Body.dispatch(cmd);
            }
            return handled;
        }
        if (type == 31) {
            boolean handled = Body.dispatch(cmd);
            // For -83 and -84, the result is that of the extra -106 dispatch.
            if (cmd == -83 || cmd == -84) {
                handled = Body.dispatch(-106);
            }
            return handled;
        }
        if (type == 76) {
            boolean found = Body.dispatch(cmd);
            // Unhandled codes from -128 to -114 become an action code stored on target, and are
            // retried as -106.
            if (!found && cmd <= -114 && cmd >= -128) {
                Node state = (Node) ((Node) Text.getApp().refs[9]).refs[12];
                target.state = Text.toActionCode(cmd);
                state.state = 1;
                found = Body.dispatch(-106);
            }
            return found;
        }
        return Body.dispatch(cmd);
    }

    public static int max(int x, int y) {
        int m = x;
        if (m <= y) {
            m = y;
        }
        return m;
    }

    /**
     * First loads everything listDependencies names for id, recursively, and then the resource
     * itself. Every call adds 1, through Text.addBits, within the 16383 mask of the entry's
     * ints[1]. moveItem takes one such call back, so the two must stay paired.
     */
    public static Node loadResource(int id, short index, int param, Node obj) {
        int[] buffer = new int[21];
        int total = listDependencies(id, buffer, obj);
        Node existing = Core.getNode(id, obj);
        Node output = existing;
        // An existing entry is reused only when Globals.isCached accepts it. Otherwise a new
        // holder of type 11 is built even though an entry exists.
        boolean reuse = existing != null && Globals.isCached(existing);

        Node holder;
        if (!reuse) {
            Node root = (Node) obj.refs[0];
            int base = Body.maskBits(id, 1073709056, 15);
            int extra = 0;
            // For ids with bit 31 set, an index looked up in the app table is added to the base
            // taken from the id's masked bits.
            if ((id & 0x80000000) != 0) {
                extra = Body.lookupIndex(index, (Node) ((Node) Text.getApp().refs[9]).refs[7]);
            }

            Node created = new Node(11);
            created.refs[0] = root;
            created.mode = (short) (base + extra);
            holder = created;
            created.ints[5] = total;
            // There is one slot per dependency, filled with each dependency's holder in the order
            // listDependencies gives.
            created.refs[2] = new Node[created.ints[5]];
        } else {
            holder = (Node) existing.refs[0];
        }

        int flagged = 0;
        for (int value = 0; value < total; value++) {
            Node slot = loadResource(buffer[value], index, param, obj);
            if (!reuse) {
                ((Node[]) holder.refs[2])[value] = (Node) slot.refs[0];
            }
            // 0x4000 is bit 14, the same bit moveItem tests. It ends up on this entry when any
            // dependency carries it or when the id has bit 31 set.
            if ((slot.ints[1] & 0x4000) != 0) {
                flagged++;
            }
        }

        if (!Body.isReadyFlag(holder) && !Core.isLoaded(holder)) {
            // With obj.state 0 the holder is queued on the registry list; otherwise step runs it
            // right away. Either way the holder starts in state 1, the state in which step seeks
            // the decoder.
            boolean queued = obj.state == 0;

            if (Globals.forceGc) {
                Runtime.getRuntime().gc();
            }

            if (queued) {
                Vector list = (Vector) Globals.registry.refs[2];
                holder.state = 1;
                list.addElement(holder);
            } else {
                holder.state = 1;
                step(holder);
            }
        }

        if (!reuse) {
            // The entry table slot is the id masked with 32767, so ids that share those bits share
            // a slot, and the later load replaces the holder in it.
            int slot = Body.maskBits(id, 32767, 0);
            Node entry = ((Node[]) obj.refs[1])[slot];

            if (entry == null) {
                Node value = new Node(104);
                entry = value;

                ((Node[]) obj.refs[1])[slot] = value;
            }

            entry.refs[0] = holder;
            entry.ints[0] = id;

            Core.setIndex(index, entry);

            if ((id & 0x80000000) != 0) {
                entry.ints[1] = entry.ints[1] | 0x4000;
            }

            output = entry;
        }

        // The count goes up on every call, including when the entry is reused.
        output.ints[1] = Text.addBits(output.ints[1], 1, 16383, 0);

        if (flagged > 0) {
            output.ints[1] = output.ints[1] | 0x4000;
        }

        return output;
    }

    public static void addScore(int offset, Node obj) {
        obj.ints[5] += offset;
    }

    // Fixed-point cosine with the given number of fraction bits; 205887 is pi in 16.16.
    public static int computeCurve(int bits, int angle) {
        int pi;
        if (bits == 16) {
            pi = 205887;
        } else if (bits < 16) {
            pi = 205887 >> 16 - bits;
        } else {
            pi = 205887 << bits - 16;
        }
        int halfPi = pi >> 1;
        int twoPi = pi << 1;

        // The angle is first brought into 0 to 2*pi, then folded into 0 to pi/2 with a sign, so
        // the polynomial only sees the first quadrant. With bits 16, angle 0 gives 65536, and
        // angle 205887 folds to 0 and gives -65536.
        int value = angle;
        if (angle < 0) {
            while ((value += twoPi) < 0) {
            }
        } else if (angle > twoPi) {
            do {
                value -= twoPi;
            } while (value > twoPi);
        }

        int sign = 1;
        if (value > pi) {
            if (value > pi + halfPi) {
                value = (pi << 1) - value;
            } else {
                value -= pi;
                sign = -1;
            }
        } else if (value > halfPi) {
            value = pi - value;
            sign = -1;
        }

        // For bits under 16, the constants are shifted down and lose precision.
        int sq = (int) ((long) value * value >> bits);
        int quartic;
        if (bits == 16) {
            quartic = 2428;
        } else if (bits < 16) {
            quartic = 2428 >> 16 - bits;
        } else {
            quartic = 2428 << bits - 16;
        }
        int term = (int) ((long) quartic * sq >> bits);
        int half;
        if (bits == 16) {
            half = 32551;
        } else if (bits < 16) {
            half = 32551 >> 16 - bits;
        } else {
            half = 32551 << bits - 16;
        }
        return ((int) ((long) (term - half) * sq >> bits) + (1 << bits)) * sign;
    }

    /**
     * This is an inclusive end: left 10 with mode 5 gives 14.
     */
    public static short lastColumn(Node obj) {
        return (short) (obj.left + obj.mode - 1);
    }

    /**
     * matrix.ints is a 3 by 4 row-major matrix with the translation in ints[3], ints[7] and
     * ints[11]. bits is the fraction width of its terms.
     */
    public static void transformPoint(Node out, int x, int y, int z, int bits, Node matrix) {
        out.ints[0] = (int) ((long) matrix.ints[0] * x >> bits) + (int) ((long) matrix.ints[1] * y >> bits)
                + (int) ((long) matrix.ints[2] * z >> bits) + matrix.ints[3];
        out.ints[1] = (int) ((long) matrix.ints[4] * x >> bits) + (int) ((long) matrix.ints[5] * y >> bits)
                + (int) ((long) matrix.ints[6] * z >> bits) + matrix.ints[7];
        out.ints[2] = (int) ((long) matrix.ints[8] * x >> bits) + (int) ((long) matrix.ints[9] * y >> bits)
                + (int) ((long) matrix.ints[10] * z >> bits) + matrix.ints[11];
    }

    public static short lastRow(Node obj) {
        return (short) (obj.height + obj.top - 1);
    }

    private static void rackBalls(int mode, Node obj) {
        if (Globals.guardRack) {
            return;
        }
        // Only modes 0 and 1 lay out bodies. The row of orders is picked by Body.clampShort(0, 5),
        // and its entries index bodies 1 to 15. ints[0] - 1 bodies are placed.
        obj.ints[0] = Globals.ballCounts[mode];
        Body.setupTable(0, 1, false, obj);
        if (mode == 0 || mode == 1) {
            int[][] orders = {
                    {1, 10, 9, 3, 8, 2, 13, 6, 11, 12, 14, 4, 7, 15, 5},
                    {3, 9, 10, 1, 8, 6, 11, 2, 13, 14, 12, 5, 7, 15, 4},
                    {5, 15, 9, 7, 8, 4, 14, 6, 12, 11, 13, 2, 3, 10, 1},
                    {2, 11, 12, 5, 8, 4, 15, 7, 10, 9, 14, 1, 6, 13, 3},
                    {4, 10, 14, 2, 8, 3, 12, 1, 15, 13, 9, 6, 7, 11, 5},
                    {6, 12, 11, 4, 8, 1, 9, 2, 13, 10, 15, 3, 7, 14, 5}
            };
            int[] order = orders[Body.clampShort((short) 0, (short) 5)];
            int rowStart = obj.ints[7] >> 1;
            int rowSize = 1;
            int inRow = 0;
            int rowGap = computeSqrt(16, 213);
            int x = obj.ints[7] >> 1;
            int y = obj.ints[1] >> 2;
            int left = obj.ints[0] - 1;
            int k = 0;
            // Lay the balls out in a triangle, one more ball per row.
            while (left > 0) {
                inRow++;
                Text.placeBall(x, y, ((Body[]) obj.refs[0])[order[k]]);
                if (inRow == rowSize) {
                    rowSize++;
                    inRow = 0;
                    y -= rowGap;
                    // Each new row starts 2168 further along x than the last and moves back 4337
                    // per body, so the rows interleave. In row two the first body sits at +2168
                    // and the second at -2169.
                    x = rowStart += 2168;
                } else {
                    x -= 4337;
                }
                left--;
                k++;
            }
        }
    }

    /**
     * Returns true when Body.segmentHits reports a hit, either for another body with flags & 7 set
     * (using 269), or for either end of one of the six pocket bodies (using 71). The two endpoint
     * bodies are skipped.
     */
    public static boolean isPathBlocked(Body from, Body to, Node obj) {
        Node table = (Node) getParent((Node) ((Node) Text.getApp().refs[9]).refs[5]).refs[4];
        int x0 = from.x;
        int y0 = from.y;
        int x1 = to.x;
        int y1 = to.y;
        for (int i = 15; i > 0; i--) {
            if (from.id != i && to.id != i) {
                Body ball = ((Body[]) table.refs[0])[i];
                if ((ball.flags & 7) != 0 && Body.segmentHits(x0, y0, x1, y1, ball.x, ball.y, 269, obj)) {
                    return true;
                }
            }
        }

        for (int i = 5; i >= 0; i--) {
            Body pocket = ((Body[]) table.refs[2])[i];
            Body start = pocket.start;
            Body end = pocket.end;
            int endX = end.startX;
            int endY = end.startY;
            if (Body.segmentHits(x0, y0, x1, y1, start.startX, start.startY, 71, obj)
                    || Body.segmentHits(x0, y0, x1, y1, endX, endY, 71, obj)) {
                return true;
            }
        }

        return false;
    }

    public static int[] makeTriple(int p, int q, int r) {
        int[] coords = null;
        coords = new int[3];

        coords[0] = p;
        coords[1] = q;
        coords[2] = r;
        return coords;

    }

    public static void aimAt(int[] ref, Node obj) {
        if (Globals.guardAim) {
            return;
        }

        int[] last = ((int[][]) obj.refs[6])[2];
        int dx = ref[2] - last[0];
        int dy = ref[3] - last[1];

        // dx and dy must not both be 0, because the length is used as a divisor.
        int l = applyTransform(dx, dy, obj);
        int mx = (int) (((long) dx << 16) / l);
        int my = (int) (((long) dy << 16) / l);

        // dt is the length of the normalised vector, about 65536. Dividing by it corrects the
        // rounding in mx and my.
        int dt = computeSqrt(16, (int) ((long) mx * mx >> 16)
                + (int) ((long) my * my >> 16));

        int baseY = last[1];
        // The aim point is set back from the last point, along the direction, by the value
        // computeScore returns.
        last[2] = last[0] - (int) (((long) (int) ((long) computeScore(obj) * mx >> 16) << 16) / dt);
        last[3] = baseY - (int) (((long) (int) ((long) computeScore(obj) * my >> 16) << 16) / dt);
    }

    public static int scoreDirect(Body from, Body via, Body to, Node obj) {
        return scoreCell(from, via, to, true, obj);
    }

}
