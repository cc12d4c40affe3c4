/*
 * Keeps the level's live state in static fields and answers gameplay queries against it. The
 * queries cover swept box tests, chain segment growth, tile rows under an actor, region occupancy,
 * trigger effects on the player, platform sinking and landing, and a fixed pool of effect slots.
 * Most tables are flat arrays of fixed-stride records, and every index argument is a record offset
 * into one of them, not a record count. Positions are either pixels or pixels shifted left by 8,
 * converted back with toPixels. The camera is read from layer 0's params and the player from the
 * shared player field, so both must be set before platform, marker or collision code runs.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Gameplay controller: tile and region checks, chains, triggers, platforms
 * and the pool of short-lived effects.
 */
public class GameScreen extends GameEngine {

    static int gameMode;
    static boolean running;
    static int levelNumber;
    static int score;
    static int lives;
    static int checkpoint;
    static int bonus;
    static boolean soundOn;
    static boolean vibrationOn;
    static int[] menuCursors = new int[7];
    private static int blinkTimer;
    static int[] keyCodes = {51, -2147483596, -2147483595, -2147483589, -2147483593, -2147483592, -2147483591, -2147483590};
    static short[] levelData;
    static int pendingState;
    static Actor[] actors;
    static int spawnCount;
    static final int maxActors;
    static short[] objects;
    /**
     * Chain nodes: [1] links toward the chain end, [2] links the other way with -1 at the tail,
     * [3] is segment length, [5] and [7] are positions along the chain.
     */
    static int[] nodes;
    static short[] anchorPoints;
    static int objectCount;
    /**
     * Holds a start point in [0..1], a box at the end point in [2..5] and per-axis step sizes in
     * [6..7], all read and rewritten by sweepCollision.
     */
    static int[] sweepParams;
    static byte[] tileMap;
    static int[] collisionBox;
    static int nodeCount;
    static int regionLeft;
    static int regionTop;
    static int regionRight;
    static int regionBottom;
    /**
     * Region records of four shorts: left, top, width, height.
     */
    static short[] regions;
    /**
     * Caches the last region offset so selectRegion skips reloading the same bounds.
     */
    static int currentRegion = -1;
    static int[] sceneTable;
    public static int markerFrame;
    public static int markerState;
    static short[] triggerExtra;
    public static short[] triggers;
    public static short[] platforms;
    public static byte[] platformFlags;
    public static byte[] platformKinds;
    public static short[] platformSpawns;
    /**
     * Milliseconds left before the occupied platform starts sinking; one counter is shared by all
     * platforms.
     */
    private static int platformDelay;
    public static int[] platformStates;
    static int[] effectRect;
    /**
     * Ten effect slots of 14 ints: [0] start frame, [3] type or -1 when free, [4..7] position,
     * [8..9] velocity, [11..13] extra params.
     */
    static int[] effectData;
    static SpriteAnimator[] effectAnimators;
    static int effectCount;
    static int shakeX;
    static int shakeY;
    public static SpriteSheet[] sprites;
    static int respawnX;
    static int respawnY;
    static Actor player;
    public static boolean promptSuppressed;
    static int viewLeft;
    static int viewTop;
    static int viewRight;
    static int viewBottom;
    static int scrollSpeedY;
    static boolean deathDisabled;

