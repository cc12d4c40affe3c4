public class cGame extends GLLib {
    static int loading_iCurrentStep;

    static int loading_iTotalSteps;

    static boolean menu_isSoundQuestion = true;

    static final int MENU_MAIN_DEF[] = { -2147483562, -2147483613, 38, 36, 43, 44, 46, 48 };

    static boolean game_bOverlay = false;

    static boolean game_bOverlayEvent = false;

    static int game_OverlayID;

    static int game_OverlayStatus;

    static boolean s_autoShootEnabled;

    static int s_typeLevel;

    static int[][] s_Level_bonus_Array = new int[3][11];

    public static int s_Difficulty = 0;

    public static boolean s_fxEnableVibration = true;

    static int s_hudCollectiblesTimer;

    static final byte[] MN_SIZES = { 16, 4, 2, 5, 7, 0, 2, 7, 11 };

    static ASprite s_mnSkin;

    static short[] s_mnMenus;

    static GLLibPlayer[] s_mnAnims;

    static int s_mnIndex;

    static byte[] s_mnStack;

    static short[] s_mnXStack;

    static int s_mnDistance;

    static int s_mnFlashFrame = -1;

    static int s_mnCameraX;

    static int s_mnAction;

    static int s_mnTask;

    static int s_mnLoadingProgress;

    static int s_mnText;

    static int s_mnButton;

    static int s_mnInteractiveAnimU;

    static boolean s_isShowSound;

    static boolean s_isShowAutoShoot;

    static boolean s_isShowVibration;

    static boolean s_isNeedResetScroll;

    static int s_showContinueLevel;

    static boolean s_isChallengeLevel;

    static boolean s_isShowInfo;

    static boolean s_isShowUnlockHard;

    static boolean s_isShowUnlockCM;

    static boolean s_hasRms;

    static boolean s_isAllReset;

    public static int firstbutton = -1;

    public static int realfirstbutton = -1;

    public static int mnoffset = 0;

    static boolean gameplay_bPaused;

    static int m_genericCounter;

    static long m_genericTimer;

    static cGame s_game = null;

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
}
