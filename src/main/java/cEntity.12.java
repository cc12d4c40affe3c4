/**
 * Each player state handler takes a message: 0 on entry, 1 each update, 2 while painting, 3 on
 * exit, which restores RUN_SPEED.
 */
class cEntity {
	
	///////////////////////////////////////////////////
	//Const
	///////////////////////////////////////////////////

	// Player
	public static final int RUN_SPEED = GLLib.Math_IntToFixedPoint(160);
	public static final int JUMP_GRAVITY = GLLib.Math_IntToFixedPoint(750);	
	public static final int ENTITY_HURT_START_SPEED = GLLib.Math_IntToFixedPoint(150);
	public static final int ENTITY_HURT_DECELERATION = GLLib.Math_IntToFixedPoint(200);
	public static short[] s_playerTrailConfiguration;
	static int s_playerSpawnX;
	static int s_playerSpawnY;
	static int s_playerSpawnDirection;
	public static int s_playerFallHeight;

	static final int PLAYER_JUMP_BACK_SPEED = GLLib.Math_IntToFixedPoint(200);
	static final int PLAYER_JUMP_BACK_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(135);
	static final int PLAYER_JUMP_BACK_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(45);
	public static int s_playerTargetPosX;
	public static int s_playerTargetPosY;
	public static int s_TargetScreen_X;
	public static int s_TargetScreen_Y;

	public static final int FREE_TARGET_SPEED = GLLib.Math_IntToFixedPoint(10);
	public static int s_weapon;
	public static cEntity s_targetEntity;
	static int s_playerInvincibleTimer;
	int m_direction;
	int m_prevX;
	int m_prevY;
	int m_x;
	int m_y;
	int m_hp;
	int m_hpMax;
	boolean m_isOnRope;
	int m_rpNode;
	int m_rY0;
	int[] m_data;
	int m_vx;
	int m_vy;
	int m_speed;
	GLLibPlayer m_animationPlayer = null;

