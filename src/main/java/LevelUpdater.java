/**
 * Runs the level's per-frame simulation and drawing, and builds the level's runtime tables from
 * archive data. updateFrame, or updateScrollFrame in the auto-scrolling mode, moves the player
 * against the tile map. It then updates objects, moving platforms, line grabs, actor overlaps,
 * areas, zones and falling platforms, and finally scripts, camera, fade and enemies, in that
 * order. Level data lives in flat arrays with a fixed record size per kind: 19 shorts per
 * platform, 4 per path node, 10 per zone, 14 per object and 9 ints per falling platform. Grid
 * queries return a count, and the caller reads that many record offsets from the shared
 * visibleList before the next query reuses it. Positions mostly carry 8 fractional bits, so a
 * pixel value is shifted left by 8. Loading and teardown are split into numbered steps that run
 * one per call.
 */
final public class LevelUpdater extends GameScreen {
    /**
     * All five values go to -1, which is the "no clamp rectangle" value. updateFrame clamps the
     * player only when boundsLeft or boundsTop differs from -1. followPlayer clamps the camera
     * only when both differ from -1.
     */
    static void resetBounds() {
        boundsId = -1;
        boundsLeft = -1;
        boundsTop = -1;
        boundsRight = -1;
        boundsBottom = -1;
    }

    /**
     * Clears the scroll-zone state: the ids and the lock go to -1, and the modes, targets, speeds,
     * offsets and flags go to 0. With both modes at 0 and no lock, followPlayer goes back to
     * following the camera target's own movement. It also skips its check for a player left behind
     * by an auto-scrolling view.
     */
    static void resetState() {
        scrollZoneId = -1;
        scrollTargetX = 0;
        scrollTargetY = 0;
        scrollModeX = 0;
        scrollModeY = 0;
        scrollSpeedX = 0;
        scrollSpeedY = 0;
        scrollLockId = -1;
        scrollZoneNext = -1;
        scrollOffsetX = 0;
        scrollOffsetY = 0;
        scrollFlags = 0;
    }

    /**
     * Empties both slots. Marker and state become -1 and the animation is set to -1. The slot
     * block at the end of updateFrame then finds no active slot and returns early.
     */
    static void resetSlots() {
        for (int i = 0; i < 2; i++) {
            slotMarkers[i] = -1;
            slotStates[i] = -1;
            slotAnims[i].setAnimation(-1, -1);
        }
    }

