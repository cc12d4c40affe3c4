//Actors - is used to defined the sprite,
//or the combination of sprites to use
//also used to store various stats and
//other info about the sprite
class Actor{

    public final static int HEIGHT_LIMIT;
    private long lastActionTime = 0;

    /**
     * Timer for handleAltEvent's state 6: it is reset to 0 on entry and grows by
     * GameEngine.frameTime until it reaches stats[0]. handleEvent's state 3 sets it to 1000 on
     * entry.
     */
    public int elapsed;

    //animations
    public final static int ANIM_STAND;
    public final static int ANIM_WALK;
    public final static int ANIM_RUN;
    public final static int ANIM_JUMP;
    public final static int ANIM_FALL;
    public final static int ANIM_ATTACK;
    public final static int ANIM_CAST;
    public final static int ANIM_BLOCK;
    public final static int brakeRate;

    //static vars
    static int indexA, indexB, startX, startY;
    private static boolean paused;

    /**
     * Scratch box shared by every actor, so it must be filled and read within the same call.
     * updateHitBox3 and fillHitBox store corners (left, top, right, bottom). Handled state 8 reads
     * it after aimAt as x, y, width, height, and treats a negative width or height as no strike
     * this frame.
     */
    static int[] hitBox;
    //this.stats[0] - min x - left boundary in tiles.
    //this.stats[1] - min y - upper boundary in tiles.
    //this.stats[2] - max x - right boundary in tiles.
    //this.stats[3] - max y - lower boundary in tiles
    //this.stats[4] - AI type

    public int mode;
    public int state;
    public boolean active;
    public boolean useAltMode;
    boolean flag;

    /**
     * Launch strength for state 10's effect: horizontal speed is 3/5 of it toward the facing side,
     * vertical speed is -4/5 of it. With 100 that gives velX 60 (or -60) and velY -80.
     */
    private static int attackPower;
    /**
     * Static, so it is shared by all actors. State 2 adds it to the per-type animation base (19,
     * 24 or 29).
     */
    public static int frameIndex;
    public static Actor current;
    /**
     * chaseMode is static, so one actor's chase in state 11 can make another actor take the reset
     * branch (play 0, clearAnim) on its next non-chase frame.
     */
    private static boolean armed, hoverMode, chaseMode;

    /**
     * Speed set for patrol walking in state 6.
     */
    private static int idleSpeed;
    /**
     * Speed set while chasing in state 11.
     */
    private static int offsetB;
    /**
     * Angle handed to GameEngine.lookupTrig by shootProjectile when direction is not 0; leftPower
     * is used when direction is 0.
     */
    private static int offsetC;

    private static int leftPower;

    /**
     * State 9 aim sweep: offsetE is the rate added per 1000 units of frameTime, and offsetF and
     * offsetG are the upper and lower limits. All three are shifted left by 8 to match stats[9].
     */
    private static int offsetE, offsetF, offsetG;
    /**
     * Rows of three moves read by state 11 from index stats[6], where the row start is a random
     * value times 3. Move 0 shoots (it becomes move 1 if the target's boundsLeft is greater), move
     * 1 plays animation 6 and shoots, and move 2 waits 1000 and advances the step.
     */
    private static int[] pathTable;
    static final int[] DIR_OFFSETS;

    int type;
    /**
     * Direction 0 goes with positive velX and direction 1 with negative, as handleAltEvent state 5
     * assigns them. Patrol and range checks compare it against the stats[0]/stats[2] limits.
     */
    int direction;
    int prevY;

    int posX;
    int posY;

    private int codeC;

    int boundsTop;
    int boundsLeft;
    int boundsBottom;
    int boundsRight;
    /**
     * Per-actor values beyond the five listed above: handleEvent uses [5] as a countdown lowered
     * by GameEngine.frameTime, [6] and [7] as the start and step of a move row in pathTable, [8]
     * as the aim sweep direction flag, and [9] as the aim angle shifted left by 8. handleAltEvent
     * instead reads [0] as either -1 or a wait length compared with elapsed.
     */
    int[] stats;
    
    int velX;
    int velY;
    int accum;
    Sprite renderer;
    /**
     * Drives animations through play(id, n); one-shot plays use 1 and are later polled with
     * isFinished, while idle and move plays use -1.
     */
    TileMap animator = null;


