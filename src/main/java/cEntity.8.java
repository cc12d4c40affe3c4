class cEntity {
    public static final int RUN_SPEED = GLLib.Math_IntToFixedPoint(160);
    public static final int JUMP_GRAVITY = GLLib.Math_IntToFixedPoint(750);
    public static final int AIR_CONTROL_SPEED = GLLib.Math_IntToFixedPoint(360);
    public static final int PLAYER_TURN_DECELERATION = GLLib.Math_IntToFixedPoint(700);
    public static final int PLAYER_TURN_DECELERATION_SLOW = GLLib.Math_IntToFixedPoint(800);
    public static final int PLAYER_STOP_DECELERATION_FACTOR = GLLib.Math_IntToFixedPoint(512);
    public static int s_player_runing_timer;
    public static int s_playerkeyPressed;
    static int s_playerSlideFactor;
    public int m_iLastState;
    public int m_iNextState;
    public static int s_playerFallHeight;
    static int s_rpTrampolineState;
    static int s_rpTrampolineY;
    public static int s_playerTargetPosX;
    public static int s_playerTargetPosY;
    public static boolean s_playerWeaponWasChanged;
    public static int s_weapon;
    public static cEntity s_targetEntity;
    int m_direction; // direction
    int m_prevX;
    int m_x; // position
    int m_y; // position
    boolean m_isOnRope;
    int m_collision; // collision flag
    int m_node;
    int m_rpNode;
    int m_rpRope;
    int m_vx;
    int m_vy;
    int m_speed;
    GLLibPlayer m_animationPlayer = null;

    public boolean playerIsRunJumpDetected() {
        // A press along the facing direction jumps: state 7 from braking, state 9 otherwise. A
        // press against it (the else branch) reverses m_vx instead.
        if ((GLLib.WasKeyPressed(1) || GLLib.WasKeyPressed(8)) || (GLLib.WasKeyPressed(9) && m_direction == 0)
                || (GLLib.WasKeyPressed(7) && m_direction == 1)) {
            unsetFlag(9);

            if (m_animationPlayer.GetAnim() == 8) {

                m_vx = 0;
                // Player hold left or right direction so use that!
                if (GLLib.WasKeyPressed(8)) {
                    m_vx = 0;
                } else if ((GLLib.WasKeyPressed(9) && m_direction == 0)) {
                    m_vx = 1;
                } else if ((GLLib.WasKeyPressed(7) && m_direction == 1)) {
                    m_vx = -1;
                }
                switchState(7);
            } else {
                // Jump in a direction
                if (GLLib.WasKeyPressed(10) || GLLib.WasKeyPressed(3)) {
                    m_vx = -1;
                }

                if (GLLib.WasKeyPressed(12) || GLLib.WasKeyPressed(4)) {
                    m_vx = 1;
                }

                switchState(9);
            }
            return true;
        } else {
            if (GLLib.WasKeyPressed(7) && m_direction == 0 || GLLib.WasKeyPressed(9) && m_direction == 1) {
                unsetFlag(9);
                // Reverses the current motion. If m_vx was 0, the held key picks the new sign.
                m_vx = -m_vx;
                if (m_vx == 0) {
                    if (GLLib.WasKeyPressed(9)) {
                        m_vx = 1;
                    } else if (GLLib.WasKeyPressed(7)) {
                        m_vx = -1;
                    }
                }
                switchState(9);
                return true;
            }
        }
        return false;
    }

    public boolean rpHandleEndOfRope() {

        // A zero m_vx tests both ends. Returns false only when a fall has been started, and
        // callers must return at once in that case. Every other path returns true, including a
        // blocked next tile, where the entity stays on the rope.
        if (m_vx <= 0 && rpHasRopeHeadBeenReached() || m_vx >= 0 && rpHasRopeTailBeenReached()) {
            // Move the entity (or start to fall without rope)
            int rope = cGame.s_rpNodes[m_rpNode + 0];
            int head = cGame.s_rpRopes[rope + 10];
            int tail = cGame.s_rpRopes[rope + 11];
            int cell = cGame.s_rpRopes[rope + 0];
            if (m_vx < 0) {
                m_y = cGame.s_rpNodes[head + 5];
            } else if (m_vx > 0) {
                m_y = cGame.s_rpNodes[tail + 5];
            }

            // Raises or lowers the snapped end position by the grid cell's value minus 2,
            // converted to fixed point. A cell value of 2 adds nothing.
            m_y += GLLib.Math_IntToFixedPoint((cGame.s_rpGrid[cell + 1] - 2));

            updateEntityRect(this);

            // The entity leaves the rope only when the tile in its facing direction is free. It
            // falls if nothing is below, otherwise it runs on the ground.
            if (m_direction == 1 && ((m_collision & 4) == 0)
                    || m_direction == 0 && ((m_collision & 8) == 0)) {
                // Next tile is not blocked, proceed with the movement
                if (cGame.lvlCanEntityFall(this)) {
                    // Fall now
                    m_animationPlayer.SetAnim(29, -1);
                    switchState(10);
                    return false;
                } else {
                    // Start running again
                    m_isOnRope = false;
                    // Node and rope indices go back to -1 and flag 7 is cleared, so later code
                    // sees the entity as off the rope.
                    cGame.rpDeleteNode(m_rpNode);
                    m_rpNode = -1;
                    m_rpRope = -1;
                    unsetFlag(7);
                }
            }
            return true;
        }
        return true;
    }

    public void playerUpdateRun() {

        // Move the entity with the rope
        if (m_isOnRope) {
            if (cGame.s_rpNodes[m_rpNode + 2] < 0) {
                // Rope node has released from the rope, fall!
                m_animationPlayer.SetAnim(29, -1);
                switchState(10);
                return;
            }

            int prev = cGame.s_rpNodes[m_rpNode + 1];
            int next = cGame.s_rpNodes[m_rpNode + 2];

            rpUpdatePositionFromRope();
            if (m_direction == 1 && ((m_collision & 4) == 0)
                    || m_direction == 0 && ((m_collision & 8) == 0)) {
                // Next tile is not blocked, proceed with the movement
                rpRun(m_vx);
            }

            // Add the speed value to the intended player position
            cGame.s_rpNodes[m_rpNode + 8] += m_vx;

            // Add a little bit of gravity
            int graviation = JUMP_GRAVITY;
            // A fixed eighth of JUMP_GRAVITY is added each call; unlike the decelerations it is
            // not scaled by frame time.
            cGame.s_rpNodes[m_rpNode + 9] += graviation / 8;

            if (m_isOnRope && !rpHandleEndOfRope()) {
                return;
            }
        }

        unsetFlag(8);

        if (!m_isOnRope && cGame.lvlCanEntityFall(this)) {
            int savingState = playerFallSavingDetect();
            if (savingState != -1) {
                switchState(savingState);
                m_vx = 0;
                return;
            } else {
                // Normal fall path
                m_animationPlayer.SetAnim(29, -1);
                unsetFlag(1);
                switchState(10);
                return;
            }
        }

        // Change direction?
        if (player_isReturnMoveNeeded()) {
            // Need to swap direction before moving!
            switchState(6);
            return;
        }

        // Jump?
        if (playerIsRunJumpDetected()) {
            // Stored for the state the jump switched to, as playerTestJump reads this value.
            s_playerkeyPressed = GLLib.WasAnyKeyPressed();
            return;
        }

        // Run -> Stand
        if (m_animationPlayer.GetAnim() == 7) {

            // Check if next tile is blocked?
            if (cGame.lvlEntityRunningIntoAWall(this)) {

                setFlag(8);
                unsetFlag(1);

                // Push the player back by one tile and resolve the collision
                if (m_direction == 0) {
                    // The entity is moved 16 units against its facing direction before the
                    // collision is resolved on that side.
                    m_x += GLLib.Math_IntToFixedPoint(16);
                    cGame.lvlCollisionGoLeft(this);
                } else {
                    m_x -= GLLib.Math_IntToFixedPoint(16);
                    cGame.lvlCollisionGoRight(this);
                }
                m_prevX = m_x; // when entity blocked, interpolated prevX won't be valid

                switchState(12);
                return;
            }

            // After 400 units of running, releasing the run keys plays braking animation 8.
            // Shorter runs go straight to idle.
            if (s_player_runing_timer >= 400) {

                // Do not prepare braking if user is holding the run key
                if (m_direction == 0 && !GLLib.IsKeyDown(4) && !GLLib.WasKeyReleased(4) && !GLLib.IsKeyDown(12)
                        && !GLLib.WasKeyReleased(12) || m_direction == 1 && !GLLib.IsKeyDown(3)
                                && !GLLib.WasKeyReleased(3) && !GLLib.IsKeyDown(10) && !GLLib.WasKeyReleased(10)) {
                    // Stop running
                    m_animationPlayer.SetAnim(8, 1);
                }
            } else if (!GLLib.IsKeyDown(4) && !GLLib.IsKeyDown(12) && !GLLib.IsKeyDown(3)
                    && !GLLib.IsKeyDown(10)) {
                // Normal Stand -- idle
                switchState(0);
                return;
            }
        }

        // Roll?
        if (m_animationPlayer.GetAnim() != 47
                && m_animationPlayer.GetAnim() != 46
                && (GLLib.IsKeyDown(14) || GLLib.IsKeyDown(2))) {

            if (GLLib.IsKeyDown(14)) {
                s_playerkeyPressed = 14;
            } else {
                s_playerkeyPressed = 2;
            }

            // A short run rolls at once: state 19 on a rope of type 1, state 22 elsewhere. A long
            // run plays animation 46 first, and its end is handled below.
            if (s_player_runing_timer < 400) {
                if (m_isOnRope && (cGame.s_rpRopes[(cGame.s_rpNodes[m_rpNode + 0]) + 3] == 1)) {
                    // Keys are reset so the rope state does not see this press again.
                    GLLib.ResetKey();
                    switchState(19);
                } else {
                    switchState(22);
                }
            } else {
                m_animationPlayer.SetAnim(46, 1);
            }
            return;
        }

        // Slide braking
        if (m_animationPlayer.GetAnim() == 8) {
            // The factor is a rate per 1000 units of frame time. A frame time of 50 removes
            // 50/1000 of the factor.
            m_speed -= (PLAYER_STOP_DECELERATION_FACTOR * GLLib.s_game_frameDT) / 1000;
            // Anything at or below one fifth of RUN_SPEED snaps to zero, so braking ends instead
            // of creeping.
            if (m_speed <= RUN_SPEED / 5) {
                m_speed = 0;
            }
            if (m_isOnRope) {
                // On the rope m_vx carries the signed braking speed, because the rope node is
                // moved by m_vx.
                m_vx = (m_vx < 0 ? -1 : 1) * m_speed;
            }
            // Unless when player press on a direction to run instead of
            // break!
            if ((GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12)) && m_direction == 0 || (GLLib.IsKeyDown(3)
                    || GLLib.IsKeyDown(10)) && m_direction == 1) {
                m_speed = RUN_SPEED;
                m_vx = 1;
                m_animationPlayer.SetAnim(7, 1);
            }
        }

        // Animation is ended?
        if (m_animationPlayer.IsAnimOver()) {
            if (m_animationPlayer.GetAnim() == 47
                    || m_animationPlayer.GetAnim() == 46) {

                if (m_isOnRope && (cGame.s_rpRopes[(cGame.s_rpNodes[m_rpNode + 0]) + 3] == 1)) {
                    // Synchronize Key for the next state to catch
                    GLLib.ResetKey();
                    switchState(19);
                } else {
                    switchState(17);
                }
                return;
            }

            // Switch back to idle if no button is pressed
            if (!GLLib.IsKeyDown(4) && !GLLib.IsKeyDown(3) && !GLLib.IsKeyDown(10)
                    && !GLLib.IsKeyDown(12)) {
                // Normal Stand -- idle
                switchState(0);
                return;
            }

            // Speed reached zero while braking but a run key is still held, so the run restarts at
            // full speed.
            if (m_speed == 0) {
                m_speed = RUN_SPEED;
                m_vx = 1;
            }
            m_animationPlayer.SetAnim(7, 1);
        }

        // Update running timer
        if (m_animationPlayer.GetAnim() == 7) {
            // The timer grows only while run animation 7 plays. Entering idle sets it back to 0.
            s_player_runing_timer += GLLib.s_game_frameDT;
        }

        // Run along the newly set speed and direction
        entitySetSpeed();
    }

    public void player_handleMessage_PLAYER_RUN_TURN(int message) {
        if (message == 0) {
            if (testFlag(14) && m_node != -1) {
                playerApplySwingCamera();
            } else {
                cGame.setCameraParam(0, 0, 1, 1);
            }
            // Speed is zeroed on entry, so the update flips direction as soon as turn animation 5
            // ends, with no deceleration wait. Message 3 restores RUN_SPEED on the way out.
            m_speed = 0;

            // Entered while braking (animation 8), the turn happens at once: direction flips here
            // and turn-out animation 6 plays. Otherwise animation 5 plays first and the flip waits
            // for the update.
            if (m_animationPlayer.GetAnim() == 8) {
                {
                    m_direction ^= 1;
                    entitySetSpeed();
                }

                m_animationPlayer.SetAnim(6, 1);

                // Avoid restarting the animation if it is already running.
            } else if (m_animationPlayer.GetAnim() != 5) {
                m_animationPlayer.SetAnim(5, 1);
            }

            if (m_isOnRope) {
                setFlag(7);
            }
        }

        if (message == 1) {
            player_update_run_turn();
        }
        if (message == 3) {
            m_speed = RUN_SPEED;
        }
    }

    public void player_update_run_turn() {
        // Move the entity with the rope
        if (m_isOnRope) {
            if (cGame.s_rpNodes[m_rpNode + 2] < 0) {
                // Rope node has released from the rope, fall!
                m_animationPlayer.SetAnim(29, -1);
                switchState(10);
                return;
            }

            rpUpdatePositionFromRope();
            if (m_direction == 1 && ((m_collision & 4) == 0)
                    || m_direction == 0 && ((m_collision & 8) == 0)) {
                // Next tile is not blocked, proceed with the movement
                rpRun(m_vx);
            }

            // Add the speed value to the intended player position
            cGame.s_rpNodes[m_rpNode + 8] += m_vx;

            // Add a little bit of gravity
            int graviation = JUMP_GRAVITY;
            cGame.s_rpNodes[m_rpNode + 9] += graviation / 8;

            // If the rope update left m_isOnRope false, the entity falls instead of finishing the
            // turn.
            if (!m_isOnRope) {
                // Released from the rope, fall!
                m_animationPlayer.SetAnim(29, -1);
                switchState(10);
                return;
            } else if (!rpHandleEndOfRope()) {
                return;
            }
        }

        // Jump?
        if (playerIsRunJumpDetected()) {
            return;
        }

        if (m_animationPlayer.GetAnim() == 5 || m_animationPlayer.GetAnim() == 8) {
            // Short runs lose speed at 800 per 1000 time units, longer runs at 700. Speed is
            // clamped at 0 so the flip test below can fire.
            if (s_player_runing_timer < 400) {
                m_speed -= (PLAYER_TURN_DECELERATION_SLOW * GLLib.s_game_frameDT) / 1000;
            } else {
                m_speed -= (PLAYER_TURN_DECELERATION * GLLib.s_game_frameDT) / 1000;
            }
            if (m_speed < 0) {
                m_speed = 0;
            }
        }

        // Switch back direction
        if (m_animationPlayer.IsAnimOver()) {
            // Entity is ready to change direction
            if ((m_animationPlayer.GetAnim() == 5 || m_animationPlayer.GetAnim() == 8)
                    && m_speed <= 0) {
                {
                    m_direction ^= 1;
                    entitySetSpeed(RUN_SPEED);
                }
                m_animationPlayer.SetAnim(6, 1);
            } // Finished transition to running
            else if (m_animationPlayer.GetAnim() == 6) {
                switchState(5);
                return;
            }
        }
    }

    public void player_handleMessage_ENTITY_IDLE(int message) {
        if (message == 0) {

            s_rpTrampolineY = 0;
            s_rpTrampolineState = 0;

            // Coming from state 19 with a valid rope node: stay attached to the rope
            if (m_iLastState == 19 && m_rpRope != -1 && m_rpNode != -1 && cGame.s_rpRopes[m_rpRope + 3] != 10) {
                m_isOnRope = true;
            }

            s_playerSlideFactor = 0;

            // Camera
            // -------------------------------------------------------------

            if (testFlag(14) && m_node != -1) {
                playerApplySwingCamera();
            } else if (m_iLastState == 11) {
                cGame.setCameraParam(0, 0, 0, 1);
            } else if (m_iLastState == 14) {
                cGame.setCameraParam(0, 0, 0, 1);
            } else {
                cGame.setCameraParam(0, 2000, 0, 1);
            }

            // -------------------------------------------------------------

            m_animationPlayer.SetAnim(0 + s_weapon, -1);
            m_vx = m_vy = 0;

            // Player was interrupted on the rope?
            if (m_isOnRope) {
                // Flag 7 mirrors m_isOnRope on entry.
                setFlag(7);

            } else {
                unsetFlag(7);
            }

            setFlag(1);
            s_player_runing_timer = 0;

            // Clear the fall height
            s_playerFallHeight = 0;
        }

        if (message == 1) {
            playerUpdateStand();
        }

        if (message == 3) {

            // Flag 1, set on entry, stays set only when the next state is 5 or 2.
            if (m_iNextState != 5 && m_iNextState != 2) {
                unsetFlag(1);
            }

            // Cancel rope holding
            if (m_isOnRope) {
                // Leaving for state 10 or 12 drops the rope node. Other states keep the entity
                // attached.
                if (m_iNextState == 10 || m_iNextState == 12) {
                    m_isOnRope = false;
                    cGame.rpDeleteNode(m_rpNode);
                    m_rpNode = -1;
                }
            }
        }
    }

    /**
     * Reads the key stored by the stand update. Keys 7 and 9 give -1 and +1, and keys 1 and 8 take
     * their sign from the key held with them. If both signs match, the +1 test runs last and wins.
     */
    public boolean playerTestJump() {
        if (s_playerkeyPressed == 1 || s_playerkeyPressed == 7 || s_playerkeyPressed == 9
                || s_playerkeyPressed == 8) {
            m_vx = 0;
            if (s_playerkeyPressed == 1 || s_playerkeyPressed == 8) {
                m_vx = 0;
            }

            if (s_playerkeyPressed == 7 || s_playerkeyPressed == 1 && GLLib.IsKeyDown(3)
                    || s_playerkeyPressed == 8 && GLLib.IsKeyDown(10)) {
                m_vx = -1;
            }

            if (s_playerkeyPressed == 9 || s_playerkeyPressed == 1 && GLLib.IsKeyDown(4)
                    || s_playerkeyPressed == 8 && GLLib.IsKeyDown(12)) {
                m_vx = 1;
            }

            switchState(7);
            return true;
        }
        return false;
    }

    public void playerUpdateStand() {
        if (m_isOnRope) {
            int prevY = m_y;
            rpUpdatePositionFromRope();

            // Add a little bit of gravity
            int graviation = JUMP_GRAVITY;
            cGame.s_rpNodes[m_rpNode + 9] += graviation / 8;

            rpHandleBreakableRope(prevY);
        }

        // Follow the target entity
        if (s_weapon == 2 && s_targetEntity != null && s_targetEntity.m_type == 26) {

            s_playerTargetPosX = s_targetEntity.m_x;
            s_playerTargetPosY = GLLib.Math_IntToFixedPoint((s_targetEntity.m_rY0 + s_targetEntity.m_rY1) / 2);
        }

        if (s_playerWeaponWasChanged) {
            m_animationPlayer.SetAnim(0 + s_weapon, -1);
        }

        if (testFlag(25) && (GLLib.WasKeyPressed(11) || GLLib.WasKeyPressed(5))) {
            switchState(48);
            return;
        }

        // Entity can fall?
        if (!m_isOnRope && cGame.lvlCanEntityFall(this)) {
            int savingState = playerFallSavingDetect();
            if (savingState != -1) {
                switchState(savingState);
                m_vx = 0;
                return;
            } else {
                // Normal fall path
                m_animationPlayer.SetAnim(29, -1);
                unsetFlag(1);
                s_playerFallHeight = 0;
                switchState(10);
                return;
            }
        }

        // Store the last keys
        s_playerkeyPressed = GLLib.WasAnyKeyPressed();

        if (GLLib.WasKeyPressed(13)) {
            // -1 clears the key stored just above before the roll starts.
            s_playerkeyPressed = -1;
            m_direction = 1;
            m_animationPlayer.SetTransform(2);
            switchState(22);
            return;
        }

        if (GLLib.WasKeyPressed(15)) {
            s_playerkeyPressed = -1;
            m_direction = 0;
            m_animationPlayer.SetTransform(0);
            switchState(22);
            return;
        }

        if (GLLib.IsKeyDown(14) || GLLib.IsKeyDown(2)) {

            // On a rope, this key does something only when the rope type is 1. Otherwise it is
            // ignored and the stand update ends.
            if (m_isOnRope) {
                if ((cGame.s_rpRopes[(cGame.s_rpNodes[m_rpNode + 0]) + 3] == 1)) {
                    switchState(19);

                    // Synchronize Key for the next state to catch
                    GLLib.ResetKey();
                }
                return;
            }

            if (GLLib.IsKeyDown(14)) {
                s_playerkeyPressed = 14;
            } else {
                s_playerkeyPressed = 2;
            }

            if (GLLib.WasKeyPressed(10) || GLLib.WasKeyPressed(3)) {
                m_direction = 1;
                m_animationPlayer.SetTransform(2);
                switchState(22);
            } else if (GLLib.WasKeyPressed(12) || GLLib.WasKeyPressed(4)) {
                m_direction = 0;
                m_animationPlayer.SetTransform(0);
                switchState(22);
            } else if (cGame.lvlIsOnNoBlockedRoof(this) && m_iLastState != 11 && m_iLastState != 41) {
                switchState(44);
            } else {
                switchState(17);
            }
        } else if (!playerTestJump()) {
            // A key just pressed against the facing direction turns the player around
            if ((GLLib.s_keyState[4] == 1 || GLLib.s_keyState[12] == 1) && m_direction == 1
                    || (GLLib.s_keyState[3] == 1 || GLLib.s_keyState[10] == 1) && m_direction == 0) {
                m_direction ^= 1;
                if (m_direction == 0) {
                    m_animationPlayer.SetTransform(0);
                } else {
                    m_animationPlayer.SetTransform(2);
                }
            } else if ((GLLib.s_keyState[4] > 0 || GLLib.s_keyState[12] > 0) && m_direction == 0
                    || (GLLib.s_keyState[3] > 0 || GLLib.s_keyState[10] > 0) && m_direction == 1
                    || (GLLib.s_keyState[4] > 2 || GLLib.s_keyState[12] > 2)
                    || (GLLib.s_keyState[3] > 2 || GLLib.s_keyState[10] > 2)) {

                unsetFlag(9);

                switchState(5);
            }

            // The camera offset follows the facing direction, except while cResult
            // s_IsPlayer_On_MP is set.
            if (!cGame.s_IsPlayer_On_MP) {
                if (m_direction == 0) {
                    cGame.setCameraParam(0, 0, 7, 1);
                } else {
                    cGame.setCameraParam(0, 0, 8, 1);
                }
            }
        }
        return;
    }

    public void player_handleMessage_PLAYER_FALL(int message) {
        if (message == 0) {
            unsetFlag(1);

            unsetFlag(14);
            setFlag(0);
            m_node = -1;

            s_playerSlideFactor = 0;

            // Coming from jump states 7 or 9, the height gathered during the jump keeps counting
            // toward the fall.
            if (m_iLastState != 7 && m_iLastState != 9) {
                s_playerFallHeight = 0;
            }

            m_animationPlayer.SetAnim(29, -1);
            s_playerkeyPressed = -1;

            // Camera
            if (m_iLastState == 41) {
                cGame.setCameraParam(9, 0, 0, 2);
            } else {
                cGame.setCameraParam(6, 0, 1, 2);
            }
        }

        if (message == 1) {
            player_update_fall();
        }

        if (message == 2) {
            // Draw the trail effect on long falls
            if (GLLib.Math_FixedPointToInt(s_playerFallHeight) >= 150) {
                playerRenderTrail();
            }
        }
    }

    public void player_update_fall() {
        // Falling past the height of tile layer 3 switches to state 4.
        int h = GLLibPlayer.Tileset_GetLayerHeight(3);
        if (GLLib.Math_FixedPointToInt(m_y) > h) {
            // Fell below the layer
            switchState(4);
            return;
        }

        // Can throw the hook?
        if (hkHandleHookThrow()) {
            return;
        }

        if (testFlag(12)) {
            switchState(15);
            return;
        }

        // Air control
        if (m_vx != 0) {
            // Air control only slows horizontal motion. It moves m_vx toward zero and clamps at
            // zero, so it never reverses the jump. Nothing happens when m_vx is already 0.
            if ((GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12) || GLLib.IsKeyDown(9)) && m_direction == 1) {
                m_vx += (AIR_CONTROL_SPEED * GLLib.s_game_frameDT) / 1000;
                if (m_vx > 0) {
                    m_vx = 0;
                }
            }
            if ((GLLib.IsKeyDown(3) || GLLib.IsKeyDown(10) || GLLib.IsKeyDown(7)) && m_direction == 0) {
                m_vx -= (AIR_CONTROL_SPEED * GLLib.s_game_frameDT) / 1000;
                if (m_vx < 0) {
                    m_vx = 0;
                }
            }
        }

        // Landing
        if (testFlag(1) && (m_animationPlayer.GetAnim() == 29 || m_animationPlayer.GetAnim() == 30
                || m_animationPlayer.GetAnim() == 54 || m_animationPlayer.GetAnim() == 53
                || m_animationPlayer.GetAnim() == 0)) {

            // Height minus 150 at or below 120 means a fall of at most 270 units. Such a landing
            // on a slippery tile goes to state 18; higher falls ignore the slippery tile.
            if (GLLib.Math_FixedPointToInt(s_playerFallHeight) - 150 <= 120) {
                if (cGame.lvlIsSlipperyTile(this)) {
                    switchState(18);
                    return;
                }
            }

            // Player pressing on a run key? Run!
            if (GLLib.Math_FixedPointToInt(s_playerFallHeight) <= 150 && ((GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12))
                    && m_direction == 0 || (GLLib.IsKeyDown(3) || GLLib.IsKeyDown(10)) && m_direction == 1)) {
                m_speed = RUN_SPEED;
                playerResetRunningSpeed();

                switchState(5);
                return;
            }
            switchState(11);
            return;
        }
        unsetFlag(7);
    }
}
