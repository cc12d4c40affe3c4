import javax.microedition.lcdui.Graphics;

public class cGame extends GLLib {


	static int game_iCurrentState;

	static 	int			softkey_Left					= -1;
	static int			softkey_Right					= -1;
	static boolean		softkey_DrawBar					= false;
	static 	int menu_Transition;

	static final int[] MENU_MAIN_DEF =
	{
		-2147483562,
		-2147483613,
		38,
		36,
		43,
		44,
		46,
		48
	};

	static final int[] MENU_MAIN_BUTTONS_DEF =
	{
	    146,
		132,
		135,
		133,
		140,
		141,
		143,
		145,
	};
	
	static final int[] MENU_INGAME_DEF =
	{
		208,
		-2147483401,
		212,
		213,
		214,
		215,
	};

	static int[] MENU_SAMPLES_DEF =
	{
    		194,
		-2147483452,
		-2147483451,
		-2147483449,
		-2147483448,
		-2147483447,
		-2147483445,
		-2147483445,
	};
	
	static final int[] MENU_DESCS_DEF =
	{
		162, 	//[0]
		164,	 	//[1]
		165,    	//[2]
		167,   	//[3]
		168,	//[4]
		169,//[5]
		171,	//[6]
		
	};

	static final int[] MENU_SOUND_ON_OFF =
	{
		18,
		19
	};
	
	static final int[] MENU_AUTOSHOOT_ON_OFF =
	{
		18,
		19
	};
	
	static final int[] MENU_VIBRATION_ON_OFF = 
	{
		18,
		19
	};


	static final int[] INGAME_SOUND_ON_OFF =
	{
		19,
		20
	};
	
	static final int[] INGAME_AUTOSHOOT_ON_OFF =
	{
		19,
		20
	};
	
	static final int[] INGAME_VIBRATION_ON_OFF = 
	{
		19,
		20
	};

    	static final int[] MENU_EASY_DEF =
	{
		78
	};
	static final int[] MENU_NORMAL_DEF =
	{
		78
	};
	static final int[] MENU_HARD_DEF =
	{
		78
	};

	
	static int s_soundCurrentId = -1;
	
	static boolean s_isNeedResume; //Determines whether resuming sound is needed.
	
	static int 	s_playTimeRecord[] = {90,91,92,93,94,95,96,97,98,99,100};
	//This array is to recored each stage's bonus. The first index of the array 
	//remarks the type of the difficulty(Easy, Normal, Difficult), and the second index 
	//of the array remarks the stages of the entire game.
	static int[][] s_Level_bonus_Array = new int[3][11];

	static int                  s_LeftNumberOfWoodsprites = 0;	//记录当前存活的人数 (不同关卡内有传递）
	public static int s_Difficulty = 0;
	
	public static int s_continueNum;
	public static boolean s_fxEnableVibration = true;
    	
        static int                  s_totalNumberOfWoodsprites;	//记录该游戏内总共出现的人数

        static int             AB_LIMIT_LVL_1 = 100;
	static int             AB_LIMIT_LVL_2 = 300;

	static int[] s_abPlayerStats =  {
	    AB_INITIAL_SCORE,
	    AB_INITIAL_SCORE,
	    AB_INITIAL_SCORE,
	    AB_INITIAL_SCORE,
	    AB_INITIAL_SCORE,
	    AB_INITIAL_SCORE,
	};
	static ASprite s_mnSkin;
	static int        s_mnIndex;
	static byte[]     s_mnStack;
	static boolean s_isShowUnlockHard;
	static int s_unlockHard = 0;
	static boolean s_hasRms;
	
	static ASprite[] game_sprites;
	
	static String m_genericStringBuffer;
	
	static long m_genericTimer; //variable used as universal generic_Timer
	
	static boolean redrawAll = false;
	
	static final int[] MENU_LOADING_DESC =
	{
		60,	
		62,
		68,
		64,
		65,
		69,
		67
	};
	
	static final int[] MENU_SOUND_DEF = {
        18,
        19,
    };
	
