class cEntity {

	// *************************************************************************************************************************
	//		Attributes
	// *************************************************************************************************************************

	int m_type;
	int m_direction;	
	int m_x, m_y;
	boolean m_isOnRope;
	int m_rpNode;
	int m_rX0, m_rY0, m_rX1, m_rY1;
	int[] m_data;
	int m_vx, m_vy;
	int m_speed;
	/**
	 * Static, so it is shared by all entities.
	 */
	static boolean m_isDamaged;

	public static final int RUN_SPEED = GLLib.Math_IntToFixedPoint(160);
	public static final int JUMP_GRAVITY = GLLib.Math_IntToFixedPoint(750);
	public static final int DASH_SPEED = GLLib.Math_IntToFixedPoint(290);
	
	public static final int COMBO_SPEED = GLLib.Math_IntToFixedPoint(90);//Speed during attack
	/**
	 * Scratch rect filled by combatGetDamageZone and read right after the call.
	 */
	static int[] s_rect = new int[4];
	
	public static final int	DISTANCE_AREA_MELEE = GLLib.Math_IntToFixedPoint( 110 );

	// *************************************************************************************************************************
	//		Animation
	// *************************************************************************************************************************
	ASprite m_sprite;	
	GLLibPlayer m_animationPlayer = null;


	static cEntity[] s_entities; 
	static short[] s_grid;
		
	// *************************************************************************************************************************
	//		Combat
	// *************************************************************************************************************************
	public static int	   s_weapon;
	public static int s_weapon_stored;

	public static cEntity s_targetEntity;	//Current entity targeted by the player's detection (for combat)
	
/*********************************************************************************************
	PLAYER_MELEE_HIT
*********************************************************************************************/
	//Perform a melee attack
	public void playerUpdateAttack()
	{
		// Stop the player when trying to attack
		if( (  m_animationPlayer.GetFrame()+1 ) < m_animationPlayer.GetNbFrame() )
		{
			combatGetDamageZone( this, m_animationPlayer.GetFrame()+1, m_animationPlayer.GetAnim() ); 
			// Lunge forward only when the next frame has a damage zone of nonzero width or height.
			if( s_rect[2] > 0 || s_rect[3] > 0 )
			{
				// Start blocking camera
				cGame.setCameraParam( 0, 0, 2, 1 );
				
				m_speed = COMBO_SPEED;
				m_vx = 1;
			}
		}
		else
		{
			// Stop blocking camera
			cGame.setCameraParam( 0, 0, 0, 1 );
			m_speed = 0;
		}
		
		//Check collisions with walls
		if( cGame.lvlHitCollisionTileInVLine( this ) )
		{
			m_speed = 0;
			m_vx = 0;
		}
		
		//Go idle when animation is over
		if( m_animationPlayer.IsAnimOver() )
			switchState( 0 );
	}

/*******************************************************************************************************************************
		Curren Attacks Combos
	 *******************************************************************************************************************************/
	//5 attack animations per melee weapon, starting with weapon 3
	public static byte[] COMBOS =           { 73                  , 74              , 75              , (byte)-1,			   (byte)-1,
			76	, 77, 78, 79, 85
	};

	public static int s_comboCounter;
	public static boolean s_comboContinue;

