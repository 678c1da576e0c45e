import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** A story game, its pause menu, the win and the high scores, in order on one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

    @BeforeClass
    public static void boot() throws Exception {
        // One boot for the class. The tests run in name order on one game and each starts where
        // the last one stopped.
        Phone.bootToMainMenu();
    }

    /** From the level intro (16): FIRE, GET READY, the board's intro, FIRE starts the countdown. */
    static Board play() throws Exception {
        // FIRE leaves the level intro (16).
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> SnakeCanvas.gameState == 11 && SnakeCanvas.stateStep == 513, 5000);
        assertTrue(SnakeCanvas.board.introShowing);
        Phone.press(Phone.FIRE);
        // deadlineSec stays 0 until the countdown starts, so its turning positive marks the end of
        // the intro.
        Phone.waitUntil(() -> SnakeCanvas.board.deadlineSec > 0, 5000);
        assertTrue("the intro's FIRE does not shoot", SnakeCanvas.board.shots.isEmpty());
        return SnakeCanvas.board;
    }

    /** Meets the level's goal; skips the 6 seconds of the time-bonus screen. */
    static void finishLevel(Board board) throws Exception {
        // The goal is met by hand. levelStartTime turns positive when the time-bonus screen
        // starts, and moving it back 6000 ms ends that screen at once.
        board.levelComplete = true;
        Phone.waitUntil(() -> SnakeCanvas.levelStartTime > 0, 5000);
        SnakeCanvas.levelStartTime -= 6000;
    }

    /** A story level: intro, steering, a pellet, a shot, a death, the goal and the next level. */
    @Test
    public void a_storyLevel() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.waitForState(16);
        // A new story game starts at level 0 with 3 lives.
        assertEquals(0, SnakeCanvas.level);
        assertEquals(3, Board.lives);
        assertLevelNameAtPointOne();
        Board board = play();
        // Allows one second for the clock having ticked.
        assertEquals(60, board.timeLeft, 1);

        // RIGHT makes direction 0.
        Phone.press(Phone.RIGHT);
        Phone.waitUntil(() -> board.player.dir == 0, 5000);
        // Placed on the head, the pellet is eaten within a step or two.
        Enemy pellet = new Enemy(1, board.player.getHeadX(), board.player.getHeadY());
        board.enemies.addElement(pellet);
        Phone.waitUntil(() -> !board.enemies.contains(pellet), 5000);
        assertTrue(Board.score >= 10 && board.pelletsEaten >= 1 && board.player.growCounter > 0);

        AngrySnake.gameScreen.keyPressed(Phone.FIRE);
        AngrySnake.gameScreen.keyReleased(Phone.FIRE);
        Phone.waitUntil(() -> board.shots.size() > 0, 5000);

        // Zero health costs a life, and the level restarts at health 10 with its intro.
        board.health = 0;
        Phone.waitUntil(() -> Board.lives == 2, 5000);
        assertTrue("the level restarts", board.introShowing);
        assertEquals(10, board.health);

        // Closes the restarted intro.
        Phone.press(Phone.FIRE);
        int score = Board.score;
        finishLevel(board);
        Phone.waitForState(16);
        assertEquals(1, SnakeCanvas.level);
        // At least 50 points per second left. With 55 seconds left that is 2750.
        assertTrue("time bonus", Board.score >= score + 50 * 55);
    }

    /** The level intro draws the level's name just below point 1 of the level's icon frame. */
    static void assertLevelNameAtPointOne() throws Exception {
        // Paused so the loop draws nothing while the test draws. The black screen makes any drawn
        // pixel non-black.
        AngrySnake.gameScreen.pauseGame();
        Thread.sleep(200);
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        SnakeCanvas.drawLevelIndicator(g);
        AngrySnake.gameScreen.resumeGame();
        // The name is looked for in a 100x10 block 5 px below point 1 of frame 0.
        int x = SnakeCanvas.helpSprite.getPointX(0, 1), y = SnakeCanvas.helpSprite.getPointY(0, 1) + 5;
        int[] name = new int[100 * 10];
        screen.getRGB(name, 0, 100, x, y, 100, 10);
        // The mask ignores alpha, so only colour counts.
        assertTrue(Arrays.stream(name).anyMatch(p -> (p & 0xffffff) != 0));
    }

    /** The left soft key pauses, CONTINUE keeps the clock; the phone's pause; EXIT frees the board. */
    @Test
    public void b_pauseMenu() throws Exception {
        Board board = play();
        // LEFT_SOFT opens the pause menu (17).
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(17);
        assertTrue(board.paused);
        int timeLeft = board.timeLeft;
        // The clock must not lose these 3 paused seconds.
        Thread.sleep(3000);
        Phone.press(Phone.FIRE);
        Phone.waitForState(11);
        assertEquals("the clock goes on where it was", timeLeft, board.timeLeft, 1);

        // A system pause of the MIDlet also leads to the pause menu.
        MIDletBridge.getMIDletAccess(AngrySnake.midlet).pauseApp();
        Phone.waitForState(17);
        // CONTINUE is first and EXIT second, and EXIT returns to the main menu.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(3);
        assertNull(SnakeCanvas.board);
    }

    /** After the ninth level the win screen, then a new record typed by multi-tap and saved. */
    @Test
    public void c_winThenNameEntry() throws Exception {
        // The previous test ended in the main menu, where the first item starts a story game.
        Phone.press(Phone.FIRE);
        Phone.waitForState(16);
        // Level 8 is the ninth, counting from 0, so finishing it wins.
        SnakeCanvas.level = 8;
        finishLevel(play());
        Phone.waitForState(18);
        Phone.press(Phone.FIRE);
        Phone.waitForState(20);
        // Digit characters are key codes for multi-tap entry.
        Phone.press('2');
        int[] firstTap = nameLine();
        Phone.press('2');
        assertFalse("the name line on screen follows the taps", Arrays.equals(firstTap, nameLine()));
        // '3' appends d, LEFT_SOFT deletes it, and '6' gives m.
        for (int key : new int[] {'3', Phone.LEFT_SOFT, '6'}) {
            Phone.press(key);
        }
        assertEquals("bm", SnakeCanvas.nameInput);
        // RIGHT_SOFT saves the name and opens the high scores (14).
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(14);
        assertEquals("bm", SnakeCanvas.readScoreName(0).trim());
        assertEquals(Board.score, SnakeCanvas.readScoreValue(0));
    }

    /** The pixels of the name line as the screen shows them. */
    static int[] nameLine() {
        Image shot = Image.createImage(240, 320);
        AngrySnake.gameScreen.paint(shot.getGraphics());
        // The band is one font-0 line tall, starting half that height above 160 plus two font-1
        // lines.
        int top = 160 + 2 * GameUtil.getLineHeight(1) - GameUtil.getLineHeight(0) / 2;
        int[] rgb = new int[240 * GameUtil.getLineHeight(0)];
        shot.getRGB(rgb, 0, 240, 0, top, 240, GameUtil.getLineHeight(0));
        return rgb;
    }

    /** The high scores show the record, which the next start reads back from SnakeHighScores.rs. */
    @Test
    public void d_highScoresKeptAcrossStarts() throws Exception {
        // The previous test left the high scores page showing.
        assertTrue(SnakeCanvas.pageText, SnakeCanvas.pageText.contains("bm") && SnakeCanvas.pageText.contains("" + Board.score));
        Phone.press(Phone.FIRE);
        Phone.waitForState(3);

        // The next start: a new game's table is empty until the sound answer loads the record
        Arrays.fill(SnakeCanvas.highScoreData, (byte) 0);
        // The game goes back to the sound question, whose answer reads the record again.
        SnakeCanvas.setState(9);
        Phone.waitForState(9);
        // RIGHT_SOFT answers NO, as at boot.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(1);
        Phone.press(Phone.FIRE);
        Phone.waitForState(3);
        // Two DOWNs and FIRE open options, then FIRE opens the high scores.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(13);
        Phone.press(Phone.FIRE);
        Phone.waitForState(14);
        assertTrue(SnakeCanvas.pageText, SnakeCanvas.pageText.contains("bm") && SnakeCanvas.pageText.contains("" + Board.score));
    }
}
