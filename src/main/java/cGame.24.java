public class cGame extends GLLib {
    static int game_iLastState;
    static short[] s_spDatas = new short[128];
    public static ASprite[] s_test2_sprites;
    public static ASprite[] s_test2_tilesets;
    static int s_currentLevel;
    static int s_typeLevel;
    static cEntity s_game_player;
    static int[][] s_Level_bonus_Array = new int[3][11];
    static boolean s_needDrawWarning;
    static boolean s_needWaitScroll;
    public static int s_Difficulty = 0;
    static int s_dialogText;
    static int s_dialogPortrait;
    static short[] s_dialogBuffer;
    static int s_dialogLine;
    static int s_dialogStep;
    static int dialog_shake_timer = 0;
    public static boolean b_isShowBox = false;
    static ASprite[] game_sprites;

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

    public static boolean is_ActiveBossMode = false;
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
        ASprite waterfall = s_test2_sprites[-2];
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
        ASprite waterfall = s_test2_sprites[-2];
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
        ASprite waterpool = s_test2_sprites[-2];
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
    public static boolean s_fxEnableVibration = true;
    public static int s_fadingState;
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

    public static boolean b_fxFade_white = false;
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
    public static short[] s_swSwings;
    public static short[] s_swGrid;
    public static int s_swGridWidth;
    public static int s_swGridHeight;
    public static int s_swNumberOfSwings;
    static int s_swTimer;
    static int s_swFrame;
    static byte[] s_detailFrontMasks;
    static int s_numberOfWoodspritesBeforeRain;
    static int s_numberOfWoodspritesDuringRain;
    static int s_totalNumberOfWoodsprites;
    static short[] s_clCollectibles;
    static int s_clGridWidth;
    static int s_clGridHeight;
    static short[] s_clGrid;
    static int s_clTimer;
    static int s_nbCollectibles;
    static int s_nbCollectiblesMax;
    static int s_hudCollectiblesTimer;
    static int s_hudOldPlayerHP;
    static GLLibPlayer m_hudAnimationPlayer;
    static boolean s_hudHide;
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

}
