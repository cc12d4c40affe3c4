import javax.microedition.lcdui.Image;

public class cGame extends GLLib
{

	// Variables for state management

	static int game_iStateTime; // Time spent in the current state

	/** Current loading type */
	static int loading_iLoadingType;

	/** Current progress step during a loading operation */
	static int loading_iCurrentStep;

	/** Total steps for the current loading operation */
	static int loading_iTotalSteps;

	/** Loading type passed to loading_Reset when entering the loading state */
	static int loading_Type;

	/** Next state to switch to at the end of a loading operation */
	static int loading_NextState;

	/** Flag to indicate that loading is finished */
	static boolean loading_bIsFinished;

	/** Flag to indicate that hints should be shown during loading */
	static boolean loading_bShowHints;

	/** Flag to indicate that the progress bar should be shown */
	static boolean loading_bShowProgressBar;

	/** Flag to indicate that the full screen should be cleared before drawing */
	static boolean loading_bClearFullScreen;

	// Variables for Loading Screen
	static int loading_text;

	static boolean menu_isSoundQuestion = true;

	static boolean game_bOverlay = false;

	boolean bSetLanguage;

	int curLanguage = 0;

	public void game_handleMessage_STATE_INIT( int p_msg ) throws Exception
	{
		if ( p_msg == 0 )
		{
			GLLib.Dbg( "Init application" );

			GLLib.Math_Init( "/1", 0, 1 );
			GLLib.Text_SetEncoding( "UTF-8" );

			// The images and sprites arrays are sized for the slots used: images 0..2 and sprites
			// 0..2 plus one spare.
			game_images = new Image[3];
			game_sprites = new ASprite[4];

			setSoundEnabled( false );
			bSetLanguage = true;
			curLanguage = 0;
			gameplay_bPaused = false;
						
			initCheat();
		}

		// ========================================
		// Task management
		if ( p_msg == 1 )
		{
			// On the first update the game moves straight on to state 2.
			game_SwitchState( 2 );
		}
	}

	public static int s_debrief_currentState = 0;

	public static boolean s_debrief_stateInit = false;

	public static int s_debrief_titleMask = 0;
	public static int s_debrief_valueMask = 0;
	public static int s_debrief_timer = 0;

	public static boolean s_debrief_showResult = true;

	public static final int[] DEBRIEF_ITEMS = {
	        235,
	        236,
	        237,
	        238
	};

	public static final int DEBRIEF_NB_ITEMS = DEBRIEF_ITEMS.length;

	public static int[] s_debrief_values = new int[DEBRIEF_NB_ITEMS];

	/**
	 * Per-level best times in seconds, compared against s_playTime / 1000. The list has one entry
	 * per level 0..10.
	 */
	static int[] s_playTimeRecord = {
	        90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100
	};

	/**
	 * Sets all four title and value bits (mask 0xF) and jumps to state 9 with the init flag
	 * already set, so state 9's setup is skipped. The short timer of 10 moves it on to the total
	 * screen almost at once.
	 */
	static void debrief_skip()
	{
		s_debrief_currentState = 9;
		s_debrief_stateInit = true;
		s_debrief_timer = 10;
		for ( int i = 0; i < DEBRIEF_NB_ITEMS; ++i )
		{
			s_debrief_titleMask |= ( 1 << i );
			s_debrief_valueMask |= ( 1 << i );
		}
	}

