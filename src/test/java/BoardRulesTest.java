/*
 * Tests the rules of one level. The booted game is parked with pauseGame, so its loop does not run
 * alongside these tests. Each test then builds a Board, puts items, hunters, shots or bosses
 * straight into its vectors, calls update by hand and checks score, lives, health, timers and
 * completion. Board.score and Board.lives are static, so they are reset before every test, and
 * loops that build several boards reset score themselves. A burst is played to its end by painting
 * the sprite into an off-screen graphics until its finished flag is set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of one level, on Boards driven by hand while the booted game idles in the main menu.
 */
public class BoardRulesTest {

    static Graphics g;

    @BeforeClass
    public static void parkGame() throws Exception {
        Phone.bootToMainMenu();
        // Assets.pauseGame sets the static idle flag, so Assets.run calls onIdle instead of
        // renderFrame and its updates do not race the ones made here; the sleep lets a frame
        // already under way end first.
        AngrySnake.gameScreen.pauseGame();
        Thread.sleep(200);
        // A throwaway off-screen graphics of the 240x320 size that Enemy.paint clips to, used only
        // to step bursts forward.
        g = Image.createImage(240, 320).getGraphics();
    }

    @Before
    public void reset() {
        // Both fields are static and outlive a test, so each test starts from 0 points and 3 lives
        // whatever the last one left.
        Board.score = 0;
        Board.lives = 3;
    }