    /**
     * Runs the enemy state machine for actor types 40, 41 and 42, switching on state. Event 0 sets
     * a state up and event 1 is the per-frame step that lowers timers by GameEngine.frameTime.
     * Event 3 only affects state 1, and event 2 only affects state 3, where it calls
     * Physics.drawActor. Most states end by calling setState to hand control to another case.
     */
    final void handleEvent(int a) {
        int s = this.state;
        int event = a;
        // When useAltMode is set, event 2 is dispatched on mode instead of state, so the actor can
        // be drawn by another case than the one it runs in.
        if ((event == 2) && this.useAltMode) {
            s = this.mode;
        }
        switch (s) {
            case 0:
                if (event == 0) {
                    playIdleAnim();
                    // Mode 2 starts the actor with a 2000 countdown and action 10. While
                    // isCooling(10) holds in the per-frame step, action 10 is restarted each time
                    // the countdown runs out.
                    if (this.mode == 2) {
                        this.stats[5] = 2000;
                        this.setAnim(10);
                    }
                }
                if (event == 1) {
                    if (isCooling(10)) {
                        this.stats[5] -= GameEngine.frameTime;
                        if (this.stats[5] <= 0) {
                            this.startAction(10);
                        }
                    } else {
                        // choose the behaviour by the AI type
                        if (this.stats[4] == 0) {
                            this.setState(6);
                        } else if (this.stats[4] == 1) {
                            this.setState(7);
                        } else if (this.stats[4] == 2) {
                            this.setState(5);
                        }
                    }
                }
                break;
            case 1:
                if (event == 0) {
                    this.codeC = 0;
                }
                if (event == 1) {
                    tickInactive(this);
                }
                if (event == 3) {
                    this.codeC = 0;
                }
                break;
            case 2:
                if (event == 0) {
                    // Each type has its own animation block: the base is 19, 24 or 29, offset by
                    // the shared frameIndex.
                    if (this.type == 40) {
                        this.animator.play(19 + frameIndex, 1);
                    } else if (this.type == 41) {
                        this.animator.play(24 + frameIndex, 1);
                    } else if (this.type == 42) {
                        this.animator.play(29 + frameIndex, 1);
                    }

                    // Movement is stopped only when the actor is not near the target.
                    if (!this.isNearTarget()) {
                        this.stopMoving();
                    }
                    this.clearAnim();
                }
                if (event == 1) {
                    if (this.animator.isFinished()) {
                        this.setState(0);
                    }
                }
                break;
            case 3:
                if (event == 0) {
                    this.clearAnim();
                    // Physics.tickCountdown handles the per-frame step from here.
                    int i = 1000;
                    this.elapsed = i;
                }
                if (event == 1) {
                    Physics.tickCountdown(this);
                }
                if (event == 2) {
                    Physics.drawActor(this);
                }

                break;
            case 4:
                if (event == 0) {
                    // One-shot animation per type (23, 28 or 33). Physics.checkCollision runs once
                    // on entry, then the actor's own checkCollision runs every frame.
                    if (this.type == 40) {
                        this.animator.play(23, 1);
                    } else if (this.type == 41) {
                        this.animator.play(28, 1);
                    } else if (this.type == 42) {
                        this.animator.play(33, 1);
                    }
                    this.clearAnim();
                    this.setAnim(0);
                    Physics.checkCollision(this);
                }

                if (event == 1) {
                    this.checkCollision(this);
                }
                break;
            case 5:
                if (event == 0) {
                    if (this.type == 40) {
                        this.animator.play(0, 1);
                    } else if (this.type == 41) {
                        this.animator.play(8, 1);
                    } else if (this.type == 42) {
                        this.animator.play(12, 1);
                    }
                }
                if (event == 1) {
                    // Nothing happens in this state until the target is in reach; then canAttack
                    // picks melee (state 8) over the type's ranged attack.
                    if (this.isTouchingTarget()) {
                        if (this.canAttack()) {
                            this.setState(8);
                        } else {
                            this.enterAttackState();
                        }
                    }
                }
                break;

            case 6:
                if (event == 0) {
                    //patrol walking
                    this.playMoveAnim();
                    this.halt();
                    this.setSpeed(idleSpeed);
                    this.stats[5] = 0;
                    // If the actor starts outside its tile range and is still heading further out
                    // (left of stats[0] with direction 1, or right of stats[2] with direction 0),
                    // it is stopped and applyDirection is called.
                    if (((GameEngine.toTile(this.posX) < this.stats[0]) && this.direction == 1)
                            || ((GameEngine.toTile(this.posX) > this.stats[2]) && this.direction == 0)) {
                        this.stopMoving();
                        this.applyDirection();
                    }
                }
                if (event == 1) {
                    // Contact with the target takes priority over patrolling. Unlike state 5 and
                    // state 7, a failed canAttack here leads to state 12 rather than the type's
                    // attack state.
                    if (this.isTouchingTarget()) {
                        if (this.canAttack()) {
                            this.setState(8);
                        } else {
                            this.setState(12);
                        }
                        break;
                    }
                    // A positive stats[5] means the actor is pausing at an edge. When the pause
                    // runs out, walking restarts at idleSpeed with the move animation.
                    if (this.stats[5] > 0) {
                        this.stats[5] -= GameEngine.frameTime;
                        if (this.stats[5] <= 0) {
                            this.stopMoving();
                            this.setSpeed(idleSpeed);
                            this.playMoveAnim();
                        }
                        break;
                    }

                    // Reaching the limit in the current direction starts a 2000 pause. For
                    // example, with stats[2] = 20 and direction 0, a tile x of 20 triggers it.
                    if (this.direction == 0) {
                        if (GameEngine.toTile(this.posX) >= this.stats[2]) {
                            this.stats[5] = 2000;
                            this.clearAnim();
                            this.playIdleAnim();
                            break;
                        }
                    } else if (GameEngine.toTile(this.posX) <= this.stats[0]) {
                        this.stats[5] = 2000;
                        this.clearAnim();
                        this.playIdleAnim();
                        break;
                    }
                }
                break;

            case 7:
                if (event == 0) {
                    //wait
                    this.playIdleAnim();
                    // The wait is a 4000 countdown; each time it runs out the actor is stopped and
                    // the countdown restarts.
                    this.stats[5] = 4000;
                }
                if (event == 1) {
                    //wait
                    if (this.isTouchingTarget()) {
                        if (this.canAttack()) {
                            this.setState(8);
                        } else {
                            this.enterAttackState();
                        }
                        break;
                    }
                    if (this.stats[5] > 0) {
                        this.stats[5] -= GameEngine.frameTime;
                        if (this.stats[5] <= 0) {
                            this.stopMoving();
                            this.stats[5] = 4000;
                        }
                        break;
                    }
                }
                break;

            case 8:
                if (event == 0) {
                    this.clearAnim();
                    if (!this.isNearTarget()) {
                        this.stopMoving();
                    }
                    this.playIdleAnim();
                    // Wind-up of 1000 before the strike. If the target moves more than 50 away in
                    // x during it, the actor returns to state 0.
                    this.stats[5] = 1000;
                }

                if (event == 1) {
                    if (this.stats[5] > 0) {
                        this.stats[5] -= GameEngine.frameTime;
                        if (this.distanceX() > 50) {
                            this.setState(0);
                        } else if (this.stats[5] <= 0) {
                            // Type 40 strikes with animation 7 and type 41 with animation 11; any
                            // other type goes to the aiming state 9 instead.
                            if (this.type == 40) {
                                this.animator.play(7, 1);
                            } else if (this.type == 41) {
                                this.animator.play(11, 1);
                            } else {
                                this.setState(9);
                                break;
                            }
                        }
                        break;
                    }

                    // Once the wind-up is over, the strike lasts until its animation finishes.
                    if (this.animator.isFinished()) {
                        this.setState(0);
                        break;
                    }
                    Actor actor = GameScreen.target;
                    aimAt(this);
                    if ((hitBox[2] < 0) || (hitBox[3] < 0)) {
                        break;
                    }
                    // The target is hit only if it is not already in state 36, which stops one
                    // strike from dealing damage on every frame of overlap. It plays reaction 17
                    // if this actor faces it and 16 otherwise.
                    if ((actor.state != 36) && GameScreen.rectsTouch(hitBox[0], hitBox[1], hitBox[0] + hitBox[2], hitBox[1] + hitBox[3], actor.boundsTop, actor.boundsLeft, actor.boundsBottom, actor.boundsRight)) {
                        actor.setAnim(this.isFacingTarget(actor) ? 17 : 16);
                        actor.setState(36);
                        actor.takeDamage(1);
                    }
                }
                break;

            case 9:
                if (event == 0) {
                    //Aiming state
                    this.clearAnim();
                    this.animator.play(14, -1);
                    this.stats[5] = 200;
                    // stats[9] holds the aim angle shifted left by 8, and stats[8] = 0 means the
                    // angle is rising.
                    this.stats[9] = 0;
                    this.stats[8] = 0;
                    this.startAction(9);
                }

                if (event == 1) {
                    //Aiming
                    if (!isTouchingTarget() && (this.stats[4] != 2)) {
                        this.setState(12);
                        break;
                    }
                    if (this.isCooling(9)) {
                        this.stats[5] -= GameEngine.frameTime;
                        if (this.stats[5] <= 0) {
                            this.stats[5] = 200;
                            this.startAction(9);
                        }
                        break;
                    }
                    // sweep the aim angle up, then back down
                    if (this.stats[8] == 0) {
                        // The angle rises by offsetE per 1000 units of frameTime. For example,
                        // with offsetE = 30 and frameTime = 50, it adds 30*256*50/1000 = 384.
                        // Hitting offsetF clamps the angle and turns the sweep down.
                        this.stats[9] += ((offsetE << 8) * GameEngine.frameTime) / 1000;
                        if (this.stats[9] >= (offsetF << 8)) {
                            this.stats[9] = offsetF << 8;
                            this.stats[8] = 1;
                        }
                    } else {
                        this.stats[9] -= ((offsetE << 8) * GameEngine.frameTime) / 1000;
                        // Reaching offsetG ends the sweep: the angle goes back to 0 and a 3500
                        // countdown starts along with action 9.
                        if (this.stats[9] <= (offsetG << 8)) {
                            this.stats[9] = 0;
                            this.stats[8] = 0;
                            this.stats[5] = 3500;
                            this.setAnim(9);
                        }
                    }
                    int i = 0;
                    int i1 = 0;
                    // The angle is converted with the same GameEngine.toTile used for positions,
                    // then bucketed at 10 and 30 degrees of fullTurn either way to pick animations
                    // 14 to 18.
                    i1 = GameEngine.toTile(this.stats[9]);
                    if (i1 > ((30 * GameEngine.fullTurn) / 360)) {
                        this.animator.play(16, -1);
                    } else if (i1 > ((10 * GameEngine.fullTurn) / 360)) {
                        this.animator.play(15, -1);
                    } else if (i1 < (-((30 * GameEngine.fullTurn) / 360))) {
                        this.animator.play(18, -1);
                    } else if (i1 < (-((10 * GameEngine.fullTurn) / 360))) {
                        this.animator.play(17, -1);
                    } else {
                        this.animator.play(14, -1);
                    }
                    i = i1;
                    // Adds wrapTurn until the angle is non-negative before it is used as a
                    // lookupTrig index.
                    for (; i < 0; i += GameEngine.wrapTurn) {
                    }
                    this.stats[5] -= GameEngine.frameTime;
                    if (this.stats[5] <= 0) {
                        // Adding 200 rather than resetting keeps one shot every 200 of frameTime
                        // even when a frame overshoots. The shot's direction comes from lookupTrig
                        // of the angle and of halfTurn minus it, scaled by 64 and mirrored when
                        // facing is 2.
                        this.stats[5] += 200;
                        int[] boxPoint = GameScreen.findTarget(this.animator, GameEngine.toTile(this.posX), GameEngine.toTile(this.posY));
                        if (boxPoint != null) {
                            int nDirection = this.animator.getDirection() == 2 ? -1 : 1;
                            int velX = nDirection * GameEngine.lookupTrig(i) * 64;
                            int velY = -(GameEngine.lookupTrig(GameEngine.halfTurn - i) * 64);
                            GameScreen.spawnEffect(GameScreen.spriteTable[15], 5, 1, boxPoint[0] << 8, boxPoint[1] << 8, velX, velY, 1);
                        }
                    }
                }
                break;
            case 10:
                if (event == 0) {
                    this.clearAnim();
                    this.animator.play(10, 1);
                    this.startAction(8);
                }
                if (event == 1) {
                    // The checks run in priority order: lost contact (except AI type 2), then
                    // melee, then animation end, then cooldown. Only when all of them pass is an
                    // effect launched, and setAnim(8) then follows.
                    if (!isTouchingTarget() && (this.stats[4] != 2)) {
                        this.setState(12);
                        break;
                    }

                    if (this.canAttack()) {
                        this.setState(8);
                        break;
                    }

                    if (this.animator.isFinished() && (this.stats[4] != 2)) {
                        this.setState(0);
                        break;
                    }

                    if (this.isCooling(8)) {
                        break;
                    }

                    int[] boxPoint = GameScreen.findTarget(this.animator, GameEngine.toTile(this.posX), GameEngine.toTile(this.posY));
                    if (boxPoint != null) {
                        int nDirection = this.direction == 0 ? 1 : -1;
                        int velX = (attackPower * nDirection) * 3 / 5;
                        // The negation applies before the shift, so this gives -4*attackPower/5.
                        int velY = (-attackPower << 2) / 5;
                        GameScreen.spawnEffect(this.renderer, 4, 34, boxPoint[0] << 8, boxPoint[1] << 8, velX, velY, 1, 1);
                        this.setAnim(8);
                    }
                }
                break;
            case 11: {
                int rnd = 0;
                if (event == 0) {
                    this.clearAnim();
                    this.animator.play(0, -1);
                    this.stats[5] = 0;
                    // Setting stats[6] and stats[7] to -1 marks that no move row is chosen yet.
                    this.stats[7] = -1;
                    this.stats[6] = -1;
                }
                if (event == 1) {
                    if (!this.isTouchingTarget() && (this.stats[4] != 2)) {
                        this.setState(12);
                        break;
                    }

                    if (this.canAttack()) {
                        this.setState(8);
                        break;
                    }

                    // A positive stats[5] is a pause between moves; nothing else runs until it
                    // runs out.
                    if (this.stats[5] > 0) {
                        this.stats[5] -= GameEngine.frameTime;
                        break;
                    }

                    // pick a new row of moves from the path table
                    if (this.stats[6] == -1) {
                        rnd = GameEngine.randomRange(0, 5);
                        // Picks a row start that is a multiple of 3. For example, a random value
                        // of 2 selects pathTable[6..8].
                        this.stats[6] = rnd * 3;
                        this.stats[7] = 0;
                    }

                    Actor ref = this;
                    Actor ref1 = GameScreen.target;
                    int nTileX = GameEngine.toTile(ref1.posX);
                    int selfTileX = GameEngine.toTile(ref.posX);

                    // Tests whether the target's bounds fall inside the rectangle spanned by
                    // stats[0..3].
                    boolean isOverlapNew = GameScreen.overlaps(
                            ref.stats[0],
                            ref.stats[1],
                            ref.stats[2] - ref.stats[0],
                            ref.stats[3] - ref.stats[1],
                            ref1.boundsTop,
                            ref1.boundsLeft,
                            ref1.boundsBottom - ref1.boundsTop,
                            ref1.boundsRight - ref1.boundsLeft);

                    // Squared tile distance in x, so the 14400 threshold below means more than 120
                    // apart.
                    int distX = (nTileX - selfTileX) * (nTileX - selfTileX);

                    // When the target is outside the box and far away, the actor chases instead of
                    // running its move row.
                    boolean isSweet = !isOverlapNew && distX > 14400;
                    if (isSweet) {
                        // Animations 1, 9 and 13 are the move animations from playMoveAnim, so
                        // speed and animation are not restarted on every frame of a chase.
                        if ((ref.animator.animId != 1) && (ref.animator.animId != 9) && (ref.animator.animId != 13)) {
                            ref.setSpeed(offsetB);
                            ref.playMoveAnim();
                        }

                        // Leaving the tile range while heading outward turns the actor around and
                        // sends it back to patrol in state 6.
                        if (((GameEngine.toTile(ref.posX) < ref.stats[0]) && ref.direction == 1) || ((GameEngine.toTile(ref.posX) > ref.stats[2]) && ref.direction == 0)) {
                            ref.stopMoving();
                            ref.applyDirection();
                            ref.setState(6);
                        }
                        chaseMode = true;
                        break;
                    }
                    if (chaseMode) {
                        ref.animator.play(0, -1);
                        ref.clearAnim();
                        chaseMode = false;
                    }

                    int animId = ref.animator.animId;
                    // Animations 0 and 5 are the resting poses after a move, so only then is the
                    // next move of the row started.
                    if (animId == 0 || animId == 5) {
                        int pathStart = ref.stats[6];
                        int pathStep = ref.stats[7];
                        int move = pathTable[pathStart + pathStep];
                        int targetBoundsLeft = GameScreen.target.boundsLeft;
                        // A 0 move turns into move 1 when the target's boundsLeft is greater than
                        // this actor's.
                        if ((move == 0) && (targetBoundsLeft > ref.boundsLeft)) {
                            move = 1;
                        }
                        int chosenMove = move;
                        if (move != 0) {
                            if (chosenMove == 1) {
                                ref.animator.play(6, 1);
                            } else if (chosenMove == 2) {
                                ref.stats[5] = 1000;
                                ref.stats[7]++;
                            }
                        } else {
                            ref.animator.play(2, 1);
                        }
                        ref.startAction(8);
                    } else if (animId == 2) {
                        if (!ref.isCooling(8)) {
                            ref.shootProjectile();
                        }

                        if (ref.animator.isFinished()) {
                            ref.animator.play(0, -1);
                            ref.stats[5] = 500;
                            ref.stats[7]++;
                        }
                    } else if (animId == 6) {
                        if (!ref.isCooling(8)) {
                            ref.shootProjectile();
                        }

                        if (ref.animator.isFinished()) {
                            ref.animator.play(5, -1);
                            ref.stats[5] = 500;
                            ref.stats[7]++;
                        }
                    }

                    // After three steps the row is cleared, and a 2000 pause comes before a new
                    // row is picked.
                    if (ref.stats[7] == 3) {
                        ref.stats[7] = -1;
                        ref.stats[6] = -1;
                        ref.stats[5] = 2000;
                    }
                }
                break;
            }

            case 12:
                if (event == 0) {
                    this.clearAnim();
                    if (this.type == 40) {
                        this.animator.play(37, 1);
                    } else if (this.type == 41) {
                        this.animator.play(38, 1);
                    } else if (this.type == 42) {
                        this.animator.play(39, 1);
                    }
                    this.stats[5] = 3000;
                }
                if (event == 1) {
                    // The actor re-engages only after its per-type animation (37, 38 or 39) has
                    // finished and it touches the target. Otherwise the 3000 countdown returns it
                    // to state 0.
                    if (((this.animator.animId == 37) || (this.animator.animId == 39) || (this.animator.animId == 38)) && (this.animator.isFinished())) {

                        if (this.isTouchingTarget()) {
                            if (this.canAttack()) {
                                this.setState(8);
                            } else {
                                this.enterAttackState();
                            }
                        }
                    }
                    this.stats[5] -= GameEngine.frameTime;
                    if (this.stats[5] <= 0) {
                        this.setState(0);
                    }
                }
                break;
        }
    }