	/***********************************************************************************************
		MESSAGE HANDLING
	 ***********************************************************************************************/
	public void player_handleMessage_PLAYER_HIT(int message)
	{
		if ( message == 0 )
		{
			s_comboCounter = 0;
			m_isDamaged = false;

			// Start blocking camera
			cGame.setCameraParam( 0, 0, 2, 1 );

			///Put speed to zero
			entityResetSpeed();

			if(s_weapon == 0)
				switchState( 0 );
			else
			{
				// Row index is (s_weapon-3)*5 plus the hit number, so s_weapon must be 3 or 4 to
				// land inside the 10-entry table. For example, weapon 4 on hit 2 reads index 7,
				// animation 78.
				m_animationPlayer.SetAnim( COMBOS[ ((s_weapon-3)*5) + s_comboCounter], 1 );
				s_comboContinue = false;
				setFlag(1);
				cGame.startSound( 1, 10, false, 0 );	
			}
		}
		if ( message == 1 )
		{
			//Player has no weapon
			if(s_weapon == 0)
				switchState( 0 );
			else
			{
				//Start attack of correct type
				if( m_animationPlayer.GetAnim() == 0 + s_weapon 
					|| m_animationPlayer.GetAnim() == 192	)
					m_animationPlayer.SetAnim( COMBOS[ ((s_weapon-3)*5) + s_comboCounter], 1 );
				//Cool, call our update
				playerUpdateHit();
			}
		}
		if ( message == 3 )
		{
			m_speed = RUN_SPEED;
			m_vx = 1;

			s_comboCounter = 0;
			m_isDamaged = false;
		}
	}

	//Update the current attack of the combo
	public void playerUpdateHit()
	{
		//Move forward during the first attack of the combo
		if( s_comboCounter == 0 )
		{
			if( (  m_animationPlayer.GetFrame()+1 ) < m_animationPlayer.GetNbFrame() )
			{
				combatGetDamageZone( this, m_animationPlayer.GetFrame()+1, m_animationPlayer.GetAnim() );
				if( s_rect[2] > 0 || s_rect[3] > 0 )
				{
					m_speed = COMBO_SPEED;
					m_vx = 1;
					// No forward motion when flag 14 is set or s_mpPlatform is not -1.
					if( testFlag( 14 ) || cGame.s_mpPlatform != -1 )
						m_vx = 0;

					// Start blocking camera
					cGame.setCameraParam( 0, 0, 2, 1 );
				}
			}
			else
			{
				// Stop blocking camera
				cGame.setCameraParam( 0, 0, 0, 1 );
				m_speed = 0;
			}
		}

		//Check collisions with walls
		if( cGame.lvlHitCollisionTileInVLine( this ) )
		{
			m_speed = 0;
			m_vx = 0;
		}

		//Queue the next attack once half of the animation is played
		if( m_animationPlayer.GetFrame() >= m_animationPlayer.GetNbFrame() / 2
			&& ( GLLib.WasKeyPressed( 11 ) || GLLib.WasKeyPressed( 5 ) )
			&& ( s_comboCounter <= 1
				|| s_comboCounter == 2 && cGame.abGetLevel( 3 ) > 0
				|| s_comboCounter == 3 && cGame.abGetLevel( 3 ) > 1 ) )
			s_comboContinue = true;

		if( testFlag( 22 ) )
		{
		}

		if( m_animationPlayer.IsAnimOver() )
		{
			if( s_comboContinue )
			{
				m_speed = 0;
				s_comboCounter++;
				// Five slots per weapon; going past slot 4 would read the next weapon's row, so
				// the combo ends here.
				if( s_comboCounter >= 5 )
				{
					switchState( 0 );
					return;
				}

				// A byte of -1 widens to int -1, so the compare matches the unused slots. Weapon 3
				// has -1 at slots 3 and 4, so its combo ends after the third hit.
				int nextAnim = COMBOS[ ((s_weapon-3)*5) + s_comboCounter ];
				if( nextAnim != -1 )
					m_animationPlayer.SetAnim( nextAnim, 1 );
				else
					switchState( 0 );
			}
			else
				switchState( 0 );

			// Both are cleared so the next attack starts with no queued input and no damage flag.
			s_comboContinue = false;
			m_isDamaged = false;
		}
	}

	/*********************************************************************************************
		PLAYER SPECIAL HIT
	 *********************************************************************************************/
	//Handle message for SPECIAL
	public void player_handleMessage_PLAYER_SPECIAL_HIT(int message)
	{
		if ( message == 0 )
		{
			m_animationPlayer.SetAnim( 82 + s_weapon, 1 );		
			s_comboCounter = 3;
		}
		if ( message == 1 )
		{
			playerUpdateSpecialHit();
		}
	}

