/*
 * Runs a J2ME game screen as a state machine driven once per frame by runFrame, and loads and
 * manages the level that the states play. runFrame clamps the frame time, runs the numbered phases
 * of the current state, handles a modal text or yes/no dialog over it, switches state at the end
 * of the frame, and reads cheat-code digits. Level loading is split into steps: header, then one
 * chunk per call, then tile set, map build, object grid, actor spawning, and one object chunk per
 * call, each step using arrays the earlier ones filled. Pickups, map objects and projectiles live
 * in flat arrays of fixed-size records addressed by slot offset, with spatial grids used for
 * lookup and culling.
 */
import javax.microedition.lcdui.Graphics;

public class GameScreen extends GameEngine {
    static boolean invincible;
    private static int cheatCode;
    private static int cheatEntry;
    public static boolean cheatUnlock;
    public static boolean cheatBonus;
    public static boolean cheatUnlockExtras;
    private static int previousState;
    /**
     * Current state number; it only changes at the end of runFrame, after the old state has run
     * phase 3.
     */
    static int state;
    /**
     * State to switch to once stateChangePending is seen; reset to -1 after each switch.
     */
    static int nextState;
    static boolean stateChangePending;
    /**
     * Set on a state switch so the next runFrame runs phase 0 and zeroes stateFrameCount and
     * stateTime before the state's first update.
     */
    private static boolean stateEntered;
    static int stateFrameCount;
    private static int stateTime;
    static int subState;
    static int levelDataOffset;
    static boolean levelActive;
    /**
     * Softkey settings; the dialog drawing in runFrame saves these three, overrides them to draw
     * its own softkeys, and then restores them.
     */
    private static int rightSoftkey = -1;
    private static int leftSoftkey = -1;
    private static boolean softkeysVisible = false;
    private static int auxCounter;
    static int menuAction;
    /**
     * Entries with bit 31 set are negative; cheat code 79797 clears that bit on entry 1 only,
     * leaving the other entries as they are.
     */
    static final int[] mainMenuItems = {-2147483573, -2147483612, 39, 45, 44, 47, 49};
    private static int[] settingsItems = {32, 36, 37, 38, 39};
    /**
     * Cheat code 79797 clears bit 31 of every entry here, turning each negative value into its
     * positive counterpart, e.g. -2147483596 becomes 52.
     */
    static int[] extraMenuItems = {51, -2147483596, -2147483595, -2147483589, -2147483593, -2147483592, -2147483591, -2147483590};
    private static boolean dialogOpen;
    static boolean menuConfirmed;
    /**
     * 0 draws a plain text box; 1 draws a text box with two options chosen by dialogSelection.
     */
    private static int dialogType;
    private static int yesTextId;
    private static int noTextId;
    /**
     * In a yes/no dialog 1 highlights the yes option and 0 the no option; a cancel sets it to 2,
     * which matches neither.
     */
    static int dialogSelection;
    private static boolean dialogCancelable;
    private static int dialogTextHeight;
    private static int pointerSelection;
    private static boolean messageShown;
    private static int[] workValues;
    private static int[] workIndices;
    static int storedX;
    static int storedY;
    static int storedCount;
    static short[] levelObjectsTemp;
    static int pendingCount;
    public static boolean returnToAltState;
    static short[] visibleObjects;
    static byte[] mapTiles;
    public static int tileCount;
    /**
     * Ten shorts per object: 3 x, 4 y in map pixels, 5 width, 6 height, 7 kind, 8 target, 9 value;
     * offsets 0 to 2 are not written by this class.
     */
    public static short[] mapObjects;
    /**
     * Allocated with one byte per short of mapObjects, so a slot offset into mapObjects also
     * indexes this array.
     */
    public static byte[] objectStates;
    public static byte[] objectFlags;
    public static int gridColumns;
    public static int gridRows;
    public static short[] objectGrid;
    public static int[] spawnData;
    /**
     * Fourteen ints per projectile; firePattern writes element 10 of each record it creates.
     */
    static int[] projectiles;
    public static Sprite[] sprites;
    public static Sprite[] tileSets;
    static int gameMode;
    static Actor player;
    static int killCount;
    static int shotCount;
    static int hitCount;
    static int bonusScore;
    static int timeBonus;
    static int levelScore;
    static int totalScore;
    public static int highScore;
    public static int lastLevel;
    public static int unlockedLevel;
    static int comboCount;
    static int maxCombo;
    static int coinsBeforeWave;
    static int coinWaveSize;
    static int totalCoins;
    // 13 shorts per pickup entry
    static short[] pickups;
    static short[] pickupGrid;
    static int coinsCollected;
    static int coinDisplayTime;
    static int hudRefresh;
    static Layer hudAnimation;
    static boolean coinWaveActive;
    public static Layer[] menuAnimations;
    private static int[] menuAnimationPositions;
    /**
     * Thirty entries, every one -1 after resetSlots.
     */
    static int[] activeSlots;
    private static int objectWriteIndex;
    static byte[][] firePatterns;
    /**
     * Byte 0 is the tile-set count, byte 1 the chunk count, byte 2 the tile set used for the map,
     * and bytes from 3 on the chunk index of each map section from top to bottom.
     */
    static byte[] levelHeader;
    /**
     * For each map section, the byte offset in mapTiles where its tiles start; spawnLevelActors
     * and loadLevelObjects turn this into a pixel row offset.
     */
    private static int[] chunkOffsets;
    static int loadStep;
    /**
     * Indexed [chunk][part]: part 0 tile bytes, part 1 width and row-count shorts, part 2 tile
     * indices at two bytes per cell, part 3 attributes. Freed by buildLevelMap.
     */
    private static byte[][][] chunkData;
    /**
     * Height in pixels of the top map section, at 16 pixels per row.
     */
    static int firstChunkHeight;
    static Sprite[] fonts;
    private static String dialogText;
    private boolean started;
    static boolean redrawDialog;
    static GameScreen instance;