    /**
     * For active actors, sends event 3 to the current state and then calls Physics.forceIdle.
     */
    private void refreshIfNeeded() {
        if (this.active) {
            Actor actor = this;
            actor.handleEvent(3);
            Physics.forceIdle(actor);
        }
    }

    /**
     * Writes corners into the shared hitBox: 9 to each side of the tile x, up to 42 above the tile
     * y, or 24 above while animation 5 or 6 plays. For a tile position of (100, 200) it stores 91,
     * 158, 109, 200.
     */
    final void updateHitBox3() {

        if ((this.animator.animId != 6)
                && (this.animator.animId != 5)) {
            hitBox[0] = GameEngine.toTile(this.posX) - 9;
            hitBox[1] = GameEngine.toTile(this.posY) - 42;
            hitBox[2] = GameEngine.toTile(this.posX) + 9;
            hitBox[3] = GameEngine.toTile(this.posY);
        } else {
            hitBox[0] = GameEngine.toTile(this.posX) - 9;
            hitBox[1] = GameEngine.toTile(this.posY) - 24;
            hitBox[2] = GameEngine.toTile(this.posX) + 9;
            hitBox[3] = GameEngine.toTile(this.posY);
        }
    }

    /**
     * Maps type to its ranged attack: 40 to state 11, 41 to state 10, and 42 to state 9. Other
     * types stay in their current state.
     */
    private void enterAttackState() {
        if (this.type == 40) {
            this.setState(11);
        } else if (this.type == 41) {
            this.setState(10);
        } else if (this.type == 42) {
            this.setState(9);
        }
    }

