import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//---------------------------------------------------------------------------
//
// cGame Class
//
//---------------------------------------------------------------------------
/**
 * cGame
 * 
 * This class manages all the game logic.
 */
/**
 * Menu data lives in one short array. It holds the start offset of each menu at [0..N-1], the end
 * offset at [N], then the items, then N viewport rectangles of 4 shorts each. N is the number of
 * menus in the pack.
 */
public class cGame extends GLLib {


	static boolean game_bOverlay = false;		// is an overlay displayed?
  int curLanguage = 0;
  static int s_sfx_played_time = 0;
  public static boolean s_debrief_showResult = true;
  static boolean s_mnTextLoaded = false;

  // cinematic
  static cEntity s_game_player;
  static boolean s_needDrawWarning = false;
	public static int s_continueNum = 0;

    // Level 1 is reached at 100 points, level 2 at 300 points
    static int AB_LIMIT_LVL_1		 = 100;
	static int             AB_LIMIT_LVL_2 = 300;
        static byte AB_INITIAL_SCORE		 = 20;
    static final int SHOOT_DEFAULT_SCROLL_SPEED = GLLib.Math_IntToFixedPoint(100);
  //ActiveBoss System
  public static boolean is_ActiveBossMode = false;
	static int AB_SCORE_LIMIT = AB_LIMIT_LVL_2;				// Max score of an ability. Wood above it is given back.

    /**
     * Index 5 is compared against the snapshot in s_abPlayerStatsCopy to decide whether player HP
     * is recomputed.
     */
    static int[] s_abPlayerStats = {	AB_INITIAL_SCORE, AB_INITIAL_SCORE, AB_INITIAL_SCORE,
            AB_INITIAL_SCORE, AB_INITIAL_SCORE, AB_INITIAL_SCORE };

  // Menu skin and button state
  static ASprite s_mnSkin;
  static short[] s_mnMenus;
  static int s_mnIndex;
  static byte[] s_mnStack;
  static int s_mnButton;

  //Unlock system
  static int s_unlockHard = 0;
  public static int firstbutton = -1;
  public static int mnoffset = 0;

  static int LOAD_SHOOT_BLOCKS_TILEMAP = 0;

  // load arrays
  static int s_load_entities;

  static Image[] game_images;

// Sprites used for this class
    static ASprite[] game_sprites;

  static int m_genericCounter;
	
	static long m_genericTimer; //variable used as universal generic_Timer

  static boolean redrawAll = false;

  // Cheat system
  static boolean s_godMode;
  static int s_cheat;
  static int s_cheatLimitor;

	public static boolean s_passPHY;    //passing Mode

    // Game saved and shared variables
    public static boolean s_passLevel			= false;
  public static boolean s_Enable_in_cheat;

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // =========== DATA & VARIABLES
    // //////////////////////////////////////////////////////////////////////////////////////////////

    static int game_iLastState;
	
	/** Current game state. */
	static int game_iCurrentState;
    /**
     * State manager
     */
    static int game_iNextState;
  static boolean game_bExitCurrentState;
  static boolean game_bEnterNextState;

  static int game_iStateFrameCounter;

	// Variables for state management

	static int game_iStateTime; // Time spent in the current state

	/** Current loading type */
	static int loading_iLoadingType;

	/** Current progress step during a loading operation */
	/** Current loading step */
	static int loading_iCurrentStep;

	/** Total steps for the current loading operation */
	/** Total number of loading steps */
	static int loading_iTotalSteps;

	/** Loading type passed to loading_Reset when entering the loading state */
	static int loading_Type;

	/** Next state to switch to at the end of a loading operation */
	static int loading_NextState;

  static boolean loading_bIsStarted;

	/** Flag to indicate that loading is finished */
	/** Boolean to know if the current loading is finished*/
	static boolean loading_bIsFinished;

	/** Flag to indicate that hints should be shown during loading */
	static boolean loading_bShowHints;
  static boolean loading_bShowPercentage;

	/** Flag to indicate that the progress bar should be shown */
	static boolean loading_bShowProgressBar;

	/** Flag to indicate that the full screen should be cleared before drawing */
	static boolean loading_bClearFullScreen;

	// Variables for Loading Screen
	static int loading_text;


  static void initCheat() {
    s_cheat = 0;
    s_godMode = false;
    s_passPHY = false;
    s_Enable_in_cheat = false;
    // Builds 10^4 = 10000, which makes every cheat code exactly five digits.
    s_cheatLimitor = 1;
    for (int i = 1; i < 5; i++) {
      s_cheatLimitor *= 10;
    }
  }

  static void winLevel() {
    s_passLevel = true;
  }

  static void looseLevel() {
  }

  static void setGodMode() {
    s_godMode = true;
    if (s_game_player != null) {
      s_game_player.m_hp = s_game_player.m_hpMax;
    }
  }

  static void unsetGodMode() {
    s_godMode = false;
  }

  static void setPassPhy() {
    s_passPHY = true;
    s_Enable_in_cheat = true;
  }

  static void unsetPassPhy() {
    s_Enable_in_cheat = false;
    s_passPHY = false;
  }


  static void updateCheatAblities() {
    for (int i = 0; i < 6; i++) {
      // Sets all six entries of s_abPlayerStats to the current limit. The next call needs
      // s_game_player to be non-null, because there is no check here.
      s_abPlayerStats[i] = AB_SCORE_LIMIT;
    }
    s_game_player.setPlayerHpAccordingAbility();
  }


  static void unlockAllLevels() {
    startSound(1, 6, false, 0);
    for (int i = 0; i < MENU_SAMPLES_DEF.length; i++) {
      // Clearing the high bit unlocks an entry, and menu_Update stops skipping it. In the main
      // menu only entry 0 is unlocked, and entry 1 keeps its bit.
      MENU_SAMPLES_DEF[i] &= 0x7FFFFFFF;
    }
    MENU_MAIN_DEF[0] &= 0x7FFFFFFF;
    s_unlockHard = 1;
    // If a menu is on screen and its top is menu 1, the button list is rebuilt and the highlight
    // moves to its first button.
    if (s_mnMenus != null) {
      firstbutton = mnGetButtonList(1);
      if (s_mnStack[s_mnIndex] == 1) { //submainmenu
        firstbutton = mnGetButtonList(1);
        mnoffset = 0;
        mnSetButtonState(s_mnButton, 0);
        s_mnButton = firstbutton;
        mnSetButtonState(s_mnButton, 1);
      }
    }
  }


  static void addToCheat(int toAdd) {
    // Keeps only the last four digits before appending, so s_cheat always holds the last five keys
    // entered. With s_cheatLimitor 10000, s_cheat 12345 followed by digit 6 gives 2345 * 10 + 6 =
    // 23456.
    s_cheat %= s_cheatLimitor;
    s_cheat = s_cheat * 10 + toAdd;
  }


  static void checkCheatEntred() {
    switch (s_cheat) {
      case 77997:
        winLevel();
        break;
      case 79797:
        unlockAllLevels();
        break;
      case 99779:
        looseLevel();
        break;
      case 99999:
        setGodMode();
        break;
      case 77777:
        unsetGodMode();
        break;
      case 11111:
        setPassPhy();
        break;
      case 33333:
        unsetPassPhy();
        break;
      case 13131:
        updateCheatAblities();
        break;
      case 46464:
        s_continueNum = 99;
        break;
      default:
        break;
    }
  }


  // each key appends its digit to the cheat code
  static void updateCheat() {

    // s_cheatLimitor is 0 until initCheat runs. Returning here also keeps addToCheat from taking a
    // remainder by zero, which would throw ArithmeticException.
    if (s_cheatLimitor == 0) {
      return;
    }
    if (GLLib.WasKeyPressed(6)) {
      addToCheat(0);
    }

    if (GLLib.WasKeyPressed(7)) {
      addToCheat(1);
    }

    if (GLLib.WasKeyPressed(8) || GLLib.WasKeyPressed(1)) {
      addToCheat(2);
    }
    if (GLLib.WasKeyPressed(9)) {
      addToCheat(3);
    }

    if (GLLib.WasKeyPressed(10) || GLLib.WasKeyPressed(3)) {
      addToCheat(4);
    }

    if (GLLib.WasKeyPressed(11)) {
      addToCheat(5);
    }

    if (GLLib.WasKeyPressed(12) || GLLib.WasKeyPressed(4)) {
      addToCheat(6);
    }

    if (GLLib.WasKeyPressed(13)) {
      addToCheat(7);
    }

    if (GLLib.WasKeyPressed(14) || GLLib.WasKeyPressed(2)) {
      addToCheat(8);
    }

    if (GLLib.WasKeyPressed(15)) {
      addToCheat(9);
    }


    // put it last as it validates the digits entered above
    if (GLLib.WasKeyPressed(16)) {
      checkCheatEntred();
      // Cleared after every confirm, whether or not the code matched, so each attempt starts from
      // an empty buffer.
      s_cheat = 0;
    }
  }

// Cheat system

  static void game_InitStateMachine() {
    game_iLastState = -1;
    game_iNextState = -1;

    game_bExitCurrentState = false;
    game_bEnterNextState = true;

    game_iStateFrameCounter = 0;
    game_iStateTime = 0;
  }

  static void game_SwitchState(final int stateID) {
    // Entering the game-over state with continues left also opens overlay message 231 on top of
    // it. The state change is still queued.
    if (stateID == 26 && s_continueNum > 0) {
      overlay_Message(231);
      game_bOverlay = true;
    }
    // Only queues the change. The exit and enter messages are sent later from game_Update, so if
    // this is called twice before then, the last state ID wins.
    game_iNextState = stateID;
    game_bExitCurrentState = true;
  }

  // Dispatches a message (0 enter, 1 update, 2 paint, 3 exit) to the current state
  void game_SendMessage(int message) throws Exception {
    switch (game_iCurrentState) {
      case 1:
        game_handleMessage_STATE_INIT(message);
        break;
      case 2:
        game_handleMessage_STATE_GAMELOFT_LOGO(message);
        break;
      case 3:
        game_handleMessage_STATE_SOUND_QUESTION(message);
        break;
      case 4:
        game_handleMessage_STATE_LOADING(message);
        break;
      case 6:
        game_handleMessage_STATE_MENU_MAIN(message);
        break;
      case 7:
        game_handleMessage_STATE_MENU_LEVEL(message);
        break;
      case 8:
        game_handleMessage_STATE_MENU_OPTIONS(message);
        break;
      case 9:
        game_handleMessage_STATE_MENU_SOUND(message);
        break;
      case 10:
        game_handleMessage_STATE_MENU_INGAME(message);
        break;
      case 11:
        game_handleMessage_STATE_MENU_INGAME_OPTIONS(message);
        break;
      case 12:
        game_handleMessage_STATE_MENU_INGAME_SOUND(message);
        break;
      case 14:
        game_handleMessage_STATE_ABOUT(message);
        break;
      case 19:
        game_handleMessage_STATE_SAMPLE_PHYS2(message);
        break;
      case 21:
        game_handleMessage_STATE_SHOOTING(message);
        break;
      case 23:
        game_handleMessage_STATE_SHOWSTATS(message);
        break;
      case 24:
        game_handleMessage_STATE_SHOWABILITIES(message);
        break;
      case 25:
        game_handleMessage_STATE_MENU_INGAME_HELP(message);
        break;
      case 26:
        game_handleMessage_STATE_GAMEOVER(message);
        break;
      default:
        GLLib.Dbg("State [" + game_iCurrentState + "] is undefined.");
        GLLib.Dbg("Please make sure to register any state");
        GLLib.Dbg("Going to Main Menu");
        break;
    }
  }

  // Functions
  void game_Update() throws Exception {
    // Update the current state
    if (game_bEnterNextState) {
      // The enter message goes out on the first update after a switch, and the frame counter and
      // timer restart from zero.
      game_bEnterNextState = false;
      game_iStateFrameCounter = 0;
      game_iStateTime = 0;
      game_SendMessage(0);
    }

    // While an overlay is up, the current state gets no update message. It is only repainted under
    // the overlay when redrawAll is set.
    if (game_bOverlay) {
      overlay_Update();
      if (redrawAll) {
        game_SendMessage(2);
        redrawAll = false;
        if (game_bOverlay) {
          overlay_Paint(g);
          overlay_PaintSoftkeys(g);
        }
      }

      // The overlay closed during this frame. Keys are cleared first so the press that closed it
      // does not reach the state's update.
      if (!game_bOverlay) {
        GLLib.ResetKey();
        game_SendMessage(1);
      }
    } else {
      game_SendMessage(1);

      // An update that opened an overlay skips this paint. The overlay is drawn through the branch
      // above from the next frame on.
      if (!game_bOverlay) {
        game_SendMessage(2);
        softkey_Paint(g);
      }
    }

    if (game_bExitCurrentState) {
      game_SendMessage(3);
      game_bExitCurrentState = false;
      game_bEnterNextState = true;

      // Leaving state 10 while s_debrief_showResult is set records 23 as the last state instead of
      // 10.
      game_iLastState = game_iCurrentState;
      //For Add Debrief System
      if (game_iCurrentState == 10 && s_debrief_showResult) {
        game_iLastState = 23;
      }

      game_iCurrentState = game_iNextState;

      game_iNextState = -1;
    }

    game_iStateFrameCounter++;
    game_iStateTime += GLLib.s_game_frameDT;

    s_sfx_played_time += GLLib.s_game_frameDT;
    updateCheat();

    GLLibPlayer.Snd_Update();
  }


  static String loading_sMessage = "";

  static void loading_Reset(final int loadType) {
    loading_bIsFinished = false;
    loading_bIsStarted = true;
    loading_iCurrentStep = 0;
    loading_iLoadingType = loadType;
    // A type not listed keeps the previous loading_iTotalSteps.
    switch (loading_iLoadingType) {
      case 0:
        loading_iTotalSteps = 6;
        break;
      case 3:
        loading_iTotalSteps = 83;
        break;
      case 4:
        loading_iTotalSteps = 18;
        break;
      case 5:
        loading_iTotalSteps = 1000;
        s_load_entities = LOAD_SHOOT_BLOCKS_TILEMAP;
        break;
      case 6:
        loading_iTotalSteps = 10;
        break;
    }
    loading_bShowProgressBar = true;
    loading_bClearFullScreen = true;
    loading_bShowPercentage = true;
  }

  static boolean loading_CheckComplete() {
    if (loading_bIsStarted && loading_bIsFinished) {
      // a load that targets the loading state chains into a second load
      if (loading_NextState == 4) {
        // loading_Reset below sets the started flag again and clears finished, so this returns
        // false until the chained load ends.
        loading_bIsStarted = false;
        loading_NextState = 19;
        loading_Type = 3;

        loading_Reset(loading_Type);
        return false;
      } else {
        game_SwitchState(loading_NextState);
        loading_bIsStarted = false;
        loading_NextState = -1;
        menu_Transition = 0;
        return true;
      }
    }
    return false;
  }

  void loading_Update() {

    if (loading_iLoadingType == 0) {
      // Runs one step per call, steps 0 to 5, matching the 6 total steps set for type 0. Steps 1
      // to 4 must stay in order, because the sprites and the char map are read from the pack
      // opened in step 1 and closed in step 4.
      switch (loading_iCurrentStep) {
        case 0:
          try {
            Text_LoadTextFromPack("/" + this.Text_GetLanguageAsString(curLanguage), 0);
          } catch (Exception ex) {
          }
          // Set even when the text load above failed, because that exception is ignored.
          s_mnTextLoaded = true;
          break;

        case 1:
          GLLib.Pack_Open("/" + 2);
          break;

        case 2:
          game_sprites[1] = game_LoadSprite(2, 0x7, true, false);
          game_sprites[2] = game_LoadSprite(1, 0x7, true, false);
          break;

        case 3: {
          final short[] charmap = (short[]) Pack_ReadArray(0);
          game_sprites[1].SetCharMap(charmap);
          game_sprites[2].SetCharMap(charmap);
          break;
        }

        case 4:
          Pack_Close();
          break;

        case 5: {
          Pack_Open("/" + 5);

          byte[] imageData = Pack_ReadData(0);
          game_images[0] = Image.createImage(imageData, 0, imageData.length);

          Pack_Close();
          break;
        }
      }
    } else if (loading_iLoadingType == 3) {
      load_test2_update(loading_iCurrentStep);
    } else if (loading_iLoadingType == 4) {
      unload_test2_update();
    } else if (loading_iLoadingType == 5) {
      load_shoot_update();

    } else if (loading_iLoadingType == 6) {
      unload_shoot_update();
    }

    if (!loading_bIsFinished) {
      loading_iCurrentStep++;
      if (loading_iCurrentStep >= loading_iTotalSteps) {
        loading_bIsFinished = true;
        // Finishing any load type turns Active Boss mode off.
        is_ActiveBossMode = false;
      }
    }
  }

  static ASprite game_LoadSprite(int dataID, int paletteMask, boolean buildCache, boolean freeCacheData) {
    return game_LoadSprite(dataID, paletteMask, 0, 0, buildCache, freeCacheData);
  }


  static ASprite game_LoadSprite(int dataID, int paletteMask, int alphaType, int alphaParam, boolean buildCache, boolean freeCacheData) {
    final ASprite sprite = new ASprite();

    final byte[] sprData = GLLib.Pack_ReadData(dataID);

    if (sprData != null && sprData.length != 0) {
      sprite.Load(sprData, 0);

      // apply the alpha mode to every palette selected in the mask
      int n = 0;
      // paletteMask must not be negative. With the sign bit set, the shifted value never reaches
      // zero. With mask 0x7, palettes 0, 1 and 2 are changed.
      while (paletteMask >> n != 0) {
        if ((paletteMask >> n & 0x1) != 0x0) {
          // alphaType 0 leaves the palettes as they are. 1 applies alphaParam, and 2 uses the last
          // palette as the alpha source.
          if (alphaType != 0) {
            if (alphaType == 1) {
              sprite.ModifyPaletteAlpha(n, alphaParam);
            } else if (alphaType == 2) {
              sprite.ModifyPaletteAlphaUsingLastPalette(n);
            }
          }
        }
        ++n;
      }
      return sprite;
    }
    // Missing or empty data gives null, so callers must check the result before using the sprite.
    return null;
  }

  static void spriteUnLoad(int spriteSlot) {
    game_sprites[spriteSlot] = null;
  }

  void game_LoadSoundSystem() {
    try {
      Pack_LoadMIME("/0");
      GLLibPlayer.Snd_Init(40);
      GLLibPlayer.Snd_SetMasterVolume(100);
      loadMenuSounds();
    } catch (Exception ex) {

    }

    GLLib.Dbg(loading_sMessage);
  }

// this is some software soft key
//start

  static int softkey_Left = -1;
  static int softkey_Right = -1;
  static boolean softkey_DrawBar = false;

  static void softkey_Init(final int leftText, final int rightText, final boolean drawBar) {
    // The arguments are stored crosswise: softkey_Left shows rightText, and softkey_Right shows
    // leftText.
    softkey_Left = rightText;
    softkey_Right = leftText;
    softkey_DrawBar = drawBar;
  }

  static void softkey_Paint(final Graphics g) {
    // Nothing is drawn until font sprite 2 is loaded. A key value of -1 hides that key.
    if (game_sprites[2] != null) {
      game_sprites[2].SetCurrentPalette(0);
      // -2 draws an arrow instead of a text
      final int n = -2;


      if (softkey_Left != -1) {
        if (softkey_Left == n) {
          GLLib.SetColor(0xFFFFFF);
          GLLib.FillTriangle((0), ((GLLib.GetScreenHeight()) - 10 + 1), (0 + 10), ((GLLib.GetScreenHeight()) - 10 + 1), (0 + 5), ((GLLib.GetScreenHeight() - 1)));
        } else {
          game_sprites[2].DrawString(g, GetString(softkey_Left), 3, GLLib.GetScreenHeight() - 0, Graphics.BOTTOM | Graphics.LEFT);
        }
      }

      if (softkey_Right != -1) {
        if (softkey_Right == n) {
          GLLib.SetColor(0xFFFFFF);
          GLLib.FillTriangle((GLLib.GetScreenWidth() - 10 + 1), ((GLLib.GetScreenHeight() - 10 + 1)), (GLLib.GetScreenWidth() - 1), (GLLib.GetScreenHeight() - 10 + 1), (GLLib.GetScreenWidth() - 5 + 1), (GLLib.GetScreenHeight() - 1));
        } else {
          // Right key ID 8 draws a frame from s_mnSkin instead of text, so s_mnSkin must be
          // loaded. It is hidden while an overlay or warning is shown.
          if (softkey_Right == 8) {

            if (!game_bOverlay && !s_needDrawWarning) {
              s_mnSkin.PaintFrame(g, 89, 240, 304, 0);
            }


          } else {

            game_sprites[2].DrawString(g, GetString(softkey_Right), GLLib.GetScreenWidth() - 3, GLLib.GetScreenHeight() - 0, Graphics.BOTTOM | Graphics.RIGHT);
          }
        }
      }

    }
  }
//end

  //Global Variables
  /**
     * Each menu keeps its last selection under its own id: 1 levels, 2 options, 3 sound, 4
     * in-game.
     */
  static int[] menu_LastIndex = new int[7];

  static int[] menu_ID;
  static int[] menu_Current = new int[20];

  static int menu_Generic;

  static int menu_Selection;
  static int menu_StartIndex;
  static int menu_NumItems;
  static int menu_MaxItemsShown;

	// Transition
	static int 		menu_Transition;

  static boolean menu_isSoundQuestion = true;


  static void menu_Init(final int menuId, final int[] items, final int maxShown) {
    cGame.menu_ID = items;
    cGame.menu_NumItems = items.length;
    // menu_Current has 20 slots, so items may hold at most 20 entries. menu_ID keeps the array
    // passed in.
    for (int i = 0; i < cGame.menu_NumItems; i++) {
      menu_Current[i] = cGame.menu_ID[i];
    }

    cGame.menu_Reset(menuId, maxShown);
  }

  static void menu_Reset(int menuId, final int maxShown) {
    menu_StartIndex = 0;
    menu_MaxItemsShown = maxShown;
    // menuId indexes menu_LastIndex, which has 7 slots. A negative ID always starts at the first
    // item.
    menu_Selection = ((menuId < 0) ? 0 : menu_LastIndex[menuId]);
    if (menu_Selection > menu_NumItems) {
      menu_Selection = 0;
    }

    // Scrolls so the restored selection is the last visible row. With maxShown 5 and selection 7,
    // the start is 3 and rows 3 to 7 show.
    if (menu_Selection > menu_MaxItemsShown - 1) {
      menu_StartIndex = menu_Selection - (menu_MaxItemsShown - 1);
    }
  }

  // moves the selection, skipping disabled items (high bit set)
  void menu_Update() {
    int key = WasAnyKeyPressed();
    if (key == 1 || key == 8) {
      // Loops until it lands on an item without the high bit, so at least one item must be
      // enabled. If none is, the loop never ends.
      do {
        --menu_Selection;

        if (menu_Selection < menu_StartIndex) {
          --menu_StartIndex;
        }
        // Wrapping from the top shows the last page: with 8 items and 5 shown, the start is 3.
        if (menu_Selection < 0) {
          menu_Selection = menu_NumItems - 1;
          menu_StartIndex = Math_Max(0, menu_NumItems - menu_MaxItemsShown);
        }
      } while ((menu_Current[menu_Selection] & Integer.MIN_VALUE) == Integer.MIN_VALUE);

      redrawAll = true;
    }

    if (key == 2 || key == 14) {
      do {
        ++menu_Selection;

        if (menu_Selection > menu_StartIndex +
            menu_MaxItemsShown - 1) {
          ++menu_StartIndex;
        }
        if (menu_Selection >= menu_NumItems) {
          menu_Selection = 0;
          menu_StartIndex = 0;
        }
      } while ((menu_Current[menu_Selection] & Integer.MIN_VALUE) == Integer.MIN_VALUE);
      redrawAll = true;
    }
  }

  static boolean menu_WindowUpdate(final boolean changeState) {
    // A pending transition with an idle counter is turned into a close, so it is handled in this
    // same call.
    if (cGame.menu_Transition != 0 && cGame.m_genericCounter == 0) {
      cGame.m_genericCounter = -1;
    }
    // A positive counter opens the window fully at once (timer 300) and returns true.
    if (cGame.m_genericCounter > 0) {
      cGame.redrawAll = true;
      cGame.m_genericTimer = 300L;
      cGame.m_genericCounter = 0;

      return true;
    } else {
      if (cGame.m_genericCounter < 0) {
        cGame.redrawAll = true;
        cGame.m_genericTimer = 0L;
        cGame.m_genericCounter = 0;

        // When changeState is false, the pending transition is dropped without acting on it.
        if (changeState) {
          if (cGame.menu_Transition == 4) {
            game_SwitchState(loading_NextState);
          } else {
            if (cGame.menu_Transition == 1) {
              game_SwitchState(4);
            } else if (cGame.menu_Transition == 2) {
              // Transitions 2 and 3 set the counter to 1, so the next call reopens the window.
              game_bOverlay = true;
              cGame.m_genericCounter = 1;
            } else if (cGame.menu_Transition == 3) {
              game_bOverlay = false;
              cGame.m_genericCounter = 1;
            }
          }
        }
        cGame.menu_Transition = 0;
        return true;
      }
    }
    return false;
  }

  static void menu_WindowPaint(final Graphics g, final int windowColor, final int borderColor) {
    // the window opens horizontally from the centre as the timer grows
    final int size = (int) (GetScreenWidth() * cGame.m_genericTimer / 300L);

    // Width grows with the timer. On a 240-pixel screen, timer 150 gives a 120-pixel clip starting
    // at x 60. The clip stays set after this returns.
    cGame.SetClip((GetScreenWidth() - size) >> 1, 0, size, GetScreenHeight());

    cGame.window_SetColor(windowColor);
    cGame.window_Draw((10), ((40)), (220), (244));
    cGame.window_Draw((10), (10), (220), 20);

    cGame.SetColor(borderColor);
    cGame.DrawRect((10), ((40)), (220), (244));
    cGame.DrawRect((10), (10), (220), 20);
  }

  static void menu_Paint(final Graphics graphics, int y) {
    // Moves y up by 21 per extra visible row. With 3 rows and y 200, the rows are drawn at 158,
    // 201 and 244.
    y = y - (cGame.Math_Min(cGame.menu_NumItems, cGame.menu_MaxItemsShown) - 1) * 21;
    for (int n = Math_Min(cGame.menu_NumItems, cGame.menu_MaxItemsShown), i = 0; i < n; ++i) {

      final int index = (cGame.menu_StartIndex + i) % cGame.menu_NumItems;
      if (index >= 0) {
        // The mask drops the top four flag bits, so 0x800000C4 shows string 196. Without menu_ID,
        // the generic label plus the row number is used.
        final String text = (cGame.menu_ID != null) ? cGame.GetString(cGame.menu_Current[index] & 0xFFFFFFF) : (cGame.GetString(cGame.menu_Generic) + " " + (index + 1));

        cGame.game_sprites[2].UpdateStringSize(text.toUpperCase());

        ASprite.GetCurrentStringWidth();
        final int textHeight = ASprite.GetCurrentStringHeight();

        // This check comes before the selection check, so a disabled item is never highlighted.
        if ((cGame.menu_Current[index] & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
          // disabled item
          cGame.game_sprites[2].SetCurrentPalette(2);
        } else if (i + cGame.menu_StartIndex == cGame.menu_Selection) {
          cGame.game_sprites[2].SetCurrentPalette(5);
          cGame.SetColor(0x222222);
          cGame.FillRect(11, y - (textHeight >> 1), 219, textHeight);
        } else {
          cGame.game_sprites[2].SetCurrentPalette(0);
        }
        cGame.game_sprites[2].DrawString(graphics, text.toUpperCase(), cGame.GetScreenWidth() >> 1, y, Graphics.VCENTER | Graphics.HCENTER);
      }

      y += 43;
    }

    y += -43;
  }


  // entries with the high bit set are locked
  static final int[] MENU_MAIN_DEF = new int[]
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
  static final int[] MENU_MAIN_BUTTONS_DEF = new int[]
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
  /**
   * The entry with the high bit set is shown disabled and skipped by menu_Update.
   */
  static final int[] MENU_INGAME_DEF = new int[]
      {
          208,
          0x800000F7,
          212,
          213,
          214,
          215,
      };


	/**
   * Not final because unlockAllLevels clears the high bits of these entries at run time.
   */
	/**
     * Entries with 0x80000000 set carry flags in the high bits. The item id is the low 28 bits.
     */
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
	static final int MENU_SOUND_ON_OFF[] = { 18, 19 }; // Key values for sound on/off text
	static final int MENU_AUTOSHOOT_ON_OFF[] = { 18, 19 }; // Key values for autoshoot on/off text
	static final int MENU_VIBRATION_ON_OFF[] = { 18, 19 }; // Key values for vibration on/off text

  static final int[] INGAME_SOUND_ON_OFF = new int[]
      {
          19,
          20
      };

  static final int[] INGAME_AUTOSHOOT_ON_OFF = new int[]
      {
          19,
          20
      };

  static final int[] INGAME_VIBRATION_ON_OFF = new int[]
      {
          19,
          20
      };

	/**
	 * These three arrays share content, so the code tells them apart only by reference with ==.
	 * Merging them would break difficulty detection.
	 */
	static final int MENU_EASY_DEF[] = { 78 };

  static final int[] MENU_NORMAL_DEF = new int[]
      {
          78,
      };
  static final int[] MENU_HARD_DEF = new int[]
      {
          78,
      };

	
	static int s_soundCurrentId = -1;
	
	static boolean s_isNeedResume; //Determines whether resuming sound is needed.

	/**
	 * Per-level best times in seconds, compared against s_playTime / 1000. The list has one entry
	 * per level 0..10.
	 */
	static int[] s_playTimeRecord = {
	        90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100
	};
	//This array is to recored each stage's bonus. The first index of the array 
	//remarks the type of the difficulty(Easy, Normal, Difficult), and the second index 
	//of the array remarks the stages of the entire game.
	/**
     * Indexed [s_Difficulty][s_currentLevel], so these must stay within 0..2 and 0..10.
     */
	static int[][] s_Level_bonus_Array = new int[3][11];

	static int                  s_LeftNumberOfWoodsprites = 0;	//记录当前存活的人数 (不同关卡内有传递）

    //
	// variable for Ability
	public static int s_Difficulty=0;
	public static boolean s_fxEnableVibration = true;
    	
        static int                  s_totalNumberOfWoodsprites;	//记录该游戏内总共出现的人数

	static boolean s_hasRms;
	
	static String m_genericStringBuffer;
	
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
		// Only MENU_DESCS_DEF.length (7) of the 11 play-time records are stored: those of levels
		// 1..7 (the arrays are indexed by level); the rest keep their initial values across runs.
		for(int i=0; i<MENU_DESCS_DEF.length; ++i){
			Mem_SetInt(data, 35+(i<<2), s_playTimeRecord[i + 1]);		
		}
		
		// Only levels 1..7 of each difficulty are stored, although each row holds 11.
		for(int i=0; i<3; ++i){
			for(int j=0; j<7; ++j){
				Mem_SetInt(data, (RMS.LEVEL_BONUS+((i*7+j)<<2)), s_Level_bonus_Array[i][j + 1]);
				if(s_Level_bonus_Array[i][j + 1] !=0){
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
			s_playTimeRecord[i + 1] = Mem_GetInt(data, 35+(i<<2));			
		}
		
		for(int i=0; i<3; ++i){
			for(int j=0; j<7; ++j){
				s_Level_bonus_Array[i][j + 1] = Mem_GetInt(data, (RMS.LEVEL_BONUS+((i*7+j)<<2)));
				if(s_Level_bonus_Array[i][j + 1] !=0){
					s_hasRms = true;
				}
			}
		}
	}
    public static boolean s_isArachnoidMode=false;

	static int s_currentLevel=0;

    // CONST

	static boolean s_isAllReset;
	boolean useStandardTextInsteadOfFont = false;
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
  // ********************************************************************
  // game globals
  // ********************************************************************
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

	//max items for menu
	private final int TOTAL_MENU_ITEMS	= 2;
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
	/**** Camera ****/
	// Position
	static cEntity s_cameraEntity;
		static ASprite s_cameraSprite;

	/**
	 * Position, target and max are fixed point. Data scrolling and modes 13/14 write the position
	 * directly.
	 */
	static int s_cameraPosX				= 0;
	static int s_cameraPosY				= 0;

		static int s_cameraTargetX;
		static int s_cameraTargetY;

		static int s_cameraVX;
		static int s_cameraVY;

		
		static int s_cameraMaxX;
		static int s_cameraMaxY;
	// SnapMode
	static int s_cameraSnapModeX;
		static int s_cameraSnapModeY;
		static int s_cameraSnapDelay;
		static int s_cameraBoxIdx;
	// Box
	static int[] s_cameraBox;

		static int s_cameraSnapModeXSave;
		static int s_cameraSnapModeYSave;
		static int s_cameraBoxIdxSave;
		static int s_cameraSnapDelaySave;

		static short s_cameraData[];
		static int s_cameraDataIndex;
	// DataCamera
	static int s_cameraDataOriginX; // Information data for the camera with data
		static int s_cameraDataOriginY;
    static int s_cameraDataScrollTypeX = 0;
    static int s_cameraDataScrollTypeY = 0;
	// ScrollSpeed
	static int s_cameraDataScrollSpeedX;
		static int s_cameraDataScrollSpeedY;
	// BoxActivate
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
		
		/**** Hint buttons ****/
		public static GLLibPlayer[] s_hintButtonPlayers;
	// x, y and text index for each hint button
	public static int[] s_hintButtonInfos;
	// one bit per hint button that follows the player
	public static int s_hintButtonMask;
	static short[]	s_rpRopes;
	static int[]	s_rpNodes;
	static short[]	s_rpGrid;

    /*
    Approach
    	For limiting the zone of the ground
    		_limitData is format: rX0,rY0,width,height (rX0,rY0 is the start point of rect)
     */

    /*===============================
    Level Limit Utils
    ===============================*/
    /**** Debug limits ****/
    static int s_limitRx0;
	static int		s_limitRy0;
	static int		s_limitRx1;
	static int		s_limitRy1;
	
	public static boolean s_isCameraLock = false ;
	static int		s_typeLevel;
    /**
     * Multiplying before dividing keeps the 9/5 ratio from truncating to 1. A default speed of 100
     * gives 180.
     */
    static final int SHOOT_DASH_SCROLL_SPEED = cGame.SHOOT_DEFAULT_SCROLL_SPEED * 9 / 5;

	static int		s_scrollingSpeed;
	static int		s_block_H;	
	static int		s_bgBlock_H;
	static int		s_LevelLayer_offset_y;
	static int		s_ParallaxLayer_offset_y;	
	
	static void updateCamera() 
	{
		// A mode change is applied on one frame, and movement resumes on the next. The layer
		// cameras are still set on the changing frame.
		if(s_cameraNextMode != -1)
		{
			s_cameraMode = s_cameraNextMode;
			s_cameraNextMode = -1;
		}
		else
		{
			switch(s_cameraMode)
			{
			case -1:
				{
				  // Free camera moves 256 px per second, with frame time in ms. A 50 ms frame
				  // moves 12.8 px.
				  if(GLLib.IsKeyDown(4))
					  s_cameraPosX += Math_IntToFixedPoint(256) * s_game_frameDT / 1000;
				  else if(GLLib.IsKeyDown(3))
					  s_cameraPosX -= Math_IntToFixedPoint(256) * s_game_frameDT / 1000;
				  
				  if(GLLib.IsKeyDown(1))
					  s_cameraPosY -= Math_IntToFixedPoint(256) * s_game_frameDT / 1000;
				  else if(GLLib.IsKeyDown(2))
					  s_cameraPosY += Math_IntToFixedPoint(256) * s_game_frameDT / 1000;
				}
				break;

			case 0:
				cGame.updateFollowCamera();
				break;

			case 3://SHOOT_CAMERA
				{
					if (!cEntity.s_isSuperPowerModeActive)
					{
						// The shoot camera scrolls upward, toward Y=0. Dashing adds 9/5 of the
						// default speed on top of the normal scroll.
						s_cameraPosY -= cGame.s_scrollingSpeed * cGame.s_game_frameDT / 1000;
						if ((cGame.s_game_player.playerShootIsDashing()))
							s_cameraPosY -= cGame.SHOOT_DASH_SCROLL_SPEED * cGame.s_game_frameDT / 1000;
							
						if (GLLib.WasKeyPressed(1))
								s_cameraPosY -=	Math_IntToFixedPoint(cGame.s_block_H);
						else if (GLLib.WasKeyPressed(2))
							s_cameraPosY +=	Math_IntToFixedPoint(cGame.s_block_H);

						//clamp the camera at the top of the layer
						if (s_cameraPosY < 0)
							s_cameraPosY = 0;

						if (s_currentLevel == 6)
						{
							// The parallax layer moves at half the scroll rate (/2000) and wraps
							// at bgBlock_H. The level layer offset advances only after the camera
							// has reached the top.
							s_ParallaxLayer_offset_y += Math_FixedPointToInt(cGame.s_scrollingSpeed * cGame.s_game_frameDT / 2000);
							if ((s_ParallaxLayer_offset_y >= cGame.s_bgBlock_H))
								s_ParallaxLayer_offset_y = 0;
							if (s_cameraPosY == 0)
							{
								s_LevelLayer_offset_y += Math_FixedPointToInt(cGame.s_scrollingSpeed * cGame.s_game_frameDT / 1000);
								if ((s_LevelLayer_offset_y >= cGame.s_block_H))
									s_LevelLayer_offset_y = 0;
							}
						}
					}
				}
				break;
			}
		}

		GLLibPlayer.Tileset_SetCamera(3, Math_FixedPointToInt(s_cameraPosX), Math_FixedPointToInt(s_cameraPosY));
		if (s_typeLevel == 1) {
			if (s_currentLevel == 6)
			{
				// The Y value here lies in (0, bgBlock_H].
				GLLibPlayer.Tileset_SetCamera(1, Math_FixedPointToInt(s_cameraPosX), (cGame.s_bgBlock_H - s_ParallaxLayer_offset_y));
			}
			else
			{
				setNormalParallaxPosition(1, GLLibPlayer.Tileset_GetLayerWidth(1) - GetScreenWidth(), GLLibPlayer.Tileset_GetLayerHeight(1) / 2);
			}
			setNormalParallaxPosition(3, GLLibPlayer.Tileset_GetLayerWidth(3) - GetScreenWidth(), GLLibPlayer.Tileset_GetLayerHeight(3) - GetScreenHeight());
			// Layer 3 is set again after its parallax call, so its final camera is the camera
			// position.
			GLLibPlayer.Tileset_SetCamera(3, Math_FixedPointToInt(s_cameraPosX), Math_FixedPointToInt(s_cameraPosY));
		}
		else
		{
			setNormalParallaxPosition(0);
			setNormalParallaxPosition(1);
			setNormalParallaxPosition(2);
		}

	}

	/**
	 * This jumps straight to the target without easing, then clamps to layer 3's size.
	 */
	static void resetCameraPosition() 
	{
		if(s_cameraMode == 0) {
			updateFollowCamera();
		}

		s_cameraPosX = s_cameraTargetX;
		s_cameraPosY = s_cameraTargetY;

		int w = GLLibPlayer.Tileset_GetLayerWidth(3);
		int h = GLLibPlayer.Tileset_GetLayerHeight(3);

		s_cameraPosX = s_cameraPosX < 0 ? 0 : s_cameraPosX > Math_IntToFixedPoint(w - GetScreenWidth()) ? Math_IntToFixedPoint(w - GetScreenWidth()) : s_cameraPosX;
		s_cameraPosY = s_cameraPosY < 0 ? 0 : s_cameraPosY > Math_IntToFixedPoint(h - GetScreenHeight()) ? Math_IntToFixedPoint(h - GetScreenHeight()) : s_cameraPosY;
	}

	/**
	 * This is true only with a living target that has flag 5 set, and only when neither axis
	 * auto-scrolls.
	 */
	static boolean inCombatMode() 
	{
		if(s_cameraEntity == null
			) {
			return false;
		}
		if(cEntity.s_targetEntity == null ||
		  !cEntity.s_targetEntity.testFlag(5) ||
		  cEntity.s_targetEntity.m_hp <= 0) {
			return false;
		}
		if(s_cameraDataScrollTypeX == 0 && s_cameraDataScrollTypeY == 0) {
			return true;
		}
		return false;
	}

	/**
	 * x and y are the fixed-point camera top-left. s_cameraBox holds pixel x, y, w, h offsets, and
	 * must be non-null whenever s_cameraEntity is set.
	 */
	static boolean isEntityInCameraBox(int x, int y) 
	{
		if (s_cameraEntity == null)
			return false;

		int rX0 = x + Math_IntToFixedPoint(s_cameraBox[0]);
		int rY0 = y + Math_IntToFixedPoint(s_cameraBox[1]);
		int rX1 = x + Math_IntToFixedPoint(s_cameraBox[0] + s_cameraBox[2]);
		int rY1 = y + Math_IntToFixedPoint(s_cameraBox[1] + s_cameraBox[3]);

		return comRectIntersectRect(s_cameraEntity.m_rX0, s_cameraEntity.m_rY0, (s_cameraEntity.m_rX1 - s_cameraEntity.m_rX0), (s_cameraEntity.m_rY1 - s_cameraEntity.m_rY0), Math_FixedPointToInt(rX0), Math_FixedPointToInt(rY0), Math_FixedPointToInt(rX1) - Math_FixedPointToInt(rX0), Math_FixedPointToInt(rY1) - Math_FixedPointToInt(rY0));
	}

	static void updateFollowCamera() 
	{
		boolean	 combatMode	 = cGame.inCombatMode();

		// Unless the camera is locked, snap modes 9..14 are reset to X=2, Y=1 before each follow
		// update.
		if(!s_isCameraLock && (( s_cameraSnapModeX >= 9  && s_cameraSnapModeX <= 14 )||( s_cameraSnapModeY >= 9  && s_cameraSnapModeY <= 14 )))
		{
			
			s_cameraSnapModeX  = 2;
			s_cameraSnapModeY  = 1;
		}
			
		// The camera first moves by the entity's displacement this frame, before snap and easing
		// adjust it.
		if((s_cameraDataScrollTypeX == 0 || s_cameraDataBox != -1 ||( s_cameraDataScrollTypeX >= 9  && s_cameraDataScrollTypeX <= 14 ) ) && (s_cameraSnapModeX != 0 || combatMode)) {
			s_cameraPosX += cGame.s_cameraEntity.m_x - cGame.s_cameraEntity.m_prevX;
		}

		UpdateFollowCameraSnapModeX();

		if((s_cameraDataScrollTypeY == 0 || s_cameraDataBox != -1 ||( s_cameraDataScrollTypeY >= 9  && s_cameraDataScrollTypeY <= 14 )) && (s_cameraSnapModeY != 0)) {
			s_cameraPosY += cGame.s_cameraEntity.m_y - cGame.s_cameraEntity.m_prevY;
		}

		UpdateFollowCameraSnapModeY();
		// Mode 9 keeps the camera from going left of originX. Mode 10 keeps it from going right of
		// originX-240. The target puts the entity at the box's left edge when m_direction is 0,
		// and at the right edge otherwise.
		if(s_cameraSnapModeX == 9) 
		{
			if(s_cameraPosX >= Math_IntToFixedPoint(s_cameraDataOriginX)) 
			{
				if(s_cameraPosX != Math_IntToFixedPoint(s_cameraDataOriginX) || cGame.s_cameraEntity.m_direction != 1) 
				{
					// m_direction == 0 -> left
					if(cGame.s_cameraEntity.m_direction == 0) {
						s_cameraTargetX = cGame.s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[0]);
					} else {
						s_cameraTargetX = cGame.s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[0] + s_cameraBox[2]);
					}
					if(s_cameraTargetX < Math_IntToFixedPoint(s_cameraDataOriginX)) {
						s_cameraTargetX = Math_IntToFixedPoint(s_cameraDataOriginX);
					}
				} else 
				{
					s_cameraPosX    = Math_IntToFixedPoint(s_cameraDataOriginX);
					s_cameraTargetX = s_cameraPosX;
				}
			} else 
			{
				s_cameraPosX    = Math_IntToFixedPoint(s_cameraDataOriginX);
				s_cameraTargetX = s_cameraPosX;
			}
		} else if(s_cameraSnapModeX == 10) 
		{
			if(s_cameraPosX <= Math_IntToFixedPoint(s_cameraDataOriginX - 240)) {
				if(s_cameraPosX != Math_IntToFixedPoint(s_cameraDataOriginX - 240) || cGame.s_cameraEntity.m_direction != 0) {
					// m_direction == 0 -> left
					if(cGame.s_cameraEntity.m_direction == 0) {
						s_cameraTargetX = cGame.s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[0]);
					} else {
						s_cameraTargetX = cGame.s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[0] + s_cameraBox[2]);
					}
					if(s_cameraTargetX > Math_IntToFixedPoint(s_cameraDataOriginX - 240)) {
						s_cameraTargetX = Math_IntToFixedPoint(s_cameraDataOriginX - 240);
					}
				} else {
					s_cameraPosX    = Math_IntToFixedPoint(s_cameraDataOriginX - 240);
					s_cameraTargetX = s_cameraPosX;
				}
			} else {
				s_cameraPosX    = Math_IntToFixedPoint(s_cameraDataOriginX - 240);
				s_cameraTargetX = s_cameraPosX;
			}
		}

		// Mode 11 stops the camera above originY, and mode 12 stops it below originY-304. Between
		// those limits the camera tracks the entity's vertical movement directly.
		if(s_cameraSnapModeY == 11) 
		{
			if(s_cameraPosY <= Math_IntToFixedPoint(s_cameraDataOriginY)) 
			{
				s_cameraPosY    = Math_IntToFixedPoint(s_cameraDataOriginY);
				s_cameraTargetY = s_cameraPosY;
			} else 
			{
				s_cameraPosY += cGame.s_cameraEntity.m_y - cGame.s_cameraEntity.m_prevY;
				s_cameraTargetY = s_cameraPosY;
			}
		} else if(s_cameraSnapModeY == 12) 
		{
			if(s_cameraPosY >= Math_IntToFixedPoint(s_cameraDataOriginY - 304)) 
			{
				s_cameraPosY    = Math_IntToFixedPoint(s_cameraDataOriginY - 304);
				s_cameraTargetY = s_cameraPosY;
			} else 
			{
				s_cameraPosY += cGame.s_cameraEntity.m_y - cGame.s_cameraEntity.m_prevY;
				s_cameraTargetY = s_cameraPosY;
			}
		}

		if(combatMode) 
		{
			// When both x values are equal, the target is taken as left and the camera entity as
			// right.
			cEntity e_l = (cGame.s_cameraEntity.m_x < cEntity.s_targetEntity.m_x) ? cGame.s_cameraEntity : cEntity.s_targetEntity;
			cEntity e_r = (cGame.s_cameraEntity.m_x >= cEntity.s_targetEntity.m_x) ? cGame.s_cameraEntity : cEntity.s_targetEntity;

			int x1 = Math_IntToFixedPoint(e_l.m_rX1);
			int x2 = Math_IntToFixedPoint(e_r.m_rX0);
			int dist = x2 - x1;
			// This centres the screen on the gap between the two entities. For example, with
			// x1=100, x2=300 and a 240-wide screen, 200-120 gives 80 px.
			int target_x = (x1) + (dist / 2) - Math_IntToFixedPoint(GetScreenWidth() / 2);

			// The combat target is used only if the camera entity would stay inside the camera box
			// there, and not in states 0 or 5.
			boolean target_combat = isEntityInCameraBox(target_x, s_cameraTargetY);

			if(target_combat) 
			{
				if(cGame.s_cameraEntity.m_iCurrentState != 0 &&
				   cGame.s_cameraEntity.m_iCurrentState != 5) 
				{
					s_cameraTargetX = target_x;
				}
			}
		}

		int delta_x = (s_cameraTargetX - s_cameraPosX);
		int delta_y = (s_cameraTargetY - s_cameraPosY);

		// Camera speed is a fixed-point amount per millisecond, scaled from the remaining
		// distance. With the cheat pair set it equals the whole distance, so the camera reaches
		// its target in one frame. State 48 moves twice as fast as a moving entity (divisor 400),
		// and an idle entity uses divisor 700. For example, a 7000 gap while idle gives 10 per ms,
		// or 500 over a 50 ms frame.
		if (s_passPHY&&s_Enable_in_cheat) {
			s_cameraVX = Math_Abs(delta_x);
			s_cameraVY = Math_Abs(delta_y);
		} else if(s_game_player.m_iCurrentState == 48) 
		{
			s_cameraVX = (Math_Abs(delta_x) / 400) * 2;
			s_cameraVY = (Math_Abs(delta_y) / 400) * 2;
		} else if(cGame.s_cameraEntity.m_vx != 0) {
			s_cameraVX = Math_Abs(delta_x) / 400;
			s_cameraVY = Math_Abs(delta_y) / 400;
		} else
		{
			s_cameraVX = Math_Abs(delta_x) / 700;
			s_cameraVY = Math_Abs(delta_y) / 700;
		}

		// The minimum of 10 is applied to the magnitude before the sign, so even a tiny gap moves
		// at least 10 per ms.
		s_cameraVX = Math_Max(10, s_cameraVX) * (delta_x < 0 ? -1 : 1);
		s_cameraVY = Math_Max(10, s_cameraVY) * (delta_y < 0 ? -1 : 1);

		if((s_cameraDataBox != -1 || s_cameraDataScrollTypeX != 1 || s_cameraDataScrollSpeedX == 0) && s_cameraPosX != s_cameraTargetX) 
		{
			int dx = s_cameraVX * s_game_frameDT;
			// If this frame's step would reach or pass the target, snap to it instead, so the
			// camera never overshoots and oscillates.
			if(((s_cameraTargetX - s_cameraPosX) < 0 ? -(s_cameraTargetX - s_cameraPosX) : (s_cameraTargetX - s_cameraPosX)) <= (dx < 0 ? -dx : dx)) 
			{
				s_cameraPosX = s_cameraTargetX;
			} else {
				s_cameraPosX += dx;
			}
		}

		if((s_cameraDataBox != -1 || s_cameraDataScrollTypeY != 1 || s_cameraDataScrollSpeedY == 0) && s_cameraPosY != s_cameraTargetY) 
		{
			int dy = s_cameraVY * s_game_frameDT;
			if(((s_cameraTargetY - s_cameraPosY) < 0 ? -(s_cameraTargetY - s_cameraPosY) : (s_cameraTargetY - s_cameraPosY)) <= (dy < 0 ? -dy : dy)) {
				s_cameraPosY = s_cameraTargetY;
			} else {
				s_cameraPosY += dy;
			}
		}

		int w = GLLibPlayer.Tileset_GetLayerWidth(3);
		int h = GLLibPlayer.Tileset_GetLayerHeight(3);

		s_cameraPosX = s_cameraPosX < 0 ? 0 : s_cameraPosX > Math_IntToFixedPoint(w - GetScreenWidth()) ? Math_IntToFixedPoint(w - GetScreenWidth()) : s_cameraPosX;
		s_cameraPosY = s_cameraPosY < 0 ? 0 : s_cameraPosY > Math_IntToFixedPoint(h - GetScreenHeight()) ? Math_IntToFixedPoint(h - GetScreenHeight()) : s_cameraPosY;

		// The limit rect is applied after the layer clamp, so it wins. It is used only when both
		// limitRx0 and limitRy0 are not -1.
		if (s_limitRx0 != -1 && s_limitRy0 != -1) 
		{
			s_cameraPosX = s_cameraPosX < Math_IntToFixedPoint(s_limitRx0) ? Math_IntToFixedPoint(s_limitRx0) : s_cameraPosX > Math_IntToFixedPoint(s_limitRx1 - GetScreenWidth()) ? Math_IntToFixedPoint(s_limitRx1 - GetScreenWidth()) : s_cameraPosX;
			s_cameraPosY = s_cameraPosY < Math_IntToFixedPoint(s_limitRy0) ? Math_IntToFixedPoint(s_limitRy0) : s_cameraPosY > Math_IntToFixedPoint(s_limitRy1 - GetScreenHeight()) ? Math_IntToFixedPoint(s_limitRy1 - GetScreenHeight()) : s_cameraPosY;
		}

		// This runs only for auto-scrolling with no camera box. A player left behind the scroll
		// edge is switched to state 4, and all scroll data is cleared so this fires only once.
		if (s_cameraDataBox == -1 && (s_cameraDataScrollTypeX == 1 && s_cameraDataScrollSpeedX != 0 || s_cameraDataScrollTypeY == 1 && s_cameraDataScrollSpeedY != 0)) 
		{
			// The frame rect must be refreshed before m_rX0..m_rY1 are compared with the screen
			// edges below.
			cEntity.updateFrameRect(s_game_player);

			int cam_rX0 = Math_FixedPointToInt(s_cameraPosX);
			int cam_rY0 = Math_FixedPointToInt(s_cameraPosY);
			int cam_rX1 = Math_FixedPointToInt(s_cameraPosX) + GetScreenWidth();
			int cam_rY1 = Math_FixedPointToInt(s_cameraPosY) + GetScreenHeight();

			boolean on_rope = false;
			boolean off_screen = false;

			int rope_x = 0, rope_y = 0;

			if (s_game_player.m_rpNode != -1 && s_game_player.m_iCurrentState == 0x13) 
			{
				// The rope's head node holds a fixed-point position, and the grid cell adds a
				// pixel offset. The sum is converted back to pixels.
				int rope = s_rpNodes[s_game_player.m_rpNode + 0];
				int head = s_rpRopes[rope + 10];
				rope_x = s_rpNodes[head + 4];
				rope_y = s_rpNodes[head + 5];
				int cell = s_rpRopes[rope + 0];
				rope_x += Math_IntToFixedPoint(s_rpGrid[cell + 0]);
				rope_y += Math_IntToFixedPoint(s_rpGrid[cell + 1]);
				rope_x = Math_FixedPointToInt(rope_x);
				rope_y = Math_FixedPointToInt(rope_y);
				on_rope = true;
			}

			if (s_cameraDataScrollTypeX == 1 && s_cameraDataBox == -1) {
				if (s_cameraDataScrollSpeedX > 0) {
					// While on a rope, the player counts as off screen only when both the rope
					// point and the player's rect are past the edge. Y checks ignore the rope.
					if (on_rope && rope_x < cam_rX0 && s_game_player.m_rX1 < cam_rX0 || !on_rope && s_game_player.m_rX1 < cam_rX0)	
						off_screen = true;					
				}
				if (s_cameraDataScrollSpeedX < 0) {
					if (on_rope && rope_x > cam_rX1 && s_game_player.m_rX0 > cam_rX1 || !on_rope && s_game_player.m_rX0 > cam_rX1)
						off_screen = true;
				}
			}
			if (s_cameraDataScrollTypeY == 1 && s_cameraDataBox == -1) {
				if (s_cameraDataScrollSpeedY > 0 && s_game_player.m_rY1 < cam_rY0)
					off_screen = true;				
				if (s_cameraDataScrollSpeedY < 0 && s_game_player.m_rY0 > cam_rY1)
					off_screen = true;				
			}

			if (off_screen && s_game_player.m_iCurrentState != 0x4) 
			{
				s_game_player.switchState(4);

				s_cameraDataScrollTypeX = 0;
				s_cameraDataScrollTypeY = 0;

				s_cameraDataScrollSpeedX = 0;
				s_cameraDataScrollSpeedY = 0;

				s_cameraDataBox = -1;
			}
		}
	}

	public static ASprite[] s_test2_sprites;

    public static boolean s_isCinematicRunning=false;
	
	
	//--------------------------
	/**
	 * Update the Camera X according to the snap mode
	 * This function must be used for camera with scroll type "Follow"
	 */
	static void UpdateFollowCameraSnapModeX() {
		// Scrolling camera driven by data, used only when no camera box is active
		if(s_cameraDataScrollTypeX == 1 && s_cameraDataBox == -1) {
			// Automatic scrolling around a point of origin
			if(s_cameraDataScrollSpeedX != 0) {
				// This moves the position itself, not the target. Speed is scaled per 1000 units
				// of frame time, and multiplying before dividing keeps the fraction: speed 300
				// with a frame time of 50 gives 15.
				s_cameraPosX += (s_cameraDataScrollSpeedX*GLLib.s_game_frameDT)/1000;
			} else {
				// Fixed scroll on a data point
				s_cameraTargetX = Math_IntToFixedPoint(s_cameraDataOriginX) - Math_IntToFixedPoint(GetScreenWidth()/2);
			}
		} else if(s_cameraSnapModeX == 7 || s_cameraSnapModeX == 8) {
			// Box indexes 0..3 are used as left, top, width, height. Mode 8 places the entity on
			// the box's right edge and mode 7 on its left edge.
			if(s_cameraSnapModeX == 8) {
				// Camera snap on the right side of the entity
				s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ] + s_cameraBox[ 2 ]);
			} else {
				// Camera snap on the left side of the entity
				s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ]);
			}
		} else if(s_cameraSnapModeX == 3) {
			// Only the integer part of the velocity counts, so a speed under one whole unit is
			// treated as standing still and the camera recentres.
			if(Math_FixedPointToInt(s_cameraEntity.m_vx) == 0) {
				s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ] + s_cameraBox[ 2 ]/2);
			} else {
				int dir = (s_cameraEntity.m_vx<0) ? -1 : 1;
				if(dir>0) {
					s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ]);
				} else {
					s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ] + s_cameraBox[ 2 ]);
				}
			}
		} else if(s_cameraSnapModeX == 2) {
			// While the entity stands still the target is left unchanged, so the camera keeps its
			// last side.
			if(Math_FixedPointToInt(s_cameraEntity.m_vx) != 0) {
				int dir = (s_cameraEntity.m_vx<0) ? -1 : 1;
				if(dir>0) {
					s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ]);
				} else {
					s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ] + s_cameraBox[ 2 ]);
				}
			}
		} else if(s_cameraSnapModeX == 4) {
			// This mirrors mode 2: moving right puts the entity at the box's right edge and moving
			// left at its left edge.
			if(Math_FixedPointToInt(s_cameraEntity.m_vx) != 0) {
				int dir = (s_cameraEntity.m_vx<0) ? -1 : 1;
				if(dir>0) {
					s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ] + s_cameraBox[ 2 ]);
				} else {
					s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ]);
				}
			}
		} else if(s_cameraSnapModeX == 1) {
			// Camera on just in the center of the Entity
			s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ] + s_cameraBox[ 2 ]/2);
			// For type 7 in state 19 on a vertical rope, the horizontal target comes from the rope
			// instead of the entity's x.
			if(s_cameraEntity.m_type == 7 && s_cameraEntity.m_iCurrentState == 19 && s_cameraEntity.isEntityOnAVerticalRope()){
				s_cameraTargetX = s_cameraEntity.GetCameraVerticalRopeTargetX() - Math_IntToFixedPoint(s_cameraBox[ 0 ] + s_cameraBox[ 2 ]/2);
			}
		} else if(s_cameraSnapModeX == 13) {
			// Mode 13 needs two calls to settle. The first call aims the target at the data
			// origin, and once the target equals it the position jumps there directly with no
			// easing.
			if(s_cameraTargetX==Math_IntToFixedPoint(s_cameraDataOriginX)) {
				s_cameraPosX = s_cameraTargetX;
			} else {
				s_cameraTargetX = Math_IntToFixedPoint(s_cameraDataOriginX);
			}
		}
	}
	
	//--------------------------
	/**
	 * Update the Camera Y according to the snap mode
	 * This function must be used for camera with scroll type "Follow"
	 */
	static void UpdateFollowCameraSnapModeY() {
		// Scrolling camera driven by data, used only when no camera box is active
		if(s_cameraDataScrollTypeY == 1 && s_cameraDataBox == -1) {
			// Automatic scrolling around a point of origin
			if(s_cameraDataScrollSpeedY != 0) {
				// This moves the position itself, not the target. Speed is scaled per 1000 units
				// of frame time: speed 300 with a frame time of 50 gives 15.
				s_cameraPosY += (s_cameraDataScrollSpeedY*GLLib.s_game_frameDT)/1000;
			} else {
				// Fixed scroll on a data point
				s_cameraTargetY = Math_IntToFixedPoint(s_cameraDataOriginY) - Math_IntToFixedPoint(GetScreenHeight()/2);
			}
		} else if(s_cameraSnapModeY == 5 || s_cameraSnapModeY == 6) {
			if(s_cameraSnapModeY == 6) {
				// Camera snap on the bottom side of the entity
				s_cameraTargetY = s_cameraEntity.m_y - Math_IntToFixedPoint(s_cameraBox[ 1 ] + s_cameraBox[ 3 ]);
			} else {
				// Camera snap on the top side of the entity
				s_cameraTargetY = s_cameraEntity.m_y - Math_IntToFixedPoint(s_cameraBox[ 1 ]);
			}
		} else if(s_cameraSnapModeY == 3) {
			if(Math_FixedPointToInt(s_cameraEntity.m_vy) == 0) {
				s_cameraTargetY = s_cameraEntity.m_y - Math_IntToFixedPoint(s_cameraBox[ 1 ] + s_cameraBox[ 3 ]/2);
			} else {
				int dir = (s_cameraEntity.m_vy<0) ? -1 : 1;
				if(dir>0) {
					s_cameraTargetY = s_cameraEntity.m_y - Math_IntToFixedPoint(s_cameraBox[ 1 ]);
				} else {
					s_cameraTargetY = s_cameraEntity.m_y - Math_IntToFixedPoint(s_cameraBox[ 1 ] + s_cameraBox[ 3 ]);
				}
			}
		} else if(s_cameraSnapModeY == 2) {
			if(Math_FixedPointToInt(s_cameraEntity.m_vy) != 0) {
				int dir = (s_cameraEntity.m_vy<0) ? -1 : 1;
				if(dir>0) {
					s_cameraTargetY = s_cameraEntity.m_y - Math_IntToFixedPoint(s_cameraBox[ 1 ]);
				} else {
					s_cameraTargetY = s_cameraEntity.m_y - Math_IntToFixedPoint(s_cameraBox[ 1 ] + s_cameraBox[ 3 ]);
				}
			}
		} else if(s_cameraSnapModeY == 1) {
			// Camera on just in the center of the Entity
			s_cameraTargetY = s_cameraEntity.m_y - Math_IntToFixedPoint(s_cameraBox[ 1 ] + s_cameraBox[ 3 ]/2);
		} else if(s_cameraSnapModeY == 14) {
			// Mode 14 needs two calls to settle. The first call aims the target at the data
			// origin, and once the target equals it the position jumps there directly.
			if(s_cameraTargetY==Math_IntToFixedPoint(s_cameraDataOriginY)) {
				s_cameraPosY = s_cameraTargetY;
			} else {
				s_cameraTargetY = Math_IntToFixedPoint(s_cameraDataOriginY);
			}
		}
	}

	static void debugCamera() {}

	// Draws the current limit rectangle relative to the camera
	static void debugLimits() {
		// Limits of -1 at x0 and y0 disable the debug drawing.
		if (s_limitRx0 == -1 && s_limitRy0 == -1) {
			return;
		}
		// Layer 3's camera serves as the reference for the other layers and for the hints.
		int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
		int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
		GLLib.SetColor(0xFF0000);
		GLLib.DrawRect(s_limitRx0 - cameraX, s_limitRy0 - cameraY, s_limitRx1 - s_limitRx0 - 1, s_limitRy1 - s_limitRy0 - 1);
	}

	// Places a parallax layer using its size ratio from the tileset info
	static void setNormalParallaxPosition(int layer) {
		// An info value of -1 means this layer has no parallax data.
		if (cGame_getTilesetInfo(1 + layer) != -1) {
			int rx = cGame_getTilesetInfo(6 + layer*2 + 0);
			int ry = cGame_getTilesetInfo(6 + layer*2 + 1);
			// The scroll range is the layer size times its ratio minus the screen: 100 * 4 - 240 =
			// 160.
			int layer_w = GLLibPlayer.Tileset_GetLayerWidth(layer) * rx - GetScreenWidth();
			int layer_h = GLLibPlayer.Tileset_GetLayerHeight(layer) * ry - GetScreenHeight();
			setNormalParallaxPosition(layer, layer_w, layer_h);
		}
	}

	// Scrolls a layer proportionally to the game camera over the given scroll range
	static void setNormalParallaxPosition(int layer_, int w_, int h_) {
		int posX = 0;
		// The zero check avoids dividing when the camera cannot scroll. Camera 0 maps to 0 and
		// camera max maps to w_, so camera 120, w_ 160 and max 480 give 40.
		if (s_cameraMaxX != 0) {
			posX = GLLibPlayer.Tileset_GetCameraX(3) * w_ / Math_FixedPointToInt(s_cameraMaxX);
		}
		int posY = 0;
		if (s_cameraMaxY != 0) {
			posY = GLLibPlayer.Tileset_GetCameraY(3) * h_ / Math_FixedPointToInt(s_cameraMaxY);
		}
		GLLibPlayer.Tileset_SetCamera(layer_, posX, posY);
	}

	static void setNormalParallaxPosition() {
		int posX = Math_IntToFixedPoint(GLLibPlayer.Tileset_GetCameraX(3))
				* (GLLibPlayer.Tileset_GetLayerWidth(0) - GetScreenWidth())
				/ Math_FixedPointToInt(s_cameraMaxX);
		int posY = Math_IntToFixedPoint(GLLibPlayer.Tileset_GetCameraY(3))
				* (GLLibPlayer.Tileset_GetLayerHeight(0) - GetScreenHeight())
				/ Math_FixedPointToInt(s_cameraMaxY);
		posX = Math_FixedPointToInt(Math_FixedPoint_Round(posX));
		posY = Math_FixedPointToInt(Math_FixedPoint_Round(posY));
	}
	
	
	public static int s_hint_current = -1;
	static short[] s_hintData;
	static GLLibPlayer[] s_hintArrowPlayer;
	static int[] s_hintArrowState;
	static int[] s_hintArrowIdx;
	static int[] s_hintArrowAnim;
	
	public static void initHints() {
		// Without sprite 22 the players array stays null, and every hint function then returns
		// early.
		if (s_test2_sprites[ 22 ] == null) {
			return;
		}

		// Four slots, each with three ints (x, y, text) in s_hintButtonInfos. A value of -1 marks
		// a free slot.
		s_hintButtonPlayers = new GLLibPlayer[4];
		s_hintButtonInfos = new int[4*3];
		s_hintButtonMask = 0;
		int i = 0;
		for(; i < 4; i++) {
			s_hintButtonPlayers[i] = new GLLibPlayer(s_test2_sprites[22],0,0);
			s_hintButtonInfos[i*3+0] = -1;
			s_hintButtonInfos[i*3+1] = -1;
			s_hintButtonInfos[i*3+2] = -1;
		}
	}

	public static void startHint(int anim_, int posX_, int posY_) {
		startHint(anim_, -1, posX_, posY_, true);
	}

	public static void startHint(int anim_, int text_, int posX_, int posY_, boolean followPlayer_) {
		// return when data not charged
		if (s_hintButtonPlayers == null) {
			return;
		}
		// if the hint already exists, don't restart it, it prevents the hint from blinking
		int i = 0;
		for(; i < 4; i++) {
			if (s_hintButtonPlayers[i].GetAnim() == anim_) {
				return;
			}
		}

		GLLibPlayer.Tileset_GetCameraX(3);
		GLLibPlayer.Tileset_GetCameraY(3);

		i = 0;
		// When all four slots are busy the new hint is silently dropped.
		for(; i < 4; i++) {
			// if the hint slot is free use it
			if (s_hintButtonPlayers[i].GetAnim() == -1) {
				// launch the hint
				s_hintButtonPlayers[i].SetAnim(anim_, -1);
				// initiate the position
				s_hintButtonInfos[i*3+0] = posX_;
				s_hintButtonInfos[i*3+1] = posY_;
				s_hintButtonInfos[i*3+2] = text_;
				// initiate the follow player
				if (followPlayer_) {
					// A set bit makes renderHint position this slot relative to the player instead
					// of its stored anchor.
					s_hintButtonMask |= (1<<i);
				}
				else {
					s_hintButtonMask &= ~ (1<<i);
				}
				break;
			}
		}
	}

	public static void setHintPos(int anim_, int posX_, int posY_) {
		if (s_hintButtonPlayers == null) {
			return;
		}
		int i = 0;
		for(; i < 4; i++) {
			// renderHint resets fixed hints to their stored anchor every frame and moves the
			// current following hint, so a position set here lasts only for other following hints.
			if (s_hintButtonPlayers[i].GetAnim() == anim_) {
				s_hintButtonPlayers[i].SetPos(posX_, posY_);
			}
		}
	}

	public static void stopHint(int anim_) {
		// return when data not charged
		if (s_hintButtonPlayers == null) {
			return;
		}

		int i = 0;
		for(; i < 4; i++) {
			// Every slot playing this animation is freed. The mask bit stays, but startHint
			// rewrites it.
			if (s_hintButtonPlayers[i].GetAnim() == anim_) {
				// destroy the animation
				s_hintButtonPlayers[i].SetAnim(-1, -1);
				// destroy the relative position of the button
				s_hintButtonInfos[i*3+0] = -1;
				s_hintButtonInfos[i*3+1] = -1;
				s_hintButtonInfos[i*3+2] = -1;
			}
		}
	}

	public static void cleanHint() {
		// return when data not charged
		if (s_hintButtonPlayers == null) {
			return;
		}

		for(int i = 0; i < 4; i++) {
			// destroy the animation
			s_hintButtonPlayers[i].SetAnim(-1, -1);
			// destroy the relative position of the button
			s_hintButtonInfos[i*3+0] = -1;
			s_hintButtonInfos[i*3+1] = -1;
			s_hintButtonInfos[i*3+2] = -1;
		}

	}

	public static void renderHint() {
		if (s_hintButtonPlayers == null) {
			return;
		}

		int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
		int cameraY = GLLibPlayer.Tileset_GetCameraY(3);

		int playerScreenX = Math_FixedPointToInt(s_game_player.m_x) - cameraX;
		int playerScreenY = (s_game_player.m_rY0) + ((s_game_player.m_rY1 - s_game_player.m_rY0) / 2) - cameraY;

		for(int i = 0; i < 4; i++) {
			// if the hint isn't free
			if (s_hintButtonPlayers[i].GetAnim() != -1) {
				// get the relative position of the hint
				int anchorX = s_hintButtonInfos[i*3+0] - cameraX;
				int anchorY = s_hintButtonInfos[i*3+1] - cameraY;
				int textIndex = s_hintButtonInfos[i*3+2];
				// update the hint
				if ((s_hintButtonMask & (1<<i))!=0) {
					// Among following hints, only the one matching s_hint_current tracks the
					// player. The others keep their last position.
					if (s_hint_current == s_hintButtonPlayers[i].GetAnim()) {
						int offsetX = 40;
						if (s_game_player.m_direction == 1) {
							// The hint sits 40 pixels to one side of the player, on the left when
							// m_direction is 1.
							offsetX = -40;
						}
						s_hintButtonPlayers[i].SetPos(playerScreenX+offsetX,playerScreenY);
					}
				}
				else {
					s_hintButtonPlayers[i].SetPos(anchorX,anchorY);
				}

				s_hintButtonPlayers[i].Update(GLLib.s_game_frameDT);

				s_hintButtonPlayers[i].Render();
				
				// draw the button text
				if (textIndex != -1) {
					// The size must be measured before GetCurrentStringWidth is read.
					game_sprites[1].UpdateStringSize("\\^" + GetString(272 + textIndex)+ "\\^");
					// center the text on the pivot button
					int offsetTextX = (ASprite.GetCurrentStringWidth() + 2*2) >> 1;

					// check the button isn't outside of the screen
					int frameWidth = s_hintButtonPlayers[i].GetSprite().GetFrameWidth(s_hintButtonPlayers[i].GetFrame());
					// 240 is used as the screen width. This check only skips the text, because the
					// button is already rendered. The text uses the stored anchor, not the
					// button's current position.
					if (anchorX+frameWidth < 0 || anchorX-frameWidth > 240 ) {
						continue;
					}
					// check the position in X of the left button isn't outside the screen
					else if (anchorX - offsetTextX < 0) {
						anchorX = offsetTextX;
					}
					// check the position in X of the right button isn't outside the screen
					else if (anchorX + offsetTextX > 240) {
						anchorX = 240 - offsetTextX;
					}
					
					game_sprites[1].SetCurrentPalette(4);
					// The shadow in palette 4 is drawn one pixel left and down first, so the main
					// text in palette 0 covers it. The text sits 18 pixels below the anchor.
					game_sprites[1].DrawString(GLLib.g, "\\^" + GetString(272 + textIndex)+ "\\^",anchorX-1, anchorY+18+1,3);
					game_sprites[1].SetCurrentPalette(0);
					game_sprites[1].DrawString(GLLib.g, "\\^" + GetString(272 + textIndex)+ "\\^",anchorX, anchorY+18,3);
				}
			}
		}
	}


	/**
	 * Nulling the players makes all button-hint functions no-ops until initHints runs again. The
	 * mask is not reset.
	 */
	public static void releaseHints() {
		s_hintButtonPlayers = null;
		s_hintButtonInfos = null;
	}
	//---------
	static void initHintData() {
		s_hintArrowIdx = new int[5];
		s_hintArrowState = new int[5];
		s_hintArrowPlayer = new GLLibPlayer[5];
		s_hintArrowAnim = new int[5];
		for(int i = 0; i < 5; i++) {
			s_hintArrowIdx[i] = -1;
			s_hintArrowState[i] = -1;
			s_hintArrowPlayer[i] = new GLLibPlayer();
			s_hintArrowAnim[i] = 4;
			s_hintArrowPlayer[i].SetSprite(s_test2_sprites[28]);
		}
	}

	static void releaseHintData() {
		for(int i = 0; i < 5; i++) {
			s_hintArrowIdx[i] = -1;
			s_hintArrowState[i] = -1;
		}
		// Indexes are cleared first, so update and render find no active arrow and never reach the
		// nulled player array.
		s_hintData = null;
		s_hintArrowPlayer = null;
	}

	static void resetHintData() {
		for(int i = 0; i < 5; i++) {
			s_hintArrowIdx[i] = -1;
			s_hintArrowState[i] = -1;
			s_hintArrowPlayer[i].SetAnim(-1, -1);
		}
	}

	/**
	 * index_ is the offset of a six-entry record in s_hintData: x, y, type, direction, text,
	 * button. Arrows are keyed by this offset, and -1 starts the outro of every arrow.
	 */
	static void startHintData(int index_) {
		// return in case of array of hint is not initialize
		if (s_hintData == null) {
			return;
		}

		// Stop all arrows
		if (index_ == -1) {
			endArrowHintData();
			return;
		}

		// Initiate the infos of the hint data
		int x = s_hintData[index_ + 0];
		int y = s_hintData[index_ + 1];
		int type = s_hintData[index_ + 2];
		int direction = s_hintData[index_ + 3];
		int text = s_hintData[index_ + 4];
		int button = s_hintData[index_ + 5];

		addHintData(index_, x, y, type, direction, text, button);
	}

	static void addHintData(int index_, int x, int y, int type, int direction, int text, int button) {
		// Type -1 removes a button or text hint, 0 adds a text hint, 1 shows a button hint fixed
		// at x,y, and 2 shows an arrow.
		switch(type) {
			case -1:

				// a button hint is stopped
				if (button != -1) {
					stopHint(button);
				}
				// otherwise the text hint is deleted
				else if (text != -1) {
					hpDelete(text);
				}
				break;
			case 0:
				hpAdd(x, y, 0, direction, text);
				break;
			case 1:
				startHint(button, text, x, y, false);
				break;
			case 2:
				startHintArrow(index_);
				break;
		}
	}

	static void startHintArrow(int index) {
		// In case, check if the arrow already exist
		for (int i = 0; i < 5; i++) {
			if (s_hintArrowIdx[i] == index) {
				return;
			}
		}

		// Launch the arrow
		for (int i = 0; i < 5; i++) {
			if (s_hintArrowIdx[i] == -1) {
				s_hintArrowIdx[i] = index;
				s_hintArrowState[i] = 0;
				// Each direction owns three consecutive animations: intro (anim-1), loop (anim)
				// and outro (anim+1). Direction 2 gives 10, so 9, 10 and 11 are used.
				s_hintArrowAnim[i] = 4 + s_hintData[s_hintArrowIdx[i] + 3] * 3;
				// The intro plays once, so IsAnimOver can report its end and switch the arrow to
				// the looping state.
				s_hintArrowPlayer[i].SetAnim(s_hintArrowAnim[i] - 1, 1);
				break;
			}
		}
	}

	static void endArrowHintData() {
		for (int i = 0; i < 5; i++) {
			if (s_hintArrowIdx[i] != -1) {
				s_hintArrowState[i] = 2;
				s_hintArrowPlayer[i].SetAnim(s_hintArrowAnim[i] + 1, 1);
			}
		}
	}

	static void updateArrowHintData() {
		// check if the arrow are up or not
		boolean is_hasArrow = false;
		int i;
		for (i = 0; i < 5; i++) {
			if (s_hintArrowIdx[i] != -1) {
				is_hasArrow = true;
			}
		}

		// Arrows freeze during cinematics.
		if (is_hasArrow == false || s_isCinematicRunning) {
			return;
		}

		// arrow positions are relative to the camera
		int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
		int cameraY = GLLibPlayer.Tileset_GetCameraY(3);

		// update the arrow
		i = 0;
		for(; i < 5; i++) {
			if (s_hintArrowIdx[i] != -1) {
				if (s_hintArrowPlayer[i].IsAnimOver()) {
					switch(s_hintArrowState[i]) {
						case 0:
							s_hintArrowState[i] = 1;
							s_hintArrowPlayer[i].SetAnim(s_hintArrowAnim[i], -1);
							break;
						case 2:
							// All arrows enter state 2 together, so the first outro to finish
							// resets every arrow slot and stops this frame's update.
							resetHintData();
							return;
					}
				}

				s_hintArrowPlayer[i].Update(GLLib.s_game_frameDT);

				// Hint data holds world coordinates, and the camera offset converts them to screen
				// space.
				s_hintArrowPlayer[i].SetPos(s_hintData[s_hintArrowIdx[i] + 0] - cameraX,s_hintData[s_hintArrowIdx[i] + 1] - cameraY);
			}
		}
	}

	static void renderArrowHintData() {
		// check if the arrow are up or not
		boolean is_hasArrow = false;
		int i;
		for (i = 0; i < 5; i++) {
			if (s_hintArrowIdx[i] != -1) {
				is_hasArrow = true;
			}
		}

		if (is_hasArrow == false || s_isCinematicRunning) {
			return;
		}

		// render all the arrows
		for(i = 0; i < 5; i++) {
			if (s_hintArrowIdx[i] != -1) {
				s_hintArrowPlayer[i].Render();
			}
		}
	}

	//--------------------------
	/**
	 * Draws the interface above the gameplay
	 */
	static void drawInterface() {
		cEntity.combatDisplayPlayerWeapon(s_game_player);

		renderHint();

		renderBossHP();
	}
	
	static void renderBossHP() {
		cEntity boss   = cEntity.s_targetEntity;

		// Only entity types 37 and 92 show a health bar.
		if(boss==null || (boss.m_type!=37 && boss.m_type!=92)) {
			return;
		}
		
		// Drawing a type 92 boss turns boss mode on, and nothing here turns it back off.
		if(boss.m_type == 92){
			is_ActiveBossMode = true;
		}

		int hp = boss.m_hp;
		if(hp<0) {
			hp = 0;
		}
		// Clamping hp at 0 keeps the bar from going negative. Multiplying before dividing keeps
		// precision: width 100, hp 30, max 120 gives 25.
		int w = HUD.ENEMY_HP_BAR_W * hp/boss.m_hpMax;

		// fill
		GLLib.SetColor(0xFF0000);
		GLLib.FillRect(HUD.ENEMY_HP_BAR_X,40,w,8);
		GLLib.SetColor(0x7F7F7F);
		GLLib.FillRect(HUD.ENEMY_HP_BAR_X+w,40,HUD.ENEMY_HP_BAR_W-w,8);

		// frame
		GLLib.SetColor(0xFFFFFF);
		GLLib.DrawRect(HUD.ENEMY_HP_BAR_X,40,HUD.ENEMY_HP_BAR_W,8);
	}
	
	
	public static int s_debrief_currentState = 0;
	public static boolean  s_debrief_stateInit = false;
	public static int		s_debrief_titleMask = 0;
	public static int		s_debrief_valueMask = 0;
	public static int		s_debrief_timer = 0;
	
	public static final int DEBRIEF_ITEMS[] = {
	235, 236, 237, 238
	};
	public static final int DEBRIEF_NB_ITEMS = DEBRIEF_ITEMS.length;
	
	/**
	 * One value per debrief item, sized from DEBRIEF_ITEMS.
	 */
	public static int		  s_debrief_values[] = new int[DEBRIEF_NB_ITEMS];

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
		// ever goes down (0, as rms_Reset leaves it, means none yet), and s_currentLevel must index
		// one of its 11 entries.
		int time = s_playTime / 1000;
		if ( time < s_playTimeRecord[s_currentLevel] || s_playTimeRecord[s_currentLevel] == 0 )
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

	static boolean s_needWaitScroll = false;
	static int s_nbCollectibles;

	// variables for menu
	static boolean s_isSoundQuestionNeeded;
	static boolean s_goToBriefingDirectly;

	static ASprite s_mnBackground;
	static short[] s_mnXStack;
	static int s_mnDistance;
	static int s_mnCameraX;
	static int s_mnAction;
	static int s_mnTask;
	static int s_mnText;

	static int s_scrollStartTime;
	static int s_loadingTextOff_y;

	static boolean gameplay_bPaused;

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

    // Statistics
    // --------------------------------------------------------------------------
    // Play time
    static int s_playTime 				= 0;
    static int s_numberOfRetriesUsed	= 0;
    // Number of enemies killed during the level
    static int s_numberOfEnemiesKilled	= 0;
	static int s_numberOfEarnedWoodsprites;
    public static boolean s_isGetWeaponMode = false;

    public static boolean s_ActiveMG = false;
    public static boolean s_ActiveBOW = false;
	/**
	 * Indexed by s_showContinueLevel, which takes values 0 to 2.
	 */
	public static final int[] CONTINUE_NUM_ARRAY = { 12, 8, 5 };
	static int s_scrollStep = 0;

/**
 * Indexed by level number; entry 0 is level zero and -1 means no cinematic.
 */
public static final int[] LEVEL_CINEMATIC_START =
{
    -1,
    7, //id of cinematic
    19,
    19,
    82,
    140,
    -1,
    24
};
    public static boolean s_isNonBlockingCinematic=false;
    public static boolean s_isDialogStarted=false;

	public static int s_fadingState = 0;
    static int s_numberOfWoodspritesDuringRain;
	static int s_hudCollectiblesTimer = 0;
    static boolean s_hudHide;

	// Number of continue.
	static final byte AB_NUMBER_OF_CONTINUE[] = { 0, 1, 2 };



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
    static GLLibPlayer[] s_mnAnims;
    static boolean s_isShowSound;
    static boolean s_isShowAutoShoot;
    static boolean s_isShowVibration;
    static boolean s_isNeedResetScroll;
    static int m_genericStringHeight;
	/** Instance of this class. */
	static cGame s_game = null;

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // =========== LOGIC
    // //////////////////////////////////////////////////////////////////////////////////////////////

    // messages: 0 = init, 1 = update, 2 = paint, 3 = free
    // keys: 5, 11, 18 select, 19 back

    public void game_handleMessage_STATE_MENU_MAIN(int _msg) throws Exception {
        if (_msg == 0) {
            softkey_Init(-1, -1, false);
            // A text pack that fails to load is ignored, and the menu still initialises.
            if (!s_mnTextLoaded) {
                int language = curLanguage;
                try {
                    Text_LoadTextFromPack("/" + Text_GetLanguageAsString(language), 0);
                } catch (Exception exception) {
                }
            }
            mnInit();
            // Set between mnInit and mnLoad, so mnLoad opens menu 4 first. The question is asked
            // only once.
            if (s_isSoundQuestionNeeded) {
                s_mnStack[0] = 4;
                s_isSoundQuestionNeeded = false;
            }
            // Direct briefing needs one step before mnLoad and one after. The flag is cleared only
            // after the second.
            if (s_goToBriefingDirectly) {
                mnGoDirectlyToBriefing();
            }
            mnLoad();

            if (s_goToBriefingDirectly) {
                mnDirectBriefingSetup();
                s_goToBriefingDirectly = false;
            }

            // force menu start from first lines
            mnoffset = 0;
            s_isShowPress5 = false;
            firstbutton = mnGetButtonList(1);
        }
        if (_msg == 3) {
            try {
                Text_FreeAll();
                Text_LoadTextFromPack("/" + s_game.Text_GetLanguageAsString(s_game.curLanguage), 1);
            } catch (Exception exception) {
            }
            s_mnTextLoaded = false;
            GLLib.ResetKey();
        }
        if (_msg == 1) {
            mnUpdate();
            // While a menu is on the stack, the back key and the window update are skipped.
            if (s_mnIndex != -1) {
                return;
            }
            int iKey = WasAnyKeyPressed();
            if (iKey == 19) {
                menu_Transition = 4;
                loading_NextState = 6;
            }
            menu_WindowUpdate(true);
        }
        if (_msg == 2) {
            mnRender();
        }
    }

    static int s_savedNumberOfWoodsprites;

    /**
     * Does nothing unless the flag is true. Then it switches to state 23.
     */
    public static void debugShowStats(boolean test_) {
        if (!test_) {
            return;
        }
        game_SwitchState(23);
    }

    /**
     * Does nothing unless the flag is true. Then it moves the player to fixed coordinates.
     */
    public static void debugTeleport(boolean test_) {
        if (!test_) {
            return;
        }
        s_game_player.m_x = 0x1d3b00;
        s_game_player.m_y = 0xe900;
    }

    public void game_handleMessage_STATE_MENU_LEVEL(int _msg) throws Exception {
        if (_msg == 0) {
            // Loads the background image once and keeps it in game_images[0] until gameplay clears
            // it.
            if (game_images[0] == null) {
                Pack_Open("/5");
                byte _data[] = Pack_ReadData(0);
                game_images[0] = Image.createImage(_data, 0, _data.length);
                _data = null;
                Pack_Close();
            }
            menu_Init(1, MENU_SAMPLES_DEF, 7);
            softkey_Init(2, 0, false);
            m_genericCounter = 1;
            m_genericTimer = 0;
            redrawAll = true;
        }
        if (_msg == 3) {
            menu_LastIndex[1] = menu_Selection;
        }
        if (_msg == 1) {
            menu_Update();

            int iKey = WasAnyKeyPressed();
            if (iKey == 18 || iKey == 5 || iKey == 11) {
                s_typeLevel = 0;
                // Selection 0 maps to level 1. s_currentLevel then indexes LEVEL_CINEMATIC_START.
                s_currentLevel = menu_Selection + 1;
                menu_Transition = 1;
                loading_NextState = 19;
                loading_Type = 3;
                // The top four bits of a menu entry are flags, so only the low 28 bits are
                // compared with item ids. Item 58 switches to level type 1, with loading state 21
                // and loading type 5.
                if ((menu_Current[menu_Selection] & 0xfffffff) == 58) {
                    s_typeLevel = 1;
                    menu_Transition = 1;
                    loading_NextState = 21;
                    loading_Type = 5;
                }
            } else if (iKey == 19) {
                menu_Transition = 4;
                loading_NextState = 6;
            }
            menu_WindowUpdate(true);
        }
        // Static screens repaint only when redrawAll is set or an interrupt was reported. Init
        // sets redrawAll and each paint clears it.
        if (_msg == 2 && (redrawAll || s_game_interruptNotify)) {
            // Anchor 20 is TOP|LEFT in MIDP Graphics, so the image fills from the top-left corner.
            DrawImage(game_images[0], 0, 0, 20);
            if (!game_bOverlay) {
                menu_WindowPaint(g, 0x800000FF, -1);
                game_sprites[2].DrawString(g, GetString(49), GetScreenWidth() >> 1, 0x14, 3);


                menu_Paint(g, 0xa2);
                SetClip(0, 0, GetScreenWidth(), GetScreenHeight());
            }
            redrawAll = false;
        }
    }

    public void game_handleMessage_STATE_MENU_OPTIONS(int _msg) throws Exception {
        if (_msg == 0) {
            menu_Init(2, MENU_OPTIONS_DEF, 7);
            softkey_Init(2, 0, false);
            m_genericCounter = 1;
            m_genericTimer = 0;
            redrawAll = true;
        }
        if (_msg == 3) {
            menu_LastIndex[2] = menu_Selection;
        }
        if (_msg == 1) {
            // Overlay results are handled on the first update after the overlay closes. That frame
            // skips the menu's own key handling.
            if (game_bOverlayEvent) {
                game_bOverlayEvent = false;
                m_genericTimer = 0;
                m_genericCounter = 1;
                // Only a confirmed overlay 80 resets and saves the records, then shows message 81
                // in a new overlay.
                if (game_OverlayID == 80 && game_OverlayStatus == 1) {
                    rms_Reset();
                    rms_Save();
                    overlay_Message(GetString(81));
                    game_bOverlay = true;
                }
            } else {
                menu_Update();
                int iKey = WasAnyKeyPressed();
                if (iKey == 18 || iKey == 5 || iKey == 11) {
                    if ((menu_Current[menu_Selection] & 0xfffffff) == 13) {
                        menu_Transition = 4;
                        loading_NextState = 9;
                    } else if ((menu_Current[menu_Selection] & 0xfffffff) == 79) {
                        menu_Transition = 2;
                        overlay_Confirm(80, 0, true);
                    }
                } else if (iKey == 19) {
                    menu_Transition = 4;
                    loading_NextState = 6;
                }
            }
            menu_WindowUpdate(true);
        }
        if (_msg == 2 && (redrawAll || s_game_interruptNotify)) {
            SetColor(0x000000);
            FillRect(0, 0, GetScreenWidth(), GetScreenHeight());
            if (!game_bOverlay) {
                menu_WindowPaint(g, 0x800000FF, -1);
                game_sprites[2].DrawString(g, GetString(43), GetScreenWidth() >> 1, 0x14, 3);

                menu_Paint(g, 0xa2);
                SetClip(0, 0, GetScreenWidth(), GetScreenHeight());
            }
            redrawAll = false;
        }
    }

    public void game_handleMessage_STATE_MENU_SOUND(int _msg) throws Exception {
        if (_msg == 0) {
            menu_Init(3, MENU_SOUND_DEF, 7);
            softkey_Init(2, 0, false);
            m_genericCounter = 1;
            m_genericTimer = 0;
            redrawAll = true;
        }
        if (_msg == 3) {
            menu_LastIndex[3] = menu_Selection;
        }
        if (_msg == 1) {
            menu_Update();
            int iKey = WasAnyKeyPressed();
            if (iKey == 18 || iKey == 5 || iKey == 11) {
                if ((menu_Current[menu_Selection] & 0xfffffff) == 18) {
                    setSoundEnabled(true);
                    // Enabling sound starts sample 6 on channel 1 and sets the timer to 500.
                    s_soundTimer = 500;
                    startSound(1, 6, false, 0);
                } else if ((menu_Current[menu_Selection] & 0xfffffff) == 19) {
                    stopAllSound();
                    setSoundEnabled(false);
                }
                menu_Transition = 4;
                loading_NextState = 8;
            } else if (iKey == 19) {
                menu_Transition = 4;
                loading_NextState = 8;
            }
            menu_WindowUpdate(true);
        }
        if (_msg == 2 && (redrawAll || s_game_interruptNotify)) {

            SetColor(0x000000);
            FillRect(0, 0, GetScreenWidth(), GetScreenHeight());
            menu_WindowPaint(g, 0x800000FF, -1);
            game_sprites[2].DrawString(g, GetString(13), GetScreenWidth() >> 1, 0x14, 3);

            menu_Paint(g, 0xa2);
            SetClip(0, 0, GetScreenWidth(), GetScreenHeight());
            redrawAll = false;
        }
    }

    public void game_handleMessage_STATE_MENU_INGAME(int _msg) throws Exception {
        if (_msg == 0) {
            int i = 0;
            // The playing track is saved only when the pause comes from state 19 or 21. It must be
            // read before stopAllSound below clears it.
            if (isSoundPlaying(i) && (game_iLastState == 19 || game_iLastState == 21)) {
                s_isNeedResume = true;
                s_soundCurrentId = getCurrentSound(i);
            }
            stopAllSound();
            s_mnStack[0] = 9;
            mnResetMenu();
            softkey_Init(-1, -1, false);
            m_genericCounter = 1;
            m_genericTimer = 0;
            if (game_iLastState == 19 || game_iLastState == 21) {
                // s_mnStack[s_mnIndex] is the menu id. s_mnMenus[id] and s_mnMenus[id + 1] hold
                // that menu's first and end record offsets.
                int indexMenu = s_mnStack[s_mnIndex];
                int endMenu = s_mnMenus[indexMenu + 1];
                // Walks the records of the current menu. Each record starts with its type code,
                // and MN_SIZES[type] gives its length, so a type-7 record at offset k moves the
                // walk to k + 7. A type with size 0 would never advance the walk.
                for (indexMenu = s_mnMenus[indexMenu]; indexMenu < endMenu; indexMenu += MN_SIZES[s_mnMenus[indexMenu]]) {
                    switch (s_mnMenus[indexMenu]) {
                        case 7:
                            // Record field +6 points at a text entry and field +5 at an animation.
                            // The entry's value decides the toggle's state, its animation (12 or
                            // 11) and which colour is copied into entry slot 11.
                            if (s_mnMenus[s_mnMenus[indexMenu + 6] + 1] == 0) {
                                s_mnMenus[indexMenu + 1] = 1;
                                s_mnAnims[s_mnMenus[indexMenu + 5]].SetAnim(12, -1);
                                s_mnMenus[s_mnMenus[indexMenu + 6] + 11] =
                                        s_mnMenus[s_mnMenus[indexMenu + 6] + 13];
                            } else {
                                s_mnMenus[indexMenu + 1] = 0;
                                s_mnAnims[s_mnMenus[indexMenu + 5]].SetAnim(11, -1);
                                s_mnMenus[s_mnMenus[indexMenu + 6] + 11] =
                                        s_mnMenus[s_mnMenus[indexMenu + 6] + 12];
                            }
                            break;
                    }
                }

                // Puts the button focus back on the first record of the menu, after the toggles
                // above are set up.
                s_mnButton = s_mnMenus[indexMenu = s_mnStack[s_mnIndex]];
            }
            mnHandleButtons();
            redrawAll = true;

        }
        if (_msg == 3) {
            menu_LastIndex[4] = menu_Selection;
            s_hudHide = false;
            // Resumes the saved track only when going back to state 19 or 21. Leaving for any
            // other state keeps the flag until it is cleared.
            if (s_isNeedResume && (game_iNextState == 19 || game_iNextState == 21)) {
                startSound(0, s_soundCurrentId, false, 0);
                s_isNeedResume = false;
            }
        }
        if (_msg == 1) {
            if (game_bOverlayEvent) {
                game_bOverlayEvent = false;
                m_genericTimer = 0;
                m_genericCounter = 1;
                // Confirmed overlay 210 goes through loading state 4 to state 6. The loading type
                // depends on s_typeLevel. The saved track is dropped so it is not resumed later.
                if (game_OverlayID == 210 && game_OverlayStatus == 1) {
                    if (s_typeLevel != 1) {
                        loading_Type = 4;
                    } else {
                        loading_Type = 6;
                    }
                    loading_NextState = 6;
                    game_SwitchState(4);
                    s_isNeedResume = false;
                }
                if (game_OverlayID == 25 && game_OverlayStatus == 1) {
                    GLLib.Quit();
                }
                // Any overlay result cancels the pending menu action, so the key that closed the
                // overlay does not also trigger one.
                s_mnAction = -1;
            } else {
                mnUpdate();
            }
        }
        if (_msg == 2 && (redrawAll || s_game_interruptNotify)) {
            gameDraw();
            // draw overlay to make text visible
            int intensity = 0xFF;
            // A solid black fill replaces the translucent layer while woodsprites are counted
            // during rain, or while player flag 15 is set with fading state 1.
            if (s_numberOfWoodspritesDuringRain > 0 ||
                    (s_game_player.testFlag(15) &&
                            s_fadingState == 1)
            ) {
                SetColor(0x000000);
                FillRect(0, 0, GetScreenWidth(), GetScreenHeight());
            } else {
                // An intensity of 0xFF shifted by 24 gives alpha 0xFF000000, a fully opaque black.
                // The rectangle is a fixed 240x304, not the screen size.
                AlphaRect_SetColor(intensity << 24);
                AlphaRect_Draw(g, 0, 0, 240, 304);
            }
            if (!game_bOverlay) {
                mnRender();
                SetClip(0, 0, GetScreenWidth(), GetScreenHeight());
            }
            redrawAll = false;
        }
    }

    public void game_handleMessage_STATE_MENU_INGAME_OPTIONS(int msg) throws Exception {
        if (msg == 0) {
            s_mnStack[0] = 10;
            mnResetMenu();
            softkey_Init(-1, -1, false);
            int indexMenu = s_mnStack[s_mnIndex];
            int endMenu = s_mnMenus[indexMenu + 1];
            for (indexMenu = s_mnMenus[indexMenu]; indexMenu < endMenu; indexMenu += MN_SIZES[s_mnMenus[indexMenu]]) {
                if (s_mnMenus[indexMenu] == 7) {
                    if (s_mnMenus[s_mnMenus[indexMenu + 6] + 1] == 14) {
                        s_mnMenus[indexMenu + 1] = 1;
                        s_mnAnims[s_mnMenus[indexMenu + 5]].SetAnim(14, -1);
                        s_mnMenus[s_mnMenus[indexMenu + 6] + 11] = s_mnMenus[s_mnMenus[indexMenu + 6] + 13];
                    } else {
                        s_mnMenus[indexMenu + 1] = 0;
                        s_mnAnims[s_mnMenus[indexMenu + 5]].SetAnim(13, -1);
                        mnSetTextListColor(s_mnMenus[indexMenu + 6], 12);
                    }
                }

            }

            // This options menu shows only the sound entry.
            s_isShowSound = true;
            s_isShowAutoShoot = false;
            s_isShowVibration = false;
            mnHandleButtons();
        }
        if (msg == 3) {
            menu_LastIndex[2] = menu_Selection;
        }
        if (msg == 1) {
            mnUpdate();
        }
        if (msg == 2) {
            gameDraw();
            // draw overlay to make text visible
            int intensity = 0xFF;

            AlphaRect_SetColor(intensity << 24);
            AlphaRect_Draw(g, 0, 0, 240, 304);

            mnRender();

        }
    }

    public void game_handleMessage_STATE_MENU_INGAME_SOUND(int msg) throws Exception {
        if (msg == 0) {
            menu_Init(3, MENU_SOUND_DEF, 7);
            softkey_Init(2, 0, false);
            m_genericCounter = 1;
            m_genericTimer = 0;
            redrawAll = true;
        }
        if (msg == 3) {
            menu_LastIndex[3] = menu_Selection;
        }
        if (msg == 1) {

            menu_Update();
            int iKey = WasAnyKeyPressed();
            if (iKey == 18 || iKey == 5 || iKey == 11) {
                if ((menu_Current[menu_Selection] & 0xfffffff) == 18) {
                    s_game.setSoundEnabled(true);
                    s_game.startSound(1, 6, false, 0);
                } else if ((menu_Current[menu_Selection] & 0xfffffff) == 19) {
                    s_game.stopAllSound();
                    s_game.setSoundEnabled(false);
                }
                menu_Transition = 4;
                loading_NextState = 11;
            } else if (iKey == 19) {
                menu_Transition = 4;
                loading_NextState = 11;
            }
            menu_WindowUpdate(true);
        }
        if (msg == 2 && (redrawAll || s_game_interruptNotify)) {
            gameDraw();
            menu_WindowPaint(g, 0x800000FF, -1);
            game_sprites[2].DrawString(g, GetString(14), GetScreenWidth() >> 1,
                    0x14, 3);
            menu_Paint(g, 0xa2);
            SetClip(0, 0, GetScreenWidth(), GetScreenHeight());
            redrawAll = false;
        }
    }

    public void game_handleMessage_STATE_MENU_INGAME_HELP(int msg) throws Exception {
        if (msg == 0) {
            s_mnStack[0] = 12;
            mnResetMenu();
            softkey_Init(-1, -1, false);
            s_isNeedResetScroll = true;
            redrawAll = true;
        }
        if (msg == 3) {
            menu_LastIndex[2] = menu_Selection;
        }
        if (msg == 1) {
            // On frames where key 1, 2, 8 or 14 was pressed, mnUpdate is not called, so those keys
            // never reach the help menu.
            switch (WasAnyKeyPressed()) {
                case 1:
                case 2:
                case 8:
                case 14:
                    return;
                default:
                    break;
            }
            mnUpdate();
        }
        if (msg == 2) {
            gameDraw();
            // draw overlay to make text visible
            int intensity = 0xFF;

            AlphaRect_SetColor(intensity << 24);
            AlphaRect_Draw(g, 0, 0, 240, 304);

            mnRender();
        }
    }

    public void game_handleMessage_STATE_ABOUT(int _msg) throws Exception {
        if (_msg == 0) {
            m_genericStringBuffer = GetString(157);
            m_genericStringBuffer =
                    game_StringFormat(m_genericStringBuffer, GLLib.s_application.getAppProperty("MIDlet-Version"));
            softkey_Init(2, -1, false);
            game_sprites[1].UpdateStringSize(m_genericStringBuffer);
            m_genericStringHeight = ASprite.GetCurrentStringHeight();
            // Worked example: on a 320-pixel screen the text starts at y = 288. It rises 2 pixels
            // per update, or 4 on select, and stops once y is 8 or less.
            loading_iCurrentStep = GetScreenHeight() - 32;
        }
        if (_msg == 1) {
            int step = 2;

            int iKey = WasAnyKeyPressed();
            if (iKey == 19) {
                game_SwitchState(6);
            } else if (iKey == 18 || iKey == 5 || iKey == 11) {
                step = step << 1;
            }
            if (loading_iCurrentStep > 8) {
                loading_iCurrentStep -= step;
            }
        }
        if (_msg == 2) {
            SetColor(0);
            FillRect(0, 0, GetScreenWidth(), GetScreenHeight());

            game_sprites[1].SetCurrentPalette(0);
            // Anchor 0x11 is TOP|HCENTER, centring the text on x.
            game_sprites[1].DrawString(g, m_genericStringBuffer, GetScreenWidth() >> 1, loading_iCurrentStep, 0x11);

        }
    }

    public void game_handleMessage_STATE_SAMPLE_PHYS2(int _msg) throws Exception {
        if (_msg == 0) {
            // The second softkey is offered only while a dialog or cinematic is running.
            if (s_isDialogStarted || s_isCinematicRunning || s_isNonBlockingCinematic) {
                softkey_Init(8, 5, false);
            } else {
                softkey_Init(8, -1, false);
            }
            // Drops the cached menu background, so the level menu reloads it from pack "/5" next
            // time.
            game_images[0] = null;
            redrawAll = true;

            // Per-run setup runs only when the previous state is 6. Re-entering from any other
            // state keeps counters, weapons and continues as they were.
            if (game_iLastState == 6) {
                s_hudCollectiblesTimer = 2500;
                s_numberOfWoodspritesDuringRain = 0;
                s_numberOfRetriesUsed = 0;

                if (s_currentLevel <= 2) {
                    s_ActiveBOW = false;
                } else {
                    s_ActiveBOW = true;
                }
                int abLvl = abGetLevel(0);
                // Worked example: difficulty 0 with ability level 2 gives 12 + 2 = 14 continues.
                // Both indexes must stay within 0..2.
                s_continueNum = CONTINUE_NUM_ARRAY[s_Difficulty] + AB_NUMBER_OF_CONTINUE[abLvl];
                s_scrollStep = 0;


                // Level 1 and below start with weapon 2 and MG active. Later levels start with
                // weapon 4. combatSelectBestWeapon runs after s_weapon is set.
                if (s_currentLevel <= 1) {
                    s_ActiveMG = true;
                    cEntity.s_weapon = 2;
                } else {

                    s_ActiveMG = false;
                    cEntity.s_weapon = 4;
                }
                s_game_player.combatSelectBestWeapon(0);
                cEntity.s_isSuperPowerModeActive = false;
                fxSetShakeAmplitude(0);
                s_isGetWeaponMode = false;
            }
            gameplay_bPaused = false;
            // A level's opening cinematic starts only on a fresh entry and only when its table
            // entry is not -1.
            if ((game_iLastState == 6) &&
                    (LEVEL_CINEMATIC_START[s_currentLevel] != -1)
            ) {
                StartCinematic(GetCinematicIndex(LEVEL_CINEMATIC_START[s_currentLevel]));
            }

        }
        if (_msg == 1) {
            cGame_test2_update();
        }
        if (_msg == 2) {
            cGame_test2_paint();
        }
    }
    static cEntity s_game_thantor;
    public static boolean b_fxFade_white		= false;
    static int[]s_abPlayerStatsCopy = new int[6];

	static int s_abSelectedAbility	= 0;
    static int s_abCurrentIncrease;
    static int s_abCurrentSpeed;
    static int s_abCurrentDescLevel;
    static int s_abCurrentDescLevelTimer;
    static boolean s_abShowHelp;
    static int s_abDesTextPosX;
    static int s_abDesTextWidth;
	static boolean s_shootEndLevel = false;

    public void game_handleMessage_STATE_SHOWSTATS( int message ) throws Exception
    {
        if( message == 0 )
        {
            debugShowStats(false);
            debugTeleport(false);

            s_debrief_currentState = 0;
            s_debrief_stateInit = false;
            s_debrief_showResult = false;

            softkey_Init(-1, 5, false);

            m_genericCounter = 1;
            m_genericTimer = 0;
            s_hudHide = true;
            redrawAll = true;

            debrief_computeScores();
        }

        if( message == 1 )
        {
            if(s_needDrawWarning && (s_typeLevel == 1 ))
            {
                if(WasAnyKeyPressed() == 5 || WasAnyKeyPressed() == 11)
                {
                    s_needDrawWarning = false;
                    game_SwitchState(24);
                }
                // Pixels per second scaled by the frame time in ms: a 50 ms frame moves the text 2
                // pixels up.
                int scrollspeed = 40;
                // Scrolling waits until drawing has found the text taller than the 190-pixel clip.
                if(!s_needWaitScroll)
                {
                    // hold the text still for the first two seconds
                    if(game_iStateTime - s_scrollStartTime < 2000)
                        scrollspeed = 0;
                    s_scrollStep -= (scrollspeed*s_game_frameDT)/1000;
                }
                return;
            }

            debrief_update();

            int keyPressed = WasAnyKeyPressed();
            if(keyPressed == 18 || keyPressed == 5 || keyPressed == 11)
            {
                if( s_debrief_currentState == 12 )
                {
                    // With no falling woodsprites to show, earned woodsprites go straight into the
                    // total. The scrolling warning comes first when this level already has a
                    // recorded bonus.
                    if( s_typeLevel == 1 || s_numberOfEarnedWoodsprites == 0 )
                    {
                        s_hudHide = true;
                        if(s_Level_bonus_Array[s_Difficulty][s_currentLevel] != 0)
                        {

                            s_needDrawWarning = true;
                            s_needWaitScroll = true;
                        }
                        else
                            game_SwitchState(24);

                        s_totalNumberOfWoodsprites += s_numberOfEarnedWoodsprites;
                    }
                    else
                    {
                        b_fxFade_white = true;
                        fxFadeStart(3);
                        // The total is not increased here; only falling woodsprites are spawned
                        // from the earned count.
                        clGenerateFallingWoodsprites( s_numberOfEarnedWoodsprites );
                        game_SwitchState( 19 );

                    }
                }
                else
                {
                    // Debrief state 10 cannot be skipped by a key.
                    if( s_debrief_currentState != 10 )
                    {
                        debrief_skip();
                    }
                }
            }
        }

        if( message == 2 )
        {
            if(s_needDrawWarning && (s_typeLevel == 1))
            {
                softkey_Init(-1, -1, false);
                SetClip(0, 0, GetScreenWidth(), GetScreenHeight());
                SetColor(0);
                FillRect(0, 0, GetScreenWidth(), GetScreenHeight());
                if(s_mnSkin != null && s_mnBackground!=null)
                {
                    s_mnBackground.PaintFrame(g,0,0,0,0);
                }

                SetClip(10, 60, 220, 190);

                int warningFontType = 2;
                ASprite mfont = game_sprites[warningFontType];
                short[] temp = mfont.WraptextB(GetString(227), 220, 190);
                // Wrapped text height: 12 lines of 14 pixels with 2-pixel spacing gives 168 + 22 =
                // 190, which fits the clip and never scrolls.
                int tsize = mfont.GetLineHeight() * temp[0] + mfont.GetLineSpacing() * (temp[0] - 1);
                if(s_needWaitScroll && tsize > 190)
                {
                    s_scrollStartTime = game_iStateTime;
                    s_needWaitScroll = false;
                }

                mfont.DrawPageB(g, GetString(227), temp, 120, 60+ s_scrollStep, 0, temp[0], 1);
                short lines = temp[0];
                tsize = lines*mfont.GetLineHeight() + mfont.GetLineSpacing()*(lines-1);
                if(s_scrollStep <= -tsize)
                {
                    // restart the scrolling text from the bottom
                    s_scrollStep = 244;
                }

                SetClip(0, 0, GetScreenWidth(), GetScreenHeight());


                // Blinks the prompt, visible 5 frames out of every 10.
                if ((( s_game_currentFrameNB % 10)  < 5))
                {
                    game_sprites[warningFontType].DrawString( g, GetString(24), 120, 266, 3 );
                }

                return;
            }
            gameDraw();
            SetClip( 0,0,GetScreenWidth(), GetScreenHeight() );
            SetColor( 0x000000 );
            FillRect( 0,GetScreenHeight()-20, GetScreenWidth(), 20 );

            if(!game_bOverlay)
            {
                AlphaRect_SetColor(0xFF000000);
                AlphaRect_Draw(g, 0, 0, 240, 304);
                debrief_drawBG();
                SetClip( 0,0,GetScreenWidth(), GetScreenHeight() );
            }
            debrief_drawContent();
            debrief_drawNewRecord();
        }
    }

    public void game_handleMessage_STATE_SHOWABILITIES( int message ) throws Exception
    {

        if( message == 0 )
        {
            abLoad();
            s_abSelectedAbility = 0;
            s_abCurrentDescLevel = 0;
            s_abCurrentDescLevelTimer = 2500;
            s_abCurrentSpeed = 1;
            System.arraycopy( s_abPlayerStats, 0, s_abPlayerStatsCopy, 0, 6 );
            s_abCurrentIncrease = 0;
            s_abShowHelp = true;
            s_hudHide = true;

            // Same condition as when leaving this state. The previous best bonus is removed from
            // the total (floored at 0) and the record keeps the higher value. With total 30,
            // record 20 and 5 left over, this gives total 15 and record 30.
            if( game_iLastState == 19 || (s_typeLevel == 1 && game_iLastState == 23))
            {
                int tempsave = s_totalNumberOfWoodsprites;
                s_totalNumberOfWoodsprites -= s_Level_bonus_Array[s_Difficulty][s_currentLevel];
                if(s_totalNumberOfWoodsprites <0)
                    s_totalNumberOfWoodsprites = 0;
                if(tempsave >s_Level_bonus_Array[s_Difficulty][s_currentLevel])
                    s_Level_bonus_Array[s_Difficulty][s_currentLevel] = tempsave;
                s_totalNumberOfWoodsprites += s_LeftNumberOfWoodsprites;
            }
            // Snapshot used on exit to measure how many woodsprites were spent.
            s_savedNumberOfWoodsprites = s_totalNumberOfWoodsprites;

            stopAllSound();
            // The description text starts at the right screen edge; its measured width decides
            // when it has passed.
            s_abDesTextPosX = 240;
            final int fontId_ = 1;

            int strdesc_id = 251 + s_abCurrentDescLevel;
            // Three strings per ability.
            int strabi_id = 254 + s_abSelectedAbility * 3 ;
            String str = GetString( strdesc_id ) + " " + GetString(strabi_id);

            game_sprites[fontId_].UpdateStringSize( str );

            s_abDesTextWidth = ASprite.GetCurrentStringWidth() + 0;

        }
        if( message == 3 )
        {
            if(abGetLevelFromScore(s_abPlayerStats[5]) != abGetLevelFromScore(s_abPlayerStatsCopy[5]))
            {
                s_game_player.setPlayerHpAccordingAbility();
            }

            if( s_totalNumberOfWoodsprites != s_savedNumberOfWoodsprites )
            {
                // Spent woodsprites also reduce the collectible count, floored at 0.
                s_nbCollectibles -= ((s_savedNumberOfWoodsprites - s_totalNumberOfWoodsprites));
                if( s_nbCollectibles < 0 )
                    s_nbCollectibles = 0;
            }
            if( game_iLastState == 19 || (s_typeLevel == 1 && game_iLastState == 23))
            {
                // Keeps the remaining total for the next visit; it is added back at the entry
                // step.
                s_LeftNumberOfWoodsprites = s_totalNumberOfWoodsprites;
            }
        }

        if( message == 1 )
        {
            abUpdate();
        }
        if( message == 2 )
        {
            gameDraw();
            SetClip( 0,0,GetScreenWidth(), GetScreenHeight() );
            SetColor( 0x000000 );
            FillRect( 0,GetScreenHeight()-20, GetScreenWidth(), 20 );

            abRender();
        }
    }

    public void game_handleMessage_STATE_GAMEOVER( int message ) throws Exception
    {
        if( message == 0 )
        {
            // With continues left, message 231 is shown first and the continue confirmation (211)
            // follows it. With none left, confirmation 210 is shown directly.
            if(s_continueNum > 0)
            {
                overlay_Message( 231 );

                game_bOverlay = true;
                m_genericCounter = 1;
                m_genericTimer = 0;
            }
            else if(s_continueNum == 0)
            {
                menu_Transition = 2;
                overlay_Confirm( 210,1,false,1, 7 );
                m_genericCounter = 1;
                m_genericTimer = 0;
            }
            softkey_Init(-1, -1, false);
            redrawAll = true;
            s_shootEndLevel = false;
            is_ActiveBossMode = false;
        }
        if( message == 3 )
        {
            s_hudHide = false;
        }
        if( message == 1 )
        {
            // A negative continue count goes straight back to state 6 through the loading state.
            if(s_continueNum < 0 )
            {
                if(s_typeLevel != 1)
                    loading_Type = 4;
                else
                    loading_Type = 6;
                loading_NextState = 6;
                game_SwitchState( 4 );

                return;
            }
            if(game_bOverlayEvent)
            {
                game_bOverlayEvent= false;
                m_genericTimer = 0;
                m_genericCounter = 1;
                if(game_OverlayID == 231)
                {
                    menu_Transition = 2;
                    overlay_Confirm( 211,1,false );
                    m_genericCounter = 1;
                    m_genericTimer = 0;
                }
                else if(game_OverlayStatus == 1 || game_OverlayStatus == 2)
                {
                    // Choosing to continue uses one continue; only type-1 levels count it as a
                    // retry.
                    menu_Transition = 4;
                    if(s_typeLevel != 1)
                        loading_NextState = 19;
                    else
                    {
                        loading_NextState = 21;
                        s_numberOfRetriesUsed++;
                    }
                    s_continueNum--;
                }
                else if(game_OverlayStatus == 0)
                {
                    if(s_typeLevel != 1)
                        loading_Type = 4;
                    else
                        loading_Type = 6;
                    loading_NextState = 6;
                    game_SwitchState( 4 );
                }

                return;
            }

            else menu_WindowUpdate( true );
        }

        if( message == 2 )
        {
            // The full black clear runs once after entry or after an interrupt, then waits for the
            // next request.
            if( redrawAll || s_game_interruptNotify)
            {
                SetClip( 0,0,GetScreenWidth(), GetScreenHeight() );
                SetColor( 0x000000 );
                FillRect( 0,0, GetScreenWidth(), GetScreenHeight() );
                redrawAll = false;
            }
        }
    }

    // lists buffers
    static short[] s_spCells = new short[128];
    /**
     * Holds offsets into s_triggers, whose records start at multiples of 10.
     */
    /**
     * Scratch output of spGetDatas; each entry is an offset into the queried data array.
     */
    static short[] s_spDatas = new short[128];
        
    //---------------------------------------------------------------------------------------------------------
    // Platform Viper Wolf Spawn Points
    //---------------------------------------------------------------------------------------------------------

    /**
     * Scratch output of spGetEntities; only the first count entries it returns are valid.
     */
    static cEntity[] s_spEntities = new cEntity[64];

    // generic args
    static int s_comRectX0;
    static int s_comRectY0;
    static int s_comRectX1;
    static int s_comRectY1;

	// point computed by comGetLinePoint
	static int s_comPointX;
    static int s_comPointY;

    // Debug
    static int s_debugNumberOfRopes;
    static int s_debugNumberOfNodes;

    static short[] spCreateGrid( int gridWidth_, int gridHeight_, int cellWidth_, int cellHeight_ )
    {
        // header of 4 shorts, then 4 shorts per cell: x, y, count, head
        short[] grid = new short[ 4+ gridWidth_ * gridHeight_ * 4 ];

        // the grid info
        grid[2] = (short)gridWidth_;
        grid[3] = (short)gridHeight_;
        grid[0] = (short)cellWidth_;
        grid[1] = (short)cellHeight_;

        gridWidth_  *= cellWidth_;
        gridHeight_ *= cellHeight_;

        // the cells
        for( int i = 4, y = 0; y < gridHeight_; y += cellHeight_ )
        {
            for( int x = 0; x < gridWidth_; x += cellWidth_ )
            {
                grid[i+0] = (short)x;
                grid[i+1] = (short)y;
                grid[i+2] = 0;
                grid[i+3] = -1;
                i += 4;
            }
        }

        // OK
        return grid;
    }

    static void spDeleteGrid( short[] grid_ )
    {
    }

    static int spGetCell( short[] grid_, int x_, int y_ )
    {
        // clamp to grid
        return 4+((comClamp( y_/grid_[1], 0, grid_[3]-1 ) * grid_[2] + comClamp( x_/grid_[0], 0, grid_[2]-1 ))*4);
    }

    /**
     * The assets array holds three shorts per datum (cell, prev, next), and links are offsets into
     * that array. The datum must not already be linked, or the list and count break.
     */
    static void spInsertData( short[] grid_, short[] assets_, int data_, int cell_ )
    {
        // cell
        assets_[ data_ + 0 ] = (short)cell_;

        // prev-next
        int head = grid_[ cell_ + 3 ];
        assets_[ data_ + 1 ] = (short)-1;
        assets_[ data_ + 2 ] = (short)head;
        if( head != -1 )
        {
            assets_[ head + 1 ] = (short)data_;
        }
        grid_[ cell_ + 3 ] = (short)data_;

        // datas count
        grid_[ cell_ + 2 ]++;
    }

    /**
     * Here links are entity ids indexing cEntity.s_entities, so m_id must equal the entity's slot
     * there. A grid should hold either data or entities, since both share the head field.
     */
    static void spInsertEntity( short[] grid_, cEntity entity_, int cell_ )
    {
        // cell
        entity_.m_spCell = cell_;

        // prev-next
        int head = grid_[ cell_ + 3 ];
        entity_.m_spPrev = -1;
        entity_.m_spNext = (short)head;
        if( head != -1 )
        {
            cEntity.s_entities[ head ].m_spPrev = entity_.m_id;
        }
        grid_[ cell_ + 3 ] = (short)(entity_.m_id);

        // datas count
        grid_[ cell_ + 2 ]++;
    }

    /**
     * The datum must be linked in the cell recorded in its first short; its own prev and next are
     * left stale.
     */
    static void spRemoveData( short[] grid_, short[] assets_, int data_ )
    {
        // cell-prev-next
        int cell = assets_[ data_ + 0 ];
        int prev = assets_[ data_ + 1 ];
        int next = assets_[ data_ + 2 ];

        // unlink
        if( prev == -1 )
        {
            grid_[ cell + 3 ] = (short)next;
        }
        else
        {
            assets_[ prev + 2 ] = (short)next;
        }
        if( next != -1 )
        {
            assets_[ next + 1 ] = (short)prev;
        }

        // update cells count
        grid_[ cell + 2 ]--;
    }

    static void spRemoveEntity( short[] grid_, cEntity entity_ )
    {
        // cell-prev-next
        int cell = entity_.m_spCell;
        int prev = entity_.m_spPrev;
        int next = entity_.m_spNext;

        // unlink
        if( prev == -1 )
        {
            grid_[ cell + 3 ] = (short)next;
        }
        else
        {
            cEntity.s_entities[ prev ].m_spNext = (short)next;
        }
        if( next != -1 )
        {
            cEntity.s_entities[ next ].m_spPrev = (short)prev;
        }

        // update cells count
        grid_[ cell + 2 ]--;
    }

    static int spGetCells( short[] grid_, int x0_, int y0_, int x1_, int y1_ )
    {
        // cell dim
        short cdx = grid_[0];
        short cdy = grid_[1];

        // sort coords
        int x0, y0, x1, y1;
        if( x0_ > x1_ )
        {
            x0 = x1_;
            x1 = x0_;
        }
        else
        {
            x0 = x0_;
            x1 = x1_;
        }
        y0 = Math_Min( y0_, y1_ );
        y1 = Math_Max( y0_, y1_ );

        // convert rect to cell range
        int cx0 = (x0 / cdx)-1;
        int cy0 = (y0 / cdy)-1;
        int cx1 = (x1 / cdx)+2;
        int cy1 = (y1 / cdy)+2;

        // clamp to grid range
        short gw = grid_[2];
        short gh = grid_[3];
        cx0 = comClamp( cx0, 0, gw-1 );
        cy0 = comClamp( cy0, 0, gh-1 );
        // The end bounds clamp to gw and gh rather than gw-1 and gh-1 because they are exclusive.
        cx1 = comClamp( cx1, 0, gw );
        cy1 = comClamp( cy1, 0, gh );

        // get cells
        int cells = 0;
        int i0 = 4 + (cy0 * gw + cx0)*4;
        // Row stride in shorts, advancing i0 to the same column on the next row.
        int i1 = gw*4;
        for( int y = cy0; y != cy1; ++y )
        {
            for( int i = i0, x = cx0; x != cx1; ++x, i += 4 )
            {
                // Only non-empty cells are listed, as offsets, in the shared s_spCells buffer of
                // 128.
                if( grid_[ i+2 ] > 0 )
                {
                    GLLib.Assert( cells < s_spCells.length, "Too many cells!" );
                    s_spCells[ cells++ ] = (short)i;
                }
            }
            i0 += i1;
        }
        return cells;
    }

    static int spGetDatas( short[] grid_, int x0_, int y0_, int x1_, int y1_, short[] assets_ )
    {
        // Results go to the shared s_spDatas buffer (128 entries), which the next query
        // overwrites.
        int cells = spGetCells( grid_, x0_, y0_, x1_, y1_ );

        // gather the datas linked in each cell
        int datas = 0;
        for( int c = 0; c < cells; ++c )
        {
            for( short a = grid_[ s_spCells[ c ] + 3 ]; a != -1; a = assets_[ a + 2 ] )
            {
                if(datas >= s_spDatas.length)
                {
                    GLLib.Dbg("PAUSE_EMU:cGame_Grid.h:277");
                    System.getProperty("emu://pause");
                }
                GLLib.Assert( datas < s_spDatas.length, "Too many datas!" );
                s_spDatas[ datas++ ] = a;
            }
        }
        return datas;
    }

    /**
     * The last argument is ignored; results go to s_spEntities (64 entries), which the next query
     * overwrites.
     */
    static int spGetEntities( short[] grid_, int x0_, int y0_, int x1_, int y1_, cEntity[] unused_ )
    {
        int cells = spGetCells( grid_, x0_, y0_, x1_, y1_ );

        // gather entities
        int entities = 0;
        for( int c0 = 0; c0 < cells; ++c0 )
        {
            for( int e = grid_[ s_spCells[ c0 ] + 3 ]; e != -1; )
            {
                // store and advance
                GLLib.Assert( entities < s_spEntities.length, "Too many entities!" );
                cEntity ent = cEntity.s_entities[ e ];
                // On level 2, the first type-37 entity found in state 9 is latched and from then
                // on added to every result, even outside the rectangle.
                if( s_currentLevel == 2 )
                    if( ent.m_type == 37 && s_game_thantor == null )
                        if( ent.m_iCurrentState == 9 )
                            s_game_thantor = ent;

                s_spEntities[ entities++ ] = ent;
                e = ent.m_spNext;
            }
        }
        // always include the remembered entity, once
        if( s_game_thantor != null )
        {
            for( int eIdx = 0; eIdx < entities; ++eIdx )
            {
                if( s_spEntities[ eIdx ] == s_game_thantor )
                    return entities;
            }
            s_spEntities[ entities++ ] = s_game_thantor;
        }
        return entities;
    }

    static int comNorm( int x_, int y_ )
    {
        // integer square root by Newton iterations
        int d = x_ * x_ + y_ * y_;
        int x = 1;
        x = ( x + d / x ) >> 1;  // 1st iteration
        x = ( x + d / x ) >> 1;  // 2nd iteration
        x = ( x + d / x ) >> 1;  // 3rd iteration
        x = ( x + d / x ) >> 1;  // 4th iteration
        x = ( x + d / x ) >> 1;  // 5th iteration
        x = ( x + d / x ) >> 1;  // 6th iteration
        x = ( x + d / x ) >> 1;  // 7th iteration
        x = ( x + d / x ) >> 1;  // 8th iteration
        x = ( x + d / x ) >> 1;  // 9th iteration
        x = ( x + d / x ) >> 1;  // 10th iteration
        x = ( x + d / x ) >> 1;  // 11th iteration
        x = ( x + d / x ) >> 1;  // 12th iteration
        x = ( x + d / x ) >> 1;  // 13th iteration
        x = ( x + d / x ) >> 1;  // 14th iteration
        x = ( x + d / x ) >> 1;  // 15th iteration
        x = ( x + d / x ) >> 1;  // 16th iteration
        return x;
    }

    /**
     * This approximates max + min*min/(2*max). For (3,4) it gives 4 + 9/8 = 5; for (10,10) it
     * gives 15 against a true 14.1.
     */
    static int comFastNorm( int x_, int y_ )
    {
        // This early return keeps the divisor below from being zero.
        if( x_ == 0 && y_ == 0 ) return 0;

        x_ = x_ < 0 ? -x_ : x_;
        y_ = y_ < 0 ? -y_ : y_;
        if( x_ > y_ )
        {
            return x_ + ( y_ * y_ ) / ( x_ << 1 );
        }
        return y_ + ( x_ * x_ ) / ( y_ << 1 );
    }

    /**
     * Expects min_ <= max_.
     */
    static final int comClamp( int v_, int min_, int max_ )
    {
        if( v_ < min_ ) v_ = min_;
        else if( v_ > max_ ) v_ = max_;
        return v_;
    }

    /**
     * This is the cross product of edge p0->p1 with p1->p2. Its sign flips with the turn direction
     * and is 0 when the points are collinear, e.g. (0,0),(1,0),(1,1) gives -1.
     */
    static int comClockwise( int x0_, int y0_, int x1_, int y1_, int x2_, int y2_ )
    {
        int dx0 = x1_ - x0_;
        int dy0 = y1_ - y0_;

        int dx1 = x2_ - x1_;
        int dy1 = y2_ - y1_;

        return dx1 * dy0 - dx0 * dy1;
    }

    /**
     * Intervals are inclusive and may be given in either order, so [0,5] and [5,9] overlap.
     */
    static boolean comIsOverlapping( int n0_, int n1_, int n2_, int n3_ )
    {
        if( n0_ > n1_ )
        {
            int n  = n0_;
            n0_ = n1_;
            n1_ = n;
        }
        if( n2_ > n3_ )
        {
            int n  = n2_;
            n2_ = n3_;
            n3_ = n;
        }
        return ( n0_ >= n2_ && n0_ <= n3_ ) || ( n1_ >= n2_ && n1_ <= n3_ ) || ( n2_ >= n0_ && n2_ <= n1_ );
    }

    static boolean comIsRectCollidingLine( int rX0_, int rY0_, int rX1_, int rY1_, int lX0_, int lY0_, int lX1_, int lY1_ )
    {
        // 1st AABB test
        if( !comIsOverlapping( rX0_, rX1_, lX0_, lX1_ ) ) return false;
        if( !comIsOverlapping( rY0_, rY1_, lY0_, lY1_ ) ) return false;

        // 2nd clockwise test
        int clockwise = ( comClockwise( rX0_, rY0_, lX0_, lY0_, lX1_, lY1_ ) < 0 ) ? -1 : 1;
        if( clockwise != ( ( comClockwise( rX1_, rY0_, lX0_, lY0_, lX1_, lY1_ ) < 0 ) ? -1 : 1 ) ) return true;
        if( clockwise != ( ( comClockwise( rX1_, rY1_, lX0_, lY0_, lX1_, lY1_ ) < 0 ) ? -1 : 1 ) ) return true;
        if( clockwise != ( ( comClockwise( rX0_, rY1_, lX0_, lY0_, lX1_, lY1_ ) < 0 ) ? -1 : 1 ) ) return true;
        return false;
    }

    /**
     * Takes x first, then y. This is a piecewise-linear approximation, exact at multiples of 45
     * degrees give or take the +1.
     */
    static int comAtan2( int x_, int y_ )
    {
        int pi_4 = ( GLLib.Math_FixedPoint_PI >> 2 );
        int x3pi_4 = ( pi_4 << 1 ) + pi_4;
        // The +1 keeps both divisors positive, so (0,0) does not divide by zero.
        int abs_y = ( y_ < 0 ? -y_ : y_ ) + 1;
        int angle;
        if( x_ >= 0 )
        {
            angle = pi_4 - pi_4 * ( x_ - abs_y ) / ( x_ + abs_y );
        }
        else
        {
            angle = x3pi_4 - pi_4 * ( x_ + abs_y ) / ( abs_y - x_ );
        }
        if( y_ < 0 )
        {
            angle = -angle;
        }
        // This converts radians to 256 units per turn in fixed point; the mask wraps negatives, so
        // -64 units becomes 192.
        return ( ( angle * GLLib.Math_IntToFixedPoint( 128 ) / GLLib.Math_FixedPoint_PI ) &
                ( GLLib.Math_IntToFixedPoint( 256 ) - 1 ) );
    }

    /**
     * Rectangles are x, y, w, h. The comparisons are strict, so shared edges or zero size never
     * intersect.
     */
    static boolean comRectIntersectRect( int x0_, int y0_, int w0_, int h0_, int x1_, int y1_, int w1_, int h1_ )
    {
        return	( x1_ + w1_ > x0_ ) &&
                ( y1_ + h1_ > y0_ ) &&
                ( x1_ < x0_ + w0_ ) &&
                ( y1_ < y0_ + h0_ );
    }
	

	static boolean comRectInsideRect(int x0_, int y0_, int w0_, int h0_, int x1_, int y1_, int w1_, int h1_) {
		if (x0_ < x1_) return false;
		if (x0_ + w0_ > x1_ + w1_) return false;
		if (y0_ < y1_) return false;
		if (y0_ + h0_ > y1_ + h1_) return false;
		return true;
	}
	
	/**
	 * This stores the overlap of two corner-defined rectangles in s_comRect*. It returns false
	 * when they are disjoint on either axis.
	 */
	static boolean comGetUnionBetweenRects(int x00_, int y00_, int x01_, int y01_, int x10_, int y10_, int x11_, int y11_) {
		if (x00_ < x10_) {
			if (x01_ < x10_) return false;
			s_comRectX0 = x10_;
			s_comRectX1 = Math_Min(x01_,x11_);
		} else {
			if (x11_ < x00_) return false;
			s_comRectX0 = x00_;
			s_comRectX1 = Math_Min(x11_, x01_);
		}
		if (y00_ < y10_) {
			if (y01_ < y10_) return false;
			s_comRectY0 = y10_;
			s_comRectY1 = Math_Min(y01_,y11_);
		} else {
			if (y11_ < y00_) return false;
			s_comRectY0 = y00_;
			s_comRectY1 = Math_Min(y11_, y01_);
		}
		return true;
	}

	static void comMemSetShort(short[] buffer_, int offset_, int value_, int size_) {
		size_ += offset_;
		while (offset_ < size_) {
			// Only the low byte of value_ is kept, sign-extended, so 200 stores -56.
			buffer_[offset_++] = (short)(byte)value_;
		}
	}

	public static boolean comIsOnScreen(int x_, int y_) {
		x_ -= GLLibPlayer.Tileset_GetCameraX(3);
		y_ -= GLLibPlayer.Tileset_GetCameraY(3);

		// The visible area is fixed at 240 by 304 here, relative to layer 3's camera.
		if (x_ >= 0 && x_ < 240) {
			if (y_ >= 0 && y_ < 304) {
				return true;
			}
		}
		return false;
	}

	public static boolean comIsOnScreen(int x0_, int y0_, int x1_, int y1_) {
		return comRectIntersectRect(GLLibPlayer.Tileset_GetCameraX(3), GLLibPlayer.Tileset_GetCameraY(3), GetScreenWidth(), GetScreenHeight(), x0_, y0_, x1_-x0_, y1_-y0_);
	}


	public static boolean comIsFullyOnScreen(int x0_, int y0_, int x1_, int y1_)
	{
		return comRectInsideRect(x0_, y0_, x1_-x0_, y1_-y0_, GLLibPlayer.Tileset_GetCameraX(3), GLLibPlayer.Tileset_GetCameraY(3), GetScreenWidth(), GetScreenHeight());
	}

	static void comGetLinePoint(int x_, int y_, int i_) {
		// i_ is a fixed-point fraction, so one fixed-point unit returns the input unchanged.
		s_comPointX = ( x_ * i_ / Math_IntToFixedPoint(1));
		s_comPointY = ( y_ * i_ / Math_IntToFixedPoint(1));
	}
	static int s_ctFrame;



	static int[] comGetMarkers(GLLibPlayer player_, int x_, int y_) {
		ASprite sprite = player_.GetSprite();
		if (player_.GetAnim() == -1 || player_.GetFrame() == -1)
			return null;
		int frame = sprite.GetAnimFrame(player_.GetAnim(), player_.GetFrame());
		if (frame == -1)
			return null;
		int markers[] = sprite.GetFrameMarkers(frame);
		if (markers == null)
			return null;
		int oX = sprite.GetAFramesOX(player_.GetAnim(), player_.GetFrame());
		int oY = sprite.GetAFramesOY(player_.GetAnim(), player_.GetFrame());
		int sFlags = sprite.GetAFrameFlags(player_.GetAnim(), player_.GetFrame()); // fliped sprite?
		int pFlags = player_.GetTransform(); // fliped player?

		// XOR is used so a flipped frame on a flipped player cancels out. Markers are x,y pairs
		// and are negated in place.
		if (((sFlags & 1) != 0) ^ ((pFlags & 2) != 0)) {
			for (int i = 0; i < markers.length; i += 2) {
				markers[i] = -markers[i];
			}
			oX = -oX;
		}

		if ((sFlags & 2) != 0) {
			for (int i = 1; i < markers.length; i += 2) {
				markers[i] = -markers[i];
			}
			oY = -oY;
		}

		// translate
		for (int i = 0; i < markers.length; i += 2) {
			markers[i + 0] = x_ + oX + markers[i + 0];
			markers[i + 1] = y_ + oY + markers[i + 1];
		}
		return markers;
	}
	
	
	static void comGetRect(GLLibPlayer player_, int x_, int y_, int idx_, int[] rect) {
		ASprite sprite = player_.GetSprite();
		if (player_.GetAnim() == -1 || player_.GetFrame() == -1)
			return;

		sprite.GetAnimFrame(player_.GetAnim(), player_.GetFrame());
		int flags = sprite.GetAFrameFlags(player_.GetAnim(), player_.GetFrame());
		if (player_.GetTransform() == 2) {
			flags |= 1;
		}
		sprite.GetAFrameRect(player_.GetAnim(), player_.GetFrame(), idx_, rect, flags);

		rect[0] += x_;
		rect[1] += y_;
		// This converts width and height into far corners. {3,4,10,6} at (100,50) becomes
		// {103,54,113,60}.
		rect[2] += rect[0];
		rect[3] += rect[1];
	}
	
	static int comBlendColors(int c0_, int c1_, int f_) {
		int r0 = (c0_ >> 16) & 0xFF;
		int g0 = (c0_ >> 8) & 0xFF;
		int b0 = c0_ & 0xFF;
		int r1 = (c1_ >> 16) & 0xFF;
		int g1 = (c1_ >> 8) & 0xFF;
		int b1 = c1_ & 0xFF;
		r1 -= r0;
		g1 -= g0;
		b1 -= b0;
		// f_ is a percentage. Blending 0x000000 into 0x0000FF at 50 gives blue 127.
		r1 = (r0 + (r1 * f_ / 100)) & 0xFF;
		g1 = (g0 + (g1 * f_ / 100)) & 0xFF;
		b1 = (b0 + (b1 * f_ / 100)) & 0xFF;
		return (r1 << 16) | (g1 << 8) | b1;
	}


	
	final static int LIANA_COLORS[] = {
		11507042, 7492930, 8943955, 11507042, 7492930, 8943955, 14160432, 7864359, 16739645, 14160432, 7864359, 16739645, 10906691, 9130796, 16711935, 11507042, 7492930, 8943955, 12211894, 6961785, 9456522, 11507042, 7492930, 8943955, 11507042, 7492930, 8943955, 11507042, 7492930, 8943955, 11507042, 7492930, 8943955, 14160432, 7864359, 16739645, 15752704, 8854273, 16756757, 11507042, 7492930, 8943955, 12211894, 6961785, 9456522, 14257392, 11745776, 11731178, 8511795, 7995148, 7196701, 12145194, 13779466, 11223576
	};
	
	// Lianas sprites
	static final int[] LIANA_SPRITE = {	7, 7, 8, 8, -1, -1, -1, -1, -1, 7, 7, -1, -1, 7 };
	static int s_lianaNodeCounter;
	
	static final int RP_STEP_DELAY = Math_IntToFixedPoint(25)/ 200 ;
	static int s_rpNextFreeRope;

	static int s_rpNextFreeNode; // head of the free node list, -1 when empty
    static int s_rpPlayerJumpX; //rope jump
	static int s_rpAccumulator;
	static int s_rpGridW;
	static int s_rpGridH;
	static int s_rpNumberOfRopes;
	
	// Each rope takes 15 shorts; slot 2 links the free ropes together.
	static void rpInitRopeStack() {
		debugRP();	
		// 3840 / 15 gives 256 rope slots. A rope index is the offset of its first short.
		s_rpRopes = new short[3840];

		int lastRope = s_rpRopes.length - 15;
		for (int i=0; i<lastRope; i+=15) {
			s_rpRopes[i + 2] = (short)(i+15);
		}
		// -1 ends the free list. rpCreateRope asserts on it before popping.
		s_rpRopes[lastRope + 2] = -1;	
		s_rpNextFreeRope = 0;
		
		s_debugNumberOfRopes = 0;
		s_debugNumberOfNodes = 0;
	}

	// Rope skins: pairs of (line type, end node frame)
	static final int[] ROPE_SKINS = { 0, 0, 2, 1 };

	

	static int rpPutRopeIntoGrid(int rope_, int x_, int y_) {
		int cell = spGetCell(s_rpGrid, x_, y_);
		spInsertData(s_rpGrid, s_rpRopes, rope_, cell);
		return cell;
	}

	static int[] s_rpContext = new int[10];
	public static final byte[] LEVEL_ROPE_LAYER = {-1, 1, 2, -1, 3, 4, -1, 5};
	static int s_dbgX;
	static int s_dbgY;
	
	static int rpCreateRope(int type_, int x_, int y_, int numberOfNodes_, int restLength_) {
		return rpCreateRope(type_, x_, y_, numberOfNodes_, restLength_, 0, 0, 0, 2, 0);
	}
	
	static int rpCreateRope(int type_, int x_, int y_, int numberOfNodes_, int restLength_, int rate_, int extra_, int flag_,
			int markNode_, int markData_) {
		Assert(s_rpNextFreeRope != -1, "Out of memory!");

		int rope = s_rpNextFreeRope;
		s_rpNextFreeRope = s_rpRopes[rope + 2];

		s_rpRopes[rope + 3] = (short) type_;
		s_rpRopes[rope + 5] = 0;
		s_rpRopes[rope + 6] = (short) rate_;
		s_rpRopes[rope + 7] = (short) extra_;
		s_rpRopes[rope + 8] = (short) flag_;

		s_rpRopes[rope + 12] = (short) markData_;
		s_rpRopes[rope + 13] = -1;
		s_rpRopes[rope + 14] = 0;

		int headSlot = rope + 10;
		int tailSlot = rope + 11;
		s_rpRopes[headSlot] = -1;
		s_rpRopes[tailSlot] = -1;
		
		int startX = x_;
		int startY = y_;
		
		int cell;
		
		if (type_ == 1 || type_ == 5) {
			// Types 1 and 5 choose their grid cell from the horizontal midpoint of the chain. Node
			// positions are then stored relative to that cell's origin in fixed point.
			cell = rpPutRopeIntoGrid(rope, startX + ((restLength_ * (numberOfNodes_ - 1)) / 2), startY);
		} else {
			cell = rpPutRopeIntoGrid(rope, startX, startY);
		}		
	
		
		// offseting coordinates
		int offX = startX - s_rpGrid[cell+0];
		int offY = startY - s_rpGrid[cell+1];
		
		//get length (natural state)
		s_rpRopes[rope + 4] = (short) (restLength_ * (numberOfNodes_ - 1));
		
		int stepX;
		int stepY;
		int step = Math_IntToFixedPoint(restLength_);
		switch (type_) {
			case 0:
				if (flag_ == 8) {
					// The flag 8 timer starts at (rate + extra) * 80.
					s_rpRopes[rope + 14] = (short) (s_rpRopes[rope + 6] * 40 * 2 + s_rpRopes[rope + 7] * 40 * 2);
					s_rpRopes[rope + 13] = -2;
				}

			// Type 0 falls through to here on purpose, so it also builds a vertical chain.
			case 4:
			case 7:
			case 8:
			case 10:
				stepX = 0;
				stepY = step;
				break;
			case 3:
				stepX = -step;
				stepY = 0;
				break;
			case 6:
				// Type 6 falls into default with its spacing stretched by 1/8, so restLength 8
				// spaces nodes 9 apart. The tail x is then reset to the unstretched total length.
				step += step / 8;
			default:
				stepX = step;
				stepY = 0;
				break;
			case 13:
				stepX = 0;
				stepY = step;
				break;
		}
		
		// create nodes
		int curX = offX << GLLibConfig.math_fixedPointBase;
		int curY = offY << GLLibConfig.math_fixedPointBase;
		
		s_rpRopes[rope + 9] = -1;
		
		for (int n = 0; n < numberOfNodes_; n++) {
			int node = rpCreateNode(rope, -1, curX, curY);
			if (n == markNode_) {
				s_rpRopes[rope + 9] = (short)node;
				if (type_ == 7) {
					// For type 7, slot 9 holds markData_ instead of a node. rpUpdateRope uses it
					// as a ROPE_SKINS index.
					s_rpRopes[rope + 9] = (short)markData_;
				}
				// Clearing markNode_ ensures only the first matching node is recorded.
				markNode_ = -1;
			}
			curX += stepX;
			curY += stepY;
		}		
		// The head is always pinned by bit 1 of node slot 10. This reads the head slot, so
		// numberOfNodes_ must be at least 1.
		s_rpNodes[s_rpRopes[headSlot] + 10] = 1; // 1st node always fixed
		
		if (type_ == 1 || type_ == 5 || type_ == 6 || type_ == 10 || type_ == 13) {
			int tail = s_rpRopes[tailSlot];
			if (type_ == 6) {
				s_rpNodes[tail + 4] = s_rpNodes[s_rpRopes[headSlot] + 4] + Math_IntToFixedPoint(s_rpRopes[rope + 4]);
			}
			s_rpNodes[tail + 10] = 1;
		}
		s_debugNumberOfRopes++;

		return rope;
	}
	
	static int rpCreateRope(byte[] config_, int offset_) {
		return rpCreateRope(config_[offset_ + 4], 
							Mem_GetShort(config_, offset_ + 0), 
							Mem_GetShort(config_, offset_ + 2), 
							config_[offset_ + 5] & 0xFF, 
							config_[offset_ + 6] & 0xFF,
							Mem_GetShort(config_, offset_ + 7),
							config_[offset_ + 9] & 0xFF, 
							(config_[offset_ + 10] & 0xFF)+5 ,
							config_[offset_ + 11],
							Mem_GetShort(config_, offset_ + 12)		
						);
	}
	
	static void rpRemoveFromGrid(int rope_) {
		spRemoveData(s_rpGrid, s_rpRopes, rope_);
	}
	
	static void rpDeleteRope(int rope_) {
		// delete all nodes
		for (int node = s_rpRopes[rope_ + 10]; node != -1;
			node = s_rpRopes[rope_ + 10]) {
			rpDeleteNode(node);
		}
		rpRemoveFromGrid(rope_);


		s_rpRopes[rope_ + 2] = (short) s_rpNextFreeRope;
		s_rpNextFreeRope = rope_;
		s_debugNumberOfRopes--;
	}	

	
	static void rpSolveConstraints(int rope_, int node0_, int node1_) {
		boolean isNode0Fixed = false;
		boolean isNode1Fixed = false;
		if ((s_rpNodes[node0_ + 10] & 1) != 0) {
			isNode0Fixed = true;
		}
		if ((s_rpNodes[node1_ + 10] & 1) != 0) {
			isNode1Fixed = true;
		}
		if (isNode0Fixed && isNode1Fixed)
			return;
		
		int x0 = s_rpNodes[node0_ + 4];
		int y0 = s_rpNodes[node0_ + 5];
		int x1 = s_rpNodes[node1_ + 4];
		int y1 = s_rpNodes[node1_ + 5];
		int restLength = s_rpNodes[node1_ + 3];
		int x = x1 - x0;
		int y = y1 - y0;
		int length = comFastNorm(x, y);
		if (length == 0)
			return;
		// d is the overshoot as a fixed-point fraction of the current length. For length 12 and
		// rest 10 it is 2/12, so the pair closes 1/6 of its offset, split in half when both nodes
		// are free.
		int d = Math_IntToFixedPoint(length - restLength) / length;

		x *= d;
		y *= d;

		x >>= GLLibConfig.math_fixedPointBase;
		y >>= GLLibConfig.math_fixedPointBase;

		// distribute offset between nodes
		if (!isNode0Fixed && !isNode1Fixed) {
			x >>= 1;
			y >>= 1;
		}
		if (!isNode0Fixed) {
			x0 += x;
			y0 += y;
			s_rpNodes[node0_ + 4] = x0;
			s_rpNodes[node0_ + 5] = y0;
		}
		if (!isNode1Fixed) {
			x1 -= x;
			y1 -= y;
			s_rpNodes[node1_ + 4] = x1;
			s_rpNodes[node1_ + 5] = y1;
		}
	}
	
	static void rpSwingRope(int rope_, int force_) {
		int tail = s_rpRopes[rope_ + 11];
		int head = s_rpRopes[rope_ + 10];
		if (s_rpNodes[head + 4] <= s_rpNodes[tail + 4]
			&& s_rpNodes[tail + 4] <= s_rpNodes[tail + 6]) {
			s_rpNodes[tail + 8] -= force_;
		} else if (s_rpNodes[head + 4] > s_rpNodes[tail + 4]
			&& s_rpNodes[tail + 4] > s_rpNodes[tail + 6]) {
			s_rpNodes[tail + 8] += force_;
		}
	}
	
	static void rpUpdateRope(int rope_, int dt_) {
		int head = s_rpRopes[rope_ + 10];
		int tail = s_rpRopes[rope_ + 11];
		// update points
		for (int node = head; node != -1; node = s_rpNodes[node + 2]) {
			rpUpdateNode(node, dt_);
		}
		
		// solve constraints
		final int n = 8;
		// Eight relaxation passes are made. Fewer passes leave the chain looser.
		for (int j = 0; j < n; j++) {
			int node0 = head;
			while (node0 != tail) {
				int node1 = s_rpNodes[node0 + 2];
				rpSolveConstraints(rope_, node0, node1);
				node0 = node1;
			}
		}
		int type = s_rpRopes[rope_ + 3];
		
		if (type == 9) {
			s_rpRopes[rope_ + 14] -= s_game_frameDT;
			if (s_rpRopes[rope_ + 14] <= 0) {
				s_rpRopes[rope_ + 6] ^= 1;
				if (s_rpRopes[rope_ + 6] == 0) {
					int n2 = s_rpRopes[rope_ + 12] / 4;
					s_rpRopes[rope_ + 12] -= n2;
					// Slot 12 loses a quarter each time slot 6 toggles back to 0, for example 100,
					// 75, 57, 43. The rope is deleted once the quarter rounds to 0, which happens
					// when slot 12 is below 4.
					if (n2 == 0 || s_rpRopes[rope_ + 12] <= 0) {
						//Remove the rope.
						rpDeleteRope(rope_);
						// Return at once because the rope slot is now back on the free list.
						return;
						
					}
				}
				//Increase the animation counter.
				s_rpRopes[rope_ + 14] += s_rpRopes[rope_ + 12];
			}					
			int cell = s_rpRopes[rope_ + 0];
			// The cell is refreshed with the head's world position, which is its node offset plus
			// the fixed-point cell origin.
			rpUpdateRopeCell(rope_, s_rpNodes[head + 4] + Math_IntToFixedPoint(s_rpGrid[cell+0]), s_rpNodes[head + 5] + Math_IntToFixedPoint(s_rpGrid[cell+1]));
		} else if (type == 7) {
			int px = Math_FixedPointToInt(s_rpNodes[tail + 4]);
			int py = Math_FixedPointToInt(s_rpNodes[tail + 5]);
			int pw = 0;
			int ph = 0;

			px += s_rpGrid[s_rpRopes[rope_ + 0] + 0];
			py += s_rpGrid[s_rpRopes[rope_ + 0] + 1];

			final int sprIdx = 18;
			final int frame = ROPE_SKINS[s_rpRopes[rope_ + 9]*2+1];
			
			// If the sprite is not loaded, the trigger box stays 0 by 0 at the tail point.
			// Otherwise it is centered on the tail.
			if( sprIdx >=0 && s_test2_sprites != null && s_test2_sprites[sprIdx] != null ){
				pw = s_test2_sprites[sprIdx].GetFrameWidth(frame);
				ph = s_test2_sprites[sprIdx].GetFrameHeight(frame);
				px -= pw / 2;
				py -= ph / 2;
			}

			updateTriggersFromOtherObjs(4, px, py, pw, ph);		

			rpGetCells();
			
		}
		
		if (type == 0) {
			// Idle swinging only applies while the player is not attached to this rope.
			if (s_game_player.m_rpNode == -1 || s_rpNodes[s_game_player.m_rpNode + 0] != rope_) {
				rpSwingRope(rope_, Math_IntToFixedPoint(1) / 4);
			} 
			int flag = s_rpRopes[rope_ + 8];
			if (s_rpRopes[rope_ + 14] > 0) {
				s_rpRopes[rope_ + 14] -= s_game_frameDT;
			}
			if (flag == 8) {
				int frequency = s_rpRopes[rope_ + 6];
				frequency *= 40;
				frequency *= 2;

				//Time for animation color change
				int frequencycolorStart = frequency * 65 / 100;

				int time = frequency - s_rpRopes[rope_ + 14];
				if (time >= frequencycolorStart) {
					frequency -= frequencycolorStart;
					time -= frequencycolorStart;
					s_rpRopes[rope_ + 13] = (short)((time * 100) / frequency);
				}
				
				// The cycle goes from flag 8 (waiting) to 3 (shrinking, timer refilled with slot
				// 12 * 80), then 4 (growing, timer refilled with slot 6 * 80), then back to 8.
				if (s_rpRopes[rope_ + 14] < 1) {
					s_rpRopes[rope_ + 8] = 3;
					s_rpRopes[rope_ + 13] = 100;
					s_rpRopes[rope_ + 14] += s_rpRopes[rope_ + 12] * 40 * 2; 
				}
			} else if (flag == 3) {

				if (rpReduceRope(rope_, 32 * s_game_frameDT) && 
					s_rpRopes[rope_ + 14] < 1){
					s_rpRopes[rope_ + 8] = 4;
					s_rpRopes[rope_ + 13] = -2;
					//Extend animation time.
					s_rpRopes[rope_ + 14] += s_rpRopes[rope_ + 6] * 40 * 2; 
				}
			} else if (flag == 4) {
				if (rpExtandRope(rope_, 32*s_game_frameDT)) {
					s_rpRopes[rope_ + 8] = 8;
				}
			}
		} else if (type == 6) {
			if (s_game_player.m_rpNode != -1 && rope_ == s_rpNodes[s_game_player.m_rpNode + 0]) {
				s_rpRopes[rope_ + 13] = -1;
			} else {
				// This is a triangle wave over 32 frames. Frame 24 gives 150, which is reflected
				// to 50.
				int ratio = s_ctFrame%32*(100*2) / 32;
				if (ratio > 100) {
					s_rpRopes[rope_ + 13] = (short)(200 - ratio);
				} else {
					s_rpRopes[rope_ + 13] = (short)(ratio);
				}
			}
		}
	}

	
	
	static void rpRenderLineCore(int type_, int x0_, int y0_, int x1_, int y1_) {
		rpRenderLineCore(type_, x0_, y0_, x1_, y1_, -1);
	}
	
	/** Array for the navigation Map */
	static byte[] s_lvl;

	//-----------------------------------
	// Rope nodes
    
    static final int RP_NODE_OFS_ROPE =	0; 	// rpRopes id (short)
    static final int RP_NODE_OFS_PREV =	1; 	// rpNodes id (short), -1 means end of rope
    static final int RP_NODE_OFS_NEXT =	2; 	// rpNodes id (short), -1 means end of rope
    static final int RP_NODE_OFS_RLEN =	3; 	// rest length for a rope distributed to its node (if a rope is reduced in length, this will allow to distribute the free length to all node) (fixedpoint)
    static final int RP_NODE_OFS_CX =	4; 	// x position of the node (fixedpoint)
    static final int RP_NODE_OFS_CY =	5; 	// y position of the node (fixedpoint)
    static final int RP_NODE_OFS_PX	=   6; 	// previous x position of the node (fixedpoint)
    static final int RP_NODE_OFS_PY	=   7; 	// previous y position of the node (fixedpoint)
    static final int RP_NODE_OFS_FX	=   8; 	// x forces applied to the node (fixedpoint)
    static final int RP_NODE_OFS_FY	=   9; 	// y forces applied to the node (fixedpoint)
    static final int RP_NODE_OFS_FLAGS	= 10; 	// flags(short)
    static final int RP_NODE_FLAG_NOPHYS	=	(1<<0);
    static final int RP_NODE_FLAG_HIDE	=	    (1<<1);
    
    /**
     * Node ids are offsets into s_rpNodes, always multiples of 11, not slot numbers. The second
     * slot has id 11.
     */
    static final int RP_NODE_STRIDE	=	11;
    
    
    //-----------------------------------
	// Ropes
    
	static final int RP_ROPE_OFS_CELL	=   0;   // index into s_rpGrid (short)
	static final int RP_ROPE_OFS_TYPE	=   3;	// rope type
	static final int RP_ROPE_OFS_NODES	=   5;	// number of nodes (short)
	static final int RP_ROPE_OFS_SIZE	=   6;	// (short)
	static final int RP_ROPE_OFS_ID	=       7;	// negative value: first frame of the node sprites
	static final int RP_ROPE_OFS_CLI	=   8;	// client's linked game object (<= -1: entity index -id-1)
	static final int RP_ROPE_OFS_MODE	=   9;	// skin index for hook ropes (short)
	static final int RP_ROPE_OFS_HEAD	=   10;	// head node of the rope. (short id)
	static final int RP_ROPE_OFS_TAIL	=   11;	// tail node of the rope. (short id)
	static final int RP_ROPE_OFS_PART_REDUCE	=   13;	// refill colour blend ratio (short)
	static final int RP_ROPE_OFS_PART_RESIZE_TIME	=   14;	// time to adjust its length (short)
    
    
    
    //-----------------------------------
    // Rope types

    static final int RP_ROPE_TYPE_LIANA_LIT	=1;
    static final int RP_ROPE_TYPE_BRIDGE	=5;
    static final int RP_ROPE_TYPE_LIANA_PFX	=6;
    static final int RP_ROPE_TYPE_LIANA_HOOK=7;
    static final int RP_ROPE_TYPE_LIANATON	=8;
    static final int RP_ROPE_TYPE_LIANA_PERM=9;
    static final int RP_ROPE_TYPE_WALL	=    11;
    static final int RP_ROPE_TYPE_SHIELD	=12;
    
	static final int RP_ROPE_RESIZE_DURATION	=80;

    static final int RP_NODE_NULL			= -1;
	
	// Physics data
	static final short C_GRAVITY_ROPE				=2048; // gravity applied to rope nodes (fixedpoint)


	//
	static void rpRenderLineCore( int type_, int x0_, int y0_, int x1_, int y1_, int ratio_ )
	{
		//-------------------------------
		// line normal
		int degree = Math_FixedPointToInt(comAtan2(x1_ - x0_, y1_ - y0_));
		// Inside the two angle ranges the side lines are offset horizontally, otherwise
		// vertically, so the three lines form a band three pixels wide.
		int nx_0 = 0;
		int ny_0 = 0;
		if ((degree >= 32 && degree <= 96) || (degree >= 160 && degree <= 224))
			nx_0 = 1;
		else
			ny_0 = 1;

		//-------------------------------
		if(ratio_ != -1) {
			if(ratio_ == -2) { // fixed colours taken from the end of the table
				SetColor(LIANA_COLORS[LIANA_COLORS.length - 5]);
				DrawLine(x0_+nx_0, y0_+ny_0, x1_+nx_0, y1_+ny_0);
				SetColor(LIANA_COLORS[LIANA_COLORS.length - 6]);
				DrawLine(x0_, y0_, x1_, y1_);
				SetColor(LIANA_COLORS[LIANA_COLORS.length - 4]);
				DrawLine(x0_-nx_0, y0_-ny_0, x1_-nx_0, y1_-ny_0);
			}
			else { // blend between two colour sets
				// With index at the table length the blend reads the last six entries. PFX ropes
				// read the six entries before those.
				int index = LIANA_COLORS.length;
				if(type_ == RP_ROPE_TYPE_LIANA_PFX)
					index = LIANA_COLORS.length - 6;
	
				int color = comBlendColors(LIANA_COLORS[index - 5], LIANA_COLORS[index - 2], ratio_);
				SetColor(color);
				DrawLine(x0_+nx_0, y0_+ny_0, x1_+nx_0, y1_+ny_0);
				color = comBlendColors(LIANA_COLORS[index - 6], LIANA_COLORS[index - 3], ratio_);
				SetColor(color);
				DrawLine(x0_, y0_, x1_, y1_);
				color = comBlendColors(LIANA_COLORS[index - 4], LIANA_COLORS[index - 1], ratio_);
				SetColor(color);
				DrawLine(x0_-nx_0, y0_-ny_0, x1_-nx_0, y1_-ny_0);
				if(type_ == RP_ROPE_TYPE_LIANA_PFX) // we want even a 3-rd band, so we draw 2 extra lines
				{
					color = comBlendColors(LIANA_COLORS[index - 5], LIANA_COLORS[index - 2], ratio_);
					SetColor(color);
					DrawLine(x0_+ 2*nx_0, y0_ + 2*ny_0, x1_+ 2*nx_0, y1_+ 2*ny_0);
					color = comBlendColors(LIANA_COLORS[index - 4], LIANA_COLORS[index - 1], ratio_);
					SetColor(color);
					DrawLine(x0_- 2*nx_0, y0_ - 2*ny_0, x1_- 2*nx_0, y1_- 2*ny_0);
				}
			}
		}
		else {
			int c;
			c = LIANA_COLORS[3*type_+1];
			// A colour equal to 0xFF00FF skips that line only.
			if(c != 0xFF00FF){SetColor(c);DrawLine(x0_+nx_0, y0_+ny_0, x1_+nx_0, y1_+ny_0);}
			c = LIANA_COLORS[3*type_+0];
			if(c != 0xFF00FF){SetColor(c);DrawLine(x0_, y0_, x1_, y1_);}
			c = LIANA_COLORS[3*type_+2];
			if(c != 0xFF00FF){SetColor(c);DrawLine(x0_-nx_0, y0_-ny_0, x1_-nx_0, y1_-ny_0);}
			if(type_ == RP_ROPE_TYPE_LIANA_PFX) // we want even a 3-rd band, so we draw 2 extra lines
			{
				// The extra PFX lines at two pixels out reuse the side colours without the
				// 0xFF00FF check.
				SetColor(LIANA_COLORS[3*type_+1]);DrawLine(x0_+2*nx_0, y0_+2*ny_0, x1_+2*nx_0, y1_+2*ny_0);
				SetColor(LIANA_COLORS[3*type_+2]);DrawLine(x0_-2*nx_0, y0_-2*ny_0, x1_-2*nx_0, y1_-2*ny_0);
			}
		}
	}


	//
	static void rpRenderLine( int node0_, int node1_, int cameraX_, int cameraY_, int type_, int ratio_)
	{
		int x0 = Math_FixedPointToInt(s_rpNodes[node0_ + RP_NODE_OFS_CX]) - cameraX_;
		int y0 = Math_FixedPointToInt(s_rpNodes[node0_ + RP_NODE_OFS_CY]) - cameraY_;
		int x1 = Math_FixedPointToInt(s_rpNodes[node1_ + RP_NODE_OFS_CX]) - cameraX_;
		int y1 = Math_FixedPointToInt(s_rpNodes[node1_ + RP_NODE_OFS_CY]) - cameraY_;
		
		// A segment is drawn only if one of its ends is on screen, so a segment crossing the
		// screen with both ends outside is skipped.
		if ( IsPointOnScreen(x0, y0) || IsPointOnScreen(x1, y1) ) // Check nodes on screen
	    	rpRenderLineCore(type_, x0, y0, x1, y1, ratio_);
	}

	
	//
	static void rpRenderBridge( int node0_, int node1_, int u, int v, int frame_, int cameraX_, int cameraY_ )
	{
		ASprite sprite = s_test2_sprites[16];

		// first pass draws the links between planks, second pass draws the planks
		for(int loop_ = 0; loop_ < 2; loop_++)
		{
				int current_node = node0_; 
				int previous_node = s_rpNodes[current_node + RP_NODE_OFS_PREV];
		
				// The frame is kept in fixed point so fractional steps per node add up. It is
				// clamped to the sprite's frame range below.
				int frame = Math_IntToFixedPoint(frame_);
				int frame_previous = Math_FixedPointToInt(frame + v);
				
				// node1_ is exclusive. A value of -1 walks to the end of the rope.
				while (current_node != node1_)
				{
						// Hidden nodes do not update previous_node, so the next link starts from
						// the last visible node.
						if((s_rpNodes[current_node + RP_NODE_OFS_FLAGS] & RP_NODE_FLAG_HIDE) != 0)
						{
							current_node = s_rpNodes[current_node + RP_NODE_OFS_NEXT];
							continue;
						}
		
						int x1 = Math_FixedPointToInt(s_rpNodes[current_node + RP_NODE_OFS_CX]) - cameraX_;
						int y1 = Math_FixedPointToInt(s_rpNodes[current_node + RP_NODE_OFS_CY]) - cameraY_;
		
						// In the first pass each plank is linked to the previous one at their
						// frames' first markers. Drawing links first keeps them under the planks.
						if(loop_ == 0 && previous_node != -1) 
						{
								int x0 = Math_FixedPointToInt(s_rpNodes[previous_node + RP_NODE_OFS_CX]) - cameraX_;
								int y0 = Math_FixedPointToInt(s_rpNodes[previous_node + RP_NODE_OFS_CY]) - cameraY_;
								int[] frame_markers = sprite.GetFrameMarkers(frame_previous);
								x0 += frame_markers[0];
								y0 += frame_markers[1];
								frame_markers = sprite.GetFrameMarkers(Math_FixedPointToInt(frame));
								rpRenderLineCore(5, x0, y0, x1 + frame_markers[0], y1 + frame_markers[1]);
						}
		
						frame_previous = Math_FixedPointToInt(frame);
		
						if(loop_ == 1) 
								sprite.PaintFrame(g, frame_previous, x1, y1, 0);	 
		
						frame+=u;
		
						if(frame < 0)
										frame = 0;
						else if(Math_FixedPointToInt(frame) >= sprite.GetFrames())
									frame = Math_IntToFixedPoint(sprite.GetFrames()-1);
		
						previous_node = current_node;
						current_node = s_rpNodes[current_node + RP_NODE_OFS_NEXT];
				}
		}
		
		// After both passes, the node before node0_ is painted with frame frame_+v. Nothing is
		// painted when node0_ is the head.
		int previous_node = s_rpNodes[node0_ + RP_NODE_OFS_PREV];
		if(previous_node == -1)
				return;
		
		int frame_previous = Math_FixedPointToInt(Math_IntToFixedPoint(frame_)+v);
		int x0 = Math_FixedPointToInt(s_rpNodes[previous_node + RP_NODE_OFS_CX]) - cameraX_;
		int y0 = Math_FixedPointToInt(s_rpNodes[previous_node + RP_NODE_OFS_CY]) - cameraY_;
		sprite.PaintFrame(g, frame_previous, x0, y0, 0);	
		
	}


	
	
	/**
	 * Checks if a given point is on the screen based on predefined screen dimensions.
	 * @param x_: X-coordinate of the point.
	 * @param y_: Y-coordinate of the point.
	 * @returns: True if the point is within screen bounds, false otherwise.
	 */
	static boolean IsPointOnScreen(int x_, int y_)
	{
		// The screen size of 240x304 is fixed here and again in rpRenderRope.
		return x_ >=0 && y_ >= 0 && x_ < 240 && y_ < 304;
	}
	
	
	
	/**
	 * Renders a rope in the game based on its type and position relative to the camera.
	 * @param rope_: Unique identifier or index for the rope to be rendered.
	 * @param cameraX_: X-coordinate of the camera's position.
	 * @param cameraY_: Y-coordinate of the camera's position.
	 */
	static void rpRenderRope( int rope_, int cameraX_, int cameraY_ ) 
	{
		// Node positions are relative to the rope's grid cell. Subtracting the cell from the
		// camera makes them screen coordinates directly.
		int midx = s_rpGrid[s_rpRopes[rope_ + RP_ROPE_OFS_CELL]+0];
		int midy = s_rpGrid[s_rpRopes[rope_ + RP_ROPE_OFS_CELL]+1];

		cameraX_ -= midx;
		cameraY_ -= midy;


		int tail = s_rpRopes[rope_ + RP_ROPE_OFS_TAIL];
		int type = s_rpRopes[rope_ + RP_ROPE_OFS_TYPE];
		int head = s_rpRopes[rope_ + RP_ROPE_OFS_HEAD];
		
		// these rope types are not straight, so each node is tested instead of the head-tail line
		if(type == RP_ROPE_TYPE_LIANA_LIT || type == RP_ROPE_TYPE_BRIDGE || type == RP_ROPE_TYPE_LIANA_PFX)
		{
			boolean visible = false;
			int node = head;
			while(node != RP_NODE_NULL) 
			{
					if (IsPointOnScreen(Math_FixedPointToInt(s_rpNodes[node + RP_NODE_OFS_CX]) - cameraX_, Math_FixedPointToInt(s_rpNodes[node + RP_NODE_OFS_CY]) - cameraY_))
					{
							visible = true;
							break;
					}
					node = s_rpNodes[node + RP_NODE_OFS_NEXT];
			}
			if(!visible) 
					return;
		}
		else if(!comIsRectCollidingLine(0, 0, 240, 304, Math_FixedPointToInt(s_rpNodes[head + RP_NODE_OFS_CX]) - cameraX_, Math_FixedPointToInt(s_rpNodes[head + RP_NODE_OFS_CY]) - cameraY_, Math_FixedPointToInt(s_rpNodes[tail + RP_NODE_OFS_CX]) - cameraX_, Math_FixedPointToInt(s_rpNodes[tail + RP_NODE_OFS_CY]) - cameraY_)) 
			return;	// Check line is on screen

		//-------------------------------
		// Render!	
		int prev = head;
		int node = RP_NODE_NULL;
		int oldType = -1;
	
		// Hook ropes draw their line with the skin's line type. The real type is restored below to
		// pick the end node drawing.
		if(type == RP_ROPE_TYPE_LIANA_HOOK)
		{
			oldType = type;
			type = ROPE_SKINS[s_rpRopes[rope_ + RP_ROPE_OFS_MODE]*2 + 0];
		}
		else if(type == RP_ROPE_TYPE_LIANA_PERM && s_rpRopes[rope_ + RP_ROPE_OFS_SIZE] == 1)
			return;

		int refill_ratio = s_rpRopes[rope_ + RP_ROPE_OFS_PART_REDUCE];

		// A rope whose head is its tail draws no segment.
		while(prev != tail) 
		{
			node = s_rpNodes[prev + RP_NODE_OFS_NEXT];
			rpRenderLine(prev, node, cameraX_, cameraY_, type, refill_ratio);
			prev = node;
		}

		if(s_rpRopes[rope_ + RP_ROPE_OFS_ID] < 0) // negative value gives the first node sprite frame
			s_lianaNodeCounter = -s_rpRopes[rope_ + RP_ROPE_OFS_ID];
		else
			s_lianaNodeCounter = 0;

		prev = head;
		node = RP_NODE_NULL;	
			
		if(s_rpRopes[rope_ + RP_ROPE_OFS_CLI] == 8 || s_rpRopes[rope_ + RP_ROPE_OFS_CLI] == 3 || s_rpRopes[rope_ + RP_ROPE_OFS_CLI] == 4)
		{
			ASprite spr = s_test2_sprites[35];
			boolean isRopeReduced = rpReduceRope(rope_, 0);
			int anim = 2;
			int aframe = 0;

			if(s_rpRopes[rope_ + RP_ROPE_OFS_CLI] == 4)
			{
				// t is the elapsed resize time, the full duration minus the time left. It maps to
				// an animation frame out of 1000. For example, 10 frames and t=500 give frame 5.
				// The result is clamped to the last frame.
				int dt = RP_ROPE_RESIZE_DURATION * s_rpRopes[rope_ + RP_ROPE_OFS_SIZE];
				int t = dt - s_rpRopes[rope_ + RP_ROPE_OFS_PART_RESIZE_TIME];
				anim = 1;
				aframe = (spr.GetAFrames(anim)*t)/1000;

				if(aframe >= spr.GetAFrames(anim))
					aframe = spr.GetAFrames(anim)-1;
			}

			if(s_rpRopes[rope_ + RP_ROPE_OFS_CLI] == 3)
			{
				if(isRopeReduced)
				{
					anim = 0;
					// The animation advances every second game frame and wraps.
					aframe = GLLib.s_game_currentFrameNB / 2;
					aframe %= spr.GetAFrames(anim);
				}
				else
				{
					anim = 3;
					aframe = GLLib.s_game_currentFrameNB / 2;
					aframe %= spr.GetAFrames(anim);
				}
			}
			spr.PaintAFrame(g,anim, aframe, Math_FixedPointToInt(s_rpNodes[prev + RP_NODE_OFS_CX]) - cameraX_, Math_FixedPointToInt(s_rpNodes[prev + RP_NODE_OFS_CY])  - cameraY_, 0);
		}
		else {
			while(prev != -1) {
					// On levels 4 and 5 no node sprites are drawn, but the walk still runs.
					if(s_currentLevel != 4 && s_currentLevel != 5 )
					{
						rpRenderNode(prev, cameraX_, cameraY_, type);
					}
					prev = s_rpNodes[prev + RP_NODE_OFS_NEXT];
			}	
		}

		if( oldType != -1 )
			type = oldType;

		if((type == RP_ROPE_TYPE_LIANA_HOOK)||(type == RP_ROPE_TYPE_LIANATON) ||(type == RP_ROPE_TYPE_WALL) || (type == RP_ROPE_TYPE_SHIELD))
			rpRenderEndNode(tail, cameraX_, cameraY_, type);
			
		// Bridge
		if(type == RP_ROPE_TYPE_BRIDGE)
		{
				ASprite sprite;
				sprite = s_test2_sprites[16];
		
				// The plain bridge is drawn unless the player hangs on a node of this very rope.
				if(!s_game_player.m_isOnRope || rope_ != s_rpNodes[s_game_player.m_rpNode + RP_NODE_OFS_ROPE])
				{
						rpRenderBridge(head, -1, 0, 0, 0, cameraX_, cameraY_);
						return;
				}
		
				int n = 0;
								 
				prev = head;
				node = s_game_player.m_rpNode;
		
				// This counts the player node's position from the head. It relies on the rope
				// check above, since it only stops at that node.
				while(prev != node)
				{
						prev = s_rpNodes[prev+RP_NODE_OFS_NEXT];
						n++;
				}
		
				// Plank frames are spread from each end toward the player node so the bridge bends
				// there. For example, with 8 frames and the player at index 4, the head side steps
				// 2 frames per node.
				int node_idx = n;
				int other_node_idx = s_rpRopes[rope_ + RP_ROPE_OFS_NODES]-node_idx-1;
				
				int frame_n0 = node_idx/sprite.GetFrames();
				int frame_n1 = other_node_idx/sprite.GetFrames();
		
				if(frame_n0 == 0 && node_idx < other_node_idx)
				{
						n = (-Math_IntToFixedPoint(node_idx)/(other_node_idx)); 
				
						rpRenderBridge(head, node, Math_IntToFixedPoint(1), 0, 0, cameraX_, cameraY_);
						rpRenderBridge(node, -1, n, -Math_IntToFixedPoint(1), node_idx, cameraX_, cameraY_);
				}
				else if(frame_n1 == 0) 
				{
						n = Math_IntToFixedPoint(other_node_idx)/(node_idx);
						rpRenderBridge(node, -1, -Math_IntToFixedPoint(1), -n, other_node_idx, cameraX_, cameraY_);
						rpRenderBridge(head, node, n, 0, 0, cameraX_, cameraY_);
				}
				else
				{
						n = Math_IntToFixedPoint(sprite.GetFrames());
						n /= (node_idx);
						rpRenderBridge(head, node, n, 0, 0, cameraX_, cameraY_);
						n = -Math_IntToFixedPoint(sprite.GetFrames());
						n /= (other_node_idx);
						rpRenderBridge(node, -1, n, 0, sprite.GetFrames()-1, cameraX_, cameraY_);
				}
		}	
	}
	
	
	// Builds the free list of nodes
	static void rpInitNodeStack()
	{
		//-------------------------------
		// 512 nodes
		int lastNode;	
		s_rpNodes =	new int[RP_NODE_STRIDE * 512];
		
		// The free list threads every slot through its NEXT field, and the last slot ends it with
		// -1. With 512 slots the last id is 5621, which fits the short cast.
		lastNode = s_rpNodes.length - RP_NODE_STRIDE;
		for(int i = 0; i < lastNode; i += RP_NODE_STRIDE ) {
			s_rpNodes[i+RP_NODE_OFS_NEXT] = (short)(i + RP_NODE_STRIDE);
		}
		s_rpNodes[lastNode+RP_NODE_OFS_NEXT] = -1;
		s_rpNextFreeNode = 0;
	}
	
	// Returns the approximated length between a node and the previous. 
	static int rpComputeLength( int node_)
	{
		// The head has no previous node, so its length is 0.
		int prev = s_rpNodes[node_ + RP_NODE_OFS_PREV];
		if(prev == RP_NODE_NULL) 
			return 0;

		int x0 = s_rpNodes[prev + RP_NODE_OFS_CX];
		int y0 = s_rpNodes[prev + RP_NODE_OFS_CY];
		int x1 = s_rpNodes[node_ + RP_NODE_OFS_CX];
		int y1 = s_rpNodes[node_ + RP_NODE_OFS_CY];

		return comFastNorm(x0-x1,y0-y1);
	}

	
	// Remove a node from the rope but doesn't delete it
	static void rpRemoveNode( int node_)
	{
		int rope = s_rpNodes[node_ + RP_NODE_OFS_ROPE];
		int prev = s_rpNodes[node_ + RP_NODE_OFS_PREV];
		int next = s_rpNodes[node_ + RP_NODE_OFS_NEXT];
	
		// - update prev / next's rest lengths linked from here
		if (next != RP_NODE_NULL)
			s_rpNodes[next + RP_NODE_OFS_RLEN] += s_rpNodes[node_ + RP_NODE_OFS_RLEN];
	
		// - link prev / next
		if(prev == RP_NODE_NULL)
			s_rpRopes[rope + RP_ROPE_OFS_HEAD] = (short)next;
		else
			s_rpNodes[prev + RP_NODE_OFS_NEXT] = next;
		// Removing the only node leaves both head and tail at -1.
		if(next == RP_NODE_NULL)
			s_rpRopes[rope + RP_ROPE_OFS_TAIL] = (short)prev;
		else
			s_rpNodes[next + RP_NODE_OFS_PREV] = prev;
	
		// - update the number of nodes
		--s_rpRopes[rope+RP_ROPE_OFS_NODES];
	}
	
	
	static void rpInsertNode( int node_, int rope_, int next_)
	{
		// A next_ of -1 appends at the tail. On an empty rope the node also becomes the head.
		if(next_ == RP_NODE_NULL) { // add it to the end of the rope
			int tail = s_rpRopes[rope_ + RP_ROPE_OFS_TAIL];
			if(tail == RP_NODE_NULL) 
				s_rpRopes[rope_ + RP_ROPE_OFS_HEAD] = (short)node_;
			else 
				s_rpNodes[tail + RP_NODE_OFS_NEXT] = (short)node_;
			s_rpNodes[node_ + RP_NODE_OFS_PREV] = tail;
			s_rpNodes[node_ + RP_NODE_OFS_NEXT] = -1;
			s_rpRopes[rope_ + RP_ROPE_OFS_TAIL] = (short)node_;
		} else {
			// - insert the node
			int prev = s_rpNodes[next_ + RP_NODE_OFS_PREV];
			if(prev == -1)
				s_rpRopes[rope_ + RP_ROPE_OFS_HEAD] = (short)node_;
			else 
				s_rpNodes[prev + RP_NODE_OFS_NEXT] = node_;
			s_rpNodes[next_ + RP_NODE_OFS_PREV] = node_;
			s_rpNodes[node_ + RP_NODE_OFS_PREV] = prev;
			s_rpNodes[node_ + RP_NODE_OFS_NEXT] = next_;
		}
		
		// - compute the rest length
		int restLength = rpComputeLength(node_);
		s_rpNodes[node_ + RP_NODE_OFS_RLEN] = restLength;
	
		
		// - update next's length
		int next = s_rpNodes[node_ + RP_NODE_OFS_NEXT];
		if(next != RP_NODE_NULL)
		{
			int nextRestLengthIndex = next + RP_NODE_OFS_RLEN;
			// The inserted node takes its rest length out of the next node's share, so the rope's
			// total rest length stays the same. For example, if next holds 100 and the measured
			// length is 30, the new node gets 30 and next keeps 70. If next holds only 20, the new
			// node gets 20 and next drops to 0.
			if (s_rpNodes[nextRestLengthIndex] < restLength)
			{
				// - extract all the remaining rest length as it's the closest neighbour
				s_rpNodes[node_ + RP_NODE_OFS_RLEN] = s_rpNodes[nextRestLengthIndex];
				s_rpNodes[nextRestLengthIndex] = 0;	
			}
			else
				s_rpNodes[nextRestLengthIndex] -= restLength;
		}
		
	
		// - increase the number of nodes
		s_rpRopes[rope_+RP_ROPE_OFS_NODES]++;
	}
	
	static int rpCreateNode( int rope_, int next_, int x_, int y_, int flags_)
	{
	    int node = s_rpNextFreeNode;
	
	    Assert(s_rpNextFreeNode != RP_NODE_NULL, "Out of memory!");
	    
	    if(node < RP_NODE_NULL)
	        return 0;
	    
	    // This pops the free list head. Its NEXT field is free-list data until rpInsertNode below
	    // overwrites it.
	    s_rpNextFreeNode = s_rpNodes[s_rpNextFreeNode + RP_NODE_OFS_NEXT];

	    s_rpNodes[node + RP_NODE_OFS_ROPE] = rope_;
	
	
		s_rpNodes[node + RP_NODE_OFS_CX] = x_;
		s_rpNodes[node + RP_NODE_OFS_CY] = y_;
		// The previous position equals the current one, so a new node starts with zero velocity.
		s_rpNodes[node + RP_NODE_OFS_PX] = x_;
		s_rpNodes[node + RP_NODE_OFS_PY] = y_;
		s_rpNodes[node + RP_NODE_OFS_FX] = 0;
		s_rpNodes[node + RP_NODE_OFS_FY] = 0;

		s_rpNodes[node + RP_NODE_OFS_FLAGS] = flags_;
		
	    rpInsertNode(node, rope_, next_);

	    ++s_debugNumberOfNodes;

	    return node;
	}
	
	static int rpCreateNode(int rope_, int next_, int x_, int y_)
	{
		return rpCreateNode(rope_, next_, x_, y_, 0);
	}

	static void rpDeleteNode( int node_)
	{
		if(node_ == RP_NODE_NULL) 
			return;

		rpRemoveNode(node_);

		// rpRemoveNode must run first because it reads NEXT, which is then reused as the free-list
		// link. The other fields keep stale values until the node is created again.
		s_rpNodes[node_ + RP_NODE_OFS_NEXT] = s_rpNextFreeNode;
		s_rpNextFreeNode = node_;
		--s_debugNumberOfNodes;
	}




	/**
	 * Updates the position of a rope node by applying forces and adjusting its coordinates based on time delta.
	 * @param node_: Index or reference to the rope node to be updated.
	 * @param dt_: Time delta representing the elapsed time since the last update.
	 */
	static void rpUpdateNode( int node_, int dt_ ) 
	{
		// Nodes flagged NOPHYS keep their position, previous position and accumulated forces
		// untouched.
		if((s_rpNodes[node_ + RP_NODE_OFS_FLAGS] & RP_NODE_FLAG_NOPHYS) != 0) 
			return;

		//-------------------------------
		// Update position	
		int forceX = s_rpNodes[node_ + RP_NODE_OFS_FX];
		int forceY = s_rpNodes[node_ + RP_NODE_OFS_FY];
	
		s_rpNodes[node_ + RP_NODE_OFS_FX] = 0;
		s_rpNodes[node_ + RP_NODE_OFS_FY] = 0;

		forceX += 0;
		forceY += C_GRAVITY_ROPE;

		int x = s_rpNodes[node_ + RP_NODE_OFS_CX];
		int y = s_rpNodes[node_ + RP_NODE_OFS_CY];

		int prevX = s_rpNodes[node_+RP_NODE_OFS_PX];
		int prevY = s_rpNodes[node_+RP_NODE_OFS_PY];
		s_rpNodes[node_+RP_NODE_OFS_PX] = x;
		s_rpNodes[node_+RP_NODE_OFS_PY] = y;
	
		// This is a Verlet step: the new position is the current one plus the last move plus force
		// times dt, all in fixed point. Because the force accumulators are cleared above, forces
		// must be added again before every update.
		x = x + (x - prevX) + Math_FixedPointToInt(forceX * dt_);
		y = y + (y - prevY) + Math_FixedPointToInt(forceY * dt_);

		s_rpNodes[node_ + RP_NODE_OFS_CX] = x;
		s_rpNodes[node_ + RP_NODE_OFS_CY] = y;
	}




	/**
	 * Renders the end node of a rope with specific visual sprites based on its type and tail position.
	 * @param tail_: The index representing the tail node of the rope.
	 * @param cameraX_: The X-coordinate of the camera's view in the game world.
	 * @param cameraY_: The Y-coordinate of the camera's view in the game world.
	 * @param type_: The type of rope, which determines the visual sprite to be rendered.
	 */
	static void rpRenderEndNode( int tail_, int cameraX_, int cameraY_, int type_ )
	{
		if((s_rpNodes[tail_ + RP_NODE_OFS_FLAGS] & RP_NODE_FLAG_HIDE) != 0)
			return;

		int x = Math_FixedPointToInt(s_rpNodes[tail_ + RP_NODE_OFS_CX]) - cameraX_;
		int y = Math_FixedPointToInt(s_rpNodes[tail_ + RP_NODE_OFS_CY]) - cameraY_;

	    int rope = s_rpNodes[tail_+RP_NODE_OFS_ROPE]; // owning rope
	    // LIANA_SPRITE is indexed by rope type and holds a sprite number plus one. Entries of -1
	    // give no sprite.
	    int sprIdx = LIANA_SPRITE[type_]-1;	
		
		if(type_ == RP_ROPE_TYPE_WALL || type_ == RP_ROPE_TYPE_SHIELD)
		{
			int id = s_rpRopes[rope+RP_ROPE_OFS_CLI];
			//-------------------------------
			// linked entity or plain dot
			if(id <= -1)  
			{
				cEntity plant = cEntity.s_entities[-id-1];
				if (plant.m_data[0] == 4)
						plant.m_sprite.PaintFrame(g, 24, x, y, 0);
				else
						plant.m_sprite.PaintFrame(g, 23, x, y, 0);
			}
			else 
			{
				SetColor(LIANA_COLORS[type_*3]);
				FillArc(x-4, y-4, 8, 8, 0, 360);
			}
		}
		else if(type_ == RP_ROPE_TYPE_LIANA_HOOK)
			s_test2_sprites[18].PaintFrame(g, ROPE_SKINS[s_rpRopes[rope + RP_ROPE_OFS_MODE]*2 + 1], x, y, 0);  
		else if( sprIdx >= 0 && s_test2_sprites != null && s_test2_sprites[sprIdx] != null )
			s_test2_sprites[sprIdx].PaintFrame(g, s_test2_sprites[sprIdx].GetFrameCount()-1, x, y, 0);

		// The spark shows while the player's screen distance to the hook, taken as |dx|+|dy|, is
		// between 170 and 240, and the player is not in state 45.
		if(type_ == RP_ROPE_TYPE_LIANA_HOOK && s_game_player.m_iCurrentState != 45)
		{
			int dx = Math_FixedPointToInt(s_game_player.m_x)-GLLibPlayer.Tileset_GetCameraX(3) - x;
			int dy = Math_FixedPointToInt(s_game_player.m_y)-GLLibPlayer.Tileset_GetCameraY(3) - y;
			int dist = Math.abs(dx) + Math.abs(dy);

			if(dist >= 170 && dist <= 240)
				rpRenderHookSpark(x, y);
		}
	}
	
	
	/**
	 * Renders a visual spark effect at a specified position on the screen.
	 * @param x_: X-coordinate for the center of the spark effect.
	 * @param y_: Y-coordinate for the center of the spark effect.
	 */
	static void rpRenderHookSpark( int x_, int y_ )
	{

		// The size cycles 16, 14, 12, 10, changing every second game frame.
		int sizeX= 16 - ((GLLib.s_game_currentFrameNB / 2) & 3)*2;
		int sizeY= sizeX;
		int x = x_ - sizeX/2;
		int y = y_ - sizeY/2;
				
		SetColor(0x00F3FF);
		DrawArc(x, y, sizeX, sizeY, 0, 360);
	}
	
	
	//
	static void rpRenderNode(int node_, int cameraX_, int cameraY_, int type) 
	{
		if((s_rpNodes[node_ + RP_NODE_OFS_FLAGS] & RP_NODE_FLAG_HIDE) != 0)
			return;

		int x = Math_FixedPointToInt(s_rpNodes[node_ + RP_NODE_OFS_CX]) - cameraX_;
		int y = Math_FixedPointToInt(s_rpNodes[node_ + RP_NODE_OFS_CY]) - cameraY_;

		int sprIdx = LIANA_SPRITE[type]-1;	

		if( sprIdx >= 0 && s_test2_sprites != null )
		{
			if(s_test2_sprites[sprIdx] != null)
			{
				int size = s_test2_sprites[sprIdx].GetFrameCount()-1;
	
				// Sprite 6 cycles through only its first five frames.
				if (sprIdx == 6)
							size = 5;
	
						// The counter wraps into 1..size-1, so frame 0 is used only when the
						// counter starts at 0. With size 5, a counter of 5 becomes 1 and 7 becomes
						// 2.
						if(s_lianaNodeCounter >= size)
						{
							s_lianaNodeCounter %= size;
							if(s_lianaNodeCounter == 0)	// skip frame 0 when wrapping
										s_lianaNodeCounter = 1;
						}
				s_test2_sprites[sprIdx].PaintFrame(g, s_lianaNodeCounter, x, y, 0);  
				s_lianaNodeCounter++;
			}
		}
	}

	// ------------------------------------- spacial partition  ----------------------------------------------------
	static void rpInitGrid() {
		// Cells are 512 pixels square, and the +1 covers a partial cell at the edge: a width of
		// 1000 gives 1 + 1 = 2 columns. An exact multiple still gets an extra column.
		s_rpGridW = (GLLibPlayer.Tileset_GetLayerWidth(3) / 512) + 1;
		s_rpGridH = (GLLibPlayer.Tileset_GetLayerHeight(3) / 512) + 1;

		s_rpGrid = spCreateGrid(s_rpGridW, s_rpGridH, 512, 512);
	}

	static int rpGetCell(int x_, int y_) {
		// Each cell holds x origin, y origin, rope count and first rope of its chain. With
		// s_rpGridW 3, point (1100, 600) is row 1, column 2, giving (1 * 3 + 2) * 4 = 20.
		return (((y_ / 512) * s_rpGridW) +
				(x_ / 512)) * 4; //cells of four elements
	}

	static void rpInit() {
		rpInitRopeStack();
		rpInitNodeStack();
		rpInitGrid();
	}

	static void rpLoad() {
		// -1 marks a level without ropes, and then the pack is not opened. s_currentLevel must be
		// below 8.
		int index = cGame.LEVEL_ROPE_LAYER[s_currentLevel];
		if (index == -1) {
			return;
		}

		//load and parse the ropes binary
		Pack_Open("/15");
		byte[] datas = Pack_ReadData(index);

		// Each rope record in the pack takes 14 bytes.
		for (int i = 0; i < datas.length; i += 14) {
			cGame.rpCreateRope(datas, i);
		}
		datas = null;

		Pack_Close();
	}

	static void rpFree() {
		s_rpRopes = null;
		s_rpNodes = null;
		spDeleteGrid(s_rpGrid);
		s_rpGrid = null;
	}

	static void rpGetCells(int x_, int y_) {
		s_rpNumberOfRopes = spGetDatas(s_rpGrid, x_, y_, x_, y_, s_rpRopes);
	}

	static void rpUpdateStep(int dt_) {
		//update the queried ropes, except those updated in the pass below
		for (int i = 0; i < s_rpNumberOfRopes; i++) {
			int rope = s_spDatas[i];

			int fState = s_rpRopes[rope + 8];
			int fType = s_rpRopes[rope + 3];

			// This skip test must stay identical to the one in the chain walk below, or a rope is
			// stepped twice or not at all in one step.
			if (fType == 9 ||
					(fType == 0 && (fState == 8 || fState == 3 || fState == 4)))
			{
				continue;
			}

			rpUpdateRope(rope, dt_);
		}
		//update these ropes in every cell of the grid
		for (int i = 4; i < s_rpGrid.length; i += 4)
		{
			int rope = s_rpGrid[i + 3];

			while (rope != -1) //until the end of the chain has been reached
			{
				int fType = s_rpRopes[rope + 3];
				int fState = s_rpRopes[rope + 8];
				int next = s_rpRopes[rope + 2];

				// This is the same test as in the first pass, so these ropes are stepped in every
				// cell, even off screen.
				if (fType == 9 ||
						(fType == 0 && (fState == 8 || fState == 3 || fState == 4)))
				{
					rpUpdateRope(rope, dt_);
				}

				rope = next;
			}
		}
	}

	static void rpGetCells() {
		int camera_x = GLLibPlayer.Tileset_GetCameraX(3);
		int camera_y = GLLibPlayer.Tileset_GetCameraY(3);
		// This uses the same offset as rpRender, so the ropes updated are the ones drawn.
		rpGetCells(camera_x + 120, camera_y + 152);
	}

	static void rpUpdate() {
		//query the ropes around the screen center
		rpGetCells();

		//update the ropes at a constant framerate
		int dt = GLLib.s_game_frameDT;
		if (dt < 1) {
			dt = Math_IntToFixedPoint(1);
		} else {
			// The right-hand factor is computed first with integer division, so it is truncated
			// before it multiplies the frame time.
			dt *= Math_IntToFixedPoint(25) / 1000;
		}

		dt /= 4;
		//fixed frame rate for ropes
		s_rpAccumulator += dt;

		// Only whole steps run. The remainder stays in the accumulator for the next frame, and a
		// long frame runs several steps.
		while (s_rpAccumulator >= RP_STEP_DELAY) {
			rpUpdateStep(RP_STEP_DELAY);
			s_rpAccumulator -= RP_STEP_DELAY;
		}
	}

	static void rpRender(int tx_, int ty_) {
		//query the ropes around the screen center
		rpGetCells(tx_ + 120,
				ty_ + 152);

		for (int i = 0; i < s_rpNumberOfRopes; i++) {
			int rope = s_spDatas[i];
			rpRenderRope(rope, tx_, ty_);
		}
	}
	// ------------------------------------- spacial partition  ----------------------------------------------------

	// ------------------------------------- rope collision ----------------------------------------------------
	static void rpGetCellsAroundRect(int ax_, int ay_, int bx_, int by_) {
		s_rpNumberOfRopes = spGetDatas(s_rpGrid, ax_, ay_, bx_, by_, s_rpRopes);
	}

	/**
	 * Returns the node after the first hit on this rope, or -1. Ropes in state 3 or 4 are never
	 * hit.
	 */
	static int rpInterpolateForRope(int rope_) {
		int fState = s_rpRopes[rope_ + 8];

		//disabled
		if (fState == 3 || fState == 4) {
			return -1;
		}

		int last = s_rpRopes[rope_ + 11];

		int type = s_rpRopes[rope_ + 3];

		int rx = s_rpContext[4];
		int ry = s_rpContext[5];
		int rw = s_rpContext[6];
		int rh = s_rpContext[7];

		if (type == 1 || type == 5 || type == 6) {
			//vertical segment through the horizontal center of the rectangle
			rx += (rw / 2);
			rw = rx;
			// The segment runs from the rectangle's top down to one and a half heights: ry 100
			// with rh 40 ends at y 160.
			rh += (rh / 2);
			rh += ry;

			rx >>= GLLibConfig.math_fixedPointBase;
			ry >>= GLLibConfig.math_fixedPointBase;
			rw >>= GLLibConfig.math_fixedPointBase;
			rh >>= GLLibConfig.math_fixedPointBase;
		} else if (type == 0 || type == 10) {
			//horizontal segment along the top edge of the rectangle
			rw += rx;
			rh = ry;

			rx >>= GLLibConfig.math_fixedPointBase;
			ry >>= GLLibConfig.math_fixedPointBase;
			rw >>= GLLibConfig.math_fixedPointBase;
			rh >>= GLLibConfig.math_fixedPointBase;
		}

		int node = s_rpRopes[rope_ + 10];
		// Walks from the first node (field 10) along next links to the last (field 11), testing
		// each segment to the next node.
		while (node != last) {
			int next = s_rpNodes[node + 2];

			int lx0 = s_rpNodes[node + 4];
			int ly0 = s_rpNodes[node + 5];
			int lx1 = s_rpNodes[next + 4];
			int ly1 = s_rpNodes[next + 5];

			//intersect line recangle
			if (type != 1 && type != 5 && type != 6 && type != 0 && type != 10) {
				int count =
						Math_FixedPoint_LineRectangleIntersect(lx0, ly0, lx1, ly1, rx, ry, rw, rh);

				if (count != 0) {
					int x0 = s_Math_intersectPoints[0][0];
					int y0 = s_Math_intersectPoints[0][1];
					int x1 = s_Math_intersectPoints[1][0];
					int y1 = s_Math_intersectPoints[1][1];

					int swp;
					// The sorted copies serve only as the segment's bounding box; the hit points
					// keep their order.
					if (lx0 > lx1) {
						swp = lx0;
						lx0 = lx1;
						lx1 = swp;
					}

					if (ly0 > ly1) {
						swp = ly0;
						ly0 = ly1;
						ly1 = swp;
					}

					//points outside of the segment's bounds are rejected
					boolean bad0 = (x0 < lx0 || x0 > lx1) || (y0 < ly0 || y0 > ly1);
					boolean bad1 = (x1 < lx0 || x1 > lx1) || (y1 < ly0 || y1 > ly1);

					if (bad0 && bad1) {
						node = next;
						continue;
					} else if (bad1) {
						x1 = x0;
						y1 = y0;
					} else if (bad0) {
						x0 = x1;
						y0 = y1;
					} else {
						// When both points lie on the segment, the one with the smaller y is kept.
						if (y0 < y1) {
							x1 = x0;
							y1 = y0;
						} else {
							x0 = x1;
							y0 = y1;
						}
					}

					s_rpContext[2] = x0;
					s_rpContext[3] = y0;

					// The hit point is left in context slots 2 and 3.
					return next;
				}
			} else //segment against segment
			{
				int ret = Math_SegmentIntersect(rx, ry, rw, rh,
						Math_FixedPointToInt(lx0), Math_FixedPointToInt(ly0),
						Math_FixedPointToInt(lx1), Math_FixedPointToInt(ly1));
				if (ret == 1) {
					s_rpContext[2] = Math_IntToFixedPoint(s_Math_intersectX);
					s_rpContext[3] = Math_IntToFixedPoint(s_Math_intersectY);
					return next;
				}
			}

			node = next;
		}

		return -1;
	}

	static int rpInterpolate()
	{
		int x = s_rpContext[4];
		int y = s_rpContext[5];

		int disabled = s_rpContext[8];
		int flags = s_rpContext[9];
		// Bits 4, 7, 8 and 9 are always added, so ropes of these types are never hit here,
		// whatever the caller passes.
		flags |= (0x10 |
				0x80 |
				0x100 |
				0x200);

		int n = 0;

		for (int it = 0; it < s_rpNumberOfRopes; it++) {
			int rope = s_spDatas[it];
			int cell = s_rpRopes[rope + 0];

			//position the context in the rope's grid
			s_rpContext[4] = x - Math_IntToFixedPoint(s_rpGrid[cell + 0]);
			s_rpContext[5] = y - Math_IntToFixedPoint(s_rpGrid[cell + 1]);

			int type = s_rpRopes[rope + 3];

			if (rope == disabled ||
					(flags & (1 << type)) != 0) {
				continue;
			}

			//get collision rope
			n = rpInterpolateForRope(rope);
			if (n != -1) {
				return n;
			}
		}

		return -1;
	}


	static int rpGetCollision() {
		//broad phase
		int ax = s_rpContext[0];
		int ay = s_rpContext[1];
		int bx = s_rpContext[2];
		int by = s_rpContext[3];

		//local
		int lx = s_rpContext[4] - bx;
		int ly = s_rpContext[5] - by;

		int rw = s_rpContext[6];
		int rh = s_rpContext[7];

		// A zero height gives no collision and keeps the division by rh below from running.
		if (rh == 0) {
			return -1;
		}

		int dx = bx - ax;
		int dy = by - ay;

		if (dx != 0 || dy != 0) {
			//step along the movement by the rectangle's size
			if (((dx < 0) ? -dx : dx) > ((dy < 0) ? -dy : dy)) {
				int d = ax;
				int dIncr = (ax < bx) ? rw : -rw;
				// There is one sample per rectangle width travelled, plus the destination test
				// below. For example, |dx| 100 with rw 30 samples at ax, ax + 30 and ax + 60.
				int numberOfIncs = ((dx < 0) ? -dx : dx) / rw;
				while ((numberOfIncs--) > 0) {
					// dx is non-zero here because |dx| exceeds |dy|.
					int yy = ay + ((d - ax) * dy) / dx;
					s_rpContext[2] = d;
					s_rpContext[3] = yy;

					s_rpContext[4] = d + lx;
					s_rpContext[5] = yy + ly;

					int ret = rpInterpolate();
					if (ret != -1) {
						return ret;
					}
					d += dIncr;
				}
			} else {
				int d = ay;
				int dIncr = (ay < by) ? rh : -rh;
				int numberOfIncs = ((dy < 0) ? -dy : dy) / rh;
				while ((numberOfIncs--) > 0) {
					int xx = ax + ((d - ay) * dx) / dy;
					s_rpContext[2] = xx;
					s_rpContext[3] = d;
					s_rpContext[4] = xx + lx;
					s_rpContext[5] = d + ly;

					int ret = rpInterpolate();
					if (ret != -1) {
						return ret;
					}
					d += dIncr;
				}
			}
		}

		// The destination is always tested, even without movement.
		s_rpContext[2] = bx;
		s_rpContext[3] = by;

		s_rpContext[4] = bx + lx;
		s_rpContext[5] = by + ly;

		int ret = rpInterpolate();
		if (ret != -1) {
			return ret;
		}

		return -1;
	}
	// ------------------------------------- rope collision ----------------------------------------------------

	// ------------------------------------- rope cutting ----------------------------------------------------
	static int rpCutRope(int rope_, int node_) {
		//no node given: cut next to the node the player hangs on
		if (node_ == -1) {
			// With node_ -1, the cut is at the node after the player's node when its previous node
			// is the rope's first, otherwise at that previous node.
			int playerRope = s_rpNodes[s_game_player.m_rpNode + 0];
			int at = s_rpNodes[s_game_player.m_rpNode + 1];
			if (at == s_rpRopes[playerRope + 10]) {
				node_ = s_rpNodes[s_game_player.m_rpNode + 2];
			} else {
				node_ = at;
			}

			s_rpRopes[playerRope + 6] = -1;
		}

		s_game_player.m_isOnRope = false;
		s_game_player.m_rpNode = -1;
		s_game_player.m_rpRope = -1;

		// The player is detached even when no cut is made, and 0 is returned.
		if (node_ < 0) {
			return 0;
		}

		int cell = s_rpRopes[rope_ + 0];
		// Node positions are cell-local fixed point; adding the cell origin gives world pixels for
		// the emitter.
		int x = Math_FixedPointToInt(s_rpNodes[node_ + 4]) + s_rpGrid[cell + 0];
		int y = Math_FixedPointToInt(s_rpNodes[node_ + 5]) + s_rpGrid[cell + 1];
		int emitterIndex = createEmitter(x, y);
		setEmitterAsset(emitterIndex, 14, 16);
		setEmitterAsset(emitterIndex, 3, 1);
		setEmitterAsset(emitterIndex, 7, 4);
		setEmitterAsset(emitterIndex, 18, 2);
		setEmitterAsset(emitterIndex, 19, 4);

		setEmitterAsset(emitterIndex, 10, 64);
		setEmitterAsset(emitterIndex, 11, 8);

		setEmitterAsset(emitterIndex, 12, 30);
		setEmitterAsset(emitterIndex, 13, 5);

		startEmitter(emitterIndex);

		// The free list is linked through field 2, the same field as the cell chain's next link.
		int newRope = s_rpNextFreeRope;
		s_rpNextFreeRope = s_rpRopes[newRope + 2];

		//copy the rope into the new one
		try {
			// A rope record is 15 shorts.
			Mem_ArrayCopy(s_rpRopes, rope_, s_rpRopes, newRope, 15);
		} catch (Exception e) {
			e.printStackTrace();
		}

		int cnt = 0;
		int node = s_rpRopes[rope_ + 10];
		while (node != node_) {
			cnt++;
			node = s_rpNodes[node + 2];
		}

		s_rpRopes[newRope + 7] = (short) -cnt;

		//the old rope ends before the cut node
		int at = s_rpNodes[node_ + 1];

		// at is the node before the cut, so node_ must lie on rope_ after its first node.
		s_rpNodes[at + 2] = -1;

		s_rpRopes[rope_ + 11] = (short) at;

		s_rpRopes[rope_ + 5] = (short) cnt;

		s_rpRopes[rope_ + 9] = -1;

		s_rpNodes[node_ + 1] = -1;

		//the new rope starts at the cut node
		s_rpRopes[newRope + 10] = (short) node_;
		// The node count splits: 10 nodes cut at the fourth leaves 3 on the old rope and 7 on the
		// new one.
		s_rpRopes[newRope + 5] -= cnt;
		s_rpRopes[newRope + 9] = (short) rope_;

		cell = s_rpRopes[newRope + 0];

		//insert the new rope at the head of its cell's chain
		s_rpRopes[newRope + 1] = -1;

		// Field 2 is the next rope in the cell's chain.
		s_rpRopes[newRope + 2] = s_rpGrid[cell + 3];

		s_rpGrid[cell + 3] = (short) newRope;

		//number
		s_rpGrid[cell + 2]++;

		//change the node's rope backlink

		at = s_rpRopes[newRope + 11];

		boolean up = false;

		if ((s_rpNodes[at + 10] & 1) != 0) {
			up = true;
		}

		int rSuc = -1;
		int rPrv;
		while (node_ != at) {
			s_rpNodes[node_ + 0] = newRope;
			// The next link is read before rpRemoveNode can change it.
			rPrv = s_rpNodes[node_ + 2];
			if (up) {
				//they get swapped, so pass the last
				rpRemoveNode(node_);
				rpInsertNode(node_, newRope, rSuc);
				rSuc = node_;
			}
			node_ = rPrv;
		}

		//the last node needs also a link in the cutted rope
		s_rpNodes[node_ + 0] = newRope;

		// The state depends on the type before both ropes become type 9 below, so this must run
		// first.
		if (s_rpRopes[newRope + 3] == 9) {
			s_rpRopes[newRope + 8] = 1;
		} else {
			s_rpRopes[newRope + 8] = 2;
		}

		//both parts become type 9
		s_rpRopes[rope_ + 3] = 9;
		s_rpRopes[newRope + 3] = 9;
		s_rpRopes[rope_ + 12] =
		s_rpRopes[rope_ + 14] =
		s_rpRopes[newRope + 12] =
		s_rpRopes[newRope + 14] = 1400;

		s_rpRopes[rope_ + 6] = 0;
		s_rpRopes[newRope + 6] = 0;

		return newRope;
	}

	static void rpHandleRopeCollision(cEntity entity) {
		//bit n set: ropes of type n are ignored
		int flags = -513;

		// The default -513 is ~(1 << 9), so every bit except bit 9 is set.
		if (entity.m_iCurrentState == 5) {
			// -6255 is ~6254, which leaves only types 1, 2, 3, 5, 6, 11 and 12 tested.
			flags = -6255;
		} else if (entity.m_iCurrentState == 22 ||
				entity.m_iCurrentState == 17 ||
				entity.m_iCurrentState == 12 ||
				entity.m_iCurrentState == 13) {
			// -4109 is ~4108, which leaves types 2, 3 and 12.
			flags = -4109;
		} else if (entity.m_iCurrentState == 6) {
			// -13 is ~12, which leaves types 2 and 3.
			flags = -13;
		} else if (entity.m_iCurrentState == 0) {
			flags = -6255;
		} else if (entity.m_iCurrentState == 10 ||
				((entity.m_iCurrentState == 20 || entity.m_iCurrentState == 21) && (cEntity.s_hkHook == -1)) ||
				entity.m_iCurrentState == 7 ||
				entity.m_iCurrentState == 21 ||
				entity.m_iCurrentState == 9 ||
				entity.m_iCurrentState == 18 ||
				entity.m_iCurrentState == 16 ||
				entity.m_iCurrentState == 15 ||
				entity.m_iCurrentState == 32) {
			// With no bit set, only the four types that rpInterpolate always adds are ignored.
			flags = 0;
		} else {
			return;
		}

		rpHandleRopeCollisionExceptFor(entity, flags);
	}

	static boolean rpHandleRopeCollisionExceptFor(cEntity entity,
												  int flags) //bit n set: ropes of type n are ignored
	{
		//already on a rope
		if (entity.m_isOnRope) {
			return false;
		}

		if (entity.m_iNextState != 47 && entity.m_iCurrentState != 47) {

			//determine the ropes around
			rpGetCellsAroundRect(
					Math_FixedPointToInt(entity.m_prevX),
					Math_FixedPointToInt(entity.m_prevY),
					Math_FixedPointToInt(entity.m_x),
					Math_FixedPointToInt(entity.m_y));

			s_rpContext[0] = entity.m_prevX;
			s_rpContext[1] = entity.m_prevY;

			s_rpContext[2] = entity.m_x;
			s_rpContext[3] = entity.m_y;

			s_rpContext[4] = Math_IntToFixedPoint(entity.m_rX0); //px
			s_rpContext[5] = Math_IntToFixedPoint(entity.m_rY0); //py
			s_rpContext[6] = Math_IntToFixedPoint(entity.m_rX1 - entity.m_rX0); //width
			s_rpContext[7] = Math_IntToFixedPoint(entity.m_rY1 - entity.m_rY0); //height

			if (!entity.m_isOnRope && entity.testFlag(1))
			{
				entity.m_rpRope = -1;
			}

			// Hits on this rope are skipped in rpInterpolate.
			s_rpContext[8] = entity.m_rpRope;

			s_rpContext[9] = flags;

			int n = rpGetCollision();

			int rope;
			int type;

			if (n == -1) {
				return false;
			}

			// n is the node after the hit, and its field 0 names the rope.
			rope = s_rpNodes[n + 0];
			type = s_rpRopes[rope + 3];

			if (type == 11 || type == 12) {   //trap
				// A trap holding an entity stores -(index + 1) in field 8, e.g. -3 for entity 2.
				// Any value from 0 up means no entity.
				int eID = s_rpRopes[rope + 8];
				if (eID > -1) {
					return false;
				}

				cEntity other = cEntity.s_entities[-eID - 1];

				if (other.m_iCurrentState != 7) {
					return false;
				}

				other.trapCatch();
				other.switchState(8);
				cEntity.goToNextState(other);
				cEntity.enterNextState(other);
				return true;
			}
			else if (type == 2 || type == 3) //hurting rope
			{
				// If the entity is already hurt or invincible, the hit is consumed without damage.
				if (entity.m_iCurrentState == 2 || cEntity.s_playerInvincibleTimer > 0) {
					return true;
				}

				int cell = s_rpRopes[rope + 0];
				int head = s_rpRopes[rope + 10];
				int spx = Math_IntToFixedPoint(s_rpGrid[cell + 0]); //position of the grid
				int spy = Math_IntToFixedPoint(s_rpGrid[cell + 1]); //position of the grid

				int bounceSpeed = cEntity.ENTITY_HURT_START_SPEED;
				if (!entity.testFlag(1)) {
					// Without flag 1, the entity is pushed off at speed 1.
					bounceSpeed = 1;
				}


				if (entity.m_x - spx < s_rpNodes[head + 4]) { //left side
					entity.m_vx = -bounceSpeed;
					entity.m_direction = 1;
				} else { //right side
					entity.m_vx = bounceSpeed;
					entity.m_direction = 0;
				}

				entity.switchState(2);
				entity.addDamage(1);
				entity.m_rpRope = -1;
				entity.rpUpdatePositionFromRope();

				return true;
			}

			if (type == 1 || type == 5 || type == 6)
			{
				int fy = s_rpContext[3];
				int ry = s_rpContext[5] + (s_rpContext[7] / 2);

				// Without flag 1, an entity moving up passes through from below.
				if (!entity.testFlag(1) && (entity.m_vy < 0)) {
					return false;
				}

				int cell = s_rpRopes[rope + 0];
				int lNode = s_rpRopes[rope + 10];
				int at = s_rpRopes[rope + 11];

				// A hit point below the entity's bottom edge, in world pixels, is ignored.
				if (!entity.testFlag(1) && Math_FixedPointToInt(fy + Math_IntToFixedPoint(s_rpGrid[cell + 1])) > entity.m_rY1) {
					return false;
				}

				//outside of the rope's first or last node
				if (entity.m_direction == 1 &&
						entity.m_x < s_rpNodes[lNode + 4] + Math_IntToFixedPoint(s_rpGrid[cell + 0])) {
					return false;
				}
				if (entity.m_direction == 0 &&
						entity.m_x > s_rpNodes[at + 4] + Math_IntToFixedPoint(s_rpGrid[cell + 0])) {
					return false;
				}

				entity.m_rpNode = rpCreateNode(rope, n, s_rpContext[2], s_rpContext[3], 2);
				entity.m_isOnRope = true;

				// A fall of more than 150 pixels onto a type 1 rope goes to state 19 instead.
				if (type == 1 && Math_FixedPointToInt(cEntity.s_playerFallHeight) - 150 > 0) {
					entity.switchState(19);
				} else
				{
					if (!entity.testFlag(1)) {
						entity.switchState(11);
					} else if ((type == 5 || type == 6) &&
							entity.m_iCurrentState != 11 &&
							entity.m_iCurrentState != 5 &&
							entity.m_iCurrentState != 6) {
						entity.switchState(11);
					}
				}
				entity.m_rpRope = -1;
				entity.rpUpdatePositionFromRope();

				cEntity.s_playerkeyPressed = WasAnyKeyPressed();

				entity.player_goToNextState();
				cEntity.enterNextState(entity);
				// Returns false when the player jumps straight off again.
				return !entity.playerTestJump();
			}

			entity.m_rpNode = rpCreateNode(rope, n, s_rpContext[2], s_rpContext[3], 2);

			entity.switchState(19);
			entity.player_goToNextState();
			cEntity.enterNextState(entity);

			entity.m_rpRope = -1;
			entity.rpUpdatePositionFromRope();

			return true;
		}

		return false;
	}

	static void rpResetRopeSimulation(int rope_) {
		int first = s_rpRopes[rope_ + 10];

		int node = s_rpRopes[rope_ + 11];
		// Walks back from the last node along previous links; the first node is not changed.
		while (node != first) {
			s_rpNodes[node + 6] = s_rpNodes[node + 4];
			s_rpNodes[node + 7] = s_rpNodes[node + 5];
			node = s_rpNodes[node + 1];
		}
	}

	static boolean rpTestDisablePress5Rope(int rope_, int variance_) {
		int lNode = s_rpRopes[rope_ + 10];
		int cNode = s_rpRopes[rope_ + 11];
		int wholeRope = 0;

		// Each segment is shortened by variance_ and clamped at 0; the first node is left out.
		while (cNode != lNode) {
			s_rpNodes[cNode + 3] -= variance_;
			int length = s_rpNodes[cNode + 3];
			if (length < 0) {
				s_rpNodes[cNode + 3] = 0;
			} else {
				wholeRope += length;
			}
			cNode = s_rpNodes[cNode + 1];
		}

		// Returns true once the remaining length is under 40 pixels.
		if (Math_FixedPointToInt(wholeRope) < 40) {
			return true;
		} else {
			return false;
		}
	}

	static boolean rpReduceRope(int rope_, int variance_) {
		int lNode = s_rpRopes[rope_ + 10];
		int cNode = s_rpRopes[rope_ + 11];
		int wholeRope = 0;

		while (cNode != lNode) {
			s_rpNodes[cNode + 3] -= variance_;

			int length = s_rpNodes[cNode + 3];
			if (length < 0) {
				s_rpNodes[cNode + 3] = 0;
			} else {
				wholeRope += length;
			}

			cNode = s_rpNodes[cNode + 1];
		}

		// Returns true only when every segment has length 0.
		if (wholeRope == 0) {
			return true;
		}
		return false;
	}
    static int s_mpPlatform;
    //////////////// SWINGS VARIABLES
    public static short s_swSwings[];

	// Grows the rope node by node; returns true when every node reached its full length
	static boolean rpExtandRope(int rope_, int amount_){
		int amount = amount_;
		// Rope length (index 4) is split evenly over index 5 minus 1 segments, in fixed point.
		// Length 64 with 5 nodes gives 4 segments of 16. Index 5 must be at least 2.
		int nodeLength = Math_IntToFixedPoint(s_rpRopes[rope_ + 4]) / (s_rpRopes[rope_  + 5] - 1);
		int prevNode = s_rpRopes[rope_ + 10];
		// Growth starts at the node after the head (index 10); the head keeps its length.
		int node = s_rpNodes[prevNode + 2];

		for(;amount > 0 && node != -1;){
			// Full nodes are skipped. Growth stops at the first node still short after adding, so
			// later nodes grow on later calls.
			if(s_rpNodes[node+3] != nodeLength){
				s_rpNodes[node+3] += amount;
				if(s_rpNodes[node+3] > nodeLength){
					amount = (s_rpNodes[node+3] -nodeLength);
					s_rpNodes[node+3] = nodeLength;
				}else{
					break;
				}
			}
			// Each grown node is placed below its predecessor by its own length, and index 7 is
			// kept equal to index 5.
			s_rpNodes[node + 5] = s_rpNodes[prevNode + 5] + s_rpNodes[node+3];
		    s_rpNodes[node + 7] = s_rpNodes[node + 5];

			prevNode=node;

			node = s_rpNodes[node+2];
		}

		// True only when the walk passed the last node. A call that ends inside a node returns
		// false even if that node just became full.
		return node == -1;
	}

    static void   rpUpdateRopeCell(int rope_, int x_, int y_){
    	if(!(x_ >= 0 && x_ < GLLibPlayer.Tileset_GetLayerWidth(3) && y_ >= 0 && y_ < GLLibPlayer.Tileset_GetLayerHeight(3))){
    		return;
    	}
    	int rCellSrc = s_rpRopes[rope_ + 0];
		int rCellDest = rpGetCell(x_, y_);

		if(rCellSrc == rCellDest){
			return;
		}

		// Both origins are read before the rope changes cells.
		int x0 = s_rpGrid[rCellSrc + 0];
		int y0 = s_rpGrid[rCellSrc + 1];
		int x1 = s_rpGrid[rCellDest + 0];
		int y1 = s_rpGrid[rCellDest + 1];

		rpRemoveFromGrid(rope_);
		rpPutRopeIntoGrid(rope_, x_, y_);

		// Node coordinates are relative to the rope's cell, so shifting them by old origin minus
		// new origin keeps world positions. Moving from x 32 to x 48 subtracts 16, as fixed point,
		// from every node.
		int OffsetX = Math_IntToFixedPoint(x0-x1);
		int OffsetY = Math_IntToFixedPoint(y0-y1);

		for (int Node = s_rpRopes[rope_ + 10];Node != -1;Node = s_rpNodes[Node + 2]){
			s_rpNodes[Node + 6] += OffsetX;
			s_rpNodes[Node + 7] += OffsetY;
			s_rpNodes[Node + 4] += OffsetX;
			s_rpNodes[Node + 5] += OffsetY;
		}
    }

    static int    rpComputeLength(int node0_, int node1_){
    	int length = 0;
		while(node1_ != node0_){
			// Sums index 3 of node1_ and its predecessors, found through index 1, excluding node0_
			// itself. node0_ must be reachable backward from node1_.
			length += s_rpNodes[node1_ + 3];
			node1_ = s_rpNodes[node1_ + 1];
		}
		return length;
    }

    // Returns the nearest boulder node in the low 16 bits and its grid cell in the high 16 bits
    static int    rpGetNearestBoulder(int x_, int y_, int direction_){
    	int minDist           = 0xFFFF;
        short nearestNode       = (short)0xFFFF;
        short nearestRope       = (short)0xFFFF;
    	rpGetCells(GLLibPlayer.Tileset_GetCameraX(3) + 120, GLLibPlayer.Tileset_GetCameraY(3) + 152);
    	int dist, x, y;
    	short rope, rCell, node;

		int ropeIdx;

    	for (ropeIdx = 0; ropeIdx < s_rpNumberOfRopes; ++ropeIdx){
    		rope = s_spDatas[ropeIdx];
    		rCell = s_rpRopes[rope+0];
    		// Only ropes with type 7 at index 3 count, measured at their tail node (index 11).
    		if(s_rpRopes[rope+3] != 7){
    			continue;
    		}

    		node = s_rpRopes[rope+11];
            x = Math_FixedPointToInt(s_rpNodes[node + 4]) + s_rpGrid[rCell + 0];
            y = Math_FixedPointToInt(s_rpNodes[node + 5]) + s_rpGrid[rCell + 1];

            if(!comIsOnScreen(x, y)){
                continue;
            }

            // Direction 1 accepts only boulders left of x_ and direction 0 only boulders right of
            // it; any other value accepts none.
            if(!(((x < x_)&&(direction_ == 1)) || ((x > x_) && (direction_ == 0)))){
                continue;
            }

            dist = 0;
            dist += ((x_ - x)<0 ? -(x_ - x) : x_ - x);
            dist += ((y_ - y)<0 ? -(y_ - y) : y_ - y);
            // Manhattan distance must lie between 170 and 240 inclusive; dx 150 and dy 40 give
            // 190. The -1 test lets the first qualifying boulder in regardless of minDist.
            if(dist >= 170 && dist <= 240 && (nearestNode == -1 || dist < minDist)){
                minDist = dist;
                nearestNode = node;
                nearestRope = rCell;
            }

    	}


    	// With no match both halves are 0xFFFF, so the result is -1. A caller recovers the node
    	// with (short) on the low half, and both indices must fit in 16 bits.
    	return ((0x0000FFFF & nearestNode)) | ((0x0000FFFF & nearestRope) << 16);

    }



    static void   rpResetRopes(){
    	if(s_rpGrid != null)
		{
			// Grid entries are four shorts wide, and entry 0 is skipped.
			for ( int cell = 4; cell < s_rpGrid.length; cell += 4 )
			{
				// Index 3 holds the cell's first rope. The loop ends only because rpDeleteRope
				// takes that rope out of this slot.
				while( s_rpGrid[ cell + 3 ] != -1 )
				{
					rpDeleteRope( s_rpGrid[ cell + 3 ] );
				}
			}
		}
    	rpLoad();

    	generateTyroleanRopes();
    }

    static void   rpBreakBridge(int rope_, int node_, int side_){
		if(node_ == -1){
			side_ = s_game_player.m_direction;
		}
        s_game_player.m_animationPlayer.SetAnim(29, -1);
        s_game_player.switchState(10);
        s_game_player.m_isOnRope = false;

    	rpCutRope(rope_, node_);
    }

    static boolean rpIsRopeBreakable(int rope_){
    	int type = s_rpRopes[rope_+8];
    	return ((type >= 6) && (type <= 7));
    }


	static void debugRP(){

	}


	// ******************************************************************
	// * Level management																			*
	// ******************************************************************

	static final byte LEVEL_COLMAP [] = {
		-1,
		2,
		3,
		-1,
		4,
		5,
		-1,
		6
	};
	/**
	 * Shared scratch for one collision pass. Slots 0-1 hold the previous position and 2-3 the
	 * current position in fixed point; 4-5 hold the horizontal and vertical motion; 6-9 hold the
	 * collision rectangle; 10 holds the roof row. Every caller reloads all eleven slots before
	 * each lvlGetCollision.
	 */
	static 	int s_lvlContext[] = new int[11];

	static void lvlLoad( )
	{
		Pack_Open("/20");

		s_colmapSprite = game_LoadSprite( 0, 0x01, true, true );

		// s_currentLevel must be 0 to 7. All reads happen between Pack_Open and Pack_Close.
		s_lvl = Pack_ReadData( LEVEL_COLMAP[ s_currentLevel ]);

		Pack_Close();
	}

	// ******************************************************************
	// * Check if the entity stands on a slippery tile					*
	// ******************************************************************
	static boolean lvlIsSlipperyTile( cEntity entity_ )
	{
		cEntity.updateFrameRect( entity_ );

		int y0 = Math_FixedPointToInt( entity_.m_y );

		int cell0 = lvlGetIndex( entity_.m_rX0, y0 );
		// The +1 makes the column range include the tile under m_rX1.
		int cell1 = lvlGetIndex( entity_.m_rX1, y0 ) + 1;

		int cellWidth = GLLibPlayer.Tileset_GetLayerTileCountWidth( 3 );
		int cellHeight = GLLibPlayer.Tileset_GetLayerTileCountHeight( 3 );

		for ( ; cell0 < cell1; ++cell0 )
		{
			if ( lvlIsSlipperyTile( s_lvl[ cell0 ] ) )
			{
				return true;
			}
		}

		// The first loop advanced cell0, so it is recomputed before checking the row below.
		cell0 = lvlGetIndex( entity_.m_rX0, y0 );

		cell0 += cellWidth;
		cell1 += cellWidth;

		// The bottom row has no row below, so only the feet row counts.
		if ( cell0 >= cellWidth*cellHeight )
		{
			return false;
		}

		for ( ; cell0 < cell1; ++cell0 )
		{
			if ( lvlIsSlipperyTile( s_lvl[ cell0 ] ) )
			{
				return true;
			}
		}

		return false;
	}


	// ******************************************************************
	// * Check if the slippery tile under the entity slides to the left	*
	// ******************************************************************
	static boolean lvlIsSlipperyTileToTheLeft( cEntity entity_ )
	{
		cEntity.updateFrameRect( entity_ );

		int y0 = Math_FixedPointToInt( entity_.m_y );

		int cell0 = lvlGetIndex( entity_.m_rX0, y0 );
		int cell1 = lvlGetIndex( entity_.m_rX1, y0 ) + 1;

		int cellWidth = GLLibPlayer.Tileset_GetLayerTileCountWidth( 3 );
		int cellHeight = GLLibPlayer.Tileset_GetLayerTileCountHeight( 3 );

		for ( ; cell0 < cell1; ++cell0 )
		{
			if ( lvlIsSlipperyTile( s_lvl[ cell0 ] ) )
			{
				// The first slippery tile found decides the direction, with the feet row scanned
				// before the row below.
				return lvlIsSlipperyTileToTheLeft( s_lvl[ cell0 ] );
			}
		}

		cell0 = lvlGetIndex( entity_.m_rX0, y0 );

		cell0 += cellWidth;
		cell1 += cellWidth;

		if ( cell0 >= cellWidth*cellHeight )
		{
			return false;
		}

		for ( ; cell0 < cell1; ++cell0 )
		{
			if ( lvlIsSlipperyTile( s_lvl[ cell0 ] ) )
			{
				return lvlIsSlipperyTileToTheLeft( s_lvl[ cell0 ] );
			}
		}

		return false;
	}


	static  boolean lvlIsSlipperyTile( int tile_ )
	{
		return( ( tile_ >= 26 ) && ( tile_ <= 65 ) );
	}

	static  boolean lvlIsSlipperyTileToTheLeft( int tile_ )
	{
		return( ( tile_ >= 26 ) && ( tile_ <= 45 ) );  // slipping to the left not the right
	}

	// ******************************************************************
	// * Get tile x coordinate in tiles																	*
	// ******************************************************************
	static int lvlGetXInTiles( int x_ )
	{
		return( comClamp( x_ / 16, 0, GLLibPlayer.Tileset_GetLayerTileCountWidth( 3 ) - 1 ) );
	}

	// ******************************************************************
	// * Get tile y coordinate in tiles																	*
	// ******************************************************************
	static int lvlGetYInTiles( int y_ )
	{
		return( comClamp( y_ / 16, 0, GLLibPlayer.Tileset_GetLayerTileCountHeight( 3 ) - 1 ) );
	}

	// ******************************************************************
	// * Get the index of a tile from its x (tile coordinate),			*
	// * and its y (tile coordinate) coordinate.						*
	// ******************************************************************
	static int lvlGetTileIndex( int x_, int y_ )
	{
		int layerWidth = GLLibPlayer.Tileset_GetLayerTileCountWidth( 3 );
		int layerHeight = GLLibPlayer.Tileset_GetLayerTileCountHeight( 3 );

		x_ = comClamp( x_, 0, layerWidth - 1 );
		y_ = comClamp( y_, 0, layerHeight - 1 );

		// Row-major index: tile (3, 2) on a 40-wide layer is 83.
		return( y_ * layerWidth + x_ );
	}

	// ******************************************************************
	// * Get the index of a tile from its x and y coordinates 			*
	// ******************************************************************
	static int lvlGetIndex( int x_, int y_ )
	{
		// Java division truncates toward zero, so -15 to 15 all map to column 0. Clamping then
		// keeps every index inside the layer.
		return( lvlGetTileIndex( x_ / 16, y_ / 16 ) );
	}

	/**
	 * Takes tile coordinates, unlike lvlGetIndex, which takes pixels.
	 */
	static int lvlGetTileValue( int x_, int y_ )
	{
		int idx = lvlGetTileIndex( x_, y_ );
		return( s_lvl[ idx ] );
	}

	// ******************************************************************
	// * Check if an entity should fall or not							*
	// ******************************************************************
	static boolean lvlCanEntityFall( cEntity entity_ )
	{
		int y0 = Math_FixedPointToInt( entity_.m_x );

		cEntity.updateFrameRect( entity_ );
		y0 = entity_.m_rY1;

		int cell0 = lvlGetIndex( entity_.m_rX0, y0 );
		int cell1 = lvlGetIndex( entity_.m_rX1, y0 ) + 1;

		int cellWidth = GLLibPlayer.Tileset_GetLayerTileCountWidth( 3 );
		int cellHeight = GLLibPlayer.Tileset_GetLayerTileCountHeight( 3 );

		// Checks the row below the tile holding the rect's bottom edge. On the last row there is
		// none, and the entity falls.
		cell0 += cellWidth;
		cell1 += cellWidth;

		if ( cell0 >= cellWidth*cellHeight )
		{
			return true;
		}

		for ( ; cell0 < cell1; ++cell0 ){
			// Any tile other than -1 and 68 under the rect holds the entity up.
			if ( ( s_lvl[ cell0 ] != -1 ) && ( s_lvl[ cell0 ] != 68 ) )
			{
				return false;
			}
		}

		// Prevent from falling if standing on a swing
		if(entity_.testFlag(14)
				&& (entity_.m_node != -1)){

	        ASprite swing_spr = s_test2_sprites[30];

			swing_spr.GetAFrameRect(cEntity.s_rect, s_swSwings[entity_.m_node + 7],
					0, s_swSwings[entity_.m_node + 5], s_swSwings[entity_.m_node + 6], 0);

			// On a swing the entity holds only while its x lies within the swing frame's left and
			// right bounds, inclusive. The trigger and platform test is skipped.
			if(Math_FixedPointToInt(entity_.m_x) >= cEntity.s_rect[0] &&
					Math_FixedPointToInt(entity_.m_x) <= cEntity.s_rect[2]){
				return false;
			}

			return true;
		}

		// With no supporting tile, the entity falls only when it has no trigger and no platform is
		// active.
		if(entity_.m_trigger == -1 && s_mpPlatform == -1){
			return true;
		}

		return false;
	}

    //collision response for each collision info
    static byte[] s_lvlCollisionResponse = {0, 2, 1, 10, 4, 8, 6, 4, 3, 7, 5, 3, 9, 9, 1, 10};



	static int s_lvlRect[] = new int[ 4 ];
	static int s_lvlSlopeAngle;

	static ASprite s_colmapSprite;
	static short []s_limitData;
	static int s_limitDataIndex;

	static GLLibPlayer []s_levelAddsAnim;
	static int []s_levelAddsAnimPos;
	static int []s_levelAddsFrame;
	static int []s_levelAddsAnimOffset;
	static int []s_levelAddsFrameOffset;
	static int []s_levelAddRect;

	// ******************************************************************
	// * Get Y coordinate of the bottom of a tile from a given x,y position *
	// * and store the slope angle of that tile in s_lvlSlopeAngle		*
	// ******************************************************************
	static int lvlGetBottomY( int x0_, int y0_, int x1_, int y1_ )
	{

		int layerWidth = GLLibPlayer.Tileset_GetLayerWidth( 3 );
		int layerHeight = GLLibPlayer.Tileset_GetLayerHeight( 3 );

		// Bounds are tested in pixels before layerWidth is reused as a tile count for indexing.
		// Off-layer probes return y0_ with angle -1, which callers treat as no ground.
		if ( !( x1_ >= 0 && x1_ < layerWidth && y1_ >= 0 && y1_ < layerHeight ) )
		{
			s_lvlSlopeAngle = -1;
			return y0_;
		}

		layerWidth = GLLibPlayer.Tileset_GetLayerTileCountWidth( 3 );

		int tile = s_lvl[( y1_ / 16 ) * layerWidth + x1_ / 16 ];

		int slope = 0;
		int sx = x0_ - x1_;
		int dy = y1_;

		s_lvlSlopeAngle = 0;

		// Each slope profile is listed under three tile numbers that behave alike here. Tiles with
		// no case, 24 among them, keep slope 0 and offset 0, so they read as flat ground at y1_ -
		// 3 with angle 0.
		switch( tile )
		{
			case -1:
			case 68:
				s_lvlSlopeAngle = -1;
				return y0_;

			case 0:
			case 25:
			case 66:
			case 67:
				s_lvlSlopeAngle = 0;
				return y0_;

			case 1:
				dy += 4;
				break;

			case 2:
				dy += 8;
				break;

			case 3:
				dy += 12;
				break;

			case 4:
			case 26:
			case 46:
				slope = -Math_IntToFixedPoint(1);
				dy += 16;
				s_lvlSlopeAngle = 64 * 7 / 2;
				break;

			case 5:
			case 27:
			case 47:
				slope = Math_IntToFixedPoint(1);
				s_lvlSlopeAngle = 64 / 2;
				break;

			// Cases chain into ramps. Tile 6 runs from offset 16 to 8 and tile 7 from 8 to 0, so
			// together they span two tiles. Tiles 10 to 12 start at 16, 11 and 6 over three tiles,
			// and 16 to 19 step by 4 over four. Rising groups start at offset 0 and climb the same
			// way.
			case 6:
			case 28:
			case 48:
				slope = -Math_IntToFixedPoint(1)/2;
				dy += 16;
				s_lvlSlopeAngle = 238;
				break;

			case 7:
			case 29:
			case 49:
				slope = -Math_IntToFixedPoint(1)/2;
				dy += 8;
				s_lvlSlopeAngle = 238;
				break;

			case 8:
			case 30:
			case 50:
				slope = Math_IntToFixedPoint(1)/2;
				s_lvlSlopeAngle = 18;
				break;

			case 9:
			case 31:
			case 51:
				slope = Math_IntToFixedPoint(1)/2;
				dy += 8;
				s_lvlSlopeAngle = 18;
				break;

			case 10:
			case 32:
			case 52:
				slope = -Math_IntToFixedPoint(1)/3;
				dy += 16;
				s_lvlSlopeAngle = 243;
				break;

			case 11:
			case 33:
			case 53:
				slope = -Math_IntToFixedPoint(1)/3;
				dy += 11;
				s_lvlSlopeAngle = 243;
				break;

			case 12:
			case 34:
			case 54:
				slope = -Math_IntToFixedPoint(1)/3;
				dy += 6;
				s_lvlSlopeAngle = 243;
				break;

			case 13:
			case 35:
			case 55:
				slope = Math_IntToFixedPoint(1)/3;
				s_lvlSlopeAngle = 13;
				break;

			case 14:
			case 36:
			case 56:
				slope = Math_IntToFixedPoint(1)/3;
				dy += 5;
				s_lvlSlopeAngle = 13;
				break;

			case 15:
			case 37:
			case 57:
				slope = Math_IntToFixedPoint(1)/3;
				dy += 10;
				s_lvlSlopeAngle = 13;
				break;

			case 16:
			case 38:
			case 58:
				slope = -Math_IntToFixedPoint(1)/4;
				dy += 16;
				s_lvlSlopeAngle = 247;
				break;

			case 17:
			case 39:
			case 59:
				slope = -Math_IntToFixedPoint(1)/4;
				dy += 12;
				s_lvlSlopeAngle = 247;
				break;

			case 18:
			case 40:
			case 60:
				slope = -Math_IntToFixedPoint(1)/4;
				dy += 8;
				s_lvlSlopeAngle = 247;
				break;

			case 19:
			case 41:
			case 61:
				slope = -Math_IntToFixedPoint(1)/4;
				dy += 4;
				s_lvlSlopeAngle = 247;
				break;

			case 20:
			case 42:
			case 62:
				slope = Math_IntToFixedPoint(1)/4;
				s_lvlSlopeAngle = 64 / 7;
				break;

			case 21:
			case 43:
			case 63:
				slope = Math_IntToFixedPoint(1)/4;
				dy += 4;
				s_lvlSlopeAngle = 64 / 7;
				break;

			case 22:
			case 44:
			case 64:
				slope = Math_IntToFixedPoint(1)/4;
				dy += 8;
				s_lvlSlopeAngle = 64 / 7;
				break;

			case 23:
			case 45:
			case 65:
				slope = Math_IntToFixedPoint(1)/4;
				dy += 12;
				s_lvlSlopeAngle = 64 / 7;
				break;
		}


		// Surface height is the tile top plus the case offset plus the horizontal distance into
		// the tile times the slope, raised by 3 pixels. Example: tile 8 (slope one half, offset 0)
		// with y1_ = 32 and x0_ - x1_ = 10 gives 32 + 5 - 3 = 34.
		return( Math_FixedPointToInt( sx * slope ) + dy - 3 );
	}

	static void lvlHandleSpecialTilesCollidedByEntity(cEntity entity_){
		int x0 = Math_FixedPointToInt( entity_.m_x );
		int y0 = Math_FixedPointToInt( entity_.m_y );
		int x1;
		int y1;

		cEntity.updateFrameRect( entity_ );

		x0 = entity_.m_rX0;
		x1 = entity_.m_rX1;

		int xt0 = ( x0 /16 ) * 16;
		int xt1 = ( x1 /16 ) * 16;
		int yt  = ( y0 / 16 ) * 16;
		int ya  = 0;
		int yb  = 0;
		int a1 = -1;
		int a2 = -1;

		// Both bottom corners are probed at the top of the tile row holding m_y. Each call
		// overwrites s_lvlSlopeAngle, so it is read right after.
		ya = lvlGetBottomY( x0, y0, xt0, yt );
		a1 = s_lvlSlopeAngle;

		yb = lvlGetBottomY( x1, y0, xt1, yt );
		a2 = s_lvlSlopeAngle;



		// The higher surface wins when the left edge has ground. Otherwise the right edge is used
		// if it has ground; with neither, the angle stays -1 and nothing snaps in this row.
		if ( ( ya < yb ) && ( a1 > -1 ) )
		{
			y1 = ya;
		}
		else if ( a2 > -1 )
		{
			y1 = yb;
			a1 = a2;
		}
		else
		{
			y1 = ya;
		}



		if ( a1 > -1 )
        {
			// Set speed according to the new position to come...

			entity_.m_speedX = Math_FixedPointToInt( entity_.m_speed * Math_Cos( a1 ) );
			entity_.m_speedY = Math_FixedPointToInt( entity_.m_speed * Math_Sin( a1 ) );


			// Follow the slope with the current speed
			if ( entity_.testFlag( 1 ) )
			{

				if ( entity_.m_vx != 0 || entity_.m_vy != 0 )
				{
					// The player in state 7 keeps its own velocity, and so does every entity while
					// the player has flag 26.
					if(!( (entity_ ==  s_game_player) && (entity_.m_iCurrentState == 7) ) && !s_game_player.testFlag(26)){
						if ( entity_.m_direction == 0 )
						{
							entity_.m_vx = entity_.m_speedX;
							entity_.m_vy = entity_.m_speedY;
						}
						else
						{
							entity_.m_vx = -entity_.m_speedX;
							entity_.m_vy = -entity_.m_speedY;
						}
					}
				}
			}

			// A surface above the current feet sets flag 1, so the snap below also applies to
			// entities not yet flagged.
			if ( y1 < y0 ){
		        entity_.setFlag( 1 );
			}

			if ( entity_.testFlag( 1 ) ){
		        entity_.m_y = Math_IntToFixedPoint(y1);
		        cEntity.updateFrameRect( entity_ );
			}
			return;
		}



		// With no ground in its own row, an entity already flagged 1 probes the row below, so it
		// keeps following a slope that drops across a tile boundary.
		if ( entity_.testFlag( 1 ) )
        {

            ya = lvlGetBottomY( x0, y0, xt0, yt + 16 );
            a1 = s_lvlSlopeAngle;

            yb = lvlGetBottomY( x1, y0, xt1, yt +16 );
            a2 = s_lvlSlopeAngle;


            if ( ( ya < yb ) && ( a1 > -1 ) )
            {
                y1 = ya;
            }
            else if ( a2 > -1 )
            {
                y1 = yb;
                a1 = a2;
            }
            else
            {
                y1 = ya;
            }


            // Set speed according to the new position to come...

            entity_.m_speedX = Math_FixedPointToInt( entity_.m_speed * Math_Cos( a1 ) );
            entity_.m_speedY = Math_FixedPointToInt( entity_.m_speed * Math_Sin( a1 ) );

            if (entity_.m_vx != 0 || entity_.m_vy != 0){

        		if ( !( ( entity_ ==  s_game_player ) && ( entity_.m_iCurrentState == 7 ) ) )
				{
    				if ( entity_.m_direction == 0 )
    				{
    					entity_.m_vx = entity_.m_speedX;
    					entity_.m_vy = entity_.m_speedY;
    				}
    				else
    				{
    					entity_.m_vx = -entity_.m_speedX;
    					entity_.m_vy = -entity_.m_speedY;
    				}
				}
            }
            entity_.m_y = Math_IntToFixedPoint(y1);
            cEntity.updateFrameRect( entity_ );
            if ( entity_.m_trigger != -1 )
            {
                entity_.m_vy = 0;
            }
        }
	}


	static void lvlCollisionGoTop( cEntity entity_ ){
        cEntity.updateFrameRect( entity_ );


		if ( entity_.m_isOnRope && !entity_.isEntityOnAVerticalRope())
		{
			return;
		}

		if ( entity_.m_vy < 0 )
		{
			return;
		}

        int ypos = entity_.m_y;
        // Lifts the rect bottom to one pixel above its tile: rY1 = 37 moves up 37 - 32 + 1 = 6, to
        // 31.
        entity_.m_y -= Math_IntToFixedPoint( (entity_.m_rY1 - entity_.m_rY1 / 16 * 16) + 1 );

		// The lift is kept only if the entity then stands on something; otherwise m_y is restored.
		if( lvlCanEntityFall( entity_ ) ){
			entity_.m_y = ypos;

			return;
		}

		cEntity.updateFrameRect( entity_ );

        entity_.setFlag( 1 );
        entity_.m_vy = 0;
	}



	static void lvlCollisionGoBottom( cEntity entity_ ){
		cEntity.updateFrameRect( entity_ );
		// Example: rY0 = 35 and rY1 = 59 give 32 + 24 + 16 + 1 = 73; the rect height enters the
		// sum.
		entity_.m_y = Math_IntToFixedPoint(((entity_.m_rY0/16)*16+((entity_.m_rY1-entity_.m_rY0)+16)+1));
		entity_.m_vy = 0;

		cEntity.updateFrameRect( entity_ );

	}

	static void lvlCollisionGoLeft( cEntity entity_ ){
        cEntity.updateFrameRect( entity_ );

        int cell0X = entity_.m_rX1 / 16;
        int cel0Y = entity_.m_rY0 / 16;
        int cellIndex = lvlGetTileIndex( cell0X, cel0Y );


        int xpos = entity_.m_x;
		// Puts the right edge one pixel left of its tile: rX1 = 53 moves by 48 - 53 - 1 = -6, to
		// 47.
		entity_.m_x += Math_IntToFixedPoint((( entity_.m_rX1/16 )*16)-entity_.m_rX1-1);

			if( entity_.m_direction != 1 ){
				// cellIndex was sampled before the move, and the column check keeps cellIndex - 1
				// on the same row.
				if ( ( s_lvl[ cellIndex ] == 24 ) && ( ( cell0X - 1 ) >= 0 ) && ( s_lvl[ cellIndex - 1 ] == -1 ) ){
					if ( entity_.m_type == 7 )
					{
						entity_.setFlag( 9 );
					}
				}
			}

		cEntity.updateFrameRect( entity_ );
	}

	static void lvlCollisionGoRight( cEntity entity_ ){
		cEntity.updateFrameRect( entity_ );

        int cell0X = entity_.m_rX0 / 16;
		int cel0Y = entity_.m_rY0 / 16;
		int cellIndex = lvlGetTileIndex( cell0X, cel0Y );
		int cellWidth = GLLibPlayer.Tileset_GetLayerTileCountWidth( 3 );

	    int xpos = entity_.m_x;

	    // Puts the left edge one pixel past its tile: rX0 = 37 moves by 32 + 16 - 37 + 1 = 12, to
	    // 49.
	    entity_.m_x += Math_IntToFixedPoint((((entity_.m_rX0/16)*16)+16)-entity_.m_rX0+1);

			if( entity_.m_direction != 0 && entity_.m_iCurrentState != 14){
				if ( ( s_lvl[ cellIndex ] == 24 ) && ( ( cell0X + 1 ) < cellWidth )  && ( s_lvl[ cellIndex + 1 ] == -1 ) ){
					if (entity_.m_type == 7){
						entity_.setFlag( 9 );
					}
				}
			}
		cEntity.updateFrameRect(entity_);
	}

	static void lvlCollisionGoTopLeft( cEntity entity_ ){
	    // The horizontal push comes first, so the fall test in lvlCollisionGoTop sees the
	    // corrected x.
	    lvlCollisionGoLeft( entity_ );
	    lvlCollisionGoTop( entity_ );
	}

	static void lvlCollisionGoTopRight( cEntity entity_ ){
	    lvlCollisionGoRight( entity_ );
	    lvlCollisionGoTop( entity_ );
	}

    static void lvlCollisionGoBottomLeft( cEntity entity_ ){
        lvlCollisionGoLeft( entity_ );
        lvlCollisionGoBottom( entity_ );
    }
	static	int 		s_shootBossDestory;


	// ------------
	// Collision internal
	// ------------
	static void lvlCollisionGoBottomRight(cEntity entity_)
	{
		// ** CONSIDERE les bottom + droite **
	
		lvlCollisionGoRight(entity_);
		lvlCollisionGoBottom(entity_);
	}
	
	static int lvlCountCollisionTileInVLine(int y0,int y1,int x)
	{
		// Optim collision
		int end = lvlGetTileIndex(x,y1+1);
		int cnt = 0;
		int w = GLLibPlayer.Tileset_GetLayerTileCountWidth(3);
		
		int index = lvlGetTileIndex(x,y0);

		for(;index<end;index += w){
			int tile = s_lvl[index];
			// With 0, 66 and 67 left out, only tiles 24 and 25 are counted. Steps go by row width,
			// so rows y0 to y1 inclusive are covered.
			if(lvlIsTileAWall(tile) && tile != 0 && tile != 66 && tile != 67 && tile != 68){
				cnt++;
			}
		}

		return cnt;
	}

	static int lvlCountCollisionTileInHLine(int x0,int x1,int y)
	{
		// Optim collision
		int end = lvlGetTileIndex(x1+1,y);
		int cnt = 0;
		int index = lvlGetTileIndex(x0,y);
		for(;index<end;index++){
			int tile = s_lvl[index];

			if(tile == 0 || tile == 25 || tile == 66 || tile == 67){
				cnt++;
			}
		}
		
		/*
		 * On simule la tile0 comme étant continue
		 */
		if((s_typeLevel == 1) && (x1 == GLLibPlayer.Tileset_GetLayerTileCountWidth(3))){
				index = lvlGetTileIndex(x0,y);
				int tile = s_lvl[index];
				
				if(tile == 0 || tile == 25 || tile == 66 || tile == 67){
					cnt++;
				}
		}

		return cnt;
	}	

	static void lvlDetectRoofHCollision(int x0,int x1,int y)
	{
		// Optim collision
		int end = lvlGetTileIndex(x1+1,y);
		int cnt = 0;

		int index = lvlGetTileIndex(x0,y);
		for(;index<end;index++){
			if(s_lvl[index] == 67 || s_lvl[index] == 68){
				// Stores a tile row, not pixels. Row 0 cannot be told apart from "no roof",
				// because callers test for a value above 0.
				s_lvlContext[10] = y;
				return;
			}
		}
	}
	
	static int lvlCanEntityLedgeLeap(cEntity ent_)
	{
		int x0 = (int)ent_.m_rX0;
		int x1 = (int)ent_.m_rX1;
		int y = (int)ent_.m_rY1;
		int yEnd = y;
		int cnt = 0;
		int w = GLLibPlayer.Tileset_GetLayerTileCountWidth(3);
		int h = GLLibPlayer.Tileset_GetLayerTileCountHeight(3);
		
		x0 = comClamp(x0 / 16,0,w-1);

		x1 = comClamp(x1 / 16,0,w-1);
		y = comClamp(y / 16,0,h-1);
		yEnd = comClamp(y - 8,0,h-1);
		
		int end = 0;
		int currenty;
		// Scans from the feet row up to eight rows higher. The column range stops before x1.
		// Returns the pixel Y of the first row with tile 67 or 68, or -1 if none: a hit on row 10
		// returns 160.
		for(currenty = y;currenty>=yEnd;currenty--){
			end = lvlGetTileIndex(x1,currenty);
			cnt = 0;
		
			int index = lvlGetTileIndex(x0,currenty);			
			for(;index<end;index++){
				if(s_lvl[index] == 67 || s_lvl[index] == 68){
					cnt++;
					return currenty * 16;
				}
			}
		}
		
		return -1;
	}
	
	static boolean lvlIsOnNoBlockedRoof(cEntity ent_)
	{
		int x0 = (int)ent_.m_rX0;
		int x1 = (int)ent_.m_rX1;
		int y = (int)ent_.m_rY1;
		int cnt = 0;

		int w = GLLibPlayer.Tileset_GetLayerTileCountWidth(3);
		int h = GLLibPlayer.Tileset_GetLayerTileCountHeight(3);
		
		x0 = comClamp(x0 / 16,0,w-1);
		x1 = comClamp(x1 / 16,0,w-1);
		y = comClamp(y / 16 + 1,0,h-1);
		int end = lvlGetTileIndex(x1 + 1,y);
		
		int index = lvlGetTileIndex(x0,y);
		for(;index<end;index++)
		{
			// True only if every tile under the feet, from x0 to x1 inclusive, is 67. An empty
			// span returns false.
			if (s_lvl[index] != 67)
				return false;
			if(s_lvl[index] == 67){
				cnt++;
			}
		}
		if (cnt > 0)
		    return true;
		return false;
	}
	static boolean lvlIsOnRoofTile(int x,int y)
	{
		int w = GLLibPlayer.Tileset_GetLayerTileCountWidth(3);
		int h = GLLibPlayer.Tileset_GetLayerTileCountHeight(3);
		
		x = comClamp(x / 16,0,w-1);
		y = comClamp(y / 16 + 1,0,h-1);
			
		int index = lvlGetTileIndex(x,y);
		if (s_lvl[index] == 67 || s_lvl[index] == 68)
			return true;
		return false;
	}
	static boolean lvlIsNotOnBlockedRoofTile(cEntity ent_)
	{
		int x0 = (int)ent_.m_rX0;
		int x1 = (int)ent_.m_rX1;
		int y = (int)ent_.m_rY1;

		int w = GLLibPlayer.Tileset_GetLayerTileCountWidth(3);
		int h = GLLibPlayer.Tileset_GetLayerTileCountHeight(3);
		
		x0 = comClamp(x0 / 16,0,w-1);
		x1 = comClamp(x1 / 16,0,w-1);
		y = comClamp(y / 16 + 1,0,h-1);
		int end = lvlGetTileIndex(x1 + 1,y);
		int cnt=0;
		int index = lvlGetTileIndex(x0,y);
		for(;index<end;index++){
			// Any 68 in the row below the feet counts as blocked.
			if(s_lvl[index] == 68)
				return false;
		}
			
		return true;
	}

	static boolean lvlIsOnRoofTileBorder(int x,int y)
	{
		int w = GLLibPlayer.Tileset_GetLayerTileCountWidth(3);
		int h = GLLibPlayer.Tileset_GetLayerTileCountHeight(3);
		
		x = comClamp(x / 16,0,w-1);
		y = comClamp(y / 16 + 1,0,h-1);
		int index = lvlGetTileIndex(x,y);
		// Any non-empty tile (not -1) below the point counts.
		if (s_lvl[index] != -1)
			return true;
		return false;
	}
	static int lvlCountHCollisionTileTop(int x0,int x1,int y)
	{
		// Optim collision
		int end = lvlGetTileIndex(x1+1,y);
		int cnt = 0;
		int index = lvlGetTileIndex(x0,y);
		
		for(;index<end;index++){
			if(s_lvl[index] == 24 || s_lvl[index] == 25){
				cnt++;
			}
		}
		return cnt;
	}

	static boolean lvlEntityRunningIntoAWall(cEntity entity_) {
		// Update entity collision rectangle
		cEntity.updateFrameRect(entity_);
		
		
		// Test if entity can run into wall
		int	x0 = entity_.m_rX0 / 16 - 1;
		int	x1 = entity_.m_rX1 / 16 + 1;
		int	y0 = (int) entity_.m_rY0 / 16;
		int tile = -1;
		if (entity_.m_direction == 0){
			tile = lvlGetTileIndex(x1, y0);
				
		}
		else{
			tile = lvlGetTileIndex(x0, y0);
		}
		
		if (s_lvl[tile] == 24){
			return true;
		}
	
		return false;
	}


	static boolean lvlEntityFootIntoAWall(cEntity entity_) {
		// Update entity collision rectangle
		cEntity.updateFrameRect(entity_);
		
		
		// Test if entity can run into wall
		int	x0 = entity_.m_rX0 / 16 - 1;
		int	x1 = entity_.m_rX1 / 16 + 1;
	    int y1 = (int) entity_.m_rY1 / 16;
		int tile = -1;
		if (entity_.m_direction == 0){
			tile = lvlGetTileIndex(x1, y1);
				
		}
		else{
			tile = lvlGetTileIndex(x0, y1);
		}
		
		
		if (s_lvl[tile] == 24){
			return true;
		}
	
		return false;
	}
	
	static boolean lvlEntityIsOnTopOfAWall(cEntity entity_) {		
		
		// Update entity collision rectangle
		cEntity.updateFrameRect(entity_);
		
		// Test if entity fell on top of a wall
		int	x0 = entity_.m_rX0 / 16 - 1;
		int	x1 = entity_.m_rX1 / 16 + 1;
        int y0 = (int) entity_.m_rY0 / 16;
        int boxH = (int) (entity_.m_rY1 - entity_.m_rY0);
	
		int tile = -1;
		if (entity_.m_direction == 0){
			tile = lvlGetTileIndex(x1, y0);
		}
		else{
			tile = lvlGetTileIndex(x0, y0);
		}	
		
		
        // Tiles below 24 set the entity's bottom to y0*16 + boxH. Empty tiles (-1) set it one row
        // lower. Example: rY0 = 100 and rY1 = 132 give y0 = 6 and boxH = 32, so m_y is raised to
        // at least 128.
        if ((s_lvl[tile] != -1) && (s_lvl[tile] < 24)) {
            if (GLLib.Math_FixedPointToInt(entity_.m_y) <= y0 * 16 + boxH) {
                entity_.m_y = GLLib.Math_IntToFixedPoint(y0 * 16 + boxH);
                cEntity.updateFrameRect(entity_);
                return true;
            }
        } 
        else if (s_lvl[tile] == -1){
        	if (GLLib.Math_FixedPointToInt(entity_.m_y) <= y0 * 16 + boxH + 16) {
                entity_.m_y = GLLib.Math_IntToFixedPoint(y0 * 16 + boxH + 16);
                cEntity.updateFrameRect(entity_);
                return true;
            }
        }
        else if (s_lvl[tile] > 24){
        	if (GLLib.Math_FixedPointToInt(entity_.m_y) <= y0 * 16 + boxH + 16) {
	        	int tile2 = tile;
	        	if (entity_.m_direction == 0){
	        		tile2 = lvlGetTileIndex(x1, y0 + 1);
	    		}
	        	else{
	        		tile2 = lvlGetTileIndex(x0, y0 + 1);
	    		}	
	        	// Move down while the tile below is the same
	        	while (s_lvl[tile2] == s_lvl[tile]){
	        	    y0++;
	        	    if (entity_.m_direction == 0){
	        	        tile2 = lvlGetTileIndex(x1, y0 + 1);
	        	    }
	        	    else{
	        	        tile2 = lvlGetTileIndex(x0, y0 + 1);
	        	    }	
	        	}
	        	
                entity_.m_y = GLLib.Math_IntToFixedPoint(y0 * 16 + boxH + 16);
            }
        }	
		cEntity.updateFrameRect(entity_);
		return false;		
	}
	
	static boolean lvlEntityIsOnBottomOfAWall(cEntity entity_) {		
		
		// Update entity collision rectangle
		cEntity.updateFrameRect(entity_);
		
		// Test the tile beside the entity's feet
		int	x0 = entity_.m_rX0 / 16 - 1;
		int	x1 = entity_.m_rX1 / 16 + 1;
	    int y1 = (int) entity_.m_rY1 / 16;

		int tile = -1;
		if (entity_.m_direction == 0){
			tile = lvlGetTileIndex(x1, y1);
		}
		else{
			tile = lvlGetTileIndex(x0, y1);
		}	
		

        // True whenever the tile beside the feet is not 24. In that case m_y is also capped at the
        // top of the feet row.
        if (s_lvl[tile] != 24) {
            if (GLLib.Math_FixedPointToInt(entity_.m_y) > y1 * 16) {
                entity_.m_y = GLLib.Math_IntToFixedPoint(y1 * 16);
                cEntity.updateFrameRect(entity_);
            }
            return true;
        }		
		return false;		
	}
	static boolean lvlTestTilePosition(int tx,int ty)
	{
		if(tx < 0 || tx >= GLLibPlayer.Tileset_GetLayerTileCountWidth(3)|| ty < 0 || ty >= GLLibPlayer.Tileset_GetLayerTileCountHeight(3)){
			return false;
		}
		
		return true;
	}
	
	static boolean lvlIsTileAWall(int tile_)
	{
		// Tile 68 is a roof tile but not a wall.
		return tile_ == 0 || tile_ == 25 || tile_ == 24 || tile_ == 66 || tile_ == 67;
	}

	/**
	 * Main collision test for shooting
	 * @param entity : Shoot to test
	 */
	static void lvlUpdateShootEntityPosition(cEntity entity)
	{
		int camX = GLLibPlayer.Tileset_GetCameraX(3);
		int camY = GLLibPlayer.Tileset_GetCameraY(3);
		
		if(camY == 0 && s_currentLevel == 6)
			camY = s_block_H - s_LevelLayer_offset_y; 
		
		// Shot positions are in screen space, so the camera is added to reach level space.
		s_lvlContext[2] = entity.m_x + GLLib.Math_IntToFixedPoint(camX);
		s_lvlContext[3] = entity.m_y + GLLib.Math_IntToFixedPoint(camY);
		s_lvlContext[0] = entity.m_prevX + GLLib.Math_IntToFixedPoint(camX);
		// Previous Y is shifted by the scroll made during this frame. Speed is per 1000 frame-time
		// units: speed 3000 with a frame DT of 40 adds 120.
		s_lvlContext[1] = entity.m_prevY + GLLib.Math_IntToFixedPoint(camY) + (s_scrollingSpeed * GLLib.s_game_frameDT) / 1000;
		s_lvlContext[4] = s_lvlContext[2] - s_lvlContext[0];
		s_lvlContext[5] = s_lvlContext[3] - s_lvlContext[1];
		s_lvlContext[6] = entity.m_rX0 + camX;
		s_lvlContext[7] = entity.m_rY0 + camY;
		s_lvlContext[8] = entity.m_rX1 + camX;
		s_lvlContext[9] = entity.m_rY1 + camY;
		s_lvlContext[10] = 0;

		if (lvlGetCollision() != 0) {
			if(!s_shootEndLevel && s_shootBossDestory != 10){
				// Any level hit destroys the shot, except while the level is ending or
				// s_shootBossDestory is 10.
				entity.addDamage(99999);
 			}
		}
	}
	
	static void lvlUpdateEntityPosition(cEntity entity_)
	{
		// Test the frame rect for crouching under a wall
		if (entity_.m_type == 7 && (entity_.m_iCurrentState == 17 || entity_.m_iCurrentState == 22)) {
			// Get rect
			int []rect = new int[4];
			entity_.m_sprite.GetFrameRect(rect,1,GLLib.Math_FixedPointToInt(entity_.m_x),GLLib.Math_FixedPointToInt(entity_.m_y),0);
			s_lvlContext[2] = entity_.m_x;
			s_lvlContext[3] = entity_.m_y;
			s_lvlContext[0] = entity_.m_prevX;
			s_lvlContext[1] = entity_.m_prevY;
			s_lvlContext[4] = entity_.m_vx;
			s_lvlContext[5] = 0;
			s_lvlContext[6] = rect[0];
			s_lvlContext[7] = rect[1];
			s_lvlContext[8] = rect[2];
			s_lvlContext[9] = rect[3];
			s_lvlContext[10] = 0;
			
			int t_collision= lvlGetCollision(); 
			if ((t_collision & 1) == 0)
				cEntity.s_is_crouched_under_wall = false;
			else
				cEntity.s_is_crouched_under_wall = true;
		}
			
		// The crouch test above overwrote every slot, so the context is reloaded before the main
		// test.
		s_lvlContext[2] = entity_.m_x;
		s_lvlContext[3] = entity_.m_y;
		s_lvlContext[0] = entity_.m_prevX;
		s_lvlContext[1] = entity_.m_prevY;
		s_lvlContext[4] = entity_.m_vx;
		s_lvlContext[5] = entity_.m_vy;
		s_lvlContext[6] = entity_.m_rX0;
		s_lvlContext[7] = entity_.m_rY0;
		s_lvlContext[8] = entity_.m_rX1;
		s_lvlContext[9] = entity_.m_rY1;
		s_lvlContext[10] = 0;

		int collision = lvlGetCollision();
		
		entity_.m_collision = collision;
		
		if (collision != 0) {
			
			// The collision pass may have moved the position and rectangle inside the context, so
			// they are copied back before the response is applied.
			entity_.m_x = s_lvlContext[2];
			entity_.m_y = s_lvlContext[3];
			entity_.m_rX0 = s_lvlContext[6];
			entity_.m_rY0 = s_lvlContext[7];
			entity_.m_rX1 = s_lvlContext[8];
			entity_.m_rY1 = s_lvlContext[9];
			
			lvlApplyCollision(entity_, collision);

			// Touching borders = not trigger
			if (entity_.m_trigger != -1) {
				entity_.m_trigger = -1;
			}

			// Only when the entity is pushed by a wall on the side it faces: left (4) while
			// direction is 1, right (8) while direction is 0.
			if (entity_.m_isOnRope && entity_.m_rpNode != -1 && (entity_.m_direction == 1 && (collision & 4) != 0 || entity_.m_direction == 0 && (collision & 8) != 0)) {
				// Correct rope
				
				// Update collision rect
				cEntity.updateEntityRect(entity_);
				
				// Compute intersect
				{
					int node0 = s_rpNodes[entity_.m_rpNode + 1];
					int node1 = s_rpNodes[entity_.m_rpNode + 2];
						
					int node0x = s_rpNodes[node0 + 4];
					int node0y = s_rpNodes[node0 + 5];
					int node1x = s_rpNodes[node1 + 4];
					int node1y = s_rpNodes[node1 + 5];
						
					// Get ropes node
					int t_ropeNode = s_rpNodes[entity_.m_rpNode + 0];
						
					// Get its cell
					int cell = s_rpRopes[t_ropeNode + 0];
						
					// Get cell x and y
					int gridx = s_rpGrid[cell + 0];
					int gridy = s_rpGrid[cell + 1];						
					// A vertical segment through the middle of the rectangle, in coordinates
					// relative to the rope's grid cell.
					int x0 = Math_IntToFixedPoint(entity_.m_rX0 + ((entity_.m_rX1 - entity_.m_rX0)/2) - gridx);
					int y0 = Math_IntToFixedPoint(entity_.m_rY0 - gridy);
					int x1 = x0;
					int y1 = Math_IntToFixedPoint(entity_.m_rY1 - gridy) * 2;
					int nRet = Math_SegmentIntersect(node0x,node0y,node1x,node1y,x0,y0,x1,y1);
					if (nRet != 1) {
						// This return also skips the roof-hang notice at the end of the method.
						return;
					}
					
					s_rpNodes[entity_.m_rpNode + 4] = s_Math_intersectX;
					s_rpNodes[entity_.m_rpNode + 5] = s_Math_intersectY;

					// Correct rest length
					int length = rpComputeLength(entity_.m_rpNode) - s_rpNodes[entity_.m_rpNode + 3];
					// The length moved onto this node is capped at node1's rest length, so node1
					// never drops below zero. The sum of the two rest lengths stays the same.
					if (s_rpNodes[node1 + 3] < length) {
						length = s_rpNodes[node1 + 3];
					}
					s_rpNodes[entity_.m_rpNode + 3] += length;
					s_rpNodes[node1 + 3] -= length;
					
					entity_.rpUpdatePositionFromRope();
				}
			}
			
		}
		if ((s_lvlContext[10] > 0) && (entity_.m_type == 7))
		{
        	entity_.notifyCanRoofHang(s_lvlContext[10]);
		}
	}

	static void lvlFree()
	{
		// Collision queries must not be used after this until a level is loaded again.
		s_lvl = null;
		s_colmapSprite = null;
	}
	
	static void debugLvl()
	{
		int camX = GLLibPlayer.Tileset_GetCameraX(3);
		int camY = GLLibPlayer.Tileset_GetCameraY(3);
		int endX = camX + GetScreenWidth() + 16;
		int endY = camY + GetScreenHeight() + 16;
		int i,dx = 0,dy = 0,x = 0;
		int index0 = lvlGetIndex(camX,camY);
		int index1 = lvlGetIndex(endX,camY);
		int t = index1 - index0;
		int w = GLLibPlayer.Tileset_GetLayerTileCountWidth(3);
		int end = lvlGetIndex(endX,endY);
		// Aligns drawing to the tile grid. camX = 37 gives dx = -5.
		dx = 16 * (camX / 16) - camX; dy = 16 * (camY / 16) - camY;
		x = dx;
		SetColor(0xff);

		for(i = index0;i <= end;){
			for(i = index0;i <= index1;i++){
				if(s_lvl[i] != -1){
					s_colmapSprite.PaintFrame(GLLib.g,s_lvl[i],dx,dy,0);
					DrawRect(dx,dy,16,16);
				}
				dx += 16;
			}
			dx = x;
			dy += 16;
			index0 += w;
			index1 = index0 + t;
		}
		SetColor(0xff0000);
		FillRect(s_dbgX - camX,s_dbgY - camY,16,16);
	}
	
   /** Check the collision box at the current position
    * @param dx : X offset of the box's first corner
    * @param dy : Y offset of the box's first corner
    * @param d03 : X offset of the box's second corner
    * @param d45 : Y offset of the box's second corner
    * @return Collision flags 1 up, 2 down, 4 left, 8 right
    */
	static int lvlInterpolate(int dx,int dy,int d03,int d45)
	{
		int x = GLLib.Math_FixedPointToInt(s_lvlContext[2]);
		int y = GLLib.Math_FixedPointToInt(s_lvlContext[3]);
		int x0 = x + dx;
		int y0 = y + dy;
		int x1 = x + d03;
		int y1 = y + d45;
		int xt=x/16;
		x0 /= 16;
		y0 /= 16;
		x1 /= 16;
		y1 /= 16;
		
		int u = s_lvlContext[4];
		int v = s_lvlContext[5];
		int c = 0;
		
		// Sides are tested only when the box moves toward them or is still. For example v > 0
		// (moving down) skips the ceiling test, and u > 0 skips the left test. On level type 1 the
		// floor is always tested.
		int top = (v > 0)?0:lvlCountHCollisionTileTop(x0,x1,y0);
		int bot;
		if(s_typeLevel == 1)
		{
			bot = lvlCountCollisionTileInHLine(x0,x1,y1);
		}
		else
		{
			bot = v < 0?0:lvlCountCollisionTileInHLine(x0,x1,y1);
		}
		int left = (u > 0)?0:lvlCountCollisionTileInVLine(y0,y1,x0);
		int right = (u < 0)?0:lvlCountCollisionTileInVLine(y0,y1,x1);
		
		// Runs whatever the motion is, and adds no flag. A roof tile in the top row only records
		// that row in s_lvlContext[10].
		lvlDetectRoofHCollision(x0,x1,y0);
		
		if(top > 0){ c |= 1; }
		if(bot > 0){ c |= 2; }
		if(left > 0){ c |= 4; }
		if(right > 0){ c |= 8; }
		
		// On verifie les angles
		boolean tl0 = lvlTestTilePosition(x0,y0);
		boolean tl1 = lvlTestTilePosition(x1,y0);
		boolean bl0 = lvlTestTilePosition(x0,y1);
		boolean bl1 = lvlTestTilePosition(x1,y1);
		
		boolean tlw = lvlIsTileAWall(s_lvl[lvlGetTileIndex(x0,y0)]);
		boolean trw = lvlIsTileAWall(s_lvl[lvlGetTileIndex(x1,y0)]);
		boolean blw = lvlIsTileAWall(s_lvl[lvlGetTileIndex(x0,y1)]);
		boolean brw = lvlIsTileAWall(s_lvl[lvlGetTileIndex(x1,y1)]);
		boolean tlw2 = lvlIsTileAWall(s_lvl[lvlGetTileIndex(xt,y0)]);
		
		// Corner rule: a single top hit that shares a corner with more than one side hit is taken
		// as wall sliding, not ceiling. If the middle column tile in the top row is a wall, the
		// top flag is kept.
		if(top == 1){
			if(tl0 && tlw && !tlw2){
				if(left > 1){ c &= ~1; } 
			}else if(tl1 && trw && !tlw2){
				if(right > 1){c &= ~1; }
			}
		}

		// A single floor hit at a corner is dropped when the matching side has more than one hit,
		// or one hit while moving toward that side.
		if(bot == 1){
			if(bl0 && blw){
				if(left > 1){c &= ~2; }
				else if(left == 1 && u < 0){c &= ~2; }  
			}else if(bl1 && brw){
				if(right > 1){c &= ~2;}
				else if(right == 1 && u > 0){c &= ~2;}
			}			
		}
		
		if(left == 1){
			if(tl0 && tlw){
				if(top > 1){ c &= ~4; }
			}else if(bl0 && blw){
				if(bot > 1){c &= ~4; }
			}
		}

		if(right == 1){
			if(tl1 && trw){
				if(top > 1){ c &= ~8; }
			}else if(bl1 && brw){
				if(bot > 1){ c &= ~8; }
			}
		}
		
		// After any hit, slots 6-9 hold tile coordinates, not pixels. Example: x = 100, dx = -8,
		// d03 = 8 gives x0 = 5 and x1 = 6.
		if(c != 0){	
			s_lvlContext[6] = x0;
			s_lvlContext[7] = y0;
			s_lvlContext[8] = x1;
			s_lvlContext[9] = y1; 
		}			

		
		return c;
	}
    //temp variables


    /*===============================
    Level collision funcs
    ===============================*/


    /*===============================
    //Level interpolating funcs
    ===============================*/
    static int lvlGetCollision() {
        // Division truncates toward zero, so the start snaps down to a multiple of 16 for positive
        // values and up for negative ones.
        int x0_ = s_lvlContext[0] / 16 * 16;
        int y0_ = s_lvlContext[1] / 16 * 16;

        int x1_ = s_lvlContext[2];
        int y1_ = s_lvlContext[3];

        int x = Math_FixedPointToInt(x1_);
        int y = Math_FixedPointToInt(y1_);
        int u0_, v0_, u1_, v1_, dx_, dy_;
        int col;

        col = 0;

        // Rect edges relative to the end position. They stay fixed while the probe point moves, so
        // the rect is carried along the path.
        u0_ = s_lvlContext[6] - x;
        v0_ = s_lvlContext[7] - y;
        u1_ = s_lvlContext[8] - x;
        v1_ = s_lvlContext[9] - y;

        dx_ = x1_ - x0_;
        dy_ = y1_ - y0_;

        // Step 16 units along the longer axis and interpolate the other. With |dx| > |dy|, dx is
        // never 0. In the other branch dy 0 implies dx 0, and then neither loop runs, so no
        // division is by zero.
        if ((dx_ < 0 ? -dx_ : dx_) > (dy_ < 0 ? -dy_ : dy_)) { //is more horizontal or vertical ? then interpolate over the gretter one  preserving the sign
            if (x0_ < x1_) {
                for (x = x0_ + Math_IntToFixedPoint(16);
                        x < x1_;
                        x += Math_IntToFixedPoint(16)) {

                    // Slots 2 and 3 hold the probe point; on a hit they are left there, not at the
                    // end point.
                    s_lvlContext[2] = x;
                    s_lvlContext[3] = dy_ * (x - x0_) / (dx_)+y0_;

                    col = lvlInterpolate(u0_, v0_, u1_, v1_);
                    if (col != 0) {
                        return col;
                    }
                }
            } else { //(x1_ <= x0_)
                for (x = x0_ - Math_IntToFixedPoint(16);
                        x > x1_;
                        x -= Math_IntToFixedPoint(16)) {

                    s_lvlContext[2] = x;
                    s_lvlContext[3] = dy_ * (x - x0_) / (dx_)+y0_;

                    col = lvlInterpolate(u0_, v0_, u1_, v1_);
                    if (col != 0) {
                        return col;
                    }
                }
            }
        } else { //(|dx_| <= |dy_|)
            if (y0_ < y1_) {
                for (y = y0_ + Math_IntToFixedPoint(16);
                        y < y1_;
                        y += Math_IntToFixedPoint(16)) {

                    s_lvlContext[3] = y;
                    s_lvlContext[2] = dx_ * (y - y0_) / dy_ + x0_;

                    col = lvlInterpolate(u0_, v0_, u1_, v1_);
                    if (col != 0) {
                        return col;
                    }
                }
            } else { //(y1_ <= y0_)
                for (y = y0_ - Math_IntToFixedPoint(16);
                        y > y1_;
                        y -= Math_IntToFixedPoint(16)) {
                    s_lvlContext[3] = y;
                    s_lvlContext[2] = dx_ * (y - y0_) / dy_ + x0_;

                    col = lvlInterpolate(u0_, v0_, u1_, v1_);
                    if (col != 0) {
                        return col;
                    }
                }
            }
        }

        //DOUBLE CHECK COLLISION POSITION, IF IS NOT COLLISION, CHECK LAST POSITION
        s_lvlContext[2] = x1_;
        s_lvlContext[3] = y1_;

        return lvlInterpolate(u0_, v0_, u1_, v1_);

    }

    static void lvlApplyCollision(cEntity entity, int i) {
        // i must be 0..15. Responses 0 and 9 do nothing, and 10 only warns.
        switch (s_lvlCollisionResponse[i]) {
            case 1:
                lvlCollisionGoTop(entity);
                break;
            case 2:
                lvlCollisionGoBottom(entity);
                break;
            case 3:
                lvlCollisionGoLeft(entity);
                break;
            case 4:
                lvlCollisionGoRight(entity);
                break;
            case 5:
                lvlCollisionGoTopLeft(entity);
                break;
            case 6:
                lvlCollisionGoTopRight(entity);
                break;
            case 7:
                lvlCollisionGoBottomLeft(entity);
                break;
            case 8:
                lvlCollisionGoBottomRight(entity);
                break;
            case 10:
                Warning("ALERT:cGame_Level.h:2008:Invalid collision!");
                return;
        }

    }

    /*
     * unLoad the memoy used for the limit data
     */
    static void unLoadLimitData() {
        s_limitData = null;
    }

    /*
     * Set the  limit params to default
     */
    static void initLimitData() {
        s_limitDataIndex = -1;
        s_limitRx0 = -1;
        s_limitRy0 = -1;
        s_limitRx1 = -1;
        s_limitRy1 = -1;
    }

    /*
     * Get the data set by the level designe in a given point of tile map
     */
    static void getLimitData(int index_) {
        // index_ is an offset into s_limitData, not a record number; four shorts are read from it.
        if (s_limitData == null) {
            return;
        }

        // A repeated index is skipped. initLimitData sets the index to -1, so the next call
        // reloads.
        if (s_limitDataIndex == index_) {
            return;
        }
        int idx;
        s_limitDataIndex = index_;
        idx = index_;

        s_limitRx0 = s_limitData[idx + 0];
        s_limitRy0 = s_limitData[idx + 1];

        // Stored as start plus width/height, e.g. 100,40,50,30 gives x 100..150 and y 40..70.
        s_limitRx1 = s_limitRx0 + s_limitData[idx + 2];
        s_limitRy1 = s_limitRy0 + s_limitData[idx + 3];
    }

    static void testLimitZoneCancel() {
        cEntity entity;
        boolean Entity_all_clear_in_limit_zone = true;
        int x, y;

        x = Math_FixedPointToInt(s_game_player.m_x);
        y = Math_FixedPointToInt(s_game_player.m_y);

        // Only entities at the player's point are examined.
        int numberOfEntities = spGetEntities(cEntity.s_grid, x, y, x, y, cEntity.s_entities);
        //if numberOfEntities == 0, the foreach is ignored
        for (int i = 0; i < numberOfEntities; i++) {
            entity = s_spEntities[i];
            // Min/Max keep negative widths working. The test is strict, so an entity on the border
            // does not hold the zone.
            if ((entity.m_type == 26 && !entity.s_isDead
                    || entity.m_type == 40
                    || entity.m_type == 41
                    || entity.m_type == 42
                    || entity.m_type == 53
                    || entity.m_type == 37)
                    && (Math_FixedPointToInt(entity.m_x) > Math_Min(s_limitRx0, s_limitRx1) && Math_FixedPointToInt(entity.m_x) < Math_Max(s_limitRx0, s_limitRx1))
                    && (Math_FixedPointToInt(entity.m_y) > Math_Min(s_limitRy0, s_limitRy1) && Math_FixedPointToInt(entity.m_y) < Math_Max(s_limitRy0, s_limitRy1))) {
                Entity_all_clear_in_limit_zone = false;
            }
        }
        // The zone clears only when none of the listed types (26 only while alive) is inside.
        if (Entity_all_clear_in_limit_zone) {
            initLimitData();
        }

    }

    static void lvlHandleLimitZoneCollision(cEntity ent_) {
        //no active limit zone
        if (s_limitRx0 == -1 && s_limitRy0 == -1) {
            return;
        }


        cEntity.updateFrameRect(ent_);



        // The rect is not refreshed between checks, so with a rect wider than the zone both shifts
        // apply. Zone 100..150 with rect 90..170 moves +10, then -20, net -10: the right edge
        // wins.
        if (ent_.m_rX0 < s_limitRx0) {
            ent_.m_x += Math_IntToFixedPoint(s_limitRx0 - ent_.m_rX0);
        }
        if (ent_.m_rY0 < s_limitRy0) {
            ent_.m_y += Math_IntToFixedPoint(s_limitRy0 - ent_.m_rY0);
        }

        if (ent_.m_rX1 > s_limitRx1) {
            ent_.m_x += Math_IntToFixedPoint(s_limitRx1 - ent_.m_rX1);
        }
        if (ent_.m_rY1 > s_limitRy1) {
            ent_.m_y += Math_IntToFixedPoint(s_limitRy1 - ent_.m_rY1);
        }


    }

    static void handleEntityCollisions() {

        int i;
        cEntity e;
        boolean collision;
        cEntity p = s_game_player;
        //clear the blocked flags of the last frame
        p.unsetFlag(2);
        p.unsetFlag(3);


        if ((!p.testFlag(4)) && !cEntity.b_isFinalBoss_shotting) {
            return;
        }

        int x, y;

        x = Math_FixedPointToInt(s_game_player.m_x);
        y = Math_FixedPointToInt(s_game_player.m_y);
        int numberOfEntities = spGetEntities(cEntity.s_grid, x, y, x, y, cEntity.s_entities);
        //if numberOfEntities == 0, the foreach is ignored
        for (i = 0; i < numberOfEntities; i++) {
            e = s_spEntities[i];

            if ((e != (s_game_player)) && (e.m_layer == s_game_player.m_layer) && (e.m_iCurrentState != 4) && e.testFlag(4)) {
                e.unsetFlag(2);
                e.unsetFlag(3);


                // Uses the player's rect as it stood on entry. Only m_x is changed below, and no
                // rect is refreshed, so later entities in this loop are tested against the
                // player's old rect.
                collision = comGetUnionBetweenRects(p.m_rX0, p.m_rY0, p.m_rX1, p.m_rY1, e.m_rX0, e.m_rY0, e.m_rX1, e.m_rY1);

                if (collision) {
                    int px, ex, old_px, old_ex, p_dx, e_dx, r_dx;

                    if (e.m_type == 92) {
                        e.setFlag(8);
                    }

                    px = Math_FixedPointToInt(p.m_x);
                    ex = Math_FixedPointToInt(e.m_x);
                    old_px = px;
                    old_ex = ex;

                    if (px < ex) {
                        p.setFlag(3);
                        e.setFlag(2);
                    } else               //(px >= ex)
                    {
                        p.setFlag(2);
                        e.setFlag(3);
                    }

                    //How did they collide ?
                    p_dx = (px - (Math_FixedPointToInt(p.m_prevX)));
                    e_dx = (ex - (Math_FixedPointToInt(e.m_prevX)));
                    // Overlap width in pixels, read from s_comRectX0/X1 straight after
                    // comGetUnionBetweenRects; nothing in between may change them.
                    r_dx = (s_comRectX1 - s_comRectX0);

                    if ((p_dx != 0) && (e_dx != 0)) // both are moving
                    {
                        // The one behind in the direction of travel is pushed back by the overlap:
                        // both moving left with the entity at smaller x pushes the player right by
                        // r_dx.
                        if ((p_dx < 0 ? -1 : 1) == (e_dx < 0 ? -1 : 1)) { // moving in the same direction
                            if (((p_dx < 0 ? -1 : 1) < 0 && ex < px) || ((p_dx < 0 ? -1 : 1) > 0 && ex > px)) {
                                px += r_dx * (p_dx > 0 ? -1 : 1);
                            } else {
                                ex += r_dx * (e_dx > 0 ? -1 : 1);
                            }
                        } else { // moving in opposite directions
                            // Both go back to their previous x only when the player heads toward
                            // the entity; when they move apart nothing changes.
                            if (((px < ex) && ((p_dx < 0 ? -1 : 1) > 0)) || ((px > ex) && ((p_dx < 0 ? -1 : 1) < 0))) {
                                //go back
                                px = Math_FixedPointToInt(p.m_prevX);
                                ex = Math_FixedPointToInt(e.m_prevX);
                            }
                        }
                    } else if (p_dx != 0) { // only the player moves: push it by the overlap, or the other one if there is no room
                        // diff always points away from the other body. Example: r_dx 6, player
                        // moving right and left of the entity gives diff -6; if that spot
                        // collides, the entity is pushed +6 instead.
                        int diff = r_dx * (p_dx > 0 ? -1 : 1);
                        if ((p_dx > 0 && px > ex) || (p_dx < 0 && px < ex)) {
                            diff *= -1;
                        }
                        boolean valid = isNewPositionValid(p, Math_IntToFixedPoint(px + diff), p.m_y);
                        if (valid) {
                            px += diff;
                        } else {
                            ex -= diff;
                        }
                    } else if (e_dx != 0) { // only the entity moves: push it by the overlap, or the player if there is no room
                        int diff = r_dx * (e_dx > 0 ? -1 : 1);
                        if ((e_dx > 0 && ex > px) || (e_dx < 0 && ex < px)) {
                            diff *= -1;
                        }
                        boolean valid = isNewPositionValid(e, Math_IntToFixedPoint(ex + diff), e.m_y);
                        if (valid) {
                            ex += diff;
                        } else {
                            px -= diff;
                        }
                    } else { //(p_dx == 0 && e_dx == 0) split the overlap between both
                        // Integer halving drops a pixel on odd overlaps: r_dx 5 moves each by 2
                        // and leaves 1 pixel of overlap, while r_dx 1 moves nothing. Each side
                        // moves only if its own spot is free.
                        int diff = r_dx / 2;
                        if (px < ex) {
                            if (isNewPositionValid(p, Math_IntToFixedPoint(px - diff), p.m_y)) {
                                px -= diff;
                            }
                            if (isNewPositionValid(e, Math_IntToFixedPoint(ex + diff), e.m_y)) {
                                ex += diff;
                            }
                        } else { //(px >= ex)
                            if (isNewPositionValid(p, Math_IntToFixedPoint(px + diff), p.m_y)) {
                                px += diff;
                            }
                            if (isNewPositionValid(e, Math_IntToFixedPoint(ex - diff), e.m_y)) {
                                ex -= diff;
                            }
                        }
                    }

                    // Write back only when the pixel value changed, because the round trip through
                    // whole pixels drops the sub-pixel part of m_x.
                    if (px != old_px) {
                        p.m_x = Math_IntToFixedPoint(px);
                    }
                    if (ex != old_ex) {
                        e.m_x = Math_IntToFixedPoint(ex);
                    }
                }
            }


        }


    }

    /**
     * new_x and new_y are fixed point. Returns true when lvlGetCollision reports 0 at that spot.
     */
    static boolean isNewPositionValid(cEntity entity_, int new_x, int new_y) {

        /*
         * Check if the new posible position has collision or not
         * based on the current entity collision bounding box
         */
        int save_x = entity_.m_x;
        int save_y = entity_.m_y;

        int save_rX0 = entity_.m_rX0;
        int save_rY0 = entity_.m_rY0;
        int save_rX1 = entity_.m_rX1;
        int save_rY1 = entity_.m_rY1;


        //new entity x and y position
        entity_.m_x = new_x;
        entity_.m_y = new_y;

        //Pass the X Y position to the context
        s_lvlContext[0] = entity_.m_x;
        s_lvlContext[1] = entity_.m_y;
        s_lvlContext[2] = new_x;
        s_lvlContext[3] = new_y;
        s_lvlContext[4] = (new_x - entity_.m_x);
        s_lvlContext[5] = (new_y - entity_.m_y);

        //Update rect and pass the new collision rect
        cEntity.updateFrameRect(entity_); //[OJO] esta funcion tiene un  efecto colateral
        s_lvlContext[6] = entity_.m_rX0;
        s_lvlContext[7] = entity_.m_rY0;
        s_lvlContext[8] = entity_.m_rX1;
        s_lvlContext[9] = entity_.m_rY1;

        // Restore rect and position so the probe leaves the entity as it was. Only s_lvlContext
        // keeps the probe values, overwriting whatever a caller had there.
        entity_.m_rX0 = save_rX0;
        entity_.m_rY0 = save_rY0;
        entity_.m_rX1 = save_rX1;
        entity_.m_rY1 = save_rY1;

        //back to default
        entity_.m_x = save_x;
        entity_.m_y = save_y;
        cEntity.updateFrameRect(entity_);



        //Collision. Check if the new position has collision
        int collision = lvlGetCollision();

        if (collision != 0) {
            return false;
        }

        return true;


    }

    static int lvlFallSavingCollisionTileInVLine(cEntity ent_) {
        //to determine entity is not falling into a hole: looks for a ladder in the column in front
        int y0_ = lvlGetYInTiles(ent_.m_rY0) + 1;
        int y1_ = lvlGetYInTiles(ent_.m_rY1) + 1;
        int x_ = lvlGetXInTiles(ent_.m_rX0) - 1;

        if (ent_.m_direction == 1) {
            x_ = lvlGetXInTiles(ent_.m_rX1) + 1;
        }

        int i, end, tile, w;

        end = lvlGetTileIndex(x_, y1_ + 1);
        w = GLLibPlayer.Tileset_GetLayerTileCountWidth(3);


        // Rows are w apart, the tile width of layer 3, which s_lvl must share.
        for (i = lvlGetTileIndex(x_, y0_); i < end; i += w) {
            tile = s_lvl[i];
            if ((tile == 24) || (tile == 66)) {
                return tile;
            }
        }

        return -1;

    }

    static boolean lvlHitCollisionTileInVLine(cEntity ent_) {
        //determine if there is near a wall to dont hit during the movement
        int y0_ = lvlGetYInTiles(s_game_player.m_rY1);
        int x0_ = lvlGetXInTiles(s_game_player.m_rX0) - 1;

        // Here direction 0 looks right, while in lvlFallSavingCollisionTileInVLine direction 1
        // does. ent_ is not read.
        if (s_game_player.m_direction == 0) {
            x0_ = lvlGetXInTiles(s_game_player.m_rX1) + 1;
        }

        // -1 counts as no tile. Returns false only when both the foot row and the row below hold
        // tiles.
        if ((s_lvl[lvlGetTileIndex(x0_, y0_)] != -1) && (s_lvl[lvlGetTileIndex(x0_, y0_ + 1)] != -1)) {
            return false;
        }
        return true;

    }

    static int lvlCanForceFall(cEntity ent_) {
        //to determine entity is not falling into a hole
        int y0_ = lvlGetYInTiles(Math_FixedPointToInt(ent_.m_y)) + 1;
        int y1_ = lvlGetYInTiles(Math_FixedPointToInt(ent_.m_y)) + 2;
        int x_ = lvlGetXInTiles(Math_FixedPointToInt(ent_.m_x)) - 1;

        int i, end, tile, w, retX;

        end = lvlGetTileIndex(x_, y1_ + 1);
        w = GLLibPlayer.Tileset_GetLayerTileCountWidth(3);
        retX = -1;

        int x_empty_offset = 1;
        if (ent_.m_direction == 1) {
            x_empty_offset *= -1;

            int y_test = lvlGetYInTiles(ent_.m_rY1) + 1;
            int x_test = lvlGetXInTiles(ent_.m_rX0) - 1;

            // A tile diagonally below the front edge rules out a forced fall.
            if (s_lvl[lvlGetTileIndex(x_test, y_test)] != -1) {
                return -1;
            }

        } else {	//direction 0

            int y_test = lvlGetYInTiles(ent_.m_rY1) + 1;
            int x_test = lvlGetXInTiles(ent_.m_rX1) + 1;

            if (s_lvl[lvlGetTileIndex(x_test, y_test)] != -1) {
                return -1;
            }


            x_++;
        }

        // Checks two columns: x-1 and x when facing direction 1, x and x+1 otherwise. end stays at
        // the first column, yet still lies past row y1_ for the next ones, so both rows are read.
        for (int cnt = 0; cnt < 2; cnt++) {
            for (i = lvlGetTileIndex(x_, y0_); i < end; i += w) {
                tile = s_lvl[i];
                if (tile == 24) {
                    // The neighbour on the side given by x_empty_offset must be -1. Returns the
                    // column's left edge in pixels.
                    if (s_lvl[i + x_empty_offset] == -1) {
                        return x_ * 16;
                    }
                }
            }
            x_++;
        }
        // retX is never changed, so -1 means none found.
        return retX;

    }


    /*======================================================
    LEVEL ADDS and FX
    ======================================================*/
    public final static byte[] LEVEL_ADDS_LAYER = {
        -1,
        1,
        -1,
        -1,
        3,
        4,
        -1,
        5,
    };
    public static ASprite[] s_test2_sprites_adds;

    static void loadLevelAdds() {


        // s_currentLevel must be 0..7. -1 in the table means the level has no adds.
        if (LEVEL_ADDS_LAYER[s_currentLevel] == -1) {
            return;

        }

        Pack_Open("/14");
        byte[] data = Pack_ReadData(LEVEL_ADDS_LAYER[s_currentLevel]);
        Pack_Close();

        int[] animCounts = new int[5];
        int[] frameCounts = new int[5];

        byte id;
        int i, k, pos;


        pos = 0;
        // data must be whole 8-byte records: id 19 or 20, x short, y short, sprite, frame or anim,
        // then layer 0..4.
        while (pos < data.length) {
            id = data[pos];

            if (id == 19) {
                frameCounts[data[pos + 7]]++;				// count per layer (static frames)
                pos += 8;
            } else if (id == 20) {
                animCounts[data[pos + 7]]++;				// count per layer (static animations)
                pos += 8;
            }
        }

        s_levelAddRect = new int[4];

        //counts to test sizes
        int totalAnims = 0;
        int totalFrames = 0;
        for (k = 0; k < animCounts.length; k++) {
            totalAnims += animCounts[k];
        }
        for (k = 0; k < frameCounts.length; k++) {
            totalFrames += frameCounts[k];
        }

        if (totalAnims > 0) {
            s_levelAddsAnim = new GLLibPlayer[totalAnims];
            s_levelAddsAnimPos = new int[totalAnims * 2];

            s_levelAddsAnimOffset = new int[5];
            for (k = 0; k < 5; k++) {
                if (k == 0) {
                    s_levelAddsAnimOffset[k] = 0;
                } else {
                    // Anim offsets count records, while frame offsets count ints (4 per frame).
                    // Counts 2,0,3,1,0 give offsets 0,2,2,5,6.
                    s_levelAddsAnimOffset[k] = s_levelAddsAnimOffset[k - 1] + animCounts[k - 1];
                }
            }

            //reset to save the counting operating and use the same aplied offset, less data in this way
            for (k = 0; k < 5; k++) {
                // Counts become write cursors for the second pass, so each layer fills its own
                // slice.
                animCounts[k] = s_levelAddsAnimOffset[k];
            }
        }


        if (totalFrames > 0) {
            s_levelAddsFrame = new int[totalFrames * 4];

            s_levelAddsFrameOffset = new int[5];
            for (k = 0; k < 5; k++) {
                if (k == 0) {
                    s_levelAddsFrameOffset[k] = 0;
                } else {
                    s_levelAddsFrameOffset[k] = s_levelAddsFrameOffset[k - 1] + (frameCounts[k - 1] * 4);
                }
            }

            //reset to save the counting operating and use the same apllied offset, less data in this way
            for (k = 0; k < 5; k++) {
                frameCounts[k] = s_levelAddsFrameOffset[k];
            }
        }

        //fill on level pack, original entyty postion
        pos = 0;
        while (pos < data.length) {
            id = data[pos];

            if (id == 19) {
                k = data[pos + 7];											// Get Layer
                i = frameCounts[k];

                s_levelAddsFrame[i + 0] = Mem_GetShort(data, pos + 1);
                s_levelAddsFrame[i + 1] = Mem_GetShort(data, pos + 3);
                s_levelAddsFrame[i + 2] = data[pos + 5];
                s_levelAddsFrame[i + 3] = data[pos + 6];

                frameCounts[k] += 4;

                pos += 8;
            } else if (id == 20) {
                k = data[pos + 7];											// Get Layer
                i = animCounts[k];

                s_levelAddsAnimPos[i * 2 + 0] = Mem_GetShort(data, pos + 1);
                s_levelAddsAnimPos[i * 2 + 1] = Mem_GetShort(data, pos + 3);

                s_levelAddsAnim[i] = new GLLibPlayer();
                // s_test2_sprites_adds must be loaded before this.
                s_levelAddsAnim[i].SetSprite(s_test2_sprites_adds[data[pos + 5]]);
                // The world position stays in s_levelAddsAnimPos; drawLevelAdds sets the screen
                // position each frame.
                s_levelAddsAnim[i].SetPos(0, 0);
                s_levelAddsAnim[i].SetAnim(data[pos + 6], -1);

                animCounts[k]++;

                pos += 8;
            }
        }

    }

    static void updateLevelAdds(int dt) {
        if (s_levelAddsAnim == null) {
            return;

        }

        //Update animated elements
        for (int i = 0; i < s_levelAddsAnim.length; i++) {
            // Every anim advances, on screen or not, so they stay in step.
            s_levelAddsAnim[i].Update(dt);
        }


    }

    static void drawLevelAdds(int layer, int camX, int camY) {

        boolean isOnScreen;
        ASprite spr;
        int i, j, anim, frame, x, y, last_cnt, sprite;

        if (s_levelAddsAnim != null) {

            j = s_levelAddsAnimOffset[layer];
            // layer must be 0..4. Layer 4 runs to the array end; the others stop at the next
            // layer's offset.
            last_cnt = (layer == 4) ? s_levelAddsAnim.length : s_levelAddsAnimOffset[layer + 1];
            for (i = j; i < last_cnt; i++) {
                x = s_levelAddsAnimPos[i * 2 + 0] - camX;
                y = s_levelAddsAnimPos[i * 2 + 1] - camY;

                anim = s_levelAddsAnim[i].GetAnim();
                frame = s_levelAddsAnim[i].GetFrame();

                spr = s_levelAddsAnim[i].GetSprite();
                spr.GetAFrameRect(s_levelAddRect, anim, frame, x, y, 0);


                //check if is on screen to paint
                isOnScreen = Math_RectIntersect(0, 0, GetScreenWidth(), GetScreenHeight(), s_levelAddRect[0], s_levelAddRect[1], s_levelAddRect[2], s_levelAddRect[3]);

                if (isOnScreen) {
                    s_levelAddsAnim[i].SetPos(x, y);   //set for auto paint
                    s_levelAddsAnim[i].Render();
                }

            }

        }

        if (s_levelAddsFrame != null) {

            j = s_levelAddsFrameOffset[layer];
            last_cnt = (layer == 4) ? s_levelAddsFrame.length : s_levelAddsFrameOffset[layer + 1];
            for (i = j; i < last_cnt; i += 4) {
                x = s_levelAddsFrame[i + 0] - camX;
                y = s_levelAddsFrame[i + 1] - camY;


                sprite = s_levelAddsFrame[i + 2];
                frame = s_levelAddsFrame[i + 3];


                spr = s_test2_sprites_adds[sprite];
                if (sprite == -2) {
                    //recaculate position with the camera of the collision layer
                    camX = GLLibPlayer.Tileset_GetCameraX(3);
                    camY = GLLibPlayer.Tileset_GetCameraY(3);


                    x = s_levelAddsFrame[i + 0] - camX;
                    y = s_levelAddsFrame[i + 1] - camY;

                }


                spr.GetFrameRect(s_levelAddRect, frame, x, y, 0);

                //check if is on screen to paint
                isOnScreen = Math_RectIntersect(0, 0, GetScreenWidth(), GetScreenHeight(), s_levelAddRect[0], s_levelAddRect[1], s_levelAddRect[2], s_levelAddRect[3]);

                if (isOnScreen) {
                    spr.PaintFrame(g, frame, x, y, 0);
                }


            }
        }

    }
  static void freeLevelAdds()
  {
    if (s_levelAddsAnim!=null)
    {
      // Elements are cleared before the array reference is dropped.
      for (int i=0;i<s_levelAddsAnim.length;i++)
        s_levelAddsAnim[i]=null;
      s_levelAddsAnim=null;
    }
    s_levelAddsAnimPos=null;
    s_levelAddsFrame=null;
    s_levelAddsAnimOffset=null;
    s_levelAddsFrameOffset=null;
  }
	public static int[] s_destructibles; //[1] state, [6] y, [8] anim counter
  public static int s_prayCounter = 0;

  public static int s_znGridWidth;
  public static int s_znGridHeight;
  static short[] s_znGrid;
  public static short[] s_zones;

  public static void paintWall(int x_, int y_, int w_, int h_, int cameraX_, int cameraY_) {
      ASprite wall = s_test2_sprites[27];

      // Anchored at bottom center: the frame is drawn at the middle of the zone's bottom edge.
      int spr_x = x_ + w_/2;
      int spr_y = y_ + h_;
      wall.PaintFrame(g, 0, spr_x - cameraX_, spr_y - cameraY_, 0);
  }

  public static void paintTotem(int x_, int y_, int w_, int h_, int cameraX_, int cameraY_) {
    ASprite totem = s_test2_sprites[12];

    int px = s_game_player.m_rX0;
    int py = s_game_player.m_rY0;
    int pw = s_game_player.m_rX1 - s_game_player.m_rX0;
    int ph = s_game_player.m_rY1 - s_game_player.m_rY0;

    int spr_x = x_ + w_/2;
    int spr_y = y_ + h_;
    totem.SetCurrentPalette(0);
    // draw sprite, highlighted when the player stands on the active spawn totem
    if(comRectIntersectRect(x_, y_, w_, h_, px, py, pw, ph) &&
    cEntity.s_playerSpawnX == Math_IntToFixedPoint(spr_x) && cEntity.s_playerSpawnY == Math_IntToFixedPoint(spr_y)) {
      totem.SetCurrentPalette(1);
      totem.PaintFrame(g, 0, spr_x-cameraX_, spr_y-cameraY_, 0);
    }
    else {
      totem.PaintFrame(g, 0, spr_x-cameraX_, spr_y-cameraY_, 0);
    }
  }

  public static void paintNonInteractifTotem(int x_, int y_, int w_, int h_, int cameraX_, int cameraY_)
  {
    ASprite totem = s_test2_sprites[12];

    int spr_x = x_ + w_/2;
    int spr_y = y_ + h_;
      totem.SetCurrentPalette(1);
      totem.PaintAFrame(g, 4, 0, spr_x-cameraX_, spr_y-cameraY_, 0);
  }

  public static void paintInteractiveTotem(int x_, int y_, int w_, int h_, int cameraX_, int cameraY_)
  {
    ASprite totem = s_test2_sprites[12];

    int px = s_game_player.m_rX0;
    int py = s_game_player.m_rY0;
    int pw = s_game_player.m_rX1 - s_game_player.m_rX0;
    int ph = s_game_player.m_rY1 - s_game_player.m_rY0;

    int spr_x = x_ + w_/2;
    int spr_y = y_ + h_;
    totem.SetCurrentPalette(0);
      // draw sprite
      if(comRectIntersectRect(x_, y_, w_, h_, px, py, pw, ph))
      {
        totem.SetCurrentPalette(1);
        // The frame follows s_prayCounter while the player overlaps the totem.
        totem.PaintAFrame(g, 2, s_prayCounter, spr_x-cameraX_, spr_y-cameraY_, 0);

        // The hint is not started in state 48 or during a cinematic.
        if (s_game_player.m_iCurrentState != (48) && !s_isCinematicRunning)
          startHint((17), (6), spr_x, y_, false);
      }
      else
      {
        totem.PaintAFrame(g, 1, 0, spr_x-cameraX_, spr_y-cameraY_, 0);

        // Called every frame that the player is not overlapping the totem.
        stopHint((17));
      }
  }

  public static int getZoneType(int zoneIndex)
  {
    // Low byte of slot 7. The mask keeps the result in 0..255 even when the packed short is
    // negative.
    return s_zones[zoneIndex + 7] & 0xFF;
  }

  public static int getZoneUserData(int i)
  {
    // High byte of slot 7. The 0xFF00 mask drops the sign bits that the short widens with, so
    // (short)0x830D gives 0x83 (131), not a negative value.
    return (s_zones[i + 7] & 0xFF00)>>8;
  }

  // layer of zones for every level
  public static final byte[] ZONES_LAYER  = new byte[]
  {
    -1,
    1,
    2,
    -1,
    3,
    4,
    -1,
    5
  };

  public static int s_trGridWidth;
  public static int s_trGridHeight;
  public static short[] s_trGrid;
  public static short[] s_trGrid_states;
	// records of 10 shorts: [3..6] x, y, w, h, [7] type, [8] data, [9] link
	public static short[] s_triggers;
  public static short[] s_triggers_states;
  public static byte[] s_triggersCollision;
  public static byte[] s_triggersCollisionRT;

  public static void loadZones()
  {
    // -1 means the level has no zone data. s_zones is then left as it is, and the render and
    // update paths only skip when it is null.
    if (ZONES_LAYER[s_currentLevel] == -1)
      return;

    // open zones pack
    Pack_Open("/13");
    byte[] data = Pack_ReadData(ZONES_LAYER[s_currentLevel]);
    Pack_Close();

    // initialize the static grid (for zones)
    s_znGridWidth = (GLLibPlayer.Tileset_GetLayerWidth((3)) / 2048 + 1);
    s_znGridHeight = (GLLibPlayer.Tileset_GetLayerHeight((3)) / 1024 + 1);
    //Grid
    s_znGrid = spCreateGrid(s_znGridWidth, s_znGridHeight, 2048, 1024);

    // allocate zones data
    s_zones = new short[((data.length / 12) * (1 + 1 + 1 + 4 + 1))];

    int zoneIndex = 0;
    // Zone records are a fixed 12 bytes: type at 0, x, y, w, h at 2..8, user data at 10.
    for (int byteOffset = 0; byteOffset < data.length; byteOffset += 12)
    {
      short x, y, w, h;

      // get zone data
      x = Mem_GetShort(data, byteOffset + 2);
      y = Mem_GetShort(data, byteOffset + 4);
      w = Mem_GetShort(data, byteOffset + 6);
      h = Mem_GetShort(data, byteOffset + 8);

      // pre compute data
      s_zones[zoneIndex + 7] = (short)(Mem_GetShort(data, byteOffset + 0) & 0xFF); // type
      s_zones[zoneIndex + 3] = (short)x; // rX0
      s_zones[zoneIndex + 4] = (short)y; // rY0
      s_zones[zoneIndex + 5] = (short)w; // rW
      s_zones[zoneIndex + 6] = (short)h; // rH

      // zone data
      s_zones[zoneIndex + 7] |= (short)((Mem_GetShort(data, byteOffset + 10) & 0xFF) << 8);

      // add zone to the spatial partitioning grid
      spInsertData(s_znGrid, s_zones, zoneIndex, spGetCell(s_znGrid, x + w / 2, y + h / 2));

      // set next zone
      zoneIndex += (1 + 1 + 1 + 4 + 1);
    }
  }

  public static void unLoadZones()
  {
    // delete zones data
    s_zones = null;

    // delete grid
    spDeleteGrid(s_znGrid);
    s_znGrid = null;
  }

  public static void debugZones()
  {
  }

  public static void renderZones(int layer)
  {
    short[] datas = s_spDatas;

    int type;
    int zone;

    // check the current level has zones
    if (s_zones == null)
    {
      return;
    }

    // ask for zones
    int cameraX = GLLibPlayer.Tileset_GetCameraX((3));
    int cameraY = GLLibPlayer.Tileset_GetCameraY((3));
    int numberOfZones = spGetDatas(s_znGrid, cameraX, cameraY, cameraX, cameraY, s_zones);

    switch(layer)
    {
      default:
        break;
      case 0:
        for (int i = 0; i < numberOfZones; ++i)
        {
          // Entries in s_spDatas are zone offsets into s_zones, filled by spGetDatas.
          zone = datas[i];
          type = getZoneType(zone);
          if ((type == (13)) && (getZoneUserData(zone) != 4))
          {
          }
        }
        break;
      // water pools, then waterfalls
      case 2:
        // Pools with user data 3 are painted before any waterfall, so the waterfalls draw over
        // them.
        for (int i = 0; i < numberOfZones; ++i)
        {
          zone = datas[i];
          type = getZoneType(zone);
          if((type == (13)) && (getZoneUserData(zone) == 3))
            fxPaintWaterPool(s_zones[zone + 3] - cameraX, s_zones[zone + 4] - cameraY, s_zones[zone + 5], s_zones[zone + 6]);
        }
        for (int i = 0; i < numberOfZones; ++i)
        {
          zone = datas[i];
          type = getZoneType(zone);
          if (type == (13))
          {
            switch (getZoneUserData(zone))
            {
              case 0: fxPaintWaterfall(s_zones[zone + 3] - cameraX, s_zones[zone + 4] - cameraY, s_zones[zone + 5], s_zones[zone + 6], getZoneUserData(zone));
                break;
              case 5:
              // User data 5 or 6 picks the side-waterfall variant; 5 passes true.
              case 6: fxPaintSideWaterfall(s_zones[zone + 3] - cameraX, s_zones[zone + 4] - cameraY, s_zones[zone + 5], s_zones[zone + 6], getZoneUserData(zone) == 5);
              }
          }
        }
        break;
      case 3:
        // water pools
        for (int i = 0; i < numberOfZones; ++i)
        {
          zone = datas[i];
          type = getZoneType(zone);
          if ((type == (13)) && (getZoneUserData(zone) == 2))
            fxPaintWaterPool(s_zones[zone + 3] - cameraX, s_zones[zone + 4] - cameraY, s_zones[zone + 5], s_zones[zone + 6]);
        }
        break;
      case 4:
        for (int i = 0; i < numberOfZones; ++i)
        {
          zone = datas[i];
          type = getZoneType(zone);
          if ((type == (13)) && (getZoneUserData(zone) == 1))
            fxPaintWaterfall(s_zones[zone + 3] - cameraX, s_zones[zone + 4] - cameraY, s_zones[zone + 5], s_zones[zone + 6], getZoneUserData(zone));
        }
        break;
    }
  }

  public static void updateZones()
  {
    int zone;

    short[] datas = s_spDatas;
    int numberOfZones;

    // check the current level has zones
    if (s_zones == null)
      return;

    // reset
    resetZoneWallClimb();

    // get player bounds
    int x = s_game_player.m_rX0;
    int y = s_game_player.m_rY0;
    int width = s_game_player.m_rX1 - s_game_player.m_rX0;
    int height = s_game_player.m_rY1 - s_game_player.m_rY0;

    // ask for zones on collision and check them
    numberOfZones = spGetDatas(s_znGrid, x, y, x, y, s_zones);
    for (int i = 0; i < numberOfZones; ++i)
    {
      // get next data offset
      zone = datas[i];

      if (comRectIntersectRect(s_zones[zone + 3], s_zones[zone + 4], s_zones[zone + 5], s_zones[zone + 6], x, y, width, height))
        handleZoneCollision(zone);
    }

    // update waterfall particles
    updateWaterfallFx();
  }

  public static void handleZoneCollision(int zone)
  {
    // check zone type
    switch(getZoneType(zone))
    {
      case (10):
        // Switches only once; states 34 and 4 are left alone, so the state is not restarted every
        // frame.
        if (s_game_player.m_iCurrentState != (34) && s_game_player.m_iCurrentState != (4))
          s_game_player.switchState((4));
        break;
      case (11):
        handleZoneWallClimb(zone);
        break;
      // These types need no action on collision. Any unlisted type raises a warning.
      case (12):
        break;

      case (13):
        break;

      case (14):
        break;
      case (15):
        break;
      case (16):
        break;
      default:
        Warning(new StringBuffer().append("ALERT:cGame_Zones.h:727:").append("Zone type not handled : ").append(getZoneType(zone)).toString());
    }
  }

  public static void resetZoneWallClimb()
  {
    s_game_player.unsetFlag((12));

    // Min starts at the layer size and max at 0, so the first qualifying zone always replaces
    // both.
    cEntity.s_playerCanWallClimbLimitXMin = GLLibPlayer.Tileset_GetLayerWidth((3));
    cEntity.s_playerCanWallClimbLimitXMax = 0;

    cEntity.s_playerCanWallClimbLimitYMin = GLLibPlayer.Tileset_GetLayerHeight((3));
    cEntity.s_playerCanWallClimbLimitYMax = 0;
  }

  public static void handleZoneWallClimb(int offset)
  {

    // Pixel y of the player minus 64. For example, with m_y at 300 this gives 236, and a zone
    // whose top is at 200 qualifies.
    int py = Math_FixedPointToInt(s_game_player.m_y) - 64;
    // The zone counts only if its top is at or above that point, or if the player is already in
    // state 16 or 15.
    if ((s_zones[offset + 4] <= py) || (s_game_player.m_iCurrentState == (16) || s_game_player.m_iCurrentState == (15)))
    {
      // extend the wall climb limits with this zone
      s_game_player.setFlag((12));
      if (cEntity.s_playerCanWallClimbLimitXMin > s_zones[offset + 3])
        cEntity.s_playerCanWallClimbLimitXMin = s_zones[offset + 3];
      if (cEntity.s_playerCanWallClimbLimitYMin > s_zones[offset + 4])
        cEntity.s_playerCanWallClimbLimitYMin = s_zones[offset + 4];

      if (cEntity.s_playerCanWallClimbLimitXMax < s_zones[offset + 3] + s_zones[offset + 5])
        cEntity.s_playerCanWallClimbLimitXMax = s_zones[offset + 3] + s_zones[offset + 5];
      if (cEntity.s_playerCanWallClimbLimitYMax < s_zones[offset + 4] + s_zones[offset + 6])
        cEntity.s_playerCanWallClimbLimitYMax = s_zones[offset + 4] + s_zones[offset + 6];
    }
  }

  // layer of triggers for every level
  public static final byte[] TRIGGERS_LAYER  = new byte[]
  {
    -1,
    1,
    2,
    -1,
    3,
    4,
    -1,
    5
  };

  public static int getTriggerType(int index_)
  {
    return s_triggers[index_ + 7];
  }

  public static int getTriggerLink(int index_)
  {
    return s_triggers[index_ + 8];
  }

  // returns the data offset of the record whose id matches the link
  static int findGetObjectFromLink(byte[] buffer, int link)
  {
    int trigger = 0;
    int lim = 0;
    int cam = 0;
    int hint = 0;
    int snd = 0;

    // Always scans from the start, so it must be given the whole pack buffer.
    for (int i = 0; i < buffer.length;)
    {
      switch (Mem_GetShort(buffer, i + 0))
      {
        case (69):
          if (link == Mem_GetShort(buffer, i + 2))
            return hint;
          i += 12;
          hint += 6;
          break;
      case (70):
        if (link == Mem_GetShort(buffer, i + 2))
          return snd;
        i += 8;
        snd += 4;
        break;
        case (33):
          if (link == Mem_GetShort(buffer, i + 2))
            return cam;
          i += 18;
          cam += 7;
          break;
        case (52):
          if (link == Mem_GetShort(buffer, i + 2))
            return lim;
          i += 12;
          lim += 4;
          break;

        case (31):
          if (link == Mem_GetShort(buffer, i + 2))
            return trigger;
          i += 18;
          trigger += 10;
          break;
        default:
          i += 18; // skip other records
          break;
      }
    }

    // not found
    return -1;
  }

  public static void loadTriggers()
  {
    if (TRIGGERS_LAYER[s_currentLevel] == -1)
      return;

    // open triggers pack
    Pack_Open("/9");
    byte[] data = Pack_ReadData(TRIGGERS_LAYER[s_currentLevel]);
    Pack_Close();

    // initialize the static grid (for triggers)
    s_trGridWidth = (GLLibPlayer.Tileset_GetLayerWidth((3)) / 512 + 1);
    s_trGridHeight = (GLLibPlayer.Tileset_GetLayerHeight((3)) / 512 + 1);
    s_trGrid = spCreateGrid(s_trGridWidth, s_trGridHeight, 512, 512);

    // count each kind of record
    int n_trigger = 0;
    int n_lim = 0;
    int n_cam = 0;
    int n_hint = 0;
    int n_snd = 0;
    int n_destructibles = 0;

    initHintData();

    // count
    for (int i = 0; i < data.length;)
    {
      if (Mem_GetShort(data, i + 0) == 31)
      {
        n_trigger++;
        if (Mem_GetShort(data, i + 12) == 5)//trg_type
          n_destructibles++;
        i += 18;
      }
      else   if (Mem_GetShort(data, i + 0) == 52)
      {
        n_lim++;
        i += 12;
      }
      else if (Mem_GetShort(data, i + 0) == 69)
      {
        n_hint++;
        i += 12;
      }
      else if (Mem_GetShort(data, i + 0) == 70)
      {
        n_snd++;
        i += 8;
      }
      else
      {
        n_cam++;
        i += 18;
      }
    }
    s_triggers = new short[(n_trigger * 10)];
    s_triggers_states = new short[(n_trigger * 10)];

    s_limitData = new short[n_lim * (2 + 2)];
    s_cameraData = new short[n_cam * (1 + 2 + 4)]; //7
    s_hintData = new short[n_hint * (2 + 4)];
    s_soundData = new short[n_snd * (4)];

    // Nine ints per destructible. Slot 6 is never written here and stays 0.
    s_destructibles = new int[n_destructibles * 9];

    // process
    int zoneIndex = 0;
    int lim = 0;
    int cam = 0;
    int hint = 0;
    int snd = 0;
    int destr = 0;
    for (int byteOffset = 0; byteOffset < data.length;)
    {
      short x, y, w, h;

      if (Mem_GetShort(data, byteOffset + 0) == 31)
      {
        // get zone data
        x = Mem_GetShort(data, byteOffset + 4);
        y = Mem_GetShort(data, byteOffset + 6);
        w = Mem_GetShort(data, byteOffset + 8);
        h = Mem_GetShort(data, byteOffset + 10);

        // pre compute data
        s_triggers[zoneIndex + 3] = (short)x; // rX0
        s_triggers[zoneIndex + 4] = (short)y; // rY0
        s_triggers[zoneIndex + 5] = (short)w; // rW
        s_triggers[zoneIndex + 6] = (short)h; // rH

        // trigger data
        s_triggers[zoneIndex + 7] = Mem_GetShort(data, byteOffset + 12); // type
        s_triggers[zoneIndex + 8] = Mem_GetShort(data, byteOffset + 14); // _link_

        // For these types the raw link id is replaced by an offset into the typed data array. The
        // offset is -1 if the id was not found.
        if (s_triggers[zoneIndex + 7] == 2 || s_triggers[zoneIndex + 7] == 26)
        {
          s_triggers[zoneIndex + 8] = (short)findGetObjectFromLink(data, s_triggers[zoneIndex + 8]);
        }

        else if (s_triggers[zoneIndex + 7] == 11)
        {
          s_triggers[zoneIndex + 8] = (short)findGetObjectFromLink(data, s_triggers[zoneIndex + 8]);
        }

      else if (s_triggers[zoneIndex + 7] == 18 || s_triggers[zoneIndex + 7] == 19)
        {
          s_triggers[zoneIndex + 8] = (short)findGetObjectFromLink(data, s_triggers[zoneIndex + 8]);
        }
        else if (s_triggers[zoneIndex + 7] == 17)
        {
          s_triggers[zoneIndex + 8] = (short)findGetObjectFromLink(data, s_triggers[zoneIndex + 8]);
        }
        else if (s_triggers[zoneIndex + 7] == 8)
        {
          // Type 8 keeps its starting y in the link slot.
          s_triggers[zoneIndex + 8] = s_triggers[zoneIndex + 4];
        }
        else if (s_triggers[zoneIndex + 7] == 5)
        {
          short hp = Mem_GetShort(data, byteOffset + 12 + 4);
          s_destructibles[0 + destr] = zoneIndex; // "trg"
          s_destructibles[8 + destr] = 0; // "trg_state"
          s_destructibles[1 + destr] = 0; // "spr"
          s_destructibles[2 + destr] = 1200; // "hp"
          s_destructibles[7 + destr] = 2000; // "respawn"
          // The link field overrides the default hp of 1200, and the short at byte 16 overrides
          // the default 2000 in slot 7. In both cases -1 means keep the default.
          if (s_triggers[zoneIndex + 8] != -1)
            s_destructibles[2 + destr] = s_triggers[zoneIndex + 8]; // "hp"
          if(hp != -1)
            s_destructibles[7 + destr] = hp;
          s_destructibles[3 + destr] = 0; // "anim" //set animation to "breakable" by default
          s_destructibles[4 + destr] = y; // "respawnY"
          s_destructibles[5 + destr] = Math_IntToFixedPoint(y); // "respawnYFP"
          // set destructible id
          s_triggers[zoneIndex + 8] = (short)(0 + destr);
          // next data
          destr += 9;
        }
        else if (s_triggers[zoneIndex + 7] == 4)
        {
          // Type 4 is the only type that uses slot 9, filled from the record's byte 2.
          s_triggers[zoneIndex + 9] = Mem_GetShort(data, byteOffset + 2); // flags
        }
        else if (s_triggers[zoneIndex + 7] == 6)
        {
          s_triggers[zoneIndex + 8] = (short)findGetObjectFromLink(data, s_triggers[zoneIndex + 8]);
        }
        // add zone to the spatial partitioning grid
        spInsertData(s_trGrid, s_triggers, zoneIndex, spGetCell(s_trGrid, x + w / 2, y + h / 2));
        // set next zone
        zoneIndex += 10;
        byteOffset += 18;
      }
      else if (Mem_GetShort(data, byteOffset + 0) == 52)
      {
        s_limitData[lim + 0] = Mem_GetShort(data, byteOffset + 4); // id
        s_limitData[lim + 1] = Mem_GetShort(data, byteOffset + 6); // posX
        s_limitData[lim + 2] = Mem_GetShort(data, byteOffset + 8); // sX
        s_limitData[lim + 3] = Mem_GetShort(data, byteOffset + 10); // sY
        lim += 4;
        byteOffset += 12;
      }
      else if( Mem_GetShort(data, byteOffset + 0) == 69)
      {
        s_hintData[hint + 0] = Mem_GetShort(data, byteOffset + 4); // id
        s_hintData[hint + 1] = Mem_GetShort(data, byteOffset + 6); // flags
        // Bytes 8..11 are read as signed bytes, so values above 127 become negative.
        s_hintData[hint + 2] = data[byteOffset + 8];// h0
        s_hintData[hint + 3] = data[byteOffset + 9];// h1
        s_hintData[hint + 4] = data[byteOffset + 10];// h2
        s_hintData[hint + 5] = data[byteOffset + 11];// h3
        hint += 6;
        byteOffset += 12;
      }
      else if( Mem_GetShort(data, byteOffset + 0) == 70)
      {
        // The four sound fields are single signed bytes at 4..7, unlike the short fields of the
        // other records.
        s_soundData[snd + 0] = data[byteOffset + 4]; // id
        s_soundData[snd + 1] = data[byteOffset + 4 + 1]; // flags
        s_soundData[snd + 2] = data[byteOffset + 4 + 2]; // p0
        s_soundData[snd + 3] = data[byteOffset + 4 + 3]; // p1
        snd += 4;
        byteOffset += 8;
      }
      else
      {
        s_cameraData[cam + 0] = Mem_GetShort(data, byteOffset + 4); // id
        s_cameraData[cam + 1] = Mem_GetShort(data, byteOffset + 6); // posX
        s_cameraData[cam + 2] = Mem_GetShort(data, byteOffset + 8); // posY
        s_cameraData[cam + 3] = Mem_GetShort(data, byteOffset + 10); // sX
        s_cameraData[cam + 4] = Mem_GetShort(data, byteOffset + 12); // sY
        s_cameraData[cam + 5] = Mem_GetShort(data, byteOffset + 14); // sW
        s_cameraData[cam + 6] = Mem_GetShort(data, byteOffset + 16); // rF
        cam += 7;
        byteOffset += 18;
      }
    }

    byte[] temp = null;
    temp = null;
    // One byte per trigger slot, so these arrays can be indexed with the same offsets as
    // s_triggers.
    s_triggersCollision = new byte[s_triggers.length];
    s_triggersCollisionRT = new byte[s_triggers.length];

    s_trGrid_states = new short[s_trGrid.length];
    // keep a copy of the initial trigger states to restore later
    try
    {
      GLLib.Mem_ArrayCopy(s_triggers, 0, s_triggers_states, 0, s_triggers_states.length);
      GLLib.Mem_ArrayCopy(s_trGrid, 0, s_trGrid_states, 0, s_trGrid_states.length);
    }
    catch(Exception e)
    {

    }
  }

  public static void unLoadTriggers()
  {
    unloadDestructibles();

    s_triggers = null;
    s_triggersCollision = null;
    s_triggersCollisionRT = null;

    // delete grid
    spDeleteGrid(s_trGrid);
    s_trGrid = null;

    s_trGrid_states = null;
  }


    public static boolean s_isScreenBuffured = false;
    public static boolean s_isFakeCinematic =false;

  public static int s_trFloatingPlatformTimer;



  public static void debugTriggers()
  {

  }
    static int s_boomcount = 3;
    
    static int s_scrollingTargetSpeed;
    
    /**
     * Acts only on triggers of type type_ whose rectangle overlaps the given box. Candidates come
     * from s_trGrid through spGetDatas.
     */
    public static void updateTriggersFromOtherObjs(int type_, int px_, int py_, int pw_, int ph_) {
        if (s_triggers == null)
            return;
        GLLibPlayer.Tileset_GetCameraX(3);
        GLLibPlayer.Tileset_GetCameraY(3);
        int n = spGetDatas(s_trGrid, px_, py_, px_ + pw_, py_ + ph_, s_triggers);
        for (int i = 0; i < n; i++) {
            int trigger = s_spDatas[i];
            if (getTriggerType(trigger) == type_) {
                if (comRectIntersectRect(s_triggers[trigger + 3], s_triggers[trigger + 4], s_triggers[trigger + 5], s_triggers[trigger + 6], px_, py_, pw_, ph_)) {
                    handleTriggerFromObj(trigger);
                }
            }
        }
    }

    /**
     * Moves the player and its box to one sample point on the path and fires any trigger newly
     * touched there.
     */
    public static void trInterpolate(int x_, int y_, int u_, int v_, int n_) {
    	int w = s_game_player.m_rX1 - s_game_player.m_rX0;
        int h = s_game_player.m_rY1 - s_game_player.m_rY0;
        s_game_player.m_x = GLLib.Math_IntToFixedPoint(x_);
        s_game_player.m_y = GLLib.Math_IntToFixedPoint(y_);
        s_game_player.m_rX0 = x_ + u_;
        s_game_player.m_rY0 = y_ + v_;
        s_game_player.m_rX1 = s_game_player.m_rX0 + w;
        s_game_player.m_rY1 = s_game_player.m_rY0 + h;

        boolean is_LockCameraTriggered = false;
        //update
        for (int i = 0; i < n_; i++) {
            int trigger = s_spDatas[i];
            // A trigger hit at an earlier sample this frame is skipped. So s_triggersCollision
            // rises by at most one per frame, and handleTrigger runs at most once per frame for
            // each trigger.
            if (s_triggersCollisionRT[trigger] > 0)
                continue;
            if (comRectIntersectRect(s_triggers[trigger + 3], s_triggers[trigger + 4], s_triggers[trigger + 5], s_triggers[trigger + 6],
                    x_ + u_, y_ + v_, w, h)) {
                // s_triggersCollision counts frames of contact in a row. A value of 1 means the
                // first frame, which the camera, hint and sound cases test for.
                s_triggersCollision[trigger]++;
                s_triggersCollisionRT[trigger]++;
                // Contact is still counted during a cinematic or in player state 4, but no trigger
                // action runs.
                if(!s_isCinematicRunning && s_game_player.m_iCurrentState != 4)
                {
                    handleTrigger(trigger);
                }
                if(getTriggerType(trigger) == 26)
                    is_LockCameraTriggered = true;
            }
        }
        
        // Every call overwrites the lock flag, so the value left is the one from the
        // final-position call.
        if(is_LockCameraTriggered)
            s_isCameraLock = true;
        else
            s_isCameraLock = false;
    }
    
	public static void updateTriggers()
    {
		s_isScreenBuffured = false;
		s_game_player.unsetFlag(25);
		 if(s_triggers == null)
			 return;
		 // Destructibles are not updated while the player is in state 51.
		 if(s_game_player.m_iCurrentState != 51) updateDestructibles();
		 GLLibPlayer.Tileset_GetCameraX(3);
		 GLLibPlayer.Tileset_GetCameraY(3);

	    int x0 = GLLib.Math_FixedPointToInt(s_game_player.m_prevX);
	    int y0 = GLLib.Math_FixedPointToInt(s_game_player.m_prevY);
	    int x1 = GLLib.Math_FixedPointToInt(s_game_player.m_x);
	    int y1 = GLLib.Math_FixedPointToInt(s_game_player.m_y);
	    int dx = x1 - x0;
	    int dy = y1 - y0;
	    int w = s_game_player.m_rX1 - s_game_player.m_rX0;
	    int h = s_game_player.m_rY1 - s_game_player.m_rY0;
	    // A player with no collision height processes no triggers, and contact counts are not aged
	    // this frame.
	    if(h == 0)
	    	return;
	    // This is the offset of the collision box from the position. It stays constant while the
	    // box moves to each sample.
	    int u = s_game_player.m_rX0 - x1;
	    int v = s_game_player.m_rY0 - y1;
	    //Get triggers all area of the player
	    int n = spGetDatas(s_trGrid, s_game_player.m_rX0, s_game_player.m_rY0, s_game_player.m_rX1, s_game_player.m_rY1, s_triggers);
	    //step along the movement path, one player size at a time
	    if(dx != 0 || dy != 0)
	    {
	    	int x, y, step, k;
	    	// Sampling moves one box width or height along the longer axis, so a fast move cannot
	    	// jump over a trigger. With dx = 50 and w = 16, k = 3 samples land at x0, x0+16 and
	    	// x0+32, and the final position is tested after the loop.
	    	if((dx < 0 ? -dx : dx) > (dy < 0 ? -dy : dy))
	    	{
	    		//dx > dy
	    		x = x0;
	    		step = (x0 < x1 ? w : -w);
	    		k = (dx < 0 ? -dx : dx) / w;
	    		for(; k > 0; k--)
	    		{
	    			// The shorter axis is interpolated linearly. dx is nonzero here because |dx| >
	    			// |dy| >= 0.
	    			y = (x - x0) * dy / dx + y0;
	    			trInterpolate(x, y, u, v, n);	    			
	    			x += step;
	    		}
	    	}
	    	else
	    	{
	    		//dy > dx
	    		y = y0;
	    		step = (y0 < y1 ? h : -h);
	    		k = (dy < 0 ? -dy : dy) / h; 
	    		for(; k > 0; k--)
	    		{
	    			x = (y - y0) * dx / dy + x0;
	    			trInterpolate(x, y, u, v, n);
	    			y += step;
	    		}
	    	}
	    }
	    //final position
	    int x = x1;
	    int y = y1;
	    trInterpolate(x, y, u, v, n);
	    //collision RT events
	    for (int i = 0; i < n; i++) {
	        int trigger = s_spDatas[i];
	        if (s_triggers[trigger + 7] == 8)
	            updateFloatingPlatform(trigger);
	        //out of collision event
	        if (s_triggersCollisionRT[trigger] == 0) {
	            if (s_triggersCollision[trigger] > 0)
	                s_triggersCollision[trigger] *= -1;
	            else
	                s_triggersCollision[trigger] = 0;
	        }
	        // Cleared here so the next frame starts with no trigger marked as hit.
	        s_triggersCollisionRT[trigger] = 0;
	    }
	    //force player to stay above platform while moving
	    if (s_game_player.m_trigger != -1)
	    {
	    	if(getTriggerType(s_game_player.m_trigger) == 5)
	    	{
		        int destructible = s_triggers[s_game_player.m_trigger + 8];
		        int state = s_destructibles[destructible + 1];
		        if(state == 2)
		        {
		            s_game_player.switchState(10);
		            return;
		        }
		        else if(state == 3)
		        {
		            return;
		        }
	    	}
			// The player is pinned to the platform top every frame. A destructible platform in
			// state 2 drops the player through state 10, and in state 3 the pin is skipped.
			s_game_player.m_y = GLLib.Math_IntToFixedPoint(s_triggers[s_game_player.m_trigger + 4] + 1);
	    }
    }
    
    public static void handleTriggerFromObj(int offset_)
    {    	
    	// From another object only type 4 acts here. It starts the cinematic named in field 8 and
    	// is then disabled by setting its type to 0.
    	switch(getTriggerType(offset_))
    	{
	    	case 4:
	    	{
	    		int index = GetCinematicIndex(s_triggers[offset_ + 8]);
	    		if (index != -1)
	            	StartCinematic(index);
	    		s_triggers[offset_ + 7] = 0;
	    		break;
	    	}
	    	default:
	    		break;
    	}
    }
    
    public static void handleTrigger(int offset_)
    {
        switch (getTriggerType(offset_)) {
            case -1:
            if(s_typeLevel == 1) return;
            if(cEntity.s_playerSpawnX == GLLib.Math_IntToFixedPoint(s_triggers[offset_ + 3] + s_triggers[offset_ + 5] / 2)
            && cEntity.s_playerSpawnY == GLLib.Math_IntToFixedPoint(s_triggers[offset_ + 4] + s_triggers[offset_ + 6]))
            {
            	if(s_game_player.m_iCurrentState != 34)
            	{
            	}
            }
             break;
            
            case 1: // checkpoint
            cEntity.setSpawnLocation(s_triggers[offset_ + 3] + s_triggers[offset_ + 5] / 2, s_triggers[offset_ + 4] + s_triggers[offset_ + 6], s_triggers[offset_ + 8]);
            // The type is negated before the snapshot, so the saved state already holds the used
            // checkpoint. After a reload it stays type -1, is still painted as a totem, and does
            // not fire again.
            s_triggers[offset_ + 7] = (short) - s_triggers[offset_ + 7];
            saveCheckPointTrigger();
            break;
            case 2: // camera change
                if (s_triggersCollision[offset_] == 1)
                    getCameraData(s_triggers[offset_ + 8]);
                break;
            case 3: // cutscene call
            {
            	int index = GetCinematicIndex(s_triggers[offset_ + 8]);
            	if (index != -1)
            		StartCinematic(index);
                // Disabled even when no cinematic index is found.
                s_triggers[offset_ + 7] = 0;
                break;
            }
            case 4: // wall: push the player out to the nearer side
                // Pushes the player out to 14 pixels past the nearer edge. For x = 100 and w = 40
                // the midpoint is 120: a player at 125 goes to 154, and one at 110 goes to 86.
                if (GLLib.Math_FixedPointToInt(s_game_player.m_x) > s_triggers[offset_ + 3] + s_triggers[offset_ + 5]/2)
                	s_game_player.m_x = GLLib.Math_IntToFixedPoint(s_triggers[offset_ + 3] + s_triggers[offset_ + 5] + 14);
                else
                	s_game_player.m_x = GLLib.Math_IntToFixedPoint(s_triggers[offset_ + 3] - 14);
                break;
            case 5:
            	handleDestructiblePlatform(offset_);
                break;
            case 8:
                handleFloatingPlatform(offset_);
                break;
            case 9:
            	 fxBlendingStart(2);
                 s_triggers[offset_ + 7] = 0;
            	 break;
            case 10:
            	activateShootTrigger(offset_);
            	s_triggers[offset_ + 7] = -10;
            	break;
            case 11:
            	if(s_triggersCollision[offset_] > 0)
            	{
            		getLimitData(s_triggers[offset_ + 8]);
            		testLimitZoneCancel();
            	}
            	s_triggers[offset_ + 7] = 0;
            	break;
            case 12:
            	// Field 8 is a percentage of the default speed: 50 halves it and 200 doubles it.
            	s_scrollingTargetSpeed = SHOOT_DEFAULT_SCROLL_SPEED * s_triggers[offset_ + 8] / 100;
                s_triggers[offset_ + 7] = -12;
            	break;
            case 13:
            	cEntity.s_shootShadowScale = s_triggers[offset_ + 8];
                s_triggers[offset_ + 7] = -13;
            	break;
            case 14:
            	// A zero in field 8 leaves the trigger active and the fake cinematic flag unset.
            	if(s_triggers[offset_ + 8] == 0) break;
            	s_isFakeCinematic = true;
            	int index_ = GetCinematicIndex(s_triggers[offset_ + 8]);
            	if (index_ != -1)
            		StartCinematic(index_);
                s_triggers[offset_ + 7] = 0;
                break;
            case 15:
                int _id_ = s_triggers[offset_ + 8];
                if (_id_ >= 0)
                {
                    startHint(_id_, 20, 300);
                    s_hint_current = _id_;
                }
                else
                {
                	// Here _id_ is negative, so the hint stopped is -_id_.
                	stopHint(_id_ < 0 ? -_id_ : _id_);
                	s_hint_current = -1;
                }
                break;
            case 17:
                if (s_triggersCollision[offset_] == 1)
                    startHintData(s_triggers[offset_ + 8]);
                // Removed from the grid on first touch, so this hint fires once.
                spRemoveData(s_trGrid, s_triggers, offset_);
                break;
            case 18:
                if (s_triggersCollision[offset_] == 1) {
                    int cmd = startSoundData(s_triggers[offset_ + 8]);
                    // The trigger is disabled only when the sound started. Otherwise it can start
                    // again on the next entry.
                    if (cmd != -1)
                        s_triggers[offset_ + 7] = 0;
                }
                break;
            case 19:
                stopSoundData(s_triggers[offset_ + 8]);
                break;
            case 20: // pray at the totem
			{
				// Flag 25 is cleared at the start of every updateTriggers, so it stays set only
				// while the player overlaps the totem.
				s_game_player.setFlag(25);
                ASprite totem = s_test2_sprites[12];
                int limit = totem.GetAFrames(2);
                // Praying ends once the counter reaches the animation's frame count, and the
                // counter is clamped to the last frame, limit - 1.
                if (s_prayCounter >= limit) {
                    s_prayCounter = limit - 1;
                    s_triggers[offset_ + 7] = -20;
                    // Also written into the checkpoint copy, so reloading a checkpoint keeps this
                    // totem used.
                    s_triggers_states[offset_ + 7] = -20;
                    fxFadeStart(3);
                    b_fxFade_white = true;
                    if(s_abPlayerStats[1] >= AB_LIMIT_LVL_1)
                    {
                    	if(s_abPlayerStats[1] == AB_SCORE_LIMIT)
                    		s_game_player.setPlayerHpAccordingAbility();
	                    clGenerateFallingWoodsprites(15);
                    }
                    else 
                    	clGenerateFallingWoodsprites(10);
                    if(s_triggers[offset_ + 8] != -1)
                    {
                        int index = GetCinematicIndex(s_triggers[offset_ + 8]);
                        if (index != -1)
                        	StartCinematic(index);
                    }
                }
                break;
			}
            case 21:
            	trTryViperwolfSpawn(offset_);
                break;
            case 22:
            {
            	s_isGetWeaponMode = true;
            	int index = GetCinematicIndex(s_triggers[offset_ + 8]);
                if (index != -1)
                    StartCinematic(index);
                s_triggers[offset_ + 7] = 0;
                break;
            }
            case 23:
                if(s_game_player.m_iCurrentState != 32)
                	cEntity.s_weapon = 0;
                break;
            case 24:
            	s_game_player.combatSelectBestWeapon(1);
            	break;
            case 26:
            	getLockCameraData(s_triggers[offset_ + 8]);
            	break;

            case 28:
                cEntity.s_Player_Game_Time_Point++;
                if ((cEntity.PLAYER_GAME_TIME_ARRAY[s_currentLevel][0] != -1) && (cEntity.s_Player_Game_Time_Point != 3)) {
                    cEntity.s_Player_Game_Time = cEntity.PLAYER_GAME_TIME_ARRAY[s_currentLevel][cEntity.s_Player_Game_Time_Point];
                }
                s_triggers[offset_ + 7] = 0;
                // At time point 3 neither the game time nor the boom count changes.
                if ((s_boomcount > 0) && (cEntity.s_Player_Game_Time_Point != 3)) {
                    s_boomcount--;
                }
                break;
        }
    }

    public static void renderTriggers()
    {
        if(s_triggers == null)
            return;
        int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
        int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
        int viewX = cameraX + 120;
        int viewY = cameraY + 152;
        // The query rectangle is a single point, 120 and 152 pixels from the camera origin.
        int number = spGetDatas(s_trGrid, viewX, viewY, viewX, viewY, s_triggers);

        for(int i = 0; i < number; i++) {
            int trigger = s_spDatas[i];
            switch (getTriggerType(trigger)) {
                case 1:
                case -1:
                	// Used checkpoints, type -1, keep the same totem look as unused ones.
                	paintTotem(s_triggers[trigger + 3], s_triggers[trigger + 4], s_triggers[trigger + 5], s_triggers[trigger + 6], cameraX, cameraY);		
                	break;
                case 4:
                	paintWall(s_triggers[trigger + 3], s_triggers[trigger + 4], s_triggers[trigger + 5], s_triggers[trigger + 6], cameraX, cameraY);
                	break;
                case 20:
                	paintInteractiveTotem(s_triggers[trigger + 3], s_triggers[trigger + 4], s_triggers[trigger + 5], s_triggers[trigger + 6], cameraX, cameraY);
                	break;
                case -20:
                	paintNonInteractifTotem(s_triggers[trigger + 3], s_triggers[trigger + 4], s_triggers[trigger + 5], s_triggers[trigger + 6], cameraX, cameraY);
                    break;
                case 5:
                    renderDestructiblePlatform(trigger, s_triggers[trigger + 3], s_triggers[trigger + 4], s_triggers[trigger + 5], s_triggers[trigger + 6]);
                    break;
                case 8:
                    renderFloatingPlatform(trigger, s_test2_sprites[30], 0, s_triggers[trigger + 3], s_triggers[trigger + 4], s_triggers[trigger + 5], s_triggers[trigger + 6]);
                    break;
            }
        }
    }

    static void generateTyroleanRopes() {
        if(s_triggers == null)
            return;
        int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
        int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
        int viewX = cameraX + 120;
        int viewY = cameraY + 152;
        spGetDatas(s_trGrid, viewX, viewY, viewX, viewY, s_triggers);
        for (int i = 0; i < s_triggers.length; i += 10) {
            if (getTriggerType(i) == 6) {
                int link_offset = getTriggerLink(i);
                int x0 = s_triggers[i + 3];
                int y0 = s_triggers[i + 4];
                int x1 = s_triggers[link_offset + 3];
                int y1 = s_triggers[link_offset + 4];
                int norm = comFastNorm(x1 - x0, y1 - y0);
                // Rope length is the distance less a sixteenth. A 176 pixel gap gives 165, and 165
                // / 11 = 15 is passed to rpCreateRope.
                norm -= norm / 16;
                int rope = rpCreateRope(13, x0, y0, 12, norm / 11);
                int tail = s_rpRopes[rope + 11];
                int cell = s_rpRopes[rope + 0];
                int cellX = GLLib.Math_IntToFixedPoint(s_rpGrid[cell + 0]);
                int cellY = GLLib.Math_IntToFixedPoint(s_rpGrid[cell + 1]);
                // The tail node is stored in fixed point relative to the rope's first grid cell,
                // so the rope ends at the linked trigger.
                s_rpNodes[tail + 4] = GLLib.Math_IntToFixedPoint(x1) - cellX;
                s_rpNodes[tail + 5] = GLLib.Math_IntToFixedPoint(y1) - cellY;
            }
        }
    }
    
    static void updateFloatingPlatform(int offset_) {
        if (offset_ == s_game_player.m_trigger) {
            if (s_game_player.m_rX1 >= s_triggers[offset_ + 3] && s_game_player.m_rX0 < s_triggers[offset_ + 3] + s_triggers[offset_ + 5]) {
                // The platform sinks after the player has stood on it for 1000 ms, at 50 pixels
                // per second. A 40 ms frame moves it 2 pixels.
                if (s_trFloatingPlatformTimer <= 0)
                    s_triggers[offset_ + 4] += 50 * GLLib.s_game_frameDT / 1000;
                else
                    s_trFloatingPlatformTimer -= GLLib.s_game_frameDT;
            }
            else
            {
                s_game_player.m_trigger = -1;
                s_game_player.unsetFlag(1);
            }
        } else if (s_triggers[offset_ + 4] > s_triggers[offset_ + 8]) {
            s_triggers[offset_ + 4] += -50 * GLLib.s_game_frameDT / 1000;
            if (s_triggers[offset_ + 4] < s_triggers[offset_ + 8])
                s_triggers[offset_ + 4] = s_triggers[offset_ + 8];
        }
    }
    
    static void handleFloatingPlatform(int trigger_) {
        if (trigger_ == s_game_player.m_trigger)
            return;
        // Attaches only while the player falls or stands still, so jumping up through the platform
        // does not snap onto it.
        if (s_game_player.m_vy < 0)
            return;
        // Snaps the player to one pixel below the platform top and restarts the 1000 ms sink
        // delay.
        s_game_player.m_y = GLLib.Math_IntToFixedPoint(s_triggers[trigger_ + 4] + 1);
        s_game_player.m_trigger = trigger_;
        s_trFloatingPlatformTimer = 1000;
        if (!s_game_player.testFlag(1)) {
            s_game_player.setFlag(1);
            s_game_player.player_goToNextState();
            cEntity.enterNextState(s_game_player);
        }
    }
    
    static void renderFloatingPlatform(int trigger_, ASprite floating, int _anim, int x_, int y_, int w_, int h_) {
        int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
        int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
        int frame = (GLLib.s_game_currentFrameNB >> 1) % (floating.GetAFrames(_anim));
        floating.PaintAFrame(g, _anim, frame, x_ - cameraX, y_ - cameraY, 0);
    }
    
    static void renderDestructiblePlatform(int trigger_, int x_, int y_, int w_, int h_) {
    	
        int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
        int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
        int destructible = s_triggers[trigger_ + 8];
        ASprite sprite = s_test2_sprites[14];
        int anim_root = 0;
        int anim_platform = -1;
        int y_root = y_;
        int state = s_destructibles[destructible + 1];
        if (state == 1) {
            anim_root = 2;
        } else if (state == 2) {
        	y_root = GLLib.Math_FixedPointToInt(s_destructibles[destructible + 6]);
            anim_root = 3;
            anim_platform = 4;
        } else if (state == 3) {
        	y_root = GLLib.Math_FixedPointToInt(s_destructibles[destructible + 6]);
            anim_root = 1;
        } else if (state == 4) {
            y_root = GLLib.Math_FixedPointToInt(s_destructibles[destructible + 6]);
            anim_root = 5;
        }
        s_destructibles[destructible + 8]++;
        // The counter advances once per render and the frame changes every second call, so the
        // animation runs at half the render rate.
        int frame_root = (s_destructibles[destructible + 8] >> 1) % (sprite.GetAFrames(anim_root));
        int frame_platform = -1;
        if (anim_platform != -1)
            frame_platform = (s_destructibles[destructible + 8] >> 1) % (sprite.GetAFrames(anim_platform));
        // the last animation ended: reset the platform
        if (state == 4 && frame_root == (sprite.GetAFrames(anim_root) - 1)) {
            s_destructibles[destructible + 8] = 0;
            s_destructibles[destructible + 1] = 0;
        }
        sprite.PaintAFrame(g, anim_root, frame_root, x_ - cameraX, y_root - cameraY, 0);
        if (frame_platform != -1)
            sprite.PaintAFrame(g, anim_platform, frame_platform, x_ - cameraX, y_ - cameraY, 0);
    }
    
    static void trDestroyWall(int id_) {
        for (int i = 0; i < s_triggers.length; i += 10) {
            if (s_triggers[i + 7] == 4) {
                // Only the first wall record whose link field matches id_ is disabled.
                if (s_triggers[i + 9] == id_) {
                    s_triggers[i + 7] = 0;
                    break;
                }
            }
        }
    }
    static void saveCheckPointTrigger() {
        try {
            // Copies the first s_triggers_states.length entries. Any exception is dropped, so a
            // failed save reports nothing to the caller.
            GLLib.Mem_ArrayCopy(s_triggers, 0, s_triggers_states, 0, s_triggers_states.length);
            GLLib.Mem_ArrayCopy(s_trGrid, 0, s_trGrid_states, 0, s_trGrid_states.length);
        }
        catch (Exception e) {
        }
    }
    
    static void loadCheckPointTrigger() {
        try {
            // Needs s_triggers_states to be at least as long as s_triggers.
            GLLib.Mem_ArrayCopy(s_triggers_states, 0, s_triggers, 0, s_triggers.length);
            GLLib.Mem_ArrayCopy(s_trGrid_states, 0, s_trGrid, 0, s_trGrid_states.length);
        }
        catch (Exception e) {
        }
    }
    static void trCreateViperwolves() {
        int count =  0;
        // Spawn record: byte 0 is fixed and the short at 1 is -1. Then x, y and the trigger offset
        // go as shorts at 3, 5 and 7. The same buffer is reused for every wolf.
        byte[] buffer = new byte[9  ];
        buffer[0] = 90;
        GLLib.Mem_SetShort(buffer, 1, (short)- 1);

        for(int i = 0; i < s_triggers.length; i += 10) {
            if (s_triggers[i + 7] == 21) {
                count = s_triggers[i + 8];
                // Field 9 of a wolf trigger (its spawn budget) is set to 2 before its wolves are
                // created, in the checkpoint copy too: cGame_test2_init restores the triggers from
                // that copy when play starts.
                s_triggers[i + 9] = s_triggers_states[i + 9] = 2;
                GLLib.Mem_SetShort(buffer, 3, s_triggers[i + 3]);
                GLLib.Mem_SetShort(buffer, 5, s_triggers[i + 4]);
                GLLib.Mem_SetShort(buffer, 7, (short) i);
                for(int u = 0; u< count; u++)
                	cEntity.create(buffer, 0);
            }
        }
        buffer = null;
        cEntity.resetVipers();
    }
    
    /**
     * Sends active type 90 entities back to their trigger spawn point and resets each budget (+9)
     * to the count clamped to 0..2, so a count of 5 gives 2.
     */
    static void trResetViperwolves() {
        
        // vipers are only reset while the player is in state 34
        if( s_game_player.m_iCurrentState != 34 )
            return;
        
        for( int i = 0 ; i < 256; ++i) {
            cEntity pEntity = cEntity.s_entities[i];
            if( pEntity != null && pEntity.m_type == 90 ) {
                int offset = pEntity.m_data[0];
                // Wolves in states 0, 4 and -1 are neither moved nor counted back.
                if( pEntity.m_iCurrentState != 0  && pEntity.m_iCurrentState != 4 && pEntity.m_iCurrentState != -1 ) {
                    pEntity.m_x = Math_IntToFixedPoint( s_triggers[offset+3] );
                    pEntity.m_y = Math_IntToFixedPoint( s_triggers[offset+4] );
                    pEntity.m_animationPlayer.SetAnim(-1, -1);
                    pEntity.switchState(0);
                    s_triggers[offset+8]++;
                }
                
                s_triggers[offset+9] = (short) comClamp(s_triggers[offset+8], 0, 2);
                // Ends as one past the highest slot holding a type 90 entity, and stays unchanged
                // when there is none.
                cEntity.s_numberOfEntities = i+1;
            }
        }
        
        cEntity.resetVipers();

    }
    
    static void trTryViperwolfSpawn(int offset_) {
        
        // No spawn happens in state 4 or in state 34, the state in which trResetViperwolves runs.
        if( s_game_player.m_iCurrentState == 4 || s_game_player.m_iCurrentState == 34 )
            return;
        
        if( !cEntity.canSpawnViperWolves() || s_triggers[offset_+9] <= 0 )
            return;

        cEntity pEntity;
        int numberOfEntities = spGetEntities(cEntity.s_grid, GLLibPlayer.Tileset_GetCameraX(3), GLLibPlayer.Tileset_GetCameraY(3), GLLibPlayer.Tileset_GetCameraX(3) + 240, GLLibPlayer.Tileset_GetCameraY(3) + 304, cEntity.s_entities);

        for( int i = 0; i < numberOfEntities; ++i) {
            pEntity = s_spEntities[i];
            // At most one wolf spawns per call: the first idle one bound to this trigger that is
            // not already switching to 10.
            if( pEntity.m_type == 90 && pEntity.m_iCurrentState == 0 && pEntity.m_iNextState != 10 ) {
                if( pEntity.m_data[0] == offset_ ) {
                    pEntity.switchState(10);
                    cEntity.s_currentViperWolves++;
                    // Both the count and the budget drop, so a budget of 2 allows two spawns
                    // before the next reset.
                    s_triggers[offset_+8]--;
                    s_triggers[offset_+9]--;
                    return;
                }
            }
        }

    }

    //---------------------------------------------------------------------------------------------------------
    // Destructible Platforms
    //---------------------------------------------------------------------------------------------------------

    static final int DESTRUCTIBLE_COLLAPSING_DELAY    = 800;
    /**
     * Half of jump gravity, applied as a constant fall speed, not as an acceleration.
     */
    static final int DESTRUCTIBLE_COLLAPSING_SPEED    = cEntity.JUMP_GRAVITY / 2;

    static final int DESTRUCTIBLE_TRIGGER_IDX       = 0;

    static final int DESTRUCTIBLE_STATE_IDX         = 1;
    static final int DESTRUCTIBLE_TIMER_IDX         = 3;

    static final int DESTRUCTIBLE_MAX_TIMER_IDX     = 2;
    static final int DESTRUCTIBLE_Y_IDX             = 4;
    static final int DESTRUCTIBLE_MAX_Y_IDX         = 5;

    static final int DESTRUCTIBLE_SOLID_IN_IDX      = 6;
    static final int DESTRUCTIBLE_SOLID_OUT_IDX     = 7;

    static final int DESTRUCTIBLE_PLAYER_IDX        = 8;

    /**
     * Offsets in s_destructibles are multiples of 9, and s_triggers[trigger+8] holds such an
     * offset.
     */
    static final int STRIDE_DESTRUCTIBLE            = 9;
    static void unloadDestructibles() {
        s_destructibles           = null;
    }

    static void handleDestructiblePlatform(int trigger_) {
        // check if we're on any platform, or if we're too far up 
        if( s_game_player.m_trigger != -1 )
            return;

        // Landing needs the player not moving up and its y at most half the collision box height
        // below the platform top. A deeper overlap is passing by, not landing.
        if( s_game_player.m_vy < 0 || Math_FixedPointToInt( s_game_player.m_y ) - s_triggers[trigger_+4] > ( (s_game_player.m_rY1 - s_game_player.m_rY0) / 2) )
            return;
        
        // init destructible if first frame
        int destructible = s_triggers[trigger_+8];
        int state = s_destructibles[destructible+DESTRUCTIBLE_STATE_IDX];

        // don't collide on the 'remade' phase
        if( state >= 3 )
            return;
        
        // don't collide if player's trigger is below this one. (never walkunderneath :D )
        int playerTrig = s_game_player.m_trigger;
        if( playerTrig != -1 && s_destructibles[s_triggers[playerTrig+8]+DESTRUCTIBLE_STATE_IDX] < state )
            return;

        // Snaps the player one pixel below the trigger top in fixed point and binds it to this
        // trigger, so later calls stop at the m_trigger check.
        s_game_player.m_y = Math_IntToFixedPoint( s_triggers[trigger_+4]+1 );
        s_game_player.m_trigger = trigger_;

        // Only the first landing starts the timer; a platform already in state 1 or 2 keeps its
        // timer.
        if( s_destructibles[destructible+DESTRUCTIBLE_STATE_IDX] == 0 ) {
            s_destructibles[destructible+DESTRUCTIBLE_PLAYER_IDX] = 0;
            s_destructibles[destructible+DESTRUCTIBLE_STATE_IDX] = 1;
        }
        

        // Flag 1 marks standing on a platform. The speed cap, zeroed fall and state change run
        // once per landing, and updateDestructibles clears the flag.
        if( !s_game_player.testFlag( 1 ) ) {
            s_game_player.setFlag( 1 );
            if( s_game_player.m_vx > cEntity.RUN_SPEED )
                s_game_player.m_vx = cEntity.RUN_SPEED;
            
            s_game_player.m_vy = 0;
            s_game_player.player_goToNextState();
            cEntity.enterNextState(s_game_player);
        }
    }

    static void resetDestructibles() {
        if( s_destructibles == null )
            return;

        for( int i = 0; i < s_destructibles.length; i += STRIDE_DESTRUCTIBLE ) {
            resetADestructible(i);
        }
    }

    static void resetADestructible(int i) {
        s_destructibles[i+DESTRUCTIBLE_PLAYER_IDX]  = 0;
        s_destructibles[i+DESTRUCTIBLE_TIMER_IDX]   = 0;
        s_destructibles[i+DESTRUCTIBLE_STATE_IDX]   = 0;
        // Rebuilds the fixed point fall y from the integer rest y.
        s_destructibles[i+DESTRUCTIBLE_MAX_Y_IDX]    = Math_IntToFixedPoint( s_destructibles[i+DESTRUCTIBLE_Y_IDX] );
        s_triggers[s_destructibles[i+DESTRUCTIBLE_TRIGGER_IDX]+4] = (short) (s_destructibles[i+DESTRUCTIBLE_Y_IDX]) ;
    }

    static void updateDestructibles() {
        if( s_destructibles == null )
            return;
        
        // player out of this platform?
        if( s_game_player.m_trigger != -1 && s_triggers[s_game_player.m_trigger+7] != 8 
        && (!comRectIntersectRect(s_triggers[s_game_player.m_trigger+3], s_triggers[s_game_player.m_trigger+4], s_triggers[s_game_player.m_trigger+5], s_triggers[s_game_player.m_trigger+6],
             s_game_player.m_rX0,s_triggers[s_game_player.m_trigger+4] , s_game_player.m_rX1-s_game_player.m_rX0,s_game_player.m_rY1-s_game_player.m_rY0 )  || s_destructibles[s_triggers[s_game_player.m_trigger+8]+DESTRUCTIBLE_STATE_IDX] == 3) ) {
            // Released when the player's horizontal extent, tested at the trigger's own y, no
            // longer overlaps the trigger, or its platform reached state 3. Triggers whose +7
            // field is 8 are never released here.
            s_game_player.m_trigger = -1;
            s_game_player.unsetFlag( 1 );
        }

        // State 1 counts to MAX_TIMER, state 2 falls until COLLAPSING_DELAY, and state 3 waits
        // SOLID_OUT and then restores y. No case advances states 0 or 4.
        for( int i = 0; i < s_destructibles.length; i += STRIDE_DESTRUCTIBLE ) {
            switch( s_destructibles[i+DESTRUCTIBLE_STATE_IDX] ) {
                case 1:
                    s_destructibles[i+DESTRUCTIBLE_TIMER_IDX] += s_game_frameDT;
                    if( s_destructibles[i+DESTRUCTIBLE_TIMER_IDX] >= s_destructibles[i+DESTRUCTIBLE_MAX_TIMER_IDX] ) {
                        // changes platform
                        s_destructibles[i+DESTRUCTIBLE_SOLID_IN_IDX] = s_destructibles[i+DESTRUCTIBLE_MAX_Y_IDX];
                        s_destructibles[i+DESTRUCTIBLE_PLAYER_IDX]  = 0;
                        s_destructibles[i+DESTRUCTIBLE_TIMER_IDX]   = 0;
                        s_destructibles[i+DESTRUCTIBLE_STATE_IDX]   = 2;

                    }
                    break;

                case 2:
                    {
                        int trigger = s_destructibles[i+DESTRUCTIBLE_TRIGGER_IDX];

                        s_destructibles[i+DESTRUCTIBLE_TIMER_IDX] += s_game_frameDT;
                        // MAX_Y holds the fixed point working y. The speed is per 1000 units of
                        // s_game_frameDT, and multiplying before dividing keeps short frames from
                        // truncating to 0. For example, speed 1000 and dt 40 add 40.
                        s_destructibles[i+DESTRUCTIBLE_MAX_Y_IDX] += DESTRUCTIBLE_COLLAPSING_SPEED * s_game_frameDT / 1000;

                        // The trigger top (+4) follows the falling platform in whole pixels, so
                        // the player standing on it sinks with it.
                        s_triggers[trigger+4] = (short) Math_FixedPointToInt( s_destructibles[i+DESTRUCTIBLE_MAX_Y_IDX] );

                        // reset after delay
                        if( s_destructibles[i+DESTRUCTIBLE_TIMER_IDX] >= DESTRUCTIBLE_COLLAPSING_DELAY ) {
                            s_destructibles[i+DESTRUCTIBLE_PLAYER_IDX]  = 0;
                            s_destructibles[i+DESTRUCTIBLE_TIMER_IDX]   = 0;
                            s_destructibles[i+DESTRUCTIBLE_STATE_IDX] = 3;
                        }
                    }
                    break;

                case 3:
                    s_destructibles[i+DESTRUCTIBLE_TIMER_IDX] += s_game_frameDT;
                    if( s_destructibles[i+DESTRUCTIBLE_TIMER_IDX] >= s_destructibles[i+DESTRUCTIBLE_SOLID_OUT_IDX] ) {
                        s_destructibles[i+DESTRUCTIBLE_PLAYER_IDX]  = 0;
                        s_destructibles[i+DESTRUCTIBLE_TIMER_IDX]   = -1;
                        resetADestructible(i);
                        // This is set after resetADestructible writes state 0, so the platform
                        // ends in 4, and handleDestructiblePlatform ignores any state of 3 or
                        // above.
                        s_destructibles[i+DESTRUCTIBLE_STATE_IDX] = 4;
                    }
                    break;
            }
        }
    }

    //---------------------------------------------------------------------------------------------------------
    // Bullets
    //---------------------------------------------------------------------------------------------------------

    static final int BULLETS_MAX                    = 256;
    /**
     * A slot's offset is its index times 14, and s_bulletPlayer is indexed by offset / 14.
     */
    static final int STRIDE_BULLETS                 = 14;

    static final int BULLET_FLAG_SPAWN_IDX          = 0;
    static final int BULLET_FLAG_PREV_IDX           = 1;
    static final int BULLET_FLAG_NEXT_IDX           = 2;
    static final int BULLET_TYPE_IDX                = 3;
    static final int BULLET_X_IDX                   = 4;
    static final int BULLET_Y_IDX                   = 5;
    static final int BULLET_PREVX_IDX               = 6;
    static final int BULLET_PREVY_IDX               = 7;
    static final int BULLET_VX_IDX                  = 8;
    static final int BULLET_VY_IDX                  = 9;
    static final int BULLET_COLLISION_IDX           = 10;
    static final int BULLET_POWER_IDX               = 11;
    static final int BULLET_FLAGS_IDX               = 12;
    static final int BULLET_CYCLE_TRAP_IDX          = 13;

    static final int BULLET_FLAG_GRAVITY            = 1 << 0;
    static int[] s_bulletRect;

    // -----------------------------------------------------------------------------------------------------------------
    // OBJECTS
    // -----------------------------------------------------------------------------------------------------------------
    // 14 ints per bullet: [3] type, [4] x, [5] y, [10] pattern step << 16 | pattern
    /**
	 * Bullet records of 14 ints: timer at 0, type at 3, fixed point position
	 * at 4 and 5, speed at 8 and 9, pattern data at 10, particle data at 11.
	 */
    static		int[]			s_bulletData;
    static GLLibPlayer[] s_bulletPlayer;
    static int s_bulletHead, s_bulletTail;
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
	 * Waypoint records of 5 ints: x and y world coordinates at 0 and 1, ID at
	 * 2, previous waypoint at 3, next waypoint at 4.
	 */
	static int[] s_wayPoints;

    static void initBullets() {
        s_bulletRect = new int[4];
        s_bulletData    = new int[BULLETS_MAX*STRIDE_BULLETS];
        s_bulletPlayer = new GLLibPlayer[BULLETS_MAX];
        resetBullets();
    }

    static void resetBullets() {
        for( int i = 0; i < s_bulletPlayer.length; ++i ) {
            s_bulletPlayer[i] = new GLLibPlayer();
            s_bulletData[i*STRIDE_BULLETS+BULLET_TYPE_IDX] = -1;
        }

        s_bulletHead = s_bulletTail = -1;
        
        initEmitters();
    }

    /**
     * Pushes at the head, so the tail is the oldest linked bullet. Only type 6 is ever linked.
     */
    static void addBulletToList( int bullet_ ) {
        s_bulletData[ bullet_ + BULLET_FLAG_PREV_IDX ] = -1;
        s_bulletData[ bullet_ + BULLET_FLAG_NEXT_IDX ] = s_bulletHead;

        if( s_bulletHead != -1 )
            s_bulletData[ s_bulletHead + BULLET_FLAG_PREV_IDX ] = bullet_;
        else
            s_bulletTail = bullet_;

        s_bulletHead = bullet_;
    }

    /**
     * Does not free the slot; callers overwrite or clear its type.
     */
    static void removeBulletFromList( int bullet_ ) {
        int prev = s_bulletData[ bullet_ + BULLET_FLAG_PREV_IDX ];
        int next = s_bulletData[ bullet_ + BULLET_FLAG_NEXT_IDX ];

        if( prev != -1 )
            s_bulletData[ prev + BULLET_FLAG_NEXT_IDX ] = next;
        else
            s_bulletHead = next;

        if( next != -1 )
            s_bulletData[ next + BULLET_FLAG_PREV_IDX ] = prev;
        else
            s_bulletTail = prev;
    }

    /**
     * i is an array offset, and the return value is the slot index.
     */
    static int  useBullet( int i, ASprite sprite,int type, int anim, int x, int y, int vx, int vy, int power, int flags_, int cycleTrap_ ) {
        s_bulletData[i + BULLET_FLAG_SPAWN_IDX] = s_game_currentFrameNB;

        s_bulletData[i + BULLET_TYPE_IDX] = type;

        s_bulletData[i + BULLET_X_IDX]  = x;
        s_bulletData[i + BULLET_Y_IDX]  = y;

        s_bulletData[i + BULLET_PREVX_IDX]  = x;
        s_bulletData[i + BULLET_PREVY_IDX]  = y;

        s_bulletData[i + BULLET_VX_IDX] = vx;
        s_bulletData[i + BULLET_VY_IDX] = vy;

        s_bulletData[i + BULLET_POWER_IDX]  = power;
        s_bulletData[i + BULLET_FLAGS_IDX]  = flags_;
        s_bulletData[i + BULLET_CYCLE_TRAP_IDX]  = cycleTrap_;

        int idx                 = i/STRIDE_BULLETS;
        
        s_bulletPlayer[idx].SetSprite(sprite);
        
        // Type 6 plays once unless its emitter has bit 0x2, and is linked for recycling. Types 5
        // and 12 play once, type 9 gets no animation, and other types loop.
        if( type == 6) {
            int emitterOffset = getParticleEmitter( power );
            if( (s_emitters[emitterOffset+14] & 0x2) == 0 )
                s_bulletPlayer[idx].SetAnim(anim, 1);
            addBulletToList( i );
        }else if(type == 5 ){
            s_bulletPlayer[idx].SetAnim( anim, 1);
        }else if(type == 12 ) {
            s_bulletPlayer[idx].SetAnim( anim, 1);
        }else if(type != 9) {
            s_bulletPlayer[idx].SetAnim(anim, -1);
        }
        if(type== 9) {
            s_bulletData[i + BULLET_FLAG_SPAWN_IDX] = 0;
        }
        // Transform 2 mirrors the sprite, and getBulletRect reads it back as mirrorX. Only types
        // below 7 face left.
        if( vx < 0 && type < 7 )
            s_bulletPlayer[idx].SetTransform(2);
        else
            s_bulletPlayer[idx].SetTransform(0);


        return idx;
    }

    static int addBullet( ASprite sprite, int type,int anim, int x, int y, int vx, int vy, int power ) {
        return addBullet(sprite,type, anim, x, y, vx, vy, power, 0,0);
    }

    static int addBullet( ASprite sprite, int type,int anim, int x, int y, int vx, int vy, int power, int flags_ ) {
        return addBullet(sprite,type, anim, x, y, vx, vy, power, flags_,0);
    }

    /**
     * The first free slot (type -1) wins. When none is free, only type 6 may evict the oldest
     * linked particle, unless that particle was spawned this same frame; every other type gets -1.
     */
    static int addBullet( ASprite sprite, int type,int anim, int x, int y, int vx, int vy, int power, int flags_, int cycleTrap_ ) {
        int i;
        for( i = 0; i < s_bulletData.length; i += STRIDE_BULLETS ) {
            if( s_bulletData[i + BULLET_TYPE_IDX] == -1 )
                return useBullet( i ,sprite, type,anim, x, y, vx, vy, power, flags_, cycleTrap_ );
        }
        // can't recycle anymore
        if( type == 6 ) {
            // we overwrite this bullet only if it wasn't reused this frame already
            if( s_bulletData[s_bulletTail + BULLET_FLAG_SPAWN_IDX] == s_game_currentFrameNB )
                return -1;

            i = s_bulletTail;
            removeBulletFromList( s_bulletTail );
            return useBullet( i, sprite,type, anim, x, y, vx, vy, power, flags_, cycleTrap_ );
        }

        // can't insert that bullet
        return -1;
    }


    static void updateBullets() {
        
        // emitters
        if( s_currentLevel != 4 && s_currentLevel != 5 )
            updateEmitters();
        
        
        // i is the slot index and j its array offset.
        for( int i = 0, j = 0; i < s_bulletPlayer.length; ++i, j+= STRIDE_BULLETS ) {

            if( s_bulletData[j+BULLET_TYPE_IDX] != -1 ) {

                // is it on screen?
                if( Math_FixedPointToInt( s_bulletData[j+BULLET_X_IDX] ) < GLLibPlayer.Tileset_GetCameraX(3) - 240 
                    || Math_FixedPointToInt( s_bulletData[j+BULLET_X_IDX] ) > GLLibPlayer.Tileset_GetCameraX(3) + 480 
                    || Math_FixedPointToInt( s_bulletData[j+BULLET_Y_IDX] ) < GLLibPlayer.Tileset_GetCameraY(3) - 304 
                    || Math_FixedPointToInt( s_bulletData[j+BULLET_Y_IDX] ) > GLLibPlayer.Tileset_GetCameraY(3) + 608 ) {

                    // Bullets live within one screen left of or above the camera and two screens
                    // right of or below it. For example, camera x 100 keeps pixel x from -140 to
                    // 580.
                    s_bulletData[j+BULLET_TYPE_IDX] = -1;
                    continue;
                }

                // Saved before moving so the collision sweep covers this frame's path.
                s_bulletData[j+BULLET_PREVX_IDX]    = s_bulletData[j+BULLET_X_IDX];
                s_bulletData[j+BULLET_PREVY_IDX]    = s_bulletData[j+BULLET_Y_IDX];

                // gravity?
                if( (s_bulletData[j+BULLET_FLAGS_IDX] & BULLET_FLAG_GRAVITY) != 0 ) {
                    // Velocity changes before position, so gravity acts within the same frame.
                    s_bulletData[j+BULLET_VY_IDX] += cEntity.JUMP_GRAVITY * s_game_frameDT / 1000;
                }

                // move the bullet
                s_bulletData[j+BULLET_X_IDX] += s_bulletData[j+BULLET_VX_IDX] * s_game_frameDT / 1000;
                s_bulletData[j+BULLET_Y_IDX] += s_bulletData[j+BULLET_VY_IDX] * s_game_frameDT / 1000;


                updateBullet( s_bulletData[j+BULLET_TYPE_IDX], j, i );

                // update bullet player only once we know it's on screen and alive.
                s_bulletPlayer[i].Update( s_game_frameDT );

            }
        }

        
    }
    /**
     * Writes the rect as pixel corners x0, y0, x1, y1, all 0 when there is no animation or frame.
     */
    static void getBulletRect(GLLibPlayer player, int[] rect, int x, int y) {
        int anim  = player.GetAnim();
        int frame = player.GetFrame();
        ASprite spr = player.GetSprite();

        if( anim == -1 || frame == -1 ) {
            rect[3] = rect[2] = rect[1] = rect[0] = 0;
            return;
        }
        // frame flags
        boolean mirrorX     = (player.GetTransform()==2);
        int iFrameFlags = 0;
        if( mirrorX )
            iFrameFlags |= 1;              

        if( spr.GetFrameRectCount( spr.GetAnimFrame(anim, frame) ) > 0 ) {
            // offsets
            x += spr.GetAFramesOX( anim, frame );
            y += spr.GetAFramesOY( anim, frame );


            spr.GetFrameRect( spr.GetAnimFrame(anim, frame), 0, rect , mirrorX ? 1 : 0);

            // The frame rect is relative, with width and height in [2] and [3]; this makes them
            // absolute corners.
            rect[0] += x;
            rect[1] += y;
            rect[2] += rect[0];
            rect[3] += rect[1];
        } else {
            spr.GetAFrameRect(rect ,  anim,  frame,x, y, iFrameFlags );
        }
    }

     /**
      * Slots 0..9 of s_lvlContext hold the previous position, position and velocity in fixed
      * point, then the rect corners in pixels. A hit is stored in COLLISION_IDX.
      */
     static boolean levelBulletCollision(int bullet_idx, int player_idx) {
         getBulletRect(s_bulletPlayer[player_idx], s_bulletRect, Math_FixedPointToInt(s_bulletData[bullet_idx+BULLET_X_IDX]), Math_FixedPointToInt(s_bulletData[bullet_idx+BULLET_Y_IDX]));
        
        s_lvlContext[0] = s_bulletData[bullet_idx+BULLET_PREVX_IDX];
        s_lvlContext[1] = s_bulletData[bullet_idx+BULLET_PREVY_IDX];

        s_lvlContext[2] = s_bulletData[bullet_idx+BULLET_X_IDX];
        s_lvlContext[3] = s_bulletData[bullet_idx+BULLET_Y_IDX];

        s_lvlContext[4] = s_bulletData[bullet_idx+BULLET_VX_IDX];
        s_lvlContext[5] = s_bulletData[bullet_idx+BULLET_VY_IDX];

        s_lvlContext[6] = s_bulletRect[0];
        s_lvlContext[7] = s_bulletRect[1];

        s_lvlContext[8] = s_bulletRect[2];
        s_lvlContext[9] = s_bulletRect[3];

        int col = lvlGetCollision();

        if( col != 0 ) {
            s_bulletData[bullet_idx+BULLET_COLLISION_IDX] = col;
            return true;
        }
        return false;
     }

     /**
      * Takes the position from s_lvlContext[2..3], so it only fits right after
      * levelBulletCollision for the same bullet.
      */
     static void resetBulletVelocity( int bullet_idx ) {
         s_bulletData[bullet_idx+BULLET_X_IDX] = s_lvlContext[2];
         s_bulletData[bullet_idx+BULLET_Y_IDX] = s_lvlContext[3];

         s_bulletData[bullet_idx+BULLET_VX_IDX] = 0;
         s_bulletData[bullet_idx+BULLET_VY_IDX] = 0;
     }

     /**
      * Reads s_bulletRect, so getBulletRect for that bullet must come first.
      */
     static boolean cycleBulletHitbreak() {
         boolean isAttacking = s_game_player.m_iCurrentState == 26 
            ||  s_game_player.m_iCurrentState == 30
            ||  s_game_player.m_iCurrentState == 23
            ||  s_game_player.m_iCurrentState == 33
            ||  s_game_player.m_iCurrentState == 24
            ||  ( ( s_game_player.m_iCurrentState == 7 || s_game_player.m_iCurrentState == 9 ) && cEntity.s_PlayerJumpFight);         
        
         // cycle trap
         if( isAttacking ) {
             cEntity.combatGetDamageZone( s_game_player );
             // In state 24 with s_ActiveMG the test runs even when the damage zone is empty.
             if( ( cEntity.s_rect[2] > 0 && cEntity.s_rect[3] > 0 ) || (s_game_player.m_iCurrentState == 24 && s_ActiveMG ) ) {
                 // s_rect is x, y, width, height, converted to corners to match s_bulletRect.
                 if( comGetUnionBetweenRects(cEntity.s_rect[0], cEntity.s_rect[1], cEntity.s_rect[0]+cEntity.s_rect[2], cEntity.s_rect[1]+cEntity.s_rect[3], s_bulletRect[0], s_bulletRect[1],s_bulletRect[2],s_bulletRect[3]) ) {
                     return true;
                 }
             }
         }

         return false;
    }

    static boolean playerBulletCollision() {
        return entityBulletCollision(s_game_player);
    }
    /**
     * Turns the s_bulletRect corners back into width and height.
     */
    static boolean entityBulletCollision(cEntity entity) {
        return comRectIntersectRect(entity.m_rX0, entity.m_rY0, entity.m_rX1-entity.m_rX0, entity.m_rY1-entity.m_rY0,
                                    s_bulletRect[0], s_bulletRect[1],s_bulletRect[2]-s_bulletRect[0],s_bulletRect[3]-s_bulletRect[1]);
        
    }
    
    static boolean entityBulletLineCollision( cEntity enemy ) {

        // traverse all bullets
        int bullet_idx = 0;
        for( int i = 0, j = 0; i < s_bulletData.length; i += STRIDE_BULLETS, ++j ) {
            if( s_bulletData[i+BULLET_TYPE_IDX] == -1 )
                continue;

            int x       = Math_FixedPointToInt( s_bulletData[i+BULLET_X_IDX] ),
                y       = Math_FixedPointToInt( s_bulletData[i+BULLET_Y_IDX] ),
                old_x   = Math_FixedPointToInt( s_bulletData[i+BULLET_PREVX_IDX] ),
                old_y   = Math_FixedPointToInt( s_bulletData[i+BULLET_PREVY_IDX] );

            // This box spans the move since last frame, so fast bullets cannot skip the enemy. A
            // still bullet gives width and height 0.
            int Bx   = (x <old_x?x:old_x);
            int By   = (y <old_y?y:old_y);
            int W    = Math_Abs( x - old_x );
            int H    = Math_Abs( y - old_y );
            
            // Bullets off screen are freed during the scan even when no hit follows.
            if( !comIsOnScreen( x,y ) ) {
                s_bulletData[i+BULLET_TYPE_IDX] = -1;
                continue;
            }
            
            bullet_idx = j;

            if( !comRectIntersectRect(enemy.m_rX0,enemy.m_rY0,enemy.m_rX1-enemy.m_rX0,enemy.m_rY1-enemy.m_rY0, Bx,By,W,H ) )
                continue;
            // The bullet stops and plays 178 once, but the hit is still reported.
            if( s_bulletData[i+BULLET_TYPE_IDX] == 1 && enemy.m_type == 8 && enemy.m_iCurrentState == 10 && enemy.m_ropeLink != -1 ) {
                s_bulletPlayer[bullet_idx].SetAnim(178, 1);
                s_bulletData[i+BULLET_VX_IDX] = 0;
                s_bulletData[i+BULLET_VY_IDX] = 0;
            }
            // The first hit returns; later bullets go unchecked.
            return true;
        }

        return false;
    }

	/**
	 * Hook records of 7 shorts: x at 3, y at 4, state at 6.
	 */
	static short[] s_hkHooks;
    static short[] s_hkGrid;
    /**
     * Reused hook hit rectangle, rewritten per hook as x, y, width, height.
     */
    static int[] s_hkrect = new int[4];
    static int s_hookFrame;

	//-----------------------------------------------------------------------------
	//	CYCLE TRAPS
	//-----------------------------------------------------------------------------
	
	/**
	 * Cycle trap records of 12 shorts: x at 3, y at 4, values read from the
	 * level data at 5 to 10, sum of the two offsets at 11.
	 */
	public 		  static short[] s_ctCycleTraps;

    /**
     * Per-frame logic for one bullet. bulletIdx is the base offset of its record in s_bulletData.
     * Slots 4 and 5 hold the fixed-point position, 8 and 9 the speed, 11 the damage (packed
     * particle data for type 6), and 13 a cycle-trap offset or -1. Every branch retires the bullet
     * by writing -1 to slot 3.
     */
    static void updateBullet(int bulletType, int bulletIdx, int playerIdx) {
        switch (bulletType) {
            case 0:
                int anim = s_bulletPlayer[playerIdx].GetAnim();
                // Anims 5 and 6 are in flight. Anim 7 is the impact, and the bullet retires when
                // it finishes.
                if (anim == 5) {
                    if (levelBulletCollision(bulletIdx, playerIdx)) {
                        resetBulletVelocity(bulletIdx);
                        s_bulletPlayer[playerIdx].SetAnim(7, 1);
                        return;
                    } else if (playerBulletCollision()) {
                        s_bulletPlayer[playerIdx].SetAnim(7, 1);
                        // Knockback follows the bullet's travel. A rightward bullet (positive slot
                        // 8) gives direction 0 and m_vx 1, which is scaled below. A bullet at rest
                        // leaves both unchanged.
                        if (s_bulletData[bulletIdx + 8] > 0) {
                            s_game_player.m_vx = 1;
                            s_game_player.m_direction = 0;
                        } else if (s_bulletData[bulletIdx + 8] < 0) {
                            s_game_player.m_vx = -1;
                            s_game_player.m_direction = 1;
                        }
                        // The speed is zeroed, which also keeps the slot 9 test below from leaving
                        // the impact anim.
                        s_bulletData[bulletIdx + 8] = 0;
                        s_bulletData[bulletIdx + 9] = 0;
                        s_game_player.m_vx *= cEntity.ENTITY_HURT_START_SPEED;
                        s_game_player.m_iNextState = -1;
                        s_game_player.switchState(2);
                        s_game_player.addDamage(s_bulletData[bulletIdx + 11]);
                    }
                    // A bullet with positive vertical speed changes from anim 5 to anim 6.
                    if (s_bulletData[bulletIdx + 9] > 0) {
                        s_bulletPlayer[playerIdx].SetAnim(6, 1);
                        return;
                    }
                    return;
                } else if (anim == 6) {
                    if (levelBulletCollision(bulletIdx, playerIdx)) {
                        resetBulletVelocity(bulletIdx);
                        s_bulletPlayer[playerIdx].SetAnim(7, 1);
                        return;
                    } else if (playerBulletCollision()) {
                        s_bulletPlayer[playerIdx].SetAnim(7, 1);
                        if (s_bulletData[bulletIdx + 8] > 0) {
                            s_game_player.m_vx = 1;
                            s_game_player.m_direction = 0;
                        } else if (s_bulletData[bulletIdx + 8] < 0) {
                            s_game_player.m_vx = -1;
                            s_game_player.m_direction = 1;
                        }
                        s_bulletData[bulletIdx + 8] = 0;
                        s_bulletData[bulletIdx + 9] = 0;
                        s_game_player.m_vx *= cEntity.ENTITY_HURT_START_SPEED;
                        s_game_player.m_iNextState = -1;
                        s_game_player.switchState(2);
                        s_game_player.addDamage(s_bulletData[bulletIdx + 11]);
                        return;
                    } else {
                        return;
                    }
                } else if (anim == 7 && s_bulletPlayer[playerIdx].IsAnimOver()) {
                    s_bulletData[bulletIdx + 3] = -1;
                    return;
                } else {
                    return;
                }

            case 1:
                int frame = s_bulletPlayer[playerIdx].GetAnim();
                // These are in-flight anims. Each one's impact anim is the next number (94 hits as
                // 95), except 209, whose impact anim is 178.
                if (frame == 92 || frame == 100 || frame == 94 || frame == 102 || frame == 96 || frame == 104 || frame == 98 || frame == 106 || frame == 215 || frame == 213 || frame == 217 || frame == 209) {
                    if (levelBulletCollision(bulletIdx, playerIdx)) {
                        // Anim 209 snaps to the position in s_lvlContext[2..3], shifted 16 px
                        // along its travel, instead of stopping where it was.
                        if (frame == 209) {
                            s_bulletData[bulletIdx + 4] = s_lvlContext[2];
                            s_bulletData[bulletIdx + 5] = s_lvlContext[3];
                            if (s_bulletData[bulletIdx + 8] > 0) {
                                s_bulletData[bulletIdx + 4] += GLLib.Math_IntToFixedPoint(16);
                            } else {
                                s_bulletData[bulletIdx + 4] -= GLLib.Math_IntToFixedPoint(16);
                            }
                            s_bulletData[bulletIdx + 8] = 0;
                            s_bulletData[bulletIdx + 9] = 0;
                            s_bulletPlayer[playerIdx].SetAnim(178, 1);
                        } else {
                            resetBulletVelocity(bulletIdx);
                            s_bulletPlayer[playerIdx].SetAnim(frame + 1, 1);
                        }
                        return;
                    }
                    s_bulletPlayer[playerIdx].SetAnim(frame, 1);
                    int left = s_bulletRect[0];
                    int top = s_bulletRect[1];
                    // Keep-alive window around the camera: one screen (240 x 304) before it and
                    // two screens after. With camera x 1000, left must lie in 760..1480. Outside
                    // the window only the impact anim starts; removal is left to comIsOnScreen.
                    if (left < GLLibPlayer.Tileset_GetCameraX(3) - 240 || left > GLLibPlayer.Tileset_GetCameraX(3) + 480 || top < GLLibPlayer.Tileset_GetCameraY(3) - 304 || top > GLLibPlayer.Tileset_GetCameraY(3) + 608) {
                        if (frame == 209) {
                            s_bulletPlayer[playerIdx].SetAnim(178, 1);
                        } else {
                            s_bulletPlayer[playerIdx].SetAnim(frame + 1, 1);
                        }
                    }
                    // s_bulletRect holds corners, so these are width and height.
                    int left2 = s_bulletRect[2] - left;
                    int top2 = s_bulletRect[3] - top;
                    if (!comIsOnScreen(left, top)) {
                        s_bulletData[bulletIdx + 3] = -1;
                        return;
                    }
                    // Point query at the top-left corner; hits are read from s_spEntities.
                    int count = spGetEntities(cEntity.s_grid, left, top, left, top, cEntity.s_entities);
                    for (int i = 0; i < count; i++) {
                        cEntity entity = s_spEntities[i];
                        // Anim 209 passes through type 26 entities that are already in state 4.
                        if (entity != s_game_player && entity.m_type != -1 && (frame != 209 || entity.m_type != 26 || entity.m_iCurrentState != 4)) {
                            boolean collided = false;
                            // The type 26 hit box is stretched upward by the player's height. It
                            // is tested only while it overlaps the player vertically.
                            if (entity.m_type == 26) {
                                if (entity.m_rY0 < s_game_player.m_rY1 && entity.m_rY1 > s_game_player.m_rY0) {
                                    collided = comRectIntersectRect(entity.m_rX0, entity.m_rY0 - (s_game_player.m_rY1 - s_game_player.m_rY0), entity.m_rX1 - entity.m_rX0, (entity.m_rY1 - entity.m_rY0) + (s_game_player.m_rY1 - s_game_player.m_rY0), left, top, left2, top2);
                                }
                            } else {
                                collided = comRectIntersectRect(entity.m_rX0, entity.m_rY0, entity.m_rX1 - entity.m_rX0, entity.m_rY1 - entity.m_rY0, left, top, left2, top2);
                            }
                            // Entities with flag 6 never stop the bullet.
                            if (!entity.testFlag(6) && collided) {
                                s_bulletData[bulletIdx + 8] = 0;
                                s_bulletData[bulletIdx + 9] = 0;
                                if (frame == 209) {
                                    s_bulletPlayer[playerIdx].SetAnim(178, 1);
                                } else {
                                    s_bulletPlayer[playerIdx].SetAnim(frame + 1, 1);
                                }
                                if (entity.m_type == 26 && entity.m_iCurrentState != 4) {
                                    // The impact sits at the entity's vertical middle: rows
                                    // 100..140 give y 120, stored as fixed point.
                                    s_bulletData[bulletIdx + 5] = GLLib.Math_IntToFixedPoint(entity.m_rY1 - ((entity.m_rY1 - entity.m_rY0) / 2));
                                }
                                // Entities in state 4 stop the bullet but take no damage.
                                if (entity.m_iCurrentState != 4) {
                                    entity.switchState(2);
                                    if (entity.m_type != 26 || s_ActiveMG) {
                                        // Types 40 to 42 take 999 when hit above their middle.
                                        if (entity.m_type == 40 || entity.m_type == 42 || entity.m_type == 41) {
                                            if (top < entity.m_rY1 - ((entity.m_rY1 - entity.m_rY0) / 2)) {
                                                entity.addDamage(999);
                                            } else {
                                                entity.addDamage(s_bulletData[bulletIdx + 11]);
                                            }
                                        } else {
                                            entity.addDamage(s_bulletData[bulletIdx + 11]);
                                        }
                                    } else if (entity.m_direction == 0 && left > entity.m_rX0 + ((entity.m_rX1 - entity.m_rX0) / 2)) {
                                        entity.addDamage(999);
                                    } else if (entity.m_direction != 1 || left >= entity.m_rX1 - ((entity.m_rX1 - entity.m_rX0) / 2)) {
                                        entity.addDamage(s_bulletData[bulletIdx + 11]);
                                    } else {
                                        entity.addDamage(999);
                                    }
                                }
                                return;
                            }
                        }
                    }
                    ASprite hookSprite = s_test2_sprites[4];
                    int camX = GLLibPlayer.Tileset_GetCameraX(3);
                    int camY = GLLibPlayer.Tileset_GetCameraY(3);
                    // The hook anim advances one aframe per 4 game frames and wraps. Frame 37 with
                    // 3 aframes gives 9 % 3 = 0.
                    int aframe = (GLLib.s_game_currentFrameNB / 4) % hookSprite.GetAFrames(17);
                    int animFrame = hookSprite.GetAnimFrame(17, 0);
                    // Hooks are looked up at the camera point; s_spDatas receives offsets into
                    // s_hkHooks.
                    int hookCount = spGetDatas(s_hkGrid, camX, camY, camX, camY, s_hkHooks);
                    // only the first active hook is tested
                    for (int k = 0; k < hookCount; k++) {
                        int hook = s_spDatas[k];
                        // Hook slot 6 is 1 for a hookable hook and 2 once it is caught.
                        if (s_hkHooks[hook + 6] == 1) {
                            short hookX = s_hkHooks[hook + 3];
                            short hookY = s_hkHooks[hook + 4];
                            hookSprite.GetAFrameRect(17, aframe, 0, s_hkrect, hookSprite.GetAFrameFlags(17, aframe));
                            s_hkrect[0] += hookX;
                            s_hkrect[1] += hookY;
                            int[] markers = hookSprite.GetFrameMarkers(animFrame);
                            if (markers != null) {
                                // Shifting by the first marker places the rect relative to the
                                // hook's anchor.
                                s_hkrect[0] -= markers[0];
                                s_hkrect[1] -= markers[1];
                            }
                            if (comRectIntersectRect(s_hkrect[0], s_hkrect[1], s_hkrect[2], s_hkrect[3], left, top, left2, top2)) {
                                // A caught hook consumes the bullet and restarts s_hookFrame.
                                s_hkHooks[hook + 6] = 2;
                                s_hookFrame = 0;
                                s_bulletData[bulletIdx + 3] = -1;
                            }
                            return;
                        }
                    }
                    return;
                } else if ((frame == 93 || frame == 101 || frame == 95 || frame == 103 || frame == 97 || frame == 105 || frame == 99 || frame == 107 || frame == 216 || frame == 214 || frame == 218 || frame == 178) && s_bulletPlayer[playerIdx].IsAnimOver()) {
                    s_bulletData[bulletIdx + 3] = -1;
                    return;
                } else {
                    return;
                }

            case 2:
                int posX = GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 4]);
                int posY = GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 5]);
                getBulletRect(s_bulletPlayer[playerIdx], s_bulletRect, posX, posY);
                int cycleIdx = s_bulletData[bulletIdx + 13];
                GLLibPlayer player = s_bulletPlayer[playerIdx];
                int anim2 = player.GetAnim();
                // Hits are tested only while the trap is still travelling, i.e. cycleIdx is not
                // -1.
                if (cycleIdx != -1 && cycleBulletHitbreak() && anim2 == 0) {
                    cGame.startSound(1, -1, false, 5);
                    player.SetAnim(13, 1);
                } else if (cycleIdx != -1 && playerBulletCollision()) {
                    // Only anims 0 and 3 deal damage. The hit moves to 13 or 4, so the same bullet
                    // cannot hurt twice.
                    if (anim2 == 0 || anim2 == 3) {
                        if (s_bulletData[bulletIdx + 8] > 0) {
                            s_game_player.m_vx = 1;
                            s_game_player.m_direction = 0;
                        } else if (s_bulletData[bulletIdx + 8] < 0) {
                            s_game_player.m_vx = -1;
                            s_game_player.m_direction = 1;
                        }
                        if (anim2 == 0) {
                            player.SetAnim(13, 1);
                        } else {
                            player.SetAnim(anim2 + 1, 1);
                        }
                        cGame.startSound(1, -1, false, 5);
                        s_game_player.m_vx *= cEntity.ENTITY_HURT_START_SPEED;
                        s_game_player.m_iNextState = -1;
                        s_game_player.switchState(2);
                        s_game_player.setFlag(26);
                        s_game_player.m_vx = 0;
                        s_game_player.addDamage(s_bulletData[bulletIdx + 11]);
                    }
                }
                // Breaking sequence: anim 13 leads to 14, and the end of 14 or 4 retires the
                // bullet.
                if (player.IsAnimOver()) {
                    if (anim2 == 13) {
                        player.SetAnim(14, 1);
                    } else if (anim2 == 14 || anim2 == 4) {
                        s_bulletData[bulletIdx + 3] = -1;
                    }
                    cGame.startSound(1, -1, false, 5);
                }
                // Once the trap has stopped, the bullet retires when its current anim ends.
                if (cycleIdx == -1) {
                    if (player.IsAnimOver()) {
                        s_bulletData[bulletIdx + 3] = -1;
                        return;
                    }
                    return;
                }
                short dx = s_ctCycleTraps[cycleIdx + 3];
                short dy = s_ctCycleTraps[cycleIdx + 4];
                boolean shouldTrigger = false;
                // Slot 9 of the trap picks the stop test. 0 stops at posY >= dy, 1 at posY <= dy,
                // 2 at posX <= dx, 3 at posX >= dx. Any other value never triggers.
                switch (s_ctCycleTraps[cycleIdx + 9]) {
                    case 0:
                        if (posY >= dy) shouldTrigger = true;
                        break;
                    case 1:
                        if (posY <= dy) shouldTrigger = true;
                        break;
                    case 2:
                        if (posX <= dx) shouldTrigger = true;
                        break;
                    case 3:
                        if (posX >= dx) shouldTrigger = true;
                        break;
                }

                if (shouldTrigger) {
                    // Snaps exactly to the stop point, dropping any overshoot from the last step.
                    s_bulletData[bulletIdx + 13] = -1;
                    if (player.GetAnim() == 0) {
                        player.SetAnim(13, 1);
                    } else if (player.GetAnim() != 14) {
                        player.SetAnim(player.GetAnim() + 1, 1);
                    }
                    resetBulletVelocity(bulletIdx);
                    s_bulletData[bulletIdx + 4] = GLLib.Math_IntToFixedPoint(dx);
                    s_bulletData[bulletIdx + 5] = GLLib.Math_IntToFixedPoint(dy);
                }
                break;

            case 3:
                // The sprite is mirrored (transform 2) unless the bullet moves right.
                if (s_bulletData[bulletIdx + 8] > 0) {
                    s_bulletPlayer[playerIdx].SetTransform(0);
                } else {
                    s_bulletPlayer[playerIdx].SetTransform(2);
                }
                if (levelBulletCollision(bulletIdx, playerIdx)) {
                    resetBulletVelocity(bulletIdx);
                    s_bulletData[bulletIdx + 3] = -1;
                    return;
                } else if (playerBulletCollision() && !s_game_player.testFlag(6)) {
                    // The bullet is spent on contact even when the player is in state 2, 3 or 4
                    // and takes no damage.
                    s_bulletData[bulletIdx + 3] = -1;
                    if (s_game_player.m_iCurrentState != 4 && s_game_player.m_iCurrentState != 2 && s_game_player.m_iCurrentState != 3) {
                        if (s_bulletData[bulletIdx + 8] > 0) {
                            s_game_player.m_direction = 0;
                        } else if (s_bulletData[bulletIdx + 8] < 0) {
                            s_game_player.m_direction = 1;
                        }
                        s_game_player.m_vx = 0;
                        s_game_player.m_iNextState = -1;
                        s_game_player.switchState(2);
                        s_game_player.setFlag(27);
                        s_game_player.addDamage(s_bulletData[bulletIdx + 11]);
                        return;
                    }
                    return;
                } else {
                    return;
                }

            case 6:
                int particleEmitter = getParticleEmitter(s_bulletData[bulletIdx + 11]);
                // A particle whose slot 0 is below the emitter's slot 0 is dropped at once.
                if (s_bulletData[bulletIdx + 0] < s_emitters[particleEmitter + 0]) {
                    s_bulletData[bulletIdx + 3] = -1;
                    return;
                }
                // With emitter flag 2, life is a TTL packed in slot 11 and reduced by frame time.
                // Without it, life lasts until the anim ends.
                if ((s_emitters[particleEmitter + 14] & 2) != 0) {
                    int particleTTL = getParticleTTL(s_bulletData[bulletIdx + 11]) - GLLib.s_game_frameDT;
                    if (particleTTL <= 0) {
                        // Emitter slot 6 is credited only for particles whose slot 0 is above the
                        // emitter's.
                        if (s_emitters[particleEmitter + 0] < s_bulletData[bulletIdx + 0]) {
                            s_emitters[particleEmitter + 6] = s_emitters[particleEmitter + 6] + 1;
                        }
                        s_bulletData[bulletIdx + 3] = -1;
                        return;
                    }
                    // Repacks the reduced TTL into slot 11.
                    s_bulletData[bulletIdx + 11] = getParticleData(particleEmitter, particleTTL);
                } else if (s_bulletPlayer[playerIdx].IsAnimOver()) {
                    if (s_emitters[particleEmitter + 0] < s_bulletData[bulletIdx + 0]) {
                        s_emitters[particleEmitter + 6] = s_emitters[particleEmitter + 6] + 1;
                    }
                    s_bulletData[bulletIdx + 3] = -1;
                    return;
                }
                // Emitter flag 1 adds gravity to the vertical speed. For example, JUMP_GRAVITY 600
                // with a frame time of 50 adds 30.
                if ((s_emitters[particleEmitter + 14] & 1) != 0) {
                    s_bulletData[bulletIdx + 9] = s_bulletData[bulletIdx + 9] + ((cEntity.JUMP_GRAVITY * GLLib.s_game_frameDT) / 1000);
                    return;
                }
                return;

            case 7:
            case 8:
            case 9:
                // Anim 18 is the hit anim; the bullet waits for it to end.
                if (s_bulletPlayer[playerIdx].GetAnim() == 18) {
                    if (s_bulletPlayer[playerIdx].IsAnimOver()) {
                        s_bulletData[bulletIdx + 3] = -1;
                        return;
                    }
                    return;
                } else if (bulletType == 9 && canUpdateHommingBullet(bulletIdx)) {
                    updateHommingBulletAnimationAndSpeed(bulletIdx, playerIdx);
                    // Types 7 to 9 keep their rectangle in screen space, with the camera
                    // subtracted.
                    getBulletRect(s_bulletPlayer[playerIdx], s_bulletRect, GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 4]) - GLLibPlayer.Tileset_GetCameraX(3), GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 5]) - GLLibPlayer.Tileset_GetCameraY(3));
                } else {
                    getBulletRect(s_bulletPlayer[playerIdx], s_bulletRect, GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 4]) - GLLibPlayer.Tileset_GetCameraX(3), GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 5]) - GLLibPlayer.Tileset_GetCameraY(3));
                }
                boolean playerCollision = playerBulletCollision();
                // The screen is 240 x 304 from the top-left corner.
                boolean screenCollision = comRectIntersectRect(0, 0, 240, 304, s_bulletRect[0], s_bulletRect[1], s_bulletRect[2] - s_bulletRect[0], s_bulletRect[3] - s_bulletRect[1]);
                // This hit always deals 10 damage, not slot 11.
                if (playerCollision && !s_game_player.playerShootIsInvicible()) {
                    int integer1 = s_bulletData[bulletIdx + 10] & 65535;
                    int integer2 = s_bulletData[bulletIdx + 10] >> 16;
                    s_bulletPlayer[playerIdx].SetAnim(18, 1);
                    // After a hit the bullet stays to show anim 18 while it is on screen.
                    s_bulletData[bulletIdx + 8] = 0;
                    s_bulletData[bulletIdx + 9] = 0;
                    s_game_player.addDamage(10);
                }
                // Leaving the screen retires the bullet, hit or not.
                if (!screenCollision) {
                    s_bulletData[bulletIdx + 3] = -1;
                    return;
                }
                return;

            case 10:
                if (s_bulletPlayer[playerIdx].GetAnim() == 18) {
                    if (s_bulletPlayer[playerIdx].IsAnimOver()) {
                        s_bulletData[bulletIdx + 3] = -1;
                    }
                    return;
                }
                if (levelBulletCollision(bulletIdx, playerIdx)) {
                    resetBulletVelocity(bulletIdx);
                    s_bulletPlayer[playerIdx].SetAnim(18, 1);
                    return;
                }
                // World-space rectangle, unlike types 7 to 9.
                getBulletRect(s_bulletPlayer[playerIdx], s_bulletRect, GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 4]), GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 5]));
                int rectX = s_bulletRect[0];
                int rectY = s_bulletRect[1];
                int rectW = s_bulletRect[2] - rectX;
                int rectH = s_bulletRect[3] - rectY;
                int hitCount = spGetEntities(cEntity.s_grid, rectX, rectY, rectX, rectY, cEntity.s_entities);
                for (int i = 0; i < hitCount; i++) {
                    cEntity entity = s_spEntities[i];
                    // Skips entities in state 4 and entities of type -1 or 30.
                    if (entity.m_iCurrentState != 4 && entity.m_type != -1 && entity.m_type != 30) {
                        cEntity.updateFrameRect(entity);
                        if (entityBulletCollision(entity)) {
                            s_bulletPlayer[playerIdx].SetAnim(18, 1);
                            s_bulletData[bulletIdx + 8] = 0;
                            s_bulletData[bulletIdx + 9] = 0;
                            entity.addDamage(s_bulletData[bulletIdx + 11]);
                            return;
                        }
                    }
                }
                // Second pass over all entities, whatever grid cell they are in, for type 46 and
                // types 75..85 with m_data[2] not -1.
                for (int i = 0; i < cEntity.s_numberOfEntities; i++) {
                    cEntity entity = cEntity.s_entities[i];
                    if ((entity.m_type == 46 || entity.m_type >= 75 && entity.m_type <= 85)
                            && entity.m_data[2] != -1
                            && (entity.m_type < 75 || entity.m_type > 85 || entity.m_iCurrentState != 4)
                            && !entity.testFlag(6)) {
                        cEntity.updateFrameRect(entity);
                        if (entityBulletCollision(entity)) {
                            s_bulletPlayer[playerIdx].SetAnim(18, 1);
                            s_bulletData[bulletIdx + 8] = 0;
                            s_bulletData[bulletIdx + 9] = 0;
                            entity.addDamage(s_bulletData[bulletIdx + 11]);
                            if (entity.m_type >= 75 && entity.m_type <= 85) {
                                entity.m_iCurrentState = 2;
                            }
                            return;
                        }
                    }
                }
                // The rectangle is converted to screen space for the on-screen test.
                if (!comRectIntersectRect(0, 0, 240, 304, s_bulletRect[0] - GLLibPlayer.Tileset_GetCameraX(3), s_bulletRect[1] - GLLibPlayer.Tileset_GetCameraY(3), s_bulletRect[2] - s_bulletRect[0], s_bulletRect[3] - s_bulletRect[1])) {
                    s_bulletData[bulletIdx + 3] = -1;
                }
                return;

            case 11:
                if (s_game_player.playerShootIsDashing()) {
                    // While dashing, the bullet is pushed down at twice the dash speed. The push
                    // is scaled by frame time over 1000 and added straight to the fixed-point
                    // slot.
                    s_bulletData[bulletIdx + 5] += (SHOOT_DASH_SCROLL_SPEED * 2 * GLLib.s_game_frameDT) / 1000;
                }
                getBulletRect(s_bulletPlayer[playerIdx], s_bulletRect, GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 4]) - GLLibPlayer.Tileset_GetCameraX(3), GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 5]) - GLLibPlayer.Tileset_GetCameraY(3));
                // Only an exit below the screen bottom (304) retires it.
                if (s_bulletRect[1] > 304) {
                    s_bulletData[bulletIdx + 3] = -1;
                    return;
                }
                return;

            case 12:
                if (s_bulletPlayer[playerIdx].IsAnimOver()) {
                    s_bulletData[bulletIdx + 3] = -1;
                    return;
                }
                return;

            case 4:
                int anim3 = s_bulletPlayer[playerIdx].GetAnim();
                // Anim 34 slides, and its speed decays by 5% per frame: 1000, 950, 902.
                if (anim3 == 34) {
                    if (s_bulletData[bulletIdx + 8] > 0) {
                        s_bulletPlayer[playerIdx].SetTransform(0);
                    } else if (s_bulletData[bulletIdx + 8] < 0) {
                        s_bulletPlayer[playerIdx].SetTransform(2);
                    }
                    int fixed = (s_bulletData[bulletIdx + 8] * 95) / 100;
                    int abs = fixed < 0 ? -fixed : fixed;
                    // The slide stops once the speed is at most 16 px in fixed point. Slot 10
                    // keeps the travel sign (-1 or 1) for the later knockback.
                    if (abs <= GLLib.Math_IntToFixedPoint(16)) {
                        s_bulletData[bulletIdx + 10] = s_bulletData[bulletIdx + 8] < 0 ? -1 : 1;
                        s_bulletData[bulletIdx + 8] = 0;
                        s_bulletData[bulletIdx + 9] = 0;
                        s_bulletPlayer[playerIdx].SetAnim(35, 1);
                        return;
                    }
                    // The decayed speed is stored before the collision test.
                    s_bulletData[bulletIdx + 8] = fixed;
                    if (levelBulletCollision(bulletIdx, playerIdx)) {
                        s_bulletData[bulletIdx + 10] = s_bulletData[bulletIdx + 8] < 0 ? -1 : 1;
                        s_bulletData[bulletIdx + 12] = 0;
                        resetBulletVelocity(bulletIdx);
                        s_bulletPlayer[playerIdx].SetAnim(35, 1);
                        return;
                    } else if (playerBulletCollision()) {
                        s_bulletData[bulletIdx + 10] = s_bulletData[bulletIdx + 8] < 0 ? -1 : 1;
                        s_bulletData[bulletIdx + 8] = 0;
                        s_bulletData[bulletIdx + 9] = 0;
                        s_bulletPlayer[playerIdx].SetAnim(35, 1);
                        return;
                    } else {
                        return;
                    }
                } else if (anim3 == 35) {
                    if (levelBulletCollision(bulletIdx, playerIdx)) {
                        s_bulletData[bulletIdx + 8] = 0;
                        s_bulletData[bulletIdx + 9] = 0;
                        s_bulletData[bulletIdx + 12] = 0;
                    }
                    if (s_bulletPlayer[playerIdx].IsAnimOver()) {
                        // After landing, the bullet switches to the sprite s_test2_sprites[26]
                        // playing anim 0, with a sound.
                        ASprite resetSprite = s_test2_sprites[26];
                        s_bulletPlayer[playerIdx].Reset();
                        s_bulletPlayer[playerIdx].SetSprite(resetSprite);
                        s_bulletPlayer[playerIdx].SetAnim(0, 1);
                        cGame.startSound(1, 3, false, 0);
                        return;
                    }
                    return;
                } else {
                    // Contact is tested only on frames that carry markers.
                    if (comGetMarkers(s_bulletPlayer[playerIdx], GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 4]), GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 5])) != null) {
                        getBulletRect(s_bulletPlayer[playerIdx], s_bulletRect, GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 4]), GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 5]));
                        if (playerBulletCollision() && s_game_player.m_iCurrentState != 2 && !s_game_player.testFlag(6)) {
                            // Knockback direction comes from the sign saved in slot 10, since the
                            // speed is already 0.
                            if ((s_bulletData[bulletIdx + 10] < 0 ? -1 : 1) > 0) {
                                s_game_player.m_vx = 1;
                                s_game_player.m_direction = 0;
                            } else {
                                s_game_player.m_vx = -1;
                                s_game_player.m_direction = 1;
                            }
                            s_game_player.m_vx = 0;
                            s_game_player.m_iNextState = -1;
                            s_game_player.switchState(2);
                            s_game_player.setFlag(24);
                            s_game_player.addDamage(s_bulletData[bulletIdx + 11]);
                        }
                    }
                    if (s_bulletPlayer[playerIdx].IsAnimOver()) {
                        s_bulletData[bulletIdx + 3] = -1;
                    }
                    return;
                }

            case 5:
                int curAnim = s_bulletPlayer[playerIdx].GetAnim();
                // Anim 1 is active. A hit switches to anim 2, and the bullet retires when the anim
                // ends.
                if (curAnim == 1) {
                    getBulletRect(s_bulletPlayer[playerIdx], s_bulletRect, GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 4]), GLLib.Math_FixedPointToInt(s_bulletData[bulletIdx + 5]));
                    if (playerBulletCollision()) {
                        if (s_bulletData[bulletIdx + 8] > 0) {
                            s_game_player.m_vx = 1;
                            s_game_player.m_direction = 0;
                        } else if (s_bulletData[bulletIdx + 8] < 0) {
                            s_game_player.m_vx = -1;
                            s_game_player.m_direction = 1;
                        }
                        s_game_player.m_vx = 0;
                        s_game_player.m_iNextState = -1;
                        s_game_player.switchState(2);
                        s_game_player.addDamage(s_bulletData[bulletIdx + 11]);
                        s_bulletPlayer[playerIdx].SetAnim(2, 1);
                    }
                    if (s_bulletPlayer[playerIdx].IsAnimOver()) {
                        s_bulletData[bulletIdx + 3] = -1;
                    }
                    return;
                } else if (curAnim == 2 && s_bulletPlayer[playerIdx].IsAnimOver()) {
                    s_bulletData[bulletIdx + 3] = -1;
                    return;
                } else {
                    return;
                }

            default:
                break;
        }
    }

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
			// Turns a single 16-unit step per call and wraps into 0..255: 0 less a step gives 240.
			pA = (((relativeAngle < 0) ? pA + 16 : pA - 16) + 256) % 256;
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
	static int s_hkGridW;
	static int s_hkGridH;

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
	public static short[] s_ctGrid;
	public static int s_ctGridWidth;
	public static int s_ctGridHeight;
	public static int s_ctNumberOfCycleTraps;
	
	// donnees cycletraps
	static int s_ctTimer;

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
	
	public static void ctUpdate()
	{
		s_ctTimer += s_game_frameDT;

		// Frames advance at 25 per second, one 40 ms step per call at most; a timer of exactly 40
		// waits for the next call.
		if (s_ctTimer > (1000 / 25))
		{
			// x images par seconde
			s_ctFrame++;
		}
		else
		{
			return;
		}

		// Subtracting the step instead of zeroing it carries the leftover time into the next
		// frame.
		s_ctTimer -= (1000 / 25);

		if (s_ctCycleTraps == null) return;

		int playerCameraX = GLLibPlayer.Tileset_GetCameraX ( 3 );
		int playerCameraY = GLLibPlayer.Tileset_GetCameraY ( 3 );

		// Update cycle traps elements

		ctGetCycleTraps ( playerCameraX + 120, playerCameraY + 152 );

		// 12 shorts per cycle trap, one player per cycle trap
		for (int	i = 0, ii = 0 ; i < s_ctCycleTraps.length ; i += 12, ii++ )
		{

			if (s_cycleTrap_player[ii] != null)
				s_cycleTrap_player[ii].Update(s_game_frameDT);

			// Slot 11 counts down to the next shot and slot 7 is the reload period; adding the
			// period back keeps any overshoot, so the firing rate does not drift.
			s_ctCycleTraps[i + 11] -= s_game_frameDT;

			if (s_ctCycleTraps[i + 11] <= 0)
			{
				s_ctCycleTraps[i + 11] += s_ctCycleTraps[i + 7];

				int vx = 0, vy = 0;
				int x = s_ctCycleTraps[i + 3];
				int y = s_ctCycleTraps[i + 4];
				// Slot 10 is a distance in 16-pixel tiles, e.g. 3 spawns the bullet 48 pixels from
				// the trap.
				int distance = s_ctCycleTraps[i + 10] * 16;
				// Slot 9 is the direction: the bullet spawns on one side of the trap and moves
				// back across it, e.g. case 0 spawns above and moves down.
				switch ( s_ctCycleTraps[i + 9] )
				{
					case 0:
						vy = Math_IntToFixedPoint(s_ctCycleTraps[i + 6]);
						y -= distance;
						break;
					case 1:
						vy = -Math_IntToFixedPoint(s_ctCycleTraps[i + 6]);
						y += distance;
						break;
					case 2:
						vx = -Math_IntToFixedPoint(s_ctCycleTraps[i + 6]);
						x += distance;
						break;
					case 3:
						vx = Math_IntToFixedPoint(s_ctCycleTraps[i + 6]);
						x -= distance;
						break;
					default :
						break;
				}

				
				// pas encore de player et type 0 : anim 14
				if (s_cycleTrap_player[ii] == null
					&& s_ctCycleTraps[i + 5] == 0)
				{
					s_cycleTrap_player[ii] = new GLLibPlayer(s_test2_sprites[15], 0, 0);
					s_cycleTrap_player[ii].SetAnim(14, -1);
				}
				// pas encore de player et type 3 : anim 15
				else
				if (s_cycleTrap_player[ii] == null
					&& s_ctCycleTraps[i + 5] == 3)
				{
					s_cycleTrap_player[ii] = new GLLibPlayer(s_test2_sprites[15], 0, 0);
					s_cycleTrap_player[ii].SetAnim(15, -1);
				}

				// The last argument is the trap's array offset i, not its ordinal.
				addBullet(
					s_test2_sprites[15],
					2, // type
					s_ctCycleTraps[i + 5],
					Math_IntToFixedPoint(x),
					Math_IntToFixedPoint(y),
					vx,
					vy,
					1, // damage
					0, // flags
					i // cycle trap
				);

			}
		}
	}
	
	public static void ctRender()
	{
		if (s_ctCycleTraps == null) return;

		int		playerCameraX = GLLibPlayer.Tileset_GetCameraX ( 3 );
		int		playerCameraY = GLLibPlayer.Tileset_GetCameraY ( 3 );

		ASprite	sprite = s_test2_sprites[15];

		ctGetCycleTraps ( playerCameraX + 120, playerCameraY + 152 );

		for (int i = 0 ; i < s_ctNumberOfCycleTraps ; i++ )
		{
			// s_spDatas holds array offsets into s_ctCycleTraps, so ct / 12 is the player slot.
			int	ct = s_spDatas[i];

			// The frame drawn is the trap type plus 2.
			sprite.PaintAFrame(g, s_ctCycleTraps[ct + 5] + 2, 0, s_ctCycleTraps[ct + 3] - playerCameraX, s_ctCycleTraps[ct + 4] - playerCameraY, 0);

			if (s_cycleTrap_player[ct / 12] != null)
			{
				int x = 0, y = 0;
				int distance = s_ctCycleTraps[ct + 10] * 16;
				x = s_ctCycleTraps[ct + 3];
				y = s_ctCycleTraps[ct + 4];
				switch ( s_ctCycleTraps[ct + 9] )
				{
					case 0:
						y -= distance;
						break;
					case 1:
						y += distance;
						break;
					case 2:
						x += distance;
						break;
					case 3:
						x -= distance;
						break;
					default :
						break;
				}

				s_cycleTrap_player[ct / 12].SetPos(x - playerCameraX, y - playerCameraY);
				s_cycleTrap_player[ct / 12].Render();
			}
		}
	}
	
	static void ctResetCycleTraps()
	{
		if (s_ctCycleTraps == null) return;

		s_ctTimer = 0;
		s_ctFrame = 0;

	}
	
	//-----------------------------------------------------------------------------
	//	MOVING PLATFORMS
	//-----------------------------------------------------------------------------

	public final static byte[] MOVING_PLATFORMS_LAYER =		{-1, 1, 2, -1, -1, 4, -1, 5};
	
	// platform (19 shorts): 3 old x, 4 x, 5 y, 6 type, 7 speed, 8 width, 9 height,
	// 10 start node, 11 current node, 12 progress, 13 direction (node link slot 2 or 3),
	// 14 start delay, 15 state, 16 delay at turnaround, 17 current delay, 18 flags
	static short[] s_mpPlatforms;
	// node (4 shorts): 0 x, 1 y, 2 previous node, 3 next node
	static short[] s_mpNodes;
	static int s_mpGridWidth;
	static int s_mpGridHeight;
	static short[] s_mpGrid;
	
	/**
	 * Maps a record id to the node's offset in s_mpNodes (4 shorts per node), not its ordinal;
	 * e.g. a match on the third node returns 8. Sentinels -1, -2 and -3 pass through unchanged,
	 * and an unknown id gives -1.
	 */
	static int mpGetNodeFromLink(byte[] buffer_, int link_)
	{
		if (link_ == -1)
		{
			return -1;
		}

		if (link_ == -2)
		{
			return -2;
		}

		if (link_ == -3)
		{
			return -3;
		}

		int	numberOfNodes = 0;

		for (int i = 0 ; i < buffer_.length ; )
		{
			// A record whose first short is 0x002b is a 16-byte platform and is skipped without
			// counting; any other record is a 10-byte node with its id at byte 2.
			if (Mem_GetShort(buffer_, i) == 0x002b)
			{
				// 16 bytes per platform
				i += 16;
				continue;
			}

			if (Mem_GetShort(buffer_, i + 2) == link_)
			{
				return numberOfNodes;
			}

			// 10 bytes per node
			i += 10;
			numberOfNodes += 4;
		}

		return -1;
	}

	static void mpLoad()
	{
		if (MOVING_PLATFORMS_LAYER[s_currentLevel] == -1) return;

		Pack_Open ( "/18" );
		byte[] data = Pack_ReadData(MOVING_PLATFORMS_LAYER[s_currentLevel]);
		Pack_Close ();

		// Cells are 240 x 304 pixels with one extra for a partial cell, e.g. a layer 1000 wide
		// gives 1000 / 240 + 1 = 5 columns.
		s_mpGridWidth =  GLLibPlayer.Tileset_GetLayerWidth ( 3 ) / 240 + 1;
		s_mpGridHeight =  GLLibPlayer.Tileset_GetLayerHeight ( 3 ) / 304 + 1;
		s_mpGrid = spCreateGrid( s_mpGridWidth, s_mpGridHeight, 240, 304 );

		int	numberOfPlatforms = 0;
		int	numberOfNodes = 0;

		for (int i =0 ; i < data.length ; )
		{
			if (Mem_GetShort(data, i) == 0x002b)
			{
				// 16 bytes per platform
				numberOfPlatforms++;
				i += 16;
				continue;
			}

			// 10 bytes per node
			numberOfNodes++;
			i += 10;
		}

		s_mpPlatforms = new short[(19 * numberOfPlatforms)];
		
		s_mpNodes = new short[(4 * numberOfNodes)];
		int		numberOfNodes1 = 4 * numberOfNodes;

		int		platform = 0;
		int		node = 0;
		int		nodev = 0;
		
		// Previous links are written when a later node points back, so every previous link must
		// start at -1 before the second pass fills them in.
		for (int i =0 ; i < numberOfNodes1 - 0; i += 4 )
		{
			s_mpNodes[(i + 2)] = -1;
		}
		

		for (int	i = 0 ; i < data.length ; )
		{
			if (Mem_GetShort(data, i) == 0x002b)
			{
				nodev = mpGetNodeFromLink(data, Mem_GetShort(data, i + 9));

				s_mpPlatforms[(platform + 10)]			= (short)nodev;
				s_mpPlatforms[(platform + 6)]			= (short)data[i + 2];
				s_mpPlatforms[(platform + 7)]			= (short)Mem_GetShort(data, i + 3);
				s_mpPlatforms[(platform + 8)]	= (short)Mem_GetShort(data, i + 5);
				s_mpPlatforms[(platform + 9)]			= (short)Mem_GetShort(data, i + 7);
				// Delays read from the data are multiplied by 80 before being stored.
				s_mpPlatforms[(platform + 16)]				= (short)(Mem_GetShort(data, i + 13) * 80);
				s_mpPlatforms[(platform + 11)]			= (short)nodev;
				s_mpPlatforms[(platform + 12)]		= 0;
				s_mpPlatforms[(platform + 13)]				= 3;
				s_mpPlatforms[(platform + 14)]		= (short)(Mem_GetShort(data, i + 11) * 80);
				s_mpPlatforms[(platform + 15)]	= 0;
				s_mpPlatforms[(platform + 18)]		= (short)data[i + 15];

				platform += 19;
				i += 16;
				continue;
			}

			nodev = mpGetNodeFromLink(data, Mem_GetShort(data, i + 8));

			s_mpNodes[(node + 3)] = (short)nodev;

			// le noeud suivant garde un lien vers celui-ci
			if ((nodev != -1) && (nodev != -2) && (nodev != -3))
			{
				s_mpNodes[(nodev + 2)] = (short)node;
			}

			s_mpNodes[(node + 0)] = (short)Mem_GetShort(data, i + 4);
			s_mpNodes[(node + 1)] = (short)Mem_GetShort(data, i + 6);

			// 10 bytes per node
			i += 10;
			node += 4;
		}


		for (int	i = 0 ; i < s_mpPlatforms.length ; i += 19 )
		{
			int		n = s_mpPlatforms[(i + 10)];

			// A platform with no start node is never positioned or inserted into the grid.
			if (n != -1)
			{
				int		n0 = s_mpNodes[(n + 0)];
				int		n1 = s_mpNodes[(n + 1)];

				// init pos
				s_mpPlatforms[(i + 4)] = (short)n0;
				s_mpPlatforms[(i + 5)] = (short)n1;

				spInsertData(s_mpGrid, s_mpPlatforms, i, spGetCell(s_mpGrid, n0, n1));
			}
		}

		s_mpPlatform = -1;
	}
	
	static void mpFree()
	{
		s_mpPlatforms = null;
		s_mpNodes = null;
		spDeleteGrid(s_mpGrid);
		s_mpGrid = null;
	}

	static void mpReset()
	{
		s_mpPlatform = -1;

		if (MOVING_PLATFORMS_LAYER[s_currentLevel] == -1) return;

		for (int		i = 0 ; i < s_mpPlatforms.length ; i += 19 )
		{
			s_mpPlatforms[(i + 15)] = 0;
			// Assumes every platform has a valid start node, since n indexes s_mpNodes directly.
			int		n = s_mpPlatforms[(i + 10)];
			int		n0 = s_mpNodes[(n + 0)];
			int		n1 = s_mpNodes[(n + 1)];

			s_mpPlatforms[(i + 17)] = (short)s_mpPlatforms[(i + 14)];
			s_mpPlatforms[(i + 4)] = (short)n0;
			s_mpPlatforms[(i + 5)] = (short)n1;
			s_mpPlatforms[(i + 11)] = (short)n;
			s_mpPlatforms[(i + 13)] = 3;
			s_mpPlatforms[(i + 12)] = 0;

			// Any nonzero flag value becomes 1, which makes mpUpdate skip the platform.
			if (s_mpPlatforms[(i + 18)] != 0)
			{
				s_mpPlatforms[(i + 18)] = 1;
			}

			// The platform is removed and then reinserted, so the grid cell always matches its
			// current position.
			spRemoveData(s_mpGrid, s_mpPlatforms, i);
			spInsertData(s_mpGrid, s_mpPlatforms, i, spGetCell(s_mpGrid, n0, n1));
		}
	}
	
	static void mpUpdatePlatform(int platform)
	{
		if (s_mpPlatforms[platform + 17] > 0)
		{
			s_mpPlatforms[platform + 17] -= s_game_frameDT;
		}

		// State 0 waits out the delay in slot 17, state 1 moves, and state 2 pauses after a
		// turnaround.
		if (s_mpPlatforms[platform + 15] == 0)
		{
			// redemarrage
			if (s_mpPlatforms[platform + 17] > 0)
			{
				return;
			}
			s_mpPlatforms[platform + 15] = 1;
		}

		// update old x
		s_mpPlatforms[platform + 3] = s_mpPlatforms[platform + 4];

		// recuperation node actuel et segment actuel
		int		node0 = s_mpPlatforms[platform + 11];
		int		segment0 = s_mpPlatforms[platform + 13];

		// quel autre noeud pour qu'on se cree le segment
		int		node1 = s_mpNodes[(node0 + segment0)];

		// On -2 the state goes back to 0 with the delay already spent, so every update returns
		// here and the platform stays put.
		if (node1 == -2)
		{
			// stop
			s_mpPlatforms[platform + 15] = 0;
			return;
		}
		else
		{
			if (node1 == -3)
			{
				// retour au noeud de depart
				node1 = s_mpPlatforms[platform + 10];
				s_mpPlatforms[platform + 4] = s_mpNodes[(node1 + 0)];
				s_mpPlatforms[platform + 5] = s_mpNodes[(node1 + 1)];
				s_mpPlatforms[platform + 11] = (short)node1;
				s_mpPlatforms[platform + 17] = (short)s_mpPlatforms[platform + 16];
				s_mpPlatforms[platform + 15] = 0;
				return;
			}
		}

		if (node1 == -1)
		{
			// demi-tour
			if (segment0 == 2)
			{
				segment0 = 3;
			}
			else
			{
				segment0 = 2;
			}

			s_mpPlatforms[platform + 13] = (short)segment0;
			node1 = s_mpNodes[(node0 + segment0)];
			s_mpPlatforms[platform + 17] = (short)s_mpPlatforms[platform + 16];
			s_mpPlatforms[platform + 15] = 2;
		}

		// plateforme deja a sa place
		if ((node0 == s_mpPlatforms[platform + 10])
			&& (segment0 == 3)
			&& (s_mpPlatforms[platform + 4] == s_mpNodes[(node0 + 0)])
			&& (s_mpPlatforms[platform + 5] == s_mpNodes[(node0 + 1)])
			&& (s_mpPlatforms[platform + 18] & 2) != 0
			&& (s_mpPlatform != platform))
		{ 
			s_mpPlatforms[platform + 18] = 1;
			return;
		}


		// pause apres demi-tour
		if (s_mpPlatforms[platform + 15] == 2)
		{
			if (s_mpPlatforms[platform + 17] > 0)
			{
				// pas encore demarre
				return;
			}

			s_mpPlatforms[platform + 15] = 1;
		}

		s_PlayerStandPlatform_vx = 0;

		int		x0 = s_mpNodes[(node0 + 0)];
		int		y0 = s_mpNodes[(node0 + 1)];
		int		x1 = s_mpNodes[(node1 + 0)];
		int		y1 = s_mpNodes[(node1 + 1)];

		// Progress is stored in a short; masking reads it as unsigned, so a full segment,
		// Math_IntToFixedPoint applied twice to 1, must fit in 16 bits.
		int		progress = s_mpPlatforms[platform + 12] & 0x0000FFFF;

		int		newProgress;
		int		mpx = x1 - x0;
		int		mpy = y1 - y0;

		if (mpx != 0)
		{
			if (mpx > 0)
			{
				s_PlayerStandPlatform_vx = 1;
			}
			else
			{
				s_PlayerStandPlatform_vx = -1;
			}
		}

		// The point is taken from the progress before this frame's advance, as an offset from
		// node0.
		comGetLinePoint( mpx, mpy, Math_FixedPointToInt(progress));
		newProgress = progress;
		// speed * dt / 1000 is truncated before scaling, e.g. speed 100 with dt 40 gives 4 pixels,
		// which is then divided by the segment length to get a fraction of the segment.
		newProgress += s_mpPlatforms[platform + 7] * s_game_frameDT / 1000 * Math_IntToFixedPoint(Math_IntToFixedPoint(1)) / comFastNorm(mpx, mpy);

		s_mpPlatforms[(platform + 12)] = (short)newProgress;

		// newProgress >1
		if (newProgress >= Math_IntToFixedPoint(Math_IntToFixedPoint(1)))
		{
			// node termine
			s_mpPlatforms[platform + 11] = (short)node1;
			s_comPointX = x1;
			s_comPointY = y1;
			// On reaching node1 the platform snaps to it and the leftover progress carries into
			// the next segment.
			s_mpPlatforms[platform + 12] = (short)(newProgress - Math_IntToFixedPoint(Math_IntToFixedPoint(1)));
		}
		else
		{
			// comGetLinePoint returns an offset, so node0 is added to get world coordinates.
			s_comPointX += x0;
			s_comPointY += y0;
		}

		x0 = s_comPointX;
		y0 = s_comPointY;

		s_mpPlatforms[platform + 4] = (short)x0;
		s_mpPlatforms[platform + 5] = (short)y0;

		spRemoveData(s_mpGrid, s_mpPlatforms, platform);
		spInsertData(s_mpGrid, s_mpPlatforms, platform, spGetCell(s_mpGrid, x0, y0));
	}

	public static boolean s_IsPlayer_On_MP = false;
	public static int		s_PlayerStandPlatform_vx = 0;

	static void mpUpdate()
	{
		// Cleared every frame so it only holds when this frame's check sets it.
		s_IsPlayer_On_MP = false;

		if (s_mpPlatforms == null) return;

		for (int	platform = 0 ; platform < s_mpPlatforms.length ; platform += 19 )
		{
			// mp pas encore utilisée
			if ((s_mpPlatforms[platform + 18] & 1) == 0)
			{
				mpUpdatePlatform(platform);
			}
		}

		// calcul plateforme possible
		mpUpdatePlayer(mpInterpolate());
	}
	
	static void mpRenderPlatform(int n)
	{
		int playerCameraX = GLLibPlayer.Tileset_GetCameraX ( 3 );
		int playerCameraY = GLLibPlayer.Tileset_GetCameraY ( 3 );
		
		int x = (int)s_mpPlatforms[n + 4];
		int y = (int)s_mpPlatforms[n + 5];
		int w = (int)s_mpPlatforms[n + 8];
		int h = (int)s_mpPlatforms[n + 9];

		int		anim = 0;

		ASprite	sprite;
		switch ( s_mpPlatforms[n + 6] )
		{
			case 0 :
				sprite = s_test2_sprites[30];
				anim = 0;
				break;
			case 1 :
				sprite = s_test2_sprites[30];
				anim = 1;
				break;
			case 2 :
			case 3 :
			case 4 :
			case 5 :
				sprite = s_test2_sprites[30];
				anim = 2 + s_mpPlatforms[n + 6] - 2;
				break;
			case 6 :
			case 7 :
			case 8 :
			case 9 :
				sprite = s_test2_sprites[4];
				anim = 9 + s_mpPlatforms[n + 6] - 6;
				break;
			default :
				sprite = s_test2_sprites[30];
				anim = 0;
				break;
		}
		
		sprite.GetAFrameRect(cEntity.s_rect, anim, 0, 0, 0, 0);
		// The frame is centred horizontally on the platform's x using its own width; the red
		// rectangle below outlines the collision box centred on x and y.
		renderFloatingPlatform(0, sprite, anim, x - (cEntity.s_rect[2] - cEntity.s_rect[0]) / 2, y, 0, 0);

		SetColor(0xff0000);

		GLLib.DrawRect(x - w / 2 - playerCameraX, y - h / 2 - playerCameraY, w, h);
	}
	
	static void mpRender()
	{
		if (s_mpPlatforms == null) return;

		int playerCameraX = GLLibPlayer.Tileset_GetCameraX ( 3 );
		int playerCameraY = GLLibPlayer.Tileset_GetCameraY ( 3 );
		
		int x = playerCameraX + 120;
		int y = playerCameraY + 152;

		int		datas = 0;
		datas = spGetDatas(s_mpGrid, x, y, x, y, s_mpPlatforms);

		for (int i = 0 ; i < datas ; i++ )
		{
			int		n = s_spDatas[i];

			mpRenderPlatform(n);
		}
	}
	
	static int mpStep(int x_, int y_, int u_, int v_, int n_)
	{
		// largeur du player
		int		w = (s_game_player.m_rX1 - s_game_player.m_rX0);
		// quart de la hauteur du player
		int		h = (s_game_player.m_rY1 - s_game_player.m_rY0) >> 2;

		for (int	i = 0 ; i < n_ ; i++ )
		{
			int		n = s_spDatas[i];
			int		pf_w = (int)s_mpPlatforms[n + 8];
			int		pf_h = (int)s_mpPlatforms[n + 9];

			int		x0 = (int)s_mpPlatforms[n + 4] - pf_w / 2;
			int		y0 = (int)s_mpPlatforms[n + 5] - pf_h / 2;
			int		x1 = x_ + u_;
			int		y1 = y_ + v_;

			// Platforms are tested in s_spDatas order and the first one hit wins.
			if (comRectIntersectRect(x0, y0, pf_w, pf_h, x1, y1, w, h))
			{
				return n;
			}
		}

		return -1;
	}
	
	static int mpInterpolate()
	{
		// Skipped while s_mpPlatform is set.
		if (s_mpPlatform != -1) return -1;

		int		x0 = Math_FixedPointToInt(s_game_player.m_prevX);
		int		y0 = Math_FixedPointToInt(s_game_player.m_prevY);
		int		x1 = Math_FixedPointToInt(s_game_player.m_x);
		int		y1 = Math_FixedPointToInt(s_game_player.m_y);
		int		dx = (x1 - x0);
		int		dy = (y1 - y0);
		int		w = (s_game_player.m_rX1 - s_game_player.m_rX0);
		int		h = (s_game_player.m_rY1 - s_game_player.m_rY0);

		// h is a step size in the vertical sweep, so a zero height would divide by zero.
		if (h == 0) return -1;

		// calcul hauteur couverte par l'attache du joueur (/4)
		int		u = s_game_player.m_rX0 - x1;
		int		v = (s_game_player.m_rY0 - y1) >> 2;
		int		datas = 0;
		datas = spGetDatas(s_mpGrid, x0, y0, x1, y1, s_mpPlatforms);
		int		n = -1;

		// The move is swept from the previous position in steps of one player width or height, so
		// a fast move cannot pass through a platform; e.g. dy 50 with h 20 tests y0 and y0 + 20.
		if ((dx != 0) || (dy != 0))
		{
			if ((dx < 0 ? -dx : dx) > (dy < 0 ? -dy : dy))
			{
				// on avance en x
				int		x = x0;
				int		inc = ((x0 < x1) ? w : -w);
				int		decal = ((dx < 0 ? -dx : dx) / w);

				while (decal > 0)
				{
					int		y = (((x - x0) * dy) / dx) + y0;

					if ((n = mpStep(x, y, u, v, datas)) != -1)
					{
						break;
					}

					x += inc;
					decal--;
				}
			}
			else
			{
				// on avance en y
				int		y = y0;
				int		inc = ((y0 < y1) ? h : -h);
				int		decal = ((dy < 0 ? -dy : dy) / h);

				while (decal > 0)
				{
					int		x = (((y - y0) * dx) / dy) + x0;

					if ((n = mpStep(x, y, u, v, datas)) != -1)
					{
						break;
					}

					y += inc;
					decal--;
				}
			}
		}

		// When the sweep hits nothing, the final position is tested once.
		if (n == -1)
		{
			int		x = x1;
			int		y = y1;

			n = mpStep(x, y, u, v, datas);
		}

		return n;
	}


	static final byte CINEMAS[] =
	{
		-1, 1, 2,
		-1, 3, 4,
		-1, 5
	};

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
	static public boolean								 s_ActiveHook = false;
	public static short[]                                       s_test2_spritesTable;
	public static ASprite[]                                     s_test2_tilesets;
	public static byte[]                	                    s_test2_tilesetsTable;
	public static byte[] s_test2_sprites_addsTable;

	static final int[] LEVEL_TYPE 					= { 0, 0, 0, 1, 0, 0, 1, 0 };
    /**
	 * Added to s_currentLevel to index SHOOT_PACKS and SHOOT_LAYER_PACKS. Level 3 maps to 3-3=0
	 * and level 6 maps to 6-5=1. The sum must stay 0 or 1.
	 */
    static final byte[] LEVEL_SHOOT_OFFSET = {
        0, //00
        0, //01
        0, //02
        -3, //03
        0, //04
        0, //05
        -5, //06
        0, //07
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
    static boolean          s_initDone = false;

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
	static int [][] s_Level_bonus_current_Array = new int [ 3 ][  7 + 4 ];

	static int s_level_useful_bonus;

	static int[] s_Level_sound = new int[]{ 16, 22, 22, 17, 17, 17, 16 };

	public static final int[] DIFF_SCALE_ARRAY = { 1, 2, 4 };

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
	// ScrollType


    //——  CONCERNING ENTITIES ———————



    ///Concerning the player


    static int s_shootFakeTimer;
    public static boolean choose_autoshoot = false;

public static void cGame_test2_init( )
{
    // Runs once per level; s_initDone must be cleared for it to reset again.
    if (s_initDone)
        return;

    loadCheckPointTrigger();

    // Unactivate all the entities
    cEntity.reset();

    initLimitData();
    initCameraData();
    resetCameraPosition();
    resetDestructibles();
    ctResetCycleTraps();
    swResetSwings();
    rpResetRopes();
    mpReset();
    resetHintData();
    cleanHint();
    trResetViperwolves();

    s_rpPlayerJumpX = -1;
    s_shootFakeTimer = 0;
    s_hudCollectiblesTimer = 2500;
    s_hudHide = false;
    s_isFakeCinematic = false;
    s_isArachnoidMode = false;
    s_game_player.m_isOnRope = false;

    cEntity.s_targetEntity = null;

    // Set game as initialized
    s_initDone = true;
    s_game_frameDT_divisor=0;
}

public static void cGame_test2_update( )
{

   // While the warning is shown, the rest of the frame update is skipped.
   if (s_needDrawWarning) {

       if (GLLib.WasAnyKeyPressed() == 5 || GLLib.WasAnyKeyPressed() == 11)
        {
            s_needDrawWarning = false;
            game_SwitchState(24); // popup
        }

       // The text scrolls 40 pixels per second; with a 50 ms frame it moves up 2 pixels.
       int step = 40;
       // s_needWaitScroll stays true when the text fits in the 190-pixel clip, so short text never
       // scrolls.
       if(!s_needWaitScroll){
           // keep the text still for the first 2s so it can be read
       if(game_iStateTime -  s_scrollStartTime < 2000)
       {
           step = 0;
       }
       s_scrollStep -= step*s_game_frameDT/1000;
       }
       return;
   }
        if(s_isCinematicRunning)
        {
            // During cinematics the step is pinned to one animation frame, and play time does not
            // grow.
            s_game_frameDT = 1000 / GLLibConfig.sprite_animFPS;
        }
        else if( !gameplay_bPaused)
        {
            s_playTime += s_game_frameDT;
        }

        s_shootFakeTimer += s_game_frameDT;
        // This wraps every 66 ms of frame time.
        if(s_shootFakeTimer >= 66)
        {
            s_shootFakeTimer = 0;
        }
        if(s_passLevel)            {
            s_passLevel = false;
            stopAllSound();
            game_SwitchState(23);

        }

	int key = WasAnyKeyPressed();
        // fast-forward the running cinematic while it is being skipped
        while(s_cinematicsSkip)
        {   updateNormalCinematics();
            if(s_cinematicsPause)
            {
                    s_dialogLine += s_dialogStep;
                    // s_dialogBuffer[0] holds the line count; once reached, the dialog closes.
                    if((s_dialogLine >= s_dialogBuffer[0] ))
                    {
                        softkey_Init(8, 5, false);

                        s_cinematicsPause = false;
                        s_isDialogStarted = false;
                    }

            }

          softkey_Init(8, -1, false);
            }

      // Precedence makes this key 19, or an interrupt while not already paused.
      if (key == 19
                    || s_game_interruptNotify && !gameplay_bPaused)
    {
        gameplay_bPaused = true;
        game_SwitchState(10);

    }

    // This runs after play time is accumulated, so the divisor slows the game step but not the
    // clock; 0 means no slowdown.
    if (s_game_frameDT_divisor != 0 ) {

        s_game_frameDT = s_game_frameDT / s_game_frameDT_divisor;

    }

    GLLibPlayer.Tileset_GetCameraX(3);
    GLLibPlayer.Tileset_GetCameraY(3);

    //--- update Entity Movers ---

    rpUpdate();
    ctUpdate();
    swUpdate();
    updateLevelAdds(s_game_frameDT);

    cEntity.updateAll();	 // update entities

    s_game_player.player_Update();

    detailFrontTileHandling();

    //-- check physics entity positions and map collisions for the player --

     if( (s_game_player.m_iCurrentState != 19 && (s_game_player.m_iCurrentState != 20 || cEntity.s_hkHook == -1)) || s_game_player.m_iCurrentState == 19 && s_game_player.isEntityOnAVerticalRope())
      if(!s_passPHY || !s_Enable_in_cheat){
      lvlUpdateEntityPosition( s_game_player);

      if(s_game_player.m_iCurrentState != 47)
      lvlHandleSpecialTilesCollidedByEntity( s_game_player  );
      lvlHandleLimitZoneCollision( s_game_player  );
      }
      if(s_game_player.m_iCurrentState != 51)
      {
        updateBullets(); //pour tirer
        mpUpdate();
      }

    rpHandleRopeCollision(s_game_player);

      handleEntityCollisions();
  	    swCollisionLoop();

    updateZones();
    updateTriggers();
    updateNormalCinematics();
    updateCamera();
    // Clearing s_initDone from inside this frame's updates makes the level reset here, before
    // effects and camera data are used.
    if ( !s_initDone )
        cGame_test2_init();
   fxBlendingUpdate();
    fxFadeUpdate();
    detectRenderOnBackLayers();

    clUpdate();
   updateArrowHintData();

       // The level track restarts after 60 s of silence on channel 0; the timer grows only while
       // nothing plays there.
       if(s_bgm_played_time> 60000 && !isSoundPlaying(0))

    {
        if( s_currentLevel != 0 )
                                startSound(0,s_Level_sound[s_currentLevel-1], false,5);
                        s_bgm_played_time=0;

    }
    else       if(!isSoundPlaying(0))
    {
         s_bgm_played_time += GLLib.s_game_frameDT;

    }
}
// per-layer bit mask of render passes; bit n selects case n of the paint switch
static int[] s_layerRender = {52, 38, 180, 2036, 180};
static int repaintDialog;
public static void cGame_test2_paint( )
{

   if (s_needDrawWarning) {
        SetClip(0, 0, GetScreenWidth(), GetScreenHeight());
        SetColor(0);
        FillRect(0, 0, GetScreenWidth(), GetScreenHeight());
        if (s_mnSkin != null && s_mnBackground != null) {
            s_mnBackground.PaintFrame(g, 0, 0, 0, 0);
        }

        SetClip(10, 60,220, 190);

        ASprite spr = game_sprites[2];

        short[] nlGlyphPosInText = spr.WraptextB(GetString(227),220,190);
         // Text height is line height times lines plus spacing between lines; 5 lines at 16 with
         // spacing 2 give 88.
         int h = spr.GetLineHeight()* nlGlyphPosInText[0] + spr.GetLineSpacing()* (nlGlyphPosInText[0]-1);
       // Scrolling starts only when the text is taller than the 190-pixel clip; the start time
       // begins the 2 s hold in update.
       if(s_needWaitScroll && h > 190)
       {
           s_scrollStartTime = game_iStateTime;
           s_needWaitScroll = false;

       }

         spr.DrawPageB(g, GetString(227), nlGlyphPosInText, 120 ,60 + s_scrollStep,0,nlGlyphPosInText[0],1);

       h  =  nlGlyphPosInText[0]* spr.GetLineHeight() + spr.GetLineSpacing()* (nlGlyphPosInText[0]-1);

        // Once the text has scrolled fully out, it restarts 244 pixels lower.
        if(s_scrollStep <= - h)
        {
            s_scrollStep = 160 + 50 + 34;
        }

        SetClip(0,0,GetScreenWidth(), GetScreenHeight());

           // The prompt blinks: shown 5 frames, hidden 5.
           if (s_game_currentFrameNB % 10 < 5) {
        game_sprites[2].DrawString(g, GetString(24), 120 ,266,3);
       }
        return;
    }

      if(game_iNextState == 23)
    {
    }

    int x = GLLibPlayer.Tileset_GetCameraX( 3);
    int y = GLLibPlayer.Tileset_GetCameraY( 3 );

    fxUpdateShake();

    int i, j;
    cEntity.clearUpdateList();

    // During rain or a fade this reduced pass draws only entities, then the fade, then the player
    // on top of it.
    if( game_iNextState != 23 && (s_numberOfWoodspritesDuringRain > 0 ||
            s_game_player.testFlag(15) && s_fadingState == 1) ) {

         for( i=0;i<s_layerRender.length;i++ )
        {
            int flags = s_layerRender[i];
            for( j=0; j<11; j++ )
            {
                if( (flags & (1<<j)) != 0  )
                {
                    switch (j) {
                        case 7:
                            cEntity.renderAll(i, 0, 0);

                            break;
                        default:

                    }
                }
            }
        }
	    fxFadePaint();

          for( i=0;i<s_layerRender.length;i++ )
        {
            int flags = s_layerRender[i];
            for( j=0; j<11; j++ )
            {
                if( (flags & (1<<j)) != 0  )
                {
                    switch (j) {
                        case 6:
                                    renderTriggers();
                            break;
                        case 9:
                            s_game_player.render( 0, 0 );
                            clPaint();
                            RenderCinematicPlayer();

                            break;
                        default:
                    }
                }
            }
        }

        return;
    }
    for( i=0;i<s_layerRender.length;i++ )
    {
        int flags = s_layerRender[i];
	    // Layers 0 and 1 are background and are drawn only when s_canRenderBackground is set.
	    boolean canRenderBackground = s_canRenderBackground || i >= 2;
        if(!canRenderBackground)
            continue;
        for( j=0; j<11; j++ )
        {
            if( (flags & (1<<j)) != 0  )
            {
                switch (j) {
                    case 0:
                         SetColor( 0x101010 );
                         FillRect( 0,0,GetScreenWidth(), GetScreenHeight());
                        break;
                    case 2:
                        {
                           // Tileset info entries are offset by one from layer indices; -1 means
                           // the layer has no tileset.
                           int tilesetLayer = 1 + i;
                            if(cGame_getTilesetInfo(tilesetLayer) != -1)
                            {
                                GLLibPlayer.Tileset_Draw(g,0,0,i);

                                    if (i == 3) {

                                renderArrowHintData();
                                    hpRender();

                                    }

                            }
                            else if(i == 0)
                                setNormalParallaxPosition();
                        }

                        break;
                    case 3:
                         debugLvl();
                        break;
                    case 4:

                         renderZones(i);
                        break;
                  case 5:
                        {
                            if(i == 0 || i == 1)
                            {
                                 int tilesetLayer2 = 1 + i;
                                 if(cGame_getTilesetInfo(tilesetLayer2) == -1)
                                break;

                                int cx = GLLibPlayer.Tileset_GetCameraX(i);
                                int cy = GLLibPlayer.Tileset_GetCameraY(i);
                                int layerWidth = GLLibPlayer.Tileset_GetLayerWidth(i);
                                int layerHeight = GLLibPlayer.Tileset_GetLayerHeight(i);
                                // This is the camera wrapped into the layer's size for
                                // non-negative values; cx 500 on a 240-wide layer gives 20.
                                drawLevelAdds(i, cx - cx / layerWidth * layerWidth,
                                (cy - cy / layerHeight * layerHeight));
                            }
                            else
                                drawLevelAdds(i, x, y);
                        }
                        break;
                    case 6:
                         renderTriggers();
                        break;
                    case 7:
                        cEntity.renderAll(i, 0, 0);

                        break;
                    case 8:
                            rpRender(x,y);
                            hkRenderHooks(x, y);
                            ctRender();
                            mpRender();
                            swRender();

                        break;
                     case 9:
                            s_game_player.render( 0, 0 );
                            clPaint();
                            RenderCinematicPlayer();

                            break;
                    case 10:
                        drawBullets();

                        break;
                    default:

                }
            }
        }
    }

    if(s_game_player.m_iCurrentState == 34) {
        g = GetScreenGraphics();
    }
    debugWayPoints();
    debugCamera();
    debugZones();
    debugTriggers();

    debugLimits();

    drawInterface();
  	 paintHud();

     paintCinematic();

   fxFadePaint();

    if(cEntity.s_isSuperPowerModeActive)
    {
        g.setColor(255,255,255);
        // Fills the whole 240x304 screen white, with the player drawn over it.
        g.fillRect(0,0,240,304);
        s_game_player.playerPaint();
        // The effect lasts S_SUPER_POWER_MAX_STEP painted frames, then it clears the screen of
        // enemies at the cost of one HP.
        if( ++cEntity.s_super_power_mode_step > cEntity.S_SUPER_POWER_MAX_STEP )
        {
            cEntity.s_isSuperPowerModeActive = false;
            cEntity.s_super_power_mode_step = 0;
            KillAllEntityInScreen();
            s_game_player.m_hp--;

             s_game_player.switchState(0);
        }
    }

        if(s_game_player.m_iCurrentState == 4){
     // Stun shade alpha is 255*counter/500, capped at 0x80; counter 250 gives 127. It is shifted
     // into the top byte as black with alpha.
     int alpha =comClamp((255* s_game_player.m_stunCounter/500),0,0x80);

     AlphaRect_SetColor(alpha<<24);
     AlphaRect_Draw(g, 0,0,240,304);
        }

  if(game_iNextState == 23)
    {
           g = GetScreenGraphics();
    }
   if(cEntity.s_Player_Game_Time > 0 &&s_game_player.m_iCurrentState != 1 &&  s_game_player.m_iCurrentState != 4 ){
         PaintGameTime();
   }

}
/**
 * Queries the grid at the player's point, then kills only listed types strictly inside the 240x304
 * camera view.
 */
public static void KillAllEntityInScreen(){

    int camX = Math_FixedPointToInt(s_game_player.m_x);
    int camY = Math_FixedPointToInt(s_game_player.m_y);
     int numberOfEntitiesAround = spGetEntities(
                                        cEntity.s_grid,
                                        camX,
                                        camY,
                                       camX,
                                        camY,
                                        cEntity.s_entities
                                        );
      boolean Entity_all_clear_in_limit_zone = true;
      for(int i=0;i<numberOfEntitiesAround;i++)
      {
          cEntity entity = s_spEntities[i];

          if(Math_FixedPointToInt(entity.m_x) > GLLibPlayer.Tileset_GetCameraX( 3 ) && (Math_FixedPointToInt(entity.m_x) < GLLibPlayer.Tileset_GetCameraX( 3 ) + 240) && Math_FixedPointToInt(entity.m_y) > GLLibPlayer.Tileset_GetCameraY( 3) && Math_FixedPointToInt(entity.m_y) < GLLibPlayer.Tileset_GetCameraY( 3 ) + 304 )
         {

            if(entity.m_type == 26 || entity.m_type == 9 || entity.m_type == 42 || entity.m_type == 41
                    || entity.m_type == 40)
            {
               entity.unsetFlag(7);
               entity.switchState(4);
            }
         }
      }

}
public static void KillAllShootEntityInScreen(){
    cEntity.KillAllShootEntity();

}
   public static int cGame_getTilesetInfo(int info) {
        // Sixteen bytes of tileset info per level; level 2 with info 3 reads entry 35.
        return (cGame.s_test2_tilesetsTable[  (s_currentLevel) *16 + info ]);
    }
	public static final int[] LEVEL_CINEMATIC_END = {
		-1,
		182 - 37, 193 - 37, -1, -1, -1, -1, -1 						// Cinematic at the end of the level, -1 if no cinematic.
	};
public static final int[] LEVEL_DIALOG_ID_START =
{
    -1, //level zero
     39, //id of text dialog
     86,
     123,
     146,
     157,
     -1,
    181
};	
	
	//Cinematics
	public static byte[][][]      	s_cinematics;
    public static short[] s_cinematicsId;
    public static short[] s_cinematicsFrameTime;
    public static int[][] s_currentFramePos;
    public static GLLibPlayer[] s_cinematicPlayers;
    public static int[] s_cinematicPlayersUID;
    public static int[] s_cinematicPlayersPosition;
    public static int[] s_cinematicPlayersFlags;
    public static boolean s_cinematicsPause;
    public static boolean s_cinematicsSkip;
public static boolean s_cinematicsCanSkip = true ;
    public static boolean s_endCurCinematic;

    static int s_cinematicsSkipTimer;

    static int s_dialogText;
    static int s_dialogPortrait;

    static int s_dialogSide;
    static short[] s_dialogBuffer;
    static int s_dialogLine;
    static int s_dialogStep;

    public static void LoadCinematics(byte[] _data_) {

        s_isCinematicRunning = false;
        int pos = 0;

        // The cinematic blob starts with a one-byte count, read as a signed byte, so at most 127
        // cinematics load.
        short cin_nums = (short) (_data_[pos++] );
        s_cinematics = new byte[cin_nums][ ][ ];
        s_cinematicsId = new short[cin_nums];
        s_currentFramePos = new int[cin_nums][];
        s_cinematicPlayers = new GLLibPlayer[10];
        s_cinematicPlayersUID = new int[10];
        s_cinematicPlayersFlags = new int[10];
        // Twenty slots, twice the ten cinematic players.
        s_cinematicPlayersPosition = new int[ 20 ];
        int c, t;
        for (c = 0; c < cin_nums; c++) {
            /// get cinematic id
            s_cinematicsId[c] = Mem_GetShort(_data_, pos);
            pos += 2;
            // Each cinematic header is a two-byte id, a one-byte track count, then two more bytes
            // that are skipped.
            byte tracks_nums = _data_[pos++];
            pos += 2;
            s_cinematics[c] = new byte[tracks_nums][];
            s_currentFramePos[c] = new int[tracks_nums];
            for (t = 0; t < tracks_nums; t++) {
                int track_start = pos;              // means for extract raw data
                byte track_type = _data_[pos++];        // track type
                pos++;                              // track actor type
                // Track types 2 and 3 carry two extra header bytes that the keyframe parser has to
                // step over.
                switch (track_type) {
                    case 2:
                        pos += 2;
                        break;
                    case 3:
                        pos += 2;
                        break;
                    default:
                        break;
                }
                // The keyframe count is stored low byte first; bytes 0x34 0x01 give 0x0134 = 308
                // keyframes.
                short key_frames_nums = (short) ((_data_[pos] & 0x00FF) + ((_data_[pos + 1] & 0x00FF) << 8));
                pos += 2;                     // key frame nums

                int keyframe_start = pos;           // means for get lastkeyframe data
                int k, l;
                for (k = 0; k < key_frames_nums; k++) {
                    pos += 2;                         // key time
                    byte commands_nums = _data_[pos++];   // command number
                    for (l = 0; l < commands_nums; l++) {
                        // command
                        byte cmd_type = _data_[pos++];
                        // Ids of 100 and up use the custom parameter table. Since cmd_type is a
                        // signed byte, values above 127 come out negative and take the default
                        // branch with no parameters.
                        if (cmd_type >= 100 ) {
                            pos += GetCustomCinematicCommandNumParams(cmd_type);
                        } else {
                            switch (cmd_type) {
                                case 11:
                                case 12:
                                case 21:
                                case 31:
                                case 41:
                                    pos += 2;
                                    pos += 2;
                                    break;
                                case 22:
                                case 32:
                                case 42:
                                    pos++;
                                    break;
                                case 23:
                                case 24:
                                case 43:
                                case 44:
                                    pos += 4;
                                    break;
                                case 34:
                                case 35:
                                case 36:
                                    // Commands 34, 35 and 36 take 2, 4 or 6 bytes, plus a trailing
                                    // 2 bytes. For 35, (1 % 3 + 1) << 1 = 4, so 6 bytes are
                                    // skipped in all.
                                    pos += ((cmd_type - 34) % 3 +1) << 1;
                                    pos +=2;
                                    break;
                                case 37:
                                case 38:
                                case 39:
                                    // Commands 37, 38 and 39 map the same way to 2, 4 and 6 bytes,
                                    // with no trailing pair.
                                    pos += ((cmd_type - 34) % 3 +1) << 1;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }

                int track_length = pos - track_start;

                // Two spare bytes per track hold the keyframe offset, so ResetCinematics can read
                // it back without parsing the track again.
                s_cinematics[c][t] = new byte[track_length + 2];
                s_currentFramePos[c][t] = keyframe_start - track_start;
                try {
                    Mem_ArrayCopy(_data_, track_start, s_cinematics[c][t], 0, track_length);
                } catch (Exception e) {
                }
                // The offset is stored low byte first in the last two bytes of the track copy.
                s_cinematics[c][t][track_length] = (byte) (s_currentFramePos[c][t] & 0xFF);
                s_cinematics[c][t][track_length + 1] = (byte) ((s_currentFramePos[c][t] >> 8) & 0xFF);
            }
        }
        s_cinematicsFrameTime = new short[cin_nums];
        ResetCinematics();

    }
      public static void ResetCinematics() {

      s_cinematicsPause = false;
       s_isCinematicRunning = false;
       s_isNonBlockingCinematic = false;
       for (int i = 0; i< s_cinematicsFrameTime.length; i++) {
        s_cinematicsFrameTime[i] = -1;

    }
    for (int i = 0; i < s_cinematicPlayers.length; i++) {
        if (s_cinematicPlayers[i] !=  null)
            s_cinematicPlayers[i].Reset();
        else
            s_cinematicPlayers[i] = new GLLibPlayer();
        s_cinematicPlayersUID[i] = -1;
    }
    for (int c = 0; c < s_cinematicsId.length; c++) {
        byte[][] currentCinematic = s_cinematics[c];
        for (int t = 0; t < currentCinematic.length; t++) {
            byte [] data = currentCinematic[t];
            // This reads the two trailing bytes written by LoadCinematics into the track's current
            // frame position.
            s_currentFramePos[c][t] = (data[data.length - 2] & 0x00FF) + ((data[data.length - 1] & 0xFF) << 8);
        }
    }
}

/**
 * After this, ResetCinematics, StartCinematic and EndCinematic all dereference null arrays until
 * LoadCinematics runs again.
 */
public static void FreeCinematics() {
       s_isCinematicRunning = false;
         s_isNonBlockingCinematic = false;
         s_isDialogStarted = false;
        s_cinematics = null;
        s_cinematicsId = null;
        s_cinematicsFrameTime = null;
        s_currentFramePos = null;
        s_cinematicPlayers = null;
        s_cinematicPlayersUID = null;
        s_cinematicPlayersPosition = null;
        s_cinematicPlayersFlags = null;

    }
/**
 * Returns the byte length of a custom command's parameters; unknown ids have none.
 */
public static int GetCustomCinematicCommandNumParams(int cmd_type_) {
        switch (cmd_type_) {
            case 101:
            case 103:
            case 105:
               return 4;
            case 102:
                return 2;
            case 104:
                return 3;
            case 106:
            case 107:
            case 108:
            case 110:
            case 111:
                return 1;
            case 112:
            case 113:
                  return 8;

        }
        return 0;
    }

    /**
     * A negative index, such as -1 from GetCinematicIndex for an unknown id, is ignored.
     */
    public static void StartCinematic(int index) {
        if (index < 0)
            return;

        s_game_player.entityResetSpeed();
        setCameraParam(0,0,0,0);

         s_cinematicsFrameTime[index] = 0;
        s_isCinematicRunning = true;
        s_endCurCinematic = false;
        s_isNonBlockingCinematic = false;
        s_cinematicsCanSkip = true;
        // Fake cinematics can never be skipped.
        if (s_isFakeCinematic)
            s_cinematicsCanSkip = false;
        cEntity.setToCinematicMode();
        ResetKey();
         softkey_Init(8, 5, false);
    }

    public static void EndCinematic(int index) {
        s_isCinematicRunning = false;
        s_cinematicsFrameTime[index] = -2;
        s_cinematicsCanSkip = true;
        s_isNonBlockingCinematic = false;
        s_cinematicsSkip = false;
        s_isDialogStarted = false;
        s_cameraDataBox = -1;
        s_cameraDataScrollTypeX = 0;
        s_cameraDataScrollTypeY = 0;
        cGame.ResetCinematics();
        // Id 19 also starts level 2, so the level check keeps this confirmation and autoshoot
        // switch on level 3 only.
        if( s_cinematicsId[index] == LEVEL_CINEMATIC_START[3] && s_currentLevel == 3)
        {
            menu_Transition = 2;
            overlay_Confirm(218, 1, false);
            menu_WindowUpdate(true);
            choose_autoshoot = true;
        }
         softkey_Init(8,-1, false);
    }

    public static int GetCinematicIndex(int id) {
        for(int i = 0; i < s_cinematicsId.length; i++) {
            if(s_cinematicsId[i] == id) {
                return i;
            }
        }
        return -1;
    }
	
	static boolean 		s_goToAboutDirectly;
	
	public static void updateNormalCinematics() {
		
		
		if(!s_isCinematicRunning && !s_isNonBlockingCinematic){
			return;
		}
		if(s_cinematicsPause){
			if(    GLLib.WasKeyPressed(11)  
					|| GLLib.WasKeyPressed(5) 
					|| (  (GLLib.IsKeyDown(11) 
						|| GLLib.IsKeyDown(5)) && s_cinematicsSkipTimer > 800 )){
				// A key press, or a hold once the timer passes 800, turns the page by s_dialogStep
				// lines. The dialog closes when the page passes the total line count held in
				// s_dialogBuffer[0].
				s_dialogLine += s_dialogStep;
				if(s_dialogLine >= s_dialogBuffer[0]){
					softkey_Init( 8, 5, false );
					s_cinematicsPause = false;
					s_isDialogStarted = false;
				}
			}
			
		}
		if(!(GLLib.IsKeyDown(11) || GLLib.IsKeyDown(5)) || !s_cinematicsCanSkip){
			s_cinematicsSkipTimer = 0;
		}
		if(GLLib.WasKeyPressed(18)){
			s_cinematicsSkip = true;
			GLLib.ResetKey();
		}
		// Tracks advance only when no dialog page is waiting. Non-blocking cinematics also wait
		// for s_shootFakeTimer to reach 0. Fade state 3 halts them unless a skip was requested.
		if((!s_cinematicsPause  && (!s_isNonBlockingCinematic || s_shootFakeTimer == 0) && (s_fadingState != 3 || s_cinematicsSkip))){
			for(int c = 0; c < s_cinematicsId.length; c ++){
				updateSimpleCinematic(c, 1);
			}
		}
	}
	public static int resetShootPattern(int c){
		byte[][] currentCinematic = s_cinematics[c];
		byte[] data = currentCinematic[0];
		// The value is the track's two trailing bytes read as an unsigned little-endian 16-bit
		// number. For example, 0x34 then 0x12 gives 0x1234.
		return (data[data.length - 2] & 0xFF) +  ((data[data.length - 1] & 0xFF) << 8);
	}
	/**
	 * This is the stateless variant. The caller keeps the frame time and read position and stores
	 * the returned position. A negative frame time returns 0. Every track is read at the same
	 * position, and the result comes from the last track handled.
	 */
	public static int updateShootCinematic(int c, int once,int frameTime,cEntity caller,int position){
		int toreturn = 0;
		cEntity eventObj = null;
		
		if(frameTime >= 0){
			boolean cinematicEnd = true;
			byte[][] currentCinematic = s_cinematics[c];
			int current_frame_time = frameTime;
			for(int t = 0; t < currentCinematic.length; t ++){
				cEntity obj =  null;
				GLLibPlayer objPlayer = null;
				int uid = -1;
				int id = -1;
				int pos = 0;
				byte[] data = currentCinematic[t];
				if(position < data.length - 2 ){
					byte track_type = data[pos ++];
					byte track_flags = data[pos ++];
					switch(track_type){
					case 2:
						pos += 2;
						obj = caller;
						break;
						
					}
					toreturn = position;
					pos = position;
					int nextPosX = 0;
					int nextPosY = 0;
					int nextPosFrameTime = -1;
					short key_frame_time = GLLib.Mem_GetShort(data, pos);
					pos += 2;
					byte command_nums = data[pos ++];
					for(int k =0; k < command_nums; k ++){
						byte cmd_type = data[pos ++];
						if(cmd_type >= 100) {
							pos += ExecuteCustomCinematicCommand(cmd_type, data, pos , current_frame_time, key_frame_time,obj);
						}else{
							switch(cmd_type){
							case 21:
								short cmd_x = GLLib.Mem_GetShort(data, pos);
								pos += 2;
								short cmd_y = GLLib.Mem_GetShort(data, pos);
								pos += 2;
								if(current_frame_time <= key_frame_time) {
	    								nextPosX = cmd_x;  
	    								nextPosY = cmd_y; 
	    								nextPosFrameTime = key_frame_time;
								}
								break;
							case 22:
								if(key_frame_time <= current_frame_time) {
									int anim = data[pos];
									if(anim < 0 ){ // small hack for the cinematics 0xFF problem
										anim += 0x100;
									}
									obj.setAnim(anim);
								}
								pos ++;
								break;
							case 23:
								if(key_frame_time <= current_frame_time) {
									int flags =  GLLib.Mem_GetInt(data, pos);
									
									if(obj != null){
										obj.interpretCinematicFlags(flags);
									}
								}
								pos += 4;
								break;
							case 24:
								if(key_frame_time <= current_frame_time) {
									int flags =  GLLib.Mem_GetInt(data, pos);
									if(obj != null){
										obj.interpretCinematicRemoveFlags(flags);
									}
								}
								pos += 4;
								break;
							}
						}
					}
					if(key_frame_time == current_frame_time){
						toreturn = pos;
					}else if(key_frame_time < current_frame_time){
						toreturn = pos;
					}
					if(toreturn < data.length - 2){
						cinematicEnd = false;
					}
					if(nextPosFrameTime >= 0) {
						obj.m_x += GLLib.Math_IntToFixedPoint((nextPosX -
							GLLib.Math_FixedPointToInt(obj.m_x)) /
							(nextPosFrameTime - current_frame_time  + 1));
						obj.m_y += GLLib.Math_IntToFixedPoint((nextPosY - 
						GLLib.Math_FixedPointToInt(obj.m_y)) /(nextPosFrameTime - current_frame_time+ 1 ));
						obj.m_prevX = obj.m_x;
						obj.m_prevY = obj.m_y;
					}
				}
			}
			// Once all tracks reach their trailer, the caller's shooter is stopped. Only non-48
			// callers take the position that stopShooter returns.
			if(cinematicEnd){
				if(caller.m_type == 48){
					caller.stopGroundShooter();
				}else {
					toreturn = caller.stopShooter();
				}
			}
		}
	return toreturn;
	}
	public static void updateSimpleCinematic(int c, int once){
		cEntity eventObj = null;
		
		if(s_cinematicsFrameTime[c] >= 0){
			boolean cinematicEnd = true;
			byte[][] currentCinematic = s_cinematics[c];
			// The frame time is post-incremented, so this pass runs with the old value. A
			// cinematic started at 0 sees frame 0 first, which is what the snap at time 0 below
			// relies on.
			int current_frame_time = s_cinematicsFrameTime[c]++;
			for(int t = 0; t < currentCinematic.length; t ++){
				cEntity obj =  null;
				GLLibPlayer objPlayer = null;
				int uid = -1;
				int id = -1;
				int pos = 0;
				byte[] data = currentCinematic[t];
				// The last two bytes of every track are a trailer and are never parsed as a key
				// frame. A track counts as finished once its saved position reaches them.
				if(s_currentFramePos[c][t] < data.length - 2 ){
					byte track_type = data[pos ++];
					byte track_flags = data[pos ++];
					switch(track_type){
					case 2:
						uid =  GLLib.Mem_GetShort(data, pos);
						pos += 2;
						obj = cEntity.GetActorByUID(uid);
						break;
					case 3:
						uid =  GLLib.Mem_GetShort(data, pos);
						// The track index is the slot key here, and the short read from the track
						// selects the sprite.
						objPlayer = getCinematicPlayer(t, uid);
						id = getCinematicPlayerId(t);
						pos += 2;
						break;
					}
					// The header is read only to find the actor. Parsing then jumps to the key
					// frame saved for this track, which is a short time, a byte command count and
					// then the commands.
					pos = s_currentFramePos[c][t];
					int nextPosX = 0;
					int nextPosY = 0;
					int nextPosFrameTime = -1;
					short key_frame_time = GLLib.Mem_GetShort(data, pos);
					pos += 2;
					byte command_nums = data[pos ++];
					// Every command's parameters are consumed even when the command is not
					// applied, so pos stays aligned for the next command.
					for(int k =0; k < command_nums; k ++){
						byte cmd_type = data[pos ++];
						if(cmd_type >= 100) {
							pos += ExecuteCustomCinematicCommand(cmd_type, data, pos , current_frame_time, key_frame_time,obj);
						}else{
							switch(cmd_type){
							case 11:
							case 12:
							case 21:
							case 31:
							case 41:
								// Camera and position commands move toward a target. The move
								// happens only while the key frame still lies ahead or is the
								// current frame.
								short cmd_x = GLLib.Mem_GetShort(data, pos);
								pos += 2;
								short cmd_y = GLLib.Mem_GetShort(data, pos);
								pos += 2;
								if(current_frame_time <= key_frame_time) {
								   nextPosX = cmd_x;  
								   nextPosY = cmd_y; 
								   
								   if(cmd_type == 12){
								       // 120 and 152 are half of the 240x304 area used by the
								       // clamps below, so the point given becomes the centre of
								       // the view rather than its corner.
								       nextPosX -= 120;
								       nextPosY -= 152;
								   }
									if(cmd_type == 11 || cmd_type == 12){
										// The view is kept inside layer 3: from 0 up to the layer
										// size minus 240 by 304.
										nextPosX = comClamp(nextPosX, 0 , GLLibPlayer.Tileset_GetLayerWidth(3) - 240 );
										nextPosY = comClamp(nextPosY, 0 , GLLibPlayer.Tileset_GetLayerHeight(3) - 304 );
									}
								   nextPosFrameTime = key_frame_time;
								}
								// At time 0 a key frame at 0 places the player at once instead of
								// interpolating.
								if(track_type == 3 && current_frame_time == 0 && key_frame_time == 0){
									setCinematicPosition(id, cmd_x, cmd_y);
								}
								break;
							case 22:
							case 32:
							case 42:
								if(key_frame_time <= current_frame_time) {
									int anim = data[pos];
									// The anim byte is signed, so values from -128 to -1 become
									// 128 to 255.
									if(anim < 0 ){ // small hack for the cinematics 0xFF problem
										anim += 0x100;
									}
									if(obj == null && objPlayer != null){
										objPlayer.SetAnim(anim, -1);
									}else {
										obj.setAnim(anim);
									}
								}
								pos ++;
								break;
							case 23:
							case 43:
								if(key_frame_time <= current_frame_time) {
									int flags =  GLLib.Mem_GetInt(data, pos);
									
									if(obj != null){
										obj.interpretCinematicFlags(flags);
									}else{
										interpretCinematicFlags(id, flags, false);
									}
								}
								pos += 4;
								break;
							case 24:
							case 44:
								if(key_frame_time <= current_frame_time) {
									int flags =  GLLib.Mem_GetInt(data, pos);
									if(obj != null){
										obj.interpretCinematicRemoveFlags(flags);
									}else{
										interpretCinematicFlags(id, flags, true);
									}
								}
								pos += 4;
								break;
							case 34:
							case 35:
							case 36: 
								uid =  GLLib.Mem_GetShort(data, pos);
								pos += 2;
								eventObj = cEntity.GetActorByUID(uid);
							case 37:
							case 38:
							case 39:
				
								// event commands carry one to three short parameters
								int numParamsToRead = (((cmd_type - 34) % 3) + 1);
								int param3 = -1;
								int param2 = -1;
								int param1 = -1;
								if(numParamsToRead >= 1){
									param1 = GLLib.Mem_GetShort(data, pos);
									pos += 2;
								}
								if(numParamsToRead >= 2){
									param2 = GLLib.Mem_GetShort(data, pos);
									pos += 2;
								}
								if(numParamsToRead >= 3){
									param3 = GLLib.Mem_GetShort(data, pos);
									pos += 2;
								}
								
								// When an actor uid was read, the event is skipped and the
								// reference cleared. Only the actor-less forms fire
								// CinematicEvent, and only on their exact key frame.
								if(eventObj != null) {
									eventObj = null;
								}else if(key_frame_time == current_frame_time){
									CinematicEvent(param1,param2,param3,numParamsToRead);
								}
								break;
							}
						}
					}
					// The saved position advances only once the key frame time has been reached.
					// Otherwise the same key frame is parsed again next frame.
					if(key_frame_time == current_frame_time){
						s_currentFramePos[c][t] = pos;
					}else if(key_frame_time < current_frame_time){
						s_currentFramePos[c][t] = pos;
					}
					if(s_currentFramePos[c][t] < data.length - 2){
						cinematicEnd = false;
					}else{
						// Finished type 3 tracks give their player slot back.
						if(track_type == 3) {
							RemoveCinematicPlayer(uid);
						}
					}
					if(nextPosFrameTime >= 0) {
						if(track_type == 1) {
							
							// Each frame covers the remaining distance divided by the frames left,
							// including this one. For example, with the camera at 100, a target of
							// 160, key frame 10 and current frame 7, the step is 60/4 = 15 per
							// frame. On the key frame itself the divisor is 1, so the target is
							// reached exactly.
							s_cameraTargetX += GLLib.Math_IntToFixedPoint((nextPosX -
									GLLib.Math_FixedPointToInt(s_cameraPosX)) /
									(nextPosFrameTime - current_frame_time  + 1));
							s_cameraTargetY += GLLib.Math_IntToFixedPoint((nextPosY - 
									GLLib.Math_FixedPointToInt(s_cameraPosY)) /(nextPosFrameTime - current_frame_time+ 1 ));
							resetCameraPosition();
						}else if(objPlayer != null){
							setCinematicPositionInterpolation(id,nextPosX, nextPosY,nextPosFrameTime, current_frame_time);
						}else{
							obj.m_x += GLLib.Math_IntToFixedPoint((nextPosX -
									GLLib.Math_FixedPointToInt(obj.m_x)) /
									(nextPosFrameTime - current_frame_time  + 1));
							obj.m_y += GLLib.Math_IntToFixedPoint((nextPosY - 
									GLLib.Math_FixedPointToInt(obj.m_y)) /(nextPosFrameTime - current_frame_time+ 1 ));
							obj.m_prevX = obj.m_x;
							obj.m_prevY = obj.m_y;
						}
					}
				}
			}
			// The cinematic ends when every track has run out or an end was forced. The forced
			// flag is consumed here.
			if(cinematicEnd || s_endCurCinematic){
				s_endCurCinematic = false;
				if(s_isFakeCinematic) s_isFakeCinematic = false;
				EndCinematic(c);
			}
		}
	}
	
	static void CinematicEvent(int eventID, int param1,int param2,int numParams){
	}
	
	static int ExecuteCustomCinematicCommand(int cmdType, byte[] data,int offset,int currentFrameTime,int keyFrameTime, cEntity entity)
	{ 
	  // The parameter size is always returned so the caller can skip the bytes. The command itself
	  // runs only on the exact key frame.
	  int numParams = GetCustomCinematicCommandNumParams(cmdType);
		if(currentFrameTime != keyFrameTime){
	  	return numParams;
	  }
	  switch(cmdType){
			case 101:
					  entity.shoot(Mem_GetShort(data,offset),Mem_GetShort(data,offset+2));
					  break;
			case 104:
				startDialog(data[offset] , data[offset + 1] ,data[offset + 2]);
				break;
			case 105:
				// A negative fourth byte stops the sound instead of starting it.
				if(data[offset + 3] < 0){
					stopSound(data[offset]);
				}else{
					startSound(data[offset], data[offset + 1], data[offset + 2] == 1,data[offset + 3] );
				}
				break;
			case 106:
				fxSetShakeAmplitude((short) data[offset] );
				break;
			case 107:
				// Value 4 selects blending, and any other value is passed as the fade type.
				if(data[offset] == 4){
					fxBlendingStart(2);
				}else{
					fxFadeStart((short)data[offset]);
				}
				break;
			case 108:
					cEntity.boss_deaded_release_camera = false;
				if(data[offset] == 0) {
					game_SwitchState(23);
				}else{
					// Bit 31 of the main menu's first entry and of the current level entry is
					// cleared.
					MENU_MAIN_DEF[0] &=~(1<<31);
					MENU_SAMPLES_DEF[s_currentLevel] &=~(1<<31);
					s_currentLevel++;
					// After the last level, the index stays on the last entry and the about screen
					// is also requested.
					if(s_currentLevel>=MENU_SAMPLES_DEF.length){
						s_currentLevel=MENU_SAMPLES_DEF.length-1;
						loading_Type = 4;
						loading_NextState = 6;
						s_goToAboutDirectly=true;
						s_goToBriefingDirectly=true;
						game_SwitchState(4);
						s_game.rms_Save();
					}else{
						loading_Type = 4;
						loading_NextState = 6;
						s_goToBriefingDirectly=true;
						game_SwitchState(4);
						s_game.rms_Save();
					}
				}
				break;
				case 109:
					if(entity != null) {
						entity.m_stunCounter = 0;
						entity.m_hp = 0;
						entity.m_iNextState = -1;
						entity.switchState( 4 );
					}
					break;
				case 110:
					trDestroyWall(data[offset]);
					break;					
				case 111:
					clGenerateFallingWoodsprites((short)data[offset]);
					break;
				case 112:
					addHintData(
					0,
					Mem_GetShort(data,offset),
					Mem_GetShort(data, offset+2),
					data[offset+4],
					data[offset+5],
					data[offset+6],
					data[offset+7]
					);					
					break;
				case 113:
					cEntity.SetShootState(
					entity,
					Mem_GetShort(data,offset),
					Mem_GetShort(data, offset+2),
					Mem_GetShort(data, offset+4),
					Mem_GetShort(data, offset+6)
					);
					break;
			 }
	  return numParams; 
	}
	public static void paintCinematic(){
		
		if(!s_isCinematicRunning){
				return;
		}
		GLLib.SetColor(0);
		// These are letterbox bars 23 pixels high at the top and bottom of the 240x304 screen; 281
		// + 23 = 304.
		GLLib.FillRect(0, 0, 240, 23);
		GLLib.FillRect(0, 281, 240, 23);
		ASprite corner;
		if(s_typeLevel == 1) {
			corner = s_test2_sprites[s_test2_sprites.length - 6];
		}else{
			corner = s_test2_sprites[23];
		}
		corner.PaintAFrame(GLLib.g, 1,0,0,0, 0);
		
		if(s_isDialogStarted){
			renderDialog(s_dialogText, s_dialogPortrait, s_dialogSide);
		}
		
	}

	public static GLLibPlayer addCinematicPlayer(int uid_, int sprId_){
		for(int i = 0; i < s_cinematicPlayersUID.length; i++){
			// A uid of -1 marks a free slot. Null is returned when all slots are taken.
			if(s_cinematicPlayersUID[i] == -1){
				s_cinematicPlayersUID[i] = uid_;
				s_cinematicPlayers[i].SetSprite( s_test2_sprites[sprId_] );
				s_cinematicPlayersFlags[i] = 0;
				return s_cinematicPlayers[i];
			}
		}
		return null;
	}
	
	public static GLLibPlayer getCinematicPlayer(int uid_, int sprId_){
		for(int i = 0; i < s_cinematicPlayersUID.length; i++){
			if(s_cinematicPlayersUID[i] == uid_){
				return s_cinematicPlayers[i];
			}
		}
		return addCinematicPlayer(uid_, sprId_);
	}
	public static int getCinematicPlayerId(int uid_){
		for(int i = 0; i < s_cinematicPlayersUID.length; i++){
			if(s_cinematicPlayersUID[i] == uid_){
				return i;
			}
		}
		return -1;
	}
	public static void setCinematicPosition(int id_, int x_, int y_){
			// Positions are stored as x and y pairs at 2*id and 2*id+1, in world units.
			s_cinematicPlayersPosition[id_ * 2 + 0] = x_;
			s_cinematicPlayersPosition[id_ * 2 + 1] = y_;
	}
	
	public static void setCinematicPositionInterpolation(int id_, int nextPosX_, int nextPosY_,
		int nextPosFrameTime_, int current_frame_time_){
		// The same step rule as the camera applies, but on plain integers rather than fixed point.
		s_cinematicPlayersPosition[id_ * 2 + 0] += (nextPosX_ - (s_cinematicPlayersPosition[id_ * 2 + 0])) /
						((nextPosFrameTime_) - current_frame_time_  + 1);
		s_cinematicPlayersPosition[id_ * 2 + 1] += (nextPosY_ - s_cinematicPlayersPosition[id_ * 2 + 1]) /(nextPosFrameTime_ - current_frame_time_+ 1 );
	}
	public static void setCinematicPositionToScreen(int i){
			// World positions are converted to screen positions with the layer 3 camera.
			s_cinematicPlayers[i].SetPos(s_cinematicPlayersPosition[i * 2 + 0] -GLLibPlayer.Tileset_GetCameraX(3),
			s_cinematicPlayersPosition[i * 2 + 1]-GLLibPlayer.Tileset_GetCameraY(3));
			// Flag 0x20000000 freezes the animation. Flag 0x800000 below hides the player without
			// freeing it.
			if((s_cinematicPlayersFlags[i] & 0x20000000) == 0){
				s_cinematicPlayers[i].Update(s_game_frameDT );
			}
	
	}
	public static void interpretCinematicFlags(int id_,int flags_, boolean isRemoveOperation)
	{
		if(!isRemoveOperation){
			s_cinematicPlayersFlags[id_] |= flags_;
		}else{
			s_cinematicPlayersFlags[id_] &= ~flags_;
		}
		// Bit 0 of the flags selects transform 2; without it the transform is 0.
		if((s_cinematicPlayersFlags[id_] & 1) == 0){
			s_cinematicPlayers[id_].SetTransform(0);
		}else{		
			s_cinematicPlayers[id_].SetTransform(2);
		}							  
	}
	public static void RemoveCinematicPlayer(int uid_){
		for(int i = 0; i < s_cinematicPlayersUID.length; i++){
			if(s_cinematicPlayersUID[i] == uid_){
				s_cinematicPlayersUID[i] = -1;
				s_cinematicPlayersFlags[i] = 0;
				s_cinematicPlayers[i].Reset();
				return ;
			}
		}
	}
	public static void RenderCinematicPlayer(){
		if(s_cinematicPlayers == null) return;
		for(int i = 0; i < s_cinematicPlayers.length; i++){
			if(s_cinematicPlayersUID[i] != -1 ){
				setCinematicPositionToScreen(i);
				if((s_cinematicPlayersFlags[i] & 0x800000) == 0){
					s_cinematicPlayers[i].Render();;
				}
			}
		}
	}
	static int dialog_shake_timer=0;
	static int getNumberOfLines(ASprite font_, short[] buffer_, int height_ )
	{
		int numberOfLines = buffer_[0];
		int size = font_.GetLineHeight() * numberOfLines + font_.GetLineSpacing() * ( numberOfLines - 1 );
		// This gives how many wrapped lines fit in height_. For example, 5 lines of height 10 with
		// spacing 2 give a size of 58, so 44*5/58 = 3 lines per page.
		return GLLib.Math_Min( numberOfLines, height_ * numberOfLines / size );
	}
	static void startDialog(int text_offset_ , int portrait_ , int side_){
		s_cinematicsPause = true;
		s_isDialogStarted = true;
		repaintDialog = 2;
		s_dialogText = -1;
		// With no dialog base for the level, the text stays -1 and the previous s_dialogBuffer is
		// used for the page step.
		if(LEVEL_DIALOG_ID_START[s_currentLevel] != -1){
			s_dialogText = LEVEL_DIALOG_ID_START[s_currentLevel]  + text_offset_;
		}
	  s_dialogPortrait = portrait_;
		s_dialogSide = side_;
		ASprite font = game_sprites[ 1 ];
		if(s_dialogText != -1){
			s_dialogBuffer = font.WraptextB( GetString(s_dialogText), 172, 44 );
		}
	  s_dialogLine = 0;
	  s_dialogStep = getNumberOfLines(font, s_dialogBuffer ,44);
	  softkey_Init( 8, 5, false );
	}
	public static boolean b_isShowBox=false;

    static void renderDialog(int textId, int portraitId, int side) {
        ASprite frameSprite;
        ASprite cursorSprite;
        if (s_typeLevel == 1) {
            frameSprite = s_test2_sprites[s_test2_sprites.length - 7];
            cursorSprite = s_test2_sprites[s_test2_sprites.length - 9];
        } else {
            frameSprite = s_test2_sprites[36];
            cursorSprite = s_test2_sprites[22];
        }
        ASprite nameSprite = game_sprites[2];
        int flip = 0;
        int textAlign = 24;
        int portraitX = 0;
        int textX = 55;
        int textY = 219;
        int nameX = 203;
        int nameY = 262;
        int lineY = 272;
        // Side 1 mirrors the portrait to the right edge and moves the name and text layout to the
        // left.
        if (side == 1) {
            flip = 1;
            textAlign = 20;
            portraitX = 240;
            textX = 10;
            textY = 232;
            nameX = 38;
            nameY = 212;
            lineY = 225;
        }
        if (s_dialogText != -1) {
            // Text is rewrapped to 172 by 44 on every call while a dialog text is set.
            s_dialogBuffer = game_sprites[1].WraptextB(GetString(s_dialogText), 172, 44);
        }
        // Portrait 10 draws a centred box instead of the bottom dialog with portrait and name.
        if (portraitId == 10) {
            b_isShowBox = true;
            frameSprite.PaintFrame(g, portraitId, 120, 152, 0);
            game_sprites[1].DrawPageB(g, GetString(textId), s_dialogBuffer, 120, 152, s_dialogLine, s_dialogStep, 3);
        } else {
            b_isShowBox = false;
            frameSprite.PaintFrame(g, 13, 120, 223, 0);
            if (s_dialogPortrait != -1) {
                frameSprite.PaintFrame(g, portraitId, portraitX, 281, flip);
                nameSprite.SetCurrentPalette(1);
                nameSprite.DrawString(g, GetString(29 + portraitId), nameX, nameY, textAlign);
                nameSprite.SetCurrentPalette(0);
                SetColor(0x0CFEFC);
                // The string size must be measured before reading _text_w, which shortens the
                // divider line by the name width plus a 3-pixel gap.
                nameSprite.UpdateStringSize(GetString(29 + portraitId));
                if (side == 0) {
                    DrawLine(55, lineY, 203 - ASprite._text_w - 3, lineY);
                } else {
                    DrawLine(38 + ASprite._text_w + 3, lineY, 181, lineY);
                }
            }
            int offset = 0;
            {
                // wraps back to 100 once it drops below -100
                dialog_shake_timer -= s_game_frameDT;
                if (dialog_shake_timer < -100) {
                    dialog_shake_timer = 100;
                }
            }
            int spacing = 2;
            // The cursor blinks, shown for 5 frames out of every 10.
            if (s_game_currentFrameNB % 10 < 5) {
                if (side == 1) {
                    cursorSprite.PaintAFrame(g, 15, 0, 120, 292, 0x28);
                } else {
                    cursorSprite.PaintAFrame(g, 15, 0, 120, 292, 0x28);
                }
            }
            ASprite pageSprite = game_sprites[1];
            // With no text id the frame, portrait and cursor are still drawn.
            if (textId == -1) {
                return;
            }
            pageSprite.DrawPageB(g, GetString(textId), s_dialogBuffer, textX, textY, s_dialogLine, s_dialogStep, 0x14);
        }
    }
    public static boolean s_blendingActivated;
    public static int s_blendingLevel;

    public static void fxBlendingDefaultInit() {
        s_blendingActivated = false;
    }

    public static void fxBlendingStart(int targetPalette_) {
        s_blendingActivated = true;
        s_blendingLevel = 0;
        fxFadeStart(3);
    }

    public static void fxBlendingUpdate() {
        if (!s_blendingActivated) {
            return;
        }
        fxUpdateLevelBlending();
    }

    public static void fxInitLevelBlending(int spriteId_) {
        // A tileset is loaded only once and from sprite id plus one; a later call keeps the
        // existing palette.
        if (s_test2_tilesets[spriteId_] == null) {
            s_test2_tilesets[spriteId_] = game_LoadSprite(spriteId_ + 1, 0, false, false);
            s_test2_tilesets[spriteId_].BuildCacheImages(1, 0, -1, -1);
            s_test2_tilesets[spriteId_].SetCurrentPalette(1);
        }
    }

    public static void fxUpdateLevelBlending() {
        // Nothing is swapped until the fade-in from fxBlendingStart has finished and left state 3,
        // so the change happens behind a covered screen.
        if (s_fadingState == 3) {
            return;
        }
        s_blendingLevel = 0xFF;
        int tileSetId = cGame_getTilesetInfo(1);
        int bg_spriteTileSetId = 2;
        int pl_spriteTileSetId = -2;
        int bg1_spriteTileSetId = 14;
        for (int i = 0; i < s_test2_tilesets.length; i++) {
            if (s_test2_tilesets[i] != null && (i == bg_spriteTileSetId
                    || i == pl_spriteTileSetId
                    || i == bg1_spriteTileSetId
                    || i == tileSetId)) {
                // Each matching tileset drops its module image and cache data and is rebuilt from
                // palette 2.
                s_test2_tilesets[i].FreeModuleImage(1, -1);
                s_test2_tilesets[i].BuildCacheImages(2, 0, -1, -1);
                s_test2_tilesets[i].FreeCacheData();
                s_test2_tilesets[i].SetCurrentPalette(2);
            }
        }
        s_blendingActivated = false;
        if (s_currentLevel == 2) {
            dhSetDreamHuntState(2);
        }
        // Zeroing the frame time makes the first fade-out step start from 255 without a jump
        // caused by the rebuild time.
        s_game_frameDT = 0;
        fxFadeStart(1);
        if (tileSetId != -1) {
            GLLibPlayer.Tileset_Refresh(0);
        }
    }

    public static int s_waterfallUpdateOffset = 0;

    public static void fxPaintSideWaterfall(int x_, int y_, int w_, int h_, boolean isLeft_) {
        ASprite waterfall = s_test2_sprites[17];
        waterfall.GetFrameWidth(0x1A);
        int height = waterfall.GetFrameHeight(0x1A);
        waterfall.GetFrameHeight(8);
        GLLibPlayer.Tileset_GetCameraX(3);
        GLLibPlayer.Tileset_GetCameraY(3);
        int screenW = GetScreenWidth();
        int screenH = GetScreenHeight();
        int splash = 0;
        int zoneHeight = h_;
        int offset = 0;
        int flag = 0;
        w_ += x_;
        h_ += y_;
        int y = h_;
        // With isLeft the frame is mirrored and placed at the right edge of the area.
        if (isLeft_) {
            flag = 1;
            x_ = w_;
        }
        SetClip(0, 0, screenW, comClamp(h_, 0, screenH));
        waterfall.PaintFrame(g, 0x1A + s_waterfallUpdateOffset, x_, y_, flag);
        y_ += height;
        height = waterfall.GetFrameHeight(0x22);
        int y_start = y_, y_end = h_;
        int frame = s_waterfallUpdateOffset;
        for (y = y_; y < h_; y += height) {
            if (y + height > 0) {
                y_start = y;
                break;
            }
            if (++frame >= 4) {
                frame = 0;
            }
        }
        while ((y_end - height) > 304)
            y_end -= height;
        for (y = y_start; y < y_end; y += height) {
            waterfall.PaintFrame(g, 0x22 + frame, x_, y, flag);
            if (++frame >= 4) {
                frame = 0;
            }
        }
        SetClip(0, 0, screenW, screenH);
        waterfall.PaintFrame(g, 0x1E + s_waterfallUpdateOffset, x_, h_, flag);
    }

    public static void fxPaintWaterfall(int x_, int y_, int w_, int h_, int type_) {
        ASprite waterfall = s_test2_sprites[17];
        int width = waterfall.GetFrameWidth(0);
        int height = waterfall.GetFrameHeight(0xC);
        waterfall.GetFrameHeight(8);
        GLLibPlayer.Tileset_GetCameraX(3);
        GLLibPlayer.Tileset_GetCameraY(3);
        int screenW = GetScreenWidth();
        int screenH = GetScreenHeight();
        int splash = 0;
        int zoneHeight = h_;
        int offset = 0;
        int flag = 0;
        w_ += x_;
        h_ += y_;
        int y = h_;
        // The clip stops the body at the bottom edge; it is reset before the bottom splash, which
        // is drawn at that edge.
        SetClip(0, 0, screenW, comClamp(h_, 0, screenH));
        if (y_ < 304 && y_ + height >= 0) {
            waterfall.PaintFrame(g, 0xC + s_waterfallUpdateOffset, x_, y_, 0);
            // The right edge uses the same frame mirrored with flag 1.
            waterfall.PaintFrame(g, 0xC + s_waterfallUpdateOffset, w_, y_, 1);
            for (int x = x_ + width; x < w_ - width; x += width) {
                if (x <= 240 && x + width >= 0) {
                    waterfall.PaintFrame(g, 8 + s_waterfallUpdateOffset, x, y_, 0);
                }
            }
        }
        y_ += height;
        height = waterfall.GetFrameHeight(0);
        int y_start = y_, y_end = h_;
        int x_start = x_ + width, x_end = w_ - width;
        int initial_splash = s_waterfallUpdateOffset;
        // Rows above the screen are skipped, but the frame index still advances per row so the
        // animation stays tied to each row's position.
        for (y = y_; y < h_; y += height) {
            if (y + height > 0) {
                y_start = y;
                break;
            }
            if (++initial_splash >= 4) {
                initial_splash = 0;
            }
        }
        // Rows starting more than one row below the 304-pixel screen are dropped.
        while ((y_end - height) > 304)
            y_end -= height;
        while ((x_start + width) < 0)
            x_start += width;
        while ((x_end - width) > 240)
            x_end -= width;
        for (splash = initial_splash, y = y_start; y < y_end; splash++, y += height) {
            if (splash >= 4) {
                splash = 0;
            }
            waterfall.PaintFrame(g, 4 + splash, x_, y, 0);
            waterfall.PaintFrame(g, 4 + splash, w_, y, 1);
        }
        for (int x = x_start; x < x_end; x += width) {
            for (splash = initial_splash, y = y_start; y < y_end; y += height) {
                waterfall.PaintFrame(g, splash, x, y, 0);
                if (++splash >= 4) {
                    splash = 0;
                }
            }
        }
        SetClip(0, 0, screenW, screenH);
        if (h_ <= 304 && h_ >= 0) {
            waterfall.PaintFrame(g, 0x14 + s_waterfallUpdateOffset, x_ + width, h_, 1);
            waterfall.PaintFrame(g, 0x14 + s_waterfallUpdateOffset, w_ - width, h_, 0);
            splash = s_waterfallUpdateOffset;
            int x = x_ + width;
            while (x < w_ - width) {
                if (splash >= 4) {
                    splash = 0;
                }
                if (x <= 240 && x + width >= 0) {
                    waterfall.PaintFrame(g, 0x10 + splash, x, h_, 0);
                    splash++;
                } else {
                    // The frame advances for off-screen columns too, so visible columns keep the
                    // same frame as when fully on screen.
                    splash++;
                }
                x += width;
            }
        }
    }

    public static void updateWaterfallFx() {
        // The offset cycles 0 to 3 and selects one of four consecutive animation frames in the
        // waterfall painters.
        s_waterfallUpdateOffset = (s_waterfallUpdateOffset + 1) % 4;
    }

    public static void fxPaintWaterPool(int x_, int y_, int w_, int h_) {
        if (!comRectIntersectRect(x_, y_, w_, h_, 0, 0, GetScreenWidth(), GetScreenHeight())) {
            return;
        }
        ASprite waterpool = s_test2_sprites[19];
        int width = waterpool.GetFrameWidth(0);
        int height = waterpool.GetFrameHeight(0);
        // All pool tiles show the same frame, chosen from the global frame count.
        int frame = s_game_currentFrameNB % waterpool.GetFrames();
        SetClip(x_, y_, w_, h_);
        for (int x = x_; x < x_ + w_; x += width) {
            if (x <= 240 && x + width >= 0) {
                for (int y = y_; y < y_ + h_; y += height) {
                    if (y <= 304 && y + height >= 0) {
                        waterpool.PaintFrame(g, frame, x, y, 0);
                    }
                }
            }
        }
        SetClip(0, 0, GetScreenWidth(), GetScreenHeight());
    }

    public static int s_fxShakeAmplitude = 0;

    public static void fxSetShakeAmplitude(int amplitude_) {
        s_fxShakeAmplitude = amplitude_;
    }

    public static void fxUpdateShake() {
    }

    public static long s_fxNextTimeVibrationAllowed = 0L;
    public static int s_fadingValue;

    public static void fxSetVibration(int amplitude_) {
        if (s_fxEnableVibration && s_fxNextTimeVibrationAllowed < System.currentTimeMillis()) {
            try {
                s_display.vibrate(amplitude_);
                // Further vibration is blocked for twice the amplitude in ms, e.g. 100 gives 200
                // ms; if vibrate throws, the block time is left unchanged.
                s_fxNextTimeVibrationAllowed = System.currentTimeMillis() + (amplitude_ << 1);
            } catch (Exception ex) {
            }
        }
    }

    public static void fxFadeInit() {
        s_fadingState = 0;
        s_fadingValue = 0;
    }

    public static void fxFadeStart(int type_) {
        s_fadingState = type_;
        // States 3 and 0 start fully transparent; every other state starts opaque at 255.
        if (s_fadingState == 3 || s_fadingState == 0) {
            s_fadingValue = 0;
        } else {
            s_fadingValue = 0xFF;
        }
    }

    public static void fxFadeUpdate() {
        // A frame longer than 400 ms does not move the fade, so a stall cannot jump it straight to
        // the end.
        if (s_game_frameDT > 400) {
            return;
        }
        if (s_fadingState == 3) {
            // The fade covers 255 levels in 800 ms, e.g. a 50 ms frame adds 50 * 255 / 800 = 15.
            s_fadingValue += (s_game_frameDT * 0xFF) / 800;
            if (s_fadingValue >= 0xFF) {
                s_fadingValue = 0xFF;
                s_fadingState = 2;
            }
        }
        // When fading out reaches 0, the HUD and white mode are reset, and coming from state 0x17
        // either shows the warning or switches to 0x18, depending on the bonus entry for this
        // difficulty and level.
        if (s_fadingState == 1) {
            s_fadingValue -= (s_game_frameDT * 0xFF) / 800;
            if (s_fadingValue <= 0) {
                if (s_game_player.testFlag(15)) {
                    s_game_player.unsetFlag(15);
                }
                s_fadingValue = 0;
                s_fadingState = 0;
                s_hudHide = false;
                b_fxFade_white = false;
                if (game_iLastState == 0x17) {
                    s_hudHide = true;
                    if (s_Level_bonus_Array[s_Difficulty][s_currentLevel] != 0) {
                        s_needDrawWarning = true;
                        s_needWaitScroll = true;
                    } else {
                        game_SwitchState(0x18);
                    }
                }
            }
        }
    }
    static int s_dhTimer;
    static int s_dhFrame;
    public static int s_dhState;
    public static int s_dhEffects;

    public static void fxFadePaint() {
        if (s_fadingState == 0) {
            return;
        }
        if (b_fxFade_white) {
            if (s_fadingState == 1 || s_fadingState == 3) {
                // The fade value goes in the top byte as alpha over white or black; the rectangle
                // is the full 240 by 304 screen.
                AlphaRect_SetColor(0xFFFFFF + (s_fadingValue << 24));
                AlphaRect_Draw(g, 0, 0, 0xF0, 0x130);
            } else {
                SetColor(0xFFFFFF);
                FillRect(0, 0, 0xF0, 0x130);
            }
            return;
        }
        if (s_fadingState == 1 || s_fadingState == 3) {
            AlphaRect_SetColor(s_fadingValue << 24);
            AlphaRect_Draw(g, 0, 0, 0xF0, 0x130);
        } else {
            SetColor(0);
            FillRect(0, 0, 0xF0, 0x130);
        }
    }

    static void dhResetDreamHunt() {
        dhSetDreamHuntState(0);
    }

    static void dhInitDreamHunt() {
        s_dhTimer = 0;
        s_dhFrame = 0;
        dhSetDreamHuntState(1);
    }

    static void dhSetDreamHuntState(int state_) {
        s_dhState = state_;
        // States other than 0, 1 and 2 set the state but keep the previous effect mask.
        switch (state_) {
            case 0:
                s_dhEffects = 0;
                break;
            case 1:
                s_dhEffects = 0x1E;
                break;
            case 2:
                s_dhEffects = 0x6A;
                break;
        }
    }

    static boolean dhIsEffectRequired(int effect_) {
        // True when any bit of the given mask is set in the current effects.
        return (s_dhEffects & effect_) != 0;
    }

    public static final byte[] LEVEL_SWING_LAYER = { -1, -1, 2, -1, 3, 4, -1, 5 };
    public static int s_swGridWidth;
    public static int s_swGridHeight;
    public static int s_swNumberOfSwings;
    static int s_swTimer;
    static int s_swFrame;
    static byte[] s_detailFrontMasks;
    static int s_numberOfWoodspritesBeforeRain;
    static short[] s_clCollectibles;
    static int s_clGridWidth;
    static int s_clGridHeight;
    static short[] s_clGrid;
    static int s_clTimer;

	static int s_nbCollectiblesMax = 0;
    static int s_hudOldPlayerHP;
    static GLLibPlayer m_hudAnimationPlayer;
    static boolean s_hudHidePower;

    public static void swLoad() {
        Pack_Open("/11");
        if (LEVEL_SWING_LAYER[s_currentLevel] != -1) {
            byte[] bs = Pack_ReadData(LEVEL_SWING_LAYER[s_currentLevel]);
            // Each swing takes 14 shorts in memory but 12 bytes in the pack, e.g. 3 records make
            // 36 bytes and 42 shorts; trailing bytes short of a full record are dropped by the
            // division.
            s_swSwings = new short[(bs.length / 12) * 14];
            int layerWidth = GLLibPlayer.Tileset_GetLayerWidth(3);
            int layerHeight = GLLibPlayer.Tileset_GetLayerHeight(3);
            // Grid cells are 512 units square and one extra cell covers the remainder, e.g. a
            // layer width of 1000 gives 2 columns.
            s_swGridWidth = (layerWidth / 512) + 1;
            s_swGridHeight = (layerHeight / 512) + 1;
            s_swGrid = spCreateGrid(s_swGridWidth, s_swGridHeight, 512, 512);
            int swingIndex = 0;
            int dataOffset = 0;
            while (swingIndex < s_swSwings.length) {
                // Slots 3 and 4 hold the anchor point from the first two shorts of the record;
                // slots 0 to 2 are not written by this loop.
                s_swSwings[swingIndex + 3] = Mem_GetShort(bs, dataOffset + 0);
                s_swSwings[swingIndex + 4] = Mem_GetShort(bs, dataOffset + 2);
                // the rope length is needed for the initial end point below
                s_swSwings[swingIndex + 13] = Mem_GetShort(bs, dataOffset + 10);
                // The end point starts at the same base angle 64 that swUpdate swings around, so
                // the first frame matches the loaded position; the short cast wraps if the sum
                // leaves the short range.
                s_swSwings[swingIndex + 5] =
                        (short)(s_swSwings[swingIndex + 3]
                                + Math_FixedPointToInt(Math_Cos(64) * s_swSwings[swingIndex + 13]));
                s_swSwings[swingIndex + 6] =
                        (short)(s_swSwings[swingIndex + 4]
                                + Math_FixedPointToInt(Math_Sin(64) * s_swSwings[swingIndex + 13]));
                // Bytes 4 to 9 are copied as signed values into slots 7 to 12; swUpdate reads slot
                // 8 as direction, 9 as phase, 10 as amplitude and 11 as speed.
                s_swSwings[swingIndex + 7] = (short) bs[dataOffset + 4];
                s_swSwings[swingIndex + 8] = (short) bs[dataOffset + 5];
                s_swSwings[swingIndex + 9] = (short) bs[dataOffset + 6];
                s_swSwings[swingIndex + 10] = (short) bs[dataOffset + 7];
                s_swSwings[swingIndex + 11] = (short) bs[dataOffset + 8];
                s_swSwings[swingIndex + 12] = (short) bs[dataOffset + 9];
                // A swing is filed only in the cell holding its anchor, so it is found only by
                // queries whose point lands in that cell.
                spInsertData(s_swGrid, s_swSwings, swingIndex,
                        spGetCell(s_swGrid, s_swSwings[swingIndex + 3], s_swSwings[swingIndex + 4]));
                swingIndex += 14;
                dataOffset += 12;
            }

            {
                Object released = null;
            }

            s_swTimer = 0;
            s_swFrame = 0;
        }

        Pack_Close();
    }

    public static void swFree() {
        s_swSwings = null;
        spDeleteGrid(s_swGrid);
        s_swGrid = null;
    }

    public static void swGetSwings(int x_, int y_) {
        s_swNumberOfSwings = spGetDatas(s_swGrid, x_, y_, x_, y_, s_swSwings);
    }

    public static void swUpdate() {
        if (s_swSwings == null) {
            return;
        }
        GLLibPlayer.Tileset_GetCameraX(3);
        GLLibPlayer.Tileset_GetCameraY(3);
        // Only swings filed in the player's cell are animated; swings in other cells keep their
        // last end point.
        swGetSwings(Math_FixedPointToInt(s_game_player.m_x), Math_FixedPointToInt(s_game_player.m_y));
        s_swTimer += s_game_frameDT;
        // The frame advances at most once per call and keeps the surplus, so a long frame catches
        // up over the following calls.
        if (s_swTimer > 60) {
            s_swFrame++;
            s_swTimer -= 60;
        }
        for (int i = 0; i < s_swNumberOfSwings; i++) {
            int swing = s_spDatas[i];
            int currentAngle = 64;
            // Offset from the base angle is amplitude times the cosine of phase plus frame times
            // speed; slot 8 equal to 0 adds it, any other value subtracts it.
            int step =
                    Math_FixedPointToInt(
                            s_swSwings[swing + 10]
                                    * Math_Cos(
                                            s_swSwings[swing + 9]
                                                    + s_swFrame * s_swSwings[swing + 11]));
            if (s_swSwings[swing + 8] == 0) {
                currentAngle += step;
            } else {
                currentAngle -= step;
            }
            s_swSwings[swing + 5] =
                    (short)(s_swSwings[swing + 3]
                            + Math_FixedPointToInt(Math_Cos(currentAngle) * s_swSwings[swing + 13]));
            s_swSwings[swing + 6] =
                    (short)(s_swSwings[swing + 4]
                            + Math_FixedPointToInt(Math_Sin(currentAngle) * s_swSwings[swing + 13]));
        }
    }

    public static void swCollisionLoop() {
        if (s_swSwings == null) {
            return;
        }
        int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
        int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
        // The query point is the screen centre, half of the 240 by 304 screen past the camera.
        swGetSwings(cameraX + 120, cameraY + 152);
        // The player's frame rectangle is refreshed first so every swing tests against the current
        // position.
        cEntity.updateFrameRect(s_game_player);
        for (int i = 0; i < s_swNumberOfSwings; i++) {
            // Handling stops at the first swing that reports true, so later swings in the list are
            // not handled this frame.
            if (swHandleSwing(s_spDatas[i])) {
                return;
            }
        }
    }
    
    
    // swings
    public static boolean swHandleSwing(int swing_){
        final ASprite swing_spr = s_test2_sprites[30];
        // This fills the shared cEntity.s_rect with the swing sprite's frame rect at its anchor.
        // Swing fields: +3,+4 line start, +5,+6 anchor, +7 anim.
        swing_spr.GetAFrameRect(cEntity.s_rect, s_swSwings[swing_ + 7], 0, s_swSwings[swing_ + 5], s_swSwings[swing_ + 6], 0);
        // when hitting a swing
        if(s_game_player.m_iCurrentState == 34){
            return false;
        }
        if(comRectIntersectRect(s_game_player.m_rX0, s_game_player.m_rY0, s_game_player.m_rX1 - s_game_player.m_rX0, s_game_player.m_rY1 - s_game_player.m_rY0, cEntity.s_rect[0], cEntity.s_rect[1], cEntity.s_rect[2] - cEntity.s_rect[0], cEntity.s_rect[3] - cEntity.s_rect[1]) 
            && Math_FixedPointToInt(s_game_player.m_prevY) <= s_swSwings[swing_ + 6]
            && (
                    s_game_player.m_iCurrentState == 11
                || s_game_player.m_iCurrentState == 5
                || s_game_player.m_iCurrentState == 0
                || s_game_player.m_iCurrentState == 10
                || s_game_player.m_iCurrentState == 7
                || s_game_player.m_iCurrentState == 9
                || s_game_player.m_iCurrentState == 17
                || s_game_player.m_iCurrentState == 18
                || s_game_player.m_iCurrentState == 4
                || s_game_player.m_iCurrentState == 3
                || s_game_player.m_iCurrentState == 2)){
            // The old node x is remembered only when the player was not already on a swing.
            if (s_game_player.m_node == -1) {
                cEntity.s_oldNodeX = s_swSwings[swing_ + 5];
            }
            s_game_player.setFlag(1);
            s_game_player.setFlag(14);
            s_game_player.m_node = swing_;
            // This snaps the player to one pixel below the anchor point.
            s_game_player.m_y = Math_IntToFixedPoint(s_swSwings[swing_ + 6] + 1);
            return true;
        }
        return false;
    }
    
    public static void swRender(){
        if(s_swSwings == null){
            return;
        }
        final ASprite swing_spr = s_test2_sprites[30];
        final int tsCamX = GLLibPlayer.Tileset_GetCameraX(3);
        final int tsCamY = GLLibPlayer.Tileset_GetCameraY(3);
        
        // This must run before the loop, which reads s_spDatas and s_swNumberOfSwings.
        swGetSwings(Math_FixedPointToInt(s_game_player.m_x), Math_FixedPointToInt(s_game_player.m_y));
        
        // draw swing
        for (int i = 0; i < s_swNumberOfSwings; i++) {
            int swing = s_spDatas[i];
            
            // draw line
            rpRenderLineCore(0, s_swSwings[swing + 3] - tsCamX, s_swSwings[swing + 4] - tsCamY, s_swSwings[swing + 5] - tsCamX, s_swSwings[swing + 6] - tsCamY);
            
            // draw sprite
            swing_spr.PaintAFrame(g, s_swSwings[swing + 7], 0, s_swSwings[swing + 5] - tsCamX, s_swSwings[swing + 6] - tsCamY, 0);
        }
    }
    
    static void swResetSwings(){
        if(s_swSwings == null){
            return;
        }
        s_swTimer = 0;
        s_swFrame = 0;
    }
    
    // detail front
    public static void initFrontProperties(){
        
        // set val
        s_detailFrontMasks  = null;
    }
    
    public static void loadFrontProperties(int idx_){
        
        s_detailFrontMasks = Pack_ReadData(idx_);
    }
    
    public static void freeFrontProperties(){
        initFrontProperties();
    }
    
    public static int getTileProperty(int tileIndex){
        if(tileIndex == 0xFFFF){
            return -1;
        }
        // get property
        return s_detailFrontMasks[tileIndex / 2] >> ((1 - (tileIndex & 1)) * 4) & 0x0F;
    }
    
    public static void detailFrontTileHandling(){
        if(s_detailFrontMasks == null){
            return;
        }
        // The frame rect must be current before it is converted to tile bounds below.
        cEntity.updateFrameRect(s_game_player);
        
        final int w = GLLibPlayer.Tileset_GetLayerTileCountWidth(3) - 1;
        final int h = GLLibPlayer.Tileset_GetLayerTileCountHeight(3) - 1;
        
        int tCy1 = comClamp((s_game_player.m_rY0) / 16, 0, h);
        int tCy2 = comClamp((s_game_player.m_rY1 + 16) / 16, 0, h);
        
        int tCx1 = comClamp((s_game_player.m_rX0) / 16, 0, w);
        // The +16 with the exclusive loop includes the tile under the right edge. For example, x
        // from 40 to 70 visits tiles 2, 3 and 4.
        int tCx2 = comClamp((s_game_player.m_rX1 + 16) / 16, 0, w);

        for (int tx = tCx1; tx < tCx2; tx++) {
            for (int ty = tCy1; ty < tCy2; ty++) {
                final int tile = GLLibPlayer.Tileset_GetTile(4, tx, ty);
                final int property = getTileProperty(tile);
                // check property
                int emitter;
                switch (property) {
                    case 9:
                        // every two frames
                        if ((s_game_currentFrameNB & 1) == 0) {
                            // check player is moving
                            if ((s_game_player.m_vx == 0) && (s_game_player.m_vy == 0) && (s_game_player.m_iCurrentState != 19)) {
                                continue;
                            }
                            
                            // check against random
                            final int rnd = Math_Rand(0, 100);
                            if (rnd <= 50) {
                                // particles from the tile center
                                emitter = createEmitter(tx * 16 + 8, ty * 16 + 8);
                                setEmitterAsset(emitter, 10, 64);
                                setEmitterAsset(emitter, 11, 8);
                                setEmitterAsset(emitter, 12, 30);
                                setEmitterAsset(emitter, 13, 15);
                                setEmitterAsset(emitter, 14, 16);
                                setEmitterAsset(emitter, 7, 1);
                                setEmitterAsset(emitter, 19, 1);
                                setEmitterAsset(emitter, 18, 1);
                                // This picks asset 7 or 8 for about half of the spawns each.
                                setEmitterAsset(emitter, 3, (rnd <= 25 ? 7 : 8));
                                
                                // emit
                                startEmitter(emitter);
                            }
                        }
                        break;
                }
            }
        }
    }
    
    // collectibles
    static void clInit(){
        clGenerateFallingWoodsprites(0);
        
        // allocate grid
        final int width = GLLibPlayer.Tileset_GetLayerWidth(3);
        final int height = GLLibPlayer.Tileset_GetLayerHeight(3);
        // Each grid cell is one 240x304 screen. The +1 covers a remainder, so a 1000 px wide layer
        // gives 5 columns.
        s_clGridWidth = (width / 240) + 1;
        s_clGridHeight = (height / 304) + 1;
        s_clGrid = spCreateGrid(s_clGridWidth, s_clGridHeight, 240, 304);
        
        // allocate
        s_clCollectibles = new short [13 * 256];
        
        // reset
        comMemSetShort(s_clCollectibles, 0, -1, s_clCollectibles.length);
        
        // reset timer
        s_clTimer = 0;
    }
    
    static void clFree(){
        // release memory
        s_clCollectibles = null;
        spDeleteGrid(s_clGrid);
        s_clGrid = null;
    }
    
    static void clReset(){
        for (int i = 0; i < s_clCollectibles.length; i += 13) {
            // Only type-0 entries whose frame is -1 get their frame restored to 0.
            if (s_clCollectibles[i + 7] == -1 && s_clCollectibles[i + 3] == 0) {
                s_clCollectibles[i + 7] = 0;
            }
        }
    }
    
    static boolean clHaveBeenLoaded(){
        for (int i = 0; i < s_clCollectibles.length; i += 13) {
            // Type 0 marks entries added from level data through the buffer form of clAdd.
            if (s_clCollectibles[i + 3] == 0) {
                return true;
            }
        }
        return false;
    }
    
    static int clAdd(byte buffer [], int offset, int offset_y){
        // Buffer record: +1 x, +3 y, +5 anim, where 0 means random. Only explicit anims 3 to 6 map
        // to an effect. Any other anim leaves the effect at -1, which clApplyEffect counts as a
        // woodsprite.
        int anim = buffer[offset + 5] == 0 ? Math_Rand(0, 3) : buffer [offset + 5];
        int action = -1;
        
        switch (anim) {
            case 3: 
                action = 1;
                break;

            case 4: 
                action = 0;
                break;

            case 5: 
                action = 2;
                break;

            case 6: 
                action = 3;
                break;
        }
        
        
        // This counts every record read, even if the add below finds no free slot.
        s_nbCollectiblesMax++;
        if(s_typeLevel == 1){
            // Type-1 levels take the second-to-last sprite, and other levels take sprite 10.
            clAdd(0, Mem_GetShort(buffer, offset + 1), Mem_GetShort(buffer, offset + 3) + offset_y, s_test2_sprites.length - 2, (buffer [offset + 5] == 0 ? Math_Rand(0, 3) : buffer [offset + 5]), action);
        }
        else{
            clAdd(0, Mem_GetShort(buffer, offset + 1), Mem_GetShort(buffer, offset + 3) + offset_y, 10, (buffer [offset + 5] == 0 ? Math_Rand(0, 3) : buffer [offset + 5]), action);
        }
        // bytes read from the buffer
        return 6;
    }
    
    static int clAdd(int type, int x, int y, int sprite, int anim, int effect){
        for (int index = 0; index < s_clCollectibles.length; index += 13) {
            // A slot is taken only when its frame is -1 and its type is not 0. clInit fills every
            // field with -1, so fresh slots qualify. Type-0 slots with frame -1 are skipped here
            // and left for clReset to restore.
            if (s_clCollectibles[index + 7] != -1 || s_clCollectibles[index + 3] == 0) {
                continue;
            }

            // set datas
            s_clCollectibles[index + 3]     = (short)type;
            // Record of 13 shorts: +3 type, +4 x, +5 y, +6 anim, +7 frame, +8 sprite, +9 effect,
            // +10 timer, +11 total time, +12 fall speed. Offsets 0 to 2 are never written in this
            // file.
            s_clCollectibles[index + 4]     = (short)x;
            s_clCollectibles[index + 5]     = (short)y;
            s_clCollectibles[index + 6]     = (short)anim;
            s_clCollectibles[index + 7]     = 0;
            s_clCollectibles[index + 8]     = (short)sprite;
            s_clCollectibles[index + 9]     = (short)effect;
            s_clCollectibles[index + 10]    = -1; // (timer, -1 mean we dont have to go to player)
            // Type 2 is a falling rain woodsprite, and it flies to the player more slowly.
            if(type == 2){
                s_clCollectibles[index + 11]    = 3000;
            }
            else {
                s_clCollectibles[index + 11]    = 1200; // (total time)
            }
            // The fall speed is in pixels per second. For example, at 60 px/s and a 50 ms frame
            // the item moves 3 px.
            s_clCollectibles[index + 12]    = (short)Math_Rand(40, 80); // (falling speed)

            // add in grid
            spInsertData(s_clGrid, s_clCollectibles, index, spGetCell(s_clGrid, s_clCollectibles[index + 4], s_clCollectibles[index + 5]));

            return index;
        }

        Assert(false, "Out of memory!");
        return -1;
    }
    
    static void clApplyEffect(int collectible){
        if(s_typeLevel == 1){
            switch (s_clCollectibles[collectible + 9]) {
                case 2 : 
                case -1 : 
                    s_hudCollectiblesTimer = 2500;
                    s_nbCollectibles++;
                    s_totalNumberOfWoodsprites++;
                    break;

                case 1: 
                    startSound(1, 1, false, 15);
                    cEntity.s_weapon++;
                    // Weapon level and lives are both capped at 3.
                    if (cEntity.s_weapon > 3) {
                        cEntity.s_weapon = 3;
                    }
                    break;

                case 0: 
                    startSound(1, 1, false, 15);
                    cEntity.s_player_lives++;
                    if (cEntity.s_player_lives > 3) {
                        cEntity.s_player_lives = 3;
                    }
                    break;
            }
        }
        else{
            switch (s_clCollectibles[collectible + 9]) {
                case -1 : 
                    s_hudCollectiblesTimer = 2500;
                    s_nbCollectibles++;
                    s_totalNumberOfWoodsprites++;
                    if(s_clCollectibles[collectible+3] != 2){
                        startSound(1, 1, false, 15);
                    }
                    break;

                case 2: 
                    s_game_player.m_hp++;
                    if (s_game_player.m_hp > s_game_player.m_hpMax) {
                        s_game_player.m_hp = s_game_player.m_hpMax;
                    }
                    // -1 marks the cached HUD HP as stale after an HP change.
                    s_hudOldPlayerHP = -1;
                    startSound(1, 1, false, 5);
                    break;

                case 3: 
                    s_game_player.m_hp = s_game_player.m_hpMax;
                    s_hudOldPlayerHP = -1;
                    startSound(1, 1, false, 5);
                    break;
            }
        }
    }
    
    static void clGoToPlayer(int collectible){
        int x1 = 0;
        int y1 = 0;
        int x2, y2;
        
        final int radius = 32;
        x2 = 0;
        y2 = -radius;
        
        int x3 = Math_FixedPointToInt(s_game_player.m_x) - s_clCollectibles[collectible + 4];
        // This aims at the player's upper body by subtracting two thirds of the collision box
        // height. In type-1 levels it is recomputed below without that offset.
        int y3 = Math_FixedPointToInt(s_game_player.m_y) - s_clCollectibles[collectible + 5] - (2 * (s_game_player.m_rY1 - s_game_player.m_rY0) / 3);
        
        if(s_typeLevel == 1){
            final int ts_cx = GLLibPlayer.Tileset_GetCameraX(3);
            final int ts_cy = GLLibPlayer.Tileset_GetCameraY(3);
            // In type-1 levels the player position is camera-relative, so the camera offset is
            // added to compare it with the collectible's layer coordinates.
            x3 = Math_FixedPointToInt(s_game_player.m_x) - s_clCollectibles[collectible + 4] + ts_cx;
            y3 = Math_FixedPointToInt(s_game_player.m_y) - s_clCollectibles[collectible + 5] + ts_cy;
        }
        
        // Progress along the curve is a fixed-point fraction, elapsed over total time. For
        // example, 600 of 1200 gives half of Math_IntToFixedPoint(1). The total is set to 1200 or
        // 3000 in clAdd, so it is never zero.
        final int t = Math_IntToFixedPoint(1) * s_clCollectibles[collectible + 10] / s_clCollectibles[collectible + 11];
        
        // calculate bezier
        Math_Bezier2D(x1, y1, x2, y2, x3, y3, t);
        
        // move item along curve function
        s_clCollectibles[collectible + 4] += s_math_bezierX;
        s_clCollectibles[collectible + 5] += s_math_bezierY;
        
        // add frame
        s_clCollectibles[collectible + 10] += s_game_frameDT;
        
        // check if it reached the player
        if (s_clCollectibles[collectible + 10] >= s_clCollectibles[collectible + 11]) {
            s_clCollectibles[collectible + 7]   = -1;
            s_clCollectibles[collectible + 10]  = -1;
            
            // remove from grid
            spRemoveData(s_clGrid, s_clCollectibles, collectible);
            
            // spawn emitter...
            int emitter = createEmitter(s_clCollectibles[collectible + 4], s_clCollectibles[collectible + 5]);
            setEmitterAsset(emitter, 14, 16);
            setEmitterAsset(emitter, 3, 3);
            setEmitterAsset(emitter, 7, 10);
            setEmitterAsset(emitter, 18, 8);
            setEmitterAsset(emitter, 19, 10);
            setEmitterAsset(emitter, 11, 256);
            setEmitterAsset(emitter, 12, 40);
            setEmitterAsset(emitter, 13, 2);
            setEmitterAsset(emitter, 15, 300);

            startEmitter(emitter);
            
            // add effect
            clApplyEffect(collectible);
            
            // remove
            s_clCollectibles[collectible + 3] = -1;
        }
    }
    
    static void clUpdate(){
        // collectibles on screen or at the player position
        final int nb = s_typeLevel == 1 ? spGetDatas(s_clGrid, GLLibPlayer.Tileset_GetCameraX(3), GLLibPlayer.Tileset_GetCameraY(3), GLLibPlayer.Tileset_GetCameraX(3) + 240, GLLibPlayer.Tileset_GetCameraY(3) + 304, s_clCollectibles) : spGetDatas(s_clGrid, Math_FixedPointToInt(s_game_player.m_x), Math_FixedPointToInt(s_game_player.m_y), Math_FixedPointToInt(s_game_player.m_x), Math_FixedPointToInt(s_game_player.m_y), s_clCollectibles);
        
        // update
        for (int i = 0; i < nb; i++) {
            // s_spDatas is filled by the spGetDatas call above. swRender also refills it, so it is
            // read right after its own query.
            final int collectible = s_spDatas[i];

            // update time
            s_clCollectibles[collectible + 7]++;
            
            // reset ?
            if (s_clCollectibles[collectible + 7] >= s_test2_sprites[s_clCollectibles[collectible + 8]].GetAFrames(s_clCollectibles[collectible + 6])) {
                s_clCollectibles[collectible + 7] = 0;
            }
            
            // check user have collected item
            if (s_clCollectibles[collectible + 10] >= 0) {
                clGoToPlayer(collectible);
                continue;
            }
            
            // check
            if(s_clCollectibles[collectible+3] == 2){
                // add
                s_clCollectibles[collectible+5] += (s_clCollectibles[collectible+12] * s_game_frameDT / 1000);
                // change status
                if(s_clCollectibles[collectible+5] >= Math_FixedPointToInt(s_game_player.m_y) - 96){
                    // Starting from -1, adding the frame time makes the timer 0 or more, so the
                    // item begins flying next frame.
                    s_clCollectibles[collectible+10] += s_game_frameDT;
                }
            }
            
            // check near player
            int tc = 0;
            
            if (s_typeLevel == 1) {
                final int ts_cx = GLLibPlayer.Tileset_GetCameraX(3);
                final int ts_cy = GLLibPlayer.Tileset_GetCameraY(3);
                
                // In level 6, when the camera is at the top, items scroll down with the level in
                // fixed point. They are dropped once they pass the 304 px screen height.
                if(ts_cy == 0 && s_currentLevel == 6){
                    s_clCollectibles[collectible + 5] += Math_FixedPointToInt(s_scrollingSpeed * s_game_frameDT / 1000);
                    if(s_clCollectibles[collectible + 5] > 304){
                        s_clCollectibles[collectible + 7]   = -1;
                        s_clCollectibles[collectible + 10]  = -1;
                        // remove from grid
                        spRemoveData(s_clGrid, s_clCollectibles, collectible);
                        s_clCollectibles[collectible + 3] = -1;
                        continue;
                    }
                }
                else if (s_clCollectibles[collectible + 5] - ts_cy > 304) {
                    s_clCollectibles[collectible + 7]   = -1;
                    s_clCollectibles[collectible + 10]  = -1;
                    // remove from grid
                    spRemoveData(s_clGrid, s_clCollectibles, collectible);
                    s_clCollectibles[collectible + 3] = -1;
                    continue;
                }
                tc = comFastNorm(s_clCollectibles[collectible + 4] - (Math_FixedPointToInt(s_game_player.m_x) + ts_cx), s_clCollectibles[collectible + 5] - (s_game_player.m_rY0 + s_game_player.m_rY1) / 2 - ts_cy);
            } else {
            	
                tc = comFastNorm(s_clCollectibles[collectible + 4] - (Math_FixedPointToInt(s_game_player.m_x)), s_clCollectibles[collectible + 5] - (s_game_player.m_rY0 + s_game_player.m_rY1) / 2);
            }
            // This is the pickup radius in pixels, measured to the centre of the player's box.
            if (tc <= 48) {
                // go to
                s_clCollectibles[collectible + 10] = 0;
            }
        }
        
        // This fires once the woodsprites collected since the rain began reach the rain amount.
        // For example, 5 before the rain and an amount of 4 fires at 9. Zeroing the amount keeps
        // it from firing again.
        if (s_numberOfWoodspritesDuringRain > 0 && s_nbCollectibles - s_numberOfWoodspritesBeforeRain >= s_numberOfWoodspritesDuringRain) {
                    s_game_player.m_animationPlayer.SetAnim(0, -1);
                    fxFadeStart(1);
                    s_numberOfWoodspritesDuringRain = 0;
        }
    }
    
    static void clPaint(){
        final int nb = s_typeLevel == 1 ?  spGetDatas(s_clGrid, GLLibPlayer.Tileset_GetCameraX(3), GLLibPlayer.Tileset_GetCameraY(3), GLLibPlayer.Tileset_GetCameraX(3), GLLibPlayer.Tileset_GetCameraY(3), s_clCollectibles) : spGetDatas(s_clGrid, Math_FixedPointToInt(s_game_player.m_x), Math_FixedPointToInt(s_game_player.m_y), Math_FixedPointToInt(s_game_player.m_x), Math_FixedPointToInt(s_game_player.m_y), s_clCollectibles);
        // update
        final int ts_cx = GLLibPlayer.Tileset_GetCameraX(3);
        final int ts_cy = GLLibPlayer.Tileset_GetCameraY(3);
        
        for (int i = 0; i < nb; i++) {
            // get index
            final int collectible = s_spDatas[i];
            
            // get sprite
            final ASprite spr = s_test2_sprites[s_clCollectibles[collectible + 8]];

            // get anim, frame
            final int aframe = s_clCollectibles[collectible + 7];
            final int anim = s_clCollectibles[collectible + 6];
            
             // render
            spr.PaintAFrame(g, anim, aframe, s_clCollectibles[collectible + 4] - ts_cx, s_clCollectibles[collectible + 5] - ts_cy, 0);

        }
    }
    // generate woodsprite with rain effect
    static void clGenerateFallingWoodsprites(int amount_){
        // Zero spawns nothing and also avoids dividing by zero in the spacing.
        if(amount_ == 0){
            return;
        }
        s_numberOfWoodspritesDuringRain         = amount_;
        
        
        // generate amount of woodsprite
        int x = GLLibPlayer.Tileset_GetCameraX(3);
        // This spawns just above the camera's top edge, and the random offset below staggers
        // heights by up to 32 px more.
        int y = -16 + GLLibPlayer.Tileset_GetCameraY(3);

        // Items are spread across the 240 px screen width. For example, 4 items are placed 60 px
        // apart.
        final int spacing = 240 / amount_;
        
        for (int i = 0; i < amount_; i++) {
            final int collectible = clAdd(2, x, y - Math_Rand(0, 32), 10, Math_Rand(0, 3), -1);
            x += spacing;
            if (collectible == -1) {
                break;
            }
        }
        
        // start raining anim
        s_game_player.m_animationPlayer.SetAnim(172, -1);
        
        s_game_player.setFlag(15);
        
        // store number of woodsprites
        s_numberOfWoodspritesBeforeRain         = s_nbCollectibles;
        
        // hide
        s_hudHide = true;
        
        // play rain asset
        startSound(0, 23, false, 0);
    }
    
    static int s_soldierDeadCount = 0;
    static void initHud(){
        s_hudOldPlayerHP = -1;
        s_soldierDeadCount = 0;
        s_boomcount = 3;
        if(s_typeLevel != 1){
            m_hudAnimationPlayer = new GLLibPlayer(s_test2_sprites[32], 0, 0);
        }
        else{
        	// Type-1 levels use the third-to-last sprite for the HUD, and other levels use sprite
        	// 32.
        	m_hudAnimationPlayer = new GLLibPlayer(s_test2_sprites[s_test2_sprites.length-3], 0, 0);
        }
        
    }
    
    static void releaseHud(){
        m_hudAnimationPlayer = null;
    }

// Collectibles
    static void paintCollectiblesHud( ASprite pSprite_ )
    {
        ASprite pSprite = null;
        if ( s_hudCollectiblesTimer > 0 )
        {
            // Collectibles score
            int iDX = 0;

            // During the last 500 units of the timer, iDX slides from 0 towards -500 so the score
            // moves off screen.
            if (s_hudCollectiblesTimer < 500){
                iDX = -(500 - s_hudCollectiblesTimer);
            }

            // The timer can go below zero. The check above then stops all drawing on later frames.
            s_hudCollectiblesTimer -= s_game_frameDT;

            // Display
            if (s_typeLevel != 1)
            {
                pSprite = s_test2_sprites[10];
            }else
            {
                pSprite = s_test2_sprites[s_test2_sprites.length - 2];
            }

            // Marker positions come from the caller's HUD sprite, not from the icon sprite chosen
            // above.
            int aMarkers[] = pSprite_.GetFrameMarkers( 9 );
            if( aMarkers != null )
            {
                String sText = "x" + s_nbCollectibles;

                if (s_hudCollectiblesTimer < 500){
                    game_sprites[2].UpdateStringSize(sText);

                    // This needs _text_w from the UpdateStringSize call just above. It scales the
                    // slide from 0..-500 to the icon-plus-text width: at timer 250, iDX = -250
                    // becomes half of that width.
                    iDX = (iDX * (aMarkers[2] + ASprite._text_w)) / 500;
                }

                pSprite.PaintAFrame(g, 0,  (s_game_currentFrameNB/2) % pSprite.GetAFrames ( 0 ), iDX + aMarkers[0], aMarkers[1], 0 );

                game_sprites[2].SetCurrentPalette ( 0 );
                game_sprites[2].DrawString( g, sText, iDX + aMarkers[2], aMarkers[3], 6 );
            }
        }
    }

// Paint the HUD ( hit points, soldier count, collectibles )
    static void paintHud()
    {
        if (s_hudHide){
            return;
        }

        // HP
        int iX = 0;
        int iY = 0;
        int iHP = s_game_player.m_hp;
        int iMaxHP = s_game_player.m_hpMax;

        int iNumberOfPalettes = 8;

        ASprite pSprite = null;

// The HUD sprite and the HP source depend on the level type
        if (s_typeLevel != 1)
        {
            pSprite = s_test2_sprites[32];
        }
        else
        {
            // Level type 1 takes its HUD sprites counted from the end of s_test2_sprites.
            pSprite = s_test2_sprites[s_test2_sprites.length - 3];

            // Count lives
            iMaxHP = 3;
            iNumberOfPalettes = 8;
            iHP = s_game_player.s_player_lives;
        }

        // Soldier kill counter
        if (s_currentLevel == 2 && s_ActiveBOW)
        {
            pSprite.PaintFrame(g, 16, 0, 0,0);
            int aMarkers[] = pSprite.GetFrameMarkers(16);
            String sText = "x" + Integer.toString(cGame.s_soldierDeadCount);
            game_sprites[2].SetCurrentPalette ( 0 );
            game_sprites[2].DrawString( g, sText, aMarkers[0], aMarkers[1], 6 );
        }

        int[] aMarkers = pSprite.GetFrameMarkers( 0 );
        if( aMarkers != null )
        {
            if (s_typeLevel != 1)
            {
                if( iMaxHP == iHP )
                {
                    pSprite.SetCurrentPalette( 0 );
                }
                else
                {
                    // Fewer hit points choose a higher palette, clamped to the last one. For
                    // example, iHP 5 gives palette 3.
                    int iPalette = iNumberOfPalettes - iHP;
                    if( iPalette >= pSprite.GetNumPalettes() )
                        iPalette = pSprite.GetNumPalettes()-1;
                    pSprite.SetCurrentPalette( iPalette );
                }
            }

            // i >> 1 is the heart index, so at most iHP full hearts are drawn and never more than
            // the marker pairs.
            for( int i = 0; i < aMarkers.length && (i>>1) < iHP; i += 2 )
            {
                // Render
                pSprite.PaintAFrame( g, 0, 0, aMarkers[i + 0], aMarkers[i + 1], 0 );
            }
            if( iMaxHP != iHP )
            {
                // Records the slot of the first missing heart for the HP change animation. Frame 0
                // therefore needs at least iHP + 1 marker pairs whenever HP is not full.
                iX = aMarkers[2 * iHP + 0];
                iY = aMarkers[2 * iHP + 1];
            }
        }

        if( iMaxHP - iHP > 0 )
        {
            // Empty heart
            aMarkers	= pSprite.GetFrameMarkers( 1 );
            int[] aPos = pSprite.GetFrameMarkers( 2 );
            if( aMarkers != null && aPos != null )
            {
                // The index simplifies to (iNumberOfPalettes - iHP - 1) * 2. For example, with iHP
                // = 2 it reads aPos[10], so the empty hearts shift by an amount that depends on
                // how many hearts are left.
                int iPosOffset = aPos[((iNumberOfPalettes - iMaxHP) + iMaxHP - iHP - 1) * 2];
                for( int i = 0; i < iMaxHP; i ++ )
                {
                    if( i >= iHP )
                    {
                        pSprite.PaintFrame( g, 3, iPosOffset + aMarkers[i * 2], aMarkers[i * 2 + 1], 0 );
                    }
                }
            }
        }

        // Handle HP change animation
        if( s_hudOldPlayerHP != -1 && s_hudOldPlayerHP != iHP )
        {
            // Spawn
            if( m_hudAnimationPlayer != null )
            {
                m_hudAnimationPlayer.SetPos( iX, iY );
                m_hudAnimationPlayer.SetAnim( 1, 1 );
            }
            s_hudOldPlayerHP = -1;
        }

        if( m_hudAnimationPlayer != null ){
            m_hudAnimationPlayer.Update( s_game_frameDT );
            m_hudAnimationPlayer.Render();
        }

        // Palette state stays on the shared sprite, so it is reset to 0 for later users.
        pSprite.SetCurrentPalette( 0);

        // Collectibles display in HUD
        paintCollectiblesHud( pSprite );
    }

// Game time display
    static void PaintGameTime()
    {
       int minutes = ((cEntity.s_Player_Game_Time/60)/1000);    //minutes
       int sec = 0;

       // Minutes is zero here, so the modulo below would divide by zero. For example, 125000 ms
       // gives minutes 2 and sec = 125 % 120 = 5, shown as "2:05".
       if( minutes == 0 )
          sec = (cEntity.s_Player_Game_Time/1000);
       else
          sec = ((cEntity.s_Player_Game_Time/1000)%(minutes*60));   //seconds
       
       String sec2 = Integer.toString(sec);
       String sText = sec2;
       
       if(sec < 10 )
      sText  = '0' + Integer.toString(sec);

       game_sprites[2].SetCurrentPalette ( 0 );
       game_sprites[2].DrawString( g, ""+minutes+":"+ sText, 98, 10, 6, 8 );
    } 

    // ABILITIES

    static final byte[] s_abAngles =
    {
		0x56,
		(byte) 0x80, (byte) 0xAA,
		(byte) 0xD6, 0x00,
		0x2A,
    };

    // DATA


    static final int[] AB_LIMITS =
        {
            AB_LIMIT_LVL_1,
            AB_LIMIT_LVL_2,
        };

	static final byte[] AB_NUMBER_OF_WOODSPRITES =  { 0, 1, 2, 3 };
	static int s_abSelectedAbilityLevelRef	= 0;
    static boolean              s_isContinueLevelUp;
	static int					s_abHpTimer;
    static int                  s_abBarFrame;

    static void abLoad()
    {
    }

    static void abRenderBG(){
        ASprite pSprite = null;
        if (s_typeLevel != 1)
        {
            pSprite = s_test2_sprites[33];
        }
        else
        {
            pSprite = s_test2_sprites[s_test2_sprites.length - 5];
        }

        pSprite.PaintFrame( g, 13, 0, 0, 0 );
    }

    static void abRenderInterface(){
        ASprite pSprite = null;
        if (s_typeLevel != 1)
        {
            pSprite = s_test2_sprites[34];
        } else
        {
            pSprite = s_test2_sprites[s_test2_sprites.length - 4];
        }

        int ax, ay, awidth, aheight;
        int[] aPos = pSprite.GetFrameMarkers( 7 );

        if( aPos != null )
        {
            int iX = 0 - aPos[0];
            int iY = 0 - aPos[1];

            int iDX = iX + aPos[2];
            int iDY = iY + aPos[3];


            game_sprites[2].SetCurrentPalette ( 0 );
            game_sprites[2].DrawString( g, GetString(247), iDX, iDY, 3);

            // The long help text appears only when the previous state was 19, or 23 in a level of
            // type 1.
            if (cGame.game_iLastState == 19 || ((s_typeLevel == 1 && cGame.game_iLastState == 23)))
            {
                ax = (iX + aPos[4]) - 45;
                ay = iY + aPos[5];
                awidth = ((iX + aPos[6]) - ax) + 55;
                aheight = (iY + aPos[7]) - ay;

                int cx = ax + (awidth >> 1);
                int cy = ay + (aheight >> 1);

                short pages[] = game_sprites[1].WraptextB(GetString(248),
                        awidth, aheight);
                game_sprites[1].SetCurrentPalette(0);
                game_sprites[1].DrawPageB(g, GetString(248), pages, cx, cy, 0, pages[0], 3);
            }

            iDX = (iX + aPos[8]);
            iDY = (iY + aPos[9]);

            game_sprites[2].SetCurrentPalette (3);
            game_sprites[2].UpdateStringSize("" + cGame.s_totalNumberOfWoodsprites);

            // In state 10 the counter shows the total plus the remaining wood sprites.
            if (cGame.game_iLastState == 10){
                game_sprites[2].DrawString( g, ""+(cGame.s_totalNumberOfWoodsprites+cGame.s_LeftNumberOfWoodsprites), iDX, iDY, 3 );
            } else{
                game_sprites[2].DrawString( g, "" + cGame.s_totalNumberOfWoodsprites, iDX, iDY, 3 );
            }

            if (s_typeLevel != 1){
              s_test2_sprites[10].PaintAFrame(g, 0, s_test2_sprites[10].GetAFrames(0)/ 2, iDX -  (ASprite._text_w >> 1) - 20, iDY , 0);
            }
            else
            {
                s_test2_sprites[s_test2_sprites.length - 2].PaintAFrame(g, 0, s_test2_sprites[s_test2_sprites.length - 2].GetAFrames(0)/ 2, iDX -  (ASprite._text_w >> 1) - 20, iDY , 0);
            }
        }

        // Display current ability stats
        int iStats	= s_abPlayerStats[s_abSelectedAbility];
        // At level 0, "20/100" shows the raw score. At level 1 a score of 150 shows "50/200",
        // counted from the previous threshold.
        int iLvl	= Math_Min( 2, abGetLevel( s_abSelectedAbility ) );
        int iLvlToAdd = AB_SCORE_LIMIT;

        if( iLvl < 2 )
        {
            iLvlToAdd = AB_LIMITS[iLvl];
        }

        if( iLvl > 0 )
        {
            iStats	-= AB_LIMITS[ iLvl -1 ];
            iLvlToAdd -= AB_LIMITS[ iLvl -1 ];
        }

        // Selector list
        aPos = pSprite.GetFrameMarkers( 8 );
        if( aPos != null )
        {
            int iX = 0 - aPos[0];
            // Frame 8 is anchored to y = 304, the height used by the global clip.
            int iY = 304 - aPos[1];

            int iDX = iX + aPos[2];
            int iDY = iY + aPos[3];

            game_sprites[2].SetCurrentPalette( 1 );
            game_sprites[2].UpdateStringSize(GetString(241+s_abSelectedAbility));
            game_sprites[2].DrawString( g, GetString(241+s_abSelectedAbility), iDX, iDY, 6 );
            game_sprites[1].SetCurrentPalette( 2 );
            game_sprites[1].DrawString( g," (" + GetString(249)+" "+abGetLevel( s_abSelectedAbility )+")", iDX + ASprite._text_w, iDY, 6);

            iDX = (iX + aPos[4]);
            iDY = (iY + aPos[5]);

            if( iLvl < 2 )
            {
                game_sprites[1].SetCurrentPalette( 4);
                game_sprites[1].DrawString( g,""+iStats +"/"+iLvlToAdd, iDX, iDY, 10 );
            }

            if( abGetLevel( s_abSelectedAbility ) +1 <= 2 )
            {
                iDX = (iX + aPos[6]);
                iDY = (iY + aPos[7]);

                game_sprites[1].SetCurrentPalette( 4);
                game_sprites[1].DrawString( g, GetString(249)+" "+(abGetLevel( s_abSelectedAbility ) +1), iDX, iDY, 6 );
            }
            else
            {
                iDX = (iX + aPos[6]);
                iDY = (iY + aPos[7]);

                game_sprites[1].SetCurrentPalette( 4);
                game_sprites[1].DrawString( g, GetString(249)+" "+(abGetLevel( s_abSelectedAbility )), iDX, iDY, 6 );
            }

            // Description
            int iDescX	= cGame.s_abDesTextPosX;
            int iDescY	= iY + aPos[9];
            int iDescW	= cGame.s_abDesTextWidth;
            int iDescH	= (iY + aPos[11]) - iDescY;
            // Each ability has three consecutive description strings. For example, ability 2 at
            // description level 1 uses string 261.
            int iDescription = 254+(s_abSelectedAbility*3)+s_abCurrentDescLevel;

            // The wrapped pages must come from the same text that DrawPageB draws below.
            short pages[] = game_sprites[1].WraptextB( GetString(251+s_abCurrentDescLevel)+" "+GetString(iDescription), iDescW , iDescH );

            game_sprites[1].SetCurrentPalette( 0 );
            game_sprites[1].DrawPageB( g, GetString(251+s_abCurrentDescLevel)+" " +GetString(iDescription), pages, iDescX, iDescY, 0, pages[0], 20 );


            iDX = (iX + aPos[18]);
            iDY = (iY + aPos[19]);
            pSprite.PaintAFrame( g, 1, s_game_currentFrameNB%pSprite.GetAFrames( 1 ), iDX, iDY, 0 );


            iDX = (iX + aPos[20]);
            iDY = (iY + aPos[21]);
            pSprite.PaintAFrame( g, 2, s_game_currentFrameNB%pSprite.GetAFrames( 2 ), iDX, iDY, 0 );

        }
    }

// Ability diagram, drawn with line and triangle primitives.
// Points 0..5 hold the player's stats, points 6..11 the outer hexagon.

    static int[] s_effectBufferRGB = new int[ 2 * 12 ];
    static int[] s_hpList;

    static void abRenderDiagram( int iX_, int iY_, int iWidth_, int iHeight_ ){

        // Width and height become radii around the centre (iX_, iY_). For example, 141 becomes 70.
        iWidth_	>>= 1;
        iHeight_	>>= 1;

        int x, y;
        int iAbiCat;
        int iEndX, iEndY;
        int iOffsetStart = 2 * 0;
        int iOffsetEnd = 2 * 6;

// ########################### GET THE POINTS WHO COMPOSITES THE DIAGRAM

        for( int i = 0; i < 6; i++ )
        {
            {
                // A stat is scaled against AB_SCORE_LIMIT. Score 20 with radius 70 gives 20 * 70 /
                // 300 = 4 pixels.
                x = (s_abPlayerStats[i] * iWidth_) / AB_SCORE_LIMIT;
                y = (s_abPlayerStats[i] * iHeight_) / AB_SCORE_LIMIT;
            }

            // The mask is needed because Java bytes above 0x7F are negative.
            iAbiCat = (s_abAngles[i] & 0xFF);

            int iCos = GLLib.Math_Cos( iAbiCat );
            int iSin = GLLib.Math_Sin( iAbiCat );

            // Slots 0..11 hold the stat polygon and slots 12..23 the outer hexagon, as x,y pairs.
            s_effectBufferRGB[iOffsetStart + 0] = iX_ + GLLib.Math_FixedPointToInt( iCos * x );
            s_effectBufferRGB[iOffsetStart + 1] = iY_ + GLLib.Math_FixedPointToInt( iSin * y );

            s_effectBufferRGB[iOffsetEnd + 0] = iX_ + GLLib.Math_FixedPointToInt( iCos * iWidth_ );
            s_effectBufferRGB[iOffsetEnd + 1] = iY_ + GLLib.Math_FixedPointToInt( iSin * iHeight_ );

            iOffsetStart += 2;
            iOffsetEnd += 2;
        }

        // HERE WE WILL DRAW THE LINE OF THE DIAGRAM

        GLLib.SetColor( 0XFFFFFF );

        iOffsetStart = 2 * 6;
        // The loop draws the five edges from point 6 to 11. The closing edge from 11 back to 6 is
        // drawn after it.
        iOffsetEnd = 2 * 11;

        // Polyline
        for( int i = iOffsetStart; i < iOffsetEnd; i+=2 ){

            GLLib.DrawLine( s_effectBufferRGB[i + 0],		s_effectBufferRGB[i + 1],		s_effectBufferRGB[i + 2],
                    s_effectBufferRGB[i + 3] );

        }
        GLLib.DrawLine( s_effectBufferRGB[2 * 11 + 0],		s_effectBufferRGB[2 * 11 + 1],
                s_effectBufferRGB[2 * 6 + 0],			s_effectBufferRGB[2 * 6 + 1] );

// DRAW THE BACKGOUND TRIANGLES WICH COMPOSE THE DIAGRAM
        for( int i = 0; i < 2 * 6; i += 2 )
        {
            // Last point connects back to the first one
            if( i == 2 * 5 )
            {
                x = s_effectBufferRGB[i + 0];
                y = s_effectBufferRGB[i + 1];

                iEndX = s_effectBufferRGB[0];
                iEndY = s_effectBufferRGB[1];
            }
            else
            {
                x = s_effectBufferRGB[i + 0];
                y = s_effectBufferRGB[i + 1];

                iEndX = s_effectBufferRGB[i + 2];
                iEndY = s_effectBufferRGB[i + 3];
            }

            GLLib.SetColor( 0XFF405BA4 );
            GLLib.FillTriangle( x, y,
                    iEndX,	iEndY,
                    iX_,	iY_ );

            GLLib.SetColor( 0XFF0CC3DD );
            GLLib.DrawLine( x, y,
                    iEndX, iEndY );
        }

// DRAW THE RADIUS OF THE DIAGRAM
        GLLib.SetColor( 0XFF808080 );

        iOffsetStart = 2 * 6 + 0;
        iOffsetEnd = 2 * 9;

        // Pairs outer point k with k + 3, drawing three lines through the centre.
        for( int i = iOffsetStart, j = i + 6; i < iOffsetEnd; i += 2, j += 2 ){

            GLLib.DrawLine( s_effectBufferRGB[i + 0],		s_effectBufferRGB[i + 1],
                    s_effectBufferRGB[j + 0],		s_effectBufferRGB[j + 1] );
        }


        // Draw marker
        GLLib.SetColor( 0XFFFF00 );

        ASprite pSprite = null;
        if (s_typeLevel != 1)
        {
            pSprite = s_test2_sprites[34];
        }
        else
        {
            pSprite = s_test2_sprites[s_test2_sprites.length - 4];
        }

        for( int i = 0; i < 6; i++ )
        {
            iAbiCat = abGetLevel( i );
            // A maxed ability has no next threshold, so it gets no marker.
            if( iAbiCat ==  AB_LIMITS.length )
                continue;

            {
                x = (AB_LIMITS[iAbiCat] * iWidth_) / AB_SCORE_LIMIT;
                y = (AB_LIMITS[iAbiCat] * iHeight_) / AB_SCORE_LIMIT;

                // iOffsetStart and iOffsetEnd are reused here as the angle and the marker's x
                // coordinate.
                iOffsetStart = (s_abAngles[i] & 0xFF);

            }

            iOffsetEnd = iX_ + GLLib.Math_FixedPointToInt( GLLib.Math_Cos( iOffsetStart ) * x );
            y = iY_ + GLLib.Math_FixedPointToInt( GLLib.Math_Sin( iOffsetStart ) * y );

            pSprite.PaintFrame( g, 9, iOffsetEnd, y, 0 );
        }
    }

    static void abRenderDiagramIcons()
    {

        int iAbiCat;
        int ix, i2xVal;
        ix = -30;
        ASprite pSprite = null;
        int j = 10;

        if (s_typeLevel != 1){
            pSprite = s_test2_sprites[40];
        }else
        {
            pSprite = s_test2_sprites[s_test2_sprites.length - 8];
        }

        ASprite pNumbersSprite	= game_sprites[1];
// Render icons

// CHECK SPECIAL CASE FOR SPECIAL GUNS

        for( int i = 0, i2x = 2 * 6; i < 6; i++, i2x += 2 )
        {

            // Translate
            if( i == 3 )
            {
                ix = 30;
                j = 6;
            }

            GetString(241 + i);

            // The first three icons move left by 30 and the last three right by 30. Icons 1 and 4
            // are nudged a further 8 pixels outward.
            iAbiCat = s_effectBufferRGB[i2x + 0] + (ix);
            i2xVal = s_effectBufferRGB[i2x + 1] - 5;

            if( i == 1 )
                iAbiCat = iAbiCat + 8;
            else if( i == 4) {
                iAbiCat = iAbiCat - 8;
            }

            int iLvl = Math_Min( 2, abGetLevel( i ) );

            // Frames 5 + i, 11 + i, 17 + i and 23 + i are the normal, selected, maxed and
            // selected-maxed icons.
            if( i == s_abSelectedAbility )
            {
                if( iLvl == 2 )
                {
                    pSprite.PaintFrame( g, 23 + i, iAbiCat, i2xVal, 0 );
                }
                else
                {
                    pSprite.PaintFrame( g, 11 + i, iAbiCat, i2xVal, 0 );
                }
            }
            else
            {
                if( iLvl == 2 )
                {
                    pSprite.PaintFrame( g, 17 + i, iAbiCat, i2xVal, 0 );
                }
                else
                {
                    // Abilities 3 and 4 use frames 29 and 30 in these level and weapon states.
                    if ((s_currentLevel == 1 && i == 3 && s_ActiveMG) || (s_currentLevel <= 2 && i == 4 && !s_ActiveBOW))
                    {
                        {
                            if(i == 3)
                                pSprite.PaintFrame( g, 29, iAbiCat, i2xVal, 0 );
                            else
                                pSprite.PaintFrame( g, 30, iAbiCat, i2xVal, 0 );
                        }
                    }
                    else
                        pSprite.PaintFrame( g, 5 + i, iAbiCat, i2xVal, 0 );
                }
            }
        }

// Render icon name
        game_sprites[2].DrawString( g, GetString(241+s_abSelectedAbility),120,37,17 );

    }

   //Get level of abilities with this function
    static int abGetLevelFromScore( int iScore_ )
    {
        // Scores below 100 give level 0, 100..299 give level 1, and 300 or more give
        // AB_LIMITS.length, which is 2.
        int iLvl;

        for( iLvl = 0; iLvl < AB_LIMITS.length; iLvl++ )
        {
            if( iScore_ < AB_LIMITS[iLvl] )
                break;
        }

        return iLvl;
    }

    static int abGetLevel( int iAbility_ )
    {
        return abGetLevelFromScore( s_abPlayerStats[iAbility_] );
    }

    //Bar of abilities we fill with this function
    static void abRenderBar( int ix, int iy )
    {
        // Base stats
        int iStats		= s_abPlayerStats[s_abSelectedAbility];
        int iStatsBase	= iStats;

        // Compute reference stats
        int iLvl			= abGetLevel( s_abSelectedAbility );
        int iLvlToAdd	= iLvl;
        int iLvlStats		= AB_SCORE_LIMIT;

        if( iLvl < 2 )
        {
            iLvlToAdd++;
        }

        if( iLvl == 2 )
        {
            iLvlStats = AB_SCORE_LIMIT;
        }
        else
        {
            iLvlStats = AB_LIMITS[iLvl];
        }

        // Level 2 keeps the full 0..300 range, so a maxed ability compares its raw score against
        // AB_SCORE_LIMIT.
        if( iLvl > 0 && iLvl < 2 )
        {
            iStats -= AB_LIMITS[iLvl - 1];
            iLvlStats = AB_LIMITS[iLvl] - AB_LIMITS[iLvl - 1];
        }

        // Render
        ASprite pSprite = null;
        if (s_typeLevel != 1)
        {
            pSprite = s_test2_sprites[34];
        }
        else
        {
            pSprite = s_test2_sprites[s_test2_sprites.length - 4];
        }
        int[]	aMarkers;
        int iWidth		= 0, iHeight = 0;
        int ax			= 0, ay = 0;

        int aBarX = 0, aBarY = 0, aBarWidth = 0, aBarHeight = 0;

        aMarkers	= pSprite.GetFrameMarkers( 8 );
        if( aMarkers != null )
        {
            ix = 0 - aMarkers[0];
            iy = 304 - aMarkers[1];

            //Highlight -> Coordinates of Bar frame
            aBarX = ix + aMarkers[12];
            aBarY = iy + aMarkers[13];
            aBarWidth = (ix + aMarkers[14]) - aBarX;
            aBarHeight = (iy + aMarkers[15]) - aBarY;

            ax = ix + aMarkers[16];
            ay = iy + aMarkers[17];
        }

        // A zero width means frame 8 has no markers. Returning here also keeps the division by
        // iLvlStats from painting a bar with no position.
        if (aBarWidth == 0)
            return;

        pSprite.PaintFrame( g, 13, ax, ay, 0 );

        // Render amount
        if( iStats == 0 )
            return;

        // Fill width is proportional inside the current level. At level 1 with score 150, iStats =
        // 50 of iLvlStats = 200, so a 160 pixel bar fills 40 pixels.
        iWidth = (iStats * aBarWidth)/ (iLvlStats);
        int iWidthAttachedWood = pSprite.GetFrameWidth( 12 );

        {
            // A maxed ability gets a solid fill that also covers the tip frame's width plus two
            // pixels, instead of the animated bar.
            if (iStatsBase >= AB_SCORE_LIMIT)
            {
                GLLib.SetClip( aBarX, aBarY, aBarWidth + 1 + iWidthAttachedWood + 1, aBarHeight);
                GLLib.SetColor( 0XFFE112 );
                GLLib.FillRect( aBarX, aBarY, aBarWidth + 1 + iWidthAttachedWood + 1, aBarHeight );
            }
            else
            {
                // The clip limits the animated bar frame to the filled width. The global clip is
                // restored before the tip is drawn beyond it.
                GLLib.SetClip( aBarX, aBarY, iWidth, aBarHeight );

                pSprite.PaintAFrame( g, 0, (s_abBarFrame/2) % pSprite.GetAFrames( 0 ), aBarX, aBarY, 0 );

                //Reset globalclip
                GLLib.SetClip( 0, 0, 240, 304 );

                // The tip toggles every 200 units of total execution time. It stays visible while
                // key 11 or 5 is held.
                boolean bBlink = ((GLLib.s_game_totalExecutionTime / 200) % 2 == 1);
                if (GLLib.IsKeyDown(11) || GLLib.IsKeyDown(5) || !bBlink)
                    pSprite.PaintFrame( g, 12, aBarX + iWidth + 1, aBarY, 0 );
            }
        }
        //Reset globalclip
        GLLib.SetClip( 0, 0, 240, 304 );
    }

    static void abRender()
    {
// Render background
        abRenderBG();

// Render graph
        abRenderDiagram( 120, 143, 141, 143 );

        // This must run after abRenderDiagram, because the icons are placed from the outer hexagon
        // points that abRenderDiagram has just written into s_effectBufferRGB.
        abRenderDiagramIcons();

// Render infos
        abRenderInterface();

        abRenderBar(48, 240);
    }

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

	// Menu board
	static final byte[] MN_AURORA_SIZES = {19, 7, 7, 5, 9, 9, 6, 11, 16};

	static int s_mnFlashFrame = -1;
	static int s_mnLoadingProgress;

	static int s_mnY;
	static int[] s_mnBuffer;

	static int s_mnViewportX;

	static int s_mnInteractiveAnimU;

	static String s_mnAboutString;

	static int s_showContinueLevel;

   //---------------------------- CHALLENGE LEVEL---------------------
	static boolean s_isChallengeLevel;
	static int s_challengeRound = 0;
	static boolean s_isShowInfo;
	static boolean s_isShowPress5,s_isShowUnlockHard, s_isShowUnlockCM;
    //---------------------------------------------------------
	static int s_challengeInfo[] = {0,0,0,0,0};
	public static int realfirstbutton = -1;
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

	//	Loading	

	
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
		
		// level_ must lie in 0..7, the length of LEVEL_TYPE. Level 0 (main-menu entry 36) has no
		// data of its own (its tables are -1) and already shares level 1's loading text and music,
		// so it starts level 1.
		if (level_ == 0) {
			level_ = 1;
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

    /**
     * The parameter shadows the static s_mnTask. The field changes only where cGame.s_mnTask is
     * assigned explicitly.
     */
    static void mnExecuteAction(int s_mnTask) {
        switch (s_mnMenus[s_mnTask + 1]) {
            case 0:
                if (s_mnStack[s_mnIndex] == 1) {
                } else if (s_mnStack[s_mnIndex] == 9) {
                    // Level type 1 resumes through state 21, and every other type resumes through
                    // state 19.
                    if (s_typeLevel != 1) {
                        game_SwitchState(19);
                    } else {
                        game_SwitchState(21);
                    }
                    s_hudCollectiblesTimer = 2500;
                    gameplay_bPaused = false;
                } else if (s_mnStack[s_mnIndex] == 10 || s_mnStack[s_mnIndex] == 12) {
                    game_SwitchState(10);
                } else {
                    if (s_mnStack[s_mnIndex] == 7) {
                        if (s_isShowUnlockHard) {
                            overlay_Message(GetString(191));
                            game_bOverlay = true;
                        } else if (s_isShowUnlockCM) {
                            overlay_Message(GetString(192));
                            game_bOverlay = true;
                        }
                    }
                    if (mnTestEvent(s_mnMenus[s_mnTask + 3])) {
                        // Stepping back needs a level below the current one and must not happen on
                        // the frame the flash ends.
                        if ((s_mnIndex > 0) && (s_mnFlashFrame != 0) && (s_mnIndex > -1)) {
                            s_mnIndex--;
                            s_mnDistance = s_mnXStack[s_mnIndex] - s_mnCameraX;
                            mnHandleButtons();
                        }
                    }
                }
                break;
            case 1:
                if (s_mnButton == -1) {
                }

                // During the flash this returns before mnHandleButtons and the s_mnText reset at
                // the end.
                if (s_mnFlashFrame > 0) {
                    return;
                }

                int button = s_mnMenus[s_mnButton + 6];
                switch (s_mnStack[s_mnIndex]) {
                    case 4: /* '\004' */
                    case 5: // '\005'
                        if (s_mnStack[s_mnIndex] == 4) {
                            menu_isSoundQuestion = false;
                            GLLib.ResetKey();
                        }
                        // The selected button's first text box decides the answer. The
                        // confirmation sound starts only after sound is enabled, and playing
                        // sounds are stopped before sound is disabled.
                        if (s_mnMenus[button + 1] == 6) {
                            cGame.s_game.setSoundEnabled(true);
                            startSound(0, 25, false, 0);
                        } else {
                            stopAllSound();
                            cGame.s_game.setSoundEnabled(false);
                        }
                        // Menu 5 returns to the previous level, and menu 4 moves forward one
                        // level. Either way the camera distance is recomputed for the new level.
                        if (s_mnStack[s_mnIndex] == 5) {
                            s_mnIndex--;
                            s_mnDistance = s_mnXStack[s_mnIndex] - s_mnCameraX;
                        } else {
                            s_mnIndex++;
                            s_mnDistance = s_mnXStack[s_mnIndex] - s_mnCameraX;
                        }
                        break;

                    case 11: // '\013'
                        // Text ids 74, 75 and 76 map to difficulty 0, 1 and 2. Any other id keeps
                        // the previous difficulty, which is still saved.
                        switch (mnGetTextBoxValue(button)) {
                            case 74: // 'J'
                                s_Difficulty = 0;
                                break;
                            case 75: // 'K'
                                s_Difficulty = 1;
                                break;
                            case 76: // 'L'
                                s_Difficulty = 2;
                                break;
                        }
                        cGame.s_game.rms_Save();
                        if (s_Level_bonus_Array[s_Difficulty][1] != 0)
                            s_isShowInfo = true;
                        mnLoadLevel(1);
                        // This rewrites the menu data itself. From now on this action element runs
                        // as kind 2, which loads the level chosen by its target instead of coming
                        // back here.
                        s_mnMenus[s_mnTask + 1] = 2;
                        cGame.s_mnTask = s_mnTask;
                        break;

                    default:
                        if (button == -1) {
                        } else {
                            switch (mnGetTextBoxValue(button)) {
                                case 215:
                                    overlay_Confirm(25, 0, true);
                                    game_bOverlay = true;
                                    s_mnAction = s_mnTask;
                                    break;
                                case 43: // '+'
                                    s_mnIndex++;
                                    s_mnDistance = s_mnXStack[s_mnIndex] - s_mnCameraX;
                                    byte menu = s_mnStack[s_mnIndex];
                                    int from = s_mnMenus[menu];
                                    int to = s_mnMenus[menu + 1];
                                    int size = MN_SIZES[0];
                                    // The record's own type sets the stride to the next record, so
                                    // every record in the range must start with a valid type. The
                                    // initial size value is always overwritten before it is used.
                                    for (int j = from; j < to; j += size) {
                                        int type = s_mnMenus[j];
                                        size = MN_SIZES[type];
                                        if (type == 7) {
                                            if (s_mnMenus[s_mnMenus[j + 6] + 1] == 13) {
                                                s_mnMenus[j + 1] = 1;
                                                s_mnAnims[s_mnMenus[j + 5]].SetAnim(14, -1);
                                                s_mnMenus[s_mnMenus[j + 6] + 11] =
                                                        s_mnMenus[s_mnMenus[j + 6] + 13];
                                                // The selected button already had its first text box
                                                // set to the highlight color (slot 13). continue
                                                // skips the reset to the normal color (slot 12).
                                                continue;
                                            } else {
                                                s_mnMenus[j + 1] = 0;
                                                s_mnAnims[s_mnMenus[j + 5]].SetAnim(13, -1);
                                            }
                                            mnSetTextListColor(s_mnMenus[j + 6], 12);
                                        }
                                    }

                                    s_isShowSound = true;
                                    s_isShowAutoShoot = false;
                                    s_isShowVibration = false;
                                    // MENU_MAIN_DEF[0] is negative, so its sign bit is set.
                                    // s_hasRms is then false only when level index 1 has no bonus
                                    // on difficulty 0 or 1.
                                    if ((MENU_MAIN_DEF[0] & 0x80000000) != 0
                                            && s_Level_bonus_Array[0][1] == 0
                                            && s_Level_bonus_Array[1][1] == 0)
                                        s_hasRms = false;
                                    else
                                        s_hasRms = true;
                                    break;
                                case 79: // 'O'
                                    overlay_Confirm(190, 0, true);
                                    game_bOverlay = true;
                                    break;
                                case 214:
                                    overlay_Confirm(210, 0, true);
                                    game_bOverlay = true;
                                    s_mnAction = s_mnTask;
                                    break;
                                case 213:
                                    game_SwitchState(25);
                                    break;
                                case 35: // '#'
                                case 44: // ','
                                case 46: // '.'
                                case 86: // 'V'
                                    s_mnIndex++;
                                    s_mnDistance = s_mnXStack[s_mnIndex] - s_mnCameraX;
                                    break;
                                case 38: // '&'
                                    if ((MENU_MAIN_DEF[0] & 0x80000000) == 0) {
                                        overlay_Confirm(217, 1, true);
                                        game_bOverlay = true;
                                        s_mnAction = s_mnTask;
                                    } else {
                                        s_mnIndex++;
                                        s_mnDistance = s_mnXStack[s_mnIndex] - s_mnCameraX;
                                        byte menu1 = s_mnStack[s_mnIndex];
                                        int from1 = s_mnMenus[menu1];
                                        int to1 = s_mnMenus[menu1 + 1];
                                        int size1 = MN_SIZES[0];
                                        for (int j = from1; j < to1; j += size1) {
                                            int type = s_mnMenus[j];
                                            size1 = MN_SIZES[type];
                                            if (type == 7) {
                                                if (s_mnMenus[s_mnMenus[j + 6] + 1] == 74) {
                                                    s_mnMenus[j + 1] = 1;
                                                    s_mnAnims[s_mnMenus[j + 5]].SetAnim(10, -1);
                                                    s_mnMenus[s_mnMenus[j + 6] + 11] =
                                                            s_mnMenus[s_mnMenus[j + 6] + 13];
                                                } else {
                                                    s_mnMenus[j + 1] = 0;
                                                    s_mnAnims[s_mnMenus[j + 5]].SetAnim(9, -1);
                                                    mnSetTextListColor(s_mnMenus[j + 6], 12);
                                                }
                                            }
                                        }

                                        s_showContinueLevel = 0;
                                    }
                                    break;
                                case 36:
                                    mnLoadLevel(0);
                                    s_mnMenus[s_mnTask + 1] = 2;
                                    cGame.s_mnTask = s_mnTask;
                                    break;
                                case 48:
                                    overlay_Confirm(23, 0, true);
                                    game_bOverlay = true;
                                    s_mnAction = s_mnTask;
                                    break;
                                case 212:
                                    game_SwitchState(11);
                                    break;
                                case 247:
                                    game_SwitchState(24);
                                    break;
                                case 208:
                                    if (s_typeLevel != 1) {
                                        game_SwitchState(19);
                                    } else {
                                        game_SwitchState(21);
                                    }
                                    s_hudCollectiblesTimer = 2500;
                                    gameplay_bPaused = false;
                                    break;

                                default:
                                    break;
                            }
                            break;
                        }
                }
                // Zero means the flash finished and its action has now run, so the state goes back
                // to idle (-1).
                if (s_mnFlashFrame == 0)
                    s_mnFlashFrame = -1;
                break;

            case 2:
                mnLoadLevel(mnGetTargetValue(s_mnTask) + 1);
                cGame.s_mnTask = s_mnTask;
                if (s_Level_bonus_Array[s_Difficulty][mnGetTargetValue(s_mnTask) + 1] != 0
                        && !s_isChallengeLevel)
                    s_isShowInfo = true;
                break;

            case 4:
                button = s_mnMenus[s_mnButton + 6];
                if (button != -1) {
                    switch (mnGetTextBoxValue(button)) {
                        case 13: // '\r'
                        case 14: // '\016'
                            if (isSoundEnabled()) {
                                stopAllSound();
                                cGame.s_game.setSoundEnabled(false);
                            } else {
                                cGame.s_game.setSoundEnabled(true);
                                startSound(1, 6, false, 0);
                            }
                            s_mnFlashFrame = -1;
                            break;
                        case 21: // '\025'
                        case 160: // '\240'
                            if (s_autoShootEnabled) {
                                s_autoShootEnabled = false;
                                s_mnFlashFrame = -1;
                            } else {
                                s_autoShootEnabled = true;
                                s_mnFlashFrame = -1;
                            }
                            break;
                        case 188:
                        case 225:
                            if (s_fxEnableVibration) {
                                s_fxEnableVibration = false;
                                s_mnFlashFrame = -1;
                            } else {
                                s_fxEnableVibration = true;
                                s_mnFlashFrame = -1;
                                // A 150-unit vibration plays only when vibration is being turned
                                // on, as feedback.
                                fxSetVibration(150);
                            }
                            break;
                    }
                    // The settings are saved for any selected button in this menu, even one whose
                    // text matched no toggle.
                    cGame.s_game.rms_Save();
                }
                if (s_mnFlashFrame == 0)
                    s_mnFlashFrame = -1;
                break;
        }
        mnHandleButtons();
        s_mnText = -1;
    }

    static void mnUpdateAction(int s_mnTask) {
        int action = s_mnMenus[s_mnTask + 1];
        if (action == 1 || action == 2) {

            // While the flash counts down, nothing else in this action updates.
            if (s_mnFlashFrame > 0) {
                s_mnFlashFrame--;
                return;
            }

            int menu = s_mnMenus[s_mnTask + 4];
            if (action == 1) {
                menu += mnGetTargetValue(s_mnTask);
            }
            // The offset table sits at the front of s_mnMenus, so s_mnMenus[0] (where the first
            // element record starts) equals the number of offset entries. A menu also needs menu +
            // 1 for its end offset, so valid menus run from 0 to s_mnMenus[0] - 2. Anything else
            // falls back to menu 0.
            if ((menu < 0) || (menu >= s_mnMenus[0] - 1)) {
                menu = 0;
            }

            // A selected button overrides the action's own target. Menu 4 always leads to 4, menu
            // 11 to 3, and other menus pick the target from the button's text. An unknown text
            // yields -1, which is pushed as is.
            if (s_mnButton != -1) {
                if (s_mnStack[s_mnIndex] == 4)
                    menu = 4;
                else
                if (s_mnStack[s_mnIndex] == 11)
                    menu = 3;
                else {
                    int button = s_mnMenus[s_mnButton + 6];
                    if (button != -1) {
                        switch (mnGetTextBoxValue(button)) {
                            case 43: // '+'
                                menu = 6;
                                break;

                            case 46: // '.'
                                menu = 7;
                                break;

                            case 36: // '$'
                                menu = 3;
                                break;

                            case 44: // ','
                                menu = 8;
                                break;

                            case 38: // '&',
                                menu = 11;
                                break;

                            case 35:
                            case 86:
                                menu = 2;
                                break;

                            default:
                                menu = -1;
                                break;
                        }
                    }
                }
            }
            // Push the target menu and place it to the right of the current one
            int smn = s_mnIndex + 1;
            // Pushing is skipped when the stack is full. s_mnStack and s_mnXStack must have the
            // same length.
            if (smn < s_mnStack.length) {
                s_mnStack[smn] = (byte) menu;

                // Menu 3 is followed by a -1 marker on the stack when there is room for one.
                if (menu == 3) {
                    if (smn + 1 < s_mnStack.length)
                        s_mnStack[smn + 1] = -1;
                }
                byte previous = s_mnStack[s_mnIndex];
                s_mnXStack[smn] = s_mnXStack[s_mnIndex];
                // The pushed menu sits to the right of the current one: its x is the current x
                // plus that viewport's x and width plus an 11-pixel gap. For example, 0 + 4 + 120
                // + 11 = 135.
                s_mnXStack[smn] += mnGetViewportX(previous) + mnGetViewportWidth(previous) + 11;
            }
        }
        // && binds tighter than ||, so this reads (flash == 0 && action == 1) || flash < 0. A
        // type-1 action fires once when its flash countdown ends, and any action fires right away
        // while no flash is running.
        if (mnTestEvent(s_mnMenus[s_mnTask + 3]) && (s_mnFlashFrame == 0 && action == 1 || s_mnFlashFrame < 0)) {
            s_mnAction = s_mnTask;
            if (s_mnMenus[s_mnTask + 3] == 1 || s_mnMenus[s_mnTask + 3] == 0) {
                if (s_mnFlashFrame < 0) {
                    startSound(1, 6, false, 0);
                    if (s_mnStack[s_mnIndex] != 2 && s_mnStack[s_mnIndex] != 6 && s_mnStack[s_mnIndex] != 10) {
                        int button = mnGetTextBoxValue(s_mnMenus[s_mnButton + 6]);
                        if (button != 13) {
                            // A press starts a 10-frame flash that mnUpdateAction counts down
                            // before the action runs. Menus 2, 6 and 10, and the button whose text
                            // is 13, skip the flash and stay at -1.
                            s_mnFlashFrame = 10;
                        }
                    }
                }
            }
        }
    }

    static void mnUpdateInteractiveAnim(int s_mnTask) {
        int anim = s_mnMenus[s_mnTask + 4];
        int prev = s_mnMenus[s_mnTask + 5];
        int next = s_mnMenus[s_mnTask + 6];
        int index = s_mnMenus[s_mnTask + 1];
        int frames = s_mnSkin.GetAFrames(anim);
        // If prev and next both fire in the same frame they cancel out. The index wraps both ways:
        // with 4 frames, prev from 0 gives 3 and next from 3 gives 0.
        if (mnTestEvent(prev)) {
            s_mnInteractiveAnimU = -1;
            index--;
            if (index == -1) {
                index = frames - 1;
            }
        }
        if (mnTestEvent(next)) {
            s_mnInteractiveAnimU = 1;
            index++;
            if (index == frames) {
                index = 0;
            }
        }
        // Scrolling is reset only when the index actually changed.
        if (index != s_mnMenus[s_mnTask + 1])
            s_isNeedResetScroll = true;
        s_mnMenus[s_mnTask + 1] = (short) index;
    }

    static void mnUpdateLoadingBar(int s_mnTask) {
        mnUpdateAnim(s_mnTask);
        // loading_iTotalSteps must be nonzero or the division throws. Integer division truncates:
        // step 3 of 8 gives 300 / 8 = 37.
        s_mnLoadingProgress = (loading_iCurrentStep * 100) / loading_iTotalSteps;
    }

    /**
     * Records the first button in the current menu whose state is 1, or -1 if there is none. If no
     * menu is on the stack, it returns early and s_mnButton keeps its old value.
     */
    static void mnHandleButtons() {
        int index = -1;
        if (s_mnIndex == -1)
            return;
        byte menu = s_mnStack[s_mnIndex];
        int from = s_mnMenus[menu];
        int to = s_mnMenus[menu + 1];
        s_mnButton = -1;
        int size = MN_SIZES[0];
        for (int j = from; j < to; j += size) {
            int type = s_mnMenus[j];
            size = MN_SIZES[type];
            if (type == 7) {
                if (s_mnMenus[j + 1] == 1) {
                    index = j;
                    break;
                }
            }
        }

        s_mnButton = index;
    }

    static void mnUpdateButton(int s_mnTask) {
        int animation = s_mnMenus[s_mnTask + 5];
        s_mnAnims[animation].Update(GLLib.s_game_frameDT);
    }

    static void mnUpdateNumberViewer(int s_mnTask) {}

    static int mnGetButtonList(int menu) {
        int to = s_mnMenus[menu + 1];
        int size = MN_SIZES[0];
        for (int j = s_mnMenus[menu]; j < to; j += size) {
            int type = s_mnMenus[j];
            size = MN_SIZES[type];
            if (type == 3 && s_mnMenus[j + 1] == 1) {
                int target = s_mnMenus[j + 2];
                if (target != -1 && s_mnMenus[target] == 7) {
                    realfirstbutton = target;
                    // This also records the list head in realfirstbutton as a side effect. Only an
                    // enabled type-3 element that points at a type-7 record counts.
                    return target;
                }
            }
        }
        return -1;
    }

    static int mnGetSelectedButton(int list) {
        // Buttons form a singly linked list through slot 4, ending at -1.
        while (list != -1) {
            if (s_mnMenus[list + 1] == 1)
                return list;
            list = s_mnMenus[list + 4];
        }
        return -1;
    }

    static int mnFindButton(int list, int text) {
        // Returns the first button in the list whose text chain contains the given text id. A
        // chain ends at -1 or at the first record that is not a text box.
        while (list != -1) {
            // Walk the chain of text boxes attached to this button
            for (int textBox = s_mnMenus[list + 6]; textBox != -1 && s_mnMenus[textBox] == 0; textBox = s_mnMenus[textBox + 2]) {
                if (mnGetTextBoxValue(textBox) == text)
                    return list;
            }
            list = s_mnMenus[list + 4];
        }
        return -1;
    }

    static void mnUpdateMenu(int i) {
        mnSetMenuTexts(i);
        int to = s_mnMenus[i + 1];
        int size = MN_SIZES[0];
        for (int j = s_mnMenus[i]; j < to; j += size) {
            int type = s_mnMenus[j];
            size = MN_SIZES[type];
            switch (type) {
                case 0: // '\0'
                    mnUpdateTextBox(j);
                    break;

                case 1: // '\001'
                    mnUpdateFrame(j);
                    break;

                case 2: // '\002'
                    mnUpdateAnim(j);
                    break;

                case 7: // '\007'
                    mnUpdateButton(j);
                    break;

                case 8: // '\b'
                    mnUpdateNumberViewer(j);
                    break;

                case 3: // '\003'
                    mnUpdateAction(j);
                    break;

                case 6: // '\006'
                    mnUpdateLoadingBar(j);
                    break;

                case 4: // '\004'
                    mnUpdateInteractiveAnim(j);
                    break;
            }
        }

        // Menu 0 only updates its elements. Overlay answers and pending actions are handled only
        // for other menus.
        if (i == 0)
            return;
        // Each overlay answer is consumed once. Every answer clears the pending action, and only
        // answer 1 to overlay 23 quits.
        if (game_bOverlayEvent) {
            game_bOverlayEvent = false;
            m_genericTimer = 0;
            m_genericCounter = 1;
            if (game_OverlayID == 23 && game_OverlayStatus == 1) {
                s_mnAction = -1;
                GLLib.Quit();
                return;
            }
            if (game_OverlayID == 13) {
                if (game_OverlayStatus == 1) {
                    cGame.s_game.setSoundEnabled(true);
                } else {
                    stopAllSound();
                    cGame.s_game.setSoundEnabled(false);
                }
                s_mnAction = -1;
                return;
            }
            // All three confirmations reset the saved data, but only 190 and 38 mark a full reset.
            // Overlay 217 also advances one menu level and preselects text 74 (difficulty 0) in
            // menu 11.
            if ((game_OverlayID == 190 || game_OverlayID == 38 || game_OverlayID == 217)
                    && game_OverlayStatus == 1) {
                if (game_OverlayID != 217)
                    s_isAllReset = true;
                cGame.s_game.rms_Reset();
                int list;
                if (game_OverlayID == 217) {
                    mnSetMenuTexts(i);
                    if (s_mnButton != -1) {
                        mnSetButtonState(s_mnButton, 0);
                        s_mnButton = s_mnMenus[s_mnMenus[s_mnButton + 3] + 3];
                        list = mnGetButtonList(1);
                        mnSetButtonState(mnFindButton(list, 38), 1);
                    }
                    s_mnIndex++;
                    s_mnDistance = s_mnXStack[s_mnIndex] - s_mnCameraX;
                    mnHandleButtons();
                    firstbutton = mnGetButtonList(1);
                    s_showContinueLevel = 0;
                    list = mnGetButtonList(11);
                    mnSetButtonState(mnGetSelectedButton(list), 0);
                    mnSetButtonState(mnFindButton(list, 74), 1);
                    mnHandleButtons();
                } else {
                    mnSetMenuTexts(1);
                    list = mnGetButtonList(1);
                    firstbutton = list;
                    mnSetButtonState(mnGetSelectedButton(list), 0);
                    mnSetButtonState(mnFindButton(list, 43), 1);
                    list = mnGetButtonList(6);
                    mnSetButtonState(mnGetSelectedButton(list), 0);
                    mnSetButtonState(mnFindButton(list, 13), 1);
                    mnHandleButtons();
                }
                mnoffset = 0;
            }
            s_mnAction = -1;
        }
        if (!game_bOverlay && s_mnAction != -1) {
            // A pending action waits until the camera reaches its menu (distance 0).
            if (s_mnDistance == 0) {
                mnExecuteAction(s_mnAction);
                // If the action opened an overlay, s_mnAction stays set until that overlay's
                // answer clears it above.
                if (!game_bOverlay) {
                    s_mnAction = -1;
                }
            }
        }
    }

    static void mnSetTextListColor(int list, int type)
    {
        // Copies the color slot given by type (12 for normal, 13 for highlighted) into the active
        // slot 11 of each text box in the chain.
        while(list != -1 && s_mnMenus[list] == 0)
        {
            s_mnMenus[list + 11] = s_mnMenus[list + type];
            list = s_mnMenus[list + 2];
        }
    }
    static void mnSetButtonState(int button, int flags)
    {
        if(button == -1)
            return;
        // This early return is required. The anim change below steps the current anim by ±1, so
        // applying the same state twice would drift to an unrelated anim.
        if(s_mnMenus[button + 1] == flags)
            return;
        GLLibPlayer player = s_mnAnims[s_mnMenus[button + 5]];
        s_mnMenus[button + 1] = (short)flags;
        int textBox = s_mnMenus[button + 6];
        switch(flags)
        {
        case 0: // '\0'
            if(s_mnMenus[textBox + 1] == 79) {
                player.SetAnim(13, -1);
            } else {
                // Each button's anims come in off/on pairs, with the off anim one below the on
                // anim. Text 79 uses the fixed pair 13/15 instead.
                player.SetAnim(player.GetAnim() - 1, -1);
            }
            mnSetTextListColor(s_mnMenus[button + 6], 12);
            s_isShowSound = false;
            s_isShowAutoShoot = false;
            s_isShowVibration = false;
            return;

        default:
            if(s_mnMenus[textBox + 1] == 79) {
                player.SetAnim(15, -1);
            } else {
                player.SetAnim(player.GetAnim() + 1, -1);
            }

            mnSetTextListColor(s_mnMenus[button + 6], 13);
            // Selecting in menus 6 or 10 sets the flag for the setting shown by this button's
            // text. Selecting in menu 11 sets s_showContinueLevel using the same 74/75/76 to 0/1/2
            // mapping as the difficulty.
            if(s_mnStack[s_mnIndex] != 6 && s_mnStack[s_mnIndex] != 10) {
                if(s_mnStack[s_mnIndex] == 11)
                    if(s_mnMenus[textBox + 1] == 74)
                        s_showContinueLevel = 0;
                    else if(s_mnMenus[textBox + 1] == 75)
                        s_showContinueLevel = 1;
                    else
                    if(s_mnMenus[textBox + 1] == 76)
                        s_showContinueLevel = 2;
            } else {
                if(s_mnMenus[textBox + 1] == 13 || s_mnMenus[textBox + 1] == 14)
                    s_isShowSound = true;
                else
                if(s_mnMenus[textBox + 1] == 160 || s_mnMenus[textBox + 1] == 21)
                    s_isShowAutoShoot = true;
                else
                if(s_mnMenus[textBox + 1] == 188 || s_mnMenus[textBox + 1] == 225)
                    s_isShowVibration = true;
            }
            return;
        }
    }

	static void mnUpdate() {
		int menu = s_mnStack[s_mnIndex];
		// The camera eases toward its target by a third of the remaining distance each frame, and
		// always by at least one unit. A distance of 10 moves 3, 2, 1, 1, 1, 1, 1, and an
		// overshoot snaps to the viewport.
		if (s_mnDistance != 0) {
			int i = s_mnDistance / 3;
			if (i == 0) {
				i = (s_mnDistance < 0) ? (-1) : 1;
			}
			if (s_mnDistance > 0) {
				s_mnCameraX += i;
				s_mnDistance -= i;
				if (s_mnDistance < 0) {
					s_mnDistance = 0;
					s_mnCameraX = mnGetViewportX(menu);
				}
			} else {
				s_mnCameraX += i;
				s_mnDistance -= i;
				if (s_mnDistance > 0) {
					s_mnDistance = 0;
					s_mnCameraX = mnGetViewportX(menu);
				}
			}
		}

		// On an interrupt in menu 4, the selection moves to the entry linked at +3 from the
		// current button, and that entry is activated as if it had been chosen.
		if (s_game_interruptNotify && s_mnStack[s_mnIndex] == 4) {
			int preButton = mnGetButtonList(4);
			int nextButton = s_mnMenus[s_mnButton + 3];
			mnSetButtonState(preButton, 0);
			mnSetButtonState(nextButton, 1);
			mnHandleButtons();
		}

		// While a selection flashes, key presses are dropped so the choice cannot change
		// mid-flash.
		if (s_mnFlashFrame >= 0)
		{
			redrawAll = true;
			ResetKey();
		}

		if (GLLib.WasAnyKeyPressed() != -1) {
			redrawAll = true;
		}

		mnUpdateMenu(0);

		if (s_mnButton != -1) {
			int next = -1;

			if (s_mnMenus[s_mnButton + 1] == 1) {
				int color = 13;
				if (s_mnFlashFrame > 0) {
					// Flashing buttons alternate between colours 13 and 12 on odd and even flash
					// frames.
					color -= s_mnFlashFrame % 2;
				}
				mnSetTextListColor(s_mnMenus[s_mnButton + 6], color);
			}

			switch (GLLib.WasAnyKeyPressed())
			{
				case 1:
				case 8:
				{
					next = s_mnButton;
					// This follows the +3 links and skips buttons whose text box value is -1,
					// which are hidden. It stops at -1 when the chain ends.
					do {
						next = s_mnMenus[next + 3];
					} while ((next != -1) && (mnGetTextBoxValue(s_mnMenus[next + 6]) == -1));
					break;
				}

				case 2:
				case 14:
				{
					next = s_mnButton;
					do {
						next = s_mnMenus[next + 4];
					} while ((next != -1) && (mnGetTextBoxValue(s_mnMenus[next + 6]) == -1));
					break;
				}

				default:
					next = -2;
			}

			if (next != -2) {
				mnSetButtonState(s_mnButton, 0);
				// Menu 1 keeps the current selection when the chain has no visible entry in that
				// direction.
				if (s_mnStack[s_mnIndex] == 1) {
					if (next > -1) {
						s_mnButton = next;
					}

				} else {

					if (next > -1) {
						// Text 76 is skipped while hard is locked, and text 79 is skipped without
						// RMS. The selection is pushed onward along the +3 chain.
						if (((s_unlockHard == 0) && (mnGetTextBoxValue(s_mnMenus[next + 6]) == 76))
								|| ((!s_hasRms) && (mnGetTextBoxValue(s_mnMenus[next + 6]) == 79))) {
							for (next = s_mnMenus[next + 3];
								(next != -1) && (mnGetTextBoxValue(s_mnMenus[next + 6]) != -1);
								next = s_mnMenus[s_mnButton + 3]) {
									s_mnButton = next;
							}
						} else if (s_isChallengeLevel && (mnGetTextBoxValue(s_mnMenus[next + 6]) == 247)) {
							switch (GLLib.WasAnyKeyPressed())
							{
								case 1:
								case 8:
									s_mnButton = s_mnMenus[next + 3];
									break;
								case 2:
								case 14:
									s_mnButton = s_mnMenus[next + 4];
									break;
								default:
							}
						} else {
							s_mnButton = next;
						}

					} else {
						// With no +3 link from the current button, selection runs to the end of
						// the +4 chain. It then steps back once if it lands on a locked entry.
						if (s_mnMenus[s_mnButton + 3] == -1) {
							for (next = s_mnMenus[s_mnButton + 4];
								(next != -1) && (mnGetTextBoxValue(s_mnMenus[next + 6]) != -1);
								next = s_mnMenus[s_mnButton + 4]) {
									s_mnButton = next;
							}

							if (((s_unlockHard == 0) && (mnGetTextBoxValue(s_mnMenus[s_mnButton + 6]) == 76))
									|| ((!s_hasRms) && (mnGetTextBoxValue(s_mnMenus[s_mnButton + 6]) == 79))) {
								s_mnButton = s_mnMenus[s_mnButton + 3];
							}
						} else {

							for (next = s_mnMenus[s_mnButton + 3];
									(next != -1) && (mnGetTextBoxValue(s_mnMenus[next + 6]) != -1);
									next = s_mnMenus[s_mnButton + 3]) {
										s_mnButton = next;
							}
						}
					}
				}
				mnSetButtonState(s_mnButton, 1);

				// Keep the selected entry inside the visible part of the new-game list
				switch (GLLib.WasAnyKeyPressed())
				{
					case 1:
						case 8:
						{
						// Button records are 7 shorts long, so firstbutton + 21 spans three
						// visible entries. Each scroll shifts the window by one entry and 42
						// pixels.
						if (s_mnStack[s_mnIndex] == 1) {
							realfirstbutton = mnGetButtonList(1);
							int selectbutton = mnGetSelectedButton(realfirstbutton);
							int lastbutton = firstbutton + 21;
							mnFindButton(firstbutton, 48);

							// If the selection rises above the second visible entry and the list
							// is not at its top, the window shifts up one entry. The offset
							// returns to 0 once the window reaches the real first button.
							if (selectbutton < lastbutton - 14 && firstbutton > realfirstbutton) {
								firstbutton = firstbutton - 7;
								mnoffset = mnoffset + 42;
								if (firstbutton == mnGetButtonList(1)) {
									mnoffset = 0;
								}
							}
						}
						break;
					}
					case 2:
						case 14:
						{
						if (s_mnStack[s_mnIndex] == 1) {
							realfirstbutton = mnGetButtonList(1);
							int selectbutton = mnGetSelectedButton(realfirstbutton);
							int lastbutton = firstbutton + 21;
							int reallastbutton = mnFindButton(firstbutton, 48);

							// The window shifts down one entry when the selection passes the third
							// entry and more buttons remain below.
							if (selectbutton > realfirstbutton + 14
									&& lastbutton < reallastbutton) {
								firstbutton = firstbutton + 7;
								mnoffset = mnoffset - 42;
							}
						}
						break;
					}
					default:
						break;
				}
			}
		}

		mnUpdateMenu(menu);
		// Switching menus restarts the scrolling of the new menu's text boxes.
		if (menu != s_mnStack[s_mnIndex]) {
			mnResetScrolling(s_mnStack[s_mnIndex]);
		}

		// Tasks run only once the camera has stopped moving.
		if ((s_mnDistance == 0) && (s_mnTask != -1)) {
			mnHandleTask(s_mnTask);
		}

		// Speed is 32 fixed-point units per second scaled by the frame time in milliseconds, so a
		// 50 ms frame adds 1.6. Past 344 it wraps to -53.
		s_mnY += (MN_FX_SPEED * s_game_frameDT) / 1000;
		if (s_mnY > Math_IntToFixedPoint(168 + 176)) {
			s_mnY -= Math_IntToFixedPoint(168 + 176 + 53);
		}
	}

	static void mnRenderTextBox(int textBox_, int x_, int y_) {
		int drawX = x_ + s_mnMenus[textBox_ + 3];
		int drawY = y_ + s_mnMenus[textBox_ + 4];

		short width = s_mnMenus[textBox_ + 5];
		short height = s_mnMenus[textBox_ + 6];

		// The clip is set before any early return, so it stays in place even for hidden boxes.
		SetClip(drawX, drawY, width, height);

		int textValue = mnGetTextBoxValue(textBox_);

		if (textValue == -1)  {
			return;
		}
		// The info screen shows text 186 in place of texts 60 to 70, and hides text 59.
		if (s_isShowInfo) {
			if ((textValue >= 60) && (textValue <= 70)) {
				textValue = 186;
			} else if (textValue == 59) {
				return;
			}
		}
		if (s_isShowPress5) {
			if (textValue == 59) {
				return;
			}
		}

		short targetIndex = s_mnMenus[textBox_ + 2];

		if ((textValue >= 50) && (textValue <= 58)) {
			s_mnText = textValue;
		}

		ASprite sprite = game_sprites[s_mnMenus[textBox_ + 7]];

		short defIndex = s_mnMenus[textBox_ + 10];
		int[] defs = MENU_DEFS[defIndex];

		String s_mnAboutString = cGame.s_mnAboutString;

		if (textValue == 157) {
			// The weblink entry keeps the stored about string
		} else if ((MENU_DEFS[defIndex] == MENU_EASY_DEF
				|| MENU_DEFS[defIndex] == MENU_NORMAL_DEF
				|| MENU_DEFS[defIndex] == MENU_HARD_DEF)) {
			// Only the line matching s_showContinueLevel is drawn, prefixed with its count. Level
			// 1 gives "8 " followed by the text.
			if ((MENU_DEFS[defIndex] == MENU_EASY_DEF)
					&& (s_showContinueLevel != 0))
				return;

			if ((MENU_DEFS[defIndex] == MENU_NORMAL_DEF)
					&& (s_showContinueLevel != 1))
				return;

			if ((MENU_DEFS[defIndex] == MENU_HARD_DEF)
					&& (s_showContinueLevel != 2))
				return;

			{
				s_mnAboutString = CONTINUE_NUM_ARRAY[s_showContinueLevel] + " "
						+ GetString(textValue);
			}

		} else {
			s_mnAboutString = GetString(textValue);
		}

		short flags = s_mnMenus[textBox_ + 8];
		if ((s_mnMenus[textBox_ + 9] & 4) != 0) {
			s_mnAboutString = s_mnAboutString.toUpperCase();
		}

		short[] lines = sprite.WraptextB(s_mnAboutString, width, height);

		if ((flags & 1) != 0) {
			drawX += s_mnMenus[textBox_ + 5] / 2;
		} else if ((flags & 8) != 0) {
			drawX += s_mnMenus[textBox_ + 5];
		}

		if ((flags & 2) != 0) {
			drawY += s_mnMenus[textBox_ + 6] / 2;
		} else if ((flags & 0x20) != 0) {
			drawY += s_mnMenus[textBox_ + 6];
		}

		// Offset +14 holds the scroll state and +15 the vertical text offset. Scrolling begins
		// only when the wrapped text is taller than the box.
		if ((((MENU_DEFS[defIndex] == MENU_DESCS_DEF)
				&& (s_mnStack[s_mnIndex] == 2))
				|| ((MENU_DEFS[defIndex] == MENU_LOADING_DESC) && (s_mnStack[s_mnIndex] == 3)) || (textValue == 159)
				|| (textValue == 217))) {
			if (s_isNeedResetScroll) {
				s_isNeedResetScroll = false;
				s_mnMenus[textBox_ + 14] = 0;
				s_mnMenus[textBox_ + 15] = 0;
			}

			if ((s_mnMenus[textBox_ + 14] == 0)) {
				int texHeight = ((sprite.GetLineHeight() * lines[0]) + ((sprite
								.GetLineSpacing() * (lines[0] - 1))));
				if (texHeight > s_mnMenus[textBox_ + 6]) {
					s_mnMenus[textBox_ + 14] = 40;
					s_scrollStartTime = game_iStateTime;
				} else {

					s_mnMenus[textBox_ + 14] = 0;
					s_mnMenus[textBox_ + 15] = 0;
				}
			}
		}
		if ((MENU_DEFS[defIndex] == MENU_SOUND_ON_OFF)
				|| (MENU_DEFS[defIndex] == INGAME_SOUND_ON_OFF)) {
			if (!s_isShowSound) {
				return;
			}
			// The option that matches the current setting uses the palette at +13, and the other
			// uses the palette at +12.
			if (isSoundEnabled()) {
				if (s_mnMenus[textBox_ + 1] == defs[0]) {
					s_mnMenus[textBox_ + 11] = s_mnMenus[textBox_ + 13];
				} else {
					s_mnMenus[textBox_ + 11] = s_mnMenus[textBox_ + 12];
				}
			} else {
				if (s_mnMenus[textBox_ + 1] == defs[1]) {
					s_mnMenus[textBox_ + 11] = s_mnMenus[textBox_ + 13];
				} else {
					s_mnMenus[textBox_ + 11] = s_mnMenus[textBox_ + 12];
				}
			}
		} else if ((MENU_DEFS[defIndex] == MENU_AUTOSHOOT_ON_OFF)
				|| (MENU_DEFS[defIndex] == INGAME_AUTOSHOOT_ON_OFF)) {
			if (!s_isShowAutoShoot) {
				return;
			}
			if (s_autoShootEnabled) {
				if (s_mnMenus[textBox_ + 1] == defs[0]) {
					s_mnMenus[textBox_ + 11] = s_mnMenus[textBox_ + 13];
				} else {
					s_mnMenus[textBox_ + 11] = s_mnMenus[textBox_ + 12];
				}
			} else {
				if (s_mnMenus[textBox_ + 1] == defs[1]) {
					s_mnMenus[textBox_ + 11] = s_mnMenus[textBox_ + 13];
				} else {
					s_mnMenus[textBox_ + 11] = s_mnMenus[textBox_ + 12];
				}
			}
		} else if ((MENU_DEFS[defIndex] == MENU_VIBRATION_ON_OFF)
				|| (MENU_DEFS[defIndex] == INGAME_VIBRATION_ON_OFF)) {
			if (!s_isShowVibration) {
				return;
			}
			if (s_fxEnableVibration) {
				if (s_mnMenus[textBox_ + 1] == defs[0]) {
					s_mnMenus[textBox_ + 11] = s_mnMenus[textBox_ + 13];
				} else {
					s_mnMenus[textBox_ + 11] = s_mnMenus[textBox_ + 12];
				}
			} else {
				if (s_mnMenus[textBox_ + 1] == defs[1]) {
					s_mnMenus[textBox_ + 11] = s_mnMenus[textBox_ + 13];
				} else {
					s_mnMenus[textBox_ + 11] = s_mnMenus[textBox_ + 12];
				}
			}
		}
		// Locked hard-mode entries are drawn in palette 6.
		if (((textValue == 76) || (textValue == 185) || (MENU_DEFS[defIndex] == MENU_HARD_DEF))
				&& (s_unlockHard == 0)) {
			s_mnMenus[textBox_ + 11] = 6;
		}

		int savedPalette = sprite.GetCurrentPalette();
		sprite.SetCurrentPalette(s_mnMenus[textBox_ + 11]);

		if (s_isChallengeLevel) {
			if ((textValue == 247)) {
				sprite.SetCurrentPalette(6);
			}
		}

		if (((textValue == 79) || (textValue == 182)) && (!s_hasRms)) {
			sprite.SetCurrentPalette(6);
		}

		if ((MENU_DEFS[defIndex] == MENU_LOADING_DESC)
				&& (s_mnStack[s_mnIndex] == 3)) {
			drawY += 3;
		}

		// Palette 5 entries are drawn in palette 4 with a palette 5 copy offset by (+1, -2). While
		// flashing, palettes 0 and 5 are layered in place instead.
		if (s_mnMenus[textBox_ + 11] == 5) {

			sprite.SetCurrentPalette(4);
			sprite.DrawPageB(g, s_mnAboutString, lines, drawX, drawY
					+ s_mnMenus[textBox_ + 15], 0, lines[0], flags);
			if (s_mnFlashFrame > 0) {
				sprite.SetCurrentPalette(0);
				sprite.DrawPageB(g, s_mnAboutString, lines, drawX, drawY
						+ s_mnMenus[textBox_ + 15], 0, lines[0], flags);

				sprite.SetCurrentPalette(5);
				sprite.DrawPageB(g, s_mnAboutString, lines, drawX, drawY
						+ s_mnMenus[textBox_ + 15], 0, lines[0], flags);

			} else {
				sprite.SetCurrentPalette(5);
				sprite.DrawPageB(g, s_mnAboutString, lines, drawX + 1, drawY
						+ s_mnMenus[textBox_ + 15] - 2, 0, lines[0], flags);

			}

		} else {

			sprite.DrawPageB(g, s_mnAboutString, lines, drawX, drawY
					+ s_mnMenus[textBox_ + 15], 0, lines[0], flags);
			// The flash overlay is not drawn on greyed entries in palette 6.
			if ((s_mnFlashFrame > 0)
					&& (sprite.GetCurrentPalette() != 6)) {
				sprite.SetCurrentPalette(0);

				sprite.DrawPageB(g, s_mnAboutString, lines, drawX, drawY
						+ s_mnMenus[textBox_ + 15], 0, lines[0], flags);

			}

		}

		// The sprite is shared, so its palette is restored for other callers.
		sprite.SetCurrentPalette(savedPalette);

		if (textValue != 157) {
			s_mnAboutString = null;
		}

		short lineCount = lines[0];
		int textHeight = (sprite.GetLineHeight() * lineCount)
				+ (sprite.GetLineSpacing() * (lineCount - 1));

		// Once the text has scrolled fully above the box, it restarts from the bottom edge.
		if (s_mnMenus[textBox_ + 15] <= -textHeight) {
			s_mnMenus[textBox_ + 15] = (short) height;
		}
		s_mnAboutString = null;
	}

	static void mnRenderFrame(int frame_, int x_, int y_) {

		if(s_mnIndex == -1)
			return;

		int frame = s_mnMenus[frame_ + 1];

		if ((s_mnStack[s_mnIndex] == 3)
				&& ((frame == 61) || (frame == 62) || (frame == 63))) {
			return;
		}

		if ((s_mnStack[s_mnIndex] == 7) || (s_mnStack[s_mnIndex] == 8)
				|| (s_mnStack[s_mnIndex] == 12)|| (s_mnStack[s_mnIndex] == 10)) {
			if (frame == 61) {
				return;
			}

		}

		if ((s_isShowSound) || (s_isShowAutoShoot) || (s_isShowVibration)) {
			if ((s_mnStack[s_mnIndex] == 6)) {
				if (frame == 61) {
					return;
				}
			}
		}

		if ((s_mnStack[s_mnIndex] == 4)
				|| (s_mnStack[s_mnIndex] == 1)) {
			if ((frame == 63) || (frame == 62)) {
				return;
			}
		}

		s_mnSkin.PaintFrame(g, s_mnMenus[frame_ + 1], s_mnMenus[frame_ + 2]
				+ x_, s_mnMenus[frame_ + 3] + y_, 0);
	}

	static void mnRenderAnim(int anim_, int x_, int y_) {

		if ((s_isShowInfo) || (s_isShowPress5)) {
			// The prompt blinks, visible for 5 of every 10 frames.
			if ((GLLib.s_game_currentFrameNB % 10) < 5) {
				game_sprites[2].DrawString(g, cGame.GetString(22), 120, 266,
						3);
			}
			return;
		}

		GLLibPlayer player = s_mnAnims[s_mnMenus[anim_ + 1]];
		// Animations 22 and 23 are hidden when the selection sits at the first or last button.
		if (((player.GetAnim() == 22) || (player.GetAnim() == 23))) {

			int realFirstbutton = mnGetButtonList(1);
			int selectbutton = mnGetSelectedButton(realfirstbutton);
			int lastbutton = mnFindButton(firstbutton, 48);

			if ((selectbutton == realFirstbutton) && (player.GetAnim() == 22) ||
					(selectbutton == lastbutton) && (player.GetAnim() == 23)) {
				return;
			}
		}

		player.SetPos(player.posX + x_, player.posY + y_);
		player.Render();
		player.SetPos(player.posX - x_, player.posY - y_);
	}

	static void mnRenderInteractiveAnim(int interactiveAnim_, int x_, int y_) {
		s_mnSkin.PaintAFrame(g, s_mnMenus[interactiveAnim_ + 4],
				s_mnMenus[interactiveAnim_ + 1], s_mnMenus[interactiveAnim_ + 2]
						+ x_, s_mnMenus[interactiveAnim_ + 3] + y_, 0);
	}

	static void mnRenderLoadingBar(int loadingBar_, int x_, int y_) {

		if (s_isShowPress5) {
			return;
		}

		GLLibPlayer player = s_mnAnims[s_mnMenus[loadingBar_ + 1]];
		player.SetPos(player.posX + x_, player.posY + y_);
		s_mnSkin.GetAFrameRect(cEntity.s_rect, player.GetAnim(),
				player.GetFrame(), player.posX + x_, player.posY + y_, 0);

		int x = cEntity.s_rect[0];
		int y = cEntity.s_rect[1];
		// The bar width is proportional to progress. At 50 percent, a rect from 10 to 110 clips to
		// width 50.
		int width = ((s_mnLoadingProgress * (cEntity.s_rect[2] - x)) / 100);
		int height = cEntity.s_rect[3] - y;

		SetClip(x, y, width, height);
		player.Render();
		player.SetPos(player.posX - x_, player.posY - y_);
	}

	static int mnGetTextBoxValue(int textBox_) {
		// Only records of type 0 are text boxes; anything else, or -1, yields -1.
		if ((textBox_ == -1) || (s_mnMenus[textBox_] != 0)) {
			return -1;
		}

		if ((s_mnMenus[textBox_ + 1] == -1)) {
			return -1;
		}

		short defIndex = s_mnMenus[textBox_ + 10];
		int value = s_mnMenus[textBox_ + 1];
		short targetIndex = s_mnMenus[textBox_ + 2];

		if ((targetIndex != -1) && (s_mnMenus[targetIndex] == 4)) {
			value += mnGetTargetValue(textBox_);
		}

		if (defIndex != 0) {
			int[] defs = MENU_DEFS[defIndex];
			if (MENU_DEFS[defIndex] == MENU_LOADING_DESC) {
				// Loading text is chosen by level, clamped at index 0. Level 3 gives defs[2], and
				// level 0 gives defs[0].
				int index = (s_currentLevel - 1 < 0) ? 0
						: (s_currentLevel - 1);
				value = defs[index];
			} else if (((value > -1) && (value < defs.length))) {
				value = defs[value];
			}
		}

		// Any negative result means hidden.
		if ((value & 0x80000000) != 0) {
			return -1;
		}

		return value;
	}

	static void mnRenderButton(int button_, int x_, int y_) {
		GLLibPlayer player = s_mnAnims[s_mnMenus[button_ + 5]];

		if (mnGetTextBoxValue(s_mnMenus[button_ + 6]) == -1) {
			return;
		}

		player.SetPos(player.posX + x_, player.posY + y_);
		player.Render();
		player.SetPos(player.posX - x_, player.posY - y_);
	}

	static int mnGetNumberViewerValue(int numberViewer_) {
		int target = s_mnMenus[numberViewer_ + 2];
		int value = s_mnMenus[numberViewer_ + 1];
		// A target record of type 4 adds its value, the same rule mnGetTextBoxValue applies
		// without the def lookup.
		if ((target != -1) && (s_mnMenus[target] == 4)) {
			value += mnGetTargetValue(numberViewer_);
		}

		return value;
	}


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
	static int LOAD_SHOOT_BLOCKS_INIT_GRID = LOAD_SHOOT_BLOCKS_TILEMAP + 1;
	static int LOAD_SHOOT_BLOCKS_PREPARE_LAYERS = LOAD_SHOOT_BLOCKS_INIT_GRID + 1;
	static int LOAD_SHOOT_BLOCKS_LAYERS = LOAD_SHOOT_BLOCKS_PREPARE_LAYERS + 1;
	static int s_triggerShootOffset = 0;
	static byte[] s_shootLevelDescription;
	static int[] s_shootLevelBlocksOffset;
	static int s_currentShootBlock = 0;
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

    static void load_shoot_init_grids() {
        // One cell per 512 px plus one; e.g. a 1000 px wide layer gives 1000/512 + 1 = 2 columns.
        s_trGridWidth = GLLibPlayer.Tileset_GetLayerWidth(3) / 512 + 1;
        s_trGridHeight = GLLibPlayer.Tileset_GetLayerHeight(3) / 512 + 1;
        s_trGrid = spCreateGrid(s_trGridWidth, s_trGridHeight, 512, 512);
    }

    static void load_shoot_patterns() {
        if (s_currentLevel == 6) {
            GLLib.Pack_Open("/29");
        } else {
            GLLib.Pack_Open("/27");
        }
        LoadCinematics(GLLib.Pack_ReadData(0));
        GLLib.Pack_Close();
    }

    static void load_shoot_layers() {
        // Reads from the pack already open; the pack is closed here only after the last block.
        byte[] buffer = GLLib.Pack_ReadData(s_currentShootBlock + 1);
        int offset = 0;
        int offset_y = 0;
        int layer_w = GLLibPlayer.Tileset_GetLayerWidth(3) / 16;

        // Entries from index 6 give the block id of each block instance; i - 6 is the instance
        // index into s_shootLevelBlocksOffset.
        for (int i = 6; i < s_shootLevelDescription.length; i++) {
            if (s_shootLevelDescription[i] == s_currentShootBlock) {
                offset = 0;
                // Turns the block instance offset into a pixel shift, with layer_w counted in 16
                // px tiles; e.g. a 240 px wide layer gives layer_w 15, so an offset of 150 gives
                // 150*16/15 = 160 px.
                offset_y = (s_shootLevelBlocksOffset[i - 6] * 16) / layer_w;

                // Each record type is skipped by a fixed length; one wrong length misaligns every
                // following record in the block.
                while (offset < buffer.length) {
                    // The trigger tag is a whole short at the record start, so it is tested before
                    // the single byte type checks.
                    if (GLLib.Mem_GetShort(buffer, offset + 0) == 31) {
                        load_shoot_trigger(buffer, offset, s_triggerShootOffset, offset_y, i - 6);
                        offset += 18;
                        // Triggers are written in block load order, 10 shorts apart, so this
                        // offset must reach at most s_triggers.length.
                        s_triggerShootOffset += 10;
                    } else if (buffer[offset] == 48 || buffer[offset] == 57) {
                        offset += 12;
                    } else if (buffer[offset] >= 75 && buffer[offset] <= 85) {
                        offset += 14;
                    } else {
                        offset += 17;
                    }
                }
            }
        }

        buffer = null;
        s_currentShootBlock++;

        // Byte 1 of the level description is the block count; after the last block both counters
        // restart at 0.
        if (s_currentShootBlock >= s_shootLevelDescription[1]) {
            GLLib.Pack_Close();
            s_currentShootBlock = 0;
            s_triggerShootOffset = 0;
        }
    }

    static void load_shoot_prepare_layers() {

        int offset = 0;
        int offset_y = 0;
        int nbTriggers = 0;
        int block_id = 0;
        int layer_w = GLLibPlayer.Tileset_GetLayerWidth(3) / 16;

        s_currentShootBlock = 0;

        cEntity.init();
        // LEVEL_SHOOT_OFFSET maps level 3 to pack index 0 and level 6 to index 1, the same packs
        // load_shoot_patterns picks.
        GLLib.Pack_Open(SHOOT_LAYER_PACKS[s_currentLevel + LEVEL_SHOOT_OFFSET[s_currentLevel]]);

        s_currentShootBlock = 0;

        while (s_currentShootBlock < s_shootLevelDescription[1]) {

            byte[] buffer = GLLib.Pack_ReadData(s_currentShootBlock + 1);

            for (int i = 6; i < s_shootLevelDescription.length; i++) {
                block_id = i - 6;
                if (s_shootLevelDescription[i] == s_currentShootBlock) {
                    offset = 0;
                    offset_y = (s_shootLevelBlocksOffset[i - 6] * 16) / layer_w;

                    while (offset < buffer.length) {

                        if (GLLib.Mem_GetShort(buffer, offset + 0) == 31) {
                            nbTriggers++;
                            offset += 18;
                        } else {
                            int type = buffer[offset];

                            if (type == 48) {
                                // Entity records carry a block filter: -1 places the entity in
                                // every instance of the block, otherwise only in the instance
                                // whose index matches.
                                if ((buffer[offset + 8] == -1) || buffer[offset + 8] == block_id) {
                                    cEntity.create(buffer, offset);
                                    // The entity just created is taken as the last one in
                                    // s_entities.
                                    cEntity ent = cEntity.s_entities[cEntity.s_numberOfEntities - 1];
                                    ent.shootAddGroundOffset(offset_y);
                                }
                                offset += 12;

                            } else if (type == 46) {
                                if ((buffer[offset + 12] == -1) || buffer[offset + 12] == block_id) {
                                    cEntity.create(buffer, offset);
                                    cEntity ent = cEntity.s_entities[cEntity.s_numberOfEntities - 1];
                                    ent.setBlock(block_id);
                                }
                                offset += 17;

                            } else if (type == 57) {
                                if ((buffer[offset + 8] == -1) || buffer[offset + 8] == block_id) {
                                    cEntity.create(buffer, offset);
                                    cEntity ent = cEntity.s_entities[cEntity.s_numberOfEntities - 1];
                                    // Type 57 is shifted down by the block offset in fixed point
                                    // before it is put in the grid, so its cell matches the
                                    // shifted position; m_prevY takes the same value.
                                    ent.m_y += GLLib.Math_IntToFixedPoint(offset_y);
                                    ent.m_prevY = ent.m_y;
                                    spInsertEntity(cEntity.s_grid, ent, spGetCell(cEntity.s_grid, GLLib.Math_FixedPointToInt(ent.m_x), GLLib.Math_FixedPointToInt(ent.m_y)));
                                }
                                offset += 12;

                            } else if (type >= 75 && type <= 85) {
                                if ((buffer[offset + 12] == -1) || buffer[offset + 12] == block_id) {
                                    cEntity.create(buffer, offset);
                                    cEntity ent = cEntity.s_entities[cEntity.s_numberOfEntities - 1];
                                    ent.setBlock(block_id);
                                }
                                offset += 14;

                            } else {
                                // Any other record goes to clAdd, whose return value is the length
                                // to skip.
                                offset += clAdd(buffer, offset, offset_y);
                            }
                        }
                    }
                }
            }

            buffer = null;

            s_currentShootBlock++;
        }

        GLLib.Pack_Close();

        // Sized from the count taken above; the triggers are filled later by load_shoot_layers, 10
        // shorts each, and the collision arrays hold one byte per short.
        s_triggers = new short[nbTriggers * 10];
        s_triggers_states = new short[nbTriggers * 10];

        s_cameraData = null;
        s_destructibles = null;

        s_triggersCollision = new byte[ s_triggers.length];
        s_triggersCollisionRT = new byte[ s_triggers.length];

        s_currentShootBlock = 0;

        s_game_player = new cEntity();
        s_game_player.m_type = 47;
        s_game_player.playerShootSetup(null, 0);

    }

    // each trigger takes 10 shorts in s_triggers, starting at index "trigger"
    static void load_shoot_trigger(byte[] buffer, int offset, int trigger, int verticalOffset, int block) {
        // Slot layout: 3 x, 4 y shifted by the block offset, 5 width, 6 height, 7 type, 8 block, 9
        // id; slots 0 to 2 are not set here.
        int x = GLLib.Mem_GetShort(buffer, offset + 4);
        int y = GLLib.Mem_GetShort(buffer, offset + 6);
        int width = GLLib.Mem_GetShort(buffer, offset + 8);
        int height = GLLib.Mem_GetShort(buffer, offset + 10);

        s_triggers[trigger + 3] = (short) x;
        s_triggers[trigger + 4] = (short) (y + verticalOffset);
        s_triggers[trigger + 5] = (short) width;
        s_triggers[trigger + 6] = (short) height;
        s_triggers[trigger + 7] = GLLib.Mem_GetShort(buffer, offset + 12);
        s_triggers[trigger + 9] = GLLib.Mem_GetShort(buffer, offset + 2);

        // Type 10 triggers keep the block instance index instead of the stored value;
        // activateShootTrigger passes slot 8 to testLaunch, matching the block set on type 46 and
        // 75 to 85 entities.
        if (s_triggers[trigger + 7] == 10) {
            s_triggers[trigger + 8] = (short) block;
        } else {
            s_triggers[trigger + 8] = GLLib.Mem_GetShort(buffer, offset + 14);
        }

        // Filed in the grid cell holding the trigger centre; e.g. x 100 and width 40 give centre x
        // 120.
        spInsertData(s_trGrid, s_triggers, trigger, spGetCell(s_trGrid, x + width / 2, y + verticalOffset + height / 2));
    }

    static void load_shoot_bullet_patterns() {
        s_shootBulletsPattern = new byte[6][];
        GLLib.Pack_Open("/30");
        for (int i = 0; i < s_shootBulletsPattern.length; i++) {
            s_shootBulletsPattern[i] = (byte[]) GLLib.Pack_ReadArray(i);
        }
        GLLib.Pack_Close();
    }

    // shoot


	static int s_cloudTimer = 0;
    static int s_shootBossChangeRoundFrame;
    static boolean s_isShootBossTrigger;
    public static boolean choose_motionsensor = false;

    public static void cGame_shoot_init() {
        // Runs once until s_initDone is cleared; cGame_shoot_update calls it again whenever the
        // flag is false.
        if (s_initDone) {
            return;
        }
        s_initDone = true;
        s_cloudTimer = 0;
        s_shootFakeTimer = 0;
        s_game_frameDT_divisor = 0;
        s_scrollingSpeed = s_scrollingTargetSpeed = SHOOT_DEFAULT_SCROLL_SPEED;
        s_shootBossDestory = 0;
        // Starting equal to s_block_H makes the level 6 camera shift in cGame_shoot_paint start at
        // 0.
        s_LevelLayer_offset_y = s_block_H;
        s_ParallaxLayer_offset_y = s_bgBlock_H;
        cEntity.s_shootShadowScale = 40;
        initCamera(3, null, 0, GLLib.Math_FixedPointToInt(cEntity.s_playerSpawnY));
        setNormalParallaxPosition(3, GLLibPlayer.Tileset_GetLayerWidth(3) - GLLib.GetScreenWidth(), GLLibPlayer.Tileset_GetLayerHeight(3) - GLLib.GetScreenHeight());
        setNormalParallaxPosition(1, GLLibPlayer.Tileset_GetLayerWidth(1) - GLLib.GetScreenWidth(), GLLibPlayer.Tileset_GetLayerHeight(1) - GLLib.GetScreenHeight());
        GLLibPlayer.Tileset_Refresh(1);
        GLLibPlayer.Tileset_SetCamera(3, GLLib.Math_FixedPointToInt(s_cameraPosX), GLLib.Math_FixedPointToInt(s_cameraPosY));
        cEntity.resetAllShoot();
        // Where getTriggerType reports a negative type, slot 7 is negated back so every trigger
        // starts with a positive type.
        for (int i = 0; i < s_triggers.length; i += 10) {
            if (getTriggerType(i) < 0) {
                s_triggers[ i + 7] = (short) -s_triggers[ i + 7];
            }
        }
        clReset();
        s_hudCollectiblesTimer = 2500;
        s_hudHide = false;
    }

    public static void cGame_shoot_update() {

        if (s_needDrawWarning) {
            if (GLLib.WasAnyKeyPressed() == 5 || GLLib.WasAnyKeyPressed() == 11) {
                s_needDrawWarning = false;
                game_SwitchState(24);
            }
            int scrollSpeed = 40;
            if (!s_needWaitScroll) {
                // The warning view holds still for 2000 ms after s_scrollStartTime, then scrolls
                // 40 px per second; e.g. a 50 ms frame moves 2 px, and frames under 25 ms round to
                // 0.
                if (game_iStateTime - s_scrollStartTime < 2000) {
                    scrollSpeed = 0;
                }
                s_scrollStep -= (scrollSpeed * s_game_frameDT) / 1000;
            }

            return;
        }

        // Time is counted only while sound 0 is silent; after 60 s the music restarts, except on
        // level 0 where only the counter resets.
        if (s_bgm_played_time > 60000 && !isSoundPlaying(0)) {
            if (s_currentLevel != 0) {
                startSound(0, 24, false, 0);
            }
            s_bgm_played_time = 0;
        } else if (!isSoundPlaying(0)) {
            s_bgm_played_time += s_game_frameDT;
        }

        s_shootFakeTimer += s_game_frameDT;
        // The counter wraps every 66 ms, and the level end below is taken only on a frame where it
        // has just wrapped to 0.
        if (s_shootFakeTimer >= 66) {
            s_shootFakeTimer = 0;
        }

        // end level shoot
        if (s_passLevel && s_shootFakeTimer == 0) {
            s_passLevel = false;
            s_shootEndLevel = false;
            stopAllSound();
            game_SwitchState(23);
            return;
        }

        // Pausing switches state, but the rest of this frame still runs.
        if (GLLib.WasAnyKeyPressed() == 19 || (GLLib.s_game_interruptNotify && !gameplay_bPaused)) {
            gameplay_bPaused = true;
            game_SwitchState(10);
        }

        // Slows game time after the music and fake timers used the full frame time; e.g. divisor 2
        // turns 50 ms into 25 ms, and 0 leaves it unchanged.
        if (s_game_frameDT_divisor != 0) {
            s_game_frameDT /= s_game_frameDT_divisor;
        }

        if (s_scrollingSpeed != s_scrollingTargetSpeed) {
            // Closes a quarter of the remaining gap per frame; a gap of 80 closes by 20, and a
            // positive gap under 4 shifts to 0 and stays.
            s_scrollingSpeed += (s_scrollingTargetSpeed - s_scrollingSpeed) >> 2;
        }

        // States 34 and 4, and running cinematics, freeze the camera and all other entities; the
        // player still updates.
        if (s_game_player.m_iCurrentState != 34 && s_game_player.m_iCurrentState != 4 && !s_isCinematicRunning) {
            updateCamera();
            if (s_currentLevel != 6) {
                s_shootBossDestory = 0;
            }
            cEntity.updateAllShoot();
        }

        s_game_player.update();
        lvlUpdateShootEntityPosition(s_game_player);
        if (!cEntity.s_isSuperPowerModeActive) {
            updateBullets();
        }

        if (s_game_player.m_iCurrentState != 34 && s_game_player.m_iCurrentState != 4) {
            updateTriggersShoot();
        }

        if (!s_initDone) {
            cGame_shoot_init();
        }

        fxBlendingUpdate();
        fxFadeUpdate();

        clUpdate();

        if (s_game_player.m_iCurrentState != 4 && s_game_player.m_iCurrentState != 34 && s_game_player.m_animationPlayer.GetAnim() < 6 && cEntity.s_playerInvincibleTimer <= 0) {
            shootCloudGenerator();
            int entityCount = spGetEntities(cEntity.s_grid, GLLibPlayer.Tileset_GetCameraX(3), GLLibPlayer.Tileset_GetCameraY(3), GLLibPlayer.Tileset_GetCameraX(3), GLLibPlayer.Tileset_GetCameraY(3), cEntity.s_entities);
            for (int i = 0; i < entityCount; i++) {
                final cEntity entity = s_spEntities[i];
                if (entity.m_iCurrentState != 4 && entity.m_type == 57) {
                    cEntity.updateFrameRect(entity);
                    // Entity rects are in world pixels and are moved to screen space by the
                    // camera; the player rect is compared as is. Touching a type 57 entity kills
                    // both and ends the frame.
                    if (comRectIntersectRect(entity.m_rX0 - GLLibPlayer.Tileset_GetCameraX(3), entity.m_rY0 - GLLibPlayer.Tileset_GetCameraY(3), entity.m_rX1 - entity.m_rX0, entity.m_rY1 - entity.m_rY0, s_game_player.m_rX0, s_game_player.m_rY0, s_game_player.m_rX1 - s_game_player.m_rX0, s_game_player.m_rY1 - s_game_player.m_rY0)) {
                        s_game_player.addDamage(9999);
                        entity.setDestructibleToDie();
                        return;
                    }
                }
            }

            updateNormalCinematics();

            // Runs cinematic steps until s_cinematicsSkip clears, advancing a paused dialog by
            // s_dialogStep lines until the count in s_dialogBuffer[0] is reached.
            while (s_cinematicsSkip) {
                updateNormalCinematics();

                if (s_cinematicsPause) {
                    s_dialogLine += s_dialogStep;
                    if (s_dialogLine >= s_dialogBuffer[0]) {
                        softkey_Init(8, 5, false);
                        s_cinematicsPause = false;
                        s_isDialogStarted = false;
                    }
                }
                softkey_Init(8, -1, false);
            }

            if (choose_autoshoot) {
                menu_WindowUpdate(true);
                choose_autoshoot = false;
            }

            // Overlay 218 answers the auto-shoot choice: status 1 turns it on, anything else off.
            if (game_bOverlayEvent && game_OverlayID == 218) {
                game_bOverlayEvent = false;
                m_genericTimer = 0;
                m_genericCounter = 1;
                if (game_OverlayStatus == 1) {
                    s_autoShootEnabled = true;
                } else {
                    s_autoShootEnabled = false;
                }
                return;
            }
            return;
        }
    }

    // per layer, a bit mask of the render passes to draw
    static int[] s_layerRenderShoot = {0, 4, 4, 1724, 128};

    public static void cGame_shoot_paint() {

        if (game_iNextState == 23) {
            return;
        }

        int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
        int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
        fxUpdateShake();

        cEntity.clearUpdateList();

        for (int layer = 1; layer <= 4; layer++) {
            // Ascending bits set the draw order within a layer: 0 clear, 2 tileset, 4 zones, 5
            // level adds, 7 entities, 9 player and cinematic, 10 bullets. Mask 1724 sets bits 2,
            // 3, 4, 5, 7, 9 and 10.
            for (int bit = 0; bit < 11; bit++) {
                // Level 6 skips layers 2 and 4.
                if ((s_layerRenderShoot[layer] & (1 << bit)) != 0 && !(s_currentLevel == 6 && (layer == 2 || layer == 4))) {
                    switch (bit) {
                        case 4: {
                            renderZones(layer);
                        }
                        break;
                        case 7: {
                            if (layer != 4) {
                                cEntity.renderAllShootLower(layer, 0, 0);
                            } else {
                                cEntity.renderAllShootUpper(layer, 0, 0);
                            }
                        }
                        break;
                        case 9: {
                            debugTriggers();
                            s_game_player.render(0, 0);
                            clPaint();
                            RenderCinematicPlayer();
                        }
                        break;
                        case 0: {
                            GLLib.SetColor(0x101010);
                            GLLib.FillRect(0, 0, GLLib.GetScreenWidth(), GLLib.GetScreenHeight());
                        }
                        break;
                        case 2: {
                            // On level 6 with the camera at y 0 the tileset is drawn with a
                            // shifted camera, restored right after so later passes use the real
                            // position.
                            if (s_cameraPosY == 0 && s_currentLevel == 6) {
                                GLLibPlayer.Tileset_SetCamera(3, GLLib.Math_FixedPointToInt(s_cameraPosX), GLLib.Math_FixedPointToInt(s_cameraPosY) + s_block_H - s_LevelLayer_offset_y);
                            }
                            try {
                                GLLibPlayer.Tileset_Draw(GLLib.g, 0, 0, layer);
                            } catch (Exception e) {
                            }
                            // Layer 0 is drawn right after layer 3, except on level 6.
                            if (layer == 3 && s_currentLevel != 6) {
                                GLLibPlayer.Tileset_Draw(GLLib.g, 0, 0, 0);
                            }
                            if (s_cameraPosY == 0 && s_currentLevel == 6) {
                                GLLibPlayer.Tileset_SetCamera(3, GLLib.Math_FixedPointToInt(s_cameraPosX), GLLib.Math_FixedPointToInt(s_cameraPosY));
                            }
                        }
                        break;
                        case 10: {
                            drawBullets();
                        }
                        break;
                        case 5: {
                            drawLevelAdds(layer, cameraX, cameraY);
                        }
                        break;
                    }

                }
            }
        }

        shootDrawClouds();

        if (cEntity.s_isSuperPowerModeActive) {
            s_game_player.render(0, 0);
            // Super power lasts S_SUPER_POWER_MAX_STEP painted frames; its end kills entities on
            // screen, clears every bullet and costs one life.
            if ((++cEntity.s_super_power_mode_step) > cEntity.S_SUPER_POWER_MAX_STEP) {
                cEntity.s_isSuperPowerModeActive = false;
                cEntity.s_super_power_mode_step = 0;
                KillAllShootEntityInScreen();

                int bulletIndex = 0;
                int bulletOffset = 0;

                // Bullet records are 14 ints apart; -1 in slot 3 marks a bullet inactive.
                while (bulletIndex < s_bulletPlayer.length) {
                    if (s_bulletData[bulletOffset + 3] != -1) {
                        s_bulletData[bulletOffset + 3] = -1;
                    }
                    bulletIndex++;
                    bulletOffset += (3 + 11);
                }
                cEntity.s_player_lives--;
            }
        }

        paintHud();

        paintCinematic();

        fxFadePaint();
    }

    static void updateTriggersShoot() {
        if (s_triggers == null) {
            return;
        }

        int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
        int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
        // Point query at the centre of the 240 by 304 view; a trigger fires when its rect overlaps
        // that view.
        int x = cameraX + 120;
        int y = cameraY + 152;

        int numberOfTriggers = spGetDatas(s_trGrid, x, y, x, y, s_triggers);
        for (int i = 0; i < numberOfTriggers; i++) {
            int trigger = s_spDatas[i];
            if (comRectIntersectRect(s_triggers[trigger + 3], s_triggers[trigger + 4], s_triggers[trigger + 5], s_triggers[trigger + 6], cameraX, cameraY, 240, 304)) {
                handleTrigger(trigger);
            }
        }
    }

    static void activateShootTrigger(int trigger) {
        // Challenge levels never launch entities from triggers.
        if (s_isChallengeLevel) {
            return;
        }

        int currentBlock = s_triggers[trigger + 8];
        int triggerId = s_triggers[trigger + 9];

        for (int i = 0; i < cEntity.s_numberOfEntities; i++) {
            cEntity current = cEntity.s_entities[i];
            if (current.m_type == 46 || (current.m_type >= 75 && current.m_type <= 85)) {
                current.testLaunch(currentBlock, triggerId);
            }
        }
    }

    // Game states
	// --------------------------------------------------------------------------

	    
	    //  Main Menu


	//-1 means no cinematic


    // cinematic


    // collectible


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
    }}