    /**
     * Moves the box in sweepParams from its start point to its end point in
     * steps and returns the first hit found, or -1.
     */
    static int sweepCollision() {
        int startX = sweepParams[0];
        int startY = sweepParams[1];
        int endX = sweepParams[2];
        int endY = sweepParams[3];
        // The box size is taken from the end box, so the same width and height are kept at every
        // test position.
        int width = sweepParams[4] - endX;
        int height = sweepParams[5] - endY;
        int stepX = sweepParams[6];
        int stepY;
        // Returns -1 when stepY is 0, before any test; stepX is not checked here.
        if ((stepY = sweepParams[7]) == 0) {
            return -1;
        }
        int dx = endX - startX;
        int dy = endY - startY;
        if (dx != 0 || dy != 0) {
            // Steps along the longer axis and interpolates the other. Example: start (0,0), end
            // (40,10), step 8 gives n=5 tests at x 0,8,16,24,32 with y 0,2,4,6,8, then the final
            // test at the end point.
            if (Math.abs(dx) > Math.abs(dy)) {
                int x = startX;
                int step = startX < endX ? stepX : -stepX;
                for (int n = Math.abs(dx) / stepX; n > 0; n--) {
                    int y = (x - startX) * dy / dx + startY;
                    sweepParams[2] = x;
                    sweepParams[3] = y;
                    sweepParams[4] = x + width;
                    sweepParams[5] = y + height;
                    int hit;
                    // On a hit, sweepParams[2..5] is left holding the box that hit, so callers can
                    // read the contact position.
                    if ((hit = testCollision()) != -1) {
                        return hit;
                    }
                    x += step;
                }
            } else {
                int y = startY;
                int step = startY < endY ? stepY : -stepY;
                for (int n = Math.abs(dy) / stepY; n > 0; n--) {
                    int x = (y - startY) * dx / dy + startX;
                    sweepParams[2] = x;
                    sweepParams[3] = y;
                    sweepParams[4] = x + width;
                    sweepParams[5] = y + height;
                    int hit;
                    if ((hit = testCollision()) != -1) {
                        return hit;
                    }
                    y += step;
                }
            }
        }
        // Reached when no intermediate step hit, or when start equals end; the end box is always
        // tested last.
        sweepParams[2] = endX;
        sweepParams[3] = endY;
        sweepParams[4] = endX + width;
        sweepParams[5] = endY + height;
        return testCollision();
    }

    /** Shortens every segment of the chain; true once the whole chain is gone. */
    static boolean retractChain(int index, int amount) {
        short end = objects[index + 10];
        int node = objects[index + 11];
        int total = 0;
        // Each unit of amount removes 5 from every segment. Example: amount 2 and a segment of 25
        // leave 15, which counts toward the total.
        int delta = amount * 5;
        for (; node != end; node = nodes[node + 1]) {
            nodes[node + 3] -= delta;
            int length;
            // Lengths are clamped at zero, so a finished segment adds nothing and its position is
            // no longer moved.
            if ((length = nodes[node + 3]) < 0) {
                nodes[node + 3] = 0;
            } else {
                total += length;
                // Positions move along with the lengths only for kind 12 chains, or when the
                // player is attached to nothing.
                if (objects[index + 3] == 12 || player.attachedTo == -1) {
                    nodes[node + 5] -= delta;
                }
            }
        }
        return total == 0;
    }

    /** Lengthens the chain segment by segment; true once every segment is full. */
    static boolean extendChain(int index, int amount) {
        // Divides the total length, in fixed point, among the gaps between segments. Example:
        // length 64 with 5 segments gives 16384/4 = 4096.
        int segmentLength = (objects[index + 4] << 8) / (objects[index + 5] - 1);
        int prev = objects[index + 10];
        int node;
        // Walks from the end node's neighbour along the [2] links until amount is used up or the
        // tail (-1) is passed.
        for (node = nodes[prev + 2]; amount > 0 && node != -1; node = nodes[node + 2]) {
            if (nodes[node + 3] != segmentLength) {
                nodes[node + 3] += amount;
                // A segment still short of full absorbs all of amount; the loop stops there
                // without updating that node's positions.
                if (nodes[node + 3] <= segmentLength) {
                    break;
                }
                // The overflow carries to the next segment. Example: 3500 plus 1000 against 4096
                // leaves 404 carried forward.
                amount = nodes[node + 3] - segmentLength;
                nodes[node + 3] = segmentLength;
            }
            // Each node's position is its predecessor's position plus its own length, so positions
            // stay cumulative from the end node.
            int position = nodes[prev + 5] + nodes[node + 3];
            nodes[node + 5] = position;
            nodes[node + 7] = position;
            prev = node;
        }
        // True only when the walk ran past the tail, which means every segment reached full
        // length.
        return node == -1;
    }

