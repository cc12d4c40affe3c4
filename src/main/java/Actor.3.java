/**
 * Keeps one actor's position, velocity, health and state. Movement adds velocity scaled by
 * Engine.frameStep over 1000. Damage and state requests are filtered by the current action and
 * state. setState only records a pendingState and sets active, so a later step must apply it.
 * updateHitBox writes the single static hitBox array, so each result must be read before another
 * actor overwrites it.
 */
class Actor
{
    public static int colorIndex;
    public static int counterA;
    static final int[] DIR_OFFSETS;
    public static final int ANIM_STAND;
    public static final int ANIM_CHARGE;
    public static final int HEIGHT_LIMIT;
    private static boolean paused;
    // left, top, right, bottom in pixels, filled by updateHitBox()
    static int[] hitBox;
    public int mode;
    public int state;
    /**
     * Requested state set by setState; while it is 1 or 4 every further request is refused.
     */
    public int pendingState;
    public boolean active;
    boolean moving;
    int targetX;
    int posX;
    int posY;
    int health;
    int maxHealth;
    int velX;
    int velY;
    TileMap animator = null;
    int action;
    int elapsed;
    int direction;
    private int cooldown;
    int baseDx;
    int baseDy;
    /**
     * Set to Engine.currentTime when action 26 first finishes in checkCollision.
     */
    private long bitFlags = 0L;
    boolean hidden = false;
    static int attackDelay;
    
    /**
     * Direction 0 copies the base vector and any other value negates it; for example, baseDx 5
     * with direction 1 gives velX -5.
     */
    final void applyDirection() {
        if (this.direction == 0) {
            this.velX = this.baseDx;
            this.velY = this.baseDy;
            return;
        }
        this.velX = -this.baseDx;
        this.velY = -this.baseDy;
    }
    
    /**
     * Absolute horizontal pixel distance to Game.player; for example, pixel positions 120 and 100
     * give 20 either way round.
     */
    private int distanceX() {
        final int n = Engine.toPixels(Game.player.posX) - Engine.toPixels(this.posX);
        if (n < 0) {
            return -n;
        }
        return n;
    }
    
    /**
     * n indexes Engine.lookupTrig and n2 scales it; the vertical part uses the complementary angle
     * ANGLE_LIMIT - n and is negated because y grows downward, as the hitBox tops above posY show.
     */
    private void launchAtAngle(final int n, final int n2) {
        this.velX = Engine.toPixels(n2 * Engine.lookupTrig(n));
        this.velY = -Engine.toPixels(n2 * Engine.lookupTrig(Engine.ANGLE_LIMIT - n));
        this.setAnim(1);
        this.setMode(0);
    }
    
    private void advancePosition() {
        // Multiplying before dividing keeps small steps from vanishing, but a slow actor can still
        // truncate to zero: velX 3 with frameStep 100 gives 300 / 1000 = 0.
        this.posX += this.velX * Engine.frameStep / 1000;
        this.posY += this.velY * Engine.frameStep / 1000;
    }
    
    private void accelerateY(final int n) {
        this.velY += n * Engine.frameStep / 1000;
    }
    
    /**
     * State 4 ignores all damage and action 8 takes none; only action 7 clamps health at 0, so
     * other actions can go negative.
     */
    public final void takeDamage(final int n) {
        if (this.state == 4) {
            return;
        }
        if (this.action == 7) {
            // Game.playerHealth receives the value from before this hit is subtracted.
            Game.playerHealth = this.health;
            if (Game.frozen) {
                return;
            }
            this.health -= n;
            if (this.health < 0) {
                this.health = 0;
                return;
            }
        }
        else if (this.action != 8) {
            if (this.action == 47 && Game.frozen) {
                return;
            }
            this.health -= n;
        }
    }
    
    /**
     * Only actor's action and elapsed change here, while the hidden, health and state reset for
     * action 26 applies to this actor.
     */
    private void checkCollision(final Actor actor) {
        actor.elapsed += Engine.frameStep;
        if (actor.animator.isFinished()) {
            // When the animation ends, the action is cleared to -1 unless it is 7. Action 26
            // instead hides this actor once, and the hidden flag stops the reset from repeating.
            if ((actor.action == 40 || actor.action == 41 || actor.action == 42) && this.mode == 13) {
                actor.action = -1;
            }
            if (actor.action != 7) {
                if (actor.action == 26) {
                    if (!this.hidden) {
                        this.bitFlags = Engine.currentTime;
                        this.hidden = true;
                        this.setState(0);
                        this.health = 19;
                        this.maxHealth = 19;
                    }
                }
                else {
                    actor.action = -1;
                }
            }
            // Runs on every finished update while a phase is active, not only once.
            if (Game.phase != -1) {
                Game.advancePhase();
            }
        }
    }
    
