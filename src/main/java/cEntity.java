class cEntity {

	static int[] s_rect = new int[4];

	public int m_iLastState;
	public int m_iCurrentState;
	public int m_iNextState;

	public boolean m_bExitCurrentState;
	public boolean m_bEnterNextState;

	public static boolean  s_PlayerJumpFight = false;
	public static int	s_comboCounter;

	public static int s_weapon;


	int m_layerId;

	int m_type;

	int m_direction;

	int m_prevX;
	int m_prevY;

	int m_x, m_y;

	int m_hp;

	int m_comboHit;

	int m_flags;

	int m_cinematicFlags;



	int m_speedX;
	int m_speedY;


	boolean	m_isOnRope;
	int m_trigger;
	int m_ropeLink;
	int m_rpNode;

	int 	m_rX0;
	int 	m_rY0;
	int 	m_rX1;
	int 	m_rY1;


	int[]	m_data;

	int 	m_weaponReactionOffset;


	int m_vx, m_vy;


	int m_speed;


	int 	 m_layer;
	ASprite m_sprite;
	GLLibPlayer m_animationPlayer = null;


	boolean m_shootExplosion;


	static int s_numberOfEntities;

	static cEntity s_entities[];

	static short	s_grid[];

	void paint()
	{
		// Hidden by a cinematic.
		if( (m_cinematicFlags & 0x800000)!=0 )
			return;

		switch( m_type )
		{
		case 7:	playerPaint();	break;
		case 8:	trapPaint();	break;
		case 22:
			bumperPaint();
			break;
		case 26:	spiderPaint();	break;
		case 37:	thanatorPaint();	break;

		case 40:
		case 41:
		case 42:		soldierPaint();	break;

		case 46:
			shootPaint();
			break;
		case 47:
			playerShootPaint();
			break;
		case 48:							shootGroundPaint();break;
		case 57:			shootDestructiblePaint();break;
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:										shootBossPaint();break;

		case 90:					viperPaint();break;

		case 91:		ampDoorPaint();	break;

		case 92:		finalbossPaint();	break;

		default:	paintCommon();	break;
		}

	}


	void paintCommon()
	{
		if( m_animationPlayer!=null )
		{
			m_animationPlayer.Render( );
		}
		else
		{
			m_sprite.PaintFrame(GLLib.g, 0, GLLib.Math_FixedPointToInt(m_x - cGame.s_cameraPosX),
					GLLib.Math_FixedPointToInt(m_y - cGame.s_cameraPosY),0);
		}
	}


	int setup( byte[] param, int offset )
	{
		int ret=0;

		// The type is read as a signed byte. The next two bytes hold the layer ID.
		m_type = param[offset + 0];

		// Layer ID.
		m_layerId = GLLib.Mem_GetShort( param, offset + 1 );

		m_trigger = -1;
		m_comboHit = -1;

		switch( m_type )
		{
		case 7:
			ret = playerSetup( param, offset );
			cGame.s_game_player = this;
			break;
		case 8:
			// With m_hp below 1, setup is skipped and a type-specific code is returned instead.
			if(m_hp<1)
			{
				ret = 21;
				break;
			}
			ret = trapSetup( param, offset );
			break;

		case 22:
			ret = bumperSetup( param, offset );
			break;
		case 26:

			if(m_hp<1)
			{
				ret = 10;

				break;
			}

			ret = spiderSetup( param, offset);
			break;
		case 37:
			if(m_hp<1)
			{
				ret = 11;

				break;
			}

			ret = thanatorSetup( param, offset );
			break;

		case 40:
		case 41:
		case 42:
			if(m_hp<1)
			{
				ret = 10;

				break;
			}
			ret = soldierSetup( param, offset );
			break;
		case 46:
			ret = shootSetup( param, offset );
			break;
		case 47:
			ret = playerShootSetup( param, offset);
			break;
		case 48:			    ret = shootGroundSetup(param,offset); break;
		case 57:        ret = shootDestructibleSetup(param,offset);  break;
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85: 			    ret = shootBossSetup(param,offset); break;
		case 90:							ret = viperwolfSetup(param,offset);break;
		case 91:		ret = ampDoorSetup(param,offset);	break;
		case 92:
			if(m_hp<1)
			{
				ret = 11;
				break;
			}
			ret = finalbossSetup(param,offset);
			break;

		default:

			// Any type not listed here is marked -1.
			m_type = -1;
			break;
		}


		return ret;
	}

	static int RENAISSANCE_TIME =5000;

	boolean s_isDead=false;
	long s_emeny_die_time=0;
	boolean s_isAlreadyDead=false;
	void update()
	{


		int prevX = m_x;
		int prevY = m_y;


		// While the player is in state 34, only the player (type 7) and the player's shots (type
		// 47) keep updating.
		if( cGame.s_game_player.m_iCurrentState == 34 &&  m_type != 7 && m_type != 47 )
		{
			return;
		}

		// The && terms bind tighter than ||, so type 90 is its own alternative, checked only in
		// states other than 10 and 0. Every other listed type needs layer 3, and a type 8 also
		// needs m_data[0] == 5.
		if ((m_type != 7) && (m_type != 47) && (m_type != 22) && (m_type != 30) && (m_type != 90) &&
				(m_layer == 3) && (m_type != 8 || m_data[0] == 5)
				|| (m_type == 90 &&  (m_iCurrentState != 10) && (m_iCurrentState != 0)))
		{
			updateDamageVsPlayer( this	);


		}
		if( m_type == 26)
		{
			// A type 26 stays frozen for RENAISSANCE_TIME ms after s_emeny_die_time. The damage
			// check above still runs during that time.
			if( GLLib.s_game_timeWhenFrameStart - s_emeny_die_time < RENAISSANCE_TIME )
			{
				return;
			}
			else
			{
				if (s_isDead)
				{
					s_isDead=false;
					m_animationPlayer.SetAnim(25, 1);
				}
			}
		}
		switch( m_type )
		{
		case 7:		player_Update(); 	break;
		case 8:				trapUpdate();break;
		case 22:
			bumperUpdate();
        break;

        case 37:				thanatorUpdate();break;
		case 26:				spiderUpdate();break;

		case 40:
		case 41:
		case 42:
														soldierUpdate();break;
		case 46:					shootUpdate();break;
       	case 47:			playerShootUpdate();break;
       	case 48:			shootGroundUpdate();break;
       	case 57:	shootDestructibleUpdate();break;
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85: shootBossUpdate();break;
		case 90:		viperUpdate();					break;


		case 92:								finalbossUpdate();break;

		default:					updateCommon();break;
		}
		// Moved entities are re-inserted in the spatial grid.
		if( (prevX != m_x || prevY != m_y)	&&		m_type!=46 && m_type!=47
				&&	!(m_type >= 75 && m_type <= 85) )
		{
			cGame.spRemoveEntity( s_grid, this );
			if( m_type == 48 )
				cGame.spInsertEntity( s_grid, this, cGame.spGetCell( s_grid, GLLib.Math_FixedPointToInt( m_x )+ m_data[3], GLLib.Math_FixedPointToInt( m_y ) + m_data[4] ) );
			else
				cGame.spInsertEntity( s_grid, this, cGame.spGetCell( s_grid, GLLib.Math_FixedPointToInt( m_x ) , GLLib.Math_FixedPointToInt( m_y ) ) );
		}
	}

	/**
	 * This commits m_iNextState and clears it to -1. enterNextState then sends message 0 once,
	 * because it consumes m_bEnterNextState.
	 */
	static void goToNextState( cEntity ent_ )
	{
		ent_.m_bExitCurrentState = false;
		ent_.m_bEnterNextState = true;
		ent_.m_iLastState = ent_.m_iCurrentState;
		ent_.m_iCurrentState = ent_.m_iNextState;
		ent_.m_iNextState = -1;
	}

	static void enterNextState( cEntity ent_ )
	{
		if( ent_.m_bEnterNextState )
		{
			ent_.m_bEnterNextState = false;

			// Going back to state 0 clears m_comboHit, so the next combo can hit again.
			if( ent_.m_iCurrentState == 0 )
			{
				ent_.m_comboHit = -1;
			}

			switch( ent_.m_type )
			{
			case 7:
				ent_.player_SendMessage( 0 );
				break;
			case 8:
				ent_.trap_SendMessage( 0 );
				break;
			case 22:
				ent_.bumper_SendMessage( 0 );
				break;
			case 26:
				ent_.spider_SendMessage( 0 );
				break;
			case 37:
				ent_.thanator_SendMessage( 0 );
				break;
			case 40:
			case 41:
			case 42:
				ent_.soldier_SendMessage( 0 );
				break;
			case 90:
				ent_.viper_SendMessage( 0 );
				break;
			case 92:
				ent_.finalboss_SendMessage( 0 );
				break;
			default:
				break;
			}
		}
	}

	void updateCommon()
	{

		if( (m_cinematicFlags & 0x20000000 )!=0)
			return;

		if( m_animationPlayer!=null )
		{
			int animDt = GLLib.s_game_frameDT;

			// Shots animate at a fixed step and pause while the shoot timer runs.
			if (  ( m_type == 46 ) || (m_type >= 75 && m_type <= 85) )
			{
				// This return also skips the death check below, so a shot cannot die while the
				// timer runs.
				if (cGame.s_shootFakeTimer != 0)
				{
					return;
				}
				else
				{
					// A fixed step means the shot animation speed does not depend on the frame
					// time.
					animDt = 1000 / GLLibConfig.sprite_animFPS;
				}
			}

			if (m_type == 37 && m_iCurrentState == 10 )
			{
				// m_data[7] must be nonzero. A value of 2 halves the animation speed.
				animDt = animDt / m_data[7];
			}

			m_animationPlayer.Update( animDt );
		}

		// The state 4 check makes this run only once per death. The state change is committed at
		// once, without waiting for the state machine.
		if( m_hp <= 0 && m_iCurrentState != 4 )
		{
			m_stunCounter = 0;
			switchState( 4 );
			goToNextState( this );
			if(m_type == 57 )
			{
				setDestructibleToDie();
			}
			// Type 75 is not counted in s_shootBossDestory.
			if (m_type >= 76 && m_type <= 85 ){
				cGame.s_shootBossDestory++;
				m_shootExplosion = true;
			}
		}
	}


	public static void updateFrameRect( cEntity ent_ )
	{
		switch( ent_.m_type )
		{
		case 7: 										ent_.updatePlayerRect(); break;
		case 26:							ent_.updateSpiderRect(); break;
		case 37:						ent_.updateThanatorRect(); break;
		case 40:
		case 41:
		case 42:
			ent_.updateSoldierRect();
			break;
		case 46:
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:							ent_.updateBansheeRect();break;
		case 47:				ent_.updatePlayerShootRect(); break;
		case 48:				ent_.updateGroundUnitRect(); break;
		case 57:	ent_.updateDestructibleUnitRect(); break;

		case 92:								ent_.updateFinalbossRect(); break;

		default:								 														updateEntityRect( ent_ );		break;
		}

		// Every updater called above must leave the box in s_rect as x0, y0, x1, y1. If it does
		// not write s_rect, the values left by the previous rect call are copied.
		ent_.m_rX0 = s_rect[0];
		ent_.m_rY0 = s_rect[1];
		ent_.m_rX1 = s_rect[2];
		ent_.m_rY1 = s_rect[3];
	}

	static void updateEntityRect( cEntity entity_ )
	{
		int flags=0;
		// With no animation, s_rect is left unchanged.
		if(entity_.m_animationPlayer.GetAnim()==-1)
			return;
		// Transform 2 is the mirrored direction-1 pose, so the frame rect is mirrored too.
		if(entity_.m_animationPlayer.GetTransform()==2 )
			flags=1;

		entity_.m_sprite.GetFrameRect( s_rect, entity_.m_sprite.GetAnimFrame( entity_.m_animationPlayer.GetAnim(), entity_.m_animationPlayer.GetFrame() ),GLLib.Math_FixedPointToInt( entity_.m_x ) ,  GLLib.Math_FixedPointToInt( entity_.m_y ),flags );
	}

	public static 	final int REPULSION_DECAL_0 = GLLib.Math_IntToFixedPoint( 4 );
	public static 	final int REPULSION_DECAL_1 = GLLib.Math_IntToFixedPoint( 5 );
	public static 	final int REPULSION_DECAL_2 = GLLib.Math_IntToFixedPoint( 7 );
	public static  final int REPULSION_DECAL_3 = GLLib.Math_IntToFixedPoint( 10 );
	public static 	final int REPULSION_DECAL_4 = GLLib.Math_IntToFixedPoint( 12 );
	public static final int[] COMBO_REPULSION = { REPULSION_DECAL_0,REPULSION_DECAL_1,REPULSION_DECAL_2,REPULSION_DECAL_3,REPULSION_DECAL_4 };

	static boolean m_isDamaged;
	public int m_stunCounter;


	static void updateDamageVsPlayer( cEntity ent_ )
	{
		if( ent_.m_iCurrentState == 4 )
			return;

		cEntity player = cGame.s_game_player;

		int nextState =  2;

		if( ent_.m_type == 26 && m_isDamaged )
			return;

		if( player.m_iCurrentState == 27 )
		{
		   // Only in player state 27 does the hurt state depend on the weapon.
		   nextState = nextHurtState( s_weapon, ent_.m_weaponReactionOffset );
		}
		boolean isAttacking	=(( player.m_iCurrentState == 26 )	||
				( player.m_iCurrentState == 30 )		||
				( player.m_iCurrentState == 27 )				||
				( player.m_iCurrentState == 23 )				||
				( player.m_iCurrentState == 33 )||
				( player.m_iCurrentState == 24)
		)||	( ((player.m_iCurrentState == 7) ||(player.m_iCurrentState == 9) ) && s_PlayerJumpFight );

		if(ent_.m_type== 91)
			return;

		if( isAttacking )
		{
			// This call and combatGetDamageZone both write the shared s_rect. The entity box must
			// be copied into m_rX0..m_rY1 before the damage zone overwrites s_rect, so keep this
			// order.
			updateFrameRect( ent_ );


			//Obtencion de los datos del frame
			combatGetDamageZone( player );

			// A zero-size damage zone means no hit, except in player state 24 with s_ActiveMG.
			// There the bullet-line test can still connect.
			if( ( ( s_rect[2] <=0 || s_rect[3] <= 0 ) && !(player.m_iCurrentState == 24 && cGame.s_ActiveMG  )))
				return;



			if(ent_.testFlag(6))
				return;

			if(ent_.m_type== 8)
			{
					// This box change lasts until the next updateFrameRect. For example, a height
					// of 40 with m_data[5] = 2 gives 20 + 22 = 42.
					int rectHeight= ent_.m_rY1-ent_.m_rY0;


					rectHeight=rectHeight/2;
					rectHeight+=ent_.m_data[5]*5+12;
				ent_.m_rY1= ent_.m_rY0+rectHeight;
			}


			//Comprobamos si colisiona con la zona de daño
			if( ( cGame.comGetUnionBetweenRects( s_rect[0], s_rect[1], s_rect[0]+s_rect[2], s_rect[1]+s_rect[3], ent_.m_rX0, ent_.m_rY0, ent_.m_rX1, ent_.m_rY1 ) ||  cGame.entityBulletLineCollision( ent_) ) )
			{
				// A combo step lands once per enemy. A repeat hit registers only when
				// s_comboCounter has moved on, or when the enemy is in neither the hurt state nor
				// state 2.
				if( ( ent_.m_iCurrentState != nextState && ent_.m_iCurrentState != 2 ) || ent_.m_comboHit != s_comboCounter )
				{
					if( ent_.m_iCurrentState != 4 )
						ent_.m_iNextState = -1;

					if(ent_.m_type== 8)
					{
						if( ent_.m_iCurrentState == 10 && ent_.m_ropeLink != -1 )
						{
							ent_.switchState( 2 );
							goToNextState(ent_);
							enterNextState(ent_);
						}
					}
					else
					{
						if (ent_.m_type == 26 )
							m_isDamaged = true;

						ent_.m_comboHit = s_comboCounter;
						ent_.switchState(nextState);

						int damage = combatGetWeaponInfo( s_weapon, 0 );
						// For example, a base of 10, a per-step bonus of 3 and combo 2 give 16
						// damage.
						damage += s_comboCounter * combatGetWeaponInfo( s_weapon, 1 );
						ent_.addDamage( damage );

						// This pushes the enemy away from the player. s_comboCounter indexes a
						// 5-entry table, so it must stay within 0..4. For example, combo 3 moves
						// the enemy by 10 pixels in fixed point.
						ent_.m_x += ((ent_.m_x - player.m_x < 0)?-1:1) * COMBO_REPULSION[s_comboCounter];

						// Combo SFX.
						if( s_comboCounter < 3 )
							cGame.startSound( 1, 9, false, 0 );
						else
							cGame.startSound( 1, 10, false, 0 );
					}

					// Flag para marcar que hemos chocado contra el enemigo.
					player.setFlag( 22 );



					if( s_comboCounter == 3)
						cGame.fxSetVibration(150);

					// The shake grows with the combo: combo 0 gives 2 and combo 4 gives 10.
					cGame.fxSetShakeAmplitude((s_comboCounter + 1) * 2);

					int blood_x = cGame.s_comRectX0 + ( cGame.s_comRectX1 - cGame.s_comRectX0 ) / 2;
					int blood_y = cGame.s_comRectY0 + ( cGame.s_comRectY1 - cGame.s_comRectY0 ) / 2;

					if(ent_.m_type != 8 || s_weapon != 2)
					{
						throwBlood(blood_x, blood_y,player.m_direction);
					}
				}
			}


		}
	}

	void rpUpdatePositionFromRope()
	{
		if( m_rpNode == -1 )
			return;


		// A node holds its rope index at +0 and a fixed-point offset at +4 and +5. A rope holds
		// its grid cell at +0, and the cell stores integer coordinates.
		int rope = cGame.s_rpNodes[m_rpNode + 0];
    	int cell = cGame.s_rpRopes[rope + 0];
		int cellX = GLLib.Math_IntToFixedPoint( cGame.s_rpGrid[cell + 0] );
		int cellY = GLLib.Math_IntToFixedPoint( cGame.s_rpGrid[cell + 1] );

		m_prevX = m_x; m_prevY = m_y;
		m_x = cGame.s_rpNodes[m_rpNode + 4] + cellX;
		m_y = cGame.s_rpNodes[m_rpNode + 5] + cellY;

		if( m_isOnRope )
		{
			// An entity riding the rope is drawn 2 pixels higher.
			m_y -= GLLib.Math_IntToFixedPoint( 2 );
		}

		updateEntityRect( this );
	}

	void resetShoot()
	{
		switch( m_type )
		{
		case 46:				resetShootUnit();			break;
		case 47:		resetPlayerShoot();			break;
		case 48:		resetGroundUnit();			break;
		case 57:	resetDestructibleUnit();break;
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85: 			    resetShootUnit();			break;

		}

	}



	void setFlag( int flag )
	{
		m_flags |= ( 1 << flag );
	}

	void unsetFlag( int flag )
	{
		m_flags &= ~( 1 << flag );
	}

	boolean testFlag( int flag )
	{
		return ( m_flags & ( 1 << flag ) ) != 0;
	}

	void setAnim( int anim_ )
	{
		if( m_animationPlayer !=null ){
			m_animationPlayer.SetAnim( anim_, -1);
		}
	}


//--------------------------------------------------------------------------------------------------------------------------------------------------------



	void interpretCinematicFlags(int flags_)
	{
		m_cinematicFlags|=flags_;

		// Bit 0 of the cinematic flags sets the facing: when set, direction is 1 and transform is
		// 2.
		if( ( m_cinematicFlags & 1) == 0 ) {
			if( m_animationPlayer !=null ) m_animationPlayer.SetTransform( 0 );
			m_direction = 0;
		} else {
			if( m_animationPlayer !=null ) m_animationPlayer.SetTransform( 2 );
			m_direction = 1;
		}
	}


	void interpretCinematicRemoveFlags(int flags_)
	{
		m_cinematicFlags&=~flags_;


		if((m_cinematicFlags & 1)==0)
		{
			if( m_animationPlayer !=null ) m_animationPlayer.SetTransform( 0 );
			m_direction = 0;
		}else{
			if( m_animationPlayer !=null ) m_animationPlayer.SetTransform( 2 );
			m_direction = 1;
		}


	}




	public static cEntity GetActorByUID( int uid_ )
	{
		int i;
		cEntity entity;

		for( i=0 ; i<s_numberOfEntities ; i++ )
		{
			entity = s_entities[i];
			if(      (entity.m_type==7 )||
					(entity.m_type==47 ) ||
					(  entity.m_type==8 ) ||
					( entity.m_type==9 ) ||
					( entity.m_type==24 )	||
					( entity.m_type==26 )	||
					( entity.m_type==37 ) ||
					( entity.m_type==92 ) ||
					( entity.m_type==40 )	||
					( entity.m_type==41 )	||
					( entity.m_type==42 )	||
					( entity.m_type==91 )
			)
			{
				if( uid_==entity.m_layerId )
				{
					return entity;
				}
			}
		}

		// Only the listed types are searched. When no match is found, the player is returned,
		// never null.
		return cGame.s_game_player;

	}



	boolean isEntityOnLeft( cEntity entity )
	{
		return m_x > entity.m_x;
	}


	boolean isPlayerFront()
	{
		boolean isPlayerOnLeft = isEntityOnLeft( cGame.s_game_player );

		// Direction 1 faces left, so the entity faces the player when the player is on the side it
		// faces.
		return	( isPlayerOnLeft && m_direction == 1 )	||(( !isPlayerOnLeft ) && ( m_direction == 0 ));
	}


	void entityTurn()
		{
			m_direction ^= 1;
			entitySetTransform();
		}


		void entitySetTransform()
		{
			//Mirrors / Transforms.
			if( m_direction == 0 )
			{
				m_animationPlayer.SetTransform( 0 );
			}else
			{
				m_animationPlayer.SetTransform( 2 );
			}
		}

		void entitySetSpeed( int speed )
		{
			m_speed = speed;
			m_speedX = 1;
			entitySetSpeed( );
		}

		void entityResetSpeed( )
		{
			m_speed = 0;
			m_vx = 0;
			m_vy = 0;
		}

		void entitySetSpeed( )
		{
			if( m_direction == 0 )
			{
				m_vx = m_speedX;
				m_vy = m_speedY;
			}else
			{
				// In direction 1 both speed components are negated.
				m_vx = -m_speedX;
				m_vy = -m_speedY;
			}
		}

		int entityGetPlayerDist()
		{
			int dist = GLLib.Math_FixedPointToInt( cGame.s_game_player.m_x ) - GLLib.Math_FixedPointToInt( m_x );

			return dist < 0 ? -dist : dist;
		}

		void entitySetJump( int angle, int speed )
		{
			//Calculamos le vector de movimiento en base al angulo y la velocidad
			m_vx = GLLib.Math_FixedPointToInt( speed * GLLib.Math_Cos( angle ) );
			// The y value is negated because screen y grows downward.
			m_vy = GLLib.Math_FixedPointToInt( speed * GLLib.Math_Sin( angle ) ) * -1;
			unsetFlag( 1 );
			setFlag( 0 );
		}

		int entityReachTargetSetup( int target_x, int target_y, int speed )
		{
			int dx = ( target_x - GLLib.Math_FixedPointToInt( m_x ) );
			int dy = ( target_y - GLLib.Math_FixedPointToInt( m_y ) );
			int angle = GLLib.Math_Angle360 - GLLib.Math_FixedPointToInt( cGame.comAtan2( dx, dy ) );
			m_vx = GLLib.Math_Cos( angle ) * speed;
			m_vy = GLLib.Math_Sin( angle ) * speed * -1;

			return angle;
		}

		boolean entityReachTarget( int target_x, int target_y )
		{

			target_x = GLLib.Math_IntToFixedPoint( target_x );
			target_y = GLLib.Math_IntToFixedPoint( target_y );

			// Speeds are in fixed-point units per second. For example, m_vx = 1000 with a 50 ms
			// frame gives a step of 50.
			int vx = ( ( m_vx * GLLib.s_game_frameDT ) / 1000 );
			int vy = ( ( m_vy * GLLib.s_game_frameDT ) / 1000 );

			int nx = ( m_x + vx ) - target_x;
			int ny = ( m_y + vy ) - target_y;

			int ox = m_x - target_x;
			int oy = m_y - target_y;

			// The target is reached once the next step crosses it on either axis.
			if( ( ( nx < 0 ? -1 : 1 ) != ( ox < 0 ? -1 : 1 ) ) || ( ( ny < 0 ? -1 : 1 ) != ( oy < 0 ? -1 : 1 ) ) )
			{
				m_vx = 0;
				m_vy = 0;
				m_x = target_x;
				m_y = target_y;
				return true;
			}else
				return false;
		}



		boolean entityCollidePlayer( )
		{
			cEntity e = this;
			cEntity p = cGame.s_game_player;

			// comRectIntersectRect takes x, y, width and height, so the corner boxes are converted
			// first.
			boolean collision = cGame.comRectIntersectRect( p.m_rX0, p.m_rY0, ( p.m_rX1 - p.m_rX0 ), ( p.m_rY1 - p.m_rY0 ), e.m_rX0, e.m_rY0, ( e.m_rX1 - e.m_rX0 ), ( e.m_rY1 - e.m_rY0 ) );

			return collision;
		}




}
