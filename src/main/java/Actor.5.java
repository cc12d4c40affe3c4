/**
 * Represents a single entity in the game.
 * Handles its own physics, state, animation, and interactions.
 */
class Actor {

    private long lastActionTime = 0;

    /** Timer for the current state. */
    public int stateTimer;

    /** Fallback speed value. */
    public static int defaultSpeed = 144 << 8;

    // Animation State Constants
    public static final int ANIM_STAND;
    public static final int HEIGHT_LIMIT;
    public static final int ANIM_WALK;
    public static final int ANIM_RUN;
    public static final int ANIM_JUMP;
    public static final int ANIM_FALL;
    private static int boostSpeed;
    public static final int ANIM_HIT;
    public static final int ANIM_DIE;
    public static final int ANIM_STUN;
    public static final int ANIM_CHARGE;
    public static final int ANIM_SPIN;
    public static final int ANIM_WAKE;
    public static final int DELAY_FRAME;

    public static int counterA;
    public static int counterB;
    public static int bottomEdge;
    public static int controlMode;

    private static boolean paused = false;

    static int[] hitboxes;

    /** The current logic mode. */
    public int mode;
    /** Current behavioral state. */
    public int state;
    /** Buffered state. */
    public int pendingState;
    /** Whether the entity is currently active in the scene. */
    public boolean active;
    /** Whether the entity is currently using an alternate sprite. */
    public boolean useAltMode;

    private static int lastInput;
    private static int inputTimer;
    private static boolean flagA;

    public static int moveAccum = 0;

    static int cursorA;
    static int frameD;

    /**
     * Indicates whether the entity is in motion toward a target position.
     */
    boolean moving = false;

    /** Horizontal destination of the movement operation. */
    int targetX;

    /** Vertical destination of the movement operation. */
    int targetY;

    private static byte[] animData;

    public static final int[] TILE_COSTS;

    /** Target X coordinate for movement destination. */
    public static int goalX;

    /** Target Y coordinate for movement destination. */
    public static int goalY;

    private static int bonusA;
    private static int bonusB;
    private static int bonusC;

    public static final int[] PIXEL_OFFSETS;

    public static int colorIndex;

    /** The entity currently chosen as target. */
    public static Actor current;
    /** The entity currently being focused. */
    public static Actor focus;

    private static int[] cachedPath = null;

    static final int CYCLE_LENGTH;

    static int attackDelay;

    static final int[] DIR_OFFSETS;

    int action;
    /** Current facing direction. */
    int direction;

    /** X coordinate from previous frame. */
    int prevX;
    /** Y coordinate from previous frame. */
    int prevY;

    /** Current X coordinate (F8). */
    int posX;
    /** Current Y coordinate (F8). */
    int posY;

    /** Current health points. */
    int health;
    /** Index into GameScreen.animFrames of the data this actor follows, or -1. */
    int platformIndex;
    /** Current animation index. */
    int animIndex;

    /** Collision bounds: top edge. */
    int boundsTop;
    /** Collision bounds: left edge. */
    int boundsLeft;
    /** Collision bounds: bottom edge. */
    int boundsBottom;
    /** Collision bounds: right edge. */
    int boundsRight;

    /** General statistics array. */
    int[] stats;

    /**
     * Horizontal velocity.
     * -1 = left, 0 = no movement, 1 = right
     */
    int velX;

    /** Vertical velocity. */
    int velY;

    int accum;

    /** Sprite renderer component. */
    Sprite renderer;

    /** Animation controller for the entity. */
    TileMap animator = null;