	/**
	 * Each state runs its setup once, while s_debrief_stateInit is false. It then waits until
	 * s_debrief_timer, reduced by s_game_frameDT every update, drops below zero. The state then
	 * advances by one and the flag is cleared so the next state runs its setup. State 12 never
	 * advances.
	 */
	static void debrief_update()
	{
		/*
		 *    0 reset the title and value masks
		 *    1 wait
		 *    2, 4, 6, 8 show item title 0..3
		 *    3, 5, 7, 9 show item value 0..3
		 *   10 show the total
		 *   11 sum the earned points
		 *   12 final state, timer stops
		 */

		switch ( s_debrief_currentState )
		{
		case -2:
		case 3:
		case 5:
		case 7:
			//redraw all
			if ( !s_debrief_stateInit )
			{
				s_debrief_stateInit = true;

				// Value bits by state: 3 → (3-2)/2 = 0, 5 → 1, 7 → 2; state 9 uses its own formula
				// to reach bit 3.
				int step = ( s_debrief_currentState - 2 ) / 2;
				s_debrief_valueMask |= ( 1 << step );

				s_debrief_timer = 600;

				redrawAll = true;
			}
			break;

		case -1:

		case 2:
		case 4:
		case 6:
		case 8: // draw content title
			if ( !s_debrief_stateInit )
			{
				s_debrief_stateInit = true;

				int step = ( s_debrief_currentState - 2 ) / 2;
				s_debrief_titleMask |= ( 1 << step );

				s_debrief_timer = 600;
			}
			break;

		case 0:
			if ( !s_debrief_stateInit )
			{
				s_debrief_titleMask = 0;
				s_debrief_valueMask = 0;
				// A timer of 1 makes state 0 last a single update whenever the frame delta exceeds
				// 1.
				s_debrief_timer = 1;
				s_debrief_stateInit = true;
			}
			break;
		case 1:
			if ( !s_debrief_stateInit )
			{
				s_debrief_timer = 600;
				s_debrief_stateInit = true;
			}
			break;

		case 9:
			if ( !s_debrief_stateInit )
			{
				s_debrief_stateInit = true;

				// 9 / 2 - 1 = 3, so state 9 reveals the fourth value. The title and value cases
				// use different formulas, so renumbering states shifts which bit each one sets.
				int step = s_debrief_currentState / 2 - 1;
				s_debrief_valueMask |= ( 1 << step );

				s_debrief_timer = 1500;
			}
			break;

		case 10: // show total
			if ( !s_debrief_stateInit )
			{
				softkey_Init( -1, -1, false );

				redrawAll = true;

				s_debrief_stateInit = true;
				s_debrief_showResult = true;

				s_debrief_timer = 600;
			}
			redrawAll = true;

			break;

		case 11:
			if ( !s_debrief_stateInit )
			{
				// This total equals the sum shown by debrief_drawBGTotalBar, which recomputes it
				// from the values while drawing.
				s_numberOfEarnedWoodsprites = 0;
				for ( int i = 0; i < s_debrief_values.length; ++i )
				{
					s_numberOfEarnedWoodsprites += s_debrief_values[i];
				}
				softkey_Init( -1, 4, false );

				s_debrief_stateInit = true;
			}
			redrawAll = true;

			break;

		case 12:
			redrawAll = true;

			break;
		}

		// increase state
		if ( s_debrief_currentState != 12 )
		{
			s_debrief_timer -= GLLib.s_game_frameDT;
			if ( s_debrief_timer < 0 )
			{
				s_debrief_currentState++;
				s_debrief_stateInit = false;
			}
		}
	}

	static void debrief_drawBG()
	{
		// Nothing is drawn during state 0, while the masks are being reset.
		if ( s_debrief_currentState == 0 )
		{
			return;
		}

		//clip and fill bg
		GLLib.SetClip( 0, 64, GetScreenWidth(), 176 );

		{
			ASprite spr = null;

			if ( s_typeLevel != 1 )
			{
				spr = s_test2_sprites[33];
			}
			else
			{
				spr = s_test2_sprites[s_test2_sprites.length - 5];
			}

			spr.PaintFrame( g, 4, 0, 0, 0 );
		}
		//reset clip
		GLLib.SetClip( 0, 0, GLLib.GetScreenWidth(), GLLib.GetScreenHeight() );

		//draw title
		debrief_drawBGTitleBar();

		//draw total bar
		debrief_drawBGTotalBar();
	}

	static void debrief_drawNewRecord()
	{
	}

