public class cGame extends GLLib
{

	static short[] s_spDatas = new short[128];

	// point computed by comGetLinePoint
	static int s_comPointX;
	static int s_comPointY;

	public static ASprite[] s_test2_sprites;
	static int s_currentLevel;
	static cEntity s_game_player;

	//-----------------------------------------------------------------------------
	//	CYCLE TRAPS
	//-----------------------------------------------------------------------------
	
	public 		  static short[] s_ctCycleTraps;
	public 		  static int s_ctNumberOfCycleTraps;

	public final static byte[] TRIGGERS_LAYER = 			{-1, 1, 2, -1, 3, 4, -1, 5};
	
	// donnees cycletraps
	static int s_ctTimer;
	static int s_ctFrame;
	public 		  static GLLibPlayer[] s_cycleTrap_player;
	
	public static void ctUpdate()
	{
		s_ctTimer += s_game_frameDT;

		// Frames advance at 25 per second, one 40 ms step per call at most; a timer of exactly 40
		// waits for the next call.
		if (s_ctTimer > (1000 / 25))
		{
			// x images par seconde
			s_ctFrame++;
		}
		else
		{
			return;
		}

		// Subtracting the step instead of zeroing it carries the leftover time into the next
		// frame.
		s_ctTimer -= (1000 / 25);

		if (s_ctCycleTraps == null) return;

		int playerCameraX = GLLibPlayer.Tileset_GetCameraX ( 3 );
		int playerCameraY = GLLibPlayer.Tileset_GetCameraY ( 3 );

		// Update cycle traps elements

		ctGetCycleTraps ( playerCameraX + 120, playerCameraY + 152 );

		// 12 shorts per cycle trap, one player per cycle trap
		for (int	i = 0, ii = 0 ; i < s_ctCycleTraps.length ; i += 12, ii++ )
		{

			if (s_cycleTrap_player[ii] != null)
				s_cycleTrap_player[ii].Update(s_game_frameDT);

			// Slot 11 counts down to the next shot and slot 7 is the reload period; adding the
			// period back keeps any overshoot, so the firing rate does not drift.
			s_ctCycleTraps[i + 11] -= s_game_frameDT;

			if (s_ctCycleTraps[i + 11] <= 0)
			{
				s_ctCycleTraps[i + 11] += s_ctCycleTraps[i + 7];

				int vx = 0, vy = 0;
				int x = s_ctCycleTraps[i + 3];
				int y = s_ctCycleTraps[i + 4];
				// Slot 10 is a distance in 16-pixel tiles, e.g. 3 spawns the bullet 48 pixels from
				// the trap.
				int distance = s_ctCycleTraps[i + 10] * 16;
				// Slot 9 is the direction: the bullet spawns on one side of the trap and moves
				// back across it, e.g. case 0 spawns above and moves down.
				switch ( s_ctCycleTraps[i + 9] )
				{
					case 0:
						vy = Math_IntToFixedPoint(s_ctCycleTraps[i + 6]);
						y -= distance;
						break;
					case 1:
						vy = -Math_IntToFixedPoint(s_ctCycleTraps[i + 6]);
						y += distance;
						break;
					case 2:
						vx = -Math_IntToFixedPoint(s_ctCycleTraps[i + 6]);
						x += distance;
						break;
					case 3:
						vx = Math_IntToFixedPoint(s_ctCycleTraps[i + 6]);
						x -= distance;
						break;
					default :
						break;
				}

				
				// pas encore de player et type 0 : anim 14
				if (s_cycleTrap_player[ii] == null
					&& s_ctCycleTraps[i + 5] == 0)
				{
					s_cycleTrap_player[ii] = new GLLibPlayer(s_test2_sprites[15], 0, 0);
					s_cycleTrap_player[ii].SetAnim(14, -1);
				}
				// pas encore de player et type 3 : anim 15
				else
				if (s_cycleTrap_player[ii] == null
					&& s_ctCycleTraps[i + 5] == 3)
				{
					s_cycleTrap_player[ii] = new GLLibPlayer(s_test2_sprites[15], 0, 0);
					s_cycleTrap_player[ii].SetAnim(15, -1);
				}

				// The last argument is the trap's array offset i, not its ordinal.
				addBullet(
					s_test2_sprites[15],
					2, // type
					s_ctCycleTraps[i + 5],
					Math_IntToFixedPoint(x),
					Math_IntToFixedPoint(y),
					vx,
					vy,
					1, // damage
					0, // flags
					i // cycle trap
				);

			}
		}
	}
	
