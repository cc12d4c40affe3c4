import javax.microedition.lcdui.Image;

public class cGame extends GLLib {
	static int game_iLastState;

	static int loading_Type;
	static int loading_NextState;


	static int[] MENU_SAMPLES_DEF = {
		194,							// Level 1
		-2147483452,					// Level 2
		-2147483451,					// Level 3
		-2147483449,					// Level 4
		-2147483448,					// Level 5
		-2147483447,					// Level 6
		-2147483445,					// Level 7
		-2147483445,					// Level 8
	};


	static boolean game_bOverlay = false;		// is an overlay displayed?
	static boolean s_goToBriefingDirectly;
	



	public static boolean s_ActiveMG = false;
	public static boolean s_ActiveBOW = false;
	static int s_currentLevel;
	static int s_typeLevel;
	static cEntity s_game_player;
	public static final int[] LEVEL_CINEMATIC_END = {
		-1,
		182 - 37, 193 - 37, -1, -1, -1, -1, -1 						// Cinematic at the end of the level, -1 if no cinematic.
	};

	static int s_totalNumberOfWoodsprites;


	static int AB_LIMIT_LVL_1 = 100;
	static int AB_LIMIT_LVL_2 = 300;
	static int AB_SCORE_LIMIT = AB_LIMIT_LVL_2;				// Max score of an ability. Wood above it is given back.
	

	static int[] s_abPlayerStats = {cGame.AB_INITIAL_SCORE, cGame.AB_INITIAL_SCORE, cGame.AB_INITIAL_SCORE, cGame.AB_INITIAL_SCORE, cGame.AB_INITIAL_SCORE, cGame.AB_INITIAL_SCORE};
	static int[] s_abPlayerStatsCopy = new int[6];
	static int s_abSelectedAbility, s_abSelectedAbilityLevelRef;
	static int s_abCurrentIncrease, s_abCurrentSpeed;
	static int s_abCurrentDescLevel, s_abCurrentDescLevelTimer;
	static boolean s_isContinueLevelUp;
	static int s_abDesTextPosX, s_abDesTextWidth;
	static int s_abBarFrame;
	static int[] s_hpList;
	static ASprite[] game_sprites;
	static cGame s_game = null;

