/**
 * Holds each actor's position, health, action code and props array, plus static tables and
 * counters shared by all actors, and drives how actors are reset, woken and drawn. initAllActors
 * resets every non-player actor according to its action code. activateTriggers wakes dormant
 * action-46 actors when the row from TileMap.rowOffset(0) reaches them, and updateAllActors then
 * runs updateAI on awake ones and on GameScreen.extraActors. updateAI chooses, by action, where to
 * place the TileMap animator in pixels, which renderer frame to show, and whether to render at
 * all. Several methods write into the static hitBox array, so its contents belong to whichever
 * call filled it last.
 */
class Actor {
    boolean hidden = false;
    public int elapsed;
    public static final int ANIM_STAND, ANIM_WALK, ANIM_RUN, ANIM_JUMP, ANIM_FALL, ANIM_HIT,
                            ANIM_DIE, ANIM_ATTACK, ANIM_CAST, ANIM_BLOCK, ANIM_STUN, ANIM_CHARGE,
                            ANIM_SPIN, ANIM_PUSH, ANIM_PULL, ANIM_GRAB, ANIM_THROW,
                            ANIM_KNOCK, ANIM_RISE, ANIM_SLEEP, ANIM_WAKE;
    private static int auxCount, auxLimit;
    private static boolean paused;
    /**
     * Shared by every actor as left, top, right, bottom in pixels; the updateHitBox methods,
     * checkCollision and the action-48 branch of updateAI all overwrite it.
     */
    static int[] hitBox;
    public int state, targetId;
    public boolean useAltMode;
    public static int lastIndex;
    static int cursor;
    static final int DEFAULT_FRAMES;
    private static boolean invincible;
    public static final int[] PIXEL_OFFSETS;
    public static int colorIndex;
    public static Actor focus;
    private static boolean armed_obsolete;
    private static int spawnX, spawnY;
    /**
     * attackDelay is static, so while it is positive every action-47 actor blinks, not just one.
     */
    static int frames, attackDelay;
    private int retryCount;
    static final int[] DIR_OFFSETS;
    /**
     * Positions are in engine units and are always passed through GameEngine.toPixel before
     * drawing or hit tests; action selects the branch taken in updateAI and initAllActors.
     */
    int action, prevX, prevY, posX, posY, health, maxHealth;
    private int flags;
    /**
     * Slot meanings depend on action: for action 46, props[2] of -1 marks the actor as dormant and
     * props[5]/props[6] offset its drawing, while action 48 reads its offsets from
     * props[3]/props[4].
     */
    int[] props;
    Sprite renderer;
    TileMap animator = null;
    static int actorCount;
    /**
     * Only the first actorCount entries are scanned by the static loops.
     */
    static Actor actors[];
    static short[] shortData;

    /**
     * A pattern of -1 leaves props untouched; otherwise the new pattern goes to props[0], props[2]
     * becomes 0 (awake) and props[3] gets the pattern's palette. palette and battleRound are only
     * printed.
     */
    static void logState(Actor actor, int pattern, int palette, int battleRound, int endlevel) {
        if (pattern != -1) {
            actor.props[0] = GameScreen.patternFor(pattern);
            actor.props[2] = 0;
            actor.props[3] = GameScreen.paletteFor(actor.props[0]);
        }
        if (endlevel == 1) {
            GameScreen.player.elapsed = 0;
            colorIndex = 0;
            GameScreen.player.setSubState(6);
            GameScreen.levelEnded = true;
        }

        System.out.println(" pattern: " + pattern + "   palette: " + palette + "   battleRound: " + battleRound + "   endlevel: " + endlevel);
    }

