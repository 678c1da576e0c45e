/*
 * Tests Snake on its own, calling turn, update and grow directly and reading the head, tail,
 * pending turn and segment list while no game loop runs. The paused game and the one Board built
 * at setup supply the play-area bounds and sprites that every Snake here uses. Directions are
 * numbered 0 right, 1 left, 2 up, 3 down, and a new snake heads up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The snake's own rules: turns, wrapping at the edges and growing. */
public class SnakeRulesTest {

    @BeforeClass
    public static void parkGame() throws Exception {
        Phone.bootToMainMenu();
        AngrySnake.gameScreen.pauseGame();
        Thread.sleep(200);
        new Board(0); // lays out the play area and loads the snake's sprites
    }

    @Test
    public void aReversalIsRefusedAndAnyOtherTurnTaken() {
        // A refused reversal leaves pendingTurn unchanged; each update makes the accepted turn the
        // current direction before the next reversal is tried.
        Snake s = new Snake();
        s.turn(3);
        assertEquals("up to down", 2, s.pendingTurn);
        s.turn(0);
        assertEquals(0, s.pendingTurn);
        s.update();
        s.turn(1);
        assertEquals("right to left", 0, s.pendingTurn);
        s.turn(3);
        s.update();
        s.turn(2);
        assertEquals("down to up", 3, s.pendingTurn);
        s.turn(1);
        s.update();
        s.turn(0);
        assertEquals("left to right", 1, s.pendingTurn);
        s.turn(2);
        assertEquals(2, s.pendingTurn);
    }

    /**
     * Directions 0 and 1 move along x, 2 and 3 along y, so this returns the coordinate that
     * changes on a move in dir.
     */
    static int along(Snake s, int dir) {
        return dir < 2 ? s.getHeadX() : s.getHeadY();
    }

    @Test
    public void leavingAnEdgeComesBackAtTheOpposite() {
        Snake s = new Snake();
        int[] low = {Board.areaX, Board.areaX, Board.areaY, Board.areaY};
        int[] high = {Board.areaRight, Board.areaRight, Board.areaBottom, Board.areaBottom};
        // up, right, down, left: each turned mid-board, then followed round the board twice
        int prev = 2;
        // prev starts at 2 because a new snake heads up, so the first turn(2) keeps its direction.
        for (int dir : new int[] {2, 0, 3, 1}) {
            // Right and down raise the coordinate, left and up lower it, as screen y grows
            // downward.
            int forward = dir == 0 || dir == 3 ? 1 : -1;
            // Moving on until within 40 pixels of the centre keeps each turn away from the edges.
            while (Math.abs(along(s, prev) - (low[prev] + high[prev]) / 2) > 40) {
                s.update();
            }
            prev = dir;
            s.turn(dir);
            int wraps = 0;
            for (int i = 0; i < 220; i++) {
                int before = along(s, dir);
                s.update();
                int after = along(s, dir);
                // A step may overshoot an edge by at most one speed before the snake wraps.
                assertTrue(after >= low[dir] - s.speed && after <= high[dir] + s.speed);
                // A step against the heading can only come from a wrap, and it must land at or
                // past the opposite edge.
                if ((after - before) * forward < 0) {
                    wraps++;
                    assertTrue("dir " + dir, forward > 0 ? after <= low[dir] : after >= high[dir]);
                }
                assertTrue("the wrap stubs are dropped", s.segments.size() <= 5);
            }
            assertTrue("dir " + dir, wraps >= 2);
        }
    }

    @Test
    public void theTailStandsStillWhileGrowing() {
        Snake s = new Snake();
        int tailY = s.getTailY();
        s.update();
        // The new snake heads up, so a plain step lowers the tail's y by speed.
        assertEquals("a plain step moves the tail", tailY - s.speed, s.getTailY());
        tailY = s.getTailY();
        s.grow();
        // Integer ceiling of GROWTH over speed: with GROWTH 10 and speed 4, (10 + 3) / 4 = 3 steps
        // hold the tail still.
        int steps = (Snake.GROWTH + s.speed - 1) / s.speed;
        for (int i = 0; i < steps; i++) {
            s.update();
            assertEquals(tailY, s.getTailY());
        }
        s.update();
        assertEquals(tailY - s.speed, s.getTailY());
    }
}
