class cEntity {

    /**
     * All speeds are in GLLib fixed point. Values derived by division are truncated toward zero.
     */
    public static final int RUN_SPEED = GLLib.Math_IntToFixedPoint(160);
    //Player jump
    public static final int JUMP_WALL_HANG_IMPULSION_VX = GLLib.Math_IntToFixedPoint(200);
    public static final int JUMP_WALL_HANG_IMPULSION_VY = -GLLib.Math_IntToFixedPoint(270);

    public static final int JUMP_STATIC_IMPULSION_VX = GLLib.Math_IntToFixedPoint(200);
    public static final int JUMP_STATIC_IMPULSION_VY = -GLLib.Math_IntToFixedPoint(310);
    public static final int JUMP_STATIC_IMPULSION_ONLY_VY = -GLLib.Math_IntToFixedPoint(330);
    /**
     * Three quarters of the standing jump's horizontal impulse, in fixed point.
     */
    public static final int JUMP_SMALL_IMPULSION_VX = JUMP_STATIC_IMPULSION_VX * 3 / 4;
    /**
     * 11/14 of the standing jump's upward impulse. For example, 310 whole units gives about 243.6.
     */
    public static final int JUMP_SMALL_IMPULSION_VY = JUMP_STATIC_IMPULSION_VY * 11 / 14;
    public static final int JUMP_SMALL_IMPULSION_ONLY_VY = JUMP_STATIC_IMPULSION_ONLY_VY * 5 / 8;
    public static final int JUMP_GRAVITY = GLLib.Math_IntToFixedPoint(750);
    public static final int AIR_CONTROL_SPEED = GLLib.Math_IntToFixedPoint(360);
    /**
     * One third of the standing jump's horizontal impulse, used when the jump follows a slide
     * (state 18).
     */
    public static final int SLIDE_SMALL_IMPULSION_VX = JUMP_STATIC_IMPULSION_VX / 3;
    public static final int SLIDE_SMALL_IMPULSION_VY = JUMP_STATIC_IMPULSION_VY / 2;
    public static final int SLIDE_SMALL_IMPULSION_ONLY_VY = JUMP_STATIC_IMPULSION_ONLY_VY / 2;

    public static int s_player_runing_timer;
    public static int s_playerkeyPressed;
    static int s_rpTrampolineY;
    public static final int JUMP_ROOF_IMPULSION_VX = GLLib.Math_IntToFixedPoint(230);
    public static final int JUMP_ROOF_IMPULSION_VY = -GLLib.Math_IntToFixedPoint(50);
    static final int PLAYER_JUMP_BACK_SPEED = GLLib.Math_IntToFixedPoint(200);
    static final int PLAYER_JUMP_BACK_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(135);
    static final int PLAYER_JUMP_BACK_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(45);
    public int m_iLastState;
    public int m_iNextState;
    public static int s_playerFallHeight;
    public static int s_wallClimbCounter = 0;
    public static boolean s_PlayerJumpFight = false;
    static int s_rpTrampolineState;
    public static int s_weapon;
    int m_direction;
    int m_prevX;
    int m_prevY;
    int m_x;
    int m_y;
    int m_speedX;
    boolean m_isOnRope;
    int m_trigger;
    int m_node;
    int m_rpNode;
    int m_rpRope;
    int m_old_vx;
    int m_old_vy;
    int m_vx;
    int m_vy;
    int m_speed;
    GLLibPlayer m_animationPlayer = null;

