public class cGame extends GLLib
{

    public static int s_hint_current = -1;
    /**
     * Holds offsets into s_triggers, whose records start at multiples of 10.
     */
    static short[] s_spDatas = new short[128]; 
    static short[] s_rpRopes;
    static int[] s_rpNodes;
    static short[] s_rpGrid;
	public static int s_prayCounter = 0;
	// records of 10 shorts: [3..6] x, y, w, h, [7] type, [8] data, [9] link
	public static short[] s_triggers;
	public static short[] s_triggers_states;
	public static byte[] s_triggersCollision;
	public static byte[] s_triggersCollisionRT;
	public static short[] s_trGrid;
	public static short[] s_trGrid_states;
	public static int s_trFloatingPlatformTimer;
	public static boolean s_isScreenBuffured = false;
	public static boolean s_isGetWeaponMode = false;
	public static boolean s_isCameraLock = false;
	public static boolean s_isFakeCinematic = false;
	public static int[] s_destructibles; //[1] state, [6] y, [8] anim counter
	public static ASprite[] s_test2_sprites;
	static int s_currentLevel;
	static int s_typeLevel;
	static cEntity s_game_player;   
	   public static boolean b_fxFade_white = false;
    static int s_boomcount = 3; 
	static int AB_LIMIT_LVL_1 = 100;
    static int AB_SCORE_LIMIT = cGame.AB_LIMIT_LVL_2;
    static int[] s_abPlayerStats = new int[] {
				        			cGame.AB_INITIAL_SCORE,
					        		cGame.AB_INITIAL_SCORE,
					        		cGame.AB_INITIAL_SCORE,
					        		cGame.AB_INITIAL_SCORE,
					        		cGame.AB_INITIAL_SCORE,
					        		cGame.AB_INITIAL_SCORE
				        		};
   public static boolean s_isCinematicRunning;
    
    static final int SHOOT_DEFAULT_SCROLL_SPEED = GLLib.Math_IntToFixedPoint(100);
    static int s_scrollingTargetSpeed;
    
    /**
     * Acts only on triggers of type type_ whose rectangle overlaps the given box. Candidates come
     * from s_trGrid through spGetDatas.
     */
    public static void updateTriggersFromOtherObjs(int type_, int px_, int py_, int pw_, int ph_) {
        if (s_triggers == null)
            return;
        GLLibPlayer.Tileset_GetCameraX(3);
        GLLibPlayer.Tileset_GetCameraY(3);
        int n = spGetDatas(s_trGrid, px_, py_, px_ + pw_, py_ + ph_, s_triggers);
        for (int i = 0; i < n; i++) {
            int trigger = s_spDatas[i];
            if (getTriggerType(trigger) == type_) {
                if (comRectIntersectRect(s_triggers[trigger + 3], s_triggers[trigger + 4], s_triggers[trigger + 5], s_triggers[trigger + 6], px_, py_, pw_, ph_)) {
                    handleTriggerFromObj(trigger);
                }
            }
        }
    }

