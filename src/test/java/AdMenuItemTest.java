import static org.junit.Assert.*;

import org.junit.Test;

/** Ad placement 1: the ad is an extra main-menu item; its screen is left with a soft key. */
public class AdMenuItemTest {

    @Test
    public void adItemOpensAdScreenAndSoftKeyLeaves() throws Exception {
        // The placement is read from this property, so it must be set before booting.
        System.setProperty("ads.placement", "1");
        Phone.bootToMainMenu();
        assertSame(SnakeCanvas.mainMenuItemsWithAd, GameUtil.menuItems);
        // Two UPs from the first selection reach the ad item. State 21 is the ad screen.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForState(21);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(3);
    }
}
