public class cGame extends GLLib {

	static short[] s_spDatas = new short[128];

	static final int RP_STEP_DELAY = (Math_IntToFixedPoint(25) / 200);
	static int s_rpNextFreeRope;
	static short[] s_rpRopes;
	static int[] s_rpNodes;
	static int s_rpAccumulator;
	static short[] s_rpGrid;
	static int s_rpGridW;
	static int s_rpGridH;
	static int s_rpNumberOfRopes;
	static int[] s_rpContext = new int[10];

	public static final byte[] LEVEL_ROPE_LAYER = {
			-1,
			1, 2,
			-1,
			3, 4,
			-1,
			5
	};

	static int s_currentLevel;
	static cEntity s_game_player;

	// ------------------------------------- spacial partition  ----------------------------------------------------
	static void rpInitGrid() {
		// Cells are 512 pixels square, and the +1 covers a partial cell at the edge: a width of
		// 1000 gives 1 + 1 = 2 columns. An exact multiple still gets an extra column.
		s_rpGridW = (GLLibPlayer.Tileset_GetLayerWidth(3) / 512) + 1;
		s_rpGridH = (GLLibPlayer.Tileset_GetLayerHeight(3) / 512) + 1;

		s_rpGrid = spCreateGrid(s_rpGridW, s_rpGridH, 512, 512);
	}

	static int rpGetCell(int x_, int y_) {
		// Each cell holds x origin, y origin, rope count and first rope of its chain. With
		// s_rpGridW 3, point (1100, 600) is row 1, column 2, giving (1 * 3 + 2) * 4 = 20.
		return (((y_ / 512) * s_rpGridW) +
				(x_ / 512)) * 4; //cells of four elements
	}

	static void rpInit() {
		rpInitRopeStack();
		rpInitNodeStack();
		rpInitGrid();
	}

	static void rpLoad() {
		// -1 marks a level without ropes, and then the pack is not opened. s_currentLevel must be
		// below 8.
		int index = cGame.LEVEL_ROPE_LAYER[s_currentLevel];
		if (index == -1) {
			return;
		}

		//load and parse the ropes binary
		Pack_Open("/15");
		byte[] datas = Pack_ReadData(index);

		// Each rope record in the pack takes 14 bytes.
		for (int i = 0; i < datas.length; i += 14) {
			cGame.rpCreateRope(datas, i);
		}
		datas = null;

		Pack_Close();
	}

	static void rpFree() {
		s_rpRopes = null;
		s_rpNodes = null;
		spDeleteGrid(s_rpGrid);
		s_rpGrid = null;
	}

	static void rpGetCells(int x_, int y_) {
		s_rpNumberOfRopes = spGetDatas(s_rpGrid, x_, y_, x_, y_, s_rpRopes);
	}

	static void rpUpdateStep(int dt_) {
		//update the queried ropes, except those updated in the pass below
		for (int i = 0; i < s_rpNumberOfRopes; i++) {
			int rope = s_spDatas[i];

			int fState = s_rpRopes[rope + 8];
			int fType = s_rpRopes[rope + 3];

			// This skip test must stay identical to the one in the chain walk below, or a rope is
			// stepped twice or not at all in one step.
			if (fType == 9 ||
					(fType == 0 && (fState == 8 || fState == 3 || fState == 4)))
			{
				continue;
			}

			rpUpdateRope(rope, dt_);
		}
		//update these ropes in every cell of the grid
		for (int i = 4; i < s_rpGrid.length; i += 4)
		{
			int rope = s_rpGrid[i + 3];

			while (rope != -1) //until the end of the chain has been reached
			{
				int fType = s_rpRopes[rope + 3];
				int fState = s_rpRopes[rope + 8];
				int next = s_rpRopes[rope + 2];

				// This is the same test as in the first pass, so these ropes are stepped in every
				// cell, even off screen.
				if (fType == 9 ||
						(fType == 0 && (fState == 8 || fState == 3 || fState == 4)))
				{
					rpUpdateRope(rope, dt_);
				}

				rope = next;
			}
		}
	}