	//Perform a special attack
	public void playerUpdateSpecialHit()
	{
		if(  m_animationPlayer.IsAnimOver() )
			switchState( 0 );
	}

	/*********************************************************************************************
		PLAYER POWER HIT
	*********************************************************************************************/
	//Handle message for POWER HIT
	public void player_handleMessage_PLAYER_POWER_HIT(int message)
	{
		if ( message == 0 )
		{
			m_animationPlayer.SetAnim( 176, 1 );	

			int level = cGame.abGetLevel( 1 );
			int dy = 4;

			// Level 1 maps to state 2, level 2 to state 3, and any other level, including 0, to
			// state 4. That state is sent to every affected entity.
			if( level == 1 )			
				dy=2;
			else if( level == 2 )
				dy=3;		
			else
				dy=4;				


			int nx = GLLib.Math_FixedPointToInt( m_x );
			int ny = GLLib.Math_FixedPointToInt( m_y );

			///Get all entity found in the surrounding area
			int nbent = cGame.spGetEntities( s_grid, nx, ny, nx, ny, s_entities );
			cEntity e;

			for( int k = 0; k < nbent; k++ )
			{
				e = cGame.s_spEntities[ k ];

				//Only affect entities of the matching types that are on the current screen
				if( ( e.m_type == 9 || e.m_type == 26 || e.m_type == 90 ) && cGame.comIsOnScreen( e.m_rX0, e.m_rY0, e.m_rX1, e.m_rY1 ))
				{
					e.switchState( dy );
				}
			}

			// Restart the charge from zero at the moment of the power hit.
			s_playerPowerTime = GLLib.s_game_totalExecutionTime;
			s_playerPower = 0;

		}

		if ( message == 1 )
		{
			playerUpdatePowerHit();
		}
	}



	//Perform a power attack
	public void playerUpdatePowerHit()
	{
		if(  !m_animationPlayer.IsAnimOver() )
			return;

		int em = cGame.createEmitter( m_rX0 + ((m_rX1 - m_rX0)/2), m_rY0 + ((m_rY1 - m_rY0)/2)  );

		//Configure the particle emitter at the player's center
		cGame.setEmitterAsset( em, 14, 18 );
		cGame.setEmitterAsset( em, 7, 24 );
		cGame.setEmitterAsset( em, 18, 16 );
		cGame.setEmitterAsset( em, 19, 24 );
		cGame.setEmitterAsset( em, 11, 256 );
		cGame.setEmitterAsset( em, 12, 80 );
		cGame.setEmitterAsset( em, 13, 6 );
		cGame.setEmitterAsset( em, 15, 800 );
		cGame.setEmitterAsset( em, 16, 16777215 );
		cGame.setEmitterAsset( em, 17, 177359 );
		cGame.setEmitterAsset( em, 4, 8 );
		cGame.setEmitterAsset( em, 5, 1 );
		cGame.startEmitter( em );

		switchState( 0 );
	}

	
	/*********************************************************************************************
	POWER MANAGEMENT 
	*********************************************************************************************/
	static int s_playerPowerTime;
	static int s_playerPower;

	public static void updatePlayerPower()
	{
		if( s_playerPower == 100 )
			return;		
		
		// Charge grows linearly to 100 over 3000 units of total execution time. For example, 1500
		// elapsed gives 50. Once it hits 100 the early return freezes it until the power hit
		// resets the timer.
		s_playerPower = ((GLLib.s_game_totalExecutionTime-s_playerPowerTime)*100)/3000;
		if( s_playerPower > 100 )
			s_playerPower = 100;
		
		if( s_playerPower == 100 )
		{
		
		}
	}

/*********************************************************************************************
	PLAYER DASH HIT AI
*********************************************************************************************/
	public void player_handleMessage_PLAYER_DASH_HIT(int message)
	{
		if ( message == 0 )
		{
			m_animationPlayer.SetAnim( 65  +  s_weapon, 1 );			
			s_comboCounter = 1;
		}

		if ( message == 1 )
			playerUpdateDashHit();
	}