    /**
     * One gameplay tick. It handles clocks and pause, then emitters and ropes on even frames,
     * nearby actors, player movement with the bounds clamp, and objects. Next come moving
     * platforms and riding, line hits, pushing apart overlapping actors, rope grabs, areas,
     * falling platforms and zones, and the once-per-start level reset. It ends with scripts,
     * camera, fade, and on odd frames enemies and slot animations. Most later steps read the
     * player's box and the previous and current positions as moveActor left them, so reordering
     * the steps changes what each one sees.
     */
    public static void updateFrame() {
        if (scriptRunning) {
            // While a script runs, the frame time is forced to 40 and play time does not grow.
            // Otherwise play time grows only while the game is not paused.
            GameEngine.frameTime = 40;
        } else if (!paused) {
            playTime += GameEngine.frameTime;
        }
        // blinkTimer counts frame time and goes back to 0 once it reaches 66 or more, which gives
        // a short repeating cycle.
        if ((blinkTimer += GameEngine.frameTime) >= 66) {
            blinkTimer = 0;
        }
        // The flag is cleared before anything else, so the exit is handled once. Progress is
        // saved, then screen 23 is requested.
        if (exitPending) {
            exitPending = false;
            saveProgress();
            requestScreen(23);
        }
        int key = GameEngine.getKey();
        // A skip fast-forwards the scripts within this one frame, closing any text box after each
        // pass. Nothing in the loop body clears skipScript, so the loop ends only when something
        // called from runScripts clears it.
        while (skipScript) {
            runScripts();
            if (textShowing) {
                textShowing = false;
                textVisible = false;
            }
        }
        // Key 19, or an engine pause request while not already paused, marks the game paused and
        // asks for screen 10. From the next frame playTime stops growing.
        if (key == 19 || GameEngine.pauseRequested && !paused) {
            paused = true;
            requestScreen(10);
        }
        // Timers and the ambient effect update every frame, before the even-frame emitter and rope
        // work.
        updateTimers();
        updateAmbient(ambientId);
        // Emitter and rope updates run only when frameCount is even.
        if ((frameCount & 1) == 0) {
            // Emitter work runs in steps of more than 40 time units. At most one step happens per
            // call because 40 is subtracted once, and the rest carries over. For example, a timer
            // at 30 plus a frameTime of 40 gives 70, so one step runs and 30 remains.
            if ((emitterTimer += GameEngine.frameTime) > 40) {
                emitterTick++;
                emitterTimer -= 40;
                if (emitters != null) {
                    // Emitters are collected around the screen centre: the layer's x offset from
                    // layerInfo[0][12] plus 120, and the row scroll plus 160. These are half of
                    // the 240 by 320 view.
                    collectVisibleEmitters(TileMap.layerInfo[0][12] + 120, TileMap.getScrollY(0) + 160);
                    for (int i = 0; i < visibleEmitterCount; i++) {
                        short co = visibleList[i];
                        // Field 11 is the emitter's own countdown. When it reaches zero or below,
                        // the period from field 7 is added back, so any overshoot is kept, and one
                        // projectile is fired.
                        emitters[co + 11] -= GameEngine.frameTime;
                        if (emitters[co + 11] <= 0) {
                            emitters[co + 11] += emitters[co + 7];
                            int vx = 0;
                            int vy = 0;
                            int x = emitters[co + 3];
                            int y = emitters[co + 4];
                            // Field 10 times 16 is a start offset in pixels that places the shot
                            // behind the emitter, against its direction of travel. Field 6 shifted
                            // by 8 gives the fixed-point speed.
                            int offset = emitters[co + 10] << 4;
                            // Direction 0 gives positive y velocity and starts above. Direction 1
                            // gives negative y velocity and starts below. Direction 2 gives
                            // negative x velocity and starts to the right, and direction 3 the
                            // reverse. For example, field 10 = 2 with direction 0 starts 32 pixels
                            // above the emitter.
                            switch (emitters[co + 9]) {
                                case 0:
                                    vy = emitters[co + 6] << 8;
                                    y -= offset;
                                    break;
                                case 1:
                                    vy = -(emitters[co + 6] << 8);
                                    y += offset;
                                    break;
                                case 2:
                                    vx = -(emitters[co + 6] << 8);
                                    x += offset;
                                    break;
                                case 3:
                                    vx = emitters[co + 6] << 8;
                                    x -= offset;
                                    break;
                                default:
                                    break;
                            }
                            // The start position is shifted by 8 into fixed point. The emitter's
                            // offset is passed as the last argument.
                            spawnProjectile(sprites[10], 2, emitters[co + 5], x << 8, y << 8, vx, vy, 1, 0, co);
                        }
                    }
                }
            }
            // Ropes are updated on the same even frames as emitters. The visible list built here
            // is also what drawNodes and the rope grab loop later read.
            if (ropes != null) {
                collectVisibleRopes(TileMap.layerInfo[0][12] + 120, TileMap.getScrollY(0));
                // ropeTick advances once for each block of more than 60 accumulated time units,
                // and it drives the swing phase below.
                if ((ropeTimer += GameEngine.frameTime) > 60) {
                    ropeTick++;
                    ropeTimer -= 60;
                }
                for (int i = 0; i < visibleRopeCount; i++) {
                    short co = visibleRopes[i];
                    // swing = amplitude (field 10) times the sine of (phase field 9 + ropeTick ×
                    // rate field 11). GameEngine.toInt turns the product back to a whole value.
                    int swing = GameEngine.toInt(ropes[co + 10] * GameEngine.sin(ropes[co + 9] + ropeTick * ropes[co + 11]));
                    int angle;
                    // Field 8 chooses the swing side. With 0 the swing is added to 64, otherwise
                    // it is subtracted from 64.
                    if (ropes[co + 8] == 0) {
                        angle = swing + 64;
                    } else {
                        angle = 64 - swing;
                    }
                    // The rope's end (fields 5 and 6) is its base (fields 3 and 4) plus the length
                    // in field 13, times sin(angle) for x and sin(quarterTurn - angle) for y. It
                    // is stored back as shorts in pixels.
                    ropes[co + 5] = (short) (ropes[co + 3] + GameEngine.toInt(GameEngine.sin(angle) * ropes[co + 13]));
                    ropes[co + 6] = (short) (ropes[co + 4] + GameEngine.toInt(GameEngine.sin(GameEngine.quarterTurn - angle) * ropes[co + 13]));
                }
            }
        }

        // Other actors near the player update only while no timed event runs (eventDuration ≤ 0).
        // The player is skipped here because its movement is handled below.
        if (eventDuration <= 0) {
            int px = GameEngine.toInt(player.x);
            int py = GameEngine.toInt(player.y);
            // The query uses the player's pixel position as both corners. The resulting
            // nearbyActors list is reused later in this frame by the push-apart and object checks.
            int num = collectActors(Actor.grid, px, py, px, py);
            for (int i = 0; i < num; i++) {
                Actor ld;
                if ((ld = nearbyActors[i]) != player) {
                    ld.update();
                }
            }
        }
        // beginFrame runs first. Movement is skipped in state 20 while a marker is active, in
        // state 19 until its animation finishes, and while the intro is both active and running.
        player.beginFrame();
        if ((player.state != 19 && (player.state != 20 || Actor.activeMarker == -1) || player.state == 19 && player.isAnimFinished())
                && (!introActive || !introRunning)) {
            moveActor(player);
            Physics.updateBounds(player);
            // Ground snapping runs on odd frames unless flag 14 is set. In states 36 and 18 it
            // runs every frame.
            if (!player.hasFlag(14) && (frameCount & 1) != 0 || player.state == 36 || player.state == 18) {
                snapToGround(player);
            }
            Actor ld = player;
            // The clamp applies when either boundsLeft or boundsTop is set. Each edge that sticks
            // out is pushed back by the overshoot in pixels, shifted into fixed point. For
            // example, a left edge of 90 against boundsLeft 100 adds 10<<8 to x.
            if (boundsLeft != -1 || boundsTop != -1) {
                Physics.updateBounds(ld);
                if (ld.left < boundsLeft) {
                    ld.x += (boundsLeft - ld.left) << 8;
                }
                if (ld.top < boundsTop) {
                    ld.y += (boundsTop - ld.top) << 8;
                }
                if (ld.right > boundsRight) {
                    ld.x += (boundsRight - ld.right) << 8;
                }
                if (ld.bottom > boundsBottom) {
                    ld.y += (boundsBottom - ld.bottom) << 8;
                }
            }
        }

        // Objects update after the player has moved, so their hit tests use the player's new
        // position.
        updateObjects();
        // onPlatform is recomputed every frame, and only the riding branch below sets it true.
        onPlatform = false;
        if (platforms != null) {
            // Each platform record is 19 shorts. Bit 0 of field 18 means the platform is parked.
            // It is skipped until a rider lands on it and field 18 becomes 2.
            for (int i = 0; i < platforms.length; i += 19) {
                // Only unparked platforms move this frame.
                if ((platforms[i + 18] & 1) == 0) {
                    int co = i;
                    // Field 17 is a wait timer in frame-time units. It is counted down only while
                    // positive.
                    if (platforms[co + 17] > 0) {
                        platforms[co + 17] -= GameEngine.frameTime;
                    }
                    // Field 15 is the motion phase. 0 waits for the timer and then becomes 1, 1
                    // moves along the path, and 2 pauses at a path end until the timer runs out.
                    if (platforms[co + 15] == 0) {
                        if (platforms[co + 17] > 0) {
                            continue;
                        }
                        platforms[co + 15] = 1;
                    }
                    // Field 3 keeps last frame's x, so a rider can be carried by the difference
                    // between field 4 and field 3.
                    platforms[co + 3] = platforms[co + 4];
                    // Field 11 is the current node's offset in pathNodes, whose records are x, y,
                    // previous link and next link. Direction 3 follows the next link and direction
                    // 2 follows the previous link.
                    short from = platforms[co + 11];
                    short dir = platforms[co + 13];
                    short to;
                    // A link of -2 halts the platform: the phase drops to 0 every frame and it
                    // never moves on. A link of -3 sends it back to its first node (field 10) and
                    // makes it wait for the time in field 16.
                    if ((to = pathNodes[from + dir]) == -2) {
                        platforms[co + 15] = 0;
                    } else if (to == -3) {
                        // After jumping back to the first node, progress is not reset here. Only
                        // the node, position, timer and phase change.
                        short first = platforms[co + 10];
                        platforms[co + 4] = pathNodes[first];
                        platforms[co + 5] = pathNodes[first + 1];
                        platforms[co + 11] = first;
                        platforms[co + 17] = platforms[co + 16];
                        platforms[co + 15] = 0;
                    } else {
                        // A link of -1 is a path end. The direction flips, the other link becomes
                        // the target, and the platform pauses in phase 2 for the time in field 16.
                        if (to == -1) {
                            if (dir == 2) {
                                dir = 3;
                            } else {
                                dir = 2;
                            }
                            platforms[co + 13] = dir;
                            to = pathNodes[from + dir];
                            platforms[co + 17] = platforms[co + 16];
                            platforms[co + 15] = 2;
                        }
                        // A platform with bit 1 of field 18 set, standing exactly on its first
                        // node while heading forward and not being ridden, parks again (field 18 =
                        // 1) until the next rider starts it.
                        if (from == platforms[co + 10] && dir == 3 && platforms[co + 4] == pathNodes[from]
                                && platforms[co + 5] == pathNodes[from + 1] && (platforms[co + 18] & 2) != 0
                                && ridingPlatform != co) {
                            platforms[co + 18] = 1;
                        } else {
                            // Phase 2 holds the platform at the turn point until the pause timer
                            // has run out.
                            if (platforms[co + 15] == 2) {
                                if (platforms[co + 17] > 0) {
                                    continue;
                                }
                                platforms[co + 15] = 1;
                            }
                            // The segment runs from node "from" to node "to", both in pixel
                            // coordinates.
                            short fromX = pathNodes[from];
                            short fromY = pathNodes[from + 1];
                            short toX = pathNodes[to];
                            short toY = pathNodes[to + 1];
                            // Field 12 is progress along the segment, where 256<<8 (65536) is the
                            // whole segment. It is read back with & 0xffff because it is kept in a
                            // short.
                            int step = platforms[co + 12] & 0xffff;
                            int dx = toX - fromX;
                            int dy = toY - fromY;
                            // interpolate receives the segment vector and the progress, and leaves
                            // lerpX and lerpY relative to the segment start. The start is added
                            // below unless the node has been reached.
                            interpolate(dx, dy, GameEngine.toInt(step));
                            // Progress grows by speed (field 7, per 1000 time units) times
                            // frameTime/1000, times 65536, divided by the segment length. For
                            // example, speed 60, frameTime 50 and length 120 give 60×50/1000 = 3,
                            // then 3×65536/120 = 1638.
                            int next = step + platforms[co + 7] * GameEngine.frameTime / 1000 * (256 << 8) / distance(dx, dy);
                            platforms[co + 12] = (short) next;
                            // On reaching the node, "from" moves to it, the position snaps to the
                            // node, and the overshoot becomes the next segment's starting
                            // progress.
                            if (next >= 256 << 8) {
                                platforms[co + 11] = to;
                                lerpX = pathNodes[to];
                                lerpY = pathNodes[to + 1];
                                platforms[co + 12] = (short) (next - (256 << 8));
                            } else {
                                // Not yet at the node, so the offset from interpolate is made
                                // absolute.
                                lerpX += fromX;
                                lerpY += fromY;
                            }
                            int x = lerpX;
                            int y = lerpY;
                            platforms[co + 4] = (short) x;
                            platforms[co + 5] = (short) y;
                            // The platform is moved into the grid cell of its new position, so
                            // later queries and drawPickups find it.
                            removeFromGrid(platformGrid, platforms, co);
                            addToGrid(platformGrid, platforms, co, gridCell(platformGrid, x, y));
                        }
                    }
                }
            }

            // standTile is the offset of a platform the player's movement passed through this
            // frame, or -1. While riding, no search is made.
            int standTile;
            if (ridingPlatform != -1) {
                standTile = -1;
            } else {
                int fromX = GameEngine.toInt(player.prevX);
                int fromY = GameEngine.toInt(player.prevY);
                int toX = GameEngine.toInt(player.x);
                int toY = GameEngine.toInt(player.y);
                int dx = toX - fromX;
                int dy = toY - fromY;
                int playerWidth = player.right - player.left;
                int playerHeight;
                // A box with zero height cannot be stepped through, so no platform is found.
                if ((playerHeight = player.bottom - player.top) == 0) {
                    standTile = -1;
                } else {
                    // These offsets turn a body position into the box's top-left corner for
                    // findPlatformAt.
                    int offsetX = player.left - toX;
                    int offsetY = player.top - toY;
                    // Candidate platforms come from the grid cells between the previous and the
                    // current position.
                    int num = queryGrid(platformGrid, fromX, fromY, toX, toY, platforms);
                    int tile = -1;
                    if (dx != 0 || dy != 0) {
                        // Sweep along the movement so fast falls do not skip a platform.
                        if ((dx < 0 ? -dx : dx) > (dy < 0 ? -dy : dy)) {
                            // When x changes more than y, x steps by the player's width and y is
                            // taken from the line by dy/dx. steps is the number of whole widths in
                            // the move, so a move shorter than one width checks only the end
                            // position below. For example, dx 40 and width 16 give checks at fromX
                            // and fromX + 16.
                            int stepX = fromX < toX ? playerWidth : -playerWidth;
                            int steps = (dx < 0 ? -dx : dx) / playerWidth;
                            for (int worldX = fromX; steps > 0
                                    && (tile = findPlatformAt(worldX, (worldX - fromX) * dy / dx + fromY, offsetX, offsetY, num)) == -1; worldX += stepX, steps--) {}
                        } else {
                            // When y changes at least as much, y steps by the player's height. For
                            // example, dy 50 and height 24 give checks at fromY and fromY + 24.
                            int stepY = fromY < toY ? playerHeight : -playerHeight;
                            int steps = (dy < 0 ? -dy : dy) / playerHeight;
                            for (int worldY = fromY; steps > 0
                                    && (tile = findPlatformAt((worldY - fromY) * dx / dy + fromX, worldY, offsetX, offsetY, num)) == -1; worldY += stepY, steps--) {}
                        }
                    }
                    // If the sweep found nothing, the final position is tested last.
                    if (tile == -1) {
                        tile = findPlatformAt(toX, toY, offsetX, offsetY, num);
                    }
                    standTile = tile;
                }
            }

            // While riding, moving upward in states 7, 9 or 10 leaves the platform. Otherwise the
            // player is kept on it and carried.
            if (ridingPlatform != -1) {
                // A player moving upward in states 7, 9 or 10 drops the ridden platform.
                if (player.velY < 0 && (player.state == 7 || player.state == 9 || player.state == 10)) {
                    ridingPlatform = -1;
                } else {
                    // The player's y becomes the platform's centre y minus half its height (field
                    // 9) minus 2. For example, centre 200 and height 10 give y = 193<<8. x moves
                    // by the platform's x change this frame.
                    player.y = (platforms[ridingPlatform + 5] - platforms[ridingPlatform + 9] / 2 - 2) << 8;
                    player.x += (platforms[ridingPlatform + 4] - platforms[ridingPlatform + 3]) << 8;
                    short platformX = platforms[ridingPlatform + 4];
                    short platformWidth = platforms[ridingPlatform + 8];
                    // Field 8 is the platform's width. The player stays on while their box
                    // overlaps from x - width/2 up to x + width/2.
                    int minX = platformX - platformWidth / 2;
                    int maxX = platformX + platformWidth / 2;
                    Physics.updateBounds(player);
                    // Off the edge, the player falls: animation 28, state 10, and the platform is
                    // released.
                    if (player.right >= minX && player.left < maxX) {
                        short prevPlatformX = platforms[ridingPlatform + 3];
                        // setCameraModes receives 8 when the platform moved left this frame and 7
                        // when it moved right. A platform that did not move leaves the camera
                        // modes as they were.
                        if (platformX < prevPlatformX) {
                            setCameraModes(0, 0, 8, 1);
                        } else if (platformX > prevPlatformX) {
                            setCameraModes(0, 0, 7, 1);
                        }
                        onPlatform = true;
                        // In states 7 and 9 the player is nudged by -1 in x while on the platform.
                        if (player.state == 7 || player.state == 9) {
                            nudgePlayer(-1, 0);
                        }
                    } else {
                        player.anim.setAnimation(28, -1);
                        player.setState(10);
                        ridingPlatform = -1;
                    }
                }
            } else if (standTile != -1 && player.velY > 0 && (player.state == 7 || player.state == 9 || player.state == 10)) {
                // Landing happens only while falling (velY > 0) in states 7, 9 or 10. A parked
                // platform is started by setting field 18 to 2 and clearing its wait timer, so it
                // moves from the next frame.
                ridingPlatform = standTile;
                if ((platforms[standTile + 18] & 1) != 0) {
                    platforms[standTile + 18] = 2;
                    platforms[standTile + 17] = 0;
                }
                // The current key is stored for the actor logic. If the player is not grounded
                // yet, it gets flag 1 and state 11.
                Actor.lastKey = GameEngine.getKey();
                if (!player.isGrounded()) {
                    player.setFlag(1);
                    player.setState(11);
                }
            }
        }

        // zoneFlags depends on the state: -6149 for states 5, 0 and 17, and -5 for 22 and 6. It is
        // 0 for 7, 9, 10, 15, 16, 18 and 21, and for 20 only while no marker is active. Any other
        // state leaves the block through break lineCheck, so no line test runs.
        lineCheck: {
            Actor ld = player;
            int zoneFlags;
            if (ld.state == 5) {
                zoneFlags = -6149;
            } else if (ld.state == 22) {
                zoneFlags = -5;
            } else if (ld.state == 6) {
                zoneFlags = -5;
            } else if (ld.state != 17 && ld.state != 0) {
                // This condition lists the states allowed to grab lines with zoneFlags 0. Anything
                // not listed ends the check.
                if (ld.state != 10 && (ld.state != 20 && ld.state != 21 || Actor.activeMarker != -1) && ld.state != 7 && ld.state != 21
                        && ld.state != 9 && ld.state != 18 && ld.state != 16 && ld.state != 15) {
                    break lineCheck;
                }
                zoneFlags = 0;
            } else {
                zoneFlags = -6149;
            }
            // No line test while the current or pending state is 47.
            if (ld.pendingState != 47 && ld.state != 47) {
                // lineProbe packs the move (previous and current fixed-point position), the box as
                // fixed-point left, top, width and height, the remembered line zone, and
                // zoneFlags, all for findLineHit.
                prepareLineQuery(GameEngine.toInt(ld.prevX), GameEngine.toInt(ld.prevY), GameEngine.toInt(ld.x), GameEngine.toInt(ld.y));
                lineProbe[0] = ld.prevX;
                lineProbe[1] = ld.prevY;
                lineProbe[2] = ld.x;
                lineProbe[3] = ld.y;
                lineProbe[4] = ld.left << 8;
                lineProbe[5] = ld.top << 8;
                lineProbe[6] = (ld.right - ld.left) << 8;
                lineProbe[7] = (ld.bottom - ld.top) << 8;
                // Flag 1 resets the remembered line zone to -1 before the query.
                if (ld.hasFlag(1)) {
                    ld.lineZone = -1;
                }
                lineProbe[8] = ld.lineZone;
                lineProbe[9] = zoneFlags;
                int lineHit;
                // findLineHit returns an offset into linePoints. The entry there is the line
                // record's offset in lines, and field 3 of that record is the line's type.
                if ((lineHit = findLineHit()) != -1) {
                    int line = linePoints[lineHit];
                    short lineType;
                    // Types 11 and 12 act on a block actor. Type 2 hurts the player. Every other
                    // type is grabbed.
                    if ((lineType = lines[line + 3]) != 11 && lineType != 12) {
                        if (lineType == 2) {
                            // Type 2 hurts unless the actor is already in state 2, the hurt timer
                            // is still running, or the player has flag 6.
                            if (ld.state != 2 && Actor.hurtTimer <= 0 && !player.hasFlag(6)) {
                                short anchor = lines[line];
                                short first = lines[line + 10];
                                int anchorX = lineAnchors[anchor] << 8;
                                int speed = Actor.jumpSpeed;
                                // The knockback speed is jumpSpeed when flag 1 is set, and 1
                                // otherwise.
                                if (!ld.hasFlag(1)) {
                                    speed = 1;
                                }
                                // The push direction comes from x relative to the anchor's x plus
                                // the first point's x (field 4). Left of that point, the actor is
                                // pushed left and faces 1.
                                if (ld.x - anchorX < linePoints[first + 4]) {
                                    ld.velX = -speed;
                                    ld.facing = 1;
                                } else {
                                    ld.velX = speed;
                                    ld.facing = 0;
                                }
                                ld.setState(2);
                                ld.damage(1);
                                ld.lineZone = -1;
                                ld.stop();
                            }
                        } else {
                            // Any other type attaches. attachToLine receives the line, the hit
                            // point and the current fixed-point position, and its result becomes
                            // lineIndex. Then state 19 is set and the grab starts.
                            ld.lineIndex = attachToLine(line, lineHit, lineProbe[2], lineProbe[3], 2);
                            ld.setState(19);
                            ld.grabLine();
                            Physics.settle(ld);
                            ld.lineZone = -1;
                            ld.stop();
                        }
                    } else {
                        short owner;
                        Actor block;
                        // For types 11 and 12, field 8 holds an owner. A value of -1 or less
                        // stands for actor index -owner - 1, so -3 means actors[2]. That actor, if
                        // in state 7, is released into state 8 and settled. A non-negative owner
                        // stops the test before the array is read.
                        if ((owner = lines[line + 8]) <= -1 && (block = Actor.actors[-owner - 1]).state == 7) {
                            block.release();
                            block.setState(8);
                            Physics.resolve(block);
                            Physics.settle(block);
                        }
                    }
                }
            }
        }

        // Push-apart: flags 2 and 3 record which side is blocked. They are cleared on the player
        // and on each checked actor before testing.
        Actor hero = player;
        // Flags 2 and 3 are cleared here and set again below only if an overlap is found this
        // frame.
        hero.clearFlag(2);
        hero.clearFlag(3);
        // Pushing applies only when the player has flag 4.
        if (hero.hasFlag(4)) {
            // nearbyActors ends at the first null. It holds whatever the last collectActors call
            // in this frame, or an earlier one, left there.
            for (int i = 0; i < nearbyActors.length && nearbyActors[i] != null; i++) {
                Actor ld;
                // Only other actors with flag 4 that are not in state 4 take part.
                if ((ld = nearbyActors[i]) != player && ld.state != 4 && ld.hasFlag(4)) {
                    ld.clearFlag(2);
                    ld.clearFlag(3);
                    boolean intersects;
                    // Boxes are compared in pixel edges.
                    if (intersects = boxesOverlap(hero.left, hero.top, hero.right, hero.bottom, ld.left, ld.top, ld.right, ld.bottom)) {
                        // An overlapping type 92 actor also gets flag 8.
                        if (ld.type == 92) {
                            ld.setFlag(8);
                        }
                        // The player to the left of the actor gets flag 3 and the actor gets flag
                        // 2, and the reverse when the player is to the right. Both are then put
                        // back to their previous x.
                        if (hero.x < ld.x) {
                            hero.setFlag(3);
                            ld.setFlag(2);
                            // A player standing still has prevX shifted 1000 fixed units (about
                            // 3.9 pixels) away from the actor, so the reset still separates them.
                            if (hero.velX == 0) {
                                hero.prevX -= 1000;
                            }
                            // If that shifted spot is within 10 pixels of a wall, prevX falls back
                            // to the current x, so the player is not pushed into the wall.
                            if (isWall(GameEngine.toInt(hero.prevX) - 10, GameEngine.toInt(hero.y))) {
                                hero.prevX = hero.x;
                            }
                        } else {
                            hero.setFlag(2);
                            ld.setFlag(3);
                            if (hero.velX == 0) {
                                hero.prevX += 1000;
                            }
                            if (isWall(GameEngine.toInt(hero.prevX) + 10, GameEngine.toInt(hero.y))) {
                                hero.prevX = hero.x;
                            }
                        }
                        // The player and the actor both take their previous x, undoing this
                        // frame's horizontal overlap.
                        hero.x = hero.prevX;
                        ld.x = ld.prevX;
                    }
                }
            }
        }

        // Ropes are tried in visible order, and the loop stops at the first one grabRope accepts.
        // The bounds are refreshed first because the pushes above may have moved x.
        if (ropes != null) {
            Physics.updateBounds(player);
            for (int i = 0; i < visibleRopeCount && !grabRope(visibleRopes[i]); i++) {}
        }

        // Areas are checked on even frames only. beginAreaCheck runs before the query, then
        // enterArea is called for each area that touches the player's box.
        if ((frameCount & 1) == 0 && areas != null) {
            beginAreaCheck();
            int playerX = player.left;
            int playerY = player.top;
            int playerWidth = player.right - player.left;
            int playerHeight = player.bottom - player.top;
            // The grid query uses the box's top-left corner as both corners.
            int num = queryGrid(areaGrid, playerX, playerY, playerX, playerY, areas);
            for (int i = 0; i < num; i++) {
                short co = visibleList[i];
                // Area fields 3 to 6 are x, y, width and height in pixels.
                if (rectsIntersect(areas[co + 3], areas[co + 4], areas[co + 5], areas[co + 6], playerX, playerY, playerWidth, playerHeight)) {
                    enterArea(co);
                }
            }
        }

        // Flag 25 is cleared every frame, and enterZone type 20 sets it again while the player
        // stays in such a zone.
        player.clearFlag(25);
        // Zones are skipped in states 4 and 34.
        if (zones != null && player.state != 4 && player.state != 34) {
            // A platform zone is dropped, and flag 1 cleared, unless it is a moving zone (type 8).
            // This happens when the player's box, tested at the zone's own top with the player's
            // height, no longer overlaps it, or when its falling platform has reached phase 3.
            if (fallingPlatforms != null) {
                if (player.platformZone != -1 && zones[player.platformZone + 7] != 8 && (!rectsIntersect(zones[player.platformZone + 3], zones[player.platformZone + 4],
                        zones[player.platformZone + 5], zones[player.platformZone + 6], player.left, zones[player.platformZone + 4],
                        player.right - player.left, player.bottom - player.top) || fallingPlatforms[zones[player.platformZone + 8] + 1] == 3)) {
                    player.platformZone = -1;
                    player.clearFlag(1);
                }
                // Falling platform records are 9 ints: zone offset, phase, trigger delay, timer,
                // start y, fixed-point y, the y copied at the start of the fall, respawn delay,
                // and a field cleared on every phase change.
                for (int i = 0; i < fallingPlatforms.length; i += 9) {
                    switch (fallingPlatforms[i + 1]) {
                        // Phase 1 counts up to the trigger delay in field 2. Then the fall starts:
                        // field 6 copies the current y and the phase becomes 2.
                        case 1:
                            fallingPlatforms[i + 3] += GameEngine.frameTime;
                            if (fallingPlatforms[i + 3] >= fallingPlatforms[i + 2]) {
                                fallingPlatforms[i + 6] = fallingPlatforms[i + 5];
                                fallingPlatforms[i + 8] = 0;
                                fallingPlatforms[i + 3] = 0;
                                fallingPlatforms[i + 1] = 2;
                            }
                            break;
                        // Phase 2 moves the zone down and writes its pixel y into the zone's field
                        // 4, which is what the player is pinned to.
                        case 2: {
                            int zone = fallingPlatforms[i];
                            fallingPlatforms[i + 3] += GameEngine.frameTime;
                            // y in fixed point grows by fallGravity per 1000 time units, at a
                            // constant rate. For example, fallGravity 25600 with frameTime 50 adds
                            // 1280, which is 5 pixels.
                            fallingPlatforms[i + 5] += fallGravity * GameEngine.frameTime / 1000;
                            zones[zone + 4] = (short) GameEngine.toInt(fallingPlatforms[i + 5]);
                            // After 800 units of falling the platform moves to phase 3.
                            if (fallingPlatforms[i + 3] >= 800) {
                                fallingPlatforms[i + 8] = 0;
                                fallingPlatforms[i + 3] = 0;
                                fallingPlatforms[i + 1] = 3;
                            }
                            // A player still on this zone 400 units into the fall is set to state
                            // 4.
                            if (fallingPlatforms[i + 3] >= 400 && player.platformZone == zone) {
                                player.setState(4);
                            }
                            break;
                        }
                        // Phase 3 waits for the respawn delay in field 7, then
                        // resetFallingPlatform runs and the phase becomes 4.
                        case 3:
                            fallingPlatforms[i + 3] += GameEngine.frameTime;
                            if (fallingPlatforms[i + 3] >= fallingPlatforms[i + 7]) {
                                fallingPlatforms[i + 8] = 0;
                                fallingPlatforms[i + 3] = -1;
                                resetFallingPlatform(i);
                                fallingPlatforms[i + 1] = 4;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Zone test: the box is widened to cover the whole movement between the previous and
            // the current position. It is checked against zones from the grid cells around the
            // player's current box.
            int fromX = GameEngine.toInt(player.prevX);
            int fromY = GameEngine.toInt(player.prevY);
            int toX = GameEngine.toInt(player.x);
            int toY = GameEngine.toInt(player.y);
            int dx = toX - fromX;
            int dy = toY - fromY;
            int playerWidth = player.right - player.left;
            int sweepHeight;
            // A box with zero height is not tested, and then the platform-zone pin below does not
            // run either.
            if ((sweepHeight = player.bottom - player.top) != 0) {
                // The offsets turn body positions into box corners.
                int offsetX = player.left - toX;
                int offsetY = player.top - toY;
                int num = queryGrid(zoneGrid, player.left, player.top, player.right, player.bottom, zones);
                // Box covering the whole movement of this frame.
                int sweepX;
                int sweepWidth;
                // Moving right, the box starts at the previous x and widens by dx. Otherwise it
                // starts at the current x and widens by -dx. For example, moving from 100 to 110
                // with width 16 gives x 100 and width 26 before the offset is added.
                if (dx > 0) {
                    sweepX = fromX;
                    sweepWidth = playerWidth + dx;
                } else {
                    sweepX = toX;
                    sweepWidth = playerWidth - dx;
                }
                int sweepY;
                // The same rule is applied to y and the height.
                if (dy > 0) {
                    sweepY = fromY;
                    sweepHeight += dy;
                } else {
                    sweepY = toY;
                    sweepHeight -= dy;
                }
                // Records whether any zone of type 26 was touched this frame.
                boolean cameraZoneHit = false;
                for (int i = 0; i < num; i++) {
                    short co = visibleList[i];
                    // zoneHits stops one zone from counting twice in a frame. zoneContacts counts
                    // the frames of continued contact, so a value of 1 means just entered, which
                    // enterZone types 2, 11 and 17 test. Both arrays are indexed by the zone's
                    // offset.
                    if (zoneHits[co] <= 0
                            && rectsIntersect(zones[co + 3], zones[co + 4], zones[co + 5], zones[co + 6], sweepX + offsetX, sweepY + offsetY, sweepWidth, sweepHeight)) {
                        zoneContacts[co]++;
                        zoneHits[co]++;
                        // Contact is counted even while a script runs, but the zone's action runs
                        // only without a script.
                        if (!scriptRunning) {
                            enterZone(co);
                        }
                        if (zoneType(co) == 26) {
                            cameraZoneHit = true;
                        }
                    }
                }
                // inCameraZone is recomputed every frame, and followPlayer uses it to decide
                // whether the zone-only follow modes stay on.
                if (cameraZoneHit) {
                    inCameraZone = true;
                } else {
                    inCameraZone = false;
                }
                // A second pass over the same query results. Moving zones (type 8) update, and
                // contact counts are aged.
                for (int i = 0; i < num; i++) {
                    short co = visibleList[i];
                    if (zones[co + 7] == 8) {
                        updateMovingZone(co);
                    }
                    // A zone not hit this frame has a positive count turned negative, meaning just
                    // left. A count that was already zero or negative becomes 0.
                    if (zoneHits[co] == 0) {
                        if (zoneContacts[co] > 0) {
                            // A negative count marks the zone as just left.
                            zoneContacts[co] = (byte) -zoneContacts[co];
                        } else {
                            zoneContacts[co] = 0;
                        }
                    }
                    // zoneHits is cleared for the next frame.
                    zoneHits[co] = 0;
                }
                // A player on a platform zone is pinned one pixel below the zone's top (field 4),
                // which follows a falling or moving zone.
                if (player.platformZone != -1) {
                    player.y = (zones[player.platformZone + 4] + 1) << 8;
                }
            }
        }

        // Runs once after a load, while levelStarted is false. It re-arms zones of type -3 that
        // fired a script, resets physics, bounds and scroll state, and places the camera on its
        // target at once.
        if (!levelStarted && !levelStarted) {
            // A type of -3 marks a script zone that already fired (see enterZone type 3). It goes
            // back to 3 here.
            for (int i = 0; i < zones.length; i += 10) {
                if (-3 == zones[i + 7]) {
                    zones[i + 7] = 3;
                }
            }
            Physics.resetActors();
            resetBounds();
            resetState();
            // In camera mode 0, followPlayer computes the target first, then the camera jumps
            // straight to it with no easing.
            if (cameraMode == 0) {
                followPlayer();
            }
            cameraX = cameraTargetX;
            cameraY = cameraTargetY;
            int mapWidth = TileMap.layerInfo[0][4];
            int mapHeight = TileMap.layerInfo[0][5];
            int maxX;
            // The camera is clamped so x stays between 0 and (map width - 240)<<8, and y between 0
            // and (map height - 320)<<8.
            cameraX = cameraX < 0 ? 0 : cameraX > (maxX = mapWidth - 240) << 8 ? maxX << 8 : cameraX;
            int maxY;
            cameraY = cameraY < 0 ? 0 : cameraY > (maxY = mapHeight - 320) << 8 ? maxY << 8 : cameraY;
            // Every falling platform returns to its start.
            if (fallingPlatforms != null) {
                for (int i = 0; i < fallingPlatforms.length; i += 9) {
                    resetFallingPlatform(i);
                }
            }
            if (emitters != null) {
                emitterTimer = 0;
                emitterTick = 0;
            }
            if (ropes != null) {
                ropeTimer = 0;
                ropeTick = 0;
            }
            // Anchor records are 4 shorts, starting at offset 4. detachFromLine is called with
            // field 3 until field 3 reads -1, so it must change that field or this loop does not
            // end.
            if (lineAnchors != null) {
                for (int i = 4; i < lineAnchors.length; i += 4) {
                    while (lineAnchors[i + 3] != -1) {
                        detachFromLine(lineAnchors[i + 3]);
                    }
                }
            }
            // Actors and ropes return to their level start state.
            resetLevelActors();
            resetLevelRopes();
            ridingPlatform = -1;
            // Platforms go back to their first node, heading forward (direction 3), with phase 0
            // and the start wait from field 14. Any platform with a nonzero field 18 is parked
            // again.
            if (platformFileIds[currentLevel] != -1) {
                for (int i = 0; i < platforms.length; i += 19) {
                    platforms[i + 15] = 0;
                    short first = platforms[i + 10];
                    short startX = pathNodes[first];
                    short startY = pathNodes[first + 1];
                    platforms[i + 17] = platforms[i + 14];
                    platforms[i + 4] = startX;
                    platforms[i + 5] = startY;
                    platforms[i + 11] = first;
                    platforms[i + 13] = 3;
                    platforms[i + 12] = 0;
                    if (platforms[i + 18] != 0) {
                        platforms[i + 18] = 1;
                    }
                    // The platform is moved into the grid cell of its start position.
                    removeFromGrid(platformGrid, platforms, i);
                    addToGrid(platformGrid, platforms, i, gridCell(platformGrid, startX, startY));
                }
            }
            // The slots, doors, timers and effect flags are cleared. graceTimer restarts at 2500.
            resetSlots();
            resetDoors();
            blinkTimer = 0;
            graceTimer = 2500;
            fadeBlocking = false;
            warningShown = false;
            effectsActive = false;
            levelStarted = true;
            pickupCount = 0;
        }

        // Scripts run after the world update, and the camera follows only while no script is
        // driving it.
        runScripts();
        if (!scriptRunning) {
            updateCamera();
        }
        updateFade();
        // On odd frames enemies update, then the two slot animations.
        if ((frameCount & 1) != 0) {
            updateEnemies();
            boolean slotActive = false;
            for (int i = 0; i < 2; i++) {
                if (slotMarkers[i] != -1) {
                    slotActive = true;
                }
            }
            // With no active slot, or while a script runs, updateFrame ends here.
            if (!slotActive || scriptRunning) {
                return;
            }
            // Slot positions are world marker points turned into screen positions with the layer
            // offsets.
            int offsetX = TileMap.layerInfo[0][12];
            int offsetY = TileMap.getScrollY(0);
            for (int i = 0; i < 2; i++) {
                if (slotMarkers[i] != -1) {
                    if (slotAnims[i].isFinished()) {
                        // When the current animation ends, state 0 switches to state 1 and its
                        // follow-up animation from slotAnimIds. State 2 clears both slots and ends
                        // the frame.
                        switch (slotStates[i]) {
                            case 0:
                                slotStates[i] = 1;
                                slotAnims[i].setAnimation(slotAnimIds[i], -1);
                                break;
                            case 2:
                                resetSlots();
                                return;
                            default:
                                break;
                        }
                    }
                    // Each active slot advances by frameTime and is placed at its marker point's x
                    // and y (markerPoints fields 0 and 1).
                    slotAnims[i].update(GameEngine.frameTime);
                    TileMap anim = slotAnims[i];
                    anim.x = markerPoints[slotMarkers[i]] - offsetX;
                    anim.y = markerPoints[slotMarkers[i] + 1] - offsetY;
                }
            }
        }
    }

    /**
     * Only records the request and raises the flag. The screen switch happens wherever
     * screenChangeRequested is read.
     */
    static void requestScreen(int screen) {
        requestedScreen = screen;
        screenChangeRequested = true;
    }

    /**
     * Copies the actor's move into moveProbe for traceMove: slots 0-1 previous position, 2-3
     * current position, 4-5 velocity, 6-9 box, and 10 a hazard row that starts at 0.
     */
    static void moveActor(Actor ld) {
        moveProbe[2] = ld.x;
        moveProbe[3] = ld.y;
        moveProbe[0] = ld.prevX;
        moveProbe[1] = ld.prevY;
        moveProbe[4] = ld.velX;
        moveProbe[5] = ld.velY;
        moveProbe[6] = ld.left;
        moveProbe[7] = ld.top;
        moveProbe[8] = ld.right;
        moveProbe[9] = ld.bottom;
        moveProbe[10] = 0;
        // While a platform is ridden, the player's x change this frame is added to the x velocity
        // slot, so the probe checks walls in the carried direction.
        if (ridingPlatform != -1) {
            moveProbe[4] += player.x - player.prevX;
        }

        int collision;
        // On a hit, traceMove has left the position of the blocked step in slots 2-3, and
        // probeMove has written its tile range into slots 6-9. These are copied back before the
        // response, and each response recomputes the bounds first.
        if ((collision = traceMove()) != 0) {
            ld.x = moveProbe[2];
            ld.y = moveProbe[3];
            ld.left = moveProbe[6];
            ld.top = moveProbe[7];
            ld.right = moveProbe[8];
            ld.bottom = moveProbe[9];
            // edgeResponse maps the direction mask (1 top, 2 bottom, 4 left, 8 right) to a
            // response. 1 climbs up, 2 drops to the floor, 3 and 4 bump left or right, and 5 to 8
            // combine a side bump with a climb or a drop.
            switch (edgeResponse[collision]) {
                case 1:
                    climbUp(ld);
                    break;
                case 2:
                    dropToFloor(ld);
                    break;
                case 3:
                    bumpLeft(ld);
                    break;
                case 4:
                    bumpRight(ld);
                    break;
                case 5:
                    bumpLeft(ld);
                    climbUp(ld);
                    break;
                case 6:
                    bumpRight(ld);
                    climbUp(ld);
                    break;
                case 7:
                    bumpLeft(ld);
                    dropToFloor(ld);
                    break;
                case 8:
                    bumpRight(ld);
                    dropToFloor(ld);
                    break;
                default:
                    break;
            }
            // Any tile collision ends standing on a platform zone.
            if (ld.platformZone != -1) {
                ld.platformZone = -1;
            }
        }

        // Slot 10 is set by probeMove when a hazard tile lies in the box's top row. Only type 7
        // actors react to it.
        if (moveProbe[10] > 0 && ld.type == 7) {
            ld.touchHazard(moveProbe[10]);
        }
    }

    /**
     * Finds the ground under the box's horizontal middle, in the tile that holds the current y.
     * When that tile has ground (groundSlope > -1), the slope gives slopeX and slopeY from the
     * actor's speed and y snaps to the ground if the actor is grounded. When that tile is empty
     * and the actor is grounded, the tile below is used, so the actor follows a downward step.
     */
    static void snapToGround(Actor ld) {
        int finalY = GameEngine.toInt(ld.y);
        int midX;
        // The aligned values are the tile's top-left corner in pixels. For example, midX 37 gives
        // 32, and y 50 gives 48.
        int alignedMidX = (midX = ld.left + ld.right >> 1) / 16 << 4;
        int alignedFinalY = finalY / 16 << 4;
        // findGroundY also sets groundSlope, which is read right after the call.
        int groundY = findGroundY(midX, finalY, alignedMidX, alignedFinalY);
        int newSlope = groundSlope;
        // Any value above -1 means the current tile has ground.
        if (newSlope > -1) {
            ld.slopeX = GameEngine.toInt(ld.speed * GameEngine.sin(newSlope));
            ld.slopeY = GameEngine.toInt(ld.speed * GameEngine.sin(GameEngine.quarterTurn - newSlope));
            // A grounded, moving actor has its velocity turned along the slope in the direction it
            // faces. The player in state 7 keeps its own velocity.
            if (ld.hasFlag(1) && (ld.velX != 0 || ld.velY != 0) && (ld != player || ld.state != 7)) {
                if (ld.facing == 0) {
                    ld.velX = ld.slopeX;
                    ld.velY = ld.slopeY;
                } else {
                    ld.velX = -ld.slopeX;
                    ld.velY = -ld.slopeY;
                }
            }
            // Ground above the current y means the actor is inside the slope, so it is marked
            // grounded and snaps up.
            if (groundY < finalY) {
                ld.setFlag(1);
            }
            // Only grounded actors snap. An airborne actor above the ground keeps falling.
            if (ld.hasFlag(1)) {
                ld.y = groundY << 8;
                Physics.updateBounds(ld);
            }
            return;
        }
        // A grounded actor over an empty tile looks one tile lower. If that tile is empty too,
        // findGroundY returns the last pixel row of the current tile.
        if (ld.hasFlag(1)) {
            // This call changes groundSlope again, and the value is read on the next line.
            int lowerY = findGroundY(midX, finalY, alignedMidX, alignedFinalY + 16);
            int newSlope2 = groundSlope;
            ld.slopeX = GameEngine.toInt(ld.speed * GameEngine.sin(newSlope2));
            ld.slopeY = GameEngine.toInt(ld.speed * GameEngine.sin(GameEngine.quarterTurn - newSlope2));
            if ((ld.velX != 0 || ld.velY != 0) && (ld != player || ld.state != 7)) {
                if (ld.facing == 0) {
                    ld.velX = ld.slopeX;
                    ld.velY = ld.slopeY;
                } else {
                    ld.velX = -ld.slopeX;
                    ld.velY = -ld.slopeY;
                }
            }
            // y is set to the lower ground without checking that it exists, so a grounded actor is
            // always moved down to some value here.
            ld.y = lowerY << 8;
            Physics.updateBounds(ld);
            // On a platform zone, vertical speed is cleared after the snap.
            if (ld.platformZone != -1) {
                ld.velY = 0;
            }
        }
    }

    /**
     * Updates every object slot. objectAnims[i] pairs with the 14-field record at ib = i × 14. The
     * fields are: 3 type (-1 free), 4-5 fixed-point position, 6-7 previous position, 8-9 velocity
     * per 1000 time units, 10 a direction sign, 11 damage, 12 flags with bit 0 for gravity, and 13
     * an emitter offset.
     */
    static void updateObjects() {
        int i = 0;
        int ib = 0;
        // i counts records and ib is the matching field offset, advanced together at the end of
        // the loop.
        while (i < objectAnims.length) {
            // Free slots (type -1) are skipped.
            if (objects[ib + 3] != -1) {
                // Objects outside a window around the view are freed without running their logic.
                // The window runs from one screen left and up of the scroll to two screens right
                // and down of it.
                if (GameEngine.toInt(objects[ib + 4]) >= TileMap.layerInfo[0][12] - 240 && GameEngine.toInt(objects[ib + 4]) <= TileMap.layerInfo[0][12] + 480
                        && GameEngine.toInt(objects[ib + 5]) >= TileMap.getScrollY(0) - 320 && GameEngine.toInt(objects[ib + 5]) <= TileMap.getScrollY(0) + 640) {
                    // The previous position is saved before moving, for later hit tests.
                    objects[ib + 6] = objects[ib + 4];
                    objects[ib + 7] = objects[ib + 5];
                    // Flag bit 0 adds gravity to the y velocity before it is applied.
                    if ((objects[ib + 12] & 1) != 0) {
                        objects[ib + 9] += Actor.gravity * GameEngine.frameTime / 1000;
                    }
                    // Position advances by velocity × frameTime / 1000.
                    objects[ib + 4] += objects[ib + 8] * GameEngine.frameTime / 1000;
                    objects[ib + 5] += objects[ib + 9] * GameEngine.frameTime / 1000;
                    int type = objects[ib + 3];
                    // The labelled switch lets type 10 leave it straight from inside its actor
                    // loops.
                    objectSwitch: switch (type) {
                        // Type 0 uses animation 20 while flying and 21 once falling. On a tile
                        // block, or when it hits the player, it turns to 22, and it is freed when
                        // 22 ends.
                        case 0: {
                            int animation;
                            // In animation 20 a tile block ends the object through onObjectHit,
                            // and a player hit knocks the player back.
                            if ((animation = objectAnims[i].animation) == 20) {
                                if (objectBlocked(ib, i)) {
                                    onObjectHit(ib);
                                    objectAnims[i].setAnimation(22, 1);
                                    break;
                                }
                                // Knockback follows the object's travel: moving right pushes the
                                // player right and faces 0. The object stops, the pending state
                                // clears, state 2 starts, and damage comes from field 11.
                                if (hitsPlayer()) {
                                    objectAnims[i].setAnimation(22, 1);
                                    if (objects[ib + 8] > 0) {
                                        player.velX = 1;
                                        player.facing = 0;
                                    } else {
                                        player.velX = -1;
                                        player.facing = 1;
                                    }
                                    objects[ib + 8] = 0;
                                    objects[ib + 9] = 0;
                                    // velX was set to ±1 above, so this gives ±jumpSpeed.
                                    player.velX = player.velX * Actor.jumpSpeed;
                                    player.pendingState = -1;
                                    player.setState(2);
                                    player.damage(objects[ib + 11]);
                                }
                                // A positive y velocity switches to the falling animation 21.
                                if (objects[ib + 9] > 0) {
                                    objectAnims[i].setAnimation(21, 1);
                                }
                                break;
                            }
                            // Animation 21 uses the same block and hit rules without switching
                            // animation again.
                            if (animation == 21) {
                                if (objectBlocked(ib, i)) {
                                    onObjectHit(ib);
                                    objectAnims[i].setAnimation(22, 1);
                                    break;
                                }
                                if (hitsPlayer()) {
                                    objectAnims[i].setAnimation(22, 1);
                                    if (objects[ib + 8] > 0) {
                                        player.velX = 1;
                                        player.facing = 0;
                                    } else {
                                        player.velX = -1;
                                        player.facing = 1;
                                    }
                                    objects[ib + 8] = 0;
                                    objects[ib + 9] = 0;
                                    player.velX = player.velX * Actor.jumpSpeed;
                                    player.pendingState = -1;
                                    player.setState(2);
                                    player.damage(objects[ib + 11]);
                                }
                                break;
                            }
                            // Animation 22 frees the slot when it finishes.
                            if (animation == 22 && objectAnims[i].isFinished()) {
                                objects[ib + 3] = -1;
                            }
                            break;
                        }
                        // Type 1 in animation 101 restarts that animation every frame and tests
                        // the current hitBox against nearby actors other than the player. The
                        // first hit ends the scan.
                        case 1: {
                            int animation;
                            // Animations 101 and 102 are the two phases of type 1: 101 active and
                            // 102 the hit animation.
                            if ((animation = objectAnims[i].animation) == 101) {
                                if (objectBlocked(ib, i)) {
                                    onObjectHit(ib);
                                    objectAnims[i].setAnimation(102, 1);
                                    break;
                                }
                                // Setting 101 again keeps it on its first frame while it flies.
                                objectAnims[i].setAnimation(animation, 1);
                                // hitBox holds left, top, right and bottom. The width and height
                                // are derived from it for rectsIntersect.
                                int left = hitBox[0];
                                int top = hitBox[1];
                                int width = hitBox[2] - left;
                                int height = hitBox[3] - top;
                                // nearbyActors ends at the first null entry.
                                for (int j = 0; j < nearbyActors.length && nearbyActors[j] != null; j++) {
                                    Actor ld;
                                    // Type 26 actors already in state 4 are ignored.
                                    if ((ld = nearbyActors[j]) != player && (animation != 101 || ld.type != 26 || ld.state != 4)) {
                                        boolean collision = false;
                                        // A type 26 actor is hit only while it overlaps the player
                                        // vertically, and its box is extended upward by the
                                        // player's height.
                                        if (ld.type == 26) {
                                            if (ld.top < player.bottom && ld.bottom > player.top) {
                                                collision = rectsIntersect(ld.left, ld.top - (player.bottom - player.top), ld.right - ld.left,
                                                        ld.bottom - ld.top + (player.bottom - player.top), left, top, width, height);
                                            }
                                        } else {
                                            collision = rectsIntersect(ld.left, ld.top, ld.right - ld.left, ld.bottom - ld.top, left, top, width, height);
                                        }
                                        // A hit stops the object, switches it to 102, and moves it
                                        // to the actor's vertical middle.
                                        if (collision) {
                                            objects[ib + 8] = 0;
                                            objects[ib + 9] = 0;
                                            objectAnims[i].setAnimation(102, 1);
                                            // y is the actor's bottom minus half its height,
                                            // shifted into fixed point.
                                            objects[ib + 5] = (ld.bottom - (ld.bottom - ld.top) / 2) << 8;
                                            // Actors already in state 4 are not hurt again.
                                            if (ld.state != 4) {
                                                ld.setState(2);
                                                // Without stunMode, a type 26 actor takes 999 when
                                                // hit on the side given by its facing: facing 0 with
                                                // the box's left past its centre, or facing 1 with
                                                // it before. Otherwise it takes field 11.
                                                if (ld.type == 26 && !stunMode) {
                                                    if (ld.facing == 0 && left > ld.left + (ld.right - ld.left) / 2) {
                                                        ld.damage(999);
                                                        break;
                                                    }
                                                    if (ld.facing == 1 && left < ld.right - (ld.right - ld.left) / 2) {
                                                        ld.damage(999);
                                                        break;
                                                    }
                                                    ld.damage(objects[ib + 11]);
                                                    break;
                                                }
                                                // Types other than 40 and 42 take the damage in
                                                // field 11.
                                                if (ld.type != 40 && ld.type != 42) {
                                                    ld.damage(objects[ib + 11]);
                                                    break;
                                                }
                                                // Types 40 and 42 take 999 when the box's top is
                                                // above their vertical middle, and field 11
                                                // otherwise.
                                                if (top < ld.bottom - (ld.bottom - ld.top) / 2) {
                                                    ld.damage(999);
                                                    break;
                                                }
                                                ld.damage(objects[ib + 11]);
                                            }
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                            // Animation 102 frees the slot when it finishes.
                            if (animation == 102 && objectAnims[i].isFinished()) {
                                objects[ib + 3] = -1;
                            }
                            break;
                        }
                        // Type 2 flies to an emitter (field 13). Before it arrives, touching the
                        // player frees it and hurts the player. Arrival is judged by the target
                        // emitter's direction.
                        case 2: {
                            int x = GameEngine.toInt(objects[ib + 4]);
                            int y = GameEngine.toInt(objects[ib + 5]);
                            // The hitBox is computed in world pixels from the current position.
                            computeHitBox(objectAnims[i], hitBox, x, y);
                            int target = objects[ib + 13];
                            TileMap anim = objectAnims[i];
                            // The player is hit only while a target is still set.
                            if (target != -1 && hitsPlayer()) {
                                objects[ib + 3] = -1;
                                player.pendingState = -1;
                                player.setState(2);
                                player.damage(objects[ib + 11]);
                            }
                            // With no target left, the object only waits for its final animation
                            // to end.
                            if (target == -1) {
                                if (anim.isFinished()) {
                                    objects[ib + 3] = -1;
                                }
                                break;
                            }
                            short targetX = emitters[target + 3];
                            short targetY = emitters[target + 4];
                            boolean arrived = false;
                            // Direction 0 arrives at or below the target y, 1 at or above it, 2 at
                            // or left of the target x, and 3 at or right of it.
                            switch (emitters[target + 9]) {
                                case 0:
                                    if (y >= targetY) {
                                        arrived = true;
                                    }
                                    break;
                                case 1:
                                    if (y <= targetY) {
                                        arrived = true;
                                    }
                                    break;
                                case 2:
                                    if (x <= targetX) {
                                        arrived = true;
                                    }
                                    break;
                                case 3:
                                    if (x >= targetX) {
                                        arrived = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // On arrival the target is cleared, the next animation number plays,
                            // onObjectHit runs, and the object snaps to the emitter's position.
                            if (arrived) {
                                objects[ib + 13] = -1;
                                anim.setAnimation(anim.animation + 1, 1);
                                onObjectHit(ib);
                                objects[ib + 4] = targetX << 8;
                                objects[ib + 5] = targetY << 8;
                            }
                            break;
                        }
                        // Type 3 faces its travel direction (orientation 0 when moving right, 2
                        // otherwise). Any tile block or player contact frees it.
                        case 3:
                            if (objects[ib + 8] > 0) {
                                objectAnims[i].setOrientation(0);
                            } else {
                                objectAnims[i].setOrientation(2);
                            }
                            // A blocked shot is freed after onObjectHit.
                            if (objectBlocked(ib, i)) {
                                onObjectHit(ib);
                                objects[ib + 3] = -1;
                                break;
                            }
                            // Player contact always frees the shot. The knockback and damage apply
                            // only outside states 2, 3 and 4.
                            if (hitsPlayer()) {
                                objects[ib + 3] = -1;
                                // States 2, 3 and 4 take no knockback or damage from this shot.
                                if (player.state != 4 && player.state != 2 && player.state != 3) {
                                    if (objects[ib + 8] > 0) {
                                        player.velX = 1;
                                        player.facing = 0;
                                    } else {
                                        player.velX = -1;
                                        player.facing = 1;
                                    }
                                    player.velX = player.velX * Actor.jumpSpeed;
                                    player.pendingState = -1;
                                    player.setState(2);
                                    player.damage(objects[ib + 11]);
                                }
                            }
                            break;
                        // Type 4 flies in animation 34. A block or player contact switches to 35
                        // and clears its flags. On the next frame 35 becomes sprite 15 animation
                        // 0. From then on, touching the player knocks back along the sign in field
                        // 10 and sets flag 24, and the object is freed when that animation ends.
                        case 4: {
                            int animation;
                            // Animation 34 is the flying phase of type 4.
                            if ((animation = objectAnims[i].animation) == 34) {
                                if (objectBlocked(ib, i)) {
                                    onObjectHit(ib);
                                    objects[ib + 12] = 0;
                                    objectAnims[i].setAnimation(35, 1);
                                    break;
                                }
                                // Player contact stores the direction sign in field 10 and stops
                                // the object. The knockback comes later, from the animation that
                                // follows.
                                if (hitsPlayer()) {
                                    objects[ib + 10] = objects[ib + 8] < 0 ? -1 : 1;
                                    objects[ib + 8] = 0;
                                    objects[ib + 9] = 0;
                                    onObjectHit(ib);
                                    objects[ib + 12] = 0;
                                    objectAnims[i].setAnimation(35, 1);
                                }
                                break;
                            }
                            // Animation 35 is replaced by the next sprite on the following frame.
                            if (animation == 35) {
                                Sprite sprite = sprites[15];
                                objectAnims[i].reset();
                                objectAnims[i].setSprite(sprite);
                                objectAnims[i].setAnimation(0, 1);
                                break;
                            }
                            // Later phases recompute the hitBox from the current animation frame.
                            computeHitBox(objectAnims[i], hitBox, GameEngine.toInt(objects[ib + 4]), GameEngine.toInt(objects[ib + 5]));
                            if (hitsPlayer() && player.state != 2) {
                                // The sign of field 10 gives the direction, and a value of 0
                                // counts as positive.
                                if ((objects[ib + 10] < 0 ? -1 : 1) > 0) {
                                    player.velX = 1;
                                    player.facing = 0;
                                } else {
                                    player.velX = -1;
                                    player.facing = 1;
                                }
                                player.velX = player.velX * Actor.jumpSpeed;
                                player.pendingState = -1;
                                player.setState(2);
                                player.setFlag(24);
                                player.damage(objects[ib + 11]);
                            }
                            // The slot is freed when this animation ends.
                            if (objectAnims[i].isFinished()) {
                                objects[ib + 3] = -1;
                            }
                            break;
                        }
                        // Type 5 in animation 1 hurts the player once, but only when the hurt
                        // timer has run out, then turns to animation 2. Either animation frees the
                        // slot when it ends.
                        case 5: {
                            int animation;
                            if ((animation = objectAnims[i].animation) == 1) {
                                computeHitBox(objectAnims[i], hitBox, GameEngine.toInt(objects[ib + 4]), GameEngine.toInt(objects[ib + 5]));
                                // Contact counts only once the hurt timer has run out.
                                if (Actor.hurtTimer <= 0 && hitsPlayer()) {
                                    if (objects[ib + 8] > 0) {
                                        player.velX = 1;
                                        player.facing = 0;
                                    } else {
                                        player.velX = -1;
                                        player.facing = 1;
                                    }
                                    player.velX = player.velX * Actor.jumpSpeed;
                                    player.pendingState = -1;
                                    player.setState(2);
                                    player.damage(objects[ib + 11]);
                                    objectAnims[i].setAnimation(2, 1);
                                }
                                if (objectAnims[i].isFinished()) {
                                    objects[ib + 3] = -1;
                                }
                                break;
                            }
                            // Animation 2 frees the slot when it finishes.
                            if (animation == 2 && objectAnims[i].isFinished()) {
                                objects[ib + 3] = -1;
                            }
                            break;
                        }
                        // Types 7 to 9 compute the hitBox in screen pixels (scroll subtracted) and
                        // are freed once it leaves the 240 by 320 view. Player contact, unless the
                        // player is invulnerable, deals a fixed 10 and plays animation 2.
                        case 7:
                        case 8:
                        case 9: {
                            // Animation 2 is the ending phase of types 7 to 10, freed when it
                            // finishes.
                            if (objectAnims[i].animation == 2) {
                                if (objectAnims[i].isFinished()) {
                                    objects[ib + 3] = -1;
                                }
                                break;
                            }
                            // Type 9 also steers, when shouldTrackPlayer allows it.
                            if (type == 9 && shouldTrackPlayer(ib)) {
                                steerObject(ib, i);
                            }
                            // The hitBox is moved into screen coordinates by the layer scroll.
                            computeHitBox(objectAnims[i], hitBox, GameEngine.toInt(objects[ib + 4]) - TileMap.layerInfo[0][12],
                                    GameEngine.toInt(objects[ib + 5]) - TileMap.getScrollY(0));
                            boolean intersects = hitsPlayer();
                            // visible tests the hitBox against the 240 by 320 screen.
                            boolean visible = rectsIntersect(0, 0, 240, 320, hitBox[0], hitBox[1], hitBox[2] - hitBox[0],
                                    hitBox[3] - hitBox[1]);
                            // Invulnerable players are not hit. The shot stops and plays animation
                            // 2.
                            if (intersects && !player.isInvulnerable()) {
                                objectAnims[i].setAnimation(2, 1);
                                objects[ib + 8] = 0;
                                objects[ib + 9] = 0;
                                player.damage(10);
                            }
                            // A shot whose hitBox has left the screen is freed.
                            if (!visible) {
                                objects[ib + 3] = -1;
                            }
                            break;
                        }
                        // Type 10 uses a thin box: 4 pixels wide, from 2 pixels above its position
                        // to 40 below. It hits the first nearby actor not in state 4 and not of
                        // type -1 or 30, or else the first type 46 actor whose part 2 is set and
                        // whose flag 6 is clear. A hit plays animation 2, and the break out of
                        // objectSwitch skips the off-screen test for that frame.
                        case 10: {
                            if (objectAnims[i].animation == 2) {
                                if (objectAnims[i].isFinished()) {
                                    objects[ib + 3] = -1;
                                }
                                break;
                            }
                            // The box is in world pixels, built by hand instead of from the
                            // animation frame.
                            hitBox[0] = GameEngine.toInt(objects[ib + 4]) - 2;
                            hitBox[1] = GameEngine.toInt(objects[ib + 5]) - 2;
                            hitBox[2] = GameEngine.toInt(objects[ib + 4]) + 2;
                            hitBox[3] = GameEngine.toInt(objects[ib + 5]) + 40;
                            // Nearby actors are checked first, with their bounds refreshed before
                            // the test.
                            for (int j = 0; j < nearbyActors.length && nearbyActors[j] != null; j++) {
                                Actor ld;
                                if ((ld = nearbyActors[j]).state != 4 && ld.type != -1 && ld.type != 30) {
                                    Physics.updateBounds(ld);
                                    if (boxHitsActor(ld)) {
                                        objectAnims[i].setAnimation(2, 1);
                                        objects[ib + 8] = 0;
                                        objects[ib + 9] = 0;
                                        ld.damage(objects[ib + 11]);
                                        break objectSwitch;
                                    }
                                }
                            }
                            // Then all type 46 actors are checked through their part 2.
                            for (int j = 0; j < Actor.count; j++) {
                                Actor ld;
                                if ((ld = Actor.actors[j]).type == 46 && ld.parts[2] != -1 && !ld.hasFlag(6)) {
                                    Physics.updateBounds(ld);
                                    if (boxHitsActor(ld)) {
                                        objectAnims[i].setAnimation(2, 1);
                                        objects[ib + 8] = 0;
                                        objects[ib + 9] = 0;
                                        ld.damage(objects[ib + 11]);
                                        break objectSwitch;
                                    }
                                }
                            }
                            // The box is moved into screen space and the object is freed once it
                            // is off the view.
                            if (!rectsIntersect(0, 0, 240, 320, hitBox[0] - TileMap.layerInfo[0][12], hitBox[1] - TileMap.getScrollY(0),
                                    hitBox[2] - hitBox[0], hitBox[3] - hitBox[1])) {
                                objects[ib + 3] = -1;
                            }
                            break;
                        }
                        // Type 11 moves down an extra 2 × boostSpeed per 1000 time units while the
                        // player is boosting. It is freed once its top is below the 320-pixel
                        // view.
                        case 11:
                            if (player.isBoosting()) {
                                // The boost term doubles boostSpeed and scales it by frameTime /
                                // 1000.
                                objects[ib + 5] += (boostSpeed << 1) * GameEngine.frameTime / 1000;
                            }
                            computeHitBox(objectAnims[i], hitBox, GameEngine.toInt(objects[ib + 4]) - TileMap.layerInfo[0][12],
                                    GameEngine.toInt(objects[ib + 5]) - TileMap.getScrollY(0));
                            // hitBox[1] is the top in screen pixels. Above 320, the object is
                            // below the screen.
                            if (hitBox[1] > 320) {
                                objects[ib + 3] = -1;
                            }
                            break;
                        default:
                            break;
                    }
                    // Every in-range object advances its animation, including ones freed this
                    // frame.
                    objectAnims[i].update(GameEngine.frameTime);
                } else {
                    // Objects out of range are freed without running their type logic.
                    objects[ib + 3] = -1;
                }
            }
            i++;
            ib += 14;
        }
    }

    /**
     * Plays every active script (scriptTimes ≥ 0) for one tick. A script has one track per byte
     * array, each with its own byte position in scriptPositions. A keyframe is a 2-byte time, an
     * op count, then the ops. Ops are parsed every tick so pc stays in step, but they act only
     * when due. The track's position moves on only once the keyframe time is reached. A script
     * ends when every track's position reaches its two trailing bytes.
     */
    public static void runScripts() {
        if (!scriptRunning) {
            return;
        }
        // While text shows, keys 11 or 5 scroll it by textScrollStep, and reaching textLimits[0]
        // closes it. inputConsumed marks the key as used.
        if (textShowing && (GameEngine.isKeyDown(11) || GameEngine.isKeyDown(5))) {
            if ((textScroll += textScrollStep) >= textLimits[0]) {
                textShowing = false;
                textVisible = false;
            }
            inputConsumed = 1;
        }
        // Key 18 asks for a skip only when skipAllowed is set. updateFrame then loops runScripts
        // while skipScript stays set.
        if (GameEngine.isKeyDown(18) && skipAllowed) {
            skipScript = true;
            inputConsumed = 1;
        }
        // Tracks advance only with no text box showing and fadeState not 3, unless a skip is
        // running.
        if (!textShowing && (fadeState != 3 || skipScript)) {
            // Every script id slot is checked, and only those with a started clock run.
            for (int i = 0; i < scriptIds.length; i++) {
                int scriptId = i;
                // A clock of -1, as set by resetScene, means the script is not running.
                if (scriptTimes[scriptId] >= 0) {
                    boolean finished = true;
                    byte[][] script = scriptData[scriptId];
                    // elapsed is taken before the increment, so the first tick sees 0.
                    short elapsed = scriptTimes[scriptId]++;
                    // Each track is played on its own and may be on a different keyframe.
                    for (int ip = 0; ip < script.length; ip++) {
                        Actor ld = null;
                        TileMap anim = null;
                        short targetId = -1;
                        int animIdx = -1;
                        byte[] code = script[ip];
                        // A track is still live while its position is before the two trailing
                        // bytes.
                        if (scriptPositions[scriptId][ip] < code.length - 2) {
                            byte scriptType;
                            // Byte 0 of a track is its type: 1 drives the camera, 2 an actor found
                            // by script id, and 3 a script animation.
                            switch (scriptType = code[0]) {
                                case 2: {
                                    // The actor id is read at offset 2. Only actors of types 7,
                                    // 47, 8, 9, 26, 92, 40, 41 and 42 match, and with no match the
                                    // player is used.
                                    short actorId = targetId = GameEngine.readShort(code, 2);
                                    int j = 0;
                                    Actor found;
                                    while (true) {
                                        // The search falls back to the player when no listed actor
                                        // has this script id.
                                        if (j >= Actor.count) {
                                            found = player;
                                            break;
                                        }
                                        Actor candidate;
                                        if (((candidate = Actor.actors[j]).type == 7 || candidate.type == 47 || candidate.type == 8
                                                || candidate.type == 9 || candidate.type == 26 || candidate.type == 92 || candidate.type == 40
                                                || candidate.type == 41 || candidate.type == 42) && actorId == candidate.scriptId) {
                                            found = candidate;
                                            break;
                                        }
                                        j++;
                                    }
                                    ld = found;
                                    break;
                                }
                                // Type 3 tracks resolve their animation and its index from the
                                // target id at offset 2.
                                case 3:
                                    targetId = GameEngine.readShort(code, 2);
                                    anim = getScriptAnim(ip, targetId);
                                    animIdx = getScriptAnimIndex(ip);
                                    break;
                                default:
                                    break;
                            }
                            // pc is the byte position of this track's current keyframe.
                            int pc = scriptPositions[scriptId][ip];
                            int dstX = 0;
                            int dstY = 0;
                            short endTime = -1;
                            // The keyframe time is a short, followed by a one-byte op count.
                            short time = GameEngine.readShort(code, pc);
                            pc += 2;
                            byte opCount = code[pc++];
                            for (int k = 0; k < opCount; k++) {
                                byte op;
                                // Op codes from 100 up are commands. runScriptCommand returns
                                // their argument size, so pc stays in step even when the command
                                // is not due.
                                if ((op = code[pc++]) >= 100) {
                                    pc += runScriptCommand(op, code, pc, elapsed, time, ld);
                                } else {
                                    switch (op) {
                                        // Position ops carry x and y shorts. The destination is
                                        // taken only while the keyframe is still ahead (elapsed ≤
                                        // time), and the eased move happens after the ops.
                                        case 11:
                                        case 12:
                                        case 21:
                                        case 31:
                                        case 41: {
                                            short posX = GameEngine.readShort(code, pc);
                                            pc += 2;
                                            short posY = GameEngine.readShort(code, pc);
                                            pc += 2;
                                            // Past the key time the destination is ignored and
                                            // only pc moves.
                                            if (elapsed <= time) {
                                                dstX = posX;
                                                dstY = posY;
                                                // Op 12 gives a point to centre on, so half the 240
                                                // by 320 view is subtracted.
                                                if (op == 12) {
                                                    dstX -= 120;
                                                    dstY -= 160;
                                                }
                                                // Ops 11 and 12 are clamped so the view stays inside
                                                // the map.
                                                if (op == 11 || op == 12) {
                                                    dstX = clamp(dstX, 0, TileMap.layerInfo[0][4] - 240);
                                                    dstY = clamp(dstY, 0, TileMap.layerInfo[0][5] - 320);
                                                }
                                                endTime = time;
                                            }
                                            // A type 3 track with a zero-time first keyframe
                                            // places its animation directly on the first tick.
                                            if (scriptType == 3 && elapsed == 0 && time == 0) {
                                                setScriptAnimPos(animIdx, posX, posY);
                                            }
                                            continue;
                                        }
                                        // Animation ops act once the key time has been reached.
                                        // The frame byte is read as unsigned, so -56 becomes 200.
                                        // Without an actor the script animation is set instead.
                                        case 22:
                                        case 32:
                                        case 42:
                                            if (time <= elapsed) {
                                                int frame;
                                                // Frame numbers from 128 to 255 are stored as
                                                // negative bytes and are restored here.
                                                if ((frame = code[pc]) < 0) {
                                                    frame += 256;
                                                }
                                                // With an actor, the actor plays the frame.
                                                // Otherwise the script animation is set.
                                                if (ld == null && anim != null) {
                                                    anim.setAnimation(frame, -1);
                                                } else {
                                                    ld.playAnimation(frame);
                                                }
                                            }
                                            pc++;
                                            continue;
                                        // Ops 23 and 43 add a 4-byte flag mask, on the actor or
                                        // otherwise on the script animation.
                                        case 23:
                                        case 43:
                                            if (time <= elapsed) {
                                                int mask = GameEngine.readInt(code, pc);
                                                if (ld != null) {
                                                    ld.addFlags(mask);
                                                } else {
                                                    setScriptAnimFlags(animIdx, mask, false);
                                                }
                                            }
                                            pc += 4;
                                            continue;
                                        // Ops 24 and 44 remove a 4-byte flag mask in the same way.
                                        case 24:
                                        case 44:
                                            if (time <= elapsed) {
                                                int mask = GameEngine.readInt(code, pc);
                                                if (ld != null) {
                                                    ld.removeFlags(mask);
                                                } else {
                                                    setScriptAnimFlags(animIdx, mask, true);
                                                }
                                            }
                                            pc += 4;
                                            continue;
                                        // Ops 34 to 36 read a 2-byte target id into targetId, then
                                        // fall through to skip their shorts.
                                        case 34:
                                        case 35:
                                        case 36:
                                            targetId = GameEngine.readShort(code, pc);
                                            pc += 2;
                                            break;
                                        // Ops 37 to 39 carry only the shorts.
                                        case 37:
                                        case 38:
                                        case 39:
                                            break;
                                        // Unknown op codes below 100 take no argument bytes.
                                        default:
                                            continue;
                                    }
                                    int argCount;
                                    // (op - 34) % 3 + 1 is the number of shorts: 34 and 37 give 1,
                                    // 35 and 38 give 2, 36 and 39 give 3. Only pc moves past them.
                                    if ((argCount = (op - 34) % 3 + 1) >= 1) {
                                        pc += 2;
                                    }
                                    if (argCount >= 2) {
                                        pc += 2;
                                    }
                                    if (argCount >= 3) {
                                        pc += 2;
                                    }
                                }
                            }
                            // Once the key time has been reached or passed, the track moves to the
                            // next keyframe.
                            if (time == elapsed) {
                                scriptPositions[scriptId][ip] = pc;
                            } else if (time < elapsed) {
                                scriptPositions[scriptId][ip] = pc;
                            }
                            // The script stays running while any track has keyframes left. A type
                            // 3 track that has finished releases its animation.
                            if (scriptPositions[scriptId][ip] < code.length - 2) {
                                finished = false;
                            } else if (scriptType == 3) {
                                releaseScriptAnim(targetId);
                            }
                            // Easing: each tick moves by the remaining distance divided by the
                            // ticks left plus 1. For example, 40 pixels three ticks before the key
                            // move 40/4, then 30/3, 20/2 and 10/1, arriving on the key tick.
                            if (endTime >= 0) {
                                // Move a fraction of the remaining distance each tick until the key time.
                                if (scriptType == 1) {
                                    // Camera tracks move the camera and set the layer scroll at
                                    // once.
                                    cameraX += ((dstX - GameEngine.toInt(cameraX)) / (endTime - elapsed + 1)) << 8;
                                    cameraY += ((dstY - GameEngine.toInt(cameraY)) / (endTime - elapsed + 1)) << 8;
                                    TileMap.setScroll(0, GameEngine.toInt(cameraX), GameEngine.toInt(cameraY));
                                } else if (anim != null) {
                                    // Animation tracks use the same easing inside moveScriptAnim.
                                    moveScriptAnim(animIdx, dstX, dstY, endTime, elapsed);
                                } else {
                                    // Actor tracks move the actor the same way.
                                    ld.x += ((dstX - GameEngine.toInt(ld.x)) / (endTime - elapsed + 1)) << 8;
                                    ld.y += ((dstY - GameEngine.toInt(ld.y)) / (endTime - elapsed + 1)) << 8;
                                    // prev is set equal to the new position, so the tile sweep
                                    // sees no movement from the scripted step.
                                    ld.prevX = ld.x;
                                    ld.prevY = ld.y;
                                }
                            }
                        }
                    }
                    // When all tracks have finished, scriptBlocking is cleared and endScript runs
                    // for this script.
                    if (finished) {
                        scriptBlocking = false;
                        endScript(scriptId);
                    }
                }
            }
        }
    }

    /**
     * A pending mode change takes effect on its own frame, and the camera is not moved on that
     * frame. Mode 0 follows the player (skipped in state 47). Mode 3 scrolls up by scrollSpeed per
     * 1000 time units, plus boostSpeed while boosting, and stops at 0. The layer scroll is set
     * from the camera every call.
     */
    static void updateCamera() {
        // -1 means no pending mode change.
        if (nextCameraMode != -1) {
            cameraMode = nextCameraMode;
            nextCameraMode = -1;
        } else {
            // Modes not listed here leave the camera where it is.
            switch (cameraMode) {
                case 0:
                    // In state 47 the camera does not follow the player.
                    if (47 != player.state) {
                        followPlayer();
                    }
                    break;
                // Mode 3 moves cameraY upward by scrollSpeed × frameTime / 1000.
                case 3:
                    cameraY -= scrollSpeed * GameEngine.frameTime / 1000;
                    // Boosting adds boostSpeed to the upward scroll.
                    if (player.isBoosting()) {
                        cameraY -= boostSpeed * GameEngine.frameTime / 1000;
                    }
                    // The scroll stops at the top of the map.
                    if (cameraY < 0) {
                        cameraY = 0;
                    }
                    break;
                default:
                    break;
            }
        }
        // The layer scroll is set in whole pixels from the fixed-point camera.
        TileMap.setScroll(0, GameEngine.toInt(cameraX), GameEngine.toInt(cameraY));
    }

    /**
     * fadeState 3 raises fadeLevel to 255 over about 200 time units and then becomes 2. fadeState
     * 1 lowers it to 0, then becomes 0, clears flag 15 and stops blocking. For example, frameTime
     * 40 changes the level by 40 × 255 / 200 = 51.
     */
    public static void updateFade() {
        // Frames longer than 100 time units leave the fade unchanged.
        if (GameEngine.frameTime > 100) {
            return;
        }
        // Fading up: at 255 or more the level is capped and the state moves to 2.
        if (fadeState == 3 && (fadeLevel += GameEngine.frameTime * 255 / 200) >= 255) {
            fadeLevel = 255;
            fadeState = 2;
        }
        // Fading down: at 0 or less the fade is finished.
        if (fadeState == 1 && (fadeLevel -= GameEngine.frameTime * 255 / 200) <= 0) {
            // Flag 15 is cleared once when the fade down ends.
            if (player.hasFlag(15)) {
                player.clearFlag(15);
            }
            fadeLevel = 0;
            fadeState = 0;
            fadeBlocking = false;
        }
    }

    /**
     * Enemy records use field 3 as the kind, 4-5 as the pixel position, 6-7 as the drawn animation
     * and frame, 8 as the sprite index, 10 as an activity timer (negative means dormant) and 12 as
     * a fall speed. Enemies with field 10 ≥ 0 run updateEnemy. Dormant ones become active (field
     * 10 = 0) within 60 pixels of the player's centre.
     */
    static void updateEnemies() {
        int num;
        // Outside mode 1 the query is at the player. In mode 1 it covers the visible screen.
        if (levelMode != 1) {
            num = queryGrid(enemyGrid, GameEngine.toInt(player.x), GameEngine.toInt(player.y), GameEngine.toInt(player.x), GameEngine.toInt(player.y), enemies);
        } else {
            num = queryGrid(enemyGrid, TileMap.layerInfo[0][12], TileMap.getScrollY(0), TileMap.layerInfo[0][12] + 240, TileMap.getScrollY(0) + 320, enemies);
        }
        for (int i = 0; i < num; i++) {
            short co = visibleList[i];
            // Active enemies run their own logic.
            if (enemies[co + 10] >= 0) {
                updateEnemy(co);
            } else {
                // A dormant kind 2 enemy falls by field 12 per 1000 time units. Once it is less
                // than 96 pixels above the player's y, its negative timer counts up toward 0.
                if (enemies[co + 3] == 2) {
                    enemies[co + 5] += enemies[co + 12] * GameEngine.frameTime / 1000;
                    // Once within 96 pixels above the player, the countdown runs.
                    if (enemies[co + 5] >= GameEngine.toInt(player.y) - 96) {
                        enemies[co + 10] += GameEngine.frameTime;
                    }
                }
                int dist;
                // In mode 1 the player's position is compared after adding the scroll, so the
                // enemy's world position is matched against a screen-relative player.
                if (levelMode == 1) {
                    int offX = TileMap.layerInfo[0][12];
                    int offY = TileMap.getScrollY(0);
                    // In mode 1, a dormant enemy more than 320 pixels below the screen top is
                    // removed from the grid and its slot marked -1.
                    if (enemies[co + 5] - offY > 320) {
                        enemies[co + 7] = -1;
                        enemies[co + 10] = -1;
                        removeFromGrid(enemyGrid, enemies, co);
                        enemies[co + 3] = -1;
                        continue;
                    }
                    // The distance is measured to the player's vertical centre, (top + bottom) /
                    // 2.
                    dist = distance(enemies[co + 4] - (GameEngine.toInt(player.x) + offX),
                            enemies[co + 5] - (player.top + player.bottom) / 2 - offY);
                } else {
                    dist = distance(enemies[co + 4] - GameEngine.toInt(player.x), enemies[co + 5] - (player.top + player.bottom) / 2);
                }
                // Within 60 pixels the enemy becomes active.
                if (dist <= 60) {
                    enemies[co + 10] = 0;
                }
            }
        }
        // Once an event has run half its duration, the player animation resets, message 1 shows
        // and the event ends. For example, a duration of 4000 ends at a clock difference of 2000.
        if (eventDuration > 0 && eventClock - eventStart >= eventDuration / 2) {
            player.anim.setAnimation(0, -1);
            showMessage(1);
            eventDuration = 0;
        }
    }

    /**
     * Fills the 240 by 320 screen with colour 0.
     */
    public static void clearScreen() {
        GameEngine.graphics.setColor(0);
        GameEngine.fillRect(0, 0, 240, 320);
    }

    /**
     * Draws the graphics of zones near the screen centre by type. -20 uses the completed form, -1
     * and 1 the checkpoint, 5 the falling platform, 8 sprite 18, and 20 the collect zone.
     */
    public static void drawSprites() {
        if (zones == null) {
            return;
        }
        int offX = TileMap.layerInfo[0][12];
        int offY = TileMap.getScrollY(0);
        int cx = offX + 120;
        int cy = offY + 160;
        // The zone grid query is at the screen centre.
        int num = queryGrid(zoneGrid, cx, cy, cx, cy, zones);
        for (int i = 0; i < num; i++) {
            short index;
            // zoneType gives the value the cases switch on, including the negative used forms.
            switch (zoneType(index = visibleList[i])) {
                case -20:
                    drawZoneDone(zones[index + 3], zones[index + 4], zones[index + 5], zones[index + 6], offX, offY);
                    break;
                case -1:
                case 1:
                    drawCheckpointZone(zones[index + 3], zones[index + 4], zones[index + 5], zones[index + 6], offX, offY);
                    break;
                case 5:
                    drawFallingPlatform(index, zones[index + 3], zones[index + 4]);
                    break;
                case 8:
                    drawWorldSprite(sprites[18], 0, zones[index + 3], zones[index + 4]);
                    break;
                case 20:
                    drawCollectZone(zones[index + 3], zones[index + 4], zones[index + 5], zones[index + 6], offX, offY);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Updates every effect slot that has an id. Bit 0x800000 of its flags hides the effect but
     * does not stop its update.
     */
    public static void updateEffects() {
        if (effectAnims == null) {
            return;
        }
        for (int i = 0; i < effectAnims.length; i++) {
            if (effectIds[i] != -1) {
                updateEffect(i);
                // The effect still updates while hidden and is only not drawn.
                if ((effectFlags[i] & 0x800000) == 0) {
                    effectAnims[i].draw();
                }
            }
        }
    }

    /**
     * Label records are 4 ints: x, y, sprite number and frame. Each is drawn only if a box
     * reaching 25 pixels to each side, 40 above and 10 below its point touches the screen.
     */
    static void drawLabels(int offsetX, int offsetY) {
        if (labels != null) {
            int n = labels.length;
            for (int i = 0; i < n; i += 4) {
                int x = labels[i] - offsetX;
                int y = labels[i + 1] - offsetY;
                // The sprite number picks an entry of labelSprites.
                int frame = labels[i + 3];
                int num = labels[i + 2];
                Sprite sprite = labelSprites[num];
                // labelBox is a shared scratch box, reused for every label.
                labelBox[0] = x - 25;
                labelBox[1] = y - 40;
                labelBox[2] = x + 25;
                labelBox[3] = y + 10;
                boolean onScreen;
                if (onScreen = GameEngine.rectsOverlap(0, 0, 240, 320, labelBox[0], labelBox[1], labelBox[2], labelBox[3])) {
                    sprite.drawFrame(GameEngine.graphics, frame, x, y, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Draws the lines near the screen. Line points are stored relative to their anchor in
     * lineAnchors, so both the draw offset and the screen centre are taken relative to that
     * anchor.
     */
    static void drawObjects(int offsetX, int offsetY) {
        // The visible-line list also reuses visibleList.
        collectVisibleLines(offsetX + 120, offsetY + 160);
        for (int i = 0; i < visibleLineCount; i++) {
            short index = visibleList[i];
            short anchor = lines[index];
            // offX and offY turn anchor-relative points into screen positions.
            int offX = offsetX - lineAnchors[anchor];
            int offY = offsetY - lineAnchors[anchor + 1];
            short last = lines[index + 11];
            short type = lines[index + 3];
            short first = lines[index + 10];
            // sx and sy are the screen centre relative to the anchor.
            int sx = TileMap.layerInfo[0][12] + 120 - lineAnchors[anchor];
            int sy = TileMap.getScrollY(0) + 160 - lineAnchors[anchor + 1];
            // A line is drawn only if one of its ends lies within 120 pixels horizontally of the
            // screen centre, and its first point's vertical span (field 4 is the extent below it)
            // overlaps the 160-pixel half height.
            if ((GameEngine.toInt(linePoints[first + 4]) - sx <= 120 || GameEngine.toInt(linePoints[last + 4]) - sx <= 120)
                    && (GameEngine.toInt(linePoints[first + 4]) - sx >= -120 || GameEngine.toInt(linePoints[last + 4]) - sx >= -120)
                    && GameEngine.toInt(linePoints[first + 5]) - sy <= 160 && GameEngine.toInt(linePoints[first + 5]) + lines[index + 4] - sy >= -160) {
                int point = first;
                short style = lines[index + 13];
                // The line the player holds is drawn segment by segment along the points' next
                // links (point field 2), so its bends show. Other lines are drawn as a single
                // first-to-last segment. Type 12 is always drawn as one segment.
                if (type != 12 && player.lineIndex != -1 && linePoints[player.lineIndex] == index) {
                    int next;
                    // Walks the point chain until it reaches the last point.
                    for (; point != last; point = next) {
                        next = linePoints[point + 2];
                        drawLineSegment(point, next, offX, offY, type, style);
                    }
                } else {
                    // A single segment from the first point to the last point.
                    drawLineSegment(first, last, offX, offY, type, style);
                }
                // Field 8 values 3, 4 and 8 draw a state sprite at the first point. The others
                // draw sprite 20 only for type 0 lines.
                if (lines[index + 8] != 8 && lines[index + 8] != 3 && lines[index + 8] != 4) {
                    Sprite sprite;
                    // Type 0 lines draw sprite 20 frame 0 when that sprite is loaded.
                    if (type == 0 && (sprite = sprites[20]) != null) {
                        sprite.draw(GameEngine.graphics, 0, 0, GameEngine.toInt(linePoints[first + 4]) - offX,
                                GameEngine.toInt(linePoints[first + 5]) - offY, 0, 0, 0);
                    }
                } else {
                    Sprite sprite = sprites[20];
                    // isLineActive decides which animation a field 8 value of 3 uses.
                    boolean active = isLineActive(index, 0);
                    int anim = 2;
                    int frame = 0;
                    // With field 8 = 4, the frame shows progress. total = field 6 × 80, done =
                    // total - field 14, and frame = frame count × done / 1000, capped at the last
                    // frame. For example, 10 frames with done 500 give frame 5.
                    if (lines[index + 8] == 4) {
                        int total = lines[index + 6] * 80;
                        int done = total - lines[index + 14];
                        anim = 1;
                        // The frame is capped at the last one, so a large done does not run past
                        // the end.
                        if ((frame = sprite.getFrameCount(1) * done / 1000) >= sprite.getFrameCount(1)) {
                            frame = sprite.getFrameCount(1) - 1;
                        }
                    }
                    // With field 8 = 3, the sprite animates on ticks/2: animation 0 while active,
                    // 3 otherwise.
                    if (lines[index + 8] == 3) {
                        if (active) {
                            anim = 0;
                            frame = GameEngine.ticks / 2 % sprite.getFrameCount(0);
                        } else {
                            anim = 3;
                            frame = GameEngine.ticks / 2 % sprite.getFrameCount(3);
                        }
                    }
                    sprite.draw(GameEngine.graphics, anim, frame, GameEngine.toInt(linePoints[first + 4]) - offX,
                            GameEngine.toInt(linePoints[first + 5]) - offY, 0, 0, 0);
                }
                // Types 8, 11 and 12 also draw an end piece at the last point.
                if (type == 8 || type == 11 || type == 12) {
                    drawLineEnd(last, offX, offY, type);
                }
            }
        }
    }

    /**
     * Markers pulse on a shared clock (ticks / 4). The marker the player hangs on (activeMarker in
     * state 19) uses animation 8. The others use animation 7 and a glow.
     */
    static void drawMarkers(int offX, int offY) {
        if (markers == null) {
            return;
        }
        Sprite sprite = sprites[4];
        // Both frames are computed once per call, so all markers pulse together.
        int frame = GameEngine.ticks / 4 % sprite.getFrameCount(7);
        int activeFrame = GameEngine.ticks / 4 % sprite.getFrameCount(8);
        int num = queryGrid(markerGrid, offX, offY, offX, offY, markers);
        for (int i = 0; i < num; i++) {
            short index = visibleList[i];
            int x = markers[index + 3] - offX;
            int y = markers[index + 4] - offY;
            // Only the marker the player holds in state 19 uses the active animation.
            if (Actor.activeMarker == index && player.state == 19) {
                sprite.draw(GameEngine.graphics, 8, activeFrame, x, y, 0, 0, 0);
            } else {
                sprite.draw(GameEngine.graphics, 7, frame, x, y, 0, 0, 0);
                drawMarkerGlow(x, y);
            }
        }
    }

    /**
     * Draws each emitter near the screen centre with sprite 10, using animation field 5 + 2.
     */
    public static void drawItems() {
        if (emitters == null) {
            return;
        }
        int offX = TileMap.layerInfo[0][12];
        int offY = TileMap.getScrollY(0);
        Sprite sprite = sprites[10];
        collectVisibleEmitters(offX + 120, offY + 160);
        for (int i = 0; i < visibleEmitterCount; i++) {
            short co = visibleList[i];
            // Emitter fields 3 and 4 are the pixel position.
            sprite.draw(GameEngine.graphics, emitters[co + 5] + 2, 0, emitters[co + 3] - offX, emitters[co + 4] - offY, 0, 0, 0);
        }
    }

    /**
     * Draws the platforms near the screen centre. Field 6 chooses the look: 0 to 5 are sprite 18
     * frames 0 to 5, 6 to 9 are sprite 4 frames 9 to 12, and anything else is sprite 18 frame 0.
     */
    static void drawPickups() {
        if (platforms == null) {
            return;
        }
        int cx = TileMap.layerInfo[0][12] + 120;
        int cy = TileMap.getScrollY(0) + 160;
        // Platforms are found through the platform grid at the screen centre.
        int num = queryGrid(platformGrid, cx, cy, cx, cy, platforms);
        for (int j = 0; j < num; j++) {
            short index = visibleList[j];
            short x = platforms[index + 4];
            short y = platforms[index + 5];
            Sprite sprite;
            int frame;
            // Field 6 is the platform's look, read from byte 2 of its file record.
            switch (platforms[index + 6]) {
                case 0:
                    sprite = sprites[18];
                    frame = 0;
                    break;
                case 1:
                    sprite = sprites[18];
                    frame = 1;
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    sprite = sprites[18];
                    // This works out to frame = field 6, so 2 to 5 give frames 2 to 5.
                    frame = 2 + platforms[index + 6] - 2;
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                    sprite = sprites[4];
                    // 6 to 9 map to frames 9 to 12 of sprite 4.
                    frame = 9 + platforms[index + 6] - 6;
                    break;
                default:
                    sprite = sprites[18];
                    frame = 0;
                    break;
            }
            // The frame's bounds give its width, so the image can be centred on the platform's x.
            sprite.getFrameBounds(Actor.bounds, frame, 0, 0, 0, 0);
            // x is shifted left by half the frame width. y is used as it is.
            drawWorldSprite(sprite, frame, x - (Actor.bounds[2] - Actor.bounds[0]) / 2, y);
        }
    }

    /**
     * Draws each visible rope as a line from its base (fields 3 and 4) to its swinging end (fields
     * 5 and 6), with sprite 18 animation field 7 at the end. It uses the visible list built on the
     * last even frame.
     */
    public static void drawNodes() {
        if (ropes == null) {
            return;
        }
        Sprite sprite = sprites[18];
        int offX = TileMap.layerInfo[0][12];
        int offY = TileMap.getScrollY(0);
        // visibleRopes and their count come from updateFrame's rope pass.
        for (int i = 0; i < visibleRopeCount; i++) {
            short co = visibleRopes[i];
            // Coordinates are made screen-relative by subtracting the layer offsets.
            drawLine(0, ropes[co + 3] - offX, ropes[co + 4] - offY, ropes[co + 5] - offX, ropes[co + 6] - offY);
            sprite.draw(GameEngine.graphics, ropes[co + 7], 0, ropes[co + 5] - offX, ropes[co + 6] - offY, 0, 0, 0);
        }
    }

    /**
     * Draws enemies whose position is within 5 pixels of the 240 by 320 view, using sprite field 8
     * with animation field 6 and frame field 7.
     */
    static void drawActors() {
        int num;
        // The query is at the player outside mode 1. In mode 1 it is at the scroll position, given
        // as both corners.
        if (levelMode != 1) {
            num = queryGrid(enemyGrid, GameEngine.toInt(player.x), GameEngine.toInt(player.y), GameEngine.toInt(player.x), GameEngine.toInt(player.y), enemies);
        } else {
            num = queryGrid(enemyGrid, TileMap.layerInfo[0][12], TileMap.getScrollY(0), TileMap.layerInfo[0][12], TileMap.getScrollY(0), enemies);
        }
        int offX = TileMap.layerInfo[0][12];
        int offY = TileMap.getScrollY(0);
        for (int i = 0; i < num; i++) {
            short co = visibleList[i];
            // The test allows a 5-pixel margin on every side.
            if (enemies[co + 4] - offX >= -5 && enemies[co + 4] - offX <= 245 && enemies[co + 5] - offY >= -5
                    && enemies[co + 5] - offY <= 325) {
                Sprite sprite = sprites[enemies[co + 8]];
                sprite.draw(GameEngine.graphics, enemies[co + 6], enemies[co + 7], enemies[co + 4] - offX, enemies[co + 5] - offY, 0, 0, 0);
            }
        }
    }

    /**
     * Moves each live object animation to its screen position and draws it. Type 11 objects, and
     * type 1 objects still in animation 101, are not drawn here.
     */
    static void syncPositions() {
        for (int i = 0, ib = 0; i < objectAnims.length; ib += 14, i++) {
            // Free slots and type 11 objects are skipped.
            if (objects[ib + 3] == -1 || objects[ib + 3] == 11) {
                continue;
            }

            TileMap anim = objectAnims[i];
            int x = GameEngine.toInt(objects[ib + 4]) - TileMap.layerInfo[0][12];
            int y = GameEngine.toInt(objects[ib + 5]) - TileMap.getScrollY(0);
            // Type 1 objects in animation 101 are not drawn.
            if (objects[ib + 3] == 1) {
                if (anim.animation == 101) {
                    continue;
                }
            }

            anim.x = x;
            anim.y = y;
            anim.draw();
        }
    }

    /**
     * The HUD is hidden while a script runs or a fade blocks. It draws one health icon per current
     * unit, the empty slots with an offset, a short animation when health changes, and the score.
     */
    static void drawHud() {
        if (!scriptRunning && !fadeBlocking) {
            int px = 0;
            int py = 0;
            int curHp = player.health;
            int maxHp = player.maxHealth;
            Sprite hudSprite;
            // Outside mode 1, sprite 19 shows the player's health. In mode 1, the third-to-last
            // sprite shows shared health out of 3.
            if (levelMode != 1) {
                hudSprite = sprites[19];
            } else {
                hudSprite = sprites[sprites.length - 3];
                maxHp = 3;
                curHp = Actor.sharedHealth;
            }
            int[] hpCoords;
            // Anchor set 0 gives one x, y pair per health unit.
            if ((hpCoords = hudSprite.getAnchorPoints(0)) != null) {
                if (levelMode != 1) {
                    // At full health palette 0 is used. Otherwise palette 6 - health, so 4 gives
                    // palette 2.
                    if (maxHp == curHp) {
                        hudSprite.setPalette(0);
                    } else {
                        hudSprite.setPalette(6 - curHp);
                    }
                }
                // The loop draws curHp icons, or fewer if the sprite has fewer anchor pairs.
                for (int i = 0; i < hpCoords.length && i >> 1 < curHp; i += 2) {
                    hudSprite.draw(GameEngine.graphics, 0, 0, hpCoords[i], hpCoords[i + 1], 0, 0, 0);
                }
                // When hurt, px and py mark the first empty slot, where the change animation
                // plays.
                if (maxHp != curHp) {
                    px = hpCoords[curHp * 2];
                    py = hpCoords[curHp * 2 + 1];
                }
            }
            // Empty slots come from anchor set 1, shifted by an x offset from anchor set 2 at
            // index (5 - curHp) × 2. For example, health 3 uses offsets[4].
            if (maxHp - curHp > 0) {
                int[] slotCoords = hudSprite.getAnchorPoints(1);
                int[] offsets = hudSprite.getAnchorPoints(2);
                if (slotCoords != null && offsets != null) {
                    // The expression works out to (5 - curHp) << 1.
                    int xOff = offsets[6 - maxHp + maxHp - curHp - 1 << 1];
                    for (int i = 0; i < maxHp; i++) {
                        // Only the slots at or after the current health are drawn as empty.
                        if (i >= curHp) {
                            hudSprite.drawFrame(GameEngine.graphics, 3, slotCoords[i << 1] + xOff, slotCoords[(i << 1) + 1], 0, 0, 0);
                        }
                    }
                }
            }
            // A health change since lastHealth plays animation 1 once at the first empty slot,
            // then lastHealth returns to -1.
            if (lastHealth != -1 && lastHealth != curHp) {
                if (healthAnim != null) {
                    healthAnim.x = px;
                    healthAnim.y = py;
                    healthAnim.setAnimation(1, 1);
                }
                lastHealth = -1;
            }
            if (healthAnim != null) {
                healthAnim.update(GameEngine.frameTime);
                healthAnim.draw();
            }
            // The palette goes back to 0 before the score is drawn with the same sprite.
            hudSprite.setPalette(0);
            drawScore(hudSprite);
        }
    }

    /**
     * During scripts, draws 24-pixel black bars at the top and bottom of the screen, then the text
     * box if it is visible.
     */
    public static void drawOverlay() {
        if (!scriptRunning) {
            return;
        }
        GameEngine.graphics.setClip(0, 0, 240, 320);
        GameEngine.graphics.setColor(0);
        // The bars cover rows 0 to 23 and 296 to 319.
        GameEngine.fillRect(0, 0, 240, 24);
        GameEngine.fillRect(0, 296, 240, 24);
        if (textVisible) {
            drawTextBox(textX, textY);
        }
    }

    /**
     * Returns true when nothing supports the actor, and false when something does. It first checks
     * the tile row just below the box's bottom row across its width. Any tile other than -1 or 68
     * supports the actor, and tile 24 does not count while the actor is in state 10. A start past
     * the last row of the map counts as unsupported.
     */
    static boolean isBlocked(Actor ld) {
        Physics.updateBounds(ld);
        int y = ld.bottom;
        int x1 = ld.left;
        int x2 = ld.right;
        // idx2 is one past the tile under the right edge, so the scan covers both edge columns.
        int idx1 = tileIndexAt(x1, y);
        int idx2 = tileIndexAt(x2, y) + 1;
        int tcols = TileMap.layerInfo[0][2];
        int trows = TileMap.layerInfo[0][3];
        // Adding tcols moves both ends one row down.
        int i = idx1 + tcols;
        int end = idx2 + tcols;
        // Below the last row counts as no support.
        if (i >= tcols * trows) {
            return true;
        }
        for (; i < end; i++) {
            // A supporting tile returns false right away.
            if (tiles[i] != -1 && tiles[i] != 68 && (ld.state != 10 || tiles[i] != 24)) {
                return false;
            }
        }
        // On a rope (flag 14), the actor is supported while its x lies within the horizontal
        // bounds of the rope end's sprite frame.
        if (ld.hasFlag(14) && ld.ropeIndex != -1) {
            Sprite sprite;
            (sprite = sprites[18]).getFrameBounds(Actor.bounds, ropes[ld.ropeIndex + 7], 0, ropes[ld.ropeIndex + 5], ropes[ld.ropeIndex + 6], 0);
            if (GameEngine.toInt(ld.x) >= Actor.bounds[0] && GameEngine.toInt(ld.x) <= Actor.bounds[2]) {
                return false;
            }
            return true;
        }
        // Otherwise the actor is supported only by a platform zone or a ridden platform.
        if (ld.platformZone == -1 && ridingPlatform == -1) {
            return true;
        }
        return false;
    }

    /**
     * Moves the actor down and clears velY. y becomes the start of the tile row holding the top,
     * plus the box height, plus 17. For example, top 35 and height 24 give y 73.
     */
    private static void dropToFloor(Actor ld) {
        Physics.updateBounds(ld);
        // The top is rounded down to its tile row before the height and 17 are added.
        ld.y = ((ld.top / 16 << 4) + (ld.bottom - ld.top) + 16 + 1) << 8;
        ld.velY = 0;
        Physics.updateBounds(ld);
    }

    /**
     * Moves the actor left so its right edge sits one pixel before the tile column it entered. For
     * example, right 50 is shifted by 48 - 50 - 1 = -3, giving right 47.
     */
    static void bumpLeft(Actor ld) {
        Physics.updateBounds(ld);
        int col = ld.right / 16;
        int idx = tileIndex(col, ld.top / 16);
        // The shift is computed in pixels and then moved into fixed point.
        ld.x += ((ld.right / 16 << 4) - ld.right - 1) << 8;
        // A type 7 actor not facing 1 whose right edge is in a tile 24 with an empty tile to its
        // left gets flag 9. The column test keeps idx - 1 inside the row.
        if (ld.facing != 1 && tiles[idx] == 24 && col - 1 >= 0 && tiles[idx - 1] == -1 && ld.type == 7) {
            ld.setFlag(9);
        }
        Physics.updateBounds(ld);
    }

    /**
     * Moves the actor right so its left edge sits one pixel past the tile it entered. For example,
     * left 50 is shifted by 48 + 16 - 50 + 1 = 15, giving left 65.
     */
    static void bumpRight(Actor ld) {
        Physics.updateBounds(ld);
        int col = ld.left / 16;
        int idx = tileIndex(col, ld.top / 16);
        int tcols = TileMap.layerInfo[0][2];
        // The new left edge is the next tile boundary plus 1.
        ld.x += ((ld.left / 16 << 4) + 16 - ld.left + 1) << 8;
        // A type 7 actor not facing 0 and not in state 14, whose left edge is in a tile 24 with an
        // empty tile to its right, gets flag 9.
        if (ld.facing != 0 && ld.state != 14 && tiles[idx] == 24 && col + 1 < tcols && tiles[idx + 1] == -1 && ld.type == 7) {
            ld.setFlag(9);
        }
        Physics.updateBounds(ld);
    }

    /**
     * Only while moving down: lifts the actor so its bottom sits one pixel above the tile row it
     * reached. If isBlocked then reports no support, the lift is undone. Otherwise the actor is
     * grounded with velY 0.
     */
    private static void climbUp(Actor ld) {
        Physics.updateBounds(ld);
        // Actors moving up or standing still are left unchanged.
        if (ld.velY <= 0) {
            return;
        }
        int oldY = ld.y;
        // For example, bottom 50 lifts by 50 - 48 + 1 = 3, so the bottom becomes 47.
        ld.y -= (ld.bottom - (ld.bottom / 16 << 4) + 1) << 8;
        // With no support under the lifted position, y returns to its old value.
        if (isBlocked(ld)) {
            ld.y = oldY;
            return;
        }
        Physics.updateBounds(ld);
        ld.setFlag(1);
        ld.velY = 0;
    }

    /**
     * Counts the solid tiles (0, 25, 66 and 67) in row y, from column left up to the column before
     * the clamped index of right + 1.
     */
    private static int countSolidTiles(int left, int right, int y) {
        // tileIndex clamps the column, so when right is the last column the end stops at it and
        // that column is not scanned.
        int end = tileIndex(right + 1, y);
        int c = 0;
        for (int i = tileIndex(left, y); i < end; i++) {
            byte tile;
            if ((tile = tiles[i]) == 0 || tile == 25 || tile == 66 || tile == 67) {
                c++;
            }
        }
        // In mode 1, when right equals the column count, the tile at column left is counted once
        // more.
        if (levelMode == 1 && right == TileMap.layerInfo[0][2]) {
            int idx = tileIndex(left, y);
            byte tile;
            if ((tile = tiles[idx]) == 0 || tile == 25 || tile == 66 || tile == 67) {
                c++;
            }
        }
        return c;
    }

    /**
     * Counts down column x from row top to row bottom, one full row at a time. Of the tile values
     * in the test, only 24 and 25 pass both parts, so only those count.
     */
    private static int countWallTiles(int top, int bottom, int x) {
        int end = tileIndex(x, bottom + 1);
        int c = 0;
        int tcols = TileMap.layerInfo[0][2];
        // The end index is one row past the bottom, and the step is one row.
        for (int i = tileIndex(x, top); i < end; i += tcols) {
            byte tile = tiles[i];
            // The second group of tests removes 0, 66, 67 and 68, so only 24 and 25 are counted.
            if ((tile == 0 || tile == 25 || tile == 24 || tile == 66 || tile == 67) && tile != 0 && tile != 66
                    && tile != 67 && tile != 68) {
                c++;
            }
        }
        return c;
    }

    /**
     * Checks the tile one column beyond the box on the facing side (right for facing 0), in the
     * bottom's row. If it is not tile 24, the actor's y is lowered to that row's top when below
     * it, and the result is true.
     */
    static boolean isFloorBelow(Actor ld) {
        Physics.updateBounds(ld);
        int tx1 = ld.left / 16 - 1;
        int tx2 = ld.right / 16 + 1;
        int ty2 = ld.bottom / 16;
        int idx;
        // Facing 0 checks the column right of the box, and facing 1 the column left of it.
        if (ld.facing == 0) {
            idx = tileIndex(tx2, ty2);
        } else {
            idx = tileIndex(tx1, ty2);
        }
        // Any tile other than 24 returns true.
        if (tiles[idx] != 24) {
            // A y below the row's top is set back to that top.
            if (GameEngine.toInt(ld.y) > ty2 << 4) {
                ld.y = (ty2 << 4) << 8;
                Physics.updateBounds(ld);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true when the tile one column beyond the box on the facing side, in the top's row,
     * is 24.
     */
    static boolean isLedge(Actor ld) {
        Physics.updateBounds(ld);
        int tx1 = ld.left / 16 - 1;
        int tx2 = ld.right / 16 + 1;
        int ty2 = ld.top / 16;
        int idx;
        if (ld.facing == 0) {
            idx = tileIndex(tx2, ty2);
        } else {
            idx = tileIndex(tx1, ty2);
        }
        if (tiles[idx] == 24) {
            return true;
        }
        return false;
    }

    /**
     * Returns the ground y in pixels inside the tile at (tileBaseX, tileBaseY), for x = centerX,
     * and sets groundSlope: -1 for no ground, 0 for flat, or an angle passed to sin. Outside the
     * map it returns refY with slope -1.
     */
    private static int findGroundY(int centerX, int refY, int tileBaseX, int tileBaseY) {
        int mapWidth = TileMap.layerInfo[0][4];
        int mapHeight = TileMap.layerInfo[0][5];
        // Only tile positions inside the map are looked up.
        if (tileBaseX >= 0 && tileBaseX < mapWidth && tileBaseY >= 0 && tileBaseY < mapHeight) {
            int tcols = TileMap.layerInfo[0][2];
            // The tile value is looked up by row and column.
            byte tile = tiles[tileBaseY / 16 * tcols + tileBaseX / 16];
            int slope = 0;
            int offset = centerX - tileBaseX;
            int groundY = tileBaseY;
            groundSlope = 0;
            switch (tile) {
                // Empty tiles (-1 and 68) return the tile top minus 1 with slope -1, which tells
                // the caller there is no ground here.
                case -1:
                case 68:
                    groundSlope = -1;
                    return tileBaseY - 1;
                // Full tiles return the tile top minus 1, flat.
                case 0:
                case 25:
                case 66:
                case 67:
                    groundSlope = 0;
                    return tileBaseY - 1;
                // Step tiles 1 to 3 put the ground 4, 8 or 12 pixels below the tile top, flat.
                case 1:
                    groundY += 4;
                    break;
                case 2:
                    groundY += 8;
                    break;
                case 3:
                    groundY += 12;
                    break;
                // Slope tiles add offset × slope, where ±128 fixed units is half a pixel per
                // pixel. Tiles 8, 30 and 50 rise from the tile top. For example, an offset of 10
                // gives 5, so the result is top + 5 - 3.
                case 6:
                case 28:
                case 48:
                    slope = -128;
                    groundY += 16;
                    groundSlope = 238;
                    break;
                case 7:
                case 29:
                case 49:
                    slope = -128;
                    groundY += 8;
                    groundSlope = 238;
                    break;
                // Tiles 8, 30 and 50 use a slope of +128 per pixel starting at the tile top. Tiles
                // 9, 31 and 51 use the same slope starting 8 pixels lower.
                case 8:
                case 30:
                case 50:
                    slope = 128;
                    groundSlope = 18;
                    break;
                case 9:
                case 31:
                case 51:
                    slope = 128;
                    groundY += 8;
                    groundSlope = 18;
                    break;
                default:
                    break;
            }
            // Every tile that reaches this return has 3 subtracted. For example, tile 1 gives top
            // + 4 - 3.
            return GameEngine.toInt(offset * slope) + groundY - 3;
        }
        // Off the map, the reference y is returned unchanged with no ground.
        groundSlope = -1;
        return refY;
    }

    /**
     * Sweeps the move in 16-pixel fixed-point steps along the longer axis, computing the other
     * axis from the line's slope, and probes each step. The first hit returns its mask with
     * moveProbe slots 2-3 left at that step. Without a hit, the final position is probed.
     */
    static int traceMove() {
        // The start is the previous fixed-point position rounded down to a multiple of 16 units.
        int tileX1 = moveProbe[0] / 16 << 4;
        int tileY1 = moveProbe[1] / 16 << 4;
        int cx1 = moveProbe[2];
        int cy1 = moveProbe[3];
        int wx1 = GameEngine.toInt(cx1);
        int wy1 = GameEngine.toInt(cy1);
        // The box edges are kept as pixel offsets from the current position, and the same offsets
        // are reused at every step.
        int doff2 = moveProbe[6] - wx1;
        int doff3 = moveProbe[7] - wy1;
        int doff4 = moveProbe[8] - wx1;
        int doff5 = moveProbe[9] - wy1;
        // dx and dy are measured in fixed point from the rounded start.
        int dx = cx1 - tileX1;
        int dy = cy1 - tileY1;
        // Step through the move one tile (16 << 8) at a time so thin walls are not skipped.
        if ((dx < 0 ? -dx : dx) > (dy < 0 ? -dy : dy)) {
            // Moving right, steps run from start + 4096 up to, but not including, the end.
            if (tileX1 < cx1) {
                for (int s = tileX1 + 4096; s < cx1; s += 4096) {
                    moveProbe[2] = s;
                    // y is taken from the line through the start and the end position.
                    moveProbe[3] = (s - tileX1) * dy / dx + tileY1;
                    int r;
                    if ((r = probeMove(doff2, doff3, doff4, doff5)) != 0) {
                        return r;
                    }
                }
            } else {
                // Moving left, the steps count down toward the end.
                for (int s = tileX1 - 4096; s > cx1; s -= 4096) {
                    moveProbe[2] = s;
                    moveProbe[3] = (s - tileX1) * dy / dx + tileY1;
                    int r;
                    if ((r = probeMove(doff2, doff3, doff4, doff5)) != 0) {
                        return r;
                    }
                }
            }
        } else if (tileY1 < cy1) {
            // When y changes at least as much, y steps and x follows the line.
            for (int s = tileY1 + 4096; s < cy1; s += 4096) {
                moveProbe[3] = s;
                moveProbe[2] = (s - tileY1) * dx / dy + tileX1;
                int r;
                if ((r = probeMove(doff2, doff3, doff4, doff5)) != 0) {
                    return r;
                }
            }
        } else {
            // Moving up, the steps count down.
            for (int s = tileY1 - 4096; s > cy1; s -= 4096) {
                moveProbe[3] = s;
                moveProbe[2] = (s - tileY1) * dx / dy + tileX1;
                int r;
                if ((r = probeMove(doff2, doff3, doff4, doff5)) != 0) {
                    return r;
                }
            }
        }
        // The end position is probed last. A result of 0 means no contact.
        moveProbe[2] = cx1;
        moveProbe[3] = cy1;
        return probeMove(doff2, doff3, doff4, doff5);
    }

    /**
     * Turns pixel coordinates into a tile index, with the column and row clamped into the map.
     */
    static int tileIndexAt(int cx, int cy) {
        return tileIndex(cx / 16, cy / 16);
    }

    /**
     * Out-of-range columns and rows read the nearest edge tile. For example, with 40 columns and
     * 30 rows, (45, -2) gives row 0, column 39, index 39.
     */
    static int tileIndex(int tx, int ty) {
        int t = TileMap.layerInfo[0][2];
        int maxTy = TileMap.layerInfo[0][3];
        // The column is kept between 0 and the column count minus 1.
        int col = clamp(tx, 0, t - 1);
        int row;
        return (row = clamp(ty, 0, maxTy - 1)) * t + col;
    }

    /**
     * Pixel x to tile column, clamped into the map.
     */
    static int tileColumn(int cx) {
        return clamp(cx / 16, 0, TileMap.layerInfo[0][2] - 1);
    }

    /**
     * Pixel y to tile row, clamped into the map.
     */
    static int tileRow(int cy) {
        return clamp(cy / 16, 0, TileMap.layerInfo[0][3] - 1);
    }

    /**
     * Looks at the column just outside the player's box on the facing side, in the bottom's row
     * and the row below. It returns false only when both of those tiles are non-empty.
     */
    static boolean isStuck() {
        int row = tileRow(player.bottom);
        int col = tileColumn(player.left) - 1;
        if (player.facing == 0) {
            col = tileColumn(player.right) + 1;
        }
        // Two filled tiles, one above the other, count as not stuck.
        if (tiles[tileIndex(col, row)] != -1 && tiles[tileIndex(col, row + 1)] != -1) {
            return false;
        }
        return true;
    }

    /**
     * Tests the box at moveProbe slots 2-3 and returns a mask: 1 top, 2 bottom, 4 left, 8 right.
     * On any hit, slots 6-9 are overwritten with the tile range tx1, ty1, tx2, ty2.
     */
    private static int probeMove(int doff2, int doff3, int doff4, int doff5) {
        int px = GameEngine.toInt(moveProbe[2]);
        int py = GameEngine.toInt(moveProbe[3]);
        // The box is rebuilt from the probe position and the pixel edge offsets.
        int left = px + doff2;
        int top = py + doff3;
        int right = px + doff4;
        int bottom = py + doff5;
        // Edge pixels are turned into tile columns and rows.
        int tx1 = left / 16;
        int ty1 = top / 16;
        int tx2 = right / 16;
        int ty2 = bottom / 16;
        int velX = moveProbe[4];
        int velY = moveProbe[5];
        int dir = 0;
        int topHits;
        // In mode 1 the top row is counted like the floor.
        if (levelMode == 1) {
            topHits = countSolidTiles(tx1, tx2, ty1);
        } else if (velY >= 0) {
            topHits = 0;
        } else {
            // Outside mode 1, the top counts only while moving up, and only tiles 24 or 25 whose
            // tile directly below is neither.
            int end = tileIndex(tx2 + 1, ty1);
            int c = 0;
            for (int i = tileIndex(tx1, ty1); i < end; i++) {
                // A 24 or 25 tile with another 24 or 25 under it does not count as a ceiling.
                if ((tiles[i] == 24 || tiles[i] == 25) && tiles[i + TileMap.layerInfo[0][2]] != 24
                        && tiles[i + TileMap.layerInfo[0][2]] != 25) {
                    c++;
                }
            }
            topHits = c;
        }
        // The floor counts only when not moving up.
        int botHits = velY < 0 ? 0 : countSolidTiles(tx1, tx2, ty2);
        // The left wall counts when not moving right.
        int leftHits = velX > 0 ? 0 : countWallTiles(ty1, ty2, tx1);
        // The right wall counts when not moving left.
        int rightHits = velX < 0 ? 0 : countWallTiles(ty1, ty2, tx2);
        // A tile 67 or 68 in the top row records that row in slot 10 for moveActor.
        int end = tileIndex(tx2, ty1);
        for (int i = tileIndex(tx1, ty1); i < end; i++) {
            if (tiles[i] == 67 || tiles[i] == 68) {
                moveProbe[10] = ty1;
                break;
            }
        }
        // The separate counts are combined into the mask.
        if (topHits > 0) {
            dir = 1;
        }
        if (botHits > 0) {
            dir |= 2;
        }
        if (leftHits > 0) {
            dir |= 4;
        }
        if (rightHits > 0) {
            dir |= 8;
        }
        // The probe position in slots 2-3 is kept as it is, so the caller gets the blocked step.
        if (dir != 0) {
            moveProbe[6] = tx1;
            moveProbe[7] = ty1;
            moveProbe[8] = tx2;
            moveProbe[9] = ty2;
        }
        return dir;
    }

    /**
     * True when the tile one row below the point is 67 or 68.
     */
    static boolean isHazardAt(int cx, int cy) {
        int tw = TileMap.layerInfo[0][2];
        int th = TileMap.layerInfo[0][3];
        // The row is taken one below the point, and both coordinates are clamped.
        int tile = tileIndex(clamp(cx / 16, 0, tw - 1), clamp(cy / 16 + 1, 0, th - 1));
        if (tiles[tile] != 67 && tiles[tile] != 68) {
            return false;
        }
        return true;
    }

    /**
     * True when the tile one row below the point is not empty (-1).
     */
    static boolean isSolidAt(int cx, int cy) {
        int tw = TileMap.layerInfo[0][2];
        int th = TileMap.layerInfo[0][3];
        int tile = tileIndex(clamp(cx / 16, 0, tw - 1), clamp(cy / 16 + 1, 0, th - 1));
        if (tiles[tile] != -1) {
            return true;
        }
        return false;
    }

    /**
     * Loads sprite slot idx only if its mask has the bit for the current level. Levels above 3 use
     * bit level - 1, so levels 3 and 4 share bit 3. The file number is idx + 1. The slots named
     * below load only their listed animations and then call finishLoading. Others load whole.
     */
    public static void loadSpriteSet(int idx) {
        // The level bit is checked before any file is read.
        if ((spriteSetMasks[idx] & 1 << (currentLevel > 3 ? currentLevel - 1 : currentLevel)) != 0) {
            if (idx == 0) {
                sprites[idx] = loadSprite(idx + 1, 1, false, false);
                sprites[idx].loadAnimation(0, 0, -1, -1);
                sprites[idx].finishLoading();
                return;
            }
            if (idx == -2) {
                sprites[idx] = loadSprite(idx + 1, 1, false, false);
                sprites[idx].loadAnimation(0, 0, -1, -1);
                sprites[idx].finishLoading();
                return;
            }
            if (idx == -2) {
                sprites[idx] = loadSprite(idx + 1, 1, false, false);
                sprites[idx].loadAnimation(0, 0, -1, -1);
                sprites[idx].finishLoading();
                return;
            }
            // Slot 7 loads animations 0 and 1.
            if (idx == 7) {
                sprites[idx] = loadSprite(idx + 1, 1, false, false);
                sprites[idx].loadAnimation(0, 0, -1, -1);
                sprites[idx].loadAnimation(1, 0, -1, -1);
                sprites[idx].finishLoading();
                return;
            }
            if (idx == 5) {
                sprites[idx] = loadSprite(idx + 1, 1, false, false);
                sprites[idx].loadAnimation(0, 0, -1, -1);
                sprites[idx].finishLoading();
                return;
            }
            if (idx == 2) {
                sprites[idx] = loadSprite(idx + 1, 1, false, false);
                sprites[idx].loadAnimation(0, 0, -1, -1);
                sprites[idx].finishLoading();
                return;
            }
            // Slot 3 uses animation 2 instead of 0 on level 50, then adds animation 1.
            if (idx == 3) {
                sprites[idx] = loadSprite(idx + 1, 1, false, false);
                // Level 50 has its own base animation for this slot.
                if (currentLevel == 50) {
                    sprites[idx].loadAnimation(2, 0, -1, -1);
                } else {
                    sprites[idx].loadAnimation(0, 0, -1, -1);
                }
                sprites[idx].loadAnimation(1, 0, -1, -1);
                sprites[idx].finishLoading();
                return;
            }
            if (idx == 1) {
                sprites[idx] = loadSprite(idx + 1, 1, false, false);
                sprites[idx].loadAnimation(0, 0, -1, -1);
                sprites[idx].loadAnimation(1, 0, -1, -1);
                sprites[idx].finishLoading();
                return;
            }
            if (idx == 13) {
                sprites[idx] = loadSprite(idx + 1, 1, false, false);
                sprites[idx].loadAnimation(0, 0, -1, -1);
                sprites[idx].loadAnimation(2, 0, -1, -1);
                sprites[idx].loadAnimation(1, 0, -1, -1);
                sprites[idx].finishLoading();
                return;
            }
            if (idx == -2) {
                sprites[idx] = loadSprite(idx + 1, 1, false, false);
                sprites[idx].loadAnimation(0, 0, -1, -1);
                sprites[idx].loadAnimation(1, 0, -1, -1);
                sprites[idx].finishLoading();
                return;
            }
            if (idx == 14) {
                sprites[idx] = loadSprite(idx + 1, 1, false, false);
                sprites[idx].loadAnimation(0, 0, -1, -1);
                sprites[idx].loadAnimation(1, 0, -1, -1);
                sprites[idx].finishLoading();
                return;
            }
            if (idx == 4) {
                sprites[idx] = loadSprite(idx + 1, 1, false, false);
                sprites[idx].loadAnimation(0, 0, -1, -1);
                sprites[idx].loadAnimation(1, 0, -1, -1);
                sprites[idx].finishLoading();
                return;
            }
            // Slot 19 loads animations 0 to 6.
            if (idx != 18 && idx == 19) {
                sprites[idx] = loadSprite(idx + 1, 1, false, false);
                for (int j = 0; j <= 6; j++) {
                    sprites[idx].loadAnimation(j, 0, -1, -1);
                }
                sprites[idx].finishLoading();
                return;
            }
            // Slots not named above load fully, with both options true.
            sprites[idx] = loadSprite(idx + 1, 1, true, true);
        }
    }

    /**
     * Loads map layer idx when the level gives it a tile set (levelValue(idx + 1) not -1). The
     * three archive entries starting at mapFileIds[currentLevel + idx] are read, then tile images
     * that the second file never uses are dropped.
     */
    public static void loadLevelSprite(int idx) {
        // -1 means this layer is not used on the level.
        if (levelValue(idx + 1) != -1) {
            // The three entries are consecutive ids.
            byte[] zoneFile = GameEngine.readEntry(mapFileIds[currentLevel + idx]);
            byte[] collisionFile = GameEngine.readEntry(mapFileIds[currentLevel + idx] + 1);
            byte[] backdropFile = GameEngine.readEntry(mapFileIds[currentLevel + idx] + 2);
            // levelValue(2 + 2 × idx) and the value after it become flags of 1 when above 1, and 0
            // otherwise.
            int tx = levelValue(2 + (idx << 1));
            int ty = levelValue(2 + (idx << 1) + 1);
            // The layer uses 16-pixel tiles.
            TileMap.loadLayer(idx, zoneFile, collisionFile, backdropFile, tileSprites[levelValue(idx + 1)], true, 16, tx > 1 ? 1 : 0, ty > 1 ? 1 : 0);
            Sprite sprite;
            // clips has one mark per tile image in the sprite.
            int[] clips = new int[(sprite = tileSprites[levelValue(idx + 1)]).tileCount];
            // Each byte of the second file is read as an unsigned tile number and marks that image
            // as used.
            for (int i = 0; i < collisionFile.length; i++) {
                clips[collisionFile[i] & 0xff] = 1;
            }
            // Drop tile images the layer never uses.
            for (int i = 0; i < clips.length; i++) {
                // Unused images are cleared. Level 50 uses the second image set.
                if (clips[i] == 0 && tileSprites[levelValue(idx + 1)].images != null) {
                    tileSprites[levelValue(idx + 1)].images[currentLevel == 50 ? 1 : 0][i] = null;
                }
            }
        }
    }

    /**
     * Runs one loading step per call, so loading can be spread over frames. Archives are opened
     * and closed in matching steps (5 and 7, 8 and 31, 32 and 38, 39 and 41), so the steps in
     * between read from the open archive and must run in order.
     */
    public static void runLoadStep(int step) {
        new StringBuffer().append("s_currentLevel: ").append(currentLevel);
        // Unlisted steps, and the ones that just return, do nothing.
        switch (step) {
            // Step 0 creates the player and clears levelStarted, so the next updateFrame runs the
            // start reset.
            case 0:
                try {
                    game.createPlayer();
                    levelStarted = false;
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 1:
                return;
            case 2:
                return;
            // Step 3 creates and places the player actor and resets the event clock.
            case 3:
                createPlayerActor();
                spawnPlayer();
                eventClock = 0;
                return;
            // Step 4 loads the layer files 0, 1, 2, 5 and the level's background layer from /3.
            // Any exception ends the step quietly.
            case 4:
                releaseCaches();
                try {
                    TileMap.loadLayerFile("/3", 0, true);
                    TileMap.loadLayerFile("/3", 1, true);
                    TileMap.loadLayerFile("/3", 2, true);
                    TileMap.loadLayerFile("/3", 5, true);
                    // The background layer number comes from backgroundIds for the level.
                    byte background = backgroundIds[currentLevel];
                    TileMap.loadLayerFile("/3", background, true);
                    break;
                } catch (Exception e) {
                    return;
                }
            // Step 5 opens /7 and sizes the tile sprite table from levelValue(0).
            case 5:
                GameEngine.openArchive("/7");
                spriteBankFlags = (byte[]) GameEngine.readObject(0);
                tileSprites = new Sprite[levelValue(0)];
                return;
            // Step 6 loads the tile sprite named by levelValue(1) when it is a valid index below
            // the table size and not already loaded.
            case 6: {
                int idx;
                // step - 6 + 1 is always 1 here.
                if ((idx = levelValue(step - 6 + 1)) < levelValue(0) && idx != -1) {
                    new StringBuffer().append("spriteIdx: ").append(idx);
                    if (tileSprites[idx] == null) {
                        // Level 50 uses palette 1 and animation 1 only.
                        if (currentLevel == 50) {
                            tileSprites[idx] = loadSprite(idx + 1, 1, false, false);
                            tileSprites[idx].setPalette(1);
                            tileSprites[idx].loadAnimation(1, 0, -1, -1);
                            tileSprites[idx].finishLoading();
                            break;
                        }
                        tileSprites[idx] = loadSprite(idx + 1, 1, true, true);
                    }
                }
                return;
            }
            case 7:
                GameEngine.closeArchive();
                return;
            // Step 8 opens /6 and makes room for 22 sprite slots.
            case 8:
                GameEngine.openArchive("/6");
                spriteSetMasks = (short[]) GameEngine.readObject(0);
                sprites = new Sprite[22];
                return;
            // Steps 9 to 30 load sprite slots 0 to 21.
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                // step - 9 gives slots 0 to 21.
                loadSpriteSet(step - 9);
                return;
            case 31:
                GameEngine.closeArchive();
                return;
            case 32:
                GameEngine.openArchive("/9");
                labelSpriteMasks = (byte[]) GameEngine.readObject(0);
                labelSprites = new Sprite[5];
                return;
            // Steps 33 to 37 load label sprites 0 to 4 when the level's mask byte has their bit.
            case 33:
            case 34:
            case 35:
            case 36:
            case 37: {
                // idx is the bit and slot number, 0 to 4.
                int idx = step - 33;
                // Each level has one mask byte, and bit idx selects the sprite.
                if ((labelSpriteMasks[currentLevel] >> idx & 1) != 0) {
                    if (idx == 2) {
                        labelSprites[idx] = loadSprite(idx + 1, 1, false, false);
                        labelSprites[idx].loadAnimation(0, 0, -1, -1);
                        labelSprites[idx].finishLoading();
                        break;
                    }
                    if (idx == -2) {
                        labelSprites[idx] = loadSprite(idx + 1, 1, false, false);
                        labelSprites[idx].loadAnimation(Math.max(0, currentLevel - 1), 0, -1, -1);
                        labelSprites[idx].finishLoading();
                        labelSprites[idx].setPalette(Math.max(0, currentLevel - 1));
                        break;
                    }
                    labelSprites[idx] = loadSprite(idx + 1, 1, true, true);
                }
                return;
            }
            case 38:
                GameEngine.closeArchive();
                return;
            // Step 39 opens /21 and prepares the tile map for a 240 by 320 view with 16 by 16
            // tiles.
            case 39:
                GameEngine.openArchive("/21");
                TileMap.init(240, 320, 16, 16);
                return;
            // Step 40 loads layer 0.
            case 40:
                loadLevelSprite(step - 40);
                return;
            case 41:
                GameEngine.closeArchive();
                return;
            case 42:
                loadObjects();
                return;
            case 43:
                loadPaths();
                return;
            case 44:
                loadSpawnPoints();
                return;
            // Step 45 reads the collision tiles from /20 and builds the tile-based tables from
            // them.
            case 45:
                GameEngine.openArchive("/20");
                tiles = GameEngine.readEntry(tileFileIds[currentLevel]);
                GameEngine.closeArchive();
                // These calls run after tiles is set, because they are derived from it.
                initTileFlags();
                initTileLayers();
                initLadders();
                initWater();
                initHazards();
                initTriggers();
                return;
            case 46:
                loadPlatforms();
                return;
            case 47:
                loadActors();
                return;
            // Step 49 does nothing.
            case 49:
                return;
            // Step 50 parses the level's script file from /19.
            case 50:
                GameEngine.openArchive("/19");
                parseLevel(GameEngine.readEntry(scriptFileIds[currentLevel]));
                GameEngine.closeArchive();
                return;
            // Step 51 resets physics and the respawn point and marks actors ready.
            case 51:
                Physics.init();
                Actor.respawnX = -1;
                Actor.respawnY = -1;
                Physics.resetActors();
                Actor.ready = true;
                break;
            // Step 52 places the camera on the player (mode 0) and sets up the HUD.
            case 52:
                startLevel(0, player, 0, 0);
                initHud();
                initHudLayout();
                return;
            // Step 55 loads the level's text set. Any exception ends the step quietly.
            case 55:
                try {
                    GameEngine.unloadTexts();
                    GameEngine.loadTexts("/EN", 1, 1 + currentLevel);
                    return;
                } catch (Exception e) {
                    return;
                }
            default:
                break;
        }
    }

    /**
     * Builds the script tables. Byte 0 is the script count. Each script has a 2-byte id, a track
     * count, 2 skipped bytes and then its tracks. Each track is copied with two extra bytes that
     * keep the offset of its first keyframe, low byte first. resetScene reads them back to rewind.
     */
    public static void parseLevel(byte[] data) {
        scriptRunning = false;
        int start = 0;
        start++;
        short length;
        // The count comes from one signed byte.
        scriptData = new byte[length = (short) data[0]][][];
        scriptIds = new short[length];
        scriptPositions = new int[length][];
        effectAnims = new TileMap[6];
        effectIds = new int[6];
        effectFlags = new int[6];
        effectParams = new int[12];
        // Six effect slots are created with the tables. resetScene fills in the animation objects.
        for (int i = 0; i < length; i++) {
            scriptIds[i] = GameEngine.readShort(data, start);
            start += 2;
            // The track count is one byte, followed by two bytes that are not read.
            byte seqLength = data[start++];
            start += 2;
            scriptData[i] = new byte[seqLength][];
            scriptPositions[i] = new int[seqLength];
            // A track header is a type byte and one more byte, plus a 2-byte target for types 2
            // and 3.
            for (int j = 0; j < seqLength; j++) {
                int seqStart = start;
                // start moves past the type and the following byte.
                byte type = data[start++];
                start++;
                // Types 2 and 3 carry the target id that runScripts reads at offset 2.
                switch (type) {
                    case 2:
                        start += 2;
                        break;
                    case 3:
                        start += 2;
                        break;
                    default:
                        break;
                }
                // The keyframe count is little-endian.
                short frameCount = (short) ((data[start] & 0xff) + ((data[start + 1] & 0xff) << 8));
                start += 2;
                int codeStart = start;
                // Keyframes are walked only to find where the track ends. Each one is a 2-byte
                // time, a count, and ops sized the same way runScripts reads them.
                for (int k = 0; k < frameCount; k++) {
                    start += 2;
                    byte argc = data[start++];
                    for (int l = 0; l < argc; l++) {
                        byte argType;
                        // Commands (100 and up) take the size given by scriptArgSize.
                        if ((argType = data[start++]) >= 100) {
                            start += scriptArgSize(argType);
                        } else {
                            switch (argType) {
                                // Position ops take two shorts.
                                case 11:
                                case 12:
                                case 21:
                                case 31:
                                case 41:
                                    start += 2;
                                    start += 2;
                                    break;
                                case 22:
                                case 32:
                                case 42:
                                    start++;
                                    break;
                                case 23:
                                case 24:
                                case 43:
                                case 44:
                                    start += 4;
                                    break;
                                // Ops 34 to 36 take a target short plus 1 to 3 shorts. For
                                // example, 35 takes 2 + 4 bytes.
                                case 34:
                                case 35:
                                case 36:
                                    start += ((argType - 34) % 3 + 1 << 1) + 2;
                                    break;
                                // Ops 37 to 39 take 1 to 3 shorts.
                                case 37:
                                case 38:
                                case 39:
                                    start += (argType - 34) % 3 + 1 << 1;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // The length covers the header and all keyframes.
                int scriptLength = start - seqStart;
                scriptData[i][j] = new byte[scriptLength + 2];
                // The first keyframe offset is 6 for type 2 and 3 tracks and 4 for others.
                scriptPositions[i][j] = codeStart - seqStart;
                // A failed copy is ignored, which leaves the track's bytes zero.
                try {
                    GameEngine.copyBytes(data, seqStart, scriptData[i][j], 0, scriptLength);
                } catch (Exception e) {
                }
                // The initial position is kept in the two trailing bytes, low byte first.
                scriptData[i][j][scriptLength] = (byte) scriptPositions[i][j];
                scriptData[i][j][scriptLength + 1] = (byte) (scriptPositions[i][j] >> 8);
            }
        }
        // Script clocks are allocated, then resetScene sets them to -1 and rewinds every track.
        scriptTimes = new short[length];
        resetScene();
    }

    /**
     * When a transition has finished: a target of 4 is turned into a type 3 transition toward
     * screen 19 and returns false. Any other target is requested, the transition state is cleared,
     * and the result is true.
     */
    static boolean pollTransition() {
        if (transitionPending && transitionDone) {
            // Screen 4 is not switched to directly. A second transition starts instead.
            if (nextScreen == 4) {
                transitionPending = false;
                nextScreen = 19;
                pendingTransition = 3;
                setTransition(3);
                return false;
            }
            // The finished transition's target is requested and the pending state cleared.
            requestScreen(nextScreen);
            transitionPending = false;
            nextScreen = -1;
            transitionTicks = 0;
            return true;
        }
        return false;
    }

    /**
     * Starts a transition of the given kind, sets its step total, and forces a full redraw.
     */
    static void setTransition(int transition) {
        transitionDone = false;
        transitionPending = true;
        stepIndex = 0;
        transitionKind = transition;
        // Step totals by kind: 0 → 6, 3 → 56, 4 → 18, 5 → 1000 (also resets loadPhase), 6 → 10.
        // Other kinds keep the previous total.
        switch (transition) {
            case 0:
                stepTotal = 6;
                break;
            case 3:
                stepTotal = 56;
                break;
            case 4:
                stepTotal = 18;
                break;
            case 5:
                stepTotal = 1000;
                loadPhase = 0;
                break;
            case 6:
                stepTotal = 10;
                break;
            default:
                break;
        }
        // Both redraw flags are raised so the whole screen and the HUD are drawn again.
        redrawAll = true;
        redrawHud = true;
    }

    /**
     * Reads the level's label file from /15 into labels for drawLabels. Records are 8 bytes: x at
     * offset 1, y at 3, sprite number at 5 and frame at 6.
     */
    static void loadSpawnPoints() {
        if (labelFileIds[currentLevel] == -1) {
            return;
        }
        GameEngine.openArchive("/15");
        byte[] pointData = GameEngine.readEntry(labelFileIds[currentLevel]);
        GameEngine.closeArchive();
        // The first pass only counts the 8-byte records.
        int c = 0;
        for (int i = 0; i < pointData.length; i += 8) {
            c++;
        }
        labelBox = new int[4];
        int lb = 0;
        // With no records, labels is not reallocated, and the fill loop below does not run.
        if (c > 0) {
            labels = new int[c << 2];
        }
        // Each record fills 4 ints of labels.
        for (int i = 0; i < pointData.length; i += 8) {
            labels[lb] = GameEngine.readShort(pointData, i + 1);
            labels[lb + 1] = GameEngine.readShort(pointData, i + 3);
            labels[lb + 2] = pointData[i + 5];
            labels[lb + 3] = pointData[i + 6];
            lb += 4;
        }
    }

    /**
     * Reads the level's object file from /10 in two passes. The first counts records by the tag
     * short at offset 0 to size the arrays. The second fills them. Record lengths must match
     * between the passes, or the second pass reads from the wrong offsets.
     */
    public static void loadObjects() {
        if (objectFileIds[currentLevel] == -1) {
            return;
        }
        GameEngine.openArchive("/10");
        byte[] data = GameEngine.readEntry(objectFileIds[currentLevel]);
        GameEngine.closeArchive();
        // The grid has one cell per 240 by 320 screen, plus one extra column and row.
        zoneGridCols = TileMap.layerInfo[0][4] / 240 + 1;
        zoneGridRows = TileMap.layerInfo[0][5] / 320 + 1;
        // The zone grid is built before the zones are added to it.
        zoneGrid = createGrid(zoneGridCols, zoneGridRows, 240, 320);
        int zoneCount = 0;
        int floorMarkerCount = 0;
        int spawnCount = 0;
        int markerCount = 0;
        int padCount = 0;
        int fallingCount = 0;
        // Old zones are cleared before the new ones load.
        clearZones();
        // Tag 31 is a zone (18 bytes), 52 a floor marker (12), 69 a marker point (12), 70 a pad
        // (8), and anything else a spawn (18).
        for (int i = 0; i < data.length;) {
            // A zone is a falling platform when the short at offset 12 is type 5.
            if (GameEngine.readShort(data, i) == 31) {
                zoneCount++;
                // Type 5 zones each get a falling-platform record.
                if (GameEngine.readShort(data, i + 12) == 5) {
                    fallingCount++;
                }
                i += 18;
            } else if (GameEngine.readShort(data, i) == 52) {
                floorMarkerCount++;
                i += 12;
            } else if (GameEngine.readShort(data, i) == 69) {
                markerCount++;
                i += 12;
            } else if (GameEngine.readShort(data, i) == 70) {
                padCount++;
                i += 8;
            } else {
                spawnCount++;
                i += 18;
            }
        }
        // Zones take 10 shorts each, with fields 3 to 6 as the rectangle, 7 the type and 8 a
        // parameter.
        zones = new short[zoneCount * 10];
        floorMarkers = new short[floorMarkerCount << 2];
        spawnRecords = new short[spawnCount * 7];
        markerPoints = new short[markerCount * 6];
        padRecords = new short[padCount << 2];
        fallingPlatforms = new int[fallingCount * 9];
        int soff = 0;
        int mi = 0;
        int wi = 0;
        int qi = 0;
        int li = 0;
        int poff = 0;
        int id = 0;
        // The second pass fills the arrays in the same order as the first pass counted them.
        while (id < data.length) {
            if (GameEngine.readShort(data, id) == 31) {
                short px = GameEngine.readShort(data, id + 4);
                short py = GameEngine.readShort(data, id + 6);
                short pw = GameEngine.readShort(data, id + 8);
                short ph = GameEngine.readShort(data, id + 10);
                zones[soff + 3] = px;
                zones[soff + 4] = py;
                zones[soff + 5] = pw;
                zones[soff + 6] = ph;
                // The type and parameter are the shorts at offsets 12 and 14.
                zones[soff + 7] = GameEngine.readShort(data, id + 12);
                zones[soff + 8] = GameEngine.readShort(data, id + 14);
                // For zone types 2, 26, 11, 17, 18, 19 and 6, the parameter is passed through
                // resolveZoneRef.
                if (zones[soff + 7] == 2 || zones[soff + 7] == 26) {
                    zones[soff + 8] = (short) resolveZoneRef(data, zones[soff + 8]);
                } else if (zones[soff + 7] == 11) {
                    zones[soff + 8] = (short) resolveZoneRef(data, zones[soff + 8]);
                } else if (zones[soff + 7] == 17) {
                    zones[soff + 8] = (short) resolveZoneRef(data, zones[soff + 8]);
                } else if (zones[soff + 7] == 18 || zones[soff + 7] == 19) {
                    zones[soff + 8] = (short) resolveZoneRef(data, zones[soff + 8]);
                } else if (zones[soff + 7] == 8) {
                    // Type 8 keeps its starting y in field 8.
                    zones[soff + 8] = zones[soff + 4];
                } else if (zones[soff + 7] == 5) {
                    // Type 5 creates a falling platform. The parameter is the trigger delay (1200
                    // when -1), and the short at 16 is the respawn delay (2000 when -1).
                    short delay = GameEngine.readShort(data, id + 16);
                    fallingPlatforms[poff] = soff;
                    fallingPlatforms[poff + 8] = 0;
                    fallingPlatforms[poff + 1] = 0;
                    // These defaults apply when the file gives -1.
                    fallingPlatforms[poff + 2] = 1200;
                    fallingPlatforms[poff + 7] = 2000;
                    // A parameter other than -1 replaces the default trigger delay.
                    if (zones[soff + 8] != -1) {
                        fallingPlatforms[poff + 2] = zones[soff + 8];
                    }
                    if (delay != -1) {
                        fallingPlatforms[poff + 7] = delay;
                    }
                    fallingPlatforms[poff + 3] = 0;
                    fallingPlatforms[poff + 4] = py;
                    fallingPlatforms[poff + 5] = py << 8;
                    // The zone's parameter becomes the offset of its falling-platform record.
                    zones[soff + 8] = (short) poff;
                    poff += 9;
                } else if (zones[soff + 7] == 6) {
                    zones[soff + 8] = (short) resolveZoneRef(data, zones[soff + 8]);
                }
                // Zones are registered in the grid cell of their centre.
                addToGrid(zoneGrid, zones, soff, gridCell(zoneGrid, px + pw / 2, py + ph / 2));
                soff += 10;
                id += 18;
            } else if (GameEngine.readShort(data, id) == 52) {
                // Floor markers are 4 shorts taken from offsets 4 to 10.
                floorMarkers[mi] = GameEngine.readShort(data, id + 4);
                floorMarkers[mi + 1] = GameEngine.readShort(data, id + 6);
                floorMarkers[mi + 2] = GameEngine.readShort(data, id + 8);
                floorMarkers[mi + 3] = GameEngine.readShort(data, id + 10);
                mi += 4;
                id += 12;
            } else if (GameEngine.readShort(data, id) == 69) {
                // Marker points are x and y shorts plus four signed bytes. The slots read x and y
                // from these points.
                markerPoints[qi] = GameEngine.readShort(data, id + 4);
                markerPoints[qi + 1] = GameEngine.readShort(data, id + 6);
                markerPoints[qi + 2] = (short) data[id + 8];
                markerPoints[qi + 3] = (short) data[id + 9];
                markerPoints[qi + 4] = (short) data[id + 10];
                markerPoints[qi + 5] = (short) data[id + 11];
                qi += 6;
                id += 12;
            } else if (GameEngine.readShort(data, id) == 70) {
                // Pads are four signed bytes from offsets 4 to 7.
                padRecords[li] = (short) data[id + 4];
                padRecords[li + 1] = (short) data[id + 5];
                padRecords[li + 2] = (short) data[id + 6];
                padRecords[li + 3] = (short) data[id + 7];
                li += 4;
                id += 8;
            } else {
                // Spawns are 7 shorts from offsets 4 to 16.
                spawnRecords[wi] = GameEngine.readShort(data, id + 4);
                spawnRecords[wi + 1] = GameEngine.readShort(data, id + 6);
                spawnRecords[wi + 2] = GameEngine.readShort(data, id + 8);
                spawnRecords[wi + 3] = GameEngine.readShort(data, id + 10);
                spawnRecords[wi + 4] = GameEngine.readShort(data, id + 12);
                spawnRecords[wi + 5] = GameEngine.readShort(data, id + 14);
                spawnRecords[wi + 6] = GameEngine.readShort(data, id + 16);
                wi += 7;
                id += 18;
            }
        }
        // The contact counters are indexed by zone offset, so each gets zones.length entries.
        zoneContacts = new byte[zones.length];
        zoneHits = new byte[zones.length];
    }

    /**
     * Reads the level's area file from /14. Each 12-byte record becomes 8 shorts, with x, y, w and
     * h from offsets 2 to 8, and the area is added to the grid cell of its centre.
     */
    public static void loadPaths() {
        if (areaFileIds[currentLevel] == -1) {
            return;
        }
        GameEngine.openArchive("/14");
        byte[] data = GameEngine.readEntry(areaFileIds[currentLevel]);
        GameEngine.closeArchive();
        // The grid has one cell per screen, plus one extra column and row.
        areaGridCols = TileMap.layerInfo[0][4] / 240 + 1;
        areaGridRows = TileMap.layerInfo[0][5] / 320 + 1;
        areaGrid = createGrid(areaGridCols, areaGridRows, 240, 320);
        // data.length / 12 records, 8 shorts each.
        areas = new short[data.length / 12 << 3];
        int pi = 0;
        for (int i = 0; i < data.length; i += 12) {
            short px = GameEngine.readShort(data, i + 2);
            short py = GameEngine.readShort(data, i + 4);
            short pw = GameEngine.readShort(data, i + 6);
            short ph = GameEngine.readShort(data, i + 8);
            // Field 7 packs the low byte of the short at offset 0 with the low byte of the short
            // at offset 10 shifted up by 8. For example, 0x0105 and 0x0003 give 0x0305.
            areas[pi + 7] = (short) (GameEngine.readShort(data, i) & 0xff);
            areas[pi + 3] = px;
            areas[pi + 4] = py;
            areas[pi + 5] = pw;
            areas[pi + 6] = ph;
            // The second byte is combined into the high half of field 7.
            areas[pi + 7] |= (GameEngine.readShort(data, i + 10) & 0xff) << 8;
            // Areas are found by the area grid query in updateFrame.
            addToGrid(areaGrid, areas, pi, gridCell(areaGrid, px + pw / 2, py + ph / 2));
            pi += 8;
        }
    }

    /**
     * Drops the references to the player, actors, grids and helpers so they can be garbage
     * collected, and switches drawing back to the screen graphics.
     */
    public static void unloadLevel() {
        player = null;
        Actor.ready = false;
        Actor.partner = null;
        Actor.companion = null;
        // Drawing goes back to the screen target.
        GameEngine.graphics = GameEngine.screenGraphics;
        freeActors();
        freeZones();
        freePlatforms();
        freeAreas();
        freeMarkers();
        freeRopes();
        // Each actor slot is cleared before the array itself is dropped.
        for (int i = 0; i < Actor.count; i++) {
            Actor.actors[i] = null;
        }
        Actor.actors = null;
        Actor.grid = null;
        cameraTarget = null;
        for (int i = 0; i < nearbyActors.length; i++) {
            nearbyActors[i] = null;
        }
    }

    /**
     * Clears every sprite slot and its masks. A table that is already null is left as it is.
     */
    public static void freeSprites() {
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                sprites[i] = null;
            }
            sprites = null;
            spriteSetMasks = null;
        }
    }

    /**
     * Clears the tile sprite table and its flags.
     */
    public static void freeSpriteBank() {
        if (tileSprites != null) {
            for (int i = 0; i < tileSprites.length; i++) {
                tileSprites[i] = null;
            }
            tileSprites = null;
            spriteBankFlags = null;
        }
    }

    /**
     * Teardown, one step per call, chosen by stepIndex. Steps 1, 10 and 14 do nothing. Step 17
     * reloads the base text set.
     */
    public static void runExitStep() {
        switch (stepIndex) {
            case 0:
                releaseCaches();
                return;
            case 2:
                unloadLevel();
                freeCollision();
                freeHud();
                return;
            case 3:
                freeMessageLines();
                return;
            case 4:
                freeMessages();
                return;
            case 5:
                freeScripts();
                freeConversationData();
                freeConversations();
                return;
            case 6:
                freeEffects();
                return;
            case 7:
                // Step 7 frees layers 0 and 1 when the level used them.
                for (int i = 0; i < 2; i++) {
                    if (levelValue(i + 1) != -1) {
                        TileMap.freeLayer(i, true);
                    }
                }
                return;
            case 8:
                freeSprites();
                return;
            case 9:
                if (labelSprites != null) {
                    for (int i = 0; i < labelSprites.length; i++) {
                        labelSprites[i] = null;
                    }
                    labelSprites = null;
                    labelSpriteMasks = null;
                }
                return;
            case 10:
                return;
            case 11:
                freeLevel();
                return;
            case 12:
                freeAnimations();
                return;
            case 13:
                freeSounds();
                return;
            case 15:
                freeTexts();
                freeTextData();
                return;
            case 16:
                freeSpriteBank();
                return;
            // Step 17 ignores a failure to reload the texts.
            case 17:
                try {
                    GameEngine.unloadTexts();
                    GameEngine.loadTextSet("/EN", 0);
                    reloadStrings();
                    return;
                } catch (Exception e) {
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Computes cameraTargetX and cameraTargetY from the follow modes and the scroll state. It then
     * moves the camera toward the target at a speed that grows with distance, and clamps it to the
     * map and any bounds. In an auto-scrolling zone it puts the player into state 4 once the view
     * has left them behind.
     */
    static void followPlayer() {
        // With a partner, the x target below is the midpoint between the two actors.
        boolean twoTargets = hasPartner();
        // Outside a camera zone, the zone-only modes 9 to 14 fall back to 2 for x and 1 for y.
        if (!inCameraZone && (cameraFollowX >= 9 && cameraFollowX <= 14 || cameraFollowY >= 9 && cameraFollowY <= 14)) {
            cameraFollowX = 2;
            cameraFollowY = 1;
        }
        // Without auto-scroll in x (mode 0, a lock, or modes 9 to 14), the camera first shifts by
        // the target's own x movement, so the eased step below only has to close the offset.
        if ((scrollModeX == 0 || scrollLockId != -1 || scrollModeX >= 9 && scrollModeX <= 14) && (cameraFollowX != 0 || twoTargets)) {
            cameraX += cameraTarget.x - cameraTarget.prevX;
        }
        // Auto-scroll in x with a speed moves the camera by scrollSpeedX per 1000 time units.
        // Without a speed, the target centres on scrollTargetX.
        if (scrollModeX == 1 && scrollLockId == -1) {
            if (scrollSpeedX != 0) {
                cameraX += scrollSpeedX * GameEngine.frameTime / 1000;
            } else {
                // 30720 is 120 << 8, half the screen width.
                cameraTargetX = (scrollTargetX << 8) - 30720;
            }
        } else if (cameraFollowX != 7 && cameraFollowX != 8) {
            // Mode 3 keeps the target inside the camera window (cameraWindow: left, top, width,
            // height in pixels). When still, it sits at the window's middle. Moving right, it sits
            // at the window's left edge, and moving left at its right edge. For example, window
            // left 80 and x 500 moving right give a target of 420 pixels.
            if (cameraFollowX == 3) {
                if (GameEngine.toInt(cameraTarget.velX) == 0) {
                    cameraTargetX = cameraTarget.x - ((cameraWindow[0] + cameraWindow[2] / 2) << 8);
                } else if ((cameraTarget.velX < 0 ? -1 : 1) > 0) {
                    cameraTargetX = cameraTarget.x - (cameraWindow[0] << 8);
                } else {
                    cameraTargetX = cameraTarget.x - ((cameraWindow[0] + cameraWindow[2]) << 8);
                }
            } else if (cameraFollowX == 2 && GameEngine.toInt(cameraTarget.velX) != 0) {
                // Mode 2 does the same as mode 3, but only while moving.
                if ((cameraTarget.velX < 0 ? -1 : 1) > 0) {
                    cameraTargetX = cameraTarget.x - (cameraWindow[0] << 8);
                } else {
                    cameraTargetX = cameraTarget.x - ((cameraWindow[0] + cameraWindow[2]) << 8);
                }
            } else if (cameraFollowX == 4 && GameEngine.toInt(cameraTarget.velX) != 0) {
                // Mode 4 puts the moving target on the opposite edge.
                if ((cameraTarget.velX < 0 ? -1 : 1) > 0) {
                    cameraTargetX = cameraTarget.x - ((cameraWindow[0] + cameraWindow[2]) << 8);
                } else {
                    cameraTargetX = cameraTarget.x - (cameraWindow[0] << 8);
                }
            } else if (cameraFollowX == 1) {
                // Mode 1 always centres the target in the window.
                cameraTargetX = cameraTarget.x - ((cameraWindow[0] + cameraWindow[2] / 2) << 8);
                // A type 7 target hanging in state 19 with its animation done is centred on its
                // anchor x.
                if (cameraTarget.type == 7 && cameraTarget.state == 19 && cameraTarget.isAnimFinished()) {
                    cameraTargetX = cameraTarget.getAnchorX() - ((cameraWindow[0] + cameraWindow[2] / 2) << 8);
                }
            } else if (cameraFollowX == 13) {
                // Mode 13 moves to the scroll target, and snaps there once the target already
                // equals it.
                if (cameraTargetX == scrollTargetX << 8) {
                    cameraX = cameraTargetX;
                } else {
                    cameraTargetX = scrollTargetX << 8;
                }
            }
        } else if (cameraFollowX == 7) {
            // Mode 7 keeps the target at the window's left edge, whatever its movement.
            cameraTargetX = cameraTarget.x - (cameraWindow[0] << 8);
        } else {
            // Mode 8 keeps it at the window's right edge.
            cameraTargetX = cameraTarget.x - ((cameraWindow[0] + cameraWindow[2]) << 8);
        }

        // The same rules apply to y, using cameraWindow[1] and [3].
        if ((scrollModeY == 0 || scrollLockId != -1 || scrollModeY >= 9 && scrollModeY <= 14) && cameraFollowY != 0) {
            cameraY += cameraTarget.y - cameraTarget.prevY;
        }
        // Auto-scroll in y with a speed moves the camera directly. Without a speed, it centres on
        // scrollTargetY.
        if (scrollModeY == 1 && scrollLockId == -1) {
            if (scrollSpeedY != 0) {
                cameraY += scrollSpeedY * GameEngine.frameTime / 1000;
            } else {
                // 160 << 8 is half the screen height.
                cameraTargetY = (scrollTargetY << 8) - (160 << 8);
            }
        } else if (cameraFollowY != 5 && cameraFollowY != 6) {
            // Vertical mode 3 leads by direction: middle when still, window top when moving down,
            // window bottom when moving up.
            if (cameraFollowY == 3) {
                if (GameEngine.toInt(cameraTarget.velY) == 0) {
                    cameraTargetY = cameraTarget.y - ((cameraWindow[1] + cameraWindow[3] / 2) << 8);
                } else if ((cameraTarget.velY < 0 ? -1 : 1) > 0) {
                    cameraTargetY = cameraTarget.y - (cameraWindow[1] << 8);
                } else {
                    cameraTargetY = cameraTarget.y - ((cameraWindow[1] + cameraWindow[3]) << 8);
                }
            } else if (cameraFollowY == 2 && GameEngine.toInt(cameraTarget.velY) != 0) {
                if ((cameraTarget.velY < 0 ? -1 : 1) > 0) {
                    cameraTargetY = cameraTarget.y - (cameraWindow[1] << 8);
                } else {
                    cameraTargetY = cameraTarget.y - ((cameraWindow[1] + cameraWindow[3]) << 8);
                }
            } else if (cameraFollowY == 1) {
                // Vertical mode 1 always centres.
                cameraTargetY = cameraTarget.y - ((cameraWindow[1] + cameraWindow[3] / 2) << 8);
            } else if (cameraFollowY == 14) {
                // Mode 14 snaps to the scroll target y once the target already equals it.
                if (cameraTargetY == scrollTargetY << 8) {
                    cameraY = cameraTargetY;
                } else {
                    cameraTargetY = scrollTargetY << 8;
                }
            }
        } else if (cameraFollowY == 5) {
            // Mode 5 keeps the target at the window top, and mode 6 at the window bottom.
            cameraTargetY = cameraTarget.y - (cameraWindow[1] << 8);
        } else {
            cameraTargetY = cameraTarget.y - ((cameraWindow[1] + cameraWindow[3]) << 8);
        }

        // Mode 9 holds the view's left edge at scrollTargetX. The camera may target right of it
        // but never left of it, and snaps there when it is left of the limit, or at it with the
        // target facing 1.
        if (cameraFollowX == 9) {
            // Right of the limit, or at it while facing 0, the camera follows.
            if (cameraX >= scrollTargetX << 8 && (cameraX != scrollTargetX << 8 || cameraTarget.facing != 1)) {
                if (cameraTarget.facing == 0) {
                    cameraTargetX = cameraTarget.x - (cameraWindow[0] << 8);
                } else if ((cameraTargetX = cameraTarget.x - ((cameraWindow[0] + cameraWindow[2]) << 8)) < scrollTargetX << 8) {
                    cameraTargetX = scrollTargetX << 8;
                }
            } else {
                // Otherwise the camera and its target both snap to the limit.
                cameraTargetX = cameraX = scrollTargetX << 8;
            }
        } else if (cameraFollowX == 10) {
            // Mode 10 holds the view's right edge at scrollTargetX, which puts the camera's left
            // at scrollTargetX - 240.
            if (cameraX <= (scrollTargetX - 240) << 8 && (cameraX != (scrollTargetX - 240) << 8 || cameraTarget.facing != 0)) {
                if (cameraTarget.facing == 0) {
                    if ((cameraTargetX = cameraTarget.x - (cameraWindow[0] << 8)) > (scrollTargetX - 240) << 8) {
                        cameraTargetX = (scrollTargetX - 240) << 8;
                    }
                } else {
                    cameraTargetX = cameraTarget.x - ((cameraWindow[0] + cameraWindow[2]) << 8);
                }
            } else {
                cameraTargetX = cameraX = (scrollTargetX - 240) << 8;
            }
        }
        // Mode 11 keeps the view top from going above scrollTargetY. Below it, the camera follows
        // the target's y movement directly.
        if (cameraFollowY == 11) {
            if (cameraY <= scrollTargetY << 8) {
                cameraTargetY = cameraY = scrollTargetY << 8;
            } else {
                // Both the camera and its target move by the target's y change, so no easing is
                // applied.
                cameraTargetY = cameraY += cameraTarget.y - cameraTarget.prevY;
            }
        } else if (cameraFollowY == 12) {
            // Mode 12 keeps the view bottom from going below scrollTargetY.
            if (cameraY >= (scrollTargetY - 320) << 8) {
                cameraTargetY = cameraY = (scrollTargetY - 320) << 8;
            } else {
                cameraTargetY = cameraY += cameraTarget.y - cameraTarget.prevY;
            }
        }
        // While riding a platform, a view top more than 136 pixels below... it is instead pulled
        // up so that it sits 136 pixels above the target.
        if (ridingPlatform != -1 && cameraY > cameraTarget.y + (-136 << 8)) {
            cameraTargetY = cameraTarget.y + (-136 << 8);
        }
        // With a partner, the x target becomes the middle of the gap between the left actor's
        // right edge and the right actor's left edge, minus half the screen. This applies only if
        // isCameraValid accepts it and the target is not in state 0 or 5. For example, edges at
        // 300 and 400 give 350 - 120 = 230 pixels.
        if (twoTargets) {
            Actor leftActor = cameraTarget.x < Actor.partner.x ? cameraTarget : Actor.partner;
            Actor rightActor = cameraTarget.x >= Actor.partner.x ? cameraTarget : Actor.partner;
            int leftEdge = leftActor.right << 8;
            int rightEdge = rightActor.left << 8;
            // leftEdge and rightEdge are in fixed point, so the half screen is subtracted as
            // 30720.
            int midX = leftEdge + (rightEdge - leftEdge) / 2 - 30720;
            // The midpoint target is kept only when isCameraValid accepts it and the target is not
            // in state 0 or 5.
            if (isCameraValid(midX, cameraTargetY) && cameraTarget.state != 0 && cameraTarget.state != 5) {
                cameraTargetX = midX;
            }
        }

        // The speed per time unit is the distance divided by 500 while the target moves, or by
        // 1000 when it is still. In player state 48 it is double the /500 value. During the intro
        // it is the full distance, which reaches the target in one step. The minimum is 10 units
        // per time unit.
        int dx = cameraTargetX - cameraX;
        int dy = cameraTargetY - cameraY;
        // The intro speed equals the whole distance, so the step below always snaps.
        if (introActive && introRunning) {
            cameraSpeedX = Math.abs(dx);
            cameraSpeedY = Math.abs(dy);
        } else if (player.state == 48) {
            // For example, 25600 units (100 pixels) give 51 × 2 = 102 per time unit.
            cameraSpeedX = Math.abs(dx) / 500 << 1;
            cameraSpeedY = Math.abs(dy) / 500 << 1;
        } else if (cameraTarget.velX != 0) {
            // For example, 25600 units give 51 per time unit. With frameTime 40 that is 2040
            // units, about 8 pixels.
            cameraSpeedX = Math.abs(dx) / 500;
            cameraSpeedY = Math.abs(dy) / 500;
        } else {
            cameraSpeedX = Math.abs(dx) / 1000;
            cameraSpeedY = Math.abs(dy) / 1000;
        }
        // The sign is restored after the minimum is applied.
        cameraSpeedX = Math.max(10, cameraSpeedX) * (dx < 0 ? -1 : 1);
        cameraSpeedY = Math.max(10, cameraSpeedY) * (dy < 0 ? -1 : 1);
        // An auto-scrolling axis with a speed has already moved and is skipped. When one step
        // would reach or pass the target, the camera snaps to it.
        if ((scrollLockId != -1 || scrollModeX != 1 || scrollSpeedX == 0) && cameraX != cameraTargetX) {
            int step = cameraSpeedX * GameEngine.frameTime;
            // The snap stops the camera from overshooting and swinging back.
            if ((cameraTargetX - cameraX < 0 ? -(cameraTargetX - cameraX) : cameraTargetX - cameraX) <= (step < 0 ? -step : step)) {
                cameraX = cameraTargetX;
            } else {
                cameraX += step;
            }
        }
        if ((scrollLockId != -1 || scrollModeY != 1 || scrollSpeedY == 0) && cameraY != cameraTargetY) {
            int step = cameraSpeedY * GameEngine.frameTime;
            if ((cameraTargetY - cameraY < 0 ? -(cameraTargetY - cameraY) : cameraTargetY - cameraY) <= (step < 0 ? -step : step)) {
                cameraY = cameraTargetY;
            } else {
                cameraY += step;
            }
        }

        int w = TileMap.layerInfo[0][4];
        int h = TileMap.layerInfo[0][5];
        // The map clamp keeps x between 0 and width - 240 and y between 0 and height - 320, in
        // fixed point.
        cameraX = cameraX < 0 ? 0 : cameraX > (w - 240) << 8 ? (w - 240) << 8 : cameraX;
        cameraY = cameraY < 0 ? 0 : cameraY > (h - 320) << 8 ? (h - 320) << 8 : cameraY;
        // A bounds rectangle further limits the view, and applies only when both boundsLeft and
        // boundsTop are set.
        if (boundsLeft != -1 && boundsTop != -1) {
            cameraX = cameraX < boundsLeft << 8 ? boundsLeft << 8
                    : cameraX > (boundsRight - 240) << 8 ? (boundsRight - 240) << 8 : cameraX;
            cameraY = cameraY < boundsTop << 8 ? boundsTop << 8
                    : cameraY > (boundsBottom - 320) << 8 ? (boundsBottom - 320) << 8 : cameraY;
        }

        // In auto-scroll with a speed, the player drops out when fully behind the view edge in the
        // scroll direction. State 4 is then set and the scroll is cancelled.
        if (scrollLockId == -1 && (scrollModeX == 1 && scrollSpeedX != 0 || scrollModeY == 1 && scrollSpeedY != 0)) {
            Physics.updateBounds(player);
            int viewLeft = GameEngine.toInt(cameraX);
            int viewTop = GameEngine.toInt(cameraY);
            int viewRight = GameEngine.toInt(cameraX) + 240;
            int viewBottom = GameEngine.toInt(cameraY) + 320;
            boolean onLine = false;
            boolean leftView = false;
            int lineX = 0;
            // A player hanging on a line in state 19 is also judged by the line's x.
            if (player.lineIndex != -1 && player.state == 19) {
                int line = linePoints[player.lineIndex];
                short first = lines[line + 10];
                int pointX = linePoints[first + 4];
                short anchor = lines[line];
                // The line's x is the anchor's x plus the first point's x, turned into pixels.
                lineX = GameEngine.toInt(pointX + (lineAnchors[anchor] << 8));
                onLine = true;
            }
            // Scrolling right, the player is behind once their right edge is left of the view.
            // Scrolling left, once their left edge is right of it.
            if (scrollModeX == 1 && scrollLockId == -1) {
                // On a line, both the line and the player must be out of view.
                if (scrollSpeedX > 0 && (onLine && lineX < viewLeft && player.right < viewLeft || !onLine && player.right < viewLeft)) {
                    leftView = true;
                }
                if (scrollSpeedX < 0 && (onLine && lineX > viewRight && player.left > viewRight || !onLine && player.left > viewRight)) {
                    leftView = true;
                }
            }
            // Vertically, the player must be fully above or below the view, against the scroll
            // direction.
            if (scrollModeY == 1 && scrollLockId == -1) {
                if (scrollSpeedY > 0 && player.bottom < viewTop) {
                    leftView = true;
                }
                if (scrollSpeedY < 0 && player.top > viewBottom) {
                    leftView = true;
                }
            }
            // Player state 4 ends the auto-scroll, and the lock is released.
            if (leftView && player.state != 4) {
                player.setState(4);
                scrollModeX = 0;
                scrollModeY = 0;
                scrollSpeedX = 0;
                scrollSpeedY = 0;
                scrollLockId = -1;
            }
        }
    }

    /**
     * Plays one keyframe of every track of scriptId for a single actor, at the given time and byte
     * position, and returns the new position. Only ops 21 to 24 and commands act here, and type 2
     * tracks bind to the given actor. When every track is past its keyframe, the actor's finish
     * method runs (finishSpecialScript for type 48).
     */
    public static int runActorScript(int scriptId, int time, Actor actor, int position) {
        int pos = 0;
        // A negative time does nothing and returns 0.
        if (time >= 0) {
            boolean finished = true;
            byte[][] script = scriptData[scriptId];
            for (int ip = 0; ip < script.length; ip++) {
                Actor ld = null;
                byte[] code = script[ip];
                // The same position is used for every track, so tracks are assumed to share a
                // layout.
                if (position < code.length - 2) {
                    // Only type 2 tracks act on the actor. Other tracks run commands with no
                    // actor.
                    switch (code[0]) {
                        case 2:
                            ld = actor;
                            break;
                        default:
                            break;
                    }
                    // The returned value comes from the last live track.
                    pos = position;
                    int pc = position;
                    short dstX = 0;
                    short dstY = 0;
                    short endTime = -1;
                    // The keyframe time is read at the given position.
                    short stamp = GameEngine.readShort(code, pos);
                    pc += 2;
                    byte opCount = code[pc++];
                    for (int k = 0; k < opCount; k++) {
                        byte op;
                        // Commands act only on the exact key time, and their size keeps pc in
                        // step.
                        if ((op = code[pc++]) >= 100) {
                            pc += runScriptCommand(op, code, pc, time, stamp, ld);
                        } else {
                            switch (op) {
                                // Op 21 sets a destination while the keyframe is still ahead.
                                case 21: {
                                    short posX = GameEngine.readShort(code, pc);
                                    pc += 2;
                                    short posY = GameEngine.readShort(code, pc);
                                    pc += 2;
                                    // The destination applies only up to the key time.
                                    if (time <= stamp) {
                                        dstX = posX;
                                        dstY = posY;
                                        endTime = stamp;
                                    }
                                    break;
                                }
                                // Op 22 plays a frame, read as an unsigned byte, once the key time
                                // is reached. It uses ld without a null check, so it relies on the
                                // track being type 2.
                                case 22:
                                    if (stamp <= time) {
                                        int frame;
                                        if ((frame = code[pc]) < 0) {
                                            frame += 256;
                                        }
                                        // ld is set only for type 2 tracks.
                                        ld.playAnimation(frame);
                                    }
                                    pc++;
                                    break;
                                case 23:
                                    if (stamp <= time) {
                                        int mask = GameEngine.readInt(code, pc);
                                        if (ld != null) {
                                            ld.addFlags(mask);
                                        }
                                    }
                                    pc += 4;
                                    break;
                                case 24:
                                    if (stamp <= time) {
                                        int mask = GameEngine.readInt(code, pc);
                                        if (ld != null) {
                                            ld.removeFlags(mask);
                                        }
                                    }
                                    pc += 4;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Once the key time is reached or passed, the position moves to the next
                    // keyframe.
                    if (stamp == time) {
                        pos = pc;
                    } else if (stamp < time) {
                        pos = pc;
                    }
                    // Any track with keyframes left keeps the script running.
                    if (pos < code.length - 2) {
                        finished = false;
                    }
                    // Same easing as runScripts: remaining distance divided by the ticks left plus
                    // 1, with prev set equal to the new position.
                    if (endTime >= 0) {
                        ld.x += ((dstX - GameEngine.toInt(ld.x)) / (endTime - time + 1)) << 8;
                        ld.y += ((dstY - GameEngine.toInt(ld.y)) / (endTime - time + 1)) << 8;
                        ld.prevX = ld.x;
                        ld.prevY = ld.y;
                    }
                }
            }
            // The finish method depends on the actor type.
            if (finished) {
                if (actor.type == 48) {
                    actor.finishSpecialScript();
                } else {
                    actor.finishScript();
                }
            }
        }
        return pos;
    }

    /**
     * Teardown for the ending, one step per call, chosen by stepIndex. Step 9 also reloads the
     * base texts.
     */
    public static void runEndingExitStep() {
        switch (stepIndex) {
            case 0:
                releaseCaches();
                return;
            case 1:
                TileMap.freeLayer(0, true);
                return;
            case 2:
                freeSpriteBank();
                return;
            case 3:
                freeMessageLines();
                return;
            case 4:
                unloadLevel();
                return;
            case 5:
                freeScripts();
                return;
            case 6:
                freeSounds();
                return;
            case 7:
                freeSprites();
                freeHud();
                return;
            case 8:
                freeEffects();
                return;
            // Step 9 drops the ending images and the areas.
            case 9:
                endingImages = null;
                freeAreas();
                try {
                    GameEngine.unloadTexts();
                    GameEngine.loadTextSet("/EN", 0);
                    reloadStrings();
                    return;
                } catch (Exception e) {
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Starts a script. Negative ids are ignored. It resets the camera modes, starts the script's
     * clock at 0, clears the pause and blocking flags, allows skipping, and puts actors of types
     * 7, 9, 26, 92, 40, 41 and 42 into state 1.
     */
    public static void startScript(int script) {
        if (script < 0) {
            return;
        }
        // The camera modes return to zero before the script takes over.
        setCameraModes(0, 0, 0, 0);
        // A clock of 0 makes runScripts pick the script up on the next call.
        scriptTimes[script] = 0;
        scriptRunning = true;
        scriptBlocking = false;
        scriptPaused = false;
        skipAllowed = true;
        // Listed actor types are forced into state 1 for the duration of the script.
        for (int i = 0; i < Actor.count; i++) {
            Actor ld;
            if ((ld = Actor.actors[i]).type == 7 || ld.type == 9 || ld.type == 26 || ld.type == 92 || ld.type == 40 || ld.type == 41
                    || ld.type == 42) {
                ld.setState(1);
            }
        }
        // Key state is cleared and the softkey labels become 8 and 5.
        GameEngine.clearKeys();
        setSoftkeyLabels(8, 5, false);
    }

    /**
     * Stops every script (clock -1), resets or creates the six effect animations, and rewinds
     * every track to the first-keyframe offset stored in its last two bytes.
     */
    public static void resetScene() {
        textShowing = false;
        scriptRunning = false;
        scriptPaused = false;
        // A clock of -1 marks a script as not running.
        for (int i = 0; i < scriptTimes.length; i++) {
            scriptTimes[i] = -1;
        }
        // Existing effect animations are reset, and missing ones are created. Every id becomes -1.
        for (int i = 0; i < effectAnims.length; i++) {
            if (effectAnims[i] != null) {
                effectAnims[i].reset();
            } else {
                effectAnims[i] = new TileMap();
            }
            effectIds[i] = -1;
        }
        // Each track goes back to its start offset.
        for (int i = 0; i < scriptIds.length; i++) {
            byte[][] script = scriptData[i];
            for (int j = 0; j < script.length; j++) {
                byte[] code = script[j];
                // The offset is little-endian. For example, trailing bytes 6 and 0 give 6.
                scriptPositions[i][j] = (code[code.length - 2] & 0xff) + ((code[code.length - 1] & 0xff) << 8);
            }
        }
    }

    /**
     * Ending load, one step per call, chosen by stepIndex. Steps 4 to 11 load sprite slots 0 to 7
     * from /8, and step 14 loads two sprites near the end of the table from /6. The default branch
     * loads in phases: frames up to loadCounts[1], then the text, then the credits, then the
     * images.
     */
    static void runEndingLoadStep() {
        switch (stepIndex) {
            case 0:
                releaseCaches();
                initMenuData();
                return;
            case 1:
                resetEnding();
                try {
                    GameEngine.unloadTexts();
                    GameEngine.loadTexts("/EN", 1, 1 + currentLevel);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 2:
                initEnding();
                return;
            case 3:
                sprites = new Sprite[16];
                GameEngine.openArchive("/8");
                return;
            // Steps 4, 6 and 10 load slots 0, 2 and 6 with animations 0 and 1, but only when the
            // load returned a sprite.
            case 4:
            case 6:
            case 10:
                // stepIndex - 4 is the slot, and file numbers here match the slot.
                sprites[stepIndex - 4] = loadSprite(stepIndex - 4, 3, false, false);
                // A missing sprite is left null and the step ends.
                if (sprites[stepIndex - 4] != null) {
                    sprites[stepIndex - 4].loadAnimation(0, 0, -1, -1);
                    sprites[stepIndex - 4].loadAnimation(1, 0, -1, -1);
                    sprites[stepIndex - 4].finishLoading();
                    return;
                }
                break;
            // Step 5 loads slot 1 with animations 0 and 1.
            case 5:
                sprites[stepIndex - 4] = loadSprite(stepIndex - 4, 3, false, false);
                sprites[stepIndex - 4].loadAnimation(0, 0, -1, -1);
                sprites[stepIndex - 4].loadAnimation(1, 0, -1, -1);
                sprites[stepIndex - 4].finishLoading();
                return;
            // Steps 7, 8 and 11 load slots 3, 4 and 7 whole.
            case 7:
            case 8:
            case 11:
                sprites[stepIndex - 4] = loadSprite(stepIndex - 4, 1, true, true);
                return;
            case 9:
                return;
            case 12:
                return;
            case 13:
                GameEngine.closeArchive();
                return;
            // Step 14 loads file 6 (animation 0 only) into the second-to-last slot, and file 20
            // whole into the third-to-last slot, which drawHud uses in mode 1.
            case 14:
                GameEngine.openArchive("/6");
                // The slots are counted from the end of the 16-entry table.
                sprites[sprites.length - 2] = loadSprite(6, 1, false, false);
                sprites[sprites.length - 3] = loadSprite(20, 1, true, true);
                sprites[sprites.length - 2].loadAnimation(0, 0, -1, -1);
                sprites[sprites.length - 2].finishLoading();
                initHudLayout();
                return;
            case 15:
                return;
            case 16:
                return;
            case 17:
                GameEngine.closeArchive();
                return;
            case 18:
                GameEngine.openArchive("/7");
                return;
            case 19:
                initFont(0);
                return;
            case 20:
                return;
            case 21:
                return;
            case 22:
                GameEngine.closeArchive();
                return;
            case 23:
                startEnding();
                return;
            // Steps past 23 run the phased loading.
            default:
                // Phase 0 loads one ending frame per call until loadIndex reaches loadCounts[1].
                if (loadPhase == 0) {
                    // Once all frames are in, they are finished and the next phase begins.
                    if (loadIndex >= loadCounts[1]) {
                        finishEndingFrames();
                        loadPhase = phaseSecond;
                        return;
                    }
                    // Archive /22 is opened on the first frame.
                    if (loadIndex == 0) {
                        GameEngine.openArchive("/22");
                    }
                    loadEndingFrame();
                    return;
                }
                // The second and third phases each load one part per call and then move on.
                if (loadPhase == phaseSecond) {
                    loadEndingText();
                    loadPhase = phaseThird;
                    return;
                }
                // The third phase loads the credits.
                if (loadPhase == phaseThird) {
                    loadEndingCredits();
                    loadPhase = phaseFourth;
                    return;
                }
                // The last phase opens /23 on its first call and loads images.
                if (loadIndex == 0) {
                    GameEngine.openArchive("/23");
                }
                loadEndingImages();
                break;
        }
    }

    /**
     * Acts on a zone the player touched, by its type in field 7. Several types mark themselves
     * used by storing a negative type, which startScrollLevel flips back.
     */
    public static void enterZone(int i) {
        // zoneType supplies the value the cases switch on.
        switch (zoneType(i)) {
            // Types -20 and 0 do nothing.
            case -20:
            case 0:
                return;
            case -13:
            case -12:
            case -10:
                return;
            // Type -1 has no effect here in either branch.
            case -1: {
                if (levelMode == 1) {
                    return;
                }
                int cx;
                int cy;
                // The check compares the zone's bottom centre with the respawn point, in fixed
                // point.
                if (Actor.respawnX == (cx = zones[i + 3] + zones[i + 5] / 2) << 8
                        && Actor.respawnY == (cy = zones[i + 4] + zones[i + 6]) << 8 && player.state != 34) {
                    return;
                }
                break;
            }
            // Type 1 sets the respawn point at the zone's bottom centre. Field 8 gives the facing:
            // below 1 → 0, otherwise 1.
            case 1: {
                int cx = zones[i + 3] + zones[i + 5] / 2;
                int cy = zones[i + 4] + zones[i + 6];
                short facing = zones[i + 8];
                Actor.respawnX = cx << 8;
                Actor.respawnY = cy << 8;
                // A facing value below 1 gives respawn facing 0.
                if (facing < 1) {
                    Actor.respawnFacing = 0;
                } else {
                    Actor.respawnFacing = 1;
                }
                // A negative type marks the checkpoint as used.
                zones[i + 7] = (short) -zones[i + 7];
                return;
            }
            // Type 2 opens a gate on the first frame of contact only.
            case 2:
                // A contact count of 1 means the zone was entered this frame.
                if (zoneContacts[i] == 1) {
                    openGate(zones[i + 8]);
                    return;
                }
                break;
            // Type 3 starts the script named in field 8, if one is found, and becomes -3, which
            // the level-start reset turns back into 3.
            case 3: {
                int script;
                if ((script = findScript(zones[i + 8])) != -1) {
                    startScript(script);
                }
                // Marked used whether or not a script was found.
                zones[i + 7] = -3;
                return;
            }
            // Type 5 starts its falling platform.
            case 5:
                triggerFallingPlatform(i);
                return;
            case 8:
                triggerMovingZone(i);
                return;
            // Type 9 becomes type 0, so it acts only once.
            case 9:
                zones[i + 7] = 0;
                return;
            // Type 10 activates a checkpoint and becomes -10.
            case 10:
                activateCheckpoint(i);
                zones[i + 7] = -10;
                return;
            // Type 11 shows a sign on first contact.
            case 11:
                if (zoneContacts[i] == 1) {
                    showSign(zones[i + 8]);
                    return;
                }
                break;
            // Type 12 sets the scroll speed target to the base speed times field 8 / 100, then
            // becomes -12. For example, 150 gives one and a half times the base.
            case 12:
                // updateScrollFrame eases scrollSpeed toward this target.
                scrollSpeedTarget = baseScrollSpeed * zones[i + 8] / 100;
                zones[i + 7] = -12;
                return;
            // Type 13 only marks itself used.
            case 13:
                zones[i + 7] = -13;
                return;
            // Type 14 creates six debris animations at the scroll origin using sprite 2 animation
            // 1, and turns effects on.
            case 14: {
                Sprite sprite = sprites[2];
                debrisAnims = new TileMap[6];
                for (int j = 0; j < 6; j++) {
                    // Each debris piece starts at the layer's scroll position.
                    debrisAnims[j] = new TileMap(sprite, TileMap.layerInfo[0][12], TileMap.getScrollY(0));
                    debrisAnims[j].setAnimation(1, -1);
                }
                effectsActive = true;
                return;
            }
            // Type 15 handles sound. A non-negative field 8 plays that sound and records it as
            // looping. A negative value stops the sound with the absolute id, so -4 stops 4.
            case 15: {
                short sound;
                // The sign of field 8 chooses between play and stop.
                if ((sound = zones[i + 8]) >= 0) {
                    playSound(sound, 20, 300);
                    loopingSound = sound;
                    return;
                }
                // The negative value is turned into its absolute id.
                stopSound(sound < 0 ? -sound : (int) sound);
                loopingSound = -1;
                return;
            }
            case 16:
                return;
            // Type 17 shows a hint on first contact, and is then taken out of the grid so it is
            // not met again.
            case 17:
                if (zoneContacts[i] == 1) {
                    showHint(zones[i + 8]);
                }
                // Removing it from the grid stops later queries from finding it.
                removeFromGrid(zoneGrid, zones, i);
                return;
            // Type 20 sets flag 25. Once collectedCount reaches the frame count of sprite 7
            // animation 2, it caps the count, marks itself -20, shows message 3, plays effect 10,
            // and starts the script in field 8 if one is found.
            case 20: {
                player.setFlag(25);
                Sprite sprite;
                int frames = (sprite = sprites[7]).getFrameCount(2);
                // The count is capped at one below the frame count.
                if (collectedCount >= frames) {
                    collectedCount = frames - 1;
                    zones[i + 7] = -20;
                    showMessage(3);
                    playEffect(10);
                    int script;
                    // A field 8 of -1 means no script.
                    if (zones[i + 8] != -1 && (script = findScript(zones[i + 8])) != -1) {
                        startScript(script);
                        return;
                    }
                }
                break;
            }
            // Type 23 resets the alert level to 0.
            case 23:
                Actor.alertLevel = 0;
                return;
            case 24:
                Actor.clearAlert();
                return;
            // Type 26 passes field 8 to setCameraZone.
            case 26:
                setCameraZone(zones[i + 8]);
                break;
            default:
                break;
        }
    }

    /**
     * Always returns the argument size from scriptArgSize, so callers can step over the bytes. A
     * command acts only on its exact key tick (elapsed == time).
     */
    private static int runScriptCommand(int op, byte[] code, int pc, int elapsed, int time, Actor ld) {
        int size = scriptArgSize(op);
        // Off the key tick, only the size is returned.
        if (elapsed != time) {
            return size;
        }
        switch (op) {
            // 101 makes the actor say the line given by the short.
            case 101:
                ld.say(GameEngine.readShort(code, pc));
                break;
            case 104:
                setScreenColor(code[pc], code[pc + 1], code[pc + 2]);
                break;
            case 107:
                showMessage(code[pc]);
                break;
            // 108 with argument 0 asks for screen 23. Any other argument completes the level.
            case 108:
                // Argument 0 means leave without completing.
                if (code[pc] == 0) {
                    requestScreen(23);
                    break;
                }
                // Completion clears the top bit (mask 0x7fffffff) of the unlock words, the level's
                // own unlock entry and one bonus word.
                itemUnlocks[0] &= 0x7fffffff;
                itemUnlocks[1] &= 0x7fffffff;
                bonusUnlocks[1] &= 0x7fffffff;
                pendingTransition = 4;
                // Past the last level, the index is clamped to the last level and the next screen
                // is 14. Otherwise it is 7.
                if (currentLevel >= levelUnlocks.length) {
                    currentLevel = levelUnlocks.length - 1;
                    nextScreen = 14;
                } else {
                    nextScreen = 7;
                }
                // The current level's entry is updated and stored in progressData[1], then screen
                // 4 is requested and the game is left.
                levelUnlocks[currentLevel] &= 0x7fffffff;
                progressData[1] = currentLevel;
                requestScreen(4);
                leaveGame();
                break;
            // 109 kills the actor, with health 0 and state 4, when there is one.
            case 109:
                if (ld != null) {
                    ld.actionTimer = 0;
                    ld.health = 0;
                    ld.pendingState = -1;
                    ld.setState(4);
                }
                break;
            case 111:
                playEffect(code[pc]);
                break;
            // 112 spawns particles at the x and y shorts, with four byte arguments.
            case 112:
                spawnParticles(0, GameEngine.readShort(code, pc), GameEngine.readShort(code, pc + 2), code[pc + 4], code[pc + 5], code[pc + 6], code[pc + 7]);
                break;
            // 113 gives the actor a path from four shorts.
            case 113:
                Actor.setPath(ld, GameEngine.readShort(code, pc), GameEngine.readShort(code, pc + 2), GameEngine.readShort(code, pc + 4), GameEngine.readShort(code, pc + 6));
                break;
            default:
                break;
        }
        return size;
    }

    /**
     * Frame update for the auto-scrolling mode. Exit waits until blinkTimer wraps to 0, then stops
     * music, saves, and asks for screen 23.
     */
    public static void updateScrollFrame() {
        if ((blinkTimer += GameEngine.frameTime) >= 66) {
            blinkTimer = 0;
        }
        // The exit also needs blinkTimer to have just wrapped to 0.
        if (exitPending && blinkTimer == 0) {
            exitPending = false;
            scrollExitReady = false;
            stopMusic();
            saveProgress();
            requestScreen(23);
            return;
        }
        // A skip plays the scripts through within this frame, as in updateFrame.
        while (skipScript) {
            runScripts();
            if (textShowing) {
                textShowing = false;
                textVisible = false;
            }
        }
        // Key 19 or an engine pause request while not paused opens screen 10.
        if (GameEngine.getKey() == 19 || GameEngine.pauseRequested && !paused) {
            paused = true;
            requestScreen(10);
        }
        // The scroll speed closes a quarter of the gap each frame. For example, going from 100
        // toward 200 gives 125, then 143, then 157.
        if (scrollSpeed != scrollSpeedTarget) {
            scrollSpeed += scrollSpeedTarget - scrollSpeed >> 2;
        }
        // The camera and other actors update only when the player is not in state 34 or 4 and no
        // script runs. The scroll timer is reset here.
        if (player.state != 34 && player.state != 4 && !scriptRunning) {
            updateCamera();
            scrollTimer = 0;
            Actor.updateAll();
        }
        // The player and objects update every frame.
        player.update();
        updateActorAuto(player);
        updateObjects();
        // Auto-scroll advances only while the player is not in state 34 or 4.
        if (player.state != 34 && player.state != 4) {
            updateAutoScroll();
        }
        // The first frame after loading runs the level start.
        if (!levelStarted) {
            startScrollLevel();
        }
        updateFade();
        updateEnemies();
        // Contact checks run only while the player is not in state 4 or 34, the animation number
        // is below 6, and the hurt timer is not running.
        if (player.state != 4 && player.state != 34 && player.anim.animation < 6 && Actor.hurtTimer <= 0) {
            // Actors are collected at the scroll position.
            int num = collectActors(Actor.grid, TileMap.layerInfo[0][12], TileMap.getScrollY(0), TileMap.layerInfo[0][12], TileMap.getScrollY(0));
            for (int i = 0; i < num; i++) {
                Actor ld;
                (ld = nearbyActors[i]).update();
                // A type 57 actor touching the player deals 9999 damage and explodes, which ends
                // the frame immediately.
                if (ld.state != 4 && ld.type == 57) {
                    Physics.updateBounds(ld);
                    // The actor's box is moved into screen space before the test, matching the
                    // player's coordinates here.
                    if (rectsIntersect(ld.left - TileMap.layerInfo[0][12], ld.top - TileMap.getScrollY(0), ld.right - ld.left, ld.bottom - ld.top, player.left, player.top,
                            player.right - player.left, player.bottom - player.top)) {
                        player.damage(9999);
                        ld.explode();
                        return;
                    }
                }
            }
            // Scripts, the HUD refresh and menu results run only when no contact ended the frame.
            runScripts();
            if (refreshRequested) {
                refreshHud(true);
                refreshRequested = false;
            }
            // Menu item 21 sets resultCode 1. choiceConfirmed is true when choice 1 was picked.
            // Either way leaveGame runs.
            if (menuRequested && menuItem == 21) {
                menuRequested = false;
                resultCode = 1;
                if (menuChoice == 1) {
                    choiceConfirmed = true;
                } else {
                    choiceConfirmed = false;
                }
                leaveGame();
            }
        }
    }

    /**
     * Starts the auto-scrolling level once per start, guarded by levelStarted. It sets the scroll
     * speed to base, places the camera in mode 3 at the respawn y, and flips every used (negative)
     * zone type back, so those zones act again.
     */
    public static void startScrollLevel() {
        // levelStarted blocks a second start until a load clears it.
        if (levelStarted) {
            return;
        }
        levelStarted = true;
        blinkTimer = 0;
        pickupCount = 0;
        // Both the current speed and its target start at the base speed.
        scrollSpeed = scrollSpeedTarget = baseScrollSpeed;
        scrollTimer = 0;
        // Mode 3 starts at x 0 and the respawn y in pixels.
        startLevel(3, null, 0, GameEngine.toInt(Actor.respawnY));
        // setCameraLimits receives the map size minus the screen.
        setCameraLimits(0, TileMap.layerInfo[0][4] - 240, TileMap.layerInfo[0][5] - 320);
        TileMap.setScroll(0, GameEngine.toInt(cameraX), GameEngine.toInt(cameraY));
        Actor.resetAll();
        // Negative zone types are made positive again, re-arming used zones.
        for (int i = 0; i < zones.length; i += 10) {
            if (zoneType(i) < 0) {
                zones[i + 7] = (short) -zones[i + 7];
            }
        }
        resetCutsceneActors();
        // graceTimer restarts at 2500, and the fade stops blocking.
        graceTimer = 2500;
        fadeBlocking = false;
    }

    /**
     * A timed sequence of steps. Each step sets itself up once (introStepStarted), then introTimer
     * counts down, and the next step starts when it goes below 0. Step 11 never advances.
     */
    static void updateIntro() {
        // introStep selects which setup runs.
        switch (introStep) {
            case -2:
            case 3:
            case 5:
            case 7:
                if (!introStepStarted) {
                    introStepStarted = true;
                    // Steps 3, 5 and 7 set a bit in shownTips at (step - 2) / 2, so 3 → bit 0, 5 →
                    // 1 and 7 → 2, then wait 600.
                    int bit = (introStep - 2) / 2;
                    shownTips |= 1 << bit;
                    introTimer = 600;
                    introSkippable = true;
                }
                break;
            case -1:
            case 2:
            case 4:
            case 6:
            case 8:
                if (!introStepStarted) {
                    introStepStarted = true;
                    int bit = (introStep - 2) / 2;
                    shownHints |= 1 << bit;
                    introTimer = 600;
                }
                break;
            // Step 0 clears both bit sets and waits 1500.
            case 0:
                if (!introStepStarted) {
                    shownHints = 0;
                    shownTips = 0;
                    introTimer = 1500;
                    introStepStarted = true;
                }
                break;
            case 1:
                if (!introStepStarted) {
                    introTimer = 600;
                    introStepStarted = true;
                }
                break;
            // Step 9 sets shownTips bit 9 / 2 - 1 = 3 and waits 1500.
            case 9:
                if (!introStepStarted) {
                    introStepStarted = true;
                    // Integer division gives 4 - 1 = 3.
                    int bit = introStep / 2 - 1;
                    shownTips |= 1 << bit;
                    introTimer = 1500;
                }
                break;
            // Step 10 clears the softkeys, marks the intro finished and lets it be skipped.
            case 10:
                if (!introStepStarted) {
                    setSoftkeyLabels(-1, -1, false);
                    introSkippable = true;
                    introStepStarted = true;
                    introFinished = true;
                    introTimer = 600;
                }
                introSkippable = true;
                break;
            // Step 11 adds up levelScores into totalScore once.
            case 11:
                if (!introStepStarted) {
                    totalScore = 0;
                    // Every level's score is added.
                    for (int i = 0; i < levelScores.length; i++) {
                        totalScore += levelScores[i];
                    }
                    setSoftkeyLabels(-1, 4, false);
                    introStepStarted = true;
                }
                introSkippable = true;
                break;
            default:
                break;
        }
        // The timer is reduced by frameTime. Below 0 the step advances, except on step 11.
        if (introStep != 11 && (introTimer -= GameEngine.frameTime) < 0) {
            introStep++;
            introStepStarted = false;
        }
    }

    /**
     * Resets the camera and bounds, loads the overlay sprite from entry 23 of /6, and sets the
     * camera mode. Mode 0 centres on the actor with both the camera and its target set, so there
     * is no initial glide. Modes -1, 1 and 3 start at x 0 and the given y.
     */
    static void startLevel(int mode, Actor ld, int startX, int startY) {
        cameraWindow = new int[4];
        overlaySprite = new Sprite();
        resetBounds();
        resetState();
        // The overlay data is read and the archive closed before the camera is set.
        GameEngine.openArchive("/6");
        byte[] data = GameEngine.readEntry(23);
        GameEngine.closeArchive();
        overlaySprite.load(data, 0);
        // The default camera modes are 0, 0, 2 and 1.
        setCameraModes(0, 0, 2, 1);
        cameraTarget = null;
        nextCameraMode = -1;
        cameraX = 0;
        cameraY = 0;
        // The maximum camera position is the map size minus the screen, in fixed point.
        cameraMaxX = (TileMap.layerInfo[0][4] - 240) << 8;
        cameraMaxY = (TileMap.layerInfo[0][5] - 320) << 8;
        cameraMode = mode;
        // The mode is stored in cameraMode and decides the starting position.
        switch (mode) {
            case -1:
                cameraX = 0;
                cameraY = startY << 8;
                break;
            // Mode 0 puts the actor 120 pixels from the left edge and 160 pixels from the top.
            case 0:
                cameraTarget = ld;
                // 30720 is 120 << 8.
                cameraTargetX = cameraX = ld.x - 30720;
                cameraTargetY = cameraY = cameraTarget.y - (160 << 8);
                cameraSpeedX = 0;
                cameraSpeedY = 0;
                TileMap.setScroll(0, GameEngine.toInt(cameraX), GameEngine.toInt(cameraY));
                break;
            // Modes 1 and 3 start at x 0 and the given y, shifted into fixed point.
            case 1:
            case 3:
                cameraX = 0;
                cameraY = startY << 8;
                break;
            default:
                break;
        }
        // The layer scroll is set in pixels from the starting camera.
        TileMap.setScroll(0, GameEngine.toInt(cameraX), GameEngine.toInt(cameraY));
    }

    /**
     * Reads the level's platform file from /18 in two passes. Tag 43 is a 16-byte platform record,
     * and any other tag is a 10-byte path node. Platforms start at their first node and are added
     * to the platform grid.
     */
    static void loadPlatforms() {
        if (platformFileIds[currentLevel] == -1) {
            return;
        }
        GameEngine.openArchive("/18");
        byte[] data = GameEngine.readEntry(platformFileIds[currentLevel]);
        GameEngine.closeArchive();
        // The platform grid has one cell per screen, plus one extra column and row.
        platformGridCols = TileMap.layerInfo[0][4] / 240 + 1;
        platformGridRows = TileMap.layerInfo[0][5] / 320 + 1;
        platformGrid = createGrid(platformGridCols, platformGridRows, 240, 320);
        int i = 0;
        int lzi = 0;
        int nzi = 0;
        // The first pass counts platforms and nodes.
        while (i < data.length) {
            if (GameEngine.readShort(data, i) == 43) {
                lzi++;
                i += 16;
                continue;
            }
            nzi++;
            i += 10;
        }
        new StringBuffer().append("numberOfPlatforms: ").append(lzi);
        new StringBuffer().append("numberOfNodes: ").append(nzi);
        // Platforms take 19 shorts each, and nodes 4 shorts each.
        platforms = new short[lzi * 19];
        // Node fields are x, y, previous link and next link.
        pathNodes = new short[nzi << 2];
        int ti = 0;
        // The previous link starts at -1 and is filled in from other nodes' next links.
        for (int j = 0; j < pathNodes.length; j += 4) {
            pathNodes[j + 2] = -1;
        }
        int pos = 0;
        int rzi = 0;
        // The second pass fills platforms and nodes in file order.
        while (pos < data.length) {
            if (GameEngine.readShort(data, pos) == 43) {
                // The first node reference is passed through resolveNodeRef and used for both the
                // first node (field 10) and the current node (field 11).
                int oni = resolveNodeRef(data, GameEngine.readShort(data, pos + 9));
                platforms[ti + 10] = (short) oni;
                // The platform fields are: look (6), speed (7), width (8), height (9).
                platforms[ti + 6] = (short) data[pos + 2];
                platforms[ti + 7] = GameEngine.readShort(data, pos + 3);
                platforms[ti + 8] = GameEngine.readShort(data, pos + 5);
                platforms[ti + 9] = GameEngine.readShort(data, pos + 7);
                // The end wait in field 16 is the file value times 80. For example, 5 gives 400.
                platforms[ti + 16] = (short) (GameEngine.readShort(data, pos + 13) * 40 << 1);
                platforms[ti + 11] = (short) oni;
                platforms[ti + 12] = 0;
                // Direction 3 follows next links, and progress starts at 0.
                platforms[ti + 13] = 3;
                // The start wait in field 14 uses the same times-80 scale.
                platforms[ti + 14] = (short) (GameEngine.readShort(data, pos + 11) * 40 << 1);
                platforms[ti + 15] = 0;
                // Field 18 comes straight from the file byte.
                platforms[ti + 18] = (short) data[pos + 15];
                pos += 16;
                ti += 19;
                continue;
            }
            // A node's next link is passed through resolveNodeRef. The values -1, -2 and -3 are
            // kept as path-end markers.
            int cnx = resolveNodeRef(data, GameEngine.readShort(data, pos + 8));
            pathNodes[rzi + 3] = (short) cnx;
            // Real links also set the target node's previous link back to this node.
            if (cnx != -1 && cnx != -2 && cnx != -3) {
                pathNodes[cnx + 2] = (short) rzi;
            }
            // The node's x and y come from offsets 4 and 6.
            pathNodes[rzi] = GameEngine.readShort(data, pos + 4);
            pathNodes[rzi + 1] = GameEngine.readShort(data, pos + 6);
            pos += 10;
            rzi += 4;
        }
        // Platforms with a first node start on it and are added to the grid there.
        for (int j = 0; j < platforms.length; j += 19) {
            short pi;
            if ((pi = platforms[j + 10]) != -1) {
                short smx = pathNodes[pi];
                short smy = pathNodes[pi + 1];
                platforms[j + 4] = smx;
                platforms[j + 5] = smy;
                addToGrid(platformGrid, platforms, j, gridCell(platformGrid, smx, smy));
            }
        }
        // No platform is ridden after a load.
        ridingPlatform = -1;
    }
}