	static void rpGetCells() {
		int camera_x = GLLibPlayer.Tileset_GetCameraX(3);
		int camera_y = GLLibPlayer.Tileset_GetCameraY(3);
		// This uses the same offset as rpRender, so the ropes updated are the ones drawn.
		rpGetCells(camera_x + 120, camera_y + 152);
	}

	static void rpUpdate() {
		//query the ropes around the screen center
		rpGetCells();

		//update the ropes at a constant framerate
		int dt = GLLib.s_game_frameDT;
		if (dt < 1) {
			dt = Math_IntToFixedPoint(1);
		} else {
			// The right-hand factor is computed first with integer division, so it is truncated
			// before it multiplies the frame time.
			dt *= Math_IntToFixedPoint(25) / 1000;
		}

		dt /= 4;
		//fixed frame rate for ropes
		s_rpAccumulator += dt;

		// Only whole steps run. The remainder stays in the accumulator for the next frame, and a
		// long frame runs several steps.
		while (s_rpAccumulator >= RP_STEP_DELAY) {
			rpUpdateStep(RP_STEP_DELAY);
			s_rpAccumulator -= RP_STEP_DELAY;
		}
	}

	static void rpRender(int tx_, int ty_) {
		//query the ropes around the screen center
		rpGetCells(tx_ + 120,
				ty_ + 152);

		for (int i = 0; i < s_rpNumberOfRopes; i++) {
			int rope = s_spDatas[i];
			rpRenderRope(rope, tx_, ty_);
		}
	}
	// ------------------------------------- spacial partition  ----------------------------------------------------

	// ------------------------------------- rope collision ----------------------------------------------------
	static void rpGetCellsAroundRect(int ax_, int ay_, int bx_, int by_) {
		s_rpNumberOfRopes = spGetDatas(s_rpGrid, ax_, ay_, bx_, by_, s_rpRopes);
	}

	/**
	 * Returns the node after the first hit on this rope, or -1. Ropes in state 3 or 4 are never
	 * hit.
	 */
	static int rpInterpolateForRope(int rope_) {
		int fState = s_rpRopes[rope_ + 8];

		//disabled
		if (fState == 3 || fState == 4) {
			return -1;
		}

		int last = s_rpRopes[rope_ + 11];

		int type = s_rpRopes[rope_ + 3];

		int rx = s_rpContext[4];
		int ry = s_rpContext[5];
		int rw = s_rpContext[6];
		int rh = s_rpContext[7];

		if (type == 1 || type == 5 || type == 6) {
			//vertical segment through the horizontal center of the rectangle
			rx += (rw / 2);
			rw = rx;
			// The segment runs from the rectangle's top down to one and a half heights: ry 100
			// with rh 40 ends at y 160.
			rh += (rh / 2);
			rh += ry;

			rx >>= GLLibConfig.math_fixedPointBase;
			ry >>= GLLibConfig.math_fixedPointBase;
			rw >>= GLLibConfig.math_fixedPointBase;
			rh >>= GLLibConfig.math_fixedPointBase;
		} else if (type == 0 || type == 10) {
			//horizontal segment along the top edge of the rectangle
			rw += rx;
			rh = ry;

			rx >>= GLLibConfig.math_fixedPointBase;
			ry >>= GLLibConfig.math_fixedPointBase;
			rw >>= GLLibConfig.math_fixedPointBase;
			rh >>= GLLibConfig.math_fixedPointBase;
		}

		int node = s_rpRopes[rope_ + 10];
		// Walks from the first node (field 10) along next links to the last (field 11), testing
		// each segment to the next node.
		while (node != last) {
			int next = s_rpNodes[node + 2];

			int lx0 = s_rpNodes[node + 4];
			int ly0 = s_rpNodes[node + 5];
			int lx1 = s_rpNodes[next + 4];
			int ly1 = s_rpNodes[next + 5];

			//intersect line recangle
			if (type != 1 && type != 5 && type != 6 && type != 0 && type != 10) {
				int count =
						Math_FixedPoint_LineRectangleIntersect(lx0, ly0, lx1, ly1, rx, ry, rw, rh);

				if (count != 0) {
					int x0 = s_Math_intersectPoints[0][0];
					int y0 = s_Math_intersectPoints[0][1];
					int x1 = s_Math_intersectPoints[1][0];
					int y1 = s_Math_intersectPoints[1][1];

					int swp;
					// The sorted copies serve only as the segment's bounding box; the hit points
					// keep their order.
					if (lx0 > lx1) {
						swp = lx0;
						lx0 = lx1;
						lx1 = swp;
					}

					if (ly0 > ly1) {
						swp = ly0;
						ly0 = ly1;
						ly1 = swp;
					}

					//points outside of the segment's bounds are rejected
					boolean bad0 = (x0 < lx0 || x0 > lx1) || (y0 < ly0 || y0 > ly1);
					boolean bad1 = (x1 < lx0 || x1 > lx1) || (y1 < ly0 || y1 > ly1);

					if (bad0 && bad1) {
						node = next;
						continue;
					} else if (bad1) {
						x1 = x0;
						y1 = y0;
					} else if (bad0) {
						x0 = x1;
						y0 = y1;
					} else {
						// When both points lie on the segment, the one with the smaller y is kept.
						if (y0 < y1) {
							x1 = x0;
							y1 = y0;
						} else {
							x0 = x1;
							y0 = y1;
						}
					}

					s_rpContext[2] = x0;
					s_rpContext[3] = y0;

					// The hit point is left in context slots 2 and 3.
					return next;
				}
			} else //segment against segment
			{
				int ret = Math_SegmentIntersect(rx, ry, rw, rh,
						Math_FixedPointToInt(lx0), Math_FixedPointToInt(ly0),
						Math_FixedPointToInt(lx1), Math_FixedPointToInt(ly1));
				if (ret == 1) {
					s_rpContext[2] = Math_IntToFixedPoint(s_Math_intersectX);
					s_rpContext[3] = Math_IntToFixedPoint(s_Math_intersectY);
					return next;
				}
			}

			node = next;
		}

		return -1;
	}

