class cEntity {
public int m_iLastState, m_iCurrentState;

/**
 * Shared scratch buffer. Its contents hold only until the next call that fills it.
 */
static int s_rect[] = new int[4];

public boolean m_bExitCurrentState;

public boolean m_bEnterNextState;

public static final int JUMP_GRAVITY = GLLib.Math_IntToFixedPoint(750);

public static int s_comboCounter = 0;

public int m_stunCounter = 0;

static final int SPIDER_LONG_ATTACK_SPEED = GLLib.Math_IntToFixedPoint(250);

public static cEntity s_targetEntity;
int m_direction;
int m_layer;

int m_x;
int m_y;
int m_prevX;
int m_prevY;

int m_vx;
int m_vy;

int m_speed;

int m_speedX;
int m_speedY;

int m_flags;

int m_rX0;
int m_rY0;
int m_rX1;
int m_rY1;

// misc per-entity data
int[] m_data;

int m_hp;
int m_hpMax;

ASprite m_sprite;
GLLibPlayer m_animationPlayer = null;
public void spider_handleMessage_SPIDER_LONG_ATTACK_RUSH(int aMessage) {
    if (aMessage == 0) {
        m_data[4] = 800;
        entityResetSpeed();
        m_animationPlayer.SetAnim(17, 1);
        cGame.startSound(1, -1, false, 0);
    }
    if (aMessage == 1) {
        if (m_animationPlayer.GetAnim() == 17 && m_animationPlayer.IsAnimOver()) {
            m_speed = SPIDER_LONG_ATTACK_SPEED;
            m_speedX = 1;
            m_animationPlayer.SetAnim(18, -1);
            entitySetTransform();
            entitySetSpeed();
        }
        if (m_direction == 0) {
            // The bounds are compared as integer pixels, not as fixed-point values.
            if (GLLib.Math_FixedPointToInt(m_x) >= m_data[2]) {
                switchState(12);
                return;
            }
        } else if (GLLib.Math_FixedPointToInt(m_x) <= m_data[0]) {
            switchState(12);
            return;
        }
        boolean lCollision = cGame.comRectIntersectRect(cGame.s_game_player.m_rX0,
                cGame.s_game_player.m_rY0,
                cGame.s_game_player.m_rX1 - cGame.s_game_player.m_rX0,
                cGame.s_game_player.m_rY1 - cGame.s_game_player.m_rY0,
                m_rX0, m_rY0,
                m_rX1 - m_rX0, m_rY1 - m_rY0);
        // vx of 0 is never "in front". Only a player ahead in the direction of travel ends the
        // rush.
        boolean lFront = (m_vx > 0 && cGame.s_game_player.m_x - m_x > 0) || (m_vx < 0 && cGame.s_game_player.m_x - m_x < 0);
        if (lCollision && lFront) {
            switchState(12);
            return;
        }
    }

}
void thanatorDataSetup(byte[] aDataBuffer, int ai_offset) {
		
		m_x = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(aDataBuffer,ai_offset + 3));
		m_y = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(aDataBuffer,ai_offset + 5));
		m_vx = 0;
		m_vy = 0;
		m_prevX = m_x;
		m_prevY = m_y;
		
		
		m_sprite = cGame.s_test2_sprites[20];
		
		// Slots as used here: 0, 1 and 3, 4 are fixed-point values, 5 is a millisecond countdown,
		// 6 is 0 until the player is engaged, and 8 holds a hint id or -1. Slots 2 and 7 are left
		// at 0.
		m_data = new int[9];
		m_data[5] = 0;
		
		m_data[0] = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(aDataBuffer,ai_offset + 7));
		m_data[1] = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(aDataBuffer,ai_offset + 9));
		m_data[3] = m_x;
		m_data[4] = m_y;
		m_data[6] = 0;
		
		
        m_direction =  0;
		
		m_flags = 0;
		
		m_animationPlayer = new GLLibPlayer(m_sprite, GLLibPlayer.Tileset_GetCameraX(3), GLLibPlayer.Tileset_GetCameraX(3));
		m_hp = 180;
		m_hpMax = 180;
		m_layer = 3;
		setFlag(1);
		setFlag(4);
		setFlag(5);
	}

	int thanatorSetup(byte[] aDataBuffer, int offset) {
		initStateMachine(this);
		switchState(0);
		// This allocates m_data, and the idle enter handler writes m_data[5], so that handler must
		// not run before this call.
		thanatorDataSetup(aDataBuffer, offset);
		return 11;
	}

  

	
	void thanatorUpdate()
	{
		// Taken before any movement this frame, so the previous position is always last frame's.
		m_prevX = m_x;
		m_prevY = m_y;
		// During a cinematic, position, gravity, frame rect and tile collision are skipped. Only
		// the state machine advances.
		if (cGame.s_isCinematicRunning) {
			updateCommon();
			enterNextState(this);
			thanator_SendMessage(1);
			thanator_goToNextState();
			return;
		}
		enterNextState(this);
		updateCommon();
		thanator_SendMessage(1);
		updateEntityPosition();
		thanator_updateGravity();
		
		
		
		thanator_goToNextState();
		
		updateFrameRect(this);
		cGame.lvlUpdateEntityPosition(this);
		if (testFlag(1)) {
			cGame.lvlHandleSpecialTilesCollidedByEntity(this);
		}
	}

	void thanator_updateGravity() {
		// Gravity applies only while flag 0 is set. Flag 0 is cleared once flag 1 is seen.
		if (!testFlag(0)) {
			return;
		}
		
		updateEntityGravity(JUMP_GRAVITY);
	}

	void thanator_goToNextState()
	{
		// The exit message goes out before goToNextState, so the old state's handler still runs
		// with m_iCurrentState unchanged.
		if (m_bExitCurrentState) {
			thanator_SendMessage(3);
			goToNextState(this);
		}
	}



	

	void updateThanatorRect() {	  
		int rotation = 0;
		if (m_animationPlayer.GetTransform() == 2) {
			rotation = 1;
		}
		m_sprite.GetFrameRect(s_rect, 0, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), rotation);
	}
	
	
	static final String[] s_dbgThanatorState = {
		"IDLE",
		"CINEMATIC",
		"HURT",
		"STUN",
		"DIE",
		"ATTACK_CLOSE",
		"ATTACK_RUSH",
		"ATTACK_JUMP",
		"JUMP_IN",
		"JUMP_OUT",
		"GRABBED" ,
	};

	static final int THANATOR_RESET_MOVE_SPEED = GLLib.Math_IntToFixedPoint(200);
	static final int THANATOR_ATTACK_CLOSE_SPEED = GLLib.Math_IntToFixedPoint(240);
	static final int THANATOR_ATTACK_CLOSE_BACK_SPEED = GLLib.Math_IntToFixedPoint(160);
	static final int THANATOR_ATTACK_RUSH_SPEED = GLLib.Math_IntToFixedPoint(200);
	static final int THANATOR_ATTACK_JUMP_SPEED = GLLib.Math_IntToFixedPoint(240);
	static final int THANATOR_DECELERATION = GLLib.Math_IntToFixedPoint(240);

	static final int THANATOR_JUMP_ANGLE_OUT = GLLib.Math_DegreeToFixedPointAngle(90);
	static final int THANATOR_JUMP_ANGLE_IN = GLLib.Math_DegreeToFixedPointAngle(270);
	static final int THANATOR_ATTACK_JUMP_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(145);
	static final int THANATOR_ATTACK_JUMP_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(35);
	static final int THANATOR_JUMP_SPEED = GLLib.Math_IntToFixedPoint(475);
	static final int THANATOR_JUMP_SPEED_OUT = GLLib.Math_IntToFixedPoint(1024);
	static final int THANATOR_JUMP_SPEED_IN = GLLib.Math_IntToFixedPoint(0);


	
	// messages: 0 enter, 1 update, 2 paint, 3 exit
	void thanator_SendMessage(int aMessage) {
	
	    int stateToUse = m_iCurrentState;
		
		// While a state switch is pending, paint goes to the state just left, so it keeps drawing
		// until the new state's enter message has run.
		if (aMessage == 2 && m_bEnterNextState) {
			stateToUse = m_iLastState;
		}
		
		
		switch (stateToUse) {
			case 0:
				thanator_handleMessage_ENTITY_IDLE(aMessage);
				break;
			case 1:
				thanator_handleMessage_ENTITY_CINEMATIC(aMessage);
				break;
			case 2:
				thanator_handleMessage_ENTITY_HURT(aMessage);
				break;
			case 3:
				thanator_handleMessage_ENTITY_STUN(aMessage);
				break;
			case 4:
				thanator_handleMessage_ENTITY_DIE(aMessage);
				break;
			case 5:
				thanator_handleMessage_THANATOR_ATTACK_CLOSE(aMessage);
				break;
			case 6:
				thanator_handleMessage_THANATOR_ATTACK_RUSH(aMessage);
				break;
			case 7:
				thanator_handleMessage_THANATOR_ATTACK_JUMP(aMessage);
				break;
			case 8:
				thanator_handleMessage_THANATOR_JUMP_IN(aMessage);
				break;
			case 9:
				thanator_handleMessage_THANATOR_JUMP_OUT(aMessage);
				break;
			case 10:
				thanator_handleMessage_THANATOR_GRABBED(aMessage);
				break;
		}
	}


	void thanatorPaint() {
		entityPaintWaterPoolFx(this);
		thanator_SendMessage(2);

		// m_sprite is shared, so palette 1 is applied only around paintCommon and reset right
		// after it.
		if ((m_animationPlayer.GetAnim() == 28 || m_animationPlayer.GetAnim() == 29 || m_animationPlayer.GetAnim() == 30 || m_animationPlayer.GetAnim() == 31) && m_animationPlayer.GetFrame() == 0) {
			m_sprite.SetCurrentPalette(1);
		}
		m_animationPlayer.SetPos( GLLib.Math_FixedPointToInt(m_x)  - GLLibPlayer.Tileset_GetCameraX(3),  GLLib.Math_FixedPointToInt(m_y) - GLLibPlayer.Tileset_GetCameraY(3));
 
		paintCommon();
		m_sprite.SetCurrentPalette(0);
		GLLib.SetClip(0, 0, GLLib.GetScreenWidth(), GLLib.GetScreenHeight());
		
		final int lCamX = GLLibPlayer.Tileset_GetCameraX(3);
		final int lCamY = GLLibPlayer.Tileset_GetCameraY(3);
		
		// The collision rect is already in pixels, so only the camera offset is subtracted.
		int lColX0 = m_rX0 - lCamX;
		int lColY0 = m_rY0 - lCamY;
		int lColX1 = m_rX1 - lCamX;
		int lColY1 = m_rY1 - lCamY;
		
		
		
		// debug
		
		GLLib.SetClip(0, 0, GLLib.GetScreenWidth(), GLLib.GetScreenHeight());
		
		if (testFlag(4)) {
			GLLib.SetColor(0x00FF0000);
		} else {
			GLLib.SetColor(0x0000FF00);
		}
		GLLib.DrawRect(lColX0, lColY0, (lColX1 - lColX0), (lColY1 - lColY0));
	
	
		if (testFlag(2)) {
			GLLib.SetColor(0x00FFFFFF);
			GLLib.DrawLine(lColX0, lColY0, lColX0, lColY1);
		}
		
		if (testFlag(3)) {
			GLLib.SetColor(0x00FFFFFF);
			GLLib.DrawLine(lColX1, lColY0, lColX1, lColY1);
		}  

		combatDamageZoneDebug();
		
		
		// end debug
	}

	public static final int THANATOR_HURT_BACK_SPEED = GLLib.Math_IntToFixedPoint(500);
	

	public void thanator_handleMessage_ENTITY_IDLE(int aMessage) {
	
		if(aMessage == 0) {
			if(testFlag(1)){
				entityResetSpeed();
				unsetFlag(0);
			}
			
			m_animationPlayer.SetAnim(0, -1);
			m_data[5] = 600;
			
			if(m_iLastState == 5) {
				m_data[5] = 600;
			}
			else if(m_iLastState == 2) {
				m_data[5] = 0;
				setFlag(9);
			}
		}
		if (aMessage == 1) {
			if (testFlag(1)) {
				entityResetSpeed();
				unsetFlag(0);
			}
			
			// This is checked before the flag 9 pause, so a pending flag 10 forces a jump out even
			// while waiting.
			if(testFlag(10)) {
				unsetFlag(10);
				setFlag(6);
				switchState(9);
				return;
			}
			
			if(testFlag(9)) {
				m_data[5] -= GLLib.s_game_frameDT;
				if(m_data[5] <= 0) {
					unsetFlag(9);
					m_data[5] = 300;
				}
				return;
			}
			
			
			
			if (!isPlayerFront()) {
				entityTurn();
			}
			// Until engaged, idle does nothing else. Engaging needs a distance of 200 or less and
			// a vertical gap under 16 pixels.
			if(m_data[6] == 0) {
				int lPlayerYDist = (GLLib.Math_FixedPointToInt(m_y) - GLLib.Math_FixedPointToInt(cGame.s_game_player.m_y));
				if(entityGetPlayerDist() <= 200 && ((lPlayerYDist < 0) ? - lPlayerYDist : lPlayerYDist) < 16 ) {
					m_data[6] = 1;
					cGame.s_game_player.setFlag(20);
					s_targetEntity = this;
				}
				return;
			}
			else {
				// No return follows, so the timer below still runs in this same update.
				if(entityGetPlayerDist() <= 100 && cGame.s_game_player.m_iCurrentState != 36 && cGame.s_game_player.m_iCurrentState != 3) {
					switchState(5);
				}
				if(entityGetPlayerDist() > 260 && canThanatorJumpIn()) {
					switchState(8);
				}
			}
			
			int lTimerToStun = 900;
			
			m_data[5] -= GLLib.s_game_frameDT;
			if(m_data[5] <= 0) {
			
				lTimerToStun = 900;
				int lRnd = GLLib.Math_Rand(0,100);
				// Values below 70 choose ATTACK_JUMP (7). The rest choose JUMP_OUT (9).
				if(lRnd < 70) {
					switchState(7);
				}
				else {
					switchState(9);
				}
				
				if(cGame.s_game_player.m_iCurrentState == 3) {
				    cGame.s_game_player.m_stunCounter = lTimerToStun;
				}
			}
		}
		
		if(aMessage == 3) {
			unsetFlag(9);
		}
	}

	public void thanator_handleMessage_ENTITY_CINEMATIC(int aMessage) {
		if(aMessage == 0) {
			enterCinematic(this);
		}
		if (aMessage == 1) {
			updateCinematic(this);
		}
		if(aMessage == 3) {
			exitCinematic(this);
		}
	}
	
	public void thanator_handleMessage_ENTITY_HURT(int aMessage) {
		if (aMessage == 0) {
			// Combo count 2 gives anim 30. Only anims 28 to 31 get the palette flash in
			// thanatorPaint.
			m_animationPlayer.SetAnim(28 + s_comboCounter, 1);
			entityResetSpeed();
			thanatorSetBackSpeed(THANATOR_HURT_BACK_SPEED);
			if (!testFlag(1)) {
				setFlag(0);
			}
		}
		if (aMessage == 1) {
			
			// HURT always ends on its first update: a close counter-attack after a combo of 2 or
			// more, otherwise a jump out.
			if(s_comboCounter > 1) {
				if(isPlayerFront()) {
					if(entityGetPlayerDist() <= 100) {
						setFlag(6);
						switchState(5);
						return;
					}
				}
			}
			
			switchState(9);
			return;
		}
	}
	
	public void thanatorSetBackSpeed(int speed) {
		m_speedX = speed;
		// Facing direction 0 pushes toward negative x. m_speedY is kept as it was.
		if (m_direction == 0) {
			m_vx = -m_speedX;
			m_vy = -m_speedY;
		}  else  {
			m_vx = m_speedX;
			m_vy = m_speedY;
		}
	}
	
	
	
	public void thanator_handleMessage_ENTITY_STUN(int aMessage) {
		if(aMessage == 0) {
			m_animationPlayer.SetAnim(25, 1);
			entityResetSpeed();
			enterStun(this, 500);
		}
		if (aMessage == 1) {
			if (m_animationPlayer.GetAnim() == 25 && m_animationPlayer.IsAnimOver()) {
				m_animationPlayer.SetAnim(26, -1);
			}
			updateStun(this);
		}
		if(aMessage == 2) {
			paintStun(this);
		}
		if(aMessage == 3) {
			// A stun that followed GRABBED (10) always leaves by jumping out.
			if(m_iLastState == 10) {
				switchState(9);
			}
		}
	}
	

	public void thanator_handleMessage_ENTITY_DIE(int aMessage) {
		if (aMessage == 0) {
			m_animationPlayer.SetAnim(32, 1);
			entityResetSpeed();
			// Undoes the engagement made in idle (player flag 20 and s_targetEntity).
			cGame.s_game_player.unsetFlag(20);
			s_targetEntity = null;
			enterDie(this);
		}
		if (aMessage == 1) {
			updateDie(this);
			// Checking current, next and last game state means the switch to 23 is requested only
			// once.
			if (m_animationPlayer.IsAnimOver() && !cGame.s_isCinematicRunning && cGame.game_iCurrentState != 23 && cGame.game_iNextState != 23 && cGame.game_iLastState != 23)
			{
				cGame.stopAllSound();
				cGame.game_SwitchState(23);
			}
		}
		if (aMessage == 2) {
			paintDie(this);
		}
		if (aMessage == 3) {
			exitDie(this);
		}
	}

	public void thanator_handleMessage_THANATOR_ATTACK_CLOSE(int aMessage) {
		if(aMessage == 0) {
			m_animationPlayer.SetAnim(3, 1);
			if (!isPlayerFront()) {
				entityTurn();
			}
		}
		
		if (aMessage == 1) {
			
			cEntity lPlayer = cGame.s_game_player;
			
			boolean lCollision = false;
			
			final int lAnim = m_animationPlayer.GetAnim();
			if(lAnim == 3 && m_animationPlayer.IsAnimOver()) {
				combatGetDamageZone(this);
			
				// s_rect holds x, y, width and height. A zero or negative size means there is no
				// damage zone this frame.
				if (s_rect[2] > 0 && s_rect[3] > 0 && cGame.comGetUnionBetweenRects(s_rect[0], s_rect[1], s_rect[0] + s_rect[2], s_rect[1] + s_rect[3], lPlayer.m_rX0, lPlayer.m_rY0, lPlayer.m_rX1, lPlayer.m_rY1)) {
					lCollision = true;
				}

				// Flags 2 and 3 are the left and right edge flags drawn in thanatorPaint. Touching
				// either counts as a hit.
				if (testFlag(3) || testFlag(2)) {
					lCollision = true;
				}
				
				// Skipping a player already in state 36 stops a second hit while the knockback is
				// still running.
				if (lCollision && lPlayer.m_iCurrentState != 36) {  
					if (lPlayer.testFlag(2)) {
						lPlayer.setFlag(16);
					} else if (lPlayer.testFlag(3)) {
						lPlayer.setFlag(17);
					} else {
						boolean isPlayerOnLeft = isEntityOnLeft(lPlayer);
						lPlayer.setFlag(isPlayerOnLeft ? 17 : 16);
					}
					lPlayer.switchState(36);
					lPlayer.addDamage(1);
				}
				
				m_animationPlayer.SetAnim(4, 1);
			}
			else if(lAnim == 4 && m_animationPlayer.IsAnimOver()) {
				switchState(0);
				return;
				
			}
		}
		if (aMessage == 3) {
			unsetFlag(6);
		}
	}

	

	
	public void thanator_handleMessage_THANATOR_ATTACK_JUMP(int aMessage) {
        if (aMessage == 0) {
            m_animationPlayer.SetAnim(17, 1);
			cGame.startSound(1, -1, false, 0);
        }
		if (aMessage == 1) {
			
			
			final int lAnim = m_animationPlayer.GetAnim();
			
			// A player more than 260 away during windup (17) or crouch (19) cancels the attack
			// into JUMP_IN.
			if((lAnim == 17 || lAnim == 19) && entityGetPlayerDist() > 260) {
				switchState(8);
				return;
			}
			
			if(lAnim == 17) {
				if(entityGetPlayerDist() <= 100 && cGame.s_game_player.m_iCurrentState != 36 && cGame.s_game_player.m_iCurrentState != 3) {
					switchState(5);
				}
				if(m_animationPlayer.IsAnimOver()) {
					// -1 tells the paint handler to start the hint once. Paint then stores hint id
					// 41 here.
					m_data[8] = -1;
					m_animationPlayer.SetAnim(19, 1);
				}
			}
			else if (lAnim == 19) {
				
				
				
				if(m_animationPlayer.IsAnimOver()) {
					// Direction 0 leaps at 35 degrees, the other direction at 145 degrees.
					final int lJumpAngle = (m_direction == 0) ? THANATOR_ATTACK_JUMP_ANGLE_RIGHT : THANATOR_ATTACK_JUMP_ANGLE_LEFT;
					entitySetJump(lJumpAngle, THANATOR_JUMP_SPEED);
					
					m_animationPlayer.SetAnim(20, -1);
				}
			}
			else if(lAnim == 20) {
				
				if (testFlag(1)) {
					entityResetSpeed();
					unsetFlag(0);
					m_animationPlayer.SetAnim(22, 1);
					return;
				}
				else if (testFlag(3) || testFlag(2)) {
					unsetFlag(4);
					m_animationPlayer.SetAnim(23, -1);
					
					// Integer division truncates toward zero, so a vx of -10 becomes -2.
					m_vx /= 4;
				
					// A player who is not on flag 1 is thrown with the boss's velocity. A player
					// on flag 1 is stopped instead.
					if (!cGame.s_game_player.testFlag(1)) {
						cGame.s_game_player.m_vx = m_vx;
						cGame.s_game_player.m_vy = m_vy;
						cGame.s_game_player.setFlag(0);
					} else {
						cGame.s_game_player.m_vx = 0;
						cGame.s_game_player.m_vy = 0;
					}
					cGame.s_game_player.switchState(38);
					cGame.s_game_player.addDamage(1);
				}
			}
			else if (lAnim == 23) {
				
				if(testFlag(1)) {
					entityResetSpeed();
					unsetFlag(0);
					cGame.fxSetVibration(150);
					m_animationPlayer.SetAnim(24, 1);
				}
			}
			
			else if(lAnim == 24) {
				
				if (m_animationPlayer.IsAnimOver()) {
					m_animationPlayer.SetAnim(21, -1);
					m_data[5] = 1200;
				}
			} 
			
			else if(lAnim == 21) {

				m_data[5] -= GLLib.s_game_frameDT;
				if (m_data[5] <= 0) {
					setFlag(6);
					
					switchState(9);
				}
			}
			else if(lAnim == 22) {
				if (m_animationPlayer.IsAnimOver()) {
					m_animationPlayer.SetAnim(0, -1);
					m_data[5] = 1200;
				}
			} 
			else if(lAnim == 0) {
				m_data[5] -= GLLib.s_game_frameDT;
				if (m_data[5] <= 0) {
					switchState(0);
				}
			} 
		}
		if (aMessage == 2) {
			// The hint is not started while a state switch is pending.
			if(m_animationPlayer.GetAnim() == 19 && !m_bEnterNextState) {
				
				final int lCamX = GLLibPlayer.Tileset_GetCameraX(3);
				final int lCamY = GLLibPlayer.Tileset_GetCameraY(3);
		
				int lStrX = GLLib.Math_FixedPointToInt(cGame.s_game_player.m_x) - lCamX;
				int lStrY = cGame.s_game_player.m_rY0 - lCamY;
				
				if(m_data[8] == -1) {
					m_data[8] = 41;
					cGame.startHint(41, lStrX, lStrY);
				} else {
					cGame.setHintPos(41, lStrX, lStrY);
				}
			} else if ((m_animationPlayer.GetAnim() == 22 || m_animationPlayer.GetAnim() == 23) && m_data[8] != -1) {
				cGame.stopHint(m_data[8]);
				m_data[8] = -1;
			}
		}
		if (aMessage == 3) {
			if(m_data[8] != -1) {
				cGame.stopHint(m_data[8]);
				m_data[8] = -1;
			}
		}
	}


}
