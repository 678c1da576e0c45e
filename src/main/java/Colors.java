/**
 * Colour settings held as static fields in 0xRRGGBB form.
 */
public class Colors {

    /**
     * The colour the ad service paints behind an ad.
     */
    public static int backgroundColor = 0x000000;
}