	static int rpInterpolate()
	{
		int x = s_rpContext[4];
		int y = s_rpContext[5];

		int disabled = s_rpContext[8];
		int flags = s_rpContext[9];
		// Bits 4, 7, 8 and 9 are always added, so ropes of these types are never hit here,
		// whatever the caller passes.
		flags |= (0x10 |
				0x80 |
				0x100 |
				0x200);

		int n = 0;

		for (int it = 0; it < s_rpNumberOfRopes; it++) {
			int rope = s_spDatas[it];
			int cell = s_rpRopes[rope + 0];

			//position the context in the rope's grid
			s_rpContext[4] = x - Math_IntToFixedPoint(s_rpGrid[cell + 0]);
			s_rpContext[5] = y - Math_IntToFixedPoint(s_rpGrid[cell + 1]);

			int type = s_rpRopes[rope + 3];

			if (rope == disabled ||
					(flags & (1 << type)) != 0) {
				continue;
			}

			//get collision rope
			n = rpInterpolateForRope(rope);
			if (n != -1) {
				return n;
			}
		}

		return -1;
	}


	static int rpGetCollision() {
		//broad phase
		int ax = s_rpContext[0];
		int ay = s_rpContext[1];
		int bx = s_rpContext[2];
		int by = s_rpContext[3];

		//local
		int lx = s_rpContext[4] - bx;
		int ly = s_rpContext[5] - by;

		int rw = s_rpContext[6];
		int rh = s_rpContext[7];

		// A zero height gives no collision and keeps the division by rh below from running.
		if (rh == 0) {
			return -1;
		}

		int dx = bx - ax;
		int dy = by - ay;

		if (dx != 0 || dy != 0) {
			//step along the movement by the rectangle's size
			if (((dx < 0) ? -dx : dx) > ((dy < 0) ? -dy : dy)) {
				int d = ax;
				int dIncr = (ax < bx) ? rw : -rw;
				// There is one sample per rectangle width travelled, plus the destination test
				// below. For example, |dx| 100 with rw 30 samples at ax, ax + 30 and ax + 60.
				int numberOfIncs = ((dx < 0) ? -dx : dx) / rw;
				while ((numberOfIncs--) > 0) {
					// dx is non-zero here because |dx| exceeds |dy|.
					int yy = ay + ((d - ax) * dy) / dx;
					s_rpContext[2] = d;
					s_rpContext[3] = yy;

					s_rpContext[4] = d + lx;
					s_rpContext[5] = yy + ly;

					int ret = rpInterpolate();
					if (ret != -1) {
						return ret;
					}
					d += dIncr;
				}
			} else {
				int d = ay;
				int dIncr = (ay < by) ? rh : -rh;
				int numberOfIncs = ((dy < 0) ? -dy : dy) / rh;
				while ((numberOfIncs--) > 0) {
					int xx = ax + ((d - ay) * dx) / dy;
					s_rpContext[2] = xx;
					s_rpContext[3] = d;
					s_rpContext[4] = xx + lx;
					s_rpContext[5] = d + ly;

					int ret = rpInterpolate();
					if (ret != -1) {
						return ret;
					}
					d += dIncr;
				}
			}
		}

		// The destination is always tested, even without movement.
		s_rpContext[2] = bx;
		s_rpContext[3] = by;

		s_rpContext[4] = bx + lx;
		s_rpContext[5] = by + ly;

		int ret = rpInterpolate();
		if (ret != -1) {
			return ret;
		}

		return -1;
	}
	// ------------------------------------- rope collision ----------------------------------------------------

