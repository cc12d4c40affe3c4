import javax.microedition.lcdui.Graphics;

/**
 * Holds the game's shared state as static arrays of fixed-width records and static helpers that
 * fill, query and clear them; most record arrays are built by a load or init routine and dropped
 * again by a matching clear routine.
 */
public class GameScreen extends GameEngine {

  public static boolean fastMode;
  public static boolean invincible;
  static boolean needsRedraw2;
  static int score;
  static int combo;
  static boolean active2;
  static boolean hitFlag;
  static boolean gameOver;

  private static int[] menuItemIds;
  private static int[] entityXs = new int[20];
  private static int bitmapSlot;
  static int exitCode;
  private static int[] codeTable = {32, 36, 37, 38, 39};
  private static int[] menuOptionsD;
  private static int[] hitBoxes;
  static int armor;
  static int comboCount;
  static int bulletCount;

  static int bestTime;
  static int[] colCounts;
  public static int[] itemScores;
  static short[] enemyShorts;
  static final int[] palette;
  // parameter buffer handed to LevelUpdater.traceMove()
  static int[] boundsBuf;

  public static int menuCols;
  public static int fontWidth;
  public static int fontHeight;
  static final int maxEntries;
  static int[] blockXs;
  // 14 ints per slot
  static int[] slotTable;
  static TileMap[] slotEffects;
  private static byte[] blockBytes;
  static short[] blockShorts;
  private static int blockCount;
  private static int blockLimit;
  static short[] nodeGrid;
  private static byte[] itemFileIds;
  public static short[] ammoShorts;
  private static short[] ammoGrid;
  private static int bossTimer;
  private static int bossCount;
  public static int chainLength;
  static int chainTimer;
  static int chainBonus;
  public static int itemCount;
  static short[] enemyNodes;
  static short[] enemyGrid;
  static int enemyCount;
  static int nameCursor;
  static short[] enemyBounds;
  static int ceilingY;
  public static Sprite[] sprites;
  public static byte[] levelTable;
  static int levelIndex;
  static int bombCount;
  static Actor player2;
  static int bossPhase;
  static int blinkFrames;
  public static byte[][][] mapData;
  public static short[] actorTypes;
  public static short[] actorState;
  public static int[][] actorPaths;
  public static TileMap[] actorSprites;
  public static int[] actorIds;
  public static int[] actorPos;
  public static int[] actorFlags;
  public static boolean playerLocked;
  public static boolean loadingLevel;
  public static boolean mapReady;
  public static boolean inputLocked;
  public static boolean mapScrolling;
  public static boolean blinkOn;
  static int bombs;
  static int bombsMax;
  static int dialogId;
  static short[] dialogText;
  static int listOffset;
  static int listMax;
  private static int pickupIndex;
  public static int fadeMode;
  public static int fadeAlpha;
  private static byte[] animFileIds;
  // 14 shorts per entry
  public static short[] enemyData;
  public static short[] visibleEnemies;
  public static int scoreC;
  static int bonusCount;
  static int scrollY;
  static int waveDelay;
  static int lastWave;

  // 13 shorts per entry
  static short[] projectiles;
  private static int projCols;
  private static int projRows;
  static short[] projGrid;
  static int accumulator;

  static byte[][] enemyTables;
  static boolean gridVisible;
  static Sprite[] fonts;

  /**
   * blockXs is filled from the slot's sprite at its pixel position, then the slot's points,
   * velocity and that box are packed into boundsBuf for traceMove. A nonzero trace result
   * overwrites offset 10, so it replaces the packed enemyTables column and row that steerActor and
   * advanceFrame read.
   */
  static boolean attemptStep(int base, int index) {
    fillTileArea(slotEffects[index], blockXs, toPixel(slotTable[base + 4]),
        toPixel(slotTable[base + 5]));
    boundsBuf[0] = slotTable[base + 6];
    boundsBuf[1] = slotTable[base + 7];
    boundsBuf[2] = slotTable[base + 4];
    boundsBuf[3] = slotTable[base + 5];
    boundsBuf[4] = slotTable[base + 8];
    boundsBuf[5] = slotTable[base + 9];
    boundsBuf[6] = blockXs[0];
    boundsBuf[7] = blockXs[1];
    boundsBuf[8] = blockXs[2];
    boundsBuf[9] = blockXs[3];
    int traced;
    if ((traced = LevelUpdater.traceMove()) != 0) {
      slotTable[base + 10] = traced;
      return true;
    }
    return false;
  }

