/*
 * Builds the tagged nodes of a shared node graph. Every constructor first calls
 * GameCanvas.initNode with a tag and three counts on this object, then fills refs, values,
 * sequence and a few short fields for that tag. In the shown code the three counts match how far
 * refs, sequence and values are indexed afterwards: tag 6 passes 12 and then writes values[0] to
 * values[11]. The type argument picks the tag, and several types can share one tag. Many tags
 * build child nodes through other constructors here, and many end by handing the finished node to
 * TileImage.dispatchOp.
 */
import java.util.Vector;

public final class GameObject
{
    public short flags;
    public short visible;
    /**
     * Integer slots whose meaning depends on the tag; constructors index them right after
     * initNode, so tag 6 writes indexes 0 to 11 and tag 68 writes indexes 0 to 2.
     */
    public int[] values;
    /**
     * Set per tag: 0 for tags 11, 76 and 123, 1 for tag 97, and 5 for tag 135, which is the number
     * of codes it stores. Tags 91 and 123 set it to 1 or 0 from the enabled flag.
     */
    public short index;
    /**
     * Mixed object slots holding child nodes, arrays, MidletMain texts, Vectors and
     * back-references. Each use casts a slot to the type its tag stored there, so a cast to any
     * other type throws ClassCastException.
     */
    public Object[] refs;
    /**
     * Short slots, indexed only by tags that ask initNode for them; tag 47 asks for five and
     * writes sequence[4].
     */
    public short sequence[];
    /**
     * Set to 1 by tags 23 and 73 and to 255 by tag 101; the other constructors leave whatever
     * initNode gives.
     */
    public short alpha;
    public short count;
    /**
     * Set to 1 by tags 87 and 89.
     */
    public short mode;
    /**
     * Set to -1 after initWidget by tags 47, 67, 77, 80, 109 and 128, and set to 0 by tag 118.
     */
    public short state;
    public short originX;
    public short originY;
    


    /**
     * Tag 129 keeps head in refs[0] and first in refs[1]. refs[2] and refs[3] each get a fresh
     * 27-entry array from TileImage.newIntArray, and the index parameter is not stored.
     */
    public GameObject(GameObject first, GameObject head, int index)
    {
        GameCanvas.initNode((short)129, 4, 0, 0, this);
        refs[2] = TileImage.newIntArray(27);

        refs[3] = TileImage.newIntArray(27);

        refs[1] = first;
        refs[0] = head;
    }

    /**
     * Tag 100 with four values. They are zeroed before transformInto runs, so any value it does
     * not write stays 0. The int constructor's case 100 builds the same node without the
     * transform.
     */
    public GameObject(GameObject source, int scale, int bias)
    {
        GameCanvas.initNode((short)100, 0, 0, 4, this);
        values[0] = 0;
        values[1] = 0;
        values[2] = 0;
        values[3] = 0;

        TileImage.transformInto(source, scale, bias, this);
    }

    /**
     * Tag 8. refs[1] gets a new MidletMain built from first, refs[0] ends up holding nodes, and
     * values[0] holds priority; type is not stored.
     */
    private GameObject(MidletMain first, GameObject[] nodes, int priority, int type)
    {
        GameCanvas.initNode((short)8, 2, 0, 2, this);
        refs[0] = null;
        refs[1] = new MidletMain(first);
        values[0] = priority;
        refs[0] = nodes;
    }

    public GameObject(int[] data, int type)
    {
        // Only type 50 gets tag 50 with eight refs; every other type gets tag 2 with
        // seven.
        if (50 != type)
        {
            GameCanvas.initNode((short)2, 7, 0, 3, this);
            // initArray fills the node from data after initNode has sized it; the two branches
            // differ only in the tag and the ref count.
            GameObject2.initArray(data, this);
        }
        else
        {
            GameCanvas.initNode((short)50, 8, 0, 3, this);
            GameObject2.initArray(data, this);
        }
    }
    /**
     * Type 42 makes a directory node from name. Any other type makes a tag 66 resource node: it
     * builds a path from name, opens it, and reads two ints from its start when the open succeeds.
     */
    public GameObject(MidletMain name, int type)
    {
        if (type != 42)
        {
            GameCanvas.initNode((short)66, 3, 0, 5, this);
            // refs[0] is a four-byte buffer, and refs[1] is an empty text that receives the built
            // path.
            refs[0] = new byte[4];

            refs[1] = new MidletMain();

            MidletMain path = (MidletMain)refs[1];
            // In ASCII, byte 47 is '/' and byte 46 is '.'. Two concat calls join name with these
            // one-byte texts, and copyString writes the result into refs[1].
            MidletMain slash = TileImage.makeByteText((byte)47);
            MidletMain slashName = GameCanvas.concat(name.data, slash);
            MidletMain withDot = TileImage.makeByteText((byte)46);
            withDot = GameCanvas.concat(withDot.data, slashName);
            GameCanvas.copyString(withDot, path);
        
            // The reads below run only if openResource left an InputStream in refs[2]. Otherwise
            // values keep what initNode gave them and seekTo is skipped.
            GameObject2.openResource(0, this);
            if (refs[2] != null)
            {
                // values[1] and values[4] hold 4096 only while the two readInt calls run; both are
                // overwritten below with values taken from the header.
                values[1] = 4096;
                values[4] = values[1];

                int valIn1 = GameCanvas.readInt(this);
                int valIn2 = GameCanvas.readInt(this);
                // values[2] moves forward by 8, the size of two 32-bit ints, once both reads are
                // done.
                values[2] = values[2] + 8;
            
                // minVal is valIn1 when valIn1 is nonzero and not above valIn2; otherwise it is
                // valIn2. For example, 100 and 300 give 100, 0 and 300 give 300, and 500 and 300
                // give 300.
                int minVal = valIn2;
                if (valIn1 != 0 && valIn2 >= valIn1)
                {
                    minVal = valIn1;
                }
            
                // values[3] and values[4] both start at the chosen value and values[1] keeps the
                // second int; seekTo(0, this) then runs with these in place.
                values[4] = minVal;
                values[1] = valIn2;
                values[3] = minVal;

                GameObject2.seekTo(0, this);
            }
        }
        else
        {
            // Tag 42 keeps its own MidletMain built from name in refs[1] for readDirectory. Case
            // 86 of the int constructor builds one of these from a name text.
            GameCanvas.initNode((short)42, 3, 0, 0, this);
            // refs[2] is cleared before readDirectory runs, so readDirectory always sees it null.
            refs[2] = null;
            refs[1] = new MidletMain(name);
            GameCanvas.readDirectory(this);
        }
    }