    public void player_update_jump() {
        rpUpdatePositionFromRope();
        if (m_animationPlayer.GetAnim() != 32) {
            if (hkHandleHookThrow() == true) {
                return;
            }
        }

        // s_wallClimbCounter counts down in frame time, which the /1000 in air control treats as
        // milliseconds. It is set to 750 when a running jump starts.
        s_wallClimbCounter -= GLLib.s_game_frameDT;

        if (m_animationPlayer.GetAnim() == 16) {
            // Grab a wall only when coming from a state other than 15 or 16, or once
            // s_wallClimbCounter has run out. This stops an immediate re-grab right after leaving
            // a wall.
            if (testFlag(12) != false && ((m_iLastState != 15 && m_iLastState != 16) || s_wallClimbCounter <= 0)) {
                switchState(15);
                return;
            }

            if (m_vy > 0) {
                m_animationPlayer.SetAnim(17, 1);
            }
        }

        if (m_vy != 0 && m_animationPlayer.GetAnim() != 32 && m_animationPlayer.GetAnim() != 14 && m_animationPlayer.GetAnim() != 16 && m_animationPlayer.GetAnim() != 15 && m_animationPlayer.GetAnim() != 133) {
            if (GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12) || GLLib.IsKeyDown(9)) {
                // Multiplying before dividing keeps precision. At a 20 ms frame, m_vx changes by
                // 360 * 20 / 1000, which is 7.2 in fixed point per frame.
                m_vx += AIR_CONTROL_SPEED * GLLib.s_game_frameDT / 1000;
                m_animationPlayer.SetTransform(0);
                m_direction = 0;
            }

            if (GLLib.IsKeyDown(3) || GLLib.IsKeyDown(10) || GLLib.IsKeyDown(7)) {
                m_vx -= AIR_CONTROL_SPEED * GLLib.s_game_frameDT / 1000;
                m_animationPlayer.SetTransform(2);
                m_direction = 1;
            }
        }

        if ((GLLib.IsKeyDown(5) || GLLib.IsKeyDown(11))
                && (m_animationPlayer.GetAnim() == 16 || m_animationPlayer.GetAnim() == 15)
                && s_weapon == 4) {

            // The wall grab is tested again here so that it takes priority over starting the air
            // attack.
            if (testFlag(12) != false && ((m_iLastState != 15 && m_iLastState != 16) || s_wallClimbCounter <= 0)) {
                switchState(15);
                return;
            }

            m_animationPlayer.SetAnim(211, 1);
            s_PlayerJumpFight = true;
        }

        if (testFlag(12) != false && ((m_iLastState != 15 && m_iLastState != 16) || s_wallClimbCounter <= 0)) {
            switchState(15);
            return;
        }

        // landing after a fall from too high
        if ((m_animationPlayer.GetAnim() == 10 || m_animationPlayer.GetAnim() == 11 || m_animationPlayer.GetAnim() == 12 || m_animationPlayer.GetAnim() == 134 || m_animationPlayer.GetAnim() == 17 || m_animationPlayer.GetAnim() == 211) && m_vy >= 0 && GLLib.Math_FixedPointToInt(s_playerFallHeight) >= 150) {
            m_animationPlayer.SetAnim(29, -1);
            switchState(10);
            return;
        }