	static void debrief_drawContent()
	{
		ASprite spr = null;

		if ( s_typeLevel != 1 )
		{
			spr = s_test2_sprites[34];
		}
		else
		{
			spr = s_test2_sprites[s_test2_sprites.length - 4];
		}

		int titleMarkers[] = spr.GetFrameMarkers( 5 );
		int valueMarkers[] = spr.GetFrameMarkers( 6 );

		if ( titleMarkers == null || valueMarkers == null )
		{
			return;
		}

		// Frame markers hold an anchor at [0],[1], then one x,y pair per item starting at index 2.
		// Item 2 uses indices 6 and 7, so each frame needs at least 10 entries for four items.
		for ( int i = 0; i < DEBRIEF_NB_ITEMS; ++i )
		{
			//title
			if ( ( s_debrief_titleMask & ( 1 << i ) ) != 0 )
			{
				int text_x = titleMarkers[ 2 + 2 * i + 0] - titleMarkers[0];
				int text_y = titleMarkers[ 2 + 2 * i + 1] - titleMarkers[1];

				debrief_drawItemTitle( DEBRIEF_ITEMS[i], i, text_x, text_y );
			}
			if ( ( s_debrief_valueMask & ( 1 << i ) ) != 0 )
			{
				int text_x = valueMarkers[ 2 + 2 * i + 0] - valueMarkers[0];
				int text_y = valueMarkers[ 2 + 2 * i + 1] - valueMarkers[1];

				game_sprites[2].SetCurrentPalette( 1 );
				game_sprites[2].DrawString( g, "" + s_debrief_values[i], text_x, text_y, 3 );
			}
		}
	}

	static void debrief_computeScores()
	{
		// Play time is stored in milliseconds but the record is in whole seconds. The record only
		// ever goes down, and s_currentLevel must index one of its 11 entries.
		int time = s_playTime / 1000;
		if ( time < s_playTimeRecord[s_currentLevel] )
		{
			s_playTimeRecord[s_currentLevel] = time;
		}

		for ( int i = 0; i < DEBRIEF_NB_ITEMS; ++i )
		{
			switch ( DEBRIEF_ITEMS[i] )
			{
			case 235:
				if ( s_typeLevel == 1 )
				{
					s_debrief_values[i] = cEntity.s_player_lives * 2;
				}
				else
				{
					s_debrief_values[i] = s_game_player.m_hp * 2;
				}
				break;

			case 237:
				s_debrief_values[i] = s_numberOfEnemiesKilled;

				break;

			case 238:
				// Any non-zero count below 10 still earns 1 point. Otherwise it is tenths rounded
				// down: 25 → 2, 0 → 0.
				if ( s_nbCollectibles > 0 && s_nbCollectibles < 10 )
				{
					s_debrief_values[i] = 1;
				}
				else
				{
					s_debrief_values[i] = s_nbCollectibles / 10;
				}

				break;

			case 236:
				// Each retry costs 3 of the 10 points, floored at 0: 3 retries → 1, 4 or more → 0.
				s_debrief_values[i] = ( 10 - ( s_numberOfRetriesUsed * 3 ) );

				if ( s_debrief_values[i] < 0 )
				{
					s_debrief_values[i] = 0;
				}
				break;

			case 234:
				s_debrief_values[i] = 0;
				break;

			default:
				break;
			}
		}
	}

	static void debrief_drawItemTitle( int entry, int id, int x, int y )
	{
		String text1 = GetString( entry );
		String text2 = " ";

		switch ( entry )
		{
		case 235:
			if ( s_typeLevel == 1 )
			{
				text2 += cEntity.s_player_lives + "/" + 3;
			}
			else
			{
				text2 += s_game_player.m_hp + "/" + s_game_player.m_hpMax;
			}
			break;

		case 237:
			text2 += s_numberOfEnemiesKilled;
			break;

		case 238:
			text2 += s_nbCollectibles;
			break;

		case 236:
			text2 += s_numberOfRetriesUsed;
			break;

		default:
			break;
		}

		//draw text1
		text1 += " \0";
		game_sprites[1].DrawString( g, text1, x, y, 10 );

		//draw text2
		game_sprites[1].SetCurrentPalette( 3 );
		game_sprites[1].DrawString( g, text2, x + 25, y, 10 );
		game_sprites[1].SetCurrentPalette( 0 );
	}

