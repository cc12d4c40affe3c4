public class cGame extends GLLib {
	static int s_comRectX0;
	static int s_comRectY0;
	static int s_comRectX1;
	static int s_comRectY1;
	static int s_comPointX;
	static int s_comPointY;
	

	static boolean comRectInsideRect(int x0_, int y0_, int w0_, int h0_, int x1_, int y1_, int w1_, int h1_) {
		if (x0_ < x1_) return false;
		if (x0_ + w0_ > x1_ + w1_) return false;
		if (y0_ < y1_) return false;
		if (y0_ + h0_ > y1_ + h1_) return false;
		return true;
	}
	
	/**
	 * This stores the overlap of two corner-defined rectangles in s_comRect*. It returns false
	 * when they are disjoint on either axis.
	 */
	static boolean comGetUnionBetweenRects(int x00_, int y00_, int x01_, int y01_, int x10_, int y10_, int x11_, int y11_) {
		if (x00_ < x10_) {
			if (x01_ < x10_) return false;
			s_comRectX0 = x10_;
			s_comRectX1 = Math_Min(x01_,x11_);
		} else {
			if (x11_ < x00_) return false;
			s_comRectX0 = x00_;
			s_comRectX1 = Math_Min(x11_, x01_);
		}
		if (y00_ < y10_) {
			if (y01_ < y10_) return false;
			s_comRectY0 = y10_;
			s_comRectY1 = Math_Min(y01_,y11_);
		} else {
			if (y11_ < y00_) return false;
			s_comRectY0 = y00_;
			s_comRectY1 = Math_Min(y11_, y01_);
		}
		return true;
	}

	static void comMemSetShort(short[] buffer_, int offset_, int value_, int size_) {
		size_ += offset_;
		while (offset_ < size_) {
			// Only the low byte of value_ is kept, sign-extended, so 200 stores -56.
			buffer_[offset_++] = (short)(byte)value_;
		}
	}

	public static boolean comIsOnScreen(int x_, int y_) {
		x_ -= GLLibPlayer.Tileset_GetCameraX(3);
		y_ -= GLLibPlayer.Tileset_GetCameraY(3);

		// The visible area is fixed at 240 by 304 here, relative to layer 3's camera.
		if (x_ >= 0 && x_ < 240) {
			if (y_ >= 0 && y_ < 304) {
				return true;
			}
		}
		return false;
	}

	public static boolean comIsOnScreen(int x0_, int y0_, int x1_, int y1_) {
		return comRectIntersectRect(GLLibPlayer.Tileset_GetCameraX(3), GLLibPlayer.Tileset_GetCameraY(3), GetScreenWidth(), GetScreenHeight(), x0_, y0_, x1_-x0_, y1_-y0_);
	}


	public static boolean comIsFullyOnScreen(int x0_, int y0_, int x1_, int y1_)
	{
		return comRectInsideRect(x0_, y0_, x1_-x0_, y1_-y0_, GLLibPlayer.Tileset_GetCameraX(3), GLLibPlayer.Tileset_GetCameraY(3), GetScreenWidth(), GetScreenHeight());
	}

	static void comGetLinePoint(int x_, int y_, int i_) {
		// i_ is a fixed-point fraction, so one fixed-point unit returns the input unchanged.
		s_comPointX = ( x_ * i_ / Math_IntToFixedPoint(1));
		s_comPointY = ( y_ * i_ / Math_IntToFixedPoint(1));
	}

	static int s_debugNumberOfRopes;
	static int s_debugNumberOfNodes;
	static int s_ctFrame;
	public static ASprite[] s_test2_sprites;
	static cEntity s_game_player;



	static int[] comGetMarkers(GLLibPlayer player_, int x_, int y_) {
		ASprite sprite = player_.GetSprite();
		if (player_.GetAnim() == -1 || player_.GetFrame() == -1)
			return null;
		int frame = sprite.GetAnimFrame(player_.GetAnim(), player_.GetFrame());
		if (frame == -1)
			return null;
		int markers[] = sprite.GetFrameMarkers(frame);
		if (markers == null)
			return null;
		int oX = sprite.GetAFramesOX(player_.GetAnim(), player_.GetFrame());
		int oY = sprite.GetAFramesOY(player_.GetAnim(), player_.GetFrame());
		int sFlags = sprite.GetAFrameFlags(player_.GetAnim(), player_.GetFrame()); // fliped sprite?
		int pFlags = player_.GetTransform(); // fliped player?

		// XOR is used so a flipped frame on a flipped player cancels out. Markers are x,y pairs
		// and are negated in place.
		if (((sFlags & 1) != 0) ^ ((pFlags & 2) != 0)) {
			for (int i = 0; i < markers.length; i += 2) {
				markers[i] = -markers[i];
			}
			oX = -oX;
		}

		if ((sFlags & 2) != 0) {
			for (int i = 1; i < markers.length; i += 2) {
				markers[i] = -markers[i];
			}
			oY = -oY;
		}

		// translate
		for (int i = 0; i < markers.length; i += 2) {
			markers[i + 0] = x_ + oX + markers[i + 0];
			markers[i + 1] = y_ + oY + markers[i + 1];
		}
		return markers;
	}
	
	
	static void comGetRect(GLLibPlayer player_, int x_, int y_, int idx_, int[] rect) {
		ASprite sprite = player_.GetSprite();
		if (player_.GetAnim() == -1 || player_.GetFrame() == -1)
			return;

		sprite.GetAnimFrame(player_.GetAnim(), player_.GetFrame());
		int flags = sprite.GetAFrameFlags(player_.GetAnim(), player_.GetFrame());
		if (player_.GetTransform() == 2) {
			flags |= 1;
		}
		sprite.GetAFrameRect(player_.GetAnim(), player_.GetFrame(), idx_, rect, flags);

		rect[0] += x_;
		rect[1] += y_;
		// This converts width and height into far corners. {3,4,10,6} at (100,50) becomes
		// {103,54,113,60}.
		rect[2] += rect[0];
		rect[3] += rect[1];
	}
	
	static int comBlendColors(int c0_, int c1_, int f_) {
		int r0 = (c0_ >> 16) & 0xFF;
		int g0 = (c0_ >> 8) & 0xFF;
		int b0 = c0_ & 0xFF;
		int r1 = (c1_ >> 16) & 0xFF;
		int g1 = (c1_ >> 8) & 0xFF;
		int b1 = c1_ & 0xFF;
		r1 -= r0;
		g1 -= g0;
		b1 -= b0;
		// f_ is a percentage. Blending 0x000000 into 0x0000FF at 50 gives blue 127.
		r1 = (r0 + (r1 * f_ / 100)) & 0xFF;
		g1 = (g0 + (g1 * f_ / 100)) & 0xFF;
		b1 = (b0 + (b1 * f_ / 100)) & 0xFF;
		return (r1 << 16) | (g1 << 8) | b1;
	}


	
	final static int LIANA_COLORS[] = {
		11507042, 7492930, 8943955, 11507042, 7492930, 8943955, 14160432, 7864359, 16739645, 14160432, 7864359, 16739645, 10906691, 9130796, 16711935, 11507042, 7492930, 8943955, 12211894, 6961785, 9456522, 11507042, 7492930, 8943955, 11507042, 7492930, 8943955, 11507042, 7492930, 8943955, 11507042, 7492930, 8943955, 14160432, 7864359, 16739645, 15752704, 8854273, 16756757, 11507042, 7492930, 8943955, 12211894, 6961785, 9456522, 14257392, 11745776, 11731178, 8511795, 7995148, 7196701, 12145194, 13779466, 11223576
	};
	final static int LIANA_SPRITE[] = {7,7,8,8,-1,-1,-1,-1,-1,7,7,-1,-1,7};
	static int s_lianaNodeCounter;
	
	static final int RP_STEP_DELAY = Math_IntToFixedPoint(25)/ 200 ;
	static int s_rpNextFreeRope;
	static int s_rpNextFreeNode;
	static int s_rpPlayerJumpX;
	static short[] s_rpRopes;
	static int[] s_rpNodes;
	static int s_rpAccumulator;
	
	static short s_rpGrid[];
	static int s_rpGridW;
	static int s_rpGridH;
	static int s_rpNumberOfRopes;
	
	// Each rope takes 15 shorts; slot 2 links the free ropes together.
	static void rpInitRopeStack() {
		debugRP();	
		// 3840 / 15 gives 256 rope slots. A rope index is the offset of its first short.
		s_rpRopes = new short[3840];

		int lastRope = s_rpRopes.length - 15;
		for (int i=0; i<lastRope; i+=15) {
			s_rpRopes[i + 2] = (short)(i+15);
		}
		// -1 ends the free list. rpCreateRope asserts on it before popping.
		s_rpRopes[lastRope + 2] = -1;	
		s_rpNextFreeRope = 0;
		
		s_debugNumberOfRopes = 0;
		s_debugNumberOfNodes = 0;
	}
	
	static final int ROPE_SKINS[] = {
	0,0,2,1
	};

	

	static int rpPutRopeIntoGrid(int rope_, int x_, int y_) {
		int cell = spGetCell(s_rpGrid, x_, y_);
		spInsertData(s_rpGrid, s_rpRopes, rope_, cell);
		return cell;
	}

	static int[] s_rpContext = new int[10];
	public static final byte[] LEVEL_ROPE_LAYER = {-1, 1, 2, -1, 3, 4, -1, 5};
	static int s_dbgX;
	static int s_dbgY;
	
	static int rpCreateRope(int type_, int x_, int y_, int numberOfNodes_, int restLength_) {
		return rpCreateRope(type_, x_, y_, numberOfNodes_, restLength_, 0, 0, 0, 2, 0);
	}
	
	static int rpCreateRope(int type_, int x_, int y_, int numberOfNodes_, int restLength_, int rate_, int extra_, int flag_,
			int markNode_, int markData_) {
		Assert(s_rpNextFreeRope != -1, "Out of memory!");

		int rope = s_rpNextFreeRope;
		s_rpNextFreeRope = s_rpRopes[rope + 2];

		s_rpRopes[rope + 3] = (short) type_;
		s_rpRopes[rope + 5] = 0;
		s_rpRopes[rope + 6] = (short) rate_;
		s_rpRopes[rope + 7] = (short) extra_;
		s_rpRopes[rope + 8] = (short) flag_;

		s_rpRopes[rope + 12] = (short) markData_;
		s_rpRopes[rope + 13] = -1;
		s_rpRopes[rope + 14] = 0;

		int headSlot = rope + 10;
		int tailSlot = rope + 11;
		s_rpRopes[headSlot] = -1;
		s_rpRopes[tailSlot] = -1;
		
		int startX = x_;
		int startY = y_;
		
		int cell;
		
		if (type_ == 1 || type_ == 5) {
			// Types 1 and 5 choose their grid cell from the horizontal midpoint of the chain. Node
			// positions are then stored relative to that cell's origin in fixed point.
			cell = rpPutRopeIntoGrid(rope, startX + ((restLength_ * (numberOfNodes_ - 1)) / 2), startY);
		} else {
			cell = rpPutRopeIntoGrid(rope, startX, startY);
		}		
	
		
		// offseting coordinates
		int offX = startX - s_rpGrid[cell+0];
		int offY = startY - s_rpGrid[cell+1];
		
		//get length (natural state)
		s_rpRopes[rope + 4] = (short) (restLength_ * (numberOfNodes_ - 1));
		
		int stepX;
		int stepY;
		int step = Math_IntToFixedPoint(restLength_);
		switch (type_) {
			case 0:
				if (flag_ == 8) {
					// The flag 8 timer starts at (rate + extra) * 80.
					s_rpRopes[rope + 14] = (short) (s_rpRopes[rope + 6] * 40 * 2 + s_rpRopes[rope + 7] * 40 * 2);
					s_rpRopes[rope + 13] = -2;
				}

			// Type 0 falls through to here on purpose, so it also builds a vertical chain.
			case 4:
			case 7:
			case 8:
			case 10:
				stepX = 0;
				stepY = step;
				break;
			case 3:
				stepX = -step;
				stepY = 0;
				break;
			case 6:
				// Type 6 falls into default with its spacing stretched by 1/8, so restLength 8
				// spaces nodes 9 apart. The tail x is then reset to the unstretched total length.
				step += step / 8;
			default:
				stepX = step;
				stepY = 0;
				break;
			case 13:
				stepX = 0;
				stepY = step;
				break;
		}
		
		// create nodes
		int curX = offX << GLLibConfig.math_fixedPointBase;
		int curY = offY << GLLibConfig.math_fixedPointBase;
		
		s_rpRopes[rope + 9] = -1;
		
		for (int n = 0; n < numberOfNodes_; n++) {
			int node = rpCreateNode(rope, -1, curX, curY);
			if (n == markNode_) {
				s_rpRopes[rope + 9] = (short)node;
				if (type_ == 7) {
					// For type 7, slot 9 holds markData_ instead of a node. rpUpdateRope uses it
					// as a ROPE_SKINS index.
					s_rpRopes[rope + 9] = (short)markData_;
				}
				// Clearing markNode_ ensures only the first matching node is recorded.
				markNode_ = -1;
			}
			curX += stepX;
			curY += stepY;
		}		
		// The head is always pinned by bit 1 of node slot 10. This reads the head slot, so
		// numberOfNodes_ must be at least 1.
		s_rpNodes[s_rpRopes[headSlot] + 10] = 1; // 1st node always fixed
		
		if (type_ == 1 || type_ == 5 || type_ == 6 || type_ == 10 || type_ == 13) {
			int tail = s_rpRopes[tailSlot];
			if (type_ == 6) {
				s_rpNodes[tail + 4] = s_rpNodes[s_rpRopes[headSlot] + 4] + Math_IntToFixedPoint(s_rpRopes[rope + 4]);
			}
			s_rpNodes[tail + 10] = 1;
		}
		s_debugNumberOfRopes++;

		return rope;
	}
	
	static int rpCreateRope(byte[] config_, int offset_) {
		return rpCreateRope(config_[offset_ + 4], 
							Mem_GetShort(config_, offset_ + 0), 
							Mem_GetShort(config_, offset_ + 2), 
							config_[offset_ + 5] & 0xFF, 
							config_[offset_ + 6] & 0xFF,
							Mem_GetShort(config_, offset_ + 7),
							config_[offset_ + 9] & 0xFF, 
							(config_[offset_ + 10] & 0xFF)+5 ,
							config_[offset_ + 11],
							Mem_GetShort(config_, offset_ + 12)		
						);
	}
	
	static void rpRemoveFromGrid(int rope_) {
		spRemoveData(s_rpGrid, s_rpRopes, rope_);
	}
	
	static void rpDeleteRope(int rope_) {
		// delete all nodes
		for (int node = s_rpRopes[rope_ + 10]; node != -1;
			node = s_rpRopes[rope_ + 10]) {
			rpDeleteNode(node);
		}
		rpRemoveFromGrid(rope_);


		s_rpRopes[rope_ + 2] = (short) s_rpNextFreeRope;
		s_rpNextFreeRope = rope_;
		s_debugNumberOfRopes--;
	}	

	
	static void rpSolveConstraints(int rope_, int node0_, int node1_) {
		boolean isNode0Fixed = false;
		boolean isNode1Fixed = false;
		if ((s_rpNodes[node0_ + 10] & 1) != 0) {
			isNode0Fixed = true;
		}
		if ((s_rpNodes[node1_ + 10] & 1) != 0) {
			isNode1Fixed = true;
		}
		if (isNode0Fixed && isNode1Fixed)
			return;
		
		int x0 = s_rpNodes[node0_ + 4];
		int y0 = s_rpNodes[node0_ + 5];
		int x1 = s_rpNodes[node1_ + 4];
		int y1 = s_rpNodes[node1_ + 5];
		int restLength = s_rpNodes[node1_ + 3];
		int x = x1 - x0;
		int y = y1 - y0;
		int length = comFastNorm(x, y);
		if (length == 0)
			return;
		// d is the overshoot as a fixed-point fraction of the current length. For length 12 and
		// rest 10 it is 2/12, so the pair closes 1/6 of its offset, split in half when both nodes
		// are free.
		int d = Math_IntToFixedPoint(length - restLength) / length;

		x *= d;
		y *= d;

		x >>= GLLibConfig.math_fixedPointBase;
		y >>= GLLibConfig.math_fixedPointBase;

		// distribute offset between nodes
		if (!isNode0Fixed && !isNode1Fixed) {
			x >>= 1;
			y >>= 1;
		}
		if (!isNode0Fixed) {
			x0 += x;
			y0 += y;
			s_rpNodes[node0_ + 4] = x0;
			s_rpNodes[node0_ + 5] = y0;
		}
		if (!isNode1Fixed) {
			x1 -= x;
			y1 -= y;
			s_rpNodes[node1_ + 4] = x1;
			s_rpNodes[node1_ + 5] = y1;
		}
	}
	
	static void rpSwingRope(int rope_, int force_) {
		int tail = s_rpRopes[rope_ + 11];
		int head = s_rpRopes[rope_ + 10];
		if (s_rpNodes[head + 4] <= s_rpNodes[tail + 4]
			&& s_rpNodes[tail + 4] <= s_rpNodes[tail + 6]) {
			s_rpNodes[tail + 8] -= force_;
		} else if (s_rpNodes[head + 4] > s_rpNodes[tail + 4]
			&& s_rpNodes[tail + 4] > s_rpNodes[tail + 6]) {
			s_rpNodes[tail + 8] += force_;
		}
	}
	
	static void rpUpdateRope(int rope_, int dt_) {
		int head = s_rpRopes[rope_ + 10];
		int tail = s_rpRopes[rope_ + 11];
		// update points
		for (int node = head; node != -1; node = s_rpNodes[node + 2]) {
			rpUpdateNode(node, dt_);
		}
		
		// solve constraints
		final int n = 8;
		// Eight relaxation passes are made. Fewer passes leave the chain looser.
		for (int j = 0; j < n; j++) {
			int node0 = head;
			while (node0 != tail) {
				int node1 = s_rpNodes[node0 + 2];
				rpSolveConstraints(rope_, node0, node1);
				node0 = node1;
			}
		}
		int type = s_rpRopes[rope_ + 3];
		
		if (type == 9) {
			s_rpRopes[rope_ + 14] -= s_game_frameDT;
			if (s_rpRopes[rope_ + 14] <= 0) {
				s_rpRopes[rope_ + 6] ^= 1;
				if (s_rpRopes[rope_ + 6] == 0) {
					int n2 = s_rpRopes[rope_ + 12] / 4;
					s_rpRopes[rope_ + 12] -= n2;
					// Slot 12 loses a quarter each time slot 6 toggles back to 0, for example 100,
					// 75, 57, 43. The rope is deleted once the quarter rounds to 0, which happens
					// when slot 12 is below 4.
					if (n2 == 0 || s_rpRopes[rope_ + 12] <= 0) {
						//Remove the rope.
						rpDeleteRope(rope_);
						// Return at once because the rope slot is now back on the free list.
						return;
						
					}
				}
				//Increase the animation counter.
				s_rpRopes[rope_ + 14] += s_rpRopes[rope_ + 12];
			}					
			int cell = s_rpRopes[rope_ + 0];
			// The cell is refreshed with the head's world position, which is its node offset plus
			// the fixed-point cell origin.
			rpUpdateRopeCell(rope_, s_rpNodes[head + 4] + Math_IntToFixedPoint(s_rpGrid[cell+0]), s_rpNodes[head + 5] + Math_IntToFixedPoint(s_rpGrid[cell+1]));
		} else if (type == 7) {
			int px = Math_FixedPointToInt(s_rpNodes[tail + 4]);
			int py = Math_FixedPointToInt(s_rpNodes[tail + 5]);
			int pw = 0;
			int ph = 0;

			px += s_rpGrid[s_rpRopes[rope_ + 0] + 0];
			py += s_rpGrid[s_rpRopes[rope_ + 0] + 1];

			final int sprIdx = 18;
			final int frame = ROPE_SKINS[s_rpRopes[rope_ + 9]*2+1];
			
			// If the sprite is not loaded, the trigger box stays 0 by 0 at the tail point.
			// Otherwise it is centered on the tail.
			if( sprIdx >=0 && s_test2_sprites != null && s_test2_sprites[sprIdx] != null ){
				pw = s_test2_sprites[sprIdx].GetFrameWidth(frame);
				ph = s_test2_sprites[sprIdx].GetFrameHeight(frame);
				px -= pw / 2;
				py -= ph / 2;
			}

			updateTriggersFromOtherObjs(4, px, py, pw, ph);		

			rpGetCells();
			
		}
		
		if (type == 0) {
			// Idle swinging only applies while the player is not attached to this rope.
			if (s_game_player.m_rpNode == -1 || s_rpNodes[s_game_player.m_rpNode + 0] != rope_) {
				rpSwingRope(rope_, Math_IntToFixedPoint(1) / 4);
			} 
			int flag = s_rpRopes[rope_ + 8];
			if (s_rpRopes[rope_ + 14] > 0) {
				s_rpRopes[rope_ + 14] -= s_game_frameDT;
			}
			if (flag == 8) {
				int frequency = s_rpRopes[rope_ + 6];
				frequency *= 40;
				frequency *= 2;

				//Time for animation color change
				int frequencycolorStart = frequency * 65 / 100;

				int time = frequency - s_rpRopes[rope_ + 14];
				if (time >= frequencycolorStart) {
					frequency -= frequencycolorStart;
					time -= frequencycolorStart;
					s_rpRopes[rope_ + 13] = (short)((time * 100) / frequency);
				}
				
				// The cycle goes from flag 8 (waiting) to 3 (shrinking, timer refilled with slot
				// 12 * 80), then 4 (growing, timer refilled with slot 6 * 80), then back to 8.
				if (s_rpRopes[rope_ + 14] < 1) {
					s_rpRopes[rope_ + 8] = 3;
					s_rpRopes[rope_ + 13] = 100;
					s_rpRopes[rope_ + 14] += s_rpRopes[rope_ + 12] * 40 * 2; 
				}
			} else if (flag == 3) {

				if (rpReduceRope(rope_, 32 * s_game_frameDT) && 
					s_rpRopes[rope_ + 14] < 1){
					s_rpRopes[rope_ + 8] = 4;
					s_rpRopes[rope_ + 13] = -2;
					//Extend animation time.
					s_rpRopes[rope_ + 14] += s_rpRopes[rope_ + 6] * 40 * 2; 
				}
			} else if (flag == 4) {
				if (rpExtandRope(rope_, 32*s_game_frameDT)) {
					s_rpRopes[rope_ + 8] = 8;
				}
			}
		} else if (type == 6) {
			if (s_game_player.m_rpNode != -1 && rope_ == s_rpNodes[s_game_player.m_rpNode + 0]) {
				s_rpRopes[rope_ + 13] = -1;
			} else {
				// This is a triangle wave over 32 frames. Frame 24 gives 150, which is reflected
				// to 50.
				int ratio = s_ctFrame%32*(100*2) / 32;
				if (ratio > 100) {
					s_rpRopes[rope_ + 13] = (short)(200 - ratio);
				} else {
					s_rpRopes[rope_ + 13] = (short)(ratio);
				}
			}
		}
	}

	
	
	static void rpRenderLineCore(int type_, int x0_, int y0_, int x1_, int y1_) {
		rpRenderLineCore(type_, x0_, y0_, x1_, y1_, -1);
	}
	
	static byte[] s_lvl;

}
