public final class Physics extends Actor {

    /**
     * Fills the next actor slot from the record at data[pos] and returns the byte count loadRecord
     * consumed, which loadLevel adds to pos. The table must already exist, since render allocates
     * it, and actorCount must be below 150 or the array access fails.
     */
    static int runScript(byte[] data, int pos) {
        Actor a = actors[actorCount];
        // A slot that has never held an actor gets a new Actor with attachId -1, health 1 and
        // slotId -1 as defaults the record may overwrite. A reused type-8 actor that still holds a
        // screen slot frees it and clears its id before loadRecord replaces its fields. Reuse only
        // happens when loadLevel reloads without a render in between, because render nulls every
        // slot.
        if (actors[actorCount] == null) {
            Actor created = new Actor();
            actors[actorCount] = created;
            created.attachId = -1;
            created.health = 1;
            created.slotId = -1;
        } else if (a.action == 8 && a.slotId != -1) {
            GameScreen.freeSlot(a.slotId);
            a.slotId = -1;
        }
        Actor actor = actors[actorCount];
        // facing is set to the slot index before actorCount moves on, so each loaded actor records
        // its own table position.
        actor.facing = actorCount;
        actorCount++;
        int advance = actor.loadRecord(data, pos);
        // Actors with an attachId are linked through linkActor, except types 46 and 47. Types 46,
        // 47 and 48 are also kept out of the cell grid. Every other actor goes into the cell
        // covering its pixel position, where toPixel turns the 8-bit fixed-point position into
        // pixels.
        if (actor.attachId != -1 && actor.action != 46 && actor.action != 47) {
            GameScreen.linkActor(shortData, actor);
        }
        if (actor.action != 46 && actor.action != 47 && actor.action != 48) {
            GameScreen.linkActorAt(shortData, actor,
                    GameScreen.cellOf(shortData, GameEngine.toPixel(actor.posX), GameEngine.toPixel(actor.posY)));
        }
        return advance;
    }

    // Resets the actor table and lazily allocates the grid of screen-sized
    // cells that actors are linked into.
    static void render() {
        actorCount = 0;
        if (actors == null) {
            actors = new Actor[150];
        }
        if (shortData == null) {
            // Grid size is the layout extent divided by the 240 by 320 cell, plus one for the
            // remainder. A value of 500 in layout[0][4] gives 500 / 240 + 1 = 3 columns. The grid
            // is built only on the first call and kept afterwards.
            counterG = TileMap.layout[0][4] / 240 + 1;
            counterH = TileMap.layout[0][5] / 320 + 1;
            shortData = GameScreen.allocGrid(counterG, counterH, 240, 320);
        }
        // Every slot is nulled, so after this call runScript creates fresh Actor objects for each
        // record.
        for (int i = 0; i < 150; ++i) {
            actors[i] = null;
        }
    }

    /**
     * Counts elapsed down by the frame's milliseconds and puts the actor in state 0 once it
     * reaches zero or below. The value is not clamped, so it may go negative.
     */
    public static void tickCountdown(Actor a) {
        a.elapsed -= GameEngine.frameDelta;
        if (a.elapsed <= 0) {
            a.setState(0);
        }
    }

    // Rope state update: moves the actor along its rope node chain from the
    // input, swings it, and launches it off the rope when a jump key is pressed.
    private static void updateEnemyAI(Actor a) {
        // nodeData[animIndex] is the actor's rope entry in nodeTable, and field 3 of that entry is
        // the rope kind. Kind 13 carries the actor along by itself; kinds 0, 4 and 10 respond to
        // climb keys. Kind 10 also jiggles and takes no side pumping.
        int node = GameScreen.nodeData[a.animIndex];
        short nodeFlags = GameScreen.nodeTable[node + 3];
        // Touching a ledge ends the swing. The actor moves 16 px (4096 = 16 << 8) along its facing
        // and is pushed out of walls by bumpLeft or bumpRight. prevX is then made equal to posX,
        // so both agree after the shift before state 12 starts.
        if (LevelUpdater.isLedge(a)) {
            a.setGroup(9);
            a.setBit(1);
            if (a.direction == 0) {
                a.posX += 1 * 4096;
                LevelUpdater.bumpLeft(a);
            } else {
                a.posX -= 1 * 4096;
                LevelUpdater.bumpRight(a);
            }
            a.prevX = a.posX;
            a.setState(12);
            return;
        }
        a.tickAnim();
        // Kind 13 raises baseDx by limitB each frame up to limitA and adds a quarter of swingPull
        // to the node's field 9. It then slides the node back along the chain by baseDx. With
        // limitB 10 and limitA 25, successive frames give 10, 20, 25, 25.
        if (nodeFlags == 13) {
            a.setBit(23);
            a.baseDx += 1 * Actor.limitB;
            if (a.baseDx > Actor.limitA) {
                a.baseDx = limitA;
            }
            GameScreen.nodeData[a.animIndex + 9] += swingPull / 4;
            moveSegmentBack(a, a.baseDx);
            // The ride ends when isNotBlocked reports the chain end reached, or when a down key
            // (14 or 2) is pressed this frame. A down press also drops the actor 69 px (17664 = 69
            // << 8). The exit goes to state 10 with animation 28 and runs the entry step at once
            // through resetCooldown.
            if (isNotBlocked(a) || GameEngine.justPressed(14) || GameEngine.justPressed(2)) {
                if (GameEngine.justPressed(14) || GameEngine.justPressed(2)) {
                    a.posY += 1 * 17664;
                }
                a.setState(10);
                a.setBit(1);
                a.setBit(7);
                a.applyDirection();
                a.animator.setAnim(28, -1);
                a.renderOverlay();
                resetCooldown(a);
                return;
            }
            // While still riding, velX mirrors baseDx, so a later drop into state 10 starts with
            // the rope's speed.
            a.velX = a.baseDx;
        } else if (nodeFlags == 0 || nodeFlags == 4 || nodeFlags == 10) {
            // When field 8 of the rope entry is 3 or 4, the actor drops off at once, without
            // checking keys.
            short upper = GameScreen.nodeTable[node + 8];
            if (upper == 3 || upper == 4) {
                a.animator.setAnim(28, -1);
                a.setState(10);
                a.renderOverlay();
                resetCooldown(a);
                return;
            }
            // Up keys 1 or 8 move the node toward its next node. Kinds 0 and 4 move at
            // climbUpSpeed; kind 10 moves at slideUpSpeed with a sideways jiggle. Animation 83
            // plays while climbing.
            if (GameEngine.isHeld(1) || GameEngine.isHeld(8)) {
                a.setBit(1);
                a.setBit(23);
                if (nodeFlags != 10) {
                    moveSegment(a, climbUpSpeed);
                } else {
                    moveSegment(a, slideUpSpeed);
                    applyRecoil(a);
                }
                a.animator.setAnim(83, -1);
            }
            else if (GameEngine.isHeld(2) || GameEngine.isHeld(14)) {
                // On kind 10, a down key while flag 1 is set ends the climb. posY takes the hit
                // box's upper y edge (boundsLeft holds it), and state 0 starts with the standing
                // animation for colorIndex.
                if (nodeFlags == 10 && a.hasFlag(1)) {
                    a.posY = a.boundsLeft << 8;
                    a.prevY = a.posY;
                    a.animator.setAnim(0 + colorIndex, -1);
                    a.setState(0);
                    return;
                }
                a.setBit(1);
                a.setBit(23);
                // Otherwise the node slides back at climbDownSpeed. On kind 4, a fresh down press
                // at an unblocked chain end lets go into state 10.
                moveSegmentBack(a, climbDownSpeed);
                if (nodeFlags == 10) {
                    applyRecoil(a);
                }
                if (isNotBlocked(a) && nodeFlags == 4 && (GameEngine.justPressed(14) || GameEngine.justPressed(2))) {
                    a.setBit(1);
                    a.setBit(7);
                    a.animator.setAnim(28, -1);
                    a.setState(10);
                    a.renderOverlay();
                    resetCooldown(a);
                    return;
                }
            }
            // Kind 10 shows animation 40 whenever no up key is held.
            if (nodeFlags == 10 && !GameEngine.isHeld(1) && !GameEngine.isHeld(8)) {
                a.animator.setAnim(40, 1);
            }
        }
        boolean faceRight;
        // On kinds 0 and 4 the side keys pump the swing through applyImpulse. Keys 3 or 10 push by
        // -ANIM_THROW when the last swing direction cursorD is 1 or the last turn step cursorC is
        // within 1 of zero. Keys 4 or 12 push by +ANIM_THROW under the mirrored test. faceRight
        // only holds whether the first push applied.
        if (nodeFlags == 0 || nodeFlags == 4) {
            faceRight = (Actor.cursorD == 1 || (cursorC < 0 ? -cursorC : cursorC) < 2) && (GameEngine.isHeld(3) || GameEngine.isHeld(10));
            if (faceRight) {
                applyImpulse(a, 0 - Actor.ANIM_THROW);
            } else if ((Actor.cursorD == 0 || (cursorC < 0 ? -cursorC : cursorC) < 2)
                    && (GameEngine.isHeld(4) || GameEngine.isHeld(12))) {
                applyImpulse(a, ANIM_THROW);
            }
        }
        // Unless a jump key (9, 7, 11 or 5) is pressed this frame, the actor stays on the rope,
        // and the method returns after the drift and pose updates below.
        if (!GameEngine.justPressed(9) && !GameEngine.justPressed(7)
                && !GameEngine.justPressed(11) && !GameEngine.justPressed(5)) {
            // While flag 23 is set, the node drifts back at DEFAULT_FRAMES per second. The drift
            // stops once pathCost puts the node more than 85% of the way along the chain, except
            // on kind 13. For example, a total of 200 with 180 progressed is 90%, so there is no
            // drift.
            if (a.hasFlag(23)) {
                short first = GameScreen.nodeTable[node + 10];
                int total = GameScreen.pathCost(first, GameScreen.nodeTable[node + 11]);
                int progressed = GameScreen.pathCost(first, a.animIndex);
                if ((progressed * 100) / total > 85 && nodeFlags != 13) {
                    a.setBit(23);
                } else {
                    moveSegmentBack(a, DEFAULT_FRAMES);
                }
            }
            // Without an up key on kinds 0 and 4, t is the angle of the node from the chain's
            // first node (angleTo shifted right by 8), and turnDir is its change since the last
            // frame. cursorB is -1 on the first frame after state 19's entry, which forces turnDir
            // to 0, so no reversal is seen then.
            if ((nodeFlags == 0 || nodeFlags == 4) && !GameEngine.isHeld(1) && !GameEngine.isHeld(8)) {
                short anchor = GameScreen.nodeTable[node + 10];
                int t = GameScreen.angleTo(GameScreen.nodeData[a.animIndex + 4] - GameScreen.nodeData[anchor + 4],
                        GameScreen.nodeData[a.animIndex + 5] - GameScreen.nodeData[anchor + 5]) >> 8;
                int turnDir = t - cursorB;
                if (cursorB == -1) {
                    turnDir = 0;
                }
                // A nonzero change sets cursorD to the swing direction: 1 while t grows, 0 while
                // it shrinks. When its sign differs from the last stored step, the swing has
                // reversed. Animation 36 then plays if the new direction differs from the facing
                // and t lies outside 40..88; otherwise a settled animation 35 is replaced by the
                // pose for t.
                if (turnDir != 0) {
                    if (turnDir > 0) {
                        Actor.cursorD = 1;
                    } else if (turnDir < 0) {
                        Actor.cursorD = 0;
                    }
                    int turnSide = turnDir == 0 ? 0 : turnDir < 0 ? -1 : 1;
                    int oldSide = cursorC == 0 ? 0 : cursorC < 0 ? -1 : 1;
                    if (turnSide != oldSide) {
                        if (Actor.cursorD != a.direction && (t < 40 || t > 88)) {
                            a.animator.setAnim(36, 1);
                        } else if (a.animator.id == 35) {
                            chooseAnimation(a, t);
                        }
                    }
                    // When animation 36 finishes, the actor turns and settles on 35. Any pose
                    // other than 35 and 36 is re-picked from t on every moving frame.
                    if (a.animator.id == 36) {
                        if (a.animator.isFinished()) {
                            a.turnAround();
                            a.animator.setAnim(35, 1);
                        }
                    } else if (a.animator.id != 35) {
                        chooseAnimation(a, t);
                    }
                }
                // Both trackers are stored even when turnDir is 0, so a frame without motion
                // resets cursorC to 0.
                cursorB = t;
                cursorC = turnDir;
            }
            if (nodeFlags == 10) {
                a.prevX = a.posX;
            }
            return;
        }
        // A jump leaves the rope with a speed built from the node's fields. spanX and spanY are
        // fields 4 and 5 minus fields 6 and 7, which chain creation sets to the same values, and
        // each is scaled by 8. For keys 11 or 5 with cursorD 0 and spanX -300, velX = swingLaunchX
        // + 2400; with cursorD 1 it is -2400 - swingLaunchX.
        int tX = GameScreen.nodeData[a.animIndex + 4];
        int tY = GameScreen.nodeData[a.animIndex + 5];
        int spanX = tX - GameScreen.nodeData[a.animIndex + 6];
        int spanY = tY - GameScreen.nodeData[a.animIndex + 7];
        int swingDir = Actor.cursorD;
        if (GameEngine.justPressed(11) || GameEngine.justPressed(5)) {
            if (swingDir == 0) {
                a.velX = swingLaunchX + ((spanX < 0 ? -spanX : spanX) << 3);
            } else {
                a.velX = (-(spanX < 0 ? -spanX : spanX) << 3) - swingLaunchX;
            }
        } else if (GameEngine.justPressed(9)) {
            if (swingDir == 0) {
                a.velX = swingLaunchX + ((spanX < 0 ? -spanX : spanX) << 3);
            } else {
                a.velX = swingLaunchX;
            }
        } else if (swingDir == 1) {
            a.velX = (-(spanX < 0 ? -spanX : spanX) << 3) - swingLaunchX;
        } else {
            a.velX = 0 - swingLaunchX;
        }
        // Kind 13 adds one more swingLaunchX in the sign of velX, with a zero velX counting as
        // positive.
        if (nodeFlags == 13) {
            a.applyDirection();
            a.velX += (a.velX < 0 ? -1 : 1) * swingLaunchX;
        }
        // velY starts from heldHopVelY plus eight times spanY. State 7's entry keeps the animation
        // 15 set here instead of choosing a take-off animation.
        a.velY = heldHopVelY + (spanY << 3);
        a.animator.setAnim(15, 1);
        a.setBit(1);
        a.setBit(7);
        a.setState(7);
        // frameE and frameF keep the pixel offset from the actor's node to the chain's first node.
        short colNode = GameScreen.nodeTable[node + 10];
        frameE = GameEngine.toPixel(GameScreen.nodeData[colNode + 4] - GameScreen.nodeData[a.animIndex + 4]);
        frameF = GameEngine.toPixel(GameScreen.nodeData[colNode + 5] - GameScreen.nodeData[a.animIndex + 5]);
        // On kind 10, field 8 of both neighbouring nodes is pushed back by twice velX as the actor
        // leaves.
        if (nodeFlags == 10) {
            GameScreen.nodeData[GameScreen.nodeData[a.animIndex + 1] + 8] -= a.velX << 1;
            GameScreen.nodeData[GameScreen.nodeData[a.animIndex + 2] + 8] -= a.velX << 1;
        }
        // renderOverlay and resetCooldown run right away, so the type's entry step for the new
        // state happens in this frame.
        a.renderOverlay();
        resetCooldown(a);
    }