	public void playerUpdateFreeTargeting() {
        if (m_isOnRope) {
            int prevY = m_y;
            // prevY is taken before the rope moves the player, so rpHandleBreakableRope sees this
            // frame's vertical change.
            rpUpdatePositionFromRope();
            cGame.s_rpNodes[m_rpNode + 9] += JUMP_GRAVITY / 8;
            rpHandleBreakableRope(prevY);
        }
        if (m_animationPlayer.GetAnim() != 113
                && m_animationPlayer.GetAnim() != 111
                && m_animationPlayer.GetAnim() != 109
                && m_animationPlayer.GetAnim() != 115
                && m_animationPlayer.GetAnim() != 117) {
            if (GLLib.WasKeyPressed(6)) {
                switchState(0);
                cGame.startSound(1, 6, false, 0);
                return;
            }
            if (GLLib.WasKeyPressed(11) || GLLib.WasKeyPressed(5)) {
                // Negative target coordinates mean no target, so a shot needs both to be at least
                // 0.
                if (s_playerTargetPosX >= 0 && s_playerTargetPosY >= 0) {
                    // Aim animations use even ids and each shot variant sits at the next odd id
                    // (for example aim 112 fires as 113). The list of odd ids above relies on that
                    // pairing.
                    m_animationPlayer.SetAnim(m_animationPlayer.GetAnim() + 1, 1);
                    cGame.startSound(1, -1, false, 0);
					return;
                }
            }
            int vx = m_vx;
            int vy = m_vy;
            // A held key gives at least 16. Keys checked later win, so when opposite keys are both
            // held, 3 overrides 4, and the second key set overrides the first.
            if (GLLib.s_keyState[4] > 0) {
                vx = GLLib.Math_Max( GLLib.s_keyState[4] , 16);
            }
            if (GLLib.s_keyState[3] > 0) {
                vx = -GLLib.Math_Max( GLLib.s_keyState[3] , 16);
            }
            if (GLLib.s_keyState[1] > 0) {
                vy = -GLLib.Math_Max( GLLib.s_keyState[1] , 16);
            }
            if (GLLib.s_keyState[2] > 0) {
                vy = GLLib.Math_Max( GLLib.s_keyState[2] , 16);
            }
            if (GLLib.s_keyState[12] > 0) {
                vx = GLLib.Math_Max( GLLib.s_keyState[12] , 16);
            }
            if (GLLib.s_keyState[10] > 0) {
                vx = -GLLib.Math_Max( GLLib.s_keyState[10] , 16);
            }
            if (GLLib.s_keyState[8] > 0) {
                vy = -GLLib.Math_Max( GLLib.s_keyState[8] , 16);
            }
            if (GLLib.s_keyState[14] > 0) {
                vy = GLLib.Math_Max( GLLib.s_keyState[14] , 16);
            }
            if (vx != 0 || vy != 0) {
                boolean is_outOfRange = false;
                // Offsets are measured from an aiming origin 32 pixels above m_y, the same origin
                // setFreeTargetingAnim uses. Speed times frameDT/1000 gives the per-frame step
                // from frame time in milliseconds.
                int x = s_playerTargetPosX + FREE_TARGET_SPEED * vx * GLLib.s_game_frameDT / 1000 - m_x;
				int y = s_playerTargetPosY + FREE_TARGET_SPEED * vy * GLLib.s_game_frameDT / 1000 - (m_y - GLLib.Math_IntToFixedPoint(32));
				int angle = GLLib.Math_FixedPointToInt(cGame.comAtan2(x, y));
				// squared distance from the aiming origin to the new target
                int t_x = GLLib.Math_FixedPointToInt( x ) * GLLib.Math_FixedPointToInt( x );
				int t_y = GLLib.Math_FixedPointToInt( y ) * GLLib.Math_FixedPointToInt( y );
                // 2500 is 50 pixels squared, so a step that would bring the target within 50
                // pixels of the aiming origin, or into either angle band, is dropped and the
                // offset stays where it was.
                if (t_x + t_y < 2500 || (angle <= 224 && angle >= 160) || (angle <= 98 && angle >= 30)) {
                    is_outOfRange = true;
                }
                if (!is_outOfRange) {
                    // s_TargetScreen_X/Y hold the target relative to the player, not to the
                    // screen, so the target moves with the player.
                    s_TargetScreen_X += FREE_TARGET_SPEED * vx * GLLib.s_game_frameDT / 1000;
                    s_TargetScreen_Y += FREE_TARGET_SPEED * vy * GLLib.s_game_frameDT / 1000;
                }
            }

            int camX0 = GLLib.Math_IntToFixedPoint(GLLibPlayer.Tileset_GetCameraX(3));
            int camY0 = GLLib.Math_IntToFixedPoint(GLLibPlayer.Tileset_GetCameraY(3));
            int camX1 = GLLib.Math_IntToFixedPoint(GLLibPlayer.Tileset_GetCameraX(3) + GLLib.GetScreenWidth());
            int camY1 = GLLib.Math_IntToFixedPoint(GLLibPlayer.Tileset_GetCameraY(3) + GLLib.GetScreenHeight());
            // The absolute target is clamped to the visible camera rectangle, but the stored
            // offset is not, so it can point beyond the screen.
            s_playerTargetPosX = m_x + s_TargetScreen_X;
			s_playerTargetPosY = m_y + s_TargetScreen_Y;
            if (s_playerTargetPosX < camX0) {
                s_playerTargetPosX = camX0;
            }
            if (s_playerTargetPosY < camY0) {
                s_playerTargetPosY = camY0;
            }
            if (s_playerTargetPosX > camX1) {
                s_playerTargetPosX = camX1;
            }
            if (s_playerTargetPosY > camY1) {
                s_playerTargetPosY = camY1;
            }
            // When x is equal, the facing is left unchanged.
            if (m_x < s_playerTargetPosX) {
                m_direction = 0;
                m_animationPlayer.SetTransform(0);
            } else {
				if (m_x > s_playerTargetPosX) {
					m_direction = 1;
					m_animationPlayer.SetTransform(2);
				}
			}
            setFreeTargetingAnim(s_playerTargetPosX, s_playerTargetPosY);
        } else {
            // While a shot animation plays, the arrow call runs on every frame that the target is
            // valid. When the animation ends, the aim pose for the current angle returns.
            if (s_playerTargetPosX >= 0 && s_playerTargetPosY >= 0) {
                playerFireArrow(s_playerTargetPosX, s_playerTargetPosY);
            }
            if (m_animationPlayer.IsAnimOver()) {
                setFreeTargetingAnim(s_playerTargetPosX, s_playerTargetPosY);
            }
            return;
        }
    }
	
