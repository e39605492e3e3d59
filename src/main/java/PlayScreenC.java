/*
 * Runs a tile-maze chase game on an MIDP Canvas: the player walks a grid eating dots while an
 * enemy roams the maze and reacts to seeing the player, and each catch adds to the money earned.
 * startGame resets the game and starts a background thread that loops every 50 ms, calling
 * updateEnemies and movePlayer while state is playing, then repainting. keyPressed and keyReleased
 * run on the UI thread; they set the direction flags and switch the states that the loop and paint
 * read. mapGrid is shared by all of these: 0 is a dot, negative values are open floor, and
 * positive values are walls that also pick a cell of the tile sheet. loadImages must run before
 * painting, because paint draws the loaded images without checking them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends Canvas for full-screen painting and key events, and implements Runnable so that this
 * same object is the body of gameThread.
 */
public final class PlayScreenC extends Canvas implements Runnable {
  private MobilePet midlet;
  private ResourceManager toolkit;
  private PetSimulation scoreStore;
  public Image tilesImage;
  private Image kissImage, gamePanelImage, greenUpImage, moneyImage;
  private int screenWidth, screenHeight;
  /**
   * State codes compared against state.
   */
  private int stateTitle = 0;
  private int statePlaying = 1;
  private int stateGameOver = 2;
  private int statePaused = 3;
  private int stateLevelClear = 4;
  private int state;
  /**
   * Pixel offset of the map on screen, added to world coordinates when drawing. movePlayer changes
   * it in steps of moveSpeed and stops once the limit it checks has been passed.
   */
  private int scrollX, scrollY;
  private int tileWidth, tileHeight;
  /**
   * Indexed [row][column]. A value of 0 is a dot, -1 is open floor with no dot, and any value of 0
   * or less can be walked on. Positive values are walls and also choose a cell of tilesImage in
   * paint.
   */
  private int[][] mapGrid;
  private int level = 1;
  /**
   * Recounted by resetLevel from the number of 0 cells. When movePlayer brings it to 0, the level
   * is cleared.
   */
  private int pelletsLeft;
  /**
   * One row per enemy: [0] active flag, [1] x pixel, [2] y pixel, [4] direction code, [5] chase
   * flag, [6] pixels moved per update.
   */
  private int[][] enemies;
  /**
   * Pixels each enemy has moved since it last chose a direction. A new choice is only allowed once
   * this reaches tileWidth.
   */
  private int[] enemyMoveTimers;
  /**
   * Only the first enemyCount rows of enemies are updated and drawn. Every loadLevel method sets
   * it to 1.
   */
  private int enemyCount;
  /**
   * Tile where every enemy starts. For that reason each level map must keep
   * [startRow][startColumn] open.
   */
  private int startColumn;
  private int startRow;
  /**
   * Scratch list of candidate direction codes, refilled for each enemy. Four slots are enough
   * because each of the four directions can be added at most once per decision.
   */
  private int[] directionChoices;
  private int directionChoiceCount;
  /**
   * World pixel position of the player's centre. Dividing by the tile size gives the grid cell, so
   * 30 falls in column or row 1.
   */
  private int playerX, playerY;
  /**
   * Map size in pixels, computed once in the constructor. Every level map must keep the same 11
   * rows and 15 columns, or the scroll limits in movePlayer no longer match the map.
   */
  private int mapPixelWidth, mapPixelHeight, scrollTopLimit = 0;
  /**
   * Kept across levels and only cleared in resetGame. It feeds the money formula together with
   * kissCount.
   */
  private int dotsEaten;
  /**
   * Pixels moved per frame by the player. It is also the step used for map scrolling.
   */
  private int moveSpeed;
  /**
   * Player centre in screen pixels, equal to the scroll offset plus the world position. drawPlayer
   * and the depth sort in drawEnemies read it.
   */
  private int playerScreenX, playerScreenY;
  private String introText;
  private String levelClearText;
  private String gameOverText;
  /**
   * Each flag is set by the key it is named for and drives that movement in movePlayer.
   * keyPressed sets only one flag at a time.
   */
  private boolean leftPressed;
  private boolean rightPressed;
  private boolean upPressed;
  private boolean downPressed;
  /**
   * Direction code of the last key, using the same codes as enemies[i][4]: 1, 2, 5 or 6.
   * drawPlayer falls back on it to keep the facing once keys are released. 0 matches no sprite
   * branch.
   */
  private int lastDirection;
  /**
   * run keeps looping only while this field refers to its own thread. Setting it to null ends the
   * loop after the current frame.
   */
  public Thread gameThread = null;
  /**
   * Incremented once per loop pass. drawPlayer uses its low two bits to make the player flash.
   */
  private int frameCount;
  /**
   * While true, run skips all movement, paint shows the kiss image, and the game waits for the
   * right soft key.
   */
  private boolean kissed = false;
  /**
   * -1000 means no countdown. After a catch it is set to 2000, and run counts it down by 50 per
   * frame until it reaches -1000 again.
   */
  private int countdown = -1000;
  /**
   * Number of catches this game. It is multiplied by half of dotsEaten to give the money awarded.
   */
  private int kissCount = 0;
  private boolean debug = false;

  /**
   * Only sets starting values and the map size. resetGame, called from startGame, replaces mapGrid
   * with the first level and places the player and enemies before play.
   */
  public PlayScreenC (MobilePet midlet, PetSimulation scoreStore, ResourceManager toolkit, int screenWidth, int screenHeight) {
    // initialise display
    this.setFullScreenMode(true);

    this.midlet = midlet;

    // the toolkit object is used to load images, fonts and sounds
    this.toolkit = toolkit;

    // the scoreStore object receives the treats and money earned
    this.scoreStore = scoreStore;

    // get size of screen
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;

    // tile width
    tileWidth = 20;
    // Tiles must stay square: several row calculations in movePlayer, resetLevel and updateEnemies
    // use tileWidth where a height is meant.
    tileHeight = 20;

    // 0 = "title" screen state
    // 1 = playing
    // 2 = game over
    // 3 = game paused
    // 4 = level complete
    state = stateTitle;

    // set map scroll position
    scrollX = 0;
    scrollY = scrollTopLimit;

    // initialise the map grid array with the default layout
    mapGrid = new int[][] {
             {   1,  1,  1,  1, 1, 1, 13, 1, 1, 1, 1,  1,  1,  1, 1},
             {   1,  5,  6,  6, 6, 6,  1, 6, 6, 6, 6,  6,  6,  6, 1},
             {   9,  1,  6,  1, 1, 6,  1, 6, 1, 6, 1,  6,  1,  6, 1},
             {   1,  6,  6,  6, 6, 6,  1, 6, 1, 6, 1,  6,  6,  6, 1},
             {   1,  6,  1,  6, 1, 6,  1, 6, 6, 6, 1,  1,  1,  6, 1},
             {   1,  6,  1,  6, 1, 6,  1, 6, 1, 6, 6,  6,  6,  6, 1},
             {   1,  6,  6,  6, 6, 6,  6, 6, 1, 6, 1,  1,  1,  6, 1},
             {   1,  6,  1,  1, 6, 1,  1, 1, 1, 6, 6,  6,  6,  6, 1},
             {   1,  6,  6,  1, 6, 1,  6, 6, 6, 6, 1,  1,  1,  6, 1},
             {   1,  6,  6,  6, 6, 6,  6, 6, 1, 6, 6,  6,  6,  6, 1},
             {   1,  1,  1,  1, 1, 1,  1, 1,12, 1, 1,  1,  1,  1, 1}
          };

    // initialise the enemies variables
    enemies = new int[6][7];
    // Six enemy slots are allocated and resetLevel initialises all of them, even though only
    // enemyCount of them take part.
    enemyMoveTimers = new int[6];
    enemyCount = 1;

    // specify the grid position used as the start location for all enemies
    startColumn = 13;
    startRow = 1;

     // initialise an array to be used to randomly calculate a track selection
     // by enemies when they are at a junction
    directionChoices = new int[4];
    directionChoiceCount = 0;

    // specify player start position in world coordinates.
    // these values are then used to move player although world
    // position gets adjusted to keep player centered
    playerX = (tileWidth/2)+tileWidth;
    playerY = (tileHeight/2)+tileHeight;

    // reset player grid square dots eaten count to zero
    dotsEaten = 0;

    // Replaced by 6 in resetLevel, so this value only lasts until the first reset.
    moveSpeed = 8;

    // initialise flags indicating which direction keys are pressed
    downPressed = false;
    upPressed = false;
    rightPressed = false;
    leftPressed = false;

    // no direction has been chosen yet
    lastDirection = 0;

    // define text to display on various screens
    introText = "Chase your girlfriend and give her a kiss! " +
                "The more times you catch her, the more money you will get." +
                "\n\nPress Any Key To Start";

    levelClearText = "Well Done!\n\nYou've cleared the level, " +
                     "press 'Menu' to end your game or any other key to continue";

    gameOverText = "Cool";

    frameCount = 0;

    // 11 rows * 20 = 220 and 15 columns * 20 = 300 for the grid built above. Each loadLevel map
    // has the same shape.
    mapPixelHeight = mapGrid.length*tileHeight;
    mapPixelWidth = mapGrid[0].length*tileWidth;

  }

