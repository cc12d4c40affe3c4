/**
 * Runs two state machines for a game actor: stepState drives an actor that casts a beam effect
 * toward the player, and stepAction drives one that patrols and throws projectiles. Each takes a
 * phase: phase 0 sets up the current state, phase 1 advances it by GameEngine.frameTime, phase 2
 * draws, and phase 3 resets counters. In phase 2 the value of mode is used instead of state when
 * useAltMode is set. Both machines share the effect and node tables in GameScreen, and read and
 * change the player actor's state, flags and animIndex. The meaning of each stats entry differs
 * between the two machines.
 */
class Actor {

    boolean marked = false;
    public int elapsed;
    public static final int ANIM_STAND;
    public static final int HEIGHT_LIMIT;
    public static final int ANIM_WALK;
    public static final int ANIM_JUMP;
    public static final int ANIM_FALL;
    public static final int ANIM_DIE;
    public static final int ANIM_ATTACK;
    public static final int ANIM_STUN;
    static int[] hitBox;
    public int mode;
    public int state;
    public boolean useAltMode;
    private static boolean ready;
    static final int moveSpeed;
    static int anchorX;
    static int anchorY;
    /**
     * Beam growth in the beam state, in units where 256 << 8 means the beam has reached its
     * target; it is reset to 0 on entering that state.
     */
    int moveProgress;
    /**
     * True while the beam is still growing, which is the only time phase 2 draws it; targetX and
     * targetY then hold its tip in world pixels.
     */
    boolean moving;
    int targetX;
    int targetY;
    public static final int[] PIXEL_OFFSETS;
    private static int initialDelay;
    private static int idleFrame;
    private static int attackPower;
    private static boolean enabled2;
    private static int[] cachedPath;
    private static boolean blocked;
    static final int[] DIR_OFFSETS;
    int facing;
    int direction;
    int posX;
    int posY;
    int health;
    int maxHealth;
    private int counter;
    /**
     * Handle of the effect spawned into GameScreen.effectData, or -1 when the actor owns none;
     * every branch that removes the effect sets it back to -1.
     */
    int effectId;
    /**
     * On the player, an index into GameScreen.nodes that ties it to a beam; -1 means unattached.
     */
    int animIndex;
    /**
     * Per-actor parameters. In stepState, stats[0] picks a variant (4 or 5), stats[1] is a
     * countdown, stats[5] a length or speed and stats[10] a mode read in several states. In
     * stepAction, stats[0..3] are the patrol bounds left, right, top and bottom in fixed point,
     * and stats[4] is a timer in milliseconds.
     */
    int[] stats;
    Sprite renderer;
    TileMap animator = null;
    static short[] shortData;
    static boolean enabled;