	static void debrief_drawBGTitleBar()
	{
		ASprite spr = null;

		if ( s_typeLevel != 1 )
		{
			spr = s_test2_sprites[34];
		}
		else
		{
			spr = s_test2_sprites[s_test2_sprites.length - 4];
		}

		int frame_posX = 0;
		int frame_posY = 0;

		int[] markers = spr.GetFrameMarkers( 1 );
		if ( markers != null )
		{
			// Shifting by the marker places the frame's anchor marker at the screen origin.
			// markers[2],[3] then give the title text position relative to it.
			frame_posX -= markers[0];
			frame_posY -= markers[1];
		}

		spr.PaintFrame( g, 1, frame_posX, frame_posY, 0 );

		if ( markers != null )
		{
			game_sprites[2].SetCurrentPalette( 0 );
			game_sprites[2].DrawString( g, GetString( 233 ), frame_posX + markers[2],
			        frame_posY + markers[3], 3 );
		}
	}

	static void debrief_drawBGTotalBar()
	{
		ASprite spr = null;

		if ( s_typeLevel != 1 )
		{
			spr = s_test2_sprites[34];
		}
		else
		{
			spr = s_test2_sprites[s_test2_sprites.length - 4];
		}

		int x = 0;
		// Starting from the screen height anchors the total bar's marker to the bottom edge.
		int y = GetScreenHeight();

		int[] markers = spr.GetFrameMarkers( 2 );
		if ( markers != null )
		{
			x -= markers[0];
			y -= markers[1];
		}

		spr.PaintFrame( g, 2, x, y, 0 );

		// The result is hidden until state 10 sets s_debrief_showResult, and the loading state
		// clears it again.
		if ( markers != null && s_debrief_showResult )
		{
			game_sprites[2].SetCurrentPalette( 0 );
			game_sprites[2].DrawString( g, GetString( 239 ), x + markers[2], y + markers[3],
			        6 );

			int value = 0;
			for ( int i = 0; i < s_debrief_values.length; ++i )
			{
				value += s_debrief_values[i];
			}

			game_sprites[2].DrawString( g, "+ " + value, x + markers[4], y + markers[5], 3 );

			ASprite bonusSprite = null;

			if ( s_typeLevel != 1 )
			{
				bonusSprite = s_test2_sprites[10];
			}
			else
			{
				bonusSprite = s_test2_sprites[s_test2_sprites.length - 2];
			}
		}
	}

	public static ASprite[] s_test2_sprites;

	static int cheatUnlock_count = 0;
	static int[]
	        cheatUnlock_code = {
	                8, 14, 13, 14, 9, 9
	        };

	static boolean cheat_bInvincible = false;
	static int cheatInvincible_count = 0;
	static int[]
	        cheatInvincible_code = {
	                12, 8, 10, 10, 8
	        };

	static int s_currentLevel;
	static int s_typeLevel;
	static cEntity s_game_player;
	static boolean s_needWaitScroll;
	static int s_nbCollectibles;

	// variables for menu
	static boolean s_isSoundQuestionNeeded;
	static boolean s_goToBriefingDirectly;

	static ASprite s_mnBackground;
	static ASprite s_mnSkin;
	static int s_mnIndex;
	static byte[] s_mnStack;
	static short[] s_mnXStack;
	static int s_mnDistance;
	static int s_mnCameraX;
	static int s_mnAction;
	static int s_mnTask;
	static int s_mnText;

	static int s_scrollStartTime;
	static int s_loadingTextOff_y;

	static boolean gameplay_bPaused;

	static Image[] game_images;
	static ASprite[] game_sprites;

	static int m_genericCounter;
	static long m_genericTimer;

	static boolean redrawAll = false;