	static final int[] MENU_CONFIRM_DEF =
	{
		6,
		7
	};
	
	static final int[] MENU_OPTIONS_DEF = {
        14,
        21,
        79,
    };
	
	/**
	 * Position in this table is the menu index, so inserting a row shifts every later one.
	 */
	static final int[][] MENU_DEFS =
	{
		null,
		MENU_MAIN_DEF,
		MENU_SAMPLES_DEF,
		MENU_MAIN_BUTTONS_DEF,
		MENU_DESCS_DEF,
		MENU_SOUND_ON_OFF,
		MENU_AUTOSHOOT_ON_OFF,//aoto shoot confirm
		MENU_LOADING_DESC,
		MENU_INGAME_DEF,
		INGAME_SOUND_ON_OFF,
		INGAME_AUTOSHOOT_ON_OFF,
		MENU_EASY_DEF,
		MENU_NORMAL_DEF,
		MENU_HARD_DEF,
		MENU_VIBRATION_ON_OFF,
		INGAME_VIBRATION_ON_OFF
	};
	
	static final int[] MENU_STATS_DEF =
	{
		234,
		235,
		236,
		237,
		238,
		239,
	};
	static boolean game_bOverlay = false;
	static boolean game_bOverlayEvent = false;
	static int game_OverlayType;
	static int game_OverlayID;
	static int game_OverlayYesID;
	static int game_OverlayNoID;
	static String game_OverlayMessage;
	static int game_OverlayStatus;
	static boolean game_OverlayAllowBack;
	static int game_OverlayTextHeight;
	static int game_OverlaySafeChoice;
	
	private static int[] window_RGBData;
	
	boolean bSetLanguage;

	
	static 	void overlay_Message(int p_iStringID) {
		game_OverlayType = 0;
		game_OverlayID = p_iStringID;
		game_OverlayMessage = GetString(game_OverlayID);
		if(game_OverlayID == 231){
			//Replace the continue time by actual data.
			game_OverlayMessage = ReplaceString(game_OverlayMessage, "~", ""+ s_continueNum);
		}
		// Wrapping to 190 pixels leaves 10 pixels of padding inside the 210 wide window drawn at x
		// 15.
		m_genericStringBuffer = game_sprites[2].TextFitToFixedWidth(game_OverlayMessage,190);
		game_sprites[2].UpdateStringSize(m_genericStringBuffer);
		game_OverlayTextHeight = game_sprites[2].GetCurrentStringHeight();
		redrawAll = true; 
	}
	
	static 	void overlay_Message(String p_sString) {
		game_OverlayType = 0;
		game_OverlayID = -1;
		game_OverlayMessage = p_sString;
		m_genericStringBuffer = game_sprites[2].TextFitToFixedWidth(game_OverlayMessage,190);
		game_sprites[2].UpdateStringSize(m_genericStringBuffer);
		game_OverlayTextHeight = game_sprites[2].GetCurrentStringHeight();
		redrawAll = true; 
	}

	static 	void overlay_Confirm(int p_iStringID, int p_iDefaultSelection, boolean p_bUseBack, int p_iStringYesID, int p_iStringNoID) {
		game_OverlayType = 1;
		game_OverlayAllowBack = p_bUseBack;
		game_OverlayID = p_iStringID;
		game_OverlayYesID = p_iStringYesID;
		game_OverlayNoID = p_iStringNoID;
		game_OverlayMessage = GetString(p_iStringID);
		game_OverlayStatus = p_iDefaultSelection;
		game_OverlaySafeChoice = p_iDefaultSelection;
		if(game_OverlayID == 211){
			game_OverlayMessage = game_OverlayMessage;
		}
		m_genericStringBuffer = game_sprites[2].TextFitToFixedWidth(game_OverlayMessage,190);
		game_sprites[2].UpdateStringSize(m_genericStringBuffer);
		game_OverlayTextHeight = game_sprites[2].GetCurrentStringHeight();
		redrawAll = true; 
	}
	