    /**
     * Takes the first slot whose active marker is -1 and whose type is not 0, so slots of type 0
     * are never reused. The elapsed time starts at -1, which makes the first updatePickup progress
     * 256 * -1 / 600 truncate to 0. Type 2 flies for 1500 ms and every other type for 600 ms.
     * Returns the slot offset, a multiple of 13, or -1 when every slot is taken.
     */
    static int spawnPickup(int type, int x, int y, int delay, int frame, int kind) {
        for (int slot = 0; slot < pickups.length; slot += 13) {
            if (pickups[slot + 7] == -1 && pickups[slot + 3] != 0) {
                pickups[slot + 3] = (short) type;
                pickups[slot + 4] = (short) x;
                pickups[slot + 5] = (short) y;
                pickups[slot + 6] = (short) frame;
                pickups[slot + 7] = 0;
                pickups[slot + 8] = (short) delay;
                pickups[slot + 9] = (short) kind;
                pickups[slot + 10] = -1;
                if (type == 2) {
                    pickups[slot + 11] = 1500;
                } else {
                    pickups[slot + 11] = 600;
                }
                pickups[slot + 12] = (short) GameEngine.randomRange(40, 80);
                // The pickup is filed in the grid cell holding its spawn point; updatePickup
                // removes it once it arrives.
                addToGrid(pickupGrid, pickups, slot, cellAt(pickupGrid, pickups[slot + 4], pickups[slot + 5]));
                return slot;
            }
        }
        return -1;
    }