	public void game_handleMessage_STATE_GAMELOFT_LOGO( int p_msg ) throws Exception
	{
		// ========================================
		// Create --> Called just once when switching to the state
		if ( p_msg == 0 )
		{
			GLLib.Pack_Open( "/4" );
			game_sprites[0] = game_LoadSprite( 0, 1, true, true );
			GLLib.Pack_Close();

			GLLib.Pack_Open( "/5" );
			// Images are read only if still null and are released on destroy, so entering this
			// state again reloads them.
			if ( game_images[1] == null )
			{
				byte[] data = GLLib.Pack_ReadData( 1 );
				game_images[1] = Image.createImage( data, 0, data.length );
				data = null;
			}

			if ( game_images[2] == null )
			{
				byte[] data = GLLib.Pack_ReadData( 2 );
				game_images[2] = Image.createImage( data, 0, data.length );
				data = null;
			}

			GLLib.Pack_Close();

			// A failed text load is ignored. s_mnTextLoaded is set either way.
			try
			{
				GLLib.Text_LoadTextFromPack( "/" + Text_GetLanguageAsString( curLanguage ),
				        0 );
			}
			catch ( Exception e )
			{
			}

			s_mnTextLoaded = true;

			//load font
			GLLib.Pack_Open( "/2" );
			// The charmap is read from the same open pack before the font sprite. Both reads must
			// happen before Pack_Close.
			short[] tmpCharmap = (short[])GLLib.Pack_ReadArray( 0 );
			game_sprites[1] = game_LoadSprite( 2, 81, true, false );
			game_sprites[1].SetCharMap( tmpCharmap );
			GLLib.Pack_Close();

			redrawAll = true;
			GLLib.Math_Init( "/1", 0, 1 );

			level_bonus_init();
			rms_Load();
		}

		// ========================================
		// Task management
		if ( p_msg == 1 )
		{
			// After 12000 of state time, if loading is not yet complete, the game enters the
			// loading state (4) and goes on to state 3 afterwards.
			if ( game_iStateTime > 12000 && !loading_CheckComplete() )
			{
				loading_NextState = 3;
				loading_Type = 0;
				game_SwitchState( 4 );
			}
		}

		// ========================================
		// Paint --> Called to draw the state
		if ( p_msg == 2 )
		{
			// The screen is repainted only when a redraw was requested or after an interrupt
			// notification.
			if ( !redrawAll && !GLLib.s_game_interruptNotify )
			{
				return;
			}

			// Three phases by state time: the logo sprite before 4000, image 1 with text 161 until
			// 8000, then image 2 with text 204.
			if ( game_iStateTime < 4000 )
			{
				GLLib.SetColor( 0xffffffff );
				GLLib.FillRect( 0, 0, GetScreenWidth(), GetScreenHeight() );

				game_sprites[0].PaintFrame( g, 0,
				        ( GetScreenWidth() - game_sprites[0].GetFrameWidth( 0 ) ) >> 1,
				        ( GetScreenHeight() - game_sprites[0].GetFrameHeight( 0 ) ) >> 1, 0 );
			}
			else
			{
				if ( game_iStateTime < 8000 )
				{
					GLLib.SetColor( 0xffffffff );
					GLLib.FillRect( 0, 0, GetScreenWidth(), GetScreenHeight() );

					GLLib.DrawImage( game_images[1], 120, 114, 3 );

					String msg = GetString( 161 );
					String text = GetString( 161 );

					short[] lines = game_sprites[1].WraptextB( msg, 208, 228 );
					game_sprites[1].SetCurrentPalette( 6 );
					game_sprites[1].DrawPageB( g, text, lines, 120, 228, 0, lines[0], 3 );
				}
				else
				{
					GLLib.SetColor( 0xffffffff );
					GLLib.FillRect( 0, 0, GetScreenWidth(), GetScreenHeight() );

					GLLib.DrawImage( game_images[2], 120, 152, 3 );

					String msg = GetString( 161 );
					String text = GetString( 204 );

					short[] lines = game_sprites[1].WraptextB( text, 240, 19 );
					game_sprites[1].SetCurrentPalette( 4 );
					game_sprites[1].DrawPageB( g, text, lines, 120, 266, 0, lines[0], 33 );
				}
			}
		}

		// ========================================
		// Destroy --> Called just once when switching to another state
		if ( p_msg == 3 )
		{
			spriteUnLoad( 0 );
			game_images[1] = null;
			game_images[2] = null;
		}
	}