    /**
     * Sums segment lengths from node toward end along the [1] links; end itself is not counted,
     * and node == end gives 0.
     */
    static int chainLength(int end, int node) {
        int total = 0;
        for (; node != end; node = nodes[node + 1]) {
            total += nodes[node + 3];
        }
        return total;
    }

    static boolean touchesSpecialTile(Actor actor) {
        // Bounds must be refreshed first, because left and right are read right after.
        ActorPhysics.updateBounds(actor);
        int y = GameEngine.toPixels(actor.y);
        int left = actor.left;
        int right = actor.right;
        int tile = World.tileIndexAt(left, y);
        // One past the tile under the right edge, so the tile under the right edge is also
        // scanned.
        int last = World.tileIndexAt(right, y) + 1;
        for (; tile < last; tile++) {
            if (isSpecialTile(tileMap[tile])) {
                return true;
            }
        }
        return false;
    }

    /** True when the first special tile under the actor is in the range 26..45. */
    static boolean touchesLowSpecialTile(Actor actor) {
        ActorPhysics.updateBounds(actor);
        int y = GameEngine.toPixels(actor.y);
        int left = actor.left;
        int right = actor.right;
        int tile = World.tileIndexAt(left, y);
        int last = World.tileIndexAt(right, y) + 1;
        for (; tile < last; tile++) {
            if (isSpecialTile(tileMap[tile])) {
                byte value;
                if ((value = tileMap[tile]) >= 26 && value <= 45) {
                    return true;
                }
                // The first special tile decides the result, so a later tile in 26..45 on the same
                // row is never reached.
                return false;
            }
        }
        return false;
    }

    private static boolean isSpecialTile(int tile) {
        // Special tiles span 26..65; touchesLowSpecialTile tests the 26..45 part of this span.
        return tile >= 26 && tile <= 65;
    }

    /** True when the tile just below the given pixel position is of type 25. */
    static boolean isBridgeBelow(int x, int y) {
        int width = SpriteAnimator.layerParams[0][2];
        int height = SpriteAnimator.layerParams[0][3];
        // Tiles are 16 pixels, and y/16+1 is the row below. Both coordinates are clamped to layer
        // 0's size, so points off the map read an edge tile instead of running past the array.
        int index = World.tileIndex(clamp(x / 16, 0, width - 1), clamp(y / 16 + 1, 0, height - 1));
        return tileMap[index] == 25;
    }

    static void setupCollisionBox(Actor actor) {
        int cameraX = SpriteAnimator.layerParams[0][12];
        int cameraY = SpriteAnimator.scrollY(0);
        // Camera offsets turn screen-relative actor coordinates into world coordinates; [0..3] are
        // in fixed point.
        collisionBox[2] = actor.x + (cameraX << 8);
        collisionBox[3] = actor.y + (cameraY << 8);
        collisionBox[0] = actor.prevX + (cameraX << 8);
        // The previous y also gets the scroll for this frame. Example: scrollSpeedY 200 over a 50
        // ms frame adds 10.
        collisionBox[1] = actor.prevY + (cameraY << 8) + scrollSpeedY * GameEngine.frameTime / 1000;
        // [4] and [5] hold this frame's movement; [6..9] hold the pixel box in world space, and
        // [10] is cleared for the collision pass.
        collisionBox[4] = collisionBox[2] - collisionBox[0];
        collisionBox[5] = collisionBox[3] - collisionBox[1];
        collisionBox[6] = actor.left + cameraX;
        collisionBox[7] = actor.top + cameraY;
        collisionBox[8] = actor.right + cameraX;
        collisionBox[9] = actor.bottom + cameraY;
        collisionBox[10] = 0;
        // A nonzero world boundary state kills the actor outright with 99999 damage unless
        // deathDisabled is set.
        if (World.boundaryState() != 0 && !deathDisabled) {
            actor.damage(99999);
        }
    }

    static void releaseTileMap() {
        tileMap = null;
    }

    static void releaseRegions() {
        regions = null;
    }

