import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SnakeCanvas's rules: high-score bytes, name entry, menus, help pages, the settings record and
 * the lives of a story game. Each test starts in the main menu with the game running.
 */
public class SnakeCanvasRulesTest {

    @BeforeClass
    public static void boot() throws Exception {
        Phone.bootToMainMenu();
    }

    @Before
    public void mainMenu() throws Exception {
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
        System.arraycopy(SnakeCanvas.highScoreData, 24, slot1, 0, 4);
        assertArrayEquals(new byte[] {0, (byte) 0xC0, (byte) 0xFF, (byte) 0xEE}, slot1);
        assertEquals(200, SnakeCanvas.readScoreValue(0));
        assertEquals(0xC0FFEE, SnakeCanvas.readScoreValue(1));
        SnakeCanvas.saveScore(0, "ANNA", 40000);
        assertEquals(40000, SnakeCanvas.readScoreValue(0));
        assertEquals("ANNA", SnakeCanvas.readScoreName(0).trim());
        assertEquals("BOB", SnakeCanvas.readScoreName(1).trim());

        Assets2.writeFile(SnakeCanvas.highScoreFileName, SnakeCanvas.highScoreData);
        SnakeCanvas.highScoreData = new byte[28];
        SnakeCanvas.loadHighScores();
        assertEquals(40000, SnakeCanvas.readScoreValue(0));
        assertEquals(0xC0FFEE, SnakeCanvas.readScoreValue(1));
    }

    static void type(char key) {
        GameUtil.postKey(key);
        SnakeCanvas.handleNameInput();
    }

    @Test
    public void multiTapCyclesAKeysLettersAndStopsAtTenLetters() throws Exception {
        quiet();
        SnakeCanvas.nameInput = "";
        SnakeCanvas.keyRepeatCount = 0;
        SnakeCanvas.lastKeyIndex = -1;
        String[] cycle = {"a", "b", "c", "2", "a"};
        for (String letter : cycle) {
            type('2');
            assertEquals(letter, SnakeCanvas.nameInput);
        }
        idle(15);
        type('2');
        assertEquals("still cycling after a short pause", "b", SnakeCanvas.nameInput);
        type('3');
        assertEquals("another key starts a letter", "bd", SnakeCanvas.nameInput);
        idle(20);
        type('3');
        assertEquals("after a long pause the same key starts a letter", "bdd", SnakeCanvas.nameInput);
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

    @Test
    public void menuWrapsAroundBothWays() throws Exception {
        Phone.press(Phone.UP);
        assertEquals(3, GameUtil.menuIndex);
        Phone.press(Phone.DOWN);
        assertEquals(0, GameUtil.menuIndex);
        Phone.press(Phone.DOWN);
        assertEquals(1, GameUtil.menuIndex);
    }

    static void pick(int index, int state) throws Exception {
        while (GameUtil.menuIndex != index) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitForState(state);
    }

    @Test
    public void helpPagesGoOnWithNextAndBackOnPageOneLeaves() throws Exception {
        pick(2, 13);
        pick(1, 5);
        assertTrue("help has pages", SnakeCanvas.pageOffsets.length >= 2);
        assertEquals(1, SnakeCanvas.pageIndex);
        assertEquals(SnakeCanvas.pageOffsets[1], SnakeCanvas.pageEnd);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, SnakeCanvas.pageIndex);
        assertEquals(SnakeCanvas.pageOffsets[1], SnakeCanvas.pageStart);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, SnakeCanvas.pageIndex);
        assertEquals(0, SnakeCanvas.pageStart);
        assertEquals(5, SnakeCanvas.gameState);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(13);
    }

    /** Sends the game through LOADING again, the way it starts. */
    static void restart() throws Exception {
        quiet();
        SnakeCanvas.languageIndex = 0;
        SnakeCanvas.loadingStep = 0;
        SnakeCanvas.splashReady = true;
        SnakeCanvas.splashStartTime = System.currentTimeMillis() - 3000;
        SnakeCanvas.setState(10);
        AngrySnake.gameScreen.resumeGame();
    }

    @Test
    public void theChosenLanguageIsStoredAndTheNextStartSkipsTheLanguageMenu() throws Exception {
        pick(2, 13);
        pick(2, 2);
        pick(1, 13);
        assertArrayEquals(new byte[] {1}, Assets2.readFile(SnakeCanvas.settingsFileName));
        assertEquals("ZUR\u00dcCK", GameUtil.getText(1));

        restart();
        Phone.waitForState(9);
        assertEquals(1, SnakeCanvas.languageIndex);

        RecordStore.deleteRecordStore(SnakeCanvas.settingsFileName);
        restart();
        Phone.waitForState(2);
        pick(0, 9);
        assertArrayEquals(new byte[] {0}, Assets2.readFile(SnakeCanvas.settingsFileName));
        assertEquals("BACK", GameUtil.getText(1));
    }

    static void startStory() throws Exception {
        pick(0, 16);
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> SnakeCanvas.stateStep == 513 && SnakeCanvas.board != null, 10000);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void aStoryGameHasThreeLivesAndTheLastOneLostEndsIt() throws Exception {
        startStory();
        assertEquals(3, Board.stage);
        Board board = SnakeCanvas.board;
        assertTrue(!board.introShowing);
        board.deadlineSec = 1;
        Phone.waitUntil(() -> Board.stage == 2, 5000);
        Phone.frames(3);
        assertEquals("play goes on", 11, SnakeCanvas.gameState);
        assertTrue(board.introShowing);

        Board.stage = 1;
        Phone.press(Phone.FIRE);
        board.deadlineSec = 1;
        Phone.waitForState(19);
        assertEquals(0, Board.stage);
    }
}