	static void abUpdate() {
		int key = WasAnyKeyPressed();
		// The second softkey (3) appears only while the selected ability differs from its saved
		// copy.
		if (s_abPlayerStats[s_abSelectedAbility] == s_abPlayerStatsCopy[s_abSelectedAbility]) {
			// Stats can change only under this state test; the key 19 branch below tests its exact
			// negation.
			if (game_iLastState == 19 || (s_typeLevel==1&&game_iLastState == 23)) softkey_Init(4, -1, false);
			else softkey_Init(2, -1, false);
		} else {
			if (game_iLastState == 19 || (s_typeLevel==1&&game_iLastState == 23)) softkey_Init(4, 3, false);
			else softkey_Init(2, 3, false);
		}

		if (key == 10 || key == 3) {
			s_abSelectedAbility--;
			if (s_abSelectedAbility < 0) s_abSelectedAbility = 5;

			// Skip the abilities that are not available on this level.
			if (s_currentLevel == 1 && s_abSelectedAbility == 4 && s_ActiveMG) {
				s_abSelectedAbility-=2;
				if (s_abSelectedAbility < 0) s_abSelectedAbility = 5;	
			}
			else if (s_currentLevel <= 2 && s_abSelectedAbility == 4 && !s_ActiveBOW) {
				s_abSelectedAbility-=1;
				if (s_abSelectedAbility < 0) s_abSelectedAbility = 5;	
			}

			s_abSelectedAbilityLevelRef = abGetLevel(s_abSelectedAbility);
			s_abCurrentDescLevel = 0;
			s_abCurrentDescLevelTimer = 2500;
			s_abDesTextPosX = 240;
			// Each ability owns three string IDs from 254; ability 2 uses 256, and 257 for its
			// second description.
			int set = 254 + s_abSelectedAbility * 3;
			String text = GetString(251 + s_abCurrentDescLevel) + " " + GetString(set);
			game_sprites[1].UpdateStringSize(text);
			s_abDesTextWidth = ASprite.GetCurrentStringWidth();
			startSound(1,6,false,0);
		}else if (key == 12 || key == 4) {
			s_abSelectedAbility++;
			if (s_abSelectedAbility >= 6) s_abSelectedAbility = 0;
			// Forward mirror of the skip above: onto 3 jumps to 5 when 3 and 4 are skipped, onto 4
			// jumps to 5 when only 4 is.
			if (s_currentLevel == 1 && s_abSelectedAbility == 3 && s_ActiveMG) {
				s_abSelectedAbility+=2;
				if (s_abSelectedAbility >= 6) s_abSelectedAbility = 0;
			}
			else if (s_currentLevel <= 2 && s_abSelectedAbility == 4 && !s_ActiveBOW) {
				s_abSelectedAbility+=1;
				
				if (s_abSelectedAbility >= 6) s_abSelectedAbility = 0;
			}
			s_abSelectedAbilityLevelRef = abGetLevel(s_abSelectedAbility);
			s_abCurrentDescLevel = 0;
			s_abCurrentDescLevelTimer = 2500;
			s_abDesTextPosX = 240;

			int set = 254 + s_abSelectedAbility * 3;
			String text = GetString(251 + s_abCurrentDescLevel) + " " + GetString(set);
			game_sprites[1].UpdateStringSize(text);
			s_abDesTextWidth = ASprite.GetCurrentStringWidth();
			startSound(1,6,false,0);
		}

		if (game_iLastState == 19 || (s_typeLevel==1&&game_iLastState == 23)) {
			// Change stats:
			if (s_totalNumberOfWoodsprites > 0 && s_abPlayerStats[s_abSelectedAbility] < AB_SCORE_LIMIT) {
				if (key == 11 || key == 5) {
					s_abCurrentIncrease++;
					s_abCurrentSpeed = 1;
					s_abBarFrame++;
					if (s_abBarFrame > 24) s_abBarFrame = 0;
					startSound(1,-1,false,0);
				} else if (IsKeyDown(11) || IsKeyDown(5)) {
					// Key held: the increase speeds up.
					s_abCurrentIncrease += s_abCurrentSpeed;
					// Holding the key adds 1, 2, 3, 4, 5, 5, ... per frame.
					s_abCurrentSpeed++;
					if (s_abCurrentSpeed > 5) s_abCurrentSpeed = 5;
					s_abBarFrame++;
					startSound(1,-1, false, 0);
				}
			} else {
				s_abCurrentSpeed = 1;
				s_abCurrentIncrease = 0;
			}

			if (key == 18) {
				// Reverts the selected ability to its saved copy and refunds the wood spent on it
				// since.
				int copy = s_abPlayerStatsCopy[s_abSelectedAbility];
				s_totalNumberOfWoodsprites += s_abPlayerStats[s_abSelectedAbility] - copy;		// Restore wood.
				s_abPlayerStats[s_abSelectedAbility] = (short)copy;
				s_abSelectedAbilityLevelRef = abGetLevel(s_abSelectedAbility);
				s_isContinueLevelUp = false;
				startSound(1,6,false,0);
			}

		}

		if (key == 19) {
			if (game_iLastState != 19 && (s_typeLevel != 1 || game_iLastState != 23)) {
				game_SwitchState(10);
				// Ability 2 sets RENAISSANCE_TIME: 100 to 299 gives 10000, exactly 300 gives
				// 15000, and below 100 it is left as is.
				if (s_abPlayerStats[2] >= AB_LIMIT_LVL_1 && s_abPlayerStats[2] < AB_LIMIT_LVL_2) {
					cEntity.RENAISSANCE_TIME = 10000;
				} else if (s_abPlayerStats[2] == AB_LIMIT_LVL_2) {
					cEntity.RENAISSANCE_TIME = 15000;
				}
			} else {
				// Indexed by the current level; only indices 1 and 2 have an end cinematic.
				if (LEVEL_CINEMATIC_END[s_currentLevel] != -1) {
					StartCinematic(GetCinematicIndex(LEVEL_CINEMATIC_END[s_currentLevel]));
					game_SwitchState(19);
					
				} else {
					// go to the next level!
					if (s_typeLevel != 1) {
						loading_Type = 4;
					} else loading_Type = 6;


					loading_NextState = 6;

					s_goToBriefingDirectly = true;
					// Clears the sign bit of the level just finished before moving on; index 0
					// starts without it.
					MENU_SAMPLES_DEF[s_currentLevel] &= 0x7FFFFFFF;					
					s_currentLevel++;
					// After the last of the eight levels the index stays on the last one, hard
					// mode is unlocked once and a message overlay is shown.
					if(s_currentLevel >= MENU_SAMPLES_DEF.length){
						s_currentLevel = MENU_SAMPLES_DEF.length-1;
						if(s_unlockHard!=1){
							s_isShowUnlockHard = true;
							s_unlockHard=1;
						}
						s_goToAboutDirectly = true;
						overlay_Message(229);
						game_bOverlay = true;
					}

					game_SwitchState(4);
					// Saved after the level index and unlock flags change, so those are stored
					// too.
					s_game.rms_Save();
					
				}
			}
		}

		// Spend at most the wood on hand: with 3 wood and an increase of 5, only 3 is added.
		int l = s_abCurrentIncrease;

		if (s_totalNumberOfWoodsprites < l) {
			l = s_totalNumberOfWoodsprites;
			s_abCurrentIncrease -= l;
		}

		s_totalNumberOfWoodsprites -= l;

		s_abPlayerStats[s_abSelectedAbility] += l;
		// With 10 wood, 298 plus 5 gives 300 and 3 wood back.
		if (s_abPlayerStats[s_abSelectedAbility] > AB_SCORE_LIMIT) {
			s_totalNumberOfWoodsprites += s_abPlayerStats[s_abSelectedAbility] - AB_SCORE_LIMIT;
			s_abPlayerStats[s_abSelectedAbility] = AB_SCORE_LIMIT;
		}
		s_abCurrentIncrease = 0;


		l = abGetLevel(s_abSelectedAbility);
		if (l != s_abSelectedAbilityLevelRef) {
			s_abSelectedAbilityLevelRef = l;

			if (s_abSelectedAbility == 0) {
				s_isContinueLevelUp = true;
			}
		}

		// Update message:
		s_abCurrentDescLevelTimer -= s_game_frameDT;
		// 40 px per second in integer math: a 50 ms frame moves 2 px.
		s_abDesTextPosX -= 40 * s_game_frameDT / 1000;
		// The message restarts only after scrolling fully off the left, alternating between its
		// two description lines.
		if (s_abDesTextPosX + s_abDesTextWidth <= 0) {
			s_abCurrentDescLevel++;
			s_abCurrentDescLevel %= 2;
			s_abCurrentDescLevelTimer = 2500;
			s_abDesTextPosX = 240;
			int set = 254 + s_abSelectedAbility * 3 + s_abCurrentDescLevel;

			String text = GetString(251 + s_abCurrentDescLevel) + " " + GetString(set);
			game_sprites[1].UpdateStringSize(text);
			s_abDesTextWidth = ASprite.GetCurrentStringWidth();
		}
	}

