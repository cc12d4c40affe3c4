/**
 * Menu data lives in one short array. It holds the start offset of each menu at [0..N-1], the end
 * offset at [N], then the items, then N viewport rectangles of 4 shorts each. N is the number of
 * menus in the pack.
 */
public class cGame extends GLLib {
   	static int 		game_iStateTime;

	//	Loading	
	static int 		loading_Type;
	static int 		loading_NextState;

	// Transition
	static int 		menu_Transition;	
	
	static int[] MENU_SAMPLES_DEF = {194, -2147483452, -2147483451, -2147483449, -2147483448, -2147483447, -2147483445,
			-2147483445};
	
	static final int[] LEVEL_TYPE = {0, 0, 0, 1, 0, 0, 1, 0};
					  
	static int 		s_currentLevel;
	static int 		s_typeLevel;

	// Menu board
	static final byte[] MN_AURORA_SIZES = {19, 7, 7, 5, 9, 9, 6, 11, 16};
	static final byte[] MN_SIZES = {16, 4, 2, 5, 7, 0, 2, 7, 11};
	
	static ASprite 			s_mnSkin;
	static short[] 			s_mnMenus;
	static GLLibPlayer[] 	s_mnAnims;
	static int 				s_mnIndex;
	static short[] 			s_mnXStack;
	static int 				s_mnDistance;
	static int 				s_mnFlashFrame = -1;
	static int			 	s_mnCameraX;
	static int				s_mnViewportX;
	static int				s_mnInteractiveAnimU;
	static String			s_mnAboutString;
	static int 				s_scrollStartTime;
	
