class cEntity {

	public int m_iCurrentState;
	public int m_iLastState;
	public boolean m_bEnterNextState;

	GLLibPlayer m_animationPlayer = null;

	public static cEntity s_targetEntity;

	public static boolean FinalbossATLevel2 = false;

	public static byte Finalboss_Pos_Flags;

	public static boolean boss_deaded_release_camera = false;

	static final int FINALBOSS_RUSH_SPEED = GLLib.Math_IntToFixedPoint(100);

	int m_direction;
	int m_prevX;
	int m_prevY;
	int m_x;
	int m_y;
	int m_hp;
	int m_hpMax;
	int m_flags;
	int[] m_data;
	int m_weaponReactionOffset;
	int m_vx;
	int m_vy;
	int m_layer;
	ASprite m_sprite;

	public void finalboss_handleMessage_ENTITY_STUN(int message) {
		if (message == 0) {
			m_animationPlayer.SetAnim(25, 1);
			entityResetSpeed();

			enterStun(this, 500);

		}

		if (message == 1) {
			if ((m_animationPlayer.GetAnim() == 25) && m_animationPlayer.IsAnimOver()) {
				m_animationPlayer.SetAnim(26, -1);
			}
		
			updateStun(this);
		}

		if (message == 2) {
			paintStun(this);
		}

		if (message == 3) {
			
			// Stun returns to state 9 only when it interrupted state 10; otherwise the caller's
			// chosen next state stands.
			if(m_iLastState == 10) 
			{
				switchState(9);
			}
		}
	}

	public void finalboss_handleMessage_ENTITY_DIE(int message) {
		if (message == 0) {
			m_animationPlayer.SetAnim(18, 1);
			entityResetSpeed();
			cGame.s_game_player.unsetFlag(20);
			s_targetEntity = null;
			enterDie(this);
		}
		if (message == 1) {
			updateDie(this);
			// This runs on every update after the death anim ends, not just once.
			if (m_animationPlayer.IsAnimOver()) {
				cGame.stopAllSound();
				boss_deaded_release_camera = true;
				cGame.StartCinematic(cGame.GetCinematicIndex(25));
			}

		}

		if (message == 2) {
			paintDie(this);
		}

		if (message == 3) {

			exitDie(this);

		}
	}

	public void finalboss_handleMessage_FINALBOSS_ATTACK_CLOSE(int message) {
		if (message == 0) {
			entityResetSpeed();

			m_animationPlayer.SetAnim(3, 1);

			m_vx /= 4;

			// With player flag 1 set, the player is stopped. Otherwise the player takes the boss
			// velocity and gets flag 0.
			if (cGame.s_game_player.testFlag(1)) {
				cGame.s_game_player.m_vx = 0;
				cGame.s_game_player.m_vy = 0;
			} else {
				cGame.s_game_player.m_vx = m_vx;
				cGame.s_game_player.m_vy = m_vy;
				cGame.s_game_player.setFlag(0);
			}

			if (b_IsHurtPlayer) {
				if (cGame.s_game_player.testFlag(1)) {
					cGame.s_game_player.switchState(38);
				}
				else
				{
					cGame.s_game_player.switchState(2);
				}
			}

			unsetFlag(8);
		}

		if (message == 1) {
			if (m_animationPlayer.IsAnimOver()) {
				if (b_IsHurtPlayer) {
					// Damage is applied only when the close attack's anim finishes, and only if
					// the rush or shot set b_IsHurtPlayer. Exit clears it.
					cGame.s_game_player.addDamage(1);
				}
				switchState(9);
			}
		}

		if (message == 3) {
			b_IsHurtPlayer = false;
		}
	}

	public static boolean b_IsHurtPlayer = false;

	public void finalboss_handleMessage_FINALBOSS_ATTACK_RUSH(int message) {

		if (message == 0) {

			entityResetSpeed();

			m_animationPlayer.SetAnim(1, 1);

			unsetFlag(8);

			b_IsHurtPlayer = false;
		}
		if (message == 1) {

			if (m_animationPlayer.IsAnimOver() && (m_animationPlayer.GetAnim() == 1)) {
				m_animationPlayer.SetAnim(2, -1);

				entitySetSpeed(FINALBOSS_RUSH_SPEED);

				setFlag(6);
				// The rush lasts at most 3000 ms of frame time. If flag 8 is set first, the player
				// is marked as hurt.
				m_data[4] = 3000;
			}

			if (m_animationPlayer.GetAnim() == 2) 
			{

				if (testFlag(8)) {
					switchState(5);

					unsetFlag(8);

					b_IsHurtPlayer = true;
				}

				m_data[4] -= GLLib.s_game_frameDT;

				if (m_data[4] <= 0) {
					switchState(5);

					unsetFlag(8);

					b_IsHurtPlayer = false;
				}
			}

		}
	}

