import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/** Turned wider than high in play, the game goes to the pause menu and shows the turn-upright message; FIRE ends the program. */
public class LandscapeTest {

    @Test
    public void landscapeSendsPlayToPauseAndFireEnds() throws Exception {
        Phone.bootToMainMenu();
        Phone.press(Phone.FIRE);
        Phone.waitForState(16);

        // Turned on the GET READY frame, before the board is made: the test runs the frames itself
        AngrySnake.gameScreen.pauseGame();
        // The sleep lets the paused loop finish its last frame, so from here only the test's
        // renderFrame calls advance the game.
        Thread.sleep(200);
        AngrySnake.gameScreen.keyPressed(Phone.FIRE);
        AngrySnake.gameScreen.keyReleased(Phone.FIRE);
        AngrySnake.gameScreen.renderFrame();
        assertEquals(11, SnakeCanvas.gameState);
        assertNull(SnakeCanvas.board);
        // Turned wide and back before the board exists: play must stay in state 11 and still build
        // its board on the next frame.
        turn(320, 240);
        AngrySnake.gameScreen.renderFrame();
        turn(240, 320);
        AngrySnake.gameScreen.renderFrame();
        assertEquals("play goes on to make its board", 11, SnakeCanvas.gameState);
        assertNotNull(SnakeCanvas.board);
        AngrySnake.gameScreen.resumeGame();
        Phone.waitUntil(() -> SnakeCanvas.gameState == 11 && SnakeCanvas.stateStep == 513, 5000);

        // With the board made and play running, a wide display moves the game to state 17, the
        // pause menu.
        turn(320, 240);
        Phone.waitForState(17);
        assertTrue(AngrySnake.gameScreen.getWidth() > AngrySnake.gameScreen.getHeight());

        // Raw key calls instead of Phone.press: press waits for frames after the release, and here
        // FIRE ends the program.
        AngrySnake.gameScreen.keyPressed(Phone.FIRE);
        AngrySnake.gameScreen.keyReleased(Phone.FIRE);
        Phone.waitUntil(() -> MIDletBridge.getMIDletContext(AngrySnake.midlet) == null, 5000);
        assertEquals(8, SnakeCanvas.gameState);
    }

    /** Turns the phone as MicroEmulator's "resize display" does: a new display size, then sizeChanged. */
    static void turn(int width, int height) {
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
        MIDletBridge.getMIDletAccess(AngrySnake.midlet).getDisplayAccess().sizeChanged();
    }
}