	public void game_handleMessage_STATE_LOADING( int p_msg ) throws Exception
	{
		// ========================================
		// Create --> Called just once when switching to the state
		if ( p_msg == 0 )
		{
			softkey_Init( -1, -1, false );

			stopAllSound();

			loading_Reset( loading_Type );

			s_debrief_showResult = false;

			game_images[0] = null;

			loading_text = 287 + GLLib.Math_Rand( 0, 10 );

			s_needWaitScroll = true;
			s_loadingTextOff_y = 0;
		}

		// ========================================
		// Destroy --> Called just once when switching to another state
		if ( p_msg == 3 )
		{
			loading_bShowHints = false;

			// Resets the loading type to 8 as the default for the next entry, which reads
			// loading_Type in loading_Reset.
			loading_Type = 8;
		}

		// ========================================
		// Task management
		if ( p_msg == 1 )
		{
			if ( loading_iLoadingType == 4 || loading_iLoadingType == 6 )
			{
				int scrollSpeed = 40;

				// Scrolling starts only after the paint step has found the text taller than its
				// 130 px box and recorded the start time.
				if ( !s_needWaitScroll )
				{
					// hold the text still for the first 2 seconds of scrolling
					if ( ( game_iStateTime - s_scrollStartTime ) < 2000 )
					{
						scrollSpeed = 0;
					}

					// 40 px per 1000 units of frame time, with integer division: a 50 delta moves
					// the text 2 px.
					s_loadingTextOff_y -= ( scrollSpeed * GLLib.s_game_frameDT / 1000 );
				}
			}

			loading_Update();

			if ( loading_bIsFinished )
			{
				if ( loading_iLoadingType == 4 || loading_iLoadingType == 6 )
				{
					// Loading types 4 and 6 wait for key 11 or 5 before completing. Other types
					// complete as soon as loading finishes.
					if ( GLLib.WasKeyPressed( 11 ) || GLLib.WasKeyPressed( 5 ) )
					{
						loading_CheckComplete();

						startSound( 0, 25, false, 0 );
					}
				}
				else
				{
					loading_CheckComplete();
				}
			}
		}

		// ========================================
		// Paint --> Called to draw the state
		if ( p_msg == 2 )
		{
			if ( loading_bShowProgressBar )
			{
				GLLib.SetClip( 0, 0, GetScreenWidth(), GetScreenHeight() );

				if ( loading_bClearFullScreen )
				{
					GLLib.SetColor( 0x000000 );
					GLLib.FillRect( 0, 0, GetScreenWidth(), GetScreenHeight() );

					if ( game_images[0] != null )
					{
					}
				}

				if ( loading_bShowProgressBar )
				{
					if ( loading_iLoadingType == 4 ||
					        loading_iLoadingType == 6 )
					{
						if ( s_mnSkin != null && s_mnBackground != null )
						{
							//draw bg

							s_mnBackground.PaintFrame( g, 0, 0, 0, 0 );

							//draw text
							String msg = GetString( loading_text );

							GLLib.SetClip( 10, 60, 220, 130 );

							short[] lines = game_sprites[1].WraptextB( msg, 220, 130 );
							ASprite tmp = game_sprites[1];
							int lineHeight = tmp.GetLineHeight() * lines[0] + tmp.GetLineSpacing() * ( lines[0] - 1 );

							if ( s_needWaitScroll && lineHeight > 130 )
							{
								s_scrollStartTime = game_iStateTime;
								s_needWaitScroll = false;
							}

							game_sprites[1].DrawPageB( g, GetString( loading_text ), lines, 120, 60 +
							        s_loadingTextOff_y, 0, lines[0], 1 );

							lineHeight = lines[0] * game_sprites[1].GetLineHeight() + game_sprites[2].GetLineSpacing() * ( lines[0] -
							        1 );
							// Once the text has scrolled fully above the box, it restarts at
							// offset 130, the bottom of the box.
							if ( s_loadingTextOff_y <= -lineHeight )
							{
								s_loadingTextOff_y = 130;
							}

							GLLib.SetClip( 0, 0, GetScreenWidth(), GetScreenHeight() );
							if ( loading_bIsFinished )
							{
								// Shown for 5 frames out of every 10, giving a blinking prompt.
								int i = GLLib.s_game_currentFrameNB % 10;

								if ( i < 5 )
								{
									game_sprites[2].DrawString( g, GetString( 24 ), 120, 266, 3 );
								}
							}
							else
							{
								s_mnSkin.PaintFrame( g, 57, 21, 194, 0 );

								int total = 175;
								int x = 30;
								int y = 250 - 11;
								// Bar width is proportional to progress and clamped at 175 px: 3
								// of 7 steps → 175*3/7 = 75.
								int w = total * loading_iCurrentStep / loading_iTotalSteps;

								if ( w > total )
								{
									w = total;
								}

								GLLib.SetClip( x, y, w, 14 );
								s_mnSkin.PaintFrame( g, 58, x, y, 0 );
							}
						}
						else
						{
							//draw progress
							// Progress bar's border (white)
							GLLib.SetColor( 0xffffff );
							GLLib.DrawRect( 32, 248, 175, 14 );

							// Progress bar's inside
							int w = 175 * loading_iCurrentStep / loading_iTotalSteps;
							if ( w > 175 )
							{
								w = 175;
							}

							GLLib.SetColor( 0x08f8f8 );
							GLLib.FillRect( 34, 250, w - 3, 11 );
						}
					}
					else
					{
						// Progress bar's border (white)
						GLLib.SetColor( 0xffffff );
						GLLib.DrawRect( 32, 248, 175, 14 );

						// Progress bar's inside
						int w = 175 * loading_iCurrentStep / loading_iTotalSteps;
						if ( w > 175 )
						{
							w = 175;
						}

						GLLib.SetColor( 0x08f8f8 );
						GLLib.FillRect( 34, 250, w - 3, 11 );
					}
				}
			}
		}
	}