    /**
     * Moves the player and its box to one sample point on the path and fires any trigger newly
     * touched there.
     */
    public static void trInterpolate(int x_, int y_, int u_, int v_, int n_) {
    	int w = s_game_player.m_rX1 - s_game_player.m_rX0;
        int h = s_game_player.m_rY1 - s_game_player.m_rY0;
        s_game_player.m_x = GLLib.Math_IntToFixedPoint(x_);
        s_game_player.m_y = GLLib.Math_IntToFixedPoint(y_);
        s_game_player.m_rX0 = x_ + u_;
        s_game_player.m_rY0 = y_ + v_;
        s_game_player.m_rX1 = s_game_player.m_rX0 + w;
        s_game_player.m_rY1 = s_game_player.m_rY0 + h;

        boolean is_LockCameraTriggered = false;
        //update
        for (int i = 0; i < n_; i++) {
            int trigger = s_spDatas[i];
            // A trigger hit at an earlier sample this frame is skipped. So s_triggersCollision
            // rises by at most one per frame, and handleTrigger runs at most once per frame for
            // each trigger.
            if (s_triggersCollisionRT[trigger] > 0)
                continue;
            if (comRectIntersectRect(s_triggers[trigger + 3], s_triggers[trigger + 4], s_triggers[trigger + 5], s_triggers[trigger + 6],
                    x_ + u_, y_ + v_, w, h)) {
                // s_triggersCollision counts frames of contact in a row. A value of 1 means the
                // first frame, which the camera, hint and sound cases test for.
                s_triggersCollision[trigger]++;
                s_triggersCollisionRT[trigger]++;
                // Contact is still counted during a cinematic or in player state 4, but no trigger
                // action runs.
                if(!s_isCinematicRunning && s_game_player.m_iCurrentState != 4)
                {
                    handleTrigger(trigger);
                }
                if(getTriggerType(trigger) == 26)
                    is_LockCameraTriggered = true;
            }
        }
        
        // Every call overwrites the lock flag, so the value left is the one from the
        // final-position call.
        if(is_LockCameraTriggered)
            s_isCameraLock = true;
        else
            s_isCameraLock = false;
    }
    
	public static void updateTriggers()
    {
		s_isScreenBuffured = false;
		s_game_player.unsetFlag(25);
		 if(s_triggers == null)
			 return;
		 // Destructibles are not updated while the player is in state 51.
		 if(s_game_player.m_iCurrentState != 51) updateDestructibles();
		 GLLibPlayer.Tileset_GetCameraX(3);
		 GLLibPlayer.Tileset_GetCameraY(3);

	    int x0 = GLLib.Math_FixedPointToInt(s_game_player.m_prevX);
	    int y0 = GLLib.Math_FixedPointToInt(s_game_player.m_prevY);
	    int x1 = GLLib.Math_FixedPointToInt(s_game_player.m_x);
	    int y1 = GLLib.Math_FixedPointToInt(s_game_player.m_y);
	    int dx = x1 - x0;
	    int dy = y1 - y0;
	    int w = s_game_player.m_rX1 - s_game_player.m_rX0;
	    int h = s_game_player.m_rY1 - s_game_player.m_rY0;
	    // A player with no collision height processes no triggers, and contact counts are not aged
	    // this frame.
	    if(h == 0)
	    	return;
	    // This is the offset of the collision box from the position. It stays constant while the
	    // box moves to each sample.
	    int u = s_game_player.m_rX0 - x1;
	    int v = s_game_player.m_rY0 - y1;
	    //Get triggers all area of the player
	    int n = spGetDatas(s_trGrid, s_game_player.m_rX0, s_game_player.m_rY0, s_game_player.m_rX1, s_game_player.m_rY1, s_triggers);
	    //step along the movement path, one player size at a time
	    if(dx != 0 || dy != 0)
	    {
	    	int x, y, step, k;
	    	// Sampling moves one box width or height along the longer axis, so a fast move cannot
	    	// jump over a trigger. With dx = 50 and w = 16, k = 3 samples land at x0, x0+16 and
	    	// x0+32, and the final position is tested after the loop.
	    	if((dx < 0 ? -dx : dx) > (dy < 0 ? -dy : dy))
	    	{
	    		//dx > dy
	    		x = x0;
	    		step = (x0 < x1 ? w : -w);
	    		k = (dx < 0 ? -dx : dx) / w;
	    		for(; k > 0; k--)
	    		{
	    			// The shorter axis is interpolated linearly. dx is nonzero here because |dx| >
	    			// |dy| >= 0.
	    			y = (x - x0) * dy / dx + y0;
	    			trInterpolate(x, y, u, v, n);	    			
	    			x += step;
	    		}
	    	}
	    	else
	    	{
	    		//dy > dx
	    		y = y0;
	    		step = (y0 < y1 ? h : -h);
	    		k = (dy < 0 ? -dy : dy) / h; 
	    		for(; k > 0; k--)
	    		{
	    			x = (y - y0) * dx / dy + x0;
	    			trInterpolate(x, y, u, v, n);
	    			y += step;
	    		}
	    	}
	    }
	    //final position
	    int x = x1;
	    int y = y1;
	    trInterpolate(x, y, u, v, n);
	    //collision RT events
	    for (int i = 0; i < n; i++) {
	        int trigger = s_spDatas[i];
	        if (s_triggers[trigger + 7] == 8)
	            updateFloatingPlatform(trigger);
	        //out of collision event
	        if (s_triggersCollisionRT[trigger] == 0) {
	            if (s_triggersCollision[trigger] > 0)
	                s_triggersCollision[trigger] *= -1;
	            else
	                s_triggersCollision[trigger] = 0;
	        }
	        // Cleared here so the next frame starts with no trigger marked as hit.
	        s_triggersCollisionRT[trigger] = 0;
	    }
	    //force player to stay above platform while moving
	    if (s_game_player.m_trigger != -1)
	    {
	    	if(getTriggerType(s_game_player.m_trigger) == 5)
	    	{
		        int destructible = s_triggers[s_game_player.m_trigger + 8];
		        int state = s_destructibles[destructible + 1];
		        if(state == 2)
		        {
		            s_game_player.switchState(10);
		            return;
		        }
		        else if(state == 3)
		        {
		            return;
		        }
	    	}
			// The player is pinned to the platform top every frame. A destructible platform in
			// state 2 drops the player through state 10, and in state 3 the pin is skipped.
			s_game_player.m_y = GLLib.Math_IntToFixedPoint(s_triggers[s_game_player.m_trigger + 4] + 1);
	    }
    }
    
