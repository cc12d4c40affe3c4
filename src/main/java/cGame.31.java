import javax.microedition.lcdui.Image;

public class cGame extends GLLib {
	
	/** Current game state. */
	static int game_iCurrentState;

	/** Current loading step */
	static int loading_iCurrentStep;
	/** Total number of loading steps */
	static int loading_iTotalSteps;
	/** Boolean to know if the current loading is finished*/
	static boolean loading_bIsFinished;
	
	/** Array for the navigation Map */
	static byte[] s_lvl;



	/** Size of each menu entity, indexed by entity type. */
	static final byte[] MN_SIZES = {
			16, //TEXT BOX
			4,  //FRAME
			2,  //ANIM
			5,
			7,	//ANIM INTERACTIVE
			0,
			2,  //LOADING BAR
			7,  //BUTTON
			11  //NUMBER VIEWER
		};
	static int s_currentLevel;
	public static ASprite[] s_test2_sprites;
	public static ASprite[] s_test2_tilesets;

	/**
	 * Added to s_currentLevel to index SHOOT_PACKS and SHOOT_LAYER_PACKS. Level 3 maps to 3-3=0
	 * and level 6 maps to 6-5=1. The sum must stay 0 or 1.
	 */
	static final byte[] LEVEL_SHOOT_OFFSET={0,0,0,-3,0,0,-5,0};
	static int s_nbCollectibles;
	static ASprite s_mnBackground;
	static short[] s_mnMenus;
	static int s_mnIndex;
	static byte[] s_mnStack;
	static short[] s_mnXStack;
	static int s_mnCameraX;
	static int s_mnTask;
	
	static int s_mnY;

	static boolean s_isNeedResetScroll;

	static boolean s_goToAboutDirectly;
	static boolean s_isShowInfo;
	static boolean s_isShowPress5;

	public static int firstbutton=-1;
	public static int mnoffset=0;	
	public static Image s_mnBuffer_image;
	static int s_block_H;
	static int s_bgBlock_H;

	static ASprite[] game_sprites;
	/** Instance of this class. */
	static cGame s_game = null;


