import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: frames built of rectangles ("modules") of a sheet image, each placed at an
 * offset from the frame's anchor, and animations as lists of frames. Each palette is a whole
 * sheet image of its own.
 * <p>
 * Layout read by load, big-endian: an unsigned byte with the palette count, then each palette
 * as an int length and that many bytes of PNG; an unsigned short with the module count, then
 * each module as four shorts x, y, width, height in the sheet; an unsigned short with the frame
 * count, then each frame as an unsigned short piece count and each piece as an unsigned short
 * module and two shorts x and y of the module's top left from the anchor; an unsigned short
 * with the animation count, then each animation as an unsigned short length and that many
 * unsigned short frames.
 */
public class Sprite {

    /**
     * Raw PNG bytes, one array per palette, decoded only when modules are cut.
     */
    private byte[][] palettes;
    /**
     * Indexed [palette][module]; an entry stays null until buildCache cuts it.
     */
    private Image[][] cache;
    private short[][] modules;
    private short[][] frames;
    private short[][] anims;
    /**
     * The palette that paint draws with.
     */
    private int variant = 0;

    /**
     * offset lets the sheet start past a header in data. On bad data the error is logged, and
     * fields read before the failure keep their new values.
     */
    public void load(byte[] data, int offset) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
            palettes = new byte[in.readUnsignedByte()][];
            for (int i = 0; i < palettes.length; i++) {
                palettes[i] = new byte[in.readInt()];
                in.readFully(palettes[i]);
            }
            // Modules are one row of x, y, width, height. A frame row is module, x, y per piece.
            // An animation row is its frame numbers.
            modules = readTable(in, 4, false);
            frames = readTable(in, 3, true);
            anims = readTable(in, 1, true);
            cache = new Image[palettes.length][modules.length];
        } catch (Exception ex) {
            GameUtil.logError("Sprite.load", "bad sprite data", ex);
        }
    }

    // Rows of `width` shorts each; a counted row starts with its number of entries.
    private static short[][] readTable(DataInputStream in, int width, boolean counted) throws Exception {
        short[][] rows = new short[in.readUnsignedShort()][];
        for (int i = 0; i < rows.length; i++) {
            // A frame with two pieces reads a count of 2, then 2 * 3 = 6 shorts. A row of an
            // uncounted table is always exactly width shorts.
            rows[i] = new short[(counted ? in.readUnsignedShort() : 1) * width];
            for (int j = 0; j < rows[i].length; j++) {
                rows[i][j] = in.readShort();
            }
        }
        return rows;
    }

    /**
     * Cuts the module images of one palette, from first to last (-1 for the last module).
     */
    public void buildCache(int palette, int first, int last, int flags) {
        // Every call decodes the whole palette image, including paint's one-module fills.
        Image sheet = Image.createImage(palettes[palette], 0, palettes[palette].length);
        // A negative last, or one past the end, is clamped to the last module. first is used as
        // given.
        if (last < 0 || last >= modules.length) {
            last = modules.length - 1;
        }
        for (int m = first; m <= last; m++) {
            short[] r = modules[m];
            // Transform 0 cuts the rectangle unchanged.
            cache[palette][m] = Image.createImage(sheet, r[0], r[1], r[2], r[3], 0);
        }
    }

    public void setVariant(int palette) {
        variant = palette;
    }

    /**
     * Pieces come in threes: module, then x and y from the anchor.
     */
    public void paint(Graphics g, int frame, int x, int y, int flags) {
        short[] pieces = frames[frame];
        for (int i = 0; i < pieces.length; i += 3) {
            int m = pieces[i];
            // Modules not yet cut are cut on first use, one at a time.
            if (cache[variant][m] == null) {
                buildCache(variant, m, m, 0);
            }
            g.drawImage(cache[variant][m], x + pieces[i + 1], y + pieces[i + 2], Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * animFrame indexes the animation's list, and the value found there is the frame drawn.
     */
    public void paintAnim(Graphics g, int anim, int animFrame, int x, int y, int flags) {
        paint(g, anims[anim][animFrame], x, y, flags);
    }

    public int getAnimLength(int anim) {
        return anims[anim].length;
    }

    /**
     * Fills rect with the left, top, right and bottom of the frame drawn at (x, y).
     */
    public void getBounds(int[] rect, int frame, int x, int y, int flags) {
        // A frame with no pieces leaves the extremes at Integer.MAX_VALUE and Integer.MIN_VALUE. A
        // piece at (-5, -10) with a 20x30 module, drawn at (0, 0), gives -5, -10, 15, 20.
        short[] pieces = frames[frame];
        rect[0] = rect[1] = Integer.MAX_VALUE;
        rect[2] = rect[3] = Integer.MIN_VALUE;
        for (int i = 0; i < pieces.length; i += 3) {
            short[] r = modules[pieces[i]];
            rect[0] = Math.min(rect[0], x + pieces[i + 1]);
            rect[1] = Math.min(rect[1], y + pieces[i + 2]);
            rect[2] = Math.max(rect[2], x + pieces[i + 1] + r[2]);
            rect[3] = Math.max(rect[3], y + pieces[i + 2] + r[3]);
        }
    }

    public int getWidth(int frame) {
        int[] rect = new int[4];
        getBounds(rect, frame, 0, 0, 0);
        return rect[2] - rect[0];
    }

    public int getFrameHeight(int frame) {
        int[] rect = new int[4];
        getBounds(rect, frame, 0, 0, 0);
        return rect[3] - rect[1];
    }

    /**
     * i is a piece index. The result is that piece's offset from the anchor.
     */
    public int getPointX(int frame, int i) {
        return frames[frame][3 * i + 1];
    }

    public int getPointY(int frame, int i) {
        return frames[frame][3 * i + 2];
    }

    /**
     * The width of the module that piece i uses.
     */
    public int getPointWidth(int frame, int i) {
        return modules[frames[frame][3 * i]][2];
    }
}
