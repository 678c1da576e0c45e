/*
 * Calls SnakeCanvas's static methods directly while the game loop is paused. High scores are
 * packed into a 28-byte buffer and must survive a write to the record store and a reload. Name
 * entry is driven one frame at a time through postKey and handleNameInput. The class boots to the
 * main menu once; before each test the state is forced back to 3 when needed and the loop
 * restarted, so no test depends on where the previous one stopped.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SnakeCanvas's rules: high-score bytes and name entry. Each test starts in the main menu with
 * the game running.
 */
public class SnakeCanvasRulesTest {

    @BeforeClass
    public static void boot() throws Exception {
        Phone.bootToMainMenu();
    }

    @Before
    public void mainMenu() throws Exception {
        // The state is set only after quiet() has stopped the loop; resumeGame below restarts the
        // loop whether or not this branch ran.
        if (SnakeCanvas.gameState != 3) {
            quiet();
            SnakeCanvas.setState(3);
        }
        AngrySnake.gameScreen.resumeGame();
        Phone.waitForState(3);
    }

    /** Stops the game loop, so the test alone reads keys and game state. */
    static void quiet() throws InterruptedException {
        AngrySnake.gameScreen.pauseGame();
        Thread.sleep(200);
    }

    @Test
    public void scoresRoundTripBigEndianThroughTheRecord() throws Exception {
        quiet();
        SnakeCanvas.saveScore(0, "ANNA", 200);
        SnakeCanvas.saveScore(1, "BOB", 0xC0FFEE);
        byte[] slot1 = new byte[4];
        // Slot 1's value sits in bytes 24 to 27, most significant byte first: 0xC0FFEE becomes 00
        // C0 FF EE.
        System.arraycopy(SnakeCanvas.highScoreData, 24, slot1, 0, 4);
        assertArrayEquals(new byte[] {0, (byte) 0xC0, (byte) 0xFF, (byte) 0xEE}, slot1);
        assertEquals(200, SnakeCanvas.readScoreValue(0));
        assertEquals(0xC0FFEE, SnakeCanvas.readScoreValue(1));
        // 40000 is above the signed 16-bit range, so the round trip needs the full four bytes;
        // rewriting slot 0 must leave slot 1's name as it was.
        SnakeCanvas.saveScore(0, "ANNA", 40000);
        assertEquals(40000, SnakeCanvas.readScoreValue(0));
        // Names are compared after trim, so padding in the stored name field does not matter.
        assertEquals("ANNA", SnakeCanvas.readScoreName(0).trim());
        assertEquals("BOB", SnakeCanvas.readScoreName(1).trim());

        Assets.writeFile(SnakeCanvas.highScoreFileName, SnakeCanvas.highScoreData);
        // A fresh zeroed buffer shows that the values read below come from the record, not from
        // memory.
        SnakeCanvas.highScoreData = new byte[28];
        SnakeCanvas.loadHighScores();
        assertEquals(40000, SnakeCanvas.readScoreValue(0));
        assertEquals(0xC0FFEE, SnakeCanvas.readScoreValue(1));
    }

    static void type(char key) {
        // Each call is one frame in which exactly one key is waiting.
        GameUtil.postKey(key);
        SnakeCanvas.handleNameInput();
    }

    @Test
    public void multiTapCyclesAKeysLettersAndStopsAtTenLetters() throws Exception {
        quiet();
        SnakeCanvas.nameInput = "";
        // Clearing these three fields means the first '2' starts a new letter instead of
        // continuing a cycle.
        SnakeCanvas.keyRepeatCount = 0;
        SnakeCanvas.lastKeyIndex = -1;
        String[] cycle = {"a", "b", "c", "2", "a"};
        for (String letter : cycle) {
            type('2');
            assertEquals(letter, SnakeCanvas.nameInput);
        }
        // Fifteen idle frames keep the cycle alive, but twenty do not, so the repeat window ends
        // after 15 and by 20 frames.
        idle(15);
        type('2');
        assertEquals("still cycling after a short pause", "b", SnakeCanvas.nameInput);
        type('3');
        assertEquals("another key starts a letter", "bd", SnakeCanvas.nameInput);
        idle(20);
        type('3');
        assertEquals("after a long pause the same key starts a letter", "bdd", SnakeCanvas.nameInput);
        // Each of these keys differs from the one before, so each starts a letter: g j m p t w g
        // brings the name to ten letters.
        for (char key : "4567894".toCharArray()) {
            type(key);
        }
        assertEquals("bddgjmptwg", SnakeCanvas.nameInput);
        type('6');
        assertEquals("the tenth letter is replaced", "bddgjmptwm", SnakeCanvas.nameInput);
    }

    static void idle(int frames) {
        for (int i = 0; i < frames; i++) {
            SnakeCanvas.handleNameInput();
        }
    }
}
