import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Each instance records one image and links to its variants, among which drawTile chooses by the
 * mirrored and master flags; everything else in the class is static and works on GameObject nodes.
 */
public final class TileImage {
    /**
     * Variant that drawTile draws for master tiles that are not mirrored.
     */
    public TileImage below;
    public int width;
    /**
     * Three shorts, allocated by the constructor for every kind except 2 and 3, which leave it
     * null.
     */
    public short[] coords;
    /**
     * Variant that drawTile draws for mirrored master tiles.
     */
    public TileImage above;
    public boolean visible;
    /**
     * The constructor's argument cut to a byte; it decides whether coords is allocated.
     */
    public byte kind;
    /**
     * Variant that drawTile draws for mirrored tiles that are not master.
     */
    public TileImage sibling;
    public short originX;
    public short originY;
    public byte[] payload;
    /**
     * The LCDUI image that drawTile paints for whichever of the four records it selects.
     */
    public Image image;

    /**
     * A resumable loader driven by node.state:
     */
    public static void step(GameObject node) {
        // node.refs[0] is the node that loadResource stored in the holder's refs[0]; its refs[0]
        // is the decoder stream and its refs[2] the offset table.
        GameObject requester = (GameObject) node.refs[0];
        GameCanvas.initBuffers(requester);
        GameObject decoder = (GameObject) requester.refs[0];
        // loadResource sets mode from the bits of the id under mask 0x3FFF8000, plus a language
        // index for ids with bit 31 set, so that value chooses the offset to seek to.
        if ((byte) node.index == 1) {
            // The offset table in requester.refs[2] is indexed by node.mode.
            GameObject2.seekTo(((int[]) requester.refs[2])[node.mode], decoder);
        }
        // The decoder sits in node.refs[1] while reading, because the read helpers take node. It is
        // cleared again before returning.
        node.refs[1] = decoder;

        // State 1 reads one flag. True moves to state 2, which no block below handles, so the call
        // only clears refs[1]; false moves to state 3, which runs straight away in this same call.
        if ((byte) node.index == 1) {
            node.index = (MidletMain.readBoolean(node)) ? (short) 2 : (short) 3;
        }

        // imageCount is set only in state 3, so a call that starts in state 4 finds it 0, reads no
        // images and moves straight on to state 6.
        int imageCount = 0;
        if ((byte) node.index == 3) {
            // The component entries are read as shorts and dropped, only to move the stream past
            // them.
            int componentCount = GameCanvas.readInt(node);
            for (int i = 0; i < componentCount; i++) {
                Sprite.readShort(node);
            }
            imageCount = GameCanvas.readInt(node);
            node.values[3] = imageCount;
            node.refs[3] = new Object[imageCount];
            node.values[4] = GameCanvas.readInt(node);
            node.refs[4] = new Object[node.values[4]];
            // values[0] is the next image to read. values[3] and values[4] keep the two table sizes.
            node.values[0] = (node.values[2] = 0);
            node.index = (short) 4;
        }

        if ((byte) node.index == 4) {
            // Each image comes from Sprite.readObject while the decoder sits in node.refs[1];
            // values[0] advances after each one, so it always holds the number of images stored so
            // far.
            while (node.values[0] < imageCount) {
                ((Object[]) node.refs[3])[node.values[0]] = Sprite.readObject((byte) 0, true, true, node);
                node.values[0]++;
            }
            node.values[1] = 0;
            // The second table is dropped once the images are in, and state 6 ends the sequence,
            // since none of the blocks above run for it.
            node.refs[4] = null;
            node.index = (short) 6;
        }
        node.refs[1] = null;
        // GameCanvas.forceGc asks for a collection after each step, as loadResource does before it
        // starts one.
        if (GameCanvas.forceGc) {
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Builds a one-byte, zero-terminated string; readWord appends such strings to grow a word byte
     * by byte. A value of 0 gives a string whose strlen is 0.
     */
    public static MidletMain makeByteText(byte value) {
        byte[] data = new byte[2];
        data[0] = value;
        data[1] = 0;
        return new MidletMain(data);
    }

    /**
     * Command -98 is always reported handled here. The switch covers the other commands. Anything
     * it does not know, including a cmd with no matching sprite, goes on to Sprite.onCommand.
     */
    public static boolean handleCommand(int cmd, GameObject node) {
        boolean handled = true;
        GameObject decoder = (GameObject) node.refs[0];
        if (cmd == -98) {
            GameObject match = Sprite.getParent(decoder);
            if (match != null) {
                GameObject2.updateAnim(match);
            }
        } else {
            handled = false;
        }

        boolean outcome = handled;
        if (!handled) {
            boolean knownCmd = true;
            GameObject formState = (GameObject) node.refs[0];
            switch (cmd) {
                case -105:
                    // -105 builds one screen for each code in this list, which ends at the 0
                    // sentinel that stops the loop below.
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
                        GameObject screen = Sprite.createScreen(cmdList[i], node);
                        // A screen whose index is 6 is added only when GameCanvas.getPreferred()
                        // returns 2 and the node at root.refs[9].refs[12] has index 0; every other
                        // non-null screen is appended to refs[0].
                        if (screen != null && (MidletMain.getIndex(screen) != 6 || GameCanvas.getPreferred() == 2
                                && ((GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[12]).index == 0)) {
                            GameObject2.appendChild(screen, (GameObject) node.refs[0]);
                        }
                    }
                    // Once the screens are attached, refs[1] is linked through Sprite.tryLink to
                    // the parent of refs[0].
                    Sprite.tryLink(Sprite.getParent((GameObject) node.refs[0]), (GameObject) node.refs[1]);
                    break;
                case -102:
                    GameObject refreshed = Sprite.getParent((GameObject) node.refs[0]);
                    if (refreshed != null) {
                        Sprite.tryLink(refreshed, (GameObject) node.refs[1]);
                    }
                    break;
                case -97:
                case -106:
                    MidletMain.relinkChildren(node);
                    break;
                case -100:
                    // -100, -104 and -103 all pop back to level 0 and then hand node's state to a
                    // new screen for -39, -8 or -7 in turn; -81 only pops.
                    MidletMain.popTo(0, formState);
                    GameObject screen2 = Sprite.createScreen(-39, node);
                    GameCanvas.transferState(screen2, node);
                    break;
                case -81:
                    MidletMain.popTo(0, formState);
                    break;
                case -104:
                    MidletMain.popTo(0, formState);
                    GameObject screen3 = Sprite.createScreen(-8, node);
                    GameCanvas.transferState(screen3, node);
                    break;
                case -103:
                    MidletMain.popTo(0, formState);
                    GameObject screen4 = Sprite.createScreen(-7, node);
                    GameCanvas.transferState(screen4, node);
                    break;
                default:
                    // Any other code is tried as a screen id, and node's state moves to the screen
                    // when one is built.
                    GameObject target = Sprite.createScreen(cmd, node);
                    if (target != null) {
                        GameCanvas.transferState(target, node);
                    } else {
                        knownCmd = false;
                    }
                    break;
            }
            outcome = knownCmd;
        }
        if (!outcome) {
            outcome = Sprite.onCommand(cmd, node);
        }
        return outcome;
    }

    public static int[] newIntArray(int count) {
        // Returns count zeros; a negative count throws NegativeArraySizeException from the
        // allocation.
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = 0;
        }
        return result;
    }

    public static GameObject getParent(GameObject node) {
        // Many methods here reach one shared node as getParent(root.refs[9].refs[5]) and then read
        // its refs[2], refs[4] and refs[5].
        return (GameObject) node.refs[0];
    }

    public static void transformInto(GameObject src, int scale, int bias, GameObject dst) {
        // factor lifts the results from bias fraction bits to 28; with bias 16 it is 12.
        int factor = 28 - bias;
        // Half the angle goes to both cos and MidletMain.sin, the axis-angle form of a unit
        // quaternion: values[0] takes the cosine term, and values[1..3] take the axis from src
        // scaled by the sine term.
        int value = scale >> 1;
        int sinv = MidletMain.sin(bias, value);
        // Example: scale 0 gives cos(16, 0) = 65536, so values[0] becomes 65536 << 12 = 268435456,
        // which is 1.0 with 28 fraction bits.
        dst.values[0] = cos(bias, value) << factor;
        dst.values[1] = src.values[0];
        dst.values[2] = src.values[1];
        dst.values[3] = src.values[2];
        // The products are taken in long, so an axis component times the sine term cannot overflow
        // before the shift back by bias.
        dst.values[1] = (int) ((long) dst.values[1] * sinv >> bias);
        dst.values[2] = (int) ((long) dst.values[2] * sinv >> bias);
        dst.values[3] = (int) ((long) dst.values[3] * sinv >> bias);
        dst.values[1] <<= factor;
        dst.values[2] <<= factor;
        dst.values[3] <<= factor;
    }

    public static void resetState(GameObject node) {
        MidletMain.initWidget(node);
        // state is written after MidletMain.initWidget, so the node always leaves with state -1,
        // whatever initWidget did.
        node.state = -1;
    }

    /**
     * Last step of GameObject2.initChild for the views of types 64 and 126, after refs[5], refs[8]
     * and refs[9] are set.
     */
    public static void initNode(GameObject view) {
        // Where the view sits on the game screen: the table view over all but the bottom 38
        // pixels (its band of 182), the HUD in them.
        GameObject root = MidletMain.getRoot();
        short height = (short) (MidletMain.getHeight(root) - 38);
        // Example: with a 220-pixel root, type 64 covers y 0 to 181 and the other view starts at y
        // 182 for 38 rows.
        if (view.count == 64) {
            Sprite.setBounds((short) 0, (short) 0, GameCanvas.getWidth(root), height, view);
        } else {
            Sprite.setBounds((short) 0, height, GameCanvas.getWidth(root), (short) 38, view);
        }
    }

    public static void applyScroll(GameObject node) {
        // Type 47 drives the two arrows in refs[5] and refs[6] from the marked items around the
        // index in values[2]; other types compare the first and the active item with refs[7]
        // through GameCanvas.computeOffsets.
        if (node.count == 47) {
            if (node.refs[5] != null) {
                if (node.sequence[3] == 0) {
                    int desired = node.values[2];
                    int count = node.values[1];
                    int first = -1;
                    int last = -1;
                    // The loop looks from both ends at once: first is taken from the front and
                    // last from the back, each at its first hit.
                    for (int j = 0; j < count; j++) {
                        if (first == -1 && ((GameObject[]) node.refs[4])[j].sequence[1] != 0) {
                            first = j;
                        }
                        if (last == -1 && ((GameObject[]) node.refs[4])[count - 1 - j].sequence[1] != 0) {
                            last = count - 1 - j;
                        }
                        // -1 ORed with anything is -1, so the break comes only once both first and
                        // last are set; first 2 with last -1 gives -1 and the scan goes on.
                        if ((first | last) != -1) {
                            break;
                        }
                    }
                    // refs[5] is enabled while a marked item (sequence[1] non-zero) lies after the
                    // current index, and refs[6] while one lies before it. With no marked items,
                    // first and last both stay -1.
                    Sprite.setActive(desired < last, (GameObject) node.refs[5]);
                    Sprite.setActive(first != -1 && desired > first, (GameObject) node.refs[6]);
                } else {
                    // While sequence[3] is set, both arrows stay enabled whatever the items hold.
                    Sprite.setActive(true, (GameObject) node.refs[5]);
                    Sprite.setActive(true, (GameObject) node.refs[6]);
                }
            }
        } else if (node.refs[5] != null) {
            // With no items (values[1] of 0) both arrows are left as they were.
            if (node.values[1] > 0) {
                short[] buffer = new short[2];
                GameCanvas.computeOffsets(buffer, MidletMain.findChildOf(node), false, (GameObject) node.refs[7]);
                // refs[6] is enabled when the first item's second offset is negative, refs[5] when
                // the active item's is positive; the buffer is reused, so the second call
                // overwrites the first call's offsets.
                Sprite.setActive(buffer[1] < 0, (GameObject) node.refs[6]);

                GameCanvas.computeOffsets(buffer, findActiveItem(node), true, (GameObject) node.refs[7]);
                Sprite.setActive(buffer[1] > 0, (GameObject) node.refs[5]);
            }
        }
    }

    public static int[] getStats(GameObject node) {
        // The int array in refs[1]; resetNode's default branch fills its first 18 entries with 18,
        // and isReady reads entries 0 to 2.
        return (int[]) node.refs[1];
    }

    public static void createPockets(int y, GameObject parent) {
        // guardRack turns this into a no-op, as it does for rackBalls and findNearest while
        // dispatchOp holds the flag.
        if (GameCanvas.guardRack) {
            return;
        }
        // The six edges take ids y, y + 3, y + 6 and so on up to y + 15; the other arguments are
        // fixed for each edge.
        GameObject2.createEdge(y, 0, 6766, 0, 0, 6766, 162422, 146409, 3526, parent);
        GameObject2.createEdge(y + 1 * 3, 1, 65536, 6766, 58770, 0, 59478, 43465, 3526, parent);
        GameObject2.createEdge(y + 2 * 3, 4, 0, 124306, 6766, 131072, 265365, 249352, 3526, parent);
        GameObject2.createEdge(y + 3 * 3, 5, 58770, 131072, 65536, 124306, 368309, 352296, 3526, parent);
        GameObject2.createEdge(y + 4 * 3, 2, 0, 60336, 0, 70736, 220757, 191017, 0, parent);
        GameObject2.createEdge(y + 5 * 3, 3, 65536, 70736, 65536, 60336, 14870, 396904, 0, parent);
    }

    public static void buildLayout(GameObject root) {
        // Child 0 of root is the template and child 1 the cursor; children 1 and 2 of the template
        // are the separator and the controls. MidletMain.getChildAt(0, root), which the loop below
        // also walks, gives the item width, height and base y.
        GameObject template = GameObject2.childAt(0, root);
        GameObject cursor = GameObject2.childAt(1, root);
        GameObject first = MidletMain.getChildAt(0, root);
        GameObject separator = GameObject2.childAt(1, template);
        GameObject controls = GameObject2.childAt(2, template);

        short rootW = GameCanvas.getWidth(root);
        short rootH = MidletMain.getHeight(root);
        short layoutW = GameCanvas.getWidth(first);
        short itemH = MidletMain.getHeight(first);
        short baseY = GameCanvas.getY(first);
        short gap = GameCanvas.getWidth(separator);
        short sepH = MidletMain.getHeight(separator);

        // cursorW is the separator's width less 12; it is 0 exactly when that width is 12, which
        // selects the first placement of the separator below.
        int cursorW = gap - 12;
        // contentW leaves one gap on each side: a root width of 176 and a gap of 20 give 136.
        int contentW = rootW - 2 * gap;

        place(gap, (short) 0, cursor);
        Sprite.setSize(layoutW, itemH, cursor);
        // applyScroll and tallyOptions later toggle refs[5] and refs[6] and pass refs[7] to
        // GameCanvas.computeOffsets.
        root.refs[5] = controls;
        root.refs[6] = separator;
        root.refs[7] = cursor;

        Sprite.setSize(rootW, rootH, template);
        place((short) 0, (short) 0, template);

        int sepY;
        if (cursorW == 0) {
            // The separator is centred on the item row: base y 40, item height 30 and separator
            // height 10 give y 50.
            int centered = baseY + (itemH - sepH) / 2;
            place((short) 0, (short) centered, separator);
            sepY = centered;
        } else {
            // Here the centring uses the height of the template's child 0 rather than the item
            // height, and the separator moves right by cursorW.
            int centered = baseY + (MidletMain.getHeight(GameObject2.childAt(0, template)) - sepH) / 2;
            place((short) cursorW, (short) centered, separator);
            sepY = centered;
        }
        // The controls sit one gap in from the right edge, at the separator's y.
        place((short) (rootW - gap), (short) sepY, controls);

        int total = root.values[1];
        int cursorX = 0;
        // Items are laid out side by side: item i goes to x = i * layoutW, all on baseY, and each
        // is linked to the cursor.
        for (int i = 0; i < total; i++) {
            GameObject child = MidletMain.getChildAt(i, root);
            GameObject2.linkNode(cursor, child);
            place((short) cursorX, baseY, child);
            cursorX += layoutW;

            GameObject label = GameObject2.childAt(0, child);
            // Only labels whose type derives from 118 are resized.
            if (label != null &&
                    isAncestor(label.count, (short) 118)) {
                // text is the same child 0 as label; it is widened to contentW and takes the
                // item's height.
                GameObject text = GameObject2.childAt(0, child);
                Sprite.setSize((short) contentW, MidletMain.getHeight(child), text);
            }
        }

        MidletMain.finishLayout(root);
    }

    public static GameObject findLinkedCommand(int cmd, GameObject node) {
        GameObject result = null;
        // srv.refs[1] holds the bytes that -22 and -23 put after a key, and handleAction writes
        // into the same slot for type 124 nodes.
        GameObject srv = (GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[9];

        // Codes -16, -20, -21 and -17 build a fresh node; the second arguments 622611, 655380 and
        // 851994 are ids that listDependencies also lists.
        if (cmd == -16) {
            result = new GameObject(105);
            MidletMain.setFields(20, 622611, 20, 21, 0, 7, -97, 6, result);
        } else if (cmd == -20 || cmd == -21) {
            int linked = -22;
            // -20 links to -22 and -21 to -23, the two codes handled further down.
            if (cmd == -21) {
                linked = -23;
            }

            result = new GameObject(29);
            Sprite.setFields(22, 655380, linked, -97, 14, result);
        } else if (cmd == -17) {
            result = new GameObject(124);
            Sprite.setExtent(21, 851994, result);
            result.refs[7] = new GameObject(123);
            MidletMain.attachChild(new GameObject(21), result);
        } else if (cmd == -15) {
            // -15 is built exactly like -17, through recursion.
            result = findLinkedCommand(-17, node);
        } else if (cmd == -22) {
            MidletMain address = (MidletMain) srv.refs[1];
            MidletMain key = GameCanvas.toByteString("MG_BUYURI_");
            // appendBytes writes the stored bytes after the key text, so GameCanvas.decode gets
            // the key followed by them; a -103 screen is then returned.
            GameCanvas.decode(new MidletMain(appendBytes(address.data, key)));
            result = Sprite.createScreen(-103, node);
        } else if (cmd == -23) {
            MidletMain address = (MidletMain) srv.refs[1];
            MidletMain key = GameCanvas.toByteString("MG_CATURI_");
            GameCanvas.decode(new MidletMain(appendBytes(address.data, key)));
            result = Sprite.createScreen(-103, node);
        }

        // Codes not listed above return null.
        return result;
    }

    public static boolean isAncestor(short ancestor, short target) {
        short[] parents = GameCanvas.typeParents;
        // Walks GameCanvas.typeParents up from the type given as ancestor. Equality is tested
        // before the -1 end mark, so a type counts as its own ancestor. Example: if typeParents[5]
        // is 3 and typeParents[3] is -1, (5, 3) is true and (5, 7) false.
        for (; ancestor != target; ancestor = parents[ancestor]) {
            if (ancestor == -1) {
                return false;
            }
        }
        return true;
    }

    public static void updateFlags(GameObject node) {
        if (GameCanvas.guardTurn) {
            return;
        }
        // Bits 2 and 3 of values[3] (mask 12) skip every update.
        if ((node.values[3] & 3 << 2) != 0) {
            return;
        }

        // A non-zero mode asks for a one-time rewrite of the entries' values[0]; mode is cleared
        // first, so each request runs once.
        if (node.mode != 0) {
            node.mode = 0;
            int onValue = 0;
            int offValue = 1;
            // Bit 4 (16) of values[3] swaps which of the two values marks the picked entries.
            if ((node.values[3] & 1 << 4) != 0) {
                onValue = 1;
                offValue = 0;
            }

            // pick is the parity of the index of the node in the shared parent's refs[2];
            // source.values[7] entries of source.refs[3] are then written.
            int pick = MidletMain.getIndex((GameObject) getParent((GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[5]).refs[2]) % 2;
            GameObject source = getParent((GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[5]);
            int count = 0;

            int i = 0;
            while (i < source.values[7]) {
                // count alternates 0, 1, 0, and so on, so the entries of the picked parity get
                // onValue. Example: bit 4 clear and pick 1 give 1, 0, 1, 0.
                int value = (count == pick) ? onValue : offValue;
                ((GameObject[]) source.refs[3])[i].values[0] = value;
                count = (count != 0) ? 0 : 1;
                i++;
            }
        }

        // Bit 8 gives 1 and bit 9 gives 0; with neither set, values[8] becomes 3. Bit 8 wins when
        // both are set.
        if ((node.values[3] & 1 << 8) != 0) {
            node.values[8] = 1;
        } else if ((node.values[3] & 2 << 8) != 0) {
            node.values[8] = 0;
        } else {
            node.values[8] = 3;
        }
    }

    public static void initialize(GameObject node) {
        MidletMain.releaseResources(node);

        if (node.refs[7] != null) {
            Sprite.prepareTarget((GameObject) node.refs[7]);
        }

        // All three ids here are loaded through the manager in root.refs[9].refs[4], the same
        // manager that loadScreen and handleKey pass to releaseResource.
        node.refs[11] = GameCanvas.loadResource(-2146271203, (GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[4]);

        GameObject holder = (GameObject) ((GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[8]).refs[1];
        // holder.refs[0] is loaded only the first time; later calls keep what is there.
        if (holder.refs[0] == null) {
            holder.refs[0] = GameCanvas.loadResource(196614, (GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[4]);
        }

        node.refs[10] = GameCanvas.loadResource(131076, (GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[4]);
        node.refs[14] = new GameObject(133);
        node.refs[15] = new GameObject(133);
    }

    public static void setVelocity(int x, int y, Sprite sprite) {
        sprite.dx = x;
        sprite.dy = y;
        // GameCanvas.updateFlags runs after both components are set, so it sees the new velocity.
        GameCanvas.updateFlags(sprite);
    }

    public static void updateMetrics(int direction, int step, GameObject node) {
        int items = ((GameObject) getParent((GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[5]).refs[5]).values[7];
        // multi is true when values[7] of the shared node's refs[5] is 0 or 2.
        boolean multi = (items == 2 || items == 0);

        // A step of 0 moves by 655, about 0.01 in 16.16; any other step moves 66 per unit.
        // Example: direction 1 with step 5 gives -330 along the third component.
        int delta = step == 0 ? 655 : 66 * step;
        if (direction == 3 || direction == 1) {
            delta = -delta;
        }

        GameObject animator = getParent((GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[5]);
        GameObject trail = (GameObject) animator.refs[4];

        // Directions 3 and 4 move the second component and 1 and 2 the third; any other direction
        // moves nothing but still activates the animator.
        if (direction == 3 || direction == 4) {
            GameObject2.moveBallBy(0, delta, 0, multi, trail);
        } else if (direction == 1 || direction == 2) {
            GameObject2.moveBallBy(0, 0, delta, multi, trail);
        }

        GameObject2.setActive(true, animator);
    }

    public static boolean canUpdate(GameObject node) {
        boolean allowed = true;

        if (GameCanvas.guardTurn) {
            allowed = false;
        } else if (node.values[4] == 18) {
            allowed = false;
        } else if (getPlayMode(getParent((GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[5])) == 2) {
            allowed = true;
        } else {
            int status = GameCanvas.getGameType((GameObject) node.refs[2]);
            if (status == 0 || status == 1) {
                // match is values[0] of the node in the shared parent's refs[2]; the value -1 is
                // handled as a case of its own.
                int match = ((GameObject) getParent((GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[5]).refs[2]).values[0];
                allowed = true;
                // With visible set, only values[4] of 8 passes, and nothing is marked.
                if (node.visible != 0) {
                    allowed = node.values[4] == 8;
                } else if (match == -1) {
                    if (node.values[4] == 8) {
                        // 4 << 1 is 8, so this sets bit 3 of values[5]; the mismatch case below
                        // sets 2 << 1, bit 2 (4).
                        node.values[5] = node.values[5] | 4 << 1;
                        allowed = false;
                    }
                } else {
                    // Sprite.groupOf maps values[4] to a group, which must equal match for the
                    // update to pass.
                    if (match != Sprite.groupOf(node.values[4])) {
                        node.values[5] = node.values[5] | 2 << 1;
                        allowed = false;
                    }
                }
            }
        }

        return allowed;
    }

    public static short getX(GameObject node) {
        // place stores x in visible and y in alpha, so visible is read here as the x position.
        return node.visible;
    }

    public static void refreshState(GameObject node) {
        if (GameCanvas.guardMatch) {
            return;
        }
        GameObject dummyBase = (GameObject) node.refs[2];
        GameObject dummy = (GameObject) dummyBase.refs[0];
        // Only when refs[5].values[7] is 2 is the value picked through Sprite.randomRange. Otherwise it
        // is reset to 0, unless refs[2] is a root node.
        if (((GameObject) node.refs[5]).values[7] == 2) {
            short picked = Sprite.randomRange((short) 0, (short) 32700);
            Sprite.randomRange((short) 0, (short) 6554);
            dummy.values[1] = picked;
        } else if (!GameCanvas.isComputer((GameObject) node.refs[2])) {
            dummy.values[1] = 0;
        }

        // A scratch node of type 68 goes through MidletMain.copyMetrics with dummy, and its
        // values[0] and values[2] then move refs[1].
        GameObject postData = new GameObject(68);
        MidletMain.copyMetrics(postData, dummy);
        Sprite.moveBy(postData.values[0], postData.values[2], (GameObject) node.refs[1]);
    }

    public static short getRowIndex(GameObject node) {
        return node.state;
    }

    public static void drawTile(TileImage tile, short cellX, short cellY, short srcX,
                                short srcY, short width, short height,
                                boolean isMirrored, boolean isMaster, GameObject canvas) {
        // canvas.state and canvas.originX are the canvas's drawing offset in x and y, added to the
        // cell first.
        short startX = (short) (cellX + canvas.state);
        short startY = (short) (cellY + canvas.originX);
        short clipX = startX;
        short clipY = startY;
        short clipW = width;
        short clipH = height;

        // Only a canvas with index 0 clips to its rectangle alpha, originY, flags (width) and
        // visible (height), the same fields resetClip passes to MidletMain.setClipRect; any other
        // canvas draws the whole tile.
        if (canvas.index == 0) {
            short minX = canvas.alpha;
            short minY = canvas.originY;
            int maxX = minX + canvas.flags;
            int rightEdge = startX + width;
            int maxY = minY + canvas.visible;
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

            // Example: minX 0 with width 50, startX -10 and tile width 20 give clipX 0 and
            // rightEdge 10, so clipW is 10 and the source moves 10 to the right.
            clipW = (short) (rightEdge - clipX);
            clipH = (short) (bottomEdge - clipY);
        }

        // A tile wholly outside the rectangle leaves a width or height of 0 or less and draws
        // nothing.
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
            // source position lines up with it.
            MidletMain.setClipRect(paintX, paintY, clipW, clipH, canvas);

            ((Graphics) canvas.refs[7]).drawImage(img, paintX - srcOffsetX,
                    paintY - srcOffsetY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static short getColumn(GameObject node) {
        return node.originX;
    }

    /**
     * Moves values[2] between 0 and 65536 and reverses direction at each end: height 0 counts down,
     * non-zero counts up. The step is capped at 150 and multiplied by 64, so 150 moves 9600.
     */
    public static void adjustRate(int step, GameObject node) {
        int clamped = step < 150 ? step : 150;
        int scaled = clamped << 16 >> 10;

        if (node.visible == 0) {
            scaled = -scaled;
        }

        int val = node.values[2] + scaled;

        // Example: values[2] at 60000 climbing with step 150 reaches 69600, is held at 65536, and
        // visible turns 0, so the next call counts down.
        if (val > 65536) {
            val = 65536;
            node.visible = 0;
        } else if (val < 0) {
            val = 0;
            node.visible = 1;
        }

        node.values[2] = val;
    }

    public static void onCushionContact(Sprite sprite, int time, GameObject node) {
        if (GameCanvas.guardPhysics) {
            return;
        }

        // 98304 is 1.5 in 16.16; bodies whose screenY is at or past it are reported as far.
        boolean far = sprite.screenY >= 98304;
        GameObject match = (GameObject) node.refs[9];

        MidletMain.onCushionContact(sprite.id, far, match);
        MidletMain.markLocked(sprite);
    }

    public static void setCell(int x, int y, Sprite sprite) {
        // World and screen positions are set to the same values, so callers such as addSegment
        // copy a position exactly.
        sprite.worldX = x;
        sprite.worldY = y;

        sprite.screenX = x;
        sprite.screenY = y;
    }

    public static void resetAll(GameObject node) {
        MidletMain.initWidget(node);
        node.state = -1;
        node.refs[7] = new short[26];
        node.values[1] = 0;

        node.sequence[3] = 1;
        node.sequence[4] = 0;
        node.refs[8] = new short[2];
        node.refs[6] = new GameObject(133);

        // node becomes registry.refs[0], and its own refs[4] points back at itself.
        GameCanvas.mainNode.refs[0] = node;
        node.refs[4] = node;

        // The node takes the display's bounds from display.refs[6] as x, y, width and height.
        short[] dims = (short[]) GameCanvas.display.refs[6];
        Sprite.setBounds(dims[0], dims[1], dims[2], dims[3], node);

        Sprite.setSlot(22, 6, node);
        Sprite.setSlot(23, 6, node);
        Sprite.setSlot(20, 5, node);
        Sprite.setSlot(24, 5, node);
        Sprite.setSlot(25, 6, node);
    }

    /**
     * Takes one reference off entry, from the count loadResource keeps in the low 14 bits of
     * values[1]. It then recursively does the same to each dependency of the id that MidletMain.getIndex
     * returns for entry. Dependencies are released even while entry stays referenced, matching
     * loadResource, which adds one to each dependency on every call.
     */
    public static void releaseResource(GameObject entry, GameObject manager) {
        // The language is read before the count changes, and is compared with the current one only
        // when the count reaches 0.
        short language = Sprite.getLanguage(entry);
        // values[1] keeps the count in its low 14 bits and a flag in bit 14 (0x4000) that
        // loadResource sets, so the decrement is limited to mask 16383.
        entry.values[1] = MidletMain.addBits(entry.values[1], -1, 16383, 0);
        int remaining = Sprite.extractBits(entry.values[1], 16383, 0);
        int id = MidletMain.getIndex(entry);

        // At zero references the cursor is reset, unless the slot is free. A free slot still
        // resets when bit 14 is set and the language differs from the current one.
        if (remaining == 0 && !GameObject2.hasEntry(id, manager)) {
            GameCanvas.unloadResource(entry);
        }

        if (remaining == 0 && GameObject2.hasEntry(id, manager)) {
            boolean shift = (entry.values[1] & 1 << 14) != 0;
            if (shift && language != GameCanvas.currentLanguage()) {
                GameCanvas.unloadResource(entry);
            }
        }

        // 21 slots leave more room than the 7 that listDependencies writes at most.
        int[] deps = new int[21];
        int depCount = listDependencies(id, deps, manager);

        int j = 0;
        // Each dependency is released through the same manager; loadResource added one to each of
        // them, so their counts fall back together. Example: releasing 98307 also releases 884763
        // and, through it, 229383.
        while (j < depCount) {
            GameObject dependency = GameObject2.itemAt(deps[j], manager);
            releaseResource(dependency, manager);
            j++;
        }
    }

    public static void tallyOptions(GameObject node) {
        if (node.refs[5] == null) {
            return;
        }

        boolean update = false;
        // With no items, both arrows are hidden.
        if (node.values[1] > 0) {
            short[] offsets = new short[2];

            GameCanvas.computeOffsets(offsets, MidletMain.findChildOf(node), false, (GameObject) node.refs[7]);
            boolean atMinLeft = offsets[0] == 0;
            boolean atMinRight = offsets[1] == 0;

            GameCanvas.computeOffsets(offsets, findActiveItem(node), true, (GameObject) node.refs[7]);
            boolean atMaxLeft = offsets[0] == 0;
            boolean atMaxRight = offsets[1] == 0;

            // Both arrows show unless the first and the active item both have zero offsets on both
            // sides.
            update = !(atMinLeft && atMinRight && atMaxLeft && atMaxRight);
        }

        // Unlike applyScroll, which enables the arrows, this sets their visibility, and always for
        // the two together.
        GameCanvas.setVisible(update, (GameObject) node.refs[5]);
        GameCanvas.setVisible(update, (GameObject) node.refs[6]);
    }

    public static MidletMain buildMessage(GameObject node) {
        if (GameCanvas.guardMain) {
            return null;
        }

        int challengeState = getPlayMode((GameObject) node.refs[9]);
        int answerState = GameCanvas.getGameType((GameObject) node.refs[9]);
        GameObject answerNode = (GameObject) ((GameObject) node.refs[9]).refs[2];
        MidletMain msg = new MidletMain();

        // Outside play mode 2 the message starts with the team label for answerNode's index and
        // text 23 of the refs[10] table.
        if (challengeState != 2) {
            appendBytes(buildLabel(MidletMain.getIndex(answerNode), node).data, msg);
            appendBytes(((MidletMain[]) node.refs[10])[23].data, msg);
        }

        if (challengeState == 2) {
            appendBytes(((MidletMain[]) node.refs[10])[25].data, msg);
        } else if (answerState == 0 || answerState == 1) {
            int rank = answerNode.values[0];
            int keyIdx;
            if (rank == 0) {
                keyIdx = 35;
            } else if (rank == 1) {
                keyIdx = 34;
            } else {
                keyIdx = 1;
            }
            appendBytes(((MidletMain[]) node.refs[10])[keyIdx].data, msg);
        }

        return msg;
    }

    public static boolean canTarget(int code) {
        GameObject table = (GameObject) getParent((GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[5]).refs[4];
        // code indexes the table's body array directly, so it must be a valid body index; the body
        // qualifies when flags & 7 is set and Sprite.canAttach accepts it for the shared node's
        // refs[5].
        Sprite ball = ((Sprite[]) table.refs[0])[code];

        boolean bind = (ball.flags & 7) != 0 &&
                Sprite.canAttach(code, (GameObject) getParent((GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[5]).refs[5]);

        return bind;
    }

    /**
     * The phase is in values[3]. Phases 0 and 1 wait out the delay in values[4]; phase 2 repeats every
     * values[2]; any other phase is stopped. Each period that falls due fires one MidletMain.setState /
     * Sprite.setOffset pair. Example: a delay of 100, elapsed 150 and period 40 leave values[4] at
     * -50, fire twice, and end at 30.
     */
    public static void tickTimer(int elapsed, GameObject node) {
        switch (node.values[3]) {
            case 0:
            case 1:
                // A delay that runs out within elapsed switches to phase 2 and falls through, so
                // the whole elapsed is taken off below and the overshoot counts toward the first
                // period.
                if (node.values[4] <= elapsed) {
                    node.values[3] = 2;
                    break;
                }
                node.values[4] = node.values[4] - elapsed;
                return;
            case 2:
                break;
            default:
                return;
        }

        node.values[4] = node.values[4] - elapsed;
        // values[2] must be positive, or this loop never ends.
        while (node.values[4] <= 0) {
            int baseStore = node.values[0];
            int baseTick = node.values[1];
            // Each firing sets the state to values[0] plus the lane index, and the offset to the
            // slot size plus values[1].
            MidletMain.setState((short) (baseStore + getLaneIndex(node)), node);
            Sprite.setOffset((short) (GameObject2.computeSlotSize(node) + baseTick), node);
            node.values[4] = node.values[4] + node.values[2];
        }
    }

    /**
     * Bit 1 of values[5] makes this run only once. Bit 2 is added when there is no body, or when the
     * body's id is index, flags & 7 is set, and MidletMain.canReach fails.
     */
    public static void markDirty(GameObject obj, int index, GameObject node) {
        boolean ready = (node.values[5] & 2) == 2;
        if (!ready) {
            node.values[5] = node.values[5] | 2;

            // && binds tighter than ||: bit 2 is set for a missing body, or for a body that meets
            // all three of the other tests.
            if (node.refs[0] == null
                    || ((Sprite) node.refs[0]).id == index && (((Sprite) node.refs[0]).flags & 7) != 0
                    && !MidletMain.canReach((Sprite) node.refs[0], node.values[1], obj)) {
                node.values[5] = node.values[5] | 4;
            }
        }
    }

    public static boolean isReady(GameObject node) {
        boolean ready = true;
        // Any one failing test makes the result false. resetNode's default branch fills refs[1]
        // with 18, so a node fresh from it fails on entries 1 and 2 until they are set.
        if (node.index != 0 || 0 != ((int[]) node.refs[1])[0]
                || ((int[]) node.refs[1])[1] == 18 || ((int[]) node.refs[1])[1] == 0
                || ((int[]) node.refs[1])[2] == 18 || ((int[]) node.refs[1])[2] == 0
                || ((boolean[]) ((GameObject) node.refs[0]).refs[0])[0]
                || 0 == ((GameObject) node.refs[0]).alpha
                || !isSelectable(node.values[0], node)) {
            ready = false;
        }
        return ready;
    }

    public static void pumpQueue(GameObject node) {
        if (GameCanvas.guardMain) {
            return;
        }

        // A grounded node activates its current menu on every call, before the queue is looked at.
        if (GameCanvas.isGrounded(node)) {
            Sprite.onActivate(Sprite.getCurrent(node));
        }

        // values[6] is the pending slot and values[5] the current one. Both are cleared before the
        // calls below, so anything those calls queue is picked up by the recursive call at the
        // end. That recursion runs until no slot is pending.
        if (node.values[6] != -1) {
            int currentSlot = node.values[5];
            int pendingSlot = node.values[6];

            node.values[5] = -1;
            node.values[6] = -1;

            GameObject leaving = GameCanvas.guardMain
                    ? null
                    : ((GameObject[]) node.refs[8])[currentSlot];
            // Example: current 2 and pending 5 call leaveState(5, refs[8][2]), switch the screen
            // to 5, make 5 current, and then call enterState(2, Sprite.getCurrent(node)).
            Sprite.leaveState(pendingSlot, leaving);

            GameObject2.setScreenState(pendingSlot, (GameObject) node.refs[9]);
            node.values[5] = pendingSlot;

            // values[7] is cleared once the slot it names becomes current.
            if (node.values[7] == node.values[5]) {
                node.values[7] = -1;
            }

            GameCanvas.enterState(currentSlot, Sprite.getCurrent(node));
            pumpQueue(node);
        }
    }

    /**
     * The result is never below Sprite.computeTimeout(node).
     */
    public static int computeScore(GameObject node) {
        int[] coords = ((int[][]) node.refs[6])[0];
        // refs[6][0] holds two points, (coords[0], coords[1]) and (coords[2], coords[3]); the
        // farther apart they are, the smaller the result. Example: a distance of 10000 gives 33690
        // before the floor.
        int delta = 43690 - length2D(coords[0] - coords[2], coords[1] - coords[3], node);
        return max(delta, Sprite.computeTimeout(node));
    }

    public static void adjustScroll(int delta, GameObject node) {
        if (!isSafe(node)) {
            // The step is capped at 200 and scaled by 13107 >> 16, about a fifth: 200 gives 39,
            // and anything up to 5 gives 0 and is raised to 1.
            int step = delta < 200 ? delta : 200;
            int rate = 13107 * step >> 16;
            rate = rate > 1 ? rate : 1;

            short focus = GameCanvas.cursorY(node);

            short updated;
            // When isSafe fails and the cursor is not above the band, it must be below it, so diff
            // is positive in both branches and the move stops at the band edge.
            if (focus < node.sequence[1] + 52) {
                int diff = node.sequence[1] + 52 - focus;
                rate = rate < diff ? rate : diff;
                updated = (short) (node.sequence[1] - rate);
            } else {
                int diff = focus - (node.sequence[1] + 182 - 52);
                rate = rate < diff ? rate : diff;
                updated = (short) (node.sequence[1] + rate);
            }

            Sprite.setPercent(updated, node);
        }
    }

    public static void addSegment(int id, Sprite head, Sprite next, Sprite other, Sprite ref, boolean direct, GameObject node, GameObject owner) {
        MidletMain.initBody(id, head, next, other, node, owner);
        // When direct, ref's position is copied onto refs[1]; otherwise GameObject2.setAimPoint links
        // the bodies.
        if (direct) {
            setCell(ref.worldX, ref.worldY, (Sprite) node.refs[1]);
        } else {
            GameObject2.setAimPoint(next, ref, (Sprite) node.refs[1], owner);
        }
        Sprite.setDir(head, (Sprite) node.refs[1], (GameObject) node.refs[0]);
        node.index = 1;
    }

    /**
     * Splits the text in node.refs[1], starting from the cursor node.values[0], into words separated
     * by bytes that GameObject2.containsByte accepts; spaces are trimmed from each word. A count of 0 or
     * less returns null. Unused slots stay null, and more words than count throw
     * ArrayIndexOutOfBoundsException.
     */
    public static MidletMain[] readTokens(GameObject node, int count, GameObject owner) {
        MidletMain[] tokens = null;
        if (count > 0) {
            tokens = new MidletMain[count];
            int k = 0;
            while (true) {
                boolean more;
                // Before each word, a scan from the cursor looks for a byte that is not a
                // separator; reaching the 0 terminator first returns the words found so far.
                if (((MidletMain) node.refs[1]).data[node.values[0]] != 0) {
                    int pos = node.values[0];
                    while (true) {
                        if (((MidletMain) node.refs[1]).data[pos] == 0) {
                            more = false;
                            break;
                        }
                        if (!GameObject2.containsByte(((MidletMain) node.refs[1]).data[pos], node)) {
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
                // readWord moves node.values[0] past the word and its first trailing separator.
                // Example: with spaces as separators, "  ab  cd " yields ab and cd, and a count of
                // 2 is enough.
                tokens[k++] = new MidletMain(trimSpaces(readWord(node)));
            }
        }
        return tokens;
    }

    public static void dispatchEvent(GameObject node) {
        switch (node.count) {
            case 84:
                if (GameCanvas.guardMenu) {
                    return;
                }
                // Type 84 sets a slot on refs[1] only when refs[1].refs[7] exists; the value comes
                // from the caster's refs[10] table at the caster's values[1].
                if ((GameObject) ((GameObject) node.refs[1]).refs[7] != null) {
                    GameObject caster = (GameObject) node.refs[2];
                    GameObject source = (GameObject) node.refs[1];
                    GameObject2.setSlot(((int[]) caster.refs[10])[caster.values[1]], source);
                }
                break;
            case 106:
                if (GameCanvas.guardMenu) {
                    return;
                }
                flushMenu((GameObject) node.refs[1]);
                break;
        }
    }

    public static boolean canAct(GameObject node) {
        boolean ok = true;
        // A missing refs[7] counts as ready.
        if (node.refs[7] == null || Sprite.canAct((GameObject) node.refs[7])) {
            ok = true;
        } else {
            ok = false;
        }

        // The result is true only when Sprite.hasTarget holds, the holder at
        // root.refs[9].refs[8].refs[1] has a ready child, refs[7] passed above, and refs[11],
        // which initialize loads, exists and can act.
        if (Sprite.hasTarget(node) && hasReadyChild((GameObject) ((GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[8]).refs[1])) {
            if (!ok) {
                return false;
            }
            if (node.refs[11] == null) {
                return false;
            }
            if (!Sprite.canAct((GameObject) node.refs[11])) {
                return false;
            }

            return true;
        }
        return false;
    }

    public static void blitBytes(byte[] src, byte[] dst, short count,
                                 short seed, TileImage tile) {
        // Forwards with -1 as the extra argument that MidletMain.blitBytes takes.
        MidletMain.blitBytes(src, dst, count, seed, -1, tile);
    }

    public static void loadScreen(int index, int itemIdx, GameObject node) {
        if (GameCanvas.guardMain) {
            return;
        }

        // Index 5 writes into refs[4], and any other index into refs[3]. The pair loaded here is
        // released by releaseResource once its item is written.
        GameObject container = (index == 5) ? (GameObject) node.refs[4] : (GameObject) node.refs[3];
        GameObject manager = (GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[4];
        GameObject instance = GameCanvas.loadResource(-2146435044, manager);

        // itemIdx picks the text from the loaded set held in instance.refs[0].
        MidletMain item = (MidletMain) GameObject2.nextItem(itemIdx, (GameObject) instance.refs[0]);
        GameCanvas.setText(item, container);

        releaseResource(instance, manager);
    }

    /**
     * Bit 1 of the manager's values[3] blocks every entry.
     */
    public static boolean isSelectable(int x, GameObject node) {
        GameObject manager = (GameObject) node.refs[0];
        if ((manager.values[3] & 2) != 0) {
            return false;
        }

        // refs[1] maps x to an id; the entry is selectable only when Sprite.canAttach accepts that
        // id and the manager's refs[0] flag at that id is true.
        boolean blocked = Sprite.canAttach(((int[]) node.refs[1])[x], (GameObject) node.refs[0])
                && ((boolean[]) ((GameObject) node.refs[0]).refs[0])[((int[]) node.refs[1])[x]];
        if (blocked) {
            return true;
        }
        return false;
    }

    public static void clearRow(int row, GameObject node) {
        // The pairs that touch row r are addressed with the larger index first, so row r is
        // cleared as [r][i] for i < r and [i][r] for i > r. 0xffff << 16 is -65536, -1.0 in 16.16.
        // Example: row 2 of 4 clears [2][0], [2][1] and [3][2].
        for (int i = 0; i < row; i++) {
            ((int[][]) node.refs[13])[row][i] = 0xffff << 16;
        }
        for (int i = row + 1; i < node.values[0]; i++) {
            ((int[][]) node.refs[13])[i][row] = 0xffff << 16;
        }
    }

    public static void copyState(GameObject src, GameObject dst) {
        // Four shorts and a flag byte are read in this order, so the stream must have been written
        // the same way; only bit 0 of the byte is kept, as index.
        dst.visible = Sprite.readShort(src);
        dst.alpha = Sprite.readShort(src);
        dst.originY = Sprite.readShort(src);
        dst.mode = Sprite.readShort(src);
        byte flags = GameCanvas.readByte(src);
        dst.index = (short) ((flags & 1) != 0 ? 1 : 0);
    }

    private static MidletMain readWord(GameObject node) {
        MidletMain result = new MidletMain();
        // limit is fixed at the start; the cursor in values[0] moves one byte per pass and stays
        // just after the last byte read.
        int limit = Sprite.strlen(((MidletMain) node.refs[1]).data);

        while (node.values[0] < limit) {
            MidletMain source = (MidletMain) node.refs[1];
            int pos = node.values[0];
            node.values[0] = pos + 1;
            byte value = source.data[pos];

            // A separator before any byte is skipped; a separator after at least one byte ends the
            // word and is consumed.
            if (GameObject2.containsByte(value, node)) {
                if (Sprite.strlen(result.data) > 0) {
                    return result;
                }
                continue;
            }

            appendBytes(makeByteText(value).data, result);
        }

        return result;
    }

    /**
     * The band lies 52 from the top and from the bottom of a 182-high view scrolled by sequence[1],
     * which runs from 0 to 130. This fails only when the cursor is outside the band and the scroll
     * can still move that way. With no refs[7] it returns true.
     */
    public static boolean isSafe(GameObject node) {
        boolean ok = true;

        if (node.refs[7] != null) {
            short cursor = GameCanvas.cursorY(node);
            int topLimit = node.sequence[1] + 52;
            int bottomLimit = node.sequence[1] + 182 - 52;

            boolean overTop = cursor < topLimit;
            boolean notAtZero = node.sequence[1] > 0;
            boolean overBottom = cursor > bottomLimit;
            boolean notAtMax = node.sequence[1] < 130;

            // Example: scroll 0 with the cursor at 10 is above the band, but the view cannot move
            // up, so the result is still true.
            ok = !((overTop && notAtZero) || (overBottom && notAtMax));
        }

        return ok;
    }

    public static void flushMenu(GameObject node) {
        if (GameCanvas.guardDraw) {
            return;
        }

        GameObject origin = ((GameObject[]) node.refs[8])[0];

        // refs[32] goes 10 up and 10 left of the first item, with y corrected by the scroll in
        // sequence[1].
        short destX = (short) (GameObject2.getPosX(origin) - 10);
        short destY = (short) (GameObject2.getPosY(origin) - 10 - node.sequence[1]);

        place(destX, destY, (GameObject) node.refs[32]);
        GameCanvas.invalidate(node);
    }

    /**
     * Both lists are walked through refs[1], and neither may be empty. GameCanvas.setChildIndex is
     * given the growth: 5 new against 3 old gives 2.
     */
    public static void relinkChildren(GameObject parent, GameObject node) {
        GameObject head = MidletMain.focusTarget(parent);
        GameObject previous = (GameObject) node.refs[4];

        // refs[4] switches to the new list before the count, and the old head is kept only for
        // counting and the call below.
        node.refs[4] = head;
        GameObject walker = head;

        int newCount = 0;
        do {
            newCount++;
        } while ((walker = (GameObject) walker.refs[1]) != null);

        walker = previous;
        int oldCount = 0;
        do {
            oldCount++;
        } while ((walker = (GameObject) walker.refs[1]) != null);

        GameCanvas.setChildIndex(previous, head, newCount - oldCount);
    }

    /**
     * The middle component is always 0. The second argument goes into values[2].
     */
    public static int length2D(int dx, int dy, GameObject node) {
        ((GameObject) node.refs[3]).values[0] = dx;
        ((GameObject) node.refs[3]).values[1] = 0;
        ((GameObject) node.refs[3]).values[2] = dy;
        // refs[3] is scratch shared by every call, so its old contents are lost.
        return GameCanvas.magnitude((GameObject) node.refs[3]);
    }

    /**
     * Returns the last enabled item whose refs[1] matches refs[7], or the last item when none
     * matches. values[1] must be at least 1.
     */
    public static GameObject findActiveItem(GameObject node) {
        GameObject[] items = (GameObject[]) node.refs[4];
        GameObject picked = null;

        int best = node.values[1] - 1;
        // The scan runs from the last item down, so the highest matching index wins.
        for (int i = best; i >= 0; i--) {
            GameObject candidate = items[i];
            if (GameCanvas.isVisible(candidate)) {
                GameObject id = (GameObject) candidate.refs[1];
                boolean same = Sprite.containsInChain(id, (GameObject) node.refs[7]);

                if (same) {
                    picked = candidate;
                    break;
                }
            }
        }

        if (picked == null) {
            picked = ((GameObject[]) node.refs[4])[node.values[1] - 1];
        }

        return picked;
    }

    public static void resetMode(GameObject node) {
        if (node.count == 38) {
            if (!GameCanvas.guardMain) {
                if (node.refs[5] != null) {
                    // Type 38 keeps refs[5]'s sequence[1] in mode before both references are
                    // dropped; under guardMain a type 38 node is left as it is.
                    node.mode = ((GameObject) node.refs[5]).sequence[1];
                }

                node.refs[5] = null;
                node.refs[7] = null;
            }

            return;
        }

        node.refs[5] = null;
    }

    /**
     * Writes the ids a resource needs into buffer and returns how many there are. Unlisted ids
     * have none and leave buffer untouched. buffer must hold at least 7 entries. No id may lead
     * back to itself through these lists, because loadResource and releaseResource recurse through them.
     */
    public static int listDependencies(int id, int[] buffer, GameObject node) {
        int count = 0;

        // Two levels chain: 98307 needs 884763, which needs 229383. Any of the twelve ids grouped
        // below pulls in 884763 twice, once directly and once through 98307, and each load is
        // counted and later released.
        switch (id) {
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
                // 688149 also lists 294921, which in turn needs 327690 and 360459.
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

    public static int readBytesInto(GameObject node, int size, byte[] output, int offset) {
        int index = offset;
        MidletMain.readFully(output, offset, size,
                (GameObject) node.refs[1]);
        // Returns the position after the bytes, so calls can be chained: offset 10 and size 4 give
        // 14.
        return index + size;
    }

    // Reads a variable-length value: 7, then 7 and then 2 more bits, low bit of each byte flags a continuation.
    public static short readCompact(GameObject node) {
        byte first = GameCanvas.readByte(node);
        int total = first >> 1;

        if ((first & 1) != 0) {
            byte second = GameCanvas.readByte(node);
            // Example: bytes 5 and 2 give 2 from the first byte; its low bit calls for a second
            // byte, which adds 1 << 7, so the result is 130.
            total = second << 6 & ~0x7f | total & 0x7f;

            if ((second & 1) != 0) {
                total = GameCanvas.readByte(node) << 13 & ~0x3fff | total & 0x3fff;
            }
        }

        return (short) total;
    }

    public static void skipField(GameObject node) {
        Sprite.resetVector((GameObject) node.refs[1]);
    }

    /**
     * Called by Sprite.conjugate on a type 54 camera before refs[3] is rotated by refs[1], for an
     * axis other than 2; every caller asks for axis 2.
     */
    public static void normalize(GameObject cam) {
    }

    public static boolean isLimited(GameObject node) {
        GameObject root = getParent((GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[5]);
        int level = ((GameObject) root.refs[5]).values[7];
        boolean limited = true;
        // Only levels 0, 1 and 2 count as limited; 3, which hasBallInHand treats as a plain shot,
        // does not.
        if (level != 2 && level != 1 && level != 0) {
            limited = false;
        }
        return limited;
    }

    /**
     * A predicate on the current player of the match (type 33 or 27), which the result screen
     * tests after GameCanvas.isComputer.
     */
    public static boolean hasBallInHand(GameObject player) {
        // The player has the cue ball in hand, so his turn starts by placing it: the shot's kind
        // (the rules' values[7], as updateMetrics and Sprite.moveBy read it) is not 3, a plain
        // shot; 0 and the break (2) keep it behind the head string, 1 lets it go anywhere.
        GameObject rules = (GameObject) getParent((GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[5]).refs[5];
        return rules.values[7] != 3;
    }

    public static void snapTo(GameObject rules, GameObject node) {
        if (GameCanvas.guardFoul) {
            return;
        }
        // Sets bit 4 of node.values[5] when its bit 0 is clear and the first flag in rules is false.
        if ((node.values[5] & 1) != 1
                && !((boolean[]) rules.refs[0])[0]) {
            node.values[5] = node.values[5] | 1 << 4;
        }
    }

    public static int classifyChar(byte code) {
        int classId = 0;
        // glyph is the unsigned byte value, so bytes above 127 are classed from 128 to 255 and not
        // as negatives.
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

    private static MidletMain trimSpaces(MidletMain source) {
        MidletMain text = new MidletMain(source);

        // Only byte 32 is trimmed; tabs and other separators stay.
        while (Sprite.strlen(text.data) > 0
                && (text.data[0] == 32)) {
            GameCanvas.deleteBytes(0, 1, text);
        }

        int pos = Sprite.strlen(text.data) - 1;
        while (pos >= 0 && (text.data[pos] == 32)) {
            GameCanvas.deleteBytes(pos, 1, text);
            pos = Sprite.strlen(text.data) - 1;
        }

        return text;
    }

    public static MidletMain appendBytes(byte[] source, MidletMain dest) {
        int original = Sprite.strlen(dest.data);
        int written = Sprite.strlen(source);

        // The array needs room for both strings and one terminator.
        if (original + written + 1 > dest.data.length) {
            byte[] old = dest.data;
            // The new length is that need rounded up to the next multiple of 16: 10 + 7 + 1 = 18
            // gives 32, and exactly 32 gives 48.
            int newLen = ((original + written + 1) >> 4) + 1 << 4;
            dest.data = new byte[newLen];

            int idx = 0;
            // The old bytes are copied up to their terminator, and the fresh array's zeros supply
            // the new one.
            while (old[idx] != 0) {
                dest.data[idx] = old[idx];
                idx++;
            }
        }

        // copyString writes source and its terminator at the end of the current text; dest is
        // returned so calls can be nested.
        GameObject2.copyString(dest.data, source, Sprite.strlen(dest.data), 0, Sprite.strlen(source) + 1);
        return dest;
    }

    public static void waitFor(int timeout, GameObject node) {
        if (GameCanvas.guardPhysics) {
            return;
        }

        // Truncating both clock readings to int keeps the difference right for waits under about
        // 24 days, since int subtraction wraps.
        int start = (int) System.currentTimeMillis();
        // At least one tick of 100 always runs, even with a timeout of 0.
        do {
            GameObject2.tick(100, node);
        } while (node.index == 0 && !Sprite.isReady((GameObject) node.refs[10])
                && (int) System.currentTimeMillis() - start < timeout);
    }

    /**
     * True once sim.index has left 0, the value waitFor keeps ticking on.
     */
    public static boolean isLoaded(GameObject sim) {
        return sim.index != 0;
    }

    /**
     * Sets slot index directly, then lets pumpQueue handle anything queued meanwhile.
     */
    public static void switchTo(int index, GameObject node) {
        if (GameCanvas.guardMain) {
            return;
        }

        GameObject2.setScreenState(index, (GameObject) node.refs[9]);
        node.values[5] = index;

        GameObject menu = null;
        if (!GameCanvas.guardMain) {
            menu = ((GameObject[]) node.refs[8])[index];
        }
        // The new menu enters with -1 as the previous slot, unlike pumpQueue, which passes the
        // slot it left.
        GameCanvas.enterState(-1, menu);

        pumpQueue(node);
    }

    /**
     * Nodes other than type 55 forward to the app node at refs[9].refs[5], as getPlayMode does. That
     * node must be of type 55, or the call recurses without end.
     */
    public static void setPlayMode(int slot, GameObject node) {
        if (node.count != 55) {
            GameObject actual = (GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[5];
            setPlayMode(slot, actual);
        } else {
            node.values[0] = slot;
        }
    }

    /**
     * Forwards like setPlayMode, and needs the app node to be of type 55 in the same way.
     */
    public static int getPlayMode(GameObject node) {
        if (node.count != 55) {
            GameObject actual = (GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[5];
            return getPlayMode(actual);
        }
        return node.values[0];
    }

    public static void layoutIcons(GameObject graphics, GameObject node) {
        if (GameCanvas.guardDraw) {
            return;
        }

        // The four 13 by 13 squares sit at x 0 and 163 and y 0 and 299, moved up by the scroll in
        // sequence[1]; at scroll 130 the lower pair is at y 169.
        short leftTopY = (short) (0 - node.sequence[1]);
        short leftBottomY = (short) (299 - node.sequence[1]);
        short rightTopY = (short) (0 - node.sequence[1]);
        short rightBottomY = (short) (299 - node.sequence[1]);

        GameObject2.fillRect((short) 163, rightTopY, (short) 13,
                (short) 13, 33, 56, 24, graphics);
        GameObject2.fillRect((short) 163, rightBottomY, (short) 13,
                (short) 13, 33, 56, 24, graphics);
        GameObject2.fillRect((short) 0, leftTopY, (short) 13,
                (short) 13, 33, 56, 24, graphics);
        GameObject2.fillRect((short) 0, leftBottomY, (short) 13,
                (short) 13, 33, 56, 24, graphics);

        // resetClip then restores the graphics node's own clip, which happens only for type 50.
        resetClip(graphics);
    }

    public static boolean checkTimeout(int startMs, int penalty, int baseline, GameObject node) {
        GameObject metrics = (GameObject) node.refs[10];

        int slack = metrics.values[1] - metrics.values[2];
        // Fewer than 10 units of slack always give true. Otherwise the result is false once 25 ms
        // have passed since startMs or the slack less penalty reaches baseline. Example: slack 30,
        // penalty 5 and baseline 20 give false at once.
        if (slack >= 10 && ((int) System.currentTimeMillis() - startMs >= 25 || slack - penalty >= baseline)) {
            return false;
        }
        return true;
    }

    public static int computeSqrt(int bits, int value) {
        long root = 0L;
        long rem = 0L;
        long input = value;
        // For bits 16, iter starts at 23, so the loop runs 24 times on two input bits each: the 32
        // bits of value and then 16 zero bits, which yields the 16.16 root of a 16.16 value.
        long iter = 30 - (30 - bits) / 2;
        long last;

        do {
            rem = (rem << 2 | input >> 30) & 0xFFFFFFFFL;
            input = input << 2 & 0xFFFFFFFFL;
            root = root << 1 & 0xFFFFFFFFL;
            long trial = (root << 1) + 1L & 0xFFFFFFFFL;

            // The usual digit-by-digit method: the trial 2 * root + 1 is subtracted when the
            // remainder holds it, and that bit of the root is set.
            if (rem >= trial) {
                rem -= trial;
                root += 1L;
            }

            last = iter;
            iter -= 1L;
        } while (last != 0L);

        // Example: 262144 (4.0) returns 131072 (2.0).
        return (int) root;
    }

    public static void setLevelTo(int level, GameObject node) {
        node.values[1] = level;
        node.values[0] = -1;
        node.refs[1] = new GameObject(0, 68);
        node.refs[0] = new GameObject(54);
    }

    public static void resetCursor(GameObject node) {
        // values[1] is set first because the two arrays below are indexed by it, so entry 0 of
        // each is cleared.
        node.values[1] = 0;
        node.values[2] = 1;

        ((int[]) node.refs[9])[node.values[1]] = 0;
        ((int[]) node.refs[10])[node.values[1]] = 0;
    }

    public static void refreshScreen(GameObject node) {
        if (GameCanvas.guardMatch) {
            return;
        }

        GameObject table = (GameObject) node.refs[4];
        int state = 0;
        // The table in refs[4] is racked for the current game type before the rules are reset.
        rackBalls(GameCanvas.getGameType(node), table);

        MidletMain.resetRules((GameObject) node.refs[5]);

        node.index = 0;
        // The screen state and values[3] both become 0, and index returns to 0.
        GameObject2.setScreenState(state, node);
        node.values[3] = state;
    }

    public static void linkGroups(GameObject panel, GameObject node) {
        if (GameCanvas.guardDraw) {
            return;
        }

        node.refs[11] = (GameObject) GameObject2.nextItem(3, panel);
        node.refs[10] = (GameObject) GameObject2.nextItem(4, panel);
    }

    public static void setSprite(GameObject sprite, GameObject config, int slot, GameObject node) {
        Sprite.rotateVector(sprite, config.values[0], config.values[1],
                config.values[2], slot, node);
    }

    /**
     * Returns false unless state is 0 and values[9] is none of -1, 9 and 10.
     */
    public static boolean isInProgress(GameObject node) {
        if (node.index != 0) {
            return false;
        }
        if (-1 == node.values[9]) {
            return false;
        }
        return -1 != node.values[9]
                ? (9 != node.values[9] && 10 != node.values[9])
                : true;
    }

    public static boolean fitsWidth(GameObject node) {
        // getRight is x plus width (originY) minus 1: a child at x 10 that is 100 wide ends at 109
        // and needs a container at least 109 wide.
        short childRight = getRight(GameObject2.childAt(0, (GameObject) node.refs[5]));
        short limit = GameCanvas.getWidth((GameObject) node.refs[5]);
        if (childRight > limit) {
            return false;
        }
        return true;
    }

    /**
     * Puts tickTimer into its delay phase with duration in values[4]. Nodes of type 3 keep their
     * values[5].
     */
    public static void setTimer(int duration, GameObject node) {
        node.values[3] = 1;
        node.values[4] = duration;

        // Sprite.register runs after the phase and delay are set.
        Sprite.register(node);

        if (node.count != 3) {
            node.values[5] = 0;
        }
    }

    /**
     * Pops a vector from GameCanvas.pool while poolTop is 0 or more, and allocates a new one
     * otherwise. Only values[0..2] are overwritten.
     */
    public static GameObject obtainVector(int x, int y, int z) {
        if (GameCanvas.poolTop >= 0) {
            // poolTop indexes the top free entry and drops by one per pop, with -1 meaning empty;
            // a pooled vector keeps its other values and its type.
            GameObject result = GameCanvas.pool[GameCanvas.poolTop--];
            result.values[0] = x;
            result.values[1] = y;
            result.values[2] = z;
            return result;
        }
        return new GameObject(x, y, z, 68);
    }

    public static void setFlagsAll(boolean flag) {
        GameObject2.setEnabled(flag, (GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[8]);
    }

    public static short getVolume(GameObject node) {
        GameObject channel = ((GameObject2) node.refs[0]).tail;
        // The read of the channel's alpha is bracketed by Sprite.acquireLock and
        // GameObject2.releaseLock, as in getPlayerState and removeChild.
        Sprite.acquireLock();
        short volume = channel.alpha;
        GameObject2.releaseLock();
        return volume;
    }

    /**
     * Sends -115 only once. sequence[2] records that this has run, even when there is no parent.
     */
    public static void ensureReady() {
        GameObject root = MidletMain.getRoot();
        if (0 == root.sequence[2]) {
            GameObject parent = (GameObject) root.refs[5];
            if (parent != null) {
                GameCanvas.sendEvent(parent, -115, -1, parent);
            }
            root.sequence[2] = 1;
        }
    }

    public static void resetClip(GameObject node) {
        if (node.count != 50) {
            return;
        }
        MidletMain.setClipRect(node.alpha, node.originY, node.flags,
                node.visible, node);
    }

    /**
     * Blocks only while state is non-zero and cycles is at most values[3].
     */
    public static boolean canProceed(int cycles, GameObject node) {
        if (node.index != 0 && cycles <= node.values[3]) {
            return false;
        }

        return true;
    }

    /**
     * Asked by GameObject2.step for the computer player (type 27): when true, each candidate is
     * shown through setAimPoint and Sprite.aimAt, and the cue ball is placed at the best one.
     */
    public static boolean isBallInHandAnywhere(GameObject ai) {
        // Ball in hand anywhere on the table: the kind of this shot (the rules' values[7], from
        // values[8], which updateFlags sets to 1 after a foul with bit 0x100) is 1.
        GameObject rules = (GameObject) getParent((GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[5]).refs[5];
        return rules.values[7] == 1;
    }

    public static boolean sameBytes(MidletMain source, MidletMain test) {
        int length = Sprite.strlen(test.data);
        // Only bytes before the terminator are compared, so two empty strings are equal and
        // anything after a 0 is ignored.
        if (Sprite.strlen(source.data) != length) {
            return false;
        }

        for (int i = 0; i < length; i++) {
            if (test.data[i] != source.data[i]) {
                return false;
            }
        }

        return true;
    }

    public TileImage(int k) {
        kind = (byte) k;

        // Kinds 2 and 3 leave payload and coords null; every other kind gets a three-short coords
        // array.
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
     * Entries are two ints apart: index 3 writes slot 6, and the odd slots are left alone.
     */
    public static void setMatrixEntry(GameObject node, int index, int value) {
        ((int[]) node.refs[0])[2 * index + 1 * 0] = value;
    }

    public static void removeChild(GameObject node, GameObject parent) {
        Sprite.acquireLock();
        int i = 0;

        // Only the first four slots of parent.refs[0] are searched, and only the first matching
        // reference is cleared; a node that is not found leaves everything as it was.
        for (; i < 2 + 2; i++) {
            if (((GameObject[]) parent.refs[0])[i] == node) {
                ((GameObject[]) parent.refs[0])[i] = null;
                break;
            }
        }

        GameObject2.releaseLock();
    }

    public static void resetPlayer(GameObject node) {
        GameObject2.processCommand(((GameObject2) node.refs[0]).tail);
        MidletMain.setOwner((GameObject2) null, (GameObject2) node.refs[0]);
    }

    public static MidletMain buildLabel(int teamIdx, GameObject node) {
        MidletMain label = new MidletMain(((MidletMain[]) node.refs[10])[0]);
        String desc;
        // Team 0 gets " 1" appended, and any other index gets " 2".
        if (teamIdx == 0) {
            desc = " 1";
        } else {
            desc = " 2";
        }
        MidletMain tag = GameCanvas.toByteString(desc);
        appendBytes(tag.data, label);
        return label;
    }

    public static void updateAll(GameObject node) {
        if (GameCanvas.guardMatch) {
            return;
        }

        int i = 0;
        while (i < node.values[7]) {
            MidletMain.resetPanel(((GameObject[]) node.refs[3])[i]);
            i++;
        }
    }

    public static boolean isDisabled() {
        return false;
    }

    public static int formatInt(byte[] buffer, int value) {
        int neg = 0;
        if (value < 0) {
            neg = 1;
            value = -value;
        }

        int index = 15;
        // Digits are written backwards from a terminator at index 15, so buffer needs 16 bytes,
        // and the start index is returned. Example: -42 writes '2' at 14, '4' at 13 and '-' at 12
        // and returns 12; 0 writes a single '0'.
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

    public static short getLaneIndex(GameObject node) {
        GameObject resource = GameObject2.childAt(0, (GameObject) node.refs[5]);
        // The x position of child 0 of refs[5], read through getX.
        return getX(resource);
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

    public static int getPlayerState(GameObject node) {
        Sprite.acquireLock();
        int value = 0;

        // With no player it returns 0, the value of Player.CLOSED; otherwise it returns the
        // player's own state, read under the lock.
        if (node.refs[2] != null) {
            value = ((Player) node.refs[2]).getState();
        }

        GameObject2.releaseLock();
        return value;
    }

    /**
     * Apart from the two early returns, every path ends in exactly one call to GameCanvas.recordPair
     * or GameObject2.addCandidate. Positions, velocities and times are 16.16 fixed point, and the recorded
     * times are node.values[2] plus an offset. Integer.MAX_VALUE is the time given to pairs whose
     * flags rule out contact.
     */
    public static void connectCells(Sprite host, Sprite other, GameObject node) {
        if (GameCanvas.guardPhysics) {
            return;
        }
        // Two bodies that both have flag bit 0 set are never paired, and nothing is recorded for
        // them.
        if ((host.flags & 1) != 0 && (other.flags & 1) != 0) {
            return;
        }

        int x0 = host.worldX;
        int y0 = host.worldY;
        int x1 = other.worldX;
        int y1 = other.worldY;

        // dx and dy are absolute gaps; the direction is kept apart, through the comparisons of x1
        // with x0 and of y1 with y0.
        int dx = (x1 > x0) ? (x1 - x0) : (x0 - x1);
        int dy = (y1 > y0) ? (y1 - y0) : (y0 - y1);
        // Each square is shifted back by 16 on its own, so distSq is in 16.16 units.
        int distSq = (int) ((long) dx * dx >> 16) + (int) ((long) dy * dy >> 16);

        // Far pairs first get a cheap bound: gap is how far the larger axis lies beyond 4337, the
        // spacing rackBalls puts between neighbours, and gap squared over the squared relative
        // speed from GameCanvas.relativeSpeedSquared estimates the squared time to contact.
        if (distSq > 646) {
            long span = GameCanvas.relativeSpeedSquared(host, other, node);
            int gap = max(dx, dy) - 4337;
            int ratio = (int) (((long) (int) ((long) gap * gap >> 16) << 16) / span);

            // A ratio of 1.0 or more records the pair at values[2] + 65536 without further search.
            if (ratio >= 65536) {
                GameCanvas.recordPair(host.id, other.id, node.values[2] + 65536, node);
                return;
            }

            int root = MidletMain.sqrtFixed(ratio, node);
            // A root beyond values[1], the limit for this step, records the pair at that estimate;
            // otherwise the exact search below runs.
            if (root > node.values[1]) {
                GameCanvas.recordPair(host.id, other.id, node.values[2] + root, node);
                return;
            }
        }

        int vx0 = host.dx;
        int vy0 = host.dy;
        int vx1 = other.dx;
        int vy1 = other.dy;

        // relX and relY are signed so that a negative value means the gap on that axis is closing.
        int relX = x1 > x0 ? (vx1 - vx0) : (vx0 - vx1);
        int relY = y1 > y0 ? (vy1 - vy0) : (vy0 - vy1);

        // Bodies moving apart, or moving towards each other only along an axis that is already clear.
        boolean separating = (relX >= 0 && relY >= 0)
                || (relX >= 0 && relY < 0 && dx > 4337)
                || (relY >= 0 && relX < 0 && dy > 4337);

        if (!separating) {
            // Very close pairs (distSq under 296) are settled at once: a negative dot of the
            // normal with the relative velocity adds a candidate at time 0, and otherwise the pair
            // is recorded at the limit.
            if (distSq < 296) {
                int ny = (int) ((long) dy * 990322 >> 16);
                int nx = (int) ((long) dx * 990322 >> 16);

                if ((int) ((long) nx * relX >> 16) + (int) ((long) relY * ny >> 16) < 0) {
                    // The normal is first built from the absolute gaps and then negated on each
                    // axis where other lies on the lower side, so it points from host toward
                    // other.
                    if (x0 > x1) {
                        nx = (int) ((long) (x1 - x0) * 990322 >> 16);
                    }
                    if (y0 > y1) {
                        ny = (int) ((long) (y1 - y0) * 990322 >> 16);
                    }
                    GameObject2.addCandidate(0, host, other, nx, ny, (GameObject) node.refs[1]);
                    return;
                }

                GameCanvas.recordPair(host.id, other.id, node.values[2] + node.values[1], node);
                return;
            }

            // time is how long the closing axis, or the sooner of both, takes to come down to
            // 4337. Example: a gap of 5000 closing at 65536 per unit gives (663 << 16) / 65536 =
            // 663.
            int limit = node.values[1];
            int time;
            if (relX < 0 && relY >= 0) {
                time = (int) (((long) (dx - 4337) << 16) / -relX);
            } else if (relY < 0 && relX >= 0) {
                time = (int) (((long) (dy - 4337) << 16) / -relY);
            } else {
                time = Sprite.min((int) (((long) (dx - 4337) << 16) / -relX),
                        (int) (((long) (dy - 4337) << 16) / -relY));
            }

            // Estimates more than 132 past the limit are recorded at the limit, estimates within
            // 132 are clamped to it, and anything under 66 is raised to 66, so the search starts
            // one step in.
            if (time > limit) {
                if (time > limit + 132) {
                    GameCanvas.recordPair(host.id, other.id, node.values[2] + limit, node);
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

                // Phase 0 is the first sample: a separation under 286 switches to phase -1 and
                // steps back, one above switches to phase 1 and steps forward, and exactly 286 is
                // taken as contact at once.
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
                            // from MidletMain.sqrtFixed. Multiplying ex and ey by inv and shifting 16
                            // gives a unit normal in 16.16. For example, 131072 (2.0) gives an inv
                            // of 32768 (0.5).
                            int inv = (int) (4611686018427387904L
                                    / MidletMain.sqrtFixed((int) ((long) ex * ex >> 16) + (int) ((long) ey * ey >> 16), node) >> 30);
                            GameObject2.addCandidate(time, host, other, (int) ((long) inv * ex >> 16), (int) ((long) inv * ey >> 16),
                                    (GameObject) node.refs[1]);
                            return;
                        }
                        phase = 1;
                        if ((time += 66) > limit) {
                            time = limit;
                        }
                    }
                } else if (phase == 1) {
                    // Phase 1 reports the sample before the crossing: time - 66, with the normal
                    // from the previous positions, whose separation was above 286.
                    if (separation <= 286) {
                        int ex = prevX1 - prevX0;
                        int ey = prevY1 - prevY0;
                        int inv = (int) (4611686018427387904L
                                / MidletMain.sqrtFixed((int) ((long) ex * ex >> 16) + (int) ((long) ey * ey >> 16), node) >> 30);
                        GameObject2.addCandidate(time - 66, host, other, (int) ((long) inv * ex >> 16), (int) ((long) inv * ey >> 16),
                                (GameObject) node.refs[1]);
                        return;
                    }
                    // Reaching the limit without contact records the pair at the limit.
                    if (time >= limit) {
                        GameCanvas.recordPair(host.id, other.id, node.values[2] + node.values[1], node);
                        return;
                    }
                    if ((time += 66) > limit) {
                        time = limit;
                    }
                } else {
                    // Phase -1 stops at the first sample that no longer overlaps, or at time 0,
                    // and reports that time.
                    if (separation >= 286 || time == 0) {
                        int ex = px1 - px0;
                        int ey = py1 - py0;
                        int inv = (int) (4611686018427387904L
                                / MidletMain.sqrtFixed((int) ((long) ex * ex >> 16) + (int) ((long) ey * ey >> 16), node) >> 30);
                        GameObject2.addCandidate(time, host, other, (int) ((long) inv * ex >> 16), (int) ((long) inv * ey >> 16),
                                (GameObject) node.refs[1]);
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

        // Bodies that are moving apart get Integer.MAX_VALUE when host has flag 4 and other has
        // flag 4 or 1, or when host has flag 1 and other has flag 4; every other such pair is
        // recorded at values[2] plus the limit.
        if ((host.flags & 4) != 0) {
            if ((other.flags & 4) != 0) {
                GameCanvas.recordPair(host.id, other.id, Integer.MAX_VALUE, node);
                return;
            }
            if ((other.flags & 1) != 0) {
                GameCanvas.recordPair(host.id, other.id, Integer.MAX_VALUE, node);
                return;
            }
        }

        if ((other.flags & 4) == 0 || (host.flags & 1) == 0) {
            GameCanvas.recordPair(host.id, other.id, node.values[2] + node.values[1], node);
            return;
        }
        GameCanvas.recordPair(host.id, other.id, Integer.MAX_VALUE, node);
    }

    public static void dispatchOp(GameObject node) {
        // Each case sets one GameCanvas guard flag, calls a fixed sequence of methods on node with
        // fixed arguments, and clears the flag before returning; while a flag is set, the methods
        // in this file that test it return at once.
        switch (node.count) {
            case 28:
                GameCanvas.guardMenu = true;
                GameCanvas.enterState(-1, node);
                Sprite.leaveState(-1, node);
                GameCanvas.clearNode(0, 0, node);
                Sprite.processInput(node);
                GameCanvas.guardMenu = false;
                return;
            case 30:
                GameCanvas.guardMenu = true;
                GameCanvas.enterState(-1, node);
                Sprite.leaveState(-1, node);
                GameCanvas.clearNode(0, 0, node);
                Sprite.onActivate(node);
                GameCanvas.guardMenu = false;
                return;
            case 38: {
                GameCanvas.guardMain = true;
                Sprite.prepareTarget(node);
                GameCanvas.resetMenu(node);
                MidletMain.resetPanel(node);
                MidletMain.clearInput(node);
                Sprite.handleCommand(0, node);
                GameCanvas.handleToggle(0, node);
                GameCanvas.clearNode(0, 0, node);
                handleAction(0, node);
                GameObject2.updateAnim(node);
                MidletMain.refreshLabels(node);
                resetMode(node);
                loadScreen(0, 0, node);

                if (!GameCanvas.guardMain) {
                    Sprite.setActive(false, (GameObject) node.refs[4]);
                }

                MidletMain.closePanel(node);
                GameObject2.clearSlots(node);
                switchTo(-1, node);
                GameObject2.requestState(-1, node);
                showText((MidletMain) null, node);
                MidletMain.updateTurn(node);
                pumpQueue(node);
                buildMessage(node);
                GameCanvas.finishMenu(node);
                GameCanvas.guardMain = false;
            }
            return;
            case 39:
                GameCanvas.guardMenu = true;
                GameCanvas.enterState(-1, node);
                Sprite.leaveState(-1, node);
                GameCanvas.clearNode(0, 0, node);
                GameCanvas.guardMenu = false;
                return;
            case 45:
                GameCanvas.guardMenu = true;
                GameCanvas.enterState(-1, node);
                Sprite.leaveState(-1, node);
                GameCanvas.clearNode(0, 0, node);
                Sprite.onActivate(node);
                GameCanvas.guardMenu = false;
                return;
            case 52: {
                GameCanvas.guardQueue = true;
                resetNode(node);
                if (!GameCanvas.guardQueue) {
                    node.values[2] = 0;
                }
                Sprite.readTrail(0, null, node);
                node.values[0] = node.values[0];
                Sprite.advanceFrame(node);
                GameCanvas.guardQueue = false;
            }
            return;
            case 62:
                GameCanvas.guardMenu = true;
                GameCanvas.enterState(-1, node);
                Sprite.leaveState(-1, node);
                GameCanvas.clearNode(0, 0, node);
                GameCanvas.handleToggle(0, node);
                Sprite.onActivate(node);
                Sprite.processInput(node);
                GameCanvas.guardMenu = false;
                return;
            case 64: {
                GameCanvas.guardDraw = true;
                GameObject display = GameCanvas.display;

                Sprite.drawLine((short) -1, (short) -1, (short) -1, (short) -1, GameObject2.makeVec3(0, 0, 0), display);

                MidletMain.attachSprite(null, node);
                MidletMain.bindDisplay(display, node);

                GameObject2.updateSlot(0, node);
                GameCanvas.setSound(0, false, node);
                GameObject2.updateState(node);
                MidletMain.prepare(node);
                GameObject2.setEnabledFlag(false, node);
                flushMenu(node);

                MidletMain.setColumn(0, node);
                GameCanvas.setScroll((short) 0, node);
                MidletMain.clearInput(node);
                adjustScroll(0, node);
                Sprite.setPercent((short) 0, node);
                Sprite.notifyChildren(display, 0, node);
                MidletMain.drawTable(display, node);
                MidletMain.drawHeader(display, node);
                MidletMain.drawFooter(display, node);
                GameObject2.applyEffect(display, node);
                MidletMain.drawCue(display, false, node);
                layoutIcons(display, node);

                GameCanvas.guardDraw = false;
            }
            return;
            case 70: {
                GameCanvas.guardRack = true;
                writeState(null, node);
                GameObject2.readState(null, node);
                Sprite.spotBall(1, 0, false, node);
                GameCanvas.placeBall(1, 0, 0, false, false, node);
                if (!GameCanvas.guardRack) {
                    Sprite primary = ((Sprite[]) node.refs[0])[1];
                    GameCanvas.placeBall(1, primary.screenX + (int) ((long) MidletMain.sin(16, 0) * 4337 >> 16),
                            primary.screenY + (int) ((long) cos(16, 0) * 4337 >> 16),
                            false, false, node);
                }
                GameObject2.moveBallBy(1, 0, 0, false, node);
                rackBalls(0, node);
                GameCanvas.linkPockets(null, null, node);
                findNearest(0, 0, 0, 0, new GameObject(68), node);
                createPockets(0, node);
                GameObject2.createEdge(0, 0, 0, 0, 0, 0, 0, 0, 0, node);
                GameCanvas.guardRack = false;
            }
            return;
            case 72: {
                GameCanvas.guardAim = true;
                node.values[0] = node.values[0] + 1;
                node.values[0] = node.values[0] - 1;
                GameObject2.updateTrack(Sprite.unitX(16), false, node);
                Sprite.fixPath(node);
                GameCanvas.resetAim(node);
                GameCanvas.setShot(new Sprite(1, 3), node);
                Sprite.scanTargets(node);
                length2D(0, 0, node);

                int[] values = newIntArray(1);
                Sprite.steer(values, node);
                GameObject2.stepAlong(values, 0, 0, GameObject2.zeroVector(), null, node);

                GameObject zeroNode = new GameObject(68);
                GameObject2.splitVector(0, 0, 0, 0, zeroNode, zeroNode, node);
                aimAt(values, node);
                GameObject2.clampPoint(values, node);
                computeScore(node);
                GameCanvas.guardAim = false;
            }
            return;
            case 73:
                GameCanvas.guardMatch = true;
                MidletMain.startMatch(node);
                Sprite.resetSprite(node);
                Sprite.initPattern(node);
                clearSlots(node);
                refreshScreen(node);
                MidletMain.resetBalls(node);

                if (!GameCanvas.guardMatch) {
                    node.values[3] = 1;
                }
                GameCanvas.startTurn(node);

                writeState(null, node);
                GameObject2.readState(null, node);
                GameObject2.setScreenState(node.values[9], node);
                Sprite.setFlagL2(node.visible != 0, node);
                refreshState(node);
                MidletMain.setMode(node.values[8], node);
                Sprite.resetRound(0, node);
                MidletMain.endTurn(node);
                node.mode = 0;

                resetCursor(node);
                GameCanvas.showDialog(null, null, false, 0, node);
                MidletMain.onCushionContact(0, false, node);
                GameObject2.onPocketed(null, 0, node);
                GameObject2.setActive(node.alpha != 0, node);
                node.values[4] = node.values[4];
                addScore(0, node);
                node.values[5] = 0;

                ((int[]) node.refs[8])[0] = 0;
                ((int[]) node.refs[7])[0] = -1;

                GameCanvas.setCueBall((Sprite) null, node);
                ((int[]) node.refs[12])[0] = 0;
                ((int[]) node.refs[11])[0] = -1;
                GameCanvas.resetStats(node);
                updateAll(node);
                MidletMain.resetBoard(node);

                if (!GameCanvas.guardMatch) {
                    node.values[6] = 128;
                }
                GameCanvas.updateHud(node);
                Sprite.attach((GameObject) node.refs[2], node);

                MidletMain.setCue(0, 0, 0, node);
                GameCanvas.guardMatch = false;
                return;
            case 79:
                GameCanvas.guardMenu = true;
                GameCanvas.enterState(-1, node);
                Sprite.leaveState(-1, node);
                GameCanvas.clearNode(0, 0, node);
                Sprite.onActivate(node);
                GameCanvas.guardMenu = false;
                return;
            case 83:
                GameCanvas.guardMenu = true;
                GameCanvas.enterState(-1, node);
                Sprite.leaveState(-1, node);
                GameCanvas.clearNode(0, 0, node);
                Sprite.handleCommand(0, node);
                GameCanvas.handleToggle(0, node);
                Sprite.processInput(node);
                GameCanvas.guardMenu = false;
                return;
            case 84:
                GameCanvas.guardMenu = true;
                GameCanvas.enterState(-1, node);
                Sprite.leaveState(-1, node);
                GameCanvas.clearNode(0, 0, node);
                dispatchEvent(node);
                Sprite.onActivate(node);
                GameCanvas.guardMenu = false;
                return;
            case 97: {
                GameCanvas.guardPhysics = true;
                Sprite.moveBy(0, 0, node);
                resetNode(node);
                GameObject2.tick(0, node);
                waitFor(0, node);
                checkTimeout(0, 0, 0, node);
                GameObject2.refresh(node);
                GameObject2.updateList(node);
                MidletMain.stopBalls(node);
                clearRow(0, node);
                GameCanvas.recordPair(0, 1, 0, node);
                MidletMain.resetPhysics(node);
                GameCanvas.checkContact(null, null, node);
                GameObject2.markVisited((Sprite) null, node);
                GameCanvas.testPair(null, null, node);
                connectCells(null, null, node);
                Sprite.updateRoute(null, node);
                Sprite.applyImpulse((Sprite) null, node);
                GameObject2.onBallContact(null, null, 0, node);
                onCushionContact((Sprite) null, 0, node);
                Sprite.updateAll(node);
                GameCanvas.guardPhysics = false;
            }
            return;
            case 102:
                GameCanvas.guardMenu = true;
                GameCanvas.enterState(-1, node);
                Sprite.leaveState(-1, node);
                Sprite.onActivate(node);
                GameCanvas.guardMenu = false;
                return;
            case 106:
                GameCanvas.guardMenu = true;
                GameCanvas.enterState(-1, node);
                Sprite.leaveState(-1, node);
                GameCanvas.clearNode(0, 0, node);
                Sprite.handleCommand(0, node);
                GameCanvas.handleToggle(0, node);
                dispatchEvent(node);
                GameCanvas.guardMenu = false;
                return;
            case 111: {
                GameCanvas.guardTurn = true;
                writeState(null, node);
                GameObject2.readState(null, node);
                MidletMain.resetRules(node);
                GameObject2.updateAndGetSize(node);
                MidletMain.noteBallContact(0, 0, false, node);
                MidletMain.noteCushionContact(0, false, node);
                MidletMain.notePocketed((Sprite) null, node);
                MidletMain.endTurn(node);
                GameCanvas.startShot(node);
                canUpdate(node);
                Sprite.computeButtons(node);
                updateFlags(node);
                Sprite.dominantSide(node);
                MidletMain.checkFoul(node);
                MidletMain.finishTurn(node);
                GameCanvas.guardTurn = false;
            }
            return;
            case 114:
                GameCanvas.guardMenu = true;
                GameCanvas.enterState(-1, node);
                Sprite.leaveState(-1, node);
                Sprite.handleCommand(0, node);
                GameCanvas.handleToggle(0, node);
                GameCanvas.clearNode(0, 0, node);
                Sprite.processInput(node);
                dispatchEvent(node);
                Sprite.onActivate(node);
                GameObject2.requestState(-1, node);
                GameCanvas.guardMenu = false;
                return;
            case 117:
                GameCanvas.guardAuto = true;
                resetNode(node);
                Sprite.appendPath(0, 0, node);
                GameCanvas.guardAuto = false;
                return;
            case 126:
                GameCanvas.guardDraw = true;
                MidletMain.resetPanel(node);
                MidletMain.attachSprite(null, node);
                MidletMain.clearInput(node);
                if (!GameCanvas.guardDraw) {
                    GameCanvas.setVisible(false,
                            (GameObject) node.refs[11]);
                }
                Sprite.updateScroll(node);
                MidletMain.bindDisplay(GameCanvas.display, node);
                GameObject2.setSlot(0, node);
                MidletMain.redraw(node);

                GameCanvas.guardDraw = false;
                return;
            case 140:
                GameCanvas.guardMenu = true;
                GameCanvas.enterState(-1, node);
                Sprite.leaveState(-1, node);
                GameCanvas.clearNode(0, 0, node);
                Sprite.processInput(node);
                Sprite.onActivate(node);
                Sprite.updateSpeed(node);
                GameCanvas.guardMenu = false;
                return;
            // The default case sets no guard; it runs the sound calls and ends by passing the
            // volume from getVolume to Sprite.setMasterVolume.
            default:
                MidletMain.notifyFocus(-1, false, node);
                GameCanvas.startSound(node);
                GameObject2.playSound(-1, false, node);
                resetPlayer(node);
                GameCanvas.startSound(node);
                GameCanvas.loadSound(-1, false, node);
                GameCanvas.startSound(node);
                GameObject2.setEnabled(node.mode != 0, node);

                Sprite.setMasterVolume(getVolume(node), node);
                return;
        }
    }

    public static void place(short x, short y, GameObject node) {
        // GameCanvas.invalidate runs both before and after the move, so it sees the old and the
        // new position; setClipRect runs in between with the new one.
        GameCanvas.invalidate(node);
        node.visible = x;
        node.alpha = y;
        GameCanvas.setClipRect(node);
        GameCanvas.invalidate(node);
    }

    // Fuzzy rule evaluation over 27 rules (3 angle grades x 3 x 3 obstacle grades), defuzzified by weighted mean.
    public static int scoreCell(Sprite from, Sprite via, Sprite to, boolean direct, GameObject node) {
        int score;
        // A via body that has an anchor scores 1.0 only when that anchor is to, and 0 otherwise,
        // without running the rules.
        if (via.anchor != null) {
            if (via.anchor == to) {
                score = 65536;
            } else {
                score = 0;
            }
        } else {
            int angle;
            // direct measures the angle through the point that GameObject2.setAimPoint writes into
            // refs[5]; otherwise the angle is turned around by subtracting it from 11796480.
            if (direct) {
                GameObject2.setAimPoint(via, to, (Sprite) node.refs[5], node);
                angle = GameCanvas.angleScore(from, (Sprite) node.refs[5], via, node);
            } else {
                angle = 11796480 - GameCanvas.angleScore(from, via, to, node);
            }
            GameObject table = (GameObject) getParent((GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[5]).refs[4];
            int firstCount = Sprite.distanceBetween(from, via, table);
            int secondCount = Sprite.distanceBetween(via, to, table);
            GameObject rules = (GameObject) node.refs[8];
            int angleValue = angle;
            int firstValue = firstCount * 100;
            int secondValue = secondCount * 100;
            // 11796480, 8847360 and 5898240 are 180, 135 and 90 in 16.16, and 1441792 is 22; each
            // angle grade i is measured around one of the first three.
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 3; k++) {
                        int angleGrade;
                        switch (i) {
                            case 0:
                                angleGrade = GameObject2.interpolate(angleValue, 11796480, 1441792, rules);
                                break;
                            case 1:
                                angleGrade = GameObject2.interpolate(angleValue, 8847360, 1441792, rules);
                                break;
                            case 2:
                                angleGrade = GameObject2.interpolate(angleValue, 5898240, 1441792, rules);
                                break;
                            default:
                                angleGrade = -2147483647;
                                break;
                        }
                        int firstGrade = Sprite.selectValue(firstValue, j, rules);
                        int secondGrade = Sprite.selectValue(secondValue, k, rules);
                        // idx = i * 9 + j * 3 + k numbers the 27 rules, and the table in
                        // rules.refs[0].refs[0] gives each rule an output code.
                        int idx = i * 9 + j * 3 + k;
                        int[] strengths = (int[]) rules.refs[2];
                        // A rule's strength is the smallest of its three grades, the usual fuzzy
                        // AND.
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
                        // The codes 25, 50, 75 and 100 map to 0.25, 0.5, 0.75 and 1.0 in 16.16.
                        switch (((int[]) ((GameObject) rules.refs[0]).refs[0])[i * 9 + j * 3 + k]) {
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
            // The result is the mean of the outputs weighted by strength: strengths 0.5 and 0.25
            // with outputs 1.0 and 0.5 give 0.625 / 0.75, about 0.833.
            for (int i = 0; i < 27; i++) {
                weighted += (int) ((long) ((int[]) rules.refs[2])[i] * ((int[]) rules.refs[3])[i] >> 16);
                weight += ((int[]) rules.refs[2])[i];
            }
            // The mean is negated and passed once more through GameObject2.interpolate with the
            // rules node.
            score = GameObject2.interpolate(-(int) (((long) weighted << 16) / weight), -34878, 6554, (GameObject) node.refs[8]);
        }
        return score;
    }

    public static boolean hasReadyChild(GameObject node) {
        boolean matched = true;
        if (!(node.refs[0] != null && Sprite.canAct((GameObject) node.refs[0]))) {
            matched = false;
        }
        return matched;
    }

    public static Sprite findNearest(int x0, int y0, int x1,
                                   int y1, GameObject out, GameObject table) {
        if (GameCanvas.guardRack) {
            return null;
        }

        int best = 65536;
        Sprite match = null;
        Sprite[] rails = (Sprite[]) table.refs[1];
        // The table centre comes from the rails' flags fields: rail 0 plus half of rail 1 in x,
        // rail 2 plus half of rail 3 in y.
        int midX = rails[0].flags + (rails[1].flags >> 1);
        int midY = (rails[3].flags >> 1) + rails[2].flags;
        // The limits lie 2168 (4337 >> 1) short of the centre offsets, and both ends of the
        // segment are taken relative to the centre.
        int limitX = midX - 2168;
        int limitY = midY - 2168;
        int fromX = x0 - midX;
        int fromY = y0 - midY;
        int toX = x1 - midX;
        int toY = y1 - midY;

        int hit = Integer.MAX_VALUE;
        Sprite target = null;

        // A segment that ends past the positive x limit hits rail 1, past the negative one rail 0;
        // the y test below picks rail 3 or 2. An axis without movement is not tested.
        if (fromX != toX) {
            if (toX > limitX) {
                hit = GameCanvas.intersect(fromX, toX, -limitX);
                target = rails[1];
            } else if (toX < -limitX) {
                hit = GameCanvas.intersect(fromX, toX, limitX);
                target = rails[0];
            }
        }

        if (hit < 65536) {
            best = hit;
            match = target;
        }

        if (fromY != toY) {
            if (toY > limitY) {
                hit = GameCanvas.intersect(fromY, toY, -limitY);
                target = rails[3];
            } else if (toY < -limitY) {
                hit = GameCanvas.intersect(fromY, toY, limitY);
                target = rails[2];
            }
        }

        // The y crossing wins only when it comes earlier along the segment than the x one.
        if (hit < best) {
            best = hit;
            match = target;
        }

        // best is used as a 16.16 fraction of the segment; with no crossing it stays 65536, so out
        // is the end point and null is returned. values[1] is always 0, and values[2] holds the y.
        out.values[0] = fromX + (int) ((long) (toX - fromX) * best >> 16) + midX;
        out.values[1] = 0;
        out.values[2] = fromY + (int) ((long) (toY - fromY) * best >> 16) + midY;

        return match;
    }

    public static boolean containsNode(GameObject item, GameObject node) {
        // Vector.indexOf finds item through equals.
        if (((Vector) node.refs[0]).indexOf(item) >= 0) {
            return true;
        }
        return false;
    }

    public static boolean handleKey(GameObject item, int cmd, int flag, GameObject node) {
        boolean handled = false;

        // Only these five commands touch item images and the popup; the switch at the end runs for
        // every command.
        if (cmd == -127 || cmd == -126 || cmd == -128 || cmd == -125 || cmd == -122) {
            GameObject ref = (GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[14];

            if (item != null && isAncestor(item.count,
                    (short) 80)) {
                // depth is the low byte of item.state and selects how the row is handled.
                byte depth = (byte) item.state;

                if (cmd == -127) {
                    // For -127, depth 1 updates the item itself and depth 7 every child of its
                    // child 1, from the last down.
                    if (depth == 1) {
                        Sprite.updateTarget(item, flag, ref);
                    } else if (depth == 7) {
                        GameObject sub = GameObject2.childAt(1, item);

                        int i = sub.values[1] - 1;
                        while (i >= 0) {
                            Sprite.updateTarget(MidletMain.getChildAt(i, sub),
                                    flag, ref);
                            --i;
                        }
                    }

                    // A press (flag 1) on depth 8, 7 or 11 also runs action 24 on node.
                    if (flag == 1 && (depth == 8 || depth == 7 || depth == 11)) {
                        handleAction(24, node);
                    }
                }

                if (depth == 14 || depth == 5) {
                    GameObject hit = GameObject2.childAt(0, item);
                    GameObject probe = hit;
                    // Depth 5 swaps between images 4 and 6, or 3 and 5, of the loaded set,
                    // following sequence[3]. The set is released again with releaseResource.
                    if (cmd == -127 && depth == 5) {
                        TileImage current = (TileImage) hit.refs[3];
                        GameObject manager = (GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[4];
                        GameObject pair = GameCanvas.loadResource(131076, manager);

                        GameObject slots = (GameObject) pair.refs[0];
                        TileImage imgA = (TileImage) GameObject2.nextItem(4, slots);
                        TileImage imgB = (TileImage) GameObject2.nextItem(3, slots);
                        TileImage imgC = (TileImage) GameObject2.nextItem(6, slots);
                        TileImage imgD = (TileImage) GameObject2.nextItem(5, slots);
                        // With sequence[3] set, image 4 turns into 6 and 3 into 5; with it clear,
                        // 6 turns back into 4 and 5 into 3; any other image is left alone.
                        if (item.sequence[3] != 0) {
                            if (current == imgA) {
                                GameObject2.setTileImage(imgC, hit);
                            } else if (current == imgB) {
                                GameObject2.setTileImage(imgD, hit);
                            }
                        } else if (current == imgC) {
                            GameObject2.setTileImage(imgA, hit);
                        } else if (current == imgD) {
                            GameObject2.setTileImage(imgB, hit);
                        }

                        releaseResource(pair, manager);
                    } else if (depth == 14) {
                        // Depth 14 sets the tile on child 1, depth 5 on child 0.
                        probe = GameObject2.childAt(1, item);
                    }

                    // -125 shows tile 1 while pressed and 0 otherwise, only for a visible item
                    // with sequence[1] set; -126 shows 0 while pressed and 2 otherwise.
                    if (item.sequence[1] != 0 && cmd == -125 && GameCanvas.isVisible(item)) {
                        GameObject2.setTile((flag == 1) ? 1 : 0, probe);
                    }

                    if (cmd == -126) {
                        GameObject2.setTile((flag == 1) ? 0 : 2, probe);
                    }
                }
            }

            // The popup follows a press of -127 only when bit 1 of node.values[4] is set.
            if ((node.values[4] & 2) != 0 && cmd == -127 && flag == 1) {
                GameObject popup = (GameObject) node.refs[7];
                if (popup != null && item != null &&
                        isAncestor(item.count, (short) 80)) {
                    byte depth = (byte) item.state;

                    if (depth == 1 || depth == 7 || depth == 8 || depth == 11) {
                        // The popup's line is sized only while popup.mode is 0, and mode becomes 1
                        // afterwards, so this sizing runs once.
                        if (popup.mode == 0) {
                            GameObject label = GameObject2.childAt(0, item);
                            GameObject line = GameObject2.childAt(0, (GameObject) popup.refs[1]);

                            // The line starts one pixel left of the label and runs to the popup's
                            // right edge; its height is 18, or the item's height when popup.index
                            // is set.
                            short lineX = (short) (Sprite.getBounds(label)[0] - 1);
                            short lineWidth = (short) (GameCanvas.getWidth((GameObject) popup.refs[1]) - lineX);
                            short lineHeight = 18;
                            if (popup.index != 0) {
                                lineHeight = MidletMain.getHeight(item);
                            }
                            Sprite.setSize(lineWidth, lineHeight, line);
                            place(lineX, (short) 0, line);

                            GameObject wrapper = (GameObject) popup.refs[1];
                            Sprite.setSize(GameCanvas.getWidth((GameObject) popup.refs[1]), lineHeight, wrapper);
                        }

                        short itemY = Sprite.getBounds(item)[1];
                        GameObject box = (GameObject) popup.refs[1];
                        GameObject parent = (GameObject) popup.refs[1];
                        // The box moves to the item's top, with the x that GameCanvas.makeBounds
                        // gives for its current position, and shows only while item.sequence[3] is
                        // set.
                        place(GameCanvas.makeBounds(getX(parent), GameCanvas.getY(parent))[0], itemY, box);

                        GameCanvas.setVisible(item.sequence[3] != 0, (GameObject) popup.refs[1]);

                        if (popup.mode == 0) {
                            popup.mode = 1;
                        }
                    }
                }
            }
        }

        // The -125 case reads item with no null test, so -125 needs an item.
        switch (cmd) {
            case -125:
                handled = false;
                // The item's action runs on release (flag 0), and only for an item whose sequence[1]
                // is set.
                if (flag == 0 && item.sequence[1] != 0) {
                    handled = handleAction((byte) item.sequence[4], node);
                }
                break;
            case -121:
            case -120:
            case -119: {
                // -121 tries GameCanvas.handleToggle, -120 Sprite.handleCommand and -119 nothing;
                // when that fails, flags 6 and 5 move the highlight of refs[3] or refs[4], with
                // !forward as argument: false for -121, true for -120 and -119.
                boolean forward = cmd == -121;

                boolean control;
                if (forward) {
                    control = GameCanvas.handleToggle(flag, node);
                } else if (cmd == -119) {
                    control = false;
                } else {
                    control = Sprite.handleCommand(flag, node);
                }

                if (!control) {
                    if (flag == 6) {
                        GameObject2.setHighlight(!forward, (GameObject) node.refs[3]);
                        handled = true;
                        break;
                    }
                    if (flag == 5) {
                        GameObject2.setHighlight(!forward, (GameObject) node.refs[4]);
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

    public static boolean isRegistered(GameObject node) {
        // root.refs[6] holds the Vector that containsNode searches.
        return containsNode(node, (GameObject) MidletMain.getRoot().refs[6]);
    }

    public static void clearSlots(GameObject node) {
        if (GameCanvas.guardMatch) {
            return;
        }

        for (int i = 0; i < 2 + 2; i++) {
            ((GameObject[]) node.refs[3])[i] = null;
        }
    }

    /**
     * Turns the direction in source into an angle against (0, 0, -1) and writes the matching
     * transform into node.refs[2]. The vectors used here come from the pool when it has entries.
     */
    public static void alignTo(GameObject source, GameObject node) {
        GameObject up = obtainVector(0, 0, 65536);
        // down is (0, 0, -65536), the negated up vector, and the direction is compared against it.
        GameObject down = obtainVector(-up.values[0], -up.values[1], -up.values[2]);
        GameObject dir;

        // dir is taken from the pool when one is free and filled from source; otherwise a new copy
        // of source is made.
        if (GameCanvas.poolTop >= 0) {
            dir = GameCanvas.pool[GameCanvas.poolTop--];
            GameCanvas.copyVector(source, dir);
        } else {
            dir = new GameObject(source, 68);
        }

        // inv is 2^32 divided by the length, so each component times inv, shifted right by 16,
        // gives the unit vector in 16.16.
        int inv = (int) (4611686018427387904L / GameObject2.vectorLength(16, dir) >> 30);
        dir.values[0] = (int) ((long) dir.values[0] * inv >> 16);
        dir.values[1] = (int) ((long) dir.values[1] * inv >> 16);
        dir.values[2] = (int) ((long) dir.values[2] * inv >> 16);
        GameObject unit = dir;

        int dot = (int) ((long) down.values[0] * dir.values[0] >> 16) + (int) ((long) down.values[1] * dir.values[1] >> 16)
                + (int) ((long) down.values[2] * dir.values[2] >> 16);

        int angle;
        // Dot products at or beyond plus or minus 1.0 are mapped to 0 or 205887 before GameObject2.acos
        // can see them.
        if (dot >= 65536) {
            angle = 0;
        } else if (dot <= -65536) {
            angle = 205887;
        } else {
            angle = GameObject2.acos(dot);
            // With down along -z this term equals -unit.x; when it is negative, the angle is taken
            // the other way round, as 2 * pi - angle.
            if ((int) ((long) down.values[2] * unit.values[0] >> 16) - (int) ((long) down.values[0] * unit.values[2] >> 16) < 0) {
                angle = (205887 << 1) - angle;
            }
        }

        GameObject matrix = (GameObject) node.refs[2];
        // The angle is turned about the unit y axis into refs[2] through transformInto; a
        // direction straight along down gives a dot of about 1.0 and an angle near 0.
        transformInto(MidletMain.unitY(16), angle, 16, matrix);

        node.index = 1;
    }

    /**
     * Writes node's fields to stream, with nested nodes written depth first. The order for each type
     * is the stored format, and any reader must follow it. Types without a case write values[0] as a
     * byte and continue into refs[0], which must lead to a handled type.
     */
    public static void writeState(GameObject stream, GameObject node) {
        switch (node.count) {
            case 111:
                if (GameCanvas.guardTurn) {
                    return;
                }
                // Type 111 writes, in order: values[7] and values[8] as bytes, values[3] as an
                // int, originY and visible as flags, values[6] as an int, and flags as a flag.
                MidletMain.writeByte((byte) node.values[7],
                        stream);
                MidletMain.writeByte((byte) node.values[8],
                        stream);
                GameObject2.writeInt(node.values[3],
                        stream);

                MidletMain.writeBoolean(node.originY != 0,
                        stream);
                MidletMain.writeBoolean(node.visible != 0,
                        stream);
                GameObject2.writeInt(node.values[6],
                        stream);

                MidletMain.writeBoolean(node.flags != 0,
                        stream);
                return;
            case 73:
                if (GameCanvas.guardMatch) {
                    return;
                }

                // For values[9] from 5 to 7 the simulation in refs[1] is run first: waitFor
                // repeats with 500 until its index leaves 0, and each pass copies
                // metrics.values[1] into values[2] unless guardQueue is set.
                if (node.values[9] >= 5 && node.values[9] <= 7) {
                    GameObject metrics = (GameObject) ((GameObject) node.refs[1]).refs[10];

                    while (((GameObject) node.refs[1]).index == 0) {
                        waitFor(500, (GameObject) node.refs[1]);

                        int candidate = !GameCanvas.guardQueue ? metrics.values[1] : 0;

                        if (GameCanvas.guardQueue) {
                            continue;
                        }
                        metrics.values[2] = candidate;

                    }

                    resetNode(metrics);
                    GameObject rules = (GameObject) node.refs[5];

                    // Bits 2 or 3 of what GameObject2.updateAndGetSize returns set index 1 before
                    // the turn ends; values[9] then moves to 8.
                    if ((GameObject2.updateAndGetSize(rules) & 3 << 2) != 0) {
                        node.index = 1;
                    }

                    MidletMain.endTurn(node);

                    node.values[6] = rules.values[5];
                    node.mode = 0;
                    node.values[9] = 8;
                }

                // Type 73 then writes values[6], values[9], index as a flag and the id of refs[2],
                // followed by values[7] child nodes, refs[4] and refs[5], each through this
                // method.
                GameObject2.writeInt(node.values[6],
                        stream);
                GameObject2.writeInt(node.values[9],
                        stream);

                MidletMain.writeBoolean(node.index != 0,
                        stream);
                GameObject2.writeInt(MidletMain.getIndex((GameObject) node.refs[2]),
                        stream);

                int i = 0;
                while (i < node.values[7]) {
                    writeState(stream, ((GameObject[]) node.refs[3])[i]);
                    i++;
                }

                writeState(stream, (GameObject) node.refs[4]);
                writeState(stream, (GameObject) node.refs[5]);
                return;
            case 54:
                if (GameCanvas.guardSave) {
                    return;
                }

                // Type 54 mixes GameObject2.writeIntTo and writeInt, so a reader must use the
                // matching reads in the same order.
                GameObject2.writeIntTo(node.values[2],
                        stream);
                MidletMain.writeBoolean(node.visible != 0,
                        stream);
                MidletMain.writeBoolean(node.mode != 0,
                        stream);

                GameObject[] list = {
                        (GameObject) node.refs[1],
                        (GameObject) node.refs[2],
                        (GameObject) node.refs[0]
                };
                // Four values each of refs[1], refs[2] and refs[0], in that order rather than in
                // slot order.
                for (int k = 0; k < 3; k++) {
                    GameObject2.writeInt(list[k].values[0],
                            stream);
                    GameObject2.writeInt(list[k].values[1],
                            stream);
                    GameObject2.writeInt(list[k].values[2],
                            stream);
                    GameObject2.writeInt(list[k].values[3],
                            stream);
                }

                GameObject key = (GameObject) node.refs[3];
                GameObject2.writeIntTo(key.values[0],
                        stream);
                GameObject2.writeIntTo(key.values[1],
                        stream);
                GameObject2.writeIntTo(key.values[2],
                        stream);

                GameObject2.writeIntTo(node.values[1],
                        stream);
                return;
            case 70:
                if (GameCanvas.guardRack) {
                    return;
                }

                GameObject2.writeInt(node.values[0],
                        stream);
                // Type 70 writes values[0] and then the 16 bodies of refs[0].
                for (int k = 0; k < 16; k++) {
                    Sprite.writeSprite(stream, ((Sprite[]) node.refs[0])[k]);
                }
                return;
            default:
                // A node without a case writes one byte and passes on to refs[0].
                MidletMain.writeByte((byte) node.values[0],
                        stream);
                writeState(stream,
                        (GameObject) node.refs[0]);
        }
    }

    public static void resetNode(GameObject node) {
        switch (node.count) {
            case 21:
                if (node.refs[5] != null) {
                    GameObject slot = GameObject2.childAt(0,
                            (GameObject) node.refs[5]);

                    // A child narrower than refs[5] gets half the spare width (100 against 60
                    // gives 20), and restarts the timer only when sequence[2] is set. A child that
                    // is not narrower uses the full width and always restarts the timer.
                    if (GameCanvas.getWidth(slot) < GameCanvas.getWidth((GameObject) node.refs[5])) {
                        MidletMain.setState((short) ((GameCanvas.getWidth((GameObject) node.refs[5])
                                - GameCanvas.getWidth(slot)) / 2), node);
                        if (node.sequence[2] != 0) {
                            setTimer(0, node);
                        }
                    } else {
                        MidletMain.setState(GameCanvas.getWidth((GameObject) node.refs[5]),
                                node);
                        setTimer(0, node);
                    }
                }
                return;
            case 112:
                // Type 112 clears its counters and drops refs[0].
                node.values[5] = 0;
                node.values[6] = 0;
                node.refs[0] = null;
                node.values[3] = 0;
                node.values[4] = 0;
                return;
            // Type 27 resets only the node in refs[3].
            case 27:
                ((GameObject) node.refs[3]).index = 0;
                ((GameObject) node.refs[3]).values[3] = 0;
                return;
            case 89:
                node.mode = 1;
                node.values[0] = 0;
                return;
            case 52:
                node.values[1] = -1;
                node.values[2] = -1;
                node.values[0] = 0;
                Sprite.advanceFrame(node);
                return;
            case 101:
                // Type 101 takes the lock twice and releases it twice; in between the stream is
                // closed, a player is created for it, and the volume in alpha and the loop flag in
                // index are applied again.
                Sprite.acquireLock();
                node.visible = 0;
                GameObject stream = (GameObject) node.refs[0];
                Sprite.acquireLock();
                GameObject2.closeStream(stream);
                Sprite.createPlayer(stream);
                GameObject2.releaseLock();
                Sprite.setVolume(node.alpha, node);
                GameObject2.setLoop(node.index != 0,
                        node);
                GameObject2.releaseLock();
                return;
            case 54:
                // Type 54 clears its power and its three vectors and sets index 1.
                Sprite.resetPower(node);
                node.values[1] = 0;
                Sprite.resetVector((GameObject) node.refs[1]);
                Sprite.resetVector((GameObject) node.refs[2]);
                Sprite.resetVector((GameObject) node.refs[0]);
                node.index = 1;
                return;
            case 97:
                // Type 97 restarts at time 0, stops all 16 bodies of the table in refs[9].refs[4],
                // clears their dirty and visible flags, and then resets the node in refs[10]
                // through this same method.
                node.index = 1;
                node.values[2] = 0;
                MidletMain.resetPhysics(node);
                for (int i = 0; i < 16; i++) {
                    Sprite sprite = ((Sprite[]) ((GameObject) ((GameObject) node.refs[9]).refs[4]).refs[0])[i];
                    setVelocity(0, 0, sprite);
                    sprite.dirty = false;
                    sprite.visible = false;
                }
                resetNode((GameObject) node.refs[10]);
                return;
        }

        // Every other type gets index 0 (anything & 0 is 0), values[0] of -1, and 18 in the first
        // 18 stats entries, which isReady treats as not ready.
        node.index = (short) (0 + (node.index & 0));
        node.values[0] = -1;
        int i = 0;
        while (i < 18) {
            ((int[]) node.refs[1])[i] = 1 + 17;
            i++;
        }
    }

    public static void showText(MidletMain str, GameObject node) {
        if (node.count == 38) {
            GameCanvas.showMessage(str, null, node);
        } else {
            GameCanvas.showMessage(str, null, node);
        }
    }

    public static boolean handleAction(int cmd, GameObject node) {
        short type = node.count;
        if (type == 91) {
            int code = cmd;
            boolean closeMenu = false;
            // Type 91 turns -82 into menu option 4 and -58 into option 5; when -82 resolves to -83
            // and the menu node's mode is 0, sound 3 plays on the menu.
            if (cmd == -82) {
                code = GameCanvas.pickOption(4, node);
                closeMenu = code == -83 && ((GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[8]).mode == 0;
            }
            if (cmd == -58) {
                code = GameCanvas.pickOption(5, node);
            }

            boolean handled = Sprite.isOn(code);
            GameObject menu = (GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[8];
            if (closeMenu) {
                GameObject2.playSound(3, false, menu);
            }
            return handled;
        }
        if (type == 124) {
            boolean found = false;
            GameObject cat = (GameObject) GameObject2.nextItem(5,
                    (GameObject) node.refs[2]);
            GameObject at = (GameObject) GameObject2.nextItem(6,
                    (GameObject) node.refs[2]);
            // Type 124 treats -79 and the codes of its items 5 and 6 alike: the entry of refs[18]
            // at refs[17].values[2] has its text copied into root.refs[9].refs[9].refs[1], the
            // buffer findLinkedCommand reads.
            if (cmd != 0 && (-79 == cmd || cmd == (byte) cat.sequence[4]
                    || cmd == (byte) at.sequence[4])) {
                MidletMain buffer = (MidletMain) ((GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[9])
                        .refs[1];
                GameCanvas.copyString((MidletMain) ((GameObject[]) node.refs[18])
                        [((GameObject) node.refs[17]).values[2]].refs[1], buffer);
                GameObject slot = (GameObject) GameObject2.nextItem(4,
                        (GameObject) node.refs[2]);
                // The result then comes from the code of item 4's child at its values[2], and
                // stays false when item 4 has no children.
                if (slot.values[1] > 0) {
                    found = Sprite.isOn((byte) MidletMain.getChildAt(slot.values[2],
                            slot).sequence[4]);
                }
            } else {
                found = Sprite.isOn(cmd);
            }
            return found;
        }
        if (type == 38) {
            boolean handled;
            if (GameCanvas.guardMain) {
                handled = false;
            } else {
                // Type 38 handles -9 before the usual lookup: for values[5] from 5 to 7 it stores
                // 8 in values[7], which pumpQueue clears once that slot is current; otherwise it
                // activates the current menu when a slot is set and index is not 0.
                if (-9 == cmd) {
                    if (node.values[5] >= 5
                            && node.values[5] <= 7) {
                        node.values[7] = 8;
                    } else if (-1 != node.values[5]
                            && node.index != 0) {
                        Sprite.onActivate(Sprite.getCurrent(node));
                    }
                }
                handled = Sprite.isOn(cmd);
            }
            return handled;
        }
        if (type == 31) {
            boolean handled = Sprite.isOn(cmd);
            // For type 31, -83 and -84 report the result of -106 instead; cmd itself is still
            // looked up first.
            if (cmd == -83 || cmd == -84) {
                handled = Sprite.isOn(-106);
            }
            return handled;
        }
        if (type == 76) {
            boolean found = Sprite.isOn(cmd);
            // Unhandled codes from -128 to -114 become an action code stored on node, and are
            // retried as -106.
            if (!found && cmd <= -114 && cmd >= -128) {
                GameObject state = (GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[12];
                node.index = MidletMain.toLanguageCode(cmd);
                state.index = 1;
                found = Sprite.isOn(-106);
            }
            return found;
        }
        return Sprite.isOn(cmd);
    }

    public static int max(int x, int y) {
        int m = x;
        // A tie returns y, which is the same value.
        if (m <= y) {
            m = y;
        }
        return m;
    }

    /**
     * First loads everything listDependencies names for id, recursively, and then the resource
     * itself. Every call adds 1, through MidletMain.addBits, within the 16383 mask of the entry's
     * values[1]. releaseResource takes one such call back, so the two must stay paired.
     */
    public static GameObject loadResource(int id, short language, int param, GameObject node) {
        int[] deps = new int[21];
        // Dependencies are listed first, so a new holder knows how many slots to create in
        // refs[2].
        int total = listDependencies(id, deps, node);
        GameObject existing = GameObject2.itemAt(id, node);
        GameObject output = existing;
        // An existing entry is reused only when GameCanvas.isCached accepts it. Otherwise a new
        // holder of type 11 is built even though an entry exists.
        boolean reuse = existing != null && GameCanvas.isCached(existing);

        GameObject holder;
        if (!reuse) {
            GameObject root = (GameObject) node.refs[0];
            // base comes from the id bits under mask 0x3FFF8000, bits 15 to 29, and the slot below
            // from bits 0 to 14; for 131076 both hold 4.
            int base = Sprite.extractBits(id, 1073709056, 15);
            int extra = 0;
            // For ids with bit 31 set, the language's index in the app table is added to the base
            // taken from the id's masked bits.
            if ((id & 0x80000000) != 0) {
                extra = Sprite.indexOfKey(language, (GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[7]);
            }

            GameObject created = new GameObject(11);
            // The holder keeps the manager's refs[0] node, which step reads back as requester.
            created.refs[0] = root;
            created.mode = (short) (base + extra);
            holder = created;
            created.values[5] = total;
            created.refs[2] = new GameObject[created.values[5]];
        } else {
            holder = (GameObject) existing.refs[0];
        }

        int flagged = 0;
        for (int i = 0; i < total; i++) {
            // Each dependency is loaded through this method with the same language and param, so
            // its count rises too; a new holder stores each dependency's holder.
            GameObject dependency = loadResource(deps[i], language, param, node);
            if (!reuse) {
                ((GameObject[]) holder.refs[2])[i] = (GameObject) dependency.refs[0];
            }
            // 0x4000 is bit 14, the same bit releaseResource tests. It ends up on this entry when any
            // dependency carries it or when the id has bit 31 set.
            if ((dependency.values[1] & 0x4000) != 0) {
                flagged++;
            }
        }

        // Loading starts only when the holder can neither act nor is enabled, so a holder that is
        // already working is not started twice.
        if (!Sprite.canAct(holder) && !GameObject2.isEnabled(holder)) {
            // With node.state 0 the holder is queued on the registry list; otherwise step runs it
            // right away. Either way the holder starts in state 1, the state in which step seeks
            // the decoder.
            boolean queued = node.index == 0;

            if (GameCanvas.forceGc) {
                Runtime.getRuntime().gc();
            }

            if (queued) {
                Vector list = (Vector) GameCanvas.mainNode.refs[2];
                holder.index = 1;
                list.addElement(holder);
            } else {
                holder.index = 1;
                step(holder);
            }
        }

        if (!reuse) {
            int slot = Sprite.extractBits(id, 32767, 0);
            // node.refs[1] is the slot table; a missing entry is created as type 104 and stays for
            // later loads.
            GameObject entry = ((GameObject[]) node.refs[1])[slot];

            if (entry == null) {
                GameObject created = new GameObject(104);
                entry = created;

                ((GameObject[]) node.refs[1])[slot] = created;
            }

            entry.refs[0] = holder;
            entry.values[0] = id;

            GameObject2.setLanguage(language, entry);

            if ((id & 0x80000000) != 0) {
                entry.values[1] = entry.values[1] | 0x4000;
            }

            output = entry;
        }

        output.values[1] = MidletMain.addBits(output.values[1], 1, 16383, 0);

        // Example: if dependency 884763 carries 0x4000, loading 98307 marks the 98307 entry as
        // well.
        if (flagged > 0) {
            output.values[1] = output.values[1] | 0x4000;
        }

        return output;
    }

    public static void addScore(int offset, GameObject node) {
        node.values[5] += offset;
    }

    // Fixed-point cosine with the given number of fraction bits; 205887 is pi in 16.16.
    public static int cos(int bits, int angle) {
        int pi;
        // pi is scaled from its 16.16 value 205887 to the requested fraction bits, and the two
        // coefficients below are scaled the same way.
        if (bits == 16) {
            pi = 205887;
        } else if (bits < 16) {
            pi = 205887 >> 16 - bits;
        } else {
            pi = 205887 << bits - 16;
        }
        int halfPi = pi >> 1;
        int twoPi = pi << 1;

        int value = angle;
        // Angles are brought into 0 to 2 * pi by whole turns; exactly 2 * pi is kept and later
        // folds to 0.
        if (angle < 0) {
            while ((value += twoPi) < 0) {
            }
        } else if (angle > twoPi) {
            do {
                value -= twoPi;
            } while (value > twoPi);
        }

        int sign = 1;
        // Folding into 0 to pi / 2: past 3 * pi / 2 the angle mirrors with the same sign, and
        // between pi / 2 and 3 * pi / 2 the sign flips.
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

        // sq is the folded angle squared in the same fixed point.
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
        // Evaluates 1 - 32551 x^2 + 2428 x^4, with the coefficients over 65536, in nested form.
        // Examples: 0 gives 65536, pi / 2 (102943) gives 0, and pi gives -65536.
        return ((int) ((long) (term - half) * sq >> bits) + (1 << bits)) * sign;
    }

    public static short getBottom(GameObject node) {
        // alpha is the y position and mode the height, so the last row is y plus height minus 1.
        return (short) (node.alpha + node.mode - 1);
    }

    /**
     * matrix.values is a 3 by 4 row-major matrix with the translation in values[3], values[7] and
     * values[11]. bits is the fraction width of its terms.
     */
    public static void transformPoint(GameObject out, int x, int y, int z, int bits, GameObject matrix) {
        // Example: with 65536 on the diagonal (values[0], values[5], values[10]) and bits 16, out
        // is the input plus the translation.
        out.values[0] = (int) ((long) matrix.values[0] * x >> bits) + (int) ((long) matrix.values[1] * y >> bits)
                + (int) ((long) matrix.values[2] * z >> bits) + matrix.values[3];
        out.values[1] = (int) ((long) matrix.values[4] * x >> bits) + (int) ((long) matrix.values[5] * y >> bits)
                + (int) ((long) matrix.values[6] * z >> bits) + matrix.values[7];
        out.values[2] = (int) ((long) matrix.values[8] * x >> bits) + (int) ((long) matrix.values[9] * y >> bits)
                + (int) ((long) matrix.values[10] * z >> bits) + matrix.values[11];
    }

    public static short getRight(GameObject node) {
        // visible is x and originY the width, which is how fitsWidth uses it.
        return (short) (node.visible + node.originY - 1);
    }

    private static void rackBalls(int mode, GameObject node) {
        if (GameCanvas.guardRack) {
            return;
        }
        // Only modes 0 and 1 lay out bodies. The row of orders is picked by Sprite.randomRange(0, 5),
        // and its entries index bodies 1 to 15. values[0] - 1 bodies are placed.
        node.values[0] = GameCanvas.ballCounts[mode];
        Sprite.spotBall(0, 1, false, node);
        if (mode == 0 || mode == 1) {
            int[][] orders = {
                    {1, 10, 9, 3, 8, 2, 13, 6, 11, 12, 14, 4, 7, 15, 5},
                    {3, 9, 10, 1, 8, 6, 11, 2, 13, 14, 12, 5, 7, 15, 4},
                    {5, 15, 9, 7, 8, 4, 14, 6, 12, 11, 13, 2, 3, 10, 1},
                    {2, 11, 12, 5, 8, 4, 15, 7, 10, 9, 14, 1, 6, 13, 3},
                    {4, 10, 14, 2, 8, 3, 12, 1, 15, 13, 9, 6, 7, 11, 5},
                    {6, 12, 11, 4, 8, 1, 9, 2, 13, 10, 15, 3, 7, 14, 5}
            };
            int[] order = orders[Sprite.randomRange((short) 0, (short) 5)];
            // Rows start at values[7] / 2 across and values[1] / 4 down, with rowGap from
            // computeSqrt(16, 213) between rows.
            int rowStart = node.values[7] >> 1;
            int rowSize = 1;
            int inRow = 0;
            int rowGap = computeSqrt(16, 213);
            int x = node.values[7] >> 1;
            int y = node.values[1] >> 2;
            int left = node.values[0] - 1;
            int k = 0;
            // Lay the balls out in a triangle, one more ball per row.
            while (left > 0) {
                // Each row holds one more ball; a new row starts 2168 (4337 >> 1) further along
                // than the last, and balls within a row step back by 4337, so row 2 sits at +2168
                // and -2169 from the apex.
                inRow++;
                // order[k] maps the k-th placed position to a body; every order has 8 at position
                // 4, the middle of the third row.
                MidletMain.placeBall(x, y, ((Sprite[]) node.refs[0])[order[k]]);
                if (inRow == rowSize) {
                    rowSize++;
                    inRow = 0;
                    y -= rowGap;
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
     * Returns true when Sprite.intersects reports a hit, either for another body with flags & 7 set
     * (using 269), or for either end of one of the six pocket bodies (using 71). The two endpoint
     * bodies are skipped.
     */
    public static boolean isPathBlocked(Sprite from, Sprite to, GameObject node) {
        GameObject table = (GameObject) getParent((GameObject) ((GameObject) MidletMain.getRoot().refs[9]).refs[5]).refs[4];
        int x0 = from.worldX;
        int y0 = from.worldY;
        int x1 = to.worldX;
        int y1 = to.worldY;
        // Bodies 15 down to 1 are tested, so body 0 is not in the scan; pocket ends are tested
        // with screen coordinates, while bodies use world ones.
        for (int i = 15; i > 0; i--) {
            if (from.id != i && to.id != i) {
                Sprite ball = ((Sprite[]) table.refs[0])[i];
                if ((ball.flags & 7) != 0 && Sprite.intersects(x0, y0, x1, y1, ball.worldX, ball.worldY, 269, node)) {
                    return true;
                }
            }
        }

        for (int i = 5; i >= 0; i--) {
            Sprite pocket = ((Sprite[]) table.refs[2])[i];
            Sprite start = pocket.child;
            Sprite end = pocket.next;
            int endX = end.screenX;
            int endY = end.screenY;
            if (Sprite.intersects(x0, y0, x1, y1, start.screenX, start.screenY, 71, node)
                    || Sprite.intersects(x0, y0, x1, y1, endX, endY, 71, node)) {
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

    public static void aimAt(int[] ref, GameObject node) {
        if (GameCanvas.guardAim) {
            return;
        }

        // refs[6][2] holds the point being set: last[0] and last[1] are read, and last[2] and
        // last[3] are overwritten.
        int[] last = ((int[][]) node.refs[6])[2];
        int dx = ref[2] - last[0];
        int dy = ref[3] - last[1];

        int length = length2D(dx, dy, node);
        // mx and my form the unit direction from last[0], last[1] to (ref[2], ref[3]); dt is its
        // length recomputed through computeSqrt, and the offsets below are divided by it.
        int mx = (int) (((long) dx << 16) / length);
        int my = (int) (((long) dy << 16) / length);

        int dt = computeSqrt(16, (int) ((long) mx * mx >> 16)
                + (int) ((long) my * my >> 16));

        int baseY = last[1];
        // The new point lies computeScore away, on the side away from ref. Example: direction
        // (1.0, 0) and a score of 30000 put last[2] at last[0] - 30000.
        last[2] = last[0] - (int) (((long) (int) ((long) computeScore(node) * mx >> 16) << 16) / dt);
        last[3] = baseY - (int) (((long) (int) ((long) computeScore(node) * my >> 16) << 16) / dt);
    }

    public static int scoreDirect(Sprite from, Sprite via, Sprite to, GameObject node) {
        return scoreCell(from, via, to, true, node);
    }

}
