/**
 * Rope data lives in flat arrays in cGame, read as record start plus field offset. Node slot 0
 * holds its rope, and slots 4/5 its position relative to the rope cell. Rope slot 0 holds its grid
 * cell, 3 its type, 10 its head and 11 its tail.
 */
class cEntity
{
    public static final int RUN_SPEED = GLLib.Math_IntToFixedPoint(160);
    public static final int JUMP_BOUNCE_IMPULSION_VX = GLLib.Math_IntToFixedPoint(200);
    public static final int JUMP_BREAK_IMPULSION_VX = GLLib.Math_IntToFixedPoint(100);

    public static final int JUMP_STATIC_IMPULSION_ONLY_VY = -GLLib.Math_IntToFixedPoint(330);
    public static final int JUMP_GRAVITY = GLLib.Math_IntToFixedPoint(750);

    public int m_iLastState;

    public int m_iNextState;

    // ROPES
    static final int RP_AUTO_SLIDE_SPEED = GLLib.Math_IntToFixedPoint(200);
    /**
     * Integer division drops the remainder. The auto swing speed below is 40 times this.
     */
    public static final int RP_SWING_SPEED = RUN_SPEED / 18;
    static final int RP_AUTO_SWING_SPEED = RP_SWING_SPEED * 40 * 1;
    public static final int RP_CLIMB_SPEED = GLLib.Math_IntToFixedPoint(40);
    public static final int RP_CLIMB_VERTICAL_SPEED = GLLib.Math_IntToFixedPoint(90);

    public static final int RP_SLIDE_SPEED = GLLib.Math_IntToFixedPoint(180);

    static final int RP_TYROL_SPEED_START = GLLib.Math_IntToFixedPoint(40);
    static final int RP_TYROL_SPEED_TRESHOLD = GLLib.Math_IntToFixedPoint(260);
    static final int RP_TYROL_SPEED_STEP = GLLib.Math_IntToFixedPoint(20);

    static int s_rpLastAngle;

    static int s_rpLastAngleAcceleration;

    static int s_rpSwingDirection;

    static int s_rpTimer;
    static int s_rpTrampolineState;
    static int s_rpTrampolineY;

    static int s_playerEmitter;

    public static int s_weapon;

    int m_direction;

    int m_prevX;
    int m_prevY;
    int m_x;
    int m_y;

    int m_speedX;

    boolean m_isOnRope;
    int m_rpNode;
    int m_rpRope;
    int m_rY1;

    int m_vx;
    int m_vy;

    GLLibPlayer m_animationPlayer = null;