	public static void ctRender()
	{
		if (s_ctCycleTraps == null) return;

		int		playerCameraX = GLLibPlayer.Tileset_GetCameraX ( 3 );
		int		playerCameraY = GLLibPlayer.Tileset_GetCameraY ( 3 );

		ASprite	sprite = s_test2_sprites[15];

		ctGetCycleTraps ( playerCameraX + 120, playerCameraY + 152 );

		for (int i = 0 ; i < s_ctNumberOfCycleTraps ; i++ )
		{
			// s_spDatas holds array offsets into s_ctCycleTraps, so ct / 12 is the player slot.
			int	ct = s_spDatas[i];

			// The frame drawn is the trap type plus 2.
			sprite.PaintAFrame(g, s_ctCycleTraps[ct + 5] + 2, 0, s_ctCycleTraps[ct + 3] - playerCameraX, s_ctCycleTraps[ct + 4] - playerCameraY, 0);

			if (s_cycleTrap_player[ct / 12] != null)
			{
				int x = 0, y = 0;
				int distance = s_ctCycleTraps[ct + 10] * 16;
				x = s_ctCycleTraps[ct + 3];
				y = s_ctCycleTraps[ct + 4];
				switch ( s_ctCycleTraps[ct + 9] )
				{
					case 0:
						y -= distance;
						break;
					case 1:
						y += distance;
						break;
					case 2:
						x += distance;
						break;
					case 3:
						x -= distance;
						break;
					default :
						break;
				}

				s_cycleTrap_player[ct / 12].SetPos(x - playerCameraX, y - playerCameraY);
				s_cycleTrap_player[ct / 12].Render();
			}
		}
	}
	
	static void ctResetCycleTraps()
	{
		if (s_ctCycleTraps == null) return;

		s_ctTimer = 0;
		s_ctFrame = 0;

	}
	
	//-----------------------------------------------------------------------------
	//	MOVING PLATFORMS
	//-----------------------------------------------------------------------------

	public final static byte[] MOVING_PLATFORMS_LAYER =		{-1, 1, 2, -1, -1, 4, -1, 5};
	
	// platform (19 shorts): 3 old x, 4 x, 5 y, 6 type, 7 speed, 8 width, 9 height,
	// 10 start node, 11 current node, 12 progress, 13 direction (node link slot 2 or 3),
	// 14 start delay, 15 state, 16 delay at turnaround, 17 current delay, 18 flags
	static short[] s_mpPlatforms;
	// node (4 shorts): 0 x, 1 y, 2 previous node, 3 next node
	static short[] s_mpNodes;
	static int s_mpGridWidth;
	static int s_mpGridHeight;
	static short[] s_mpGrid;
	static int s_mpPlatform;
	
	/**
	 * Maps a record id to the node's offset in s_mpNodes (4 shorts per node), not its ordinal;
	 * e.g. a match on the third node returns 8. Sentinels -1, -2 and -3 pass through unchanged,
	 * and an unknown id gives -1.
	 */
	static int mpGetNodeFromLink(byte[] buffer_, int link_)
	{
		if (link_ == -1)
		{
			return -1;
		}

		if (link_ == -2)
		{
			return -2;
		}

		if (link_ == -3)
		{
			return -3;
		}

		int	numberOfNodes = 0;

		for (int i = 0 ; i < buffer_.length ; )
		{
			// A record whose first short is 0x002b is a 16-byte platform and is skipped without
			// counting; any other record is a 10-byte node with its id at byte 2.
			if (Mem_GetShort(buffer_, i) == 0x002b)
			{
				// 16 bytes per platform
				i += 16;
				continue;
			}

			if (Mem_GetShort(buffer_, i + 2) == link_)
			{
				return numberOfNodes;
			}

			// 10 bytes per node
			i += 10;
			numberOfNodes += 4;
		}

		return -1;
	}