	static 	void overlay_Confirm( int p_iStringID, int p_iDefaultSelection, boolean p_bUseBack ) {
		overlay_Confirm(p_iStringID,p_iDefaultSelection, p_bUseBack,6,7);
	}
	
	static 	void overlay_Update()
	{
		// An interruption drops any half-made choice back to the safe default before keys are
		// read.
		if ( GLLib.s_game_interruptNotify )
		{
			game_OverlayStatus = game_OverlaySafeChoice;
			redrawAll = true;
			return;
		}
		int key = WasAnyKeyPressed();
		if ( game_OverlayType == 1 )
		{
				
			// With ID 210, no continues left and a state other than 10, only one button is shown,
			// so moving the selection is blocked; overlay_Paint hides the second button under the
			// same test.
			if (game_OverlayID!= 210 || s_continueNum >0 || game_iCurrentState == 10 ) {
				if(game_OverlayID!=217){
					if ( key == 2 || key == 14||key == 1||key == 8)
					{
						// Selection alternates 0 and 1; the back key sets it to 2 so callers can
						// tell a cancel from either answer.
						game_OverlayStatus = (game_OverlayStatus+1)%2;
						redrawAll = true; 
					}
				}
				
			}
		}
		// Overlay 217 ignores keys 5 and 11 and never toggles, so only key 18 closes it.
		if(game_OverlayID==217){
			if(key == 5 || key == 11)
				return;
		}
			
		if ( key == 18 || key == 5 ||key == 11)
		{			
			if ( s_isShowUnlockHard && game_OverlayID!=229)
			{
				s_isShowUnlockHard = false;
				menu_Transition = 3;
				game_bOverlayEvent = true;
			}
			else
			{
				menu_Transition = 3;
				game_bOverlayEvent = true;
			}
		}
		if( game_OverlayType == 1 && game_OverlayAllowBack && key == 19 ) {
			game_bOverlayEvent = true;
			menu_Transition = 3;
			game_OverlayStatus = 2;
		}
		
		menu_WindowUpdate(true);
	}
	