  /**
   * Copies boundsBuf[2] and [3] back into the slot's position and stops its velocity.
   */
  static void resetEntityBounds(int base) {
    slotTable[base + 4] = boundsBuf[2];
    slotTable[base + 5] = boundsBuf[3];
    slotTable[base + 8] = 0;
    slotTable[base + 9] = 0;
  }

  static boolean hitsPlayer() {
    return playerCollides(player2);
  }

  /**
   * overlaps takes a position and size for each box, so blockXs is read as two corners: 0 and 1
   * one corner, 2 and 3 the other.
   */
  static boolean playerCollides(Actor actor) {
    return overlaps(actor.boundsTop, actor.boundsLeft, actor.boundsBottom - actor.boundsTop,
        actor.boundsRight - actor.boundsLeft, blockXs[0], blockXs[1],
        blockXs[2] - blockXs[0], blockXs[3] - blockXs[1]);
  }

  /**
   * Walks the 14-int slots and returns on the first occupied one whose box touches the actor;
   * later slots are not tested.
   */
  static boolean checkHits(Actor actor) {
    int base = 0;
    int index = 0;
    while (base < slotTable.length) {
      if (slotTable[base + 3] != -1) {
        int x1 = toPixel(slotTable[base + 4]);
        int y1 = toPixel(slotTable[base + 5]);
        int x2 = toPixel(slotTable[base + 6]);
        int y2 = toPixel(slotTable[base + 7]);
        // The box spans both points in whichever order they lie; for x1 10 and x2 4 it starts at 4
        // with width 6.
        int left = x1 < x2 ? x1 : x2;
        int top = y1 < y2 ? y1 : y2;
        int dw;
        int w = Math.abs(dw = x1 - x2);
        int dh;
        int h = Math.abs(dh = y1 - y2);
        if (overlaps(actor.boundsTop, actor.boundsLeft, actor.boundsBottom
            - actor.boundsTop,
            actor.boundsRight - actor.boundsLeft, left, top, w, h)) {
          // Only a kind-1 slot, touched while the actor is in action 8, state 10 and has a
          // linkSlot, switches to animation 102 and stops moving.
          if (slotTable[base + 3] == 1 && actor.action == 8
              && actor.state == 10 && actor.linkSlot != -1) {
            slotEffects[index].setAnim(102, 1);
            slotTable[base + 8] = 0;
            slotTable[base + 9] = 0;
          }
          return true;
        }
      }
      base += 14;
      index++;
    }
    return false;
  }

  /**
   * Once this runs, every slot routine reads null arrays until the arrays are built again.
   */
  static void releaseSprites() {
    for (int i = 0; i < slotEffects.length; i++) {
      slotEffects[i] = null;
    }
    slotEffects = null;
    slotTable = null;
    blockXs = null;
  }