	/**
	 * Layout relative to numberViewer_: +3/+4 hold the x/y offset, +5/+6 the clip size, +7 the
	 * sprite, +8 the palette, +9 the flags and +10 the digit count.
	 */
	static void mnRenderNumberViewer(int numberViewer_, int x_, int y_)
	{
		y_+= s_mnMenus[numberViewer_ + 4];	
		x_+= s_mnMenus[numberViewer_ + 3];
		
		GLLib.SetClip(x_, y_, s_mnMenus[numberViewer_ + 5], s_mnMenus[numberViewer_ + 6]);
		
		short flags = s_mnMenus[numberViewer_ + 9];
		
		// 1 = align horizontally
		if ((flags&1)!=0) {
			x_+= s_mnMenus[numberViewer_ + 5] / 2;
		}	
		
		// 2 = align vertically
		if ((flags&2)!=0) {
			y_+= s_mnMenus[numberViewer_ + 6] / 2;
		}
			
		int num = mnGetNumberViewerValue(numberViewer_);
		short nb = s_mnMenus[numberViewer_ + 10];
		int size = 0;
		
		// left-pad the value with zeros up to nb digits
		String preFix="";
		// For num 42 and nb 5 there are 2 digits and 3 zeros, giving "00042". A value with more
		// digits than nb gets no padding and is not cut.
		if(nb>0){
			int i=0;
			int tmp=num;
			while(tmp>0){
				size++;
				tmp/=10;
			}
			if(num==0){
				size=1;
			}
			
			nb-=size;
			while(i<nb){
				preFix=preFix+"0";
				i++;
			}
		}
		
		
		String out=preFix+String.valueOf(num);
		
		ASprite s=game_sprites[s_mnMenus[numberViewer_ + 7]];
		s.SetCurrentPalette(s_mnMenus[numberViewer_ + 8]);
		s.DrawString(GLLib.g, out, x_, y_, s_mnMenus[numberViewer_ + 8], false);
		
		out=null;
		
	}
	
	
	static void mnRenderMenu(int menu_, int x_, int y_)
	{
		int button;
		
		int clip_x = GLLib.GetClipX();
		int clip_y = GLLib.GetClipY();
		int clip_w = GLLib.GetClipWidth();
		int clip_h = GLLib.GetClipHeight();
		
		int last = s_mnMenus[menu_ + 1];
		button = 0;
			
		// Entities lie between the offsets stored at menu_ and menu_+1. The step size is taken
		// from MN_SIZES for the type just read, so every type code met must have a size there.
		for (int m = s_mnMenus[menu_]; m < last; m += MN_SIZES[button])
		{
			button = s_mnMenus[m];
			switch (button)
			{
				case 0: //TEXT BOX
					// A text box with value 1 at +10 is drawn only when one of the four visible
					// buttons, each 7 shorts from firstbutton, links to it through its +6 slot.
					// Value 3 adds one more link through the linked entity's +2 slot.
					if (s_mnMenus[m+10]==1) {
						for (int i=0; i<4; i++) {							
							if (m==s_mnMenus[firstbutton+7*i+6]) {
								mnRenderTextBox(m, x_, y_+mnoffset);
							}
						}	
					} else if (s_mnMenus[m+10]==3) {
						for (int i=0; i<4; i++) {	
							if (m==s_mnMenus[s_mnMenus[(firstbutton+7*i+6)]+2]) {
								mnRenderTextBox(m, x_, y_+mnoffset);
							}
						}
					} else {
						mnRenderTextBox(m, x_, y_);
					}
					break;				
				case 1: //FRAME
					mnRenderFrame(m, x_, y_);
					break;
				case 2: //ANIM
					// Anims draw only in state 6. While the current task is a loading task (type
					// 2), anims with 0 at +1 are hidden.
					if ((s_mnMenus[s_mnTask + 1] != 2 || s_mnMenus[m + 1] != 0)&&game_iCurrentState==6)
						mnRenderAnim(m, x_, y_);
					break;
				case 4: //ANIM INTERACTIVE
					mnRenderInteractiveAnim(m, x_, y_);
					break;
				case 6: //LOADING BAR
					mnRenderLoadingBar(m, x_, y_);
					break;
				case 7: //BUTTON
					// A button whose linked entity has value 1 at +10 belongs to a scrolling list.
					// Only the 4 buttons from firstbutton (4*7 = 28 shorts) are drawn, shifted by
					// mnoffset.
					if(s_mnMenus[(s_mnMenus[(m+6)]+10)]==1){
						if(m>=firstbutton&&m<firstbutton+28){
							mnRenderButton(m, x_, y_+mnoffset);
						}
					}else{
						mnRenderButton(m, x_, y_);
					}
					break;
				case 8: //NUMBER VIEWER
					mnRenderNumberViewer(m, x_, y_);
					break;
			}
			// Renderers such as the number viewer set their own clip, so the caller's clip is
			// restored after each entity.
			GLLib.SetClip(clip_x, clip_y, clip_w, clip_h);
		}
	}