    public static void handleTriggerFromObj(int offset_)
    {    	
    	// From another object only type 4 acts here. It starts the cinematic named in field 8 and
    	// is then disabled by setting its type to 0.
    	switch(getTriggerType(offset_))
    	{
	    	case 4:
	    	{
	    		int index = GetCinematicIndex(s_triggers[offset_ + 8]);
	    		if (index != -1)
	            	StartCinematic(index);
	    		s_triggers[offset_ + 7] = 0;
	    		break;
	    	}
	    	default:
	    		break;
    	}
    }
    
    public static void handleTrigger(int offset_)
    {
        switch (getTriggerType(offset_)) {
            case -1:
            if(s_typeLevel == 1) return;
            if(cEntity.s_playerSpawnX == GLLib.Math_IntToFixedPoint(s_triggers[offset_ + 3] + s_triggers[offset_ + 5] / 2)
            && cEntity.s_playerSpawnY == GLLib.Math_IntToFixedPoint(s_triggers[offset_ + 4] + s_triggers[offset_ + 6]))
            {
            	if(s_game_player.m_iCurrentState != 34)
            	{
            	}
            }
             break;
            
            case 1: // checkpoint
            cEntity.setSpawnLocation(s_triggers[offset_ + 3] + s_triggers[offset_ + 5] / 2, s_triggers[offset_ + 4] + s_triggers[offset_ + 6], s_triggers[offset_ + 8]);
            // The type is negated before the snapshot, so the saved state already holds the used
            // checkpoint. After a reload it stays type -1, is still painted as a totem, and does
            // not fire again.
            s_triggers[offset_ + 7] = (short) - s_triggers[offset_ + 7];
            saveCheckPointTrigger();
            break;
            case 2: // camera change
                if (s_triggersCollision[offset_] == 1)
                    getCameraData(s_triggers[offset_ + 8]);
                break;
            case 3: // cutscene call
            {
            	int index = GetCinematicIndex(s_triggers[offset_ + 8]);
            	if (index != -1)
            		StartCinematic(index);
                // Disabled even when no cinematic index is found.
                s_triggers[offset_ + 7] = 0;
                break;
            }
            case 4: // wall: push the player out to the nearer side
                // Pushes the player out to 14 pixels past the nearer edge. For x = 100 and w = 40
                // the midpoint is 120: a player at 125 goes to 154, and one at 110 goes to 86.
                if (GLLib.Math_FixedPointToInt(s_game_player.m_x) > s_triggers[offset_ + 3] + s_triggers[offset_ + 5]/2)
                	s_game_player.m_x = GLLib.Math_IntToFixedPoint(s_triggers[offset_ + 3] + s_triggers[offset_ + 5] + 14);
                else
                	s_game_player.m_x = GLLib.Math_IntToFixedPoint(s_triggers[offset_ + 3] - 14);
                break;
            case 5:
            	handleDestructiblePlatform(offset_);
                break;
            case 8:
                handleFloatingPlatform(offset_);
                break;
            case 9:
            	 fxBlendingStart(2);
                 s_triggers[offset_ + 7] = 0;
            	 break;
            case 10:
            	activateShootTrigger(offset_);
            	s_triggers[offset_ + 7] = -10;
            	break;
            case 11:
            	if(s_triggersCollision[offset_] > 0)
            	{
            		getLimitData(s_triggers[offset_ + 8]);
            		testLimitZoneCancel();
            	}
            	s_triggers[offset_ + 7] = 0;
            	break;
            case 12:
            	// Field 8 is a percentage of the default speed: 50 halves it and 200 doubles it.
            	s_scrollingTargetSpeed = SHOOT_DEFAULT_SCROLL_SPEED * s_triggers[offset_ + 8] / 100;
                s_triggers[offset_ + 7] = -12;
            	break;
            case 13:
            	cEntity.s_shootShadowScale = s_triggers[offset_ + 8];
                s_triggers[offset_ + 7] = -13;
            	break;
            case 14:
            	// A zero in field 8 leaves the trigger active and the fake cinematic flag unset.
            	if(s_triggers[offset_ + 8] == 0) break;
            	s_isFakeCinematic = true;
            	int index_ = GetCinematicIndex(s_triggers[offset_ + 8]);
            	if (index_ != -1)
            		StartCinematic(index_);
                s_triggers[offset_ + 7] = 0;
                break;
            case 15:
                int _id_ = s_triggers[offset_ + 8];
                if (_id_ >= 0)
                {
                    startHint(_id_, 20, 300);
                    s_hint_current = _id_;
                }
                else
                {
                	// Here _id_ is negative, so the hint stopped is -_id_.
                	stopHint(_id_ < 0 ? -_id_ : _id_);
                	s_hint_current = -1;
                }
                break;
            case 17:
                if (s_triggersCollision[offset_] == 1)
                    startHintData(s_triggers[offset_ + 8]);
                // Removed from the grid on first touch, so this hint fires once.
                spRemoveData(s_trGrid, s_triggers, offset_);
                break;
            case 18:
                if (s_triggersCollision[offset_] == 1) {
                    int cmd = startSoundData(s_triggers[offset_ + 8]);
                    // The trigger is disabled only when the sound started. Otherwise it can start
                    // again on the next entry.
                    if (cmd != -1)
                        s_triggers[offset_ + 7] = 0;
                }
                break;
            case 19:
                stopSoundData(s_triggers[offset_ + 8]);
                break;
            case 20: // pray at the totem
			{
				// Flag 25 is cleared at the start of every updateTriggers, so it stays set only
				// while the player overlaps the totem.
				s_game_player.setFlag(25);
                ASprite totem = s_test2_sprites[12];
                int limit = totem.GetAFrames(2);
                // Praying ends once the counter reaches the animation's frame count, and the
                // counter is clamped to the last frame, limit - 1.
                if (s_prayCounter >= limit) {
                    s_prayCounter = limit - 1;
                    s_triggers[offset_ + 7] = -20;
                    // Also written into the checkpoint copy, so reloading a checkpoint keeps this
                    // totem used.
                    s_triggers_states[offset_ + 7] = -20;
                    fxFadeStart(3);
                    b_fxFade_white = true;
                    if(s_abPlayerStats[1] >= AB_LIMIT_LVL_1)
                    {
                    	if(s_abPlayerStats[1] == AB_SCORE_LIMIT)
                    		s_game_player.setPlayerHpAccordingAbility();
	                    clGenerateFallingWoodsprites(15);
                    }
                    else 
                    	clGenerateFallingWoodsprites(10);
                    if(s_triggers[offset_ + 8] != -1)
                    {
                        int index = GetCinematicIndex(s_triggers[offset_ + 8]);
                        if (index != -1)
                        	StartCinematic(index);
                    }
                }
                break;
			}
            case 21:
            	trTryViperwolfSpawn(offset_);
                break;
            case 22:
            {
            	s_isGetWeaponMode = true;
            	int index = GetCinematicIndex(s_triggers[offset_ + 8]);
                if (index != -1)
                    StartCinematic(index);
                s_triggers[offset_ + 7] = 0;
                break;
            }
            case 23:
                if(s_game_player.m_iCurrentState != 32)
                	cEntity.s_weapon = 0;
                break;
            case 24:
            	s_game_player.combatSelectBestWeapon(1);
            	break;
            case 26:
            	getLockCameraData(s_triggers[offset_ + 8]);
            	break;

            case 28:
                cEntity.s_Player_Game_Time_Point++;
                if ((cEntity.PLAYER_GAME_TIME_ARRAY[s_currentLevel][0] != -1) && (cEntity.s_Player_Game_Time_Point != 3)) {
                    cEntity.s_Player_Game_Time = cEntity.PLAYER_GAME_TIME_ARRAY[s_currentLevel][cEntity.s_Player_Game_Time_Point];
                }
                s_triggers[offset_ + 7] = 0;
                // At time point 3 neither the game time nor the boom count changes.
                if ((s_boomcount > 0) && (cEntity.s_Player_Game_Time_Point != 3)) {
                    s_boomcount--;
                }
                break;
        }
    }

