class cEntity
{
	public static final int JUMP_GRAVITY			= GLLib.Math_IntToFixedPoint(750);
        static int[] s_rect = new int[4];

	/*
	 *  PROPERTIES
	 */
        public int  m_iLastState;
	
	public int  m_iCurrentState;      // current entity state
	public boolean m_bExitCurrentState; // need exit current state to next one
	public boolean m_bEnterNextState;   // need enter in next state (before update/paint)
	public static boolean s_comboContinue = false;
        public static int s_weapon;

	/*
	 *  THANATOR FIELDS
	 */
	// thanator rush speed
	static final int THANATOR_RESET_MOVE_SPEED	= GLLib.Math_IntToFixedPoint(200);
        static final int THANATOR_ATTACK_RUSH_SPEED = GLLib.Math_IntToFixedPoint(200);

	// thanator jump angle and speed
	static final int THANATOR_JUMP_ANGLE_OUT	= GLLib.Math_DegreeToFixedPointAngle(90);
	static final int THANATOR_JUMP_ANGLE_IN		= GLLib.Math_DegreeToFixedPointAngle(270);
	static final int THANATOR_JUMP_SPEED_OUT	= GLLib.Math_IntToFixedPoint(1024);
	static final int THANATOR_JUMP_SPEED_IN		= GLLib.Math_IntToFixedPoint(0);

	/*
	 *  FIELDS
	 */
	int m_direction;
	int m_prevX, m_prevY;
	int m_x, m_y;             // position
	int m_hp;                 // amount of health
	int m_hpMax;              // max amount of health
	int m_flags;              // entity flags
	int m_rX0, m_rY0;         // collision area top-left corner
	int m_rX1, m_rY1;         // collision area bottom-right corner
	int[] m_data;                // entity specific data (available during the whole life of entity)
	int m_vx, m_vy;           // velocity
	int m_layer;              // Z-position

	ASprite m_sprite;             // sprite to be rendered
	GLLibPlayer m_animationPlayer = null;
        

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
}