  /**
   * Loads every sprite strip, the tile sheet and the panel images one after another, and caches
   * the kiss sound. It must complete before the first paint, which draws these images without
   * checking for null. kissImage is not loaded here; loadKissImage loads it on demand.
   */
  public final void loadImages () {
    if (debug) toolkit.log("before res loaded: ", true);

    playerDownWalk = ResourceManager.loadImage("/games/train/walk_down_strip.png");
    playerUpWalk = ResourceManager.loadImage("/games/train/walk_up_strip.png");
    playerLeftWalk = ResourceManager.loadImage("/games/train/walk_left_strip.png");
    playerRightWalk = ResourceManager.loadImage("/games/train/walk_right_strip.png");

    if (debug) toolkit.log("playerWalk loaded: ", true);

    enemyDownWalk = ResourceManager.loadImage("/games/train/walk_down_strip2.png");
    enemyUpWalk = ResourceManager.loadImage("/games/train/walk_up_strip2.png");
    enemyLeftWalk = ResourceManager.loadImage("/games/train/walk_left_strip2.png");
    enemyRightWalk = ResourceManager.loadImage("/games/train/walk_right_strip2.png");

    if (debug) toolkit.log("enemyWalk loaded: ", true);

    tilesImage = ResourceManager.loadImage("/games/train/tiles.png");

        if (debug) toolkit.log("tiles loaded: ", true);


    gamePanelImage = ResourceManager.loadImage("/game_panel.png");

        if (debug) toolkit.log("game panel loaded: ", true);


    greenUpImage = ResourceManager.loadImage("/games/green_up.png");
    moneyImage = ResourceManager.loadImage("/money.png");

        if (debug) toolkit.log("money loaded: ", true);


    // The same "kiss" name is played by toolkit.playSound in updateEnemies when the player is
    // caught.
    toolkit.cacheSound("kiss");

    if (debug) toolkit.log("after res loaded: ", true);

  }

  /**
   * Uses playerDownWalk as the marker for the whole image set, because loadImages and unloadImages
   * always set it together with the others.
   */
  public final boolean imagesUnloaded() {
    if (playerDownWalk == null) return true;
    else return false;
  }


  /**
   * Each walk image is a horizontal strip of frames. The matching frame field, 0 to 2, chooses
   * which slice is shown through the clip rectangle.
   */
  public Image playerDownWalk;
  public int playerDownFrame = 0;

  public Image playerUpWalk;
  public int playerUpFrame = 0;

  public Image playerLeftWalk;
  public int playerLeftFrame = 0;

  public Image playerRightWalk;
  public int playerRightFrame = 0;

  /**
   * +1 or -1 step for the ping-pong animation, so frames run 0,1,2,1,0. downStep is shared by the
   * player's down animation in movePlayer and the enemy's down animation in updateEnemies.
   */
  public int downStep = 1;
  public int playerLeftStep = 1;
  public int playerRightStep = 1;
  public int playerUpStep = 1;

  public Image enemyDownWalk;
  public int enemyDownFrame = 0;

  public Image enemyUpWalk;
  public int enemyUpFrame = 0;

  public Image enemyLeftWalk;
  public int enemyLeftFrame = 0;

  public Image enemyRightWalk;
  public int enemyRightFrame = 0;

  public int enemyLeftStep = 1;
  public int enemyRightStep = 1;
  public int enemyUpStep = 1;

  /**
   * Drops every image reference, including the lazily loaded kissImage, and asks for garbage
   * collection. After this imagesUnloaded returns true, and loadImages must run again before any
   * paint.
   */
  public final void unloadImages () {

    if (debug) toolkit.log("kiss chase, before res purge ", true);

    playerDownWalk = null;
    playerUpWalk = null;
    playerLeftWalk = null;
    playerRightWalk = null;
    enemyDownWalk = null;
    enemyUpWalk = null;
    enemyLeftWalk = null;
    enemyRightWalk = null;
    tilesImage = null;
    kissImage = null;
    moneyImage = null;
    greenUpImage = null;
    gamePanelImage = null;

    System.gc();

    if (debug) toolkit.log("kiss chase, after res purge ", true);
  }

  /**
   * Clears the per-game totals, loads the first level map, returns to the title state, and then
   * calls resetLevel to count dots and place the sprites on the new map. The map has to be loaded
   * before resetLevel, because resetLevel counts dots in mapGrid.
   */
  private void resetGame () {
    dotsEaten = 0;
    kissCount = 0;

    // reset the level to first level in set
    level = 1;

    // reset frame count (used for animation)
    frameCount = 0;

    // load game level data
    loadLevel1();

    kissed = false;

    // set to title state
    state = stateTitle;

    // initialise the level for first time
    resetLevel();
  }

  /**
   * Gets the current mapGrid ready for play. It resets scrolling, recounts the dots, puts every
   * enemy at the start tile and the player at tile (1,1), and clears the key flags.
   */
  private void resetLevel () {
    scrollX = 0;

    scrollY = scrollTopLimit;

    // set dots left in level to zero initially
    pelletsLeft = 0;

    // calculate number of 'dots' in level data array that the user has
    // to 'eat'
    for (int i=0;i<mapGrid.length;i++) {
      for(int j=0;j<mapGrid[i].length;j++) {
        // Only exact 0 counts as a dot, so the -1 start cell in most levels is not counted. A
        // level with no 0 cells starts with pelletsLeft at 0 and can never reach the clear check
        // in movePlayer.
        if (mapGrid[i][j] == 0) pelletsLeft++;
      }
    }

    // set each enemy to start position
    for (int i=0;i<enemies.length;i++) {
      enemies[i][0] = 1; // active
      // Start centre is (13*20)+10 = 270 across and (1*20)+10 = 30 down. The y value uses
      // tileWidth, which works only because tiles are square.
      enemies[i][1] = (startColumn*tileWidth)+(tileWidth/2); // x
      enemies[i][2] = (startRow*tileWidth)+(tileWidth/2); // y
      enemies[i][3] = 20;
      enemies[i][4] = 0; // direction
      enemies[i][5] = 0; // chase player?
      enemies[i][6] = 4; // move speed

      // start the move timer at a full tile so a direction is chosen straight away
      enemyMoveTimers[i] = tileWidth;
    }

    // Enemy 0 becomes the one with the chase flag and moves 5 pixels per update. With enemyCount
    // at 1 it is the only enemy in play.
    enemies[0][5] = 1;
    enemies[0][6] = 5;

    // At 6 pixels per frame, crossing one 20-pixel tile takes between 3 and 4 frames.
    moveSpeed = 6;

    // none of the key press flags are set so player isn't moving
    downPressed = false;
    upPressed = false;
    rightPressed = false;
    leftPressed = false;

    // Code 5 makes drawPlayer use the right-walk strip before any key is pressed. The
    // constructor's 0 would match no branch, and the player would not be drawn.
    lastDirection = 5;

    // Screen and world positions start equal at 30,30 because scrollX is 0. scrollY is
    // scrollTopLimit, so the adjustment below adds nothing while that limit is 0.
    playerScreenX = (tileWidth/2)+tileWidth;
    playerScreenY = (tileHeight/2)+tileHeight;

    // set player world position
    playerX = playerScreenX;
    playerY = playerScreenY;

    // adjust screen coordinate to take into account the scroll coordinate
    playerScreenY += scrollY;
  }

