/**
 * Runs one actor as a state machine with a repeating attack cycle. runState(i) picks the branch
 * from state, or from mode when i is 2 and useAltMode is set, and i selects the call kind: 0 on
 * entry, 1 each tick, 2 to render, 3 on leaving. The cycle runs 8 to 7 to 0, then to 6 or 9, then
 * back to 8 through 5 or directly. State 7 moves the actor to a corner through setSpawnPoint,
 * which sets armed and lastByte. State 9 reads those static fields to draw a beam in render, store
 * its endpoints, and hit GameScreen.levelUpdater with it on the next tick.
 */
class Actor {

    public static final int ANIM_STAND; public static final int HEIGHT_LIMIT; public static final int ANIM_WALK;
    public static final int ANIM_DIE; public static final int brakeRate;
    public static final int ANIM_PUSH;

    public static int controlMode;

    boolean hidden = false;
    private long timestamp = 0L;
    public int elapsed;

    static int[] hitboxes;

    /**
     * state picks the runState branch for every call kind; mode replaces it only for render calls
     * while useAltMode is set.
     */
    public int mode; public int state;
    /**
     * stepControl does nothing unless active is true.
     */
    public boolean active; public boolean useAltMode;

    static final int DEFAULT_FRAMES;
    /**
     * Decides where state 2 goes after animation 17 ends: state 0 when set, state 8 otherwise.
     */
    private static boolean invincible = false;

    public static final int[] PIXEL_OFFSETS;
    public static Actor current;

    /**
     * setSpawnPoint sets this true for spawn points 0 and 1, whose Y is stats[6], and false for 2
     * and 3, whose Y is stats[7]. State 0 enters state 6 only when it is false, and state 9 adds 2
     * to its charge and fire animation ids when it is false.
     */
    private static boolean armed;
    /**
     * Bit flags from setSpawnPoint: 0x04 means X came from stats[8] and 0x08 from stats[9]; 0x01
     * means Y came from stats[6] and 0x02 from stats[7]. State 9 render uses them to aim the beam
     * at the opposite column or row.
     */
    private static byte lastByte;

    /**
     * Passed to setPendingStep when state 6 starts its looping animation.
     */
    private static int health2;
    /**
     * When true on entry to state 5, it sets levelUpdater to state 2, and levelUpdater takes 1
     * damage when animation 3 ends; states 6 and 9 set it true only when testBits(8) interrupts
     * them.
     */
    private static boolean enabled2;

    /**
     * Beam step in state 9: 0 is horizontal, 1 diagonal, 2 vertical. It goes up by one each time a
     * fire animation other than 12 or 14 finishes.
     */
    private static int power;

    private static int[] colors; // line colours of the beam drawn in state 9
    /**
     * Its length sets how many offset line pairs the beam draws, so colors needs at least as many
     * entries.
     */
    private static int[] cachedPath;

    // endpoints of the beam, -1 while no beam is active
    private static int indexC;
    private static int indexD;
    private static int indexE;
    private static int indexF;

    /**
     * Set once the beam has damaged levelUpdater, so one beam deals at most one hit; it is cleared
     * together with the endpoints.
     */
    private static boolean flagB;

    static final int[] DIR_OFFSETS;

    /**
     * A value of 1 mirrors the X of the frame offset when the beam origin is computed.
     */
    int direction;

    int prevX; // position prev. val
    int prevY;
    int posX; // current pos
    int posY;
    /**
     * Cleared on entering and on leaving state 1.
     */
    private int codeC;

    int boundsTop; // bounding box
    int boundsLeft;
    int boundsBottom;
    int boundsRight;

    // Stats
    //  4 - delay/counter of the current state
    //  6..9 - spawn point coordinates
    int[] stats;

    int velX;
    int velY;

    Sprite renderer;

    /**
     * runState and drawSprite call into this without a null check, so it must be assigned before
     * either is used.
     */
    TileMap animator = null;