    public GameObject(int type)
    {
        // Cases end with either return or break. Nothing follows the switch, so both simply finish
        // the constructor.
        switch (type)
        {
            case 0:
                // Types 0 and 57 both call resetAll. Tag 57 asks for one more ref, which it fills
                // at refs[9].
                GameCanvas.initNode((short)0, 9, 5, 2, this);
                TileImage.resetAll(this);
                return;

            case 1:
                // refs[2] and refs[3] start empty, values[2] is zero and refs[1] holds an empty
                // text.
                GameCanvas.initNode((short)1, 4, 0, 3, this);
                refs[2] = null;
                refs[3] = null;
                values[2] = 0;

                refs[1] = new MidletMain();
                break;

            case 41:
                // Types 41 and 4 build the same layout through initBuffers and differ only in the
                // tag. Tag 27 in the two-int constructor makes 79 of the tag 41 nodes.
                GameCanvas.initNode((short)41, 2, 0, 4, this);
                GameObject2.initBuffers(this);
                return;

            case 3:
                GameCanvas.initNode((short)3, 6, 2, 5, this);
                TileImage.resetState(this);
                values[3] = 0;
                return;

            case 4:
                GameCanvas.initNode((short)4, 2, 0, 4, this);
                GameObject2.initBuffers(this);
                return;

            case 5:
                GameCanvas.initNode((short)5, 3, 1, 0, this);
                MidletMain.initWidget(this);
                return;

            case 6:
                // All twelve values are set to zero. In the tag 97 constructor,
                // Sprite.setIdentity(16, ...) later runs on two of these nodes.
                GameCanvas.initNode((short)6, 0, 0, 12, this);
                values[0] = 0;
                values[4] = 0;
                values[8] = 0;
                values[1] = 0;
                values[5] = 0;
                values[9] = 0;
                values[2] = 0;
                values[6] = 0;
                values[10] = 0;
                values[3] = 0;
                values[7] = 0;
                values[11] = 0;
                return;

            case 9:
                GameCanvas.initNode((short)9, 0, 0, 1, this);
                values[0] = 0;
                return;

            case 10:
                // Tag 10 asks for 15 refs and one value and fills nothing here; case 57 builds one
                // and passes it to handleType.
                GameCanvas.initNode((short)10, 15, 0, 1, this);
                return;

            case 11:
                GameCanvas.initNode((short)11, 5, 0, 6, this);
                index = 0;
                return;

            case 12:
                GameCanvas.initNode((short)12, 0, 0, 0, this);
                return;

            case 13:
                GameCanvas.initNode((short)13, 0, 0, 0, this);
                return;

            case 14:
                GameCanvas.initNode((short)14, 0, 0, 0, this);
                return;

            case 15:
                GameCanvas.initNode((short)15, 3, 0, 0, this);

                refs[1] = new String();
                refs[0] = null;

                break;

            case 16:
                GameCanvas.initNode((short)16, 0, 0, 0, this);
                return;

            case 17:
                GameCanvas.initNode((short)17, 2, 0, 1, this);
                return;

            case 18:
                GameCanvas.initNode((short)18, 0, 0, 0, this);
                return;

            case 19:
                // Tag 19 and its tag 128 child point at each other through refs[4]. The child asks
                // initNode for five refs, so index 4 exists on both sides, and the two nodes form
                // a cycle through that slot.
                GameCanvas.initNode((short)19, 5, 0, 0, this);

                GameObject child = new GameObject(128);
                refs[4] = child;
                ((GameObject)refs[4]).refs[4] = this;

                break;

            case 21:
                GameCanvas.initNode((short)21, 10, 5, 7, this);
                // Same as the boolean constructor called with type 21 and enabled true.
                MidletMain.initWithFlag(true, this);
                return;

            case 22:
                GameCanvas.initNode((short)22, 1, 0, 0, this);
                return;

            case 26:
                // Same layout as the three-int constructor's type 26 with size 0: refs[0] stays
                // null, and values[0] is set to 32 here.
                GameCanvas.initNode((short)26, 1, 0, 2, this);
                refs[0] = null;
                values[0] = 32;
                return;

            case 29:
                GameCanvas.initNode((short)29, 18, 0, 11, this);
                // Types 29 and 31 build the same layout through setFlagAndMark and differ only in
                // the tag.
                MidletMain.setFlagAndMark(this);
                return;

            case 31:
                GameCanvas.initNode((short)31, 18, 0, 11, this);
                MidletMain.setFlagAndMark(this);
                return;

            case 32:
                // Tags 32, 43, 44, 59 and 76 all ask for 18 refs and 8 values and call setMode(1);
                // tag 76 also sets index to 0.
                GameCanvas.initNode((short)32, 18, 0, 8, this);
                MidletMain.setMode(1, this);
                return;

            case 34:
                GameCanvas.initNode((short)34, 2, 0, 1, this);
                // refs[0] and refs[1] are parallel four-entry arrays, one of nodes and one of
                // ints. Case 46 creates one of these nodes as its refs[0].
                refs[0] = new GameObject[4];
                refs[1] = new int[4];
                return;

            case 35:
            case 66:
            case 127:
                // Types 35, 66 and 127 all become tag 127 with no slots. The MidletMain
                // constructors, by contrast, give tags 35 and 66.
                GameCanvas.initNode((short)127, 0, 0, 0, this);
                return;

            case 36:
                GameCanvas.initNode((short)36, 2, 0, 0, this);

                MidletMain resultStr = new MidletMain();

                final String ELEMENT_TYPE = "a";
                // The text "a" is joined with an empty text. Each child's name is that result
                // joined with new MidletMain(1) or new MidletMain(2).
                MidletMain elementType = GameCanvas.toByteString(ELEMENT_TYPE);
            
                MidletMain entrySubType = new MidletMain(GameCanvas.concat(elementType.data, resultStr));
                MidletMain entryType = new MidletMain(1);
            
                MidletMain copyEntrySubType = GameCanvas.concat(entryType.data, entrySubType);
                // Both children are tag 8 nodes, held in refs[0] and refs[1]. Each has priority 2
                // and its own createPair(this) result, and the tag 8 constructor does not store
                // its type argument.
                refs[0] = new GameObject(copyEntrySubType, GameObject2.createPair(this), 2, 8);

                MidletMain entryType2 = new MidletMain(2);
                MidletMain copyEntrySubType2 = GameCanvas.concat(entryType2.data, entrySubType);
            
                refs[1] = new GameObject(copyEntrySubType2, GameObject2.createPair(this), 2, 8);

                return;

            case 37:
                GameCanvas.initNode((short)37, 1, 0, 0, this);
                return;

            case 38:
            case 48:
                // Types 38 and 48 both become tag 48 here; only the GameObject constructor with
                // type 38 makes a tag 38 node.
                GameCanvas.initNode((short)48, 7, 0, 5, this);
                GameCanvas.initCollections(this);
                return;

            case 40:
                GameCanvas.initNode((short)40, 2, 0, 0, this);
                return;

            case 43: 
                GameCanvas.initNode((short)43, 18, 0, 8, this);
                MidletMain.setMode(1, this);
                return;

            case 44:
                GameCanvas.initNode((short)44, 18, 0, 8, this);
                MidletMain.setMode(1, this);
                return;
            
            case 46:
                GameCanvas.initNode((short)46, 2, 0, 0, this);
                refs[1] = null;

                refs[0] = new GameObject(34);
                // This node registers itself as refs[1] of the shared GameCanvas.mainNode, so
                // building a second tag 46 node replaces the first one there.
                GameCanvas.mainNode.refs[1] = this;

                // A one-slot GameObject2 array, its entry built with 2. Case 87 later reads
                // audio.refs[1] as a GameObject2[] and takes entry 0, the same shape stored here.
                GameObject2[] soundSlots = new GameObject2[1];
                int i3 = 0;
            
                while (i3 < 1)
                {
                    soundSlots[i3] = new GameObject2(2);
                    i3++;
                }
            
                refs[1] = soundSlots;

                return;

            case 47:
                GameCanvas.initNode((short)47, 8, 5, 4, this);
                MidletMain.initWidget(this);
                // sequence[1] is written twice, and 0 is the value that remains. The write to
                // sequence[4] needs the five shorts requested from initNode.
                state = -1;
                sequence[1] = 1;
                values[2] = -1;
                values[3] = -1;
                sequence[4] = 1;
                sequence[1] = 0;
                return;

            case 49:
                // Tags 49, 69, 105 and 137 share initLayout. Types 69, 88 and 91 all become tag 69
                // here, while the two-int and boolean constructors make tags 88 and 91.
                GameCanvas.initNode((short)49, 18, 0, 6, this);
                GameCanvas.initLayout(this);
                return;

            case 69:
            case 88:
            case 91:
                GameCanvas.initNode((short)69, 17, 0, 6, this);
                GameCanvas.initLayout(this);
                return;

            case 51:
                GameCanvas.initNode((short)51, 0, 0, 0, this);
                return;

            case 53:
                GameCanvas.initNode((short)53, 2, 0, 0, this);
                MidletMain.initWidget(this);
                return;

            case 54:
                GameCanvas.initNode((short)54, 4, 0, 5, this);

                visible = 1;

                // cos(16, 0) is called twice: values[3] keeps the first result, and the line below
                // divides by the second.
                values[3] = MidletMain.cos(16, 0);
                // 0x4000000000000000L is 2^62, so this is 2^32 divided by values[3], computed in
                // long. For example, 65536 gives 65536. A zero from cos throws
                // ArithmeticException, and a result of 2^32 or more wraps when cast to int.
                values[4] = (int)((0x4000000000000000L / MidletMain.cos(16, 0)) >> 30);
                values[0] = 0;
                values[2] = 0;

                refs[1] = new GameObject(100);

                refs[2] = new GameObject(100);

                refs[0] = new GameObject(100);

                refs[3] = new GameObject(68);

                values[1] = 0;
                // resetNode runs last, once values[0] to values[2] are zero and the three tag 100
                // nodes and the tag 68 node fill refs[0] to refs[3].
                TileImage.resetNode(this);
                return;

            case 55:
                GameCanvas.initNode((short)55, 1, 0, 2, this);
                values[0] = 0;
                values[1] = -1;
                // refs[0] gets a tag 73 node, which itself builds a tag 112 child and runs
                // dispatchOp.
                refs[0] = new GameObject(73);
                return;

            case 57:
                GameCanvas.initNode((short)57, 10, 5, 2, this);
                TileImage.resetAll(this);

                // refs[9] must be filled before handleType and notifyBuild run on it and on this
                // node.
                refs[9] = new GameObject(10);

                MidletMain.handleType((GameObject)refs[9]);
                Sprite.notifyBuild(this);
                return;

            case 59:
                GameCanvas.initNode((short)59, 18, 0, 8, this);
                MidletMain.setMode(1, this);
                return;

            case 60:
                GameCanvas.initNode((short)60, 0, 0, 1, this);
                values[0] = 0;
                return;

            case 61:
                GameCanvas.initNode((short)61, 0, 0, 0, this);
                break;

            case 71:
                GameCanvas.initNode((short)71, 3, 0, 1, this);
                values[0] = 0;
                // A tag 98 node fills its refs[1] with twenty of these, each with its own tag 68
                // child at refs[0].
                refs[0] = new GameObject(68);
                return;

            case 63:
                GameCanvas.initNode((short)63, 0, 0, 0, this);
                return;

            case 64:
            case 99:
            case 126:
                // Types 64, 99 and 126 become tag 99 through resetState. The GameObject
                // constructor makes tags 64 and 126 from a parent node.
                GameCanvas.initNode((short)99, 5, 1, 0, this);
                TileImage.resetState(this);
                return;

            case 65:
                GameCanvas.initNode((short)65, 4, 0, 0, this);
                // refs[2] and refs[3] are parallel six-entry arrays of nodes and ints; the two
                // loops set every slot to null and 0.
                refs[2] = new GameObject[6];
                refs[3] = new int[6];
                for (int i = 0; i < ((GameObject[])refs[2]).length; i++)
                {
                    ((GameObject[])refs[2])[i] = null;
                }
                
                for (int j = 0; j < ((int[])refs[3]).length; j++)
                {
                    ((int[])refs[3])[j] = 0;
                }
                
                return;

            case 67:
                GameCanvas.initNode((short)67, 5, 1, 0, this);
                MidletMain.initWidget(this);
                state = -1;
                return;

            case 68:
                GameCanvas.initNode((short)68, 0, 0, 3, this);

                values[0] = 0;
                values[1] = 0;
                values[2] = 0;
                return;

            case 73:
                // Tag 73 sets up paired buffers: refs[8] and refs[12] come from newIntArray, while
                // refs[7] and refs[11] are plain int arrays of the same sizes, 50 and 16. refs[9]
                // and refs[10] hold twenty ints each.
                GameCanvas.initNode((short)73, 13, 0, 10, this);
                refs[3] = new GameObject[4];
                refs[9] = new int[20];
                refs[10] = new int[20];

                refs[8] = TileImage.newIntArray(50);

                refs[7] = new int[50];

                refs[12] = TileImage.newIntArray(16);

                refs[11] = new int[16];

                values[9] = -1;
                values[3] = 2;
                values[7] = 2;
                alpha = 1;
                values[4] = 0;
                values[6] = 128;

                // refs[6] is a tag 112 node. All four node slots in refs[3] are cleared before
                // resetCursor and dispatchOp run on the finished node.
                refs[6] = new GameObject(112);
                int slot = 0;
                
                while (slot < 4)
                {
                    ((GameObject[])refs[3])[slot] = null;
                    ++slot;
                }
                TileImage.resetCursor(this);
                
                TileImage.dispatchOp(this);
                return;

            case 74:
                GameCanvas.initNode((short)74, 0, 0, 0, this);
                return;

            case 75:
                GameCanvas.initNode((short)75, 0, 0, 0, this);
                return;

            case 76:
                GameCanvas.initNode((short)76, 18, 0, 8, this);
                MidletMain.setMode(1, this);
                index = 0;
                return;

            case 77:
                GameCanvas.initNode((short)77, 8, 3, 2, this);
                MidletMain.initWidget(this);
                state = -1;
                sequence[1] = 1;
                return;

            case 78:
                GameCanvas.initNode((short)78, 2, 0, 0, this);
                return;

            case 80:
                GameCanvas.initNode((short)80, 5, 6, 0, this);
                MidletMain.initWidget(this);
                state = -1;
                sequence[5] = -1;
                return;

            case 81:
                GameCanvas.initNode((short)81, 0, 0, 0, this);
                return;

            case 85:
                GameCanvas.initNode((short)85, 0, 0, 0, this);
                return;

            case 86:
                GameCanvas.initNode((short)86, 3, 0, 0, this);
                refs[1] = null;
                refs[2] = null;
                MidletMain emptyText = new MidletMain();
                String libName = "gamelib";
                MidletMain libText = GameCanvas.toByteString(libName);
                MidletMain archiveName = GameCanvas.concat(libText.data, emptyText);
                // The name text "gamelib" goes to the MidletMain constructor with type 42, so
                // building a tag 86 node calls readDirectory at once.
                refs[0] = new GameObject(archiveName, 42);
                // refs[1] and refs[2] are parallel 31-entry arrays of nodes and ints.
                refs[1] = new GameObject[31];
                refs[2] = new int[31];

                return;

            case 87:
                GameCanvas.initNode((short)87, 2, 0, 0, this);

                refs[1] = new GameObject(37);

                // getAudio must return a node whose refs[1] is a non-empty GameObject2 array, or
                // the cast or the index throws. Entry 0 is taken by reference, not created here.
                GameObject audio = MidletMain.getAudio();
                refs[0] = ((GameObject2[])audio.refs[1])[0];
                mode = 1;

                TileImage.dispatchOp(this);
                return;

            case 89:
                GameCanvas.initNode((short)89, 0, 0, 1, this);
                mode = 1;
                values[0] = 0;
                return;

            case 94:
                GameCanvas.initNode((short)94, 0, 0, 0, this);
                return;

            case 93:
                // Tags 93, 121 and 130 call initCollections and set values[4] to 1. Tag 130 asks
                // for five values instead of six, so values[4] is its last slot.
                GameCanvas.initNode((short)93, 7, 0, 6, this);
                GameCanvas.initCollections(this);
                values[4] = 1;
                return;

            case 121:
                GameCanvas.initNode((short)121, 7, 0, 6, this);
                GameCanvas.initCollections(this);
                values[4] = 1;
                return;

            case 130:
                GameCanvas.initNode((short)130, 7, 0, 5, this);
                GameCanvas.initCollections(this);
                values[4] = 1;
                return;

            case 98:
                GameCanvas.initNode((short)98, 3, 0, 1, this);
                // refs[1] gets twenty tag 71 nodes, while refs[0] (twenty slots) and refs[2] (four
                // slots) stay empty. A tag 97 node keeps one of these as its refs[1].
                refs[1] = new GameObject[20];
                refs[2] = new GameObject[4];
                refs[0] = new GameObject[20];

                int idx = 0;
                while (idx < 20) 
                {
                    ((GameObject[])refs[1])[idx] = new GameObject(71);
                    ++idx;
                }

                return;

            case 100:
                GameCanvas.initNode((short)100, 0, 0, 4, this);
                values[0] = 0;
                values[1] = 0;
                values[2] = 0;
                values[3] = 0;
                return;

            case 101:
                GameCanvas.initNode((short)101, 1, 0, 0, this);
                alpha = 255;
                return;

            case 103:
                GameCanvas.initNode((short)103, 5, 1, 1, this);
                MidletMain.initWidget(this);

                int arraySize = 1;
                // refs[4] is a one-int array.
                refs[4] = new int[arraySize];
                return;

            case 104:
                GameCanvas.initNode((short)104, 1, 0, 2, this);
                values[0] = 31;
                return;

            case 105:
                GameCanvas.initNode((short)105, 18, 0, 12, this);
                GameCanvas.initLayout(this);
                return;

            case 107:
                GameCanvas.initNode((short)107, 0, 0, 0, this);
                return;

            case 108:
                GameCanvas.initNode((short)108, 0, 0, 0, this);
                return;

            case 109:
                GameCanvas.initNode((short)109, 4, 1, 0, this);
                MidletMain.initWidget(this);
                state = -1;
                return;

            case 110:
                GameCanvas.initNode((short)110, 0, 0, 0, this);
                return;

            case 112:
                GameCanvas.initNode((short)112, 1, 0, 7, this);

                // fixed-point square of 76677
                long square = (long) 76677 * 76677;
                // The product, 5879362329, is beyond the int range, which is why it is computed in
                // long. Shifted right by 16 it leaves 89711 in values[0].
                values[0] = (int)(square >> 16);

                values[2] = 321;
                values[1] = 792;
                values[3] = 0;
                values[4] = 0;

                TileImage.resetNode(this);
                return;

            case 113:
                GameCanvas.initNode((short)113, 0, 0, 0, this);
                return;

            case 115:
                GameCanvas.initNode((short)115, 0, 0, 0, this);
                return;

            case 116:
                GameCanvas.initNode((short)116, 1, 0, 0, this);
                return;

            case 118:
                GameCanvas.initNode((short)118, 6, 2, 0, this);
                MidletMain.initWidget(this);
                state = 0;
                refs[3] = new MidletMain();
                sequence[0] = 1;
                return;

            case 119:
                GameCanvas.initNode((short)119, 0, 0, 0, this);
                return;

            case 120:
                GameCanvas.initNode((short)120, 0, 0, 0, this);
                return;

            case 123:
                GameCanvas.initNode((short)123, 2, 0, 0, this);
                index = 0;
                return;

            case 124:
                GameCanvas.initNode((short)124, 19, 0, 9, this);
                MidletMain.setMode(0, this);
                // refs[18] is cleared after setMode, so any value setMode left in the last ref
                // slot is dropped.
                refs[18] = null;

                return;

            case 125:
                GameCanvas.initNode((short)125, 0, 0, 0, this);
                return;

            case 128:
                GameCanvas.initNode((short)128, 5, 1, 0, this);
                MidletMain.initWidget(this);
                state = -1;
                return;

            case 131:
                GameCanvas.initNode((short)131, 0, 0, 0, this);
                return;

            case 132:
                GameCanvas.initNode((short)132, 0, 0, 0, this);
                return;

            case 133:
                GameCanvas.initNode((short)133, 1, 0, 3, this);
                values[1] = 65536;
                values[0] = 0;
                // A Vector with initial capacity 0 and capacity increment 32, so it grows 32
                // elements at a time; tag 134 keeps the same kind of Vector in refs[2].
                refs[0] = new Vector(0, 32);
                return;

            case 134:
                GameCanvas.initNode((short)134, 4, 0, 1, this);
                refs[2] = new Vector(0, 32);
                return;

            case 135:
                GameCanvas.initNode((short)135, 1, 0, 0, this);
                refs[0] = null;
                // index holds 5, the length of the code array. The codes 4, 5, 6, 8 and 9 are
                // copied into a new short array kept in refs[0].
                index = 5;
                short[] codes = new short[5];
                codes[0] = 4;
                codes[1] = 5;
                codes[2] = 6;
                codes[3] = 8;
                codes[4] = 9;
                refs[0] = new short[5];
                for (int i = 0; i < 5; ++i)
                {
                    ((short[])refs[0])[i] = codes[i];
                }
                return;

            case 137:
                GameCanvas.initNode((short)137, 18, 0, 6, this);
                GameCanvas.initLayout(this);
                return;

            default:
                // Any type not listed above, such as 2 or 7, becomes tag 139 with a three-short
                // array in refs[2].
                GameCanvas.initNode((short)139, 3, 0, 0, this);
                MidletMain.initWidget(this);
                refs[2] = new short[3];
                return;
        }
    }

