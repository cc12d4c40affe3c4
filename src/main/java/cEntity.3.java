class cEntity {

    /** Player running speed */
    public static final int RUN_SPEED = GLLib.Math_IntToFixedPoint(160);
    /** Gravity applied while airborne */
    public static final int JUMP_GRAVITY = GLLib.Math_IntToFixedPoint(750);
    /** Reduced gravity, used while flag 19 is set */
    public static final int JUMP_GRAVITY_SPECIAL = GLLib.Math_IntToFixedPoint(500);

    /** AnimationPlayer used by the player. */
    GLLibPlayer m_animationPlayer = null;

    int m_type;

    int m_prevX, m_prevY;
    int m_x, m_y;
    boolean m_isOnRope;
    /** Should the player render its shadow? */
    boolean m_fxCanRenderShadow;
    /** the swings node that the player is currently on */
    int m_node;
    /** Bounding box */
    int m_rX0, m_rY0;
    int m_rX1, m_rY1;
    int m_vx;
    int m_vy;
    int m_speed;
    /** Spawn position (fixed point) and facing direction */
    static int s_playerSpawnX;
    static int s_playerSpawnY;
    static int s_playerSpawnDirection;
    /** Remaining game time on this level; -1 disables the countdown */
    static int s_Player_Game_Time;
    static boolean s_Player_Die_Show_With = false;
    static int s_hkState;
    /** Weapon currently used */
    public static int s_weapon;
    /** The entity that the player is currently targetting */
    public static cEntity s_targetEntity;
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
    public int m_iLastState;
    public int m_iCurrentState;
    public int m_iNextState;
    public boolean m_bExitCurrentState;
    public boolean m_bEnterNextState;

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

    /** Player trail: 5 shorts per entry (x, y, anim, frame, flip) */
    public static short[] s_playerTrailConfiguration;
    public static int s_playerLastKey;
    public static int s_playerKeyTimer;
    public static boolean s_playerHaveDoublePressedAKey;
    public static int s_playerFallHeight;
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
}
