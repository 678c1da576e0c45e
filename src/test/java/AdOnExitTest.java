import static org.junit.Assert.*;

import org.junit.Test;

/** Ad placement 2: EXIT shows the ad first; its soft key goes on to EXIT GAME?. */
public class AdOnExitTest {

    @Test
    public void exitShowsAdThenExitPrompt() throws Exception {
        // The property must be set before booting to select this placement.
        System.setProperty("ads.placement", "2");
        Phone.bootToMainMenu();
        assertSame(SnakeCanvas.mainMenuItems, GameUtil.menuItems);
        // One UP reaches EXIT. State 21 is the ad, and its left soft key leads to state 22.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForState(21);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(22);
    }
}
