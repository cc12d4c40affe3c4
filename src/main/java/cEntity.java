
/**
 * Rope data lives in flat arrays in cGame, read as record start plus field offset. Node slot 0
 * holds its rope, and slots 4/5 its position relative to the rope cell. Rope slot 0 holds its grid
 * cell, 3 its type, 10 its head and 11 its tail.
 */
/**
 * Each player state handler takes a message: 0 on entry, 1 each update, 2 while painting, 3 on
 * exit, which restores RUN_SPEED.
 */
/**
 * One class serves several entity kinds, and m_data means different things per kind; for shooters
 * m_data[2] is -1 when idle, while ground units use m_data[1] == -1 for a stopped pattern.
 */
class cEntity {

	/**
	 * Shared scratch rect (x0, y0, x1, y1) overwritten by each GetFrameRect call here; read it
	 * before the next call.
	 */
	/**
	 * Scratch rect filled by combatGetDamageZone and read right after the call.
	 */
	/**
     * Shared scratch buffer, overwritten by every updateSpiderRect call. Read it before the next
     * call.
     */
	/**
 * Shared scratch buffer. Its contents hold only until the next call that fills it.
 */
	/**
     * This is a scratch rectangle shared by every entity. GetFrameRect and combatGetDamageZone
     * both write into it, so its contents hold only until the next such call by any entity.
     */
	/**
     * Shared scratch rect filled by the rect helpers; read it before the next fill, since every
     * entity writes the same array.
     */
	static int[] s_rect = new int[4];

    ///////////////////////////////////////////////////////////////
    ///////////////////////// STATES //////////////////////////////
    ///////////////////////////////////////////////////////////////

    public int m_iLastState;

	// ----- Machine ------
	public int m_iCurrentState;

	public int m_iNextState; // Next state
	public boolean m_bExitCurrentState; // need exit current state to next one
	public boolean m_bEnterNextState;   // need enter in next state (before update/paint)

	public static boolean  s_PlayerJumpFight = false;
	/**
     * This offset is added to each type's first hurt anim (18, 24, 29). The die anims sit at 23,
     * 28 and 33, so the counter must stay below 5 for type 40 and below 4 for types 41 and 42.
     */
	public static int s_comboCounter = 0;
    /** Weapon currently used */
    public static int s_weapon                  = 0;
    int m_layerId;        // Entity id for level

	// *************************************************************************************************************************
	//		Attributes
	// *************************************************************************************************************************

	int m_type;
    /**
     * 0 moves and looks toward larger x and turns at m_data[2]; 1 moves toward smaller x and turns
     * at m_data[0].
     */
    int m_direction; // direction

	int m_prevX;
	int m_prevY;

	int m_x, m_y;
	int m_hp;                 // amount of health
    int m_comboHit;       // Combo parameters
	int m_flags;              // entity flags
    int m_cinematicFlags; // Cinematic Flags



	int m_speedX;
	int m_speedY;
    boolean m_isOnRope;         // Entity is in a rope

    // Triggers References :
    int m_trigger;        // trigger at index m_trigger into cGame::m_triggers
	int m_ropeLink;
    int m_rpNode;         // rope point at index m_rpNode into cGame::m_ropes

	int 	m_rX0;
	int 	m_rY0;
	int 	m_rX1;
	int 	m_rY1;

    /**
     * [0] and [2] are the left and right patrol limits in pixels, compared with the integer x. [1]
     * and [3] give the band height used for detection. [4] is a millisecond countdown.
     */
    int[] m_data;

	int 	m_weaponReactionOffset;


	int m_vx, m_vy;


	int m_speed;
	int m_layer;              // Z-position

	// *************************************************************************************************************************
	//		Animation
	// *************************************************************************************************************************
	ASprite m_sprite;

    /** AnimationPlayer used by the player. */
    GLLibPlayer m_animationPlayer = null;


	boolean m_shootExplosion;


	static int s_numberOfEntities;
    static cEntity[] s_entities;           // instances

    static short[] s_grid;                   // spatial hash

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
	/**
	 * Static, so it is shared by all entities.
	 */
	static boolean m_isDamaged;

public int m_stunCounter = 0;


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

	static final int PLAYER_MASS = GLLib.Math_IntToFixedPoint(2);
	
	///////////////////////////////////////////////////
	//Const
	///////////////////////////////////////////////////

	// Player
	/** Player running speed */
	/**
     * All speeds are in GLLib fixed point. Values derived by division are truncated toward zero.
     */
	public static final int RUN_SPEED = GLLib.Math_IntToFixedPoint(160);
	public static final int RUN_TURN_IMPULSE = GLLib.Math_IntToFixedPoint(265);
	public static final int RUN_DECC = GLLib.Math_IntToFixedPoint(90);

	public static final int JUMP_BOUNCE_IMPULSION_VX = GLLib.Math_IntToFixedPoint(200);
	public static final int JUMP_BREAK_IMPULSION_VX = GLLib.Math_IntToFixedPoint(100);
    //Player jump
    public static final int JUMP_WALL_HANG_IMPULSION_VX = GLLib.Math_IntToFixedPoint(200);
	public static final int JUMP_WALL_HANG_IMPULSION_VY = -GLLib.Math_IntToFixedPoint(270);

	public static final int JUMP_STATIC_IMPULSION_VX = GLLib.Math_IntToFixedPoint(200);
	public static final int JUMP_STATIC_IMPULSION_VY = -GLLib.Math_IntToFixedPoint(310);
	public static final int JUMP_BOUNCE_IMPULSION_VY = -GLLib.Math_IntToFixedPoint(310);
	public static final int JUMP_STATIC_IMPULSION_ONLY_VY = -GLLib.Math_IntToFixedPoint(330);

	/**
	 * 200 * 3 / 4 = 150 in fixed point. The VY lines below give about -243.6 and -206.25; negative
	 * VY is upward, against positive gravity.
	 */
	/**
     * Three quarters of the standing jump's horizontal impulse, in fixed point.
     */
	public static final int JUMP_SMALL_IMPULSION_VX = (JUMP_STATIC_IMPULSION_VX * 3) / 4;
    /**
     * 11/14 of the standing jump's upward impulse. For example, 310 whole units gives about 243.6.
     */
    public static final int JUMP_SMALL_IMPULSION_VY = JUMP_STATIC_IMPULSION_VY * 11 / 14;
	public static final int JUMP_SMALL_IMPULSION_ONLY_VY = (JUMP_STATIC_IMPULSION_ONLY_VY * 5) / 8;
    /** Gravity applied while airborne */
    public static final int JUMP_GRAVITY = GLLib.Math_IntToFixedPoint(750);
    /** Reduced gravity, used while flag 19 is set */
    public static final int JUMP_GRAVITY_SPECIAL = GLLib.Math_IntToFixedPoint(500);
	/**
	 * One eighth of a negative value, so this is negative too: about -25.8.
	 */
	public static final int DAMAGE_FALL_STEP = JUMP_SMALL_IMPULSION_ONLY_VY / 8;
    /**
     * Negative values move up and positive values move down.
     */
    public static final int WALL_RIDE_UP = -GLLib.Math_IntToFixedPoint(120);
	public static final int WALL_RIDE_DOWN = GLLib.Math_IntToFixedPoint(180);
	public static final int WALL_CATCH_SPEED = -GLLib.Math_IntToFixedPoint(30);
	public static final int SLIDE_WALL_RIDE_SPEED = GLLib.Math_IntToFixedPoint(350);

	public static final int WALL_CLIMB_SPEED_X = GLLib.Math_IntToFixedPoint(75);
	public static final int WALL_CLIMB_SPEED_Y = GLLib.Math_IntToFixedPoint(95);

	public static final int WALL_CLIMB_DIAGONAL_SPEED_X = GLLib.Math_IntToFixedPoint(53);
	public static final int WALL_CLIMB_DIAGONAL_SPEED_Y = GLLib.Math_IntToFixedPoint(67);

	public static final int SWING_FORCE = GLLib.Math_IntToFixedPoint(50);
	public static final int CLIMB_SPEED = GLLib.Math_IntToFixedPoint(75);
	public static final int AIR_CONTROL_SPEED = GLLib.Math_IntToFixedPoint(360);

	public static int PLAYER_MAX_SLIDE_ACCELERATION_DURATION = 4000;

	/**
	 * A third and halves of the static jump: about 66.7, -155 and -165.
	 */
	/**
     * One third of the standing jump's horizontal impulse, used when the jump follows a slide
     * (state 18).
     */
	public static final int SLIDE_SMALL_IMPULSION_VX = JUMP_STATIC_IMPULSION_VX / 3;
	/**
	 * Half the static jump impulse, still negative, so it still pushes upward.
	 */
	public static final int SLIDE_SMALL_IMPULSION_VY           = JUMP_STATIC_IMPULSION_VY / 2;
	public static final int SLIDE_SMALL_IMPULSION_ONLY_VY = JUMP_STATIC_IMPULSION_ONLY_VY / 2;

	public static int SLIDE_SPEED_MAX = GLLib.Math_IntToFixedPoint(400);
	public static int SLIDE_ACCELERATION = GLLib.Math_IntToFixedPoint(160);
	public static final int ROLL_SPEED = GLLib.Math_IntToFixedPoint(120);
	public static final int ENTITY_HURT_START_SPEED = GLLib.Math_IntToFixedPoint(150);
	public static final int ENTITY_HURT_VX = GLLib.Math_IntToFixedPoint(75);
	public static final int ENTITY_HURT_VY = -GLLib.Math_IntToFixedPoint(75);
	public static final int ENTITY_HURT_DECELERATION = GLLib.Math_IntToFixedPoint(200);
	public static final int DASH_SPEED = GLLib.Math_IntToFixedPoint(290);

	public static final int PLAYER_TURN_DECELERATION = GLLib.Math_IntToFixedPoint(700);
	public static final int PLAYER_TURN_DECELERATION_SLOW = GLLib.Math_IntToFixedPoint(800);
	public static final int PLAYER_STOP_DECELERATION_FACTOR = GLLib.Math_IntToFixedPoint(512);
	
	public static final int COMBO_SPEED = GLLib.Math_IntToFixedPoint(90);//Speed during attack

	public static final int PLAYER_SWING_IMPULSION_JUMP = GLLib.Math_IntToFixedPoint(240);
	public static final int PLAYER_SWING_IMPULSION_CROUCH = GLLib.Math_IntToFixedPoint(15);
	public static final int PLAYER_SWING_IMPULSION_AUTO = GLLib.Math_IntToFixedPoint(30);

	// ----- Ropes -----
	/**
     * Integer division drops the remainder. The auto swing speed below is 40 times this.
     */
	public static final int RP_SWING_SPEED = cEntity.RUN_SPEED / 18;
	public static final int RP_CLIMB_SPEED = GLLib.Math_IntToFixedPoint(40);
	public static final int RP_CLIMB_VERTICAL_SPEED = GLLib.Math_IntToFixedPoint(90);
	public static final int RP_SLIDE_SPEED = GLLib.Math_IntToFixedPoint(180);
	
	// roof
	static public final int		PLAYER_ROOF_MOVE_SPEED		= GLLib.Math_IntToFixedPoint(  75 );
	public static final int PLAYER_ROOF_LEAP_SPEED = GLLib.Math_IntToFixedPoint(240);

	public static final int JUMP_ROOF_IMPULSION_VX = GLLib.Math_IntToFixedPoint(230);
	public static final int JUMP_ROOF_IMPULSION_VY = -GLLib.Math_IntToFixedPoint(50);

	public static int s_player_runing_timer = 0;

	public static int s_playerCanWallClimbLimitXMin = 0;
	public static int s_playerCanWallClimbLimitXMax = 0;
	public static int s_playerCanWallClimbLimitYMin = 0;
	public static int s_playerCanWallClimbLimitYMax = 0;

	public static int s_playerkeyPressed;

    /** Player trail: 5 shorts per entry (x, y, anim, frame, flip) */
    public static short[] s_playerTrailConfiguration;

	static int s_playerSlideFactor = 0;
    /** Spawn position (fixed point) and facing direction */
    static int s_playerSpawnX;
	static int s_playerSpawnY;
static boolean s_playerCanDash											= false;
	static int s_playerSpawnDirection;
    /** Remaining game time on this level; -1 disables the countdown */
    static int s_Player_Game_Time;
	static int s_Player_Game_Time_Point;
	static boolean s_Player_Die_Show_With = false;

	static final int[][] PLAYER_GAME_TIME_ARRAY =
			{
					{ -1 },//0
					{ -1 },//1
					{ -1 },//2
					{ -1 },//3
					{ -1 },//4
					{ -1 },//5
					{ -1 },//6
					{ -1 } //7
			};
	public static int s_playerFallHeight;
	static int s_hkHook;
    static GLLibPlayer s_hkBolas = null;
	int m_hkStep;
	static int s_playerPower;
    /** The entity that the player is currently targetting */
    public static cEntity s_targetEntity;
	int m_hpMax;              // max amount of health
    /** the swings node that the player is currently on */
    int m_node;
    int m_rpRope;         // rope at index m_rpRope into cGame::m_rPoints

	/**
	 * Returns true when a see-through tile inside frame v_frame's rect, in tiles, overlaps the
	 * player's pixel rect (m_rX0..m_rY1). Rows go top to bottom and each tile is 16x16 pixels.
	 */
	boolean entityScanForPlayer(int v_frame) {
		/*
		 * scan the line of sight for the player
		 */

		cEntity player = cGame.s_game_player;
		int flags = 0;
		if (m_animationPlayer.GetTransform() == 2)
			flags = 1;

		m_sprite.GetFrameRect(s_rect, v_frame, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), flags);
		int vz_x0 = s_rect[0];
		int vz_y0 = s_rect[1];
		int vz_x1 = s_rect[2];
		int vz_y1 = s_rect[3];

		vz_x0 = cGame.lvlGetXInTiles(vz_x0);
		vz_y0 = cGame.lvlGetYInTiles(vz_y0);
		vz_x1 = cGame.lvlGetXInTiles(vz_x1);
		vz_y1 = cGame.lvlGetYInTiles(vz_y1);

		int p_x0 = player.m_rX0;
		int p_y0 = player.m_rY0;
		int p_x1 = player.m_rX1;
		int p_y1 = player.m_rY1;

		int x;
		int y;
		int rx;
		int ry;

		if (m_direction == 0) {
			for (y = vz_y0; y <= vz_y1; y++) {

				for (x = vz_x0; x <= vz_x1; x++) {

					// A solid tile ends this row's scan, so tiles behind it never count as seen;
					// only a tile value of -1 is treated as see-through.
					if (cGame.lvlGetTileValue(x, y) != -1)
						break;

					rx = x * 16;
					ry = y * 16;

					if (cGame.comRectIntersectRect(rx, ry, 16, 16, p_x0, p_y0, p_x1 - p_x0, p_y1 - p_y0))
						return true;

				}

			}

		} else {

			for (y = vz_y0; y <= vz_y1; y++) {

				// Any direction other than 0 walks each row from the right edge leftward, so the
				// solid tile nearest that side stops the row.
				for (x = vz_x1; x >= vz_x0; x--) {

					if (cGame.lvlGetTileValue(x, y) != -1)
						break;

					rx = x * 16;
					ry = y * 16;

					if (cGame.comRectIntersectRect(rx, ry, 16, 16, p_x0, p_y0, p_x1 - p_x0, p_y1 - p_y0))
						return true;

				}

			}

		}

		return false;
	}

	static void throwBlood(int x, int y, int variant) {
		/*
		 * create a very simplistic one time blood particle effect
		 */

		int createEmitter = cGame.createEmitter(x, y);
		cGame.setEmitterAsset(createEmitter, 14, 18);
		cGame.setEmitterAsset(createEmitter, 7, 24);
		cGame.setEmitterAsset(createEmitter, 18, 16);
		cGame.setEmitterAsset(createEmitter, 19, 24);
		cGame.setEmitterAsset(createEmitter, 11, 16);
		cGame.setEmitterAsset(createEmitter, 10, variant == 1 ? 0x98 : 0xe8);
		cGame.setEmitterAsset(createEmitter, 16, 0xFFFFFF);
		cGame.setEmitterAsset(createEmitter, 17, 0xE8E1E1);
		cGame.setEmitterAsset(createEmitter, 4, 2);
		cGame.setEmitterAsset(createEmitter, 5, 1);
		cGame.setEmitterAsset(createEmitter, 12, 150);
		cGame.setEmitterAsset(createEmitter, 13, 120);
		cGame.setEmitterAsset(createEmitter, 15, 250);

		cGame.startEmitter(createEmitter);

	}

	void updateEntityPosition() {
		/*
		 * update entity's position
		 */

		m_x += (m_vx * GLLib.s_game_frameDT) / 1000;
		m_y += (m_vy * GLLib.s_game_frameDT) / 1000;
	}

	void updateEntityGravity(int gravity) {
		/*
		 * update entity's vertical speed based on gravity
		 */

		m_vy += (gravity * GLLib.s_game_frameDT) / 1000;
	}

	static void paintVerticalJauge(int x, int y, int value, int max) {
		// Color fades from red to green as value goes from 0 to max, and max must not be 0. Value
		// 32 of 64 gives r 0x80 and g 0x7F.
		int r = 0xFF - ((0xFF * value) / max);
		int g = (0xFF * value) / max;
		int rgb = (r << 16) | (g << 8);
		// Full value is 64 pixels high; the low two frame bits add 0..3 pixels of flicker, clamped
		// to 0..64, so an empty gauge can still show a sliver.
		int h = cGame.comClamp(64 * value / max - 1 + (GLLib.s_game_currentFrameNB & 3), 0, 64);

		if (h > 0)
			GLLib.DrawGradientRect(x, y, 16, h, 0xFF0000, rgb, 32);

		GLLib.SetColor(0xFF);
		GLLib.DrawRect(x, y, 16, 64);
	}

	public void addDamage(int damage_) {
		if (m_iCurrentState == 4) {
			return;
		}

		// Type 7 saves its old HP for the HUD even in god mode and never drops below 0; type 8 is
		// never damaged; other types may go negative.
		if (m_type == 7) {
			cGame.s_hudOldPlayerHP = m_hp;
			if (cGame.s_godMode) {
				return;
			}
			m_hp -= damage_;
			if (m_hp < 0) {
				m_hp = 0;
			}
		} else if (m_type != 8) {
			if (m_type == 47 && cGame.s_godMode) {
				return;
			}
			m_hp -= damage_;
		}
	}

	public static void enterStun(cEntity ent_, int stun_timer) {
		ent_.m_stunCounter = stun_timer;

	}

	public static void updateStun(cEntity ent_) {
		ent_.m_stunCounter -= GLLib.s_game_frameDT;

		if (ent_.m_stunCounter <= 0) {
			ent_.switchState(0);
		}
	}

	public static void paintStun(cEntity ent_) {
		int frame = ent_.m_sprite.GetAnimFrame(ent_.m_animationPlayer.GetAnim(), 0);

		int[] markers = ent_.m_sprite.GetFrameMarkers(frame);

		int x = GLLib.Math_FixedPointToInt(ent_.m_x);
		int y = GLLib.Math_FixedPointToInt(ent_.m_y);

		if (markers != null) {

			// With a marker the effect is anchored at the first frame's marker plus its offsets,
			// otherwise at the entity origin; layer 3's camera then converts it to screen space.
			x = GLLib.Math_FixedPointToInt(ent_.m_x) + markers[0] + ent_.m_sprite.GetAFramesOX(ent_.m_animationPlayer.GetAnim(), 0);

			y = GLLib.Math_FixedPointToInt(ent_.m_y) + markers[1] + ent_.m_sprite.GetAFramesOY(ent_.m_animationPlayer.GetAnim(), 0);

		}

		x -= GLLibPlayer.Tileset_GetCameraX(3);
		y -= GLLibPlayer.Tileset_GetCameraY(3);

		if (ent_.m_type == 7) {
			int SprIdx = 0;
			int Character = 158;
			// The aframe index steps once per full cycle length: 4 aframes at 20 fps (50 ms each)
			// give a divisor of 200, so a counter of 1000 gives 5, wrapped to 1.
			int aframe = ent_.m_stunCounter / (cGame.s_test2_sprites[SprIdx].GetAFrames(Character) * (1000 / GLLibConfig.FPSLimiter));
			aframe %= cGame.s_test2_sprites[SprIdx].GetAFrames(Character);
			cGame.s_test2_sprites[SprIdx].PaintAFrame(GLLib.g, 158, aframe, x, y, 0);
			return;
		}
	}

	public static void enterDie(cEntity ent_) {
		if (ent_ != cGame.s_game_player && ent_.m_type != 37 && ent_.m_type != 92) {
			// The kill count and the clAdd effect happen once per entity, so a revived type 26
			// adds to neither when it dies again.
			if (!ent_.s_isAlreadyDead) {
				cGame.s_numberOfEnemiesKilled++;
			}

			int count = 1;
			int unit = 16;
			// With count 1 and unit 16 the point sits 8 pixels left of and 32 above the entity,
			// then a random offset of up to 16 raises it.
			int x = GLLib.Math_FixedPointToInt(ent_.m_x) - (count * unit / 2);
			int y = GLLib.Math_FixedPointToInt(ent_.m_y) - 32;

			if (!ent_.s_isAlreadyDead) {
				cGame.clAdd(1, x, y - GLLib.Math_Rand(0, 16), 10, GLLib.Math_Rand(0, 3), -1);
			}
		}

		// updateDie reuses m_stunCounter as time spent dying, so it restarts at zero.
		ent_.m_stunCounter = 0;
		ent_.m_vx = 0;
		ent_.m_vy = 0;
		ent_.m_hp = 0;
	}

	public void updateDie(cEntity ent_) {
		ent_.m_stunCounter += GLLib.s_game_frameDT;
		if (ent_.m_animationPlayer.IsAnimOver()) {
			// Types 40 to 42 take type -1 only when their last state was 13; otherwise they keep
			// their type.
			if ((ent_.m_type == 40 || ent_.m_type == 41 || ent_.m_type == 42) && m_iLastState == 13) {
				ent_.m_type = -1;
				if (s_targetEntity == this) {
					s_targetEntity = null;
				}
			}

			if (ent_.m_type != 7) {
				if (ent_.m_type == 26) {
					if (!s_isDead) {
						s_emeny_die_time = GLLib.s_game_timeWhenFrameStart;
						s_isDead = true;
						s_isAlreadyDead = true;
						switchState(0);

						// Type 26 revives once: s_isDead blocks a second revival and
						// s_isAlreadyDead stops enterDie counting the kill again. HP becomes 19
						// times the difficulty scale.
						m_hp = (19 * cGame.DIFF_SCALE_ARRAY[cGame.s_Difficulty]);
						m_hpMax = (19 * cGame.DIFF_SCALE_ARRAY[cGame.s_Difficulty]);

						if (s_targetEntity == this) {
							s_targetEntity = null;
						}
					}
				} else {
					ent_.m_type = -1;
				}
			}

			if (cGame.s_limitDataIndex != -1) {
				cGame.testLimitZoneCancel();
			}
		}
	}

	public static void paintDie(cEntity ent_) {
	}

	public static void exitDie(cEntity ent_) {
	}

	public static int nextHurtState(int weapon_, int offset_) {
		if (offset_ == -1)
			return combatGetWeaponInfo(weapon_, 3);

		// Weapons 1 and 4 always give reaction 4 once ability stat 4 or 3 reaches the score limit.
		if ((weapon_ == 1 && cGame.s_abPlayerStats[4] == cGame.AB_SCORE_LIMIT)
				|| (weapon_ == 4 && cGame.s_abPlayerStats[3] == cGame.AB_SCORE_LIMIT))
			return 4;

		// weapon_ + offset_ must index 0..9 of WEAPON_SPECIAL_REACTION.
		return WEAPON_SPECIAL_REACTION[weapon_ + offset_];
	}

	public static void setToCinematicMode() {
		// Only the listed types enter state 1; all others keep their current state.
		for (int i = 0; i < s_numberOfEntities; i++) {
			cEntity entity = s_entities[i];

			if (entity.m_type == 7 || entity.m_type == 9
					|| entity.m_type == 24 || entity.m_type == 26
					|| entity.m_type == 37 || entity.m_type == 92
					|| entity.m_type == 40 || entity.m_type == 41
					|| entity.m_type == 42) {

				entity.switchState(1);
			}
		}
	}

	public void enterCinematic(cEntity ent_) {
		ent_.m_cinematicFlags = 0x0;
	}

	public void updateCinematic(cEntity ent_) {
		if (!cGame.s_isCinematicRunning) {
			ent_.switchState(0);
		}
	}

	public void exitCinematic(cEntity ent_) {
		ent_.m_cinematicFlags = 0x0;
	}

	void setPlayerHpAccordingAbility() {
		final int hpAbility = 5;
		// HP is 8, 7 or 6 by ability level; the difficulty-2 cut makes it 5, 4 or 3.
		if (cGame.s_abPlayerStats[hpAbility] >= cGame.AB_LIMIT_LVL_2)
		{
			m_hp = 8;
		} else if (cGame.s_abPlayerStats[hpAbility] >= cGame.AB_LIMIT_LVL_1)
		{
			m_hp = 7;
		} else {
			m_hp = 6;
		}

		// three hit points less on difficulty 2
		if (cGame.s_Difficulty == 2) {
			m_hp -= 3;
		}

		// m_hpMax follows the reduced value, so difficulty 2 also lowers the cap.
		m_hpMax = m_hp;
		cGame.s_hudOldPlayerHP = -1;
	}

	int playerSetup(byte[] data, int offset) {
		s_playerPower = 100;
		cGame.s_abHpTimer = 0;

		s_Player_Game_Time = -1;
		s_Player_Die_Show_With = false;
		// Indexed by s_currentLevel, which must be 0..7; a first entry of -1 leaves
		// s_Player_Game_Time at -1.
		if (PLAYER_GAME_TIME_ARRAY[cGame.s_currentLevel][0] != -1) {
			s_Player_Game_Time = PLAYER_GAME_TIME_ARRAY[cGame.s_currentLevel][s_Player_Game_Time_Point];
		}

		// A spawn point already set means a respawn: only the power, timer and game-time fields
		// above are reset, and position, HP and state machine are left untouched here.
		if (s_playerSpawnX != -1 && s_playerSpawnY != -1) {
			return 7;
		}

		m_isOnRope = false;
		m_rpNode = -1;
		m_rpRope = -1;

		s_hkHook = -1;
		m_hkStep = 0;

		s_hkBolas = new GLLibPlayer(cGame.s_test2_sprites[13], 0, 0);
		initStateMachine(this);

		switchState(10);
		// Spawn coordinates are read as shorts at offset+3 and offset+5 and converted to fixed
		// point.
		m_x = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(data, offset + 3));
		m_y = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(data, offset + 5));
		m_prevX = m_x;
		m_prevY = m_y;
		// Recording the spawn here makes the next call take the early return above.
		s_playerSpawnX = m_x;
		s_playerSpawnY = m_y;

		m_node = -1;

		m_data = new int[2];
		m_data[0] = 0;
		m_data[1] = 0;

		m_sprite = cGame.s_test2_sprites[0];
		m_animationPlayer = new GLLibPlayer(m_sprite, GLLibPlayer.Tileset_GetCameraX(3), GLLibPlayer.Tileset_GetCameraX(3));
		updateFrameRect(this);
		m_flags = 0x0;
		setFlag(0);
		setFlag(4);

		m_direction = 0;

		s_player_runing_timer = 0;

		setPlayerHpAccordingAbility();
		m_node = -1;
		s_playerkeyPressed = -1;

		m_weaponReactionOffset = -1;

		s_playerTrailConfiguration = new short[25];
		cGame.comMemSetShort(s_playerTrailConfiguration, 0, -1, s_playerTrailConfiguration.length);

		playerRepeatkeyPressedSetup();
		combatInit();

		m_layer = 3;
		m_speed = RUN_SPEED;

		s_playerFallHeight = 0;
		return 7;
	}

	void updatePlayerRect() {

		if (m_iCurrentState == 47) {
			cEntity.s_rect[3] = cEntity.s_rect[2] = cEntity.s_rect[1] = cEntity.s_rect[0] = 0;
			return;
		}

		int flags = 0x0;
		if (m_animationPlayer.GetTransform() == 2)
			flags = 2 >> 1;

		// Rect frame choice: 0 while rising in state 7 or 9, 3 for states 41 to 43 and 46, 2 for
		// state 17 or the listed anims, otherwise 1.
		if ((m_iCurrentState == 7 || m_iCurrentState == 9) && m_vy < 0) {
			m_sprite.GetFrameRect(s_rect, 0, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), flags);
			return;
		}

		if (m_iCurrentState == 43 || m_iCurrentState == 41 || m_iCurrentState == 46 || m_iCurrentState == 42) {
			m_sprite.GetFrameRect(s_rect, 3, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), flags);
			return;
		}

		if (m_iCurrentState == 17 || m_animationPlayer.GetAnim() == 49 || m_animationPlayer.GetAnim() == 46 || m_animationPlayer.GetAnim() == 53 || m_animationPlayer.GetAnim() == 47) {
			m_sprite.GetFrameRect(s_rect, 2, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), flags);
			return;
		}

		m_sprite.GetFrameRect(s_rect, 1, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), flags);

		// keep the animation rect horizontally inside the body rect
		if (m_iCurrentState == 19) {
			int left = s_rect[0];
			int right = s_rect[2];

			// Without an animation the frame-1 rect is kept unclamped.
			if (m_animationPlayer.GetAnim() == -1)
				return;

			updateEntityRect(this);

			if (s_rect[0] < left) {
				s_rect[0] = left;
			}

			if (s_rect[2] > right)
				s_rect[2] = right;
		}
	}
    /** Should the player render its shadow? */
    boolean m_fxCanRenderShadow;
    /** Bounding box */

    static int s_hkState;
    static int s_playerInvincibleTimer;
    /**
     * Names for states 0 to 48, indexed by state number. States 49, 51 and 52 have no entry.
     */
    static final String[] s_dbgPlayerState = {
        "IDLE", "CINEMATIC", "HURT", "STUN", "DIE", "RUN", "RUN_TURN", "JUMP", "JUMP_BACK",
        "RUNNING_JUMP", "FALL", "LAND", "WALL_HANG",
        "WALL_RIDE", "PLATFORM_CLIMB", "WALL_CLIMB", "WALL_CLIMB_IDLE", "CROUCHED",
        "SLIDE", "HANGING_ROPE", "FIRING_HOOK", "RETURN_HOOK", "ROLL", "ATTACK", "THROW",
        "DASH", "DASH_HIT", "SPECIAL_HIT", "POWER_HIT", "CHARGE", "HIT", "DASH_STOP", "FREE_TARGETING",
        "REVERSE HIT", "RESPAWN", "RECOVERY", "HURT_SLIDE", "HURT_JUMP","HURT_LAYDOWN",
        "ENTITY_GRAB", "ENTITY_RIDE", "ROOF IDLE", "ROOF MOVE", "ROOF CLIMB", "ROOF DESCEND",
        "MOVE BOULDER", "ROOF_LEAP", "CAPTURED", "PRAY"
    };

    /**
     * -1 means no state. The switch in player_SendMessage has no case for -1, so nothing
     * state-specific runs before the first state is entered.
     */
    static void initStateMachine( cEntity ent_ ) {
        ent_.m_iLastState = -1;
        ent_.m_iNextState = -1;
        ent_.m_bExitCurrentState = false;
        ent_.m_bEnterNextState = true;
        ent_.m_iCurrentState = -1;
    }

    /**
     * Coordinates come in whole units. Any direction below 1 maps to 0, everything else to 1.
     */
    static void setSpawnLocation( int x_, int y_, int direction ) {
        s_playerSpawnX = GLLib.Math_IntToFixedPoint( x_ );
        s_playerSpawnY = GLLib.Math_IntToFixedPoint( y_ );
        if( direction < 1 ) {
            s_playerSpawnDirection = 0;
        } else {
            s_playerSpawnDirection = 1;
        }
    }
    public static int s_playerLastKey;
    public static int s_playerKeyTimer;
    public static boolean s_playerHaveDoublePressedAKey;
    public static boolean s_isPlayerOnAMP = false;
    /** Last X of the swing node the player is on */
    static int s_oldNodeX;

    /**
     * The parameter shadows the field: bare m_iNextState is the requested state and
     * this.m_iNextState is the one already queued. This method only queues the state and raises
     * the exit flag. The actual change happens later, in player_goToNextState.
     */
    void switchState( int m_iNextState ) {

        if( s_playerInvincibleTimer > 0 && // an invincible player takes no damage
                m_type == 7 && m_iNextState == 2 ) {
            return;
        }

        // A request is dropped when HURT is asked for while in DIE, RESPAWN or 52, when a queued
        // HURT would be replaced by anything but CINEMATIC, when DIE or CINEMATIC is already
        // queued, or when the entity is in DIE and the request is not RESPAWN (types 26 and 40
        // excepted).
        if( ( m_iNextState == 2 && ( m_iCurrentState == 4 || m_iCurrentState == 34 || m_iCurrentState == 52 ) ) ||
                ( this.m_iNextState == 2 && m_iNextState != 1 ) || ( this.m_iNextState == 4 ) ||
                ( m_iCurrentState == 4 && m_iNextState != 34 && m_type != 26 && m_type != 40 ) || ( this.m_iNextState == 1 ) ) {
            return;
        }
        // In state 52, type 7 can only leave for RESPAWN.
        if( m_type == 7 && m_iCurrentState == 52 && m_iNextState != 34 ) {
            return;
        }
        if( m_type == 7 ) {
            // A queued HURT_SLIDE, HURT_JUMP or HURT_LAYDOWN can only be overridden by CINEMATIC.
            // Every switch accepted for type 7 clears flag 15, which releases the early return in
            // player_Update.
            if( ( this.m_iNextState == 37 || this.m_iNextState == 38 || this.m_iNextState == 36 ) && m_iNextState != 1 ) {
                return;
            }
            unsetFlag( 15 );
        }

        // A second request before the first is entered overwrites it; this is only logged.
        if( this.m_iNextState != -1 ) {
            GLLib.Dbg( "Switching state before allowing next state to start." );
            GLLib.Dbg( "Trying to change state to:" + m_iNextState );
            GLLib.Dbg( "Next state queued already is:" + this.m_iNextState );
        }
        this.m_iNextState = m_iNextState;
        this.m_bExitCurrentState = true;
    }

    void player_SendMessage( int message ) {
        int state = m_iCurrentState;

        // while a new state waits to be entered, paint with the previous state
        if( message == 2 && m_bEnterNextState ) {
            state = m_iLastState;
        }
        switch( state ) {
            case 0:
                player_handleMessage_ENTITY_IDLE( message );
                break;

            case 1:
                player_handleMessage_ENTITY_CINEMATIC( message );
                break;

            case 2:
                player_handleMessage_ENTITY_HURT( message );
                break;

            case 3:
                player_handleMessage_ENTITY_STUN( message );
                break;

            case 4:
                player_handleMessage_ENTITY_DIE( message );
                break;

            case 5:
                player_handleMessage_PLAYER_RUN( message );
                break;

            case 6:
                player_handleMessage_PLAYER_RUN_TURN( message );
                break;

            case 7:
                player_handleMessage_PLAYER_JUMP( message );
                break;

            case 8:
                player_handleMessage_PLAYER_JUMP_BACK( message );
                break;

            case 9:
                player_handleMessage_PLAYER_RUNNING_JUMP( message );
                break;

            case 10:
                player_handleMessage_PLAYER_FALL( message );
                break;

            case 11:
                player_handleMessage_PLAYER_LAND( message );
                break;

            case 12:
                player_handleMessage_PLAYER_WALL_HANG( message );
                break;

            case 13:
                player_handleMessage_PLAYER_WALL_RIDE( message );
                break;

            case 14:
                player_handleMessage_PLAYER_PLATFORM_CLIMB( message );
                break;

            case 15:
                player_handleMessage_PLAYER_WALL_CLIMB_IDLE( message );
                break;

            case 16:
                player_handleMessage_PLAYER_WALL_CLIMB( message );
                break;

            case 17:
                player_handleMessage_PLAYER_CROUCHED( message );
                break;

            case 18:
                player_handleMessage_PLAYER_SLIDE( message );
                break;

            case 19:
                player_handleMessage_PLAYER_HANGING_ROPE( message );
                break;

            case 20:
                player_handleMessage_PLAYER_FIRING_HOOK( message );
                break;

            case 21:
                player_handleMessage_PLAYER_RETURN_HOOK( message );
                break;

            case 22:
                player_handleMessage_PLAYER_ROLL( message );
                break;

            case 23:
                player_handleMessage_PLAYER_ATTACK( message );
                break;

            case 24:
                player_handleMessage_PLAYER_THROW( message );
                break;

            case 25:
                player_handleMessage_PLAYER_DASH( message );
                break;

            case 26:
                player_handleMessage_PLAYER_DASH_HIT( message );
                break;

            case 27:
                player_handleMessage_PLAYER_SPECIAL_HIT( message );
                break;

            case 28:
                player_handleMessage_PLAYER_POWER_HIT( message );
                break;

            case 30:
                player_handleMessage_PLAYER_HIT( message );
                break;

            case 31:
                player_handleMessage_PLAYER_DASH_STOP( message );
                break;

            case 32:
                player_handleMessage_PLAYER_FREE_TARGETING( message );
                break;
            case 33:
                player_handleMessage_PLAYER_REVERSE_HIT( message );
                break;
            case 34:
                player_handleMessage_PLAYER_RESPAWN( message );
                break;
            case 35:
                player_handleMessage_PLAYER_FALL_SAVING( message );
                break;
            case 36:
                player_handleMessage_PLAYER_HURT_SLIDE( message );
                break;
            case 37:
                player_handleMessage_PLAYER_HURT_JUMP( message );
                break;

            case 38:
                player_handleMessage_PLAYER_HURT_LAYDOWN( message );
                break;
            case 39:
                player_handleMessage_PLAYER_ENTITY_GRAB( message );
                break;
            case 40:
                player_handleMessage_PLAYER_ENTITY_RIDE( message );
                break;
            case 41:
                player_handleMessage_PLAYER_ROOF_IDLE( message );
                break;
            case 42:
                player_handleMessage_PLAYER_ROOF_MOVE( message );
                break;
            case 43:
                player_handleMessage_PLAYER_ROOF_CLIMB( message );
                break;
            case 44:
                player_handleMessage_PLAYER_ROOF_DESCEND( message );
                break;
            case 45:
                player_handleMessage_PLAYER_MOVE_BOULDER( message );
                break;
            case 46:
                player_handleMessage_PLAYER_ROOF_LEAP( message );
                break;
            case 47:
                player_handleMessage_PLAYER_CAPTURED( message );
                break;
            case 48:
                player_handleMessage_PLAYER_PRAY( message );
                break;
            case 49:
                player_handleMessage_PLAYER_GET_WEAPON( message );
                break;
            case 51:
                player_handleMessage_PLAYER_PANDORA( message );
                break;
        }
    }

    void player_Update() {
        // The countdown pauses in CINEMATIC, DIE, RESPAWN, PRAY, 51 and 52. Once it goes below
        // zero, state 52 is requested every frame until it is accepted.
        if( s_Player_Game_Time != -1 &&
                m_iCurrentState != 1 && m_iCurrentState != 4 &&
                m_iCurrentState != 34 && m_iCurrentState != 52 &&
                m_iCurrentState != 51 && m_iCurrentState != 48 ) {
            s_Player_Game_Time -= GLLib.s_game_frameDT;
            if( s_Player_Game_Time < 0 ) {
                switchState( 52 );
                s_Player_Die_Show_With = true;
            }
        }
        if( cGame.s_passPHY && cGame.s_Enable_in_cheat ) {
            // DEBUG ONLY!!  Free roam
            if( GLLib.IsKeyDown( 14 ) ) {
                m_y += GLLib.Math_IntToFixedPoint( 16 );
                m_speed = RUN_SPEED;
            }
            if( GLLib.IsKeyDown( 8 ) ) {
                m_y -= GLLib.Math_IntToFixedPoint( 16 );
                m_speed = RUN_SPEED;
            }
            if( GLLib.IsKeyDown( 10 ) ) {
                m_x -= GLLib.Math_IntToFixedPoint( 16 );
                m_speed = RUN_SPEED;
            }
            if( GLLib.IsKeyDown( 12 ) ) {
                m_x += GLLib.Math_IntToFixedPoint( 16 );
                m_speed = RUN_SPEED;
            }
            // Previous equals current, so nothing derived from movement this frame sees a
            // displacement.
            m_prevX = m_x;
            m_prevY = m_y;
            cGame.setCameraParam( 0, 0, 1, 1 );
            return;
        }

        updatePlayerPower();

        int playerX = m_x;
        int dx = m_prevX - playerX;

        // m_prevX and m_prevY hold the position at the start of this frame, before any movement.
        // The trail and the debug overlay use them.
        m_prevX = playerX;
        m_prevY = m_y;

        // While flag 15 is set, only animation 192 advances. Everything else is frozen, including
        // the invincibility countdown.
        if( testFlag( 15 ) && m_iCurrentState != 4 ) {
            if( m_animationPlayer.GetAnim() == 192 ) {
                int dt = GLLib.s_game_frameDT;
                m_animationPlayer.Update( dt );
            }
            return;
        }

        // decrement invincible timer
        if( s_playerInvincibleTimer > 0 ) {
            s_playerInvincibleTimer -= GLLib.s_game_frameDT;
        }
        // follow the swing node the player is attached to
        if( testFlag( 14 ) && m_node != -1 ) {
            // Follows the node by the change in its X since last frame, so s_oldNodeX must hold
            // the node's X when the player attaches. Y is set absolutely, one unit above the node.
            m_x += GLLib.Math_IntToFixedPoint( cGame.s_swSwings[ m_node + 5 ] - s_oldNodeX );
            s_oldNodeX = cGame.s_swSwings[ m_node + 5 ];
            m_y = GLLib.Math_IntToFixedPoint( cGame.s_swSwings[ m_node + 6 ] - 1 );
        }

        // During cinematics no keys are read, and no movement, gravity or wall checks run here.
        if( cGame.s_isCinematicRunning ) {
            updateCommon();
            enterNextState( this );
            player_SendMessage( 1 );
            player_goToNextState();
            updateFrameRect( this );
        } else // normal state
        {
            playerRepeatkeyPressedHandling();
            combatHandleKeys();
            playerDetectClimbableWall();
            enterNextState( this );
            // send a frame to the current state
            player_SendMessage( 1 );
            // update translation forces
            updateCommon();
            if( !testFlag( 7 ) ) {
                if( m_vx != 0 || m_vy != 0 ) {
                    updateEntityPosition();
                    if( !testFlag( 1 ) ) {
                        // m_vy is per second and frame time is in milliseconds. Example: m_vy of
                        // 300 units and a 50 ms frame add 15 units. Height accumulates only while
                        // flag 1 is clear.
                        s_playerFallHeight += m_vy * GLLib.s_game_frameDT / 1000;
                    }
                }
            }

            // Flags 8 and 10 are refreshed only in WALL_HANG and WALL_RIDE, and not when a JUMP is
            // queued. Elsewhere they keep their last values.
            if( ( m_iCurrentState == 12 || m_iCurrentState == 13 ) && m_iNextState != 7 ) {
                if( cGame.lvlEntityIsOnTopOfAWall( this ) ) {
                    setFlag( 8 );
                } else {
                    unsetFlag( 8 );
                }
                if( cGame.lvlEntityIsOnBottomOfAWall( this ) ) {
                    setFlag( 10 );
                } else {
                    unsetFlag( 10 );
                }
            }
            unsetFlag( 22 );
            // test gravity
            player_updateGravity();
            player_goToNextState();
            // Check if player is standing on a slippery surface
            playerDetectSlipperySurface();
            // keep the player within the camera range
            if( cGame.s_isFakeCinematic ) {
                // Keeps m_x between the camera target and 240 units to its right.
                if( m_x > cGame.s_cameraTargetX + GLLib.Math_IntToFixedPoint( 240 ) ) {
                    m_x = cGame.s_cameraTargetX + GLLib.Math_IntToFixedPoint( 240 );
                } else if( m_x < cGame.s_cameraTargetX ) {
                    m_x = cGame.s_cameraTargetX;
                }
            }
            updateFrameRect( this );
        }
    }

    void player_goToNextState() {
        // ask the current state if it wants to exit
        if( m_bExitCurrentState ) {
            // tell the current state it is exiting
            player_SendMessage( 3 );
            // then change his status
            goToNextState( this );
        }
    }

    void playerDetectClimbableWall() {
        // && binds tighter than ||: HANGING_ROPE skips only when not on a rope, and FIRING_HOOK or
        // RETURN_HOOK skip only while s_hkState is 12.
        if( m_iCurrentState == 12
                || m_iCurrentState == 13
                || m_iCurrentState == 14
                || m_iCurrentState == 34
                || m_iCurrentState == 47
                || m_iCurrentState == 19 && !m_isOnRope || ( m_iCurrentState == 20 || m_iCurrentState == 21 )
                && s_hkState == 12 ) {
            return;
        }
        // touching a wall while not on the floor: start hanging on it
        if( testFlag( 9 ) && !testFlag( 1 ) ) {
            // No hang is started while animation 32 plays.
            if( m_animationPlayer.GetAnim() == 32 ) {
                return;
            }
            switchState( 12 );
        }
    }

    void playerDetectSlipperySurface() {

        if( m_iCurrentState == 18 || m_iCurrentState == 7 || testFlag( 7 ) ) {
            return;
        }

        // check if player tries to walk on a slippery surface
        if( cGame.lvlIsSlipperyTile( this ) && !cGame.lvlCanEntityFall( this ) ) {
            switchState( 18 );
        }
    }

    void playerPaint() {

        // Bit 64 of the millisecond clock hides the player for 64 ms, then shows it for 64 ms. A
        // dying player is always drawn.
        if( s_playerInvincibleTimer > 0 && // blink while invincible
                ( System.currentTimeMillis() & 64 ) != 0 && m_iCurrentState != 4 ) {
            return;
        }
        combatDetectionDebug();
        m_fxCanRenderShadow = true;
        entityPaintWaterPoolFx( this ); // This is painted behind the player
        playerUpdateTrail();
        if( cGame.dhIsEffectRequired( 4 ) ) {
            playerDreamHuntTrail();
        }

        // The state paints first so that it picks the animation before the position is set. m_x
        // and m_y are fixed point, converted to pixels relative to layer 3's camera.
        player_SendMessage( 2 );
        //paint player on screen
        m_animationPlayer.SetPos(
                GLLib.Math_FixedPointToInt( m_x ) - GLLibPlayer.Tileset_GetCameraX( 3 ),
                GLLib.Math_FixedPointToInt( m_y ) - GLLibPlayer.Tileset_GetCameraY( 3 ) );
        // Trail painting shares this sprite and leaves palette 1 or higher set, so palette 0 is
        // restored before the player is drawn.
        m_animationPlayer.GetSprite().SetCurrentPalette( 0 );

        paintCommon();
        combatDamageZoneDebug();
        // The targeting aid needs weapon 2, a type 26 target that is not dead or idling just after
        // death, and vertical overlap of the two bounding boxes.
        if( s_weapon == 2 && s_targetEntity != null && s_targetEntity.m_type == 26 &&
                s_targetEntity.m_iCurrentState != 4 && ( s_targetEntity.m_iCurrentState != 0 ||
                s_targetEntity.m_iLastState != 4 ) && s_targetEntity.m_rY0 < m_rY1 &&
                s_targetEntity.m_rY1 > m_rY0 ) {
            if( ( m_iCurrentState == 0 || m_iCurrentState == 24 ) ) {
                playerPaintFreeTargeting();
            }
        }
        // Resets the clip, which painting may have narrowed, before the overlay. m_rX0 to m_rY1
        // are already in pixels.
        GLLib.SetClip( 0, 0, GLLib.GetScreenWidth(), GLLib.GetScreenHeight() );
        // debug: bounding box, velocity and collision info
        int camX = GLLibPlayer.Tileset_GetCameraX( 3 );
        int camY = GLLibPlayer.Tileset_GetCameraY( 3 );
        final int x0 = m_rX0 - camX;
        final int y0 = m_rY0 - camY;
        final int x1 = m_rX1 - camX;
        final int y1 = m_rY1 - camY;
        int debugWitdt = x1 - x0;
        int debugHeight = y1 - y0;
        GLLib.SetColor( 0xFF0000 );
        GLLib.DrawRect( x0, y0, debugWitdt, debugHeight );
        final int xS0 = GLLib.Math_FixedPointToInt( m_prevX ) - camX;
        final int yS0 = GLLib.Math_FixedPointToInt( m_prevY ) - camY;
        final int xL0 = GLLib.Math_FixedPointToInt( m_x ) - camX;
        final int yL0 = GLLib.Math_FixedPointToInt( m_y ) - camY;
        GLLib.SetColor( 0xFF00FF );
        GLLib.DrawString( ( GLLib.Math_FixedPointToInt( m_vx ) + ", " + GLLib.Math_FixedPointToInt( m_vy ) ), 8, 8, 20 );
        GLLib.SetColor( 0xFF00FF );
        GLLib.FillRect( GLLib.s_Math_intersectX - 4 - camX, GLLib.s_Math_intersectY - 4 - camY, 8, 8 );
        final int left = m_rX0 - camX;
        final int top = m_rY0 - camY;
        final int right = m_rX1 - camX;
        final int bottom = m_rY1 - camY;
        if( testFlag( 2 ) ) {
            GLLib.SetColor( 0xFFFFFF );
            GLLib.DrawLine( left, top, left, bottom );
        }
        if( testFlag( 3 ) ) {
            GLLib.SetColor( 0xFFFFFF );
            GLLib.DrawLine( right, top, right, bottom );
        }
        if( testFlag( 19 ) ) {
            GLLib.SetColor( 0xFFFFFF );
            GLLib.DrawLine( left, top, right, top );
        }
        dbgRenderPlayer();
    }

    /** Applies gravity while the player is airborne */
    void player_updateGravity() {
        // No gravity on the floor (flag 1), while flag 9 is set, while flag 7 is set, in
        // WALL_HANG, WALL_RIDE and both wall climb states, or unless flag 0 is set.
        if( !testFlag( 1 ) && testFlag( 0 ) && !testFlag( 9 ) && !testFlag( 7 ) && m_iCurrentState != 13 && m_iCurrentState != 12 && m_iCurrentState != 15 && m_iCurrentState != 16 ) {
            int gravity = testFlag( 19 ) ? JUMP_GRAVITY_SPECIAL : JUMP_GRAVITY;
            updateEntityGravity( gravity );
        }
    }

    public void playerRepeatkeyPressedSetup() {
        s_playerLastKey = -1;
        s_playerKeyTimer = 0;
        s_playerHaveDoublePressedAKey = false;
    }

    /**
     * Returns keyFlag if that key was just pressed twice in a row, -1 otherwise.
     */
    public int wasRepeatedkeyPressed( int keyFlag ) {
        // Only valid in the frame after playerRepeatkeyPressedHandling, which clears the flag on
        // every call.
        if( s_playerHaveDoublePressedAKey && s_playerLastKey == keyFlag ) {
            return s_playerLastKey;
        }
        return -1;
    }

    /**
     * stuff to do after seeing if the key was pressed.
     * this will handle if the value sholud be reset.
     * this will also handle the timer for pressing the key again
     * and set the current key pressed.
     */
    public void playerRepeatkeyPressedHandling() {
        final int keyPressed = GLLib.WasAnyKeyPressed();
        s_playerHaveDoublePressedAKey = false;

        s_playerKeyTimer += GLLib.s_game_frameDT;
        // Double press window of 520 ms, measured from the first press of the key. Example: A at 0
        // ms and again at 300 ms counts, and A at 500 ms counts again because the timer was not
        // reset. A at 600 ms clears the last key, so that press starts a new window.
        if( s_playerKeyTimer <= 520 ) {
            if( keyPressed != -1 && s_playerLastKey == keyPressed ) {
                s_playerHaveDoublePressedAKey = true;
            }
        } else {
            // reset if timer is above key time
            s_playerLastKey = -1;
        }

        // if key is different reset timer
        if( s_playerLastKey != keyPressed && keyPressed != -1 ) {
            s_playerKeyTimer = 0;
            s_playerLastKey = keyPressed;
        }
    }

    public void playerUpdateTrail() {
        int i;
        // shift every entry one slot towards the front
        for( i = 5; i < s_playerTrailConfiguration.length; i += 5 ) {
            s_playerTrailConfiguration[i - 5 + 0] = s_playerTrailConfiguration[i + 0];
            s_playerTrailConfiguration[i - 5 + 1] = s_playerTrailConfiguration[i + 1];
            s_playerTrailConfiguration[i - 5 + 2] = s_playerTrailConfiguration[i + 2];
            s_playerTrailConfiguration[i - 5 + 3] = s_playerTrailConfiguration[i + 3];
            s_playerTrailConfiguration[i - 5 + 4] = s_playerTrailConfiguration[i + 4];
        }
        // store the current frame in the last entry
        i -= 5;
        // Stores the start-of-frame position in whole pixels, truncated to short. Flip is 1 only
        // when the transform is 2.
        s_playerTrailConfiguration[i + 0] = (short) GLLib.Math_FixedPointToInt( m_prevX );
        s_playerTrailConfiguration[i + 1] = (short) GLLib.Math_FixedPointToInt( m_prevY );
        s_playerTrailConfiguration[i + 2] = (short) m_animationPlayer.GetAnim();
        s_playerTrailConfiguration[i + 3] = (short) m_animationPlayer.GetFrame();
        s_playerTrailConfiguration[i + 4] = (short) ( m_animationPlayer.GetTransform() == 2 ? 1 : 0 );
    }

    public void playerDreamHuntTrail() {
        if( cGame.s_isCinematicRunning ) {
            return;
        }
        final int cameraX = GLLibPlayer.Tileset_GetCameraX( 3 );
        final int cameraY = GLLibPlayer.Tileset_GetCameraY( 3 );
        final ASprite as = m_animationPlayer.GetSprite();

        // Reads the fourth entry (indices 15 to 19), so the trail needs at least four entries. The
        // ghost is skipped while it matches the player's current anim, frame and pixel position.
        if( s_playerTrailConfiguration[17] != -1 && s_playerTrailConfiguration[18] != -1 &&
                ( s_playerTrailConfiguration[17] != m_animationPlayer.GetAnim()
                || s_playerTrailConfiguration[18] != m_animationPlayer.GetFrame() || s_playerTrailConfiguration[15] != (short) GLLib.Math_FixedPointToInt( m_x )
                || s_playerTrailConfiguration[16] != (short) GLLib.Math_FixedPointToInt( m_y ) ) ) {
            as.SetCurrentPalette( 1 );
            as.PaintAFrame( GLLib.g, s_playerTrailConfiguration[17], s_playerTrailConfiguration[18], s_playerTrailConfiguration[15] - cameraX, s_playerTrailConfiguration[16] - cameraY, s_playerTrailConfiguration[19] );
        }
    }

    public void playerRenderTrail() {
        // Not drawn while the dream hunt ghost (effect 4) is active.
        if( cGame.dhIsEffectRequired( 4 ) ) {
            return;
        }
        int oldX, oldY;

        final int cameraX = GLLibPlayer.Tileset_GetCameraX( 3 );
        final int cameraY = GLLibPlayer.Tileset_GetCameraY( 3 );

        final ASprite as = m_animationPlayer.GetSprite();

        // The oldest entry uses palette 3. Each later painted entry uses the next palette, capped
        // at the sprite's last one. Example with 5 palettes: 3, 4, 4, 4.
        int pal = 3;
        int j = 0;
        oldX = s_playerTrailConfiguration[j + 0];
        oldY = s_playerTrailConfiguration[j + 1];
        if( s_playerTrailConfiguration[j + 2] != -1
                && s_playerTrailConfiguration[j + 3] != -1 ) {
            as.SetCurrentPalette( pal );
            as.PaintAFrame( GLLib.g, s_playerTrailConfiguration[j + 2], s_playerTrailConfiguration[j + 3],
                    s_playerTrailConfiguration[j + 0] - cameraX,
                    s_playerTrailConfiguration[j + 1] - cameraY, s_playerTrailConfiguration[j + 4] );
            pal++;
            j = j + 5;
        }
        for( ; j < s_playerTrailConfiguration.length; j = j + 5 ) {

            if( s_playerTrailConfiguration[j + 2] != -1
                    && s_playerTrailConfiguration[j + 3] != -1 ) {
                as.SetCurrentPalette( pal );
                as.PaintAFrame( GLLib.g, s_playerTrailConfiguration[j + 2], s_playerTrailConfiguration[j + 3],
                        s_playerTrailConfiguration[j + 0] - cameraX,
                        s_playerTrailConfiguration[j + 1] - cameraY, s_playerTrailConfiguration[j + 4] );
                oldX = s_playerTrailConfiguration[j + 0];
                oldY = s_playerTrailConfiguration[j + 1];
                if( pal < as._palettes - 1 ) {
                    pal++;
                }
            }
        }
        paintCommon();
    }

    void dbgRenderPlayer() {
    }

    public static void entityPaintWaterPoolFx( cEntity ent_ ) {
    }

    public void playerApplySwingCamera() {
        if( testFlag( 14 ) && m_node != -1 ) {
            // A non-zero value at node offset 12 selects camera parameter 7 instead of 8.
            cGame.setCameraParam( 8, 0, cGame.s_swSwings[m_node + 12] != 0 ? 7 : 8, 1 );
        }
    }

	static int s_playerEmitter;

    // ROPES
    static final int RP_AUTO_SLIDE_SPEED = GLLib.Math_IntToFixedPoint(200);
	static final int RP_AUTO_SWING_SPEED = cEntity.RP_SWING_SPEED * 40 * 1;
	static final int RP_TYROL_SPEED_START = GLLib.Math_IntToFixedPoint(40);
	static final int RP_TYROL_SPEED_TRESHOLD = GLLib.Math_IntToFixedPoint(260);
	static final int RP_TYROL_SPEED_STEP = GLLib.Math_IntToFixedPoint(20);

	static int s_rpLastAngle = 0;
	static int s_rpLastAngleAcceleration = 0;
	
	// to clean later
	static int s_rpSwingDirection = 0;
	static int s_rpTimer = 0;

	public void notifyCanRoofHang(int y_) {
		// Runs only when no state change is queued and none of the hang anims is already playing.
		if ( (m_iCurrentState == 10 || m_iCurrentState == 7 || m_iCurrentState == 9 || m_iCurrentState == 46) && m_animationPlayer.GetAnim() != 129 && m_animationPlayer.GetAnim() != 125 && m_animationPlayer.GetAnim() != 127 && m_animationPlayer.GetAnim() != 128 && m_animationPlayer.GetAnim() != 133 && m_iNextState == -1) {
			m_vx = m_vy = 0;
			// y_ is a 16-pixel row; row 3 puts the entity at 47, one pixel above the row.
			m_y = GLLib.Math_IntToFixedPoint(y_ * 16 - 1);
			// The previous y is made equal to the new y so the snap is not seen as a fall.
			m_prevY = m_y;
			m_animationPlayer.SetAnim(125, -1);
			switchState(41);
			cEntity.goToNextState(this);
		}
	}

	void rpSwing(int speed_) {

		int rope = cGame.s_rpNodes[m_rpNode + 0];
		if(cGame.s_rpRopes[rope + 3] == 10) {
			return;
		}

		// A node with no previous node is not pushed.
		if(cGame.s_rpNodes[m_rpNode + 1] == -1) {
			return;
		}

		int speed = speed_;
		cGame.s_rpNodes[m_rpNode + 8] += speed;
		// Side push is signed, and the second field grows by half its size either way.
		speed = Math.abs(speed) / 2;

		cGame.s_rpNodes[m_rpNode + 9] += speed;
	}

	void rpVibrate() {

		int prevNode = cGame.s_rpNodes[m_rpNode + 1];
		int nextNode = cGame.s_rpNodes[m_rpNode + 2];

		// Alternates the push direction from frame to frame
		int decal = GLLib.Math_IntToFixedPoint(((GLLib.s_game_frameDT & 1) == 0) ? 1 * 10 : -1 * 10);

		cGame.s_rpNodes[m_rpNode + 8] += decal;

		cGame.s_rpNodes[prevNode + 8] -= decal;
		cGame.s_rpNodes[nextNode + 8] -= decal;
	}

	void bridgeParticleEffect(int type_) {

		int partId = cGame.createEmitter( GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y) );

		if(type_ == 5) {
			cGame.setEmitterAsset(partId, 14, 16);
			cGame.setEmitterAsset(partId, 3, GLLib.Math_Rand(4, 6) );

			cGame.setEmitterAsset(partId, 7, 1);
			cGame.setEmitterAsset(partId, 18, 1);
			cGame.setEmitterAsset(partId, 19, 1);

			cGame.setEmitterAsset(partId, 10, 64);

			cGame.setEmitterAsset(partId, 11, 0);
			cGame.setEmitterAsset(partId, 12, 0);
			cGame.setEmitterAsset(partId, 13, 0);
		}
		else if(type_ == 1) {
			cGame.setEmitterAsset(partId, 14, 16);
			cGame.setEmitterAsset(partId, 3, GLLib.Math_Rand(1, 3) );

			cGame.setEmitterAsset(partId, 7, 1);
			cGame.setEmitterAsset(partId, 18, 1);
			cGame.setEmitterAsset(partId, 19, 1);

			cGame.setEmitterAsset(partId, 10, 64);

			cGame.setEmitterAsset(partId, 11, 8);
			cGame.setEmitterAsset(partId, 12, 20);
			cGame.setEmitterAsset(partId, 13, 5);
		}
		else {
			return;
		}

		cGame.startEmitter(partId);
	}

	void bridgeParticleEffectWithRandom(int type_) {
		// The effect is played only when the roll is 0.
		if(GLLib.Math_Rand(0, 3) != 0) {
			return;
		}
		bridgeParticleEffect(type_);
	}

	void rpClimb(int speed_) {
		// speed_ is per 1000 ticks of s_game_frameDT; 400 at a frameDT of 50 moves 20.
		int dist = (speed_ * GLLib.s_game_frameDT) / 1000;

		// Switch nodes
		if(dist > cGame.s_rpNodes[m_rpNode + 3]) {

			int nextId = cGame.s_rpNodes[m_rpNode + 2];
			GLLib.Assert(nextId != -1, "Next node not found!");

			// Example: own gap 10, dist 14 gives diff 4. Next gains 10; with prev gap 30 the
			// entity gets 26 and prev gets 4 (40 before and after).
			int diff = dist - cGame.s_rpNodes[m_rpNode + 3];

			cGame.s_rpNodes[nextId + 3] += cGame.s_rpNodes[m_rpNode + 3];

			int prevId = cGame.s_rpNodes[m_rpNode + 1];

			int prevPrevId = cGame.s_rpNodes[prevId + 1];

			// At the rope's first node the entity stops on it and the rest of the distance is
			// dropped.
			if(prevPrevId == -1) {
				// Last node
				cGame.s_rpNodes[m_rpNode + 3] = 0;
			}
			else {
				// Switch node
				int rope = cGame.s_rpNodes[prevId + 0];

				bridgeParticleEffectWithRandom( cGame.s_rpRopes[rope + 3] );

				cGame.s_rpNodes[m_rpNode + 3] = cGame.s_rpNodes[prevId + 3] - diff;
				cGame.s_rpNodes[prevId + 3] = diff;

				// New order is prevPrev, entity, prev, next; all four links must be rewritten or a
				// traversal loops or skips.
				cGame.s_rpNodes[nextId + 1] = prevId;
				cGame.s_rpNodes[prevId + 2] = nextId;
				cGame.s_rpNodes[m_rpNode + 1] = prevPrevId;

				cGame.s_rpNodes[m_rpNode + 2] = prevId;
				cGame.s_rpNodes[prevId + 1] = m_rpNode;
				cGame.s_rpNodes[prevPrevId + 2] = m_rpNode;
			}
		}
		else {
			// Same node
			int nextId = cGame.s_rpNodes[m_rpNode + 2];
			GLLib.Assert(nextId != -1, "Next node not found!");
			cGame.s_rpNodes[nextId + 3] += dist;
			cGame.s_rpNodes[m_rpNode + 3] -= dist;
		}
	}

	void rpSlide(int speed_) {

		int dist = (speed_ * GLLib.s_game_frameDT) / 1000;
		int nextId = cGame.s_rpNodes[m_rpNode + 2];

		// Switch nodes
		if(dist > cGame.s_rpNodes[nextId + 3]) {
			dist -= cGame.s_rpNodes[nextId + 3];
			int lastId = cGame.s_rpNodes[nextId + 2];

			// At the rope's last node the entity snaps onto it and any extra distance is dropped.
			if(lastId == -1) {

				// Last node
				cGame.s_rpNodes[m_rpNode + 3] += cGame.s_rpNodes[nextId + 3];
				cGame.s_rpNodes[nextId + 3] = 0;
			}
			else {
				// Switch node

				int rope = cGame.s_rpNodes[nextId + 0];

				bridgeParticleEffectWithRandom( cGame.s_rpRopes[rope + 3] );

				cGame.s_rpNodes[nextId + 3] += cGame.s_rpNodes[m_rpNode + 3];

				cGame.s_rpNodes[m_rpNode + 3] = dist;
				cGame.s_rpNodes[lastId + 3] -= dist;

				int prevId = cGame.s_rpNodes[m_rpNode + 1];

				// New order is prev, next, entity, last.
				cGame.s_rpNodes[prevId + 2] = nextId;
				cGame.s_rpNodes[nextId + 1] = prevId;

				cGame.s_rpNodes[m_rpNode + 1] = nextId;
				cGame.s_rpNodes[m_rpNode + 2] = lastId;

				cGame.s_rpNodes[nextId + 2] = m_rpNode;
				cGame.s_rpNodes[lastId + 1] = m_rpNode;
			}
		}
		else {
			// Same node
			cGame.s_rpNodes[m_rpNode + 3] += dist;
			cGame.s_rpNodes[nextId + 3] -= dist;

			// Only one player emitter at a time. Kind 13 always emits, and kinds 0 and 10 emit
			// only on a non-zero roll.
			if(s_playerEmitter == -1) {
				int rope = cGame.s_rpNodes[nextId + 0];
				int kind = cGame.s_rpRopes[rope + 3];
				if(((kind == 0 || kind == 10) && GLLib.Math_Rand(0, 3) != 0) || kind == 13) {
					s_playerEmitter = cGame.createEmitter( GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y) );
					cGame.setEmitterAsset(s_playerEmitter, 14, 16);
					cGame.setEmitterAsset(s_playerEmitter, 3, GLLib.Math_Rand(1, 3) );

					cGame.setEmitterAsset(s_playerEmitter, 7, 3);
					if(kind == 13) {
						cGame.setEmitterAsset(s_playerEmitter, 18, 2);
						cGame.setEmitterAsset(s_playerEmitter, 19, 3);
						cGame.setEmitterAsset(s_playerEmitter, 12, 40);
					}
					else {
						cGame.setEmitterAsset(s_playerEmitter, 18, 1);
						cGame.setEmitterAsset(s_playerEmitter, 19, 1);
						cGame.setEmitterAsset(s_playerEmitter, 12, 20);
					}

					cGame.setEmitterAsset(s_playerEmitter, 10, 64);

					cGame.setEmitterAsset(s_playerEmitter, 11, 8);
					cGame.setEmitterAsset(s_playerEmitter, 13, 5);

					cGame.startEmitter(s_playerEmitter);
				}
			}
		}
	}

	void rpRun(int speed_) {

		if(speed_ == 0) {
			return;
		}

		if(cGame.s_rpNodes[m_rpNode + 2] < 0) {
			return;
		}

		// The neighbours are read before moving, so the break test below can see that the entity
		// swapped places with breakNode.
		int prevNode = cGame.s_rpNodes[m_rpNode + 1];
		int nextNode = cGame.s_rpNodes[m_rpNode + 2];

		// Negative speed climbs toward the previous node and faces direction 1; positive speed
		// slides and faces direction 0.
		if(speed_ < 0) {
			rpClimb(-speed_);
			if(m_direction == 0) {
				entityTurn();
			}
		}
		else {
			rpSlide(speed_);
			if(m_direction == 1) {
				entityTurn();
			}
		}

		int rope = cGame.s_rpNodes[m_rpNode + 0];
		int breakNode = cGame.s_rpRopes[rope + 9];

		// Break the bridge once the entity has passed over its break node
		if(breakNode == -1 || (cGame.rpIsRopeBreakable(rope) && ((prevNode == breakNode && cGame.s_rpNodes[m_rpNode + 2] == breakNode) || (nextNode == breakNode && cGame.s_rpNodes[m_rpNode + 1] == breakNode)) )) {
			int cell = cGame.s_rpRopes[rope + 0];

			int side = (prevNode == breakNode) ? 1 : 0;
			cGame.rpBreakBridge(rope, breakNode, side);

			unsetFlag(1);
			unsetFlag(7);
			m_animationPlayer.SetAnim(29, -1);
			switchState(10);
		}

	}

	void updateSwingAnim() {

		int rope = cGame.s_rpNodes[m_rpNode + 0];

		short node = cGame.s_rpRopes[rope + 10];

		// The angle is taken from the rope's anchor node (rope + 10) to the entity node, then
		// shifted down to whole units.
		int angle = cGame.comAtan2(
			cGame.s_rpNodes[m_rpNode + 4] - cGame.s_rpNodes[node + 4],
			cGame.s_rpNodes[m_rpNode + 5] - cGame.s_rpNodes[node + 5]
		) >> GLLibConfig.math_fixedPointBase;

		int fAngleSpeed = angle - s_rpLastAngle;

		// A last angle of -1 marks that there is no previous sample, so no swing speed is counted.
		if(s_rpLastAngle == -1) {
			fAngleSpeed = 0;
		}

		if(fAngleSpeed == 0) {
			s_rpLastAngle = angle;
			s_rpLastAngleAcceleration = fAngleSpeed;
			// After s_rpTimer reaches 200, a breakable rope becomes kind 9 when the swing stops or
			// reverses.
			if(s_rpTimer >= 200 && cGame.rpIsRopeBreakable(rope)) {
				cGame.s_rpRopes[rope + 3] = 9;
			}
			return;
		}

		if(fAngleSpeed > 0) {
			if(s_rpTimer >= 200 && s_rpSwingDirection == 0 && cGame.rpIsRopeBreakable(rope)) {
				cGame.s_rpRopes[rope + 3] = 9;
			}
			s_rpSwingDirection = 1;
		}
		else if(fAngleSpeed < 0) {
			if(s_rpTimer >= 200 && s_rpSwingDirection == 1 && cGame.rpIsRopeBreakable(rope)) {
				cGame.s_rpRopes[rope + 3] = 9;
			}
			s_rpSwingDirection = 0;
		}

		int sign = (fAngleSpeed == 0) ? 0 : ((fAngleSpeed < 0) ? -1 : 1);
		int lastSign = (s_rpLastAngleAcceleration == 0) ? 0 : ((s_rpLastAngleAcceleration < 0) ? -1 : 1);
		// The swing reversed this frame. Facing against the swing with the angle outside 40..88
		// plays turn anim 40 and sends out particles.
		if(sign != lastSign) {
			if(s_rpSwingDirection != m_direction &&
				(angle < 40 || angle > 88)
			) {
				m_animationPlayer.SetAnim(40, 1);
				short cell = cGame.s_rpRopes[rope + 0];
				short offsetX = cGame.s_rpGrid[cell + 0];
				short offsetY = cGame.s_rpGrid[cell + 1];

				int emitX = offsetX + GLLib.Math_FixedPointToInt(cGame.s_rpNodes[node + 4]);
				int emitY = offsetY + GLLib.Math_FixedPointToInt(cGame.s_rpNodes[node + 5]);

				int partId;

				// Kind 4 ropes emit at the anchor plus its grid cell offset; all other ropes emit
				// at the entity.
				if(cGame.s_rpRopes[rope + 3] == 4) {
					partId = cGame.createEmitter(emitX, emitY);
					cGame.setEmitterAsset(partId, 14, 18);

					cGame.setEmitterAsset(partId, 7, 4);
					cGame.setEmitterAsset(partId, 18, 4);
					cGame.setEmitterAsset(partId, 19, 4);

					cGame.setEmitterAsset(partId, 10, 64);

					cGame.setEmitterAsset(partId, 11, 128);
					cGame.setEmitterAsset(partId, 12, 40);
					cGame.setEmitterAsset(partId, 13, 10);

					cGame.setEmitterAsset(partId, 7, 12);
					cGame.setEmitterAsset(partId, 18, 6);
					cGame.setEmitterAsset(partId, 19, 12);
					cGame.setEmitterAsset(partId, 16, 8780264);
					cGame.setEmitterAsset(partId, 17, 125940);

					cGame.setEmitterAsset(partId, 4, 3);
					cGame.setEmitterAsset(partId, 5, 1);
					cGame.setEmitterAsset(partId, 15, 800);
				}
				else {
					partId = cGame.createEmitter(
						GLLib.Math_FixedPointToInt(m_x),
						GLLib.Math_FixedPointToInt(m_y)
					);
					cGame.setEmitterAsset(partId, 14, 16);
					cGame.setEmitterAsset(partId, 3, 1);

					cGame.setEmitterAsset(partId, 7, 4);
					cGame.setEmitterAsset(partId, 18, 2);
					cGame.setEmitterAsset(partId, 19, 4);

					cGame.setEmitterAsset(partId, 10, 64);

					cGame.setEmitterAsset(partId, 11, 8);
					cGame.setEmitterAsset(partId, 12, 30);
					cGame.setEmitterAsset(partId, 13, 5);
				}

				cGame.startEmitter(partId);
			}
			else if(m_animationPlayer.GetAnim() == 39) {
				setSmallSwingAnim(angle);
			}
		}

		// The turn is applied only when anim 40 ends, so m_direction stays fixed during it.
		if(m_animationPlayer.GetAnim() == 40) {
			if(m_animationPlayer.IsAnimOver()) {
				entityTurn();
				m_animationPlayer.SetAnim(39, 1);
			}
		}
		else if(m_animationPlayer.GetAnim() != 39) {
			setSmallSwingAnim(angle);
		}

		s_rpLastAngle = angle;
		s_rpLastAngleAcceleration = fAngleSpeed;
	}

	public void setSmallSwingAnim(int angle_) {

		int angle = angle_;

		// Facing direction 1 mirrors the angle; 50 becomes 78 and picks anim 43.
		if(m_direction == 1) {
			angle = 128 - angle;
		}

		if(angle >= 80) {
			m_animationPlayer.SetAnim(42, 1);
		}
		else if(angle >= 78) {
			m_animationPlayer.SetAnim(43, 1);
		}
		else if(angle >= 48) {
			m_animationPlayer.SetAnim(44, 1);
		}
		else {
			m_animationPlayer.SetAnim(45, 1);
		}
	}
    static int s_rpTrampolineState;
	static int s_rpTrampolineY = 0;

    public void player_handleMessage_PLAYER_HANGING_ROPE(int message) {
        // enter
        if (message == 0) {
            cGame.s_mpPlatform = -1;

            s_rpTrampolineY = 0;
            s_rpTrampolineState = 0;
            s_rpTimer = 0;

            s_rpLastAngle = -1;

            int ropeIdx = cGame.s_rpNodes[m_rpNode + 0];

            short ropeType = cGame.s_rpRopes[ropeIdx + 3];

            // The camera is set only when s_limitRx0 is -1.
            if (cGame.s_limitRx0 == -1) {
                if (ropeType == 13)  // Tyrolean
                {
                    cGame.setCameraParam(9, 0, 2, 1);
                } else {
                    cGame.setCameraParam(3, 0, 1, 1);
                }
            }

            setFlag(7);
            unsetFlag(1);

            if (ropeType == 1) {
                m_animationPlayer.SetAnim(37, -1);
            } else {
                m_animationPlayer.SetAnim(41, 1);
            }

            int ropeCell = cGame.s_rpRopes[ropeIdx + 0];

            final int offsetX = GLLib.Math_IntToFixedPoint(cGame.s_rpGrid[ropeCell + 0]);
            final int offsetY = GLLib.Math_IntToFixedPoint(cGame.s_rpGrid[ropeCell + 1]);

            // The player's speed goes into the node's slots 8 and 9, the same slots that later get
            // swing speed and gravity. It is then cleared below so it is not applied to the player
            // as well.
            cGame.s_rpNodes[m_rpNode + 8] += m_vx;
            cGame.s_rpNodes[m_rpNode + 9] += m_vy;

            m_vx = 0;
            m_vy = 0;

            s_rpSwingDirection = m_direction;

            m_x = cGame.s_rpNodes[m_rpNode + 4] + offsetX;
            m_y = cGame.s_rpNodes[m_rpNode + 5] + offsetY;

            // Only types 0 and 4 start auto sliding and get an emitter, placed at the head node
            // plus the cell offset.
            if ((ropeType == 0) || (ropeType == 4)) {
                setFlag(23);

                final int cellPixelX = GLLib.Math_FixedPointToInt(offsetX);

                final int cellPixelY = GLLib.Math_FixedPointToInt(offsetY);

                short headNode = cGame.s_rpRopes[ropeIdx + 10];

                final int createEmitter = cGame.createEmitter(cellPixelX + GLLib.Math_FixedPointToInt(cGame.s_rpNodes[headNode + 4]), cellPixelY + GLLib.Math_FixedPointToInt(cGame.s_rpNodes[headNode + 5]));
                if (cGame.s_rpRopes[ropeIdx + 3] == 4)
                {
                    cGame.setEmitterAsset(createEmitter, 14, 18);
                    cGame.setEmitterAsset(createEmitter, 7, 4);
                    cGame.setEmitterAsset(createEmitter, 18, 4);
                    cGame.setEmitterAsset(createEmitter, 19, 4);
                    cGame.setEmitterAsset(createEmitter, 10, 4 << 4);
                    cGame.setEmitterAsset(createEmitter, 12, 5 << 4);
                    cGame.setEmitterAsset(createEmitter, 13, 10);
                    cGame.setEmitterAsset(createEmitter, 7, 20);
                    cGame.setEmitterAsset(createEmitter, 18, 12);
                    cGame.setEmitterAsset(createEmitter, 19, 20);
                    cGame.setEmitterAsset(createEmitter, 16, 8780264);
                    cGame.setEmitterAsset(createEmitter, 17, 125940);
                    cGame.setEmitterAsset(createEmitter, 4, 4);
                    cGame.setEmitterAsset(createEmitter, 5, 1);
                    cGame.setEmitterAsset(createEmitter, 15, 600);
                } else {
                    cGame.setEmitterAsset(createEmitter, 14, 1 << 4);
                    cGame.setEmitterAsset(createEmitter, 7, 4);
                    cGame.setEmitterAsset(createEmitter, 18, 4);
                    cGame.setEmitterAsset(createEmitter, 19, 4);
                    cGame.setEmitterAsset(createEmitter, 3, 1);
                    cGame.setEmitterAsset(createEmitter, 10, 4 << 4);
                    cGame.setEmitterAsset(createEmitter, 11, 2 << 4);
                    cGame.setEmitterAsset(createEmitter, 12, 30);
                    cGame.setEmitterAsset(createEmitter, 13, 5);
                }
                cGame.startEmitter(createEmitter);
            }

            if ((m_iLastState == 20) && ((s_hkState == 7) || (s_hkState == 9) || (s_hkState == 10)) && (s_hkHook != -1)) {
                int swingSpeed = RP_AUTO_SWING_SPEED;

                short hookX = cGame.s_hkHooks[s_hkHook + 3];
                short hookY = cGame.s_hkHooks[s_hkHook + 4];

                // The angle comes from the player's pixel offset to the hook. Direction 1 is
                // boosted only within 32..128 and gets a negative speed. Any other direction is
                // boosted only at 96 or less.
                int swingAngle = GLLib.Math_FixedPointToInt(cGame.comAtan2(GLLib.Math_FixedPointToInt(m_x) - hookX, GLLib.Math_FixedPointToInt(m_y) - hookY));

                if (s_rpSwingDirection == 1) {
                    if (swingAngle < 32 || swingAngle > 128) {
                        // Leaving here also skips the Tyrolean setup below, so the boost and the
                        // type 13 setup run only when the angle test passes.
                        return;
                    }

                    swingSpeed = -swingSpeed;
                } else {
                    if (swingAngle > 96) {
                        return;
                    }
                }
                cGame.s_rpNodes[m_rpNode + 8] += swingSpeed;

                updateHangingRope();
            }
            if (ropeType == 13) {
                final short tailNode = cGame.s_rpRopes[ropeIdx + 11];

                final short headNode = cGame.s_rpRopes[ropeIdx + 10];
                if (cGame.s_rpNodes[headNode + 4] < cGame.s_rpNodes[tailNode + 4]) {
                    m_direction = 0;
                } else {
                    m_direction = 1;
                }

                entitySetTransform();

                // m_vx was zeroed above, so unless the updateHangingRope call just made changed
                // it, this clamps 0 up to RP_TYROL_SPEED_START.
                m_speedX = cGame.comClamp(m_vx, RP_TYROL_SPEED_START, RP_TYROL_SPEED_TRESHOLD);
            }
        }
        // update
        if (message == 1) {
            updateHangingRope();
        }

        // render
        if (message == 2) {
            if (m_animationPlayer.GetAnim() == 39) {
                playerRenderTrail();
            }

            // The trail above is drawn even without a hook. The bolas needs both a hook and a
            // node.
            if (s_hkHook == -1 || m_rpNode == -1) {
                return;
            }

            final int ropeIdx = cGame.s_rpNodes[m_rpNode + 0];

            final short headNode = cGame.s_rpRopes[ropeIdx + 10];

            final short ropeCell = cGame.s_rpRopes[ropeIdx + 0];

            final short cellX = cGame.s_rpGrid[ropeCell + 0];
            final short cellY = cGame.s_rpGrid[ropeCell + 1];

            final int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
            final int cameraY = GLLibPlayer.Tileset_GetCameraY(3);

            // Screen position: head node in pixels plus the rope cell offset, minus the camera.
            final int boltX = GLLib.Math_FixedPointToInt(cGame.s_rpNodes[headNode + 4]) + cellX - cameraX;

            final int boltY = GLLib.Math_FixedPointToInt(cGame.s_rpNodes[headNode + 5]) + cellY - cameraY;

            s_hkBolas.SetPos(boltX, boltY);

            s_hkBolas.Update(GLLib.s_game_frameDT);
            s_hkBolas.Render();
        }

        // leave
        if (message == 3) {
            if (s_playerEmitter != -1) {
                cGame.stopEmitter(s_playerEmitter);

                s_playerEmitter = -1;
            }

            unsetFlag(23);

            // A hooked rope is deleted whole and the player drops 64 px.
            if (s_hkHook != -1) {
                s_hkHook = -1;

                cGame.rpDeleteRope(cGame.s_rpNodes[m_rpNode + 0]);

                m_rpNode = -1;

                m_y += GLLib.Math_IntToFixedPoint(0x00000040);

                // Returning skips rpDeleteNode below, because this node went with the whole rope.
                return;
            }

            // The node is kept and m_rpNode still points at it.
            if ((m_iNextState == 0) && !isEntityOnAVerticalRope()) {
                return;
            }

            cGame.rpDeleteNode(m_rpNode);

            if ((m_iNextState == 7) || (m_iNextState == 10) || (m_iNextState == 12) || ((m_iNextState == 0) && (isEntityOnAVerticalRope()))) {
                m_isOnRope = false;

                if (m_rpNode > -1) {
                    // Keeps the rope index the node belonged to after the node is released.
                    m_rpRope = cGame.s_rpNodes[m_rpNode + 0];
                }

                m_rpNode = -1;

                // Only states 0, 7, 10 and 12 reach this branch, and state 0 only from a vertical
                // rope. So this test is true exactly when the next state is 7, 10 or 12, and those
                // drop the player 64 px.
                if ((m_iNextState != 0) || !isEntityOnAVerticalRope()) {
                    m_y += GLLib.Math_IntToFixedPoint(0x00000040);
                }
            } else {
                m_rpNode = -1;
            }
        }
    }

    public boolean rpHasRopeHeadBeenReached() {
        // No node means no head can be reached.
        if (m_rpNode <= -1) {
            return false;
        }

        int rope = cGame.s_rpNodes[m_rpNode + 0];

        int head = cGame.s_rpRopes[rope + 10];

        // True when the head is the neighbor in node slot 1, the node's slot 3 is 0, and the level
        // cell under the head is not 25.
        if ((cGame.s_rpNodes[m_rpNode + 1] == head) && (cGame.s_rpNodes[m_rpNode + 3] == 0)) {
            int cell = cGame.s_rpRopes[rope + 0];

            int x = GLLib.Math_FixedPointToInt(cGame.s_rpNodes[head + 4]) + cGame.s_rpGrid[cell + 0];
            int y = GLLib.Math_FixedPointToInt(cGame.s_rpNodes[head + 5]) + cGame.s_rpGrid[cell + 1];

            if (cGame.s_lvl[cGame.lvlGetIndex(x, y)] != 25) {
                return true;
            }
        }

        return false;
    }

    public boolean rpHasRopeTailBeenReached() {
        // m_rpNode must be a valid node, since this method has no -1 guard.
        int rope = cGame.s_rpNodes[m_rpNode + 0];

        int tail = cGame.s_rpRopes[rope + 11];

        // True when the tail is the neighbor in node slot 2, the tail's slot 3 is 0, and the level
        // cell under the tail is not 25.
        if ((cGame.s_rpNodes[m_rpNode + 2] == tail) && (cGame.s_rpNodes[tail + 3] == 0)) {
            int cell = cGame.s_rpRopes[rope + 0];

            int x = GLLib.Math_FixedPointToInt(cGame.s_rpNodes[tail + 4]) + cGame.s_rpGrid[cell + 0];
            int y = GLLib.Math_FixedPointToInt(cGame.s_rpNodes[tail + 5]) + cGame.s_rpGrid[cell + 1];

            if (cGame.s_lvl[cGame.lvlGetIndex(x, y)] != 25) {
                return true;
            }
        }

        return false;
    }

    public void updateHangingRope() {
        // Needs a valid m_rpNode, because node slot 0 holds the rope index.
        int rope = cGame.s_rpNodes[m_rpNode + 0];

        int type = cGame.s_rpRopes[rope + 3];

        if (cGame.lvlEntityRunningIntoAWall(this)) {
            setFlag(9);
            unsetFlag(1);

            if (m_direction == 0) {
                // Pushes the player 16 px away from the wall before the collision pass. m_prevX is
                // then synced so the push is not read as rope motion.
                m_x += GLLib.Math_IntToFixedPoint(0x00000010);

                cGame.lvlCollisionGoLeft(this);
            } else {
                m_x -= GLLib.Math_IntToFixedPoint(0x00000010);

                cGame.lvlCollisionGoRight(this);
            }

            m_prevX = m_x;

            switchState(12);

            return;
        }

        // Taken before the rope moves the player, so rpHandleBreakableRope sees the earlier y.
        final int prevY = m_y;

        rpUpdatePositionFromRope();

        if (cGame.rpIsRopeBreakable(rope)) {
            // Only breakable ropes advance the timer, which enter resets. From 200 on the break
            // check runs every update, and a false result lets the update go on.
            s_rpTimer += GLLib.s_game_frameDT;
        }

        if (s_rpTimer >= 200) {
            if (rpHandleBreakableRope(prevY)) {
                return;
            }
        }

        if (cGame.s_rpRopes[rope + 3] == 9) {
            int dx = (m_x - m_prevX);

            if (dx != 0) {
                if (m_direction == 0) {
                    // Worked example: a horizontal move of fixed 2 gives fixed 16 plus half the
                    // break impulse (fixed 50).
                    m_vx = (((dx < 0) ? (-dx) : (dx)) << 3) + (JUMP_BREAK_IMPULSION_VX / 2);
                } else {
                    m_vx = -(((dx < 0) ? (-dx) : (dx)) << 3) - (JUMP_BREAK_IMPULSION_VX / 2);
                }
            }

            // A type 9 rope is cut on the first update. m_vx keeps its earlier value if the player
            // did not move sideways.
            cGame.rpCutRope(rope, cGame.s_rpRopes[rope + 9]);

            unsetFlag(1);
            unsetFlag(7);

            m_animationPlayer.SetAnim(29, -1);

            switchState(10);
            player_goToNextState();
            enterNextState(this);

            return;
        }

        if (type == 13) {
            unsetFlag(23);

            // Ramps from 40 to 260 in steps of 20, so full speed is reached after 11 updates.
            m_speedX += RP_TYROL_SPEED_STEP;

            if (m_speedX > RP_TYROL_SPEED_TRESHOLD) {
                m_speedX = RP_TYROL_SPEED_TRESHOLD;
            }

            cGame.s_rpNodes[m_rpNode + 9] += JUMP_GRAVITY / 4;

            rpSlide(m_speedX);

            if ((rpHasRopeTailBeenReached()) || (GLLib.WasKeyPressed(14)) || GLLib.WasKeyPressed(2)) {
                if ((GLLib.WasKeyPressed(14)) || GLLib.WasKeyPressed(2)) {
                    m_y += GLLib.Math_IntToFixedPoint(0x00000040);
                }

                switchState(10);

                unsetFlag(1);
                unsetFlag(7);

                entitySetSpeed();

                m_animationPlayer.SetAnim(29, -1);
                player_goToNextState();
                enterNextState(this);

                return;
            }

            m_vx = m_speedX;
        } else if (type == 0 || type == 4 || type == 10) {
            int flag = cGame.s_rpRopes[rope + 8];
            // Rope flag 3 or 4 forces the player off into state 10.
            if (flag == 3 || flag == 4) {
                m_animationPlayer.SetAnim(29, -1);

                switchState(10);
                player_goToNextState();
                enterNextState(this);

                return;
            }

            if (GLLib.IsKeyDown(1) || (GLLib.IsKeyDown(8))) {
                unsetFlag(1);
                unsetFlag(23);

                if (type != 10) {
                    rpClimb(RP_CLIMB_SPEED);
                } else {
                    rpClimb(RP_CLIMB_VERTICAL_SPEED);
                    rpVibrate();
                }

                m_animationPlayer.SetAnim(157, -1);
            } else if ((GLLib.IsKeyDown(2)) || GLLib.IsKeyDown(14)) {
                // On a vertical rope with flag 1 set, pressing down snaps the player to m_rY1 and
                // leaves the rope.
                if (type == 10 && testFlag(1)) {
                    m_prevY = m_y = GLLib.Math_IntToFixedPoint(m_rY1);
                    m_animationPlayer.SetAnim(0 + s_weapon, -1);
                    switchState(0);
                    return;
                }

                unsetFlag(1);
                unsetFlag(23);

                rpSlide(RP_SLIDE_SPEED);

                if (type == 10) {
                    rpVibrate();
                }

                // Only type 4 ropes let go at the tail, and only on a fresh press.
                if (rpHasRopeTailBeenReached() && (type == 4) && ((GLLib.WasKeyPressed(14)) || GLLib.WasKeyPressed(2))) {
                    unsetFlag(1);
                    unsetFlag(7);

                    m_animationPlayer.SetAnim(29, -1);

                    switchState(10);
                    player_goToNextState();
                    enterNextState(this);

                    return;
                }
            }
            if (type == 10 && !(GLLib.IsKeyDown(1) || GLLib.IsKeyDown(8))) {
                m_animationPlayer.SetAnim(44, 1);
            }
            if (s_playerEmitter != -1) {
                // The emitter is stopped once neither down key is held.
                if (!((GLLib.IsKeyDown(2)) || GLLib.IsKeyDown(14))) {
                    cGame.stopEmitter(s_playerEmitter);

                    s_playerEmitter = -1;
                }
            }
        } else if (type == 1) {
            cGame.s_rpNodes[m_rpNode + 9] += JUMP_GRAVITY / 8;

            if (GLLib.IsKeyDown(2) || GLLib.IsKeyDown(14)) {
                unsetFlag(1);
                unsetFlag(7);

                m_animationPlayer.SetAnim(29, -1);

                switchState(10);
                player_goToNextState();
                enterNextState(this);
            } else if (GLLib.IsKeyDown(1) || GLLib.IsKeyDown(8)) {
                switchState(0);
            }
        }

        if (type == 0 || type == 4) {
            // Swinging one way is allowed while it matches the last swing direction, or while the
            // angle acceleration is below 2 in size.
            if ((s_rpSwingDirection == 1 || (s_rpLastAngleAcceleration < 0 ? -s_rpLastAngleAcceleration : s_rpLastAngleAcceleration) < 2) && (GLLib.IsKeyDown(3) || (GLLib.IsKeyDown(10)))) {
                rpSwing(-RP_SWING_SPEED);
            } else if ((s_rpSwingDirection == 0 || (s_rpLastAngleAcceleration < 0 ? -s_rpLastAngleAcceleration : s_rpLastAngleAcceleration) < 2) && ((GLLib.IsKeyDown(4)) || (GLLib.IsKeyDown(12)))) {
                rpSwing(RP_SWING_SPEED);
            }
        } else if (type == 1) {
            if (m_animationPlayer.GetAnim() != 29) {
                if (GLLib.IsKeyDown(3) || (GLLib.IsKeyDown(10))) {
                    m_animationPlayer.SetAnim(38, -1);

                    rpRun(-RUN_SPEED);
                } else {
                    if ((GLLib.IsKeyDown(4)) || (GLLib.IsKeyDown(12))) {
                        m_animationPlayer.SetAnim(38, -1);

                        rpRun(RUN_SPEED);
                    } else {
                        m_animationPlayer.SetAnim(37, -1);
                    }
                }
            }
        }

        // Without a fresh press of keys 9, 7, 11 or 5 the player stays on the rope. Any of them
        // leads to the jump-off below, and key 7 alone takes the last branch of the speed choice.
        if (!(GLLib.WasKeyPressed(9) || GLLib.WasKeyPressed(7) || GLLib.WasKeyPressed(11) || GLLib.WasKeyPressed(5))) {
            if (testFlag(23)) {
                final int head = cGame.s_rpRopes[rope + 10];

                final int tail = cGame.s_rpRopes[rope + 11];

                int ropeLength = cGame.rpComputeLength(head, tail);

                // Keeps the division below from dividing by zero on a zero-length rope.
                if (ropeLength == 0) {
                    ropeLength = 1;
                }

                final int nodeLength = cGame.rpComputeLength(head, m_rpNode);

                // Worked example: node at length 90 on a rope of 100 gives 90, which is above 85,
                // so auto sliding stops and flag 23 is cleared. Tyrolean ropes keep sliding
                // regardless.
                int RopePercentFilled = (nodeLength * 100) / ropeLength;

                if (RopePercentFilled <= 85 || type == 13) {
                    rpSlide(RP_AUTO_SLIDE_SPEED);
                } else {
                    unsetFlag(23);
                }
            }

            if (((type == 0) || (type == 4)) && !GLLib.IsKeyDown(1) && !GLLib.IsKeyDown(8)) {
                updateSwingAnim();
            }

            if (type == 10) {
                // Keeps m_prevX current so vertical rope moves never build up a sideways delta.
                m_prevX = m_x;
            }

            return;
        }

        int nodeX = cGame.s_rpNodes[m_rpNode + 4];

        int nodeY = cGame.s_rpNodes[m_rpNode + 5];

        nodeX -= cGame.s_rpNodes[m_rpNode + 6];
        nodeY -= cGame.s_rpNodes[m_rpNode + 7];

        int direction = s_rpSwingDirection;

        if (type == 1) {
            direction = m_direction;
        }

        if (GLLib.WasKeyPressed(11) || GLLib.WasKeyPressed(5)) {
            if (direction == 0) {
                // The jump speed is the node's displacement (slots 4/5 minus 6/7) times 8 plus the
                // bounce impulse. For example, a displacement of fixed 3 gives fixed 24 + 200 =
                // fixed 224.
                m_vx = (((nodeX < 0) ? (-nodeX) : (nodeX)) << 3) + (JUMP_BOUNCE_IMPULSION_VX);
            } else {
                m_vx = -(((nodeX < 0) ? (-nodeX) : (nodeX)) << 3) - (JUMP_BOUNCE_IMPULSION_VX);
            }
        } else if (GLLib.WasKeyPressed(9)) {
            if (direction == 0) {
                m_vx = (((nodeX < 0) ? (-nodeX) : (nodeX)) << 3) + (JUMP_BOUNCE_IMPULSION_VX);
            } else {
                m_vx = JUMP_BOUNCE_IMPULSION_VX;
            }
        } else if (direction == 1) {
            m_vx = -(((nodeX < 0) ? (-nodeX) : (nodeX)) << 3) - (JUMP_BOUNCE_IMPULSION_VX);
        } else {
            m_vx = -JUMP_BOUNCE_IMPULSION_VX;
        }

        if (type == 13) {
            entitySetSpeed();

            // Adds one more bounce impulse in the sign of m_vx, and a zero m_vx counts as
            // positive.
            m_vx += ((m_vx < 0) ? -1 : 1) * JUMP_BOUNCE_IMPULSION_VX;
        }

        // Vertical speed follows the same x8 rule, added to the fixed upward impulse of -330.
        m_vy = (nodeY << 3) + JUMP_STATIC_IMPULSION_ONLY_VY;

        m_animationPlayer.SetAnim(15, 1);

        unsetFlag(1);
        unsetFlag(7);

        switchState(7);

        final int head = cGame.s_rpRopes[rope + 10];

        // Pixel offset from the node to the rope head, taken from the node's slots 4 and 5.
        s_hkU = GLLib.Math_FixedPointToInt(cGame.s_rpNodes[head + 4] - cGame.s_rpNodes[m_rpNode + 4]);
        s_hkV = GLLib.Math_FixedPointToInt(cGame.s_rpNodes[head + 5] - cGame.s_rpNodes[m_rpNode + 5]);

        if (type == 10) {
            // On a vertical rope the nodes in slots 1 and 2 are pushed by twice the jump speed,
            // the opposite way.
            cGame.s_rpNodes[cGame.s_rpNodes[m_rpNode + 1] + 8] -= m_vx << 1;
            cGame.s_rpNodes[cGame.s_rpNodes[m_rpNode + 2] + 8] -= m_vx << 1;
        }

        player_goToNextState();
        enterNextState(this);
    }

    public boolean isEntityOnAVerticalRope() {
        if (m_rpNode == -1) {
            return false;
        }

        final int rope = cGame.s_rpNodes[m_rpNode + 0];

        final int type = cGame.s_rpRopes[rope + 3];

        if (type == 10) {
            return true;
        }

        return false;
    }

    /**
     * Fixed-point x of the rope head plus the cell offset while on a rope, otherwise the player's
     * own x.
     */
    public int GetCameraVerticalRopeTargetX() {
        int toReturn = m_x;

        if (m_rpNode != -1) {
            final int rope = cGame.s_rpNodes[m_rpNode + 0];

            final int head = cGame.s_rpRopes[rope + 10];

            final int cell = cGame.s_rpRopes[rope + 0];

            final int cellX = GLLib.Math_IntToFixedPoint(cGame.s_rpGrid[cell + 0]);

            toReturn = cGame.s_rpNodes[head + 4] + cellX;
        }

        return toReturn;
    }

    // GRAPPLING HOOKS
    /**
	 * Fixed-point like RUN_SPEED. Throw, return and empty throws all use eight times the run
	 * speed.
	 */
    static final int HK_HOOK_SPEED = RUN_SPEED * 8;
    static final int HK_HOOK_RETURN_SPEED = HK_HOOK_SPEED;
    static final int HK_HOOK_SPEED_WHEN_NOTHING_TO_GRAB = HK_HOOK_SPEED;
    static int s_hkBoulder;
    static int s_hkBoulderCell;
    static int s_hkAnim;
    static int s_hkFrame; /* this is mainly there to recover after a hook based action */
	static int s_hkU;
    static int s_hkV;
    boolean m_hkNeedToRender;
    int m_hkX1;

    int m_hkY1;
	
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
				m_animationPlayer.SetFrame( m_animationPlayer.GetSprite().GetAFrames( m_animationPlayer.GetAnim() ) - 1 );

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
    static final int PLAYER_JUMP_BACK_SPEED = GLLib.Math_IntToFixedPoint(200);
    static final int PLAYER_JUMP_BACK_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(135);
    static final int PLAYER_JUMP_BACK_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(45);
    int m_old_vx;
    int m_old_vy;

    public void player_update_jump() {
        rpUpdatePositionFromRope();
        if (m_animationPlayer.GetAnim() != 32) {
            if (hkHandleHookThrow() == true) {
                return;
            }
        }

        // s_wallClimbCounter counts down in frame time, which the /1000 in air control treats as
        // milliseconds. It is set to 750 when a running jump starts.
        s_wallClimbCounter -= GLLib.s_game_frameDT;

        if (m_animationPlayer.GetAnim() == 16) {
            // Grab a wall only when coming from a state other than 15 or 16, or once
            // s_wallClimbCounter has run out. This stops an immediate re-grab right after leaving
            // a wall.
            if (testFlag(12) != false && ((m_iLastState != 15 && m_iLastState != 16) || s_wallClimbCounter <= 0)) {
                switchState(15);
                return;
            }

            if (m_vy > 0) {
                m_animationPlayer.SetAnim(17, 1);
            }
        }

        if (m_vy != 0 && m_animationPlayer.GetAnim() != 32 && m_animationPlayer.GetAnim() != 14 && m_animationPlayer.GetAnim() != 16 && m_animationPlayer.GetAnim() != 15 && m_animationPlayer.GetAnim() != 133) {
            if (GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12) || GLLib.IsKeyDown(9)) {
                // Multiplying before dividing keeps precision. At a 20 ms frame, m_vx changes by
                // 360 * 20 / 1000, which is 7.2 in fixed point per frame.
                m_vx += AIR_CONTROL_SPEED * GLLib.s_game_frameDT / 1000;
                m_animationPlayer.SetTransform(0);
                m_direction = 0;
            }

            if (GLLib.IsKeyDown(3) || GLLib.IsKeyDown(10) || GLLib.IsKeyDown(7)) {
                m_vx -= AIR_CONTROL_SPEED * GLLib.s_game_frameDT / 1000;
                m_animationPlayer.SetTransform(2);
                m_direction = 1;
            }
        }

        if ((GLLib.IsKeyDown(5) || GLLib.IsKeyDown(11))
                && (m_animationPlayer.GetAnim() == 16 || m_animationPlayer.GetAnim() == 15)
                && s_weapon == 4) {

            // The wall grab is tested again here so that it takes priority over starting the air
            // attack.
            if (testFlag(12) != false && ((m_iLastState != 15 && m_iLastState != 16) || s_wallClimbCounter <= 0)) {
                switchState(15);
                return;
            }

            m_animationPlayer.SetAnim(211, 1);
            s_PlayerJumpFight = true;
        }

        if (testFlag(12) != false && ((m_iLastState != 15 && m_iLastState != 16) || s_wallClimbCounter <= 0)) {
            switchState(15);
            return;
        }

        // landing after a fall from too high
        if ((m_animationPlayer.GetAnim() == 10 || m_animationPlayer.GetAnim() == 11 || m_animationPlayer.GetAnim() == 12 || m_animationPlayer.GetAnim() == 134 || m_animationPlayer.GetAnim() == 17 || m_animationPlayer.GetAnim() == 211) && m_vy >= 0 && GLLib.Math_FixedPointToInt(s_playerFallHeight) >= 150) {
            m_animationPlayer.SetAnim(29, -1);
            switchState(10);
            return;
        }

        if (m_animationPlayer.IsAnimOver()) {
            switch (m_animationPlayer.GetAnim()) {
                case 15:
                    m_animationPlayer.SetAnim(16, 1);
                    break;

                case 9:
                case 14:
                case 32:
                case 133:
                    // Keep the animation id now, because SetAnim below replaces it and the rope
                    // release at the end still needs it.
                    int anim = m_animationPlayer.GetAnim();
                    unsetFlag(14);
                    m_node = -1;
                    if (m_animationPlayer.GetAnim() == 32 || m_animationPlayer.GetAnim() == 133) {
                        if (m_direction == 1) {
                            m_animationPlayer.SetTransform(2);
                        } else {
                            m_animationPlayer.SetTransform(0);
                        }
                        // Leaving a wall hang or roof hang shifts the body 14 units toward the
                        // facing side. The previous position is synced so the shift is not seen as
                        // motion from the old spot.
                        m_x += ((m_direction == 1) ? -1 : 1) * GLLib.Math_IntToFixedPoint(14);
                        m_prevX = m_x;
                        m_prevY = m_y;
                        unsetFlag(9);
                        unsetFlag(7);
                        setFlag(0);
                    }
                    m_trigger = -1;
                    if (m_animationPlayer.GetAnim() != 32 && m_animationPlayer.GetAnim() != 133) {
                        if (s_playerkeyPressed != -1 && GLLib.IsKeyDown(s_playerkeyPressed)) {
                            // This multiplies rather than assigns, so m_vx acts as a direction
                            // factor here. A zero stays zero and leads to the vertical-only jump
                            // in the else branch below, and its sign picks left or right.
                            m_vx *= JUMP_STATIC_IMPULSION_VX;
                        } else {
                            if (m_iLastState != 18) {
                                m_vx *= JUMP_SMALL_IMPULSION_VX;
                            } else {
                                m_vx *= SLIDE_SMALL_IMPULSION_VX;
                            }
                            setFlag(13);
                        }
                    } else if (m_animationPlayer.GetAnim() == 133) {
                        m_vx *= JUMP_ROOF_IMPULSION_VX;
                    } else {
                        m_vx *= JUMP_WALL_HANG_IMPULSION_VX;
                    }

                    // A zero m_vx means no horizontal direction was given, so only the vertical
                    // impulse or the trampoline bounce applies.
                    if (m_vx != 0) {

                        if (m_animationPlayer.GetAnim() != 32 && m_animationPlayer.GetAnim() != 133) {
                            if (s_playerkeyPressed != -1 && GLLib.IsKeyDown(s_playerkeyPressed)) {
                                m_vy = JUMP_STATIC_IMPULSION_VY;
                            } else {
                                if (m_iLastState != 18) {
                                    m_vy = JUMP_SMALL_IMPULSION_VY;
                                } else {
                                    m_vy = SLIDE_SMALL_IMPULSION_VY;
                                }
                                setFlag(13);
                            }
                        } else if (m_animationPlayer.GetAnim() == 133) {
                            m_vy = JUMP_ROOF_IMPULSION_VY;
                        } else {
                            m_vy = JUMP_WALL_HANG_IMPULSION_VY;
                        }

                        if (m_animationPlayer.GetAnim() == 133) {
                            m_animationPlayer.SetAnim(134, 1);
                        } else {
                            m_animationPlayer.SetAnim(15, 1);
                        }
                    } else {
                        if (s_rpTrampolineState > 1 && m_rpNode != -1) {
                            // trampoline bounce: the further from the rope's centre, the weaker
                            int rope, p1, p2, p1_x, p2_x;
                            rope = cGame.s_rpNodes[m_rpNode + 0];
                            p1 = cGame.s_rpRopes[rope + 10];
                            p2 = cGame.s_rpRopes[rope + 11];
                            p1_x = cGame.s_rpNodes[p1 + 4];
                            p2_x = cGame.s_rpNodes[p2 + 4];

                            int x;
                            // x is half the rope's span, and m_vx becomes the node's distance from
                            // the rope's centre. The percentage test below divides by x, so the
                            // two end points must be at least 2 apart or it divides by zero.
                            x = (p2_x - p1_x) / 2;
                            m_vx = (((p1_x + x) - cGame.s_rpNodes[m_rpNode + 4]) < 0) ? -((p1_x + x) - cGame.s_rpNodes[m_rpNode + 4]) : ((p1_x + x) - cGame.s_rpNodes[m_rpNode + 4]);

                            // Landing within 40% of the half-span counts as the centre. For
                            // example, with a span of 200, x is 100. A node 30 from the centre
                            // gives 30 and full strength. A node 60 away is kept and scales the
                            // bounce by (100 - 60) / 100 = 0.4.
                            if ((m_vx * 100 / x) < 40) {
                                m_vx = 0;
                            }
                            // The value is negative upward, so this ensures the bounce starts at
                            // least as strong as a standing vertical jump.
                            if (s_rpTrampolineY > JUMP_STATIC_IMPULSION_ONLY_VY) {
                                s_rpTrampolineY = JUMP_STATIC_IMPULSION_ONLY_VY;
                            }
                            s_rpTrampolineY -= GLLib.Math_IntToFixedPoint(cGame.s_rpRopes[rope + 6]);
                            // This is a fixed-point product: the ratio is in fixed point, so the
                            // shift that follows is needed to bring the result back to one scale.
                            s_rpTrampolineY *= GLLib.Math_IntToFixedPoint(x - m_vx) / x;
                            s_rpTrampolineY >>= GLLibConfig.math_fixedPointBase;
                            // A bounce weaker than half a standing jump either ends the bouncing
                            // (coming from state 11) or restarts at full strength.
                            if (s_rpTrampolineY > (JUMP_STATIC_IMPULSION_ONLY_VY / 2)) {

                                if (m_iLastState == 11) {
                                    switchState(0);
                                    return;
                                } else {
                                    s_rpTrampolineY = JUMP_STATIC_IMPULSION_ONLY_VY;
                                }
                            }

                            // The upward speed is capped by a rope value times 32 in fixed point.
                            // The comparison is "less than" because upward is negative.
                            int limit = -GLLib.Math_IntToFixedPoint(cGame.s_rpRopes[rope + 7] * 2 * 16);
                            if (s_rpTrampolineY < limit) {
                                s_rpTrampolineY = limit;
                            }
                            m_vy = s_rpTrampolineY;

                        } else if (s_playerkeyPressed != -1 && GLLib.IsKeyDown(s_playerkeyPressed)) {
                            m_vy = JUMP_STATIC_IMPULSION_ONLY_VY;
                        } else {
                            if (m_iLastState != 18) {
                                m_vy = JUMP_SMALL_IMPULSION_ONLY_VY;
                            } else {
                                m_vy = SLIDE_SMALL_IMPULSION_ONLY_VY;
                            }
                            setFlag(13);
                        }
                        m_animationPlayer.SetAnim(10, 1);
                    }

                    if (m_isOnRope && (anim == 9 || anim == 14)) {
                        m_isOnRope = false;
                        cGame.rpDeleteNode(m_rpNode);
                        m_rpNode = -1;
                    }

                    s_playerkeyPressed = -1;

                    unsetFlag(1);
                    unsetFlag(7);
                    setFlag(0);
                    break;
                case 10:
                case 11:
                case 12:
                case 16:
                case 17:
                case 134:
                case 211:
                    if (m_animationPlayer.GetAnim() == 10 && m_vy > 0) {
                        m_animationPlayer.SetAnim(11, 1);
                    }

                    if (testFlag(1) != false) {
                        if (cGame.lvlIsSlipperyTile(this)) {
                            switchState(18);
                        } else if (((GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12)) && m_direction == 0) || ((GLLib.IsKeyDown(3) || GLLib.IsKeyDown(10)) && m_direction == 1)) {
                            switchState(5);
                        } else {
                            s_playerkeyPressed = GLLib.WasAnyKeyPressed();
                            if (playerTestJump()) {
                                return;
                            }
                            switchState(11);
                            return;
                        }

                    }
                    break;
                default:
                    break;
            }
        } else {
            if (m_isOnRope) {
                rpUpdatePositionFromRope();
                // While on a rope, the player's weight is pushed into the rope node as one eighth
                // of the jump gravity per frame.
                cGame.s_rpNodes[m_rpNode + 9] += JUMP_GRAVITY / 8;
            } else {
                if (m_animationPlayer.GetAnim() == 12 || m_animationPlayer.GetAnim() == 10 || m_animationPlayer.GetAnim() == 11 || m_animationPlayer.GetAnim() == 16 || m_animationPlayer.GetAnim() == 134 || m_animationPlayer.GetAnim() == 17 || m_animationPlayer.GetAnim() == 211) {
                    if (m_animationPlayer.GetAnim() == 10 && m_vy > 0) {
                        m_animationPlayer.SetAnim(11, 1);
                    }
                    if (testFlag(1) != false) {
                        if (cGame.lvlIsSlipperyTile(this)) {
                            switchState(18);
                        } else if (((GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12)) && m_direction == 0) || ((GLLib.IsKeyDown(3) || GLLib.IsKeyDown(10)) && m_direction == 1)) {
                            switchState(5);
                        } else {
                            s_playerkeyPressed = GLLib.WasAnyKeyPressed();
                            if (playerTestJump()) {
                                return;
                            }
                            switchState(11);
                            return;
                        }
                    }
                }
            }
        }
        // While falling, the camera is switched to the snap mode used for falls.
        if (s_playerFallHeight > 0 && m_iLastState != 41) {
            cGame.setCameraSnapMode(1, 2);
        }
    }

    /**
     * Message 0 sets up the state, 1 runs each frame and 3 tears it down.
     */
    public void player_handleMessage_PLAYER_JUMP_BACK(int message) {

        if (message == 0) {

            int angle;
            // The jump-back angle depends only on the facing. Direction 1 uses 45 degrees and
            // direction 0 uses 135 degrees.
            angle = (m_direction == 1) ? PLAYER_JUMP_BACK_ANGLE_RIGHT : PLAYER_JUMP_BACK_ANGLE_LEFT;
            this.entitySetJump(angle, PLAYER_JUMP_BACK_SPEED);

            m_animationPlayer.SetAnim(29, -1);
        }

        if (message == 1) {
            if (testFlag(1) != false) {
                s_playerkeyPressed = GLLib.WasAnyKeyPressed();
                if (playerTestJump()) {
                    return;
                }
                switchState(11);
            }
        }

        if (message == 3) {
            // Velocity is cleared on leaving so that the jump-back impulse does not carry into the
            // next state.
            m_vx = 0;
            m_vy = 0;
            m_speed = RUN_SPEED;
        }
    }

    public void player_handleMessage_PLAYER_RUNNING_JUMP(int message) {
        if (message == 0) {
            cGame.s_rpPlayerJumpX = cGame.s_game_player.m_x;

            cGame.setCameraParam(0, 0, 2, 0);

            unsetFlag(8);
            unsetFlag(9);
            s_PlayerJumpFight = false;

            // Coming from state 21, the flags are still cleared, but the sound, counters and
            // take-off animation are skipped.
            if (m_iLastState == 21) {
                return;
            }

            cGame.startSound(1, 14, false, 0);
            s_playerFallHeight = 0;
            s_wallClimbCounter = 750;

            // Jumping while moving against the facing plays the turn animation (5) first.
            if ((m_direction == 1 && m_vx > 0) || (m_direction == 0 && m_vx < 0)) {
                m_animationPlayer.SetAnim(5, 1);
                setFlag(7);
            } else {
                if (m_direction == 1) {
                    m_animationPlayer.SetTransform(2);
                } else {
                    m_animationPlayer.SetTransform(0);
                }
                // Animation 18 is left running instead of being replaced by the take-off.
                if (m_animationPlayer.GetAnim() != 18) {
                    m_animationPlayer.SetAnim(14, 1);
                }
            }
            unsetFlag(0);
        }

        if (message == 1) {
            this.player_update_running_jump();
        }

        if (message == 3) {
            s_PlayerJumpFight = false;
        }
    }

    public void playerResetRunningSpeed() {
        entitySetSpeed();
    }

    public void player_update_running_jump() {
        if (hkHandleHookThrow() == true) {
            return;
        }

        s_wallClimbCounter -= GLLib.s_game_frameDT;

        if (m_animationPlayer.GetAnim() == 17 || m_animationPlayer.GetAnim() == 16 || m_animationPlayer.GetAnim() == 15 || m_animationPlayer.GetAnim() == 211) {

            if (testFlag(12) != false && ((m_iLastState != 15 && m_iLastState != 16) || s_wallClimbCounter <= 0)) {
                switchState(15);
                return;
            }

            if (m_animationPlayer.GetAnim() != 15 && GLLib.Math_FixedPointToInt(s_playerFallHeight) >= 150) {
                m_animationPlayer.SetAnim(30, -1);
                switchState(10);
                return;
            }
        }

        if ((GLLib.IsKeyDown(5) || GLLib.IsKeyDown(11))
                && (m_animationPlayer.GetAnim() == 16 || m_animationPlayer.GetAnim() == 15)
                && s_weapon == 4) {

            if (testFlag(12) != false && ((m_iLastState != 15 && m_iLastState != 16) || s_wallClimbCounter <= 0)) {
                switchState(15);
                return;
            }

            m_animationPlayer.SetAnim(211, 1);
            s_PlayerJumpFight = true;
        }

        // Animations 17 and 211 end early on ground contact instead of waiting for the animation
        // to finish.
        if (m_animationPlayer.IsAnimOver() || ((m_animationPlayer.GetAnim() == 17 || m_animationPlayer.GetAnim() == 211) && testFlag(1) != false)) {

            switch (m_animationPlayer.GetAnim()) {
                case 15:
                    m_animationPlayer.SetAnim(16, 1);
                    break;
                case 16:
                case 17:
                case 211:
                    if (s_playerFallHeight > 0) {
                        cGame.setCameraSnapMode(1, 2);
                    }

                    // Only animation 16 changes to the falling animation here. 17 and 211 keep
                    // playing until they are handled on ground contact.
                    if (m_animationPlayer.GetAnim() == 16 && m_vy > (m_old_vy / 2)) {
                        m_animationPlayer.SetAnim(17, 1);
                    }

                    if (testFlag(1) != false) {
                        if (cGame.lvlIsSlipperyTile(this)) {
                            switchState(18);
                        } else if (((m_direction == 0) && (GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12)))
                                || ((m_direction == 1) && (GLLib.IsKeyDown(10) || GLLib.IsKeyDown(3)))) {

                            playerResetRunningSpeed();
                            switchState(5);
                        } else {
                            s_playerkeyPressed = GLLib.WasAnyKeyPressed();
                            if (playerTestJump()) {
                                return;
                            }
                            switchState(11);
                        }
                    }
                    break;

                case 5:
                    // Toggles between 0 and 1. Animation 5 is the turn played when jumping against
                    // the current motion, so the facing flips before the jump itself.
                    m_direction = (m_direction + 1) & 1;
                    if (m_direction == 1) {
                        m_animationPlayer.SetTransform(2);
                    } else {
                        m_animationPlayer.SetTransform(0);
                    }
                    m_animationPlayer.SetAnim(14, 1);
                    unsetFlag(7);
                    break;

                case 14:
                    if (m_isOnRope) {
                        m_isOnRope = false;
                        cGame.rpDeleteNode(m_rpNode);
                        m_rpNode = -1;
                        unsetFlag(1);
                    }
                    unsetFlag(14);
                    m_node = -1;
                    m_animationPlayer.SetAnim(15, 1);

                    m_old_vx = m_vx;

                    m_vx = (m_direction == 0) ? JUMP_STATIC_IMPULSION_VX : -JUMP_STATIC_IMPULSION_VX;
                    m_vy = JUMP_STATIC_IMPULSION_VY;
                    // Doubling lets the 16 to 17 test compare m_vy against m_old_vy / 2, which is
                    // the take-off speed. Once gravity makes m_vy less negative than that, the
                    // falling animation starts.
                    m_old_vy = m_vy * 2;

                    m_trigger = -1;
                    unsetFlag(1);
                    break;

            }
        } else {
            if (m_isOnRope) {
                rpUpdatePositionFromRope();
                // The node may already be gone, so it is checked before the rope is loaded.
                if (m_rpNode != -1) {
                    cGame.s_rpNodes[m_rpNode + 9] += JUMP_GRAVITY / 8;
                }
            }
        }
        if (m_animationPlayer.GetAnim() != 14 && m_animationPlayer.GetAnim() != 5) {
            unsetFlag(7);
            setFlag(0);
        }
    }

    public void player_handleMessage_PLAYER_RUN(int message) {
        if (message == 0) {
            s_rpTrampolineY = 0;
            s_rpTrampolineState = 0;

            if (testFlag(14) != false && m_node != -1) {
                playerApplySwingCamera();
            } else {
                cGame.setCameraParam(0x00, 0, 2, 1);
            }

            s_player_runing_timer = 0;
            s_playerFallHeight = 0;
            unsetFlag(7);
            setFlag(1);

            m_speed = RUN_SPEED;

            m_speedX = m_speed;

            if (m_direction == 0) {
                m_animationPlayer.SetTransform(0);
            } else {
                m_animationPlayer.SetTransform(2);
            }

            // Only entries from states 0, 7 or 6 reset the facing and speed, and state 6 never
            // turns around.
            if (m_iLastState == 0 || m_iLastState == 7 || m_iLastState == 6) {

                if (m_iLastState != 6 && this.player_isReturnMoveNeeded()) {
                    m_direction ^= 1;
                }

                entitySetTransform();

                entitySetSpeed();
            }

            m_animationPlayer.SetAnim(7, 1);

            if (m_isOnRope) {
                this.setFlag(7);
            }
        }

        if (message == 1) {
            this.playerUpdateRun();
        }

        if (message == 3) {
            m_speed = RUN_SPEED;
            // Flag 1 stays set only when the next state is 0 or 6.
            if (m_iNextState != 0 && m_iNextState != 6) {
                unsetFlag(1);

            }

            // Leaving the run into state 10 or 12 releases the rope node.
            if (m_isOnRope && (m_iNextState == 10 || m_iNextState == 12)) {
                m_isOnRope = false;
                cGame.rpDeleteNode(m_rpNode);
                m_rpRope = cGame.s_rpNodes[m_rpNode + 0];
                m_rpNode = -1;
                unsetFlag(7);

            }
        }
    }

    /**
     * This is true when the key opposite the facing is held or was just released, while no key
     * toward the facing is held.
     */
    public boolean player_isReturnMoveNeeded() {
        if ((m_direction == 0
                && (GLLib.IsKeyDown(3) || GLLib.WasKeyReleased(3) || GLLib.IsKeyDown(10) || GLLib.WasKeyReleased(10)) && (!GLLib.IsKeyDown(4) && !GLLib.IsKeyDown(12)))
                || (m_direction == 1
                && (GLLib.IsKeyDown(4) || GLLib.WasKeyReleased(4) || GLLib.IsKeyDown(12) || GLLib.WasKeyReleased(12)) && (!GLLib.IsKeyDown(3) && !GLLib.IsKeyDown(10)))) {
            return true;
        }
        return false;
    }
    public static int s_playerTargetPosX;
    public static int s_playerTargetPosY;			
    
    public static boolean s_playerWeaponWasChanged = false;
    int m_collision; // collision flag

    public boolean playerIsRunJumpDetected() {
        // A press along the facing direction jumps: state 7 from braking, state 9 otherwise. A
        // press against it (the else branch) reverses m_vx instead.
        if ((GLLib.WasKeyPressed(1) || GLLib.WasKeyPressed(8)) || (GLLib.WasKeyPressed(9) && m_direction == 0)
                || (GLLib.WasKeyPressed(7) && m_direction == 1)) {
            unsetFlag(9);

            if (m_animationPlayer.GetAnim() == 8) {

                m_vx = 0;
                // Player hold left or right direction so use that!
                if (GLLib.WasKeyPressed(8)) {
                    m_vx = 0;
                } else if ((GLLib.WasKeyPressed(9) && m_direction == 0)) {
                    m_vx = 1;
                } else if ((GLLib.WasKeyPressed(7) && m_direction == 1)) {
                    m_vx = -1;
                }
                switchState(7);
            } else {
                // Jump in a direction
                if (GLLib.WasKeyPressed(10) || GLLib.WasKeyPressed(3)) {
                    m_vx = -1;
                }

                if (GLLib.WasKeyPressed(12) || GLLib.WasKeyPressed(4)) {
                    m_vx = 1;
                }

                switchState(9);
            }
            return true;
        } else {
            if (GLLib.WasKeyPressed(7) && m_direction == 0 || GLLib.WasKeyPressed(9) && m_direction == 1) {
                unsetFlag(9);
                // Reverses the current motion. If m_vx was 0, the held key picks the new sign.
                m_vx = -m_vx;
                if (m_vx == 0) {
                    if (GLLib.WasKeyPressed(9)) {
                        m_vx = 1;
                    } else if (GLLib.WasKeyPressed(7)) {
                        m_vx = -1;
                    }
                }
                switchState(9);
                return true;
            }
        }
        return false;
    }

    public boolean rpHandleEndOfRope() {

        // A zero m_vx tests both ends. Returns false only when a fall has been started, and
        // callers must return at once in that case. Every other path returns true, including a
        // blocked next tile, where the entity stays on the rope.
        if (m_vx <= 0 && rpHasRopeHeadBeenReached() || m_vx >= 0 && rpHasRopeTailBeenReached()) {
            // Move the entity (or start to fall without rope)
            int rope = cGame.s_rpNodes[m_rpNode + 0];
            int head = cGame.s_rpRopes[rope + 10];
            int tail = cGame.s_rpRopes[rope + 11];
            int cell = cGame.s_rpRopes[rope + 0];
            if (m_vx < 0) {
                m_y = cGame.s_rpNodes[head + 5];
            } else if (m_vx > 0) {
                m_y = cGame.s_rpNodes[tail + 5];
            }

            // Raises or lowers the snapped end position by the grid cell's value minus 2,
            // converted to fixed point. A cell value of 2 adds nothing.
            m_y += GLLib.Math_IntToFixedPoint((cGame.s_rpGrid[cell + 1] - 2));

            updateEntityRect(this);

            // The entity leaves the rope only when the tile in its facing direction is free. It
            // falls if nothing is below, otherwise it runs on the ground.
            if (m_direction == 1 && ((m_collision & 4) == 0)
                    || m_direction == 0 && ((m_collision & 8) == 0)) {
                // Next tile is not blocked, proceed with the movement
                if (cGame.lvlCanEntityFall(this)) {
                    // Fall now
                    m_animationPlayer.SetAnim(29, -1);
                    switchState(10);
                    return false;
                } else {
                    // Start running again
                    m_isOnRope = false;
                    // Node and rope indices go back to -1 and flag 7 is cleared, so later code
                    // sees the entity as off the rope.
                    cGame.rpDeleteNode(m_rpNode);
                    m_rpNode = -1;
                    m_rpRope = -1;
                    unsetFlag(7);
                }
            }
            return true;
        }
        return true;
    }

    public void playerUpdateRun() {

        // Move the entity with the rope
        if (m_isOnRope) {
            if (cGame.s_rpNodes[m_rpNode + 2] < 0) {
                // Rope node has released from the rope, fall!
                m_animationPlayer.SetAnim(29, -1);
                switchState(10);
                return;
            }

            int prev = cGame.s_rpNodes[m_rpNode + 1];
            int next = cGame.s_rpNodes[m_rpNode + 2];

            rpUpdatePositionFromRope();
            if (m_direction == 1 && ((m_collision & 4) == 0)
                    || m_direction == 0 && ((m_collision & 8) == 0)) {
                // Next tile is not blocked, proceed with the movement
                rpRun(m_vx);
            }

            // Add the speed value to the intended player position
            cGame.s_rpNodes[m_rpNode + 8] += m_vx;

            // Add a little bit of gravity
            int graviation = JUMP_GRAVITY;
            // A fixed eighth of JUMP_GRAVITY is added each call; unlike the decelerations it is
            // not scaled by frame time.
            cGame.s_rpNodes[m_rpNode + 9] += graviation / 8;

            if (m_isOnRope && !rpHandleEndOfRope()) {
                return;
            }
        }

        unsetFlag(8);

        if (!m_isOnRope && cGame.lvlCanEntityFall(this)) {
            int savingState = playerFallSavingDetect();
            if (savingState != -1) {
                switchState(savingState);
                m_vx = 0;
                return;
            } else {
                // Normal fall path
                m_animationPlayer.SetAnim(29, -1);
                unsetFlag(1);
                switchState(10);
                return;
            }
        }

        // Change direction?
        if (player_isReturnMoveNeeded()) {
            // Need to swap direction before moving!
            switchState(6);
            return;
        }

        // Jump?
        if (playerIsRunJumpDetected()) {
            // Stored for the state the jump switched to, as playerTestJump reads this value.
            s_playerkeyPressed = GLLib.WasAnyKeyPressed();
            return;
        }

        // Run -> Stand
        if (m_animationPlayer.GetAnim() == 7) {

            // Check if next tile is blocked?
            if (cGame.lvlEntityRunningIntoAWall(this)) {

                setFlag(8);
                unsetFlag(1);

                // Push the player back by one tile and resolve the collision
                if (m_direction == 0) {
                    // The entity is moved 16 units against its facing direction before the
                    // collision is resolved on that side.
                    m_x += GLLib.Math_IntToFixedPoint(16);
                    cGame.lvlCollisionGoLeft(this);
                } else {
                    m_x -= GLLib.Math_IntToFixedPoint(16);
                    cGame.lvlCollisionGoRight(this);
                }
                m_prevX = m_x; // when entity blocked, interpolated prevX won't be valid

                switchState(12);
                return;
            }

            // After 400 units of running, releasing the run keys plays braking animation 8.
            // Shorter runs go straight to idle.
            if (s_player_runing_timer >= 400) {

                // Do not prepare braking if user is holding the run key
                if (m_direction == 0 && !GLLib.IsKeyDown(4) && !GLLib.WasKeyReleased(4) && !GLLib.IsKeyDown(12)
                        && !GLLib.WasKeyReleased(12) || m_direction == 1 && !GLLib.IsKeyDown(3)
                                && !GLLib.WasKeyReleased(3) && !GLLib.IsKeyDown(10) && !GLLib.WasKeyReleased(10)) {
                    // Stop running
                    m_animationPlayer.SetAnim(8, 1);
                }
            } else if (!GLLib.IsKeyDown(4) && !GLLib.IsKeyDown(12) && !GLLib.IsKeyDown(3)
                    && !GLLib.IsKeyDown(10)) {
                // Normal Stand -- idle
                switchState(0);
                return;
            }
        }

        // Roll?
        if (m_animationPlayer.GetAnim() != 47
                && m_animationPlayer.GetAnim() != 46
                && (GLLib.IsKeyDown(14) || GLLib.IsKeyDown(2))) {

            if (GLLib.IsKeyDown(14)) {
                s_playerkeyPressed = 14;
            } else {
                s_playerkeyPressed = 2;
            }

            // A short run rolls at once: state 19 on a rope of type 1, state 22 elsewhere. A long
            // run plays animation 46 first, and its end is handled below.
            if (s_player_runing_timer < 400) {
                if (m_isOnRope && (cGame.s_rpRopes[(cGame.s_rpNodes[m_rpNode + 0]) + 3] == 1)) {
                    // Keys are reset so the rope state does not see this press again.
                    GLLib.ResetKey();
                    switchState(19);
                } else {
                    switchState(22);
                }
            } else {
                m_animationPlayer.SetAnim(46, 1);
            }
            return;
        }

        // Slide braking
        if (m_animationPlayer.GetAnim() == 8) {
            // The factor is a rate per 1000 units of frame time. A frame time of 50 removes
            // 50/1000 of the factor.
            m_speed -= (PLAYER_STOP_DECELERATION_FACTOR * GLLib.s_game_frameDT) / 1000;
            // Anything at or below one fifth of RUN_SPEED snaps to zero, so braking ends instead
            // of creeping.
            if (m_speed <= RUN_SPEED / 5) {
                m_speed = 0;
            }
            if (m_isOnRope) {
                // On the rope m_vx carries the signed braking speed, because the rope node is
                // moved by m_vx.
                m_vx = (m_vx < 0 ? -1 : 1) * m_speed;
            }
            // Unless when player press on a direction to run instead of
            // break!
            if ((GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12)) && m_direction == 0 || (GLLib.IsKeyDown(3)
                    || GLLib.IsKeyDown(10)) && m_direction == 1) {
                m_speed = RUN_SPEED;
                m_vx = 1;
                m_animationPlayer.SetAnim(7, 1);
            }
        }

        // Animation is ended?
        if (m_animationPlayer.IsAnimOver()) {
            if (m_animationPlayer.GetAnim() == 47
                    || m_animationPlayer.GetAnim() == 46) {

                if (m_isOnRope && (cGame.s_rpRopes[(cGame.s_rpNodes[m_rpNode + 0]) + 3] == 1)) {
                    // Synchronize Key for the next state to catch
                    GLLib.ResetKey();
                    switchState(19);
                } else {
                    switchState(17);
                }
                return;
            }

            // Switch back to idle if no button is pressed
            if (!GLLib.IsKeyDown(4) && !GLLib.IsKeyDown(3) && !GLLib.IsKeyDown(10)
                    && !GLLib.IsKeyDown(12)) {
                // Normal Stand -- idle
                switchState(0);
                return;
            }

            // Speed reached zero while braking but a run key is still held, so the run restarts at
            // full speed.
            if (m_speed == 0) {
                m_speed = RUN_SPEED;
                m_vx = 1;
            }
            m_animationPlayer.SetAnim(7, 1);
        }

        // Update running timer
        if (m_animationPlayer.GetAnim() == 7) {
            // The timer grows only while run animation 7 plays. Entering idle sets it back to 0.
            s_player_runing_timer += GLLib.s_game_frameDT;
        }

        // Run along the newly set speed and direction
        entitySetSpeed();
    }

    public void player_handleMessage_PLAYER_RUN_TURN(int message) {
        if (message == 0) {
            if (testFlag(14) && m_node != -1) {
                playerApplySwingCamera();
            } else {
                cGame.setCameraParam(0, 0, 1, 1);
            }
            // Speed is zeroed on entry, so the update flips direction as soon as turn animation 5
            // ends, with no deceleration wait. Message 3 restores RUN_SPEED on the way out.
            m_speed = 0;

            // Entered while braking (animation 8), the turn happens at once: direction flips here
            // and turn-out animation 6 plays. Otherwise animation 5 plays first and the flip waits
            // for the update.
            if (m_animationPlayer.GetAnim() == 8) {
                {
                    m_direction ^= 1;
                    entitySetSpeed();
                }

                m_animationPlayer.SetAnim(6, 1);

                // Avoid restarting the animation if it is already running.
            } else if (m_animationPlayer.GetAnim() != 5) {
                m_animationPlayer.SetAnim(5, 1);
            }

            if (m_isOnRope) {
                setFlag(7);
            }
        }

        if (message == 1) {
            player_update_run_turn();
        }
        if (message == 3) {
            m_speed = RUN_SPEED;
        }
    }

    public void player_update_run_turn() {
        // Move the entity with the rope
        if (m_isOnRope) {
            if (cGame.s_rpNodes[m_rpNode + 2] < 0) {
                // Rope node has released from the rope, fall!
                m_animationPlayer.SetAnim(29, -1);
                switchState(10);
                return;
            }

            rpUpdatePositionFromRope();
            if (m_direction == 1 && ((m_collision & 4) == 0)
                    || m_direction == 0 && ((m_collision & 8) == 0)) {
                // Next tile is not blocked, proceed with the movement
                rpRun(m_vx);
            }

            // Add the speed value to the intended player position
            cGame.s_rpNodes[m_rpNode + 8] += m_vx;

            // Add a little bit of gravity
            int graviation = JUMP_GRAVITY;
            cGame.s_rpNodes[m_rpNode + 9] += graviation / 8;

            // If the rope update left m_isOnRope false, the entity falls instead of finishing the
            // turn.
            if (!m_isOnRope) {
                // Released from the rope, fall!
                m_animationPlayer.SetAnim(29, -1);
                switchState(10);
                return;
            } else if (!rpHandleEndOfRope()) {
                return;
            }
        }

        // Jump?
        if (playerIsRunJumpDetected()) {
            return;
        }

        if (m_animationPlayer.GetAnim() == 5 || m_animationPlayer.GetAnim() == 8) {
            // Short runs lose speed at 800 per 1000 time units, longer runs at 700. Speed is
            // clamped at 0 so the flip test below can fire.
            if (s_player_runing_timer < 400) {
                m_speed -= (PLAYER_TURN_DECELERATION_SLOW * GLLib.s_game_frameDT) / 1000;
            } else {
                m_speed -= (PLAYER_TURN_DECELERATION * GLLib.s_game_frameDT) / 1000;
            }
            if (m_speed < 0) {
                m_speed = 0;
            }
        }

        // Switch back direction
        if (m_animationPlayer.IsAnimOver()) {
            // Entity is ready to change direction
            if ((m_animationPlayer.GetAnim() == 5 || m_animationPlayer.GetAnim() == 8)
                    && m_speed <= 0) {
                {
                    m_direction ^= 1;
                    entitySetSpeed(RUN_SPEED);
                }
                m_animationPlayer.SetAnim(6, 1);
            } // Finished transition to running
            else if (m_animationPlayer.GetAnim() == 6) {
                switchState(5);
                return;
            }
        }
    }

    public void player_handleMessage_ENTITY_IDLE(int message) {
        if (message == 0) {

            s_rpTrampolineY = 0;
            s_rpTrampolineState = 0;

            // Coming from state 19 with a valid rope node: stay attached to the rope
            if (m_iLastState == 19 && m_rpRope != -1 && m_rpNode != -1 && cGame.s_rpRopes[m_rpRope + 3] != 10) {
                m_isOnRope = true;
            }

            s_playerSlideFactor = 0;

            // Camera
            // -------------------------------------------------------------

            if (testFlag(14) && m_node != -1) {
                playerApplySwingCamera();
            } else if (m_iLastState == 11) {
                cGame.setCameraParam(0, 0, 0, 1);
            } else if (m_iLastState == 14) {
                cGame.setCameraParam(0, 0, 0, 1);
            } else {
                cGame.setCameraParam(0, 2000, 0, 1);
            }

            // -------------------------------------------------------------

            m_animationPlayer.SetAnim(0 + s_weapon, -1);
            m_vx = m_vy = 0;

            // Player was interrupted on the rope?
            if (m_isOnRope) {
                // Flag 7 mirrors m_isOnRope on entry.
                setFlag(7);

            } else {
                unsetFlag(7);
            }

            setFlag(1);
            s_player_runing_timer = 0;

            // Clear the fall height
            s_playerFallHeight = 0;
        }

        if (message == 1) {
            playerUpdateStand();
        }

        if (message == 3) {

            // Flag 1, set on entry, stays set only when the next state is 5 or 2.
            if (m_iNextState != 5 && m_iNextState != 2) {
                unsetFlag(1);
            }

            // Cancel rope holding
            if (m_isOnRope) {
                // Leaving for state 10 or 12 drops the rope node. Other states keep the entity
                // attached.
                if (m_iNextState == 10 || m_iNextState == 12) {
                    m_isOnRope = false;
                    cGame.rpDeleteNode(m_rpNode);
                    m_rpNode = -1;
                }
            }
        }
    }

    /**
     * Reads the key stored by the stand update. Keys 7 and 9 give -1 and +1, and keys 1 and 8 take
     * their sign from the key held with them. If both signs match, the +1 test runs last and wins.
     */
    public boolean playerTestJump() {
        if (s_playerkeyPressed == 1 || s_playerkeyPressed == 7 || s_playerkeyPressed == 9
                || s_playerkeyPressed == 8) {
            m_vx = 0;
            if (s_playerkeyPressed == 1 || s_playerkeyPressed == 8) {
                m_vx = 0;
            }

            if (s_playerkeyPressed == 7 || s_playerkeyPressed == 1 && GLLib.IsKeyDown(3)
                    || s_playerkeyPressed == 8 && GLLib.IsKeyDown(10)) {
                m_vx = -1;
            }

            if (s_playerkeyPressed == 9 || s_playerkeyPressed == 1 && GLLib.IsKeyDown(4)
                    || s_playerkeyPressed == 8 && GLLib.IsKeyDown(12)) {
                m_vx = 1;
            }

            switchState(7);
            return true;
        }
        return false;
    }

    public void playerUpdateStand() {
        if (m_isOnRope) {
            int prevY = m_y;
            rpUpdatePositionFromRope();

            // Add a little bit of gravity
            int graviation = JUMP_GRAVITY;
            cGame.s_rpNodes[m_rpNode + 9] += graviation / 8;

            rpHandleBreakableRope(prevY);
        }

        // Follow the target entity
        if (s_weapon == 2 && s_targetEntity != null && s_targetEntity.m_type == 26) {

            s_playerTargetPosX = s_targetEntity.m_x;
            s_playerTargetPosY = GLLib.Math_IntToFixedPoint((s_targetEntity.m_rY0 + s_targetEntity.m_rY1) / 2);
        }

        if (s_playerWeaponWasChanged) {
            m_animationPlayer.SetAnim(0 + s_weapon, -1);
        }

        if (testFlag(25) && (GLLib.WasKeyPressed(11) || GLLib.WasKeyPressed(5))) {
            switchState(48);
            return;
        }

        // Entity can fall?
        if (!m_isOnRope && cGame.lvlCanEntityFall(this)) {
            int savingState = playerFallSavingDetect();
            if (savingState != -1) {
                switchState(savingState);
                m_vx = 0;
                return;
            } else {
                // Normal fall path
                m_animationPlayer.SetAnim(29, -1);
                unsetFlag(1);
                s_playerFallHeight = 0;
                switchState(10);
                return;
            }
        }

        // Store the last keys
        s_playerkeyPressed = GLLib.WasAnyKeyPressed();

        if (GLLib.WasKeyPressed(13)) {
            // -1 clears the key stored just above before the roll starts.
            s_playerkeyPressed = -1;
            m_direction = 1;
            m_animationPlayer.SetTransform(2);
            switchState(22);
            return;
        }

        if (GLLib.WasKeyPressed(15)) {
            s_playerkeyPressed = -1;
            m_direction = 0;
            m_animationPlayer.SetTransform(0);
            switchState(22);
            return;
        }

        if (GLLib.IsKeyDown(14) || GLLib.IsKeyDown(2)) {

            // On a rope, this key does something only when the rope type is 1. Otherwise it is
            // ignored and the stand update ends.
            if (m_isOnRope) {
                if ((cGame.s_rpRopes[(cGame.s_rpNodes[m_rpNode + 0]) + 3] == 1)) {
                    switchState(19);

                    // Synchronize Key for the next state to catch
                    GLLib.ResetKey();
                }
                return;
            }

            if (GLLib.IsKeyDown(14)) {
                s_playerkeyPressed = 14;
            } else {
                s_playerkeyPressed = 2;
            }

            if (GLLib.WasKeyPressed(10) || GLLib.WasKeyPressed(3)) {
                m_direction = 1;
                m_animationPlayer.SetTransform(2);
                switchState(22);
            } else if (GLLib.WasKeyPressed(12) || GLLib.WasKeyPressed(4)) {
                m_direction = 0;
                m_animationPlayer.SetTransform(0);
                switchState(22);
            } else if (cGame.lvlIsOnNoBlockedRoof(this) && m_iLastState != 11 && m_iLastState != 41) {
                switchState(44);
            } else {
                switchState(17);
            }
        } else if (!playerTestJump()) {
            // A key just pressed against the facing direction turns the player around
            if ((GLLib.s_keyState[4] == 1 || GLLib.s_keyState[12] == 1) && m_direction == 1
                    || (GLLib.s_keyState[3] == 1 || GLLib.s_keyState[10] == 1) && m_direction == 0) {
                m_direction ^= 1;
                if (m_direction == 0) {
                    m_animationPlayer.SetTransform(0);
                } else {
                    m_animationPlayer.SetTransform(2);
                }
            } else if ((GLLib.s_keyState[4] > 0 || GLLib.s_keyState[12] > 0) && m_direction == 0
                    || (GLLib.s_keyState[3] > 0 || GLLib.s_keyState[10] > 0) && m_direction == 1
                    || (GLLib.s_keyState[4] > 2 || GLLib.s_keyState[12] > 2)
                    || (GLLib.s_keyState[3] > 2 || GLLib.s_keyState[10] > 2)) {

                unsetFlag(9);

                switchState(5);
            }

            // The camera offset follows the facing direction, except while cResult
            // s_IsPlayer_On_MP is set.
            if (!cGame.s_IsPlayer_On_MP) {
                if (m_direction == 0) {
                    cGame.setCameraParam(0, 0, 7, 1);
                } else {
                    cGame.setCameraParam(0, 0, 8, 1);
                }
            }
        }
        return;
    }

    public void player_handleMessage_PLAYER_FALL(int message) {
        if (message == 0) {
            unsetFlag(1);

            unsetFlag(14);
            setFlag(0);
            m_node = -1;

            s_playerSlideFactor = 0;

            // Coming from jump states 7 or 9, the height gathered during the jump keeps counting
            // toward the fall.
            if (m_iLastState != 7 && m_iLastState != 9) {
                s_playerFallHeight = 0;
            }

            m_animationPlayer.SetAnim(29, -1);
            s_playerkeyPressed = -1;

            // Camera
            if (m_iLastState == 41) {
                cGame.setCameraParam(9, 0, 0, 2);
            } else {
                cGame.setCameraParam(6, 0, 1, 2);
            }
        }

        if (message == 1) {
            player_update_fall();
        }

        if (message == 2) {
            // Draw the trail effect on long falls
            if (GLLib.Math_FixedPointToInt(s_playerFallHeight) >= 150) {
                playerRenderTrail();
            }
        }
    }

    public void player_update_fall() {
        // Falling past the height of tile layer 3 switches to state 4.
        int h = GLLibPlayer.Tileset_GetLayerHeight(3);
        if (GLLib.Math_FixedPointToInt(m_y) > h) {
            // Fell below the layer
            switchState(4);
            return;
        }

        // Can throw the hook?
        if (hkHandleHookThrow()) {
            return;
        }

        if (testFlag(12)) {
            switchState(15);
            return;
        }

        // Air control
        if (m_vx != 0) {
            // Air control only slows horizontal motion. It moves m_vx toward zero and clamps at
            // zero, so it never reverses the jump. Nothing happens when m_vx is already 0.
            if ((GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12) || GLLib.IsKeyDown(9)) && m_direction == 1) {
                m_vx += (AIR_CONTROL_SPEED * GLLib.s_game_frameDT) / 1000;
                if (m_vx > 0) {
                    m_vx = 0;
                }
            }
            if ((GLLib.IsKeyDown(3) || GLLib.IsKeyDown(10) || GLLib.IsKeyDown(7)) && m_direction == 0) {
                m_vx -= (AIR_CONTROL_SPEED * GLLib.s_game_frameDT) / 1000;
                if (m_vx < 0) {
                    m_vx = 0;
                }
            }
        }

        // Landing
        if (testFlag(1) && (m_animationPlayer.GetAnim() == 29 || m_animationPlayer.GetAnim() == 30
                || m_animationPlayer.GetAnim() == 54 || m_animationPlayer.GetAnim() == 53
                || m_animationPlayer.GetAnim() == 0)) {

            // Height minus 150 at or below 120 means a fall of at most 270 units. Such a landing
            // on a slippery tile goes to state 18; higher falls ignore the slippery tile.
            if (GLLib.Math_FixedPointToInt(s_playerFallHeight) - 150 <= 120) {
                if (cGame.lvlIsSlipperyTile(this)) {
                    switchState(18);
                    return;
                }
            }

            // Player pressing on a run key? Run!
            if (GLLib.Math_FixedPointToInt(s_playerFallHeight) <= 150 && ((GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12))
                    && m_direction == 0 || (GLLib.IsKeyDown(3) || GLLib.IsKeyDown(10)) && m_direction == 1)) {
                m_speed = RUN_SPEED;
                playerResetRunningSpeed();

                switchState(5);
                return;
            }
            switchState(11);
            return;
        }
        unsetFlag(7);
    }

    public void player_handleMessage_PLAYER_LAND(int message) {

        // ENTER STATE 
        if (message == 0) {
            if (m_isOnRope) {
                int node = m_rpNode + 0;
                int rope = cGame.s_rpNodes[node]; //Rope index
                short cell = cGame.s_rpRopes[rope + 0]; //Grid cell of the rope
                GLLib.Math_IntToFixedPoint(cGame.s_rpGrid[cell + 0]);
                GLLib.Math_IntToFixedPoint(cGame.s_rpGrid[cell + 1]);
                cGame.s_rpNodes[m_rpNode + 8] += m_vx;
                short RopType = cGame.s_rpRopes[rope + 3];//Rope Type
                int new_dV_Y = 0;
                // A trampoline stores eight times the landing speed into the node's vertical
                // velocity. Each bounce later subtracts seven times m_vy.
                if (RopType == 6) {//jump when land a trampoline
                    new_dV_Y = m_vy;
                    new_dV_Y *= 8;

                    s_rpTrampolineState = 2;
                    m_animationPlayer.SetAnim(156, 1);
                    
                    int emitter = cGame.createEmitter(GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
                    cGame.setEmitterAsset(emitter, 14, 18);
                    cGame.setEmitterAsset(emitter, 7, 16);
                    cGame.setEmitterAsset(emitter, 18, 16);
                    cGame.setEmitterAsset(emitter, 19, 16);
                    cGame.setEmitterAsset(emitter, 16, 6451119);
                    cGame.setEmitterAsset(emitter, 17, 10463970);
                    cGame.setEmitterAsset(emitter, 11, 64);
                    cGame.setEmitterAsset(emitter, 4, 4);
                    cGame.setEmitterAsset(emitter, 5, 1);
                    cGame.setEmitterAsset(emitter, 12, 350);
                    cGame.startEmitter(emitter);        
                } else {
                    new_dV_Y = m_vy; 
                    bridgeParticleEffect(RopType);                
                    s_rpTrampolineY = 0;
                    s_rpTrampolineState = 0;
                }
                // m_vy must still hold the landing speed here. It is cleared only at the end of
                // the enter step.
                cGame.s_rpNodes[m_rpNode + 9] += new_dV_Y;// dv    
                cGame.setCameraParam(0, 0, 1, 1);
                rpUpdatePositionFromRope();
                m_prevY = m_y;
                m_prevX = m_x; // no interpolation when reinit
            } else {
                s_rpTrampolineY = 0;
                s_rpTrampolineState = 0;
                cGame.setCameraParam(0, 0, 0, 1);
            }

            s_playerkeyPressed = -1;

            if (m_iLastState == 10) {
                // The fall height is converted from fixed point to whole pixels, and the first 150
                // pixels are free. A 300-pixel fall leaves 150, which is in the damage band (121
                // to 260). Up to 0 is a soft landing, up to 120 is a hard landing with shake, and
                // above 260 is fatal unless bouncing on a trampoline or in god mode.
                s_playerFallHeight = GLLib.Math_FixedPointToInt(s_playerFallHeight) - 150;
                int damage = 0;

                if (s_playerFallHeight <= 0) {
                    m_animationPlayer.SetAnim(54, 1);
                    if (s_rpTrampolineState == 2) {
                        s_rpTrampolineState = 1;
                        int new_dV_Y = m_vy;
                        new_dV_Y *= 7;
                        cGame.s_rpNodes[m_rpNode + 9] -= new_dV_Y;// dv
                        s_rpTrampolineY = 0;
                    }
                } else if (s_rpTrampolineState == 2 && s_playerFallHeight <= 120) {
                    m_animationPlayer.SetAnim(55, 1);
                    int new_dV_Y = m_vy;
                    new_dV_Y *= 7;
                    s_rpTrampolineState = 1;
                    cGame.s_rpNodes[m_rpNode + 9] -= new_dV_Y;// dv
                    s_rpTrampolineY = 0;
                } else if (s_playerFallHeight <= 120) {
                    m_animationPlayer.SetAnim(55, 1);
                    cGame.fxSetShakeAmplitude(4);
                } else if (s_playerFallHeight <= 260) {
                    damage = 1;
                    m_animationPlayer.SetAnim(56, 1);
                    cGame.startSound(1, -1, false, 5);
                    if (s_rpTrampolineState != 2) {
                        cGame.fxSetShakeAmplitude(8);
                        cGame.fxSetVibration(150);
                    }
                } else if (s_rpTrampolineState != 2 && !cGame.s_godMode) {
                    m_animationPlayer.SetAnim(57, 1);
                    cGame.fxSetShakeAmplitude(10);
                    cGame.fxSetVibration(250);
                } else {
                    // Apply damage                
                    s_rpTrampolineState = 3;
                    m_animationPlayer.SetAnim(55, 1);
                }

                // This only swaps the animation and clears the stored height. The damage value
                // computed above is still applied below.
                if (cGame.lvlIsSlipperyTile(this) && s_playerFallHeight <= 260) {
                    m_animationPlayer.SetAnim(54, 1);
                    s_playerFallHeight = 0;
                }

                // Damage applies only when this is not a fatal landing and no trampoline bounce is
                // pending. If the damage would take hp to 0 or below, the fatal animation 57 plays
                // instead. When 57 finishes, playerUpdateLand sets hp to 0 and switches to state
                // 4.
                if (m_animationPlayer.GetAnim() != 57 && s_rpTrampolineState != 2) {
                    if (damage > 0) {
                        if ((m_hp - damage) <= 0) {
                            if (!cGame.s_godMode) {
                                m_animationPlayer.SetAnim(57, 1);
                            }
                        } else {
                            addDamage(damage);
                        }
                    }
                } else {
                    if (cGame.lvlIsSlipperyTile(this)) {
                        m_animationPlayer.SetAnim(54, 1);
                    }
                }


            } else {
                if (!testFlag(13)) {
                    m_animationPlayer.SetAnim(13, 1);
                } else {
                    m_animationPlayer.SetAnim(54, 1);
                }
            }

            if (s_rpTrampolineState == 1) {
                s_rpTrampolineY = 0;
            }

            // All velocities are cleared after the rope impulses above have used them. Moving this
            // earlier would cancel those impulses.
            m_vx = 0;
            m_old_vx = 0;
            m_vy = 0;
            m_old_vy = 0;

            setFlag(7);
            unsetFlag(13);

        } //STATE UPDATE
        if (message == 1) {
            playerUpdateLand();
        }

        //STATE QUIT
        if (message == 3) {
            s_playerFallHeight = 0;

            // Leaving a rope landing for the fall state detaches the player from the rope and
            // frees its node.
            if (m_isOnRope) {
                if (m_iNextState == 10) {
                    m_isOnRope = false;
                    cGame.rpDeleteNode(m_rpNode);
                    m_rpNode = -1;
                    m_rpRope = -1;
                }
            }
        }
    }

    boolean rpHandleBreakableRope(int prevY_)
    {
        if (m_isOnRope && m_y <= prevY_) { //Still on a Rope
            final int node = m_rpNode + 0;//NodeIndex
            int rope = cGame.s_rpNodes[node];//RopeIndex
            if (cGame.rpIsRopeBreakable(rope)) {
                int grid = cGame.s_rpRopes[rope + 0];
                int prevNode = cGame.s_rpRopes[rope + 9];//Get prevIndex;						
                int anchorX = 0;
                if (prevNode != -1) {
                    // The anchor is the previous node's x plus the grid cell origin converted to
                    // fixed point. With no previous node it stays 0.
                    anchorX = cGame.s_rpNodes[prevNode + 4] + GLLib.Math_IntToFixedPoint(cGame.s_rpGrid[grid + 0]);
                }

                // Break when the player is on the other side of the anchor than where he jumped from
                int jumpSide = cGame.s_rpPlayerJumpX - anchorX == 0 ? 0 : (cGame.s_rpPlayerJumpX - anchorX < 0 ? -1 : 1);
                int playerSide = m_x - anchorX == 0 ? 0 : (m_x - anchorX < 0 ? -1 : 1);
                if (prevNode == -1 || jumpSide != playerSide) {
                    // Left of the anchor breaks toward 1, right breaks toward 0, and exactly on
                    // the anchor uses the facing direction.
                    int broken_bridge_DIR = 0;
                    if (m_x < anchorX) {
                        broken_bridge_DIR = 1;
                    } else if (m_x > anchorX) {
                        broken_bridge_DIR = 0;
                    } else {
                        broken_bridge_DIR = m_direction;
                    }
                    // Break bridge and move player out
                    cGame.rpBreakBridge(rope, prevNode, broken_bridge_DIR);
                    unsetFlag(1);
                    unsetFlag(7);
                    m_animationPlayer.SetAnim(29, -1);
                    switchState(10);
                    return true;
                }
            }

        }
        return false;
    }

    void playerUpdateLand() {
        s_playerkeyPressed = GLLib.WasAnyKeyPressed();
        // Jump and stop trampoline interaction
        if (m_animationPlayer.GetAnim() != 57 && m_animationPlayer.GetAnim() != 56 && playerTestJump()) {
            unsetFlag(1);
            return;
        }
        int prevY = m_y;
        if (m_isOnRope) {
            rpUpdatePositionFromRope();
        }

        // Trampoline
        if (s_rpTrampolineState > 1) {
            if (GLLib.IsKeyDown(2) || GLLib.IsKeyDown(14)) { // Force Jump
                s_rpTrampolineState = 1;
                int new_dV_Y = m_vy;
                new_dV_Y *= 7;

                cGame.s_rpNodes[m_rpNode + 9] -= new_dV_Y;// dv
                s_rpTrampolineY = 0;
                m_animationPlayer.SetAnim(19, 1);
            } else {
                unsetFlag(1);
                switchState(7);
                return;
            }
        }
        if (m_animationPlayer.IsAnimOver()) {

            // When the forced trampoline jump animation ends, the landing is over, as with any
            // other animation except the fatal one.
            if (m_animationPlayer.GetAnim() == 19) {
                unsetFlag(7);
                s_rpTrampolineY = 0;
                switchState(0);
            } else if (m_animationPlayer.GetAnim() == 57) {
                m_hp = 0;
                switchState(4);
                goToNextState(this);
            } else {
                unsetFlag(7);
                switchState(0);
            }
        }
    }
    public static boolean s_is_crouched_under_wall = false;

    public void player_handleMessage_PLAYER_CROUCHED(int message) {
        if (message == 0) {
            if (m_animationPlayer.GetAnim() != 47 && m_animationPlayer.GetAnim() != 46) {
                m_animationPlayer.SetAnim(47, 1);
                if (m_iLastState == 22) {
                    m_animationPlayer.SetFrame(m_animationPlayer.GetNbFrame() - 1);
                }
            }
            m_vx = 0;
            m_vy = 0;
            unsetFlag(7);
            setFlag(1);
            s_player_runing_timer = 0;
        }

        if (message == 1) {
            playerUpdateCrouched();
        }
    }

    public void playerUpdateCrouched() {
        if (!cGame.s_IsPlayer_On_MP) {
            if (m_direction == 0) {
                cGame.setCameraParam(6, 0, 7, 5);
            }else{
                cGame.setCameraParam(0, 0, 8, 5);
            }
        }

        if (m_animationPlayer.GetAnim() == 46) {
            if (m_animationPlayer.IsAnimOver()) {
                m_animationPlayer.SetAnim(47, 1);
            }
        }

        if (m_isOnRope) {// rope update
            rpUpdatePositionFromRope();
            // While crouched on a rope, the node is pushed down by an eighth of jump gravity every
            // frame.
            cGame.s_rpNodes[m_rpNode + 9] += (JUMP_GRAVITY / 8);      
        }
        
        if (!m_isOnRope) {
            int x = cGame.lvlCanForceFall(this);
            if (x != -1) {
                if (m_direction == 1) {
                    // The landing point is placed 16 pixels against the facing direction.
                    x -= 16;
                } else {
                    x += 16;
                }
                // This snaps to the next 16-pixel row below. With y = 37, (37 + 16) / 16 * 16 =
                // 48. With y = 48 it gives 64.
                int y = (GLLib.Math_FixedPointToInt(m_y) + 16) / 16 * 16;
                m_x = GLLib.Math_IntToFixedPoint(x);
                m_y = GLLib.Math_IntToFixedPoint(y);
                // Setting prev to the new position stops the jump from being interpolated.
                m_prevX = m_x;
                m_prevY = m_y;
                switchState(35);
                return;
            }

            if (cGame.lvlCanEntityFall(this)) {
                m_animationPlayer.SetAnim(29, -1);
                unsetFlag(1);
                switchState(10);
                return;
            }
        }

        // The player stays crouched while no key is latched (-1), while the latched key is held,
        // or while under a wall. Otherwise the player stands up.
        if (s_playerkeyPressed == -1 || GLLib.IsKeyDown(s_playerkeyPressed) || s_is_crouched_under_wall) {
            if (GLLib.IsKeyDown(10) || GLLib.IsKeyDown(3)) {
                m_direction = 1;
                m_animationPlayer.SetTransform(2);
                switchState(22);
            } else if (GLLib.IsKeyDown(12) || GLLib.IsKeyDown(4)) {
                m_direction = 0;
                m_animationPlayer.SetTransform(0);
                switchState(22);
            }
        } else {
            switchState(0);
        }
    }

    public void player_handleMessage_PLAYER_SLIDE(int message) {
        if (message == 0) {
            s_rpTrampolineY = 0;
            cGame.setCameraParam(5, 0, 2, 2);
            unsetFlag(7);
            setFlag(1);
            // Every slide starts again from run speed.
            m_speed = RUN_SPEED;
            // The slide factor is reset to 1000 unless the slide follows state 7 with a factor
            // already at 1000 or more, so that chained slides keep their build-up.
            if (s_playerSlideFactor < 1000 || m_iLastState != 7) {
                s_playerSlideFactor = 1000;
            }
            cGame.lvlHandleSpecialTilesCollidedByEntity(this);
            playerSetSlideSide();
            m_animationPlayer.SetAnim(48, -1);
            s_playerEmitter = cGame.createEmitter(GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
            cGame.setEmitterAsset(s_playerEmitter, 3, 6);
            cGame.setEmitterAsset(s_playerEmitter, 7, 2);
            cGame.setEmitterAsset(s_playerEmitter, 18, 1);
            cGame.setEmitterAsset(s_playerEmitter, 19, 2);
            cGame.setEmitterAsset(s_playerEmitter, 10, m_direction == 1 ? 208 : 176);
            cGame.setEmitterAsset(s_playerEmitter, 11, 16);
            cGame.setEmitterAsset(s_playerEmitter, 12, 1);
            cGame.setEmitterAsset(s_playerEmitter, 13, 0);
            cGame.startEmitter(s_playerEmitter);
        }
        if (message == 1) {
            playerUpdateSlide();
        }
        if (message == 2) {
            playerRenderTrail();
        }

        //STATE QUIT
        if (message == 3) {
            // Flag 1 is kept only when returning to state 0.
            if (m_iNextState != 0) {
                unsetFlag(1);
            }
            // The shared emitter handle is reset to -1 so that later quit handlers can tell it is
            // gone.
            cGame.stopEmitter(s_playerEmitter);
            s_playerEmitter = -1;
        }
    }

    public void playerSetSlideSide() {
        boolean slideToTheLeft = cGame.lvlIsSlipperyTileToTheLeft(this);
        m_direction = slideToTheLeft ? 1 : 0;
        entitySetTransform();
        entitySetSpeed();
    }

    public void playerUpdateSlide() {
        if (cGame.lvlCanEntityFall(this)) {
            m_animationPlayer.SetAnim(29, -1);
            unsetFlag(1);
            switchState(10);
            return;
        }
        if (!cGame.lvlIsSlipperyTile(this)) {
            switchState(0);
            return;
        }

        s_playerkeyPressed = GLLib.WasAnyKeyPressed();
        // Keys 1 and 8 always jump out of the slide. Keys 9 and 7 jump only when they match the
        // facing direction.
        if (GLLib.WasKeyPressed(1)
                || GLLib.WasKeyPressed(8)
                || (GLLib.WasKeyPressed(9) && m_direction == 0)
                || (GLLib.WasKeyPressed(7) && m_direction == 1)) {
            unsetFlag(9);
            switchState(7);
        } else {
            // The increase is scaled by frame time in milliseconds. With a 50 ms frame, speed
            // gains a twentieth of SLIDE_ACCELERATION, and it is capped at SLIDE_SPEED_MAX.
            m_speed += (SLIDE_ACCELERATION * GLLib.s_game_frameDT) / 1000;
            if (m_speed > SLIDE_SPEED_MAX) {
                m_speed = SLIDE_SPEED_MAX;
            }

            s_playerSlideFactor += GLLib.s_game_frameDT;
            // The factor builds up by frame time and is kept between 1000 and
            // PLAYER_MAX_SLIDE_ACCELERATION_DURATION (4000).
            s_playerSlideFactor = cGame.comClamp(s_playerSlideFactor, 1000, PLAYER_MAX_SLIDE_ACCELERATION_DURATION);
            if (GLLib.IsKeyDown(14) || GLLib.IsKeyDown(2)) {
                m_animationPlayer.SetAnim(49, -1);
            } else {
                m_animationPlayer.SetAnim(48, -1);
            }

            cGame.setEmitterAsset(s_playerEmitter, 8, GLLib.Math_FixedPointToInt(m_x));
            cGame.setEmitterAsset(s_playerEmitter, 9, GLLib.Math_FixedPointToInt(m_y));
        }
    }

    public void player_handleMessage_PLAYER_WALL_HANG(int message) {
        // ENTER STATE 
        if (message == 0) {
            s_rpTrampolineY = 0;
            if (m_isOnRope) {
                m_isOnRope = false;
                cGame.rpDeleteNode(m_rpNode);
                m_rpNode = -1;
            }
            m_rpRope = -1;
            if (m_iLastState == 19) {
                // Coming from state 19, the player is moved down 64 pixels before hanging.
                m_y += GLLib.Math_IntToFixedPoint(64);
                updateFrameRect(this);
            }
            cGame.setCameraParam(7, 0, 1, 2);
            unsetFlag(10);
            unsetFlag(11);
            m_vx = 0;
            m_vy = 0;
            if (m_iLastState == 13 || m_iLastState == 35 || (m_iLastState == 21 && s_hkState == 12)){
                m_animationPlayer.SetAnim(20, -1);                
            } else {
                m_animationPlayer.SetAnim(23, 1);
                // The dust starts from m_rX0 when facing 1, and from m_rX1 when facing 0.
                int dX = m_rX0;
                if (m_direction == 0)
                {
                dX = m_rX1;
                }
                int emitter = cGame.createEmitter(dX, m_rY0);
                cGame.setEmitterAsset(emitter, 14, 16);
                cGame.setEmitterAsset(emitter, 3, 7);
                cGame.setEmitterAsset(emitter, 7, 2);
                cGame.setEmitterAsset(emitter, 18, 2);
                cGame.setEmitterAsset(emitter, 19, 2);
                cGame.setEmitterAsset(emitter, 10, 64);
                cGame.setEmitterAsset(emitter, 11, 16);
                cGame.setEmitterAsset(emitter, 12, 20);
                cGame.setEmitterAsset(emitter, 13, 5);
                cGame.startEmitter(emitter);            
            }
            // If no wall is met at the current height, the player is lifted 16 pixels. Resetting
            // prevY avoids interpolating that jump.
            if (!cGame.lvlEntityRunningIntoAWall(this)) {
                m_y -= GLLib.Math_IntToFixedPoint(16);
                m_prevY = m_y;
                updateFrameRect(this);
            }
            cGame.lvlEntityIsOnBottomOfAWall(this);
            unsetFlag(1);
        }

        //UPDATE STATE
        if (message == 1) {
            playerUpdateWallHang();
        }

    }

    public void playerUpdateWallHang() {
        if (m_animationPlayer.GetAnim() == 23) {
            m_vy = 0;
            // WALL_CATCH_SPEED is negative, so against a wall the catch slides with negative vy.
            // Losing the wall gives a positive vy, which triggers the fall below.
            if (cGame.lvlEntityRunningIntoAWall(this)) {
                m_vy = WALL_CATCH_SPEED;
            } else {
                m_vy = -WALL_CATCH_SPEED;
            }       
        } else {
            m_vy = 0;        
        }
        if (m_animationPlayer.GetAnim() == 23 && m_animationPlayer.IsAnimOver()) {
            if (cGame.lvlEntityRunningIntoAWall(this)) {
                m_animationPlayer.SetAnim(20, -1);
                m_vy = 0;
            }
        }
        // A positive vy during the catch or hang means there is no wall left, so the player drops.
        if ((m_vy > 0) && (m_animationPlayer.GetAnim() == 23 || m_animationPlayer.GetAnim() == 20)) {//Make falling 
            System.out.println("make MC fall");
            m_vy = 0;
            m_animationPlayer.SetAnim(29, -1);
            // The player is pushed 14 pixels away from the wall so the fall does not start inside
            // it.
            m_x += ((m_direction == 1) ? 1 : -1) * GLLib.Math_IntToFixedPoint(14);//Avoid Stuck
            m_prevX = m_x;
            unsetFlag(9);  
            switchState(10);
            return;
        } else if (m_animationPlayer.GetAnim() != 23) {
            if (hkHandleHookThrow()) {
                return;
            }
        }
        // wasRepeatedkeyPressed returns -1 when there was no repeat. A repeated press of key 2 or
        // 14 climbs, setting flag 11 so that wall ride renders the trail.
        if (wasRepeatedkeyPressed(2) == -1 && wasRepeatedkeyPressed(14) == -1) {
            if (!playerWallJumpOut()) {
                if (GLLib.IsKeyDown(1) || GLLib.IsKeyDown(2)
                        || GLLib.IsKeyDown(8) || GLLib.IsKeyDown(14)
                        || ((m_direction == 1) && (GLLib.IsKeyDown(3) || GLLib.IsKeyDown(10)))
                        || ((m_direction == 0) && (GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12)))
                        || (GLLib.IsKeyDown(9) && m_direction == 0) || (GLLib.IsKeyDown(7) && m_direction == 1)) {
                    // With flag 10 set, holding key 2 or 14 lets go of the wall instead of
                    // climbing.
                    if (testFlag(10) && (GLLib.IsKeyDown(2) || GLLib.IsKeyDown(14))) {

                        m_vy = 0;
                        m_animationPlayer.SetAnim(29, -1);
                        m_x += ((m_direction == 1) ? 1 : -1) * GLLib.Math_IntToFixedPoint(14);//Avoid Stuck
                        m_prevX = m_x;
                        unsetFlag(9);  
                        switchState(10);

                    } else {
                        switchState(13);
                    }
                }
            }
        } else {
            setFlag(11);
            int dX = m_rX0;
            if (m_direction == 0)
            {
                dX = m_rX1;
            }
            // The emitter is kept in s_playerEmitter so the wall ride quit handler can stop it.
            s_playerEmitter = cGame.createEmitter(dX, m_rY0);
            cGame.setEmitterAsset(s_playerEmitter, 3, GLLib.Math_Rand(7, 9));
            cGame.setEmitterAsset(s_playerEmitter, 7, 1);
            cGame.setEmitterAsset(s_playerEmitter, 18, 1);
            cGame.setEmitterAsset(s_playerEmitter, 19, 1);
            cGame.setEmitterAsset(s_playerEmitter, 10, 64);
            cGame.setEmitterAsset(s_playerEmitter, 11, 16);
            cGame.setEmitterAsset(s_playerEmitter, 12, 20);
            cGame.setEmitterAsset(s_playerEmitter, 13, 5);
            cGame.startEmitter(s_playerEmitter);
            switchState(13);
            return;
        }
    }

    public boolean playerWallJumpOut() {
        if ((m_direction == 0 && (GLLib.WasKeyPressed(3) || GLLib.WasKeyPressed(10) || GLLib.WasKeyPressed(7)))
                || (m_direction == 1 && (GLLib.WasKeyPressed(4) || GLLib.WasKeyPressed(12) || GLLib.WasKeyPressed(9)))) {
            if (m_direction == 0) {
                m_direction = 1;
                // m_vx only carries the sign here. The 1-pixel step moves the player clear of the
                // wall before the jump state starts.
                m_vx = -1;//walljump opposite direction
                m_x -= GLLib.Math_IntToFixedPoint(1);
            } else if (m_direction == 1) {
                m_direction = 0;
                m_vx = 1;//walljump opposite direction
                m_x += GLLib.Math_IntToFixedPoint(1);
            }

            m_prevX = m_x;
            setFlag(7);
            unsetFlag(1);
            unsetFlag(0);
            m_animationPlayer.SetAnim(32, 1);
            switchState(7);
            return true;
        }
        return false;
    }

    public void player_handleMessage_PLAYER_WALL_RIDE(int message) {
        //ENTER							
        if (message == 0) {
            unsetFlag(7);
            cGame.setCameraParam(7, 0, 1, 2);
        }

        //UPDATE STATE
        if (message == 1) {
            playerUpdateWallRide();
        }



        if (message == 2) {
            if (testFlag(11)) {
                playerRenderTrail();
            }
        }

        //QUIT STATE
        if (message == 3) {
            // This check is needed because the emitter exists only when the ride began with a
            // repeated key press.
            if (s_playerEmitter != -1) {
                cGame.stopEmitter(s_playerEmitter);
                s_playerEmitter = -1;
            }
            cGame.stopSound(1);
        }
    }

    public void playerUpdateWallRide() {
        if (playerWallJumpOut())
            return;
        if (hkHandleHookThrow())
            return;
        // The trail stays on the wall edge, at m_rX1 when facing direction 0 and at m_rX0
        // otherwise.
        if (s_playerEmitter != -1) {
            int x = m_rX0;
            if (m_direction == 0)
                x = m_rX1;
            cGame.setEmitterAsset(s_playerEmitter, 8, x);
            cGame.setEmitterAsset(s_playerEmitter, 9, m_rY0);
        }
        // Flag 10 pins vertical speed to 0 and ends any trail. Line 94 reapplies this after the
        // down keys so it wins over them.
        if (testFlag(10)) {
            m_vy = 0;
            unsetFlag(11);
            if (s_playerEmitter != -1) {
                cGame.stopEmitter(s_playerEmitter);
                s_playerEmitter = -1;
            }
        }
        if (GLLib.IsKeyDown(1) || GLLib.IsKeyDown(8) || GLLib.IsKeyDown(9) && m_direction == 0 || GLLib.IsKeyDown(7) && m_direction == 1 || m_direction == 1 && (GLLib.IsKeyDown(3) || GLLib.IsKeyDown(10)) || m_direction == 0 && (GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12))) {
            unsetFlag(11);
            if (s_playerEmitter != -1) {
                cGame.stopEmitter(s_playerEmitter);
                s_playerEmitter = -1;
            }
            // With flag 8 set, pressing up leaves for state 14 before the upward ride speed is
            // applied.
            if (testFlag(8)) {
                unsetFlag(8);
                setFlag(7);
                unsetFlag(9);
                switchState(14);
                return;
            }
            m_vy = WALL_RIDE_UP;
            m_animationPlayer.SetAnim(21, -1);
        }
        if (GLLib.IsKeyDown(2) || GLLib.IsKeyDown(14)) {
            m_vy = WALL_RIDE_DOWN;
            if (testFlag(11)) {
                m_animationPlayer.SetAnim(20, -1);
                m_vy = SLIDE_WALL_RIDE_SPEED;
            } else {
                m_animationPlayer.SetAnim(22, -1);
            }
            if (testFlag(10))
                m_vy = 0;
            if (testFlag(1)) {
                // Precedence gives (m_direction + 1) & 1, so 0 becomes 1 and 1 becomes 0. The
                // one-pixel nudge then moves the player off the wall, to the side it now faces.
                m_direction = m_direction + 1 & 0x1;
                if (m_direction == 1) {
                    m_animationPlayer.SetTransform(2);
                    m_x -= GLLib.Math_IntToFixedPoint(1);
                } else {
                    m_animationPlayer.SetTransform(0);
                    m_x += GLLib.Math_IntToFixedPoint(1);
                }
                unsetFlag(9);
                switchState(0);
                return;
            }
        }
        // Fires only when no key handled above is held. The side-dependent clauses mirror line 70,
        // so change both together. If m_direction is neither 0 nor 1, this never switches.
        if (!GLLib.IsKeyDown(2) && !GLLib.IsKeyDown(1) && !GLLib.IsKeyDown(14) && !GLLib.IsKeyDown(8) && (!GLLib.IsKeyDown(9) && m_direction == 0 || !GLLib.IsKeyDown(7) && m_direction == 1) && (m_direction != 1 || (!GLLib.IsKeyDown(3) && !GLLib.IsKeyDown(10))) && (m_direction != 0 || (!GLLib.IsKeyDown(4) && !GLLib.IsKeyDown(12))))
            switchState(12);
    }

    public void player_handleMessage_PLAYER_WALL_CLIMB_IDLE(int message) {
        // Message 0 runs setup, 1 the per-update logic, 2 drawing and 3 cleanup.
        if (message == 0) {
            s_rpTrampolineY = 0;
            m_rpRope = -1;
            playerSetCameraForClimbState();
            m_vx = 0;
            m_vy = 0;
            m_animationPlayer.SetAnim(33, -1);
            unsetFlag(11);
            // No dust burst when returning from state 16. It only plays on first contact with the
            // wall.
            if (m_iLastState != 16) {
                int emitter = cGame.createEmitter(GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
                cGame.setEmitterAsset(emitter, 14, 16);
                cGame.setEmitterAsset(emitter, 3, 7);
                cGame.setEmitterAsset(emitter, 7, 2);
                cGame.setEmitterAsset(emitter, 18, 2);
                cGame.setEmitterAsset(emitter, 19, 2);
                cGame.setEmitterAsset(emitter, 10, 64);
                cGame.setEmitterAsset(emitter, 11, 16);
                cGame.setEmitterAsset(emitter, 12, 20);
                cGame.setEmitterAsset(emitter, 13, 5);
                cGame.startEmitter(emitter);
            }
        }
        if (message == 1 && (GLLib.IsKeyDown(9) || GLLib.IsKeyDown(7) || GLLib.IsKeyDown(15) || GLLib.IsKeyDown(13) || GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12) || GLLib.IsKeyDown(3) || GLLib.IsKeyDown(10) || GLLib.IsKeyDown(1) || GLLib.IsKeyDown(8) || GLLib.IsKeyDown(2) || GLLib.IsKeyDown(14))) {
            // A repeated press of a down key starts a slide: flag 11 is set and a trail emitter is
            // created.
            if (wasRepeatedkeyPressed(2) != -1 || wasRepeatedkeyPressed(14) != -1) {
                setFlag(11);
                s_playerEmitter = cGame.createEmitter(GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
                cGame.setEmitterAsset(s_playerEmitter, 3, GLLib.Math_Rand(7, 9));
                cGame.setEmitterAsset(s_playerEmitter, 7, 1);
                cGame.setEmitterAsset(s_playerEmitter, 18, 0);
                cGame.setEmitterAsset(s_playerEmitter, 19, 1);
                cGame.setEmitterAsset(s_playerEmitter, 10, 64);
                cGame.setEmitterAsset(s_playerEmitter, 11, 16);
                cGame.setEmitterAsset(s_playerEmitter, 12, 20);
                cGame.setEmitterAsset(s_playerEmitter, 13, 5);
                cGame.startEmitter(s_playerEmitter);
            }
            // Within 34 px (14 + 20) of the left limit, pressing 7 leaves the wall via state 7.
            // The key is recorded in s_playerkeyPressed.
            if (m_x <= GLLib.Math_IntToFixedPoint(s_playerCanWallClimbLimitXMin + 14 + 20) && GLLib.WasKeyPressed(7)) {
                m_vx = -1;
                s_playerkeyPressed = 7;
                switchState(7);
                return;
            }
            if (m_x >= GLLib.Math_IntToFixedPoint(s_playerCanWallClimbLimitXMax - 14 - 20) && GLLib.WasKeyPressed(9)) {
                m_vx = 1;
                s_playerkeyPressed = 9;
                switchState(7);
                return;
            }
            // Any other key enters the climb state, which reads the recorded key.
            s_playerkeyPressed = GLLib.WasAnyKeyPressed();
            switchState(16);
        }
        // The slide emitter is kept when moving into state 16, so the trail continues into the
        // climb. That state's cleanup stops it.
        if (message == 3 && s_playerEmitter != -1 && m_iNextState != 16) {
            cGame.stopEmitter(s_playerEmitter);
            s_playerEmitter = -1;
        }
    }

    public void player_handleMessage_PLAYER_WALL_CLIMB(int message) {
        if (message == 0) {
            m_animationPlayer.SetAnim(35, -1);
            playerSetCameraForClimbState();
        }
        if (message == 1)
            playerUpdateWallClimb();
        if (message == 2 && testFlag(11))
            playerRenderTrail();
        if (message == 3) {
            if (s_playerEmitter != -1) {
                cGame.stopEmitter(s_playerEmitter);
                s_playerEmitter = -1;
            }
            cGame.stopSound(1);
        }
    }

    public void playerUpdateWallClimb() {
        playerSetCameraForClimbState();
        m_vx = 0;
        m_vy = 0;
        // Input groups are applied in order: diagonals, then horizontal keys overwrite m_vx, then
        // vertical keys overwrite m_vy.
        if (GLLib.IsKeyDown(9)) {
            m_vx = 1;
            m_vy = -1;
            m_direction = 0;
        } else if (GLLib.IsKeyDown(7)) {
            m_vx = -1;
            m_vy = -1;
            m_direction = 1;
        } else if (GLLib.IsKeyDown(15)) {
            m_vx = 1;
            m_vy = 1;
            m_direction = 0;
        } else if (GLLib.IsKeyDown(13)) {
            m_vx = -1;
            m_vy = 1;
            m_direction = 1;
        }
        if (GLLib.IsKeyDown(4) || GLLib.IsKeyDown(12)) {
            m_vx = 1;
            m_direction = 0;
        } else if (GLLib.IsKeyDown(3) || GLLib.IsKeyDown(10)) {
            m_vx = -1;
            m_direction = 1;
        }
        if (GLLib.IsKeyDown(1) || GLLib.IsKeyDown(8)) {
            m_vy = -1;
        } else if (GLLib.IsKeyDown(2) || GLLib.IsKeyDown(14)) {
            m_vy = 1;
        }
        // Releasing both down keys ends the slide before its speed is applied.
        if (!GLLib.IsKeyDown(2) && !GLLib.IsKeyDown(14))
            unsetFlag(11);
        // Slide speed multiplier. It becomes 4 × WALL_CLIMB_SPEED_Y (380 px in fixed point), or 4
        // × 67 = 268 when moving diagonally. The top-limit clamp below only checks -1, so it never
        // stops a slide.
        if (testFlag(11))
            m_vy = 4;
        // This runs before the limit clamps. Holding toward a limit therefore stays in this state
        // with zero velocity rather than going idle.
        if (m_vx == 0 && m_vy == 0) {
            switchState(15);
            return;
        }
        if (s_playerEmitter != -1) {
            cGame.setEmitterAsset(s_playerEmitter, 8, GLLib.Math_FixedPointToInt(m_x));
            cGame.setEmitterAsset(s_playerEmitter, 9, GLLib.Math_FixedPointToInt(m_y));
        }
        if (GLLib.Math_Rand(0, 18) == 0) {
            int emitter = cGame.createEmitter(GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
            cGame.setEmitterAsset(emitter, 14, 16);
            cGame.setEmitterAsset(emitter, 3, 7);
            cGame.setEmitterAsset(emitter, 7, 2);
            cGame.setEmitterAsset(emitter, 18, 1);
            cGame.setEmitterAsset(emitter, 19, 2);
            cGame.setEmitterAsset(emitter, 10, 64);
            cGame.setEmitterAsset(emitter, 11, 16);
            cGame.setEmitterAsset(emitter, 12, 20);
            cGame.setEmitterAsset(emitter, 13, 5);
            cGame.startEmitter(emitter);
        }
        // The exit checks must precede the clamps at 260–263, which zero m_vx inside the 14 px
        // margin. The 20 px extra lets a jump-off start before the clamp.
        if (m_x <= GLLib.Math_IntToFixedPoint(s_playerCanWallClimbLimitXMin + 14 + 20) && GLLib.WasKeyPressed(7)) {
            m_vx = -1;
            s_playerkeyPressed = 7;
            switchState(7);
            return;
        }
        if (m_x >= GLLib.Math_IntToFixedPoint(s_playerCanWallClimbLimitXMax - 14 - 20) && GLLib.WasKeyPressed(9)) {
            m_vx = 1;
            s_playerkeyPressed = 9;
            switchState(7);
            return;
        }
        if (m_x <= GLLib.Math_IntToFixedPoint(s_playerCanWallClimbLimitXMin + 14) && m_vx == -1)
            m_vx = 0;
        if (m_x >= GLLib.Math_IntToFixedPoint(s_playerCanWallClimbLimitXMax - 14) && m_vx == 1)
            m_vx = 0;
        // The climber stops 64 px below the top limit.
        if (m_y <= GLLib.Math_IntToFixedPoint(s_playerCanWallClimbLimitYMin + 64) && m_vy == -1)
            m_vy = 0;
        // 53/75 and 67/95 are both about 0.7. Diagonal motion therefore scales each axis by
        // roughly 1/√2 of the straight speed.
        if (m_vx != 0 && m_vy != 0) {
            m_vy *= WALL_CLIMB_DIAGONAL_SPEED_Y;
            m_vx *= WALL_CLIMB_DIAGONAL_SPEED_X;
        } else {
            m_vy *= WALL_CLIMB_SPEED_Y;
            m_vx *= WALL_CLIMB_SPEED_X;
        }
        if (testFlag(11))
            m_animationPlayer.SetAnim(34, 1);
        if (!testFlag(12) || testFlag(1)) {
            switchState(0);
            return;
        }
    }

    public void playerSetCameraForClimbState() {
        cGame.setCameraParam(2, 0, 3, 3);
        // The default camera mode is 3. Within 14 px of the left limit it is 8, and of the right
        // limit it is 7.
        if (m_x <= GLLib.Math_IntToFixedPoint(s_playerCanWallClimbLimitXMin + 14)) {
            cGame.setCameraParam(2, 0, 8, 3);
        } else if (m_x >= GLLib.Math_IntToFixedPoint(s_playerCanWallClimbLimitXMax - 14)) {
            cGame.setCameraParam(2, 0, 7, 3);
        }
    }

    public void player_handleMessage_PLAYER_PLATFORM_CLIMB(int message) {
        if (message == 0) {
            s_rpTrampolineY = 0;
            // The camera is left as it was when coming from state 35.
            if (m_iLastState != 35)
                cGame.setCameraParam(0, 0, 1, 1);
            m_animationPlayer.SetAnim(24, 1);
            m_vy = 0;
            m_vx = 0;
            unsetFlag(8);
            setFlag(1);
            cGame.startSound(1, 14, false, 0);
        }
        if (message == 1)
            playerUpdatePlatformClimb();
        if (message == 3)
            unsetFlag(8);
    }

    public void playerUpdatePlatformClimb() {
        setFlag(1);
        if (m_animationPlayer.IsAnimOver())
            switch (m_animationPlayer.GetAnim()) {
                case 24:
                    // Anim 24 plays in place. The body is then moved 28 px forward and 64 px up.
                    // The previous position is set to match, so no motion is seen across the jump.
                    m_x += (m_direction == 1 ? -1 : 1) * GLLib.Math_IntToFixedPoint(28);
                    m_y -= GLLib.Math_IntToFixedPoint(64);
                    m_prevX = m_x;
                    m_prevY = m_y;
                    m_animationPlayer.SetAnim(25, 1);
                    break;
                case 25:
                    switchState(0);
                    break;
            }
    }

    public void player_handleMessage_PLAYER_ROLL(int message) {
        if (message == 0) {
            cGame.setCameraParam(0, 0, 2, 1);
            m_animationPlayer.SetAnim(53, 1);
            entitySetTransform();
            entitySetSpeed();
        }
        if (message == 1)
            playerUpdateRoll();
    }

    public void playerUpdateRoll() {
        m_speed = ROLL_SPEED;
        if (m_isOnRope) {
            rpUpdatePositionFromRope();
            rpRun(m_vx);
            // While rolling on a rope, the node is pushed along by m_vx and pulled down by an
            // eighth of JUMP_GRAVITY each update.
            cGame.s_rpNodes[m_rpNode + 8] += m_vx;
            cGame.s_rpNodes[m_rpNode + 9] += JUMP_GRAVITY / 8;
            // The rope is released at its head when moving left and at its tail when moving right.
            if (m_isOnRope && (m_vx < 0 && rpHasRopeHeadBeenReached() || m_vx > 0 && rpHasRopeTailBeenReached())) {
                m_isOnRope = false;
                cGame.rpDeleteNode(m_rpNode);
                m_rpNode = -1;
                unsetFlag(7);
            }
        }
        if (!m_isOnRope && cGame.lvlCanEntityFall(this)) {
            m_animationPlayer.SetAnim(29, -1);
            unsetFlag(1);
            switchState(10);
            return;
        }
        // The roll continues while a down key is held or while crouched under a wall. A horizontal
        // key only re-aims it.
        if ((GLLib.IsKeyDown(14) || GLLib.IsKeyDown(2) || GLLib.IsKeyDown(13) || GLLib.IsKeyDown(15)) || s_is_crouched_under_wall) {
            if (GLLib.IsKeyDown(10) || GLLib.IsKeyDown(3) || GLLib.IsKeyDown(13) || GLLib.IsKeyDown(12) || GLLib.IsKeyDown(4) || GLLib.IsKeyDown(15)) {
                if (GLLib.IsKeyDown(10) || GLLib.IsKeyDown(3) || GLLib.IsKeyDown(13)) {
                    m_direction = 1;
                    m_animationPlayer.SetTransform(2);
                    m_vx = -m_speedX;
                    m_vy = -m_speedY;
                } else if (GLLib.IsKeyDown(12) || GLLib.IsKeyDown(4) || GLLib.IsKeyDown(15)) {
                    m_direction = 0;
                    m_animationPlayer.SetTransform(0);
                    m_vx = m_speedX;
                    m_vy = m_speedY;
                }
                m_animationPlayer.SetAnim(53, 1);
            } else {
                if (GLLib.IsKeyDown(14)) {
                    s_playerkeyPressed = 14;
                } else if (GLLib.IsKeyDown(2)) {
                    s_playerkeyPressed = 2;
                }
                switchState(17);
            }
        } else {
            switchState(0);
        }
    }

    public void player_handleMessage_ENTITY_HURT(int message) {
        if (message == 0) {
            cGame.startSound(1, 4, false, 5);
            cGame.setCameraParam(0, 0, 1, 1);
            m_vy = 0;
            // Flag 24 gives triple knockback (3 × 150 px). Flags 27 and 26 pop the player straight
            // up instead. Flag 27 is cleared here and flag 26 on exit.
            if (testFlag(24)) {
                unsetFlag(24);
                m_speed = ENTITY_HURT_START_SPEED * 3;
            } else if (testFlag(27)) {
                entityResetSpeed();
                m_vy = ENTITY_HURT_VY;
                m_vx = 0;
                unsetFlag(27);
            } else if (testFlag(26)) {
                entityResetSpeed();
                m_vy = ENTITY_HURT_VY;
                m_vx = 0;
            } else {
                m_speed = ENTITY_HURT_START_SPEED;
            }
            unsetFlag(10);
            unsetFlag(9);
            unsetFlag(1);
            unsetFlag(7);
            m_animationPlayer.SetAnim(50, 1);
            // On a moving platform there is no knockback.
            if (cGame.s_mpPlatform != -1) {
                setFlag(1);
                m_speed = 0;
                m_vx = 0;
            }
        }
        if (message == 1) {
            // If the animation has switched to the weapon pose or to anim 192, the hurt animation
            // is restored.
            if (m_animationPlayer.GetAnim() == 0 + s_weapon || m_animationPlayer.GetAnim() == 192)
                m_animationPlayer.SetAnim(50, 1);
            if (m_isOnRope) {
                cGame.rpDeleteNode(m_rpNode);
                m_isOnRope = false;
            }
            if (m_iLastState == 19 && m_rpNode != -1 && s_hkHook != -1)
                cGame.rpDeleteRope(cGame.s_rpNodes[m_rpNode + 0]);
            // Knockback loses a quarter per update, for example 100 → 75 → 57 → 43. Integer
            // division stops the decay at values of 1 to 3.
            m_speed -= m_speed / 4;
            if (m_speed < 0)
                m_speed = 0;
            if (cGame.lvlCanEntityFall(this))
                unsetFlag(1);
            if (m_animationPlayer.IsAnimOver())
                switchState(0);
            if (m_iNextState != -1 && !testFlag(1)) {
                m_vy = 0;
                m_speed = 0;
                m_animationPlayer.SetAnim(29, -1);
                switchState(10);
            }
        }
        if (message == 3) {
            m_speed = RUN_SPEED;
            // Facing is taken from the sprite transform, where 2 means direction 1.
            if (m_animationPlayer.GetTransform() == 2) {
                m_direction = 1;
            } else {
                m_direction = 0;
            }
            // After being hurt, the player gets 1200 units on the invincibility timer.
            s_playerInvincibleTimer = 1200;
            unsetFlag(26);
        }
    }

    public void player_handleMessage_ENTITY_STUN(int message) {
        if (message == 0) {
            m_animationPlayer.SetAnim(51, 1);
            m_vx = 0;
            m_vy = 0;
            enterStun(this, 500);
        }
        if (message == 1)
            updateStun(this);
        if (message == 2)
            paintStun(this);
    }

    public void player_handleMessage_ENTITY_DIE(int message) {
        if (message == 0) {
            if (m_animationPlayer.GetAnim() != -1)
                if (!testFlag(1)) {
                    m_animationPlayer.SetAnim(31, 1);
                } else {
                    m_animationPlayer.SetAnim(52, 1);
                    entityResetSpeed();
                }
            cGame.s_game_player.unsetFlag(20);
            cGame.setCameraParam(0, 0, 0, 0);
            m_stunCounter = 0;
            cGame.stopHint(16);
            cGame.startSound(0, 20, false, 0);
            // A dying entity never keeps rising.
            if (m_vy < 0)
                m_vy = 0;
        }
        if (message == 1)
            playerUpdateDead();
        if (message == 2)
            paintDie(this);
        if (message == 3)
            unsetFlag(7);
    }

    public void playerUpdateDead() {
        updateDie(this);
        if (testFlag(1) && m_animationPlayer.GetAnim() != 52) {
            m_animationPlayer.SetAnim(52, 1);
            entityResetSpeed();
        }
        // m_stunCounter is zeroed on entry. Once it reaches 1000, the game leaves this state;
        // m_iNextState is cleared first.
        if (m_stunCounter >= 1000) {
            cGame.s_hudOldPlayerHP = -1;
            m_iNextState = -1;
            switchState(34);
            cGame.game_SwitchState(26);
            cGame.resetBullets();
            unsetFlag(7);
        }
    }

    public void player_handleMessage_PLAYER_ATTACK(int message) {
        if (message == 0) {
            if (s_weapon == 0) {
                // With no weapon set, it is derived from the current animation index. Values
                // outside 1–4 become 4.
                s_weapon = m_animationPlayer.GetAnim() - 0;
                if (s_weapon > 4 || s_weapon <= 0)
                    s_weapon = 4;
            }
            // Weapons 1 to 4 map to anims 58, 59, 61 and 62, skipping 60.
            m_animationPlayer.SetAnim(57 + ((s_weapon <= 2) ? s_weapon : (s_weapon + 1)), 1);
            entityResetSpeed();
            cGame.startSound(1, 10, false, 0);
        }
        if (message == 1)
            playerUpdateAttack();
        if (message == 3) {
            // Leaving the attack restores run speed.
            m_speed = RUN_SPEED;
            m_vx = 1;
        }
    }

    //--------------------------------------------------------------------------------------------------
    /**
     * Areas are nested: melee up to 110 pixels, approach up to 130, detection up to 160, all in
     * fixed point. They map to areas 3, 2 and 1.
     */
    static public final int		DISTANCE_AREA_MELEE						= GLLib.Math_IntToFixedPoint( 110 );    
    public static int s_weapon_stored           = 0;
	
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
	public static boolean s_comboContinue = false;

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

	public void playerUpdateFreeTargeting() {
        if (m_isOnRope) {
            int prevY = m_y;
            // prevY is taken before the rope moves the player, so rpHandleBreakableRope sees this
            // frame's vertical change.
            rpUpdatePositionFromRope();
            cGame.s_rpNodes[m_rpNode + 9] += JUMP_GRAVITY / 8;
            rpHandleBreakableRope(prevY);
        }
        if (m_animationPlayer.GetAnim() != 113
                && m_animationPlayer.GetAnim() != 111
                && m_animationPlayer.GetAnim() != 109
                && m_animationPlayer.GetAnim() != 115
                && m_animationPlayer.GetAnim() != 117) {
            if (GLLib.WasKeyPressed(6)) {
                switchState(0);
                cGame.startSound(1, 6, false, 0);
                return;
            }
            if (GLLib.WasKeyPressed(11) || GLLib.WasKeyPressed(5)) {
                // Negative target coordinates mean no target, so a shot needs both to be at least
                // 0.
                if (s_playerTargetPosX >= 0 && s_playerTargetPosY >= 0) {
                    // Aim animations use even ids and each shot variant sits at the next odd id
                    // (for example aim 112 fires as 113). The list of odd ids above relies on that
                    // pairing.
                    m_animationPlayer.SetAnim(m_animationPlayer.GetAnim() + 1, 1);
                    cGame.startSound(1, -1, false, 0);
					return;
                }
            }
            int vx = m_vx;
            int vy = m_vy;
            // A held key gives at least 16. Keys checked later win, so when opposite keys are both
            // held, 3 overrides 4, and the second key set overrides the first.
            if (GLLib.s_keyState[4] > 0) {
                vx = GLLib.Math_Max( GLLib.s_keyState[4] , 16);
            }
            if (GLLib.s_keyState[3] > 0) {
                vx = -GLLib.Math_Max( GLLib.s_keyState[3] , 16);
            }
            if (GLLib.s_keyState[1] > 0) {
                vy = -GLLib.Math_Max( GLLib.s_keyState[1] , 16);
            }
            if (GLLib.s_keyState[2] > 0) {
                vy = GLLib.Math_Max( GLLib.s_keyState[2] , 16);
            }
            if (GLLib.s_keyState[12] > 0) {
                vx = GLLib.Math_Max( GLLib.s_keyState[12] , 16);
            }
            if (GLLib.s_keyState[10] > 0) {
                vx = -GLLib.Math_Max( GLLib.s_keyState[10] , 16);
            }
            if (GLLib.s_keyState[8] > 0) {
                vy = -GLLib.Math_Max( GLLib.s_keyState[8] , 16);
            }
            if (GLLib.s_keyState[14] > 0) {
                vy = GLLib.Math_Max( GLLib.s_keyState[14] , 16);
            }
            if (vx != 0 || vy != 0) {
                boolean is_outOfRange = false;
                // Offsets are measured from an aiming origin 32 pixels above m_y, the same origin
                // setFreeTargetingAnim uses. Speed times frameDT/1000 gives the per-frame step
                // from frame time in milliseconds.
                int x = s_playerTargetPosX + FREE_TARGET_SPEED * vx * GLLib.s_game_frameDT / 1000 - m_x;
				int y = s_playerTargetPosY + FREE_TARGET_SPEED * vy * GLLib.s_game_frameDT / 1000 - (m_y - GLLib.Math_IntToFixedPoint(32));
				int angle = GLLib.Math_FixedPointToInt(cGame.comAtan2(x, y));
				// squared distance from the aiming origin to the new target
                int t_x = GLLib.Math_FixedPointToInt( x ) * GLLib.Math_FixedPointToInt( x );
				int t_y = GLLib.Math_FixedPointToInt( y ) * GLLib.Math_FixedPointToInt( y );
                // 2500 is 50 pixels squared, so a step that would bring the target within 50
                // pixels of the aiming origin, or into either angle band, is dropped and the
                // offset stays where it was.
                if (t_x + t_y < 2500 || (angle <= 224 && angle >= 160) || (angle <= 98 && angle >= 30)) {
                    is_outOfRange = true;
                }
                if (!is_outOfRange) {
                    // s_TargetScreen_X/Y hold the target relative to the player, not to the
                    // screen, so the target moves with the player.
                    s_TargetScreen_X += FREE_TARGET_SPEED * vx * GLLib.s_game_frameDT / 1000;
                    s_TargetScreen_Y += FREE_TARGET_SPEED * vy * GLLib.s_game_frameDT / 1000;
                }
            }

            int camX0 = GLLib.Math_IntToFixedPoint(GLLibPlayer.Tileset_GetCameraX(3));
            int camY0 = GLLib.Math_IntToFixedPoint(GLLibPlayer.Tileset_GetCameraY(3));
            int camX1 = GLLib.Math_IntToFixedPoint(GLLibPlayer.Tileset_GetCameraX(3) + GLLib.GetScreenWidth());
            int camY1 = GLLib.Math_IntToFixedPoint(GLLibPlayer.Tileset_GetCameraY(3) + GLLib.GetScreenHeight());
            // The absolute target is clamped to the visible camera rectangle, but the stored
            // offset is not, so it can point beyond the screen.
            s_playerTargetPosX = m_x + s_TargetScreen_X;
			s_playerTargetPosY = m_y + s_TargetScreen_Y;
            if (s_playerTargetPosX < camX0) {
                s_playerTargetPosX = camX0;
            }
            if (s_playerTargetPosY < camY0) {
                s_playerTargetPosY = camY0;
            }
            if (s_playerTargetPosX > camX1) {
                s_playerTargetPosX = camX1;
            }
            if (s_playerTargetPosY > camY1) {
                s_playerTargetPosY = camY1;
            }
            // When x is equal, the facing is left unchanged.
            if (m_x < s_playerTargetPosX) {
                m_direction = 0;
                m_animationPlayer.SetTransform(0);
            } else {
				if (m_x > s_playerTargetPosX) {
					m_direction = 1;
					m_animationPlayer.SetTransform(2);
				}
			}
            setFreeTargetingAnim(s_playerTargetPosX, s_playerTargetPosY);
        } else {
            // While a shot animation plays, the arrow call runs on every frame that the target is
            // valid. When the animation ends, the aim pose for the current angle returns.
            if (s_playerTargetPosX >= 0 && s_playerTargetPosY >= 0) {
                playerFireArrow(s_playerTargetPosX, s_playerTargetPosY);
            }
            if (m_animationPlayer.IsAnimOver()) {
                setFreeTargetingAnim(s_playerTargetPosX, s_playerTargetPosY);
            }
            return;
        }
    }
	
	/**
	 * Picks the aim pose from the angle to the target. Narrow bands are tested before the wider
	 * bands that contain them, so 114 and 110 only catch the margins around 116 and 112.
	 */
	void setFreeTargetingAnim(int x_, int y_) {
        int angle = GLLib.Math_FixedPointToInt(cGame.comAtan2(x_ - m_x, y_ - (m_y - GLLib.Math_IntToFixedPoint(32))));
        if (angle <= 224 && angle >= 160) {
            m_animationPlayer.SetAnim(116, -1);
        } else {
			if (angle <= 235 && angle >= 149) {
				m_animationPlayer.SetAnim(114, -1);
			} else {
				if (angle <= 108 && angle >= 20) {
					m_animationPlayer.SetAnim(112, -1);
				} else {
					if (angle <= 118 && angle >= 10) {
						m_animationPlayer.SetAnim(110, -1);
					} else {
						m_animationPlayer.SetAnim(108, -1);
					}
				}
			}
		}
    }
	
 // ------------------------------------------------------------------------------
	
    public void player_handleMessage_PLAYER_REVERSE_HIT(int message) {
        if (message == 0) {
            entityResetSpeed();
            // Animation ids are offset by the weapon index, for example weapon 4 gives 92.
            m_animationPlayer.SetAnim(88 + s_weapon, 1);
        }
        if (message == 1) {
            playerUpdateReverseHit();
        }
        if (message == 3) {
            m_speed = RUN_SPEED;
        }
    }

    public void playerUpdateReverseHit() {
        if (m_animationPlayer.IsAnimOver()) {
            entityTurn();
            switchState(0);
        }
    }

    public void player_handleMessage_PLAYER_RESPAWN(int message) {
        if (message == 0) {
            // From level 2 on, a respawn forces weapon 4. Message 3 repeats this.
            if (cGame.s_currentLevel >= 2) {
                cGame.s_ActiveMG = false;
                s_weapon = 4;
            }
            m_hp = m_hpMax;
            cGame.s_numberOfRetriesUsed++;
            // prevX/prevY are set with the position, so the jump to the spawn point reads as no
            // movement.
            m_x = m_prevX = s_playerSpawnX;
            m_y = m_prevY = s_playerSpawnY;
            m_vy = 0;
            m_vx = 0;
            cGame.hpInit();
            m_direction = s_playerSpawnDirection;
            if (m_direction == 0) {
                m_animationPlayer.SetTransform(0);
            } else {
                m_animationPlayer.SetTransform(2);
            }
            updateFrameRect(this);
            if (m_direction == 0) {
                cGame.setCameraParam(0, 0, 7, 1);
            } else {
                cGame.setCameraParam(0, 0, 8, 1);
            }
            cGame.s_initDone = false;
            entityResetSpeed();
            s_playerFallHeight = 0;
            s_playerInvincibleTimer = 0;
            unsetFlag(8);
            unsetFlag(9);
            unsetFlag(10);
            unsetFlag(11);
            unsetFlag(14);
            unsetFlag(12);
            unsetFlag(13);
            cGame.resetCameraPosition();
            m_animationPlayer.SetAnim(0 + s_weapon, -1);
            if (s_playerTrailConfiguration != null) {
            	// Fills the whole trail array with -1. It is skipped when no trail is configured.
            	cGame.comMemSetShort(s_playerTrailConfiguration, 0, -1, s_playerTrailConfiguration.length); 
            }
            cGame.ResetCinematics(); 
            cEntity s_game_player = cGame.s_game_player;
            s_targetEntity = null;
            cGame.initLimitData();
            // -1 leaves no rope node indexed.
            m_rpNode = -1;
            cGame.softkey_Init(8, -1, false);
        }
        if (message == 1) {
            // The spawn position is reapplied, and the state leaves on its first update.
            m_x = m_prevX = s_playerSpawnX;
			m_y = m_prevY = s_playerSpawnY;
            switchState(0);
            if (m_direction == 0) {
                cGame.setCameraParam(0, 0, 7, 1);
            } else {
                cGame.setCameraParam(0, 0, 8, 1);
            }
            cGame.resetCameraPosition();
        }
        if (message == 3) {
			m_speed = RUN_SPEED;
            m_x = m_prevX = s_playerSpawnX;
			m_y = m_prevY = s_playerSpawnY;
            m_vy = 0;
            m_vx = 0;
            if (cGame.s_currentLevel >=2) {
                cGame.s_ActiveMG = false;
                s_weapon = 4;
            }
            if (m_direction == 0) {
                cGame.setCameraParam(0, 0, 7, 1);
            } else {
                cGame.setCameraParam(0, 0, 8, 1);
            }
        }
    }
   
   
    public void player_handleMessage_PLAYER_FALL_SAVING(int message) {
        if (message == 0) {
            cGame.setCameraParam(0, 0, 0, 5);
            m_animationPlayer.SetAnim(26, 1);
            unsetFlag(0);
            unsetFlag(1);
            entityResetSpeed();
            m_data[0] = 800;
            if (m_direction == 1) {
                // Step 16 pixels against the facing, then let the collision push back out of the
                // wall. prevX is synced so no movement is read from the jump.
                m_x += GLLib.Math_IntToFixedPoint(16);
                cGame.lvlCollisionGoLeft(this);
            } else {
                m_x -= GLLib.Math_IntToFixedPoint(16);
                cGame.lvlCollisionGoRight(this);
            }
            m_prevX = m_x;
        }
        if (message == 1) {
            playerUpdateFallSaving();
            m_data[0] -= GLLib.s_game_frameDT;
            // Once 800 ms have passed, the timer sits at 0 and goes negative again each frame, so
            // the camera call repeats on every later update.
            if (m_data[0] < 0) {
                m_data[0] = 0;
                cGame.setCameraParam(0, 0, 0, 5);
            }
        }
        if (message == 3) {
			setFlag(0);
            m_speed = RUN_SPEED;
        }
    }

    public int playerFallSavingDetect() {
        int test = cGame.lvlFallSavingCollisionTileInVLine(this);
        // 35 is the state to enter when a fall-saving tile is found. -1 means none.
        if (test != -1) {
            return 35;
        }
        return -1;
    }

    public void playerUpdateFallSaving() {
        if (m_animationPlayer.GetAnim() == 26) {
            if (m_animationPlayer.IsAnimOver()) {
                entityTurn();
                m_animationPlayer.SetAnim(27, -1);
                // The second pose hangs 64 pixels lower. If the feet end up inside a wall, the
                // hold is abandoned for state 12.
                m_y += GLLib.Math_IntToFixedPoint(64);
                m_prevY = m_y;
                updateFrameRect(this);
                if (cGame.lvlEntityFootIntoAWall(this)) {
                    switchState(12);
                }
            }
            return;
        }
        if (m_animationPlayer.GetAnim() == 27) {
            // Keys 1/8 and 2/14 are the same up and down pairs that steer the aim vertically.
            if (GLLib.WasKeyPressed(1) || GLLib.WasKeyPressed(8)) {
                unsetFlag(8);
                setFlag(7);
                unsetFlag(9);
                switchState(14);
                return;
            } else {
                if (GLLib.WasKeyPressed(2) || GLLib.WasKeyPressed(14)) {
                    m_vy = 0;
                    m_animationPlayer.SetAnim(29, -1);
                    m_x += (m_direction == 1 ? 1 : -1) * GLLib.Math_IntToFixedPoint(14);
                    m_prevX = m_x;
                    unsetFlag(9);
                    switchState(10);
                    return;
                } else {
                    playerWallJumpOut();
                }
            }
        }    
    }
   
    public void player_handleMessage_PLAYER_HURT_SLIDE(int message) {
        if (message == 0) {
            cGame.setCameraParam(0, 0, 4, 1);
            entityResetSpeed();
            m_animationPlayer.SetAnim(50, -1);
            if (testFlag(17)) {
                m_direction = 0;
                m_animationPlayer.SetTransform(0);
            } else {
                if (testFlag(16)) {
                    m_direction = 1;
                    m_animationPlayer.SetTransform(2);
                }
            }
            // The slide runs opposite to the chosen facing while the sprite transform stays.
            // Leaving the state flips the direction back.
            m_direction ^= 1;
            entitySetSpeed(ENTITY_HURT_START_SPEED);
            setFlag(1);
            unsetFlag(7);
            unsetFlag(16);
            unsetFlag(17);
        }
        if (message == 1) {
            if (cGame.lvlCanEntityFall(this)) {
                unsetFlag(1);
            }
            // Deceleration is in pixels per second squared. From the 150 px/s start, the speed
            // reaches zero after about 750 ms, then the state returns to 0.
            m_speed -= ENTITY_HURT_DECELERATION * GLLib.s_game_frameDT / 1000;
            if (m_speed < 0) {
                m_speed = 0;
                switchState(0);
            }
        }
        if (message == 3) {
            m_vx = 0;
			m_vy = 0;
            m_speed = RUN_SPEED;
            m_direction ^= 1;
        }
    }

    static final int PLAYER_HURT_JUMP_SPEED = GLLib.Math_IntToFixedPoint(300);
	static final int PLAYER_HURT_JUMP_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(180 - 45);
	static final int PLAYER_HURT_JUMP_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(45);

    public void player_handleMessage_PLAYER_HURT_JUMP(int message) {
        if (message == 0) {
            entityResetSpeed();
            
            // Facing 1 selects the 45 degree angle and facing 0 the 135 degree angle.
            int angle = m_direction == 1
            			? PLAYER_JUMP_BACK_ANGLE_RIGHT
						: PLAYER_JUMP_BACK_ANGLE_LEFT;
            entitySetJump(angle, PLAYER_JUMP_BACK_SPEED);
            m_animationPlayer.SetAnim(50, -1);
        }
        if (message == 1 && testFlag(1)) {
            switchState(3);
        }
        if (message == 3) {
			m_vx = 0;
			m_vy = 0;
            m_speed = RUN_SPEED;
        }
    }
   
    public void player_handleMessage_PLAYER_HURT_LAYDOWN(int message) {
        if (message == 0) {
            setFlag(21);
            m_animationPlayer.SetAnim(141, -1);
			m_vx = 0;
        }
        if (message == 1) {
        	
            if (testFlag(1)) {
                entityResetSpeed();
                unsetFlag(0);
            }
            // The state holds until flag 21 is cleared elsewhere. Leaving also clears it, so each
            // entry starts with it set.
            if (!testFlag(21)) {
                switchState(0);
            }
        }
        if (message == 3) {
			m_vx = 0;
			m_vy = 0;
            m_speed = RUN_SPEED;
            unsetFlag(21);
        }
    }
	static int s_ropeDistance = 0;
	static int s_gameplayJaugeCurrent = 0;
    static int s_gameplayJaugeMax;
	static int s_gameplayJaugeCounter = 0;	
	static boolean s_isRopeAdjusted = false;
    
    public void player_handleMessage_PLAYER_ENTITY_GRAB(int message) {
        if (message == 0) {
            entityResetSpeed();
            m_animationPlayer.SetAnim(135, -1);
            unsetFlag(1);
            unsetFlag(0);
            s_targetEntity.switchState(10);
            cGame.setCameraSnapMode(1, 0);
        }
        if (message == 1) {
            // Nothing happens until the grabbed entity has stopped moving.
            if (!(s_targetEntity.m_vx == 0 && s_targetEntity.m_vy == 0)) {
                return;
            }
            if (s_targetEntity.m_direction != m_direction) {
                entityTurn();
            }
			int[] markers = cGame.comGetMarkers(s_targetEntity.m_animationPlayer, GLLib.Math_FixedPointToInt(s_targetEntity.m_x), GLLib.Math_FixedPointToInt(s_targetEntity.m_y));
            int target_x = markers[4];
            int target_y = markers[5];

            // The reach is set up only while the player is at rest.
            if (m_vx == 0 && m_vy == 0) {
                entityReachTargetSetup(target_x, target_y, 180);
            }

            boolean target_reached = entityReachTarget(target_x, target_y);
            if (target_reached) {
                switchState(40);
            }
        }
        if (message == 2) {
            int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
            int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
            int[] markers = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
            int x0 = markers[0];
            int y0 = markers[1];
            markers = cGame.comGetMarkers(s_targetEntity.m_animationPlayer, GLLib.Math_FixedPointToInt(s_targetEntity.m_x), GLLib.Math_FixedPointToInt(s_targetEntity.m_y));
            int x1 = markers[0];
            int y1 = markers[1];
            // World marker positions minus the camera give screen coordinates for the line.
            cGame.rpRenderLineCore(4, x0 - cameraX, y0 - cameraY, x1 - cameraX, y1 - cameraY);
        }
        
    }
   
	public void player_handleMessage_PLAYER_ENTITY_RIDE(int message) {
        if (message == 0) {
            entityResetSpeed();
            // The gauge starts at 25, inside the lowest band but above 0, so the ride does not end
            // on its first update.
            s_gameplayJaugeCurrent = 25;
            s_gameplayJaugeMax = 100;
            s_gameplayJaugeCounter = 0;
            m_animationPlayer.SetAnim(140, -1);
            cGame.setCameraSnapMode(1, 0);
        }
        if (message == 1) {
            int[] markers = cGame.comGetMarkers(s_targetEntity.m_animationPlayer, GLLib.Math_FixedPointToInt(s_targetEntity.m_x), GLLib.Math_FixedPointToInt(s_targetEntity.m_y));
            int target_x = markers[4];
            int target_y = markers[5];
            // The player is pinned every frame to the ride point in the target's markers 4 and 5.
            m_x = GLLib.Math_IntToFixedPoint(target_x);
			m_y = GLLib.Math_IntToFixedPoint(target_y);
            // pressing fills the gauge, otherwise it drains every 150 ms
            if (GLLib.WasKeyPressed(5) || GLLib.WasKeyPressed(11)) {
                s_gameplayJaugeCurrent += 7;
                s_gameplayJaugeCounter = 0;
            } else {
                s_gameplayJaugeCounter += GLLib.s_game_frameDT;
                // The loop keeps long frames honest. A 400 ms frame drains two steps (6 points)
                // and carries 100 ms, because the test is strictly greater than 150.
                while (s_gameplayJaugeCounter > 150) {
                    s_gameplayJaugeCounter -= 150;
                    s_gameplayJaugeCurrent -= 3;
                }
            }
            // Clamp to 0..100 before the band checks, so exactly 100 or 0 ends the ride.
            s_gameplayJaugeCurrent = s_gameplayJaugeCurrent < 0 ? 0 : (s_gameplayJaugeCurrent > 100 ? 100 : s_gameplayJaugeCurrent);
            if (s_gameplayJaugeCurrent <= 25) {
                m_animationPlayer.SetAnim(136, -1);
                s_targetEntity.m_data[7] = 1;
            } else {
                if (s_gameplayJaugeCurrent <= 50) {
                    m_animationPlayer.SetAnim(137, -1);
                    s_targetEntity.m_data[7] = 2;
                } else {
					if (s_gameplayJaugeCurrent <= 75) {
						m_animationPlayer.SetAnim(138, -1);
						s_targetEntity.m_data[7] = 3;
					} else {
						m_animationPlayer.SetAnim(139, -1);
						s_targetEntity.m_data[7] = 4;
					}
				}
            }
            // A full gauge hands the target to state 3 with flag 10. An empty gauge marks it with
            // flag 8 and moves the player to state 37.
            if (s_gameplayJaugeCurrent == 100) {
                s_targetEntity.setFlag(10);
                s_targetEntity.switchState(3);
                switchState(8);
            } else {
                if (s_gameplayJaugeCurrent == 0) {
                    s_targetEntity.setFlag(8);
                    switchState(37);
                }
            }
        }
        if (message == 2) {
            int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
			int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
            // Gauge is drawn 8 pixels left of the player and 64 above m_rY0, in screen space.
            paintVerticalJauge(GLLib.Math_FixedPointToInt(m_x) - cameraX - 8, m_rY0 - cameraY - 64, s_gameplayJaugeCurrent, s_gameplayJaugeMax);
            int[] markers = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
            int player_x0 = markers[0];
            int player_y0 = markers[1];
            int player_x1 = markers[2];
            int player_y1 = markers[3];
            markers = cGame.comGetMarkers(s_targetEntity.m_animationPlayer, GLLib.Math_FixedPointToInt(s_targetEntity.m_x), GLLib.Math_FixedPointToInt(s_targetEntity.m_y));
            int entity_x0 = markers[0];
            int entity_y0 = markers[1];
            int entity_x1 = markers[2];
            int entity_y1 = markers[3];
            cGame.rpRenderLineCore(4, player_x0 - cameraX, player_y0 - cameraY, entity_x0 - cameraX, entity_y0 - cameraY);
            cGame.rpRenderLineCore(4, player_x1 - cameraX, player_y1 - cameraY, entity_x1 - cameraX, entity_y1 - cameraY);
        }
    }
	
	//============================================================================================================
	// ENTITY TYPES
	//============================================================================================================
	
	//temp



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
		
	// *************************************************************************************************************************
	//		Combat
	// *************************************************************************************************************************
	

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
        cGame.addBullet( cGame.s_test2_sprites[ 26 ], 0, 6, GLLib.Math_IntToFixedPoint( markers[ 0 ] ) , GLLib.Math_IntToFixedPoint( markers[ 1 ] ), speed*GLLib.Math_Cos( angle ), speed*GLLib.Math_Sin( angle ), 8, this.m_data[9] );

        // Marks that this attack already fired. Entering the attack clears it.
        this.m_data[2] = 1;
    }

    int m_id;             // Entity Id

	public void trapUpdateAttack() {
		if (m_animationPlayer.GetFrame()
				== m_sprite.GetAFrames(m_animationPlayer.GetAnim()) - 1) {
			final int type = m_data[0];
			// type 3 spits bullets on a timer instead of throwing a rope
			if (type == 3) {
				m_data[1] -= GLLib.s_game_frameDT;
				if (m_data[1] < 1) {
					trapSpitBullet();
					// Adding rather than assigning keeps any overshoot below zero, so the spit
					// period does not drift. For example, m_data[3] = 5 adds 400.
					m_data[1] += m_data[3] * 40 * 2;
				}
				return;
			}

			if (m_ropeLink == -1) {
				trapCreateRope();
			} else if (cGame.rpReduceRope(m_ropeLink, 256)) {
				switchState(0);
			}
		}
	}

public void trap_handleMessage_ENTITY_HURT(int message) {
		if (message == 0) {
			m_animationPlayer.SetAnim(m_data[11] + 4, 1);

			if (m_ropeLink != -1) {
				final int cell = cGame.s_rpRopes[m_ropeLink + 0];
				final int tail = cGame.s_rpRopes[m_ropeLink + 11];
				// Tail positions are cell-relative, so the cell origin is added back before
				// comparing. The tail is pushed away from the side the player is on.
				if (cGame.s_game_player.m_x < cGame.s_rpNodes[tail + 4]
						+ GLLib.Math_IntToFixedPoint(cGame.s_rpGrid[cell + 0]))
					cGame.s_rpNodes[tail + 8] = cGame.s_rpNodes[tail + 8] + TRAP_HITABLE_FORCE;
				else
					cGame.s_rpNodes[tail + 8] = cGame.s_rpNodes[tail + 8] - TRAP_HITABLE_FORCE;

				//play the hit sound
				cGame.startSound(1, 9, false, 0);
			}
			
			// Hurting a trap always refills its hp, so hp never runs out through this state.
			m_hp = m_hpMax;
			cGame.s_game_player.setFlag(6);
			this.setFlag(6);
		}
		if (message == 1) {
			//coming from state 3, jump straight to the last frame
			if(m_iLastState==3) {
				m_animationPlayer.SetFrame(m_animationPlayer.GetNbFrame() - 1);
			}

			if (m_animationPlayer.GetFrame() == m_animationPlayer.GetNbFrame() - 1)
				switchState(3);
		}
		
	}	
	
public void trap_handleMessage_ENTITY_CINEMATIC(int message) {
		if (message == 0)
			enterCinematic(this);

		if (message == 1)
			updateCinematic(this);

		if (message == 3)
			exitCinematic(this);
	}
	
public static int PLANT_TRAP_STUN_DELAY =1000;
public void trap_handleMessage_ENTITY_STUN (int message) {
		if (message == 0) {
			
			m_data[1] = PLANT_TRAP_STUN_DELAY;
		}
		if (message == 1) {
			plantTrapUpdateStun();
		}
		if (message == 3) {
			unsetFlag(6);
		}
	}
	
	void plantTrapUpdateStun() {
		
		m_data[1] -= GLLib.s_game_frameDT;
		// The stun ends when the countdown drops below 1. Type 5 resumes state 10 and the others
		// go idle.
		if (m_data[1] < 1) {
			cGame.s_game_player.unsetFlag(6);

			if (m_data[0] == 5)
				switchState(10);
			else
				switchState(0);
		}
		
		// Both the link and the node are reset so no later code touches the deleted rope.
		if (m_ropeLink != -1) {
			if (cGame.rpReduceRope(m_ropeLink, 1024)) {
				cGame.rpDeleteRope(m_ropeLink);

				m_ropeLink = -1;
				m_rpNode = -1;

				// switches back to old anim
				if (m_data[0] == 5)
					m_animationPlayer.SetAnim(4 + m_data[11], -1);

				return;
			}
		}
	}

	
public void trap_handleMessage_ENTITY_DIE(int message) {
		if (message == 0) {
			m_animationPlayer.SetAnim(5 + m_data[11], 1);
			enterDie(this);
		}
		if (message == 1)
			updateDie(this);
		if (message == 2)
			paintDie(this);
		if (message == 3)
			exitDie(this);
	}

		public void trap_handleMessage_TRAP_STICK(int message) {

		if (message == 0) {
			m_animationPlayer.SetAnim(2 + m_data[11], 1);
			m_ropeLink = -1;
			m_hkStep = 0;
			m_hkNeedToRender = false;

			if (cGame.comIsFullyOnScreen(m_rX0, m_rY0, m_rX1, m_rY1))
				cGame.startSound(1,-1, false, 0);
		}

		if (message == 1)
			trapUpdateStick();

		if (message == 2) {
			// Nothing is drawn until trapUpdateStick has computed a hook point.
			if (!m_hkNeedToRender)
				return;
			
			final int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
			final int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
			final int frame = m_sprite.GetAnimFrame(m_animationPlayer.GetAnim(), m_animationPlayer.GetFrame());
			final int[] markers = m_sprite.GetFrameMarkers(frame);
			if (markers == null) {
				return;
			}
			
			// This is the same start point as in trapUpdateStick, shifted into screen space.
			// m_hkX1 and m_hkY1 are world pixels.
			final int x0 = GLLib.Math_FixedPointToInt(m_x) + (markers[0]) + m_sprite.GetAFramesOX(m_animationPlayer.GetAnim(), m_animationPlayer.GetFrame()) - cameraX;
			final int y0 = GLLib.Math_FixedPointToInt(m_y) + (markers[1]) + m_sprite.GetAFramesOY(m_animationPlayer.GetAnim(), m_animationPlayer.GetFrame()) - cameraY;
			final int x1 = m_hkX1 - cameraX;
			final int y1 = m_hkY1 - cameraY;
			
			// The line type matches the rope type created when the hook lands, so both look alike.
			int type = 11;
			if (m_data[0] == 4)
				type = 12;

			cGame.rpRenderLineCore(type, x0, y0, x1, y1);
			if (m_data[0] == 4)
				m_sprite.PaintFrame(GLLib.g, 24, x1, y1, 0);
			else if (m_data[0] == 1)
				m_sprite.PaintFrame(GLLib.g, 23, x1, y1, 0);
			else //Draw a small orb
				{
				GLLib.SetColor(cGame.LIANA_COLORS[33]);
				GLLib.FillArc(x1 - 4, y1 - 4, 8, 8, 0, 360);
			}
	}

	}
	
	public void trapCatch() {
		// Any node the player already holds is released first, so the player never keeps a node on
		// another rope.
		if (cGame.s_game_player.m_isOnRope || cGame.s_game_player.m_rpNode != -1) {
			cGame.s_game_player.m_isOnRope = false;
			cGame.rpDeleteNode(cGame.s_game_player.m_rpNode);
		}

		final int tail = cGame.s_rpRopes[m_ropeLink + 11];

		// The player moves to the end node of the rope
		cGame.s_game_player.m_rpNode = cGame.rpCreateNode(m_ropeLink, tail, cGame.s_rpNodes[tail + 4],
				cGame.s_rpNodes[tail + 5], 2);
		// The transition is completed here instead of waiting for the player's own update.
		cGame.s_game_player.switchState(47);
		goToNextState(cGame.s_game_player);
		enterNextState(cGame.s_game_player);
	}

	public void trapUpdateStick() {
		if (m_animationPlayer.GetFrame() >= m_sprite.GetAFrames(m_animationPlayer.GetAnim()) - 1) {
			
			final int frm = m_sprite.GetAnimFrame(m_animationPlayer.GetAnim(), m_animationPlayer.GetFrame());
			final int[] markers = m_sprite.GetFrameMarkers(frm);
			if (markers == null) {
				return;
			}
			
			final int x0 = GLLib.Math_FixedPointToInt(m_x) + (markers[0]) + m_sprite.GetAFramesOX(m_animationPlayer.GetAnim(), m_animationPlayer.GetFrame());
			final int y0 = GLLib.Math_FixedPointToInt(m_y) + (markers[1]) + m_sprite.GetAFramesOY(m_animationPlayer.GetAnim(), m_animationPlayer.GetFrame());

			// Target is player 
			int x1 = GLLib.Math_FixedPointToInt(cGame.s_game_player.m_x);
			int y1 = GLLib.Math_FixedPointToInt(cGame.s_game_player.m_y);

			if (m_data[0] == 4) {
				//type 4 targets a fixed point straight below the hook, 5 * m_data[5] pixels down
				x1 = x0;
				y1 = y0 + 5 * m_data[5];
			}
			//Move toward Target
			int normalization = cGame.comFastNorm(x1 - x0, y1 - y0);
			// m_hkStep is the fraction of the hook path covered, in double fixed point, so each
			// frame adds speed times elapsed time divided by the path length from comFastNorm. A
			// longer path therefore takes proportionally longer to reach.
			m_hkStep += GLLib.Math_IntToFixedPoint(HK_HOOK_SPEED * GLLib.s_game_frameDT / 1000) / normalization;

			final int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
			final int cameraY = GLLibPlayer.Tileset_GetCameraY(3);

			// not done yet, we still have a ways to go
			if (m_hkStep < GLLib.Math_IntToFixedPoint(GLLib.Math_IntToFixedPoint(1))) {
				// approximate the current point on path
				cGame.comGetLinePoint(x1 - x0, y1 - y0, GLLib.Math_FixedPointToInt(m_hkStep));
				m_hkX1 = x0 + cGame.s_comPointX;
				m_hkY1 = y0 + cGame.s_comPointY;

				// we will render at this location
				m_hkNeedToRender = true;
			}
			else
			{
				// The rope already exists, so only traps with m_data[10] == 6 return to idle.
				if (m_ropeLink != -1)
				{
					if (m_data[10] == 6)
						switchState(0);
					
					return;
				}

				// make a rope out of this
				int type = 11;
				if (m_data[0] == 4)
					type = 12;
				// The rope length is a fifth of the hook distance; for example, 100 pixels gives
				// 20.
				m_ropeLink = cGame.rpCreateRope(type, x0, y0, 6, normalization / 5);
				if ((m_data[0] == 4) || (m_data[0] == 1)) // mark the rope with the id of this entity
					cGame.s_rpRopes[m_ropeLink + 8] = (short) -(m_id + 1);

				// render the rope from the start point to the end point
				m_hkNeedToRender = false;

				int x = x1 - cameraX;
				int y = y1 - cameraY;

				// get information about the grid
				final int cell = cGame.s_rpRopes[m_ropeLink + 0];
				final int cellX = cGame.s_rpGrid[cell + 0];
				final int cellY = cGame.s_rpGrid[cell + 1];

				// get the nodes that are to be updated
				final int node = cGame.s_rpRopes[m_ropeLink + 10];
				final int tail = cGame.s_rpRopes[m_ropeLink + 11];
				
				//Init update of all Segment Lines of Rope
				{
					int sumTime=0;
					// Interior nodes are spaced at fractions 0, 1/6, 2/6 and so on along the line
					// from the hook start. The tail is then placed exactly on the target below.
					final int dtime=GLLib.Math_IntToFixedPoint(1) / 6;
					final int distx=(x1-x0);
					final int disty=(y1-y0);
					int temp_node=node;
					while(temp_node!=tail)
					{
						cGame.comGetLinePoint(distx,disty,sumTime);
						sumTime+=dtime;
						// Node positions are stored in fixed point relative to the rope's grid
						// cell, so the cell origin is subtracted here.
						x = GLLib.Math_IntToFixedPoint(x0 + cGame.s_comPointX - cellX);
						y = GLLib.Math_IntToFixedPoint(y0 + cGame.s_comPointY - cellY);

						// updates the node's position and pOld values
						cGame.s_rpNodes[temp_node+ 6] = x;
						cGame.s_rpNodes[temp_node + 7] = y;
						cGame.s_rpNodes[temp_node + 4] = x;
						cGame.s_rpNodes[temp_node + 5] = y;
						
						temp_node=cGame.s_rpNodes[temp_node+2];
					}
				}
				//Final update of last segment
					x = GLLib.Math_IntToFixedPoint(x1 - cellX);
					y = GLLib.Math_IntToFixedPoint(y1 - cellY);

					// updates the node's position and pOld values
					cGame.s_rpNodes[tail + 6] = x;
					cGame.s_rpNodes[tail + 7] = y;
					cGame.s_rpNodes[tail + 4] = x;
					cGame.s_rpNodes[tail + 5] = y;

				// Type 4 never catches the player and stays in this state.
				if (m_data[0] == 4)
					return;

				// update to the next state just after this trap has been created
				if ((cGame.s_game_player.m_iCurrentState != 17)
						&& (cGame.s_game_player.m_iCurrentState != 22)
						&& (cGame.s_game_player.m_animationPlayer.GetAnim() != 47)
						&& (cGame.s_game_player.m_animationPlayer.GetAnim() != 46))
					trapCatch();

				switchState(8);
			}
		}
	}
	
public void trap_handleMessage_TRAP_CAPTURE(int message) {
		if  (message == 0) {
			
			Player_Can_Press5 = true;
		}
		if (message == 1)
			trapUpdateCapture();

		if (message == 3) {
			
			Player_Can_Press5 = true;
		}
	}	
public void trapUpdateCapture() {
		// Once the release animation is playing, the only thing left is to wait for it to end.
		if (m_animationPlayer.GetAnim() == 7 + m_data[11]) {
			if (m_animationPlayer.IsAnimOver() && m_data[10] == 6) {
				switchState(0);
			}
			
			return;
		}
		
		// disable the press-5 action once the rope test says so
		if (m_ropeLink!=-1 && cGame.rpTestDisablePress5Rope(m_ropeLink,128)) {
			cGame.stopHint(16);
			Player_Can_Press5=false;
		}
		
		// reduce the rope
		if ((m_ropeLink != -1) && (cGame.rpReduceRope(m_ropeLink, 128))) {
			// the player is still hanging on this rope
			if ((cGame.s_game_player.m_iCurrentState == 47) && (cGame.s_game_player.m_rpNode != -1)
					&& (cGame.s_rpNodes[cGame.s_game_player.m_rpNode + 0] == m_ropeLink)) {
				cGame.stopHint(16);
				switchState(9);

				// the rope is deleted below, so the player's node is no longer valid
				cGame.s_game_player.m_rpNode = -1;
			}
			else {
				m_animationPlayer.SetAnim(7+m_data[11],1);
				switchState(0);
			}
			cGame.rpDeleteRope(m_ropeLink);
			m_ropeLink = -1;
		}
	}

public void trap_handleMessage_TRAP_EAT(int message) {
		if (message == 0) {
			m_animationPlayer.SetAnim(6 + m_data[11], 2);

			cGame.s_game_player.m_animationPlayer.SetAnim(-1, 1);
			cGame.s_game_player.m_rpNode = -1;
			cGame.s_game_player.setFlag(15);
		}
		
		
		if (message == 1)
			trapUpdateEat();
	}

	public void trapUpdateEat() {
		// The player is released, and flag 15 set on entry is cleared, only once the eat animation
		// finishes.
		if (m_animationPlayer.IsAnimOver()) {
			cGame.s_game_player.unsetFlag(15);
			cGame.s_game_player.switchState(4);

			if (m_data[10] == 6) // go back to idle
				switchState(0);
		}
	}

static final int TRAP_PENDULUM_FORCE = GLLib.Math_IntToFixedPoint(8);
static final int TRAP_HITABLE_FORCE = GLLib.Math_IntToFixedPoint(256);
public void trap_handleMessage_TRAP_PENDULUM(int message) {
		if (message == 0) {
			m_animationPlayer.SetAnim(2, 1);
			m_ropeLink = -1;

			cGame.s_game_player.unsetFlag(6);

			cGame.startSound(1, -1, false, 0);		
		}
		if (message == 1)
			trapUpdatePendulum();
	}

	public void trapCreateRope ()
	{
		final int frameIndex = m_sprite.GetAnimFrame(m_animationPlayer.GetAnim(), m_animationPlayer.GetFrame());
		final int[] markers = m_sprite.GetFrameMarkers(frameIndex);

		if (markers == null) {
			GLLib.Warning("ALERT:cEntity_trap_State_Pendulum.h:41:No markers found!");
			return;
		}

		final int x0 = GLLib.Math_FixedPointToInt(m_x) + markers[0]
				+ m_sprite.GetAFramesOX(m_animationPlayer.GetAnim(), m_animationPlayer.GetFrame());
		final int y0 = GLLib.Math_FixedPointToInt(m_y) + markers[1]
				+ m_sprite.GetAFramesOY(m_animationPlayer.GetAnim(), m_animationPlayer.GetFrame());
        int linetype = 3;
	// The rope leans toward whichever side the player is on.
	if (cGame.s_game_player.m_x < m_x)
		linetype = 2;
        
        int ropeLength = m_data[5];
        if (m_data[0] == 5)
        	ropeLength = 0;
        
        m_ropeLink = cGame.rpCreateRope(linetype, x0, y0, 6, ropeLength);
        // Type 5 starts at length zero and is extended every update. Field 4 still gets m_data[5]
        // * 5; for example, 12 gives 60.
        cGame.s_rpRopes[m_ropeLink + 4] = (short) (m_data[5] * 5);
	}
	
	public void trapUpdatePendulum() {
		// if anim frame equals to last frame of animation && m_ropeLink doesn't exist yet
		if (m_animationPlayer.GetFrame() == m_sprite.GetAFrames(m_animationPlayer.GetAnim()) - 1 && m_ropeLink == -1)	{	
			trapCreateRope();
		}

		// rope extension
		if (m_data[0] == 5 && m_ropeLink != -1)
			cGame.rpExtandRope(m_ropeLink, 8192);

		// rope swing
		if ((m_ropeLink != -1) && (m_data[0] == 2))
			cGame.rpSwingRope(m_ropeLink, TRAP_PENDULUM_FORCE);

		m_stunCounter += GLLib.s_game_frameDT;

		// The counter is zeroed every 500 accumulated frame time while a rope exists.
		if (m_ropeLink != -1 && m_stunCounter >= 500) {
			m_stunCounter = 0;

			final int tail = cGame.s_rpRopes[m_ropeLink + 11];
			final int head = cGame.s_rpRopes[m_ropeLink + 10];

			if (m_data[0] == 5)
			{
		return;
			}
		}
	}

	/**
	 * Sets up a spider from the level data.
	 * 
	 * @param msSetupBuffer level data
	 * @param iLocalMapSpriteIDoffset offset of the spider's entry in the level data
	 * @return the size of the entry
	 */
	int spiderSetup(byte[] msSetupBuffer, int iLocalMapSpriteIDoffset) {
		initStateMachine(this);
		switchState(0);

		// The entry layout is x at +3, y at +5, a signed patrol extent at +7 and the layer at +9,
		// which is 10 bytes in total, as returned.
		m_x = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(msSetupBuffer, iLocalMapSpriteIDoffset + 3));
		m_y = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(msSetupBuffer, iLocalMapSpriteIDoffset + 5));
		m_vx = 0;
		m_vy= 0;
		
		m_prevX = m_x;
		m_prevY = m_y;

		m_sprite = cGame.s_test2_sprites[3];
		
	//Retrieve base collision box

		int[] aFrm = new int[4];
		m_sprite.GetAFrameRect(aFrm, 0, 0, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), 0);

		// patrol range
		int start = GLLib.Math_FixedPointToInt(m_x);
		int end = GLLib.Math_FixedPointToInt(m_x) + GLLib.Mem_GetShort(msSetupBuffer,iLocalMapSpriteIDoffset + 7);
		
		// A negative extent is swapped so that m_data[0] is never greater than m_data[2].
		if (end < start) {
			final int tmp = end;
			end = start;
			start = tmp;
		}
	
		m_data = new int[5];

		
		m_data[0] = start; //left
		m_data[1] = aFrm[1];
		m_data[2] = end; //right
		m_data[3] = aFrm[3];
		m_data[4] = 0;
		
		m_weaponReactionOffset = 5;
		
		m_direction = 0;
		m_flags = 0;

		m_animationPlayer = new GLLibPlayer(m_sprite, GLLibPlayer.Tileset_GetCameraX(3), GLLibPlayer.Tileset_GetCameraX(3));
		// Hp scales with difficulty through DIFF_SCALE_ARRAY.
		m_hp = 19 * cGame.DIFF_SCALE_ARRAY[cGame.s_Difficulty];
		m_hpMax = 19 * cGame.DIFF_SCALE_ARRAY[cGame.s_Difficulty];

		m_layer = msSetupBuffer[iLocalMapSpriteIDoffset + 9]; //layer
		
		setFlag(1);  
		setFlag(4);  
		setFlag(5);

		return 10;
	}

	static final int SPIDER_NORMAL_SPEED = GLLib.Math_IntToFixedPoint(45);
	static final int SPIDER_RUSH_SPEED = GLLib.Math_IntToFixedPoint(120);
	static final int SPIDER_SLIDE_SPEED = GLLib.Math_IntToFixedPoint(90);
	static final int SPIDER_JUMP_SPEED = GLLib.Math_IntToFixedPoint(200);
	static final int SPIDER_JUMP_BACK_SPEED = GLLib.Math_IntToFixedPoint(200);

    // AI constants
    static final int SPIDER_JUMP_HURT_SPEED       = GLLib.Math_IntToFixedPoint( 150 );
	static final int SPIDER_DECELERATION = GLLib.Math_IntToFixedPoint(150);
    /**
     * Forward jumps are nearly flat (5 or 175 degrees). Jump-backs use 45 or 135 degrees;
     * direction 1 jumps back with the right angle, away from where it faces.
     */
    static final int SPIDER_JUMP_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(175);
	static final int SPIDER_JUMP_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(5);
	static final int SPIDER_JUMP_BACK_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(135);
	static final int SPIDER_JUMP_BACK_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(45);
	static final int SPIDER_LONG_ATTACK_SPEED = GLLib.Math_IntToFixedPoint(250);
    /**
     * Static, so one value is shared by every entity. It is set by the last Judge_Attack_Mode call
     * from any spider and read later by the rush, jump and attack handlers.
     */
    static int viperwolf_attack_type = 0;
	final static String[] s_dbgSpiderState = {
			"IDLE",
			"CINEMATIC",
			"HURT",
			"STUN",
			"DIE",
			"SPIDER_PATROL",
			"SPIDER_RUSH",
			"SPIDER_JUMP",
			"SPIDER_ATTACK",
			"SPIDER_JUMP_BACK",
			"SPIDER_SLIDE"
	};

	int m_accumulation;

	void spider_SendMessage(int message) {
		int state = m_iCurrentState;
		// A paint request that arrives while the next state has not been entered yet goes to the
		// state still on screen.
		if (message == 2 && m_bEnterNextState)
			state = m_iLastState;

		switch (state) {
		case 0:
			spider_handleMessage_ENTITY_IDLE(message);
			break;
		case 1:
			spider_handleMessage_ENTITY_CINEMATIC(message);
			break;
		case 2:
			spider_handleMessage_ENTITY_HURT(message);
			break;
		case 3:
			spider_handleMessage_ENTITY_STUN(message);
			break;
		case 4:
			spider_handleMessage_ENTITY_DIE(message);
			break;
		case 5:
			spider_handleMessage_SPIDER_PATROL(message);
			break;
		case 6:
			spider_handleMessage_SPIDER_RUSH(message);
			break;
		case 7:
			spider_handleMessage_SPIDER_JUMP(message);
			break;
		case 8:
			spider_handleMessage_SPIDER_ATTACK(message);
			break;
		case 9:
			spider_handleMessage_SPIDER_JUMP_BACK(message);
			break;
		case 10:
			spider_handleMessage_SPIDER_SLIDE(message);
			break;
		case 11:
			spider_handleMessage_SPIDER_LONG_ATTACK_RUSH(message);
			break;
		case 12:
			spider_handleMessage_SPIDER_LONG_ATTACK(message);
			break;
		default:
			break;
		}
	}

	void spiderUpdate() {
		if (s_isDead)
			return;

		if (testFlag(7))
			return;

		m_prevX = m_x;
		m_prevY = m_y;

		// During a cinematic only the state machine runs; there is no movement, gravity or level
		// collision.
		if (cGame.s_isCinematicRunning) {
			updateCommon();
			enterNextState(this);
			spider_SendMessage(1);
			spider_goToNextState();
			return;
		}

		enterNextState(this);

		updateCommon();
		spider_SendMessage(1);
		// Hint 16 stays only while the player is held (flag 15) or in rope state 47.
		if (cGame.s_game_player.testFlag(15) == false && cGame.s_game_player.m_iCurrentState != 47)
			cGame.stopHint(16);

		updateEntityPosition();
		spider_updateGravity();
		spider_goToNextState();
		
		updateFrameRect(this);

		cGame.lvlUpdateEntityPosition(this);
		if (testFlag(1))
			cGame.lvlHandleSpecialTilesCollidedByEntity(this);
	}

	void spider_updateGravity() {
		// Gravity applies only while flag 0 is set.
		if (testFlag(0) == false)
			return;

		updateEntityGravity(JUMP_GRAVITY);
	}

	void spider_goToNextState() {
		// The old state gets its exit message before the transition, while m_iCurrentState still
		// names it.
		if (m_bExitCurrentState) {
			spider_SendMessage(3);
			goToNextState(this);
		}
	}

    void updateSpiderRect() {
        if (s_isDead) {
            // A dead spider gets an empty rect so nothing can collide with it.
            s_rect[0] = s_rect[1] = s_rect[2] = s_rect[3] = 0;
            return;
        }

        int flags = 0;
        // Only transform 2 is passed on to GetFrameRect as flag 1; every other transform passes 0.
        if (m_animationPlayer.GetTransform() == 2) {
            flags = 1;
        }

        // rush and jump animations use a different collision frame
        if (m_animationPlayer.GetAnim() != 11 && m_animationPlayer.GetAnim() != 12 && m_animationPlayer.GetAnim() != 14) {
            m_sprite.GetFrameRect(s_rect, 1, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), flags);
        } else {
            m_sprite.GetFrameRect(s_rect, 6, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), flags);
        }
    }

    void spiderPaint() {
        if (s_isDead) {
            return;
        }

        spider_SendMessage(2);

        // highlight palette on the first frame of the attack animations
        if ((m_animationPlayer.GetAnim() == 4
                || m_animationPlayer.GetAnim() == 5
                || m_animationPlayer.GetAnim() == 6
                || m_animationPlayer.GetAnim() == 7)
                && m_animationPlayer.GetFrame() == 0) {
            m_sprite.SetCurrentPalette(1);
        }

        m_animationPlayer.SetPos(GLLib.Math_FixedPointToInt(m_x) - GLLibPlayer.Tileset_GetCameraX(3), GLLib.Math_FixedPointToInt(m_y) - GLLibPlayer.Tileset_GetCameraY(3));

        paintCommon();

        // restore palette
        m_sprite.SetCurrentPalette(0);

        final int ox = GLLibPlayer.Tileset_GetCameraX(3);
        final int oy = GLLibPlayer.Tileset_GetCameraY(3);
        final int x0 = m_rX0 - ox;
        final int y0 = m_rY0 - oy;
        final int x1 = m_rX1 - ox;
        final int y1 = m_rY1 - oy;

        // Full-screen clip so the outline is not cut off by any clip left from earlier drawing.
        GLLib.SetClip(0, 0, GLLib.GetScreenWidth(), GLLib.GetScreenHeight());

        // m_r* are world coordinates, hence the camera offset. Red while flag 4 is set, green
        // otherwise.
        if (testFlag(4)) {
            GLLib.SetColor(0xFF0000);
        } else {
            GLLib.SetColor(0x00FF00);
        }
        GLLib.DrawRect(x0, y0, x1 - x0, y1 - y0);
    }

    // messages: 0 = enter state, 1 = update, 2 = paint, 3 = exit state
    public void spider_handleMessage_ENTITY_IDLE(int message) {

        if (message == 0) {
            // idle time depends on the previous state
            if (m_iLastState == 6) {
                // After state 6 it waits 2 s and then turns. After state 5 it waits 4–6 s. A timer
                // of 0 leaves on the first update whose frame time is positive.
                m_data[4] = 2000;
            } else if (m_iLastState == 5) {
                m_data[4] = GLLib.Math_Rand(4000, 6000);
            } else {
                m_data[4] = 0;
            }

            entityResetSpeed();
            unsetFlag(0);
            // Anim 25 is left to finish; the update swaps in an idle anim once it ends.
            if (m_animationPlayer.GetAnim() != 25) {
                int seed = GLLib.Math_Rand(0, 3);
                m_animationPlayer.SetAnim(seed, -1);
            }

            setFlag(4);

            // Flag 9 is set when the hurt state exits, so the spider faces the player again on
            // return.
            if (testFlag(9)) {
                unsetFlag(9);
                if (!isPlayerFront()) {
                    spiderTurn();
                }
            }
        }

        if (message == 1) {
            if (m_animationPlayer.GetAnim() == 25) {
                if (m_animationPlayer.IsAnimOver()) {
                    int seed = GLLib.Math_Rand(0, 3);
                    m_animationPlayer.SetAnim(seed, -1);
                }
                return;
            }

            // A player on screen behind the spider cuts the wait short.
            if (cGame.comIsOnScreen(m_rX0, m_rY0, m_rX1, m_rY1) && !isPlayerFront()) {
                spiderTurn();
                switchState(5);
                return;
            }

            m_data[4] -= GLLib.s_game_frameDT;
            if (m_data[4] < 0) {
                m_data[4] = 0;
                if (m_iLastState == 6) {
                    spiderTurn();
                }
                switchState(5);
            }
        }
    }

    public void spider_handleMessage_ENTITY_CINEMATIC(int message) {
        if (message == 0) {
            enterCinematic(this);
        }
        if (message == 1) {
            updateCinematic(this);
        }
        if (message == 3) {
            exitCinematic(this);
        }
    }

    public void spider_handleMessage_ENTITY_HURT(int message) {
        if (message == 0) {
            if (m_vy != 0) {
                m_animationPlayer.SetAnim(8, -1);
            } else {
                // Grounded hits play once, with anim 4 offset by the combo counter. Airborne hits
                // loop anim 8.
                m_animationPlayer.SetAnim(4 + s_comboCounter, 1);
            }
            entityResetSpeed();
            // Knockback only when flag 1 is clear or the spider is moving vertically. Flag 8 marks
            // it until flag 1 is set again.
            if (!testFlag(1) || m_vy != 0) {
                int angle = m_direction == 1 ? SPIDER_JUMP_BACK_ANGLE_RIGHT : SPIDER_JUMP_BACK_ANGLE_LEFT;
                entitySetJump(angle, SPIDER_JUMP_HURT_SPEED);
                setFlag(8);
            }

            cGame.s_game_player.unsetFlag(15);
            // Releases a player still held in grab anim 192 from SPIDER_ATTACK.
            if (cGame.s_game_player.m_animationPlayer.GetAnim() == 192) {
                cGame.s_game_player.m_animationPlayer.SetAnim(s_weapon, -1);
            }
        }
        if (message == 1) {
            if (testFlag(8)) {
                if (testFlag(1)) {
                    unsetFlag(8);
                }
            } else if (m_animationPlayer.IsAnimOver() || m_animationPlayer.GetAnim() == 8 && m_vy == 0) {
                switchState(0);
            }
        }

        if (message == 3) {
            setFlag(9);
        }
    }

    public void spider_handleMessage_ENTITY_STUN(int message) {
        if (message == 0) {
            entityResetSpeed();
            enterStun(this, 500);
            if (!testFlag(1)) {
                int angle = m_direction == 1 ? SPIDER_JUMP_BACK_ANGLE_RIGHT : SPIDER_JUMP_BACK_ANGLE_LEFT;
                entitySetJump(angle, SPIDER_JUMP_HURT_SPEED);
                setFlag(8);
            }

        }
        if (message == 1) {
            if (testFlag(8)) {
                // After a knockback, landing returns straight to state 0 without running
                // updateStun.
                if (testFlag(1)) {
                    unsetFlag(8);
                    switchState(0);
                }
            } else {
                updateStun(this);
            }
        }

        if (message == 2) {
            paintStun(this);
        }
    }

    public void spider_handleMessage_ENTITY_DIE(int message) {
        if (message == 0) {

            m_animationPlayer.SetAnim(9, 1);
            if (!isPlayerFront()) {
                spiderTurn();
            }
            // Turns to face the player first, then moves at the negated jump-back speed.
            entitySetSpeed(-SPIDER_JUMP_BACK_SPEED);
            setFlag(0);

            enterDie(this);

            cGame.s_game_player.unsetFlag(15);
            cGame.startSound(1, -1, false, 0);
            if (cGame.s_game_player.m_animationPlayer.GetAnim() == 192) {
                cGame.s_game_player.m_animationPlayer.SetAnim(s_weapon, -1);
            }
        }

        if (message == 1) {
            if (cGame.lvlCanEntityFall(this)) {
                unsetFlag(1);
            }
            if (m_animationPlayer.GetAnim() == 9) {
                // Anim 9 plays once, then anim 10 with the spider stopped. updateDie starts only
                // after anim 10 ends.
                if (m_animationPlayer.IsAnimOver()) {
                    m_animationPlayer.SetAnim(10, 1);
                    entityResetSpeed();
                }
                return;
            }

            if (m_animationPlayer.GetAnim() == 10) {
                if (m_animationPlayer.IsAnimOver()) {
                    updateDie(this);
                }
            }
        }

        if (message == 2) {
            paintDie(this);
        }

        if (message == 3) {
            exitDie(this);
            // Flag 1 is cleared while the level lets the body fall, so it is set again here on
            // exit.
            setFlag(1);
        }
    }

    public void spider_handleMessage_SPIDER_PATROL(int message) {
        if (message == 0) {
            m_animationPlayer.SetAnim(3, -1);
            entitySetTransform();
            entitySetSpeed(SPIDER_NORMAL_SPEED);
            m_data[4] = GLLib.Math_Rand(4000, 6000);

            // Turn at once if the spider starts outside its limits facing further out.
            if (GLLib.Math_FixedPointToInt(m_x) < m_data[0] && m_direction == 1 || GLLib.Math_FixedPointToInt(m_x) > m_data[2] && m_direction == 0) {
                spiderTurn();
            }
        }

        if (message == 1) {

            if (spiderIsPlayerDetected()) {
                Judge_Attack_Mode();
                if (viperwolf_attack_type == 1) {
                    switchState(7);
                } else if (viperwolf_attack_type == 2) {
                    switchState(6);
                } else if (viperwolf_attack_type == 3) {
                    switchState(11);
                }
            }

            m_data[4] -= GLLib.s_game_frameDT;
            if (m_data[4] < 0) {
                m_data[4] = 0;
                switchState(0);
            }

            if (m_direction == 0) {
                if (GLLib.Math_FixedPointToInt(m_x) >= m_data[2]) {
                    spiderTurn();
                }
            } else {
                if (GLLib.Math_FixedPointToInt(m_x) <= m_data[0]) {
                    spiderTurn();
                }
            }
        }
    }

    void spiderTurn() {
        entityTurn();
        entitySetSpeed();
    }

    boolean spiderIsPlayerDetected() {
        final int w = GLLib.GetScreenWidth();
        // Zone one screen width ahead of the spider, reaching up twice the patrol band above its
        // feet. A 240-wide screen and a band of 40 give a 240×80 box.
        final int h = (m_data[3] - m_data[1]) * 2;
        final int vz_x0 = (GLLib.Math_FixedPointToInt(m_x) + (m_direction == 0 ? 0 : -w));
        final int vz_y0 = (GLLib.Math_FixedPointToInt(m_y) - h);
        final int vz_x1 = (GLLib.Math_FixedPointToInt(m_x) + (m_direction == 0 ? w : 0));
        final int vz_y1 = (GLLib.Math_FixedPointToInt(m_y));
        boolean collision = cGame.comRectIntersectRect(cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY0, cGame.s_game_player.m_rX1 - cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY1 - cGame.s_game_player.m_rY0, vz_x0, vz_y0, vz_x1 - vz_x0, vz_y1 - vz_y0);
        return collision;
    }

    void Judge_Attack_Mode() {
        int player_center_x = (cGame.s_game_player.m_rX1 + cGame.s_game_player.m_rX0) >> 1;
        int player_center_y = (cGame.s_game_player.m_rY1 + cGame.s_game_player.m_rY0) >> 1;
        int wolf_center_y = (m_rY1 + m_rY0) >> 1;
        // Squared distance from the spider's x and its rect's vertical centre to the player's rect
        // centre. 22500 is 150 squared, so under 150 px picks attack type 1.
        int dis = (GLLib.Math_FixedPointToInt(m_x) - player_center_x) * (GLLib.Math_FixedPointToInt(m_x) - player_center_x) + (wolf_center_y - player_center_y) * (wolf_center_y - player_center_y);
        // judge attack mode
        // if player is very close to wolf
        if (dis < 22500) {
            viperwolf_attack_type = 1;
        } else // player is not close to wolf
        {
            int attack_seed = GLLib.Math_Rand(0, 10);
            // Values below 8 pick type 2 (state 6); the rest pick type 3 (state 11).
            if (attack_seed < 8) {
                viperwolf_attack_type = 2;
            } else {
                viperwolf_attack_type = 3;
            }
        }
    }

    public void spider_handleMessage_SPIDER_RUSH(int message) {
        if (message == 0) {
            m_speed = SPIDER_RUSH_SPEED;
            m_speedX = 1;
            m_animationPlayer.SetAnim(12, -1);
            // Coming from state 10, the spider turns toward the player before rushing.
            if (m_iLastState == 10 && !isPlayerFront()) {
                spiderTurn();
            }
            entitySetTransform();
            entitySetSpeed();
        }

        if (message == 1) {
            if (!spiderIsPlayerDetected()) {
                switchState(0);
            }

            // Anim 11 is the wind-up set by spiderPrepareAttack. State 7 follows once its 800 ms
            // run out.
            if (m_animationPlayer.GetAnim() == 11) {
                m_data[4] -= GLLib.s_game_frameDT;
                if (m_data[4] < 0) {
                    m_data[4] = 0;
                    switchState(7);
                }
                return;
            }

            if (m_direction == 0) {
                if (GLLib.Math_FixedPointToInt(m_x) >= m_data[2]) {
                    spiderPrepareAttack();
                }
            } else {
                if (GLLib.Math_FixedPointToInt(m_x) <= m_data[0]) {
                    spiderPrepareAttack();
                }
            }
            // Wind-up starts at the zone edge or within 100 px of the player.
            if (entityGetPlayerDist() <= 100) {
                spiderPrepareAttack();
            }
        }
    }

    void spiderPrepareAttack() {
        // Type 3 goes to state 8 at once with anim 16. Otherwise the spider stays in the rush
        // state for the wind-up.
        if (viperwolf_attack_type == 3) {
            m_data[4] = 800;
            entityResetSpeed();
            m_animationPlayer.SetAnim(16, -1);
            switchState(8);
        } else {
            m_data[4] = 800;
            entityResetSpeed();
            m_animationPlayer.SetAnim(11, -1);
        }
    }

    public void spider_handleMessage_SPIDER_JUMP(int message) {
        if (message == 0) {
            entityResetSpeed();
            m_animationPlayer.SetAnim(14, 1);
            unsetFlag(4);
        }

        if (message == 1) {
            if (m_animationPlayer.GetAnim() == 14) {
                boolean collision = cGame.comRectIntersectRect(cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY0, cGame.s_game_player.m_rX1 - cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY1 - cGame.s_game_player.m_rY0, m_rX0, m_rY0, m_rX1 - m_rX0, m_rY1 - m_rY0);
                if (collision) {
                    if (!isPlayerFront()) {
                        spiderTurn();
                    }
                    switchState(8);
                    return;
                }

                if (m_animationPlayer.IsAnimOver()) {
                    // Markers from the finished crouch give the launch point, so the jump starts
                    // where the animation left the body.
                    int[] markers = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
                    if (markers != null) {
                        m_x = GLLib.Math_IntToFixedPoint(markers[0]);
                        m_y = GLLib.Math_IntToFixedPoint(markers[1]);
                        m_animationPlayer.SetAnim(15, 1);

                        int angle = (m_direction == 1 ? SPIDER_JUMP_ANGLE_LEFT : SPIDER_JUMP_ANGLE_RIGHT);
                        entitySetJump(angle, SPIDER_JUMP_SPEED);

                        cGame.startSound(1, -1, false, 0);
                    }
                }
                return;
            }

            boolean collision = cGame.comRectIntersectRect(cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY0, cGame.s_game_player.m_rX1 - cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY1 - cGame.s_game_player.m_rY0, m_rX0, m_rY0, m_rX1 - m_rX0, m_rY1 - m_rY0);
            // A touch counts only while m_vx points toward the player, so brushing past from
            // behind does not grab or hurt.
            boolean front = (m_vx > 0 && (cGame.s_game_player.m_x - m_x) > 0) || (m_vx < 0 && (cGame.s_game_player.m_x - m_x) < 0);

            if (collision && front) {
                entityResetSpeed();
                // Places the spider half its own width past the player's rect on the side it came
                // from, feet on the player's bottom. Player rX1 = 100 and spider width 30 give px
                // = 115 when m_direction is 1.
                final int px = (m_direction == 1) ? (cGame.s_game_player.m_rX1 + ((m_rX1 - m_rX0) >> 1)) : (cGame.s_game_player.m_rX0 - ((m_rX1 - m_rX0) >> 1));
                final int py = (cGame.s_game_player.m_rY1);
                m_x = GLLib.Math_IntToFixedPoint(px);
                m_y = GLLib.Math_IntToFixedPoint(py);
                if (viperwolf_attack_type == 1) {
                    m_animationPlayer.SetAnim(16, 1);
                    switchState(8);
                    unsetFlag(0);
                } else {
                    cGame.s_game_player.addDamage(1);
                    cGame.s_game_player.switchState(2);
                    switchState(9);
                }

                return;
            }

            if (testFlag(1)) {
                entityResetSpeed();
                switchState(10);
                unsetFlag(0);
            }
        }
    }

    public void spider_handleMessage_SPIDER_ATTACK(int message) {
        if (message == 0) {
            // No grab while the player is in state 4 or 11.
            if (cGame.s_game_player.m_iCurrentState == 4 || cGame.s_game_player.m_iCurrentState == 11) {
                switchState(0);
                return;
            }

            final int dx = GLLib.Math_FixedPointToInt(cGame.s_game_player.m_x - m_x);
            final int dy = GLLib.Math_FixedPointToInt(cGame.s_game_player.m_y - m_y);
            final int distance = dx * dx + dy * dy;
            // 100 squared. Beyond 100 px nothing else is set up, but the update still runs.
            if (distance > 100 * 100) {
                return;
            }
            cGame.s_game_player.setFlag(15);

            if (viperwolf_attack_type == 1) {
                if (s_playerInvincibleTimer > 0) {
                    return;
                }

                // Only type 1 shows hint 16, 88 px above the player, and holds the player in anim
                // 192.
                cGame.startHint(16, -1, GLLib.Math_FixedPointToInt(cGame.s_game_player.m_x), GLLib.Math_FixedPointToInt(cGame.s_game_player.m_y) - 88, false);
                cGame.s_game_player.setAnim(192);
            }
        }
        if (message == 1) {

            if (cGame.s_game_player.m_iCurrentState == 4) {
                switchState(0);
                return;
            }

            // Presses of key 11 or 5 count toward breaking free. Two or more when the grab ends
            // let the player go unhurt.
            if (GLLib.WasKeyPressed(11) || GLLib.WasKeyPressed(5)) {
                m_accumulation++;
            }

            // The grab ends when the spider's anim ends, the player leaves anim 192, or the player
            // is invincible.
            if (m_animationPlayer.IsAnimOver() || cGame.s_game_player.m_animationPlayer.GetAnim() != 192 || s_playerInvincibleTimer > 0) {
                if (m_accumulation >= 2) {
                    switchState(9);
                    cGame.s_game_player.switchState(0);
                } else {
                    if (s_playerInvincibleTimer <= 0) {
                        cGame.s_game_player.addDamage(1);
                        cGame.s_game_player.switchState(2);
                    }
                    switchState(9);
                }
                cGame.s_game_player.unsetFlag(15);
                if (viperwolf_attack_type == 1) {
                    cGame.stopHint(16);
                }
            }

        }
        if (message == 3) {
            // Clears the player's flag 15 on every exit, including the early ones.
            cGame.s_game_player.unsetFlag(15);
        }
    }

    public void spider_handleMessage_SPIDER_JUMP_BACK(int message) {
        if (message == 0) {
            // A spider that entered through state 8 with two or more presses reels in anim 8.
            if (m_accumulation >= 2 && m_iLastState == 8) {
                m_animationPlayer.SetAnim(8, -1);
            } else {
                m_animationPlayer.SetAnim(0, 1);
            }
            if (m_accumulation != 0) {
                m_accumulation = 0;
            }

            final boolean outside_zone_left = GLLib.Math_FixedPointToInt(m_x) < m_data[0];
            final boolean outside_zone_right = GLLib.Math_FixedPointToInt(m_x) > m_data[2];

            int angle;
            // Inside the limits it jumps away from where it faces. Outside, it jumps back toward
            // the zone.
            if (!outside_zone_left && !outside_zone_right) {
                angle = (m_direction == 1 ? SPIDER_JUMP_BACK_ANGLE_RIGHT : SPIDER_JUMP_BACK_ANGLE_LEFT);
            } else {
                angle = outside_zone_left ? SPIDER_JUMP_BACK_ANGLE_RIGHT : SPIDER_JUMP_BACK_ANGLE_LEFT;
            }
            entitySetJump(angle, SPIDER_JUMP_BACK_SPEED);
        }
        if (message == 1) {
            if (testFlag(1)) {
                spiderTurn();
                switchState(5);
                unsetFlag(0);
            }
        }
    }

    public void spider_handleMessage_SPIDER_SLIDE(int message) {
        if (message == 0) {
            setFlag(4);
            m_animationPlayer.SetAnim(20, -1);
            entitySetTransform();
            entitySetSpeed(SPIDER_SLIDE_SPEED);
        }
        if (message == 1) {
            if (m_animationPlayer.GetAnim() == 20) {
                // Multiplying before dividing by 1000 keeps short frames from rounding to zero.
                // Slide speed 90 against a deceleration of 150 per second empties m_speed after
                // about 600 ms of frame time.
                m_speed -= SPIDER_DECELERATION * GLLib.s_game_frameDT / 1000;
                if (m_speed < 0) {
                    m_speed = 0;
                    m_animationPlayer.SetAnim(21, 1);
                }
                return;
            }

            if (m_animationPlayer.IsAnimOver()) {
                switchState(0);
            }
        }
    }

    public void spider_handleMessage_SPIDER_LONG_ATTACK(int message) {
        if (message == 0) {
            entityResetSpeed();
            m_animationPlayer.SetAnim(15, 1);
        }

        if (message == 1) {
            if (m_animationPlayer.GetAnim() == 15 && m_animationPlayer.IsAnimOver()) {
                entityResetSpeed();
                boolean collision = cGame.comRectIntersectRect(cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY0, cGame.s_game_player.m_rX1 - cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY1 - cGame.s_game_player.m_rY0, m_rX0, m_rY0, m_rX1 - m_rX0, m_rY1 - m_rY0);
                if (collision) {
                    // (m_rX0 - m_rX1) is minus the spider's width, so this works out like
                    // SPIDER_JUMP: at width 30 the shift is -15, and px lands 15 past the player's
                    // rX1 on that side. py takes the player's top, not its bottom.
                    final int px = (m_direction == 1) ? (cGame.s_game_player.m_rX1 - ((m_rX0 - m_rX1) >> 1)) : (cGame.s_game_player.m_rX0 + ((m_rX0 - m_rX1) >> 1));
                    final int py = (cGame.s_game_player.m_rY0);
                    m_x = GLLib.Math_IntToFixedPoint(px);
                    m_y = GLLib.Math_IntToFixedPoint(py);

                    cGame.s_game_player.addDamage(1);
                    cGame.s_game_player.switchState(2);
                    switchState(9);
                } else {
                    spiderTurn();
                    switchState(5);
                    unsetFlag(0);
                }
            }
        }
        // Leaving for state 2 starts a jump-back arc, using the same angle rule as
        // SPIDER_JUMP_BACK.
        if (message == 3 && m_iNextState == 2) {
            boolean outside_zone_left = GLLib.Math_FixedPointToInt(m_x) < m_data[0];
            boolean outside_zone_right = GLLib.Math_FixedPointToInt(m_x) > m_data[2];

            int angle;
            if (!outside_zone_left && !outside_zone_right) {
                angle = (m_direction == 1 ? SPIDER_JUMP_BACK_ANGLE_RIGHT : SPIDER_JUMP_BACK_ANGLE_LEFT);
            } else {
                angle = outside_zone_left ? SPIDER_JUMP_BACK_ANGLE_RIGHT : SPIDER_JUMP_BACK_ANGLE_LEFT;
            }
            entitySetJump(angle, SPIDER_JUMP_BACK_SPEED);
        }
    }

// misc per-entity data

public void spider_handleMessage_SPIDER_LONG_ATTACK_RUSH(int aMessage) {
    if (aMessage == 0) {
        m_data[4] = 800;
        entityResetSpeed();
        m_animationPlayer.SetAnim(17, 1);
        cGame.startSound(1, -1, false, 0);
    }
    if (aMessage == 1) {
        if (m_animationPlayer.GetAnim() == 17 && m_animationPlayer.IsAnimOver()) {
            m_speed = SPIDER_LONG_ATTACK_SPEED;
            m_speedX = 1;
            m_animationPlayer.SetAnim(18, -1);
            entitySetTransform();
            entitySetSpeed();
        }
        if (m_direction == 0) {
            // The bounds are compared as integer pixels, not as fixed-point values.
            if (GLLib.Math_FixedPointToInt(m_x) >= m_data[2]) {
                switchState(12);
                return;
            }
        } else if (GLLib.Math_FixedPointToInt(m_x) <= m_data[0]) {
            switchState(12);
            return;
        }
        boolean lCollision = cGame.comRectIntersectRect(cGame.s_game_player.m_rX0,
                cGame.s_game_player.m_rY0,
                cGame.s_game_player.m_rX1 - cGame.s_game_player.m_rX0,
                cGame.s_game_player.m_rY1 - cGame.s_game_player.m_rY0,
                m_rX0, m_rY0,
                m_rX1 - m_rX0, m_rY1 - m_rY0);
        // vx of 0 is never "in front". Only a player ahead in the direction of travel ends the
        // rush.
        boolean lFront = (m_vx > 0 && cGame.s_game_player.m_x - m_x > 0) || (m_vx < 0 && cGame.s_game_player.m_x - m_x < 0);
        if (lCollision && lFront) {
            switchState(12);
            return;
        }
    }

}
void thanatorDataSetup(byte[] aDataBuffer, int ai_offset) {
		
		m_x = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(aDataBuffer,ai_offset + 3));
		m_y = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(aDataBuffer,ai_offset + 5));
		m_vx = 0;
		m_vy = 0;
		m_prevX = m_x;
		m_prevY = m_y;
		
		
		m_sprite = cGame.s_test2_sprites[20];
		
		// Slots as used here: 0, 1 and 3, 4 are fixed-point values, 5 is a millisecond countdown,
		// 6 is 0 until the player is engaged, and 8 holds a hint id or -1. Slots 2 and 7 are left
		// at 0.
		m_data = new int[9];
		m_data[5] = 0;
		
		m_data[0] = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(aDataBuffer,ai_offset + 7));
		m_data[1] = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(aDataBuffer,ai_offset + 9));
		m_data[3] = m_x;
		m_data[4] = m_y;
		m_data[6] = 0;
		
		
        m_direction =  0;
		
		m_flags = 0;
		
		m_animationPlayer = new GLLibPlayer(m_sprite, GLLibPlayer.Tileset_GetCameraX(3), GLLibPlayer.Tileset_GetCameraX(3));
		m_hp = 180;
		m_hpMax = 180;
		m_layer = 3;
		setFlag(1);
		setFlag(4);
		setFlag(5);
	}

	int thanatorSetup(byte[] aDataBuffer, int offset) {
		initStateMachine(this);
		switchState(0);
		// This allocates m_data, and the idle enter handler writes m_data[5], so that handler must
		// not run before this call.
		thanatorDataSetup(aDataBuffer, offset);
		return 11;
	}

  

	
	void thanatorUpdate()
	{
		// Taken before any movement this frame, so the previous position is always last frame's.
		m_prevX = m_x;
		m_prevY = m_y;
		// During a cinematic, position, gravity, frame rect and tile collision are skipped. Only
		// the state machine advances.
		if (cGame.s_isCinematicRunning) {
			updateCommon();
			enterNextState(this);
			thanator_SendMessage(1);
			thanator_goToNextState();
			return;
		}
		enterNextState(this);
		updateCommon();
		thanator_SendMessage(1);
		updateEntityPosition();
		thanator_updateGravity();
		
		
		
		thanator_goToNextState();
		
		updateFrameRect(this);
		cGame.lvlUpdateEntityPosition(this);
		if (testFlag(1)) {
			cGame.lvlHandleSpecialTilesCollidedByEntity(this);
		}
	}

	void thanator_updateGravity() {
		// Gravity applies only while flag 0 is set. Flag 0 is cleared once flag 1 is seen.
		if (!testFlag(0)) {
			return;
		}
		
		updateEntityGravity(JUMP_GRAVITY);
	}

	void thanator_goToNextState()
	{
		// The exit message goes out before goToNextState, so the old state's handler still runs
		// with m_iCurrentState unchanged.
		if (m_bExitCurrentState) {
			thanator_SendMessage(3);
			goToNextState(this);
		}
	}



	

	void updateThanatorRect() {	  
		int rotation = 0;
		if (m_animationPlayer.GetTransform() == 2) {
			rotation = 1;
		}
		m_sprite.GetFrameRect(s_rect, 0, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), rotation);
	}
	
	
	static final String[] s_dbgThanatorState = {
		"IDLE",
		"CINEMATIC",
		"HURT",
		"STUN",
		"DIE",
		"ATTACK_CLOSE",
		"ATTACK_RUSH",
		"ATTACK_JUMP",
		"JUMP_IN",
		"JUMP_OUT",
		"GRABBED" ,
	};

	/*
	 *  THANATOR FIELDS
	 */
	// thanator rush speed
	static final int THANATOR_RESET_MOVE_SPEED	= GLLib.Math_IntToFixedPoint(200);
	static final int THANATOR_ATTACK_CLOSE_SPEED = GLLib.Math_IntToFixedPoint(240);
	static final int THANATOR_ATTACK_CLOSE_BACK_SPEED = GLLib.Math_IntToFixedPoint(160);
	static final int THANATOR_ATTACK_RUSH_SPEED = GLLib.Math_IntToFixedPoint(200);
	static final int THANATOR_ATTACK_JUMP_SPEED = GLLib.Math_IntToFixedPoint(240);
	static final int THANATOR_DECELERATION = GLLib.Math_IntToFixedPoint(240);

	// thanator jump angle and speed
	static final int THANATOR_JUMP_ANGLE_OUT	= GLLib.Math_DegreeToFixedPointAngle(90);
	static final int THANATOR_JUMP_ANGLE_IN = GLLib.Math_DegreeToFixedPointAngle(270);
	static final int THANATOR_ATTACK_JUMP_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(145);
	static final int THANATOR_ATTACK_JUMP_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(35);
	static final int THANATOR_JUMP_SPEED = GLLib.Math_IntToFixedPoint(475);
	static final int THANATOR_JUMP_SPEED_OUT = GLLib.Math_IntToFixedPoint(1024);
	static final int THANATOR_JUMP_SPEED_IN = GLLib.Math_IntToFixedPoint(0);


	
	// messages: 0 enter, 1 update, 2 paint, 3 exit
	void thanator_SendMessage(int aMessage) {
	
	    int stateToUse = m_iCurrentState;
		
		// While a state switch is pending, paint goes to the state just left, so it keeps drawing
		// until the new state's enter message has run.
		if (aMessage == 2 && m_bEnterNextState) {
			stateToUse = m_iLastState;
		}
		
		
		switch (stateToUse) {
			case 0:
				thanator_handleMessage_ENTITY_IDLE(aMessage);
				break;
			case 1:
				thanator_handleMessage_ENTITY_CINEMATIC(aMessage);
				break;
			case 2:
				thanator_handleMessage_ENTITY_HURT(aMessage);
				break;
			case 3:
				thanator_handleMessage_ENTITY_STUN(aMessage);
				break;
			case 4:
				thanator_handleMessage_ENTITY_DIE(aMessage);
				break;
			case 5:
				thanator_handleMessage_THANATOR_ATTACK_CLOSE(aMessage);
				break;
			case 6:
				thanator_handleMessage_THANATOR_ATTACK_RUSH(aMessage);
				break;
			case 7:
				thanator_handleMessage_THANATOR_ATTACK_JUMP(aMessage);
				break;
			case 8:
				thanator_handleMessage_THANATOR_JUMP_IN(aMessage);
				break;
			case 9:
				thanator_handleMessage_THANATOR_JUMP_OUT(aMessage);
				break;
			case 10:
				thanator_handleMessage_THANATOR_GRABBED(aMessage);
				break;
		}
	}


	void thanatorPaint() {
		entityPaintWaterPoolFx(this);
		thanator_SendMessage(2);

		// m_sprite is shared, so palette 1 is applied only around paintCommon and reset right
		// after it.
		if ((m_animationPlayer.GetAnim() == 28 || m_animationPlayer.GetAnim() == 29 || m_animationPlayer.GetAnim() == 30 || m_animationPlayer.GetAnim() == 31) && m_animationPlayer.GetFrame() == 0) {
			m_sprite.SetCurrentPalette(1);
		}
		m_animationPlayer.SetPos( GLLib.Math_FixedPointToInt(m_x)  - GLLibPlayer.Tileset_GetCameraX(3),  GLLib.Math_FixedPointToInt(m_y) - GLLibPlayer.Tileset_GetCameraY(3));
 
		paintCommon();
		m_sprite.SetCurrentPalette(0);
		GLLib.SetClip(0, 0, GLLib.GetScreenWidth(), GLLib.GetScreenHeight());
		
		final int lCamX = GLLibPlayer.Tileset_GetCameraX(3);
		final int lCamY = GLLibPlayer.Tileset_GetCameraY(3);
		
		// The collision rect is already in pixels, so only the camera offset is subtracted.
		int lColX0 = m_rX0 - lCamX;
		int lColY0 = m_rY0 - lCamY;
		int lColX1 = m_rX1 - lCamX;
		int lColY1 = m_rY1 - lCamY;
		
		
		
		// debug
		
		GLLib.SetClip(0, 0, GLLib.GetScreenWidth(), GLLib.GetScreenHeight());
		
		if (testFlag(4)) {
			GLLib.SetColor(0x00FF0000);
		} else {
			GLLib.SetColor(0x0000FF00);
		}
		GLLib.DrawRect(lColX0, lColY0, (lColX1 - lColX0), (lColY1 - lColY0));
	
	
		if (testFlag(2)) {
			GLLib.SetColor(0x00FFFFFF);
			GLLib.DrawLine(lColX0, lColY0, lColX0, lColY1);
		}
		
		if (testFlag(3)) {
			GLLib.SetColor(0x00FFFFFF);
			GLLib.DrawLine(lColX1, lColY0, lColX1, lColY1);
		}  

		combatDamageZoneDebug();
		
		
		// end debug
	}

	public static final int THANATOR_HURT_BACK_SPEED = GLLib.Math_IntToFixedPoint(500);
	

	public void thanator_handleMessage_ENTITY_IDLE(int aMessage) {
	
		if(aMessage == 0) {
			if(testFlag(1)){
				entityResetSpeed();
				unsetFlag(0);
			}
			
			m_animationPlayer.SetAnim(0, -1);
			m_data[5] = 600;
			
			if(m_iLastState == 5) {
				m_data[5] = 600;
			}
			else if(m_iLastState == 2) {
				m_data[5] = 0;
				setFlag(9);
			}
		}
		if (aMessage == 1) {
			if (testFlag(1)) {
				entityResetSpeed();
				unsetFlag(0);
			}
			
			// This is checked before the flag 9 pause, so a pending flag 10 forces a jump out even
			// while waiting.
			if(testFlag(10)) {
				unsetFlag(10);
				setFlag(6);
				switchState(9);
				return;
			}
			
			if(testFlag(9)) {
				m_data[5] -= GLLib.s_game_frameDT;
				if(m_data[5] <= 0) {
					unsetFlag(9);
					m_data[5] = 300;
				}
				return;
			}
			
			
			
			if (!isPlayerFront()) {
				entityTurn();
			}
			// Until engaged, idle does nothing else. Engaging needs a distance of 200 or less and
			// a vertical gap under 16 pixels.
			if(m_data[6] == 0) {
				int lPlayerYDist = (GLLib.Math_FixedPointToInt(m_y) - GLLib.Math_FixedPointToInt(cGame.s_game_player.m_y));
				if(entityGetPlayerDist() <= 200 && ((lPlayerYDist < 0) ? - lPlayerYDist : lPlayerYDist) < 16 ) {
					m_data[6] = 1;
					cGame.s_game_player.setFlag(20);
					s_targetEntity = this;
				}
				return;
			}
			else {
				// No return follows, so the timer below still runs in this same update.
				if(entityGetPlayerDist() <= 100 && cGame.s_game_player.m_iCurrentState != 36 && cGame.s_game_player.m_iCurrentState != 3) {
					switchState(5);
				}
				if(entityGetPlayerDist() > 260 && canThanatorJumpIn()) {
					switchState(8);
				}
			}
			
			int lTimerToStun = 900;
			
			m_data[5] -= GLLib.s_game_frameDT;
			if(m_data[5] <= 0) {
			
				lTimerToStun = 900;
				int lRnd = GLLib.Math_Rand(0,100);
				// Values below 70 choose ATTACK_JUMP (7). The rest choose JUMP_OUT (9).
				if(lRnd < 70) {
					switchState(7);
				}
				else {
					switchState(9);
				}
				
				if(cGame.s_game_player.m_iCurrentState == 3) {
				    cGame.s_game_player.m_stunCounter = lTimerToStun;
				}
			}
		}
		
		if(aMessage == 3) {
			unsetFlag(9);
		}
	}

	public void thanator_handleMessage_ENTITY_CINEMATIC(int aMessage) {
		if(aMessage == 0) {
			enterCinematic(this);
		}
		if (aMessage == 1) {
			updateCinematic(this);
		}
		if(aMessage == 3) {
			exitCinematic(this);
		}
	}
	
	public void thanator_handleMessage_ENTITY_HURT(int aMessage) {
		if (aMessage == 0) {
			// Combo count 2 gives anim 30. Only anims 28 to 31 get the palette flash in
			// thanatorPaint.
			m_animationPlayer.SetAnim(28 + s_comboCounter, 1);
			entityResetSpeed();
			thanatorSetBackSpeed(THANATOR_HURT_BACK_SPEED);
			if (!testFlag(1)) {
				setFlag(0);
			}
		}
		if (aMessage == 1) {
			
			// HURT always ends on its first update: a close counter-attack after a combo of 2 or
			// more, otherwise a jump out.
			if(s_comboCounter > 1) {
				if(isPlayerFront()) {
					if(entityGetPlayerDist() <= 100) {
						setFlag(6);
						switchState(5);
						return;
					}
				}
			}
			
			switchState(9);
			return;
		}
	}
	
	public void thanatorSetBackSpeed(int speed) {
		m_speedX = speed;
		// Facing direction 0 pushes toward negative x. m_speedY is kept as it was.
		if (m_direction == 0) {
			m_vx = -m_speedX;
			m_vy = -m_speedY;
		}  else  {
			m_vx = m_speedX;
			m_vy = m_speedY;
		}
	}
	
	
	
	public void thanator_handleMessage_ENTITY_STUN(int aMessage) {
		if(aMessage == 0) {
			m_animationPlayer.SetAnim(25, 1);
			entityResetSpeed();
			enterStun(this, 500);
		}
		if (aMessage == 1) {
			if (m_animationPlayer.GetAnim() == 25 && m_animationPlayer.IsAnimOver()) {
				m_animationPlayer.SetAnim(26, -1);
			}
			updateStun(this);
		}
		if(aMessage == 2) {
			paintStun(this);
		}
		if(aMessage == 3) {
			// A stun that followed GRABBED (10) always leaves by jumping out.
			if(m_iLastState == 10) {
				switchState(9);
			}
		}
	}
	

	public void thanator_handleMessage_ENTITY_DIE(int aMessage) {
		if (aMessage == 0) {
			m_animationPlayer.SetAnim(32, 1);
			entityResetSpeed();
			// Undoes the engagement made in idle (player flag 20 and s_targetEntity).
			cGame.s_game_player.unsetFlag(20);
			s_targetEntity = null;
			enterDie(this);
		}
		if (aMessage == 1) {
			updateDie(this);
			// Checking current, next and last game state means the switch to 23 is requested only
			// once.
			if (m_animationPlayer.IsAnimOver() && !cGame.s_isCinematicRunning && cGame.game_iCurrentState != 23 && cGame.game_iNextState != 23 && cGame.game_iLastState != 23)
			{
				cGame.stopAllSound();
				cGame.game_SwitchState(23);
			}
		}
		if (aMessage == 2) {
			paintDie(this);
		}
		if (aMessage == 3) {
			exitDie(this);
		}
	}

	public void thanator_handleMessage_THANATOR_ATTACK_CLOSE(int aMessage) {
		if(aMessage == 0) {
			m_animationPlayer.SetAnim(3, 1);
			if (!isPlayerFront()) {
				entityTurn();
			}
		}
		
		if (aMessage == 1) {
			
			cEntity lPlayer = cGame.s_game_player;
			
			boolean lCollision = false;
			
			final int lAnim = m_animationPlayer.GetAnim();
			if(lAnim == 3 && m_animationPlayer.IsAnimOver()) {
				combatGetDamageZone(this);
			
				// s_rect holds x, y, width and height. A zero or negative size means there is no
				// damage zone this frame.
				if (s_rect[2] > 0 && s_rect[3] > 0 && cGame.comGetUnionBetweenRects(s_rect[0], s_rect[1], s_rect[0] + s_rect[2], s_rect[1] + s_rect[3], lPlayer.m_rX0, lPlayer.m_rY0, lPlayer.m_rX1, lPlayer.m_rY1)) {
					lCollision = true;
				}

				// Flags 2 and 3 are the left and right edge flags drawn in thanatorPaint. Touching
				// either counts as a hit.
				if (testFlag(3) || testFlag(2)) {
					lCollision = true;
				}
				
				// Skipping a player already in state 36 stops a second hit while the knockback is
				// still running.
				if (lCollision && lPlayer.m_iCurrentState != 36) {  
					if (lPlayer.testFlag(2)) {
						lPlayer.setFlag(16);
					} else if (lPlayer.testFlag(3)) {
						lPlayer.setFlag(17);
					} else {
						boolean isPlayerOnLeft = isEntityOnLeft(lPlayer);
						lPlayer.setFlag(isPlayerOnLeft ? 17 : 16);
					}
					lPlayer.switchState(36);
					lPlayer.addDamage(1);
				}
				
				m_animationPlayer.SetAnim(4, 1);
			}
			else if(lAnim == 4 && m_animationPlayer.IsAnimOver()) {
				switchState(0);
				return;
				
			}
		}
		if (aMessage == 3) {
			unsetFlag(6);
		}
	}

	

	
	public void thanator_handleMessage_THANATOR_ATTACK_JUMP(int aMessage) {
        if (aMessage == 0) {
            m_animationPlayer.SetAnim(17, 1);
			cGame.startSound(1, -1, false, 0);
        }
		if (aMessage == 1) {
			
			
			final int lAnim = m_animationPlayer.GetAnim();
			
			// A player more than 260 away during windup (17) or crouch (19) cancels the attack
			// into JUMP_IN.
			if((lAnim == 17 || lAnim == 19) && entityGetPlayerDist() > 260) {
				switchState(8);
				return;
			}
			
			if(lAnim == 17) {
				if(entityGetPlayerDist() <= 100 && cGame.s_game_player.m_iCurrentState != 36 && cGame.s_game_player.m_iCurrentState != 3) {
					switchState(5);
				}
				if(m_animationPlayer.IsAnimOver()) {
					// -1 tells the paint handler to start the hint once. Paint then stores hint id
					// 41 here.
					m_data[8] = -1;
					m_animationPlayer.SetAnim(19, 1);
				}
			}
			else if (lAnim == 19) {
				
				
				
				if(m_animationPlayer.IsAnimOver()) {
					// Direction 0 leaps at 35 degrees, the other direction at 145 degrees.
					final int lJumpAngle = (m_direction == 0) ? THANATOR_ATTACK_JUMP_ANGLE_RIGHT : THANATOR_ATTACK_JUMP_ANGLE_LEFT;
					entitySetJump(lJumpAngle, THANATOR_JUMP_SPEED);
					
					m_animationPlayer.SetAnim(20, -1);
				}
			}
			else if(lAnim == 20) {
				
				if (testFlag(1)) {
					entityResetSpeed();
					unsetFlag(0);
					m_animationPlayer.SetAnim(22, 1);
					return;
				}
				else if (testFlag(3) || testFlag(2)) {
					unsetFlag(4);
					m_animationPlayer.SetAnim(23, -1);
					
					// Integer division truncates toward zero, so a vx of -10 becomes -2.
					m_vx /= 4;
				
					// A player who is not on flag 1 is thrown with the boss's velocity. A player
					// on flag 1 is stopped instead.
					if (!cGame.s_game_player.testFlag(1)) {
						cGame.s_game_player.m_vx = m_vx;
						cGame.s_game_player.m_vy = m_vy;
						cGame.s_game_player.setFlag(0);
					} else {
						cGame.s_game_player.m_vx = 0;
						cGame.s_game_player.m_vy = 0;
					}
					cGame.s_game_player.switchState(38);
					cGame.s_game_player.addDamage(1);
				}
			}
			else if (lAnim == 23) {
				
				if(testFlag(1)) {
					entityResetSpeed();
					unsetFlag(0);
					cGame.fxSetVibration(150);
					m_animationPlayer.SetAnim(24, 1);
				}
			}
			
			else if(lAnim == 24) {
				
				if (m_animationPlayer.IsAnimOver()) {
					m_animationPlayer.SetAnim(21, -1);
					m_data[5] = 1200;
				}
			} 
			
			else if(lAnim == 21) {

				m_data[5] -= GLLib.s_game_frameDT;
				if (m_data[5] <= 0) {
					setFlag(6);
					
					switchState(9);
				}
			}
			else if(lAnim == 22) {
				if (m_animationPlayer.IsAnimOver()) {
					m_animationPlayer.SetAnim(0, -1);
					m_data[5] = 1200;
				}
			} 
			else if(lAnim == 0) {
				m_data[5] -= GLLib.s_game_frameDT;
				if (m_data[5] <= 0) {
					switchState(0);
				}
			} 
		}
		if (aMessage == 2) {
			// The hint is not started while a state switch is pending.
			if(m_animationPlayer.GetAnim() == 19 && !m_bEnterNextState) {
				
				final int lCamX = GLLibPlayer.Tileset_GetCameraX(3);
				final int lCamY = GLLibPlayer.Tileset_GetCameraY(3);
		
				int lStrX = GLLib.Math_FixedPointToInt(cGame.s_game_player.m_x) - lCamX;
				int lStrY = cGame.s_game_player.m_rY0 - lCamY;
				
				if(m_data[8] == -1) {
					m_data[8] = 41;
					cGame.startHint(41, lStrX, lStrY);
				} else {
					cGame.setHintPos(41, lStrX, lStrY);
				}
			} else if ((m_animationPlayer.GetAnim() == 22 || m_animationPlayer.GetAnim() == 23) && m_data[8] != -1) {
				cGame.stopHint(m_data[8]);
				m_data[8] = -1;
			}
		}
		if (aMessage == 3) {
			if(m_data[8] != -1) {
				cGame.stopHint(m_data[8]);
				m_data[8] = -1;
			}
		}
	}

	/*
	 *  FIELDS
	 */

        

        public void thanator_handleMessage_THANATOR_ATTACK_RUSH(int message)
	{
		if ( message == 0 )
		{
			m_animationPlayer.SetAnim(11, 1);
                        
                        // m_data[8] holds the id of the hint this state started, or -1. Every
                        // start, stop and exit path keeps that pairing.
                        m_data[8] = -1;
                        cGame.fxSetShakeAmplitude(10);
                        cGame.fxSetVibration(250);
		}

		if ( message == 1 )
		{
			int currentAnim = m_animationPlayer.GetAnim();
                       
			// Past 260 px the wind-up or the rush is abandoned for state 8.
			if ( (currentAnim == 11 || currentAnim == 12) && entityGetPlayerDist() > 260 )
			{
				switchState(8);
       
				return;
			}

			if ( currentAnim == 11 )
			{
				if ( entityGetPlayerDist() <= 100 )
				{
					if ( cGame.s_game_player.m_iCurrentState != 36 )
						switchState(5);
				}

				if ( m_animationPlayer.IsAnimOver() )
				{
					m_animationPlayer.SetAnim(12, -1);
					entitySetSpeed(THANATOR_ATTACK_RUSH_SPEED);

					// The rush lasts 1200 ms of accumulated frame time. Player flag 19 stays set
					// for the rush and is cleared on every way out of animation 12.
					m_data[5] = 1200;
                                        
					cGame.s_game_player.setFlag(19);
				}

			}
			else if ( currentAnim == 12 )
			{
                                // A hit needs player flag 1 and one of this entity's edge flags 2
                                // or 3. Those flags are copied to the player as 16 and 17 before
                                // the player is switched to state 36.
                                if ( cGame.s_game_player.testFlag(1) == true && (testFlag(3) || testFlag(2)) )
				{
					entitySetSpeed(0);
					m_animationPlayer.SetAnim(16, 1);
					
                                        if(cGame.s_game_player.testFlag(2) == true)
                                            cGame.s_game_player.setFlag(16);
                                        if(cGame.s_game_player.testFlag(3) == true)
                                            cGame.s_game_player.setFlag(17);
                                        
                                        cGame.s_game_player.switchState(36);
                                        cGame.s_game_player.addDamage(1);
                                       
                                        cGame.s_game_player.unsetFlag(19);
				}


				m_data[5] -= GLLib.s_game_frameDT;
				if ( m_data[5] <= 0 )
				{
					entitySetSpeed(0);
					m_animationPlayer.SetAnim(13, 1);
                                        
                                        cGame.s_game_player.unsetFlag(19);
				}
			}
			else if ( currentAnim == 13 )
			{
				if ( m_animationPlayer.IsAnimOver() )
				{
					switchState(9);
				}
			}
			else if ( currentAnim == 16 )
			{
				if ( m_animationPlayer.IsAnimOver() )
				{
					entitySetSpeed(0);
					m_animationPlayer.SetAnim(0, -1);

					m_data[5] = 1200;
				}

			}
			else if ( currentAnim == 0 )
			{
				m_data[5] -= GLLib.s_game_frameDT;
				if ( m_data[5] <= 0 )
				{
					switchState(9);
				}
			}

                        // s_weapon is zeroed while the player's x is inside this entity's rect.
                        // The exit message restores 4 only if it is still 0.
                        if(GLLib.Math_FixedPointToInt(cGame.s_game_player.m_x) >= m_rX0 && GLLib.Math_FixedPointToInt(cGame.s_game_player.m_x) <= m_rX1)
                        {
                            s_weapon = 0;
                        }
                        
                        // The frame-time divisor is 2 only during the rush animation. It is reset
                        // here and again on exit so the slowdown does not outlive the state.
                        if ( m_animationPlayer.GetAnim() == 12 )
                        {
                                cGame.s_game_frameDT_divisor = 2;
                        } 
                        else
                        {
                                cGame.s_game_frameDT_divisor = 0;
                        }
		}

		// No hints are placed on a frame where a state switch is pending.
		if ( message == 2 && m_animationPlayer.GetAnim() == 12 && m_bEnterNextState == false)
		{
			int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
			int cameraY = GLLibPlayer.Tileset_GetCameraY(3);

			int pX = GLLib.Math_FixedPointToInt(cGame.s_game_player.m_x) - cameraX;
			int pY = cGame.s_game_player.m_rY0 - cameraY;

			if ( entityGetPlayerDist() >= 80 && entityGetPlayerDist() <= 180 && cGame.s_game_player.testFlag(1) == true )
			{
				if ( m_data[8] == -1 )
				{
					m_data[8] = 36;

					cGame.startHint(36, pX, pY);
				}
				else
					cGame.setHintPos(36, pX, pY);
			}
			else
			{
				if ( m_data[8] == 36 )
				{
					cGame.stopHint(36);

					m_data[8] = -1;
				}
			}

			if ( GLLib.Math_FixedPointToInt(cGame.s_game_player.m_x) >= m_rX0 && GLLib.Math_FixedPointToInt(cGame.s_game_player.m_x) <= m_rX1 )
			{
				if ( m_data[8] == -1 )
				{
					m_data[8] = 15;

					cGame.startHint(15, pX, pY);
				}
				else
					cGame.setHintPos(15, pX, pY);
			}
			else
			{
				if ( m_data[8] == 15 )
				{
					cGame.stopHint(15);

					m_data[8] = -1;
				}
			}
		}

		if ( message == 3 )
		{
			if ( m_data[8] != -1 )
			{
				cGame.stopHint(m_data[8]);
				m_data[8] = -1;
			}
                        
                        if ( s_weapon == 0 )
                        {
                            s_weapon = 4;
                        }
                        
                        cGame.s_game_frameDT_divisor = 0;
		}
	}

	public void thanator_handleMessage_THANATOR_JUMP_IN(int message)
	{
		if ( message == 0 )
		{
			entityResetSpeed();

			cGame.s_game_player.m_stunCounter = 0;

			// Coming from state 9, the drop lands on the player's x after a 1000 ms hover.
			// Otherwise it drops beside the player, and 1 ms expires on the first update with a
			// positive frame time. Either way x is clamped to [m_data[0], m_data[1]].
			if ( m_iLastState == 9 )
			{
				m_x = cGame.s_game_player.m_x;
				m_data[5] = 1000;
			}
			else
			{
				prepareThanatorJumpIn();
				m_data[5] = 1;
			}

			if ( m_x < m_data[0] )
				m_x = m_data[0];
			if ( m_x > m_data[1] )
				m_x = m_data[1];

			m_animationPlayer.SetAnim(9, -1);

			unsetFlag(4);

			unsetFlag(0);
		}

		if ( message == 1 )
		{
			int currentAnim = m_animationPlayer.GetAnim();

			if ( currentAnim == 9 )
			{
				// While the hover timer runs, nothing else in this animation is checked. On expiry
				// the timer is pinned to 0 so this branch never runs again, and the 270 degree,
				// zero-speed jump starts the fall.
				if ( m_data[5] > 0 )
				{
					m_data[5] -= GLLib.s_game_frameDT;
					if ( m_data[5] <= 0 )
					{
						m_data[5] = 0;
						entitySetJump(THANATOR_JUMP_ANGLE_IN, THANATOR_JUMP_SPEED_IN);
					}

					return;
				}

				if ( (m_iLastState == 0 && !isPlayerFront()) || (m_iLastState == 9 && isPlayerFront()) )
				{
					entityTurn();
				}

				if ( testFlag(1) == true )
				{
					entityResetSpeed();

					unsetFlag(0);

					m_animationPlayer.SetAnim(10, 1);

					if ( entityCollidePlayer() )
						cGame.fxSetVibration(150);
					else
						setFlag(4);

					cGame.fxSetShakeAmplitude(8);
					cGame.fxSetVibration(150);
				}

				// A player not carrying flag 1 takes the entity's velocity and flag 0, which on
				// this class enables gravity. With flag 1, the player is stopped dead instead.
				// State 38 is excluded so damage is dealt once per pin.
				if ( entityCollidePlayer() && cGame.s_game_player.m_iCurrentState != 38 )
				{
                                    if(cGame.s_game_player.testFlag(1) == false)
                                    {
					cGame.s_game_player.m_vx = m_vx;
					cGame.s_game_player.m_vy = m_vy;

					cGame.s_game_player.setFlag(0);
                                    }
                                    else
                                    {
                                        cGame.s_game_player.m_vx = 0;
                                        cGame.s_game_player.m_vy = 0;
                                    }

                                    cGame.s_game_player.switchState(38);
                                    cGame.s_game_player.addDamage(1);
				}
			}
			else if ( currentAnim == 10 )
			{
				if ( m_animationPlayer.IsAnimOver() )
				{
					// If the player is still pinned in state 38, animation 24 plays and then the
					// entity backs off for 800 ms. Otherwise it returns straight to state 0.
					if ( entityCollidePlayer() && cGame.s_game_player.m_iCurrentState == 38)
					{
						m_animationPlayer.SetAnim(24, 1);
					}
					else
					{
						switchState(0);
						setFlag(4);
					}
				}
			}
			else if ( currentAnim == 24 )
			{
				if ( m_animationPlayer.IsAnimOver() )
				{
					prepareThanatorReset();
					entitySetSpeed(THANATOR_RESET_MOVE_SPEED);
					m_animationPlayer.SetAnim(12, -1);
					m_data[5] = 800;
				}
			}
			else if ( currentAnim == 12 )
			{
				m_data[5] -= GLLib.s_game_frameDT;
				if ( m_data[5] <= 0 )
				{
					entitySetSpeed(0);
					switchState(0);
					setFlag(4);
					if (cGame.s_game_player.testFlag(21))
						cGame.s_game_player.unsetFlag(21);
				}
			}
		}

		if ( message == 2 )
		{
			// shadow on the ground, growing as the entity comes down
			int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
			int cameraY = GLLibPlayer.Tileset_GetCameraY(3);

			int centreX = GLLib.Math_FixedPointToInt(m_x) - cameraX;
			int centreY = GLLib.Math_FixedPointToInt(m_data[4]) - cameraY;

			int w = m_sprite.GetFrameWidth(0);
			int h = m_sprite.GetFrameHeight(0) / 3;

			// v is the percentage of a screen height between m_data[4] and m_y, counting down as
			// the entity falls. With a 320 px screen, 160 px apart gives v = 50. A frame 90 wide
			// then draws 30 + 60*50/100 = 60 wide. v is 100 at contact and negative when more than
			// a screen height away.
			int v = 100 * (GLLib.GetScreenHeight() - (GLLib.Math_FixedPointToInt(m_data[4]) - GLLib.Math_FixedPointToInt(m_y))) / GLLib.GetScreenHeight();

			int hw = w / 3;
			int hh = h / 3;
			w = hw + (((w - hw)*v) / 100);
			h = hh + (((h - hh)*v) / 100);

			GLLib.SetColor(0x101010);
			GLLib.FillArc(centreX - w / 2, centreY - h / 2, w, h, 0, 360);
		}

		if ( message == 3 )
		{
			setFlag(4);
		}
	}

	boolean canThanatorJumpIn()
	{
		boolean left = isEntityOnLeft(cGame.s_game_player);
		int x;
		if ( left )
		{
			x = cGame.s_game_player.m_x - GLLib.Math_IntToFixedPoint(260);
		}
		else
		{
			x = cGame.s_game_player.m_x + GLLib.Math_IntToFixedPoint(260);
		}

		// Uses the same 260 px offset as prepareThanatorJumpIn, so both must change together, or a
		// permitted jump could land outside the range.
		if ( x >= m_data[0] && x <= m_data[1] )
			return true;

		return false;
	}

	void prepareThanatorJumpIn()
	{
		boolean left = isEntityOnLeft(cGame.s_game_player);
		if ( left )
		{
			m_x = cGame.s_game_player.m_x - GLLib.Math_IntToFixedPoint(260);
		}
		else
		{
			m_x = cGame.s_game_player.m_x + GLLib.Math_IntToFixedPoint(260);
		}

		m_y -= GLLib.Math_IntToFixedPoint(GLLib.GetScreenHeight());
		// Previous position is reset to the new spot so the teleport does not count as a frame of
		// movement.
		m_prevX = m_x;
		m_prevY = m_y;

		entityTurn();
	}

	void prepareThanatorReset()
	{
		boolean direction = m_direction == 1 ? true : false;
		// Probes 150 px behind the facing direction, and turns only when that point falls outside
		// [m_data[0], m_data[1]].
		int resetX = m_x + GLLib.Math_IntToFixedPoint(150) * (direction == true ? -1 : 1);

		if ( resetX >= m_data[0] && resetX <= m_data[1] )
		{
		}
		else
			entityTurn();
	}

	public void thanator_handleMessage_THANATOR_JUMP_OUT(int message)
	{
		if ( message == 0 )
		{
			entityResetSpeed();
			// Target height is a screen height above the start minus 40 px. Once m_y reaches it,
			// the entity is snapped there, stopped, and handed to state 8.
			m_data[2] = m_y - GLLib.Math_IntToFixedPoint(GLLib.GetScreenHeight()) + GLLib.Math_IntToFixedPoint(40);
			m_animationPlayer.SetAnim(7, 1);
		}

		if ( message == 1 )
		{
			int currentAnim = m_animationPlayer.GetAnim();

			if ( currentAnim == 7 )
			{
				// Flag 6 is set at launch and by the grab's exit. While it is set, the close-range
				// switch to state 5 is suppressed.
				if ( testFlag(6) == false )
				{
					if ( entityGetPlayerDist() <= 100 && cGame.s_game_player.m_iCurrentState != 36 && cGame.s_game_player.m_iCurrentState != 3)
						switchState(5);
				}

				if ( m_animationPlayer.IsAnimOver() )
				{
					m_animationPlayer.SetAnim(8, -1);
					entitySetJump(THANATOR_JUMP_ANGLE_OUT, THANATOR_JUMP_SPEED_OUT);

					unsetFlag(0);

					setFlag(6);
                                        
                                        cGame.s_game_player.unsetFlag(21);
				}
			}
			else
			{
				if ( m_y <= m_data[2] )
				{
					m_y = m_data[2];

					m_vx = 0;
					m_vy = 0;

					setFlag(0);
					setFlag(4);

					unsetFlag(6);

					switchState(8);
				}
			}
		}
	}

	public void thanator_handleMessage_THANATOR_GRABBED(int message)
	{
		if ( message == 0)
		{
			entityResetSpeed();

                        cGame.s_game_player.unsetFlag(19);
                        
			m_animationPlayer.SetAnim(13, 1);

			m_data[7] = 1;
			m_data[8] = -1;

			unsetFlag(4);
		}

		if (message == 1)
		{
			int currentAnim = m_animationPlayer.GetAnim();
	 
			if (currentAnim == 13)
			{
				if (m_animationPlayer.IsAnimOver())
				{
					m_animationPlayer.SetAnim(14, -1);
				}
			}
			else if (currentAnim == 14)
			{
				// Animation 14 loops until flag 8 is raised elsewhere. The flag is consumed here
				// so one raise releases one grab.
				if (testFlag(8))
				{
					unsetFlag(8);
					m_animationPlayer.SetAnim(15, 1);
				}
			}
			else if (currentAnim == 15)
			{
				if (m_animationPlayer.IsAnimOver())
				{
					setFlag(6);
					switchState(9);
				}
			}
		}
		if (message == 2)
		{
			// The grab hint follows the player only while the player is in state 40.
			if (!m_bEnterNextState && cGame.s_game_player.m_iCurrentState == 40)
			{
				int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
				int cameraY = GLLibPlayer.Tileset_GetCameraY(3);

				int pX = GLLib.Math_FixedPointToInt(cGame.s_game_player.m_x) - cameraX;
				int pY = cGame.s_game_player.m_rY0 - cameraY;
	 
				if (m_data[8] == -1)
				{
					m_data[8] = 16;
					cGame.startHint(16, pX, pY);
				}
				else
					cGame.setHintPos(16, pX, pY);
			}
		}
		if (message == 3)
		{
			// Stops hint 16 unconditionally, even when message 2 never started it.
			cGame.stopHint(16);
			m_data[8] = -1;
			m_data[7] = 1;

			setFlag(4);
		}
	}
    
    public static boolean  FinalbossATLevel2 = false;
    
    public static byte Finalboss_Pos_Flags;
    
    public static boolean boss_deaded_release_camera = false;

    void finalbossDataSetup( byte[] bytes, int index )
    {
            m_x = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(bytes, index + 3));
            m_y = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(bytes, index + 5));
            m_vx = 0;
            m_vy = 0;

            m_prevX = m_x;
            m_prevY = m_y;

            m_sprite = cGame.s_test2_sprites[39];


            // m_data is allocated here, after finalbossSetup has already called switchState.
            m_data = new int[10];
            m_data[4] = 0;

            // Map values are read as shorts, with position at +3 and +5 and bounds at +7 and +9,
            // then converted to fixed point.
            m_data[0] = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(bytes, index + 7));

            m_data[1] = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(bytes, index + 9));

            m_data[2] = m_x;

            m_data[3] = m_y;
            
            // m_data[6] and m_data[8] are sums of the start position and the read bounds, all in
            // fixed point.
            m_data[6] = m_data[3] + m_data[1];
            
            m_data[7] = m_data[3];
            
            m_data[9] = m_data[2];
            
            
            m_data[8] = m_data[2] + m_data[0];
            
            
            m_direction = 0;
            m_flags = 0;
            m_animationPlayer = new GLLibPlayer(m_sprite, GLLibPlayer.Tileset_GetCameraX(3), GLLibPlayer.Tileset_GetCameraX(3));
            m_hp = 180;
            m_hpMax = 180;
            m_layer = 3;
         
            setFlag(1);
            setFlag(4);
            setFlag(5);
            
            Finalboss_Pos_Flags = 0;
            
            Finalboss_Pos_Flags |= 2;
            
            Finalboss_Pos_Flags |= 8;
            
            boss_deaded_release_camera = false;
    }
    
    
    int finalbossSetup( byte[] bytes, int index )
    {
            initStateMachine(this);

            switchState(7);

            finalbossDataSetup(bytes, index);

            return 11;
    }
    
    
    void finalboss_SendMessage(int message)
    {
            int state = m_iCurrentState;
            // Paint arrives while a switch is pending but before the new state's enter message has
            // run, so it is routed to the state that was last running.
            if(m_bEnterNextState == true && message == 2)
            {
                state = m_iLastState;
            }
	
            switch( state )
            {
            case 0:
                    finalboss_handleMessage_ENTITY_IDLE( message );
                    break;
            case 1:
                    finalboss_handleMessage_ENTITY_CINEMATIC( message );
                    break;
            case 2:
                    finalboss_handleMessage_ENTITY_HURT( message );
                    break;
            case 3:
                    finalboss_handleMessage_ENTITY_STUN( message );
                    break;
            case 4:
                    finalboss_handleMessage_ENTITY_DIE( message );
                    break;
	 
            case 5:
                    finalboss_handleMessage_FINALBOSS_ATTACK_CLOSE( message );
                    break;
            case 6:
                    finalboss_handleMessage_FINALBOSS_ATTACK_RUSH( message );
                    break;
            case 7:
                    finalboss_handleMessage_FINALBOSS_JUMP_IN( message );
                    break;
            case 9:
                    finalboss_handleMessage_FINALBOSS_JUMP_OUT( message );
                    break;
	 
            case 10:
                    finalboss_handleMessage_FINALBOSS_ATTACK_SHOT( message );
                    break;
            }
    }
    
    void finalbossUpdate()
    {
        m_prevX = m_x;
        m_prevY = m_y;

        // Forces facing from Finalboss_Pos_Flags: bit 4 wants direction 0 and bit 8 wants
        // direction 1. Setup sets bits 2 and 8, so the boss starts out turned to direction 1.
        if(((Finalboss_Pos_Flags & 4)!= 0) && m_direction != 0 || ((Finalboss_Pos_Flags & 8) != 0) && m_direction != 1) 
        {
            entityTurn();
        }
        
        if(cGame.s_isCinematicRunning)
        {

             updateCommon();


             enterNextState(this);

             finalboss_SendMessage(1);

             finalboss_goToNextState();

             return;
         }
	

         // Enter comes before the update message, so a state requested last frame gets message 0
         // before message 1. The cinematic branch above runs updateCommon first and skips
         // movement, gravity and rect updates.
         enterNextState(this);

         updateCommon();


         finalboss_SendMessage(1);

         updateEntityPosition();

         finalboss_updateGravity();


         finalboss_goToNextState();

         updateFrameRect(this);

         cGame.lvlUpdateEntityPosition(this);


         if (testFlag(1) == true)
         {
             cGame.lvlHandleSpecialTilesCollidedByEntity(this);
         }
    }
    
    void finalboss_updateGravity()
    {
            // Gravity applies only while flag 0 is set.
            if(testFlag(0) == false) 
                    return;
           
            updateEntityGravity(JUMP_GRAVITY);
    }
    
    
    void finalboss_goToNextState() {
        // The exit message 3 goes to the old state before goToNextState changes m_iCurrentState,
        // so each handler cleans up its own hints and flags.
        if (m_bExitCurrentState) {
            finalboss_SendMessage(3);
            goToNextState(this);
        }
    }
    
    void updateFinalbossRect()
    {
        int transform = 0;

        if ( m_animationPlayer.GetTransform() == 2 )
                transform = 1;

        // Writes the shared static s_rect, so read it before any other entity calls this. Player
        // transform 2 is passed as 1.
        m_sprite.GetFrameRect( s_rect, 70, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), transform);
    }
    
    void finalbossPaint()
    {
         finalboss_SendMessage(2);

         m_animationPlayer.SetPos(GLLib.Math_FixedPointToInt(m_x)-GLLibPlayer.Tileset_GetCameraX(3),GLLib.Math_FixedPointToInt(m_y)-GLLibPlayer.Tileset_GetCameraY(3));

         paintCommon();

         m_sprite.SetCurrentPalette(0);

         GLLib.SetClip(0, 0, GLLib.GetScreenWidth(), GLLib.GetScreenHeight());

         int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
         int cameraY = GLLibPlayer.Tileset_GetCameraY(3);


         // Collision rect fields are world pixels, as compared against the player's x, so only the
         // camera is subtracted.
         int rX0 = m_rX0 - cameraX;
         int rY0 = m_rY0 - cameraY;

         int rX1 = m_rX1 - cameraX;
         int rY1 = m_rY1 - cameraY;

         GLLib.SetClip(0, 0, GLLib.GetScreenWidth(), GLLib.GetScreenHeight());

         // Debug outline: red with flag 4, green without, plus white edge lines for flags 2 and 3.
         if(testFlag(4))
             GLLib.SetColor(0xff0000);
         else
             GLLib.SetColor(0x00ff00);
         
         GLLib.DrawRect(rX0, rY0, rX1 - rX0, rY1 - rY0);

         if(testFlag(2))
         {
             GLLib.SetColor(0xffffff);

             GLLib.DrawLine(rX0, rY0, rX0, rY1);
         }

         if(testFlag(3))
         {
             GLLib.SetColor(0xffffff);

             GLLib.DrawLine(rX1, rY0, rX1, rY1);
         }
         
         combatDamageZoneDebug();
    }


    static final String[] s_dbgFinalbossState = 
	{
		"IDLE", "CINEMATIC", "HURT", "STUN", "DIE", "ATTACK_CLOSE", "ATTACK_RUSH", "ATTACK_JUMP", "JUMP_IN", "JUMP_OUT", "GRABBED"
	};
    
    
    static final int FINALBOSS_RUSH_SPEED = GLLib.Math_IntToFixedPoint(100);
    public void finalboss_handleMessage_ENTITY_IDLE(int message)
    {
        if(message == 0 )
        {
            if ( testFlag(1))
            {
                entityResetSpeed();
            }

            m_animationPlayer.SetAnim(0, -1);

            // m_data[4] is reused here as the idle countdown, 1000 ms.
            m_data[4] = 1000;

            
            unsetFlag(8);
        }

        if (message == 1)
        {
            m_data[4] -= GLLib.s_game_frameDT;

            if(m_data[4] <= 0)
            {
                // Rush is chosen only when the player is within 100 px vertically and
                // FinalbossATLevel2 is false. Otherwise the shot is chosen.
                if(FinalbossPlayerOnTheSameLevel() && !FinalbossATLevel2 )
                { 
                   switchState(6);
                }
                else
                {
                    switchState(10);
                }
            }

        }
    }

   boolean FinalbossPlayerOnTheSameLevel()
   {
       // Strictly under 100 px, compared in whole pixels.
       if(GLLib.Math_Abs(GLLib.Math_FixedPointToInt(m_y) - GLLib.Math_FixedPointToInt(cGame.s_game_player.m_y)) < 100)
       {
           return true;
       }
       return false;
   }
    
    public void finalboss_handleMessage_ENTITY_CINEMATIC( int message )
    {
        if(message == 0 )
        {
            enterCinematic(this);
        }

        if (message == 1)
        {
            updateCinematic(this);
        }

        if (message == 3)
        {
            exitCinematic(this);
        }
    }
    
    
    public static final int FINALBOSS_HURT_BACK_SPEED= GLLib.Math_IntToFixedPoint(500);
    public void finalboss_handleMessage_ENTITY_HURT( int message )
    {
        if(message == 0 )
        {
            m_animationPlayer.SetAnim(17, 1);

            entityResetSpeed(); 
        }

        if( message == 1 )
        {
            if ( m_animationPlayer.IsAnimOver() )
            {
            	// Without a continuing combo the hurt animation leads to state 9, otherwise back
            	// to idle.
            	if (!s_comboContinue)
                    switchState(9);
            	else
                    switchState(0);
            }
        }
    }

	public void finalboss_handleMessage_ENTITY_STUN(int message) {
		if (message == 0) {
			m_animationPlayer.SetAnim(25, 1);
			entityResetSpeed();

			enterStun(this, 500);

		}

		if (message == 1) {
			if ((m_animationPlayer.GetAnim() == 25) && m_animationPlayer.IsAnimOver()) {
				m_animationPlayer.SetAnim(26, -1);
			}
		
			updateStun(this);
		}

		if (message == 2) {
			paintStun(this);
		}

		if (message == 3) {
			
			// Stun returns to state 9 only when it interrupted state 10; otherwise the caller's
			// chosen next state stands.
			if(m_iLastState == 10) 
			{
				switchState(9);
			}
		}
	}

	public void finalboss_handleMessage_ENTITY_DIE(int message) {
		if (message == 0) {
			m_animationPlayer.SetAnim(18, 1);
			entityResetSpeed();
			cGame.s_game_player.unsetFlag(20);
			s_targetEntity = null;
			enterDie(this);
		}
		if (message == 1) {
			updateDie(this);
			// This runs on every update after the death anim ends, not just once.
			if (m_animationPlayer.IsAnimOver()) {
				cGame.stopAllSound();
				boss_deaded_release_camera = true;
				cGame.StartCinematic(cGame.GetCinematicIndex(25));
			}

		}

		if (message == 2) {
			paintDie(this);
		}

		if (message == 3) {

			exitDie(this);

		}
	}

	public void finalboss_handleMessage_FINALBOSS_ATTACK_CLOSE(int message) {
		if (message == 0) {
			entityResetSpeed();

			m_animationPlayer.SetAnim(3, 1);

			m_vx /= 4;

			// With player flag 1 set, the player is stopped. Otherwise the player takes the boss
			// velocity and gets flag 0.
			if (cGame.s_game_player.testFlag(1)) {
				cGame.s_game_player.m_vx = 0;
				cGame.s_game_player.m_vy = 0;
			} else {
				cGame.s_game_player.m_vx = m_vx;
				cGame.s_game_player.m_vy = m_vy;
				cGame.s_game_player.setFlag(0);
			}

			if (b_IsHurtPlayer) {
				if (cGame.s_game_player.testFlag(1)) {
					cGame.s_game_player.switchState(38);
				}
				else
				{
					cGame.s_game_player.switchState(2);
				}
			}

			unsetFlag(8);
		}

		if (message == 1) {
			if (m_animationPlayer.IsAnimOver()) {
				if (b_IsHurtPlayer) {
					// Damage is applied only when the close attack's anim finishes, and only if
					// the rush or shot set b_IsHurtPlayer. Exit clears it.
					cGame.s_game_player.addDamage(1);
				}
				switchState(9);
			}
		}

		if (message == 3) {
			b_IsHurtPlayer = false;
		}
	}

	public static boolean b_IsHurtPlayer = false;

	public void finalboss_handleMessage_FINALBOSS_ATTACK_RUSH(int message) {

		if (message == 0) {

			entityResetSpeed();

			m_animationPlayer.SetAnim(1, 1);

			unsetFlag(8);

			b_IsHurtPlayer = false;
		}
		if (message == 1) {

			if (m_animationPlayer.IsAnimOver() && (m_animationPlayer.GetAnim() == 1)) {
				m_animationPlayer.SetAnim(2, -1);

				entitySetSpeed(FINALBOSS_RUSH_SPEED);

				setFlag(6);
				// The rush lasts at most 3000 ms of frame time. If flag 8 is set first, the player
				// is marked as hurt.
				m_data[4] = 3000;
			}

			if (m_animationPlayer.GetAnim() == 2) 
			{

				if (testFlag(8)) {
					switchState(5);

					unsetFlag(8);

					b_IsHurtPlayer = true;
				}

				m_data[4] -= GLLib.s_game_frameDT;

				if (m_data[4] <= 0) {
					switchState(5);

					unsetFlag(8);

					b_IsHurtPlayer = false;
				}
			}

		}
	}

	public static boolean Is_needIgnorePhyCollsion = false;

	public void finalboss_handleMessage_FINALBOSS_JUMP_IN(int message) {
		if (message == 0) {
			int seed;
			m_data[4] = 2000;

			seed = GLLib.Math_Rand(0, 4);
			genFinalbossJumpInPos(seed);

			// If the chosen corner is within 100 pixels of the player, move to the next corner,
			// wrapping 3 to 0. Squared distances are compared, so no square root is needed. For
			// example, dx = 60 and dy = 80 give 3600 + 6400 = 10000, which is not above 100 * 100,
			// so the boss moves. The second corner is not checked again.
			int x = GLLib.Math_FixedPointToInt(cGame.s_game_player.m_x) - GLLib.Math_FixedPointToInt(m_x);
			int y = GLLib.Math_FixedPointToInt(cGame.s_game_player.m_y) - GLLib.Math_FixedPointToInt(m_y);
			int d = x * x + y * y;
			if (d <= 100 * 100) {
				seed++;
				if (seed > 3) {
					seed = 0;
				}
				genFinalbossJumpInPos(seed);
			}

			m_animationPlayer.SetAnim(19, -1);
			Is_needIgnorePhyCollsion = true;
			// The previous position is set to the new spot, so the jump carries no displacement
			// from the old spot.
			m_prevX = m_x;
			m_prevY = m_y;
		}

		if (message == 1) {
			// Anim 19 loops for the 2000 ms in m_data[4], then the landing anim 16 plays once
			// before returning to state 0.
			if (m_animationPlayer.GetAnim() == 19) {
				m_data[4] -= GLLib.s_game_frameDT;
				if (m_data[4] <= 0) {
					cGame.s_game_player.unsetFlag(21);
					m_animationPlayer.SetAnim(16, 1);
				}
			} else if (m_animationPlayer.IsAnimOver()) {
				switchState(0);

			}
		}

		if (message == 3) {
			Is_needIgnorePhyCollsion = false;

			unsetFlag(6);
		}
	}

	public void genFinalbossJumpInPos(int seed) {
		
		// Bits 0 and 1 select row m_data[6] or m_data[7]; bits 2 and 3 select column m_data[8] or
		// m_data[9]. Only the m_data[6] row counts as level 2. A seed outside 0..3 leaves both the
		// position and the flags unchanged.
		switch(seed) {
			
			case 0:
				
				Finalboss_Pos_Flags = 1 << 0 | 1 << 2;
				
				m_x = m_data[8];
				m_y = m_data[6];
				FinalbossATLevel2 =true;
				
				break;
				
			case 1:
				
				Finalboss_Pos_Flags = 1 << 0 | 1 << 3;
				m_x = m_data[9];
				m_y = m_data[6];
				FinalbossATLevel2 =true;
				break;
				
			case 2:
				
				Finalboss_Pos_Flags = 1 << 1 | 1 << 3;
				m_x = m_data[9];
				m_y = m_data[7];
				FinalbossATLevel2 =false;
				break;
				
			case 3:
				
				Finalboss_Pos_Flags = 1 << 1 | 1 << 2;
				m_x = m_data[8];
				m_y = m_data[7];
				FinalbossATLevel2 =false;
				
				break;
				
		}
		
	}

	public void finalboss_handleMessage_FINALBOSS_JUMP_OUT(int message) {

		if (message == 0) {
			m_animationPlayer.SetAnim(15, 1);

			setFlag(6);
		}
		if (message == 1) {
			if (m_animationPlayer.IsAnimOver()) {
				switchState(7);
			}
		}
	}

	public static int m_finalboss_current_shot_type = 0;
	public static boolean b_isFinalBoss_shotting = false;

	public void finalboss_handleMessage_FINALBOSS_ATTACK_SHOT(int message) {

		if (message == 0) {
			entityResetSpeed();

			m_animationPlayer.SetAnim(4, 1);

			m_finalboss_current_shot_type = 0;

			unsetFlag(8);

			s_finalboss_player_is_burning = false;
			// No beam line is tested until this shot draws its own.
			s_finalboss_bullet_x0 = -1;
			s_finalboss_bullet_y0 = -1;
			s_finalboss_bullet_x1 = -1;
			s_finalboss_bullet_y1 = -1;

			b_isFinalBoss_shotting = true;
		}

		if (message == 1) {

			if (testFlag(8)) {

				switchState(5);

				unsetFlag(8);

				b_IsHurtPlayer = true;

				return;

			}

			if (m_animationPlayer.GetAnim() == 4) {
				if (m_animationPlayer.IsAnimOver()) {
					m_animationPlayer.SetAnim(5, 1);

					m_data[4] = 500;
				}

				return;
			}

			if ((m_animationPlayer.GetAnim() >= 5) && (m_animationPlayer.GetAnim() <= 9)) {
				
				if (m_animationPlayer.IsAnimOver()) {
					m_data[4] -= GLLib.s_game_frameDT;

					if (m_data[4] <= 0) {

						
						if( m_animationPlayer.GetAnim() == 5 ) {
							m_animationPlayer.SetAnim(10, 1);
						}
						else 
						{					
							// The first shot always uses anim 10. Later shots add the shot type,
							// plus 2 when not on level 2. On level 2 the sequence is 5, 10, 6, 11,
							// 7, 12. Otherwise it is 5, 10, 8, 13, 9, 14.
							m_animationPlayer.SetAnim(10 + m_finalboss_current_shot_type + (FinalbossATLevel2 ? 0:2) , 1);
						}

						// Clearing the endpoints to -1 stops collision tests until
						// DrawFinalbossBullet sets a new line. Clearing the burning flag lets the
						// next shot hurt again.
						s_finalboss_bullet_x0 = -1;
						s_finalboss_bullet_y0 = -1;
						s_finalboss_bullet_x1 = -1;
						s_finalboss_bullet_y1 = -1;
						
						s_finalboss_player_is_burning = false;
					}
				}
			}
			
			if ((m_animationPlayer.GetAnim() >= 10) && (m_animationPlayer.GetAnim() <= 14)) {
				if (m_animationPlayer.IsAnimOver()) {

					// Anims 12 and 14 are the last shot of each sequence above, so the attack ends
					// after three shots.
					if((m_animationPlayer.GetAnim() == 14) || (m_animationPlayer.GetAnim() == 12)) {
						
						switchState(9); 
						
						
						return;
					}

					m_finalboss_current_shot_type++;

					m_data[4] = 500;
					m_animationPlayer.SetAnim(5 + m_finalboss_current_shot_type + (FinalbossATLevel2 ? 0:2), 1);
				}
			}
			
			if (s_finalboss_bullet_x0 != -1) {
				TestFinalbossBulletCollsionWithMC();
			}
		}

		if (message == 2) {
			DrawFinalbossBullet();
		}

		if (message == 3) {
			unsetFlag(6);

			b_isFinalBoss_shotting = false;
		}
	}

	public void TestFinalbossBulletCollsionWithMC() {
		// The burning flag limits damage to once per shot line.
		if (!s_finalboss_player_is_burning) {
			if (cGame.comIsRectCollidingLine(cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY0,
					cGame.s_game_player.m_rX1, cGame.s_game_player.m_rY1, s_finalboss_bullet_x0, s_finalboss_bullet_y0,
					s_finalboss_bullet_x1, s_finalboss_bullet_y1)) {

				cGame.s_game_player.addDamage(1);
				cGame.s_game_player.switchState(2);
				s_finalboss_player_is_burning = true;

			}
		}

	}

	public static final int[] FinalbossBulletColor = { 0xffffff, 0x7FF9F1, 0x1ADBCF };
	public static final int[] FinalbossBulletLineShowTime = { 500, 125, 62 };

	public static int s_finalboss_bullet_x0 = -1;
	public static int s_finalboss_bullet_y0 = -1;
	public static int s_finalboss_bullet_x1 = -1;
	public static int s_finalboss_bullet_y1 = -1;

	public static boolean s_finalboss_player_is_burning = false;

	public void DrawFinalbossBullet() {
		if ((m_animationPlayer.GetAnim() >= 5) && (m_animationPlayer.GetAnim() <= 9)) {
			if (m_animationPlayer.IsAnimOver()) {
				if (m_data[4] < 0) {
					return;
				}

				int[] mark = m_sprite.GetFrameMarkers(m_animationPlayer.GetAnimFrame());

				if (mark != null) {

					if (m_direction == 1) {
						mark[0] = -mark[0];
					}

					int x0 = GLLib.Math_FixedPointToInt(m_x) + mark[0] - GLLibPlayer.Tileset_GetCameraX(3);
					int y0 = GLLib.Math_FixedPointToInt(m_y) + mark[1] - GLLibPlayer.Tileset_GetCameraY(3);
					int x1, y1;

					// 寻找目标，确定Line的终点坐标
					if ((Finalboss_Pos_Flags & (1 << 2)) != 0) {
						if ((m_finalboss_current_shot_type == 0) || (m_finalboss_current_shot_type == 1)) {
							x1 = GLLib.Math_FixedPointToInt(m_data[9]) - GLLibPlayer.Tileset_GetCameraX(3);
						} else {
							x1 = x0;
						}
					} else {
						if ((m_finalboss_current_shot_type == 0) || (m_finalboss_current_shot_type == 1)) {
							x1 = GLLib.Math_FixedPointToInt(m_data[8]) - GLLibPlayer.Tileset_GetCameraX(3);
						} else {
							x1 = x0;
						}
					}

					// Bit 0 means the boss is on row m_data[6], so the beam ends at m_data[7].
					// Types 1 and 2 change y; type 0 keeps y. Type 1 is therefore the diagonal to
					// the opposite corner.
					if ((Finalboss_Pos_Flags & (1 << 0)) != 0) {
						if ((m_finalboss_current_shot_type == 2) || (m_finalboss_current_shot_type == 1)) {
							y1 = GLLib.Math_FixedPointToInt(m_data[7]) - GLLibPlayer.Tileset_GetCameraY(3);
						} else {
							y1 = y0;
						}
					} else {
						if ((m_finalboss_current_shot_type == 2) || (m_finalboss_current_shot_type == 1)) {
							y1 = GLLib.Math_FixedPointToInt(m_data[6]) - GLLibPlayer.Tileset_GetCameraY(3);
						} else {
							y1 = y0;
						}
					}

					// 复原坐标
					s_finalboss_bullet_x0 = x0 + GLLibPlayer.Tileset_GetCameraX(3);
					s_finalboss_bullet_y0 = y0 + GLLibPlayer.Tileset_GetCameraY(3);
					s_finalboss_bullet_x1 = x1 + GLLibPlayer.Tileset_GetCameraX(3);
					s_finalboss_bullet_y1 = y1 + GLLibPlayer.Tileset_GetCameraY(3);

					// Each pass draws lines offset by ±i in the matching colour, which widens the
					// beam outward from index 0.
					for (int i = 0; i < FinalbossBulletLineShowTime.length; i++) {
						final int t_t = 250;

						if ((m_data[4] >= t_t - FinalbossBulletLineShowTime[i])
								|| (m_data[4] <= t_t + FinalbossBulletLineShowTime[i])) {

							if (m_finalboss_current_shot_type == 0) {
								
								GLLib.SetColor(FinalbossBulletColor[i]);
								GLLib.DrawLine(x0, y0 + i, x1, y1 + i);
								GLLib.DrawLine(x0, y0 - i, x1, y1 - i);
								
							} else if (m_finalboss_current_shot_type == 2) {
								
								GLLib.SetColor(FinalbossBulletColor[i]);
								GLLib.DrawLine(x0 + i, y0, x1 + i, y1);
								GLLib.DrawLine(x0 - i, y0, x1 - i, y1);
								
							} else if (m_finalboss_current_shot_type == 1) {
								
								// These two corner pairs give diagonals with the same slope sign,
								// so the offsets are mirrored between the branches.
								if ((((Finalboss_Pos_Flags & (1 << 2)) != 0) && ((Finalboss_Pos_Flags & (1 << 0)) != 0))
									|| (((Finalboss_Pos_Flags & (1 << 3)) != 0) && ((Finalboss_Pos_Flags & (1 << 1)) != 0)))  {
									GLLib.SetColor(FinalbossBulletColor[i]);
									GLLib.DrawLine(x0 + i, y0 - i, x1 + i, y1 - i);
									GLLib.DrawLine(x0 + i - 1, y0 - i, x1 + i - 1, y1 - i);
									GLLib.DrawLine(x0 - i, y0 + i, x1 - i, y1 + i);
									GLLib.DrawLine(x0 - i + 1, y0 + i, x1 - i + 1, y1 + i);
								} else {
									GLLib.SetColor(FinalbossBulletColor[i]);
									GLLib.DrawLine(x0 + i, y0 + i, x1 + i, y1 + i);
									GLLib.DrawLine(x0 + i - 1, y0 + i, x1 + i - 1, y1 + i);
									GLLib.DrawLine(x0 - i, y0 - i, x1 - i, y1 - i);
									GLLib.DrawLine(x0 - i + 1, y0 - i, x1 - i + 1, y1 - i);
								}
								
							}

						}
					}
				}
			}
		}
	}

	int ampDoorSetup(byte[] param, int offset) {
		initStateMachine(this);

		switchState(0);

		// Level data holds pixel shorts at offset+3 (x) and offset+5 (y), converted here to fixed
		// point.
		m_x = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(param, offset + 3));
		m_y = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(param, offset + 5));

		m_vx = 0;
		m_vy = 0;

		m_prevX = m_x;
		m_prevY = m_y;

		m_sprite = cGame.s_test2_sprites[38];
		m_direction = 0;
		m_flags = 0;
		m_animationPlayer = new GLLibPlayer(m_sprite, GLLibPlayer.Tileset_GetCameraX(3),
				GLLibPlayer.Tileset_GetCameraX(3));
		m_animationPlayer.SetAnim(2, -1);

		m_layer = 3;

		setFlag(1);
		setFlag(4);
		setFlag(5);

		entitySetTransform();
		return 7;
	}
	
	void ampDoorPaint() {
		m_animationPlayer.SetPos(GLLib.Math_FixedPointToInt(m_x) - GLLibPlayer.Tileset_GetCameraX(3),
				GLLib.Math_FixedPointToInt(m_y) - GLLibPlayer.Tileset_GetCameraY(3));
		paintCommon();
	}

	int soldierSetup(byte[] param, int offset) {
		initStateMachine(this);

		switchState(0);

		m_x = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(param, offset + 3));
		m_y = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(param, offset + 5));

		m_vx = 0;
		m_vy = 0;

		m_prevX = m_x;
		m_prevY = m_y;

		m_sprite = cGame.s_test2_sprites[25];

		int[] frameRect = new int[4];

		m_sprite.GetAFrameRect(frameRect, 0, 0, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), 0);

		// A negative patrol range at offset+7 means the patrol runs left from the spawn and the
		// soldier faces direction 1. For example, x = 200 with range -80 gives start 120 and end
		// 200.
		int soldierDir = (int)GLLib.Mem_GetShort(param, offset + 7) < 0 ? -1 : 1;

		// Swap start & end if the range is negative (start = right, end = left)
		int rangeStartX = GLLib.Math_FixedPointToInt(m_x);
		int rangeEndX = GLLib.Math_FixedPointToInt(m_x) + (int)GLLib.Mem_GetShort(param, offset + 7);
		int rangeTemp;
	
		
		if (rangeEndX < rangeStartX) {
			rangeTemp = rangeEndX;
			rangeEndX = rangeStartX;
			rangeStartX = rangeTemp;
		}

		// Setup data
		m_data = new int[12];

		m_data[0] = rangeStartX;
		m_data[1] = frameRect[1];
		m_data[2] = rangeEndX;
		m_data[3] = frameRect[3];
		// This is a signed byte read straight from the level data.
		m_data[4] = param[offset + 9];

		m_weaponReactionOffset = 5;

		m_direction = soldierDir > 0 ? 0 : 1;

		m_flags = 0;

		m_animationPlayer = new GLLibPlayer(m_sprite, GLLibPlayer.Tileset_GetCameraX(3),
				GLLibPlayer.Tileset_GetCameraX(3));

		// Setup HP
		m_hp = 39 * cGame.DIFF_SCALE_ARRAY[cGame.s_Difficulty];
		m_hpMax = 39 * cGame.DIFF_SCALE_ARRAY[cGame.s_Difficulty];

		m_layer = 3;

		setFlag(1);
		setFlag(4);
		setFlag(5);

		entitySetTransform();

		return 10;
	}

    //for soldiers
    static boolean s_isRunToHero = false;

	static final int SOLDIER_NORMAL_SPEED = GLLib.Math_IntToFixedPoint(45);
	static final int SOLDIER_RUN_SPEED = GLLib.Math_IntToFixedPoint(90);
	static final int SOLDIER_FALL_SPEED = GLLib.Math_IntToFixedPoint(310);

	static final int SOLDIER_BULLET_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(180);
	static final int SOLDIER_BULLET_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(0);
	static final int SOLDIER_GRENADE_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(180);
	static final int SOLDIER_GRENADE_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(0);
	static final int SOLDIER_FLAME_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(180);
	static final int SOLDIER_FLAME_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(0);

    static final int SOLDIER_FLAME_ANGLE_SPEED = GLLib.Math_DegreeToFixedPointAngle(60);//angle speed
    static final int SOLDIER_FLAME_ANGLE_LIMIT_INC = GLLib.Math_DegreeToFixedPointAngle(45);//max angle (decal)
    static final int SOLDIER_FLAME_ANGLE_LIMIT_DEC = -GLLib.Math_DegreeToFixedPointAngle(45);//min angle (decal)

	static final String[] s_dbgSoldierState = {
			"IDLE",
			"CINEMATIC",
			"HURT",
			"STUN",
			"DIE",
			"SOLDIER_PATROL_GUARD",
			"SOLDIER_PATROL_MOVE",
			"SOLDIER_PATROL_SCAN",
			"SOLDIER_ATTACK_CLOSE",
			"SOLDIER_ATTACK_FLAMETHROW",
			"SOLDIER_ATTACK_GRENADE",
			"SOLDIER_ATTACK_GUN",
			"SOLDIER_ALERT"
	};

	void soldier_SendMessage(int message) {
		int dbgCurrentState = m_iCurrentState;

		// While a state change is pending, paint still goes to the previous state's handler, so
		// the frame is drawn with the state that ran during it.
		if (message == 2) {
			if (m_bEnterNextState) {
				dbgCurrentState = m_iLastState;
			}
		}

		switch (dbgCurrentState) {
			case 0: // ENTITY_STATE_IDLE
				soldier_handleMessage_ENTITY_IDLE(message);
				break;
			case 1: // ENTITY_STATE_CINEMATIC
				soldier_handleMessage_ENTITY_CINEMATIC(message);
				break;
			case 2: // ENTITY_STATE_HURT
				soldier_handleMessage_ENTITY_HURT(message);
				break;
			case 3: // ENTITY_STATE_STUN
				soldier_handleMessage_ENTITY_STUN(message);
				break;
			case 4: // ENTITY_STATE_DIE
				soldier_handleMessage_ENTITY_DIE(message);
				break;
			case 5: // SOLDIER_PATROL_GUARD
				soldier_handleMessage_SOLDIER_PATROL_GUARD(message);
				break;
			case 6: // SOLDIER_PATROL_MOVE
				soldier_handleMessage_SOLDIER_PATROL_MOVE(message);
				break;
			case 7: // SOLDIER_PATROL_SCAN
				soldier_handleMessage_SOLDIER_PATROL_SCAN(message);
				break;
			case 8: // SOLDIER_ATTACK_CLOSE
				soldier_handleMessage_SOLDIER_ATTACK_CLOSE(message);
				break;
			case 9: // SOLDIER_ATTACK_FLAMETHROW
				soldier_handleMessage_SOLDIER_ATTACK_FLAMETHROW(message);
				break;
			case 10: // SOLDIER_ATTACK_GRENADE
				soldier_handleMessage_SOLDIER_ATTACK_GRENADE(message);
				break;
			case 11: // SOLDIER_ATTACK_GUN
				soldier_handleMessage_SOLDIER_ATTACK_GUN(message);
				break;
			case 12: // SOLDIER_ALERT
				soldier_handleMessage_SOLDIER_ALERT(message);
				break;
			case 13: // SOLDIER_FALL
				soldier_handleMessage_SOLDIER_FALL(message);
				break;
		}
	}

	void soldierUpdate() {
		// Flag 7, or the player being in state 48, freezes the soldier, so its previous position
		// is not updated either.
		if (testFlag(7)) {
			return;
		}

		if (cGame.s_game_player.m_iCurrentState == 48) {
			return;
		}

		m_prevX = m_x;
		m_prevY = m_y;

		// During a cinematic the soldier skips movement, gravity, level collision and the fall
		// check.
		if (cGame.s_isCinematicRunning)
		{
			updateCommon();
			enterNextState(this);
			soldier_SendMessage(1);
			soldier_goToNextState();
			return;
		}
		enterNextState(this);

		updateCommon();

		soldier_SendMessage(1);

		// A dying soldier is neither moved nor pulled by gravity.
		if (m_iCurrentState != 4) {
			updateEntityPosition();
			soldier_updateGravity();
		}

		soldier_goToNextState();

		// Once dying, the frame rect and level position are no longer updated.
		if (m_iCurrentState == 4) {
			return;
		}

		updateFrameRect(this);

		cGame.lvlUpdateEntityPosition(this); // update entity position in level

		if (testFlag(1)) {
			cGame.lvlHandleSpecialTilesCollidedByEntity(this);
		}

		// If entity can now fall, switch to the fall state
		if (cGame.lvlCanEntityFall(this) && (m_iCurrentState != 13) && (m_iCurrentState != 1)) {
			unsetFlag(1);
			switchState(13);
		}
	}

	/*
	 *  PROPERTIES
	 */


    void soldier_updateGravity(){
        if (testFlag(0)){
            // Gravity applies only while flag 0 is set, and the die state sets it.
            updateEntityGravity(JUMP_GRAVITY);
        }
    }

    void soldier_goToNextState(){
        if (m_bExitCurrentState){
            // Message 3 is the exit message, so the current state's exit handler runs before
            // goToNextState moves on.
            soldier_SendMessage(3);
            goToNextState(this);
        }
    }

    void updateSoldierRect(){
        int flags = 0;
        // Transform 2 is the mirrored image, as the flame code also treats it. It maps to flip
        // flag 1 so the rect follows the drawn sprite.
        if (m_animationPlayer.GetTransform() == 2){
            flags = 1;
        }
        // The gun attack's anims 5 and 6 take frame rect 1; all other anims use rect 0. The result
        // is written to s_rect in integer world pixels.
        if (m_animationPlayer.GetAnim() == 6 || m_animationPlayer.GetAnim() == 5) {
            m_sprite.GetFrameRect(s_rect, 1, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), flags);
        } else {
            m_sprite.GetFrameRect(s_rect, 0, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), flags);
        }
    }

    void soldierPaint(){
        soldier_SendMessage(2);

        //change soldier palette on the first frame of these anims
        if (m_animationPlayer.GetAnim() == 18 ||
                m_animationPlayer.GetAnim() == 19 ||
                m_animationPlayer.GetAnim() == 21 ||
                m_animationPlayer.GetAnim() == 22 ||
                m_animationPlayer.GetAnim() == 24 ||
                m_animationPlayer.GetAnim() == 25 ||
                m_animationPlayer.GetAnim() == 26 ||
                m_animationPlayer.GetAnim() == 27 ||
                m_animationPlayer.GetAnim() == 29 ||
                m_animationPlayer.GetAnim() == 30 ||
                m_animationPlayer.GetAnim() == 31 ||
                m_animationPlayer.GetAnim() == 32) {
            // The list covers the hurt anims of the three types but leaves out 20, 23 and 28.
            // Palette 1 is set only while frame 0 of one of them is shown.
            if (m_animationPlayer.GetFrame() == 0) {
                m_sprite.SetCurrentPalette(1);
            }
        }

        // m_x and m_y are fixed point; converting them and subtracting the layer 3 camera gives
        // screen coordinates.
        m_animationPlayer.SetPos(GLLib.Math_FixedPointToInt(m_x) - GLLibPlayer.Tileset_GetCameraX(3), GLLib.Math_FixedPointToInt(m_y) - GLLibPlayer.Tileset_GetCameraY(3));

        paintCommon();

        // The palette is restored right after this soldier is painted, so the swap never carries
        // over to later draws that use the same sprite.
        m_sprite.SetCurrentPalette(0);

        //debug
        //paint collision rect
        int cam_x = GLLibPlayer.Tileset_GetCameraX(3);
        int cam_y = GLLibPlayer.Tileset_GetCameraY(3);
        // Collision bounds are integer world pixels, unlike the fixed-point m_x and m_y, so only
        // the camera offset is subtracted.
        int x0 = m_rX0 - cam_x;
        int y0 = m_rY0 - cam_y;
        int x1 = m_rX1 - cam_x;
        int y1 = m_rY1 - cam_y;


        //reset clip area
        GLLib.SetClip(0, 0, GLLib.GetScreenWidth(), GLLib.GetScreenHeight());

        if (testFlag(4)) {
            GLLib.SetColor(0xFF0000);
        } else {
            GLLib.SetColor(0x00FF00);
        }
        GLLib.DrawRect(x0, y0, x1 - x0, y1 - y0);

        combatDamageZoneDebug();
    }

    //**************** SOLDIER *****************

    /**
     * Handle IDLE like messages (stand, patrol, scan)
     * @param msg The message to handle
     */
    public void soldier_handleMessage_ENTITY_IDLE(int msg){
        //enter
        if (msg == 0){
            soldierSetAnimIdle();

            if (m_iLastState == 2){
                //wait before leaving the idle state
                m_data[5] = 2000;

                // Flag 10 holds the soldier in idle only when it came from state 2. From any other
                // state, the next update already picks a patrol state.
                setFlag(10);
            }
        }

        //update
        if (msg == 1){
            //continue to fall
            if (cGame.lvlCanEntityFall(this)){
                unsetFlag(1);
                switchState(13);
            }

            //wait to leave
            if (testFlag(10)) {
                //wait next state
                m_data[5] -= GLLib.s_game_frameDT;
                if (m_data[5] <= 0) {
                    unsetFlag(10);
                }
            } else {
                //choose the next state
                if (m_data[4] == 0) {
                    switchState(6);
                } else if (m_data[4] == 1) {
                    switchState(7);
                } else if (m_data[4] == 2) {
                    switchState(5);
                }
            }

        }
    }

    void soldierAttackAlert(){
        if (m_type == 40) {
            // Types 40 and 41 go to state 8 within 50 px. Type 42 always goes to 12, and other
            // types keep their state.
            if (entityGetPlayerDist() <= 50){
                switchState(8);
            } else {
                switchState(12);
            }
        } else if (m_type == 41) {
            if (entityGetPlayerDist() <= 50){
                switchState(8);
            } else {
                switchState(12);
            }
        } else if (m_type == 42) {
            switchState(12);
        }
    }

    void soldierAttack(){
        if (m_type == 40) {
            // The same 50 px rule applies. When the player is far, type 40 goes to 11 and type 41
            // to 10; type 42 always goes to 9.
            if (entityGetPlayerDist() <= 50){
                switchState(8);
            } else {
                switchState(11);
            }
        } else if (m_type == 41) {
            if (entityGetPlayerDist() <= 50){
                switchState(8);
            } else {
                switchState(10);
            }
        } else if (m_type == 42) {
            switchState(9);
        }
    }

    void soldierAttackClose(){
        switchState(8);
    }

    void soldierSetAnimAlert(){
        // An unknown type keeps whatever anim is already playing. The same holds for the idle and
        // move setters.
        if (m_type == 40) {
            m_animationPlayer.SetAnim(37, 1);
        } else if (m_type == 41) {
            m_animationPlayer.SetAnim(38, 1);
        } else if (m_type == 42) {
            m_animationPlayer.SetAnim(39, 1);
        }
    }

    void soldierSetAnimIdle(){
        if (m_type == 40) {
            m_animationPlayer.SetAnim(0, -1);
        } else if (m_type == 41) {
            m_animationPlayer.SetAnim(8, -1);
        } else if (m_type == 42) {
            m_animationPlayer.SetAnim(12, -1);
        }
    }

    void soldierSetAnimMove(){
        if (m_type == 40) {
            m_animationPlayer.SetAnim(1, -1);
        } else if (m_type == 41) {
            m_animationPlayer.SetAnim(9, -1);
        } else if (m_type == 42) {
            m_animationPlayer.SetAnim(13, -1);
        }
    }

    boolean soldierIsPlayerClose(){
        //check if the soldier is on screen
        if (!cGame.comIsFullyOnScreen(m_rX0, m_rY0, m_rX1, m_rY1)){
            return false;
        }

        //must be close
        if (entityGetPlayerDist() > 50){
            return false;
        }

        //the player must be in front of the soldier unless flag 3 or 2 is set
        if (!isPlayerFront() && !testFlag(3) && !testFlag(2)){
            return false;
        }

        //the player must not be in state 36 or 3
        if (cGame.s_game_player.m_iCurrentState == 36 || cGame.s_game_player.m_iCurrentState == 3){
            return false;
        }

        return true;
    }

    boolean soldierIsPlayerDetected(){
        //check if the soldier is on screen
        if (!cGame.comIsFullyOnScreen(m_rX0, m_rY0, m_rX1, m_rY1)){
            return false;
        }

        //if player is visible
        return entityScanForPlayer(2);
    }

    boolean soldierIsPlayerNeedRunForShot(){
        cEntity player = cGame.s_game_player;

        int hero_x = GLLib.Math_FixedPointToInt(player.m_x);
        GLLib.Math_FixedPointToInt(player.m_y);
        int soldier_x = GLLib.Math_FixedPointToInt(m_x);

        //check if he is in vizualise zone
        int vZ_x0 = m_data[0];
        int vZ_y0 = m_data[1];
        int vZ_x1 = m_data[2];
        int vZ_y1 = m_data[3];
        //collision rect
        int t_rX0 = player.m_rX0;
        int t_rY0 = player.m_rY0;
        int t_rX1 = player.m_rX1;
        int t_rY1 = player.m_rY1;
        if (cGame.comRectIntersectRect(vZ_x0, vZ_y0, (vZ_x1 - vZ_x0), (vZ_y1 - vZ_y0), t_rX0, t_rY0, (t_rX1 - t_rX0), (t_rY1 - t_rY0))) {
            //in vizualise zone we can shoot
            return false;
        } else {
            //check player distance
            int dist = (hero_x - soldier_x) * (hero_x - soldier_x);

            if (dist > 120 * 120) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Handle movements to cinematic
     * @param msg The message to handle
     */
    public void soldier_handleMessage_ENTITY_CINEMATIC(int msg) {
        //enter
        if (msg == 0) {
            enterCinematic(this);
        }

        //update
        if (msg == 1) {
            updateCinematic(this);
        }

        //exit
        if (msg == 3) {
            exitCinematic(this);
        }
    }

    /**
     * Handle soldier hit
     * @param msg The message to handle
     */
    public void soldier_handleMessage_ENTITY_HURT(int msg){
        //enter
        if (msg == 0){
            //play hurt anim based on the combo counter and his type
            if (m_type == 40) {
                m_animationPlayer.SetAnim(18 + s_comboCounter, 1);
            } else if (m_type == 41) {
                m_animationPlayer.SetAnim(24 + s_comboCounter, 1);
            } else if (m_type == 42) {
                m_animationPlayer.SetAnim(29 + s_comboCounter, 1);
            }
            // The soldier turns to face the player before the hurt anim plays.
            if (!isPlayerFront()) {
                entityTurn();
            }
            entityResetSpeed();
        }

        //update
        if (msg == 1){
            //continue to fall
            if (cGame.lvlCanEntityFall(this)){
                // Starting to fall takes over from the hurt anim.
                unsetFlag(1);
                switchState(13);
            }

            //finish state
            if (m_animationPlayer.IsAnimOver()){
                switchState(0);
            }
        }
    }

    /**
     * Handle soldier stun
     * @param msg The message to handle
     */
    public void soldier_handleMessage_ENTITY_STUN(int msg){
        //enter
        if (msg == 0) {
            entityResetSpeed();

            enterStun(this, 500);
        }

        //update
        if (msg == 1) {
            updateStun(this);
        }

        //paint
        if (msg == 2) {
            paintStun(this);
        }
    }

    /**
     * Handle soldier death
     * @param msg The message to handle
     */
    public void soldier_handleMessage_ENTITY_DIE(int msg){
        //enter
        if (msg == 0){

            //play die anim based on the type
            if (m_type == 40){
                m_animationPlayer.SetAnim(23, 1);
            }else if (m_type == 41){
                m_animationPlayer.SetAnim(28, 1);
            }else if (m_type == 42){
                m_animationPlayer.SetAnim(33, 1);
            }
            entityResetSpeed();

            cGame.startSound(1, -1, false,0);

            // Flag 0 turns on gravity in soldier_updateGravity, so the body keeps falling while it
            // dies.
            setFlag(0);

            //increase the per map soldier dead count unless the soldier was falling
            if (m_iLastState != 13){
                cGame.s_soldierDeadCount++;
            }

            enterDie(this);
        }

        //update
        if (msg == 1) {
            //wait anim end
            if (m_animationPlayer.GetAnim() == 33 ||
                    m_animationPlayer.GetAnim() == 28 ||
                    m_animationPlayer.GetAnim() == 23) {
                // updateDie waits until one of the three die anims has ended.
                if (m_animationPlayer.IsAnimOver()) {
                    updateDie(this);
                }
            }
        }

        //paint
        if (msg == 2) {
            paintDie(this);
        }

        //exit
        if (msg == 3) {
            exitDie(this);
        }

    }

    /**
     * Make the soldier a guard
     * @param msg The message to handle
     */
    public void soldier_handleMessage_SOLDIER_PATROL_GUARD(int msg){
        //enter
        if (msg == 0) {

            //idle anim based on type
            if (m_type == 40){
                // This anim plays once (count 1), unlike the looping idle set by
                // soldierSetAnimIdle.
                m_animationPlayer.SetAnim(0, 1);
            }else if (m_type == 41){
                m_animationPlayer.SetAnim(8, 1);
            }else if (m_type == 42){
                m_animationPlayer.SetAnim(12, 1);
            }

            //setup
            m_data[5] = 2000;//wait state
        }

        //update
        if (msg == 1) {
            //continue to fall
            if (cGame.lvlCanEntityFall(this)){
                unsetFlag(1);
                switchState(13);
                return;
            }

            //check if is time to do something
            m_data[5] -= GLLib.s_game_frameDT;
            if (m_data[5] <= 0) {
                if (soldierIsPlayerDetected() || m_type == 41) {
                    //close ?
                    if (soldierIsPlayerClose()) {
                        soldierAttackClose();
                    }else{
                        soldierAttack();
                    }
                }
            }
        }
    }

    /**
     * Make the soldier walking on the map
     * @param msg The message to handle
     */
    public void soldier_handleMessage_SOLDIER_PATROL_MOVE(int msg){
        //enter
        if (msg == 0){
            //walk anim based on type
            soldierSetAnimMove();

            //set the actual direction to the entity one
            entitySetTransform();

            entitySetSpeed(SOLDIER_NORMAL_SPEED);
            // the walk starts with no pause counting down, also after a wind-up that was cancelled
            m_data[5] = 0;

            //material relation
            //viz zone
            //////////////////
            //viz +---------+ viz
            // X0 |         | X1
            //  0 +----x----+ 0
            // mid           mid
            if((GLLib.Math_FixedPointToInt(m_x) < m_data[0] && m_direction == 1) || ((GLLib.Math_FixedPointToInt(m_x) > m_data[2] && m_direction == 0))){
                entityTurn();
                entitySetSpeed();
            }
        }

        //update
        if (msg == 1){
            //continue to fall
            if (cGame.lvlCanEntityFall(this)){
                unsetFlag(1);
                switchState(13);
                return;
            }

            //if player is detected
            if (soldierIsPlayerDetected()) {
                //if the player is close enter attack state
                if (soldierIsPlayerClose()) {
                    soldierAttackClose();
                }else{
                    //else start alert mode
                    soldierAttackAlert();
                }

                return;
            }

            //pause mode, check if we need to restart the walk mode
            if (m_data[5] > 0){
                //wait next state
                m_data[5] -= GLLib.s_game_frameDT;
                if (m_data[5] <= 0){
                    //turn the soldier
                    entityTurn();
                    entitySetSpeed(SOLDIER_NORMAL_SPEED);

                    //set walking anim
                    soldierSetAnimMove();
                }
                return;
            }

            //check if the soldier is at the end of his walking path
            //material relation
            //viz zone
            //////////////////
            //viz +---------+ viz
            // X0 |         | X1
            //  0 +----x----+ 0
            // mid           mid
            if (m_direction == 0) {
                if (GLLib.Math_FixedPointToInt(m_x) >= m_data[2]) {
                    // Time to turn
                    m_data[5] = 2000;
                    entityResetSpeed();
                    //set idle anim
                    soldierSetAnimIdle();
                }
            } else {
                if (GLLib.Math_FixedPointToInt(m_x) <= m_data[0]) {
                    // Time to turn
                    m_data[5] = 2000;
                    entityResetSpeed();
                    //set idle anim
                    soldierSetAnimIdle();
                }
            }

        }
    }

    /**
     * Make the soldier standing and scanning for the player
     * @param msg The message to handle
     */
    public void soldier_handleMessage_SOLDIER_PATROL_SCAN(int msg){
        //enter
        if (msg == 0){
            soldierSetAnimIdle();

            //setup
            m_data[5] = 4000;//wait state
        }

        //update
        if (msg == 1){
            //continue to fall
            if (cGame.lvlCanEntityFall(this)){
                unsetFlag(1);
                switchState(13);
                return;
            }

            //if player is detected
            if (soldierIsPlayerDetected()){
                //if the player is close enter attack state
                if (soldierIsPlayerClose()){
                    soldierAttackClose();
                }else{
                    soldierAttack();
                }

                return;
            }

            //check if is time to do something
            if (m_data[5] > 0){
                //wait next state
                m_data[5] -= GLLib.s_game_frameDT;
                if (m_data[5] <= 0){
                    entityTurn();
                    // The timer restarts, so the soldier turns to face the other way every 4000.
                    m_data[5] = 4000;
                }
            }

        }
    }

    /**
     * Attack a close player
     * @param msg The message to handle
     */
    public void soldier_handleMessage_SOLDIER_ATTACK_CLOSE(int msg){
        //enter
        if (msg == 0){
            entityResetSpeed();

            //turn front the hero
            if (!isPlayerFront()){
                entityTurn();
            }

            soldierSetAnimIdle();

            m_data[5] = 1000;//wait state before the attack
        }

        //update
        if (msg == 1){
            //attack
            if (m_data[5] > 0){
                //wait before the attack
                m_data[5] -= GLLib.s_game_frameDT;

                //can we still attack (did the hero go away)
                if (entityGetPlayerDist() > 50){
                    // If the player moves beyond 50 px during the wind-up, the attack is
                    // cancelled.
                    switchState(0);
                } else {
                    if (m_data[5] <= 0){
                        //do the attack
                        //different attack based on the type
                        if (m_type == 40){
                            m_animationPlayer.SetAnim(7, 1);
                        }else if (m_type == 41){
                            m_animationPlayer.SetAnim(11, 1);
                        }else{
                            // Types other than 40 and 41 have no melee anim and switch to state 9
                            // instead.
                            switchState(9);
                        }
                    }
                }
            } else {
                // After the wind-up, m_data[5] stays at or below zero, so every later update lands
                // here until the anim ends.
                if (m_animationPlayer.IsAnimOver()){
                    //leave the state
                    switchState(0);
                } else {

                    //test damage is on the hero
                    cEntity player = cGame.s_game_player;

                    combatGetDamageZone(this);
                    // Here s_rect is x, y, width, height, and a negative size means the current
                    // frame has no damage zone. The union test below takes corners, hence the
                    // added sizes.
                    if (s_rect[2] < 0 || s_rect[3] < 0) {
                        return;
                    }

                    // A hit puts the player in state 36, and this check skips players already
                    // there. So a swing cannot hit again while the player stays in that state.
                    if (player.m_iCurrentState != 36 && !cGame.s_game_player.testFlag(6)) {
                        //test if the damage zone touches the player
                        if (cGame.comGetUnionBetweenRects(s_rect[0], s_rect[1], (s_rect[0] + s_rect[2]), (s_rect[1] + s_rect[3]), player.m_rX0, player.m_rY0, player.m_rX1, player.m_rY1)) {
                            //hurt the player
                            boolean playerOnLeft = isEntityOnLeft(player);
                            // Flag 17 marks a player on the soldier's left, flag 16 one on the
                            // right.
                            if (playerOnLeft) {
                                player.setFlag(17);
                            } else {
                                player.setFlag(16);
                            }

                            player.switchState(36);
                            player.addDamage(1);
                        }
                    }

                }
            }
        }
    }

    /**
     * Fire with the flamethrower
     * @param msg The message to handle
     */
    public void soldier_handleMessage_SOLDIER_ATTACK_FLAMETHROW(int msg){
        //enter
        if (msg == 0){
            entityResetSpeed();

            //set the idle fire anim
            m_animationPlayer.SetAnim(14, -1);

            //setup (time between bullet)
            m_data[5] = 200;

            //flame angle and its direction
            m_data[11] = 0;
            // m_data[5] is the bullet interval, m_data[11] the sweep angle and m_data[10] the
            // sweep phase (0 rising, 1 falling). Flag 9 marks the cooldown.
            m_data[10] = 0;

            //the flamethrower can fire
            unsetFlag(9);
        }

        //update
        if (msg == 1){

            //if lost sight of the player we leave the attack mode
            if (!soldierIsPlayerDetected() && !(m_data[4] == 2)){
                // A soldier with m_data[4] == 2 keeps attacking even without sight of the player.
                // The grenade and gun states use the same rule.
                switchState(12);
                return;
            }

            //wait before another attack
            if (testFlag(9)){
                m_data[5] -= GLLib.s_game_frameDT;
                if (m_data[5] <= 0){
                    m_data[5] = 200;
                    unsetFlag(9);
                }
                return;
            }

            //first we fire at the left (incAngle)
            //then we fire at the right (decAngle)
            //then reset

            //do we need to shoot on the decAngle or on the incAngle
            if (m_data[10] == 0){
                //time to increase
                m_data[11] += GLLib.Math_IntToFixedPoint(SOLDIER_FLAME_ANGLE_SPEED) * GLLib.s_game_frameDT / 1000;
                if (m_data[11] >= GLLib.Math_IntToFixedPoint(SOLDIER_FLAME_ANGLE_LIMIT_INC)){
                    //set max angle
                    m_data[11] = GLLib.Math_IntToFixedPoint(SOLDIER_FLAME_ANGLE_LIMIT_INC);

                    //fire at the decAngle
                    m_data[10] = 1;
                }
            } else {
                //time to decrease
                m_data[11] -= GLLib.Math_IntToFixedPoint(SOLDIER_FLAME_ANGLE_SPEED) * GLLib.s_game_frameDT / 1000;

                //end the attack ?
                if (m_data[11] <= GLLib.Math_IntToFixedPoint(SOLDIER_FLAME_ANGLE_LIMIT_DEC)) {
                    //reset the attack
                    m_data[11] = 0;
                    m_data[10] = 0;

                    //wait before the next attack
                    m_data[5] = 3500;

                    setFlag(9);
                }
            }

            // Converting back removes that extra shift. This leaves the angle in
            // Math_DegreeToFixedPointAngle units, which the thresholds below and Math_Cos/Math_Sin
            // use.
            int angle_deg = GLLib.Math_FixedPointToInt(m_data[11]);//current angle

            //setup flame up/down anim
            if (angle_deg  > GLLib.Math_DegreeToFixedPointAngle(30)){
                // The thresholds are ±10 and ±30 degrees. Above or below them, the raised or
                // lowered flame anims are shown.
                m_animationPlayer.SetAnim(16, -1);//up2
            }else if (angle_deg > GLLib.Math_DegreeToFixedPointAngle(10)){
                m_animationPlayer.SetAnim(15, -1);//up1
            }else if (angle_deg  < -GLLib.Math_DegreeToFixedPointAngle(30)){
                m_animationPlayer.SetAnim(20, -1);//down2
            }else if (angle_deg  < -GLLib.Math_DegreeToFixedPointAngle(10)){
                m_animationPlayer.SetAnim(17, -1);//down1
            }else{
                m_animationPlayer.SetAnim(14, -1);//normal
            }

            //adjust angle deg between 360
            while (angle_deg < 0) {
                angle_deg += GLLib.Math_Angle360;
            }

            //fire when needed to
            m_data[5] -= GLLib.s_game_frameDT;
            if (m_data[5] <= 0) {
                //give a little interval between bullet
                m_data[5] += 200;

                //fire a bullet
                int[] markersPos = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
                if (markersPos != null) {
                    int f_Speed = 64;//flame speed multiplicator

                    int transform = 1;//1 or -1
                    if (m_animationPlayer.GetTransform() == 2){
                        transform = -1;
                    }

                    // Y is negated so a positive angle fires upward on a screen axis that grows
                    // downward. Transform -1 mirrors X for a flipped sprite.
                    cGame.addBullet(cGame.s_test2_sprites[26], 5, 1, GLLib.Math_IntToFixedPoint(markersPos[0]), GLLib.Math_IntToFixedPoint(markersPos[1]), f_Speed * GLLib.Math_Cos(angle_deg) * transform, f_Speed * GLLib.Math_Sin(angle_deg) * -1, 1);
                }
            }

        }
    }

    /**
     * Launch grenade to the player
     * @param msg The message to handle
     */
    public void soldier_handleMessage_SOLDIER_ATTACK_GRENADE(int msg){
        //enter
        if (msg == 0){
            entityResetSpeed();

            //set the fire anim
            m_animationPlayer.SetAnim(10, 1);

            // Flag 8 limits the state to one grenade per anim.
            unsetFlag(8);
        }

        //update
        if (msg == 1) {
            //if lost sight of the player we leave the attack mode
            if (!soldierIsPlayerDetected() && !(m_data[4] == 2)) {
                switchState(12);
                return;
            }

            //if the player is close enter attack state
            if (soldierIsPlayerClose()) {
                // The close check comes before the anim-end check, so a nearby player switches to
                // melee even on the last frame.
                soldierAttackClose();
                return;
            }

            //leave the state when the anim is over
            if(m_animationPlayer.IsAnimOver()){
                switchState(0);
                return;
            }

            //only one grenade per anim
            if (testFlag(8)){
                return;
            }

            //get grenade shooting marker position
            int[] markersPos = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
            // Without a marker this frame there is no throw. Flag 8 stays clear, so the grenade
            // leaves on the first frame that has a marker.
            if(markersPos != null){
                // Direction 0 throws at 0 degrees (right), and any other direction throws at 180.
                int trajectory = m_direction == 0 ? SOLDIER_GRENADE_ANGLE_RIGHT : SOLDIER_GRENADE_ANGLE_LEFT;

                cGame.addBullet(m_sprite, 4, 34, GLLib.Math_IntToFixedPoint(markersPos[0]), GLLib.Math_IntToFixedPoint(markersPos[1]), 2 * 96 * GLLib.Math_Cos(trajectory), 2 * 96 * GLLib.Math_Sin(trajectory), 1, 1);
                setFlag(8);
            }
        }
    }


    /**
     * Five rows of three codes. The start index is row times 3 (0, 3, 6, 9 or 12), and m_data[7]
     * counts the handled codes in a row until 3 ends it.
     */
    static final int[] SHOOT_PATTERNS = {
            0, 0, 0, 0, 0,
            1, 1, 2,
            1, 1, 2,
            0, 0,
            1, 2
    };
    int m_shootBossRound;
    int m_shootBossCounter;
    int palette;

    /**
     * Shoot at the player
     * @param msg The message to handle
     */
    public void soldier_handleMessage_SOLDIER_ATTACK_GUN(int msg) {
        //enter
        if (msg == 0){
            entityResetSpeed();

            //idle attack anim
            m_animationPlayer.SetAnim(0, -1);

            // Zero means the first shot needs no wait. -1 in m_data[6] makes the next update pick
            // a pattern row.
            m_data[5] = 0;//wait time before the next shot
            m_data[7] = -1;
            m_data[6] = -1;
        }

        //update
        if (msg == 1) {
            //if lost sight of the player we leave the attack mode
            if (!soldierIsPlayerDetected() && !(m_data[4] == 2)) {
                switchState(12);
                return;
            }

            //if the player is close enter attack state
            if (soldierIsPlayerClose()) {
                soldierAttackClose();
                return;
            }

            //wait before shooting
            if (m_data[5] > 0) {
                m_data[5] -= GLLib.s_game_frameDT;
                return;
            }

            //first shoot (choose between all patterns)
            if (m_data[6] == -1) {
                // The start index must stay within 0..12 so a row's three entries fit the 15-entry
                // table.
                int rand = GLLib.Math_Rand(0, 5);
                m_data[6] = rand * 3;
                m_data[7] = 0;
            }

            //run to hero or shoot
            if (soldierIsPlayerNeedRunForShot()) {
                //go to the hero position (distance > 120 px)
                if (!(m_animationPlayer.GetAnim() == 1 || m_animationPlayer.GetAnim() == 9 ||
                        m_animationPlayer.GetAnim() == 13)) {
                    entitySetSpeed(SOLDIER_RUN_SPEED);

                    //set walking anim
                    soldierSetAnimMove();
                }

                //material relation
                //viz zone
                //////////////////
                //viz +---------+ viz
                // X0 |         | X1
                //  0 +----x----+ 0
                // mid           mid
                if ((GLLib.Math_FixedPointToInt(m_x) < m_data[0] && m_direction == 1) || ((GLLib.Math_FixedPointToInt(m_x) > m_data[2] && m_direction == 0))) {
                    entityTurn();
                    entitySetSpeed();
                    // Leaving the vision zone while running ends the attack: the soldier turns and
                    // switches to state 6.
                    switchState(6);
                }

                //enable the run flag
                s_isRunToHero = true;
                return;
            } else {
                //stop the run
                if (s_isRunToHero) {
                    m_animationPlayer.SetAnim(0, -1);
                    entityResetSpeed();
                    s_isRunToHero = false;
                }

                // Anims 0 and 5 are the resting poses between shots, and 2 and 6 are the shot
                // anims. Shot type 0 plays anim 2, type 1 plays anim 6, and type 2 only waits
                // 1000.
                switch (m_animationPlayer.GetAnim()) {
                    case 0:
                    case 5:
                        //start shooting
                        int rand = soldierGetShootType();
                        if (rand == 0) {
                            m_animationPlayer.SetAnim(2, 1);
                        } else if (rand == 1) {
                            m_animationPlayer.SetAnim(6, 1);
                        } else if (rand == 2) {
                            m_data[5] = 1000;//wait before the next shot
                            m_data[7]++;
                        }
                        // Flag 8 is reused here as the one-bullet-per-anim flag, just as in the
                        // grenade state.
                        unsetFlag(8);//use it as a flag to shot bullet
                        break;
                    case 2:
                        //shot bullet
                        if (!testFlag(8)) {
                            soldierShootBullet();
                        }

                        if (m_animationPlayer.IsAnimOver()) {
                            //go directly back in idle
                            m_animationPlayer.SetAnim(0, -1);

                            m_data[5] = 500;//wait before the next shot
                            m_data[7]++;
                        }
                        break;
                    case 6:
                        //shot bullet
                        if (!testFlag(8)) {
                            soldierShootBullet();
                        }

                        if (m_animationPlayer.IsAnimOver()) {
                            m_animationPlayer.SetAnim(5, -1);

                            m_data[5] = 500;//wait before the next shot
                            m_data[7]++;
                        }
                        break;
                }
            }

            // After three codes the row ends. A 2000 pause follows before a new row is picked.
            if (m_data[7] == 3) {
                //end of this pattern
                m_data[7] = -1;
                m_data[6] = -1;

                //wait before the next multi-shot
                m_data[5] = 2000;
            }
        }
    }

	// Temp rect used in various functions
	// The rectangle is defined by two points (top_left, bottom_right)


	static int s_player_lives;

	int soldierGetShootType() {
		int ofs = m_data[6];
		int idx = m_data[7];
		// m_data[6] selects where the pattern starts and m_data[7] is the step. Their sum must
		// stay within 0..14.
		int st = SHOOT_PATTERNS[ofs + idx];
		int hy = cGame.s_game_player.m_rY0;
		// A larger y is lower down, so type 0 becomes 1 when the player's top is below the
		// soldier's top.
		if (st == 0 && hy > m_rY0)
			st = 1;
		return st;
	}

	void soldierShootBullet() {
		// this function generate a simple soldier bullet
		int[] markers = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
		if (markers != null) {
			int angle = (m_direction == 0) ? SOLDIER_BULLET_ANGLE_RIGHT : SOLDIER_BULLET_ANGLE_LEFT;
			int dist = entityGetPlayerDist();
			// Distance is clamped to 50..240 and mapped linearly onto speed 64..128: for example,
			// a distance of 145 gives 95, then 64 * 95 / 190 = 32, so speed is 96.
			dist = (dist < 50) ? 50 : (dist > 240) ? 240 : dist;
			dist -= 50;
			int speed = 64 * dist;
			speed /= 190;
			speed += 64;

			cGame.startSound(1, 7, false, 5);
			cGame.addBullet(m_sprite, 3, 36, GLLib.Math_IntToFixedPoint(markers[0]),
					GLLib.Math_IntToFixedPoint(markers[1]), (speed * GLLib.Math_Cos(angle)), (speed * GLLib.Math_Sin(angle)), 1);

			setFlag(8);
		}
	}

	/**
	 * SOLDIER: ALERT
	 * 
	 * @param message
	 */
	public void soldier_handleMessage_SOLDIER_ALERT(int message) {
		switch (message) {
		case 0:
			entityResetSpeed();
			soldierSetAnimAlert();
			// Alert lasts 1000 units of s_game_frameDT and then falls back to state 0. Attacks
			// start only after animation 37, 38 or 39 has finished.
			m_data[5] = 1000;
			break;
		case 1:
			if ((m_animationPlayer.GetAnim() == 37 || m_animationPlayer.GetAnim() == 39
					|| m_animationPlayer.GetAnim() == 38) && m_animationPlayer.IsAnimOver() && soldierIsPlayerDetected()) {
				if (soldierIsPlayerClose())
					soldierAttackClose();
				else
					soldierAttack();
			}
			m_data[5] -= GLLib.s_game_frameDT;
			if (m_data[5] <= 0) {
				switchState(0);
			}
			break;
		}
	}

	/**
	 * SOLDIER: FALL
	 * 
	 * @param message
	 */
	public void soldier_handleMessage_SOLDIER_FALL(int message) {
		switch (message) {
		case 0:
			m_animationPlayer.SetAnim(43, 1);
			// Flag 1 is cleared on entry, so only a flag set during the fall ends it early.
			unsetFlag(1);
			cGame.s_soldierDeadCount++;
			m_vy = SOLDIER_FALL_SPEED;
			break;
		case 1:
			// check the tileset height
			int h = GLLibPlayer.Tileset_GetLayerHeight(3);
			// Once the soldier is below the bottom of layer 3, it moves to state 4.
			if (GLLib.Math_FixedPointToInt(m_y) > h) {
				switchState(4);
			
				return;
			}

			if (testFlag(1)) {
				switchState(4);
			
				return;
			}

			break;
		}
	}

	/**
	 *  SETUP: BUMPER, BUMPER ENTITY
	 *  Set the initial position and sprite of bumper.
	 * @param buffer
	 * @param offset
	 * @return
	 */
	int bumperSetup(byte[] buffer, int offset) {
		initStateMachine(this);
		switchState(0);
		m_x = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(buffer, offset + 3));
		m_y = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(buffer, offset + 5));
		m_vx = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(buffer, offset + 7));
		// Only the magnitude of the stored value is used, so the launch velocity is always upward
		// (negative) or zero, whatever sign the level data holds.
		m_vy = -(GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(buffer, offset + 9)) < 0 ? 
				-GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(buffer, offset + 9))
				:GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(buffer, offset + 9)));
		m_prevX = m_x;
		m_prevY = m_y;
		m_sprite = cGame.s_test2_sprites[4];
		m_animationPlayer = new GLLibPlayer(m_sprite, GLLib.Math_FixedPointToInt(m_x) - GLLibPlayer.Tileset_GetCameraX(3), GLLib.Math_FixedPointToInt(m_y) - GLLibPlayer.Tileset_GetCameraY(3));

		m_hp = 8;
		m_hpMax = 8;
		m_weaponReactionOffset = -1;
		m_data = new int[1]; //just using 1 to store the timer

		m_data[0] = GLLib.Mem_GetShort(buffer, offset + 11); //time to wait on activation
		m_layer = 3;

		// 13 matches the end of the last field read, the short at offset + 11.
		return 13;

	}

	/**
	 * BUMPER: SendMessage 
	 * send the message to state-methods
	 * 
	 * @param message
	 */
	void bumper_SendMessage(int message) {
		int state = m_iCurrentState;

		// Paint messages sent while a state change is pending go to the previous state's handler.
		if (message == 2 && m_bEnterNextState) {
			state = m_iLastState;
		}

		switch (state) {

		case 0:
			bumper_handleMessage_ENTITY_IDLE(message);
			break;

		case 5:
			bumper_handleMessage_BUMPER_ACTIVE(message);
			break;

		case 6:
			bumper_handleMessage_BUMPER_WAIT(message);
			break;

		case 7:
			bumper_handleMessage_BUMPER_REGENERATE(message);
			break;

		}

	}

	/**
	 * BUMPER UPDATE
	 * bumper update
	 */
	void bumperUpdate() {

		m_prevX = m_x;
		m_prevY = m_y;
		enterNextState(this);
		updateCommon();
		bumper_SendMessage(1);
		bumper_goToNextState();
	}

	/**
	 * BUMPER: GO TO NEXT STATE
	 * 
	 */
	void bumper_goToNextState() {
		if (m_bExitCurrentState) {
			// The exiting state gets message 3 before the switch happens, so it can release what
			// it started (BUMPER_ACTIVE stops an emitter there).
			bumper_SendMessage(3);
			goToNextState(this);
		}
	}



	/**
	 * BUMPER DETECT ENTITY
	 * collision bumper with entity
	 * @param en
	 * @return
	 */
	boolean bumperDetectEntity(cEntity en) {

		// s_rect is filled as x0, y0, x1, y1. Because it is shared, it is valid only until the
		// next call that fills it.
		cGame.comGetRect(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), 0, s_rect);

		int bump_x;
		int bump_y;

		// Animations 0..2 use a narrower test: a 6-wide strip at the entity's centre against the
		// middle half of the bumper rect. For a bumper spanning x 100..140, the test span is x
		// 110..130.
		if (m_animationPlayer.GetAnim() <= 2) {

			bump_x = en.m_rX0 + ((en.m_rX1 - en.m_rX0) / 2) - 3;
			bump_y = en.m_rY0;

			if (cGame.comRectIntersectRect(bump_x, bump_y, 6, en.m_rY1 - en.m_rY0, s_rect[0] + ((s_rect[2] - s_rect[0]) >> 2), s_rect[1], (s_rect[2] - s_rect[0]) >> 1, s_rect[3] - s_rect[1])) {
				return true;
			}

		} else if (cGame.comRectIntersectRect(en.m_rX0, en.m_rY0, en.m_rX1 - en.m_rX0, en.m_rY1 - en.m_rY0, s_rect[0], s_rect[1], s_rect[2] - s_rect[0], s_rect[3] - s_rect[1])) {
			return true;
		}

		return false;
	}

	/**
	 * BUMPER: PAINT
	 * paint the bumper
	 */
	void bumperPaint() {
		if (m_data[0] == -1) {
			m_sprite.SetCurrentPalette(0);
		} else {
			m_sprite.SetCurrentPalette(1);
		}

		bumper_SendMessage(2);

		// set the new position
		m_animationPlayer.SetPos(GLLib.Math_FixedPointToInt(m_x) - GLLibPlayer.Tileset_GetCameraX(3), GLLib.Math_FixedPointToInt(m_y) - GLLibPlayer.Tileset_GetCameraY(3));

		paintCommon();

		// The sprite comes from a shared array, so the palette is put back to keep other users of
		// it from drawing with palette 1.
		m_sprite.SetCurrentPalette(0); // default palette

	}

	/**
	 * BUMPER: ENTITY IDLE
	 * this is the waiting state of the bumper.
	 * @param message
	 */
	public void bumper_handleMessage_ENTITY_IDLE(int message) {
		switch (message) {

		case 0:
			// Coming back from ACTIVE plays animation 2 once. bumperUpdateIdle switches to the
			// looping idle animation when it ends.
			if (m_iLastState != 5) {
				if (m_data[0] == -1) {
					m_animationPlayer.SetAnim(0, -1);
				} else {
					m_animationPlayer.SetAnim(3, -1);
				}
			} else {
				m_animationPlayer.SetAnim(2, 1);
			}

			break;

		case 1:
			bumperUpdateIdle();
			break;
		}
	}

	/**
	 * BUMPER: UPDATE ENTITY IDLE
	 * bumper waiting.. if the player touches it
	 * active it
	 */
	public void bumperUpdateIdle() {

		if (m_animationPlayer.IsAnimOver()) {
			if (m_data[0] == -1) {
				m_animationPlayer.SetAnim(0, -1);
			} else {
				m_animationPlayer.SetAnim(3, -1);
			}
		}

		if(bumperDetectEntity(cGame.s_game_player)) {
			// This fires when the player was at or above the bumper's y last frame and not moving
			// up, or when the player is in state 0 or 5.
			if((cGame.s_game_player.m_prevY <= m_y && cGame.s_game_player.m_vy >= 0) || cGame.s_game_player.m_iCurrentState == 0 || cGame.s_game_player.m_iCurrentState == 5) {
				if (m_data[0] == -1) {
					m_animationPlayer.SetAnim(1, 1);
				} else {
					m_animationPlayer.SetAnim(4, 1);
				}
				switchState(5);
			}
		}

	}

	/**
	 * BUMPER: ACTIVE
	 * send the player far away
	 * @param message
	 */
	public void bumper_handleMessage_BUMPER_ACTIVE(int message) {

		switch (message) {

		case 0:
			cGame.s_game_player.setFlag(15);
			int emitter = cGame.createEmitter(GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
			cGame.setEmitterAsset(emitter, 14, 19);
			cGame.setEmitterAsset(emitter, 12, 300);
			cGame.setEmitterAsset(emitter, 7, 24);
			cGame.setEmitterAsset(emitter, 18, 24);
			cGame.setEmitterAsset(emitter, 19, 24);
			cGame.setEmitterAsset(emitter, 16, 8780264);
			cGame.setEmitterAsset(emitter, 17, 125940);
			cGame.setEmitterAsset(emitter, 4, 4);
			cGame.setEmitterAsset(emitter, 5, 1);
			cGame.setEmitterAsset(emitter, 15, 600);
			cGame.setEmitterAsset(emitter, 11, 64);
			cGame.startEmitter(emitter);
			break;

		case 1:
			bumperUpdateActive();
			break;

		case 3:
			cGame.stopEmitter(s_playerEmitter);
			break;

		}

	}

	/**
	 * BUMPER: UPDATE ACTIVE
	 * update bumper if is active
	 */
	public void bumperUpdateActive() {

		// A value of -1 in m_data[0] means the bumper never waits and goes straight back to idle.
		// Any other value is the wait before regenerating.
		if (m_animationPlayer.IsAnimOver()) {
			if (m_data[0] == -1) {
				switchState(0);
			} else {
				switchState(6);
			}

			cGame.s_game_player.m_vx = 0;
			cGame.s_game_player.unsetFlag(15);
			// Switch, leave and enter run back to back, so the player is in state 7 within this
			// frame. Its velocity is set only after that.
			cGame.s_game_player.switchState(7);
			cGame.s_game_player.player_goToNextState();
			enterNextState(cGame.s_game_player);
			cGame.s_game_player.m_vx = m_vx;
			cGame.s_game_player.m_vy = m_vy * 1;
			cGame.s_game_player.m_speed = 0;

			// A zero horizontal velocity leaves the player's facing and transform unchanged.
			if (cGame.s_game_player.m_vx > 0) {
				cGame.s_game_player.m_direction = 0;
				cGame.s_game_player.m_animationPlayer.SetTransform(0);
			} else if (cGame.s_game_player.m_vx < 0) {
				cGame.s_game_player.m_direction = 1;
				cGame.s_game_player.m_animationPlayer.SetTransform(2);
			}

			cGame.s_game_player.m_animationPlayer.SetAnim(10, 1);
			cGame.s_game_player.unsetFlag(7);

			cGame.startSound(1, 0, false, 0);

			cGame.setCameraParam(1, 0, 1, 2);

		}

	}

	/**
	 * BUMPER: WAIT
	 * wait some time to active the bumper
	 * again
	 * @param message
	 */
	public void bumper_handleMessage_BUMPER_WAIT(int message) {
		switch (message) {
		case 0:
			m_stunCounter = 0;
			m_animationPlayer.SetAnim(5, 1);
			break;
		case 1:
			bumperUpdateWait();
			break;
		}

	}

	/**
	 * BUMPER: UPDATE WAIT
	 * update the wait
	 */
	public void bumperUpdateWait() {
		// m_stunCounter is reused as the elapsed wait, in the units of s_game_frameDT.
		m_stunCounter += GLLib.s_game_frameDT;

		if (m_stunCounter >= m_data[0]) {
			switchState(7);
		}
	}

	/**
	 * BUMPER: REGENERATING
	 * update regenerating animation
	 * @param message
	 */
	public void bumper_handleMessage_BUMPER_REGENERATE(int message) {
		switch (message) {
		case 0:
			m_animationPlayer.SetAnim(6, 1);
			break;
		case 1:
			bumperUpdateRegenerate();
			break;
		}
	}

	/**
	 * BUMPER: UPDATE REGENERATING
	 * set the state to idle after the animation is
	 * complete
	 */
	public void bumperUpdateRegenerate() {
		if (m_animationPlayer.IsAnimOver()) {
			switchState(0);
		}
	}

	/**
	 * SETUP: Shoot 
	 * configure the shoot unit from the level data
	 * @param data
	 * @param offset
	 * @return
	 */
	int shootSetup(byte[] data, int offset) {
		m_x = 0;
		m_y = 0;
		m_prevX = m_x;
		m_prevY = m_y;
		m_sprite = cGame.s_test2_sprites[data[offset + 13]];
		m_animationPlayer = new GLLibPlayer(m_sprite, 0, 0);

		m_hp = 10 * cGame.DIFF_SCALE_ARRAY[cGame.s_Difficulty];
		m_hpMax = 10 * cGame.DIFF_SCALE_ARRAY[cGame.s_Difficulty];

		m_data = new int[12];
		m_data[0] = cGame.GetCinematicIndex(data[offset + 9]);

		// m_data[2] holds the cinematic frame, and -1 means inactive. The update functions return
		// immediately while it is -1.
		m_data[1] = -1;
		m_data[2] = -1;
		m_data[3] = cGame.resetShootPattern(m_data[0]);
		m_data[4] = -1;
		m_data[5] = data[offset + 10];
		// read the x offset as an unsigned byte
		if (m_data[5] < 0)
			m_data[5] &= 0xFF;

		m_data[6] = data[offset + 11];

		m_data[7] = data[offset + 14];
		m_data[8] = data[offset + 15];
		m_data[9] = data[offset + 16];
		m_data[10] = GLLib.Mem_GetShort(data, offset + 3);
		m_data[11] = GLLib.Mem_GetShort(data, offset + 5);
		palette = m_data[9];

		m_weaponReactionOffset = -1;
		m_layer = 3;

		m_stunCounter = -1;
		m_iCurrentState = 0;
		// 17 matches the end of the last byte read, at offset + 16.
		return 17;
	}

	/**
	 * SETUP: SHOOT BOSS
	 * 
	 * @param data
	 * @param offset
	 */
	int shootBossSetup(byte[] data, int offset) {

		m_x = 0;
		m_y = 0;
		m_prevX = m_x;
		m_prevY = m_y;
		m_sprite = cGame.s_test2_sprites[6];
		m_animationPlayer = new GLLibPlayer(m_sprite, 0, 0);
		m_hp = 100;
		m_hpMax = 100;
		m_data = new int[12];
		m_data[0] = cGame.GetCinematicIndex(data[offset + 9]);

		m_data[1] = -1;
		m_data[2] = -1;
		m_data[3] = cGame.resetShootPattern(m_data[0]);
		m_data[4] = data[offset + 7];
		m_data[5] = data[offset + 10];
		m_data[6] = data[offset + 11];

		m_data[7] = data[offset + 13];

		m_weaponReactionOffset = -1;
		m_layer = 3;

		m_stunCounter = -1;
		m_iCurrentState = 0;
		// 14 matches the end of the last byte read, at offset + 13.
		return 14;

	}

	/**
	 * SHOOT : SET BLOCK
	 * 
	 * @param block_
	 */
	void setBlock(int block_) {
		m_data[1] = block_;
	}

	/**
	 * RESET SHOOTING
	 * reset shooting units
	 */
	void resetShootUnit() {

		m_animationPlayer = new GLLibPlayer(m_sprite, 0, 0);

		// Type 46 keeps its own cinematic and level hit points. All other types get cinematic 31,
		// 100 hit points and round 0, and are parked at (-240, -304).
		if (m_type != 46) {
			m_data[0] = cGame.GetCinematicIndex(31);
		}
		m_data[2] = -1;
		m_data[3] = cGame.resetShootPattern(m_data[0]);

		if (m_type != 46) {
			m_hp = 100;
			m_hpMax = 100;
			m_shootBossRound = 0;
			m_x = -GLLib.Math_IntToFixedPoint(240);
			m_y = -GLLib.Math_IntToFixedPoint(304);
		} else {
			m_hp = m_data[8];
			m_hpMax = m_data[8];
		}
		m_iCurrentState = 0;
		m_iNextState = -1;

	}

	/**
	 * SHOOT : UPDATE
	 * update shooting units
	 */
	void shootUpdate() {
		// skip update
		if (m_data[2] == -1) {
			return;
		}

		if (testFlag(7)) {
			return;
		}

		updateCommon();

		if (m_iCurrentState == 4) {
			int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
			int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
			shootExplosion(GLLib.Math_FixedPointToInt(m_x) + cameraX + m_data[5], GLLib.Math_FixedPointToInt(m_y) + cameraY + m_data[6]);
			stopShooter();

			cGame.s_numberOfEnemiesKilled++;

			m_animationPlayer.SetAnim(-1, -1);

			if (m_data[7] != -1) {
				dropItem(GLLib.Math_FixedPointToInt(m_x) + cameraX + m_data[5], GLLib.Math_FixedPointToInt(m_y) + cameraY + m_data[6], m_data[7]);
			}

			return;
		}

		// This unit's rect is moved into camera space before the test, while the player's rect is
		// used as is.
		if (cGame.comRectIntersectRect(m_rX0 - GLLibPlayer.Tileset_GetCameraX(3), m_rY0 - GLLibPlayer.Tileset_GetCameraY(3), m_rX1 - m_rX0, m_rY1 - m_rY0,
				cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY0, cGame.s_game_player.m_rX1 - cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY1 - cGame.s_game_player.m_rY0) && s_playerInvincibleTimer <= 0 && !playerShootIsInvicible()) {

			// Touching the unit kills the player outright unless the player's animation is 7, and
			// lives are forced to 1. The unit itself takes 30 damage.
			if (cGame.s_game_player.m_animationPlayer.GetAnim() != 7) {
				cGame.s_game_player.addDamage(9999);
				s_player_lives = 1;
			}
			addDamage(30);
			if (m_hp <= 0) {
				int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
				int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
				shootExplosion(GLLib.Math_FixedPointToInt(m_x) + cameraX + m_data[5], GLLib.Math_FixedPointToInt(m_y) + cameraY + m_data[6]);
				stopShooter();
				m_animationPlayer.SetAnim(-1, -1);

				m_data[2] = -1;
				m_data[3] = cGame.resetShootPattern(m_data[0]);

				// On death the unit goes dormant (m_data[2] = -1) and gets its hit points back
				// from m_data[8], not from the difficulty-scaled value set up earlier.
				m_hp = m_data[8];
				m_hpMax = m_data[8];
				m_iCurrentState = 0;
				m_iNextState = -1;
			}

		}

		if (cGame.s_shootFakeTimer == 0) {
			try {
				// The current frame is passed and then incremented for the next call.
				m_data[3] = cGame.updateShootCinematic(m_data[0], 1, m_data[2]++, this, m_data[3]);
			} catch (Exception ns) {

			}
		}

		updateFrameRect(this);
	}

	void shootBossUpdate() {
		// skip update
		if (m_data[2] == -1) {
			return;
		}

		if (m_shootBossRound == 0) {
			setFlag(6);
		}

		updateCommon();

		// State 2 is folded back to 0 every frame for the boss.
		if (m_iCurrentState == 2) {
			m_iCurrentState = 0;
		}

		// m_shootExplosion limits the explosion and the item drop to one per death.
		if (m_iCurrentState == 4 && m_shootExplosion) {
			
			int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
			int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
			m_shootExplosion = false;
			shootExplosion(GLLib.Math_FixedPointToInt(m_x) + cameraX + m_data[5], GLLib.Math_FixedPointToInt(m_y) + cameraY + m_data[6]);

			dropItem(GLLib.Math_FixedPointToInt(m_x) + cameraX + m_data[5], GLLib.Math_FixedPointToInt(m_y) + cameraY + m_data[6], m_data[7]);

			// The frame is recorded so the round change below waits at least one frame after it.
			if (cGame.s_shootBossDestory == 4 || cGame.s_shootBossDestory == 10) {
				cGame.s_shootBossChangeRoundFrame = GLLib.s_game_currentFrameNB;
			}
		}

		/*!!! BOSS SCRIPT !!!*/
		detectPlayerCollidedShootBoss();

		m_shootBossCounter += GLLib.s_game_frameDT;

		if (m_iCurrentState != 4) {

			if (m_type <= 79 && m_shootBossRound == 1) {
				int shoot_type = GLLib.Math_Rand(0, 3);
				// A roll of 2 is turned into shot type 5.
				if (shoot_type == 2)
					shoot_type = 5;
				// Within each 5000-unit cycle of m_shootBossCounter, shots come only in the first
				// 3000, and only on every 20th frame.
				if (GLLib.s_game_currentFrameNB % 20 == 0 && m_shootBossCounter <= 3000) {
					shoot(shoot_type, 0);
				}

			} else if (m_type > 79 && m_shootBossRound == 2) {

				int shoot_type = GLLib.Math_Rand(0, 6);
				if (shoot_type == 2)
					shoot_type = 5;
				if (GLLib.s_game_currentFrameNB % 20 == 0 && m_shootBossCounter <= 3000 && shoot_type != 2) {
					shoot(shoot_type, 0);
				}

			}

		}

		if (m_shootBossCounter > 5000)
			m_shootBossCounter = 0;

		if (cGame.s_shootFakeTimer == 0) {
			m_data[3] = cGame.updateShootCinematic(m_data[0], 1, m_data[2]++, this, m_data[3]); 
		}

		int targetAnim = -1;
		int offsetAnim = 0;
		switch (m_type) {
		case 75:
			if (m_animationPlayer.GetAnim() != 0) {
				targetAnim = 0;
			}
			break;
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
			// Each type from 76 up uses a pair of animations: 2 * (type - 76) + 1 while alive and
			// the next one in state 4. For example, type 76 uses 1 and 2, and type 85 uses 19 and
			// 20.
			offsetAnim = 2 * (m_type - 76) + 1;
			if (m_iCurrentState == 4) {
				offsetAnim++;
			}
			if (m_animationPlayer.GetAnim() != offsetAnim) {
				targetAnim = offsetAnim;
			}
			break;
		}

		if (targetAnim != -1) {
			m_animationPlayer.SetAnim(targetAnim, -1);
		}

		if (m_data[0] != -1 && m_data[2] == -1) {

			if (cGame.s_shootBossDestory == 4  && m_shootBossRound == 1 && GLLib.s_game_currentFrameNB >= cGame.s_shootBossChangeRoundFrame + 1) {
				m_shootBossRound++;
				m_data[0] = cGame.GetCinematicIndex(16);
			} 
			
			if (cGame.s_shootBossDestory == 10 && GLLib.s_game_currentFrameNB >= cGame.s_shootBossChangeRoundFrame + 1) {
				m_shootBossRound++;
				m_data[0] = cGame.GetCinematicIndex(17);
				
				cGame.s_numberOfEnemiesKilled++;
			}

			// Whenever the cinematic is dormant, it restarts from frame 0 with a fresh shoot
			// pattern.
			m_data[2] = 0;
			m_data[3] = cGame.resetShootPattern(m_data[0]);
		}

		// After round 2, a random explosion may appear every 10th frame until the level ends.
		if (m_shootBossRound > 2 && GLLib.s_game_currentFrameNB % 10 == 0 && GLLib.Math_Rand(0, 3) == 1 && !cGame.s_shootEndLevel) {
			shootExplosion(GLLib.Math_FixedPointToInt(m_x) + m_data[5], GLLib.Math_FixedPointToInt(m_y) + m_data[6]);
		}

		updateFrameRect(this);

	}

    // ---------------------------------------------------
    // Items
    void dropItem(int x_, int y_, int item_)
    {
        switch (item_)
        {
            case 0:
                // no item 0 in challenge levels
                if(cGame.s_isChallengeLevel) { return; }
                cGame.clAdd(1, x_, y_, cGame.s_test2_sprites.length-2, 4, item_);
                break;           
            case 1:
                // no weapon item once the weapon is at level 3
                if(s_weapon == 3) { return; }
                cGame.clAdd(1, x_, y_, cGame.s_test2_sprites.length-2, 3, item_);
                break;                 
            default:
                cGame.clAdd(1, x_, y_, cGame.s_test2_sprites.length-2, GLLib.Math_Rand(0,3), item_);
                break;
        }
    } 
    
    // =========================================================
    // Sets forced pattern, palette, battle round and level end =
    // =========================================================
    static void SetShootState(cEntity entity, int pattern, int newPalette, int battleRound, int endLevel)
    {
        // -------------------------------------------------------------------------
        // Set pattern --------------------------------------------------------
        if(pattern != -1 )
        {
             // Get Cinematic pattern insted assets index
             entity.m_data[0] = cGame.GetCinematicIndex(pattern);
             
             // Reset Shoot
             entity.m_data[2] = 0;
             entity.m_data[3] = cGame.resetShootPattern(entity.m_data[0]);
        }
        
        // -------------------------------------------------------------------------
        // Set change of battle round -----------------------------------------
        if(battleRound != -1 )
        {
            entity.m_shootBossRound = battleRound;
              
            // Boss parts 76..79 become hittable in round 1
            if(entity.m_shootBossRound == 1 && entity.m_type >= 76 && entity.m_type <= 79) 
            { 
                entity.m_flags &= ~0x40; 
            }
            
            // Boss parts 80..85 become hittable in round 2
            if(entity.m_shootBossRound == 2 && entity.m_type >= 80 && entity.m_type <= 85) 
            { 
                entity.m_flags &= ~0x40; 
            }
        }
        
        // -------------------------------------------------------------------------
        // Set change of palette ----------------------------------------------
        if(newPalette != -1 )
        {
            entity.palette = newPalette;
        }
        
        // -------------------------------------------------------------------------
        // Set end Level ------------------------------------------------------
        if(endLevel == 1 )
        {
            // Reset player shot timer
            cGame.s_game_player.m_stunCounter = 0; 
            
            // Disable Weapon
            s_weapon_stored = s_weapon;
            // With s_weapon at 0 the player shot gate (s_weapon < 1) stops all player fire; the
            // level is kept in s_weapon_stored.
            s_weapon = 0;
            
            cGame.s_game_player.setFlag(6);
            
            //notify pattern timeline();
            cGame.s_shootEndLevel = true; 
        }
        
        // Writes to standard output on every call.
        System.out.println(" pattern: " + pattern + "   palette: " + newPalette + "   battleRound: " + battleRound + "   endlevel: " + endLevel);
    }
    
    // ------------------------------------
    void shoot(int pattern_, int timer_)
    {
        int i;
        int[] markers;
        int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
        int cameraY = GLLibPlayer.Tileset_GetCameraY(3);

        // markers depend on entity type ------------
        if(m_type >= 75 && m_type <= 85) // boss parts
        {
            // Boss parts add twice m_data[6] vertically and no m_data[5], e.g. m_data[6] = 8 puts
            // markers 16 px lower.
            markers = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x) + cameraX, GLLib.Math_FixedPointToInt(m_y) + cameraY + 2*m_data[6]); 
        }
        else if(m_type == 48) // placed with its own offsets
        {
            markers = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x) + m_data[3], GLLib.Math_FixedPointToInt(m_y) + m_data[4]); 
        }    
        else if(m_type == 47) // camera relative, no offset
        {
            markers = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x) + cameraX, GLLib.Math_FixedPointToInt(m_y) + cameraY); 
        }        
        else
        {
            // camera relative with offsets
            markers = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x) + cameraX + m_data[5], GLLib.Math_FixedPointToInt(m_y) + cameraY + m_data[6]); 
        }

        // ---------------------------------------------
        // Shoot to every markers found --------------------------------------
        if(markers != null)
        {
            // shoot
            for(i = 0; i < markers.length; i+= 2)
            {
                // markers holds x, y pairs, hence the step of 2; positions are converted to fixed
                // point for the bullet call.
                cGame.shoot_bullet_pattern(pattern_, GLLib.Math_IntToFixedPoint(markers[i+0]), GLLib.Math_IntToFixedPoint(markers[i+1]),2);
            }
        }
    }

    // ---------------------------------------------------
    void shootPaint()
    {
        // m_data[2] is -1 while idle (see testLaunch and stopShooter), so idle shooters are not
        // drawn.
        if(m_data[2] == -1) { return; }
        
        m_sprite.SetCurrentPalette(palette);
        
        // fix animplayer position
        m_animationPlayer.SetPos(GLLib.Math_FixedPointToInt(m_x) + m_data[5], GLLib.Math_FixedPointToInt(m_y) + m_data[6]);

        paintCommon();        
        GLLib.SetColor(0x00FF0000);
        // The collision rect is stored in world coordinates; subtracting the camera gives screen
        // coordinates.
        GLLib.DrawRect(m_rX0 - GLLibPlayer.Tileset_GetCameraX(3), m_rY0 - GLLibPlayer.Tileset_GetCameraY(3), m_rX1-m_rX0, m_rY1-m_rY0);

    }
    
    // ---------------------------------------------------
    void shootBossPaint()
    {
        if(m_data[2] == -1 || cGame.s_shootEndLevel) { return; }

        // shadow pass with palette 1, offset by (10, 15)
        m_sprite.SetCurrentPalette(1);
        m_animationPlayer.SetPos(GLLib.Math_FixedPointToInt(m_x)+10, GLLib.Math_FixedPointToInt(m_y)+15);
        // Types 75 and 82 get no shadow pass.
        if(m_type != 75 && m_type != 82) 
        {
            m_animationPlayer.Render();
        }
        GLLib.PFX_DisableEffect(11);

        // Bosshit pallete
        if(m_iCurrentState == 2)
        {
            // State 2 is set by contact in detectPlayerCollidedShootBoss, so a touched boss is
            // drawn with palette 2.
            m_sprite.SetCurrentPalette(2);
        }
        else // Else - continues with the current selected palette for the pattern
        {
            m_sprite.SetCurrentPalette(palette); 
        }
        
        // fix animplayer position
        m_animationPlayer.SetPos(GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));

        // Paint collision box ---------------
        paintCommon();        
        GLLib.SetColor(0x00FF0000);
        GLLib.DrawRect(m_rX0 - GLLibPlayer.Tileset_GetCameraX(3), m_rY0 - GLLibPlayer.Tileset_GetCameraY(3), m_rX1-m_rX0, m_rY1-m_rY0);
    }

    // ---------------------------------------------------
    void testLaunch(int block_, int trigger_)
    {
        if(m_data[2] != -1 ) { return; } // dont launch if already firing

        if(block_==m_data[1] && trigger_ == m_data[4])
        {
            m_data[2] = 0; // start shooting!

            // Start boss trigger -----------
            if(m_type == 75)
            {
                cGame.s_isShootBossTrigger = true;
            }
        }
        
        // the boss also launches one block early
        if(m_type == 75 )
        {
            // With the same trigger, the boss also starts at the block before its own.
            if(trigger_ == m_data[4] && block_ == m_data[1] - 1)
            {
                m_data[2] = 0; // start shooting!
                cGame.s_isShootBossTrigger = true;
            }
        }

        // the other boss parts follow the boss trigger; the last one clears it
        if(cGame.s_isShootBossTrigger == true)
        {
            // Every part 76..85 starts whenever the trigger is set, but type 85 clears it, so a
            // part updated after type 85 in the same pass is not launched through this path.
            if(m_type >= 76 && m_type <= 85)
            {
                m_data[2] = 0; // start shooting!
                if(m_type == 85 )
                {
                    cGame.s_isShootBossTrigger = false;
                }
            }
        }
        
    }

    // ---------------------------------------------------
    int stopShooter()
    {
        // stop firing
        m_data[2] = -1;

        // reset pattern
        m_data[3] = cGame.resetShootPattern(m_data[0]);

        // Returns the fresh pattern state also stored in m_data[3].
        return m_data[3];
    }
    
    // ---------------------------------------------------
    void updateBansheeRect()
    {
        int cameraX, cameraY;

        cameraX = GLLibPlayer.Tileset_GetCameraX(3);
        cameraY = GLLibPlayer.Tileset_GetCameraY(3);
        // The result goes into the shared s_rect and is overwritten by the next rect fill.
        cGame.comGetRect(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x) + m_data[5] + cameraX, GLLib.Math_FixedPointToInt(m_y) + m_data[6] + cameraY, 0, s_rect);
    }

    // ---------------------------------------------------
    static void shootExplosion(int x_, int y_)
    {
        int emitter;

        // particle burst
        emitter = cGame.createEmitter(x_, y_);
        cGame.setEmitterAsset(emitter, 14, 17);
        cGame.setEmitterAsset(emitter, 11, 256);
        cGame.setEmitterAsset(emitter, 15, 600);
        cGame.setEmitterAsset(emitter, 18, 8);
        cGame.setEmitterAsset(emitter, 19, 12);
        cGame.setEmitterAsset(emitter, 3, 6);
        cGame.startEmitter(emitter);

        // single particle
        emitter = cGame.createEmitter(x_, y_);
        cGame.setEmitterAsset(emitter, 14, 17);
        cGame.setEmitterAsset(emitter, 11, 0);
        cGame.setEmitterAsset(emitter, 15, 600);
        cGame.setEmitterAsset(emitter, 18, 1);
        cGame.setEmitterAsset(emitter, 19, 1);
        cGame.setEmitterAsset(emitter, 3, 11);
        cGame.startEmitter(emitter);

        cGame.startSound(1, 3, false, 0);
    }
    
    void detectPlayerCollidedShootBoss()
    {
        // Round 1 damages only types below 80 (75..79), round 2 all types; round 0, rounds above 2
        // and a dead boss (state 4) never hurt on contact.
        if(m_shootBossRound == 0 || m_iCurrentState == 4 
        || (m_shootBossRound==1 && m_type >= 80) 
        || m_shootBossRound > 2) // contact damage only in rounds 1 and 2
        {
            return;
        }
        // IF the player touch the boss, the player takes the full damage.
        if(cGame.comRectIntersectRect(m_rX0 - GLLibPlayer.Tileset_GetCameraX(3), m_rY0 - GLLibPlayer.Tileset_GetCameraY(3), m_rX1-m_rX0, m_rY1-m_rY0, cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY0, cGame.s_game_player.m_rX1-cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY1-cGame.s_game_player.m_rY0))
        { 
            if(s_playerInvincibleTimer<=0)
            {
                // For player
                cGame.s_game_player.addDamage(9999);
                
                // with player anim 7 the boss takes full damage and the player is left one life
                if(cGame.s_game_player.m_animationPlayer.GetAnim()==7)
                {
                    // For the bosses 
                    addDamage(9999);
                    // Lives are forced to 1 whatever the count was before.
                    s_player_lives = 1;
                }
                else
                {
                    addDamage(1);
                }
                // Setting state 2 switches the boss to the hit palette in shootBossPaint.
                m_iCurrentState = 2;
            } 
        }
    }
    
    // ===================================================
    // Ground shooter
    // ---------------------------------------------------
    int shootGroundSetup(byte buff_[], int offset_)
    {
        // Ground units keep m_x, m_y at 0; their placement lives in m_data[3], m_data[4].
        m_x = m_y = 0;
        m_prevX = m_x;
        m_prevY = m_y;

        // setup sprite
        m_sprite = cGame.s_test2_sprites[buff_[offset_+9]];
        m_animationPlayer = new GLLibPlayer(m_sprite, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));

        m_weaponReactionOffset = -1;

        // args
        m_data = new int[7];        
       
        // Record layout read here: bytes 3-4 sx, 5-6 sy, 7 pattern, 9 sprite index, 10-11 signed
        // offsets (-128..127); 12 is returned as the record length.
        m_data[0] = cGame.GetCinematicIndex(buff_[offset_+7]); // change index to cinematic pattern
        m_data[3] = GLLib.Mem_GetShort(buff_, offset_+3); // sx
        m_data[4] = GLLib.Mem_GetShort(buff_, offset_+5); // sy
        m_data[5] = buff_[offset_+10];  // offsetX
        m_data[6] = buff_[offset_+11];  // offsetY
        
        // Layer
        m_layer = 3;
        
        // reset entity
        resetGroundUnit();

        return 12;
    }

    // ---------------------------------------------------
    void shootAddGroundOffset(int offset_y_)
    {
        // The cast keeps only the low 16 bits of the offset, e.g. 70000 becomes 4464; the entity
        // is then inserted into the grid cell for its new position.
        m_data[4] += (short)offset_y_;

        // insert entity into new cell
        cGame.spInsertEntity(s_grid, this, cGame.spGetCell(s_grid, GLLib.Math_FixedPointToInt(m_x) + m_data[3], GLLib.Math_FixedPointToInt(m_y) + m_data[4]));
    }

    // ---------------------------------------------------
    void resetGroundUnit()
    {
        // reset anim
        m_animationPlayer.SetAnim(0, -1);

        // reset life
        m_hp = m_data[6];
        m_hpMax = m_data[6];

        // reset counter and state
        m_stunCounter = 0;
        m_iCurrentState = 0;
        m_iNextState = -1;

        // reset entity position
        m_x = 0;
        m_y = 0;

        // reset pattern data
        m_data[1] = 0;
        if(m_data[0] != -1)
        {
            m_data[2] = cGame.resetShootPattern(m_data[0]);
        }
    }

    // ----------------------------------------
    void shootGroundUpdate()
    {
        if(testFlag(7)) { return; }

        updateEntityRect(this);

		// update entity rect with ent position
        s_rect[0] += m_data[3];
        s_rect[1] += m_data[4];
        s_rect[2] += m_data[3];
        s_rect[3] += m_data[4];

        // cull against canvas
        if(!cGame.comIsOnScreen(s_rect[0], s_rect[1], s_rect[2], s_rect[3])) { return; } // not on screen

        // start launch pattern
        if(m_data[0] != -1 && m_data[1] == -1)
        {
            // reset pattern
            m_data[1] = 0;
            // Restarts only a unit that has a pattern and was stopped by stopGroundShooter.
            m_data[2] = cGame.resetShootPattern(m_data[0]);
        }

        // common state behavior
        updateCommon();
        if(m_iCurrentState == 4)
        {
            // play death animation
            if(m_sprite._anims_naf.length > 16) 
            {
                if(m_animationPlayer.GetAnim() != 16)
                {
                    shootExplosion(GLLib.Math_FixedPointToInt(m_x) + m_data[3], GLLib.Math_FixedPointToInt(m_y) + m_data[4]);
                }
                m_animationPlayer.SetAnim(16, -1);
            }
            else
            {
                if(m_animationPlayer.GetAnim() != -1)
                {
                    shootExplosion(GLLib.Math_FixedPointToInt(m_x) + m_data[3], GLLib.Math_FixedPointToInt(m_y) + m_data[4]);
                }
                m_animationPlayer.SetAnim(-1, -1);
            }             
            
            // ==================================================
            // End level once 4 targets are destroyed ===========
            if(cGame.s_cameraPosY == 0)
            {
                cGame.s_shootBossDestory++;
                if(cGame.s_shootBossDestory == 4)
                {
                    if(cGame.s_shootEndLevel != true)
                    {
                        cGame.StartCinematic(cGame.GetCinematicIndex(20));
                         
                        // reset player shot timer
                        cGame.s_game_player.m_stunCounter = 0; 
                        
                        // Disable weapon
                        s_weapon_stored = s_weapon;
                        s_weapon = 0;

                        cGame.s_game_player.setFlag(6);               
                    }
                    cGame.s_shootEndLevel = true; // notify pattern timeline()
                }
            }
            return;
        }       
            
        // get tower angle with player
        int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
        int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
        int x = GLLib.Math_FixedPointToInt(m_x) + m_data[3] - cameraX;
        int y = GLLib.Math_FixedPointToInt(m_y) + m_data[4] - cameraY;
        int px = GLLib.Math_FixedPointToInt(cGame.s_game_player.m_x);
        int py = GLLib.Math_FixedPointToInt(cGame.s_game_player.m_y);
        // The angle is split in steps of 30, e.g. 95 gives anim 3 and firing anim 11; anims below
        // 8 turn at once, the others are only replaced once they finish.
        int angle = GLLib.Math_FixedPointToInt(cGame.comAtan2(px - x, py - y));
        int anim = angle / 30;

        // rotation update
        if(m_animationPlayer.GetAnim() < 8 || m_animationPlayer.IsAnimOver())
        {            
            m_animationPlayer.SetAnim(anim, -1);
        }

        // start firing at player
        m_stunCounter += GLLib.s_game_frameDT;
        // Timed aimed shots are only for units without a cinematic pattern; subtracting 1300 keeps
        // the remainder, e.g. 1340 leaves 40, so the rate does not drift.
        if(m_stunCounter >= 1300 && m_data[0] == -1)
        {
            m_stunCounter -= 1300;

            // rotation update
            m_animationPlayer.SetAnim(anim + 8, 1);

            // shoot
            int[] markers = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x) + m_data[3], GLLib.Math_FixedPointToInt(m_y) + m_data[4]);
            if(markers != null)
            {
                // shoot
                for(int i = 0; i < markers.length; i += 2)
                {
                    cGame.addBullet(cGame.s_test2_sprites[4], 7, 16, GLLib.Math_IntToFixedPoint(markers[i+0]), GLLib.Math_IntToFixedPoint(markers[i+1]), 150 * GLLib.Math_Cos(angle), 150 * GLLib.Math_Sin(angle), 1);
                }
            }
        }

        // Shoot only if is Cinematic pattern
        if (m_data[0] == -1 || cGame.s_shootFakeTimer != 0) { return; }

        // launch shoot
        m_data[2] = cGame.updateShootCinematic(m_data[0], 1, m_data[1]++, this, m_data[2]);
    }

    // ---------------------------------------------------
    void shootGroundPaint()
    {
        // The rect is rebuilt here and not reused from update, because s_rect may have been
        // overwritten by other entities since then.
        updateEntityRect(this); 

        // update entity rect with ent position
        s_rect[0] += m_data[3];
        s_rect[1] += m_data[4];
        s_rect[2] += m_data[3];
        s_rect[3] += m_data[4];

        // cull against canvas
        if(!cGame.comIsOnScreen(s_rect[0], s_rect[1], s_rect[2], s_rect[3])) { return; } // not on screen

        int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
        int cameraY = GLLibPlayer.Tileset_GetCameraY(3);

        // fix animplayer position
        m_animationPlayer.SetPos(GLLib.Math_FixedPointToInt(m_x) + m_data[3] - cameraX, GLLib.Math_FixedPointToInt(m_y) + m_data[4] - cameraY);
        paintCommon();
    }

    // ---------------------------------------------------
    void updateGroundUnitRect()
    {
        cGame.comGetRect(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x) + m_data[3], GLLib.Math_FixedPointToInt(m_y) + m_data[4], 0, s_rect);
    }

	// ---------------------------------------------------
    void stopGroundShooter()
    {
        // stop pattern
        m_data[1] = -1;
    }

    // ===================================================
    // Player Shoot Entity
    // ---------------------------------------------------
    static final int SHOOT_DASH_PLAYER_SPEEDX  = GLLib.Math_IntToFixedPoint(180);
    static final int SHOOT_PLAYER_SPEEDX           = GLLib.Math_IntToFixedPoint(180);
    static final int SHOOT_PLAYER_SPEEDY_FORWARD   = GLLib.Math_IntToFixedPoint(240);
    static final int SHOOT_PLAYER_SPEEDY_REAR      = GLLib.Math_IntToFixedPoint(180);
    static final int SHOOT_PLAYER_START_X          = GLLib.Math_IntToFixedPoint(240 / 2);
    static final int SHOOT_PLAYER_START_Y          = GLLib.Math_IntToFixedPoint(240 - 12);
    static final int SHOOT_PLAYER_DASH_RETURN_Y    = GLLib.Math_IntToFixedPoint(243);
    static final int SHOOT_PLAYER_ROLL_SPEED       = GLLib.Math_IntToFixedPoint(120);
    static final int SHOOT_PLAYER_DASH_START_SPEED = GLLib.Math_IntToFixedPoint(50);
    static final int SHOOT_PLAYER_DASH_SPEED       = -GLLib.Math_IntToFixedPoint(220);
    static final int SHOOT_PLAYER_DASH_RETURN_SPEED= GLLib.Math_IntToFixedPoint(100);
    static final int SHOOT_PLAYER_SHOOT_SPEED      = -GLLib.Math_IntToFixedPoint(560);
    static int s_shootShadowScale = 40;
    public int m_shootNum;

    // ---------------------------------------------------
    int playerShootSetup(byte[] buff_, int offset_)
    {
        resetPlayerShootPosition();

        // setup sprite
        m_sprite = cGame.s_test2_sprites[0];
        
        m_animationPlayer = new GLLibPlayer(m_sprite, 120, 152);
        m_animationPlayer.SetAnim(0, -1);

        m_weaponReactionOffset = -1;
        
        // Layer
        m_layer = 3;

        // reset player
        resetPlayerShoot();        
        // Also set by resetPlayerShoot; the stored level starts at 1 too.
        s_weapon = 1;
        s_weapon_stored = 1;
        
        // Returns 0, so no record bytes are consumed, unlike the ground setup which returns 12.
        return 0;
    }   
    
    // ---------------------------------------------------
    void resetPlayerShootPosition()
    {
        m_x = m_prevX = SHOOT_PLAYER_START_X;
        m_y = m_prevY = SHOOT_PLAYER_START_Y;
    }

    // ---------------------------------------------------
    void resetPlayerShoot()
    {
        s_player_lives = 3;
        s_playerCanDash = false;
        s_playerInvincibleTimer = 0;

        // reset rest of player
        resetPlayerShootLife();

        // reset shot timer, weapon and shot count
        m_stunCounter = 0;
        s_weapon = 1;
        // Starting at 3 means no shots until a key press resets the count, unless auto shot is on.
        m_shootNum = 3;
    }

    // ---------------------------------------------------
    void resetPlayerShootLife()
    {
        m_iCurrentState = 0;
        m_hp = 1;
        m_hpMax = 1;
    }

    // ---------------------------------------------------
    void playerShootUpdate()
    {
        m_prevX = m_x;
        m_prevY = m_y;

        int i;
        int[] markers;
        int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
        int cameraY = GLLibPlayer.Tileset_GetCameraY(3);

        // if spawning, respawn player and disable spawn state
        if(m_iCurrentState == 34)
        {
            // State 34 is set just before switching to the game over state; the next update clears
            // it and skips the rest of the frame.
            m_iCurrentState = 0;
            resetPlayerShootLife();
            return;
        }

        // if we're invincible from taking a hit, count down until invincibility ends
        if(s_playerInvincibleTimer <= 0) 
        { 
            // common state behavior
            updateCommon();
            s_playerInvincibleTimer = 0; 
            if(m_iCurrentState == 4)
            {
                m_animationPlayer.SetAnim(-1, -1);
                // new death anim
                if (m_stunCounter == 0)
                {
                    shootExplosion(GLLib.Math_FixedPointToInt(m_x) + cameraX, GLLib.Math_FixedPointToInt(m_y) + cameraY);
                    cGame.s_hudOldPlayerHP = s_player_lives;
                    s_player_lives--;

                    // spawn
                    if(s_player_lives > 0)
                    {
                        // clear previous life
                        resetPlayerShootLife();
                        
                        // Pass weapon down one level on each dead
                        if(cEntity.s_weapon >= 1) 
                        { 
                            if(cEntity.s_weapon == 3)
                            { 
                                cEntity.s_weapon = 2; 
                            }  
                            else
                            { 
                                cEntity.s_weapon = 1; 
                            }                          
                        }
                        else 
                        {
                            cEntity.s_weapon = 0; 
                        }
                        // start spawn anim
                        m_animationPlayer.SetAnim(1, -1);
                        // Invincibility lasts 1000 in s_game_frameDT units and also plays the
                        // spawn anim.
                        s_playerInvincibleTimer = 1000;
                        return;
                    }
                    // dead ...
                    else
                    {
                        // Final death puts the weapon back to 1 for the next game.
                        cEntity.s_weapon = 1;
                        cGame.startSound(0, 20, false, 0);
                    }
                    
                }
                // delay before going to die menu
                m_stunCounter += GLLib.s_game_frameDT;
                if(m_stunCounter >= 1000)
                {
                    cGame.s_initDone = false;
                    
                    // reset entity
                    resetPlayerShootPosition();

                    // reset bullets
                    cGame.resetBullets();
                    
                    // stop spawn
                    m_animationPlayer.SetAnim(1, -1);

                    // reset player
                    resetPlayerShoot();
                    
                    // game over -----------------------------------
                    m_iCurrentState = 34; // change state to spawn to avoid double call in failOnMenu()
                    cGame.game_SwitchState(26);
                }

                return;
            }
        }
        else 
        { 
            s_playerInvincibleTimer -= GLLib.s_game_frameDT;
            resetPlayerShootLife();
        }
        
        // player movment
        // flying mode ------------------------
        if(cGame.s_isCinematicRunning == false && !s_isSuperPowerModeActive)
        {
          playerShootMove();
        }

        // fix out of bounds
        updateFrameRect(this);
        // Bounds: left 0, top 30 unless the level is ending, right 240, bottom 279; while ending,
        // the player may leave through the top.
        if(m_rX0 < 0) { m_x -= GLLib.Math_IntToFixedPoint(m_rX0); }
        // m_rY0 - 30 is negative here, so the player moves down, e.g. m_rY0 = 25 moves 5 px.
        if(m_rY0 < 30 && cGame.s_shootEndLevel == false) { m_y -= GLLib.Math_IntToFixedPoint(m_rY0-30); }
        // The level passes once the whole rect is above the screen.
        if(m_rY1   < 0 && cGame.s_shootEndLevel) { cGame.s_passLevel = true; }
        // Re-centres using half the width, e.g. width 20 gives x = 230.
        if(m_rX1 > 240)  { m_x = GLLib.Math_IntToFixedPoint(240 - (m_rX1 - m_rX0) / 2); }
        if(m_rY1 > 279) 
        { 
            m_y = GLLib.Math_IntToFixedPoint(279 - (m_rY1 - m_rY0) / 2); 
            
            // fix anim animation
            if(m_animationPlayer.GetAnim() == 4)
            {
                m_animationPlayer.SetAnim(1, -1);
            }
        }

        // Recomputed after clamping so later collision tests use the corrected rect.
        updateFrameRect(this);

        // find key press input
        if(GLLib.WasKeyPressed(17))
        {
            // Super power needs more than one life.
            if (s_player_lives > 1) {
                // start super power mode -----------------------------------
                s_isSuperPowerModeActive = true;
                
                // Sfx
                cGame.startSound(1, -1, false, 0);
            }
        }
        // shoot buttom pressed
        if(GLLib.WasKeyPressed(5) || GLLib.WasKeyPressed(11)  )
        {
            // not nave block on cinematic or super buff            
            if(cGame.s_isCinematicRunning == false && !cGame.s_autoShootEnabled && !s_isSuperPowerModeActive) { m_shootNum = 0; }
        }

        // shot action
        m_stunCounter += GLLib.s_game_frameDT;

        // If the current weapon is weaker than 1, it will not shoot!
        if((m_stunCounter < 150) || (s_weapon < 1)) { return; }

        // ----------------------------------------------
        // With auto shot active it keeps shooting; otherwise only 3 shots per key press
        if((m_shootNum >= 3 && !cGame.s_autoShootEnabled) || cGame.s_isCinematicRunning == true || s_isSuperPowerModeActive) { return; }

        // ----------------------------------------------
        // Count the shot
        m_stunCounter = 0;
        m_shootNum++;

        // shoot
        markers = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x) + cameraX, GLLib.Math_FixedPointToInt(m_y) + cameraY);
        if(markers != null)
        {
            // start at the first marker
            i = 0; 
            
            // Weapon 1 fires from marker 0 only, weapon 2 from every marker after the first,
            // weapon 3 from all markers.
            if(s_weapon == 2) // weapon level 2 skips the first marker
            {               
                i = 2;
            }
            
            // ----------------------------------------------------------
            // Shoot from the markers ---------- 
            for(; i < markers.length; i+= 2)
            {
                // weapon level 1 uses only the first marker
                if(s_weapon == 1 && i >= 2) { break; }
              
                // sfx and shot
                cGame.startSound(1, 7, false,15);
                // Player bullets travel straight up with no x speed.
                cGame.addBullet(cGame.s_test2_sprites[4], 10, 17, GLLib.Math_IntToFixedPoint(markers[i+0]), GLLib.Math_IntToFixedPoint(markers[i+1]), 0, SHOOT_PLAYER_SHOOT_SPEED, 10);      
            } 
        } 
    }

public static void KillAllShootEntity()
{
	int x = 0;
	int y = 0;
	int camx = GLLibPlayer.Tileset_GetCameraX(3);
	int camy = GLLibPlayer.Tileset_GetCameraY(3);
	boolean Entity_all_clear_in_limit_zone = true;
	for ( int i = 0; i < s_numberOfEntities; i++ )
	{
		final cEntity entity = s_entities[ i ];
		if (entity.m_type == 46 )
		{
			// Type 46 offsets are used without a camera shift; types 48 and 57 are turned into
			// screen coordinates.
			x = GLLib.Math_FixedPointToInt( entity.m_x ) + entity.m_data[5];
			y = GLLib.Math_FixedPointToInt( entity.m_y ) + entity.m_data[6];
		}
		else if (entity.m_type == 48)
		{
			x = GLLib.Math_FixedPointToInt( entity.m_x ) + entity.m_data[3] - camx;
			y = GLLib.Math_FixedPointToInt( entity.m_y ) + entity.m_data[4] - camy;
		}
		else if (entity.m_type == 57)
		{
			x = GLLib.Math_FixedPointToInt( entity.m_x ) - camx;
			y = GLLib.Math_FixedPointToInt( entity.m_y ) - camy;
		}
		
	
		// only entities inside the screen and not already dying are killed
		if ( x > 0 && x <= 240 && y > 0 && y <= 304 && entity.m_iCurrentState != 4 )
		{
			if (	entity.m_type == 46 
				|| 	entity.m_type == 48 )
			{
				// Damage far above any hp set in this file, so the hit kills.
				entity.addDamage(9999);
			}
			else if (entity.m_type == 57)
			{				
				entity.setDestructibleToDie();
			}
		}
	
		// Flag 7 is cleared on every entity, killed or not.
		entity.unsetFlag( 7 );
	}
}

void playerShootPaint()
{
	if ( m_iCurrentState == 4 )
	{
		// Darkening grows with the stun counter and caps at half opacity, e.g. 100 gives
		// 256*100/500 = 51 and anything from 250 up clamps to 128, shifted into the alpha byte.
		GLLib.AlphaRect_SetColor( cGame.comClamp( 256 * m_stunCounter / 500, 0, 128 ) << 24 );
		GLLib.AlphaRect_Draw( GLLib.g, 0, 0, 240, 304 );
	}
	// blink while invincible
	if ( s_playerInvincibleTimer > 0 && ( System.currentTimeMillis() & 0x40 ) != 0 )
	{
		return;
	}
	m_animationPlayer.SetPos( GLLib.Math_FixedPointToInt( m_x ), GLLib.Math_FixedPointToInt( m_y ) );
	paintCommon();
	GLLib.SetColor( 0xff0000 );
	GLLib.DrawRect( m_rX0, m_rY0, m_rX1 - m_rX0, m_rY1 - m_rY0 );
}

boolean playerShootIsInvicible()
{
	if (m_animationPlayer.GetAnim() >= 5) return true;
	return false;
}

boolean playerShootIsDashing()
{
	if (m_animationPlayer.GetAnim() == 7) return true;
	return false;
}

void playerShootMove()
{
	int vx = 0;
	int vy = 0;
	// Releasing both keys cancels a pending dash, so when anim 5 ends it returns to anim 1 instead
	// of going on to anim 6.
	if (!GLLib.IsKeyDown(11) && !GLLib.IsKeyDown(5)) s_playerCanDash = false;
	
	// At the end of a level with the stun counter over 2000, the dash chain is forced and input is
	// cleared.
	if (cGame.s_shootEndLevel && m_stunCounter > 2000)
	{
		s_playerCanDash = true;
		if (m_animationPlayer.GetAnim() < 5) m_animationPlayer.SetAnim(5, 1);
		GLLib.ResetKey();
	}
	
	if (m_animationPlayer.GetAnim() >= 5)
	{
		// Speeds are fixed-point units per second, e.g. a 50 ms frame moves 180*50/1000 = 9
		// pixels' worth of fixed point.
		if (GLLib.IsKeyDown(10) || GLLib.IsKeyDown(3) ) m_x -= SHOOT_DASH_PLAYER_SPEEDX * GLLib.s_game_frameDT / 1000;
		if (GLLib.IsKeyDown(12) || GLLib.IsKeyDown(4) ) m_x += SHOOT_DASH_PLAYER_SPEEDX * GLLib.s_game_frameDT / 1000;
	}
	
	
	if (m_animationPlayer.GetAnim() == 5)
	{
		if (GLLib.IsKeyDown(11) || GLLib.IsKeyDown(5)) m_y += SHOOT_PLAYER_ROLL_SPEED * GLLib.s_game_frameDT / 1000;
		if ( m_animationPlayer.IsAnimOver() )
		{
			if (s_playerCanDash)
				m_animationPlayer.SetAnim(6, 1);
			else
				m_animationPlayer.SetAnim(1, -1);
		}	
		// Anims 5, 6, 7 and 9 return early so the normal eight-way movement below never runs
		// during a dash.
		return;
	}
	else if (m_animationPlayer.GetAnim() == 6)
	{
		m_y += SHOOT_PLAYER_DASH_START_SPEED * GLLib.s_game_frameDT / 1000;
		if (m_animationPlayer.IsAnimOver()) 
		{
			m_animationPlayer.SetAnim(7, 1);
			// Hits are tested on the frame anim 7 starts as well as on every later frame of it.
			dashAttackPlayerShoot();
		}
		return;
	}
	
	else if (m_animationPlayer.GetAnim() == 7)
	{
		m_y += SHOOT_PLAYER_DASH_SPEED * GLLib.s_game_frameDT / 1000;
		dashAttackPlayerShoot();
		if (m_animationPlayer.IsAnimOver()) 
		{
			// During the end-of-level state the dash anim restarts instead of moving to the return
			// anim.
			if (cGame.s_shootEndLevel && m_stunCounter > 2000)
			{
				m_animationPlayer.SetAnim(7);
			}
			else
			{
				m_animationPlayer.SetAnim(9, 1);
			}
		}
		return;
	}
	
	else if (m_animationPlayer.GetAnim() == 9)
	{
		m_y += SHOOT_PLAYER_DASH_RETURN_SPEED * GLLib.s_game_frameDT / 1000;
		// Stop at the return line; either reaching it or the anim ending brings back anim 1.
		if (m_y > SHOOT_PLAYER_DASH_RETURN_Y) 
		{
			m_y = SHOOT_PLAYER_DASH_RETURN_Y;
			m_animationPlayer.SetAnim(1, 1);
		}
		
		if (m_animationPlayer.IsAnimOver()) 
		{
			m_animationPlayer.SetAnim(1, 1);
		}
		return;
	}
	
	
	if (GLLib.IsKeyDown(10) || GLLib.IsKeyDown(3)) vx = -1;
	if (GLLib.IsKeyDown(12) || GLLib.IsKeyDown(4)) vx = 1;
	if (GLLib.IsKeyDown(8) || GLLib.IsKeyDown(1)) vy = -1;
	if (GLLib.IsKeyDown(14) || GLLib.IsKeyDown(2)) vy = 1;
	// Diagonal keys are checked last, so they override the single-direction keys.
	if (GLLib.IsKeyDown(13)) {vy = 1; vx = -1;}
	if (GLLib.IsKeyDown(15)) {vy = 1; vx = 1;}
	if (GLLib.IsKeyDown(9)) {vy = -1; vx = 1;}
	if (GLLib.IsKeyDown(7)) {vy = -1; vx = -1;}
	
	// Vertical input wins over horizontal when picking the anim.
	if (vy < 0) m_animationPlayer.SetAnim(0, -1);
	else if (vy > 0) m_animationPlayer.SetAnim(4, -1);
	
	else if (vx > 0) m_animationPlayer.SetAnim(3, -1);
	else if (vx < 0) m_animationPlayer.SetAnim(2, -1);
	
	else m_animationPlayer.SetAnim(1, -1);

	int speed_y = SHOOT_PLAYER_SPEEDY_FORWARD;
	if (vy > 0) speed_y = SHOOT_PLAYER_SPEEDY_REAR;
	if (vx != 0 && vy != 0)
	{
		// Each axis is scaled by the cosine or sine of the same angle so a diagonal isn't both
		// full axis speeds at once; FixedPointToInt drops the extra fixed-point scale from the
		// product.
		m_x += GLLib.Math_FixedPointToInt(GLLib.Math_Cos(32) * SHOOT_PLAYER_SPEEDX ) * vx * GLLib.s_game_frameDT / 1000;
		m_y += GLLib.Math_FixedPointToInt(GLLib.Math_Sin(32) * speed_y ) * vy * GLLib.s_game_frameDT / 1000;
	}
	else 
	{
		m_x += SHOOT_PLAYER_SPEEDX * vx * GLLib.s_game_frameDT / 1000;
		m_y += speed_y * vy * GLLib.s_game_frameDT / 1000;
	}
}

void updatePlayerShootRect()
{
	cGame.comGetRect( m_animationPlayer, GLLib.Math_FixedPointToInt( m_x ), GLLib.Math_FixedPointToInt( m_y ), 0, s_rect );
}

void dashAttackPlayerShoot()
{
	updatePlayerShootRect();
	int x = s_rect[0];
	int y = s_rect[1];
	int width = s_rect[2] - x;
	int height = s_rect[3] - y;
	final int numberOfEntities = cGame.spGetEntities( s_grid, GLLibPlayer.Tileset_GetCameraX( 3 ), GLLibPlayer.Tileset_GetCameraY( 3 ), GLLibPlayer.Tileset_GetCameraX( 3 ), GLLibPlayer.Tileset_GetCameraY( 3 ), s_entities );
	int i = 0;
	while ( i < numberOfEntities )
	{
		final cEntity entity = cGame.s_spEntities[ i ];
		// Type 46 with m_data[2] of -1 and entities already in state 4 are left alone.
		if ( ( entity.m_type != 46 || entity.m_data[2] != -1 ) && entity.m_iCurrentState != 4 )
		{
			updateFrameRect(entity);
			// Entity rects are in world space, so the camera is subtracted before comparing with
			// the player's screen rect.
			if ( cGame.comRectIntersectRect( entity.m_rX0 - GLLibPlayer.Tileset_GetCameraX( 3 ), entity.m_rY0 - GLLibPlayer.Tileset_GetCameraY( 3 ), entity.m_rX1 - entity.m_rX0, entity.m_rY1 - entity.m_rY0, m_rX0, m_rY0, m_rX1 - m_rX0, m_rY1 - m_rY0 ) == true )
			{				
				if (entity.m_type == 57) entity.setDestructibleToDie();
				else entity.addDamage( 9999 );
			}
		}
		i++;
	}
	i = 0;
	// Type 46 entities are checked against the full entity list; only the first one hit is damaged
	// before returning.
	while ( i < s_numberOfEntities )
	{
		final cEntity entity = s_entities[ i ];
		if ( entity.m_type == 46 && entity.m_data[2] != -1 )
		{
			updateFrameRect(entity);
			if ( cGame.comRectIntersectRect( entity.m_rX0 - GLLibPlayer.Tileset_GetCameraX( 3 ), entity.m_rY0 - GLLibPlayer.Tileset_GetCameraY( 3 ), entity.m_rX1 - entity.m_rX0, entity.m_rY1 - entity.m_rY0, m_rX0, m_rY0, m_rX1 - m_rX0, m_rY1 - m_rY0 ) == true )
			{
				entity.addDamage( 9999 );
				return;
			}
		}
		i++;
	}
}

int 		shootDestructibleSetup(byte[] param, int paramOffset)
{
	// Record layout: shorts x and y at +3 and +5, bytes for the idle anim at +7, the sprite at +9,
	// the death anim at +10 and hp at +11.
	m_x = GLLib.Math_IntToFixedPoint( GLLib.Mem_GetShort( param, paramOffset + 3 ) );
	m_y = GLLib.Math_IntToFixedPoint( GLLib.Mem_GetShort( param, paramOffset + 5 ) );
	m_prevX = m_x;
	m_prevY = m_y;
	m_sprite = cGame.s_test2_sprites[ param[ paramOffset + 9 ] ];
	m_animationPlayer = new GLLibPlayer( m_sprite, GLLib.Math_FixedPointToInt( m_x ), GLLib.Math_FixedPointToInt( m_y ) );
	m_weaponReactionOffset = -1;
	m_data = new int[3];
	m_data[0] = (short) param[ paramOffset + 7];
	m_data[1] = (short) param[ paramOffset + 10 ];
	m_data[2] = (short) param[ paramOffset + 11 ];
	m_layer = 3;
	resetDestructibleUnit();
	// The record spans 12 bytes, up to offset 11.
	return 12;
}
void		resetDestructibleUnit()
{
	m_animationPlayer.SetAnim( m_data[0], -1 );
	m_hp = m_data[2];
	m_hpMax = m_data[2];
	m_stunCounter = 0;
	m_iCurrentState = 0;
	// -1 means no state change is pending.
	m_iNextState = -1;
}
void		shootDestructibleUpdate()
{
	updateEntityRect( this );
	// Off-screen destructibles neither update nor paint.
	if ( cGame.comIsOnScreen( s_rect[ 0 ], s_rect[ 1 ], s_rect[ 2 ], s_rect[ 3 ] ) == false )
	{
		return;
	}
	updateCommon();
	if ( m_iCurrentState == 4 && m_animationPlayer.GetAnim() == m_data[1] && m_animationPlayer.IsAnimOver() )
	{
		// Clearing the anim means it no longer equals m_data[1], so the kill is counted only once.
		m_animationPlayer.SetAnim( -1, 1 );
		cGame.s_numberOfEnemiesKilled++;
	}
}
void		shootDestructiblePaint()
{
	updateEntityRect(this);
	if ( cGame.comIsOnScreen( s_rect[ 0 ], s_rect[ 1 ], s_rect[ 2 ], s_rect[ 3 ] ) == false )
	{
		return;
	}
	final int camx = GLLibPlayer.Tileset_GetCameraX( 3 );
	final int camy = GLLibPlayer.Tileset_GetCameraY( 3 );
	m_animationPlayer.SetPos( GLLib.Math_FixedPointToInt( m_x ) - camx, GLLib.Math_FixedPointToInt( m_y ) - camy );
	paintCommon();
	GLLib.SetColor( 0xff0000 );
	GLLib.DrawRect( m_rX0 - GLLibPlayer.Tileset_GetCameraX( 3 ), m_rY0 - GLLibPlayer.Tileset_GetCameraY( 3 ), ( m_rX1 - m_rX0 ), ( m_rY1 - m_rY0 ) );
}
void		updateDestructibleUnitRect()
{
	cGame.comGetRect( m_animationPlayer, GLLib.Math_FixedPointToInt( m_x ), GLLib.Math_FixedPointToInt( m_y ), 0, s_rect );
}
void setDestructibleToDie()
{
	m_animationPlayer.SetAnim(m_data[1], 1);
	// State 4 keeps this entity out of later dash hits and screen-clear kills.
	m_iCurrentState = 4;
	shootExplosion(GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));	
}

public static final int VIPER_NORMAL_SPEED = GLLib.Math_IntToFixedPoint(45);
public static final int VIPER_RUSH_SPEED = GLLib.Math_IntToFixedPoint(200);
public static final int VIPER_SLIDE_SPEED = GLLib.Math_IntToFixedPoint(90);
public static final int VIPER_JUMP_SPEED = GLLib.Math_IntToFixedPoint(200);
public static final int VIPER_JUMP_BACK_SPEED = GLLib.Math_IntToFixedPoint(140);
public static final int VIPER_JUMP_HURT_SPEED = GLLib.Math_IntToFixedPoint(220);
public static final int VIPER_DECELERATION = GLLib.Math_IntToFixedPoint(150);
public static final int VIPER_JUMP_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(130);
public static final int VIPER_JUMP_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(40);
public static final int VIPER_JUMP_BACK_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(135);
public static final int VIPER_JUMP_BACK_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(45);
static int s_currentViperWolves;
static int s_viperWolfTicket;

static void resetVipers()
{
	s_currentViperWolves = 0;
	s_viperWolfTicket = -1;
}

static boolean canSpawnViperWolves()
{
	// No more than two viper wolves may be alive at once.
	if (s_currentViperWolves >= 2) return false;
	return true;
}

static final String s_dbgViperState[] = new String[]{"IDLE", "CINEMATIC", "HURT", "STUN", "DIE", "VIPER_WAIT", "VIPER_JUMP", "VIPER_ATTACK", "VIPER_JUMP_BACK", "VIPER_SLIDE", "VIPER_APPEARS", "VIPER_RUSH"};

int viperwolfSetup(byte[] param, int paramOffset)
{
	initStateMachine(this);
	switchState(0);
	m_x = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(param, paramOffset + 3));
	m_y = GLLib.Math_IntToFixedPoint(GLLib.Mem_GetShort(param, paramOffset + 5));
	m_vx = 0;
	m_vy = 0;
	m_prevX = m_x;
	m_prevY = m_y;
	m_sprite = cGame.s_test2_sprites[29];
	int frameData[] = new int[4];
	m_weaponReactionOffset = 5;
	m_direction = 0;
	m_flags = 0;
	m_animationPlayer = new GLLibPlayer(m_sprite, GLLibPlayer.Tileset_GetCameraX(3), GLLibPlayer.Tileset_GetCameraY(3));
	m_hp = 19 * (cGame.DIFF_SCALE_ARRAY[cGame.s_Difficulty]);
	m_hpMax = 19 * (cGame.DIFF_SCALE_ARRAY[cGame.s_Difficulty]);
	m_layer = 3;
	setFlag(1);
	setFlag(4);
	setFlag(5);
	m_data = new int[4];
	m_data[0] = GLLib.Mem_GetShort(param, paramOffset + 7);
	m_data[1] = 0;
	m_data[2] = 0;
	m_data[3] = GLLib.Math_Rand(90, 120);
	return 0;
}

void viper_SendMessage(int message)
{
	// Messages: 0 on entering a state, 1 on update, 2 on paint, 3 on exit.
	int state = m_iCurrentState;

	// while entering a new state, this message still goes to the previous one
	if (message == 2 && m_bEnterNextState)
	{
		state = m_iLastState;
	}

	switch (state)
	{
		case 0:
			viperwolf_handleMessage_ENTITY_IDLE(message);
			break;
		case 1:
			viperwolf_handleMessage_ENTITY_CINEMATIC(message);
			break;
		case 2:
			viperwolf_handleMessage_ENTITY_HURT(message);
			break;
		case 3:
			viperwolf_handleMessage_ENTITY_STUN(message);
			break;
		case 4:
			viperwolf_handleMessage_ENTITY_DIE(message);
			break;
		case 5:
			viperwolf_handleMessage_VIPER_WAIT(message);
			break;
		case 6:
			viperwolf_handleMessage_VIPER_JUMP(message);
			break;
		case 7:
			viperwolf_handleMessage_VIPER_ATTACK(message);
			break;
		case 8:
			viperwolf_handleMessage_VIPER_JUMP_BACK(message);
			break;
		case 9:
			viperwolf_handleMessage_VIPER_SLIDE(message);
			break;
		case 10:
			viperwolf_handleMessage_VIPER_APPEARS(message);
			break;
		case 11:
			viperwolf_handleMessage_VIPER_RUSH(message);
			break;
	}
}

void viperUpdate()
{
	m_prevX = m_x;
	m_prevY = m_y;

	// During cinematics only the state machine runs, with no movement, gravity or tile collision.
	if (cGame.s_isCinematicRunning)
	{
		updateCommon();
		cEntity.enterNextState(this);
		viper_SendMessage(1);
		viper_goToNextState();
		return;
	}

	// time spent active
	if (m_iCurrentState != 0)
	{
		// Milliseconds spent outside state 0, read when the wolf dies.
		m_data[2] += GLLib.s_game_frameDT;
	}

	enterNextState(this);
	updateCommon();

	viper_SendMessage(1);

	updateEntityPosition();
	spider_updateGravity();
	viper_goToNextState();
	updateFrameRect(this);
	cGame.lvlUpdateEntityPosition(this);
	if (testFlag(1))
	{
		cGame.lvlHandleSpecialTilesCollidedByEntity(this);
	}
}

void viper_goToNextState()
{
	if (m_bExitCurrentState)
	{
		viper_SendMessage(3);
		goToNextState(this);
	}
}

void viperPaint()
{
	this.viper_SendMessage(2);

	if (m_animationPlayer.GetAnim() == 2 ||
		m_animationPlayer.GetAnim() == 3 ||
		m_animationPlayer.GetAnim() == 4 ||
		m_animationPlayer.GetAnim() == 5)
	{
		// Palette 1 tints only frame 0 of anims 2 to 5; it is reset to 0 after painting because
		// the sprite comes from a shared array.
		if (m_animationPlayer.GetFrame() == 0)
		{
			m_sprite.SetCurrentPalette(1);
		}
	}

	m_animationPlayer.SetPos(GLLib.Math_FixedPointToInt(m_x) - GLLibPlayer.Tileset_GetCameraX(3),
							GLLib.Math_FixedPointToInt(m_y) - GLLibPlayer.Tileset_GetCameraY(3));
	paintCommon();
	m_sprite.SetCurrentPalette(0);
}

boolean viperIsPlayerDetected()
{
	int vz_x0 = 0;
	int vz_y0 = 0;
	int vz_x1 = 0;
	int vz_y1 = 0;
	final int w = GLLib.GetScreenWidth();
	final int h = GLLib.GetScreenHeight() / 2;
	// view zone in front of the wolf, one screen wide and half a screen high
	vz_x0 = GLLib.Math_FixedPointToInt(m_x) + (m_direction == 0 ? 0 : -w);
	vz_y0 = GLLib.Math_FixedPointToInt(m_y) - h;
	vz_x1 = GLLib.Math_FixedPointToInt(m_x) + (m_direction == 0 ? w : 0);
	vz_y1 = GLLib.Math_FixedPointToInt(m_y);
	boolean collision = cGame.comRectIntersectRect(cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY0, cGame.s_game_player.m_rX1 - cGame.s_game_player.m_rX0, cGame.s_game_player.m_rY1 - cGame.s_game_player.m_rY0, vz_x0, vz_y0, vz_x1 - vz_x0, vz_y1 - vz_y0);
	return collision;
}

public void viperwolf_handleMessage_ENTITY_IDLE(int p_i_message)
{
	if (p_i_message == 0)
	{
		entityResetSpeed();
		unsetFlag(0);
		m_animationPlayer.SetAnim(-1, -1);
		unsetFlag(4);
	}
}

public void viperwolf_handleMessage_ENTITY_DIE(int p_i_message)
{
	if (p_i_message == 0)
	{
		m_animationPlayer.SetAnim(6, 1);
		entityResetSpeed();
		setFlag(0);
		unsetFlag(4);
		enterDie(this);
		// Frees a slot for canSpawnViperWolves.
		s_currentViperWolves--;
		// A kill within 6000 ms, or with the player at full hp, bumps the counter at trigger slot
		// +9, provided slot +8 is positive.
		if (m_data[2] <= 6000 || cGame.s_game_player.m_hp == cGame.s_game_player.m_hpMax)
		{
			final int trigID = m_data[0];
			if (cGame.s_triggers[trigID + 8] > 0)
			{
				cGame.s_triggers[trigID + 9]++;
			}
		}

		// Release the ticket only if this wolf held it.
		if (s_viperWolfTicket == m_id)
		{
			s_viperWolfTicket = -1;
		}
	}
	else if (p_i_message == 1)
	{
		updateDie(this);
	}
	else if (p_i_message == 2)
	{
		paintDie(this);
	}
	else if (p_i_message == 3)
	{
		exitDie(this);
	}
}
    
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
    int m_spCell;         // Spatial partioning cell current entity
    int m_spPrev;         // Entity[ ID_PREV ] belongs to this entity in spatial hash
    int m_spNext;         // This entity belongs to entity[ ID_NEXT ]

    // rendering

    static short[] s_idLookup;               // lookup table of id ( index in grid )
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
    }}