    public void player_handleMessage_PLAYER_HANGING_ROPE(int message) {
        // enter
        if (message == 0) {
            cGame.s_mpPlatform = -1;

            s_rpTrampolineY = 0;
            s_rpTrampolineState = 0;
            s_rpTimer = 0;

            s_rpLastAngle = -1;

            int ropeIdx = cGame.s_rpNodes[m_rpNode + 0];

            short ropeType = cGame.s_rpRopes[ropeIdx + 3];

            // The camera is set only when s_limitRx0 is -1.
            if (cGame.s_limitRx0 == -1) {
                if (ropeType == 13)  // Tyrolean
                {
                    cGame.setCameraParam(9, 0, 2, 1);
                } else {
                    cGame.setCameraParam(3, 0, 1, 1);
                }
            }

            setFlag(7);
            unsetFlag(1);

            if (ropeType == 1) {
                m_animationPlayer.SetAnim(37, -1);
            } else {
                m_animationPlayer.SetAnim(41, 1);
            }

            int ropeCell = cGame.s_rpRopes[ropeIdx + 0];

            final int offsetX = GLLib.Math_IntToFixedPoint(cGame.s_rpGrid[ropeCell + 0]);
            final int offsetY = GLLib.Math_IntToFixedPoint(cGame.s_rpGrid[ropeCell + 1]);

            // The player's speed goes into the node's slots 8 and 9, the same slots that later get
            // swing speed and gravity. It is then cleared below so it is not applied to the player
            // as well.
            cGame.s_rpNodes[m_rpNode + 8] += m_vx;
            cGame.s_rpNodes[m_rpNode + 9] += m_vy;

            m_vx = 0;
            m_vy = 0;

            s_rpSwingDirection = m_direction;

            m_x = cGame.s_rpNodes[m_rpNode + 4] + offsetX;
            m_y = cGame.s_rpNodes[m_rpNode + 5] + offsetY;

            // Only types 0 and 4 start auto sliding and get an emitter, placed at the head node
            // plus the cell offset.
            if ((ropeType == 0) || (ropeType == 4)) {
                setFlag(23);

                final int cellPixelX = GLLib.Math_FixedPointToInt(offsetX);

                final int cellPixelY = GLLib.Math_FixedPointToInt(offsetY);

                short headNode = cGame.s_rpRopes[ropeIdx + 10];

                final int createEmitter = cGame.createEmitter(cellPixelX + GLLib.Math_FixedPointToInt(cGame.s_rpNodes[headNode + 4]), cellPixelY + GLLib.Math_FixedPointToInt(cGame.s_rpNodes[headNode + 5]));
                if (cGame.s_rpRopes[ropeIdx + 3] == 4)
                {
                    cGame.setEmitterAsset(createEmitter, 14, 18);
                    cGame.setEmitterAsset(createEmitter, 7, 4);
                    cGame.setEmitterAsset(createEmitter, 18, 4);
                    cGame.setEmitterAsset(createEmitter, 19, 4);
                    cGame.setEmitterAsset(createEmitter, 10, 4 << 4);
                    cGame.setEmitterAsset(createEmitter, 12, 5 << 4);
                    cGame.setEmitterAsset(createEmitter, 13, 10);
                    cGame.setEmitterAsset(createEmitter, 7, 20);
                    cGame.setEmitterAsset(createEmitter, 18, 12);
                    cGame.setEmitterAsset(createEmitter, 19, 20);
                    cGame.setEmitterAsset(createEmitter, 16, 8780264);
                    cGame.setEmitterAsset(createEmitter, 17, 125940);
                    cGame.setEmitterAsset(createEmitter, 4, 4);
                    cGame.setEmitterAsset(createEmitter, 5, 1);
                    cGame.setEmitterAsset(createEmitter, 15, 600);
                } else {
                    cGame.setEmitterAsset(createEmitter, 14, 1 << 4);
                    cGame.setEmitterAsset(createEmitter, 7, 4);
                    cGame.setEmitterAsset(createEmitter, 18, 4);
                    cGame.setEmitterAsset(createEmitter, 19, 4);
                    cGame.setEmitterAsset(createEmitter, 3, 1);
                    cGame.setEmitterAsset(createEmitter, 10, 4 << 4);
                    cGame.setEmitterAsset(createEmitter, 11, 2 << 4);
                    cGame.setEmitterAsset(createEmitter, 12, 30);
                    cGame.setEmitterAsset(createEmitter, 13, 5);
                }
                cGame.startEmitter(createEmitter);
            }

            if ((m_iLastState == 20) && ((s_hkState == 7) || (s_hkState == 9) || (s_hkState == 10)) && (s_hkHook != -1)) {
                int swingSpeed = RP_AUTO_SWING_SPEED;

                short hookX = cGame.s_hkHooks[s_hkHook + 3];
                short hookY = cGame.s_hkHooks[s_hkHook + 4];

                // The angle comes from the player's pixel offset to the hook. Direction 1 is
                // boosted only within 32..128 and gets a negative speed. Any other direction is
                // boosted only at 96 or less.
                int swingAngle = GLLib.Math_FixedPointToInt(cGame.comAtan2(GLLib.Math_FixedPointToInt(m_x) - hookX, GLLib.Math_FixedPointToInt(m_y) - hookY));

                if (s_rpSwingDirection == 1) {
                    if (swingAngle < 32 || swingAngle > 128) {
                        // Leaving here also skips the Tyrolean setup below, so the boost and the
                        // type 13 setup run only when the angle test passes.
                        return;
                    }

                    swingSpeed = -swingSpeed;
                } else {
                    if (swingAngle > 96) {
                        return;
                    }
                }
                cGame.s_rpNodes[m_rpNode + 8] += swingSpeed;

                updateHangingRope();
            }
            if (ropeType == 13) {
                final short tailNode = cGame.s_rpRopes[ropeIdx + 11];

                final short headNode = cGame.s_rpRopes[ropeIdx + 10];
                if (cGame.s_rpNodes[headNode + 4] < cGame.s_rpNodes[tailNode + 4]) {
                    m_direction = 0;
                } else {
                    m_direction = 1;
                }

                entitySetTransform();

                // m_vx was zeroed above, so unless the updateHangingRope call just made changed
                // it, this clamps 0 up to RP_TYROL_SPEED_START.
                m_speedX = cGame.comClamp(m_vx, RP_TYROL_SPEED_START, RP_TYROL_SPEED_TRESHOLD);
            }
        }
        // update
        if (message == 1) {
            updateHangingRope();
        }

        // render
        if (message == 2) {
            if (m_animationPlayer.GetAnim() == 39) {
                playerRenderTrail();
            }

            // The trail above is drawn even without a hook. The bolas needs both a hook and a
            // node.
            if (s_hkHook == -1 || m_rpNode == -1) {
                return;
            }

            final int ropeIdx = cGame.s_rpNodes[m_rpNode + 0];

            final short headNode = cGame.s_rpRopes[ropeIdx + 10];

            final short ropeCell = cGame.s_rpRopes[ropeIdx + 0];

            final short cellX = cGame.s_rpGrid[ropeCell + 0];
            final short cellY = cGame.s_rpGrid[ropeCell + 1];

            final int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
            final int cameraY = GLLibPlayer.Tileset_GetCameraY(3);

            // Screen position: head node in pixels plus the rope cell offset, minus the camera.
            final int boltX = GLLib.Math_FixedPointToInt(cGame.s_rpNodes[headNode + 4]) + cellX - cameraX;

            final int boltY = GLLib.Math_FixedPointToInt(cGame.s_rpNodes[headNode + 5]) + cellY - cameraY;

            s_hkBolas.SetPos(boltX, boltY);

            s_hkBolas.Update(GLLib.s_game_frameDT);
            s_hkBolas.Render();
        }

        // leave
        if (message == 3) {
            if (s_playerEmitter != -1) {
                cGame.stopEmitter(s_playerEmitter);

                s_playerEmitter = -1;
            }

            unsetFlag(23);

            // A hooked rope is deleted whole and the player drops 64 px.
            if (s_hkHook != -1) {
                s_hkHook = -1;

                cGame.rpDeleteRope(cGame.s_rpNodes[m_rpNode + 0]);

                m_rpNode = -1;

                m_y += GLLib.Math_IntToFixedPoint(0x00000040);

                // Returning skips rpDeleteNode below, because this node went with the whole rope.
                return;
            }

            // The node is kept and m_rpNode still points at it.
            if ((m_iNextState == 0) && !isEntityOnAVerticalRope()) {
                return;
            }

            cGame.rpDeleteNode(m_rpNode);

            if ((m_iNextState == 7) || (m_iNextState == 10) || (m_iNextState == 12) || ((m_iNextState == 0) && (isEntityOnAVerticalRope()))) {
                m_isOnRope = false;

                if (m_rpNode > -1) {
                    // Keeps the rope index the node belonged to after the node is released.
                    m_rpRope = cGame.s_rpNodes[m_rpNode + 0];
                }

                m_rpNode = -1;

                // Only states 0, 7, 10 and 12 reach this branch, and state 0 only from a vertical
                // rope. So this test is true exactly when the next state is 7, 10 or 12, and those
                // drop the player 64 px.
                if ((m_iNextState != 0) || !isEntityOnAVerticalRope()) {
                    m_y += GLLib.Math_IntToFixedPoint(0x00000040);
                }
            } else {
                m_rpNode = -1;
            }
        }
    }

