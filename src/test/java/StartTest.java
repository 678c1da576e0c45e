import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A first start, from the logo to the main menu. The methods run in order on one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    /** The logo screen, LOADING, then (first run) the language menu. */
    @Test
    public void a_startShowsLogoLoadingThenLanguageMenu() throws Exception {
        // Booting here rather than in @BeforeClass lets the test watch the first frames.
        Phone.boot();
        List<String> seen = new ArrayList<>();
        Phone.waitUntil(() -> {
            int state = SnakeCanvas.gameState;
            // State 10 with loadingStep 0 is the logo, and later steps are LOADING. Only changes
            // are recorded.
            String s = state == 10 ? (SnakeCanvas.loadingStep == 0 ? "logo" : "loading") : "state " + state;
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(s)) {
                seen.add(s);
            }
            return state == 2;
        }, 10000);
        // The list is cut at the first "logo" because polling may begin in an earlier state.
        assertEquals("logo, loading, language menu", "[logo, loading, state 2]",
                seen.subList(seen.indexOf("logo"), seen.size()).toString());
        Phone.frames(3);
        assertSame(SnakeCanvas.languageMenuItems, GameUtil.menuItems);
    }

    /** UP wraps to the last language, FIRE picks it: texts change, the choice is stored and read at the next start. */
    @Test
    public void b_languagePickChangesTextsAndIsStored() throws Exception {
        // Read while English is set, for comparison after the pick.
        String englishSound = GameUtil.getText(11);
        Phone.press(Phone.UP);
        // There are five languages, so UP from 0 wraps to 4.
        assertEquals(4, GameUtil.menuIndex);
        Phone.press(Phone.FIRE);
        Phone.waitForState(9);
        assertNotEquals(englishSound, GameUtil.getText(11));
        // The settings record is one byte, the picked language index.
        assertArrayEquals(new byte[] {4}, Assets.readFile(SnakeCanvas.settingsFileName));

        // The next start: the game's statics outlive a MIDlet restart in one JVM, so the test
        // rewinds the start sequence (state 0, loading counter) and lets the game run it again.
        SnakeCanvas.loadingStep = 0;
        SnakeCanvas.setState(0);
        // Waiting for 10 first keeps the next wait from matching the old state 9.
        Phone.waitForState(10);
        Phone.waitForState(2, 9);
        assertEquals("the stored language skips the language menu", 9, SnakeCanvas.gameState);
    }

    /** YES turns sound on and plays the jingle, then the title screen. */
    @Test
    public void c_soundYesTurnsSoundOnThenTitle() throws Exception {
        // LEFT_SOFT answers YES.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(1);
        assertTrue(SnakeCanvas.soundOn);
        assertTrue("jingle playing", SoundPlayer.isPlaying(0));
    }

    /** A tap on the title screen opens the main menu. */
    @Test
    public void d_titleTapOpensMainMenu() throws Exception {
        // The middle of the 240x320 screen.
        Phone.tap(120, 160);
        Phone.waitForState(3);
        assertSame(SnakeCanvas.mainMenuItems, GameUtil.menuItems);
    }
}