	/**
	 * Picks the aim pose from the angle to the target. Narrow bands are tested before the wider
	 * bands that contain them, so 114 and 110 only catch the margins around 116 and 112.
	 */
	void setFreeTargetingAnim(int x_, int y_) {
        int angle = GLLib.Math_FixedPointToInt(cGame.comAtan2(x_ - m_x, y_ - (m_y - GLLib.Math_IntToFixedPoint(32))));
        if (angle <= 224 && angle >= 160) {
            m_animationPlayer.SetAnim(116, -1);
        } else {
			if (angle <= 235 && angle >= 149) {
				m_animationPlayer.SetAnim(114, -1);
			} else {
				if (angle <= 108 && angle >= 20) {
					m_animationPlayer.SetAnim(112, -1);
				} else {
					if (angle <= 118 && angle >= 10) {
						m_animationPlayer.SetAnim(110, -1);
					} else {
						m_animationPlayer.SetAnim(108, -1);
					}
				}
			}
		}
    }
	
 // ------------------------------------------------------------------------------
	
    public void player_handleMessage_PLAYER_REVERSE_HIT(int message) {
        if (message == 0) {
            entityResetSpeed();
            // Animation ids are offset by the weapon index, for example weapon 4 gives 92.
            m_animationPlayer.SetAnim(88 + s_weapon, 1);
        }
        if (message == 1) {
            playerUpdateReverseHit();
        }
        if (message == 3) {
            m_speed = RUN_SPEED;
        }
    }

    public void playerUpdateReverseHit() {
        if (m_animationPlayer.IsAnimOver()) {
            entityTurn();
            switchState(0);
        }
    }

    public void player_handleMessage_PLAYER_RESPAWN(int message) {
        if (message == 0) {
            // From level 2 on, a respawn forces weapon 4. Message 3 repeats this.
            if (cGame.s_currentLevel >= 2) {
                cGame.s_ActiveMG = false;
                s_weapon = 4;
            }
            m_hp = m_hpMax;
            cGame.s_numberOfRetriesUsed++;
            // prevX/prevY are set with the position, so the jump to the spawn point reads as no
            // movement.
            m_x = m_prevX = s_playerSpawnX;
            m_y = m_prevY = s_playerSpawnY;
            m_vy = 0;
            m_vx = 0;
            cGame.hpInit();
            m_direction = s_playerSpawnDirection;
            if (m_direction == 0) {
                m_animationPlayer.SetTransform(0);
            } else {
                m_animationPlayer.SetTransform(2);
            }
            updateFrameRect(this);
            if (m_direction == 0) {
                cGame.setCameraParam(0, 0, 7, 1);
            } else {
                cGame.setCameraParam(0, 0, 8, 1);
            }
            cGame.s_initDone = false;
            entityResetSpeed();
            s_playerFallHeight = 0;
            s_playerInvincibleTimer = 0;
            unsetFlag(8);
            unsetFlag(9);
            unsetFlag(10);
            unsetFlag(11);
            unsetFlag(14);
            unsetFlag(12);
            unsetFlag(13);
            cGame.resetCameraPosition();
            m_animationPlayer.SetAnim(0 + s_weapon, -1);
            if (s_playerTrailConfiguration != null) {
            	// Fills the whole trail array with -1. It is skipped when no trail is configured.
            	cGame.comMemSetShort(s_playerTrailConfiguration, 0, -1, s_playerTrailConfiguration.length); 
            }
            cGame.ResetCinematics(); 
            cEntity s_game_player = cGame.s_game_player;
            s_targetEntity = null;
            cGame.initLimitData();
            // -1 leaves no rope node indexed.
            m_rpNode = -1;
            cGame.softkey_Init(8, -1, false);
        }
        if (message == 1) {
            // The spawn position is reapplied, and the state leaves on its first update.
            m_x = m_prevX = s_playerSpawnX;
			m_y = m_prevY = s_playerSpawnY;
            switchState(0);
            if (m_direction == 0) {
                cGame.setCameraParam(0, 0, 7, 1);
            } else {
                cGame.setCameraParam(0, 0, 8, 1);
            }
            cGame.resetCameraPosition();
        }
        if (message == 3) {
			m_speed = RUN_SPEED;
            m_x = m_prevX = s_playerSpawnX;
			m_y = m_prevY = s_playerSpawnY;
            m_vy = 0;
            m_vx = 0;
            if (cGame.s_currentLevel >=2) {
                cGame.s_ActiveMG = false;
                s_weapon = 4;
            }
            if (m_direction == 0) {
                cGame.setCameraParam(0, 0, 7, 1);
            } else {
                cGame.setCameraParam(0, 0, 8, 1);
            }
        }
    }
   
   
    public void player_handleMessage_PLAYER_FALL_SAVING(int message) {
        if (message == 0) {
            cGame.setCameraParam(0, 0, 0, 5);
            m_animationPlayer.SetAnim(26, 1);
            unsetFlag(0);
            unsetFlag(1);
            entityResetSpeed();
            m_data[0] = 800;
            if (m_direction == 1) {
                // Step 16 pixels against the facing, then let the collision push back out of the
                // wall. prevX is synced so no movement is read from the jump.
                m_x += GLLib.Math_IntToFixedPoint(16);
                cGame.lvlCollisionGoLeft(this);
            } else {
                m_x -= GLLib.Math_IntToFixedPoint(16);
                cGame.lvlCollisionGoRight(this);
            }
            m_prevX = m_x;
        }
        if (message == 1) {
            playerUpdateFallSaving();
            m_data[0] -= GLLib.s_game_frameDT;
            // Once 800 ms have passed, the timer sits at 0 and goes negative again each frame, so
            // the camera call repeats on every later update.
            if (m_data[0] < 0) {
                m_data[0] = 0;
                cGame.setCameraParam(0, 0, 0, 5);
            }
        }
        if (message == 3) {
			setFlag(0);
            m_speed = RUN_SPEED;
        }
    }