	// ------------------------------------------- HP LIST ----------------------------
	static void hpInit() {
		// Six slots of five ints: x, y, ref, sign, id. An x of -1 marks a free slot.
		s_hpList = new int[6 * 5];
		for (int i = 0; i < s_hpList.length; i++) s_hpList[i] = -1;
	}

	// Uses a free slot, or else replaces the slot farthest behind the player.
	static void hpAdd(int x, int y, int ref, int sign, int id) {
		int maxX = 0;
		int posPlus = -1;
		int posInf = -1;
		int playerX = Math_FixedPointToInt(s_game_player.m_x);

		for (int i = 0; i < 6; i++) {
			// The loop goes on past the first free slot, so a matching id, x and y in any later
			// slot still blocks the add.
			if (s_hpList[(i * 5) + 4] == id && s_hpList[(i * 5) + 0] == x && s_hpList[(i * 5) + 1] == y) {
				posPlus = posInf = -1;			// DO NOT ADD! AVOID DUPLICITY.
				break;
			} else if (s_hpList[(i * 5) + 0] == -1 && posPlus == -1) {
				posPlus = i;
			} else {
				// Only slots left of the player can be replaced; when all six are used and none is
				// behind, nothing is added.
				int diff = playerX - s_hpList[(i * 5) + 0];

				if (diff > maxX) {
					maxX = diff;
					posInf = i;
				}
			}
		}

		int pos = -1;

		if (posPlus != -1) pos = posPlus;
		else if (posInf != -1) pos = posInf;

		if (pos != -1) {
			s_hpList[(pos * 5) + 0] = x;
			s_hpList[(pos * 5) + 1] = y;
			s_hpList[(pos * 5) + 2] = ref;
			s_hpList[(pos * 5) + 3] = sign;
			s_hpList[(pos * 5) + 4] = id;
		}
	}

