import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * The engine canvas: the game loop, the screen set-up, resource packages and records.
 * <p>
 * A package is a class-path resource ("/0" ... "/5") of numbered entries: a big-endian
 * unsigned short with the entry count, then each entry as a big-endian int length followed by
 * that many bytes. Only one package is open at a time.
 */
public abstract class Assets extends GameCanvas implements Runnable {

    /**
     * The off-screen graphics that renderFrame draws into; flushGraphics shows it.
     */
    protected Graphics buffer;
    /**
     * Counts only drawn frames; ticks spent in onIdle do not add to it.
     */
    public static int frameCount = 0;
    private static Assets canvas = null;
    private static Display display = null;
    private static int frameRate = 15;
    private static boolean idle = false;
    private static int width;
    private static int height;
    private static boolean enabled;
    private static boolean keyRepeat;
    private static byte[][] entries = null;

    /**
     * The publisher logo of the first screen.
     */
    static Image logoImage = null;

    /**
     * Passing false to GameCanvas keeps key events coming to the key callbacks. The static canvas
     * is set here, so the static helpers work only after this constructor has run.
     */
    public Assets(Object midlet, Object display) {
        super(false);
        canvas = this;
        Assets.display = (Display) display;
        buffer = getGraphics();
        Assets.display.setCurrent(this);
    }

    public abstract void renderFrame();

    public abstract void onIdle();

    /**
     * Loops until SnakeCanvas.running turns false. A paused game calls onIdle and draws nothing.
     */
    public void run() {
        while (SnakeCanvas.running) {
            long start = System.currentTimeMillis();
            if (idle) {
                onIdle();
            } else {
                renderFrame();
                flushGraphics();
                frameCount++;
            }
            // Sleeps for the rest of the frame period, and at least 1 ms. At 15 fps the period is
            // 1000 / 15 = 66 ms: a 50 ms frame sleeps 16 ms and an 80 ms frame sleeps 1 ms.
            // frameRate must stay above zero.
            long wait = 1000 / frameRate - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(Math.max(wait, 1));
            } catch (InterruptedException ex) {
            }
        }
    }

    public void pauseGame() {
        idle = true;
    }

    public void resumeGame() {
        idle = false;
    }

    // frames per second
    public static void setFrameRate(int fps) {
        frameRate = fps;
    }

    public static void setWidth(int w) {
        width = w;
    }

    public static void setHeight(int h) {
        height = h;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void setKeyRepeat(boolean on) {
        keyRepeat = on;
    }

    public static Display getDisplay() {
        return display;
    }

    /**
     * Needs the constructor to have run, since canvas is null until then.
     */
    public static void setFullScreen(boolean on) {
        canvas.setFullScreenMode(on);
        // The mode change makes a new off-screen buffer
        canvas.buffer = canvas.getGraphics();
    }

    /**
     * Replaces any open package. On any failure, including a missing resource, entries is left
     * null, so a following getData throws.
     */
    public static void openPackage(String name) {
        try {
            InputStream in = Assets.class.getResourceAsStream(name);
            DataInputStream data = new DataInputStream(in);
            entries = new byte[data.readUnsignedShort()][];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = new byte[data.readInt()];
                data.readFully(entries[i]);
            }
            data.close();
        } catch (Exception ex) {
            entries = null;
            GameUtil.logError("openPackage", name, ex);
        }
    }

    /**
     * Returns the package's own array, not a copy. Throws when no package is open or the index is
     * out of range.
     */
    public static byte[] getData(int index) {
        return entries[index];
    }

    public static void closePackage() {
        entries = null;
    }

    /**
     * Drops the package before the collection so its bytes can be reclaimed.
     */
    public static void clearCache() {
        closePackage();
        System.gc();
    }

    /**
     * Gives the bytes of the record store's first record, or null when there is none.
     */
    public static byte[] readFile(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                // Record ids start at 1, so record 1 is the first record.
                return store.getNumRecords() > 0 ? store.getRecord(1) : null;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Keeps the store to one record: the first write adds it and later writes overwrite record 1.
     * Failures are logged, not thrown.
     */
    public static void writeFile(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            GameUtil.logError("writeFile", name, ex);
        }
    }
}