	static 	void overlay_Paint(Graphics g) {
		SetClip(0,0,GLLib.GetScreenWidth(),GLLib.GetScreenHeight());
		AlphaRect_SetColor(0xff000000);
		AlphaRect_Draw(GLLib.g,0,0,240,304);
		
		// The clip opens from the centre as the timer grows: on a 240 wide screen a timer of 150
		// gives tvar 120 and a clip from x 60 to 180, and a timer of 300 gives the full width.
		final int tvar = (int) ((GLLib.GetScreenWidth() * m_genericTimer) / 300);
		SetClip((GLLib.GetScreenWidth() - tvar)>>1, 0, tvar, GLLib.GetScreenHeight());

		final int y = 122;
		int max_height = game_OverlayTextHeight-20;
		if ( game_OverlayType == 0 )
		{
			if ( game_OverlayID == 229 )
			{
				SetClip(0,0,GLLib.GetScreenWidth(),GLLib.GetScreenHeight());
				SetColor(0);
				FillRect(0,0,GLLib.GetScreenWidth(),GLLib.GetScreenHeight());
				SetClip((GLLib.GetScreenWidth() - tvar)>>1, 0, tvar, GLLib.GetScreenHeight());
			}	
			// The window is the text height plus 32, centred on y 122.
			final int _h = game_OverlayTextHeight+32;
			window_SetColor(0x800000ff);
			window_Draw(15,y-(_h>>1),210,_h);
			SetColor(-1);
			DrawRect(15,y-(_h>>1),210,_h);
			
			game_sprites[2].DrawPage(g,m_genericStringBuffer,GLLib.GetScreenWidth()>>1,y,3);
		}
		else
		if ( game_OverlayType == 1 )
		{			
			if ( game_OverlayID == 217 )
			{
				int _h = game_OverlayTextHeight+32;
				window_SetColor(0x800000ff);
				window_Draw(15,y-(_h>>1),210,_h);
				SetColor(-1);
				DrawRect(15,y-(_h>>1),210,_h);
				
				game_sprites[2].DrawPage(g,m_genericStringBuffer,GLLib.GetScreenWidth()>>1,y,3);
				return;
			}
			
			int total_h,bi_y;
			total_h = max_height+98;
			//画背景框
			s_mnSkin.PaintFrame(g, 75, 0, y-(total_h>>1), 0);
			
			bi_y = y-(total_h>>1)-10+(game_OverlayTextHeight>>1);
			//Draw text
			game_sprites[2].SetCurrentPalette(0);
			
			game_sprites[2].DrawPage(g,m_genericStringBuffer,163,y-(total_h>>1)+15,3);
			
			
			bi_y+=(game_OverlayTextHeight>>1)+6+43;
			
			// The single button is moved down 21 pixels to stand where the pair would be centred.
			if(game_OverlayID == 210 && s_continueNum <= 0 && game_iCurrentState != 10){
				bi_y+=21;
			}
			
			// 计算高度
			game_sprites[2].UpdateStringSize(GetString(6));
			game_sprites[2].GetCurrentStringHeight();
			// 框高度
			int _h = 74;
			int _h2 = 74;
			// Status 1 puts frame 73 under the first button and frame 74 under the second; status
			// 0 does the reverse.
			if(game_OverlayStatus==1)
			{
				_h = 73;
			}
			else
			{
				_h2 = 73;
			}
			// 画框
			s_mnSkin.PaintFrame(g, _h, 0,bi_y-0, 0);
			
			if(game_OverlayID != 210 || s_continueNum > 0 || game_iCurrentState == 10){ 
			s_mnSkin.PaintFrame(g, _h2, 0,bi_y+43+0, 0);
			}

			// draw text
			game_sprites[2].SetCurrentPalette(game_OverlayStatus==1?5:0);
			game_sprites[2].DrawString(g,GetString(game_OverlayYesID),GLLib.GetScreenWidth()>>1,bi_y,3);
			final int m_iStringID = overlay_covertText(game_OverlayYesID);
			game_sprites[2].SetCurrentPalette(game_OverlayStatus==1?4:0);
			game_sprites[2].DrawString(g,GetString(m_iStringID),44,bi_y-8,3);
			bi_y+=43;
			if(game_OverlayID != 210 || s_continueNum > 0 || game_iCurrentState == 10){
			game_sprites[2].SetCurrentPalette(game_OverlayStatus==0?5:0);
			game_sprites[2].DrawString(g,GetString(game_OverlayNoID),GLLib.GetScreenWidth()>>1,bi_y,3);
			final int m_jiStringID = overlay_covertText(game_OverlayNoID);
			game_sprites[2].SetCurrentPalette(game_OverlayStatus==0?4:0);
			game_sprites[2].DrawString(g,GetString(m_jiStringID),44,bi_y-8,3);
			}
		}
	}
		/**
		 * IDs 6 and 7 map to one pair of strings in state 6 and another pair elsewhere; ID 1 maps
		 * to 223 and any other ID is returned as is.
		 */
		static int overlay_covertText(int m_iStringID){
		    if(m_iStringID == 6){
		        if(game_iCurrentState == 6){
					m_iStringID = 178;
				}else{
					m_iStringID = 219;
				}
		    }else if(m_iStringID == 7){
				if(game_iCurrentState == 6){
					m_iStringID = 179;
				}else{
					m_iStringID = 220;
				}
			}
			else if(m_iStringID == 1){
				m_iStringID = 223;
			}
			return m_iStringID;
		}
	static void overlay_PaintSoftkeys(Graphics g) {
		int softkeyLeft = softkey_Left;
		int softkeyRight = softkey_Right;
		boolean softkeyBar = softkey_DrawBar;
		if(game_OverlayType == 1){
			if ( game_OverlayAllowBack) {
				s_mnSkin.PaintFrame(g, 62, 240, 304, 0);
				s_mnSkin.PaintFrame(g, 61, 0, 304, 0);
				softkey_Paint(g);
				softkey_Init(softkeyRight,softkeyLeft, softkeyBar);
			}else{
				s_mnSkin.PaintFrame(g, 61, 0, 304, 0);
				softkey_Paint(g);
				softkey_Init(softkeyRight,softkeyLeft, softkeyBar);
			}
		}else{
			s_mnSkin.PaintFrame(g, 61, 0, 304, 0);
			softkey_Paint(g);
			softkey_Init(softkeyRight,softkeyLeft, softkeyBar);
		}
	}