    /**
     * region is a record offset into regions, not a region number, so consecutive regions are 4
     * apart.
     */
    static void selectRegion(int region) {
        if (regions == null) {
            return;
        }
        if (currentRegion == region) {
            return;
        }
        currentRegion = region;
        regionLeft = regions[region];
        regionTop = regions[region + 1];
        regionRight = regionLeft + regions[region + 2];
        regionBottom = regionTop + regions[region + 3];
    }

    /** Notifies the world once no living actor of type 26 is left inside the current region. */
    static void checkRegionCleared() {
        boolean cleared = true;
        // The scan ends at the first null entry, so only actors packed at the front of the array
        // are checked.
        for (int i = 0; i < actors.length && actors[i] != null; i++) {
            Actor actor;
            if ((actor = actors[i]).type == 26 && !actor.dead) {
                int x = GameEngine.toPixels(actor.x);
                // Uses min and max because the stored width or height may be negative. Tests are
                // strict, so an actor exactly on an edge does not block clearing.
                if (x > Math.min(regionLeft, regionRight) && x < Math.max(regionLeft, regionRight)) {
                    int y = GameEngine.toPixels(actor.y);
                    if (y > Math.min(regionTop, regionBottom) && y < Math.max(regionTop, regionBottom)) {
                        cleared = false;
                    }
                }
            }
        }
        if (cleared) {
            // Called on every check while the region is empty, not only on the first one.
            World.regionCleared();
        }
    }

    static void releaseSceneTable() {
        sceneTable = null;
    }

    public static void drawMarker(int x, int y, int width, int height, int offsetX, int offsetY) {
        SpriteSheet sprite = sprites[7];
        int playerLeft = player.left;
        int playerTop = player.top;
        int playerWidth = player.right - player.left;
        int playerHeight = player.bottom - player.top;
        int centerX = x + width / 2;
        int bottom = y + height;
        sprite.setPalette(0);
        // Palette 1 highlights the marker only when the player overlaps it and the actor target
        // equals the marker's bottom-centre point in fixed point.
        if (rectsOverlap(x, y, width, height, playerLeft, playerTop, playerWidth, playerHeight)
                && Actor.targetX == centerX << 8 && Actor.targetY == bottom << 8) {
            sprite.setPalette(1);
        }
        // Drawn anchored at the marker's bottom centre, shifted by the given offsets.
        sprite.draw(GameEngine.graphics, 0, centerX - offsetX, bottom - offsetY, 0, 0, 0);
    }

    public static void drawMarkerActive(int x, int y, int width, int height, int offsetX, int offsetY) {
        SpriteSheet sprite = sprites[7];
        int centerX = x + width / 2;
        int bottom = y + height;
        // Always highlighted, and always frame 0 of anim 4, regardless of where the player is.
        sprite.setPalette(1);
        sprite.drawFrame(GameEngine.graphics, 4, 0, centerX - offsetX, bottom - offsetY, 0, 0, 0);
    }

    public static void drawMarkerPrompt(int x, int y, int width, int height, int offsetX, int offsetY) {
        SpriteSheet sprite = sprites[7];
        int playerLeft = player.left;
        int playerTop = player.top;
        int playerWidth = player.right - player.left;
        int playerHeight = player.bottom - player.top;
        int centerX = x + width / 2;
        int bottom = y + height;
        sprite.setPalette(0);
        if (rectsOverlap(x, y, width, height, playerLeft, playerTop, playerWidth, playerHeight)) {
            sprite.setPalette(1);
            // While the player overlaps, anim 2 uses the shared markerFrame, and hint 17 is shown
            // unless the player is in state 48 or prompts are suppressed.
            sprite.drawFrame(GameEngine.graphics, 2, markerFrame, centerX - offsetX, bottom - offsetY, 0, 0, 0);
            if (player.state != 48 && !promptSuppressed) {
                showHint(17, 6, centerX, y, false);
                return;
            }
        } else {
            // Away from the player, anim 1 frame 0 is drawn and hint 17 is hidden.
            sprite.drawFrame(GameEngine.graphics, 1, 0, centerX - offsetX, bottom - offsetY, 0, 0, 0);
            hideHint(17);
        }
    }

