public class cGame extends GLLib
{

	public static boolean s_passPHY;    //passing Mode
	public static boolean s_Enable_in_cheat;

	static int		s_cameraMode;
	static int		s_cameraNextMode;
	static cEntity s_cameraEntity;
	static int		s_cameraPosX, s_cameraPosY;
	static int		s_cameraTargetX, s_cameraTargetY;
	static int		s_cameraVX, s_cameraVY;
	static int		s_cameraSnapModeX, s_cameraSnapModeY;
	static int[]	s_cameraBox;

	static int		s_cameraDataOriginX;
	static int		s_cameraDataOriginY;
	static int		s_cameraDataScrollTypeX;
	static int		s_cameraDataScrollTypeY;
	static int		s_cameraDataScrollSpeedX;
	static int		s_cameraDataScrollSpeedY;
	static int		s_cameraDataBox;
	static short[]	s_rpRopes;
	static int[]	s_rpNodes;
	static short[]	s_rpGrid;

	static int		s_limitRx0;
	static int		s_limitRy0;
	static int		s_limitRx1;
	static int		s_limitRy1;
	
	public static boolean s_isCameraLock = false ;
	
	static int		s_currentLevel;
	static int		s_typeLevel;
	static cEntity  s_game_player;
									
	static final int SHOOT_DASH_SCROLL_SPEED = cGame.SHOOT_DEFAULT_SCROLL_SPEED * 9 / 5;

	static int		s_scrollingSpeed;
	static int		s_block_H;	
	static int		s_bgBlock_H;
	static int		s_LevelLayer_offset_y;
	static int		s_ParallaxLayer_offset_y;	
	
	static void updateCamera() 
	{
		// A mode change is applied on one frame, and movement resumes on the next. The layer
		// cameras are still set on the changing frame.
		if(s_cameraNextMode != -1)
		{
			s_cameraMode = s_cameraNextMode;
			s_cameraNextMode = -1;
		}
		else
		{
			switch(s_cameraMode)
			{
			case -1:
				{
				  // Free camera moves 256 px per second, with frame time in ms. A 50 ms frame
				  // moves 12.8 px.
				  if(GLLib.IsKeyDown(4))
					  s_cameraPosX += Math_IntToFixedPoint(256) * s_game_frameDT / 1000;
				  else if(GLLib.IsKeyDown(3))
					  s_cameraPosX -= Math_IntToFixedPoint(256) * s_game_frameDT / 1000;
				  
				  if(GLLib.IsKeyDown(1))
					  s_cameraPosY -= Math_IntToFixedPoint(256) * s_game_frameDT / 1000;
				  else if(GLLib.IsKeyDown(2))
					  s_cameraPosY += Math_IntToFixedPoint(256) * s_game_frameDT / 1000;
				}
				break;

			case 0:
				cGame.updateFollowCamera();
				break;

			case 3://SHOOT_CAMERA
				{
					if (!cEntity.s_isSuperPowerModeActive)
					{
						// The shoot camera scrolls upward, toward Y=0. Dashing adds 9/5 of the
						// default speed on top of the normal scroll.
						s_cameraPosY -= cGame.s_scrollingSpeed * cGame.s_game_frameDT / 1000;
						if ((cGame.s_game_player.playerShootIsDashing()))
							s_cameraPosY -= cGame.SHOOT_DASH_SCROLL_SPEED * cGame.s_game_frameDT / 1000;
							
						if (GLLib.WasKeyPressed(1))
								s_cameraPosY -=	Math_IntToFixedPoint(cGame.s_block_H);
						else if (GLLib.WasKeyPressed(2))
							s_cameraPosY +=	Math_IntToFixedPoint(cGame.s_block_H);

						//clamp the camera at the top of the layer
						if (s_cameraPosY < 0)
							s_cameraPosY = 0;

						if (s_currentLevel == 6)
						{
							// The parallax layer moves at half the scroll rate (/2000) and wraps
							// at bgBlock_H. The level layer offset advances only after the camera
							// has reached the top.
							s_ParallaxLayer_offset_y += Math_FixedPointToInt(cGame.s_scrollingSpeed * cGame.s_game_frameDT / 2000);
							if ((s_ParallaxLayer_offset_y >= cGame.s_bgBlock_H))
								s_ParallaxLayer_offset_y = 0;
							if (s_cameraPosY == 0)
							{
								s_LevelLayer_offset_y += Math_FixedPointToInt(cGame.s_scrollingSpeed * cGame.s_game_frameDT / 1000);
								if ((s_LevelLayer_offset_y >= cGame.s_block_H))
									s_LevelLayer_offset_y = 0;
							}
						}
					}
				}
				break;
			}
		}

		GLLibPlayer.Tileset_SetCamera(3, Math_FixedPointToInt(s_cameraPosX), Math_FixedPointToInt(s_cameraPosY));
		if (s_typeLevel == 1) {
			if (s_currentLevel == 6)
			{
				// The Y value here lies in (0, bgBlock_H].
				GLLibPlayer.Tileset_SetCamera(1, Math_FixedPointToInt(s_cameraPosX), (cGame.s_bgBlock_H - s_ParallaxLayer_offset_y));
			}
			else
			{
				setNormalParallaxPosition(1, GLLibPlayer.Tileset_GetLayerWidth(1) - GetScreenWidth(), GLLibPlayer.Tileset_GetLayerHeight(1) / 2);
			}
			setNormalParallaxPosition(3, GLLibPlayer.Tileset_GetLayerWidth(3) - GetScreenWidth(), GLLibPlayer.Tileset_GetLayerHeight(3) - GetScreenHeight());
			// Layer 3 is set again after its parallax call, so its final camera is the camera
			// position.
			GLLibPlayer.Tileset_SetCamera(3, Math_FixedPointToInt(s_cameraPosX), Math_FixedPointToInt(s_cameraPosY));
		}
		else
		{
			setNormalParallaxPosition(0);
			setNormalParallaxPosition(1);
			setNormalParallaxPosition(2);
		}

	}