	public static boolean Is_needIgnorePhyCollsion = false;

	public void finalboss_handleMessage_FINALBOSS_JUMP_IN(int message) {
		if (message == 0) {
			int seed;
			m_data[4] = 2000;

			seed = GLLib.Math_Rand(0, 4);
			genFinalbossJumpInPos(seed);

			// If the chosen corner is within 100 pixels of the player, move to the next corner,
			// wrapping 3 to 0. Squared distances are compared, so no square root is needed. For
			// example, dx = 60 and dy = 80 give 3600 + 6400 = 10000, which is not above 100 * 100,
			// so the boss moves. The second corner is not checked again.
			int x = GLLib.Math_FixedPointToInt(cGame.s_game_player.m_x) - GLLib.Math_FixedPointToInt(m_x);
			int y = GLLib.Math_FixedPointToInt(cGame.s_game_player.m_y) - GLLib.Math_FixedPointToInt(m_y);
			int d = x * x + y * y;
			if (d <= 100 * 100) {
				seed++;
				if (seed > 3) {
					seed = 0;
				}
				genFinalbossJumpInPos(seed);
			}

			m_animationPlayer.SetAnim(19, -1);
			Is_needIgnorePhyCollsion = true;
			// The previous position is set to the new spot, so the jump carries no displacement
			// from the old spot.
			m_prevX = m_x;
			m_prevY = m_y;
		}

		if (message == 1) {
			// Anim 19 loops for the 2000 ms in m_data[4], then the landing anim 16 plays once
			// before returning to state 0.
			if (m_animationPlayer.GetAnim() == 19) {
				m_data[4] -= GLLib.s_game_frameDT;
				if (m_data[4] <= 0) {
					cGame.s_game_player.unsetFlag(21);
					m_animationPlayer.SetAnim(16, 1);
				}
			} else if (m_animationPlayer.IsAnimOver()) {
				switchState(0);

			}
		}

		if (message == 3) {
			Is_needIgnorePhyCollsion = false;

			unsetFlag(6);
		}
	}

	public void genFinalbossJumpInPos(int seed) {
		
		// Bits 0 and 1 select row m_data[6] or m_data[7]; bits 2 and 3 select column m_data[8] or
		// m_data[9]. Only the m_data[6] row counts as level 2. A seed outside 0..3 leaves both the
		// position and the flags unchanged.
		switch(seed) {
			
			case 0:
				
				Finalboss_Pos_Flags = 1 << 0 | 1 << 2;
				
				m_x = m_data[8];
				m_y = m_data[6];
				FinalbossATLevel2 =true;
				
				break;
				
			case 1:
				
				Finalboss_Pos_Flags = 1 << 0 | 1 << 3;
				m_x = m_data[9];
				m_y = m_data[6];
				FinalbossATLevel2 =true;
				break;
				
			case 2:
				
				Finalboss_Pos_Flags = 1 << 1 | 1 << 3;
				m_x = m_data[9];
				m_y = m_data[7];
				FinalbossATLevel2 =false;
				break;
				
			case 3:
				
				Finalboss_Pos_Flags = 1 << 1 | 1 << 2;
				m_x = m_data[8];
				m_y = m_data[7];
				FinalbossATLevel2 =false;
				
				break;
				
		}
		
	}

	public void finalboss_handleMessage_FINALBOSS_JUMP_OUT(int message) {

		if (message == 0) {
			m_animationPlayer.SetAnim(15, 1);

			setFlag(6);
		}
		if (message == 1) {
			if (m_animationPlayer.IsAnimOver()) {
				switchState(7);
			}
		}
	}

	public static int m_finalboss_current_shot_type = 0;
	public static boolean b_isFinalBoss_shotting = false;