    public static void renderTriggers()
    {
        if(s_triggers == null)
            return;
        int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
        int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
        int viewX = cameraX + 120;
        int viewY = cameraY + 152;
        // The query rectangle is a single point, 120 and 152 pixels from the camera origin.
        int number = spGetDatas(s_trGrid, viewX, viewY, viewX, viewY, s_triggers);

        for(int i = 0; i < number; i++) {
            int trigger = s_spDatas[i];
            switch (getTriggerType(trigger)) {
                case 1:
                case -1:
                	// Used checkpoints, type -1, keep the same totem look as unused ones.
                	paintTotem(s_triggers[trigger + 3], s_triggers[trigger + 4], s_triggers[trigger + 5], s_triggers[trigger + 6], cameraX, cameraY);		
                	break;
                case 4:
                	paintWall(s_triggers[trigger + 3], s_triggers[trigger + 4], s_triggers[trigger + 5], s_triggers[trigger + 6], cameraX, cameraY);
                	break;
                case 20:
                	paintInteractiveTotem(s_triggers[trigger + 3], s_triggers[trigger + 4], s_triggers[trigger + 5], s_triggers[trigger + 6], cameraX, cameraY);
                	break;
                case -20:
                	paintNonInteractifTotem(s_triggers[trigger + 3], s_triggers[trigger + 4], s_triggers[trigger + 5], s_triggers[trigger + 6], cameraX, cameraY);
                    break;
                case 5:
                    renderDestructiblePlatform(trigger, s_triggers[trigger + 3], s_triggers[trigger + 4], s_triggers[trigger + 5], s_triggers[trigger + 6]);
                    break;
                case 8:
                    renderFloatingPlatform(trigger, s_test2_sprites[30], 0, s_triggers[trigger + 3], s_triggers[trigger + 4], s_triggers[trigger + 5], s_triggers[trigger + 6]);
                    break;
            }
        }
    }