	//Perform a dash attack
	public void playerUpdateDashHit()
	{
		if(  m_animationPlayer.IsAnimOver() )
			switchState( 0 );
	}


	
/*********************************************************************************************
	PLAYER_THROW
*********************************************************************************************/
	//Bullet speeds
	public static final int[] ARROW_SPEED	= { 480, 600, 800,		 //Speeds
										1200 };

	public static int s_shotPrecision;


	public static int s_playerTargetPosX;
	public static int s_playerTargetPosY;

	public static int s_TargetScreen_X;
	public static int s_TargetScreen_Y;

	public void player_handleMessage_PLAYER_THROW(int message)
	{
		//Set a specified frame as a bow shot
		if ( message == 0 )
		{
			if( s_weapon == 0 )
			{
				//Normal Mode
				if( cGame.s_ActiveMG == false )
					s_weapon = 1;
				else
					s_weapon = 2;
			}

			//If MG and enemy exists and nearby, pick the aiming animation
			if( s_weapon == 2 && s_targetEntity != null && s_targetEntity.m_type == 26 )
			{
				if( ( ( m_direction == 0 && s_targetEntity.m_x > m_x && s_targetEntity.m_x < m_x + PLAYER.PLAYER_MG_SHOOT_DISTANT ) || ( m_direction == 1 && s_targetEntity.m_x < m_x && s_targetEntity.m_x > m_x - PLAYER.PLAYER_MG_SHOOT_DISTANT )  ) )
				{
					// Go on if the target is not in state 0, or is in state 0 but did not come
					// from state 4.
					if( s_targetEntity.m_iCurrentState != 0 || (s_targetEntity.m_iCurrentState == 0 && s_targetEntity.m_iLastState != 4 )  )
					{
						if(  s_targetEntity.m_rY0 < m_rY1 && s_targetEntity.m_rY1 > m_rY0 && s_targetEntity.m_iCurrentState != 4 )
						{
							// Use the next animation when the target's rect overlaps the player's
							// vertically.
							m_animationPlayer.SetAnim( 57 + s_weapon + 1, 1 );
						}
						else
							m_animationPlayer.SetAnim( 57 + s_weapon, 1 );
					}
					else
						m_animationPlayer.SetAnim( 57 + s_weapon, 1 );
				}
				else
					m_animationPlayer.SetAnim( 57 + s_weapon, 1 );

			}
			else
				m_animationPlayer.SetAnim( 57 + s_weapon, 1 );
			// Absolute detection distance: 3 gives precision 2, 2 gives 1, anything else 0.
			int t = combatDetectionDistance( s_targetEntity ) < 0?-combatDetectionDistance( s_targetEntity ):combatDetectionDistance( s_targetEntity ) ;
			if(  t == 3 )
				s_shotPrecision = 2;
			else if( t == 2 )
				s_shotPrecision = 1;
			else
				s_shotPrecision = 0;

			m_vx = 0;
			m_vy = 0;
			
			setFlag( 1 );
			
			if( s_weapon != 2 && s_targetEntity != null )
			{
				// The target's rect is in pixels, so its center is converted to fixed point to
				// match m_x and m_y.
				int targetX = GLLib.Math_IntToFixedPoint( s_targetEntity.m_rX0 + ( ( s_targetEntity.m_rX1 - s_targetEntity.m_rX0 ) / 2 ) );
				int	targetY = GLLib.Math_IntToFixedPoint( s_targetEntity.m_rY0 + ( ( s_targetEntity.m_rY1 - s_targetEntity.m_rY0 ) / 2 ) );
				
				setFreeTargetingAnim( targetX, targetY );
				// Step to the animation right after the one left by setFreeTargetingAnim.
				m_animationPlayer.SetAnim( m_animationPlayer.GetAnim() + 1, 1 );
			}
			
		}

		//Always check hit for this attack
		if ( message == 1 )
		{
			// With weapon 2 the only valid throw animations are 59 and 60; anything else is forced
			// back to 59.
			if( s_weapon == 2 && ( m_animationPlayer.GetAnim() != 57 + s_weapon && m_animationPlayer.GetAnim() != 57 + s_weapon + 1 ) )
				m_animationPlayer.SetAnim( 57 + s_weapon, 1 );
			playerUpdateThrow();
		}
	}

