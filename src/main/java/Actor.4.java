/**
 * Holds one actor's fixed-point position, velocity, bounds, flags and animator, alongside many
 * static tuning values and globals shared by every actor, and runs the actor's behaviour as a
 * state machine through dispatchState. Each call passes a phase code in extra: the 0 branches set
 * up animations, flags and velocities; the 1 branches run each update and call setState to move
 * on; the 3 branches restore values such as accum, velocity and direction; and only state 21
 * handles 2 here, by drawing a path. Positions are pixels shifted left by 8 bits, as the << 8
 * conversions and GameEngine.toPixel calls show. Static fields such as actionTimer, countdown,
 * focusTime, controlMode, animBase, flagB and fallFrame carry values between calls and between
 * states, so setting one in one state changes how another state behaves. State codes not handled
 * here go to Physics.updateState, and state 48 goes to updateSpecialState.
 */
class Actor {
    private long elapsedTime = 0L;
    /**
     * Zeroed when state 4 starts; once it reaches 1000 during a state 4 update, health is refilled
     * and the actor moves to state 34.
     */
    public int dyingTime;

    /** Default value of accum. */
    public static int defaultSpeed = 0x9000;
    public static final int baseSpeed;
    /**
     * State 9 uses this as the horizontal launch velocity: positive when direction is 0 and
     * negated when direction is 1.
     */
    public static final int halfWidth;
    /**
     * Assigned to velY at the state 9 launch; peakVelY is then set to twice this value.
     */
    public static final int jumpHeight;
    public static final int fallSpeed;
    public static final int maxFallSpeed;
    public static final int swimSpeed;
    public static final int slideLimit;
    public static final int bounceSpeed;
    public static final int pushSpeed;

    /**
     * State 16 multiplies the unit horizontal velocity by this when the actor moves along one axis
     * only.
     */
    private static int climbSpeedX;
    private static int climbSpeedY;
    /**
     * State 16 uses this pair instead of climbSpeedX and climbSpeedY when both velocity components
     * are nonzero.
     */
    private static int diagSpeedX;
    private static int diagSpeedY;
    /**
     * Amount per 1000 frame-time units by which state 10 pulls velX toward zero while a key
     * against the travel direction is held.
     */
    public static final int slowdownRate;
    /**
     * Upper bound for focusTime while state 18 accumulates it.
     */
    private static int resetTimer;
    public static final int stepHeight;
    private static int accelLimit; // Upper bound of accum while focusing
    /**
     * Added to accum on each state 18 update, scaled by frameTime / 1000, until accum reaches
     * accelLimit.
     */
    private static int accelRate;
    /**
     * Written into accum on every state 22 update.
     */
    private static int stairSpeed;
    /**
     * State 2 starts accum at this value, or at three times it when flag 24 is set; state 36
     * passes it to setPace.
     */
    public static final int walkSpeed;
    /**
     * State 36 subtracts this from accum, scaled by frameTime / 1000, until accum drops below
     * zero.
     */
    private static int decelRate;
    /**
     * States 23 and 30 set accum to this while the next animation frame has a positive hit box
     * extent.
     */
    private static int cellSize;
    /**
     * Horizontal speed in state 42, negated when direction is 1.
     */
    private static int dashSpeed;
    /**
     * State 46 sets velY to the negative of this once animation 76 has finished.
     */
    private static int liftSpeed;
    public static final int gravity;
    /**
     * Set to 0 when state 17 starts.
     */
    public static int gameMode;
    /**
     * Pixel limits used by states 15 and 16: the actor is held 14 px inside startX and bottomEdge,
     * and within 34 px of them a press of key 7 or 9 switches to state 7.
     */
    public static int startX;
    public static int bottomEdge;
    /**
     * Pixel top limit for state 16: upward movement stops once posY reaches 69 px below this
     * value.
     */
    public static int counterD;
    /**
     * Holds either the result of GameEngine.pressKey or a key code written directly (7, 9, 14 or
     * 2); state 10 resets it to -1 on entry.
     */
    public static int controlMode;
    /**
     * State 10 zeroes this on entry; state 18 raises it to at least 1000 and then keeps it between
     * 1000 and resetTimer.
     */
    static int focusTime;
    /**
     * Copied straight into posX and posY by state 34, so these already hold fixed-point values
     * rather than pixels.
     */
    static int spawnX;
    static int startY;
    private static boolean inputLocked;
    /**
     * Direction given to the actor on respawn in state 34; 0 keeps the animator unflipped and any
     * other value sets flip 2.
     */
    static int spawnDirection;
    /**
     * Filled by computeHitPoints; states 23 and 30 test entries 2 and 3 for positive values to
     * decide whether the next frame moves the actor.
     */
    static int[] hitBox;
    /**
     * dispatchState switches on this instead of state when extra is 2 and useAltMode is set; many
     * states also compare it with specific codes to change their behaviour.
     */
    public int mode;
    public int state;                // Current state
    /**
     * Compared with -1 in states 2, 46 and dispatchState's respawn path; state 4 sets it to -1
     * before respawning.
     */
    public int pendingState;
    public boolean enabled;
    public boolean useAltMode;
    /**
     * Zeroed by states 9 and 34, and by state 10 unless mode is 7 or 9; after GameEngine.toPixel
     * it is compared with 150 and 270 to decide between falling, grabbing and landing outcomes.
     */
    public static int actionTimer;
    /**
     * Copied from direction on each state 47 update while an entry is held.
     */
    static int lastDirection;
    /**
     * Sets how fast moveProgress drains in state 21.
     */
    private static int slideSpeed;

    /** Set to -1 when no sound is active. */
    static int activeSound;
    /**
     * fallFrame is the state that state 21 moves to when moveProgress runs out; fallTimer and
     * frameD are the animation id and frame played at that moment when fallFrame is 7, 9 or 10.
     */
    static int fallTimer;
    static int frameD;
    static int fallFrame;
    /**
     * Passed to GameScreen.calcStep and GameScreen.setProgress by state 21.
     */
    static int frameE;
    static int frameF;
    /**
     * State 21 decreases this each update and ends once it drops below 1.
     */
    int moveProgress;
    /**
     * Set by state 21 when a hit box is found, with targetX and targetY holding that hit box
     * position relative to the camera; cleared on state 21's exit pass.
     */
    boolean moving;
    int targetX;
    int targetY;
    /**
     * Set to 750 when state 9 starts and reduced by frameTime on each state 9 update; states 15
     * and 16 may only cut into the flag 12 path after it reaches zero.
     */
    public static int countdown;

    /** Animation sequence played in state 30, indexed by animBase. */
    private static byte[] animData;
    /**
     * Index into animData for the current combo step, 0 to 2; state 30 resets it on entry and
     * exit.
     */
    public static int animBase;

    /**
     * Set when an attack key is pressed in the second half of a state 30 animation, so the next
     * combo step plays when the current one ends.
     */
    private static boolean flagB;
    public static final int[] stateTable;
    /**
     * Used as an animation id: states 2 and 30 restart their animation when this id is playing,
     * state 33 plays 61 + frames, and state 34 loops it; state 23 sets it to 4.
     */
    public static int frames;
    /**
     * State 4 sets this to null once the death sequence has started.
     */
    public static Actor activePlayer;
    private static byte animStep;
    private static int[] savedFlags;
    private static boolean resumed;
    static int idleTime;
    static int attackDelay;
    static final int[] frameTable;
    /**
     * 0 or 1; 1 goes with animator flip 2 and with negative velX in the launch, dash and walk-off
     * code, and 0 with flip 0 and positive velX.
     */
    int direction;
    /**
     * Previous fixed-point position; states that teleport the actor write the same value into
     * prevX/prevY and posX/posY so no movement is interpolated between them.
     */
    int prevX;
    int prevY;
    /**
     * Fixed-point position: pixel value shifted left by 8 bits, so GameEngine.toPixel recovers
     * pixels and px << 8 converts back.
     */
    int posX;
    int posY;
    int health;
    int maxHealth;
    /**
     * State 22 copies these into velX and velY when moving with direction 0, and their negatives
     * when moving with direction 1.
     */
    int baseDx;
    int baseDy;
    int indexA;
    int indexB;
    /**
     * Index into GameScreen.entries of an entry tied to this actor, or -1 when there is none;
     * states 2 and 47 release it and reset it to -1.
     */
    int animIndex;
    int linkIndex;
    /**
     * The code uses boundsTop and boundsBottom as the low and high pixel x coordinates and
     * boundsLeft and boundsRight as pixel y coordinates, as the tileColumn, tileRow and
     * levelW/levelH clamps show.
     */
    int boundsTop;
    int boundsLeft;
    int boundsBottom;
    int boundsRight;
    /**
     * State 47 counts attack presses in stats[1]; one press is enough to leave that state.
     */
    int[] stats;
    /**
     * Twice the launch velY; state 9 switches from animation 16 to 17 once velY exceeds half of
     * this, which is the launch velY itself.
     */
    int peakVelY;
    /**
     * Several states store only a sign (-1, 0 or 1) here and keep the speed in accum, or multiply
     * the sign by a speed afterwards, as state 16 does.
     */
    int velX;
    int velY;
    int accum;
    /**
     * Animation player for this actor; play takes an id and 1 or -1 as its second argument, and
     * isFinished, animId, frameIndex and frameCount drive most state changes here.
     */
    TileMap animator = null;
    static int spawnCounter;