  /**
   * Draws in a fixed order: background, map tiles, enemies above the player, the player, enemies
   * below the player, the kiss overlay, countdown text, and then any panel for the current state.
   * The order sets which items overlap.
   */
  public final void paint(Graphics g) {
    // paint the background
    g.setColor(0x609857);
    g.fillRect(0, 0, screenWidth, screenHeight);

     // loop through the game map array and fill it with appropriate image
     for (int row=0;row<mapGrid.length;row++) {
        for (int column=0;column<mapGrid[0].length;column++) {
          // Negative cells, such as eaten dots, are not drawn, so the green background shows
          // through. Cell value 0 is drawn, which is how dots appear.
          if (mapGrid[row][column] >= 0) {
           // The tile sheet is five cells wide. For value 13, sheetRow = 13/5 = 2 and
           // sheetColumn = 13-10 = 3, so the cell at sheet x 60, y 40 is shown.
           int sheetRow = mapGrid[row][column]/5;
           int sheetColumn = mapGrid[row][column]-(sheetRow*5);

           // Clipping to one 20x20 cell and then shifting the whole sheet left and up by the cell
           // offset shows just that one tile.
           g.setClip(scrollX+(column*tileWidth), scrollY+(row*tileHeight), tileWidth, tileHeight);

           g.drawImage(tilesImage, (scrollX+(column*tileWidth))-(sheetColumn*tileWidth), (scrollY+(row*tileHeight))-(sheetRow*tileHeight), Graphics.LEFT | Graphics.TOP);
          }
        }
       }

     // Restores the full-screen clip so that the sprite code starts from an unclipped state.
     g.setClip(0, 0, screenWidth, screenHeight);
     // paint the enemies in back of the player
     drawEnemies(g, true);

     drawPlayer(g);

     drawEnemies(g, false);

     // loadKissImage only loads the image when kissImage is null, so calling it every frame costs
     // nothing after the first load. The overlay is centred on the screen.
     if (kissed) {
       loadKissImage(2);
       g.drawImage(kissImage, (screenWidth-kissImage.getWidth())/2, (screenHeight-kissImage.getHeight())/2, Graphics.LEFT | Graphics.TOP);
       toolkit.drawBottomRight(g, this, "Continue");
     }

     // Counting down from 2000, "GET READY..." shows while countdown is above 0 (about 40 frames),
     // then "GO!!!" shows until it reaches -1000 (about 20 more frames).
     if (countdown > 0) {
       toolkit.cartoonFont.drawText(g, "GET READY...", (screenWidth-toolkit.cartoonFont.stringWidth("GET READY..."))/2, (screenHeight-toolkit.outlineFont.lineHeight)/2);
     } else if (countdown > -1000) {
       toolkit.cartoonFont.drawText(g, "GO!!!", (screenWidth-toolkit.cartoonFont.stringWidth("GO!!!"))/2, (screenHeight-toolkit.cartoonFont.lineHeight)/2);
     }

     // The title, paused, level clear and game over states draw the panel overlay. Only the
     // playing state shows just the Menu label.
     if (state == stateGameOver || state == stateLevelClear || state == statePaused || state == stateTitle) {

      g.setClip(0, 0, screenWidth, screenHeight);
      int panelX,panelY;
      // >>1 halves the spare width, which centres the panel horizontally.
      panelX = (screenWidth-toolkit.panelSmallImage.getWidth())>>1;
      panelY = 2;
      g.drawImage(toolkit.panelSmallImage, panelX, panelY, Graphics.LEFT | Graphics.TOP);
      panelY += 3+toolkit.panelSmallImage.getHeight();
      g.drawImage(gamePanelImage, panelX, panelY, Graphics.LEFT | Graphics.TOP);

      panelY += 15;

      // print appropriate screen center text
      String[] textLines = null;

      if (state == stateTitle) {
        // Text is wrapped to 130 pixels by the outline font and then split on newline into lines,
        // which are centred one by one below the panel top. The paused state sets no text, so it
        // shows only the empty panels.
        textLines = StringUtil.split("\n", toolkit.outlineFont.wrap(introText, 130));
        toolkit.outlineFont.drawText(g, "Kiss Chase!", ((screenWidth-toolkit.outlineFont.stringWidth("Kiss Chase!"))>>1), 13);
        toolkit.drawBottomLeft(g, this, "Menu");
      } else if (state == stateLevelClear) {
        textLines = StringUtil.split("\n", toolkit.outlineFont.wrap(levelClearText, 130));
        toolkit.outlineFont.drawText(g, "Level Clear!", ((screenWidth-toolkit.outlineFont.stringWidth("Level Clear!"))>>1), 13);
        toolkit.drawBottomLeft(g, this, "Menu");
      } else if (state == stateGameOver) {
        textLines = StringUtil.split("\n", toolkit.outlineFont.wrap(gameOverText, 130));
        toolkit.outlineFont.drawText(g, "Game Over!", ((screenWidth-toolkit.outlineFont.stringWidth("Game Over!"))>>1), 13);
      }

      if (textLines != null) {
        // draw text on screen
        for(int i = 0; i < textLines.length; i++) {
          toolkit.outlineFont.drawText(g, textLines[i], ((screenWidth-toolkit.outlineFont.stringWidth(textLines[i]))>>1), panelY);
          panelY += toolkit.outlineFont.lineHeight+2;
        }
      }

      // Game over adds three fixed green-up rows and a money row. The icons sit 60 pixels to the
      // right of each label.
      if (state == stateGameOver) {
        panelX += 15;
        panelY += toolkit.outlineFont.lineHeight+5;
        toolkit.outlineFont.drawText(g, "Happiness", panelX, panelY);
        g.drawImage(greenUpImage, panelX+60, panelY, Graphics.LEFT | Graphics.TOP);
        panelY += toolkit.outlineFont.lineHeight+5;
        toolkit.outlineFont.drawText(g, "Cuddliness", panelX, panelY);
        g.drawImage(greenUpImage, panelX+60, panelY, Graphics.LEFT | Graphics.TOP);
        panelY += toolkit.outlineFont.lineHeight+5;
        toolkit.outlineFont.drawText(g, "Loveliness", panelX, panelY);
        g.drawImage(greenUpImage, panelX+60, panelY, Graphics.LEFT | Graphics.TOP);
        panelY += toolkit.outlineFont.lineHeight+5;
        toolkit.outlineFont.drawText(g, "Money", panelX, panelY);
        g.drawImage(moneyImage, panelX+60, panelY, Graphics.LEFT | Graphics.TOP);
        // The same formula keyPressed passes to scoreStore.addMoney, so the two must change
        // together. For example, 3 kisses with 45 dots eaten gives 3 * (45/2) = 3 * 22 = 66,
        // because the division is integer.
        toolkit.outlineFont.drawText(g, Integer.toString((kissCount*(dotsEaten/2))), panelX+60+moneyImage.getWidth()+3, panelY);

        toolkit.drawBottomRight(g, this, "Continue");
      }
     } else {
      toolkit.drawBottomLeft(g, this, "Menu");
     }

  }

  /**
   * The file name depends only on the argument passed in, not on the level; paint always passes 2.
   * The image is loaded once and stays until purgeKissImage clears it.
   */
  private void loadKissImage(int imageNumber) {
    if (kissImage == null) {
      kissImage = ResourceManager.loadImage("/games/train/kiss_"+imageNumber+".png");
    }
  }

  /**
   * Called when play resumes after a catch, so that the overlay image does not stay in memory
   * during play.
   */
  private void purgeKissImage() {
    if (kissImage != null) {
      kissImage = null;
      System.gc();
      System.out.println("panda image purged");
    }
  }