	public int playerThrowArrow(int angle_, int bulletAnim_)
	{
		//Adjust animation to match direction of the bullet
			//Angle ranges according to direction
			if( angle_ <= 248 && angle_ >= 190 )
			{
				bulletAnim_ = 94;
				if( angle_ <= 234 && angle_ >= 190 )
				{
					bulletAnim_ = 96;
					if( angle_ <= 224 && angle_ >= 190 )
						bulletAnim_ = 96;
				}
			}
			else if( angle_ >= 138 && angle_ <= 180 )
			{
				bulletAnim_ = 94;
				if( angle_ >= 148 && angle_ <= 180 ) 
					bulletAnim_ = 96;
			}
			else if( angle_ <= 64 && angle_ >= 10 )
			{
				bulletAnim_ = 215;
				if( angle_ <= 28 )
					bulletAnim_ = 215;
				if( angle_ <= 20 )
					bulletAnim_ = 213;
			}
			else if( angle_ <= 118 && angle_ >= 64 )
			{
				bulletAnim_ = 213;
				if( angle_ <= 108 && angle_ >= 64 )
					bulletAnim_ = 215;
			}

			return bulletAnim_;
	}
			
	//Perform a bow throw
	public void playerUpdateThrow()
	{
		/****************************************************************************************
		NORMAL
		****************************************************************************************/
		if( m_isOnRope )
		{
			// Position before the rope update, needed by the breakable-rope check.
			int prev_y = m_y;
		
			///UPDATE ROPE MOVEMENT
			rpUpdatePositionFromRope();

			//Make it droppy
			cGame.s_rpNodes[ m_rpNode + 9 ] += JUMP_GRAVITY/8;

			///HANDLE BREAKABLE ROPES
			rpHandleBreakableRope( prev_y );
		}
		
		//If no target, assume player is shooting at a small distance

		int targetX;
		int targetY;
		
		
		int type = combatDetectionOfEntities();
		
		/* 
		   With MG or sabre, fire ahead if no target exists,
		   no entity is detected or the target is a dead sarkoban
			
		   Otherwise focus on the target
		*/
		
		if( (cGame.s_ActiveMG == true || s_weapon == 1) && (s_targetEntity == null || ( type == 0 ) || ( s_targetEntity.s_isDead && s_targetEntity.m_type == 26 ))  )
		{
			//construct a target
			if( m_direction == 0 )
				targetX = m_x + ((( GLLib.Math_IntToFixedPoint( GLLibPlayer.Tileset_GetCameraX( 3 ) + GLLib.GetScreenWidth() ) ) - m_x )/2);
			else
				targetX = m_x - ((m_x - ( GLLib.Math_IntToFixedPoint( GLLibPlayer.Tileset_GetCameraX( 3 ) ) ))/2);

			// 48 pixels above the player's position.
			targetY = m_y - GLLib.Math_IntToFixedPoint( 16 ) - GLLib.Math_IntToFixedPoint( 32 );
		}
		else
		{
			///TURN FASTER IF NEEDED TO SHOOT PROPERLY
			targetX = GLLib.Math_IntToFixedPoint(s_targetEntity.m_rX0 + ((s_targetEntity.m_rX1 - s_targetEntity.m_rX0)/2));
			targetY = GLLib.Math_IntToFixedPoint(s_targetEntity.m_rY0 + ((s_targetEntity.m_rY1 - s_targetEntity.m_rY0)/2));
			
			// Turn around when the target is behind, so the shot leaves in the facing direction.
			if( targetX > m_x && m_direction == 1 )
				entityTurn();
			else if( targetX < m_x && m_direction == 0 )
				entityTurn();
		}
		
		if( cGame.s_ActiveMG )
		{
			if( s_targetEntity != null && s_targetEntity.m_type == 26 )
			{
				s_playerTargetPosX = s_targetEntity.m_x;
				s_playerTargetPosY = GLLib.Math_IntToFixedPoint( ( s_targetEntity.m_rY0 + s_targetEntity.m_rY1 ) / 2 );
			}
			playerFireMGBullet( targetX, targetY );
		}
		else
		{
			playerFireArrow( targetX, targetY );
		}
		
		///GO BACK TO NONE STATE
		if(  m_animationPlayer.IsAnimOver() )
			switchState( 0 );
	}

/*********************************************************************************************
	PLAYER_DASH
*********************************************************************************************/
	public void player_handleMessage_PLAYER_DASH(int message)
	{
		if ( message == 0 )
		{
			cGame.setCameraParam( 0, 0, 2, 1 );
			m_animationPlayer.SetAnim( 62 + s_weapon, 1 );
			unsetFlag(7);
			cGame.startSound( 1, 14, false, 0 );	

			//Maximum dash time
			m_data[0] = 250;
		}

		if ( message == 1 )
			playerUpdateDash();
	}