    /**
     * Types 68, 122, 27 and 33 get their own tags. Depending on the type, s is used as the fill
     * value, the byte count, the level or the mode.
     */
    public GameObject(int s, int type)
    {
        if (type != 68)
        {
            if (type != 122)
            {
                if (type != 27)
                {
                    if (type != 33)
                    {
                        // Any type not handled below becomes tag 88, with s passed straight to
                        // setMode.
                        GameCanvas.initNode((short)88, 18, 0, 8, this);

                        MidletMain.setMode(s, this);
                    }
                    else
                    {
                        GameCanvas.initNode((short)33, 2, 0, 2, this);
                        TileImage.setLevelTo(s, this);
                    }
                }
                else
                {
                    // Tag 27 holds 78 tag 41 nodes in refs[4], one more in refs[3], and two
                    // Sprite(18, 3) objects in refs[5] and refs[6]. setLevelTo runs before these
                    // exist, and resetNode runs only after all of them do.
                    GameCanvas.initNode((short)27, 9, 0, 3, this);

                    TileImage.setLevelTo(s, this);

                    GameObject[] candidates = new GameObject[78];
                    int i = 0;
                
                    while (i < 78)
                    {
                        candidates[i] = new GameObject(41);
                        i++;
                    }
                
                    refs[4] = candidates;
                    values[2] = 1;

                    refs[5] = new Sprite(18, 3);

                    refs[6] = new Sprite(18, 3);

                    refs[3] = new GameObject(41);

                    TileImage.resetNode(this);
                }
                return;
            }
            else
            {
                GameCanvas.initNode((short)122, 1, 0, 2, this);

                refs[0] = null;

                // 83886080 is 5 << 24. For s below 2^24 the low 24 bits hold s and bits 24 to 26
                // hold 5; for example, s = 1024 gives 83887104.
                values[1] = (83886080 | s);

                // refs[0] holds s bytes. A negative s throws NegativeArraySizeException after
                // values[1] has already been set.
                refs[0] = new byte[s];

                return;
            }
        }
        else
        {
            GameCanvas.initNode((short)68, 0, 0, 3, this);

            // Tag 68 with all three values set to s. The four-int constructor and the GameObject
            // constructor with type 68 build the same tag.
            values[0] = s;
            values[1] = s;
            values[2] = s;

            return;
        }
    }