	static void hpDelete(int id) {
		for (int i = 0; i < 6; i++) {
			// Clears only the first slot with this id.
			if (s_hpList[(i * 5) + 4] == id) {
				s_hpList[(i * 5) + 0] = -1;
				s_hpList[(i * 5) + 1] = -1;
				s_hpList[(i * 5) + 2] = -1;
				s_hpList[(i * 5) + 3] = -1;
				s_hpList[(i * 5) + 4] = -1;
				return;
			}
		}
	}

	static void hpRender() {
		for (int i = 0; i < 6; i++) {
			if (s_hpList[(i * 5) + 0] != -1) {
				int x = s_hpList[(i * 5) + 0] - GLLibPlayer.Tileset_GetCameraX(3);
				int y = s_hpList[(i * 5) + 1] - GLLibPlayer.Tileset_GetCameraY(3);
				int id = s_hpList[(i * 5) + 2];
				int sign = s_hpList[(i * 5) + 3];
				// Field 4, the id, selects the label string at 272 + id; field 2 is the ref.
				int string = s_hpList[(i * 5) + 4];

				game_sprites[1].SetCurrentPalette(0);
				// Sets ASprite._text_w, which the lines below use as the underline length.
				game_sprites[1].UpdateStringSize("\\^" + GetString(272 + string) + "\\^");

				SetColor(0xFFFFFF);

				// Sign 0 puts the label left of the point with the tick going down-right;
				// otherwise it is mirrored.
				if (sign == 0) {
					DrawLine(x - ASprite._text_w, y, x, y);
					DrawLine(x, y, x + 10, y + 10);

					game_sprites[1].DrawString(g, "\\^" + GetString(272 + string) + "\\^", x, y - 1, 40);
				} else {
					DrawLine(x, y, x + ASprite._text_w, y);
					DrawLine(x, y, x - 10, y + 10);

					game_sprites[1].DrawString(g, "\\^" + GetString(272 + string) + "\\^", x, y - 1, 36);
				}
			}
		}
	}

	// --------------------------------------- MENUS ---------------------------------------------
	static final int MN_FX_SPEED = Math_IntToFixedPoint(32);

	static final byte[] MN_AURORA_SIZES = {19,7,7,5,9,9,6,11,16};

	static final byte[] MN_SIZES = {16,4,2,5,7,0,2,7,11};
	

	static ASprite s_mnBackground;
	static ASprite s_mnSkin;
	static short[] s_mnMenus;
	static GLLibPlayer[] s_mnAnims;
	static int s_mnIndex;
	static byte[] s_mnStack;
	static short[] s_mnXStack;
	static int s_mnDistance;

	static int s_mnFlashFrame = -1;

	static int s_mnCameraX;
	static int s_mnAction;
	static int s_mnTask;
	static int s_mnLoadingProgress;
	static int s_mnText;

	static int s_mnY;
	static int[] s_mnBuffer;
	static int s_mnButton;

	static int s_mnViewportX;

	static int s_mnInteractiveAnimU;

	static String s_mnAboutString;

	static boolean s_isShowSound;
	static boolean s_isShowAutoShoot;
	static boolean s_isShowVibration;

	static boolean s_isNeedResetScroll;
	static boolean s_goToAboutDirectly;
	static int s_scrollStartTime;

	static int s_showContinueLevel;

   //---------------------------- CHALLENGE LEVEL---------------------
	static boolean s_isChallengeLevel;
	static int s_challengeRound;
	static int s_loadingTextOff_y;
	static boolean s_isShowInfo;
	static boolean s_isShowPress5,s_isShowUnlockHard, s_isShowUnlockCM;
	static int s_unlockHard = 0;
	static boolean s_hasRms;
	static boolean s_isAllReset;
    //---------------------------------------------------------
	static int s_challengeInfo[] = {0,0,0,0,0};