  /**
   * Slot coordinates are made screen-relative by subtracting the scroll, and the angle to the
   * player is snapped down to a multiple of 16.
   */
  static void steerActor(int base, int index) {
    int tileX = TileMap.viewInfo[0][12];
    int tileY = TileMap.getScrollY(0);
    int offX = toPixel(slotTable[base + 4]) - tileX;
    int offY = toPixel(slotTable[base + 5]) - tileY;
    int playerX = toPixel(player2.posX);
    int playerY = toPixel(player2.posY);
    int sector;
    int target = (sector = toPixel(angleToIndex(playerX - offX, playerY - offY)) / 16)
        << 4;
    int col = slotTable[base + 10] & 0xFFFF;
    int row = slotTable[base + 10] >> 16;
    int speed = enemyTables[col][row] & 255;
    TileMap tile;
    // The current heading is recovered from the sprite's baseY: (baseY minus the animation base at
    // row+2) times 16, which mirrors how the heading is turned back into an animation below.
    int current = (tile = slotEffects[index]).baseY
        - enemyTables[col][row + 2] << 4;
    // turn one 16-step towards the player
    if (target != current) {
      int next;
      // The sign of orientation tells on which side of the current heading line the player lies.
      // Only one 16-unit step is taken per call, so a heading of 32 becomes 48 or 16 even when the
      // target is further away.
      if (orientation(offX, offY,
          offX + toPixel(speed * toFixed(current)),
          offY + toPixel(speed * toFixed(FULL_TURN - current)), playerX,
          playerY) < 0) {
        next = current + 16;
      } else {
        next = current - 16;
      }
      target = (next + 256) % 256;
    }
    // Velocity uses the low byte at row as speed, with x from toFixed(heading) and y from
    // toFixed(FULL_TURN - heading).
    slotTable[base + 8] = speed * toFixed(target);
    slotTable[base + 9] = speed * toFixed(FULL_TURN - target);
    setSpriteAction(index, enemyTables[col][row + 2] + target / 16);
  }

  private static void setSpriteAction(int index, int action) {
    slotEffects[index].setAnim(action, -1);
  }

  /**
   * The slot timer gathers frameDelta until it reaches the table value at row+4 times 100; for a
   * value of 5 that is 500. The timer then drops to 0, discarding any excess, and the method
   * reports true once.
   */
  static boolean advanceFrame(int base) {
    int col = slotTable[base + 10] & 0xFFFF;
    int row = slotTable[base + 10] >> 16;
    slotTable[base] += frameDelta;
    if (slotTable[base] >= enemyTables[col][row + 4] * 100) {
      slotTable[base] = 0;
      return true;
    }
    return false;
  }

  /**
   * One 240 by 320 cell per screen plus one; a map 500 wide gives 500/240+1 = 3 columns.
   */
  static void initGrid2() {
    blockCount = TileMap.viewInfo[0][4] / 240 + 1;
    blockLimit = TileMap.viewInfo[0][5] / 320 + 1;
    nodeGrid = createGrid(blockCount, blockLimit, 240, 320);
  }

  static void loadLevelPath() {
    // -1 in blockBytes marks a level with no path data.
    if (blockBytes[levelIndex] == -1) {
      return;
    }
    loadResource("/17");
    byte[] bs = readEntry(blockBytes[levelIndex]);
    releaseResource();
    int src = 0;
    int dst = 0;
    // 8-byte records unpacked into 7-short slots
    blockShorts = new short[bs.length / 8 * 7];
    while (src < bs.length) {
      short x = readShort(bs, src);
      short y = readShort(bs, src + 2);
      blockShorts[dst + 3] = (short) x;
      blockShorts[dst + 4] = (short) y;
      blockShorts[dst + 5] = readShort(bs, src + 4);
      blockShorts[dst + 6] = readShort(bs, src + 6);
      blockShorts[dst + 5] = (short) blockShorts[dst + 5];
      insertCell(nodeGrid, blockShorts, dst,
          cellIndex(nodeGrid, blockShorts[dst + 3], blockShorts[dst + 4]));
      src += 8;
      dst += 7;
    }
  }

  static void clearPathData() {
    nodeGrid = null;
    blockShorts = null;
  }

  /**
   * Gathers nodes from the grid cell at (x, y) and returns the chosen node's offset into
   * blockShorts, or -1 when none qualifies. The candidate offsets are read from enemyShorts.
   */
  static int findNearestNode(int x, int y) {
    int count = collectCellItems(nodeGrid, x, y, x, y, blockShorts);
    short best = -1;
    int bestDist = 65535;
    for (int n = 0; n < count; n++) {
      short node = enemyShorts[n];
      short nodeX = blockShorts[node + 3];
      short nodeY = blockShorts[node + 4];
      short checkY = nodeY;
      short checkX = nodeX;
      int screenX = nodeX - TileMap.viewInfo[0][12];
      int screenY = checkY - TileMap.getScrollY(0);
      // Nodes off the current 240 by 320 view are ignored.
      if ((screenX >= 0 && screenX < 240 && screenY >= 0 && screenY < 320 ? 1 : 0) != 0) {
        int dist = (x - nodeX < 0 ? -(x - nodeX) : x - nodeX)
            + (y - nodeY < 0 ? -(y - nodeY) : y - nodeY);
        // The first visible node is taken. A later one replaces it if it is closer and not below
        // y, or if the kept node is below y and this one is not. Nodes at or above y are therefore
        // favoured over nearer ones below.
        if (best == -1 || dist < bestDist && nodeY <= y
            || blockShorts[best + 4] > y && nodeY <= y) {
          best = node;
          bestDist = dist;
        }
      }
    }
    return best;
  }