    /**
     * Types other than 26 give tag 23 with alpha 1 and values[0] = value, and size is not stored.
     * Type 26 keeps value in values[0] and allocates int[size] only when size is nonzero. Size 0
     * leaves refs[0] null, and a negative size throws NegativeArraySizeException.
     */
    public GameObject(int size, int value, int type)
    {
        if (type != 26)
        {
            GameCanvas.initNode((short)23, 0, 0, 1, this);
            alpha = 1;
            values[0] = value;
            return;
        }
        GameCanvas.initNode((short)26, 1, 0, 2, this);
        refs[0] = null;
        values[0] = value;
        if (size != 0)
        {
            refs[0] = new int[size];
        }
    }

    public GameObject(int x, int y, int z, int type)
    {
        // Tag 68 with values x, y and z in order; type is not stored.
        GameCanvas.initNode((short)68, 0, 0, 3, this);
        values[0] = x;
        values[1] = y;
        values[2] = z;
    }

    /**
     * Each case calls linkNode with the same five arguments; the cases differ only in the tag and
     * in asking for one or two values.
     */
    public GameObject(int value, GameObject first, GameObject second, GameObject third, int type)
    {
        switch(type)
        {
        case 28:
            GameCanvas.initNode((short)28, 3, 0, 1, this);

            MidletMain.linkNode(value, first, second, third, this);
            break;

        case 30:
            GameCanvas.initNode((short)30, 3, 0, 2, this);

            MidletMain.linkNode(value, first, second, third, this);
            break;

        case 39:
            GameCanvas.initNode((short)39, 3, 0, 1, this);
            MidletMain.linkNode(value, first, second, third, this);
            break;

        case 45:
            GameCanvas.initNode((short)45, 3, 0, 1, this);

            MidletMain.linkNode(value, first, second, third, this);
            break;
        
        case 79:
            GameCanvas.initNode((short)79, 3, 0, 1, this);
            MidletMain.linkNode(value, first, second, third, this);
            break;

        case 83:
            GameCanvas.initNode((short)83, 3, 0, 2, this);
            MidletMain.linkNode(value, first, second, third, this);
            // values[1] is set after linkNode, so -1 replaces whatever linkNode wrote there.
            values[1] = -1;
            break;

        case 84:
            GameCanvas.initNode((short)84, 3, 0, 2, this);
            MidletMain.linkNode(value, first, second, third, this);
            break;

        case 102:
            GameCanvas.initNode((short)102, 3, 0, 1, this);
            MidletMain.linkNode(value, first, second, third, this);
            break;

        case 106:
            GameCanvas.initNode((short)106, 3, 0, 1, this);
            MidletMain.linkNode(value, first, second, third, this);
            break;

        case 114:
            GameCanvas.initNode((short)114, 3, 0, 1, this);
            MidletMain.linkNode(value, first, second, third, this);
            // Tag 114 returns here, so it is the only case that skips the dispatchOp call below.
            return;

        case 140:
            GameCanvas.initNode((short)140, 3, 0, 2, this);
            MidletMain.linkNode(value, first, second, third, this);
            break;

        default:
            // Any other type becomes tag 62.
            GameCanvas.initNode((short)62, 3, 0, 1, this);
            MidletMain.linkNode(value, first, second, third, this);
        }

        TileImage.dispatchOp(this);
    }
    
