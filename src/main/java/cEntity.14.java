class cEntity {
    boolean s_isDead = false;
    public int                  m_stunCounter;
    public static final int     RUN_SPEED = GLLib.Math_IntToFixedPoint( 160 );
    public static int           s_playerkeyPressed;
    static int[]                s_rect = new int[ 4 ];
    public int                  m_iLastState;
    public int                  m_iCurrentState;
    public int                  m_iNextState;
    public boolean              m_bExitCurrentState;
    public boolean              m_bEnterNextState;
    public static int           s_playerTargetPosX;
    public static int           s_playerTargetPosY;

    /**
     * Areas are nested: melee up to 110 pixels, approach up to 130, detection up to 160, all in
     * fixed point. They map to areas 3, 2 and 1.
     */
    public static final int DISTANCE_AREA_MELEE         = GLLib.Math_IntToFixedPoint( 110 );
    public static final int DISTANCE_AREA_APPROACH      = cEntity.DISTANCE_AREA_MELEE + GLLib.Math_IntToFixedPoint( 20 );
    public static final int DISTANCE_AREA_DETECTION     = cEntity.DISTANCE_AREA_APPROACH + GLLib.Math_IntToFixedPoint( 30 );

    public static int       s_weapon;
    public static cEntity   s_targetEntity;

    int                 m_type;
    int                 m_direction;
    int                 m_prevX, m_prevY;
    int                 m_x, m_y;
    int                 m_hp, m_hpMax;
    int                 m_ropeLink;
    int                 m_rpNode;
    int[]               m_data;
    int                 m_weaponReactionOffset;
    int                 m_vx, m_vy;
    int                 m_speed;
    int                 m_layer;
    ASprite             m_sprite;
    GLLibPlayer         m_animationPlayer   = null;
    static cEntity[]    s_entities;
    static short[]      s_grid;

    public boolean combatGetCombatInfo( cEntity other_, int[] param_ )
    {
        // Info :
        // p[0] = signed distance
        // p[1] = signed area

        int area;

        // Cleared first so that every false return leaves both entries at 0.
        param_[0] = 0;
        param_[1] = 0;

        if( other_ == null || combatIsEntityNotAnEnnemy( other_ ) ){
            return false;
        }

        area = 0;
        int sign = 1;
        // The sign is -1 when the target is on the side this entity is not facing: direction 0
        // with the target at smaller x, direction 1 with it at larger x. combatHandleArea turns
        // the entity when it gets a negative area.
        if( ( this.m_direction == 0 && this.m_x > other_.m_x ) || ( this.m_direction == 1 && this.m_x < other_.m_x ) ){
            sign = -1;
        }
        int y = other_.m_y;

        // Type 8 targets are measured from a point lowered by their m_data[5]
        if( other_.m_type == 8 ){
            // This lowering applies only here, not in combatDetectionDistance. For example,
            // m_data[5] = 4 moves the point 20 pixels down.
            y += GLLib.Math_IntToFixedPoint( 5 * other_.m_data[5] );
        }

        int distance = cGame.comFastNorm( this.m_x - other_.m_x , this.m_y - y );
        if( distance <= cEntity.DISTANCE_AREA_MELEE ){
            area = 3;
        }
        else if( distance <=cEntity.DISTANCE_AREA_APPROACH ){
            area = 2;
        }
        else if( distance <= cEntity.DISTANCE_AREA_DETECTION ){
            area = 1;
        }
        else{
            return false;
        }

        // For example, a target 120 pixels away on the unfaced side gives p[0] = -120 in fixed
        // point and p[1] = -2, because 120 is past melee (110) but within approach (130).
        param_[0] = distance * sign;
        param_[1] = area * sign;

        return true;
    }

    public boolean combatIsEntityNotAnEnnemy( cEntity ent_ )
    {
        // Counts as an enemy only when the type is not 22, 30 or -1, hp is above 0, and a type 8
        // entity also has m_data[0] == 5 and is not in state 3. Everything else returns true, dead
        // entities included.
        if (ent_.m_type != 22 && ent_.m_type != 30 && (ent_.m_type != 8 || (ent_.m_data[0] == 5 && ent_.m_iCurrentState != 3)) && ent_.m_type != -1 && ent_.m_hp > 0) {
            return false;
        }
        return true;
    }

    public int combatDetectionDistance( cEntity other_ )
    {
        int area = 0;
        int sign = 1;

        if( other_ == null || combatIsEntityNotAnEnnemy( other_ ) ){
            return 0;
        }

        if( ( this.m_direction == 0 && this.m_x > other_.m_x ) || ( this.m_direction == 1 && this.m_x < other_.m_x ) ){
            sign = -1;
        }
        int distance = cGame.comFastNorm( this.m_x - other_.m_x , this.m_y - other_.m_y );
        if( distance <= cEntity.DISTANCE_AREA_MELEE ){
            area = 3;
        }
        else if( distance <=cEntity.DISTANCE_AREA_APPROACH ){
            area = 2;
        }
        else if( distance <= cEntity.DISTANCE_AREA_DETECTION ){
            area = 1;
        }

        // Returns 0 for a null or non-enemy target and for anything past detection range.
        // Otherwise the magnitude is 1 to 3 and the sign gives the side.
        return area * sign;
    }

    public static void combatGetDamageZone( cEntity ent_ )
    {
        combatGetDamageZone( ent_, ent_.m_animationPlayer.GetFrame(), ent_.m_animationPlayer.GetAnim() );
    }

    public static void combatGetDamageZone( cEntity ent_, int afrm_, int anim_ )
    {
        // s_rect is shared and static, so the result holds only until the next call. The -1 values
        // stay only if GetAFrameRect leaves them.
        s_rect[ 0 ] = -1;
        s_rect[ 1 ] = -1;
        s_rect[ 2 ] = -1;
        s_rect[ 3 ] = -1;

        ent_.m_sprite.GetAnimFrame( anim_, afrm_ );

        int flags = ent_.m_animationPlayer.GetTransform() == 2 ? 1 : 0;

        int x = GLLib.Math_FixedPointToInt( ent_.m_x ) + ent_.m_sprite.GetAFramesOX( anim_, afrm_ );
        int y = GLLib.Math_FixedPointToInt( ent_.m_y ) + ent_.m_sprite.GetAFramesOY( anim_, afrm_ );

        // With transform 2 the frame offset is mirrored around the entity, and flags = 1 passes
        // the same mirroring to the rect lookup.
        if( ent_.m_animationPlayer.GetTransform() == 2 ){
            x = GLLib.Math_FixedPointToInt( ent_.m_x ) - ent_.m_sprite.GetAFramesOX( anim_, afrm_ );
        }

        ent_.m_sprite.GetAFrameRect( anim_, afrm_, 0, s_rect, flags );

        // Only the first two entries are moved into world pixels. The last two stay as
        // GetAFrameRect returned them.
        s_rect[ 0 ] += x;
        s_rect[ 1 ] += y;
    }

    public void combatDamageZoneDebug()
    {
    }

    public void combatDetectionDebug()
    {
    }

    public void combatHandleArea( int area_ )
    {
        // The magnitude picks the range band, and a negative value means the target is on the
        // unfaced side.
        switch( ( area_ < 0 ) ? ( -area_ ) : area_ ){

            case 1:
                {
                    if( area_ < 0 ){
                        entityTurn();
                    }

                    if( cEntity.s_weapon < 3 ){
                        switchState( 24 );
                    }
                    else{
                        switchState( 30 );
                    }
                }
            break;

            case 2:
                {
                    if( area_ < 0 ){
                        entityTurn();
                    }

                    if( cEntity.s_weapon < 3 ){
                        switchState( 24 );
                    }else{
                         updateFrameRect(cEntity.s_targetEntity);
                         if( cGame.comIsOnScreen( cEntity.s_targetEntity.m_rX0, cEntity.s_targetEntity.m_rY0, cEntity.s_targetEntity.m_rX1, cEntity.s_targetEntity.m_rY1 ) && !testFlag( 14 ) && cGame.s_mpPlatform == -1 )
                         {
                             // The vertical pixel gap between target and player must be smaller
                             // than the player's own frame height, both taken as absolute values.
                             // If the target is on screen but the gap is too large, no state
                             // change happens.
                             if( (GLLib.Math_FixedPointToInt(cEntity.s_targetEntity.m_y)-GLLib.Math_FixedPointToInt(cGame.s_game_player.m_y) < 0?-(GLLib.Math_FixedPointToInt(cEntity.s_targetEntity.m_y)-GLLib.Math_FixedPointToInt(cGame.s_game_player.m_y)):(GLLib.Math_FixedPointToInt(cEntity.s_targetEntity.m_y)-GLLib.Math_FixedPointToInt(cGame.s_game_player.m_y)) ) < (cGame.s_game_player.m_rY1 -cGame.s_game_player.m_rY0 <0?-( cGame.s_game_player.m_rY1 -cGame.s_game_player.m_rY0):cGame.s_game_player.m_rY1 -cGame.s_game_player.m_rY0 ) )
                             {
                                 switchState( 25 );
                             }
                         }else{
                            // This branch belongs to the on-screen test, so an off-screen or
                            // flagged case falls back to state 30.
                            switchState( 30 );
                         }
                    }
                }
            break;

            case 3:
                {
                    // In melee the entity turns only when the weapon is below 3. Weapons from 3
                    // upward go to state 30 without turning.
                    if( cEntity.s_weapon < 3 ){
                        if( area_ < 0 ){
                            entityTurn();
                        }

                        switchState( 24 );
                    }
                    else{
                        switchState( 30 );
                    }
                }
            break;
        }
    }

    public static int       s_super_power_mode_step     = 0;
    public static int       S_SUPER_POWER_MAX_STEP      = 25;
    public static boolean   s_isSuperPowerModeActive    = false;

    public void combatHandleKeys()
    {
        int area;

        if( this.m_iCurrentState != 0 && this.m_iCurrentState != 5 ){
            return;
        }
        combatCycleWeapon();

        area = combatDetectionOfEntities();
        // With weapon 2, a type 26 target that has just come back to state 0 from state 4 is
        // treated as out of range.
        if (cEntity.s_weapon == 2) {
            if (cEntity.s_targetEntity != null && cEntity.s_targetEntity.m_type == 26) {
                if (cEntity.s_targetEntity.m_iCurrentState == 0 && cEntity.s_targetEntity.m_iLastState == 4) {
                    area = 0;
                }
            }
        }

        if( area != 0 )cGame.s_hudHidePower=false;
        else cGame.s_hudHidePower=true;

        // A weapon is picked automatically only when none is held and the target is at approach
        // range or closer.
        if(  cEntity.s_targetEntity !=null &&   cEntity.s_weapon == 0 && area >= 2) combatSelectBestWeapon( area );

        if( cEntity.s_weapon != 0 ){

            // Primary attack
            if(  GLLib.WasKeyPressed( 11 ) ||  GLLib.WasKeyPressed( 5 ) ){
                if( GLLib.WasKeyPressed( 11 ) ) cEntity.s_playerkeyPressed=11;
                else cEntity.s_playerkeyPressed=5;
                if(area != 0){
                    combatHandleArea( area );
                }
                else{
                    if( cEntity.s_weapon < 3 ){
                        switchState( 24 );
                    }
                    else{
                        switchState( 30 );
                    }
                }
            }

            // While s_ActiveMG is set, holding either fire key requests the attack state every
            // frame, not just on the press.
            if(cGame.s_ActiveMG && ( GLLib.IsKeyDown( 11 ) || GLLib.IsKeyDown( 5 ) )){
                if( cEntity.s_weapon < 3 ){
                    switchState( 24 );
                }
                else{
                    switchState( 30 );
                }
            }

        }
        else{
            // The hook is only tried when no weapon is held. A successful throw skips the prayer
            // and bow checks for this frame.
            if( hkHandleHookThrow() ) return;
        }

        // Praying needs more than 1 hp, no boss mode, and a level above 2.
        if(  GLLib.WasKeyPressed( 17 ) && !cGame.is_ActiveBossMode && cGame.s_game_player.m_hp > 1 && cGame.s_currentLevel> 2){
            switchState( 51 );
        }

        // bow attack
        if(  GLLib.WasKeyPressed( 6 ) && ( (area == 0 && cGame.s_currentLevel> 2)||cGame.s_ActiveBOW) ){
            cEntity.s_playerTargetPosX=-1;
            cEntity.s_playerTargetPosY=-1;
            switchState( 32 );
        }
    }

    public void combatSelectBestWeapon( int area_ )
    {
        if(cGame.s_ActiveMG){
            cEntity.s_weapon = 2;
        }else{
            // Weapon 4 is not assigned while the player is in state 32.
            if(cGame.s_game_player.m_iCurrentState != 32)
                cEntity.s_weapon = 4;
        }

        if( this.m_iCurrentState == 0 ){
            this.m_animationPlayer.SetAnim( 0 + cEntity.s_weapon, -1 );
        }
    }

    public void combatCycleWeapon() {

    }

    public static void combatDisplayPlayerWeapon( cEntity player_ )
    {
        if( cEntity.s_weapon > 0 )
        {
            cGame.s_mnSkin.PaintFrame( GLLib.g, 83, 0, GLLib.GetScreenHeight(), 0 );
            int temp_pal = player_.m_sprite.GetCurrentPalette();
            player_.m_sprite.SetCurrentPalette(0);
            // The frame index is offset by weapon: weapon 4 paints frame 349. The palette is saved
            // and restored around the paint.
            player_.m_sprite.PaintFrame( GLLib.g, 346 + cEntity.s_weapon - 1, 0, GLLib.GetScreenHeight() - 5, 0 );
            player_.m_sprite.SetCurrentPalette(temp_pal);
        }
    }

    public void player_handleMessage_PLAYER_PRAY( int event )
    {
        // state entry
        if( event == 0 ){
            this.m_animationPlayer.SetAnim( 39+134, 1 );
            this.m_vx = 0;
            this.m_vy = 0;
            this.m_speed = 0;
            this.m_stunCounter = 0;
            cGame.stopHint(17);
            cGame.s_prayCounter=0;
            cGame.setCameraParam(0,0,1,1);
            setFlag(6);
        }

        // update
        if( event == 1 ){
            playerUpdatePray();
        }

        // leaving the state
        if( event == 3 ){
            // Run speed is restored here because entering the state set m_speed to 0.
            this.m_speed = cEntity.RUN_SPEED;
            unsetFlag(6);
        }
    }

    public void playerUpdatePray()
    {
        // The prayer lasts while neither fire key is released and flag 25 is set. Otherwise the
        // player goes back to state 0.
        if((!GLLib.WasKeyReleased( 11 ) &&  !GLLib.WasKeyReleased( 5 )) && testFlag(25)){
            if (this.m_animationPlayer.GetAnim()==39+134 && this.m_animationPlayer.IsAnimOver()) this.m_animationPlayer.SetAnim( 39+136, -1 );
            m_stunCounter += GLLib.s_game_frameDT;
            // Each 200 units of accumulated frame time add one to the counter. Subtracting instead
            // of zeroing carries the excess: with a frame time of 50, that is one count every 4
            // frames.
            if( m_stunCounter >= 200 ){
                m_stunCounter -= 200;
                cGame.s_prayCounter++;
            }
            return;
        }
        switchState( 0 );
    }

    public void player_handleMessage_PLAYER_GET_WEAPON( int event )
    {
        if( event == 0 ){
            if(cGame.s_currentLevel==1){
                cGame.s_ActiveMG=false;
                cEntity.s_weapon=4;
            }
            else if(cGame.s_currentLevel==2){
                cGame.s_ActiveBOW=true;
            }
        }
        if( event == 1 ){
            switchState( 0 );
        }
        if( event == 3 ){
            cGame.s_isGetWeaponMode=false;
        }
    }

    public void player_handleMessage_PLAYER_PANDORA( int event )
    {
        // state entry
        if( event == 0 ){
            this.m_animationPlayer.SetAnim( 39+134, 1 );
            this.m_vx = 0;
            this.m_vy = 0;
            setFlag(6);

            int px = GLLib.Math_FixedPointToInt( this.m_x );
            int py = GLLib.Math_FixedPointToInt( this.m_y );

            int numberOfEntities = cGame.spGetEntities( cEntity.s_grid, px, py, px, py, cEntity.s_entities );
            for(int i = 0; i < numberOfEntities; i++ ){
                cEntity ent = cGame.s_spEntities[ i ];
                // Only entities strictly inside a 240 by 304 pixel window from the camera origin
                // are flagged.
                if(GLLib.Math_FixedPointToInt(ent.m_x)>GLLibPlayer.Tileset_GetCameraX(3) && GLLib.Math_FixedPointToInt(ent.m_x)<GLLibPlayer.Tileset_GetCameraX(3)+240 && GLLib.Math_FixedPointToInt(ent.m_y)>GLLibPlayer.Tileset_GetCameraY(3) && GLLib.Math_FixedPointToInt(ent.m_y)<GLLibPlayer.Tileset_GetCameraY(3)+304){
                    if((ent.m_type == 26 && !ent.s_isDead) || ent.m_type == 40 || ent.m_type == 41 || ent.m_type == 42 || ent.m_type == 9)
                        ent.setFlag(7);
                }
            }
            cGame.dhResetDreamHunt();
            cGame.s_isScreenBuffured=true;
        }

        // update
        if( event == 1 ){
            this.m_vx = 0;
            this.m_vy = 0;
            if (this.m_animationPlayer.GetAnim()==39+134){
                if (this.m_animationPlayer.IsAnimOver()){
                    cGame.startSound(1, -1, false, 0);
                    this.m_animationPlayer.SetAnim( 39+136, -1 );
                    // While in this state, the player's m_data[0] serves as a countdown: 100
                    // before super power starts, then reloaded with 3000.
                    m_data[0]=100;
                }
                return;
            }
            else if (this.m_animationPlayer.GetAnim()==39+136){
                cGame.fxSetShakeAmplitude(8);
                m_data[0] -= GLLib.s_game_frameDT;
                if (m_data[0]<0){
                    this.m_animationPlayer.SetAnim( 39+133, -1 );
                    cEntity.s_isSuperPowerModeActive = true;
                    m_data[0]=3000;
                }
                return;
            }
        }
        // leaving the state
        if( event == 3 ){
            unsetFlag(6);
            if(cGame.s_currentLevel==2){
                cGame.dhInitDreamHunt();
                if(cGame.s_ActiveBOW)
                    cGame.dhSetDreamHuntState(2);
            }
        }
    }

    int trapSetup( byte[] data_, int dataOffset_ )
    {
        cEntity.initStateMachine( this );

        // Record layout: x at +3 and y at +5 as shorts, state byte at +7, shorts at +8 to +18, and
        // one byte at +20. That matches the 21 bytes returned.
        this.m_x =      GLLib.Math_IntToFixedPoint( GLLib.Mem_GetShort( data_, dataOffset_ + 3 ) );
        this.m_y =      GLLib.Math_IntToFixedPoint( GLLib.Mem_GetShort( data_, dataOffset_ + 5 ) );
        this.m_vx = 0;
        this.m_vy = 0;
        this.m_prevX = this.m_x;
        this.m_prevY = this.m_y;

        final int state = data_[ dataOffset_ + 7 ];

        if( state == 0 || state == 3 || state ==5 ){
            this.m_sprite = cGame.s_test2_sprites[ 1 ];
        }
        else{
             this.m_sprite = cGame.s_test2_sprites[ 24 ];
        }

        if( state == 2 || state == 5 ){
            switchState( 10 );
        }else if( state == 3 ){
            switchState( 6 );
        }
        else{
            switchState( 0 );
        }

        this.m_animationPlayer   = new GLLibPlayer( this.m_sprite,  GLLibPlayer.Tileset_GetCameraX( 3 ),  GLLibPlayer.Tileset_GetCameraX( 3 ) );

        this.m_weaponReactionOffset = -1;

        this.m_data = new int[12];
        this.m_data[0] = data_[ dataOffset_ + 7 ];
        this.m_data[11] = 0;
        // Type 4 traps use animations offset by 8 and are painted with palette 2.
        if( m_data[0] == 4 ) m_data[11] = 8;
        this.m_data[3] =  GLLib.Mem_GetShort( data_, dataOffset_ + 8 );
        this.m_data[6] =  GLLib.Mem_GetShort( data_, dataOffset_ + 14 );
        this.m_data[4] =  GLLib.Mem_GetShort( data_, dataOffset_ + 10 );
        // Multiplying before dividing keeps precision: 10 becomes 32.
        this.m_data[5] =  GLLib.Mem_GetShort( data_, dataOffset_ + 12 )*16/5;
        this.m_data[1] = 0;

        if( state == 4 || state == 3 ){
            int delayIndex;
            if( state == 3 ){ delayIndex = 3; }
            else{ delayIndex = 6; m_data[10] = 6; }
            // The first timer is (m_data[delayIndex] + m_data[4]) * 80. For example, 3 and 2 give
            // 400.
            this.m_data[1] = m_data[delayIndex]*40*2+m_data[4]*40*2;
        }

        this.m_data[7] = GLLib.Mem_GetShort( data_, dataOffset_ + 16 );
        this.m_data[8] = GLLib.Mem_GetShort( data_, dataOffset_ + 18 );
        this.m_data[9] = data_[ dataOffset_ + 20 ];

        this.m_hp = 20*cGame.DIFF_SCALE_ARRAY[ cGame.s_Difficulty ];
        this.m_hpMax = 20*cGame.DIFF_SCALE_ARRAY[ cGame.s_Difficulty ];

        this.m_layer = 3;

        return 3 + 18;
    }

    static final String[] s_dbgTrapState = new String[]{ "IDLE", "CINEMATIC", "HURT", "STUN", "DIE", "PREPARE", "ATTACK", "STICK", "CAPTURE", "EAT", "CLOCK" };

    void trap_SendMessage( int message_ )
    {
        int state = this.m_iCurrentState;
        // A paint message sent while a new state is being entered goes to the previous state, so
        // the outgoing state still draws this frame.
        if( message_ == 2 && this.m_bEnterNextState ){
            state = this.m_iLastState;
        }

        switch( state ){
            case 0:     trap_handleMessage_ENTITY_IDLE( message_ ); break;
            case 2:     trap_handleMessage_ENTITY_HURT( message_ ); break;
            case 3:     trap_handleMessage_ENTITY_STUN( message_ ); break;
            case 4:     trap_handleMessage_ENTITY_DIE( message_ ); break;

            case 5:     trap_handleMessage_TRAP_PREPARE( message_ ); break;
            case 6:     trap_handleMessage_TRAP_ATTACK( message_ ); break;
            case 7:     trap_handleMessage_TRAP_STICK( message_ ); break;
            case 8:     trap_handleMessage_TRAP_CAPTURE( message_ ); break;
            case 9:     trap_handleMessage_TRAP_EAT( message_ ); break;
            case 1:     trap_handleMessage_ENTITY_CINEMATIC( message_ ); break;
            case 10:    trap_handleMessage_TRAP_PENDULUM( message_ ); break;
        }
    }

    void trapUpdate()
    {
        if( this.m_data[0] == 4 ){
            this.m_data[1] -= GLLib.s_game_frameDT;
            // Type 4 alternates m_data[10] between 6 and 3 and reloads the timer from m_data[6] or
            // m_data[3] times 80. Adding instead of assigning keeps the overshoot. Setup starts at
            // 6, so the first expiry selects 3, and that is when detection can switch to state 7.
            if(this.m_data[1]<1){ if(m_data[10] == 6){ m_data[10] = 3 ;  } else{ m_data[10] = 6 ; } this.m_data[1] += m_data[ m_data[10] ]*40*2; }
        }
        this.m_prevX = this.m_x;
        this.m_prevY = this.m_y;

        // Order per frame: enter any pending state, send the update message, move the entity
        // unless a cinematic runs, apply any requested transition, then refresh the frame rect.
        cEntity.enterNextState( this );
        updateCommon();

        trap_SendMessage( 1 );
        if( !cGame.s_isCinematicRunning ){
            updateEntityPosition();
        }

        if( this.m_iNextState != -1 ){
            trap_goToNextState();
        }
        cEntity.updateFrameRect( this );
    }

    void trap_goToNextState()
    {
        if( this.m_bExitCurrentState ){
            // The exit message is sent only when the current state allows leaving. Otherwise the
            // requested state stays pending.
            trap_SendMessage( 3 );
            cEntity.goToNextState( this );
        }
    }

    void trapPaint()
    {
        if( this.m_data[0]==4 ){
            this.m_sprite.SetCurrentPalette( 2 );
        }else{
            this.m_sprite.SetCurrentPalette( 0 );
        }
        if( this.m_data[0]==5 ){
            // Type 5 traps flash palette 1 only on frame 0 of the hurt animation. After painting,
            // the palette is reset to 0.
            if(this.m_iCurrentState == 2 && this.m_animationPlayer.GetAnim() == 4+m_data[11] && this.m_animationPlayer.GetFrame()==0){
                  this.m_sprite.SetCurrentPalette( 1 );
            }
        }

        this.m_animationPlayer.SetPos( GLLib.Math_FixedPointToInt( this.m_x ) - GLLibPlayer.Tileset_GetCameraX( 3 ), GLLib.Math_FixedPointToInt( this.m_y ) - GLLibPlayer.Tileset_GetCameraY( 3 ) );
        paintCommon();

        if( this.m_data[0]==5 ){
            this.m_sprite.SetCurrentPalette( 0 );
        }
        trap_SendMessage( 2 );
    }

    public void trap_handleMessage_ENTITY_IDLE( int message_ )
    {
        if( message_ == 0 ){
            if( this.m_ropeLink == -1 && this.m_animationPlayer.GetAnim() != 3+m_data[11] ){
                this.m_animationPlayer.SetAnim( 0+m_data[11], -1 );
            }
        }

        if( message_ == 1 ){
            trapUpdateDetecting();
        }
    }

    public void trapUpdateDetecting()
    {
        // No detection while the player is in state 4 or while the cheat pass is on.
        if(cGame.s_game_player.m_iCurrentState == 4 || ( cGame.s_passPHY && cGame.s_Enable_in_cheat) ) return;

        int type = this.m_data[0];

        if( type == 4 ){
            if(this.m_ropeLink == -1){
                if( m_data[10] == 3 ){
                    switchState( 7 );
                }
            }else{
                // The rope shrinks by 32 per unit of frame time, and it is deleted once fully
                // reduced.
                if( cGame.rpReduceRope( this.m_ropeLink , 32*GLLib.s_game_frameDT)   ){
                    cGame.rpDeleteRope( this.m_ropeLink );
                    this.m_ropeLink = -1;
                    this.m_animationPlayer.SetAnim( 0+m_data[11], -1 );
                }
            }
            return;
        }
        // calculate vector between trap and player
        int vx      = GLLib.Math_FixedPointToInt( cGame.s_game_player.m_x - this.m_x );
        int vy      = GLLib.Math_FixedPointToInt( cGame.s_game_player.m_y - this.m_y );
        int  dist = cGame.comNorm( vx, vy );
        int  angle =   GLLib.Math_FixedPointToInt( cGame.comAtan2( vx,  vy ));

        // While the end or hit animation plays, detection is paused. Idle resumes when it
        // finishes.
        if( this.m_animationPlayer.GetAnim()==7+m_data[11] || this.m_animationPlayer.GetAnim()==3+m_data[11]  ){
            if(this.m_animationPlayer.IsAnimOver()){
                this.m_animationPlayer.SetAnim( 0+m_data[11], -1 );
            }
            return;
        }
        // The trigger needs the player within 172 pixels and the angle from 40 to 80 inclusive.
        if( ( ( dist <0?-dist:dist ) <= 172 )&&( angle >= 40 ) && ( angle <= 80 ) ){

            if( type==0 || type == 3 ){

                // Types 0 and 3 attack and type 1 sticks. Other types never leave idle from here.
                switchState( 6 );

            }else if( type == 1 ){

                switchState( 7 );

            }
        }
    }

    public void trap_handleMessage_TRAP_PREPARE( int message_ )
    {
        if( message_ == 0 ){
            this.m_animationPlayer.SetAnim( 1+m_data[11], 1 );
        }

        if( message_ == 1 ){
            trapUpdatePrepare();
        }
    }

    public void trapUpdatePrepare()
    {
        if( this.m_animationPlayer.IsAnimOver() ){
            switchState( 6 );
        }
    }

    public void trap_handleMessage_TRAP_ATTACK( int message_ )
    {
        if( message_ == 0 ){
            this.m_animationPlayer.SetAnim( 2+m_data[11], 1 );
            this.m_ropeLink = -1;
            this.m_rpNode = -1;
            this.m_data[2] = 0;
        }

        if( message_ == 1 ){
            trapUpdateAttack();
        }

        if( message_ == 3 ){
            // Leaving the attack drops any rope and starts animation 3, which detection waits on
            // before going idle again.
            if(this.m_ropeLink != -1)cGame.rpDeleteRope( this.m_ropeLink );
            this.m_ropeLink = -1;
            this.m_animationPlayer.SetAnim( 3+m_data[11], 1 );
        }
    }

    public void trapSpitBullet()
    {
        int[] markers = cGame.comGetMarkers( this.m_animationPlayer, GLLib.Math_FixedPointToInt( this.m_x ) , GLLib.Math_FixedPointToInt( this.m_y ) );
        // Without markers no bullet is fired and m_data[2] stays 0.
        if( markers == null ){
            return;
        }
        int angle   = this.m_data[7];
        int speed   = this.m_data[8];

        // The velocity is the speed from m_data[8] times the cosine and sine of the angle in
        // m_data[7].
        cGame.addBullet( cGame.s_test2_sprites[ -2 ], 0, 6, GLLib.Math_IntToFixedPoint( markers[ 0 ] ) , GLLib.Math_IntToFixedPoint( markers[ 1 ] ), speed*GLLib.Math_Cos( angle ), speed*GLLib.Math_Sin( angle ), 8, this.m_data[9] );

        // Marks that this attack already fired. Entering the attack clears it.
        this.m_data[2] = 1;
    }
}
