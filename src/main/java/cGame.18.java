public class cGame extends GLLib {
    /**
     * Scratch output of spGetDatas; each entry is an offset into the queried data array.
     */
    static short[] s_spDatas = new short[128];
    /**
     * Scratch output of spGetEntities; only the first count entries it returns are valid.
     */
    static cEntity[] s_spEntities = new cEntity[64];
    static int[] s_lvlContext = new int[11];
    static int[] s_bulletRect;
    static int[] s_bulletData;
    static GLLibPlayer[] s_bulletPlayer;
    static int[] s_emitters;
    static short[] s_hkHooks;
    static short[] s_hkGrid;
    /**
     * Reused hook hit rectangle, rewritten per hook as x, y, width, height.
     */
    static int[] s_hkrect = new int[4];
    static int s_hookFrame;

    public static short[] s_ctCycleTraps;

    public static boolean s_ActiveMG = false;
    public static ASprite[] s_test2_sprites;
    static cEntity s_game_player;
    /**
     * Multiplying before dividing keeps the 9/5 ratio from truncating to 1. A default speed of 100
     * gives 180.
     */
    static final int SHOOT_DASH_SCROLL_SPEED = cGame.SHOOT_DEFAULT_SCROLL_SPEED * 9 / 5;

    /**
     * Per-frame logic for one bullet. bulletIdx is the base offset of its record in s_bulletData.
     * Slots 4 and 5 hold the fixed-point position, 8 and 9 the speed, 11 the damage (packed
     * particle data for type 6), and 13 a cycle-trap offset or -1. Every branch retires the bullet
     * by writing -1 to slot 3.
     */
    static void updateBullet(int bulletType, int bulletIdx, int playerIdx) {
        switch (bulletType) {
            case 0:
                int anim = s_bulletPlayer[playerIdx].GetAnim();
                // Anims 5 and 6 are in flight. Anim 7 is the impact, and the bullet retires when
                // it finishes.
                if (anim == 5) {
                    if (levelBulletCollision(bulletIdx, playerIdx)) {
                        resetBulletVelocity(bulletIdx);
                        s_bulletPlayer[playerIdx].SetAnim(7, 1);
                        return;
                    } else if (playerBulletCollision()) {
                        s_bulletPlayer[playerIdx].SetAnim(7, 1);
                        // Knockback follows the bullet's travel. A rightward bullet (positive slot
                        // 8) gives direction 0 and m_vx 1, which is scaled below. A bullet at rest
                        // leaves both unchanged.
                        if (s_bulletData[bulletIdx + 8] > 0) {
                            s_game_player.m_vx = 1;
                            s_game_player.m_direction = 0;
                        } else if (s_bulletData[bulletIdx + 8] < 0) {
                            s_game_player.m_vx = -1;
                            s_game_player.m_direction = 1;
                        }
                        // The speed is zeroed, which also keeps the slot 9 test below from leaving
                        // the impact anim.
                        s_bulletData[bulletIdx + 8] = 0;
                        s_bulletData[bulletIdx + 9] = 0;
                        s_game_player.m_vx *= cEntity.ENTITY_HURT_START_SPEED;
                        s_game_player.m_iNextState = -1;
                        s_game_player.switchState(2);
                        s_game_player.addDamage(s_bulletData[bulletIdx + 11]);
                    }
                    // A bullet with positive vertical speed changes from anim 5 to anim 6.
                    if (s_bulletData[bulletIdx + 9] > 0) {
                        s_bulletPlayer[playerIdx].SetAnim(6, 1);
                        return;
                    }
                    return;
                } else if (anim == 6) {
                    if (levelBulletCollision(bulletIdx, playerIdx)) {
                        resetBulletVelocity(bulletIdx);
                        s_bulletPlayer[playerIdx].SetAnim(7, 1);
                        return;
                    } else if (playerBulletCollision()) {
                        s_bulletPlayer[playerIdx].SetAnim(7, 1);
                        if (s_bulletData[bulletIdx + 8] > 0) {
                            s_game_player.m_vx = 1;
                            s_game_player.m_direction = 0;
                        } else if (s_bulletData[bulletIdx + 8] < 0) {
                            s_game_player.m_vx = -1;
                            s_game_player.m_direction = 1;
                        }
                        s_bulletData[bulletIdx + 8] = 0;
                        s_bulletData[bulletIdx + 9] = 0;
                        s_game_player.m_vx *= cEntity.ENTITY_HURT_START_SPEED;
                        s_game_player.m_iNextState = -1;
                        s_game_player.switchState(2);
                        s_game_player.addDamage(s_bulletData[bulletIdx + 11]);
                        return;
                    } else {
                        return;
                    }
                } else if (anim == 7 && s_bulletPlayer[playerIdx].IsAnimOver()) {
                    s_bulletData[bulletIdx + 3] = -1;
                    return;
                } else {
                    return;
                }

            case 1:
                int frame = s_bulletPlayer[playerIdx].GetAnim();
                // These are in-flight anims. Each one's impact anim is the next number (94 hits as
                // 95), except 209, whose impact anim is 178.
                if (frame == 92 || frame == 100 || frame == 94 || frame == 102 || frame == 96 || frame == 104 || frame == 98 || frame == 106 || frame == 215 || frame == 213 || frame == 217 || frame == 209) {
                    if (levelBulletCollision(bulletIdx, playerIdx)) {
                        // Anim 209 snaps to the position in s_lvlContext[2..3], shifted 16 px
                        // along its travel, instead of stopping where it was.
                        if (frame == 209) {
                            s_bulletData[bulletIdx + 4] = s_lvlContext[2];
                            s_bulletData[bulletIdx + 5] = s_lvlContext[3];
                            if (s_bulletData[bulletIdx + 8] > 0) {
                                s_bulletData[bulletIdx + 4] += GLLib.Math_IntToFixedPoint(16);
                            } else {
                                s_bulletData[bulletIdx + 4] -= GLLib.Math_IntToFixedPoint(16);
                            }
                            s_bulletData[bulletIdx + 8] = 0;
                            s_bulletData[bulletIdx + 9] = 0;
                            s_bulletPlayer[playerIdx].SetAnim(178, 1);
                        } else {
                            resetBulletVelocity(bulletIdx);
                            s_bulletPlayer[playerIdx].SetAnim(frame + 1, 1);
                        }
                        return;
                    }
                    s_bulletPlayer[playerIdx].SetAnim(frame, 1);
                    int left = s_bulletRect[0];
                    int top = s_bulletRect[1];
                    // Keep-alive window around the camera: one screen (240 x 304) before it and
                    // two screens after. With camera x 1000, left must lie in 760..1480. Outside
                    // the window only the impact anim starts; removal is left to comIsOnScreen.
                    if (left < GLLibPlayer.Tileset_GetCameraX(3) - 240 || left > GLLibPlayer.Tileset_GetCameraX(3) + 480 || top < GLLibPlayer.Tileset_GetCameraY(3) - 304 || top > GLLibPlayer.Tileset_GetCameraY(3) + 608) {
                        if (frame == 209) {
                            s_bulletPlayer[playerIdx].SetAnim(178, 1);
                        } else {
                            s_bulletPlayer[playerIdx].SetAnim(frame + 1, 1);
                        }
                    }
                    // s_bulletRect holds corners, so these are width and height.
                    int left2 = s_bulletRect[2] - left;
                    int top2 = s_bulletRect[3] - top;
                    if (!comIsOnScreen(left, top)) {
                        s_bulletData[bulletIdx + 3] = -1;
                        return;
                    }
                    // Point query at the top-left corner; hits are read from s_spEntities.
                    int count = spGetEntities(cEntity.s_grid, left, top, left, top, cEntity.s_entities);
                    for (int i = 0; i < count; i++) {
                        cEntity entity = s_spEntities[i];
                        // Anim 209 passes through type 26 entities that are already in state 4.
                        if (entity != s_game_player && entity.m_type != -1 && (frame != 209 || entity.m_type != 26 || entity.m_iCurrentState != 4)) {
                            boolean collided = false;
                            // The type 26 hit box is stretched upward by the player's height. It
                            // is tested only while it overlaps the player vertically.
                            if (entity.m_type == 26) {
                                if (entity.m_rY0 < s_game_player.m_rY1 && entity.m_rY1 > s_game_player.m_rY0) {
                                    collided = comRectIntersectRect(entity.m_rX0, entity.m_rY0 - (s_game_player.m_rY1 - s_game_player.m_rY0), entity.m_rX1 - entity.m_rX0, (entity.m_rY1 - entity.m_rY0) + (s_game_player.m_rY1 - s_game_player.m_rY0), left, top, left2, top2);
                                }
                            } else {
                                collided = comRectIntersectRect(entity.m_rX0, entity.m_rY0, entity.m_rX1 - entity.m_rX0, entity.m_rY1 - entity.m_rY0, left, top, left2, top2);
                            }
                            // Entities with flag 6 never stop the bullet.
                            if (!entity.testFlag(6) && collided) {
                                s_bulletData[bulletIdx + 8] = 0;
                                s_bulletData[bulletIdx + 9] = 0;
                                if (frame == 209) {
                                    s_bulletPlayer[playerIdx].SetAnim(178, 1);
                                } else {
                                    s_bulletPlayer[playerIdx].SetAnim(frame + 1, 1);
                                }
                                if (entity.m_type == 26 && entity.m_iCurrentState != 4) {
                                    // The impact sits at the entity's vertical middle: rows
                                    // 100..140 give y 120, stored as fixed point.
                                    s_bulletData[bulletIdx + 5] = GLLib.Math_IntToFixedPoint(entity.m_rY1 - ((entity.m_rY1 - entity.m_rY0) / 2));
                                }
                                // Entities in state 4 stop the bullet but take no damage.
                                if (entity.m_iCurrentState != 4) {
                                    entity.switchState(2);
                                    if (entity.m_type != 26 || s_ActiveMG) {
                                        // Types 40 to 42 take 999 when hit above their middle.
                                        if (entity.m_type == 40 || entity.m_type == 42 || entity.m_type == 41) {
                                            if (top < entity.m_rY1 - ((entity.m_rY1 - entity.m_rY0) / 2)) {
                                                entity.addDamage(999);
                                            } else {
                                                entity.addDamage(s_bulletData[bulletIdx + 11]);
                                            }
                                        } else {
                                            entity.addDamage(s_bulletData[bulletIdx + 11]);
                                        }
                                    } else if (entity.m_direction == 0 && left > entity.m_rX0 + ((entity.m_rX1 - entity.m_rX0) / 2)) {
                                        entity.addDamage(999);
                                    } else if (entity.m_direction != 1 || left >= entity.m_rX1 - ((entity.m_rX1 - entity.m_rX0) / 2)) {
                                        entity.addDamage(s_bulletData[bulletIdx + 11]);
                                    } else {
                                        entity.addDamage(999);
                                    }
                                }
                                return;
                            }
                        }
                    }
                    ASprite hookSprite = s_test2_sprites[4];
                    int camX = GLLibPlayer.Tileset_GetCameraX(3);
                    int camY = GLLibPlayer.Tileset_GetCameraY(3);
                    // The hook anim advances one aframe per 4 game frames and wraps. Frame 37 with
                    // 3 aframes gives 9 % 3 = 0.
                    int aframe = (GLLib.s_game_currentFrameNB / 4) % hookSprite.GetAFrames(17);
                    int animFrame = hookSprite.GetAnimFrame(17, 0);
                    // Hooks are looked up at the camera point; s_spDatas receives offsets into
                    // s_hkHooks.
                    int hookCount = spGetDatas(s_hkGrid, camX, camY, camX, camY, s_hkHooks);
                    // only the first active hook is tested
                    for (int k = 0; k < hookCount; k++) {
                        int hook = s_spDatas[k];
                        // Hook slot 6 is 1 for a hookable hook and 2 once it is caught.
                        if (s_hkHooks[hook + 6] == 1) {
                            short hookX = s_hkHooks[hook + 3];
                            short hookY = s_hkHooks[hook + 4];
                            hookSprite.GetAFrameRect(17, aframe, 0, s_hkrect, hookSprite.GetAFrameFlags(17, aframe));
                            s_hkrect[0] += hookX;
                            s_hkrect[1] += hookY;
                            int[] markers = hookSprite.GetFrameMarkers(animFrame);
                            if (markers != null) {
                                // Shifting by the first marker places the rect relative to the
                                // hook's anchor.
                                s_hkrect[0] -= markers[0];
                                s_hkrect[1] -= markers[1];
                            }
                            if (comRectIntersectRect(s_hkrect[0], s_hkrect[1], s_hkrect[2], s_hkrect[3], left, top, left2, top2)) {
                                // A caught hook consumes the bullet and restarts s_hookFrame.
                                s_hkHooks[hook + 6] = 2;
                                s_hookFrame = 0;
                                s_bulletData[bulletIdx + 3] = -1;
                            }
                            return;
                        }
                    }
                    return;
                } else if ((frame == 93 || frame == 101 || frame == 95 || frame == 103 || frame == 97 || frame == 105 || frame == 99 || frame == 107 || frame == 216 || frame == 214 || frame == 218 || frame == 178) && s_bulletPlayer[playerIdx].IsAnimOver()) {
                    s_bulletData[bulletIdx + 3] = -1;
                    return;
                } else {
                    return;
                }

            case 2:
                int posX = GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 4]);
                int posY = GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 5]);
                getBulletRect(s_bulletPlayer[playerIdx], s_bulletRect, posX, posY);
                int cycleIdx = s_bulletData[bulletIdx + 13];
                GLLibPlayer player = s_bulletPlayer[playerIdx];
                int anim2 = player.GetAnim();
                // Hits are tested only while the trap is still travelling, i.e. cycleIdx is not
                // -1.
                if (cycleIdx != -1 && cycleBulletHitbreak() && anim2 == 0) {
                    cGame.startSound(1, -1, false, 5);
                    player.SetAnim(13, 1);
                } else if (cycleIdx != -1 && playerBulletCollision()) {
                    // Only anims 0 and 3 deal damage. The hit moves to 13 or 4, so the same bullet
                    // cannot hurt twice.
                    if (anim2 == 0 || anim2 == 3) {
                        if (s_bulletData[bulletIdx + 8] > 0) {
                            s_game_player.m_vx = 1;
                            s_game_player.m_direction = 0;
                        } else if (s_bulletData[bulletIdx + 8] < 0) {
                            s_game_player.m_vx = -1;
                            s_game_player.m_direction = 1;
                        }
                        if (anim2 == 0) {
                            player.SetAnim(13, 1);
                        } else {
                            player.SetAnim(anim2 + 1, 1);
                        }
                        cGame.startSound(1, -1, false, 5);
                        s_game_player.m_vx *= cEntity.ENTITY_HURT_START_SPEED;
                        s_game_player.m_iNextState = -1;
                        s_game_player.switchState(2);
                        s_game_player.setFlag(26);
                        s_game_player.m_vx = 0;
                        s_game_player.addDamage(s_bulletData[bulletIdx + 11]);
                    }
                }
                // Breaking sequence: anim 13 leads to 14, and the end of 14 or 4 retires the
                // bullet.
                if (player.IsAnimOver()) {
                    if (anim2 == 13) {
                        player.SetAnim(14, 1);
                    } else if (anim2 == 14 || anim2 == 4) {
                        s_bulletData[bulletIdx + 3] = -1;
                    }
                    cGame.startSound(1, -1, false, 5);
                }
                // Once the trap has stopped, the bullet retires when its current anim ends.
                if (cycleIdx == -1) {
                    if (player.IsAnimOver()) {
                        s_bulletData[bulletIdx + 3] = -1;
                        return;
                    }
                    return;
                }
                short dx = s_ctCycleTraps[cycleIdx + 3];
                short dy = s_ctCycleTraps[cycleIdx + 4];
                boolean shouldTrigger = false;
                // Slot 9 of the trap picks the stop test. 0 stops at posY >= dy, 1 at posY <= dy,
                // 2 at posX <= dx, 3 at posX >= dx. Any other value never triggers.
                switch (s_ctCycleTraps[cycleIdx + 9]) {
                    case 0:
                        if (posY >= dy) shouldTrigger = true;
                        break;
                    case 1:
                        if (posY <= dy) shouldTrigger = true;
                        break;
                    case 2:
                        if (posX <= dx) shouldTrigger = true;
                        break;
                    case 3:
                        if (posX >= dx) shouldTrigger = true;
                        break;
                }

                if (shouldTrigger) {
                    // Snaps exactly to the stop point, dropping any overshoot from the last step.
                    s_bulletData[bulletIdx + 13] = -1;
                    if (player.GetAnim() == 0) {
                        player.SetAnim(13, 1);
                    } else if (player.GetAnim() != 14) {
                        player.SetAnim(player.GetAnim() + 1, 1);
                    }
                    resetBulletVelocity(bulletIdx);
                    s_bulletData[bulletIdx + 4] = GLLib.Math_IntToFixedPoint(dx);
                    s_bulletData[bulletIdx + 5] = GLLib.Math_IntToFixedPoint(dy);
                }
                break;

            case 3:
                // The sprite is mirrored (transform 2) unless the bullet moves right.
                if (s_bulletData[bulletIdx + 8] > 0) {
                    s_bulletPlayer[playerIdx].SetTransform(0);
                } else {
                    s_bulletPlayer[playerIdx].SetTransform(2);
                }
                if (levelBulletCollision(bulletIdx, playerIdx)) {
                    resetBulletVelocity(bulletIdx);
                    s_bulletData[bulletIdx + 3] = -1;
                    return;
                } else if (playerBulletCollision() && !s_game_player.testFlag(6)) {
                    // The bullet is spent on contact even when the player is in state 2, 3 or 4
                    // and takes no damage.
                    s_bulletData[bulletIdx + 3] = -1;
                    if (s_game_player.m_iCurrentState != 4 && s_game_player.m_iCurrentState != 2 && s_game_player.m_iCurrentState != 3) {
                        if (s_bulletData[bulletIdx + 8] > 0) {
                            s_game_player.m_direction = 0;
                        } else if (s_bulletData[bulletIdx + 8] < 0) {
                            s_game_player.m_direction = 1;
                        }
                        s_game_player.m_vx = 0;
                        s_game_player.m_iNextState = -1;
                        s_game_player.switchState(2);
                        s_game_player.setFlag(27);
                        s_game_player.addDamage(s_bulletData[bulletIdx + 11]);
                        return;
                    }
                    return;
                } else {
                    return;
                }

            case 6:
                int particleEmitter = getParticleEmitter(s_bulletData[bulletIdx + 11]);
                // A particle whose slot 0 is below the emitter's slot 0 is dropped at once.
                if (s_bulletData[bulletIdx + 0] < s_emitters[particleEmitter + 0]) {
                    s_bulletData[bulletIdx + 3] = -1;
                    return;
                }
                // With emitter flag 2, life is a TTL packed in slot 11 and reduced by frame time.
                // Without it, life lasts until the anim ends.
                if ((s_emitters[particleEmitter + 14] & 2) != 0) {
                    int particleTTL = getParticleTTL(s_bulletData[bulletIdx + 11]) - GLLib.s_game_frameDT;
                    if (particleTTL <= 0) {
                        // Emitter slot 6 is credited only for particles whose slot 0 is above the
                        // emitter's.
                        if (s_emitters[particleEmitter + 0] < s_bulletData[bulletIdx + 0]) {
                            s_emitters[particleEmitter + 6] = s_emitters[particleEmitter + 6] + 1;
                        }
                        s_bulletData[bulletIdx + 3] = -1;
                        return;
                    }
                    // Repacks the reduced TTL into slot 11.
                    s_bulletData[bulletIdx + 11] = getParticleData(particleEmitter, particleTTL);
                } else if (s_bulletPlayer[playerIdx].IsAnimOver()) {
                    if (s_emitters[particleEmitter + 0] < s_bulletData[bulletIdx + 0]) {
                        s_emitters[particleEmitter + 6] = s_emitters[particleEmitter + 6] + 1;
                    }
                    s_bulletData[bulletIdx + 3] = -1;
                    return;
                }
                // Emitter flag 1 adds gravity to the vertical speed. For example, JUMP_GRAVITY 600
                // with a frame time of 50 adds 30.
                if ((s_emitters[particleEmitter + 14] & 1) != 0) {
                    s_bulletData[bulletIdx + 9] = s_bulletData[bulletIdx + 9] + ((cEntity.JUMP_GRAVITY * GLLib.s_game_frameDT) / 1000);
                    return;
                }
                return;

            case 7:
            case 8:
            case 9:
                // Anim 18 is the hit anim; the bullet waits for it to end.
                if (s_bulletPlayer[playerIdx].GetAnim() == 18) {
                    if (s_bulletPlayer[playerIdx].IsAnimOver()) {
                        s_bulletData[bulletIdx + 3] = -1;
                        return;
                    }
                    return;
                } else if (bulletType == 9 && canUpdateHommingBullet(bulletIdx)) {
                    updateHommingBulletAnimationAndSpeed(bulletIdx, playerIdx);
                    // Types 7 to 9 keep their rectangle in screen space, with the camera
                    // subtracted.
                    getBulletRect(s_bulletPlayer[playerIdx], s_bulletRect, GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 4]) - GLLibPlayer.Tileset_GetCameraX(3), GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 5]) - GLLibPlayer.Tileset_GetCameraY(3));
                } else {
                    getBulletRect(s_bulletPlayer[playerIdx], s_bulletRect, GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 4]) - GLLibPlayer.Tileset_GetCameraX(3), GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 5]) - GLLibPlayer.Tileset_GetCameraY(3));
                }
                boolean playerCollision = playerBulletCollision();
                // The screen is 240 x 304 from the top-left corner.
                boolean screenCollision = comRectIntersectRect(0, 0, 240, 304, s_bulletRect[0], s_bulletRect[1], s_bulletRect[2] - s_bulletRect[0], s_bulletRect[3] - s_bulletRect[1]);
                // This hit always deals 10 damage, not slot 11.
                if (playerCollision && !s_game_player.playerShootIsInvicible()) {
                    int integer1 = s_bulletData[bulletIdx + 10] & 65535;
                    int integer2 = s_bulletData[bulletIdx + 10] >> 16;
                    s_bulletPlayer[playerIdx].SetAnim(18, 1);
                    // After a hit the bullet stays to show anim 18 while it is on screen.
                    s_bulletData[bulletIdx + 8] = 0;
                    s_bulletData[bulletIdx + 9] = 0;
                    s_game_player.addDamage(10);
                }
                // Leaving the screen retires the bullet, hit or not.
                if (!screenCollision) {
                    s_bulletData[bulletIdx + 3] = -1;
                    return;
                }
                return;

            case 10:
                if (s_bulletPlayer[playerIdx].GetAnim() == 18) {
                    if (s_bulletPlayer[playerIdx].IsAnimOver()) {
                        s_bulletData[bulletIdx + 3] = -1;
                    }
                    return;
                }
                if (levelBulletCollision(bulletIdx, playerIdx)) {
                    resetBulletVelocity(bulletIdx);
                    s_bulletPlayer[playerIdx].SetAnim(18, 1);
                    return;
                }
                // World-space rectangle, unlike types 7 to 9.
                getBulletRect(s_bulletPlayer[playerIdx], s_bulletRect, GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 4]), GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 5]));
                int rectX = s_bulletRect[0];
                int rectY = s_bulletRect[1];
                int rectW = s_bulletRect[2] - rectX;
                int rectH = s_bulletRect[3] - rectY;
                int hitCount = spGetEntities(cEntity.s_grid, rectX, rectY, rectX, rectY, cEntity.s_entities);
                for (int i = 0; i < hitCount; i++) {
                    cEntity entity = s_spEntities[i];
                    // Skips entities in state 4 and entities of type -1 or 30.
                    if (entity.m_iCurrentState != 4 && entity.m_type != -1 && entity.m_type != 30) {
                        cEntity.updateFrameRect(entity);
                        if (entityBulletCollision(entity)) {
                            s_bulletPlayer[playerIdx].SetAnim(18, 1);
                            s_bulletData[bulletIdx + 8] = 0;
                            s_bulletData[bulletIdx + 9] = 0;
                            entity.addDamage(s_bulletData[bulletIdx + 11]);
                            return;
                        }
                    }
                }
                // Second pass over all entities, whatever grid cell they are in, for type 46 and
                // types 75..85 with m_data[2] not -1.
                for (int i = 0; i < cEntity.s_numberOfEntities; i++) {
                    cEntity entity = cEntity.s_entities[i];
                    if ((entity.m_type == 46 || entity.m_type >= 75 && entity.m_type <= 85)
                            && entity.m_data[2] != -1
                            && (entity.m_type < 75 || entity.m_type > 85 || entity.m_iCurrentState != 4)
                            && !entity.testFlag(6)) {
                        cEntity.updateFrameRect(entity);
                        if (entityBulletCollision(entity)) {
                            s_bulletPlayer[playerIdx].SetAnim(18, 1);
                            s_bulletData[bulletIdx + 8] = 0;
                            s_bulletData[bulletIdx + 9] = 0;
                            entity.addDamage(s_bulletData[bulletIdx + 11]);
                            if (entity.m_type >= 75 && entity.m_type <= 85) {
                                entity.m_iCurrentState = 2;
                            }
                            return;
                        }
                    }
                }
                // The rectangle is converted to screen space for the on-screen test.
                if (!comRectIntersectRect(0, 0, 240, 304, s_bulletRect[0] - GLLibPlayer.Tileset_GetCameraX(3), s_bulletRect[1] - GLLibPlayer.Tileset_GetCameraY(3), s_bulletRect[2] - s_bulletRect[0], s_bulletRect[3] - s_bulletRect[1])) {
                    s_bulletData[bulletIdx + 3] = -1;
                }
                return;

            case 11:
                if (s_game_player.playerShootIsDashing()) {
                    // While dashing, the bullet is pushed down at twice the dash speed. The push
                    // is scaled by frame time over 1000 and added straight to the fixed-point
                    // slot.
                    s_bulletData[bulletIdx + 5] += (SHOOT_DASH_SCROLL_SPEED * 2 * GLLib.s_game_frameDT) / 1000;
                }
                getBulletRect(s_bulletPlayer[playerIdx], s_bulletRect, GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 4]) - GLLibPlayer.Tileset_GetCameraX(3), GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 5]) - GLLibPlayer.Tileset_GetCameraY(3));
                // Only an exit below the screen bottom (304) retires it.
                if (s_bulletRect[1] > 304) {
                    s_bulletData[bulletIdx + 3] = -1;
                    return;
                }
                return;

            case 12:
                if (s_bulletPlayer[playerIdx].IsAnimOver()) {
                    s_bulletData[bulletIdx + 3] = -1;
                    return;
                }
                return;

            case 4:
                int anim3 = s_bulletPlayer[playerIdx].GetAnim();
                // Anim 34 slides, and its speed decays by 5% per frame: 1000, 950, 902.
                if (anim3 == 34) {
                    if (s_bulletData[bulletIdx + 8] > 0) {
                        s_bulletPlayer[playerIdx].SetTransform(0);
                    } else if (s_bulletData[bulletIdx + 8] < 0) {
                        s_bulletPlayer[playerIdx].SetTransform(2);
                    }
                    int fixed = (s_bulletData[bulletIdx + 8] * 95) / 100;
                    int abs = fixed < 0 ? -fixed : fixed;
                    // The slide stops once the speed is at most 16 px in fixed point. Slot 10
                    // keeps the travel sign (-1 or 1) for the later knockback.
                    if (abs <= GLLib.Math_IntToFixedPoint(16)) {
                        s_bulletData[bulletIdx + 10] = s_bulletData[bulletIdx + 8] < 0 ? -1 : 1;
                        s_bulletData[bulletIdx + 8] = 0;
                        s_bulletData[bulletIdx + 9] = 0;
                        s_bulletPlayer[playerIdx].SetAnim(35, 1);
                        return;
                    }
                    // The decayed speed is stored before the collision test.
                    s_bulletData[bulletIdx + 8] = fixed;
                    if (levelBulletCollision(bulletIdx, playerIdx)) {
                        s_bulletData[bulletIdx + 10] = s_bulletData[bulletIdx + 8] < 0 ? -1 : 1;
                        s_bulletData[bulletIdx + 12] = 0;
                        resetBulletVelocity(bulletIdx);
                        s_bulletPlayer[playerIdx].SetAnim(35, 1);
                        return;
                    } else if (playerBulletCollision()) {
                        s_bulletData[bulletIdx + 10] = s_bulletData[bulletIdx + 8] < 0 ? -1 : 1;
                        s_bulletData[bulletIdx + 8] = 0;
                        s_bulletData[bulletIdx + 9] = 0;
                        s_bulletPlayer[playerIdx].SetAnim(35, 1);
                        return;
                    } else {
                        return;
                    }
                } else if (anim3 == 35) {
                    if (levelBulletCollision(bulletIdx, playerIdx)) {
                        s_bulletData[bulletIdx + 8] = 0;
                        s_bulletData[bulletIdx + 9] = 0;
                        s_bulletData[bulletIdx + 12] = 0;
                    }
                    if (s_bulletPlayer[playerIdx].IsAnimOver()) {
                        // After landing, the bullet switches to the sprite s_test2_sprites[26]
                        // playing anim 0, with a sound.
                        ASprite resetSprite = s_test2_sprites[26];
                        s_bulletPlayer[playerIdx].Reset();
                        s_bulletPlayer[playerIdx].SetSprite(resetSprite);
                        s_bulletPlayer[playerIdx].SetAnim(0, 1);
                        cGame.startSound(1, 3, false, 0);
                        return;
                    }
                    return;
                } else {
                    // Contact is tested only on frames that carry markers.
                    if (comGetMarkers(s_bulletPlayer[playerIdx], GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 4]), GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 5])) != null) {
                        getBulletRect(s_bulletPlayer[playerIdx], s_bulletRect, GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 4]), GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 5]));
                        if (playerBulletCollision() && s_game_player.m_iCurrentState != 2 && !s_game_player.testFlag(6)) {
                            // Knockback direction comes from the sign saved in slot 10, since the
                            // speed is already 0.
                            if ((s_bulletData[bulletIdx + 10] < 0 ? -1 : 1) > 0) {
                                s_game_player.m_vx = 1;
                                s_game_player.m_direction = 0;
                            } else {
                                s_game_player.m_vx = -1;
                                s_game_player.m_direction = 1;
                            }
                            s_game_player.m_vx = 0;
                            s_game_player.m_iNextState = -1;
                            s_game_player.switchState(2);
                            s_game_player.setFlag(24);
                            s_game_player.addDamage(s_bulletData[bulletIdx + 11]);
                        }
                    }
                    if (s_bulletPlayer[playerIdx].IsAnimOver()) {
                        s_bulletData[bulletIdx + 3] = -1;
                    }
                    return;
                }

            case 5:
                int curAnim = s_bulletPlayer[playerIdx].GetAnim();
                // Anim 1 is active. A hit switches to anim 2, and the bullet retires when the anim
                // ends.
                if (curAnim == 1) {
                    getBulletRect(s_bulletPlayer[playerIdx], s_bulletRect, GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 4]), GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 5]));
                    if (playerBulletCollision()) {
                        if (s_bulletData[bulletIdx + 8] > 0) {
                            s_game_player.m_vx = 1;
                            s_game_player.m_direction = 0;
                        } else if (s_bulletData[bulletIdx + 8] < 0) {
                            s_game_player.m_vx = -1;
                            s_game_player.m_direction = 1;
                        }
                        s_game_player.m_vx = 0;
                        s_game_player.m_iNextState = -1;
                        s_game_player.switchState(2);
                        s_game_player.addDamage(s_bulletData[bulletIdx + 11]);
                        s_bulletPlayer[playerIdx].SetAnim(2, 1);
                    }
                    if (s_bulletPlayer[playerIdx].IsAnimOver()) {
                        s_bulletData[bulletIdx + 3] = -1;
                    }
                    return;
                } else if (curAnim == 2 && s_bulletPlayer[playerIdx].IsAnimOver()) {
                    s_bulletData[bulletIdx + 3] = -1;
                    return;
                } else {
                    return;
                }

            default:
                break;
        }
    }
}
