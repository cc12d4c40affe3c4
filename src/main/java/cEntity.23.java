class cEntity
{
public int m_stunCounter;
static boolean s_playerCanDash											= false;
static int[] s_rect = new int[4];
public int m_iLastState;
public int m_iCurrentState;
public int m_iNextState;
public boolean m_bExitCurrentState;
public boolean m_bEnterNextState;

static final int SHOOT_DASH_PLAYER_SPEEDX		= GLLib.Math_IntToFixedPoint(180);
static final int SHOOT_PLAYER_SPEEDX				= GLLib.Math_IntToFixedPoint(180);
static final int SHOOT_PLAYER_SPEEDY_FORWARD	= GLLib.Math_IntToFixedPoint(240);
static final int SHOOT_PLAYER_SPEEDY_REAR		= GLLib.Math_IntToFixedPoint(180);
static final int SHOOT_PLAYER_DASH_RETURN_Y			= GLLib.Math_IntToFixedPoint(243);

static final int SHOOT_PLAYER_ROLL_SPEED		= GLLib.Math_IntToFixedPoint(120);
static final int SHOOT_PLAYER_DASH_START_SPEED	= GLLib.Math_IntToFixedPoint(50);
static final int SHOOT_PLAYER_DASH_SPEED		= -GLLib.Math_IntToFixedPoint(220);
static final int SHOOT_PLAYER_DASH_RETURN_SPEED	= GLLib.Math_IntToFixedPoint(100);

static int s_playerInvincibleTimer;
int m_id;
int m_type;
int m_direction;
int m_prevX;
int m_prevY;
int m_x;
int m_y;
int m_hp;
int m_hpMax;
int m_flags;
int m_rX0;
int m_rY0;
int m_rX1;
int m_rY1;
int[] m_data;
int m_weaponReactionOffset;
int m_vx;
int m_vy;
int m_layer;
ASprite m_sprite;
GLLibPlayer m_animationPlayer = null;
static int s_numberOfEntities;
static cEntity[] s_entities;
static short[] s_grid;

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
	spider_goToNextState();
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


}