	/**
	 * This jumps straight to the target without easing, then clamps to layer 3's size.
	 */
	static void resetCameraPosition() 
	{
		if(s_cameraMode == 0) {
			updateFollowCamera();
		}

		s_cameraPosX = s_cameraTargetX;
		s_cameraPosY = s_cameraTargetY;

		int w = GLLibPlayer.Tileset_GetLayerWidth(3);
		int h = GLLibPlayer.Tileset_GetLayerHeight(3);

		s_cameraPosX = s_cameraPosX < 0 ? 0 : s_cameraPosX > Math_IntToFixedPoint(w - GetScreenWidth()) ? Math_IntToFixedPoint(w - GetScreenWidth()) : s_cameraPosX;
		s_cameraPosY = s_cameraPosY < 0 ? 0 : s_cameraPosY > Math_IntToFixedPoint(h - GetScreenHeight()) ? Math_IntToFixedPoint(h - GetScreenHeight()) : s_cameraPosY;
	}

	/**
	 * This is true only with a living target that has flag 5 set, and only when neither axis
	 * auto-scrolls.
	 */
	static boolean inCombatMode() 
	{
		if(s_cameraEntity == null
			) {
			return false;
		}
		if(cEntity.s_targetEntity == null ||
		  !cEntity.s_targetEntity.testFlag(5) ||
		  cEntity.s_targetEntity.m_hp <= 0) {
			return false;
		}
		if(s_cameraDataScrollTypeX == 0 && s_cameraDataScrollTypeY == 0) {
			return true;
		}
		return false;
	}

