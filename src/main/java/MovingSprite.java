/*
 * Moving item sprite that draws from one static animation sheet, loaded on the first construction
 * from resource 0 of package "/1". Food kinds 0 to 2 use animation FOOD_IMG + 4 * kind +
 * direction, so each kind has four direction animations. move shifts the position by speed along
 * direction. When paused, paint plays animation EVIL_EYES_IMG once and then sets finished, and
 * move does nothing.
 */
import javax.microedition.lcdui.Graphics;

public class MovingSprite {

    public int posX;
    public int posY;
    public boolean finished;
    public int direction;
    static Sprite sheet = null;
    /**
     * max(240, 320) is 320, so UNIT_SCALE is 320/120 = 2 pixels per move.
     */
    public static final int UNIT_SCALE = 1 * Math.max(Math.max(240, 320) / 120, 1);
    public int frame;
    public boolean paused;
    public int kind;
    public int baseOffset;
    public int offset;

    public int speed;

    MovingSprite() {
        this(0, 0, 0);
    }

    MovingSprite(int kind, int x, int y) {

        // Load sheet
        if (sheet == null) {
            Assets.closePackage();
            Assets.openPackage("/1");
            byte[] data = Assets.getData(0);
            Assets.closePackage();
            sheet = new Sprite();
            sheet.load(data, 0);
            sheet.buildCache(0, 0, -1, 0);
        }

        this.kind = kind;
        posX = x;
        posY = y;

        // Only kind 0 matches, since FIREWORK equals 0; every kind ends with baseOffset 0 either
        // way.
        switch (this.kind) {
            case FIREWORK:
                baseOffset = 0;
                offset = baseOffset;
                break;
        }

        frame = 0;
        finished = false;
        paused = false;

        speed = UNIT_SCALE;
    }

    /**
     * offset follows baseOffset plus direction; only directions 0..3 move the sprite, and any
     * other value makes move do nothing.
     */
    public void setDirection(int d) {
        direction = d;
        offset = baseOffset + direction;
    }

    public void paint(Graphics g) {
        if (paused) {
            // Play the animation once, then mark the sprite as finished
            g.setClip(0, 0, 240, 320);
            sheet.paintAnim(g, EVIL_EYES_IMG, frame, posX, posY, 0);
            frame++;
            if (frame == sheet.getAnimLength(EVIL_EYES_IMG)) {
                finished = true;
            }
            frame %= sheet.getAnimLength(EVIL_EYES_IMG);
            return;
        }

        switch (kind) {
            case FOOD_APPLE:
            case FOOD_ORANGE:
            case FOOD_CHERRY:

                // Draw item
                g.setClip(0, 0, 240, 320);
                // Example: a cherry (kind 2) heading left (direction 3) uses animation 1 + 8 + 3 =
                // 12.
                sheet.paintAnim(g, FOOD_IMG + 4 * kind + direction, frame, posX, posY, 0);

                frame++;
                frame %= sheet.getAnimLength(FOOD_IMG + 4 * kind + direction);
                break;
        }
    }

    
    public void move() {
        if (paused) {
            return;
        }

        switch (kind) {
            case FOOD_APPLE:
            case FOOD_ORANGE:
            case FOOD_CHERRY:
                // No bounds are checked here, so the sprite keeps moving past the screen edges.
                switch (direction) {
                    case 0: // up
                        posY -= speed;
                        break;
                    case 1: // down
                        posY += speed;
                        break;
                    case 2: // right
                        posX += speed;
                        break;
                    case 3: // left
                        posX -= speed;
                        break;
                }
                break;
        }
    }
    
    
    public static final int EVIL_EYES_IMG = 0;
    public static final int FOOD_IMG = EVIL_EYES_IMG + 1;
    public static final int FOOD_APPLE = 0;
    public static final int FOOD_ORANGE = 1;
    public static final int FOOD_CHERRY = 2;
    public static final int FIREWORK = 0;
}
