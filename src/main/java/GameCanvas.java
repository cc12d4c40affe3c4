/*
 * Runs the whole game on one full-screen canvas whose static fields hold all state: the back
 * buffer, camera, actor table, input bit masks, dialogue banner and the 200-byte save image. A
 * thread in run repaints about every 83 ms. Each paint increments stateTicks and dispatches on
 * screenState, and many steps are keyed to exact tick values, which setState resets. Resources
 * come from packed archives: open one with loadResource, read entries with readBlock, readSection
 * or loadSprite, then close it with closeResource. A level loads one stage per frame in loadStep;
 * in game each frame updates actors, renders the tile-wrapped back buffer and moves the camera.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The class reads the Animated and Collidable constants levelHealth and hudSlots by their
 * interface names; run is the frame loop started elsewhere.
 */
final class GameCanvas extends Canvas
  implements Collidable, Animated, Runnable {

  /**
   * font draws all text; the two tile sets draw the two map layers in drawTiles and are freed by
   * unloadLevel.
   */
  private static FrameSet font, tilesLayerA, tilesLayerB;
  /**
   * Slot 0 is unused here; slots 1 and 2 load on the title screen, and slots 3 to 10 load during
   * level loading and are disposed by unloadLevel.
   */
  private static FrameSet[] sprites;
  private static Image splashImage;
  /**
   * Set to the paint Graphics at the start of each frame, swapped to backGraphics by
   * beginOffscreen, restored from mainGraphics by each caller, and set to null when the frame
   * ends.
   */
  private static Graphics drawTarget;

  /**
   * paint treats a gap of more than 3000 ms between paints, in game or pause, as a return from an
   * interruption and calls showNotify itself.
   */
  private static long lastPaintTime;
  /**
   * Current screen; each case in paint names its screen, and value 11 ends the run loop.
   */
  private static int screenState;
  /**
   * Consumed by paint, only on the title or main menu, to start music track 0 once.
   */
  private static boolean pendingLevelLoad;
  /**
   * Frames since the last setState, incremented at the top of paint so the first frame of a state
   * sees 1.
   */
  public static int stateTicks;
  /**
   * Timestamps of the last two frames in run; their difference adds play time to statTotals[3].
   */
  private static long nowMillis, prevMillis;
  /**
   * While true, run skips repaint, so paint and all game updates stop.
   */
  private static boolean paused;
  /**
   * Camera top-left in map pixels, its target and its last per-frame step.
   */
  public static int cameraX, cameraY, targetCameraX, targetCameraY, cameraDx, cameraDy;
  /**
   * Extra camera limits applied after the map clamp; a zero value turns that limit off.
   */
  public static int cameraMinX, cameraMaxX, cameraMinY, cameraMaxY;
  /**
   * scrollSpeed caps the horizontal camera step per frame; lastFocusType holds the target's xFixed
   * from the previous update, to detect a change.
   */
  private static int scrollSpeed, lastFocusType;
  private static boolean cameraSnap;
  /**
   * Visible rectangle as left, top, right, bottom in map pixels, rewritten at the end of every
   * updateCamera.
   */
  public static int[] cameraBounds = new int[4];
  // camera update mode flags
  private static int stepMode = 1;
  /**
   * Mode bits for updateCamera: flagSnap jumps straight to the target and refocuses on the player,
   * flagSmooth forces horizontal easing; stepMode, passed each in-game frame, sets neither.
   */
  public static int flagSnap = 2;
  public static int flagSmooth = 4;
  /**
   * These override the eased camera motion; both read cameraFocus.bounds, so they need cameraFocus
   * set.
   */
  public static boolean snapToTarget = false, lockedToTarget = false;
  /**
   * Recomputed in updateActors: activeCount counts type-1 actors that are landing, activeBonus
   * counts those riding.
   */
  public static int activeCount = 0, activeBonus = 0;
  /**
   * cameraTarget is the sprite the camera follows; cameraFocus, when set, shifts the target by its
   * reach values.
   */
  public static Sprite cameraTarget, cameraFocus;
  /**
   * True while a confirmation prompt covers the menu; cursor movement stops and updateMenu waits
   * for confirm or back.
   */
  private static boolean menuOpen;

  /**
   * menuIndex is the difficulty column on the highscore screen (0 to 2); pageIndex and pageCount
   * page the long texts; headerIndex and subIndex pick the title and body text ids for
   * updateTimedScreen.
   */
  private static int menuIndex = 0, pageIndex, pageCount, headerIndex,
    subIndex;

  /**
   * confirmPending is set each frame the pause screen shows, so help goes back to pause, and is
   * cleared on return to the main menu.
   */
  private static boolean showPager, confirmPending = false;
  /**
   * Per-level stats: 0 score, 1 retries, 2 a count that costs 10 points each, 3 play time in ms, 4
   * the result computed by updateResults.
   */
  public static int[] statTotals = new int[5];
  /**
   * Indexed by difficulty in updateResults, and paired with a bonusTable column picked by the
   * level time.
   */
  private static int[] rewardByLevel = { 200, 300, 500 };
  // time bonus per difficulty
  private static int[][] bonusTable = {
    {
      150, 100, 50
    },
    {
      200, 150, 100
    },
    {
      300, 200, 150
    }
  };
  /**
   * 0 to 2; picks the reward, bonus row, enemy health from Animated.levelHealth and the highscore
   * column.
   */
  static byte difficulty;
  /**
   * Set to 12 when a new game starts; the menu 4 branch of updateMenu checks it for 14.
   */
  private static int pendingState;
  /**
   * menuId is a row of menuItems; menuCursor is the selected index in that row.
   */
  private static int menuId = 0, menuCursor;

  /**
   * Entries are text ids in string row 0; updateMenu switches on these ids, so an item's action
   * follows its id and not its position.
   */
  private static short[][] menuItems = {
    // 0: main menu
    {
      12, 14, 31, 15, 16, 17, 18
    },
    // 1: pause
    {
      21, 22, 31, 16, 11, 18
    },
    // 2: level select
    {
      20
    },
    // 3: main menu with continue
    {
      12, 13, 14, 31, 15, 16, 17, 18
    }
  };
  /**
   * Loaded on each main menu redraw and dropped right after it, so only the back buffer keeps the
   * picture.
   */
  private static Image menuImage;
  /**
   * Parallel stacks for pushState and popState, four entries deep; stackTop is -1 when empty.
   */
  private static int[] stateStack = new int[4], menuStack = new int[4],
    cursorStack = new int[4];
  private static int stackTop = -1;
  private static Image logoImage;
  /**
   * Becomes true when the title prompt is accepted, and then the title screen loads its sprites.
   */
  private static boolean startDone = false;
  /**
   * Height of the black bars drawn at the top and bottom of the game view; renderWorld moves
   * bannerHeight toward bannerTarget by 10 px per frame.
   */
  public static int bannerTarget, bannerHeight;
  /**
   * bannerKey is the raw dialogue string, whose first character selects a speaker label;
   * bannerText is the formatted text that is drawn.
   */
  private static String bannerKey, bannerText;
  /**
   * bannerIndex is the next string in the level text row; bannerCount is the lines left in a
   * sequence (-1 for none); bannerTimer above 0 means dialogue is shown and actors are not
   * updated.
   */
  public static int bannerIndex, bannerCount, bannerTimer;
  /**
   * Keeps bannerTimer while the pause screen borrows it, and is restored when the pause renders
   * the world.
   */
  private static int savedBannerTimer;

  /**
   * Read in pairs per level in loadStep: entries level*2 and level*2+1 choose the two tile-set
   * entries.
   */
  private static byte[] sfxMap = {
    0, 1, 0, 1, 0, 1, 0, 1, 2, 1, 2, 1, 2, 1, 0, 1
  };

  /**
   * True when the static back-buffer image of the current screen must be drawn again; setState
   * always sets it.
   */
  private static boolean redrawNeeded = true;

  // double buffering
  private static Graphics mainGraphics = null;
  /**
   * 192 by 228 pixels, which is 16 by 19 tiles of 12 px, one tile wider and taller than the 176 by
   * 206 screen so a tile strip can scroll in.
   */
  private static Image backBuffer;
  private static Graphics backGraphics;
  /**
   * Set by ensureBackBuffer; makes the next renderWorld redraw every visible tile, not just the
   * newly exposed strips.
   */
  private static boolean fullRedraw;

  // tile range currently drawn in the back buffer
  private static int drawMinCol, drawMinRow, drawMaxCol, drawMaxRow;

  // trigger camera shake
  public static boolean shakeActive = false;

  // actors
  public static Sprite player;
  /**
   * Size of actors, drawList, freeSlots and actorFlags, and the number of 14-byte records in
   * actorData.
   */
  public static int maxActors = 100;
  /**
   * Slots can be null after removeActor; actorCount is the highest slot used plus one, not the
   * number alive.
   */
  public static Sprite[] actors = new Sprite[100];
  public static int actorCount;
  /**
   * Rebuilt each frame in renderWorld, sorted by animId so lower values draw first.
   */
  public static Sprite[] drawList = new Sprite[maxActors];
  public static int drawCount;
  /**
   * Stack of slots emptied by removeActor, reused first by addActor.
   */
  private static int[] freeSlots = new int[maxActors];
  private static int freeCount = 0;

  /**
   * actorData holds 14 bytes per actor group (state, frame, x, y, phase, flags) as written by
   * saveActor; actorFlags per group is set to -1 when that actor is removed.
   */
  public static byte[] actorData = new byte[maxActors * 14],
    actorFlags = new byte[maxActors];
  /**
   * levelNumber counts from 0; unlockedLevels runs from 1 to 6, and saveData[13] stores it minus
   * one.
   */
  private static int levelNumber, unlockedLevels;

  // parsed level blob
  private static byte[] levelBlob;
  /**
   * Every level reads the same archive; the level picks section indices within it.
   */
  private static String[] levelFileNames = { "/3", "/3", "/3", "/3",
    "/3", "/3", "/3", "/3"
  };
  // map properties (header read from resource)
  private static int mapWidth, mapHeight, tileStride, mapPixelWidth,
    mapPixelHeight;
  /**
   * tileDataA and tileDataB are the drawn layers, one byte per tile; tileCollision is what getTile
   * returns.
   */
  private static byte[] tileDataA, tileCollision, tileDataB;
  /**
   * Per sprite slot and per tile set, the flag byte that loadSprite passes to FrameSet.load.
   */
  private static byte[] spriteSetIds =
  { 1, 1, 2, 2, 2, 2, 1, 1, 2, 1, 1, 1 },
  tileSetIds =
  { 2, 2, 2, 2 };
  /**
   * Row 0 holds global texts loaded at startup; row 1+levelNumber holds that level's texts, loaded
   * in loadStep and cleared in unloadLevel.
   */
  private static String[][] levelStrings = new String[7][];
  // resources and strings
  private static String resourceBase;
  /**
   * Open stream of the current archive file, or null after closeResource.
   */
  private static InputStream resourceStream;
  /**
   * Bytes consumed from resourceStream; seekResource compares it with entry offsets to skip
   * forward or reopen.
   */
  private static int resourcePos;
  /**
   * First short of the archive; readResourceHeader uses it as the total entry count when sizing
   * the last chunk.
   */
  private static short resourceBodyLen;
  /**
   * Offset table of the current chunk; entry i spans resourceOffsets[i] to resourceOffsets[i+1].
   */
  private static int[] resourceOffsets;
  /**
   * Number of chunk files the archive is split into.
   */
  private static short resourceChunkCount;
  /**
   * First entry index of each chunk, in ascending order.
   */
  private static short[] resourceChunkStarts;
  /**
   * Chunk whose offset table is in resourceOffsets; chunk 0 is the base file, chunk n is the file
   * named base plus "." plus n.
   */
  private static int resourceChunk;
  /**
   * Scratch buffer for skipBytes, created on first use.
   */
  private static byte[] skipBuffer;
  /**
   * Save image: byte 8 lets the main menu show continue, byte 13 is unlockedLevels minus one,
   * shorts 14 to 30 a checkpoint, and from 32 the highscores, 12 bytes (six shorts) per
   * difficulty.
   */
  static byte[] saveData = new byte[200];
  // input
  private static int keysDown, keysPressed, keysDownAll, keysHeldAll,
    holdFrames, keysReleasedPrev, keysReleased, pressFrames,

    actionMask = 2;

  /**
   * Index into musicData of the playing track, or -1 when nothing plays.
   */
  private static int musicTrack = -1;
  private static Player musicPlayer;
  /**
   * Seven MIDI blobs read from archive "/7" at startup.
   */
  private static byte[][] musicData;
  /**
   * Chosen on the sound prompt and toggled from the menu; playMusic does nothing while it is
   * false.
   */
  private static boolean soundOn;

  /**
   * Starts in state 18, whose first frame loads the logo and moves to state 0.
   */
  GameCanvas() {
    setFullScreenMode(true);
    paused = false;
    screenState = 18;
    stateTicks = 0;
  }

  /**
   * Called when the canvas leaves the screen; it stops music and, in game with no dialogue up and
   * the bars settled, switches to the pause screen.
   */
  protected final void hideNotify() {
    paused = true;
    stopMusic();
    if (screenState == 8 && bannerTimer <= 0 && bannerTarget == bannerHeight) {
      setState(14);
      menuCursor = 0;
    }
  }

  /**
   * Also called by paint after a gap of over 3 s; it keeps the dialogue timer for the pause,
   * resets ticks except on results, title and loading, whose steps are tick-driven, and clears
   * input so keys held across the break don't fire.
   */
  protected final void showNotify() {
    stopMusic();
    if (screenState == 8 && bannerTarget == bannerHeight) {
      setState(14);
      menuCursor = 0;
      savedBannerTimer = bannerTimer;
    }
    paused = false;
    if (screenState == 14 && !menuOpen) menuCursor = 0;
    if (screenState != 15 && screenState != 20 && screenState != 9) {
      stateTicks = 0;
    }
    resetInput();
  }

  /**
   * Renders one frame and handles input for the current screen, then rotates the key masks; any
   * exception ends the frame silently.
   */
  public final void paint(Graphics graphics) {
    if (System.currentTimeMillis() - lastPaintTime > 3000 &&
      (screenState == 8 || screenState == 14)) {
      showNotify();
    }
    lastPaintTime = System.currentTimeMillis();
    try {
      drawTarget = graphics;
      Sprite.graphics = graphics;
      stateTicks++;
      // pendingLevelLoad only starts music on the title or main menu, so a request made elsewhere
      // waits until one of those appears.
      if (pendingLevelLoad &&
        (screenState == 20 || screenState == 2)) {
        playMusic(0);
        pendingLevelLoad = false;
      }
      switch (screenState) {
      // State 18 loads the logo on its first frame and becomes 0; state 0 then reuses the cached
      // back buffer each frame.
      case 18:
      case 0: // startup logo
        // Static screens draw into the back buffer only when redrawNeeded, then copy that buffer
        // to the screen on every frame.
        if (redrawNeeded) {
          beginOffscreen();
          if (screenState == 18) {
            logoImage =
              Image.createImage("/logo.png");
            setState(0);
            stateTicks = 0;
          }
          drawTarget.setClip(0, 0, 176,
            206);
          drawTarget.setColor(16777215);
          drawTarget.fillRect(0, 0, 176,
            206);
          drawTarget.drawImage(logoImage, 88,
            103,
            Graphics.HCENTER | Graphics.VCENTER);
          redrawNeeded = false;
          drawTarget = mainGraphics;
        }
        drawTarget.setClip(0, 0, 176,
          206);
        drawTarget.drawImage(backBuffer, 0, 0, 0);
        if (screenState == 0) {
          // Tick 1 loads the font, music and global texts; by tick 40, at least about 3.3 s at 83
          // ms per frame, the publisher logos follow.
          if (stateTicks == 1) {
            sprites = new FrameSet[11];
            loadResource("/1");
            font = loadSprite(0, (byte) 1);
            closeResource();
            loadMusicData();
            loadTexts(0);
          } else if (stateTicks == 40) {
            stateTicks = 0;
            logoImage = null;
            setState(21);
          }
        }
        break;
      // Each row is a level score at saveData 32 + menuIndex*12 + level*2, e.g. difficulty 1,
      // level 3 reads offset 50; the last line shows their sum.
      case 4: // highscores
        if (redrawNeeded) {
          beginOffscreen();
          clearScreen();
          font.drawText(drawTarget,
            getText(0, 15),
            88, 5, 17);
          int totalScore = 0;
          for (int i = 0; i < 6; i++) {
            font.drawText(drawTarget,
              getLabel(2, 0) + " " + (i + 1),
              15, 50 + i * 12, 20);
            font.drawText(drawTarget,
              "" + readShort(saveData,
                32 + menuIndex * 12 + (i << 1)),
              161, 50 + i * 12, 24);
            totalScore += readShort(saveData,
              32 + menuIndex * 12 + (i << 1));
          }
          font.drawText(drawTarget, getText(0, 32),
            15, 122, 20);
          font.drawText(drawTarget, "" + totalScore, 161,
            122, 24);
          drawBanner(getText(0, 27), null);
          redrawNeeded = false;
          drawTarget = mainGraphics;
        }
        drawTarget.setClip(0, 0, 176,
          206);
        drawTarget.drawImage(backBuffer, 0, 0, 0);
        // 262144 is the bit mapKeyCode gives key code -203, here used to go back.
        if (isKeyPressed(262144)) {
          setState(2);
          break;
        }
        // 8256 combines the bits of key -4 and '6' and steps to the next difficulty column mod 3;
        // 4112 combines key -3 and '4' and steps back, wrapping to 2.
        if (isKeyPressed(8256)) {
          menuIndex = ++menuIndex % 3;
        } else if (isKeyPressed(4112)) {
          if (--menuIndex < 0) {
            menuIndex = 2;
          }
        } else {
          break;
        }
        redrawNeeded = true;
        break;
      case 22: // intro text before the first level
        headerIndex = 0;
        subIndex = 0;
        showPager = false;
        // updateTimedScreen returns true once the last page is passed; level loading then starts
        // from page 0.
        if (updateTimedScreen()) {
          pageIndex = 0;
          setState(9);
        }
        drawStatusBar();
        break;
      case 2: // main menu
      case 23:
        if (redrawNeeded) {
          beginOffscreen();
          clearScreen();
          // The picture is drawn only for the two main menu rows 0 and 3.
          if (menuId == 0 || menuId == 3) {
            if (menuImage == null) {
              try {
                menuImage =
                  Image.createImage("/MM.png");
              } catch (IOException err) {
                err.printStackTrace();
              }
            }
            drawTarget.drawImage(menuImage, 0, 10, 0);
          }
          drawMenu(menuId, 88, 71);
          if (menuOpen) drawPrompt();
          redrawNeeded = false;
          menuImage = null;
          drawTarget = mainGraphics;
        }
        // blit backbuffer and handle navigation
        drawTarget.setClip(0, 0, 176,
          206);
        drawTarget.drawImage(backBuffer, 0, 0, 0);
        // Level select has one row per unlocked level; the other menus have one per item.
        if (!menuOpen) {
          moveCursor(menuId == 2 ?
            unlockedLevels :
            menuItems[menuId].length);
        }
        updateMenu(menuId);
        break;
      case 5: // help
        headerIndex = 16;
        subIndex = 41;
        showPager = true;
        updateTimedScreen();
        drawBanner(getText(0, 27),
          getText(0, 26));
        // Going back returns to pause if help was opened from pause, else to the main menu.
        if (isKeyPressed(262144)) {
          pageIndex = 0;
          if (confirmPending) {
            setState(14);
          } else {
            setState(2);
          }
        }
        break;
      case 6: // about
        headerIndex = 17;
        subIndex = 35;
        showPager = true;
        updateTimedScreen();
        drawBanner(getText(0, 27),
          getText(0, 26));
        if (isKeyPressed(262144)) {
          pageIndex = 0;
          setState(2);
        }
        break;
      case 8: // in game
        // Completing the digit sequence in cycleAction sets Sprite.paused; '*' (bit 2048) toggles
        // Sprite.freeMove.
        if (cycleAction()) Sprite.paused = true;
        if (isKeyPressed(2048)) Sprite.freeMove = !Sprite.freeMove;
        // Only update actors if banner is not blocking gameplay
        if (bannerTimer <= 0) {
          // While dialogue is up, actors freeze but the world and the banner still draw.
          updateActors();
        }
        renderWorld();
        // 131072 is the bit for key -202; pause opens only once the bars have stopped moving.
        if (isKeyPressed(131072) &&
          bannerTarget == bannerHeight) {
          setState(14);
          menuCursor = 0;
          menuId = 1;
        }
        // The camera moves after the frame is drawn, so the new position shows on the next frame.
        updateCamera(stepMode);
        break;
      case 9: // loading level
        // One stage per frame; bars fixed at 103 px, half of 206, cover the view while the title
        // and progress are drawn.
        boolean result = loadStep();
        bannerTarget = 103;
        bannerHeight = 103;
        clearScreen();
        font.drawWrapped(drawTarget,
          getText(1 + levelNumber,
            0),
          88, 10,
          Graphics.TOP |
            Graphics.HCENTER);
        // The maximum is 21 because loadStep finishes on tick 20, which drawProgress shows as
        // 100%.
        drawProgress(stateTicks,
          21);
        drawBanner(null, null);
        // When loading ends, the checkpoint flag at saveData 14 is cleared and the bars open from
        // 206 toward 0.
        if (result) {
          writeShort(saveData, 14, (short) 0);
          resetCamera();
          resetBanner();
          clearStats();
          bannerHeight = 206;
          bannerTarget = 0;
          setState(8);
        }
        System.gc();
        break;
      case 12: // game over
      case 13: // message screen
        if (screenState == 12) { // game over
          if (redrawNeeded) {
            beginOffscreen();
            clearScreen();
            font.drawText(drawTarget,
              "{" +
                getText(0,
                  42) +
                "}",
              88, 8,
              Graphics.HCENTER |
                Graphics.VCENTER);
            font.drawWrapped(drawTarget,
              getText(0, 34),
              88, 103,
              Graphics.HCENTER |
                Graphics.VCENTER);
            drawBanner(getText(0, 25),
              getText(0,
                24));
            redrawNeeded = false;
            drawTarget = mainGraphics;
          }
          // Back quits to the main menu and frees the level; 196640 combines keys -202, -5 and '5'
          // and retries via startLevel(true), which may resume from the checkpoint.
          if (isKeyPressed(262144)) {
            menuCursor = 0;
            unloadLevel();
            setState(2);
          } else if (isKeyPressed(196640)) {
            startLevel(true);
          }
        } else { // message
          if (redrawNeeded) {
            beginOffscreen();
            clearScreen();
            font.drawWrapped(drawTarget,
              getText(0, 6),
              88, 103,
              Graphics.HCENTER |
                Graphics.VCENTER);
            drawBanner(null,
              getText(0,
                26));
            redrawNeeded = false;
            drawTarget = mainGraphics;
          }
          if (isKeyPressed(196640)) {
            setState(2);
          }
        }
        drawTarget.setClip(0, 0, 176,
          206);
        drawTarget.drawImage(backBuffer, 0, 0, 0);
        break;
      case 14: // pause
        // Marks that help was entered from pause, so help returns here.
        confirmPending = true;
        // On the first pause frame the world is drawn once as a backdrop, with bannerTimer forced
        // to 1 for that call and then set from savedBannerTimer.
        if (stateTicks == 1) {
          setClipRect(0, 0, 176,
            206);
          bannerTimer = 1;
          renderWorld();
          bannerTimer = savedBannerTimer;
        }
        // pause menu
        clearScreen();
        drawTarget.setColor(-1);
        drawTarget.drawRect(26, 45, 124, 115);
        font.setStyle(0);
        drawMenu(1, 88, 70);
        if (menuOpen) {
          drawPrompt();
        } else {
          moveCursor(menuItems[1].length);
        }
        updateMenu(1);
        break;
      case 15: // results
        updateResults();
        break;
      case 19: // sound prompt
        if (redrawNeeded) {
          beginOffscreen();
          if (splashImage == null) {
            logoImage = null;
            splashImage =
              Image.createImage("/splash.png");
          }
          clearScreen();
          font.drawWrapped(drawTarget,
            getText(0, 10),
            88, 103,
            Graphics.HCENTER |
              Graphics.VCENTER);
          redrawNeeded = false;
          drawTarget = mainGraphics;
        }
        drawTarget.setClip(0, 0, 176,
          206);
        drawTarget.drawImage(backBuffer, 0, 0, 0);
        // Back turns sound off; select turns it on and flags pendingLevelLoad so track 0 starts
        // once on the title.
        if (isKeyPressed(262144)) {
          setState(20);
          soundOn = false;
        } else if (isKeyPressed(196640)) {
          setState(20);
          pendingLevelLoad = true;
          soundOn = true;
        }
        drawBanner(getText(0, 25),
          getText(0, 24));
        // Keeping stateTicks at 0 makes the title screen's tick counting begin from its own entry.
        stateTicks = 0;
        break;
      case 20: // title screen
        if (redrawNeeded) {
          beginOffscreen();
          clearScreen();
          drawTarget.drawImage(splashImage, 88,
            103,
            Graphics.HCENTER | Graphics.VCENTER);
          redrawNeeded = false;
          splashImage = null;
          drawTarget = mainGraphics;
        }
        drawTarget.setClip(0, 0, 176,
          206);
        drawTarget.drawImage(backBuffer, 0, 0, 0);
        if (!startDone) {
          // The start prompt shows on 3 of every 5 frames, which makes it blink.
          if (stateTicks % 5 < 3) {
            font.drawText(drawTarget,
              getText(0, 19),
              88, 160,
              17);
          }
          // 65568 combines the bits of key -5 and '5'.
          if (isKeyPressed(65568)) {
            startDone = true;
            stateTicks = 0;
          }
        } else {
          if (stateTicks > 0) {
            drawProgress(stateTicks, 20);
          }
          // Ticks 10 and 15 load sprite slots 2 and 1 from archive "/1", which stays open between
          // them; tick 19 reads the save; the frame after it goes to the menu.
          if (stateTicks == 10) {
            loadResource("/1");
            sprites[2] =
              loadSprite(2,
                spriteSetIds[2]);
          } else if (stateTicks == 15) {
            sprites[1] =
              loadSprite(1,
                spriteSetIds[1]);
            closeResource();
          } else if (stateTicks == 19) {
            saveRecord(false);
            // saveData[13] stores unlocked levels minus one; a set byte 8 selects menu row 3,
            // which includes continue.
            unlockedLevels =
              saveData[13] +
                1;
            menuId =
              saveData[8] ==
                0 ?
                0 : 3;
          } else if (stateTicks > 19) {
            setState(2);
          }
          System.gc();
        }
        drawBanner(null, null);
        break;
      case 3:
        setState(2);
        break;
      case 21: // publisher logos
        if (redrawNeeded) {
          beginOffscreen();
          try {
            if (logoImage == null) {
              logoImage =
                Image.createImage("/logo_ff.png");
            }
            if (splashImage == null) {
              // Setting ticks to -40 on the first pass shows the first logo for 40 frames before
              // the second.
              stateTicks = -40;
              splashImage =
                Image.createImage("/splash.png");
            }
          } catch (Exception err) {
            err.printStackTrace();
          }
          drawTarget = mainGraphics;
        }
        if (stateTicks <= 0) {
          if (redrawNeeded) {
            beginOffscreen();
            drawTarget.setClip(0, 0, 176,
              206);
            drawTarget.setColor(16777215);
            drawTarget.fillRect(0, 0, 176,
              206);
            drawTarget.drawImage(logoImage, 88,
              103,
              Graphics.HCENTER | Graphics.VCENTER);
            redrawNeeded = false;
            drawTarget = mainGraphics;
          }
          // At tick 0 redrawNeeded is raised so the second logo, loaded at tick 1, replaces the
          // first in the back buffer.
          if (stateTicks == 0) {
            redrawNeeded = true;
            subIndex = 7;
          }
          drawTarget.setClip(0, 0, 176,
            206);
          drawTarget.drawImage(backBuffer, 0, 0, 0);
          break;
        } else if (stateTicks == 1) {
          try {
            logoImage = null;
            logoImage =
              Image.createImage("/UBILogo.png");
          } catch (Exception err) {
            err.printStackTrace();
          }
          redrawNeeded = true;
        }
        if (redrawNeeded) {
          beginOffscreen();
          drawTarget.setClip(0, 0, 176,
            206);
          drawTarget.setColor(16777215);
          drawTarget.fillRect(0, 0, 176,
            206);
          drawTarget.drawImage(logoImage, 88,
            103,
            Graphics.HCENTER | Graphics.VCENTER);
          redrawNeeded = false;
          drawTarget = mainGraphics;
        }
        drawTarget.setClip(0, 0, 176,
          206);
        drawTarget.drawImage(backBuffer, 0, 0, 0);
        // After 40 frames of the second logo the sound prompt follows.
        if (stateTicks == 40) {
          setState(19);
          logoImage = null;
        }
        break;
      case 100: // game end sequence
        headerIndex = 0;
        showPager = false;
        // Finishing the game clears byte 8, so the main menu returns to the row without continue.
        if (saveData[8] == 1) writeByte(saveData, 8, 0);
        // subIndex walks text ids 1 to 4, each shown until its pages are passed, and then the menu
        // follows.
        if (subIndex == 1) {
          if (updateTimedScreen()) subIndex = 2;
        } else if (subIndex == 2) {
          if (updateTimedScreen()) subIndex = 3;
        } else if (subIndex == 3) {
          if (updateTimedScreen()) subIndex = 4;
        } else if (subIndex == 4 && updateTimedScreen()) {
          setState(2);
        }
        drawBanner(null,
          getText(0, 26));
        break;
      default:
        break;
      }
      // Cleared so no drawing can reach a Graphics after paint returns.
      drawTarget = null;

      // pressFrames counts frames since a key was last pressed; holdFrames counts frames the same
      // set of keys stays held.
      if (keysDown != 0) pressFrames = 0;
      pressFrames++;
      if (keysHeldAll != keysDownAll) holdFrames = -1;
      if (keysHeldAll != 0) holdFrames++;
      keysHeldAll = keysDownAll;
      // Keys pressed since the last frame become the set isKeyPressed reads in the next frame; the
      // new-press masks are then cleared.
      keysDown = keysPressed;
      keysReleasedPrev = keysReleased;
      keysPressed = 0;
      keysReleased = 0;
    } catch (Exception err) {}
  }

  /**
   * Every transition requests a redraw, resets stateTicks and applies the music and menu rules of
   * the new state, with screenState still holding the old state during those checks.
   */
  public static void setState(int state) {
    redrawNeeded = true;
    if (state == 14) {
      menuId = 1;
      menuCursor = 0;
    }
    // stop music on certain transitions
    if (state == 9 || state == 14) {
      stopMusic();
    } else if (state == 12) {
      playMusic(-1);
    } else if (state == 15) {
      playMusic(-1);
    } else if (state == 2 &&
      screenState != 6 &&
      screenState != 5 &&
      screenState != 4 &&
      screenState != 20) {
      // Entering the main menu from anywhere but help, about, highscores or title picks the menu
      // row from save byte 8 and asks for music.
      menuId = saveData[8] == 0 ? 0 : 3;
      pendingLevelLoad = true;
      if (confirmPending) confirmPending = false;
    } else if (state == 8 && screenState == 9) {
      // Music starts here only when loading finishes: track 1 for levels 0 to 3, track 2 from
      // level 4 on.
      if (levelNumber < 4) {
        playMusic(1);
      } else {
        playMusic(2);
      }
    }
    // clear banner state when leaving pause
    if (state == 2 && screenState == 14) {
      // Quitting from pause drops any pending dialogue, so the next level starts with none.
      bannerCount = savedBannerTimer = 0;
      bannerTimer = 0;
      bannerIndex = -1;
      bannerTarget = 0;
      bannerCount = -1;
      bannerText = null;
    }
    stateTicks = 0;
    // Assigned last because the checks above compare against the state being left.
    screenState = state;
  }

  /**
   * Frame loop: a repaint every frame unless paused, then a busy yield until 83 ms have passed; it
   * ends when screenState becomes 11 and then destroys the app.
   */
  public final void run() {
    while (screenState != 11) {
      prevMillis = nowMillis;
      nowMillis = System.currentTimeMillis();
      // Play time only grows in game, from the second frame on, and not while dialogue is up.
      if (screenState == 8 && stateTicks > 0 &&
        nowMillis > prevMillis && bannerTimer <= 0) {
        statTotals[3] += (int) (nowMillis -
          prevMillis);
      }
      if (!paused) {
        repaint();
        serviceRepaints();
      }
      // The second test ends the wait if the clock goes back past nowMillis.
      while (System.currentTimeMillis() -
        nowMillis < 83 &&
        System.currentTimeMillis() >= nowMillis) {
        Thread.yield();
      }
    }
    GloftAVAT.instance.destroyApp(true);
  }

  public static void resumeRender() {
    if (paused) paused = false;
  }

  /**
   * Stops the run loop from repainting until resumeRender or showNotify clears the flag.
   */
  public static void pauseRender() {
    paused = true;
  }

  private static void setClipRect(int x, int y, int w, int h) {
    drawTarget.setClip(x, y, w, h);
  }

  /**
   * Zeroes all camera motion, then snaps to the player through flagSnap.
   */
  private static void resetCamera() {
    cameraY = 0;
    cameraX = 0;
    targetCameraY = 0;
    targetCameraX = 0;
    cameraDy = 0;
    cameraDx = 0;
    cameraSnap = false;
    scrollSpeed = 0;
    updateCamera(flagSnap);
  }

  /**
   * Sets a target position from the target sprite and any focus, eases toward it by an amount set
   * by mode and flags, clamps to the map and extra limits, then publishes cameraBounds.
   */
  public static void updateCamera(int mode) {
    // scripted camera pan on the last level
    if (levelNumber == 5 && Sprite.finished) {
      // On level 5 after the finish flag, the camera pans to x 2780 by half the gap, at most 10 px
      // per frame (from 2700 it moves to 2710), skipping every clamp.
      if (cameraX != 2780) {
        cameraX +=
          clampStep(2780 - cameraX, 10);
      }
      cameraBounds[0] = cameraX;
      cameraBounds[1] = cameraY;
      cameraBounds[2] = cameraX + 176;
      cameraBounds[3] = cameraY + 206;
      return;
    }

    // Snap mode makes the player the target and drops the boss and focus references.
    if ((mode & flagSnap) != 0) {
      player.computeBounds();
      cameraTarget = player;
      Sprite.boss = null;
      cameraFocus = null;
    }

    // playerOnSpecial marks the player in states 28 or 29; it centers the camera and enables
    // horizontal easing.
    boolean clampHorz = false,
      clampVert = false, playerOnSpecial = cameraTarget == player &&
        (cameraTarget.state == 28 ||
          cameraTarget.state == 29);
    if (cameraFocus != null) {
      switch (cameraFocus.targetId) {
      // Focus type 0 offsets both axes by the focus reach corner minus its position, and marks
      // both axes as fixed.
      case 0:
        targetCameraX =
          cameraTarget.posX -
          (cameraFocus.reach[2] -
            cameraFocus.posX);
        targetCameraY =
          cameraTarget.posY -
          (cameraFocus.reach[3] -
            cameraFocus.posY);
        playerOnSpecial = true;
        clampVert = true;
        clampHorz = true;
        break;
      // Focus type 2 handles each axis on its own: an offset of 1 keeps the current target, above
      // 1 sets target minus offset, and 0 or less leaves the default computation.
      case 2:
        int dx =
          cameraFocus.reach[2] -
            cameraFocus.posX;
        int dy =
          cameraFocus.reach[3] -
            cameraFocus.posY;
        if (dx == 1) {
          clampHorz = true;
        } else if (dx > 1) {
          targetCameraX =
            cameraTarget.posX - dx;
          clampHorz = true;
        }
        if (dy == 1) {
          clampVert = true;
        } else if (dy > 1) {
          targetCameraY =
            cameraTarget.posY - dy;
          clampVert = true;
        }
        break;
      default:
        break;
      }
    }

    if (!clampHorz) {
      // Special states center the target (posX-88, half of 176); otherwise it sits 132 px from the
      // left when facing left and 44 px when facing right, leaving three quarters of the view
      // ahead.
      targetCameraX =
        cameraTarget == player &&
          (cameraTarget.state == 28 ||
            cameraTarget.state == 29) ?
          cameraTarget.posX - 88 :
          (cameraTarget.facingLeft ?
            cameraTarget.posX - 132 :
            cameraTarget.posX - 44);
    }
    if (!clampVert) {
      // The target sits 154 px below the view top, updated only on the floor or when snapping, so
      // jumps don't drag the camera up.
      if (Sprite.onFloor || (mode & flagSnap) != 0) {
        targetCameraY = cameraTarget.posY - 154;
      }
      // Keeps the target zone 24 px inside the view; e.g. zone top 100 with target 90 gives 100 <
      // 114, so the target becomes 76.
      if (cameraTarget.zone[1] <
        targetCameraY + 24) {
        targetCameraY =
          cameraTarget.zone[1] - 24;
      } else if (cameraTarget.zone[3] >
        targetCameraY + 206 - 24) {
        targetCameraY =
          cameraTarget.zone[3] + 24 -
            206;
      }
    }

    // freeMove scrolls at 28; a change in the target's xFixed ramps the speed up by 1 per frame
    // toward 28; otherwise it is 14.
    if (Sprite.freeMove) {
      scrollSpeed = 28;
    } else if (lastFocusType != cameraTarget.xFixed) {
      if (scrollSpeed < 28) scrollSpeed++;
    } else {
      scrollSpeed = 14;
    }
    lastFocusType = cameraTarget.xFixed;

    // Snap mode jumps straight to the target and clears the extra limits and the step.
    if ((mode & flagSnap) != 0) {
      cameraX = targetCameraX;
      cameraY = targetCameraY;
      cameraMaxX = cameraMinX = cameraMaxY = cameraMinY = cameraDy = cameraDx = 0;
    } else {
      // lockedToTarget drifts right 1 or 2 px per frame and moves vertically onto the focus;
      // snapToTarget aligns horizontally with the focus and drifts up.
      if (lockedToTarget) {
        cameraDx = stateTicks % 2 + 1;
      } else if (snapToTarget) {
        cameraDx = cameraFocus.bounds[0] -
          cameraX;
      } else {
        // Horizontal easing only runs while the target moves, in smooth mode, in special states or
        // free move; otherwise the camera holds its x.
        if (cameraTarget.velX != 0 ||
          (mode & flagSmooth) != 0 ||
          playerOnSpecial ||
          Sprite.freeMove) {
          cameraDx = clampStep(targetCameraX -
            cameraX, scrollSpeed);
        } else {
          cameraDx = 0;
        }
      }
      if (snapToTarget) {
        cameraDy = -(stateTicks % 2 + 1);
      } else if (lockedToTarget) {
        cameraDy = cameraFocus.bounds[1] -
          cameraY;
      } else {
        cameraDy = clampStep(targetCameraY -
          cameraY, 28);
      }
      cameraX += cameraDx;
      cameraY += cameraDy;
      if (cameraY < 0) {
        cameraY = 0;
      }
    }

    // Map clamp; keeps the 176 by 206 view inside the map's pixel size.
    if (cameraX < 0) {
      cameraX = 0;
    } else if (cameraX > mapPixelWidth -
      176) {
      cameraX = mapPixelWidth - 176;
    }
    if (cameraY < 0) {
      cameraY = 0;
    } else if (cameraY > mapPixelHeight -
      206) {
      cameraY = mapPixelHeight -
        206;
    }
    // Extra limits are checked after the map clamp, so they win when both apply.
    if (cameraMinX > 0 &&
      cameraX < cameraMinX) {
      cameraX = cameraMinX;
    } else if (cameraMaxX > 0 &&
      cameraX >
        cameraMaxX - 176) {
      cameraX = cameraMaxX - 176;
    }
    if (cameraMinY > 0 &&
      cameraY < cameraMinY) {
      cameraY = cameraMinY;
    } else if (cameraMaxY > 0 &&
      cameraY >
        cameraMaxY -
          206) {
      cameraY = cameraMaxY -
        206;
    }
    cameraBounds[0] = cameraX;
    cameraBounds[1] = cameraY;
    cameraBounds[2] = cameraX + 176;
    cameraBounds[3] = cameraY + 206;
  }

  /**
   * Returns half the delta, truncated toward zero and limited to plus or minus limit; e.g. delta
   * 100 with limit 14 gives 14, delta -7 gives -3, and delta 1 gives 0.
   */
  private static int clampStep(int delta, int limit) {
    int step;
    step = delta / 2;
    if (step > limit) {
      step = limit;
    } else if (step < -limit) {
      step = -limit;
    }
    return step;
  }

  public static void setCameraFocus(Sprite sprite) {
    cameraFocus = sprite;
  }

  public static void clearCameraFocus() {
    cameraFocus = null;
  }

  /**
   * Draws the soft-key labels in the bottom corners: as text on the sound prompt, where sprites[1]
   * is not yet loaded, elsewhere as frames 15 (left) and 16 (right) of sprites[1].
   */
  private static void drawBanner(String rightText,
                                 String leftText) {
    drawTarget.setClip(0, 0, 176,
      206);
    if (leftText != null) {
      if (screenState == 19) {
        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT in the Graphics constants.
        font.drawText(drawTarget, leftText, 1,
          205,
          36);
      } else if (sprites[1] != null) {
        sprites[1].drawRegion(drawTarget,
          15,
          0, 0, 206, 0, 0, 0);
      }
    }
    if (rightText != null) {
      if (screenState == 19) {
        font.drawText(drawTarget, rightText,
          175, 205,
          40);
        return;
      }
      if (sprites[1] != null) {
        sprites[1].drawRegion(drawTarget,
          16, 0,
          176,
          206,
          0, 0, 0);
      }
    }
  }

  /**
   * In game it draws the dialogue box, the left label, a right label while more lines are queued,
   * and a prompt blinking 3 of every 6 frames; in pause it draws both soft keys; elsewhere only
   * frame 15.
   */
  private static void drawStatusBar() {
    if (screenState == 8) {
      if (bannerText != null) {
        drawTarget.setColor(6975599);
        drawTarget.setClip(0,
          171,
          176, 35);
        drawTarget.fillRect(0,
          171,
          176, 35);
      }
      font.setStyle(0);
      font.drawText(drawTarget,
        getText(0, 44), 2,
        204,
        36);
      if (bannerCount >= 0) {
        font.drawText(drawTarget,
          getText(0, 28),
          175,
          204, 40);
      }
      if (bannerText != null && stateTicks %
        6 < 3) {
        font.drawText(drawTarget,
          getText(0, 19),
          88,
          181, 33);
      }
    } else if (screenState == 14) {
      drawBanner(getText(0, 27),
        getText(0, 50));
    } else if (sprites[1] != null) {
      drawTarget.setClip(0, 0, 176,
        206);
      sprites[1].drawRegion(drawTarget, 15, 0,
        0,
        206, 0, 0, 0);
    }
  }

  /**
   * The new-game item on the main menu asks its question (text 8) over a cleared screen; every
   * other prompt uses text 23 in a small three-band box centered on the screen.
   */
  private static void drawPrompt() {
    int promptId;
    if (menuItems[menuId][menuCursor] == 12 &&
      screenState == 2) {
      promptId = 8;
      clearScreen();
    } else {
      promptId = 23;
      drawTarget.setClip(33, 73, 111, 61);
      drawTarget.setColor(3815482);
      drawTarget.fillRect(33, 73, 111, 20);
      drawTarget.setColor(5065549);
      drawTarget.fillRect(33, 93, 111, 20);
      drawTarget.setColor(6315360);
      drawTarget.fillRect(33, 113, 111, 20);
      drawTarget.setColor(16777215);
      drawTarget.drawRect(33, 73, 110, 60);
    }
    font.drawWrapped(drawTarget,
      getText(0, promptId), 88,
      103,
      Graphics.HCENTER | Graphics.VCENTER);
    drawBanner(getText(0, 25),
      getText(0, 24));
  }

  /**
   * Draws a paged text into the back buffer when needed and advances the page on a timer or
   * keypress; it returns true only when paging wraps back to page 0.
   */
  private static boolean updateTimedScreen() {
    int bannerY;
    String text = getText(0, subIndex);
    if (screenState == 6) {
      // insert the application version into the about text
      bannerY = text.indexOf("X.X.X");
      // The about text holds a five-character placeholder replaced by the MIDlet-Version property.
      text =
        text.substring(0, bannerY) +
          ((MIDlet) GloftAVAT.instance).getAppProperty("MIDlet-Version") +
          text.substring(bannerY + 5);
    }
    String body = text;
    if (redrawNeeded) {
      beginOffscreen();
      clearScreen();
      if (headerIndex > 0) {
        font.drawText(drawTarget,
          "{" +
            getText(0, headerIndex) +
            "}",
          88, 5,
          17);
        // Sixteen wrapped lines make a page; wrapOffset skips the lines of earlier pages.
        FrameSet.wrapWidth = 16;
        bannerY = 19;
      } else {
        FrameSet.wrapWidth = 16;
        bannerY = 5;
      }
      FrameSet.wrapOffset = pageIndex *
        FrameSet.wrapWidth;
      if (screenState == 100) {
        font.drawWrapped(drawTarget,
          body, 88,
          103,
          Graphics.HCENTER |
            Graphics.VCENTER);
      } else {
        font.drawWrapped(drawTarget,
          body, 88,
          bannerY,
          Graphics.TOP |
            Graphics.HCENTER);
      }
      // Page count comes from FrameSet.wrapItems as left by the draw call; e.g. 40 lines give
      // 39/16+1 = 3 pages.
      pageCount = (FrameSet.wrapItems - 1) /
        FrameSet.wrapWidth + 1;
      // Cleared at once so later drawWrapped calls draw without paging.
      FrameSet.wrapWidth = 0;
      FrameSet.wrapOffset = 0;
      if (showPager && screenState != 100) {
        if (font.getStyle() != 0) {
          font.drawWrapped(drawTarget,
            "}" +
              (pageIndex + 1) +
              " / " +
              pageCount + "{",
            88,
            205,
            Graphics.BOTTOM |
              Graphics.HCENTER);
        } else {
          font.drawWrapped(drawTarget,
            (pageIndex + 1) + " / " +
              pageCount,
            88,
            205,
            Graphics.BOTTOM |
              Graphics.HCENTER);
        }
      }
      redrawNeeded = false;
      drawTarget = mainGraphics;
    }
    drawTarget.setClip(0, 0, 176,
      206);
    drawTarget.drawImage(backBuffer, 0, 0, 0);
    // In state 21 the page turns every 40 ticks; elsewhere it turns on keys -202, -5 or '5'.
    if (screenState == 21 && stateTicks % 40 ==
      0 ||
      screenState != 21 &&
        isKeyPressed(196640)) {
      pageIndex = (pageIndex + 1) % pageCount;
      stateTicks = 0;
      redrawNeeded = true;
      // Reaching page 0 again means every page was seen.
      if (pageIndex == 0) return true;
      resetInput();
    }
    return false;
  }

  /**
   * Insertion sort by animId, ascending; the new sprite goes before existing ones with an equal
   * id, e.g. inserting 3 into [1, 3, 3] places it at index 1.
   */
  private static void addToDrawList(Sprite sprite) {
    int i;
    for (i = 0; i < drawCount; i++) {
      if (!(drawList[i].animId <
        sprite.animId)) {
        break;
      }
    }
    for (int j = drawCount; j > i; j--) {
      drawList[j] = drawList[j - 1];
    }
    drawList[i] = sprite;
    drawCount++;
  }

  /**
   * Updates the player and its linked sprite, then every actor that is not flagged 256 and is
   * either near (proximity below 2, not flagged 32) or flagged 16; type 9 is always updated.
   */
  private static void updateActors() {

    player.updateState();
    if (player.linked != null) player.linked.updateState();

    activeCount = 0;

    // A positive count restarts at 0, a negative one stays at -1, before riding actors add to it.
    if (activeBonus > 0) {
      activeBonus = 0;
    } else if (activeBonus < 0) {
      activeBonus = -1;
    }

    for (int i = 0; i < actorCount; i++) {
      if (actors[i] != null &&
        (actors[i].flags & 256) ==
          0 &&
        (actors[i].proximity < 2 &&
          (actors[i].flags & 32) ==
            0 ||
          (actors[i].flags & 16) !=
            0) ||
        actors[i] != null &&
          actors[i].type == 9) {
        actors[i].updateState();
        // Each use rechecks for null, because updateState may remove actors from the table.
        if (actors[i] != null &&
          actors[i].type == 1 &&
          actors[i].landing) {
          activeCount++;
        }
        if (actors[i] != null &&
          actors[i].type == 1 &&
          actors[i].riding) {
          activeBonus++;
        }
        if (actors[i] != null &&
          actors[i].linked != null) {
          actors[i].linked
            .updateState();
        }
      }
    }
  }

  /**
   * Brings the wrapped back buffer up to date with the camera, copies it to the screen with any
   * shake, draws actors in animId order with their meters, then the HUD, bars and dialogue, and
   * handles the dialogue keys.
   */
  private static void renderWorld() {
    int scaleX = cameraX, scaleY = cameraY;
    scaleX *= (mapWidth - 16);

    scaleY *= mapHeight - 19;

    scaleX /= (mapWidth - 16);

    scaleY /= mapHeight - 19;

    int parallaxX = scaleX;
    // For negative y, 12 is subtracted first so the truncating division gives the floor row, e.g.
    // -5 gives row -1 instead of 0; it is added back afterwards.
    if (scaleY < 0) {
      scaleY -= 12;
    }

    // Tile columns covering the screen; e.g. cameraX 30 covers columns 2 to (30+175)/12 = 17.
    int tileStartCol = parallaxX / 12;
    int fillStartCol = tileStartCol;
    int tileEndCol =
      (parallaxX + 176 - 1) / 12;
    int fillEndCol = tileEndCol;
    int tileStartRow = scaleY / 12;
    int tileEndRow = (scaleY +
      206 - 1) / 12;

    if (scaleY < 0) {
      scaleY += 12;
    }

    // Only the start column and row are clamped to the map.
    if (tileStartCol < 0) {
      tileStartCol = 0;
      fillStartCol = 0;
    } else if (tileStartCol > mapWidth - 1) {
      tileStartCol = mapWidth - 1;
    }
    if (tileStartRow < 0) {
      tileStartRow = 0;
    } else if (tileStartRow > mapHeight - 1) {
      tileStartRow = mapHeight - 1;
    }

    // draw only the newly exposed columns, then rows
    if (!fullRedraw &&
      (tileStartCol != drawMinCol ||
        tileEndCol != drawMaxCol)) {
      // A range that shares no column with the one already drawn cannot be patched, so the whole
      // view is redrawn.
      if (tileEndCol < drawMinCol ||
        tileStartCol > drawMaxCol) {
        fullRedraw = true;
      } else {
        // One exposed column strip is drawn; the fill range then excludes it so the row pass below
        // doesn't repaint the corner.
        if (tileStartCol < drawMinCol) {
          fillStartCol = drawMinCol;
          drawTiles(tileStartCol,
            tileStartRow,
            drawMinCol - 1,
            tileEndRow);
        } else if (tileEndCol > drawMaxCol) {
          // E.g. moving from columns 2..16 to 3..17 draws column 17, and a later row strip spans
          // only 3..16.
          fillEndCol = drawMaxCol;
          drawTiles(drawMaxCol + 1,
            tileStartRow, tileEndCol,
            tileEndRow);
        }
      }
    }

    if (!fullRedraw &&
      (tileStartRow != drawMinRow ||
        tileEndRow != drawMaxRow)) {
      if (tileEndRow < drawMinRow ||
        tileStartRow > drawMaxRow) {
        fullRedraw = true;
      } else if (tileStartRow < drawMinRow) {
        drawTiles(fillStartCol,
          tileStartRow, fillEndCol,
          drawMinRow - 1);
      } else if (tileEndRow > drawMaxRow) {
        drawTiles(fillStartCol,
          drawMaxRow + 1, fillEndCol,
          tileEndRow);
      }
    }

    // Also set by ensureBackBuffer, so the first world frame after any static screen redraws every
    // tile.
    if (fullRedraw) {
      fullRedraw = false;
      drawTiles(tileStartCol, tileStartRow,
        tileEndCol, tileEndRow);
    }

    // The range now held in the buffer, compared against on the next frame.
    drawMinCol = tileStartCol;
    drawMinRow = tileStartRow;
    drawMaxCol = tileEndCol;
    drawMaxRow = tileEndRow;

    boolean shaking = shakeActive;
    int viewY = scaleY;
    int viewX = parallaxX;

    // Negative y is wrapped into 0 to 227 so the modulo offsets below stay non-negative.
    if (viewY < 0) {
      viewY = viewY % 228 + 228;
    }

    // Map pixel x is stored at x%192 in the buffer, so the view may wrap; e.g. viewX 150 gives
    // offset 150 and shift 134, so buffer columns 150..191 fill screen x 0..41 and buffer 0..133
    // fill x 42..175.
    int backgroundHorizOffset = viewX % 192;
    int backgroundVertOffset = viewY % 228;
    int backgroundShiftX = (viewX +
      176) % 192;
    int backgroundShiftY = (viewY +
      206) % 228;

    int shakeX = 0, shakeY = 0;
    // The shake walks a 3 by 3 grid of one-pixel offsets on ticks 0 to 8 of each 12, with no
    // offset on 9 to 11.
    if (shaking) {
      switch (stateTicks % 12) {
      case 0:
        shakeX = -1;
        shakeY = -1;
        break;
      case 1:
        shakeX = 0;
        shakeY = -1;
        break;
      case 2:
        shakeX = 1;
        shakeY = -1;
        break;
      case 3:
        shakeX = -1;
        shakeY = 0;
        break;
      case 4:
        shakeX = 0;
        shakeY = 0;
        break;
      case 5:
        shakeX = 1;
        shakeY = 0;
        break;
      case 6:
        shakeX = -1;
        shakeY = 1;
        break;
      case 7:
        shakeX = 0;
        shakeY = 1;
        break;
      case 8:
        shakeX = 1;
        shakeY = 1;
        break;
      default:
        shakeX = 0;
        shakeY = 0;
        break;
      }
    }
    // the back buffer wraps around, so blit it in up to four parts
    if (backgroundShiftX > backgroundHorizOffset) {
      // The shift is larger than the offset only when that axis does not wrap, so one, two or four
      // copies are made.
      if (backgroundShiftY >
        backgroundVertOffset) {
        drawTileRegion(backgroundHorizOffset,
          backgroundVertOffset,
          176,
          206, 0, 0, shakeX,
          shakeY);
      } else {
        drawTileRegion(backgroundHorizOffset,
          backgroundVertOffset,
          176,
          206 -
            backgroundShiftY,
          0, 0, shakeX, shakeY);
        drawTileRegion(backgroundHorizOffset,
          0, 176,
          backgroundShiftY,
          0,
          206 -
            backgroundShiftY,
          shakeX, shakeY);
      }
    } else if (backgroundShiftY >
      backgroundVertOffset) {
      drawTileRegion(backgroundHorizOffset,
        backgroundVertOffset,
        176 -
          backgroundShiftX,
        206, 0, 0, shakeX,
        shakeY);
      drawTileRegion(0, backgroundVertOffset,
        backgroundShiftX,
        206,
        176 -
          backgroundShiftX,
        0, shakeX, shakeY);
    } else {
      drawTileRegion(backgroundHorizOffset,
        backgroundVertOffset,
        176 -
          backgroundShiftX,
        206 -
          backgroundShiftY,
        0, 0, shakeX, shakeY);
      drawTileRegion(backgroundHorizOffset, 0,
        176 -
          backgroundShiftX,
        backgroundShiftY,
        0,
        206 -
          backgroundShiftY,
        shakeX, shakeY);
      drawTileRegion(0, backgroundVertOffset,
        backgroundShiftX,
        206 -
          backgroundShiftY,
        176 -
          backgroundShiftX,
        0, shakeX, shakeY);
      drawTileRegion(0, 0,
        backgroundShiftX,
        backgroundShiftY,
        176 -
          backgroundShiftX,
        206 -
          backgroundShiftY,
        shakeX, shakeY);
    }

    setClipRect(0, 0, 176, 206);
    drawCount = 0;
    // Actors are drawn when near the player, flagged 16 or 256, or of type 9; the player is drawn
    // unless flagged 128.
    for (int i = 0; i < actorCount; i++) {
      Sprite sprite;
      if (actors[i] != null &&
        ((sprite = actors[i]).nearPlayer() ||
          (sprite.flags & 16) != 0 ||
          (sprite.flags & 256) != 0 ||
          actors[i] != null &&
            actors[i].type == 9)) {
        addToDrawList(sprite);
      }
    }
    if ((player.flags & 128) == 0) {
      addToDrawList(player);
    }

    for (int i = 0; i < drawCount; i++) {
      drawList[i].render();
    }

    // Meters are drawn after all sprites so no sprite covers them.
    int[] bounds;
    for (int i = 0; i < drawCount; i++) {
      Sprite sp = drawList[i];
      drawTarget.setClip(0, 0, 176, 206);
      // Types 2 and 3 (below state 8) get a 20 px bar above their bounds, scaled against
      // levelHealth doubled for type 3 and minus 50 for type 2; above half it is green, below it
      // flashes between red and white.
      if ((sp.type == 2 ||
        sp.type == 3 &&
          sp.state < 8) && sp.health > 0) {
        bounds = sp.bounds;
        drawTarget.setColor(16777215);
        drawTarget.drawRect((bounds[0] + bounds[2]) / 2 - cameraX - 10,
          bounds[1] - cameraY - 10, 21, 2);
        if (sp.health > Animated.levelHealth[difficulty] >> 1) {
          drawTarget.setColor(65280);
        } else {
          drawTarget.setColor(stateTicks % 2 == 0 ? 16711680 : 16777215);
        }

        if (sp.type == 3) {
          drawTarget.fillRect((bounds[0] + bounds[2]) / 2 - cameraX + 1 - 10,
            bounds[1] - cameraY - 9,
            sp.health * 20 / (Animated.levelHealth[difficulty] << 1), 1);
        } else if (sp.type == 2) {
          drawTarget.fillRect((bounds[0] + bounds[2]) / 2 - cameraX + 1 - 10,
            bounds[1] - cameraY - 9,
            sp.health * 20 / (Animated.levelHealth[difficulty] - 50), 1);
        } else {
          drawTarget.fillRect((bounds[0] + bounds[2]) / 2 - cameraX + 1 - 10,
            bounds[1] - cameraY - 9,
            sp.health * 20 / Animated.levelHealth[difficulty],
            1);
        }
      } else if (sp.type == 9 && Sprite.active) {
        // Type 9 gets a fixed vertical bar at the screen's left edge that empties from the top
        // while Sprite.active is set.
        drawTarget.setColor(16777215);
        drawTarget.drawRect(5, 15, 8, 21);
        if (sp.health > Animated.levelHealth[difficulty] >> 1) {
          drawTarget.setColor(65280);
        } else {
          drawTarget.setColor(stateTicks % 2 == 0 ? 16711680 : 16777215);
        }

        drawTarget.fillRect(6, 16 + (Animated.levelHealth[difficulty] - sp.health) * 20 / Animated.levelHealth[difficulty], 7,
          sp.health * 20 / Animated.levelHealth[difficulty]);
      } else if (sp.type == 1 && sp.state == 19) {
        // A type-1 actor in state 19 shows a 40 px bar filled in proportion to timer over anchor.
        drawTarget.setColor(8355711);
        drawTarget.fillRect(40, 40, 40, 2);
        drawTarget.setColor(16777215);
        drawTarget.drawRect(39, 39, 41, 3);
        drawTarget.setColor(55296);
        drawTarget.fillRect(40, 40,
          sp.timer * 40 / sp.anchor, 2);
      } else if (sp.type == 1 && sp.state == 32 && Sprite.active) {
        // In state 32 a 2 px column shows remaining (black) above collected (white), 2 px per
        // unit.
        drawTarget.setColor(0);
        drawTarget.fillRect(84, 100, 2,
          sp.anchor - Sprite.collected <<
            1);
        drawTarget.setColor(16777215);
        drawTarget.fillRect(84, 100 +
            (sp.anchor - Sprite.collected << 1), 2,
          Sprite.collected << 1);
      }
    }

    // HUD clipped to the top 20 px: filled frames 0 onward for Sprite.stats[3], empty frames from
    // 7 up to hudSlots[0].
    byte statCount = Sprite.stats[3];

    drawTarget.setClip(0, 0, 176, 20);

    int slot;
    for (slot = 0; slot < statCount; slot++) {
      sprites[1].drawRegion(drawTarget, slot + 0, 0, 0, 0, 0, 0, 0);
    }

    for (slot = statCount; slot < Collidable.hudSlots[0]; slot++) {
      sprites[1].drawRegion(drawTarget, slot + 7, 0, 0, 0, 0, 0, 0);
    }

    int frameSetId = Sprite.frameSetIds[1];

    sprites[frameSetId].drawPart(drawTarget, 4, 136, 0, 0, 0, 0);
    // The leading space separates the number from the icon drawn at x 4.
    String scoreText = " " + statTotals[0];

    font.drawText(drawTarget, scoreText, 173, 3, Graphics.RIGHT | Graphics.TOP);

    drawStatusBar();

    // The bars move 10 px per frame and snap within 10; from 206 to 0 it takes 20 steps to 6 and
    // then snaps, 21 frames.
    if (bannerTarget != bannerHeight) {
      int diff;
      if (((diff = bannerTarget - bannerHeight) > -10) && (diff < 10)) {
        bannerHeight = bannerTarget;
      } else {
        bannerHeight += diff > 0 ? 10 : -10;
      }
    }

    drawTarget.setClip(0, 0, 176, 206);

    // Equal bars at top and bottom give a letterbox that covers the view when bannerHeight reaches
    // 103.
    if (bannerHeight > 0) {
      drawTarget.setColor(0);

      drawTarget.fillRect(0, 0, 176, bannerHeight);
      drawTarget.fillRect(0, 206 - bannerHeight, 176, bannerHeight);
    }

    if (bannerTimer > 0) {
      // With no sequence (count below 0), a single line is shown as is, unless it starts with '5',
      // which adds that speaker label.
      if (bannerCount < 0) {
        if (bannerIndex >= 0 && (bannerText = getText(1 + levelNumber, bannerIndex)).charAt(0)
                                                                                == '5') {
          bannerText = "{" + getText(0, 49) + "}: " + bannerText.substring(1);
        }
      } else {
        // In a sequence the timer counts frames shown, and a new line is fetched whenever
        // bannerKey is null.
        bannerTimer++;
        if (bannerKey == null) {
          bannerKey = getText(1 + levelNumber, bannerIndex);
          bannerText = null;
          // The first character picks speaker label text 45 to 49 for '1' to '5'; the text after
          // it is the line.
          if (bannerKey.charAt(0) == '1') {
            bannerText = "{" + getText(0, 45) + "}: " + bannerKey.substring(1);
          } else if (bannerKey.charAt(0) == '2') {
            bannerText = "{" + getText(0, 46) + "}: " + bannerKey.substring(1);
          } else if (bannerKey.charAt(0) == '3') {
            bannerText = "{" + getText(0, 47) + "}: " + bannerKey.substring(1);
          } else if (bannerKey.charAt(0) == '4') {
            bannerText = "{" + getText(0, 48) + "}: " + bannerKey.substring(1);
          } else if (bannerKey.charAt(0) == '5') {
            bannerText = "{" + getText(0, 49) + "}: " + bannerKey.substring(1);
          }

          bannerIndex++;
          bannerCount--;
        }
      }

      if (bannerText != null) {
        int boxY = 0;
        int textY = 4;
        // Called with a null Graphics only to get the wrapped text height from its return value.
        int textHeight = font.drawWrapped(null, bannerText, 88, 4,
          Graphics.TOP | Graphics.HCENTER);
        // On level 4 the box sits 40 px above the bottom instead of at the top.
        if (levelNumber == 4) {
          textY = (boxY = 206 - textHeight - 40) + 4;
        }

        // The box is three bands of (h+2)/3 rows with the remainder on the last; e.g. h 20 gives
        // 7, 7 and 8, matching the h+2 rows the frame outlines.
        drawTarget.setColor(3815482);
        drawTarget.fillRect(0, boxY, 176, (textHeight + 2) / 3);
        drawTarget.setColor(5065549);
        drawTarget.fillRect(0, boxY + (textHeight + 2) / 3, 176, (textHeight + 2) / 3);
        drawTarget.setColor(6315360);
        drawTarget.fillRect(0, boxY + ((textHeight + 2) / 3 << 1), 176,
                            (textHeight + 2) / 3 + (textHeight + 2) % 3);
        drawTarget.setColor(16777215);
        drawTarget.drawRect(0, boxY, 175, textHeight + 1);
        font.drawWrapped(drawTarget, bannerText, 88, textY,
                         Graphics.TOP | Graphics.HCENTER);
      }

      if (bannerCount >= 0) {
        // A line must have been shown for at least two frames before the advance key is accepted;
        // while lines remain the method returns and the next one loads on the following frame.
        if (bannerTimer > 2 && isKeyPressed(65568)) {
          bannerTimer = 1;
          bannerKey = null;
          if (bannerCount != 0) {
            return;
          }

          if (levelNumber == 5 && bannerIndex > 4) {
            Sprite.active = true;
            Sprite.finished = true;
          }

          bannerTimer = 0;
          savedBannerTimer = 0;
          bannerIndex = -1;
          bannerTarget = 0;
          bannerCount = -1;
          bannerText = null;
          resetInput();
        } else if (isKeyPressed(131072)) {
          // Pause keeps the timer so the pause backdrop can restore it.
          savedBannerTimer = bannerTimer;
          resetInput();
          setState(14);
        } else if (isKeyPressed(262144)) {
          // Back skips the rest of the sequence, with the same level 5 effect as reaching its end.
          if (levelNumber == 5 && bannerIndex > 4) {
            Sprite.active = true;
            Sprite.finished = true;
          }

          bannerCount = 0;
          bannerTimer = 0;
          savedBannerTimer = 0;
          bannerIndex = -1;
          bannerTarget = 0;
          bannerCount = -1;
          bannerText = null;
          bannerKey = null;
          resetInput();
        }
      } else if (bannerIndex >= 0) {
        // A single line closes on the advance key and also opens pause on its key.
        if (!isKeyPressed(65568)) {
          if (isKeyPressed(131072)) {
            savedBannerTimer = bannerTimer;
            resetInput();
            setState(14);
          }
        } else {
          bannerTimer = 0;
          savedBannerTimer = 0;
          bannerIndex = -1;
          bannerText = null;
          resetInput();
        }
      }
    }
  }

  public static void incStat(int index) {
    statTotals[index]++;
  }

  private static void clearStats() {
    for (int i = 0; i < 5; i++) {
      statTotals[i] = 0;
    }
  }

  /**
   * Reveals one result row every 4 ticks up to tick 20 while rebuilding statTotals[4]; at tick 20
   * it saves the best score and unlocks the next level; afterwards it waits for a key to go on.
   */
  private static void updateResults() {
    if (redrawNeeded || stateTicks % 4 == 0) {
      if (stateTicks <= 20) {
        beginOffscreen();
        clearScreen();
        font.setStyle(1);
        font.drawText(drawTarget,
          getText(0, 43),
          88, 15, 17);
        font.setStyle(0);
        for (int i = 0; i < 5; i++) {
          // Row i appears once stateTicks passes i*4, so all five rows show by tick 20.
          if (stateTicks > i * 4) {
            font.drawText(drawTarget,
              getText(0, i + 36),
              1, 75 + i * 15, 20);
            int value = statTotals[i];
            switch (i) { // award/score mapping
            case 0:
              // The total restarts from the score on each redraw, so redrawing every 4 ticks never
              // adds a penalty or bonus twice.
              statTotals[4] = value;
              break;
            case 1:
              statTotals[4] -= value *
                50;
              break;
            case 2:
              statTotals[4] -= value *
                10;
              break;
            case 3:
              // Time in whole seconds: up to 300 earns bonus column 0, 301 to 479 column 1, 480 to
              // 599 column 2, 600 or more nothing; e.g. difficulty 0 at 350 s adds 200+100.
              value /= 1000;
              if (value > 300) {
                if (value < 480) {
                  statTotals[4] += rewardByLevel[difficulty] +
                    bonusTable[difficulty][1];
                } else if (value < 600) {
                  statTotals[4] += rewardByLevel[difficulty] +
                    bonusTable[difficulty][2];
                }
              } else {
                statTotals[4] += rewardByLevel[difficulty] +
                  bonusTable[difficulty][0];
              }
              break;
            default:
              break;
            }
            String text;
            if (i == 3) {
              // Minutes and zero-padded seconds, e.g. 125 s shows 2'05".
              text = value / 60 + "'";
              int seconds = value % 60;
              if (seconds < 10) {
                text = text + "0";
              }
              text = text + seconds + "\"";
            } else if (i == 4) {
              if (value < 0) {
                value = 0;
              }
              text = "" + value;
            } else {
              text = "" + value;
            }
            font.drawText(drawTarget, text,
              175,
              75 + i * 15, 24);
          }
        }
        redrawNeeded = false;
        drawTarget = mainGraphics;
      }
    }
    drawTarget.setClip(0, 0, 176,
      206);
    drawTarget.drawImage(backBuffer, 0, 0, 0);
    if (stateTicks == 20) {
      // The level is unloaded before levelNumber advances, because unloadLevel clears the text row
      // of the current level.
      unloadLevel();
      // Best score slot for this difficulty and level, e.g. difficulty 2, level 1 reads offset 58;
      // it is kept only when the new total is higher.
      short best =
        readShort(saveData,
          32 +
            difficulty * 12 +
            (levelNumber << 1));
      if (statTotals[4] > best) {
        writeShort(saveData,
          32 +
            difficulty * 12 +
            (levelNumber << 1),
          (short) statTotals[4]);
      }
      levelNumber++;
      // E.g. finishing level 2 makes levelNumber 3, so at least 4 levels are unlocked, capped at
      // 6.
      if (unlockedLevels <= levelNumber) {
        unlockedLevels = levelNumber + 1;
      }
      if (unlockedLevels > 6) {
        unlockedLevels = 6;
      }
      writeByte(saveData, 13,
        unlockedLevels - 1);
      saveRecord(true);
    }
    if (stateTicks > 20) {
      drawBanner(null,
        getText(0, 26));
      if (isKeyPressed(196640)) {
        // After the sixth level the ending starts from text 1 and levelNumber returns to 0.
        if (levelNumber < 6) {
          setState(9);
        } else {
          levelNumber = 0;
          menuCursor = 0;
          subIndex = 1;
          setState(100);
        }
      }
    }
  }

  /**
   * Draws an 88 px bar and percentage; values from max-1 up count as complete, so tick 20 of 21
   * shows 100%. On the title screen it is raised 30 px.
   */
  private static void drawProgress(int value, int max) {
    int offsetY = 0;
    if (screenState == 20) {
      offsetY = -30;
    }
    if (value >= max - 1) {
      value = max;
    }
    drawTarget.setClip(44, offsetY + 173, 88, 24);
    drawTarget.setColor(4737096);
    drawTarget.fillRect(44, offsetY + 173, 88,
      4);
    if (value > 0) {
      drawTarget.setColor(16711680);
      drawTarget.fillRect(44, offsetY + 173,
        value * 88 / max,
        4);
    }
    font.drawText(drawTarget,
      "" + (value * 100 / max) + "%",
      88, offsetY + 181, 17);
  }

  /**
   * Saves screen, menu and cursor and resets the cursor; popState restores them without setState,
   * so ticks, music and redrawNeeded are unchanged and callers set redrawNeeded.
   */
  private static void pushState() {
    stackTop++;
    stateStack[stackTop] = screenState;
    menuStack[stackTop] = menuId;
    cursorStack[stackTop] = menuCursor;
    menuCursor = 0;
  }

  private static void popState() {
    screenState = stateStack[stackTop];
    menuId = menuStack[stackTop];
    menuCursor = cursorStack[stackTop];
    stackTop--;
  }

  /**
   * With a prompt open, back closes it and confirm runs the chosen item; otherwise back leaves
   * level select or pause, and confirm acts on the item id or level.
   */
  private static void updateMenu(int menu) {
    if (menuOpen) {
      if (isKeyPressed(262144)) {
        redrawNeeded = true;
        menuOpen = false;
        stateTicks = 0;
      } else if (isKeyPressed(196640)) {
        redrawNeeded = true;
        menuOpen = false;
        if (menuItems[menu][menuCursor] ==
          18) {
          // State 11 makes the run loop stop and destroy the app.
          screenState = 11;
          return;
        } else if (menuItems[menu][menuCursor] ==
          22) {
          startLevel(false);
          return;
        } else if (menuItems[menu][menuCursor] ==
          11) {
          menuCursor = 0;
          unloadLevel();
          confirmPending = false;
          setState(2);
          return;
        } else if (menuItems[menu][menuCursor] ==
          12) {
          // New game resets unlocks to 1, clears the six difficulty-0 highscore shorts at offsets
          // 32 to 42, sets difficulty 0 and shows the intro text; the pushed entry remains on the
          // stack.
          pushState();
          splashImage = null;
          unlockedLevels = 1;
          writeByte(saveData, 13, 0);
          for (int i = 0; i < 6; i++) {
            writeShort(saveData,
              32 + (i << 1),
              (short) 0);
          }
          stateTicks = 0;
          pageIndex = 0;
          levelNumber = 0;
          pendingState = 12;
          difficulty = 0;
          setState(22);
          return;
        }
      }
    } else {
      // The digit sequence in cycleAction unlocks all six levels for the level list; the save is
      // not updated here.
      if (cycleAction()) {
        redrawNeeded = true;
        unlockedLevels = 6;
      }
      if (isKeyPressed(262144)) {
        redrawNeeded = true;
        if (menu == 2) {
          popState();
        }
        if (menu == 1) {
          setState(8);
        }
      } else if (isKeyPressed(196640)) {
        redrawNeeded = true;
        // Level select loads the chosen row as the level and clears the checkpoint flag.
        if (menu == 2) {
          splashImage = null;
          System.gc();
          levelNumber = menuCursor;
          writeShort(saveData,
            14,
            (short) 0);
          popState();
          setState(9);
          return;
        }
        if (menu == 4) {
          difficulty = (byte) menuCursor;
          popState();
          if (pendingState == 14) {
            pushState();
            menuId = 2;
          } else {
            setState(22);
          }
          return;
        }
        // Actions follow item ids from menuItems.
        switch (menuItems[menu][menuCursor]) {
        case 12:
          menuOpen = true;
          // With one level unlocked there is nothing to choose, so updateMenu runs again at once;
          // the confirm key still reads as pressed this frame and accepts the new-game prompt.
          if (unlockedLevels == 1) {
            updateMenu(menu);
            return;
          }
          break;
        case 13:
          splashImage = null;
          // Continue loads the highest unlocked level.
          levelNumber =
            unlockedLevels - 1;
          setState(9);
          return;
        case 11:
          menuOpen = true;
          break;
        case 31:
          stateTicks = 0;
          // The sound item toggles soundOn and plays track 3 as a sample when it turns on.
          if (soundOn) stopMusic();
          soundOn = !soundOn;
          if (soundOn) {
            playMusic(3);
          }
          break;
        case 15:
          setState(4);
          break;
        case 22:
          menuOpen = true;
          break;
        case 14:
          pushState();
          menuCursor = 0;
          menuId = 2;
          return;
        case 16:
          setState(5);
          if (soundOn) {
            playMusic(3);
          }
          break;
        case 17:
          setState(6);
          if (soundOn) playMusic(3);
          break;
        case 18:
          menuOpen = true;
          return;
        case 21:
          setState(8);
          return;
        default:
          break;
        }
      }
    }
  }

  /**
   * Fills the screen, or only the pause box in state 14, with a vertical gradient kept in 8.8
   * fixed point: the bottom row is (10, 170, 217) and each row above steps down, so the top row
   * comes out at (0, 1, 1).
   */
  private static void clearScreen() {
    int red = 10 << 8, green = 170 << 8,
      blue = 217 << 8;
    drawTarget.setClip(0, 0, 176,
      206);
    if (screenState == 14) {
      drawTarget.setClip(26, 45, 125, 116);
    }
    // vertical gradient, one line at a time
    for (int i = 206; i > 0;
         red -= 12,
           green -= 211,
           blue -= 269) {
      i--;
      drawTarget.setColor((red >> 8 << 16) +
        (green >> 8 << 8) +
        (blue >> 8));
      drawTarget.fillRect(0, i, 176, 1);
    }
  }

  private static void resetBanner() {
    bannerIndex = -1;
    bannerCount = -1;
    bannerKey = null;
    bannerText = null;
  }

  /**
   * Creates the back buffer once and always forces a full tile redraw, because static screens
   * reuse the same buffer.
   */
  private static void ensureBackBuffer() {
    if (backBuffer == null) {
      backBuffer = Image.createImage(192, 228);
    }
    if (backGraphics == null) {
      backGraphics = backBuffer.getGraphics();
    }
    fullRedraw = true;
  }

  /**
   * Order matters: the screen Graphics is saved in mainGraphics before drawTarget switches, and
   * callers restore it by assigning drawTarget = mainGraphics.
   */
  private static void beginOffscreen() {
    ensureBackBuffer();
    mainGraphics = drawTarget;
    drawTarget = backGraphics;
  }

  /**
   * Paints tiles in the inclusive range into the back buffer at their wrapped cell (col%16,
   * row%19), layer B first and A over it; byte 255 is empty, the low 7 bits are the frame and the
   * high bit flips it.
   */
  private static void drawTiles(int startCol, int startRow, int endCol, int endRow) {
    for (int col = startCol; col <= endCol; col++) {
      int screenX = col % 16;
      for (int row = startRow; row <= endRow; row++) {
        int screenY = row % 19;
        Graphics g = backGraphics;
        int r = row;
        int c = col;
        int y = screenY * 12;
        int x = screenX * 12;
        Graphics graphics = g;
        int idx = c + r * tileStride;
        if ((tileDataB[idx] & 255) != 255) {
          int flip = 0;
          int frame = tileDataB[idx] & 127;
          if ((tileDataB[idx] & 128) != 0) flip = 1;
          tilesLayerB.drawFrame(graphics, frame, x, y, flip);
        }

        idx = c + r * mapWidth;
        if ((tileDataA[idx] & 255) != 255) {
          int flip = 0;
          int frame = tileDataA[idx] & 127;
          if ((tileDataA[idx] & 128) != 0) flip = 1;
          tilesLayerA.drawFrame(graphics, frame, x, y, flip);
        }
      }
    }
  }

  /**
   * Copies a w by h piece of the back buffer starting at (srcX, srcY) to the screen at (destX,
   * destY) plus the shake offset, by clipping and drawing the whole image shifted.
   */
  private static void drawTileRegion(int srcX, int srcY, int w, int h,
                                     int destX, int destY,
                                     int offsetX, int offsetY) {
    setClipRect(destX + offsetX, destY + offsetY, w, h);
    drawTarget.drawImage(backBuffer,
      destX - srcX + offsetX,
      destY - srcY + offsetY,
      0);
  }

  /**
   * Reuses the most recently freed slot before appending; when the table is full and no slot is
   * free the sprite is not added.
   */
  public static void addActor(Sprite sprite) {
    sprite.group = -1;
    if (freeCount > 0) {
      actors[freeSlots[--freeCount]] = sprite;
      return;
    }
    if (actorCount >= maxActors) return;
    actors[actorCount++] = sprite;
  }

  /**
   * Empties the slot and pushes it for reuse; actorCount stays the same, so loops over the table
   * must skip nulls.
   */
  public static void removeActor(Sprite sprite) {
    if (sprite == null) return;
    for (int i = 0; i < actorCount; i++) {
      if (actors[i] == sprite) {
        if (sprite.group != -1) actorFlags[sprite.group] = -1;
        actors[i].clearBounds();
        actors[i] = null;
        freeSlots[freeCount++] = i;
        return;
      }
    }
  }

  /**
   * The player is checked before the table; the first match wins.
   */
  public static Sprite findActor(int spawnKind) {
    if (player != null && player.spawnKind == spawnKind) return player;
    for (int i = 0; i < actorCount; i++) {
      if (actors[i] != null && actors[i].spawnKind == spawnKind) return actors[i];
    }
    return null;
  }

  /**
   * Record layout per group: byte state, byte frame, short x, short y, int phase, int flags,
   * little-endian, with values truncated to those sizes.
   */
  public static void saveActor(Sprite sprite, int idx) {
    actorData[idx * 14] = (byte) sprite.state;
    actorData[idx * 14 + 1] = (byte) sprite.frame;
    writeShort(actorData, idx * 14 + 2, (short) sprite.posX);
    writeShort(actorData, idx * 14 + 4, (short) sprite.posY);
    writeInt(actorData, idx * 14 + 6, sprite.phase);
    writeInt(actorData, idx * 14 + 10, sprite.flags);
  }

  /**
   * Reads the level blob as records of a count byte and that many little-endian shorts (at most
   * 20), builds a Sprite from each, and numbers non-player sprites by group in order.
   */
  private static void loadActors(boolean restore) {
    short[] params = new short[20];
    int pos = 0, idx = 0;

    while (pos < levelBlob.length) {
      byte paramCount = levelBlob[pos++];

      Sprite sprite;
      for (int i = 0; i < paramCount; i++) {
        params[i] = (short) ((levelBlob[pos++] & 255) + (levelBlob[pos++] << 8));
      }

      sprite = new Sprite(params);

      if (sprite.type != 0) {
        sprite.group = idx++;
        // A fresh load stores each actor's initial state as its record and clears actorFlags.
        if (!restore) {
          saveActor(sprite, idx - 1);
          for (int i = 0; i < maxActors; i++) {
            actorFlags[i] = 0;
          }
        } else if (actorData[(idx - 1) * 14] == -1 && sprite.type != 38 &&
                sprite.type != 9) {
          continue;
        } else {
          int actorIdx = idx - 1;
          sprite.state = actorData[actorIdx * 14];
          sprite.frame = actorData[actorIdx * 14 + 1];
          sprite.posX = readShort(actorData, actorIdx * 14 + 2);
          sprite.posY = readShort(actorData, actorIdx * 14 + 4);
          sprite.phase = readInt(actorData, actorIdx * 14 + 6);
          sprite.flags = readInt(actorData, actorIdx * 14 + 10);
        }
      }

      // Type 0 is the player, and only the first one found is kept.
      if (sprite.type == 0) {
        if (player == null) player = sprite;
      } else {
        addActor(sprite);
        actors[actorCount - 1].group = idx - 1;
      }
    }
  }

  private static void clearActors() {
    // Also resets Sprite statics and drops the player and camera focus, so loadActors can start
    // from an empty table.
    Sprite.resetStatics();
    for (int i = 0; i < actorCount; i++) {
      if (actors[i] != null) {
        actors[i].clearBounds();
        actors[i] = null;
      }
    }
    actorCount = 0;
    freeCount = 0;
    player = null;
    cameraFocus = null;
  }

  // loads one part of the level per frame
  private static boolean loadStep() {
    // Called once per loading frame with stateTicks 1 to 20, and returns true only at tick 20; an
    // exception in a stage makes that frame return false.
    try {
      // Tick 1 does nothing, so the loading screen draws once before any slow work.
      if (stateTicks == 1) {
        return false;
      }
      if (stateTicks == 2) {
        // The first play of a fresh save sets byte 8, so the main menu then offers continue.
        if (saveData[8] == 0 &&
          unlockedLevels == 1) {
          writeByte(saveData, 8, 1);
        }
        stopMusic();
        ensureBackBuffer();
        return false;
      }
      if (stateTicks == 3) {
        loadTexts(1 + levelNumber);
        return false;
      }
      // Map sections for level n: n is layer B, 7+3n collision, 8+3n layer A; e.g. level 2 reads
      // 2, 13 and 14. Arrays still loaded are kept, and each readSection updates mapWidth and
      // mapHeight from its header.
      if (stateTicks == 4) { // map layers
        int lvl = levelNumber;
        loadResource(levelFileNames[lvl]);
        if (tileDataB == null) {
          tileDataB =
            readSection(lvl + 0);
          // The stride of layer B is taken right after its own header is read.
          tileStride = mapWidth;
        }
        if (tileCollision == null) {
          tileCollision =
            readSection(7 +
              lvl * 3);
        }
        if (tileDataA == null) {
          tileDataA =
            readSection(8 +
              lvl * 3);
        }
        mapPixelWidth = mapWidth * 12;
        mapPixelHeight = mapHeight * 12;
        closeResource();
        // Collision bytes of -1 are stored as 0.
        for (int j = 0; j <
          tileCollision.length;
             j++) {
          if (tileCollision[j] == -1) {
            tileCollision[j] =
              0;
          }
        }
        return false;
      }
      if (stateTicks < 9) {
        int slot = stateTicks - 5;
        // Ticks 5 and 6 load the two tile sets named by sfxMap from archive "/6"; ticks 7 and 8
        // only collect garbage.
        if (slot == 0) {
          loadResource("/6");
          tilesLayerA =
            loadSprite(sfxMap[(levelNumber << 1)],
              tileSetIds[sfxMap[(levelNumber << 1)]]);
        } else if (slot == 1) {
          tilesLayerB =
            loadSprite(sfxMap[(levelNumber << 1) + 1],
              tileSetIds[sfxMap[(levelNumber << 1) +
                1]]);
          closeResource();
        }
        System.gc();
        return false;
      }
      if (stateTicks == 9) {
        int lvl = levelNumber;
        loadResource(levelFileNames[lvl]);
        // The actor blob is section 6+3n; level 5 also resets its scripted state here.
        levelBlob =
          readBlock(6 +
            lvl * 3);
        closeResource();
        if (levelNumber == 5) {
          Sprite.active = false;
          shakeActive = false;
          Sprite.canSpawn = true;
          Sprite.finished = false;
          Sprite.collected = 0;
          Sprite.remaining = 10;
        }
        return false;
      }
      if (stateTicks == 10) {
        loadResource("/2");
        return false;
      }
      if (stateTicks < 19) {
        // Ticks 11 to 18 load archive "/2" entries 0 to 7 into sprite slots 3 to 10; level 5 skips
        // slot 4, and slot 10 is only loaded on level 5.
        int slot = stateTicks - 11,
          spriteId = slot + 3;
        if ((levelNumber == 5 ||
          spriteId != 10) &&
          (levelNumber != 5 ||
            spriteId != 4)) {
          sprites[spriteId] =
            loadSprite(slot,
              spriteSetIds[spriteId]);
        }
        return false;
      }
      if (stateTicks == 19) {
        closeResource();
        return false;
      }
      // Tick 20 resets Sprite statics and places fresh actors, recording their initial state.
      if (stateTicks == 20) {
        Sprite.resetStatics();
        loadActors(false);
        return true;
      }
    } catch (Exception err) {}
    return false;
  }

  /**
   * Frees actors, sprite slots 3 to 10, both tile sets, the map arrays and the text row of
   * levelNumber, so levelNumber must still name the loaded level.
   */
  private static void unloadLevel() {
    clearActors();

    for (int j = 10; j >= 3; j--) {
      if (sprites[j] != null) {
        sprites[j].dispose();
        sprites[j] = null;
      }
    }

    levelBlob = null;
    tilesLayerB.dispose();
    tilesLayerB = null;
    tilesLayerA.dispose();
    tilesLayerA = null;
    tileDataB = null;
    tileCollision = null;
    tileDataA = null;
    System.gc();
    int rowIndex = 1 + levelNumber;
    for (int i =
         levelStrings[rowIndex].length -
           1;
         i >= 0; i--) {
      levelStrings[rowIndex][i] = null;
    }
    levelStrings[rowIndex] = null;
    System.gc();
  }

  /**
   * Restarts the loaded level without reloading its data; with p1 true (retry) actors come from
   * actorData and the checkpoint in saveData may be resumed, otherwise stats and checkpoint are
   * cleared.
   */
  private static void startLevel(boolean p1) {

    stopMusic();

    clearActors();

    savedBannerTimer = 0;
    bannerCount = 0;
    bannerTimer = 0;
    bannerIndex = -1;
    bannerTarget = 0;
    bannerCount = -1;
    bannerText = null;

    // Level 5 scripted state is reset as in loadStep.
    if (levelNumber == 5) {
      Sprite.active = false;
      shakeActive = false;
      Sprite.canSpawn = true;
      Sprite.finished = false;
      Sprite.collected = 0;
      Sprite.remaining = 10;
    }

    System.gc();

    loadActors(p1);

    if (p1) {
      incStat(1);
      // A nonzero flag at offset 14 means a checkpoint: position, facing and stats 0, 2 and 3 are
      // restored, with time stored in seconds and turned back into ms.
      if (readShort(saveData, 14) != 0) {
        player.posX = readShort(saveData, 16);
        player.posY = readShort(saveData, 18);
        player.facingLeft = readShort(saveData, 20) == 1;
        statTotals[0] = readShort(saveData, 26);
        statTotals[2] = readShort(saveData, 28);
        statTotals[3] = readShort(saveData, 30) * 1000;
      } else {
        // Without a checkpoint only the retry count survives.
        int retries = statTotals[1];
        clearStats();
        statTotals[1] = retries;
      }
    } else {
      clearStats();
      writeShort(saveData, 14, (short) 0);
    }

    resetCamera();
    resetBanner();

    bannerHeight = 206;
    bannerTarget = 0;

    // setState(8) plays music only when coming from loading, so music starts here afterwards.
    setState(8);

    if (levelNumber < 4) {
      playMusic(1);
    } else {
      playMusic(2);
    }
  }

  /**
   * Reads a map section whose first two bytes are width and height, stored in mapWidth and
   * mapHeight as a side effect; returns the remaining len-2 bytes.
   */
  private static byte[] readSection(int idx) throws IOException {
    byte[] buf;
    int len;
    len = seekResource(idx);
    mapWidth = readUnsignedByte() & 255;
    mapHeight = readUnsignedByte() & 255;
    buf = new byte[len - 2];
    readFully(buf, 0, buf.length);
    return buf;
  }

  /**
   * Returns 18 for any cell outside the map.
   */
  public static int getTile(int x, int y) {

    if (x >= 0 && x < mapWidth &&
      y >= 0 && y < mapHeight) {
      return y < 0 ?
        0 :
        tileCollision[x + y * mapWidth];
    }
    return 18;
  }

  /**
   * Writes outside the map are ignored.
   */
  public static void setTile(int x, int y, int id) {
    if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) return;
    tileCollision[x + y * mapWidth] = (byte) id;
  }

  /**
   * Reads entry resourceIndex from the open archive into a new FrameSet.
   */
  private static FrameSet loadSprite(int resourceIndex, byte flag) throws IOException {
    FrameSet frameSet = new FrameSet();
    frameSet.load(readBlock(resourceIndex),
      0, flag);
    System.gc();
    return frameSet;
  }

  public static FrameSet getSprite(int index) {
    return sprites[index];
  }

  /**
   * Loads text row index from entry index of archive "/5": after a 6-byte header, a short count,
   * then that many modified-UTF strings; a failure leaves the row partly filled or unset.
   */
  private static void loadTexts(int index) throws IOException {
    loadResource("/5");
    byte[] buf = readBlock(index);
    closeResource();
    if (buf == null) return;

    try {
      ByteArrayInputStream bais =
        new ByteArrayInputStream(buf);
      DataInputStream dis = new DataInputStream(bais);

      dis.skip(6);
      short count = dis.readShort();
      levelStrings[index] = new String[count];

      for (int i = 0; i < count; i++) {
        levelStrings[index][i] = dis.readUTF();
      }
      dis.close();
      bais.close();
    } catch (Exception err) {}
  }

  /**
   * A missing row or string yields an empty string.
   */
  private static String getText(int categoryIndex, int itemIndex) {
    if (levelStrings[categoryIndex] == null) return "";
    if (levelStrings[categoryIndex][itemIndex] == null) return "";
    return levelStrings[categoryIndex][itemIndex];
  }

  /**
   * Each write helper returns the offset just past what it wrote.
   */
  static int writeByte(byte[] buf, int offset, int value) {
    buf[offset++] = (byte) value;
    return offset;
  }

  /**
   * Little-endian, low byte first; e.g. 300 is written as 44, 1.
   */
  static int writeShort(byte[] buf, int offset, short value) {
    buf[offset++] = (byte) value;
    buf[offset++] = (byte) (value >>> 8);
    return offset;

  }

  private static int writeInt(byte[] buf, int offset, int value) {
    buf[offset++] = (byte) value;
    buf[offset++] = (byte) (value >>> 8);
    buf[offset++] = (byte) (value >>> 16);
    buf[offset++] = (byte) (value >>> 24);
    return offset;
  }

  /**
   * The result is cast to short, so bytes 255, 255 read as -1.
   */
  private static short readShort(byte[] buf, int offset) {
    return (short) ((buf[offset++] & 255) | ((buf[offset] & 255) << 8));
  }

  private static int readInt(byte[] buf, int offset) {
    return (buf[offset++] & 255) | ((buf[offset++] & 255) << 8) | ((buf[offset++] &
                                                                    255) << 16)
                                | ((buf[offset] & 255) << 24);
  }

  /**
   * Opens an archive and reads its header: an entry-count short, a chunk count, each chunk's first
   * entry index, then chunk 0's offset table. Asking again for the current archive returns at
   * once, even after closeResource; seekResource then reopens the stream.
   */
  private static void loadResource(String name) throws IOException {
    if (resourceBase != null && name.compareTo(resourceBase) == 0) return;

    if (resourceStream != null) closeResource();
    resourceBase = name;
    resourceStream = name.getClass().getResourceAsStream(resourceBase);

    resourceBodyLen = (short) readUnsignedShort();
    resourceChunkCount =
      (short) readUnsignedShort();
    resourceChunkStarts =
      new short[resourceChunkCount];

    for (int i = 0; i < resourceChunkCount; i++)
      resourceChunkStarts[i] =
        (short) readUnsignedShort();

    resourceChunk = 0;
    readResourceHeader();
  }

  /**
   * A chunk holds the entries up to the next chunk's start, or up to the total for the last chunk;
   * e.g. starts 0 and 10 with total 15 give 10 and 5 entries. It reads one more offset than
   * entries, as little-endian ints.
   */
  private static void readResourceHeader() throws IOException {
    int numEntries = resourceChunk ==
      resourceChunkCount - 1 ?
      resourceBodyLen - resourceChunkStarts[resourceChunk] :
      resourceChunkStarts[resourceChunk + 1] -
        resourceChunkStarts[resourceChunk];
    resourceOffsets = new int[numEntries + 1];
    for (int i = 0; i < numEntries + 1; i++) {
      resourceOffsets[i] = readUnsignedByte() & 255 | ((readUnsignedByte() &
                                                        255) << 8) | (((readUnsignedByte() & 255) << 16) | ((readUnsignedByte() & 255) << 24));
    }
  }

  /**
   * Keeps resourceBase and resourceChunk, so a later seek can reopen the same file.
   */
  private static void closeResource() throws IOException {
    if (resourceStream != null) {
      resourceStream.close();
      resourceStream = null;
    }
    resourcePos = 0;
    System.gc();
  }

  /**
   * Positions the stream at entry fileIndex and returns its length: finds the chunk holding it,
   * opens that chunk's file if needed, then skips forward or reopens and skips from 0.
   */
  private static int seekResource(int fileIndex) throws IOException {
    int chunkIndex;
    // Finds the last chunk whose start is not above fileIndex.
    for (chunkIndex = resourceChunkCount - 1; chunkIndex >= 0 &&
      resourceChunkStarts[chunkIndex] >
        fileIndex; chunkIndex--) {
    }
    if (resourceChunk != chunkIndex) {
      resourceChunk = chunkIndex;
      closeResource();
      if (resourceChunk == 0) {
        resourceStream =
          resourceBase.getClass().getResourceAsStream(resourceBase);
        // Reopening chunk 0 rereads the archive header shorts to move past them before the offset
        // table.
        readUnsignedShort();
        readUnsignedShort();
        for (int i = 0; i < resourceChunkCount;
             i++) {
          readUnsignedShort();
        }
      } else {
        resourceStream =
          resourceBase.getClass().getResourceAsStream(resourceBase +
            "." +
            resourceChunk);
      }
      readResourceHeader();
    } else if (resourceStream == null) {
      // A stream closed by closeResource is reopened for the same chunk at position 0.
      if (resourceChunk == 0) {
        resourceStream =
          resourceBase.getClass().getResourceAsStream(resourceBase);
      } else {
        resourceStream =
          resourceBase.getClass().getResourceAsStream(resourceBase +
            "." +
            resourceChunk);
      }
    }

    int entryIndex =
      fileIndex -
        resourceChunkStarts[resourceChunk];
    int targetPos = resourceOffsets[entryIndex];
    // Entry bytes run between two offsets; one byte before the data is consumed below, so e.g.
    // offsets 100 and 150 skip to 100 and return 49.
    int fileLen =
      resourceOffsets[entryIndex + 1] -
        resourceOffsets[entryIndex] - 1;
    int skip = targetPos;

    if (resourcePos != targetPos) {
      // Streams only go forward, so a seek backward reopens the file and skips from its start.
      if (resourcePos > targetPos) {
        closeResource();
        if (resourceChunk == 0) {
          resourceStream =
            resourceBase.getClass().getResourceAsStream(resourceBase);
        } else {
          resourceStream =
            resourceBase.getClass().getResourceAsStream(resourceBase +
              "." +
              resourceChunk);
        }
      } else {
        skip -= resourcePos;
      }
      skipBytes(skip);
    }

    readUnsignedByte();
    return fileLen;
  }

  private static byte[] readBlock(int fileIndex) throws IOException {
    byte[] buf = new byte[seekResource(fileIndex)];
    readFully(buf, 0, buf.length);
    return buf;
  }

  /**
   * Skips by reading into a 256-byte buffer, which keeps resourcePos in step.
   */
  private static void skipBytes(int count) throws IOException {
    if (count == 0) return;
    if (skipBuffer == null) skipBuffer = new byte[256];
    for (; count > 256; count -= 256) {
      readFully(skipBuffer, 0, 256);
    }
    if (count > 0) readFully(skipBuffer, 0, count);
  }

  /**
   * Returns -1 at end of stream, which callers mask with 255.
   */
  private static int readUnsignedByte() throws IOException {
    int b = resourceStream.read();
    if (b >= 0) resourcePos++;
    return b;
  }

  private static int readUnsignedShort() throws IOException {
    return readUnsignedByte() & 255 | ((readUnsignedByte() & 255) << 8);
  }

  /**
   * Loops because one read may return fewer bytes than asked; resourcePos advances by len.
   */
  private static int readFully(byte[] buf, int off, int len) throws IOException {
    int total = 0;
    int remaining = len;
    int bytesRead = 0;
    while (remaining > 0) {
      total = resourceStream.read(buf, bytesRead, remaining);
      remaining -= total;
      bytesRead += total;
    }
    resourcePos += len;
    return len;
  }

  /**
   * Text for item itemIndex of menu row menuIndex.
   */
  private static String getLabel(int menuIndex, int itemIndex) {
    return getText(0, menuItems[menuIndex][itemIndex]);
  }

  /**
   * Level select lists the label plus a number for each unlocked level; other menus list their
   * items, with the sound item showing its on or off text. The cursor line is wrapped in "{>}" and
   * "{<}", and frames 13 and 14 of sprites[1] bracket the list.
   */
  private static void drawMenu(int menuIndex, int alignRef, int vertical) {
    if (menuIndex == 2) {
      int levelY = 71;
      font.setStyle(1);
      font.drawText(drawTarget,
        getText(0, 20),
        88, 46, 17);
      sprites[1].drawRegion(drawTarget, 13, 0,
        88, 61, 0, 0, 0);
      font.setStyle(0);
      for (int i = 0; i < unlockedLevels;
           i++) {
        String label =
          getLabel(menuIndex, 0) + (i + 1);
        if (menuCursor == i) {
          label = "{>}" + label + "{<}";
        }
        font.drawText(drawTarget, label,
          88, levelY,
          17);
        levelY += 12;
      }
      sprites[1].drawRegion(drawTarget, 14, 0,
        88, levelY, 0, 0, 0);
      drawBanner(getText(0, 27),
        getText(0, 24));
      return;
    }
    sprites[1].drawRegion(drawTarget, 13, 0,
      88, vertical - 10,
      0, 0, 0);
    for (int j = 0;
         j < menuItems[menuIndex].length;
         j++) {
      String label =
        getLabel(menuIndex, j);
      font.setStyle(0);
      if (menuCursor == j) {
        label = "{>}" + label;
      }
      if (menuItems[menuIndex][j] == 31) {
        label += ":";
        label += soundOn ? (getText(0, 29)) :
          getText(0, 30);
      }
      if (menuCursor == j) {
        label += "{<}";
      }
      font.drawText(drawTarget, label,
        88, vertical, 17);
      vertical += 12;
    }
    sprites[1].drawRegion(drawTarget, 14, 0,
      88, vertical, 0, 0, 0);
    if (!menuOpen) {
      drawStatusBar();
    }
  }

  /**
   * Up (16388, keys -1 or '2') adds count-1, which is one step back mod count; down (33024, keys
   * -2 or '8') adds 1. E.g. with 7 items, up from 0 gives 6.
   */
  private static void moveCursor(int count) {
    if (count <= 0) return;
    if (isKeyPressed(16388)) {
      menuCursor += count - 1;
      redrawNeeded = true;
    } else if (isKeyPressed(33024)) {
      menuCursor++;
      redrawNeeded = true;
    }
    menuCursor %= count;
  }

  /**
   * With commit true writes saveData to record 1, adding it if the store is empty; with false
   * reads record 1 into saveData when it exists. Errors are ignored.
   */
  public static void saveRecord(boolean commit) {
    try {
      RecordStore rs;
      rs = RecordStore.openRecordStore("/assassin.sav",
        true);
      if (rs.getNumRecords() <= 0) {
        if (!commit) {
          rs.closeRecordStore();
          return;
        }
        rs.addRecord(saveData, 0 /*offset*/,
          200 /*length*/);
      } else {
        if (commit) {
          rs.setRecord(1 /*record index*/,
            saveData /*data buffer*/,
            0 /*offset*/,
            200 /*length*/);
        } else {
          rs.getRecord(1 /*record index*/,
            saveData /*data buffer*/,
            0 /*offset*/);
        }
      }
      rs.closeRecordStore();
    } catch (Exception err) {}
  }

  /**
   * Digits '0' to '9' (character codes 48 to 57) map to bits 1 to 512, '#' to 1024, '*' to 2048,
   * and the negative platform codes to bits 4096 to 262144; other keys give 0.
   */
  private static int mapKeyCode(int code) {
    switch (code) {
    case -5:
      return 65536;
    case -202:
      return 131072;
    case -1:
      return 16384;
    case -2:
      return 32768;
    case -3:
      return 4096;
    case -4:
      return 8192;
    case -203:
      return 262144;
    case 49:
      return 2;
    case 50:
      return 4;
    case 51:
      return 8;
    case 52:
      return 16;
    case 53:
      return 32;
    case 54:
      return 64;
    case 55:
      return 128;
    case 56:
      return 256;
    case 57:
      return 512;
    case 48:
      return 1;
    case 35:
      return 1024;
    case 42:
      return 2048;
    default:
      return 0;
    }
  }

  // detects the key sequence 1, 0, 2, 6
  private static boolean cycleAction() {
    // Each matching key press moves to the next expected digit, and the fourth returns true and
    // starts over.
    if (isKeyPressed(actionMask)) {
      if (actionMask == 2) {
        actionMask = 1;
      } else if (actionMask == 1) {
        actionMask = 4;
      } else if (actionMask == 4) {
        actionMask = 64;
      } else if (actionMask == 64) {
        actionMask = 2;
        return true;
      }
    } else if (anyKeyHeld()) {
      // Any other key pressed in this frame starts the sequence over.
      actionMask = 2;
    }
    return false;
  }

  /**
   * Key callbacks only set bits; paint turns them into per-frame sets at the end of each frame.
   */
  protected final void keyPressed(int code) {
    keysPressed |= mapKeyCode(code);
    keysHeldAll |= keysPressed;
    keysDownAll |= keysPressed;
  }

  protected final void keyReleased(int code) {
    keysReleased |= mapKeyCode(code);
    keysDownAll &= ~keysReleased;
  }

  /**
   * True while the key is held since its press, until a frame passes after its release.
   */
  public static boolean isKeyDown(int mask) {
    return (keysHeldAll & mask) != 0;
  }

  /**
   * True in the frame after the key was pressed.
   */
  public static boolean isKeyPressed(int mask) {
    return (keysDown & mask) != 0;
  }

  /**
   * True in the frame after the key was released.
   */
  public static boolean isKeyReleased(int mask) {
    return (keysReleasedPrev & mask) != 0;
  }

  public static boolean anyKeyHeld() {
    return keysDown != 0;
  }

  /**
   * Clears all key masks, so keys held now only count again after a new press.
   */
  public static void resetInput() {
    keysDownAll = keysHeldAll = keysDown = keysReleasedPrev = keysPressed =
    keysReleased = 0;
  }

  /**
   * Loads all seven tracks up front from archive "/7" and marks nothing as playing.
   */
  private static void loadMusicData() {
    try {
      loadResource("/7");
      musicData = new byte[7][];

      for (int i = 0; i < 7; i++) {
        musicData[i] = readBlock(i);
      }

      closeResource();
      musicTrack = -1;
    } catch (Exception err) {
      err.printStackTrace();
    }
  }

  /**
   * Ignored while sound is off or the track is negative. While track 0, 1 or 2 is still playing,
   * any new request is ignored; otherwise the current player stops and the new track starts from
   * its bytes.
   */
  static void playMusic(int track) {
    if (!soundOn || track < 0) {
      return;
    }
    if (musicTrack < 3 && musicPlayer != null &&
      musicPlayer.getState() ==
        Player.STARTED) {
      return;
    }
    stopMusic();
    try {
      ByteArrayInputStream is =
        new ByteArrayInputStream(musicData[track]);
      musicPlayer =
        Manager.createPlayer(is,
          "audio/midi");
      musicPlayer.start();
    } catch (Exception ex) {}
    // Recorded even if creating the player failed.
    musicTrack = track;
  }

  /**
   * Only acts when a track is recorded and a player exists.
   */
  private static void stopMusic() {
    if (musicTrack >= 0 && musicPlayer != null) {
      musicPlayer.close();
      musicPlayer = null;
      musicTrack = -1;
    }
  }
}
