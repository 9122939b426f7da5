/*
 * Turns four text sources into the binary files the game loads: a language string table, a stroke
 * font, one PNG per image, and a layout file of 16-bit words. main first sets the static source
 * and output directories, then runs the stages in a fixed order. The font name and image list read
 * here are handed to Layout, which refers to images by their 1-based position in that list and
 * names the font and images in its trailing name block. Layout parses an indented object tree,
 * top-level holders and events. It emits them as records addressed by handles counted from 260,
 * then patches placeholder words once every target is known. The checks throw
 * IllegalArgumentException, mostly prefixed with the source file and line.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Writes the data files the game loads at run time from the text sources beside this file:
 * layout.txt -> layout.ddl, language.txt -> language.en-US, font.txt -> font7.lf, images.txt -> png/*.png.
 * Run from the repository root: java data/DataGen.java data target/generated-resources/data
 */
public class DataGen {

    static final String LOCALE = "en-US";   // GameUtils.supportedLocales[0]
    static final int STRING_COUNT = 832;     // ids 1..832 (id 0 is built into GameUtils)
    /**
     * Slot 0 of the id table is never filled or written, so writeDdl emits the count 1150 followed
     * by 1149 handles.
     */
    static final int ID_COUNT = 1150;        // ids 1..1149 in the id table
    static final int DDL_VERSION = 302;

    /**
     * Set by main before any stage runs; lines() resolves source names against src and writeFile
     * resolves output names against out.
     */
    static File src;
    static File out;

    public static void main(String[] args) throws Exception {
        // Both directories are relative to the working directory when not given, which is why the
        // tool expects to be run from the repository root.
        src = new File(args.length > 0 ? args[0] : "data");
        out = new File(args.length > 1 ? args[1] : "target/generated-resources/data");
        new File(out, "png").mkdirs();
        // The language table is independent of the other stages. The font and images must be read
        // before Layout, because its name block lists the font name and every image, and image
        // slots follow the order of images.txt.
        writeLanguage();
        Font font = readFont();
        writeFont(font);
        List<Image> images = readImages();
        for (Image im : images) {
            writePng(im);
        }
        new Layout(font.name, images).write();
        System.out.println("DataGen: wrote " + out.getPath());
    }

    /**
     * Reads the whole source as UTF-8. Callers count every returned line, including blank and
     * comment lines, so the numbers in fail messages match the file.
     */
    static List<String> lines(String name) throws IOException {
        List<String> result = new ArrayList<>();
        for (String line : Files.readAllLines(new File(src, name).toPath(), StandardCharsets.UTF_8)) {
            result.add(line.replace("\r", ""));
        }
        return result;
    }

    /**
     * Always throws, so no caller continues past a failed check; imageSlot's trailing return is
     * only there to satisfy the compiler.
     */
    static void fail(String file, int line, String msg) {
        throw new IllegalArgumentException(file + ":" + line + ": " + msg);
    }

    /**
     * Creates parent directories first, so names with a subfolder such as "png/x.png" can be
     * written even if main's mkdirs was skipped.
     */
    static void writeFile(String name, byte[] data) throws IOException {
        File f = new File(out, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write(data);
        }
    }

    // ---------------------------------------------------------------- language