  /**
   * paint calls this twice, around drawPlayer. With backPaint true it draws enemies whose sprite
   * top is higher on screen than the player's, and with false it draws the rest, so that sprites
   * lower down overlap those above them.
   */
  private void drawEnemies(Graphics g, boolean backPaint) {
    // for each enemy in the enemies array check to see if it's active
    // if it is, work out it's grid position in the level data selecting
    // the correct graphic accordingly
    int enemyTopY;
    for (int i=0;i<enemyCount;i+=1) {
      if (enemies[i][0] > 0) { // enemy active
         enemyTopY = enemies[i][2]-25;
         // Both sides subtract 25, so in effect the enemy's screen y is compared with the
         // player's. An enemy exactly level with the player is drawn in front.
         if ((backPaint && (enemyTopY+scrollY) < (playerScreenY-25)) || (!backPaint && (enemyTopY+scrollY) >= (playerScreenY-25)) ) {
           // Direction codes pick the strip: 6 is down with 23-pixel frames, 1 is up with 20, 2 is
           // left with 18 and 5 is right with 18. An enemy with code 0 matches no branch and is
           // not drawn.
           if (enemies[i][4] == 6) {
             // The clip covers one 30-pixel-tall frame centred on the enemy's x and starting 25
             // pixels above its y. The strip is shifted left by frame*width so that only the
             // current frame falls inside the clip.
             g.setClip(scrollX + enemies[i][1]-12, scrollY + enemies[i][2]-25, 23, 30);
             g.drawImage(enemyDownWalk, (scrollX+enemies[i][1]-12)-(enemyDownFrame*23), scrollY+(enemies[i][2]-25), Graphics.LEFT | Graphics.TOP);
             g.setClip(0, 0, screenWidth, screenHeight);
           } else if (enemies[i][4] == 1) {
             g.setClip(scrollX + enemies[i][1]-10, scrollY + enemies[i][2]-25, 20, 30);
             g.drawImage(enemyUpWalk, (scrollX+enemies[i][1]-10)-(enemyUpFrame*20), scrollY+(enemies[i][2]-25), Graphics.LEFT | Graphics.TOP);
             g.setClip(0, 0, screenWidth, screenHeight);
            } else if (enemies[i][4] == 2) {
             g.setClip(scrollX + enemies[i][1]-9, scrollY + enemies[i][2]-25, 18, 30);
             g.drawImage(enemyLeftWalk, (scrollX+enemies[i][1]-9)-(enemyLeftFrame*18), scrollY+(enemies[i][2]-25), Graphics.LEFT | Graphics.TOP);
             g.setClip(0, 0, screenWidth, screenHeight);
            } else if (enemies[i][4] == 5) {
             g.setClip(scrollX + enemies[i][1]-9, scrollY + enemies[i][2]-25, 18, 30);
             g.drawImage(enemyRightWalk, (scrollX+enemies[i][1]-9)-(enemyRightFrame*18), scrollY+(enemies[i][2]-25), Graphics.LEFT | Graphics.TOP);
             g.setClip(0, 0, screenWidth, screenHeight);
           }

         }
      }
    }
  }

  /**
   * Draws one frame of the player's current walk strip at the fixed screen position. The position
   * is updated by movePlayer, not here.
   */
  private void drawPlayer(Graphics g) {
    int aniFrame = 0;

    // draw the main player image with top left being set by the sprite draw method
    int currentX = playerScreenX;
    // The sprite top sits 25 pixels above the centre point, so the 30-pixel-tall sprite extends 5
    // pixels below it.
    int currentY = playerScreenY-25;


    if(countdown > 0) {
      // make player image flash when on countdown
      aniFrame = frameCount & 3;
      if (aniFrame == 1 || aniFrame == 3) {
        return;
      }
    }



     // A held key flag takes priority. Otherwise lastDirection keeps the last facing: 6 uses the
     // down strip, 1 playerUpWalk, 2 playerLeftWalk and 5 playerRightWalk.
     if (downPressed || lastDirection == 6) {
       g.setClip(currentX-12, currentY, 23, 30);
       g.drawImage(playerDownWalk, (currentX-12)-(playerDownFrame*23), currentY, Graphics.LEFT | Graphics.TOP);
       g.setClip(0, 0, screenWidth, screenHeight);
    } else if (upPressed || lastDirection == 1) {
       g.setClip(currentX-10, currentY, 20, 30);
       g.drawImage(playerUpWalk, (currentX-10)-(playerUpFrame*20), currentY, Graphics.LEFT | Graphics.TOP);
       g.setClip(0, 0, screenWidth, screenHeight);
    } else if (leftPressed || lastDirection == 2) {
       g.setClip(currentX-9, currentY, 18, 30);
       g.drawImage(playerLeftWalk, (currentX-9)-(playerLeftFrame*18), currentY, Graphics.LEFT | Graphics.TOP);
       g.setClip(0, 0, screenWidth, screenHeight);
    } else if (rightPressed || lastDirection == 5) {
       g.setClip(currentX-9, currentY, 18, 30);
       g.drawImage(playerRightWalk, (currentX-9)-(playerRightFrame*18), currentY, Graphics.LEFT | Graphics.TOP);
       g.setClip(0, 0, screenWidth, screenHeight);
    }
  }

  /**
   * Runs once per frame while playing and not in countdown. It eats any dot under the player,
   * moves one step for the single active flag, and then scrolls the map and recomputes the screen
   * position.
   */
  private void movePlayer() {
      // calculate current player column and row for checking later,
      // also used as the original position when position adjustment
      // is neccessary
      int playerColumn = (playerX/tileWidth);
      int playerRow = (playerY/tileHeight);

      // An eaten cell becomes -1, so it is neither drawn nor counted again. It can still be walked
      // on, because the wall checks accept any value of 0 or less.
      if (mapGrid[playerRow][playerColumn] == 0) { // contains 'dot'
         // remove the 'dot' from the level data
         pelletsLeft--;
         dotsEaten++;
         mapGrid[playerRow][playerColumn] = -1;

         // check pellets left, if none level is complete
         if (pelletsLeft == 0) {
            state = stateLevelClear;
            repaint();
            serviceRepaints();
         }
      }

      // leftPressed is set by the LEFT key and moves the player along x toward smaller values.
      if (leftPressed){
        // check to see if we're about to move into a wall
        if (mapGrid[playerY/tileHeight][(playerX-tileWidth)/tileWidth] <= 0) {

          playerX -= moveSpeed;
          // Snapping the other axis to the centre of the row keeps the player on the grid line
          // when a turn is made between tile centres. The row calculation uses tileWidth.
          playerY = (playerRow*tileWidth)+(tileWidth>>1);
          // Ping-pong animation: at frame 2 the step becomes -1 and at frame 0 it becomes +1,
          // giving 0,1,2,1,0.
          if (playerLeftFrame == 2) playerLeftStep = -1; else if (playerLeftFrame == 0) playerLeftStep = 1;
          playerLeftFrame += playerLeftStep;

        } else playerX = (playerColumn*tileWidth)+(tileWidth>>1);

      } else if (rightPressed) {
        // check to see if we're about to move into a wall
        if (mapGrid[(playerY)/tileHeight][(playerX+tileWidth)/tileWidth] <= 0) {
          playerX += moveSpeed;
          playerY = (playerRow*tileWidth)+(tileWidth>>1);
          if (playerRightFrame == 2) playerRightStep = -1; else if (playerRightFrame == 0) playerRightStep = 1;
          playerRightFrame += playerRightStep;
        } else playerX = (playerColumn*tileWidth)+(tileWidth>>1);

      } else if (upPressed) {
        // check to see if we're about to move into a wall
        if (mapGrid[(playerY-tileHeight)/tileHeight][(playerX)/tileWidth] <= 0) {
          playerY -= moveSpeed;
          playerX = (playerColumn*tileWidth)+(tileWidth>>1);
          if (playerUpFrame == 2) playerUpStep = -1; else if (playerUpFrame == 0) playerUpStep = 1;
          playerUpFrame += playerUpStep;
        } else playerY = (playerRow*tileHeight)+(tileHeight>>1);

      } else if (downPressed){
        // check to see if we're about to move into a wall
        if (mapGrid[(playerY+tileHeight)/tileHeight][playerX/tileWidth] <= 0) {
          playerY += moveSpeed;
          playerX = (playerColumn*tileWidth)+(tileWidth>>1);
          if (playerDownFrame == 2) downStep = -1; else if (playerDownFrame == 0) downStep = 1;
          playerDownFrame += downStep;
        } else playerY = (playerRow*tileHeight)+(tileHeight>>1);
      }

      // adjust the map scroll position to follow the player
      if ((playerScreenX) > ((screenWidth>>1)+10)) {
        // The left limit is screenWidth minus the map width. On a 240-pixel-wide screen that is
        // 240-300 = -60. If the screen is wider than the map, the limit is positive, scrollX stays
        // at 0, and no horizontal scrolling happens.
        if (scrollX > (screenWidth-mapPixelWidth)) scrollX -= moveSpeed;
      } else if ((playerScreenX) < ((screenWidth>>1)-10)) {
        if (scrollX < 0) scrollX += moveSpeed;
      }

      if ((playerScreenY) > ((screenHeight>>1)+10)) {
        if (scrollY > (screenHeight-mapPixelHeight)) scrollY -= moveSpeed;
      } else if ((playerScreenY) < ((screenHeight>>1)-10)) {
        // scrollY never rises above scrollTopLimit, so the top edge of the map stays at that
        // offset.
        if (scrollY < scrollTopLimit) scrollY += moveSpeed;
      }

      // update player screen coordinates
      playerScreenX = scrollX+playerX;
      playerScreenY = scrollY+playerY;

  }