    public boolean rpHasRopeHeadBeenReached() {
        // No node means no head can be reached.
        if (m_rpNode <= -1) {
            return false;
        }

        int rope = cGame.s_rpNodes[m_rpNode + 0];

        int head = cGame.s_rpRopes[rope + 10];

        // True when the head is the neighbor in node slot 1, the node's slot 3 is 0, and the level
        // cell under the head is not 25.
        if ((cGame.s_rpNodes[m_rpNode + 1] == head) && (cGame.s_rpNodes[m_rpNode + 3] == 0)) {
            int cell = cGame.s_rpRopes[rope + 0];

            int x = GLLib.Math_FixedPointToInt(cGame.s_rpNodes[head + 4]) + cGame.s_rpGrid[cell + 0];
            int y = GLLib.Math_FixedPointToInt(cGame.s_rpNodes[head + 5]) + cGame.s_rpGrid[cell + 1];

            if (cGame.s_lvl[cGame.lvlGetIndex(x, y)] != 25) {
                return true;
            }
        }

        return false;
    }

    public boolean rpHasRopeTailBeenReached() {
        // m_rpNode must be a valid node, since this method has no -1 guard.
        int rope = cGame.s_rpNodes[m_rpNode + 0];

        int tail = cGame.s_rpRopes[rope + 11];

        // True when the tail is the neighbor in node slot 2, the tail's slot 3 is 0, and the level
        // cell under the tail is not 25.
        if ((cGame.s_rpNodes[m_rpNode + 2] == tail) && (cGame.s_rpNodes[tail + 3] == 0)) {
            int cell = cGame.s_rpRopes[rope + 0];

            int x = GLLib.Math_FixedPointToInt(cGame.s_rpNodes[tail + 4]) + cGame.s_rpGrid[cell + 0];
            int y = GLLib.Math_FixedPointToInt(cGame.s_rpNodes[tail + 5]) + cGame.s_rpGrid[cell + 1];

            if (cGame.s_lvl[cGame.lvlGetIndex(x, y)] != 25) {
                return true;
            }
        }

        return false;
    }

