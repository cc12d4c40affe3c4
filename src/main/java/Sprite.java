/*
 * Sprite is the single actor class for every kind of object on the map. A sprite is built from a
 * short[] spawn record, advanced once per tick by updateState and drawn by render. updateState
 * integrates velocity in 1/256-pixel fixed point, runs a state machine chosen by type, and ends by
 * refreshing the collision boxes. The tile probes (scanTiles, settle) work on 12-pixel tiles and
 * leave their results in static fields, so whichever sprite probed last owns those values. Sprites
 * interact through GameCanvas.player, the linked field and GameCanvas.findActor, and several
 * statics (stats, carrying, collected) are shared by all instances.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite implements Collidable, Animated {

    /**
     * Horizontal position in 1/256-pixel units, so posX is its integer part (xFixed >> 8).
     * updateState folds any direct change to posX back into it before adding velX.
     */
    public int xFixed;

    /**
     * Vertical counterpart of xFixed; positive values go down the map, as posY does.
     */
    private int yFixed;

    /**
     * Bit set seeded from spawn record entry 6. Bit 1 is rewritten from facingLeft at the end of
     * every updateState and passed to frameSet for drawing. 0x10 draws only while nearPlayer
     * holds, 0x40 freezes animation and 0x80 skips drawing. linkTo sets 0x100 on a sprite while
     * another sprite links to it.
     */
    public int flags;

    /**
     * State held before the last real change in setState. The type 0 logic reads it to vary
     * follow-ups; for example, state 11 returns to 35 when it was entered from 35.
     */
    private int prevState = -1;

    /**
     * Follow-up attack state queued during states 32 and 33; -1 means none is queued.
     */
    private int nextState = -1;

    /**
     * Current state of the per-type machine; it also picks the animation sequence in frameSet.
     * Type 38 never calls setState, so it keeps -1.
     */
    public int state = -1;

    public int frame;

    /**
     * Ticks spent on the current frame. A negative value makes computeBounds and render use the
     * frame-less getRect and draw variants, and it stops the frame from advancing.
     */
    private int frameTime;

    /**
     * World-space body rectangle laid out as {left, top, right, bottom}. computeBounds fills it
     * from frame data plus posX/posY; types 6, 7 and 38 set it once in the constructor instead.
     */
    public int[] bounds;

    /**
     * Second world-space rectangle in the same layout, taken from frame rect kind 1. Contact tests
     * use the player's reach as its attack area and an enemy's reach as its hit area.
     */
    public int[] reach;

    /**
     * bounds widened by 15 pixels left and right and 10 pixels up and down; nearPlayer tests it
     * against GameCanvas.cameraBounds.
     */
    public int[] zone;

    /**
     * Current surface height of the sagging line handled in type 1 state 21.
     */
    private int lineY = 0;

    /**
     * Set by setState, and every tick for type 5, so that updateState and onEvent call
     * computeBounds before they return.
     */
    private boolean needsUpdate;

    /**
     * Animation and collision data picked through frameSetIds by type. It stays null for types
     * outside 0..11, and the drawing and rect lookups are then skipped.
     */
    private FrameSet frameSet;

    public Sprite target;

    /**
     * Partner sprite: the player and the ladder or enemy holding it, a dropped object and its
     * spawner, or a door and its destination. linkTo keeps the partner's 0x100 bit in step but
     * does not set the partner's own linked field; callers that want a two-way link assign it
     * themselves.
     */
    public Sprite linked;

    /**
     * Horizontal speed chosen during the state 8 windup or from the jump keys; it is applied when
     * state 9 starts.
     */
    private static int lastDash = 0;

    /**
     * Horizontal velocity in 1/256 pixel per tick, so 1792 moves 7 pixels per tick and 768 moves
     * 3.
     */
    public int velX;

    /**
     * Vertical velocity in the same units, positive downward. updateState clamps it to 3072 (12
     * pixels per tick) at the end of every tick.
     */
    private int velY;

    private int velHold;

    /**
     * Added to velY once per tick and then reset to 0, so a state that wants to keep falling must
     * set it again every tick. A value of 1280 adds 5 pixels per tick of downward speed.
     */
    private int gravity;

    /**
     * Integer pixel position in world space; posX / 12 is the tile column under the sprite's
     * origin.
     */
    public int posX;

    public int posY;

    /**
     * Camera distance in spans, set by nearPlayer as |dx|/88 + |dy|/103; 2 or more counts as far.
     * It starts at 10, so a sprite counts as far until nearPlayer first runs.
     */
    public int proximity = 10;

    /**
     * Copied into bit 1 of flags at the end of every updateState; render clears that bit for types
     * other than 0, 2, 3, 5 and 9.
     */
    public boolean facingLeft;

    /**
     * Taken from record entry 1; the type 8 checkpoint writes it into save data at offset 14.
     */
    public int spawnKind;

    /**
     * Taken from record entry 0. It picks the frame set and the updateState branch; type 0 also
     * creates the shared stats array.
     */
    public int type;

    /**
     * Checkpoints save every actor whose group is not -1 through GameCanvas.saveActor.
     */
    public int group;

    public int animId;

    /**
     * Type 0 mode value: 2 normally and 1 while stunTimer runs, with 0 turned into 1 and flashed
     * set. Bit 4, set by event 32, swallows one attack press.
     */
    public int phase;

    /**
     * Type 0 starts at 3. Enemies start from Animated.levelHealthPool, and isPlayerInReach takes
     * 40 per hit.
     */
    public int health;

    /**
     * Countdown used by type 1 states 3 and 19, loaded from anchor.
     */
    public int timer;

    /**
     * Per-type parameter from the spawn record: a countdown length, a mode selector (type 1 states
     * 9/11 and 31), a collection limit (type 1 state 32), or the start edge of a moving platform
     * or boss patrol.
     */
    public int anchor;

    /**
     * Travel distances for moving platforms and boxes that need widening. Type 3 also spends
     * moveRangeX as a walking budget, 3 per tick.
     */
    private int moveRangeX;

    private int moveRangeY;

    /**
     * Direction toggle for moving platforms and the boss: 0 moves toward larger coordinates and 1
     * moves back toward anchor.
     */
    private int moveDir;

    /**
     * Usually the id of another actor for GameCanvas.findActor, with -1 meaning none. Type 0 uses
     * 1 as the marker that allows tryDoorEntry, and type 38 uses 0–5 and 10–13 as camera modes.
     */
    public int targetId;

    /**
     * Actor id looked up later: the partner a type 1 state 10 links to, or the actor a
     * camera-focus zone checks.
     */
    private int spawnLink;

    /**
     * Record value: type 6 copies it into GameCanvas.bannerCount.
     */
    private int startDelay;

    /**
     * While true, tryDamage and the fall-damage event in fallFromLedge do nothing, and freeMove
     * becomes possible.
     */
    public static boolean paused;

    /**
     * True while the player stands on the sagging line of type 1 state 21. It counts as support in
     * chooseNextAction, beginSprint and the jump logic, and type 0 then pins its feet to ceilingY.
     */
    private static boolean carrying = false;

    private static boolean pendingDrop = false;

    /**
     * Set on a tick when the player is over the sagging line. carrying can only start on a later
     * tick while it is still set, so one tick of contact alone does not latch.
     */
    private static boolean mirrorLock = false;

    /**
     * Height the carried player's feet are pinned to; it follows lineY while carrying.
     */
    private static int ceilingY = 0;

    /**
     * Width and height of the pickup box rebuilt in type 1 state 8 (8 by 8 pixels).
     */
    private static int colOffset = 8;

    private static int rowHeight = 8;

    /**
     * Moving-platform flag: ready to pick up the player on the next overlap.
     */
    private boolean waitingLand = false;

    /**
     * True while the player is carried by this moving platform.
     */
    public boolean riding = false;

    /**
     * True only on the tick a type 1 bounce pad launches the player.
     */
    public boolean landing = false;

    /**
     * Random 0–4 drawn when a type 2 enemy grabs the player. It picks the prompt sprite's state
     * and the escape key in state 6.
     */
    private static int phaseOffset = -1;

    /**
     * Shared counters created by the type 0 constructor with 7 entries. stats[3] is lowered by
     * tryDamage and fall damage and raised by type 5 pickups up to Collidable.difficultyCaps; at 0
     * the type 0 sprite enters state 26. Must be non-null before any updateState that indexes it.
     */
    public static byte[] stats;

    private static Sprite reservedActor;

    /**
     * The sprite most recently made by spawn; callers adjust its position or velocity right after
     * the call.
     */
    private static Sprite spawned;

    public static Sprite boss;

    /**
     * Centre of bounds recorded at the end of settle. alignTo flags 4 and 0x20 move the sprite so
     * its new frame's box is centred on this point again.
     */
    private static int centerX;
    private static int centerY;
    /**
     * Tiles sampled by the last scanTiles at column posX/12: tileAbove at the row of the box top
     * and tileAboveRight one row below it. tileFeet is the row just under the box, tileAboveFeet
     * the row above that, and tileBelowRight the row below, all shifted by the step-up case. Being
     * static, they describe whichever sprite called scanTiles last.
     */
    private static int tileAbove;
    private static int tileAboveRight;
    private static int tileAboveFeet;
    private static int tileFeet;
    private static int tileBelowRight;
    /**
     * Highest tile id settle met in the column just left or right of the body, over the rows from
     * top to six pixels above the bottom.
     */
    private static int wallLeftTile;
    private static int wallRightTile;
    /**
     * Feet-row tiles one column either side of posX/12; the far pair are the same columns two rows
     * higher.
     */
    private static int tileLeft;
    private static int tileRight;
    private static int tileFarLeft;
    private static int tileFarRight;
    /**
     * Rows of wall counted from the first row holding a tile of 16 or more down to the body's
     * lower scan row; for example, a wall found at row 8 with the scan ending at row 10 gives 3.
     */
    private static int wallHeightL;
    private static int wallHeightR;

    /**
     * Set by scanTiles when the feet tile is 8 or more and not 16.
     */
    public static boolean onFloor;

    /**
     * A tile of 16 or more beside the body. The settle scan stops at the first wall, so at most
     * one of the two is true.
     */
    private static boolean wallLeft;
    private static boolean wallRight;
    /**
     * settle sets this before scanning and scanTiles clears it on slopes or a step-up. settle only
     * pushes the sprite out of a wall while it stays true.
     */
    private static boolean groundContact;
    /**
     * Lets settle lift the feet onto the surface; scanTiles starts it as true whenever velY is
     * non-zero.
     */
    private static boolean stepUp;

    /**
     * Frame set id for each type, indexed by type in the constructor and in spawn.
     */
    public static final int[] frameSetIds = { 2, 3, 4, 5, 6, 7, 8, 9, 9, 10, 1 };

    /**
     * Drawing target for render and for the line drawn in type 1 state 21; it must be set before
     * either runs.
     */
    public static Graphics graphics;

    /**
     * Ticks render holds the animation. A type 4 sprite in state 5 sets the player's value to 2
     * when the player's reach hits it.
     */
    private int cooldown = 0;

    /**
     * Set when phase drops to 1; while set, the type 1 door in states 9/11 ignores the up key.
     */
    private static boolean flashed = false;

    /**
     * Ticks of immunity after a successful tryDamage, counted down in the type 0 update.
     */
    private static int hitLock;

    /**
     * Height a fall is measured from. setState stores posY when type 0 enters 25, and state 22
     * stores it when leaving the climb; fall length in tiles is (posY - lastGroundY) / 12.
     */
    private static int lastGroundY;

    /**
     * Ticks the type 0 sprite spent at the 3072 fall-speed clamp; it resets as soon as velY is at
     * or under 3072.
     */
    private static int fallCount;

    /**
     * Ticks spent in run state 5; beginSprint resets it only when entering 5 from another state.
     */
    private static int stepCount;

    /**
     * Type 0 permission flags, cleared at the start of each tick and granted by the state handler.
     * Later in the tick they gate ladder and ledge grabs (canDrop, canGrab), jumping (canLeave),
     * attacking (canAttack) and door entry or turn marking (canMove).
     */
    private static boolean canDrop;
    private static boolean canLeave;
    private static boolean canAttack;
    private static boolean canGrab;
    private static boolean canMove;

    /**
     * Pending move in state 48: -1 none, 0 or 1 a level dash, 2 or 3 a downward arc.
     */
    private static int dirIntent;

    /**
     * Together with paused, lets direction keys move the type 0 sprite 20 pixels per tick and
     * skips the rest of its update.
     */
    public static boolean freeMove = false;

    /**
     * Counted down each type 0 tick; while positive, phase is held at 1 and chooseNextAction
     * allows crouching with mask 49412.
     */
    private static int stunTimer;

    public static Sprite focus = null;

    private int idleTime;

    /**
     * Counter raised in type 0 state 51, up to maxCount, and lowered by the boss in type 9 state
     * 1; when it equals maxCount the boss goes to state 3.
     */
    public static int collected;

    /**
     * Copied from anchor by type 1 state 32 on every tick.
     */
    private static int maxCount;

    public static int remaining = 10;

    /**
     * Ticks type 1 state 16 waits, loaded as 8 when state 15 ends.
     */
    private static int lockTimer;

    /**
     * Wide detection box that type 2, 3 and 9 rebuild from zone on every tick.
     */
    private int[] guardBoxA;

    /**
     * Narrower close-range box that type 2, 3 and 9 rebuild from zone on every tick.
     */
    private int[] alertBox;

    /**
     * Shots fired by the boss in the current high-health volley; boss state 0 resets it.
     */
    private static int spawnCount = 0;

    /**
     * Cleared when the boss fires on frame 3 and set again when a boss shot finishes in state 7 or
     * 13, so only one such shot is out at a time.
     */
    public static boolean canSpawn = true;

    public static boolean active = false;

    public static boolean finished = false;

    /**
     * Sequence read by the low-health boss; each entry picks which of two shots spawns, and the
     * entry after it picks state 9 or 8.
     */
    private byte[] pattern = { 0, 1, 1, 0, 0, 1, 1, 1, 0, 1, 1, 1, 0, 0, 1, 1 };
    /**
     * A shot fires when patternCounter equals patternPeriod before its increment. Starting at 2
     * with period 2, the counts go 2 (fire, then reset), 0, 1, 2 (fire), so the first trigger
     * fires and every third one after it.
     */
    private int patternIndex;
    private int patternPeriod = 2;
    private int patternCounter = 2;

    /**
     * Drawing only happens while nearPlayer holds.
     */
    private static final int FLAG_FAR = 0x0010;

    /**
     * Freezes frame advance in render; setState clears it.
     */
    private static final int FLAG_ANIM_PAUSED = 0x0040;
    /**
     * Suppresses drawing entirely.
     */
    private static final int FLAG_SKIP = 0x0080;

    /**
     * Drops the collision boxes. Types 6, 7 and 38 skip allocation in computeBounds, so for them
     * the boxes stay null afterwards.
     */
    final void clearBounds()
    {
        bounds = null;
        reach  = null;
        zone   = null;
        target = null;
    }

    /**
     * Unlinks the old partner by clearing its 0x100 bit, then links and marks the new one; passing
     * null only unlinks. Only this sprite's linked field changes.
     */
    private void linkTo(Sprite manager) {
        if (linked != null) {
            linked.flags &= ~0x100;
            linked = null;
        }
        if (manager != null) {
            linked = manager;
            manager.flags |= 0x100;
        }
    }

    /**
     * Entering the state already held changes nothing, so an animation is not restarted by
     * repeated calls. A real change resets frame timing, clears the 0x40 animation freeze and asks
     * for a bounds refresh.
     */
    private void setState(int newState) {
        // Entering 25 again for type 0 still re-records the fall start height.
        if (type == 0 && newState == 25) {
            lastGroundY = posY;
        }
        if (newState != state) {
            prevState = state;
            state = newState;
            frame = 0;
            frameTime = 0;
            flags &= ~0x40;
            needsUpdate = true;
        }
    }

    /**
     * True only on the last tick of the last frame; a last frame with zero duration counts as done
     * as soon as it is reached. With 3 frames and a last frame of 4 ticks, it is true when frame
     * is 2 and frameTime is 3.
     */
    private boolean isAnimDone() {
        if (frame != frameSet.frameCount(state) - 1) return false;
        int ticks;
        if ((ticks = frameSet.frameDuration(state, frame)) == 0) return true;
        return frameTime == ticks - 1;
    }

    /**
     * Rebuilds bounds and reach from the current frame's relative rects shifted by posX/posY, then
     * derives zone. The three arrays are allocated together on first use.
     */
    public final int[] computeBounds()
    {
        // These types keep the boxes set in the constructor or by hand.
        if (type == 38 || type == 6 || type == 7) {
            return bounds;
        }
        needsUpdate = false;
        if (bounds == null) {
            bounds = new int[4];
            reach = new int[4];
            zone = new int[4];
        }
        if (frameSet != null) {
            // A negative frameTime selects a whole-state rect, or failing that a rect keyed only
            // by frame.
            if (frameTime >= 0) {
                frameSet.getRect(bounds, state, frame, 0, flags, 0, 0);
            } else if (state >= 0) {
                frameSet.getRect(bounds, state);
            } else if (frame >= 0) {
                frameSet.getRect(bounds, frame, 0, flags, 0, 0);
            }

            // Rect kind 1 is the reach box; kind 0 above is the body.
            if (frameTime >= 0) {
                frameSet.getRect(reach, state, frame, 1, flags, 0, 0);
            } else {
                frameSet.getRect(reach, state, 1, flags, 0, 0);
            }
        }
        bounds[0] += posX;
        bounds[1] += posY;
        bounds[2] += posX;
        bounds[3] += posY;

        reach[0] += posX;
        reach[1] += posY;
        reach[2] += posX;
        reach[3] += posY;

        // Example: bounds {40, 50, 60, 80} gives zone {25, 40, 75, 90}.
        zone[0] = bounds[0] - 15;
        zone[1] = bounds[1] - 10;
        zone[2] = bounds[2] + 15;
        zone[3] = bounds[3] + 10;
        return bounds;
    }

    /**
     * Inclusive test, so rectangles that share only an edge still overlap: {0,0,10,10} and
     * {10,5,20,15} return true. A rectangle collapsed to a single point never overlaps anything.
     */
    private static boolean overlaps(int[] rect1, int[] rect2) {
        if (rect1[0] > rect2[2]) return false;
        if (rect1[2] < rect2[0]) return false;
        if (rect1[1] > rect2[3]) return false;
        if (rect1[3] < rect2[1]) return false;
        // Zero-size boxes come from frames without a collision rect.
        if (rect1[0] == rect1[2] && rect1[1] == rect1[3]) return false;
        if (rect2[0] == rect2[2] && rect2[1] == rect2[3]) return false;
        return true;
    }

    /**
     * Measures how far the sprite is from the point (cameraX + 88, cameraY + 103) in spans of 88
     * and 103 pixels and stores it in proximity. For example, dx 200 and dy 50 give 2 + 0 = 2,
     * which is far. Close sprites then refresh their boxes and test for overlap.
     */
    public final boolean nearPlayer() {
        int dx = posX - (GameCanvas.cameraX + 88);
        int dy = posY - (GameCanvas.cameraY + 103);
        if (dx < 0) dx = -dx;
        if (dy < 0) dy = -dy;
        this.proximity = dx / 88 + dy / 103;
        if (this.proximity >= 2)
            return false;
        computeBounds();
        // Type 6 compares against the player's body rather than the camera rectangle.
        if (this.type == 6) {
            if (this.bounds == null) {
                return true;
            }
            return overlaps(GameCanvas.player.bounds, this.bounds);
        }
        return overlaps(GameCanvas.cameraBounds, this.zone);
    }

    public Sprite() {
    }

    // Bit 1 defers the state change until after alignment; the other bits pick how to snap the position.
    private void alignTo(int stateId, int flags) {
        if ((flags & 1) == 0) {
            setState(stateId);
            computeBounds();
        }
        int sh;
        // Flag 4 recentres the new box on centerX. Flag 8 moves posX to the middle of its tile
        // column: 50 becomes 50 - (2 - 6) = 54.
        if ((flags & 4) != 0) {
            sh = bounds[0] + bounds[2] >> 1;
            posX += centerX - sh;
        } else if ((flags & 8) != 0) {
            posX -= posX % 12 - 6;
        }
        // 0x2000 puts posY on the last pixel of the row above the box bottom's row (bottom 130
        // gives 119). 0x4000 rounds to the nearest row line ((130 + 6) / 12 * 12 - 1 = 131). 0x100
        // uses the top row line instead. 0x20 recentres on centerY, and 0x400 moves down by the
        // distance from the top to posY.
        if ((flags & 0x2000) != 0) {
            posY = bounds[3] / 12 * 12 - 1;
        } else if ((flags & 0x4000) != 0) {
            posY = (bounds[3] + 6) / 12 * 12 - 1;
        } else if ((flags & 0x100) != 0) {
            posY = bounds[1] / 12 * 12 - 1;
        } else if ((flags & 0x20) != 0) {
            sh = bounds[1] + bounds[3] >> 1;
            posY += centerY - sh;
        } else if ((flags & 0x400) != 0) {
            posY += posY - bounds[1];
        }
        if ((flags & 1) != 0) setState(stateId);
    }

    /**
     * Starts a fall in state 25 with the box recentred, then drops 6 pixels. For type 0,
     * setState(25) records the fall start before that drop.
     */
    private void launch(int startVelY) {
        // 36 is 4 | 0x20: recentre on both axes.
        alignTo(25, 36);
        posY += 6;
        velY = startVelY;
        gravity = 1280;
    }

    /**
     * Takes one from stats[3] and starts lockTime ticks of immunity. It returns true even when
     * stats[3] was already 0, and false while immune or paused.
     */
    private static boolean tryDamage(int lockTime) {
        if (hitLock == 0 && !paused) {
            hitLock = lockTime;
            if (stats[3] > 0) {
                stats[3]--;
                GameCanvas.playMusic(4);
            }
            return true;
        }
        return false;
    }

    /**
     * Stops the player from walking into this sprite: a player approaching from either side is
     * placed so the two boxes just meet and loses its speed. It acts only while the player's state
     * is 25 or lower.
     */
    private void nudgePlayer() {
        int[] box = this.bounds;
        if (overlaps(GameCanvas.player.bounds, box) && GameCanvas.player.state <= 25) {
            // Example: this posX 100, player width 16 and this box width 20 put the player's posX
            // at 100 - 8 - 10 = 82.
            if (GameCanvas.player.posX <= this.posX && GameCanvas.player.velX > 0) {
                GameCanvas.player.posX = this.posX - (GameCanvas.player.bounds[2] - GameCanvas.player.bounds[0]) / 2 - (box[2] - box[0]) / 2;
                GameCanvas.player.velHold = 0;
                GameCanvas.player.velX = 0;
            } else if (GameCanvas.player.posX > this.posX && GameCanvas.player.velX < 0) {
                GameCanvas.player.posX = this.posX + (GameCanvas.player.bounds[2] - GameCanvas.player.bounds[0]) / 2 + (box[2] - box[0]) / 2;
                GameCanvas.player.velHold = 0;
                GameCanvas.player.velX = 0;
            } else if (GameCanvas.player.velX == 0 && velX > 0 && type == 9) {
                GameCanvas.player.velX = velX;
            }
        }
    }

    /**
     * Tests the column just past the front edge, at the row holding the top plus 6 pixels. It
     * needs tile 17 there, an empty tile above it and an empty tile on the near side; it then
     * snaps onto the column edge and enters 28.
     */
    private boolean tryLedge() {
        int actorY = (bounds[1] + 6) / 12;
        int rowFwd;
        int rowCenter;

        // The rowFwd and rowCenter locals are columns. Facing right with bounds[2] 45 tests column
        // (45 + 3) / 12 = 4 against column 3.
        if (this.facingLeft) {
            rowCenter = (bounds[0] - 3) / 12;
            rowFwd = rowCenter + 1;
        } else {
            rowCenter = (bounds[2] + 3) / 12;
            rowFwd = rowCenter - 1;
        }

        if (GameCanvas.getTile(rowCenter, actorY) == 17
                && GameCanvas.getTile(rowCenter, actorY - 1) <= 0
                && GameCanvas.getTile(rowFwd, actorY) <= 0) {
            // Facing left hangs on the column's right edge, facing right on its left edge.
            this.posX = this.facingLeft ? rowCenter * 12 + 12 : rowCenter * 12;
            this.posY = actorY * 12 - 1;
            this.setState(28);
            return true;
        }
        return false;
    }

    // Samples the tiles around the sprite; returns how far the feet sink into the ground or a slope.
    private int scanTiles() {
        // The probe pixel is one below the box bottom. The return value is how many pixels the
        // feet sit inside the ground row, before slope corrections.
        computeBounds();
        int probeRowBottom = 0;
        int tileY = bounds[1];
        int probeYPixel = bounds[3] + 1;
        int midX;

        onFloor = false;
        stepUp = velY != 0;
        midX = posX / 12;
        tileAbove = GameCanvas.getTile(midX, tileY / 12);
        tileAboveRight = GameCanvas.getTile(midX, tileY / 12 + 1);
        tileFeet = GameCanvas.getTile(midX, probeYPixel / 12);
        tileAboveFeet = GameCanvas.getTile(midX, probeYPixel / 12 - 1);
        tileBelowRight = GameCanvas.getTile(midX, probeYPixel / 12 + 1);
        tileLeft = GameCanvas.getTile(midX - 1, probeYPixel / 12);
        tileRight = GameCanvas.getTile(midX + 1, probeYPixel / 12);
        tileFarLeft = GameCanvas.getTile(midX - 1, probeYPixel / 12 - 2);
        tileFarRight = GameCanvas.getTile(midX + 1, probeYPixel / 12 - 2);
        // Example: bounds[3] 130 probes pixel 131 in row 10, giving 11; settle then lifts posY by
        // 11 so the bottom rests at 119.
        if (tileFeet >= 8) {
            probeRowBottom = probeYPixel % 12;
            // A solid tile at both head rows blocks stepping up.
            if (tileAbove >= 10 && tileAboveRight >= 10) {
                stepUp = false;
            } else if (tileAboveFeet >= 8 && (stepUp || tileAboveFeet < 16)) {
                probeRowBottom += 12;
                tileBelowRight = tileFeet;
                tileFeet = tileAboveFeet;
                groundContact = false;
            }

            // Tile 16 pushes the feet out like ground but does not count as floor.
            if (tileFeet != 16) {
                onFloor = true;
            }
            // Slope tiles lift the feet by half the offset into the column. On tile 12 at posX %
            // 12 = 8 the sink drops by 4, and on 13 by 4 + 6 = 10.
            if ((tileFeet >= 12 && tileFeet <= 15) || (tileFeet >= 24 && tileFeet <= 27)) {
                int halfStep = posX % 12 >> 1;
                if (tileFeet == 12 || tileFeet == 24) {
                    probeRowBottom -= halfStep;
                } else if (tileFeet == 13 || tileFeet == 25) {
                    probeRowBottom -= halfStep + 6;
                } else if (tileFeet == 14 || tileFeet == 26) {
                    probeRowBottom -= 6 - halfStep + 6;
                } else if (tileFeet == 15 || tileFeet == 27) {
                    probeRowBottom -= 6 - halfStep;
                }
                // Tiles 24–27, and 12–15 while the player is in slide state 37, sit a further 5
                // pixels lower.
                if ((tileFeet >= 24 && tileFeet <= 27)
                        || (tileFeet >= 12 && tileFeet <= 15 && GameCanvas.player.state == 37)) {
                    probeRowBottom -= 5;
                }
                groundContact = false;
                stepUp = true;
            } else if (tileFeet == 10) {
                probeRowBottom -= posX % 12;
                groundContact = false;
            } else if (tileFeet == 11) {
                probeRowBottom -= 12 - posX % 12;
                groundContact = false;
            }
        }

        return probeRowBottom;
    }

    /**
     * Probes the tiles, then optionally snaps the feet or head out of solid tiles. It scans the
     * columns beside the body for walls, pushes the sprite out of one, and records the box centre
     * for alignTo.
     */
    private void settle(boolean doSnap) {
        int feet;
        int leftBodyX;
        int rightBodyX;

        int top;
        int bottom;

        // Must be set before scanTiles, which clears it on slopes and step-ups.
        groundContact = true;

        feet = scanTiles();

        leftBodyX = bounds[0] - 1;
        rightBodyX = bounds[2] + 1;

        top = bounds[1];
        bottom = bounds[3] - 6;

        // States 5 and 11 ignore another 6 pixels at the feet in the wall scan.
        if (state == 5 || state == 11) bottom -= 6;

        wallLeft = false;
        wallRight = false;
        wallLeftTile = 0;
        wallRightTile = 0;

        if (doSnap) {
            // Feet in ground rise by the sink depth; a head in a tile of 10 or more is pushed down
            // below that row.
            if (stepUp) {
                if (tileFeet >= 8) {
                    posY -= feet;
                } else if (tileAbove >= 10) {
                    posY += 12 - top % 12;
                }
            }
            computeBounds();
            leftBodyX = bounds[0] - 1;
            rightBodyX = bounds[2] + 1;
            top = bounds[1];
            bottom = bounds[3] - 6;
        }

        // The break ends the whole scan on the first wall found, so a left wall hides any right
        // wall in the same or later rows.
        for (int row = top / 12; row <= bottom / 12; row++) {
            int tile = GameCanvas.getTile(leftBodyX / 12, row);
            if (tile > wallLeftTile) {
                wallLeftTile = tile;
                if (tile >= 16) {
                    wallHeightL = bottom / 12 - row + 1;
                    wallLeft = true;
                    break;
                }
            }
            tile = GameCanvas.getTile(rightBodyX / 12, row);
            if (tile > wallRightTile) {
                wallRightTile = tile;
                if (tile >= 16) {
                    wallHeightR = bottom / 12 - row + 1;
                    wallRight = true;
                    break;
                }
            }
        }

        // Example left push: bounds[0] 45 gives leftBodyX 44 and a shift of 12 - 56 % 12 - 1 = 3,
        // so the box starts at 48, just right of column 3.
        if (doSnap && groundContact) {
            if (wallLeft == wallRight) {
                wallRight = false;
                wallLeft = false;
            } else if (wallLeft) {
                posX += 12 - (leftBodyX + 12) % 12 - 1;
                scanTiles();
            } else {
                posX -= rightBodyX % 12;
                scanTiles();
            }
        }
        // The pushes above move posX, so the box and its centre are rebuilt.
        computeBounds();
        centerX = bounds[0] + bounds[2] >> 1;
        centerY = bounds[1] + bounds[3] >> 1;
    }

    /**
     * Uses the direction of motion, falling back to facing when standing still. It reads the
     * statics left by the last settle.
     */
    private boolean wallAhead() {
        if (velX < 0) return wallLeft;
        if (velX > 0) return wallRight;
        return facingLeft ? wallLeft : wallRight;
    }

    /**
     * Needs canMove and a non-zero targetId, which the type 0 logic sets to 1 when the opposite
     * direction key is held. It also needs a climbable wall of tile 19 at least 3 rows high ahead
     * and tile 19 beside the feet. It stops the sprite against the wall and enters 36, where it
     * later flips and leaps away.
     */
    private boolean tryDoorEntry() {
        if (!canMove || targetId == 0) return false;
        if (facingLeft) {
            if (wallLeftTile != 19) return false;
            if (wallHeightL < 3) return false;
            if (GameCanvas.getTile(bounds[0] / 12 - 1, bounds[3] / 12) != 19) return false;
        } else {
            if (wallRightTile != 19) return false;
            if (wallHeightR < 3) return false;
            if (GameCanvas.getTile(bounds[2] / 12 + 1, bounds[3] / 12) != 19) return false;
        }
        targetId = 0;
        gravity = 0;
        velHold = 0;
        velY = 0;
        velX = 0;
        if (facingLeft) {
            posX = bounds[0] / 12 * 12 + 1;
        } else {
            posX = bounds[2] / 12 * 12 + 12 - 1;
        }
        setState(36);
        return true;
    }

    /**
     * Checks a single tile: the one beside the body at the bottom row must be 19. The side comes
     * from velX; a zero velX picks the right column when GameCanvas.player.flags is 0 and the left
     * column otherwise.
     */
    private boolean isEdgeSafe() {
        int col;
        if (GameCanvas.player.flags == 0) {
            col = velX < 0 ? bounds[0] / 12 - 1 : bounds[2] / 12 + 1;
        } else {
            col = velX > 0 ? bounds[2] / 12 + 1 : bounds[0] / 12 - 1;
        }
        int bottomRow = bounds[3] / 12;
        for (int row = bottomRow; row <= bottomRow; row++) {
            if (GameCanvas.getTile(col, row) != 19) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the column rule of isEdgeSafe; returns false when its first test holds and either the
     * tile above the top row beside the body is 18 or the tile at the top row is empty.
     */
    private boolean isStepClear() {
        int col;
        if (GameCanvas.player.flags == 0) {
            col = velX < 0 ? bounds[0] / 12 - 1 : bounds[2] / 12 + 1;
        } else {
            col = velX > 0 ? bounds[2] / 12 + 1 : bounds[0] / 12 - 1;
        }
        int row = bounds[1] / 12;
        if (bounds[1] % 12 - 1280 < 0
                && (GameCanvas.getTile(col, row - 1) == 18 || GameCanvas.getTile(col, row) == 0)) {
            return false;
        }
        return true;
    }

    /**
     * Same column rule; returns false when its first test holds and the tile below the bottom row
     * beside the body is not 19.
     */
    private boolean isLowerStepClear() {
        int col;
        if (GameCanvas.player.flags == 0) {
            col = velX < 0 ? bounds[0] / 12 - 1 : bounds[2] / 12 + 1;
        } else {
            col = velX > 0 ? bounds[2] / 12 + 1 : bounds[0] / 12 - 1;
        }
        int row = bounds[3] / 12;
        if (bounds[3] % 12 + 1280 > 12 && GameCanvas.getTile(col, row + 1) != 19) {
            return false;
        }
        return true;
    }

    /**
     * Clears the statics that persist across sprites, including GameCanvas.player and stats. A
     * type 0 sprite must be constructed again before any update that indexes stats.
     */
    public static void resetStatics() {
        paused = false;
        reservedActor = null;
        spawned = null;
        stats = null;
        boss = null;
        focus = null;
        lockTimer = 0;
        flashed = false;
        hitLock = 0;
        stunTimer = 0;
        GameCanvas.player = null;
    }

    /**
     * Record layout: 0 type, 1 spawnKind, 2–3 position, 5 first state, 6 flags with bit 1 as
     * facing, and entries from 7 up by type. Types 0, 2 and 9, and type 3 outside states 8 and 9,
     * are dropped onto the floor below; the others get frame boxes or boxes given in the record.
     */
    public Sprite(short[] data) {
        spawnKind = data[1];
        posX = data[2];
        posY = data[3];
        // The fixed-point position starts with a zero fraction.
        xFixed = posX << 8;
        yFixed = posY << 8;
        type = data[0];
        facingLeft = (data[6] & 1) != 0;
        this.flags = data[6];

        if (type >= 0 && type < 12) {
            this.frameSet = GameCanvas.getSprite(frameSetIds[type]);
        }

        switch (type) {
            // The type 0 constructor replaces the shared stats array, so constructing another type
            // 0 resets the counters.
            case 0:
                this.animId = 101;
                stats = new byte[7];
                stats[3] = Collidable.difficultyCaps[GameCanvas.difficulty];
                phase = 2;
                health = 3;
                break;
            case 1:
                this.animId = 0;
                this.targetId = data[7];
                this.spawnLink = data[8];
                this.anchor = data[9];
                this.moveRangeX = data[10];
                this.moveRangeY = data[11];
                break;
            // Types 3 and 9 read their ranges, then fall through to type 2's setup.
            case 3:
            case 9:
                this.moveRangeX = data[8];
                this.moveRangeY = data[9];
            case 2:
                this.animId = 100;
                // With a pool value of 200, type 3 gets 400 and type 2 gets 150.
                this.health = Animated.levelHealthPool[GameCanvas.difficulty];
                if (this.type == 3) {
                    this.health += this.health;
                } else if (this.type == 2) {
                    this.health -= 50;
                }
                this.startDelay = data[7];
                this.guardBoxA = new int[4];
                this.alertBox = new int[4];
                break;
            case 4:
                this.animId = 1;
                // Record state 0 selects animId 2 instead of 1.
                if (data[5] == 0)
                    this.animId = 2;
                this.targetId = data[9];
                this.startDelay = data[10];
                break;
            case 5:
                this.animId = 200;
                break;
            case 6:
                this.animId = 302;

                // Record bit 0x10 starts the trigger hidden through the skip bit 0x80.
                if ((data[6] & 0x10) != 0) {
                    this.flags |= 0x80;
                }
                this.targetId = data[11];

                this.startDelay = data[12];
                break;
            case 7:
                this.animId = 300;
                this.targetId = data[7];
                this.spawnLink = data[8];
                this.anchor = data[11];
                this.flags |= 0x80;
                break;

            case 8:
                this.animId = 300;
                this.flags |= 0x80;
                break;
            // Camera zone: the record carries its boxes; the snap and lock modes start off.
            case 38:
                this.targetId = data[13];
                this.spawnLink = data[14];
                this.flags |= 0x10;
                GameCanvas.snapToTarget = false;
                GameCanvas.lockedToTarget = false;
                break;
        }

        // Type 38 has no animation state and keeps state -1.
        if (type != 38) setState(data[5]);

        // Type 3 in state 8 or 9 takes this branch; in other states it drops to the ground like
        // types 0, 2 and 9.
        if (type != 0 && type != 2
                && !((type == 3) && (state != 8 && state != 9))
                && type != 9) {
            if (type == 6 || type == 38) {
                this.bounds = new int[4];
                this.reach = new int[4];
                this.zone = new int[4];
                // Offset plus size from the record: entry 7 of -10 and entry 9 of 20 at posX 100
                // give 90..110.
                this.bounds[0] = data[7] + this.posX;
                this.bounds[1] = data[8] + this.posY;
                this.bounds[2] = this.bounds[0] + data[9];
                this.bounds[3] = this.bounds[1] + data[10];
                // Type 38's reach is a second box anchored at its position; type 6 in state 13 or
                // above starts hidden.
                if (type == 38) {
                    this.reach[0] = this.posX;
                    this.reach[1] = this.posY;
                    this.reach[2] = this.reach[0] + data[11];
                    this.reach[3] = this.reach[1] + data[12];
                } else if (this.state >= 13) this.flags |= 0x80;
            } else if (type == 7) {
                this.bounds = new int[4];
                this.reach = new int[4];
                this.zone = new int[4];
                this.bounds[0] = this.posX;
                this.bounds[1] = this.posY;
                this.bounds[2] = this.bounds[0] + data[12];
                this.bounds[3] = this.bounds[1] + data[13];
            } else {
                computeBounds();
                // State 2 of type 1 fills its area with tile 18 until state 4 clears it again.
                if (type == 1 && state == 2) {
                    markRegion(bounds, false);
                }
                // Moving platforms remember their start edge and take their first direction from
                // the record flags, so flags 1 starts moving back toward lower coordinates.
                if (type == 1 && state == 5) {
                    if (this.moveRangeX != 0) {
                        this.anchor = this.bounds[0];
                    } else {
                        this.anchor = this.bounds[1];
                    }

                    this.moveDir = this.flags;
                }
            }
        } else {
            // Type 9's patrol is measured from its left edge after landing.
            dropToGround();
            if (type == 9) {
                this.anchor = this.bounds[0];
            }
        }
    }

    /**
     * Lowers the sprite one row at a time until settle reports a floor. The loop ends only on a
     * floor, so the sprite must start above one.
     */
    private void dropToGround() {
        while (true) {
            // A non-zero velY makes scanTiles allow the step-up snap onto the surface.
            velY = 1;
            settle(true);
            velY = 0;
            if (onFloor) return;
            posY += 12;
        }
    }

    /**
     * Draws the current frame when allowed, then advances the animation unless a banner is
     * showing. It always returns true.
     */
    public final boolean render() {
        if (((flags & FLAG_FAR) == 0 || nearPlayer()) && (flags & FLAG_SKIP) == 0) {
            int camX = GameCanvas.cameraX;
            int camY = GameCanvas.cameraY;
            if (frameSet != null) {
                // Only types 0, 2, 3, 5 and 9 keep the facing bit for drawing.
                if (type != 0 && type != 2 && type != 3 && type != 9 && type != 5) {
                    flags &= ~1;
                }
                // The choice of draw call mirrors the rect lookups in computeBounds.
                if (frameTime >= 0) {
                    frameSet.draw(graphics, state, frame, posX, posY, flags, camX, camY);
                } else if (state >= 0) {
                    frameSet.draw(graphics, state, posX, posY, flags);
                } else if (frame >= 0) {
                    frameSet.draw(graphics, frame, posX, posY, flags, camX, camY);
                }
            }
        }

        // While GameCanvas.bannerTimer is positive, every sprite's animation is frozen.
        if (GameCanvas.bannerTimer <= 0) {
            // A cooldown of 2 freezes the next two calls; it then passes through 0 to -1, and
            // frames advance again from the call after that.
            if (cooldown > 0) {
                cooldown--;
                if (cooldown == 0) {
                    cooldown--;
                }
            } else {
                int ticks;
                // Frames with zero duration, a negative frameTime or the 0x40 bit hold still. A
                // frame lasting 3 ticks advances on every third call.
                if ((flags & FLAG_ANIM_PAUSED) == 0 && frameSet != null && frameTime >= 0
                        && (ticks = frameSet.frameDuration(state, frame)) != 0) {
                    frameTime++;
                    if (ticks <= frameTime) {
                        frameTime = 0;
                        frame++;
                        if (frame >= frameSet.frameCount(state)) {
                            frame = 0;
                            cooldown = 0;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Applies an event sent by another sprite or by this one and refreshes the boxes if a state
     * change asked for it. Unknown event types only trigger that refresh.
     */
    private void onEvent(int eventType, int newState, int unused, Sprite src) {
        switch (eventType)
        {
            // Hit with knockback, ignored while already in state 4 or immune. When stats[3]
            // reaches 0 there is no knockback, and the sprite is left to the state 26 check in
            // updateState.
            case 4:
                if (state != 4 && tryDamage(7))
                {
                    if (stats[3] == 0) return;
                    GameCanvas.player.health = 3;
                    setState(4);
                    facingLeft = src.posX < posX;
                    // Knocked away from the source at 9 pixels per tick, or not at all when a wall
                    // tile of 18 sits beside the body.
                    velX = facingLeft ? 2304 : -2304;
                    if (wallLeftTile == 18 || wallRightTile == 18) velX = 0;
                }
                break;
            // Places the sprite at x 0 on the source's height, motionless, in the given state.
            case 6:
                setState(newState);
                posX = 0;
                posY = src.posY;
                gravity = 0;
                velY = 0;
                velX = 0;
                break;
            case 18:
                tryDamage(20);
                break;
            case 20:
                setState(25);
                tryDamage(7);
                GameCanvas.player.health = 3;
                break;
            // Fall damage: one point per tile fallen beyond 9, applied only while
            // GameCanvas.activeCount is 0 or less; a 12-tile fall costs 3. The counter is clamped
            // at 0.
            case 21:
                if (GameCanvas.activeCount <= 0) {
                    stats[3] -= (posY - lastGroundY) / 12 - 9;
                }
                GameCanvas.playMusic(4);
                if (stats[3] < 0) {
                    stats[3] = 0;
                }
                break;
            // A high phase sets bit 4, which swallows one attack press; otherwise a source within
            // 75 pixels horizontally sets phase 0.
            case 32:
                if (phase > 1) {
                    phase |= 4;
                } else {
                    int delta;
                    if ((delta = posX - src.posX) > -75 && delta < 75) {
                        phase = 0;
                    }
                }
                break;
            case 34:
                gravity = 0;
                velY = 0;
                velX = 0;
                break;
            case 36:
                posX = 0;
                break;
        }
        if (needsUpdate) {
            computeBounds();
        }
    }

    // The animation id argument is not used; spawned sprites always get 302.
    private void spawn(int spawnType, int spawnState, int spawnAnim, boolean atPlayer) {
        spawned = new Sprite();
        spawned.proximity = 0;
        spawned.type = spawnType;
        if (spawnType >= 0 && spawnType < 12) {
            spawned.frameSet = GameCanvas.getSprite(frameSetIds[spawnType]);
        }
        spawned.setState(spawnState);
        spawned.animId = 302;
        // When placed at the player, it starts at the player's left edge and the camera target
        // height, falling at 8 pixels per tick.
        if (atPlayer) {
            spawned.posX = GameCanvas.player.bounds[0];
            spawned.posY = GameCanvas.targetCameraY;
            spawned.velX = 0;
            spawned.velY = 2048;
        } else {
            spawned.posX = posX;
            spawned.posY = posY;
        }
        spawned.facingLeft = facingLeft;
        spawned.computeBounds();
        GameCanvas.addActor(spawned);
    }

    public final void updateState() {
        // Resync the 8-bit fixed-point position with any direct changes to posX/posY.
        xFixed += posX - (xFixed >> 8) << 8;
        yFixed += posY - (yFixed >> 8) << 8;
        // Velocity is added before gravity, so gravity set now moves the sprite only from the next
        // tick. gravity and velHold are then cleared.
        xFixed += velX;
        yFixed += velY;
        velY += gravity;

        velHold = 0;
        gravity = 0;

        // Example: xFixed 25700 gives posX 100 and keeps a fraction of 100/256.
        posX = xFixed >> 8;
        posY = yFixed >> 8;
        // Labelled so a handler can skip the shared clamp-free part of the type 0 logic; the final
        // clamp, refresh and facing bit below still run.
        byType:
        switch (type) {
            case 0:
                // Terminal speed is 12 pixels per tick; fallCount counts the ticks spent at it.
                if (velY > 3072) {
                    velY = 3072;
                    fallCount++;
                } else {
                    fallCount = 0;
                }
                // Once stats[3] hits 0 the sprite enters state 26 on every tick.
                if (stats[3] == 0) {
                    setState(26);
                }
                if (hitLock > 0) hitLock--;
                if (stunTimer > 0) {
                    stunTimer--;
                    if (phase > 1) {
                        phase = 1;
                        flashed = true;
                    }
                }
                else if (phase <= 1) {
                    phase = 2;
                }
                // Snapping only runs in states up to 25; the climbing and ledge states above place
                // themselves.
                settle(state <= 25);
                // In this mode the direction keys move the sprite 20 pixels per tick and the state
                // logic is skipped for the tick.
                if (paused && freeMove) {
                    velY = 0;
                    velX = 0;
                    if (GameCanvas.isKeyPressed(4112) || GameCanvas.isKeyDown(4112)) {
                        posX -= 20;
                    } else if (GameCanvas.isKeyPressed(8256) || GameCanvas.isKeyDown(8256)) {
                        posX += 20;
                    } else if (GameCanvas.isKeyPressed(16388) || GameCanvas.isKeyDown(16388)) {
                        posY -= 20;
                    } else if (GameCanvas.isKeyPressed(33024) || GameCanvas.isKeyDown(33024)) {
                        posY += 20;
                    }
                    break;
                }
                // Permissions are re-granted by the current state's handler.
                canDrop = false;
                canLeave = false;
                canAttack = false;
                canGrab = false;
                canMove = false;
                // Exits: break stateDone skips the ceiling check, the crouch grab and
                // chooseNextAction; break grounded (state 35) skips only the ceiling check; states
                // that fall out of the switch run all three. Everything after the labelled block
                // runs for all of them except state 26, which leaves by break byType.
                stateDone:
                {
                    grounded:
                    {
                        switch (state) {
                            // Standing states 0 and 1 take the full shared path below.
                            case 0:
                            case 1:
                                break;

                            // Door use. When the animation ends with a linked partner, the sprite
                            // moves to the partner's bottom centre and plays state 3; with anchor
                            // 1 it first waits for bannerTarget to reach bannerHeight, then snaps
                            // the camera. Without a partner it returns to state 0.
                            case 2:
                            case 3:
                                GameCanvas.updateCamera(GameCanvas.flagSmooth);
                                if (isAnimDone()) {
                                    if (state == 2 && linked != null) {
                                        if (linked.anchor != 1 || GameCanvas.bannerTarget == GameCanvas.bannerHeight) {
                                            facingLeft = linked.facingLeft;
                                            posX = linked.bounds[0] + linked.bounds[2] >> 1;
                                            posY = linked.bounds[3];
                                            computeBounds();
                                            if (linked.anchor == 1) {
                                                GameCanvas.updateCamera(GameCanvas.flagSnap);
                                                GameCanvas.bannerTarget = 0;
                                            }
                                            setState(3);
                                            linkTo(null);
                                        }
                                    } else {
                                        setState(0);
                                    }
                                }
                                velX = 0;
                                break stateDone;

                            // Knockback halves velX each tick, 2304 to 1152 to 576, and a wall
                            // tile of 17 or more ahead stops it. A missing floor turns it into a
                            // fall.
                            case 4:
                                velX /= 2;
                                velY = 0;
                                gravity = 0;
                                if (!onFloor) launch(0);
                                if ((facingLeft ? wallLeftTile : wallRightTile) >= 17) velX = 0;
                                if (isAnimDone()) {
                                    target = null;
                                    chooseNextAction();
                                }
                                break stateDone;

                            // Running hands off to the shared path unless a wall of 17 or more is
                            // ahead. A wall exactly 2 rows high stops the run; after the third
                            // tick in state 5, a tile 19 beside the feet tries a ledge grab or
                            // stops.
                            case 5:
                                stepCount++;
                                if (velX != 0) {
                                    int stepsLeft = facingLeft ? wallHeightL : wallHeightR;
                                    if ((facingLeft ? wallLeftTile : wallRightTile) >= 17) {
                                        if (stepsLeft == 2) {
                                            velX = 0;
                                            velY = 0;
                                            break stateDone;
                                        }
                                        if (stepCount > 2 && isEdgeSafe()) {
                                            if (tryLedge()) {
                                                gravity = 0;
                                                velY = 0;
                                                velX = 0;
                                                break stateDone;
                                            }
                                            velX = 0;
                                            break stateDone;
                                        }
                                    }
                                }
                                break;

                            // Climbing onto a ledge: at the end the sprite rises two rows, moves
                            // half its width forward and is centred in its column in state 1.
                            case 6:
                                if (isAnimDone()) {
                                    posY -= 24;
                                    posX += (!facingLeft)
                                            ? (bounds[2] - bounds[0]) / 2
                                            : -(bounds[2] - bounds[0]) / 2;
                                    alignTo(1, 9);
                                }
                                break stateDone;

                            // Jump and airborne states. In state 9 the jump impulse of 13 pixels
                            // per tick up is applied once, on the first tick of frame 1, unless
                            // the jump came from state 13. State 10 instead sets the rise and a
                            // sideways speed of 3.5 pixels per tick on every tick.
                            case 7:
                            case 9:
                            case 10:
                                canMove = true;
                                canDrop = true;
                                canGrab = true;
                                gravity = 1280;
                                if (frame == 1 && frameTime == 0 && state != 7 && prevState != 13 && state != 10) {
                                    if (GameCanvas.isKeyDown(4114)) {
                                        facingLeft = true;
                                        velX = -1792;
                                    } else if (GameCanvas.isKeyDown(8264)) {
                                        facingLeft = false;
                                        velX = 1792;
                                    }
                                    velY = -3328;
                                } else if (state == 10) {
                                    if (GameCanvas.isKeyDown(4114)) {
                                        facingLeft = true;
                                        velX = -896;
                                    } else if (GameCanvas.isKeyDown(8264)) {
                                        facingLeft = false;
                                        velX = 896;
                                    }
                                    velY = -3328;
                                }
                                // Hitting a wall may enter a wall-cling; otherwise state 7 keeps
                                // one pixel per tick toward it.
                                if (wallAhead()) {
                                    if (tryDoorEntry()) {
                                        break stateDone;
                                    }
                                    if (state == 7) {
                                        velX = (velX > 0) ? 256 : -256;
                                    }
                                }
                                // A descending sprite whose probes find a tile of 10 or more lands
                                // through fallFromLedge.
                                if (velY > 0 && (tileAboveFeet >= 10 || tileFeet >= 10 || tileBelowRight >= 10)) {
                                    fallFromLedge();
                                }
                                // When the jump animation ends, the sprite becomes a plain fall in
                                // state 25.
                                if (isAnimDone()) {
                                    alignTo(25, 36);
                                    settle(true);
                                }
                                break stateDone;

                            // Jump windup: keys pressed during it choose the dash speed, which
                            // lastDash keeps across the zeroing of velX on every tick. At the end,
                            // state 9 starts with that speed, and carrying and the bonus are
                            // dropped.
                            case 8:
                                velY = 0;
                                velX = 0;
                                if (GameCanvas.isKeyPressed(4114)) {
                                    velX = -1792;
                                    lastDash = -1792;
                                    facingLeft = true;
                                } else if (GameCanvas.isKeyPressed(8264)) {
                                    velX = 1792;
                                    lastDash = 1792;
                                    facingLeft = false;
                                }
                                if (isAnimDone()) {
                                    GameCanvas.playMusic(5);
                                    setState(9);
                                    velX = lastDash;
                                    velY = -3328;
                                    if (carrying) velY = -3328;
                                    carrying = false;
                                    if (GameCanvas.activeBonus > 0) velY = -3328;
                                    GameCanvas.activeBonus = -1;
                                }
                                break stateDone;

                            // Rolling: without a floor it falls. Direction keys keep rolling at 9
                            // pixels per tick; otherwise it returns to crouch 35 when it came from
                            // there, or to 1 when the animation ends.
                            case 11:
                                if (!onFloor) {
                                    canLeave = false;
                                    launch(0);
                                    break stateDone;
                                }
                                if (GameCanvas.isKeyDown(4112)) {
                                    velX = -2304;
                                    facingLeft = true;
                                } else if (GameCanvas.isKeyDown(8256)) {
                                    velX = 2304;
                                    facingLeft = false;
                                } else if (prevState == 35) {
                                    velX = 0;
                                    setState(35);
                                } else if (isAnimDone()) {
                                    velX = 0;
                                    setState(1);
                                }
                                // A wall ahead stops the roll and recentres the box in the current
                                // state.
                                if (wallAhead() && velX != 0) {
                                    velX = 0;
                                    alignTo(state, 4);
                                }
                                break stateDone;

                            // Climbing up a tile-19 wall at 5 pixels per tick while 16388 is held;
                            // releasing the key switches to hold state 14.
                            case 12:
                                if (tileAbove >= 10) velY = 0;
                                if (GameCanvas.isKeyDown(16388)) {
                                    if (isStepClear()) {
                                        velY = -1280;
                                    } else {
                                        velY = 0;
                                    }
                                    canMove = false;
                                } else {
                                    setState(14);
                                }
                                if (tryLedge()) {
                                    gravity = 0;
                                    velY = 0;
                                    velX = 0;
                                }
                                break stateDone;

                            // Climbing down at 5 pixels per tick while 33024 is held. When
                            // blocked, an empty tile below the side column drops the sprite off in
                            // jump state 9, moving away from the wall it faces.
                            case 13:
                                if (GameCanvas.isKeyDown(33024)) {
                                    if (isLowerStepClear()) {
                                        velY = 1280;
                                    } else {
                                        int sx;
                                        if (GameCanvas.player.flags == 0) {
                                            sx = (velX < 0) ? (bounds[0] / 12 - 1) : (bounds[2] / 12 + 1);
                                        } else {
                                            sx = (velX > 0) ? (bounds[2] / 12 + 1) : (bounds[0] / 12 - 1);
                                        }
                                        int sy = bounds[3] / 12;
                                        if (bounds[3] % 12 + 1280 > 12 && GameCanvas.getTile(sx, sy + 1) == 0) {
                                            setState(9);
                                            velX = facingLeft ? 896 : -896;
                                        }
                                        velY = 0;
                                    }
                                    canMove = false;
                                } else {
                                    setState(14);
                                }
                                if (tryLedge()) {
                                    gravity = 0;
                                    velY = 0;
                                    velX = 0;
                                }
                                break stateDone;

                            // Holding on a climbable wall. While the tile beside the feet is 19,
                            // the up and down keys start climbing and a ledge or door may be
                            // taken; otherwise the sprite slides down at 5 pixels per tick only
                            // while 33024 is held.
                            case 14:
                                canDrop = true;
                                gravity = 0;
                                if (tileAbove >= 10) velY = 0;
                                if (isEdgeSafe()) {
                                    canGrab = true;
                                    if (GameCanvas.isKeyPressed(16388)) {
                                        setState(12);
                                    } else if (GameCanvas.isKeyPressed(33024)) {
                                        setState(13);
                                    } else {
                                        velY = 0;
                                        canMove = true;
                                    }
                                    if (!tryDoorEntry() && isAnimDone() && tryLedge()) {
                                        gravity = 0;
                                        velY = 0;
                                        velX = 0;
                                    }
                                    break stateDone;
                                }
                                canGrab = false;
                                velX = 0;
                                velY = 0;
                                if (GameCanvas.isKeyDown(33024)) {
                                    velY = 1280;
                                    canMove = false;
                                } else {
                                    velY = 0;
                                    canMove = true;
                                }
                                tryDoorEntry();
                                break stateDone;

                            // States 15 to 22 act on GameCanvas.player directly. Tile 7 marks
                            // where these climbing moves may continue, at 6 pixels per tick.
                            case 15:
                                if (GameCanvas.isKeyDown(16388)) {
                                    GameCanvas.player.velX = 0;
                                    if (tileAbove != 7) {
                                        GameCanvas.player.velY = 0;
                                    } else {
                                        GameCanvas.player.velY = -1536;
                                    }
                                } else {
                                    GameCanvas.player.setState(19);
                                    GameCanvas.player.velX = 0;
                                    GameCanvas.player.velY = 0;
                                }
                                break stateDone;

                            case 16:
                                if (GameCanvas.isKeyDown(33024)) {
                                    GameCanvas.player.velX = 0;
                                    if (tileAboveFeet != 7) {
                                        GameCanvas.player.velY = 0;
                                        if (tileAboveFeet == 0) {
                                            GameCanvas.player.setState(22);
                                        }
                                    } else {
                                        GameCanvas.player.velY = 1536;
                                    }
                                } else {
                                    GameCanvas.player.setState(19);
                                    GameCanvas.player.velX = 0;
                                    GameCanvas.player.velY = 0;
                                }
                                break stateDone;

                            // Moving left needs tile 7 both two rows up on the left and beside the
                            // body; an empty tile beside the body starts the step-off state 20.
                            case 17:
                                if (GameCanvas.isKeyDown(4112)) {
                                    GameCanvas.player.velY = 0;
                                    if (tileFarLeft != 7 || wallLeftTile != 7) {
                                        GameCanvas.player.velX = 0;
                                        if (wallLeftTile == 0) {
                                            GameCanvas.player.setState(20);
                                        }
                                    } else {
                                        GameCanvas.player.velX = -1536;
                                    }
                                } else {
                                    GameCanvas.player.setState(19);
                                    GameCanvas.player.velX = 0;
                                    GameCanvas.player.velY = 0;
                                }
                                break stateDone;

                            case 18:
                                if (GameCanvas.isKeyDown(8256)) {
                                    GameCanvas.player.velY = 0;
                                    if (tileFarRight != 7 || wallRightTile != 7) {
                                        GameCanvas.player.velX = 0;
                                        if (wallRightTile == 0) {
                                            GameCanvas.player.setState(21);
                                        }
                                    } else {
                                        GameCanvas.player.velX = 1536;
                                    }
                                } else {
                                    GameCanvas.player.setState(19);
                                    GameCanvas.player.velX = 0;
                                    GameCanvas.player.velY = 0;
                                }
                                break stateDone;

                            // Still on tile 7: each held key picks its climbing state. Masks 2 and
                            // 8 leap off sideways at 7 pixels per tick when no wall tile is beside
                            // the body.
                            case 19:
                                GameCanvas.player.velX = 0;
                                GameCanvas.player.velY = 0;
                                if (GameCanvas.isKeyDown(16388)) {
                                    GameCanvas.player.setState(15);
                                }
                                if (GameCanvas.isKeyDown(33024)) {
                                    GameCanvas.player.setState(16);
                                }
                                if (GameCanvas.isKeyDown(4112)) {
                                    GameCanvas.player.setState(17);
                                }
                                if (GameCanvas.isKeyDown(8256)) {
                                    GameCanvas.player.setState(18);
                                }
                                if (GameCanvas.isKeyDown(2) && wallLeftTile == 0) {
                                    facingLeft = true;
                                    velX = -1792;
                                    GameCanvas.player.setState(9);
                                }
                                if (GameCanvas.isKeyDown(8) && wallRightTile == 0) {
                                    facingLeft = false;
                                    velX = 1792;
                                    GameCanvas.player.setState(9);
                                }
                                break stateDone;

                            // Releasing the key returns to 19; otherwise the leap starts when the
                            // animation ends.
                            case 20:
                                if (GameCanvas.isKeyReleased(4112)) {
                                    GameCanvas.player.setState(19);
                                    GameCanvas.player.velX = 0;
                                    GameCanvas.player.velY = 0;
                                } else if (isAnimDone()) {
                                    facingLeft = true;
                                    velX = -1792;
                                    GameCanvas.player.setState(9);
                                }
                                break stateDone;

                            case 21:
                                if (GameCanvas.isKeyReleased(8256)) {
                                    GameCanvas.player.setState(19);
                                    GameCanvas.player.velX = 0;
                                    GameCanvas.player.velY = 0;
                                } else if (isAnimDone()) {
                                    facingLeft = false;
                                    velX = 1792;
                                    GameCanvas.player.setState(9);
                                }
                                break stateDone;

                            // At the end of the descent, posY becomes the new fall start, so the
                            // step off is not counted as a fall.
                            case 22:
                                if (GameCanvas.isKeyReleased(33024)) {
                                    GameCanvas.player.setState(19);
                                    GameCanvas.player.velX = 0;
                                    GameCanvas.player.velY = 0;
                                } else if (isAnimDone()) {
                                    velX = 0;
                                    alignTo(24, 1032);
                                    lastGroundY = posY;
                                }
                                break stateDone;

                            // Free fall with steering at 7 pixels per tick. The fall continues
                            // while the feet tile is under 12 and the tile below is under 10, or
                            // the feet are on tile 19; otherwise the sprite lands.
                            case 24:
                            case 25:
                                canMove = true;
                                canDrop = true;
                                canGrab = true;
                                if (GameCanvas.isKeyDown(4114)) {
                                    facingLeft = true;
                                    velX = -1792;
                                } else if (GameCanvas.isKeyDown(8264)) {
                                    facingLeft = false;
                                    velX = 1792;
                                }
                                // Parsed as (tileFeet < 12 && tileBelowRight < 10) || tileFeet ==
                                // 19.
                                if (tileFeet < 12 && tileBelowRight < 10 || tileFeet == 19) {
                                    gravity = 1280;
                                    // Airborne between two platform columns exactly two tiles apart.
                                    boolean autoRidePlatform = false;
                                    if (!onFloor) {
                                        int sx1 = bounds[0] / 12;
                                        int sx2 = bounds[2] / 12;
                                        int sy1 = bounds[1] / 12;
                                        int sy2 = bounds[3] / 12;
                                        autoRidePlatform = sx2 - sx1 == 2;
                                        for (int iy = sy1; iy <= sy2; iy++) {
                                            if (GameCanvas.getTile(sx1 - 1, iy) != 18
                                                    || GameCanvas.getTile(sx2 + 1, iy) != 18) {
                                                autoRidePlatform = false;
                                                break;
                                            }
                                        }
                                    }
                                    // Inside such a shaft the sprite is nudged 3 pixels opposite
                                    // to its facing, snapped, and slides down at a fixed 5 pixels
                                    // per tick without gravity.
                                    if (autoRidePlatform) {
                                        posX += facingLeft ? 3 : -3;
                                        velX = 1;
                                        settle(true);
                                        velX = 0;
                                        velY = 1280;
                                        gravity = 0;
                                    } else if (wallAhead()) {
                                        velX = 0;
                                        if (tileFeet == 19) {
                                            if (wallLeftTile == 0) posX -= 12;
                                            if (wallRightTile == 0) posX += 12;
                                        }
                                        if (isEdgeSafe() && isStepClear() && isLowerStepClear()) {
                                            setState(14);
                                            break stateDone;
                                        }
                                        if (tryDoorEntry()) {
                                            break stateDone;
                                        }
                                        if (velX != 0) {
                                            velX = (velX > 0) ? 256 : -256;
                                        }
                                    }
                                    // After the fall-start animation, state 24 loops.
                                    if (state != 24 && isAnimDone()) {
                                        setState(24);
                                    }
                                    // Riding the line or holding a bonus counts as standing.
                                    if (carrying || GameCanvas.activeBonus > 0) {
                                        setState(1);
                                        velX = 0;
                                    }
                                    break stateDone;
                                }
                                fallFromLedge();
                                break stateDone;

                            // Knocked-out state: the sound plays once at the start, the slide
                            // speed quarters each tick, and without a floor ahead the sprite falls
                            // at 16 pixels per tick. When the animation ends, GameCanvas moves to
                            // state 12.
                            case 26:
                                if (frame == 1 && frameTime == 0) {
                                    GameCanvas.playMusic(4);
                                }
                                velX >>= 2;
                                velY = 0;
                                if (!isFloorAhead()) velY = 4096;
                                gravity = 0;
                                if (isAnimDone()) {
                                    GameCanvas.setState(12);
                                }
                                break byType;

                            // Hanging on a ledge: it climbs (29) unless it just came from the grab
                            // animation 30 with neither up nor forward held. Pressing 33024 lets
                            // go in a fall that starts at 8 pixels per tick.
                            case 28:
                                if (prevState != 30 || GameCanvas.isKeyDown(16388)
                                        || (facingLeft && GameCanvas.isKeyDown(4114))
                                        || (!facingLeft && GameCanvas.isKeyDown(8264))) {
                                    setState(29);
                                }
                                if (GameCanvas.isKeyPressed(33024)) {
                                    launch(2048);
                                }
                                break stateDone;

                            // At the end it steps 6 pixels forward onto the ledge and stands,
                            // crouched (35) when the feet tile is 21.
                            case 29:
                                if (isAnimDone()) {
                                    posX += facingLeft ? -6 : 6;
                                    alignTo((tileFeet == 21) ? 35 : 1, 9);
                                }
                                break stateDone;

                            // The grab animation leads to the hang state.
                            case 30:
                                if (isAnimDone()) {
                                    setState(28);
                                }
                                break stateDone;

                            // Attack chain: a press during 32 or 33 queues the next stage, so 32
                            // can lead to 33 and 34. State 34 plays a sound when it ends.
                            case 32:
                            case 33:
                                if (nextState == -1 && GameCanvas.isKeyPressed(65568)) {
                                    nextState = state + 1;
                                }
                            case 34:
                                canAttack = false;
                                if (isAnimDone()) {
                                    if (state == 34) {
                                        GameCanvas.playMusic(6);
                                    }
                                    if (nextState != -1) {
                                        setState(nextState);
                                        nextState = -1;
                                    } else {
                                        chooseNextAction();
                                    }
                                }
                                break stateDone;

                            // Crouching skips only the ceiling check below.
                            case 35:
                                break grounded;

                            // Wall-cling: held still; at the end the sprite flips and leaps at 9
                            // pixels per tick sideways and 12 up, or level when tile 18 is
                            // overhead.
                            case 36:
                                gravity = 0;
                                velHold = 0;
                                velY = 0;
                                velX = 0;
                                if (isAnimDone()) {
                                    facingLeft = !facingLeft;
                                    velX = facingLeft ? -2304 : 2304;
                                    velY = (tileAbove == 18) ? 0 : -3072;
                                    alignTo(9, 36);
                                }
                                break stateDone;

                            // Sliding continues until the feet leave the slope tiles 10–15 and
                            // 24–27.
                            case 37:
                                canLeave = true;
                                if (tileFeet != 11 && tileFeet != 10 && tileFeet != 24 && tileFeet != 25
                                        && tileFeet != 26 && tileFeet != 27 && tileFeet != 12 && tileFeet != 13
                                        && tileFeet != 14 && tileFeet != 15) {
                                    setState(25);
                                }
                                break stateDone;

                            // Caught by a type 4 state 12 sprite; when the animation ends it waits
                            // in 48 with no direction chosen.
                            case 47:
                                velY = 0;
                                velX = 0;
                                if (isAnimDone()) {
                                    dirIntent = -1;
                                    setState(48);
                                }
                                break stateDone;

                            // A direction press is kept in dirIntent and applied on frame 3 or 6.
                            // A dash moves 23 pixels and then 10 pixels per tick; the arc uses
                            // 1706 sideways and 11 pixels per tick down.
                            case 48:
                                if (GameCanvas.isKeyPressed(2)) {
                                    dirIntent = 0;
                                    facingLeft = true;
                                    GameCanvas.resetInput();
                                } else if (GameCanvas.isKeyPressed(8)) {
                                    dirIntent = 1;
                                    facingLeft = false;
                                    GameCanvas.resetInput();
                                } else if (GameCanvas.isKeyPressed(4112)) {
                                    dirIntent = 2;
                                    facingLeft = true;
                                    GameCanvas.resetInput();
                                } else if (GameCanvas.isKeyPressed(8256)) {
                                    dirIntent = 3;
                                    facingLeft = false;
                                    GameCanvas.resetInput();
                                }

                                if (dirIntent != -1 && (frame == 3 || frame == 6)) {
                                    if (dirIntent != 0 && dirIntent != 1) {
                                        posX += facingLeft ? -23 : 23;
                                        velX = facingLeft ? -1706 : 1706;
                                        velY = 2816;
                                    } else {
                                        posX += facingLeft ? -23 : 23;
                                        velX = facingLeft ? -2560 : 2560;
                                        velY = 0;
                                    }
                                    setState(7);
                                    dirIntent = -1;
                                }
                                break stateDone;

                            // Held by an enemy, which clears linked on release.
                            case 49:
                                if (linked == null) {
                                    chooseNextAction();
                                }
                                break stateDone;

                            // At a type 1 state 32 device: with remaining equal to maxCount, each
                            // attack press adds one to collected, capped at maxCount. Any held key
                            // leaves for the run state.
                            case 51:
                                velX = 0;
                                velY = 0;
                                if (remaining == maxCount && GameCanvas.isKeyPressed(65568)) {
                                    if (++collected > maxCount) {
                                        collected = maxCount;
                                    }
                                    if (collected < 0) {
                                        collected = 0;
                                    }
                                    GameCanvas.resetInput();
                                    break stateDone;
                                }
                                if (GameCanvas.anyKeyHeld()) {
                                    setState(5);
                                }
                                break stateDone;

                            // Other states return to 1 when their animation ends, unless
                            // chooseNextAction found something else.
                            default:
                                if (isAnimDone() && !chooseNextAction()) {
                                    setState(1);
                                }
                                break stateDone;
                        }
                        // A solid tile overhead forces a crouch.
                        if (tileAbove >= 10) {
                            setState(35);
                        }
                    }
                    // Holding 33024 while standing still on tile 17 grabs the ledge below. The
                    // sprite faces the open side, snaps to the column edge and plays the grab 30;
                    // 16385 aligns to the nearest row line before the state changes.
                    if (GameCanvas.isKeyDown(33024)) {
                        boolean grabbed;
                        if (velX == 0 && tileFeet == 17) {
                            if (tileLeft == 0) {
                                facingLeft = false;
                            }
                            if (tileRight == 0) {
                                facingLeft = true;
                            }
                            posX = posX / 12 * 12 + (facingLeft ? 12 : 0);
                            gravity = 0;
                            velY = 0;
                            velX = 0;
                            alignTo(30, 16385);
                            grabbed = true;
                        } else {
                            grabbed = false;
                        }
                        if (grabbed) {
                            target = null;
                            break stateDone;
                        }
                    }
                    // No floor and no support: start falling.
                    if (!chooseNextAction()) {
                        target = null;
                        canLeave = false;
                        launch(0);
                    }
                    // Pins the feet to ceilingY keeping the player's height: height 30 with
                    // ceilingY 200 gives a box of 170..200, and posY moves by the same shift.
                    if (carrying) {
                        int playerHeight = GameCanvas.player.bounds[3] - GameCanvas.player.bounds[1];
                        int oldTop = GameCanvas.player.bounds[1];
                        GameCanvas.player.bounds[3] = ceilingY;
                        GameCanvas.player.bounds[1] = ceilingY - playerHeight;
                        GameCanvas.player.posY += GameCanvas.player.bounds[1] - oldTop;
                    }
                }

                // Touching tile 2 at the probes or under the origin skips the checks below;
                // instead the sprite falls into state 26 with stats[3] forced to 0.
                if (tileFeet != 2 && tileAbove != 2 && GameCanvas.getTile(posX / 12, (posY + 1) / 12) != 2) {
                    // Camera locks: snapToTarget stops upward motion within 5 pixels of the top,
                    // and lockedToTarget stops rightward motion within 5 pixels of cameraX + 176.
                    if (GameCanvas.snapToTarget && GameCanvas.player.bounds[1] < GameCanvas.cameraY + 5) {
                        GameCanvas.player.velY = 0;
                    }
                    if (GameCanvas.lockedToTarget && GameCanvas.player.bounds[2] > GameCanvas.cameraX + 176 - 5) {
                        GameCanvas.player.velX = 0;
                    }
                    // Tile 20 damages with 20 ticks of immunity and starts knockback only when not
                    // already immune.
                    if (tileAbove == 20 || tileFeet == 20) {
                        if (hitLock == 0) {
                            setState(4);
                        }
                        onEvent(18, 0, 0, this);
                    }
                    if (phase == 0) {
                        phase = 1;
                        flashed = true;
                    }
                    // Bit 4 of phase swallows one attack; otherwise an attack press stops the
                    // sprite and starts chain state 32.
                    if ((phase & 4) != 0) {
                        phase &= ~4;
                    } else if (canAttack && GameCanvas.isKeyPressed(65568)) {
                        velX = 0;
                        velY = 0;
                        gravity = 0;
                        setState(32);
                    }
                    // Jump input: mask 16398 pressed together with 16388, 2 or 8. Without support
                    // it becomes an immediate air jump in state 9; on support it goes through
                    // windup 8, or straight to 9 from a slide.
                    if (canLeave && GameCanvas.isKeyPressed(16398)) {
                        if (GameCanvas.isKeyPressed(16388) || GameCanvas.isKeyPressed(2) || GameCanvas.isKeyPressed(8)) {
                            if (!onFloor && !carrying && GameCanvas.activeBonus <= 0) {
                                setState(9);
                                carrying = false;
                                pendingDrop = false;
                                GameCanvas.activeBonus = -1;
                            } else {
                                if (GameCanvas.isKeyPressed(2)) {
                                    facingLeft = true;
                                    lastDash = -1792;
                                } else if (GameCanvas.isKeyPressed(8)) {
                                    facingLeft = false;
                                    lastDash = 1792;
                                } else if (GameCanvas.isKeyPressed(16388)) {
                                    lastDash = 0;
                                }

                                // Only state 37 gets its upward speed here; the other jumps get
                                // theirs in states 8 and 9.
                                if (GameCanvas.player.state == 37) {
                                    velY = -3328;
                                    setState(9);
                                } else {
                                    setState(8);
                                }
                            }
                        }
                        // The speeds are cleared whenever 16398 is pressed, and the chosen state
                        // sets them again.
                        velX = 0;
                        velY = 0;
                    }
                    // Tile 7 at both head rows grabs the climbable surface from a fall. Otherwise
                    // a ledge grab is tried, first with tryLedge and then with the wider reach
                    // below.
                    if (canDrop) {
                        if ((tileAbove == 7 || tileAboveRight == 7) && tileAboveFeet == 7) {
                            if (state == 25 || state == 24) {
                                setState(19);
                                velX = 0;
                                velY = 0;
                                gravity = 0;
                            }
                        } else if (canGrab) {
                            if (!tryLedge()) {
                                // Wider reach than tryLedge, used while in the air.
                                int sy = (bounds[1] + 6) / 12;
                                int sx;
                                int sxBeyond;
                                if (facingLeft) {
                                    // Facing right with bounds[2] 45 tests column (45 + 15) / 12 +
                                    // 1 = 6 against column 5.
                                    sx = (bounds[0] - 15) / 12;
                                    sxBeyond = sx + 1;
                                } else {
                                    sx = (bounds[2] + 15) / 12 + 1;
                                    sxBeyond = sx - 1;
                                }
                                boolean grabbed;
                                if (GameCanvas.getTile(sx, sy) == 17 && GameCanvas.getTile(sx, sy - 1) <= 0
                                        && GameCanvas.getTile(sxBeyond, sy) <= 0) {
                                    posX = facingLeft ? sx * 12 + 12 : sx * 12;
                                    posY = sy * 12 - 1;
                                    GameCanvas.resetInput();
                                    setState(29);
                                    grabbed = true;
                                } else {
                                    grabbed = false;
                                }
                                if (grabbed) {
                                    velX = 0;
                                    velY = 0;
                                    gravity = 0;
                                }
                            } else {
                                velX = 0;
                                velY = 0;
                                gravity = 0;
                            }
                        }
                    }
                    // Holding the key that moves opposite to the facing sets targetId 1, which
                    // tryDoorEntry needs.
                    if (canMove && (facingLeft && GameCanvas.isKeyDown(8264) || !facingLeft && GameCanvas.isKeyDown(4114))) {
                        targetId = 1;
                        GameCanvas.resetInput();
                    }
                    // The slide starts on tiles 10, 11 and 24–27, or on 12–15 while 33024 is
                    // pressed, and not from 37, 8 or 9.
                    if (tileFeet != 11 && tileFeet != 10 && tileFeet != 24 && tileFeet != 25 && tileFeet != 26
                            && tileFeet != 27 && (tileFeet < 12 || tileFeet > 15 || !GameCanvas.isKeyPressed(33024))
                            || state == 37 || state == 8 || state == 9) {
                        break;
                    }
                    // The facing is chosen by the slope tile: 11, 14, 15, 26 and 27 slide left.
                    facingLeft = tileFeet == 26 || tileFeet == 27 || tileFeet == 11 || tileFeet == 14 || tileFeet == 15;
                    setState(37);
                    target = null;
                    velX = facingLeft ? -1920 : 1920;
                    // Tiles 10 and 11 slide at 7.5 pixels per tick both ways; the others descend
                    // at half that.
                    if (tileFeet <= 11) {
                        velY = 1920;
                    } else {
                        velY = 960;
                    }
                    gravity = 0;
                    break;
                }
                velY = 0;
                gravity = 0;
                setState(26);
                stats[3] = 0;
                break;

            // Type 1 is a family of map objects chosen by state: bounce pads, crumbling blocks,
            // moving platforms, pickups, doors, levers, a sagging line, spawners, gates and a
            // collection device.
            case 1:
                landing = false;
                switch (state) {
                    case 0:
                        // Bounce pad: a player falling onto it with its top well above the pad's
                        // top is launched up at 36 pixels per tick with half gravity.
                        if (overlaps(GameCanvas.player.bounds, bounds) && GameCanvas.player.state != 26) {
                            // The player's top must be more than its height minus 14 above the pad
                            // top; a player 30 tall needs at least 17 pixels. The player must also
                            // stay within 14 pixels of the pad's sides.
                            if ((GameCanvas.player.state == 9 || GameCanvas.player.state == 25 || GameCanvas.player.state == 24)
                                    && GameCanvas.player.velY > 0
                                    && bounds[1] - GameCanvas.player.bounds[1] > GameCanvas.player.bounds[3] - GameCanvas.player.bounds[1] - 14
                                    && GameCanvas.player.bounds[0] > bounds[0] - 14
                                    && GameCanvas.player.bounds[2] < bounds[2] + 14) {
                                landing = true;
                                GameCanvas.player.velY = -9216;
                                GameCanvas.player.gravity = 640;
                                GameCanvas.player.velX = 0;
                                GameCanvas.player.setState(10);
                                setState(1);
                            }
                        } else {
                            landing = false;
                        }
                        break;

                    case 1:
                        if (isAnimDone()) {
                            setState(0);
                        }
                        break;

                    // Crumbling block: a touch starts anchor + 1 ticks of countdown (10 gives 11),
                    // then state 4 clears the tiles and removes the block.
                    case 2:
                        if (overlaps(GameCanvas.player.bounds, bounds)) {
                            setState(3);
                            timer = anchor;
                        }
                        break;

                    case 3:
                        timer--;
                        if (timer < 0) {
                            setState(4);
                        }
                        break;

                    case 4:
                        if (isAnimDone()) {
                            markRegion(bounds, true);
                            GameCanvas.removeActor(this);
                        }
                        break;

                    // Moving platform travelling 3 pixels per tick between anchor and anchor +
                    // moveRangeX (or moveRangeY) by its leading top-left edge.
                    case 5:
                    case 6:
                        // When GameCanvas.activeBonus is -1, which the jump code sets, the rider
                        // is dropped and the platform waits for a new landing.
                        if (GameCanvas.activeBonus == -1) {
                            riding = false;
                            waitingLand = true;
                        }
                        computeBounds();
                        if (moveRangeX != 0 && moveRangeY == 0) {
                            if (moveDir == 0) {
                                velX = 768;
                            }
                            if (moveDir == 1) {
                                velX = -768;
                            }
                            if (moveDir == 0 && bounds[0] >= anchor + moveRangeX) {
                                moveDir = 1;
                            }
                            if (moveDir == 1 && bounds[0] <= anchor) {
                                moveDir = 0;
                            }
                        }
                        if (moveRangeX == 0 && moveRangeY != 0) {
                            if (moveDir == 0) {
                                velY = 768;
                            }
                            if (moveDir == 1) {
                                velY = -768;
                            }
                            if (moveDir == 0 && bounds[1] >= anchor + moveRangeY) {
                                moveDir = 1;
                            }
                            if (moveDir == 1 && bounds[1] <= anchor) {
                                moveDir = 0;
                            }
                        }

                        // The player is picked up on overlap or when standing exactly on the top
                        // edge, except during the jump windup.
                        if (waitingLand && GameCanvas.player.state != 8
                                && (overlaps(GameCanvas.player.bounds, bounds) || GameCanvas.player.bounds[3] == bounds[1])) {
                            riding = true;
                            waitingLand = false;
                        }
                        // Below the top without riding, or beside the platform: contact is lost.
                        if (GameCanvas.player.bounds[3] > bounds[1] && !riding
                                || bounds[0] >= GameCanvas.player.bounds[2]
                                || GameCanvas.player.bounds[0] >= bounds[2]) {
                            riding = false;
                            waitingLand = false;
                            break;
                        }
                        // The rider's feet are pinned to the platform top and it moves with the
                        // platform, with 3 pixels per tick added by the direction keys.
                        if (riding) {
                            int playerHeight = GameCanvas.player.bounds[3] - GameCanvas.player.bounds[1];
                            int oldTop = GameCanvas.player.bounds[1];
                            GameCanvas.player.bounds[3] = bounds[1];
                            GameCanvas.player.bounds[1] = bounds[1] - playerHeight;
                            GameCanvas.player.posY += GameCanvas.player.bounds[1] - oldTop;
                            GameCanvas.player.velX = velX;
                            GameCanvas.player.velY = velY;
                            if (GameCanvas.isKeyDown(4112)) {
                                GameCanvas.player.velX -= 768;
                            }
                            if (GameCanvas.isKeyDown(8256)) {
                                GameCanvas.player.velX += 768;
                            }
                            break;
                        }
                        waitingLand = true;
                        break;

                    // Dormant pickup: it wakes when the player enters its box grown by moveRangeX
                    // and moveRangeY.
                    case 7:
                        if (bounds != null) {
                            int[] srb = new int[4];
                            srb[0] = bounds[0] - moveRangeX;
                            srb[1] = bounds[1] - moveRangeY;
                            srb[2] = bounds[2] + moveRangeX;
                            srb[3] = bounds[3] + moveRangeY;
                            if (overlaps(GameCanvas.player.bounds, srb)) {
                                setState(8);
                            }
                        }
                        break;

                    // Active pickup: an 8 by 8 box at its position. From 30 pixels away it moves
                    // 10, then 6, then 4 on later ticks, and touching the player removes it and
                    // counts it in statTotals[0].
                    case 8:
                        if (bounds != null) {
                            targetId = 1;
                            bounds[0] = posX;
                            bounds[1] = posY;
                            bounds[2] = posX + colOffset;
                            bounds[3] = posY + rowHeight;
                            if (overlaps(GameCanvas.player.bounds, bounds)) {
                                GameCanvas.removeActor(this);
                                GameCanvas.statTotals[0]++;
                            } else {
                                // Home in on the player a third of the way each tick.
                                int spiralDx = posX - (GameCanvas.player.bounds[0]
                                        + GameCanvas.player.bounds[2]) / 2;
                                int spiralDy = posY - (GameCanvas.player.bounds[1]
                                        + GameCanvas.player.bounds[3]) / 2;
                                posX -= spiralDx / 3;
                                posY -= spiralDy / 3;
                            }
                        }
                        break;

                    // Door: with the up key and the player standing in state 0, 5 or 8, the player
                    // enters door state 2 here. anchor 0 links the destination at once; otherwise
                    // the banner is raised and the link is made while the player's state 2 plays,
                    // with its last frame frozen through 0x40.
                    case 9:
                    case 11:
                        if (overlaps(GameCanvas.player.bounds, bounds)) {
                            if (GameCanvas.isKeyDown(16388)
                                    && !flashed && GameCanvas.player.phase != 1
                                    && (GameCanvas.player.state == 0 || GameCanvas.player.state == 5
                                    || GameCanvas.player.state == 8)
                                    && targetId != -1) {
                                GameCanvas.player.setState(2);
                                GameCanvas.player.posX = posX;
                                if (anchor == 0) {
                                    Sprite pSprite = GameCanvas.findActor(targetId);
                                    if (pSprite != null) GameCanvas.player.linkTo(pSprite);
                                } else {
                                    GameCanvas.bannerTarget = 103;
                                }
                                GameCanvas.resetInput();
                            }
                            if (targetId != -1 && anchor == 1 && GameCanvas.player.state == 2) {
                                if (GameCanvas.player.isAnimDone()) {
                                    GameCanvas.player.flags |= 0x40;
                                }
                                Sprite pSprite = GameCanvas.findActor(targetId);
                                if (pSprite != null) GameCanvas.player.linkTo(pSprite);
                            }
                        }
                        break;

                    // An up press over it is swallowed; its partner is looked up once through
                    // spawnLink.
                    case 10:
                        if (targetId != -1 && GameCanvas.isKeyPressed(16388)
                                && overlaps(GameCanvas.player.bounds, bounds)) {
                            GameCanvas.resetInput();
                        }
                        if (linked == null && spawnLink != -1) {
                            linked = GameCanvas.findActor(spawnLink);
                        }
                        break;

                    case 12:
                        if (isAnimDone()) {
                            setState(11);
                        }
                        break;

                    case 13:
                        if (isAnimDone()) {
                            setState(10);
                        }
                        break;

                    // Lever: a player in phase 2 or more, standing in one of isSafeKind's states,
                    // holding 65568 over it is centred and stopped while the lever moves to 15.
                    case 14:
                        computeBounds();
                        if (GameCanvas.player.phase >= 2
                                && isSafeKind(GameCanvas.player.state)
                                && overlaps(GameCanvas.player.bounds, bounds)) {
                            if (GameCanvas.isKeyDown(65568)) {
                                GameCanvas.player.posX = posX;
                                setState(15);
                                GameCanvas.player.gravity = 0;
                                GameCanvas.player.velY = 0;
                                GameCanvas.player.velHold = 0;
                                GameCanvas.player.velX = 0;
                            } else {
                                ((Sprite) null).flags &= ~0x80;
                                ((Sprite) null).posY = bounds[1] - 40;
                                ((Sprite) null).posX = posX;
                                ((Sprite) null).facingLeft = false;
                            }
                        }
                        break;

                    // The lever holds for 8 ticks in 16, then releases the player through
                    // chooseNextAction and resets through 18 to 14.
                    case 15:
                        if (isAnimDone()) {
                            lockTimer = 8;
                            setState(16);
                        }
                        break;

                    case 16:
                        lockTimer--;
                        if (lockTimer <= 0) {
                            GameCanvas.player.chooseNextAction();
                            setState(18);
                        }
                        break;

                    // Timed switch: at the end of 17 the target enters 12 and both are limited to
                    // drawing near the player. After anchor ticks in 19, state 20 sends the target
                    // to 13 and the switch returns to 14.
                    case 17:
                        if (isAnimDone()) {
                            if (targetId != -1) {
                                Sprite pS = GameCanvas.findActor(targetId);
                                if (pS != null) {
                                    pS.setState(12);
                                    pS.flags |= 0x10;
                                }
                            }

                            timer = anchor;
                            GameCanvas.resetInput();
                            setState(19);
                            flags |= 0x10;
                        }
                        break;

                    case 18:
                        if (isAnimDone()) {
                            setState(14);
                        }
                        break;

                    case 19:
                        timer--;
                        if (timer <= 0) {
                            setState(20);
                        }
                        break;

                    case 20:
                        if (isAnimDone()) {
                            if (targetId != -1) {
                                Sprite pS = GameCanvas.findActor(targetId);
                                if (pS != null) pS.setState(13);
                            }
                            setState(14);
                            timer = 0;
                        }
                        break;

                    case 21:
                        {
                            // Sagging rope: the surface dips towards the player's position.
                            int[] box = bounds;
                            // The line spans moveRangeX pixels from its left edge; lineY rises
                            // back to the box top whenever it is above the player's feet.
                            box[2] = box[0] + moveRangeX;
                            if (lineY < GameCanvas.player.bounds[3]) {
                                lineY = box[1];
                            }
                            int halfX = (GameCanvas.player.bounds[0] + GameCanvas.player.bounds[2]) / 2;
                            int midX = box[0] + moveRangeX / 2;
                            box[1] = lineY;

                            // Contact only latches into carrying on a tick after mirrorLock was
                            // set, and never during the jump windup.
                            if (mirrorLock && GameCanvas.player.state != 8 && overlaps(GameCanvas.player.bounds, box)) {
                                carrying = true;
                            }

                            if (GameCanvas.player.bounds[3] > lineY && !carrying
                                    || box[0] >= GameCanvas.player.bounds[2]
                                    || GameCanvas.player.bounds[0] >= box[2]) {
                                carrying = false;
                                mirrorLock = false;
                            } else {
                                if (carrying) {
                                    // While carried, the surface sits below box[3] by one eighth
                                    // of the player's distance to the nearer end, and box[3]
                                    // follows two pixels under it.
                                    box[1] = lineY = box[3] + (halfX > midX ? box[2] - halfX : halfX - box[0]) / 8;
                                    box[3] = box[1] + 2;
                                    int playerHeight = GameCanvas.player.bounds[3] - GameCanvas.player.bounds[1];
                                    int oldTop = GameCanvas.player.bounds[1];
                                    GameCanvas.player.bounds[3] = ceilingY;
                                    GameCanvas.player.bounds[1] = ceilingY - playerHeight;
                                    GameCanvas.player.posY += GameCanvas.player.bounds[1] - oldTop;
                                }
                                mirrorLock = true;
                            }

                            if (carrying) {
                                ceilingY = lineY;
                            }

                            // Draws the line as two segments meeting under the player's centre,
                            // then outlines the player's box, all shifted by the camera.
                            graphics.setColor(0xff0000);
                            graphics.drawLine(box[0] - GameCanvas.cameraX,
                                    box[1] - GameCanvas.cameraY,
                                    halfX - GameCanvas.cameraX,
                                    box[1] - GameCanvas.cameraY);
                            graphics.drawLine(halfX - GameCanvas.cameraX,
                                    box[1] - GameCanvas.cameraY,
                                    box[2] - GameCanvas.cameraX,
                                    box[1] - GameCanvas.cameraY);
                            graphics.drawLine(GameCanvas.player.bounds[0] - GameCanvas.cameraX,
                                    GameCanvas.player.bounds[1] - GameCanvas.cameraY,
                                    GameCanvas.player.bounds[2] - GameCanvas.cameraX,
                                    GameCanvas.player.bounds[1] - GameCanvas.cameraY);
                            graphics.drawLine(GameCanvas.player.bounds[0] - GameCanvas.cameraX,
                                    GameCanvas.player.bounds[3] - GameCanvas.cameraY,
                                    GameCanvas.player.bounds[2] - GameCanvas.cameraX,
                                    GameCanvas.player.bounds[3] - GameCanvas.cameraY);
                            graphics.drawLine(GameCanvas.player.bounds[0] - GameCanvas.cameraX,
                                    GameCanvas.player.bounds[1] - GameCanvas.cameraY,
                                    GameCanvas.player.bounds[0] - GameCanvas.cameraX,
                                    GameCanvas.player.bounds[3] - GameCanvas.cameraY);
                            graphics.drawLine(GameCanvas.player.bounds[2] - GameCanvas.cameraX,
                                    GameCanvas.player.bounds[1] - GameCanvas.cameraY,
                                    GameCanvas.player.bounds[2] - GameCanvas.cameraX,
                                    GameCanvas.player.bounds[3] - GameCanvas.cameraY);
                        }
                        break;

                    // Spawner: whenever nothing is linked, it creates a type 1 in its next state
                    // (24 or 27), links both ways and drops it at 3072 * moveRangeY / 8;
                    // moveRangeY 4 gives 1536.
                    case 23:
                    case 26:
                        if (linked == null) {
                            spawn(1, state + 1, 302, false);
                            linked = spawned;
                            spawned.linked = this;
                            linked.velY = 3072 * moveRangeY / 8;
                        }
                        break;

                    // Falling object: it stops on a floor ahead or on the player, whom it hits
                    // with event 4, then moves to its end state.
                    case 24:
                    case 27:
                        velX = 0;
                        nearPlayer();
                        if (isFloorAhead()) {
                            velY = 0;
                            setState(state + 1);
                            idleTime = 0;
                            break;
                        }
                        if (overlaps(GameCanvas.player.bounds, bounds)) {
                            GameCanvas.player.onEvent(4, 0, 0, this);
                            velY = 0;
                            setState(state + 1);
                            idleTime = 0;
                        }
                        break;

                    // End state: the object unlinks from its spawner, which lets the spawner drop
                    // a new one, and leaves when its animation ends or when it goes far from the
                    // camera. linked must still hold the spawner.
                    case 25:
                    case 28:
                        if (!nearPlayer()) {
                            linked.linked = null;
                            linked = null;
                            GameCanvas.removeActor(this);
                            break;
                        }
                        if (isAnimDone()) {
                            linked.linked = null;
                            linked = null;
                            GameCanvas.removeActor(this);
                        }
                        break;

                    // Resolves targetId once, links both ways and falls back to 30 when no partner
                    // exists.
                    case 29:
                        if (targetId > 0) {
                            if (linked == null) {
                                linkTo(GameCanvas.findActor(targetId));
                            }
                            if (linked == null) {
                                setState(30);
                            } else {
                                linked.linked = this;
                            }
                            targetId = -1;
                        }
                        if (linked == null) {
                            setState(30);
                        }
                        break;

                    // One-way gate: once the player is fully past the box on one side, the area is
                    // filled with tile 18; on the other side it is cleared. anchor picks the axis
                    // and which side closes.
                    case 31:
                        bounds[2] = bounds[0] + moveRangeX;
                        bounds[3] = bounds[1] + moveRangeY;
                        if (!overlaps(GameCanvas.player.bounds, bounds)) {
                            switch (anchor) {
                                case 0:
                                    if (GameCanvas.player.bounds[0] > bounds[2]) {
                                        markRegion(bounds, false);
                                    } else if (GameCanvas.player.bounds[2] < bounds[0]) {
                                        markRegion(bounds, true);
                                    }
                                    break;
                                case 1:
                                    if (GameCanvas.player.bounds[2] < bounds[0]) {
                                        markRegion(bounds, false);
                                    } else if (GameCanvas.player.bounds[0] > bounds[2]) {
                                        markRegion(bounds, true);
                                    }
                                    break;
                                case 2:
                                    if (GameCanvas.player.bounds[1] > bounds[3]) {
                                        markRegion(bounds, false);
                                    } else if (GameCanvas.player.bounds[3] < bounds[1]) {
                                        markRegion(bounds, true);
                                    }
                                    break;
                                case 3:
                                    if (GameCanvas.player.bounds[3] < bounds[1]) {
                                        markRegion(bounds, false);
                                    } else if (GameCanvas.player.bounds[1] > bounds[3]) {
                                        markRegion(bounds, true);
                                    }
                                    break;
                                case 4:
                                    if (GameCanvas.player.bounds[2] < bounds[0]) {
                                        markRegion(bounds, false);
                                    } else if (GameCanvas.player.bounds[0] > bounds[2]) {
                                        markRegion(bounds, true);
                                    }
                                    // For anchor 4 the vertical test runs after the horizontal
                                    // one, so it decides when both apply.
                                    if (GameCanvas.player.bounds[1] > bounds[3]) {
                                        markRegion(bounds, false);
                                    } else if (GameCanvas.player.bounds[3] < bounds[1]) {
                                        markRegion(bounds, true);
                                    }
                                    break;
                            }
                        }
                        break;

                    // Collection device: frame 1 shows while remaining differs from maxCount. An
                    // attack press by a player standing over it with a floor ahead, while active,
                    // starts player state 51.
                    case 32:
                        maxCount = anchor;
                        if (remaining != maxCount) {
                            frame = 1;
                        } else {
                            frame = 0;
                        }
                        if (active && remaining == maxCount
                                && overlaps(GameCanvas.player.bounds, bounds)
                                && collected < anchor
                                && GameCanvas.player.state != 51
                                && GameCanvas.isKeyPressed(65568)
                                && GameCanvas.player.state != 4
                                && GameCanvas.player.isFloorAhead()) {
                            GameCanvas.player.velX = 0;
                            GameCanvas.player.velHold = 0;
                            GameCanvas.player.velY = 0;
                            GameCanvas.player.gravity = 0;
                            GameCanvas.player.setState(51);
                            GameCanvas.resetInput();
                        }
                        break;
                }
                break;

            // Type 2 enemy: it patrols with a guard box 50 pixels past its zone and an alert box
            // 10 past, reacts to the player's attack and can grab the player.
            case 2:
                if (guardBoxA == null) {
                    this.guardBoxA = new int[4];
                } else {
                    guardBoxA[0] = zone[0] - 50;
                    guardBoxA[1] = zone[1];
                    guardBoxA[2] = zone[2] + 50;
                    guardBoxA[3] = zone[3];
                }
                if (alertBox == null) {
                    this.alertBox = new int[4];
                } else {
                    alertBox[0] = zone[0] - 10;
                    alertBox[1] = zone[1];
                    alertBox[2] = zone[2] + 10;
                    alertBox[3] = zone[3];
                }

                // No floor tile under the next column sends it into fall state 7.
                if (!isFloorAhead()) {
                    setState(7);
                }
                settle(true);
                if (health <= 0) {
                    setState(2);
                    velX = 0;
                }

                // A hit costs 40 health, inside isPlayerInReach: it dies in 2 at 0 or below,
                // otherwise it reels in 1 facing the player.
                if (isPlayerInReach()) {
                    if (health <= 0) {
                        setState(2);
                        velX = 0;
                    } else {
                        setState(1);
                        facingLeft = ((GameCanvas.player.bounds[0] + GameCanvas.player.bounds[2]) / 2
                                < ((bounds[0] + bounds[2]) / 2));
                        velX = (facingLeft ? -768 : 768);
                    }
                    velY = 0;
                    gravity = 0;
                }

                switch (state) {
                    // Idle: a player in the guard box makes it turn and walk toward them at 3
                    // pixels per tick in chase state 4.
                    case 0:
                        if (overlaps(GameCanvas.player.bounds, guardBoxA)) {
                            facingLeft = ((GameCanvas.player.bounds[0] + GameCanvas.player.bounds[2]) / 2
                                    < ((bounds[0] + bounds[2]) / 2));
                            velX = (facingLeft ? -768 : 768);
                            setState(4);
                        } else {
                            velX = 0;
                        }
                        break;

                    case 1:
                        gravity = 1280;
                        if (isFloorAhead()) {
                            if (isAnimDone()) {
                                setState(0);
                            }
                            // On a floor, the horizontal step taken this tick is undone, so the
                            // reel does not move it.
                            posX -= velX >> 8;
                            velY = 0;
                            gravity = 0;
                        }
                        break;

                    // Death: it falls, then is removed when the animation ends, counted in stat 2
                    // and unlinked from the player.
                    case 2:
                        gravity = 1280;
                        if (isFloorAhead()) {
                            velX = 0;
                            velY = 0;
                            gravity = 0;
                        }
                        if (isAnimDone()) {
                            GameCanvas.removeActor(this);
                            GameCanvas.incStat(2);
                            if (GameCanvas.player.linked == this) {
                                GameCanvas.player.linked = null;
                            }
                        }
                        break;

                    // Chasing at 6 pixels per tick. Touching the player inside the alert box grabs
                    // them: the enemy enters 6, the player enters 49 linked to it, and a type 6
                    // prompt sprite is spawned and linked.
                    case 4:
                        if (overlaps(GameCanvas.player.bounds, guardBoxA)) {
                            facingLeft = ((GameCanvas.player.bounds[0] + GameCanvas.player.bounds[2]) / 2
                                    < ((bounds[0] + bounds[2]) / 2));
                            velX = (facingLeft ? -1536 : 1536);
                            if (overlaps(GameCanvas.player.bounds, alertBox)) {
                                if (overlaps(GameCanvas.player.bounds, bounds)) {
                                    velX = 0;
                                    velY = 0;
                                    setState(6);
                                    GameCanvas.player.facingLeft = !this.facingLeft;
                                    GameCanvas.player.setState(49);
                                    GameCanvas.player.gravity = 0;
                                    GameCanvas.player.velY = 0;
                                    GameCanvas.player.velX = 0;
                                    GameCanvas.player.linked = this;
                                    // For a non-negative GameCanvas.stateTicks this is 0 to 4. It
                                    // selects both the prompt sprite's state (15 to 19) and the
                                    // escape key tested in state 6.
                                    phaseOffset = GameCanvas.stateTicks % 5;
                                    spawn(6, 15 + phaseOffset, 302, false);
                                    linked = spawned;
                                    break;
                                }
                                velX = (facingLeft ? -1536 : 1536);
                            }
                        } else {
                            setState(0);
                            velX = 0;
                        }
                        break;

                    case 5:
                        if (isAnimDone()) {
                            velY = -6656;
                            gravity = 1280;
                            velX = (facingLeft ? -2048 : 2048);
                        }
                        break;

                    // Grab: the player is hit with event 4 when the animation ends, and is knocked
                    // back (enemy 7, player 4) unless stats[3] is now 0.
                    case 6:
                        if (isAnimDone()) {
                            GameCanvas.player.onEvent(4, 0, 0, this);
                            setState(0);
                            gravity = 1280;
                            velX = (facingLeft ? 2048 : -2048);
                            GameCanvas.player.linked = null;
                            if (stats[3] != 0) {
                                setState(7);
                                GameCanvas.player.setState(4);
                            }
                            GameCanvas.removeActor(linked);
                            break;
                        }
                        // The escape key to press depends on the random offset picked when grabbed.
                        int deltaPos = 0;
                        // phaseOffset 0 to 4 maps to a shift of 0, 2, 3, 4 or 6, so the keys
                        // tested are masks 4, 16, 32, 64 and 256.
                        if (phaseOffset > 0) {
                            deltaPos = phaseOffset + 1;
                        }
                        if (phaseOffset > 3) {
                            deltaPos = phaseOffset + 2;
                        }
                        // The right key frees the player into state 50 and throws the enemy back.
                        if (GameCanvas.isKeyPressed(1 << deltaPos + 2)) {
                            gravity = 1280;
                            velX = (facingLeft ? 2048 : -2048);
                            GameCanvas.player.linked = null;
                            setState(7);
                            GameCanvas.player.setState(50);
                            GameCanvas.removeActor(linked);
                            break;
                        }
                        // Any other held key counts as a failed escape and hurts the player.
                        if (GameCanvas.anyKeyHeld()) {
                            GameCanvas.player.onEvent(4, 0, 0, this);
                            setState(0);
                            gravity = 1280;
                            velX = (facingLeft ? 2048 : -2048);
                            GameCanvas.player.linked = null;
                            setState(7);
                            GameCanvas.player.setState(4);
                            GameCanvas.removeActor(linked);
                        }
                        break;

                    // Falling until a floor is ahead, then landing through 8 back to idle.
                    case 7:
                        gravity = 1280;
                        if (isFloorAhead()) {
                            velX = 0;
                            velY = 0;
                            gravity = 0;
                            setState(8);
                        }
                        break;

                    case 8:
                        if (isAnimDone()) {
                            setState(0);
                        }
                        break;
                }
                if (state != 2) {
                    nudgePlayer();
                }
                break;

            // Type 3 enemy: it either walks up to the player or fires, and its spawned shots are
            // type 3 sprites in states 2 and 10.
            case 3:
                if (guardBoxA == null) {
                    this.guardBoxA = new int[4];
                } else {
                    // The guard box reaches moveRangeY pixels in front and 10 behind; the alert
                    // box is the zone shrunk by 5 at each side.
                    guardBoxA[0] = zone[0] - 10;
                    guardBoxA[1] = zone[1];
                    guardBoxA[2] = zone[2] + moveRangeY;
                    guardBoxA[3] = zone[3];

                    if (facingLeft) {
                        guardBoxA[0] = zone[0] - moveRangeY;
                        guardBoxA[2] = zone[2] + 10;
                    }
                }

                if (this.alertBox == null) {
                    this.alertBox = new int[4];
                } else {
                    alertBox[0] = zone[0] + 5;
                    alertBox[1] = zone[1];
                    alertBox[2] = zone[2] - 5;
                    alertBox[3] = zone[3];
                }
                // Shots do not settle against tiles.
                if (state != 2 && state != 10) {
                    settle(true);
                }

                // Outside the death, shot and alternate states it turns to face the player, except
                // while idle, and a hit sends it to 4, or to death 5 at 0 health.
                if (state != 5 && state != 2 && state != 8
                        && state != 9 && state != 10) {
                    if (state != 0) {
                        facingLeft = ((GameCanvas.player.bounds[0] + GameCanvas.player.bounds[2]) / 2
                                < ((bounds[0] + bounds[2]) / 2));
                    }

                    if (isPlayerInReach()) {
                        if (health <= 0) {
                            setState(5);
                        } else {
                            setState(4);
                        }
                        velX = 0;
                        velY = 0;
                        gravity = 0;
                    }
                }

                switch (state) {
                    // Idle: a player in the guard box starts a walk (7) while walking budget
                    // remains, or a windup (6) otherwise; a player in the alert box gets a melee
                    // attack (3).
                    case 0:
                        if (overlaps(GameCanvas.player.bounds, guardBoxA)) {
                            if (moveRangeX > 0) {
                                setState(7);
                            } else {
                                setState(6);
                            }
                            if (overlaps(GameCanvas.player.bounds, alertBox)) {
                                setState(3);
                                velX = 0;
                                velY = 0;
                            }
                        } else {
                            velX = 0;
                        }
                        break;

                    // Firing on frame 3 spawns a state 2 shot; it returns to idle when the player
                    // leaves the guard box.
                    case 1:
                        if (!overlaps(GameCanvas.player.bounds, guardBoxA)) {
                            setState(0);
                        } else if (overlaps(GameCanvas.player.bounds, alertBox)) {
                            setState(3);
                        } else if (frame == 3) {
                            GameCanvas.playMusic(-1);
                            spawn(3, 2, 302, false);
                        }
                        break;

                    // Shot: 4 pixels per tick in the facing direction, removed when it hits the
                    // player or leaves the camera area.
                    case 2:
                    case 10:
                        if (velX == 0) {
                            velX = facingLeft ? -1024 : 1024;
                        }
                        if (overlaps(bounds, GameCanvas.player.bounds)) {
                            GameCanvas.player.onEvent(4, 0, 0, this);
                            GameCanvas.removeActor(this);
                        }
                        if (!nearPlayer()) {
                            GameCanvas.removeActor(this);
                        }
                        break;

                    // Melee: its reach hurts the player until the animation ends.
                    case 3:
                        if (overlaps(reach, GameCanvas.player.bounds)) {
                            GameCanvas.player.onEvent(4, 0, 0, this);
                        }
                        if (isAnimDone()) {
                            setState(0);
                        }
                        break;

                    case 4:
                        if (isAnimDone()) {
                            setState(0);
                        }
                        break;

                    case 5:
                        if (isAnimDone()) {
                            GameCanvas.removeActor(this);
                            GameCanvas.incStat(2);
                        }
                        break;

                    case 6:
                        if (isAnimDone()) {
                            if (overlaps(GameCanvas.player.bounds, alertBox)) {
                                setState(3);
                            } else {
                                setState(1);
                            }
                        }
                        break;

                    // Walking spends 3 from moveRangeX per tick at 3 pixels per tick, so 30 gives
                    // 10 ticks. The budget is not restored, so later detections go straight to the
                    // windup.
                    case 7:
                        velX = (facingLeft ? -768 : 768);
                        if (moveRangeX > 0) {
                            moveRangeX -= 3;
                        } else {
                            velX = 0;
                            velY = 0;
                            if (overlaps(GameCanvas.player.bounds, alertBox)) {
                                setState(3);
                            } else {
                                setState(1);
                            }
                        }
                        break;

                    // Alternate idle and fire pair spawning state 10 shots.
                    case 8:
                        if (overlaps(GameCanvas.player.bounds, guardBoxA)) {
                            setState(9);
                        }
                        break;

                    case 9:
                        if (!overlaps(GameCanvas.player.bounds, guardBoxA)) {
                            setState(8);
                        } else if (frame == 3) {
                            spawn(3, 10, 302, false);
                        }
                        break;
                }

                if (state != 2 && state != 10 && bounds != null) {
                    nudgePlayer();
                }
                break;

            // Type 4 covers ladders or ropes (3), breakable objects (5, 6), carriers (7), pressure
            // plates (9, 10) and catchers (12).
            case 4:
                switch (state) {
                    case 0:
                        this.target = null;
                        break;

                    case 1:
                        if (isAnimDone()) {
                            GameCanvas.removeActor(this);
                        }
                        break;

                    // Climbable object. An unlinked player attaches when falling or jumping into
                    // it, when holding up in a standing state, or when standing 1 to 11 pixels
                    // above it with 33024 held. Attaching sets climb idle 19 centred on it.
                    case 3:
                        computeBounds();
                        if (GameCanvas.player.linked == null && stunTimer <= 0) {
                            if (overlaps(GameCanvas.player.bounds, bounds)) {
                                if (!isPlatform(GameCanvas.player.state)
                                        && (!GameCanvas.isKeyDown(16388) || !isSafeKind(GameCanvas.player.state))) {
                                    break;
                                }
                                GameCanvas.player.linkTo(this);
                                GameCanvas.player.setState(19);
                                GameCanvas.player.posX = posX;
                                GameCanvas.player.velX = 0;
                                GameCanvas.player.velY = 0;
                                if (bounds[1] > GameCanvas.player.bounds[1]) {
                                    GameCanvas.player.posY = bounds[1] + GameCanvas.player.bounds[3] - GameCanvas.player.bounds[1];
                                }
                                break;
                            }
                            if (posX > GameCanvas.player.bounds[0] && posX < GameCanvas.player.bounds[2]
                                    && bounds[1] - GameCanvas.player.bounds[3] > 0
                                    && bounds[1] - GameCanvas.player.bounds[3] < 12 && GameCanvas.isKeyDown(33024)) {
                                GameCanvas.player.linkTo(this);
                                GameCanvas.player.setState(19);
                                GameCanvas.player.computeBounds();
                                GameCanvas.player.posX = posX;
                                GameCanvas.player.posY = bounds[1] + GameCanvas.player.bounds[3] - GameCanvas.player.bounds[1];
                            }
                            break;
                        }
                        // While attached, tileAbove and onFloor are the statics left by the most
                        // recent scanTiles, not probes of this sprite.
                        if (GameCanvas.player.linked == this) {
                            if (GameCanvas.player.state != 26 && overlaps(GameCanvas.player.bounds, bounds)) {
                                if (GameCanvas.isKeyDown(16388)) {
                                    GameCanvas.player.velX = 0;
                                    // At the top with room above the player's head, the player
                                    // leaves in state 23, aligned to the row line above the top.
                                    if (tileAbove >= 10 && GameCanvas.getTile(GameCanvas.player.posX / 12,
                                            GameCanvas.player.bounds[1] / 12 - 1) < 10) {
                                        GameCanvas.player.linkTo(null);
                                        GameCanvas.player.alignTo(23, 257);
                                        GameCanvas.resetInput();
                                    } else {
                                        GameCanvas.player.setState(15);
                                        GameCanvas.player.velY = -1536;
                                        if (bounds[1] > GameCanvas.player.bounds[1]) {
                                            GameCanvas.player.posY = bounds[1] + GameCanvas.player.bounds[3]
                                                    - GameCanvas.player.bounds[1];
                                            GameCanvas.player.velY = 0;
                                        }
                                    }
                                } else if (GameCanvas.isKeyDown(33024)) {
                                    GameCanvas.player.velX = 0;
                                    // At the bottom with a floor, the player leaves standing,
                                    // centred in the column.
                                    if (onFloor) {
                                        GameCanvas.player.linkTo(null);
                                        GameCanvas.player.alignTo(0, 8201);
                                        GameCanvas.resetInput();
                                    } else {
                                        GameCanvas.player.setState(16);
                                        GameCanvas.player.velY = 1536;
                                    }
                                } else if (GameCanvas.isKeyDown(10) && tileAbove < 10) {
                                    // Mask 10 with no ceiling jumps off sideways, facing left when
                                    // 2 is held.
                                    GameCanvas.player.facingLeft = GameCanvas.isKeyDown(2);
                                    GameCanvas.player.setState(9);
                                } else if (!isPlatform(GameCanvas.player.state)) {
                                    GameCanvas.player.setState(19);
                                    GameCanvas.player.velY = 0;
                                    GameCanvas.player.posX = posX;
                                }
                            } else {
                                GameCanvas.player.linkTo(null);
                            }
                        }
                        break;

                    // Breakable: the player's reach hits it, holding the player's animation for
                    // two ticks, and it breaks.
                    case 5:
                        if (overlaps(GameCanvas.player.reach, bounds)) {
                            GameCanvas.player.cooldown = 0;
                            if (GameCanvas.player.cooldown >= 0) {
                                GameCanvas.player.cooldown = 2;
                            }
                            setState(6);
                        }
                        break;

                    // When broken, its target is revealed by clearing 0x80 and 0x20.
                    case 6:
                        if (isAnimDone()) {
                            if (targetId != -1) {
                                Sprite mover2 = GameCanvas.findActor(targetId);
                                if (mover2 != null) {
                                    mover2.flags &= ~0x80;
                                    mover2.flags &= ~0x20;
                                    mover2.facingLeft = mover2.posX < GameCanvas.player.posX;
                                }
                                targetId = -1;
                            }
                            GameCanvas.removeActor(this);
                        }
                        break;

                    // Carrier: the player rides at its x and speed until the animation ends.
                    case 7:
                        if (isAnimDone()) {
                            velX = 0;
                            setState(3);
                            GameCanvas.player.setState(19);
                        }
                        GameCanvas.player.velY = 0;
                        GameCanvas.player.velX = velX;
                        GameCanvas.player.posX = posX;
                        break;

                    // Pressure plate: pressed by the player, or by a type 4 in state 0 or 8
                    // resting on it, which then draws only near the player.
                    case 9:
                    case 10:
                        {
                            boolean safe = false;

                            if (overlaps(bounds, GameCanvas.player.bounds)) {
                                safe = true;
                            }

                            if (!safe) {
                                for (int j = 0; j < GameCanvas.drawCount; j++) {
                                    if (GameCanvas.drawList[j] != null && GameCanvas.drawList[j].type == 4
                                            && (GameCanvas.drawList[j].state == 0 || GameCanvas.drawList[j].state == 8)
                                            && overlaps(bounds, GameCanvas.drawList[j].bounds)) {
                                        GameCanvas.drawList[j].flags |= 0x10;
                                        safe = true;
                                        break;
                                    }
                                }
                            }

                            if (state == 9) {
                                if (safe) {
                                    setState(10);
                                }
                                break;
                            }
                            // Raising 0x40 also freezes the plate's animation, so the target is
                            // sent to 12 once per press.
                            if (isAnimDone() && (flags & 0x40) == 0) {
                                flags |= 0x40;
                                if (targetId != -1) {
                                    Sprite mover2 = GameCanvas.findActor(targetId);
                                    if (mover2 != null) {
                                        mover2.setState(12);
                                    }
                                }
                            }
                            // Released: back to 9 and the target to 13.
                            if (!safe) {
                                setState(9);
                                if (targetId != -1) {
                                    Sprite mover2 = GameCanvas.findActor(targetId);
                                    if (mover2 != null) {
                                        mover2.setState(13);
                                    }
                                }
                            }
                        }
                        break;

                    // Catcher: a player jumping or falling into it is centred, stopped and put in
                    // state 47.
                    case 12:
                        if (isPlatform(GameCanvas.player.state) && overlaps(GameCanvas.player.bounds, bounds)
                                && (state != 7 || frame > 4)) {
                            GameCanvas.player.posX = (bounds[0] + bounds[2]) >> 1;
                            GameCanvas.player.posY = (bounds[1] + bounds[3]) >> 1;
                            GameCanvas.player.velY = 0;
                            GameCanvas.player.velX = 0;
                            GameCanvas.player.setState(47);
                        }
                        break;
                }
                break;

            case 5:
                // Forces a bounds refresh every tick.
                needsUpdate = true;

                switch (state) {
                    // Pickup: it raises stats[3] by 2 up to the difficulty cap, stops the player
                    // and removes itself after its animation.
                    case 0:
                        if (overlaps(GameCanvas.player.bounds, bounds)) {
                            GameCanvas.player.gravity = 0;
                            GameCanvas.player.velY = 0;
                            GameCanvas.player.velX = 0;
                            stats[3] += 2;
                            if (stats[3] > Collidable.difficultyCaps[GameCanvas.difficulty]) {
                                stats[3] = Collidable.difficultyCaps[GameCanvas.difficulty];
                            }
                            setState(4);
                            GameCanvas.playMusic(-1);
                        }
                        break;

                    // Hazard: its reach hurts the player; if the player's reach lands first it
                    // retracts through 2 to 3, which then clears its draw-near-only bit.
                    case 1:
                        if (overlaps(GameCanvas.player.bounds, reach)) {
                            GameCanvas.player.onEvent(4, 0, 0, this);
                        } else {
                            if (overlaps(GameCanvas.player.reach, bounds)) {
                                setState(2);
                            }
                            facingLeft = posX < GameCanvas.player.posX;
                        }
                        break;

                    case 2:
                        if (isAnimDone()) {
                            setState(3);
                        }
                        break;

                    case 3:
                        if (isAnimDone()) {
                            flags &= ~0x10;
                        }
                        break;

                    case 4:
                        if (isAnimDone()) {
                            GameCanvas.removeActor(this);
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 6:
                switch (state) {
                    // Message trigger: on contact it shows banner targetId with startDelay as the
                    // count (-1 when it is 0 or less) and removes itself.
                    case 13:
                        if (overlaps(bounds, GameCanvas.player.bounds)) {
                            GameCanvas.bannerIndex = targetId;
                            if (startDelay <= 0) {
                                GameCanvas.bannerCount = -1;
                            } else {
                                GameCanvas.bannerCount = startDelay;
                            }
                            GameCanvas.bannerTimer = 1;
                            GameCanvas.removeActor(this);
                        }
                        break;
                    default:
                        // One-shot marker: targetId becomes 1 on entry and the trigger is removed
                        // once the player leaves.
                        if (bounds != null) {
                            if (overlaps(GameCanvas.player.bounds, bounds)) {
                                targetId = 1;
                            }
                            if (targetId == 1 && !overlaps(GameCanvas.player.bounds, bounds)) {
                                GameCanvas.removeActor(this);
                            }
                        }
                        break;
                }
                break;

            case 7:
                switch (state) {
                    // Contact, outside state 26, moves the game to state 15; state 10 moves it to
                    // 12 immediately.
                    case 4:
                        if (overlaps(GameCanvas.player.bounds, bounds) && GameCanvas.player.state != 26) {
                            GameCanvas.setState(15);
                        }
                        break;
                    case 10:
                        GameCanvas.setState(12);
                        break;
                }
                break;

            // Checkpoint: on contact it writes the player's position, facing and totals into save
            // data, saves the record and the grouped actors, then removes itself.
            case 8:
                if (overlaps(bounds, GameCanvas.player.bounds)) {
                    GameCanvas.writeShort(GameCanvas.saveData, 14, (short) spawnKind);
                    GameCanvas.writeShort(GameCanvas.saveData, 16, (short) posX);
                    GameCanvas.writeShort(GameCanvas.saveData, 18, (short) posY);
                    GameCanvas.writeByte(GameCanvas.saveData, 20, (short) (GameCanvas.player.facingLeft ? 1 : 0));
                    GameCanvas.writeShort(GameCanvas.saveData, 26, (short) GameCanvas.statTotals[0]);
                    GameCanvas.writeShort(GameCanvas.saveData, 28, (short) GameCanvas.statTotals[2]);
                    // statTotals[3] is stored in thousands.
                    GameCanvas.writeShort(GameCanvas.saveData, 30, (short) (GameCanvas.statTotals[3] / 1000));
                    GameCanvas.saveRecord(true);

                    // linked must be set for a checkpoint.
                    linked.linked = null;
                    GameCanvas.removeActor(this);

                    for (int actorSlot = 0; actorSlot < GameCanvas.actorCount; actorSlot++) {
                        if (GameCanvas.actors[actorSlot] != null && GameCanvas.actors[actorSlot].group != -1) {
                            GameCanvas.saveActor(GameCanvas.actors[actorSlot], GameCanvas.actors[actorSlot].group);
                        }
                    }
                    // Every slot flagged -1 has the first short of its 14-entry record set to -1.
                    for (int actorSlot = 0; actorSlot < GameCanvas.maxActors; actorSlot++) {
                        if (GameCanvas.actorFlags[actorSlot] == -1) {
                            GameCanvas.actorData[actorSlot * 14] = -1;
                        }
                    }
                }
                break;

            // Type 9 boss: it patrols from anchor, drops objects on the player, fires shots and
            // takes 40 per dropped object that lands on it.
            case 9:
                computeBounds();

                // Both boxes reach 30 pixels above the zone; the guard box extends moveRangeY
                // pixels to the right.
                if (guardBoxA == null) {
                    this.guardBoxA = new int[4];
                } else {
                    guardBoxA[0] = zone[0];
                    guardBoxA[1] = zone[1] - 30;
                    guardBoxA[2] = zone[2] + moveRangeY;
                    guardBoxA[3] = zone[3];
                }

                if (this.alertBox == null) {
                    this.alertBox = new int[4];
                } else {
                    alertBox[0] = zone[0];
                    alertBox[1] = zone[1] - 30;
                    alertBox[2] = zone[2] + 10;
                    alertBox[3] = zone[3];
                }
                settle(true);

                switch (state) {
                    case 0:
                        spawnCount = 0;
                        if (overlaps(GameCanvas.player.bounds, guardBoxA) && active) {
                            GameCanvas.playMusic(-1);
                            // An active boss seeing the player moves (1) when its left edge is
                            // within anchor + moveRangeX with moveDir 0, and otherwise fires (8);
                            // a close player gets a melee attack (5).
                            if (bounds[0] <= anchor + moveRangeX && moveDir == 0) {
                                setState(1);
                            } else {
                                setState(8);
                            }
                            if (overlaps(GameCanvas.player.bounds, alertBox)) {
                                setState(5);
                                velX = 0;
                                velY = 0;
                            }
                        } else {
                            velX = 0;
                        }
                        break;

                    case 1:
                        // Its own dropped object landing on it costs 40 health: death 10 at 0,
                        // otherwise the hurt state 4. The object is stopped in state 25.
                        if (linked != null && overlaps(bounds, linked.bounds)) {
                            GameCanvas.shakeActive = false;
                            velY = 0;
                            velX = 0;
                            health -= 40;
                            if (health <= 0) {
                                health = 0;
                                setState(10);
                            } else {
                                setState(4);
                            }
                            velY = 0;
                            linked.velX = 0;
                            linked.setState(25);
                            break;
                        }
                        if (moveDir == 0) {
                            setState(8);
                            velY = 0;
                            velX = 0;
                        }
                        // Back near home: remaining and collected fall together each tick, e.g. 10
                        // and 3 become 9 and 2. collected reaching 0 restarts firing with
                        // remaining reset to maxCount.
                        if (moveDir == 1 && bounds[0] <= anchor + moveRangeX + 10) {
                            if (remaining-- > 0) {
                                collected--;
                            }
                            if (collected == 0) {
                                setState(8);
                                remaining = maxCount;
                            }
                            if (collected < 0) {
                                collected = 0;
                            }
                            velY = 0;
                            velX = 0;
                        }
                        break;

                    // Charge right at 8 pixels per tick; at the end it drops an object (3), and a
                    // wall ends it early.
                    case 2:
                        velX = 2048;
                        if (isAnimDone()) {
                            setState(3);
                        }
                        if (wallAhead()) {
                            setState(1);
                        }
                        break;

                    // Drops a type 1 falling object 10 pixels right of the boss from the camera
                    // target height at 12 pixels per tick, linked both ways, and heads back.
                    case 3:
                        GameCanvas.shakeActive = true;
                        spawn(1, 24, 302, true);
                        spawned.posX = posX + 10;
                        spawned.velX = 0;
                        spawned.velY = 3072;
                        spawned.linked = this;
                        linked = spawned;
                        setState(1);
                        moveDir = 1;
                        break;

                    case 4:
                        if (isAnimDone()) {
                            setState(1);
                        }
                        break;

                    // Melee: its reach hurts the player while stats[3] is above 0; afterwards it
                    // turns back toward home.
                    case 5:
                        if (overlaps(reach, GameCanvas.player.bounds) && stats[3] > 0) {
                            GameCanvas.player.onEvent(4, 0, 0, this);
                        }
                        if (isAnimDone()) {
                            setState(1);
                            if (moveDir == 1) {
                                moveDir = 0;
                            }
                        }
                        break;

                    // Shots end (7 or 13) on a floor ahead, a wall or the player.
                    case 6:
                        if (isFloorAhead() || wallAhead()) {
                            setState(7);
                        }
                        if (overlaps(bounds, GameCanvas.player.bounds)) {
                            GameCanvas.player.onEvent(4, 0, 0, this);
                            setState(7);
                        }
                        break;

                    // At the end a shot is removed and allows the next frame-3 shot.
                    case 7:
                    case 13:
                        if (frame == 1) {
                            GameCanvas.playMusic(-1);
                        }
                        if (overlaps(bounds, GameCanvas.player.bounds)) {
                            GameCanvas.player.onEvent(4, 0, 0, this);
                        }
                        if (isAnimDone()) {
                            GameCanvas.removeActor(this);
                            canSpawn = true;
                        }
                        break;

                    case 8:
                    case 9:
                        // Assigns the field directly, so the idle state starts without resetting
                        // the frame.
                        if (!active) {
                            state = 0;
                        }
                        if (overlaps(GameCanvas.player.bounds, alertBox)) {
                            setState(5);
                            velY = 0;
                            velX = 0;
                            break;
                        }
                        // Fires on frame 3 when allowed, or on frame 6 below 41 health.
                        if (frame == 3 && canSpawn || health <= 40 && frame == 6) {
                            GameCanvas.playMusic(-1);
                            if (health > 40) {
                                // Above 40 health a volley is four falling shots (state 6), then
                                // five level shots (state 12) 48 pixels above the player,
                                // alternating the animation to 9 after the fourth; after the ninth
                                // spawnCount resets and it returns to 8.
                                if (spawnCount++ >= 4) {
                                    spawn(9, 12, 302, true);
                                    spawned.posX = posX + 30;
                                    spawned.posY = GameCanvas.player.posY - 48;
                                    spawned.velX = 1365;
                                    spawned.velY = 0;
                                } else {
                                    spawn(9, 6, 302, true);
                                    spawned.velY = 1365;
                                }
                                canSpawn = false;
                                if (spawnCount <= 8) {
                                    if (spawnCount >= 4) {
                                        setState(9);
                                    }
                                } else {
                                    spawnCount = 0;
                                    setState(8);
                                }
                            } else {
                                // Low health: fire following a fixed pattern.
                                if (patternCounter++ == patternPeriod) {
                                    if (pattern[patternIndex++] == 0) {
                                        spawn(9, 12, 302, true);
                                        spawned.posX = posX + 30;
                                        spawned.posY = GameCanvas.player.posY - 48;
                                        spawned.velX = 1365;
                                        spawned.velY = 0;
                                    } else {
                                        spawn(9, 6, 302, true);
                                        spawned.velY = 1365;
                                    }
                                }

                                // The pattern wraps, and the entry now current picks the next
                                // firing state.
                                if (patternIndex >= pattern.length) {
                                    patternIndex = 0;
                                }
                                if (patternCounter > patternPeriod) {
                                    patternCounter = 0;
                                }
                                if (pattern[patternIndex] == 0) {
                                    setState(9);
                                } else {
                                    setState(8);
                                }
                            }
                        }
                        // collected equal to maxCount triggers the object drop.
                        if (collected == maxCount) {
                            setState(3);
                        }
                        break;

                    // Death: afterwards it deactivates the fight and resets collected.
                    case 10:
                        if (isAnimDone()) {
                            setState(11);
                            GameCanvas.incStat(2);
                            active = false;
                            collected = 0;
                            finished = false;
                        }
                        break;

                    case 12:
                        if (isFloorAhead() || wallAhead()) {
                            setState(13);
                        }
                        if (overlaps(bounds, GameCanvas.player.bounds)) {
                            GameCanvas.player.onEvent(4, 0, 0, this);
                            setState(13);
                        }
                        break;
                }

                if (state != 6 && state != 7 && state != 13 && state != 11) {
                    nudgePlayer();
                }
                break;

            // Camera zone: targetId picks the effect. 10–13 clear one camera limit each tick and
            // set it again from the zone's edge while that edge is past the camera's. Zones far
            // from the camera (proximity 2 or more) skip all of this for those modes.
            case 38:
                if (targetId >= 10 && proximity >= 2) break;
                if (targetId == 10) {
                    GameCanvas.cameraMinX = 0;
                }
                if (targetId == 11) {
                    GameCanvas.cameraMaxX = 0;
                }
                if (targetId == 12) {
                    GameCanvas.cameraMinY = 0;
                }
                if (targetId == 13) {
                    GameCanvas.cameraMaxY = 0;
                }
                if (overlaps(bounds, GameCanvas.cameraBounds)) {
                    Sprite me = GameCanvas.player;
                    switch (targetId) {
                        // Focus zones: the camera follows this zone while the player is in it and
                        // is released once the player leaves the focused zone. Entering it while
                        // the focus's spawnLink actor is type 2, 3 or 9 clears the focus and
                        // removes the zone.
                        case 0:
                        case 2:
                            if (overlaps(me.bounds, bounds)) {
                                GameCanvas.setCameraFocus(this);
                            } else if (GameCanvas.cameraFocus != null && !overlaps(me.bounds, GameCanvas.cameraFocus.bounds)) {
                                GameCanvas.clearCameraFocus();
                            }
                            if (overlaps(me.bounds, bounds) && GameCanvas.cameraFocus != null
                                    && GameCanvas.findActor(GameCanvas.cameraFocus.spawnLink) != null) {
                                Sprite spa = GameCanvas.findActor(GameCanvas.cameraFocus.spawnLink);
                                if (spa == null || spa.type == 2 || spa.type == 3 || spa.type == 9) {
                                    GameCanvas.clearCameraFocus();
                                    GameCanvas.removeActor(this);
                                }
                            }
                            break;
                        // One-shot offset: the camera target becomes the cameraTarget position
                        // minus the reach size, then the zone is removed.
                        case 3:
                            if (overlaps(me.bounds, bounds)) {
                                if (reach[2] - posX != 0) {
                                    GameCanvas.targetCameraX = GameCanvas.cameraTarget.posX - (reach[2] - posX);
                                }
                                if (reach[3] - posY != 0) {
                                    GameCanvas.targetCameraY = GameCanvas.cameraTarget.posY - (reach[3] - posY);
                                }
                                GameCanvas.removeActor(this);
                            }
                            break;
                        // Vertical lock: entering reach sets snapToTarget and leaving bounds
                        // releases it. A player more than 198 pixels below the camera top is
                        // knocked out.
                        case 4:
                            if (overlaps(me.bounds, reach)) {
                                GameCanvas.snapToTarget = true;
                                GameCanvas.setCameraFocus(this);
                            }
                            if (GameCanvas.snapToTarget && !overlaps(me.bounds, bounds)) {
                                GameCanvas.snapToTarget = false;
                                GameCanvas.cameraDy = 0;
                                GameCanvas.clearCameraFocus();
                            }
                            if (GameCanvas.snapToTarget
                                    && GameCanvas.player.bounds[1] - GameCanvas.cameraY > 198) {
                                GameCanvas.snapToTarget = false;
                                GameCanvas.cameraDy = 0;
                                GameCanvas.player.setState(26);
                                GameCanvas.clearCameraFocus();
                            }
                            break;
                        // Horizontal lock: it works like the vertical one, but knocks out a player
                        // who falls left of the camera or more than 206 pixels below its top.
                        case 5:
                            if (overlaps(me.bounds, reach)) {
                                GameCanvas.lockedToTarget = true;
                                GameCanvas.setCameraFocus(this);
                            }
                            if (GameCanvas.lockedToTarget && !overlaps(me.bounds, bounds)) {
                                GameCanvas.lockedToTarget = false;
                                GameCanvas.cameraDx = 0;
                                GameCanvas.clearCameraFocus();
                            }
                            if (GameCanvas.lockedToTarget && GameCanvas.cameraX - GameCanvas.player.bounds[0] > 0) {
                                GameCanvas.lockedToTarget = false;
                                GameCanvas.cameraDx = 0;
                                GameCanvas.player.setState(26);
                                GameCanvas.clearCameraFocus();
                            }
                            if (GameCanvas.lockedToTarget && GameCanvas.player.bounds[1] - GameCanvas.cameraY > 206) {
                                GameCanvas.lockedToTarget = false;
                                GameCanvas.cameraDy = 0;
                                GameCanvas.player.setState(26);
                                GameCanvas.clearCameraFocus();
                            }
                            break;
                        case 10:
                            if (bounds[0] <= GameCanvas.cameraBounds[0]) {
                                GameCanvas.cameraMinX = bounds[0];
                            }
                            break;
                        case 11:
                            if (bounds[2] >= GameCanvas.cameraBounds[2]) {
                                GameCanvas.cameraMaxX = bounds[2];
                            }
                            break;
                        case 12:
                            if (bounds[1] <= GameCanvas.cameraBounds[1]) {
                                GameCanvas.cameraMinY = bounds[1];
                            }
                            break;
                        case 13:
                            if (bounds[3] >= GameCanvas.cameraBounds[3]) {
                                GameCanvas.cameraMaxY = bounds[3];
                            }
                            break;
                    }
                }
                break;
        }
        // The 12-pixels-per-tick cap applies to every type.
        if (velY > 3072) {
            velY = 3072;
        }

        // Refreshes the boxes for any state change made above.
        if (needsUpdate) {
            computeBounds();
        }

        // Keeps flags bit 1 in step with facing for drawing.
        if (this.facingLeft) {
            this.flags |= 1;
        } else {
            this.flags &= ~1;
        }
    }

    /**
     * Player states 7, 9, 24 and 25, which updateState handles as jumps and falls.
     */
    private static boolean isPlatform(int typeStat) {
        switch (typeStat) {
            case 7:
            case 9:
            case 24:
            case 25:
                return true;
        }
        return false;
    }

    /**
     * Player states 0, 1, 5 and 35, the ground states chooseNextAction and beginSprint leave the
     * player in.
     */
    private static boolean isSafeKind(int typeStat) {
        switch (typeStat) {
            case 0:
            case 1:
            case 5:
            case 35:
                return true;
        }
        return false;
    }

    // Lands the sprite; a fall of nine tiles or more rolls, a longer one onto hard ground hurts.
    private void fallFromLedge() {
        // Snaps onto the row line: bounds[3] 130 gives (131) / 12 * 12 - 1 = 119, or 131 when only
        // the row below is ground.
        posY = (bounds[3] + 1) / 12 * 12;
        posY--;
        if (tileFeet < 10 && tileBelowRight >= 10) {
            posY += 12;
        }
        // A non-zero velY lets the next settle snap the feet onto the ground.
        velY = 1;
        // Example: lastGroundY 0 and posY 119 give 9 tiles, so the sprite rolls at 9 pixels per
        // tick.
        if ((posY - lastGroundY) / 12 >= 9) {
            setState(11);
            velX = facingLeft ? -2304 : 2304;
        } else {
            setState(1);
            velX = 0;
        }
        // Damage needs more than 9 tiles and a landing tile of 12 or more (10 and 11 excluded);
        // 131 from 0 is 10 tiles and costs 1 through event 21.
        if (!paused && (posY - lastGroundY) / 12 > 9 && tileBelowRight >= 10 && tileBelowRight != 10
                && tileBelowRight != 11) {
            onEvent(21, 0, 0, this);
        }
    }

    /**
     * Picks the next ground state from held keys and returns false only when unsupported, after
     * starting a fall. It also clears targetId and re-grants canDrop, canLeave and canAttack.
     */
    private boolean chooseNextAction() {
        targetId = 0;

        canDrop = true;
        canLeave = true;
        canAttack = true;
        // From a crouch, a key toward the facing rolls at 9 pixels per tick, or stops against a
        // wall; a key the other way only turns.
        if (state == 35) {
            if (GameCanvas.isKeyDown(4112)) {
                if (facingLeft) {
                    setState(11);
                    velX = wallAhead() ? 0 : -2304;
                } else {
                    facingLeft = true;
                }
                return true;
            }
            if (GameCanvas.isKeyDown(8256)) {
                if (!facingLeft) {
                    setState(11);
                    velX = wallAhead() ? 0 : 2304;
                } else {
                    facingLeft = false;
                }
                return true;
            }
        } else if (GameCanvas.isKeyDown(4112)) {
            if (facingLeft) {
                return beginSprint();
            }
            facingLeft = true;
        } else if (GameCanvas.isKeyDown(8256)) {
            if (!facingLeft) {
                return beginSprint();
            }
            facingLeft = false;
        }

        // Reached when no direction key is held, or after a turn.
        velX = 0;
        velY = 0;
        // Support means a floor, riding the line or an active bonus.
        if (!onFloor && !carrying && GameCanvas.activeBonus <= 0) {
            launch(0);
            canLeave = false;
            canAttack = false;
            return false;
        }
        // From a crouch, holding up stands when the tile above the head is 10 or less.
        if (state == 35) {
            if (GameCanvas.getTile((bounds[0] + bounds[2]) / 2 / 12, bounds[1] / 12 - 1) <= 10
                    && GameCanvas.isKeyDown(16388)) {
                setState(1);
                GameCanvas.resetInput();
            }
        } else if (stunTimer > 0) {
            // While stunned, mask 49412 keeps a standing sprite crouched.
            if (state == 1 && GameCanvas.isKeyDown(49412)) {
                setState(35);
                canLeave = false;
            } else {
                setState(1);
            }
        } else if (GameCanvas.isKeyDown(33024)) {
            setState(35);
        } else {
            setState(1);
        }
        return true;
    }

    /**
     * Starts running in the facing direction; it returns false without changing state when
     * unsupported.
     */
    private boolean beginSprint() {
        velY = 0;
        if (!onFloor && !carrying && GameCanvas.activeBonus <= 0) {
            canLeave = false;
            canAttack = false;
            return false;
        }
        // A feet tile above 16 with open ground ahead gives a slow walk at 3 pixels per tick;
        // otherwise the run speed is 8.
        if (tileFeet > 16
                && ((facingLeft && tileLeft < 10 && !wallLeft)
                || (!facingLeft && tileRight < 10 && !wallRight))) {
            setState(5);
            velX = facingLeft ? -768 : 768;
        } else {
            if (state != 5) {
                stepCount = 0;
            }
            setState(5);
            velX = facingLeft ? -2048 : 2048;
        }
        // Only descending slopes add downward speed: facing right on 12 gives 2048 / 2 = 1024,
        // while on 14 the result of -1024 is clamped to 0.
        if (tileFeet == 12 || tileFeet == 13) {
            velY = velX >> 1;
        } else if (tileFeet == 15 || tileFeet == 14) {
            velY = -velX >> 1;
        }
        if (velY < 0) {
            velY = 0;
        }
        return true;
    }

    /**
     * Checks the tile one column ahead of posX, one row below posY's row, for a value of 18 or
     * more.
     */
    private boolean isFloorAhead() {
        int col = posX / 12 + (facingLeft ? -1 : 1);
        int row = posY / 12 + 1;
        if (GameCanvas.getTile(col, row) >= 18) {
            // On a hit it also moves posY down by (posY + 1) % 12: 119 stays put, 115 moves to
            // 123.
            posY += (posY + 1) % 12;
            return true;
        }
        return false;
    }

    // Hit by the player's attack box; costs 40 health.
    private boolean isPlayerInReach() {
        // A zero-width reach never hits. Each tick of overlap costs another 40, so 100 health is
        // at -20 after three ticks.
        if (GameCanvas.player.reach[0] != GameCanvas.player.reach[2] && overlaps(bounds, GameCanvas.player.reach)) {
            health -= 40;
            return true;
        }
        return false;
    }

    // Clears (true) or fills with solid tiles (false) the tile area under a rectangle.
    private static void markRegion(int[] rect, boolean newType) {
        // Each edge is inset by 6 pixels, so only tiles the rectangle mostly covers change: x from
        // 10 to 50 gives columns (16)/12 = 1 through (44)/12 = 3.
        int xStart = (rect[0] + 6) / 12;
        int xEnd = (rect[2] - 6) / 12;
        int yStart = (rect[1] + 6) / 12;
        int yEnd = (rect[3] - 6) / 12;
        for (int x = xStart; x <= xEnd; x++) {
            if (newType) {
                for (int y = yStart; y <= yEnd; y++) {
                    GameCanvas.setTile(x, y, 0);
                }
            } else {
                for (int y = yStart; y <= yEnd; y++) {
                    GameCanvas.setTile(x, y, 18);
                }
            }
        }
    }
}