    /**
     * Each type's animation block starts at 0, 8 or 12; idle is the first entry, and playMoveAnim
     * uses the next one (1, 9 or 13).
     */
    private void playIdleAnim() {
        if (this.type == 40) {
            this.animator.play(0 + (1 * 0), -1);
        } else if (this.type == 41) {
            this.animator.play(0 + (2 * 4), -1);
        } else if (this.type == 42) {
            this.animator.play(0 + (3 * 4), -1);
        }
    }

    private void playMoveAnim() {
        if (this.type == 40) {
            this.animator.play(0 + (1 * 1), -1);
        } else if (this.type == 41) {
            this.animator.play(0 + (2 * 4) + 1, -1);
        } else if (this.type == 42) {
            this.animator.play(0 + (3 * 4) + 1, -1);
        }
    }

    private boolean canAttack() {
        // Melee needs all three: an x distance of at most 50, being near the target or cooling 2
        // or 3, and a target that is not in state 36 or 3.
        if (distanceX() > 50) {
            return false;
        }
        if (!isNearTarget() && !isCooling(3) && !isCooling(2)) {
            return false;
        }
        if ((GameScreen.target.state != 36) && (GameScreen.target.state != 3)) {
            return true;
        }
        return false;
    }

    private boolean isTouchingTarget() {
        // Actors outside the view never count as touching.
        if (!GameScreen.isInView(this.boundsTop, this.boundsLeft, this.boundsBottom, this.boundsRight)) {
            return false;
        }
        // The actor's box is widened by 100 along its first coordinate, backward when direction is
        // 1 and forward otherwise. For example, with a start of 300 and an end of 330, direction 1
        // covers 200 to 330 and direction 0 covers 300 to 430.
        return GameScreen.overlaps(GameScreen.target.boundsTop,
                GameScreen.target.boundsLeft,
                GameScreen.target.boundsBottom - GameScreen.target.boundsTop,
                GameScreen.target.boundsRight - GameScreen.target.boundsLeft,
                this.direction == 1 ? this.boundsTop - 100 : this.boundsTop,
                this.boundsLeft,
                this.boundsBottom - this.boundsTop + 100,
                this.boundsRight - this.boundsLeft);
    }

