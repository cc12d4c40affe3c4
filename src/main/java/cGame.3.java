public class cGame extends GLLib
{    
    static final int MENU_MAIN_DEF[] = {
		0x80000000 | 86,
		0x80000000 | 35,

		38,
		36,
		43,
		44,
		46,
		48,
	};
	static int MENU_SAMPLES_DEF[] = {
		194,
		0x80000000 | 196,
		0x80000000 | 197,
		0x80000000 | 199,
		0x80000000 | 200,
		0x80000000 | 201,
		0x80000000 | 203,
		0x80000000 | 203,	
	};
	static final int MENU_DESCS_DEF[] = { 	
		162,
		164,
		165,
		167,
		168,
		169,
		171,
		 };

	static boolean s_soundEnabled;
	static boolean s_autoShootEnabled;
	static int s_soundTimer;
	static int[] s_playTimeRecord = {90,91,92,93,94,95,96,97,98,99,100};
    public static boolean s_isArachnoidMode=false;
	static int s_currentLevel;
	static cEntity s_game_player;
	
	static int s_Level_bonus_Array[][] = new int[3][11];
	static int s_LeftNumberOfWoodsprites =0;
	public static int s_Difficulty = 0;
	public static boolean s_fxEnableVibration = true;
    static int s_totalNumberOfWoodsprites;
    
	static byte AB_INITIAL_SCORE = 20;

	static int s_abPlayerStats[] =
	{	
		AB_INITIAL_SCORE,
		AB_INITIAL_SCORE,
		AB_INITIAL_SCORE,
		AB_INITIAL_SCORE,
		AB_INITIAL_SCORE,
		AB_INITIAL_SCORE,
		
	};
	
	static int s_unlockHard=0;
	static boolean s_hasRms;
	static boolean s_isAllReset;
	static ASprite[] game_sprites;
	
		boolean useStandardTextInsteadOfFont;
		int fontPaletteStdText[];

		void rms_Reset()
		{
			if (s_isAllReset)
			{ 
				// Covers all six entries of s_abPlayerStats.
				for (int i = 0; i<6;i++)
				s_abPlayerStats[i] = AB_INITIAL_SCORE;
				s_totalNumberOfWoodsprites = 0;
			}
			
			int i= 1;
			
			for (int i1 = 0; i1 < MENU_SAMPLES_DEF.length; i1++)
			{
				// With i at 1, only the first entry has its top bit cleared and every later entry
				// has it set. The low 31 bits keep the value.
				if (i1 < i)
					MENU_SAMPLES_DEF[i1] &= 0x7fffffff;
				else
					MENU_SAMPLES_DEF[i1] |= 0x80000000;
			}
			
			
			if (i > 1)
			{
				MENU_MAIN_DEF[0] &= 0x7fffffff;
			}
			else
			{
				MENU_MAIN_DEF[0] |= 0x80000000;
			}
			
			if (s_isAllReset)
			{
				s_unlockHard=0;
				s_Difficulty=0;
				for (int i1=0;i1<s_Level_bonus_Array.length;i1++)
				{
					for (int i2=0;i2<s_Level_bonus_Array[i1].length;i2++)
						s_Level_bonus_Array[i1][i2]=0;					
				}
				s_hasRms = false;
				s_LeftNumberOfWoodsprites = 0;
			}
			s_fxEnableVibration = true;
			s_autoShootEnabled = false;
			// Only the first 7 entries (MENU_DESCS_DEF.length) of the 11 play-time records are
			// zeroed.
			for (int i1 = 0; i1 < MENU_DESCS_DEF.length; i1++)
			{
				s_playTimeRecord[i1]=0;
			}
		
			
			rms_Save();
			// The flag is cleared after saving, so a later call without it keeps scores, bonuses
			// and difficulty.
			s_isAllReset = false;
		}
         
		
		void txtDraw(int font_id, int palette, String string, int  px, int py, int anchor) throws Exception
		{
			if (useStandardTextInsteadOfFont)
			{
				// palette indexes fontPaletteStdText here; in the sprite path it selects the font
				// sprite's own palette.
				GLLib.SetColor(fontPaletteStdText[palette]);
				GLLib.DrawString(string, px, py, anchor);
			}
			else
			{
				game_sprites[font_id].SetCurrentPalette(palette);
				game_sprites[font_id].DrawString(g, string, px, py, anchor);
			}
			
		}
 
        static int s_soundCurrentId = -1;
		static boolean s_isNeedResume;
		static int s_sfx_played_time;
		
		static void setSoundEnabled(boolean enable)
		{
			s_soundEnabled = enable;
		}

		static boolean isSoundEnabled()
		{
			return s_soundEnabled;
		}
		
		static boolean isSoundPlaying(int channel)
		{
			if (isSoundEnabled())
			{
				// A failed query counts as not playing.
				try {
                   return GLLibPlayer.Snd_IsPlaying(channel);
				}catch (Exception e){
					return false;
				}
			}
			return false;
		}

		static void startSound(int channel, int id, boolean loop, int velocity)
		{
			
			if (isSoundEnabled())
			{
				try
				{
					// Ids outside 0..39 are ignored, which matches the 40 slots that
					// unloadAllSounds releases.
					if ((id<0)||(id>=40) )
					{
						return;
					}

					if (id == 14)
					{
						// If s_game_player is null, the exception is swallowed and nothing plays.
						if (s_game_player.m_iLastState == 11)
						{
							return;
						}
					}

					if (channel > 0)
					{
						// On channels above 0, a sound plays only when channel 0 is idle and at
						// least 2000 has built up in s_sfx_played_time; playing one restarts that
						// count.
						if (isSoundPlaying(0) || s_sfx_played_time<2000)
						{
							return;
						}
						s_sfx_played_time = 0;
					}

                    if (id == -1)
                    {
                    	stopSound(1);
                    }
		                
		                // The loop flag is passed as 0 for looping and 1 for play once.
		                GLLibPlayer.Snd_Play(channel, id, loop ? 0 : 1, 100, velocity);
				} catch (Exception e) { }

			}
		}

		static void stopSound(int channel)
		{
			if (isSoundEnabled())
			{
				try
				{
					GLLibPlayer.Snd_Stop(channel);
				} catch (Exception e) { }
			}
		}

		static void stopAllSound()
		{
			// This call has no try, unlike the other sound calls.
			if (isSoundEnabled())
			{
				GLLibPlayer.Snd_StopAllSounds();
			}
		}

		static int getCurrentSound(int velocity)
		{
			if (isSoundEnabled())
			{
				return GLLibPlayer.Snd_GetCurrentSoundIndex(velocity);
			}
			return -1;
		}
		
		static void loadMenuSounds()
		{
			
			try
			{
				GLLibPlayer.Snd_LoadSound("/3", 6);
			    GLLibPlayer.Snd_LoadSound("/3", 25);	
			} catch (Exception e) { }

			s_soundTimer = 500;
		}

		static void loadLevelSounds()
		{
			try
			{
				GLLibPlayer.Snd_LoadSound("/3", 0);
				GLLibPlayer.Snd_LoadSound("/3", 1);
				GLLibPlayer.Snd_LoadSound("/3", 3);
				GLLibPlayer.Snd_LoadSound("/3", 4);
				GLLibPlayer.Snd_LoadSound("/3", 6);
				GLLibPlayer.Snd_LoadSound("/3", 7);
				GLLibPlayer.Snd_LoadSound("/3", 28);
				GLLibPlayer.Snd_LoadSound("/3", 9);
				GLLibPlayer.Snd_LoadSound("/3", 10);
				GLLibPlayer.Snd_LoadSound("/3", 13);
				GLLibPlayer.Snd_LoadSound("/3", 14);
				GLLibPlayer.Snd_LoadSound("/3", 20);
				GLLibPlayer.Snd_LoadSound("/3", 23);
				GLLibPlayer.Snd_LoadSound("/3", -1);
				GLLibPlayer.Snd_LoadSound("/3", -1);
				GLLibPlayer.Snd_LoadSound("/3", -1);
				GLLibPlayer.Snd_LoadSound("/3", -1);
				GLLibPlayer.Snd_LoadSound("/3", -1);
				GLLibPlayer.Snd_LoadSound("/3", -1);
				GLLibPlayer.Snd_LoadSound("/3", -1);
				GLLibPlayer.Snd_LoadSound("/3", -1);
				GLLibPlayer.Snd_LoadSound("/3", -1);
				GLLibPlayer.Snd_LoadSound("/3", -1);
				// s_currentLevel must index INTRO_SOUNDS (0..7). Because this is the last load, an
				// out-of-range level loses only this sound.
				GLLibPlayer.Snd_LoadSound("/3", INTRO_SOUNDS[s_currentLevel]);
			} catch (Exception e) { }

			s_soundTimer = 500;
		}
		
		static void loadShootSounds()
		{
			 
			try
			{
				GLLibPlayer.Snd_LoadSound("/3", 1);
				GLLibPlayer.Snd_LoadSound("/3", 3);
				GLLibPlayer.Snd_LoadSound("/3", 6);
				GLLibPlayer.Snd_LoadSound("/3", 7);
				GLLibPlayer.Snd_LoadSound("/3", 20);
				GLLibPlayer.Snd_LoadSound("/3", 23);
				GLLibPlayer.Snd_LoadSound("/3", 24);
				GLLibPlayer.Snd_LoadSound("/3", -1);
				GLLibPlayer.Snd_LoadSound("/3", -1);
			} catch (Exception e) { }


			s_soundTimer = 500;
		}
		
		static void unloadAllSounds()
		{
			for (int i = 0; i < 40; i++)
			{
				// Each unload has its own try, so one failure does not stop the rest.
				try
				{
					GLLibPlayer.Snd_UnLoadSound(i);
				} catch (Exception e) { }
			}
		}

	    public static final byte INTRO_SOUNDS[] = {
	    	16,
	    	16,
	    	22,
	    	-1,
	    	17,
	    	17,
	    	-1,
	    	16,
	    	
	    };
        static short[] s_soundData;

		static void releaseSoundData()
		{
			s_soundData = null;
		}

		static void stopSoundData(int soundDataIndex)
		{
			if (s_soundData == null)
			{
				return;
			}
           // The first short of an entry is its channel.
           stopSound(s_soundData[soundDataIndex]);
		}
		// entry: channel, sound id, loop mode (1 loops, 2 returns 1), priority
		static int startSoundData(int soundDataIndex)
		{
			if (s_soundData == null)
			{
				return -1;
			}
			// soundDataIndex points at the first of the four shorts in an entry.
			startSound(s_soundData[soundDataIndex + 0], s_soundData[soundDataIndex + 1], s_soundData[soundDataIndex + 2] == 1, s_soundData[soundDataIndex + 3]);
			// Returns 1 only for loop mode 2; it returns -1 otherwise, including when no sound
			// data is loaded.
			return s_soundData[soundDataIndex + 2] == 2 ? 1 : -1;
		}

        public static XPlayer interactiv = null;
	    
	    //  Main Menu
		private final int TOTAL_MENU_ITEMS;
		private final int[] options = {116, 117};
		public final static int[] actions= {96, 97, 98,
										     99, 100, 101,
										     102,
		};
      /**
       * This is 7, the length of actions.
       */
      public static int ACTION_NUMBER =    	    		  actions.length;
	  
		public final static int[] ratings= {103, 104, 105, 
											 106, 107, 108, 
											 109, 110, 111, 	
											 112 };
		
		/**
		 * This is 10, the length of ratings.
		 */
		public final static int RATING_NUMBER = ratings.length;
		
		boolean redrawBK = true;
		char crtChar = '\0';
		String entryData = "";
		int lastkeyPressed = 0;
		byte lastKeyIndex = 0;
		long lastKeyTime = 0L;
		/**
		 * Row n holds the characters for key n in order, ending with the digit itself, except key
		 * 0.
		 */
		static final char[][] keymap = {{'0'}, {'_', '1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
				{'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
				{'W', 'X', 'Y', 'Z', '9'}};
		
		public int selectedAction = 0;

		public static int _onlineState = 1;
		public static int _online_substate = 0;
		public static int _menustate = 0;
		public static int _ratestate = 0;
		public static int _keycode = -1;
		public static int _errCode = -1;
		public static boolean is_initial_login = true;

		void gameDraw() throws Exception
		{
			GLLib.SetClip( 0, 0, GLLib.GetScreenWidth(),GLLib.GetScreenHeight());
			
			GLLib.SetColor( 0x800000FF);
			GLLib.FillRect( 0, 0, GLLib.GetScreenWidth(),GLLib.GetScreenHeight());
		}
		
		///////////支持摄像机随动
		static int s_cameraMode;
		static int s_cameraNextMode;
		static cEntity s_cameraEntity;
		static ASprite s_cameraSprite;

		static int s_cameraPosX;
		static int s_cameraPosY;

		static int s_cameraTargetX;
		static int s_cameraTargetY;

		static int s_cameraVX;
		static int s_cameraVY;

		
		static int s_cameraMaxX;
		static int s_cameraMaxY;

		static int s_cameraSnapModeX;
		static int s_cameraSnapModeY;
		static int s_cameraSnapDelay;
		static int s_cameraBoxIdx;
		static int s_cameraBox[];

		static int s_cameraSnapModeXSave;
		static int s_cameraSnapModeYSave;
		static int s_cameraBoxIdxSave;
		static int s_cameraSnapDelaySave;

		static short s_cameraData[];
		static int s_cameraDataIndex;
		static int s_cameraDataOriginX;
		static int s_cameraDataOriginY;
		static int s_cameraDataScrollTypeX;
		static int s_cameraDataScrollTypeY;
		static int s_cameraDataScrollSpeedX;
		static int s_cameraDataScrollSpeedY;
		static int s_cameraDataBox;

		static void unLoadCameraData()
		{
			s_cameraData = null;
		}

		static void initCameraData()
		{
			s_cameraDataIndex = -1;	

			s_cameraDataOriginX = 0;
			s_cameraDataOriginY = 0;

			s_cameraDataScrollTypeX = 0;
			s_cameraDataScrollTypeY = 0;

			s_cameraDataScrollSpeedX = 0;
			s_cameraDataScrollSpeedY = 0;

			s_cameraDataBox = -1;

			s_cameraBoxIdxSave = -1;
			s_cameraSnapModeXSave = 0;
			s_cameraSnapModeYSave = 0;
			s_cameraSnapDelaySave = 0;
		}

		static void getCameraData(int cameraDataIndex)
		{
			if (s_cameraData == null)
			{
				return;
			}

			// Loading the same entry twice does nothing; initCameraData sets the index to -1 so
			// the first load always runs.
			if (s_cameraDataIndex == cameraDataIndex)
			{
				return;
			}

			int temp;

			temp = s_cameraDataIndex = cameraDataIndex;

			// These are read before the entry overwrites the scroll types, so a switch from type 1
			// to type 0 can freeze the target at the current position below.
			boolean forceScrollX = s_cameraDataScrollTypeX == 1;
			boolean forceScrollY = s_cameraDataScrollTypeY == 1;
			boolean restoreBox = s_cameraDataBox != -1;

			// Each entry holds seven shorts: origin X, origin Y, scroll type X, speed X, scroll
			// type Y, speed Y, then a box index, where -1 means no box.
			s_cameraDataOriginX = s_cameraData[temp + 0];
			s_cameraDataOriginY = s_cameraData[temp + 1];

			s_cameraDataScrollTypeX = s_cameraData[temp + 2];
			s_cameraDataScrollTypeY = s_cameraData[temp + 4];

			s_cameraDataScrollSpeedX = GLLib.Math_IntToFixedPoint(s_cameraData[temp + 3]);
			s_cameraDataScrollSpeedY = GLLib.Math_IntToFixedPoint(s_cameraData[temp + 5]);;

			if (s_cameraDataScrollTypeY != 1)
			{
               s_isArachnoidMode=false;
			}
			
			if (s_cameraData[temp + 6] == -1)
			{
				if (forceScrollX && (s_cameraDataScrollTypeX == 0))
				{
					s_cameraTargetX = s_cameraPosX;
				}

				if (forceScrollY && (s_cameraDataScrollTypeY == 0))
				{
					s_cameraTargetY = s_cameraPosY;
				}
			}
			else
			{
				// setCameraParam runs before s_cameraDataBox takes the new box, so it applies the
				// box only when the previous entry had none; otherwise it only records the Save
				// values.
				setCameraParam(s_cameraData[temp + 6], 0, s_cameraDataScrollTypeX, s_cameraDataScrollTypeY);
			}

			s_cameraDataBox = s_cameraData[temp + 6];

			// An entry without a box, following one that had a box, reapplies the most recently
			// saved camera parameters.
			if ((s_cameraDataBox == -1) && (s_cameraBoxIdxSave != -1) && restoreBox)
			{                
				setCameraParam(s_cameraBoxIdxSave, s_cameraSnapDelaySave, s_cameraSnapModeXSave, s_cameraSnapModeYSave);
			}
		}

		static void getLockCameraData(int cameraDataIndex)
		{
			if (s_cameraData == null)
			{
				return;
		   }
			s_cameraDataIndex = cameraDataIndex;

			int temp = s_cameraDataIndex = cameraDataIndex;

			boolean forceScrollX = s_cameraDataScrollTypeX == 1;
			boolean forceScrollY = s_cameraDataScrollTypeY == 1;
			boolean restoreBox = s_cameraDataBox != -1;

			s_cameraDataOriginX = s_cameraData[temp + 0];
			s_cameraDataOriginY = s_cameraData[temp + 1];

			s_cameraDataScrollTypeX = s_cameraData[temp + 2];
			s_cameraDataScrollTypeY = s_cameraData[temp + 4];

			s_cameraDataScrollSpeedX = GLLib.Math_IntToFixedPoint(s_cameraData[temp + 3]);
			s_cameraDataScrollSpeedY = GLLib.Math_IntToFixedPoint(s_cameraData[temp + 5]);;
			// Clearing the box first makes the setCameraParam call below always apply, unlike in
			// getCameraData.
			s_cameraDataBox = -1;
			// A Y scroll type of 0 is passed on as snap mode 1.
			if (s_cameraDataScrollTypeY == 0)
			{
				setCameraParam(s_cameraData[temp+6], 0, s_cameraDataScrollTypeX, 1);
			}
			else
			{
				setCameraParam(s_cameraData[temp+6], 0, s_cameraDataScrollTypeX, s_cameraDataScrollTypeY);
			}
		}

		
		static void initCamera(int mode, cEntity entity, int x, int y)
		{
			// The box array and sprite must exist before setCameraParam, which writes into one and
			// reads frames from the other.
			s_cameraBox = new int[4];
			s_cameraSprite = new ASprite();

			initLimitData();
			// This leaves s_cameraDataBox at -1, so the setCameraParam call below takes effect.
			initCameraData();
			
		    Pack_Open("/7");
			byte[] data = Pack_ReadData(42);
			Pack_Close();

			s_cameraSprite.Load(data, 0);
			setCameraParam(0, 0, 2, 1);

			s_cameraEntity = null;
			s_cameraNextMode = -1;

			s_cameraPosX = 0;
			s_cameraPosY = 0;

			// The limits are the size of layer 3 minus the screen, in fixed point, so the view
			// never runs past the layer edge.
			s_cameraMaxX = GLLib.Math_IntToFixedPoint(GLLibPlayer.Tileset_GetLayerWidth(3) - GLLib.GetScreenWidth());
			s_cameraMaxY = GLLib.Math_IntToFixedPoint(GLLibPlayer.Tileset_GetLayerHeight(3) - GLLib.GetScreenHeight());
			
			s_cameraMode = mode;

			switch (mode)
			{
			case 0:
				s_cameraEntity = entity;

				// This centres the entity on screen, for example at 120 pixels from the entity on
				// a 240-pixel-wide screen. The entity must not be null.
				s_cameraTargetX = s_cameraPosX = s_cameraEntity.m_x - GLLib.Math_IntToFixedPoint(GLLib.GetScreenWidth() / 2);
				s_cameraTargetY = s_cameraPosY = s_cameraEntity.m_y - GLLib.Math_IntToFixedPoint(GLLib.GetScreenHeight() / 2);

				s_cameraVX = 0;
				s_cameraVY = 0;
				GLLibPlayer.Tileset_SetCamera(3, GLLib.Math_FixedPointToInt(s_cameraPosX), GLLib.Math_FixedPointToInt(s_cameraPosY));
				break;
			case 1:
			case 3:
				// In modes 1 and 3, x and y are pixels; any other mode leaves the camera at 0,0.
				s_cameraPosX = GLLib.Math_IntToFixedPoint(x);
				s_cameraPosY = GLLib.Math_IntToFixedPoint(y);
				break;
			default:
				break;
			}

			GLLibPlayer.Tileset_SetCamera(3, GLLib.Math_FixedPointToInt(s_cameraPosX), GLLib.Math_FixedPointToInt(s_cameraPosY));
		}

		static void setCameraParam(int box, int snapDelay, int snapModeX, int snapModeY)
		{
			s_cameraSnapModeXSave = snapModeX;
			s_cameraSnapModeYSave = snapModeY;

			s_cameraBoxIdxSave = box;
			s_cameraSnapDelaySave = snapDelay;

			if (s_cameraDataBox != -1)
			{
				return;
			}

			s_cameraBoxIdx = box;
			s_cameraSnapDelay = snapDelay;

			s_cameraSnapModeX = snapModeX;
			s_cameraSnapModeY = snapModeY;

			// The box is module 0 of frame box in the camera sprite, stored as x, y, width,
			// height.
			s_cameraBox[0] = s_cameraSprite.GetFrameModuleX(s_cameraBoxIdx, 0);
			s_cameraBox[1] = s_cameraSprite.GetFrameModuleY(s_cameraBoxIdx, 0);
			s_cameraBox[2] = s_cameraSprite.GetFrameModuleWidth(s_cameraBoxIdx, 0);
			s_cameraBox[3] = s_cameraSprite.GetFrameModuleHeight(s_cameraBoxIdx, 0);

			// Setting the target to the current position means a new box starts with no pending
			// movement.
			s_cameraTargetX = s_cameraPosX;
			s_cameraTargetY = s_cameraPosY;

		}

		static void setCameraSnapMode(int modeX, int modeY)
		{
			// Passing -1 leaves that axis's snap mode unchanged.
			if (modeX != -1)
				s_cameraSnapModeX = modeX;

			if (modeY != -1)
				s_cameraSnapModeY = modeY;
		}	
		
		////////////////////////////支持显示提示键
		
		public static GLLibPlayer[] s_hintButtonPlayers;
		public static int []s_hintButtonInfos;
		public static int s_hintButtonMask;
	
    
}