	public void playerUpdateDash()
	{
		m_speed = DASH_SPEED;
		

		if( m_animationPlayer.GetFrame() == m_animationPlayer.GetNbFrame()-1 )
		{
			// Only checked on the last frame of the dash animation; s_targetEntity is dereferenced
			// here, so it must be set.
			int td = cGame.comFastNorm( ( m_x - s_targetEntity.m_x ), ( m_y - s_targetEntity.m_y ) );
		
			//Not facing target
			boolean facing = false;
			
			entitySetTransform();
					
			entitySetSpeed();

			// Direction 0 aims toward larger x, so this is true when the target is level with or
			// behind the player.
			if(m_direction == 0)
				facing = ( s_targetEntity.m_x <= m_x );
			else
				facing = ( s_targetEntity.m_x >= m_x );
				
			boolean stopped = (s_targetEntity.testFlag(3)||s_targetEntity.testFlag(2));
			// Counts down from the 250 set on entry; below zero the dash ends.
			m_data[0] -= GLLib.s_game_frameDT;
			
			//Stop when close enough, blocked, past the target or out of time
			if( ( td <= ( DISTANCE_AREA_MELEE * 2 ) / 3 ) || stopped || facing || m_data[0] < 0 )
			{
				//Cancel Move
				m_vx = 0;
				m_vy = 0;
	
				switchState( 26 );				
			}
		}	
	}
	
/*********************************************************************************************
	PLAYER_DASH_STOP
*********************************************************************************************/
	public void player_handleMessage_PLAYER_DASH_STOP(int message)
	{
		if ( message == 0 )
		{
			m_animationPlayer.SetAnim( 69 + s_weapon, 1 );
			m_vx = 0;
			m_vy = 0;
		}

		if ( message == 1 )
			playerUpdateDashStop();
	}

	public void playerUpdateDashStop()
	{
		if( m_animationPlayer.IsAnimOver() )
			switchState( 0 );
	}
	
/*********************************************************************************************
	PLAYER_FREE_TARGETING
*********************************************************************************************/
	
	public static final int FREE_TARGET_SPEED = GLLib.Math_IntToFixedPoint( 10 );
	