    static void updatePickup(int slot) {
        // The target point lies two thirds of the player's height above the player's position, so
        // pickups fly toward the body rather than the feet.
        int dx = GameEngine.fromFixed(player.x) - pickups[slot + 4];
        int dy = GameEngine.fromFixed(player.y) - pickups[slot + 5] - 2 * (player.bottom - player.top) / 3;
        // In mode 1 the player position is compared with pickup positions after adding the scroll
        // offset, and the height lift is not applied.
        if (gameMode == 1) {
            int scrollX = Layer.layers[0][12];
            int scrollY = Layer.scrollY(0);
            dx = GameEngine.fromFixed(player.x) - pickups[slot + 4] + scrollX;
            dy = GameEngine.fromFixed(player.y) - pickups[slot + 5] + scrollY;
        }
        // Progress is passed on a 0 to 256 scale: 300 ms into a 600 ms flight gives 256 * 300 /
        // 600 = 128. The step computed there is read back from moveX and moveY.
        GameEngine.computeMove(0, 0, 0, -32, dx, dy, 256 * pickups[slot + 10] / pickups[slot + 11]);
        pickups[slot + 4] = (short) (pickups[slot + 4] + GameEngine.moveX);
        pickups[slot + 5] = (short) (pickups[slot + 5] + GameEngine.moveY);
        pickups[slot + 10] += GameEngine.frameTime;
        // On arrival the slot is freed and its reward applied: in mode 1 a coin, a bomb or a life,
        // with bombs and lives capped at 3; otherwise a coin, one health point up to the maximum,
        // or full health.
        if (pickups[slot + 10] >= pickups[slot + 11]) {
            pickups[slot + 7] = -1;
            pickups[slot + 10] = -1;
            removeFromGrid(pickupGrid, pickups, slot);
            if (gameMode == 1) {
                switch (pickups[slot + 9]) {
                    case -1:
                        coinDisplayTime = 2500;
                        coinsCollected++;
                        totalCoins++;
                        break;
                    case 0:
                        if (++Actor.bombCount > 3) {
                            Actor.bombCount = 3;
                        }
                        break;
                    case 1:
                        if (++Actor.lifeCount > 3) {
                            Actor.lifeCount = 3;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                switch (pickups[slot + 9]) {
                    case -1:
                        coinDisplayTime = 2500;
                        coinsCollected++;
                        totalCoins++;
                        break;
                    case 2:
                        player.health++;
                        if (player.health > player.maxHealth) {
                            player.health = player.maxHealth;
                        }
                        hudRefresh = -1;
                        break;
                    case 3:
                        player.health = player.maxHealth;
                        hudRefresh = -1;
                        break;
                    default:
                        break;
                }
            }
            // Type -1 is not 0, so spawnPickup can reuse this slot.
            pickups[slot + 3] = -1;
        }
    }

    /**
     * Spreads count coins across a 240-pixel span starting at the current horizontal scroll, each
     * placed 16 to 48 pixels above the top scroll edge. With count 4 the spacing is 240 / 4 = 60,
     * so coins sit at offsets 0, 60, 120 and 180. The early return for 0 avoids dividing by zero,
     * and the loop stops at the first failed spawn. The coin count is recorded so the wave's
     * result can later be measured against it.
     */
    static void spawnCoinWave(int count) {
        if (count == 0) {
            return;
        }
        coinWaveSize = count;
        int x = Layer.layers[0][12];
        int y = Layer.scrollY(0) - 16;
        int spacing = 240 / count;
        for (int n = 0; n < count; n++) {
            int slot = spawnPickup(2, x, y - GameEngine.randomRange(0, 32), 5, GameEngine.randomRange(0, 3), -1);
            x += spacing;
            if (slot == -1) {
                break;
            }
        }
        player.animation.play(97, -1);
        player.setAction(15);
        coinsBeforeWave = coinsCollected;
        coinWaveActive = true;
    }

    /**
     * Picks the HUD sprite by game mode and sets hudRefresh to -1, the same value pickups set
     * after a health change.
     */
    static void createHudAnimation() {
        hudRefresh = -1;
        if (gameMode != 1) {
            hudAnimation = new Layer(sprites[19], 0, 0);
            return;
        }
        hudAnimation = new Layer(sprites[sprites.length - 3], 0, 0);
    }

    static void clearHudAnimation() {
        hudAnimation = null;
    }

    /**
     * Draws the coin icon and count only while coinDisplayTime is positive, which pickups reset to
     * 2500 ms. In the final 500 ms the counter slides left: at 250 ms left the slide is -250,
     * scaled to (textWidth + anchor[2]) * -250 / 500, half that width. The icon animates one frame
     * per two game frames, and nothing is drawn when the layout lacks anchor 9.
     */
    static void drawCoinCounter(Sprite layout) {
        if (coinDisplayTime > 0) {
            int slide = 0;
            if (coinDisplayTime < 500) {
                slide = -(500 - coinDisplayTime);
            }
            coinDisplayTime -= GameEngine.frameTime;
            Sprite icon;
            if (gameMode != 1) {
                icon = sprites[5];
            } else {
                icon = sprites[sprites.length - 2];
            }
            int[] anchor;
            if ((anchor = layout.getAnchor(9)) != null) {
                String text = new StringBuffer().append("X").append(coinsCollected).toString();
                // Tested after the decrement, so the frame that first drops below 500 keeps a
                // slide of 0 and the slide starts on the next frame.
                if (coinDisplayTime < 500) {
                    fonts[2].measure(text, null);
                    slide = (Sprite.textWidth + anchor[2]) * slide / 500;
                }
                int frame = GameEngine.frameCounter / 2 % icon.frameCount(0);
                icon.drawFrame(GameEngine.graphics, 0, frame, anchor[0] + slide, anchor[1], 0, 0, 0);
                fonts[2].setPalette(0);
                fonts[2].drawString(GameEngine.graphics, text, anchor[2] + slide, anchor[3], 6, true);
            }
        }
    }

    /**
     * Positions are read as x, y pairs, so animation i uses entries 2i and 2i + 1; each frame is
     * drawn before the animation advances.
     */
    static void updateMenuAnimations() {
        for (int i = 0; i < 6; i++) {
            Layer animation = menuAnimations[i];
            animation.x = menuAnimationPositions[i << 1];
            animation.y = menuAnimationPositions[(i << 1) + 1];
            menuAnimations[i].render();
            menuAnimations[i].advance(GameEngine.frameTime);
        }
    }

    static void resetSlots() {
        activeSlots = new int[30];
        for (int i = 0; i < activeSlots.length; i++) {
            activeSlots[i] = -1;
        }
    }

    /**
     * Reads a big-endian int; masking each byte with 0xff stops sign extension, so bytes 00 00 01
     * 02 give 258.
     */
    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
    }

    /**
     * Starts a level load by reading the header from pack "/22" and sizing the tile-set and chunk
     * arrays from header bytes 0 and 1. The data offset is 24 + 2 * chunkCount + 3, e.g. 35 for
     * four chunks. Also clears level objects and the coin count, so it must run before
     * loadLevelChunk.
     */
    static void loadLevelHeader() {
        GameEngine.openPack("/22");
        levelHeader = (byte[]) GameEngine.packEntry(0);
        GameEngine.finishLoading();
        tileSets = new Sprite[levelHeader[0]];
        loadStep = 0;
        chunkData = new byte[levelHeader[1]][][];
        levelDataOffset = 24 + (levelHeader[1] << 1) + 3;
        Layer.init(240, 320, 16, 16);
        resetLevelObjects();
        coinsCollected = 0;
    }

    /**
     * Loads one chunk per call, taking pack entries 4 * loadStep + 1 to 4 * loadStep + 4, e.g.
     * entries 9 to 12 for step 2. It must be called once per chunk; the last call finishes
     * loading.
     */
    static void loadLevelChunk() {
        int entry = (loadStep << 2) + 1;
        chunkData[loadStep] = new byte[4][];
        for (int part = 0; part < 4; part++) {
            chunkData[loadStep][part] = GameEngine.packBytes(entry);
            entry++;
        }
        if (++loadStep >= levelHeader[1]) {
            GameEngine.finishLoading();
        }
    }

    /**
     * Stacks the map sections listed from header byte 3 onward into one tile map. All sections
     * take their width from the first section, and their row counts are summed: width 15 with
     * sections of 20 and 30 rows gives 50 rows, 750 tile bytes and 1500 index bytes. Needs every
     * chunk from loadLevelChunk and the tile set from loadTileSet, and frees the chunk data after
     * copying.
     */
    static void buildLevelMap() {
        short width = GameEngine.readShort(chunkData[levelHeader[3]][1], 0);
        int totalRows = 0;
        int chunkCount = 0;
        firstChunkHeight = 16 * GameEngine.readShort(chunkData[levelHeader[3]][1], 2);
        for (int k = 3; k < levelHeader.length; k++) {
            totalRows += GameEngine.readShort(chunkData[levelHeader[k]][1], 2);
            chunkCount++;
        }
        chunkOffsets = new int[chunkCount];
        byte[] size = new byte[4];
        byte[] tileIndices = new byte[width * totalRows << 1];
        byte[] tileAttributes = new byte[width * totalRows];
        mapTiles = new byte[width * totalRows];
        int indexPos = 0;
        int attributePos = 0;
        int tilePos = 0;
        try {
            for (int k = 3; k < levelHeader.length; k++) {
                // Each section's start offset is kept so objects and actors in that section can
                // later be moved down by its row position.
                chunkOffsets[k - 3] = tilePos;
                GameEngine.copyBytes(chunkData[levelHeader[k]][0], 0, mapTiles, tilePos, chunkData[levelHeader[k]][0].length);
                tilePos += chunkData[levelHeader[k]][0].length;
                GameEngine.copyBytes(chunkData[levelHeader[k]][2], 0, tileIndices, indexPos, chunkData[levelHeader[k]][2].length);
                indexPos += chunkData[levelHeader[k]][2].length;
                GameEngine.copyBytes(chunkData[levelHeader[k]][3], 0, tileAttributes, attributePos, chunkData[levelHeader[k]][3].length);
                attributePos += chunkData[levelHeader[k]][3].length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dropping chunkData before building the layer lets the raw chunks be collected while the
        // large layer arrays are allocated.
        chunkData = null;
        System.gc();
        try {
            GameEngine.writeShort(size, 0, (short) width);
            GameEngine.writeShort(size, 2, (short) totalRows);
        } catch (Exception e) {}
        Layer.build(0, size, tileIndices, tileAttributes, tileSets[levelHeader[2]], true, 16, 0, 0);
        finishTileSetup();
    }

    /**
     * Loads the map's tile set from pack entry index + 1 only if it is not already loaded.
     */
    static void loadTileSet(int step) {
        byte index = levelHeader[2];
        if (tileSets[index] == null) {
            tileSets[index] = loadSprite(index + 1, 1, true, true);
            tileSets[index].setRegion(0, 0, -1, -1);
            tileSets[index].prepare();
        }
    }

    static void loadProps() {
        GameEngine.openPack("/23");
        Props.load(GameEngine.packBytes(0));
        GameEngine.finishLoading();
    }

    /**
     * Divides the map into 240 by 320 pixel cells; the +1 covers any leftover part, so a
     * 480-pixel-wide map gets 480 / 240 + 1 = 3 columns.
     */
    static void createObjectGrid() {
        gridColumns = Layer.layers[0][4] / 240 + 1;
        gridRows = Layer.layers[0][5] / 320 + 1;
        objectGrid = createGrid(gridColumns, gridRows, 240, 320);
    }

    /**
     * Walks every chunk's object data in pack "/23" once per map section that uses the chunk,
     * spawning actors and counting map objects so mapObjects can be sized. A chunk used by two
     * sections is parsed twice and its objects counted twice. Actors are moved down by their
     * section's pixel offset. Must run after buildLevelMap, which fills chunkOffsets, and it ends
     * by creating the player.
     */
    static void spawnLevelActors() {
        int objectCount = 0;
        int columns = Layer.layers[0][4] / 16;
        loadStep = 0;
        Spawner.reset();
        GameEngine.openPack("/23");
        loadStep = 0;
        while (loadStep < levelHeader[1]) {
            byte[] data = GameEngine.packBytes(loadStep + 1);
            for (int k = 3; k < levelHeader.length; k++) {
                int chunk = k - 3;
                if (levelHeader[k] == loadStep) {
                    int pos = 0;
                    // Turns the section's tile offset into a pixel offset: offset 300 with 15
                    // columns gives 4800 / 15 = 320 pixels, 20 rows down.
                    int rowOffset = (chunkOffsets[k - 3] << 4) / columns;
                    while (pos < data.length) {
                        // The short is tested before the first byte, so a record starting with
                        // short 31 is always taken as a map object.
                        if (GameEngine.readShort(data, pos) == 31) {
                            objectCount++;
                            pos += 18;
                            continue;
                        }
                        byte recordType;
                        if ((recordType = data[pos]) == 48) {
                            // Records are spawned only when their section byte is -1 or names this
                            // section, so a chunk used more than once can place an actor in just
                            // one section.
                            if (data[pos + 8] == -1 || data[pos + 8] == chunk) {
                                Spawner.spawn(data, pos);
                                Actor.actors[Actor.actorCount - 1].shiftRows(rowOffset);
                            }
                            pos += 12;
                            continue;
                        }
                        if (recordType == 46) {
                            if (data[pos + 12] == -1 || data[pos + 12] == chunk) {
                                Spawner.spawn(data, pos);
                                Actor.actors[Actor.actorCount - 1].setChunk(chunk);
                            }
                            pos += 17;
                            continue;
                        }
                        if (recordType == 57) {
                            if (data[pos + 8] == -1 || data[pos + 8] == chunk) {
                                Spawner.spawn(data, pos);
                                Actor actor = Actor.actors[Actor.actorCount - 1];
                                // The pixel offset is multiplied by 256 to match the fixed-point
                                // positions, and the spawn y is reset so the actor keeps the moved
                                // position. The actor is then filed in the actor grid by its pixel
                                // position.
                                actor.y = actor.y + (rowOffset << 8);
                                actor.spawnY = actor.y;
                                addActorToGrid(Actor.grid, actor, cellAt(Actor.grid, GameEngine.fromFixed(actor.x), GameEngine.fromFixed(actor.y)));
                            }
                            pos += 12;
                            continue;
                        }
                        pos += readLevelRecord(data, pos, rowOffset);
                    }
                }
            }
            loadStep++;
        }
        GameEngine.finishLoading();
        // Ten shorts per counted object; loadLevelObjects fills them.
        mapObjects = new short[objectCount * 10];
        levelObjectsTemp = null;
        spawnData = null;
        objectStates = new byte[mapObjects.length];
        objectFlags = new byte[mapObjects.length];
        loadStep = 0;
        (player = new Actor()).type = 47;
        player.init();
    }

    /**
     * Fills mapObjects from one chunk per call, in the same chunk and section order that
     * spawnLevelActors used to count them, so the object count matches. Each object is filed in
     * the grid cell holding its center and placed down by its section's pixel offset. After the
     * last chunk it resets loadStep and the write offset so the next level starts at slot 0.
     */
    static void loadLevelObjects() {
        byte[] data = GameEngine.packBytes(loadStep + 1);
        int columns = Layer.layers[0][4] / 16;
        for (int k = 3; k < levelHeader.length; k++) {
            if (levelHeader[k] == loadStep) {
                int pos = 0;
                int rowOffset = (chunkOffsets[k - 3] << 4) / columns;
                while (pos < data.length) {
                    if (GameEngine.readShort(data, pos) == 31) {
                        // 10 shorts per map object
                        int slot = objectWriteIndex;
                        short x = GameEngine.readShort(data, pos + 4);
                        short y = GameEngine.readShort(data, pos + 6);
                        short width = GameEngine.readShort(data, pos + 8);
                        short height = GameEngine.readShort(data, pos + 10);
                        mapObjects[slot + 3] = x;
                        mapObjects[slot + 4] = (short) (y + rowOffset);
                        mapObjects[slot + 5] = width;
                        mapObjects[slot + 6] = height;
                        mapObjects[slot + 7] = GameEngine.readShort(data, pos + 12);
                        mapObjects[slot + 9] = GameEngine.readShort(data, pos + 2);
                        // Kind-10 objects store their section number as the target; other kinds
                        // read the target from the record.
                        if (mapObjects[slot + 7] == 10) {
                            mapObjects[slot + 8] = (short) (k - 3);
                        } else {
                            mapObjects[slot + 8] = GameEngine.readShort(data, pos + 14);
                        }
                        addToGrid(objectGrid, mapObjects, slot, cellAt(objectGrid, x + width / 2, y + rowOffset + height / 2));
                        pos += 18;
                        objectWriteIndex += 10;
                        continue;
                    }
                    if (data[pos] == 48 || data[pos] == 57) {
                        pos += 12;
                        continue;
                    }
                    pos += 17;
                }
            }
        }
        if (++loadStep >= levelHeader[1]) {
            GameEngine.finishLoading();
            loadStep = 0;
            objectWriteIndex = 0;
        }
    }

    /**
     * Loads five fire patterns from pack "/24".
     */
    static void loadFirePatterns() {
        firePatterns = new byte[5][];
        GameEngine.openPack("/24");
        for (int i = 0; i < firePatterns.length; i++) {
            firePatterns[i] = (byte[]) GameEngine.packEntry(i);
        }
        GameEngine.finishLoading();
    }

    /**
     * Looks up grid objects around the screen center and draws those whose rectangle overlaps the
     * 240 by 320 view. Does nothing before mapObjects is allocated.
     */
    static void drawVisibleObjects() {
        if (mapObjects == null) {
            return;
        }
        int scrollX = Layer.layers[0][12];
        int scrollY = Layer.scrollY(0);
        int centerX = scrollX + 120;
        int centerY = scrollY + 160;
        int count = queryGrid(objectGrid, centerX, centerY, centerX, centerY, mapObjects);
        for (int n = 0; n < count; n++) {
            short slot = visibleObjects[n];
            if (rectsOverlap(mapObjects[slot + 3], mapObjects[slot + 4], mapObjects[slot + 5], mapObjects[slot + 6], scrollX, scrollY, 240, 320)) {
                Props.draw(slot);
            }
        }
    }

    /**
     * Passes the object's target and value to every actor of type 46; each actor's trigger decides
     * whether they apply.
     */
    static void triggerObject(int slot) {
        short target = mapObjects[slot + 8];
        short value = mapObjects[slot + 9];
        for (int n = 0; n < Actor.actorCount; n++) {
            Actor actor;
            if ((actor = Actor.actors[n]).type == 46) {
                actor.trigger(target, value);
            }
        }
    }

    /**
     * Spawns one projectile per 5-byte entry of the pattern. A pattern number past the table fires
     * one default shot instead. Aim mode 0 fires at the stored angle, mode 2 adds the angle from
     * the source to the player, and any other mode fires a turning projectile. The aim angle is
     * never reset inside the loop, so entries after a mode-2 entry also add it.
     */
    static void firePattern(int pattern, int x, int y, int source) {
        if (pattern >= firePatterns.length) {
            spawnProjectile(sprites[4], 10, 1, x, y, 0, Actor.defaultShotSpeed, 10);
            return;
        }
        int aimAngle = 0;
        // 5 bytes per shot: speed, angle, frame, aim mode, unused
        for (int entry = 0; entry < firePatterns[pattern].length; entry += 5) {
            int kind;
            if (firePatterns[pattern][entry + 3] == 0) {
                kind = 8;
            } else if (firePatterns[pattern][entry + 3] == 2) {
                int scrollX = Layer.layers[0][12];
                int scrollY = Layer.scrollY(0);
                // The source is moved to screen coordinates before the angle is taken, since the
                // player position is compared in screen space here.
                int screenX = GameEngine.fromFixed(x) - scrollX;
                int screenY = GameEngine.fromFixed(y) - scrollY;
                aimAngle = GameEngine.fromFixed(angleTo(GameEngine.fromFixed(player.x) - screenX, GameEngine.fromFixed(player.y) - screenY));
                kind = 8;
            } else {
                kind = 9;
            }
            int speed = firePatterns[pattern][entry] & 0xff;
            byte frame = firePatterns[pattern][entry + 2];
            // The x velocity uses the sine of the angle and the y velocity the sine of a quarter
            // turn minus the angle, which is its cosine.
            int velocityX = speed * GameEngine.sin(firePatterns[pattern][entry + 1] + aimAngle);
            int angle = firePatterns[pattern][entry + 1] + aimAngle;
            int index;
            if ((index = spawnProjectile(sprites[4], kind, frame, x, y, velocityX, speed * GameEngine.sin(GameEngine.quarterTurn - angle), 2)) != -1) {
                // Tags the projectile with its source: entry 10 of pattern 3 stores 10 << 16 | 3 =
                // 655363.
                projectiles[index * 14 + 10] = entry << 16 | pattern;
                if (kind == 9) {
                    setProjectileTurn(index, firePatterns[pattern][entry + 2] + firePatterns[pattern][entry + 1] / 16);
                }
            }
        }
    }

    /**
     * Maps the MIDP key codes 50, 52, 54, 56 and 53 (number keys 2, 4, 6, 8 and 5) to game keys 8,
     * 10, 12, 14 and 11. These match the game keys that cheat entry reads as those digits. Starts
     * in state 1.
     */
    GameScreen(Object context, Object display) {
        super(context, display);
        int[] extraKeys = {105, 106};
        started = false;
        instance = this;
        GameEngine.mapKey(false, 50, 8);
        GameEngine.mapKey(false, 52, 10);
        GameEngine.mapKey(false, 54, 12);
        GameEngine.mapKey(false, 56, 14);
        GameEngine.mapKey(false, 53, 11);
        resetState();
        state = 1;
    }

    final void runFrame() {
        // Capping the step at 80 ms keeps a long pause from moving anything by one huge step.
        if (GameEngine.frameTime > 80) {
            GameEngine.frameTime = 80;
        }
        if (stateEntered) {
            stateEntered = false;
            stateFrameCount = 0;
            stateTime = 0;
            runStatePhase(0);
        }
        // While a dialog is open, the state's update phase does not run; the dialog reads the
        // input instead and redraws only when asked.
        if (dialogOpen) {
            if (GameEngine.pointerUsed) {
                dialogSelection = pointerSelection;
                redrawDialog = true;
            } else {
                int key = GameEngine.readKey();
                // Up or down keys in a yes/no dialog toggle the selection between 0 and 1; the
                // confirm keys set menuAction 3 in any dialog type.
                if (dialogType == 1 && (key == 2 || key == 14 || key == 1 || key == 8)) {
                    dialogSelection = (dialogSelection + 1) % 2;
                    redrawDialog = true;
                }
                if (key == 18 || key == 5 || key == 11) {
                    menuAction = 3;
                    menuConfirmed = true;
                }
                // A cancelable yes/no dialog closes with selection 2, so neither yes nor no is
                // chosen.
                if (dialogType == 1 && dialogCancelable && key == 19) {
                    menuConfirmed = true;
                    menuAction = 3;
                    dialogSelection = 2;
                }
                updateMenuInput(true);
            }
            if (redrawDialog) {
                if (dialogOpen) {
                    // The state draws first so the dialog box appears over the current screen.
                    runStatePhase(2);
                    Graphics g = GameEngine.graphics;
                    // A plain box is centered on y 160: with text 40 high the box is 104 high,
                    // from 108 to 212.
                    int boxHeight = dialogTextHeight + 64;
                    if (dialogType == 0) {
                        GameEngine.graphics.setColor(-2147483554);
                        GameEngine.fillRect(8, 160 - (boxHeight >> 1), 224, boxHeight);
                        GameEngine.graphics.setColor(-1);
                        GameEngine.drawRect(8, 160 - (boxHeight >> 1), 224, boxHeight);
                        fonts[2].drawText(g, dialogText, 120, 160, 3);
                    } else if (dialogType == 1) {
                        // For text 40 high the height becomes 188, the text center 160 - 94 + 32 +
                        // 20 = 118, the box 57 high from y 90, and the two options sit at y 180
                        // and 206.
                        boxHeight += 84;
                        drawBackground(g, false);
                        int textY = 160 - (boxHeight >> 1) + 32 + (dialogTextHeight >> 1);
                        GameEngine.graphics.setColor(-2147483554);
                        GameEngine.fillRect(8, textY - (boxHeight >> 3) - 5, 224, (boxHeight >> 2) + 10);
                        GameEngine.graphics.setColor(-1);
                        GameEngine.drawRect(8, textY - (boxHeight >> 3) - 5, 224, (boxHeight >> 2) + 10);
                        fonts[2].drawText(g, dialogText, 120, textY, 3);
                        int optionY = textY + ((dialogTextHeight >> 1) + 16 + 26);
                        String measured = GameEngine.getText(6);
                        fonts[2].measure(measured, null);
                        drawSelection(0, optionY, 20, dialogSelection == 1);
                        fonts[2].setPalette(dialogSelection == 1 ? 0 : 1);
                        fonts[2].drawString(g, GameEngine.getText(yesTextId), 120, optionY, 3, true);
                        optionY += 26;
                        drawSelection(0, optionY, 20, dialogSelection != 1);
                        fonts[2].setPalette(dialogSelection == 0 ? 0 : 1);
                        fonts[2].drawString(g, GameEngine.getText(noTextId), 120, optionY, 3, true);
                    }
                    Graphics softkeyGraphics = GameEngine.graphics;
                    int savedRight = rightSoftkey;
                    int savedLeft = leftSoftkey;
                    boolean savedVisible = softkeysVisible;
                    if (dialogType == 1) {
                        if (dialogCancelable) {
                            setSoftkeys(2, 0, true);
                        } else {
                            setSoftkeys(-1, 0, true);
                        }
                    } else {
                        setSoftkeys(-1, 1, true);
                    }
                    drawSoftkeys(softkeyGraphics);
                    setSoftkeys(savedLeft, savedRight, savedVisible);
                }
                redrawDialog = false;
            }
            // If this frame's input closed the dialog, the screen is repainted and the state's
            // update runs, so the frame still makes progress.
            if (!dialogOpen) {
                GameEngine.repaintScreen();
                runStatePhase(1);
            }
        } else {
            // If the update opens a dialog, this frame's draw is skipped and the dialog draws from
            // the next frame.
            runStatePhase(1);
            if (!dialogOpen) {
                runStatePhase(2);
                drawSoftkeys(GameEngine.graphics);
            }
        }
        // Switching happens after drawing, so the old state runs its phase 3 before the new state
        // becomes current. Leaving state 10 with returnToAltState set records 23 as the previous
        // state.
        if (stateChangePending) {
            runStatePhase(3);
            stateChangePending = false;
            stateEntered = true;
            previousState = state;
            if (state == 10 && returnToAltState) {
                previousState = 23;
            }
            state = nextState;
            nextState = -1;
        }
        stateFrameCount++;
        stateTime += GameEngine.frameTime;
        // Cheat input is read only while cheatEntry is not 0. Game keys 6 to 15 give digits 0 to
        // 9, and some digits also accept game keys 1 to 4.
        if (cheatEntry != 0) {
            if (GameEngine.isKeyPressed(6)) {
                enterCheatDigit(0);
            }
            if (GameEngine.isKeyPressed(7)) {
                enterCheatDigit(1);
            }
            if (GameEngine.isKeyPressed(8) || GameEngine.isKeyPressed(1)) {
                enterCheatDigit(2);
            }
            if (GameEngine.isKeyPressed(9)) {
                enterCheatDigit(3);
            }
            if (GameEngine.isKeyPressed(10) || GameEngine.isKeyPressed(3)) {
                enterCheatDigit(4);
            }
            if (GameEngine.isKeyPressed(11)) {
                enterCheatDigit(5);
            }
            if (GameEngine.isKeyPressed(12) || GameEngine.isKeyPressed(4)) {
                enterCheatDigit(6);
            }
            if (GameEngine.isKeyPressed(13)) {
                enterCheatDigit(7);
            }
            if (GameEngine.isKeyPressed(14) || GameEngine.isKeyPressed(2)) {
                enterCheatDigit(8);
            }
            if (GameEngine.isKeyPressed(15)) {
                enterCheatDigit(9);
            }
            if (GameEngine.isKeyPressed(16)) {
                // apply the entered cheat code
                switch (cheatCode) {
                    case 11111:
                        cheatUnlock = true;
                        cheatUnlockExtras = true;
                        break;
                    case 33333:
                        cheatUnlockExtras = false;
                        cheatUnlock = false;
                        break;
                    case 77777:
                        invincible = false;
                        break;
                    case 77997:
                        cheatBonus = true;
                        break;
                    case 79797:
                        for (int i = 0; i < extraMenuItems.length; i++) {
                            extraMenuItems[i] &= 0x7fffffff;
                        }
                        mainMenuItems[1] &= 0x7fffffff;
                        if (state == 6) {
                            showMenu(0, mainMenuItems, 8);
                            redrawDialog = true;
                        }
                        break;
                    case 99999:
                        invincible = true;
                        if (player != null) {
                            player.health = player.maxHealth;
                        }
                        break;
                    default:
                        break;
                }
                cheatCode = 0;
            }
        }
        // Runs every frame regardless of state or dialog.
        Layer.tick();
    }
}
