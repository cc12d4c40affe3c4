import javax.microedition.lcdui.Image;

public class cGame extends GLLib {

    // Game saved and shared variables
    public static boolean s_passLevel			= false;

    // Game states
	// --------------------------------------------------------------------------
	static int game_iLastState;
	static int game_iCurrentState;

	static int menu_Transition;

	//max items for menu
	private final int TOTAL_MENU_ITEMS	= 2;

	static int s_cameraPosX				= 0;
	static int s_cameraPosY				= 0;

    // Statistics
    // --------------------------------------------------------------------------
    // Play time
    static int s_playTime 				= 0;
    static int s_numberOfRetriesUsed	= 0;
    // Number of enemies killed during the level
    static int s_numberOfEnemiesKilled	= 0;

    // -----------------------------------------------------------------------------------------------------------------
    // OBJECTS
    // -----------------------------------------------------------------------------------------------------------------
    // 14 ints per bullet: [3] type, [4] x, [5] y, [10] pattern step << 16 | pattern
    static		int[]			s_bulletData;
    static		GLLibPlayer[]	s_bulletPlayer;

    public static ASprite[] s_test2_sprites;

    static int              s_currentLevel = 0;
    static boolean          s_initDone = false;
    static cEntity         s_game_player;

    //
	// variable for Ability
	public static int s_Difficulty=0;
	public static int s_continueNum;
	public static final int[] CONTINUE_NUM_ARRAY={ 12,8,5 };
	static int s_scrollStep = 0;

	//-1 means no cinematic
	public static final int[] LEVEL_CINEMATIC_START = { 
		-1,
		7,
		19,
		19,
		82,
		140,
		-1,
		24,
	};

    public static boolean s_isCinematicRunning=false;
    public static boolean s_isNonBlockingCinematic=false;
    public static boolean s_isDialogStarted=false;

	public static int s_fadingState = 0;

	static int s_nbCollectiblesMax = 0;
	static int s_hudCollectiblesTimer = 0;

	// Number of continue.
	static final byte AB_NUMBER_OF_CONTINUE[] = { 0, 1, 2 };
	static int s_challengeRound = 0;
	static byte s_shootBulletsPattern[][];
	static int s_currentShootBlock = 0;

	static int s_cloudTimer = 0;
	static boolean s_shootEndLevel = false;
	
	public static boolean choose_autoshoot = false;

	static boolean gameplay_bPaused;
	static Image[] game_images;
	boolean useStandardTextInsteadOfFont = false;

    static void shoot_bullet_pattern(int pattern_, int x_, int y_, int damage_) {
        // An index past the pattern table spawns one default player-speed bullet with a sound
        // instead of a pattern.
        if (pattern_ >= s_shootBulletsPattern.length) {
            startSound(1, 7, false, 15);
            addBullet(s_test2_sprites[4], 10, 17, x_, y_, 0,	cEntity.SHOOT_PLAYER_SHOOT_SPEED, 10);
            return;
        }
        int type = 8;
        int speed = 0;
        int angle = 0;
        int bullet_idx;
        // Each bullet takes 5 bytes: [0] speed, [1] angle, [2] animation, [3] kind (0 straight, 2
        // aimed, other homing).
        for (int i = 0; i < s_shootBulletsPattern[pattern_].length; i += 5) {
            if (s_shootBulletsPattern[pattern_][i + 3] == 0) {
                type = 8;
            } else if (s_shootBulletsPattern[pattern_][i + 3] == 2) {
                // aimed at the player
                type = 8;
                int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
                int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
                int x = Math_FixedPointToInt(x_) - cameraX;
                int y = Math_FixedPointToInt(y_) - cameraY;
                int px = Math_FixedPointToInt(s_game_player.m_x);
                int py = Math_FixedPointToInt(s_game_player.m_y);
                // Angle is not reset per entry, so after an aimed entry its offset also applies to
                // later entries of the pattern.
                angle = Math_FixedPointToInt(comAtan2(px - x, py - y));
            } else { // homing shoot
                type = 9;
            }
            // Masking reads the signed byte as 0..255, e.g. byte -56 gives speed 200.
            speed = s_shootBulletsPattern[pattern_][i + 0] & 0xff;
            bullet_idx = addBullet(
                    s_test2_sprites[4],
                    type,
                    s_shootBulletsPattern[pattern_][i + 2],
                    x_, y_,
                    speed * Math_Cos(s_shootBulletsPattern[pattern_][i + 1] + angle),
                    speed * Math_Sin(s_shootBulletsPattern[pattern_][i + 1] + angle),
                    damage_);
            if (bullet_idx != -1) {
                // Packs the byte offset of this entry in the pattern into the high 16 bits and the
                // pattern index into the low 16 bits, e.g. pattern 3, offset 10 gives (10 << 16) |
                // 3 = 655363.
                s_bulletData[bullet_idx * 14 + 10] = (i << 16) | pattern_;
                if (type == 9) {
                    updateHommingBulletAnimation(bullet_idx * 14, bullet_idx,
                            s_shootBulletsPattern[pattern_][i + 2] + (s_shootBulletsPattern[pattern_][i + 1] / 16));
                }
            }
        }
    }

