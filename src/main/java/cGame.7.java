import javax.microedition.lcdui.Image;

public class cGame extends GLLib {

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // =========== DATA & VARIABLES
    // //////////////////////////////////////////////////////////////////////////////////////////////

    static int game_iLastState;
    static int game_iNextState;
    static int loading_iCurrentStep;
    static int loading_Type;
    static int loading_NextState;
    /**
     * Each menu keeps its last selection under its own id: 1 levels, 2 options, 3 sound, 4
     * in-game.
     */
    static int[] menu_LastIndex = {0, 0, 0, 0, 0, 0, 0};
    static int[] menu_Current = new int[20];
    static int menu_Selection;
    static int menu_Transition;

    /**
     * Entries with 0x80000000 set carry flags in the high bits. The item id is the low 28 bits.
     */
    static int[] MENU_SAMPLES_DEF = new int[]{194, 0x800000C4, 0x800000C5, 0x800000C7, 0x800000C8, 0x800000C9,
            0x800000CB, 0x800000CB};

    static final int[] MENU_SOUND_DEF = new int[]{18, 19};

    static final int[] MENU_OPTIONS_DEF = new int[]{14, 21, 79};

    static boolean game_bOverlay = false;
    static boolean game_bOverlayEvent = false;
    static int game_OverlayID;
    static int game_OverlayStatus;
    int curLanguage = 0;
    static int s_soundTimer;

    static int s_soundCurrentId = -1;
    static boolean s_isNeedResume;
    static boolean s_isSoundQuestionNeeded;
    static boolean s_goToBriefingDirectly;

    static boolean s_mnTextLoaded = false;
    static int s_numberOfRetriesUsed;
    public static boolean s_isGetWeaponMode = false;

    public static boolean s_ActiveMG = false;
    public static boolean s_ActiveBOW = false;
    static int s_currentLevel;
    static int s_typeLevel;
    static cEntity s_game_player;
    public static int s_Difficulty = 0;
    public static int s_continueNum;
    public static final int[] CONTINUE_NUM_ARRAY = {12, 8, 5};
    static int s_scrollStep;

    public static final int[] LEVEL_CINEMATIC_START = {-1, 7, 19, 19, 82, 140, -1, 24};
    public static boolean s_isCinematicRunning;
    public static boolean s_isNonBlockingCinematic;
    public static boolean s_isDialogStarted;
    public static int s_fadingState;
    static int s_numberOfWoodspritesDuringRain;
    static int s_hudCollectiblesTimer;
    static boolean s_hudHide;
    static final byte[] AB_NUMBER_OF_CONTINUE = {0, 1, 2};
    static final byte[] MN_SIZES = {16, 4, 2, 5, 7, 0, 2, 7, 11};
    static short[] s_mnMenus;
    static GLLibPlayer[] s_mnAnims;
    static int s_mnIndex;
    static byte[] s_mnStack;
    static int s_mnAction;
    static int s_mnButton;
    static boolean s_isShowSound;
    static boolean s_isShowAutoShoot;
    static boolean s_isShowVibration;
    static boolean s_isNeedResetScroll;
    static boolean s_isShowPress5;
    public static int firstbutton = -1;
    public static int mnoffset = 0;
    static boolean gameplay_bPaused;
    static Image[] game_images;
    static ASprite[] game_sprites;
    static String m_genericStringBuffer;
    static int m_genericStringHeight;
    static int m_genericCounter;
    static long m_genericTimer;

    static boolean redrawAll = false;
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

    static int[] s_playTimeRecord = {90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100};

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

}