    final void drawParts(int colorIndex) {
        // The anchor for the cell lookup depends on action: action 48 uses the props[3]/props[4]
        // offset, action 47 the frame offsets, and all others the frame offsets plus
        // props[5]/props[6].
        int centerX, centerY, width = TileMap.frameTable[0][12], height = TileMap.rowOffset(0), i;
        int[] parts;

        if (action == 48) {
            parts = GameScreen.hitCells(animator, GameEngine.toPixel(posX) + props[3], GameEngine.toPixel(posY) + props[4]);
        }
        else if (action == 47) {
            parts = GameScreen.hitCells(animator, GameEngine.toPixel(posX) + width, GameEngine.toPixel(posY) + height);
        }
        else {
            parts = GameScreen.hitCells(animator, GameEngine.toPixel(posX) + width + props[5], GameEngine.toPixel(posY) + height + props[6]);
        }
        // parts is a flat list of x,y pairs, hence the step of 2; null means no cells and spawns
        // nothing.
        if (parts != null) {
            for(i = 0; i < parts.length; i = i + 2) {
                centerX = parts[i];
                centerY = parts[i + 1];
                // Coordinates are shifted left by 8 before spawning, so a cell at x 10 is passed
                // as 2560.
                GameScreen.spawnEffect(colorIndex, centerX << 8, centerY << 8, 2);
            }
        }
    }

    /**
     * Acts only on a dormant actor (props[2] == -1); it becomes awake when both arguments equal
     * props[1] and props[4], otherwise nothing changes.
     */
    final void wakeAt(int velocityX, int velocityY) {
        if(props[2] != -1)
			return;

        if ( velocityX == props[1] && velocityY == props[4])
            props[2] = 0;
    }

    /**
     * Returns the actor to the dormant state that activateTriggers and wakeAt look for, and
     * recomputes its palette from the pattern.
     */
    final void reset() {
        props[2] = -1;
        props[3] = GameScreen.paletteFor(props[0]);
    }

    /**
     * Builds a 24-pixel square around the drawn anchor: pixel x 100, props[5] 4 and a frame offset
     * of 8 give left 100 and right 124.
     */
    final void updateHitBoxWide() {
        hitBox[0] = GameEngine.toPixel(posX) + props[5] + TileMap.frameTable[0][12] - 12;
        hitBox[1] = GameEngine.toPixel(posY) + props[6] + TileMap.rowOffset(0) - 12;
        hitBox[2] = GameEngine.toPixel(posX) + props[5] + TileMap.frameTable[0][12] + 12;
        hitBox[3] = GameEngine.toPixel(posY) + props[6] + TileMap.rowOffset(0) + 12;
    }

    final void moveVertical(int deltaY) {
        // The cast keeps only the low 16 bits of deltaY before adding, so 65537 adds 1.
        props[4] += (short) deltaY;
        // Looks up the cell under the newly offset position and hands it to setCell together with
        // this actor.
        GameScreen.setCell(shortData, this, GameScreen.getCell(shortData, GameEngine.toPixel(posX) + props[3], GameEngine.toPixel(posY) + props[4]));
    }

    /**
     * Reset used for action 48: health and maxHealth come from props[6], and a palette is stored
     * in props[2] only when a pattern is set in props[0].
     */
    private void resetState2() {
        animator.play(0, -1);
        health = props[6];
        maxHealth = props[6];
        elapsed = 0;
        state = 0;
        targetId = -1;
        posX = 0;
        posY = 0;
        props[1] = 0;
        if (props[0] != -1)
		{
			props[2] = GameScreen.paletteFor(props[0]);
		}
    }

    /**
     * Builds a 20-pixel square centred on the pixel position shifted by props[3]/props[4].
     */
    final void updateHitBox4() {
        hitBox[0] = GameEngine.toPixel(posX) + props[3] - 10;
        hitBox[1] = GameEngine.toPixel(posY) + props[4] - 10;
        hitBox[2] = GameEngine.toPixel(posX) + props[3] + 10;
        hitBox[3] = GameEngine.toPixel(posY) + props[4] + 10;
    }

    final void clearTarget() {
        props[1] = -1;
    }