	static void mpLoad()
	{
		if (MOVING_PLATFORMS_LAYER[s_currentLevel] == -1) return;

		Pack_Open ( "/18" );
		byte[] data = Pack_ReadData(TRIGGERS_LAYER[s_currentLevel]);
		Pack_Close ();

		// Cells are 240 x 304 pixels with one extra for a partial cell, e.g. a layer 1000 wide
		// gives 1000 / 240 + 1 = 5 columns.
		s_mpGridWidth =  GLLibPlayer.Tileset_GetLayerWidth ( 3 ) / 240 + 1;
		s_mpGridHeight =  GLLibPlayer.Tileset_GetLayerHeight ( 3 ) / 304 + 1;
		s_mpGrid = spCreateGrid( s_mpGridWidth, s_mpGridHeight, 240, 304 );

		int	numberOfPlatforms = 0;
		int	numberOfNodes = 0;

		for (int i =0 ; i < data.length ; )
		{
			if (Mem_GetShort(data, i) == 0x002b)
			{
				// 16 bytes per platform
				numberOfPlatforms++;
				i += 16;
				continue;
			}

			// 10 bytes per node
			numberOfNodes++;
			i += 10;
		}

		s_mpPlatforms = new short[(19 * numberOfPlatforms)];
		
		s_mpNodes = new short[(4 * numberOfNodes)];
		int		numberOfNodes1 = 4 * numberOfNodes;

		int		platform = 0;
		int		node = 0;
		int		nodev = 0;
		
		// Previous links are written when a later node points back, so every previous link must
		// start at -1 before the second pass fills them in.
		for (int i =0 ; i < numberOfNodes1 - 0; i += 4 )
		{
			s_mpNodes[(i + 2)] = -1;
		}
		

		for (int	i = 0 ; i < data.length ; )
		{
			if (Mem_GetShort(data, i) == 0x002b)
			{
				nodev = mpGetNodeFromLink(data, Mem_GetShort(data, i + 9));

				s_mpPlatforms[(platform + 10)]			= (short)nodev;
				s_mpPlatforms[(platform + 6)]			= (short)data[i + 2];
				s_mpPlatforms[(platform + 7)]			= (short)Mem_GetShort(data, i + 3);
				s_mpPlatforms[(platform + 8)]	= (short)Mem_GetShort(data, i + 5);
				s_mpPlatforms[(platform + 9)]			= (short)Mem_GetShort(data, i + 7);
				// Delays read from the data are multiplied by 80 before being stored.
				s_mpPlatforms[(platform + 16)]				= (short)(Mem_GetShort(data, i + 13) * 80);
				s_mpPlatforms[(platform + 11)]			= (short)nodev;
				s_mpPlatforms[(platform + 12)]		= 0;
				s_mpPlatforms[(platform + 13)]				= 3;
				s_mpPlatforms[(platform + 14)]		= (short)(Mem_GetShort(data, i + 11) * 80);
				s_mpPlatforms[(platform + 15)]	= 0;
				s_mpPlatforms[(platform + 18)]		= (short)data[i + 15];

				platform += 19;
				i += 16;
				continue;
			}

			nodev = mpGetNodeFromLink(data, Mem_GetShort(data, i + 8));

			s_mpNodes[(node + 3)] = (short)nodev;

			// le noeud suivant garde un lien vers celui-ci
			if ((nodev != -1) && (nodev != -2) && (nodev != -3))
			{
				s_mpNodes[(nodev + 2)] = (short)node;
			}

			s_mpNodes[(node + 0)] = (short)Mem_GetShort(data, i + 4);
			s_mpNodes[(node + 1)] = (short)Mem_GetShort(data, i + 6);

			// 10 bytes per node
			i += 10;
			node += 4;
		}


		for (int	i = 0 ; i < s_mpPlatforms.length ; i += 19 )
		{
			int		n = s_mpPlatforms[(i + 10)];

			// A platform with no start node is never positioned or inserted into the grid.
			if (n != -1)
			{
				int		n0 = s_mpNodes[(n + 0)];
				int		n1 = s_mpNodes[(n + 1)];

				// init pos
				s_mpPlatforms[(i + 4)] = (short)n0;
				s_mpPlatforms[(i + 5)] = (short)n1;

				spInsertData(s_mpGrid, s_mpPlatforms, i, spGetCell(s_mpGrid, n0, n1));
			}
		}

		s_mpPlatform = -1;
	}
	
	static void mpFree()
	{
		s_mpPlatforms = null;
		s_mpNodes = null;
		spDeleteGrid(s_mpGrid);
		s_mpGrid = null;
	}