	static void mnRender() {
		if (s_mnStack[s_mnIndex] != 9 && s_mnStack[s_mnIndex] != 10)
		{
			GLLib.SetColor(0);
			GLLib.FillRect(0, 0, 240, 304);
			s_mnBackground.PaintFrame(GLLib.g, 0, 0, 0, 0);
			if (s_mnStack[s_mnIndex] != 3 && s_mnStack[s_mnIndex] != 12)
			{ 
				GLLib.SetClip(0, 23, 240, 245);
				int step=0;
				int y=GLLib.Math_FixedPointToInt(s_mnY);
				// Tiles the 60-pixel-wide buffer image four times across 240 pixels. Its y comes
				// from the fixed-point s_mnY, clamped to 0..164.
				while(step<240){				
					y = y < 0 ? 0 : y;
					y = y > 164 ? 164 : y;
					GLLib.g.drawImage(s_mnBuffer_image, step, y, 0);
					step+=60;
				}
			}
			GLLib.SetClip(0, 0, 240, 304);
		
		}

		// An index of -1 is treated as 0 so that the stack walk below starts at the root menu.
		if (s_mnIndex != -1) {

		} else {
			s_mnIndex = 0;
		}

		mnRenderMenu(0, 0, 0);
		int m = s_mnStack[0];
		int i = 0;
		int x = 0;
		// Menus on the stack are drawn side by side up to two entries past s_mnIndex, stopping at
		// the first id of 0 or less. Each one starts 11 pixels right of the previous viewport,
		// minus the camera.
		for (int stackIndex = s_mnIndex + 3; i < stackIndex && m > 0; i++, m = s_mnStack[i])
		{
			mnRenderMenu(m, x - s_mnCameraX, 0);
			x += mnGetViewportX(m) + mnGetViewportWidth(m) + 11;
		}

	}



	static void mnHandleTask(int task_)
	{
		// Only loading tasks (type 2) are handled. There are three phases: dismiss the info with
		// key 5 or 11, wait for key 5 or 11 at the prompt, or otherwise advance one loading step
		// per call.
		switch (s_mnMenus[(task_+1)])
		{
			case 2:
				if(s_isShowInfo){
					if(GLLib.WasAnyKeyPressed() == 5||GLLib.WasAnyKeyPressed()==11){
							s_isShowInfo = false;
							s_isNeedResetScroll = true;
					}
				
				}else if(s_isShowPress5){
					//go to start
					if(GLLib.WasAnyKeyPressed()==5||GLLib.WasAnyKeyPressed()==11)
					loading_CheckComplete();
				}else{
					stopAllSound();
					s_game.loading_Update();
					//----------------------------------
					//End of Loading
					//----------------------------------
					if (loading_bIsFinished)
					{
						s_isShowPress5 = true;
						
					}
				}
				

				break;
		}



	}

	static void mnGoDirectlyToBriefing()
	{
		s_mnIndex++;
		// This reads s_goToAboutDirectly, which mnDirectBriefingSetup clears, so this must be
		// called first.
		if (s_goToAboutDirectly)
			s_mnStack[s_mnIndex] = 7;
		else
			s_mnStack[s_mnIndex] = 2;
	}

	static void mnDirectBriefingSetup() {

		if (s_mnIndex <= 0)
			return;
		if (s_goToAboutDirectly) {
			mnResetScrolling(s_mnStack[s_mnIndex]);
			s_goToAboutDirectly = false;
		}
		int m = s_mnStack[s_mnIndex - 1];
		// Places the pushed menu 11 pixels right of the previous menu's viewport and snaps the
		// camera there.
		s_mnXStack[s_mnIndex] = (short) (mnGetViewportX(m) + mnGetViewportWidth(m) + 11);
		s_mnCameraX = s_mnXStack[s_mnIndex];
	}

	final static public String[] SHOOT_PACKS={"/26","/28"};
	final static public String[] SHOOT_LAYER_PACKS={"/27","/29"};