    	static String game_StringFormat(String string, String p_sValue) {
	    	return game_StringFormat(string, new String[]{p_sValue});
    	}

    	/**
    	 * Replaces each "%sN", N being one digit, with p_sValues[N]; for example "Lv %s0" with
    	 * {"3"} gives "Lv 3". Every digit used must be below p_sValues.length, and text with no
    	 * '%' is returned unchanged.
    	 */
    	static String game_StringFormat(String string, String[] p_sValues) {
        	String _tmp = "";
        	String _str;

        	if (string.indexOf('%') < 0) {
					return string;
				}

        	int last = 0;
        	int ii = 0;
        	while (ii >= 0) {
					ii = string.indexOf('%', ii);
					// A '%' that is the last character is copied through literally.
					if (ii < 0 || ii == string.length() - 1) {
						_tmp += string.substring(last);
						break;
					}

					if (string.charAt(ii + 1) != 's') {
						Dbg("Invalid string format pattern '"+ string + "'");
					}

					final int index = string.charAt(ii + 2) - '0';

					// On a non-digit only ii moves; last stays put, so the skipped text is still
					// copied by the next append.
					if (index < 0 || index > 9) {
						++ii;
						continue;
					}

					_str = string.substring(last, ii);
					_tmp = _tmp + _str;
					_tmp = _tmp + p_sValues[index];
				last = (ii += 3);
        	}
		return _tmp;
    	}
	
	static String GetString(int index){
		return GLLib.Text_GetString(index);
	}

	/**
	 * All occurrences are deleted first, with their positions recorded in the shortened text, and
	 * inStr is then inserted at each one; for example "~ left" with "3" gives "3 left". The array
	 * ends at its first -1, so at most 14 occurrences fit.
	 */
	public static String ReplaceString(String originStr,String aimString,String inStr) {
		StringBuffer tmpStrBuf = new StringBuffer(originStr);
		int length = aimString.length();
		int aimIndex[] = new int[15];   //记录蕴含aimString首地址的数组
		
		int k = 0;
		while((aimIndex[k] = tmpStrBuf.toString().indexOf(aimString)) != -1){  //aimString将被"空"替换
			int i = 0;
			while(i < length){
				tmpStrBuf.deleteCharAt(aimIndex[k]);
				i ++;
			}
			k ++;
		}
		
		k = 0;
		while(aimIndex[k] != -1){   //将"空"替换成inStr
			tmpStrBuf.insert(aimIndex[k ++], inStr).toString();
			if(aimIndex[k] != -1){
				// Each earlier insertion moves later positions right by inStr.length(), k times in
				// total.
				aimIndex[k] += inStr.length() * k;
			}
		}
		
		if(aimIndex[0] != -1){ //判断是否完成替换
			return tmpStrBuf.toString();
		}else{ 
			return originStr;
		}
	}
	
	public void Resume(){
		super.Resume();
		// Clearing the flag afterwards keeps a later resume from restarting the sound again.
		if(s_isNeedResume && ((game_iCurrentState == 6 &&(s_mnStack[s_mnIndex] !=4 && s_mnStack[s_mnIndex] !=3 && s_mnStack[s_mnIndex] != 9 && s_mnStack[s_mnIndex] != 10))|| game_iCurrentState == 3)){
			stopAllSound();			
			startSound(0, 25, false, 0);
			
			s_isNeedResume = false;
		}
	}