    public void updateHangingRope() {
        // Needs a valid m_rpNode, because node slot 0 holds the rope index.
        int rope = cGame.s_rpNodes[m_rpNode + 0];

        int type = cGame.s_rpRopes[rope + 3];

        if (cGame.lvlEntityRunningIntoAWall(this)) {
            setFlag(9);
            unsetFlag(1);

            if (m_direction == 0) {
                // Pushes the player 16 px away from the wall before the collision pass. m_prevX is
                // then synced so the push is not read as rope motion.
                m_x += GLLib.Math_IntToFixedPoint(0x00000010);

                cGame.lvlCollisionGoLeft(this);
            } else {
                m_x -= GLLib.Math_IntToFixedPoint(0x00000010);

                cGame.lvlCollisionGoRight(this);
            }

            m_prevX = m_x;

            switchState(12);

            return;
        }

        // Taken before the rope moves the player, so rpHandleBreakableRope sees the earlier y.
        final int prevY = m_y;

        rpUpdatePositionFromRope();

        if (cGame.rpIsRopeBreakable(rope)) {
            // Only breakable ropes advance the timer, which enter resets. From 200 on the break
            // check runs every update, and a false result lets the update go on.
            s_rpTimer += GLLib.s_game_frameDT;
        }

        if (s_rpTimer >= 200) {
            if (rpHandleBreakableRope(prevY)) {
                return;
            }
        }

        if (cGame.s_rpRopes[rope + 3] == 9) {
            int dx = (m_x - m_prevX);

            if (dx != 0) {
                if (m_direction == 0) {
                    // Worked example: a horizontal move of fixed 2 gives fixed 16 plus half the
                    // break impulse (fixed 50).
                    m_vx = (((dx < 0) ? (-dx) : (dx)) << 3) + (JUMP_BREAK_IMPULSION_VX / 2);
                } else {
                    m_vx = -(((dx < 0) ? (-dx) : (dx)) << 3) - (JUMP_BREAK_IMPULSION_VX / 2);
                }
            }

            // A type 9 rope is cut on the first update. m_vx keeps its earlier value if the player
            // did not move sideways.
            cGame.rpCutRope(rope, cGame.s_rpRopes[rope + 9]);

            unsetFlag(1);
            unsetFlag(7);

            m_animationPlayer.SetAnim(29, -1);

            switchState(10);
            player_goToNextState();
            enterNextState(this);

            return;
        }

        if (type == 13) {
            unsetFlag(23);

            // Ramps from 40 to 260 in steps of 20, so full speed is reached after 11 updates.
            m_speedX += RP_TYROL_SPEED_STEP;

            if (m_speedX > RP_TYROL_SPEED_TRESHOLD) {
                m_speedX = RP_TYROL_SPEED_TRESHOLD;
            }

            cGame.s_rpNodes[m_rpNode + 9] += JUMP_GRAVITY / 4;

            rpSlide(m_speedX);

            if ((rpHasRopeTailBeenReached()) || (GLLib.WasKeyPressed(14)) || GLLib.WasKeyPressed(2)) {
                if ((GLLib.WasKeyPressed(14)) || GLLib.WasKeyPressed(2)) {
                    m_y += GLLib.Math_IntToFixedPoint(0x00000040);
                }

                switchState(10);

                unsetFlag(1);
                unsetFlag(7);

                entitySetSpeed();

                m_animationPlayer.SetAnim(29, -1);
                player_goToNextState();
                enterNextState(this);

                return;
            }

            m_vx = m_speedX;
        } else if (type == 0 || type == 4 || type == 10) {
            int flag = cGame.s_rpRopes[rope + 8];
            // Rope flag 3 or 4 forces the player off into state 10.
            if (flag == 3 || flag == 4) {
                m_animationPlayer.SetAnim(29, -1);

                switchState(10);
                player_goToNextState();
                enterNextState(this);

                return;
            }

            if (GLLib.IsKeyDown(1) || (GLLib.IsKeyDown(8))) {
                unsetFlag(1);
                unsetFlag(23);

                if (type != 10) {
                    rpClimb(RP_CLIMB_SPEED);
                } else {
                    rpClimb(RP_CLIMB_VERTICAL_SPEED);
                    rpVibrate();
                }

                m_animationPlayer.SetAnim(157, -1);
            } else if ((GLLib.IsKeyDown(2)) || GLLib.IsKeyDown(14)) {
                // On a vertical rope with flag 1 set, pressing down snaps the player to m_rY1 and
                // leaves the rope.
                if (type == 10 && testFlag(1)) {
                    m_prevY = m_y = GLLib.Math_IntToFixedPoint(m_rY1);
                    m_animationPlayer.SetAnim(0 + s_weapon, -1);
                    switchState(0);
                    return;
                }

                unsetFlag(1);
                unsetFlag(23);

                rpSlide(RP_SLIDE_SPEED);

                if (type == 10) {
                    rpVibrate();
                }

                // Only type 4 ropes let go at the tail, and only on a fresh press.
                if (rpHasRopeTailBeenReached() && (type == 4) && ((GLLib.WasKeyPressed(14)) || GLLib.WasKeyPressed(2))) {
                    unsetFlag(1);
                    unsetFlag(7);

                    m_animationPlayer.SetAnim(29, -1);

                    switchState(10);
                    player_goToNextState();
                    enterNextState(this);

                    return;
                }
            }
            if (type == 10 && !(GLLib.IsKeyDown(1) || GLLib.IsKeyDown(8))) {
                m_animationPlayer.SetAnim(44, 1);
            }
            if (s_playerEmitter != -1) {
                // The emitter is stopped once neither down key is held.
                if (!((GLLib.IsKeyDown(2)) || GLLib.IsKeyDown(14))) {
                    cGame.stopEmitter(s_playerEmitter);

                    s_playerEmitter = -1;
                }
            }
        } else if (type == 1) {
            cGame.s_rpNodes[m_rpNode + 9] += JUMP_GRAVITY / 8;

            if (GLLib.IsKeyDown(2) || GLLib.IsKeyDown(14)) {
                unsetFlag(1);
                unsetFlag(7);

                m_animationPlayer.SetAnim(29, -1);

                switchState(10);
                player_goToNextState();
                enterNextState(this);
            } else if (GLLib.IsKeyDown(1) || GLLib.IsKeyDown(8)) {
                switchState(0);
            }
        }

        if (type == 0 || type == 4) {
            // Swinging one way is allowed while it matches the last swing direction, or while the
            // angle acceleration is below 2 in size.
            if ((s_rpSwingDirection == 1 || (s_rpLastAngleAcceleration < 0 ? -s_rpLastAngleAcceleration : s_rpLastAngleAcceleration) < 2) && (GLLib.IsKeyDown(3) || (GLLib.IsKeyDown(10)))) {
                rpSwing(-RP_SWING_SPEED);
            } else if ((s_rpSwingDirection == 0 || (s_rpLastAngleAcceleration < 0 ? -s_rpLastAngleAcceleration : s_rpLastAngleAcceleration) < 2) && ((GLLib.IsKeyDown(4)) || (GLLib.IsKeyDown(12)))) {
                rpSwing(RP_SWING_SPEED);
            }
        } else if (type == 1) {
            if (m_animationPlayer.GetAnim() != 29) {
                if (GLLib.IsKeyDown(3) || (GLLib.IsKeyDown(10))) {
                    m_animationPlayer.SetAnim(38, -1);

                    rpRun(-RUN_SPEED);
                } else {
                    if ((GLLib.IsKeyDown(4)) || (GLLib.IsKeyDown(12))) {
                        m_animationPlayer.SetAnim(38, -1);

                        rpRun(RUN_SPEED);
                    } else {
                        m_animationPlayer.SetAnim(37, -1);
                    }
                }
            }
        }

        // Without a fresh press of keys 9, 7, 11 or 5 the player stays on the rope. Any of them
        // leads to the jump-off below, and key 7 alone takes the last branch of the speed choice.
        if (!(GLLib.WasKeyPressed(9) || GLLib.WasKeyPressed(7) || GLLib.WasKeyPressed(11) || GLLib.WasKeyPressed(5))) {
            if (testFlag(23)) {
                final int head = cGame.s_rpRopes[rope + 10];

                final int tail = cGame.s_rpRopes[rope + 11];

                int ropeLength = cGame.rpComputeLength(head, tail);

                // Keeps the division below from dividing by zero on a zero-length rope.
                if (ropeLength == 0) {
                    ropeLength = 1;
                }

                final int nodeLength = cGame.rpComputeLength(head, m_rpNode);

                // Worked example: node at length 90 on a rope of 100 gives 90, which is above 85,
                // so auto sliding stops and flag 23 is cleared. Tyrolean ropes keep sliding
                // regardless.
                int RopePercentFilled = (nodeLength * 100) / ropeLength;

                if (RopePercentFilled <= 85 || type == 13) {
                    rpSlide(RP_AUTO_SLIDE_SPEED);
                } else {
                    unsetFlag(23);
                }
            }

            if (((type == 0) || (type == 4)) && !GLLib.IsKeyDown(1) && !GLLib.IsKeyDown(8)) {
                updateSwingAnim();
            }

            if (type == 10) {
                // Keeps m_prevX current so vertical rope moves never build up a sideways delta.
                m_prevX = m_x;
            }

            return;
        }

        int nodeX = cGame.s_rpNodes[m_rpNode + 4];

        int nodeY = cGame.s_rpNodes[m_rpNode + 5];

        nodeX -= cGame.s_rpNodes[m_rpNode + 6];
        nodeY -= cGame.s_rpNodes[m_rpNode + 7];

        int direction = s_rpSwingDirection;

        if (type == 1) {
            direction = m_direction;
        }

        if (GLLib.WasKeyPressed(11) || GLLib.WasKeyPressed(5)) {
            if (direction == 0) {
                // The jump speed is the node's displacement (slots 4/5 minus 6/7) times 8 plus the
                // bounce impulse. For example, a displacement of fixed 3 gives fixed 24 + 200 =
                // fixed 224.
                m_vx = (((nodeX < 0) ? (-nodeX) : (nodeX)) << 3) + (JUMP_BOUNCE_IMPULSION_VX);
            } else {
                m_vx = -(((nodeX < 0) ? (-nodeX) : (nodeX)) << 3) - (JUMP_BOUNCE_IMPULSION_VX);
            }
        } else if (GLLib.WasKeyPressed(9)) {
            if (direction == 0) {
                m_vx = (((nodeX < 0) ? (-nodeX) : (nodeX)) << 3) + (JUMP_BOUNCE_IMPULSION_VX);
            } else {
                m_vx = JUMP_BOUNCE_IMPULSION_VX;
            }
        } else if (direction == 1) {
            m_vx = -(((nodeX < 0) ? (-nodeX) : (nodeX)) << 3) - (JUMP_BOUNCE_IMPULSION_VX);
        } else {
            m_vx = -JUMP_BOUNCE_IMPULSION_VX;
        }

        if (type == 13) {
            entitySetSpeed();

            // Adds one more bounce impulse in the sign of m_vx, and a zero m_vx counts as
            // positive.
            m_vx += ((m_vx < 0) ? -1 : 1) * JUMP_BOUNCE_IMPULSION_VX;
        }

        // Vertical speed follows the same x8 rule, added to the fixed upward impulse of -330.
        m_vy = (nodeY << 3) + JUMP_STATIC_IMPULSION_ONLY_VY;

        m_animationPlayer.SetAnim(15, 1);

        unsetFlag(1);
        unsetFlag(7);

        switchState(7);

        final int head = cGame.s_rpRopes[rope + 10];

        // Pixel offset from the node to the rope head, taken from the node's slots 4 and 5.
        s_hkU = GLLib.Math_FixedPointToInt(cGame.s_rpNodes[head + 4] - cGame.s_rpNodes[m_rpNode + 4]);
        s_hkV = GLLib.Math_FixedPointToInt(cGame.s_rpNodes[head + 5] - cGame.s_rpNodes[m_rpNode + 5]);

        if (type == 10) {
            // On a vertical rope the nodes in slots 1 and 2 are pushed by twice the jump speed,
            // the opposite way.
            cGame.s_rpNodes[cGame.s_rpNodes[m_rpNode + 1] + 8] -= m_vx << 1;
            cGame.s_rpNodes[cGame.s_rpNodes[m_rpNode + 2] + 8] -= m_vx << 1;
        }

        player_goToNextState();
        enterNextState(this);
    }