    /**
     * Runs one phase of the beam actor's current state; break and return end the method alike,
     * since nothing follows the switch.
     */
    final void stepState(int phase) {
        int code = state;
        if (phase == 2 && useAltMode) {
            code = mode;
        }
        switch (code) {
            case 0: {
                // Entry to idle resets the animation only when no effect is owned and animation 3
                // is not playing, so a running animation 3 is left to finish.
                if (phase == 0 && effectId == -1 && animator.animation != 3) {
                    animator.setAnimation(0, -1);
                }
                if (phase == 1) {
                    // Idle logic pauses while the player is in state 4 or while a scripted freeze
                    // is active.
                    if (GameScreen.player.state == 4 || GameScreen.scripted && GameScreen.frozen) {
                        break;
                    }
                    // Variant 4 first waits for its leftover effect to report the flag before
                    // clearing it; only with no effect and stats[10] equal to 3 does it start a
                    // new beam in state 7.
                    if (stats[0] == 4) {
                        if (effectId != -1) {
                            if (GameScreen.effectHasFlag(effectId, 32 * GameEngine.frameTime)) {
                                GameScreen.removeEffect(effectId);
                                effectId = -1;
                                animator.setAnimation(0, -1);
                            }
                            break;
                        }
                        if (stats[10] != 3) {
                            break;
                        }
                        setState(7);
                    } else if ((animator.animation == 7 || animator.animation == 3) && animator.isFinished()) {
                        animator.setAnimation(0, -1);
                    }
                }
                return;
            }
            case 1: {
                if (phase == 0) {
                    counter = 0;
                }
                if (phase == 1) {
                    updateStunned(this);
                }
                if (phase == 3) {
                    counter = 0;
                }
                return;
            }
            case 2: {
                if (phase == 0) {
                    // Entering state 2 refills health and sets player flag 6, which stays set
                    // until state 3's countdown or the finished beam in state 7 clears it.
                    animator.setAnimation(4, 1);
                    GameScreen.playSound(0, 2, false, 0);
                    health = maxHealth;
                    GameScreen.player.setFlag(6);
                }
                if (phase == 1) {
                    // In mode 3 the animation jumps to its last frame, so the next check moves
                    // straight on to state 3.
                    if (mode == 3) {
                        animator.setFrame(animator.length() - 1);
                    }
                    if (animator.frame == animator.length() - 1) {
                        setState(3);
                    }
                }
                return;
            }
            case 3: {
                if (phase == 0) {
                    // State 3 counts stats[1] down from initialDelay in milliseconds.
                    stats[1] = initialDelay;
                }
                if (phase == 1) {
                    // An effect that reports flag 1024 is removed and the countdown skips that
                    // frame; variant 5 also restarts animation 4.
                    if (effectId != -1 && GameScreen.effectHasFlag(effectId, 1024)) {
                        GameScreen.removeEffect(effectId);
                        effectId = -1;
                        animIndex = -1;
                        if (stats[0] == 5) {
                            animator.setAnimation(4, -1);
                        }
                        break;
                    }
                    stats[1] -= GameEngine.frameTime;
                    // The test is below 1, so a countdown that lands exactly on 0 also ends.
                    // Variant 5 goes on to spawn an effect in state 10, and the others return to
                    // idle.
                    if (stats[1] < 1) {
                        GameScreen.player.clearFlag(6);
                        if (stats[0] == 5) {
                            setState(10);
                            break;
                        }
                        setState(0);
                    }
                }
                return;
            }
            case 4: {
                if (phase == 0) {
                    animator.setAnimation(5, 1);
                    Physics.checkCollision(this);
                }
                if (phase == 1) {
                    updateHit(this);
                }
                return;
            }
            case 7: {
                if (phase == 0) {
                    // Entry clears the effect handle so that phase 1 spawns a fresh effect once
                    // the beam reaches full length.
                    animator.setAnimation(2, 1);
                    effectId = -1;
                    moveProgress = 0;
                    moving = false;
                }
                if (phase == 1) {
                    // Nothing happens until the cast animation reaches its last frame; the beam
                    // then starts at that frame's hotspot, in world pixels.
                    if (animator.frame >= renderer.frameCount(animator.animation) - 1) {
                        int frameId = renderer.frameId(animator.animation, animator.frame);
                        int[] hotspot = renderer.hotspot(frameId);
                        if (hotspot != null) {
                            int startX = GameEngine.toInt(posX) + hotspot[0] + renderer.offsetX(animator.animation, animator.frame);
                            int startY = GameEngine.toInt(posY) + hotspot[1] + renderer.offsetY(animator.animation, animator.frame);
                            int endX = GameEngine.toInt(GameScreen.player.posX);
                            int endY = GameEngine.toInt(GameScreen.player.posY);
                            // Variant 4 aims straight down by stats[5] pixels instead of at the
                            // player.
                            if (stats[0] == 4) {
                                endX = startX;
                                endY = startY + 1 * stats[5];
                            }
                            int distance = GameScreen.distance(endX - startX, endY - startY);
                            // The pixel step for this frame is shifted left by 8 and divided by
                            // the beam length, so longer beams grow more slowly; a 10 pixel step
                            // over a distance of 100 adds 2560 / 100 = 25.
                            moveProgress += ((moveSpeed * GameEngine.frameTime / 1000) << 8) / distance;
                            // Until moveProgress reaches 256 << 8, the tip is placed by
                            // interpolating the start-to-end vector and is drawn in phase 2.
                            if (moveProgress < 256 << 8) {
                                GameScreen.interpolate(endX - startX, endY - startY, GameEngine.toInt(moveProgress));
                                targetX = startX + GameScreen.resultX;
                                targetY = startY + GameScreen.resultY;
                                moving = true;
                            } else if (effectId != -1) {
                                if (stats[10] == 6) {
                                    setState(0);
                                    GameScreen.player.clearFlag(6);
                                }
                            } else {
                                // At full length the beam becomes a GameScreen effect of type 11,
                                // or 12 for variant 4, with the beam length passed as the last
                                // argument.
                                int effectType = 11;
                                if (stats[0] == 4) {
                                    effectType = 12;
                                }
                                effectId = GameScreen.spawnEffect(effectType, startX, startY, 2, distance);
                                if (stats[0] == 4) {
                                    // Variant 4 stores the negated facing plus one in slot 8 of
                                    // the effect, so facing 0 is stored as -1.
                                    GameScreen.effectData[effectId + 8] = (short) -(facing + 1);
                                }
                                moving = false;
                                // Effect nodes are stored relative to the effect's origin offset,
                                // so that offset is subtracted from every position below.
                                short origin = GameScreen.effectData[effectId];
                                short originX = GameScreen.effectOffsets[origin];
                                short originY = GameScreen.effectOffsets[origin + 1];
                                int node = GameScreen.effectData[effectId + 10];
                                short lastNode = GameScreen.effectData[effectId + 11];
                                int progress = 0;
                                int dx = endX - startX;
                                int dy = endY - startY;
                                // spread the effect's nodes along the line to the target
                                for (; node != lastNode; node = GameScreen.nodes[node + 2]) {
                                    // The loop follows each node's next link in slot 2 and stops
                                    // before lastNode. Each step adds 128 to the interpolation
                                    // value, and slot pairs 4–5 and 6–7 get the same point shifted
                                    // left by 8.
                                    GameScreen.interpolate(dx, dy, progress);
                                    progress += 128;
                                    int nodeX = (startX + GameScreen.resultX - originX) << 8;
                                    int nodeY = (startY + GameScreen.resultY - originY) << 8;
                                    GameScreen.nodes[node + 6] = nodeX;
                                    GameScreen.nodes[node + 7] = nodeY;
                                    GameScreen.nodes[node + 4] = nodeX;
                                    GameScreen.nodes[node + 5] = nodeY;
                                }
                                // the last node sits on the target itself
                                int lastX = (endX - originX) << 8;
                                int lastY = (endY - originY) << 8;
                                GameScreen.nodes[node + 6] = lastX;
                                GameScreen.nodes[node + 7] = lastY;
                                GameScreen.nodes[node + 4] = lastX;
                                GameScreen.nodes[node + 5] = lastY;
                                // Variant 4 keeps the beam in state 7. Other variants attach the
                                // player to the beam unless the player is in state 17 or 22 or is
                                // playing animation 42 or 43, and then move to state 8 either way.
                                if (stats[0] != 4) {
                                    if (GameScreen.player.state != 17 && GameScreen.player.state != 22
                                            && GameScreen.player.animator.animation != 43
                                            && GameScreen.player.animator.animation != 42) {
                                        linkPlayer();
                                    }
                                    setState(8);
                                }
                            }
                        }
                    }
                }
                if (phase == 2 && moving) {
                    // Drawing works in screen pixels, so the camera position of layer 0 is
                    // subtracted from both ends of the beam.
                    int cameraX = TileMap.layers[0][12];
                    int cameraY = TileMap.scrollY(0);
                    int frameId = renderer.frameId(animator.animation, animator.frame);
                    int[] hotspot = renderer.hotspot(frameId);
                    if (hotspot != null) {
                        int startX = GameEngine.toInt(posX) + hotspot[0] + renderer.offsetX(animator.animation, animator.frame) - cameraX;
                        int startY = GameEngine.toInt(posY) + hotspot[1] + renderer.offsetY(animator.animation, animator.frame) - cameraY;
                        int tipX = targetX - cameraX;
                        int tipY = targetY - cameraY;
                        int effectType = 11;
                        if (stats[0] == 4) {
                            effectType = 12;
                        }
                        GameScreen.drawBeam(effectType, startX, startY, tipX, tipY);
                        // Variant 4 draws through the renderer at the tip and stops. Other
                        // variants fill an 8 by 8 circle centred on the tip, since fillArc starts
                        // 4 pixels up and to the left.
                        if (stats[0] == 4) {
                            renderer.draw(GameEngine.graphics, 9, tipX, tipY, 0, 0, 0);
                            break;
                        }
                        int color = GameScreen.colors[33];
                        GameEngine.graphics.setColor(color);
                        GameEngine.fillArc(tipX - 4, tipY - 4, 8, 8, 0, 360);
                    }
                }
                return;
            }
            case 8: {
                if (phase == 1) {
                    // While animation 7 plays, the actor only waits for it to end and for
                    // stats[10] to be 6.
                    if (animator.animation == 7) {
                        if (animator.isFinished() && stats[10] == 6) {
                            setState(0);
                        }
                        break;
                    }
                    // When the effect reports flag 256, the player counts as caught only if it is
                    // still in state 47 and its node holds this effect's handle, as linkPlayer
                    // left it. Otherwise the actor plays animation 7 and returns to idle. In both
                    // cases the effect is then removed.
                    if (effectId != -1 && GameScreen.effectHasFlag(effectId, 256)) {
                        if (GameScreen.player.state == 47 && GameScreen.player.animIndex != -1
                                && GameScreen.nodes[GameScreen.player.animIndex] == effectId) {
                            GameScreen.signal(16);
                            setState(9);
                            GameScreen.player.animIndex = -1;
                        } else {
                            animator.setAnimation(7, 1);
                            setState(0);
                        }
                        GameScreen.removeEffect(effectId);
                        effectId = -1;
                    }
                }
                return;
            }
            case 9: {
                if (phase == 0) {
                    // State 9 hides the player's animation and holds player flag 15 until this
                    // actor's animation ends, then hands the player to its state 4.
                    animator.setAnimation(6, 2);
                    GameScreen.player.animator.setAnimation(-1, 1);
                    GameScreen.player.animIndex = -1;
                    GameScreen.player.setFlag(15);
                }
                if (phase == 1) {
                    if (animator.isFinished()) {
                        GameScreen.player.clearFlag(15);
                        GameScreen.player.setState(4);
                        if (stats[10] == 6) {
                            setState(0);
                        }
                    }
                }
                return;
            }
            case 10: {
                if (phase == 0) {
                    animator.setAnimation(2, 1);
                    // Entry clears the handle so that phase 1 spawns exactly one effect at the
                    // last frame of the cast animation.
                    effectId = -1;
                }
                if (phase == 1) {
                    if (animator.frame == renderer.frameCount(animator.animation) - 1 && effectId == -1) {
                        int frameId = renderer.frameId(animator.animation, animator.frame);
                        int[] hotspot = renderer.hotspot(frameId);
                        if (hotspot != null) {
                            int startX = GameEngine.toInt(posX) + hotspot[0] + renderer.offsetX(animator.animation, animator.frame);
                            int startY = GameEngine.toInt(posY) + hotspot[1] + renderer.offsetY(animator.animation, animator.frame);
                            // The spawn speed is stats[5], or 0 for variant 5, while slot 4 of the
                            // effect always gets stats[5].
                            int speed = stats[5];
                            if (stats[0] == 5) {
                                speed = 0;
                            }
                            effectId = GameScreen.spawnEffect(2, startX, startY, 2, speed);
                            GameScreen.effectData[effectId + 4] = (short) stats[5];
                        }
                    }
                    // Variant 5 sets flag 8192 on its effect on every frame.
                    if (stats[0] == 5 && effectId != -1) {
                        GameScreen.setEffectFlag(effectId, 8192);
                    }
                    // elapsed goes back to 0 each time it reaches 500 ms while an effect exists;
                    // without an effect it keeps growing.
                    elapsed += GameEngine.frameTime;
                    if (effectId != -1 && elapsed >= 500) {
                        elapsed = 0;
                        if (stats[0] == 5) {
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Attaches the player to this actor's beam. Any node the player already holds is released
     * first; the player then takes the effect's last node from slot 11, enters state 47, and has
     * its motion and cooldown reset through Physics. It expects effectId to be set, as it is right
     * after spawnEffect in state 7.
     */
    public final void linkPlayer() {
        if (GameScreen.player.animIndex != -1) {
            GameScreen.releaseNode(GameScreen.player.animIndex);
        }
        short node = GameScreen.effectData[effectId + 11];
        GameScreen.player.animIndex = node;
        GameScreen.player.setState(47);
        Physics.forceIdle(GameScreen.player);
        Physics.resetCooldown(GameScreen.player);
    }

    /**
     * Runs one phase of the patrolling actor's current state, following the same phase and
     * useAltMode rules as stepState.
     */
    final void stepAction(int phase) {
        int code = state;
        if (phase == 2 && useAltMode) {
            code = mode;
        }
        switch (code) {
            case 0: {
                if (phase == 0) {
                    halt();
                    animator.setAnimation(15, -1);
                    // Idle waits for a time drawn from GameEngine.random(1000, 4000) and kept in
                    // stats[4], then patrol starts; seeing the player cuts idle short with an
                    // attack.
                    stats[4] = GameEngine.random(1000, 4000);
                    setFlag(1);
                }
                if (phase == 1) {
                    if (isPlayerNear()) {
                        setState(7);
                        break;
                    }
                    stats[4] -= GameEngine.frameTime;
                    // Clamping leaves stats[4] at 0 through patrol, so an attack begun from patrol
                    // can fire as soon as its animation ends. An attack begun from idle first
                    // waits out the remaining idle time.
                    if (stats[4] < 0) {
                        stats[4] = 0;
                        setState(5);
                    }
                }
                return;
            }
            case 1: {
                if (phase == 0) {
                    counter = 0;
                }
                if (phase == 1) {
                    updateStunned(this);
                }
                if (phase == 3) {
                    counter = 0;
                }
                return;
            }
            case 2: {
                if (phase == 0) {
                    halt();
                    // Plays animation 18 once, then returns to idle.
                    animator.setAnimation(18, 1);
                }
                if (phase == 1 && animator.isFinished()) {
                    setState(0);
                }
                return;
            }
            case 3: {
                if (phase == 0) {
                    // State 3 sets elapsed to 1000 and leaves counting down and drawing to
                    // Physics.
                    elapsed = 1000;
                }
                if (phase == 1) {
                    Physics.tickCountdown(this);
                }
                if (phase == 2) {
                    Physics.drawActor(this);
                }
                return;
            }
            case 4: {
                if (phase == 0) {
                    animator.setAnimation(19, 1);
                    Physics.checkCollision(this);
                }
                if (phase == 1) {
                    updateHit(this);
                }
                return;
            }
            case 5: {
                if (phase == 0) {
                    // Patrol walks at speed idleFrame and keeps watching for the player.
                    setSpeed(idleFrame);
                    animator.setAnimation(16, -1);
                    setFlag(1);
                }
                if (phase == 1) {
                    if (isPlayerNear()) {
                        setState(7);
                        break;
                    }
                    // turn back at the ends of the patrol range
                    if (posX < stats[0] && direction == 1 || posX > stats[1] && direction == 0) {
                        turnAround();
                    }
                }
                return;
            }
            case 6:
                return;
            case 7: {
                if (phase == 0) {
                    halt();
                    animator.setAnimation(17, 1);
                }
                if (phase == 1) {
                    // The actor turns to face the player on every frame of the attack state.
                    if (!facesPlayer()) {
                        turnAround();
                    }
                    stats[4] -= GameEngine.frameTime;
                    int[] point;
                    if (animator.isFinished() && stats[4] <= 0
                            && (point = GameScreen.attackPoint(animator, GameEngine.toInt(posX), GameEngine.toInt(posY))) != null) {
                        // Horizontal velocity is attackPower * 6 / 10 toward the facing side, and
                        // vertical velocity is -(attackPower << 3) / 10; with attackPower 50 that
                        // gives ±30 and -40. The attack point is shifted left by 8 into fixed
                        // point.
                        int side = direction == 1 ? -1 : 1;
                        GameScreen.spawnProjectile(renderer, 0, 20, point[0] << 8, point[1] << 8,
                                attackPower * side * 6 / 10, (-attackPower << 3) / 10, 1, 1);
                        animator.setAnimation(15, 1);
                        // A 1000 ms cooldown follows each shot, reusing stats[4].
                        stats[4] = 1000;
                    }
                    // After the cooldown, the actor rearms with animation 17 if the player is
                    // still near, or goes back to idle.
                    if (stats[4] <= 0 && animator.animation == 15) {
                        if (isPlayerNear()) {
                            animator.setAnimation(17, 1);
                            return;
                        }
                        setState(0);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    // the patrol area must be on screen and the player within 160 pixels
    private boolean isPlayerNear() {
        // Patrol bounds are turned into screen coordinates by subtracting the camera, then tested
        // against the screen rectangle.
        int left = GameEngine.toInt(stats[0]) - TileMap.layers[0][12];
        int top = GameEngine.toInt(stats[2]) - TileMap.scrollY(0);
        int right = GameEngine.toInt(stats[1]) - TileMap.layers[0][12];
        int bottom = GameEngine.toInt(stats[3]) - TileMap.scrollY(0);
        if (!GameEngine.intersects(0, 0, GameEngine.screenWidth, GameEngine.screenHeight, left, top, right, bottom)) {
            return false;
        }
        int dx = GameEngine.toInt(GameScreen.player.posX - posX);
        int dy = GameEngine.toInt(GameScreen.player.posY - posY);
        int distanceSquared = dx * dx + dy * dy;
        // 25600 is 160 squared; dx 96 and dy 128 give 9216 + 16384 = 25600, which still counts as
        // near.
        if (distanceSquared <= 25600) {
            return true;
        }
        return false;
    }
}