    public static void releaseTriggers() {
        triggers = null;
        triggerExtra = null;
    }

    public static void applyTrigger(int index) {
        // Trigger records hold x, y, width and height at [3..6]; the low byte of [7] selects the
        // behaviour.
        switch (triggers[index + 7] & 0xff) {
            case 10:
                // Kind 10 forces state 4 unless the player is already in state 4 or 34.
                if (player.state != 34 && player.state != 4) {
                    player.setState(4);
                    return;
                }
                break;
            case 11:
                {
                    // Kind 11 is ignored when its top lies more than 69 pixels above the player's
                    // pixel y. Example: player y 200 gives a limit of 131, so a trigger top of 140
                    // is ignored unless the player is already in state 15 or 16.
                    int limitY = GameEngine.toPixels(player.y) - 69;
                    if (triggers[index + 4] > limitY && player.state != 16 && player.state != 15) {
                        break;
                    }
                    player.setFlag(12);
                    // Entering state 15 needs upward input (inputY < 0); motion is zeroed so the
                    // new state starts from rest.
                    if (player.state != 16 && player.state != 15 && Actor.inputY < 0) {
                        player.setState(15);
                        player.velY = 0;
                        player.velX = 0;
                        player.accelY = 0;
                    }
                    // widen the allowed area to cover this trigger
                    if (Actor.boundsLeft > triggers[index + 3]) {
                        Actor.boundsLeft = triggers[index + 3];
                    }
                    if (Actor.boundsTop > triggers[index + 4]) {
                        Actor.boundsTop = triggers[index + 4];
                    }
                    if (Actor.boundsRight < triggers[index + 3] + triggers[index + 5]) {
                        Actor.boundsRight = triggers[index + 3] + triggers[index + 5];
                    }
                    if (Actor.boundsBottom < triggers[index + 4] + triggers[index + 6]) {
                        Actor.boundsBottom = triggers[index + 4] + triggers[index + 6];
                    }
                    break;
                }
            default:
                break;
        }
    }

    public static void resetClimbBounds() {
        player.clearFlag(12);
        // Left and top are set to layer 0's full extent and right and bottom to 0, an inverted
        // box, so the next kind 11 trigger's growth steps take exactly that trigger's edges.
        Actor.boundsLeft = SpriteAnimator.layerParams[0][4];
        Actor.boundsRight = 0;
        Actor.boundsTop = SpriteAnimator.layerParams[0][5];
        Actor.boundsBottom = 0;
    }

    public static int platformType(int index) {
        return platforms[index + 7];
    }

    /** Returns the table offset of the record with the given id, or -1. */
    static int findRecordOffset(byte[] data, int id) {
        int offset31 = 0;
        int offset52 = 0;
        int offset33 = 0;
        int offset69 = 0;
        int offset70 = 0;
        int position = 0;
        // Walks tagged records, each with its id at position+2. Each tag has its own byte size and
        // its own running offset stride, so the result is an offset into that tag's table.
        while (position < data.length) {
            switch (GameEngine.readShort(data, position)) {
                case 31:
                    if (id == GameEngine.readShort(data, position + 2)) {
                        // Example: two earlier tag 31 records then a match returns 20, the third
                        // 10-short record.
                        return offset31;
                    }
                    offset31 += 10;
                    position += 18;
                    continue;
                case 33:
                    if (id == GameEngine.readShort(data, position + 2)) {
                        return offset33;
                    }
                    offset33 += 7;
                    position += 18;
                    continue;
                case 52:
                    if (id == GameEngine.readShort(data, position + 2)) {
                        return offset52;
                    }
                    offset52 += 4;
                    position += 12;
                    continue;
                case 69:
                    if (id == GameEngine.readShort(data, position + 2)) {
                        return offset69;
                    }
                    offset69 += 6;
                    position += 12;
                    continue;
                case 70:
                    if (id == GameEngine.readShort(data, position + 2)) {
                        return offset70;
                    }
                    offset70 += 4;
                    position += 8;
                    continue;
                default:
                    // Other records take 18 bytes, as LevelUpdater.loadObjects reads them.
                    position += 18;
                    continue;
            }
        }
        return -1;
    }

