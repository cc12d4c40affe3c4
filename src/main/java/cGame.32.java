import javax.microedition.lcdui.Image;

public class cGame extends GLLib {

    public static boolean s_passLevel;
    static int game_iNextState;
    static int game_iStateTime;
    static boolean game_bOverlayEvent = false;
    static int game_OverlayID;
    static int game_OverlayStatus;
    static boolean s_autoShootEnabled;

    static int s_cameraPosX;
    static int s_cameraPosY;
    static short[] s_cameraData;

    static short[] s_spDatas = new short[128];
    static cEntity[] s_spEntities = new cEntity[64];
    public static short[] s_triggers;
    public static short[] s_triggers_states;
    public static byte[] s_triggersCollision;
    public static byte[] s_triggersCollisionRT;
    public static int s_trGridWidth;
    public static int s_trGridHeight;
    public static short[] s_trGrid;
    public static int[] s_destructibles;

    static int[] s_bulletData;
    static GLLibPlayer[] s_bulletPlayer;

    static public final String[] SHOOT_LAYER_PACKS = {
        "/27",
        "/29"
    };

    static void load_shoot_init_grids() {
        // One cell per 512 px plus one; e.g. a 1000 px wide layer gives 1000/512 + 1 = 2 columns.
        s_trGridWidth = GLLibPlayer.Tileset_GetLayerWidth(3) / 512 + 1;
        s_trGridHeight = GLLibPlayer.Tileset_GetLayerHeight(3) / 512 + 1;
        s_trGrid = spCreateGrid(s_trGridWidth, s_trGridHeight, 512, 512);
    }
    static int s_triggerShootOffset = 0;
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
    static int s_currentLevel;
    static boolean s_initDone;
    static cEntity s_game_player;

    static byte[] s_shootLevelDescription;
    static int[] s_shootLevelBlocksOffset;
    static int s_currentShootBlock;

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
                    } else if (buffer[offset] == 48) {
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

    static int s_bgm_played_time = 0;
    static boolean s_needDrawWarning;

    static boolean s_needWaitScroll;

    static int s_scrollStartTime;
    static int s_scrollStep;

    // cinematic
    public static boolean s_isCinematicRunning;
    public static boolean s_cinematicsPause;
    public static boolean s_cinematicsSkip;
    static public boolean s_isDialogStarted;
    static short[] s_dialogBuffer;
    static int s_dialogLine;
    static int s_dialogStep;

    // collectible
    static int s_hudCollectiblesTimer;
    static boolean s_hudHide;

    // shoot
    static boolean s_isChallengeLevel;
    static byte[][] s_shootBulletsPattern;
    static final int SHOOT_DEFAULT_SCROLL_SPEED = GLLib.Math_IntToFixedPoint(100);
    static final int SHOOT_DASH_SCROLL_SPEED = SHOOT_DEFAULT_SCROLL_SPEED * 9 / 5;
    static int s_shootFakeTimer;
    static int s_cloudTimer;
    static int s_scrollingSpeed;
    static int s_scrollingTargetSpeed;
    static int s_shootBossDestory;
    static int s_shootBossChangeRoundFrame;
    static boolean s_isShootBossTrigger;
    static boolean s_shootEndLevel;
    static int s_block_H;
    static int s_bgBlock_H;
    static int s_LevelLayer_offset_y;
    static int s_ParallaxLayer_offset_y;
    public static boolean choose_autoshoot = false;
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

    static boolean gameplay_bPaused;
    static Image[] game_images;
    static ASprite[] game_sprites;
    static String m_genericStringBuffer;
    static int m_genericStringHeight;
    static int m_genericCounter;
    static long m_genericTimer;
    boolean useStandardTextInsteadOfFont;
    int[] fontPaletteStdText;

    static int s_game_frameDT_divisor;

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
}