	/**
	 * Reads the pack twice. The first pass sizes s_mnMenus and s_mnAnims and the second fills
	 * them, so both passes must walk the records the same way.
	 */
	static void mnLoad() {
		Pack_Open("/24");
		
		int t = 0;
		int nbAnims = 0;
		
		int maxLayers = -1;
		
		// One start offset per menu plus the end offset
		int size = GetNBData() + 1;
		int i = 1;
		for (int j = 0; j < GetNBData(); j++) {
			byte[] data = Pack_ReadData(j);
			
			// The step uses t from the record just read, so each record advances by its own stored
			// length.
			for (i = 0; i < data.length; i += MN_AURORA_SIZES[t]) {
				t = data[i];
				if (mnHasALayerID(t) && data[i + 1] > maxLayers) {
					maxLayers = (int) data[i + 1];
				}				
				if (mnHasAPlayer(t)) {
					nbAnims++;
				}				
				size += MN_SIZES[t];
			}
			
			data = null;
		}
		
		int p;
		
		// Turns the highest layer ID into a row width. Each menu gets one row of layers, indexed
		// by layer ID.
		maxLayers++;
		
		short[] layers = new short[maxLayers * GetNBData()];
		for (i = 0; i < layers.length; i += maxLayers) {
			layers[i] = -1;
		}
		
		// One viewport rectangle of 4 shorts per menu after the items
		size += GetNBData() * 4;
		
		s_mnMenus = new short[size];		
		s_mnAnims = new GLLibPlayer[nbAnims];
		
		size -= GetNBData() * 4;
		
		for (i = size; i < s_mnMenus.length; i += 4) {
			s_mnMenus[i + 0] = 0;
			s_mnMenus[i + 1] = 0;
			
			// The default viewport is 240 by 304 unless the menu has a type 5 record.
			s_mnMenus[i + 2] = 240;
			s_mnMenus[i + 3] = 304;			
		}
				
		int rect = size;
		nbAnims = 0;
		p = GetNBData() + 1;
		for (int j = 0; j < GetNBData(); j++) {			
			s_mnMenus[j] = (short) p;
			
			byte[] data = Pack_ReadData(j);

			for (i = 0; i < data.length; i += MN_AURORA_SIZES[t]) {
				t = data[i];
				
				// Elements
				if (mnHasALayerID(t)) {
					layers[j * maxLayers + data[i + 1]] = (short) p;
				}

				switch (t) {	
				case 0:	
					s_mnMenus[p + 0] = (short) data[i + 0];
					s_mnMenus[p + 3] = Mem_GetShort(data, i + 2);
					s_mnMenus[p + 4] = Mem_GetShort(data, i + 4);
					s_mnMenus[p + 5] = Mem_GetShort(data, i + 6);
					s_mnMenus[p + 6] = Mem_GetShort(data, i + 8);
					// Only this byte is read unsigned (0..255). The other single-byte fields keep
					// their sign, so -1 can be stored.
					s_mnMenus[p + 1] = (short) (data[i + 10] & 0xFF);
					s_mnMenus[p + 7] = (short) data[i + 11];
					s_mnMenus[p + 8] = (short) data[i + 12];
					s_mnMenus[p + 9] = (short) data[i + 13];
					s_mnMenus[p + 2] = (short) data[i + 14];
					s_mnMenus[p + 10] = (short) data[i + 15];
					s_mnMenus[p + 11] = (short) data[i + 16];
					s_mnMenus[p + 12] = (short) data[i + 16];					
					s_mnMenus[p + 13] = (short) data[i + 17];
					s_mnMenus[p + 14] = (short) data[i + 18];
					s_mnMenus[p + 15] = 0;
					break;
				case 1:
					s_mnMenus[p + 0] = (short) data[i + 0];
					s_mnMenus[p + 2] = Mem_GetShort(data, i + 2);
					s_mnMenus[p + 3] = Mem_GetShort(data, i + 4);	
					s_mnMenus[p + 1] = (short) data[i + 6];					
					break;
				case 2:
					s_mnMenus[p + 0] = (short) data[i + 0];
					// Field 1 of an animated item is an index into s_mnAnims, so players are
					// created in item order and the first-pass count must match.
					s_mnMenus[p + 1] = (short) nbAnims;
					
					GLLibPlayer a1 = new GLLibPlayer(s_mnSkin, Mem_GetShort(data, i + 2),  Mem_GetShort(data, i + 4));
					a1.SetAnim((int) data[i + 6], -1);
					s_mnAnims[nbAnims++] = a1;
					break;
				case 3:
					s_mnMenus[p + 0] = (short) data[i + 0];
					s_mnMenus[p + 1] = (short) data[i + 1];
					s_mnMenus[p + 2] = (short) data[i + 2];
					s_mnMenus[p + 3] = (short) data[i + 3];
					s_mnMenus[p + 4] = (short) data[i + 4];
					break;
				case 4:
					s_mnMenus[p + 0] = (short) data[i + 0];
					s_mnMenus[p + 1] = 0;
					s_mnMenus[p + 2] = Mem_GetShort(data, i + 2);
					s_mnMenus[p + 3] = Mem_GetShort(data, i + 4);
					s_mnMenus[p + 4] = (short) data[i + 6];
					s_mnMenus[p + 5] = (short) data[i + 7];
					s_mnMenus[p + 6] = (short) data[i + 8];
					// In menu 2 the initial frame follows the current level, so level 3 starts on
					// frame 2.
					if (j == 2 && s_currentLevel > 0) {
						s_mnMenus[p + 1] = (short) (s_currentLevel - 1);
					}
					break;
				case 5:
					// Viewport rectangle of this menu
					s_mnMenus[rect + 0] = Mem_GetShort(data, i + 1);
					s_mnMenus[rect + 1] = Mem_GetShort(data, i + 3);
					s_mnMenus[rect + 2] = Mem_GetShort(data, i + 5);
					s_mnMenus[rect + 3] = Mem_GetShort(data, i + 7);
					break;
				case 6:
					s_mnMenus[p + 0] = (short) data[i + 0];
					s_mnMenus[p + 1] = (short) nbAnims;
					GLLibPlayer a2 = new GLLibPlayer(s_mnSkin, Mem_GetShort(data, i + 1),  Mem_GetShort(data, i + 3));
					a2.SetAnim((int) data[i + 5], -1);	
					s_mnAnims[nbAnims++] = a2;
					break;
				case 7:
					s_mnMenus[p + 0] = (short) data[i + 0];
					s_mnMenus[p + 1] = (short) data[i + 6]; 
					s_mnMenus[p + 3] = -1;
					s_mnMenus[p + 4] = (short) data[i + 9];
					s_mnMenus[p + 5] = (short) nbAnims;
					s_mnMenus[p + 6] = (short) data[i + 10];
					GLLibPlayer a22 = new GLLibPlayer(s_mnSkin, Mem_GetShort(data, i + 2),  Mem_GetShort(data, i + 4));
					a22.SetAnim((int) data[i + 7], -1);	
					s_mnAnims[nbAnims++] = a22;
					a22 = null;
					break;
				case 8:
					s_mnMenus[p + 0] = (short) data[i + 0];
					s_mnMenus[p + 1] = (short) data[i + 10];
					s_mnMenus[p + 3] = Mem_GetShort(data, i + 2);
					s_mnMenus[p + 4] = Mem_GetShort(data, i + 4);
					s_mnMenus[p + 5] = Mem_GetShort(data, i + 6);
					s_mnMenus[p + 6] = Mem_GetShort(data, i + 8);
					s_mnMenus[p + 7] = (short) data[i + 12];
					s_mnMenus[p + 8] = (short) data[i + 13];
					s_mnMenus[p + 9] = (short) data[i + 14];
					s_mnMenus[p + 10] = (short) data[i + 15];
					s_mnMenus[p + 2] = (short) data[i + 11];
					break;
				default:
					break;
				}
				
				p += MN_SIZES[t];
			}
			
			rect += 4;
			
			data = null;
		}

		// This closing offset lets menu j span [s_mnMenus[j], s_mnMenus[j+1]). It also marks where
		// the rectangles start.
		s_mnMenus[GetNBData()] = (short) p;
		
		// Set ID's as index		
		p = 0;
		short q, v;
		for (int j = 0; j < GetNBData(); j++) {	
			q = s_mnMenus[j + 1];
			for (int m = s_mnMenus[j]; m < q;) {
				t = s_mnMenus[m];
				if (mnHasATarget(t)) {
					// Replaces the layer IDs in target fields with item offsets from the same
					// menu's row.
					s_mnMenus[m + 2] = layers[p + s_mnMenus[m + 2]];
					if (t == 7) {
						v = layers[p + s_mnMenus[m + 4]];
						s_mnMenus[m + 4] = v;
						// Two linked type 7 items point back at each other through field 3.
						if (v != -1 && s_mnMenus[v] == 7) {
							s_mnMenus[v + 3] = (short) m;
						}
						s_mnMenus[m + 6] = layers[p + s_mnMenus[m + 6]];					
					}
				}
				
				m += MN_SIZES[t];
			}
			p += maxLayers;
		}
		
		layers = null;
		
		mnHandleButtons();
		
		for (int j = 0; j < GetNBData(); j++) {
			mnSetMenuTexts(j);
		}
		
		Pack_Close();
		
		s_mnViewportX = 0;
		
		s_mnAboutString = GetString(157);
		s_mnAboutString = game_StringFormat(s_mnAboutString, s_application.getAppProperty("MIDlet-Version"));
	}
	