	public void Pause(){
	
		// Sound is marked for restart only when channel 0 is playing in states 19, 21, 6 or 3; all
		// sound stops before the platform pause either way.
		if(isSoundPlaying(0) && ( game_iCurrentState ==19 || game_iCurrentState == 21 || game_iCurrentState == 6 ||game_iCurrentState == 3)){
			s_isNeedResume = true;
			s_soundCurrentId = getCurrentSound(0);
		}
		stopAllSound();
		super.Pause();
	}
	//------------------------------------------------------------------------------
	//	Draw a window tiled with a repeating 16x16 block

	static void window_SetColor(int color)
	{
		// The 256 entries are one 16x16 tile; alpha is forced to 0xff, so 0x800000ff is stored as
		// 0xff0000ff.
		if ( window_RGBData == null )
			window_RGBData = new int[256];
		if ( window_RGBData[0] != color )
		{	
			for ( int i = 0; i < window_RGBData.length; i++ )
				window_RGBData[i] = color | 0xff000000;
		}
	}

	// Clamps the area to the screen before drawing the RGB data
	static void DrawRGBWithScreenClip( int[] data, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha)
	{
		// Clamps to the 240x304 screen; width or height can end up at zero or below when the area
		// lies wholly off screen.
		if ( x < 0 )
		{
			width += x;
			x = 0;
		}
		else
		if ( x + width > 240 )
		{
			width = 240 - x;
		}
		
		if ( y < 0 )
		{
			height += y;
			y = 0;
		}
		else
		if ( y + height > 304 )
		{
			height = 304 - y;
		}
		DrawRGB( g, data, offset, scanlength, x, y, width, height, processAlpha);
	}
	
	static void window_Draw(int x, int y, int w, int h)
	{
		int cx = GetClipX(), cy = GetClipY(), cw = GetClipWidth(), ch = GetClipHeight();
		// The clip is narrowed to the window and restored at the end, because the 16 pixel tiles
		// overrun it: a width of 210 takes 14 tiles, 224 pixels, and the last 14 are clipped.
		SetClip(Math_Max(x,cx),Math_Max(y,cy),Math_Min(x + w,cx + cw) - Math_Max(x,cx),Math_Min(y + h,cy + ch) - Math_Max(y,cy));
		for (int _y = x; _y < w + x; _y += 16)
		for (int _x = y; _x < h + y; _x += 16)
		DrawRGBWithScreenClip(window_RGBData, 0, 16, _y, _x, 16, 16, true);
		SetClip(cx, cy, cw, ch);
	}
	
	interface RMS
	{
		int											LEVEL_BONUS	= 35 + 4*MENU_DESCS_DEF.length; 
		/**
		 * Offset of the bonus table follows the play-time block, 35 + 4*7 = 63, then 3*7 ints of 4
		 * bytes give SIZE 63 + 84 = 147; adding an entry to MENU_DESCS_DEF moves these offsets, so
		 * older saves are then read at the wrong places.
		 */
		int											SIZE		= LEVEL_BONUS + 21 * 4;
	}
	
	int curLanguage=0;

	static boolean 	s_soundEnabled;
	static boolean 	s_autoShootEnabled;
	
	static int 				s_soundTimer;
	

	void rms_Init() throws Exception
	{
		rms_Save();
	}
	