	// ------------------------------------- rope cutting ----------------------------------------------------
	static int rpCutRope(int rope_, int node_) {
		//no node given: cut next to the node the player hangs on
		if (node_ == -1) {
			// With node_ -1, the cut is at the node after the player's node when its previous node
			// is the rope's first, otherwise at that previous node.
			int playerRope = s_rpNodes[s_game_player.m_rpNode + 0];
			int at = s_rpNodes[s_game_player.m_rpNode + 1];
			if (at == s_rpRopes[playerRope + 10]) {
				node_ = s_rpNodes[s_game_player.m_rpNode + 2];
			} else {
				node_ = at;
			}

			s_rpRopes[playerRope + 6] = -1;
		}

		s_game_player.m_isOnRope = false;
		s_game_player.m_rpNode = -1;
		s_game_player.m_rpRope = -1;

		// The player is detached even when no cut is made, and 0 is returned.
		if (node_ < 0) {
			return 0;
		}

		int cell = s_rpRopes[rope_ + 0];
		// Node positions are cell-local fixed point; adding the cell origin gives world pixels for
		// the emitter.
		int x = Math_FixedPointToInt(s_rpNodes[node_ + 4]) + s_rpGrid[cell + 0];
		int y = Math_FixedPointToInt(s_rpNodes[node_ + 5]) + s_rpGrid[cell + 1];
		int emitterIndex = createEmitter(x, y);
		setEmitterAsset(emitterIndex, 14, 16);
		setEmitterAsset(emitterIndex, 3, 1);
		setEmitterAsset(emitterIndex, 7, 4);
		setEmitterAsset(emitterIndex, 18, 2);
		setEmitterAsset(emitterIndex, 19, 4);

		setEmitterAsset(emitterIndex, 10, 64);
		setEmitterAsset(emitterIndex, 11, 8);

		setEmitterAsset(emitterIndex, 12, 30);
		setEmitterAsset(emitterIndex, 13, 5);

		startEmitter(emitterIndex);

		// The free list is linked through field 2, the same field as the cell chain's next link.
		int newRope = s_rpNextFreeRope;
		s_rpNextFreeRope = s_rpRopes[newRope + 2];

		//copy the rope into the new one
		try {
			// A rope record is 15 shorts.
			Mem_ArrayCopy(s_rpRopes, rope_, s_rpRopes, newRope, 15);
		} catch (Exception e) {
			e.printStackTrace();
		}

		int cnt = 0;
		int node = s_rpRopes[rope_ + 10];
		while (node != node_) {
			cnt++;
			node = s_rpNodes[node + 2];
		}

		s_rpRopes[newRope + 7] = (short) -cnt;

		//the old rope ends before the cut node
		int at = s_rpNodes[node_ + 1];

		// at is the node before the cut, so node_ must lie on rope_ after its first node.
		s_rpNodes[at + 2] = -1;

		s_rpRopes[rope_ + 11] = (short) at;

		s_rpRopes[rope_ + 5] = (short) cnt;

		s_rpRopes[rope_ + 9] = -1;

		s_rpNodes[node_ + 1] = -1;

		//the new rope starts at the cut node
		s_rpRopes[newRope + 10] = (short) node_;
		// The node count splits: 10 nodes cut at the fourth leaves 3 on the old rope and 7 on the
		// new one.
		s_rpRopes[newRope + 5] -= cnt;
		s_rpRopes[newRope + 9] = (short) rope_;

		cell = s_rpRopes[newRope + 0];

		//insert the new rope at the head of its cell's chain
		s_rpRopes[newRope + 1] = -1;

		// Field 2 is the next rope in the cell's chain.
		s_rpRopes[newRope + 2] = s_rpGrid[cell + 3];

		s_rpGrid[cell + 3] = (short) newRope;

		//number
		s_rpGrid[cell + 2]++;

		//change the node's rope backlink

		at = s_rpRopes[newRope + 11];

		boolean up = false;

		if ((s_rpNodes[at + 10] & 1) != 0) {
			up = true;
		}

		int rSuc = -1;
		int rPrv;
		while (node_ != at) {
			s_rpNodes[node_ + 0] = newRope;
			// The next link is read before rpRemoveNode can change it.
			rPrv = s_rpNodes[node_ + 2];
			if (up) {
				//they get swapped, so pass the last
				rpRemoveNode(node_);
				rpInsertNode(node_, newRope, rSuc);
				rSuc = node_;
			}
			node_ = rPrv;
		}

		//the last node needs also a link in the cutted rope
		s_rpNodes[node_ + 0] = newRope;

		// The state depends on the type before both ropes become type 9 below, so this must run
		// first.
		if (s_rpRopes[newRope + 3] == 9) {
			s_rpRopes[newRope + 8] = 1;
		} else {
			s_rpRopes[newRope + 8] = 2;
		}

		//both parts become type 9
		s_rpRopes[rope_ + 3] = 9;
		s_rpRopes[newRope + 3] = 9;
		s_rpRopes[rope_ + 12] =
		s_rpRopes[rope_ + 14] =
		s_rpRopes[newRope + 12] =
		s_rpRopes[newRope + 14] = 1400;

		s_rpRopes[rope_ + 6] = 0;
		s_rpRopes[newRope + 6] = 0;

		return newRope;
	}

