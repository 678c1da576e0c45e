/*
 * Runs a 240 by 320 snake game as a numbered state machine: renderFrame calls updateState to read
 * input and change state, then paintState to draw the current state into the back buffer. Screens
 * change only through setState, which frees the old screen's images through leaveState, records
 * previousState for goBack and resets stateStep. Each paint case reads a stateStep of 0 or 512 as
 * a request to set its screen up again. Nearly all fields are static and shared with GameUtil,
 * whose dirty flags decide which parts of the screen are redrawn each frame. Keys and touches
 * arrive on the platform event methods and are handed to GameUtil, where menus, soft keys, paged
 * help, multi-tap name entry and the byte-packed score table read them.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SnakeCanvas extends Assets {
   public static boolean running;
   public static Display display;
   /**
    * Raw code of the most recent key press, taken before translateKey; it stays -99 until the
    * first press.
    */
   public static int lastKeyCode = -99;
   /**
    * False between a press and its release; keyReleased acts only when a press has set it false,
    * so a release counts once.
    */
   public static boolean noKeyDown = true;
   static int dragState = 0;
   /**
    * Number of the current screen; updateState, paintState and leaveState each switch on it, and
    * only setState assigns it.
    */
   public static int gameState = 0;
   public static int pendingState = -1;
   /**
    * State that was current before the last setState; goBack returns to it.
    */
   public static int previousState = 0;
   /**
    * Sub-step used by state 0, where 0 loads the splash image; setState clears it and setStateArg
    * sets it.
    */
   public static int stateArg = 0;
   /**
    * Per-state progress counter. 0 and 512 mean the screen must be set up, and goBack and
    * renderFrame use 512 to force this. Play in state 11 also uses -99, 1 and 513. setState and
    * setStateArg reset it to 0.
    */
   public static int stateStep = 0;
   public static int languageIndex = 0;
   /**
    * Time the level-complete message started, or -1 or 0 while none is running; the bonus screen
    * lasts 6000 ms from it.
    */
   public static long levelStartTime = -1L;
   /**
    * Progress of advanceStep: 0 loads fonts, 1 loads the texts for languageIndex, 2 or more means
    * both are done.
    */
   private static int introStep = 0;
   public static Snake textRenderer = null;
   public static Board board = null;
   public static int level = 0;
   public static Image backgroundImage = null;
   /**
    * True while backgroundImage holds a splash picture that drawSplash or drawLoadingSplash may
    * draw.
    */
   public static boolean splashReady = false;
   public static boolean repaintNeeded = true;
   /**
    * 0 means the loading splash has not been drawn yet; drawLoadingSplash stamps its first draw
    * and updateSplashTimer waits 2000 ms from that time.
    */
   public static long splashStartTime = 0L;
   public static Image iconImage = null;
   /**
    * Used as the y coordinate of the blinking prompt on the title splash; initSplash sets it one
    * font height above the bottom edge, e.g. 320 - 16 = 304 for a 16 pixel font.
    */
   public static int logoX = 240;
   public static Image unusedImageC = null;
   public static Image unusedImageD = null;
   public static Image softKeyBarImage = null;
   /**
    * Soft key labels as set by setSoftKeys. An empty string hides that key when drawing, and
    * through GameUtil's copies it also hides it from handleSoftKeyTouch's hit test.
    */
   public static String leftSoftKey = "";
   public static String rightSoftKey = "";
   public static String middleSoftKey = "";
   public static Image leftSoftIcon = null;
   public static Image rightSoftIcon = null;
   public static Image middleSoftIcon = null;
   public static boolean softKeyIcons = false;
   public static int softKeyBarY = 0;
   public static int softKeyBarWidth = 0;
   public static int softKeyBarHeight = 0;
   /**
    * Checked by the win and game-over screens (18, 19) to move on to score entry; paintState
    * clears it at the end of every frame.
    */
   public static boolean needsRepaint = false;
   public static Image overlayImage = null;
   public static final String[] noYesLabels = new String[]{"NO", "YES"};
   /**
    * Text ids of the main menu entries, in the order activateMainMenu numbers them by menu index.
    */
   public static final int[] mainMenuItems = new int[]{8, 10, 13, 12};
   /**
    * -464 is not a text id: drawMenu shows Language.getLanguageLabel() for it. This list is used
    * while Language reports index 1, and it moves the last entry to index 4.
    */
   public static final int[] mainMenuItemsWithAd = new int[]{8, 10, 13, -464, 12};
   /**
    * Entries line up with selectLanguage's indexes 0 to 4 and with the order of loadingTexts.
    */
   public static final int[] languageMenuItems = new int[]{3, 4, 5, 6, 7};
   public static final int[] pauseMenuItems = new int[]{39, 12};
   /**
    * By index these entries lead to states 14, 5, 2, 9 and 15 in activateSettingsMenu. The ids 40,
    * 9 and 41 reappear as drawHelp's headings for states 14, 5 and 15.
    */
   public static final int[] optionsMenuItems = new int[]{40, 9, 42, 11, 41};
   public static boolean soundLoaded = false;
   public static final String[] yesNoLabels = new String[]{"YES", "NO"};
   /**
    * Set when the score list, the language list or the sound prompt is opened from the options
    * menu, so that leaving them returns to state 13 instead of continuing the first-run path; each
    * of those exits clears it.
    */
   public static boolean cameFromSettings = false;
   public static Image itemIcon = null;
   public static Image selectedItemIcon = null;
   public static Image overlayIcon = null;
   /**
    * Full-screen picture shared by menus and text screens. States load it lazily when it is null;
    * leaveState, clearMenu and the play states set it back to null so it can be collected.
    */
   public static Image screenImage = null;
   public static Image spareImage = null;
   /**
    * Position at which drawBackground draws screenImage; setMenuItems centres it horizontally.
    */
   public static int imageX = 0;
   public static int imageY = 0;
   public static int imageWidth = 0;
   public static int imageHeight = 0;
   public static int cellPadding = 10;
   public static int cellSize = 16;
   public static int middleSoftKeyX = 180;
   public static int softKeyRowY = 160;
   public static int overlayWidth;
   public static int overlayHeight;
   public static int panelWidth;
   public static int panelHeight;
   public static int panelX;
   public static int panelY;
   public static int overlayMarginX;
   public static int overlayMarginY;
   /**
    * When true, drawBackground and drawMenu fill with black instead of copying screenImage;
    * clearMenu resets it.
    */
   public static boolean blackOut;
   /**
    * helpReady means loadHelpText has built pageText and pageOffsets; helpDirty asks drawHelp to
    * repaint the current page once.
    */
   public static boolean helpReady;
   public static boolean helpDirty;
   public static String helpText;
   public static int scrollOffset;
   public static int scrollLimit;
   /**
    * Start index in pageText of each page, with index 0 holding page 1; the array length is the
    * page count.
    */
   public static int[] pageOffsets;
   public static String pageText;
   public static int pageWidth;
   public static int pageMaxHeight;
   public static int fontSize;
   public static int pageStart;
   public static int pageEnd;
   /**
    * Current help page, counted from 1.
    */
   public static int pageIndex;
   /**
    * 0 until updateSplashTimer loads fonts and images, then raised by one on each loading-screen
    * paint; updateSplashTimer leaves the splash when it reaches 10.
    */
   public static int loadingStep;
   /**
    * State entered after loading: 2 (language list) when no settings record exists, 9 (sound
    * prompt) when one was read.
    */
   public static int nextStateAfterLoad;
   /**
    * Indexed by languageIndex, in the same order as the codes in selectLanguage.
    */
   public static final String[] loadingTexts;
   /**
    * Shared by every drawBlinkingText call, so each call in a frame moves the offset one step.
    */
   public static int blinkCounter;
   public static boolean blinkUp;
   /**
    * Set by finishStartup; if the device is in landscape before loading gets there, renderFrame
    * runs finishStartup itself.
    */
   static boolean startupDone;
   /**
    * Chosen on the sound prompt (state 9); only the game-over screen checks it before playing.
    */
   public static boolean soundOn;
   /**
    * Sprite loaded on first need from package /1, entry 4, and shared by the help pages (frame 3)
    * and the level intro (animations 0 to 2); leaveState drops it when those screens close.
    */
   static Sprite helpSprite;
   /**
    * Name typed on the score entry screen; handleNameInput keeps it at 10 characters or fewer.
    */
   public static String nameInput;
   /**
    * Frames left in which pressing the same number key again cycles its letter instead of adding a
    * new one; each key press resets it to 20.
    */
   static int keyRepeatCount;
   /**
    * Index into keypadLetters for the next press of the key in lastKeyIndex.
    */
   static int keyCharIndex;
   static int lastKeyIndex;
   /**
    * Characters for keys 1 to 9, by keyIndex 0 to 8; each row ends with the key's own digit.
    */
   static final String[][] keypadLetters;
   private static ScoreScreen highScoreScreen;
   /**
    * Score slot the current score beats on state 20, or -1 if none. Slot 0 belongs to the game
    * started at level 0, slot 1 to the level 9 game.
    */
   private static int newScoreRank;
   /**
    * Each of the scoreSlots records holds scoreNameLength name bytes followed by scoreValueLength
    * score bytes, so one slot is 14 bytes.
    */
   public static int scoreNameLength;
   public static int scoreValueLength;
   public static int scoreSlots;
   public static String highScoreFileName;
   /**
    * In-memory copy of the score file, 2 * (10 + 4) = 28 bytes; loadHighScores fills it and
    * saveScore edits it before writeFile stores it.
    */
   public static byte[] highScoreData;
   public static String settingsFileName;
   static Sprite roundSprite;
   static int unusedCounterX;
   static int unusedCounterY;
   static int unusedCounterZ;

   static {
      // Derived layout: overlayWidth = (240 - 180) / 2 = 30. The panel is centred at (240 - 220) /
      // 2 = 10 and (320 - 200) / 2 = 60. The margins add 10 to the overlay size, giving 40 and 90.
      overlayWidth = (240 - middleSoftKeyX) / 2;
      overlayHeight = 80;
      panelWidth = 220;
      panelHeight = 200;
      panelX = (240 - panelWidth) / 2;
      panelY = (320 - panelHeight) / 2;
      overlayMarginX = overlayWidth + 10;
      overlayMarginY = overlayHeight + 10;
      blackOut = false;
      helpReady = false;
      helpDirty = false;
      helpText = null;
      scrollOffset = 0;
      scrollLimit = 0;
      pageWidth = 160;
      pageMaxHeight = 1000;
      fontSize = 7;
      pageStart = 0;
      pageEnd = 0;
      pageIndex = 0;
      loadingStep = 0;
      nextStateAfterLoad = 2;
      loadingTexts = new String[]{"LOADING", "LOADING", "Caricamento", "Chargement", "Cargando"};
      blinkCounter = 0;
      blinkUp = true;
      startupDone = false;
      soundOn = false;
      helpSprite = null;
      nameInput = "";
      keyRepeatCount = 0;
      keyCharIndex = 0;
      lastKeyIndex = -1;
      keypadLetters = new String[][]{{".", "!", "?", "@", "1"}, {"a", "b", "c", "2"}, {"d", "e", "f", "3"}, {"g", "h", "i", "4"}, {"j", "k", "l", "5"}, {"m", "n", "o", "6"}, {"p", "q", "r", "s", "7"}, {"t", "u", "v", "8"}, {"w", "x", "y", "z", "9"}};
      highScoreScreen = null;
      newScoreRank = -1;
      scoreNameLength = 10;
      scoreValueLength = 4;
      scoreSlots = 2;
      highScoreFileName = "SnakeHighScores.rs";
      highScoreData = new byte[scoreSlots * (scoreNameLength + scoreValueLength)];
      settingsFileName = "SnakeSettings.rs";
      roundSprite = null;
      unusedCounterX = 0;
      unusedCounterY = 0;
      unusedCounterZ = 0;
   }

   /**
    * Passes both objects to Assets, then uses initDevice to set up the 240 by 320 canvas, frame
    * rate, display and sounds before any frame can run.
    */
   public SnakeCanvas(Object appObj, Object apiObj) {
      super(appObj, apiObj);
      initDevice();
      frameCount = 0;
   }

   /**
    * Marks the game as running and starts a thread on this canvas. The constructor has already
    * made the device settings that frames rely on.
    */
   public void startGame() {
      running = true;
      new Thread(this).start();
   }

   /**
    * Movement and centre keys (mapped -1 to -4, and number keys 2, 4, 5, 6 and 8) are posted at
    * once so steering reacts on press. Every other key, including the soft keys and the mapped -5,
    * waits for keyReleased.
    */
   public void keyPressed(int keyCode) {
      lastKeyCode = keyCode;
      int mappedKey = this.translateKey(keyCode);
      if (mappedKey == -2 || mappedKey == -1 || mappedKey == -3 || mappedKey == -4 || mappedKey == KEY_NUM2 || mappedKey == KEY_NUM4 || mappedKey == KEY_NUM6 || mappedKey == KEY_NUM8 || mappedKey == KEY_NUM5) {
         GameUtil.postKey(mappedKey);
      }

      noKeyDown = false;
   }

   /**
    * Completes keyPressed's split: other keys are posted now, and releasing a movement key clears
    * pending input instead of posting it.
    */
   public void keyReleased(int keyCode) {
      if (!noKeyDown) {
         int mappedKey = this.translateKey(keyCode);
         if (mappedKey != -2 && mappedKey != -1 && mappedKey != -3 && mappedKey != -4 && mappedKey != KEY_NUM2 && mappedKey != KEY_NUM4 && mappedKey != KEY_NUM6 && mappedKey != KEY_NUM8 && mappedKey != KEY_NUM5) {
            GameUtil.postKey(mappedKey);
         } else {
            GameUtil.clearInput();
         }

         noKeyDown = true;
      }
   }

   public void keyRepeated(int keyCode) {
   }

   /**
    * Records the position as a held drag; all three touch methods update the same GameUtil fields,
    * which menus and soft keys read during updateState.
    */
   public void pointerDragged(int x, int y) {
      GameUtil.pointerX = x;
      GameUtil.pointerY = y;
      GameUtil.dragging = true;
      GameUtil.pointerHeld = true;
      GameUtil.pointerReleased = false;
      dragState = 3;
   }

   public void pointerPressed(int x, int y) {
      GameUtil.pointerX = x;
      GameUtil.pointerY = y;
      GameUtil.pointerHeld = true;
      GameUtil.pointerReleased = false;
   }

   public void pointerReleased(int x, int y) {
      GameUtil.pointerX = x;
      GameUtil.pointerY = y;
      GameUtil.pointerReleased = true;
      GameUtil.pointerHeld = false;
      GameUtil.dragging = false;
   }

   /**
    * Order matters: leaveState still sees the old gameState, so it frees that screen's images, and
    * previousState is taken before gameState changes. Clearing input and touch first keeps the key
    * that caused the switch from being read again by the new screen.
    */
   public static final void setState(int state) {
      GameUtil.clearInput();
      GameUtil.resetTouch();
      leaveState(state);
      stateStep = 0;
      previousState = gameState;
      gameState = state;
      stateArg = 0;
      pendingState = -1;
   }

   public static final void setStateArg(int arg) {
      stateStep = 0;
      stateArg = arg;
   }

   /**
    * Returns to previousState with stateStep 512 so that screen sets itself up again; from state 4
    * it returns to the main menu (3). The dirty flags are raised after setState so the soft keys
    * and overlay are redrawn.
    */
   public static final void goBack() {
      if (gameState == 4) {
         previousState = 3;
      }

      setState(previousState);
      stateStep = 512;
      GameUtil.softKeysDirty = true;
      GameUtil.overlayDirty = true;
   }

   /**
    * Runs both loading steps in order: the first call loads fonts and the second the texts for
    * languageIndex. Later calls find introStep at 2 and load nothing again.
    */
   public static final void finishStartup() {
      advanceStep(0);
      advanceStep(1);
      startupDone = true;
   }

   /**
    * Performs the step that introStep names and moves it on, so each step runs once.
    */
   public static final void advanceStep(int step) {
      switch(introStep) {
      case 0:
         GameUtil.loadFont(1);
         GameUtil.loadFont(0);
         incrementStep();
         break;
      case 1:
         GameUtil.loadTexts(languageIndex);
         incrementStep();
      }

   }

   public static final void incrementStep() {
      ++introStep;
   }

   /**
    * Fills the whole canvas with black, resetting the clip first so that an earlier clip does not
    * limit the fill.
    */
   public void clearScreen(Graphics g) {
      g.setClip(0, 0, this.getWidth(), this.getHeight());
      g.setColor(0);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
   }

   // stateStep 0 or 512 means the current state still has to set up its screen
   public void paintState(Graphics g) {
      // Each case sets its screen up once when stateStep asks for it, then redraws only what the
      // GameUtil dirty flags allow. Cases that set those flags every frame force a full redraw
      // every frame.
      switch(gameState) {
      case 1:
         if (repaintNeeded) {
            this.clearScreen(g);
         }

         drawSplash(g);
         break;
      case 2:
         if (stateStep == 0 || stateStep == 512) {
            ++stateStep;
            GameUtil.setFont(1);
            setMenuItems(languageMenuItems);
            setSoftKeys("", GameUtil.getText(0), "", false);
            this.clearScreen(g);
         }

         // The language list is redrawn in full on every frame.
         GameUtil.softKeysDirty = true;
         GameUtil.screenDirty = true;
         GameUtil.menuDirty = true;
         drawMenu(g);
         drawOverlay(g);
         drawSoftKeys(g);
         break;
      case 3:
         if (stateStep == 0 || stateStep == 512) {
            ++stateStep;
            int[] items = mainMenuItems;
            // With Language at index 1 the menu gains the -464 entry; activateMainMenu uses the
            // same test to decide what index 3 means.
            if (Language.hasLanguage() && Language.getLanguageIndex() == 1) {
               items = mainMenuItemsWithAd;
            }

            setMenuItems(items);
            this.clearScreen(g);
            drawBackground(g);
            setSoftKeys("", GameUtil.getText(0), "", false);
            GameUtil.setFont(1);
            setFrameRate(15);
         }

         // While Language is present the main menu is redrawn in full every frame.
         if (Language.hasLanguage()) {
            GameUtil.menuDirty = true;
            GameUtil.screenDirty = true;
            GameUtil.softKeysDirty = true;
         }

         drawOverlay(g);
         drawMenu(g);
         drawSoftKeys(g);
         break;
      case 5:
      case 14:
      case 15:
         if (stateStep == 0) {
            ++stateStep;
            GameUtil.setFont(0);
            // Help (5) and about (15) get back and next soft keys for paging; the score list (14)
            // gets only a middle key.
            if (gameState != 14) {
               setSoftKeys(GameUtil.getText(1), "", GameUtil.getText(2), false);
            } else {
               setSoftKeys("", GameUtil.getText(0), "", false);
            }

            loadHelpText();
            this.clearScreen(g);
            if (screenImage == null) {
               screenImage = GameUtil.loadImage("/2", 0);
            }
         }

         // The score list repaints fully every frame.
         if (gameState == 14) {
            GameUtil.screenDirty = true;
            GameUtil.softKeysDirty = true;
            helpDirty = true;
         }

         drawBackground(g);
         GameUtil.setFont(0);
         drawHelp(g);
         drawOverlay(g);
         drawSoftKeys(g);
         break;
      case 9:
         if (stateStep == 0 || stateStep == 512) {
            ++stateStep;
            // Sound stays off until the player answers this prompt; the left key turns it on and
            // the right key keeps it off.
            soundOn = false;
            this.clearScreen(g);
            if (screenImage == null) {
               screenImage = GameUtil.loadImage("/2", 0);
            }

            GameUtil.setFont(1);
            GameUtil.screenDirty = true;
            GameUtil.imagesReady = true;
            setSoftKeys(GameUtil.getText(14), "", GameUtil.getText(15), false);
         }

         GameUtil.softKeysDirty = true;
         GameUtil.screenDirty = true;
         drawBackground(g);
         GameUtil.drawText(GameUtil.getText(11), g, 240, 120, 160, Graphics.HCENTER);
         drawSoftKeys(g);
         break;
      case 10:
         if (repaintNeeded) {
            this.clearScreen(g);
         }

         drawLoadingSplash(g);
         break;
      case 11:
         // -99 shows the "get ready" screen, 0 creates the board, above 512 the game runs
         if (stateStep == 0 || stateStep == 512 || stateStep == -99) {
            if (stateStep == -99) {
               this.clearScreen(g);
               screenImage = GameUtil.loadImage("/2", 0);
               GameUtil.screenDirty = true;
               drawBackground(g);
               GameUtil.setFont(1);
               GameUtil.drawText(GameUtil.getText(62), g, 240, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
               stateStep = 0;
               screenImage = null;
               break;
            }

            GameUtil.setFont(0);
            // Resetting the timer here lets the next level-complete message start a fresh 6000 ms
            // count.
            levelStartTime = -1L;
            // stateStep 0 builds the board for the current level and ends the frame; on the next
            // frame, at 512, the board starts painting. stateStep 1, set when play resumes from
            // pause, skips both steps and keeps the existing board.
            if (stateStep == 0) {
               board = new Board(level);
               stateStep = 512;
               break;
            }

            ++stateStep;
         }

         // From here stateStep stays 513 for the rest of the level, so pauseGame and resumeGame
         // see play in progress (above 512).
         stateStep = 513;
         if (Board.lives > 0) {
            board.paint(g);
         }

         if (board != null && board.levelComplete) {
            setFrameRate(15);
            if (levelStartTime <= 0L) {
               levelStartTime = System.currentTimeMillis();
            }

            // For 6000 ms the blinking text 56 and the bonus line are shown, e.g. "... 12 x 50"
            // when 12 seconds are left.
            if (System.currentTimeMillis() - levelStartTime < 6000L) {
               drawBlinkingText(GameUtil.getText(56), g, GameUtil.iconWidth, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
               GameUtil.drawText(GameUtil.getText(57) + " " + board.timeLeft + " x 50", g, 240, 120, 160 + 2 * GameUtil.getFontHeight(), Graphics.HCENTER | Graphics.VCENTER);
            } else {
               // The bonus is timeLeft * 50; 3 seconds left add 150 points. Level 8 is the
               // last level and leads to the win screen (18). Any other level moves on to the
               // level intro (16).
               Board.score += board.timeLeft * 50;
               SoundPlayer.stopAll();
               if (level == 8) {
                  setState(18);
               } else {
                  ++level;
                  setState(16);
               }

               // Releasing the board and the round sprite frees the level's memory before the next
               // screen loads its pictures.
               board.release();
               roundSprite = null;
            }
         }

         // Losing the last life stops all sounds and moves to the game-over screen (19).
         if (board != null && Board.lives <= 0) {
            SoundPlayer.stopAll();
            setState(19);
            board.release();
            roundSprite = null;
         }
         break;
      case 13:
         if (stateStep == 0 || stateStep == 512) {
            ++stateStep;
            setMenuItems(optionsMenuItems);
            this.clearScreen(g);
            drawBackground(g);
            setSoftKeys(GameUtil.getText(0), "", GameUtil.getText(1), false);
            GameUtil.setFont(1);
            setFrameRate(15);
         }

         drawOverlay(g);
         drawMenu(g);
         drawSoftKeys(g);
         break;
      case 16:
         if (stateStep == 0 || stateStep == 512) {
            ++stateStep;
            // The level intro uses picture entry 1 instead of the shared entry 0.
            screenImage = GameUtil.loadImage("/2", 1);
            GameUtil.screenDirty = true;
            GameUtil.imagesReady = true;
            GameUtil.setFont(0);
         }

         drawBackground(g);
         drawLevelIndicator(g);
         // Copies the bottom strip of the picture back over the prompt line, erasing the previous
         // blink frame before drawBlinkingText draws the prompt at its new offset.
         g.drawRegion(screenImage, 0, 320 - GameUtil.getFontHeight() - 2, 240, GameUtil.getFontHeight(), 0, 0, 320 - GameUtil.getFontHeight() - 2, 0);
         drawBlinkingText(GameUtil.getText(17), g, GameUtil.iconWidth, 120, 318, Graphics.BOTTOM | Graphics.HCENTER);
         break;
      case 17:
         if (stateStep == 0 || stateStep == 512) {
            ++stateStep;
            setMenuItems(pauseMenuItems);
            this.clearScreen(g);
            drawBackground(g);
            setSoftKeys("", GameUtil.getText(0), "", false);
            GameUtil.setFont(1);
            setFrameRate(15);
            board.pause();
         }

         drawOverlay(g);
         drawMenu(g);
         drawSoftKeys(g);
         break;
      case 18:
      case 19:
         // Win (18) and game over (19) share this set-up; only game over plays sound 0, and only
         // when sound was turned on.
         if (stateStep == 0 || stateStep == 512) {
            ++stateStep;
            if (screenImage == null) {
               screenImage = GameUtil.loadImage("/2", 0);
            }

            GameUtil.screenDirty = true;
            GameUtil.imagesReady = true;
            this.clearScreen(g);
            setSoftKeys("", GameUtil.getText(2), "", false);
            GameUtil.setFont(1);
            setFrameRate(15);

            try {
               if (soundOn && !SoundPlayer.isPlaying(0) && gameState == 19) {
                  SoundPlayer.play(0, 2, 1, 100, 1);
               }
            } catch (Throwable ex) {
               System.out.println("Error Playing sound " + ex);
            }
         }

         if (needsRepaint) {
            GameUtil.screenDirty = true;
            GameUtil.imagesReady = true;
            this.clearScreen(g);
            drawBackground(g);
            setState(20);
         } else {
            drawBackground(g);
            drawOverlay(g);
            // Text 46 is shown on the win screen and 47 on game over.
            int msgKey = 46;
            if (gameState == 19) {
               msgKey = 47;
            }

            GameUtil.drawText(GameUtil.getText(msgKey), g, 240, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            drawSoftKeys(g);
         }
         break;
      case 20:
         if (stateStep == 0 || stateStep == 512) {
            ++stateStep;
            newScoreRank = -1;
            // The score is compared with slot 0 for the game started at level 0 and with slot 1
            // for the level 9 game. Both routes from the win screen reach here with level 8 or 0,
            // so a won game is checked against slot 0.
            if (Board.score > this.readScoreValue(0) && level != 9) {
               newScoreRank = 0;
            } else if (Board.score > this.readScoreValue(1) && level == 9) {
               newScoreRank = 1;
            }

            screenImage = GameUtil.loadImage("/2", 0);
            GameUtil.screenDirty = true;
            GameUtil.imagesReady = true;
            this.clearScreen(g);
            setSoftKeys("", "", GameUtil.getText(2), false);
            GameUtil.setFont(1);
            setFrameRate(15);
            nameInput = "";
         }

         // The left key, which deletes a character here, is shown only while the name has
         // characters. The two tests switch it on or off, and the background is redrawn only when
         // that changes.
         if (nameInput.length() > 0 && leftSoftKey.equals("") && newScoreRank >= 0) {
            setSoftKeys(GameUtil.getText(1), "", GameUtil.getText(2), false);
            GameUtil.screenDirty = true;
         } else if (nameInput.length() <= 0 && !leftSoftKey.equals("") && newScoreRank >= 0) {
            setSoftKeys("", "", GameUtil.getText(2), false);
            GameUtil.screenDirty = true;
         }

         drawBackground(g);
         GameUtil.setFont(1);
         if (newScoreRank < 0) {
            GameUtil.drawText(GameUtil.getText(51), g, 240, 120, 80, Graphics.HCENTER | Graphics.VCENTER);
         } else {
            GameUtil.drawText(GameUtil.getText(52), g, 240, 120, 80, Graphics.HCENTER | Graphics.VCENTER);
            GameUtil.setFont(1);
            GameUtil.drawText(GameUtil.getText(48), g, 240, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            GameUtil.setFont(0);
            GameUtil.clipRect(g, 0, 0, 240, 320);
            // Restores the name line from the picture before drawing it, so deleted characters and
            // the old cursor disappear.
            g.drawRegion(screenImage, 0, 160 + 2 * GameUtil.getLineHeight(1) - GameUtil.getLineHeight(0) / 2, 240, GameUtil.getLineHeight(0), 0, 0, 160 + 2 * GameUtil.getLineHeight(1) - GameUtil.getLineHeight(0) / 2, 0);
            String displayName = nameInput;
            // blinking cursor after the entered name
            if (frameCount % 5 > 2) {
               displayName = nameInput + "/";
            }

            GameUtil.drawText(displayName, g, 240, 120 - 5 * GameUtil.getFontHeight() / 2, 160 + 2 * GameUtil.getLineHeight(1), Graphics.LEFT | Graphics.VCENTER);
         }

         drawSoftKeys(g);
         break;
      case 21:
         if (stateStep == 0 || stateStep == 512) {
            ++stateStep;
            // The left soft key is offered only while Language reports state 0.
            if (Language.getState() == 0) {
               setSoftKeys(GameUtil.getText(0), "", GameUtil.getText(1), false);
            } else {
               setSoftKeys("", "", GameUtil.getText(1), false);
            }

            GameUtil.softKeysDirty = true;
            Language.reload();
         }

         Language.draw(g);
         GameUtil.softKeysDirty = true;
         drawSoftKeys(g);
         break;
      case 22:
         if (stateStep == 0 || stateStep == 512) {
            ++stateStep;
            this.clearScreen(g);
            if (screenImage == null) {
               screenImage = GameUtil.loadImage("/2", 0);
            }

            GameUtil.setFont(1);
            GameUtil.screenDirty = true;
            GameUtil.imagesReady = true;
            setSoftKeys(GameUtil.getText(60), "", GameUtil.getText(61), false);
         }

         drawBackground(g);
         GameUtil.drawText(GameUtil.getText(59), g, 240, 120, 160, Graphics.HCENTER);
         drawSoftKeys(g);
         break;
      default:
         break;
      }

      needsRepaint = false;
   }

   /**
    * Reads input for the current state and performs its transitions. renderFrame calls it once per
    * frame before paintState, so a state chosen here is painted in the same frame.
    */
   public static void updateState() {
      switch(gameState) {
      case 0:
         // On its first call state 0 loads the splash image and then, in the same call, moves on
         // to the loading state 10; any stateArg other than 0 or 1 leaves it waiting.
         switch(stateArg) {
         case 0:
            loadSplashImage();
            setStateArg(1);
            break;
         case 1:
            break;
         default:
            return;
         }

         GameUtil.clearInput();
         setState(10);
         break;
      case 1:
         checkStartInput();
         break;
      case 2:
         handleMenuInput();
         break;
      case 3:
         handleMenuInput();
         break;
      case 5:
      case 15:
         handleSoftKeyPress();
         handleHelpInput();
         break;
      case 8:
         // State 8 ends the application; the exit prompt's left key and the landscape message lead
         // here.
         AngrySnake.midlet.notifyDestroyed();
         break;
      case 9:
      case 22:
         handleSoftKeyPress();
         break;
      case 10:
         updateSplashTimer();
         break;
      case 11:
         handleGameInput();
         break;
      case 13:
         handleMenuInput();
         break;
      case 14:
         handleSoftKeyPress();
         GameUtil.clearInput();
         break;
      case 16:
         handleLevelIntroInput();
         break;
      case 17:
         handleMenuInput();
         handleSoftKeyPress();
         break;
      case 18:
      case 19:
         handleSoftKeyPress();
         GameUtil.clearInput();
         break;
      case 20:
         // A tap above the soft keys opens the name form while a new record waits.
         if (newScoreRank >= 0 && GameUtil.pointerReleasedIn(0, 0, 240, GameUtil.softKeyY - GameUtil.softKeyHeight)) {
            highScoreScreen = new ScoreScreen(AngrySnake.gameScreen);
            display.setCurrent(highScoreScreen);
         }

         handleNameInput();
         handleSoftKeyPress();
         break;
      case 21:
         Language.releaseLanguage();
         // Both soft keys leave the ad: on to the exit prompt after the exit placement, else to the
         // main menu.
         handleSoftKeyTouch();
         if (GameUtil.isKeyPressed(-6) || GameUtil.isKeyPressed(-7)) {
            setState(Language.getLanguageIndex() == 2 ? 22 : 3);
         }
         break;
      case 4:
      case 6:
      case 7:
      case 12:
      }

   }

   /**
    * Called by setState while gameState still names the screen being left; drops that screen's
    * images and sprites so they can be collected.
    */
   public static final void leaveState(int state) {
      switch(gameState) {
      case 1:
         releaseSplash();
         break;
      case 3:
      case 17:
         screenImage = null;
         itemIcon = null;
         selectedItemIcon = null;
         break;
      case 5:
      case 14:
      case 15:
         unloadHelp();
         helpSprite = null;
         break;
      case 9:
         screenImage = null;
         break;
      case 10:
         releaseSplashImages();
         break;
      case 16:
         helpSprite = null;
         break;
      case 20:
         highScoreScreen = null;
         break;
      case 4:
      case 6:
      case 7:
      case 8:
      case 11:
      case 12:
      case 13:
      case 18:
      case 19:
      default:
      }

   }

   /**
    * Prepares the title splash (state 1): picture entry 5 as background, and the prompt placed one
    * font height above the bottom.
    */
   public static final void initSplash() {
      backgroundImage = GameUtil.loadImage("/2", 5);
      splashReady = true;
      repaintNeeded = true;
      splashStartTime = System.currentTimeMillis();
      logoX = 320 - GameUtil.getFontHeight();
   }

   /**
    * Loads the logo from resources only once, and ignores a failed load. Setting splashStartTime
    * to 0 lets drawLoadingSplash start the 2000 ms timer on its first draw.
    */
   public static final void loadSplashImage() {
      if (Assets.logoImage == null) {
         try {
            Assets.logoImage = Image.createImage(AngrySnake.midlet.getClass().getResourceAsStream("butterfly_logo.png"));
         } catch (Exception ex) {
         }
      }

      backgroundImage = Assets.logoImage;
      splashReady = true;
      repaintNeeded = true;
      splashStartTime = 0L;
   }

   /**
    * Unlike releaseSplashImages, this leaves Assets.logoImage loaded.
    */
   public static final void releaseSplash() {
      splashReady = false;
      backgroundImage = null;
      GameUtil.collectGarbage();
   }

   public static final void releaseSplashImages() {
      splashReady = false;
      backgroundImage = null;
      Assets.logoImage = null;
      GameUtil.collectGarbage();
   }

   /**
    * Draws the title picture and the blinking start prompt (text 17). Clearing repaintNeeded stops
    * paintState from clearing the screen again on later frames.
    */
   public static final void drawSplash(Graphics g) {
      if (splashReady) {
         GameUtil.clipRect(g, 0, 0, 240, 320);
         g.drawImage(backgroundImage, 0, 0, 0);
         GameUtil.setFont(1);
         drawBlinkingText(GameUtil.getText(17), g, GameUtil.iconWidth * 3 / 4, 120, logoX, Graphics.HCENTER | Graphics.VCENTER);
         repaintNeeded = false;
      }
   }

   /**
    * Before loading (loadingStep 0) it shows the logo centred on white. Afterwards it shows the
    * loading text in the chosen language and raises loadingStep once per frame, which
    * updateSplashTimer uses as a delay: from 1 to 10 takes 9 frames, about 0.6 s at 15 frames per
    * second.
    */
   public static final void drawLoadingSplash(Graphics g) {
      if (splashReady) {
         if (loadingStep >= 1) {
            drawBackground(g);
            GameUtil.drawText(loadingTexts[languageIndex], g, 240, 120, 160, Graphics.HCENTER);
            ++loadingStep;
         } else {
            GameUtil.clipRect(g, 0, 0, 240, 320);
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            repaintNeeded = false;
            if (splashStartTime == 0L) {
               splashStartTime = System.currentTimeMillis();
            }

         }
      }
   }

   /**
    * Code 781 or a finished tap leaves the title splash: to the Language screen (21) when Language
    * is at index 0, otherwise to the main menu.
    */
   public static final void checkStartInput() {
      if (splashReady) {
         if (GameUtil.isKeyPressed(781) || GameUtil.consumeTouchRelease()) {
            GameUtil.clearInput();
            if (Language.hasLanguage() && Language.getLanguageIndex() == 0) {
               setState(21);
            } else {
               setState(3);
            }
         }

      }
   }

   /**
    * Stores the three labels. In icon mode it picks an icon for each label by comparing it with
    * texts 1, 2, 0 and 9; a label that matches none keeps the icon that key had before.
    * layoutSoftKeys then marks the bar for redraw.
    */
   public static final void setSoftKeys(String left, String middle, String right, boolean useIcons) {
      leftSoftKey = left;
      rightSoftKey = right;
      middleSoftKey = middle;
      softKeyIcons = useIcons;
      if (useIcons) {
         if (!leftSoftKey.equals("")) {
            if (leftSoftKey.equals(GameUtil.getText(1))) {
               leftSoftIcon = GameUtil.loadIcon("softkey_Icon_Back.png");
            }

            if (leftSoftKey.equals(GameUtil.getText(2))) {
               leftSoftIcon = GameUtil.loadIcon("softkey_Icon_Next.png");
            }

            if (leftSoftKey.equals(GameUtil.getText(0))) {
               leftSoftIcon = GameUtil.loadIcon("softkey_Icon_Ok.png");
            }

            if (leftSoftKey.equals(GameUtil.getText(9))) {
               leftSoftIcon = GameUtil.loadIcon("softkey_Icon_Help.png");
            }
         }

         if (!middleSoftKey.equals("")) {
            if (middleSoftKey.equals(GameUtil.getText(1))) {
               middleSoftIcon = GameUtil.loadIcon("softkey_Icon_Back.png");
            }

            if (middleSoftKey.equals(GameUtil.getText(2))) {
               middleSoftIcon = GameUtil.loadIcon("softkey_Icon_Next.png");
            }

            if (middleSoftKey.equals(GameUtil.getText(0))) {
               middleSoftIcon = GameUtil.loadIcon("softkey_Icon_Ok.png");
            }

            if (middleSoftKey.equals(GameUtil.getText(9))) {
               middleSoftIcon = GameUtil.loadIcon("softkey_Icon_Help.png");
            }
         }

         if (!rightSoftKey.equals("")) {
            if (rightSoftKey.equals(GameUtil.getText(1))) {
               rightSoftIcon = GameUtil.loadIcon("softkey_Icon_Back.png");
            }

            if (rightSoftKey.equals(GameUtil.getText(2))) {
               rightSoftIcon = GameUtil.loadIcon("softkey_Icon_Next.png");
            }

            if (rightSoftKey.equals(GameUtil.getText(0))) {
               rightSoftIcon = GameUtil.loadIcon("softkey_Icon_Ok.png");
            }

            if (rightSoftKey.equals(GameUtil.getText(9))) {
               rightSoftIcon = GameUtil.loadIcon("softkey_Icon_Help.png");
            }
         }
      }

      layoutSoftKeys();
   }

   /**
    * Places the bar at the bottom: with a 15 pixel line height, softKeyHeight = 20 and softKeyY =
    * 300. paintSoftKeys and handleSoftKeyPress do nothing until softKeyLayoutReady is true.
    */
   public static final void layoutSoftKeys() {
      if (softKeyBarImage == null) {
         softKeyBarWidth = 240;
         softKeyBarHeight = 25;
         softKeyBarY = 320 - softKeyBarHeight;
      }

      GameUtil.softKeyWidth = 80;
      GameUtil.softKeyHeight = GameUtil.getLineHeight(1) + 5;
      GameUtil.rightKeyX = 238;
      GameUtil.softKeyY = 320 - GameUtil.softKeyHeight;
      GameUtil.softKeysDirty = true;
      GameUtil.softKeyLayoutReady = true;
   }

   public static final void drawSoftKeys(Graphics g) {
      paintSoftKeys(g, leftSoftKey, middleSoftKey, rightSoftKey, softKeyIcons);
   }

   /**
    * Copies the labels into GameUtil for touch hit tests on every call, but paints only when the
    * bar is dirty and laid out, then clears the flag. Left text is left-aligned at x 2, right text
    * right-aligned at rightKeyX (238), and middle text centred in the key that starts at
    * middleKeyX. The caller's font is restored afterwards.
    */
   public static final void paintSoftKeys(Graphics g, String left, String middle, String right, boolean useIcons) {
      GameUtil.leftSoftText = left;
      GameUtil.rightSoftText = right;
      GameUtil.middleSoftText = middle;
      if (GameUtil.softKeysDirty && GameUtil.softKeyLayoutReady) {
         GameUtil.softKeysDirty = false;
         int prevFont = GameUtil.getFontIndex();
         GameUtil.setFont(1);
         GameUtil.clipRect(g, 0, 320 - softKeyBarHeight, softKeyBarWidth, softKeyBarHeight);
         if (left != null && !left.equals("")) {
            if (!useIcons) {
               GameUtil.clipRect(g, 0, GameUtil.softKeyY, 240, GameUtil.softKeyHeight);
               GameUtil.drawText(left, g, 240, 2, GameUtil.softKeyY + GameUtil.softKeyHeight / 2, Graphics.LEFT | Graphics.VCENTER);
            } else if (leftSoftIcon != null) {
               g.drawImage(leftSoftIcon, 2 + GameUtil.softKeyWidth / 2, GameUtil.softKeyY + GameUtil.softKeyHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
         }

         if (right != null && !right.equals("")) {
            if (!useIcons) {
               GameUtil.clipRect(g, 0, GameUtil.softKeyY, 240, GameUtil.softKeyHeight);
               GameUtil.drawText(right, g, 240, GameUtil.rightKeyX, GameUtil.softKeyY + GameUtil.softKeyHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
            } else if (rightSoftIcon != null) {
               g.drawImage(rightSoftIcon, GameUtil.rightKeyX + GameUtil.softKeyWidth / 2, GameUtil.softKeyY + GameUtil.softKeyHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
         }

         if (middle != null && !middle.equals("")) {
            if (!useIcons) {
               GameUtil.clipRect(g, 0, GameUtil.softKeyY, 240, GameUtil.softKeyHeight);
               GameUtil.drawText(middle, g, 240, GameUtil.middleKeyX + GameUtil.softKeyWidth / 2, GameUtil.softKeyY + GameUtil.softKeyHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            } else if (middleSoftIcon != null) {
               g.drawImage(middleSoftIcon, GameUtil.middleKeyX + GameUtil.softKeyWidth / 2, GameUtil.softKeyY + GameUtil.softKeyHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
         }

         GameUtil.setFont(prevFont);
      }
   }

   /**
    * Draws overlayImage into the top-left 30 by 80 corner only when it is both dirty and ready,
    * then clears the dirty flag.
    */
   public static final void drawOverlay(Graphics g) {
      if (GameUtil.overlayDirty && GameUtil.overlayReady) {
         GameUtil.overlayDirty = false;
         GameUtil.clipRect(g, 0, 0, overlayWidth, overlayHeight);
         g.drawImage(overlayImage, 0, 0, 0);
      }
   }

   /**
    * Installs a menu and selects its first entry. The pause menu (17) reuses the board's
    * background so the play field stays behind it; other menus load picture entry 0 if none is
    * held. Item height is one line of font 1, with 10 pixels between items. Input is cleared so
    * the key that opened the menu does not also select an item.
    */
   public static void setMenuItems(int[] items) {
      GameUtil.menuDirty = true;
      GameUtil.menuIndex = 0;
      GameUtil.menuItems = items;
      GameUtil.menuLength = items.length;
      if (gameState == 17 && board != null && board.background != null) {
         screenImage = board.background;
      } else if (screenImage == null && !blackOut) {
         screenImage = GameUtil.loadImage("/2", 0);
      }

      imageWidth = screenImage.getWidth();
      imageHeight = screenImage.getHeight();
      imageX = (240 - imageWidth) / 2;
      GameUtil.imagesReady = true;
      GameUtil.screenDirty = true;
      GameUtil.itemHeight = GameUtil.getLineHeight(1);
      GameUtil.itemSpacing = GameUtil.itemHeight + 10;
      GameUtil.clearInput();
      GameUtil.resetTouch();
      GameUtil.menuReady = true;
   }

   /**
    * Undoes setMenuItems and frees the menu pictures; drawMenu shows nothing until setMenuItems
    * runs again.
    */
   public static void clearMenu() {
      GameUtil.menuReady = false;
      GameUtil.menuItems = null;
      itemIcon = null;
      selectedItemIcon = null;
      screenImage = null;
      GameUtil.imagesReady = false;
      blackOut = false;
      GameUtil.collectGarbage();
   }

   public static final void drawMenu(Graphics g) {
      Image icon = null;
      if (GameUtil.menuReady) {
         drawBackground(g);
         // Items are centred on y 160: with itemHeight 20 and 4 items the block is 4 * 30 - 10 =
         // 110 pixels high, so itemY = 105 and the items start at 105, 135, 165 and 195.
         int itemX = 120 - GameUtil.iconWidth / 2;
         int itemY = 160 - (GameUtil.menuLength * (GameUtil.itemHeight + 10) - 10) / 2;
         String itemText = "";
         if (!GameUtil.menuDirty) {
            // only the selected item is redrawn
            if (GameUtil.menuItems[GameUtil.menuIndex] == -464) {
               itemText = Language.getLanguageLabel();
            } else {
               itemText = GameUtil.getText(GameUtil.menuItems[GameUtil.menuIndex]);
            }

            if (itemIcon != null) {
               icon = itemIcon;
            }

            // The selected item's strip is restored from screenImage, or filled black, before its
            // label is drawn again, which erases the previous blink offset.
            GameUtil.clipRect(g, imageX, imageY, imageWidth, imageHeight);
            if (blackOut) {
               g.setColor(0);
               g.fillRect(0, itemY + GameUtil.menuIndex * GameUtil.itemSpacing, 240, GameUtil.itemHeight);
            } else {
               g.drawRegion(screenImage, 0, itemY + GameUtil.menuIndex * GameUtil.itemSpacing, 240, GameUtil.itemHeight, 0, 0, itemY + GameUtil.menuIndex * GameUtil.itemSpacing, 0);
            }

            if (icon != null) {
               g.drawImage(icon, itemX, itemY + GameUtil.menuIndex * GameUtil.itemSpacing, 0);
            }

            drawBlinkingText(itemText, g, 180, itemX + GameUtil.iconWidth / 2, itemY + GameUtil.menuIndex * GameUtil.itemSpacing + GameUtil.itemHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         } else {
            GameUtil.clipRect(g, 0, itemY, 240, GameUtil.itemSpacing * GameUtil.menuLength - 10);

            // Full redraw: every item gets the same icon, and only the selected label blinks.
            for(int i = 0; i < GameUtil.menuLength; ++i) {
               if (i == GameUtil.menuIndex) {
                  icon = itemIcon;
               } else {
                  icon = itemIcon;
               }

               if (icon != null) {
                  g.drawImage(icon, itemX, itemY + i * GameUtil.itemSpacing, 0);
               }

               String label;
               if (GameUtil.menuItems[i] == -464) {
                  label = Language.getLanguageLabel();
               } else {
                  label = GameUtil.getText(GameUtil.menuItems[i]);
               }

               if (i == GameUtil.menuIndex) {
                  drawBlinkingText(label, g, 180, itemX + GameUtil.iconWidth / 2, itemY + i * GameUtil.itemSpacing + GameUtil.itemHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
               } else {
                  GameUtil.drawText(label, g, 180, itemX + GameUtil.iconWidth / 2, itemY + i * GameUtil.itemSpacing + GameUtil.itemHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
               }
            }

            GameUtil.menuDirty = false;
         }

      }
   }

   /**
    * Draws the full-screen background once for each screenDirty request and clears the flag. With
    * imagesReady false it draws nothing, as after clearMenu.
    */
   public static final void drawBackground(Graphics g) {
      if (GameUtil.imagesReady) {
         if (GameUtil.screenDirty) {
            if (blackOut) {
               GameUtil.clipRect(g, 0, 0, 240, 320);
               g.setColor(0);
               g.fillRect(0, 0, 240, 320);
            } else {
               GameUtil.clipRect(g, 0, 0, 240, 320);
               g.drawImage(screenImage, imageX, imageY, 0);
            }

            GameUtil.screenDirty = false;
         }
      }
   }

   /**
    * Touch runs first, so a release over an item can post the select key before keys are read.
    * Moving wraps around: 777 from index 0 selects the last item and 778 from the last selects 0,
    * so with 4 items 0 goes to 3. Each move marks the menu, background and soft keys for redraw.
    */
   public static final void handleMenuInput() {
      if (GameUtil.menuReady) {
         handlePointerMenu();

         for(int i = 0; i < GameUtil.menuLength; ++i) {
            if (GameUtil.isKeyPressed(777)) {
               GameUtil.menuIndex = GameUtil.menuIndex == 0 ? GameUtil.menuLength - 1 : GameUtil.menuIndex - 1;
               GameUtil.menuDirty = true;
               GameUtil.screenDirty = true;
               GameUtil.softKeysDirty = true;
               GameUtil.clearInput();
            } else if (GameUtil.isKeyPressed(778)) {
               GameUtil.menuIndex = GameUtil.menuIndex == GameUtil.menuLength - 1 ? 0 : GameUtil.menuIndex + 1;
               GameUtil.menuDirty = true;
               GameUtil.screenDirty = true;
               GameUtil.softKeysDirty = true;
               GameUtil.clearInput();
            } else if (GameUtil.isKeyPressed(781)) {
               // The select code acts according to the menu's state: language list (2), main menu
               // (3), options (13) or pause menu (17).
               switch(gameState) {
               case 2:
                  selectLanguage();
                  break;
               case 3:
                  activateMainMenu();
                  break;
               case 13:
                  activateSettingsMenu();
                  break;
               case 17:
                  // Falls through to break, so selecting in the pause menu also clears input after
                  // handlePauseMenu.
                  handlePauseMenu();
               case 4:
               case 5:
               case 6:
               case 7:
               case 8:
               default:
                  break;
               case 9:
               }

               GameUtil.clearInput();
            } else {
               handleSoftKeyPress();
            }
         }

      }
   }

   /**
    * Entry 0 starts a new game at level 0 with 3 lives through the level intro. Entry 1 starts the
    * level 9 game at its get-ready step and leaves lives as they are. Entry 2 opens options. Entry
    * 3 opens the Language screen when the -464 entry is shown; otherwise it falls through to entry
    * 4, which goes to the Language screen at index 2 or else to the exit prompt (22).
    */
   public static final void activateMainMenu() {
      switch(GameUtil.menuIndex) {
      case 0:
         level = 0;
         Board.score = 0;
         Board.lives = 3;
         setState(16);
         break;
      case 1:
         level = 9;
         Board.score = 0;
         setState(11);
         stateStep = -99;
         break;
      case 2:
         setState(13);
         break;
      case 3:
         if (Language.hasLanguage() && Language.getLanguageIndex() == 1) {
            setState(21);
            return;
         }
      case 4:
         if (Language.hasLanguage() && Language.getLanguageIndex() == 2) {
            setState(21);
         } else {
            setState(22);
         }
      }

   }

   /**
    * Entries 0, 2 and 3 set cameFromSettings so that the score list, language list and sound
    * prompt come back here.
    */
   public static final void activateSettingsMenu() {
      switch(GameUtil.menuIndex) {
      case 0:
         cameFromSettings = true;
         setState(14);
         break;
      case 1:
         setState(5);
         break;
      case 2:
         cameFromSettings = true;
         setState(2);
         break;
      case 3:
         cameFromSettings = true;
         setState(9);
         GameUtil.menuDirty = true;
         break;
      case 4:
         setState(15);
      }

   }

   /**
    * Loads the texts for the chosen index and saves the index as a one-byte settings record; index
    * 2, for example, gives code IT and the byte {2}. updateSplashTimer reads that byte on the next
    * start and goes straight to the sound prompt. Opened from options, it returns there; on first
    * run it continues to the sound prompt (9).
    */
   public static final void selectLanguage() {
      String langCode = "EN";
      switch(GameUtil.menuIndex) {
      case 0:
         languageIndex = 0;
         langCode = "EN";
         break;
      case 1:
         languageIndex = 1;
         langCode = "DE";
         break;
      case 2:
         languageIndex = 2;
         langCode = "IT";
         break;
      case 3:
         languageIndex = 3;
         langCode = "FR";
         break;
      case 4:
         languageIndex = 4;
         langCode = "SP";
      }

      GameUtil.loadTexts(languageIndex);
      if (Language.hasLanguage()) {
         Language.setLanguage(langCode);
      }

      byte[] data = new byte[]{(byte)languageIndex};
      writeFile(settingsFileName, data);
      if (cameFromSettings) {
         setState(13);
         cameFromSettings = false;
      } else {
         setState(9);
      }

   }

   /**
    * Uses the same layout as drawMenu. Each item's hit box is iconWidth wide and itemHeight high,
    * so taps in the gaps or beside the icon do nothing. Holding over an item selects it.
    */
   public static final void handlePointerMenu() {
      int itemX = 120 - GameUtil.iconWidth / 2;
      int itemY = 160 - (GameUtil.menuLength * (GameUtil.itemHeight + 10) - 10) / 2;

      for(int i = 0; i < GameUtil.menuLength; ++i) {
         if (GameUtil.pointerHeldIn(itemX, itemY + i * GameUtil.itemSpacing, GameUtil.iconWidth, GameUtil.itemHeight) && GameUtil.menuIndex != i) {
            GameUtil.menuIndex = i;
            GameUtil.menuDirty = true;
            GameUtil.screenDirty = true;
            GameUtil.softKeysDirty = true;
         }

         // Releasing over an item posts KEY_NUM5, which activates the item through the same path
         // as a key press.
         if (GameUtil.pointerReleasedIn(itemX, itemY + i * GameUtil.itemSpacing, GameUtil.iconWidth, GameUtil.itemHeight)) {
            GameUtil.postKey(KEY_NUM5);
            GameUtil.screenDirty = true;
            GameUtil.softKeysDirty = true;
         }
      }

   }

   /**
    * Each key's hit area starts one key height above softKeyY and is two key heights tall, so it
    * reaches above the bar; with softKeyHeight 20 it covers y 280 to 320. The right area spans
    * rightKeyX - 80 to rightKeyX, which is 158 to 238. A release posts -6, -7 or -5. After a left
    * release the other keys are not tested in that call.
    */
   public static final void handleSoftKeyTouch() {
      if (GameUtil.leftSoftText != null && !GameUtil.leftSoftText.equals("")) {
         if (GameUtil.pointerHeldIn(2, GameUtil.softKeyY - GameUtil.softKeyHeight, GameUtil.softKeyWidth, 2 * GameUtil.softKeyHeight)) {
            GameUtil.leftKeyHeld = true;
            GameUtil.rightKeyHeld = false;
            GameUtil.softKeysDirty = true;
         }

         if (GameUtil.pointerReleasedIn(2, GameUtil.softKeyY - GameUtil.softKeyHeight, GameUtil.softKeyWidth, 2 * GameUtil.softKeyHeight)) {
            GameUtil.leftKeyHeld = false;
            GameUtil.rightKeyHeld = false;
            GameUtil.softKeysDirty = true;
            GameUtil.postKey(-6);
            return;
         }
      }

      if (GameUtil.rightSoftText != null && !GameUtil.rightSoftText.equals("")) {
         if (GameUtil.pointerHeldIn(GameUtil.rightKeyX - GameUtil.softKeyWidth, GameUtil.softKeyY - GameUtil.softKeyHeight, GameUtil.softKeyWidth, 2 * GameUtil.softKeyHeight)) {
            GameUtil.leftKeyHeld = false;
            GameUtil.rightKeyHeld = true;
            GameUtil.softKeysDirty = true;
         }

         if (GameUtil.pointerReleasedIn(GameUtil.rightKeyX - GameUtil.softKeyWidth, GameUtil.softKeyY - GameUtil.softKeyHeight, GameUtil.softKeyWidth, 2 * GameUtil.softKeyHeight)) {
            GameUtil.leftKeyHeld = false;
            GameUtil.rightKeyHeld = false;
            GameUtil.softKeysDirty = true;
            GameUtil.postKey(-7);
         }
      }

      if (GameUtil.middleSoftText != null && !GameUtil.middleSoftText.equals("")) {
         if (GameUtil.pointerHeldIn(GameUtil.middleKeyX, GameUtil.softKeyY - GameUtil.softKeyHeight, GameUtil.softKeyWidth, 2 * GameUtil.softKeyHeight)) {
            GameUtil.softKeysDirty = true;
         }

         if (GameUtil.pointerReleasedIn(GameUtil.middleKeyX, GameUtil.softKeyY - GameUtil.softKeyHeight, GameUtil.softKeyWidth, 2 * GameUtil.softKeyHeight)) {
            GameUtil.softKeysDirty = true;
            GameUtil.postKey(-5);
         }
      }

   }

   /**
    * Turns soft key codes into actions for the current state, after handleSoftKeyTouch has posted
    * any touched keys: -6 is the left key, -7 the right and -5 the middle, matching the hit areas.
    */
   public static final void handleSoftKeyPress() {
      if (GameUtil.softKeyLayoutReady) {
         handleSoftKeyTouch();
         if (GameUtil.isKeyPressed(-6)) {
            switch(gameState) {
            case 5:
            case 15:
               // On help pages the soft keys become 779 (previous page) and 780 (next page) for
               // handleHelpInput to act on.
               GameUtil.postKey(779);
               break;
            case 9:
               // The left key on the sound prompt turns sound on and starts playback through
               // SoundPlayer. Opened from options, it returns there. On first run it loads scores,
               // sets up Language with the saved language code, starts a BackgroundTask thread and
               // shows the title splash.
               soundOn = true;

               try {
                  SoundPlayer.play("/5", 1);
                  SoundPlayer.play("/5", 0);
                  SoundPlayer.play("/5", 2);
                  SoundPlayer.play(0, 1, 1, 100, 1);
               } catch (Throwable ex) {
                  System.out.println("Error loading sound " + ex);
               }

               if (cameFromSettings) {
                  setState(13);
                  cameFromSettings = false;
               } else {
                  loadHighScores();
                  Language.init(AngrySnake.midlet, Colors.backgroundColor, 240, 320, true);
                  new Thread(new BackgroundTask()).start();
                  if (Language.hasLanguage()) {
                     Language.setLanguage(new String[]{"EN", "DE", "IT", "FR", "SP"}[languageIndex]);
                  }

                  initSplash();
                  setState(1);
               }
               break;
            case 13:
               GameUtil.postKey(781);
               break;
            case 20:
               // On score entry the left key deletes the last character; on an empty name
               // substring throws, and that exception is ignored.
               try {
                  nameInput = nameInput.substring(0, nameInput.length() - 1);
               } catch (Exception ex) {
               }

               GameUtil.clearInput();
               break;
            case 22:
               setState(8);
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            default:
            }
         } else if (GameUtil.isKeyPressed(-7)) {
            switch(gameState) {
            case 5:
            case 15:
               GameUtil.postKey(780);
               break;
            case 9:
               // The right key turns sound off, stops sounds 0 to 2 and then continues exactly as
               // the left key does.
               soundOn = false;

               try {
                  SoundPlayer.stop(1);
                  SoundPlayer.stop(0);
                  SoundPlayer.stop(2);
               } catch (Throwable ex) {
                  System.out.println("Error unloading sounds " + ex);
               }

               if (cameFromSettings) {
                  setState(13);
                  cameFromSettings = false;
               } else {
                  loadHighScores();
                  Language.init(AngrySnake.midlet, Colors.backgroundColor, 240, 320, true);
                  new Thread(new BackgroundTask()).start();
                  if (Language.hasLanguage()) {
                     Language.setLanguage(new String[]{"EN", "DE", "IT", "FR", "SP"}[languageIndex]);
                  }

                  initSplash();
                  setState(1);
               }
               break;
            case 13:
               setState(3);
               break;
            case 20:
               // The right key saves only when a slot was beaten and the trimmed name is not
               // empty; with a beaten slot and an empty name it stays on this screen. The record
               // is written to the file before the score list (14) appears. The one-second sleep
               // blocks the calling thread.
               if (newScoreRank >= 0 && nameInput.trim().length() > 0) {
                  saveScore(newScoreRank, nameInput, Board.score);
                  writeFile(highScoreFileName, highScoreData);
                  setState(14);
               } else if (newScoreRank < 0) {
                  setState(14);
               }

               try {
                  Thread.sleep(1000L);
               } catch (Exception ex) {
               }

               GameUtil.clearInput();
               break;
            case 22:
               setState(3);
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            default:
            }
         } else if (GameUtil.isKeyPressed(-5)) {
            switch(gameState) {
            // The score list's middle key returns to options or to the main menu, then falls
            // through to the break.
            case 14:
               if (cameFromSettings) {
                  setState(13);
                  cameFromSettings = false;
               } else {
                  setState(3);
               }
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 20:
            case 21:
            case 22:
            default:
               break;
            case 18:
               // The win screen is entered with level 8, so here level is reset to 0 before score
               // entry.
               if (level != 8 && level != 9) {
                  ++level;
                  setState(16);
               } else {
                  level = 0;
                  setState(20);
               }
               break;
            case 19:
               setState(20);
            }
         }

      }
   }

   /**
    * Picks an animation by level: 0 for levels 0 to 2, 1 for 3 to 5 and 2 from level 6 on, so
    * level 4 uses 1. The level's text (30 + level) is drawn at that animation's point 1, wrapped
    * to twice the point's width.
    */
   public static final void drawLevelIndicator(Graphics g) {
      if (helpSprite == null) {
         helpSprite = new Sprite();
         Assets.closePackage();
         openPackage("/1");
         byte[] spriteData = getData(4);
         Assets.closePackage();
         helpSprite.load(spriteData, 0);
         helpSprite.buildCache(0, 0, 1, 0);
      }

      int iconIndex = 0;
      if (level > 2) {
         iconIndex = 1;
      }

      if (level > 5) {
         iconIndex = 2;
      }

      g.setClip(0, 0, 240, 320);
      helpSprite.paintAnim(g, iconIndex, 0, 0, 0, 0);
      int textY = helpSprite.getPointY(iconIndex, 1) + 5;
      int textX = helpSprite.getPointX(iconIndex, 1);
      int wrapWidth = 2 * helpSprite.getPointWidth(iconIndex, 1);
      GameUtil.drawText(GameUtil.getText(30 + level), g, wrapWidth, textX, textY, 0);
   }

   public static final void loadHelpText() {
      System.out.println("initHelp");
      helpText = "El blog moderno es una evoluci\u00f3n de los diarios en l\u00ednea donde la gente escrib\u00eda sobre su vida personal, como si fuesen un diario \u00edntimo pero en red. Las p\u00e1ginas abiertas Webring inclu\u00edan a miembros de la comunidad de diarios en l\u00ednea. Justin Hall, quien escribi\u00f3 desde 1994 su blog personal, mientras era estudiante de la Universidad de Swarthmore, es reconocido generalmente como uno de los primeros blogueros.Tambi\u00e9n hab\u00eda otras formas de diarios online. Un ejemplo era el diario del programador de juegos John Carmack, publicado mediante el protocolo Finger. Los sitios web, como los sitios corporativos y las p\u00e1ginas web personales, ten\u00edan y todav\u00eda tienen a menudo secciones sobre noticias o novedades, a menudo en la p\u00e1gina principal y clasificados por fecha. Uno de los primeros precursores de un blog fue el sitio web personal de Kibo, actualizado mediante USENET.Los primeros blogs eran simplemente componentes actualizados de sitios web comunes. Sin embargo, la evoluci\u00f3n de las herramientas que facilitaban la producci\u00f3n y mantenimiento de art\u00edculos web publicados y ordenados de forma cronol\u00f3gica hizo que el proceso de publicaci\u00f3n pudiera dirigirse hacia muchas m\u00e1s personas, y no necesariamente con conocimientos t\u00e9cnicos. \u00daltimamente, esto ha llevado a que en la actualidad existan diversos tipos de formas de publicar blogs. Por ejemplo, el uso de alg\u00fan tipo de software basado en navegador es hoy en d\u00eda un aspecto com\u00fan del blogging. Los blogs pueden ser almacenados mediante servicios de alojamiento de blogs dedicados o pueden ser utilizados mediante software para blogs como Blogger o LiveJournal, o mediante servicios de alojamiento web corrientes como DreamHost.El t\u00e9rmino weblog fue acu\u00f1ado por Jorn Barger el 17 de diciembre de 1997. La forma corta, blog, fue acu\u00f1ada por Peter Merholz, quien dividi\u00f3 la palabra weblog en la frase we blog en la barra lateral de su blog Peterme.com en abril o mayo de 1999.2 3 4 R\u00e1pidamente fue adoptado tanto como nombre y verbo (asumiendo bloguear como editar el weblog de alguien o a\u00f1adir un mensaje en el weblog de alguien).Tras un comienzo lento, los blogs ganaron popularidad r\u00e1pidamente: el sitio Xanga, lanzado en 1996, s\u00f3lo ten\u00eda 100 diarios en 1997, pero m\u00e1s de 50.000.000 en diciembre de 2005. El uso de blogs se difundi\u00f3 durante 1999 y los siguientes a\u00f1os, siendo muy popularizado durante la llegada casi simult\u00e1nea de las primeras herramientas de alojamiento de blogs:Open Diary lanzado en octubre de 1998, pronto creci\u00f3 hasta miles de diarios online. Open Diary innov\u00f3 en los comentarios de los lectores, siendo el primer blog comunitario donde los lectores pod\u00edan a\u00f1adir comentarios a las entradas de los blogs.Brad Fitzpatrick comenz\u00f3 LiveJournal en marzo de 1999.Andrew Smales cre\u00f3 Pitas.com en julio de 1999 como una alternativa m\u00e1s f\u00e1cil para mantener una p\u00e1gina de noticias en un sitio web, seguido de Diaryland en septiembre de 1999, centr\u00e1ndose m\u00e1s en la comunidad de diarios personales.5Evan Williams y Meg Hourihan (Pyra Labs) lanzaron Blogger.com en agosto de 1999 (adquirido por Google en febrero de 2003)El blogging combinaba la p\u00e1gina web personal con herramientas para poder enlazar con otras p\u00e1ginas m\u00e1s f\u00e1cilmente \u2014 en concreto permalinks, blogrolls y trackbacks. Esto, junto a los motores de b\u00fasqueda de weblogs permiti\u00f3 a los blogueros llevar un seguimiento de los hilos que les conectaban con otros con intereses similares.";
      // Page text comes from help text 43 (state 5) or 45 (state 15), the latter with {0} replaced
      // by the MIDlet-Version property, wrapped to pageWidth 160. For state 14 it is built from
      // the two score records.
      int helpKey = 43;
      if (gameState == 15) {
         helpKey = 45;
      }

      if (gameState != 14) {
         pageText = GameUtil.wrapText(GameUtil.getText(helpKey).toUpperCase(), pageWidth, pageMaxHeight);
         if (gameState == 15) {
            pageText = GameUtil.replaceFirst(pageText, "{0}", AngrySnake.midlet.getAppProperty("MIDlet-Version"));
         }
      } else {
         pageText = "";
         // Each score slot is listed under text 8 or 10, the same ids the main menu uses for the
         // level 0 and level 9 games.
         pageText = pageText + GameUtil.getText(8) + "\n" + readScoreName(0) + "   -   " + readScoreValue(0) + "\n\n";
         pageText = pageText + GameUtil.getText(10) + "\n" + readScoreName(1) + "   -   " + readScoreValue(1) + "\n";
      }

      // start offset of every page of the wrapped text
      pageOffsets = new int[GameUtil.countPages(pageText, fontSize)];
      // countPages must give at least 1 here, or this write fails on an empty array.
      pageOffsets[0] = 0;
      pageStart = 0;
      pageIndex = 1;
      if (pageOffsets.length > 1) {
         // Each page starts where findLineEnd says the previous one ends, so the offsets increase;
         // 3 pages give [0, a, b].
         for(int i = 2; i <= pageOffsets.length; ++i) {
            pageOffsets[i - 1] = GameUtil.findLineEnd(pageText, pageOffsets[i - 2], fontSize);
         }

         pageEnd = pageOffsets[1];
      } else {
         pageEnd = pageText.length();
      }

      // Page k spans pageOffsets[k-1] to pageOffsets[k], and the last page runs to the end of the
      // text; with [0, a, b], page 1 is 0..a and page 3 is b..end.
      pageStart = 0;
      pageEnd = pageText.length();
      if (pageOffsets.length > 1) {
         if (pageIndex > 1) {
            pageStart = pageOffsets[pageIndex - 1];
         }

         if (pageIndex < pageOffsets.length) {
            pageEnd = pageOffsets[pageIndex];
         }
      }

      helpDirty = true;
      helpReady = true;
      GameUtil.screenDirty = true;
   }

   public static final void unloadHelp() {
      helpReady = false;
   }

   /**
    * Paints panel frame 3 centred at 120,160, the heading above it (text 9, 41 or 40 for states 5,
    * 15 and 14) and the current page wrapped to the frame's width, all clipped to the area above
    * the soft keys.
    */
   public static final void drawHelp(Graphics g) {
      if (helpReady && helpDirty) {
         if (helpSprite == null) {
            helpSprite = new Sprite();
            Assets.closePackage();
            openPackage("/1");
            byte[] spriteData = getData(4);
            Assets.closePackage();
            helpSprite.load(spriteData, 0);
            helpSprite.buildCache(0, 0, 1, 0);
         }

         String visibleHelp = pageText.substring(pageStart, pageEnd);
         int clipHeight = 320 - GameUtil.softKeyHeight;
         int textCenterY = 160;
         g.setClip(0, 0, 240, clipHeight);
         helpSprite.paint(g, 3, 120, 160, 0);
         int helpKey = 9;
         if (gameState == 15) {
            helpKey = 41;
         } else if (gameState == 14) {
            helpKey = 40;
         }

         GameUtil.drawText(GameUtil.getText(helpKey), g, pageWidth, 120, 160 - helpSprite.getFrameHeight(3) / 2, Graphics.TOP | Graphics.HCENTER, fontSize);
         GameUtil.drawText(visibleHelp, g, helpSprite.getWidth(3), 120, textCenterY, Graphics.HCENTER | Graphics.VCENTER, fontSize);
         helpDirty = false;
      }
   }

   /**
    * 780 moves forward a page but not past the last; 779 moves back a page, and from page 1 or on
    * a single page it leaves through goBack. The soft key labels are set directly here without
    * layoutSoftKeys, and the page range is worked out again on every call.
    */
   public static final void handleHelpInput() {
      if (helpReady) {
         if (GameUtil.isKeyPressed(780)) {
            if (pageIndex != pageOffsets.length) {
               ++pageIndex;
            }

            // On the last page the right label is removed, so only the back key remains.
            if (pageIndex == pageOffsets.length || pageOffsets.length == 1) {
               leftSoftKey = GameUtil.getText(1);
               rightSoftKey = "";
            }

            if (pageIndex != pageOffsets.length && pageOffsets.length != 1) {
               leftSoftKey = GameUtil.getText(1);
               rightSoftKey = GameUtil.getText(2);
            }

            helpDirty = true;
            GameUtil.softKeysDirty = true;
            GameUtil.screenDirty = true;
         } else if (GameUtil.isKeyPressed(779)) {
            if (pageIndex > 1 && pageOffsets.length > 1) {
               leftSoftKey = GameUtil.getText(1);
               rightSoftKey = GameUtil.getText(2);
            } else {
               goBack();
            }

            --pageIndex;
            helpDirty = true;
            GameUtil.softKeysDirty = true;
            GameUtil.screenDirty = true;
         }

         pageStart = 0;
         pageEnd = pageText.length();
         if (pageOffsets.length > 1) {
            if (pageIndex > 1) {
               pageStart = pageOffsets[pageIndex - 1];
            }

            if (pageIndex < pageOffsets.length) {
               pageEnd = pageOffsets[pageIndex];
            }
         }

         GameUtil.clearInput();
      }
   }

   /**
    * Starts the level at its get-ready step (-99); screenImage is dropped so the play state loads
    * its own picture.
    */
   public static final void handleLevelIntroInput() {
      if (GameUtil.isKeyPressed(781) || GameUtil.consumeTouchRelease()) {
         setState(11);
         stateStep = -99;
         screenImage = null;
      }

      GameUtil.clearInput();
   }

   /**
    * Waits until 2000 ms after the logo first appeared. The first call after that measures
    * iconWidth from picture entry 6, loads the background and font 1, and sets loadingStep to 1.
    * When drawLoadingSplash has raised it to 10, the next state is entered and startup finishes.
    * Each call after the wait also rereads the settings record, and a record sets languageIndex
    * from its first byte.
    */
   public static final void updateSplashTimer() {
      if (splashReady) {
         if (splashStartTime != 0L && System.currentTimeMillis() - splashStartTime > 2000L) {
            byte[] settings = readFile(settingsFileName);
            if (settings == null) {
               nextStateAfterLoad = 2;
            } else {
               languageIndex = settings[0];
               nextStateAfterLoad = 9;
            }

            if (loadingStep == 0) {
               GameUtil.iconWidth = GameUtil.loadImage("/2", 6).getWidth();
               if (screenImage == null) {
                  screenImage = GameUtil.loadImage("/2", 0);
               }

               GameUtil.loadFont(1);
               loadingStep = 1;
               GameUtil.screenDirty = true;
               GameUtil.imagesReady = true;
            } else if (loadingStep == 10) {
               setState(nextStateAfterLoad);
               finishStartup();
            }

         }
      }
   }

   // the blink offset swings between -4 and 2
   public static final void drawBlinkingText(String text, Graphics g, int width, int x, int y, int alignment) {
      // The direction flips at the two ends: starting from 0 and going up, the sequence is 1, 2,
      // 1, 0, ... -4, -3, so the text rocks over seven positions.
      if (blinkCounter == -4) {
         blinkUp = true;
      } else if (blinkCounter == 2) {
         blinkUp = false;
      }

      if (blinkUp) {
         ++blinkCounter;
      } else {
         --blinkCounter;
      }

      GameUtil.drawText(text, g, width, x, y, alignment, 1000, blinkCounter);
   }

   public void onIdle() {
   }

   /**
    * Called once per frame. After the landscape check it runs updateState and then paintState on
    * the back buffer, so input is always handled before drawing.
    */
   public void renderFrame() {
      // landscape orientation is not supported
      if (this.getWidth() >= this.getHeight()) {
         this.clearScreen(buffer);
         if (!startupDone) {
            finishStartup();
         }

         GameUtil.menuDirty = true;
         helpDirty = true;
         GameUtil.softKeysDirty = true;
         GameUtil.screenDirty = true;
         // Makes every state set its screen up again once the orientation is back to normal. Play
         // that has not made its board yet (get ready, -99, or setup, 0) keeps its step.
         if (gameState != 11 || stateStep > 0) {
            stateStep = 512;
         }
         // Play in progress is moved to the pause menu so that it does not run while the rotated
         // message is shown.
         if (gameState == 11 && stateStep > 0) {
            SoundPlayer.stopAll();
            setState(17);
         }

         GameUtil.setFont(0);
         buffer.setClip(0, 0, this.getWidth(), this.getHeight());
         GameUtil.drawText(GameUtil.getText(58), buffer, this.getWidth(), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
         // Any confirm on the rotated screen exits through state 8, which updateState handles in
         // this same call; otherwise the frame ends here without updating or painting the game.
         if (!GameUtil.consumeTouchRelease() && !GameUtil.isKeyPressed(781) && !GameUtil.isKeyPressed(KEY_NUM5)) {
            return;
         }

         setState(8);
      }

      updateState();
      paintState(buffer);
   }

   /**
    * Sets up the 240 by 320 full-screen canvas at 15 frames per second with key repeat off, and
    * keeps the display for the later setCurrent call. Sound loading from package /0 may fail
    * without stopping startup.
    */
   private static final void initDevice() {
      setWidth(240);
      setHeight(320);
      setEnabled(soundOn);
      setFrameRate(15);
      setEnabled(true);
      display = getDisplay();
      setFullScreen(true);
      setKeyRepeat(false);

      try {
         openPackage("/0");
         SoundPlayer.loadSounds(3);
      } catch (Throwable ex) {
         System.out.println("Error initializing Sound!");
      }

   }

   public void showNotify() {
      this.resumeGame();
   }

   public void hideNotify() {
      this.pauseGame();
   }

   /**
    * When the platform hides the canvas during play (stateStep above 512), the board is paused,
    * sounds stop and the pause menu (17) is entered. Every area is marked dirty so the next frame
    * repaints completely, and Language state is saved.
    */
   public void pauseGame() {
      super.pauseGame();
      GameUtil.menuDirty = true;
      helpDirty = true;
      GameUtil.softKeysDirty = true;
      GameUtil.screenDirty = true;
      if (gameState == 11 && stateStep > 512) {
         if (board != null) {
            board.pause();
         }

         SoundPlayer.stopAll();
         setState(17);
      }

      Language.save();
   }

   /**
    * Does the same as pauseGame after super.resumeGame, so returning to the canvas during play
    * lands on the pause menu and the player resumes from there.
    */
   public void resumeGame() {
      super.resumeGame();
      GameUtil.menuDirty = true;
      helpDirty = true;
      GameUtil.softKeysDirty = true;
      GameUtil.screenDirty = true;
      if (gameState == 11 && stateStep > 512) {
         if (board != null) {
            board.pause();
         }

         SoundPlayer.stopAll();
         setState(17);
      }

      Language.save();
   }

   /**
    * Does nothing until the board exists (stateStep neither -99 nor 0). At most one direction or
    * action is taken per frame, and turns are ignored while paused. -6 pauses only while the level
    * is not complete, so the bonus screen cannot be interrupted. The board advances one update per
    * call, and input is cleared afterwards so each press acts once.
    */
   public static void handleGameInput() {
      if (stateStep != -99 && stateStep != 0) {
         if (GameUtil.isKeyPressed(778) && !board.paused) {
            board.queueTurn(3);
         } else if (GameUtil.isKeyPressed(779) && !board.paused) {
            board.queueTurn(1);
         } else if (GameUtil.isKeyPressed(780) && !board.paused) {
            board.queueTurn(0);
         } else if (GameUtil.isKeyPressed(777) && !board.paused) {
            board.queueTurn(2);
         } else if (GameUtil.isKeyPressed(781)) {
            // Fire resumes a paused board and sets the frame rate to 30, while menus use 15.
            if (board.paused) {
               board.paused = false;
               setFrameRate(30);
            } else {
               board.fireShot();
            }
         } else if (GameUtil.isKeyPressed(-6) && !board.levelComplete) {
            SoundPlayer.stopAll();
            setState(17);
         }

         if (board != null) {
            board.update();
         }

         GameUtil.clearInput();
      }
   }

   /**
    * Entry 0 returns to play with stateStep 1, which skips the get-ready step and board creation
    * so the existing board continues. Entry 1 releases the board and goes to the main menu.
    */
   public static final void handlePauseMenu() {
      switch(GameUtil.menuIndex) {
      case 0:
         setState(11);
         stateStep = 1;
         GameUtil.setFont(0);
         clearMenu();
         board.resume();
         break;
      case 1:
         board.release();
         board = null;
         setState(3);
         if (blackOut) {
            clearMenu();
         }
      }

   }

   // keeps soft and number keys, maps game actions to negative codes
   public int translateKey(int keyCode) {
      // Soft keys and number keys come back unchanged so that handlers can test them directly.
      try {
         switch(keyCode) {
         case -7:
         case -6:
         case KEY_POUND:
         case KEY_STAR:
         case KEY_NUM0:
         case KEY_NUM1:
         case KEY_NUM2:
         case KEY_NUM3:
         case KEY_NUM4:
         case KEY_NUM5:
         case KEY_NUM6:
         case KEY_NUM7:
         case KEY_NUM8:
         case KEY_NUM9:
            return keyCode;
         default:
            // The game actions UP, DOWN, LEFT, RIGHT and FIRE become -1, -2, -3, -4 and -5.
            // getGameAction can throw for unknown codes, so in that case the raw code is returned.
            if (this.getGameAction(keyCode) == UP) {
               return -1;
            } else if (this.getGameAction(keyCode) == DOWN) {
               return -2;
            } else if (this.getGameAction(keyCode) == LEFT) {
               return -3;
            } else if (this.getGameAction(keyCode) == RIGHT) {
               return -4;
            } else {
               return this.getGameAction(keyCode) != FIRE ? keyCode : -5;
            }
         }
      } catch (Exception ex) {
         return keyCode;
      }
   }

   // multi-tap text entry on the number keys
   public static final void handleNameInput() {
      int keyIndex = -1;
      if (GameUtil.isKeyPressed(KEY_NUM1)) {
         keyIndex = 0;
      } else if (GameUtil.isKeyPressed(KEY_NUM2)) {
         keyIndex = 1;
      } else if (GameUtil.isKeyPressed(KEY_NUM3)) {
         keyIndex = 2;
      } else if (GameUtil.isKeyPressed(KEY_NUM4)) {
         keyIndex = 3;
      } else if (GameUtil.isKeyPressed(KEY_NUM5)) {
         keyIndex = 4;
      } else if (GameUtil.isKeyPressed(KEY_NUM6)) {
         keyIndex = 5;
      } else if (GameUtil.isKeyPressed(KEY_NUM7)) {
         keyIndex = 6;
      } else if (GameUtil.isKeyPressed(KEY_NUM8)) {
         keyIndex = 7;
      } else if (GameUtil.isKeyPressed(KEY_NUM9)) {
         keyIndex = 8;
      }

      // Before a character is added, the last one is removed when the same key is pressed again
      // within 20 frames (cycling its letter) or when the name already has 10 characters, so the
      // length never passes 10. Pressing key 2 twice quickly gives a and then b; after 20 idle
      // frames, key 2 adds a new a.
      if (keyRepeatCount > 0 && keyIndex >= 0 && lastKeyIndex == keyIndex || keyIndex >= 0 && nameInput.length() >= 10) {
         try {
            nameInput = nameInput.substring(0, nameInput.length() - 1);
         } catch (Exception ex) {
         }
      }

      if (keyIndex >= 0 && lastKeyIndex != keyIndex) {
         keyCharIndex = 0;
      }

      if (keyIndex >= 0) {
         nameInput = nameInput + keypadLetters[keyIndex][keyCharIndex];
         ++keyCharIndex;
         keyCharIndex %= keypadLetters[keyIndex].length;
         keyRepeatCount = 20;
         lastKeyIndex = keyIndex;
         GameUtil.clearInput();
      }

      // Counts down once per call; at 0 the letter position resets, which ends the cycle.
      if (keyRepeatCount > 0) {
         --keyRepeatCount;
      } else {
         keyCharIndex = 0;
      }

   }

   // each slot holds the name bytes followed by the score, most significant byte first
   public static final void saveScore(int slot, String name, int score) {
      byte[] nameBytes = name.getBytes();
      // Slot 1 starts at 1 * (10 + 4) = 14: name bytes 14 to 23, padded with 0, then score bytes
      // 24 to 27. A name longer than 10 bytes is cut.
      int startIndex = slot * (scoreNameLength + scoreValueLength);

      int idx;
      for(idx = startIndex; idx < startIndex + scoreNameLength; ++idx) {
         if (idx - startIndex < nameBytes.length) {
            highScoreData[idx] = nameBytes[idx - startIndex];
         } else {
            highScoreData[idx] = 0;
         }
      }

      startIndex += scoreNameLength;

      for(idx = startIndex; idx < startIndex + scoreValueLength; ++idx) {
         if (idx - startIndex < scoreValueLength) {
            // Byte k takes the bits starting at 8 * (3 - k), so 1000 = 0x3E8 is stored as 0, 0, 3
            // and (byte) 0xE8 = -24.
            int bitMask = 255 << 8 * (scoreValueLength - 1 - (idx - startIndex));
            highScoreData[idx] = (byte)((score & bitMask) >> 8 * (scoreValueLength - 1 - (idx - startIndex)));
         }
      }

   }

   /**
    * Returns all 10 name bytes, so a short name keeps its zero padding as characters in the
    * string.
    */
   public static final String readScoreName(int slot) {
      byte[] nameBytes = new byte[scoreNameLength];
      int startIndex = slot * (scoreNameLength + scoreValueLength);

      for(int idx = startIndex; idx < startIndex + scoreNameLength; ++idx) {
         if (idx - startIndex < nameBytes.length) {
            nameBytes[idx - startIndex] = highScoreData[idx];
         }
      }

      return new String(nameBytes);
   }

   /**
    * Reverses saveScore's packing. Bytes are signed, so a negative byte is turned back into 0 to
    * 255 before shifting: -24 becomes 232, and 0, 0, 3, 232 gives 3 * 256 + 232 = 1000.
    */
   public static final int readScoreValue(int slot) {
      int startIndex = slot * (scoreNameLength + scoreValueLength);
      startIndex += scoreNameLength;
      int result = 0;

      for(int idx = startIndex; idx < startIndex + scoreValueLength; ++idx) {
         if (idx - startIndex < scoreValueLength) {
            int byteValue = highScoreData[idx];
            if (byteValue < 0) {
               byteValue = byteValue & 255 | 128;
            }

            result |= byteValue << 8 * (scoreValueLength - 1 - (idx - startIndex));
         }
      }

      return result;
   }

   /**
    * With no stored record it fills every slot with name XXX and score 0 and writes that to the
    * file. Otherwise it copies as many bytes as both arrays hold and leaves the rest unchanged.
    */
   public static final void loadHighScores() {
      byte[] loadedData = readFile(highScoreFileName);
      if (loadedData == null) {
         for(int i = 0; i < scoreSlots; ++i) {
            saveScore(i, "XXX", 0);
         }

         writeFile(highScoreFileName, highScoreData);
      } else {
         for(int i = 0; i < highScoreData.length && i < loadedData.length; ++i) {
            highScoreData[i] = loadedData[i];
         }
      }

   }

   /**
    * Lets other classes read which slot the current score beats, or -1 for none.
    */
   static int getNewScoreRank() {
      return newScoreRank;
   }
}
