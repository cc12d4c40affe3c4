class cEntity {

    boolean s_isDead;
    public static int s_comboCounter;
    /**
     * Static, so one value is shared by every entity. It is set by the last Judge_Attack_Mode call
     * from any spider and read later by the rush, jump and attack handlers.
     */
    static int viperwolf_attack_type = 0;
    public static int s_weapon;
    /**
     * Shared scratch buffer, overwritten by every updateSpiderRect call. Read it before the next
     * call.
     */
    static int[] s_rect = new int[4];

    public int m_iNextState;
    public int m_iLastState;

    int m_accumulation;

    static int s_playerInvincibleTimer;

    /**
     * 0 moves and looks toward larger x and turns at m_data[2]; 1 moves toward smaller x and turns
     * at m_data[0].
     */
    int m_direction;

    int m_x;
    int m_y;

    int m_speedX;

    int m_rX0;
    int m_rY0;
    int m_rX1;
    int m_rY1;

    /**
     * [0] and [2] are the left and right patrol limits in pixels, compared with the integer x. [1]
     * and [3] give the band height used for detection. [4] is a millisecond countdown.
     */
    int[] m_data;
    int m_vx;
    int m_vy;

    int m_speed;
    GLLibPlayer m_animationPlayer = null;
    ASprite m_sprite;

    static final int SPIDER_NORMAL_SPEED = GLLib.Math_IntToFixedPoint(45);
    static final int SPIDER_RUSH_SPEED = GLLib.Math_IntToFixedPoint(120);
    static final int SPIDER_SLIDE_SPEED = GLLib.Math_IntToFixedPoint(90);
    static final int SPIDER_JUMP_SPEED = GLLib.Math_IntToFixedPoint(200);
    static final int SPIDER_JUMP_BACK_SPEED = GLLib.Math_IntToFixedPoint(200);
    static final int SPIDER_JUMP_HURT_SPEED = GLLib.Math_IntToFixedPoint(150);
    static final int SPIDER_DECELERATION = GLLib.Math_IntToFixedPoint(150);
    /**
     * Forward jumps are nearly flat (5 or 175 degrees). Jump-backs use 45 or 135 degrees;
     * direction 1 jumps back with the right angle, away from where it faces.
     */
    static final int SPIDER_JUMP_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(175);
    static final int SPIDER_JUMP_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(5);
    static final int SPIDER_JUMP_BACK_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(135);
    static final int SPIDER_JUMP_BACK_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(45);

    void updateSpiderRect() {
        if (s_isDead) {
            // A dead spider gets an empty rect so nothing can collide with it.
            s_rect[0] = s_rect[1] = s_rect[2] = s_rect[3] = 0;
            return;
        }

        int flags = 0;
        // Only transform 2 is passed on to GetFrameRect as flag 1; every other transform passes 0.
        if (m_animationPlayer.GetTransform() == 2) {
            flags = 1;
        }

        // rush and jump animations use a different collision frame
        if (m_animationPlayer.GetAnim() != 11 && m_animationPlayer.GetAnim() != 12 && m_animationPlayer.GetAnim() != 14) {
            m_sprite.GetFrameRect(s_rect, 1, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), flags);
        } else {
            m_sprite.GetFrameRect(s_rect, 6, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), flags);
        }
    }

    void spiderPaint() {
        if (s_isDead) {
            return;
        }

        spider_SendMessage(2);

        // highlight palette on the first frame of the attack animations
        if ((m_animationPlayer.GetAnim() == 4
                || m_animationPlayer.GetAnim() == 5
                || m_animationPlayer.GetAnim() == 6
                || m_animationPlayer.GetAnim() == 7)
                && m_animationPlayer.GetFrame() == 0) {
            m_sprite.SetCurrentPalette(1);
        }

        m_animationPlayer.SetPos(GLLib.Math_FixedPointToInt(m_x) - GLLibPlayer.Tileset_GetCameraX(3), GLLib.Math_FixedPointToInt(m_y) - GLLibPlayer.Tileset_GetCameraY(3));

        paintCommon();

        // restore palette
        m_sprite.SetCurrentPalette(0);

        final int ox = GLLibPlayer.Tileset_GetCameraX(3);
        final int oy = GLLibPlayer.Tileset_GetCameraY(3);
        final int x0 = m_rX0 - ox;
        final int y0 = m_rY0 - oy;
        final int x1 = m_rX1 - ox;
        final int y1 = m_rY1 - oy;

        // Full-screen clip so the outline is not cut off by any clip left from earlier drawing.
        GLLib.SetClip(0, 0, GLLib.GetScreenWidth(), GLLib.GetScreenHeight());

        // m_r* are world coordinates, hence the camera offset. Red while flag 4 is set, green
        // otherwise.
        if (testFlag(4)) {
            GLLib.SetColor(0xFF0000);
        } else {
            GLLib.SetColor(0x00FF00);
        }
        GLLib.DrawRect(x0, y0, x1 - x0, y1 - y0);
    }

    // messages: 0 = enter state, 1 = update, 2 = paint, 3 = exit state
    public void spider_handleMessage_ENTITY_IDLE(int message) {

        if (message == 0) {
            // idle time depends on the previous state
            if (m_iLastState == 6) {
                // After state 6 it waits 2 s and then turns. After state 5 it waits 4–6 s. A timer
                // of 0 leaves on the first update whose frame time is positive.
                m_data[4] = 2000;
            } else if (m_iLastState == 5) {
                m_data[4] = GLLib.Math_Rand(4000, 6000);
            } else {
                m_data[4] = 0;
            }

            entityResetSpeed();
            unsetFlag(0);
            // Anim 25 is left to finish; the update swaps in an idle anim once it ends.
            if (m_animationPlayer.GetAnim() != 25) {
                int seed = GLLib.Math_Rand(0, 3);
                m_animationPlayer.SetAnim(seed, -1);
            }

            setFlag(4);

            // Flag 9 is set when the hurt state exits, so the spider faces the player again on
            // return.
            if (testFlag(9)) {
                unsetFlag(9);
                if (!isPlayerFront()) {
                    spiderTurn();
                }
            }
        }

        if (message == 1) {
            if (m_animationPlayer.GetAnim() == 25) {
                if (m_animationPlayer.IsAnimOver()) {
                    int seed = GLLib.Math_Rand(0, 3);
                    m_animationPlayer.SetAnim(seed, -1);
                }
                return;
            }

            // A player on screen behind the spider cuts the wait short.
            if (cGame.comIsOnScreen(m_rX0, m_rY0, m_rX1, m_rY1) && !isPlayerFront()) {
                spiderTurn();
                switchState(5);
                return;
            }

            m_data[4] -= GLLib.s_game_frameDT;
            if (m_data[4] < 0) {
                m_data[4] = 0;
                if (m_iLastState == 6) {
                    spiderTurn();
                }
                switchState(5);
            }
        }
    }

    public void spider_handleMessage_ENTITY_CINEMATIC(int message) {
        if (message == 0) {
            enterCinematic(this);
        }
        if (message == 1) {
            updateCinematic(this);
        }
        if (message == 3) {
            exitCinematic(this);
        }
    }

    public void spider_handleMessage_ENTITY_HURT(int message) {
        if (message == 0) {
            if (m_vy != 0) {
                m_animationPlayer.SetAnim(8, -1);
            } else {
                // Grounded hits play once, with anim 4 offset by the combo counter. Airborne hits
                // loop anim 8.
                m_animationPlayer.SetAnim(4 + s_comboCounter, 1);
            }
            entityResetSpeed();
            // Knockback only when flag 1 is clear or the spider is moving vertically. Flag 8 marks
            // it until flag 1 is set again.
            if (!testFlag(1) || m_vy != 0) {
                int angle = m_direction == 1 ? SPIDER_JUMP_BACK_ANGLE_RIGHT : SPIDER_JUMP_BACK_ANGLE_LEFT;
                entitySetJump(angle, SPIDER_JUMP_HURT_SPEED);
                setFlag(8);
            }

            cGame.s_game_player.unsetFlag(15);
            // Releases a player still held in grab anim 192 from SPIDER_ATTACK.
            if (cGame.s_game_player.m_animationPlayer.GetAnim() == 192) {
                cGame.s_game_player.m_animationPlayer.SetAnim(s_weapon, -1);
            }
        }
        if (message == 1) {
            if (testFlag(8)) {
                if (testFlag(1)) {
                    unsetFlag(8);
                }
            } else if (m_animationPlayer.IsAnimOver() || m_animationPlayer.GetAnim() == 8 && m_vy == 0) {
                switchState(0);
            }
        }

        if (message == 3) {
            setFlag(9);
        }
    }

    public void spider_handleMessage_ENTITY_STUN(int message) {
        if (message == 0) {
            entityResetSpeed();
            enterStun(this, 500);
            if (!testFlag(1)) {
                int angle = m_direction == 1 ? SPIDER_JUMP_BACK_ANGLE_RIGHT : SPIDER_JUMP_BACK_ANGLE_LEFT;
                entitySetJump(angle, SPIDER_JUMP_HURT_SPEED);
                setFlag(8);
            }

        }
        if (message == 1) {
            if (testFlag(8)) {
                // After a knockback, landing returns straight to state 0 without running
                // updateStun.
                if (testFlag(1)) {
                    unsetFlag(8);
                    switchState(0);
                }
            } else {
                updateStun(this);
            }
        }

        if (message == 2) {
            paintStun(this);
        }
    }

    public void spider_handleMessage_ENTITY_DIE(int message) {
        if (message == 0) {

            m_animationPlayer.SetAnim(9, 1);
            if (!isPlayerFront()) {
                spiderTurn();
            }
            // Turns to face the player first, then moves at the negated jump-back speed.
            entitySetSpeed(-SPIDER_JUMP_BACK_SPEED);
            setFlag(0);

            enterDie(this);

            cGame.s_game_player.unsetFlag(15);
            cGame.startSound(1, -1, false, 0);
            if (cGame.s_game_player.m_animationPlayer.GetAnim() == 192) {
                cGame.s_game_player.m_animationPlayer.SetAnim(s_weapon, -1);
            }
        }

        if (message == 1) {
            if (cGame.lvlCanEntityFall(this)) {
                unsetFlag(1);
            }
            if (m_animationPlayer.GetAnim() == 9) {
                // Anim 9 plays once, then anim 10 with the spider stopped. updateDie starts only
                // after anim 10 ends.
                if (m_animationPlayer.IsAnimOver()) {
                    m_animationPlayer.SetAnim(10, 1);
                    entityResetSpeed();
                }
                return;
            }

            if (m_animationPlayer.GetAnim() == 10) {
                if (m_animationPlayer.IsAnimOver()) {
                    updateDie(this);
                }
            }
        }

        if (message == 2) {
            paintDie(this);
        }

        if (message == 3) {
            exitDie(this);
            // Flag 1 is cleared while the level lets the body fall, so it is set again here on
            // exit.
            setFlag(1);
        }
    }

    public void spider_handleMessage_SPIDER_PATROL(int message) {
        if (message == 0) {
            m_animationPlayer.SetAnim(3, -1);
            entitySetTransform();
            entitySetSpeed(SPIDER_NORMAL_SPEED);
            m_data[4] = GLLib.Math_Rand(4000, 6000);

            // Turn at once if the spider starts outside its limits facing further out.
            if (GLLib.Math_FixedPointToInt(m_x) < m_data[0] && m_direction == 1 || GLLib.Math_FixedPointToInt(m_x) > m_data[2] && m_direction == 0) {
                spiderTurn();
            }
        }

        if (message == 1) {

            if (spiderIsPlayerDetected()) {
                Judge_Attack_Mode();
                if (viperwolf_attack_type == 1) {
                    switchState(7);
                } else if (viperwolf_attack_type == 2) {
                    switchState(6);
                } else if (viperwolf_attack_type == 3) {
                    switchState(11);
                }
            }

            m_data[4] -= GLLib.s_game_frameDT;
            if (m_data[4] < 0) {
                m_data[4] = 0;
                switchState(0);
            }

            if (m_direction == 0) {
                if (GLLib.Math_FixedPointToInt(m_x) >= m_data[2]) {
                    spiderTurn();
                }
            } else {
                if (GLLib.Math_FixedPointToInt(m_x) <= m_data[0]) {
                    spiderTurn();
                }
            }
        }
    }

    void spiderTurn() {
        entityTurn();
        entitySetSpeed();
    }

    boolean spiderIsPlayerDetected() {
        final int w = GLLib.GetScreenWidth();
        // Zone one screen width ahead of the spider, reaching up twice the patrol band above its
        // feet. A 240-wide screen and a band of 40 give a 240×80 box.
        final int h = (m_data[3] - m_data[1]) * 2;
        final int vz_x0 = (GLLib.Math_FixedPointToInt(m_x) + (m_direction == 0 ? 0 : -w));
        final int vz_y0 = (GLLib.Math_FixedPointToInt(m_y) - h);
        final int vz_x1 = (GLLib.Math_FixedPointToInt(m_x) + (m_direction == 0 ? w : 0));
        final int vz_y1 = (GLLib.Math_FixedPointToInt(m_y));
        boolean collision = cGame.comRectIntersectRect(cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY0, cGame.s_game_player.m_rX1 - cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY1 - cGame.s_game_player.m_rY0, vz_x0, vz_y0, vz_x1 - vz_x0, vz_y1 - vz_y0);
        return collision;
    }

    void Judge_Attack_Mode() {
        int player_center_x = (cGame.s_game_player.m_rX1 + cGame.s_game_player.m_rX0) >> 1;
        int player_center_y = (cGame.s_game_player.m_rY1 + cGame.s_game_player.m_rY0) >> 1;
        int wolf_center_y = (m_rY1 + m_rY0) >> 1;
        // Squared distance from the spider's x and its rect's vertical centre to the player's rect
        // centre. 22500 is 150 squared, so under 150 px picks attack type 1.
        int dis = (GLLib.Math_FixedPointToInt(m_x) - player_center_x) * (GLLib.Math_FixedPointToInt(m_x) - player_center_x) + (wolf_center_y - player_center_y) * (wolf_center_y - player_center_y);
        // judge attack mode
        // if player is very close to wolf
        if (dis < 22500) {
            viperwolf_attack_type = 1;
        } else // player is not close to wolf
        {
            int attack_seed = GLLib.Math_Rand(0, 10);
            // Values below 8 pick type 2 (state 6); the rest pick type 3 (state 11).
            if (attack_seed < 8) {
                viperwolf_attack_type = 2;
            } else {
                viperwolf_attack_type = 3;
            }
        }
    }

    public void spider_handleMessage_SPIDER_RUSH(int message) {
        if (message == 0) {
            m_speed = SPIDER_RUSH_SPEED;
            m_speedX = 1;
            m_animationPlayer.SetAnim(12, -1);
            // Coming from state 10, the spider turns toward the player before rushing.
            if (m_iLastState == 10 && !isPlayerFront()) {
                spiderTurn();
            }
            entitySetTransform();
            entitySetSpeed();
        }

        if (message == 1) {
            if (!spiderIsPlayerDetected()) {
                switchState(0);
            }

            // Anim 11 is the wind-up set by spiderPrepareAttack. State 7 follows once its 800 ms
            // run out.
            if (m_animationPlayer.GetAnim() == 11) {
                m_data[4] -= GLLib.s_game_frameDT;
                if (m_data[4] < 0) {
                    m_data[4] = 0;
                    switchState(7);
                }
                return;
            }

            if (m_direction == 0) {
                if (GLLib.Math_FixedPointToInt(m_x) >= m_data[2]) {
                    spiderPrepareAttack();
                }
            } else {
                if (GLLib.Math_FixedPointToInt(m_x) <= m_data[0]) {
                    spiderPrepareAttack();
                }
            }
            // Wind-up starts at the zone edge or within 100 px of the player.
            if (entityGetPlayerDist() <= 100) {
                spiderPrepareAttack();
            }
        }
    }

    void spiderPrepareAttack() {
        // Type 3 goes to state 8 at once with anim 16. Otherwise the spider stays in the rush
        // state for the wind-up.
        if (viperwolf_attack_type == 3) {
            m_data[4] = 800;
            entityResetSpeed();
            m_animationPlayer.SetAnim(16, -1);
            switchState(8);
        } else {
            m_data[4] = 800;
            entityResetSpeed();
            m_animationPlayer.SetAnim(11, -1);
        }
    }

    public void spider_handleMessage_SPIDER_JUMP(int message) {
        if (message == 0) {
            entityResetSpeed();
            m_animationPlayer.SetAnim(14, 1);
            unsetFlag(4);
        }

        if (message == 1) {
            if (m_animationPlayer.GetAnim() == 14) {
                boolean collision = cGame.comRectIntersectRect(cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY0, cGame.s_game_player.m_rX1 - cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY1 - cGame.s_game_player.m_rY0, m_rX0, m_rY0, m_rX1 - m_rX0, m_rY1 - m_rY0);
                if (collision) {
                    if (!isPlayerFront()) {
                        spiderTurn();
                    }
                    switchState(8);
                    return;
                }

                if (m_animationPlayer.IsAnimOver()) {
                    // Markers from the finished crouch give the launch point, so the jump starts
                    // where the animation left the body.
                    int[] markers = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
                    if (markers != null) {
                        m_x = GLLib.Math_IntToFixedPoint(markers[0]);
                        m_y = GLLib.Math_IntToFixedPoint(markers[1]);
                        m_animationPlayer.SetAnim(15, 1);

                        int angle = (m_direction == 1 ? SPIDER_JUMP_ANGLE_LEFT : SPIDER_JUMP_ANGLE_RIGHT);
                        entitySetJump(angle, SPIDER_JUMP_SPEED);

                        cGame.startSound(1, -1, false, 0);
                    }
                }
                return;
            }

            boolean collision = cGame.comRectIntersectRect(cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY0, cGame.s_game_player.m_rX1 - cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY1 - cGame.s_game_player.m_rY0, m_rX0, m_rY0, m_rX1 - m_rX0, m_rY1 - m_rY0);
            // A touch counts only while m_vx points toward the player, so brushing past from
            // behind does not grab or hurt.
            boolean front = (m_vx > 0 && (cGame.s_game_player.m_x - m_x) > 0) || (m_vx < 0 && (cGame.s_game_player.m_x - m_x) < 0);

            if (collision && front) {
                entityResetSpeed();
                // Places the spider half its own width past the player's rect on the side it came
                // from, feet on the player's bottom. Player rX1 = 100 and spider width 30 give px
                // = 115 when m_direction is 1.
                final int px = (m_direction == 1) ? (cGame.s_game_player.m_rX1 + ((m_rX1 - m_rX0) >> 1)) : (cGame.s_game_player.m_rX0 - ((m_rX1 - m_rX0) >> 1));
                final int py = (cGame.s_game_player.m_rY1);
                m_x = GLLib.Math_IntToFixedPoint(px);
                m_y = GLLib.Math_IntToFixedPoint(py);
                if (viperwolf_attack_type == 1) {
                    m_animationPlayer.SetAnim(16, 1);
                    switchState(8);
                    unsetFlag(0);
                } else {
                    cGame.s_game_player.addDamage(1);
                    cGame.s_game_player.switchState(2);
                    switchState(9);
                }

                return;
            }

            if (testFlag(1)) {
                entityResetSpeed();
                switchState(10);
                unsetFlag(0);
            }
        }
    }

    public void spider_handleMessage_SPIDER_ATTACK(int message) {
        if (message == 0) {
            // No grab while the player is in state 4 or 11.
            if (cGame.s_game_player.m_iCurrentState == 4 || cGame.s_game_player.m_iCurrentState == 11) {
                switchState(0);
                return;
            }

            final int dx = GLLib.Math_FixedPointToInt(cGame.s_game_player.m_x - m_x);
            final int dy = GLLib.Math_FixedPointToInt(cGame.s_game_player.m_y - m_y);
            final int distance = dx * dx + dy * dy;
            // 100 squared. Beyond 100 px nothing else is set up, but the update still runs.
            if (distance > 100 * 100) {
                return;
            }
            cGame.s_game_player.setFlag(15);

            if (viperwolf_attack_type == 1) {
                if (s_playerInvincibleTimer > 0) {
                    return;
                }

                // Only type 1 shows hint 16, 88 px above the player, and holds the player in anim
                // 192.
                cGame.startHint(16, -1, GLLib.Math_FixedPointToInt(cGame.s_game_player.m_x), GLLib.Math_FixedPointToInt(cGame.s_game_player.m_y) - 88, false);
                cGame.s_game_player.setAnim(192);
            }
        }
        if (message == 1) {

            if (cGame.s_game_player.m_iCurrentState == 4) {
                switchState(0);
                return;
            }

            // Presses of key 11 or 5 count toward breaking free. Two or more when the grab ends
            // let the player go unhurt.
            if (GLLib.WasKeyPressed(11) || GLLib.WasKeyPressed(5)) {
                m_accumulation++;
            }

            // The grab ends when the spider's anim ends, the player leaves anim 192, or the player
            // is invincible.
            if (m_animationPlayer.IsAnimOver() || cGame.s_game_player.m_animationPlayer.GetAnim() != 192 || s_playerInvincibleTimer > 0) {
                if (m_accumulation >= 2) {
                    switchState(9);
                    cGame.s_game_player.switchState(0);
                } else {
                    if (s_playerInvincibleTimer <= 0) {
                        cGame.s_game_player.addDamage(1);
                        cGame.s_game_player.switchState(2);
                    }
                    switchState(9);
                }
                cGame.s_game_player.unsetFlag(15);
                if (viperwolf_attack_type == 1) {
                    cGame.stopHint(16);
                }
            }

        }
        if (message == 3) {
            // Clears the player's flag 15 on every exit, including the early ones.
            cGame.s_game_player.unsetFlag(15);
        }
    }

    public void spider_handleMessage_SPIDER_JUMP_BACK(int message) {
        if (message == 0) {
            // A spider that entered through state 8 with two or more presses reels in anim 8.
            if (m_accumulation >= 2 && m_iLastState == 8) {
                m_animationPlayer.SetAnim(8, -1);
            } else {
                m_animationPlayer.SetAnim(0, 1);
            }
            if (m_accumulation != 0) {
                m_accumulation = 0;
            }

            final boolean outside_zone_left = GLLib.Math_FixedPointToInt(m_x) < m_data[0];
            final boolean outside_zone_right = GLLib.Math_FixedPointToInt(m_x) > m_data[2];

            int angle;
            // Inside the limits it jumps away from where it faces. Outside, it jumps back toward
            // the zone.
            if (!outside_zone_left && !outside_zone_right) {
                angle = (m_direction == 1 ? SPIDER_JUMP_BACK_ANGLE_RIGHT : SPIDER_JUMP_BACK_ANGLE_LEFT);
            } else {
                angle = outside_zone_left ? SPIDER_JUMP_BACK_ANGLE_RIGHT : SPIDER_JUMP_BACK_ANGLE_LEFT;
            }
            entitySetJump(angle, SPIDER_JUMP_BACK_SPEED);
        }
        if (message == 1) {
            if (testFlag(1)) {
                spiderTurn();
                switchState(5);
                unsetFlag(0);
            }
        }
    }

    public void spider_handleMessage_SPIDER_SLIDE(int message) {
        if (message == 0) {
            setFlag(4);
            m_animationPlayer.SetAnim(20, -1);
            entitySetTransform();
            entitySetSpeed(SPIDER_SLIDE_SPEED);
        }
        if (message == 1) {
            if (m_animationPlayer.GetAnim() == 20) {
                // Multiplying before dividing by 1000 keeps short frames from rounding to zero.
                // Slide speed 90 against a deceleration of 150 per second empties m_speed after
                // about 600 ms of frame time.
                m_speed -= SPIDER_DECELERATION * GLLib.s_game_frameDT / 1000;
                if (m_speed < 0) {
                    m_speed = 0;
                    m_animationPlayer.SetAnim(21, 1);
                }
                return;
            }

            if (m_animationPlayer.IsAnimOver()) {
                switchState(0);
            }
        }
    }

    public void spider_handleMessage_SPIDER_LONG_ATTACK(int message) {
        if (message == 0) {
            entityResetSpeed();
            m_animationPlayer.SetAnim(15, 1);
        }

        if (message == 1) {
            if (m_animationPlayer.GetAnim() == 15 && m_animationPlayer.IsAnimOver()) {
                entityResetSpeed();
                boolean collision = cGame.comRectIntersectRect(cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY0, cGame.s_game_player.m_rX1 - cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY1 - cGame.s_game_player.m_rY0, m_rX0, m_rY0, m_rX1 - m_rX0, m_rY1 - m_rY0);
                if (collision) {
                    // (m_rX0 - m_rX1) is minus the spider's width, so this works out like
                    // SPIDER_JUMP: at width 30 the shift is -15, and px lands 15 past the player's
                    // rX1 on that side. py takes the player's top, not its bottom.
                    final int px = (m_direction == 1) ? (cGame.s_game_player.m_rX1 - ((m_rX0 - m_rX1) >> 1)) : (cGame.s_game_player.m_rX0 + ((m_rX0 - m_rX1) >> 1));
                    final int py = (cGame.s_game_player.m_rY0);
                    m_x = GLLib.Math_IntToFixedPoint(px);
                    m_y = GLLib.Math_IntToFixedPoint(py);

                    cGame.s_game_player.addDamage(1);
                    cGame.s_game_player.switchState(2);
                    switchState(9);
                } else {
                    spiderTurn();
                    switchState(5);
                    unsetFlag(0);
                }
            }
        }
        // Leaving for state 2 starts a jump-back arc, using the same angle rule as
        // SPIDER_JUMP_BACK.
        if (message == 3 && m_iNextState == 2) {
            boolean outside_zone_left = GLLib.Math_FixedPointToInt(m_x) < m_data[0];
            boolean outside_zone_right = GLLib.Math_FixedPointToInt(m_x) > m_data[2];

            int angle;
            if (!outside_zone_left && !outside_zone_right) {
                angle = (m_direction == 1 ? SPIDER_JUMP_BACK_ANGLE_RIGHT : SPIDER_JUMP_BACK_ANGLE_LEFT);
            } else {
                angle = outside_zone_left ? SPIDER_JUMP_BACK_ANGLE_RIGHT : SPIDER_JUMP_BACK_ANGLE_LEFT;
            }
            entitySetJump(angle, SPIDER_JUMP_BACK_SPEED);
        }
    }
}
