//---------------------------------------------------------------------------
//
// cGame Class
//
//---------------------------------------------------------------------------
/**
 * cGame
 * 
 * This class manages all the game logic.
 */
public class cGame extends GLLib {
	/**** Camera ****/
	// Position
	static cEntity s_cameraEntity;
	/**
	 * Position, target and max are fixed point. Data scrolling and modes 13/14 write the position
	 * directly.
	 */
	static int s_cameraPosX;
	static int s_cameraPosY;
	static int s_cameraTargetX;
	static int s_cameraTargetY;
	static int s_cameraMaxX;
	static int s_cameraMaxY;
	// SnapMode
	static int s_cameraSnapModeX;
	static int s_cameraSnapModeY;
	// Box
	static int[] s_cameraBox;
	// DataCamera
	static int s_cameraDataOriginX; // Information data for the camera with data
	static int s_cameraDataOriginY;
	// ScrollType
	static int s_cameraDataScrollTypeX;
	static int s_cameraDataScrollTypeY;
	// ScrollSpeed
	static int s_cameraDataScrollSpeedX;
	static int s_cameraDataScrollSpeedY;
	// BoxActivate
	static int s_cameraDataBox;

	/**** Hint buttons ****/
	public static GLLibPlayer[] s_hintButtonPlayers;
	// x, y and text index for each hint button
	public static int[] s_hintButtonInfos;
	// one bit per hint button that follows the player
	public static int s_hintButtonMask;

	/**** Debug limits ****/
	static int s_limitRx0;
	static int s_limitRy0;
	static int s_limitRx1;
	static int s_limitRy1;

	public static ASprite[] s_test2_sprites;
	static cEntity s_game_player;
	public static boolean s_isCinematicRunning;