        if (m_animationPlayer.IsAnimOver()) {
            switch (m_animationPlayer.GetAnim()) {
                case 15:
                    m_animationPlayer.SetAnim(16, 1);
                    break;

                case 9:
                case 14:
                case 32:
                case 133:
                    // Keep the animation id now, because SetAnim below replaces it and the rope
                    // release at the end still needs it.
                    int anim = m_animationPlayer.GetAnim();
                    unsetFlag(14);
                    m_node = -1;
                    if (m_animationPlayer.GetAnim() == 32 || m_animationPlayer.GetAnim() == 133) {
                        if (m_direction == 1) {
                            m_animationPlayer.SetTransform(2);
                        } else {
                            m_animationPlayer.SetTransform(0);
                        }
                        // Leaving a wall hang or roof hang shifts the body 14 units toward the
                        // facing side. The previous position is synced so the shift is not seen as
                        // motion from the old spot.
                        m_x += ((m_direction == 1) ? -1 : 1) * GLLib.Math_IntToFixedPoint(14);
                        m_prevX = m_x;
                        m_prevY = m_y;
                        unsetFlag(9);
                        unsetFlag(7);
                        setFlag(0);
                    }
                    m_trigger = -1;
                    if (m_animationPlayer.GetAnim() != 32 && m_animationPlayer.GetAnim() != 133) {
                        if (s_playerkeyPressed != -1 && GLLib.IsKeyDown(s_playerkeyPressed)) {
                            // This multiplies rather than assigns, so m_vx acts as a direction
                            // factor here. A zero stays zero and leads to the vertical-only jump
                            // in the else branch below, and its sign picks left or right.
                            m_vx *= JUMP_STATIC_IMPULSION_VX;
                        } else {
                            if (m_iLastState != 18) {
                                m_vx *= JUMP_SMALL_IMPULSION_VX;
                            } else {
                                m_vx *= SLIDE_SMALL_IMPULSION_VX;
                            }
                            setFlag(13);
                        }
                    } else if (m_animationPlayer.GetAnim() == 133) {
                        m_vx *= JUMP_ROOF_IMPULSION_VX;
                    } else {
                        m_vx *= JUMP_WALL_HANG_IMPULSION_VX;
                    }

                    // A zero m_vx means no horizontal direction was given, so only the vertical
                    // impulse or the trampoline bounce applies.
                    if (m_vx != 0) {

                        if (m_animationPlayer.GetAnim() != 32 && m_animationPlayer.GetAnim() != 133) {
                            if (s_playerkeyPressed != -1 && GLLib.IsKeyDown(s_playerkeyPressed)) {
                                m_vy = JUMP_STATIC_IMPULSION_VY;
                            } else {
                                if (m_iLastState != 18) {
                                    m_vy = JUMP_SMALL_IMPULSION_VY;
                                } else {
                                    m_vy = SLIDE_SMALL_IMPULSION_VY;
                                }
                                setFlag(13);
                            }
                        } else if (m_animationPlayer.GetAnim() == 133) {
                            m_vy = JUMP_ROOF_IMPULSION_VY;
                        } else {
                            m_vy = JUMP_WALL_HANG_IMPULSION_VY;
                        }

                        if (m_animationPlayer.GetAnim() == 133) {
                            m_animationPlayer.SetAnim(134, 1);
                        } else {
                            m_animationPlayer.SetAnim(15, 1);
                        }
                    } else {
                        if (s_rpTrampolineState > 1 && m_rpNode != -1) {
                            // trampoline bounce: the further from the rope's centre, the weaker
                            int rope, p1, p2, p1_x, p2_x;
                            rope = cGame.s_rpNodes[m_rpNode + 0];
                            p1 = cGame.s_rpRopes[rope + 10];
                            p2 = cGame.s_rpRopes[rope + 11];
                            p1_x = cGame.s_rpNodes[p1 + 4];
                            p2_x = cGame.s_rpNodes[p2 + 4];

                            int x;
                            // x is half the rope's span, and m_vx becomes the node's distance from
                            // the rope's centre. The percentage test below divides by x, so the
                            // two end points must be at least 2 apart or it divides by zero.
                            x = (p2_x - p1_x) / 2;
                            m_vx = (((p1_x + x) - cGame.s_rpNodes[m_rpNode + 4]) < 0) ? -((p1_x + x) - cGame.s_rpNodes[m_rpNode + 4]) : ((p1_x + x) - cGame.s_rpNodes[m_rpNode + 4]);

                            // Landing within 40% of the half-span counts as the centre. For
                            // example, with a span of 200, x is 100. A node 30 from the centre
                            // gives 30 and full strength. A node 60 away is kept and scales the
                            // bounce by (100 - 60) / 100 = 0.4.
                            if ((m_vx * 100 / x) < 40) {
                                m_vx = 0;
                            }
                            // The value is negative upward, so this ensures the bounce starts at
                            // least as strong as a standing vertical jump.
                            if (s_rpTrampolineY > JUMP_STATIC_IMPULSION_ONLY_VY) {
                                s_rpTrampolineY = JUMP_STATIC_IMPULSION_ONLY_VY;
                            }
                            s_rpTrampolineY -= GLLib.Math_IntToFixedPoint(cGame.s_rpRopes[rope + 6]);
                            // This is a fixed-point product: the ratio is in fixed point, so the
                            // shift that follows is needed to bring the result back to one scale.
                            s_rpTrampolineY *= GLLib.Math_IntToFixedPoint(x - m_vx) / x;
                            s_rpTrampolineY >>= GLLibConfig.math_fixedPointBase;
                            // A bounce weaker than half a standing jump either ends the bouncing
                            // (coming from state 11) or restarts at full strength.
                            if (s_rpTrampolineY > (JUMP_STATIC_IMPULSION_ONLY_VY / 2)) {

                                if (m_iLastState == 11) {
                                    switchState(0);
                                    return;
                                } else {
                                    s_rpTrampolineY = JUMP_STATIC_IMPULSION_ONLY_VY;
                                }
                            }

                            // The upward speed is capped by a rope value times 32 in fixed point.
                            // The comparison is "less than" because upward is negative.
                            int limit = -GLLib.Math_IntToFixedPoint(cGame.s_rpRopes[rope + 7] * 2 * 16);
                            if (s_rpTrampolineY < limit) {
                                s_rpTrampolineY = limit;
                            }
                            m_vy = s_rpTrampolineY;

                        } else if (s_playerkeyPressed != -1 && GLLib.IsKeyDown(s_playerkeyPressed)) {
                            m_vy = JUMP_STATIC_IMPULSION_ONLY_VY;
                        } else {
                            if (m_iLastState != 18) {
                                m_vy = JUMP_SMALL_IMPULSION_ONLY_VY;
                            } else {
                                m_vy = SLIDE_SMALL_IMPULSION_ONLY_VY;
                            }
                            setFlag(13);
                        }
                        m_animationPlayer.SetAnim(10, 1);
                    }

                    if (m_isOnRope && (anim == 9 || anim == 14)) {
                        m_isOnRope = false;
                        cGame.rpDeleteNode(m_rpNode);
                        m_rpNode = -1;
                    }

                    s_playerkeyPressed = -1;

                    unsetFlag(1);
                    unsetFlag(7);
                    setFlag(0);
                    break;
                case 10:
                case 11:
                case 12:
                case 16:
                case 17:
                case 134:
                case 211:
                    if (m_animationPlayer.GetAnim() == 10 && m_vy > 0) {
                        m_animationPlayer.SetAnim(11, 1);
                    }

                    if (testFlag(1) != false) {
                        if (cGame.lvlIsSlipperyTile(this)) {
                            switchState(18);
                        } else if (((GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12)) && m_direction == 0) || ((GLLib.IsKeyDown(3) || GLLib.IsKeyDown(10)) && m_direction == 1)) {
                            switchState(5);
                        } else {
                            s_playerkeyPressed = GLLib.WasAnyKeyPressed();
                            if (playerTestJump()) {
                                return;
                            }
                            switchState(11);
                            return;
                        }

                    }
                    break;
                default:
                    break;
            }
        } else {
            if (m_isOnRope) {
                rpUpdatePositionFromRope();
                // While on a rope, the player's weight is pushed into the rope node as one eighth
                // of the jump gravity per frame.
                cGame.s_rpNodes[m_rpNode + 9] += JUMP_GRAVITY / 8;
            } else {
                if (m_animationPlayer.GetAnim() == 12 || m_animationPlayer.GetAnim() == 10 || m_animationPlayer.GetAnim() == 11 || m_animationPlayer.GetAnim() == 16 || m_animationPlayer.GetAnim() == 134 || m_animationPlayer.GetAnim() == 17 || m_animationPlayer.GetAnim() == 211) {
                    if (m_animationPlayer.GetAnim() == 10 && m_vy > 0) {
                        m_animationPlayer.SetAnim(11, 1);
                    }
                    if (testFlag(1) != false) {
                        if (cGame.lvlIsSlipperyTile(this)) {
                            switchState(18);
                        } else if (((GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12)) && m_direction == 0) || ((GLLib.IsKeyDown(3) || GLLib.IsKeyDown(10)) && m_direction == 1)) {
                            switchState(5);
                        } else {
                            s_playerkeyPressed = GLLib.WasAnyKeyPressed();
                            if (playerTestJump()) {
                                return;
                            }
                            switchState(11);
                            return;
                        }
                    }
                }
            }
        }
        // While falling, the camera is switched to the snap mode used for falls.
        if (s_playerFallHeight > 0 && m_iLastState != 41) {
            cGame.setCameraSnapMode(1, 2);
        }
    }

    /**
     * Message 0 sets up the state, 1 runs each frame and 3 tears it down.
     */
    public void player_handleMessage_PLAYER_JUMP_BACK(int message) {

        if (message == 0) {

            int angle;
            // The jump-back angle depends only on the facing. Direction 1 uses 45 degrees and
            // direction 0 uses 135 degrees.
            angle = (m_direction == 1) ? PLAYER_JUMP_BACK_ANGLE_RIGHT : PLAYER_JUMP_BACK_ANGLE_LEFT;
            this.entitySetJump(angle, PLAYER_JUMP_BACK_SPEED);

            m_animationPlayer.SetAnim(29, -1);
        }

        if (message == 1) {
            if (testFlag(1) != false) {
                s_playerkeyPressed = GLLib.WasAnyKeyPressed();
                if (playerTestJump()) {
                    return;
                }
                switchState(11);
            }
        }

        if (message == 3) {
            // Velocity is cleared on leaving so that the jump-back impulse does not carry into the
            // next state.
            m_vx = 0;
            m_vy = 0;
            m_speed = RUN_SPEED;
        }
    }

    public void player_handleMessage_PLAYER_RUNNING_JUMP(int message) {
        if (message == 0) {
            cGame.s_rpPlayerJumpX = cGame.s_game_player.m_x;

            cGame.setCameraParam(0, 0, 2, 0);

            unsetFlag(8);
            unsetFlag(9);
            s_PlayerJumpFight = false;

            // Coming from state 21, the flags are still cleared, but the sound, counters and
            // take-off animation are skipped.
            if (m_iLastState == 21) {
                return;
            }

            cGame.startSound(1, 14, false, 0);
            s_playerFallHeight = 0;
            s_wallClimbCounter = 750;

            // Jumping while moving against the facing plays the turn animation (5) first.
            if ((m_direction == 1 && m_vx > 0) || (m_direction == 0 && m_vx < 0)) {
                m_animationPlayer.SetAnim(5, 1);
                setFlag(7);
            } else {
                if (m_direction == 1) {
                    m_animationPlayer.SetTransform(2);
                } else {
                    m_animationPlayer.SetTransform(0);
                }
                // Animation 18 is left running instead of being replaced by the take-off.
                if (m_animationPlayer.GetAnim() != 18) {
                    m_animationPlayer.SetAnim(14, 1);
                }
            }
            unsetFlag(0);
        }

        if (message == 1) {
            this.player_update_running_jump();
        }

        if (message == 3) {
            s_PlayerJumpFight = false;
        }
    }

    public void playerResetRunningSpeed() {
        entitySetSpeed();
    }

    public void player_update_running_jump() {
        if (hkHandleHookThrow() == true) {
            return;
        }

        s_wallClimbCounter -= GLLib.s_game_frameDT;

        if (m_animationPlayer.GetAnim() == 17 || m_animationPlayer.GetAnim() == 16 || m_animationPlayer.GetAnim() == 15 || m_animationPlayer.GetAnim() == 211) {

            if (testFlag(12) != false && ((m_iLastState != 15 && m_iLastState != 16) || s_wallClimbCounter <= 0)) {
                switchState(15);
                return;
            }

            if (m_animationPlayer.GetAnim() != 15 && GLLib.Math_FixedPointToInt(s_playerFallHeight) >= 150) {
                m_animationPlayer.SetAnim(30, -1);
                switchState(10);
                return;
            }
        }

        if ((GLLib.IsKeyDown(5) || GLLib.IsKeyDown(11))
                && (m_animationPlayer.GetAnim() == 16 || m_animationPlayer.GetAnim() == 15)
                && s_weapon == 4) {

            if (testFlag(12) != false && ((m_iLastState != 15 && m_iLastState != 16) || s_wallClimbCounter <= 0)) {
                switchState(15);
                return;
            }

            m_animationPlayer.SetAnim(211, 1);
            s_PlayerJumpFight = true;
        }

        // Animations 17 and 211 end early on ground contact instead of waiting for the animation
        // to finish.
        if (m_animationPlayer.IsAnimOver() || ((m_animationPlayer.GetAnim() == 17 || m_animationPlayer.GetAnim() == 211) && testFlag(1) != false)) {

            switch (m_animationPlayer.GetAnim()) {
                case 15:
                    m_animationPlayer.SetAnim(16, 1);
                    break;
                case 16:
                case 17:
                case 211:
                    if (s_playerFallHeight > 0) {
                        cGame.setCameraSnapMode(1, 2);
                    }

                    // Only animation 16 changes to the falling animation here. 17 and 211 keep
                    // playing until they are handled on ground contact.
                    if (m_animationPlayer.GetAnim() == 16 && m_vy > (m_old_vy / 2)) {
                        m_animationPlayer.SetAnim(17, 1);
                    }

                    if (testFlag(1) != false) {
                        if (cGame.lvlIsSlipperyTile(this)) {
                            switchState(18);
                        } else if (((m_direction == 0) && (GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12)))
                                || ((m_direction == 1) && (GLLib.IsKeyDown(10) || GLLib.IsKeyDown(3)))) {

                            playerResetRunningSpeed();
                            switchState(5);
                        } else {
                            s_playerkeyPressed = GLLib.WasAnyKeyPressed();
                            if (playerTestJump()) {
                                return;
                            }
                            switchState(11);
                        }
                    }
                    break;

                case 5:
                    // Toggles between 0 and 1. Animation 5 is the turn played when jumping against
                    // the current motion, so the facing flips before the jump itself.
                    m_direction = (m_direction + 1) & 1;
                    if (m_direction == 1) {
                        m_animationPlayer.SetTransform(2);
                    } else {
                        m_animationPlayer.SetTransform(0);
                    }
                    m_animationPlayer.SetAnim(14, 1);
                    unsetFlag(7);
                    break;

                case 14:
                    if (m_isOnRope) {
                        m_isOnRope = false;
                        cGame.rpDeleteNode(m_rpNode);
                        m_rpNode = -1;
                        unsetFlag(1);
                    }
                    unsetFlag(14);
                    m_node = -1;
                    m_animationPlayer.SetAnim(15, 1);

                    m_old_vx = m_vx;

                    m_vx = (m_direction == 0) ? JUMP_STATIC_IMPULSION_VX : -JUMP_STATIC_IMPULSION_VX;
                    m_vy = JUMP_STATIC_IMPULSION_VY;
                    // Doubling lets the 16 to 17 test compare m_vy against m_old_vy / 2, which is
                    // the take-off speed. Once gravity makes m_vy less negative than that, the
                    // falling animation starts.
                    m_old_vy = m_vy * 2;

                    m_trigger = -1;
                    unsetFlag(1);
                    break;

            }
        } else {
            if (m_isOnRope) {
                rpUpdatePositionFromRope();
                // The node may already be gone, so it is checked before the rope is loaded.
                if (m_rpNode != -1) {
                    cGame.s_rpNodes[m_rpNode + 9] += JUMP_GRAVITY / 8;
                }
            }
        }
        if (m_animationPlayer.GetAnim() != 14 && m_animationPlayer.GetAnim() != 5) {
            unsetFlag(7);
            setFlag(0);
        }
    }

    public void player_handleMessage_PLAYER_RUN(int message) {
        if (message == 0) {
            s_rpTrampolineY = 0;
            s_rpTrampolineState = 0;

            if (testFlag(14) != false && m_node != -1) {
                playerApplySwingCamera();
            } else {
                cGame.setCameraParam(0x00, 0, 2, 1);
            }

            s_player_runing_timer = 0;
            s_playerFallHeight = 0;
            unsetFlag(7);
            setFlag(1);

            m_speed = RUN_SPEED;

            m_speedX = m_speed;

            if (m_direction == 0) {
                m_animationPlayer.SetTransform(0);
            } else {
                m_animationPlayer.SetTransform(2);
            }

            // Only entries from states 0, 7 or 6 reset the facing and speed, and state 6 never
            // turns around.
            if (m_iLastState == 0 || m_iLastState == 7 || m_iLastState == 6) {

                if (m_iLastState != 6 && this.player_isReturnMoveNeeded()) {
                    m_direction ^= 1;
                }

                entitySetTransform();

                entitySetSpeed();
            }

            m_animationPlayer.SetAnim(7, 1);

            if (m_isOnRope) {
                this.setFlag(7);
            }
        }

        if (message == 1) {
            this.playerUpdateRun();
        }

        if (message == 3) {
            m_speed = RUN_SPEED;
            // Flag 1 stays set only when the next state is 0 or 6.
            if (m_iNextState != 0 && m_iNextState != 6) {
                unsetFlag(1);

            }

            // Leaving the run into state 10 or 12 releases the rope node.
            if (m_isOnRope && (m_iNextState == 10 || m_iNextState == 12)) {
                m_isOnRope = false;
                cGame.rpDeleteNode(m_rpNode);
                m_rpRope = cGame.s_rpNodes[m_rpNode + 0];
                m_rpNode = -1;
                unsetFlag(7);

            }
        }
    }

    /**
     * This is true when the key opposite the facing is held or was just released, while no key
     * toward the facing is held.
     */
    public boolean player_isReturnMoveNeeded() {
        if ((m_direction == 0
                && (GLLib.IsKeyDown(3) || GLLib.WasKeyReleased(3) || GLLib.IsKeyDown(10) || GLLib.WasKeyReleased(10)) && (!GLLib.IsKeyDown(4) && !GLLib.IsKeyDown(12)))
                || (m_direction == 1
                && (GLLib.IsKeyDown(4) || GLLib.WasKeyReleased(4) || GLLib.IsKeyDown(12) || GLLib.WasKeyReleased(12)) && (!GLLib.IsKeyDown(3) && !GLLib.IsKeyDown(10)))) {
            return true;
        }
        return false;
    }
}
