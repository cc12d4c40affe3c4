class cEntity {

	public int m_stunCounter;

	// Temp rect used in various functions
	// The rectangle is defined by two points (top_left, bottom_right)
	static int[] s_rect = new int[4];

	public int m_iLastState; // the last state

	public int m_iCurrentState; // Current State Entity

	public int m_iNextState; // Next state

	public boolean m_bExitCurrentState; // Is the state finish?

	public boolean m_bEnterNextState; 

	static int s_playerEmitter;

	final static int SOLDIER_FALL_SPEED = GLLib.Math_IntToFixedPoint(310);
	static final int SOLDIER_BULLET_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(180);
	static final int SOLDIER_BULLET_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(0);

	static final int SHOOT_PATTERNS[] = { // pattern shoot soldier
			0, 0, 0, 0, 0, 1, 1, 2, 1, 1, 2, 0, 0, 1, 2 };

	int m_shootBossRound;

	int m_shootBossCounter;

	int palette;

	static int s_player_lives;

	static int s_playerInvincibleTimer;

	int m_type;

	int m_direction;

	int m_prevX, m_prevY;

	int m_x, m_y;

	int m_hp;

	int m_hpMax;

	int m_rX0, m_rY0, m_rX1, m_rY1;

	int[] m_data;

	int m_weaponReactionOffset;

	int m_vx;

	int m_vy;

	int m_layer;

	ASprite m_sprite;

	GLLibPlayer m_animationPlayer = null;

	boolean m_shootExplosion;

	int soldierGetShootType() {
		int ofs = m_data[6];
		int idx = m_data[7];
		// m_data[6] selects where the pattern starts and m_data[7] is the step. Their sum must
		// stay within 0..14.
		int st = SHOOT_PATTERNS[ofs + idx];
		int hy = cGame.s_game_player.m_rY0;
		// A larger y is lower down, so type 0 becomes 1 when the player's top is below the
		// soldier's top.
		if (st == 0 && hy > m_rY0)
			st = 1;
		return st;
	}

	void soldierShootBullet() {
		// this function generate a simple soldier bullet
		int[] markers = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
		if (markers != null) {
			int angle = (m_direction == 0) ? SOLDIER_BULLET_ANGLE_RIGHT : SOLDIER_BULLET_ANGLE_LEFT;
			int dist = entityGetPlayerDist();
			// Distance is clamped to 50..240 and mapped linearly onto speed 64..128: for example,
			// a distance of 145 gives 95, then 64 * 95 / 190 = 32, so speed is 96.
			dist = (dist < 50) ? 50 : (dist > 240) ? 240 : dist;
			dist -= 50;
			int speed = 64 * dist;
			speed /= 190;
			speed += 64;

			cGame.startSound(1, 7, false, 5);
			cGame.addBullet(m_sprite, 3, 36, GLLib.Math_IntToFixedPoint(markers[0]),
					GLLib.Math_IntToFixedPoint(markers[1]), (speed * GLLib.Math_Cos(angle)), (speed * GLLib.Math_Sin(angle)), 1);

			setFlag(8);
		}
	}

	/**
	 * SOLDIER: ALERT
	 * 
	 * @param message
	 */
	public void soldier_handleMessage_SOLDIER_ALERT(int message) {
		switch (message) {
		case 0:
			entityResetSpeed();
			soldierSetAnimAlert();
			// Alert lasts 1000 units of s_game_frameDT and then falls back to state 0. Attacks
			// start only after animation 37, 38 or 39 has finished.
			m_data[5] = 1000;
			break;
		case 1:
			if ((m_animationPlayer.GetAnim() == 37 || m_animationPlayer.GetAnim() == 39
					|| m_animationPlayer.GetAnim() == 38) && m_animationPlayer.IsAnimOver() && soldierIsPlayerDetected()) {
				if (soldierIsPlayerClose())
					soldierAttackClose();
				else
					soldierAttack();
			}
			m_data[5] -= GLLib.s_game_frameDT;
			if (m_data[5] <= 0) {
				switchState(0);
			}
			break;
		}
	}

	/**
	 * SOLDIER: FALL
	 * 
	 * @param message
	 */
	public void soldier_handleMessage_SOLDIER_FALL(int message) {
		switch (message) {
		case 0:
			m_animationPlayer.SetAnim(43, 1);
			// Flag 1 is cleared on entry, so only a flag set during the fall ends it early.
			unsetFlag(1);
			cGame.s_soldierDeadCount++;
			m_vy = SOLDIER_FALL_SPEED;
			break;
		case 1:
			// check the tileset height
			int h = GLLibPlayer.Tileset_GetLayerHeight(3);
			// Once the soldier is below the bottom of layer 3, it moves to state 4.
			if (GLLib.Math_FixedPointToInt(m_y) > h) {
				switchState(4);
			
				return;
			}

			if (testFlag(1)) {
				switchState(4);
			
				return;
			}

			break;
		}
	}

	/**
	 *  SETUP: BUMPER, BUMPER ENTITY
	 *  Set the initial position and sprite of bumper.
	 * @param buffer
	 * @param offset
	 * @return
	 */
	int bumperSetup(byte[] buffer, int offset) {
		initStateMachine(this);
		switchState(0);
		m_x = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(buffer, offset + 3));
		m_y = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(buffer, offset + 5));
		m_vx = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(buffer, offset + 7));
		// Only the magnitude of the stored value is used, so the launch velocity is always upward
		// (negative) or zero, whatever sign the level data holds.
		m_vy = -(GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(buffer, offset + 9)) < 0 ? 
				-GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(buffer, offset + 9))
				:GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(buffer, offset + 9)));
		m_prevX = m_x;
		m_prevY = m_y;
		m_sprite = cGame.s_test2_sprites[4];
		m_animationPlayer = new GLLibPlayer(m_sprite, GLLib.Math_FixedPointToInt(m_x) - GLLibPlayer.Tileset_GetCameraX(3), GLLib.Math_FixedPointToInt(m_y) - GLLibPlayer.Tileset_GetCameraY(3));

		m_hp = 8;
		m_hpMax = 8;
		m_weaponReactionOffset = -1;
		m_data = new int[1]; //just using 1 to store the timer

		m_data[0] = GLLib.Mem_GetShort(buffer, offset + 11); //time to wait on activation
		m_layer = 3;

		// 13 matches the end of the last field read, the short at offset + 11.
		return 13;

	}

	/**
	 * BUMPER: SendMessage 
	 * send the message to state-methods
	 * 
	 * @param message
	 */
	void bumper_SendMessage(int message) {
		int state = m_iCurrentState;

		// Paint messages sent while a state change is pending go to the previous state's handler.
		if (message == 2 && m_bEnterNextState) {
			state = m_iLastState;
		}

		switch (state) {

		case 0:
			bumper_handleMessage_ENTITY_IDLE(message);
			break;

		case 5:
			bumper_handleMessage_BUMPER_ACTIVE(message);
			break;

		case 6:
			bumper_handleMessage_BUMPER_WAIT(message);
			break;

		case 7:
			bumper_handleMessage_BUMPER_REGENERATE(message);
			break;

		}

	}

	/**
	 * BUMPER UPDATE
	 * bumper update
	 */
	void bumperUpdate() {

		m_prevX = m_x;
		m_prevY = m_y;
		enterNextState(this);
		updateCommon();
		bumper_SendMessage(1);
		bumper_goToNextState();
	}

	/**
	 * BUMPER: GO TO NEXT STATE
	 * 
	 */
	void bumper_goToNextState() {
		if (m_bExitCurrentState) {
			// The exiting state gets message 3 before the switch happens, so it can release what
			// it started (BUMPER_ACTIVE stops an emitter there).
			bumper_SendMessage(3);
			goToNextState(this);
		}
	}



	/**
	 * BUMPER DETECT ENTITY
	 * collision bumper with entity
	 * @param en
	 * @return
	 */
	boolean bumperDetectEntity(cEntity en) {

		// s_rect is filled as x0, y0, x1, y1. Because it is shared, it is valid only until the
		// next call that fills it.
		cGame.comGetRect(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), 0, s_rect);

		int bump_x;
		int bump_y;

		// Animations 0..2 use a narrower test: a 6-wide strip at the entity's centre against the
		// middle half of the bumper rect. For a bumper spanning x 100..140, the test span is x
		// 110..130.
		if (m_animationPlayer.GetAnim() <= 2) {

			bump_x = en.m_rX0 + ((en.m_rX1 - en.m_rX0) / 2) - 3;
			bump_y = en.m_rY0;

			if (cGame.comRectIntersectRect(bump_x, bump_y, 6, en.m_rY1 - en.m_rY0, s_rect[0] + ((s_rect[2] - s_rect[0]) >> 2), s_rect[1], (s_rect[2] - s_rect[0]) >> 1, s_rect[3] - s_rect[1])) {
				return true;
			}

		} else if (cGame.comRectIntersectRect(en.m_rX0, en.m_rY0, en.m_rX1 - en.m_rX0, en.m_rY1 - en.m_rY0, s_rect[0], s_rect[1], s_rect[2] - s_rect[0], s_rect[3] - s_rect[1])) {
			return true;
		}

		return false;
	}

	/**
	 * BUMPER: PAINT
	 * paint the bumper
	 */
	void bumperPaint() {
		if (m_data[0] == -1) {
			m_sprite.SetCurrentPalette(0);
		} else {
			m_sprite.SetCurrentPalette(1);
		}

		bumper_SendMessage(2);

		// set the new position
		m_animationPlayer.SetPos(GLLib.Math_FixedPointToInt(m_x) - GLLibPlayer.Tileset_GetCameraX(3), GLLib.Math_FixedPointToInt(m_y) - GLLibPlayer.Tileset_GetCameraY(3));

		paintCommon();

		// The sprite comes from a shared array, so the palette is put back to keep other users of
		// it from drawing with palette 1.
		m_sprite.SetCurrentPalette(0); // default palette

	}

	/**
	 * BUMPER: ENTITY IDLE
	 * this is the waiting state of the bumper.
	 * @param message
	 */
	public void bumper_handleMessage_ENTITY_IDLE(int message) {
		switch (message) {

		case 0:
			// Coming back from ACTIVE plays animation 2 once. bumperUpdateIdle switches to the
			// looping idle animation when it ends.
			if (m_iLastState != 5) {
				if (m_data[0] == -1) {
					m_animationPlayer.SetAnim(0, -1);
				} else {
					m_animationPlayer.SetAnim(3, -1);
				}
			} else {
				m_animationPlayer.SetAnim(2, 1);
			}

			break;

		case 1:
			bumperUpdateIdle();
			break;
		}
	}

	/**
	 * BUMPER: UPDATE ENTITY IDLE
	 * bumper waiting.. if the player touches it
	 * active it
	 */
	public void bumperUpdateIdle() {

		if (m_animationPlayer.IsAnimOver()) {
			if (m_data[0] == -1) {
				m_animationPlayer.SetAnim(0, -1);
			} else {
				m_animationPlayer.SetAnim(3, -1);
			}
		}

		if(bumperDetectEntity(cGame.s_game_player)) {
			// This fires when the player was at or above the bumper's y last frame and not moving
			// up, or when the player is in state 0 or 5.
			if((cGame.s_game_player.m_prevY <= m_y && cGame.s_game_player.m_vy >= 0) || cGame.s_game_player.m_iCurrentState == 0 || cGame.s_game_player.m_iCurrentState == 5) {
				if (m_data[0] == -1) {
					m_animationPlayer.SetAnim(1, 1);
				} else {
					m_animationPlayer.SetAnim(4, 1);
				}
				switchState(5);
			}
		}

	}

	/**
	 * BUMPER: ACTIVE
	 * send the player far away
	 * @param message
	 */
	public void bumper_handleMessage_BUMPER_ACTIVE(int message) {

		switch (message) {

		case 0:
			cGame.s_game_player.setFlag(15);
			int emitter = cGame.createEmitter(GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
			cGame.setEmitterAsset(emitter, 14, 19);
			cGame.setEmitterAsset(emitter, 12, 300);
			cGame.setEmitterAsset(emitter, 7, 24);
			cGame.setEmitterAsset(emitter, 18, 24);
			cGame.setEmitterAsset(emitter, 19, 24);
			cGame.setEmitterAsset(emitter, 16, 8780264);
			cGame.setEmitterAsset(emitter, 17, 125940);
			cGame.setEmitterAsset(emitter, 4, 4);
			cGame.setEmitterAsset(emitter, 5, 1);
			cGame.setEmitterAsset(emitter, 15, 600);
			cGame.setEmitterAsset(emitter, 11, 64);
			cGame.startEmitter(emitter);
			break;

		case 1:
			bumperUpdateActive();
			break;

		case 3:
			cGame.stopEmitter(s_playerEmitter);
			break;

		}

	}

	/**
	 * BUMPER: UPDATE ACTIVE
	 * update bumper if is active
	 */
	public void bumperUpdateActive() {

		// A value of -1 in m_data[0] means the bumper never waits and goes straight back to idle.
		// Any other value is the wait before regenerating.
		if (m_animationPlayer.IsAnimOver()) {
			if (m_data[0] == -1) {
				switchState(0);
			} else {
				switchState(6);
			}

			cGame.s_game_player.m_vx = 0;
			cGame.s_game_player.unsetFlag(15);
			// Switch, leave and enter run back to back, so the player is in state 7 within this
			// frame. Its velocity is set only after that.
			cGame.s_game_player.switchState(7);
			cGame.s_game_player.player_goToNextState();
			enterNextState(cGame.s_game_player);
			cGame.s_game_player.m_vx = m_vx;
			cGame.s_game_player.m_vy = m_vy * 1;
			cGame.s_game_player.m_speed = 0;

			// A zero horizontal velocity leaves the player's facing and transform unchanged.
			if (cGame.s_game_player.m_vx > 0) {
				cGame.s_game_player.m_direction = 0;
				cGame.s_game_player.m_animationPlayer.SetTransform(0);
			} else if (cGame.s_game_player.m_vx < 0) {
				cGame.s_game_player.m_direction = 1;
				cGame.s_game_player.m_animationPlayer.SetTransform(2);
			}

			cGame.s_game_player.m_animationPlayer.SetAnim(10, 1);
			cGame.s_game_player.unsetFlag(7);

			cGame.startSound(1, 0, false, 0);

			cGame.setCameraParam(1, 0, 1, 2);

		}

	}

	/**
	 * BUMPER: WAIT
	 * wait some time to active the bumper
	 * again
	 * @param message
	 */
	public void bumper_handleMessage_BUMPER_WAIT(int message) {
		switch (message) {
		case 0:
			m_stunCounter = 0;
			m_animationPlayer.SetAnim(5, 1);
			break;
		case 1:
			bumperUpdateWait();
			break;
		}

	}

	/**
	 * BUMPER: UPDATE WAIT
	 * update the wait
	 */
	public void bumperUpdateWait() {
		// m_stunCounter is reused as the elapsed wait, in the units of s_game_frameDT.
		m_stunCounter += GLLib.s_game_frameDT;

		if (m_stunCounter >= m_data[0]) {
			switchState(7);
		}
	}

	/**
	 * BUMPER: REGENERATING
	 * update regenerating animation
	 * @param message
	 */
	public void bumper_handleMessage_BUMPER_REGENERATE(int message) {
		switch (message) {
		case 0:
			m_animationPlayer.SetAnim(6, 1);
			break;
		case 1:
			bumperUpdateRegenerate();
			break;
		}
	}

	/**
	 * BUMPER: UPDATE REGENERATING
	 * set the state to idle after the animation is
	 * complete
	 */
	public void bumperUpdateRegenerate() {
		if (m_animationPlayer.IsAnimOver()) {
			switchState(0);
		}
	}

	/**
	 * SETUP: Shoot 
	 * configure the shoot unit from the level data
	 * @param data
	 * @param offset
	 * @return
	 */
	int shootSetup(byte[] data, int offset) {
		m_x = 0;
		m_y = 0;
		m_prevX = m_x;
		m_prevY = m_y;
		m_sprite = cGame.s_test2_sprites[data[offset + 13]];
		m_animationPlayer = new GLLibPlayer(m_sprite, 0, 0);

		m_hp = 10 * cGame.DIFF_SCALE_ARRAY[cGame.s_Difficulty];
		m_hpMax = 10 * cGame.DIFF_SCALE_ARRAY[cGame.s_Difficulty];

		m_data = new int[12];
		m_data[0] = cGame.GetCinematicIndex(data[offset + 9]);

		// m_data[2] holds the cinematic frame, and -1 means inactive. The update functions return
		// immediately while it is -1.
		m_data[1] = -1;
		m_data[2] = -1;
		m_data[3] = cGame.resetShootPattern(m_data[0]);
		m_data[4] = -1;
		m_data[5] = data[offset + 10];
		// read the x offset as an unsigned byte
		if (m_data[5] < 0)
			m_data[5] &= 0xFF;

		m_data[6] = data[offset + 11];

		m_data[7] = data[offset + 14];
		m_data[8] = data[offset + 15];
		m_data[9] = data[offset + 16];
		m_data[10] = GLLib.Mem_GetShort(data, offset + 3);
		m_data[11] = GLLib.Mem_GetShort(data, offset + 5);
		palette = m_data[9];

		m_weaponReactionOffset = -1;
		m_layer = 3;

		m_stunCounter = -1;
		m_iCurrentState = 0;
		// 17 matches the end of the last byte read, at offset + 16.
		return 17;
	}

	/**
	 * SETUP: SHOOT BOSS
	 * 
	 * @param data
	 * @param offset
	 */
	int shootBossSetup(byte[] data, int offset) {

		m_x = 0;
		m_y = 0;
		m_prevX = m_x;
		m_prevY = m_y;
		m_sprite = cGame.s_test2_sprites[6];
		m_animationPlayer = new GLLibPlayer(m_sprite, 0, 0);
		m_hp = 100;
		m_hpMax = 100;
		m_data = new int[12];
		m_data[0] = cGame.GetCinematicIndex(data[offset + 9]);

		m_data[1] = -1;
		m_data[2] = -1;
		m_data[3] = cGame.resetShootPattern(m_data[0]);
		m_data[4] = data[offset + 7];
		m_data[5] = data[offset + 10];
		m_data[6] = data[offset + 11];

		m_data[7] = data[offset + 13];

		m_weaponReactionOffset = -1;
		m_layer = 3;

		m_stunCounter = -1;
		m_iCurrentState = 0;
		// 14 matches the end of the last byte read, at offset + 13.
		return 14;

	}

	/**
	 * SHOOT : SET BLOCK
	 * 
	 * @param block_
	 */
	void setBlock(int block_) {
		m_data[1] = block_;
	}

	/**
	 * RESET SHOOTING
	 * reset shooting units
	 */
	void resetShootUnit() {

		m_animationPlayer = new GLLibPlayer(m_sprite, 0, 0);

		// Type 46 keeps its own cinematic and level hit points. All other types get cinematic 31,
		// 100 hit points and round 0, and are parked at (-240, -304).
		if (m_type != 46) {
			m_data[0] = cGame.GetCinematicIndex(31);
		}
		m_data[2] = -1;
		m_data[3] = cGame.resetShootPattern(m_data[0]);

		if (m_type != 46) {
			m_hp = 100;
			m_hpMax = 100;
			m_shootBossRound = 0;
			m_x = -GLLib.Math_IntToFixedPoint(240);
			m_y = -GLLib.Math_IntToFixedPoint(304);
		} else {
			m_hp = m_data[8];
			m_hpMax = m_data[8];
		}
		m_iCurrentState = 0;
		m_iNextState = -1;

	}

	/**
	 * SHOOT : UPDATE
	 * update shooting units
	 */
	void shootUpdate() {
		// skip update
		if (m_data[2] == -1) {
			return;
		}

		if (testFlag(7)) {
			return;
		}

		updateCommon();

		if (m_iCurrentState == 4) {
			int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
			int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
			shootExplosion(GLLib.Math_FixedPointToInt(m_x) + cameraX + m_data[5], GLLib.Math_FixedPointToInt(m_y) + cameraY + m_data[6]);
			stopShooter();

			cGame.s_numberOfEnemiesKilled++;

			m_animationPlayer.SetAnim(-1, -1);

			if (m_data[7] != -1) {
				dropItem(GLLib.Math_FixedPointToInt(m_x) + cameraX + m_data[5], GLLib.Math_FixedPointToInt(m_y) + cameraY + m_data[6], m_data[7]);
			}

			return;
		}

		// This unit's rect is moved into camera space before the test, while the player's rect is
		// used as is.
		if (cGame.comRectIntersectRect(m_rX0 - GLLibPlayer.Tileset_GetCameraX(3), m_rY0 - GLLibPlayer.Tileset_GetCameraY(3), m_rX1 - m_rX0, m_rY1 - m_rY0,
				cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY0, cGame.s_game_player.m_rX1 - cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY1 - cGame.s_game_player.m_rY0) && s_playerInvincibleTimer <= 0 && !playerShootIsInvicible()) {

			// Touching the unit kills the player outright unless the player's animation is 7, and
			// lives are forced to 1. The unit itself takes 30 damage.
			if (cGame.s_game_player.m_animationPlayer.GetAnim() != 7) {
				cGame.s_game_player.addDamage(9999);
				s_player_lives = 1;
			}
			addDamage(30);
			if (m_hp <= 0) {
				int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
				int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
				shootExplosion(GLLib.Math_FixedPointToInt(m_x) + cameraX + m_data[5], GLLib.Math_FixedPointToInt(m_y) + cameraY + m_data[6]);
				stopShooter();
				m_animationPlayer.SetAnim(-1, -1);

				m_data[2] = -1;
				m_data[3] = cGame.resetShootPattern(m_data[0]);

				// On death the unit goes dormant (m_data[2] = -1) and gets its hit points back
				// from m_data[8], not from the difficulty-scaled value set up earlier.
				m_hp = m_data[8];
				m_hpMax = m_data[8];
				m_iCurrentState = 0;
				m_iNextState = -1;
			}

		}

		if (cGame.s_shootFakeTimer == 0) {
			try {
				// The current frame is passed and then incremented for the next call.
				m_data[3] = cGame.updateShootCinematic(m_data[0], 1, m_data[2]++, this, m_data[3]);
			} catch (Exception ns) {

			}
		}

		updateFrameRect(this);
	}

	void shootBossUpdate() {
		// skip update
		if (m_data[2] == -1) {
			return;
		}

		if (m_shootBossRound == 0) {
			setFlag(6);
		}

		updateCommon();

		// State 2 is folded back to 0 every frame for the boss.
		if (m_iCurrentState == 2) {
			m_iCurrentState = 0;
		}

		// m_shootExplosion limits the explosion and the item drop to one per death.
		if (m_iCurrentState == 4 && m_shootExplosion) {
			
			int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
			int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
			m_shootExplosion = false;
			shootExplosion(GLLib.Math_FixedPointToInt(m_x) + cameraX + m_data[5], GLLib.Math_FixedPointToInt(m_y) + cameraY + m_data[6]);

			dropItem(GLLib.Math_FixedPointToInt(m_x) + cameraX + m_data[5], GLLib.Math_FixedPointToInt(m_y) + cameraY + m_data[6], m_data[7]);

			// The frame is recorded so the round change below waits at least one frame after it.
			if (cGame.s_shootBossDestory == 4 || cGame.s_shootBossDestory == 10) {
				cGame.s_shootBossChangeRoundFrame = GLLib.s_game_currentFrameNB;
			}
		}

		/*!!! BOSS SCRIPT !!!*/
		detectPlayerCollidedShootBoss();

		m_shootBossCounter += GLLib.s_game_frameDT;

		if (m_iCurrentState != 4) {

			if (m_type <= 79 && m_shootBossRound == 1) {
				int shoot_type = GLLib.Math_Rand(0, 3);
				// A roll of 2 is turned into shot type 5.
				if (shoot_type == 2)
					shoot_type = 5;
				// Within each 5000-unit cycle of m_shootBossCounter, shots come only in the first
				// 3000, and only on every 20th frame.
				if (GLLib.s_game_currentFrameNB % 20 == 0 && m_shootBossCounter <= 3000) {
					shoot(shoot_type, 0);
				}

			} else if (m_type > 79 && m_shootBossRound == 2) {

				int shoot_type = GLLib.Math_Rand(0, 6);
				if (shoot_type == 2)
					shoot_type = 5;
				if (GLLib.s_game_currentFrameNB % 20 == 0 && m_shootBossCounter <= 3000 && shoot_type != 2) {
					shoot(shoot_type, 0);
				}

			}

		}

		if (m_shootBossCounter > 5000)
			m_shootBossCounter = 0;

		if (cGame.s_shootFakeTimer == 0) {
			m_data[3] = cGame.updateShootCinematic(m_data[0], 1, m_data[2]++, this, m_data[3]); 
		}

		int targetAnim = -1;
		int offsetAnim = 0;
		switch (m_type) {
		case 75:
			if (m_animationPlayer.GetAnim() != 0) {
				targetAnim = 0;
			}
			break;
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
			// Each type from 76 up uses a pair of animations: 2 * (type - 76) + 1 while alive and
			// the next one in state 4. For example, type 76 uses 1 and 2, and type 85 uses 19 and
			// 20.
			offsetAnim = 2 * (m_type - 76) + 1;
			if (m_iCurrentState == 4) {
				offsetAnim++;
			}
			if (m_animationPlayer.GetAnim() != offsetAnim) {
				targetAnim = offsetAnim;
			}
			break;
		}

		if (targetAnim != -1) {
			m_animationPlayer.SetAnim(targetAnim, -1);
		}

		if (m_data[0] != -1 && m_data[2] == -1) {

			if (cGame.s_shootBossDestory == 4  && m_shootBossRound == 1 && GLLib.s_game_currentFrameNB >= cGame.s_shootBossChangeRoundFrame + 1) {
				m_shootBossRound++;
				m_data[0] = cGame.GetCinematicIndex(16);
			} 
			
			if (cGame.s_shootBossDestory == 10 && GLLib.s_game_currentFrameNB >= cGame.s_shootBossChangeRoundFrame + 1) {
				m_shootBossRound++;
				m_data[0] = cGame.GetCinematicIndex(17);
				
				cGame.s_numberOfEnemiesKilled++;
			}

			// Whenever the cinematic is dormant, it restarts from frame 0 with a fresh shoot
			// pattern.
			m_data[2] = 0;
			m_data[3] = cGame.resetShootPattern(m_data[0]);
		}

		// After round 2, a random explosion may appear every 10th frame until the level ends.
		if (m_shootBossRound > 2 && GLLib.s_game_currentFrameNB % 10 == 0 && GLLib.Math_Rand(0, 3) == 1 && !cGame.s_shootEndLevel) {
			shootExplosion(GLLib.Math_FixedPointToInt(m_x) + m_data[5], GLLib.Math_FixedPointToInt(m_y) + m_data[6]);
		}

		updateFrameRect(this);

	}
}