  public static void loadItems() {
    chainTimer = 0;
    chainBonus = 0;
    // An id of -1 or an empty entry leaves ammoShorts and ammoGrid as they were.
    loadResource("/11");
    if (itemFileIds[levelIndex] == -1) {
      releaseResource();
      return;
    }
    byte[] bs;
    if ((bs = readEntry(itemFileIds[levelIndex])).length == 0) {
      releaseResource();
      return;
    }
    // 13-byte records unpacked into 12-short slots
    ammoShorts = new short[bs.length / 13 * 12];
    int mapW = TileMap.viewInfo[0][4];
    int mapH = TileMap.viewInfo[0][5];
    bossTimer = mapW / 240 + 1;
    bossCount = mapH / 320 + 1;
    // The column and row counts of this grid are kept in bossTimer and bossCount.
    ammoGrid = createGrid(bossTimer, bossCount, 240, 320);
    int dst = 0;
    int src = 0;
    while (dst < ammoShorts.length) {
      ammoShorts[dst + 3] = readShort(bs, src);
      ammoShorts[dst + 4] = readShort(bs, src + 2);
      ammoShorts[dst + 5] = (short) bs[src + 4];
      ammoShorts[dst + 6] = readShort(bs, src + 5);
      int spanA = readShort(bs, src + 7) * 40 << 1;
      ammoShorts[dst + 7] = (short) spanA;
      int spanB = readShort(bs, src + 9) * 40 << 1;
      ammoShorts[dst + 8] = (short) spanB;
      ammoShorts[dst + 9] = (short) (bs[src + 11] & 255);
      ammoShorts[dst + 10] = (short) (bs[src + 12] & 255);
      ammoShorts[dst + 11] = (short) (spanA + spanB);
      insertCell(ammoGrid, ammoShorts, dst,
          cellIndex(ammoGrid, ammoShorts[dst + 3], ammoShorts[dst + 4]));
      dst += 12;
      src += 13;
    }
    releaseResource();
  }

  public static void clearItems() {
    ammoShorts = null;
    visibleEnemies = null;
  }

  public static void findItemAt(int x, int y) {
    // Only the number of items in the cell at (x, y) is kept, in chainLength.
    chainLength = collectCellItems(ammoGrid, x, y, x, y, ammoShorts);
  }

  /**
   * The ids -1, -2 and -3 are passed through unchanged. Otherwise records are walked: type-43
   * records take 16 bytes and are not counted, the rest take 10 bytes with the id at byte 2, and
   * the result grows by 4 per counted record. Entries [id 9][type 43][id 7] searched for 7 give 4.
   */
  static int findEntryIndex(byte[] bs, int id) {
    if (id == -1) {
      return -1;
    }
    if (id == -2) {
      return -2;
    }
    if (id == -3) {
      return -3;
    }
    int pos = 0;
    int idx = 0;
    while (pos < bs.length) {
      // entries of type 43 are 16 bytes long and not counted
      if (readShort(bs, pos) == 43) {
        pos += 16;
        continue;
      }
      if (readShort(bs, pos + 2) == id) {
        return idx;
      }
      pos += 10;
      idx += 4;
    }
    return -1;
  }

  static void clearEnemyData() {
    enemyNodes = null;
    enemyGrid = null;
    enemyBounds = null;
  }