	public static int firstbutton = -1;
	public static int realfirstbutton = -1;
	public static int mnoffset = 0;
	public static Image s_mnBuffer_image;


	static void mnInit() {
			// Load images:
			if (s_mnBackground == null || s_mnSkin == null) {
				Pack_Open("/23");

				s_mnBackground = game_LoadSprite(0, 1, false, false);
				s_mnSkin 	   = game_LoadSprite(1, 1, false, false);

				Pack_Close();
			}


			s_mnIndex = 0;
			if (s_mnStack == null) s_mnStack = new byte[8];
			s_mnStack[s_mnIndex] = 1;
			if (s_mnXStack == null) s_mnXStack = new short[8];
			s_mnXStack[s_mnIndex] = 0;
			s_mnCameraX = 0;
			s_mnDistance = 0;
			s_mnAction = -1;																// Nothing selected.
			s_mnTask = -1;
			s_mnText = -1;

			// The buffer is dropped once the image is made, so this block runs on every call and
			// s_mnY is reset to -53 each time.
			if (s_mnBuffer == null) {
				s_mnBuffer = new int[60 * 76];												// 60x76
				s_mnY = Math_IntToFixedPoint(-53);

				
					// Vertical gradient: alpha grows from the top row to the bottom row.
					for (int i = 0, y0 = 0; y0 < 76; y0++) {
						// Alpha runs from 0 on row 0 to 148 on row 75 (75 * 150 / 76).
						final int _a = (((y0 * 0x96) / 76) << 24) | 0x08F8F8;

						for (int x0 = 0; x0 < 60; x0++, i++) {
							s_mnBuffer[i] = _a;
						}
					}
				
		} 
			s_mnBuffer_image = Image.createRGBImage(s_mnBuffer, 60, 76, true);

			s_mnBuffer = null;
			s_mnLoadingProgress = 0;
		
	}

	/**
	 * Unlike mnInit, leaves s_mnStack and the loaded sprites as they are.
	 */
	static void mnResetMenu() {																// Resets the menu navigation state
		s_mnXStack[0] = 0;
		s_mnIndex = 0;
		s_mnAction = -1;																	// Nothing selected.
		s_mnTask = -1;																		
		s_mnText = -1;
		s_mnCameraX = 0;
		s_mnDistance = 0;
	}


	static boolean mnHasALayerID(int type)			{ return (type != 3 && type != 5 && type != 6); }
	static boolean mnHasATarget(int type) 			{ return (type == 3 || type == 0 || type == 7 || type == 8); }
	static boolean mnHasAPlayer(int type) 			{ return (type == 2 || type == 6 || type == 7); }


	static void mnSetTexts(int start) {
		int _page = 0;

		while (start != -1) {
			
			boolean usePage = true;				// Cleared when an entry's page is flagged: the same start is then kept for the next page.

			// Menu records: start+6 is the first entry, start+4 the next start, entry+2 the next
			// entry, entry+10 indexes MENU_DEFS and entry+1 receives the page.
			int entry = s_mnMenus[start + 6];
			while (entry != -1) {
				int[] text = MENU_DEFS[s_mnMenus[entry + 10]];
				// A missing definition ends the whole walk, leaving later menus unset.
				if (text == null) return;

				
				// An entry whose text list is shorter than the page gets -1, e.g. a two-item list
				// on page 2.
				if (_page >= text.length) {
					s_mnMenus[entry + 1] = -1;
					entry = s_mnMenus[entry + 2];
					continue;
				}

				// A flagged text on this page ends the pass. Since start is kept, the same menu is
				// walked again with the next page, overwriting pages already set on earlier
				// entries.
				if ((text[_page] & 0x80000000) != 0) {
					usePage = false;
					break;
				}

				s_mnMenus[entry + 1] = (short)_page;						// Next page.
				
				entry = s_mnMenus[entry + 2];
			}

			if (usePage) {
				// Next starting point.
				start = s_mnMenus[start + 4];
			}

			_page++;
		}
	}


}