	public void finalboss_handleMessage_FINALBOSS_ATTACK_SHOT(int message) {

		if (message == 0) {
			entityResetSpeed();

			m_animationPlayer.SetAnim(4, 1);

			m_finalboss_current_shot_type = 0;

			unsetFlag(8);

			s_finalboss_player_is_burning = false;

			b_isFinalBoss_shotting = true;
		}

		if (message == 1) {

			if (testFlag(8)) {

				switchState(5);

				unsetFlag(8);

				b_IsHurtPlayer = true;

				return;

			}

			if (m_animationPlayer.GetAnim() == 4) {
				if (m_animationPlayer.IsAnimOver()) {
					m_animationPlayer.SetAnim(5, 1);

					m_data[4] = 500;
				}

				return;
			}

			if ((m_animationPlayer.GetAnim() >= 5) && (m_animationPlayer.GetAnim() <= 9)) {
				
				if (m_animationPlayer.IsAnimOver()) {
					m_data[4] -= GLLib.s_game_frameDT;

					if (m_data[4] <= 0) {

						
						if( m_animationPlayer.GetAnim() == 5 ) {
							m_animationPlayer.SetAnim(10, 1);
						}
						else 
						{					
							// The first shot always uses anim 10. Later shots add the shot type,
							// plus 2 when not on level 2. On level 2 the sequence is 5, 10, 6, 11,
							// 7, 12. Otherwise it is 5, 10, 8, 13, 9, 14.
							m_animationPlayer.SetAnim(10 + m_finalboss_current_shot_type + (FinalbossATLevel2 ? 0:2) , 1);
						}

						// Clearing the endpoints to -1 stops collision tests until
						// DrawFinalbossBullet sets a new line. Clearing the burning flag lets the
						// next shot hurt again.
						s_finalboss_bullet_x0 = -1;
						s_finalboss_bullet_y0 = -1;
						s_finalboss_bullet_x1 = -1;
						s_finalboss_bullet_y1 = -1;
						
						s_finalboss_player_is_burning = false;
					}
				}
			}
			
			if ((m_animationPlayer.GetAnim() >= 10) && (m_animationPlayer.GetAnim() <= 14)) {
				if (m_animationPlayer.IsAnimOver()) {

					// Anims 12 and 14 are the last shot of each sequence above, so the attack ends
					// after three shots.
					if((m_animationPlayer.GetAnim() == 14) || (m_animationPlayer.GetAnim() == 12)) {
						
						switchState(9); 
						
						
						return;
					}

					m_finalboss_current_shot_type++;

					m_data[4] = 500;
					m_animationPlayer.SetAnim(5 + m_finalboss_current_shot_type + (FinalbossATLevel2 ? 0:2), 1);
				}
			}
			
			if (s_finalboss_bullet_x0 != -1) {
				TestFinalbossBulletCollsionWithMC();
			}
		}

		if (message == 2) {
			DrawFinalbossBullet();
		}

		if (message == 3) {
			unsetFlag(6);

			b_isFinalBoss_shotting = false;
		}
	}

	public void TestFinalbossBulletCollsionWithMC() {
		// The burning flag limits damage to once per shot line.
		if (!s_finalboss_player_is_burning) {
			if (cGame.comIsRectCollidingLine(cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY0,
					cGame.s_game_player.m_rX1, cGame.s_game_player.m_rY1, s_finalboss_bullet_x0, s_finalboss_bullet_y0,
					s_finalboss_bullet_x1, s_finalboss_bullet_y1)) {

				cGame.s_game_player.addDamage(1);
				cGame.s_game_player.switchState(2);
				s_finalboss_player_is_burning = true;

			}
		}

	}

	public static final int[] FinalbossBulletColor = { 0xffffff, 0x7FF9F1, 0x1ADBCF };
	public static final int[] FinalbossBulletLineShowTime = { 500, 125, 62 };

	public static int s_finalboss_bullet_x0 = -1;
	public static int s_finalboss_bullet_y0 = -1;
	public static int s_finalboss_bullet_x1 = -1;
	public static int s_finalboss_bullet_y1 = -1;

	public static boolean s_finalboss_player_is_burning = false;

