class cEntity {
boolean s_isDead = false;
int m_vy;
int m_vx;
public int m_stunCounter;
int m_prevX;
int m_prevY;
int m_weaponReactionOffset;
public static final int JUMP_GRAVITY=GLLib.Math_IntToFixedPoint(750);

public int m_iLastState;
public int m_iCurrentState;
public boolean m_bExitCurrentState;
public boolean m_bEnterNextState;
static final int HK_HOOK_SPEED=cEntity.RUN_SPEED*8;
int m_hkStep;
boolean m_hkNeedToRender;
int m_hkX1;
int m_hkY1;
int m_id;
int m_direction;
int m_x;
int m_y;
int m_hp;
int m_hpMax;
int m_flags;
int m_ropeLink;
int m_rpNode;
int m_rX0;
int m_rY0;
int m_rX1;
int m_rY1;
int[] m_data;
int m_layer;
ASprite m_sprite;
GLLibPlayer m_animationPlayer = null;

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

public static boolean Player_Can_Press5 = true;	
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
	static final int SPIDER_JUMP_HURT_SPEED = GLLib.Math_IntToFixedPoint(150);
	static final int SPIDER_DECELERATION = GLLib.Math_IntToFixedPoint(150);

	static final int SPIDER_JUMP_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(175);
	static final int SPIDER_JUMP_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(5);
	static final int SPIDER_JUMP_BACK_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(135);
	static final int SPIDER_JUMP_BACK_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(45);
	static final int SPIDER_LONG_ATTACK_SPEED = GLLib.Math_IntToFixedPoint(250);

	static int viperwolf_attack_type=0;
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

}