    /**
     * Builds nodes tied to a parent objectNode. The type picks one of nine named tags, and any
     * type not listed becomes tag 117.
     */
    public GameObject(GameObject objectNode, int type)
    {
        if (type != 52)
        {
            if (type != 111)
            {
                if (type != 70)
                {
                    if (type != 68)
                    {
                        if (type != 64)
                        {
                            if (type != 38)
                            {
                                if (type != 126)
                                {
                                    if (type != 72)
                                    {
                                        if (type != 97)
                                        {
                                            GameCanvas.initNode((short)117, 2, 0, 1, this);

                                            // Default tag 117 keeps objectNode in refs[0] and an
                                            // 18-int array in refs[1]. Tag 111 builds one of these
                                            // with itself as objectNode.
                                            refs[1] = new int[18];
                                            refs[0] = objectNode;

                                            TileImage.resetNode(this);
                                            TileImage.dispatchOp(this);
                                            return;
                                        }
                                        else
                                        {
                                            GameCanvas.initNode((short)97, 14, 0, 3, this);
                                            refs[13] = null;

                                            refs[0] = new GameObject[20];

                                            refs[12] = TileImage.newIntArray(256);

                                            refs[11] = TileImage.newIntArray(256);

                                            // Tag 97 keeps objectNode in refs[9] and needs
                                            // objectNode.refs[4] to be a node. That node's
                                            // values[6] becomes values[0], which sizes refs[13],
                                            // and the same node parents the tag 52 node in
                                            // refs[10].
                                            refs[9] = objectNode;

                                            values[1] = 0;
                                            index = 1;

                                            values[2] = 0;

                                            // The children are a tag 98 node with twenty tag 71
                                            // nodes, two tag 6 nodes and five tag 68 nodes.
                                            refs[1] = new GameObject(98);

                                            refs[2] = new GameObject(6);

                                            refs[3] = new GameObject(6);

                                            refs[4] = new GameObject(68);

                                            refs[5] = new GameObject(68);

                                            refs[7] = new GameObject(68);

                                            refs[6] = new GameObject(68);

                                            refs[8] = new GameObject(68);

                                            // refs[2] and refs[3] must already hold their tag 6
                                            // nodes when setIdentity runs on them.
                                            Sprite.setIdentity(16, (GameObject) refs[2]);
                                            Sprite.setIdentity(16, (GameObject) refs[3]);

                                            GameObject owner = ((GameObject) refs[9]);
                                            GameObject match = owner;

                                            GameObject table = ((GameObject)match.refs[4]);

                                            values[0] = table.values[6];

                                            // refs[13] is a triangular table in which row p has p
                                            // + 1 entries, all -65536. For example, values[0] = 3
                                            // gives rows of 1, 2 and 3 entries, six cells in all.
                                            // A count of 0 gives no rows, and a negative count
                                            // throws NegativeArraySizeException.
                                            refs[13] = new int[values[0]][];
                                            for (int p = 0; p < values[0]; p++)
                                            {
                                                ((int[][])refs[13])[p] = new int[p + 1];
                                                for (int q = 0; q < p + 1; q++)
                                                {
                                                    ((int[][])refs[13])[p][q] = -65536;
                                                }
                                            }

                                            int fineSquare = 0;
                                            int coarseSquare = 0;

                                            // Two 256-entry tables come from computeSqrt(16, x):
                                            // refs[12] takes x = 64r and refs[11] takes x = 256r.
                                            // So r = 4 passes 256 and 1024, and r = 255 passes
                                            // 16320 and 65280.
                                            for (int r = 0; r < 256; r++)
                                            {
                                                ((int[])refs[12])[r] = TileImage.computeSqrt(16, fineSquare);

                                                ((int[])refs[11])[r] = TileImage.computeSqrt(16, coarseSquare);

                                                fineSquare += 64;
                                                coarseSquare += 256;
                                            }

                                            GameObject matchNode = ((GameObject) refs[9]);
                                            GameObject tableNode = (GameObject)matchNode.refs[4];

                                            // matchNode and tableNode reach the same
                                            // objectNode.refs[4] as owner and table above; here it
                                            // becomes the parent of a tag 52 node.
                                            refs[10] = new GameObject(tableNode, 52);

                                            TileImage.dispatchOp(this);
                                            return;
                                        }
                                    }
                                    else
                                    {
                                        GameCanvas.initNode((short)72, 7, 0, 6, this);
                                        // Tag 72 reads the first four Sprite entries of
                                        // objectNode.refs[1], so that slot must hold a Sprite
                                        // array of at least four entries.
                                        refs[6] = TileImage.newGrid(3, 4);

                                        refs[0] = new boolean[3];
                                        refs[5] = objectNode;

                                        // The three tag 68 nodes built with 0 have all their
                                        // values at zero.
                                        refs[3] = new GameObject(0, 68);

                                        refs[1] = new GameObject(0, 68);

                                        refs[2] = new GameObject(0, 68);

                                        values[2] = 0;
                                        values[3] = 0;
                                        values[4] = 0;
                                        values[5] = 0;
                                        values[1] = 0;

                                        refs[4] = new Sprite(17, 3);

                                        int edge0 = ((Sprite[])objectNode.refs[1])[0].flags;
                                        int edge1 = ((Sprite[])objectNode.refs[1])[1].flags;
                                        int edge2 = ((Sprite[])objectNode.refs[1])[2].flags;
                                        int edge3 = ((Sprite[])objectNode.refs[1])[3].flags;
                                        // values[2] and values[3] are the midpoints of the two
                                        // edge pairs. values[4] and values[5] are half of each
                                        // span after both ends move inward by 2168. For example,
                                        // edges 0 and 20000 give 10000 and (20000 - 2168 - 2168)
                                        // >> 1 = 7832.
                                        values[2] = (edge0 + edge1) >> 1;
                                        values[3] = (edge2 + edge3) >> 1;

                                        int radius = 2168;
                                        values[4] = (edge1 - radius - (edge0 + radius)) >> 1;
                                        values[5] = (edge3 - radius - (edge2 + radius)) >> 1;

                                        TileImage.dispatchOp(this);
                                        return;
                                    }
                                }
                                else
                                {
                                    // Tag 126 takes its contents from objectNode through initChild
                                    // and adds nothing here.
                                    GameCanvas.initNode((short)126, 12, 1, 0, this);

                                    GameObject2.initChild(objectNode, this);
                                    return;
                                }
                            }
                            else
                            {
                                // Tag 38 keeps objectNode in refs[9], a 37-slot MidletMain array
                                // in refs[10], eleven cleared node slots in refs[8], and a tag 21
                                // node built with enabled false in refs[11].
                                GameCanvas.initNode((short)38, 12, 0, 8, this);

                                GameCanvas.initCollections(this);
                                refs[10] = new MidletMain[37];

                                refs[8] = new GameObject[11];

                                refs[9] = objectNode;

                                refs[11] = new GameObject(false, 21);

                                values[5] = -1;
                                values[6] = -1;
                                values[7] = -1;
                                values[4] = 4;

                                for (int i2 = 0; i2 < ((GameObject[])refs[8]).length; i2++)
                                {
                                    ((GameObject[])refs[8])[i2] = null;
                                }

                                TileImage.dispatchOp(this);
                                return;
                            }
                        }
                        else
                        {
                            // Tag 64 asks for 39 refs, two shorts and one value. refs[8] and
                            // refs[5] are not created in this constructor, so the loops below rely
                            // on initChild or initNode having left a node array of at least 16 and
                            // a boolean array of at least 6 there.
                            GameCanvas.initNode((short)64, 39, 2, 1, this);
                            GameObject2.initChild(objectNode, this);

                            refs[34] = TileImage.newGrid(58, 4);

                            refs[38] = new short[58][4];

                            // refs[37] has one three-short row per GameCanvas.rowCount. A rowCount
                            // of 0 gives an empty array, and a negative one throws.
                            int rows = GameCanvas.rowCount;
                            short[][] shortMatrix = new short[rows][];
                            
                            for (int j = 0; j < rows; j++)
                            {
                                shortMatrix[j] = new short[3];
                            }
                            
                            refs[37] = shortMatrix;

                            refs[27] = new TileImage[4];
                            // 8912896 is 136 << 16.
                            values[0] = 8912896;

                            refs[12] = new GameObject(68);

                            refs[13] = new GameObject(68);

                            new GameObject(68);

                            for (int m = 0; m < 16; m++)
                            {
                                ((GameObject[])refs[8])[m] = new GameObject(m, (m >= 16) ? 5 : ((m == 0) ? 0 : (m < 8 ? 1 : ((m == 8) ? 3 : 2))), 23);
                            }

                            for (int n = 0; n < 6; n++)
                            {
                                ((boolean[])refs[5])[n] = false;
                            }

                            // refs[6] is a tag 23 node with values[0] = 5. The 17 is passed as
                            // size, which tag 23 does not store.
                            refs[6] = new GameObject(17, 5, 23);

                            refs[14] = new GameObject(68);

                            new GameObject(100);

                            TileImage.dispatchOp(this);
                            return;
                        }
                    }
                    else
                    {
                        GameCanvas.initNode((short)68, 0, 0, 3, this);
                        values[0] = objectNode.values[0];
                        values[1] = objectNode.values[1];
                        values[2] = objectNode.values[2];
                        return;
                    }
                }
                else
                {
                    // Tag 70 holds sixteen Sprites in refs[0], four rails in refs[1], and a
                    // six-slot array in refs[2] that this constructor does not fill directly;
                    // objectNode goes to refs[3].
                    GameCanvas.initNode((short)70, 4, 0, 8, this);

                    refs[0] = new Sprite[16];
                    refs[2] = new Sprite[6];
                    refs[1] = new Sprite[4];

                    // values[7] and values[1], 65536 and 131072 (1 << 16 and 1 << 17), are passed
                    // as the third argument of rails 1 and 3.
                    values[7] = 65536;
                    values[1] = 131072;
                    refs[3] = objectNode;

                    new GameObject(0, 68);

                    values[5] = 0;
                    values[3] = 0;
                    values[2] = 0;
                    values[4] = 0;

                    for (int i = 0; i < 16; i++)
                    {
                        ((Sprite[])refs[0])[i] = new Sprite(i, 3);
                    }

                    // values[6] is a running id. Starting from v, the four sprites get v + 16 to v
                    // + 19, createPockets sees v + 20, and the field ends at v + 38.
                    values[6] = values[6] + 16;

                    ((Sprite[])refs[1])[0] = new Sprite(values[6]++, 0, 0, 4);

                    ((Sprite[])refs[1])[1] = new Sprite(values[6]++, 1, values[7], 4);

                    ((Sprite[])refs[1])[2] = new Sprite(values[6]++, 2, 0, 4);

                    ((Sprite[])refs[1])[3] = new Sprite(values[6]++, 3, values[1], 4);

                    Sprite[] rails = (Sprite[])refs[1];
                    // The bounds sit 2168 inside each rail's flags: those from rails 0 and 2 move
                    // up, and those from rails 1 and 3 move down. For example, rail 0 at 0 gives
                    // values[4] = 2168; the tag 72 constructor uses the same 2168.
                    values[5] = rails[2].flags + 2168;
                    values[3] = rails[3].flags - 2168;
                    values[2] = rails[1].flags - 2168;
                    values[4] = rails[0].flags + 2168;

                    TileImage.createPockets(values[6], this);

                    values[6] = values[6] + 18;

                    // Building a tag 70 node overwrites GameCanvas.mainNode.values[0] with the
                    // current time cast to int, so this constructor changes state shared with
                    // other code.
                    int seed = (int) GameCanvas.currentTime();
                    int[] mainValues = GameCanvas.mainNode.values;
                    mainValues[0] = seed;

                    TileImage.dispatchOp(this);
                    return;
                }
            }
            else
            {
                // Tag 111 keeps objectNode in refs[2] and sixteen cleared flags in refs[0]. Its
                // refs[1] is a tag 117 node whose refs[0] points back at this node, so the two
                // form a cycle.
                GameCanvas.initNode((short)111, 3, 0, 10, this);

                refs[0] = new boolean[16];
                refs[2] = objectNode;
                values[7] = 4;
                values[8] = 4;
                values[4] = 18;
                values[3] = 0;
                values[5] = 0;

                refs[1] = new GameObject(this, 117);

                for (int i = 0; i < 16; i++)
                {
                    ((boolean[])refs[0])[i] = false;
                }

                TileImage.dispatchOp(this);
                return;
            }
        }
        else
        {
            // Tag 52 keeps objectNode in refs[0] and a 2976-entry array from newIntArray in
            // refs[1]. values[1] and values[2] start at -1, and values[0] keeps whatever initNode
            // left.
            GameCanvas.initNode((short)52, 2, 0, 3, this);

            refs[1] = null;
            refs[0] = objectNode;
            values[1] = -1;
            values[2] = -1;

            refs[1] = TileImage.newIntArray(2976);

            TileImage.dispatchOp(this);
            return;
        }
    }

