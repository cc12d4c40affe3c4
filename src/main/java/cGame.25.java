public class cGame extends GLLib{
	static short s_spDatas [] = new short [128];
    public static ASprite s_test2_sprites[];
    
    static int s_currentLevel;
    static int s_typeLevel;
    static cEntity		s_game_player;
    //////////////// SWINGS VARIABLES
    public static short s_swSwings[];

    public static int s_swNumberOfSwings;

    static int s_swTimer;

    static int s_swFrame;

    static byte s_detailFrontMasks[];

    static int s_numberOfWoodspritesBeforeRain;
    
    static int s_numberOfWoodspritesDuringRain;
    static int s_totalNumberOfWoodsprites;
    
    static short s_clCollectibles[];
    
    static int s_clGridWidth;
    static int s_clGridHeight;
    static short s_clGrid[];
    static int s_clTimer;
    
    static int s_nbCollectibles;
    static int s_nbCollectiblesMax;
    static int s_hudCollectiblesTimer;
    
    static int s_hudOldPlayerHP;

    
    static GLLibPlayer m_hudAnimationPlayer;
    
    static boolean s_hudHide;
    
    static int s_scrollingSpeed;
    
    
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
    static int s_boomcount = 3;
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
    
}
