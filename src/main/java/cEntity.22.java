/**
 * One class serves several entity kinds, and m_data means different things per kind; for shooters
 * m_data[2] is -1 when idle, while ground units use m_data[1] == -1 for a stopped pattern.
 */
class cEntity {
    public int m_stunCounter;
    /**
     * Shared scratch rect filled by the rect helpers; read it before the next fill, since every
     * entity writes the same array.
     */
    static int[] s_rect = new int[4];
    public int m_iCurrentState;
    public int m_iNextState;
    int m_shootBossRound;
    int palette;
    int m_type;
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
    int m_layer;
    ASprite m_sprite;
    GLLibPlayer m_animationPlayer = null;
    static short[] s_grid;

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
    static boolean s_playerCanDash;
    public static int s_weapon;
    public static int s_weapon_stored;
    static int s_player_lives;
    static int s_playerInvincibleTimer;
    public static boolean s_isSuperPowerModeActive = false;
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
}
