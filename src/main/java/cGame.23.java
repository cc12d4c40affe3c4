public class cGame extends  GLLib   {
	static int                      loading_Type;
	static int                      loading_NextState;

	static final int[] MENU_MAIN_DEF =
	{
		-2147483562,
		-2147483613,
		38,
		36,
		43,
		44,
		46,
		48,
	};

	static int[] MENU_SAMPLES_DEF =
	{
		194,
		-2147483452,
		-2147483451,
		-2147483449,
		-2147483448,
		-2147483447,
		-2147483445,
		-2147483445,
	};
	
	static int s_cameraPosX;
	static int s_cameraPosY;
	static int s_cameraTargetX;
	static int s_cameraTargetY;
	
	static boolean s_goToBriefingDirectly;

	public static boolean s_isFakeCinematic = false;
	public static ASprite[] s_test2_sprites;
	
	static int s_currentLevel;
	static int s_typeLevel;
	
	static int    repaintDialog;
	
	public static final int[] LEVEL_DIALOG_ID_START = {
		-1,
		39,
		86,
		123,
		146,
		157,
		-1,
		181
	};	
	
	//Cinematics
	public static byte[][][]      	s_cinematics;
	public static short[]         	s_cinematicsId;
	public static short[]         	s_cinematicsFrameTime;
	public static int[][]         	s_currentFramePos;


	public static GLLibPlayer[]       s_cinematicPlayers;
	public static int[]               s_cinematicPlayersUID; 
	public static int[]               s_cinematicPlayersPosition;
	public static int[]               s_cinematicPlayersFlags;
	public static boolean             s_isCinematicRunning;
	public static boolean             s_cinematicsPause;
	public static boolean             s_cinematicsSkip;
	public static boolean             s_cinematicsCanSkip = true;
	public static boolean            s_isNonBlockingCinematic;
	public static boolean            s_endCurCinematic;
	public static boolean            s_isDialogStarted;
	static      int              s_cinematicsSkipTimer;
	
	static      int              s_dialogText;
	static      int              s_dialogPortrait;
	static      int              s_dialogSide;
	
	static      short[]          s_dialogBuffer;
	static      int              s_dialogLine;
	static      int              s_dialogStep;
	public static int								s_fadingState;
	
	static boolean 		s_goToAboutDirectly;
	static int s_shootFakeTimer;
	static ASprite[] game_sprites;
	
	static cGame s_game = null;
	
	public static void updateNormalCinematics() {
		
		
		if(!s_isCinematicRunning && !s_isNonBlockingCinematic){
			return;
		}
		if(s_cinematicsPause){
			if(    GLLib.WasKeyPressed(11)  
					|| GLLib.WasKeyPressed(5) 
					|| (  (GLLib.IsKeyDown(11) 
						|| GLLib.IsKeyDown(5)) && s_cinematicsSkipTimer > 800 )){
				// A key press, or a hold once the timer passes 800, turns the page by s_dialogStep
				// lines. The dialog closes when the page passes the total line count held in
				// s_dialogBuffer[0].
				s_dialogLine += s_dialogStep;
				if(s_dialogLine >= s_dialogBuffer[0]){
					softkey_Init( 8, 5, false );
					s_cinematicsPause = false;
					s_isDialogStarted = false;
				}
			}
			
		}
		if(!(GLLib.IsKeyDown(11) || GLLib.IsKeyDown(5)) || !s_cinematicsCanSkip){
			s_cinematicsSkipTimer = 0;
		}
		if(GLLib.WasKeyPressed(18)){
			s_cinematicsSkip = true;
			GLLib.ResetKey();
		}
		// Tracks advance only when no dialog page is waiting. Non-blocking cinematics also wait
		// for s_shootFakeTimer to reach 0. Fade state 3 halts them unless a skip was requested.
		if((!s_cinematicsPause  && (!s_isNonBlockingCinematic || s_shootFakeTimer == 0) && (s_fadingState != 3 || s_cinematicsSkip))){
			for(int c = 0; c < s_cinematicsId.length; c ++){
				updateSimpleCinematic(c, 1);
			}
		}
	}
	public static int resetShootPattern(int c){
		byte[][] currentCinematic = s_cinematics[c];
		byte[] data = currentCinematic[0];
		// The value is the track's two trailing bytes read as an unsigned little-endian 16-bit
		// number. For example, 0x34 then 0x12 gives 0x1234.
		return (data[data.length - 2] & 0xFF) +  ((data[data.length - 1] & 0xFF) << 8);
	}
	/**
	 * This is the stateless variant. The caller keeps the frame time and read position and stores
	 * the returned position. A negative frame time returns 0. Every track is read at the same
	 * position, and the result comes from the last track handled.
	 */
	public static int updateShootCinematic(int c, int once,int frameTime,cEntity caller,int position){
		int toreturn = 0;
		cEntity eventObj = null;
		
		if(frameTime >= 0){
			boolean cinematicEnd = true;
			byte[][] currentCinematic = s_cinematics[c];
			int current_frame_time = frameTime;
			for(int t = 0; t < currentCinematic.length; t ++){
				cEntity obj =  null;
				GLLibPlayer objPlayer = null;
				int uid = -1;
				int id = -1;
				int pos = 0;
				byte[] data = currentCinematic[t];
				if(position < data.length - 2 ){
					byte track_type = data[pos ++];
					byte track_flags = data[pos ++];
					switch(track_type){
					case 2:
						pos += 2;
						obj = caller;
						break;
						
					}
					toreturn = position;
					pos = position;
					int nextPosX = 0;
					int nextPosY = 0;
					int nextPosFrameTime = -1;
					short key_frame_time = GLLib.Mem_GetShort(data, pos);
					pos += 2;
					byte command_nums = data[pos ++];
					for(int k =0; k < command_nums; k ++){
						byte cmd_type = data[pos ++];
						if(cmd_type >= 100) {
							pos += ExecuteCustomCinematicCommand(cmd_type, data, pos , current_frame_time, key_frame_time,obj);
						}else{
							switch(cmd_type){
							case 21:
								short cmd_x = GLLib.Mem_GetShort(data, pos);
								pos += 2;
								short cmd_y = GLLib.Mem_GetShort(data, pos);
								pos += 2;
								if(current_frame_time <= key_frame_time) {
	    								nextPosX = cmd_x;  
	    								nextPosY = cmd_y; 
	    								nextPosFrameTime = key_frame_time;
								}
								break;
							case 22:
								if(key_frame_time <= current_frame_time) {
									int anim = data[pos];
									if(anim < 0 ){ // small hack for the cinematics 0xFF problem
										anim += 0x100;
									}
									obj.setAnim(anim);
								}
								pos ++;
								break;
							case 23:
								if(key_frame_time <= current_frame_time) {
									int flags =  GLLib.Mem_GetInt(data, pos);
									
									if(obj != null){
										obj.interpretCinematicFlags(flags);
									}
								}
								pos += 4;
								break;
							case 24:
								if(key_frame_time <= current_frame_time) {
									int flags =  GLLib.Mem_GetInt(data, pos);
									if(obj != null){
										obj.interpretCinematicRemoveFlags(flags);
									}
								}
								pos += 4;
								break;
							}
						}
					}
					if(key_frame_time == current_frame_time){
						toreturn = pos;
					}else if(key_frame_time < current_frame_time){
						toreturn = pos;
					}
					if(toreturn < data.length - 2){
						cinematicEnd = false;
					}
					if(nextPosFrameTime >= 0) {
						obj.m_x += GLLib.Math_IntToFixedPoint((nextPosX -
							GLLib.Math_FixedPointToInt(obj.m_x)) /
							(nextPosFrameTime - current_frame_time  + 1));
						obj.m_y += GLLib.Math_IntToFixedPoint((nextPosY - 
						GLLib.Math_FixedPointToInt(obj.m_y)) /(nextPosFrameTime - current_frame_time+ 1 ));
						obj.m_prevX = obj.m_x;
						obj.m_prevY = obj.m_y;
					}
				}
			}
			// Once all tracks reach their trailer, the caller's shooter is stopped. Only non-48
			// callers take the position that stopShooter returns.
			if(cinematicEnd){
				if(caller.m_type == 48){
					caller.stopGroundShooter();
				}else {
					toreturn = caller.stopShooter();
				}
			}
		}
	return toreturn;
	}
	public static void updateSimpleCinematic(int c, int once){
		cEntity eventObj = null;
		
		if(s_cinematicsFrameTime[c] >= 0){
			boolean cinematicEnd = true;
			byte[][] currentCinematic = s_cinematics[c];
			// The frame time is post-incremented, so this pass runs with the old value. A
			// cinematic started at 0 sees frame 0 first, which is what the snap at time 0 below
			// relies on.
			int current_frame_time = s_cinematicsFrameTime[c]++;
			for(int t = 0; t < currentCinematic.length; t ++){
				cEntity obj =  null;
				GLLibPlayer objPlayer = null;
				int uid = -1;
				int id = -1;
				int pos = 0;
				byte[] data = currentCinematic[t];
				// The last two bytes of every track are a trailer and are never parsed as a key
				// frame. A track counts as finished once its saved position reaches them.
				if(s_currentFramePos[c][t] < data.length - 2 ){
					byte track_type = data[pos ++];
					byte track_flags = data[pos ++];
					switch(track_type){
					case 2:
						uid =  GLLib.Mem_GetShort(data, pos);
						pos += 2;
						obj = cEntity.GetActorByUID(uid);
						break;
					case 3:
						uid =  GLLib.Mem_GetShort(data, pos);
						// The track index is the slot key here, and the short read from the track
						// selects the sprite.
						objPlayer = getCinematicPlayer(t, uid);
						id = getCinematicPlayerId(t);
						pos += 2;
						break;
					}
					// The header is read only to find the actor. Parsing then jumps to the key
					// frame saved for this track, which is a short time, a byte command count and
					// then the commands.
					pos = s_currentFramePos[c][t];
					int nextPosX = 0;
					int nextPosY = 0;
					int nextPosFrameTime = -1;
					short key_frame_time = GLLib.Mem_GetShort(data, pos);
					pos += 2;
					byte command_nums = data[pos ++];
					// Every command's parameters are consumed even when the command is not
					// applied, so pos stays aligned for the next command.
					for(int k =0; k < command_nums; k ++){
						byte cmd_type = data[pos ++];
						if(cmd_type >= 100) {
							pos += ExecuteCustomCinematicCommand(cmd_type, data, pos , current_frame_time, key_frame_time,obj);
						}else{
							switch(cmd_type){
							case 11:
							case 12:
							case 21:
							case 31:
							case 41:
								// Camera and position commands move toward a target. The move
								// happens only while the key frame still lies ahead or is the
								// current frame.
								short cmd_x = GLLib.Mem_GetShort(data, pos);
								pos += 2;
								short cmd_y = GLLib.Mem_GetShort(data, pos);
								pos += 2;
								if(current_frame_time <= key_frame_time) {
								   nextPosX = cmd_x;  
								   nextPosY = cmd_y; 
								   
								   if(cmd_type == 12){
								       // 120 and 152 are half of the 240x304 area used by the
								       // clamps below, so the point given becomes the centre of
								       // the view rather than its corner.
								       nextPosX -= 120;
								       nextPosY -= 152;
								   }
									if(cmd_type == 11 || cmd_type == 12){
										// The view is kept inside layer 3: from 0 up to the layer
										// size minus 240 by 304.
										nextPosX = comClamp(nextPosX, 0 , GLLibPlayer.Tileset_GetLayerWidth(3) - 240 );
										nextPosY = comClamp(nextPosY, 0 , GLLibPlayer.Tileset_GetLayerHeight(3) - 304 );
									}
								   nextPosFrameTime = key_frame_time;
								}
								// At time 0 a key frame at 0 places the player at once instead of
								// interpolating.
								if(track_type == 3 && current_frame_time == 0 && key_frame_time == 0){
									setCinematicPosition(id, cmd_x, cmd_y);
								}
								break;
							case 22:
							case 32:
							case 42:
								if(key_frame_time <= current_frame_time) {
									int anim = data[pos];
									// The anim byte is signed, so values from -128 to -1 become
									// 128 to 255.
									if(anim < 0 ){ // small hack for the cinematics 0xFF problem
										anim += 0x100;
									}
									if(obj == null && objPlayer != null){
										objPlayer.SetAnim(anim, -1);
									}else {
										obj.setAnim(anim);
									}
								}
								pos ++;
								break;
							case 23:
							case 43:
								if(key_frame_time <= current_frame_time) {
									int flags =  GLLib.Mem_GetInt(data, pos);
									
									if(obj != null){
										obj.interpretCinematicFlags(flags);
									}else{
										interpretCinematicFlags(id, flags, false);
									}
								}
								pos += 4;
								break;
							case 24:
							case 44:
								if(key_frame_time <= current_frame_time) {
									int flags =  GLLib.Mem_GetInt(data, pos);
									if(obj != null){
										obj.interpretCinematicRemoveFlags(flags);
									}else{
										interpretCinematicFlags(id, flags, true);
									}
								}
								pos += 4;
								break;
							case 34:
							case 35:
							case 36: 
								uid =  GLLib.Mem_GetShort(data, pos);
								pos += 2;
								eventObj = cEntity.GetActorByUID(uid);
							case 37:
							case 38:
							case 39:
				
								// event commands carry one to three short parameters
								int numParamsToRead = (((cmd_type - 34) % 3) + 1);
								int param3 = -1;
								int param2 = -1;
								int param1 = -1;
								if(numParamsToRead >= 1){
									param1 = GLLib.Mem_GetShort(data, pos);
									pos += 2;
								}
								if(numParamsToRead >= 2){
									param2 = GLLib.Mem_GetShort(data, pos);
									pos += 2;
								}
								if(numParamsToRead >= 3){
									param3 = GLLib.Mem_GetShort(data, pos);
									pos += 2;
								}
								
								// When an actor uid was read, the event is skipped and the
								// reference cleared. Only the actor-less forms fire
								// CinematicEvent, and only on their exact key frame.
								if(eventObj != null) {
									eventObj = null;
								}else if(key_frame_time == current_frame_time){
									CinematicEvent(param1,param2,param3,numParamsToRead);
								}
								break;
							}
						}
					}
					// The saved position advances only once the key frame time has been reached.
					// Otherwise the same key frame is parsed again next frame.
					if(key_frame_time == current_frame_time){
						s_currentFramePos[c][t] = pos;
					}else if(key_frame_time < current_frame_time){
						s_currentFramePos[c][t] = pos;
					}
					if(s_currentFramePos[c][t] < data.length - 2){
						cinematicEnd = false;
					}else{
						// Finished type 3 tracks give their player slot back.
						if(track_type == 3) {
							RemoveCinematicPlayer(uid);
						}
					}
					if(nextPosFrameTime >= 0) {
						if(track_type == 1) {
							
							// Each frame covers the remaining distance divided by the frames left,
							// including this one. For example, with the camera at 100, a target of
							// 160, key frame 10 and current frame 7, the step is 60/4 = 15 per
							// frame. On the key frame itself the divisor is 1, so the target is
							// reached exactly.
							s_cameraTargetX += GLLib.Math_IntToFixedPoint((nextPosX -
									GLLib.Math_FixedPointToInt(s_cameraPosX)) /
									(nextPosFrameTime - current_frame_time  + 1));
							s_cameraTargetY += GLLib.Math_IntToFixedPoint((nextPosY - 
									GLLib.Math_FixedPointToInt(s_cameraPosY)) /(nextPosFrameTime - current_frame_time+ 1 ));
							resetCameraPosition();
						}else if(objPlayer != null){
							setCinematicPositionInterpolation(id,nextPosX, nextPosY,nextPosFrameTime, current_frame_time);
						}else{
							obj.m_x += GLLib.Math_IntToFixedPoint((nextPosX -
									GLLib.Math_FixedPointToInt(obj.m_x)) /
									(nextPosFrameTime - current_frame_time  + 1));
							obj.m_y += GLLib.Math_IntToFixedPoint((nextPosY - 
									GLLib.Math_FixedPointToInt(obj.m_y)) /(nextPosFrameTime - current_frame_time+ 1 ));
							obj.m_prevX = obj.m_x;
							obj.m_prevY = obj.m_y;
						}
					}
				}
			}
			// The cinematic ends when every track has run out or an end was forced. The forced
			// flag is consumed here.
			if(cinematicEnd || s_endCurCinematic){
				s_endCurCinematic = false;
				if(s_isFakeCinematic) s_isFakeCinematic = false;
				EndCinematic(c);
			}
		}
	}
	
	static void CinematicEvent(int eventID, int param1,int param2,int numParams){
	}
	
	static int ExecuteCustomCinematicCommand(int cmdType, byte[] data,int offset,int currentFrameTime,int keyFrameTime, cEntity entity)
	{ 
	  // The parameter size is always returned so the caller can skip the bytes. The command itself
	  // runs only on the exact key frame.
	  int numParams = GetCustomCinematicCommandNumParams(cmdType);
		if(currentFrameTime != keyFrameTime){
	  	return numParams;
	  }
	  switch(cmdType){
			case 101:
					  entity.shoot(Mem_GetShort(data,offset),Mem_GetShort(data,offset+2));
					  break;
			case 104:
				startDialog(data[offset] , data[offset + 1] ,data[offset + 2]);
				break;
			case 105:
				// A negative fourth byte stops the sound instead of starting it.
				if(data[offset + 3] < 0){
					stopSound(data[offset]);
				}else{
					startSound(data[offset], data[offset + 1], data[offset + 2] == 1,data[offset + 3] );
				}
				break;
			case 106:
				fxSetShakeAmplitude((short) data[offset] );
				break;
			case 107:
				// Value 4 selects blending, and any other value is passed as the fade type.
				if(data[offset] == 4){
					fxBlendingStart(2);
				}else{
					fxFadeStart((short)data[offset]);
				}
				break;
			case 108:
					cEntity.boss_deaded_release_camera = false;
				if(data[offset] == 0) {
					game_SwitchState(23);
				}else{
					// Bit 31 of the main menu's first entry and of the current level entry is
					// cleared.
					MENU_MAIN_DEF[0] &=~(1<<31);
					MENU_SAMPLES_DEF[s_currentLevel] &=~(1<<31);
					s_currentLevel++;
					// After the last level, the index stays on the last entry and the about screen
					// is also requested.
					if(s_currentLevel>=MENU_SAMPLES_DEF.length){
						s_currentLevel=MENU_SAMPLES_DEF.length-1;
						loading_Type = 4;
						loading_NextState = 6;
						s_goToAboutDirectly=true;
						s_goToBriefingDirectly=true;
						game_SwitchState(4);
						s_game.rms_Save();
					}else{
						loading_Type = 4;
						loading_NextState = 6;
						s_goToBriefingDirectly=true;
						game_SwitchState(4);
						s_game.rms_Save();
					}
				}
				break;
				case 109:
					if(entity != null) {
						entity.m_stunCounter = 0;
						entity.m_hp = 0;
						entity.m_iNextState = -1;
						entity.switchState( 4 );
					}
					break;
				case 110:
					trDestroyWall(data[offset]);
					break;					
				case 111:
					clGenerateFallingWoodsprites((short)data[offset]);
					break;
				case 112:
					addHintData(
					0,
					Mem_GetShort(data,offset),
					Mem_GetShort(data, offset+2),
					data[offset+4],
					data[offset+5],
					data[offset+6],
					data[offset+7]
					);					
					break;
				case 113:
					cEntity.SetShootState(
					entity,
					Mem_GetShort(data,offset),
					Mem_GetShort(data, offset+2),
					Mem_GetShort(data, offset+4),
					Mem_GetShort(data, offset+6)
					);
					break;
			 }
	  return numParams; 
	}
	public static void paintCinematic(){
		
		if(!s_isCinematicRunning){
				return;
		}
		GLLib.SetColor(0);
		// These are letterbox bars 23 pixels high at the top and bottom of the 240x304 screen; 281
		// + 23 = 304.
		GLLib.FillRect(0, 0, 240, 23);
		GLLib.FillRect(0, 281, 240, 23);
		ASprite corner;
		if(s_typeLevel == 1) {
			corner = s_test2_sprites[s_test2_sprites.length - 6];
		}else{
			corner = s_test2_sprites[23];
		}
		corner.PaintAFrame(GLLib.g, 1,0,0,0, 0);
		
		if(s_isDialogStarted){
			renderDialog(s_dialogText, s_dialogPortrait, s_dialogSide);
		}
		
	}

	public static GLLibPlayer addCinematicPlayer(int uid_, int sprId_){
		for(int i = 0; i < s_cinematicPlayersUID.length; i++){
			// A uid of -1 marks a free slot. Null is returned when all slots are taken.
			if(s_cinematicPlayersUID[i] == -1){
				s_cinematicPlayersUID[i] = uid_;
				s_cinematicPlayers[i].SetSprite( s_test2_sprites[sprId_] );
				s_cinematicPlayersFlags[i] = 0;
				return s_cinematicPlayers[i];
			}
		}
		return null;
	}
	
	public static GLLibPlayer getCinematicPlayer(int uid_, int sprId_){
		for(int i = 0; i < s_cinematicPlayersUID.length; i++){
			if(s_cinematicPlayersUID[i] == uid_){
				return s_cinematicPlayers[i];
			}
		}
		return addCinematicPlayer(uid_, sprId_);
	}
	public static int getCinematicPlayerId(int uid_){
		for(int i = 0; i < s_cinematicPlayersUID.length; i++){
			if(s_cinematicPlayersUID[i] == uid_){
				return i;
			}
		}
		return -1;
	}
	public static void setCinematicPosition(int id_, int x_, int y_){
			// Positions are stored as x and y pairs at 2*id and 2*id+1, in world units.
			s_cinematicPlayersPosition[id_ * 2 + 0] = x_;
			s_cinematicPlayersPosition[id_ * 2 + 1] = y_;
	}
	
	public static void setCinematicPositionInterpolation(int id_, int nextPosX_, int nextPosY_,
		int nextPosFrameTime_, int current_frame_time_){
		// The same step rule as the camera applies, but on plain integers rather than fixed point.
		s_cinematicPlayersPosition[id_ * 2 + 0] += (nextPosX_ - (s_cinematicPlayersPosition[id_ * 2 + 0])) /
						((nextPosFrameTime_) - current_frame_time_  + 1);
		s_cinematicPlayersPosition[id_ * 2 + 1] += (nextPosY_ - s_cinematicPlayersPosition[id_ * 2 + 1]) /(nextPosFrameTime_ - current_frame_time_+ 1 );
	}
	public static void setCinematicPositionToScreen(int i){
			// World positions are converted to screen positions with the layer 3 camera.
			s_cinematicPlayers[i].SetPos(s_cinematicPlayersPosition[i * 2 + 0] -GLLibPlayer.Tileset_GetCameraX(3),
			s_cinematicPlayersPosition[i * 2 + 1]-GLLibPlayer.Tileset_GetCameraY(3));
			// Flag 0x20000000 freezes the animation. Flag 0x800000 below hides the player without
			// freeing it.
			if((s_cinematicPlayersFlags[i] & 0x20000000) == 0){
				s_cinematicPlayers[i].Update(s_game_frameDT );
			}
	
	}
	public static void interpretCinematicFlags(int id_,int flags_, boolean isRemoveOperation)
	{
		if(!isRemoveOperation){
			s_cinematicPlayersFlags[id_] |= flags_;
		}else{
			s_cinematicPlayersFlags[id_] &= ~flags_;
		}
		// Bit 0 of the flags selects transform 2; without it the transform is 0.
		if((s_cinematicPlayersFlags[id_] & 1) == 0){
			s_cinematicPlayers[id_].SetTransform(0);
		}else{		
			s_cinematicPlayers[id_].SetTransform(2);
		}							  
	}
	public static void RemoveCinematicPlayer(int uid_){
		for(int i = 0; i < s_cinematicPlayersUID.length; i++){
			if(s_cinematicPlayersUID[i] == uid_){
				s_cinematicPlayersUID[i] = -1;
				s_cinematicPlayersFlags[i] = 0;
				s_cinematicPlayers[i].Reset();
				return ;
			}
		}
	}
	public static void RenderCinematicPlayer(){
		if(s_cinematicPlayers == null) return;
		for(int i = 0; i < s_cinematicPlayers.length; i++){
			if(s_cinematicPlayersUID[i] != -1 ){
				setCinematicPositionToScreen(i);
				if((s_cinematicPlayersFlags[i] & 0x800000) == 0){
					s_cinematicPlayers[i].Render();;
				}
			}
		}
	}
	static int dialog_shake_timer=0;
	static int getNumberOfLines(ASprite font_, short[] buffer_, int height_ )
	{
		int numberOfLines = buffer_[0];
		int size = font_.GetLineHeight() * numberOfLines + font_.GetLineSpacing() * ( numberOfLines - 1 );
		// This gives how many wrapped lines fit in height_. For example, 5 lines of height 10 with
		// spacing 2 give a size of 58, so 44*5/58 = 3 lines per page.
		return GLLib.Math_Min( numberOfLines, height_ * numberOfLines / size );
	}
	static void startDialog(int text_offset_ , int portrait_ , int side_){
		s_cinematicsPause = true;
		s_isDialogStarted = true;
		repaintDialog = 2;
		s_dialogText = -1;
		// With no dialog base for the level, the text stays -1 and the previous s_dialogBuffer is
		// used for the page step.
		if(LEVEL_DIALOG_ID_START[s_currentLevel] != -1){
			s_dialogText = LEVEL_DIALOG_ID_START[s_currentLevel]  + text_offset_;
		}
	  s_dialogPortrait = portrait_;
		s_dialogSide = side_;
		ASprite font = game_sprites[ 1 ];
		if(s_dialogText != -1){
			s_dialogBuffer = font.WraptextB( GetString(s_dialogText), 172, 44 );
		}
	  s_dialogLine = 0;
	  s_dialogStep = getNumberOfLines(font, s_dialogBuffer ,44);
	  softkey_Init( 8, 5, false );
	}
	public static boolean b_isShowBox=false;
}