    /**
     * Type 91 gives tag 91 with setMode(1), type 21 passes enabled to initWithFlag, and any other
     * type gives tag 123. Tags 91 and 123 store enabled in index as 1 or 0.
     */
    public GameObject(boolean enabled, int type)
    {
        if (type != 91)
        {
            if (type != 21)
            {
                GameCanvas.initNode((short)123, 2, 0, 0, this);
                index = (short)(enabled ? 1 : 0);
                return;
            }
            else
            {
                GameCanvas.initNode((short)21, 10, 5, 7, this);
                MidletMain.initWithFlag(enabled, this);
                return;
            }
        }
        else
        {
            GameCanvas.initNode((short)91, 18, 0, 8, this);
            MidletMain.setMode(1, this);
            index = (short)(enabled ? 1 : 0);
        }
    }

    /**
     * Tag 96 keeps new MidletMain objects built from the five texts, in a shuffled order: refs[0]
     * from fourth, refs[1] from first, refs[2] from fifth, refs[3] from second and refs[4] from
     * third. tile is not stored.
     */
    public GameObject(MidletMain first, MidletMain second, MidletMain third, MidletMain fourth, MidletMain fifth, TileImage tile)
    {
        GameCanvas.initNode((short)96, 5, 0, 0, this);
        refs[1] = new MidletMain(first);
        refs[3] = new MidletMain(second);
        refs[2] = new MidletMain(fifth);
        refs[0] = new MidletMain(fourth);
        refs[4] = new MidletMain(third);
    }

    /**
     * Tag 58 keeps first in refs[1] and second in refs[0]; type is not stored.
     */
    public GameObject(MidletMain first, MidletMain second, int type)
    {
        GameCanvas.initNode((short)58, 2, 0, 1, this);
        refs[1] = new MidletMain(first);
        refs[0] = new MidletMain(second);
    }

    /**
     * initEntry fills this tag 35 node from name, kind and size with its flag set to true. The int
     * constructor's type 35 gives tag 127 instead.
     */
    public GameObject(MidletMain name, byte kind, int size)
    {
        GameCanvas.initNode((short)35, 3, 0, 4, this);
        GameCanvas.initEntry(name, kind, size, true, this);
    }
}