	static void mpReset()
	{
		s_mpPlatform = -1;

		if (MOVING_PLATFORMS_LAYER[s_currentLevel] == -1) return;

		for (int		i = 0 ; i < s_mpPlatforms.length ; i += 19 )
		{
			s_mpPlatforms[(i + 15)] = 0;
			// Assumes every platform has a valid start node, since n indexes s_mpNodes directly.
			int		n = s_mpPlatforms[(i + 10)];
			int		n0 = s_mpNodes[(n + 0)];
			int		n1 = s_mpNodes[(n + 1)];

			s_mpPlatforms[(i + 17)] = (short)s_mpPlatforms[(i + 14)];
			s_mpPlatforms[(i + 4)] = (short)n0;
			s_mpPlatforms[(i + 5)] = (short)n1;
			s_mpPlatforms[(i + 11)] = (short)n;
			s_mpPlatforms[(i + 13)] = 3;
			s_mpPlatforms[(i + 12)] = 0;

			// Any nonzero flag value becomes 1, which makes mpUpdate skip the platform.
			if (s_mpPlatforms[(i + 18)] != 0)
			{
				s_mpPlatforms[(i + 18)] = 1;
			}

			// The platform is removed and then reinserted, so the grid cell always matches its
			// current position.
			spRemoveData(s_mpGrid, s_mpPlatforms, i);
			spInsertData(s_mpGrid, s_mpPlatforms, i, spGetCell(s_mpGrid, n0, n1));
		}
	}
	
	static void mpUpdatePlatform(int platform)
	{
		if (s_mpPlatforms[platform + 17] > 0)
		{
			s_mpPlatforms[platform + 17] -= s_game_frameDT;
		}

		// State 0 waits out the delay in slot 17, state 1 moves, and state 2 pauses after a
		// turnaround.
		if (s_mpPlatforms[platform + 15] == 0)
		{
			// redemarrage
			if (s_mpPlatforms[platform + 17] > 0)
			{
				return;
			}
			s_mpPlatforms[platform + 15] = 1;
		}

		// update old x
		s_mpPlatforms[platform + 3] = s_mpPlatforms[platform + 4];

		// recuperation node actuel et segment actuel
		int		node0 = s_mpPlatforms[platform + 11];
		int		segment0 = s_mpPlatforms[platform + 13];

		// quel autre noeud pour qu'on se cree le segment
		int		node1 = s_mpNodes[(node0 + segment0)];

		// On -2 the state goes back to 0 with the delay already spent, so every update returns
		// here and the platform stays put.
		if (node1 == -2)
		{
			// stop
			s_mpPlatforms[platform + 15] = 0;
			return;
		}
		else
		{
			if (node1 == -3)
			{
				// retour au noeud de depart
				node1 = s_mpPlatforms[platform + 10];
				s_mpPlatforms[platform + 4] = s_mpNodes[(node1 + 0)];
				s_mpPlatforms[platform + 5] = s_mpNodes[(node1 + 1)];
				s_mpPlatforms[platform + 11] = (short)node1;
				s_mpPlatforms[platform + 17] = (short)s_mpPlatforms[platform + 16];
				s_mpPlatforms[platform + 15] = 0;
				return;
			}
		}

		if (node1 == -1)
		{
			// demi-tour
			if (segment0 == 2)
			{
				segment0 = 3;
			}
			else
			{
				segment0 = 2;
			}

			s_mpPlatforms[platform + 13] = (short)segment0;
			node1 = s_mpNodes[(node0 + segment0)];
			s_mpPlatforms[platform + 17] = (short)s_mpPlatforms[platform + 16];
			s_mpPlatforms[platform + 15] = 2;
		}

		// plateforme deja a sa place
		if ((node0 == s_mpPlatforms[platform + 10])
			&& (segment0 == 3)
			&& (s_mpPlatforms[platform + 4] == s_mpNodes[(node0 + 0)])
			&& (s_mpPlatforms[platform + 5] == s_mpNodes[(node0 + 1)])
			&& (s_mpPlatforms[platform + 18] & 2) != 0
			&& (s_mpPlatform != platform))
		{ 
			s_mpPlatforms[platform + 18] = 1;
			return;
		}


		// pause apres demi-tour
		if (s_mpPlatforms[platform + 15] == 2)
		{
			if (s_mpPlatforms[platform + 17] > 0)
			{
				// pas encore demarre
				return;
			}

			s_mpPlatforms[platform + 15] = 1;
		}

		s_PlayerStandPlatform_vx = 0;

		int		x0 = s_mpNodes[(node0 + 0)];
		int		y0 = s_mpNodes[(node0 + 1)];
		int		x1 = s_mpNodes[(node1 + 0)];
		int		y1 = s_mpNodes[(node1 + 1)];

		// Progress is stored in a short; masking reads it as unsigned, so a full segment,
		// Math_IntToFixedPoint applied twice to 1, must fit in 16 bits.
		int		progress = s_mpPlatforms[platform + 12] & 0x0000FFFF;

		int		newProgress;
		int		mpx = x1 - x0;
		int		mpy = y1 - y0;

		if (mpx != 0)
		{
			if (mpx > 0)
			{
				s_PlayerStandPlatform_vx = 1;
			}
			else
			{
				s_PlayerStandPlatform_vx = -1;
			}
		}

		// The point is taken from the progress before this frame's advance, as an offset from
		// node0.
		comGetLinePoint( mpx, mpy, Math_FixedPointToInt(progress));
		newProgress = progress;
		// speed * dt / 1000 is truncated before scaling, e.g. speed 100 with dt 40 gives 4 pixels,
		// which is then divided by the segment length to get a fraction of the segment.
		newProgress += s_mpPlatforms[platform + 7] * s_game_frameDT / 1000 * Math_IntToFixedPoint(Math_IntToFixedPoint(1)) / comFastNorm(mpx, mpy);

		s_mpPlatforms[(platform + 12)] = (short)newProgress;

		// newProgress >1
		if (newProgress >= Math_IntToFixedPoint(Math_IntToFixedPoint(1)))
		{
			// node termine
			s_mpPlatforms[platform + 11] = (short)node1;
			s_comPointX = x1;
			s_comPointY = y1;
			// On reaching node1 the platform snaps to it and the leftover progress carries into
			// the next segment.
			s_mpPlatforms[platform + 12] = (short)(newProgress - Math_IntToFixedPoint(Math_IntToFixedPoint(1)));
		}
		else
		{
			// comGetLinePoint returns an offset, so node0 is added to get world coordinates.
			s_comPointX += x0;
			s_comPointY += y0;
		}

		x0 = s_comPointX;
		y0 = s_comPointY;

		s_mpPlatforms[platform + 4] = (short)x0;
		s_mpPlatforms[platform + 5] = (short)y0;

		spRemoveData(s_mpGrid, s_mpPlatforms, platform);
		spInsertData(s_mpGrid, s_mpPlatforms, platform, spGetCell(s_mpGrid, x0, y0));
	}

