/*
 * Runs one game screen: playback of track records that drive two animated TileMaps and a six-slot
 * hotspot table, result and best-score panels, and a scrolling text screen. It also has a uniform
 * spatial grid of 240x320 cells that keeps intrusive doubly linked lists, either of nodes stored
 * in a short array or of Actors, plus geometry and viewport helpers. initTracks must run before
 * track playback, and updateTracks does nothing while frameShorts is null. collectCells writes
 * matching cell offsets into bulletShorts, which collectCellItems and collectObjects then walk, so
 * each query overwrites the previous one. Phase handlers follow a 0 init, 1 update, 2 draw, 3
 * leave protocol.
 */
import javax.microedition.lcdui.Image;

public class GameScreen extends GameEngine {
    static int mode;
    static boolean busy;
    static int score;
    static int scrollOffset2;
    static int combo;
    static boolean flashing;
    static boolean active2;
    static int[] menuCursors = new int[7];
    private static int bufferIndex;
    static int exitCode;
    // Text ids; the high bit is a flag and is masked off before lookup
    static int[] keyCodesC = {51, -2147483596, -2147483595, -2147483589, -2147483593, -2147483592, -2147483591, -2147483590};
    static boolean needsRedraw2;
    static short[] frameShorts;
    static TileMap[] playerSprites;
    static int[] playerSlots;
    /**
     * For each of the two tracks, the frameShorts index of the record it is playing, or -1 when
     * the track is free; playerSlots is 0 while a track plays and 2 once it has ended.
     */
    static int[] colCounts;
    /**
     * Base animation per track: the start animation is one below it and the end animation one
     * above it.
     */
    static int[] levelOffsets;
    public static int cursorIndex;
    public static boolean cursorVisible;
    public static int labelMask;
    public static int releaseCount;
    public static int cursorY;
    public static boolean bossFlag;
    private static int[] itemTypes;
    private static int itemCount;
    public static int[] itemScores;
    private static int panelState;
    static int fadeLevel;
    static int coinsSpent;
    static int flashTimer;
    private static int[] bestScores;
    private static short[] bulletShorts;
    static short[] enemyShorts;
    static Actor[] effectSprites;
    static int scrollTargetX;
    static int scrollTargetY;
    public static int menuRows;
    public static Sprite[] sprites;
    static int levelIndex;
    static int bombCount;
    static Actor player2;
    static int effectTimer;
    static short[] dialogText;
    static int coins;
    // Six hotspot slots of five ints each: row, column, 0, time, key
    static int[] hotspots;
    private static Image[] iconImages;
    static Sprite[] fonts;
    private static String currentText;
    static int iconCount;
    static boolean needsRedraw;

    /**
     * Builds both tracks as free, with base animation 4, on sprites[17], so the sprites must be
     * loaded before this runs.
     */
    static void initTracks() {
        colCounts = new int[2];
        playerSlots = new int[2];
        playerSprites = new TileMap[2];
        levelOffsets = new int[2];
        for (int i = 0; i < 2; i++) {
            colCounts[i] = -1;
            playerSlots[i] = -1;
            playerSprites[i] = new TileMap();
            levelOffsets[i] = 4;
            playerSprites[i].setSprite(sprites[17]);
        }
    }

    /**
     * Frees both tracks and drops frameShorts and playerSprites, so updateTracks returns early
     * afterwards and initTracks must run again before the tracks are reused.
     */
    static void resetTracks() {
        for (int i = 0; i < 2; i++) {
            colCounts[i] = -1;
            playerSlots[i] = -1;
        }
        frameShorts = null;
        playerSprites = null;
    }

