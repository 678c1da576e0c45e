import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the ad service the game links (a "more games" ad SDK). Its network service
 * can't be had here, so this plain stand-in shows one house ad and follows no link.
 * <p>
 * The placement comes from the system property ads.placement: 0 shows the ad after the title
 * screen, 1 as an extra main-menu item, 2 on exit. Without it there is no ad, and the game runs
 * as without the service.
 */
public class Language {

    private static int placement = -1;
    private static boolean ready = false;
    private static int color = 0;
    private static int width = 240;
    private static int height = 320;
    private static String language = "EN";

    public static void init(Object midlet, int backgroundColor, int w, int h, boolean flag) {
        color = backgroundColor;
        width = w;
        height = h;
        try {
            placement = Integer.parseInt(System.getProperty("ads.placement"));
        } catch (Exception ex) {
            placement = -1;
        }
    }

    /**
     * Readies the house ad; run on its own thread by BackgroundTask.
     */
    public static void load() {
        ready = placement >= 0 && placement <= 2;
    }

    public static boolean hasLanguage() {
        return ready;
    }

    public static int getLanguageIndex() {
        return placement;
    }

    public static String getLanguageLabel() {
        return "MORE GAMES";
    }

    public static void setLanguage(String code) {
        language = code;
    }

    /**
     * 0 while the ad has a link to follow.
     */
    public static int getState() {
        return ready ? 0 : 1;
    }

    public static void reload() {
        load();
    }

    public static void draw(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        GameUtil.setFont(1);
        GameUtil.drawText(getLanguageLabel() + "\n" + language, g, width, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    // Nothing is counted or kept by the stand-in.
    public static void releaseLanguage() {
    }

    public static void save() {
    }
}