  /**
   * For each active enemy it checks for a catch, possibly chooses a new direction at a tile
   * boundary, and moves. It then advances the shared enemy walk frames once for all enemies. It
   * runs every frame while playing, including during the countdown.
   */
  private void updateEnemies() {
    for (int i=0;i<enemyCount;i++) {
      // check if the player is on the same tile as any of the active enemies,
      // if so she has been caught
      if ((!kissed) && (countdown <= 0) && (playerX/tileWidth) == (enemies[i][1]/tileWidth) && (playerY/tileHeight) == (enemies[i][2]/tileHeight)) {
        toolkit.playSound("kiss");
        kissed = true;
        kissCount += 1;
      }

      // check to see which direction the enemy is currently moving in so the
      // path ahead can be calculated and a possible direction change calculated
      int moveDirection = enemies[i][4];

      // calculate the square ahead of the current moving position and check
      // for an open tile (map value is <=0), if a wall is ahead a new direction
      // will be chosen
      // to get the real enemy position in the map array, divide the current pixel
      // position by the size of the tiles
      int realGhostRow = (enemies[i][2]/tileHeight);
      int realGhostColumn = (enemies[i][1]/tileWidth);
      // Clamping to rows 1..9 and columns 1..13 of the 11x15 map keeps the ±1 neighbour lookups
      // below inside the array, even when an enemy's pixel position reaches the border.
      if (realGhostRow <= 1) realGhostRow = 1;
      if (realGhostColumn <= 1) realGhostColumn = 1;
      if (realGhostRow >= (mapGrid.length-1)) realGhostRow = mapGrid.length-2;
      if (realGhostColumn >= (mapGrid[0].length-1)) realGhostColumn = mapGrid[0].length-2;

      int checkRow = realGhostRow;
      int checkColumn = realGhostColumn;

      // check direction and adjust by adding a tile size to either x or y
      // depending on direction
      if (moveDirection == 2) {
        checkColumn = (enemies[i][1]+tileWidth)/tileWidth;
      } else if (moveDirection == 5) {
        checkColumn = (enemies[i][1]-tileWidth)/tileWidth;
      } else if (moveDirection == 1) {
        checkRow = (enemies[i][2]+tileWidth)/tileWidth;
      } else if (moveDirection == 6) {
        checkRow = (enemies[i][2]-tileWidth)/tileWidth;
      }

      // the player's current position is needed - calculating
      // this here minimises calculation really.
      int realPlayerColumn = playerX/tileWidth;
      int realPlayerRow = playerY/tileHeight;

      if (realPlayerRow >= (mapGrid.length-1)) realPlayerRow = mapGrid.length-2;
      if (realPlayerColumn >= (mapGrid[0].length-1)) realPlayerColumn = mapGrid[0].length-2;


      // reset the number of directions chosen for this enemy as we're
      // about to completely repopulate the available choices
      directionChoiceCount = 0;

      // only choose a new direction when the square checked above is open
      // and the enemy has moved a full tile since its last choice
      if (mapGrid[checkRow][checkColumn] <= 0 &&
         enemyMoveTimers[i] >= tileWidth) {

         // check to see if the player is in line with this enemy in any
         // direction it can travel in, searching each way until a wall is met
         boolean directionChosen = false;

         // flag indicating this enemy chases the player
         boolean chasing = false;

         // Only enemy 0 has the chase flag set, in resetLevel. A chasing enemy records where it
         // saw the player instead of heading that way.
         if (enemies[i][5] == 1)  chasing = true;

         // direction in which a chasing enemy has seen the player
         int chaseDirection = 0;

         // right
         int searchColumnIndex = realGhostColumn+1;
         // Scans right along the row until a wall or the map edge. If the player is seen, an enemy
         // without the chase flag takes direction 5 and the other scans are skipped. A chasing
         // enemy only notes chaseDirection, so its later scans still run.
         while(searchColumnIndex < mapGrid[realGhostRow].length && mapGrid[realGhostRow][searchColumnIndex] <= 0){
            // check to see if the player resides in this tile
            if (realGhostRow == realPlayerRow && searchColumnIndex == realPlayerColumn) {
               if (chasing) chaseDirection = 5;
               else {
                  directionChoices[directionChoiceCount++] = 5;
                  directionChosen = true;
               }
               break;
            }
            searchColumnIndex++;
         }

         // left
         searchColumnIndex = realGhostColumn-1;
         // Same scan to the left, giving code 2. It is skipped once an enemy without the chase
         // flag has taken a direction.
         while(!directionChosen && searchColumnIndex >= 0 && mapGrid[realGhostRow][searchColumnIndex] <= 0){
            // check to see if the player resides in this tile
            if (realGhostRow == realPlayerRow && searchColumnIndex == realPlayerColumn) {
               if (chasing) chaseDirection = 2;
               else {
                  directionChoices[directionChoiceCount++] = 2;
                  directionChosen = true;
               }
               break;
            }
            searchColumnIndex--;
         }

         // down
         int searchRowIndex = realGhostRow+1;
         // Scans down the column, giving code 6. The bounds check comes before the array access,
         // so the scan stops at the bottom edge without indexing past it.
         while(!directionChosen && searchRowIndex < mapGrid.length && mapGrid[searchRowIndex][realGhostColumn] <= 0){
            // check to see if the player resides in this tile
            if (searchRowIndex == realPlayerRow && realGhostColumn == realPlayerColumn) {
               if (chasing) chaseDirection = 6;
               else {
                  directionChoices[directionChoiceCount++] = 6;
                  directionChosen = true;
               }
               break;
            }
            searchRowIndex++;
         }

         // up
         searchRowIndex = realGhostRow-1;
         // Scans up the column, giving code 1, until a wall or row 0.
         while(!directionChosen && searchRowIndex >= 0 && mapGrid[searchRowIndex][realGhostColumn] <= 0){
            // check to see if the player resides in this tile
            if (searchRowIndex == realPlayerRow && realGhostColumn == realPlayerColumn) {
               if (chasing) chaseDirection = 1;
               else {
                  directionChoices[directionChoiceCount++] = 1;
                  directionChosen = true;
               }
               break;
            }
            searchRowIndex--;
         }




         // if no direction was found that can take the enemy closer to the player
         // just pick a path at random
         if (!directionChosen) {

            // A chasing enemy that saw the player lists every open neighbour except
            // chaseDirection. If the player is to the right, for example, and left and down are
            // open, the choices are 2 and 6. In every other case the open neighbours are listed
            // except the one behind the current direction, so a roaming enemy does not turn back
            // while it has any other way to go.
            if (chasing && chaseDirection > 0) {
              // the enemy is supposed to be chasing so act accordingly by
              // selecting a random alternative path
              if (mapGrid[realGhostRow][realGhostColumn+1] <= 0 && chaseDirection != 5) directionChoices[directionChoiceCount++] = 5;
              if (mapGrid[realGhostRow][realGhostColumn-1] <= 0 && chaseDirection != 2) directionChoices[directionChoiceCount++] = 2;
              if (mapGrid[realGhostRow+1][realGhostColumn] <= 0 && chaseDirection != 6) directionChoices[directionChoiceCount++] = 6;
              if (mapGrid[realGhostRow-1][realGhostColumn] <= 0 && chaseDirection != 1) directionChoices[directionChoiceCount++] = 1;

            } else {
              // right
              if (mapGrid[realGhostRow][realGhostColumn+1] <= 0 && moveDirection != 2) directionChoices[directionChoiceCount++] = 5;
              // left
              if (mapGrid[realGhostRow][realGhostColumn-1] <= 0 && moveDirection != 5) directionChoices[directionChoiceCount++] = 2;
              // down
              if (mapGrid[realGhostRow+1][realGhostColumn] <= 0 && moveDirection != 1) directionChoices[directionChoiceCount++] = 6;
              // up
              if (mapGrid[realGhostRow-1][realGhostColumn] <= 0 && moveDirection != 6) directionChoices[directionChoiceCount++] = 1;
            }
         }

         // if the above loop has resulted in a dead-end (ie no alternative directions, just reverse ready
         // for next loop
         if (directionChoiceCount == 0) {
            // reverse direction!
            if (moveDirection == 5) {
              // No choices means a dead end, so the direction flips: 5↔2 and 6↔1. An enemy with
              // direction 0 and no open neighbours stays at 0.
              enemies[i][4] = 2;
            } else if (moveDirection == 2) {
              enemies[i][4] = 5;
            } else if (moveDirection == 6) {
               enemies[i][4] = 1;
            } else if (moveDirection == 1) {
               enemies[i][4] = 6;
            }

         } else {
            // select an item with a random choice out of the array of possiblities
            moveDirection = directionChoices[toolkit.randomInt(directionChoiceCount)];
            // moveDirection is updated too, so the move below uses the new direction in this same
            // frame. The timer is then reset, and since it grows by the enemy's speed, enemy 0 at
            // 5 pixels reaches 20 again after exactly 4 updates, which is one tile.
            enemies[i][4] = moveDirection;
          }

          // reset move timer value to zero as this enemy has found a new square
          enemyMoveTimers[i] = 0;
      }

      // so move the enemy according to wall position
      if (moveDirection == 2) {
         // left
         enemies[i][1] = enemies[i][1]-enemies[i][6];
         // Moving along one axis snaps the other to the centre of the clamped row or column, which
         // keeps the enemy on the grid line after a turn.
         enemies[i][2] = (realGhostRow*tileWidth)+(tileWidth>>1);
      } else if (moveDirection == 5) {
         // right
         enemies[i][1] = enemies[i][1]+enemies[i][6];
         enemies[i][2] = (realGhostRow*tileWidth)+(tileWidth>>1);
      } else if (moveDirection == 1) {
         // up
         enemies[i][2] = enemies[i][2]-enemies[i][6];
         enemies[i][1] = (realGhostColumn*tileWidth)+(tileWidth>>1);
      } else if (moveDirection == 6) {
         // down
         enemies[i][2] = enemies[i][2]+enemies[i][6];
         enemies[i][1] = (realGhostColumn*tileWidth)+(tileWidth>>1);
      }

         // update this enemies move timer by it's move speed
         enemyMoveTimers[i] += enemies[i][6];
    }

    // move the enemies foot
    if (enemyLeftFrame == 2) enemyLeftStep = -1; else if (enemyLeftFrame == 0) enemyLeftStep = 1;
    // Every enemy strip frame advances each update, whichever way the enemies face, because one
    // frame counter per direction is shared by all enemies.
    enemyLeftFrame += enemyLeftStep;
    // downStep is the same field movePlayer uses for the player's down animation, so both
    // animations change its value.
    if (enemyDownFrame == 2) downStep = -1; else if (enemyDownFrame == 0) downStep = 1;
    enemyDownFrame += downStep;
    if (enemyUpFrame == 2) enemyUpStep = -1; else if (enemyUpFrame == 0) enemyUpStep = 1;
    enemyUpFrame += enemyUpStep;
    if (enemyRightFrame == 2) enemyRightStep = -1; else if (enemyRightFrame == 0) enemyRightStep = 1;
    enemyRightFrame += enemyRightStep;

  }

