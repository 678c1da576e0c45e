import javax.microedition.lcdui.Image;

public class Assets {

    /**
     * The publisher logo of the first screen.
     */
    static Image logoImage = null;
}