    /**
     * Spawn position is restored before the animator is created, and resetAll runs after
     * animator.play; the result is always 0.
     */
    final int initialize() {
        restoreSpawn();
        renderer = GameScreen.spriteBank[0];
        animator = new TileMap(renderer, 120, 160);
        animator.play(0, -1);

        resetAll();

        colorIndex = 1;
        return 0;
    }

    private void restoreSpawn() {
        posX = spawnX;
        posY = spawnY;
        prevX = spawnX;
        prevY = spawnY;
    }

    /**
     * frames, paused and attackDelay are static, so resetting one actor resets them for every
     * actor; retryCount is per actor.
     */
    private void resetAll() {
        frames = 3;
        paused = false;
        attackDelay = 0;
        resetPhase();
        elapsed = 0;
        colorIndex = 1;
        retryCount = 3;
    }

    /**
     * Leaves the actor alive with one hit point of health.
     */
    private void resetPhase() {
        state = 0;
        health = 1;
        maxHealth = 1;
    }

    final boolean isAnimFinished() {
        // Any animation id of 5 or above counts, including 7, which isDead also checks.
        return animator.animId >= 5;
    }

    final boolean isDead() {
        return animator.animId == 7;
    }

    final void checkCollision() {
        GameScreen.fillHitBox(animator, GameEngine.toPixel(posX), GameEngine.toPixel(posY), 0, hitBox);
    }

    /**
     * Reset used for action 57: it replays the animation in props[0] and takes health from
     * props[2].
     */
    private void resetAnim() {
        animator.play(props[0], -1);
        health = props[2];
        maxHealth = props[2];
        elapsed = 0;
        state = 0;
        targetId = -1;
    }

    final void checkCollisionAlt() {
        GameScreen.fillHitBox(animator, GameEngine.toPixel(posX), GameEngine.toPixel(posY), 0, hitBox);
    }

    final void kill() {
        // Unlike the other play calls, which pass -1, this one passes 1; state 4 makes
        // activateTriggers and updateAllActors skip the actor.
        animator.play(props[1], 1);
        state = 4;
    }