  /**
   * Enemy nodes are boxes centred on offsets 4 and 5, sized by offsets 8 and 9. They are tested
   * against a box of the player's size placed at (x+dx, y+dy). count must come from the
   * enemyShorts list the caller just collected.
   */
  static int findEnemyHit(int x, int y, int dx, int dy, int count) {
    int pw = player2.boundsBottom - player2.boundsTop;
    int ph = player2.boundsRight - player2.boundsLeft;
    for (int n = 0; n < count; n++) {
      short node = enemyShorts[n];
      short nodeW = enemyNodes[node + 8];
      short nodeH = enemyNodes[node + 9];
      if (overlaps(enemyNodes[node + 4] - nodeW / 2, enemyNodes[node + 5] - nodeH / 2, nodeW, nodeH,
          x + dx, y + dy, pw, ph)) {
        return node;
      }
    }
    return -1;
  }

  public static int getLevelByte(int offset) {
    // Four bytes per level; level 2, offset 1 reads index 9.
    return levelTable[(levelIndex << 2) + offset];
  }

  /**
   * acquireActor and the other actor-slot methods need these arrays built again after this.
   */
  public static void resetActors() {
    playerLocked = false;
    mapScrolling = false;
    blinkOn = false;
    mapData = null;
    actorTypes = null;
    actorState = null;
    actorPaths = null;
    actorSprites = null;
    actorIds = null;
    actorPos = null;
    actorFlags = null;
  }

  public static int keyCodeToSlot(int keyCode) {
    switch (keyCode) {
      case 101:
      case 103:
      case 105:
        return 4;
      case 102:
        return 2;
      case 104:
        return 3;
      case 106:
      case 107:
      case 108:
      case 110:
      case 111:
        return 1;
      case 112:
      case 113:
        return 8;
      default:
        return 0;
    }
  }

  /**
   * State -2 marks the actor as restarted. Input stays locked and the per-run counters are cleared
   * before the scene is reset.
   */
  public static void restartActor(int index) {
    playerLocked = false;
    actorState[index] = -2;
    inputLocked = true;
    mapScrolling = false;
    mapReady = false;
    bestTime = -1;
    comboCount = 0;
    bulletCount = 0;
    LevelUpdater.resetScene();
    // Only actor type 19 in level 4 sets exit code 2 and shows status 21.
    if (actorTypes[index] == 19 && levelIndex == 4) {
      exitCode = 2;
      showStatus(21, 1, false);
      handleInput(true);
      gridVisible = true;
    }
    setSoftKeyLabels(-2, -1, false);
  }

  public static int indexOfActorType(int type) {
    for (int i = 0; i < actorTypes.length; i++) {
      if (actorTypes[i] == type) {
        return i;
      }
    }
    return -1;
  }

  /**
   * The value is built from the last two bytes of the first array in mapData[i].
   */
  public static int getSpriteSize(int i) {
    byte[][] levelData;
    byte[] header;
    return ((header = (levelData = mapData[i])[0])[header.length - 2] & 255)
        + ((header[header.length - 1] & 255) << 8);
  }

  /**
   * An id that is already bound returns its existing sprite, and sheet0 is then ignored, so an id
   * never holds two slots. Otherwise the first free slot (id -1) is bound to sprites[sheet0] with
   * its flags cleared; null means every slot is taken.
   */
  public static TileMap acquireActor(int id, int sheet0) {
    for (int slot = 0; slot < actorIds.length; slot++) {
      if (actorIds[slot] == id) {
        return actorSprites[slot];
      }
    }
    int sheet = sheet0;
    int actorId = id;
    for (int slot2 = 0; slot2 < actorIds.length; slot2++) {
      if (actorIds[slot2] == -1) {
        actorIds[slot2] = actorId;
        actorSprites[slot2].bindSprite(sprites[sheet]);
        actorFlags[slot2] = 0;
        return actorSprites[slot2];
      }
    }
    return null;
  }

  public static int indexOfActorId(int id) {
    for (int i = 0; i < actorIds.length; i++) {
      if (actorIds[i] == id) {
        return i;
      }
    }
    return -1;
  }

  public static void setActorPos(int slot, int x, int y) {
    // actorPos interleaves x and y, two ints per slot.
    actorPos[slot << 1] = x;
    actorPos[(slot << 1) + 1] = y;
  }