	static void rpHandleRopeCollision(cEntity entity) {
		//bit n set: ropes of type n are ignored
		int flags = -513;

		// The default -513 is ~(1 << 9), so every bit except bit 9 is set.
		if (entity.m_iCurrentState == 5) {
			// -6255 is ~6254, which leaves only types 1, 2, 3, 5, 6, 11 and 12 tested.
			flags = -6255;
		} else if (entity.m_iCurrentState == 22 ||
				entity.m_iCurrentState == 17 ||
				entity.m_iCurrentState == 12 ||
				entity.m_iCurrentState == 13) {
			// -4109 is ~4108, which leaves types 2, 3 and 12.
			flags = -4109;
		} else if (entity.m_iCurrentState == 6) {
			// -13 is ~12, which leaves types 2 and 3.
			flags = -13;
		} else if (entity.m_iCurrentState == 0) {
			flags = -6255;
		} else if (entity.m_iCurrentState == 10 ||
				((entity.m_iCurrentState == 20 || entity.m_iCurrentState == 21) && (cEntity.s_hkHook == -1)) ||
				entity.m_iCurrentState == 7 ||
				entity.m_iCurrentState == 21 ||
				entity.m_iCurrentState == 9 ||
				entity.m_iCurrentState == 18 ||
				entity.m_iCurrentState == 16 ||
				entity.m_iCurrentState == 15 ||
				entity.m_iCurrentState == 32) {
			// With no bit set, only the four types that rpInterpolate always adds are ignored.
			flags = 0;
		} else {
			return;
		}

		rpHandleRopeCollisionExceptFor(entity, flags);
	}