	void rms_Save()
	{
		// Record layout: 0 language, 1 volume, 2..25 six stats, 26..29 survivors, 30 sample count,
		// 31 unlock, 32 difficulty, 33 vibration, 34 auto-shoot, 35..62 play times, 63..146
		// bonuses.
		final byte[] data = new byte[RMS.SIZE];
		data[0]=(byte)curLanguage;
		data[1] = (byte) GLLibPlayer.s_snd_masterVolume;
					
		for(int i=0;i<6;++i)
			Mem_SetInt(data, 2+4*i,s_abPlayerStats[i]);
			
		//记录关卡结束时当前存活的人数			
		Mem_SetInt(data, 26, (short)s_LeftNumberOfWoodsprites);
		
		// Counts the leading entries whose high bit is clear and stops at the first flagged one,
		// so only a prefix length is stored, never a pattern.
		int samplesOn = 0;
		for(int i=0;i< MENU_SAMPLES_DEF.length;++i)
			if((MENU_SAMPLES_DEF[i] & 0x80000000) == 0)
				++samplesOn;
			else
			break;
		if(samplesOn > 1)
		{
			s_hasRms = true;
		}
		data[30] = (byte)(samplesOn);
		data[31] = (byte)(s_unlockHard);
		data[32] = (byte)(s_Difficulty);		
		data[34] = (byte)(s_autoShootEnabled ? 1 : 0);	
		data[33] = (byte)(s_fxEnableVibration ? 1 : 0);
		// Only the first MENU_DESCS_DEF.length (7) of the 11 play-time records are stored; the
		// rest keep their initial values across runs.
		for(int i=0; i<MENU_DESCS_DEF.length; ++i){
			Mem_SetInt(data, 35+(i<<2), s_playTimeRecord[i]);		
		}
		
		// Only stages 0..6 of each difficulty are stored, although each row holds 11.
		for(int i=0; i<3; ++i){
			for(int j=0; j<7; ++j){
				Mem_SetInt(data, (RMS.LEVEL_BONUS+((i*7+j)<<2)), s_Level_bonus_Array[i][j]);
				if(s_Level_bonus_Array[i][j] !=0){
					s_hasRms = true;
				}
			}
		}
		
		Rms_Write("Avatar_v001",data);
	}
	
	void rms_Load() throws Exception
	{
		byte[] data = GLLib.Rms_Read("Avatar_v001");
		
		// first run
		if (data == null){
			rms_Init();
			return;
		}

		curLanguage= data[0];
		for(int i=0;i<6;++i)
			s_abPlayerStats[i]=Mem_GetShort(data, 2+i*4);		
		// Only the range 100..299 and exactly 300 change the timer; values below 100 or above 300
		// leave RENAISSANCE_TIME as it was.
		if(s_abPlayerStats[2]>=AB_LIMIT_LVL_1&&s_abPlayerStats[2]<AB_LIMIT_LVL_2){
		    cEntity.RENAISSANCE_TIME = 10000;
		}
		else if(s_abPlayerStats[2]==AB_LIMIT_LVL_2){
		    cEntity.RENAISSANCE_TIME = 15000;
		}
		

		s_totalNumberOfWoodsprites=0;		
		//恢复关卡结束时当前存活的人数			
		s_LeftNumberOfWoodsprites=Mem_GetInt(data, 26);
		
		// Rebuilds the flags from the stored prefix length: the first samplesOn entries are
		// cleared and all later ones set, which is why MENU_SAMPLES_DEF is not final.
		byte samplesOn=data[30];
		for(int i=0;i< MENU_SAMPLES_DEF.length;++i)
				if(i < samplesOn)
					MENU_SAMPLES_DEF[i] &= 0x7fffffff;
				else
				MENU_SAMPLES_DEF[i] |= 0x80000000;
		if(samplesOn > 1)
		{
			MENU_MAIN_DEF[0] &= 0x7fffffff;
			s_hasRms = true;
		}		
		s_unlockHard = data[31];
		s_Difficulty = data[32];
		s_autoShootEnabled = data[34]!=0;	
		s_fxEnableVibration= data[33]!=0;
		for(int i=0; i<MENU_DESCS_DEF.length; ++i){
			s_playTimeRecord[i] = Mem_GetInt(data, 35+(i<<2));			
		}
		
		for(int i=0; i<3; ++i){
			for(int j=0; j<7; ++j){
				s_Level_bonus_Array[i][j] = Mem_GetInt(data, (RMS.LEVEL_BONUS+((i*7+j)<<2)));
				if(s_Level_bonus_Array[i][j] !=0){
					s_hasRms = true;
				}
			}
		}
	}
	
	
}