    public static void releasePlatforms() {
        platformStates = null;
        platforms = null;
        platformFlags = null;
        platformKinds = null;
        platformSpawns = null;
    }

    static void spawnPlatforms() {
        if (platforms == null) {
            return;
        }
        int cameraX = SpriteAnimator.layerParams[0][12];
        int cameraY = SpriteAnimator.scrollY(0);
        // Passes the same point, the camera position plus 120 and 160, as both arguments to
        // spawnObjects.
        int centerX = cameraX + 120;
        int centerY = cameraY + 160;
        spawnObjects(platformSpawns, centerX, centerY, centerX, centerY, platforms);
        // Platform records are 10 shorts long; for type 6, [8] is the offset of the linked
        // platform.
        for (int i = 0; i < platforms.length; i += 10) {
            if (platformType(i) == 6) {
                // hang a chain from this platform to its linked one
                short target = platforms[i + 8];
                short x = platforms[i + 3];
                short y = platforms[i + 4];
                short targetX = platforms[target + 3];
                short targetY = platforms[target + 4];
                int length = distance(targetX - x, targetY - y);
                // The chain is made one sixteenth shorter than the straight distance. Example:
                // distance 160 gives 150.
                int chain = createObject(13, x, y, 2, length - length / 16);
                short node = objects[chain + 11];
                short anchor = objects[chain];
                int anchorX = anchorPoints[anchor] << 8;
                int anchorY = anchorPoints[anchor + 1] << 8;
                // The first node is pointed from the chain's anchor to the linked platform, in
                // fixed point.
                nodes[node + 4] = (targetX << 8) - anchorX;
                nodes[node + 5] = (targetY << 8) - anchorY;
            }
        }
    }

    /** Sinks the platform while the player stands on it, else raises it back to its rest height. */
    static void updatePlatform(int index) {
        if (index == player.platformIndex) {
            // The player keeps this platform only while horizontally over [3]..[3]+[5]; stepping
            // off detaches them and clears flag 1.
            if (player.right >= platforms[index + 3] && player.left < platforms[index + 3] + platforms[index + 5]) {
                if (platformDelay <= 0) {
                    // Sinks at 50 pixels per second once the delay has run out. Example: a 40 ms
                    // frame moves it 2 pixels, and frames under 20 ms move it 0 because of integer
                    // division.
                    platforms[index + 4] += 50 * GameEngine.frameTime / 1000;
                    return;
                }
                platformDelay -= GameEngine.frameTime;
                return;
            }
            player.platformIndex = -1;
            player.clearFlag(1);
            return;
        }
        // For platforms the player is not on, [8] is the rest height; they rise at the same rate
        // and are clamped so they never overshoot it.
        if (platforms[index + 4] > platforms[index + 8]) {
            platforms[index + 4] += -50 * GameEngine.frameTime / 1000;
            if (platforms[index + 4] < platforms[index + 8]) {
                platforms[index + 4] = platforms[index + 8];
            }
        }
    }

    static void landOnPlatform(int index) {
        if (index == player.platformIndex) {
            return;
        }
        // Upward movement never lands, so the player can jump up through a platform.
        if (player.velY < 0) {
            return;
        }
        // Puts the player one pixel below the platform's top, in fixed point.
        player.y = (platforms[index + 4] + 1) << 8;
        player.platformIndex = index;
        // Restarts the shared one-second wait before sinking begins.
        platformDelay = 1000;
        // Motion is reset and the player snapped only on the first landing, while flag 1 is still
        // clear.
        if (!player.hasFlag(1)) {
            player.setFlag(1);
            player.resetMotion();
            ActorPhysics.snapToGround(player);
        }
    }

    static void drawLooping(SpriteSheet sprite, int anim, int x, int y) {
        int cameraX = SpriteAnimator.layerParams[0][12];
        int cameraY = SpriteAnimator.scrollY(0);
        // Each frame shows for two counter ticks and the animation wraps by modulo.
        int frame = (GameEngine.frameCounter >> 1) % sprite.frameCount(anim);
        sprite.drawFrame(GameEngine.graphics, anim, frame, x - cameraX, y - cameraY, 0, 0, 0);
    }