  /**
   * resetGame runs on every call. A new thread is only created when none is running, so calling
   * this again restarts the game without starting a second loop.
   */
  public final void startGame() {
    resetGame();

    if (gameThread == null) {
      System.out.println("Starting thread");
      gameThread = new Thread(this);
      gameThread.start();
    }
  }

  /**
   * Does not interrupt the thread. run notices the null on its next check and exits, so a new
   * startGame can then create a fresh thread.
   */
  public final void stopGame() {
    gameThread = null;
  }

  /**
   * Game loop: updates the game when playing, ticks the frame and countdown counters, repaints
   * synchronously, and sleeps for the rest of a 50 ms frame.
   */
  public final void run() {
		// Get a "handle" on the current thread
        Thread myThread = Thread.currentThread();

        while (gameThread == myThread) {
          // While kissed, everything freezes until keyPressed clears the flag.
          if (state == statePlaying && !kissed) {
            updateEnemies();
            // The player cannot move during the countdown, but enemies keep moving, and the catch
            // test in updateEnemies ignores that time.
            if (countdown <= 0) {
              movePlayer();
            }
          }
          frameCount += 1;

          // From 2000, 60 frames at 50 each bring the value to -1000, where the countdown stops,
          // about three seconds at the target rate.
          if (countdown > -1000) {
            countdown -= 50;
          }

          long currentTime = System.currentTimeMillis();
          repaint();
          serviceRepaints();
          currentTime = System.currentTimeMillis() - currentTime;

          // serviceRepaints waits for paint to finish, so the time measured includes drawing. A
          // frame that took 20 ms sleeps 30 ms, and frames slower than 50 ms do not sleep at all.
          if (currentTime < 50) try {
            Thread.sleep(50-currentTime);
          } catch (Exception e) {
          }
       }

  }

  /**
   * Advances to the next level map. Levels 2 to 10 each have a loader, and level 10 wraps back to
   * the first layout.
   */
  private void nextLevel() {
    if (level == 10) { // game finished
      level = 1;
      loadLevel1();
      resetLevel();

    } else {
      level++;

      switch (level) {
        case 2:
          loadLevel2();
          break;
        case 3:
          loadLevel3();
          break;
        case 4:
          loadLevel4();
          break;
        case 5:
          loadLevel5();
          break;
        case 6:
          loadLevel6();
          break;
        case 7:
          loadLevel7();
          break;
        case 8:
          loadLevel8();
          break;
        case 9:
          loadLevel9();
          break;
        case 10:
          loadLevel10();
          break;
        default:
          break;
      }

      // Must follow the map load, because it counts dots and places sprites on the new mapGrid.
      resetLevel();

    }
  }

  /**
   * Soft keys switch between states, and any other key either leaves the title or level clear
   * panel or sets the direction flags. The soft key codes differ depending on toolkit.touchKeys.
   */
  public final void keyPressed(int keyCode) {
    // soft key handling
    if ((!toolkit.touchKeys && keyCode == -6) || (toolkit.touchKeys && (keyCode == -21 || keyCode == 21))) {
      if (state != stateGameOver) {
        // end the game and show the game over screen
        System.out.println("Menu key pressed, left soft key");

        // Ends the game loop before showing game over. The repaint below still draws the panel,
        // because painting happens on the UI thread.
        stopGame();

        state = stateGameOver;

        repaint();
        return;
      }
    } else if ((!toolkit.touchKeys && keyCode == -7) || (toolkit.touchKeys && (keyCode == -22 || keyCode == 22))) {
      if (state == stateGameOver) {
        System.out.println("game over, right soft key");

        // The treat and money are only awarded from the game over panel. The money formula must
        // match the one shown in paint.
        scoreStore.applyTreat(100);

        scoreStore.addMoney(kissCount*(dotsEaten/2));

        stopGame();

        midlet.showPetMenu();
        return;
      } else if (kissed) {
        // continue after having been caught
        System.out.println("panda caught, right soft key");
        // Resuming after a catch starts the 2000 countdown, which makes the player flash and hold
        // still while the enemy keeps moving.
        countdown = 2000;
        kissed = false;
        purgeKissImage();
        return;
      }
    }

    // Soft key presses that did not return above also reach here. From the title panel, any key,
    // including a soft key, starts play.
    if (!kissed && state == stateTitle) {
      // just begin the game
      state = statePlaying;
    } else if (!kissed && state == stateLevelClear) {
      // level complete
      // start then next level
      nextLevel();
      // begin the game
      state = statePlaying;
    } else {

      int gameAction;
      gameAction = this.getGameAction(keyCode);

      // LEFT or 4 sets leftPressed with code 2, RIGHT or 6 sets rightPressed with code 5, UP or 2
      // sets upPressed with code 1, and DOWN or 8 sets downPressed with code 6. Every other flag
      // is cleared, so only one movement runs at a time.
      if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
        leftPressed = true;
        downPressed = false;
        upPressed = false;
        rightPressed = false;

        lastDirection = 2;

      } else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
        rightPressed = true;
        downPressed = false;
        upPressed = false;
        leftPressed = false;

        lastDirection = 5;

      } else if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
        upPressed = true;
        leftPressed = false;
        downPressed = false;
        rightPressed = false;

