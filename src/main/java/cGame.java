import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class cGame extends GLLib {

  static boolean game_bOverlay = false;
  int curLanguage = 0;
  static int s_sfx_played_time = 0;
  public static boolean s_debrief_showResult = true;
  static boolean s_mnTextLoaded = false;
  static cEntity s_game_player;
  static boolean s_needDrawWarning = false;

  public static int s_continueNum;

  //ActiveBoss System
  public static boolean is_ActiveBossMode = false;
  static int AB_SCORE_LIMIT = cGame.AB_LIMIT_LVL_2;

  static int[] s_abPlayerStats = {cGame.AB_INITIAL_SCORE, cGame.AB_INITIAL_SCORE, cGame.AB_INITIAL_SCORE
      , cGame.AB_INITIAL_SCORE, cGame.AB_INITIAL_SCORE, cGame.AB_INITIAL_SCORE};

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
  static ASprite[] game_sprites;

  static int m_genericCounter;
  static long m_genericTimer;

  static boolean redrawAll = false;

  // Cheat system
  static boolean s_godMode;
  static int s_cheat;
  static int s_cheatLimitor;
  static public boolean s_passPHY;
  static public boolean s_passLevel;
  public static boolean s_Enable_in_cheat;

  static int game_iLastState;
  static int game_iCurrentState;
  static int game_iNextState;
  static boolean game_bExitCurrentState;
  static boolean game_bEnterNextState;

  static int game_iStateFrameCounter;
  static int game_iStateTime;

  static int loading_iLoadingType;
  static int loading_iCurrentStep;
  static int loading_iTotalSteps;
  static int loading_Type;
  static int loading_NextState;

  static boolean loading_bIsStarted;
  static boolean loading_bIsFinished;

  static boolean loading_bShowHints;
  static boolean loading_bShowPercentage;
  static boolean loading_bShowProgressBar;
  static boolean loading_bClearFullScreen;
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
  static int[] menu_LastIndex = new int[7];

  static int[] menu_ID;
  static int[] menu_Current = new int[20];

  static int menu_Generic;

  static int menu_Selection;
  static int menu_StartIndex;
  static int menu_NumItems;
  static int menu_MaxItemsShown;

  static int menu_Transition;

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
  static int[] MENU_SAMPLES_DEF = new int[]
      {
          194,
          0x800000C4,
          0x800000C5,
          0x800000C7,
          0x800000C8,
          0x800000C9,
          0x800000CB,
          0x800000CB
      };


  static final int[] MENU_DESCS_DEF = new int[]
      {
          162,
          164,
          165,
          167,
          168,
          169,
          171
      };

  static final int[] MENU_SOUND_ON_OFF = new int[]
      {
          18,
          19
      };

  static final int[] MENU_AUTOSHOOT_ON_OFF = new int[]
      {
          18,
          19
      };
  static final int[] MENU_VIBRATION_ON_OFF = new int[]
      {
          18,
          19
      };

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

  static final int[] MENU_EASY_DEF = new int[]
      {
          78,
      };

  static final int[] MENU_NORMAL_DEF = new int[]
      {
          78,
      };
  static final int[] MENU_HARD_DEF = new int[]
      {
          78,
      };


}
