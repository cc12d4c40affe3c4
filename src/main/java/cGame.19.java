public class cGame extends GLLib {
	static short[] s_spDatas = new short[128];
	static int[] s_bulletRect;
	/**
	 * Bullet records of 14 ints: timer at 0, type at 3, fixed point position
	 * at 4 and 5, speed at 8 and 9, pattern data at 10, particle data at 11.
	 */
	static int[] s_bulletData;
	static GLLibPlayer[] s_bulletPlayer;
	/**
	 * Waypoint records of 5 ints: x and y world coordinates at 0 and 1, ID at
	 * 2, previous waypoint at 3, next waypoint at 4.
	 */
	static int[] s_wayPoints;
	public static ASprite[] s_test2_sprites;
	static int s_currentLevel;
	static int s_typeLevel;
	static cEntity s_game_player;

	public static short[] s_swGrid;

	static byte[][] s_shootBulletsPattern;

	/**
	 * Draws all the bullets that are enabled and are in the drawable layer.
	 */
	static void drawBullets() {
		// i indexes players and ii indexes 14-int records, so s_bulletData needs 14 entries per
		// player.
		for (int i = 0, ii = 0; i < s_bulletPlayer.length; i++, ii += 14) {
			// Types -1, 11 and 12 are never drawn.
			if (s_bulletData[ii + 3] == -1
					|| s_bulletData[ii + 3] == 11
					|| s_bulletData[ii + 3] == 12) {
				continue;
			}
			GLLibPlayer p = s_bulletPlayer[i];
			int x = Math_FixedPointToInt(s_bulletData[ii + 4]) - GLLibPlayer.Tileset_GetCameraX(3);
			int y = Math_FixedPointToInt(s_bulletData[ii + 5]) - GLLibPlayer.Tileset_GetCameraY(3);
			// Particle
			if (s_bulletData[ii + 3] == 6) {
				int particleEmitter = getParticleEmitter(s_bulletData[ii + 11]);
				int particleEmitterOffset = particleEmitter;
				// Only with flag 2 is a particle drawn as a colored square. Otherwise it falls
				// through and is rendered with its sprite.
				if ((s_emitters[particleEmitterOffset + 14] & 2) != 0) {
					int duration = s_emitters[particleEmitterOffset + 15];
					int ttlOffset = cGame.getParticleTTL(s_bulletData[ii + 11]);
					// The stored TTL is subtracted from the duration to give elapsed time, so it
					// grows from 0 as the stored value drops.
					int ttl = duration - ttlOffset;
					int endColor = s_emitters[particleEmitterOffset + 17];
					int endColorR = (endColor >> 16) & 255;
					int endColorG = (endColor >> 8) & 255;
					int endColorB = endColor & 255;
					endColor = s_emitters[particleEmitterOffset + 16];
					int beginColorR = (endColor >> 16) & 255;
					int beginColorG = (endColor >> 8) & 255;
					int beingColorB = endColor & 255;
					endColorR -= beginColorR;
					endColorG -= beginColorG;
					endColorB -= beingColorB;
					// This interpolates linearly from the start color at 16 to the end color at 17
					// as elapsed time grows. Example: with the defaults, at 200 of 400, red is 140
					// + (115 * 200) / 400 = 197. A duration of zero would divide by zero.
					endColorR = (beginColorR + ((endColorR * ttl) / duration)) & 255;
					endColorG = (beginColorG + ((endColorG * ttl) / duration)) & 255;
					endColorB = (beingColorB + ((endColorB * ttl) / duration)) & 255;
					endColor = (endColorR << 16) | (endColorG << 8) | (endColorB << 0);
					SetColor(endColor);
					int particleSize = s_emitters[particleEmitterOffset + 5];
					particleSize -= s_emitters[particleEmitterOffset + 4];
					// The size moves from the value at 4 to the value at 5. With the defaults 16
					// and 2, at 200 of 400 it is (2 - 16) * 200 / 400 + 16 = 9.
					particleSize = (particleSize * ttl) / duration;
					particleSize += s_emitters[particleEmitterOffset + 4];

					FillRect(x - (particleSize / 2), y - (particleSize / 2), particleSize, particleSize);
					continue;
				}
			}
			// A type 1 bullet is not rendered while its animation is 209.
			if (s_bulletData[ii + 3] != 1 || p.GetAnim() != 209) {
				p.SetPos(x, y);
				p.Render();
			}
		}
	}

	/**
	 * Free all bullets data
	 */
	static void freeBullets() {
		for (int i = 0; i < s_bulletPlayer.length; i++) {
			s_bulletPlayer[i] = null;
		}
		s_bulletPlayer = null;
		s_bulletData = null;
		s_bulletRect = null;
		freeEmitters();
	}
	/**
	 * Emitter records of 20 ints: creation frame at 0, list links at 1 and 2,
	 * particle animation at 3, start and end particle size at 4 and 5,
	 * particle count and its maximum at 6 and 7, birth point at 8 and 9, angle
	 * and its range at 10 and 11, speed and its range at 12 and 13, option
	 * flags at 14, particle TTL at 15, start and end colors at 16 and 17,
	 * particles per update range at 18 and 19.
	 */
	static int[] s_emitters;
	/**
	 * Head of a list for all the Active Emitters.
	 */
	static int s_emitterHead;
	/**
	 * Tail of the list of active emitters.
	 */
	static int s_emitterTail;

	/**
	 * Init Emitters
	 */
	static void initEmitters() {
		if (s_emitters == null) {
			// 160 ints hold 8 emitters of 20. The array is reused across calls once allocated.
			s_emitters = new int[160];
		}
		for (int i = 0; i < s_emitters.length; i += 20) {
			s_emitters[i + 14] = 4;
		}
		cEntity.s_playerEmitter = -1;
		s_emitterHead = s_emitterTail = -1;
	}

	/**
	 * Free Emitters
	 */
	static void freeEmitters() {
		s_emitters = null;
	}

	/**
	 * Particles in game are GLLibPlayer objects. Bullet data array use indexes
	 * for some individual values, but that's not enough to manage particles.<br>
	 * We store a short for the emitter and another for the particle TTL.
	 * 
	 * Get the Particle Emitter.<br>
	 * Warning: this is an individual bullet data index.
	 * 
	 * @param data_
	 *            Particle data.
	 * @return Index of the emitter.
	 */
	static int getParticleEmitter(int data_) {
		return data_ >> 16;
	}

	/**
	 * Get particle Time To Live.<br>
	 * Warning: this is an individual bullet data index.
	 * 
	 * @param data_
	 *            Particle data.
	 * @return Time To Live of the particle.
	 */
	static int getParticleTTL(int data_) {
		return data_ & 0xFFFF;
	}

	/**
	 * Compress a Emitter index and a TTL into 1 integer.
	 * 
	 * @param emitter_
	 *            Index of the parent emitter.
	 * @param ttl_
	 *            Time To Live of the particle.
	 * @return Emitter and TTL compressed.
	 */
	static int getParticleData(int emitter_, int ttl_) {
		// The TTL must fit in the low 16 bits, or it spills into the emitter bits. Example:
		// emitter 40 with TTL 400 packs to 2621840, which unpacks back to 40 and 400.
		return (emitter_ << 16) | ttl_;
	}

	/**
	 * Add an emitter to the begin of the list.
	 * 
	 * @param emitter_
	 *            Index of the emitter to add to the list.
	 */
	static void addEmitterToList(int emitter_) {
		// Links are offsets into s_emitters, and -1 ends the list in either direction.
		s_emitters[emitter_ + 1] = -1;
		s_emitters[emitter_ + 2] = s_emitterHead;

		if (s_emitterHead != -1) {
			s_emitters[s_emitterHead + 1] = emitter_;
		} else {
			s_emitterTail = emitter_;
		}
		s_emitterHead = emitter_;
	}

	/**
	 * The removed record keeps its own links. useEmitter overwrites them when the record is added
	 * again.
	 */
	static void removeEmitterFromList(int emitter_) {
		int prevID = s_emitters[emitter_ + 1];
		int nextID = s_emitters[emitter_ + 2];
		// Remove it from its place
		if (prevID != -1) {
			s_emitters[prevID + 2] = nextID;
		} else {
			s_emitterHead = nextID;
		}
		if (nextID != -1) {
			s_emitters[nextID + 1] = prevID;

		} else {
			s_emitterTail = prevID;
		}
	}

	/**
	 * Inits an emitter 's basic options for use it.
	 * 
	 * @param emitter_
	 *            Index of the emitter.
	 * @param x_
	 *            x world coordinate, birth point of the particle.
	 * @param y_
	 *            y world coordinate, birth point of the particle.
	 */
	static void useEmitter(int emitter_, int x_, int y_) {
		// Stores the frame before the current one as the creation frame.
		s_emitters[emitter_ + 0] = s_game_currentFrameNB - 1;
		s_emitters[emitter_ + 3] = 0;

		s_emitters[emitter_ + 5] = 2;
		s_emitters[emitter_ + 4] = 16;

		s_emitters[emitter_ + 6] = 0;
		s_emitters[emitter_ + 7] = 16;

		s_emitters[emitter_ + 8] = x_;
		s_emitters[emitter_ + 9] = y_;

		s_emitters[emitter_ + 10] = 192;
		s_emitters[emitter_ + 11] = 16;
		s_emitters[emitter_ + 12] = 200;
		s_emitters[emitter_ + 13] = 180;

		s_emitters[emitter_ + 14] = 0;
		s_emitters[emitter_ + 15] = 400;
		s_emitters[emitter_ + 16] = 0x8C0000;
		s_emitters[emitter_ + 17] = 0xFF0000;
		s_emitters[emitter_ + 18] = 1;
		s_emitters[emitter_ + 19] = 4;

		addEmitterToList(emitter_);
	}

	/**
	 * Assign an emitter to a offset array
	 * 
	 * @param x_
	 *            x world coordinate, birth point of the particle.
	 * @param y_
	 *            y world coordinate, birth point of the particle.
	 * @return Index of the emitter used.
	 */
	static int createEmitter(int x_, int y_) {
		int i;
		for (i = 0; i < s_emitters.length; i += 20) {
			// Flag value 4 marks a free slot. initEmitters writes it and useEmitter replaces it
			// with 0.
			if (s_emitters[i + 14] == 4) {
				useEmitter(i, x_, y_);
				return i;
			}
		}
		// No free emitter: reuse the oldest one
		i = s_emitterTail;
		removeEmitterFromList(s_emitterTail);
		useEmitter(i, x_, y_);
		return i;
	}

	/**
	 * Start an emitter.
	 * 
	 * @param emitter_
	 *            index of the emitter.
	 */
	static void startEmitter(int emitter_) {
		// Sets the particle count at 6 to the maximum at 7, whatever its previous value was.
		s_emitters[emitter_ + 6] += s_emitters[emitter_ + 7]
				- s_emitters[emitter_ + 6];
	}

	/**
	 * Stop an emitter.
	 * 
	 * @param emitter_
	 *            Index of the emitter.
	 */
	static void stopEmitter(int emitter_) {
		s_emitters[emitter_ + 14] |= 8;
	}

	/**
	 * Set one value of an emitter.
	 * 
	 * @param emitter_
	 *            index of the emitter.
	 * @param asset_
	 *            Asset ID to apply on.
	 * @param value_
	 *            Asset Value.
	 */
	static void setEmitterAsset(int emitter_, int asset_, int value_) {
		s_emitters[emitter_ + asset_] = value_;
	}

	/**
	 * Create a single particle.
	 * 
	 * @param emitter_
	 *            Index of the emitter
	 * @return true if bullet could be created, otherwise return false.
	 */
	static boolean createParticle(int emitter_) {
		int angle = s_emitters[emitter_ + 10];
		int angleRange = s_emitters[emitter_ + 11];
		// Adds a random offset around the base angle, within about half the range each way. Speed
		// at 315 is handled the same way.
		angle += Math_Rand(-(angleRange / 2), (angleRange / 2) + 1);
		int velocity = s_emitters[emitter_ + 12];
		int velocityRange = s_emitters[emitter_ + 13];
		velocity += Math_Rand(-(velocityRange / 2), (velocityRange / 2) + 1);
		ASprite spr = null;
		if (s_typeLevel == 1) {
			spr = cGame.s_test2_sprites[cGame.s_test2_sprites.length - 1];
		} else {
			spr = cGame.s_test2_sprites[31];
		}
		// Particles are type 6 bullets. addBullet returns -1 when no bullet could be added.
		int bulletID = addBullet(spr, 6, s_emitters[emitter_ + 3],
				Math_IntToFixedPoint(s_emitters[emitter_ + 8]),
				Math_IntToFixedPoint(s_emitters[emitter_ + 9]),
				velocity * Math_Cos(angle), velocity * Math_Sin(angle),
				cGame.getParticleData(emitter_, s_emitters[emitter_ + 15]));
		return bulletID != -1;
	}

	/**
	 * Update All emitters.
	 */
	static void updateEmitters() {
		for (int i = s_emitterHead; i != -1; i = s_emitters[i + 2]) {
			if (s_emitters[i + 14] != 4) {
				if ((s_emitters[i + 14] & 8) == 0) {
					int particleCounter = s_emitters[i + 6];
					// The count per update is random between the values at 18 and 19. Both bounds
					// are capped by the remaining particle count.
					int numberOfParticles = Math_Rand(Math_Min(particleCounter,
							s_emitters[i + 18]), Math_Min(particleCounter,
							s_emitters[i + 19]));
					// Emission stops early when createParticle returns false.
					for (; numberOfParticles > 0 && createParticle(i); numberOfParticles--) {
						particleCounter--;
					}
					// Flag 0x10 requests a single burst. It is cleared and the emitter is stopped
					// after this update.
					if ((s_emitters[i + 14] & 0x10) != 0) {
						s_emitters[i + 14] &= ~0x10;
						stopEmitter(i);
						
					}
				} else if (s_emitters[i + 6] == s_emitters[i
						+ 7]) {
					if (cEntity.s_playerEmitter == i) {
						cEntity.s_playerEmitter = -1;
					}
					
				}
			}
		}
	}

	static void updateHommingBulletAnimationAndSpeed(int bullet_, int bulletPlayerID_) {
		int cX = GLLibPlayer.Tileset_GetCameraX(3);
		int cY = GLLibPlayer.Tileset_GetCameraY(3);
		int x = Math_FixedPointToInt(s_bulletData[bullet_ + 4]) - cX;
		int y = Math_FixedPointToInt(s_bulletData[bullet_ + 5]) - cY;
		int pX = Math_FixedPointToInt(s_game_player.m_x);
		int pY = Math_FixedPointToInt(s_game_player.m_y);
		// The angle to the player is rounded down to a multiple of 16. For example, 37 becomes 32.
		int angle = Math_FixedPointToInt(comAtan2(pX - x, pY - y)) / 16 * 16;
		// Pattern data packs the pattern ID in the low 16 bits and the frame offset within that
		// pattern row in the high 16 bits.
		int idPattern = (s_bulletData[bullet_ + 10] & 0xFFFF);
		int idPatternFrame = (s_bulletData[bullet_ + 10] >> 16);
		int patternSpeed = s_shootBulletsPattern[idPattern][idPatternFrame + 0] & 0xFF;
		int pA = s_bulletPlayer[bulletPlayerID_].GetAnim();
		// The animation minus the pattern's base animation at offset 2 gives a direction step.
		// Multiplied by 16 it becomes an angle, and line 382 reverses this.
		pA = ((pA - s_shootBulletsPattern[idPattern][idPatternFrame + 2]))
				* 16;
		if (angle != pA) {
			// Turn one step toward the player
			int relativeAngle = comClockwise(x, y, x + Math_FixedPointToInt(patternSpeed * Math_Cos(pA)), y
					+ Math_FixedPointToInt(patternSpeed * Math_Sin(pA)), pX, pY);
			// Turns a single 16-unit step per call and wraps with % 256.
			pA = ((relativeAngle < 0) ? pA + 16 : pA - 16) % 256;
		}
		s_bulletData[bullet_ + 8] = patternSpeed * Math_Cos(pA);
		s_bulletData[bullet_ + 9] = patternSpeed * Math_Sin(pA);
		updateHommingBulletAnimation(bullet_, bulletPlayerID_, s_shootBulletsPattern[idPattern][idPatternFrame
				+ 2]
				+ pA / 16);
	}

	static void updateHommingBulletAnimation(int bullet_idx_, int bullet_player_, int anim_) {
		s_bulletPlayer[bullet_player_].SetAnim(anim_, -1);
	}

	static boolean canUpdateHommingBullet(int bullet_) {
		int idPattern = (s_bulletData[bullet_ + 10] & 0xFFFF);
		int idFrame = (s_bulletData[bullet_ + 10] >> 16);
		s_bulletData[bullet_ + 0] += s_game_frameDT;
		// The timer accumulates frame time and fires at 100 times the pattern byte at offset 4.
		// For example, 3 fires at 300. It then restarts at 0 and drops any excess.
		if (s_bulletData[bullet_ + 0] >= s_shootBulletsPattern[idPattern][idFrame + 4] * 100) {
			s_bulletData[bullet_ + 0] = 0;
			return true;
		}
		return false;
	}
	static final int[] WAYPOINTS_LAYER =
	{ -1, 1, -1, -1, -1, -1, -1, -1 };

	static void loadWayPoints() {
		// A -1 in WAYPOINTS_LAYER means the level has no waypoints, and s_wayPoints is left
		// unchanged.
		if (WAYPOINTS_LAYER[s_currentLevel] == -1) {
			return;
		}
		Pack_Open("/17");
		byte[] data = Pack_ReadData(WAYPOINTS_LAYER[s_currentLevel]);
		Pack_Close();
		// Each file record is 8 bytes of shorts: ID, x, y, previous ID.
		s_wayPoints = new int[((data.length / 8) * 5)];

		int aux = 0;
		for (int i = 0; i < data.length; i += 8, aux += 5) {
			s_wayPoints[aux + 0] = Mem_GetShort(data, i + 2);
			s_wayPoints[aux + 1] = Mem_GetShort(data, i + 4);
			s_wayPoints[aux + 2] = Mem_GetShort(data, i + 0);
			s_wayPoints[aux + 3] = Mem_GetShort(data, i + 6);
			s_wayPoints[aux + 4] = -1;
		}
		// Turn previous waypoint IDs into indexes and link them back
		for (int i = 0; i < s_wayPoints.length; i += 5) {
			aux = getWayPointByID(s_wayPoints[i + 3]);
			if (aux != -1) {
				s_wayPoints[i + 3] = aux;
				s_wayPoints[aux + 4] = i;
			}
		}
	}

	public static void debugWayPoints() {
	}

	/**
	 * Returns the offset of the first record with that ID. It returns -1 when there are no
	 * waypoints, for a negative ID, or when no record matches.
	 */
	static int getWayPointByID(int indx_) {
		if (s_wayPoints == null) {
			return -1;
		}
		if (indx_ < 0) {
			return -1;
		}
		int fID;
		for (int j = 0; j < s_wayPoints.length; j += 5) {
			fID = s_wayPoints[j + 2];
			if (fID == indx_) {
				return j;
			}
		}
		return -1;
	}

	static void freeWayPoints() {
		s_wayPoints = null;
	}

	public static final byte[] LEVEL_HOOK_LAYER =
	{ -1, 1, 2, -1, 3, 4, -1, 5 };

	/**
	 * Hook records of 7 shorts: x at 3, y at 4, state at 6.
	 */
	static short[] s_hkHooks;
	static int s_hkGridW;
	static int s_hkGridH;
	static short[] s_hkGrid;
	static int[] s_hkrect = new int[4];

	static int s_hookFrame;

	static void hkInit() {
		// Cells are 240 by 304, and the + 1 covers a partial last cell.
		s_hkGridW = (GLLibPlayer.Tileset_GetLayerWidth(3) / 240) + 1;
		s_hkGridH = (GLLibPlayer.Tileset_GetLayerHeight(3) / 304) + 1;
		s_hkGrid = spCreateGrid(s_hkGridW, s_hkGridH, 240, 304);
	}

	static void hkLoad() {
		if (LEVEL_HOOK_LAYER[s_currentLevel] == -1) {
			return;
		}
		Pack_Open("/16");
		byte[] pi = Pack_ReadData(LEVEL_HOOK_LAYER[s_currentLevel]);
		Pack_Close();
		int ptr = 0, hk = 0;
		GLLibPlayer.Tileset_GetLayerWidth(3);
		GLLibPlayer.Tileset_GetLayerHeight(3);
		// Each 8-byte file record holds x, y and two further shorts, stored at 3 to 6.
		s_hkHooks = new short[(pi.length / 8) * 7];
		while (ptr < pi.length) {
			short lx = Mem_GetShort(pi, ptr + 0);
			short ly = Mem_GetShort(pi, ptr + 2);
			s_hkHooks[hk + 3] = (short) lx;
			s_hkHooks[hk + 4] = (short) (ly);
			s_hkHooks[hk + 5] = Mem_GetShort(pi, ptr + 4);
			s_hkHooks[hk + 6] = Mem_GetShort(pi, ptr + 6);
			spInsertData(s_hkGrid, s_hkHooks, hk, spGetCell(s_hkGrid, s_hkHooks[hk + 3],
					s_hkHooks[hk + 4]));

			ptr += 8;
			hk += 7;
		}
		pi = null;
	}

	static void hkFree() {
		spDeleteGrid(s_hkGrid);
		s_hkGrid = null;
		s_hkHooks = null;
	}

	static int hkGetNearestHook(int x_, int y_) {
		// Matching record offsets are written to s_spDatas, and the call returns how many there
		// are.
		int hks = spGetDatas(s_hkGrid, x_, y_, x_, y_, s_hkHooks);
		short offset = -1;
		short hx, hy, h;
		int dist, rmpdist = 65535;
		for (int i = 0; i < hks; i++) {
			h = s_spDatas[i];
			hx = s_hkHooks[h + 3];
			hy = s_hkHooks[h + 4];
			if (!comIsOnScreen(hx, hy)) {
				continue;
			}
			// Squared distance, so only its order matters.
			dist = ((x_ - hx) < 0 ? -(x_ - hx) : (x_ - hx))
					* ((x_ - hx) < 0 ? -(x_ - hx) : (x_ - hx)) + ((y_ - hy) < 0 ? -(y_ - hy) : (y_ - hy))
					* ((y_ - hy) < 0 ? -(y_ - hy) : (y_ - hy));
			// prefer hooks that are not below the point, then the closest one
			if (offset == -1 || (dist < rmpdist && hy <= y_)
					|| (s_hkHooks[offset + 4] > y_ && hy <= y_)) {
				offset = h;
				rmpdist = dist;
			}
		}
		return offset;
	}

	static void hkRenderHooks(int cameraX_, int cameraY_) {
		ASprite spr = cGame.s_test2_sprites[4];
		// Animations advance every 4 frames.
		int anim = (s_game_currentFrameNB / 4)
				% spr.GetAFrames(7);
		int anim2 = (s_game_currentFrameNB / 4)
				% spr.GetAFrames(8);
		int anim3 = (s_hookFrame / 4)
				% spr.GetAFrames(18);
		int hks = spGetDatas(s_hkGrid, cameraX_, cameraY_, cameraX_, cameraY_, s_hkHooks);
		for (int i = 0; i < hks; i++) {
			int h = s_spDatas[i];
			int hx = s_hkHooks[h + 3] - cameraX_;
			int hy = s_hkHooks[h + 4] - cameraY_;
			if (cEntity.s_hkHook == h && s_game_player.m_iCurrentState == 19) {
				spr.PaintAFrame(g, 8, anim2, hx, hy, 0);
			} else {
				// State 0 idles with a spark and 1 is drawn plainly. State 2 is drawn once with a
				// level-dependent palette and then moves to 3. State 3 plays animation 18 once and
				// then returns to 0.
				if (s_hkHooks[h + 6] == 0) {
					spr.PaintAFrame(g, 7, anim, hx, hy, 0);
					rpRenderHookSpark(hx, hy);
				} else if (s_hkHooks[h + 6] == 1) {
					spr.PaintAFrame(g, 17, anim2, hx, hy, 0);
				} else if (s_hkHooks[h + 6] == 2) {
					if (s_currentLevel == 4 || s_currentLevel == 5) {
						spr.SetCurrentPalette(1);
					} else {
						spr.SetCurrentPalette(3);
					}
					spr.PaintAFrame(g, 17, anim2, hx, hy, 0);
					spr.SetCurrentPalette(0);
					s_hkHooks[h + 6] = 3;
				} else if (s_hkHooks[h + 6] == 3) {
					spr.PaintAFrame(g, 18, anim3, hx, hy, 0);
					if (anim3 == spr.GetAFrames(18) - 1) {
						s_hkHooks[h + 6] = 0;
						// s_hookFrame is shared by all hooks, so restarting it affects every hook
						// in state 3.
						s_hookFrame = 0;
					}
				}
			}
		}
		s_hookFrame++;
	}

	/**
	 * Cycle traps
	 */

	public static final byte[] LEVEL_CYCLE_TRAPS_LAYER =
	{ -1, 1, -1, -1, 3, 4, -1, 5 };

	/**
	 * Cycle trap records of 12 shorts: x at 3, y at 4, values read from the
	 * level data at 5 to 10, sum of the two offsets at 11.
	 */
	public static short[] s_ctCycleTraps;
	public static short[] s_ctGrid;
	public static int s_ctGridWidth;
	public static int s_ctGridHeight;
	public static int s_ctNumberOfCycleTraps;

	static int s_ctTimer;
	static int s_ctFrame;

	public static GLLibPlayer[] s_cycleTrap_player;

	/**
	 * Load all the cycle trap for a layer.
	 */
	public static void ctLoad() {
		s_ctTimer = s_ctFrame = 0;
		Pack_Open("/10");
		// -1 means the level has no cycle traps.
		if (LEVEL_CYCLE_TRAPS_LAYER[s_currentLevel] == -1) {
			return;
		}
		// Get all cycle trap from file
		byte[] ct = Pack_ReadData(LEVEL_CYCLE_TRAPS_LAYER[s_currentLevel]);
		// Alloc memory for storing them in memory
		s_ctCycleTraps = new short[(ct.length / 13) * 12];
		s_cycleTrap_player = new GLLibPlayer[(ct.length / 13)];

		int mapWidth = GLLibPlayer.Tileset_GetLayerWidth(3);
		int mapHeight = GLLibPlayer.Tileset_GetLayerHeight(3);
		s_ctGridWidth = (mapWidth / 240) + 1;
		s_ctGridHeight = (mapHeight / 304) + 1;
		s_ctGrid = spCreateGrid(s_ctGridWidth, s_ctGridHeight, 240, 304);

		int index = 0;
		for (int i = 0; index < s_ctCycleTraps.length;) {
			// Get all data from disc(file)
			s_ctCycleTraps[index + 3] = Mem_GetShort(ct, i + 0);
			s_ctCycleTraps[index + 4] = Mem_GetShort(ct, i + 2);
			// This byte is sign-extended, while the bytes at 11 and 12 are read unsigned.
			s_ctCycleTraps[index + 5] = (short) ct[i + 4];
			s_ctCycleTraps[index + 6] = Mem_GetShort(ct, i + 5);
			// Offsets are scaled by 80 and stored as shorts. For example, 3 becomes 240, and
			// values above 409 do not fit.
			int tileOffsetX = Mem_GetShort(ct, i + 7) * 40 * 2;
			s_ctCycleTraps[index + 7] = (short) tileOffsetX;
			int tileOffSetY = Mem_GetShort(ct, i + 9) * 40 * 2;
			s_ctCycleTraps[index + 8] = (short) tileOffSetY;
			s_ctCycleTraps[index + 9] = (short) (ct[i + 11] & 0xFF);
			s_ctCycleTraps[index + 10] = (short) (ct[i + 12] & 0xFF);
			s_ctCycleTraps[index + 11] = (short) (tileOffsetX + tileOffSetY);

			// Insert data in SpacePartition.
			spInsertData(s_ctGrid, s_ctCycleTraps, index, spGetCell(s_ctGrid, s_ctCycleTraps[index
					+ 3], s_ctCycleTraps[index + 4]));

			index += 12;
			i += 13;
		}
		ct = null;
		Pack_Close();
	}

	/**
	 * Free all data used to advance the cycle trap.
	 */
	public static void ctFree() {
		s_ctCycleTraps = null;
		spDeleteGrid(s_swGrid);
		s_swGrid = null;
		s_cycleTrap_player = null;
	}

	public static void ctGetCycleTraps(int x_, int y_) {
		// The matching trap offsets are left in s_spDatas.
		s_ctNumberOfCycleTraps = spGetDatas(s_ctGrid, x_, y_, x_, y_, s_ctCycleTraps);
	}
}
