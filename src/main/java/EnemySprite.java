/*
 * Enemy sprite that moves with a two-axis state machine and draws from one shared animation sheet.
 * The sheet is loaded on the first construction from resource 5 of package "/1". update shifts the
 * position according to state and subState and bounces off Board's area bounds. paint draws the
 * current animation frame and advances it. Setting paused makes paint play animation 3 once and
 * then set finished, and it stops update.
 */
import javax.microedition.lcdui.Graphics;

public class EnemySprite {

    /**
     * These serve as per-update speeds: min(240, 320) is 240, so they give 240/240 = 1, 240/120 =
     * 2 and 240/80 = 3 pixels per update for types 0, 1 and 2.
     */
    public static final int FRAME_SIZE_SMALL = 1 * Math.max(Math.min(240, 320) / 240, 1);
    public static final int FRAME_SIZE_MEDIUM = 1 * Math.max(Math.min(240, 320) / 120, 1);
    public static final int FRAME_SIZE_LARGE = 1 * Math.max(Math.min(240, 320) / 80, 1);
    public int type;
    public int frame = 0;
    int hits = 0;
    public int posX;
    public int posY;
    static Sprite sheet = null;
    public int state;
    public int subState;
    public int reserved = 0;
    public int speed;
    public boolean finished;
    public boolean paused;
    public static final int[] typeFrames = {0, 1, 2};

    EnemySprite() {
        this(0, 0, 0);
    }

    EnemySprite(int t, int x, int y) {
        // The sheet is static, so only the first enemy reads the package; any open package is
        // closed before "/1" is opened and closed again after the read.
        if (sheet == null) {
            Assets.closePackage();
            Assets.openPackage("/1");
            byte[] data = Assets.getData(5);
            Assets.closePackage();
            sheet = new Sprite();
            sheet.load(data, 0);
            sheet.buildCache(0, 0, 5, 0);
        }

        this.type = t;
        posX = x;
        posY = y;

        // A type outside 0..2 leaves speed at its default 0, so such an enemy never moves.
        switch (type) {
            case 0:
                speed=FRAME_SIZE_SMALL;
                break;
            case 1:
                speed=FRAME_SIZE_MEDIUM;
                break;
            case 2:
                speed=FRAME_SIZE_LARGE;
                break;
        }

        finished = false;
        paused = false;
    }

    public void paint(Graphics g) {
        if (paused) {
            // Play the animation once, then mark the sprite as finished
            g.setClip(0, 0, 240, 320);
            sheet.paintAnim(g, 3, frame, posX, posY, 0);
            frame++;
            // The count is checked before wrapping, so finished becomes true exactly when the last
            // frame of animation 3 has been drawn; the modulo then restarts at frame 0.
            if (frame == sheet.getAnimLength(3)) {
                finished = true;
            }
            frame %= sheet.getAnimLength(3);
            return;
        }
        g.setClip(0, 0, 240, 320);
        sheet.paintAnim(g, typeFrames[type], frame, posX, posY, 0);

        frame ++;
        frame %= sheet.getAnimLength(typeFrames[type]);
    }

    /*
     * Moves the enemy sprite and changes its direction based on specified state.
     */
    public void update() {
        if (paused) {
            return;
        }

        // state picks the main axis: 0 (up) and 1 (down) bounce between areaY and areaBottom, and
        // 2 (right) and 3 (left) bounce between areaX and areaRight. Example at speed 2 in state
        // 1: posY grows by 2 each call until it reaches areaBottom, then state flips to 0.
        switch (state) {
            case 0:
                posY -= speed;
                if (posY < Board.areaY) {
                    state = 1;
                }
                break;

            case 1:
                posY += speed;
                if (posY >= Board.areaBottom) {
                    state = 0;
                }
                break;

            case 2:
                posX += speed;
                if (posX >= Board.areaRight) {
                    state = 3;
                }
                break;

            case 3:
                posX -= speed;

                if (posX < Board.areaX) {
                    state = 2;
                }
                break;
        }

        // Up and down is different from left to right movement
        if (state == 0 || state == 1) {
            // subState adds drift on the other axis: 3 decreases and 2 increases that coordinate,
            // flipping at the same bounds; any other subState gives straight movement.
            if (subState == 3) {
                posX -= speed;
                if (posX < Board.areaX) {
                    subState = 2;
                }
            } else if (subState == 2) {
                posX += speed;
                if (posX >= Board.areaRight) {
                    subState = 3;
                }
            }
        } else {
            if (subState == 3) {
                posY -= speed;
                if (posY < Board.areaY) {
                    subState = 2;
                }
            } else if (subState == 2) {
                posY += speed;
                if (posY >= Board.areaBottom) {
                    subState = 3;
                }
            }
        }
    }

    /**
     * Values are not checked; a state outside 0..3 skips the main axis and leaves only the Y drift
     * driven by subState.
     */
    public void setState(int s, int sub){
        state=s;
        subState=sub;
    }
}