    static void generateTyroleanRopes() {
        if(s_triggers == null)
            return;
        int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
        int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
        int viewX = cameraX + 120;
        int viewY = cameraY + 152;
        spGetDatas(s_trGrid, viewX, viewY, viewX, viewY, s_triggers);
        for (int i = 0; i < s_triggers.length; i += 10) {
            if (getTriggerType(i) == 6) {
                int link_offset = getTriggerLink(i);
                int x0 = s_triggers[i + 3];
                int y0 = s_triggers[i + 4];
                int x1 = s_triggers[link_offset + 3];
                int y1 = s_triggers[link_offset + 4];
                int norm = comFastNorm(x1 - x0, y1 - y0);
                // Rope length is the distance less a sixteenth. A 176 pixel gap gives 165, and 165
                // / 11 = 15 is passed to rpCreateRope.
                norm -= norm / 16;
                int rope = rpCreateRope(13, x0, y0, 12, norm / 11);
                int tail = s_rpRopes[rope + 11];
                int cell = s_rpRopes[rope + 0];
                int cellX = GLLib.Math_IntToFixedPoint(s_rpGrid[cell + 0]);
                int cellY = GLLib.Math_IntToFixedPoint(s_rpGrid[cell + 1]);
                // The tail node is stored in fixed point relative to the rope's first grid cell,
                // so the rope ends at the linked trigger.
                s_rpNodes[tail + 4] = GLLib.Math_IntToFixedPoint(x1) - cellX;
                s_rpNodes[tail + 5] = GLLib.Math_IntToFixedPoint(y1) - cellY;
            }
        }
    }
    