    public int playerFallSavingDetect() {
        int test = cGame.lvlFallSavingCollisionTileInVLine(this);
        // 35 is the state to enter when a fall-saving tile is found. -1 means none.
        if (test != -1) {
            return 35;
        }
        return -1;
    }

    public void playerUpdateFallSaving() {
        if (m_animationPlayer.GetAnim() == 26) {
            if (m_animationPlayer.IsAnimOver()) {
                entityTurn();
                m_animationPlayer.SetAnim(27, -1);
                // The second pose hangs 64 pixels lower. If the feet end up inside a wall, the
                // hold is abandoned for state 12.
                m_y += GLLib.Math_IntToFixedPoint(64);
                m_prevY = m_y;
                updateFrameRect(this);
                if (cGame.lvlEntityFootIntoAWall(this)) {
                    switchState(12);
                }
            }
            return;
        }
        if (m_animationPlayer.GetAnim() == 27) {
            // Keys 1/8 and 2/14 are the same up and down pairs that steer the aim vertically.
            if (GLLib.WasKeyPressed(1) || GLLib.WasKeyPressed(8)) {
                unsetFlag(8);
                setFlag(7);
                unsetFlag(9);
                switchState(14);
                return;
            } else {
                if (GLLib.WasKeyPressed(2) || GLLib.WasKeyPressed(14)) {
                    m_vy = 0;
                    m_animationPlayer.SetAnim(29, -1);
                    m_x += (m_direction == 1 ? 1 : -1) * GLLib.Math_IntToFixedPoint(14);
                    m_prevX = m_x;
                    unsetFlag(9);
                    switchState(10);
                    return;
                } else {
                    playerWallJumpOut();
                }
            }
        }    
    }
   
    public void player_handleMessage_PLAYER_HURT_SLIDE(int message) {
        if (message == 0) {
            cGame.setCameraParam(0, 0, 4, 1);
            entityResetSpeed();
            m_animationPlayer.SetAnim(50, -1);
            if (testFlag(17)) {
                m_direction = 0;
                m_animationPlayer.SetTransform(0);
            } else {
                if (testFlag(16)) {
                    m_direction = 1;
                    m_animationPlayer.SetTransform(2);
                }
            }
            // The slide runs opposite to the chosen facing while the sprite transform stays.
            // Leaving the state flips the direction back.
            m_direction ^= 1;
            entitySetSpeed(ENTITY_HURT_START_SPEED);
            setFlag(1);
            unsetFlag(7);
            unsetFlag(16);
            unsetFlag(17);
        }
        if (message == 1) {
            if (cGame.lvlCanEntityFall(this)) {
                unsetFlag(1);
            }
            // Deceleration is in pixels per second squared. From the 150 px/s start, the speed
            // reaches zero after about 750 ms, then the state returns to 0.
            m_speed -= ENTITY_HURT_DECELERATION * GLLib.s_game_frameDT / 1000;
            if (m_speed < 0) {
                m_speed = 0;
                switchState(0);
            }
        }
        if (message == 3) {
            m_vx = 0;
			m_vy = 0;
            m_speed = RUN_SPEED;
            m_direction ^= 1;
        }
    }