    static void drawPlatform(int index, int x, int y) {
        int cameraX = SpriteAnimator.layerParams[0][12];
        int cameraY = SpriteAnimator.scrollY(0);
        // For these platforms, [8] is a record offset into platformStates, where [1] is the mode,
        // [6] a fixed-point y and [8] a per-platform frame counter.
        short stateIndex = platforms[index + 8];
        SpriteSheet sprite = sprites[9];
        int anim = 0;
        int overlayAnim = -1;
        int drawY = y;
        int mode;
        if ((mode = platformStates[stateIndex + 1]) == 1) {
            anim = 2;
        } else if (mode == 2) {
            // Modes 2 to 4 draw the body at the y stored in the state record; mode 2 also draws
            // overlay anim 4 at the platform's own y.
            drawY = GameEngine.toPixels(platformStates[stateIndex + 6]);
            anim = 3;
            overlayAnim = 4;
        } else if (mode == 3) {
            drawY = GameEngine.toPixels(platformStates[stateIndex + 6]);
            anim = 1;
        } else if (mode == 4) {
            drawY = GameEngine.toPixels(platformStates[stateIndex + 6]);
            anim = 5;
        }
        // The counter advances on each draw call, so the animation speed follows the draw rate.
        platformStates[stateIndex + 8]++;
        int frame = (platformStates[stateIndex + 8] >> 1) % sprite.frameCount(anim);
        int overlayFrame = -1;
        if (overlayAnim != -1) {
            overlayFrame = (platformStates[stateIndex + 8] >> 1) % sprite.frameCount(4);
        }
        // the last animation plays once, then the platform goes back to idle
        if (mode == 4 && frame == sprite.frameCount(anim) - 1) {
            // Example: a 6-frame anim 5 reaches its last frame at counter 10, resets to idle, and
            // that final frame is still drawn this time.
            platformStates[stateIndex + 8] = 0;
            platformStates[stateIndex + 1] = 0;
        }
        int screenX = x - cameraX;
        sprite.drawFrame(GameEngine.graphics, anim, frame, screenX, drawY - cameraY, 0, 0, 0);
        if (overlayFrame != -1) {
            sprite.drawFrame(GameEngine.graphics, overlayAnim, overlayFrame, screenX, y - cameraY, 0, 0, 0);
        }
    }

    static void releasePlatformStates() {
        platformStates = null;
    }

    static void landOnMovingPlatform(int index) {
        if (player.platformIndex != -1) {
            return;
        }
        if (player.velY < 0) {
            return;
        }
        short stateIndex = platforms[index + 8];
        int mode;
        // Modes 3 and above cannot be landed on.
        if ((mode = platformStates[stateIndex + 1]) >= 3) {
            return;
        }
        if (player.platformIndex != -1 && platformStates[platforms[player.platformIndex + 8] + 1] < mode) {
            return;
        }
        player.y = (platforms[index + 4] + 1) << 8;
        player.platformIndex = index;
        // Only an idle platform is started into mode 1, with its animation counter reset.
        if (platformStates[stateIndex + 1] == 0) {
            platformStates[stateIndex + 8] = 0;
            platformStates[stateIndex + 1] = 1;
        }
        if (!player.hasFlag(1)) {
            player.setFlag(1);
            player.resetMotion();
            ActorPhysics.snapToGround(player);
        }
    }

    /**
     * index is a platformStates record offset; [0] holds the owning platform's record offset and
     * [4] its rest y in pixels.
     */
    static void resetPlatformState(int index) {
        platformStates[index + 8] = 0;
        platformStates[index + 3] = 0;
        platformStates[index + 1] = 0;
        // The fixed-point y is rebuilt from the rest y, and the platform's own y is snapped back
        // to it.
        platformStates[index + 5] = platformStates[index + 4] << 8;
        platforms[platformStates[index] + 4] = (short) platformStates[index + 4];
    }