    /**
     * Most branches place the animator so the sprite's anchor lands on the actor, render, then set
     * the renderer back to frame 0 so the next actor drawn with it starts from frame 0.
     */
    final void updateAI() {
        // nothing is drawn while this flag bit is set
        if ((flags & 0x800000) != 0)
        {
            return;
        }
        Actor self = this;
        switch (action) {
            case 7:
                self.drawTarget();
                break;
            case 9: {
                self.stepAction(2);
                // Subtracting the frame offsets centres the sprite: pixel x 100 with an offset of
                // 16 draws at 84.
                int drawX = GameEngine.toPixel(self.posX) - TileMap.frameTable[0][12], drawY = GameEngine.toPixel(self.posY) - TileMap.rowOffset(0);
                self.animator.offsetX = drawX;
                self.animator.offsetY = drawY;
                self.render();
                self.renderer.setFrame(0);
                break;
            }
            case 22: {
                // Frame 1 is chosen whenever a pattern is set in props[0].
                if (self.props[0] == -1) {
                    self.renderer.setFrame(0);
                }
                else {
                    self.renderer.setFrame(1);
                }
                self.tickState(2);
                int drawX = GameEngine.toPixel(self.posX) - TileMap.frameTable[0][12], drawY = GameEngine.toPixel(self.posY) - TileMap.rowOffset(0);
                self.animator.offsetX = drawX;
                self.animator.offsetY = drawY;
                self.render();
                self.renderer.setFrame(0);
                break;
            }
            case 8: {
                self.renderer.setFrame(0);
                // Frame 1 is shown only on the first sub-frame of animation 4, in state 2, for
                // pattern 5.
                if (self.props[0] == 5
                    && self.state == 2
                    && self.animator.animId == 4
                    && self.animator.animSub == 0) {
                    self.renderer.setFrame(1);
                }
                int drawX = GameEngine.toPixel(self.posX) - TileMap.frameTable[0][12], drawY = GameEngine.toPixel(self.posY) - TileMap.rowOffset(0);
                self.animator.offsetX = drawX;
                self.animator.offsetY = drawY;
                self.render();
                if (self.props[0] == 5) {
                    self.renderer.setFrame(0);
                }
                self.stepState(2);
                break;
            }
            case 46: {
                // A dormant trigger draws nothing.
                if (self.props[2] == -1) {
                    break;
                }
                int drawX = GameEngine.toPixel(self.posX) + self.props[5];
                int drawY = GameEngine.toPixel(self.posY) + self.props[6];
                self.animator.offsetX = drawX;
                self.animator.offsetY = drawY;
                self.render();
                break;
            }
            case 47: {
                // blink while the attack delay runs
                if (attackDelay > 0)
					if ((System.currentTimeMillis() & 64L) != 0L) {
                        break;
                    }
                int drawX = GameEngine.toPixel(self.posX);
                int drawY = GameEngine.toPixel(self.posY);
                self.animator.offsetX = drawX;
                self.animator.offsetY = drawY;
                self.render();

                break;
            }
            case 40:
            case 41:
            case 42: {
                self.handleEvent(2);
                // On the first sub-frame of any of these animations the renderer switches to frame
                // 1 for this draw.
                if (self.animator.animId == 19
                    || self.animator.animId == 20
                    || self.animator.animId == 21
                    || self.animator.animId == 22
                    || self.animator.animId == 24
                    || self.animator.animId == 25
                    || self.animator.animId == 26
                    || self.animator.animId == 27
                    || self.animator.animId == 29
                    || self.animator.animId == 30
                    || self.animator.animId == 31
                    || self.animator.animId == 32) {
                    if (self.animator.animSub == 0) {
                        self.renderer.setFrame(1);
                    }
                }
                int drawX = GameEngine.toPixel(self.posX) - TileMap.frameTable[0][12];
                int drawY = GameEngine.toPixel(self.posY) - TileMap.rowOffset(0);
                self.animator.offsetX = drawX;
                self.animator.offsetY = drawY;
                self.render();
                self.renderer.setFrame(0);
                break;
            }
            case 26: {
                // Hidden actors skip runState as well as drawing, so their state does not advance
                // while hidden.
                if (self.hidden) break;
                self.runState(2);
                if (self.animator.animId == 2
                    || self.animator.animId == 3
                    || self.animator.animId == 4
                    || self.animator.animId == 5) {
                    if (self.animator.animSub == 0) {
                        self.renderer.setFrame(1);
                    }
                }
                int drawX = GameEngine.toPixel(self.posX) - TileMap.frameTable[0][12];
                int drawY = GameEngine.toPixel(self.posY) - TileMap.rowOffset(0);
                self.animator.offsetX = drawX;
                self.animator.offsetY = drawY;
                self.render();
                // When pendingKey is 50 the renderer is left on frame 2 rather than returned to 0.
                if (GameScreen.pendingKey == 50) {
                    self.renderer.setFrame(2);
                }
                else {
                    self.renderer.setFrame(0);
                }
                break;
            }
            case 48: {
                Physics.updateAnimation(self);
                // The shared hitBox is shifted by props[3]/props[4] so the visibility test matches
                // the offset draw position; the actor renders only when rectOverlaps reports true.
                hitBox[0] += self.props[3];
                hitBox[1] += self.props[4];
                hitBox[2] += self.props[3];
                hitBox[3] += self.props[4];
                if (GameScreen.rectOverlaps(hitBox[0], hitBox[1], hitBox[2], hitBox[3])) {
                    int width = TileMap.frameTable[0][12], height = TileMap.rowOffset(0);
                    int drawX = GameEngine.toPixel(self.posX) + self.props[3] - width;
                    int drawY = GameEngine.toPixel(self.posY) + self.props[4] - height;
                    self.animator.offsetX = drawX;
                    self.animator.offsetY = drawY;
                    self.render();
                }
                break;
            }
            case 92: {
                self.beginAnim(2);
                int drawX = GameEngine.toPixel(self.posX) - TileMap.frameTable[0][12];
                int drawY = GameEngine.toPixel(self.posY) - TileMap.rowOffset(0);
                self.animator.offsetX = drawX;
                self.animator.offsetY = drawY;
                self.render();
                self.renderer.setFrame(0);
                // The view is set after this actor has been rendered.
                GameEngine.setView(0, 0, GameEngine.cameraTarget, GameEngine.cameraMode);
                break;
            }
            case 57: {
                Physics.updateAnimation(self);
                // Unlike action 48, the hitBox is tested without any offset.
                if (GameScreen.rectOverlaps(hitBox[0], hitBox[1], hitBox[2], hitBox[3])) {
                    int width = TileMap.frameTable[0][12], height = TileMap.rowOffset(0);
                    int drawX = GameEngine.toPixel(self.posX) - width;
                    int drawY = GameEngine.toPixel(self.posY) - height;
                    self.animator.offsetX = drawX;
                    self.animator.offsetY = drawY;
                    self.render();
                }
                break;
            }
            default:
                self.render();
                break;
        }
    }