	static void mnSetMenuTexts(int menu_) {
		int t = mnGetButtonList(menu_);
		if (t != -1) {
			mnSetTexts(t);
		}	
	}
		
	static boolean mnTestEvent(int event) {
		int value = GLLib.WasAnyKeyPressed();
		int value2 = GLLib.WasAnyKeyReleased();
		// While s_mnFlashFrame is 0, every event test succeeds.
		if (s_mnFlashFrame == 0) {
			return true;
		}
		switch (event) {
		// Pressed
		case 0:
			return value == 5;
		case 1:
			return value == 18 || value == 5 || value == 11;
		case 2:
			return value == 19;
		case 3:
		case 9:
			return value == 8 || value == 1;
		case 4:
		case 15:
			return value == 14 || value == 2;
		case 5:
		case 11:
			return value == 10 || value == 3;
		case 6:
		case 13:
			return value == 12 || value == 4;
		case 7:
			return value == 6;
		case 8:
			return value == 7;
		case 10:
			return value == 9;
		case 12:
			return value == 11;
		case 14:
			return value == 13;
		case 16:
			return value == 15;
		case 17:
			return value == 16;
		case 18:
			return value == 17;
			
		// Released
		case 19:
			return value2 == 5;
		case 20:
			return value2 == 18;
		case 21:
			return value2 == 19;
		case 22:
		case 28:
			return value2 == 8 || value2 == 1;
		case 23:
		case 35:
			return value2 == 14 || value2 == 2;
		case 24:
		case 31:
			return value2 == 10 || value2 == 3;
		case 25:
		case 33:
			return value2 == 12 || value2 == 4;
		case 26:
			return value2 == 6;
		case 27:
			return value2 == 7;
		case 30:
			return value2 == 9;
		case 32:
			return value2 == 11;
		case 34:
			return value2 == 13;
		case 36:
			return value2 == 15;
		case 37:
			return value2 == 16;
		case 38:
			return value2 == 17;
		default:
			break;
		}
		return false;
	}
	
	
	static void mnResetScrolling(int menu_) {
		if (menu_ == -1) {
			return;
		}
		
		int v;
		short q = s_mnMenus[menu_ + 1];
		
		for (int k = s_mnMenus[menu_]; k < q;) {
			v = s_mnMenus[k];
			if (v == 0) {
				// Bit 2 of field 9 resets the scroll to field 6 instead of zero.
				if ((s_mnMenus[k + 9] & 2) != 0) {
					s_mnMenus[k + 15] = s_mnMenus[k + 6];
				} else {
					s_mnMenus[k + 14] = 0;
					s_mnMenus[k + 15] = 0;
				}
			}

			k += MN_SIZES[v];
		}		
	}
	
	
	static void mnUpdateTextBox(int item) {
		int value = mnGetTextBoxValue(item);
		short scroll = s_mnMenus[item + 14];
		if (value == 157) {
			// Together with the common step below, manual scrolling moves 4x scroll one way and 5x
			// the other. At frameDT 50 that is 8 units per frame on one key and 10 on the other.
			scroll = 40;
		
			if (IsKeyDown(2) || IsKeyDown(14)) {
				s_mnMenus[item + 15] -= (3 * scroll * GLLib.s_game_frameDT) / 1000;
			} else if (IsKeyDown(1) || IsKeyDown(8)) {
				s_mnMenus[item + 15] += (6 * scroll * GLLib.s_game_frameDT) / 1000;
			}
		} else {
				
			// Automatic scrolling starts after an initial delay
			if (scroll != 0) {
				if (game_iStateTime - s_scrollStartTime < 2000) {
					scroll = 0;
				}
			}
		}
		
		// Integer division truncates, so at scroll 40 a frame shorter than 25 ms moves nothing.
		s_mnMenus[item + 15] -= (scroll * GLLib.s_game_frameDT) / 1000;
		
		int target = s_mnMenus[item + 2];
		if (target != -1 && s_mnMenus[target] == 4) {			
			int max = s_mnSkin.GetAFrames(s_mnMenus[target + 4]);

			int v = s_mnMenus[target + 1];
			// Step the target frame while the text box reports its high bit
			while ((value & 0x80000000) != 0) {
				
				// Wrapping keeps v in 0..max-1 only for steps of one in either direction.
				v += s_mnInteractiveAnimU;
				if (v == max) {
					v = 0;
				}
				if (v == -1) {
					v = max - 1;
				}
				
				s_mnMenus[target + 1] = (short) v;
				
				value = mnGetTextBoxValue(item);
			}
			
		}
	}
	