    public boolean isEntityOnAVerticalRope() {
        if (m_rpNode == -1) {
            return false;
        }

        final int rope = cGame.s_rpNodes[m_rpNode + 0];

        final int type = cGame.s_rpRopes[rope + 3];

        if (type == 10) {
            return true;
        }

        return false;
    }

    /**
     * Fixed-point x of the rope head plus the cell offset while on a rope, otherwise the player's
     * own x.
     */
    public int GetCameraVerticalRopeTargetX() {
        int toReturn = m_x;

        if (m_rpNode != -1) {
            final int rope = cGame.s_rpNodes[m_rpNode + 0];

            final int head = cGame.s_rpRopes[rope + 10];

            final int cell = cGame.s_rpRopes[rope + 0];

            final int cellX = GLLib.Math_IntToFixedPoint(cGame.s_rpGrid[cell + 0]);

            toReturn = cGame.s_rpNodes[head + 4] + cellX;
        }

        return toReturn;
    }

    // GRAPPLING HOOKS
    static final int HK_HOOK_SPEED = RUN_SPEED * 8;
    static final int HK_HOOK_RETURN_SPEED = HK_HOOK_SPEED;
    static final int HK_HOOK_SPEED_WHEN_NOTHING_TO_GRAB = HK_HOOK_SPEED;
    static int s_hkHook;
    static int s_hkBoulder;
    static int s_hkBoulderCell;
    static int s_hkAnim;
    static int s_hkFrame;
    static int s_hkState;
    static int s_hkU;
    static int s_hkV;
    static GLLibPlayer s_hkBolas = null;

    int m_hkStep;
    boolean m_hkNeedToRender;
    int m_hkX1;

    int m_hkY1;

}
