import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** A survival game that ends in game over, and its record saved through the name form. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SurvivalTest {

    @BeforeClass
    public static void boot() throws Exception {
        Phone.bootToMainMenu();
    }

    /** One life, a heart refills health and time, health drains every 3 seconds, no shots. */
    @Test
    public void a_survival() throws Exception {
        // The second main menu item starts a survival game.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> SnakeCanvas.gameState == 11 && SnakeCanvas.stateStep == 513, 5000);
        Board board = SnakeCanvas.board;
        assertEquals(1, Board.lives);
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> board.deadlineSec > 0, 5000);
        // FIRE while the countdown runs, which must not shoot in survival.
        Phone.press(Phone.FIRE);
        assertEquals("no shots", 0, board.shots.size());

        // Lowered health and a deadline moved 20 s earlier leave the heart room to refill both.
        board.health = 3;
        board.deadlineSec -= 20;
        Phone.frames(2);
        int health = board.health;
        board.enemies.addElement(new Enemy(2, board.player.getHeadX(), board.player.getHeadY()));
        Phone.waitUntil(() -> Board.score > 0, 5000);
        // A heart scores 100 per point of health at pickup. For example, health 3 gives 300.
        assertEquals(100 * health, Board.score);
        // The heart adds at least 4 health and brings the time left to 31 s or more.
        assertTrue(board.health >= health + 4 && board.timeLeft >= 31);
        int beforeDrain = board.health;
        Phone.waitUntil(() -> board.health < beforeDrain, 5000);

        board.health = 0;
        // Zero health with one life leads to GAME OVER (19).
        Phone.waitForState(19);
    }

    /** On name entry a tap opens the name form; Back deletes a letter, OK saves the record. */
    @Test
    public void b_nameForm() throws Exception {
        // A soft key on GAME OVER, which has no action there, must not keep FIRE from going on.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.FIRE);
        Phone.waitForState(20);
        Display display = SnakeCanvas.display;
        // Waits on the display rather than on frames: the form takes the screen from the canvas.
        AngrySnake.gameScreen.pointerPressed(120, 100);
        Phone.frames(2);
        AngrySnake.gameScreen.pointerReleased(120, 100);
        Phone.waitUntil(() -> display.getCurrent() instanceof ScoreScreen, 5000);
        ScoreScreen form = (ScoreScreen) display.getCurrent();
        form.nameField.setString("zed");
        // MIDP calls the item-state listener only for user edits, so the test notifies as a user
        // edit would.
        form.nameField.notifyStateChanged();
        DisplayAccess keys = MIDletBridge.getMIDletAccess(AngrySnake.midlet).getDisplayAccess();
        // Commands go through the emulator's display access, as the phone's soft keys would. Back
        // deletes a letter.
        keys.commandAction(form.backCommand, form);
        assertEquals("ze", form.nameField.getString());
        keys.commandAction(form.okCommand, form);
        Phone.waitForState(14);
        // After OK the canvas is current again.
        assertSame(AngrySnake.gameScreen, display.getCurrent());
        assertEquals("ze", SnakeCanvas.readScoreName(1).trim());
        assertEquals(Board.score, SnakeCanvas.readScoreValue(1));
        // The table in memory and the stored record must match after OK.
        assertArrayEquals(SnakeCanvas.highScoreData, Assets.readFile(SnakeCanvas.highScoreFileName));
    }
}
