public class cGame extends GLLib
{
	static int game_iStateTime;

	static final int MENU_DESCS_DEF[] = { 162, 164, 165, 167, 168, 169, 171 };
	static final int MENU_SOUND_ON_OFF[] = { 18, 19 }; // Key values for sound on/off text
	static final int MENU_AUTOSHOOT_ON_OFF[] = { 18, 19 }; // Key values for autoshoot on/off text
	static final int MENU_VIBRATION_ON_OFF[] = { 18, 19 }; // Key values for vibration on/off text
	static final int INGAME_SOUND_ON_OFF[] = { 19, 20 };
	static final int INGAME_AUTOSHOOT_ON_OFF[] = { 19, 20 };
	static final int INGAME_VIBRATION_ON_OFF[] = { 19, 20 };

	/**
	 * These three arrays share content, so the code tells them apart only by reference with ==.
	 * Merging them would break difficulty detection.
	 */
	static final int MENU_EASY_DEF[] = { 78 };
	static final int MENU_NORMAL_DEF[] = { 78 };
	static final int MENU_HARD_DEF[] = { 78 };

	static final int MENU_LOADING_DESC[] = { 60, 62, 68, 64, 65, 69, 67 };

	static boolean s_autoShootEnabled;
	static int s_currentLevel;
	/**
	 * Indexed by s_showContinueLevel, which takes values 0 to 2.
	 */
	public static final int[] CONTINUE_NUM_ARRAY = { 12, 8, 5 };
	public static boolean s_fxEnableVibration = true;

	static final int MN_FX_SPEED = Math_IntToFixedPoint(32);

	static ASprite s_mnSkin;
	static short[] s_mnMenus;
	static GLLibPlayer[] s_mnAnims;
	static int s_mnIndex;
	static byte[] s_mnStack;
	static int s_mnDistance;
	static int s_mnFlashFrame = -1;
	static int s_mnCameraX;
	static int s_mnTask;
	static int s_mnLoadingProgress;
	static int s_mnText;
	static int s_mnY;
	static int s_mnButton;
	static String s_mnAboutString;
	static boolean s_isShowSound;
	static boolean s_isShowAutoShoot;
	static boolean s_isShowVibration;
	static boolean s_isNeedResetScroll;
	static int s_scrollStartTime;
	static int s_showContinueLevel;
	static boolean s_isChallengeLevel;
	static boolean s_isShowInfo;
	static boolean s_isShowPress5;
	static int s_unlockHard = 0;
	static boolean s_hasRms;
	public static int firstbutton = -1;
	public static int realfirstbutton = -1;
	public static int mnoffset = 0;
	static ASprite[] game_sprites;

	static boolean redrawAll = false;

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

}