	static boolean s_mnTextLoaded = false;

	public void game_handleMessage_STATE_SOUND_QUESTION( int p_msg ) throws Exception
	{
		// ========================================
		// Create --> Called just once when switching to the state
		if ( p_msg == 0 )
		{
			mnInit();

			s_mnStack[0] = 4;
			mnLoad();

			softkey_Init( -1, -1, false );

			m_genericCounter = 1;
			m_genericTimer = 0;
		}

		// ========================================
		// Task management
		if ( p_msg == 1 )
		{
			// The menu is updated only while the sound question is open. Afterwards, key 5 or 11
			// leaves for state 6.
			if ( menu_isSoundQuestion )
			{
				mnUpdate();
			}
			int key = GLLib.WasAnyKeyPressed();

			if ( !menu_isSoundQuestion )
			{
				if ( key == 5 || key == 11 )
				{
					startSound( 0, 25, false, 0 );

					game_SwitchState( 6 );
				}
			}
		}

		// ========================================
		// Paint --> Called to draw the state
		if ( p_msg == 2 )
		{
			if ( menu_isSoundQuestion )
			{
				mnRender();
			}
			else
			{
				g.drawImage( game_images[0], 0, 0, 0 );

				ASprite font = game_sprites[1];

				short[] lines = font.WraptextB( GetString( 218 ), 230, 60 );

				font.SetCurrentPalette( 0 );
				font.DrawPageB( g, GetString( 218 ), lines, GetScreenWidth() >> 1, GetScreenHeight() -
				        25, 0, lines[0], 3 );

				// blinking prompt
				if ( !game_bOverlay && ( System.currentTimeMillis() & 0x200 ) != 0 )
				{
					txtDraw( 2, 0, GetString( 22 ),
					        GetScreenWidth() >> 1,
					        GetScreenHeight() - 65,
					        3 );
				}
			}
		}

		// ========================================
		// Destroy --> Called just once when switching to another state
		if ( p_msg == 3 )
		{
			// Clears the menu stack and leaves only root entry 1 with no pending action, task or
			// text, before the buttons are rebuilt.
			s_mnIndex = 0;

			for ( int i = 0; i < s_mnStack.length; ++i )
			{
				s_mnStack[i] = 0;
			}

			s_mnStack[0] = 1;
			s_mnXStack[0] = 0;
			s_mnCameraX = 0;
			s_mnDistance = 0;
			s_mnAction = -1;
			s_mnTask = -1;
			s_mnText = -1;

			mnHandleButtons();

			game_images[0] = null;
		}
	}

	static int s_playTime;
	static int s_numberOfRetriesUsed;
	static int s_numberOfEnemiesKilled;
	static int s_numberOfEarnedWoodsprites;
}