	static int LOAD_SHOOT_BLOCKS_TILEMAP = 0;
	static int LOAD_SHOOT_BLOCKS_INIT_GRID = LOAD_SHOOT_BLOCKS_TILEMAP + 1;
	static int LOAD_SHOOT_BLOCKS_PREPARE_LAYERS = LOAD_SHOOT_BLOCKS_INIT_GRID + 1;
	static int LOAD_SHOOT_BLOCKS_LAYERS = LOAD_SHOOT_BLOCKS_PREPARE_LAYERS + 1;
	
	
	static int s_load_entities;
	static int s_triggerShootOffset = 0;
	static byte[][] s_shootBulletsPattern;
	static byte[] s_shootLevelDescription;
	static int[] s_shootLevelBlocksOffset;
	static int s_currentShootBlock;
	static byte [][][] s_blocks;
	
	
	static void load_shoot_update() {
		
		switch (loading_iCurrentStep) {
		case 0:
			unloadAllSounds();
			loadShootSounds();
			break;
			
		case 1: //LOAD THE LEVEL INFO
			load_shoot_info();
			break;
		case 2://LOAD BULLET PATTERN
			load_shoot_bullet_patterns();
			break;
		case 3: // Open PACK
			// Alloc Space for Sprite Array
			s_test2_sprites = new ASprite [18];
			// Open the Shoot Sprite Pack
			Pack_Open("/25");
			break;
		case 4:
		case 10: {
		if(s_currentLevel!=6&&loading_iCurrentStep==10)
				break;
			s_test2_sprites[loading_iCurrentStep-4] = game_LoadSprite(loading_iCurrentStep-4,3,false,false);
			if(s_test2_sprites[loading_iCurrentStep-4]!=null){
				s_test2_sprites[loading_iCurrentStep-4].ModifyPaletteAlpha(1, 128);
				s_test2_sprites[loading_iCurrentStep-4].BuildCacheImages(0, 0, -1, -1);
				s_test2_sprites[loading_iCurrentStep-4].BuildCacheImages(1, 0, -1, -1);
				if(loading_iCurrentStep==10)
					s_test2_sprites[loading_iCurrentStep-4].BuildCacheImages(2, 0, -1, -1);
				s_test2_sprites[loading_iCurrentStep-4].FreeCacheData();

			}
			
			break;
		}
		case 5:		
			
			s_test2_sprites[loading_iCurrentStep-4] = game_LoadSprite(loading_iCurrentStep-4,3,false,false);
			s_test2_sprites[loading_iCurrentStep-4].ModifyPaletteAlpha(1, 128);
			s_test2_sprites[loading_iCurrentStep-4].BuildCacheImages(0, 0, -1, -1);
			s_test2_sprites[loading_iCurrentStep-4].BuildCacheImages(1, 0, -1, -1);
			s_test2_sprites[loading_iCurrentStep-4].BuildCacheImages(2, 0, -1, -1);
			s_test2_sprites[loading_iCurrentStep-4].BuildCacheImages(3, 0, -1, -1);
			s_test2_sprites[loading_iCurrentStep-4].FreeCacheData();
			break;
		case 6:
		case 9:
						
			break;				
		case 11:			
		case 8:	
		case 7: {
			s_test2_sprites[loading_iCurrentStep-4] = game_LoadSprite(loading_iCurrentStep-4,1,true,true);
		
			break;
		}		
		case 12: {
			s_test2_sprites[loading_iCurrentStep-4] = game_LoadSprite(loading_iCurrentStep-4,1,false,false);
			s_test2_sprites[loading_iCurrentStep-4].ModifyPaletteAlpha(0, 128);
			s_test2_sprites[loading_iCurrentStep-4].BuildCacheImages(0, 0, -1, -1);
			s_test2_sprites[loading_iCurrentStep-4].FreeCacheData();
		
			break;
		}
		case 13:
			// Pack Close
			Pack_Close();
			break;
		case 14: {
			// Pack Open
			Pack_Open("/7");
			s_test2_sprites[s_test2_sprites.length-2] = game_LoadSprite(11,1,false,false);
			s_test2_sprites[(s_test2_sprites.length-1)] = game_LoadSprite(32,1,false,false);
			s_test2_sprites[s_test2_sprites.length-3] = game_LoadSprite(33,1,true,true);
			
			s_test2_sprites[s_test2_sprites.length-2].ModifyPaletteAlphaUsingLastPalette(0);
			s_test2_sprites[s_test2_sprites.length-2].BuildCacheImages(0, 0, -1, -1);
			s_test2_sprites[s_test2_sprites.length-2].FreeCacheData();
			
			s_test2_sprites[(s_test2_sprites.length-1)].ModifyPaletteAlphaUsingLastPalette(0);
			s_test2_sprites[(s_test2_sprites.length-1)].BuildCacheImages(0, 0, -1, -1);
			s_test2_sprites[(s_test2_sprites.length-1)].FreeCacheData();
			
			initHud();
			
		
			break;
		}
		case 15:
			s_test2_sprites[s_test2_sprites.length-5] = game_LoadSprite(34,1,false,false);
			s_test2_sprites[(s_test2_sprites.length-4)] = game_LoadSprite(35,1,true,true);
			
			s_test2_sprites[s_test2_sprites.length-5].ModifyPaletteAlpha(0, 221);
			s_test2_sprites[s_test2_sprites.length-5].BuildCacheImages(0, 0, -1, -1);
			s_test2_sprites[s_test2_sprites.length-5].FreeCacheData();
			
			break;
		case 16:
			s_test2_sprites[s_test2_sprites.length-7] = game_LoadSprite(37,1,true,true);
			break;
		case 17: 
			s_test2_sprites[(s_test2_sprites.length-8)] = game_LoadSprite(41,1,true,true);
			break;
		case 18: 
			s_test2_sprites[s_test2_sprites.length-9] = game_LoadSprite(23,1,true,true);
			break;
		case 19: {
			s_test2_sprites[s_test2_sprites.length-6] = game_LoadSprite(24,1,false,false);
			
			s_test2_sprites[s_test2_sprites.length-6].ModifyPaletteAlphaUsingLastPalette(0);
			s_test2_sprites[s_test2_sprites.length-6].BuildCacheImages(0, 0, -1, -1);
			s_test2_sprites[s_test2_sprites.length-6].FreeCacheData();
			
			Pack_Close();
			break;
		}
		case 20:		
			Pack_Open("/19");
			break;
		case 21:
			load_shoot_tileset(0);
			break;
		case 22:
			load_shoot_tileset(1);
			break;
		case 23:		
			break;
		case 24:
			Pack_Close();
			break;
		case 25:
			
			load_shoot_patterns();
			
			break;
		// Steps 26 and up run a sub-sequence driven by s_load_entities, which must hold
		// LOAD_SHOOT_BLOCKS_TILEMAP when step 26 begins. One step loads one block until the block
		// count in byte 1 is reached. The following step rebuilds the level.
		default:
			if (s_load_entities == LOAD_SHOOT_BLOCKS_TILEMAP)
			{
				if (s_currentShootBlock>=s_shootLevelDescription[1])
				{
					load_shoot02_reconstructLevel();
					s_load_entities = LOAD_SHOOT_BLOCKS_INIT_GRID;
				}
				else
				{
					if (s_currentShootBlock==0)
						Pack_Open(SHOOT_PACKS[s_currentLevel+LEVEL_SHOOT_OFFSET[s_currentLevel]]);
					load_shoot_block();
				}
			}
			else if (s_load_entities == LOAD_SHOOT_BLOCKS_INIT_GRID)
			{
				load_shoot_init_grids();
				s_load_entities = LOAD_SHOOT_BLOCKS_PREPARE_LAYERS;
			}
			else if (s_load_entities == LOAD_SHOOT_BLOCKS_PREPARE_LAYERS)
			{
				load_shoot_prepare_layers();
				s_load_entities = LOAD_SHOOT_BLOCKS_LAYERS;
			}
			else
			{
				// The layer pack is opened only when s_currentShootBlock is 0.
				if (s_currentShootBlock==0)
					Pack_Open(SHOOT_LAYER_PACKS[s_currentLevel+LEVEL_SHOOT_OFFSET[s_currentLevel]]);
				load_shoot_layers();
			}
			break;
		}
	}
	

public static void unload_shoot_update() {
		
		switch (loading_iCurrentStep) {
			case 0:
				unloadAllSounds();
				break;
			case 1:
				GLLibPlayer.Tileset_Destroy(3, true);
				GLLibPlayer.Tileset_Destroy(4, true);
				GLLibPlayer.Tileset_Destroy(1, true);
				GLLibPlayer.Tileset_Destroy(0, true);
				break;
			case 2:
				unload_test2_tileset();
				break;
			case 3:
				FreeCinematics(); 
				break;
			case 4:
				unload_test2_entities();	
				break;
			case 5:
				unLoadTriggers();
				break;
			case 6:
				freeBullets();
				break;
			case 7:
				unload_test2_sprite();	
				releaseHud();
				break;
			case 8:
				lvlFree();
				break;
			case 9:				
				s_shootBulletsPattern=null;
				clFree();
				try{
				loadMenuSounds();
				}catch(Exception e){
					
				}
				break;
	
		}
	}