    /**
     * Each call does only the work for one call kind of the current state; setState and setPhase
     * calls inside a branch switch the state for later calls.
     */
    final void runState(int i)
    {
        int s;

        // Render calls can follow a different branch from update calls this way.
        if (i == 2 && useAltMode)  // this.useAltMode => phase val.
            s = mode;
        else
            s = state;

        switch (s)
        {
            case 0:
                if (i == 0) // init
                {
                    if (testBits(1))
                        resetTimers();
                    animator.play(0, -1);
                    // stats[4] is the state's countdown; each tick subtracts GameEngine.frameTime
                    // from it.
                    stats[4] = 1000;
                    setPhase(8);
                }

                if (i == 1) // tick (vars update)
                {
                    stats[4] -= GameEngine.frameTime;

                    if (stats[4] <= 0)
                    {
                        // Compares only the vertical distance in cells: for example, the actor at
                        // cell 40 and levelUpdater at cell 130 give 90, which is under 100.
                        boolean col = Math.abs(GameEngine.toCell(posY) - GameEngine.toCell(GameScreen.levelUpdater.posY)) < 100;

                        // Close vertically and not armed leads to state 6; everything else,
                        // including every armed spawn, leads to the beam in state 9.
                        if (col && !armed) {
                            setState(6);
                        } else
                            setState(9);
                    }
                }
                break;
            case 1:
                if (i == 0)
                {
                    codeC = 0;
                }

                if (i == 1) // tick (vars update)
                {
                    updateIdle(this);
                }

                // Leaving state 1 starts the spawn step in state 7.
                if (i == 3)
                {
                    codeC = 0;
                    setState(7);
                }
                break;
            case 2:
                if (i == 0) // init
                {
                    animator.play(17, 1);
                    resetTimers();
                }

                if (i == 1) // tick (vars update)
                {
                    if (this.animator.isFinished())
                        if (!invincible)
                            setState(8);
                        else setState(0);
                }
                break;
            case 3:
                if (i == 0)
                {
                    animator.play(2, 1);
                    resetTimers();
                    elapsed = 1000;
                }

                if (i == 1) // tick (vars update)
                {
                    // Plays animation 2 once, then switches to looping animation 0 for the rest of
                    // the state.
                    if (animator.animId == 2 && this.animator.isFinished())
                    {
                        animator.play(0, -1);
                    }
                    Physics.tickCountdown(this);
                }

                if (i == 2) // render
                {
                    Physics.drawActor(this);
                }

                if (i == 3)
                {
                    setState(8);
                }
                break;
            case 4:
                if (i == 0)
                {
                    animator.play(18, 1);
                    resetTimers();
                    // Entering state 4 sets levelUpdater's phase to 20, clears current and runs
                    // the collision check once.
                    GameScreen.levelUpdater.setPhase(20);
                    current = null;
                    Physics.checkCollision(this);
                }

                if (i == 1) // tick (vars update)
                {
                    checkContact(this);
                    // When animation 18 ends, the screen is finished and screen 23 is requested.
                    if (this.animator.isFinished())
                    {
                        GameScreen.finishScreen();
                        ScreenManager.requestScreen(23);
                    }
                }
                break;
            case 5:
                if (i == 0)
                {
                    resetTimers();
                    animator.play(3, 1);
                    // Integer division truncates toward zero, so 7 becomes 1 and -7 becomes -1.
                    velX /= 4;
                    // levelUpdater gets the reduced velocity and a zero delay unless its
                    // testBits(1) holds, in which case it is stopped.
                    if (!GameScreen.levelUpdater.testBits(1))
                    {
                        GameScreen.levelUpdater.velX = velX;
                        GameScreen.levelUpdater.velY = velY;
                        GameScreen.levelUpdater.setDelay(0);

                    }
                    else
                    {
                        GameScreen.levelUpdater.velX = 0;
                        GameScreen.levelUpdater.velY = 0;
                    }
                    if (enabled2)
                    {
                        GameScreen.levelUpdater.setState(2);
                    }

                    setPhase(8);
                }

                if (i == 1)
                {
                    if (this.animator.isFinished())
                    {
                        // Damage is dealt only on entries caused by testBits(8) in state 6 or 9,
                        // since only those set enabled2.
                        if (enabled2)
                        {
                            GameScreen.levelUpdater.takeDamage(1);
                        }

                        setState(8);
                    }
                }

                if (i == 3)
                {
                    // Clearing on exit keeps a later entry into state 5 from dealing damage unless
                    // enabled2 is set again.
                    enabled2 = false;
                }
                break;
            case 6:
                if (i == 0)
                {
                    resetTimers();
                    animator.play(2, 1);
                    setPhase(8);
                    enabled2 = false;

                }
                if (i == 1) // tick (vars update)
                {
                    if (this.animator.isFinished())
                    {
                        // Runs once: after intro animation 2 it switches to looping animation 1,
                        // so this test fails from then on, and it opens a 3000 window.
                        if (animator.animId == 2)
                        {
                            animator.play(1, -1);
                            setPendingStep(health2);
                            setDelay(6);
                            stats[4] = 3000;
                        }
                    }

                    // While animation 1 loops, testBits(8) sends the actor to state 5 with damage
                    // enabled, and running out of the window sends it there without.
                    if (animator.animId == 1)
                    {
                        if (testBits(8))
                        {
                            setState(5);
                            setPhase(8);
                            enabled2 = true;
                        }

                        stats[4] -= GameEngine.frameTime;
                        if (stats[4] <= 0)
                        {
                            setState(5);
                            setPhase(8);
                            enabled2 = false;
                        }
                    }
                }
                break;
            case 7:
                if (i == 0) // init
                {
                    stats[4] = 2000; // delay define
                    // setSpawnPoint handles 0 to 3; any other value leaves position, armed and
                    // lastByte unchanged.
                    int p = GameEngine.randomRange(0, 4);

                    this.setSpawnPoint(p);

                    // take the next spawn point when this one lies within 100 px of levelUpdater
                    int dx = GameEngine.toCell(GameScreen.levelUpdater.posX) - GameEngine.toCell(this.posX);
                    int dy = GameEngine.toCell(GameScreen.levelUpdater.posY) - GameEngine.toCell(this.posY);

                    // Squared distance avoids a square root: dx 60 and dy 80 give 3600 + 6400 =
                    // 10000, which is within the limit, so the next point is taken.
                    int dist = dx*dx + dy*dy;
                    if (dist <= 100*100)
                    {
                        // Wraps 3 back to 0. There is only one retry, so the next point is used
                        // even if it is also close.
                        p++;
                        if (p > 3) p = 0;
                        this.setSpawnPoint(p);
                    }
                    animator.play(19, -1);
                    // Sets the previous position to the new spawn point.
                    prevX = posX;
                    prevY = posY;
                }

                if (i == 1) // tick
                {
                    // Animation 19 loops until the 2000 countdown ends. Then levelUpdater's phase
                    // is set to 21 and animation 16 plays once. On later ticks the animId is 16,
                    // so the state waits for it to finish and goes to state 0.
                    if (animator.animId == 19)
                    {
                        stats[4] -= GameEngine.frameTime;
                        if (stats[4] <= 0)
                        {
                            GameScreen.levelUpdater.setPhase(21);
                            animator.play(16, 1);
                        }
                    }
                    else if (this.animator.isFinished())
                    {
                        setState(0);
                    }
                }

                if (i == 3)
                {
                    setPhase(6);
                }
                break;
            case 8:
                if (i == 0)
                {
                    // Plays animation 15 once, then state 7 picks a new spawn point.
                    animator.play(15, 1);
                    setDelay(6);
                }

                if (i == 1) // tick (vars update)
                {
                    if (this.animator.isFinished())
                    {
                        setState(7);       // loop spawn process...
                    }
                }
                break;
            case 9:
                if (i == 0)
                {
                    resetTimers();
                    animator.play(4, 1);
                    // Starting a beam resets power and clears the endpoints, so no hit test runs
                    // until render computes new ones.
                    power = 0;
                    indexC = -1;
                    indexD = -1;
                    indexE = -1;
                    indexF = -1;
                    setPhase(8);
                    flagB = false;
                }

                if (i == 1)
                {
                    // testBits(8) interrupts the beam at any point and goes to state 5 with damage
                    // enabled.
                    if (testBits(8))
                    {
                        setState(5);
                        setPhase(8);
                        enabled2 = true;

                        return;
                    }
                    // Animation 4 winds up; when it ends, charge animation 5 starts with a 500
                    // countdown. The return skips the hit test during the wind-up.
                    if (animator.animId == 4)
                    {
                        if (this.animator.isFinished())
                        {
                            animator.play(5, 1);
                            stats[4] = 500;
                        }
                        return;
                    }
                    // Charge animations 5 to 9 wait out the countdown once they finish. Fire
                    // animation 10 follows charge 5; otherwise the id is 10 + power + shift.
                    // Unarmed, the sequence is 5, 10, 8, 13, 9, 14; armed, it is 5, 10, 6, 11, 7,
                    // 12.
                    if (animator.animId >= 5 && animator.animId <= 9)
                    {
                        if (this.animator.isFinished())
                        {
                            stats[4] -= GameEngine.frameTime;
                            if (stats[4] <= 0)
                            {
                                if (animator.animId == 5)
                                {
                                    animator.play(10, 1);

                                }
                                else
                                {
                                    int shift = !armed ? 2 : 0;
                                    animator.play(10 + power + shift, 1);
                                }
                                // reset to unready state
                                indexC = -1;
                                indexD = -1;
                                indexE = -1;
                                indexF = -1;
                                flagB = false;
                            }
                        }
                    }
                    if (animator.animId >= 10 && animator.animId <= 14)
                    {
                        if (this.animator.isFinished())
                        {
                            // Fire animations 12 and 14 end the beam cycle in state 8; the others
                            // raise power and start the next charge with a fresh 500 countdown.
                            if (animator.animId != 14 && animator.animId != 12)
                            {
                                power++;
                                stats[4] = 500;
                                int shift = !armed ? 2 : 0;
                                animator.play(5 + power + shift, 1);
                            } else
                            {
                                setState(8);

                                return;
                            }
                        }
                    }

                    // Endpoints come from the latest render call, so hits are only tested after a
                    // charge frame has been drawn.
                    if (indexC != -1 && !flagB)
                    {
                        // When levelUpdater's box is at most 1 wide, its right edge is taken as
                        // left + 20 for the overlap test.
                        int w = GameScreen.levelUpdater.boundsRight - GameScreen.levelUpdater.boundsLeft > 1 ?
                        GameScreen.levelUpdater.boundsRight : GameScreen.levelUpdater.boundsLeft + 20;
                        if (GameScreen.overlaps(GameScreen.levelUpdater.boundsTop, GameScreen.levelUpdater.boundsLeft,
                                GameScreen.levelUpdater.boundsBottom, w, indexC, indexD, indexE, indexF))
                        {
                            GameScreen.levelUpdater.takeDamage(1);
                            GameScreen.levelUpdater.setState(2);
                            flagB = true;
                        }
                    }
                }

                if (i == 2) // render
                {
                    // The beam is computed and drawn only while a finished charge animation still
                    // has countdown left.
                    if (this.animator.animId >= 5 && this.animator.animId <= 9)
                        if (this.animator.isFinished() && stats[4] >= 0)
                        {
                            int[] offsets = this.renderer.frameOffsets(this.animator.frameIndex()); // get rendered origin coord
                            if (offsets != null)
                            {
                                if (this.direction == 1)
                                    offsets[0] = -offsets[0];
                                // Converts the cell position plus the frame offset into draw
                                // coordinates by subtracting TileMap.tiles[0][12] in X and
                                // tileOffsetY(0) in Y.
                                int x1 = GameEngine.toCell(this.posX) + offsets[0] - TileMap.tiles[0][12];
                                int y1 = GameEngine.toCell(this.posY) + offsets[1] - TileMap.tileOffsetY(0);
                                int x2 = 0;

                                // For power 0 and 1 the beam ends at the other column: from
                                // stats[8] (bit 0x04) it reaches stats[9], otherwise stats[8]. For
                                // power 2 it stays at x1, so the beam is vertical.
                                if ((this.lastByte & 0x04) == 4)
                                {
                                    if (power == 0 || power == 1)
                                        x2 = GameEngine.toCell(this.stats[9]) - TileMap.tiles[0][12];
                                    else x2 = x1;
                                }
                                else
                                {
                                    if (power == 0 || power == 1)
                                        x2 = GameEngine.toCell(this.stats[8]) - TileMap.tiles[0][12];
                                    else
                                    x2 = x1;
                                }

                                int y2 = 0;
                                // For power 1 and 2 the beam ends at the other row: from stats[6]
                                // (bit 0x01) it reaches stats[7], otherwise stats[6]. For power 0
                                // it stays at y1, so the beam is horizontal.
                                if ((this.lastByte & 0x01) == 1)
                                {
                                    if (power == 2 || power == 1)
                                        y2 = GameEngine.toCell(this.stats[7]) - TileMap.tileOffsetY(0);
                                    else y2 = y1;
                                }
                                else
                                    if (power == 2 || power == 1)
                                        y2 = GameEngine.toCell(this.stats[6]) - TileMap.tileOffsetY(0);
                                    else
                                    y2 = y1;

                                // renew
                                indexC = x1 + TileMap.tiles[0][12];
                                indexD = y1 + TileMap.tileOffsetY(0);
                                indexE = x2 + TileMap.tiles[0][12];
                                indexF = y2 + TileMap.tileOffsetY(0);
                                // Each spread index draws a pair of lines at +spread and -spread
                                // in colors[spread], widening the beam on both sides.
                                for (int spread = 0; spread < cachedPath.length; spread++)
                                {
                                    if (!(this.stats[4] >= 250 - cachedPath[spread] || this.stats[4] <= 250 + cachedPath[spread]))
                                        continue;

                                    // The horizontal beam is widened vertically, and the vertical
                                    // beam at power 2 horizontally.
                                    if (power == 0)
                                    {
                                        GameEngine.canvas.setColor(colors[spread]);
                                        GameEngine.drawLine(x1, y1 + spread, x2, y2 + spread);
                                        GameEngine.drawLine(x1, y1 - spread, x2, y2 - spread);
                                    }

                                    else if (power == 2)
                                    {
                                        GameEngine.canvas.setColor(colors[spread]);
                                        GameEngine.drawLine(x1 + spread, y1, x2 + spread, y2);

                                        GameEngine.drawLine(x1 - spread, y1, x2 - spread, y2);
                                    }

                                    else if (power == 1)
                                    {
                                        // The condition is false only for lastByte 0x05 (spawn 0)
                                        // and 0x0A (spawn 2). Spawns 1 and 3 offset their lines
                                        // along (+s,+s), while spawns 0 and 2 use (+s,-s). Each
                                        // side adds a second line one pixel over in X.
                                        if (((this.lastByte & 0x04) != 4 || (this.lastByte & 0x01) != 1) && ((this.lastByte & 0x08) != 8 || (this.lastByte & 0x02) != 2))
                                        {
                                            GameEngine.canvas.setColor(colors[spread]);
                                            GameEngine.drawLine(x1 + spread, y1 + spread, x2 + spread, y2 + spread);
                                            GameEngine.drawLine(x1 + spread - 1, y1 + spread, x2 + spread - 1, y2 + spread);
                                            GameEngine.drawLine(x1 - spread, y1 - spread, x2 - spread, y2 - spread);
                                            GameEngine.drawLine(x1 - spread + 1, y1 - spread, x2 - spread + 1, y2 - spread);
                                        }
                                        else
                                        {
                                            GameEngine.canvas.setColor(colors[spread]);
                                            GameEngine.drawLine(x1 + spread, y1 - spread, x2 + spread, y2 - spread);
                                            GameEngine.drawLine(x1 + spread - 1, y1 - spread, x2 + spread - 1, y2 - spread);
                                            GameEngine.drawLine(x1 - spread, y1 + spread, x2 - spread, y2 + spread);
                                            GameEngine.drawLine(x1 - spread + 1, y1 + spread, x2 - spread + 1, y2 + spread);
                                        }
                                    }
                                }
                            }
                        }
                }

                // Leaving state 9 sets phase 6, as leaving state 7 does.
                if (i == 3) // to next state...
                {
                    setPhase(6);
                }
                break;
        }
    }