	static boolean rpHandleRopeCollisionExceptFor(cEntity entity,
												  int flags) //bit n set: ropes of type n are ignored
	{
		//already on a rope
		if (entity.m_isOnRope) {
			return false;
		}

		if (entity.m_iNextState != 47 && entity.m_iCurrentState != 47) {

			//determine the ropes around
			rpGetCellsAroundRect(
					Math_FixedPointToInt(entity.m_prevX),
					Math_FixedPointToInt(entity.m_prevY),
					Math_FixedPointToInt(entity.m_x),
					Math_FixedPointToInt(entity.m_y));

			s_rpContext[0] = entity.m_prevX;
			s_rpContext[1] = entity.m_prevY;

			s_rpContext[2] = entity.m_x;
			s_rpContext[3] = entity.m_y;

			s_rpContext[4] = Math_IntToFixedPoint(entity.m_rX0); //px
			s_rpContext[5] = Math_IntToFixedPoint(entity.m_rY0); //py
			s_rpContext[6] = Math_IntToFixedPoint(entity.m_rX1 - entity.m_rX0); //width
			s_rpContext[7] = Math_IntToFixedPoint(entity.m_rY1 - entity.m_rY0); //height

			if (!entity.m_isOnRope && entity.testFlag(1))
			{
				entity.m_rpRope = -1;
			}

			// Hits on this rope are skipped in rpInterpolate.
			s_rpContext[8] = entity.m_rpRope;

			s_rpContext[9] = flags;

			int n = rpGetCollision();

			int rope;
			int type;

			if (n == -1) {
				return false;
			}

			// n is the node after the hit, and its field 0 names the rope.
			rope = s_rpNodes[n + 0];
			type = s_rpRopes[rope + 3];

			if (type == 11 || type == 12) {   //trap
				// A trap holding an entity stores -(index + 1) in field 8, e.g. -3 for entity 2.
				// Any value from 0 up means no entity.
				int eID = s_rpRopes[rope + 8];
				if (eID > -1) {
					return false;
				}

				cEntity other = cEntity.s_entities[-eID - 1];

				if (other.m_iCurrentState != 7) {
					return false;
				}

				other.trapCatch();
				other.switchState(8);
				cEntity.goToNextState(other);
				cEntity.enterNextState(other);
				return true;
			}
			else if (type == 2 || type == 3) //hurting rope
			{
				// If the entity is already hurt or invincible, the hit is consumed without damage.
				if (entity.m_iCurrentState == 2 || cEntity.s_playerInvincibleTimer > 0) {
					return true;
				}

				int cell = s_rpRopes[rope + 0];
				int head = s_rpRopes[rope + 10];
				int spx = Math_IntToFixedPoint(s_rpGrid[cell + 0]); //position of the grid
				int spy = Math_IntToFixedPoint(s_rpGrid[cell + 1]); //position of the grid

				int bounceSpeed = cEntity.ENTITY_HURT_START_SPEED;
				if (!entity.testFlag(1)) {
					// Without flag 1, the entity is pushed off at speed 1.
					bounceSpeed = 1;
				}


				if (entity.m_x - spx < s_rpNodes[head + 4]) { //left side
					entity.m_vx = -bounceSpeed;
					entity.m_direction = 1;
				} else { //right side
					entity.m_vx = -bounceSpeed;
					entity.m_direction = 0;
				}

				entity.switchState(2);
				entity.addDamage(1);
				entity.m_rpRope = -1;
				entity.rpUpdatePositionFromRope();

				return true;
			}

			if (type == 1 || type == 5 || type == 6)
			{
				int fy = s_rpContext[3];
				int ry = s_rpContext[5] + (s_rpContext[7] / 2);

				// Without flag 1, an entity moving up passes through from below.
				if (!entity.testFlag(1) && (entity.m_vy < 0)) {
					return false;
				}

				int cell = s_rpRopes[rope + 0];
				int lNode = s_rpRopes[rope + 10];
				int at = s_rpRopes[rope + 11];

				// A hit point below the entity's bottom edge, in world pixels, is ignored.
				if (!entity.testFlag(1) && Math_FixedPointToInt(fy + Math_IntToFixedPoint(s_rpGrid[cell + 1])) > entity.m_rY1) {
					return false;
				}

				//outside of the rope's first or last node
				if (entity.m_direction == 1 &&
						entity.m_x < s_rpNodes[lNode + 4] + Math_IntToFixedPoint(s_rpGrid[cell + 0])) {
					return false;
				}
				if (entity.m_direction == 0 &&
						entity.m_x > s_rpNodes[at + 4] + Math_IntToFixedPoint(s_rpGrid[cell + 0])) {
					return false;
				}

				entity.m_rpNode = rpCreateNode(rope, n, s_rpContext[2], s_rpContext[3], 2);
				entity.m_isOnRope = true;

				// A fall of more than 150 pixels onto a type 1 rope goes to state 19 instead.
				if (type == 1 && Math_FixedPointToInt(cEntity.s_playerFallHeight) - 150 > 0) {
					entity.switchState(19);
				} else
				{
					if (!entity.testFlag(1)) {
						entity.switchState(11);
					} else if ((type == 5 || type == 6) &&
							entity.m_iCurrentState != 11 &&
							entity.m_iCurrentState != 5 &&
							entity.m_iCurrentState != 6) {
						entity.switchState(11);
					}
				}
				entity.m_rpRope = -1;
				entity.rpUpdatePositionFromRope();

				cEntity.s_playerkeyPressed = WasAnyKeyPressed();

				entity.player_goToNextState();
				cEntity.enterNextState(entity);
				// Returns false when the player jumps straight off again.
				return !entity.playerTestJump();
			}

			entity.m_rpNode = rpCreateNode(rope, n, s_rpContext[2], s_rpContext[3], 2);

			entity.switchState(19);
			entity.player_goToNextState();
			cEntity.enterNextState(entity);

			entity.m_rpRope = -1;
			entity.rpUpdatePositionFromRope();

			return true;
		}

		return false;
	}