	public static boolean s_IsPlayer_On_MP = false;
	public static int		s_PlayerStandPlatform_vx = 0;

	static void mpUpdate()
	{
		// Cleared every frame so it only holds when this frame's check sets it.
		s_IsPlayer_On_MP = false;

		if (s_mpPlatforms == null) return;

		for (int	platform = 0 ; platform < s_mpPlatforms.length ; platform += 19 )
		{
			// mp pas encore utilisée
			if ((s_mpPlatforms[platform + 18] & 1) == 0)
			{
				mpUpdatePlatform(platform);
			}
		}

		// calcul plateforme possible
		mpUpdatePlayer(mpInterpolate());
	}
	
	static void mpRenderPlatform(int n)
	{
		int playerCameraX = GLLibPlayer.Tileset_GetCameraX ( 3 );
		int playerCameraY = GLLibPlayer.Tileset_GetCameraY ( 3 );
		
		int x = (int)s_mpPlatforms[n + 4];
		int y = (int)s_mpPlatforms[n + 5];
		int w = (int)s_mpPlatforms[n + 8];
		int h = (int)s_mpPlatforms[n + 9];

		int		anim = 0;

		ASprite	sprite;
		switch ( s_mpPlatforms[n + 6] )
		{
			case 0 :
				sprite = s_test2_sprites[30];
				anim = 0;
				break;
			case 1 :
				sprite = s_test2_sprites[30];
				anim = 1;
				break;
			case 2 :
			case 3 :
			case 4 :
			case 5 :
				sprite = s_test2_sprites[30];
				anim = 2 + s_mpPlatforms[n + 6] - 2;
				break;
			case 6 :
			case 7 :
			case 8 :
			case 9 :
				sprite = s_test2_sprites[4];
				anim = 9 + s_mpPlatforms[n + 6] - 6;
				break;
			default :
				sprite = s_test2_sprites[30];
				anim = 0;
				break;
		}
		
		sprite.GetAFrameRect(cEntity.s_rect, anim, 0, 0, 0, 0);
		// The frame is centred horizontally on the platform's x using its own width; the red
		// rectangle below outlines the collision box centred on x and y.
		renderFloatingPlatform(0, sprite, anim, x - (cEntity.s_rect[2] - cEntity.s_rect[0]) / 2, y, 0, 0);

		SetColor(0xff0000);

		GLLib.DrawRect(x - w / 2 - playerCameraX, y - h / 2 - playerCameraY, w, h);
	}
	