	static void load_shoot_info() {
		Pack_Open(SHOOT_PACKS[s_currentLevel+LEVEL_SHOOT_OFFSET[s_currentLevel]]);
		s_shootLevelDescription = (byte[]) Pack_ReadArray(0);
		
		
		Pack_Close();
		// Byte 0 of the level description is the tileset count, and byte 1 is the block count.
		s_test2_tilesets = new ASprite[s_shootLevelDescription[0]];
		s_currentShootBlock = 0;
		// Allocate space to load the backgrounds and tiles of this level
		s_blocks = new byte[s_shootLevelDescription[1]][][];
		// Total number of loading steps for this level
		loading_iTotalSteps = 25 + 1 + s_shootLevelDescription[1]*2 + 3;		
		GLLibPlayer.Tileset_Init(GLLib.GetScreenWidth(), GLLib.GetScreenHeight(), 16, 16);
		initEmitters();
		initBullets();
		s_nbCollectibles = 0;
	}

	static void load_shoot_block() {
		int index = 0;
		int block_size = 0;
		// The first block reads pack entries 1 to 7. Each later block owns four entries starting
		// at s_currentShootBlock*4+4. For block 2 that gives slot 0 from entry 12, slots 1 to 3
		// from entries 2, 3 and 4, and slots 4 to 6 from entries 13, 14 and 15.
		index = s_currentShootBlock*4+3+1;
		if (s_currentShootBlock==0)
			index = 1;
		block_size = 7;

		s_blocks[s_currentShootBlock] = new byte[block_size][];
		for (int i=0; i<block_size; i++) {
			// blocks other than the first reuse the first block's layers 1 to 3
			if (s_currentShootBlock!=0 && i<4 && i!=0) {
				s_blocks[s_currentShootBlock][i] = Pack_ReadData(i+1);
				
			}else {
				s_blocks[s_currentShootBlock][i] = Pack_ReadData(index++);
				
			}
			
		}

		s_currentShootBlock++;
		if (s_currentShootBlock>=s_shootLevelDescription[1])
			Pack_Close();
	}