	public void player_handleMessage_PLAYER_FREE_TARGETING(int message)
	{
		//Free Targeting
		if ( message == 0 )
		{
			// The current weapon is stored and replaced by weapon 1 while targeting; message 3
			// restores it.
			s_weapon_stored = s_weapon;
			s_weapon = 1;

			int distance;
			if( m_direction == 0 )
			{
				s_TargetScreen_X = ((( GLLib.Math_IntToFixedPoint( GLLibPlayer.Tileset_GetCameraX( 3 ) + GLLib.GetScreenWidth() ) ) - m_x )/2);
				distance = s_TargetScreen_X;
			}
			else
			{
				s_TargetScreen_X = -((m_x - ( GLLib.Math_IntToFixedPoint( GLLibPlayer.Tileset_GetCameraX( 3 ) ) ))/2);
				distance = -s_TargetScreen_X;
			}

			// Keep the aim point at least 50 px ahead of the player.
			if( distance < GLLib.Math_IntToFixedPoint( 50 ) )
				s_TargetScreen_X = (m_direction == 0)?GLLib.Math_IntToFixedPoint( 50 ):-GLLib.Math_IntToFixedPoint( 50 );
			
			// Two thirds of the player's height above. For example, a 48 px tall rect gives -32
			// px.
			s_TargetScreen_Y = (-GLLib.Math_IntToFixedPoint( m_rY1 - m_rY0 ) * 2 ) / 3;
			
			m_vx = 0;
			m_vy = 0;
			
			setFlag( 1 );
			
			m_animationPlayer.SetAnim( 108, -1 );

			cGame.startSound( 1, 6, false, 0 );
		}

		if ( message == 1 )
		{
			playerUpdateFreeTargeting();
		}

		if ( message == 2 )
			playerPaintFreeTargeting();
	
		if ( message == 3 )
		{
			s_weapon = s_weapon_stored;
		}
	}

	public void playerPaintFreeTargeting()
	{
		if( m_animationPlayer.GetAnim() >= 108 &&  m_animationPlayer.GetAnim() <= 117 )
		{
			int camX = GLLibPlayer.Tileset_GetCameraX( 3 );
			int camY = GLLibPlayer.Tileset_GetCameraY( 3 );
			
			// Alternates red and white every 5 frames.
			if( GLLib.s_game_currentFrameNB % 10 < 5 )
				GLLib.SetColor( 0xFF0000 );
			else
				GLLib.SetColor( 0xFFFFFF );

			 // 16 px circle centered on the aim point, crossed by two 24 px lines.
			 GLLib.DrawArc( GLLib.Math_FixedPointToInt( s_playerTargetPosX ) - camX - 8, GLLib.Math_FixedPointToInt( s_playerTargetPosY ) - camY - 8, 16, 16, 0, 360 );

			 GLLib.DrawLine( GLLib.Math_FixedPointToInt( s_playerTargetPosX ) - camX - 12, GLLib.Math_FixedPointToInt( s_playerTargetPosY ) - camY, GLLib.Math_FixedPointToInt( s_playerTargetPosX ) - camX + 12, GLLib.Math_FixedPointToInt( s_playerTargetPosY ) - camY );
			 GLLib.DrawLine( GLLib.Math_FixedPointToInt( s_playerTargetPosX ) - camX, GLLib.Math_FixedPointToInt( s_playerTargetPosY ) - camY - 12, GLLib.Math_FixedPointToInt( s_playerTargetPosX ) - camX, GLLib.Math_FixedPointToInt( s_playerTargetPosY ) - camY + 12 );
		}
	}