    static final int PLAYER_HURT_JUMP_SPEED = GLLib.Math_IntToFixedPoint(300);
	static final int PLAYER_HURT_JUMP_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(180 - 45);
	static final int PLAYER_HURT_JUMP_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(45);

    public void player_handleMessage_PLAYER_HURT_JUMP(int message) {
        if (message == 0) {
            entityResetSpeed();
            
            // Facing 1 selects the 45 degree angle and facing 0 the 135 degree angle.
            int angle = m_direction == 1
            			? PLAYER_JUMP_BACK_ANGLE_RIGHT
						: PLAYER_JUMP_BACK_ANGLE_LEFT;
            entitySetJump(angle, PLAYER_JUMP_BACK_SPEED);
            m_animationPlayer.SetAnim(50, -1);
        }
        if (message == 1 && testFlag(1)) {
            switchState(3);
        }
        if (message == 3) {
			m_vx = 0;
			m_vy = 0;
            m_speed = RUN_SPEED;
        }
    }
   
    public void player_handleMessage_PLAYER_HURT_LAYDOWN(int message) {
        if (message == 0) {
            setFlag(21);
            m_animationPlayer.SetAnim(141, -1);
			m_vx = 0;
        }
        if (message == 1) {
        	
            if (testFlag(1)) {
                entityResetSpeed();
                unsetFlag(0);
            }
            // The state holds until flag 21 is cleared elsewhere. Leaving also clears it, so each
            // entry starts with it set.
            if (!testFlag(21)) {
                switchState(0);
            }
        }
        if (message == 3) {
			m_vx = 0;
			m_vy = 0;
            m_speed = RUN_SPEED;
            unsetFlag(21);
        }
    }
      
    static int s_ropeDistance;
    
    static int s_gameplayJaugeCurrent;
    static int s_gameplayJaugeMax;
    static int s_gameplayJaugeCounter;
    
    static boolean s_isRopeAdjusted ;
    
    public void player_handleMessage_PLAYER_ENTITY_GRAB(int message) {
        if (message == 0) {
            entityResetSpeed();
            m_animationPlayer.SetAnim(135, -1);
            unsetFlag(1);
            unsetFlag(0);
            s_targetEntity.switchState(10);
            cGame.setCameraSnapMode(1, 0);
        }
        if (message == 1) {
            // Nothing happens until the grabbed entity has stopped moving.
            if (!(s_targetEntity.m_vx == 0 && s_targetEntity.m_vy == 0)) {
                return;
            }
            if (s_targetEntity.m_direction != m_direction) {
                entityTurn();
            }
			int[] markers = cGame.comGetMarkers(s_targetEntity.m_animationPlayer, GLLib.Math_FixedPointToInt(s_targetEntity.m_x), GLLib.Math_FixedPointToInt(s_targetEntity.m_y));
            int target_x = markers[4];
            int target_y = markers[5];

            // The reach is set up only while the player is at rest.
            if (m_vx == 0 && m_vy == 0) {
                entityReachTargetSetup(target_x, target_y, 180);
            }

            boolean target_reached = entityReachTarget(target_x, target_y);
            if (target_reached) {
                switchState(40);
            }
        }
        if (message == 2) {
            int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
            int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
            int[] markers = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
            int x0 = markers[0];
            int y0 = markers[1];
            markers = cGame.comGetMarkers(s_targetEntity.m_animationPlayer, GLLib.Math_FixedPointToInt(s_targetEntity.m_x), GLLib.Math_FixedPointToInt(s_targetEntity.m_y));
            int x1 = markers[0];
            int y1 = markers[1];
            // World marker positions minus the camera give screen coordinates for the line.
            cGame.rpRenderLineCore(4, x0 - cameraX, y0 - cameraY, x1 - cameraX, y1 - cameraY);
        }
        
    }
   