    static void updateFloatingPlatform(int offset_) {
        if (offset_ == s_game_player.m_trigger) {
            if (s_game_player.m_rX1 >= s_triggers[offset_ + 3] && s_game_player.m_rX0 < s_triggers[offset_ + 3] + s_triggers[offset_ + 5]) {
                // The platform sinks after the player has stood on it for 1000 ms, at 50 pixels
                // per second. A 40 ms frame moves it 2 pixels.
                if (s_trFloatingPlatformTimer <= 0)
                    s_triggers[offset_ + 4] += 50 * GLLib.s_game_frameDT / 1000;
                else
                    s_trFloatingPlatformTimer -= GLLib.s_game_frameDT;
            }
            else
            {
                s_game_player.m_trigger = -1;
                s_game_player.unsetFlag(1);
            }
        } else if (s_triggers[offset_ + 4] > s_triggers[offset_ + 8]) {
            s_triggers[offset_ + 4] += -50 * GLLib.s_game_frameDT / 1000;
            if (s_triggers[offset_ + 4] < s_triggers[offset_ + 8])
                s_triggers[offset_ + 4] = s_triggers[offset_ + 8];
        }
    }
    
    static void handleFloatingPlatform(int trigger_) {
        if (trigger_ == s_game_player.m_trigger)
            return;
        // Attaches only while the player falls or stands still, so jumping up through the platform
        // does not snap onto it.
        if (s_game_player.m_vy < 0)
            return;
        // Snaps the player to one pixel below the platform top and restarts the 1000 ms sink
        // delay.
        s_game_player.m_y = GLLib.Math_IntToFixedPoint(s_triggers[trigger_ + 4] + 1);
        s_game_player.m_trigger = trigger_;
        s_trFloatingPlatformTimer = 1000;
        if (!s_game_player.testFlag(1)) {
            s_game_player.setFlag(1);
            s_game_player.player_goToNextState();
            cEntity.enterNextState(s_game_player);
        }
    }
    
    static void renderFloatingPlatform(int trigger_, ASprite floating, int _anim, int x_, int y_, int w_, int h_) {
        int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
        int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
        int frame = (GLLib.s_game_currentFrameNB >> 1) % (floating.GetAFrames(_anim));
        floating.PaintAFrame(g, _anim, frame, x_ - cameraX, y_ - cameraY, 0);
    }
    