	static void mpRender()
	{
		if (s_mpPlatforms == null) return;

		int playerCameraX = GLLibPlayer.Tileset_GetCameraX ( 3 );
		int playerCameraY = GLLibPlayer.Tileset_GetCameraY ( 3 );
		
		int x = playerCameraX + 120;
		int y = playerCameraY + 152;

		int		datas = 0;
		datas = spGetDatas(s_mpGrid, x, y, x, y, s_mpPlatforms);

		for (int i = 0 ; i < datas ; i++ )
		{
			int		n = s_spDatas[i];

			mpRenderPlatform(n);
		}
	}
	
	static int mpStep(int x_, int y_, int u_, int v_, int n_)
	{
		// largeur du player
		int		w = (s_game_player.m_rX1 - s_game_player.m_rX0);
		// quart de la hauteur du player
		int		h = (s_game_player.m_rY1 - s_game_player.m_rY0) >> 2;

		for (int	i = 0 ; i < n_ ; i++ )
		{
			int		n = s_spDatas[i];
			int		pf_w = (int)s_mpPlatforms[n + 8];
			int		pf_h = (int)s_mpPlatforms[n + 9];

			int		x0 = (int)s_mpPlatforms[n + 4] - pf_w / 2;
			int		y0 = (int)s_mpPlatforms[n + 5] - pf_h / 2;
			int		x1 = x_ + u_;
			int		y1 = y_ + v_;

			// Platforms are tested in s_spDatas order and the first one hit wins.
			if (comRectIntersectRect(x0, y0, pf_w, pf_h, x1, y1, w, h))
			{
				return n;
			}
		}

		return -1;
	}
	
	static int mpInterpolate()
	{
		// Skipped while s_mpPlatform is set.
		if (s_mpPlatform != -1) return -1;

		int		x0 = Math_FixedPointToInt(s_game_player.m_prevX);
		int		y0 = Math_FixedPointToInt(s_game_player.m_prevY);
		int		x1 = Math_FixedPointToInt(s_game_player.m_x);
		int		y1 = Math_FixedPointToInt(s_game_player.m_y);
		int		dx = (x1 - x0);
		int		dy = (y1 - y0);
		int		w = (s_game_player.m_rX1 - s_game_player.m_rX0);
		int		h = (s_game_player.m_rY1 - s_game_player.m_rY0);

		// h is a step size in the vertical sweep, so a zero height would divide by zero.
		if (h == 0) return -1;

		// calcul hauteur couverte par l'attache du joueur (/4)
		int		u = s_game_player.m_rX0 - x1;
		int		v = (s_game_player.m_rY0 - y1) >> 2;
		int		datas = 0;
		datas = spGetDatas(s_mpGrid, x0, y0, x1, y1, s_mpPlatforms);
		int		n = -1;

		// The move is swept from the previous position in steps of one player width or height, so
		// a fast move cannot pass through a platform; e.g. dy 50 with h 20 tests y0 and y0 + 20.
		if ((dx != 0) || (dy != 0))
		{
			if ((dx < 0 ? -dx : dx) > (dy < 0 ? -dy : dy))
			{
				// on avance en x
				int		x = x0;
				int		inc = ((x0 < x1) ? w : -w);
				int		decal = ((dx < 0 ? -dx : dx) / w);

				while (decal > 0)
				{
					int		y = (((x - x0) * dy) / dx) + y0;

					if ((n = mpStep(x, y, u, v, datas)) != -1)
					{
						break;
					}

					x += inc;
					decal--;
				}
			}
			else
			{
				// on avance en y
				int		y = y0;
				int		inc = ((y0 < y1) ? h : -h);
				int		decal = ((dy < 0 ? -dy : dy) / h);

				while (decal > 0)
				{
					int		x = (((y - y0) * dx) / dy) + x0;

					if ((n = mpStep(x, y, u, v, datas)) != -1)
					{
						break;
					}

					y += inc;
					decal--;
				}
			}
		}

		// When the sweep hits nothing, the final position is tested once.
		if (n == -1)
		{
			int		x = x1;
			int		y = y1;

			n = mpStep(x, y, u, v, datas);
		}

		return n;
	}
}
