/*
 * Generates the game's placeholder resource files as a one-shot command-line program whose main
 * writes each output in turn. Images are filled AWT rectangles saved as PNG. Sprite sheets are
 * built by Spr from lists of rectangles, fonts are rendered from a TrueType file into glyph sheets
 * plus metric tables, tunes become standard MIDI files, and the texts are checked and packed per
 * language. Most outputs are wrapped by pack into one container of length-prefixed entries, so the
 * entry order in main fixes the index each resource is read under. A failure in any step throws
 * out of main and leaves the files already written in place.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Writes the game's placeholder resources into src/main/resources. Run from the repository
 * root: {@code java tools/MakeResources.java}. Needs DejaVu Sans Bold (Debian's
 * fonts-dejavu-core). The layouts are the ones Assets, Sprite and GameUtil read.
 */
public class MakeResources {

    /**
     * Relative path, resolved against the working directory the program is started from.
     */
    static final Path OUT = Path.of("src/main/resources");
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";

    /**
     * The order of the write calls matters only for the console output, but the order of arguments
     * inside each pack call is the entry index of that resource.
     */
    public static void main(String[] args) throws Exception {
        Files.createDirectories(OUT);
        write("butterfly_logo.png", png(box(160, 80, 0xe08030)));
        // Package 0 holds three copies of the same ASCII bytes, so all three entries are
        // identical.
        byte[] midi = "audio/midi".getBytes(StandardCharsets.US_ASCII);
        write("0", pack(midi, midi, midi));
        // Package 1 holds seven sprite sheets, in the order of the array built at the end of
        // sprites().
        write("1", pack(sprites()));
        // /2: 0 menu, 1 level intro, 2..4 play (modes 0-2 and 9, 3-5, 6-8), 5 title; 6 menu item bar
        int[] backgrounds = {0x203060, 0x402050, 0x1e3a1e, 0x3a2e1a, 0x1a2a40, 0x502020};
        // Seven entries: the six full-screen 240x320 backgrounds from the loop, then the narrower
        // bar at index 6.
        byte[][] images = new byte[7][];
        for (int i = 0; i < 6; i++) {
            images[i] = png(box(240, 320, backgrounds[i]));
        }
        images[6] = png(box(200, 24, 0x5060a0));
        write("2", pack(images));
        // Throws if the font file is missing or unreadable, after the earlier files have already
        // been written.
        Font dejavu = Font.createFont(Font.TRUETYPE_FONT, new File(FONT));
        byte[][] small = font(dejavu.deriveFont(12f));
        byte[][] large = font(dejavu.deriveFont(16f));
        // Each font() result is {sheet PNG, metrics}, so package 3 gets the two sheets and package
        // 4 their metrics, both in the order small then large.
        write("3", pack(small[0], large[0]));
        write("4", pack(small[1], large[1]));
        // /5: 0 the music of play (loops), 1 the jingle, 2 the game-over tune
        write("5", pack(midi(1, 80, 67, 71, 74, 71, 72, 76, 79, 76, 74, 71, 67, 71, 69, 72, 76, 72,
                        71, 74, 67, 62, 64, 66, 67, 0),
                midi(1, 11, 72, 76, 79, 84), midi(2, 19, 67, 63, 60, 55)));
        // Written as is, not through pack: texts() already frames each language with its own
        // length.
        write("Package_Text", texts());
    }

    /**
     * Files.write with no options creates the file or truncates an existing one, so each run
     * replaces the previous output.
     */
    static void write(String name, byte[] data) throws IOException {
        Files.write(OUT.resolve(name), data);
        System.out.println(name + ": " + data.length + " bytes");
    }