    /**
     * Runs one phase of the current state: extra 0 sets a state up, 1 updates it, 2 draws and 3
     * restores values. Most branches end by calling setState to move to the next code.
     */
    final void dispatchState(int extra) {
        int state = this.state;
        // The local copy lets the draw phase run the handler for mode instead of state, without
        // changing the field itself.
        if (extra == 2 && useAltMode) state = this.mode;

        switch (state) {
            case 1:
                // State 1 hands each phase to a static helper, passing this actor.
                if (extra == 0) resetDash(this);
                if (extra == 1) signalLandingB(this);
                if (extra == 3) clearDash(this);
                break;

            case 2:
                if (extra == 0) {
                    // The effect is shown only while the actor still has health left.
                    if (this.health > 0) GameScreen.showEffect(0, 0, false, 5);
                    GameScreen.setAnimSet(0, 0, 1, 1);
                    this.velY = 0;

                    // With flag 24 set, accum starts at three walkSpeed units so the slide lasts
                    // longer before the decay below brings it under 4.
                    if (this.hasFlag(24)) {
                        this.addFlag(24);
                        this.accum = walkSpeed * 3;
                    } else this.accum = walkSpeed;

                    // Flags 10, 9, 1 and 7 are added whenever the slide starts, even if the
                    // pending key then cancels it.
                    this.addFlag(10);
                    this.addFlag(9);
                    this.addFlag(1);
                    this.addFlag(7);

                    this.animator.play(46, 1);
                    // A pending key cancels the slide motion at once: accum and velX are zeroed,
                    // so the first update below ends the state.
                    if (GameScreen.pendingKey != -1) {
                        this.setLayer(1);
                        this.accum = 0;
                        this.velX = 0;
                    }
                }

                if (extra == 1) {
                    // If the current animation is the shared frames id or 116, the slide animation
                    // is restarted.
                    if (this.animator.animId == frames || this.animator.animId == 116)
                        this.animator.play(46, 1);

                    // In mode 19 a held entry is let go here; with a sound active it goes back
                    // through releaseSlot, otherwise it is removed, and animIndex becomes -1 so
                    // this happens once.
                    if (this.mode == 19 && this.animIndex != -1) {
                        if (activeSound != -1) {
                            GameScreen.releaseSlot(GameScreen.entries[this.animIndex]);
                        } else {
                            GameScreen.removeEntry(this.animIndex);
                        }
                        this.animIndex = -1;
                    }

                    // accum loses a quarter of itself per update, rounded down: 0x9000 (36864)
                    // becomes 27648, then 20736, and so on.
                    this.accum -= this.accum / 4;

                    // Needed because integer division stalls small values: 3 / 4 is 0, so accum 3
                    // would never shrink; for example 5 becomes 4, then 3, and the state ends.
                    if (this.accum < 4) {
                        this.accum = 0;
                        this.setState(0);
                    }

                    // Being blocked beneath marks flag 1, which also stops the pending-state check
                    // below from firing on the same update.
                    if (LevelUpdater.isBlocked(this)) this.addFlag(1);

                    if (this.animator.isFinished()) this.setState(0);
                    // A pending state while flag 1 is clear turns the slide into a fall: vertical
                    // speed and accum are zeroed, animation 28 loops and state 10 begins.
                    if (this.pendingState != -1 && !this.hasFlag(1)) {
                        this.velY = 0;
                        this.accum = 0;
                        this.animator.play(28, -1);
                        this.setState(10);
                    }
                }

                if (extra == 3) {
                    // The facing for the next state is taken from the animator's flip: flip 2
                    // gives direction 1, any other flip gives direction 0.
                    this.accum = defaultSpeed;
                    if (animator.getFlip() == 2) {
                        direction = 1;
                    } else {
                        direction = 0;
                    }

                    attackDelay = 1200;
                }
                break;

            case 4:
                if (extra == 0) {
                    // The death animation is chosen only if an animation is playing: 48, restarted
                    // from the beginning, when flag 1 is set, otherwise 30.
                    if (this.animator.animId != -1) {
                        if (!this.hasFlag(1)) {
                            this.animator.play(30, 1);
                        } else {
                            this.animator.play(48, 1);
                            this.restartAnim();
                        }
                    }
                    // Stops sound 20, resets the animation set, the death timer, layer 16 and the
                    // screen mode before the wait below.
                    GameScreen.soundPlayer.stop(20);
                    GameScreen.setAnimSet(0, 0, 0, 0);
                    this.dyingTime = 0;
                    GameScreen.clearLayer(16);
                    GameScreen.setMode(0);
                    try {
                        // Blocks the calling thread, polling every 10 ms until TileMap.isBusy(0)
                        // returns false; an interruption or other exception is printed and ends
                        // the wait early.
                        while (TileMap.isBusy(0)) {
                            Thread.sleep(10L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activePlayer = null;
                }

                if (extra == 1) {
                    // updateDying runs on each update; if flag 1 becomes set after entry,
                    // animation 48 is switched in once and restarted.
                    GameScreen.showEffect(0, 5, false, 0);
                    this.updateDying(this);
                    if (this.hasFlag(1) && this.animator.animId != 48) {
                        this.animator.play(48, 1);
                        this.restartAnim();
                    }
                    // At 1000 the actor respawns: health is refilled, selection and pending state
                    // are cleared, state 34 is entered, event 28 is queued and the level restarts.
                    if (this.dyingTime >= 1000) {
                        this.health = this.maxHealth;
                        GameScreen.selectedIndex = -1;
                        GameScreen.respawnPending = true;
                        this.pendingState = -1;
                        this.setState(34);
                        LevelUpdater.queueEvent(28);
                        GameScreen.restartLevel();
                        this.addFlag(7);
                    }
                }

                if (extra == 3) {
                    // Leaving the death state adds flags 14 and 7.
                    this.addFlag(14);
                    this.addFlag(7);
                }
                break;

            case 9:
                if (extra == 0) {
                    GameScreen.setAnimSet(0, 0, 2, 0);
                    this.addFlag(8);
                    this.addFlag(9);

                    // In mode 21, return leaves dispatchState entirely, so actionTimer and
                    // countdown keep their old values and no take-off animation starts.
                    if (this.mode == 21) return;
                    actionTimer = 0;
                    countdown = 750;

                    // Skid if we're traveling in the opposite direction
                    if (this.direction == 1 && this.velX > 0
                            || this.direction == 0 && this.velX < 0) {
                        // Direction 1 goes with negative velX elsewhere, so direction 1 with velX
                        // > 0, or direction 0 with velX < 0, means the actor is moving against its
                        // facing.
                        this.animator.play(5, 1);
                        this.setLayer(7);
                    } else {
                        // Without a skid, the flip is set to match the facing, and animation 14
                        // starts unless animation 18 is already playing.
                        if (this.direction == 1)
                            this.animator.setFlip(2);
                        else this.animator.setFlip(0);

                        if (this.animator.animId != 18)
                            this.animator.play(14, 1);
                    }

                    this.addFlag(0);
                }
                if (extra == 1) {
                    // tryEnterState gets the first chance at each update; the jump logic below
                    // runs only if it returns false.
                    if (!this.tryEnterState()) {
                        countdown -= GameEngine.frameTime;

                        if (this.animator.animId == 17 || this.animator.animId == 16 || this.animator.animId == 15) {
                            // In the air with flag 12 set, the actor switches to state 15 at once
                            // unless mode is 15 or 16, in which case it waits for countdown to run
                            // out.
                            if (this.hasFlag(12) && (this.mode != 15 && this.mode != 16 || countdown <= 0)) {
                                this.setState(15);
                                break;
                            }
                            // Once actionTimer passes 150 after toPixel, outside animation 15, the
                            // jump becomes a fall in state 10 with animation 29.
                            if (this.animator.animId != 15 && GameEngine.toPixel(actionTimer) >= 150) {
                                this.animator.play(29, -1);
                                this.setState(10);
                                break;
                            }
                        }

                        if (this.animator.isFinished()) {
                            switch (this.animator.animId) {
                                case 5: // Just finished skidding.
                                    // (direction + 1) & 1 swaps 0 and 1, so the actor faces the
                                    // way it was moving, and take-off animation 14 begins.
                                    this.direction = this.direction + 1 & 1;

                                    if (this.direction == 1)
                                        this.animator.setFlip(2);
                                    else this.animator.setFlip(0);

                                    this.animator.play(14, 1);
                                    this.addFlag(7);
                                    break;

                                case 14:
                                    // Take-off finished: flag 14 is added, velocities are set from
                                    // halfWidth and jumpHeight, and flag 1 marks the actor as
                                    // airborne.
                                    this.addFlag(14);
                                    this.indexB = -1;
                                    this.animator.play(15, 1);

                                    // Direction 0 launches with +halfWidth and direction 1 with
                                    // -halfWidth.
                                    this.velX = this.direction == 0 ? halfWidth : -halfWidth;
                                    this.velY = jumpHeight;
                                    // peakVelY is twice the launch velY; for a launch velY of 40,
                                    // peakVelY is 80 and animation 17 starts once velY exceeds 40.
                                    this.peakVelY = this.velY << 1;

                                    this.indexA = -1;
                                    this.addFlag(1);
                                    break;

                                case 15:
                                    this.animator.play(16, 1);
                                    break;

                                case 16:
                                case 17:
                                    // A cue plays on each update while actionTimer is positive.
                                    if (actionTimer > 0) {
                                        GameScreen.playCue(1, 2);
                                    }

                                    if (this.animator.animId == 16 && this.velY > this.peakVelY / 2) {
                                        this.animator.play(17, 1);
                                    }

                                    // With flag 1 set the actor has landed: a reachable grab goes
                                    // to state 18, a forward key held in the facing direction goes
                                    // to state 5, and otherwise the key handler decides between
                                    // state 11 and returning.
                                    if (this.hasFlag(1)) {
                                        if (GameScreen.canReach(this)) {
                                            this.setState(18);
                                            break;
                                        }
                                        // Keys 4 and 12 count as forward for direction 0, and keys
                                        // 10 and 3 count as forward for direction 1.
                                        if (this.direction == 0 && (GameEngine.isHeld(4) || GameEngine.isHeld(12))
                                                || this.direction == 1 && (GameEngine.isHeld(10) || GameEngine.isHeld(3))) {
                                            this.tick();
                                            this.setState(5);
                                            break;
                                        }
                                        controlMode = GameEngine.pressKey();
                                        // When applyMovementKeys returns true, return skips the
                                        // flag and layer update below for this update.
                                        if (!this.applyMovementKeys()) {
                                            this.setState(11);
                                            break;
                                        }
                                        return;
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }

                        // During take-off (14) and skid (5) the actor keeps its current layer and
                        // flags; otherwise flag 7 is added and layer 0 is used.
                        if (this.animator.animId != 14 && this.animator.animId != 5) {
                            this.addFlag(7);
                            this.setLayer(0);
                        }
                    }
                }
                break;

            case 10:
                if (extra == 0) {
                    this.addFlag(1);
                    this.addFlag(14);
                    this.setLayer(0);
                    this.indexB = -1;
                    // focusTime always restarts at 0 in a fall; actionTimer restarts too unless
                    // the fall comes from mode 7 or 9.
                    focusTime = 0;

                    if (this.mode != 7 && this.mode != 9) actionTimer = 0;
                    // Animation 28 starts only when nothing is playing, so a fall entered with
                    // animation 29 keeps it.
                    if (this.animator.animId == -1) this.animator.play(28, -1);

                    controlMode = -1;
                    if (this.mode == 41) GameScreen.setAnimSet(9, 0, 0, 2);
                    else GameScreen.setAnimSet(6, 0, 1, 2);
                }

                if (extra == 1) {
                    // Header value 5 of map 0 is the lowest pixel row; falling past it kills the
                    // actor through state 4.
                    int bottomPx = TileMap.headers[0][5];

                    if (GameEngine.toPixel(this.posY) > bottomPx) {
                        this.setState(4);
                        break;
                    }

                    if (!this.tryEnterState()) {
                        // Flag 12 turns the fall into state 15.
                        if (this.hasFlag(12)) {
                            this.setState(15);
                            break;
                        }

                        // Apply friction
                        if (this.velX != 0) {
                            // Direction 1 travels with negative velX, so holding key 4, 12 or 9
                            // adds slowdownRate * frameTime / 1000 and stops at 0 without
                            // reversing; with slowdownRate 5000 and frameTime 20 that is 100 per
                            // update.
                            if ((GameEngine.isHeld(4) || GameEngine.isHeld(12) || GameEngine.isHeld(9)) && this.direction == 1) {
                                this.velX += slowdownRate * GameEngine.frameTime / 1000;
                                if (this.velX > 0) this.velX = 0;
                            }
                            // Mirror case for direction 0: keys 3, 10 or 7 subtract the same
                            // amount and clamp at 0.
                            if ((GameEngine.isHeld(3) || GameEngine.isHeld(10) || GameEngine.isHeld(7)) && this.direction == 0) {
                                this.velX -= slowdownRate * GameEngine.frameTime / 1000;
                                if (this.velX < 0) this.velX = 0;
                            }
                        }

                        // Flag 1 during a fall animation (28, 29 or 50) means the actor has
                        // landed, and actionTimer decides what follows.
                        if (this.hasFlag(1)
                                && (this.animator.animId == 28
                                || this.animator.animId == 29 || this.animator.animId == 50)) {
                            // A grab (state 18) is taken only when actionTimer is at most 270
                            // after toPixel and GameScreen.canReach agrees; otherwise the landing
                            // goes to state 5 or 11.
                            if (GameEngine.toPixel(actionTimer) - 150 > 120 || !GameScreen.canReach(this)) {
                                // Within the first 150, holding forward resets accum and goes
                                // straight to state 5; any other landing goes to state 11.
                                if (GameEngine.toPixel(actionTimer) <= 150 && ((GameEngine.isHeld(4) || GameEngine.isHeld(12)) && this.direction == 0
                                        || (GameEngine.isHeld(3) || GameEngine.isHeld(10)) && this.direction == 1)) {
                                    this.accum = defaultSpeed;
                                    this.tick();
                                    this.setState(5);
                                    break;
                                }
                                this.setState(11);
                                break;
                            }
                            this.setState(18);
                        } else {
                            // Without a landing animation, the actor goes to state 11 unless
                            // something blocks it beneath, and flag 7 is added either way.
                            if (!LevelUpdater.isBlocked(this)) this.setState(11);
                            this.addFlag(7);
                        }
                    }
                }
                break;

            case 14:
                if (extra == 0) {
                    // Mode 35 keeps its current animation set.
                    if (this.mode != 35)
                        GameScreen.setAnimSet(0, 0, 1, 1);

                    this.animator.play(24, 1);
                    this.velY = 0;
                    this.velX = 0;
                    this.addFlag(8);
                    this.setLayer(1);
                }
                if (extra == 1) {
                    this.setLayer(1);
                    // The climb plays animation 24 and then 25; the position jump happens between
                    // them.
                    if (this.animator.isFinished()) {
                        switch (this.animator.animId) {
                            case 24:
                                // 7 * 1024 fixed-point units equal 28 px, forward for direction 0
                                // and backward for direction 1; 69 * 256 equals 69 px up.
                                this.posX += (this.direction == 1 ? -1 : 1) * 7 * 1024;
                                this.posY -= 69 * 256;

                                // prevX/prevY are set equal to the new position so the jump is not
                                // treated as movement.
                                this.prevX = this.posX;
                                this.prevY = this.posY;

                                this.animator.play(25, 1);
                                break;

                            case 25:
                                this.setState(0);
                                break;

                            default:
                                break;
                        }
                    }
                }
                // Flag 8 is added again on the way out.
                if (extra == 3) this.addFlag(8);
                break;

            case 15:
                if (extra == 0) {
                    // Entry clears linkIndex, stops all motion and loops animation 32 with flag 11
                    // set.
                    this.linkIndex = -1;
                    this.stopMotion();
                    this.velX = 0;
                    this.velY = 0;
                    this.animator.play(32, -1);
                    this.addFlag(11);
                }

                if (extra == 1) {
                    // Any of the twelve direction keys moves the actor out of the idle pose; with
                    // none held it stays here until flag 12 clears or flag 1 is set.
                    if (GameEngine.isHeld(9) || GameEngine.isHeld(7) || GameEngine.isHeld(15) || GameEngine.isHeld(13)
                            || GameEngine.isHeld(4) || GameEngine.isHeld(12) || GameEngine.isHeld(3) || GameEngine.isHeld(10)
                            || GameEngine.isHeld(1) || GameEngine.isHeld(8) || GameEngine.isHeld(2) || GameEngine.isHeld(14)) {
                        // If checkInput reports key 2 or 14, layer 11 is set before the move.
                        if (checkInput(2) != -1 || checkInput(14) != -1) this.setLayer(11);

                        // Within 34 px of startX, a press of key 7 leaves through state 7 moving
                        // left; with startX 100 the limit is (134) << 8 = 34304.
                        if (this.posX <= (startX + 14 + 20) << 8 && GameEngine.wasPressed(7)) {
                            this.velX = -1;
                            controlMode = 7;
                            this.setState(7);
                            break;
                        }

                        // The same exit on the right: within 34 px of bottomEdge, a press of key 9
                        // goes to state 7 moving right.
                        if (this.posX >= (bottomEdge - 14 - 20) << 8 && GameEngine.wasPressed(9)) {
                            this.velX = 1;
                            controlMode = 9;
                            this.setState(7);
                            break;
                        }

                        // Any other key records the input and starts state 16.
                        controlMode = GameEngine.pressKey();
                        this.setState(16);
                        break;
                    }

                    // Leaves for state 0 once flag 12 is gone or flag 1 is set.
                    if (!this.hasFlag(12) || this.hasFlag(1)) this.setState(0);
                }
                break;

            case 16:
                if (extra == 0) {
                    this.animator.play(34, -1);
                    this.stopMotion();
                }

                if (extra == 1) {
                    // Velocity is rebuilt from scratch on each update, so releasing every key
                    // stops the actor.
                    stopMotion();
                    this.velX = 0;
                    this.velY = 0;
                    // Diagonal keys set both components first; the straight keys below then
                    // override one axis, so key 9 with key 12 gives velX 1 and velY -1.
                    if (GameEngine.isHeld(9))      {this.velX = 1; this.velY = -1;}
                    else if (GameEngine.isHeld(7)) {this.velX = -1; this.velY = -1;}
                    else if (GameEngine.isHeld(15)){this.velX = 1; this.velY = 1;}
                    else if (GameEngine.isHeld(13)){this.velX = -1; this.velY = 1;}
                    if (GameEngine.isHeld(4) || GameEngine.isHeld(12)) this.velX = 1;
                    else if (GameEngine.isHeld(3) || GameEngine.isHeld(10)) this.velX = -1;

                    if (GameEngine.isHeld(1) || GameEngine.isHeld(8)) this.velY = -1;
                    else if (GameEngine.isHeld(2) || GameEngine.isHeld(14)) this.velY = 1;

                    // Without a down key held, flag 11 is added; when flag 11 is set, velY becomes
                    // 4 before scaling and animation 33 plays.
                    if (!GameEngine.isHeld(2) && !GameEngine.isHeld(14)) this.addFlag(11);
                    if (this.hasFlag(11)) this.velY = 4;

                    // With no direction left, the actor returns to the idle pose of state 15.
                    if (this.velX == 0 && this.velY == 0) {
                        this.setState(15);
                        break;
                    }

                    // The same edge exits as state 15, checked before the limits below so they can
                    // still fire at the border.
                    if (this.posX <= (startX + 14 + 20) << 8 && GameEngine.wasPressed(7)) {
                        this.velX = -1;
                        controlMode = 7;
                        this.setState(7);
                        break;
                    }
                    if (this.posX >= (bottomEdge - 14 - 20) << 8 && GameEngine.wasPressed(9)) {
                        this.velX = 1;
                        controlMode = 9;
                        this.setState(7);
                        break;
                    }

                    // Keep within the horizontal and top limits
                    if (this.posX <= (startX + 14) << 8 && this.velX == -1) this.velX = 0;
                    // These limits compare with the unit values -1 and 1, so they have to run
                    // before the speeds are multiplied in.
                    if (this.posX >= (bottomEdge - 14) << 8 && this.velX == 1) this.velX = 0;
                    // Upward movement stops 69 px below counterD; downward movement is not limited
                    // here.
                    if (this.posY <= (counterD + 69) << 8 && this.velY == -1) this.velY = 0;

                    // Diagonal movement uses its own speeds
                    if (this.velX != 0 && this.velY != 0) {this.velY *= diagSpeedY; this.velX *= diagSpeedX;}
                    else {this.velY *= climbSpeedY; this.velX *= climbSpeedX;}

                    // With flag 11 set, animation 33 replaces the looping climb animation.
                    if (this.hasFlag(11)) this.animator.play(33, 1);

                    // Same exit as state 15: state 0 once flag 12 is gone or flag 1 is set.
                    if (!this.hasFlag(12) || this.hasFlag(1)) this.setState(0);
                }
                break;

            case 17:
                if (extra == 0) {
                    // Animation 43 starts only if neither 43 nor 42 is playing; in mode 22 it
                    // jumps to its last frame.
                    if (this.animator.animId != 43 && this.animator.animId != 42) {
                        this.animator.play(43, 1);
                        if (this.mode == 22) {
                            this.animator.setFrame(this.animator.frameCount() - 1);
                        }
                    }

                    // Entry stops the actor and adds flag 7 on layer 1.
                    this.velX = 0;
                    this.velY = 0;

                    this.addFlag(7);
                    this.setLayer(1);

                    gameMode = 0;
                }

                if (extra == 1) {
                    // Without a target, the animation set follows the facing.
                    if (!GameScreen.hasTarget) {
                        if (this.direction == 0) GameScreen.setAnimSet(6, 0, 7, 5);
                        else GameScreen.setAnimSet(0, 0, 8, 5);
                    }
                    // Animation 42 plays once and then gives way to 43.
                    if (this.animator.animId == 42 && this.animator.isFinished()) {
                        this.animator.play(43, 1);
                    }

                    // Scans the two columns beside the actor for a tile 24 with free space past it.
                    int lowY = LevelUpdater.tileRow(GameEngine.toPixel(this.posY)) + 1;
                    // lowY and hiY are the two rows one and two below the actor's row; tileX is
                    // the column to its left, and endIdx stops each column walk after row hiY.
                    int hiY = LevelUpdater.tileRow(GameEngine.toPixel(this.posY)) + 2;
                    int tileX = LevelUpdater.tileColumn(GameEngine.toPixel(this.posX)) - 1;
                    // endIdx is computed before tileX is adjusted, so it uses the original column.
                    int endIdx = LevelUpdater.tileIndex(tileX, hiY + 1);
                    int levelW = TileMap.headers[0][2];
                    // h is the offset to the neighbouring tile checked beside a match: +1 for
                    // direction 0 and -1 for direction 1.
                    int h = 1;
                    int px;
                    // Leaving the blocked block sets px to -1; leaving the scan block from inside
                    // the loop keeps the px just found.
                    scan: {
                        blocked: {
                            // Before scanning, the tile beside the actor on its facing side, one
                            // row below boundsRight, must be empty (-1); otherwise no match is
                            // possible.
                            if (this.direction == 1) {
                                h = -1;
                                int row = LevelUpdater.tileRow(this.boundsRight) + 1;
                                int column = LevelUpdater.tileColumn(this.boundsTop) - 1;
                                if (GameScreen.tiles[LevelUpdater.tileIndex(column, row)] != -1) {
                                    break blocked;
                                }
                                // For direction 1 the scan starts one column further right, at the
                                // actor's own column.
                                tileX++;
                            } else {
                                int row = LevelUpdater.tileRow(this.boundsRight) + 1;
                                int column = LevelUpdater.tileColumn(this.boundsBottom) + 1;
                                if (GameScreen.tiles[LevelUpdater.tileIndex(column, row)] != -1) {
                                    break blocked;
                                }
                            }
                            // Two passes cover two neighbouring columns; each pass walks down a
                            // column by levelW per step until it reaches endIdx.
                            for (int pass = 0; pass < 2; pass++) {
                                for (int tileIdx = LevelUpdater.tileIndex(tileX, lowY); tileIdx < endIdx; tileIdx += levelW) {
                                    // A match is tile 24 whose neighbour on the h side is empty;
                                    // its column times 16 gives the pixel x.
                                    if (GameScreen.tiles[tileIdx] == 24 && GameScreen.tiles[tileIdx + h] == -1) {
                                        px = tileX << 4;
                                        break scan;
                                    }
                                }
                                tileX++;
                            }
                        }
                        px = -1;
                    }

                    if (px != -1) {
                        // The landing x is moved one 16 px tile further in the facing direction.
                        if (this.direction == 1) px = px - 16;
                        else px = px + 16;

                        // Rounds the pixel y plus 16 down to a multiple of 16: y 37 gives 53 / 16
                        // = 3, then 48.
                        int py = (GameEngine.toPixel(this.posY) + 16) / 16 << 4;
                        // Both current and previous positions take the snapped value so no
                        // movement is interpolated, and state 35 starts.
                        this.prevX = this.posX = px << 8;
                        this.prevY = this.posY = py << 8;

                        this.setState(35);
                        break;
                    }

                    // If something blocks the actor beneath, it falls into state 10.
                    if (LevelUpdater.isBlocked(this)) {
                        this.animator.play(28, -1);
                        this.addFlag(1);
                        this.setState(10);
                        break;
                    }

                    // Without a down key held, the actor leaves to state 0 unless the tile 16 px
                    // above boundsLeft at its middle column is 25.
                    if (!GameEngine.isHeld(2) && !GameEngine.isHeld(14)
                            && GameScreen.tiles[LevelUpdater.tileIndexAt(this.boundsTop + this.boundsBottom >> 1, this.boundsLeft - 16)] != 25) {
                        this.setState(0);
                        break;
                    }

                    // Left-side keys turn the actor to direction 1 and right-side keys to
                    // direction 0, and either one moves it to state 22.
                    if (GameEngine.isHeld(13) || GameEngine.isHeld(10) || GameEngine.isHeld(3)) {
                        this.direction = 1;
                        this.animator.setFlip(2);
                        this.setState(22);
                        break;
                    }
                    if (GameEngine.isHeld(15) || GameEngine.isHeld(12) || GameEngine.isHeld(4)) {
                        this.direction = 0;
                        this.animator.setFlip(0);
                        this.setState(22);
                    }
                }
                break;

            case 18:
                if (extra == 0) {
                    // Entry resets accum, raises focusTime to 1000 unless mode is 7 and it is
                    // already at or above 1000, and sets the facing from shouldFaceRight.
                    GameScreen.setAnimSet(5, 0, 2, 2);
                    this.addFlag(7);
                    this.setLayer(1);
                    this.accum = defaultSpeed;
                    if (focusTime < 1000 || this.mode != 7) focusTime = 1000;

                    this.direction = GameScreen.shouldFaceRight(this) ? 1 : 0;

                    // The order matters: resetMotion runs before applyDirection, which then uses
                    // the direction just chosen.
                    this.resetMotion();
                    this.applyDirection();
                    this.animator.play(44, -1);
                }

                if (extra == 1) {
                    // Blocked beneath ends the grab with a fall; losing reach returns to state 0.
                    if (LevelUpdater.isBlocked(this)) {
                        this.animator.play(28, -1);
                        this.addFlag(1);
                        this.setState(10);
                    } else if (!GameScreen.canReach(this)) {
                        this.setState(0);
                    } else {
                        controlMode = GameEngine.pressKey();

                        // Key 1 or 8, key 9 while facing 0, or key 7 while facing 1 leaves the
                        // grab through state 7 with flag 9; any other update keeps building accum.
                        if (!GameEngine.wasPressed(1) && !GameEngine.wasPressed(8)
                                && (!GameEngine.wasPressed(9) || this.direction != 0)
                                && (!GameEngine.wasPressed(7) || this.direction != 1)) {
                            // accum grows by accelRate * frameTime / 1000 up to accelLimit.
                            this.accum += accelRate * GameEngine.frameTime / 1000;
                            if (this.accum > accelLimit) this.accum = accelLimit;

                            // focusTime grows by frameTime and is held between 1000 and
                            // resetTimer.
                            focusTime = GameScreen.clamp(focusTime + GameEngine.frameTime, 1000, resetTimer);

                            // Down keys (14 or 2) switch to animation 45; otherwise animation 44
                            // is shown.
                            if (!GameEngine.isHeld(14) && !GameEngine.isHeld(2))
                                this.animator.play(44, -1);
                            else
                                this.animator.play(45, -1);
                        } else {
                            this.addFlag(9);
                            this.setState(7);
                        }
                    }
                }

                // Leaving with a pendingState other than 0 adds flag 1.
                if (extra == 3 && this.pendingState != 0) {
                    this.addFlag(1);
                }
                break;

            case 21:
                if (extra == 1) {
                    if (actionTimer > 0) {
                        GameScreen.playCue(1, 2);
                    }

                    // When fallFrame is 12 the landing checks are skipped and only the animation
                    // selection below applies.
                    if (fallFrame != 12) {
                        boolean bFalling = LevelUpdater.isBlocked(this);

                        // Touching something beneath starts animation 71 and redirects the slide
                        // to end in state 10, with animation 0x1C at frame 0 ready for the end; a
                        // fallFrame of 7 is left untouched.
                        if (this.animator.animId != 71 && bFalling && fallFrame != 7) {
                            this.addFlag(1);
                            this.addFlag(7);
                            this.setLayer(0);

                            this.animator.play(71, 1);
                            this.animator.setSpeed(GameEngine.frameTime);

                            fallFrame = 10;
                            fallTimer = 0x1C;
                            frameD = 0;
                        } else if (this.animator.animId == 71 && !bFalling) {
                            this.setLayer(1);
                            this.addFlag(0);

                            this.animator.play(67, 1);
                            this.animator.setSpeed(GameEngine.frameTime);

                            fallFrame = 0;
                        }
                    }

                    // If no slide animation is playing, one is picked from fallFrame: 71 for 7, 9
                    // or 10, 69 for 12 or 13, and 67 for anything else.
                    if (this.animator.animId != 67 && this.animator.animId != 71 && this.animator.animId != 69) {
                        int newAnim = 67;
                        if (fallFrame != 7 && fallFrame != 9 && fallFrame != 10) {
                            if (fallFrame == 12 || fallFrame == 13) newAnim = 69;
                        } else {
                            newAnim = 71;
                        }
                        this.animator.play(newAnim, 1);
                    }

                    // The divisor comes from calcStep, so a larger step drains progress more
                    // slowly: slideSpeed 100 and frameTime 20 give 2, shifted to 512, and a step
                    // of 4 takes 128 per update.
                    int step = GameScreen.calcStep(frameE, frameF);
                    this.moveProgress -= ((slideSpeed * GameEngine.frameTime / 1000) << 8) / step;

                    if (this.moveProgress < 1) {
                        // With no sound active and fallFrame 7, 9 or 10, the stored fallTimer
                        // animation is played from frameD before switching.
                        if (activeSound == -1 && (fallFrame == 7 || fallFrame == 9 || fallFrame == 10)) {
                            this.animator.play(fallTimer, 1);
                            this.animator.setFrame(frameD);
                        }

                        // activeSound is cleared whether or not the state changes; in mode 19 the
                        // actor stays in state 21.
                        activeSound = -1;
                        if (this.mode != 19) {
                            // fallFrame is the state to enter; the overlay and Physics cooldown
                            // follow the switch.
                            this.setState(fallFrame);
                            this.renderOverlay();
                            Physics.resetCooldown(this);
                        }
                    } else {
                        // While the slide continues, the remaining progress is shown in pixels and
                        // the hit box position, minus the camera offset, becomes the target.
                        GameScreen.setProgress(frameE, frameF, GameEngine.toPixel(this.moveProgress));

                        int[] hit = GameScreen.findHitbox(this.animator, GameEngine.toPixel(this.posX), GameEngine.toPixel(this.posY));
                        if (hit != null) {
                            this.targetX = hit[0] - GameScreen.cameraX;
                            this.targetY = hit[1] - GameScreen.cameraY;
                            this.moving = true;
                        }
                    }
                }

                // The only draw phase handled here; other states ignore extra 2.
                if (extra == 2) this.drawPath();

                // Leaving the slide restores accum and clears the target and the active sound.
                if (extra == 3) {
                    this.accum = defaultSpeed;
                    this.moving = false;
                    activeSound = -1;
                }
                break;

            case 22:
                if (extra == 0) {
                    GameScreen.setAnimSet(0, 0, 2, 1);
                    this.animator.play(49, 1);
                    this.resetMotion();
                    this.applyDirection();
                }

                if (extra == 1) {
                    // accum is set to stairSpeed on each update, whatever it held before.
                    this.accum = stairSpeed;

                    if (LevelUpdater.isBlocked(this)) {
                        this.animator.play(28, -1);
                        this.addFlag(1);
                        this.setState(10);
                        break;
                    }

                    // The actor stays on the slope while a down or down-diagonal key is held or
                    // tile 25 lies 16 px above boundsLeft at either horizontal edge; otherwise it
                    // goes to state 0.
                    if (GameEngine.isHeld(14) || GameEngine.isHeld(2) || GameEngine.isHeld(13) || GameEngine.isHeld(15)
                            || GameScreen.tiles[LevelUpdater.tileIndexAt(this.boundsTop, this.boundsLeft - 16)] == 25
                            || GameScreen.tiles[LevelUpdater.tileIndexAt(this.boundsBottom, this.boundsLeft - 16)] == 25) {
                        // With no horizontal or diagonal key held, it goes to state 17, recording
                        // key 14 or, failing that, key 2 in controlMode.
                        if (!GameEngine.isHeld(10) && !GameEngine.isHeld(3) && !GameEngine.isHeld(13)
                                && !GameEngine.isHeld(12) && !GameEngine.isHeld(4) && !GameEngine.isHeld(15)) {
                            if (GameEngine.isHeld(14)) controlMode = 14;
                            else if (GameEngine.isHeld(2)) controlMode = 2;
                            this.setState(17);
                            break;
                        }

                        // Left-side keys take precedence: they set direction 1 and the negated
                        // base velocity; right-side keys apply only when no left key is held.
                        if (!GameEngine.isHeld(10) && !GameEngine.isHeld(3) && !GameEngine.isHeld(13)) {
                            if (GameEngine.isHeld(12) || GameEngine.isHeld(4) || GameEngine.isHeld(15)) {
                                this.direction = 0;
                                this.animator.setFlip(0);
                                this.velX = this.baseDx;
                                this.velY = this.baseDy;
                            }
                        } else {
                            this.direction = 1;
                            this.animator.setFlip(2);
                            this.velX = -this.baseDx;
                            this.velY = -this.baseDy;
                        }
                        this.animator.play(49, 1);
                        break;
                    }

                    this.setState(0);
                }
                break;

            case 23:
                if (extra == 0) {
                    // frames is static and is set to 4 here, which changes the ids used by states
                    // 2, 30, 33 and 34 for every actor.
                    frames = 4;
                    this.animator.play(58, 1);
                    this.restartAnim();
                }

                if (extra == 1) {
                    // Looks ahead one frame: if the next frame's hit box has a positive extent in
                    // entry 2 or 3, the actor moves forward at cellSize.
                    if (this.animator.frameIndex + 1 < this.animator.frameCount()) {
                        computeHitPoints(this, this.animator.frameIndex + 1, this.animator.animId);
                        if (hitBox[2] > 0 || hitBox[3] > 0) {
                            GameScreen.setAnimSet(0, 0, 2, 1);
                            this.accum = cellSize;
                            this.velX = 1;
                        }
                    } else {
                        // On the last frame the actor stops and the animation set is reset.
                        GameScreen.setAnimSet(0, 0, 0, 1);
                        this.accum = 0;
                    }

                    // isStuck overrides any forward motion chosen above.
                    if (LevelUpdater.isStuck()) {
                        this.accum = 0;
                        this.velX = 0;
                    }

                    if (this.animator.isFinished()) {
                        this.setState(0);
                    }
                }

                // Exit restores accum and sets velX back to 1.
                if (extra == 3) {
                    this.accum = defaultSpeed;
                    this.velX = 1;
                }
                break;

            case 30:
                if (extra == 0) {
                    // Each combo starts at step 0 and clears any pending chain.
                    animBase = 0;
                    GameScreen.setAnimSet(0, 0, 2, 1);
                    this.restartAnim();
                    this.animator.play(animData[animBase], 1);
                    flagB = false;
                    this.setLayer(1);
                }

                if (extra == 1) {
                    // If the current animation is the shared frames id or 116, the current combo
                    // step is restarted.
                    if (this.animator.animId == frames || this.animator.animId == 116) {
                        this.animator.play(animData[animBase], 1);
                    }

                    // Only the first combo step moves the actor, using the same look-ahead as
                    // state 23.
                    if (animBase == 0) {
                        if (this.animator.frameIndex + 1 < this.animator.frameCount()) {
                            computeHitPoints(this, this.animator.frameIndex + 1, this.animator.animId);
                            if (hitBox[2] > 0 || hitBox[3] > 0) {
                                this.accum = cellSize;
                                this.velX = 1;
                                // Flag 14 or a pending key keeps velX at 0 while accum and the
                                // animation set still change.
                                if (this.hasFlag(14) || GameScreen.pendingKey != -1)
                                    this.velX = 0;

                                GameScreen.setAnimSet(0, 0, 2, 1);
                            }
                        } else {
                            GameScreen.setAnimSet(0, 0, 0, 1);
                            this.accum = 0;
                        }
                    }

                    // isStuck overrides any forward motion chosen above.
                    if (LevelUpdater.isStuck()) {
                        this.accum = 0;
                        this.velX = 0;
                    }

                    // A press in the second half of the animation chains the next one.
                    if (this.animator.frameIndex >= this.animator.frameCount() / 2
                            && (GameEngine.wasPressed(11) || GameEngine.wasPressed(5))) {
                        flagB = true;
                    }

                    // When a step ends, a chained press advances animBase; a third step or an
                    // animData entry of -1 ends the combo, and no chained press returns to state
                    // 0.
                    if (this.animator.isFinished()) {
                        if (flagB) {
                            this.accum = 0;
                            // accum is zeroed between steps, so later steps do not carry the first
                            // step's forward motion.
                            animBase++;
                            if (animBase >= 3) {
                                this.setState(0);
                            } else {
                                byte next = animData[animBase];
                                if (next != -1) {
                                    this.animator.play(next, 1);
                                } else {
                                    this.setState(0);
                                }
                                flagB = false;
                            }
                        } else {
                            this.setState(0);
                            flagB = false;
                        }
                    }
                }

                if (extra == 3) {
                    this.accum = defaultSpeed;
                    this.velX = 1;
                    animBase = 0;
                }
                break;

            case 33:
                if (extra == 0) {
                    this.restartAnim();
                    // The animation id is offset by the shared frames value: with frames 4 it is
                    // 65.
                    this.animator.play(61 + frames, 1);
                }

                if (extra == 1) {
                    if (this.animator.isFinished()) {
                        // finishAnim runs before returning to state 0.
                        this.finishAnim();
                        this.setState(0);
                    }
                }

                if (extra == 3) {
                    this.accum = defaultSpeed;
                }
                break;

            case 34:
                if (extra == 0) {
                    // GameScreen.spawnCount is incremented on each respawn.
                    GameScreen.spawnCount++;

                    // Position and previous position both take the spawn point, so the actor is
                    // placed there without interpolated movement.
                    this.posX = this.prevX = spawnX;
                    this.posY = this.prevY = startY;
                    this.direction = spawnDirection;

                    if (this.direction == 0) this.animator.setFlip(0);
                    else this.animator.setFlip(2);

                    // Physics state, animation set, target lock, pending key and the shared timers
                    // are reset before flags 8 to 13 are added and stats are cleared.
                    Physics.resetState(this);
                    GameScreen.setAnimSet(0, 0, 1, 1);
                    GameScreen.targetLocked = false;
                    GameScreen.pendingKey = -1;
                    this.restartAnim();
                    actionTimer = 0;
                    attackDelay = 0;

                    this.addFlag(8);
                    this.addFlag(9);
                    this.addFlag(10);
                    this.addFlag(11);
                    this.addFlag(12);
                    this.addFlag(13);
                    clearStats();
                    // Loops the shared frames animation, then resets the scene.
                    this.animator.play(frames, -1);
                    LevelUpdater.resetScene();
                }
                // The first update goes straight to state 0, so this state does only the respawn
                // setup.
                if (extra == 1) this.setState(0);
                if (extra == 3) this.accum = defaultSpeed;
                break;

            case 36:
                if (extra == 0) {
                    GameScreen.setAnimSet(0, 0, 4, 1);
                    this.restartAnim();

                    this.animator.play(46, -1);

                    // Flag 17 faces the actor to direction 0 and flag 16 to direction 1; the XOR
                    // then turns direction the other way, without changing the flip.
                    if (this.hasFlag(17)) {
                        this.direction = 0;
                        this.animator.setFlip(0);
                    } else if (this.hasFlag(16)) {
                        this.direction = 1;
                        this.animator.setFlip(2);
                    }
                    this.direction = this.direction ^ 1;

                    // setPace runs with walkSpeed after the direction is set.
                    this.setPace(walkSpeed);
                    this.setLayer(1);

                    this.addFlag(7);
                    this.addFlag(16);
                    this.addFlag(17);
                }

                if (extra == 1) {
                    if (LevelUpdater.isBlocked(this)) {
                        this.addFlag(1);
                    }

                    // accum shrinks by decelRate per 1000 frame-time units; with decelRate 3000
                    // and frameTime 20 that is 60 per update.
                    this.accum = this.accum - decelRate * GameEngine.frameTime / 1000;

                    if (this.accum < 0) {
                        this.accum = 0;
                        this.setState(0);
                    }
                }

                if (extra == 3) {
                    this.velX = 0;
                    this.velY = 0;
                    this.accum = defaultSpeed;
                    // XOR again undoes the turn made on entry.
                    this.direction = this.direction ^ 1;
                }
                break;

            case 41:
                if (extra == 0) {
                    this.animator.setFlip(0);

                    // Probes one pixel past each horizontal edge at row boundsRight: open on the
                    // right gives animation 74, open on the left gives 75, and enclosed gives 72.
                    if (!LevelUpdater.isSolidAt(this.boundsBottom + 1, this.boundsRight)) {
                        this.animator.play(74, -1);
                        GameScreen.setAnimSet(9, 0, 7, 5);
                    } else if (!LevelUpdater.isSolidAt(this.boundsTop - 1, this.boundsRight)) {
                        this.animator.play(75, -1);
                        GameScreen.setAnimSet(9, 0, 8, 5);
                    } else {
                        GameScreen.setAnimSet(9, 0, 0, 5);
                        this.animator.play(72, -1);
                    }

                    // Velocity is cleared and flags 0, 1 and 4 are added on entry.
                    this.velX = 0;
                    this.velY = 0;
                    this.addFlag(0);
                    this.addFlag(1);
                    this.addFlag(4);
                }
                if (extra == 1) {
                    // A down press drops the actor 26 << 10 units, which is 104 px, syncs prevY
                    // and starts a fall in state 10.
                    if (GameEngine.wasPressed(2) || GameEngine.wasPressed(14)) {
                        this.animator.play(28, -1);
                        this.addFlag(1);
                        this.posY += 26 << 10;
                        this.prevY = this.posY;
                        this.setLayer(0);
                        this.setState(10);
                        break;
                    }

                    if (GameEngine.wasPressed(1) || GameEngine.wasPressed(8)) {
                        // Look up to 8 rows above for tile 67 or 68.
                        int levelW = TileMap.headers[0][2];
                        // x1 and x2 are the tile columns of the horizontal edges and y is the tile
                        // row of boundsRight, each clamped to the map.
                        int levelH = TileMap.headers[0][3];
                        int x1 = GameScreen.clamp(this.boundsTop / 16, 0, levelW - 1);
                        int x2 = GameScreen.clamp(this.boundsBottom / 16, 0, levelW - 1);
                        int y = GameScreen.clamp(this.boundsRight / 16, 0, levelH - 1);
                        // ecap is 8 rows up, clamped to 0, so near the top of the map fewer rows
                        // are searched.
                        int ecap = GameScreen.clamp(y - 8, 0, levelH - 1);
                        // y1 only records that a match was found.
                        int y1 = -1;
                        search:
                        for (; y >= ecap; y--) {
                            // Each row is scanned from column x1 up to, but not including, column
                            // x2.
                            int tile = LevelUpdater.tileIndex(x2, y);
                            for (int x = LevelUpdater.tileIndex(x1, y); x < tile; x++) {
                                if (GameScreen.tiles[x] == 67 || GameScreen.tiles[x] == 68) {
                                    y1 = y << 4;
                                    break search;
                                }
                            }
                        }

                        // Tile 67 or 68 above starts the rise of state 46.
                        if (y1 != -1) {
                            this.setState(46);
                            break;
                        }

                        // Check the row below for tile 68.
                        levelW = TileMap.headers[0][2];
                        levelH = TileMap.headers[0][3];
                        x1 = GameScreen.clamp(this.boundsTop / 16, 0, levelW - 1);
                        x2 = GameScreen.clamp(this.boundsBottom / 16, 0, levelW - 1);
                        // Here the end index uses x2 + 1, so columns x1 to x2 inclusive are
                        // checked in the row just below.
                        y = GameScreen.clamp(this.boundsRight / 16 + 1, 0, levelH - 1);
                        int tile = LevelUpdater.tileIndex(x2 + 1, y);
                        boolean breakable = true;
                        for (int x = LevelUpdater.tileIndex(x1, y); x < tile; x++) {
                            if (GameScreen.tiles[x] == 68) {
                                breakable = false;
                                break;
                            }
                        }

                        // No tile 68 below moves the actor to state 43; otherwise it stays and the
                        // horizontal checks follow.
                        if (breakable) {
                            this.setState(43);
                            break;
                        }
                    }

                    // With no horizontal key held, a press of 7 or 9 steps off the side only when
                    // the tile just past that edge is neither a hazard nor blocked.
                    if (!GameEngine.isHeld(4) && !GameEngine.isHeld(12) && !GameEngine.isHeld(3) && !GameEngine.isHeld(10)) {
                        if (GameEngine.wasPressed(7)
                                && !LevelUpdater.isHazardAt(this.boundsTop - 1, this.boundsRight)
                                && !GameScreen.isBlockedAt(this.boundsTop - 1, this.boundsRight)) {
                            this.direction = 1;
                            this.velX = -1;
                            this.animator.setFlip(2);
                            this.animator.play(80, 1);
                            this.setState(7);
                        } else if (GameEngine.wasPressed(9)
                                && !LevelUpdater.isHazardAt(this.boundsBottom + 1, this.boundsRight)
                                && !GameScreen.isBlockedAt(this.boundsBottom + 1, this.boundsRight)) {
                            this.direction = 0;
                            this.velX = 1;
                            this.animator.setFlip(0);
                            this.animator.play(80, 1);
                            this.setState(7);
                        }
                    } else {
                        // Holding a horizontal key starts the move of state 42.
                        this.setState(42);
                    }
                }
                if (extra == 3) {
                    // Exit sets the flip from direction and layer 4.
                    if (this.direction == 1) this.animator.setFlip(2);
                    else this.animator.setFlip(0);
                    this.setLayer(4);
                }
                break;

            case 42:
                if (extra == 0) {
                    // With no horizontal key held, entry stops the actor and skips the animation
                    // and flag set-up.
                    if (!GameEngine.isHeld(4) && !GameEngine.isHeld(12) && !GameEngine.isHeld(3) && !GameEngine.isHeld(10)) {
                        this.velX = 0;
                        break;
                    }

                    // Right keys (4 or 12) take precedence: only without them does the actor move
                    // left at -dashSpeed.
                    if (!GameEngine.isHeld(4) && !GameEngine.isHeld(12)) {
                        this.direction = 1;
                        GameScreen.setAnimSet(9, 0, 8, 5);
                        this.velX = -dashSpeed;
                    } else {
                        this.direction = 0;
                        GameScreen.setAnimSet(9, 0, 7, 5);
                        this.velX = dashSpeed;
                    }

                    this.animator.play(73, -1);
                    this.addFlag(4);
                }

                if (extra == 1) {
                    // Releasing every horizontal key returns to state 41.
                    if (!GameEngine.isHeld(4) && !GameEngine.isHeld(12) && !GameEngine.isHeld(3) && !GameEngine.isHeld(10)) {
                        this.velX = 0;
                        this.setState(41);
                    } else {
                        if (!GameEngine.isHeld(4) && !GameEngine.isHeld(12)) {
                            this.direction = 1;
                            GameScreen.setAnimSet(9, 0, 8, 5);
                            this.velX = -dashSpeed;
                        } else {
                            this.direction = 0;
                            GameScreen.setAnimSet(9, 0, 7, 5);
                            this.velX = dashSpeed;
                        }

                        // Key 12 is forced through GameEngine.forceKey on each update while
                        // moving.
                        GameEngine.forceKey(0, 12);

                        // Motion continues only while a hazard lies 1 px or 16 px past the leading
                        // edge at row boundsRight; otherwise velX is set to 0 for this update.
                        if (this.velX > 0) {
                            if (!LevelUpdater.isHazardAt(this.boundsBottom + 1, this.boundsRight)
                                    && !LevelUpdater.isHazardAt(this.boundsBottom + 16, this.boundsRight)) {
                                this.velX = 0;
                            }
                        } else if (!LevelUpdater.isHazardAt(this.boundsTop - 1, this.boundsRight)
                                && !LevelUpdater.isHazardAt(this.boundsTop - 16, this.boundsRight)) {
                            this.velX = 0;
                        }
                    }
                }

                if (extra == 3) {
                    this.setLayer(4);
                }
                break;

            case 43:
                if (extra == 0) {
                    GameScreen.setAnimSet(9, 0, 1, 1);
                    // Animation 79 plays once with the actor stopped, then the state returns to 0.
                    this.animator.play(79, 1);
                    this.velY = 0;
                    this.velX = 0;
                    this.addFlag(4);
                }

                if (extra == 1 && this.animator.isFinished()) {
                    this.setState(0);
                }
                if (extra == 3) {
                    // Exit sets layers 0, 1 and 4 in that order and restores accum.
                    this.setLayer(0);
                    this.setLayer(1);
                    this.setLayer(4);
                    this.accum = defaultSpeed;
                }
                break;

            case 44:
                if (extra == 0) {
                    GameScreen.setAnimSet(9, 0, 1, 1);
                    // Animation 78 plays once with the actor stopped, then the state returns to
                    // state 41.
                    this.animator.play(78, 1);
                    this.velY = 0;
                    this.velX = 0;
                }

                if (extra == 1 && this.animator.isFinished()) {
                    this.setState(41);
                }
                if (extra == 3) {
                    // Flags 0 and 1 are added on exit.
                    this.addFlag(0);
                    this.addFlag(1);
                }
                break;

            case 46:
                if (extra == 0) {
                    GameScreen.setAnimSet(9, 0, 0, 5);
                    if (this.direction == 1) this.animator.setFlip(2);
                    else this.animator.setFlip(0);
                    // Animation 76 plays once with the actor stopped before the rise.
                    this.animator.play(76, 1);
                    this.velY = 0;
                    this.velX = 0;
                    this.addFlag(1);
                    this.addFlag(4);
                }
                if (extra == 1) {
                    // While a state is pending, horizontal motion is held at 0 and the rise does
                    // not start.
                    if (this.pendingState != -1) {
                        this.velX = 0;
                    } else if (this.animator.animId == 76 && this.animator.isFinished()) {
                        // After 76 finishes, animation 77 loops and the actor rises at liftSpeed.
                        this.animator.play(77, -1);
                        this.velY = -liftSpeed;
                    }
                }
                if (extra == 3) {
                    // Exit stops vertical motion and sets layer 4.
                    this.velY = 0;
                    this.setLayer(4);
                }
                break;

            case 47:
                if (extra == 0) {
                    this.velX = 0;
                    this.velY = 0;
                    this.animator.play(82, 1);
                    this.addFlag(1);
                    this.addFlag(0);
                    this.setLayer(7);
                    GameScreen.setAnimSet(0, 0, 1, 5);
                    // stats[1] counts presses from zero on each entry.
                    this.stats[1] = 0;
                    // Screen position is the actor's pixel position minus header value 12 and
                    // rowOffset(0), less 20 in each axis; the update phase repeats this for the
                    // layer position.
                    GameScreen.drawAt(16, GameEngine.toPixel(this.posX) - TileMap.headers[0][12] - 20,
                            GameEngine.toPixel(this.posY) - TileMap.rowOffset(0) - 20);
                }

                if (extra == 1) {
                    if (this.animIndex != -1) {
                        // The entry's frame reference picks a pixel offset pair from frameOffsets,
                        // shifted to fixed point.
                        int baseOffset = GameScreen.entries[this.animIndex];

                        int hitStartX = GameScreen.frameOffsets[GameScreen.frameRefs[baseOffset]] << 8;
                        int hitStartY = GameScreen.frameOffsets[GameScreen.frameRefs[baseOffset] + 1] << 8;

                        // Pass the pending velocity on to the held entry.
                        GameScreen.entries[this.animIndex + 8] += this.velX;
                        // The actor's own velocity is added to the entry and then zeroed, so the
                        // entry moves instead of the actor.
                        GameScreen.entries[this.animIndex + 9] += this.velY;

                        this.velX = 0;
                        this.velY = 0;
                        lastDirection = this.direction;
                        // The actor is pinned to the entry's position fields 4 and 5 plus the
                        // frame offset.
                        this.posX = GameScreen.entries[this.animIndex + 4] + hitStartX;
                        this.posY = GameScreen.entries[this.animIndex + 5] + hitStartY;

                        if (GameEngine.wasPressed(11) || GameEngine.wasPressed(5)) {
                            this.stats[1] += 1;

                            // Each attack press shifts the entry 4 px, right when bit 0 of
                            // inputMask is clear and left when it is set.
                            if ((GameEngine.inputMask & 1) == 0)
                                GameScreen.entries[this.animIndex + 4] += 4 * 256;
                            else
                                GameScreen.entries[this.animIndex + 4] -= 4 * 256;
                        }
                    }

                    // The first press already reaches 1, so the actor starts a fall in state 10 on
                    // that same update.
                    if (this.stats[1] >= 1) {
                        this.animator.play(28, -1);
                        this.setState(10);
                    }

                    GameScreen.setLayerPosition(GameEngine.toPixel(this.posX) - TileMap.headers[0][12] - 20,
                            GameEngine.toPixel(this.posY) - TileMap.rowOffset(0) - 20);
                }

                if (extra == 3) {
                    this.setLayer(0);
                    this.addFlag(7);

                    // Exit clears layer 16 and removes any held entry, resetting animIndex to -1.
                    GameScreen.clearLayer(16);

                    if (this.animIndex != -1) {
                        GameScreen.removeEntry(this.animIndex);
                        this.animIndex = -1;
                    }
                }
                break;

            case 48:
                // return skips everything after the switch.
                updateSpecialState(extra);
                return;

            default:
                // Passes the resolved state, which may be mode during a draw, to
                // Physics.updateState.
                Physics.updateState(this, extra, state);
                break;
        }
    }
}