    /**
     * Runs the leave call of the current state, which may itself call setState (states 1 and 3),
     * before Physics.forceIdle acts on the actor.
     */
    private void stepControl()
    {
        if (!this.active)
            return;

        this.runState(3);
        Physics.forceIdle(this);
    }

    /**
     * The last argument to renderer.draw is 1 only when animator.kind() returns 2, otherwise 0.
     */
    final void drawSprite()
    {
        int w = 0;
        if (animator.kind() == 2)
            w = 1;

        renderer.draw(hitboxes, 42, GameEngine.toCell(posX), GameEngine.toCell(posY), w);
    }

    /**
     * Moves the actor to one of four corners built from stats[8] or stats[9] for X and stats[6] or
     * stats[7] for Y. It also records that choice in lastByte and sets armed from the Y row.
     */
    private void setSpawnPoint(int i)
    {

        switch (i)
        {
            case 0:
                lastByte = (byte) (0x04 | 0x01);
                posX = stats[8];
                posY = stats[6];
                armed = true;
            break;
            case 1:
                lastByte = (byte) (0x08 | 0x01);
                posX = stats[9];
                posY = stats[6];
                armed = true;
            break;
            case 2:
                lastByte = (byte) (0x08 | 0x02);
                posX = stats[9];
                posY = stats[7];
                armed = false;
            break;
            case 3:
                lastByte = (byte) (0x04 | 0x02);
                posX = stats[8];
                posY = stats[7];
                armed = false;
            break;
            default:
            break;
        }
    }
}