    // Moves the actor's rope node by speed (per second) along the chain,
    // swapping it past the neighbouring node when its segment runs out.
    private static void moveSegment(Actor a, int s) {
        // Speed is per second: at 300 and a 33 ms frame, step is 300 * 33 / 1000 = 9. Each node
        // record in nodeData holds its next node at +1, its previous node at +2, and at +3 the
        // length of the gap to its next node.
        int step = s * GameEngine.frameDelta / 1000;
        int lenIdx = a.animIndex + 3;
        // When the step is longer than the gap ahead, the node passes its next node cur. prev's
        // gap absorbs the node's whole old gap, the node lands rem past cur, and the order prev,
        // node, cur, next becomes prev, cur, node, next. Example: gap 5, step 8 and cur's gap 20
        // give rem 3, prev +5, cur 3 and node 17, so the total length is unchanged.
        if (step > GameScreen.nodeData[lenIdx]) {
            int prev = GameScreen.nodeData[a.animIndex + 2];
            int rem = step - GameScreen.nodeData[lenIdx];
            GameScreen.nodeData[prev + 3] += GameScreen.nodeData[lenIdx];
            int cur = GameScreen.nodeData[a.animIndex + 1];
            int next = GameScreen.nodeData[cur + 1];
            // With no node after cur, the node stops at cur: its gap becomes 0 and the links stay
            // as they were.
            if (next == -1) {
                GameScreen.nodeData[lenIdx] = 0;
                return;
            }
            GameScreen.nodeData[lenIdx] = GameScreen.nodeData[cur + 3] - rem;
            GameScreen.nodeData[cur + 3] = rem;
            GameScreen.nodeData[prev + 1] = cur;
            GameScreen.nodeData[cur + 2] = prev;
            GameScreen.nodeData[a.animIndex + 1] = next;
            GameScreen.nodeData[a.animIndex + 2] = cur;
            GameScreen.nodeData[cur + 1] = a.animIndex;
            GameScreen.nodeData[next + 2] = a.animIndex;
        } else {
            int prev = GameScreen.nodeData[a.animIndex + 2];
            GameScreen.nodeData[prev + 3] += step;
            GameScreen.nodeData[a.animIndex + 3] -= step;
        }
    }

    /**
     * Fills the shared hitBox from the current animation frame at the actor's pixel position,
     * mirrored when the animator's kind is 2. With no animation (id -1), hitBox is left as it was,
     * so updateBounds copies whatever it last held.
     */
    static void updateAnimation(Actor a) {
        if (a.animator.id == -1) {
            return;
        }
        int flip = a.animator.getKind() == 2 ? 1 : 0;
        int frame = a.renderer.frameIndex(a.animator.id, a.animator.frame);
        a.renderer.drawBox(hitBox, frame, GameEngine.toPixel(a.posX), GameEngine.toPixel(a.posY), flip);
    }

    /**
     * Draws only type-7 actors, using animation 84 of sprite bank 0 at the pixel position minus
     * the view's left edge and row offset. The frame index is elapsed divided by frameCount * 66,
     * modulo frameCount. With 4 frames the divisor is 264, so elapsed 600 shows frame 2.
     */
    public static void drawActor(Actor a) {
        int ax = GameEngine.toPixel(a.posX);
        int ay = GameEngine.toPixel(a.posY);
        int tgtX = ax - TileMap.layout[0][12];
        int tgtY = ay - TileMap.rowOffset(0);
        if (a.action == 7) {
            int total = GameScreen.spriteBank[0].frameCount(84) * 66;
            int idx = (a.elapsed / total) % GameScreen.spriteBank[0].frameCount(84);
            GameScreen.spriteBank[0].drawFrame(GameEngine.graphics, 84, idx, tgtX, tgtY, 0, 0, 0);
        }
    }

    /**
     * Leaves the actor with no current, previous or queued state, active false, and marked for an
     * entry step. forceIdle instead shifts the queued state in.
     */
    static void clearCooldown(Actor a) {
        a.mode = -1;
        a.pendingState = -1;
        a.active = false;
        a.useAltMode = true;
        a.state = -1;
    }

