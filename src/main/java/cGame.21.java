public class cGame extends GLLib {
	static int				loading_iCurrentStep;

	static cEntity			s_cameraEntity;

	static cEntity[]			s_spEntities = new cEntity[64];
	static short[] 	s_mpPlatforms;
	static int				s_mpPlatform;
	public static boolean				s_IsPlayer_On_MP = false;


	static final byte CINEMAS[] =
	{
		-1, 1, 2,
		-1, 3, 4,
		-1, 5
	};

	static int				s_nbCollectibles;

	static cGame s_game = null;

	static void	mpUpdatePlayer(int platform_)
	{

		// In state 34 the player is always detached from any moving platform.
		if(cGame.s_game_player.m_iCurrentState == 34)
		{
			s_mpPlatform = -1;
			return;
		}


		//Sobre plataforma
		if(s_mpPlatform != -1)
		{
			// Only an upward velocity in a jump or fall state breaks contact. A downward velocity
			// keeps the player attached.
			if(cGame.s_game_player.m_vy < 0 && (cGame.s_game_player.m_iCurrentState == 7 || cGame.s_game_player.m_iCurrentState == 9	|| cGame.s_game_player.m_iCurrentState == 10))
			{
				//Saltando

				s_mpPlatform = -1;
				return;
			}

			//Deslizando por la plataforma
			cGame.s_game_player.m_y = GLLib.Math_IntToFixedPoint(s_mpPlatforms[s_mpPlatform + 5] - (s_mpPlatforms[s_mpPlatform + 9] / 2) - 2);
			// The player is carried horizontally by entry +4 minus entry +3, converted to fixed
			// point.
			cGame.s_game_player.m_x += GLLib.Math_IntToFixedPoint(s_mpPlatforms[s_mpPlatform + 4] - s_mpPlatforms[s_mpPlatform + 3]);

			// The platform spans entry +4 plus or minus half of entry +8. For example, 50 and 20
			// give 40 to 60.
			int mx0 = s_mpPlatforms[s_mpPlatform + 4] - (s_mpPlatforms[s_mpPlatform + 8] / 2),
			mx1 = s_mpPlatforms[s_mpPlatform + 4] + (s_mpPlatforms[s_mpPlatform + 8] / 2);

			cEntity.updateFrameRect(cGame.s_game_player);
			// The frame rect must be refreshed before this overlap test, because m_x was just
			// moved.
			if(cGame.s_game_player.m_rX1 < mx0 || cGame.s_game_player.m_rX0 >= mx1)
			{
				//Se sale por un extremo de la plataforma
				cGame.s_game_player.m_animationPlayer.SetAnim(29, -1);
				cGame.s_game_player.switchState(10);
				s_mpPlatform = -1;
			}
			else
			{
				int dx = s_mpPlatforms[s_mpPlatform + 3],
				dy = s_mpPlatforms[s_mpPlatform + 4];
				// The camera only changes when entries +3 and +4 differ. When they are equal it
				// keeps its previous setting.
				if(dy < dx)
				{
					setCameraParam(0, 0, 8, 1);
				}
				else if(dy > dx)
				{
					setCameraParam(0, 0, 7, 1);
				}
				s_IsPlayer_On_MP = true;

				if(cGame.s_game_player.m_iCurrentState == 7 || cGame.s_game_player.m_iCurrentState == 9)
				{
					setCameraSnapMode(-1, 0);
				}

				if(cGame.s_game_player.m_iCurrentState == 10)
				{
					cGame.s_game_player.m_vy = 0;
					cGame.s_game_player.setFlag(1);
					cGame.s_game_player.switchState(11);
				}
			}
		}
		else if(platform_ != -1)
		{
			// Landing needs a downward velocity, so the player can pass up through a platform from
			// below.
			if(cGame.s_game_player.m_vy > 0 && (cGame.s_game_player.m_iCurrentState == 7 || cGame.s_game_player.m_iCurrentState == 9	|| cGame.s_game_player.m_iCurrentState == 10))
			{
				//Saltando sobre una plataforma móvil
				s_mpPlatform = platform_;

				// When bit 1 of entry +18 is set, the first landing replaces that entry with 2 and
				// resets entry +17.
				if((s_mpPlatforms[platform_ + 18] & 1) != 0)
				{
					s_mpPlatforms[platform_ + 18] = 2;
					s_mpPlatforms[platform_ + 17] = 0;
				}

				cEntity.s_playerkeyPressed = WasAnyKeyPressed();
				// If a jump starts here, s_mpPlatform stays set. The next call then detaches the
				// player, because the velocity is upward.
				if(cGame.s_game_player.playerTestJump())
					return;

				cGame.s_game_player.m_vy = 0;
				cGame.s_game_player.setFlag(1);
				cGame.s_game_player.switchState(11);
			}
		}
	}

	static public boolean								 s_ActiveMG = false;
	static public boolean								 s_ActiveHook = false;
	static public boolean								 s_ActiveBOW = false;

	public static ASprite[]                                     s_test2_sprites;
	public static short[]                                       s_test2_spritesTable;
	public static ASprite[]                                     s_test2_tilesets;
	public static byte[]                	                    s_test2_tilesetsTable;
	public static ASprite[] s_test2_sprites_adds;
	public static byte[] s_test2_sprites_addsTable;

	static final int[] LEVEL_TYPE 					= { 0, 0, 0, 1, 0, 0, 1, 0 };

	static final byte[] LEVEL_SHOOT_OFFSET =
	{
		0, 0,
		0, -3,
		0, 0,
		-5, 0
	};

	/**
	 * Runs one loading step per call. Steps with no case, such as 1, 2, 76 and 80, do nothing.
	 * Each Pack_Open is matched by a Pack_Close a few steps later, so steps within a pack group
	 * must not be split across packs.
	 */
	public static void 	load_test2_update(int step)
	{
		switch(step)
		{
			case 0:
				try{
					// s_initDone is cleared only when rms_Load returns without throwing.
					s_game.rms_Load();
					cGame.s_initDone = false;
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			break;

			case 3:
				dhResetDreamHunt();
				hpInit();
				fxBlendingDefaultInit();
				fxFadeInit();

				initFrontProperties();

				s_nbCollectibles = 0;
			break;
			case 4:
				unloadAllSounds();
				cGame.loadLevelSounds();
			break;
			case 5:
				GLLib.Pack_Open("/19");
				load_test2_tileset_init();
			break;
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				// Steps 6 to 10 load tileset layers 0 to 4.
				load_test2_tileset(step - 6);
			break;
			case 11:
				GLLib.Pack_Close();
			break;
			/*******************************************
			 * Load Tilemap
			 *******************************************/
			case 12:
				// Tilemaps index s_test2_tilesets, so they must load after the tileset steps.
				GLLib.Pack_Open("/22");
				load_test2_tilemap_init();
			break;
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				// Steps 13 to 17 load tilemap layers 0 to 4.
				load_test2_tilemap(step - 13);
			break;
			case 18:
				GLLib.Pack_Close();
			break;
			/*******************************************
			 * Load Sprite
			 *******************************************/
			case 19:
				GLLib.Pack_Open("/7");
				load_test2_sprite_init();
			break;

			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			// Steps 20 to 60 map to sprite indices 0 to 40, which matches the 41-slot array.
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
				if( step == 25 ){
					// Sprite 5 is skipped whenever tileset slot 1 holds a texture.
					if( cGame_getTilesetInfo(0x01) != -1 ) return;
				}

				load_test2_sprite(step - 20);
			break;
			
			case 61:
				GLLib.Pack_Close();
			break;

			/*******************************************
			 * Load Sprite Adds
			 *******************************************/
			case 62:
				GLLib.Pack_Open("/8");
				load_test2_sprite_adds_init();
			break;
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
				load_test2_sprite_adds(step - 63);
			break;
			case 68:
				GLLib.Pack_Close();
			break;
			case 69:
				loadTriggers();
			break;
			case 70:
				loadZones();
			break;
			case 71:
				loadLevelAdds();
			break;
			case 72:
				lvlLoad();
				rpInit();
				hkInit();
				hkLoad();
				ctLoad();
				clInit();
				swLoad();
			break;
			case 73:
				mpLoad();
			break;
			case 74:
				initBullets();
			break;
			case 75:
				loadWayPoints();
			break;
			case 77:
				GLLib.Pack_Open("/21");
				// CINEMAS holds one entry per level.
				LoadCinematics(GLLib.Pack_ReadData(CINEMAS[s_currentLevel]));
				GLLib.Pack_Close();
			break;
			case 78:
				load_test2_setupEntities();
			break;
			case 79:
				load_test2_setup();
			break;
			case 81:
				trCreateViperwolves();
			break;
		}
	}

	/**
	 * The inverse of loading, driven by loading_iCurrentStep. Tilemaps are destroyed at step 7,
	 * before their tilesets are released at step 16.
	 */
	public static void unload_test2_update()
	{
		switch(loading_iCurrentStep)
		{
			case  0:
				unloadAllSounds();
			break;
			case  2:
				unload_test2_entities();
				releaseHints();
				releaseHud();
			break;
			case  3:
				FreeCinematics();
			break;
			case  4:
				unLoadZones();
			break;
			case  5:
				unLoadTriggers();
				releaseHintData();
				releaseSoundData();
			break;
			case  6:
				lvlFree();
			break;
			case  7:
				unload_test2_tilemap();
			break;
			case  8:
				unload_test2_sprite();
			break;
			case  9:
				unload_test2_sprite_add();
			break;
			case 11:
				mpFree();
			break;
			case 12:
				freeLevelAdds();
			break;
			case 13:
				freeBullets();
			break;
			case 14:
				freeWayPoints();
			break;
			case 15:
				unLoadCameraData();
				unLoadLimitData();
			break;
			case 16:
				unload_test2_tileset();
			break;
			case 17:
				try{
					loadMenuSounds();
					}catch(Exception e){}

			break;
		}
	}

	public static void load_test2_tileset_init()
	{
		s_test2_tilesetsTable = (byte[])GLLib.Pack_ReadArray(0);
		s_test2_tilesets = new ASprite[cGame_getTilesetInfo(0)];
	}

	public static void load_test2_tileset(int idx)
	{
		int textureID = cGame_getTilesetInfo(1 + idx);
		// Layers without a texture, or with an out-of-range texture, are skipped.
		if( textureID >= cGame_getTilesetInfo(0) || textureID == -1 ) return;

		if(s_test2_tilesets[textureID] == null)
		{
			// In level 2 these textures go to fxInitLevelBlending and are not loaded, so their
			// slots stay null.
			if( s_currentLevel == 2 && ( textureID == 2  || textureID == -2 || textureID == 14 ||  textureID == 5 ) )
				fxInitLevelBlending( textureID );
			else{
				s_test2_tilesets[textureID] = game_LoadSprite(textureID + 1, 1, true, true);

				s_test2_tilesets[textureID].BuildCacheImages(0, 0, -1, -1);
			}
		}
	 	// Front properties come from layer 4's texture. For example, texture 3 reads id 19.
	 	if( idx == 4)
			loadFrontProperties(  15 + textureID + 1 );
	}

	public static void load_test2_sprite_init()
	{
		s_test2_spritesTable = (short[])GLLib.Pack_ReadArray(0);
		if(s_test2_sprites == null)
		{
			s_test2_sprites = new ASprite[41];
		}
	}

	
	public static void load_test2_sprite(int spriteIdx)
	{
		// The level is remapped to a bit position: levels 0 and 1 map to 0 and 1, levels 2 and 3
		// to 3 and 4, levels 4 to 6 to 6 to 8, and level 7 to 10.
		int level = cGame.s_currentLevel;

		if ( cGame.s_currentLevel > 1 )
		{
			level++;
		}
		if ( cGame.s_currentLevel > 3 )
		{
			level++;
		}
		if ( cGame.s_currentLevel > 6 )
		{
			level++;
		}

		if((s_test2_spritesTable[spriteIdx] & (1 << level)) != 0)
		{
			if( spriteIdx == 0 ){
				s_test2_sprites[spriteIdx] = game_LoadSprite( spriteIdx + 1, 0x01, false, false );
				s_test2_sprites[spriteIdx].AllocateExtraPalette();
				s_test2_sprites[spriteIdx].AllocateExtraPalette();
				s_test2_sprites[spriteIdx].AllocateExtraPalette();


				// Palettes 2 to 4 are filled from palette 0. The same tint is then applied to each
				// with rising alpha: 0x44, 0x88 and 0xBB. Copy failures are ignored.
				int [] basePal = (int[])s_test2_sprites[spriteIdx].GetPalette( 0 );
				int [] vacio1  = (int[])s_test2_sprites[spriteIdx].GetPalette( 2 );
				int [] vacio2  = (int[])s_test2_sprites[spriteIdx].GetPalette( 3 );
				int [] vacio3  = (int[])s_test2_sprites[spriteIdx].GetPalette( 4 );
				try
				{
					GLLib.Mem_ArrayCopy(basePal , 0, vacio1, 0 , basePal .length);
					GLLib.Mem_ArrayCopy(basePal , 0, vacio2, 0 , basePal .length);
					GLLib.Mem_ArrayCopy(basePal , 0, vacio3, 0 , basePal .length);
				}
				catch(Exception e)
				{

				}

				s_test2_sprites[spriteIdx].ModifyPalette(2, 0xBFF7BF );
				s_test2_sprites[spriteIdx].ModifyPaletteAlpha(2, 0x44);

				s_test2_sprites[spriteIdx].ModifyPalette(3, 0xBFF7BF );
				s_test2_sprites[spriteIdx].ModifyPaletteAlpha(3, 0x88);

				s_test2_sprites[spriteIdx].ModifyPalette(4,  0xBFF7BF  );
				s_test2_sprites[spriteIdx].ModifyPaletteAlpha(4, 0xBB);


			}else
			if (spriteIdx == -2){
				s_test2_sprites[spriteIdx] = game_LoadSprite(spriteIdx + 1, 1, false, false);
				s_test2_sprites[spriteIdx].ModifyPaletteAlpha(0 , 0xE0 );
			}
			else if (spriteIdx == -2){
				s_test2_sprites[spriteIdx] = game_LoadSprite(spriteIdx + 1, 1, false, false);
				s_test2_sprites[spriteIdx].ModifyPaletteAlpha(0, 0x80);
			}else if( spriteIdx == 33 ){
				s_test2_sprites[spriteIdx] = game_LoadSprite(spriteIdx + 1, 1, false, false);
				s_test2_sprites[spriteIdx].ModifyPaletteAlpha(0 , 0xDD );
			}
			else if(spriteIdx == 12)
			{
			    s_test2_sprites[spriteIdx] = game_LoadSprite(spriteIdx + 1, 0x01, false, false);
			}
			else if(spriteIdx == 10 || spriteIdx == 23 || spriteIdx == 31)
			{
				s_test2_sprites[spriteIdx] = game_LoadSprite(spriteIdx + 1, 0x01, false, false);
				s_test2_sprites[spriteIdx].ModifyPaletteAlphaUsingLastPalette( 0 );
			}
			else if(spriteIdx == -2)
			{
				s_test2_sprites[spriteIdx] = game_LoadSprite(spriteIdx + 1, 0x01, false, false);
			}
			else if( spriteIdx == 3 )
			{
			    s_test2_sprites[spriteIdx] = game_LoadSprite(spriteIdx + 1, 0x01, false, false);
			}
			else if( spriteIdx == 1 ){
				s_test2_sprites[spriteIdx] = game_LoadSprite(spriteIdx + 1, 0x01, false, false);
			}
			else if( spriteIdx == 24 ){
				s_test2_sprites[spriteIdx] = game_LoadSprite(spriteIdx + 1, 0x01, false, false);
			}
			else if( spriteIdx == 20 )
			{
				s_test2_sprites[spriteIdx] = game_LoadSprite(spriteIdx + 1, 0x01, false, false);
			}
			else if( spriteIdx == 25 )
			{
				s_test2_sprites[spriteIdx] = game_LoadSprite(spriteIdx + 1, 0x01, false, false);
			}
			else if(  spriteIdx == 4 )
			{
				// In levels 4 and 5 this slot is loaded from resource 39 instead of 5.
				boolean dialogIntro = cGame.s_currentLevel == 4 || cGame.s_currentLevel == 5;
				if( dialogIntro )
				{
					s_test2_sprites[spriteIdx] = game_LoadSprite(39, 0x01, false, false);
					s_test2_sprites[spriteIdx].ModifyPaletteAlphaUsingLastPalette( 0 );
				}
				else
				{
					s_test2_sprites[spriteIdx] = game_LoadSprite(spriteIdx + 1, 0x01, false, false);
					s_test2_sprites[spriteIdx].ModifyPaletteAlphaUsingLastPalette( 0 );
					s_test2_sprites[spriteIdx].ModifyPaletteAlphaUsingLastPalette( 1 );
				}
			}else if( spriteIdx == 32){

				s_test2_sprites[spriteIdx] = game_LoadSprite(spriteIdx + 1, 0x01, false, false);
			}
			else if( spriteIdx == 30)
			{
				// In levels 4 and 5 this slot is loaded from resource 39 instead of 31.
				boolean dialogIntro = cGame.s_currentLevel == 4 || cGame.s_currentLevel == 5;
				if( dialogIntro )
				{
					s_test2_sprites[spriteIdx] = game_LoadSprite(39, 0x01, true, true);
				}
				else
				{
					s_test2_sprites[spriteIdx] = game_LoadSprite(spriteIdx + 1, 0x01, true, true);
				}
			}else if( spriteIdx == 29){
				s_test2_sprites[spriteIdx] = game_LoadSprite(spriteIdx + 1, 0x01, false, false);
			}
			else
			{
				s_test2_sprites[spriteIdx] = game_LoadSprite(spriteIdx + 1, 0x01, true, true);
			}
		}
	}

	public static void load_test2_sprite_adds_init()
	{
		s_test2_sprites_addsTable = (byte[])GLLib.Pack_ReadArray(0);
		s_test2_sprites_adds = new ASprite[5];
	}

	public static void load_test2_sprite_adds(int idx)
	{
		// This uses the same level remapping as load_test2_sprite. Bit idx of the level's table
		// byte selects which of the 5 add sprites load.
		int textureID = s_currentLevel;
		if ( s_currentLevel > 1 )
		{
			textureID++;
		}
		if ( s_currentLevel > 3 )
		{
			textureID++;
		}
		if ( s_currentLevel > 6 )
		{
			textureID++;
		}

		if(((byte)s_test2_sprites_addsTable[textureID] & (1 << idx)) != 0)
		{
			if(idx == -2)
			{
				s_test2_sprites_adds[idx] = game_LoadSprite(idx + 1, 0x01, false, false);
				s_test2_sprites_adds[idx].ModifyPaletteAlphaUsingLastPalette(0);
			}
			else if(idx == -2)
			{
			    s_test2_sprites_adds[idx] = game_LoadSprite(idx + 1, 0x01, false, false);
			    s_test2_sprites_adds[idx].SetCurrentPalette( Math_Max( 0 , s_currentLevel - 1) );
			}
			else
			{
				s_test2_sprites_adds[idx] = game_LoadSprite(idx + 1, 0x01, true, true);
			}
		}

	}

	public static void unload_test2_tileset()
	{
		if(s_test2_tilesets != null)
		{
			for(int i = 0; i < s_test2_tilesets.length; i++)
			{
				s_test2_tilesets[i] = null;
			}

			s_test2_tilesets = null;
			s_test2_tilesetsTable = null;
		}

		freeFrontProperties();
	}

	public static void unload_test2_sprite()
	{
		if(s_test2_sprites != null)
		{
			for(int i = 0; i < s_test2_sprites.length; i++)
			{
				s_test2_sprites[i] = null;
			}

			s_test2_sprites = null;
			s_test2_spritesTable = null;
		}
	}

	public static void unload_test2_sprite_add()
	{
		if(s_test2_sprites_adds != null)
		{
			for(int i = 0; i < s_test2_sprites_adds.length; i++)
			{
				s_test2_sprites_adds[i] = null;
			}

			s_test2_sprites_adds = null;
			s_test2_sprites_addsTable = null;
		}
	}

	public static void unload_test2_entities()
	{
		s_game_player = null;
		cEntity.s_hkBolas = null;
		s_game_thantor = null;

		cEntity.s_reseted = false;
		cEntity.s_targetEntity = null;
		cEntity.s_targetEntityAtSoundStart = null;
		GLLib.g = GLLib.GetScreenGraphics();

		rpFree();
		hkFree();
		ctFree();
		clFree();
		swFree();
		unloadDestructibles();
		cEntity.free();
		s_cameraEntity = null;

		for(int i = 0; i < s_spEntities.length; i++)
		{
			s_spEntities[i] = null;
		}
	}

	public static void load_test2_tilemap_init()
	{
		GLLibPlayer.Tileset_Init(GLLib.GetScreenWidth(),GLLib.GetScreenHeight()	, 16, 16);
	}

	static int					s_currentLevel;						// The level currently used
	static int					s_typeLevel;

	static boolean					s_initDone;

	static cEntity				s_game_player;
	static cEntity				s_game_thantor;

	static int					s_game_frameDT_divisor;

	public static void 	load_test2_tilemap( int idx )
	{
		int textureID = cGame_getTilesetInfo(1 + idx);

		if( textureID == -1 ) return;
		byte [] s_test2_mapTileData;
		byte [] s_test2_mapTilePropData;
		byte [] s_test2_mapType;



		// Layer 0 of level 2 reuses level 1's first tilemap entry.
		if( s_currentLevel == 2 && idx == 0 )
		{
			s_test2_mapTileData = Pack_ReadData(TILEMAPS[ 5 + idx ] + 0 );
			s_test2_mapTilePropData = Pack_ReadData(TILEMAPS[ 5 + idx ] + 1 );
			s_test2_mapType = Pack_ReadData(TILEMAPS[ 5 + idx ] + 2 );
		}
		else
		{
			// TILEMAPS holds five layers per level. Each entry is a base pack index, followed by
			// tile data, properties and type at +0, +1 and +2. For example, level 4 layer 2 is 51,
			// which reads 51, 52 and 53.
			s_test2_mapTileData = Pack_ReadData(TILEMAPS[ s_currentLevel * 5 + idx ] + 0 );
			s_test2_mapTilePropData = Pack_ReadData(TILEMAPS[ s_currentLevel * 5 + idx ] + 1 );
			s_test2_mapType = Pack_ReadData(TILEMAPS[ s_currentLevel * 5 + idx ] + 2 );
		}

		// Tileset info values n and m are passed on only as 0 or 1 flags.
		int n = cGame_getTilesetInfo(0x06 + idx * 2 + 0 ),
		m =  cGame_getTilesetInfo(0x06 + idx * 2 + 1 );

		GLLibPlayer.Tileset_LoadLayer(idx, s_test2_mapTileData, s_test2_mapTilePropData, s_test2_mapType, s_test2_tilesets[textureID], idx == 0, 16, n > 1 ? 1 : 0, m > 1 ? 1 : 0 );
	}

	public static void 		load_test2_setup()
	{

		cGame.initCamera(0, s_game_player, 0 , 0);

		initHints();
		initHud();
	}

	public static void 	load_test2_setupEntities()
	{
		cEntity.init();

		cEntity.s_playerSpawnX = -1;
		cEntity.s_playerSpawnY = -1;
		cEntity.s_Player_Game_Time_Point = 0;

		cEntity.reset();

		cEntity.s_reseted = true;
	}

	public static void 		unload_test2_tilemap()
	{

		// Layers 0 to 4 are destroyed whether or not they were loaded.
		for( int i = 0; i < 5; i++ )
		{
			GLLibPlayer.Tileset_Destroy(i , true);
		}
	}



	/***********
	* LEVEL
	***********/
	static int s_bgm_played_time = 0;

	static int [][] s_Level_bonus_Array     = new int [ 3 ][  7 + 4 ];
	static int [][] s_Level_bonus_current_Array = new int [ 3 ][  7 + 4 ];

	static int s_level_useful_bonus;

	static boolean s_needDrawWarning = false;

	static boolean s_needWaitScroll = false;

	static int s_LeftNumberOfWoodsprites = 0;

	static int[] s_Level_sound = new int[]{ 16, 22, 22, 17, 17, 17, 16 };

	public static final int[] DIFF_SCALE_ARRAY = { 1, 2, 4 };


	public static int s_Difficulty = 0;
	public static int s_continueNum = 0;
	public static final int[] CONTINUE_NUM_ARRAY = { 12, 8, 5 };

	static boolean s_canRenderBackground = false;

	public static void level_bonus_init()
	{
		// Only columns 0 to 6 are cleared. Columns 7 to 10 keep their values.
		for( int i = 0; i < 3; i++ )
			for( int j = 0; j < 7; j++ )
			{
				s_Level_bonus_Array[i][j] = 0;
				s_Level_bonus_current_Array[i][j] = 0;
			}
		s_level_useful_bonus = 0;
	}

	public static void detectRenderOnBackLayers()
	{
		s_canRenderBackground = false;

		// When layer 2 has no texture, the background is always drawn.
		if( cGame_getTilesetInfo( 0x03 ) == -1 ){
			s_canRenderBackground = true;
			return;
		}

		int wTileCount = GLLibPlayer.Tileset_GetLayerTileCountWidth( 2 );
		int hTileCount = GLLibPlayer.Tileset_GetLayerTileCountHeight( 2 );

		int tsize=16;

		int iX, iY;
		// The visible area is 240 by 304 pixels in 16-pixel tiles. For example, camera X 40 gives
		// columns 2 to 17, clamped to the layer.
		int TILE_Y_2 = comClamp(GLLibPlayer.Tileset_GetCameraY( 2 ) / tsize, 0, hTileCount - 1);
		int TILE_Y2_2 = comClamp((GLLibPlayer.Tileset_GetCameraY( 2 ) + 304) / tsize, 0, hTileCount - 1);
		int TILE_X_2 = comClamp(GLLibPlayer.Tileset_GetCameraX( 2 ) / tsize, 0, wTileCount - 1);
		int TILE_X2_2 = comClamp((GLLibPlayer.Tileset_GetCameraX( 2 ) + 240) / tsize, 0, wTileCount - 1);

		int tempI = 0;

		// The background is visible if any tile on screen is empty on both layers 2 and 3
		for ( iX = TILE_X_2; iX < TILE_X2_2; iX++ )
		{
			for ( iY = TILE_Y_2; iY < TILE_Y2_2; iY++ )
			{
				// 0xFFFF marks an empty tile.
				if ( GLLibPlayer.Tileset_GetTile(2, iX, iY) == 0xFFFF && GLLibPlayer.Tileset_GetTile(3, iX, iY) == 0xFFFF){
					s_canRenderBackground = true;
				}
			}
		}
	}

	public static final int[] TILEMAPS ={
	-1, -1, -1, -1, -1,
	15, -1, 21, 24, -1,
	-1, -1, 36, 39, -1,
	-1, -1, -1, -1, -1,
	45, -1, 51, 54, -1,
	60, -1, 66, 69, -1,
	-1, -1, -1, -1, -1,
	75, -1, 81, 84, -1,
	};
}