	public void player_handleMessage_PLAYER_ENTITY_RIDE(int message) {
        if (message == 0) {
            entityResetSpeed();
            // The gauge starts at 25, inside the lowest band but above 0, so the ride does not end
            // on its first update.
            s_gameplayJaugeCurrent = 25;
            s_gameplayJaugeMax = 100;
            s_gameplayJaugeCounter = 0;
            m_animationPlayer.SetAnim(140, -1);
            cGame.setCameraSnapMode(1, 0);
        }
        if (message == 1) {
            int[] markers = cGame.comGetMarkers(s_targetEntity.m_animationPlayer, GLLib.Math_FixedPointToInt(s_targetEntity.m_x), GLLib.Math_FixedPointToInt(s_targetEntity.m_y));
            int target_x = markers[4];
            int target_y = markers[5];
            // The player is pinned every frame to the ride point in the target's markers 4 and 5.
            m_x = GLLib.Math_IntToFixedPoint(target_x);
			m_y = GLLib.Math_IntToFixedPoint(target_y);
            // pressing fills the gauge, otherwise it drains every 150 ms
            if (GLLib.WasKeyPressed(5) || GLLib.WasKeyPressed(11)) {
                s_gameplayJaugeCurrent += 7;
                s_gameplayJaugeCounter = 0;
            } else {
                s_gameplayJaugeCounter += GLLib.s_game_frameDT;
                // The loop keeps long frames honest. A 400 ms frame drains two steps (6 points)
                // and carries 100 ms, because the test is strictly greater than 150.
                while (s_gameplayJaugeCounter > 150) {
                    s_gameplayJaugeCounter -= 150;
                    s_gameplayJaugeCurrent -= 3;
                }
            }
            // Clamp to 0..100 before the band checks, so exactly 100 or 0 ends the ride.
            s_gameplayJaugeCurrent = s_gameplayJaugeCurrent < 0 ? 0 : (s_gameplayJaugeCurrent > 100 ? 100 : s_gameplayJaugeCurrent);
            if (s_gameplayJaugeCurrent <= 25) {
                m_animationPlayer.SetAnim(136, -1);
                s_targetEntity.m_data[7] = 1;
            } else {
                if (s_gameplayJaugeCurrent <= 50) {
                    m_animationPlayer.SetAnim(137, -1);
                    s_targetEntity.m_data[7] = 2;
                } else {
					if (s_gameplayJaugeCurrent <= 75) {
						m_animationPlayer.SetAnim(138, -1);
						s_targetEntity.m_data[7] = 3;
					} else {
						m_animationPlayer.SetAnim(139, -1);
						s_targetEntity.m_data[7] = 4;
					}
				}
            }
            // A full gauge hands the target to state 3 with flag 10. An empty gauge marks it with
            // flag 8 and moves the player to state 37.
            if (s_gameplayJaugeCurrent == 100) {
                s_targetEntity.setFlag(10);
                s_targetEntity.switchState(3);
                switchState(8);
            } else {
                if (s_gameplayJaugeCurrent == 0) {
                    s_targetEntity.setFlag(8);
                    switchState(37);
                }
            }
        }
        if (message == 2) {
            int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
			int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
            // Gauge is drawn 8 pixels left of the player and 64 above m_rY0, in screen space.
            paintVerticalJauge(GLLib.Math_FixedPointToInt(m_x) - cameraX - 8, m_rY0 - cameraY - 64, s_gameplayJaugeCurrent, s_gameplayJaugeMax);
            int[] markers = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
            int player_x0 = markers[0];
            int player_y0 = markers[1];
            int player_x1 = markers[2];
            int player_y1 = markers[3];
            markers = cGame.comGetMarkers(s_targetEntity.m_animationPlayer, GLLib.Math_FixedPointToInt(s_targetEntity.m_x), GLLib.Math_FixedPointToInt(s_targetEntity.m_y));
            int entity_x0 = markers[0];
            int entity_y0 = markers[1];
            int entity_x1 = markers[2];
            int entity_y1 = markers[3];
            cGame.rpRenderLineCore(4, player_x0 - cameraX, player_y0 - cameraY, entity_x0 - cameraX, entity_y0 - cameraY);
            cGame.rpRenderLineCore(4, player_x1 - cameraX, player_y1 - cameraY, entity_x1 - cameraX, entity_y1 - cameraY);
        }
    }
}