	static void shootCloudGenerator() {
    	
		// The timer runs down even while the shadow scale is above 40, but clouds spawn only at 40
		// or less.
		s_cloudTimer -= GLLib.s_game_frameDT;
		if( ( cEntity.s_shootShadowScale > 40 ) ) {
			return;
		}
		int minSpeed = 0;
		int maxSpeed = 0;
		if(s_currentLevel == 6) {
			minSpeed = 40;
			maxSpeed = 80;
		} else {
			minSpeed = 20;
			maxSpeed = 50;
		}
		
		if( s_cloudTimer <= 0 ) {
			s_cloudTimer = GLLib.Math_Rand( 500,1200 );
			int animation = 0;
			int frame = s_test2_sprites[8].GetAnimFrame(animation , 0);
			// draw column is depend on screen width
			int column_w = GLLib.GetScreenWidth() / 6;
			// Clouds start one frame height above the camera and move only downward, so they slide
			// into view.
			addBullet(
					s_test2_sprites[8],
					11,
					GLLib.Math_Rand(0, s_test2_sprites[8].GetAnimationCount()),
					s_cameraPosX + Math_IntToFixedPoint(Math_Rand(0, 6) * column_w ) ,
					s_cameraPosY - Math_IntToFixedPoint(s_test2_sprites[8].GetFrameHeight( frame )),
					0, Math_IntToFixedPoint(Math_Rand(minSpeed, maxSpeed) ), 0 );
		}
	}
    static void shootDrawClouds() {
        GLLibPlayer player;
        int x;
        int y;
        // Slot i keeps its data at j = i * 14; only type 11 (clouds) is drawn here.
        for (int i = 0, j = 0; i < s_bulletPlayer.length; i++, j += 14) {
            if (s_bulletData[j + 3] != 11) {
                continue;
            }
            player = s_bulletPlayer[i];
            x = Math_FixedPointToInt(s_bulletData[j + 4]) - GLLibPlayer.Tileset_GetCameraX(3);
            y = Math_FixedPointToInt(s_bulletData[j + 5]) - GLLibPlayer.Tileset_GetCameraY(3);
            player.SetPos(x, y);
            player.Render();
        }
    }
    public void game_handleMessage_STATE_SHOOTING(int message) throws Exception
    {
        if (message == 0) {
        	int h = GLLibPlayer.Tileset_GetLayerHeight(3);

        	if( s_isDialogStarted == false && s_isCinematicRunning == false && s_isNonBlockingCinematic == false) {
        		softkey_Init(8, -1, false);
        	}
        	else {
        		softkey_Init(8, 5, false);
        	}
        	
       		game_images[0]=null ;        		
        	
        	redrawAll = true;
        	
            // Coming back from state 10 or 26 keeps the running level; any other previous state
            // resets it.
            if ((game_iLastState != 10)		&&
            		(game_iLastState != 26)
            		)
            {
            	// Init level
            	
            	s_currentShootBlock -- ;
            	
            	   // Spawn is 19 rows of 16 pixels above the layer bottom, e.g. height 640 gives
            	   // 640 - 304 = 336.
            	   cEntity.s_playerSpawnY = Math_IntToFixedPoint(h - 19 * 16);
            	   
            	   s_initDone = false;
                   s_passLevel 			= false;

                   s_shootEndLevel		= false;
                   
                   cGame_shoot_init();

                   s_fadingState			= 0;
                   s_numberOfRetriesUsed	= 0;
                   s_playTime 			= 0;
                   s_numberOfEnemiesKilled 	= 0;
                   s_nbCollectiblesMax 	= 0;
                   s_challengeRound = 0;
                   s_scrollStep = 0;
                   
                   // Level 6 opens a confirm overlay and turns autoshoot on.
                   if(s_currentLevel ==6 ){
                	   menu_Transition = 2;
                       overlay_Confirm(218, 1, false );
                       menu_WindowUpdate(true);
                       choose_autoshoot = true;
                   }
            }
            
            gameplay_bPaused					= false;

            // Cinematic, continues and start sound are set up only on entry from state 6.
            if (game_iLastState == 6)
            {
            	
                s_hudCollectiblesTimer = 2500;
                
                // s_currentLevel must be below 8; -1 entries start no cinematic.
                if( LEVEL_CINEMATIC_START[s_currentLevel] != -1 ) {
                	StartCinematic(GetCinematicIndex(LEVEL_CINEMATIC_START[s_currentLevel]));
                }
				
				int level = abGetLevel(0);
				// s_Difficulty and the level both need to be 0..2, e.g. difficulty 1, level 2
				// gives 8 + 2 = 10 continues.
				s_continueNum = CONTINUE_NUM_ARRAY[s_Difficulty]+AB_NUMBER_OF_CONTINUE[level];

				startSound(0, 24, false, 0);
                cEntity.s_isSuperPowerModeActive				= false;
                fxSetShakeAmplitude(0);
            }
        }

        if (message == 1) {
            cGame_shoot_update();
        }

        if (message == 2) {
        	cGame_shoot_paint();
        }
    }

	static boolean redrawAll=false;
    
    static cGame s_game				= null;


    static int				keyToIGPMap[]               	= null;


    cGame(Object a, Object b)
    {
		super(a, b);
		// s_game must be set before the key mapping below, which calls through it.
		s_game = this;
		
        // movement keys
    	s_game.Game_KeySetKeyCode(false,'2', 8);
    	s_game.Game_KeySetKeyCode(false,'4', 10);
    	s_game.Game_KeySetKeyCode(false,'6', 12);
    	s_game.Game_KeySetKeyCode(false,'8', 14);
    	s_game.Game_KeySetKeyCode(false,'5', 11);

		// Init State Machine
		// ------------------------------------------------------------------------------------------------------------
		game_InitStateMachine();
        game_iCurrentState = 1;
        
        s_game.game_LoadSoundSystem();
    }


    void Game_update() throws Exception
    {
        // Clamp frame time
        if (s_game_frameDT > 80)
        {
        	// Long frames are capped at 80 so one update never advances the game further than
        	// that.
        	s_game_frameDT = 80;
        }

        game_Update();
    }
}
