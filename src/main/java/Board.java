/*
 * Runs one level of a snake-style game: it holds the snake, pickups, pending hearts, timed popups,
 * shots and splitting bosses, advances them in update and draws them back to front in paint.
 * update ends early while paused, complete or showing the intro. Otherwise it moves every object,
 * tests overlaps through overlapsWithMargin and keeps a byte grid marking the cells the snake's
 * body covers. It then handles death by taking a life and calling resetLevel, and finally hands
 * off to the updateStageN method that matches mode. Popups live in two parallel Vectors, popups
 * and popupExpiry, that must always be added to and removed from at the same index. Static fields
 * share the play-area bounds, score, lives and HUD sprite across boards; the constructor sets the
 * area from the HUD heights before it sizes the grid.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Board {
    
    /**
     * Pickups and hazards on the board. On contact with the head, update acts on each type: 1
     * grows the snake, 2 heals, 4 empties health, 5 freezes active popups, 6 starts power mode and
     * 7 counts a bonus. Type 3 has no contact effect; when a shot hits it, update swaps it for a
     * random type 4, 5 or 6.
     */
    Vector enemies = null;
    /**
     * Only the first heart is ever drawn or checked for pickup. Later ones wait their turn.
     */
    Vector pendingHearts = null;
    /**
     * The snake; resetLevel replaces it with a fresh instance after every death.
     */
    Snake player = null;
    /**
     * Picked by mode in the constructor and drawn first, at the screen origin, so everything else
     * covers it.
     */
    Image background = null;
    /**
     * Frame counter, raised once per running update and wrapped at 15000. Stage methods space
     * spawns with tick % 30 and tick % 100, and paint blinks warnings with tick % 5; 15000 is a
     * multiple of 30, 100 and 5, so the wrap keeps these cadences.
     */
    long tick = 0;    
    /**
     * Seeded with 0, so every Board draws the same random sequence from the start.
     */
    Random rng = new Random(0);
    /**
     * Side of one grid cell in pixels, copied from the snake's body width; the grid maths and
     * snapToCell divide by it, so it must not be zero.
     */
    int cellSize = 0;
    /**
     * FIFO of direction Integers filled by queueTurn; update hands the snake at most one per
     * frame, and only when canTurn agrees.
     */
    Vector queuedTurns = null;
    /**
     * Last direction queued by queueTurn, used to drop a repeat of the same key; -1 means none has
     * been queued since the last reset.
     */
    int pendingTurn = -1;
        
    // Grid tracking
    byte[][] trailGrid = null;
    /**
     * Cell the head was in at the last updateTrail. That cell is marked as body only once the head
     * has left it.
     */
    int headRow;
    int headCol;
    
    // Popups and their start times
    Vector popups = null;
    /**
     * Matches popups index for index: entry i is the second (currentTimeMillis/1000) from which
     * popup i is live. Before that second, paint draws a numbered warning triangle and update
     * skips the popup.
     */
    Vector popupExpiry = null;
    
    // Shots fired by player
    Vector shots = null;
    
    // Modifiers
    int powerTimer = 0;
    /**
     * Heart pickups cap it at 10. Any value at or below 0 ends the life at the death check near
     * the end of update.
     */
    int health = 10;
    /**
     * Millisecond time of the last type 6 pickup; update clears powerTimer once 10000 ms have
     * passed since then.
     */
    long powerStartTime = 0;
    /**
     * Type 1 pickups eaten; stages 0, 3 and 6 end at 10, 15 and 20 of them. resetLevel puts it
     * back to 0.
     */
    int pelletsEaten = 0;
    /**
     * Type 7 pickups taken; stages 1, 4 and 7 end at 5. resetLevel keeps it, so progress survives
     * a lost life.
     */
    int bonusCount = 0;
    /**
     * Popups removed after reaching their finished state; each one also adds 100 score. Stages
     * compare it against lastKillMark to decide when to spawn rewards.
     */
    int killCount = 0;
    /**
     * EnemySprite bosses. update splits a beaten boss into two new ones until its type and
     * reserved count run out.
     */
    Vector bosses = null;
    /**
     * Frames of immunity after a boss touches the snake, counted down in update. While it is above
     * 0, bosses and popups cause no damage; paint flickers the snake from its remainder mod 5.
     */
    int invulnTimer = 0;
    /**
     * Static, so every Board shares it and resetLevel leaves it alone.
     */
    public static int score = 0;    
    /**
     * Set by the stage methods; once true, update returns at once on every later call.
     */
    boolean levelComplete = false;
    /**
     * Static play-area bounds in pixels, shared by all boards. The constructor overwrites areaY,
     * areaHeight, areaRight and areaBottom once the HUD heights are known.
     */
    static int areaX = 0;
    static int areaY = 0;
    static int areaWidth = 240;
    static int areaHeight = 320;
    /**
     * Computed from the initial values when the class loads, so the constructor has to recompute
     * it and areaBottom after changing the area.
     */
    static int areaRight = areaX + areaWidth; 
    static int areaBottom = areaY + areaHeight;
    /**
     * Chooses the background, which sprite classes are constructed, the stage method, the time
     * limit and the mode 9 rules (no shooting, 32 s clock, draining health).
     */
    int mode = 0;
    /**
     * While true, update returns before moving anything and paint overlays the intro text.
     * fireShot clears it, and resetLevel sets it again.
     */
    boolean introShowing = true;
    /**
     * Second at which time runs out. It is -1 until the first running update sets it, and
     * resetLevel puts it back to -1 so each life gets a full clock.
     */
    int deadlineSec = -1;
    /**
     * deadlineSec minus the current second, recomputed every running update; reaching 0 ends the
     * life just as empty health does.
     */
    int timeLeft = 0;
    /**
     * Static; update lowers it by one on every death, and the mode 9 constructor sets it to 1.
     */
    static int lives = 0;
    /**
     * Set once the head has entered a body cell; every later running update then zeroes health.
     */
    boolean trailDone = false;
    /**
     * Set by pause and cleared by resume; while set, update does nothing and the wall clock keeps
     * running.
     */
    boolean paused = false;
    
    // Move speed
    public static final int moveStep = Math.max(Snake.BASE_STEP*2/3 + (Snake.BASE_STEP % 3 >= 1 ? 1 : 0), 1);
    
    // Controls
    private boolean turnAllowed = true;
    
    // Shared rect buffers
    int[] rectA = new int[4];
    /**
     * Scratch rectangles that overlapsWithMargin overwrites on each call, so that no arrays are
     * allocated per collision test.
     */
    int[] rectB = new int[4];
    
    // Shot delay
    int shotCooldown = 0;
    
    // Options
    public static boolean soundEnabled = false;
    
    // HUD
    static Sprite hudSprites = null;
    /**
     * Height of HUD frame 1, which drawHud draws along the bottom screen edge at y 320; the
     * constructor subtracts it from the play-area height.
     */
    static int hudTopHeight = 0;
    /**
     * Height of HUD frame 0, which drawHud draws at the top of the screen; areaY starts right
     * below it.
     */
    static int hudBottomHeight = 0;
    
    // Spawn tracking
    int lastKillMark = -1;
    /**
     * Edge chosen for the latest popup wave in stages 1, 4 and 7. It is later passed to
     * spawnSprite(7, ...) so the bonus enters from that same edge.
     */
    int direction = 0;
    
    /**
     * Bonuses spawned since the last type 3 sprite; when it reaches 2, stages 1, 4 and 7 spawn a
     * type 3 and reset it.
     */
    int spawnCount = 0;
    /**
     * Half of MovingSprite.UNIT_SCALE, rounded up and at least 1. For example, a scale of 5 gives
     * 2 + 1 = 3. Stages 1, 4 and 7 use it as the popup speed.
     */
    public static final int bossStep = Math.max(MovingSprite.UNIT_SCALE/2 + (MovingSprite.UNIT_SCALE%2 == 0 ? 0 : 1), 1);
    
    // Boss tracking
    int bossCount = -1;
    
    // Health drain tracking
    int lastTimeLeft = 0;
    
    /**
     * Builds a level for the given mode. Steps run in a fixed order: background, then the HUD
     * sprite (once per program run, kept in statics), then the play area from the HUD heights,
     * then the snake and a grid sized from that area. Moving the grid step above the area step
     * would size the grid from stale bounds.
     */
    Board(int mode) {
        enemies = new Vector();
        pendingHearts = new Vector();
        
        // Set background image
        switch (mode) {
            
            // Modes 0, 1, 2 and 9 share one background, 3 to 5 another and 6 to 8 a third; any
            // other mode leaves background null.
            case 0:
                
                // Fall through
            case 1:
                
                // Fall through
            case 2:
                
                // Fall through
            case 9:
                background = GameUtil.loadImage("/2", 2);
                break;
            
            case 3:
                
                // Fall through
            case 4:
                
                // Fall through
            case 5:
                background = GameUtil.loadImage("/2", 3);
                break;
                
            case 6:
                
                // Fall through
            case 7:
                
                // Fall through
            case 8:
                background = GameUtil.loadImage("/2", 4);
                break;
        }
        queuedTurns = new Vector();
        popups = new Vector();
        popupExpiry = new Vector();
        shots = new Vector();                
        bosses = new Vector();
        
        // Load HUD if not loaded already
        if (Board.hudSprites == null) {
            // Any open package is closed before "/1" is opened, and "/1" is closed again right
            // after the read, so no package stays open after this block.
            Assets.closePackage();
            Assets.openPackage("/1");
            byte[] spriteData = Assets.getData(6);
            Assets.closePackage();
            Board.hudSprites = new Sprite();
            Board.hudSprites.load(spriteData, 0);
            Board.hudSprites.buildCache(0, 0, -1, 0);
            Board.hudTopHeight = Board.hudSprites.getFrameHeight(1); 
            Board.hudBottomHeight = Board.hudSprites.getFrameHeight(0);                
        }

        // The play area starts right under the HUD frame drawn at the top of the screen.
        Board.areaY = Board.hudBottomHeight;
        // 320 is the screen height used throughout this class; both HUD frames are taken off it.
        Board.areaHeight = 320 - Board.hudTopHeight - Board.hudBottomHeight;
        // Adds the remainder modulo BASE_STEP to the height. For example, 290 with a BASE_STEP of
        // 8 has remainder 2 and becomes 292.
        Board.areaHeight += Board.areaHeight % Snake.BASE_STEP;
        Board.areaRight = Board.areaX + Board.areaWidth;
        Board.areaBottom = Board.areaY + Board.areaHeight;
        player = new Snake();
        // One grid cell per snake body width, so the body fills whole cells as it moves.
        cellSize = player.bodyWidth;
        // Rows and columns use ceiling division so that a partial last cell still gets an entry.
        // For example, height 292 with cell 8 gives 36 rows plus 1 = 37, and width 240 gives
        // exactly 30 columns.
        trailGrid = new byte[Board.areaHeight/cellSize + (Board.areaHeight % cellSize == 0 ? 0 : 1)][Board.areaWidth/cellSize + (Board.areaWidth % cellSize == 0 ? 0 : 1)];
        headRow = this.toRow(player.getHeadY());
        headCol = this.toCol(player.getHeadX());
        levelComplete = false;
        introShowing = true;
        this.mode = mode;
        // Intro frames run at 15; update raises the rate to 30 once play starts and drops it back
        // to 15 on death.
        Assets.setFrameRate(15);
        // moveStep is about two thirds of BASE_STEP, rounded up. For example, BASE_STEP 8 gives
        // 16/3 = 5, plus 1 because 8 % 3 = 2, so 6.
        player.speed = Board.moveStep;
        trailDone = false;
        pendingTurn = -1;
        
        // Set up the game-specific content
        switch (mode) {
            
            // The objects built here are not stored; only what their constructors do remains.
            // Modes 2, 5 and 8 build an EnemySprite where the other pickup modes build a
            // MovingSprite, and mode 9 builds only an Enemy.
            case 0:
                
                // Fall through
            case 1:
                
                // Fall through
            case 3:
                
                // Fall through
            case 4:
                
                // Fall through
            case 6:
                
                // Fall through
            case 7:
                new Enemy();
                new MovingSprite();
                new Crawler();
                break;
                
            case 2:
                
                // Fall through
            case 5:
                
                // Fall through
            case 8:
                new Enemy();
                new EnemySprite();
                new Crawler();
                break;
                
            case 9:
                new Enemy();
                // Mode 9 starts with 1 life and runs at full BASE_STEP speed.
                lives = 1;
                player.speed = Snake.BASE_STEP;
        }        
    }
    
    /**
     * Paints back to front: background, the first pending heart, pickups, popups (or their
     * warnings), shots, bosses, the snake, the HUD and finally the intro text. Apart from choosing
     * the snake sprite variant, it only reads game state.
     */
    public void paint(Graphics g) {    
       
        // Draw background image
        g.drawImage(background, 0, 0, 0);
        
        // Draw heart
        if (!pendingHearts.isEmpty()) {
            ((Enemy) pendingHearts.firstElement()).paint(g);    
        }
        
        // Draw pellets        
        for (int i=0; i<enemies.size(); i++) {
            ((Enemy) enemies.elementAt(i)).paint(g);
        }
        
        // Calculate size of triangle        
        int triangleSize = Math.max(Math.min(240, 320)/12, 15);
        
        // Draw popups        
        MovingSprite currentPopup;
        // triangleSize evaluates to max(240/12, 15) = 20. Warnings are numbered i + 1 by list
        // position, so numbers move down as earlier popups are removed.
        for (int i=0; i<popups.size(); i++) {
            currentPopup = (MovingSprite) popups.elementAt(i);
            
            // Draw warning marker until the popup starts
            if (((Integer) popupExpiry.elementAt(i)).intValue() > System.currentTimeMillis()/1000) {
                // tick % 5 of 2, 3 or 4 shows the marker, so it is visible on 3 of every 5 frames
                // and blinks.
                if (tick % 5 >= 2) {
                    g.setColor(0xffffff);
                    switch (currentPopup.direction) {
                        
                        // Each warning sits on the edge the popup enters from, matching
                        // spawnHunter: 0 on the bottom edge pointing up, 1 on the top edge
                        // pointing down, 2 on the left edge pointing right and 3 on the right edge
                        // pointing left. The number sits a third of the triangle size in from the
                        // edge.
                        case 0:
                            g.fillTriangle(currentPopup.posX - triangleSize, Board.areaBottom, currentPopup.posX, Board.areaBottom - triangleSize, currentPopup.posX + triangleSize, Board.areaBottom);
                            GameUtil.drawText(i+1 + "", g, 240, currentPopup.posX, Board.areaBottom - triangleSize/3, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                            
                        case 1:
                            g.fillTriangle(currentPopup.posX - triangleSize, Board.areaY, currentPopup.posX, Board.areaY + triangleSize, currentPopup.posX + triangleSize, Board.areaY);
                            GameUtil.drawText(i+1 + "", g, 240, currentPopup.posX, Board.areaY + triangleSize/3, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                            
                        case 2:
                            g.fillTriangle(Board.areaX, currentPopup.posY - triangleSize, Board.areaX + triangleSize, currentPopup.posY, Board.areaX, currentPopup.posY + triangleSize);
                            GameUtil.drawText(i+1 + "", g, 240, Board.areaX + triangleSize/3, currentPopup.posY, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        
                        case 3:
                            g.fillTriangle(Board.areaRight - 1, currentPopup.posY - triangleSize, Board.areaRight - 1 - triangleSize, currentPopup.posY, Board.areaRight - 1, currentPopup.posY + triangleSize);
                            GameUtil.drawText(i+1 + "", g, 240, Board.areaRight - triangleSize/3, currentPopup.posY, Graphics.HCENTER | Graphics.VCENTER);
                            break;    
                    }
                }
            }
            else {
                // From its start second on, the popup draws itself instead of the warning.
                currentPopup.paint(g);
            }
        }
        
        // Draw shots
        for (int i=0; i<shots.size(); i++) {
            ((Crawler) shots.elementAt(i)).paint(g);
        }
        
        // Draw bosses        
        for (int i=0; i<bosses.size(); i++) {
            ((EnemySprite) bosses.elementAt(i)).paint(g);
        }
        
        // Draw player
        if ((invulnTimer % 5) > 2 && invulnTimer >= 0) {
            // As invulnTimer counts down from 60, the frames where its remainder mod 5 is 3 or 4
            // use variant 1, which makes the snake flicker; -1 after a reset gives remainder -1
            // and no flicker.
            Snake.SPRITES.setVariant(1);
        }
        else {
            Snake.SPRITES.setVariant(0);
        }
        player.paint(g);
        
        // Draw HUD
        drawHud(g);
        
        // Draw intro text
        if (introShowing) {
            // Only 1 or 2 lives pick a line; any other count passes -1 to GameUtil.getText.
            int livesTextID = -1;
            // Only 1 or 2 lives left set a text id here.
            switch (Board.lives) {
                
                case 1:
                    livesTextID = 50;
                    break;
                    
                case 2:
                    livesTextID = 49;
                    
            }
            
            // Modes 0 to 8 each title the intro with text id 20 + mode, that is 20 to 28.
            if (mode != 9) {  
                GameUtil.drawText(GameUtil.getText(20+mode) + "\n" + GameUtil.getText(livesTextID), g, areaWidth*2/3, Board.areaX + Board.areaWidth/2, Board.areaY + Board.areaHeight/2, Graphics.HCENTER | Graphics.VCENTER);
                SnakeCanvas.drawBlinkingText(GameUtil.getText(17), g, 240, Board.areaX + Board.areaWidth/2, Board.areaY + Board.areaHeight*3/4, Graphics.HCENTER | Graphics.VCENTER);
            }
            else {
                // Mode 9 uses its own fixed texts, since it has no per-stage title.
                GameUtil.drawText(GameUtil.getText(29), g, areaWidth*3/4, Board.areaX + Board.areaWidth/2, Board.areaY + Board.areaHeight/2, Graphics.HCENTER | Graphics.VCENTER);
                SnakeCanvas.drawBlinkingText("\n" + GameUtil.getText(55), g, 240, Board.areaX + Board.areaWidth/2, Board.areaY + Board.areaHeight*3/4, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
    
    /**
     * Advances one frame. The steps run in order: early exits, clock, heart and pickup contact,
     * shots, bosses, popups, turning and moving the snake, trail upkeep, death check, countdowns
     * and stage logic. playerBounds is measured before the snake moves, so every contact test this
     * frame uses the head's position from the previous frame.
     */
    public void update() {
        // Shared rect buffers
        int[] playerBounds = new int[4];
        int[] objectBounds = new int[4];
        int[] shotBounds = new int[4];
        // The board rectangle in screen coordinates as {left, top, right, bottom}; pickups, shots
        // and popups that stop meeting it are dropped.
        int[] boardBounds = new int[]{0, Board.areaY, 240, Board.areaBottom};
        
        // Don't update if level is complete or paused
        if (levelComplete || paused) {
            return;
        }
        
        // Start background sound
        try {
            // This check comes before the intro return, so the background sound also starts while
            // the intro is showing.
            if (SnakeCanvas.soundOn && !SoundPlayer.isPlaying(0)) {
                SoundPlayer.play(0, 0, 0, 100, 1);
            }
        }
        catch (Throwable e) {
            // Sound failures are only printed, so they never stop the frame.
            System.out.println("Error Playing sound " + e);
        }
        
        // Don't update if we're in an introduction
        if (introShowing) {
            // Returning here leaves deadlineSec unset, so the clock starts on the first frame
            // after the intro is dismissed.
            Assets.setFrameRate(15);
            return;
        }
        
        // Get time left
        if (deadlineSec < 0) {
            // Set only once per life: 60 seconds, or 32 in mode 9.
            this.deadlineSec = (int) ((System.currentTimeMillis() / 1000) + (mode == 9 ? 32 : 60));
        }
        // With the deadline at second 1060 and the clock at 1015, this gives 45.
        timeLeft = deadlineSec - ((int) (System.currentTimeMillis() / 1000));
        
        // Run smoothly...
        Assets.setFrameRate(30);
        
        // Get player bounds
        Snake.SPRITES.getBounds(playerBounds, 4, player.getHeadX(), player.getHeadY(), 0);
        
        // Check heart collision
        if (!pendingHearts.isEmpty()) {       
            // The heart's own type selects its bounds frame from the Enemy sheet.
            Enemy heart = (Enemy) pendingHearts.firstElement();
            Enemy.sheet.getBounds(objectBounds, heart.type, heart.x, heart.y, 0);      
            // A margin of 2 shrinks both rectangles by 2 px on each side, so the sprites must
            // truly overlap before the heart counts.
            if (overlapsWithMargin(playerBounds, objectBounds, 2)) {
                
                // Mode 9
                if (mode == 9) {
                    // The bonus uses health before it is raised. Example: health 7 gives +700
                    // score, then health is capped at 10. The deadline is also restarted at 32 s.
                    Board.score += 100*health;
                    health += 5;
                    if (health > 10) {
                        health = 10;
                    }
                    player.grow();
                    deadlineSec = (int) ((System.currentTimeMillis() / 1000) + 32);
                    timeLeft = 32;                
                }
                // Other modes
                else {
                    // Outside mode 9 a heart gives 1 health, capped at 10, and 250 score.
                    health++;
                    if (health > 10) {
                        health = 10;
                    }
                    Board.score += 250;
                }
                // Removing index 0 makes the next queued heart the one drawn and tested.
                pendingHearts.removeElementAt(0);
            }
        }
        
        // Update and check enemies
        for (int i=0; i<enemies.size(); i++) {
            // Pickups animate before their bounds are taken, so hits use their new position but
            // the snake's old one.
            Enemy currentEnemy = (Enemy) enemies.elementAt(i);
            currentEnemy.update();
            
            // Check collision
            Enemy.sheet.getBounds(objectBounds, currentEnemy.type, currentEnemy.x, currentEnemy.y, 0);
            
            // Check enemies shot by player
            if (currentEnemy.type == 3) {
                // Only a type 3 is tested against shots. The first shot that hits it is removed
                // and the pickup is replaced in place by type 4 plus a random 0 to 2, at the same
                // spot; break stops after one shot.
                for (int j=0; j<shots.size(); j++) {
                    Crawler currentShot = (Crawler) shots.elementAt(j);
                    Crawler.SPRITES.getBounds(shotBounds, currentShot.frame, currentShot.x, currentShot.y, 0);
                    if (overlapsWithMargin(shotBounds, objectBounds, 1)) {
                        shots.removeElementAt(j);
                        int enemyType = 4 + (Math.abs(rng.nextInt()) % 3);
                        currentEnemy = new Enemy(enemyType, currentEnemy.x, currentEnemy.y);
                        enemies.setElementAt(currentEnemy, i);
                        break;
                    }
                }
            }
                      
            // Check enemies colliding with player
            if (overlapsWithMargin(playerBounds, objectBounds, 2) && currentEnemy.type != 3) {
                switch (currentEnemy.type) {
                    
                    // Type 1 pellets are the progress counter for stages 0, 3 and 6.
                    case 1:
                        
                        // Grow snake
                        player.grow();
                        pelletsEaten++;   
                        Board.score += 10;
                        break;
                        
                    // Same effect as touching a pending heart, including the mode 9 bonus and
                    // clock restart.
                    case 2:        
                        
                        // Mode 9
                        if (mode == 9) {                            
                            Board.score += 100*health;
                            health += 5;
                            if (health > 10) {
                                health = 10;
                            }
                            player.grow();
                            deadlineSec = (int) ((System.currentTimeMillis() / 1000) + 32);
                            timeLeft = 32;                
                        }
                        // Other modes
                        else {
                            health++;
                            if (health > 10) {
                                health = 10;
                            }
                            Board.score += 250;
                        }
                        break;
                    
                    // Zero health triggers the restart at the death check further down this frame.
                    case 4:
                        
                        // Take all health
                        health = 0;
                        break;
                    
                    // Only popups whose start second has passed are frozen and rewound to frame 0;
                    // popups still waiting are left as they are.
                    case 5:
                        
                        // Pause all active popups
                        for (int j=0; j<popups.size(); j++) {
                            if (((Integer) popupExpiry.elementAt(j)).intValue() <= System.currentTimeMillis()/1000) {      
                                MovingSprite currentPopup = (MovingSprite) popups.elementAt(j);                            
                                currentPopup.paused = true;
                                currentPopup.frame = 0;
                            }
                        }
                        break;
                    
                    // powerTimer is passed to every new shot in fireShot, and the 10-second check
                    // later in this method clears it again.
                    case 6:
                        
                        // Turn on power mode
                        powerTimer = 1;
                        powerStartTime = System.currentTimeMillis();
                        break;
                    
                    // Stages 1, 4 and 7 finish when this count reaches 5.
                    case 7:                        
                        
                        // Count bonus
                        bonusCount++;
                        Board.score += 500;                        
                        break;
                }
                
                // Remove pellet
                enemies.removeElementAt(i--);
            }
            // Remove off-grid enemies
            else if (!overlaps(boardBounds, objectBounds)) {
                // Both removals use i-- so that the element sliding into slot i is still visited
                // this pass.
                enemies.removeElementAt(i--);
            }
        }
        
        // Update shots
        for (int i=0; i<shots.size(); i++) {    
            // Each shot moves first, then its fresh bounds, shrunk by 1 px, are checked against
            // the board.
            Crawler currentShot = (Crawler) shots.elementAt(i); 
            currentShot.update();
            Crawler.SPRITES.getBounds(shotBounds, currentShot.frame, currentShot.x, currentShot.y, 0);

            // Remove offscreen shots
            if (!overlapsWithMargin(boardBounds, shotBounds, 1)) {
                // A shot is dropped once its shrunk bounds no longer meet the board rectangle.
                shots.removeElementAt(i);
            }
        }
        
        // Update bosses
        for (int i=0; i<bosses.size(); i++) {
            // Bounds are read before update moves the boss, so shot and snake hits this frame use
            // its previous position.
            EnemySprite currentBoss = (EnemySprite) bosses.elementAt(i);        
            EnemySprite.sheet.getBounds(objectBounds, currentBoss.frame, currentBoss.posX, currentBoss.posY, 0);
        
            // Move
            currentBoss.update();
            
            // Get hit
            for (int j=0; j<shots.size(); j++) {
                Crawler currentShot = (Crawler) shots.elementAt(j);
                Crawler.SPRITES.getBounds(shotBounds, currentShot.frame, currentShot.x, currentShot.y, 0);
                if (overlapsWithMargin(shotBounds, objectBounds, 1)) {
                    // Each shot is used up on the first boss it hits.
                    currentBoss.hits++;
                    shots.removeElementAt(j);
                    break;
                }
            }
            
            // Hit player
            if (overlapsWithMargin(playerBounds, objectBounds, 2) && invulnTimer <= 0) {

                // Add score
                Board.score += 100;

                // Take health
                switch (currentBoss.type) {

                    // Contact damage depends on type: 0 costs 3 health, 1 costs 2 and 2 costs 1.
                    // The 100 score is added whatever the type.
                    case 0:
                        health -= 3;
                        break;

                    case 1:
                        health -= 2;
                        break;

                    case 2:
                        health--;
                }
                if (invulnTimer <= 0) {
                    // 60 frames of immunity, lowered by one per running update; during them bosses
                    // and popups cannot hurt the snake.
                    invulnTimer = 60;
                }
            }
            
            // Check their health
            switch (currentBoss.type) {
                // Each boss type is frozen and rewound to frame 0 once its hits reach its
                // threshold: 3 for type 0, 2 for type 1 and 1 for type 2. When its finished flag
                // is set, it is replaced according to its reserved count.
                case 0:
                    if (currentBoss.hits >= 3 && !currentBoss.paused) {
                        currentBoss.paused = true;
                        currentBoss.frame = 0;
                    }
                    else if (currentBoss.finished) {
                        // Type 0 normally splits into two type 1 bosses. If reserved is above 0,
                        // it splits into two type 0 bosses instead, and reserved is lowered first
                        // so both children inherit the lower count. For example, reserved 1 gives
                        // two type 0 children with 0, each of which later splits into type 1
                        // bosses.
                        int nextBossType = 1;
                        if (currentBoss.reserved > 0) {
                            nextBossType = 0;
                            currentBoss.reserved--;
                        }
                        EnemySprite splitBoss1 = new EnemySprite(nextBossType, currentBoss.posX, currentBoss.posY);
                        splitBoss1.setState(currentBoss.state, 3);                        
                        splitBoss1.reserved = currentBoss.reserved;
                        bosses.addElement(splitBoss1);
                        EnemySprite splitBoss2 = new EnemySprite(nextBossType, currentBoss.posX, currentBoss.posY);
                        splitBoss2.setState(currentBoss.state, 2);
                        bosses.addElement(splitBoss2);
                        splitBoss2.reserved = currentBoss.reserved;
                        bosses.removeElementAt(i);
                        // The children are appended to the end of the list; because the loop
                        // re-reads bosses.size(), they are updated later in this same pass.
                        continue;
                    }
                    break;
                
                case 1:
                    if (currentBoss.hits >= 2 && !currentBoss.paused) {
                        currentBoss.paused = true;
                        currentBoss.frame = 0;
                    }
                    else if (currentBoss.finished) {
                        // Type 1 normally splits into type 2 bosses, or into type 1 bosses while
                        // reserved is above 0.
                        int nextBossType = 2;
                        if (currentBoss.reserved > 0) {
                            nextBossType = 1;
                            currentBoss.reserved--;
                        }
                        else if (mode == 8) { 
                            currentBoss.reserved = 1;
                        }
                        EnemySprite splitBoss1 = new EnemySprite(nextBossType, currentBoss.posX, currentBoss.posY);
                        splitBoss1.setState(currentBoss.state, 3);                        
                        splitBoss1.reserved = currentBoss.reserved;
                        bosses.addElement(splitBoss1);
                        EnemySprite splitBoss2 = new EnemySprite(nextBossType, currentBoss.posX, currentBoss.posY);
                        splitBoss2.setState(currentBoss.state, 2);
                        bosses.addElement(splitBoss2);
                        splitBoss2.reserved = currentBoss.reserved;
                        bosses.removeElementAt(i);
                        continue;
                    }
                    break;
                    
                case 2:
                    if (currentBoss.hits >= 1 && !currentBoss.paused) {
                        currentBoss.paused = true;
                        currentBoss.frame = 0;
                    }
                    else if (currentBoss.finished) {
                        // A type 2 splits only while reserved is above 0; otherwise it is just
                        // removed. This is the one path that lowers the boss count for good, and
                        // boss stages end on that count.
                        if (currentBoss.reserved > 0) {
                            currentBoss.reserved--;
                            EnemySprite splitBoss1 = new EnemySprite(2, currentBoss.posX, currentBoss.posY);
                            splitBoss1.setState(currentBoss.state, 3);
                            splitBoss1.reserved = currentBoss.reserved;
                            bosses.addElement(splitBoss1);
                            EnemySprite splitBoss2 = new EnemySprite(2, currentBoss.posX, currentBoss.posY);
                            splitBoss2.setState(currentBoss.state, 2);                            
                            splitBoss2.reserved = currentBoss.reserved;
                            bosses.addElement(splitBoss2);                            
                        }
                        // Removed whether or not it split, since the children (if any) are already
                        // appended.
                        bosses.removeElementAt(i);
                        continue;
                    }
            }
        }
        
        // Move active popups & check collisions
        for (int i=0; i<popups.size(); i++) {    
            // Popups before their start second are skipped entirely: they neither move nor
            // collide.
            MovingSprite currentPopup = (MovingSprite) popups.elementAt(i);    
            if (((Integer) popupExpiry.elementAt(i)).intValue() <= System.currentTimeMillis()/1000) {

                // Move active popup
                MovingSprite.sheet.getBounds(objectBounds, currentPopup.offset, currentPopup.posX, currentPopup.posY, 0);
                // Bounds were read before the move, so this frame's hits use the popup's previous
                // position.
                currentPopup.move();

                // Check shot collisions
                for (int j=0; j<shots.size(); j++) {
                    Crawler currentShot = (Crawler) shots.elementAt(j);
                    Crawler.SPRITES.getBounds(shotBounds, currentShot.frame, currentShot.x, currentShot.y, 0); 
                    // A shot stops only a popup that is still running; one shot stops at most one
                    // popup, and stopping it costs no health.
                    if (overlapsWithMargin(shotBounds, objectBounds, 1) && !currentPopup.paused) {
                        currentPopup.paused = true;
                        currentPopup.frame = 0;
                        shots.removeElementAt(j);
                        break;
                    }
                }
                
                // Check player collision
                if (overlapsWithMargin(playerBounds, objectBounds, 1) && !currentPopup.paused && invulnTimer <= 0) {

                    // Take health
                    currentPopup.paused = true;
                    // A running popup that touches the snake is stopped as well. Unlike a boss
                    // hit, this sets no immunity, so several popups can each take 1 health in one
                    // frame.
                    currentPopup.frame = 0;
                    health--;                
                    // Each hit spawns a heart (type 2) on a random free cell, queued in
                    // pendingHearts.
                    spawnSprite(2, -1);                
                }

                // Remove finished popup
                if (currentPopup.finished) {
                    // A finished popup counts as a kill worth 100. Both parallel lists lose index
                    // i, and the i-- on the second keeps the loop in step.
                    killCount++;
                    popups.removeElementAt(i);
                    popupExpiry.removeElementAt(i--);
                    Board.score += 100;
                }
                // Remove off-grid popup
                else if (!overlaps(boardBounds, objectBounds)) {
                    // A popup that leaves the board is removed without counting as a kill or
                    // adding score.
                    popups.removeElementAt(i);
                    popupExpiry.removeElementAt(i--);
                }
            }
        }
        
        // Go to next turn if possible
        if (queuedTurns.size() > 0 && canTurn()) {
            player.turn(((Integer) queuedTurns.firstElement()).intValue());
            queuedTurns.removeElementAt(0);
            turnAllowed = false;
        }
        
        // Move snake
        player.update();
        
        // Update trail
        updateTrail();
        
        // Mark the player dead if trail is done
        if (isOnTrail() && !trailDone) {
            // The first frame the head stands in a body cell only sets trailDone. From the next
            // running update on, the else branch zeroes health, so the death check fires one frame
            // later.
            trailDone = true;
        }
        else if (trailDone) {
            health = 0;
        }
        
        // Count up
        tick++;
        // Wrapping keeps tick small; stage cadences stay aligned because 15000 divides evenly by
        // 30 and 100.
        tick %= 15000;
        
        // Shut off power mode after 10 seconds
        if (System.currentTimeMillis() - powerStartTime > 10000) {
            // With powerStartTime at 0 before any type 6 pickup, this is true every frame and
            // powerTimer stays 0.
            powerTimer = 0;
        }
        
        // Check death
        if (health <= 0 || timeLeft <= 0) {
            // Empty health or an expired clock both cost a life. resetLevel rebuilds the level,
            // and the return skips the countdowns and stage logic for this frame.
            Assets.setFrameRate(15);
            
            // Restart
            Board.lives--;
            resetLevel();
            return;
        }
        
        // Countdown timers
        if (invulnTimer > 0) {
            // Counts down only from positive values, so the -1 left by resetLevel stays until the
            // next boss hit.
            invulnTimer--;
        }
        if (shotCooldown > 0) {
            shotCooldown--;
        }
        
        // Update using stage settings
        switch (mode) {
            
            // Each stage method spawns objects for its mode and sets levelComplete when its goal
            // is met.
            case 0:
                updateStage0();
                break;
                
            case 1:
                updateStage1();
                break;
                
            case 2:
                updateStage2();
                break;
                
            case 3:
                updateStage3();
                break;
                
            case 4:
                updateStage4();
                break;
                
            case 5:
                updateStage5();
                break;
                
            case 6:
                updateStage6();
                break;
                
            case 7:
                updateStage7();
                break;
                
            case 8:
                updateStage8();
                break;
                
            case 9:
                updateStage9();
        }
    }
    
    /**
     * Decides whether the head sits far enough into its cell to take a queued turn. When the
     * snake's current direction is 2 or 3, the Y offset is tested; otherwise the X offset. The
     * offset must pass the middle, turnAllowed must be set and the head must be strictly inside
     * the area. Example: cellSize 8, areaY 30 and head Y 45 give (45 - 30) % 8 = 7, which is above
     * 4, so the turn is allowed.
     */
    public boolean canTurn() {
        // Snap to cell
        if (player.pendingTurn == 2 | player.pendingTurn == 3) {
            return (player.getHeadY() - Board.areaY) % cellSize > cellSize/2 && turnAllowed && player.getHeadY() < Board.areaBottom && player.getHeadY() > Board.areaY;
        }
        else {
            return (player.getHeadX() - Board.areaX) % cellSize > cellSize/2 && turnAllowed && player.getHeadX() < Board.areaRight && player.getHeadX() > Board.areaX;
        }
    }
    
    /**
     * Queues a direction only if it lies in the other pair from the snake's current direction
     * ({0,1} against {2,3}) and differs from the last one queued here. For example, while the
     * snake goes 2, a press of 0 is queued but a second 0 is dropped until a different key is
     * queued.
     */
    public void queueTurn(int newDirection) {
        
        // Only queue turn if it's in a new direction
        if (((newDirection == 2 | newDirection == 3) && player.pendingTurn != 2 && player.pendingTurn != 3) || (newDirection == 1 | newDirection == 0) && player.pendingTurn != 1 && player.pendingTurn != 0) {
            if (pendingTurn != newDirection) {
                queuedTurns.addElement(new Integer(newDirection));
                pendingTurn = newDirection;            
            }
        }
    }
    
    /**
     * Centre of the cell containing p, counted from 0 rather than from the area origin. For
     * example, cellSize 8 and p 21 give 16 + 4 = 20; spawnSprite adds the area origin after
     * snapping.
     */
    public int snapToCell(int p) {
        return p/cellSize*cellSize + cellSize/2;
    }
    
    /**
     * A value of 1 marks a body cell. Cells holding 2 (pellet or heart spots) and empty cells do
     * not count.
     */
    public boolean isOnTrail() {
        if (trailGrid[toRow(player.getHeadY())][toCol(player.getHeadX())] == 1) {
            return true;
        }
        return false;
    }
    
    /**
     * Coordinates outside the area are clamped by toRow and toCol, so an off-edge point tests the
     * last row or column.
     */
    public boolean isTrailAt(int x, int y) {
        if (trailGrid[toRow(y)][toCol(x)] == 1) {
            return true;
        }
        return false;
    }
    
    /**
     * Maps a screen y to a grid row. Any y above or below the area clamps to the last row index.
     * With areaHeight 292 and cell 8 that is 36, the last of 37 rows; with 288 it is 36 - 1 = 35,
     * the last of 36.
     */
    public int toRow(int y) {
        int yDiff = y - Board.areaY;
        if (yDiff < 0) {
            return (Board.areaHeight/cellSize) - (Board.areaHeight % cellSize == 0 ? 1 : 0);
        }
        else if (yDiff >= Board.areaHeight) {
            return (Board.areaHeight/cellSize) - (Board.areaHeight % cellSize == 0 ? 1 : 0);
        }
        else {       
            return yDiff/cellSize;
        }
    }
    
    /**
     * Same mapping and clamping as toRow, along x with areaWidth: with width 240 and cell 8, both
     * off-edge sides give column 29.
     */
    public int toCol(int x) {
        int xDiff = x - Board.areaX;
        if (xDiff < 0) {
            return (Board.areaWidth/cellSize) - (Board.areaWidth % cellSize == 0 ? 1 : 0);
        }
        else if (xDiff >= Board.areaWidth) {
            return (Board.areaWidth/cellSize) - (Board.areaWidth % cellSize == 0 ? 1 : 0);
        }
        else {
            return xDiff/cellSize;
        }
    }
    
    /**
     * Clears the tail's cell first, whatever it held, then marks the cell the head has just left
     * as body (1) and records the new head cell. The head's current cell therefore never holds 1
     * from this step, so isOnTrail only fires when the head moves into an older body cell.
     */
    public void updateTrail() {
        
        // Clear tail from grid        
        trailGrid[toRow(player.getTailY())][toCol(player.getTailX())] = 0;
        
        // Add new head to grid
        if (headRow != toRow(player.getHeadY()) || headCol != toCol(player.getHeadX())) {
            // Entering a new cell is also what re-enables turning through turnAllowed.
            trailGrid[headRow][headCol] = 1;
            headRow = toRow(player.getHeadY());
            headCol = toCol(player.getHeadX());
            turnAllowed = true;
        }
    }
    
    /**
     * Builds a Segment, with row and column set, for every grid cell holding 0, scanning row by
     * row. Cells marked 1 (body) or 2 (pickup spots) are left out; the list is rebuilt on every
     * call.
     */
    public Vector findEmptyCells() {
        Vector emptyCells = new Vector();
        Segment newCell;
        for (int row=0; row<trailGrid.length; row++) {
            for (int col=0; col<trailGrid[row].length; col++) {
                if (trailGrid[row][col] == 0) {
                    newCell = new Segment(player);
                    newCell.row = row;
                    newCell.column = col;
                    emptyCells.addElement(newCell);
                }
            }
        }
        return emptyCells;
    }
    
    /**
     * Rectangles are {left, top, right, bottom}. It returns true when, on both axes, either a's
     * near edge lies inside b's span, or a starts at or before b's near edge and reaches it.
     * Example: a {0,0,10,10} and b {5,5,20,20} overlap because 10 >= 5 and 0 <= 5 on both axes.
     */
    public boolean overlaps(int[] a, int[] b) {
        
        // Check for overlap
        if (((a[0] >= b[0] && a[0] <= b[2]) || (a[2] >= b[0] && a[0] <= b[0]))
            && ((a[1] >= b[1] && a[1] <= b[3]) || (a[3] >= b[1] && a[1] <= b[1]))) {
            return true;
        }
        
        // Return failure
        return false;
    }
    
    /**
     * Shrinks both rectangles by m on every side before testing. For example, m 2 turns
     * {10,10,20,20} into {12,12,18,18}, so the sprites must overlap by more than their outer 2 px.
     */
    public boolean overlapsWithMargin(int[] a, int[] b, int m) {
        
        // Get shared rect buffers
        rectA[0] = a[0] + m;
        rectA[1] = a[1] + m;
        rectA[2] = a[2] - m;
        rectA[3] = a[3] - m;
        rectB[0] = b[0] + m;
        rectB[1] = b[1] + m;
        rectB[2] = b[2] - m;
        rectB[3] = b[3] - m;
        
        return overlaps(rectA, rectB);
    }
    
    /**
     * The FIRE input also dismisses the intro, and that press fires nothing. Afterwards it
     * launches one shot from the head, or two while power mode makes the shot's kind 1.
     */
    public void fireShot() {
        
        // The first FIRE ends the intro and starts the countdown
        if (introShowing) {
            introShowing = false;
            return;
        }
        // No shooting in mode 9 or during cooldown
        if (mode == 9 || shotCooldown > 0) {
            return;
        }
        // Five running updates must pass before the next shot; update lowers the cooldown.
        shotCooldown = 5;
        
        // Create shot
        Crawler newShot = new Crawler(powerTimer, player.getHeadX(), player.getHeadY());
        
        // Translate player direction to crawler
        int newShotDirection = 0;
        // Maps the snake's current direction 0, 1, 2, 3 to shot direction 2, 3, 0, 1; any other
        // value leaves 0.
        switch (player.pendingTurn) {
            
            case 0:
                newShotDirection = 2;
                break;
            
            case 1:
                newShotDirection = 3;
                break;
            
            case 2:
                newShotDirection = 0;
                break;
            
            case 3:
                newShotDirection = 1;
        }
        
        // Add extra shots
        if (newShot.kind == 1) {
            
            // Add shot
            Crawler newShot2 = new Crawler(1, newShot.x, newShot.y);
            
            // Send shots in split directions
            newShot.setInput(newShotDirection, 3);
            // Both power shots get the same direction but second arguments 3 and 2, while a single
            // shot gets -1.
            newShot2.setInput(newShotDirection, 2);
            
            // Add to list
            shots.addElement(newShot);
            shots.addElement(newShot2);
        }
        // Just add this shot
        else {
            
            // Send player direction
            newShot.setInput(newShotDirection, -1);
            
            // Add to list
            shots.addElement(newShot);
        }
    }
    
    /**
     * Draws the two HUD frames (18 and 19 in mode 9), the bonus icon, the score, the time (not in
     * mode 9), the health frame 7 + health (7 to 17 for health 0 to 10) and the bottom text. If
     * release has cleared the static sprite, it reloads it from a resource before drawing.
     */
    public void drawHud(Graphics g) {  
        
        // Don't load HUD if it's already here
        if (Board.hudSprites == null) {
            
            // Open input stream
            InputStream newStream;
            // getResourceAsStream resolves this name relative to the class's package.
            newStream = getClass().getResourceAsStream("hud.bsprite");
            
            // Read sprite from stream
            byte[] spriteData = new byte[25000];
            try {
                int chunk = 0;
                int cursor = 0;
                // Reads up to 1000 bytes at a time into the 25000-byte buffer until read reports
                // end of stream with a negative count.
                while (chunk >= 0) {
                    chunk = newStream.read(spriteData, cursor, 1000);
                    cursor += chunk;
                }
                newStream.close();
            }
            catch (Exception e) {
                System.out.println(e);
            }
        
            // Load sprite
            Board.hudSprites = new Sprite();
            Board.hudSprites.load(spriteData, 0);
            Board.hudSprites.buildCache(0, 0, 5, 0);
            Board.hudTopHeight = Board.hudSprites.getFrameHeight(1); 
            Board.hudBottomHeight = Board.hudSprites.getFrameHeight(0);
        }

        // Draw frame
        Board.hudSprites.paint(g, (mode == 9 ? 18 : 0), 240/2, Board.hudBottomHeight/2, 0);
        Board.hudSprites.paint(g, (mode == 9 ? 19 : 1), 240/2, 320 - Board.hudTopHeight/2, 0);
        
        // Draw bonus count
        if (bonusCount > 0) {
            // One to five bonuses pick frames 2 to 6, drawn at x 120 + (120 - 20 - 40) = 180.
            Board.hudSprites.paint(g, 2 + bonusCount - 1, 240/2 + (240/2 - 240/12 - 40), 320 - Board.hudTopHeight/2, 0);
        }
        
        // Draw score
        GameUtil.drawText(Board.score + "", g, 240, 240/4, Board.hudBottomHeight/2, Graphics.HCENTER | Graphics.VCENTER);
        
        // Draw time
        String newText;
        // During the intro the full 60 s limit is shown, since deadlineSec is not set until play
        // starts.
        if (mode != 9) {
            newText = "";
            if (introShowing) {
                newText += Integer.toString(60);
            }
            else {
                newText += Integer.toString(timeLeft);
            }
            GameUtil.drawText(newText, g, 240, 240/2, Board.hudBottomHeight/2, Graphics.HCENTER | Graphics.VCENTER);
        }
        
        // Draw HP
        Board.hudSprites.paint(g, 7 + health, 238 - Board.hudSprites.getFrameHeight(7 + health), (mode == 9 ? Board.hudBottomHeight/4 : Board.hudBottomHeight/3), 0);
        
        // Draw bottom text while the level is running
        if (!levelComplete) {
            // The bottom text disappears once the level is complete.
            GameUtil.drawText(GameUtil.getText(19), g, 240, 240/4, 320 - Board.hudTopHeight/2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
    
    /**
     * Queues a popup that enters from edge direction: 0 below the bottom, 1 above the top, 2 left
     * of the area and 3 right of it, each 5 px outside. An offset at or past the area origin on
     * that axis fixes its place along the edge; otherwise the random snapped position is kept.
     * lifespan is the number of seconds until it starts, and a movementSpeed of 0 or less keeps
     * the default speed.
     */
    public void spawnHunter(int lifespan, int frame, int direction, int offset, int movementSpeed) {
        
        // Choose random spawn spot
        int newPelletX = this.snapToCell(Math.abs(rng.nextInt()) % (Board.areaWidth - cellSize*2) + Board.areaX + cellSize);
        int newPelletY = this.snapToCell(Math.abs(rng.nextInt()) % (Board.areaHeight - cellSize*2) + Board.areaY + cellSize);
        
        // Place at the chosen edge
        switch (direction) {
            
            case 0:
                newPelletY = Board.areaBottom + 5;
                if (offset >= Board.areaX) {
                    newPelletX = offset;
                }
                break;
                
            case 1:
                newPelletY = Board.areaY - 5;
                if (offset >= Board.areaX) {
                    newPelletX = offset;
                }
                break;
            
            case 2:
                newPelletX = Board.areaX - 5;
                if (offset >= Board.areaY) {
                    newPelletY = offset;
                }
                break;
            
            case 3:
                newPelletX = Board.areaRight + 5;
                if (offset >= Board.areaY) {
                    newPelletY = offset;
                }
                break;
        }
        
        // Create new popup
        MovingSprite newPopup = new MovingSprite(frame, newPelletX, newPelletY);
        // Set from the same value as the entry edge, so paint's warning triangle matches where the
        // popup appears.
        newPopup.setDirection(direction);        
        
        // Adjust speed
        if (movementSpeed > 0) {
            newPopup.speed = movementSpeed;
        }
        
        // Add popup to list
        popups.addElement(newPopup);
        // Start second = now + lifespan. Stage 0's 3, 5 and 7 make its three popups start two
        // seconds apart.
        popupExpiry.addElement(new Integer(lifespan + (int) (System.currentTimeMillis() / 1000)));
    }
    
    /**
     * Places an Enemy of the given type on a random empty cell. Types 3 and 7 get their position
     * overwritten with an edge spot. Hearts (type 2) go to pendingHearts instead of the main list,
     * and hearts and pellets mark their cell 2 so later spawns skip it.
     */
    public void spawnSprite(int frameToSet, int direction) {
        
        // Find free cells       
        int limitX = 120;
        int limitY = 160;
        // Without an empty cell, nothing spawns except types 7 and 3.
        Vector emptyCells = findEmptyCells();
        if (emptyCells.size() == 0 && frameToSet != 7 && frameToSet != 3) {
            return;
        }
        int newPelletX;
        int newPelletY;
            
        // Choose random location from spawn spots
        do {
            // For other types, this redraws until the cell is not the head's cell and not in the
            // last cell band at the right or bottom edge.
            Segment refCell = ((Segment) emptyCells.elementAt(Math.abs(rng.nextInt()) % emptyCells.size()));            
            // Column times cellSize is the cell's left edge relative to the area; snapping moves
            // it to the centre before the origin is added.
            newPelletX = this.snapToCell(refCell.column*cellSize) + Board.areaX;
            newPelletY = this.snapToCell(refCell.row*cellSize) + Board.areaY;
        } 
        while (frameToSet != 7 && frameToSet != 3 && (toRow(newPelletY) == headRow && toCol(newPelletX) == headCol || newPelletY > Board.areaBottom - cellSize || newPelletX > Board.areaRight - cellSize));
            
        // Special spawn spot for type 3
        if (frameToSet == 3) {
            // Type 3 appears on the top edge, in the middle half of the width: with width 240, x
            // is in 60..180 before snapping.
            newPelletX = this.snapToCell(Math.abs(rng.nextInt()) % (Board.areaWidth/2)) + Board.areaX + Board.areaWidth/4;
            newPelletY = Board.areaY;
        }
        
        // Special spawn spot for bonuses
        if (frameToSet == 7) {
            // A bonus enters 5 px outside the edge given by direction, within the middle half of
            // that edge, and is aimed by setDirection.
            switch (direction) {
                
                case 0:
                    newPelletX = this.snapToCell(Math.abs(rng.nextInt()) % (Board.areaWidth/2)) + Board.areaX + Board.areaWidth/4;
                    newPelletY = Board.areaBottom + 5;
                    break;
                
                case 1:
                    newPelletX = this.snapToCell(Math.abs(rng.nextInt()) % (Board.areaWidth/2)) + Board.areaX + Board.areaWidth/4;
                    newPelletY = Board.areaY - 5;
                    break;
                
                case 2:
                    newPelletX = Board.areaX - 5;
                    newPelletY = this.snapToCell(Math.abs(rng.nextInt()) % (Board.areaHeight/2)) + Board.areaY + Board.areaHeight/4;
                    break;
                
                case 3:
                    newPelletX = Board.areaRight + 5;
                    newPelletY = this.snapToCell(Math.abs(rng.nextInt()) % (Board.areaHeight/2)) + Board.areaY + Board.areaHeight/4;
            }
        }
                
        // Only add sprite if it won't spawn in the line
        if (!isTrailAt(newPelletX, newPelletY)) {
            // Skipped if the spot lies on a body cell. Off-area spots are tested against the
            // clamped last row or column.
            if (frameToSet == 2) {
                pendingHearts.addElement(new Enemy(frameToSet, newPelletX, newPelletY));
                // Marking the cell 2 keeps findEmptyCells from offering it again until the tail
                // clears it or the grid is rebuilt.
                trailGrid[toRow(newPelletY)][toCol(newPelletX)] = 2;
            }
            else {
                Enemy newEnemy = new Enemy(frameToSet, newPelletX, newPelletY);
                if (frameToSet == 7) {
                    newEnemy.setDirection(direction);
                }
                else if (frameToSet == 1) {
                    trailGrid[toRow(newPelletY)][toCol(newPelletX)] = 2;
                }
                enemies.addElement(newEnemy);
            }
        }
    }
    
    /**
     * Counts main-list pickups of one type; pending hearts are not included.
     */
    public int countSprites(int frameToCount) {
        int result = 0;
        for (int i=0; i<enemies.size(); i++) {
            if (((Enemy) enemies.elementAt(i)).type == frameToCount) {
                result++;
            }
        }
        return result;
    }
    
    /**
     * The score, bonusCount and lives are kept; everything else for the level is rebuilt.
     * invulnTimer is set to -1 so no flicker shows.
     */
    public void resetLevel() {
        
        // Delete data
        popups.removeAllElements();
        popupExpiry.removeAllElements();
        shots.removeAllElements();
        bosses.removeAllElements();
        pendingHearts.removeAllElements();
        enemies.removeAllElements();
        
        // Data
        player = new Snake();
        if (mode != 9) {
            player.speed = Board.moveStep;
        }
        // Same dimensions as in the constructor, since the area and cellSize do not change between
        // lives.
        trailGrid = new byte[Board.areaHeight/cellSize + (Board.areaHeight % cellSize == 0 ? 0 : 1)][Board.areaWidth/cellSize + (Board.areaWidth % cellSize == 0 ? 0 : 1)];
        headRow = this.toRow(player.getHeadY());
        headCol = this.toCol(player.getHeadX());
        health = 10;
        introShowing = true;
        // With the intro shown again and the deadline cleared, the next life gets a full clock
        // from the moment the intro is dismissed.
        deadlineSec = -1;
        pelletsEaten = 0;
        killCount = 0;
        direction = 0;
        spawnCount = 0;
        lastKillMark = -1;
        // -1 makes the boss stages spawn a fresh first boss on their next call.
        bossCount = -1;
        powerTimer = 0;
        invulnTimer = -1;
        trailDone = false;
        pendingTurn = -1;
        
        // Clear cache
        Assets.clearCache();
    }
    
    /**
     * Drops this board's lists and the static sprite sheets shared with the sprite classes.
     * Because hudSprites becomes null, the next Board constructor loads the HUD again.
     */
    public void release() {
        hudSprites = null;
        Snake.SPRITES = null;
        player = null;
        Enemy.sheet = null;
        enemies = null;
        pendingHearts = null;
        MovingSprite.sheet = null;
        popups = null;
        Crawler.SPRITES = null;
        shots = null;
        EnemySprite.sheet = null;
        bosses = null;
        background = null;
    }
    
    /**
     * Pellet stage: checks completion first, refills 10 pellets when none are left, starts a popup
     * wave every 30 ticks once 2 pellets are eaten and no popups remain, and rewards 2 kills per
     * wave with a type 3 pickup.
     */
    public void updateStage0() {        
        // Level complete after 10 pellets
        if (pelletsEaten >= 10) {
            levelComplete = true;
        }       
        
        // Spawn pellets
        if (countSprites(1) == 0 && !levelComplete) {
            // Cells without room are skipped by spawnSprite, so a refill can place fewer than 10.
            for (int i=0; i<10; i++) {
                spawnSprite(1, -1);
            }
        }
        // Spawn popups
        if (pelletsEaten >= 2 && tick % 30 == 0) {
            if (popups.size() == 0) {
                // The first popup enters from the bottom or top at random after 3 s, then one from
                // the left after 5 s and one from the right after 7 s; offset -1 keeps each
                // position random.
                spawnHunter(3, 0, Math.abs(rng.nextInt()) % 2, -1, 0);
                spawnHunter(5, 0, 2, -1, 0);
                spawnHunter(7, 0, 3, -1, 0);   
                lastKillMark = killCount;
            }
        }
        // Spawn type 3 sprite
        if (killCount - lastKillMark >= 2 && lastKillMark >= 0) {
            // Setting lastKillMark to -1 turns the reward off until the next wave records a fresh
            // mark.
            spawnSprite(3, -1);
            lastKillMark = -1;
        }
    }
    
    /**
     * Bonus stage: every 100 ticks with no popups left, sends three popups in a row from one
     * random edge. Each 3 kills since the wave bring a bonus from that edge, every second bonus
     * also brings a type 3, and the stage ends at 5 bonuses.
     */
    public void updateStage1() {
        // Spawn popups
        if (tick % 100 == 0) {
            if (popups.size() == 0) {
                // Edges 2 and 3 place popups along y using the area height; edges 0 and 1 place
                // them along x using the width.
                direction = Math.abs(rng.nextInt()) % 4;
                
                // Horizontal popups
                int offset = Board.areaX;
                int range = Board.areaWidth;
                if (direction == 3 || direction == 2) {
                    offset = Board.areaY;
                    range = Board.areaHeight;
                }
                // Positions at 2/5, 1/2 and 3/5 of the edge: with width 240 that is x 96, 120 and
                // 144. All three start in 3 s at bossStep speed.
                spawnHunter(3, 0, direction, offset + 2*range/5, Board.bossStep);
                spawnHunter(3, 0, direction, offset + range/2, Board.bossStep);
                spawnHunter(3, 0, direction, offset + 3*range/5, Board.bossStep);
                lastKillMark = killCount;
            }
        }
        // Spawn bonus
        if (killCount - lastKillMark >= 3 && lastKillMark >= 0) {
            // spawnCount tracks bonuses toward the type 3 reward below.
            spawnSprite(7, direction);
            spawnCount++;
            lastKillMark = -1;
        }
        // Spawn type 3 sprite
        if (spawnCount == 2) {
            spawnSprite(3, -1);
            spawnCount = 0;
        }
        // Level Complete
        if (bonusCount >= 5) {
            // bonusCount survives resetLevel, so bonuses from earlier lives still count.
            levelComplete = true;
        }
    }
    
    /**
     * Boss stage: on the first call after a reset, places one type 0 boss at the top centre. Each
     * frame it compares the last count with the current one and ends the level when no bosses
     * remain.
     */
    public void updateStage2() {
        // Spawn boss
        if (bossCount < 0) {
            // Mode 2 does not set reserved, so the first boss keeps EnemySprite's own starting
            // value.
            EnemySprite newBoss = new EnemySprite(0, Board.areaX + Board.areaWidth/2, Board.areaY);
            newBoss.setState(1, -1);
            bosses.addElement(newBoss);
            bossCount = 1;
        }
        // Spawn type 3 sprite if a boss is killed
        if (bossCount > bosses.size() && countSprites(3) < 1) {
            // A split raises the count, so only a net drop (a type 2 removed without splitting)
            // triggers this, and only while no type 3 is on the board.
            spawnSprite(3, -1);
        }
        // Saved every frame so the next call compares against this frame's count.
        bossCount = bosses.size();
        // Level Complete
        if (bossCount == 0) {
            levelComplete = true;
        }
    }
    
    /**
     * Every 100 ticks, queues a heart while fewer than 3 are pending. Health drops by 1 each time
     * timeLeft reaches a new multiple of 3. For example, from 32 s it drops at 30, 27, 24 and so
     * on, and a heart restarts the clock at 32.
     */
    public void updateStage9() {
        // Spawn enemies
        if (tick % 100 == 0 && pendingHearts.size() < 3) {
            spawnSprite(2, -1);
        }
        // Take health away
        if (timeLeft % 3 == 0 && timeLeft != lastTimeLeft) {
            // lastTimeLeft stops the same second from draining twice, since update runs many times
            // per second.
            health--;
            lastTimeLeft = timeLeft;
        }
    }
    
    /**
     * Same rules as stage 0, with 15 pellets and popup sprite frame 1.
     */
    public void updateStage3() {        
        // Level complete after 15 pellets
        if (pelletsEaten >= 15) {
            levelComplete = true;
        }
        
        // Spawn pellets
        if (countSprites(1) == 0 && !levelComplete) {
            for (int i=0; i<15; i++) {
                spawnSprite(1, -1);
            }
        }
        // Spawn popups
        if (pelletsEaten >= 2 && tick % 30 == 0) {
            if (popups.size() == 0) {
                spawnHunter(3, 1, Math.abs(rng.nextInt()) % 2, -1, 0);
                spawnHunter(5, 1, 2, -1, 0);
                spawnHunter(7, 1, 3, -1, 0);  
                lastKillMark = killCount;
            }     
        }
        // Spawn type 3 sprite
        if (killCount - lastKillMark >= 2 && lastKillMark >= 0) {
            spawnSprite(3, -1);
            lastKillMark = -1;
        }
    }
    
    /**
     * Same rules as stage 1, with popup frame 1, four popups per wave and a bonus after 4 kills.
     */
    public void updateStage4() {        
        // Spawn popups
        if (tick % 100 == 0) {
            if (popups.size() == 0) {
                direction = Math.abs(rng.nextInt()) % 4;
                
                // Horizontal popups
                int offset = Board.areaX;
                int range = Board.areaWidth;
                if (direction == 3 || direction == 2) {
                    offset = Board.areaY;
                    range = Board.areaHeight;
                }
                // Positions at 2/7 to 5/7 of the edge: with width 240 that is x 68, 102, 137 and
                // 171.
                spawnHunter(3, 1, direction, offset + 2*range/7, Board.bossStep);
                spawnHunter(3, 1, direction, offset + 3*range/7, Board.bossStep);
                spawnHunter(3, 1, direction, offset + 4*range/7, Board.bossStep);
                spawnHunter(3, 1, direction, offset + 5*range/7, Board.bossStep);
                lastKillMark = killCount;
            }
        }
        // Spawn bonus
        if (killCount - lastKillMark >= 4 && lastKillMark >= 0) {
            // The bonus enters from the same edge the wave came from.
            spawnSprite(7, direction);
            spawnCount++;
            lastKillMark = -1;
        }
        // Spawn type 3 sprite
        if (spawnCount == 2) {
            spawnSprite(3, -1);
            spawnCount = 0;
        }
        // Level Complete
        if (bonusCount >= 5) {
            levelComplete = true;
        }
    }
    
    /**
     * Same as stage 2, except the first boss starts with reserved 1. Traced through update: it
     * splits into two type 0, those into type 1, those into type 2, which are removed when beaten.
     */
    public void updateStage5() {
        // Spawn boss
        if (bossCount < 0) {
            EnemySprite newBoss = new EnemySprite(0, Board.areaX + Board.areaWidth/2, Board.areaY);
            newBoss.setState(1, -1);
            // Set after construction, so it replaces whatever reserved EnemySprite starts with.
            newBoss.reserved = 1;
            bosses.addElement(newBoss);
            bossCount = 1;
        }
        // Spawn type 3 sprite if a boss is killed
        if (bossCount > bosses.size() && countSprites(3) < 1) {
            spawnSprite(3, -1);
        }
        bossCount = bosses.size();
        // Level Complete
        if (bossCount == 0) {
            levelComplete = true;
        }
    }
    
    /**
     * Same rules as stage 0, with 20 pellets and popup frame 2. Each wave has four popups from the
     * top, left, right and bottom, starting after 3, 5, 7 and 3 s.
     */
    public void updateStage6() {       
        // Level complete after 20 pellets
        if (pelletsEaten >= 20) {
            levelComplete = true;
        }        
        
        // Spawn pellets
        if (countSprites(1) == 0 && !levelComplete) {
            for (int i=0; i<20; i++) {
                spawnSprite(1, -1);
            }
        }
        // Spawn popups
        if (pelletsEaten >= 2 && tick % 30 == 0) {
            if (popups.size() == 0) {
                // Fixed edges are used here instead of a random top or bottom for the first popup.
                spawnHunter(3, 2, 1, -1, 0);
                spawnHunter(5, 2, 2, -1, 0);
                spawnHunter(7, 2, 3, -1, 0);
                spawnHunter(3, 2, 0, -1, 0);
                lastKillMark = killCount;
            }     
        }
        // Spawn type 3 sprite
        if (killCount - lastKillMark >= 2 && lastKillMark >= 0) {
            spawnSprite(3, -1);
            lastKillMark = -1;
        }
    }
    
    /**
     * Same rules as stage 1, with popup frame 2 and two waves of three at 1/3, 1/2 and 2/3 of two
     * different edges.
     */
    public void updateStage7() {   
        
        // Spawn popups
        if (tick % 100 == 0) {
            if (popups.size() == 0) {
                direction = Math.abs(rng.nextInt()) % 4;               
                
                // Horizontal popup
                int offset = Board.areaX;
                int range = Board.areaWidth;
                if (direction == 3 || direction == 2) {
                    offset = Board.areaY;
                    range = Board.areaHeight;
                }
                // With width 240 the first wave sits at x 80, 120 and 160.
                spawnHunter(3, 2, direction, offset + range/3, Board.bossStep);
                spawnHunter(3, 2, direction, offset + range/2, Board.bossStep);
                spawnHunter(3, 2, direction, offset + 2*range/3, Board.bossStep);                    
                
                // Second set from another side
                direction = (direction + Math.abs(rng.nextInt()) % 3 + 1) % 4;
                // The second edge is (d + 1..3) % 4, so it always differs from the first. For
                // example, d 2 plus 2 gives 0. direction keeps this second edge, so bonuses enter
                // from it.
                offset = Board.areaX;
                range = Board.areaWidth;
                if (direction == 3 || direction == 2) {
                    offset = Board.areaY;
                    range = Board.areaHeight;
                }
                spawnHunter(3, 2, direction, offset + range/3, Board.bossStep);
                spawnHunter(3, 2, direction, offset + range/2, Board.bossStep);
                spawnHunter(3, 2, direction, offset + 2*range/3, Board.bossStep);                    
                
                lastKillMark = killCount;
            }
        }
        // Spawn bonus
        if (killCount - lastKillMark >= 3 && lastKillMark >= 0) {            
            // A bonus follows every 3 kills after the double wave.
            spawnSprite(7, direction);
            spawnCount++;
            lastKillMark = -1;
        }
        // Spawn type 3 sprite
        if (spawnCount == 2) {
            spawnSprite(3, -1);
            spawnCount = 0;
        }
        // Level Complete
        if (bonusCount >= 5) {
            levelComplete = true;
        }
    }
    
    /**
     * Same as stage 5. Its first boss also has reserved 1, and update's mode 8 rule gives type 1
     * splits an extra round of type 2 bosses.
     */
    public void updateStage8() {
        // Spawn boss
        if (bossCount < 0) {
            EnemySprite newBoss = new EnemySprite(0, Board.areaX + Board.areaWidth/2, Board.areaY);
            newBoss.setState(1, -1);
            // The mode 8 rule in update sets reserved again later, for type 1 bosses that have
            // none left.
            newBoss.reserved = 1;
            bosses.addElement(newBoss);
            bossCount = 1;
        }
        // Spawn type 3 sprite if a boss is killed
        if (bossCount > bosses.size() && countSprites(3) < 1) {
            spawnSprite(3, -1);
        }
        bossCount = bosses.size();
        // Level Complete
        if (bossCount == 0) {
            levelComplete = true;
        }
    }
    
    /**
     * Only stops update; the wall clock, and so the deadline, keeps moving until resume rebuilds
     * it.
     */
    public void pause() {
        paused = true;
    }
    
    public void resume() {
        if (deadlineSec >= 0) {
            // Rebuilds the deadline from the timeLeft saved before the pause, so paused seconds
            // are not counted. For example, 40 s left when resuming at second 1000 gives a
            // deadline of 1040.
            deadlineSec = (int) ((timeLeft + (System.currentTimeMillis() / 1000)));
        }
        paused = false;
    }
}
