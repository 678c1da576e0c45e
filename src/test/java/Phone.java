import org.microemu.app.Headless;

/**
 * Boots the real game in MicroEmulator's headless app inside the test JVM and drives it the way
 * a player does: keys and taps on the game canvas. One boot per JVM (Surefire forks one JVM per
 * test class).
 */
public class Phone {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public static void boot() throws Exception {
        // gameScreen is static and is set once the MIDlet runs, so a second call in the same JVM
        // starts no second emulator.
        if (AngrySnake.gameScreen != null) {
            return;
        }
        // The system class loader puts the game on the test's classpath, so the tests read the
        // running game's own static fields. With --rms memory, records live only in this JVM.
        Thread thread = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "--device", "org/microemu/device/large/device.xml", "--propertiesjad", "target/angrysnake.jad", "AngrySnake"}));
        // A daemon thread keeps the emulator from holding the JVM open after the tests.
        thread.setDaemon(true);
        thread.start();
        waitUntil(() -> AngrySnake.gameScreen != null, 10000);
    }

    /** Boots and goes through the logo, LOADING and the language menu (English) to the sound question. */
    public static void bootToSoundQuestion() throws Exception {
        boot();
        // State 2 appears only when no language is stored. With a stored language the game goes
        // straight to 9.
        waitForState(2, 9);
        if (SnakeCanvas.gameState == 2) {
            press(FIRE);
            waitForState(9);
        }
    }

    /** Boots, turns sound off and opens the main menu. */
    public static void bootToMainMenu() throws Exception {
        bootToSoundQuestion();
        // RIGHT_SOFT answers NO, so sound stays off.
        press(RIGHT_SOFT);
        waitForState(1);
        press(FIRE);
        waitForState(3);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitUntil(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in state " + SnakeCanvas.gameState);
            }
            // Polls every 10 ms. A timeout names the state the game was stuck in.
            Thread.sleep(10);
        }
    }

    public static void waitForState(int... states) throws Exception {
        waitUntil(() -> {
            for (int s : states) {
                if (SnakeCanvas.gameState == s) {
                    return true;
                }
            }
            return false;
        }, 10000);
        // The new state runs a few frames before the test reads it or presses keys.
        frames(3);
    }

    /** Waits for n frames of the game loop. */
    public static void frames(int n) throws Exception {
        int end = Assets.frameCount + n;
        waitUntil(() -> Assets.frameCount >= end, 10000);
    }

    public static void press(int keyCode) throws Exception {
        AngrySnake.gameScreen.keyPressed(keyCode);
        // The key is held for two frames so the loop sees it down, then three frames pass so the
        // reaction lands before the next step.
        frames(2);
        AngrySnake.gameScreen.keyReleased(keyCode);
        frames(3);
    }

    public static void tap(int x, int y) throws Exception {
        AngrySnake.gameScreen.pointerPressed(x, y);
        frames(2);
        AngrySnake.gameScreen.pointerReleased(x, y);
        frames(3);
    }
}
