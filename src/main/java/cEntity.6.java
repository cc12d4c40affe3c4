class cEntity {
	public static final int RUN_SPEED                          = GLLib.Math_IntToFixedPoint(160);
	public static final int JUMP_STATIC_IMPULSION_VY           = -GLLib.Math_IntToFixedPoint(310);
	public static final int JUMP_STATIC_IMPULSION_ONLY_VY      = -GLLib.Math_IntToFixedPoint(330);
	public static final int JUMP_GRAVITY                       = GLLib.Math_IntToFixedPoint(750);
	/**
	 * Half the static jump impulse, still negative, so it still pushes upward.
	 */
	public static final int SLIDE_SMALL_IMPULSION_VY           = JUMP_STATIC_IMPULSION_VY / 2;

	/**
	 * Fixed-point like RUN_SPEED. Throw, return and empty throws all use eight times the run
	 * speed.
	 */
	static final int HK_HOOK_SPEED = RUN_SPEED * 8;
	static final int HK_HOOK_RETURN_SPEED = HK_HOOK_SPEED;
	static final int HK_HOOK_SPEED_WHEN_NOTHING_TO_GRAB = HK_HOOK_SPEED;
	static int s_hkHook;
	static int s_hkBoulder;
	static int s_hkBoulderCell;
	static int s_hkAnim;
	static int s_hkFrame;
	static int s_hkState; /* this is mainly there to recover after a hook based action */
	static int s_hkU;
	static int s_hkV;
	static GLLibPlayer s_hkBolas;

	int m_hkStep;

	boolean m_hkNeedToRender;
	int     m_hkX1;
	int     m_hkY1;
	public static int s_playerkeyPressed;
	public int m_iLastState;
	public int m_iCurrentState;
	public int m_iNextState;
	public static int s_playerFallHeight;
	
	static int s_rpTrampolineState;
	public static int s_weapon;
	public static cEntity s_targetEntity;
	int m_direction;
	int m_x;
	int m_y;
	boolean m_isOnRope;
	int m_rpNode;
	int m_vx;
	int m_vy;
	int m_speed;
	GLLibPlayer m_animationPlayer = null;
	
	public void player_handleMessage_PLAYER_FIRING_HOOK(int msg)
	{
		// enter
		if ( msg == 0 )
		{
			m_hkStep = 0;
			
			if ( m_iLastState != 5 )
				m_speed = 0;
		
			s_hkHook = cGame.hkGetNearestHook( GLLib.Math_FixedPointToInt( m_x ), GLLib.Math_FixedPointToInt( m_y ) );
			
			if ( s_hkHook != -1 
				 && ( m_iLastState == 12 || m_iLastState == 13 )
				 && cGame.comFastNorm( cGame.s_hkHooks[s_hkHook + 3] - GLLib.Math_FixedPointToInt( m_x ), cGame.s_hkHooks[s_hkHook + 4] - GLLib.Math_FixedPointToInt( m_y ) ) >= 228
				 || cGame.s_hkHooks[s_hkHook + 6] >= 1
			   )
			{
				s_hkHook = -1;
			}
			
			s_hkBoulder = -1;
			
			//Check entity hook first
			if ( s_hkHook == -1 && playerDetectEntityHook() )
			{
				setFlag( 18 );
			}
			else if ( s_hkHook == -1 && m_iLastState != 7 && m_iLastState != 9 && m_iLastState != 10 )
			{
				s_hkBoulder = cGame.rpGetNearestBoulder( GLLib.Math_FixedPointToInt( m_x ), GLLib.Math_FixedPointToInt( m_y ), m_direction );
				
				if ( s_hkBoulder != -1 )
				{
					// The boulder lookup packs two indices into one int: the grid cell in the high
					// 16 bits and the node in the low 16. For example, 196624 splits into cell 3
					// and node 16.
					s_hkBoulderCell = s_hkBoulder >> 16;
					s_hkBoulder &= 65535;
				}				
			}
			
			if ( s_hkHook != -1 )
			{
				if ( cGame.s_hkHooks[s_hkHook + 3] < GLLib.Math_FixedPointToInt( m_x ) )
				{
					m_direction = 1;
					m_animationPlayer.SetTransform( 2 );
				}
				else if ( cGame.s_hkHooks[s_hkHook + 3] > GLLib.Math_FixedPointToInt( m_x ) )
				{
					m_direction = 0;
					m_animationPlayer.SetTransform( 0 );
				}
			}
				
			// The current animation and frame are saved so the return hook can restore a mid-air
			// pose when nothing was grabbed.
			s_hkAnim  = m_animationPlayer.GetAnim();
			s_hkFrame = m_animationPlayer.GetFrame();
			
			int anim = 119;
			
			if ( m_iLastState == 7 || m_iLastState == 9 || m_iLastState == 10 )
			{
				anim = 123;
			}
			else
			{
				if ( s_hkState == 12 )
				{
					anim = 121;
				}
				setFlag( 1 );
			}
			
			m_animationPlayer.SetAnim( anim, 1 );
				
			// State 12 reverses the facing, so the bolas is mirrored for direction 1 except when
			// hooked, and for direction 0 only when hooked.
			if ( ( m_direction == 1 && s_hkState != 12 ) 
				 || ( m_direction == 0 && s_hkState == 12 ) )
			{
				s_hkBolas.SetTransform( 2 );
			}
			else
			{
				s_hkBolas.SetTransform( 0 );
			}

			s_hkBolas.SetAnim( 0, -1 );
			
			cGame.startSound( 1, 13, false, 0 );
		}

		// update
		if ( msg == 1 )
		{
			if ( m_isOnRope )
			{
				rpUpdatePositionFromRope();
				// While hanging from a rope, each update adds one eighth of the jump gravity to
				// the player's node field 9.
				cGame.s_rpNodes[m_rpNode + 9] += JUMP_GRAVITY >> 3;
			}
			
			if ( s_playerFallHeight > 0 ) {
				cGame.setCameraSnapMode(1, 2);
            }

            playerUpdateFiringHook();
        }

		// render
		if ( msg == 2 )
		{
			playerRenderFiringHook();
		}
	
		// exit
		if ( msg == 3 )
		{
			m_speed = RUN_SPEED;
			
			// The line stays visible when moving into state 21, so it keeps drawing without a
			// blank frame.
			if ( m_iNextState != 21 )
			{
				m_hkNeedToRender = false;
			}
		}
	}

	void playerRenderFiringHook()
	{		
		if ( !m_hkNeedToRender )
		{
			return;
		}
	
		int c_x = GLLibPlayer.Tileset_GetCameraX( 3 );
		int c_y = GLLibPlayer.Tileset_GetCameraY( 3 );
		int[] p = cGame.comGetMarkers( m_animationPlayer, GLLib.Math_FixedPointToInt( m_x ), GLLib.Math_FixedPointToInt( m_y ) );
		
		if ( p == null )
		{
			return;
		}
		
		int x0 = p[0] - c_x;
		int y0 = p[1] - c_y;
		int x1 = m_hkX1 - c_x;
		int y1 = m_hkY1 - c_y;
	
		cGame.rpRenderLineCore( 4, x0, y0, x1, y1 );
		
		s_hkBolas.SetPos( x1, y1 );
		s_hkBolas.Render();
	}
	
	boolean playerDetectEntityHook()
	{			
		if ( s_targetEntity == null )
			return false;
		
		if ( s_targetEntity.m_type != 37 )
			return false;
				
		if ( s_targetEntity.m_iCurrentState != 6 )
			return false;
		
		if ( GLLib.Math_FixedPointToInt( m_x ) >= s_targetEntity.m_rX0 && GLLib.Math_FixedPointToInt( m_x ) <= s_targetEntity.m_rX1 )
		{
			return true;
		}
				
		return false;			
	}
	
	void playerUpdateFiringHook()
	{
		if ( s_hkState != 12 )
		{
			// This swaps between the ground and airborne throw animations mid-throw. The swap is
			// skipped while hooked (state 12) or on a rope.
			boolean fall = cGame.lvlCanEntityFall( this );
			
			if ( m_animationPlayer.GetAnim() != 123 && fall && !m_isOnRope )
			{
				unsetFlag( 1 );
				unsetFlag( 7 );
				setFlag( 0 );
				m_animationPlayer.SetAnim( 123, 1 );
				m_animationPlayer.Update( GLLib.s_game_frameDT );
				// The return state becomes 10 with animation 29, frame 0, so the player resumes
				// falling after the hook comes back.
				s_hkState = 10;
				s_hkAnim = 29;
				s_hkFrame = 0;				
			}
			else if ( m_animationPlayer.GetAnim() == 123 && !fall )
			{
				setFlag( 1 );
				unsetFlag( 0 );
				m_animationPlayer.SetAnim( 119, 1 );
				m_animationPlayer.Update( GLLib.s_game_frameDT );
				s_hkState = 0;
			}
		}
		
		int[] p = cGame.comGetMarkers( m_animationPlayer, GLLib.Math_FixedPointToInt( m_x ), GLLib.Math_FixedPointToInt( m_y ) );
		
		if ( p == null )
		{
			return;
		}
		
		int x = p[0];
		int y = p[1];
		int hookX;
		int hookY;
		int speed;
			
		if ( s_hkBoulder != -1 )
		{
			hookX = GLLib.Math_FixedPointToInt( cGame.s_rpNodes[s_hkBoulder + 4] ) + cGame.s_rpGrid[s_hkBoulderCell + 0];
			hookY = GLLib.Math_FixedPointToInt( cGame.s_rpNodes[s_hkBoulder + 5] ) + cGame.s_rpGrid[s_hkBoulderCell + 1];
			speed = HK_HOOK_SPEED;
		} 
		else if ( s_hkHook == -1 && testFlag( 18 ) )
		{
			if ( s_targetEntity == null )
			{
				unsetFlag( 18 );
				return;
			}

			int pt[] = cGame.comGetMarkers( s_targetEntity.m_animationPlayer, GLLib.Math_FixedPointToInt( s_targetEntity.m_x ), GLLib.Math_FixedPointToInt( s_targetEntity.m_y ) );

			if ( pt == null )
			{
				return;
			}

			hookX = pt[0];			
			hookY = pt[1];
			speed = HK_HOOK_SPEED;
		}
		else if ( s_hkHook == -1 )
		{
			if ( ( m_direction == 1 && s_hkState != 12 ) 
				 || ( m_direction == 0 && s_hkState == 12 ) )
			{
				hookX = x - GLLib.Math_FixedPointToInt( GLLib.Math_Cos( 32 ) * 180 );
				hookY = y - GLLib.Math_FixedPointToInt( GLLib.Math_Sin( 32 ) * 180 );
			}
			else
			{				
				hookX = x + GLLib.Math_FixedPointToInt( GLLib.Math_Cos( 32 ) * 180 );
				hookY = y - GLLib.Math_FixedPointToInt( GLLib.Math_Sin( 32 ) * 180 );			
			}
		
			speed = HK_HOOK_SPEED_WHEN_NOTHING_TO_GRAB;
		}
		else
		{			
			hookX = cGame.s_hkHooks[s_hkHook + 3];
			hookY = cGame.s_hkHooks[s_hkHook + 4];
			speed = HK_HOOK_SPEED;
		}
		
		int u = hookX - x;
		int v = hookY - y;
		int n = cGame.comFastNorm( u, v );
						
		// m_hkStep is the fraction of the line covered so far, scaled twice by the fixed-point
		// factor. For example, at 1280 px/s (8 × 160) with a 50 ms frame the bolas moves 64 px, so
		// on a 256 px line it adds a quarter of the full length.
		m_hkStep += GLLib.Math_IntToFixedPoint( speed * GLLib.s_game_frameDT / 1000 ) / n;
		
		GLLibPlayer.Tileset_GetCameraX( 3 );
		GLLibPlayer.Tileset_GetCameraY( 3 );
	
		// Below a full unit the bolas is still in flight, so only its tip position is updated.
		if ( m_hkStep < GLLib.Math_IntToFixedPoint( GLLib.Math_IntToFixedPoint( 1 ) ) )
		{
			cGame.comGetLinePoint( u, v, GLLib.Math_FixedPointToInt( m_hkStep ) );
			m_hkX1 = x + cGame.s_comPointX;
			m_hkY1 = y + cGame.s_comPointY;
			m_hkNeedToRender = true;
		} 
		else
		{
			// Clamp to exactly one full length, because the return hook counts down from this
			// value along s_hkU/s_hkV.
			m_hkStep = GLLib.Math_IntToFixedPoint( GLLib.Math_IntToFixedPoint( 1 ) );
			// Stored as player minus target, so the return hook measures back from the hand toward
			// the target.
			s_hkU = x - hookX;
			s_hkV = y - hookY;
			m_hkX1 = hookX;
			m_hkY1 = hookY;
			m_hkNeedToRender = true;

			s_hkBolas.Update( GLLib.s_game_frameDT );
			
			if ( s_hkBoulder != -1 )
			{
				s_hkBolas.SetAnim( 1, -1 );
				
				if ( !m_animationPlayer.IsAnimOver() )
				{
					return;
				}
							
				switchState( 45 );
			}
			else if ( s_hkHook == -1 && testFlag( 18 ) ) 
			{			
				unsetFlag( 18 );
				switchState( 39 );
			}
			else if ( s_hkHook == -1 )
			{		
				if ( !m_animationPlayer.IsAnimOver() )
				{
					return;
				}
			
				switchState( 21 );
			}
			else 
			{
				int i = cGame.createEmitter( cGame.s_hkHooks[s_hkHook + 3], cGame.s_hkHooks[s_hkHook + 4] );
				
				cGame.setEmitterAsset( i, 14, 18 );
				cGame.setEmitterAsset( i, 7, 10 );
				cGame.setEmitterAsset( i, 18, 8 );
				cGame.setEmitterAsset( i, 19, 10 );
				cGame.setEmitterAsset( i, 11, 256 );
				cGame.setEmitterAsset( i, 12, 60 );
				cGame.setEmitterAsset( i, 13, 2 );
				cGame.setEmitterAsset( i, 15, 500 );
				cGame.setEmitterAsset( i, 16, 16777215 );
				cGame.setEmitterAsset( i, 17, 177359 );
				cGame.setEmitterAsset( i, 4, 4 );
				cGame.setEmitterAsset( i, 5, 1 );

				cGame.startEmitter( i );
				unsetFlag( 7 );
				unsetFlag( 1 );
				unsetFlag( 9 );
				unsetFlag( 11 );
				s_hkBolas.SetAnim( 1, -1 );
				
				if ( !m_animationPlayer.IsAnimOver() )
				{
					return;
				}
					
				// When the player is closer than the hook's field 5 and did not come from state 7,
				// no rope is built and this check repeats every update.
				if ( n < cGame.s_hkHooks[s_hkHook + 5] && m_iLastState != 7 )					
				{
					return;					
				}
				
				// t puts the nodes 1/7 of the way apart along the line, starting at the hook. The
				// last node, ld, is placed exactly on the player's hand below.
				int i0 = cGame.rpCreateRope( 4, hookX, hookY, 7, n / 6 );				
				int offset = 0;				
				int j = cGame.s_rpRopes[i0 + 0];
				short s0 = cGame.s_rpGrid[j + 0];
				short s1 = cGame.s_rpGrid[j + 1];
				int cn = cGame.s_rpRopes[i0 + 10];
				short ld = cGame.s_rpRopes[i0 + 11];

				int t = GLLib.Math_IntToFixedPoint( 1 ) / 7;
				
				u = x - hookX;
				v = y - hookY;

				// lay the rope nodes along the line from the hook to the player
				while ( cn != ld )
				{
					cGame.comGetLinePoint( u, v, offset );
					offset += t;
					// Node coordinates are fixed-point and relative to the rope's grid cell origin
					// (s0, s1). Fields 4/5 and 6/7 get the same value.
					int px = GLLib.Math_IntToFixedPoint( hookX + cGame.s_comPointX - s0 );
					int py = GLLib.Math_IntToFixedPoint( hookY + cGame.s_comPointY - s1 );
					cGame.s_rpNodes[cn + 6] = px;
					cGame.s_rpNodes[cn + 7] = py;
					cGame.s_rpNodes[cn + 4] = px;
					cGame.s_rpNodes[cn + 5] = py;
					cn = cGame.s_rpNodes[cn + 2];
				}

				int px = GLLib.Math_IntToFixedPoint( x - s0 );
				int py = GLLib.Math_IntToFixedPoint( y - s1 );
				cGame.s_rpNodes[cn + 6] = px;
				cGame.s_rpNodes[cn + 7] = py;
				cGame.s_rpNodes[cn + 4] = px;
				cGame.s_rpNodes[cn + 5] = py;

				// An old rope node must be deleted before the player attaches to node ld of the
				// new rope.
				if ( m_isOnRope )
				{
					m_isOnRope = false;
					cGame.rpDeleteNode( m_rpNode );
				}

				m_rpNode = cGame.rpCreateNode( i0, ld, cGame.s_rpNodes[ld + 4], cGame.s_rpNodes[ld + 5], 2 );
				switchState( 19 );
			}
			
			// All arrival branches end here. The early returns above keep the state until the
			// throw animation finishes.
			player_goToNextState();
			
			enterNextState( this );		
		}
	}
	
	boolean hkHandleHookThrow()
	{		
		// No throw from state 47, and none unless weapon 0 is selected.
		if ( m_iLastState == 47 )
		{
			return false;
		}
			
		if ( s_weapon != 0 )
		{
			return false;
		}
					
		if ( !GLLib.WasKeyPressed( 5 ) && !GLLib.WasKeyPressed( 11 ) )
		{
			return false;
		}

		// Keep the state to return to after the hook action. The current state 13 is folded into
		// 12, while s_hkState keeps 13.
		s_hkState = m_iCurrentState;

		if ( m_iCurrentState == 13 )
		{
			m_iCurrentState = 12;
		}
		
		switchState( 20 );
		
		return true;
	}

	public void player_handleMessage_PLAYER_RETURN_HOOK( int msg )
	{
		// update
		if ( msg == 1 )
		{
			if ( m_isOnRope )
			{
				rpUpdatePositionFromRope();
				cGame.s_rpNodes[m_rpNode + 9] += JUMP_GRAVITY >> 3;
			}
			
			if ( s_playerFallHeight > 0 ) {
                cGame.setCameraSnapMode(1, 2);
            }

            playerUpdateReturnHook();
        }

		// render
		if ( msg == 2 )
		{
			playerRenderFiringHook();
		}

		// exit
		if ( msg == 3 )
		{
			m_speed = RUN_SPEED;
			
			m_hkNeedToRender = false;
			s_hkHook = -1;
		}
	}

	void playerUpdateReturnHook()
	{
		//Only verify if the player was not hooked
		if ( s_hkState != 12 )
		{
			boolean fall = cGame.lvlCanEntityFall( this );
			
			if ( m_animationPlayer.GetAnim() != 124 && fall && s_hkState != 7 && !m_isOnRope )
			{
				unsetFlag( 1 );
				unsetFlag( 7 );
				setFlag( 0 );
				m_animationPlayer.SetAnim( 124, 1 );
				m_animationPlayer.Update( GLLib.s_game_frameDT );
				s_hkState = 10;
				s_hkAnim = 29;
				s_hkFrame = 0;
			}
			else if ( m_animationPlayer.GetAnim() == 124 && !fall )
			{
				setFlag( 1 );
				unsetFlag( 0 );
				m_animationPlayer.SetAnim( 120, 1 );
				m_animationPlayer.Update( GLLib.s_game_frameDT );
				s_hkState = 0;
			}
		}

		if ( s_hkBolas.GetAnim() != 0 )
		{		
			if ( GLLib.Math_FixedPointToInt( m_x ) > cGame.s_hkHooks[s_hkHook + 3] )
			{
				s_hkBolas.SetTransform( 2 );
			}
			else
			{
				s_hkBolas.SetTransform( 0 );
			}
			
			s_hkBolas.SetAnim( 0, -1 );
		}
		
		if ( m_animationPlayer.GetAnim() != 120
			 && m_animationPlayer.GetAnim() != 124 
			 && m_animationPlayer.GetAnim() != 122 )
		{
			int anim = 120;
			
			if ( s_hkState == 7 || s_hkState == 9 || s_hkState == 10 )
			{
				anim = 124;
			}
			else if ( s_hkState == 12 || s_hkState == 13 )
			{
				anim = 122;
			}
		
			m_animationPlayer.SetAnim( anim, 1 );
		}
	
		int n = cGame.comFastNorm( s_hkU, s_hkV );
		// The step shrinks at the return speed over the length of the saved player-to-target
		// vector.
		m_hkStep -= GLLib.Math_IntToFixedPoint( HK_HOOK_RETURN_SPEED * GLLib.s_game_frameDT / 1000 ) / n;
		
		// Below 1 the bolas is fully retracted.
		if ( m_hkStep < 1 ) 
		{	
			// The saved pose is restored only when nothing was hooked and the throw began in
			// states 7, 9 or 10.
			if ( s_hkHook == -1 
				 && ( s_hkState == 7 || s_hkState == 9 || s_hkState == 10 ) )
			{
				m_animationPlayer.SetAnim( s_hkAnim, 1 );
				m_animationPlayer.SetFrame( s_hkFrame );
			}
		
			s_hkHook = -1;
			
			// After state 19 the move to the next state happens elsewhere, so no switch is made
			// here.
			if ( m_iLastState != 19 )
			{
				switchState( s_hkState );
				player_goToNextState();
				enterNextState( this );
			}
			
			return;
		} 
		else
		{
			cGame.comGetLinePoint( s_hkU, s_hkV, GLLib.Math_FixedPointToInt( m_hkStep ) );
			
			int[] p = cGame.comGetMarkers( m_animationPlayer, GLLib.Math_FixedPointToInt( m_x ), GLLib.Math_FixedPointToInt( m_y ) );
			
			if ( p == null )
			{
				return;
			}
					
			m_hkX1 = p[0] - cGame.s_comPointX;
			m_hkY1 = p[1] - cGame.s_comPointY;
			m_hkNeedToRender = true;
			s_hkBolas.Update( GLLib.s_game_frameDT );
		}
	}

	public static int s_wallClimbCounter = 0;

	public static boolean s_PlayerJumpFight = false;
	
	public void player_handleMessage_PLAYER_JUMP(int msg)
	{
		// enter
		if ( msg == 0 )
		{
			// Entering with next state 41 skips all jump setup.
			if ( m_iNextState == 41 )
			{
				return;
			}

			if ( m_iLastState != 19 )
			{
				cGame.startSound( 1, 14, false, 0 );
			}
			cGame.s_rpPlayerJumpX = cGame.s_game_player.m_x;
			if ( m_iLastState == 41 )
			{
				cGame.setCameraSnapMode( -1, 0 );
			}
			else if ( m_iLastState == 0 || m_iLastState == 5 || m_iLastState == 21 )
			{
				cGame.setCameraParam( 0, 0, 2, 0 );
			}
			else
			{
				if ( cEntity.s_rpTrampolineState > 1 )
				{
					cGame.startSound( 1, 0, false, 0 );
					cGame.setCameraParam( 4, 0, 1, 2 );
				}
				else
				{
					//If is over a platform
					if ( cGame.s_mpPlatform != -1 )
					{
						cGame.setCameraParam( 4, 0, 2, 0 );
					}
					else
					{				
						cGame.setCameraParam( 4, 0, 2, 2 );
					}
				}			
			}
			
			unsetFlag( 9 );
			unsetFlag( 1 );
			setFlag( 0 );		
			
			// After state 21 with no hook grabbed, only the animation changes; velocity, fall
			// height and facing are kept.
			if ( s_hkHook == -1 && m_iLastState == 21 )
			{
				m_animationPlayer.SetAnim( 11, 1 );
				return;
			}

			// wall climb to idle time
			s_wallClimbCounter = 750;
			
			s_playerFallHeight = 0;
			
			// Direction 0 faces positive x. The facing is flipped to match the sign of the
			// horizontal velocity.
			if ( ( m_direction == 0 && m_vx < 0 ) 
				 || ( m_direction == 1 && m_vx > 0 ) )
			{
				m_direction ^= 1;			
			}
			
			if ( m_animationPlayer.GetAnim() == 32 || m_animationPlayer.GetAnim() == 133 )
			{
				setFlag( 7 );
			}
			else if ( m_direction == 1 )
			{	
				m_animationPlayer.SetTransform( 2 );
			}
			else
			{
				m_animationPlayer.SetTransform( 0 );
			}

			if ( m_animationPlayer.GetAnim() == 32 || m_animationPlayer.GetAnim() == 133 || m_animationPlayer.GetAnim() == 15 )
			{
				// keep the current animation
			}
			else if ( m_iLastState == 18 )
			{
				m_animationPlayer.SetAnim( 10, 1 );
					
				// Holding the key recorded during the slide gives the full jump impulse, otherwise
				// half of it.
				if ( s_playerkeyPressed != -1 && GLLib.IsKeyDown( s_playerkeyPressed ) )
				{
					m_vy = JUMP_STATIC_IMPULSION_VY;
				}
				else
				{
					m_vy = SLIDE_SMALL_IMPULSION_VY;
				}
					
				s_playerkeyPressed = -1;
			}
			else
			{
				setFlag( 7 );
				
				if ( m_vx == 0 )
				{			
					m_animationPlayer.SetAnim( 9, 1 );
				}
				else
				{
					m_animationPlayer.SetAnim( 14, 1 );
				}
			}

			if ( cEntity.s_rpTrampolineState > 1 )
				m_animationPlayer.SetFrame( m_animationPlayer.GetSprite().GetAFrames( m_animationPlayer.GetAnim() - 1 ) );

			s_PlayerJumpFight = false;
		}

		// update
		if ( msg == 1 )
		{
			player_update_jump();
		}
		
		// render
		if ( msg == 2 && m_vy < JUMP_STATIC_IMPULSION_ONLY_VY )
		{
			playerRenderTrail();
		}

		// exit
		if ( msg == 3 )
		{
			unsetFlag( 7 );
			m_speed = RUN_SPEED;
						
			s_PlayerJumpFight = false;
		}
	}

}
