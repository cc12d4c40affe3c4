class cEntity {
    public static final int RUN_SPEED = GLLib.Math_IntToFixedPoint(160);
    public static final int JUMP_GRAVITY = GLLib.Math_IntToFixedPoint(750);
    public static final int WALL_CATCH_SPEED = -GLLib.Math_IntToFixedPoint(30);
    public static int PLAYER_MAX_SLIDE_ACCELERATION_DURATION = 4000;
    public static int SLIDE_SPEED_MAX = GLLib.Math_IntToFixedPoint(400);
    public static int SLIDE_ACCELERATION = GLLib.Math_IntToFixedPoint(160);
    public static int s_player_runing_timer;
    public static int s_playerkeyPressed;
    public int m_iLastState;
    public int m_iNextState;
    public static int s_playerFallHeight;
    static int s_hkState;
    static int s_rpTrampolineState;
    static int s_rpTrampolineY;
    int m_direction;
    int m_prevX;
    int m_prevY;
    int m_x;
    int m_y;
    int m_hp;
    boolean m_isOnRope;
    int m_rpNode;
    int m_rpRope;
    int m_rX0;
    int m_rY0;
    int m_rX1;
    int m_old_vx;
    int m_old_vy;
    int m_vx;
    int m_vy;
    int m_speed;
    GLLibPlayer m_animationPlayer = null;

    public void player_handleMessage_PLAYER_LAND(int message) {

        // ENTER STATE 
        if (message == 0) {
            if (m_isOnRope) {
                int node = m_rpNode + 0;
                int rope = cGame.s_rpNodes[node]; //Rope index
                short cell = cGame.s_rpRopes[rope + 0]; //Grid cell of the rope
                GLLib.Math_IntToFixedPoint(cGame.s_rpGrid[cell + 0]);
                GLLib.Math_IntToFixedPoint(cGame.s_rpGrid[cell + 1]);
                cGame.s_rpNodes[m_rpNode + 8] += m_vx;
                short RopType = cGame.s_rpRopes[rope + 3];//Rope Type
                int new_dV_Y = 0;
                // A trampoline stores eight times the landing speed into the node's vertical
                // velocity. Each bounce later subtracts seven times m_vy.
                if (RopType == 6) {//jump when land a trampoline
                    new_dV_Y = m_vy;
                    new_dV_Y *= 8;

                    s_rpTrampolineState = 2;
                    m_animationPlayer.SetAnim(156, 1);
                    
                    int emitter = cGame.createEmitter(GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
                    cGame.setEmitterAsset(emitter, 14, 18);
                    cGame.setEmitterAsset(emitter, 7, 16);
                    cGame.setEmitterAsset(emitter, 18, 16);
                    cGame.setEmitterAsset(emitter, 19, 16);
                    cGame.setEmitterAsset(emitter, 16, 6451119);
                    cGame.setEmitterAsset(emitter, 17, 10463970);
                    cGame.setEmitterAsset(emitter, 11, 64);
                    cGame.setEmitterAsset(emitter, 4, 4);
                    cGame.setEmitterAsset(emitter, 5, 1);
                    cGame.setEmitterAsset(emitter, 12, 350);
                    cGame.startEmitter(emitter);        
                } else {
                    new_dV_Y = m_vy; 
                    bridgeParticleEffect(RopType);                
                    s_rpTrampolineY = 0;
                    s_rpTrampolineState = 0;
                }
                // m_vy must still hold the landing speed here. It is cleared only at the end of
                // the enter step.
                cGame.s_rpNodes[m_rpNode + 9] += new_dV_Y;// dv    
                cGame.setCameraParam(0, 0, 1, 1);
                rpUpdatePositionFromRope();
                m_prevY = m_y;
                m_prevX = m_x; // no interpolation when reinit
            } else {
                s_rpTrampolineY = 0;
                s_rpTrampolineState = 0;
                cGame.setCameraParam(0, 0, 0, 1);
            }

            s_playerkeyPressed = -1;

            if (m_iLastState == 10) {
                // The fall height is converted from fixed point to whole pixels, and the first 150
                // pixels are free. A 300-pixel fall leaves 150, which is in the damage band (121
                // to 260). Up to 0 is a soft landing, up to 120 is a hard landing with shake, and
                // above 260 is fatal unless bouncing on a trampoline or in god mode.
                s_playerFallHeight = GLLib.Math_FixedPointToInt(s_playerFallHeight) - 150;
                int damage = 0;

                if (s_playerFallHeight <= 0) {
                    m_animationPlayer.SetAnim(54, 1);
                    if (s_rpTrampolineState == 2) {
                        s_rpTrampolineState = 1;
                        int new_dV_Y = m_vy;
                        new_dV_Y *= 7;
                        cGame.s_rpNodes[m_rpNode + 9] -= new_dV_Y;// dv
                        s_rpTrampolineY = 0;
                    }
                } else if (s_rpTrampolineState == 2 && s_playerFallHeight <= 120) {
                    m_animationPlayer.SetAnim(55, 1);
                    int new_dV_Y = m_vy;
                    new_dV_Y *= 7;
                    s_rpTrampolineState = 1;
                    cGame.s_rpNodes[m_rpNode + 9] -= new_dV_Y;// dv
                    s_rpTrampolineY = 0;
                } else if (s_playerFallHeight <= 120) {
                    m_animationPlayer.SetAnim(55, 1);
                    cGame.fxSetShakeAmplitude(4);
                } else if (s_playerFallHeight <= 260) {
                    damage = 1;
                    m_animationPlayer.SetAnim(56, 1);
                    cGame.startSound(1, -1, false, 5);
                    if (s_rpTrampolineState != 2) {
                        cGame.fxSetShakeAmplitude(8);
                        cGame.fxSetVibration(150);
                    }
                } else if (s_rpTrampolineState != 2 && !cGame.s_godMode) {
                    m_animationPlayer.SetAnim(57, 1);
                    cGame.fxSetShakeAmplitude(10);
                    cGame.fxSetVibration(250);
                } else {
                    // Apply damage                
                    s_rpTrampolineState = 3;
                    m_animationPlayer.SetAnim(55, 1);
                }

                // This only swaps the animation and clears the stored height. The damage value
                // computed above is still applied below.
                if (cGame.lvlIsSlipperyTile(this) && s_playerFallHeight <= 260) {
                    m_animationPlayer.SetAnim(54, 1);
                    s_playerFallHeight = 0;
                }

                // Damage applies only when this is not a fatal landing and no trampoline bounce is
                // pending. If the damage would take hp to 0 or below, the fatal animation 57 plays
                // instead. When 57 finishes, playerUpdateLand sets hp to 0 and switches to state
                // 4.
                if (m_animationPlayer.GetAnim() != 57 && s_rpTrampolineState != 2) {
                    if (damage > 0) {
                        if ((m_hp - damage) <= 0) {
                            if (!cGame.s_godMode) {
                                m_animationPlayer.SetAnim(57, 1);
                            }
                        } else {
                            addDamage(damage);
                        }
                    }
                } else {
                    if (cGame.lvlIsSlipperyTile(this)) {
                        m_animationPlayer.SetAnim(54, 1);
                    }
                }


            } else {
                if (!testFlag(13)) {
                    m_animationPlayer.SetAnim(13, 1);
                } else {
                    m_animationPlayer.SetAnim(54, 1);
                }
            }

            if (s_rpTrampolineState == 1) {
                s_rpTrampolineY = 0;
            }

            // All velocities are cleared after the rope impulses above have used them. Moving this
            // earlier would cancel those impulses.
            m_vx = 0;
            m_old_vx = 0;
            m_vy = 0;
            m_old_vy = 0;

            setFlag(7);
            unsetFlag(13);

        } //STATE UPDATE
        if (message == 1) {
            playerUpdateLand();
        }

        //STATE QUIT
        if (message == 3) {
            s_playerFallHeight = 0;

            // Leaving a rope landing for the fall state detaches the player from the rope and
            // frees its node.
            if (m_isOnRope) {
                if (m_iNextState == 10) {
                    m_isOnRope = false;
                    cGame.rpDeleteNode(m_rpNode);
                    m_rpNode = -1;
                    m_rpRope = -1;
                }
            }
        }
    }

    boolean rpHandleBreakableRope(int prevY_)
    {
        if (m_isOnRope && m_y <= prevY_) { //Still on a Rope
            final int node = m_rpNode + 0;//NodeIndex
            int rope = cGame.s_rpNodes[node];//RopeIndex
            if (cGame.rpIsRopeBreakable(rope)) {
                int grid = cGame.s_rpRopes[rope + 0];
                int prevNode = cGame.s_rpRopes[rope + 9];//Get prevIndex;						
                int anchorX = 0;
                if (prevNode != -1) {
                    // The anchor is the previous node's x plus the grid cell origin converted to
                    // fixed point. With no previous node it stays 0.
                    anchorX = cGame.s_rpNodes[prevNode + 4] + GLLib.Math_IntToFixedPoint(cGame.s_rpGrid[grid + 0]);
                }

                // Break when the player is on the other side of the anchor than where he jumped from
                int jumpSide = cGame.s_rpPlayerJumpX - anchorX == 0 ? 0 : (cGame.s_rpPlayerJumpX - anchorX < 0 ? -1 : 1);
                int playerSide = m_x - anchorX == 0 ? 0 : (m_x - anchorX < 0 ? -1 : 1);
                if (prevNode == -1 || jumpSide != playerSide) {
                    // Left of the anchor breaks toward 1, right breaks toward 0, and exactly on
                    // the anchor uses the facing direction.
                    int broken_bridge_DIR = 0;
                    if (m_x < anchorX) {
                        broken_bridge_DIR = 1;
                    } else if (m_x > anchorX) {
                        broken_bridge_DIR = 0;
                    } else {
                        broken_bridge_DIR = m_direction;
                    }
                    // Break bridge and move player out
                    cGame.rpBreakBridge(rope, prevNode, broken_bridge_DIR);
                    unsetFlag(1);
                    unsetFlag(7);
                    m_animationPlayer.SetAnim(29, -1);
                    switchState(10);
                    return true;
                }
            }

        }
        return false;
    }

    void playerUpdateLand() {
        s_playerkeyPressed = GLLib.WasAnyKeyPressed();
        // Jump and stop trampoline interaction
        if (m_animationPlayer.GetAnim() != 57 && m_animationPlayer.GetAnim() != 56 && playerTestJump()) {
            unsetFlag(1);
            return;
        }
        int prevY = m_y;
        if (m_isOnRope) {
            rpUpdatePositionFromRope();
        }

        // Trampoline
        if (s_rpTrampolineState > 1) {
            if (GLLib.IsKeyDown(2) || GLLib.IsKeyDown(14)) { // Force Jump
                s_rpTrampolineState = 1;
                int new_dV_Y = m_vy;
                new_dV_Y *= 7;

                cGame.s_rpNodes[m_rpNode + 9] -= new_dV_Y;// dv
                s_rpTrampolineY = 0;
                m_animationPlayer.SetAnim(19, 1);
            } else {
                unsetFlag(1);
                switchState(7);
                return;
            }
        }
        if (m_animationPlayer.IsAnimOver()) {

            // When the forced trampoline jump animation ends, the landing is over, as with any
            // other animation except the fatal one.
            if (m_animationPlayer.GetAnim() == 19) {
                unsetFlag(7);
                s_rpTrampolineY = 0;
                switchState(0);
            } else if (m_animationPlayer.GetAnim() == 57) {
                m_hp = 0;
                switchState(4);
                goToNextState(this);
            } else {
                unsetFlag(7);
                switchState(0);
            }
        }
    }
    static int s_playerEmitter;
    public static boolean s_is_crouched_under_wall = false;

    public void player_handleMessage_PLAYER_CROUCHED(int message) {
        if (message == 0) {
            if (m_animationPlayer.GetAnim() != 47 && m_animationPlayer.GetAnim() != 46) {
                m_animationPlayer.SetAnim(47, 1);
                if (m_iLastState == 22) {
                    m_animationPlayer.SetFrame(m_animationPlayer.GetNbFrame() - 1);
                }
            }
            m_vx = 0;
            m_vy = 0;
            unsetFlag(7);
            setFlag(1);
            s_player_runing_timer = 0;
        }

        if (message == 1) {
            playerUpdateCrouched();
        }
    }

    public void playerUpdateCrouched() {
        if (!cGame.s_IsPlayer_On_MP) {
            if (m_direction == 0) {
                cGame.setCameraParam(6, 0, 7, 5);
            }else{
                cGame.setCameraParam(0, 0, 8, 5);
            }
        }

        if (m_animationPlayer.GetAnim() == 46) {
            if (m_animationPlayer.IsAnimOver()) {
                m_animationPlayer.SetAnim(47, 1);
            }
        }

        if (m_isOnRope) {// rope update
            rpUpdatePositionFromRope();
            // While crouched on a rope, the node is pushed down by an eighth of jump gravity every
            // frame.
            cGame.s_rpNodes[m_rpNode + 9] += (JUMP_GRAVITY / 8);      
        }
        
        if (!m_isOnRope) {
            int x = cGame.lvlCanForceFall(this);
            if (x != -1) {
                if (m_direction == 1) {
                    // The landing point is placed 16 pixels against the facing direction.
                    x -= 16;
                } else {
                    x += 16;
                }
                // This snaps to the next 16-pixel row below. With y = 37, (37 + 16) / 16 * 16 =
                // 48. With y = 48 it gives 64.
                int y = (GLLib.Math_FixedPointToInt(m_y) + 16) / 16 * 16;
                m_x = GLLib.Math_IntToFixedPoint(x);
                m_y = GLLib.Math_IntToFixedPoint(y);
                // Setting prev to the new position stops the jump from being interpolated.
                m_prevX = m_x;
                m_prevY = m_y;
                switchState(35);
                return;
            }

            if (cGame.lvlCanEntityFall(this)) {
                m_animationPlayer.SetAnim(29, -1);
                unsetFlag(1);
                switchState(10);
                return;
            }
        }

        // The player stays crouched while no key is latched (-1), while the latched key is held,
        // or while under a wall. Otherwise the player stands up.
        if (s_playerkeyPressed == -1 || GLLib.IsKeyDown(s_playerkeyPressed) || s_is_crouched_under_wall) {
            if (GLLib.IsKeyDown(10) || GLLib.IsKeyDown(3)) {
                m_direction = 1;
                m_animationPlayer.SetTransform(2);
                switchState(22);
            } else if (GLLib.IsKeyDown(12) || GLLib.IsKeyDown(4)) {
                m_direction = 0;
                m_animationPlayer.SetTransform(0);
                switchState(22);
            }
        } else {
            switchState(0);
        }
    }
    static int s_playerSlideFactor;

    public void player_handleMessage_PLAYER_SLIDE(int message) {
        if (message == 0) {
            s_rpTrampolineY = 0;
            cGame.setCameraParam(5, 0, 2, 2);
            unsetFlag(7);
            setFlag(1);
            // Every slide starts again from run speed.
            m_speed = RUN_SPEED;
            // The slide factor is reset to 1000 unless the slide follows state 7 with a factor
            // already at 1000 or more, so that chained slides keep their build-up.
            if (s_playerSlideFactor < 1000 || m_iLastState != 7) {
                s_playerSlideFactor = 1000;
            }
            cGame.lvlHandleSpecialTilesCollidedByEntity(this);
            playerSetSlideSide();
            m_animationPlayer.SetAnim(48, -1);
            s_playerEmitter = cGame.createEmitter(GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
            cGame.setEmitterAsset(s_playerEmitter, 3, 6);
            cGame.setEmitterAsset(s_playerEmitter, 7, 2);
            cGame.setEmitterAsset(s_playerEmitter, 18, 1);
            cGame.setEmitterAsset(s_playerEmitter, 19, 2);
            cGame.setEmitterAsset(s_playerEmitter, 10, m_direction == 1 ? 208 : 176);
            cGame.setEmitterAsset(s_playerEmitter, 11, 16);
            cGame.setEmitterAsset(s_playerEmitter, 12, 1);
            cGame.setEmitterAsset(s_playerEmitter, 13, 0);
            cGame.startEmitter(s_playerEmitter);
        }
        if (message == 1) {
            playerUpdateSlide();
        }
        if (message == 2) {
            playerRenderTrail();
        }

        //STATE QUIT
        if (message == 3) {
            // Flag 1 is kept only when returning to state 0.
            if (m_iNextState != 0) {
                unsetFlag(1);
            }
            // The shared emitter handle is reset to -1 so that later quit handlers can tell it is
            // gone.
            cGame.stopEmitter(s_playerEmitter);
            s_playerEmitter = -1;
        }
    }

    public void playerSetSlideSide() {
        boolean slideToTheLeft = cGame.lvlIsSlipperyTileToTheLeft(this);
        m_direction = slideToTheLeft ? 1 : 0;
        entitySetTransform();
        entitySetSpeed();
    }

    public void playerUpdateSlide() {
        if (cGame.lvlCanEntityFall(this)) {
            m_animationPlayer.SetAnim(29, -1);
            unsetFlag(1);
            switchState(10);
            return;
        }
        if (!cGame.lvlIsSlipperyTile(this)) {
            switchState(0);
            return;
        }

        s_playerkeyPressed = GLLib.WasAnyKeyPressed();
        // Keys 1 and 8 always jump out of the slide. Keys 9 and 7 jump only when they match the
        // facing direction.
        if (GLLib.WasKeyPressed(1)
                || GLLib.WasKeyPressed(8)
                || (GLLib.WasKeyPressed(9) && m_direction == 0)
                || (GLLib.WasKeyPressed(7) && m_direction == 1)) {
            unsetFlag(9);
            switchState(7);
        } else {
            // The increase is scaled by frame time in milliseconds. With a 50 ms frame, speed
            // gains a twentieth of SLIDE_ACCELERATION, and it is capped at SLIDE_SPEED_MAX.
            m_speed += (SLIDE_ACCELERATION * GLLib.s_game_frameDT) / 1000;
            if (m_speed > SLIDE_SPEED_MAX) {
                m_speed = SLIDE_SPEED_MAX;
            }

            s_playerSlideFactor += GLLib.s_game_frameDT;
            // The factor builds up by frame time and is kept between 1000 and
            // PLAYER_MAX_SLIDE_ACCELERATION_DURATION (4000).
            s_playerSlideFactor = cGame.comClamp(s_playerSlideFactor, 1000, PLAYER_MAX_SLIDE_ACCELERATION_DURATION);
            if (GLLib.IsKeyDown(14) || GLLib.IsKeyDown(2)) {
                m_animationPlayer.SetAnim(49, -1);
            } else {
                m_animationPlayer.SetAnim(48, -1);
            }

            cGame.setEmitterAsset(s_playerEmitter, 8, GLLib.Math_FixedPointToInt(m_x));
            cGame.setEmitterAsset(s_playerEmitter, 9, GLLib.Math_FixedPointToInt(m_y));
        }
    }

    public void player_handleMessage_PLAYER_WALL_HANG(int message) {
        // ENTER STATE 
        if (message == 0) {
            s_rpTrampolineY = 0;
            if (m_isOnRope) {
                m_isOnRope = false;
                cGame.rpDeleteNode(m_rpNode);
                m_rpNode = -1;
            }
            m_rpRope = -1;
            if (m_iLastState == 19) {
                // Coming from state 19, the player is moved down 64 pixels before hanging.
                m_y += GLLib.Math_IntToFixedPoint(64);
                updateFrameRect(this);
            }
            cGame.setCameraParam(7, 0, 1, 2);
            unsetFlag(10);
            unsetFlag(11);
            m_vx = 0;
            m_vy = 0;
            if (m_iLastState == 13 || m_iLastState == 35 || (m_iLastState == 21 && s_hkState == 12)){
                m_animationPlayer.SetAnim(20, -1);                
            } else {
                m_animationPlayer.SetAnim(23, 1);
                // The dust starts from m_rX0 when facing 1, and from m_rX1 when facing 0.
                int dX = m_rX0;
                if (m_direction == 0)
                {
                dX = m_rX1;
                }
                int emitter = cGame.createEmitter(dX, m_rY0);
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
            // If no wall is met at the current height, the player is lifted 16 pixels. Resetting
            // prevY avoids interpolating that jump.
            if (!cGame.lvlEntityRunningIntoAWall(this)) {
                m_y -= GLLib.Math_IntToFixedPoint(16);
                m_prevY = m_y;
                updateFrameRect(this);
            }
            cGame.lvlEntityIsOnBottomOfAWall(this);
            unsetFlag(1);
        }

        //UPDATE STATE
        if (message == 1) {
            playerUpdateWallHang();
        }

    }

    public void playerUpdateWallHang() {
        if (m_animationPlayer.GetAnim() == 23) {
            m_vy = 0;
            // WALL_CATCH_SPEED is negative, so against a wall the catch slides with negative vy.
            // Losing the wall gives a positive vy, which triggers the fall below.
            if (cGame.lvlEntityRunningIntoAWall(this)) {
                m_vy = WALL_CATCH_SPEED;
            } else {
                m_vy = -WALL_CATCH_SPEED;
            }       
        } else {
            m_vy = 0;        
        }
        if (m_animationPlayer.GetAnim() == 23 && m_animationPlayer.IsAnimOver()) {
            if (cGame.lvlEntityRunningIntoAWall(this)) {
                m_animationPlayer.SetAnim(20, -1);
                m_vy = 0;
            }
        }
        // A positive vy during the catch or hang means there is no wall left, so the player drops.
        if ((m_vy > 0) && (m_animationPlayer.GetAnim() == 23 || m_animationPlayer.GetAnim() == 20)) {//Make falling 
            System.out.println("make MC fall");
            m_vy = 0;
            m_animationPlayer.SetAnim(29, -1);
            // The player is pushed 14 pixels away from the wall so the fall does not start inside
            // it.
            m_x += ((m_direction == 1) ? 1 : -1) * GLLib.Math_IntToFixedPoint(14);//Avoid Stuck
            m_prevX = m_x;
            unsetFlag(9);  
            switchState(10);
            return;
        } else if (m_animationPlayer.GetAnim() != 23) {
            if (hkHandleHookThrow()) {
                return;
            }
        }
        // wasRepeatedkeyPressed returns -1 when there was no repeat. A repeated press of key 2 or
        // 14 climbs, setting flag 11 so that wall ride renders the trail.
        if (wasRepeatedkeyPressed(2) == -1 && wasRepeatedkeyPressed(14) == -1) {
            if (!playerWallJumpOut()) {
                if (GLLib.IsKeyDown(1) || GLLib.IsKeyDown(2)
                        || GLLib.IsKeyDown(8) || GLLib.IsKeyDown(14)
                        || ((m_direction == 1) && (GLLib.IsKeyDown(3) || GLLib.IsKeyDown(10)))
                        || ((m_direction == 0) && (GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12)))
                        || (GLLib.IsKeyDown(9) && m_direction == 0) || (GLLib.IsKeyDown(7) && m_direction == 1)) {
                    // With flag 10 set, holding key 2 or 14 lets go of the wall instead of
                    // climbing.
                    if (testFlag(10) && (GLLib.IsKeyDown(2) || GLLib.IsKeyDown(14))) {

                        m_vy = 0;
                        m_animationPlayer.SetAnim(29, -1);
                        m_x += ((m_direction == 1) ? 1 : -1) * GLLib.Math_IntToFixedPoint(14);//Avoid Stuck
                        m_prevX = m_x;
                        unsetFlag(9);  
                        switchState(10);

                    } else {
                        switchState(13);
                    }
                }
            }
        } else {
            setFlag(11);
            int dX = m_rX0;
            if (m_direction == 0)
            {
                dX = m_rX1;
            }
            // The emitter is kept in s_playerEmitter so the wall ride quit handler can stop it.
            s_playerEmitter = cGame.createEmitter(dX, m_rY0);
            cGame.setEmitterAsset(s_playerEmitter, 3, GLLib.Math_Rand(7, 9));
            cGame.setEmitterAsset(s_playerEmitter, 7, 1);
            cGame.setEmitterAsset(s_playerEmitter, 18, 1);
            cGame.setEmitterAsset(s_playerEmitter, 19, 1);
            cGame.setEmitterAsset(s_playerEmitter, 10, 64);
            cGame.setEmitterAsset(s_playerEmitter, 11, 16);
            cGame.setEmitterAsset(s_playerEmitter, 12, 20);
            cGame.setEmitterAsset(s_playerEmitter, 13, 5);
            cGame.startEmitter(s_playerEmitter);
            switchState(13);
            return;
        }
    }

    public boolean playerWallJumpOut() {
        if ((m_direction == 0 && (GLLib.WasKeyPressed(3) || GLLib.WasKeyPressed(10) || GLLib.WasKeyPressed(7)))
                || (m_direction == 1 && (GLLib.WasKeyPressed(4) || GLLib.WasKeyPressed(12) || GLLib.WasKeyPressed(9)))) {
            if (m_direction == 0) {
                m_direction = 1;
                // m_vx only carries the sign here. The 1-pixel step moves the player clear of the
                // wall before the jump state starts.
                m_vx = -1;//walljump opposite direction
                m_x -= GLLib.Math_IntToFixedPoint(1);
            } else if (m_direction == 1) {
                m_direction = 0;
                m_vx = 1;//walljump opposite direction
                m_x += GLLib.Math_IntToFixedPoint(1);
            }

            m_prevX = m_x;
            setFlag(7);
            unsetFlag(1);
            unsetFlag(0);
            m_animationPlayer.SetAnim(32, 1);
            switchState(7);
            return true;
        }
        return false;
    }

    public void player_handleMessage_PLAYER_WALL_RIDE(int message) {
        //ENTER							
        if (message == 0) {
            unsetFlag(7);
            cGame.setCameraParam(7, 0, 1, 2);
        }

        //UPDATE STATE
        if (message == 1) {
            playerUpdateWallRide();
        }



        if (message == 2) {
            if (testFlag(11)) {
                playerRenderTrail();
            }
        }

        //QUIT STATE
        if (message == 3) {
            // This check is needed because the emitter exists only when the ride began with a
            // repeated key press.
            if (s_playerEmitter != -1) {
                cGame.stopEmitter(s_playerEmitter);
                s_playerEmitter = -1;
            }
            cGame.stopSound(1);
        }
    }
}