    static void renderDestructiblePlatform(int trigger_, int x_, int y_, int w_, int h_) {
    	
        int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
        int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
        int destructible = s_triggers[trigger_ + 8];
        ASprite sprite = s_test2_sprites[14];
        int anim_root = 0;
        int anim_platform = -1;
        int y_root = y_;
        int state = s_destructibles[destructible + 1];
        if (state == 1) {
            anim_root = 2;
        } else if (state == 2) {
        	y_root = GLLib.Math_FixedPointToInt(s_destructibles[destructible + 6]);
            anim_root = 3;
            anim_platform = 4;
        } else if (state == 3) {
        	y_root = GLLib.Math_FixedPointToInt(s_destructibles[destructible + 6]);
            anim_root = 1;
        } else if (state == 4) {
            y_root = GLLib.Math_FixedPointToInt(s_destructibles[destructible + 6]);
            anim_root = 5;
        }
        s_destructibles[destructible + 8]++;
        // The counter advances once per render and the frame changes every second call, so the
        // animation runs at half the render rate.
        int frame_root = (s_destructibles[destructible + 8] >> 1) % (sprite.GetAFrames(anim_root));
        int frame_platform = -1;
        if (anim_platform != -1)
            frame_platform = (s_destructibles[destructible + 8] >> 1) % (sprite.GetAFrames(anim_platform));
        // the last animation ended: reset the platform
        if (state == 4 && frame_root == (sprite.GetAFrames(anim_root) - 1)) {
            s_destructibles[destructible + 8] = 0;
            s_destructibles[destructible + 1] = 0;
        }
        sprite.PaintAFrame(g, anim_root, frame_root, x_ - cameraX, y_root - cameraY, 0);
        if (frame_platform != -1)
            sprite.PaintAFrame(g, anim_platform, frame_platform, x_ - cameraX, y_ - cameraY, 0);
    }
    
    static void trDestroyWall(int id_) {
        for (int i = 0; i < s_triggers.length; i += 10) {
            if (s_triggers[i + 7] == 4) {
                // Only the first wall record whose link field matches id_ is disabled.
                if (s_triggers[i + 9] == id_) {
                    s_triggers[i + 7] = 0;
                    break;
                }
            }
        }
    }
    static void saveCheckPointTrigger() {
        try {
            // Copies the first s_triggers_states.length entries. Any exception is dropped, so a
            // failed save reports nothing to the caller.
            GLLib.Mem_ArrayCopy(s_triggers, 0, s_triggers_states, 0, s_triggers_states.length);
            GLLib.Mem_ArrayCopy(s_trGrid, 0, s_trGrid_states, 0, s_trGrid_states.length);
        }
        catch (Exception e) {
        }
    }
    
    static void loadCheckPointTrigger() {
        try {
            // Needs s_triggers_states to be at least as long as s_triggers.
            GLLib.Mem_ArrayCopy(s_triggers_states, 0, s_triggers, 0, s_triggers.length);
            GLLib.Mem_ArrayCopy(s_trGrid_states, 0, s_trGrid, 0, s_trGrid_states.length);
        }
        catch (Exception e) {
        }
    }
    static void trCreateViperwolves() {
        int count =  0;
        // Spawn record: byte 0 is fixed and the short at 1 is -1. Then x, y and the trigger offset
        // go as shorts at 3, 5 and 7. The same buffer is reused for every wolf.
        byte[] buffer = new byte[9  ];
        buffer[0] = 90;
        GLLib.Mem_SetShort(buffer, 1, (short)- 1);

        for(int i = 0; i < s_triggers.length; i += 10) {
            if (s_triggers[i + 7] == 21) {
                count = s_triggers[i + 8];
                // Field 9 of a wolf trigger is set to 2 before its wolves are created.
                s_triggers[i + 9] = 2;
                GLLib.Mem_SetShort(buffer, 3, s_triggers[i + 3]);
                GLLib.Mem_SetShort(buffer, 5, s_triggers[i + 4]);
                GLLib.Mem_SetShort(buffer, 7, (short) i);
                for(int u = 0; u< count; u++)
                	cEntity.create(buffer, 0);
            }
        }
        buffer = null;
        cEntity.resetVipers();
    }
}
