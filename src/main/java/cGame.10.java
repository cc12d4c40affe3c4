public class cGame extends GLLib
{

	//-----------------------------------
	// Rope nodes
    
    static final int RP_NODE_OFS_ROPE =	0; 	// rpRopes id (short)
    static final int RP_NODE_OFS_PREV =	1; 	// rpNodes id (short), -1 means end of rope
    static final int RP_NODE_OFS_NEXT =	2; 	// rpNodes id (short), -1 means end of rope
    static final int RP_NODE_OFS_RLEN =	3; 	// rest length for a rope distributed to its node (if a rope is reduced in length, this will allow to distribute the free length to all node) (fixedpoint)
    static final int RP_NODE_OFS_CX =	4; 	// x position of the node (fixedpoint)
    static final int RP_NODE_OFS_CY =	5; 	// y position of the node (fixedpoint)
    static final int RP_NODE_OFS_PX	=   6; 	// previous x position of the node (fixedpoint)
    static final int RP_NODE_OFS_PY	=   7; 	// previous y position of the node (fixedpoint)
    static final int RP_NODE_OFS_FX	=   8; 	// x forces applied to the node (fixedpoint)
    static final int RP_NODE_OFS_FY	=   9; 	// y forces applied to the node (fixedpoint)
    static final int RP_NODE_OFS_FLAGS	= 10; 	// flags(short)
    static final int RP_NODE_FLAG_NOPHYS	=	(1<<0);
    static final int RP_NODE_FLAG_HIDE	=	    (1<<1);
    
    /**
     * Node ids are offsets into s_rpNodes, always multiples of 11, not slot numbers. The second
     * slot has id 11.
     */
    static final int RP_NODE_STRIDE	=	11;
    
    
    //-----------------------------------
	// Ropes
    
	static final int RP_ROPE_OFS_CELL	=   0;   // index into s_rpGrid (short)
	static final int RP_ROPE_OFS_TYPE	=   3;	// rope type
	static final int RP_ROPE_OFS_NODES	=   5;	// number of nodes (short)
	static final int RP_ROPE_OFS_SIZE	=   6;	// (short)
	static final int RP_ROPE_OFS_ID	=       7;	// negative value: first frame of the node sprites
	static final int RP_ROPE_OFS_CLI	=   8;	// client's linked game object (<= -1: entity index -id-1)
	static final int RP_ROPE_OFS_MODE	=   9;	// skin index for hook ropes (short)
	static final int RP_ROPE_OFS_HEAD	=   10;	// head node of the rope. (short id)
	static final int RP_ROPE_OFS_TAIL	=   11;	// tail node of the rope. (short id)
	static final int RP_ROPE_OFS_PART_REDUCE	=   13;	// refill colour blend ratio (short)
	static final int RP_ROPE_OFS_PART_RESIZE_TIME	=   14;	// time to adjust its length (short)
    
    
    
    //-----------------------------------
    // Rope types

    static final int RP_ROPE_TYPE_LIANA_LIT	=1;
    static final int RP_ROPE_TYPE_BRIDGE	=5;
    static final int RP_ROPE_TYPE_LIANA_PFX	=6;
    static final int RP_ROPE_TYPE_LIANA_HOOK=7;
    static final int RP_ROPE_TYPE_LIANATON	=8;
    static final int RP_ROPE_TYPE_LIANA_PERM=9;
    static final int RP_ROPE_TYPE_WALL	=    11;
    static final int RP_ROPE_TYPE_SHIELD	=12;
    
	static final int RP_ROPE_RESIZE_DURATION	=80;

    static final int RP_NODE_NULL			= -1;
	
	// Lianas sprites
	static final int[] LIANA_SPRITE = {	7, 7, 8, 8, -1, -1, -1, -1, -1, 7, 7, -1, -1, 7 };

	// Rope skins: pairs of (line type, end node frame)
	static final int[] ROPE_SKINS = { 0, 0, 2, 1 };

	static int s_currentLevel=0;
	
	// Physics data
	static final short C_GRAVITY_ROPE				=2048; // gravity applied to rope nodes (fixedpoint)

	static int s_rpNextFreeNode; // head of the free node list, -1 when empty
	static int s_rpNodes[];

	static int s_debugNumberOfNodes;
	static int s_lianaNodeCounter;
	static short[] s_rpRopes;
	static short[] s_rpGrid;
	
	static cEntity s_game_player;

	public static ASprite[] s_test2_sprites;


	//
	static void rpRenderLineCore( int type_, int x0_, int y0_, int x1_, int y1_, int ratio_ )
	{
		//-------------------------------
		// line normal
		int degree = Math_FixedPointToInt(comAtan2(x1_ - x0_, y1_ - y0_));
		// Inside the two angle ranges the side lines are offset horizontally, otherwise
		// vertically, so the three lines form a band three pixels wide.
		int nx_0 = 0;
		int ny_0 = 0;
		if ((degree >= 32 && degree <= 96) || (degree >= 160 && degree <= 224))
			nx_0 = 1;
		else
			ny_0 = 1;

		//-------------------------------
		if(ratio_ != -1) {
			if(ratio_ == -2) { // fixed colours taken from the end of the table
				SetColor(LIANA_COLORS[LIANA_COLORS.length - 5]);
				DrawLine(x0_+nx_0, y0_+ny_0, x1_+nx_0, y1_+ny_0);
				SetColor(LIANA_COLORS[LIANA_COLORS.length - 6]);
				DrawLine(x0_, y0_, x1_, y1_);
				SetColor(LIANA_COLORS[LIANA_COLORS.length - 4]);
				DrawLine(x0_-nx_0, y0_-ny_0, x1_-nx_0, y1_-ny_0);
			}
			else { // blend between two colour sets
				// With index at the table length the blend reads the last six entries. PFX ropes
				// read the six entries before those.
				int index = LIANA_COLORS.length;
				if(type_ == RP_ROPE_TYPE_LIANA_PFX)
					index = LIANA_COLORS.length - 6;
	
				int color = comBlendColors(LIANA_COLORS[index - 5], LIANA_COLORS[index - 2], ratio_);
				SetColor(color);
				DrawLine(x0_+nx_0, y0_+ny_0, x1_+nx_0, y1_+ny_0);
				color = comBlendColors(LIANA_COLORS[index - 6], LIANA_COLORS[index - 3], ratio_);
				SetColor(color);
				DrawLine(x0_, y0_, x1_, y1_);
				color = comBlendColors(LIANA_COLORS[index - 4], LIANA_COLORS[index - 1], ratio_);
				SetColor(color);
				DrawLine(x0_-nx_0, y0_-ny_0, x1_-nx_0, y1_-ny_0);
				if(type_ == RP_ROPE_TYPE_LIANA_PFX) // we want even a 3-rd band, so we draw 2 extra lines
				{
					color = comBlendColors(LIANA_COLORS[index - 5], LIANA_COLORS[index - 2], ratio_);
					SetColor(color);
					DrawLine(x0_+ 2*nx_0, y0_ + 2*ny_0, x1_+ 2*nx_0, y1_+ 2*ny_0);
					color = comBlendColors(LIANA_COLORS[index - 4], LIANA_COLORS[index - 1], ratio_);
					SetColor(color);
					DrawLine(x0_- 2*nx_0, y0_ - 2*ny_0, x1_- 2*nx_0, y1_- 2*ny_0);
				}
			}
		}
		else {
			int c;
			c = LIANA_COLORS[3*type_+1];
			// A colour equal to 0xFF00FF skips that line only.
			if(c != 0xFF00FF){SetColor(c);DrawLine(x0_+nx_0, y0_+ny_0, x1_+nx_0, y1_+ny_0);}
			c = LIANA_COLORS[3*type_+0];
			if(c != 0xFF00FF){SetColor(c);DrawLine(x0_, y0_, x1_, y1_);}
			c = LIANA_COLORS[3*type_+2];
			if(c != 0xFF00FF){SetColor(c);DrawLine(x0_-nx_0, y0_-ny_0, x1_-nx_0, y1_-ny_0);}
			if(type_ == RP_ROPE_TYPE_LIANA_PFX) // we want even a 3-rd band, so we draw 2 extra lines
			{
				// The extra PFX lines at two pixels out reuse the side colours without the
				// 0xFF00FF check.
				SetColor(LIANA_COLORS[3*type_+1]);DrawLine(x0_+2*nx_0, y0_+2*ny_0, x1_+2*nx_0, y1_+2*ny_0);
				SetColor(LIANA_COLORS[3*type_+2]);DrawLine(x0_-2*nx_0, y0_-2*ny_0, x1_-2*nx_0, y1_-2*ny_0);
			}
		}
	}


	//
	static void rpRenderLine( int node0_, int node1_, int cameraX_, int cameraY_, int type_, int ratio_)
	{
		int x0 = Math_FixedPointToInt(s_rpNodes[node0_ + RP_NODE_OFS_CX]) - cameraX_;
		int y0 = Math_FixedPointToInt(s_rpNodes[node0_ + RP_NODE_OFS_CY]) - cameraY_;
		int x1 = Math_FixedPointToInt(s_rpNodes[node1_ + RP_NODE_OFS_CX]) - cameraX_;
		int y1 = Math_FixedPointToInt(s_rpNodes[node1_ + RP_NODE_OFS_CY]) - cameraY_;
		
		// A segment is drawn only if one of its ends is on screen, so a segment crossing the
		// screen with both ends outside is skipped.
		if ( IsPointOnScreen(x0, y0) || IsPointOnScreen(x1, y1) ) // Check nodes on screen
	    	rpRenderLineCore(type_, x0, y0, x1, y1, ratio_);
	}

	
	//
	static void rpRenderBridge( int node0_, int node1_, int u, int v, int frame_, int cameraX_, int cameraY_ )
	{
		ASprite sprite = s_test2_sprites[16];

		// first pass draws the links between planks, second pass draws the planks
		for(int loop_ = 0; loop_ < 2; loop_++)
		{
				int current_node = node0_; 
				int previous_node = s_rpNodes[current_node + RP_NODE_OFS_PREV];
		
				// The frame is kept in fixed point so fractional steps per node add up. It is
				// clamped to the sprite's frame range below.
				int frame = Math_IntToFixedPoint(frame_);
				int frame_previous = Math_FixedPointToInt(frame + v);
				
				// node1_ is exclusive. A value of -1 walks to the end of the rope.
				while (current_node != node1_)
				{
						// Hidden nodes do not update previous_node, so the next link starts from
						// the last visible node.
						if((s_rpNodes[current_node + RP_NODE_OFS_FLAGS] & RP_NODE_FLAG_HIDE) != 0)
						{
							current_node = s_rpNodes[current_node + RP_NODE_OFS_NEXT];
							continue;
						}
		
						int x1 = Math_FixedPointToInt(s_rpNodes[current_node + RP_NODE_OFS_CX]) - cameraX_;
						int y1 = Math_FixedPointToInt(s_rpNodes[current_node + RP_NODE_OFS_CY]) - cameraY_;
		
						// In the first pass each plank is linked to the previous one at their
						// frames' first markers. Drawing links first keeps them under the planks.
						if(loop_ == 0 && previous_node != -1) 
						{
								int x0 = Math_FixedPointToInt(s_rpNodes[previous_node + RP_NODE_OFS_CX]) - cameraX_;
								int y0 = Math_FixedPointToInt(s_rpNodes[previous_node + RP_NODE_OFS_CY]) - cameraY_;
								int[] frame_markers = sprite.GetFrameMarkers(frame_previous);
								x0 += frame_markers[0];
								y0 += frame_markers[1];
								frame_markers = sprite.GetFrameMarkers(Math_FixedPointToInt(frame));
								rpRenderLineCore(5, x0, y0, x1 + frame_markers[0], y1 + frame_markers[1]);
						}
		
						frame_previous = Math_FixedPointToInt(frame);
		
						if(loop_ == 1) 
								sprite.PaintFrame(g, frame_previous, x1, y1, 0);	 
		
						frame+=u;
		
						if(frame < 0)
										frame = 0;
						else if(Math_FixedPointToInt(frame) >= sprite.GetFrames())
									frame = Math_IntToFixedPoint(sprite.GetFrames()-1);
		
						previous_node = current_node;
						current_node = s_rpNodes[current_node + RP_NODE_OFS_NEXT];
				}
		}
		
		// After both passes, the node before node0_ is painted with frame frame_+v. Nothing is
		// painted when node0_ is the head.
		int previous_node = s_rpNodes[node0_ + RP_NODE_OFS_PREV];
		if(previous_node == -1)
				return;
		
		int frame_previous = Math_FixedPointToInt(Math_IntToFixedPoint(frame_)+v);
		int x0 = Math_FixedPointToInt(s_rpNodes[previous_node + RP_NODE_OFS_CX]) - cameraX_;
		int y0 = Math_FixedPointToInt(s_rpNodes[previous_node + RP_NODE_OFS_CY]) - cameraY_;
		sprite.PaintFrame(g, frame_previous, x0, y0, 0);	
		
	}


	
	
	/**
	 * Checks if a given point is on the screen based on predefined screen dimensions.
	 * @param x_: X-coordinate of the point.
	 * @param y_: Y-coordinate of the point.
	 * @returns: True if the point is within screen bounds, false otherwise.
	 */
	static boolean IsPointOnScreen(int x_, int y_)
	{
		// The screen size of 240x304 is fixed here and again in rpRenderRope.
		return x_ >=0 && y_ >= 0 && x_ < 240 && y_ < 304;
	}
	
	
	
	/**
	 * Renders a rope in the game based on its type and position relative to the camera.
	 * @param rope_: Unique identifier or index for the rope to be rendered.
	 * @param cameraX_: X-coordinate of the camera's position.
	 * @param cameraY_: Y-coordinate of the camera's position.
	 */
	static void rpRenderRope( int rope_, int cameraX_, int cameraY_ ) 
	{
		// Node positions are relative to the rope's grid cell. Subtracting the cell from the
		// camera makes them screen coordinates directly.
		int midx = s_rpGrid[s_rpRopes[rope_ + RP_ROPE_OFS_CELL]+0];
		int midy = s_rpGrid[s_rpRopes[rope_ + RP_ROPE_OFS_CELL]+1];

		cameraX_ -= midx;
		cameraY_ -= midy;


		int tail = s_rpRopes[rope_ + RP_ROPE_OFS_TAIL];
		int type = s_rpRopes[rope_ + RP_ROPE_OFS_TYPE];
		int head = s_rpRopes[rope_ + RP_ROPE_OFS_HEAD];
		
		// these rope types are not straight, so each node is tested instead of the head-tail line
		if(type == RP_ROPE_TYPE_LIANA_LIT || type == RP_ROPE_TYPE_BRIDGE || type == RP_ROPE_TYPE_LIANA_PFX)
		{
			boolean visible = false;
			int node = head;
			while(node != RP_NODE_NULL) 
			{
					if (IsPointOnScreen(Math_FixedPointToInt(s_rpNodes[node + RP_NODE_OFS_CX]) - cameraX_, Math_FixedPointToInt(s_rpNodes[node + RP_NODE_OFS_CY]) - cameraY_))
					{
							visible = true;
							break;
					}
					node = s_rpNodes[node + RP_NODE_OFS_NEXT];
			}
			if(!visible) 
					return;
		}
		else if(!comIsRectCollidingLine(0, 0, 240, 304, Math_FixedPointToInt(s_rpNodes[head + RP_NODE_OFS_CX]) - cameraX_, Math_FixedPointToInt(s_rpNodes[head + RP_NODE_OFS_CY]) - cameraY_, Math_FixedPointToInt(s_rpNodes[tail + RP_NODE_OFS_CX]) - cameraX_, Math_FixedPointToInt(s_rpNodes[tail + RP_NODE_OFS_CY]) - cameraY_)) 
			return;	// Check line is on screen

		//-------------------------------
		// Render!	
		int prev = head;
		int node = RP_NODE_NULL;
		int oldType = -1;
	
		// Hook ropes draw their line with the skin's line type. The real type is restored below to
		// pick the end node drawing.
		if(type == RP_ROPE_TYPE_LIANA_HOOK)
		{
			oldType = type;
			type = ROPE_SKINS[s_rpRopes[rope_ + RP_ROPE_OFS_MODE]*2 + 0];
		}
		else if(type == RP_ROPE_TYPE_LIANA_PERM && s_rpRopes[rope_ + RP_ROPE_OFS_SIZE] == 1)
			return;

		int refill_ratio = s_rpRopes[rope_ + RP_ROPE_OFS_PART_REDUCE];

		// A rope whose head is its tail draws no segment.
		while(prev != tail) 
		{
			node = s_rpNodes[prev + RP_NODE_OFS_NEXT];
			rpRenderLine(prev, node, cameraX_, cameraY_, type, refill_ratio);
			prev = node;
		}

		if(s_rpRopes[rope_ + RP_ROPE_OFS_ID] < 0) // negative value gives the first node sprite frame
			s_lianaNodeCounter = -s_rpRopes[rope_ + RP_ROPE_OFS_ID];
		else
			s_lianaNodeCounter = 0;

		prev = head;
		node = RP_NODE_NULL;	
			
		if(s_rpRopes[rope_ + RP_ROPE_OFS_CLI] == 8 || s_rpRopes[rope_ + RP_ROPE_OFS_CLI] == 3 || s_rpRopes[rope_ + RP_ROPE_OFS_CLI] == 4)
		{
			ASprite spr = s_test2_sprites[35];
			boolean isRopeReduced = rpReduceRope(rope_, 0);
			int anim = 2;
			int aframe = 0;

			if(s_rpRopes[rope_ + RP_ROPE_OFS_CLI] == 4)
			{
				// t is the elapsed resize time, the full duration minus the time left. It maps to
				// an animation frame out of 1000. For example, 10 frames and t=500 give frame 5.
				// The result is clamped to the last frame.
				int dt = RP_ROPE_RESIZE_DURATION * s_rpRopes[rope_ + RP_ROPE_OFS_SIZE];
				int t = dt - s_rpRopes[rope_ + RP_ROPE_OFS_PART_RESIZE_TIME];
				anim = 1;
				aframe = (spr.GetAFrames(anim)*t)/1000;

				if(aframe >= spr.GetAFrames(anim))
					aframe = spr.GetAFrames(anim)-1;
			}

			if(s_rpRopes[rope_ + RP_ROPE_OFS_CLI] == 3)
			{
				if(isRopeReduced)
				{
					anim = 0;
					// The animation advances every second game frame and wraps.
					aframe = GLLib.s_game_currentFrameNB / 2;
					aframe %= spr.GetAFrames(anim);
				}
				else
				{
					anim = 3;
					aframe = GLLib.s_game_currentFrameNB / 2;
					aframe %= spr.GetAFrames(anim);
				}
			}
			spr.PaintAFrame(g,anim, aframe, Math_FixedPointToInt(s_rpNodes[prev + RP_NODE_OFS_CX]) - cameraX_, Math_FixedPointToInt(s_rpNodes[prev + RP_NODE_OFS_CY])  - cameraY_, 0);
		}
		else {
			while(prev != -1) {
					// On levels 4 and 5 no node sprites are drawn, but the walk still runs.
					if(s_currentLevel != 4 && s_currentLevel != 5 )
					{
						rpRenderNode(prev, cameraX_, cameraY_, type);
					}
					prev = s_rpNodes[prev + RP_NODE_OFS_NEXT];
			}	
		}

		if( oldType != -1 )
			type = oldType;

		if((type == RP_ROPE_TYPE_LIANA_HOOK)||(type == RP_ROPE_TYPE_LIANATON) ||(type == RP_ROPE_TYPE_WALL) || (type == RP_ROPE_TYPE_SHIELD))
			rpRenderEndNode(tail, cameraX_, cameraY_, type);
			
		// Bridge
		if(type == RP_ROPE_TYPE_BRIDGE)
		{
				ASprite sprite;
				sprite = s_test2_sprites[16];
		
				// The plain bridge is drawn unless the player hangs on a node of this very rope.
				if(!s_game_player.m_isOnRope || rope_ != s_rpNodes[s_game_player.m_rpNode + RP_NODE_OFS_ROPE])
				{
						rpRenderBridge(head, -1, 0, 0, 0, cameraX_, cameraY_);
						return;
				}
		
				int n = 0;
								 
				prev = head;
				node = s_game_player.m_rpNode;
		
				// This counts the player node's position from the head. It relies on the rope
				// check above, since it only stops at that node.
				while(prev != node)
				{
						prev = s_rpNodes[prev+RP_NODE_OFS_NEXT];
						n++;
				}
		
				// Plank frames are spread from each end toward the player node so the bridge bends
				// there. For example, with 8 frames and the player at index 4, the head side steps
				// 2 frames per node.
				int node_idx = n;
				int other_node_idx = s_rpRopes[rope_ + RP_ROPE_OFS_NODES]-node_idx-1;
				
				int frame_n0 = node_idx/sprite.GetFrames();
				int frame_n1 = other_node_idx/sprite.GetFrames();
		
				if(frame_n0 == 0 && node_idx < other_node_idx)
				{
						n = (-Math_IntToFixedPoint(node_idx)/(other_node_idx)); 
				
						rpRenderBridge(head, node, Math_IntToFixedPoint(1), 0, 0, cameraX_, cameraY_);
						rpRenderBridge(node, -1, n, -Math_IntToFixedPoint(1), node_idx, cameraX_, cameraY_);
				}
				else if(frame_n1 == 0) 
				{
						n = Math_IntToFixedPoint(other_node_idx)/(node_idx);
						rpRenderBridge(node, -1, -Math_IntToFixedPoint(1), -n, other_node_idx, cameraX_, cameraY_);
						rpRenderBridge(head, node, n, 0, 0, cameraX_, cameraY_);
				}
				else
				{
						n = Math_IntToFixedPoint(sprite.GetFrames());
						n /= (node_idx);
						rpRenderBridge(head, node, n, 0, 0, cameraX_, cameraY_);
						n = -Math_IntToFixedPoint(sprite.GetFrames());
						n /= (other_node_idx);
						rpRenderBridge(node, -1, n, 0, sprite.GetFrames()-1, cameraX_, cameraY_);
				}
		}	
	}
	
	
	// Builds the free list of nodes
	static void rpInitNodeStack()
	{
		//-------------------------------
		// 512 nodes
		int lastNode;	
		s_rpNodes =	new int[RP_NODE_STRIDE * 512];
		
		// The free list threads every slot through its NEXT field, and the last slot ends it with
		// -1. With 512 slots the last id is 5621, which fits the short cast.
		lastNode = s_rpNodes.length - RP_NODE_STRIDE;
		for(int i = 0; i < lastNode; i += RP_NODE_STRIDE ) {
			s_rpNodes[i+RP_NODE_OFS_NEXT] = (short)(i + RP_NODE_STRIDE);
		}
		s_rpNodes[lastNode+RP_NODE_OFS_NEXT] = -1;
		s_rpNextFreeNode = 0;
	}
	
	// Returns the approximated length between a node and the previous. 
	static int rpComputeLength( int node_)
	{
		// The head has no previous node, so its length is 0.
		int prev = s_rpNodes[node_ + RP_NODE_OFS_PREV];
		if(prev == RP_NODE_NULL) 
			return 0;

		int x0 = s_rpNodes[prev + RP_NODE_OFS_CX];
		int y0 = s_rpNodes[prev + RP_NODE_OFS_CY];
		int x1 = s_rpNodes[node_ + RP_NODE_OFS_CX];
		int y1 = s_rpNodes[node_ + RP_NODE_OFS_CY];

		return comFastNorm(x0-x1,y0-y1);
	}

	
	// Remove a node from the rope but doesn't delete it
	static void rpRemoveNode( int node_)
	{
		int rope = s_rpNodes[node_ + RP_NODE_OFS_ROPE];
		int prev = s_rpNodes[node_ + RP_NODE_OFS_PREV];
		int next = s_rpNodes[node_ + RP_NODE_OFS_NEXT];
	
		// - update prev / next's rest lengths linked from here
		if (next != RP_NODE_NULL)
			s_rpNodes[next + RP_NODE_OFS_RLEN] += s_rpNodes[node_ + RP_NODE_OFS_RLEN];
	
		// - link prev / next
		if(prev == RP_NODE_NULL)
			s_rpRopes[rope + RP_ROPE_OFS_HEAD] = (short)next;
		else
			s_rpNodes[prev + RP_NODE_OFS_NEXT] = next;
		// Removing the only node leaves both head and tail at -1.
		if(next == RP_NODE_NULL)
			s_rpRopes[rope + RP_ROPE_OFS_TAIL] = (short)prev;
		else
			s_rpNodes[next + RP_NODE_OFS_PREV] = prev;
	
		// - update the number of nodes
		--s_rpRopes[rope+RP_ROPE_OFS_NODES];
	}
	
	
	static void rpInsertNode( int node_, int rope_, int next_)
	{
		// A next_ of -1 appends at the tail. On an empty rope the node also becomes the head.
		if(next_ == RP_NODE_NULL) { // add it to the end of the rope
			int tail = s_rpRopes[rope_ + RP_ROPE_OFS_TAIL];
			if(tail == RP_NODE_NULL) 
				s_rpRopes[rope_ + RP_ROPE_OFS_HEAD] = (short)node_;
			else 
				s_rpNodes[tail + RP_NODE_OFS_NEXT] = (short)node_;
			s_rpNodes[node_ + RP_NODE_OFS_PREV] = tail;
			s_rpNodes[node_ + RP_NODE_OFS_NEXT] = -1;
			s_rpRopes[rope_ + RP_ROPE_OFS_TAIL] = (short)node_;
		} else {
			// - insert the node
			int prev = s_rpNodes[next_ + RP_NODE_OFS_PREV];
			if(prev == -1)
				s_rpRopes[rope_ + RP_ROPE_OFS_HEAD] = (short)node_;
			else 
				s_rpNodes[prev + RP_NODE_OFS_NEXT] = node_;
			s_rpNodes[next_ + RP_NODE_OFS_PREV] = node_;
			s_rpNodes[node_ + RP_NODE_OFS_PREV] = prev;
			s_rpNodes[node_ + RP_NODE_OFS_NEXT] = next_;
		}
		
		// - compute the rest length
		int restLength = rpComputeLength(node_);
		s_rpNodes[node_ + RP_NODE_OFS_RLEN] = restLength;
	
		
		// - update next's length
		int next = s_rpNodes[node_ + RP_NODE_OFS_NEXT];
		if(next != RP_NODE_NULL)
		{
			int nextRestLengthIndex = next + RP_NODE_OFS_RLEN;
			// The inserted node takes its rest length out of the next node's share, so the rope's
			// total rest length stays the same. For example, if next holds 100 and the measured
			// length is 30, the new node gets 30 and next keeps 70. If next holds only 20, the new
			// node gets 20 and next drops to 0.
			if (s_rpNodes[nextRestLengthIndex] < restLength)
			{
				// - extract all the remaining rest length as it's the closest neighbour
				s_rpNodes[node_ + RP_NODE_OFS_RLEN] = s_rpNodes[nextRestLengthIndex];
				s_rpNodes[nextRestLengthIndex] = 0;	
			}
			else
				s_rpNodes[nextRestLengthIndex] -= restLength;
		}
		
	
		// - increase the number of nodes
		s_rpRopes[rope_+RP_ROPE_OFS_NODES]++;
	}
	
	static int rpCreateNode( int rope_, int next_, int x_, int y_, int flags_)
	{
	    int node = s_rpNextFreeNode;
	
	    Assert(s_rpNextFreeNode != RP_NODE_NULL, "Out of memory!");
	    
	    if(node < RP_NODE_NULL)
	        return 0;
	    
	    // This pops the free list head. Its NEXT field is free-list data until rpInsertNode below
	    // overwrites it.
	    s_rpNextFreeNode = s_rpNodes[s_rpNextFreeNode + RP_NODE_OFS_NEXT];

	    s_rpNodes[node + RP_NODE_OFS_ROPE] = rope_;
	
	
		s_rpNodes[node + RP_NODE_OFS_CX] = x_;
		s_rpNodes[node + RP_NODE_OFS_CY] = y_;
		// The previous position equals the current one, so a new node starts with zero velocity.
		s_rpNodes[node + RP_NODE_OFS_PX] = x_;
		s_rpNodes[node + RP_NODE_OFS_PY] = y_;
		s_rpNodes[node + RP_NODE_OFS_FX] = 0;
		s_rpNodes[node + RP_NODE_OFS_FY] = 0;

		s_rpNodes[node + RP_NODE_OFS_FLAGS] = flags_;
		
	    rpInsertNode(node, rope_, next_);

	    ++s_debugNumberOfNodes;

	    return node;
	}
	
	static int rpCreateNode(int rope_, int next_, int x_, int y_)
	{
		return rpCreateNode(rope_, next_, x_, y_, 0);
	}

	static void rpDeleteNode( int node_)
	{
		if(node_ == RP_NODE_NULL) 
			return;

		rpRemoveNode(node_);

		// rpRemoveNode must run first because it reads NEXT, which is then reused as the free-list
		// link. The other fields keep stale values until the node is created again.
		s_rpNodes[node_ + RP_NODE_OFS_NEXT] = s_rpNextFreeNode;
		s_rpNextFreeNode = node_;
		--s_debugNumberOfNodes;
	}




	/**
	 * Updates the position of a rope node by applying forces and adjusting its coordinates based on time delta.
	 * @param node_: Index or reference to the rope node to be updated.
	 * @param dt_: Time delta representing the elapsed time since the last update.
	 */
	static void rpUpdateNode( int node_, int dt_ ) 
	{
		// Nodes flagged NOPHYS keep their position, previous position and accumulated forces
		// untouched.
		if((s_rpNodes[node_ + RP_NODE_OFS_FLAGS] & RP_NODE_FLAG_NOPHYS) != 0) 
			return;

		//-------------------------------
		// Update position	
		int forceX = s_rpNodes[node_ + RP_NODE_OFS_FX];
		int forceY = s_rpNodes[node_ + RP_NODE_OFS_FY];
	
		s_rpNodes[node_ + RP_NODE_OFS_FX] = 0;
		s_rpNodes[node_ + RP_NODE_OFS_FY] = 0;

		forceX += 0;
		forceY += C_GRAVITY_ROPE;

		int x = s_rpNodes[node_ + RP_NODE_OFS_CX];
		int y = s_rpNodes[node_ + RP_NODE_OFS_CY];

		int prevX = s_rpNodes[node_+RP_NODE_OFS_PX];
		int prevY = s_rpNodes[node_+RP_NODE_OFS_PY];
		s_rpNodes[node_+RP_NODE_OFS_PX] = x;
		s_rpNodes[node_+RP_NODE_OFS_PY] = y;
	
		// This is a Verlet step: the new position is the current one plus the last move plus force
		// times dt, all in fixed point. Because the force accumulators are cleared above, forces
		// must be added again before every update.
		x = x + (x - prevX) + Math_FixedPointToInt(forceX * dt_);
		y = y + (y - prevY) + Math_FixedPointToInt(forceY * dt_);

		s_rpNodes[node_ + RP_NODE_OFS_CX] = x;
		s_rpNodes[node_ + RP_NODE_OFS_CY] = y;
	}




	/**
	 * Renders the end node of a rope with specific visual sprites based on its type and tail position.
	 * @param tail_: The index representing the tail node of the rope.
	 * @param cameraX_: The X-coordinate of the camera's view in the game world.
	 * @param cameraY_: The Y-coordinate of the camera's view in the game world.
	 * @param type_: The type of rope, which determines the visual sprite to be rendered.
	 */
	static void rpRenderEndNode( int tail_, int cameraX_, int cameraY_, int type_ )
	{
		if((s_rpNodes[tail_ + RP_NODE_OFS_FLAGS] & RP_NODE_FLAG_HIDE) != 0)
			return;

		int x = Math_FixedPointToInt(s_rpNodes[tail_ + RP_NODE_OFS_CX]) - cameraX_;
		int y = Math_FixedPointToInt(s_rpNodes[tail_ + RP_NODE_OFS_CY]) - cameraY_;

	    int rope = s_rpNodes[tail_+RP_NODE_OFS_ROPE]; // owning rope
	    // LIANA_SPRITE is indexed by rope type and holds a sprite number plus one. Entries of -1
	    // give no sprite.
	    int sprIdx = LIANA_SPRITE[type_]-1;	
		
		if(type_ == RP_ROPE_TYPE_WALL || type_ == RP_ROPE_TYPE_SHIELD)
		{
			int id = s_rpRopes[rope+RP_ROPE_OFS_CLI];
			//-------------------------------
			// linked entity or plain dot
			if(id <= -1)  
			{
				cEntity plant = cEntity.s_entities[-id-1];
				if (plant.m_data[0] == 4)
						plant.m_sprite.PaintFrame(g, 24, x, y, 0);
				else
						plant.m_sprite.PaintFrame(g, 23, x, y, 0);
			}
			else 
			{
				SetColor(LIANA_COLORS[type_*3]);
				FillArc(x-4, y-4, 8, 8, 0, 360);
			}
		}
		else if(type_ == RP_ROPE_TYPE_LIANA_HOOK)
			s_test2_sprites[18].PaintFrame(g, ROPE_SKINS[s_rpRopes[rope + RP_ROPE_OFS_MODE]*2 + 1], x, y, 0);  
		else if( sprIdx >= 0 && s_test2_sprites != null && s_test2_sprites[sprIdx] != null )
			s_test2_sprites[sprIdx].PaintFrame(g, s_test2_sprites[sprIdx].GetFrameCount()-1, x, y, 0);

		// The spark shows while the player's screen distance to the hook, taken as |dx|+|dy|, is
		// between 170 and 240, and the player is not in state 45.
		if(type_ == RP_ROPE_TYPE_LIANA_HOOK && s_game_player.m_iCurrentState != 45)
		{
			int dx = Math_FixedPointToInt(s_game_player.m_x)-GLLibPlayer.Tileset_GetCameraX(3) - x;
			int dy = Math_FixedPointToInt(s_game_player.m_y)-GLLibPlayer.Tileset_GetCameraY(3) - y;
			int dist = Math.abs(dx) + Math.abs(dy);

			if(dist >= 170 && dist <= 240)
				rpRenderHookSpark(x, y);
		}
	}
	
	
	/**
	 * Renders a visual spark effect at a specified position on the screen.
	 * @param x_: X-coordinate for the center of the spark effect.
	 * @param y_: Y-coordinate for the center of the spark effect.
	 */
	static void rpRenderHookSpark( int x_, int y_ )
	{

		// The size cycles 16, 14, 12, 10, changing every second game frame.
		int sizeX= 16 - ((GLLib.s_game_currentFrameNB / 2) & 3)*2;
		int sizeY= sizeX;
		int x = x_ - sizeX/2;
		int y = y_ - sizeY/2;
				
		SetColor(0x00F3FF);
		DrawArc(x, y, sizeX, sizeY, 0, 360);
	}
	
	
	//
	static void rpRenderNode(int node_, int cameraX_, int cameraY_, int type) 
	{
		if((s_rpNodes[node_ + RP_NODE_OFS_FLAGS] & RP_NODE_FLAG_HIDE) != 0)
			return;

		int x = Math_FixedPointToInt(s_rpNodes[node_ + RP_NODE_OFS_CX]) - cameraX_;
		int y = Math_FixedPointToInt(s_rpNodes[node_ + RP_NODE_OFS_CY]) - cameraY_;

		int sprIdx = LIANA_SPRITE[type]-1;	

		if( sprIdx >= 0 && s_test2_sprites != null )
		{
			if(s_test2_sprites[sprIdx] != null)
			{
				int size = s_test2_sprites[sprIdx].GetFrameCount()-1;
	
				// Sprite 6 cycles through only its first five frames.
				if (sprIdx == 6)
							size = 5;
	
						// The counter wraps into 1..size-1, so frame 0 is used only when the
						// counter starts at 0. With size 5, a counter of 5 becomes 1 and 7 becomes
						// 2.
						if(s_lianaNodeCounter >= size)
						{
							s_lianaNodeCounter %= size;
							if(s_lianaNodeCounter == 0)	// skip frame 0 when wrapping
										s_lianaNodeCounter = 1;
						}
				s_test2_sprites[sprIdx].PaintFrame(g, s_lianaNodeCounter, x, y, 0);  
				s_lianaNodeCounter++;
			}
		}
	}


}
