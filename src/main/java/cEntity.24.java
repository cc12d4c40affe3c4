class cEntity {
    public int m_iLastState, m_iCurrentState;
    public static int s_comboCounter;
    public static boolean s_isSuperPowerModeActive = false;

    // AI constants
    static final int SPIDER_JUMP_HURT_SPEED       = GLLib.Math_IntToFixedPoint( 150 );
    static final int SPIDER_JUMP_BACK_ANGLE_LEFT  = GLLib.Math_DegreeToFixedPointAngle( 135 );
    static final int SPIDER_JUMP_BACK_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(  45 );

    public static final int VIPER_NORMAL_SPEED = GLLib.Math_IntToFixedPoint( 45 );
    public static final int VIPER_RUSH_SPEED = GLLib.Math_IntToFixedPoint( 200 );
    public static final int VIPER_SLIDE_SPEED = GLLib.Math_IntToFixedPoint( 90 );
    public static final int VIPER_JUMP_SPEED = GLLib.Math_IntToFixedPoint( 200 );
    public static final int VIPER_JUMP_BACK_SPEED = GLLib.Math_IntToFixedPoint( 140 );
    public static final int VIPER_DECELERATION = GLLib.Math_IntToFixedPoint( 150 );

    public static final int VIPER_JUMP_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle( 130 );
    public static final int VIPER_JUMP_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle( 40 );

    public static final int VIPER_JUMP_BACK_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle( 135 );
    public static final int VIPER_JUMP_BACK_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle( 45 );

    static int s_viperWolfTicket;
    
    // Spider Wolf
    // Message codes: 0 enter, 1 update, 2 paint, 3 exit
    public void viperwolf_handleMessage_ENTITY_HURT( int p_wParam ){
        if( p_wParam == 0 )
        {
           // The combo counter picks the hurt animation, counting up from index 2.
           m_animationPlayer.SetAnim(2 + s_comboCounter, 1);
           entityResetSpeed();

           int angle;
           // Knockback is applied only while flag 1 is clear, and flag 8 marks it.
           if( !testFlag( 1 ) )
           {
              angle = ( m_direction == 1 )?SPIDER_JUMP_BACK_ANGLE_RIGHT:SPIDER_JUMP_BACK_ANGLE_LEFT;
              entitySetJump(angle, SPIDER_JUMP_HURT_SPEED );
              setFlag( 8 );
           }

           if( s_viperWolfTicket == m_id){
              s_viperWolfTicket = -1;
           }
          
        }
        if( p_wParam == 1 )
        {
           if( m_animationPlayer.IsAnimOver( ) )
              switchState( 5 );
        }
        if(p_wParam == 3)
        {
            setFlag(9);
        }
    }

    public void viperwolf_handleMessage_ENTITY_CINEMATIC( int p_wParam ) {
        if( p_wParam == 0 )
           enterCinematic(this);
        if( p_wParam == 1 )
           updateCinematic(this);
        if( p_wParam == 3 )
           exitCinematic(this);
    }
    
    public void viperwolf_handleMessage_ENTITY_STUN( int p_wParam ){
        int angle;
        if( p_wParam == 0 )
        {
            entityResetSpeed();
            enterStun( this, 500 );

            if( !testFlag( 1 ) )
            {
               angle = ( m_direction == 1 )?SPIDER_JUMP_BACK_ANGLE_RIGHT:SPIDER_JUMP_BACK_ANGLE_LEFT;
               entitySetJump(angle, SPIDER_JUMP_HURT_SPEED );
               setFlag( 8 );
            }
        }
        if( p_wParam == 1 )
        {
            // During a knockback the stun timer is not run. When flag 1 comes up, flag 8 is
            // cleared and the state returns to 0.
            if( testFlag( 8 ) )
            {
                if( testFlag( 1 ) )
                {
                    unsetFlag( 8 );
                    switchState( 0 );
                }
            }
            else
                updateStun( this );
        }
        if( p_wParam == 2 )
           paintStun( this );
    }

    public void viperwolf_handleMessage_VIPER_APPEARS( int p_wParam ) {
        if( p_wParam == 0 )
        {
           entityResetSpeed();

           setFlag(0);
           m_animationPlayer.SetAnim( 10, 1 );

           // m_data[0] is this viper's offset into cGame.s_triggers.
           int offset = m_data[0];

           // Random 0..120 doubled gives an even offset of 0..240 across the 240 wide camera. It
           // is clamped in pixels to the trigger span [t3, t3+t5] before the fixed point
           // conversion.
           m_x = GLLibPlayer.Tileset_GetCameraX( 3 ) + ( GLLib.Math_Rand( 0,
         120 ) * 2 );
           m_x = cGame.comClamp( m_x, cGame.s_triggers[ offset + 3 ], cGame.s_triggers[ offset + 3 ] + cGame.s_triggers[ offset + 5 ] );
           m_prevX = m_x = GLLib.Math_IntToFixedPoint( m_x );
           // Feet are placed on the bottom edge of the trigger rectangle, t4 + t6.
           m_prevY = m_y = GLLib.Math_IntToFixedPoint( cGame.s_triggers[ offset + 4 ] + cGame.s_triggers[ offset + 6 ] );

           unsetFlag( 4 );
        }
        if( p_wParam == 1 )
        {
           if( m_animationPlayer.IsAnimOver() )
           {
              switchState( 5 );
           }
        }

    }

    public void viperwolf_handleMessage_VIPER_WAIT( int p_wParam ) {
        if( p_wParam == 0 )
        {
           entityResetSpeed();

           setFlag(0);
           m_animationPlayer.SetAnim( 0, -1 );
           setFlag( 4 );
           m_data[1] = 0;
           
           if( s_viperWolfTicket == m_id){
              s_viperWolfTicket = -1;
           }
           
        }

        if( p_wParam == 1 )
        {
           if( !isPlayerFront( ) )
              spiderTurn();

           // Within m_data[3] the viper backs off with negative speed, up to 150 it stands still,
           // and beyond that it closes in. If m_data[3] is 150 or more, the standing band is
           // empty.
           if( entityGetPlayerDist( ) <= m_data[ 3 ] )
           {
              m_speed = -VIPER_NORMAL_SPEED;
              m_speedX = 1;
              m_animationPlayer.SetAnim( 1, -1 );
           } else if( entityGetPlayerDist( ) <= 150 )
           {
              entityResetSpeed( );
              m_animationPlayer.SetAnim( 0, -1 );
           } else
           {
              m_speed = VIPER_NORMAL_SPEED;
              m_speedX = 1;
              m_animationPlayer.SetAnim( 1, -1 );
           }

           // The wait timer does not advance while the player is in state 4, so no viper leaves
           // waiting then.
           if( cGame.s_game_player.m_iCurrentState == 4 )
              return;

           m_data[1] += GLLib.s_game_frameDT;

           // The ticket lets only one viper at a time leave waiting, and -1 means free. It is
           // released on hurt, on entering wait and on entering slide.
           if( m_data[1] >= 2000 && s_viperWolfTicket == -1 )
           {
              s_viperWolfTicket = m_id;
              switchState (11);
           }

        }

    }

    public void viperwolf_handleMessage_VIPER_RUSH( int p_wParam ) {
        if( p_wParam == 0 )
        {
           m_speed = VIPER_RUSH_SPEED;
           m_speedX = 1;
           m_animationPlayer.SetAnim( 8, -1 );

           // Only on entry from state 9 does the viper turn to face the player before rushing.
           if( ( m_iLastState == 9 ) && !isPlayerFront( ) )
              spiderTurn( );

           entitySetTransform();
           entitySetSpeed();
        }
        
        if( p_wParam == 1 )
        {
           if( !viperIsPlayerDetected( ) )
           {
              switchState( 5 );
           }

           // Anim 7 is the wind up set by viperPrepareAttack. Its 200 ms countdown in m_data[1]
           // leads to state 6.
           if( m_animationPlayer.GetAnim( ) == 7 )
           {
              m_data[1] -= GLLib.s_game_frameDT;

              if( m_data[1] < 0 )
              {
                 m_data[1] = 0;
                 switchState( 6 );
              }
           }else
           {
              if( entityGetPlayerDist( ) <= 52 )
              {
                viperPrepareAttack( );
              }
           }
        }
    }

    void viperPrepareAttack( )
    {
       m_data[ 1 ] = 200;
       entityResetSpeed( );
       m_animationPlayer.SetAnim( 7, -1 );
    }

    public void viperwolf_handleMessage_VIPER_JUMP( int p_wParam ) {
        int[] markers ;

        if( p_wParam == 0 ){
           entityResetSpeed();

           m_animationPlayer.SetAnim( 9, 1 );

           unsetFlag( 4 );
        }
        if( p_wParam == 1 ){
           int angle;

           // While anim 9 plays, nothing else in this state runs. Once it ends, the animation's
           // markers give the launch point, and the viper jumps from there.
           if( m_animationPlayer.GetAnim() == 9 ){
            if( m_animationPlayer.IsAnimOver( ) ){
               markers = cGame.comGetMarkers( m_animationPlayer,GLLib.Math_FixedPointToInt(m_x ),
                 GLLib.Math_FixedPointToInt( m_y )
              );
               if( markers != null ){
                  m_x = GLLib.Math_IntToFixedPoint( markers[ 0 ] );
                  m_y = GLLib.Math_IntToFixedPoint( markers[ 1 ] );
                  m_animationPlayer.SetAnim( 10, 1 );

                  angle = ( m_direction == 1 )?VIPER_JUMP_ANGLE_LEFT:VIPER_JUMP_ANGLE_RIGHT;

                  entitySetJump(angle, VIPER_JUMP_SPEED );
               }
            }
              return;
           }

           /* Test collision player */
           boolean p_collide  =  cGame.comRectIntersectRect(cGame.s_game_player.m_rX0,     cGame.s_game_player.m_rY0,   cGame.s_game_player.m_rX1-cGame.s_game_player.m_rX0,   cGame.s_game_player.m_rY1-cGame.s_game_player.m_rY0,
                m_rX0, m_rY0, m_rX1-m_rX0,    m_rY1-m_rY0 );

           // The grab needs horizontal movement toward the player. With m_vx of 0 it never fires.
           boolean isCorrectDirection = (m_vx > 0 && (cGame.s_game_player.m_x - m_x) > 0 || m_vx < 0 && (cGame.s_game_player.m_x - m_x) < 0 );

           if( p_collide  && isCorrectDirection)
           {
              entityResetSpeed( );

              // The viper snaps to the player's box edge on its facing side and to the box's
              // vertical middle. For example, rY0 100 and rY1 140 give py 120.
              int px = ( m_direction == 1 )?cGame.s_game_player.m_rX1:cGame.s_game_player.m_rX0;
              int py = cGame.s_game_player.m_rY0 + ( ( cGame.s_game_player.m_rY1 - cGame.s_game_player.m_rY0 ) / 2 );
              m_x = GLLib.Math_IntToFixedPoint( px );
              m_y = GLLib.Math_IntToFixedPoint( py );

              m_animationPlayer.SetAnim( 11, 1 );
              switchState(7);
              unsetFlag( 0 );
           }
           else
           {
              if( testFlag( 1 ) )
              {
                 entityResetSpeed();
                 switchState(9);
                 unsetFlag( 0 );
              }
           }
        }
    }

    public void viperwolf_handleMessage_VIPER_ATTACK( int p_wParam ) {
        // Player flag 15 is set on enter and cleared on exit, so every way out of this state
        // passes through exit and clears it.
        if( p_wParam == 0 )
           cGame.s_game_player.setFlag( 15 );

        if( p_wParam == 1 )
        {
           if( m_animationPlayer.IsAnimOver() )
           {
              // Damage is applied once, on the frame the attack animation ends, and the state then
              // switches to 8.
              cGame.s_game_player.addDamage( 20 );
              cGame.s_game_player.switchState( 2 );
              switchState( 8 );
           }
        }

        if( p_wParam == 3 )
           cGame.s_game_player.unsetFlag( 15 );
    }

    public void viperwolf_handleMessage_VIPER_JUMP_BACK( int p_wParam ) {
        if( p_wParam == 0 ){
           m_animationPlayer.SetAnim( 0, -1 );

           int angle;

           int l_nbEntities = cGame.spGetEntities( s_grid,
                    GLLibPlayer.Tileset_GetCameraX( 3 ),
                    GLLibPlayer.Tileset_GetCameraY( 3 ),
                    GLLibPlayer.Tileset_GetCameraX( 3 ) + 240,
                    GLLibPlayer.Tileset_GetCameraY( 3 ) + 304, s_entities );
            cEntity entity;

            // The viper faces by the first other type 90 in view whose state is above 0, based on
            // which side of it the player is. With none found, it keeps its current direction.
            for(int character = 0; character < l_nbEntities; character++ ){
                entity = cGame.s_spEntities[character];
                if( entity.m_type == 90 ){
                   if( entity.m_iCurrentState > 0 && entity != this ){
                      if( cGame.s_game_player.m_x > entity.m_x ){
                        m_direction = 1;
                        m_animationPlayer.SetTransform( 2 );
                      }else{
                        m_direction = 0;
                        m_animationPlayer.SetTransform( 0 );
                      }
                      break;
                   }
                }
            }


           angle = ( m_direction == 1 )?VIPER_JUMP_BACK_ANGLE_RIGHT:VIPER_JUMP_BACK_ANGLE_LEFT;
           entitySetJump(angle, VIPER_JUMP_BACK_SPEED );
        }
        if( p_wParam == 1 ){
           if( testFlag( 1 ) )
           {
              switchState( 5 );
              unsetFlag( 0 );
           }
        }
    }

    public void viperwolf_handleMessage_VIPER_SLIDE(int p_wParam){
        if(p_wParam == 0){
            setFlag(4);
            m_animationPlayer.SetAnim(12, -1);
            entitySetTransform();
            entitySetSpeed(VIPER_SLIDE_SPEED);
            if (s_viperWolfTicket  == m_id){
                s_viperWolfTicket = -1;
            }
        }
        
        if( p_wParam == 1 )
        {
           if( m_animationPlayer.GetAnim() == 12 )
           {
              // Slide speed drops by 150 px/s per second, scaled by frame time in ms. A 90 px/s
              // start stops after 0.6 s. The speed is clamped at 0, and anim 13 plays once before
              // state 5.
              m_speed -= (VIPER_DECELERATION * GLLib.s_game_frameDT) / 1000;
              if( m_speed < 0 )
              {
                 m_speed = 0;
                 m_animationPlayer.SetAnim( 13 , 1 );
              }
           }
           else
           {
              if( m_animationPlayer.IsAnimOver() )
              {
                 switchState( 5 );
              }
           }
        }
        
        
    }
    
    static final int[] LEVEL_ENTITIES       = {
          -1,  1,
           2, -1,
           3,  4,
          -1,  5
    };

    int m_id;             // Entity Id
    int m_layerId;        // Entity id for level
    int m_spCell;         // Spatial partioning cell current entity
    int m_spPrev;         // Entity[ ID_PREV ] belongs to this entity in spatial hash
    int m_spNext;         // This entity belongs to entity[ ID_NEXT ]
    int m_type;           // Entity type ( ENT_ )
    int m_direction;      // might store in flags
    int m_prevX;
    int m_prevY;
    int m_x;
    int m_y;                 // referential (feet position)
    int m_hp;             // Health point
    int m_hpMax;
    int m_comboHit;       // Combo parameters
    int m_flags;          // All state flags
    int m_cinematicFlags; // Cinematic Flags
    int m_speedX;
    int m_speedY;
    boolean m_isOnRope;         // Entity is in a rope

    // rendering
    boolean m_fxCanRenderShadow;

    // Triggers References :
    int m_trigger;        // trigger at index m_trigger into cGame::m_triggers
    int m_collision;      // collision at index m_collision into cGame::m_collisions
    int m_ropeLink;

    int m_node;           // node at index m_node into cGame::m_nodes
    int m_rpNode;         // rope point at index m_rpNode into cGame::m_ropes
    int m_rpRope;         // rope at index m_rpRope into cGame::m_rPoints

    int m_rX0,            // BB x0
        m_rY0,            // BB y0
        m_rX1,            // BB x1
        m_rY1;            // BB y1

    int[] m_data;           // AI parameters

    int m_weaponReactionOffset;

    int m_old_vx;
    int m_old_vy;
    int m_vx;
    int m_vy;
    int m_speed;
    int m_layer; // layer id

    ASprite m_sprite;
    GLLibPlayer        m_animationPlayer = null;

    
    boolean m_shootExplosion;

    static int s_numberOfEntities;
    static cEntity[] s_entities;           // instances
    static short[] s_idLookup;               // lookup table of id ( index in grid )

    static short[] s_grid;                   // spatial hash
    static int s_gridWidth,s_gridHeight; // spatial partioning

    static boolean s_reseted; // hax

    static int create( byte[] p_entityData, int p_entityOffset )
    {
        cEntity l_entity = s_entities[ s_numberOfEntities ];

        if( s_entities[ s_numberOfEntities ] == null )
        {
            l_entity = new cEntity();
            s_entities[ s_numberOfEntities ] = l_entity;

            l_entity.m_spCell = -1; l_entity.m_hp = 1;

            l_entity.m_ropeLink = -1;
        }

        else
        {
            // A slot that already holds a type 90 entity keeps its state and only gets its hp
            // refilled. Nothing is read, no id is assigned, the count is not advanced, and the
            // call returns 0.
            if( l_entity.m_type == 90 ) { l_entity.m_hp = l_entity.m_hpMax; return 0; }

            else if( l_entity.m_type == 8 )
            {
                if( l_entity.m_ropeLink != -1 )
                {
                    cGame.rpDeleteRope( l_entity.m_ropeLink ); l_entity.m_ropeLink = -1;
                }
            }
        }

        l_entity = s_entities[ s_numberOfEntities ];
        l_entity.m_id = s_numberOfEntities;
        s_numberOfEntities++;

        // setup runs before the grid update, so the cell below comes from the position setup just
        // loaded.
        int l_bytesRead = l_entity.setup( p_entityData, p_entityOffset );

        // A slot is taken off the grid only if it was on it and is not type 46, 47 or 75..85. Type
        // 48 can still be removed here but is never reinserted below.
        if( l_entity.m_spCell != -1 && !( l_entity.m_type == 46 || l_entity.m_type == 47 || l_entity.m_type >= 75 && l_entity.m_type <= 85 ) )
            cGame.spRemoveEntity( s_grid, l_entity );

        if( !( l_entity.m_type == 46 || l_entity.m_type == 47 || l_entity.m_type == 48 || l_entity.m_type >= 75 && l_entity.m_type <= 85 ) )
            cGame.spInsertEntity( s_grid, l_entity, cGame.spGetCell( s_grid, GLLib.Math_FixedPointToInt( l_entity.m_x ), GLLib.Math_FixedPointToInt( l_entity.m_y ) ) );

        if( l_entity.m_layerId != -1 ) s_idLookup[ l_entity.m_layerId ] = ( short )( l_entity.m_id );

        return l_bytesRead;
    }

    void render( int p_worldX, int p_worldY )
    {
       paint();
    }

    static void init( )
    {
      s_numberOfEntities = 0;

      if( s_entities == null )
      {
          s_entities = new cEntity[256]; s_idLookup = new short[256];

          // -1 marks a layer id with no entity, and create fills in entries as entities load.
          cGame.comMemSetShort( s_idLookup, 0, ( short )-1, s_idLookup.length );
      }

      if( s_grid == null )
      {
          // The +1 adds a cell for any partial remainder. For example, a layer 1000 wide gives
          // 1000/240 + 1 = 5 columns.
          s_gridWidth = GLLibPlayer.Tileset_GetLayerWidth( 3 ) / 240 + 1; s_gridHeight  = GLLibPlayer.Tileset_GetLayerHeight( 3 ) / 304 + 1;

          s_grid = cGame.spCreateGrid( s_gridWidth, s_gridHeight, 240, 304 );
      }

      // Every slot is nulled, so create allocates fresh entities after init rather than reusing
      // old ones.
      for(     int objNumbers = 0; objNumbers < 256; objNumbers++ )
        s_entities[ objNumbers ] = null;
    }

    static void free( )
    {
      for(     int x = 0; x < s_numberOfEntities; x++ )
        s_entities[ x ] = null;
      s_entities = null;

      s_idLookup = null;

      cGame.spDeleteGrid( s_grid ); s_grid = null;
    }

    static void updateAll( )
    {
       // Player
       int l_x = GLLib.Math_FixedPointToInt( cGame.s_game_player.m_x );
       int l_y = GLLib.Math_FixedPointToInt( cGame.s_game_player.m_y );
       int l_maxEntity = cGame.spGetEntities( s_grid, l_x, l_y, l_x, l_y, s_entities );

       cEntity l_entity;
      for(     int objNumbers = 0; objNumbers < l_maxEntity; objNumbers++ )
       {
          l_entity = cGame.s_spEntities[ objNumbers ];

          // Type 8 entities with m_data[0] of 3 or 4 are left out of this grid pass. The pass
          // below updates them from the full list whether or not they are near the player, so each
          // updates exactly once per frame.
          if( l_entity != cGame.s_game_player && !( l_entity.m_type == 8 && ( l_entity.m_data[ 0 ] == 4 || l_entity.m_data[ 0 ] == 3 ) ) )
             l_entity.update( );
       }

      for(     int objNumbers  = 0; objNumbers< s_numberOfEntities; objNumbers++ )
       {
          l_entity = s_entities[ objNumbers ];

          if(l_entity.m_type == 8 &&  ( l_entity.m_data[0] == 4 || l_entity.m_data[0] == 3) ){
              l_entity.update();
          }
       }
    }

    static void updateAllShoot()
    {
       cEntity l_entity;

       final int tileset_x = GLLibPlayer.Tileset_GetCameraX( 3 );
         final int tileset_y = GLLibPlayer.Tileset_GetCameraY( 3 );

         for( int x = 0; x < s_numberOfEntities; x++ )
         {
            l_entity = s_entities[ x ];

            if( l_entity != cGame.s_game_player ){


               // A type 46 entity is armed once, with m_data[2] going from -1 to 0. This happens
               // when its 240 wide row overlaps the strip the camera scrolled this frame.
               if( l_entity.m_type == 46 && l_entity.m_iCurrentState != 4 && cGame.comRectIntersectRect(l_entity.m_data[ 10 ],
                   l_entity.m_data[ 11 ] + ( cGame.s_block_H ) * l_entity.m_data[ 1 ], 240,  l_entity.m_rY1 - l_entity.m_rY0,
                   tileset_x,tileset_y ,240, GLLib.Math_FixedPointToInt( cGame.SHOOT_DASH_SCROLL_SPEED * GLLib.s_game_frameDT / 1000 )) ) {

                 if(l_entity.m_data[ 2 ] == -1) {
                     l_entity.m_data[ 2 ] = 0;
                 }
               }

                // While super power mode is on, flag 7 is set on every non-player entity each
                // frame.
                if(cEntity.s_isSuperPowerModeActive){
                    l_entity.setFlag( 7 );
                }

               l_entity.update( );
             }
         }


    }

    static void resetAllShoot()
    {
       cEntity l_entity;

         for( int x = 0; x < s_numberOfEntities; x++ )
         {
            l_entity = s_entities[ x ];

            if( l_entity != cGame.s_game_player ){
                l_entity.resetShoot();
            }
         }
    }

    static void clearUpdateList( ){

    }

    static void renderAll(int p_layer, int p_worldX, int p_worldY ) {
        // Player
        int l_x = GLLib.Math_FixedPointToInt(cGame.s_game_player.m_x);
        int l_y = GLLib.Math_FixedPointToInt(cGame.s_game_player.m_y);
        int l_maxEntity = cGame.spGetEntities(s_grid, l_x, l_y, l_x, l_y,
                s_entities);
        cEntity l_entity;
        for (int objNumbers = 0; objNumbers < l_maxEntity; objNumbers++) {
            l_entity = cGame.s_spEntities[objNumbers];
            if (l_entity != cGame.s_game_player && l_entity.m_type != -1 && l_entity.m_layer == p_layer) {
                l_entity.render(p_worldX, p_worldY);
            }
        }
    }

    static void renderAllShootLower(int p_layer, int p_worldX, int p_worldY )
    {
      for(     int objNumbers = 0; objNumbers < s_numberOfEntities; objNumbers++ )
       {
          final cEntity l_entity = s_entities[ objNumbers ];

          if( l_entity != cGame.s_game_player && l_entity.m_type != -1  )
             l_entity.render( p_worldX, p_worldY );
       }
    }

    static void renderAllShootUpper(int p_layer, int p_worldX, int p_worldY )
    {
       // Entities
      for(     int objNumbers = 0; objNumbers < s_numberOfEntities; objNumbers++ )
       {
          final cEntity l_entity = s_entities[ objNumbers ];

          // Unlike the lower pass, type 48 entities are not drawn here.
          if( l_entity != cGame.s_game_player && l_entity.m_type != -1 && l_entity.m_type != 48 )
             l_entity.render( p_worldX, p_worldY );
       }
    }

    static void reset( )
    {
       // The first reset after s_reseted is set is swallowed and clears the flag, so a full reload
       // happens only on the following call.
       if( s_reseted ){ s_reseted = false; return; }

       GLLib.Pack_Open( "/12" );
       byte[] l_data = GLLib.Pack_ReadData( LEVEL_ENTITIES[ cGame.s_currentLevel ]);

      final boolean l_bb_loaded = cGame.clHaveBeenLoaded( );
       GLLib.Pack_Close( );

       // The count is zeroed so create refills slots from index 0.
       s_numberOfEntities  = 0;
       cGame.s_playTime = 0;
       cGame.s_numberOfEnemiesKilled  = 0;
       cGame.s_nbCollectiblesMax = 0;

       // Each record must advance l_i by its own size. Type 30 records skip 6 bytes once
       // collisions are already loaded; otherwise clAdd returns the size it consumed. Every other
       // record goes through create, which returns the bytes setup read.
       for( int l_i = 0;  l_i < l_data.length; )
          if( l_data[ l_i ] == 30 ) l_i += ( l_bb_loaded )?6:cGame.clAdd( l_data, l_i,0 );
          else l_i += create( l_data, l_i );

       l_data = null;
    }
}