    /** int size, then an index of 832 ints (entry k is at 4k + index[k-1]), then per entry 2 zero bytes and writeUTF. */
    static void writeLanguage() throws IOException {
        // Indexed by id with slot 0 unused; an id that no line defines stays null and is written
        // as an empty string.
        String[] text = new String[STRING_COUNT + 1];
        int n = 0;
        for (String line : lines("language.txt")) {
            n++;
            // A '#' counts as a comment only at the very start of a line; text after the tab may
            // contain '#' freely.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int tab = line.indexOf('\t');
            if (tab < 0) {
                fail("language.txt", n, "expected <id><TAB><text>");
            }
            // A non-numeric id throws NumberFormatException, which is an IllegalArgumentException
            // but carries no file or line prefix.
            int id = Integer.parseInt(line.substring(0, tab).trim());
            if (id < 1 || id > STRING_COUNT) {
                fail("language.txt", n, "id out of range 1.." + STRING_COUNT);
            }
            if (text[id] != null) {
                fail("language.txt", n, "duplicate id " + id);
            }
            // Only the two-character sequence backslash-n becomes a newline. Any further tabs
            // after the first belong to the text.
            text[id] = line.substring(tab + 1).replace("\\n", "\n");
        }
        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        DataOutputStream e = new DataOutputStream(entries);
        int[] pos = new int[STRING_COUNT + 1];
        // pos[k] is the offset of entry k measured from the start of the index, which occupies 4
        // bytes per id. With all ids empty, pos[1] = 3328 and each empty entry takes 4 bytes (two
        // zero bytes plus a zero UTF length), so pos[2] = 3332.
        for (int k = 1; k <= STRING_COUNT; k++) {
            pos[k] = 4 * STRING_COUNT + e.size();
            e.writeShort(0);
            // writeUTF writes a 2-byte length and then modified UTF-8, and throws
            // UTFDataFormatException for text encoding to more than 65535 bytes.
            e.writeUTF(text[k] == null ? "" : text[k]);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(file);
        // The size counts the index and the entries but not this int itself.
        f.writeInt(4 * STRING_COUNT + e.size());
        for (int k = 1; k <= STRING_COUNT; k++) {
            // Stores the offset relative to 4k, so a reader at slot k-1 adds 4k back. In the
            // all-empty example every slot stores 3328 - 4 = 3324, and 3332 - 8 = 3324 as well.
            f.writeInt(pos[k] - 4 * k);
        }
        f.write(entries.toByteArray());
        writeFile("language." + LOCALE, file.toByteArray());
    }

    // ---------------------------------------------------------------- font

    static class Font {
        /**
         * Becomes the .lf file name and the first entry in the layout's name block.
         */
        String name;
        int lineHeight, ascent, baseline, space, strike;
        /**
         * Maps a code point to its stroke bytes from strokes(); writeFont requires the keys to
         * form one unbroken run from 33.
         */
        Map<Integer, byte[]> glyphs = new HashMap<>();
        Map<Integer, String[]> rows = new HashMap<>();
    }

    static Font readFont() throws IOException {
        Font font = new Font();
        int n = 0;
        for (String line : lines("font.txt")) {
            n++;
            // Lines that start with "# " are comments, so a glyph for '#' followed by a space is
            // skipped; that glyph can only be given as U+23.
            if (line.isEmpty() || line.startsWith("# ")) {
                continue;
            }
            int sp = line.indexOf(' ');
            // The key is everything before the first space; the glyph rows or metric list follow
            // it.
            String key = line.substring(0, sp);
            String rest = line.substring(sp + 1).trim();
            if (key.equals("name")) {
                font.name = rest;
            } else if (key.equals("metrics")) {
                // Each token is key=value. An unknown key fails, and a metric never given stays 0
                // in the header.
                for (String kv : rest.split("\\s+")) {
                    String[] p = kv.split("=");
                    int v = Integer.parseInt(p[1]);
                    switch (p[0]) {
                        case "lineHeight": font.lineHeight = v; break;
                        case "ascent": font.ascent = v; break;
                        case "baseline": font.baseline = v; break;
                        case "space": font.space = v; break;
                        case "strike": font.strike = v; break;
                        default: fail("font.txt", n, "unknown metric " + p[0]);
                    }
                }
            } else {
                // A one-character key stands for itself and a U+ key is a hex code point, so "A"
                // and "U+41" name the same glyph. A later line for the same code point replaces
                // the earlier one.
                int c = key.startsWith("U+") ? Integer.parseInt(key.substring(2), 16) : key.charAt(0);
                if (key.length() != 1 && !key.startsWith("U+")) {
                    fail("font.txt", n, "bad character " + key);
                }
                // Rows are separated by '|' and the row index becomes the stroke's y coordinate.
                String[] r = rest.split("\\|");
                font.rows.put(c, r);
                font.glyphs.put(c, strokes(r, n));
            }
        }
        return font;
    }

    /** Each horizontal run of X becomes a stroke x1,y,x2,y; the glyph is shifted so its leftmost ink is at x=0. */
    static byte[] strokes(String[] rows, int line) {
        // 99 acts as "no X seen yet"; if it survives the scan, the glyph has no ink.
        int minX = 99;
        for (String r : rows) {
            int i = r.indexOf('X');
            if (i >= 0 && i < minX) {
                minX = i;
            }
        }
        if (minX == 99) {
            fail("font.txt", line, "a glyph needs at least one X");
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Scans each row for runs of consecutive X. With minX 1, the row "..XX.X" gives the
        // strokes 1,y,2,y and 4,y,4,y, so a lone X becomes a zero-length stroke.
        for (int y = 0; y < rows.length; y++) {
            String r = rows[y];
            int x = 0;
            while (x < r.length()) {
                if (r.charAt(x) != 'X') {
                    x++;
                    continue;
                }
                int x2 = x;
                while (x2 + 1 < r.length() && r.charAt(x2 + 1) == 'X') {
                    x2++;
                }
                // ByteArrayOutputStream.write keeps only the low 8 bits of each value.
                b.write(x - minX);
                b.write(y);
                b.write(x2 - minX);
                b.write(y);
                x = x2 + 1;
            }
        }
        return b.toByteArray();
    }

    /** Header (9 bytes, int dataLen, int glyphCount, 1 byte), then the glyphs for chars 33.. each ended by 127. */
    static void writeFont(Font font) throws IOException {
        // Extends last while the next code point has a glyph. With glyphs for 33..126, last is 126
        // and the count 94 matches the map size. Adding U+20 makes the size 95 and the check
        // fails.
        int first = 33;
        int last = first;
        while (font.glyphs.containsKey(last + 1)) {
            last++;
        }
        // Together these require the keys to be exactly 33..last with nothing outside that run,
        // and to reach at least 'z' (122). An empty map fails because 0 differs from 1.
        if (font.glyphs.size() != last - first + 1 || last < 'z') {
            throw new IllegalArgumentException("font.txt: glyphs must run without gaps from '!' (33); found up to " + last);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Each glyph's strokes are followed by 127 as the end marker, in code-point order, so the
        // reader locates glyphs by counting markers.
        for (int c = first; c <= last; c++) {
            data.write(font.glyphs.get(c));
            data.write(127);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(file);
        // The nine header bytes are: zero, lineHeight, ascent, baseline, space, strike, zero, the
        // y offset, and zero. writeByte keeps only the low 8 bits of each metric.
        f.writeByte(0);
        f.writeByte(font.lineHeight);
        f.writeByte(font.ascent);
        f.writeByte(font.baseline);
        f.writeByte(font.space);
        f.writeByte(font.strike);
        f.writeByte(0);
        f.writeByte(0);      // y offset
        f.writeByte(0);
        // The data length covers only the glyph bytes and markers, not the header.
        f.writeInt(data.size());
        f.writeInt(last - first + 1);
        f.writeByte(0);
        f.write(data.toByteArray());
        writeFile(font.name + ".lf", file.toByteArray());
    }

    // ---------------------------------------------------------------- images

    static class Image {
        /**
         * Used both for the PNG file name under png/ and as the name images are referenced by in
         * layout.txt.
         */
        String name;
        int color;
        String[] rows;
    }

    static List<Image> readImages() throws IOException {
        List<Image> list = new ArrayList<>();
        int n = 0;
        for (String line : lines("images.txt")) {
            n++;
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Splitting on whitespace means the rows token cannot contain spaces; '.' or any other
            // non-X character serves as background.
            String[] t = line.trim().split("\\s+");
            if (t.length != 4 || !t[0].equals("image")) {
                fail("images.txt", n, "expected: image <name> <RRGGBB> <rows>");
            }
            Image im = new Image();
            im.name = t[1];
            // The colour is parsed as hex and later ORed with an opaque alpha.
            im.color = Integer.parseInt(t[2], 16);
            im.rows = t[3].split("\\|");
            list.add(im);
        }
        // Layout image slots and the name block assume at least one image.
        if (list.isEmpty()) {
            throw new IllegalArgumentException("images.txt: the layout needs at least one image name");
        }
        return list;
    }

    static void writePng(Image im) throws IOException {
        // Width is the longest row and height is the row count.
        int w = 0;
        for (String r : im.rows) {
            w = Math.max(w, r.length());
        }
        // A new ARGB image starts fully transparent, so short rows and non-X characters stay
        // clear, while X pixels get alpha 0xFF.
        BufferedImage b = new BufferedImage(w, im.rows.length, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < im.rows.length; y++) {
            for (int x = 0; x < im.rows[y].length(); x++) {
                if (im.rows[y].charAt(x) == 'X') {
                    b.setRGB(x, y, 0xFF000000 | im.color);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(b, "png", png);
        writeFile("png/" + im.name + ".png", png.toByteArray());
    }

    // ---------------------------------------------------------------- layout

    static class Layout {
        /**
         * These opcode values are written as words into event records; END closes every record
         * that emitEvent and write() build.
         */
        static final int OP_START = 1, OP_SHOW = 4, OP_COPY = 5, OP_STORE = 10, OP_HIDE = 13, OP_CALL = 14,
                OP_COMPARE = 17, OP_SEND = 18, END = 9;
        static final int T_BOX = 1, T_TEXT = 2, T_SHAPE = 4, T_EDIT = 6, T_TBOX = 7;
        /**
         * Set in an object's first word to mark it hidden. show and hide sub-events pass the same
         * bit as their operand.
         */
        static final int HIDDEN = 0x100;

        final String fontName;
        final List<Image> images;
        final List<Short> data = new ArrayList<>();          // shortData from index 260 on
        final int[] ids = new int[ID_COUNT];                  // id -> handle
        final Map<String, Integer> named = new HashMap<>();   // @name -> handle
        /**
         * Kept only so that a duplicate id can report the line of its first definition.
         */
        final Map<Integer, Integer> idLine = new HashMap<>();
        /**
         * pendingEvents and pendingLines are parallel lists, as are the three pendingRef lists
         * below. Entries at the same index belong together.
         */
        final List<String[]> pendingEvents = new ArrayList<>();
        final List<Integer> pendingLines = new ArrayList<>();
        final List<Integer> pendingTargets = new ArrayList<>(); // handles of words that hold @name or id refs
        final List<String> pendingRefs = new ArrayList<>();
        final List<Integer> pendingRefLines = new ArrayList<>();
        /**
         * The source line that fail() reports; each emit step sets it before writing so errors
         * point at the right layout line.
         */
        int line;

        Layout(String fontName, List<Image> images) {
            this.fontName = fontName;
            this.images = images;
        }

        /**
         * The handle of the next word to be written: its index in the final short array, where the
         * layout starts at 260.
         */
        int here() {
            return 260 + data.size();
        }

        void put(int v) {
            // Accepts both signed and unsigned 16-bit values. The cast keeps the bit pattern, so
            // put(40000) stores -25536, which has the same bits 0x9C40.
            if (v < -32768 || v > 65535) {
                fail("layout.txt", line, "value out of range: " + v);
            }
            data.add((short) v);
        }

        void set(int handle, int v) {
            // Overwrites an already written word, used to patch placeholders; the handle must be
            // 260 or more and below here().
            data.set(handle - 260, (short) v);
        }

        /**
         * One parsed layout line: its indent, whitespace-split tokens, source line and, for boxes,
         * its child lines.
         */
        static class Node {
            int indent;
            String[] t;
            int line;
            List<Node> kids = new ArrayList<>();
        }

        void write() throws IOException {
            // parse: tree objects, holders and events
            Node root = new Node();
            // Indent -1 keeps the root below every real line, so the stack-popping loop never
            // removes it.
            root.indent = -1;
            List<Node> stack = new ArrayList<>();
            stack.add(root);
            List<Node> holders = new ArrayList<>();
            int n = 0;
            for (String raw : lines("layout.txt")) {
                n++;
                String s = raw;
                // Everything from the first '#' is dropped, so no layout token can contain '#'.
                int hash = s.indexOf('#');
                if (hash >= 0) {
                    s = s.substring(0, hash);
                }
                if (s.trim().isEmpty()) {
                    continue;
                }
                int indent = 0;
                // Only spaces count toward indentation; a tab ends the indent.
                while (s.charAt(indent) == ' ') {
                    indent++;
                }
                Node node = new Node();
                node.indent = indent;
                node.t = s.trim().split("\\s+");
                node.line = n;
                String kind = node.t[0];
                // Events and holders live outside the object tree and must sit at indent 0; they
                // are emitted after the tree.
                if (kind.equals("event")) {
                    if (indent != 0) {
                        fail("layout.txt", n, "events are not nested");
                    }
                    pendingEvents.add(node.t);
                    pendingLines.add(n);
                    continue;
                }
                if (kind.equals("hold")) {
                    if (indent != 0) {
                        fail("layout.txt", n, "holders are not nested");
                    }
                    holders.add(node);
                    continue;
                }
                // Pops until the top of the stack is less indented, so the new line becomes a
                // child of the nearest shallower line. A line back at indent 0 returns to the
                // root.
                while (stack.get(stack.size() - 1).indent >= indent) {
                    stack.remove(stack.size() - 1);
                }
                Node parent = stack.get(stack.size() - 1);
                // Only the root and boxes may hold other objects; any other parent fails.
                if (parent != root && !parent.t[0].equals("box")) {
                    fail("layout.txt", n, "only a box can hold other objects");
                }
                parent.kids.add(node);
                stack.add(node);
            }
            // emit: root object at 260, then the tree depth first
            line = 0;
            // The root is emitted first with empty data, so its handle is exactly 260. It has no
            // id, position or hidden flag.
            emitBox(root, true);
            for (Node h : holders) {
                line = h.line;
                // Each holder becomes a hidden image-holder word, then a zero, then its numbers,
                // padded to 16 words. "hold @x 5 6" gives the flags, 0, 5, 6 and twelve zeros.
                int handle = here();
                bind(h.t[1], handle);
                put(T_BOX | 0x200 | HIDDEN);
                put(0);
                for (int i = 2; i < h.t.length; i++) {
                    put(Integer.parseInt(h.t[i]));
                }
                for (int i = h.t.length; i < 16; i++) {
                    put(0);
                }
            }
            // Events follow all objects and holders, so their handles are always above the tree's.
            for (int i = 0; i < pendingEvents.size(); i++) {
                line = pendingLines.get(i);
                emitEvent(pendingEvents.get(i));
            }
            // every id nothing defines shares one record that is both a harmless object and an instant no-op event
            int noop = here();
            // Built like an event's main record: START, one target, duration 1, four zeros, 1, its
            // own handle as the target, no ops, END, then six zeros, for 16 words in all.
            put(OP_START);
            put(1);
            put(1);
            put(0);
            put(0);
            put(0);
            put(0);
            put(1);
            put(noop);
            put(END);
            for (int i = 0; i < 6; i++) {
                put(0);
            }
            // References are resolved only now, after every object and event is bound, so
            // sub-events may name ones defined later. This happens before the noop fill, so a
            // reference to an id nothing defines still fails.
            for (int i = 0; i < pendingTargets.size(); i++) {
                line = pendingRefLines.get(i);
                set(pendingTargets.get(i), resolve(pendingRefs.get(i)));
            }
            int defined = 0;
            // Every id left unbound points at the noop record, so the written table has no zero
            // handles.
            for (int id = 1; id < ID_COUNT; id++) {
                if (ids[id] == 0) {
                    ids[id] = noop;
                } else {
                    defined++;
                }
            }
            // The total word count must fit a signed short, because writeDdl stores it in one.
            if (here() > 32767) {
                throw new IllegalArgumentException("layout.txt: the layout is too big (" + here() + " shorts)");
            }
            writeDdl();
            System.out.println("DataGen: layout " + here() + " shorts, " + defined + " ids defined");
        }

        void bind(String id, int handle) {
            if (id.equals("-")) {
                return;
            }
            if (id.startsWith("@")) {
                if (named.put(id, handle) != null) {
                    fail("layout.txt", line, "duplicate name " + id);
                }
                return;
            }
            int v = Integer.parseInt(id);
            if (v < 1 || v >= ID_COUNT) {
                fail("layout.txt", line, "id out of range " + v);
            }
            if (ids[v] != 0) {
                fail("layout.txt", line, "id " + v + " already defined at line " + idLine.get(v));
            }
            ids[v] = handle;
            idLine.put(v, line);
        }

        int resolve(String ref) {
            // A numeric reference reads the id table directly, where 0 still means unbound at
            // resolve time.
            Integer h = ref.startsWith("@") ? named.get(ref) : Integer.valueOf(ids[Integer.parseInt(ref)]);
            if (h == null || h == 0) {
                fail("layout.txt", line, "unknown object " + ref);
            }
            return h;
        }

        /**
         * Writes a zero placeholder at the current handle and records it with the reference text
         * and line, so write() can patch in the resolved handle.
         */
        void ref(String r) {
            pendingTargets.add(here());
            pendingRefs.add(r);
            pendingRefLines.add(line);
            put(0);
        }

        /**
         * Matches any token, including positional ones, so a value spelled exactly like the flag
         * also sets it.
         */
        static boolean flag(String[] t, String f) {
            for (String s : t) {
                if (s.equals(f)) {
                    return true;
                }
            }
            return false;
        }

        int num(String[] t, int i) {
            if (i >= t.length) {
                fail("layout.txt", line, "missing value " + i + " for " + t[0]);
            }
            return Integer.parseInt(t[i]);
        }

        /**
         * Requires exactly six characters, then parses them as hex.
         */
        int color(String[] t, int i) {
            if (i >= t.length || t[i].length() != 6) {
                fail("layout.txt", line, "expected a colour RRGGBB at " + i);
            }
            return Integer.parseInt(t[i], 16);
        }

        void putColor(int rgb) {
            // Splits a 24-bit colour into its low 15 bits and the remaining high bits, so both
            // words stay positive. For example, 0xFF8000 becomes 0 and 511.
            put(rgb & 0x7FFF);
            put(rgb >> 15);
        }

        /**
         * Slots are 1-based positions in images.txt order, leaving 0 to mean "no image".
         */
        int imageSlot(String name) {
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).name.equals(name)) {
                    return i + 1;
                }
            }
            fail("layout.txt", line, "unknown image " + name);
            return 0;
        }

        /** Type 1 container: [flags|1, image 0, x, y, children, anchor 0, child handles...]. */
        void emitBox(Node node, boolean isRoot) {
            // Record layout: flags, image 0, x, y, child count, 0, then one handle per child.
            // Tokens are "box ID x y [hidden]".
            line = node.line;
            int handle = here();
            if (!isRoot) {
                bind(node.t[1], handle);
            }
            // The root is never hidden; other boxes take HIDDEN only from a "hidden" token.
            put(T_BOX | (!isRoot && flag(node.t, "hidden") ? HIDDEN : 0));
            put(0);
            put(isRoot ? 0 : num(node.t, 2));
            put(isRoot ? 0 : num(node.t, 3));
            put(node.kids.size());
            put(0);
            // Child handles are reserved as zeros first, because a child's handle is known only
            // when its record starts.
            int first = here();
            for (int i = 0; i < node.kids.size(); i++) {
                put(0);
            }
            // Each placeholder gets here() just before the child is emitted, so it points at the
            // child's first word. The children, and their own subtrees, follow the parent depth
            // first.
            for (int i = 0; i < node.kids.size(); i++) {
                set(first + i, here());
                emitObject(node.kids.get(i));
            }
        }

        void emitObject(Node node) {
            line = node.line;
            String[] t = node.t;
            // Computed once and ORed into the first word of every kind below except box, which
            // takes its flag in emitBox.
            int hidden = flag(t, "hidden") ? HIDDEN : 0;
            switch (t[0]) {
                case "box":
                    emitBox(node, false);
                    return;
                case "img": {   // type 1 image holder without children: [0x200|1, image, x, y]
                    bind(t[1], here());
                    put(T_BOX | 0x200 | hidden);
                    // The optional fifth token names an image; "-", "hidden" or no token leaves
                    // slot 0.
                    put(t.length > 4 && !t[4].equals("-") && !t[4].equals("hidden") ? imageSlot(t[4]) : 0);
                    put(num(t, 2));
                    put(num(t, 3));
                    return;
                }
                case "text": {  // type 2: [flags|2, x, y, w, h, font, colour lo, hi, slot, align, spacing-2]
                    bind(t[1], here());
                    put(T_TEXT | hidden | (flag(t, "shadow") ? 0x400 : 0));
                    put(num(t, 2));
                    put(num(t, 3));
                    put(num(t, 4));
                    put(num(t, 5));
                    // Text, edit and tbox records always write 1 in the font word; the layout
                    // names only one font.
                    put(1);
                    putColor(color(t, 7));
                    put(num(t, 6));
                    // Tokens are "text ID x y w h slot colour [flags]". center wins over right.
                    // "center multi" gives 2|0x40 = 66, and "right vcenter" gives 4|16 = 20.
                    put((flag(t, "center") ? 2 : flag(t, "right") ? 4 : 0) | (flag(t, "vcenter") ? 16 : 0) | (flag(t, "multi") ? 0x40 : 0));
                    put(0);
                    return;
                }
                case "fill":
                case "frame":
                case "oval":
                case "ring": {  // type 4 shape, kind in the high bits: [kind<<11|4, x1, y1, x2, y2, colour lo, hi, arc start, arc length, 0, 0]
                    // Maps frame to 1, fill to 2, ring to 3 and oval to 4. A hidden ring's first
                    // word is (3<<11)|4|0x100 = 6404.
                    int kind = t[0].equals("frame") ? 1 : t[0].equals("fill") ? 2 : t[0].equals("ring") ? 3 : 4;
                    bind(t[1], here());
                    put((kind << 11) | T_SHAPE | hidden);
                    put(num(t, 2));
                    put(num(t, 3));
                    put(num(t, 4));
                    put(num(t, 5));
                    putColor(color(t, 6));
                    put(0);
                    // Rings and ovals get a full 360-degree arc; frames and fills get 0.
                    put(kind >= 3 ? 360 : 0);
                    put(0);
                    put(0);
                    return;
                }
                case "edit": {  // type 6: [flags|6, x, y, w, h, font, colour lo, hi, max length, box slot 0]
                    bind(t[1], here());
                    put(T_EDIT | hidden);
                    put(num(t, 2));
                    put(num(t, 3));
                    put(num(t, 4));
                    put(num(t, 5));
                    put(1);
                    putColor(color(t, 7));
                    put(num(t, 6));
                    put(0);
                    return;
                }
                case "tbox": {  // type 7: [flags|7, x, y, w, h, font, colour lo, hi, slot, align, spacing-2, box slot 0, 0, 0]
                    bind(t[1], here());
                    put(T_TBOX | hidden);
                    put(num(t, 2));
                    put(num(t, 3));
                    put(num(t, 4));
                    put(num(t, 5));
                    put(1);
                    putColor(color(t, 7));
                    put(num(t, 6));
                    // Bit 32 is always set for tbox, so "center" gives 34 here.
                    put((flag(t, "center") ? 2 : flag(t, "right") ? 4 : 0) | 32);
                    put(0);
                    put(0);
                    put(0);
                    put(0);
                    return;
                }
                default:
                    fail("layout.txt", line, "unknown object kind " + t[0]);
            }
        }

        /**
         * event ID [time=MS] op ; op ; ...   The event is a timer root on itself; show/hide/sety each run a small
         * sub-event (a timer on the listed objects with one op) through CallSub; copy and send run in the chain.
         * With time=MS the ops after "then" wait until the timer has run MS milliseconds.
         */
        void emitEvent(String[] t) {
            // The event binds its id to the start of its main record, which lists the event itself
            // as its one target.
            int handle = here();
            bind(t[1], handle);
            int start = 2;
            int duration = 1;
            if (t.length > 2 && t[2].startsWith("time=")) {
                // Milliseconds become units of 8 with a minimum of 1. time=1000 gives 125, and
                // time=10 gives 1, which 'then' rejects as if no time were given.
                duration = Math.max(1, Integer.parseInt(t[2].substring(5)) / 8);
                start = 3;
            }
            List<List<String>> ops = new ArrayList<>();
            List<String> cur = new ArrayList<>();
            // Ops are split on standalone ";" tokens, so a semicolon must be separated by spaces;
            // empty ops between adjacent semicolons are dropped.
            for (int i = start; i < t.length; i++) {
                if (t[i].equals(";")) {
                    if (!cur.isEmpty()) {
                        ops.add(cur);
                    }
                    cur = new ArrayList<>();
                } else {
                    cur.add(t[i]);
                }
            }
            if (!cur.isEmpty()) {
                ops.add(cur);
            }
            // the main record; sub-event handles are filled in after it
            put(OP_START);
            // Words after START are: target count 1, duration, four zeros, 1, and the single
            // target. Sub-events use the same shape with their own counts.
            put(1);
            put(duration);
            put(0);
            put(0);
            put(0);
            put(0);
            put(1);
            put(handle);
            List<int[]> subs = new ArrayList<>();   // {word to patch, op index}
            for (int k = 0; k < ops.size(); k++) {
                List<String> op = ops.get(k);
                String name = op.get(0);
                switch (name) {
                    case "show":
                    case "hide":
                    case "sety":
                        // Emits CALL, 1 and a zero placeholder; the sub-event's handle is patched
                        // in after this record's END.
                        put(OP_CALL);
                        put(1);
                        subs.add(new int[] {here(), k});
                        put(0);
                        break;
                    case "copy":
                        put(OP_COPY);
                        // copy and send operands are written as plain numbers, not resolved as
                        // object references.
                        put(Integer.parseInt(op.get(1)));
                        put(Integer.parseInt(op.get(2)));
                        break;
                    case "send":
                        // Each operand gets its own SEND pair. For example, "send 7 8" writes SEND
                        // 7 SEND 8.
                        for (int i = 1; i < op.size(); i++) {
                            put(OP_SEND);
                            put(Integer.parseInt(op.get(i)));
                        }
                        break;
                    case "then":
                        if (duration == 1) {
                            fail("layout.txt", line, "'then' needs time=MS");
                        }
                        // Writes COMPARE with operands -1 and 32767 in the chain, so a 'then' on
                        // an event without time= is rejected.
                        put(OP_COMPARE);
                        put(-1);
                        put(32767);
                        break;
                    case "nop":
                        break;
                    default:
                        fail("layout.txt", line, "unknown event op " + name);
                }
            }
            put(END);
            // Sub-event records follow the main record's END in op order. "event 5 show @a @b ;
            // send 7 8" writes a 17-word main record, then a 14-word sub-event targeting @a and
            // @b.
            for (int[] s : subs) {
                List<String> op = ops.get(s[1]);
                set(s[0], here());
                // For sety, the first operand is the value, so targets start one token later.
                int first = op.get(0).equals("sety") ? 2 : 1;
                int count = op.size() - first;
                if (count < 1) {
                    fail("layout.txt", line, op.get(0) + " needs objects");
                }
                // The target count is the number of listed objects and the duration is always 1;
                // the targets are reserved through ref() and resolved at the end of write().
                put(OP_START);
                put(count);
                put(1);
                put(0);
                put(0);
                put(0);
                put(0);
                put(1);
                for (int i = first; i < op.size(); i++) {
                    ref(op.get(i));
                }
                if (op.get(0).equals("show")) {
                    put(OP_SHOW);
                    put(HIDDEN);
                    put(0);
                } else if (op.get(0).equals("hide")) {
                    put(OP_HIDE);
                    put(HIDDEN);
                    put(0);
                } else {
                    // sety writes STORE with the value, 3 and 0.
                    put(OP_STORE);
                    put(Integer.parseInt(op.get(1)));
                    put(3);
                    put(0);
                }
                put(END);
            }
        }

        void writeDdl() throws IOException {
            // Called only after every placeholder is patched, so the array holds final handles.
            int shortCount = here();
            short[] shorts = new short[shortCount];
            // Words 0..255 stay zero. Words 256..259 hold the total count, the version, the image
            // count and zero, which is why the layout data starts at 260.
            shorts[256] = (short) shortCount;
            shorts[257] = DDL_VERSION;
            shorts[258] = (short) images.size();
            shorts[259] = 0;
            for (int i = 0; i < data.size(); i++) {
                shorts[260 + i] = data.get(i);
            }
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            DataOutputStream f = new DataOutputStream(file);
            // The count is written twice before the words themselves.
            f.writeShort(shortCount);
            f.writeShort(shortCount);
            for (short s : shorts) {
                f.writeShort(s);
            }
            // Handles follow for ids 1..1149 in order, each pointing at an object, an event or the
            // noop record.
            f.writeShort(ID_COUNT);
            for (int id = 1; id < ID_COUNT; id++) {
                f.writeShort(ids[id]);
            }
            // no sub-images: nothing for the sub-image sources and rectangles
            // byte block: 2 count bytes (count = b0*128 + b1, both included), font count, sound count, names
            ByteArrayOutputStream names = new ByteArrayOutputStream();
            // One font and zero sounds, then the font name before the images, matching the order
            // in which slots are numbered.
            names.write(1);
            names.write(0);
            nameEntry(names, fontName);
            for (Image im : images) {
                nameEntry(names, "png/" + im.name);
            }
            // The count includes the two count bytes themselves and is written high 7 bits first.
            // For a 5-letter font name and the image "png/logo", the sizes are 2+8+11 = 21 names
            // bytes, so the count is 23, written as bytes 0 and 23.
            int byteCount = names.size() + 2;
            if (byteCount >= 128 * 128) {
                throw new IllegalArgumentException("too many names");
            }
            f.writeByte(byteCount >> 7);
            f.writeByte(byteCount & 127);
            f.write(names.toByteArray());
            // image hot spots: 2 shorts per image (count written low 7 bits first), then one replacement short each
            int offsets = 2 * images.size();
            // This count goes low 7 bits first, the opposite order to the name block. For 100
            // images, 200 words are written as bytes 72 and 1.
            f.writeByte(offsets & 127);
            f.writeByte(offsets >> 7);
            for (int i = 0; i < offsets; i++) {
                f.writeShort(0);
            }
            for (int i = 0; i < images.size(); i++) {
                f.writeShort(0);
            }
            f.writeShort(0);   // save locations
            f.writeShort(0);   // debug offsets
            writeFile("layout.ddl", file.toByteArray());
        }

        static void nameEntry(ByteArrayOutputStream b, String name) {
            // Each entry is a length byte, two zero bytes and the ASCII bytes. Characters outside
            // ASCII become '?', and the length keeps only its low 8 bits.
            byte[] ascii = name.getBytes(StandardCharsets.US_ASCII);
            b.write(ascii.length);
            b.write(0);
            b.write(0);
            b.write(ascii, 0, ascii.length);
        }
    }
}