	static void load_shoot02_reconstructLevel() {
		int w_bg_level = 0;
		int h_bg_level = 0;
		int w_level = 0;
		int h_level = 0;
		int cnt;
		
		// Widths come only from the block named at description index 6. Heights are summed over
		// every listed block, so all blocks stack vertically at one width.
		w_bg_level = Mem_GetShort(s_blocks[s_shootLevelDescription[6]][1], 0);
		w_level = Mem_GetShort(s_blocks[s_shootLevelDescription[6]][4], 0);
		h_level=0;
		h_bg_level=0;	
		cnt=0;
		// Heights in the headers are in tiles, so they are multiplied by 16 to give pixels.
		s_bgBlock_H=16*Mem_GetShort(s_blocks[s_shootLevelDescription[6]][1], 2);
		s_block_H=16*Mem_GetShort(s_blocks[s_shootLevelDescription[6]][4], 2);
		// block ids start at index 6 of the level description
		for (int i=6; i<s_shootLevelDescription.length;i++)
		{
			h_bg_level += Mem_GetShort(s_blocks[s_shootLevelDescription[i]][1], 2);
			h_level += Mem_GetShort(s_blocks[s_shootLevelDescription[i]][4], 2);
			
				cnt++;
		}	
		s_shootLevelBlocksOffset=new int[cnt];
		byte[] map_level_h = new byte[4];
		byte[] map_level_map = new byte[w_bg_level*h_bg_level*2];
		byte[] map_level_flags = new byte[w_bg_level*h_level];

		byte[] map_detail_h = new byte[4];
		byte[] map_detail_map = new byte[w_level*h_level*2];
		byte[] map_detail_flags = new byte[w_level*h_level];

		s_lvl = new byte[w_level*h_level];
		int level_offset = 0;
		int level_flag_offset = 0;
		
		int level_bg_offset = 0;
		int level_bg_flag_offset = 0;
		int phy_offset=0;
		try
		{
			for (int i=6; i<s_shootLevelDescription.length; i++)
			{
				
				// Records where each block's bytes start inside s_lvl, one entry per block id from
				// description index 6.
				s_shootLevelBlocksOffset[i - 6] =phy_offset;
				Mem_ArrayCopy(s_blocks[s_shootLevelDescription[i]][0], 0, s_lvl, phy_offset, s_blocks[s_shootLevelDescription[i]][0].length);
				phy_offset += s_blocks[s_shootLevelDescription[i]][0].length;
						
				Mem_ArrayCopy(s_blocks[s_shootLevelDescription[6]][2], 0, map_level_map, level_bg_offset, s_blocks[s_shootLevelDescription[6]][2].length);
				level_bg_offset += s_blocks[s_shootLevelDescription[i]][2].length;
				
				Mem_ArrayCopy(s_blocks[s_shootLevelDescription[6]][3], 0, map_level_flags, level_bg_flag_offset, s_blocks[s_shootLevelDescription[6]][3].length);
				level_bg_flag_offset += s_blocks[s_shootLevelDescription[i]][6].length;
				
				Mem_ArrayCopy(s_blocks[s_shootLevelDescription[i]][5], 0, map_detail_map, level_offset, s_blocks[s_shootLevelDescription[i]][5].length);
				level_offset += s_blocks[s_shootLevelDescription[i]][5].length;

				Mem_ArrayCopy(s_blocks[s_shootLevelDescription[i]][6], 0, map_detail_flags, level_flag_offset, s_blocks[s_shootLevelDescription[i]][6].length);
				level_flag_offset += s_blocks[s_shootLevelDescription[i]][6].length;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}


		// The per-block arrays are dropped before Gc so that only the merged layers stay in
		// memory.
		s_blocks = null;
		Gc();

		try
		{
			Mem_SetShort(map_level_h, 0, (short) w_bg_level);
			Mem_SetShort(map_level_h, 2, (short) h_bg_level);

			Mem_SetShort(map_detail_h, 0, (short) w_level);
			Mem_SetShort(map_detail_h, 2, (short) h_level);
		} catch (Exception e)
		{
		}

		// Layer 1 is the background, drawn with the tileset named at description byte 3. Layer 3
		// holds detail, drawn with the tileset named at byte 4.
		GLLibPlayer.Tileset_LoadLayer(1, map_level_h, map_level_map, map_level_flags, s_test2_tilesets[s_shootLevelDescription[3]], true, 16, 0, 0);
		
		GLLibPlayer.Tileset_LoadLayer(3, map_detail_h, map_detail_map, map_detail_flags, s_test2_tilesets[s_shootLevelDescription[4]], false, 16, 0, 0);
		
			clInit();
	}

	static void load_shoot_tileset(int idx) {
		int spriteIdx = s_shootLevelDescription[3+idx];
		// The check loads a tileset only once when both layers name the same index. The sprite
		// pack entry is the index plus 1.
		if (s_test2_tilesets[spriteIdx]==null)
			s_test2_tilesets[spriteIdx] = game_LoadSprite(spriteIdx+1,1,true,true);
	}
}
