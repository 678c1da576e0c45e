import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The main menu, options, help and about, taps, and exit (last: it ends the program), in order on one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void boot() throws Exception {
        // One boot for the class. Each test starts where the previous one left off, so the methods
        // depend on their name order.
        Phone.bootToMainMenu();
    }

    /** Up and down wrap; FIRE picks the item (OPTIONS). */
    @Test
    public void a_mainMenuWrapsAndPicks() throws Exception {
        Phone.press(Phone.UP);
        assertEquals("up from the first item wraps to EXIT", 3, GameUtil.menuIndex);
        Phone.press(Phone.DOWN);
        assertEquals(0, GameUtil.menuIndex);
        // From index 0, two DOWNs reach index 2, the OPTIONS item.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(13);
    }

    /** High scores, language and sound return to options; BACK returns to the main menu. */
    @Test
    public void b_optionsItemsAndBack() throws Exception {
        assertSame(SnakeCanvas.optionsMenuItems, GameUtil.menuItems);
        // The first options item opens state 14 (high scores), and FIRE there returns to options.
        Phone.press(Phone.FIRE);
        Phone.waitForState(14);
        Phone.press(Phone.FIRE);
        Phone.waitForState(13);
        // Two DOWNs from the first options item reach the language menu, state 2.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(2);
        Phone.press(Phone.FIRE);
        Phone.waitForState(13);
        // Each return to options starts at the first item, so two UPs wrap to the second-to-last
        // item, the sound question.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForState(9);
        // LEFT_SOFT is YES. Asked from options, the answer returns to options rather than to the
        // title screen.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(13);
        assertTrue("YES turns sound on", SnakeCanvas.soundOn);
        // RIGHT_SOFT is BACK from options to the main menu.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(3);
    }

    /** Help pages with NEXT and BACK, BACK on page 1 leaves; about shows the suite's version. */
    @Test
    public void c_helpPagesAndAbout() throws Exception {
        // The main menu again starts at its first item, so two DOWNs reach OPTIONS.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(13);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(5);
        // More than one page is needed so that NEXT has a page to go to.
        assertTrue("help has pages", SnakeCanvas.pageOffsets.length > 1);
        String first = SnakeCanvas.pageText.substring(SnakeCanvas.pageStart, SnakeCanvas.pageEnd);
        // RIGHT_SOFT is NEXT. pageIndex counts from 1.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, SnakeCanvas.pageIndex);
        assertNotEquals(first, SnakeCanvas.pageText.substring(SnakeCanvas.pageStart, SnakeCanvas.pageEnd));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, SnakeCanvas.pageIndex);
        // LEFT_SOFT on page 1 leaves help instead of turning back a page.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(13);
        // UP from the first options item wraps to the last item, about.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForState(15);
        // The version comes from the JAD that Phone.boot passes to the emulator.
        assertTrue(SnakeCanvas.pageText, SnakeCanvas.pageText.contains(AngrySnake.midlet.getAppProperty("MIDlet-Version")));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(13);
    }

    /** A tap on a soft key acts as the key, a tap on a menu item picks it. */
    @Test
    public void d_tapsOnSoftKeysAndItems() throws Exception {
        // The screen is 240x320, and the soft-key bar is its bottom softKeyHeight pixels. x 200
        // lies on the right soft key, BACK here.
        int bar = 320 - GameUtil.softKeyHeight / 2;
        Phone.tap(200, bar);
        Phone.waitForState(3);
        // The item block is centred on y 160, and is menuLength*itemSpacing less 10 high. For
        // example, 4 items at spacing 30 give a height of 110 and a top of 105.
        int top = 160 - (GameUtil.menuLength * GameUtil.itemSpacing - 10) / 2;
        // This is the middle of the third item, OPTIONS.
        Phone.tap(120, top + 2 * GameUtil.itemSpacing + GameUtil.itemHeight / 2);
        Phone.waitForState(13);
        Phone.tap(200, bar);
        Phone.waitForState(3);
    }

    /** EXIT asks EXIT GAME?; NO returns, YES ends the program. */
    @Test
    public void z_exitAsksThenEnds() throws Exception {
        // UP from the first main item wraps to EXIT.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForState(22);
        // RIGHT_SOFT answers NO.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(3);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForState(22);
        // The context is still there before YES, so its loss below is caused by YES.
        assertNotNull(MIDletBridge.getMIDletContext(AngrySnake.midlet));
        // Raw key calls, since press would wait for frames after the program has ended.
        AngrySnake.gameScreen.keyPressed(Phone.LEFT_SOFT);
        AngrySnake.gameScreen.keyReleased(Phone.LEFT_SOFT);
        // The emulator (without --quit) destroys the MIDlet and drops its context
        Phone.waitUntil(() -> MIDletBridge.getMIDletContext(AngrySnake.midlet) == null, 5000);
        assertEquals(8, SnakeCanvas.gameState);
    }
}