  /**
   * Moves by the remaining distance divided by the steps left, so the motion is linear and lands
   * on the target when done equals span. From 0 to 100 with span 4: +20 at done 0, then 80/4 = +20
   * at done 1. done must stay at or below span, or the divisor reaches zero.
   */
  public static void easeActorPos(int slot, int targetX, int targetY, int span,
                                  int done) {
    actorPos[slot << 1] += (targetX - actorPos[slot << 1])
        / (span - done + 1);
    actorPos[(slot << 1) + 1] +=
        (targetY - actorPos[(slot << 1) + 1]) / (span - done + 1);
  }

  public static void updateActorSprite(int slot) {
    TileMap tile = actorSprites[slot];
    // World positions become view positions by subtracting the scroll. Bit 29 (536870912) of the
    // flags freezes the animation.
    int localX = actorPos[slot << 1] - TileMap.viewInfo[0][12];
    int localY = actorPos[(slot << 1) + 1] - TileMap.getScrollY(0);
    int x = localX;
    TileMap tile2 = tile;
    tile.posX = x;
    tile2.posY = localY;
    if ((actorFlags[slot] & 536870912) == 0) {
      actorSprites[slot].advance(frameDelta);
    }
  }

  /**
   * A true value for off clears the flag bits; otherwise they are set. Bit 0 is mapped to sprite
   * flags 2 or 0 on every call.
   */
  public static void setActorFlag(int slot, int flag, boolean off) {
    if (!off) {
      actorFlags[slot] |= flag;
    } else {
      actorFlags[slot] &= ~flag;
    }
    if ((actorFlags[slot] & 1) == 0) {
      actorSprites[slot].setFlags(0);
      return;
    }
    actorSprites[slot].setFlags(2);
  }

  /**
   * Frees only the first slot bound to id and resets its sprite for reuse.
   */
  public static void releaseActor(int id) {
    for (int slot = 0; slot < actorIds.length; slot++) {
      if (actorIds[slot] == id) {
        actorIds[slot] = -1;
        actorFlags[slot] = 0;
        actorSprites[slot].reset();
        return;
      }
    }
  }

  static void openMenu(int bombBase, int maxBombs, int dialog) {
    loadingLevel = true;
    blinkOn = true;
    blinkFrames = 2;
    // The text id is bombBase+76, so the -1 test below fails only for bombBase -77, and dialogText
    // then keeps its earlier layout.
    GameScreen.bombs = bombBase + 76;
    GameScreen.bombsMax = maxBombs;
    GameScreen.dialogId = dialog;
    Sprite sheet = fonts[1];
    if (GameScreen.bombs != -1) {
      int bombsId;
      GameScreen.dialogText = sheet.layoutText(getText(bombsId = GameScreen.bombs), 232);
    }
    listOffset = 0;
    short[] text = GameScreen.dialogText;
    int lineHeight = 52;
    short[] lines = text;
    Sprite sheet2 = sheet;
    short first = lines[0];
    // listMax is capped at the line count held in lines[0]. For 4 lines, width 10 and spacing 3:
    // 4*52/(40+9) = 4.
    listMax = Math.min(first, first * 52 / (sheet2.getWidth() * first
        + sheet2.getSpacing() * (first - 1)));
    setSoftKeyLabels(8, 5, false);
  }

