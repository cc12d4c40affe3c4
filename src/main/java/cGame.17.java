public class cGame extends GLLib
{
        
    //---------------------------------------------------------------------------------------------------------
    // Platform Viper Wolf Spawn Points
    //---------------------------------------------------------------------------------------------------------

    static cEntity[] s_spEntities = new cEntity[64];
    static int[] s_lvlContext = new int[11];
    public static short[] s_triggers;

    static int s_currentLevel;
    static cEntity s_game_player;
    
    /**
     * Sends active type 90 entities back to their trigger spawn point and resets each budget (+9)
     * to the count clamped to 0..2, so a count of 5 gives 2.
     */
    static void trResetViperwolves() {
        
        // vipers are only reset while the player is in state 34
        if( s_game_player.m_iCurrentState != 34 )
            return;
        
        for( int i = 0 ; i < 256; ++i) {
            cEntity pEntity = cEntity.s_entities[i];
            if( pEntity != null && pEntity.m_type == 90 ) {
                int offset = pEntity.m_data[0];
                // Wolves in states 0, 4 and -1 are neither moved nor counted back.
                if( pEntity.m_iCurrentState != 0  && pEntity.m_iCurrentState != 4 && pEntity.m_iCurrentState != -1 ) {
                    pEntity.m_x = Math_IntToFixedPoint( s_triggers[offset+3] );
                    pEntity.m_y = Math_IntToFixedPoint( s_triggers[offset+4] );
                    pEntity.m_animationPlayer.SetAnim(-1, -1);
                    pEntity.switchState(0);
                    s_triggers[offset+8]++;
                }
                
                s_triggers[offset+9] = (short) comClamp(s_triggers[offset+8], 0, 2);
                // Ends as one past the highest slot holding a type 90 entity, and stays unchanged
                // when there is none.
                cEntity.s_numberOfEntities = i+1;
            }
        }
        
        cEntity.resetVipers();

    }
    
    static void trTryViperwolfSpawn(int offset_) {
        
        // No spawn happens in state 4 or in state 34, the state in which trResetViperwolves runs.
        if( s_game_player.m_iCurrentState == 4 || s_game_player.m_iCurrentState == 34 )
            return;
        
        if( !cEntity.canSpawnViperWolves() || s_triggers[offset_+9] <= 0 )
            return;

        cEntity pEntity;
        int numberOfEntities = spGetEntities(cEntity.s_grid, GLLibPlayer.Tileset_GetCameraX(3), GLLibPlayer.Tileset_GetCameraY(3), GLLibPlayer.Tileset_GetCameraX(3) + 240, GLLibPlayer.Tileset_GetCameraY(3) + 304, cEntity.s_entities);

        for( int i = 0; i < numberOfEntities; ++i) {
            pEntity = s_spEntities[i];
            // At most one wolf spawns per call: the first idle one bound to this trigger that is
            // not already switching to 10.
            if( pEntity.m_type == 90 && pEntity.m_iCurrentState == 0 && pEntity.m_iNextState != 10 ) {
                if( pEntity.m_data[0] == offset_ ) {
                    pEntity.switchState(10);
                    cEntity.s_currentViperWolves++;
                    // Both the count and the budget drop, so a budget of 2 allows two spawns
                    // before the next reset.
                    s_triggers[offset_+8]--;
                    s_triggers[offset_+9]--;
                    return;
                }
            }
        }

    }

    //---------------------------------------------------------------------------------------------------------
    // Destructible Platforms
    //---------------------------------------------------------------------------------------------------------

    static final int DESTRUCTIBLE_COLLAPSING_DELAY    = 800;
    /**
     * Half of jump gravity, applied as a constant fall speed, not as an acceleration.
     */
    static final int DESTRUCTIBLE_COLLAPSING_SPEED    = cEntity.JUMP_GRAVITY / 2;

    static final int DESTRUCTIBLE_TRIGGER_IDX       = 0;

    static final int DESTRUCTIBLE_STATE_IDX         = 1;
    static final int DESTRUCTIBLE_TIMER_IDX         = 3;

    static final int DESTRUCTIBLE_MAX_TIMER_IDX     = 2;
    static final int DESTRUCTIBLE_Y_IDX             = 4;
    static final int DESTRUCTIBLE_MAX_Y_IDX         = 5;

    static final int DESTRUCTIBLE_SOLID_IN_IDX      = 6;
    static final int DESTRUCTIBLE_SOLID_OUT_IDX     = 7;

    static final int DESTRUCTIBLE_PLAYER_IDX        = 8;

    /**
     * Offsets in s_destructibles are multiples of 9, and s_triggers[trigger+8] holds such an
     * offset.
     */
    static final int STRIDE_DESTRUCTIBLE            = 9;

    public static int[]    s_destructibles;
    static void unloadDestructibles() {
        s_destructibles           = null;
    }

    static void handleDestructiblePlatform(int trigger_) {
        // check if we're on any platform, or if we're too far up 
        if( s_game_player.m_trigger != -1 )
            return;

        // Landing needs the player not moving up and its y at most half the collision box height
        // below the platform top. A deeper overlap is passing by, not landing.
        if( s_game_player.m_vy < 0 || Math_FixedPointToInt( s_game_player.m_y ) - s_triggers[trigger_+4] > ( (s_game_player.m_rY1 - s_game_player.m_rY0) / 2) )
            return;
        
        // init destructible if first frame
        int destructible = s_triggers[trigger_+8];
        int state = s_destructibles[destructible+DESTRUCTIBLE_STATE_IDX];

        // don't collide on the 'remade' phase
        if( state >= 3 )
            return;
        
        // don't collide if player's trigger is below this one. (never walkunderneath :D )
        int playerTrig = s_game_player.m_trigger;
        if( s_destructibles[s_triggers[playerTrig+8]+DESTRUCTIBLE_STATE_IDX] < state )
            return;

        // Snaps the player one pixel below the trigger top in fixed point and binds it to this
        // trigger, so later calls stop at the m_trigger check.
        s_game_player.m_y = Math_IntToFixedPoint( s_triggers[trigger_+4]+1 );
        s_game_player.m_trigger = trigger_;

        // Only the first landing starts the timer; a platform already in state 1 or 2 keeps its
        // timer.
        if( s_destructibles[destructible+DESTRUCTIBLE_STATE_IDX] == 0 ) {
            s_destructibles[destructible+DESTRUCTIBLE_PLAYER_IDX] = 0;
            s_destructibles[destructible+DESTRUCTIBLE_STATE_IDX] = 1;
        }
        

        // Flag 1 marks standing on a platform. The speed cap, zeroed fall and state change run
        // once per landing, and updateDestructibles clears the flag.
        if( !s_game_player.testFlag( 1 ) ) {
            s_game_player.setFlag( 1 );
            if( s_game_player.m_vx > cEntity.RUN_SPEED )
                s_game_player.m_vx = cEntity.RUN_SPEED;
            
            s_game_player.m_vy = 0;
            s_game_player.player_goToNextState();
            cEntity.enterNextState(s_game_player);
        }
    }

    static void resetDestructibles() {
        if( s_destructibles == null )
            return;

        for( int i = 0; i < s_destructibles.length; i += STRIDE_DESTRUCTIBLE ) {
            resetADestructible(i);
        }
    }

    static void resetADestructible(int i) {
        s_destructibles[i+DESTRUCTIBLE_PLAYER_IDX]  = 0;
        s_destructibles[i+DESTRUCTIBLE_TIMER_IDX]   = 0;
        s_destructibles[i+DESTRUCTIBLE_STATE_IDX]   = 0;
        // Rebuilds the fixed point fall y from the integer rest y.
        s_destructibles[i+DESTRUCTIBLE_MAX_Y_IDX]    = Math_IntToFixedPoint( s_destructibles[i+DESTRUCTIBLE_Y_IDX] );
        s_triggers[s_destructibles[i+DESTRUCTIBLE_TRIGGER_IDX]+4] = (short) (s_destructibles[i+DESTRUCTIBLE_Y_IDX]) ;
    }

    static void updateDestructibles() {
        if( s_destructibles == null )
            return;
        
        // player out of this platform?
        if( s_game_player.m_trigger != -1 && s_triggers[s_game_player.m_trigger+7] != 8 
        && (!comRectIntersectRect(s_triggers[s_game_player.m_trigger+3], s_triggers[s_game_player.m_trigger+4], s_triggers[s_game_player.m_trigger+5], s_triggers[s_game_player.m_trigger+6],
             s_game_player.m_rX0,s_triggers[s_game_player.m_trigger+4] , s_game_player.m_rX1-s_game_player.m_rX0,s_game_player.m_rY1-s_game_player.m_rY0 )  || s_destructibles[s_triggers[s_game_player.m_trigger+8]+DESTRUCTIBLE_STATE_IDX] == 3) ) {
            // Released when the player's horizontal extent, tested at the trigger's own y, no
            // longer overlaps the trigger, or its platform reached state 3. Triggers whose +7
            // field is 8 are never released here.
            s_game_player.m_trigger = -1;
            s_game_player.unsetFlag( 1 );
        }

        // State 1 counts to MAX_TIMER, state 2 falls until COLLAPSING_DELAY, and state 3 waits
        // SOLID_OUT and then restores y. No case advances states 0 or 4.
        for( int i = 0; i < s_destructibles.length; i += STRIDE_DESTRUCTIBLE ) {
            switch( s_destructibles[i+DESTRUCTIBLE_STATE_IDX] ) {
                case 1:
                    s_destructibles[i+DESTRUCTIBLE_TIMER_IDX] += s_game_frameDT;
                    if( s_destructibles[i+DESTRUCTIBLE_TIMER_IDX] >= s_destructibles[i+DESTRUCTIBLE_MAX_TIMER_IDX] ) {
                        // changes platform
                        s_destructibles[i+DESTRUCTIBLE_SOLID_IN_IDX] = s_destructibles[i+DESTRUCTIBLE_MAX_Y_IDX];
                        s_destructibles[i+DESTRUCTIBLE_PLAYER_IDX]  = 0;
                        s_destructibles[i+DESTRUCTIBLE_TIMER_IDX]   = 0;
                        s_destructibles[i+DESTRUCTIBLE_STATE_IDX]   = 2;

                    }
                    break;

                case 2:
                    {
                        int trigger = s_destructibles[i+DESTRUCTIBLE_TRIGGER_IDX];

                        s_destructibles[i+DESTRUCTIBLE_TIMER_IDX] += s_game_frameDT;
                        // MAX_Y holds the fixed point working y. The speed is per 1000 units of
                        // s_game_frameDT, and multiplying before dividing keeps short frames from
                        // truncating to 0. For example, speed 1000 and dt 40 add 40.
                        s_destructibles[i+DESTRUCTIBLE_MAX_Y_IDX] += DESTRUCTIBLE_COLLAPSING_SPEED * s_game_frameDT / 1000;

                        // The trigger top (+4) follows the falling platform in whole pixels, so
                        // the player standing on it sinks with it.
                        s_triggers[trigger+4] = (short) Math_FixedPointToInt( s_destructibles[i+DESTRUCTIBLE_MAX_Y_IDX] );

                        // reset after delay
                        if( s_destructibles[i+DESTRUCTIBLE_TIMER_IDX] >= DESTRUCTIBLE_COLLAPSING_DELAY ) {
                            s_destructibles[i+DESTRUCTIBLE_PLAYER_IDX]  = 0;
                            s_destructibles[i+DESTRUCTIBLE_TIMER_IDX]   = 0;
                            s_destructibles[i+DESTRUCTIBLE_STATE_IDX] = 3;
                        }
                    }
                    break;

                case 3:
                    s_destructibles[i+DESTRUCTIBLE_TIMER_IDX] += s_game_frameDT;
                    if( s_destructibles[i+DESTRUCTIBLE_TIMER_IDX] >= s_destructibles[i+DESTRUCTIBLE_SOLID_OUT_IDX] ) {
                        s_destructibles[i+DESTRUCTIBLE_PLAYER_IDX]  = 0;
                        s_destructibles[i+DESTRUCTIBLE_TIMER_IDX]   = -1;
                        resetADestructible(i);
                        // This is set after resetADestructible writes state 0, so the platform
                        // ends in 4, and handleDestructiblePlatform ignores any state of 3 or
                        // above.
                        s_destructibles[i+DESTRUCTIBLE_STATE_IDX] = 4;
                    }
                    break;
            }
        }
    }

    //---------------------------------------------------------------------------------------------------------
    // Bullets
    //---------------------------------------------------------------------------------------------------------

    static final int BULLETS_MAX                    = 256;
    /**
     * A slot's offset is its index times 14, and s_bulletPlayer is indexed by offset / 14.
     */
    static final int STRIDE_BULLETS                 = 14;

    static final int BULLET_FLAG_SPAWN_IDX          = 0;
    static final int BULLET_FLAG_PREV_IDX           = 1;
    static final int BULLET_FLAG_NEXT_IDX           = 2;
    static final int BULLET_TYPE_IDX                = 3;
    static final int BULLET_X_IDX                   = 4;
    static final int BULLET_Y_IDX                   = 5;
    static final int BULLET_PREVX_IDX               = 6;
    static final int BULLET_PREVY_IDX               = 7;
    static final int BULLET_VX_IDX                  = 8;
    static final int BULLET_VY_IDX                  = 9;
    static final int BULLET_COLLISION_IDX           = 10;
    static final int BULLET_POWER_IDX               = 11;
    static final int BULLET_FLAGS_IDX               = 12;
    static final int BULLET_CYCLE_TRAP_IDX          = 13;

    static final int BULLET_FLAG_GRAVITY            = 1 << 0;

    public static boolean s_ActiveMG = false;
    static int[] s_bulletRect;

    static int[]    s_bulletData;
    static GLLibPlayer[] s_bulletPlayer;
    static int s_bulletHead, s_bulletTail;

    static int[] s_emitters;
    static int s_emitterHead;
    static int s_emitterTail;
    static int[] s_wayPoints;

    static void initBullets() {
        s_bulletRect = new int[4];
        s_bulletData    = new int[BULLETS_MAX*STRIDE_BULLETS];
        s_bulletPlayer = new GLLibPlayer[BULLETS_MAX];
        resetBullets();
    }

    static void resetBullets() {
        for( int i = 0; i < s_bulletPlayer.length; ++i ) {
            s_bulletPlayer[i] = new GLLibPlayer();
            s_bulletData[i*STRIDE_BULLETS+BULLET_TYPE_IDX] = -1;
        }

        s_bulletHead = s_bulletTail = -1;
        
        initEmitters();
    }

    /**
     * Pushes at the head, so the tail is the oldest linked bullet. Only type 6 is ever linked.
     */
    static void addBulletToList( int bullet_ ) {
        s_bulletData[ bullet_ + BULLET_FLAG_PREV_IDX ] = -1;
        s_bulletData[ bullet_ + BULLET_FLAG_NEXT_IDX ] = s_bulletHead;

        if( s_bulletHead != -1 )
            s_bulletData[ s_bulletHead + BULLET_FLAG_PREV_IDX ] = bullet_;
        else
            s_bulletTail = bullet_;

        s_bulletHead = bullet_;
    }

    /**
     * Does not free the slot; callers overwrite or clear its type.
     */
    static void removeBulletFromList( int bullet_ ) {
        int prev = s_bulletData[ bullet_ + BULLET_FLAG_PREV_IDX ];
        int next = s_bulletData[ bullet_ + BULLET_FLAG_NEXT_IDX ];

        if( prev != -1 )
            s_bulletData[ prev + BULLET_FLAG_NEXT_IDX ] = next;
        else
            s_bulletHead = next;

        if( next != -1 )
            s_bulletData[ next + BULLET_FLAG_PREV_IDX ] = prev;
        else
            s_bulletTail = prev;
    }

    /**
     * i is an array offset, and the return value is the slot index.
     */
    static int  useBullet( int i, ASprite sprite,int type, int anim, int x, int y, int vx, int vy, int power, int flags_, int cycleTrap_ ) {
        s_bulletData[i + BULLET_FLAG_SPAWN_IDX] = s_game_currentFrameNB;

        s_bulletData[i + BULLET_TYPE_IDX] = type;

        s_bulletData[i + BULLET_X_IDX]  = x;
        s_bulletData[i + BULLET_Y_IDX]  = y;

        s_bulletData[i + BULLET_PREVX_IDX]  = x;
        s_bulletData[i + BULLET_PREVY_IDX]  = y;

        s_bulletData[i + BULLET_VX_IDX] = vx;
        s_bulletData[i + BULLET_VY_IDX] = vy;

        s_bulletData[i + BULLET_POWER_IDX]  = power;
        s_bulletData[i + BULLET_FLAGS_IDX]  = flags_;
        s_bulletData[i + BULLET_CYCLE_TRAP_IDX]  = cycleTrap_;

        int idx                 = i/STRIDE_BULLETS;
        
        s_bulletPlayer[idx].SetSprite(sprite);
        
        // Type 6 plays once unless its emitter has bit 0x2, and is linked for recycling. Types 5
        // and 12 play once, type 9 gets no animation, and other types loop.
        if( type == 6) {
            int emitterOffset = getParticleEmitter( power );
            if( (s_emitters[emitterOffset+14] & 0x2) == 0 )
                s_bulletPlayer[idx].SetAnim(anim, 1);
            addBulletToList( i );
        }else if(type == 5 ){
            s_bulletPlayer[idx].SetAnim( anim, 1);
        }else if(type == 12 ) {
            s_bulletPlayer[idx].SetAnim( anim, 1);
        }else if(type != 9) {
            s_bulletPlayer[idx].SetAnim(anim, -1);
        }
        if(type== 9) {
            s_bulletData[i + BULLET_FLAG_SPAWN_IDX] = 0;
        }
        // Transform 2 mirrors the sprite, and getBulletRect reads it back as mirrorX. Only types
        // below 7 face left.
        if( vx < 0 && type < 7 )
            s_bulletPlayer[idx].SetTransform(2);
        else
            s_bulletPlayer[idx].SetTransform(0);


        return idx;
    }

    static int addBullet( ASprite sprite, int type,int anim, int x, int y, int vx, int vy, int power ) {
        return addBullet(sprite,type, anim, x, y, vx, vy, power, 0,0);
    }

    static int addBullet( ASprite sprite, int type,int anim, int x, int y, int vx, int vy, int power, int flags_ ) {
        return addBullet(sprite,type, anim, x, y, vx, vy, power, flags_,0);
    }

    /**
     * The first free slot (type -1) wins. When none is free, only type 6 may evict the oldest
     * linked particle, unless that particle was spawned this same frame; every other type gets -1.
     */
    static int addBullet( ASprite sprite, int type,int anim, int x, int y, int vx, int vy, int power, int flags_, int cycleTrap_ ) {
        int i;
        for( i = 0; i < s_bulletData.length; i += STRIDE_BULLETS ) {
            if( s_bulletData[i + BULLET_TYPE_IDX] == -1 )
                return useBullet( i ,sprite, type,anim, x, y, vx, vy, power, flags_, cycleTrap_ );
        }
        // can't recycle anymore
        if( type == 6 ) {
            // we overwrite this bullet only if it wasn't reused this frame already
            if( s_bulletData[s_bulletTail + BULLET_FLAG_SPAWN_IDX] == s_game_currentFrameNB )
                return -1;

            i = s_bulletTail;
            removeBulletFromList( s_bulletTail );
            return useBullet( i, sprite,type, anim, x, y, vx, vy, power, flags_, cycleTrap_ );
        }

        // can't insert that bullet
        return -1;
    }


    static void updateBullets() {
        
        // emitters
        if( s_currentLevel != 4 && s_currentLevel != 5 )
            updateEmitters();
        
        
        // i is the slot index and j its array offset.
        for( int i = 0, j = 0; i < s_bulletPlayer.length; ++i, j+= STRIDE_BULLETS ) {

            if( s_bulletData[j+BULLET_TYPE_IDX] != -1 ) {

                // is it on screen?
                if( Math_FixedPointToInt( s_bulletData[j+BULLET_X_IDX] ) < GLLibPlayer.Tileset_GetCameraX(3) - 240 
                    || Math_FixedPointToInt( s_bulletData[j+BULLET_X_IDX] ) > GLLibPlayer.Tileset_GetCameraX(3) + 480 
                    || Math_FixedPointToInt( s_bulletData[j+BULLET_Y_IDX] ) < GLLibPlayer.Tileset_GetCameraY(3) - 304 
                    || Math_FixedPointToInt( s_bulletData[j+BULLET_Y_IDX] ) > GLLibPlayer.Tileset_GetCameraY(3) + 608 ) {

                    // Bullets live within one screen left of or above the camera and two screens
                    // right of or below it. For example, camera x 100 keeps pixel x from -140 to
                    // 580.
                    s_bulletData[j+BULLET_TYPE_IDX] = -1;
                    continue;
                }

                // Saved before moving so the collision sweep covers this frame's path.
                s_bulletData[j+BULLET_PREVX_IDX]    = s_bulletData[j+BULLET_X_IDX];
                s_bulletData[j+BULLET_PREVY_IDX]    = s_bulletData[j+BULLET_Y_IDX];

                // gravity?
                if( (s_bulletData[j+BULLET_FLAGS_IDX] & BULLET_FLAG_GRAVITY) != 0 ) {
                    // Velocity changes before position, so gravity acts within the same frame.
                    s_bulletData[j+BULLET_VY_IDX] += cEntity.JUMP_GRAVITY * s_game_frameDT / 1000;
                }

                // move the bullet
                s_bulletData[j+BULLET_X_IDX] += s_bulletData[j+BULLET_VX_IDX] * s_game_frameDT / 1000;
                s_bulletData[j+BULLET_Y_IDX] += s_bulletData[j+BULLET_VY_IDX] * s_game_frameDT / 1000;


                updateBullet( s_bulletData[j+BULLET_TYPE_IDX], j, i );

                // update bullet player only once we know it's on screen and alive.
                s_bulletPlayer[i].Update( s_game_frameDT );

            }
        }

        
    }
    /**
     * Writes the rect as pixel corners x0, y0, x1, y1, all 0 when there is no animation or frame.
     */
    static void getBulletRect(GLLibPlayer player, int[] rect, int x, int y) {
        int anim  = player.GetAnim();
        int frame = player.GetFrame();
        ASprite spr = player.GetSprite();

        if( anim == -1 || frame == -1 ) {
            rect[3] = rect[2] = rect[1] = rect[0] = 0;
            return;
        }
        // frame flags
        boolean mirrorX     = (player.GetTransform()==2);
        int iFrameFlags = 0;
        if( mirrorX )
            iFrameFlags |= 1;              

        if( spr.GetFrameRectCount( spr.GetAnimFrame(anim, frame) ) > 0 ) {
            // offsets
            x += spr.GetAFramesOX( anim, frame );
            y += spr.GetAFramesOY( anim, frame );


            spr.GetFrameRect( spr.GetAnimFrame(anim, frame), 0, rect , mirrorX ? 1 : 0);

            // The frame rect is relative, with width and height in [2] and [3]; this makes them
            // absolute corners.
            rect[0] += x;
            rect[1] += y;
            rect[2] += rect[0];
            rect[3] += rect[1];
        } else {
            spr.GetAFrameRect(rect ,  anim,  frame,x, y, iFrameFlags );
        }
    }

     /**
      * Slots 0..9 of s_lvlContext hold the previous position, position and velocity in fixed
      * point, then the rect corners in pixels. A hit is stored in COLLISION_IDX.
      */
     static boolean levelBulletCollision(int bullet_idx, int player_idx) {
         getBulletRect(s_bulletPlayer[player_idx], s_bulletRect, Math_FixedPointToInt(s_bulletData[bullet_idx+BULLET_X_IDX]), Math_FixedPointToInt(s_bulletData[bullet_idx+BULLET_Y_IDX]));
        
        s_lvlContext[0] = s_bulletData[bullet_idx+BULLET_PREVX_IDX];
        s_lvlContext[1] = s_bulletData[bullet_idx+BULLET_PREVY_IDX];

        s_lvlContext[2] = s_bulletData[bullet_idx+BULLET_X_IDX];
        s_lvlContext[3] = s_bulletData[bullet_idx+BULLET_Y_IDX];

        s_lvlContext[4] = s_bulletData[bullet_idx+BULLET_VX_IDX];
        s_lvlContext[5] = s_bulletData[bullet_idx+BULLET_VY_IDX];

        s_lvlContext[6] = s_bulletRect[0];
        s_lvlContext[7] = s_bulletRect[1];

        s_lvlContext[8] = s_bulletRect[2];
        s_lvlContext[9] = s_bulletRect[3];

        int col = lvlGetCollision();

        if( col != 0 ) {
            s_bulletData[bullet_idx+BULLET_COLLISION_IDX] = col;
            return true;
        }
        return false;
     }

     /**
      * Takes the position from s_lvlContext[2..3], so it only fits right after
      * levelBulletCollision for the same bullet.
      */
     static void resetBulletVelocity( int bullet_idx ) {
         s_bulletData[bullet_idx+BULLET_X_IDX] = s_lvlContext[2];
         s_bulletData[bullet_idx+BULLET_Y_IDX] = s_lvlContext[3];

         s_bulletData[bullet_idx+BULLET_VX_IDX] = 0;
         s_bulletData[bullet_idx+BULLET_VY_IDX] = 0;
     }

     /**
      * Reads s_bulletRect, so getBulletRect for that bullet must come first.
      */
     static boolean cycleBulletHitbreak() {
         boolean isAttacking = s_game_player.m_iCurrentState == 26 
            ||  s_game_player.m_iCurrentState == 30
            ||  s_game_player.m_iCurrentState == 23
            ||  s_game_player.m_iCurrentState == 33
            ||  s_game_player.m_iCurrentState == 24
            ||  ( ( s_game_player.m_iCurrentState == 7 || s_game_player.m_iCurrentState == 9 ) && cEntity.s_PlayerJumpFight);         
        
         // cycle trap
         if( isAttacking ) {
             cEntity.combatGetDamageZone( s_game_player );
             // In state 24 with s_ActiveMG the test runs even when the damage zone is empty.
             if( ( cEntity.s_rect[2] > 0 && cEntity.s_rect[3] > 0 ) || (s_game_player.m_iCurrentState == 24 && s_ActiveMG ) ) {
                 // s_rect is x, y, width, height, converted to corners to match s_bulletRect.
                 if( comGetUnionBetweenRects(cEntity.s_rect[0], cEntity.s_rect[1], cEntity.s_rect[0]+cEntity.s_rect[2], cEntity.s_rect[1]+cEntity.s_rect[3], s_bulletRect[0], s_bulletRect[1],s_bulletRect[2],s_bulletRect[3]) ) {
                     return true;
                 }
             }
         }

         return false;
    }

    static boolean playerBulletCollision() {
        return entityBulletCollision(s_game_player);
    }
    /**
     * Turns the s_bulletRect corners back into width and height.
     */
    static boolean entityBulletCollision(cEntity entity) {
        return comRectIntersectRect(entity.m_rX0, entity.m_rY0, entity.m_rX1-entity.m_rX0, entity.m_rY1-entity.m_rY0,
                                    s_bulletRect[0], s_bulletRect[1],s_bulletRect[2]-s_bulletRect[0],s_bulletRect[3]-s_bulletRect[1]);
        
    }
    
    static boolean entityBulletLineCollision( cEntity enemy ) {

        // traverse all bullets
        int bullet_idx = 0;
        for( int i = 0, j = 0; i < s_bulletData.length; i += STRIDE_BULLETS, ++j ) {
            if( s_bulletData[i+BULLET_TYPE_IDX] == -1 )
                continue;

            int x       = Math_FixedPointToInt( s_bulletData[i+BULLET_X_IDX] ),
                y       = Math_FixedPointToInt( s_bulletData[i+BULLET_Y_IDX] ),
                old_x   = Math_FixedPointToInt( s_bulletData[i+BULLET_PREVX_IDX] ),
                old_y   = Math_FixedPointToInt( s_bulletData[i+BULLET_PREVY_IDX] );

            // This box spans the move since last frame, so fast bullets cannot skip the enemy. A
            // still bullet gives width and height 0.
            int Bx   = (x <old_x?x:old_x);
            int By   = (y <old_y?y:old_y);
            int W    = Math_Abs( x - old_x );
            int H    = Math_Abs( y - old_y );
            
            // Bullets off screen are freed during the scan even when no hit follows.
            if( !comIsOnScreen( x,y ) ) {
                s_bulletData[i+BULLET_TYPE_IDX] = -1;
                continue;
            }
            
            bullet_idx = j;

            if( !comRectIntersectRect(enemy.m_rX0,enemy.m_rY0,enemy.m_rX1-enemy.m_rX0,enemy.m_rY1-enemy.m_rY0, Bx,By,W,H ) )
                continue;
            // The bullet stops and plays 178 once, but the hit is still reported.
            if( s_bulletData[i+BULLET_TYPE_IDX] == 1 && enemy.m_type == 8 && enemy.m_iCurrentState == 10 && enemy.m_ropeLink != -1 ) {
                s_bulletPlayer[bullet_idx].SetAnim(178, 1);
                s_bulletData[i+BULLET_VX_IDX] = 0;
                s_bulletData[i+BULLET_VY_IDX] = 0;
            }
            // The first hit returns; later bullets go unchecked.
            return true;
        }

        return false;
    }
}