	public void DrawFinalbossBullet() {
		if ((m_animationPlayer.GetAnim() >= 5) && (m_animationPlayer.GetAnim() <= 9)) {
			if (m_animationPlayer.IsAnimOver()) {
				if (m_data[4] < 0) {
					return;
				}

				int[] mark = m_sprite.GetFrameMarkers(m_animationPlayer.GetAnimFrame());

				if (mark != null) {

					if (m_direction == 1) {
						mark[0] = -mark[0];
					}

					int x0 = GLLib.Math_FixedPointToInt(m_x) + mark[0] - GLLibPlayer.Tileset_GetCameraX(3);
					int y0 = GLLib.Math_FixedPointToInt(m_y) + mark[1] - GLLibPlayer.Tileset_GetCameraY(3);
					int x1, y1;

					// 寻找目标，确定Line的终点坐标
					if ((Finalboss_Pos_Flags & (1 << 2)) != 0) {
						if ((m_finalboss_current_shot_type == 0) || (m_finalboss_current_shot_type == 1)) {
							x1 = GLLib.Math_FixedPointToInt(m_data[9]) - GLLibPlayer.Tileset_GetCameraX(3);
						} else {
							x1 = x0;
						}
					} else {
						if ((m_finalboss_current_shot_type == 0) || (m_finalboss_current_shot_type == 1)) {
							x1 = GLLib.Math_FixedPointToInt(m_data[8]) - GLLibPlayer.Tileset_GetCameraX(3);
						} else {
							x1 = x0;
						}
					}

					// Bit 0 means the boss is on row m_data[6], so the beam ends at m_data[7].
					// Types 1 and 2 change y; type 0 keeps y. Type 1 is therefore the diagonal to
					// the opposite corner.
					if ((Finalboss_Pos_Flags & (1 << 0)) != 0) {
						if ((m_finalboss_current_shot_type == 2) || (m_finalboss_current_shot_type == 1)) {
							y1 = GLLib.Math_FixedPointToInt(m_data[7]) - GLLibPlayer.Tileset_GetCameraY(3);
						} else {
							y1 = y0;
						}
					} else {
						if ((m_finalboss_current_shot_type == 2) || (m_finalboss_current_shot_type == 1)) {
							y1 = GLLib.Math_FixedPointToInt(m_data[6]) - GLLibPlayer.Tileset_GetCameraY(3);
						} else {
							y1 = y0;
						}
					}

					// 复原坐标
					s_finalboss_bullet_x0 = x0 + GLLibPlayer.Tileset_GetCameraX(3);
					s_finalboss_bullet_y0 = y0 + GLLibPlayer.Tileset_GetCameraY(3);
					s_finalboss_bullet_x1 = x1 + GLLibPlayer.Tileset_GetCameraX(3);
					s_finalboss_bullet_y1 = y1 + GLLibPlayer.Tileset_GetCameraY(3);

					// Each pass draws lines offset by ±i in the matching colour, which widens the
					// beam outward from index 0.
					for (int i = 0; i < FinalbossBulletLineShowTime.length; i++) {
						final int t_t = 250;

						if ((m_data[4] >= t_t - FinalbossBulletLineShowTime[i])
								|| (m_data[4] <= t_t + FinalbossBulletLineShowTime[i])) {

							if (m_finalboss_current_shot_type == 0) {
								
								GLLib.SetColor(FinalbossBulletColor[i]);
								GLLib.DrawLine(x0, y0 + i, x1, y1 + i);
								GLLib.DrawLine(x0, y0 - i, x1, y1 - i);
								
							} else if (m_finalboss_current_shot_type == 2) {
								
								GLLib.SetColor(FinalbossBulletColor[i]);
								GLLib.DrawLine(x0 + i, y0, x1 + i, y1);
								GLLib.DrawLine(x0 - i, y0, x1 - i, y1);
								
							} else if (m_finalboss_current_shot_type == 1) {
								
								// These two corner pairs give diagonals with the same slope sign,
								// so the offsets are mirrored between the branches.
								if ((((Finalboss_Pos_Flags & (1 << 2)) != 0) && ((Finalboss_Pos_Flags & (1 << 0)) != 0))
									|| (((Finalboss_Pos_Flags & (1 << 3)) != 0) && ((Finalboss_Pos_Flags & (1 << 1)) != 0)))  {
									GLLib.SetColor(FinalbossBulletColor[i]);
									GLLib.DrawLine(x0 + i, y0 - i, x1 + i, y1 - i);
									GLLib.DrawLine(x0 + i - 1, y0 - i, x1 + i - 1, y1 - i);
									GLLib.DrawLine(x0 - i, y0 + i, x1 - i, y1 + i);
									GLLib.DrawLine(x0 - i + 1, y0 + i, x1 - i + 1, y1 + i);
								} else {
									GLLib.SetColor(FinalbossBulletColor[i]);
									GLLib.DrawLine(x0 + i, y0 + i, x1 + i, y1 + i);
									GLLib.DrawLine(x0 + i - 1, y0 + i, x1 + i - 1, y1 + i);
									GLLib.DrawLine(x0 - i, y0 - i, x1 - i, y1 - i);
									GLLib.DrawLine(x0 - i + 1, y0 - i, x1 - i + 1, y1 - i);
								}
								
							}

						}
					}
				}
			}
		}
	}

