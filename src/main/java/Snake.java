/*
 * A snake kept as a polyline of vertices, tail first and head last, that advances a fixed step per
 * update, wraps at the board edges and is drawn as clipped straight pieces with corner, head and
 * tail sprites. turn sets pendingTurn, and update applies it by marking a corner and splitting off
 * a new head. grow banks length that update spends by holding the tail still. The first snake
 * loads a sprite set shared by all.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Snake {
	/**
	 * With speed 3 the tail pauses for 9 updates (26, 23, ..., 2, then -1), adding 27 pixels.
	 */
	public static final int GROWTH = Math.max(26, 2);
	/**
	 * 240 / 80 = 3 with no remainder bonus, so the step is 3 pixels.
	 */
	public static final int BASE_STEP = 1 * Math.max((Math.min(240, 320) / 80), 2)
			+ (Math.min(240, 320) % 80 >= 40 ? 1 : 0);
	static Sprite SPRITES = null;
	/**
	 * Index 0 is the tail and the last element is the head; neighbouring vertices share an x or a
	 * y.
	 */
	Vector segments = null;
	int pendingTurn = 0; // 0 = Right, 1 = Left, 2 = Up, 3 = Down
	int dir = 0;
	int bodyWidth = 0;
	int growCounter = 0;
	int speed = 0;

	Snake() {
		if (SPRITES == null) {
			Assets.closePackage();
			Assets.openPackage("/1");
			byte[] skin = Assets.getData(2);
			Assets.closePackage();
			SPRITES = new Sprite();
			SPRITES.load(skin, 0);
			SPRITES.buildCache(0, 0, -1, 0);
		}
		segments = new Vector();
		Segment segment = new Segment(this);
		segment.x = Board.areaX + SnakeCanvas.cellSize / 2;
		segment.y = Board.areaBottom - 1;
		segments.addElement(segment);

		segment = new Segment(this);
		segment.x = Board.areaX + SnakeCanvas.cellSize / 2;
		segment.y = Board.areaBottom - 40;
		segments.addElement(segment);

		pendingTurn = 2;
		dir = 2;
		bodyWidth = SPRITES.getWidth(5);
		speed = BASE_STEP;
	}

	public void paint(Graphics g) {
		// Direction the tail travels toward its next vertex, in pendingTurn codes; stays Up if the
		// first piece is skipped.
		int tailTurnDir = 2;
		for (int i = 0; i < segments.size() - 1; i++) {
			Segment current = (Segment) segments.elementAt(i);
			Segment next = (Segment) segments.elementAt(i + 1);
			// Skipping pieces that start off the board hides the jump between vertices that a wrap
			// leaves on opposite edges.
			if (current.x > Board.areaRight || current.x < Board.areaX || current.y < Board.areaY || current.y > Board.areaBottom) {
				continue;
			}

			// The clip cuts the straight sprite to the span between the two vertices, bodyWidth
			// thick; frame 1 serves horizontal pieces and frame 0 vertical ones.
			if (current.y == next.y) {
				if (current.x >= next.x) {
					g.setClip(next.x, next.y - bodyWidth / 2, current.x - next.x, bodyWidth);
					SPRITES.paint(g, 1, next.x, next.y, 0);
					g.setClip(0, 0, 240, 320);
					if (i == 0) {
						tailTurnDir = 1;
					}
				} else {
					g.setClip(current.x, current.y - bodyWidth / 2, next.x - current.x, bodyWidth);
					SPRITES.paint(g, 1, current.x, current.y, 0);
					g.setClip(0, 0, 240, 320);
					if (i == 0) {
						tailTurnDir = 0;
					}
				}
			} else {
				if (current.y >= next.y) {
					g.setClip(next.x - bodyWidth / 2, next.y, bodyWidth, current.y - next.y);
					SPRITES.paint(g, 0, next.x, next.y, 0);
					g.setClip(0, 0, 240, 320);
					if (i == 0) {
						tailTurnDir = 2;
					}
				} else {
					g.setClip(current.x - bodyWidth / 2, current.y, bodyWidth, next.y - current.y);
					SPRITES.paint(g, 0, current.x, current.y, 0);
					g.setClip(0, 0, 240, 320);
					if (i == 0) {
						tailTurnDir = 3;
					}
				}
			}
			if (current.corner > 0) {
				SPRITES.paint(g, 5 + current.corner, current.x, current.y, 0);
			}
		}

		Segment end = (Segment) segments.lastElement();
		// The head faces pendingTurn, so a turn shows before update applies it.
		switch (pendingTurn) {
		case 0:
			SPRITES.paint(g, 4, end.x, end.y, 0);
			break;
		case 1:
			SPRITES.paint(g, 3, end.x, end.y, 0);
			break;
		case 2:
			SPRITES.paint(g, 5, end.x, end.y, 0);
			break;
		case 3:
			SPRITES.paint(g, 2, end.x, end.y, 0);
			break;
		}
		end = (Segment) segments.firstElement();
		switch (tailTurnDir) {
		case 0:
			SPRITES.paint(g, 12, end.x, end.y, 0);
			break;
		case 1:
			SPRITES.paint(g, 13, end.x, end.y, 0);
			break;
		case 2:
			SPRITES.paint(g, 10, end.x, end.y, 0);
			break;
		case 3:
			SPRITES.paint(g, 11, end.x, end.y, 0);
			break;
		}
	}

	public void update() {
		Segment tail = (Segment) segments.firstElement();
		Segment head = (Segment) segments.lastElement();
		// The current head becomes a fixed corner and a copy becomes the moving head. Each corner
		// value is one bend shape, so two turns share it, e.g. 1 for Up then Right and for Left
		// then Down.
		if (dir != pendingTurn) {
			switch (pendingTurn) {
			case 0: // Right
				if (dir == 2) {
					head.corner = 1;
				} else if (dir == 3) {
					head.corner = 4;
				}
				break;
			case 1: // Left
				if (dir == 2) {
					head.corner = 2;
				} else if (dir == 3) {
					head.corner = 3;
				}
				break;
			case 2: // Up
				if (dir == 1) {
					head.corner = 4;
				} else if (dir == 0) {
					head.corner = 3;
				}
				break;
			case 3: // Down
				if (dir == 1) {
					head.corner = 1;
				} else if (dir == 0) {
					head.corner = 2;
				}
				break;
			}
			Segment temp = new Segment(this);
			temp.x = head.x;
			temp.y = head.y;
			segments.addElement(temp);
			head = temp;
		}
		Segment prev = (Segment) segments.elementAt(segments.size() - 2);
		switch (pendingTurn) {
		case 0: // Right
			head.x += speed;
			// Appends a vertex on the opposite edge and a new head speed pixels beyond it, so the
			// next update lands on the edge while the old head stays off the board.
			if (head.x > Board.areaRight) {
				Segment temp = new Segment(this);
				temp.x = Board.areaX;
				temp.y = head.y;
				segments.addElement(temp);
				temp = new Segment(this);
				temp.x = Board.areaX - speed;
				temp.y = head.y;
				segments.addElement(temp);
			} else if (Math.abs(head.x - prev.x) > 370) {
				Segment temp = new Segment(this);
				temp.y = head.y;
				temp.x = head.x;
				segments.addElement(temp);
			}
			break;
		case 1: // Left
			head.x -= speed;
			if (head.x < Board.areaX) {
				Segment temp = new Segment(this);
				temp.x = Board.areaRight;
				temp.y = head.y;
				segments.addElement(temp);
				temp = new Segment(this);
				temp.x = Board.areaRight + speed;
				temp.y = head.y;
				segments.addElement(temp);
			} else if (Math.abs(head.x - prev.x) > 370) {
				Segment temp = new Segment(this);
				temp.y = head.y;
				temp.x = head.x;
				segments.addElement(temp);
			}
			break;
		case 2: // Up
			head.y -= speed;
			if (head.y < Board.areaY) {
				Segment temp = new Segment(this);
				temp.y = Board.areaBottom;
				temp.x = head.x;
				segments.addElement(temp);
				temp = new Segment(this);
				temp.y = Board.areaBottom + speed;
				temp.x = head.x;
				segments.addElement(temp);
			} else if (Math.abs(head.y - prev.y) > 370) {
				Segment temp = new Segment(this);
				temp.y = head.y;
				temp.x = head.x;
				segments.addElement(temp);
			}
			break;
		case 3: // Down
			head.y += speed;
			if (head.y > Board.areaBottom) {
				Segment temp = new Segment(this);
				temp.y = Board.areaY;
				temp.x = head.x;
				segments.addElement(temp);
				temp = new Segment(this);
				temp.y = Board.areaY - speed;
				temp.x = head.x;
				segments.addElement(temp);
			} else if (Math.abs(head.y - prev.y) > 370) {
				Segment temp = new Segment(this);
				temp.y = head.y;
				temp.x = head.x;
				segments.addElement(temp);
			}
			break;
		}
		dir = pendingTurn;
		// While growing, the tail stays put, so the body lengthens by speed each update.
		if (growCounter > 0) {
			growCounter -= speed;
			return;
		} else if (tail.x <= Board.areaRight && tail.x >= Board.areaX && tail.y >= Board.areaY && tail.y <= Board.areaBottom) {
			int t = 0;
			Segment next = (Segment) segments.elementAt(1);
			if (tail.x == next.x) {
				if (tail.y >= next.y) {
					tail.y -= speed;
					if (tail.y <= next.y) {
						t = 1;
					}
				} else {
					tail.y += speed;
					if (tail.y >= next.y) {
						t = 1;
					}
				}
				if (t != 0 || tail.x > Board.areaRight || tail.x < Board.areaX || tail.y < Board.areaY
						|| tail.y > Board.areaBottom) {
					segments.removeElementAt(0);
					next.corner = 0;
				}
			} else {
				if (tail.x >= next.x) {
					tail.x -= speed;
					if (tail.x <= next.x) {
						t = 1;
					}
				} else {
					tail.x += speed;
					if (tail.x >= next.x) {
						t = 1;
					}
				}
				if (t != 0 || tail.x > Board.areaRight || tail.x < Board.areaX || tail.y < Board.areaY
						|| tail.y > Board.areaBottom) {
					segments.removeElementAt(0);
					next.corner = 0;
				}
			}
		} else {
			// An off-board tail is the leftover end of a wrap.
			segments.removeElementAt(0);
		}
	}

	/**
	 * Rejects only the reverse of dir; since it checks dir, not pendingTurn, a later call before
	 * update replaces an earlier one.
	 */
	public void turn(int turnDir) {
		if (turnDir == 1 && dir != 0 || turnDir == 0 && dir != 1 || turnDir == 3 && dir != 2 || turnDir == 2 && dir != 3) {
			pendingTurn = turnDir;
		}
	}

	public void grow() {
		growCounter += GROWTH;
	}

	public int getHeadX() {
		return ((Segment) segments.lastElement()).x;
	}

	public int getHeadY() {
		return ((Segment) segments.lastElement()).y;
	}

	public int getTailX() {
		return ((Segment) segments.firstElement()).x;
	}

	public int getTailY() {
		return ((Segment) segments.firstElement()).y;
	}

}