        lastDirection = 1;

      } else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
        downPressed = true;
        leftPressed = false;
        upPressed = false;
        rightPressed = false;

        lastDirection = 6;

        System.out.println("walkDownFrame "+playerDownFrame);
      }

    }

  }


  // ensures that key release events are captured
  public final void keyReleased(int keyCode) {

    int gameAction;
    gameAction = this.getGameAction(keyCode);

    // Clears only the flag for the released key and leaves lastDirection, so drawPlayer keeps the
    // last facing while the player stands still.
    if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
      leftPressed = false;
    } else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
      rightPressed = false;
    } else if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
      upPressed = false;
    } else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
      downPressed = false;
    }

  }

  // levels
  private void loadLevel1() {
    // First layout. The player's start cell [1][1] is -1, so it is not counted as a dot, and the
    // enemy start [1][13] is open.
    mapGrid = new int[][] {
             {   6,  1,  1,  1, 1, 1, 13, 1, 1, 1, 1,  1,  1,  1, 5},
             {   7, -1,  0,  0, 0, 0,  7, 0, 0, 0, 0,  0,  0,  0, 7},
             {   9,  3,  0,  2, 3, 0,  7, 0, 4, 0, 4,  0, 15,  0, 7},
             {   7,  0,  0,  0, 0, 0,  7, 0,14, 0, 7,  0,  0,  0, 7},
             {   7,  0,  4,  0, 4, 0,  7, 0, 0, 0,10,  1,  3,  0, 7},
             {   7,  0, 14,  0,14, 0, 14, 0, 4, 0, 0,  0,  0,  0, 7},
             {   7,  0,  0,  0, 0, 0,  0, 0, 7, 0, 2,  1,  3,  0, 7},
             {   7,  0,  2,  5, 0, 6,  1, 1,11, 0, 0,  0,  0,  0, 7},
             {   7,  0,  0, 14, 0,14,  0, 0, 0, 0, 2,  1,  3,  0, 7},
             {   7,  0,  0,  0, 0, 0,  0, 0, 4, 0, 0,  0,  0,  0, 7},
             {  10,  1,  1,  1, 1, 1,  1, 1,12, 1, 1,  1,  1,  1,11}
          };

    // Only enemy 0 is updated and drawn on this level.
    enemyCount = 1;
  }

  private void loadLevel2() {
      // Second layout, with walls hanging from the top border and the same open start cells at
      // [1][1] and [1][13].
      mapGrid = new int[][] {
             {    6,   1,  1,  1, 13,  1,  1,  1, 13, 1, 1,  1,13,  1, 5},
             {    7,  -1,  0,  0,  7,  0,  0,  0,  7, 0, 0,  0, 7,  0, 7},
             {    7,   0,  4,  0, 14,  0,  4,  0, 14, 0, 2,  1,11,  0, 7},
             {    7,   0,  7,  0,  0,  0,  7,  0,  0, 0, 0,  0, 0,  0, 7},
             {    7,   0, 10,  1,  3,  0,  7,  0,  2, 1, 1,  1, 3,  0, 7},
             {    7,   0,  0,  0,  0,  0,  7,  0,  0, 0, 0,  0, 0,  0, 7},
             {    7,   0,  2,  1,  3,  0,  9,  3,  0,15, 0,  2, 5,  0, 7},
             {    7,   0,  0,  0,  0,  0,  7,  0,  0, 0, 0,  0, 7,  0, 7},
             {    9,   1,  3,  0,  2,  1, 11,  0,  2, 1, 3,  0,14,  0, 7},
             {    7,   0,  0,  0,  0,  0,  0,  0,  0, 0, 0,  0, 0,  0, 7},
             {   10,   1,  1,  1,  1,  1,  1,  1,  1, 1, 1,  1, 1,  1,11}
          };

    enemyCount = 1;
  }

  private void loadLevel3() {
    // Third layout, a regular pattern of 2x2 wall blocks separated by open corridors.
    mapGrid = new int[][] {
             {    6,   1,  1,  1,  1,  1,  1,  1,  1, 1, 1,  1, 1,  1, 5},
             {    7,   -1,  0,  0,  0,  0,  0,  0,  0, 0, 0,  0, 0,  0, 7},
             {    7,   0,  6,  5,  0,  6,  5,  0,  6, 5, 0,  6, 5,  0, 7},
             {    7,   0,  10,  11,  0,  10,  11,  0,  10, 11, 0,  10, 11,  0, 7},
             {    7,   0,  0,  0,  0,  0,  0,  0,  0, 0, 0,  0, 0,  0, 7},
             {    7,   0,  2,  3,  0,  2,  3,  0,  2, 3, 0,  2, 3,  0, 7},
             {    7,   0,  0,  0,  0,  0,  0,  0,  0, 0, 0,  0, 0,  0, 7},
             {    7,   0,  6,  5,  0,  6,  5,  0,  6, 5, 0,  6, 5,  0, 7},
             {    7,   0,  10, 11,  0,  10,  11,  0,  10, 11, 0,  10, 11,  0, 7},
             {    7,   0,  0,  0,  0,  0,  0,  0,  0, 0, 0,  0, 0,  0, 7},
             {   10,   1,  1,  1,  1,  1,  1,  1,  1, 1, 1,  1, 1,  1,11}
          };

    enemyCount = 1;
  }

  private void loadLevel4() {
    // Fourth layout. Every row and the grid size stay the same as the other levels, as
    // mapPixelWidth and mapPixelHeight require.
    mapGrid = new int[][] {
             {    6,   1,  1,  1,  1,  1,  1,  1,  1, 1, 1,  1, 1,  1, 5},
             {    7,   -1,  0,  0,  0,  0,  0,  0,  0, 0, 0,  0, 0,  0, 7},
             {    7,   0,  6,  1,  3,  0,  2,  1,  3, 0, 2,  1, 5,  0, 7},
             {    7,   0, 14,  0,  0,  0,  0,  0,  0, 0, 0,  0,14,  0, 7},
             {    7,   0,  0,  0,  2,  1,  3,  0,  2, 1, 3,  0, 0,  0, 7},
             {    7,   0, 15,  0,  0,  0,  0,  0,  0, 0, 0,  0,15,  0, 7},
             {    7,   0,  0,  0,  2,  1,  3,  0,  2, 1, 3,  0, 0,  0, 7},
             {    7,   0,  4,  0,  0,  0,  0,  0,  0, 0, 0,  0, 4,  0, 7},
             {    7,   0,  10, 1,  3,  0,  2,  1,  3, 0, 2,  1, 11, 0, 7},
             {    7,   0,  0,  0,  0,  0,  0,  0,  0, 0, 0,  0, 0,  0, 7},
             {   10,   1,  1,  1,  1,  1,  1,  1,  1,  1, 1, 1,  1, 1,11}
          };

    enemyCount = 1;
  }

  private void loadLevel5() {
    // Fifth layout, with wall stubs along the top and bottom borders. Row 4 starts with a wall at
    // [4][1], below the start cell.
    mapGrid = new int[][] {
             {    6,   1,  1,  1, 1,  13,  1,  13, 1, 13, 1,  1,  1,  1, 5},
             {    7,   -1, 0,  0, 0,  14,  0,  14, 0, 14, 0,  0,  0,  0, 7},
             {    9,   1,  1,  3, 0,  0,   0,  0,  0, 0,  0,  6,  3,  0, 7},
             {    7,   0,  0,  0, 0,  6,   1,  1,  1, 5,  0, 14,  0,  0, 7},
             {    9,  3,   0,  4, 0, 14,   0,  0,  0,14,  0,  0,  0,  2, 8},
             {    7,   0,  0,  7, 0,  0,   0,  0,  0, 0,  0,  4,  0,  0, 7},
             {    7,   0,  6,  11, 0,  4,  0,  0,  0, 4,  0,  7,  0, 2, 8},
             {    7,  0,  14,  0, 0, 10,   1,  1,  1,11, 0, 14,  0,  0, 7},
             {    7,   0,  0,  0, 0,  0,   0,  0,  0, 0,  0,  0,  0, 2, 8},
             {    7,   0,  4,  0, 4,  0,    4,  0,  4,  0,  4,  0,  0,  0, 7},
             {   10,   1,  12, 1, 12, 1,   12,  1, 12, 1, 12, 1,   1,  1,11}
          };

      enemyCount = 1;
    }

    private void loadLevel6() {
          // Sixth layout. The enemy start [1][13] sits beside a wall at [1][12].
          mapGrid = new int[][] {
                 {    6,   1,  1,  1,  1,  1,  1,  1,  1, 1, 1,  1, 13,  1, 5},
                 {    7,   -1,  0,  0,  0,  0,  0,  0,  0, 0, 0,  0, 7,  0, 7},
                 {    7,   0,  2,  1,  5,  0,  4,  0,  2, 3, 0,  2,11,  0, 7},
                 {    7,   0,  0,  0, 14,  0,  7,  0,  0, 0, 0,  0, 0,  0, 7},
                 {    9,   1, 3,  0,  0,  0,  10,  3,  0, 2, 5,  0,  2,  1, 8},
                 {    7,   0,  0,  0, 4,  0,  0,   0,  0, 0, 7,  0,  0,  0, 7},
                 {    7,   0,  4,  0, 14,   0,  2, 1,  3, 0, 14, 0,  4,  0, 7},
                 {    7,   0,  14, 0,  0,  0,  0,  0,  0, 0, 0,  0,  7,  0, 7},
                 {    7,   0,  0,  0, 4,  0,  2,  3,  0, 6, 3, 0,   14,  0, 7},
                 {    7,   0,  4,  0,  7,  0,  0,  0,  0, 7, 0, 0,   0,  0, 7},
                 {   10,   1,  12, 1, 12, 1,   1,  1,  1, 12, 1,  1,  1,  1,11}
              };

      enemyCount = 1;
    }

    private void loadLevel7() {
          // Seventh layout, with side walls reaching in from both borders.
          mapGrid = new int[][] {
                 {    6,   1,  1,  1,  1,  1, 13,  1,  1, 1, 1,  1,  1,  1, 5},
                 {    7,   -1,  0, 0,   0, 0,  7,  0,  0, 0, 0,  0,  0,  0, 7},
                 {    9,  1, 3,  0,  2, 1, 11,  0,  4, 0, 0, 6, 1,  1,  8},
                 {    7,   0,  0, 0,  0, 0,  0,  0, 14, 0, 0, 14,  0,  0, 7},
                 {    7,   0,  0, 4,  0, 6, 5,   0,  0, 0, 0,  0,  0,  0, 7},
                 {    9,   1,  1, 8,  0, 10, 11,   0,  6, 5, 0,  0, 2, 1,  8},
                 {    7,   0,  0, 14,   0,  0,   0,  0, 10,11, 0,  0, 0,  0, 7},
                 {    7,   0,  0, 0,  0, 4,  0,   0,  0, 0, 0,  4, 0,  0, 7},
                 {    9,   1,  3, 0,  0, 14,  0, 2, 1,  3, 0,  10,  1, 1, 8},
                 {    7,   0,  0, 0,  0,  0,  0,   0,  0, 0, 0, 0,    0, 0, 7},
                 {   10,   1,  1,  1,  1,  1,  1,  1, 1,  1,  1, 1, 1,  1,11}
              };

      enemyCount = 1;
    }

    private void loadLevel8() {
          // Eighth layout, with a repeating comb of stubs on the top and bottom borders.
          mapGrid = new int[][] {
                 {    6,  1, 13,  1, 13, 1,  13,  1, 13, 1,  13, 1, 13, 1, 5},
                 {    7,  -1, 14,  0, 14, 0, 14,  0, 14, 0,  14, 0, 14, 0, 7},
                 {    7,   0,  0,  0,  0,  0,   0,  0, 0,  0,   0, 0, 0,  0, 7},
                 {    7,   0,  2,  13, 3, 0,   6,  1, 5,  0,   2, 13, 3,  0,  7},
                 {    7,   0,  0,  14, 0, 0,   14, 0, 14,  0,   0, 14, 0,  0, 7},
                 {    7,   0,  0,  0,  0, 0,   0,  0, 0,  0,   0,  0, 0,  0, 7},
                 {    7,   0,  0,  4,  0, 0,   4,  0, 4,  0,   0,  4, 0,  0, 7},
                 {    7,   0,  2,  12, 3, 0,   10, 1,  11,   0,   2, 12,  3,  0,  7},
                 {    7,   0,  0,  0,  0,  0,   0,  0,  0,  0,   0,  0,   0,  0, 7},
                 {    7,   0,  4,  0,  4,  0,   4,  0,  4,  0, 4,  0,   4,  0, 7},
                 {   10,  1,   12, 1, 12, 1,   12, 1,  12, 1, 12, 1,  12,  1, 11}
              };

      enemyCount = 1;
    }

    private void loadLevel9() {
          // Ninth layout, built around a central cross of wall tiles that includes cell value 16.
          mapGrid = new int[][] {
                 {    6,   1,  1,  1, 1, 1, 13, 1, 13, 1, 1,  1,  1,  1, 5},
                 {    7,  -1,  0,  0, 0, 0, 14, 0, 14, 0, 0,  0,  0,  0, 7},
                 {    7,   0,  6,  3, 0, 15, 0, 0,  0,15, 0,  2,  5,  0, 7},
                 {    7,   0,  14,  0, 0, 0,  0, 4,  0, 0, 0,  0,  14,  0, 7},
                 {    7,   0,  0,  0, 4, 0,  0, 7,  0, 0, 4,  0, 0,  0, 7},
                 {    7,   0,  2,  1, 8, 0,  2, 16,  3, 0, 9,  1,  3,  0, 7},
                 {    7,   0,  0,  0, 14, 0, 0, 7, 0, 0,  14, 0,  0,  0, 7},
                 {    7,   0,  4,  0, 0,  0,0, 14,  0, 0, 0,  0,  4,  0, 7},
                 {    7,   0,  10, 3, 0, 15,  0, 0,  0,  15, 0,  2,  11,  0, 7},
                 {    7,   0,  0,  0, 0, 0,  4, 0, 4,  0, 0,  0,  0,  0, 7},
                 {   10,  1,  1,   1, 1, 1, 12,  1, 12,  1, 1,  1, 1,   1,11}

              };

      enemyCount = 1;
    }

    private void loadLevel10() {
          // Last layout. Its start cell [1][1] is 0, so it counts as a dot and is eaten on the
          // first movePlayer call.
          mapGrid = new int[][] {
                 {    6,   1,  1,  1, 1, 1, 1, 13, 1, 1,  1,  1,  1,  1, 5},
                 {    7,   0,  0, 0, 0, 0, 0, 14, 0, 0,  0,  0,  0,  0, 7},
                 {    7,   0,  4, 0, 2, 5, 0,  0, 0, 6,  3,  0,  4,  0, 7},
                 {    7,   0,  7, 0, 0, 9, 3,  0, 2, 8,  0,  0, 7,  0, 7},
                 {    7,   0,  10, 3, 0, 14, 0, 0, 0, 14,  0,  2,  11,  0, 7},
                 {    7,   0,  0, 0, 0, 0,  0, 4, 0, 0,  0,  0,  0,  0, 7},
                 {    7,   0,  6,  1, 3, 0,  2,  12, 3, 0, 2,  1,  5,  0, 7},
                 {    7,   0,  14,  0, 0, 0,0, 0, 0,  0, 0, 0, 14,  0, 7},
                 {    7,   0,  0,  0, 2, 3,  0, 4, 0,  2, 3,  0,  0,  0, 7},
                 {    7,   0,  4,  0, 0, 0,  0, 7, 0,  0, 0,  0,  4,  0, 7},
                 {   10,  1,  12,  1, 1, 1, 1,  12,  1, 1,  1,  1, 12,  1, 11}

              };

      enemyCount = 1;
    }

}