  /**
   * text is the body text id and y+50 the label id. listOffset and listMax, set by openMenu,
   * choose the visible lines.
   */
  static void drawDialog(int text, int y) {
    Sprite sheet = fonts[2];
    if (GameScreen.bombs != -1) {
      int bombsId;
      GameScreen.dialogText = fonts[1].layoutText(getText(bombsId = GameScreen.bombs), 232);
      int panelH = 81;
      int panelW = 240;
      int panelY = 29;
      int unusedFlag = 0;
      // The panel background fills the 240-wide band from y 29 to 110.
      screen.setColor(11908533);
      screen.fillRect(0, 29, 240, 81);
    }
    if (bombsMax != -1) {
      sheet.setShadow(1);
      Graphics gfx = screen;
      int labelId;
      String label = getText(labelId = y + 50);
      Graphics graphics = gfx;
      Sprite sheet2 = sheet;
      // The label's right edge sits at x 203. setTextLine measures it into Sprite.textWidth, so
      // the rule from x 55 stops 3 pixels before the label.
      sheet.drawText(graphics, label, 203, 85, 24, true);
      sheet.setShadow(0);
      screen.setColor(851708);
      int lineId;
      String line = getText(lineId = y + 50);
      Sprite sheet3 = sheet;
      sheet.setTextLine(line, null);
      drawLine(55, 95, 203 - Sprite.textWidth - 3, 95);
    }
    // pickupIndex counts down by frameDelta and restarts at 100 once it falls below -100.
    if ((pickupIndex -= frameDelta) < -100) {
      pickupIndex = 100;
    }
    Sprite sheet4 = fonts[1];
    if (text == -1) {
      return;
    }
    Graphics gfx2 = screen;
    int textIndex;
    String body = getText(textIndex = text);
    short[] dialog = GameScreen.dialogText;
    int offset = listOffset;
    int maxLines = listMax;
    int startLine = offset;
    short[] lines = dialog;
    String bodyText = body;
    Graphics graphics2 = gfx2;
    Sprite sheet5 = sheet4;
    sheet4.drawTextArea(graphics2, bodyText, lines, 6, 35, startLine, maxLines, 20, -1);
  }

  public static void resetFade() {
    fadeMode = 0;
    fadeAlpha = 0;
  }

  /**
   * Modes 0 and 3 start fully clear (alpha 0); every other mode starts at 255.
   */
  public static void setFadeMode(int mode) {
    fadeMode = mode;
    if (fadeMode != 3 && fadeMode != 0) {
      fadeAlpha = 255;
      return;
    }
    fadeAlpha = 0;
  }

  public static void loadSpriteSheet() {
    loadResource("/12");
    if (animFileIds[levelIndex] != -1) {
      byte[] bs;
      // 12-byte records unpacked into 14-short slots
      enemyData = new short[(bs = readEntry(animFileIds[levelIndex])).length
          / 12 * 14];
      visibleEnemies = new short[bs.length / 12];
      int dst = 0;
      int src = 0;
      while (dst < enemyData.length) {
        enemyData[dst + 3] = readShort(bs, src);
        enemyData[dst + 4] = readShort(bs, src + 2);
        enemyData[dst + 13] = readShort(bs, src + 10);
        enemyData[dst + 5] = (short) (enemyData[dst + 3] + toPixel(
            toFixed(64) * enemyData[dst + 13]));
        enemyData[dst + 6] = (short) (enemyData[dst + 4]
            + toPixel(toFixed(FULL_TURN - 64) * enemyData[dst + 13]));
        // Bytes 4 to 9 are stored signed in offsets 7 to 12, and offset 13 takes the short at byte
        // 10.
        enemyData[dst + 7] = (short) bs[src + 4];
        enemyData[dst + 8] = (short) bs[src + 5];
        enemyData[dst + 9] = (short) bs[src + 6];
        enemyData[dst + 10] = (short) bs[src + 7];
        enemyData[dst + 11] = (short) bs[src + 8];
        enemyData[dst + 12] = (short) bs[src + 9];
        enemyData[dst + 13] = readShort(bs, src + 10);
        dst += 14;
        src += 12;
      }
      bonusCount = 0;
      scrollY = 0;
    }
    releaseResource();
  }

  public static void clearEnemies() {
    enemyData = null;
    visibleEnemies = null;
  }

  /**
   * Keeps the offsets of enemies whose y lies from their offset-13 height above y to 320 below it,
   * and whose x lies within 260 of x in either direction. For x 100 that is -160 to 360. The count
   * goes to scoreC.
   */
  public static void collectVisibleEnemies(int x, int y) {
    scoreC = 0;
    for (short idx = 0; idx < enemyData.length; idx += 14) {
      if (enemyData[idx + 4] <= y + 320 && enemyData[idx + 4] >= y
          - enemyData[idx + 13] && enemyData[idx + 3] <= x + 240 + 20
          && enemyData[idx + 3] >= x - 240 - 20) {
        visibleEnemies[scoreC] = idx;
        scoreC++;
      }
    }
  }

