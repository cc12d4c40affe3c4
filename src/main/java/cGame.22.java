public class cGame extends GLLib
{
    public static boolean s_passPHY;
    public static boolean s_passLevel;
    public static boolean s_Enable_in_cheat;
    /**
     * State manager
     */
    static int game_iNextState;
    static int game_iStateTime;

    static int menu_Transition;
    static int s_cameraDataScrollTypeX = 0;
    static int s_cameraDataScrollTypeY = 0;
    static int s_cameraDataBox;

    static int s_playTime = 0;

    public static byte[] s_test2_tilesetsTable;

    static int s_currentLevel;

    static boolean s_initDone;

    //——  CONCERNING ENTITIES ———————

    static cEntity[] s_spEntities = new cEntity[ 64 ];

    ///Concerning the player

    static cEntity s_game_player;
    static int s_rpPlayerJumpX; //rope jump

    public static boolean s_isFakeCinematic = false;
    public static boolean s_isArachnoidMode = false;

    static int s_game_frameDT_divisor;

    static int s_bgm_played_time = 0;
    static boolean s_needDrawWarning;
    static boolean s_needWaitScroll;
    static int[] s_Level_sound = {16, 22, 22, 17, 17, 17, 16};
    static boolean s_canRenderBackground = false;
    public static int s_fadingState;
    static int s_numberOfWoodspritesDuringRain;
    static int s_hudCollectiblesTimer;
    static boolean s_hudHide;
    static ASprite s_mnBackground;
    static ASprite s_mnSkin;
    static int s_scrollStartTime;
    static int s_shootFakeTimer;
    public static boolean choose_autoshoot = false;
    static boolean gameplay_bPaused;
    static ASprite[] game_sprites;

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
static int[] s_layerRender = {52, 38, 180, 2044, 180};
static int repaintDialog;
static int s_scrollStep;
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

public static final int[] LEVEL_CINEMATIC_END =
{
    -1,
    145,
    156,
    -1,
    -1,
    -1,
    -1,
    -1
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
    static final byte[] CINEMAS = {-1, 1, 2, -1, 3, 4, -1, 5};
    public static byte[][][] s_cinematics;
    public static short[] s_cinematicsId;
    public static short[] s_cinematicsFrameTime;
    public static int[][] s_currentFramePos;
    public static GLLibPlayer[] s_cinematicPlayers;
    public static int[] s_cinematicPlayersUID;
    public static int[] s_cinematicPlayersPosition;
    public static int[] s_cinematicPlayersFlags;
    public static boolean s_isCinematicRunning;
    public static boolean s_cinematicsPause;
    public static boolean s_cinematicsSkip;
public static boolean s_cinematicsCanSkip = true ;
    public static boolean s_isNonBlockingCinematic;
    public static boolean s_endCurCinematic;
    public static boolean s_isDialogStarted;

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
            s_currentFramePos[c][t] = (int) ((data[data.length - 2] & 0x00FF) + ((data[data.length - 1] << 8) & 0xFF));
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

}
