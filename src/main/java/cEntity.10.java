class cEntity {
    public int m_stunCounter;
    public static final int RUN_SPEED = GLLib.Math_IntToFixedPoint(160);
    public static final int JUMP_GRAVITY = GLLib.Math_IntToFixedPoint(750);
    /**
     * Negative values move up and positive values move down.
     */
    public static final int WALL_RIDE_UP = -GLLib.Math_IntToFixedPoint(120);
    public static final int WALL_RIDE_DOWN = GLLib.Math_IntToFixedPoint(180);
    public static final int SLIDE_WALL_RIDE_SPEED = GLLib.Math_IntToFixedPoint(350);
    public static final int WALL_CLIMB_SPEED_X = GLLib.Math_IntToFixedPoint(75);
    public static final int WALL_CLIMB_SPEED_Y = GLLib.Math_IntToFixedPoint(95);
    public static final int WALL_CLIMB_DIAGONAL_SPEED_X = GLLib.Math_IntToFixedPoint(53);
    public static final int WALL_CLIMB_DIAGONAL_SPEED_Y = GLLib.Math_IntToFixedPoint(67);
    public static final int ROLL_SPEED = GLLib.Math_IntToFixedPoint(120);
    public static final int ENTITY_HURT_START_SPEED = GLLib.Math_IntToFixedPoint(150);
    public static final int ENTITY_HURT_VY = -GLLib.Math_IntToFixedPoint(75);
    public static int s_playerCanWallClimbLimitXMin;
    public static int s_playerCanWallClimbLimitXMax;
    public static int s_playerCanWallClimbLimitYMin;
    public static int s_playerkeyPressed;
    public int m_iLastState;
    public int m_iNextState;
    static int s_hkHook;
    static int s_rpTrampolineY;

    public static boolean s_is_crouched_under_wall = false;

    static int s_playerEmitter;

    public static int s_weapon;

    static int s_playerInvincibleTimer;
    int m_direction;
    int m_prevX;
    int m_prevY;
    int m_x;
    int m_y;
    int m_speedX;
    int m_speedY;
    boolean m_isOnRope;
    int m_rpNode;
    int m_rpRope;
    int m_rX0;
    int m_rY0;
    int m_rX1;
    int m_vx;
    int m_vy;
    int m_speed;
    GLLibPlayer m_animationPlayer = null;

    public void playerUpdateWallRide() {
        if (playerWallJumpOut())
            return;
        if (hkHandleHookThrow())
            return;
        // The trail stays on the wall edge, at m_rX1 when facing direction 0 and at m_rX0
        // otherwise.
        if (s_playerEmitter != -1) {
            int x = m_rX0;
            if (m_direction == 0)
                x = m_rX1;
            cGame.setEmitterAsset(s_playerEmitter, 8, x);
            cGame.setEmitterAsset(s_playerEmitter, 9, m_rY0);
        }
        // Flag 10 pins vertical speed to 0 and ends any trail. Line 94 reapplies this after the
        // down keys so it wins over them.
        if (testFlag(10)) {
            m_vy = 0;
            unsetFlag(11);
            if (s_playerEmitter != -1) {
                cGame.stopEmitter(s_playerEmitter);
                s_playerEmitter = -1;
            }
        }
        if (GLLib.IsKeyDown(1) || GLLib.IsKeyDown(8) || GLLib.IsKeyDown(9) && m_direction == 0 || GLLib.IsKeyDown(7) && m_direction == 1 || m_direction == 1 && (GLLib.IsKeyDown(3) || GLLib.IsKeyDown(10)) || m_direction == 0 && (GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12))) {
            unsetFlag(11);
            if (s_playerEmitter != -1) {
                cGame.stopEmitter(s_playerEmitter);
                s_playerEmitter = -1;
            }
            // With flag 8 set, pressing up leaves for state 14 before the upward ride speed is
            // applied.
            if (testFlag(8)) {
                unsetFlag(8);
                setFlag(7);
                unsetFlag(9);
                switchState(14);
                return;
            }
            m_vy = WALL_RIDE_UP;
            m_animationPlayer.SetAnim(21, -1);
        }
        if (GLLib.IsKeyDown(2) || GLLib.IsKeyDown(14)) {
            m_vy = WALL_RIDE_DOWN;
            if (testFlag(11)) {
                m_animationPlayer.SetAnim(20, -1);
                m_vy = SLIDE_WALL_RIDE_SPEED;
            } else {
                m_animationPlayer.SetAnim(22, -1);
            }
            if (testFlag(10))
                m_vy = 0;
            if (testFlag(1)) {
                // Precedence gives (m_direction + 1) & 1, so 0 becomes 1 and 1 becomes 0. The
                // one-pixel nudge then moves the player off the wall, to the side it now faces.
                m_direction = m_direction + 1 & 0x1;
                if (m_direction == 1) {
                    m_animationPlayer.SetTransform(2);
                    m_x -= GLLib.Math_IntToFixedPoint(1);
                } else {
                    m_animationPlayer.SetTransform(0);
                    m_x += GLLib.Math_IntToFixedPoint(1);
                }
                unsetFlag(9);
                switchState(0);
                return;
            }
        }
        // Fires only when no key handled above is held. The side-dependent clauses mirror line 70,
        // so change both together. If m_direction is neither 0 nor 1, this never switches.
        if (!GLLib.IsKeyDown(2) && !GLLib.IsKeyDown(1) && !GLLib.IsKeyDown(14) && !GLLib.IsKeyDown(8) && (!GLLib.IsKeyDown(9) && m_direction == 0 || !GLLib.IsKeyDown(7) && m_direction == 1) && (m_direction != 1 || (!GLLib.IsKeyDown(3) && !GLLib.IsKeyDown(10))) && (m_direction != 0 || (!GLLib.IsKeyDown(4) && !GLLib.IsKeyDown(12))))
            switchState(12);
    }

    public void player_handleMessage_PLAYER_WALL_CLIMB_IDLE(int message) {
        // Message 0 runs setup, 1 the per-update logic, 2 drawing and 3 cleanup.
        if (message == 0) {
            s_rpTrampolineY = 0;
            m_rpRope = -1;
            playerSetCameraForClimbState();
            m_vx = 0;
            m_vy = 0;
            m_animationPlayer.SetAnim(33, -1);
            unsetFlag(11);
            // No dust burst when returning from state 16. It only plays on first contact with the
            // wall.
            if (m_iLastState != 16) {
                int emitter = cGame.createEmitter(GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
                cGame.setEmitterAsset(emitter, 14, 16);
                cGame.setEmitterAsset(emitter, 3, 7);
                cGame.setEmitterAsset(emitter, 7, 2);
                cGame.setEmitterAsset(emitter, 18, 2);
                cGame.setEmitterAsset(emitter, 19, 2);
                cGame.setEmitterAsset(emitter, 10, 64);
                cGame.setEmitterAsset(emitter, 11, 16);
                cGame.setEmitterAsset(emitter, 12, 20);
                cGame.setEmitterAsset(emitter, 13, 5);
                cGame.startEmitter(emitter);
            }
        }
        if (message == 1 && (GLLib.IsKeyDown(9) || GLLib.IsKeyDown(7) || GLLib.IsKeyDown(15) || GLLib.IsKeyDown(13) || GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12) || GLLib.IsKeyDown(3) || GLLib.IsKeyDown(10) || GLLib.IsKeyDown(1) || GLLib.IsKeyDown(8) || GLLib.IsKeyDown(2) || GLLib.IsKeyDown(14))) {
            // A repeated press of a down key starts a slide: flag 11 is set and a trail emitter is
            // created.
            if (wasRepeatedkeyPressed(2) != -1 || wasRepeatedkeyPressed(14) != -1) {
                setFlag(11);
                s_playerEmitter = cGame.createEmitter(GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
                cGame.setEmitterAsset(s_playerEmitter, 3, GLLib.Math_Rand(7, 9));
                cGame.setEmitterAsset(s_playerEmitter, 7, 1);
                cGame.setEmitterAsset(s_playerEmitter, 18, 0);
                cGame.setEmitterAsset(s_playerEmitter, 19, 1);
                cGame.setEmitterAsset(s_playerEmitter, 10, 64);
                cGame.setEmitterAsset(s_playerEmitter, 11, 16);
                cGame.setEmitterAsset(s_playerEmitter, 12, 20);
                cGame.setEmitterAsset(s_playerEmitter, 13, 5);
                cGame.startEmitter(s_playerEmitter);
            }
            // Within 34 px (14 + 20) of the left limit, pressing 7 leaves the wall via state 7.
            // The key is recorded in s_playerkeyPressed.
            if (m_x <= GLLib.Math_IntToFixedPoint(s_playerCanWallClimbLimitXMin + 14 + 20) && GLLib.WasKeyPressed(7)) {
                m_vx = -1;
                s_playerkeyPressed = 7;
                switchState(7);
                return;
            }
            if (m_x >= GLLib.Math_IntToFixedPoint(s_playerCanWallClimbLimitXMax - 14 - 20) && GLLib.WasKeyPressed(9)) {
                m_vx = 1;
                s_playerkeyPressed = 9;
                switchState(7);
                return;
            }
            // Any other key enters the climb state, which reads the recorded key.
            s_playerkeyPressed = GLLib.WasAnyKeyPressed();
            switchState(16);
        }
        // The slide emitter is kept when moving into state 16, so the trail continues into the
        // climb. That state's cleanup stops it.
        if (message == 3 && s_playerEmitter != -1 && m_iNextState != 16) {
            cGame.stopEmitter(s_playerEmitter);
            s_playerEmitter = -1;
        }
    }

    public void player_handleMessage_PLAYER_WALL_CLIMB(int message) {
        if (message == 0) {
            m_animationPlayer.SetAnim(35, -1);
            playerSetCameraForClimbState();
        }
        if (message == 1)
            playerUpdateWallClimb();
        if (message == 2 && testFlag(11))
            playerRenderTrail();
        if (message == 3) {
            if (s_playerEmitter != -1) {
                cGame.stopEmitter(s_playerEmitter);
                s_playerEmitter = -1;
            }
            cGame.stopSound(1);
        }
    }

    public void playerUpdateWallClimb() {
        playerSetCameraForClimbState();
        m_vx = 0;
        m_vy = 0;
        // Input groups are applied in order: diagonals, then horizontal keys overwrite m_vx, then
        // vertical keys overwrite m_vy.
        if (GLLib.IsKeyDown(9)) {
            m_vx = 1;
            m_vy = -1;
            m_direction = 0;
        } else if (GLLib.IsKeyDown(7)) {
            m_vx = -1;
            m_vy = -1;
            m_direction = 1;
        } else if (GLLib.IsKeyDown(15)) {
            m_vx = 1;
            m_vy = 1;
            m_direction = 0;
        } else if (GLLib.IsKeyDown(13)) {
            m_vx = -1;
            m_vy = 1;
            m_direction = 1;
        }
        if (GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12)) {
            m_vx = 1;
            m_direction = 0;
        } else if (GLLib.IsKeyDown(3) || GLLib.IsKeyDown(10)) {
            m_vx = -1;
            m_direction = 1;
        }
        if (GLLib.IsKeyDown(1) || GLLib.IsKeyDown(8)) {
            m_vy = -1;
        } else if (GLLib.IsKeyDown(2) || GLLib.IsKeyDown(14)) {
            m_vy = 1;
        }
        // Releasing both down keys ends the slide before its speed is applied.
        if (!GLLib.IsKeyDown(2) && !GLLib.IsKeyDown(14))
            unsetFlag(11);
        // Slide speed multiplier. It becomes 4 × WALL_CLIMB_SPEED_Y (380 px in fixed point), or 4
        // × 67 = 268 when moving diagonally. The top-limit clamp below only checks -1, so it never
        // stops a slide.
        if (testFlag(11))
            m_vy = 4;
        // This runs before the limit clamps. Holding toward a limit therefore stays in this state
        // with zero velocity rather than going idle.
        if (m_vx == 0 && m_vy == 0) {
            switchState(15);
            return;
        }
        if (s_playerEmitter != -1) {
            cGame.setEmitterAsset(s_playerEmitter, 8, GLLib.Math_FixedPointToInt(m_x));
            cGame.setEmitterAsset(s_playerEmitter, 9, GLLib.Math_FixedPointToInt(m_y));
        }
        if (GLLib.Math_Rand(0, 18) == 0) {
            int emitter = cGame.createEmitter(GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
            cGame.setEmitterAsset(emitter, 14, 16);
            cGame.setEmitterAsset(emitter, 3, 7);
            cGame.setEmitterAsset(emitter, 7, 2);
            cGame.setEmitterAsset(emitter, 18, 1);
            cGame.setEmitterAsset(emitter, 19, 2);
            cGame.setEmitterAsset(emitter, 10, 64);
            cGame.setEmitterAsset(emitter, 11, 16);
            cGame.setEmitterAsset(emitter, 12, 20);
            cGame.setEmitterAsset(emitter, 13, 5);
            cGame.startEmitter(emitter);
        }
        // The exit checks must precede the clamps at 260–263, which zero m_vx inside the 14 px
        // margin. The 20 px extra lets a jump-off start before the clamp.
        if (m_x <= GLLib.Math_IntToFixedPoint(s_playerCanWallClimbLimitXMin + 14 + 20) && GLLib.WasKeyPressed(7)) {
            m_vx = -1;
            s_playerkeyPressed = 7;
            switchState(7);
            return;
        }
        if (m_x >= GLLib.Math_IntToFixedPoint(s_playerCanWallClimbLimitXMax - 14 - 20) && GLLib.WasKeyPressed(9)) {
            m_vx = 1;
            s_playerkeyPressed = 9;
            switchState(7);
            return;
        }
        if (m_x <= GLLib.Math_IntToFixedPoint(s_playerCanWallClimbLimitXMin + 14) && m_vx == -1)
            m_vx = 0;
        if (m_x >= GLLib.Math_IntToFixedPoint(s_playerCanWallClimbLimitXMax - 14) && m_vx == 1)
            m_vx = 0;
        // The climber stops 64 px below the top limit.
        if (m_y <= GLLib.Math_IntToFixedPoint(s_playerCanWallClimbLimitYMin + 64) && m_vy == -1)
            m_vy = 0;
        // 53/75 and 67/95 are both about 0.7. Diagonal motion therefore scales each axis by
        // roughly 1/√2 of the straight speed.
        if (m_vx != 0 && m_vy != 0) {
            m_vy *= WALL_CLIMB_DIAGONAL_SPEED_Y;
            m_vx *= WALL_CLIMB_DIAGONAL_SPEED_X;
        } else {
            m_vy *= WALL_CLIMB_SPEED_Y;
            m_vx *= WALL_CLIMB_SPEED_X;
        }
        if (testFlag(11))
            m_animationPlayer.SetAnim(34, 1);
        if (!testFlag(12) || testFlag(1)) {
            switchState(0);
            return;
        }
    }

    public void playerSetCameraForClimbState() {
        cGame.setCameraParam(2, 0, 3, 3);
        // The default camera mode is 3. Within 14 px of the left limit it is 8, and of the right
        // limit it is 7.
        if (m_x <= GLLib.Math_IntToFixedPoint(s_playerCanWallClimbLimitXMin + 14)) {
            cGame.setCameraParam(2, 0, 8, 3);
        } else if (m_x >= GLLib.Math_IntToFixedPoint(s_playerCanWallClimbLimitXMax - 14)) {
            cGame.setCameraParam(2, 0, 7, 3);
        }
    }

    public void player_handleMessage_PLAYER_PLATFORM_CLIMB(int message) {
        if (message == 0) {
            s_rpTrampolineY = 0;
            // The camera is left as it was when coming from state 35.
            if (m_iLastState != 35)
                cGame.setCameraParam(0, 0, 1, 1);
            m_animationPlayer.SetAnim(24, 1);
            m_vy = 0;
            m_vx = 0;
            unsetFlag(8);
            setFlag(1);
            cGame.startSound(1, 14, false, 0);
        }
        if (message == 1)
            playerUpdatePlatformClimb();
        if (message == 3)
            unsetFlag(8);
    }

    public void playerUpdatePlatformClimb() {
        setFlag(1);
        if (m_animationPlayer.IsAnimOver())
            switch (m_animationPlayer.GetAnim()) {
                case 24:
                    // Anim 24 plays in place. The body is then moved 28 px forward and 64 px up.
                    // The previous position is set to match, so no motion is seen across the jump.
                    m_x += (m_direction == 1 ? -1 : 1) * GLLib.Math_IntToFixedPoint(28);
                    m_y -= GLLib.Math_IntToFixedPoint(64);
                    m_prevX = m_x;
                    m_prevY = m_y;
                    m_animationPlayer.SetAnim(25, 1);
                    break;
                case 25:
                    switchState(0);
                    break;
            }
    }

    public void player_handleMessage_PLAYER_ROLL(int message) {
        if (message == 0) {
            cGame.setCameraParam(0, 0, 2, 1);
            m_animationPlayer.SetAnim(53, 1);
            entitySetTransform();
            entitySetSpeed();
        }
        if (message == 1)
            playerUpdateRoll();
    }

    public void playerUpdateRoll() {
        m_speed = ROLL_SPEED;
        if (m_isOnRope) {
            rpUpdatePositionFromRope();
            rpRun(m_vx);
            // While rolling on a rope, the node is pushed along by m_vx and pulled down by an
            // eighth of JUMP_GRAVITY each update.
            cGame.s_rpNodes[m_rpNode + 8] += m_vx;
            cGame.s_rpNodes[m_rpNode + 9] += JUMP_GRAVITY / 8;
            // The rope is released at its head when moving left and at its tail when moving right.
            if (m_isOnRope && (m_vx < 0 && rpHasRopeHeadBeenReached() || m_vx > 0 && rpHasRopeTailBeenReached())) {
                m_isOnRope = false;
                cGame.rpDeleteNode(m_rpNode);
                m_rpNode = -1;
                unsetFlag(7);
            }
        }
        if (!m_isOnRope && cGame.lvlCanEntityFall(this)) {
            m_animationPlayer.SetAnim(29, -1);
            unsetFlag(1);
            switchState(10);
            return;
        }
        // The roll continues while a down key is held or while crouched under a wall. A horizontal
        // key only re-aims it.
        if ((GLLib.IsKeyDown(14) || GLLib.IsKeyDown(2) || GLLib.IsKeyDown(13) || GLLib.IsKeyDown(15)) || s_is_crouched_under_wall) {
            if (GLLib.IsKeyDown(10) || GLLib.IsKeyDown(3) || GLLib.IsKeyDown(13) || GLLib.IsKeyDown(12) || GLLib.IsKeyDown(4) || GLLib.IsKeyDown(15)) {
                if (GLLib.IsKeyDown(10) || GLLib.IsKeyDown(3) || GLLib.IsKeyDown(13)) {
                    m_direction = 1;
                    m_animationPlayer.SetTransform(2);
                    m_vx = -m_speedX;
                    m_vy = -m_speedY;
                } else if (GLLib.IsKeyDown(12) || GLLib.IsKeyDown(4) || GLLib.IsKeyDown(15)) {
                    m_direction = 0;
                    m_animationPlayer.SetTransform(0);
                    m_vx = m_speedX;
                    m_vy = m_speedY;
                }
                m_animationPlayer.SetAnim(53, 1);
            } else {
                if (GLLib.IsKeyDown(14)) {
                    s_playerkeyPressed = 14;
                } else if (GLLib.IsKeyDown(2)) {
                    s_playerkeyPressed = 2;
                }
                switchState(17);
            }
        } else {
            switchState(0);
        }
    }

    public void player_handleMessage_ENTITY_HURT(int message) {
        if (message == 0) {
            cGame.startSound(1, 4, false, 5);
            cGame.setCameraParam(0, 0, 1, 1);
            m_vy = 0;
            // Flag 24 gives triple knockback (3 × 150 px). Flags 27 and 26 pop the player straight
            // up instead. Flag 27 is cleared here and flag 26 on exit.
            if (testFlag(24)) {
                unsetFlag(24);
                m_speed = ENTITY_HURT_START_SPEED * 3;
            } else if (testFlag(27)) {
                entityResetSpeed();
                m_vy = ENTITY_HURT_VY;
                m_vx = 0;
                unsetFlag(27);
            } else if (testFlag(26)) {
                entityResetSpeed();
                m_vy = ENTITY_HURT_VY;
                m_vx = 0;
            } else {
                m_speed = ENTITY_HURT_START_SPEED;
            }
            unsetFlag(10);
            unsetFlag(9);
            unsetFlag(1);
            unsetFlag(7);
            m_animationPlayer.SetAnim(50, 1);
            // On a moving platform there is no knockback.
            if (cGame.s_mpPlatform != -1) {
                setFlag(1);
                m_speed = 0;
                m_vx = 0;
            }
        }
        if (message == 1) {
            // If the animation has switched to the weapon pose or to anim 192, the hurt animation
            // is restored.
            if (m_animationPlayer.GetAnim() == 0 + s_weapon || m_animationPlayer.GetAnim() == 192)
                m_animationPlayer.SetAnim(50, 1);
            if (m_isOnRope) {
                cGame.rpDeleteNode(m_rpNode);
                m_isOnRope = false;
            }
            if (m_iLastState == 19 && m_rpNode != -1 && s_hkHook != -1)
                cGame.rpDeleteRope(cGame.s_rpNodes[m_rpNode + 0]);
            // Knockback loses a quarter per update, for example 100 → 75 → 57 → 43. Integer
            // division stops the decay at values of 1 to 3.
            m_speed -= m_speed / 4;
            if (m_speed < 0)
                m_speed = 0;
            if (cGame.lvlCanEntityFall(this))
                unsetFlag(1);
            if (m_animationPlayer.IsAnimOver())
                switchState(0);
            if (m_iNextState != -1 && !testFlag(1)) {
                m_vy = 0;
                m_speed = 0;
                m_animationPlayer.SetAnim(29, -1);
                switchState(10);
            }
        }
        if (message == 3) {
            m_speed = RUN_SPEED;
            // Facing is taken from the sprite transform, where 2 means direction 1.
            if (m_animationPlayer.GetTransform() == 2) {
                m_direction = 1;
            } else {
                m_direction = 0;
            }
            // After being hurt, the player gets 1200 units on the invincibility timer.
            s_playerInvincibleTimer = 1200;
            unsetFlag(26);
        }
    }

    public void player_handleMessage_ENTITY_STUN(int message) {
        if (message == 0) {
            m_animationPlayer.SetAnim(51, 1);
            m_vx = 0;
            m_vy = 0;
            enterStun(this, 500);
        }
        if (message == 1)
            updateStun(this);
        if (message == 2)
            paintStun(this);
    }

    public void player_handleMessage_ENTITY_DIE(int message) {
        if (message == 0) {
            if (m_animationPlayer.GetAnim() != -1)
                if (!testFlag(1)) {
                    m_animationPlayer.SetAnim(31, 1);
                } else {
                    m_animationPlayer.SetAnim(52, 1);
                    entityResetSpeed();
                }
            cGame.s_game_player.unsetFlag(20);
            cGame.setCameraParam(0, 0, 0, 0);
            m_stunCounter = 0;
            cGame.stopHint(16);
            cGame.startSound(0, 20, false, 0);
            // A dying entity never keeps rising.
            if (m_vy < 0)
                m_vy = 0;
        }
        if (message == 1)
            playerUpdateDead();
        if (message == 2)
            paintDie(this);
        if (message == 3)
            unsetFlag(7);
    }

    public void playerUpdateDead() {
        updateDie(this);
        if (testFlag(1) && m_animationPlayer.GetAnim() != 52) {
            m_animationPlayer.SetAnim(52, 1);
            entityResetSpeed();
        }
        // m_stunCounter is zeroed on entry. Once it reaches 1000, the game leaves this state;
        // m_iNextState is cleared first.
        if (m_stunCounter >= 1000) {
            cGame.s_hudOldPlayerHP = -1;
            m_iNextState = -1;
            switchState(34);
            cGame.game_SwitchState(26);
            cGame.resetBullets();
            unsetFlag(7);
        }
    }

    public void player_handleMessage_PLAYER_ATTACK(int message) {
        if (message == 0) {
            if (s_weapon == 0) {
                // With no weapon set, it is derived from the current animation index. Values
                // outside 1–4 become 4.
                s_weapon = m_animationPlayer.GetAnim() - 0;
                if (s_weapon > 4 || s_weapon <= 0)
                    s_weapon = 4;
            }
            // Weapons 1 to 4 map to anims 58, 59, 61 and 62, skipping 60.
            m_animationPlayer.SetAnim(57 + ((s_weapon <= 2) ? s_weapon : (s_weapon + 1)), 1);
            entityResetSpeed();
            cGame.startSound(1, 10, false, 0);
        }
        if (message == 1)
            playerUpdateAttack();
        if (message == 3) {
            // Leaving the attack restores run speed.
            m_speed = RUN_SPEED;
            m_vx = 1;
        }
    }
}