	public void playerFireMGBullet( int x_, int y_ ) 
	{
		/*****************************************************************************************
		SHOOT AT RELEVANT TIME IN THE ANIMATION
		*****************************************************************************************/
		//Create bullet on first frame
		if(  m_animationPlayer.GetFrame() == 0 )
		{
			//Add bullet
			int bulletType = 1;
				//Figure out bullet animation to use
			int bulletAnim = 209;	
			int [] frameInfo;
			int angle = 0;
			// The MG uses the third speed, 800, and arrows the first, 480.
			int speed = ARROW_SPEED[2];
			int x = m_x;
			int y = m_y;
			int frame = m_sprite.GetAnimFrame( m_animationPlayer.GetAnim(), m_animationPlayer.GetFrame() );			
			frameInfo = m_sprite.GetFrameMarkers( frame );
			
			if( frameInfo != null )
			{
				//Adjust position according to frame info
				x += GLLib.Math_IntToFixedPoint( frameInfo[ 0 ] + m_sprite.GetAFramesOX( m_animationPlayer.GetAnim(), m_animationPlayer.GetFrame() ));  /* Math_IntToFixedPoint( marker0-obb0_offx ) */
				// Bullet height is the middle of the player's rect minus 10 px, in fixed point.
				y = m_rY1 + m_rY0;
				
				y >>= 1;
			
				y = GLLib.Math_IntToFixedPoint( y );
	
				y -= GLLib.Math_IntToFixedPoint( 10 );
				// The target y is set equal to the muzzle y, so the vertical difference passed to
				// comAtan2 is zero.
				y_ = y;
				
				//Calculate bullet's angle
				angle = GLLib.Math_FixedPointToInt( cGame.comAtan2( x_ - x, y_ - y ) );
				
				// The velocity components are speed times cos and sin of the integer angle.
				cGame.addBullet(m_sprite, bulletType, bulletAnim, x, y, speed*GLLib.Math_Cos(angle), speed*GLLib.Math_Sin(angle), combatGetWeaponInfo( s_weapon, 0 ) );

				cGame.startSound( 1, 28, false, 0 );	
			}
		}
	}

	public void playerFireArrow( int x_, int y_ )
	{
		/*****************************************************************************************
		SHOOT AT RELEVANT TIME IN THE ANIMATION
		*****************************************************************************************/
		//Create bullet on first frame
		if(  m_animationPlayer.GetFrame() == 0 )
		{

			
			//Add bullet
			int bulletType = 1;
				//Figure out bullet animation to use
			int bulletAnim = 92;	
			int [] frameInfo;
			int angle = 0;
			int speed = ARROW_SPEED[0];
			int x = m_x;
			int y = m_y;
			int frame = m_sprite.GetAnimFrame( m_animationPlayer.GetAnim(), m_animationPlayer.GetFrame() );			
			frameInfo = m_sprite.GetFrameMarkers( frame );
			if( m_direction == 1 && frameInfo != null )
				frameInfo[0] -= 2*( m_rX1 - m_rX0 );
			
			if( frameInfo != null )
			{
				//Adjust position according to frame info
				x = m_x + GLLib.Math_IntToFixedPoint( frameInfo[ 0 ] + m_sprite.GetAFramesOX( m_animationPlayer.GetAnim(), m_animationPlayer.GetFrame() ));  /* Math_IntToFixedPoint( marker0-obb0_offx ) */
				y = m_y + GLLib.Math_IntToFixedPoint( frameInfo[ 1 ] + m_sprite.GetAFramesOY( m_animationPlayer.GetAnim(), m_animationPlayer.GetFrame() ));  /* Math_IntToFixedPoint( marker1-obb0_offy ) */
				
				//Calculate bullet's angle
				angle = GLLib.Math_FixedPointToInt( cGame.comAtan2( x_ - x, y_ - y ) );
				
				bulletAnim = playerThrowArrow( angle, bulletAnim );
				cGame.addBullet(m_sprite, bulletType, bulletAnim, x, y, speed*GLLib.Math_Cos(angle), speed*GLLib.Math_Sin(angle), combatGetWeaponInfo( s_weapon, 0 ) );
			}

			
		}
	}
}
