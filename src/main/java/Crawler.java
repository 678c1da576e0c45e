/*
 * A crawler that moves a fixed step per tick with optional sideways drift and plays a looping
 * animation. setInput stores the direction and turn codes that update reads, and paint draws the
 * current frame and advances it. The first instance loads a sprite set shared by all crawlers.
 */
import javax.microedition.lcdui.Graphics;

public class Crawler {
	static Sprite SPRITES = null;
	public int dir;
	public int turnInput;
	public int kind;
	public int x;
	public int y;
	public int frame;
	/**
	 * Animation base per kind: kind 0 uses animations 0 to 3 and kind 1 uses 4 to 7, one per
	 * direction code.
	 */
	public static final int[] FRAME_OFFSETS = { 0, 4 };
	/**
	 * 240 / 30 gives 8 pixels per update, and SLOW_STEP is 8 / 8, so 1 pixel.
	 */
	public static final int STEP = 1 * (Math.min(240, 320) / 30);
	public static final int SLOW_STEP = 1 * Math.max(STEP / 8, 1);

	Crawler() {
		this(0, 0, 0);
	}

	Crawler(int kind, int x, int y) {
		if (SPRITES == null) {
			Assets.closePackage();
			Assets.openPackage("/1");
			byte[] skin = Assets.getData(3);
			Assets.closePackage();
			SPRITES = new Sprite();
			SPRITES.load(skin, 0);
			SPRITES.buildCache(0, 0, -1, 0);
		}
		this.kind = kind;
		this.x = x;
		this.y = y;
	}

	public void setInput(int dirIn, int turnIn) {
		this.dir = dirIn;
		this.turnInput = turnIn;
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		SPRITES.paintAnim(g, FRAME_OFFSETS[kind] + dir, frame, x, y, 0);
		frame++;
		// Wraps back to 0 after the animation's last frame.
		frame %= SPRITES.getAnimLength(FRAME_OFFSETS[kind] + dir);
	}

	public void update() {
		// Codes: 0 is up, 1 down, 2 right and 3 left; any other code leaves x and y alone.
		switch (dir) {
		case 0:
			y -= STEP;
			break;
		case 1:
			y += STEP;
			break;
		case 2:
			x += STEP;
			break;
		case 3:
			x -= STEP;
			break;
		}
		// Drift sideways relative to the direction of travel
		if (dir == 1 || dir == 0) {
			if (turnInput == 3) {
				x -= SLOW_STEP;
			} else if (turnInput == 2) {
				x += SLOW_STEP;
			}
		} else {
			if (turnInput == 3) {
				y -= SLOW_STEP;
			} else if (turnInput == 2) {
				y += SLOW_STEP;
			}
		}
	}
}
