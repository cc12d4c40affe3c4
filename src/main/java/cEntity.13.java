class cEntity {
	
	//============================================================================================================
	// ENTITY TYPES
	//============================================================================================================
	
	//temp
	static public final int		RUN_SPEED					= GLLib.Math_IntToFixedPoint(  160 );
	
	// roof
	static public final int		PLAYER_ROOF_MOVE_SPEED		= GLLib.Math_IntToFixedPoint(  75 );	
	static public final int		PLAYER_ROOF_LEAP_SPEED		= GLLib.Math_IntToFixedPoint(  240 );
	
	public int				m_iNextState;
	
	// to clean later
	static int s_rpSwingDirection = 0;
	static int s_hkBoulder;
	static int s_hkBoulderCell;
	static GLLibPlayer		s_hkBolas;
	static int s_rpTrampolineY = 0;
	public static int s_comboCounter = 0;
	static int s_ropeDistance = 0;
	static int s_gameplayJaugeCurrent = 0;
	static int s_gameplayJaugeMax;
	static int s_gameplayJaugeCounter = 0;	
	static boolean s_isRopeAdjusted = false;

	int				m_type;
	int				m_direction;
	int				m_prevY;
	int				m_x;
	int				m_y;
	int				m_hp;
	int				m_rpNode;
	int				m_rX0;
	int				m_rY0;
	int				m_rX1;
	int				m_rY1;
	int[]			m_data;
	int				m_vx;
	int				m_vy;
	int				m_speed;
	int				m_layer;
	GLLibPlayer		m_animationPlayer = null;
	static cEntity[]	s_entities;
	static short[]		s_grid;


	//============================================================================================================
	// MESSAGE HANDLERS
	//============================================================================================================
	
	
	//============================================================================================================
	//	TYPE : PLAYER_ROOF_IDLE
	//============================================================================================================
	public void player_handleMessage_PLAYER_ROOF_IDLE( int message)
	{
			if (message == 0)
			{
				s_rpTrampolineY = 0;
				this.m_animationPlayer.SetTransform( 0 );
				// The roof-tile border is tested on each side to pick the idle animation and
				// camera. When both sides are on a border, the centred camera is used.
				if (!cGame.lvlIsOnRoofTileBorder(this.m_rX1+1, this.m_rY1) )
				{
					this.m_animationPlayer.SetAnim( 127, -1 );
					cGame.setCameraParam(9, 0, 7, 5);
				}
				else
				{
					if (!cGame.lvlIsOnRoofTileBorder(this.m_rX0-1, this.m_rY1) ) 
					{
						this.m_animationPlayer.SetAnim( 128, -1 );
						cGame.setCameraParam(9, 0, 8, 5);
					}
					else
					{
						cGame.setCameraParam(9, 0, 0, 5);
						this.m_animationPlayer.SetAnim( 125, -1 );	
					}
				}	
				this.m_vx = 0;	
				this.m_vy = 0;
				unsetFlag(0);
				unsetFlag(1);
				unsetFlag(4);
			}

			if (message == 1)
			{

				this.playerUpdateRoofHang();
			}

			if (message == 3)
			{
				if( m_direction == 1 )
				{
					this.m_animationPlayer.SetTransform( 2 );
				}
				else
				{
					this.m_animationPlayer.SetTransform( 0 );
				}
				setFlag(4);
			}
		
	}

	//--------------------------------------------------------------------------------------------------

	public void playerUpdateRoofHang()
	{
			// jump
			if( GLLib.WasKeyPressed( 2 ) || GLLib.WasKeyPressed( 14 )  )
			{
				m_animationPlayer.SetAnim( 29, -1 );
				unsetFlag(1);
				// The player drops by 99 pixels. m_prevY is synced to the new position so the jump
				// state starts with no vertical delta.
				m_y	+= GLLib.Math_IntToFixedPoint( 99 );
				m_prevY = m_y;
				setFlag(0);
				switchState( 10 );
				return;
			}
			if( GLLib.WasKeyPressed( 1 ) || GLLib.WasKeyPressed( 8 ) )
			{
				// A ledge leap takes priority over climbing. Climbing also needs the tile not to
				// be blocked.
				int leapDirection = cGame.lvlCanEntityLedgeLeap(this);
				if( leapDirection != -1 )
				{
					switchState( 46 );
					return;
				}
				else if(  cGame.lvlIsNotOnBlockedRoofTile( this ) )
				{
					switchState( 43 );
					return;
				}
			}
			
			// no direction held: start moving only on a fresh key press
			if( !GLLib.IsKeyDown( 4 ) && !GLLib.IsKeyDown( 12 ) && !GLLib.IsKeyDown( 3 ) && !GLLib.IsKeyDown( 10 ) )
			{
				// move left
				if( GLLib.WasKeyPressed( 7 ) && !cGame.lvlIsOnRoofTile(this.m_rX0-1, this.m_rY1) )
				{	
					m_direction = 1;
					// Only the sign is set here, one fixed-point unit, to record the direction for
					// state 7. No real speed is given.
					this.m_vx = -1; // HACK 
					m_animationPlayer.SetTransform( 2 );
					m_animationPlayer.SetAnim( 133, 1 );
					switchState( 7 );
				}
				
				// move right
				else if( GLLib.WasKeyPressed( 9 ) && !cGame.lvlIsOnRoofTile(this.m_rX1+1, this.m_rY1) )
				{				
					m_direction = 0;
					this.m_vx = 1; // HACK
					m_animationPlayer.SetTransform( 0 );
					m_animationPlayer.SetAnim( 133, 1 );
					switchState( 7 );
				}
			}
			else
			{
				// Any held direction key hands control to state 42.
				switchState( 42 );
			}

	}

	//--------------------------------------------------------------------------------------------------

	public void player_handleMessage_PLAYER_ROOF_MOVE( int message)
	{


		if (message == 0)
		{
			// If no direction is held on entry, only the speed is cleared. The animation and flag
			// 4 are left as they were.
			if( !GLLib.IsKeyDown( 4 ) && !GLLib.IsKeyDown( 12 ) && !GLLib.IsKeyDown( 3 ) && !GLLib.IsKeyDown( 10 ) )
			{
				this.m_vx = 0;			
				return;
			}

			// Reaching here means key 3 or 10 is held, because 4 and 12 are not.
			if( !GLLib.IsKeyDown( 4 ) && !GLLib.IsKeyDown( 12 ) )
			{//move to left
				m_direction = 1;
				cGame.setCameraParam(9, 0, 8, 5);
				this.m_vx = -PLAYER_ROOF_MOVE_SPEED;
			}
			else
			{//move to right
				m_direction = 0;
				cGame.setCameraParam(9, 0, 7, 5);
				this.m_vx = PLAYER_ROOF_MOVE_SPEED;
			}
			
			this.m_animationPlayer.SetAnim( 126, -1 );
			unsetFlag(4);
		}

		if (message == 1)
		{
			this.playerUpdateRoofMove();
		}

		if (message == 3)
		{
			setFlag(4);
		}

		
	}

	//--------------------------------------------------------------------------------------------------

	public void playerUpdateRoofMove()
		{			
			
			// stop movement
			if (!GLLib.IsKeyDown( 4 ) && !GLLib.IsKeyDown( 12 ) && !GLLib.IsKeyDown( 3 ) && !GLLib.IsKeyDown( 10 ))
			{
				this.m_vx = 0;
				switchState( 41 );
				return;
			}
			
			// direction change
			if( !GLLib.IsKeyDown( 4 ) && !GLLib.IsKeyDown( 12 ) )
			{
				m_direction = 1;
				cGame.setCameraParam(9, 0, 8, 5);
				this.m_vx = -PLAYER_ROOF_MOVE_SPEED;
				
			}
			else
			{
				m_direction = 0;
				cGame.setCameraParam(9, 0, 7, 5);
				this.m_vx = PLAYER_ROOF_MOVE_SPEED;
			}
			
            if ( GLLib.Math_Rand(0,12) == 0 )
            {

            }
			
			// collision
			if( this.m_vx > 0 )
			{
				if( !cGame.lvlIsOnRoofTile(this.m_rX1+1, this.m_rY1) )
				{
					this.m_vx = 0;
				}			
			}
			else
			{
				if( !cGame.lvlIsOnRoofTile( this.m_rX0-1, this.m_rY1) )
				{
					this.m_vx = 0;
				}	
			}
		}

	//--------------------------------------------------------------------------------------------------

	public void player_handleMessage_PLAYER_ROOF_CLIMB( int message)
	{


			if (message == 0)
			{
			    // force camera settings
			    cGame.setCameraParam( 9, 0, 1, 1 );
			    
				m_animationPlayer.SetAnim( 132, 1 );
				this.m_vy = 0;
				this.m_vx = 0;
				unsetFlag(4);
			}

			if (message == 1)
			{
			    if( this.m_animationPlayer.IsAnimOver() )
			    {
			        switchState( 0 );
			    }
			}

			if (message == 3)
			{
				// Leaving the climb turns flags 0, 1 and 4 back on and restores the run speed.
				setFlag(0);
				setFlag(1);
				setFlag(4);
				m_speed = RUN_SPEED;
			}
		}
	
	//--------------------------------------------------------------------------------------------------

	public void player_handleMessage_PLAYER_ROOF_DESCEND( int message)
	{


			if (message == 0)
			{
				// force camera settings
                cGame.setCameraParam( 9, 0, 1, 1 );
                        		
				m_animationPlayer.SetAnim( 131, 1 );
				this.m_vy = 0;	
				this.m_vx = 0;
			}

			if (message == 1)
			{
                if( this.m_animationPlayer.IsAnimOver() )
                {
                    switchState( 41 );
                }
			}

			if (message == 3)
			{
			    unsetFlag(0);
			    unsetFlag(1);
			}
		}		
	
	//--------------------------------------------------------------------------------------------------
	
	public void player_handleMessage_PLAYER_MOVE_BOULDER( int message)
	{
        if (message == 0)
        {
            //
            // handle hook collision
            //
            int hkRope = cGame.s_rpNodes[(s_hkBoulder+0)];
            int rNode0 = cGame.s_rpRopes[(hkRope+10)];
            int rNode1 = cGame.s_rpRopes[(hkRope+11)];
            
            int boulderX = cGame.s_rpNodes[(rNode0+4)];
            int boulderY = cGame.s_rpNodes[(rNode0+5)];

            int fixedPointX = cGame.s_rpNodes[(rNode1+4)];
            int fixedPointY = cGame.s_rpNodes[(rNode1+5)];
            
            // The norm is symmetric, so it does not matter which rope end is taken as the boulder.
            s_ropeDistance = cGame.comFastNorm((boulderX - fixedPointX), (boulderY - fixedPointY));
    
            entityResetSpeed();
            
            s_gameplayJaugeCounter = 0;
            s_gameplayJaugeCurrent = 0;
            s_gameplayJaugeMax = 100; 
            s_isRopeAdjusted = false;
            
            // Hint
                    cGame.cleanHint();

                    if(m_direction == 0 )
                       cGame.startHint(34 , GLLib.Math_FixedPointToInt(m_x) - GLLibPlayer.Tileset_GetCameraX(3) + 80 , GLLib.Math_FixedPointToInt(m_y) - GLLibPlayer.Tileset_GetCameraY(3) - 32 );
                    else
                       cGame.startHint(31 , GLLib.Math_FixedPointToInt(m_x) - GLLibPlayer.Tileset_GetCameraX(3) - 80 , GLLib.Math_FixedPointToInt(m_y) - GLLibPlayer.Tileset_GetCameraY(3) - 32 );
        }

        if (message == 1)
        {            
            if( GLLib.WasKeyPressed( 5 ) || GLLib.WasKeyPressed( 11 ) )
            {            	
                switchState( 21 );
                return;                
            }
            
            int hkRope = cGame.s_rpNodes[(s_hkBoulder+0)];
            int rNode0 = cGame.s_rpRopes[(hkRope+10)];
            int rNode1 = cGame.s_rpRopes[(hkRope+11)];
            
            // In the update, rNode0 is read as the fixed point and rNode1 as the boulder.
            int fixedPointX = cGame.s_rpNodes[(rNode0+4)];
            int fixedPointY = cGame.s_rpNodes[(rNode0+5)];
            
            int boulderX = cGame.s_rpNodes[(rNode1+4)];
            int boulderY = cGame.s_rpNodes[(rNode1+5)];
            
            int hkRopeDir = cGame.comAtan2((boulderX-fixedPointX), (boulderY-fixedPointY));
                        
            // security check
            hkRopeDir = GLLib.Math_FixedPointToInt( hkRopeDir );
            
            // The rope must lie on the player's facing side of angle 64. If it does not, bit 1 of
            // slot 10 on the hook node is cleared and the frame ends.
            if(
                ( m_direction == 0 && hkRopeDir < 64 )
                ||
                ( m_direction == 1 && hkRopeDir > 64 )
            )
            {                

                cGame.s_rpNodes[(s_hkBoulder+10)] &= ~1;        
                return;
            }

            
            // Bit 1 of slot 10 is set while the rope is being pulled. The rewind below uses it to
            // reset the simulation only once.
            if( ( cGame.s_rpNodes[(s_hkBoulder+10)] & 1 ) != 1 )
                cGame.s_rpNodes[(s_hkBoulder+10)] |= 1;
           
        
            //borne pour le gameplay du rope
            int[] markers = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt( m_x ), GLLib.Math_FixedPointToInt( m_y ));
			int playerX  = GLLib.Math_FixedPointToInt( m_x );
			int playerY = GLLib.Math_FixedPointToInt( m_y );
			
			if (markers != null)
			{
				playerX = markers[0];
				playerY = markers[1];
			}
			
            int targetX = GLLib.Math_FixedPointToInt( cGame.s_rpNodes[(s_hkBoulder+4)] ) + cGame.s_rpGrid[(s_hkBoulderCell+0)];
            int targetY = GLLib.Math_FixedPointToInt( cGame.s_rpNodes[(s_hkBoulder+5)] ) + cGame.s_rpGrid[(s_hkBoulderCell+1)];                   
            int timeToMove = 300;

            
            //
            // BEGIN HACK
            //
            s_gameplayJaugeCounter += GLLib.s_game_frameDT;
            
            // check if we can glide right or left
            if( 
        		( m_direction == 0 ) && ( GLLib.WasKeyPressed( 3 ) || GLLib.WasKeyPressed( 10 )  )
        		||
        		( m_direction == 1 ) && ( GLLib.WasKeyPressed( 4 ) || GLLib.WasKeyPressed( 12 ) )
                )
            {
               
                if( 
                	(s_gameplayJaugeCounter <= timeToMove )
                	||
                	( s_gameplayJaugeCurrent < 20 ) 
				)
                {
                    // Each press adds 5, clamped to 0..100, but only while presses stay within 300
                    // of each other or the gauge is below 20. For example, 11 quick presses give
                    // 55.
                    s_gameplayJaugeCurrent = cGame.comClamp( s_gameplayJaugeCurrent + 5, 0, s_gameplayJaugeMax );
                    
                }
                
                // Above 50, each further press turns the rope by one angle unit around the fixed
                // point, at the stored rope length.
                if( s_gameplayJaugeCurrent > 50 )
                {
                    // apply rope movements
                    if( m_direction == 0 )
                    {
                        hkRopeDir += 1;
                    }
                    else
                    {
                        hkRopeDir -= 1;
                    }

                
                    // get new coordinates around the fixed point
                    
                    cGame.s_rpNodes[(s_hkBoulder+4)] = fixedPointX + ( GLLib.Math_FixedPointToInt( GLLib.Math_Cos( hkRopeDir ) * s_ropeDistance ));                     
                    cGame.s_rpNodes[(s_hkBoulder+5)] = fixedPointY + ( GLLib.Math_FixedPointToInt( GLLib.Math_Sin( hkRopeDir ) * s_ropeDistance ));

                    // The pull ends in state 21 once the angle leaves 0x20..0x60, or once the
                    // boulder's x crosses the player's marker x.
                    if(                    
                        	hkRopeDir < 0x20 || hkRopeDir > 0x60
                        	 || 
                             (m_direction == 0 &&  GLLib.Math_FixedPointToInt( cGame.s_rpNodes[(s_hkBoulder+4)] ) + cGame.s_rpGrid[(s_hkBoulderCell+0)] < playerX )  
                             || 
                             (m_direction == 1 &&  GLLib.Math_FixedPointToInt( cGame.s_rpNodes[(s_hkBoulder+4)] ) + cGame.s_rpGrid[(s_hkBoulderCell+0)] > playerX ) 
                            )
                    {
                        switchState( 21 );
                        return;
                    }
                }                


                s_gameplayJaugeCounter = 0;
            }

            // apply rope rewinding
            if( s_gameplayJaugeCounter > timeToMove  )
            {
                // The rewind removes 1 per frame and stops at 0. From 55 it takes 55 frames
                // without a press.
                s_gameplayJaugeCurrent -= 1 ;
                
               if( s_gameplayJaugeCurrent < 0 )
                  s_gameplayJaugeCurrent = 0;
               
                // reset position -> reset velocity
                if( ( cGame.s_rpNodes[(s_hkBoulder+10)] & 1 ) == 1 )
                {
                	// The simulation is reset only on the first rewinding frame, while bit 1 is
                	// still set.
                	cGame.rpResetRopeSimulation(cGame.s_rpNodes[(s_hkBoulder+0)]);
                	
                    cGame.s_rpNodes[(s_hkBoulder+10)] &= ~1;                    
                }
            }
            
            //
            // END HACK
            //
        }

        if (message == 2)
        {        
        	int introCameraX = GLLibPlayer.Tileset_GetCameraX(3);
			int introCameraY = GLLibPlayer.Tileset_GetCameraY(3);
			
			int targetX = GLLib.Math_FixedPointToInt( cGame.s_rpNodes[(s_hkBoulder+4)] ) + cGame.s_rpGrid[(s_hkBoulderCell+0)];
			int targetY = GLLib.Math_FixedPointToInt( cGame.s_rpNodes[(s_hkBoulder+5)] ) + cGame.s_rpGrid[(s_hkBoulderCell+1)];
			
			// The gauge is drawn 64 pixels above m_rY0 and 8 pixels left of the player.
			paintVerticalJauge(	
					GLLib.Math_FixedPointToInt( m_x ) - introCameraX - 8,
					m_rY0 - introCameraY - 64, 
					s_gameplayJaugeCurrent , 
					s_gameplayJaugeMax
			);
			
          //borne pour le gameplay du rope
			int[] markers = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt( m_x ), GLLib.Math_FixedPointToInt( m_y ));
			int playerX = GLLib.Math_FixedPointToInt( m_x );
			int playerY = GLLib.Math_FixedPointToInt( m_y );
			
			if (markers != null)
			{
				playerX = markers[0];
				playerY = markers[1];
			}
			
        	// rope to boulder
        	cGame.rpRenderLineCore( 
    			4, 
    			playerX - introCameraX, 
    			playerY - introCameraY,
    			targetX - introCameraX,
    			targetY- introCameraY 
    		);
            
        }

        if (message == 3)
        {
         	// detach rope
            int hkRope = cGame.s_rpNodes[(s_hkBoulder+0)];
            
            cGame.rpResetRopeSimulation( hkRope );
            
            // force detachment
            cGame.s_rpNodes[(m_rpNode+10)] &= ~1;
            cGame.s_rpNodes[(s_hkBoulder+10)] &= ~1;
          
            // The hint that is stopped must match the one started on entry, which was chosen by
            // direction.
            if( m_direction == 0 )
                cGame.stopHint(34);
            else
                cGame.stopHint(31);
            
            m_rpNode = -1;
            s_hkBoulder = -1;
            s_hkBolas.SetAnim( 0 , -1 );
        	
        	// HACK
        	GLLib.ResetKey();
        	
            m_speed = RUN_SPEED;
        }
	}
	
	//--------------------------------------------------------------------------------------------------

	public void player_handleMessage_PLAYER_ROOF_LEAP( int message)
	{


			if (message == 0)
			{
				cGame.setCameraParam( 9, 0, 0, 5 );
				
	            if( m_direction == 1 )
			    {
					m_animationPlayer.SetTransform( 2 );
			    }
			    else
		        {
		        	m_animationPlayer.SetTransform( 0 );
		        }
	        	
				m_animationPlayer.SetAnim( 129, 1 );	
				this.m_vy = 0;
				this.m_vx = 0;
				unsetFlag(1);
				unsetFlag(4);
			}

			if (message == 1)
			{
				this.playerUpdateRoofLeap();
			}

			if (message == 3)
			{
                // HACK
			    m_vy = 0;
				setFlag(4);
			}	
		}

	//--------------------------------------------------------------------------------------------------

	public void playerUpdateRoofLeap()
	{
	    // While a state change is pending, the leap holds still and does not advance its animation
	    // logic.
	    if( m_iNextState != -1 ) // HACK
        {
            m_vx = 0;
            return;
        }
        
        // The one-shot take-off animation 129 must finish before the looping 130 starts and the
        // vertical leap speed is applied.
        if( m_animationPlayer.GetAnim() == 129 && m_animationPlayer.IsAnimOver() )
        {
            m_animationPlayer.SetAnim( 130, -1 );
            
            m_vy = -PLAYER_ROOF_LEAP_SPEED;
        }
	}	
		
		

    //****************************************************************
    //
    //
    // ENTITY_CINEMATIC
    //
    //
    //****************************************************************
    public void player_handleMessage_ENTITY_CINEMATIC(int message)
    {
        if ( message == 0)
        {
            enterCinematic(this);
        }

        if ( message == 1)
        {
            updateCinematic(this);
        }

        if ( message == 3)
        {
            // The weapon state is requested before the cinematic is exited.
            if(cGame.s_isGetWeaponMode == true)
                switchState(49);

            exitCinematic(this);
        }
        
    }


    //****************************************************************
    //
    //
    //  player_handleMessage_PLAYER_CAPTURED( int message )
    //
    //
    //****************************************************************
    public void player_handleMessage_PLAYER_CAPTURED( int message) {

        if( message == 0 ) {

        	m_vx = 0 ;
			m_vy = 0 ;
            m_animationPlayer.SetAnim( 145, 1 );
            unsetFlag( 1 );
            unsetFlag( 0 );
            setFlag( 7 );
            
            
            if (cGame.s_limitRx0 == -1) {
            	cGame.setCameraParam(0, 0, 1, 5);
            }
            // m_data[1] counts struggle presses and starts from 0 on each capture.
            m_data[1] = 0;
            
         // Hint
            cGame.startHint(16 , GLLib.Math_FixedPointToInt(m_x) - GLLibPlayer.Tileset_GetCameraX(3) - 20 , GLLib.Math_FixedPointToInt(m_y) - GLLibPlayer.Tileset_GetCameraY(3) - 20 );

        }

        if( message == 1 ) {
            playerUpdateCaptured();
        }

        if( message == 3 ) {
            setFlag( 0 );
            unsetFlag( 7 );

            // Hint
            cGame.stopHint(16);
            
            // The rope node is deleted only if one is attached. It is then set to -1 so it is not
            // deleted twice.
            if( m_rpNode != -1 ) {
                cGame.rpDeleteNode( m_rpNode );
                m_rpNode = -1 ;
            }
            
            // The struggle input is re-enabled for the next capture.
            Player_Can_Press5 = true;

        }
    }

    //****************************************************************
    //
    //
    // playerUpdateCaptured()
    //
    //
    //****************************************************************
    public static boolean Player_Can_Press5 = true;
    
    public void playerUpdateCaptured() {

        if( m_rpNode != -1 ) {

            int ropeHandle = cGame.s_rpNodes[(m_rpNode+0)];
            int rNode0 = cGame.s_rpRopes[(ropeHandle+0)];

            int refX = GLLib.Math_IntToFixedPoint(cGame.s_rpGrid[(rNode0+0)]);
            int refY = GLLib.Math_IntToFixedPoint(cGame.s_rpGrid[(rNode0+1)]);
           

            // handle gravity and wind forces 
            cGame.s_rpNodes[(m_rpNode+8)] += m_vx;
            cGame.s_rpNodes[(m_rpNode+9)] += m_vy;
            
            m_vx = 0 ;
            m_vy = 0 ;

            
            s_rpSwingDirection = m_direction;
            
            // The player follows the rope node, offset by the rope's first grid point.
            m_x = cGame.s_rpNodes[(m_rpNode+4)] + refX ;
            m_y = cGame.s_rpNodes[(m_rpNode+5)] + refY ;

            // check struggle input 
            if( Player_Can_Press5 == true ) {
                	if( (GLLib.WasKeyPressed( 11 ) || GLLib.WasKeyPressed( 5 ) ) ) {
                        m_data[1]++;
                        
                        // Each press shakes the node by 4 pixels, to the right on even frames and
                        // to the left on odd ones.
                        if( ( GLLib.s_game_currentFrameNB & 1 ) == 0 ) {
                            cGame.s_rpNodes[(m_rpNode+4)] += GLLib.Math_IntToFixedPoint(4) ;
                        }
                        else {
                            cGame.s_rpNodes[(m_rpNode+4)] -= GLLib.Math_IntToFixedPoint(4) ;
                        }
                    }
                // Two presses free the player into the jump state with the best weapon for type 1.
                if( m_data[1] >= 2 ) {
                	m_animationPlayer.SetAnim( 29 , -1 );
                	
                    combatSelectBestWeapon(1);
                    switchState( 10 );
                }
                            
                cGame.setHintPos(16, GLLib.Math_FixedPointToInt(m_x) - GLLibPlayer.Tileset_GetCameraX(3) - 20 , GLLib.Math_FixedPointToInt(m_y) - GLLibPlayer.Tileset_GetCameraY(3) - 20 );
            }
        }
    }

    //--------------------------------------------------------------------------------------------------
    static public final int		DISTANCE_AREA_MELEE						= GLLib.Math_IntToFixedPoint( 110 );
    /**
     * The ranges nest: melee is 110, approach 130, detection 160 pixels, all in fixed point.
     */
    static public final int		DISTANCE_AREA_APPROACH					= DISTANCE_AREA_MELEE + GLLib.Math_IntToFixedPoint( 20 );
    static public final int		DISTANCE_AREA_DETECTION				= DISTANCE_AREA_APPROACH + GLLib.Math_IntToFixedPoint( 30 );


    //============================================================================================================
    // COMBAT
    //============================================================================================================
	
    // four entries per weapon
    static public final int[]		WEAPON_PROPERTIES					= new int[]{
        0,		0,		0,		0,
        8,		0,		0,		4,
        8,		0,		0,		3,
        8,		0,		0,		3,
        8,		2,		0,		3
    },
    WEAPON_SPECIAL_REACTION = new int[] {
   	2, 3, 3, 4, 3,
    2, 3, 3, 4, 3
    };			
    
    public static boolean s_playerWeaponWasChanged = false;
    public static int s_weapon                  = 0;    
    public static int s_weapon_stored           = 0;    	
    public static cEntity			s_targetEntity;
    public static cEntity			s_targetEntityAtSoundStart;

    //--------------------------------------------------------------------------------------------------
    public void combatInit()
    {
    	// Level 1 forces weapon 2 unless weapon 4 is already held. Every other case ends on weapon
    	// 4, and the bow is enabled only from level 3.
    	if( ( cGame.s_currentLevel == 1 ) && ( s_weapon != 4 ))
    	{
    		cGame.s_ActiveMG = true ;
    		s_weapon = 2;
    	}
    	else
    	{ 
    		if (cGame.s_currentLevel > 2)
    		{
    			cGame.s_ActiveBOW = true ;
    		}
    		
    		s_weapon = 4; 
    	}
    	
    	s_playerWeaponWasChanged  = false;
    	
    	s_targetEntity = null;
    }
    
    //--------------------------------------------------------------------------------------------------

    public static int combatGetWeaponInfo(int weapon_, int info_ )
	{
		// There are four entries per weapon, so info_ must be 0..3 and weapon_ 0..4. For example,
		// weapon 2 info 3 is index 11, which holds 3.
		int value = WEAPON_PROPERTIES[(weapon_*4+info_)];

		// specific weapon modifiers depending on abilities
		if( info_ == 0 )
		{
			// With ability 4 at level 1, weapon 1 gets 16; at level 2 it gets 32. Other levels
			// keep the table value of 8.
			if( weapon_ == 1 && cGame.abGetLevel(4) > 0)
			{
				switch(cGame.abGetLevel(4))
				{
					case 1: value = 16; break; 
					case 2: value = 32; break; 
					default: break;
				}
				
			}
			else if( weapon_ == 4 && cGame.abGetLevel(3) > 1 )
			{
				// This needs ability 3 above level 1; at level 1 weapon 4 keeps 8.
				value = 12; 
			}
			else if (weapon_ == 2)
			{
				// Weapon 2 gets 12 no matter what the abilities are.
				value = 12;
			}
		}
		

		// NOTE : HACK
		// combo bonus at combo 3 when the player stat reaches the score limit
		if( info_ == 1 && s_comboCounter == 3 && cGame.s_abPlayerStats[0] == cGame.AB_SCORE_LIMIT )
		{			
			// The bonus applies only at exactly combo 3 and only when the stat equals the limit,
			// not above it.
			value += 10;
		}
			
		return value;

    }

    //--------------------------------------------------------------------------------------------------
	public int combatDetectionOfEntities(){
		int[]				result = { 0, 0 };
		int				pointWorstValue		= 0;
		int				pointBestValue		= 0;
		
        // With flag 20 set, only the current target is evaluated and the nearby scan is skipped.
        if( testFlag( 20 ) == true )
        {
        	combatGetCombatInfo( s_targetEntity, result );
            return result[1];
        }
        
        // The starting value is a large positive number. So when the best is still 0, the first
        // candidate with result[1] == 0 and a non-negative result[0] below it wins the tie. A
        // negative result[0] can never beat it there.
        pointWorstValue = 0x0FFFFFFF;

        //
        // get all the near by entities
        //
        int playerX  = GLLib.Math_FixedPointToInt( cGame.s_game_player.m_x );
		int playerY = GLLib.Math_FixedPointToInt( cGame.s_game_player.m_y );
		// The query rectangle is a single point at the player's pixel position.
		int count = cGame.spGetEntities(
				s_grid,
				playerX,
				playerY,
				playerX,
				playerY,
				s_entities
		);
		
		for( int i = 0; i < count; ++i ) 
		{
			cEntity entity = cGame.s_spEntities[i];
            
			// This skips itself, entities on other layers, and type 91.
			if( ( entity != this ) && (entity.m_layer == m_layer ) && (entity.m_type != 91 )) 
			{
				// get the best combat result
				if( combatGetCombatInfo( entity, result ) == true )
				{
				    // The candidate with the largest absolute result[1] wins. On a tie, if
				    // result[0] has the same sign as the current worst value, the smaller
				    // result[0] wins; otherwise the larger one wins.
				    if( (  result[1] <0 ?-result[1]:result[1] )    >   ( pointBestValue <0 ?-pointBestValue:pointBestValue ))
				    {
					    pointBestValue	= result[1];
					    pointWorstValue		= result[0];
					    s_targetEntity			= entity;
				    }
				    else if( (  result[1] <0 ?-result[1]:result[1] )     ==    ( pointBestValue <0 ?-pointBestValue:pointBestValue ))
				    {
					    if(   ( result[0] < 0 ? -1 : 1 )   ==  ( pointWorstValue < 0 ? -1 : 1 ) )
					    {
						    if( result[0] <  pointWorstValue )
						    {
							    pointWorstValue		= result[0];
							    pointBestValue = result[1];
							    s_targetEntity			= entity;
						    }
					    }
					    else
					    {
						    if( result[0] >  pointWorstValue )
						    {
							    pointWorstValue		= result[0];
							    pointBestValue = result[1];
							    s_targetEntity			= entity;
						    }
					    }
				    }	
				}	
			}
		}
		
		// remember the target entity
		if( s_targetEntity != null )
		{
			// s_targetEntityAtSoundStart only moves to an entity that has flag 5 and hp above 0.
			// Otherwise it keeps its old value. It is cleared only when there is no target at all.
			if(s_targetEntity.testFlag(5) && s_targetEntity.m_hp > 0 && s_targetEntityAtSoundStart !=  s_targetEntity)
			{
				s_targetEntityAtSoundStart = s_targetEntity;
			}			
		}
		else
		{
			s_targetEntityAtSoundStart = null;
		}
		

		
		return  pointBestValue;
	}

}