	static void mnUpdateFrame(int frame) {	
	}
		
	static void mnUpdateAnim(int anim_) {
		s_mnAnims[s_mnMenus[anim_ + 1]].Update(GLLib.s_game_frameDT);		
	}
	
	static int mnGetViewportX(int menu_) {
		// s_mnMenus[0] is N+1, so s_mnMenus[N] gives the start of the rectangles. With 3 menus
		// that is index 3.
		return s_mnMenus[s_mnMenus[s_mnMenus[0] - 1] + menu_ * 4 + 0];
	}

	static int mnGetViewportWidth(int menu_) {
		return s_mnMenus[s_mnMenus[s_mnMenus[0] - 1] + menu_ * 4 + 2];
	}
	
	static int mnGetTargetValue(int action_) {
		// Field 2 holds the target item offset, or -1. With no target the result is 0.
		action_ = s_mnMenus[action_ + 2];
		if (action_ != -1) {
			return s_mnMenus[action_ + 1];
		} 
		return 0;
	}	
	
	static void mnLoadLevel(int level_) {
		int resource = 0;
		
		// level_ must lie in 0..7, the length of LEVEL_TYPE.
		if (level_ == 0) {
			level_ = 0;
			resource = 50;
		} else {
			resource = MENU_SAMPLES_DEF[level_ - 1];
		}	
		
		s_currentLevel = level_;
		s_typeLevel = LEVEL_TYPE[s_currentLevel];

		menu_Transition = 1;
		// Type 0 levels load with type 3 into state 19, and other levels load with type 5 into
		// state 21.
		if (s_typeLevel == 0) {
			loading_NextState = 19;
			loading_Type = 3;
		} else {
			loading_NextState = 21;
			loading_Type = 5;			
		}

		loading_Reset(loading_Type);
		// Moves to the next camera stop, so s_mnXStack needs an entry at the new index.
		s_mnIndex++;	
		s_mnDistance = s_mnXStack[s_mnIndex] - s_mnCameraX;
	}
}