    static int now() {
        // Whole seconds since the epoch, the unit that deadlineSec and popupExpiry hold.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** A board past its intro with a minute on the clock. */
    static Board board(int mode) {
        Board b = new Board(mode);
        // With the intro still showing nothing moves (see
        // fireFirstEndsTheIntroAndSurvivalHasNoShots), and a deadline 60 s ahead keeps time-outs
        // out of the way.
        b.introShowing = false;
        b.deadlineSec = now() + 60;
        return b;
    }

    static Enemy atHead(Board b, int type) {
        // Put where the head is, so the next update meets it.
        Enemy item = new Enemy(type, b.player.getHeadX(), b.player.getHeadY());
        b.enemies.addElement(item);
        return item;
    }

    /** A pellet far from the snake, so the pellet modes spawn no others. */
    static void decoy(Board b) {
        b.enemies.addElement(new Enemy(1, 200, Board.areaY + 40));
    }

    /**
     * The expiry entry is added at the same index as its popup; startsIn -1 gives a hunter the
     * tests treat as active, and 5 one still waiting.
     */
    static MovingSprite hunter(Board b, int x, int y, int startsIn) {
        MovingSprite h = new MovingSprite(0, x, y);
        h.setDirection(3);
        b.popups.addElement(h);
        b.popupExpiry.addElement(new Integer(now() + startsIn));
        return h;
    }

    @Test
    public void pelletScoresTenAndGrowsTheSnake() {
        Board b = board(0);
        decoy(b);
        int tailY = b.player.getTailY(), headY = b.player.getHeadY();
        // The test expects 10 points, one pellet counted, only the decoy left, and the head moved
        // on while the tail has not.
        atHead(b, 1);
        b.update();
        assertEquals(10, Board.score);
        assertEquals(1, b.pelletsEaten);
        assertEquals(1, b.enemies.size());
        assertTrue(b.player.getHeadY() < headY);
        assertEquals("the tail stands while growing", tailY, b.player.getTailY());
    }

    @Test
    public void heartHealsOneUpToTenAndScores250() {
        Board b = board(0);
        b.health = 9;
        // Hearts are taken from pendingHearts, not from enemies.
        b.pendingHearts.addElement(new Enemy(2, b.player.getHeadX(), b.player.getHeadY()));
        b.update();
        assertEquals(10, b.health);
        assertEquals(250, Board.score);
        assertTrue(b.pendingHearts.isEmpty());
        // A second heart at full health still pays: 250 + 250 gives 500 while health stays at 10.
        b.pendingHearts.addElement(new Enemy(2, b.player.getHeadX(), b.player.getHeadY()));
        b.update();
        assertEquals(10, b.health);
        assertEquals(500, Board.score);
    }

    @Test
    public void survivalHeartPaysHealthBeforeHealingAndRefillsTime() {
        // In mode 9 the test expects 700 points here, with 7 health held before the heart heals it
        // to 10, and the clock refilled to 32.
        Board b = board(9);
        b.deadlineSec = now() + 10;
        b.health = 7;
        b.pendingHearts.addElement(new Enemy(2, b.player.getHeadX(), b.player.getHeadY()));
        b.update();
        assertEquals(700, Board.score);
        assertEquals(10, b.health);
        assertEquals(32, b.timeLeft);
        // 31 rather than 32, to allow for the second ticking over during the update.
        assertTrue(b.deadlineSec - now() >= 31);
        assertTrue(b.player.growCounter > 0);
    }

    @Test
    public void survivalDrainsOneHealthWhenTheClockReachesAMultipleOfThree() {
        Board b = board(9);
        // With 30 s left, the first update drains to 9, and a second update in the same second
        // must not drain again.
        b.deadlineSec = now() + 30;
        b.update();
        assertEquals(9, b.health);
        b.update();
        assertEquals(9, b.health);
    }

    @Test
    public void skullEmptiesHealthAndCostsALife() {
        Board b = board(0);
        // A skull restarts the level: intro on, health back to 10, no deadline and no items.
        atHead(b, 4);
        b.update();
        assertEquals(2, Board.lives);
        assertTrue("the level starts over", b.introShowing);
        assertEquals(10, b.health);
        assertEquals(-1, b.deadlineSec);
        assertTrue(b.enemies.isEmpty());
    }

    @Test
    public void timeOutCostsALifeAndSurvivalHasOnlyOne() {
        Board b = board(0);
        b.update();
        assertEquals(3, Board.lives);
        // The first update with 60 s left costs nothing; a deadline of now costs a life and
        // restarts the level.
        b.deadlineSec = now();
        b.update();
        assertEquals(2, Board.lives);
        assertTrue(b.introShowing);

        Board survival = board(9);
        // Building a survival board leaves a single life, so its time-out ends the game.
        assertEquals(1, Board.lives);
        survival.deadlineSec = now();
        survival.update();
        assertEquals("game over", 0, Board.lives);
    }

    @Test
    public void runningIntoItsOwnTrailCostsALife() {
        Board b = board(0);
        decoy(b);
        // Two grows and 40 updates give the snake enough body to run into.
        b.player.grow();
        b.player.grow();
        for (int i = 0; i < 40; i++) {
            b.update();
        }
        assertEquals(3, Board.lives);
        // A tight U-turn: right, down, then left back into the column it came up.
        for (int dir : new int[] {0, 3, 1}) {
            b.queueTurn(dir);
            // Each turn is queued, and updates run, 40 at most, until the snake reports it as its
            // pending turn.
            for (int i = 0; i < 40 && b.player.pendingTurn != dir; i++) {
                b.update();
            }
            assertEquals(dir, b.player.pendingTurn);
        }
        // Up to 40 more updates, for the snake to reach its own trail.
        for (int i = 0; i < 40 && Board.lives == 3; i++) {
            b.update();
        }
        assertEquals(2, Board.lives);
    }

    @Test
    public void freezePausesOnlyActiveHuntersAndAPausedOneDoesNotHurt() {
        Board b = board(0);
        decoy(b);
        MovingSprite active = hunter(b, 200, Board.areaY + 120, -1);
        MovingSprite waiting = hunter(b, 200, Board.areaY + 160, 5);
        // A freeze item pauses the hunter whose start time has passed but not the waiting one; a
        // paused hunter stays put, and it does no harm even on the head.
        atHead(b, 5);
        b.update();
        assertTrue(active.paused);
        assertFalse(waiting.paused);
        int x = active.posX;
        b.update();
        assertEquals(x, active.posX);
        active.posX = b.player.getHeadX();
        active.posY = b.player.getHeadY();
        b.update();
        assertEquals(10, b.health);
    }

    @Test
    public void hunterContactCostsOneHealthAndAShotBurstsOne() {
        Board b = board(0);
        decoy(b);
        // A hunter on the head costs one health, is paused into its burst and drops a heart.
        MovingSprite biter = hunter(b, b.player.getHeadX(), b.player.getHeadY(), -1);
        b.update();
        assertEquals(9, b.health);
        assertTrue(biter.paused);
        assertEquals("a heart drops", 1, b.pendingHearts.size());

        MovingSprite target = hunter(b, 200, Board.areaY + 120, -1);
        // A shot one STEP below the hunter meets it on the next update, pausing the hunter and
        // taking the shot away.
        b.shots.addElement(new Crawler(0, 200, Board.areaY + 120 + Crawler.STEP));
        b.update();
        assertTrue(target.paused);
        assertTrue(b.shots.isEmpty());
        assertEquals(9, b.health);
    }

    @Test
    public void finishedBurstScores100() {
        Board b = board(0);
        decoy(b);
        MovingSprite target = hunter(b, 200, Board.areaY + 120, -1);
        // A paused hunter painted until finished is, on the next update, scored at 100, counted
        // and removed.
        target.paused = true;
        while (!target.finished) {
            target.paint(g);
        }
        b.update();
        assertEquals(100, Board.score);
        assertEquals(1, b.killCount);
        assertTrue(b.popups.isEmpty());
    }

    @Test
    public void aShotFliesTheSnakesWayAndAPowerShotIsTwoDriftingApart() {
        Board b = board(0);
        decoy(b);
        int x = b.player.getHeadX(), y = b.player.getHeadY();
        b.fireShot();
        // The second call is refused by the limit of one shot in 5 frames.
        b.fireShot();
        assertEquals("one shot per 5 frames", 1, b.shots.size());
        b.update();
        Crawler shot = (Crawler) b.shots.elementAt(0);
        assertEquals(x, shot.x);
        // After one update the shot has moved one STEP to a smaller y from the head, the way the
        // new snake heads.
        assertEquals(y - Crawler.STEP, shot.y);

        Board p = board(0);
        decoy(p);
        // Item 6 sets powerTimer to 1, and then each fireShot adds two kind-1 shots. After 3
        // updates they share a y and are 6 * SLOW_STEP apart in x.
        atHead(p, 6);
        p.update();
        assertEquals(1, p.powerTimer);
        p.fireShot();
        assertEquals(2, p.shots.size());
        for (int i = 0; i < 3; i++) {
            p.update();
        }
        Crawler a = (Crawler) p.shots.elementAt(0), c = (Crawler) p.shots.elementAt(1);
        assertEquals(1, a.kind);
        assertEquals(a.y, c.y);
        assertEquals(6 * Crawler.SLOW_STEP, Math.abs(a.x - c.x));

        // Moving the start 10001 ms back passes the 10 s limit, so the next update clears the
        // timer.
        p.powerStartTime = System.currentTimeMillis() - 10001;
        p.update();
        assertEquals("power lasts 10 s", 0, p.powerTimer);
    }

    @Test
    public void fireFirstEndsTheIntroAndSurvivalHasNoShots() {
        Board b = new Board(0);
        int headY = b.player.getHeadY();
        // During the intro the head does not move and no deadline is set; the first fireShot only
        // ends the intro and fires nothing.
        b.update();
        assertEquals("nothing moves in the intro", headY, b.player.getHeadY());
        assertEquals(-1, b.deadlineSec);
        b.fireShot();
        assertFalse(b.introShowing);
        assertTrue(b.shots.isEmpty());
        b.fireShot();
        assertEquals(1, b.shots.size());

        Board survival = board(9);
        survival.fireShot();
        assertTrue(survival.shots.isEmpty());
    }

    @Test
    public void pelletModesEndAtTenFifteenAndTwentyPellets() {
        // Pairs of mode and pellet goal. Starting two short, the first pellet leaves the level
        // open and the second closes it.
        int[][] goals = {{0, 10}, {3, 15}, {6, 20}};
        for (int[] goal : goals) {
            Board b = board(goal[0]);
            decoy(b);
            b.pelletsEaten = goal[1] - 2;
            atHead(b, 1);
            b.update();
            assertFalse("mode " + goal[0], b.levelComplete);
            atHead(b, 1);
            b.update();
            assertTrue("mode " + goal[0], b.levelComplete);
        }
    }

    @Test
    public void starModesEndAtFiveStars() {
        for (int mode : new int[] {1, 4, 7}) {
            Board.score = 0;
            Board b = board(mode);
            // From 3 stars, the fourth pays 500 but leaves the level open, and the fifth closes
            // it.
            b.bonusCount = 3;
            atHead(b, 7);
            b.update();
            assertEquals(4, b.bonusCount);
            assertEquals(500, Board.score);
            assertFalse("mode " + mode, b.levelComplete);
            atHead(b, 7);
            b.update();
            assertTrue("mode " + mode, b.levelComplete);
        }
    }

    @Test
    public void bossModesEndWhenNoBossIsLeft() {
        for (int mode : new int[] {2, 5, 8}) {
            Board b = board(mode);
            // The first update of a boss mode brings in one boss, and the level closes once the
            // bosses vector is empty.
            b.update();
            assertEquals(1, b.bosses.size());
            assertFalse("mode " + mode, b.levelComplete);
            b.bosses.removeAllElements();
            b.update();
            assertTrue("mode " + mode, b.levelComplete);
        }
    }

    static void shoot(Board b, EnemySprite boss) {
        // Placed one STEP below the boss, so the update right after meets it.
        b.shots.addElement(new Crawler(0, boss.posX, boss.posY + Crawler.STEP));
        b.update();
    }

    static EnemySprite boss(Board b, int i) {
        return (EnemySprite) b.bosses.elementAt(i);
    }

    /** Plays the boss's burst to its end, then lets the board act on it. */
    static void finish(Board b, EnemySprite boss) {
        while (!boss.finished) {
            boss.paint(g);
        }
        b.update();
    }

    @Test
    public void bossesSplitAfterTheirHits() {
        Board b = board(2);
        b.update();
        EnemySprite big = boss(b, 0);
        assertEquals(0, big.type);
        // A type 0 boss needs three hits, then splits into two type 1 bosses with sub-states 3 and
        // 2; a type 1 needs two hits and splits into two type 2, and a type 2 needs one. Without a
        // reserve a type 2 just goes; in mode 5 the split gives type 0 again.
        shoot(b, big);
        shoot(b, big);
        assertFalse("two hits are not enough", big.paused);
        shoot(b, big);
        assertTrue(big.paused);
        finish(b, big);
        assertEquals(2, b.bosses.size());
        assertEquals(1, boss(b, 0).type);
        assertEquals(1, boss(b, 1).type);
        assertEquals(3, boss(b, 0).subState);
        assertEquals(2, boss(b, 1).subState);

        b.bosses.removeElementAt(1);
        EnemySprite mid = boss(b, 0);
        shoot(b, mid);
        assertFalse(mid.paused);
        shoot(b, mid);
        finish(b, mid);
        assertEquals(2, b.bosses.size());
        EnemySprite small = boss(b, 0);
        assertEquals(2, small.type);
        assertEquals(2, boss(b, 1).type);
        shoot(b, small);
        finish(b, small);
        assertEquals("a type 2 without reserve just goes", 1, b.bosses.size());
        assertFalse(b.bosses.contains(small));

        Board reserve = board(5);
        reserve.update();
        EnemySprite first = boss(reserve, 0);
        for (int i = 0; i < 3; i++) {
            shoot(reserve, first);
        }
        finish(reserve, first);
        assertEquals("a reserve splits it into type 0 again", 0, boss(reserve, 0).type);
    }

    @Test
    public void spritesMadeAheadMoveLikeAnyOther() {
        board(2);
        // Sprites built with no arguments: a hunter moves UNIT_SCALE per move, and a boss in state
        // 1 moves FRAME_SIZE_SMALL per update.
        MovingSprite hunter = new MovingSprite();
        hunter.setDirection(1);
        hunter.move();
        assertEquals(MovingSprite.UNIT_SCALE, hunter.posY);
        EnemySprite boss = new EnemySprite();
        boss.setState(1, -1);
        boss.update();
        assertEquals(EnemySprite.FRAME_SIZE_SMALL, boss.posY);
    }

    @Test
    public void aBossDriftsAcrossToTheBottomEdgeBeforeTurning() {
        board(2);
        EnemySprite boss = new EnemySprite(2, 100, Board.areaHeight);
        // A boss in sub-state 2 keeps it while above the bottom edge; at areaBottom - 1 one update
        // turns it to 3.
        boss.setState(2, 2);
        boss.update();
        assertEquals("still above the bottom edge", 2, boss.subState);
        boss.posY = Board.areaBottom - 1;
        boss.update();
        assertEquals(3, boss.subState);
    }

    @Test
    public void aBigBossTouchCostsThreeHealthThenGivesAMomentsGrace() {
        Board b = board(2);
        // Touching a type 0 boss costs 3 health and scores 100; the update after does no more
        // harm.
        b.bosses.addElement(new EnemySprite(0, b.player.getHeadX(), b.player.getHeadY()));
        b.bossCount = 1;
        b.update();
        assertEquals(7, b.health);
        assertEquals(100, Board.score);
        b.update();
        assertEquals("no second hit while flickering", 7, b.health);
    }
}