    /**
     * Wakes a dormant action-46 actor when its row props[1] equals y / cellSize and its pixel
     * position props[11] + cellSize * props[1] lies between y and y plus the scaled accelRate
     * step. With cellSize 16 and y 40 the row is 2, and props[11] of 10 gives 42, which is at
     * least 40.
     */
    static void activateTriggers() {
        int y = TileMap.rowOffset(0);
        for (int i = 0; i < actorCount; i++) {
            Actor actor = actors[i];
            if (actor == GameScreen.player || actor.state == 4 || actor.action != 46) {
                continue;
            }
            if (actor.props[1] == y / GameScreen.cellSize
                && actor.props[2] == -1
                && actor.props[11] + GameScreen.cellSize * actor.props[1] >= y
                && actor.props[11] + GameScreen.cellSize * actor.props[1] <= y + GameEngine.toPixel(GameScreen.accelRate * GameEngine.speedScale / 1000))
            {
                actor.props[2] = 0;
            }
            // Actors woken in this same pass are refreshed right away.
            if (actor.props[2] != -1) {
                actor.refresh();
            }
        }

    }

    static void initAllActors() {
        for (int i = 0; i < actorCount; i++) {
            Actor actor = actors[i];
            if (actor == GameScreen.player) {
                continue;
            }

            Actor self = actor;
            // Only actions 46, 47, 48 and 57 are reset; every other action is left unchanged.
            switch (actor.action) {
                default:
                    continue;
                case 46:
                    // Triggers get a fresh animator at 0,0 and start dormant, with health taken
                    // from props[8].
                    self.animator = new TileMap(self.renderer, 0, 0);
                    self.props[2] = -1;
                    self.props[3] = GameScreen.paletteFor(self.props[0]);
                    self.health = self.props[8];
                    self.maxHealth = self.props[8];
                    self.state = 0;
                    self.targetId = -1;
                    break;
                case 47:
                    self.resetAll();
                    break;
                case 48:
                    self.resetState2();
                    break;
                case 57:
                    self.resetAnim();
                    break;
            }
        }
    }

    /**
     * Only awake action-46 actors that are not the player and not in state 4 are updated from the
     * main list.
     */
    static void updateAllActors(int accel, int bonus) {
        for (int i = 0; i < actorCount; i++) {
            Actor actor = actors[i];
            if (actor == GameScreen.player
                || actor.action == -1
                || actor.state == 4
                || actor.action != 46
                || actor.props[2] == -1)
				continue;
            actor.updateAI();
        }

        for (int j = 0; j < GameScreen.extraActors.length; j++) {
            // The extra list ends at the first null, so entries after a gap are never updated.
            if (GameScreen.extraActors[j] == null)
                break;
            Actor actor1 = GameScreen.extraActors[j];
            actor1.updateAI();
        }

    }

}
