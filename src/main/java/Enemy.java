import javax.microedition.lcdui.Graphics;

/**
 * An item on the board. Types: 1 pellet, 2 heart, 3 box, 4 skull, 5 freeze, 6 power shot,
 * 7 star. An item given a direction (0 up, 1 down, 2 right, 3 left) moves that way each update;
 * the others stay.
 */
public class Enemy {

    /**
     * Shared by every item and loaded once, by the first constructor to run.
     */
    static Sprite sheet = null;
    public int type;
    public int x;
    public int y;
    int direction = -1;

    /**
     * The first construction opens package /1 and closes it afterwards, so any package open before
     * is closed too. Entry 1 holds the sheet.
     */
    Enemy() {
        if (sheet == null) {
            Assets.closePackage();
            Assets.openPackage("/1");
            byte[] data = Assets.getData(1);
            Assets.closePackage();
            sheet = new Sprite();
            sheet.load(data, 0);
            sheet.buildCache(0, 0, -1, 0);
        }
    }

    Enemy(int type, int x, int y) {
        this();
        this.type = type;
        this.x = x;
        this.y = y;
    }

    public void setDirection(int d) {
        direction = d;
    }

    public void paint(Graphics g) {
        // Resets the clip to the full 240x320 screen so an earlier clip cannot cut the item. The
        // type is also the frame that is drawn.
        g.setClip(0, 0, 240, 320);
        sheet.paint(g, type, x, y, 0);
    }

    /**
     * Moves one MovingSprite.UNIT_SCALE step; the default direction of -1 leaves the item where it
     * is.
     */
    public void update() {
        switch (direction) {
            case 0:
                y -= MovingSprite.UNIT_SCALE;
                break;
            case 1:
                y += MovingSprite.UNIT_SCALE;
                break;
            case 2:
                x += MovingSprite.UNIT_SCALE;
                break;
            case 3:
                x -= MovingSprite.UNIT_SCALE;
                break;
        }
    }
}