    /**
     * Core logic update loop.
     * Processes input, movement, collision handling and state management.
     */
    final void update() {
        // EDITOR MODE: move the character directly with the keys
        if (GameScreen.isEditing && GameScreen.canControl) {
            if (GameEngine.isHeld(14)) {
                // 4096 in F8 is 16 pixels, so each held frame moves the actor by one 16-pixel
                // tile.
                posY += 4096;
                accum = defaultSpeed;
            }
            if (GameEngine.isHeld(8)) {
                posY -= 4096;
                accum = defaultSpeed;
            }
            if (GameEngine.isHeld(10)) {
                posX -= 4096;
                accum = defaultSpeed;
            }
            if (GameEngine.isHeld(12)) {
                posX += 4096;
                accum = defaultSpeed;
            }
            // Copying the edited position into prevX/prevY makes this frame's displacement zero
            // for anything that compares the two.
            prevX = posX;
            prevY = posY;
            GameScreen.setFrame(0, 0, 1, 1);
            return;
        }
        // The previous position is saved before any early return below, so frozen and cutscene
        // frames still report zero displacement.
        prevX = posX;
        prevY = posY;
        /*
         * everything is inactive while flag 15 is set
         */
        if (hasFlag(15) && state != 4) {
            // While frozen by flag 15, only animation 116 keeps advancing; all other logic waits.
            if (animator.animId == 116) {
                animator.advance(GameEngine.frameDelta);
            }
            return;
        }
        if (attackDelay > 0) {
            attackDelay -= GameEngine.frameDelta;
        }
        if (hasFlag(14) && platformIndex != -1) {
            /**
             * While in this state the character follows the X movement
             * of the referenced data
             */
            int diff = GameScreen.animFrames[platformIndex + 5] - cursorA;
            // diff is in pixels and becomes F8 here. Because cursorA keeps the last value read,
            // only the change since the previous frame moves the actor. cursorA is static and
            // shared by every actor.
            posX += diff << 8;
            cursorA = GameScreen.animFrames[platformIndex + 5];
            /**
             * and takes its Y position from it
             */
            posY = (GameScreen.animFrames[platformIndex + 6] - 1) << 8;
        }
        /** Cutscene: no input handling. */
        if (GameScreen.isCutscene) {
            updateMovement();
            Physics.resetCooldown(this);
            dispatchState(1);
            renderOverlay();
            Physics.dispatchState(this);
            return;
        }

        // Read player input for this frame
        int input = GameEngine.readInput();

        // --- Input hold logic ---
        flagA = false;
        // A repeat of the same input within 520 of inputTimer after the last restart sets the
        // latch from the second frame on. Past 520, lastInput is cleared, so the next frame
        // restarts the timer with flagA false. A held key therefore drops the latch for one frame
        // about every 520.
        inputTimer += GameEngine.frameDelta;
        if (inputTimer <= 520) {
            // If same input continues → steady press
            if (input != -1 && lastInput == input) {
                flagA = true;
            }
        } else {
            // Holding too long resets the loop
            lastInput = -1;
        }

        // If a new input is detected, start the timer
        if (lastInput != input && input != -1) {
            // Only a non-empty input that differs from lastInput restarts the timer. A release
            // (-1) leaves lastInput alone, so pressing the same key again inside the window
            // latches at once.
            inputTimer = 0;
            lastInput = input;
        }

        // 11 / 5 etkileşim tuşları
        if (state == 0 || state == 5 || (state == 11 && animator.animId != 53 && animator.animId != 28)) {
            int target = chooseTarget();
            // For colorIndex 2, a current target of action 26 in state 0 and mode 4 counts as no
            // target.
            if (colorIndex == 2 && current != null && current.action == 26 && current.state == 0) {
                if (current.mode == 4)
                    target = 0;
            }
            // DEBUG LOG
            if (current != null && colorIndex == 0 && target >= 2) {
                Actor.chooseSide();
                new StringBuffer().append("s_targetEntity.m_type: ").append(current.action);
            }
            if (colorIndex != 0) {
                // If both keys are pressed in one frame, 11 takes precedence in controlMode.
                if (GameEngine.wasPressed(11) || GameEngine.wasPressed(5)) {
                    if (GameEngine.wasPressed(11)) {
                        controlMode = 11;
                    } else {
                        controlMode = 5;
                    }

                    if (target != 0) {
                        switch (target) {
                            // With colorIndex 2 there is no break here, so zone 3 falls through to
                            // the zone 1 and 2 handling below.
                            case 3:
                            case -3:
                                if (colorIndex != 2) {
                                    if (target < 0) {
                                        setState(33);
                                    } else {
                                        setState(30);
                                    }
                                    break;
                                }
                            case 2:
                            case -2:
                            case 1:
                            case -1:
                                // target<0 ise önce yönümü çevir
                                if (target < 0) {
                                    turnAround();
                                }
                                if (colorIndex == 2) {
                                    setState(24);
                                }
                                else {
                                    setState(23);
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        if (colorIndex == 2) {
                            setState(24);
                        } else {
                            setState(23);
                        }
                    }
                }
                // While a boss is present, holding 11 or 5 forces state 24 every frame, overriding
                // any state set above.
                if (GameScreen.hasBoss && (GameEngine.isHeld(11) || GameEngine.isHeld(5))) {
                    setState(24); // 11-5 basılı iken state 24
                }
            } else {
                if (!tryEnterState()) {
                    // no-op
                }
            }
        }

        // States 20 and 21 escape this only when frameD, the state saved by tryEnterState, is 12.
        if (state != 12
                && state != 13
                && state != 14
                && state != 34
                && state != 19
                && ((state != 20 && state != 21) || frameD != 12) && hasFlag(9) && !hasFlag(1) && animator.animId != 31) {
            setState(12);
        }

        Physics.resetCooldown(this);

        updateMovement();

        dispatchState(1);

        if (!hasFlag(7) && (velX != 0 || velY != 0)) {
            advancePosition();

            if (!hasFlag(1)) {
                // Multiplying before dividing keeps sub-unit steps; velY 300 over a frameDelta of
                // 40 adds 12.
                moveAccum += velY * GameEngine.frameDelta / 1000;
            }
        }

        // Ground check for states 12 and 13
        if (state == 12 || state == 13) {
            // With pendingState 7 the ground check is skipped, and flags 8 and 10 keep their
            // previous values.
            if (pendingState == 7) {
            } else {
                Physics.dispatchState(this);

                int topTile = boundsTop / 16 -1;
                int bottomTile = boundsBottom / 16 +1;
                int leftTile = boundsLeft/16;

                int charTile = boundsRight-boundsLeft;
                int tileIdLoc;
                // Direction 0 samples the tile row below the bounds; any other direction samples
                // the row above.
                if(direction == 0){tileIdLoc = LevelUpdater.tileIndex(bottomTile, leftTile);}
                else{tileIdLoc = LevelUpdater.tileIndex(topTile, leftTile);}

                // A height entry of -1 means the ground is one tile (16 pixels) lower. Entries of
                // 24 or more are handled by the last branch.
                boolean tileHasHeight = GameScreen.tileHeights[tileIdLoc] != -1 && GameScreen.tileHeights[tileIdLoc] < 24;

                boolean collided;
                if (tileHasHeight) {
                    boolean isLanded = GameEngine.toPixels(posY) <= leftTile * 16 + charTile;
                    
                    if (isLanded) {
                        // Example: boundsLeft 40 and boundsRight 56 give leftTile 2 and charTile
                        // 16, so posY snaps to 48 pixels, or 12288 in F8.
                        posY = (leftTile * 16 + charTile) << 8;
                    }
                    Physics.dispatchState(this);
                    collided = isLanded;
                }
                else if (GameScreen.tileHeights[tileIdLoc] == -1) {
                    boolean isLanded = GameEngine.toPixels(posY) <= leftTile * 16 + charTile + 16;
                    
                    if (isLanded) {
                        posY = (leftTile * 16 + charTile + 16) << 8;
                    }
                    Physics.dispatchState(this);
                    collided = isLanded;
                }
                else {
                    // Only heights strictly above 24 snap here, and collided stays false even
                    // after a snap, so flag 8 is cleared.
                    boolean terrainHasCollision = GameScreen.tileHeights[tileIdLoc] > 24
                            && GameEngine.toPixels(posY) <= leftTile * 16 + charTile + 16; // +1 tile clearance
                    if (terrainHasCollision) {
                        posY = (leftTile * 16 + charTile + 16) << 8;
                    }
                    Physics.dispatchState(this);
                    collided = false;
                }
                if (collided) {
                    setFlag(8);
                } else {
                    clearFlag(8);
                }
                if (LevelUpdater.isFloorBelow(this)) {
                    setFlag(10);
                } else {
                    clearFlag(10);
                }

            }

        }

        clearFlag(22);

        if (!hasFlag(1) && hasFlag(0) && !hasFlag(9)
                && !hasFlag(14) && !hasFlag(7) && state != 13 && state != 12
                && state != 15 && state != 16) {
            // Gravity acts only on flag 0 with flags 1, 9, 14 and 7 clear, and outside states 12,
            // 13, 15 and 16. Flag 19 selects boostSpeed.
            accelerateY(hasFlag(19) ? boostSpeed : ANIM_FALL);
        }

        renderOverlay();

        if (state != 18 && state != 7 && !hasFlag(7) && GameScreen.isNearPlayer(this)) {
            setState(18);
        }

        Physics.dispatchState(this);
    }

    final void renderOverlay() {
        if (!active) {
            return;
        }
        dispatchState(3);
        Physics.forceIdle(this);
    }

    /**
     * Renders the actor and, when applicable, the target cursor.
     */
    final void drawTarget() {
        // currentTimeMillis & 64 toggles every 64 ms, so the actor is hidden 64 ms of every 128
        // while attackDelay is positive, except in state 4.
        boolean hiddenGhost = (attackDelay > 0 && (System.currentTimeMillis() & 64) != 0) && state != 4;
        boolean ignoreMode41 = mode == 47 && state == 4;
        boolean mergedActor = state == 34;

        if (hiddenGhost || ignoreMode41 || mergedActor) {
            return;
        }

        dispatchState(2);
        animator.screenX = GameEngine.toPixels(posX) - TileMap.cameraData[0][12];
        animator.screenY = GameEngine.toPixels(posY) - TileMap.getOffsetY(0);

        animator.frames.selectFrame(0);
        render();

        if (colorIndex == 2) {

            if (current != null) {
                if (current.action == 26) {
                    if (current.state != 4 && (current.state != 0 || current.mode != 4)) {

                        if (current.boundsLeft < this.boundsRight
                                && current.boundsRight > this.boundsLeft) {

                            // Visual Target Logic (Red Target)
                            if (state == 0 || state == 24) {
                                int ox = TileMap.cameraData[0][12];
                                int oy = TileMap.getOffsetY(0);

                                // The -8 offset centres the 16 by 16 circle on the goal; each
                                // crosshair arm reaches 12 pixels from it.
                                GameEngine.graphics.setColor(0xFF0000); // Red

                                // Draw a Red Circle at target
                                GameEngine.drawArc(GameEngine.toPixels(goalX) - ox - 8, GameEngine.toPixels(goalY) - oy - 8
                                        , 16, 16, 0, 360);

                                // Draw Crosshair
                                GameEngine.drawLine(GameEngine.toPixels(goalX) - ox - 12, GameEngine.toPixels(goalY) - oy
                                        , GameEngine.toPixels(goalX) - ox + 12, GameEngine.toPixels(goalY) - oy);
                                GameEngine.drawLine(GameEngine.toPixels(goalX) - ox, GameEngine.toPixels(goalY) - oy - 12
                                        , GameEngine.toPixels(goalX) - ox, GameEngine.toPixels(goalY) - oy + 12);
                            }
                        }
                    }
                }

            }
        }

        GameEngine.flushFrame(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
    }

    /**
     * Returns the key if it is being held steadily, otherwise -1.
     */
    public static int checkInput(int key) {
        // Only return the key if we are in the "latched" press state (flagA)
        if (flagA && lastInput == key) {
            return lastInput;
        }
        return -1;
    }

    /**
     * Sets the screen frame while following the referenced data.
     */
    public final void updateFrame() {
        if (hasFlag(14) && platformIndex != -1) {
            GameScreen.setFrame(8, 0, GameScreen.animFrames[platformIndex + 12] != 0 ? 7 : 8, 1);
        }
    }

    /**
     * Forcefully sets the actor's position to a specific tile's top.
     * 
     * @param y The Y tile index to place the actor on.
     */
    public final void setPosFromTile(int y) {
        if ((state == 10 || state == 7 
            || state == 9 || state == 46) && (animator.animId != 76
         && animator.animId != 72 && animator.animId != 74 && animator.animId != 75 
         && animator.animId != 80 && pendingState == -1)) {
            // Hareketi tamamen durdur.
            velX = 0;
            velY = 0;

            // Example: y 5 gives (80 - 1) = 79 pixels, one pixel above the tile top at 80, stored
            // as 20224 in F8.
            int targetY = y;

            // SADECE Y düzelt. X'e dokunma!
            posY = ((targetY << 4) - 1) << 8;

            new StringBuffer().append("F2I(m_y): ").append(GameEngine.toPixels(posY));

            // prevY de eşit olsun
            prevY = posY;

            // Animation 72 is one of the ids excluded above, and state 41 is not in the accepted
            // list, so this method cannot run twice in a row.
            this.animator.setAnim(72, -1);
            setState(41);

            Physics.forceIdle(this);
        }
    }

    /**
     * Checks if the entity is currently in a collectable state.
     * 
     * @return true if the type of this is 'Collectable'.
     */
    public final boolean isCollectable() {
        if (animIndex == -1) {
            // animIndex -1 means no animation data, which is never collectable.
            return false;
        }
        int ptr = GameScreen.animOffsets[animIndex];
        short collectableType = GameScreen.spriteData[ptr + 3];
        return collectableType == 10;
    }

    /**
     * Calculates the X-axis adjustment value for the entity based on its
     * animation data.
     * 
     * @return The adjusted X position in fixed-point F8.
     */
    public final int getAdjustedX() {
        // With no animation, posX is returned unchanged. Otherwise the result comes only from the
        // table entries and does not depend on posX.
        int adjX = posX;
        if (animIndex != -1) {
            int start = GameScreen.animOffsets[animIndex];
            short refIdx = GameScreen.spriteData[start + 10];
            short bodyIdx = GameScreen.spriteData[start];
            int shift = GameScreen.widthTable[bodyIdx] << 8;
            int offsetAdj = GameScreen.animOffsets[refIdx + 4];
            adjX = shift + offsetAdj;
        }
        return adjX;
    }

    /**
     * Draws a line to the movement target while moving.
     */
    final void drawPath() {
        if (!moving) {
            return;
        }

        int offX = TileMap.cameraData[0][12];
        int offY = TileMap.getOffsetY(0);

        int[] points = GameScreen.findHitPoints(animator, GameEngine.toPixels(posX), GameEngine.toPixels(posY));
        if (points == null) {
            return;
        }

        // Draw line from snapped start to target
        GameScreen.drawLine(4, points[0] - offX, points[1] - offY, targetX - offX, targetY - offY);
    }

    /**
     * Enters state 20 when an interaction button is pressed.
     */
    final boolean tryEnterState() {
        if (mode == 47) {
            return false;
        }
        if (colorIndex != 0) {
            return false;
        }

        // If no interaction button is pressed, do nothing.
        if (!GameEngine.wasPressed(5) && !GameEngine.wasPressed(11)) {
            return false;
        }

        // frameD keeps the state as it was, so it can still hold 13 after state is rewritten to
        // 12.
        frameD = state;
        if (state == 13) {
            state = 12;
        }
        setState(20);
        return true;

    }

    public final void tick() {

        applyDirection();
    }

    /**
     * Applies the directional keys according to the control mode.
     */
    public final boolean applyMovementKeys() {
        if (controlMode == 1 || controlMode == 7 || controlMode == 9 || controlMode == 8) {
            velX = 0;

            if (controlMode == 1 || controlMode == 8) {
                velX = 0;
            }

            if (controlMode == 7 || (controlMode == 1 && GameEngine.isHeld(3)) || (controlMode == 8 && GameEngine.isHeld(10))) {
                velX = -1;
            }
            // Right is assigned last, so it wins when both direction keys are held. Modes 7 and 9
            // set the direction without any key. State 7 is entered even when velX stays 0.
            if (controlMode == 9 || (controlMode == 1 && GameEngine.isHeld(4)) || (controlMode == 8 && GameEngine.isHeld(12))) {
                velX = 1;
            }

            setState(7);
            return true;
        }
        return false;

    }

    /**
     * Sets the screen frame depending on whether the actor is near the horizontal limits.
     */
    private void clampVertical() {
        GameScreen.setFrame(2, 0, 3, 3);

        // Safe Movement Area
        int MIN = counterB + 14;
        int MAX = bottomEdge - 14;

        // If it leaves to the left side of the path
        if (this.posX <= MIN << 8) {
            // The left edge is tested first. MIN and MAX leave 14 pixels of margin; counterB 100
            // puts the left threshold at 114 pixels, or 29184 in F8.
            GameScreen.setFrame(2, 0, 8, 3);
            return;
        }
        // If you leave to the right side of the place
        if (this.posX >= MAX << 8) {
            GameScreen.setFrame(2, 0, 7, 3);
        }
    }

    public final int chooseTarget() {
        int[] outMetrics = new int[2];

        // When locked, only current is checked and current is never replaced. A null current gives
        // metric 0.
        if (hasFlag(20)) {
            // Locked on target: Only verify the specific entity
            evaluateTarget(current, outMetrics);
            return outMetrics[1]; // Return the verified metric
        }

        int bestDist = 268435455;
        int bestMetric = 0;

        for (int i = 0; i < GameScreen.actors.length; i++) {
            // The array is read only up to the first null entry; actors after it are never
            // considered.
            if (GameScreen.actors[i] == null) {
                break;
            }
            Actor cand = GameScreen.actors[i];
            if (cand == this) {
                continue;
            }

            if (evaluateTarget(cand, outMetrics)) {
                // outMetrics[1] is the "Priority Score"
                int absCurr = outMetrics[1] < 0 ? -outMetrics[1] : outMetrics[1];
                int absBest = bestMetric < 0 ? -bestMetric : bestMetric;

                // A higher zone magnitude wins whatever side the candidate is on; the distance
                // only breaks ties.
                if (absCurr > absBest) {
                    current = cand;
                    bestDist = outMetrics[0];
                    bestMetric = outMetrics[1];
                } else if (absCurr == absBest) {
                    // Tie-breaker by signed distance.
                    int dirDist = outMetrics[0];
                    int dirBest = bestDist;

                    // With signed values, 20 beats 50 on the positive side, while -50 beats -20 on
                    // the negative side. Across sides, the larger signed value wins, so a positive
                    // candidate replaces a negative one.
                    int sideCurr = dirDist >= 0 ? 1 : -1;
                    int sideBest = dirBest >= 0 ? 1 : -1;

                    // Both targets on the same side relative to this entity
                    if (sideCurr == sideBest) {
                        // Select the one nearest
                        if (dirDist < dirBest) {
                            current = cand;
                            bestDist = outMetrics[0];
                            bestMetric = outMetrics[1];
                        }
                    } else {
                        if (dirDist > dirBest) {
                            current = cand;
                            bestDist = outMetrics[0];
                            bestMetric = outMetrics[1];
                        }
                    }
                }
            }
        }

        // If no candidate qualifies, current keeps its earlier value. focus follows current only
        // when current has flag 5 and health above 0.
        if (current != null) {
            if (current.hasFlag(5) && current.health > 0 && focus != current) {
                focus = current;
            }
        } else {
            focus = null;
        }
        // The result's magnitude is the zone (0 when nothing qualifies) and its sign is the side.
        // update() turns around first when it is negative.
        return bestMetric;
    }

    /**
     * Evaluates a single candidate target.
     * Returns TRUE if the target is valid within Priority Zones.
     * outMetrics[0] = Distance (for closest selection)
     * outMetrics[1] = PriorityZone (1, 2, or 3)
     */
    private boolean evaluateTarget(Actor cand, int[] outMetrics) {
        // The metrics are zeroed before the early returns, so a rejected candidate leaves 0 and 0
        // behind.
        outMetrics[0] = 0; // Dist
        outMetrics[1] = 0; // Zone
        int sideMult = 1;

        if (cand == null || isIgnorable(cand))
            return false;

        boolean isFacingRight = (direction == 0 && this.posX > cand.posX) || (direction == 1 && this.posX < cand.posX);

        if (isFacingRight) {
            sideMult = -1;
        }

        // Vertical Check
        int targetY = cand.posY;
        // Action 8 candidates skip the vertical band and are measured stats[5] pixels lower. Their
        // stats must be non-null here and in isIgnorable.
        if (cand.action == 8) {
            targetY += (1 * cand.stats[5]) << 8;
        }
        else {
            // The vertical tolerance is this actor's bounds width; a width of 16 allows a gap of
            // 4096 in F8.
            int thresholdY = (boundsRight - boundsLeft);
            if (Math.abs(posY - targetY) > (thresholdY << 8)) {
                return false;
            }
        }

        // Priority Zone
        int dist = GameScreen.distance((posX - cand.posX), posY - targetY);
        // Thresholds are tested from bonusA upward, so each zone is reachable only if bonusA <=
        // bonusB <= bonusC.
        int zone = 0;

        // --- ZONE 3 (Closest) ---
        if (dist <= bonusA) {
            zone = 3;
        }
        // --- ZONE 2 ---
        else if (dist <= bonusB) {
            zone = 2;
        }
        // --- ZONE 1 ---
        else if (dist <= bonusC) {
            zone = 1;
        }
        else {
            return false;
        }

        // The side sign is applied to both the distance and the zone.
        outMetrics[0] = dist * sideMult;
        outMetrics[1] = zone * sideMult;
        return true;
    }

    private static boolean isIgnorable(Actor cand) {

        if (cand.action == 22 || cand.action == 30) {
            return true;
        }
        if (cand.action == 8 && (cand.stats[0] != 5 || cand.state == 3)) {
            return true;
        }

        // Actors with no action (-1) or with no health left are never targets.
        if (cand.action == -1 || cand.health <= 0) {
            return true;
        }
        return false;
    }

    public static void aimAt(Actor a) {

        computeHitPoints(a, a.animator.frameIndex, a.animator.animId);

    }

    /**
     * Computes hitboxes for an actor's current animation frame.
     */
    private static void computeHitPoints(Actor a, int fi, int ai) {
        // Entries 0 to 3 start at -1, so hitboxes must hold at least four entries. Each call
        // overwrites the shared array.
        hitboxes[0] = -1;
        hitboxes[1] = -1;
        hitboxes[2] = -1;
        hitboxes[3] = -1;

        boolean flip = a.animator.getFacing() == 2;

        int drawX = GameEngine.toPixels(a.posX) + a.renderer.getOffsetX(ai, fi);
        int drawY = GameEngine.toPixels(a.posY) + a.renderer.getOffsetY(ai, fi);

        // Flipped alignment correction
        if (a.animator.getFacing() == 2) {
            int halfHalf = GameEngine.toPixels(a.posX);
            int offX = a.renderer.getOffsetX(ai, fi);
            drawX = halfHalf - offX;
        }

        a.renderer.getHitBoxes(ai, fi, 0, hitboxes, flip ? 1 : 0);

        // Only entries 0 and 1 are moved to world pixels; entries 2 and 3 stay as getHitBoxes
        // wrote them.
        hitboxes[0] += drawX;
        hitboxes[1] += drawY;

    }

    public static void chooseSide() {
        if (GameScreen.hasBoss) {
            colorIndex = 2;
        } else {
            colorIndex = 4;
        }
    }

    private void onPhase(int phase) {

        if (phase == 0) {
        
            animator.setAnim(98, 1);
            
            velX = 0;
            velY = 0;
            accum = 0;
            stateTimer = 0;
            GameScreen.playSound(17);
            GameScreen.coins = 0;
            GameScreen.setFrame(0, 0, 1, 1);
        }
        
        if (phase == 1) {
            // If button 11 or 5 is down or flag 25 is cleared, reset to state 0
            if (GameEngine.isDown(11) || GameEngine.isDown(5) || !hasFlag(25)) {
                setState(0);
                return;
            }
            // Animation 98 plays once from phase 0; when it finishes, 99 takes over.
            if (animator.animId == 98 && animator.isDone()) {
                animator.setAnim(99, -1);
            }
            stateTimer += GameEngine.frameDelta;
            // Subtracting 200 keeps the remainder: a timer of 230 becomes 30, so the next coin
            // needs 170 more. A single frame of 400 or more still adds only one coin.
            if (stateTimer >= 200) {
                stateTimer -= 200;
                GameScreen.coins++;
            }
        }
        
        if (phase == 3) {
            accum = defaultSpeed;
        }

    }
}