	static void rpResetRopeSimulation(int rope_) {
		int first = s_rpRopes[rope_ + 10];

		int node = s_rpRopes[rope_ + 11];
		// Walks back from the last node along previous links; the first node is not changed.
		while (node != first) {
			s_rpNodes[node + 6] = s_rpNodes[node + 4];
			s_rpNodes[node + 7] = s_rpNodes[node + 5];
			node = s_rpNodes[node + 1];
		}
	}

	static boolean rpTestDisablePress5Rope(int rope_, int variance_) {
		int lNode = s_rpRopes[rope_ + 10];
		int cNode = s_rpRopes[rope_ + 11];
		int wholeRope = 0;

		// Each segment is shortened by variance_ and clamped at 0; the first node is left out.
		while (cNode != lNode) {
			s_rpNodes[cNode + 3] -= variance_;
			int length = s_rpNodes[cNode + 3];
			if (length < 0) {
				s_rpNodes[cNode + 3] = 0;
			} else {
				wholeRope += length;
			}
			cNode = s_rpNodes[cNode + 1];
		}

		// Returns true once the remaining length is under 40 pixels.
		if (Math_FixedPointToInt(wholeRope) < 40) {
			return true;
		} else {
			return false;
		}
	}

	static boolean rpReduceRope(int rope_, int variance_) {
		int lNode = s_rpRopes[rope_ + 10];
		int cNode = s_rpRopes[rope_ + 11];
		int wholeRope = 0;

		while (cNode != lNode) {
			s_rpNodes[cNode + 3] -= variance_;

			int length = s_rpNodes[cNode + 3];
			if (length < 0) {
				s_rpNodes[cNode + 3] = 0;
			} else {
				wholeRope += length;
			}

			cNode = s_rpNodes[cNode + 1];
		}

		// Returns true only when every segment has length 0.
		if (wholeRope == 0) {
			return true;
		}
		return false;
	}

}