    /** A package: entry count, then each entry as an int length and its bytes (big-endian). */
    static byte[] pack(byte[]... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Big-endian, via DataOutputStream. For example, three 10-byte entries give 2 + 3 × (4 +
        // 10) = 44 bytes. The count must fit in 16 bits.
        out.writeShort(entries.length);
        for (byte[] e : entries) {
            out.writeInt(e.length);
            out.write(e);
        }
        return bytes.toByteArray();
    }

    /**
     * TYPE_INT_RGB has no alpha, so the box is fully opaque.
     */
    static BufferedImage box(int w, int h, int rgb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return image;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- Sprites ----

    /** A piece {w, h, rgb, dx, dy}: a w x h rectangle with its top left at (dx, dy). */
    static int[] at(int w, int h, int rgb, int dx, int dy) {
        return new int[] {w, h, rgb, dx, dy};
    }

    static int[] mid(int w, int h, int rgb) {
        // Centres the rectangle on the origin. With an odd size, integer division puts the extra
        // pixel on the right or bottom: w = 5 gives dx = -2, covering -2..2.
        return at(w, h, rgb, -w / 2, -h / 2);
    }

    /** A dark 4x4 mark at the front of a size x size box; dir 0 up, 1 down, 2 right, 3 left. */
    static int[] nose(int size, int dir) {
        // For size 16: front = 2. Up gives (-2, -6), covering y -6..-3 in a box spanning -8..7, so
        // the mark sits 2 px inside the top edge. Down gives (-2, 2), covering y 2..5, 2 px inside
        // the bottom edge.
        int front = size / 2 - 6;
        int[][] xy = {{-2, -front - 4}, {-2, front}, {front, -2}, {-front - 4, -2}};
        return at(4, 4, 0x202020, xy[dir][0], xy[dir][1]);
    }

    /** A sprite sheet being built: each distinct rectangle becomes one module. */
    static class Spr {
        /**
         * Each frame is an array of pieces from at(); each anim is a list of frame indices. Both
         * are written in the order they were added, so that order is the index the frames and
         * anims are read under.
         */
        final List<int[][]> frames = new ArrayList<>();
        final List<int[]> anims = new ArrayList<>();

        Spr frame(int[]... pieces) {
            frames.add(pieces);
            return this;
        }

        Spr anim(int... f) {
            anims.add(f);
            return this;
        }

        byte[] bytes() throws IOException {
            // Keyed by (w, h, rgb) only: identical rectangles placed at different offsets share
            // one module, and the offset stays with the piece in its frame.
            Map<List<Integer>, Integer> index = new LinkedHashMap<>();
            for (int[][] f : frames) {
                for (int[] p : f) {
                    // putIfAbsent with index.size() numbers modules 0, 1, 2 … in first-seen order.
                    // In the hunters sheet, the red 16x16 body and the dark 4x4 nose get one id
                    // each, reused by all four red frames.
                    index.putIfAbsent(List.of(p[0], p[1], p[2]), index.size());
                }
            }
            // Shelf packing: modules left to right, a new row when the width is used up.
            int width = 128;
            // The sheet is at least 128 px wide and is widened to the widest module, so every
            // module fits on some row.
            for (List<Integer> m : index.keySet()) {
                width = Math.max(width, m.get(0));
            }
            List<int[]> places = new ArrayList<>();
            int x = 0, y = 0, rowHeight = 0;
            for (List<Integer> m : index.keySet()) {
                // A module that would cross the right edge starts a new row below the tallest
                // module of the current row. With width 128, a 96-wide module at x = 0 followed by
                // a 100-wide one puts the second at (0, 96) when the first is 96 tall.
                if (x + m.get(0) > width) {
                    x = 0;
                    y += rowHeight;
                    rowHeight = 0;
                }
                // places follows the same keySet order as the ids, so places.get(i) is module i.
                // The bytes written below rely on this.
                places.add(new int[] {x, y, m.get(0), m.get(1), m.get(2)});
                x += m.get(0);
                rowHeight = Math.max(rowHeight, m.get(1));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Number of sheet images that follow: exactly the two palettes drawn in the loop.
            out.writeByte(2);
            for (int palette = 0; palette < 2; palette++) {
                // The final height is the last row's y plus its height, since rowHeight is never
                // added for the last row inside the loop.
                byte[] sheet = png(sheet(places, width, y + rowHeight, palette == 1));
                out.writeInt(sheet.length);
                out.write(sheet);
            }
            // Only x, y, w and h are written per module; the colour exists only as pixels in the
            // sheet images.
            out.writeShort(places.size());
            for (int[] r : places) {
                for (int i = 0; i < 4; i++) {
                    out.writeShort(r[i]);
                }
            }
            // Per frame: piece count, then module id, dx and dy as signed 16-bit values, so
            // negative offsets from mid() survive.
            out.writeShort(frames.size());
            for (int[][] f : frames) {
                out.writeShort(f.length);
                for (int[] p : f) {
                    out.writeShort(index.get(List.of(p[0], p[1], p[2])));
                    out.writeShort(p[3]);
                    out.writeShort(p[4]);
                }
            }
            // Per anim: length, then frame indices, which refer to the frames list above.
            out.writeShort(anims.size());
            for (int[] a : anims) {
                out.writeShort(a.length);
                for (int f : a) {
                    out.writeShort(f);
                }
            }
            return bytes.toByteArray();
        }

        /** Each module filled with its colour and a darker 1px border; palette 1 is lighter. */
        static BufferedImage sheet(List<int[]> places, int w, int h, boolean light) {
            // ARGB, so sheet areas not covered by any module stay transparent.
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            for (int[] r : places) {
                Color c = new Color(r[4]);
                if (light) {
                    // Moves each channel halfway to white: a red value of 0x40 becomes (64 + 255)
                    // / 2 = 159.
                    c = new Color((c.getRed() + 255) / 2, (c.getGreen() + 255) / 2, (c.getBlue() + 255) / 2);
                }
                g.setColor(c);
                g.fillRect(r[0], r[1], r[2], r[3]);
                // Modules 4 px or less on a side get no border. drawRect is given w - 1 and h - 1
                // so the outline stays inside the module's own pixels.
                if (r[2] > 4 && r[3] > 4) {
                    g.setColor(c.darker());
                    g.drawRect(r[0], r[1], r[2] - 1, r[3] - 1);
                }
            }
            g.dispose();
            return image;
        }
    }

    static byte[][] sprites() throws IOException {
        // 0 hunters: frame 0 plain, 1..12 food kind x direction, 13..15 the burst
        int[] kinds = {0xd03030, 0x3878e8, 0x40a0a0};
        // Frame 0 is the plain grey body. For kind k and direction d, the frame is 1 + 4k + d:
        // kind 1 facing right is frame 7.
        Spr hunters = new Spr().frame(mid(16, 16, 0x909090));
        for (int k = 0; k < 3; k++) {
            for (int d = 0; d < 4; d++) {
                hunters.frame(mid(16, 16, kinds[k]), nose(16, d));
            }
        }
        // Burst frames 13, 14 and 15 grow 8, 16 and 24 px. Anim 0 plays them out and back in via
        // frame 14.
        hunters.frame(mid(8, 8, 0xffffa0)).frame(mid(16, 16, 0xffffa0)).frame(mid(24, 24, 0xffffa0));
        hunters.anim(13, 14, 15, 14);
        // Anims 1..12 each hold one frame, so anim a shows frame a.
        for (int a = 1; a <= 12; a++) {
            hunters.anim(a);
        }

        // 1 items: frame = type (1 pellet, 2 heart, 3 box, 4 skull, 5 freeze, 6 power, 7 star)
        int[] itemColours = {0x909090, 0xffee40, 0xff2040, 0xa0682a, 0xf0f0f0, 0x50d8ff, 0xff8a00, 0xc060ff};
        int[] itemSizes = {14, 12, 14, 16, 14, 14, 14, 16};
        Spr items = new Spr();
        for (int t = 0; t < 8; t++) {
            items.frame(mid(itemSizes[t], itemSizes[t], itemColours[t]));
        }

        // 2 snake: body strips, heads (down, left, right, up), corners, tails
        int body = 0x40c040;
        // Frame 0 is a 16x384 vertical strip hanging down from its anchor, and frame 1 a 384x16
        // horizontal strip extending right from it; both are centred across their thickness.
        Spr snake = new Spr().frame(at(16, 384, body, -8, 0)).frame(at(384, 16, body, 0, -8));
        // The nose directions 1, 3, 2 and 0 are down, left, right and up, so the heads land on
        // frames 2..5 in that order.
        for (int d : new int[] {1, 3, 2, 0}) {
            snake.frame(mid(16, 16, 0x208a20), nose(16, d));
        }
        // Frames 6..9 are plain body-coloured squares; frames 10..13 below use the lighter colour.
        for (int i = 0; i < 4; i++) {
            snake.frame(mid(16, 16, body));
        }
        for (int i = 0; i < 4; i++) {
            snake.frame(mid(16, 16, 0x70d070));
        }

        // 3 shots: 0..3 normal and 4..7 power, by direction (up, down, right, left)
        Spr shots = new Spr();
        for (int i = 0; i < 8; i++) {
            int rgb = i < 4 ? 0xffffff : 0xff5020;
            int len = i < 4 ? 8 : 10, thick = i < 4 ? 4 : 6;
            // Directions 0 and 1 (up, down) get tall strips, 2 and 3 wide ones: normal shots are
            // 4x8 or 8x4, power shots 6x10 or 10x6. Anim i shows frame i.
            shots.frame(i % 4 < 2 ? mid(thick, len, rgb) : mid(len, thick, rgb)).anim(i);
        }

        // 4 level icons (painted at 0,0: piece 1 is where the level name goes) and help panel
        Spr level = new Spr();
        int[] iconColours = {0x40a040, 0xc09040, 0x4070c0};
        for (int i = 0; i < 3; i++) {
            // Both pieces use at() with positive offsets, so the icon is drawn from the frame's
            // origin, not centred on it.
            level.frame(at(96, 96, iconColours[i], 72, 64), at(100, 3, 0xffffff, 20, 200)).anim(i);
        }
        // The help panel, frame 3, has no anim, unlike frames 0..2.
        level.frame(mid(220, 220, 0x182030));

        // 5 bosses: anims 0..2 large, medium, small; anim 3 the burst
        Spr bosses = new Spr().frame(mid(48, 48, 0xa02060)).frame(mid(32, 32, 0xc03070))
                .frame(mid(20, 20, 0xe04080)).frame(mid(24, 24, 0xffc040))
                .frame(mid(40, 40, 0xffc040)).frame(mid(56, 56, 0xffc040))
                .anim(0).anim(1).anim(2).anim(3, 4, 5, 4);

        // 6 HUD: top and bottom bars, bonus stars 1..5, health 0..10, survival bars
        Spr hud = new Spr().frame(mid(240, 24, 0x283040)).frame(mid(240, 24, 0x283040));
        for (int n = 1; n <= 5; n++) {
            int[][] stars = new int[n][];
            for (int i = 0; i < n; i++) {
                // Centres a row of n stars spaced 10 px apart. For n = 3, (30 - 2) / 2 = 14 gives
                // x = -14, -4 and 6, spanning -14..13.
                stars[i] = at(8, 8, 0xffd000, i * 10 - (10 * n - 2) / 2, -4);
            }
            hud.frame(stars);
        }
        // The bar keeps one size so it fits where Board puts it (x = 238 - its height).
        hud.frame(mid(24, 10, 0x101010));
        for (int h = 1; h <= 10; h++) {
            // Frame 7 is the empty bar from the line above; frames 8..17 add a red fill 2h wide
            // from x = -10, so h = 10 fills -10..9 inside the 24-wide bar.
            hud.frame(mid(24, 10, 0x101010), at(2 * h, 6, 0xff3030, -10, -3));
        }
        hud.frame(mid(240, 24, 0x402828)).frame(mid(240, 24, 0x402828));

        // The array order is the entry order of package 1: hunters 0 through HUD 6.
        Spr[] all = {hunters, items, snake, shots, level, bosses, hud};
        byte[][] data = new byte[all.length][];
        for (int i = 0; i < all.length; i++) {
            data[i] = all[i].bytes();
        }
        return data;
    }

    // ---- Fonts ----

    /**
     * Glyphs of codes 0..255, white with a dark outline, and their metrics: little-endian
     * count, then per character code, x, y (u16 each), width and height (u8 each).
     */
    static byte[][] font(Font font) throws IOException {
        BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = scratch.createGraphics().getFontMetrics(font);
        // Two extra pixels of height leave room for the one-pixel outline above and below each
        // glyph.
        int lineHeight = fm.getAscent() + fm.getDescent() + 2;
        int sheetWidth = 256;
        int[][] cells = new int[256][];
        int x = 0, y = 0;
        for (int c = 0; c < 256; c++) {
            // Code 24 is drawn with the '?' glyph; its metric entry is still filed under code 24.
            char glyph = c == 24 ? '?' : (char) c;
            // Control codes and characters the font lacks get width 0: they keep a metric entry
            // but take no space and are not drawn.
            boolean blank = Character.isISOControl(glyph) || !font.canDisplay(glyph);
            // The +2 leaves a one-pixel margin on each side for the outline drawn below.
            int w = blank ? 0 : fm.charWidth(glyph) + 2;
            // The same row wrap as the sprite sheets, with fixed rows lineHeight tall. A glyph 256
            // px or wider would overflow the sheet.
            if (x + w > sheetWidth) {
                x = 0;
                y += lineHeight;
            }
            cells[c] = new int[] {x, y, w, glyph};
            x += w;
        }
        // The sheet height is known only after every cell has been placed, so layout and drawing
        // are two passes over the same cells.
        BufferedImage image = new BufferedImage(sheetWidth, y + lineHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        ByteArrayOutputStream metrics = new ByteArrayOutputStream();
        // 256 entries of 8 bytes after this 2-byte count: 2 + 256 × 8 = 2050 bytes of metrics per
        // font.
        le(metrics, 256);
        for (int c = 0; c < 256; c++) {
            int[] cell = cells[c];
            if (cell[2] > 0) {
                String s = String.valueOf((char) cell[3]);
                int baseX = cell[0] + 1, baseY = cell[1] + 1 + fm.getAscent();
                g.setColor(new Color(0x181818));
                // d = 0..8 gives offsets -1..1 on both axes (d % 3 - 1, d / 3 - 1), stamping the
                // dark copy around the glyph position and on it.
                for (int d = 0; d < 9; d++) {
                    g.drawString(s, baseX + d % 3 - 1, baseY + d / 3 - 1);
                }
                // Drawn last, so the white glyph covers the centre of the dark stamp and only a
                // one-pixel outline shows.
                g.setColor(Color.WHITE);
                g.drawString(s, baseX, baseY);
            }
            le(metrics, c);
            le(metrics, cell[0]);
            le(metrics, cell[1]);
            // ByteArrayOutputStream.write keeps only the low 8 bits, so width and height must stay
            // below 256.
            metrics.write(cell[2]);
            metrics.write(lineHeight);
        }
        g.dispose();
        return new byte[][] {png(image), metrics.toByteArray()};
    }

    /**
     * Writes only the low 16 bits, low byte first: 300 becomes 0x2C, 0x01. Every value passed here
     * must stay below 65536.
     */
    static void le(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    // ---- Sounds ----

    /** A one-track MIDI tune: each note (0 a rest) lasts `step` eighth notes at 120 bpm. */
    static byte[] midi(int step, int program, int... notes) throws Exception {
        // PPQ with resolution 2 makes one tick an eighth note. No tempo event is written, so the
        // MIDI default of 120 bpm applies.
        Sequence seq = new Sequence(Sequence.PPQ, 2);
        Track track = seq.createTrack();
        // The program change sits at tick 0 on channel 0, before any note, so every note uses the
        // chosen program.
        track.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, program, 0), 0));
        long tick = 0;
        for (int note : notes) {
            if (note > 0) {
                // Every note is played on channel 0 at velocity 96.
                track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, note, 96), tick));
                // Each note ends exactly where the next step starts, so notes never overlap. The
                // jingle (step 1, four notes) spans ticks 0..4, one second.
                track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, note, 0), tick + step));
            }
            tick += step;
        }
        // End of track after the last step, so a trailing rest counts and a loop keeps time.
        track.add(new MidiEvent(new MetaMessage(0x2f, new byte[0], 0), tick));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Written as MIDI file type 0, the single-track form.
        MidiSystem.write(seq, 0, out);
        return out.toByteArray();
    }

    // ---- Texts ----

    /**
     * Per language (EN, DE, IT, FR, SP): little-endian block length, buffer length, the UTF-8
     * buffer, an unused 0, the text count, then the end offsets of all texts but the last.
     */
    static byte[] texts() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String language : LANGUAGES) {
            // strip drops the text block's leading and trailing line breaks before splitting, so a
            // stray blank line inside the block still counts as a text and then fails the checks
            // below.
            String[] texts = language.strip().split("\n");
            // Every language must have exactly 63 texts, so the same index means the same text in
            // each language.
            if (texts.length != 63) {
                throw new IllegalStateException(texts.length + " texts in " + texts[3]);
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ByteArrayOutputStream ends = new ByteArrayOutputStream();
            for (int i = 0; i < texts.length; i++) {
                // Per-line strip removes any spaces left at the line ends; '~' is the only way to
                // put a line break inside one text.
                String text = texts[i].strip().replace('~', '\n');
                String upper = text.toUpperCase();
                // Rejects an empty text, one containing '|' or '\\', and one whose characters, or
                // those of its upper-case form, fall outside 0..255, the codes font() draws glyphs
                // for.
                if (text.isEmpty() || !(text + upper).chars().allMatch(c -> c <= 255 && c != '|' && c != '\\')) {
                    throw new IllegalStateException("bad text " + i + ": " + text);
                }
                // Offsets count UTF-8 bytes, not characters: any character above 127 takes two
                // bytes.
                buffer.write(text.getBytes(StandardCharsets.UTF_8));
                // End offsets in English are 2 for OK, 6 for Back, 10 for Next, and so on. The
                // last text has no entry because it ends at the buffer length.
                if (i < texts.length - 1) {
                    le(ends, buffer.size());
                }
            }
            ByteArrayOutputStream block = new ByteArrayOutputStream();
            // The block holds: 2 bytes of buffer length, the buffer, 2 bytes of zero, 2 bytes of
            // count, then 62 × 2 bytes of ends, giving buffer length + 130.
            le(block, buffer.size());
            buffer.writeTo(block);
            le(block, 0);
            le(block, texts.length);
            ends.writeTo(block);
            // Each language's block is prefixed with its own length, so a reader can skip to the
            // n-th language without parsing the ones before it.
            le(out, block.size());
            block.writeTo(out);
        }
        return out.toByteArray();
    }

    // One text a line, texts 0..62; '~' stands for a line break.
    static final String[] LANGUAGES = {"""
        OK
        Back
        Next
        English
        Deutsch
        Italiano
        Fran\u00e7ais
        Espa\u00f1ol
        Story mode
        Help
        Survival
        Sound
        Exit
        Options
        Yes
        No
        On
        Press 5
        Off
        Menu
        Eat 10 pellets!
        Collect 5 stars!
        Beat the boss!
        Eat 15 pellets!
        Collect 5 stars!
        Beat the boss!
        Eat 20 pellets!
        Collect 5 stars!
        Beat the boss!
        Survive as long as you can!
        Green Meadow
        Apple Orchard
        Garden Guard
        Dusty Trail
        Sand Dunes
        Desert King
        Deep Lagoon
        Coral Reef
        Sea Monster
        Continue
        High scores
        About
        Language
        Steer the snake with the arrow keys and eat the pellets before time runs out. 5 or FIRE shoots. Hearts heal. Shoot a box for a surprise: skull, ice or power shot. Grab stars for a bonus. Dodge or shoot the hunters; bosses split when hit. Do not bite yourself! Left soft key: menu.
        More games
        Angry Snake~Version {0}~Made by the Angry Snake team. Placeholder art and sound.
        You win!
        Game over
        Enter your name
        2 lives left
        Last life!
        No new record
        New record!
        Pause
        Loading
        Press 5 to start
        Level complete!
        Time bonus
        Please turn your phone upright
        Exit game?
        Yes
        No
        Get ready!
        """, """
        OK
        Zur\u00fcck
        Weiter
        English
        Deutsch
        Italiano
        Fran\u00e7ais
        Espa\u00f1ol
        Story-Modus
        Hilfe
        \u00dcberleben
        Ton
        Beenden
        Optionen
        Ja
        Nein
        An
        Dr\u00fccke 5
        Aus
        Men\u00fc
        Friss 10 Punkte!
        Sammle 5 Sterne!
        Besiege den Boss!
        Friss 15 Punkte!
        Sammle 5 Sterne!
        Besiege den Boss!
        Friss 20 Punkte!
        Sammle 5 Sterne!
        Besiege den Boss!
        \u00dcberlebe so lange du kannst!
        Gr\u00fcne Wiese
        Apfelgarten
        Gartenw\u00e4chter
        Staubiger Pfad
        Sandd\u00fcnen
        W\u00fcstenk\u00f6nig
        Tiefe Lagune
        Korallenriff
        Seeungeheuer
        Weiter
        Bestenliste
        Info
        Sprache
        Steuere mit den Pfeiltasten und friss die Punkte, bevor die Zeit abl\u00e4uft. 5 oder FEUER schie\u00dft. Herzen heilen. Schie\u00df auf eine Kiste f\u00fcr eine \u00dcberraschung: Totenkopf, Eis oder Kraftschuss. Sterne geben Bonus. J\u00e4ger: ausweichen oder abschie\u00dfen; Bosse teilen sich. Bei\u00df dich nicht! Linke Softtaste: Men\u00fc.
        Mehr Spiele
        Angry Snake~Version {0}~Vom Angry-Snake-Team. Platzhalter f\u00fcr Grafik und Ton.
        Gewonnen!
        Spiel vorbei
        Gib deinen Namen ein
        Noch 2 Leben
        Letztes Leben!
        Kein neuer Rekord
        Neuer Rekord!
        Pause
        L\u00e4dt
        Dr\u00fccke 5 zum Start
        Level geschafft!
        Zeitbonus
        Bitte halte das Telefon aufrecht
        Spiel beenden?
        Ja
        Nein
        Mach dich bereit!
        """, """
        OK
        Indietro
        Avanti
        English
        Deutsch
        Italiano
        Fran\u00e7ais
        Espa\u00f1ol
        Storia
        Aiuto
        Sopravvivenza
        Suono
        Esci
        Opzioni
        S\u00ec
        No
        Attivo
        Premi 5
        Spento
        Menu
        Mangia 10 punti!
        Raccogli 5 stelle!
        Batti il boss!
        Mangia 15 punti!
        Raccogli 5 stelle!
        Batti il boss!
        Mangia 20 punti!
        Raccogli 5 stelle!
        Batti il boss!
        Sopravvivi pi\u00f9 a lungo che puoi!
        Prato verde
        Frutteto
        Guardia del giardino
        Sentiero polveroso
        Dune di sabbia
        Re del deserto
        Laguna profonda
        Barriera corallina
        Mostro marino
        Continua
        Record
        Info
        Lingua
        Guida il serpente con le frecce e mangia i punti prima che scada il tempo. 5 o FUOCO spara. I cuori curano. Spara a una cassa per una sorpresa: teschio, ghiaccio o colpo potente. Le stelle danno bonus. Schiva o colpisci i cacciatori; i boss colpiti si dividono. Non morderti! Tasto sinistro: menu.
        Altri giochi
        Angry Snake~Versione {0}~Dal team di Angry Snake. Grafica e suoni provvisori.
        Hai vinto!
        Game over
        Inserisci il nome
        Ancora 2 vite
        Ultima vita!
        Nessun nuovo record
        Nuovo record!
        Pausa
        Caricamento
        Premi 5 per iniziare
        Livello superato!
        Bonus tempo
        Tieni il telefono in verticale
        Uscire dal gioco?
        S\u00ec
        No
        Preparati!
        """, """
        OK
        Retour
        Suite
        English
        Deutsch
        Italiano
        Fran\u00e7ais
        Espa\u00f1ol
        Mode histoire
        Aide
        Survie
        Son
        Quitter
        Options
        Oui
        Non
        Activ\u00e9
        Appuie sur 5
        D\u00e9sactiv\u00e9
        Menu
        Mange 10 points\u00a0!
        Attrape 5 \u00e9toiles\u00a0!
        Bats le boss\u00a0!
        Mange 15 points\u00a0!
        Attrape 5 \u00e9toiles\u00a0!
        Bats le boss\u00a0!
        Mange 20 points\u00a0!
        Attrape 5 \u00e9toiles\u00a0!
        Bats le boss\u00a0!
        Survis le plus longtemps possible\u00a0!
        Prairie verte
        Verger
        Gardien du jardin
        Piste poussi\u00e9reuse
        Dunes de sable
        Roi du d\u00e9sert
        Lagon profond
        R\u00e9cif de corail
        Monstre marin
        Continuer
        Records
        \u00c0 propos
        Langue
        Dirige le serpent avec les fl\u00e8ches et mange les points \u00e0 temps. 5 ou FEU pour tirer. Les coeurs soignent. Tire sur une caisse pour une surprise\u00a0: t\u00eate de mort, glace ou super tir. Les \u00e9toiles donnent un bonus. \u00c9vite ou abats les chasseurs\u00a0; les boss touch\u00e9s se divisent. Ne te mords pas\u00a0! Touche gauche\u00a0: menu.
        Plus de jeux
        Angry Snake~Version {0}~Par l'\u00e9quipe Angry Snake. Graphismes et sons provisoires.
        Gagn\u00e9\u00a0!
        Partie termin\u00e9e
        Entre ton nom
        Encore 2 vies
        Derni\u00e8re vie\u00a0!
        Pas de nouveau record
        Nouveau record\u00a0!
        Pause
        Chargement
        Appuie sur 5 pour commencer
        Niveau termin\u00e9\u00a0!
        Bonus de temps
        Tiens ton t\u00e9l\u00e9phone \u00e0 la verticale
        Quitter le jeu\u00a0?
        Oui
        Non
        Pr\u00e9pare-toi\u00a0!
        """, """
        OK
        Atr\u00e1s
        Siguiente
        English
        Deutsch
        Italiano
        Fran\u00e7ais
        Espa\u00f1ol
        Modo historia
        Ayuda
        Supervivencia
        Sonido
        Salir
        Opciones
        S\u00ed
        No
        Activado
        Pulsa 5
        Desactivado
        Men\u00fa
        \u00a1Come 10 puntos!
        \u00a1Consigue 5 estrellas!
        \u00a1Vence al jefe!
        \u00a1Come 15 puntos!
        \u00a1Consigue 5 estrellas!
        \u00a1Vence al jefe!
        \u00a1Come 20 puntos!
        \u00a1Consigue 5 estrellas!
        \u00a1Vence al jefe!
        \u00a1Sobrevive todo lo que puedas!
        Prado verde
        Huerto
        Guardi\u00e1n del jard\u00edn
        Senda polvorienta
        Dunas de arena
        Rey del desierto
        Laguna profunda
        Arrecife de coral
        Monstruo marino
        Continuar
        R\u00e9cords
        Acerca de
        Idioma
        Gu\u00eda la serpiente con las flechas y come los puntos antes de que acabe el tiempo. 5 o FUEGO dispara. Los corazones curan. Dispara a una caja para una sorpresa: calavera, hielo o disparo potente. Las estrellas dan bonus. Esquiva o dispara a los cazadores; los jefes se dividen. \u00a1No te muerdas! Tecla izquierda: men\u00fa.
        M\u00e1s juegos
        Angry Snake~Versi\u00f3n {0}~Del equipo de Angry Snake. Gr\u00e1ficos y sonidos provisionales.
        \u00a1Has ganado!
        Fin del juego
        Escribe tu nombre
        Quedan 2 vidas
        \u00a1\u00daltima vida!
        Sin nuevo r\u00e9cord
        \u00a1Nuevo r\u00e9cord!
        Pausa
        Cargando
        Pulsa 5 para empezar
        \u00a1Nivel superado!
        Bonus de tiempo
        Pon el tel\u00e9fono en vertical
        \u00bfSalir del juego?
        S\u00ed
        No
        \u00a1Prep\u00e1rate!
        """};
}