  public static boolean tryEnterEnemy(int slot) {
    Sprite sheet;
    (sheet = sprites[18]).drawFrame(Actor.hitBox, enemyData[slot + 7], 0,
        enemyData[slot + 5], enemyData[slot + 6], 0);
    TileMap anim;
    // The player lands only when touching that box, when its previous pixel y is not below the
    // platform row (offset 6), and when it is in one of the listed states. State 10 counts only
    // while its animator has frames.
    if (overlaps(player2.boundsTop, player2.boundsLeft, player2.boundsBottom
            - player2.boundsTop,
        player2.boundsRight - player2.boundsLeft, Actor.hitBox[0], Actor.hitBox[1],
        Actor.hitBox[2] - Actor.hitBox[0], Actor.hitBox[3] - Actor.hitBox[1])
        && toPixel(player2.prevY) <= enemyData[slot + 6]
        && (player2.state == 11 || player2.state == 5
        || player2.state == 0
        || player2.state == 10 && (anim = player2.animator).frameCount != 0
        || player2.state == 7 || player2.state == 9 || player2.state == 17
        || player2.state == 18 || player2.state == 4
        || player2.state == 3 || player2.state == 2)) {
      // cursorA is captured only on the first landing, not when moving from one platform to
      // another.
      if (player2.platformSlot == -1) {
        Actor.cursorA = enemyData[slot + 5];
      }
      player2.setAction(1);
      player2.setAction(14);
      player2.platformSlot = slot;
      int row;
      // The player is placed one row under offset 6, shifted into the 8-bit fixed-point form that
      // posY uses.
      player2.posY = (row = enemyData[slot + 6] + 1) << 8;
      return true;
    }
    return false;
  }

  static void initProjectiles() {
    startWave(0);
    int mapW = TileMap.viewInfo[0][4];
    int mapH = TileMap.viewInfo[0][5];
    projCols = mapW / 240 + 1;
    projRows = mapH / 320 + 1;
    projGrid = createGrid(projCols, projRows, 240, 320);
    // 2080 shorts give 160 entries of 13, all set to -1 so that none looks pending.
    projectiles = new short[2080];
    int length = projectiles.length;
    int sentinel = -1;
    short[] cells = projectiles;
    int count = length;
    int start = 0;
    short[] target = cells;
    int n = start;
    for (; n < count; n++) {
      target[n] = (short) sentinel;
    }
  }

  static void clearProjectiles() {
    projectiles = null;
    projGrid = null;
  }

  /**
   * Entries whose offset 3 is 0 and offset 7 is -1 get offset 7 reset to 0.
   */
  static void clearProjectileFlags() {
    for (int i = 0; i < projectiles.length; i += 13) {
      if (projectiles[i + 7] == -1 && projectiles[i + 3] == 0) {
        projectiles[i + 7] = 0;
      }
    }
  }

  static boolean hasPendingProjectile() {
    for (int i = 0; i < projectiles.length; i += 13) {
      if (projectiles[i + 3] == 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * A kind byte of 0 asks for a random kind. Kinds 3 to 6 map to directions 1, 0, 2 and 3;
   * anything else gives -1.
   */
  static int spawnFromEntry(byte[] bs, int pos, int xOffset) {
    int kind = bs[pos + 5] == 0 ? randomInt(0, 3) : (int) bs[pos + 5];
    int dir = -1;
    switch (kind) {
      case 3:
        dir = 1;
        break;
      case 4:
        dir = 0;
        break;
      case 5:
        dir = 2;
        break;
      case 6:
        dir = 3;
        break;
      default:
        break;
    }
    accumulator++;
    // With bombCount at 1 the shot uses the second-to-last sprite sheet; otherwise it uses sheet
    // 5.
    if (bombCount == 1) {
      spawnShot(0, readShort(bs, pos + 1),
          readShort(bs, pos + 3) + xOffset, sprites.length - 2,
          kind, dir);
    } else {
      spawnShot(0, readShort(bs, pos + 1),
          readShort(bs, pos + 3) + xOffset, 5,
          kind, dir);
    }
    // Each record takes 6 bytes, so the caller advances its read position by this value.
    return 6;
  }
}