    /**
     * Index -1 ends every active track by switching it to its end animation. Any other index is a
     * record of six shorts: row, column, command, info, new key, current key. The index itself is
     * passed as the first argument so command 2 can remember where the record lives.
     */
    static void updateTracks(int index) {
        if (frameShorts == null) return;
        if (index == -1) {
            for (int i = 0; i < 2; i++) {
                if (colCounts[i] != -1) {
                    playerSlots[i] = 2;
                    playerSprites[i].setAnimation(levelOffsets[i] + 1, 1);
                }
            }
            return;
        }
        runTrackCommand(index, frameShorts[index], frameShorts[index + 1], frameShorts[index + 2], frameShorts[index + 3], frameShorts[index + 4], frameShorts[index + 5]);
    }

    /**
     * Dispatches one track record by its command field; unknown commands are ignored.
     */
    static void runTrackCommand(int newValue, int newlevel, int curentlevel, int command, int Info1, int NewKey, int curentKey) {
        switch (command) {
            case -1:
                // A set current key hides that cursor and skips the hotspot search; otherwise the
                // first slot holding the new key is cleared to all -1.
                if (curentKey != -1) {
                    hideCursor(curentKey);
                    return;
                }
                if (NewKey != -1) {
                    int keyValue = NewKey;
                    for (int slot = 0; slot < 6; slot++) {
                        if (hotspots[slot * 5 + 4] == keyValue) {
                            hotspots[slot * 5] = -1;
                            hotspots[slot * 5 + 1] = -1;
                            hotspots[slot * 5 + 2] = -1;
                            hotspots[slot * 5 + 3] = -1;
                            hotspots[slot * 5 + 4] = -1;
                            break;
                        }
                    }
                }
                return;
            // Stores a hotspot of row, column, time and key. An exact duplicate of key, row and
            // column resets both candidate slots, so nothing is stored twice. A free slot, marked
            // by row -1, takes priority.
            case 0:
                int keyValue2 = NewKey;
                int NewTime = Info1;
                int NewRow = newlevel;
                int NewColumn = curentlevel;
                int NewValue = GameEngine.toTileColumn(player2.posX);
                int indexInsert = -1;
                int indexRemove = -1;
                int maxTime = 0;
                for (int slot = 0; slot < 6; slot++) {
                    if (hotspots[slot * 5 + 4] == keyValue2 && hotspots[slot * 5] == NewRow && hotspots[slot * 5 + 1] == NewColumn) {
                        indexInsert = -1;
                        indexRemove = -1;
                        break;
                    }
                    if (hotspots[slot * 5] == -1 && indexInsert == -1) {
                        indexInsert = slot;
                    } else if (NewValue - hotspots[slot * 5] > maxTime) {
                        maxTime = NewValue - hotspots[slot * 5];
                        indexRemove = slot;
                    }
                }
                int NewStatus = -1;
                if (indexInsert != -1) {
                    NewStatus = indexInsert;
                } else if (indexRemove != -1) {
                    NewStatus = indexRemove;
                }
                if (NewStatus != -1) {
                    hotspots[NewStatus * 5] = NewRow;
                    hotspots[NewStatus * 5 + 1] = NewColumn;
                    hotspots[NewStatus * 5 + 2] = 0;
                    hotspots[NewStatus * 5 + 3] = NewTime;
                    hotspots[NewStatus * 5 + 4] = keyValue2;
                    return;
                }
                return;
            case 1:
                moveCursor(curentKey, NewKey, newlevel, curentlevel, false);
                return;
            // Starts the record at newValue on the first free track unless a track already plays
            // it, and does nothing when both tracks are busy.
            case 2:
                int newRow = newValue;
                for (int slot = 0; slot < 2; slot++) {
                    if (colCounts[slot] == newRow) {
                        return;
                    }
                }
                for (int slot = 0; slot < 2; slot++) {
                    if (colCounts[slot] == -1) {
                        colCounts[slot] = newRow;
                        playerSlots[slot] = 0;
                        // The record's info field picks the animation triple; for example, info 2
                        // gives base 10, so the start animation is 9 and the end animation 11.
                        levelOffsets[slot] = 4 + (frameShorts[colCounts[slot] + 3] * 3);
                        playerSprites[slot].setAnimation(levelOffsets[slot] - 1, 1);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * ORs in bits 0 to itemCount-1 so every label and score is shown; bits already set are kept,
     * and itemCount must stay below 32.
     */
    private static void initCursor2() {
        cursorIndex = 9;
        cursorVisible = true;
        cursorY = 10;
        for (int k = 0; k < itemCount; k++) {
            labelMask |= 1 << k;
            releaseCount |= 1 << k;
        }
    }

    /**
     * Draws row i at y = 100 + 20*i, for example y 140 for i = 2. The label with its live value
     * appears only when bit i of labelMask is set, and the right-aligned score only when bit i of
     * releaseCount is set.
     */
    private static void drawItems() {
        String message;
        for (int i = 0; i < itemCount; i++) {
            if ((labelMask & (1 << i)) != 0) {
                int r = 100 + i * 20;
                int id = itemTypes[i];
                message = GameEngine.getText(id);
                switch (id) {
                    case 44:
                        // With bombCount 1 the shared health pool is shown out of 3 instead of the
                        // player's own health.
                        if (bombCount == 1) {
                            message = message + Actor.sharedHealth + "/" + 3;
                        } else {
                            message = message + player2.health + "/" + player2.maxHealth;
                        }
                        break;
                    case 46:
                        message = message + flashTimer;
                        break;
                    case 45:
                        message = message + coinsSpent;
                        break;
                    case 47:
                        message = message + coins;
                        break;
                    default:
                        break;
                }
                fonts[1].drawString(GameEngine.paused, message + " \0", 10, r, 6, true);
                fonts[1].isVisible(0);
            }
            if ((releaseCount & (1 << i)) != 0) {
                fonts[2].isVisible(1);
                fonts[2].drawString(GameEngine.paused, itemScores[i] + "", 215, 100 + i * 20, 3, true);
            }
        }
    }

    /**
     * Turns each item's live value into points, adds them up, and raises the best score of the
     * current level if the total beats it. levelIndex is one-based here, so it must be at least 1.
     */
    private static void computeItemScores() {
        int totalItemScore = 0;
        for (int n = 0; n < itemCount; n++) {
            switch (itemTypes[n]) {
                case 44:
                    if (bombCount == 1) {
                        // Health is worth two points per unit.
                        itemScores[n] = Actor.sharedHealth << 1;
                    } else {
                        itemScores[n] = player2.health << 1;
                    }
                    break;
                case 46:
                    itemScores[n] = flashTimer;
                    break;
                case 45:
                    // Ten points minus three per coin spent, which can go negative; for example,
                    // four coins give -2.
                    itemScores[n] = 10 - (coinsSpent * 3);
                    break;
                case 47:
                    // Coins give one point per ten, but any count from 1 to 9 still earns 1; for
                    // example, 25 gives 2 and 7 gives 1.
                    if (coins <= 0 || coins >= 10) {
                        itemScores[n] = coins / 10;
                    } else {
                        itemScores[n] = 1;
                    }
                    break;
            }
            totalItemScore += itemScores[n];
        }
        if (totalItemScore > bestScores[levelIndex - 1]) {
            bestScores[levelIndex - 1] = totalItemScore;
        }
    }

    /**
     * Shown only when bossFlag is set. It sums the whole itemScores array, not only the first
     * itemCount entries.
     */
    private static void drawTotal() {
        if (bossFlag) {
            fonts[2].isVisible(0);
            fonts[2].drawString(GameEngine.paused, GameEngine.getText(48), 40, 200, 6, true);
            int totalScore = 0;
            for (int i = 0; i < itemScores.length; i++) {
                totalScore += itemScores[i];
            }
            fonts[2].drawString(GameEngine.paused, "+ " + totalScore, 170, 200, 3, true);
        }
    }

    /**
     * Info text screen; mode 25 selects one pair of title and body texts and any other mode
     * selects the other pair.
     */
    private void handlePhase(int phase) {
        if (phase == 0) {
            setSoftKeyLabels(2, -1, true);
            scrollOffset2 = 240;
            if (25 == mode) {
                currentText = GameEngine.getText(41);
            } else {
                currentText = GameEngine.getText(148);
            }
            // Element 0 of the wrapped result is used as the line count everywhere below.
            dialogText = fonts[2].wrapText(currentText, 220);
            panelState = 0;
            iconCount = 1;
            needsRedraw = true;
        }
        if (phase == 3) {
            menuCursors[2] = bufferIndex;
        }
        if (phase == 1) {
            int key2 = readKey();
            // Key 19 leaves this screen with exitCode 4; the next combo value depends on the mode.
            if (key2 == 19) {
                exitCode = 4;
                if (25 == mode) {
                    combo = 10;
                } else {
                    combo = 6;
                }
            }
            handleInput(true);
            // Scroll long text upwards and restart once it has run through
            if (9 < dialogText[0]) {
                scrollOffset2 -= 2;
                panelState = scrollOffset2 > 0 ? 0 : (-scrollOffset2) / 19;
                if (panelState > dialogText[0]) {
                    panelState = 0;
                    scrollOffset2 = 240;
                }
            }
        }
        if (phase == 2) {
            if (needsRedraw || GameEngine.fullRedraw) {
                drawBackground();
                drawTitle(GameEngine.paused, true);
                if (25 == mode) {
                    fonts[2].drawString(GameEngine.paused, GameEngine.getText(40).toUpperCase(), 120, 40, 6, true);
                } else {
                    fonts[2].drawString(GameEngine.paused, GameEngine.getText(147).toUpperCase(), 120, 40, 6, true);
                }
                needsRedraw = false;
            }
            // The clip keeps scrolling lines out of the header above y 60 and is reset to the full
            // 240x320 screen afterwards.
            GameEngine.setClip(0, 60, 240, 240);
            GameEngine.clearArea(0, 60, 240, 240);
            if (9 < dialogText[0]) {
                fonts[2].drawWrappedText(GameEngine.paused, currentText, dialogText, 120, 60 + scrollOffset2 + panelState * 19, panelState, 10, 17, -1);
            } else {
                // Text of nine lines or fewer does not scroll and is drawn whole at a fixed y of
                // 170.
                fonts[2].drawWrappedText(GameEngine.paused, currentText, dialogText, 120, 170, 0, dialogText[0], 3, -1);
            }
            GameEngine.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Best-score table, using the same phase protocol; key 19 leaves with exitCode 4 and combo 8.
     */
    private static void drawBestScores(int phase) {
        if (phase == 0) {
            setSoftKeyLabels(2, -1, true);
            iconCount = 1;
            needsRedraw = true;
        }
        if (phase == 3) {
            menuCursors[2] = bufferIndex;
        }
        if (phase == 1) {
            int key = readKey();
            if (key == 19) {
                exitCode = 4;
                combo = 8;
            }
            handleInput(true);
        }
        if (phase == 2 && (needsRedraw || GameEngine.fullRedraw)) {
            Image image = iconImages[0];
            GameEngine.paused.drawImage(image, 0, 0, 20);
            drawTitle(GameEngine.paused, false);
            // Eight rows spaced 22 pixels apart from y 80, with labels at x 25 and best scores
            // right side at x 220.
            for (int k = 0; k < 8; k++) {
                fonts[1].drawString(GameEngine.paused, GameEngine.getText(keyCodesC[k] & Integer.MAX_VALUE).toUpperCase(), 25, 80 + k * 22, 6, true);
                fonts[2].drawString(GameEngine.paused, bestScores[k] + "", 220, 80 + k * 22, 10, true);
            }
            needsRedraw = false;
        }
    }

    /**
     * Grid layout: a header of cell width 240, cell height 320, column count w and row count h,
     * then w*h cells in row-major order of four shorts each: x, y, item count and list head (-1
     * when empty). For example, w=2, h=1 gives 12 shorts, and cell 1 at offset 8 has x 240. Cell
     * coordinates are stored as shorts, so w*240 and h*320 must fit that range.
     */
    static short[] createGrid(int w, int h, int levelWidth, int levelHeight) {
        short[] grid = new short[(w * h << 2) + 4];
        grid[2] = (short) w;
        grid[3] = (short) h;
        grid[0] = 240;
        grid[1] = 320;
        int levelEndX = w * 240;
        int levelEndY = h * 320;
        int offset = 4;
        int y = 0;
        while (y < levelEndY) {
            for (int x = 0; x < levelEndX; x += 240) {
                grid[offset] = (short) x;
                grid[offset + 1] = (short) y;
                grid[offset + 2] = 0;
                grid[offset + 3] = -1;
                offset += 4;
            }
            y += 320;
        }
        return grid;
    }

    static int cellIndex(short[] grid, int x, int y) {
        // Returns the offset of the cell holding a point, clamped so off-grid points land in the
        // nearest border cell; for example, in a 2x1 grid, (300, 50) gives row 0, column 1, offset
        // 8.
        return 4 + (((clamp(y / grid[1], 0, grid[3] - 1) * grid[2]) + clamp(x / grid[0], 0, grid[2] - 1)) << 2);
    }

    /**
     * Pushes the node at offset index onto the head of a cell's list. A node is three shorts: cell
     * offset, previous node and next node, with -1 ending the list. The node must not already be
     * linked, or the cell count and links go out of step.
     */
    static void insertCell(short[] grid, short[] gridChild, int index, int cellIndexVal) {
        gridChild[index] = (short) cellIndexVal;
        short headForIndexVal = grid[cellIndexVal + 3];
        gridChild[index + 1] = -1;
        gridChild[index + 2] = headForIndexVal;
        if (headForIndexVal != -1) {
            gridChild[headForIndexVal + 1] = (short) index;
        }
        grid[cellIndexVal + 3] = (short) index;
        short[] sArr = grid;
        int i = cellIndexVal + 2;
        sArr[i] = (short) (sArr[i] + 1);
    }

    /**
     * Same head insertion for an Actor, using its gridCell, gridPrev and gridNext fields and
     * linking by actorIndex into Actor.actors.
     */
    static void insertObject(short[] grid, Actor gridChild, int index) {
        gridChild.gridCell = index;
        short headForIndexVal = grid[index + 3];
        gridChild.gridPrev = -1;
        gridChild.gridNext = headForIndexVal;
        if (headForIndexVal != -1) {
            Actor.actors[headForIndexVal].gridPrev = gridChild.actorIndex;
        }
        grid[index + 3] = (short) gridChild.actorIndex;
        short[] sArr = grid;
        int i = index + 2;
        sArr[i] = (short) (sArr[i] + 1);
    }

    /**
     * Unlinks a node, moving the cell head when the node was first, and decrements the cell count;
     * the node's own fields are left as they were.
     */
    static void removeCell(short[] grid, short[] gridChild, int index) {
        int gridChildIndex = gridChild[index];
        int previousForIndex = gridChild[index + 1];
        int nextForIndex = gridChild[index + 2];
        if (previousForIndex == -1) {
            grid[gridChildIndex + 3] = (short) nextForIndex;
        } else {
            gridChild[previousForIndex + 2] = (short) nextForIndex;
        }
        if (nextForIndex != -1) {
            gridChild[nextForIndex + 1] = (short) previousForIndex;
        }
        short[] sArr = grid;
        int i = gridChildIndex + 2;
        sArr[i] = (short) (sArr[i] - 1);
    }

    /**
     * Actor counterpart of removeCell, with the same head and count handling.
     */
    static void removeObject(short[] grid, Actor gridChild) {
        int gridChildIndex = gridChild.gridCell;
        int previousForIndex = gridChild.gridPrev;
        int nextForIndex = gridChild.gridNext;
        if (previousForIndex == -1) {
            grid[gridChildIndex + 3] = (short) nextForIndex;
        } else {
            Actor.actors[previousForIndex].gridNext = (short) nextForIndex;
        }
        if (nextForIndex != -1) {
            Actor.actors[nextForIndex].gridPrev = (short) previousForIndex;
        }
        short[] sArr = grid;
        int i = gridChildIndex + 2;
        sArr[i] = (short) (sArr[i] - 1);
    }

    private static int collectCells(short[] entityIndex, int minX, int minY, int maxX, int maxY) {
        short regionWidth = entityIndex[0];
        short regionHeight = entityIndex[1];
        // Each axis is swapped when reversed
        if (minX > maxX) {
            int tmp = minX;
            minX = maxX;
            maxX = tmp;
        }
        if (minY > maxY) {
            int tmp2 = minY;
            minY = maxY;
            maxY = tmp2;
        }
        // The range is widened by one cell on the low side and two on the high side, with an
        // exclusive end. For example, minX = maxX = 500 gives columns 1 up to 4, clamped to the
        // column count.
        int regionX2 = minX / regionWidth - 1;
        int regionY2 = minY / regionHeight - 1;
        int regionXEnd = maxX / regionWidth + 2;
        int regionYEnd = maxY / regionHeight + 2;
        short regionW = entityIndex[2];
        short regionH = entityIndex[3];
        int regionX3 = clamp(regionX2, 0, regionW - 1);
        int regionY3 = clamp(regionY2, 0, regionH - 1);
        int regionXEnd2 = clamp(regionXEnd, 0, regionW);
        int regionYEnd2 = clamp(regionYEnd, 0, regionH);
        int cursor2 = 4 + (((regionY3 * regionW) + regionX3) << 2);
        int step = regionW << 2;
        int count = 0;
        for (int y = regionY3; y != regionYEnd2; y++) {
            int cursor3 = cursor2;
            for (int x = regionX3; x != regionXEnd2; x++) {
                // Only cells with a positive count are written to bulletShorts, which must hold as
                // many entries as the widest query touches.
                if (entityIndex[cursor3 + 2] > 0) {
                    bulletShorts[count] = (short) cursor3;
                    count++;
                }
                cursor3 += 4;
            }
            cursor2 += step;
        }
        return count;
    }

    /**
     * Flattens the lists of every collected cell into enemyShorts as node offsets, following next
     * links at +2, and returns how many were written.
     */
    static int collectCellItems(short[] grid, int minX, int minY, int maxX, int maxY, short[] gridChild) {
        int nbItems = collectCells(grid, minX, minY, maxX, maxY);
        int nbItem = 0;
        for (int i = 0; i < nbItems; i++) {
            for (short entityIndex = grid[bulletShorts[i] + 3]; entityIndex != -1; entityIndex = gridChild[entityIndex + 2]) {
                enemyShorts[nbItem] = entityIndex;
                nbItem++;
            }
        }
        return nbItem;
    }

    /**
     * Collects Actors from the nearby cells into effectSprites, keeping only those near the
     * viewport unless mode is 21.
     */
    static int collectObjects(short[] grid, int minX, int minY, int maxX, int maxY) {
        int nbObjects = collectCells(grid, minX, minY, maxX, maxY);
        int nbObject = 0;
        int mapOX = TileMap.layers[0][12];
        int mapOY = TileMap.getLayerY(0);
        for (int i = 0; i < nbObjects; i++) {
            Actor temp;
            for (int entityIndex = grid[bulletShorts[i] + 3]; entityIndex != -1; entityIndex = temp.gridNext) {
                temp = Actor.actors[entityIndex];
                // Positions are shifted right by 8 to pixels, then kept within 50 pixels beyond
                // the left, top and right screen edges, and 20 beyond the bottom (340 against the
                // 320-pixel height).
                if (mode == 21 || (temp.posX >> 8) - mapOX < 290 && (temp.posX >> 8) - mapOX > -50 && (temp.posY >> 8) - mapOY < 340
                        && (temp.posY >> 8) - mapOY > -50) {
                    effectSprites[nbObject] = temp;
                    nbObject++;
                }
            }
        }
        // The null after the last hit marks the end, so effectSprites needs one slot more than the
        // largest count.
        effectSprites[nbObject] = null;
        return nbObject;
    }

    /**
     * Approximates the length as the larger component plus the smaller squared over twice the
     * larger; for example, (3,4) gives 4 + 9/8 = 5. The zero check keeps the division from hitting
     * zero.
     */
    static int approxDistance(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        int adx = dx < 0 ? -dx : dx;
        int ady = dy < 0 ? -dy : dy;
        if (adx > ady) {
            return adx + ((ady * ady) / (adx << 1));
        }
        return ady + ((adx * adx) / (ady << 1));
    }

    static final int clamp(int x, int min, int max) {
        if (x < min) {
            return min;
        }
        if (x > max) {
            return max;
        }
        return x;
    }

    /**
     * Signed cross-product term for the turn from p0 through p1 to p2: zero when the points are
     * collinear, with the sign giving the side.
     */
    private static int orientation(int x0, int y0, int x1, int y1, int x2, int y2) {
        return ((x2 - x1) * (y1 - y0)) - ((x1 - x0) * (y2 - y1));
    }

    /**
     * Puts each pair in order first. Touching ends count as overlap, for example [1,5] and [5,9];
     * the third test catches range 2 lying wholly inside range 1.
     */
    private static boolean rangesOverlap(int min1, int max1, int min2, int max2) {
        if (min1 > max1) {
            int tmp = min1;
            min1 = max1;
            max1 = tmp;
        }
        if (min2 > max2) {
            int tmp2 = min2;
            min2 = max2;
            max2 = tmp2;
        }
        return (min1 >= min2 && min1 <= max2) || (max1 >= min2 && max1 <= max2) || (min2 >= min1 && min2 <= max1);
    }

    /**
     * Rejects pairs whose bounding boxes do not overlap. It then checks the four corners of the
     * first segment's box against the line through the second segment, and reports a crossing as
     * soon as two corners fall on different sides; a zero result counts as the positive side.
     */
    static boolean segmentsIntersect(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
        if (!rangesOverlap(x0, x1, x2, x3) || !rangesOverlap(y0, y1, y2, y3)) {
            return false;
        }
        int c0 = orientation(x0, y0, x2, y2, x3, y3) < 0 ? -1 : 1;
        int c1 = orientation(x1, y0, x2, y2, x3, y3) < 0 ? -1 : 1;
        if (c0 != c1) {
            return true;
        }
        int c2 = orientation(x1, y1, x2, y2, x3, y3) < 0 ? -1 : 1;
        if (c0 != c2) {
            return true;
        }
        int c3 = orientation(x0, y1, x2, y2, x3, y3) < 0 ? -1 : 1;
        return c0 != c3;
    }

    /**
     * Trig-free angle estimate on a 65536-step circle: +x gives 0, dx = 0 gives 16384 and -x gives
     * 32768, when angleSteps is a multiple of four. Negative dy mirrors the result, so -16384
     * masks to 49152. Adding 1 to |dy| keeps both denominators at 1 or more.
     */
    static int angleToIndex(int dx, int dy) {
        int quarter = GameEngine.angleSteps >> 2;
        int threeQuarters = (quarter << 1) + quarter;
        int absD = (dy < 0 ? -dy : dy) + 1;
        int a;
        if (dx >= 0) {
            a = quarter - quarter * (dx - absD) / (dx + absD);
        } else {
            a = threeQuarters - quarter * (dx + absD) / (absD - dx);
        }
        if (dy < 0) {
            a = -a;
        }
        return (a * (128 << 8) / GameEngine.angleSteps) & ((256 << 8) - 1);
    }

    /**
     * Edges that only touch do not overlap; for example, x=0, w=10 against x2=10 is false.
     */
    static boolean overlaps(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
        if (x2 + w2 <= x || y2 + h2 <= y || x2 >= x + w || y2 >= y + h) {
            return false;
        }
        return true;
    }

    /**
     * Same test as overlaps, but each box is given by its edges instead of origin and size.
     */
    static boolean clipOverlaps(int left, int top, int right, int bottom, int left2, int top2, int right2, int bottom2) {
        if (right2 <= left || bottom2 <= top || left2 >= right || top2 >= bottom) {
            return false;
        }
        return true;
    }

    /**
     * The viewport is the 240x320 area at the origin of map layer 0.
     */
    public static boolean isRectVisible(int x0, int y0, int x1, int y1) {
        return overlaps(TileMap.layers[0][12], TileMap.getLayerY(0), 240, 320, x0, y0, x1 - x0, y1 - y0);
    }

    /**
     * Here p and r are the left and right x, and q and s the top and bottom y. The box must lie
     * fully inside the viewport, and touching an edge still counts as inside.
     */
    public static boolean isBoxInViewport(int p, int q, int r, int s) {
        int oX = TileMap.layers[0][12];
        int oY = TileMap.getLayerY(0);
        int iw = s - q;
        int ih = r - p;
        int ix = p;
        int iy = q;
        if (ix < oX || ix + ih > oX + 240 || iy < oY || iy + iw > oY + 320) {
            return false;
        }
        return true;
    }

    /**
     * scaleNS is fixed point with 256 as 1.0; for example, delta 100 at scale 128 gives 50,
     * truncated toward zero.
     */
    static void setScrollTarget(int delta, int incidence, int scaleNS) {
        scrollTargetX = delta * scaleNS / 256;
        scrollTargetY = incidence * scaleNS / 256;
    }

    /**
     * Returns the collision polygon of the map's current action and frame as interleaved x,y world
     * points, or null when there is no action, frame or polygon. It negates and offsets the
     * entries of the array getPolygon returned and hands back that same array.
     */
    static int[] transformPoints(TileMap tileMap, int x, int y) {
        Sprite frameSet = tileMap.lastActionTime;
        if (tileMap.action != -1 && tileMap.frame != -1) {
            int polygonIndex = frameSet.getPolygonIndex(tileMap.action, tileMap.frame);
            if (polygonIndex == -1) {
                return null;
            }
            int[] defiledPoints = frameSet.getPolygon(polygonIndex);
            if (defiledPoints == null) {
                return null;
            }
            int frameImgDX = frameSet.getFrameOffsetX(tileMap.action, tileMap.frame);
            int frameImgDY = frameSet.getFrameOffsetY(tileMap.action, tileMap.frame);
            int frameTransform = frameSet.getFrameTransform(tileMap.action, tileMap.frame);
            // X is mirrored when exactly one of frame bit 1 and map transform bit 2 is set, so the
            // two flips cancel out; the frame offset is mirrored along with the points.
            if (((frameTransform & 1) != 0) ^ ((tileMap.getTransform() & 2) != 0)) {
                for (int i = 0; i < defiledPoints.length; i += 2) {
                    defiledPoints[i] = -defiledPoints[i];
                }
                frameImgDX = -frameImgDX;
            }
            if ((frameTransform & 2) != 0) {
                for (int i2 = 1; i2 < defiledPoints.length; i2 += 2) {
                    defiledPoints[i2] = -defiledPoints[i2];
                }
                frameImgDY = -frameImgDY;
            }
            for (int i3 = 0; i3 < defiledPoints.length; i3 += 2) {
                defiledPoints[i3] = x + frameImgDX + defiledPoints[i3];
                defiledPoints[i3 + 1] = y + frameImgDY + defiledPoints[i3 + 1];
            }
            return defiledPoints;
        }
        return null;
    }
}