    static void initEffects() {
        effectRect = new int[4];
        // Ten slots of 14 ints, matching the ten animators.
        effectData = new int[140];
        effectAnimators = new SpriteAnimator[10];
        resetEffects();
    }

    /**
     * Requires initEffects to have allocated the arrays. It replaces every animator and frees
     * every slot, so it also works as a full reset.
     */
    static void resetEffects() {
        for (int i = 0; i < effectAnimators.length; i++) {
            effectAnimators[i] = new SpriteAnimator();
            effectData[i * 14 + 3] = -1;
        }
    }

    static int addEffect(SpriteSheet sprite, int type, int anim, int x, int y, int velX, int velY, int param1) {
        return addEffect(sprite, type, anim, x, y, velX, velY, param1, 0, 0);
    }

    static int addEffect(SpriteSheet sprite, int type, int anim, int x, int y, int velX, int velY, int param1, int param2) {
        return addEffect(sprite, type, anim, x, y, velX, velY, param1, param2, 0);
    }

    /** Takes a free effect slot (14 ints each) and returns its number, or -1 when all are busy. */
    static int addEffect(SpriteSheet sprite, int type, int anim, int x, int y, int velX, int velY, int param1, int param2, int param3) {
        for (int i = 0; i < effectData.length; i += 14) {
            if (effectData[i + 3] == -1) {
                // The first slot with type -1 is taken; [10] is not written and keeps whatever it
                // held before.
                effectData[i] = GameEngine.frameCounter;
                effectData[i + 3] = type;
                effectData[i + 4] = x;
                effectData[i + 5] = y;
                effectData[i + 6] = x;
                effectData[i + 7] = y;
                effectData[i + 8] = velX;
                effectData[i + 9] = velY;
                effectData[i + 11] = param1;
                effectData[i + 12] = param2;
                effectData[i + 13] = param3;
                int slot = i / 14;
                effectAnimators[slot].setSheet(sprite);
                // Type 5 passes 1 as setAnim's second argument where other types pass -1; type 9
                // gets no animation and its start frame is forced to 0.
                if (type == 5) {
                    effectAnimators[slot].setAnim(anim, 1);
                } else if (type != 9) {
                    effectAnimators[slot].setAnim(anim, -1);
                }
                if (type == 9) {
                    effectData[i] = 0;
                }
                // Effects of types below 5 moving left are drawn with transform 2; all others use
                // transform 0.
                if (velX < 0 && type < 5) {
                    effectAnimators[slot].setTransform(2);
                } else {
                    effectAnimators[slot].setTransform(0);
                }
                // Returns the slot number, not the array offset. Example: offset 28 gives slot 2.
                return slot;
            }
        }
        return -1;
    }

    /** Fills rect with left, top, right, bottom of the animator's current frame; all zero when it has none. */
    static void getEffectBounds(SpriteAnimator animator, int[] rect, int x, int y) {
        int anim = animator.anim;
        int frame = animator.frame;
        SpriteSheet sheet = animator.sheet;
        if (anim != -1 && frame != -1) {
            // Passes 1 to the sheet when the animator is mirrored (transform 2), so the rect is
            // taken mirrored too.
            int flip = animator.getTransform() == 2 ? 1 : 0;
            if (sheet.rectCount(sheet.frameId(anim, frame)) > 0) {
                int left = x + sheet.offsetX(anim, frame);
                int top = y + sheet.offsetY(anim, frame);
                // Rect 0 of the frame is offset by the frame's position, then [2] and [3] are
                // turned into right and bottom. Example: (2,3,10,12) at left 100, top 50 gives
                // (102,53,112,65).
                sheet.getRect(sheet.frameId(anim, frame), 0, rect, flip);
                rect[0] += left;
                rect[1] += top;
                rect[2] += rect[0];
                rect[3] += rect[1];
                return;
            }
            // Frames without rects fall back to the sheet's own frame bounds.
            sheet.getBounds(rect, anim, frame, x, y, flip);
            return;
        }
        rect[3] = 0;
        rect[2] = 0;
        rect[1] = 0;
        rect[0] = 0;
    }
}