    private static void resetCooldown(final Actor actor) {
        actor.cooldown = 0;
    }
    
    private static void forceIdle(final Actor actor) {
        if (!Game.locked) {
            actor.setState(0);
        }
    }
    
    private static void clearCooldown(final Actor actor) {
        actor.cooldown = 0;
    }
    
    final void updateHitBox() {
        // State 47 collapses the box to a single point at the actor's position.
        if (this.state == 47) {
            final int[] hitBox = Actor.hitBox;
            final int n = 0;
            final int[] hitBox2 = Actor.hitBox;
            final int n2 = 2;
            final int pixels = Engine.toPixels(this.posX);
            hitBox2[n2] = pixels;
            hitBox[n] = pixels;
            final int[] hitBox3 = Actor.hitBox;
            final int n3 = 1;
            final int[] hitBox4 = Actor.hitBox;
            final int n4 = 3;
            final int pixels2 = Engine.toPixels(this.posY);
            hitBox4[n4] = pixels2;
            hitBox3[n3] = pixels2;
            return;
        }
        if (this.state == 7 || this.state == 9) {
            // A falling actor in state 7 or 9 skips this box and falls through to the checks
            // below.
            if (this.velY < 0) {
                Actor.hitBox[0] = Engine.toPixels(this.posX) - 10;
                Actor.hitBox[1] = Engine.toPixels(this.posY) - 48;
                Actor.hitBox[2] = Engine.toPixels(this.posX) + 10;
                Actor.hitBox[3] = Engine.toPixels(this.posY) - 5;
                return;
            }
        }
        else if (this.state == 43 || this.state == 41 || this.state == 46 || this.state == 42) {
            Actor.hitBox[0] = Engine.toPixels(this.posX) - 10;
            Actor.hitBox[1] = Engine.toPixels(this.posY) - 5;
            Actor.hitBox[2] = Engine.toPixels(this.posX) + 11;
            Actor.hitBox[3] = Engine.toPixels(this.posY);
            return;
        }
        if (this.state == 17 || this.animator.animId == 45 || this.animator.animId == 42 || this.animator.animId == 49 || this.animator.animId == 43) {
            Actor.hitBox[0] = Engine.toPixels(this.posX) - 10;
            Actor.hitBox[1] = Engine.toPixels(this.posY) - 16;
            Actor.hitBox[2] = Engine.toPixels(this.posX) + 10;
            Actor.hitBox[3] = Engine.toPixels(this.posY);
            return;
        }
        // Default box is 20 px wide and 68 px tall above the feet; for example, pixel position
        // (100, 200) gives [90, 132, 110, 200].
        Actor.hitBox[0] = Engine.toPixels(this.posX) - 10;
        Actor.hitBox[1] = Engine.toPixels(this.posY) - 68;
        Actor.hitBox[2] = Engine.toPixels(this.posX) + 10;
        Actor.hitBox[3] = Engine.toPixels(this.posY);
        if (this.state == 19) {
            // State 19 flips the box to extend 68 px below posY instead.
            Actor.hitBox[1] = Engine.toPixels(this.posY);
            Actor.hitBox[3] = Engine.toPixels(this.posY) - -68;
        }
    }
    
    final void setState(final int xAnim) {
        // Checks run in order, and any refusal leaves pendingState unchanged. A pendingState of 2
        // accepts only 1, and state 4 accepts only 34 unless action is 26 or 40.
        if (Actor.attackDelay > 0 && this.action == 7) {
            if (xAnim == 2) {
                return;
            }
        }
        if (xAnim == 2 && (this.state == 4 || this.state == 34)) {
            return;
        }
        if (this.pendingState == 2 && xAnim != 1) {
            return;
        }
        if (this.pendingState == 4) {
            return;
        }
        if (this.state == 4) {
            if (xAnim != 34 && this.action != 26 && this.action != 40) {
                return;
            }
        }
        if (this.pendingState == 1) {
            return;
        }
        if (this.action == 7) {
            if (this.pendingState == 37 || this.pendingState == 38 || this.pendingState == 36) {
                if (xAnim != 1) {
                    return;
                }
            }
            // An accepted request while action is 7 also switches to animation 15.
            this.setAnim(15);
        }
        this.pendingState = xAnim;
        this.active = true;
    }
}