	int ampDoorSetup(byte[] param, int offset) {
		initStateMachine(this);

		switchState(0);

		// Level data holds pixel shorts at offset+3 (x) and offset+5 (y), converted here to fixed
		// point.
		m_x = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(param, offset + 3));
		m_y = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(param, offset + 5));

		m_vx = 0;
		m_vy = 0;

		m_prevX = m_x;
		m_prevY = m_y;

		m_sprite = cGame.s_test2_sprites[38];
		m_direction = 0;
		m_flags = 0;
		m_animationPlayer = new GLLibPlayer(m_sprite, GLLibPlayer.Tileset_GetCameraX(3),
				GLLibPlayer.Tileset_GetCameraX(3));
		m_animationPlayer.SetAnim(2, -1);

		m_layer = 3;

		setFlag(1);
		setFlag(4);
		setFlag(5);

		entitySetTransform();
		return 7;
	}
	
	void ampDoorPaint() {
		m_animationPlayer.SetPos(GLLib.Math_FixedPointToInt(m_x) - GLLibPlayer.Tileset_GetCameraX(3),
				GLLib.Math_FixedPointToInt(m_y) - GLLibPlayer.Tileset_GetCameraY(3));
		paintCommon();
	}

	int soldierSetup(byte[] param, int offset) {
		initStateMachine(this);

		switchState(0);

		m_x = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(param, offset + 3));
		m_y = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(param, offset + 5));

		m_vx = 0;
		m_vy = 0;

		m_prevX = m_x;
		m_prevY = m_y;

		m_sprite = cGame.s_test2_sprites[25];

		int[] frameRect = new int[4];

		m_sprite.GetAFrameRect(frameRect, 0, 0, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), 0);

		// A negative patrol range at offset+7 means the patrol runs left from the spawn and the
		// soldier faces direction 1. For example, x = 200 with range -80 gives start 120 and end
		// 200.
		int soldierDir = (int)GLLib.Mem_GetShort(param, offset + 7) < 0 ? -1 : 1;

		// Swap start & end if the range is negative (start = right, end = left)
		int rangeStartX = GLLib.Math_FixedPointToInt(m_x);
		int rangeEndX = GLLib.Math_FixedPointToInt(m_x) + (int)GLLib.Mem_GetShort(param, offset + 7);
		int rangeTemp;
	
		
		if (rangeEndX < rangeStartX) {
			rangeTemp = rangeEndX;
			rangeEndX = rangeStartX;
			rangeStartX = rangeTemp;
		}

		// Setup data
		m_data = new int[12];

		m_data[0] = rangeStartX;
		m_data[1] = frameRect[1];
		m_data[2] = rangeEndX;
		m_data[3] = frameRect[3];
		// This is a signed byte read straight from the level data.
		m_data[4] = param[offset + 9];

		m_weaponReactionOffset = 5;

		m_direction = soldierDir > 0 ? 0 : 1;

		m_flags = 0;

		m_animationPlayer = new GLLibPlayer(m_sprite, GLLibPlayer.Tileset_GetCameraX(3),
				GLLibPlayer.Tileset_GetCameraX(3));

		// Setup HP
		m_hp = 39 * cGame.DIFF_SCALE_ARRAY[cGame.s_Difficulty];
		m_hpMax = 39 * cGame.DIFF_SCALE_ARRAY[cGame.s_Difficulty];

		m_layer = 3;

		setFlag(1);
		setFlag(4);
		setFlag(5);

		entitySetTransform();

		return 10;
	}

	static boolean s_isRunToHero = false;

	static final int SOLDIER_NORMAL_SPEED = GLLib.Math_IntToFixedPoint(45);
	static final int SOLDIER_RUN_SPEED = GLLib.Math_IntToFixedPoint(90);
	static final int SOLDIER_FALL_SPEED = GLLib.Math_IntToFixedPoint(310);

	static final int SOLDIER_BULLET_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(180);
	static final int SOLDIER_BULLET_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(0);
	static final int SOLDIER_GRENADE_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(180);
	static final int SOLDIER_GRENADE_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(0);
	static final int SOLDIER_FLAME_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(180);
	static final int SOLDIER_FLAME_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(0);

	static final int SOLDIER_FLAME_ANGLE_SPEED = GLLib.Math_DegreeToFixedPointAngle(60);
	static final int SOLDIER_FLAME_ANGLE_LIMIT_INC = GLLib.Math_DegreeToFixedPointAngle(45);
	static final int SOLDIER_FLAME_ANGLE_LIMIT_DEC = -GLLib.Math_DegreeToFixedPointAngle(45);

	static final String[] s_dbgSoldierState = {
			"IDLE",
			"CINEMATIC",
			"HURT",
			"STUN",
			"DIE",
			"SOLDIER_PATROL_GUARD",
			"SOLDIER_PATROL_MOVE",
			"SOLDIER_PATROL_SCAN",
			"SOLDIER_ATTACK_CLOSE",
			"SOLDIER_ATTACK_FLAMETHROW",
			"SOLDIER_ATTACK_GRENADE",
			"SOLDIER_ATTACK_GUN",
			"SOLDIER_ALERT"
	};

	void soldier_SendMessage(int message) {
		int dbgCurrentState = m_iCurrentState;

		// While a state change is pending, paint still goes to the previous state's handler, so
		// the frame is drawn with the state that ran during it.
		if (message == 2) {
			if (m_bEnterNextState) {
				dbgCurrentState = m_iLastState;
			}
		}

		switch (dbgCurrentState) {
			case 0: // ENTITY_STATE_IDLE
				soldier_handleMessage_ENTITY_IDLE(message);
				break;
			case 1: // ENTITY_STATE_CINEMATIC
				soldier_handleMessage_ENTITY_CINEMATIC(message);
				break;
			case 2: // ENTITY_STATE_HURT
				soldier_handleMessage_ENTITY_HURT(message);
				break;
			case 3: // ENTITY_STATE_STUN
				soldier_handleMessage_ENTITY_STUN(message);
				break;
			case 4: // ENTITY_STATE_DIE
				soldier_handleMessage_ENTITY_DIE(message);
				break;
			case 5: // SOLDIER_PATROL_GUARD
				soldier_handleMessage_SOLDIER_PATROL_GUARD(message);
				break;
			case 6: // SOLDIER_PATROL_MOVE
				soldier_handleMessage_SOLDIER_PATROL_MOVE(message);
				break;
			case 7: // SOLDIER_PATROL_SCAN
				soldier_handleMessage_SOLDIER_PATROL_SCAN(message);
				break;
			case 8: // SOLDIER_ATTACK_CLOSE
				soldier_handleMessage_SOLDIER_ATTACK_CLOSE(message);
				break;
			case 9: // SOLDIER_ATTACK_FLAMETHROW
				soldier_handleMessage_SOLDIER_ATTACK_FLAMETHROW(message);
				break;
			case 10: // SOLDIER_ATTACK_GRENADE
				soldier_handleMessage_SOLDIER_ATTACK_GRENADE(message);
				break;
			case 11: // SOLDIER_ATTACK_GUN
				soldier_handleMessage_SOLDIER_ATTACK_GUN(message);
				break;
			case 12: // SOLDIER_ALERT
				soldier_handleMessage_SOLDIER_ALERT(message);
				break;
			case 13: // SOLDIER_FALL
				soldier_handleMessage_SOLDIER_FALL(message);
				break;
		}
	}

	void soldierUpdate() {
		// Flag 7, or the player being in state 48, freezes the soldier, so its previous position
		// is not updated either.
		if (testFlag(7)) {
			return;
		}

		if (cGame.s_game_player.m_iCurrentState == 48) {
			return;
		}

		m_prevX = m_x;
		m_prevY = m_y;

		// During a cinematic the soldier skips movement, gravity, level collision and the fall
		// check.
		if (cGame.s_isCinematicRunning)
		{
			updateCommon();
			enterNextState(this);
			soldier_SendMessage(1);
			soldier_goToNextState();
			return;
		}
		enterNextState(this);

		updateCommon();

		soldier_SendMessage(1);

		// A dying soldier is neither moved nor pulled by gravity.
		if (m_iCurrentState != 4) {
			updateEntityPosition();
			soldier_updateGravity();
		}

		soldier_goToNextState();

		// Once dying, the frame rect and level position are no longer updated.
		if (m_iCurrentState == 4) {
			return;
		}

		updateFrameRect(this);

		cGame.lvlUpdateEntityPosition(this); // update entity position in level

		if (testFlag(1)) {
			cGame.lvlHandleSpecialTilesCollidedByEntity(this);
		}

		// If entity can now fall, switch to the fall state
		if (cGame.lvlCanEntityFall(this) && (m_iCurrentState != 13) && (m_iCurrentState != 1)) {
			unsetFlag(1);
			switchState(13);
		}
	}
}
