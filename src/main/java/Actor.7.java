/**
 * Drives one patrolling enemy through a numbered state machine. runState(n) switches on state, or
 * on mode for phase 2 when useAltMode is set, and each case handles phases 0, 1, 2 and 3
 * separately. Positions are fixed point, written as tile values shifted left by 8. stats holds the
 * patrol limits in stats[0] and stats[2], a vertical extent in stats[1] and stats[3], and a
 * countdown in stats[4] that drops by GameEngine.PALETTE per update. Update phases read the player
 * through GameScreen.updater to choose between patrol, charge, grab, throw and retreat states, and
 * static fields such as mode2 and attackDelay are shared by every Actor.
 */
class Actor {
    boolean hidden = false;
    private long bitFlags = 0L;
    public int elapsed;
    public static final int ANIM_STAND;
    public static final int HEIGHT_LIMIT;
    public static final int ANIM_WALK;
    public static final int ANIM_FALL;
    public static final int ANIM_HIT;
    public static final int ANIM_CAST;
    public static int bottomEdge;
    public static int counterD;
    public static int counterE;
    private static boolean paused;
    /**
     * Four-element box written by updateHitBox2 as left, top, right, bottom; because it is static,
     * each caller must read it before another actor's call overwrites it.
     */
    static int[] hitBox;
    public int mode;
    public int state;
    public int pendingState;
    public boolean active;
    public boolean useAltMode;
    boolean moving;
    public static int animBase;
    private static boolean invincible;
    private static int speedB;
    private static int chargeSpeed;
    private static int hurtSpeed;
    private static int speedE;
    private static int idleDelay;
    private static int speedG;
    private static int decayRate;
    private static int angleA;
    private static int angleB;
    private static int angleC;
    private static int angleD;
    private static int radius;
    private static int mode2;
    /**
     * Counts presses of input 11 or 5 while in state 8; state 9 reads it to pick an animation and
     * then clears it.
     */
    private int hitStreak;
    static int attackDelay;
    static final int[] DIR_OFFSETS;
    int direction;
    int posX;
    int posY;
    private int codeC;
    int baseDx;
    int boundsLeft;
    int boundsTop;
    int boundsRight;
    int boundsBottom;
    int[] stats;
    int velX;
    int velY;
    /**
     * Loaded with chargeSpeed or radius when a charge starts; state 10 drains it by decayRate *
     * PALETTE / 1000 per update and clamps it at 0.
     */
    int accum;
    Sprite renderer;
    TileMap animator = null;
    /**
     * n picks the phase. A case with no branch for a phase does nothing for it, and case 3 is the
     * only one that handles phase 2.
     */
    final void runState(final int n) {
        int mode = this.state;
        // Only phase 2 can switch on mode instead of state, so useAltMode changes which case draws
        // but never which case updates.
        if (n == 2 && this.useAltMode) {
            mode = this.mode;
        }
        switch (mode) {
            case 0: {
                // Seeds the stats[4] countdown. Mode 6 gets a fixed 2000, mode 5 gets a value from
                // randomRange(4000, 6000), and every other mode gets 0, so the first update in
                // phase 1 already drives it below zero whenever PALETTE is positive.
                if (n == 0) {
                    if (this.mode == 6) {
                        this.stats[4] = 2000;
                    }
                    else if (this.mode == 5) {
                        this.stats[4] = GameEngine.randomRange(4000, 6000);
                    }
                    else {
                        this.stats[4] = 0;
                    }
                    if (this.mode == 4) {
                        // Converts the limits to fixed point; for example stats[0] = 120 gives
                        // posX = 120 << 8 = 30720.
                        this.posX = this.stats[0] << 8;
                        this.posY = this.stats[3] << 8;
                    }
                    this.resetPose();
                    this.startAction(0);
                    this.animator.play(GameEngine.randomRange(0, 2), -1);
                    this.setAction(4);
                    if (this.hasFlag(9)) {
                        this.startAction(9);
                        if (!this.canContinue()) {
                            this.resetState();
                        }
                    }
                }
                if (n == 1) {
                    // Both branches end in setState(5) unless the countdown is still non-negative.
                    // If PALETTE were 50, a start of 2000 returns early for 40 updates and leaves
                    // on the 41st, with mode 6 also resetting motion first.
                    if (GameScreen.checkRect(this.boundsLeft, this.boundsTop, this.boundsRight, this.boundsBottom) && !this.canContinue()) {
                        this.resetState();
                    }
                    else {
                        this.stats[4] -= GameEngine.PALETTE;
                        if (this.stats[4] >= 0) {
                            return;
                        }
                        this.stats[4] = 0;
                        if (this.mode == 6) {
                            this.resetState();
                        }
                    }
                    this.setState(5);
                }
                return;
            }
            case 1: {
                if (n == 0) {
                    // codeC is cleared in both phase 0 and phase 3, so idle updates always begin
                    // and end from 0.
                    this.codeC = 0;
                }
                if (n == 1) {
                    Actor.updateIdle(this);
                }
                if (n == 3) {
                    this.codeC = 0;
                }
                return;
            }
            case 2: {
                if (n == 0) {
                    // A moving vertical velocity picks looping animation 16; otherwise animBase +
                    // 2 plays once.
                    if (this.velY != 0) {
                        this.animator.play(16, -1);
                    }
                    else {
                        this.animator.play(Actor.animBase + 2, 1);
                    }
                    this.resetPose();
                    // Launches the actor unless flag 1 is set and velY is 0, using angleD when
                    // facing 1 and angleC otherwise, at speedG.
                    if (!this.hasFlag(1) || this.velY != 0) {
                        this.launchAtAngle((this.direction == 1) ? Actor.angleD : Actor.angleC, Actor.speedG);
                        this.setAction(8);
                    }
                    GameScreen.updater.startAction(15);
                }
                if (n == 1) {
                    // While flag 8 is set, the only step is startAction(8), and only when flag 1
                    // is also set; once flag 8 clears, the state returns to 0 when the animation
                    // finishes or when frame 16 sits with no vertical velocity.
                    if (this.hasFlag(8)) {
                        if (this.hasFlag(1)) {
                            this.startAction(8);
                        }
                    }
                    else if (this.animator.isAnimFinished() || (this.animator.frame == 16 && this.velY == 0)) {
                        this.setState(0);
                    }
                }
                if (n == 3) {
                    this.setAction(9);
                }
                return;
            }
            case 3: {
                if (n == 0) {
                    this.resetPose();
                    // Sets elapsed to 1000, which ActorPool.tickCountdown works with during phase
                    // 1 while flag 8 is clear.
                    this.elapsed = 1000;
                    if (!this.hasFlag(1)) {
                        this.launchAtAngle((this.direction == 1) ? Actor.angleD : Actor.angleC, Actor.speedG);
                        this.setAction(8);
                    }
                }
                if (n == 1) {
                    // Returns to state 0 only when flags 8 and 1 are both set.
                    if (this.hasFlag(8)) {
                        if (this.hasFlag(1)) {
                            this.startAction(8);
                            this.setState(0);
                        }
                    }
                    else {
                        ActorPool.tickCountdown(this);
                    }
                }
                if (n == 2) {
                    ActorPool.drawActor(this);
                }
                return;
            }
            case 4: {
                if (n == 0) {
                    this.animator.play(6, 1);
                    // A failed canContinue resets motion, but the rest of the setup still runs
                    // afterwards.
                    if (!this.canContinue()) {
                        this.resetState();
                    }
                    this.setAction(0);
                    ActorPool.checkCollision(this);
                    GameScreen.updater.startAction(15);
                }
                if (n == 1) {
                    this.changeAction(this);
                }
                if (n == 3) {
                    this.setAction(1);
                }
                return;
            }
            case 5: {
                if (n == 0) {
                    this.animator.play(1, -1);
                    this.clearTimers();
                    this.setSpeed(Actor.speedB);
                    this.stats[4] = GameEngine.randomRange(4000, 6000);
                    // Resets motion at once if the actor starts already beyond the limit it is
                    // heading toward: below stats[0] when facing 1, or above stats[2] when facing
                    // 0.
                    if ((GameEngine.toTile(this.posX) < this.stats[0] && this.direction == 1) || (GameEngine.toTile(this.posX) > this.stats[2] && this.direction == 0)) {
                        this.resetState();
                    }
                }
                if (n == 1) {
                    if (this.canSeePlayer()) {
                        // pick the attack from the squared distance to the player
                        final int playerCenterX = GameScreen.updater.boundsRight + GameScreen.updater.boundsLeft >> 1;
                        final int playerCenterY = GameScreen.updater.boundsBottom + GameScreen.updater.boundsTop >> 1;
                        final int centerY = this.boundsBottom + this.boundsTop >> 1;
                        // The x offset uses the actor's position, but the y offset uses box
                        // centres. For example dx 60 and dy 70 give 3600 + 4900 = 8500, below
                        // 10000, so mode2 becomes 1; dx 80 and dy 70 give 11300, so a random roll
                        // decides instead.
                        if ((GameEngine.toTile(this.posX) - playerCenterX) * (GameEngine.toTile(this.posX) - playerCenterX) + (centerY - playerCenterY) * (centerY - playerCenterY) < 10000) {
                            Actor.mode2 = 1;
                        }
                        else if (GameEngine.randomRange(0, 10) < 8) {
                            Actor.mode2 = 2;
                        }
                        else {
                            Actor.mode2 = 3;
                        }
                        if (Actor.mode2 == 1) {
                            this.setState(7);
                        }
                        else if (Actor.mode2 == 2) {
                            this.setState(6);
                        }
                        else if (Actor.mode2 == 3) {
                            this.setState(11);
                        }
                    }
                    // The countdown and limit checks still run in the same update after an attack
                    // state has been chosen.
                    this.stats[4] -= GameEngine.PALETTE;
                    if (this.stats[4] < 0) {
                        this.stats[4] = 0;
                        this.setState(0);
                    }
                    // Facing 0 patrols toward stats[2] and facing 1 toward stats[0]; reaching that
                    // limit resets motion.
                    if (this.direction == 0) {
                        if (GameEngine.toTile(this.posX) >= this.stats[2]) {
                            this.resetState();
                        }
                    }
                    else if (GameEngine.toTile(this.posX) <= this.stats[0]) {
                        this.resetState();
                    }
                }
                return;
            }
            case 6: {
                if (n == 0) {
                    // accum is loaded with chargeSpeed and baseDx set before applyDirection, so
                    // the new motion uses them.
                    this.accum = Actor.chargeSpeed;
                    this.baseDx = 1;
                    this.animator.play(8, -1);
                    if (this.mode == 10 && !this.canContinue()) {
                        this.resetState();
                    }
                    this.clearTimers();
                    this.applyDirection();
                }
                if (n == 1) {
                    if (!this.canSeePlayer()) {
                        this.setState(0);
                    }
                    // Frame 7 comes from chargeAttack. While it shows, the 800 countdown runs
                    // instead of the limit checks; if PALETTE were 50, state 7 follows on the 17th
                    // update.
                    if (this.animator.frame == 7) {
                        this.stats[4] -= GameEngine.PALETTE;
                        if (this.stats[4] < 0) {
                            this.stats[4] = 0;
                            this.setState(7);
                        }
                        return;
                    }
                    if (this.direction == 0) {
                        if (GameEngine.toTile(this.posX) >= this.stats[2]) {
                            this.chargeAttack();
                        }
                    }
                    else if (GameEngine.toTile(this.posX) <= this.stats[0]) {
                        this.chargeAttack();
                    }
                    // Reaching a patrol limit or coming within getDistance of 100 ends the charge
                    // through chargeAttack.
                    if (this.getDistance() <= 100) {
                        this.chargeAttack();
                    }
                }
                return;
            }
            case 7: {
                if (n == 0) {
                    this.resetPose();
                    this.animator.play(9, 1);
                    this.startAction(4);
                }
                if (n == 1) {
                    // Both boxes are passed to overlaps as x, y, width and height, derived from
                    // the stored edges.
                    final boolean touching = GameScreen.overlaps(GameScreen.updater.boundsLeft, GameScreen.updater.boundsTop, GameScreen.updater.boundsRight - GameScreen.updater.boundsLeft, GameScreen.updater.boundsBottom - GameScreen.updater.boundsTop, this.boundsLeft, this.boundsTop, this.boundsRight - this.boundsLeft, this.boundsBottom - this.boundsTop);
                    // Frame 9 is the jump. On contact it moves to state 8. Otherwise, once the
                    // animation ends and resolvePosition returns a point, the actor is snapped
                    // there and relaunched with angleA or angleB at speedE.
                    if (this.animator.frame == 9) {
                        if (touching) {
                            if (!this.canContinue()) {
                                this.resetState();
                            }
                            this.setState(8);
                            this.resetPose();
                            return;
                        }
                        final int[] landing;
                        if (this.animator.isAnimFinished() && (landing = GameScreen.resolvePosition(this.animator, GameEngine.toTile(this.posX), GameEngine.toTile(this.posY))) != null) {
                            this.posX = landing[0] << 8;
                            this.posY = landing[1] << 8;
                            this.animator.play(10, 1);
                            this.launchAtAngle((this.direction == 1) ? Actor.angleA : Actor.angleB, Actor.speedE);
                        }
                        return;
                    }
                    // n7 is 1 only when the actor moves toward the player: positive velX with the
                    // player to the right, or negative velX with the player to the left. A velX of
                    // 0 never counts.
                    final int n7 = ((this.velX > 0 && GameScreen.updater.posX - this.posX > 0) || (this.velX < 0 && GameScreen.updater.posX - this.posX < 0)) ? 1 : 0;
                    // A grab needs contact, motion toward the player, and a player state other
                    // than 4.
                    if (touching && n7 != 0 && GameScreen.updater.state != 4) {
                        this.resetPose();
                        // Places the actor half its width beyond the player's facing edge, with
                        // its feet on the player's bottom edge. For example, a player right edge
                        // of 200 and an actor width of 40 give grabX 220, stored as 56320.
                        final int grabX = (this.direction == 1) ? (GameScreen.updater.boundsRight + (this.boundsRight - this.boundsLeft >> 1)) : (GameScreen.updater.boundsLeft - (this.boundsRight - this.boundsLeft >> 1));
                        final int grabY = GameScreen.updater.boundsBottom;
                        this.posX = grabX << 8;
                        this.posY = grabY << 8;
                        // Every mode2 except 1 scores and puts the player into state 2
                        // immediately; mode2 1 instead enters the hold state 8 with animation 11.
                        if (Actor.mode2 != 1) {
                            GameScreen.updater.addScore(1);
                            GameScreen.updater.setState(2);
                            this.setState(9);
                            return;
                        }
                        this.animator.play(11, 1);
                        this.setState(8);
                        this.startAction(0);
                    }
                    else if (this.hasFlag(1)) {
                        this.resetPose();
                        this.setState(10);
                        this.startAction(0);
                    }
                }
                return;
            }
            case 8: {
                if (n == 0) {
                    GameScreen.updater.setAction(15);
                    // Effect 16 is spawned 88 above the player's tile position only for the close
                    // attack, only while attackDelay is not positive, and only when frame 53 is
                    // not showing.
                    if (Actor.mode2 == 1 && Actor.attackDelay <= 0 && this.animator.frame != 53) {
                        GameScreen.spawnEffect(16, -1, GameEngine.toTile(GameScreen.updater.posX), GameEngine.toTile(GameScreen.updater.posY) - 88, false);
                        GameScreen.updater.showEffect(116);
                    }
                }
                if (n == 1) {
                    if (GameEngine.isPressed(11) || GameEngine.isPressed(5)) {
                        ++this.hitStreak;
                    }
                    // The hold ends when the animation finishes, when the player's frame is no
                    // longer 116, or when attackDelay turns positive. At least one counted press
                    // frees the player into state 0; otherwise the player is scored and set to
                    // state 2, but only if attackDelay is not positive.
                    if (this.animator.isAnimFinished() || GameScreen.updater.animator.frame != 116 || Actor.attackDelay > 0) {
                        if (this.hitStreak >= 1) {
                            this.setState(9);
                            GameScreen.updater.setState(0);
                        }
                        else {
                            if (Actor.attackDelay <= 0) {
                                GameScreen.updater.addScore(1);
                                GameScreen.updater.setState(2);
                            }
                            this.setState(9);
                        }
                        GameScreen.updater.startAction(15);
                        // Clears effect 16 whenever mode2 is 1, whether or not phase 0 spawned it.
                        if (Actor.mode2 == 1) {
                            GameScreen.clearEffect(16);
                        }
                    }
                }
                if (n == 3) {
                    GameScreen.updater.startAction(15);
                }
                return;
            }
            case 9: {
                if (n == 0) {
                    // Looping animation 16 is used only for mode 8 after a counted press;
                    // otherwise animation 0 plays once.
                    if (this.hitStreak >= 1 && this.mode == 8) {
                        this.animator.play(16, -1);
                    }
                    else {
                        this.animator.play(0, 1);
                    }
                    if (this.hitStreak != 0) {
                        this.hitStreak = 0;
                    }
                    final int n2 = (GameEngine.toTile(this.posX) < this.stats[0]) ? 1 : 0;
                    final int n3 = (GameEngine.toTile(this.posX) > this.stats[2]) ? 1 : 0;
                    int n4;
                    // Inside the limits the facing picks the angle. Outside them, being below
                    // stats[0] uses angleD, the same as facing 1, and being above stats[2] uses
                    // angleC. The launch speed is idleDelay.
                    if (n2 == 0 && n3 == 0) {
                        n4 = ((this.direction == 1) ? Actor.angleD : Actor.angleC);
                    }
                    else {
                        n4 = ((n2 != 0) ? Actor.angleD : Actor.angleC);
                    }
                    this.launchAtAngle(n4, Actor.idleDelay);
                }
                // Landing with flag 1 returns the actor to patrol in state 5.
                if (n == 1 && this.hasFlag(1)) {
                    this.resetState();
                    this.setState(5);
                    this.startAction(0);
                }
                return;
            }
            case 10: {
                if (n == 0) {
                    this.setAction(4);
                    this.animator.play(14, -1);
                    this.clearTimers();
                    this.setSpeed(Actor.hurtSpeed);
                }
                if (n == 1) {
                    final int n5 = (GameEngine.toTile(this.posX) < this.stats[0]) ? 1 : 0;
                    final int n6 = (GameEngine.toTile(this.posX) > this.stats[2]) ? 1 : 0;
                    // Leaving the patrol range ends the retreat. If the actor still touches the
                    // player, it is pushed 6400 (25 << 8 in fixed point) back toward the range:
                    // rightward when below stats[0], leftward otherwise.
                    if (n5 != 0 || n6 != 0) {
                        this.resetState();
                        ActorPool.handleIdleState(this);
                        if (GameScreen.touches(GameScreen.updater.boundsLeft, GameScreen.updater.boundsTop, GameScreen.updater.boundsRight, GameScreen.updater.boundsBottom, this.boundsLeft, this.boundsTop, this.boundsRight, this.boundsBottom)) {
                            if (n5 != 0) {
                                this.posX += 6400;
                            }
                            else {
                                this.posX -= 6400;
                            }
                        }
                        this.setState(5);
                    }
                    else if (this.animator.frame == 14) {
                        // Integer division truncates here. For example, decayRate 300 and PALETTE
                        // 50 drain 15 per update, and on the first negative result accum is
                        // clamped to 0 and animation 15 plays once.
                        this.accum -= Actor.decayRate * GameEngine.PALETTE / 1000;
                        if (this.accum < 0) {
                            this.accum = 0;
                            this.animator.play(15, 1);
                        }
                    }
                    else if (this.animator.isAnimFinished()) {
                        this.setState(0);
                    }
                }
                return;
            }
            case 11: {
                if (n == 0) {
                    this.stats[4] = 800;
                    this.resetPose();
                    this.animator.play(12, 1);
                }
                if (n == 1) {
                    // Once the wind-up animation 12 finishes, the slide starts: accum is set to
                    // radius, baseDx to 1, and animation 13 loops.
                    if (this.animator.frame == 12 && this.animator.isAnimFinished()) {
                        this.accum = Actor.radius;
                        this.baseDx = 1;
                        this.animator.play(13, -1);
                        this.clearTimers();
                        this.applyDirection();
                    }
                    // The slide stops into state 12 at the facing limit, or on contact while
                    // moving toward the player, using the same n7 rule as state 7.
                    if ((this.direction == 0 && GameEngine.toTile(this.posX) >= this.stats[2]) || (this.direction != 0 && GameEngine.toTile(this.posX) <= this.stats[0])) {
                        this.setState(12);
                    }
                    else {
                        final boolean boolean1 = GameScreen.overlaps(GameScreen.updater.boundsLeft, GameScreen.updater.boundsTop, GameScreen.updater.boundsRight - GameScreen.updater.boundsLeft, GameScreen.updater.boundsBottom - GameScreen.updater.boundsTop, this.boundsLeft, this.boundsTop, this.boundsRight - this.boundsLeft, this.boundsBottom - this.boundsTop);
                        final int n7 = ((this.velX > 0 && GameScreen.updater.posX - this.posX > 0) || (this.velX < 0 && GameScreen.updater.posX - this.posX < 0)) ? 1 : 0;
                        if (boolean1 && n7 != 0) {
                            this.setState(12);
                        }
                    }
                }
                return;
            }
            case 12: {
                if (n == 0) {
                    this.resetPose();
                    this.animator.play(10, 1);
                }
                // Acts only after the single play of animation 10 finishes. Contact scores against
                // the player and leads to state 9; no contact returns to patrol.
                if (n == 1 && this.animator.frame == 10 && this.animator.isAnimFinished()) {
                    this.resetPose();
                    final boolean boolean2 = GameScreen.overlaps(GameScreen.updater.boundsLeft, GameScreen.updater.boundsTop, GameScreen.updater.boundsRight - GameScreen.updater.boundsLeft, GameScreen.updater.boundsBottom - GameScreen.updater.boundsTop, this.boundsLeft, this.boundsTop, this.boundsRight - this.boundsLeft, this.boundsBottom - this.boundsTop);
                    if (boolean2) {
                        // boundsLeft - boundsRight is the negated width, so >> 1 yields minus half
                        // the width. For a width of 40 that is -20, placing the actor 20 beyond
                        // the player's right edge when facing 1 and 20 beyond its left edge
                        // otherwise, level with the player's top.
                        final int grabX = (this.direction == 1) ? (GameScreen.updater.boundsRight - (this.boundsLeft - this.boundsRight >> 1)) : (GameScreen.updater.boundsLeft + (this.boundsLeft - this.boundsRight >> 1));
                        final int grabY = GameScreen.updater.boundsTop;
                        this.posX = grabX << 8;
                        this.posY = grabY << 8;
                        GameScreen.updater.addScore(1);
                        GameScreen.updater.setState(2);
                        this.setState(9);
                    }
                    else {
                        this.resetState();
                        this.setState(5);
                        this.startAction(0);
                    }
                }
                // When phase 3 runs with pendingState 2, the actor is launched with the same angle
                // choice and speed as state 9 uses on entry.
                if (n == 3 && this.pendingState == 2) {
                    final int n8 = (GameEngine.toTile(this.posX) < this.stats[0]) ? 1 : 0;
                    final int n9 = (GameEngine.toTile(this.posX) > this.stats[2]) ? 1 : 0;
                    int n10;
                    if (n8 == 0 && n9 == 0) {
                        n10 = ((this.direction == 1) ? Actor.angleD : Actor.angleC);
                    }
                    else {
                        n10 = ((n8 != 0) ? Actor.angleD : Actor.angleC);
                    }
                    this.launchAtAngle(n10, Actor.idleDelay);
                }
                break;
            }
            default:
                break;
        }
    }
    /**
     * Runs the current state's phase 3 only for an active actor, and only then calls
     * ActorPool.forceIdle.
     */
    private void checkDeath() {
        if (this.active) {
            this.runState(3);
            ActorPool.forceIdle(this);
        }
    }
    /**
     * A hidden actor gets an all-zero box. Otherwise the box spans 25 either side of the tile x
     * and runs from 20 above the tile y down to it; for a tile position of (100, 300) that is left
     * 75, top 280, right 125, bottom 300.
     */
    final void updateHitBox2() {
        if (this.hidden) {
            Actor.hitBox[3] = (Actor.hitBox[2] = (Actor.hitBox[1] = (Actor.hitBox[0] = 0)));
            return;
        }
        if (this.animator.frame != 7 && this.animator.frame != 8 && this.animator.frame != 9) {
            Actor.hitBox[0] = GameEngine.toTile(this.posX) - 25;
            Actor.hitBox[1] = GameEngine.toTile(this.posY) - 20;
            Actor.hitBox[2] = GameEngine.toTile(this.posX) + 25;
            Actor.hitBox[3] = GameEngine.toTile(this.posY);
        }
        else {
            Actor.hitBox[0] = GameEngine.toTile(this.posX) - 25;
            Actor.hitBox[1] = GameEngine.toTile(this.posY) - 20;
            Actor.hitBox[2] = GameEngine.toTile(this.posX) + 25;
            Actor.hitBox[3] = GameEngine.toTile(this.posY);
        }
    }
    /**
     * Stops motion and then reapplies direction, so any accum and baseDx set just before it are
     * applied.
     */
    private void resetState() {
        this.stopMotion();
        this.applyDirection();
    }
    /**
     * The sight box reaches sightRange ahead on the facing side: rightward for facing 0, leftward
     * otherwise. Its height is twice stats[3] - stats[1] above the feet, because the shift binds
     * after the subtraction; for example stats[1] = 40 and stats[3] = 100 give 120.
     */
    private boolean canSeePlayer() {
        final int sightRange = GameEngine.sightRange;
        final int height = this.stats[3] - this.stats[1] << 1;
        final int left = GameEngine.toTile(this.posX) + ((this.direction == 0) ? 0 : (-sightRange));
        final int top = GameEngine.toTile(this.posY) - height;
        final int right = GameEngine.toTile(this.posX) + ((this.direction == 0) ? sightRange : 0);
        final int bottom = GameEngine.toTile(this.posY);
        return GameScreen.overlaps(GameScreen.updater.boundsLeft, GameScreen.updater.boundsTop, GameScreen.updater.boundsRight - GameScreen.updater.boundsLeft, GameScreen.updater.boundsBottom - GameScreen.updater.boundsTop, left, top, right - left, bottom - top);
    }
    /**
     * Both paths set an 800 countdown and stop the pose. mode2 3 enters the hold state 8 with
     * animation 11 looping; any other mode2 loops frame 7 and stays in the current state, where
     * state 6 counts the 800 down.
     */
    private void chargeAttack() {
        if (Actor.mode2 == 3) {
            this.stats[4] = 800;
            this.resetPose();
            this.animator.play(11, -1);
            this.setState(8);
            return;
        }
        this.stats[4] = 800;
        this.resetPose();
        this.animator.play(7, -1);
    }
}