    // Runs one phase (0 enter, 1 update, 3 leave) of the given player state.
    static void computeHitPoints(Actor a, int code, int action) {
        // action selects the state and code the phase. Code 2 is a draw phase that only states 19
        // and 20 handle. The phase blocks are separate ifs. mode holds the state being left, since
        // forceIdle copies state into mode.
        switch (action) {
            case 0: {
                // Standing entry: when flag 14 is set and a cue is queued, updateFrame replays it.
                // Otherwise the standing cue is set with second argument 2000, or 0 when arriving
                // from states 11 or 14.
                if (code == 0) {
                    indexA = 0;
                    if (a.hasFlag(14) && a.queuedCue != -1) {
                        a.updateFrame();
                    } else if (a.mode == 11) {
                        GameScreen.setCue(0, 0, 0, 1);
                    } else if (a.mode == 14) {
                        GameScreen.setCue(0, 0, 0, 1);
                    } else {
                        GameScreen.setCue(0, 2000, 0, 1);
                    }
                    // The standing animation is offset by colorIndex, which the shooting state
                    // sets to 2. Speed, counterA and timerR start from zero.
                    a.animator.setAnim(0 + colorIndex, -1);
                    a.velX = 0;
                    a.velY = 0;
                    a.setBit(7);
                    a.setGroup(1);
                    counterA = 0;
                    timerR = 0;
                } if (code == 1) {
                    // While colorIndex is 2 and the current target is a type-26 actor, goalX and
                    // goalY follow its x and vertical centre every frame.
                    if (colorIndex == 2
                            && current != null && current.action == 26) {
                        goalX = current.posX;
                        goalY = (current.boundsLeft + current.boundsRight) / 2 << 8;
                    }
                    // The flag-25 jump to state 48 is checked before the support test, and both
                    // come before key handling.
                    if (a.hasFlag(25) && (GameEngine.justPressed(11) || GameEngine.justPressed(5))) {
                        a.setState(48);
                    } else if (LevelUpdater.isBlocked(a)) {
                        int act = findInteractionCode(a);
                        if (act != -1) {
                            a.setState(act);
                            a.velX = 0;
                        } else {
                            a.animator.setAnim(28, -1);
                            a.setBit(1);
                            timerR = 0;
                            a.setState(10);
                        }
                    } else {
                        // controlMode records the key readKey returns. A press of 13 or 15 faces
                        // direction 1 or 0, clears controlMode and starts state 22.
                        controlMode = GameEngine.readKey();
                        if (GameEngine.justPressed(13)) {
                            controlMode = -1;
                            a.direction = 1;
                            a.animator.setDirection(2);
                            a.setState(22);
                        } else if (GameEngine.justPressed(15)) {
                            controlMode = -1;
                            a.direction = 0;
                            a.animator.setDirection(0);
                            a.setState(22);
                        } else if (GameEngine.isHeld(14) || GameEngine.isHeld(2)) {
                            // Holding down (14 or 2) records which key in controlMode, so later
                            // states can test whether it is still held. A side press on top starts
                            // state 22 facing that way.
                            if (GameEngine.isHeld(14)) {
                                controlMode = 14;
                            } else {
                                controlMode = 2;
                            }
                            if (GameEngine.justPressed(10) || GameEngine.justPressed(3)) {
                                a.direction = 1;
                                a.animator.setDirection(2);
                                a.setState(22);
                            } else if (GameEngine.justPressed(12) || GameEngine.justPressed(4)) {
                                a.direction = 0;
                                a.animator.setDirection(0);
                                a.setState(22);
                            } else {
                                // Otherwise the row of 16 px tiles just below the hit box is
                                // scanned from its left to its right column, both clamped to the
                                // map. boundsTop and boundsBottom hold the horizontal extent here,
                                // and boundsRight the lower edge. Example: left 35, right 60 and
                                // bottom 95 scan columns 2 and 3 of row 6.
                                Actor self = a;
                                int left = a.boundsTop;
                                int right = self.boundsBottom;
                                int bottom = self.boundsRight;
                                int tilesX = TileMap.layout[0][2];
                                int tilesY = TileMap.layout[0][3];
                                int c0 = GameScreen.clamp(left / 16, 0, tilesX - 1);
                                int c1 = GameScreen.clamp(right / 16, 0, tilesX - 1);
                                int r1 = GameScreen.clamp(bottom / 16 + 1, 0, tilesY - 1);
                                int rowLimit = LevelUpdater.tileIndex(c1 + 1, r1);
                                int blocked = 0;
                                int idx = LevelUpdater.tileIndex(c0, r1);
                                // true only when every tile under the actor is a drop-through tile (67)
                                boolean onlyDropTiles;
                                // The loop counts tiles of value 67 and stops at the first other
                                // tile. onlyDropTiles ends true only when the scan reaches
                                // rowLimit with a count above zero.
                                while (true) {
                                    if (idx < rowLimit) {
                                        if (GameScreen.tileData[idx] == 67) {
                                            if (GameScreen.tileData[idx] == 67) {
                                                blocked++;
                                            }
                                            idx++;
                                            continue;
                                        }
                                    } else if (blocked > 0) {
                                        onlyDropTiles = true;
                                        break;
                                    }
                                    onlyDropTiles = false;
                                    break;
                                }
                                // An all-67 floor starts state 44 unless the actor came from
                                // states 11 or 41. Every other case goes to state 17.
                                if (onlyDropTiles && a.mode != 11 && a.mode != 41) {
                                    a.setState(44);
                                } else {
                                    a.setState(17);
                                }
                            }
                        } else if (!a.applyMovementKeys()) {
                            // With no movement key applied, a side key against the facing whose
                            // keyTimes is exactly 1 flips the actor in place. A key toward the
                            // facing held at all, or any side key held beyond 2, starts state 5.
                            // Keys 4 and 12 point toward direction 0, and keys 3 and 10 toward
                            // direction 1.
                            if ((GameEngine.keyTimes[4] == 1 || GameEngine.keyTimes[12] == 1) && a.direction == 1
                                    || (GameEngine.keyTimes[3] == 1 || GameEngine.keyTimes[10] == 1) && a.direction == 0) {
                                a.direction ^= 1;
                                if (a.direction == 0) {
                                    a.animator.setDirection(0);
                                } else {
                                    a.animator.setDirection(2);
                                }
                            } else if ((GameEngine.keyTimes[4] > 0 || GameEngine.keyTimes[12] > 0) && a.direction == 0
                                    || (GameEngine.keyTimes[3] > 0 || GameEngine.keyTimes[10] > 0) && a.direction == 1) {
                                a.setBit(9);
                                a.setState(5);
                            } else if (GameEngine.keyTimes[4] > 2 || GameEngine.keyTimes[12] > 2
                                    || GameEngine.keyTimes[3] > 2 || GameEngine.keyTimes[10] > 2) {
                                a.setBit(9);
                                a.setState(5);
                            }
                            // Unless lockedInput is set, a facing-specific cue (7 or 8) is set on
                            // every standing frame that reaches here.
                            if (!GameScreen.lockedInput) {
                                if (a.direction == 0) {
                                    GameScreen.setCue(0, 0, 7, 1);
                                } else {
                                    GameScreen.setCue(0, 0, 8, 1);
                                }
                            }
                        }
                    }
                } if (code == 3) {
                    // Leaving for anything but states 22, 5 or 2 calls setBit(1).
                    if (a.pendingState != 22 && a.pendingState != 5 && a.pendingState != 2) {
                        a.setBit(1);
                    }
                } return;
            } case 5: {
                // Walk entry: accum and baseDx start at defaultSpeed. Arriving from states 0 or 7
                // with isIgnorable true flips the facing first, so a press opposite the old facing
                // walks that way. States 0, 7 and 6 then realign through prepareTurn and
                // applyDirection.
                if (code == 0) {
                    if (a.hasFlag(14) && a.queuedCue != -1) {
                        a.updateFrame();
                    } else {
                        GameScreen.setCue(0, 0, 2, 1);
                    }
                    counterA = 0;
                    timerR = 0;
                    a.setBit(7);
                    a.setGroup(1);
                    a.accum = defaultSpeed;
                    a.baseDx = a.accum;
                    if (a.mode == 0 || a.mode == 7 || a.mode == 6) {
                        if (a.mode != 6 && isIgnorable(a)) {
                            a.direction ^= 1;
                        }
                        a.prepareTurn();
                        a.applyDirection();
                    }
                    a.animator.setAnim(7, 1);
                } if (code == 1) {
                    // The labelled block lets each exit skip the rest of the frame. Checks run in
                    // this order: lost support, a held key opposite the facing (state 6), a jump
                    // key handled by handleDirectionInput, then the walk timing.
                    run: {
                        a.setBit(8);
                        if (LevelUpdater.isBlocked(a)) {
                            int act = findInteractionCode(a);
                            if (act != -1) {
                                a.setState(act);
                                a.velX = 0;
                            } else {
                                a.animator.setAnim(28, -1);
                                a.setBit(1);
                                a.setState(10);
                            }
                        } else if (isIgnorable(a)) {
                            a.setState(6);
                        }
                        else if (handleDirectionInput(a)) {
                            controlMode = GameEngine.readKey();
                        }
                        else {
                            if (a.animator.id == 7) {
                                // Walking off a ledge uses the same 16 px shift, bump and state 12
                                // as leaving a rope at a ledge, but with setGroup(8).
                                if (LevelUpdater.isLedge(a)) {
                                    a.setGroup(8);
                                    a.setBit(1);
                                    if (a.direction == 0) {
                                        a.posX += 1 * 4096;
                                        LevelUpdater.bumpLeft(a);
                                    } else {
                                        a.posX -= 1 * 4096;
                                        LevelUpdater.bumpRight(a);
                                    }
                                    a.prevX = a.posX;
                                    a.setState(12);
                                    break run;
                                }
                                // counterA counts milliseconds of animation 7. After 400 ms,
                                // releasing the facing keys switches to the slowdown animation 8.
                                // Before 400 ms, releasing every side key stops the actor at once
                                // in state 0.
                                if (counterA >= 400) {
                                    if (a.direction == 0 && !GameEngine.isHeld(4) && !GameEngine.justReleased(4)
                                            && !GameEngine.isHeld(12) && !GameEngine.justReleased(12)
                                            || a.direction == 1 && !GameEngine.isHeld(3) && !GameEngine.justReleased(3)
                                            && !GameEngine.isHeld(10) && !GameEngine.justReleased(10)) {
                                        a.animator.setAnim(8, 1);
                                    }
                                } else if (!GameEngine.isHeld(4) && !GameEngine.isHeld(12) && !GameEngine.isHeld(3) && !GameEngine.isHeld(10)) {
                                    a.setState(0);
                                    break run;
                                }
                            }
                            // Pressing down while walking starts state 22 within the first 400 ms.
                            // Later it plays animation 42, whose end leads to state 17 below.
                            // Animations 42 and 43 skip this test so it does not restart them.
                            if (a.animator.id != 43 && a.animator.id != 42 && (GameEngine.isHeld(14) || GameEngine.isHeld(2))) {
                                if (GameEngine.isHeld(14)) {
                                    controlMode = 14;
                                } else {
                                    controlMode = 2;
                                }
                                if (counterA < 400) {
                                    a.setState(22);
                                } else {
                                    a.animator.setAnim(42, 1);
                                }
                            } else {
                                // During animation 8, accum loses walkDecel per second and snaps
                                // to 0 at or below a fifth of defaultSpeed; with defaultSpeed 500
                                // the cut-off is 100. Pressing toward the facing restores full
                                // speed and animation 7.
                                if (a.animator.id == 8) {
                                    a.accum -= walkDecel * GameEngine.frameDelta / 1000;
                                    if (a.accum <= defaultSpeed / 5) {
                                        a.accum = 0;
                                    }
                                    if ((GameEngine.isHeld(4) || GameEngine.isHeld(12)) && a.direction == 0
                                            || (GameEngine.isHeld(3) || GameEngine.isHeld(10)) && a.direction == 1) {
                                        a.accum = defaultSpeed;
                                        a.velX = 1;
                                        a.animator.setAnim(7, 1);
                                    }
                                }
                                // When an animation finishes, 42 or 43 lead to state 17 and no
                                // side key leads to state 0. Otherwise animation 7 restarts, and
                                // accum is refilled only if it had reached 0.
                                if (a.animator.isFinished()) {
                                    if (a.animator.id == 43 || a.animator.id == 42) {
                                        a.setState(17);
                                        break run;
                                    }
                                    if (!GameEngine.isHeld(4) && !GameEngine.isHeld(3) && !GameEngine.isHeld(10) && !GameEngine.isHeld(12)) {
                                        a.setState(0);
                                        break run;
                                    }
                                    if (a.accum == 0) {
                                        a.accum = defaultSpeed;
                                        a.velX = 1;
                                    }
                                    a.animator.setAnim(7, 1);
                                }
                                if (a.animator.id == 7) {
                                    counterA += GameEngine.frameDelta;
                                }
                            }
                        }
                    }
                } if (code == 3) {
                    // Leaving restores accum. Only exits to states 0 or 6 skip setBit(1).
                    a.accum = defaultSpeed;
                    if (a.pendingState != 0 && a.pendingState != 6) {
                        a.setBit(1);
                    }
                } return;
            } case 6: {
                // Turn entry: coming out of the slowdown animation 8 flips the facing at once and
                // plays animation 6. Otherwise animation 5 starts unless it is already playing.
                if (code == 0) {
                    if (a.hasFlag(14) && a.queuedCue != -1) {
                        a.updateFrame();
                    } else {
                        GameScreen.setCue(0, 0, 1, 1);
                    }
                    a.accum = defaultSpeed;
                    if (a.animator.id == 8) {
                        a.direction ^= 1;
                        a.applyDirection();
                        a.animator.setAnim(6, 1);
                    } else if (a.animator.id != 5) {
                        a.animator.setAnim(5, 1);
                    }
                } if (code == 1) {
                    // A jump key still takes over. counterA is not reset on entering this state,
                    // so it carries the walk time from state 5. Below 400 ms the brake is
                    // turnDecel and from 400 ms it is fastTurnDecel, both per second and floored
                    // at 0.
                    if (!handleDirectionInput(a)) {
                        if (a.animator.id == 5 || a.animator.id == 8) {
                            if (counterA < 400) {
                                a.accum -= turnDecel * GameEngine.frameDelta / 1000;
                            } else {
                                a.accum -= fastTurnDecel * GameEngine.frameDelta / 1000;
                            }
                            if (a.accum < 0) {
                                a.accum = 0;
                            }
                        }
                        // When animation 5 or 8 ends with no speed left, the facing flips, speed
                        // is restored and animation 6 plays. When 6 ends, state 5 resumes walking
                        // the new way.
                        if (a.animator.isFinished()) {
                            if ((a.animator.id == 5 || a.animator.id == 8) && a.accum <= 0) {
                                a.direction ^= 1;
                                a.setSpeed(defaultSpeed);
                                a.animator.setAnim(6, 1);
                            } else if (a.animator.id == 6) {
                                a.setState(5);
                            }
                        }
                    }
                } if (code == 3) {
                    a.accum = defaultSpeed;
                } return;
            } case 7: {
                if (code == 0) {
                    // Air entry returns at once when state 41 is queued next, skipping all setup.
                    // Otherwise the cue depends on the state being left: triggerFx for 41,
                    // setCue(0, 0, 2, 0) for 0 and 5, and otherwise a cue with first argument 4
                    // whose last argument depends on whether lastCue is -1.
                    if (a.pendingState == 41) {
                        return;
                    } else if (a.mode == 41) {
                        GameScreen.triggerFx(-1, 0);
                    } else if (a.mode == 0 || a.mode == 5) {
                        GameScreen.setCue(0, 0, 2, 0);
                    } else if (GameScreen.lastCue != -1) {
                        GameScreen.setCue(4, 0, 2, 0);
                    } else {
                        GameScreen.setCue(4, 0, 2, 2);
                    }
                    a.setBit(9);
                    a.setBit(1);
                    a.setGroup(0);
                    // The full setup runs unless the actor arrives from state 21 with no anchor
                    // (activeSound -1); that case only shows animation 11. countdown starts at 750
                    // ms, and the facing turns to match the sign of velX.
                    if (activeSound != -1 || a.mode != 21) {
                        countdown = 750;
                        timerR = 0;
                        if ((a.direction == 0 && a.velX < 0) || (a.direction == 1 && a.velX > 0)) {
                            a.direction ^= 1;
                        }
                        // Animations 31 and 80 keep their own facing, and 31, 15 and 80 keep
                        // playing. From state 18 the take-off is animation 10, with dashJumpVelY,
                        // or heldJumpVelY while the recorded controlMode key is held. Otherwise
                        // animation 9 (velX 0) or 14 (moving) is a wind-up whose end sets the
                        // launch below.
                        if (a.animator.id == 31 || a.animator.id == 80) {
                            a.setGroup(7);
                        }
                        else if (a.direction == 1) {
                            a.animator.setDirection(2);
                        } else {
                            a.animator.setDirection(0);
                        }
                        if (a.animator.id != 31 && a.animator.id != 15 && a.animator.id != 80) {
                            if (a.mode == 18) {
                                a.animator.setAnim(10, 1);
                                if (controlMode == -1 || !GameEngine.isHeld(controlMode)) {
                                    a.velY = dashJumpVelY;
                                } else {
                                    a.velY = heldJumpVelY;
                                }
                                controlMode = -1;
                            } else {
                                a.setGroup(7);
                                if (a.velX == 0) {
                                    a.animator.setAnim(9, 1);
                                } else {
                                    a.animator.setAnim(14, 1);
                                }
                            }
                        }
                    } else {
                        a.animator.setAnim(11, 1);
                        return;
                    }
                } if (code == 1) {
                    air: {
                        // Update order: tryEnterState may take over except during animation 31.
                        // Then the countdown runs, and flag 12 can start state 15; arriving from
                        // states 15 or 16, that waits for the 750 ms to run out.
                        a.tickAnim();
                        if (a.animator.id != 31 && a.tryEnterState()) {
                            break air;
                        }
                        countdown -= GameEngine.frameDelta;
                        if (a.hasFlag(12) && ((a.mode != 15 && a.mode != 16) || countdown <= 0)) {
                            a.setState(15);
                            break air;
                        }
                        // posY grows downward, as every drop adds to it, and animation 16 turns
                        // into 17 once velY is positive.
                        if (a.animator.id == 16 && a.velY > 0) {
                            a.animator.setAnim(17, 1);
                        }
                        // Air steering applies only outside the take-off and launch animations
                        // listed, and only while velY is nonzero. Keys 4, 12 or 9 add airControl
                        // per second and face direction 0; keys 3, 10 or 7 subtract it and face
                        // direction 1. Holding both cancels the change and leaves facing 1.
                        if (a.velY != 0 && a.animator.id != 31 && a.animator.id != 14 && a.animator.id != 17
                                && a.animator.id != 16 && a.animator.id != 15 && a.animator.id != 80) {
                            if (GameEngine.isHeld(4) || GameEngine.isHeld(12) || GameEngine.isHeld(9)) {
                                a.velX += airControl * GameEngine.frameDelta / 1000;
                                a.animator.setDirection(0);
                                a.direction = 0;
                            }
                            if (GameEngine.isHeld(3) || GameEngine.isHeld(10) || GameEngine.isHeld(7)) {
                                a.velX -= airControl * GameEngine.frameDelta / 1000;
                                a.animator.setDirection(2);
                                a.direction = 1;
                            }
                        }
                        // In the rise-and-fall animations, once velY is not negative and
                        // toPixel(timerR) has reached 150, the actor enters state 10. State 11
                        // later reads the same timerR to set the landing.
                        if ((a.animator.id == 10 || a.animator.id == 11 || a.animator.id == 12 || a.animator.id == 81 || a.animator.id == 17)
                                && a.velY >= 0 && GameEngine.toPixel(timerR) >= 150) {
                            a.animator.setAnim(28, -1);
                            a.setState(10);
                            break air;
                        }
                        // A finished wind-up launches. Variants 31 and 80 first re-face the
                        // animator, move 14 px (3584 = 14 << 8) along the facing, and sync prevX
                        // and prevY. Unless state 2 is queued, velX is scaled by jumpScaleX, by
                        // dashJumpScaleX after state 18, by heldJumpScaleX while the controlMode
                        // key is held, by altJumpScaleX for 80, or by wallJumpScaleX for 31.
                        if (a.animator.isFinished()) {
                            switch (a.animator.id) {
                                case 31:
                                case 80:
                                case 9:
                                case 14:
                                    a.setBit(14);
                                    a.queuedCue = -1;
                                    if (a.animator.id == 31 || a.animator.id == 80) {
                                        if (a.direction == 1) {
                                            a.animator.setDirection(2);
                                        } else {
                                            a.animator.setDirection(0);
                                        }
                                        a.posX += (a.direction == 1 ? -1 : 1) * 3584;
                                        a.prevX = a.posX;
                                        a.prevY = a.posY;
                                        a.setBit(9);
                                        a.setBit(7);
                                        a.setGroup(0);
                                    }
                                    a.jumpMark = -1;
                                    if (a.pendingState != 2) {
                                        if (a.animator.id != 31 && a.animator.id != 80) {
                                            if (controlMode == -1 || !GameEngine.isHeld(controlMode)) {
                                                if (a.mode != 18) {
                                                    a.velX *= jumpScaleX;
                                                } else {
                                                    a.velX *= dashJumpScaleX;
                                                }
                                                a.setGroup(13);
                                            }
                                            else {
                                                a.velX *= heldJumpScaleX;
                                            }
                                        }
                                        else {
                                            if (a.animator.id == 80) {
                                                a.velX *= altJumpScaleX;
                                            } else {
                                                a.velX *= wallJumpScaleX;
                                            }
                                        }
                                    }
                                    // A moving launch takes velY from the same case split and
                                    // shows animation 15, or 81 after 80. A standing one hops with
                                    // hopVelY, dashHopVelY or heldHopVelY and animation 10.
                                    // controlMode is then cleared, so a later launch does not test
                                    // the old key.
                                    if (a.velX != 0) {
                                        if (a.animator.id != 31 && a.animator.id != 80) {
                                            if (controlMode == -1 || !GameEngine.isHeld(controlMode)) {
                                                if (a.mode != 18) {
                                                    a.velY = jumpVelY;
                                                } else {
                                                    a.velY = dashJumpVelY;
                                                }
                                                a.setGroup(13);
                                            }
                                            else {
                                                a.velY = heldJumpVelY;
                                            }
                                        }
                                        else {
                                            if (a.animator.id == 80) {
                                                a.velY = altJumpVelY;
                                            } else {
                                                a.velY = wallJumpVelY;
                                            }
                                        }
                                        if (a.animator.id == 80) {
                                            a.animator.setAnim(81, 1);
                                        } else {
                                            a.animator.setAnim(15, 1);
                                        }
                                    } else {
                                        if (controlMode == -1 || !GameEngine.isHeld(controlMode)) {
                                            if (a.mode != 18) {
                                                a.velY = hopVelY;
                                            } else {
                                                a.velY = dashHopVelY;
                                            }
                                            a.setGroup(13);
                                        }
                                        else {
                                            a.velY = heldHopVelY;
                                        }
                                        a.animator.setAnim(10, 1);
                                    }
                                    controlMode = -1;
                                    a.setBit(1);
                                    a.setBit(7);
                                    a.setGroup(0);
                                    break;
                                // A finished launch animation 15 continues as 16.
                                case 15:
                                    a.animator.setAnim(16, 1);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // In the rise-and-fall animations, flag 1 ends the flight. canDash gives
                        // state 18 and a side key toward the facing gives state 5. Otherwise the
                        // movement keys are applied, and if none was, state 11 lands.
                        if (a.animator.id == 12 || a.animator.id == 10 || a.animator.id == 11
                                || a.animator.id == 16 || a.animator.id == 81 || a.animator.id == 17) {
                            if (a.animator.id == 10 && a.velY > 0) {
                                a.animator.setAnim(11, 1);
                            }
                            if (a.hasFlag(1)) {
                                if (GameScreen.canDash(a)) {
                                    a.setState(18);
                                } else if ((GameEngine.isHeld(4) || GameEngine.isHeld(12)) && a.direction == 0
                                        || (GameEngine.isHeld(3) || GameEngine.isHeld(10)) && a.direction == 1) {
                                    a.setState(5);
                                } else {
                                    controlMode = GameEngine.readKey();
                                    if (!a.applyMovementKeys()) {
                                        a.setState(11);
                                    }
                                    break air;
                                }
                            }
                        }
                        // Except after state 41, triggerFx(1, 2) runs every air frame while timerR
                        // is positive.
                        if (timerR > 0 && a.mode != 41) {
                            GameScreen.triggerFx(1, 2);
                        }
                    }
                } if (code == 3) {
                    a.setBit(7);
                    a.accum = defaultSpeed;
                } return;
            } case 11: {
                if (code == 0) {
                    GameScreen.setCue(0, 0, 0, 1);
                    controlMode = -1;
                    // Landing entry. After a fall (state 10), timerR becomes the pixel distance
                    // past 150. At most 0 gives animation 50, up to 120 gives 51, up to 200 gives
                    // 52 with one point of damage, and more gives 53. For example, toPixel(timerR)
                    // 320 leaves 170, so animation 52 plays and 1 damage is taken.
                    if (a.mode == 10) {
                        timerR = GameEngine.toPixel(timerR) - 150;
                        int dmg = 0;
                        if (timerR <= 0) {
                            a.animator.setAnim(50, 1);
                        } else if (timerR <= 120) {
                            a.animator.setAnim(51, 1);
                        } else if (timerR <= 200) {
                            dmg = 1;
                            a.animator.setAnim(52, 1);
                            GameScreen.showText(0, 0, false, 5);
                        } else {
                            a.animator.setAnim(53, 1);
                        }
                        // canDash turns a landing of at most 200 into animation 50 and clears
                        // timerR. It also softens 53 to 50, without clearing timerR.
                        if (GameScreen.canDash(a) && timerR <= 200) {
                            a.animator.setAnim(50, 1);
                            timerR = 0;
                        }
                        if (a.animator.id == 53) {
                            if (GameScreen.canDash(a)) {
                                a.animator.setAnim(50, 1);
                            }
                        } else if (dmg > 0) {
                            // Damage that would bring health to 0 or below is not applied;
                            // animation 53 plays instead unless the game is already over.
                            if (a.health - dmg <= 0) {
                                if (!GameScreen.gameOver) {
                                    a.animator.setAnim(53, 1);
                                }
                            } else {
                                a.takeDamage(dmg);
                            }
                        }
                    } else if (!a.hasFlag(13)) {
                        // Other landings play animation 13, or 50 when flag 13 is set.
                        a.animator.setAnim(13, 1);
                    } else {
                        a.animator.setAnim(50, 1);
                    }
                    a.velX = 0;
                    a.velY = 0;
                    a.pushVel = 0;
                    a.setGroup(7);
                    a.setBit(13);
                } if (code == 1) {
                    // Movement keys cancel the landing except during animation 53. When 53 ends,
                    // health becomes 0, state 4 is requested, and forceIdle shifts the queued
                    // state into place at once.
                    controlMode = GameEngine.readKey();
                    if (a.animator.id != 53 && a.applyMovementKeys()) {
                        a.setBit(1);
                    } else if (a.animator.isFinished()) {
                        if (a.animator.id == 53) {
                            a.health = 0;
                            a.setState(4);
                            forceIdle(a);
                        } else if (GameEngine.isHeld(3) || GameEngine.isHeld(10) || GameEngine.isHeld(4) || GameEngine.isHeld(12)) {
                            // Otherwise a held side key walks in its direction, with tickCount
                            // called first, and no key returns to state 0.
                            a.setBit(7);
                            if (GameEngine.isHeld(4) || GameEngine.isHeld(12)) {
                                a.direction = 0;
                                a.animator.setDirection(0);
                            } else {
                                a.direction = 1;
                                a.animator.setDirection(2);
                            }
                            a.tickCount();
                            a.setState(5);
                        } else {
                            a.setBit(7);
                            a.setState(0);
                        }
                    }
                } if (code == 3) {
                    timerR = 0;
                } return;
            } case 12: {
                if (code == 0) {
                    // Hang entry: releasedNode is cleared. Arriving from the rope (state 19), the
                    // actor moves 69 px down and its bounds are refreshed. Animation 20 is used
                    // when coming from states 13 or 35, or from 21 with frameD 12; otherwise the
                    // grab animation 23 plays.
                    a.releasedNode = -1;
                    if (a.mode == 19) {
                        a.posY += 17664;
                        Physics.updateBounds(a);
                    }
                    GameScreen.setCue(7, 0, 1, 1);
                    a.setBit(10);
                    a.setBit(11);
                    a.velX = 0;
                    a.velY = 0;
                    if (a.mode == 13 || a.mode == 35 || (a.mode == 21 && frameD == 12)) {
                        a.animator.setAnim(20, -1);
                    } else {
                        a.animator.setAnim(23, 1);
                    }
                    // Off a ledge, the actor is raised 16 px, with prevY synced and bounds
                    // recomputed.
                    if (!LevelUpdater.isLedge(a)) {
                        a.posY -= 1 * 4096;
                        a.prevY = a.posY;
                        Physics.updateBounds(a);
                    }
                    LevelUpdater.isFloorBelow(a);
                    a.setBit(1);
                } if (code == 1) {
                    // velY is 0 every frame, except during animation 23 on a ledge, which slides
                    // at hangSlideVelY until 23 finishes and animation 20 takes over.
                    if (a.animator.id == 23) {
                        a.velY = 0;
                        if (LevelUpdater.isLedge(a)) {
                            a.velY = hangSlideVelY;
                        }
                    } else {
                        a.velY = 0;
                    }
                    if (a.animator.id == 23
                            && a.animator.isFinished() && LevelUpdater.isLedge(a)) {
                        a.animator.setAnim(20, -1);
                        a.velY = 0;
                    }
                    // tryEnterState runs only outside animation 23; when it reports true, nothing
                    // else happens this frame. After that, a buffered down key (2 or 14) starts
                    // climbing in state 13.
                    if (a.animator.id != 23 && a.tryEnterState()) {
                    } else if (bufferedKey(2) != -1 || bufferedKey(14) != -1) {
                        a.setGroup(11);
                        a.setState(13);
                    }
                    else if (GameEngine.isHeld(1) || GameEngine.isHeld(2)
                            || GameEngine.isHeld(8) || GameEngine.isHeld(14)
                            || (a.direction == 1 && (GameEngine.isHeld(3) || GameEngine.isHeld(10)))
                            || (a.direction == 0 && (GameEngine.isHeld(4) || GameEngine.isHeld(12)))
                            || (GameEngine.isHeld(9) && a.direction == 0)
                            || (GameEngine.isHeld(7) && a.direction == 1)) {
                        // With flag 10, a held down key drops off: the actor moves 14 px away from
                        // the facing, prevX is synced, and state 10 starts with animation 28.
                        // Other held keys climb in state 13. With no key held, a press away from
                        // the facing turns through tryTurnAround.
                        if (a.hasFlag(10) && (GameEngine.isHeld(2) || GameEngine.isHeld(14))) {
                            a.velY = 0;
                            a.animator.setAnim(28, -1);
                            a.posX += (a.direction == 1 ? 1 : -1) * 3584;
                            a.prevX = a.posX;
                            a.setBit(9);
                            a.setState(10);
                        } else {
                            a.setState(13);
                        }
                    } else {
                        tryTurnAround(a);
                    }
                } return;
            } case 13: {
                if (code == 0) {
                    a.setBit(7);
                    GameScreen.setCue(7, 0, 1, 1);
                } if (code == 1) {
                    // Climb update: a turn press is checked first, then tryEnterState. Flag 10
                    // stops vertical motion each frame.
                    if (tryTurnAround(a)) {
                    } else if (a.tryEnterState()) {
                    }
                    else {
                        if (a.hasFlag(10)) {
                            a.velY = 0;
                            a.setBit(11);
                        }
                        // Up or toward-facing keys climb. With flag 8 the actor moves into state
                        // 14 and returns; otherwise it rises at climbUpVelY with animation 21.
                        if (GameEngine.isHeld(1) || GameEngine.isHeld(8)
                                || (GameEngine.isHeld(9) && a.direction == 0)
                                || (GameEngine.isHeld(7) && a.direction == 1)
                                || (a.direction == 1 && (GameEngine.isHeld(3) || GameEngine.isHeld(10)))
                                || (a.direction == 0 && (GameEngine.isHeld(4) || GameEngine.isHeld(12)))) {
                            a.setBit(11);
                            if (a.hasFlag(8)) {
                                a.setBit(8);
                                a.setGroup(7);
                                a.setBit(9);
                                a.setState(14);
                                return;
                            } else {
                                a.velY = climbUpVelY;
                                a.animator.setAnim(21, -1);
                            }
                        }
                        // Down keys descend at climbDownVelY, or slide with animation 20 at
                        // slideDownVelY when flag 11 is set, and flag 10 cancels the motion. Flag
                        // 1 steps off: (direction + 1) & 1 flips the facing, the actor moves 1 px
                        // along the new facing and stands in state 0. Flag 10 instead drops off 14
                        // px away from the facing.
                        if (GameEngine.isHeld(2) || GameEngine.isHeld(14)) {
                            a.velY = climbDownVelY;
                            if (a.hasFlag(11)) {
                                a.animator.setAnim(20, -1);
                                a.velY = slideDownVelY;
                            } else {
                                a.animator.setAnim(22, -1);
                            }
                            if (a.hasFlag(10)) {
                                a.velY = 0;
                            }
                            if (a.hasFlag(1)) {
                                a.direction = a.direction + 1 & 1;
                                if (a.direction == 1) {
                                    a.animator.setDirection(2);
                                    a.posX -= 1 * 256;
                                } else {
                                    a.animator.setDirection(0);
                                    a.posX += 1 * 256;
                                }
                                a.setBit(9);
                                a.setState(0);
                                return;
                            } else if (a.hasFlag(10)) {
                                a.velY = 0;
                                a.animator.setAnim(28, -1);
                                a.posX += (a.direction == 1 ? 1 : -1) * 3584;
                                a.prevX = a.posX;
                                a.setBit(9);
                                a.setState(10);
                                return;
                            }
                        }
                        // With no climbing key held, the actor returns to the hang state 12.
                        if (!GameEngine.isHeld(2) && !GameEngine.isHeld(1)
                                && !GameEngine.isHeld(14) && !GameEngine.isHeld(8)
                                && (!GameEngine.isHeld(9) && a.direction == 0 || !GameEngine.isHeld(7) && a.direction == 1)
                                && (a.direction != 1 || !GameEngine.isHeld(3) && !GameEngine.isHeld(10))
                                && (a.direction != 0 || !GameEngine.isHeld(4) && !GameEngine.isHeld(12))) {
                            a.setState(12);
                        }
                    }
                } return;
            } case 19: {
                if (code == 0) {
                    // Rope entry: cursorB -1 marks the first swing frame. The actor's velX is
                    // clamped to ±ANIM_THROW and handed to its node (velX into field 8, half of
                    // velY into field 9), then both are zeroed. The actor is placed on the node:
                    // node fields 4 and 5 plus the rope base from nodePos, shifted into fixed
                    // point.
                    GameScreen.lastCue = -1;
                    cursorB = -1;
                    int node = GameScreen.nodeData[a.animIndex];
                    short act = GameScreen.nodeTable[node + 3];
                    if (act == 13) {
                        GameScreen.setCue(9, 0, 2, 1);
                    } else {
                        GameScreen.setCue(3, 0, 1, 1);
                    }
                    a.setGroup(7);
                    a.setBit(1);
                    a.animator.setAnim(37, 1);
                    short base = GameScreen.nodeTable[node];
                    int baseX = GameScreen.nodePos[base] << 8;
                    int baseY = GameScreen.nodePos[base + 1] << 8;
                    if (ANIM_THROW < a.velX) {
                        a.velX = ANIM_THROW;
                    }
                    if (-ANIM_THROW > a.velX) {
                        a.velX = -ANIM_THROW;
                    }
                    GameScreen.nodeData[a.animIndex + 8] += a.velX;
                    GameScreen.nodeData[a.animIndex + 9] += a.velY >> 1;
                    a.velX = 0;
                    a.velY = 0;
                    cursorD = a.direction;
                    a.posX = GameScreen.nodeData[a.animIndex + 4] + baseX;
                    a.posY = GameScreen.nodeData[a.animIndex + 5] + baseY;
                    if (act == 0 || act == 4) {
                        a.setGroup(23);
                    }
                    // Arriving from hook state 20 with frameD 7, 9 or 10 and an anchor, the node
                    // gets an extra heightMax push in the facing direction, and one update runs at
                    // once. When the angle from the anchor falls outside 32..128 (facing 1) or
                    // above 96 (facing 0), entry returns early, which also skips the kind-13
                    // setup.
                    if (a.mode == 20
                            && (frameD == 7 || frameD == 9 || frameD == 10) && activeSound != -1) {
                        int push = heightMax;
                        short sx = GameScreen.targetInfo[activeSound + 3];
                        short sy = GameScreen.targetInfo[activeSound + 4];
                        int a2 = GameScreen.angleTo(GameEngine.toPixel(a.posX) - sx, GameEngine.toPixel(a.posY) - sy);
                        a2 = GameEngine.toPixel(a2);
                        if (cursorD == 1) {
                            if (a2 < 32 || a2 > 128) {
                                return;
                            }
                            push = -push;
                        } else if (a2 > 96) {
                            return;
                        }
                        GameScreen.nodeData[a.animIndex + 8] += push;
                        updateEnemyAI(a);
                    }
                    // Kind 13 faces from the chain's first node toward its last by x. baseDx
                    // starts from velX clamped into limitMin..limitA; velX is 0 here unless the
                    // hook push ran the update.
                    if (act == 13) {
                        short endNode = GameScreen.nodeTable[node + 11];
                        short startNode = GameScreen.nodeTable[node + 10];
                        if (GameScreen.nodeData[startNode + 4] < GameScreen.nodeData[endNode + 4]) {
                            a.direction = 0;
                        } else {
                            a.direction = 1;
                        }
                        a.prepareTurn();
                        a.baseDx = GameScreen.clamp(a.velX, limitMin, limitA);
                    }
                } if (code == 1) {
                    updateEnemyAI(a);
                } if (code == 2 && (activeSound == -1 || a.animIndex == -1)) {
                    return;
                } if (code == 3) {
                    // Leaving with an anchor (activeSound not -1) frees the slot held in
                    // nodeData[animIndex], detaches the actor and drops it 69 px. Otherwise, any
                    // exit except a non-collectable return to state 0 releases the node. Exits to
                    // 7, 10 or 12 record releasedNode and drop posY and prevY by 69 px; a
                    // collectable return to 0 only detaches.
                    a.setBit(23);
                    if (activeSound != -1) {
                        activeSound = -1;
                        GameScreen.freeSlot(GameScreen.nodeData[a.animIndex]);
                        a.animIndex = -1;
                        a.posY += 1 * 17664;
                        return;
                    }
                    if (a.pendingState != 0 || a.isCollectable()) {
                        GameScreen.releaseNode(a.animIndex);
                        if (a.pendingState == 7 || a.pendingState == 10 || a.pendingState == 12
                                || (a.pendingState == 0 && a.isCollectable())) {
                            a.releasedNode = GameScreen.nodeData[a.animIndex];
                            a.animIndex = -1;
                            if (a.pendingState != 0 || !a.isCollectable()) {
                                a.posY += 1 * 17664;
                                a.prevY += 1 * 17664;
                                return;
                            }
                        } else {
                            a.animIndex = -1;
                        }
                    }
                } return;
            } case 20: {
                if (code == 0) {
                    // Hook entry: hookProgress restarts at 0, and accum is cleared unless arriving
                    // from state 5. findTarget picks an anchor near the actor; from states 12 or
                    // 13, an anchor 240 px or more away is rejected. The actor turns to face the
                    // anchor's x.
                    a.hookProgress = 0;
                    if (a.mode != 5) {
                        a.accum = 0;
                    }
                    if ((activeSound = GameScreen.findTarget(GameEngine.toPixel(a.posX), GameEngine.toPixel(a.posY))) != -1
                            && (a.mode == 12 || a.mode == 13)
                            && GameScreen.distance(GameScreen.targetInfo[activeSound + 3] - GameEngine.toPixel(a.posX),
                                    GameScreen.targetInfo[activeSound + 4] - GameEngine.toPixel(a.posY)) >= 240) {
                        activeSound = -1;
                    }
                    if (activeSound != -1) {
                        if (GameScreen.targetInfo[activeSound + 3] < GameEngine.toPixel(a.posX)) {
                            a.direction = 1;
                            a.animator.setDirection(2);
                        } else if (GameScreen.targetInfo[activeSound + 3] > GameEngine.toPixel(a.posX)) {
                            a.direction = 0;
                            a.animator.setDirection(0);
                        }
                    }
                    // savedAnim and savedFrame keep the animation in use before the throw. The
                    // throw is animation 66, or 68 when frameD is 12, or 70 when arriving from
                    // states 7, 9 or 10.
                    savedAnim = a.animator.id;
                    savedFrame = a.animator.frame;
                    int anim = 66;
                    if (a.mode != 7 && a.mode != 9 && a.mode != 10) {
                        if (frameD == 12) {
                            anim = 68;
                        }
                        a.setGroup(1);
                    } else {
                        anim = 70;
                    }
                    a.animator.setAnim(anim, 1);
                } if (code == 1) {
                    if (timerR > 0) {
                        GameScreen.triggerFx(1, 2);
                    }
                    // Unless frameD is 12, the throw switches to animation 70 when isBlocked
                    // becomes true, setting frameD 10 and saved animation 28 at frame 0. It
                    // switches back to 66 when isBlocked becomes false, setting frameD 0. Either
                    // switch advances the new animation by one frame's time.
                    if (frameD != 12) {
                        boolean blocked = LevelUpdater.isBlocked(a);
                        if (a.animator.id != 70 && blocked) {
                            a.setBit(1);
                            a.setBit(7);
                            a.setGroup(0);
                            a.animator.setAnim(70, 1);
                            a.animator.advance(GameEngine.frameDelta);
                            frameD = 10;
                            savedAnim = 28;
                            savedFrame = 0;
                        } else if (a.animator.id == 70 && !blocked) {
                            a.setGroup(1);
                            a.setBit(0);
                            a.animator.setAnim(66, 1);
                            a.animator.advance(GameEngine.frameDelta);
                            frameD = 0;
                        }
                    }
                    // With no hook origin from the current frame, nothing moves this frame.
                    int[] origin = GameScreen.hookOrigin(a.animator, GameEngine.toPixel(a.posX), GameEngine.toPixel(a.posY));
                    if (origin != null) {
                        int ox = origin[0];
                        int oy = origin[1];
                        int tx;
                        int ty;
                        int speed;
                        if (activeSound == -1) {
                            // no anchor in reach: throw the hook diagonally upward
                            if (a.direction == 1 && frameD != 12 || a.direction == 0 && frameD == 12) {
                                // sine(quarterTurn - 32) is the cosine of the same angle, so the
                                // miss target lies 180 px from the origin, tilted 32 angle units
                                // from vertical toward the throwing side.
                                tx = ox - GameEngine.toPixel(GameEngine.sine(32) * 180);
                                ty = oy - GameEngine.toPixel(GameEngine.sine(GameEngine.quarterTurn - 32) * 180);
                            } else {
                                tx = ox + GameEngine.toPixel(GameEngine.sine(32) * 180);
                                ty = oy - GameEngine.toPixel(GameEngine.sine(GameEngine.quarterTurn - 32) * 180);
                            }
                            speed = hookMissSpeed;
                        } else {
                            tx = GameScreen.targetInfo[activeSound + 3];
                            ty = GameScreen.targetInfo[activeSound + 4];
                            speed = hookSpeed;
                        }
                        // hookProgress is the fraction of dist covered, with 256 << 8 meaning
                        // arrival. Each frame adds the pixels travelled, shifted left 8, divided
                        // by dist. Its toPixel value, 256 at arrival, is the factor passed to
                        // lerp.
                        int dist = GameScreen.distance(tx - ox, ty - oy);
                        a.hookProgress += ((speed * GameEngine.frameDelta / 1000) << 8) / dist;
                        if (a.hookProgress < 256 << 8) {
                            GameScreen.lerp(tx - ox, ty - oy, GameEngine.toPixel(a.hookProgress));
                            a.hookX = ox + GameScreen.lerpX;
                            a.hookY = oy + GameScreen.lerpY;
                            a.hookVisible = true;
                        } else {
                            // On arrival, progress is clamped, frameE and frameF keep the
                            // origin-to-target offset, and the hook is drawn at the target. A miss
                            // waits for the throw animation to end, then state 21 starts.
                            a.hookProgress = 256 << 8;
                            frameE = ox - tx;
                            frameF = oy - ty;
                            a.hookX = tx;
                            a.hookY = ty;
                            a.hookVisible = true;
                            if (activeSound == -1) {
                                if (a.animator.isFinished()) {
                                    a.setState(21);
                                    a.renderOverlay();
                                    resetCooldown(a);
                                }
                            } else {
                                // A hit waits for the animation to end and for dist to reach the
                                // anchor's minimum in targetInfo field 5. The chain is then built
                                // from the anchor with dist / 6 as its count argument.
                                a.setBit(7);
                                a.setBit(1);
                                a.setBit(9);
                                a.setBit(11);
                                if (a.animator.isFinished() && dist >= GameScreen.targetInfo[activeSound + 5]) {
                                    // build a rope from the anchor back to the actor
                                    int chain = GameScreen.createChain(4, tx, ty, 7, dist / 6);
                                    short base = GameScreen.nodeTable[chain];
                                    short offX = GameScreen.nodePos[base];
                                    short offY = GameScreen.nodePos[base + 1];
                                    int link = GameScreen.nodeTable[chain + 10];
                                    short last = GameScreen.nodeTable[chain + 11];
                                    int along = 0;
                                    int dx = ox - tx;
                                    int dy = oy - ty;
                                    // Each link before the last is placed on the line from anchor
                                    // to origin, with the lerp factor rising by 36 per link.
                                    // Fields 4 and 5 and fields 6 and 7 get the same value,
                                    // relative to the rope base. The last link goes at the origin,
                                    // and attachChain returns the node the actor hangs on before
                                    // state 19 starts.
                                    for (; link != last; link = GameScreen.nodeData[link + 2]) {
                                        GameScreen.lerp(dx, dy, along);
                                        along += 36;
                                        int px = (tx + GameScreen.lerpX - offX) << 8;
                                        int py = (ty + GameScreen.lerpY - offY) << 8;
                                        GameScreen.nodeData[link + 6] = px;
                                        GameScreen.nodeData[link + 7] = py;
                                        GameScreen.nodeData[link + 4] = px;
                                        GameScreen.nodeData[link + 5] = py;
                                    }
                                    int px = (ox - offX) << 8;
                                    int py = (oy - offY) << 8;
                                    GameScreen.nodeData[link + 6] = px;
                                    GameScreen.nodeData[link + 7] = py;
                                    GameScreen.nodeData[link + 4] = px;
                                    GameScreen.nodeData[link + 5] = py;
                                    a.animIndex = GameScreen.attachChain(chain, last, GameScreen.nodeData[last + 4], GameScreen.nodeData[last + 5], 2);
                                    a.setState(19);
                                    a.renderOverlay();
                                    resetCooldown(a);
                                }
                            }
                        }
                    }
                } if (code == 2) {
                    a.drawRope();
                } if (code == 3) {
                    a.accum = defaultSpeed;
                    // The hook stays visible only when the next state is 21.
                    if (a.pendingState != 21) {
                        a.hookVisible = false;
                    }
                } return;
            } case 24: {
                handleShootState(a, code);
                return;
            } case 35: {
                handleJumpState(a, code);
                break;
            } default: {
                break;
            }
        }
    }

    // Returns the ledge-grab state (35) when a ledge tile (24 or 66) lies in
    // the column beside the actor's body, else -1.
    private static int findInteractionCode(Actor a) {
        // Rows are scanned from one below the hit box's upper row to one below its lower row,
        // stepping one map row (stride) at a time. The column is the one left of the left edge for
        // direction 0, and right of the right edge for direction 1. The first tile of 24 or 66
        // ends the scan.
        int topRow = LevelUpdater.tileRow(a.boundsLeft) + 1;
        int bottomRow = LevelUpdater.tileRow(a.boundsRight) + 1;
        int column = LevelUpdater.tileColumn(a.boundsTop) - 1;
        if (a.direction == 1) {
            column = LevelUpdater.tileColumn(a.boundsBottom) + 1;
        }
        int limit = LevelUpdater.tileIndex(column, bottomRow + 1);
        int stride = TileMap.layout[0][2];
        int code = -1;
        for (int i = LevelUpdater.tileIndex(column, topRow); i < limit; i += stride) {
            if (GameScreen.tileData[i] == 24 || GameScreen.tileData[i] == 66) {
                code = GameScreen.tileData[i];
                break;
            }
        }
        if (code != -1) {
            return 35;
        }
        return -1;
    }

    // Ledge hang (state 35): grabs the edge, then climbs up, drops down or
    // turns away from the wall.
    private static void handleJumpState(Actor a, int code) {
        if (code == 0) {
            // Grab: animation 26 plays, motion stops, and stats[0] becomes an 800 ms timer. The
            // actor moves 16 px against its facing before bumpLeft or bumpRight pushes it out of
            // walls.
            GameScreen.setCue(0, 0, 0, 0);
            a.animator.setAnim(26, 1);
            a.setBit(0);
            a.setBit(1);
            a.stopMoving();
            a.stats[0] = 800;
            if (a.direction == 1) {
                a.posX += 1 * 4096;
                LevelUpdater.bumpLeft(a);
            } else {
                a.posX -= 1 * 4096;
                LevelUpdater.bumpRight(a);
            }
            a.prevX = a.posX;
        }
        if (code == 1) {
            // When the grab animation ends, the actor turns, switches to the hang animation 27 and
            // drops 69 px. If a tile of 24 lies in the row of the lower bounds edge, one column
            // past the right edge for direction 0 or before the left edge for direction 1, the
            // actor moves on to state 12.
            if (a.animator.id == 26) {
                if (a.animator.isFinished()) {
                    a.turnAround();
                    a.animator.setAnim(27, -1);
                    a.posY += 1 * 17664;
                    a.prevY = a.posY;
                    Physics.updateBounds(a);
                    Actor a2 = a;
                    Physics.updateBounds(a);
                    int tr = a2.boundsTop / 16 - 1;
                    int br = a2.boundsBottom / 16 + 1;
                    int tc = a2.boundsRight / 16;
                    int idx = 0;
                    if (a2.direction == 0) {
                        idx = LevelUpdater.tileIndex(br, tc);
                    } else {
                        idx = LevelUpdater.tileIndex(tr, tc);
                    }
                    boolean bl = GameScreen.tileData[idx] == 24;
                    if (bl) {
                        a.setState(12);
                    }
                }
            } else if (a.animator.id == 27) {
                // While hanging, an up press climbs over via state 14, and a down press drops 14
                // px away from the facing into state 10. Anything else may turn.
                if (GameEngine.justPressed(1) || GameEngine.justPressed(8)) {
                    a.setBit(8);
                    a.setGroup(7);
                    a.setBit(9);
                    a.setState(14);
                } else if (GameEngine.justPressed(2) || GameEngine.justPressed(14)) {
                    a.velY = 0;
                    a.animator.setAnim(28, -1);
                    a.posX += (a.direction == 1 ? 1 : -1) * 3584;
                    a.prevX = a.posX;
                    a.setBit(9);
                    a.setState(10);
                } else {
                    tryTurnAround(a);
                }
            }
            // stats[0] counts down in every update. Once below zero it is set to 0 and the cue is
            // set; each later frame takes it below zero again, so the cue is set on every frame
            // from then on.
            a.stats[0] -= GameEngine.frameDelta;
            if (a.stats[0] < 0) {
                a.stats[0] = 0;
                GameScreen.setCue(0, 0, 0, 1);
            }
        }
        if (code == 3) {
            a.setGroup(0);
            a.accum = defaultSpeed;
        }
    }

    // Moves the queued state up into the current one and marks it for entry.
    static void forceIdle(Actor a) {
        a.active = false;
        a.useAltMode = true;
        // After this, mode holds the state just left, which the entry phases in computeHitPoints
        // test. useAltMode true makes the next resetCooldown run the entry step.
        a.mode = a.state;
        a.state = a.pendingState;
        a.pendingState = -1;
    }

    // Runs the type-specific entry step once after a state change.
    static void resetCooldown(Actor a) {
        if (a.useAltMode) {
            // The flag is cleared before dispatch, so each marked change gets one entry step
            // however often this is called. The step is chosen by actor type, and types not listed
            // only clear the flag. A new state 0 also resets resumeIndex to -1.
            a.useAltMode = false;
            if (a.state == 0) {
                a.resumeIndex = -1;
            }
            switch (a.action) {
                case 22:
                    a.handleAltEvent(0);
                    break;
                case 7:
                    a.dispatchState(0);
                    break;
                case 40:
                case 41:
                case 42:
                    a.handleEvent(0);
                    break;
                case 8:
                    a.stepState(0);
                    break;
                case 9:
                    a.stepAction(0);
                    break;
                case 26:
                    a.runState(0);
                    break;
                case 92:
                    a.chooseSide(0);
                    break;
                default:
                    break;
            }
        }
    }

    // Runs the AI step of every listed actor except the player.
    static void launchAtAngle(int muzzleX, int muzzleY) {
        int i = 0;
        // The list is read up to its end or its first null entry, and actors with action -1 are
        // skipped.
        while (i < GameScreen.actorList.length && GameScreen.actorList[i] != null) {
            Actor other;
            if ((other = GameScreen.actorList[i]) != GameScreen.player && other.action != -1) {
                other.updateAI();
            }
            ++i;
        }
    }

    // Loads the current level's actor and entry records from resource /13;
    // a pending skip flag suppresses one reload.
    static void loadLevel() {
        // A set enabled flag is cleared and this one load is skipped.
        if (enabled) {
            enabled = false;
            return;
        }
        GameEngine.loadResource("/13");
        // The level's bytes come from resource /13 at the offset DIR_OFFSETS gives for levelIndex.
        // Input and the coin, effect and bonus counters are reset, and actorCount restarts so
        // records fill slots from 0.
        byte[] buffer = GameEngine.readBytes(Actor.DIR_OFFSETS[GameScreen.levelIndex]);
        boolean skipping = GameScreen.isSkipping();
        GameEngine.resetInput();
        actorCount = 0;
        GameScreen.coinCount = 0;
        GameScreen.effectCount = 0;
        GameScreen.bonusCount = 0;
        int pos = 0;
        // Records are read back to back. A first byte of 30 marks an entry record, skipped as 6
        // bytes while isSkipping holds and parsed by readEntry otherwise; any other byte starts an
        // actor record for runScript. Each reader must return a positive length, or the loop does
        // not advance.
        while (pos < buffer.length) {
            if (buffer[pos] == 30) {
                if (skipping) {
                    pos += 6;
                } else {
                    pos += GameScreen.readEntry(buffer, pos, 0);
                }
            } else {
                pos += runScript(buffer, pos);
            }
        }
    }

 /**
  * PIXEL_OFFSETS holds four values per index, selected by dir: index 2 with dir 0 reads entry 8.
  */
 public static int lookupTable(int index, int dir) {
 return PIXEL_OFFSETS[(index << 2) + dir];
 }

 // Removes an actor: spawns a burst effect (except for the player and type
 // 92) and zeroes its timer, velocity and health.
 public static void killActor(Actor a) {
 // The effect is placed 8 px left of the actor and 32 px plus a randomRange(0, 16) amount above
 // it, with a random variant; effectCount counts it.
 if (a != GameScreen.player && a.action != 92) {
 GameScreen.effectCount++;
 int fxX = GameEngine.toPixel(a.posX) - 8;
 int fxY = GameEngine.toPixel(a.posY) - 32 - GameEngine.randomRange(0, 16);
 GameScreen.spawnEffect(1, fxX, fxY, 5, GameEngine.randomRange(0, 3), -1);
 }
 a.elapsed = 0;
 a.velX = 0;
 a.velY = 0;
 a.health = 0;
 }

 // Recomputes the actor's hit box for its type and copies it into its bounds.
 public static void updateBounds(Actor a) {
 // Each listed type fills the shared static hitBox in its own way, and other types use the current
 // animation frame. The four values are copied at once into the actor. Entries 0 and 2 hold the
 // horizontal extent and entries 1 and 3 the vertical one.
 switch (a.action) {
 case 7:
 a.updateHitBox();
 break;
 case 26:
 a.updateHitBox2();
 break;
 case 40:
 case 41:
 case 42:
 a.updateHitBox3();
 break;
 case 46:
 a.updateHitBoxWide();
 break;
 case 47:
 a.checkCollision();
 break;
 case 48:
 a.updateHitBox4();
 break;
 case 57:
 a.checkCollisionAlt();
 break;
 case 92:
 a.updateHitBox5();
 break;
 default:
 Physics.updateAnimation(a);
 break;
 }
 a.boundsTop = Actor.hitBox[0];
 a.boundsLeft = Actor.hitBox[1];
 a.boundsBottom = Actor.hitBox[2];
 a.boundsRight = Actor.hitBox[3];
 }

    // Slides the actor's rope node the other way along the chain, swapping it
    // past the neighbouring node when its segment runs out.
    private static void moveSegmentBack(Actor a, int speed) {
        // The gap tested here is prev's field 3, the length between prev and the node. Moving back
        // shortens it and lengthens the node's own gap ahead.
        int step = speed * GameEngine.frameDelta / 1000;
        int prev = GameScreen.nodeData[a.animIndex + 2];
        int lenIdx = prev + 3;
        // When the step exceeds that gap, the node passes prev: prev absorbs the node's gap, the
        // node keeps rem, and before loses rem. The order before, prev, node, next becomes before,
        // node, prev, next. Example: before 20, prev 4, node 10 and step 7 give rem 3, prev 14,
        // node 3 and before 17.
        if (step > GameScreen.nodeData[lenIdx]) {
            int rem = step - GameScreen.nodeData[lenIdx];
            int before = GameScreen.nodeData[prev + 2];
            // At the chain's start the node stops on prev: its gap absorbs prev's, which becomes
            // 0, and the links stay.
            if (before == -1) {
                GameScreen.nodeData[a.animIndex + 3] += GameScreen.nodeData[lenIdx];
                GameScreen.nodeData[lenIdx] = 0;
                return;
            }
            GameScreen.nodeData[lenIdx] += GameScreen.nodeData[a.animIndex + 3];
            GameScreen.nodeData[a.animIndex + 3] = rem;
            GameScreen.nodeData[before + 3] -= rem;
            int next = GameScreen.nodeData[a.animIndex + 1];
            GameScreen.nodeData[next + 2] = prev;
            GameScreen.nodeData[prev + 1] = next;
            GameScreen.nodeData[a.animIndex + 1] = prev;
            GameScreen.nodeData[a.animIndex + 2] = before;
            GameScreen.nodeData[prev + 2] = a.animIndex;
            GameScreen.nodeData[before + 1] = a.animIndex;
            return;
        }
        GameScreen.nodeData[a.animIndex + 3] += step;
        GameScreen.nodeData[lenIdx] -= step;
    }

    // True when the actor's node has reached the chain's end node and the
    // tile there is not a blocking tile (25).
    private static boolean isNotBlocked(Actor a) {
        int node = GameScreen.nodeData[a.animIndex];
        short endNode = GameScreen.nodeTable[node + 11];
        // The end counts as reached only when the node behind the actor's is the chain's last node
        // and that gap is 0. The end node's position plus the rope base, in pixels, gives the tile
        // tested.
        if (GameScreen.nodeData[a.animIndex + 2] == endNode && GameScreen.nodeData[endNode + 3] == 0) {
            short base = GameScreen.nodeTable[node];
            int x = GameEngine.toPixel(GameScreen.nodeData[endNode + 4]) + GameScreen.nodePos[base];
            int y = GameEngine.toPixel(GameScreen.nodeData[endNode + 5]) + GameScreen.nodePos[base + 1];
            if (GameScreen.tileData[LevelUpdater.tileAt(x, y)] != 25) {
                return true;
            }
            return false;
        }
        return false;
    }

    // Jiggles the actor's node and its neighbours sideways, alternating by frame.
    private static void applyRecoil(Actor a) {
        int next = GameScreen.nodeData[a.animIndex + 1];
        int prev = GameScreen.nodeData[a.animIndex + 2];
        // push is 10 px (2560 in fixed point), with its sign set by the parity of frameDelta, the
        // frame's elapsed time, rather than a frame counter. The node gets +push on field 8 and
        // both neighbours get -push.
        int push = (((GameEngine.frameDelta & 1) == 0 ? 1 : -1) * 10) << 8;
        GameScreen.nodeData[a.animIndex + 8] += push;
        GameScreen.nodeData[next + 8] -= push;
        GameScreen.nodeData[prev + 8] -= push;
    }

    /**
     * Adds force to the node's field 8 and half its magnitude to field 9, so -400 adds -400 and
     * +200. Kind-10 ropes and a node with no next node are left untouched.
     */
    private static void applyImpulse(Actor a, int force) {
        int node = GameScreen.nodeData[a.animIndex];
        if (GameScreen.nodeTable[node + 3] == 10) {
            return;
        }
        if (GameScreen.nodeData[a.animIndex + 1] == -1) {
            return;
        }
        GameScreen.nodeData[a.animIndex + 8] += force;
        GameScreen.nodeData[a.animIndex + 9] += (force < 0 ? -force : force) / 2;
    }

    // Picks the swing animation for the rope angle, mirrored when facing left.
    private static void chooseAnimation(Actor a, int angle) {
        // Facing 1 mirrors the angle as 128 - angle; angle 30 then gives 98, at or above 80, so
        // animation 38 plays. From 80 up the pose is 38, at 78 to 79 it is 39, at 48 to 77 it is
        // 40, and below 48 it is 41.
        int rel = angle;
        if (a.direction == 1) {
            rel = 128 - angle;
        }
        if (rel >= 80) {
            a.animator.setAnim(38, 1);
            return;
        }
        if (rel >= 78) {
            a.animator.setAnim(39, 1);
            return;
        }
        if (rel >= 48) {
            a.animator.setAnim(40, 1);
            return;
        }
        a.animator.setAnim(41, 1);
    }

    /**
     * True when a key opposite the facing (3 or 10 for direction 0, 4 or 12 for direction 1) is
     * held or just released, and no key toward the facing is held. The walk state uses it to start
     * a turn, and walk entry uses it to flip the facing.
     */
    private static boolean isIgnorable(Actor a) {
        if (a.direction == 0 && (GameEngine.isHeld(3) || GameEngine.justReleased(3) || GameEngine.isHeld(10) || GameEngine.justReleased(10))
                && !GameEngine.isHeld(4) && !GameEngine.isHeld(12)
                || a.direction == 1 && (GameEngine.isHeld(4) || GameEngine.justReleased(4) || GameEngine.isHeld(12) || GameEngine.justReleased(12))
                && !GameEngine.isHeld(3) && !GameEngine.isHeld(10)) {
            return true;
        }
        return false;
    }

    /**
     * Handles the jump keys for the walk and turn states and reports whether one was used. Keys 1
     * and 8 jump in place; 9 jumps forward for direction 0 and 7 for direction 1.
     */
    private static boolean handleDirectionInput(Actor a) {
        if (!GameEngine.justPressed(1) && !GameEngine.justPressed(8)
                && (!GameEngine.justPressed(9) || a.direction != 0) && (!GameEngine.justPressed(7) || a.direction != 1)) {
            // A diagonal jump key pointing backwards reverses velX, or sets it to ±1 if it was 0,
            // and starts state 9.
            if (GameEngine.justPressed(7) && a.direction == 0 || GameEngine.justPressed(9) && a.direction == 1) {
                a.setBit(9);
                a.velX = -a.velX;
                if (a.velX == 0) {
                    if (GameEngine.justPressed(9)) {
                        a.velX = 1;
                    } else if (GameEngine.justPressed(7)) {
                        a.velX = -1;
                    }
                }
                a.setState(9);
                return true;
            }
            return false;
        }
        a.setBit(9);
        // During the slowdown animation 8 the jump goes to state 7, with velX 0 for a straight
        // jump and ±1 for a forward one. Otherwise state 9 starts, with velX taken from a side key
        // pressed this frame, or kept as it was if none was pressed.
        if (a.animator.id == 8) {
            a.velX = 0;
            if (GameEngine.justPressed(8)) {
                a.velX = 0;
            } else if (GameEngine.justPressed(9) && a.direction == 0) {
                a.velX = 1;
            } else if (GameEngine.justPressed(7) && a.direction == 1) {
                a.velX = -1;
            }
            a.setState(7);
        } else {
            if (GameEngine.justPressed(10) || GameEngine.justPressed(3)) {
                a.velX = -1;
            }
            if (GameEngine.justPressed(12) || GameEngine.justPressed(4)) {
                a.velX = 1;
            }
            a.setState(9);
        }
        return true;
    }

    // Shooting (state 24): aims at the current target, or ahead when there is
    // none, and fires a projectile on the animation's first frame.
    private static void handleShootState(Actor a, int code) {
        if (code == 0) {
            // Entry sets colorIndex to 2, which the standing state then uses for its animation and
            // goal tracking, and stops the actor.
            colorIndex = 2;
            a.animator.setAnim(55, 1);
            a.velX = 0;
            a.velY = 0;
            a.setGroup(1);
        }
        if (code == 1) {
            int targets = a.targetCount();
            int aimX;
            int aimY;
            // With no target, or with auto-aim and no usable target (zero targets or a dormant
            // action-26 actor), the aim point is halfway between the actor and the view edge ahead, 48 px
            // above it (4096 + 8192 = 48 << 8). layout[0][12] is the view's left edge in pixels.
            if (current == null || GameScreen.autoAim && (targets == 0 || current.action == 26 && current.dormant)) {
                if (a.direction == 0) {
                    aimX = a.posX + (((TileMap.layout[0][12] + GameEngine.viewWidth) << 8) - a.posX) / 2;
                } else {
                    aimX = a.posX - (a.posX - (TileMap.layout[0][12] << 8)) / 2;
                }
                aimY = a.posY - 4096 - 8192;
            } else {
                // With a target, the aim is the centre of its hit box in fixed point, and the
                // shooter turns to face it.
                aimX = (current.boundsTop + (current.boundsBottom - current.boundsTop) / 2) << 8;
                aimY = (current.boundsLeft + (current.boundsRight - current.boundsLeft) / 2) << 8;
                if (aimX > a.posX && a.direction == 1) {
                    a.turnAround();
                } else if (aimX < a.posX && a.direction == 0) {
                    a.turnAround();
                }
            }
            // goalX and goalY follow a type-26 target, as in the standing state.
            if (current != null && current.action == 26) {
                goalX = current.posX;
                goalY = (current.boundsLeft + current.boundsRight) / 2 << 8;
            }
            // A shot fires on each update that finds the animation on frame 0 with an anchor point
            // in that frame. It leaves from the anchor plus the frame's x offset, 20 px (5120 = 20
            // << 8) above the hit box's vertical centre. angleTo gets a zero vertical offset, so
            // the angle depends only on the horizontal one. The velocity is shotSpeeds[2] times
            // the sine and cosine of that angle, and the last argument is looked up with
            // lookupTable(colorIndex, 0).
            if (a.animator.frame == 0) {
                int frame = a.renderer.frameIndex(a.animator.id, a.animator.frame);
                int[] anchor = a.renderer.anchorPoint(frame);
                if (anchor != null) {
                    int shotX = a.posX + ((anchor[0] + a.renderer.offsetX(a.animator.id, a.animator.frame)) << 8);
                    int shotY = ((a.boundsRight + a.boundsLeft >> 1) << 8) - 5120;
                    int angle = GameEngine.toPixel(GameScreen.angleTo(aimX - shotX, 0));
                    GameScreen.spawnProjectile(a.renderer, 1, 101, shotX, shotY,
                            shotSpeeds[2] * GameEngine.sine(angle),
                            shotSpeeds[2] * GameEngine.sine(GameEngine.quarterTurn - angle),
                            lookupTable(colorIndex, 0));
                }
            }
            if (a.animator.isFinished()) {
                a.setState(0);
            }
        }
    }

    // Turns the actor away when the key pointing away from its facing is pressed.
    private static boolean tryTurnAround(Actor a) {
        // A press away from the facing (3, 10 or 7 for direction 0; 4, 12 or 9 for direction 1)
        // flips direction, sets velX to ±1 and moves 1 px that way with prevX synced. It then
        // starts state 7 with animation 31, whose end moves the actor 14 px further and launches
        // it with the wall-jump values.
        if (a.direction == 0 && (GameEngine.justPressed(3) || GameEngine.justPressed(10) || GameEngine.justPressed(7))
                || a.direction == 1 && (GameEngine.justPressed(4) || GameEngine.justPressed(12) || GameEngine.justPressed(9))) {
            if (a.direction == 0) {
                a.direction = 1;
                a.velX = -1;
                a.posX -= 256;
            } else if (a.direction == 1) {
                a.direction = 0;
                a.velX = 1;
                a.posX += 256;
            }
            a.prevX = a.posX;
            a.setGroup(7);
            a.setBit(1);
            a.setBit(0);
            a.animator.setAnim(31, 1);
            a.setState(7);
            return true;
        }
        return false;
    }
}