	/**
	 * x and y are the fixed-point camera top-left. s_cameraBox holds pixel x, y, w, h offsets, and
	 * must be non-null whenever s_cameraEntity is set.
	 */
	static boolean isEntityInCameraBox(int x, int y) 
	{
		if (s_cameraEntity == null)
			return false;

		int rX0 = x + Math_IntToFixedPoint(s_cameraBox[0]);
		int rY0 = y + Math_IntToFixedPoint(s_cameraBox[1]);
		int rX1 = x + Math_IntToFixedPoint(s_cameraBox[0] + s_cameraBox[2]);
		int rY1 = y + Math_IntToFixedPoint(s_cameraBox[1] + s_cameraBox[3]);

		return comRectIntersectRect(s_cameraEntity.m_rX0, s_cameraEntity.m_rY0, (s_cameraEntity.m_rX1 - s_cameraEntity.m_rX0), (s_cameraEntity.m_rY1 - s_cameraEntity.m_rY0), Math_FixedPointToInt(rX0), Math_FixedPointToInt(rY0), Math_FixedPointToInt(rX1) - Math_FixedPointToInt(rX0), Math_FixedPointToInt(rY1) - Math_FixedPointToInt(rY0));
	}

	static void updateFollowCamera() 
	{
		boolean	 combatMode	 = cGame.inCombatMode();

		// Unless the camera is locked, snap modes 9..14 are reset to X=2, Y=1 before each follow
		// update.
		if(!s_isCameraLock && (( s_cameraSnapModeX >= 9  && s_cameraSnapModeX <= 14 )||( s_cameraSnapModeY >= 9  && s_cameraSnapModeY <= 14 )))
		{
			
			s_cameraSnapModeX  = 2;
			s_cameraSnapModeY  = 1;
		}
			
		// The camera first moves by the entity's displacement this frame, before snap and easing
		// adjust it.
		if((s_cameraDataScrollTypeX == 0 || s_cameraDataBox != -1 ||( s_cameraDataScrollTypeX >= 9  && s_cameraDataScrollTypeX <= 14 ) ) && (s_cameraSnapModeX != 0 || combatMode)) {
			s_cameraPosX += cGame.s_cameraEntity.m_x - cGame.s_cameraEntity.m_prevX;
		}

		UpdateFollowCameraSnapModeX();

		if((s_cameraDataScrollTypeY == 0 || s_cameraDataBox != -1 ||( s_cameraDataScrollTypeY >= 9  && s_cameraDataScrollTypeY <= 14 )) && (s_cameraSnapModeY != 0)) {
			s_cameraPosY += cGame.s_cameraEntity.m_y - cGame.s_cameraEntity.m_prevY;
		}

		UpdateFollowCameraSnapModeY();
		// Mode 9 keeps the camera from going left of originX. Mode 10 keeps it from going right of
		// originX-240. The target puts the entity at the box's left edge when m_direction is 0,
		// and at the right edge otherwise.
		if(s_cameraSnapModeX == 9) 
		{
			if(s_cameraPosX >= Math_IntToFixedPoint(s_cameraDataOriginX)) 
			{
				if(s_cameraPosX != Math_IntToFixedPoint(s_cameraDataOriginX) || cGame.s_cameraEntity.m_direction != 1) 
				{
					// m_direction == 0 -> left
					if(cGame.s_cameraEntity.m_direction == 0) {
						s_cameraTargetX = cGame.s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[0]);
					} else {
						s_cameraTargetX = cGame.s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[0] + s_cameraBox[2]);
					}
					if(s_cameraTargetX < Math_IntToFixedPoint(s_cameraDataOriginX)) {
						s_cameraTargetX = Math_IntToFixedPoint(s_cameraDataOriginX);
					}
				} else 
				{
					s_cameraPosX    = Math_IntToFixedPoint(s_cameraDataOriginX);
					s_cameraTargetX = s_cameraPosX;
				}
			} else 
			{
				s_cameraPosX    = Math_IntToFixedPoint(s_cameraDataOriginX);
				s_cameraTargetX = s_cameraPosX;
			}
		} else if(s_cameraSnapModeX == 10) 
		{
			if(s_cameraPosX <= Math_IntToFixedPoint(s_cameraDataOriginX - 240)) {
				if(s_cameraPosX != Math_IntToFixedPoint(s_cameraDataOriginX - 240) || cGame.s_cameraEntity.m_direction != 0) {
					// m_direction == 0 -> left
					if(cGame.s_cameraEntity.m_direction == 0) {
						s_cameraTargetX = cGame.s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[0]);
					} else {
						s_cameraTargetX = cGame.s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[0] + s_cameraBox[2]);
					}
					if(s_cameraTargetX > Math_IntToFixedPoint(s_cameraDataOriginX - 240)) {
						s_cameraTargetX = Math_IntToFixedPoint(s_cameraDataOriginX - 240);
					}
				} else {
					s_cameraPosX    = Math_IntToFixedPoint(s_cameraDataOriginX - 240);
					s_cameraTargetX = s_cameraPosX;
				}
			} else {
				s_cameraPosX    = Math_IntToFixedPoint(s_cameraDataOriginX - 240);
				s_cameraTargetX = s_cameraPosX;
			}
		}

		// Mode 11 stops the camera above originY, and mode 12 stops it below originY-304. Between
		// those limits the camera tracks the entity's vertical movement directly.
		if(s_cameraSnapModeY == 11) 
		{
			if(s_cameraPosY <= Math_IntToFixedPoint(s_cameraDataOriginY)) 
			{
				s_cameraPosY    = Math_IntToFixedPoint(s_cameraDataOriginY);
				s_cameraTargetY = s_cameraPosY;
			} else 
			{
				s_cameraPosY += cGame.s_cameraEntity.m_y - cGame.s_cameraEntity.m_prevY;
				s_cameraTargetY = s_cameraPosY;
			}
		} else if(s_cameraSnapModeY == 12) 
		{
			if(s_cameraPosY >= Math_IntToFixedPoint(s_cameraDataOriginY - 304)) 
			{
				s_cameraPosY    = Math_IntToFixedPoint(s_cameraDataOriginY - 304);
				s_cameraTargetY = s_cameraPosY;
			} else 
			{
				s_cameraPosY += cGame.s_cameraEntity.m_y - cGame.s_cameraEntity.m_prevY;
				s_cameraTargetY = s_cameraPosY;
			}
		}

		if(combatMode) 
		{
			// When both x values are equal, the target is taken as left and the camera entity as
			// right.
			cEntity e_l = (cGame.s_cameraEntity.m_x < cEntity.s_targetEntity.m_x) ? cGame.s_cameraEntity : cEntity.s_targetEntity;
			cEntity e_r = (cGame.s_cameraEntity.m_x >= cEntity.s_targetEntity.m_x) ? cGame.s_cameraEntity : cEntity.s_targetEntity;

			int x1 = Math_IntToFixedPoint(e_l.m_rX1);
			int x2 = Math_IntToFixedPoint(e_r.m_rX0);
			int dist = x2 - x1;
			// This centres the screen on the gap between the two entities. For example, with
			// x1=100, x2=300 and a 240-wide screen, 200-120 gives 80 px.
			int target_x = (x1) + (dist / 2) - Math_IntToFixedPoint(GetScreenWidth() / 2);

			// The combat target is used only if the camera entity would stay inside the camera box
			// there, and not in states 0 or 5.
			boolean target_combat = isEntityInCameraBox(target_x, s_cameraTargetY);

			if(target_combat) 
			{
				if(cGame.s_cameraEntity.m_iCurrentState != 0 &&
				   cGame.s_cameraEntity.m_iCurrentState != 5) 
				{
					s_cameraTargetX = target_x;
				}
			}
		}

		int delta_x = (s_cameraTargetX - s_cameraPosX);
		int delta_y = (s_cameraTargetY - s_cameraPosY);

		// Camera speed is a fixed-point amount per millisecond, scaled from the remaining
		// distance. With the cheat pair set it equals the whole distance, so the camera reaches
		// its target in one frame. State 48 moves twice as fast as a moving entity (divisor 400),
		// and an idle entity uses divisor 700. For example, a 7000 gap while idle gives 10 per ms,
		// or 500 over a 50 ms frame.
		if (s_passPHY&&s_Enable_in_cheat) {
			s_cameraVX = Math_Abs(delta_x);
			s_cameraVY = Math_Abs(delta_y);
		} else if(s_game_player.m_iCurrentState == 48) 
		{
			s_cameraVX = (Math_Abs(delta_x) / 400) * 2;
			s_cameraVY = (Math_Abs(delta_y) / 400) * 2;
		} else if(cGame.s_cameraEntity.m_vx != 0) {
			s_cameraVX = Math_Abs(delta_x) / 400;
			s_cameraVY = Math_Abs(delta_y) / 400;
		} else
		{
			s_cameraVX = Math_Abs(delta_x) / 700;
			s_cameraVY = Math_Abs(delta_y) / 700;
		}

		// The minimum of 10 is applied to the magnitude before the sign, so even a tiny gap moves
		// at least 10 per ms.
		s_cameraVX = Math_Max(10, s_cameraVX) * (delta_x < 0 ? -1 : 1);
		s_cameraVY = Math_Max(10, s_cameraVY) * (delta_y < 0 ? -1 : 1);

		if((s_cameraDataBox != -1 || s_cameraDataScrollTypeX != 1 || s_cameraDataScrollSpeedX == 0) && s_cameraPosX != s_cameraTargetX) 
		{
			int dx = s_cameraVX * s_game_frameDT;
			// If this frame's step would reach or pass the target, snap to it instead, so the
			// camera never overshoots and oscillates.
			if(((s_cameraTargetX - s_cameraPosX) < 0 ? -(s_cameraTargetX - s_cameraPosX) : (s_cameraTargetX - s_cameraPosX)) <= (dx < 0 ? -dx : dx)) 
			{
				s_cameraPosX = s_cameraTargetX;
			} else {
				s_cameraPosX += dx;
			}
		}

		if((s_cameraDataBox != -1 || s_cameraDataScrollTypeY != 1 || s_cameraDataScrollSpeedY == 0) && s_cameraPosY != s_cameraTargetY) 
		{
			int dy = s_cameraVY * s_game_frameDT;
			if(((s_cameraTargetY - s_cameraPosY) < 0 ? -(s_cameraTargetY - s_cameraPosY) : (s_cameraTargetY - s_cameraPosY)) <= (dy < 0 ? -dy : dy)) {
				s_cameraPosY = s_cameraTargetY;
			} else {
				s_cameraPosY += dy;
			}
		}

		int w = GLLibPlayer.Tileset_GetLayerWidth(3);
		int h = GLLibPlayer.Tileset_GetLayerHeight(3);

		s_cameraPosX = s_cameraPosX < 0 ? 0 : s_cameraPosX > Math_IntToFixedPoint(w - GetScreenWidth()) ? Math_IntToFixedPoint(w - GetScreenWidth()) : s_cameraPosX;
		s_cameraPosY = s_cameraPosY < 0 ? 0 : s_cameraPosY > Math_IntToFixedPoint(h - GetScreenHeight()) ? Math_IntToFixedPoint(h - GetScreenHeight()) : s_cameraPosY;

		// The limit rect is applied after the layer clamp, so it wins. It is used only when both
		// limitRx0 and limitRy0 are not -1.
		if (s_limitRx0 != -1 && s_limitRy0 != -1) 
		{
			s_cameraPosX = s_cameraPosX < Math_IntToFixedPoint(s_limitRx0) ? Math_IntToFixedPoint(s_limitRx0) : s_cameraPosX > Math_IntToFixedPoint(s_limitRx1 - GetScreenWidth()) ? Math_IntToFixedPoint(s_limitRx1 - GetScreenWidth()) : s_cameraPosX;
			s_cameraPosY = s_cameraPosY < Math_IntToFixedPoint(s_limitRy0) ? Math_IntToFixedPoint(s_limitRy0) : s_cameraPosY > Math_IntToFixedPoint(s_limitRy1 - GetScreenHeight()) ? Math_IntToFixedPoint(s_limitRy1 - GetScreenHeight()) : s_cameraPosY;
		}

		// This runs only for auto-scrolling with no camera box. A player left behind the scroll
		// edge is switched to state 4, and all scroll data is cleared so this fires only once.
		if (s_cameraDataBox == -1 && (s_cameraDataScrollTypeX == 1 && s_cameraDataScrollSpeedX != 0 || s_cameraDataScrollTypeY == 1 && s_cameraDataScrollSpeedY != 0)) 
		{
			// The frame rect must be refreshed before m_rX0..m_rY1 are compared with the screen
			// edges below.
			cEntity.updateFrameRect(s_game_player);

			int cam_rX0 = Math_FixedPointToInt(s_cameraPosX);
			int cam_rY0 = Math_FixedPointToInt(s_cameraPosY);
			int cam_rX1 = Math_FixedPointToInt(s_cameraPosX) + GetScreenWidth();
			int cam_rY1 = Math_FixedPointToInt(s_cameraPosY) + GetScreenHeight();

			boolean on_rope = false;
			boolean off_screen = false;

			int rope_x = 0, rope_y = 0;

			if (s_game_player.m_rpNode != -1 && s_game_player.m_iCurrentState == 0x13) 
			{
				// The rope's head node holds a fixed-point position, and the grid cell adds a
				// pixel offset. The sum is converted back to pixels.
				int rope = s_rpNodes[s_game_player.m_rpNode + 0];
				int head = s_rpRopes[rope + 10];
				rope_x = s_rpNodes[head + 4];
				rope_y = s_rpNodes[head + 5];
				int cell = s_rpRopes[rope + 0];
				rope_x += Math_IntToFixedPoint(s_rpGrid[cell + 0]);
				rope_y += Math_IntToFixedPoint(s_rpGrid[cell + 1]);
				rope_x = Math_FixedPointToInt(rope_x);
				rope_y = Math_FixedPointToInt(rope_y);
				on_rope = true;
			}

			if (s_cameraDataScrollTypeX == 1 && s_cameraDataBox == -1) {
				if (s_cameraDataScrollSpeedX > 0) {
					// While on a rope, the player counts as off screen only when both the rope
					// point and the player's rect are past the edge. Y checks ignore the rope.
					if (on_rope && rope_x < cam_rX0 && s_game_player.m_rX1 < cam_rX0 || !on_rope && s_game_player.m_rX1 < cam_rX0)	
						off_screen = true;					
				}
				if (s_cameraDataScrollSpeedX < 0) {
					if (on_rope && rope_x > cam_rX1 && s_game_player.m_rX0 > cam_rX1 || !on_rope && s_game_player.m_rX0 > cam_rX1)
						off_screen = true;
				}
			}
			if (s_cameraDataScrollTypeY == 1 && s_cameraDataBox == -1) {
				if (s_cameraDataScrollSpeedY > 0 && s_game_player.m_rY1 < cam_rY0)
					off_screen = true;				
				if (s_cameraDataScrollSpeedY < 0 && s_game_player.m_rY0 > cam_rY1)
					off_screen = true;				
			}

			if (off_screen && s_game_player.m_iCurrentState != 0x4) 
			{
				s_game_player.switchState(4);

				s_cameraDataScrollTypeX = 0;
				s_cameraDataScrollTypeY = 0;

				s_cameraDataScrollSpeedX = 0;
				s_cameraDataScrollSpeedY = 0;

				s_cameraDataBox = -1;
			}
		}
	}
}