	public static boolean is_ActiveBossMode = false;
	static ASprite[] game_sprites;
	
	
	//--------------------------
	/**
	 * Update the Camera X according to the snap mode
	 * This function must be used for camera with scroll type "Follow"
	 */
	static void UpdateFollowCameraSnapModeX() {
		// Scrolling camera driven by data, used only when no camera box is active
		if(s_cameraDataScrollTypeX == 1 && s_cameraDataBox == -1) {
			// Automatic scrolling around a point of origin
			if(s_cameraDataScrollSpeedX != 0) {
				// This moves the position itself, not the target. Speed is scaled per 1000 units
				// of frame time, and multiplying before dividing keeps the fraction: speed 300
				// with a frame time of 50 gives 15.
				s_cameraPosX += (s_cameraDataScrollSpeedX*GLLib.s_game_frameDT)/1000;
			} else {
				// Fixed scroll on a data point
				s_cameraTargetX = Math_IntToFixedPoint(s_cameraDataOriginX) - Math_IntToFixedPoint(GetScreenWidth()/2);
			}
		} else if(s_cameraSnapModeX == 7 || s_cameraSnapModeX == 8) {
			// Box indexes 0..3 are used as left, top, width, height. Mode 8 places the entity on
			// the box's right edge and mode 7 on its left edge.
			if(s_cameraSnapModeX == 8) {
				// Camera snap on the right side of the entity
				s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ] + s_cameraBox[ 2 ]);
			} else {
				// Camera snap on the left side of the entity
				s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ]);
			}
		} else if(s_cameraSnapModeX == 3) {
			// Only the integer part of the velocity counts, so a speed under one whole unit is
			// treated as standing still and the camera recentres.
			if(Math_FixedPointToInt(s_cameraEntity.m_vx) == 0) {
				s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ] + s_cameraBox[ 2 ]/2);
			} else {
				int dir = (s_cameraEntity.m_vx<0) ? -1 : 1;
				if(dir>0) {
					s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ]);
				} else {
					s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ] + s_cameraBox[ 2 ]);
				}
			}
		} else if(s_cameraSnapModeX == 2) {
			// While the entity stands still the target is left unchanged, so the camera keeps its
			// last side.
			if(Math_FixedPointToInt(s_cameraEntity.m_vx) != 0) {
				int dir = (s_cameraEntity.m_vx<0) ? -1 : 1;
				if(dir>0) {
					s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ]);
				} else {
					s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ] + s_cameraBox[ 2 ]);
				}
			}
		} else if(s_cameraSnapModeX == 4) {
			// This mirrors mode 2: moving right puts the entity at the box's right edge and moving
			// left at its left edge.
			if(Math_FixedPointToInt(s_cameraEntity.m_vx) != 0) {
				int dir = (s_cameraEntity.m_vx<0) ? -1 : 1;
				if(dir>0) {
					s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ] + s_cameraBox[ 2 ]);
				} else {
					s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ]);
				}
			}
		} else if(s_cameraSnapModeX == 1) {
			// Camera on just in the center of the Entity
			s_cameraTargetX = s_cameraEntity.m_x - Math_IntToFixedPoint(s_cameraBox[ 0 ] + s_cameraBox[ 2 ]/2);
			// For type 7 in state 19 on a vertical rope, the horizontal target comes from the rope
			// instead of the entity's x.
			if(s_cameraEntity.m_type == 7 && s_cameraEntity.m_iCurrentState == 19 && s_cameraEntity.isEntityOnAVerticalRope()){
				s_cameraTargetX = s_cameraEntity.GetCameraVerticalRopeTargetX() - Math_IntToFixedPoint(s_cameraBox[ 0 ] + s_cameraBox[ 2 ]/2);
			}
		} else if(s_cameraSnapModeX == 13) {
			// Mode 13 needs two calls to settle. The first call aims the target at the data
			// origin, and once the target equals it the position jumps there directly with no
			// easing.
			if(s_cameraTargetX==Math_IntToFixedPoint(s_cameraDataOriginX)) {
				s_cameraPosX = s_cameraTargetX;
			} else {
				s_cameraTargetX = Math_IntToFixedPoint(s_cameraDataOriginX);
			}
		}
	}
	
	//--------------------------
	/**
	 * Update the Camera Y according to the snap mode
	 * This function must be used for camera with scroll type "Follow"
	 */
	static void UpdateFollowCameraSnapModeY() {
		// Scrolling camera driven by data, used only when no camera box is active
		if(s_cameraDataScrollTypeY == 1 && s_cameraDataBox == -1) {
			// Automatic scrolling around a point of origin
			if(s_cameraDataScrollSpeedY != 0) {
				// This moves the position itself, not the target. Speed is scaled per 1000 units
				// of frame time: speed 300 with a frame time of 50 gives 15.
				s_cameraPosY += (s_cameraDataScrollSpeedY*GLLib.s_game_frameDT)/1000;
			} else {
				// Fixed scroll on a data point
				s_cameraTargetY = Math_IntToFixedPoint(s_cameraDataOriginY) - Math_IntToFixedPoint(GetScreenHeight()/2);
			}
		} else if(s_cameraSnapModeY == 5 || s_cameraSnapModeY == 6) {
			if(s_cameraSnapModeY == 6) {
				// Camera snap on the bottom side of the entity
				s_cameraTargetY = s_cameraEntity.m_y - Math_IntToFixedPoint(s_cameraBox[ 1 ] + s_cameraBox[ 3 ]);
			} else {
				// Camera snap on the top side of the entity
				s_cameraTargetY = s_cameraEntity.m_y - Math_IntToFixedPoint(s_cameraBox[ 1 ]);
			}
		} else if(s_cameraSnapModeY == 3) {
			if(Math_FixedPointToInt(s_cameraEntity.m_vy) == 0) {
				s_cameraTargetY = s_cameraEntity.m_y - Math_IntToFixedPoint(s_cameraBox[ 1 ] + s_cameraBox[ 3 ]/2);
			} else {
				int dir = (s_cameraEntity.m_vy<0) ? -1 : 1;
				if(dir>0) {
					s_cameraTargetY = s_cameraEntity.m_y - Math_IntToFixedPoint(s_cameraBox[ 1 ]);
				} else {
					s_cameraTargetY = s_cameraEntity.m_y - Math_IntToFixedPoint(s_cameraBox[ 1 ] + s_cameraBox[ 3 ]);
				}
			}
		} else if(s_cameraSnapModeY == 2) {
			if(Math_FixedPointToInt(s_cameraEntity.m_vy) != 0) {
				int dir = (s_cameraEntity.m_vy<0) ? -1 : 1;
				if(dir>0) {
					s_cameraTargetY = s_cameraEntity.m_y - Math_IntToFixedPoint(s_cameraBox[ 1 ]);
				} else {
					s_cameraTargetY = s_cameraEntity.m_y - Math_IntToFixedPoint(s_cameraBox[ 1 ] + s_cameraBox[ 3 ]);
				}
			}
		} else if(s_cameraSnapModeY == 1) {
			// Camera on just in the center of the Entity
			s_cameraTargetY = s_cameraEntity.m_y - Math_IntToFixedPoint(s_cameraBox[ 1 ] + s_cameraBox[ 3 ]/2);
		} else if(s_cameraSnapModeY == 14) {
			// Mode 14 needs two calls to settle. The first call aims the target at the data
			// origin, and once the target equals it the position jumps there directly.
			if(s_cameraTargetY==Math_IntToFixedPoint(s_cameraDataOriginY)) {
				s_cameraPosY = s_cameraTargetY;
			} else {
				s_cameraTargetY = Math_IntToFixedPoint(s_cameraDataOriginY);
			}
		}
	}

	static void debugCamera() {}

	// Draws the current limit rectangle relative to the camera
	static void debugLimits() {
		// Limits of -1 at x0 and y0 disable the debug drawing.
		if (s_limitRx0 == -1 && s_limitRy0 == -1) {
			return;
		}
		// Layer 3's camera serves as the reference for the other layers and for the hints.
		int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
		int cameraY = GLLibPlayer.Tileset_GetCameraY(3);
		GLLib.SetColor(0xFF0000);
		GLLib.DrawRect(s_limitRx0 - cameraX, s_limitRy0 - cameraY, s_limitRx1 - s_limitRx0 - 1, s_limitRy1 - s_limitRy0 - 1);
	}

	// Places a parallax layer using its size ratio from the tileset info
	static void setNormalParallaxPosition(int layer) {
		// An info value of -1 means this layer has no parallax data.
		if (cGame_getTilesetInfo(1 + layer) != -1) {
			int rx = cGame_getTilesetInfo(6 + layer*2 + 0);
			int ry = cGame_getTilesetInfo(6 + layer*2 + 1);
			// The scroll range is the layer size times its ratio minus the screen: 100 * 4 - 240 =
			// 160.
			int layer_w = GLLibPlayer.Tileset_GetLayerWidth(layer) * rx - GetScreenWidth();
			int layer_h = GLLibPlayer.Tileset_GetLayerHeight(layer) * ry - GetScreenHeight();
			setNormalParallaxPosition(layer, layer_w, layer_h);
		}
	}

	// Scrolls a layer proportionally to the game camera over the given scroll range
	static void setNormalParallaxPosition(int layer_, int w_, int h_) {
		int posX = 0;
		// The zero check avoids dividing when the camera cannot scroll. Camera 0 maps to 0 and
		// camera max maps to w_, so camera 120, w_ 160 and max 480 give 40.
		if (s_cameraMaxX != 0) {
			posX = GLLibPlayer.Tileset_GetCameraX(3) * w_ / Math_FixedPointToInt(s_cameraMaxX);
		}
		int posY = 0;
		if (s_cameraMaxY != 0) {
			posY = GLLibPlayer.Tileset_GetCameraY(3) * h_ / Math_FixedPointToInt(s_cameraMaxY);
		}
		GLLibPlayer.Tileset_SetCamera(layer_, posX, posY);
	}

	static void setNormalParallaxPosition() {
		int posX = Math_IntToFixedPoint(GLLibPlayer.Tileset_GetCameraX(3))
				* (GLLibPlayer.Tileset_GetLayerWidth(0) - GetScreenWidth())
				/ Math_FixedPointToInt(s_cameraMaxX);
		int posY = Math_IntToFixedPoint(GLLibPlayer.Tileset_GetCameraY(3))
				* (GLLibPlayer.Tileset_GetLayerHeight(0) - GetScreenHeight())
				/ Math_FixedPointToInt(s_cameraMaxY);
		posX = Math_FixedPointToInt(Math_FixedPoint_Round(posX));
		posY = Math_FixedPointToInt(Math_FixedPoint_Round(posY));
	}
	
	
	public static int s_hint_current = -1;
	static short[] s_hintData;
	static GLLibPlayer[] s_hintArrowPlayer;
	static int[] s_hintArrowState;
	static int[] s_hintArrowIdx;
	static int[] s_hintArrowAnim;
	
	public static void initHints() {
		// Without sprite 22 the players array stays null, and every hint function then returns
		// early.
		if (s_test2_sprites[ 22 ] == null) {
			return;
		}

		// Four slots, each with three ints (x, y, text) in s_hintButtonInfos. A value of -1 marks
		// a free slot.
		s_hintButtonPlayers = new GLLibPlayer[4];
		s_hintButtonInfos = new int[4*3];
		s_hintButtonMask = 0;
		int i = 0;
		for(; i < 4; i++) {
			s_hintButtonPlayers[i] = new GLLibPlayer(s_test2_sprites[22],0,0);
			s_hintButtonInfos[i*3+0] = -1;
			s_hintButtonInfos[i*3+1] = -1;
			s_hintButtonInfos[i*3+2] = -1;
		}
	}

	public static void startHint(int anim_, int posX_, int posY_) {
		startHint(anim_, -1, posX_, posY_, true);
	}

	public static void startHint(int anim_, int text_, int posX_, int posY_, boolean followPlayer_) {
		// return when data not charged
		if (s_hintButtonPlayers == null) {
			return;
		}
		// if the hint already exists, don't restart it, it prevents the hint from blinking
		int i = 0;
		for(; i < 4; i++) {
			if (s_hintButtonPlayers[i].GetAnim() == anim_) {
				return;
			}
		}

		GLLibPlayer.Tileset_GetCameraX(3);
		GLLibPlayer.Tileset_GetCameraY(3);

		i = 0;
		// When all four slots are busy the new hint is silently dropped.
		for(; i < 4; i++) {
			// if the hint slot is free use it
			if (s_hintButtonPlayers[i].GetAnim() == -1) {
				// launch the hint
				s_hintButtonPlayers[i].SetAnim(anim_, -1);
				// initiate the position
				s_hintButtonInfos[i*3+0] = posX_;
				s_hintButtonInfos[i*3+1] = posY_;
				s_hintButtonInfos[i*3+2] = text_;
				// initiate the follow player
				if (followPlayer_) {
					// A set bit makes renderHint position this slot relative to the player instead
					// of its stored anchor.
					s_hintButtonMask |= (1<<i);
				}
				else {
					s_hintButtonMask &= ~ (1<<i);
				}
				break;
			}
		}
	}

	public static void setHintPos(int anim_, int posX_, int posY_) {
		if (s_hintButtonPlayers == null) {
			return;
		}
		int i = 0;
		for(; i < 4; i++) {
			// renderHint resets fixed hints to their stored anchor every frame and moves the
			// current following hint, so a position set here lasts only for other following hints.
			if (s_hintButtonPlayers[i].GetAnim() == anim_) {
				s_hintButtonPlayers[i].SetPos(posX_, posY_);
			}
		}
	}

	public static void stopHint(int anim_) {
		// return when data not charged
		if (s_hintButtonPlayers == null) {
			return;
		}

		int i = 0;
		for(; i < 4; i++) {
			// Every slot playing this animation is freed. The mask bit stays, but startHint
			// rewrites it.
			if (s_hintButtonPlayers[i].GetAnim() == anim_) {
				// destroy the animation
				s_hintButtonPlayers[i].SetAnim(-1, -1);
				// destroy the relative position of the button
				s_hintButtonInfos[i*3+0] = -1;
				s_hintButtonInfos[i*3+1] = -1;
				s_hintButtonInfos[i*3+2] = -1;
			}
		}
	}

	public static void cleanHint() {
		// return when data not charged
		if (s_hintButtonPlayers == null) {
			return;
		}

		for(int i = 0; i < 4; i++) {
			// destroy the animation
			s_hintButtonPlayers[i].SetAnim(-1, -1);
			// destroy the relative position of the button
			s_hintButtonInfos[i*3+0] = -1;
			s_hintButtonInfos[i*3+1] = -1;
			s_hintButtonInfos[i*3+2] = -1;
		}

	}

	public static void renderHint() {
		if (s_hintButtonPlayers == null) {
			return;
		}

		int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
		int cameraY = GLLibPlayer.Tileset_GetCameraY(3);

		int playerScreenX = Math_FixedPointToInt(s_game_player.m_x) - cameraX;
		int playerScreenY = (s_game_player.m_rY0) + ((s_game_player.m_rY1 - s_game_player.m_rY0) / 2) - cameraY;

		for(int i = 0; i < 4; i++) {
			// if the hint isn't free
			if (s_hintButtonPlayers[i].GetAnim() != -1) {
				// get the relative position of the hint
				int anchorX = s_hintButtonInfos[i*3+0] - cameraX;
				int anchorY = s_hintButtonInfos[i*3+1] - cameraY;
				int textIndex = s_hintButtonInfos[i*3+2];
				// update the hint
				if ((s_hintButtonMask & (1<<i))!=0) {
					// Among following hints, only the one matching s_hint_current tracks the
					// player. The others keep their last position.
					if (s_hint_current == s_hintButtonPlayers[i].GetAnim()) {
						int offsetX = 40;
						if (s_game_player.m_direction == 1) {
							// The hint sits 40 pixels to one side of the player, on the left when
							// m_direction is 1.
							offsetX = -40;
						}
						s_hintButtonPlayers[i].SetPos(playerScreenX+offsetX,playerScreenY);
					}
				}
				else {
					s_hintButtonPlayers[i].SetPos(anchorX,anchorY);
				}

				s_hintButtonPlayers[i].Update(GLLib.s_game_frameDT);

				s_hintButtonPlayers[i].Render();
				
				// draw the button text
				if (textIndex != -1) {
					// The size must be measured before GetCurrentStringWidth is read.
					game_sprites[1].UpdateStringSize("\\^" + GetString(272 + textIndex)+ "\\^");
					// center the text on the pivot button
					int offsetTextX = (ASprite.GetCurrentStringWidth() + 2*2) >> 1;

					// check the button isn't outside of the screen
					int frameWidth = s_hintButtonPlayers[i].GetSprite().GetFrameWidth(s_hintButtonPlayers[i].GetFrame());
					// 240 is used as the screen width. This check only skips the text, because the
					// button is already rendered. The text uses the stored anchor, not the
					// button's current position.
					if (anchorX+frameWidth < 0 || anchorX-frameWidth > 240 ) {
						continue;
					}
					// check the position in X of the left button isn't outside the screen
					else if (anchorX - offsetTextX < 0) {
						anchorX = offsetTextX;
					}
					// check the position in X of the right button isn't outside the screen
					else if (anchorX + offsetTextX > 240) {
						anchorX = 240 - offsetTextX;
					}
					
					game_sprites[1].SetCurrentPalette(4);
					// The shadow in palette 4 is drawn one pixel left and down first, so the main
					// text in palette 0 covers it. The text sits 18 pixels below the anchor.
					game_sprites[1].DrawString(GLLib.g, "\\^" + GetString(272 + textIndex)+ "\\^",anchorX-1, anchorY+18+1,3);
					game_sprites[1].SetCurrentPalette(0);
					game_sprites[1].DrawString(GLLib.g, "\\^" + GetString(272 + textIndex)+ "\\^",anchorX, anchorY+18,3);
				}
			}
		}
	}


	/**
	 * Nulling the players makes all button-hint functions no-ops until initHints runs again. The
	 * mask is not reset.
	 */
	public static void releaseHints() {
		s_hintButtonPlayers = null;
		s_hintButtonInfos = null;
	}
	//---------
	static void initHintData() {
		s_hintArrowIdx = new int[5];
		s_hintArrowState = new int[5];
		s_hintArrowPlayer = new GLLibPlayer[5];
		s_hintArrowAnim = new int[5];
		for(int i = 0; i < 5; i++) {
			s_hintArrowIdx[i] = -1;
			s_hintArrowState[i] = -1;
			s_hintArrowPlayer[i] = new GLLibPlayer();
			s_hintArrowAnim[i] = 4;
			s_hintArrowPlayer[i].SetSprite(s_test2_sprites[28]);
		}
	}

	static void releaseHintData() {
		for(int i = 0; i < 5; i++) {
			s_hintArrowIdx[i] = -1;
			s_hintArrowState[i] = -1;
		}
		// Indexes are cleared first, so update and render find no active arrow and never reach the
		// nulled player array.
		s_hintData = null;
		s_hintArrowPlayer = null;
	}

	static void resetHintData() {
		for(int i = 0; i < 5; i++) {
			s_hintArrowIdx[i] = -1;
			s_hintArrowState[i] = -1;
			s_hintArrowPlayer[i].SetAnim(-1, -1);
		}
	}

	/**
	 * index_ is the offset of a six-entry record in s_hintData: x, y, type, direction, text,
	 * button. Arrows are keyed by this offset, and -1 starts the outro of every arrow.
	 */
	static void startHintData(int index_) {
		// return in case of array of hint is not initialize
		if (s_hintData == null) {
			return;
		}

		// Stop all arrows
		if (index_ == -1) {
			endArrowHintData();
			return;
		}

		// Initiate the infos of the hint data
		int x = s_hintData[index_ + 0];
		int y = s_hintData[index_ + 1];
		int type = s_hintData[index_ + 2];
		int direction = s_hintData[index_ + 3];
		int text = s_hintData[index_ + 4];
		int button = s_hintData[index_ + 5];

		addHintData(index_, x, y, type, direction, text, button);
	}

	static void addHintData(int index_, int x, int y, int type, int direction, int text, int button) {
		// Type -1 removes a button or text hint, 0 adds a text hint, 1 shows a button hint fixed
		// at x,y, and 2 shows an arrow.
		switch(type) {
			case -1:

				// a button hint is stopped
				if (button != -1) {
					stopHint(button);
				}
				// otherwise the text hint is deleted
				else if (text != -1) {
					hpDelete(text);
				}
				break;
			case 0:
				hpAdd(x, y, 0, direction, text);
				break;
			case 1:
				startHint(button, text, x, y, false);
				break;
			case 2:
				startHintArrow(index_);
				break;
		}
	}

	static void startHintArrow(int index) {
		// In case, check if the arrow already exist
		for (int i = 0; i < 5; i++) {
			if (s_hintArrowIdx[i] == index) {
				return;
			}
		}

		// Launch the arrow
		for (int i = 0; i < 5; i++) {
			if (s_hintArrowIdx[i] == -1) {
				s_hintArrowIdx[i] = index;
				s_hintArrowState[i] = 0;
				// Each direction owns three consecutive animations: intro (anim-1), loop (anim)
				// and outro (anim+1). Direction 2 gives 10, so 9, 10 and 11 are used.
				s_hintArrowAnim[i] = 4 + s_hintData[s_hintArrowIdx[i] + 3] * 3;
				// The intro plays once, so IsAnimOver can report its end and switch the arrow to
				// the looping state.
				s_hintArrowPlayer[i].SetAnim(s_hintArrowAnim[i] - 1, 1);
				break;
			}
		}
	}

	static void endArrowHintData() {
		for (int i = 0; i < 5; i++) {
			if (s_hintArrowIdx[i] != -1) {
				s_hintArrowState[i] = 2;
				s_hintArrowPlayer[i].SetAnim(s_hintArrowAnim[i] + 1, 1);
			}
		}
	}

	static void updateArrowHintData() {
		// check if the arrow are up or not
		boolean is_hasArrow = false;
		int i;
		for (i = 0; i < 5; i++) {
			if (s_hintArrowIdx[i] != -1) {
				is_hasArrow = true;
			}
		}

		// Arrows freeze during cinematics.
		if (is_hasArrow == false || s_isCinematicRunning) {
			return;
		}

		// arrow positions are relative to the camera
		int cameraX = GLLibPlayer.Tileset_GetCameraX(3);
		int cameraY = GLLibPlayer.Tileset_GetCameraY(3);

		// update the arrow
		i = 0;
		for(; i < 5; i++) {
			if (s_hintArrowIdx[i] != -1) {
				if (s_hintArrowPlayer[i].IsAnimOver()) {
					switch(s_hintArrowState[i]) {
						case 0:
							s_hintArrowState[i] = 1;
							s_hintArrowPlayer[i].SetAnim(s_hintArrowAnim[i], -1);
							break;
						case 2:
							// All arrows enter state 2 together, so the first outro to finish
							// resets every arrow slot and stops this frame's update.
							resetHintData();
							return;
					}
				}

				s_hintArrowPlayer[i].Update(GLLib.s_game_frameDT);

				// Hint data holds world coordinates, and the camera offset converts them to screen
				// space.
				s_hintArrowPlayer[i].SetPos(s_hintData[s_hintArrowIdx[i] + 0] - cameraX,s_hintData[s_hintArrowIdx[i] + 1] - cameraY);
			}
		}
	}

	static void renderArrowHintData() {
		// check if the arrow are up or not
		boolean is_hasArrow = false;
		int i;
		for (i = 0; i < 5; i++) {
			if (s_hintArrowIdx[i] != -1) {
				is_hasArrow = true;
			}
		}

		if (is_hasArrow == false || s_isCinematicRunning) {
			return;
		}

		// render all the arrows
		for(i = 0; i < 5; i++) {
			if (s_hintArrowIdx[i] != -1) {
				s_hintArrowPlayer[i].Render();
			}
		}
	}

	//--------------------------
	/**
	 * Draws the interface above the gameplay
	 */
	static void drawInterface() {
		cEntity.combatDisplayPlayerWeapon(s_game_player);

		renderHint();

		renderBossHP();
	}
	
	static void renderBossHP() {
		cEntity boss   = cEntity.s_targetEntity;

		// Only entity types 37 and 92 show a health bar.
		if(boss==null || (boss.m_type!=37 && boss.m_type!=92)) {
			return;
		}
		
		// Drawing a type 92 boss turns boss mode on, and nothing here turns it back off.
		if(boss.m_type == 92){
			is_ActiveBossMode = true;
		}

		int hp = boss.m_hp;
		if(hp<0) {
			hp = 0;
		}
		// Clamping hp at 0 keeps the bar from going negative. Multiplying before dividing keeps
		// precision: width 100, hp 30, max 120 gives 25.
		int w = HUD.ENEMY_HP_BAR_W * hp/boss.m_hpMax;

		// fill
		GLLib.SetColor(0xFF0000);
		GLLib.FillRect(HUD.ENEMY_HP_BAR_X,40,w,8);
		GLLib.SetColor(0x7F7F7F);
		GLLib.FillRect(HUD.ENEMY_HP_BAR_X+w,40,HUD.ENEMY_HP_BAR_W-w,8);

		// frame
		GLLib.SetColor(0xFFFFFF);
		GLLib.DrawRect(HUD.ENEMY_HP_BAR_X,40,HUD.ENEMY_HP_BAR_W,8);
	}
	
	
	public static int s_debrief_currentState = 0;
	public static boolean  s_debrief_stateInit = false;
	public static int		s_debrief_titleMask = 0;
	public static int		s_debrief_valueMask = 0;
	public static int		s_debrief_timer = 0;
	public static boolean  s_debrief_showResult = true;
	
	public static final int DEBRIEF_ITEMS[] = {
	235, 236, 237, 238
	};
	public static final int DEBRIEF_NB_ITEMS = DEBRIEF_ITEMS.length;
	
	/**
	 * One value per debrief item, sized from DEBRIEF_ITEMS.
	 */
	public static int		  s_debrief_values[] = new int[DEBRIEF_NB_ITEMS];
}