    private void shootProjectile() {
        int[] boxPoint = GameScreen.findTarget(this.animator, GameEngine.toTile(this.posX), GameEngine.toTile(this.posY));
        if (boxPoint != null) {
            int dir = this.direction == 0 ? leftPower : offsetC;
            int dist = distanceX();
            // speed grows with the distance, clamped to 50..240
            int factor = dist < 50 ? 50 : dist > 240 ? 240 : dist;
            factor -= 50;
            factor *= 64;
            factor /= 190;
            factor += 64;
            int velX = factor * GameEngine.lookupTrig(dir);
            int velY = factor * GameEngine.lookupTrig(GameEngine.halfTurn - dir);
            GameScreen.spawnEffect(this.renderer, 3, 36, boxPoint[0] << 8, boxPoint[1] << 8, velX, velY, 1);
            this.setAnim(8);
        }
    }

    /**
     * A second state machine over the same state field for another kind of actor. A stats[0] of -1
     * makes it rearm in place (animations 0 and 1); any other value makes it use animations 3 and
     * 4 and go through a timed wait in state 6 before returning.
     */
    final void handleAltEvent(int a) {
        int s = this.state;
        int event = a;
        if ((event == 2) && this.useAltMode) {
            s = this.mode;
        }
        switch (s) {
            case 0:
                if (event == 0) {
                    // Mode 5 starts with a one-shot animation 2 instead of the resting animation.
                    if (this.mode != 5) {
                        if (this.stats[0] == -1) {
                            this.animator.play(0, -1);
                        } else {
                            this.animator.play(3, -1);
                        }

                    } else {
                        this.animator.play(2, 1);
                    }
                }

                if (event == 1) {
                    if (this.animator.isFinished()) {
                        if (this.stats[0] == -1) {
                            this.animator.play(0, -1);
                        } else {
                            this.animator.play(3, -1);
                        }
                    }

                    Actor actor = GameScreen.target;
                    GameScreen.fillHitBox(this.animator, GameEngine.toTile(this.posX),
                            GameEngine.toTile(this.posY),
                            0,
                            hitBox);
                    int[] b = Actor.hitBox;
                    if (GameScreen.overlaps(actor.boundsTop, actor.boundsLeft, actor.boundsBottom - actor.boundsTop,
                            actor.boundsRight - actor.boundsLeft, b[0], b[1], b[2] - b[0], b[3] - b[1])) {
                        // Triggers when the target overlaps this actor's animation box and either
                        // was not below it and is not rising, or is in state 0 or 5. The && binds
                        // tighter than the two ||.
                        if ((actor.prevY <= this.posY) && (actor.velY >= 0) || (actor.state == 0) || (actor.state == 5)) {
                            if (this.stats[0] == -1) {
                                this.animator.play(1, 1);
                            } else {
                                this.animator.play(4, 1);
                            }

                            this.setState(5);
                        }
                    }
                }
                break;
            case 5:

                if (event == 0) {
                    // The target's reaction starts on entry; it is launched only when this actor's
                    // animation finishes.
                    GameScreen.target.setAnim(15);
                }

                if (event == 1) {
                    if (this.animator.isFinished()) {
                        if (this.stats[0] == -1) {
                            this.setState(0);
                        } else {
                            this.setState(6);
                        }

                        // velX is cleared before setState(7) and Physics.resetCooldown, and this
                        // actor's velocity is copied only after them, so the target ends with
                        // exactly that velocity.
                        GameScreen.target.velX = 0;
                        GameScreen.target.startAction(15);
                        GameScreen.target.setState(7);
                        GameScreen.target.renderOverlay();
                        Physics.resetCooldown(GameScreen.target);
                        // hand this actor's velocity over to the target
                        GameScreen.target.velX = this.velX;
                        GameScreen.target.velY = this.velY;
                        GameScreen.target.accum = 0;

                        // Facing follows the copied velocity: positive x gives direction 0 with
                        // facing 0, negative gives direction 1 with facing 2, and zero leaves
                        // facing as it was.
                        if (GameScreen.target.velX > 0) {
                            GameScreen.target.direction = 0;
                            GameScreen.target.animator.setFacing(0);
                        } else if (GameScreen.target.velX < 0) {
                            GameScreen.target.direction = 1;
                            GameScreen.target.animator.setFacing(2);
                        }
                        GameScreen.target.animator.play(10, 1);
                        GameScreen.target.startAction(7);
                        GameScreen.setScreenState(1, 0, 1, 2);
                    }
                }

                break;
            //state time wait
            case 6:
                if (event == 0) {
                    this.elapsed = 0;
                    this.animator.play(5, 1);
                }
                if (event == 1) {
                    this.elapsed += GameEngine.frameTime;
                    // With stats[0] = 1500, the actor stays here until 1500 of frameTime has
                    // passed, then plays animation 6 in state 7 and rearms in state 0.
                    if (this.elapsed >= this.stats[0]) {
                        this.setState(7);
                    }
                }
                break;
            case 7:
                if (event == 0) {
                    this.animator.play(6, 1);
                }
                if (event == 1) {
                    if (this.animator.isFinished()) {
                        this.setState(0);
                    }
                }
                break;
        }
    }

    /**
     * Sets stats[1], the upper tile boundary used with stats[0..3].
     */
    final void setMinY(int a) {
        stats[1] = a;
    }

}
