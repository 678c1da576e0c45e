/*
 * Checks Sprite parsing and geometry on a sprite built byte by byte in memory. It also checks
 * Assets' numbered package entries and named records against the game's own resources and record
 * store. The game is booted and paused once, so the emulator behind images, packages and records
 * is running while no frame touches shared state.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The sprite sheet's geometry, resource packages and records. */
public class SpriteAndAssetsTest {

    @BeforeClass
    public static void parkGame() throws Exception {
        Phone.bootToMainMenu();
        AngrySnake.gameScreen.pauseGame();
        Thread.sleep(200);
    }

    /**
     * Two palettes (not images: bounds need none), modules 10x20 and 30x5, frame 0 of both
     * pieces, frame 1 of one, and animations of 3 and 1 frames.
     */
    static Sprite sprite() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Palette count 2: a three-byte palette, then an empty one.
        out.writeByte(2);
        out.writeInt(3);
        out.write(new byte[] {1, 2, 3});
        out.writeInt(0);
        // Each table starts with its count. Modules are x, y, width, height. Frames are a piece
        // count, then module, dx, dy for each piece. Animations are a length, then frame indices.
        int[][] tables = {
            {2, 0, 0, 10, 20, 10, 0, 30, 5},
            {2, 2, 0, -5, -10, 1, 3, 12, 1, 1, -15, -2},
            {2, 3, 1, 0, 1, 1, 1},
        };
        for (int[] table : tables) {
            for (int v : table) {
                out.writeShort(v);
            }
        }
        Sprite s = new Sprite();
        s.load(bytes.toByteArray(), 0);
        return s;
    }

    @Test
    public void boundsSpanThePlacedModulesAtThePoint() throws Exception {
        Sprite s = sprite();
        int[] rect = new int[4];
        // Frame 0 at (100, 50) places module 0 from (95, 40) to (105, 60) and module 1 from (103,
        // 62) to (133, 67); the union is stored as left, top, right, bottom.
        s.getBounds(rect, 0, 100, 50, 0);
        assertArrayEquals(new int[] {95, 40, 133, 67}, rect);
        s.getBounds(rect, 1, 0, 0, 0);
        assertArrayEquals(new int[] {-15, -2, 15, 3}, rect);
        // Width 133 - 95 = 38 and height 67 - 40 = 27 come from frame 0's bounds.
        assertEquals(38, s.getWidth(0));
        assertEquals(27, s.getFrameHeight(0));
    }

    @Test
    public void animationsHaveTheirLengths() throws Exception {
        Sprite s = sprite();
        // Animation 0 lists frames 1, 0, 1, and animation 1 lists frame 1.
        assertEquals(3, s.getAnimLength(0));
        assertEquals(1, s.getAnimLength(1));
    }

    @Test
    public void aPackageGivesItsNumberedEntries() {
        // Entries are read between openPackage and closePackage; entry 5 of /2 decodes as a full
        // 240x320 screen image.
        Assets.openPackage("/2");
        byte[] title = Assets.getData(5);
        byte[] bar = Assets.getData(6);
        Assets.closePackage();
        Image image = Image.createImage(title, 0, title.length);
        assertEquals(240, image.getWidth());
        assertEquals(320, image.getHeight());
        assertEquals(24, Image.createImage(bar, 0, bar.length).getHeight());

        // Package entries are raw bytes; this one holds plain text.
        Assets.openPackage("/0");
        assertEquals("audio/midi", new String(Assets.getData(2)));
        Assets.closePackage();
    }

    @Test
    public void aRecordGivesBackWhatWasLastWrittenAndNullWhenMissing() {
        // A missing record reads as null rather than failing, both before and after other records
        // exist.
        assertNull(Assets.readFile("NoSuchRecord"));
        // 200 is stored as a signed byte and must come back as the same bit pattern.
        Assets.writeFile("TestRecord", new byte[] {1, (byte) 200, 3});
        assertArrayEquals(new byte[] {1, (byte) 200, 3}, Assets.readFile("TestRecord"));
        // A second write replaces the record: the shorter array comes back with none of the old
        // bytes.
        Assets.writeFile("TestRecord", new byte[] {9});
        assertArrayEquals(new byte[] {9}, Assets.readFile("TestRecord"));
        assertNull(Assets.readFile("NoSuchRecord"));
    }
}
