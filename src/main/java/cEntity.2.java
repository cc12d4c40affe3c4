class cEntity {

	static final int PLAYER_MASS = GLLib.Math_IntToFixedPoint(2);

	public static final int RUN_SPEED = GLLib.Math_IntToFixedPoint(160);
	public static final int RUN_TURN_IMPULSE = GLLib.Math_IntToFixedPoint(265);
	public static final int RUN_DECC = GLLib.Math_IntToFixedPoint(90);

	public static final int JUMP_BOUNCE_IMPULSION_VX = GLLib.Math_IntToFixedPoint(200);
	public static final int JUMP_BREAK_IMPULSION_VX = GLLib.Math_IntToFixedPoint(100);
	public static final int JUMP_WALL_HANG_IMPULSION_VX = GLLib.Math_IntToFixedPoint(200);
	public static final int JUMP_WALL_HANG_IMPULSION_VY = -GLLib.Math_IntToFixedPoint(270);

	public static final int JUMP_STATIC_IMPULSION_VX = GLLib.Math_IntToFixedPoint(200);
	public static final int JUMP_STATIC_IMPULSION_VY = -GLLib.Math_IntToFixedPoint(310);
	public static final int JUMP_BOUNCE_IMPULSION_VY = -GLLib.Math_IntToFixedPoint(310);
	public static final int JUMP_STATIC_IMPULSION_ONLY_VY = -GLLib.Math_IntToFixedPoint(330);

	/**
	 * 200 * 3 / 4 = 150 in fixed point. The VY lines below give about -243.6 and -206.25; negative
	 * VY is upward, against positive gravity.
	 */
	public static final int JUMP_SMALL_IMPULSION_VX = (JUMP_STATIC_IMPULSION_VX * 3) / 4;
	public static final int JUMP_SMALL_IMPULSION_VY = (JUMP_STATIC_IMPULSION_VY * 11) / 14;
	public static final int JUMP_SMALL_IMPULSION_ONLY_VY = (JUMP_STATIC_IMPULSION_ONLY_VY * 5) / 8;

	public static final int JUMP_GRAVITY = GLLib.Math_IntToFixedPoint(750);
	public static final int JUMP_GRAVITY_SPECIAL = GLLib.Math_IntToFixedPoint(500);
	/**
	 * One eighth of a negative value, so this is negative too: about -25.8.
	 */
	public static final int DAMAGE_FALL_STEP = JUMP_SMALL_IMPULSION_ONLY_VY / 8;

	public static final int WALL_RIDE_UP = -GLLib.Math_IntToFixedPoint(120);
	public static final int WALL_RIDE_DOWN = GLLib.Math_IntToFixedPoint(180);
	public static final int WALL_CATCH_SPEED = -GLLib.Math_IntToFixedPoint(30);
	public static final int SLIDE_WALL_RIDE_SPEED = GLLib.Math_IntToFixedPoint(350);

	public static final int WALL_CLIMB_SPEED_X = GLLib.Math_IntToFixedPoint(75);
	public static final int WALL_CLIMB_SPEED_Y = GLLib.Math_IntToFixedPoint(95);

	public static final int WALL_CLIMB_DIAGONAL_SPEED_X = GLLib.Math_IntToFixedPoint(53);
	public static final int WALL_CLIMB_DIAGONAL_SPEED_Y = GLLib.Math_IntToFixedPoint(67);

	public static final int SWING_FORCE = GLLib.Math_IntToFixedPoint(50);
	public static final int CLIMB_SPEED = GLLib.Math_IntToFixedPoint(75);
	public static final int AIR_CONTROL_SPEED = GLLib.Math_IntToFixedPoint(360);

	public static int PLAYER_MAX_SLIDE_ACCELERATION_DURATION = 4000;

	/**
	 * A third and halves of the static jump: about 66.7, -155 and -165.
	 */
	public static final int SLIDE_SMALL_IMPULSION_VX = JUMP_STATIC_IMPULSION_VX / 3;
	public static final int SLIDE_SMALL_IMPULSION_VY = JUMP_STATIC_IMPULSION_VY / 2;
	public static final int SLIDE_SMALL_IMPULSION_ONLY_VY = JUMP_STATIC_IMPULSION_ONLY_VY / 2;

	public static int SLIDE_SPEED_MAX = GLLib.Math_IntToFixedPoint(400);
	public static int SLIDE_ACCELERATION = GLLib.Math_IntToFixedPoint(160);
	public static final int ROLL_SPEED = GLLib.Math_IntToFixedPoint(120);
	public static final int ENTITY_HURT_START_SPEED = GLLib.Math_IntToFixedPoint(150);
	public static final int ENTITY_HURT_VX = GLLib.Math_IntToFixedPoint(75);
	public static final int ENTITY_HURT_VY = -GLLib.Math_IntToFixedPoint(75);
	public static final int ENTITY_HURT_DECELERATION = GLLib.Math_IntToFixedPoint(200);
	public static final int DASH_SPEED = GLLib.Math_IntToFixedPoint(290);

	public static final int PLAYER_TURN_DECELERATION = GLLib.Math_IntToFixedPoint(700);
	public static final int PLAYER_TURN_DECELERATION_SLOW = GLLib.Math_IntToFixedPoint(800);
	public static final int PLAYER_STOP_DECELERATION_FACTOR = GLLib.Math_IntToFixedPoint(512);

	public static final int COMBO_SPEED = GLLib.Math_IntToFixedPoint(90);

	public static final int PLAYER_SWING_IMPULSION_JUMP = GLLib.Math_IntToFixedPoint(240);
	public static final int PLAYER_SWING_IMPULSION_CROUCH = GLLib.Math_IntToFixedPoint(15);
	public static final int PLAYER_SWING_IMPULSION_AUTO = GLLib.Math_IntToFixedPoint(30);

	public static final int RP_SWING_SPEED = RUN_SPEED / 18;
	public static final int RP_CLIMB_SPEED = GLLib.Math_IntToFixedPoint(40);
	public static final int RP_CLIMB_VERTICAL_SPEED = GLLib.Math_IntToFixedPoint(90);
	public static final int RP_SLIDE_SPEED = GLLib.Math_IntToFixedPoint(180);

	public static final int PLAYER_ROOF_MOVE_SPEED = GLLib.Math_IntToFixedPoint(75);
	public static final int PLAYER_ROOF_LEAP_SPEED = GLLib.Math_IntToFixedPoint(240);

	public static final int JUMP_ROOF_IMPULSION_VX = GLLib.Math_IntToFixedPoint(230);
	public static final int JUMP_ROOF_IMPULSION_VY = -GLLib.Math_IntToFixedPoint(50);

	public static int s_player_runing_timer = 0;

	public static int s_playerCanWallClimbLimitXMin = 0;
	public static int s_playerCanWallClimbLimitXMax = 0;
	public static int s_playerCanWallClimbLimitYMin = 0;
	public static int s_playerCanWallClimbLimitYMax = 0;

	public static int s_playerkeyPressed;
	public static short[] s_playerTrailConfiguration;

	static int s_playerSlideFactor = 0;
	static int s_playerSpawnX;
	static int s_playerSpawnY;
	static boolean s_playerCanDash;
	static int s_playerSpawnDirection;
	static int s_Player_Game_Time;
	static int s_Player_Game_Time_Point;
	static boolean s_Player_Die_Show_With = false;

	static final int[][] PLAYER_GAME_TIME_ARRAY =
			{
					{ -1 },//0
					{ -1 },//1
					{ -1 },//2
					{ -1 },//3
					{ -1 },//4
					{ -1 },//5
					{ -1 },//6
					{ -1 } //7
			};

	/**
	 * Shared scratch rect (x0, y0, x1, y1) overwritten by each GetFrameRect call here; read it
	 * before the next call.
	 */
	static int[] s_rect = new int[4];

	boolean s_isDead = false;
	long s_emeny_die_time = 0;
	boolean s_isAlreadyDead = false;

	public int m_stunCounter;
	public int m_iLastState;
	public int m_iCurrentState;
	public static int s_playerFallHeight;
	static int s_hkHook;
	static GLLibPlayer s_hkBolas;
	int m_hkStep;
	static int s_playerPower;
	public static cEntity s_targetEntity;

	int m_type;
	int m_direction;
	int m_prevX;
	int m_prevY;
	int m_x;
	int m_y;
	int m_hp;
	int m_hpMax;
	int m_flags;
	int m_cinematicFlags;
	boolean m_isOnRope;
	int m_node;
	int m_rpNode;
	int m_rpRope;
	int m_rX0;
	int m_rY0;
	int m_rX1;
	int m_rY1;
	int[] m_data;
	int m_weaponReactionOffset;
	int m_vx;
	int m_vy;
	int m_speed;
	int m_layer;
	ASprite m_sprite;
	GLLibPlayer m_animationPlayer = null;

	/**
	 * Returns true when a see-through tile inside frame v_frame's rect, in tiles, overlaps the
	 * player's pixel rect (m_rX0..m_rY1). Rows go top to bottom and each tile is 16x16 pixels.
	 */
	boolean entityScanForPlayer(int v_frame) {
		/*
		 * scan the line of sight for the player
		 */

		cEntity player = cGame.s_game_player;
		int flags = 0;
		if (m_animationPlayer.GetTransform() == 2)
			flags = 1;

		m_sprite.GetFrameRect(s_rect, v_frame, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), flags);
		int vz_x0 = s_rect[0];
		int vz_y0 = s_rect[1];
		int vz_x1 = s_rect[2];
		int vz_y1 = s_rect[3];

		vz_x0 = cGame.lvlGetXInTiles(vz_x0);
		vz_y0 = cGame.lvlGetYInTiles(vz_y0);
		vz_x1 = cGame.lvlGetXInTiles(vz_x1);
		vz_y1 = cGame.lvlGetYInTiles(vz_y1);

		int p_x0 = player.m_rX0;
		int p_y0 = player.m_rY0;
		int p_x1 = player.m_rX1;
		int p_y1 = player.m_rY1;

		int x;
		int y;
		int rx;
		int ry;

		if (m_direction == 0) {
			for (y = vz_y0; y <= vz_y1; y++) {

				for (x = vz_x0; x <= vz_x1; x++) {

					// A solid tile ends this row's scan, so tiles behind it never count as seen;
					// only a tile value of -1 is treated as see-through.
					if (cGame.lvlGetTileValue(x, y) != -1)
						break;

					rx = x * 16;
					ry = y * 16;

					if (cGame.comRectIntersectRect(rx, ry, 16, 16, p_x0, p_y0, p_x1 - p_x0, p_y1 - p_y0))
						return true;

				}

			}

		} else {

			for (y = vz_y0; y <= vz_y1; y++) {

				// Any direction other than 0 walks each row from the right edge leftward, so the
				// solid tile nearest that side stops the row.
				for (x = vz_x1; x >= vz_x0; x--) {

					if (cGame.lvlGetTileValue(x, y) != -1)
						break;

					rx = x * 16;
					ry = y * 16;

					if (cGame.comRectIntersectRect(rx, ry, 16, 16, p_x0, p_y0, p_x1 - p_x0, p_y1 - p_y0))
						return true;

				}

			}

		}

		return false;
	}

	static void throwBlood(int x, int y, int variant) {
		/*
		 * create a very simplistic one time blood particle effect
		 */

		int createEmitter = cGame.createEmitter(x, y);
		cGame.setEmitterAsset(createEmitter, 14, 18);
		cGame.setEmitterAsset(createEmitter, 7, 24);
		cGame.setEmitterAsset(createEmitter, 18, 16);
		cGame.setEmitterAsset(createEmitter, 19, 24);
		cGame.setEmitterAsset(createEmitter, 11, 16);
		cGame.setEmitterAsset(createEmitter, 10, variant == 1 ? 0x98 : 0xe8);
		cGame.setEmitterAsset(createEmitter, 16, 0xFFFFFF);
		cGame.setEmitterAsset(createEmitter, 17, 0xE8E1E1);
		cGame.setEmitterAsset(createEmitter, 4, 2);
		cGame.setEmitterAsset(createEmitter, 5, 1);
		cGame.setEmitterAsset(createEmitter, 12, 150);
		cGame.setEmitterAsset(createEmitter, 13, 120);
		cGame.setEmitterAsset(createEmitter, 15, 250);

		cGame.startEmitter(createEmitter);

	}

	void updateEntityPosition() {
		/*
		 * update entity's position
		 */

		m_x += (m_vx * GLLib.s_game_frameDT) / 1000;
		m_y += (m_vy * GLLib.s_game_frameDT) / 1000;
	}

	void updateEntityGravity(int gravity) {
		/*
		 * update entity's vertical speed based on gravity
		 */

		m_vy += (gravity * GLLib.s_game_frameDT) / 1000;
	}

	static int s_numberOfEntities;
	static cEntity s_entities[];

	static void paintVerticalJauge(int x, int y, int value, int max) {
		// Color fades from red to green as value goes from 0 to max, and max must not be 0. Value
		// 32 of 64 gives r 0x80 and g 0x7F.
		int r = 0xFF - ((0xFF * value) / max);
		int g = (0xFF * value) / max;
		int rgb = (r << 16) | (g << 8);
		// Full value is 64 pixels high; the low two frame bits add 0..3 pixels of flicker, clamped
		// to 0..64, so an empty gauge can still show a sliver.
		int h = cGame.comClamp(64 * value / max - 1 + (GLLib.s_game_currentFrameNB & 3), 0, 64);

		if (h > 0)
			GLLib.DrawGradientRect(x, y, 16, h, 0xFF0000, rgb, 32);

		GLLib.SetColor(0xFF);
		GLLib.DrawRect(x, y, 16, 64);
	}

	public void addDamage(int damage_) {
		if (m_iCurrentState == 4) {
			return;
		}

		// Type 7 saves its old HP for the HUD even in god mode and never drops below 0; type 8 is
		// never damaged; other types may go negative.
		if (m_type == 7) {
			cGame.s_hudOldPlayerHP = m_hp;
			if (cGame.s_godMode) {
				return;
			}
			m_hp -= damage_;
			if (m_hp < 0) {
				m_hp = 0;
			}
		} else if (m_type != 8) {
			if (m_type == 47 && cGame.s_godMode) {
				return;
			}
			m_hp -= damage_;
		}
	}

	public static void enterStun(cEntity ent_, int stun_timer) {
		ent_.m_stunCounter = stun_timer;

	}

	public static void updateStun(cEntity ent_) {
		ent_.m_stunCounter -= GLLib.s_game_frameDT;

		if (ent_.m_stunCounter <= 0) {
			ent_.switchState(0);
		}
	}

	public static void paintStun(cEntity ent_) {
		int frame = ent_.m_sprite.GetAnimFrame(ent_.m_animationPlayer.GetAnim(), 0);

		int[] markers = ent_.m_sprite.GetFrameMarkers(frame);

		int x = GLLib.Math_FixedPointToInt(ent_.m_x);
		int y = GLLib.Math_FixedPointToInt(ent_.m_y);

		if (markers != null) {

			// With a marker the effect is anchored at the first frame's marker plus its offsets,
			// otherwise at the entity origin; layer 3's camera then converts it to screen space.
			x = GLLib.Math_FixedPointToInt(ent_.m_x) + markers[0] + ent_.m_sprite.GetAFramesOX(ent_.m_animationPlayer.GetAnim(), 0);

			y = GLLib.Math_FixedPointToInt(ent_.m_y) + markers[1] + ent_.m_sprite.GetAFramesOY(ent_.m_animationPlayer.GetAnim(), 0);

		}

		x -= GLLibPlayer.Tileset_GetCameraX(3);
		y -= GLLibPlayer.Tileset_GetCameraY(3);

		if (ent_.m_type == 7) {
			int SprIdx = 0;
			int Character = 158;
			// The aframe index steps once per full cycle length: 4 aframes at 20 fps (50 ms each)
			// give a divisor of 200, so a counter of 1000 gives 5, wrapped to 1.
			int aframe = ent_.m_stunCounter / (cGame.s_test2_sprites[SprIdx].GetAFrames(Character) * (1000 / GLLibConfig.FPSLimiter));
			aframe %= cGame.s_test2_sprites[SprIdx].GetAFrames(Character);
			cGame.s_test2_sprites[SprIdx].PaintAFrame(GLLib.g, 158, aframe, x, y, 0);
			return;
		}
	}

	public static void enterDie(cEntity ent_) {
		if (ent_ != cGame.s_game_player && ent_.m_type != 37 && ent_.m_type != 92) {
			// The kill count and the clAdd effect happen once per entity, so a revived type 26
			// adds to neither when it dies again.
			if (!ent_.s_isAlreadyDead) {
				cGame.s_numberOfEnemiesKilled++;
			}

			int count = 1;
			int unit = 16;
			// With count 1 and unit 16 the point sits 8 pixels left of and 32 above the entity,
			// then a random offset of up to 16 raises it.
			int x = GLLib.Math_FixedPointToInt(ent_.m_x) - (count * unit / 2);
			int y = GLLib.Math_FixedPointToInt(ent_.m_y) - 32;

			if (!ent_.s_isAlreadyDead) {
				cGame.clAdd(1, x, y - GLLib.Math_Rand(0, 16), 10, GLLib.Math_Rand(0, 3), -1);
			}
		}

		// updateDie reuses m_stunCounter as time spent dying, so it restarts at zero.
		ent_.m_stunCounter = 0;
		ent_.m_vx = 0;
		ent_.m_vy = 0;
		ent_.m_hp = 0;
	}

	public void updateDie(cEntity ent_) {
		ent_.m_stunCounter += GLLib.s_game_frameDT;
		if (ent_.m_animationPlayer.IsAnimOver()) {
			// Types 40 to 42 take type -1 only when their last state was 13; otherwise they keep
			// their type.
			if ((ent_.m_type == 40 || ent_.m_type == 41 || ent_.m_type == 42) && m_iLastState == 13) {
				ent_.m_type = -1;
				if (s_targetEntity == this) {
					s_targetEntity = null;
				}
			}

			if (ent_.m_type != 7) {
				if (ent_.m_type == 26) {
					if (!s_isDead) {
						s_emeny_die_time = GLLib.s_game_timeWhenFrameStart;
						s_isDead = true;
						s_isAlreadyDead = true;
						switchState(0);

						// Type 26 revives once: s_isDead blocks a second revival and
						// s_isAlreadyDead stops enterDie counting the kill again. HP becomes 19
						// times the difficulty scale.
						m_hp = (19 * cGame.DIFF_SCALE_ARRAY[cGame.s_Difficulty]);
						m_hpMax = (19 * cGame.DIFF_SCALE_ARRAY[cGame.s_Difficulty]);

						if (s_targetEntity == this) {
							s_targetEntity = null;
						}
					}
				} else {
					ent_.m_type = -1;
				}
			}

			if (cGame.s_limitDataIndex != -1) {
				cGame.testLimitZoneCancel();
			}
		}
	}

	public static void paintDie(cEntity ent_) {
	}

	public static void exitDie(cEntity ent_) {
	}

	public static final int[] WEAPON_SPECIAL_REACTION = {
			2,
			3,
			3,
			4,
			3,
			2,
			3,
			3,
			4,
			3
	};

	public static int nextHurtState(int weapon_, int offset_) {
		if (offset_ == -1)
			return combatGetWeaponInfo(weapon_, 3);

		// Weapons 1 and 4 always give reaction 4 once ability stat 4 or 3 reaches the score limit.
		if ((weapon_ == 1 && cGame.s_abPlayerStats[4] == cGame.AB_SCORE_LIMIT)
				|| (weapon_ == 4 && cGame.s_abPlayerStats[3] == cGame.AB_SCORE_LIMIT))
			return 4;

		// weapon_ + offset_ must index 0..9 of WEAPON_SPECIAL_REACTION.
		return WEAPON_SPECIAL_REACTION[weapon_ + offset_];
	}

	public static void setToCinematicMode() {
		// Only the listed types enter state 1; all others keep their current state.
		for (int i = 0; i < s_numberOfEntities; i++) {
			cEntity entity = s_entities[i];

			if (entity.m_type == 7 || entity.m_type == 9
					|| entity.m_type == 24 || entity.m_type == 26
					|| entity.m_type == 37 || entity.m_type == 92
					|| entity.m_type == 40 || entity.m_type == 41
					|| entity.m_type == 42) {

				entity.switchState(1);
			}
		}
	}

	public void enterCinematic(cEntity ent_) {
		ent_.m_cinematicFlags = 0x0;
	}

	public void updateCinematic(cEntity ent_) {
		if (!cGame.s_isCinematicRunning) {
			ent_.switchState(0);
		}
	}

	public void exitCinematic(cEntity ent_) {
		ent_.m_cinematicFlags = 0x0;
	}

	void setPlayerHpAccordingAbility() {
		final int hpAbility = 5;
		// HP is 8, 7 or 6 by ability level; the difficulty-2 cut makes it 5, 4 or 3.
		if (cGame.s_abPlayerStats[hpAbility] >= cGame.AB_LIMIT_LVL_2)
		{
			m_hp = 8;
		} else if (cGame.s_abPlayerStats[hpAbility] >= cGame.AB_LIMIT_LVL_1)
		{
			m_hp = 7;
		} else {
			m_hp = 6;
		}

		// three hit points less on difficulty 2
		if (cGame.s_Difficulty == 2) {
			m_hp -= 3;
		}

		// m_hpMax follows the reduced value, so difficulty 2 also lowers the cap.
		m_hpMax = m_hp;
		cGame.s_hudOldPlayerHP = -1;
	}

	int playerSetup(byte[] data, int offset) {
		s_playerPower = 100;
		cGame.s_abHpTimer = 0;

		s_Player_Game_Time = -1;
		s_Player_Die_Show_With = false;
		// Indexed by s_currentLevel, which must be 0..7; a first entry of -1 leaves
		// s_Player_Game_Time at -1.
		if (PLAYER_GAME_TIME_ARRAY[cGame.s_currentLevel][0] != -1) {
			s_Player_Game_Time = PLAYER_GAME_TIME_ARRAY[cGame.s_currentLevel][s_Player_Game_Time_Point];
		}

		// A spawn point already set means a respawn: only the power, timer and game-time fields
		// above are reset, and position, HP and state machine are left untouched here.
		if (s_playerSpawnX != -1 && s_playerSpawnY != -1) {
			return 7;
		}

		m_isOnRope = false;
		m_rpNode = -1;
		m_rpRope = -1;

		s_hkHook = -1;
		m_hkStep = 0;

		s_hkBolas = new GLLibPlayer(cGame.s_test2_sprites[13], 0, 0);
		initStateMachine(this);

		switchState(10);
		// Spawn coordinates are read as shorts at offset+3 and offset+5 and converted to fixed
		// point.
		m_x = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(data, offset + 3));
		m_y = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(data, offset + 5));
		m_prevX = m_x;
		m_prevY = m_y;
		// Recording the spawn here makes the next call take the early return above.
		s_playerSpawnX = m_x;
		s_playerSpawnY = m_y;

		m_node = -1;

		m_data = new int[2];
		m_data[0] = 0;
		m_data[1] = 0;

		m_sprite = cGame.s_test2_sprites[0];
		m_animationPlayer = new GLLibPlayer(m_sprite, GLLibPlayer.Tileset_GetCameraX(3), GLLibPlayer.Tileset_GetCameraX(3));
		updateFrameRect(this);
		m_flags = 0x0;
		setFlag(0);
		setFlag(4);

		m_direction = 0;

		s_player_runing_timer = 0;

		setPlayerHpAccordingAbility();
		m_node = -1;
		s_playerkeyPressed = -1;

		m_weaponReactionOffset = -1;

		s_playerTrailConfiguration = new short[25];
		cGame.comMemSetShort(s_playerTrailConfiguration, 0, -1, s_playerTrailConfiguration.length);

		playerRepeatkeyPressedSetup();
		combatInit();

		m_layer = 3;
		m_speed = RUN_SPEED;

		s_playerFallHeight = 0;
		return 7;
	}

	void updatePlayerRect() {

		if (m_iCurrentState == 47) {
			cEntity.s_rect[3] = cEntity.s_rect[2] = cEntity.s_rect[1] = cEntity.s_rect[0] = 0;
			return;
		}

		int flags = 0x0;
		if (m_animationPlayer.GetTransform() == 2)
			flags = 2 >> 1;

		// Rect frame choice: 0 while rising in state 7 or 9, 3 for states 41 to 43 and 46, 2 for
		// state 17 or the listed anims, otherwise 1.
		if ((m_iCurrentState == 7 || m_iCurrentState == 9) && m_vy < 0) {
			m_sprite.GetFrameRect(s_rect, 0, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), flags);
			return;
		}

		if (m_iCurrentState == 43 || m_iCurrentState == 41 || m_iCurrentState == 46 || m_iCurrentState == 42) {
			m_sprite.GetFrameRect(s_rect, 3, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), flags);
			return;
		}

		if (m_iCurrentState == 17 || m_animationPlayer.GetAnim() == 49 || m_animationPlayer.GetAnim() == 46 || m_animationPlayer.GetAnim() == 53 || m_animationPlayer.GetAnim() == 47) {
			m_sprite.GetFrameRect(s_rect, 2, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), flags);
			return;
		}

		m_sprite.GetFrameRect(s_rect, 1, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), flags);

		// keep the animation rect horizontally inside the body rect
		if (m_iCurrentState == 19) {
			int left = s_rect[0];
			int right = s_rect[2];

			// Without an animation the frame-1 rect is kept unclamped.
			if (m_animationPlayer.GetAnim() == -1)
				return;

			updateEntityRect(this);

			if (s_rect[0] < left) {
				s_rect[0] = left;
			}

			if (s_rect[2] > right)
				s_rect[2] = right;
		}
	}
}
