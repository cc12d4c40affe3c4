public class cGame extends GLLib {

    static short s_spDatas[] = new short[128];
    static short []s_rpRopes;
    static int    []s_rpNodes;
    static short []s_rpGrid;
    static int s_rpNumberOfRopes;

    static byte s_lvl [];
    static int s_mpPlatform;

    public static ASprite []s_test2_sprites;
    static int s_currentLevel;
    static cEntity s_game_player;

    public static short []s_swSwings;

	// Grows the rope node by node; returns true when every node reached its full length
	static boolean rpExtandRope(int rope_, int amount_){
		int amount = amount_;
		// Rope length (index 4) is split evenly over index 5 minus 1 segments, in fixed point.
		// Length 64 with 5 nodes gives 4 segments of 16. Index 5 must be at least 2.
		int nodeLength = Math_IntToFixedPoint(s_rpRopes[rope_ + 4]) / (s_rpRopes[rope_  + 5] - 1);
		int prevNode = s_rpRopes[rope_ + 10];
		// Growth starts at the node after the head (index 10); the head keeps its length.
		int node = s_rpNodes[prevNode + 2];

		for(;amount > 0 && node != -1;){
			// Full nodes are skipped. Growth stops at the first node still short after adding, so
			// later nodes grow on later calls.
			if(s_rpNodes[node+3] != nodeLength){
				s_rpNodes[node+3] += amount;
				if(s_rpNodes[node+3] > nodeLength){
					amount -= (s_rpNodes[node+3] -nodeLength);
					s_rpNodes[node+3] = nodeLength;
				}else{
					break;
				}
			}
			// Each grown node is placed below its predecessor by its own length, and index 7 is
			// kept equal to index 5.
			s_rpNodes[node + 5] = s_rpNodes[prevNode + 5] + s_rpNodes[node+3];
		    s_rpNodes[node + 7] = s_rpNodes[node + 5];

			prevNode=node;

			node = s_rpNodes[node+2];
		}

		// True only when the walk passed the last node. A call that ends inside a node returns
		// false even if that node just became full.
		return node == -1;
	}

    static void   rpUpdateRopeCell(int rope_, int x_, int y_){
    	if(!(x_ >= 0 && x_ < GLLibPlayer.Tileset_GetLayerWidth(3) && y_ >= 0 && y_ < GLLibPlayer.Tileset_GetLayerHeight(3))){
    		return;
    	}
    	int rCellSrc = s_rpRopes[rope_ + 0];
		int rCellDest = rpGetCell(x_, y_);

		if(rCellSrc == rCellDest){
			return;
		}

		// Both origins are read before the rope changes cells.
		int x0 = s_rpGrid[rCellSrc + 0];
		int y0 = s_rpGrid[rCellSrc + 1];
		int x1 = s_rpGrid[rCellDest + 0];
		int y1 = s_rpGrid[rCellDest + 1];

		rpRemoveFromGrid(rope_);
		rpPutRopeIntoGrid(rope_, x_, y_);

		// Node coordinates are relative to the rope's cell, so shifting them by old origin minus
		// new origin keeps world positions. Moving from x 32 to x 48 subtracts 16, as fixed point,
		// from every node.
		int OffsetX = Math_IntToFixedPoint(x0-x1);
		int OffsetY = Math_IntToFixedPoint(y0-y1);

		for (int Node = s_rpRopes[rope_ + 10];Node != -1;Node = s_rpNodes[Node + 2]){
			s_rpNodes[Node + 6] += OffsetX;
			s_rpNodes[Node + 7] += OffsetY;
			s_rpNodes[Node + 4] += OffsetX;
			s_rpNodes[Node + 5] += OffsetY;
		}
    }

    static int    rpComputeLength(int node0_, int node1_){
    	int length = 0;
		while(node1_ != node0_){
			// Sums index 3 of node1_ and its predecessors, found through index 1, excluding node0_
			// itself. node0_ must be reachable backward from node1_.
			length += s_rpNodes[node1_ + 3];
			node1_ = s_rpNodes[node1_ + 1];
		}
		return length;
    }

    // Returns the nearest boulder node in the low 16 bits and its grid cell in the high 16 bits
    static int    rpGetNearestBoulder(int x_, int y_, int direction_){
    	int minDist           = 0xFFFF;
        short nearestNode       = (short)0xFFFF;
        short nearestRope       = (short)0xFFFF;
    	rpGetCells(GLLibPlayer.Tileset_GetCameraX(3) + 120, GLLibPlayer.Tileset_GetCameraY(3) + 152);
    	int dist, x, y;
    	short rope, rCell, node;

		int ropeIdx;

    	for (ropeIdx = 0; ropeIdx < s_rpNumberOfRopes; ++ropeIdx){
    		rope = s_spDatas[ropeIdx];
    		rCell = s_rpRopes[rope+0];
    		// Only ropes with type 7 at index 3 count, measured at their tail node (index 11).
    		if(s_rpRopes[rope+3] != 7){
    			continue;
    		}

    		node = s_rpRopes[rope+11];
            x = Math_FixedPointToInt(s_rpNodes[node + 4]) + s_rpGrid[rCell + 0];
            y = Math_FixedPointToInt(s_rpNodes[node + 5]) + s_rpGrid[rCell + 1];

            if(!comIsOnScreen(x, y)){
                continue;
            }

            // Direction 1 accepts only boulders left of x_ and direction 0 only boulders right of
            // it; any other value accepts none.
            if(!(((x < x_)&&(direction_ == 1)) || ((x > x_) && (direction_ == 0)))){
                continue;
            }

            dist = 0;
            dist += ((x_ - x)<0 ? -(x_ - x) : x_ - x);
            dist += ((y_ - y)<0 ? -(y_ - y) : y_ - y);
            // Manhattan distance must lie between 170 and 240 inclusive; dx 150 and dy 40 give
            // 190. The -1 test lets the first qualifying boulder in regardless of minDist.
            if(dist >= 170 && dist <= 240 && (nearestNode == -1 || dist < minDist)){
                minDist = dist;
                nearestNode = node;
                nearestRope = rCell;
            }

    	}


    	// With no match both halves are 0xFFFF, so the result is -1. A caller recovers the node
    	// with (short) on the low half, and both indices must fit in 16 bits.
    	return ((0x0000FFFF & nearestNode)) | ((0x0000FFFF & nearestRope) << 16);

    }



    static void   rpResetRopes(){
    	if(s_rpGrid != null)
		{
			// Grid entries are four shorts wide, and entry 0 is skipped.
			for ( int cell = 4; cell < s_rpGrid.length; cell += 4 )
			{
				// Index 3 holds the cell's first rope. The loop ends only because rpDeleteRope
				// takes that rope out of this slot.
				while( s_rpGrid[ cell + 3 ] != -1 )
				{
					rpDeleteRope( s_rpGrid[ cell + 3 ] );
				}
			}
		}
    	rpLoad();

    	generateTyroleanRopes();
    }

    static void   rpBreakBridge(int rope_, int node_, int side_){
		if(node_ == -1){
			side_ = s_game_player.m_direction;
		}
        s_game_player.m_animationPlayer.SetAnim(29, -1);
        s_game_player.switchState(10);
        s_game_player.m_isOnRope = false;

    	rpCutRope(rope_, node_);
    }

    static boolean rpIsRopeBreakable(int rope_){
    	int type = s_rpRopes[rope_+8];
    	return ((type >= 6) && (type <= 7));
    }


	static void debugRP(){

	}


	// ******************************************************************
	// * Level management																			*
	// ******************************************************************

	static final byte LEVEL_COLMAP [] = {
		-1,
		2,
		3,
		-1,
		4,
		5,
		-1,
		6
	};

	static int s_lvlContext[] = new int[ 11 ];

	static void lvlLoad( )
	{
		Pack_Open("/20");

		s_colmapSprite = game_LoadSprite( 0, 0x01, true, true );

		// s_currentLevel must be 0 to 7. All reads happen between Pack_Open and Pack_Close.
		s_lvl = Pack_ReadData( LEVEL_COLMAP[ s_currentLevel ]);

		Pack_Close();
	}

	// ******************************************************************
	// * Check if the entity stands on a slippery tile					*
	// ******************************************************************
	static boolean lvlIsSlipperyTile( cEntity entity_ )
	{
		cEntity.updateFrameRect( entity_ );

		int y0 = Math_FixedPointToInt( entity_.m_y );

		int cell0 = lvlGetIndex( entity_.m_rX0, y0 );
		// The +1 makes the column range include the tile under m_rX1.
		int cell1 = lvlGetIndex( entity_.m_rX1, y0 ) + 1;

		int cellWidth = GLLibPlayer.Tileset_GetLayerTileCountWidth( 3 );
		int cellHeight = GLLibPlayer.Tileset_GetLayerTileCountHeight( 3 );

		for ( ; cell0 < cell1; ++cell0 )
		{
			if ( lvlIsSlipperyTile( s_lvl[ cell0 ] ) )
			{
				return true;
			}
		}

		// The first loop advanced cell0, so it is recomputed before checking the row below.
		cell0 = lvlGetIndex( entity_.m_rX0, y0 );

		cell0 += cellWidth;
		cell1 += cellWidth;

		// The bottom row has no row below, so only the feet row counts.
		if ( cell0 >= cellWidth*cellHeight )
		{
			return false;
		}

		for ( ; cell0 < cell1; ++cell0 )
		{
			if ( lvlIsSlipperyTile( s_lvl[ cell0 ] ) )
			{
				return true;
			}
		}

		return false;
	}


	// ******************************************************************
	// * Check if the slippery tile under the entity slides to the left	*
	// ******************************************************************
	static boolean lvlIsSlipperyTileToTheLeft( cEntity entity_ )
	{
		cEntity.updateFrameRect( entity_ );

		int y0 = Math_FixedPointToInt( entity_.m_y );

		int cell0 = lvlGetIndex( entity_.m_rX0, y0 );
		int cell1 = lvlGetIndex( entity_.m_rX1, y0 ) + 1;

		int cellWidth = GLLibPlayer.Tileset_GetLayerTileCountWidth( 3 );
		int cellHeight = GLLibPlayer.Tileset_GetLayerTileCountHeight( 3 );

		for ( ; cell0 < cell1; ++cell0 )
		{
			if ( lvlIsSlipperyTile( s_lvl[ cell0 ] ) )
			{
				// The first slippery tile found decides the direction, with the feet row scanned
				// before the row below.
				return lvlIsSlipperyTileToTheLeft( s_lvl[ cell0 ] );
			}
		}

		cell0 = lvlGetIndex( entity_.m_rX0, y0 );

		cell0 += cellWidth;
		cell1 += cellWidth;

		if ( cell0 >= cellWidth*cellHeight )
		{
			return false;
		}

		for ( ; cell0 < cell1; ++cell0 )
		{
			if ( lvlIsSlipperyTile( s_lvl[ cell0 ] ) )
			{
				return lvlIsSlipperyTileToTheLeft( s_lvl[ cell0 ] );
			}
		}

		return false;
	}


	static  boolean lvlIsSlipperyTile( int tile_ )
	{
		return( ( tile_ >= 26 ) && ( tile_ <= 65 ) );
	}

	static  boolean lvlIsSlipperyTileToTheLeft( int tile_ )
	{
		return( ( tile_ >= 26 ) && ( tile_ <= 45 ) );  // slipping to the left not the right
	}

	// ******************************************************************
	// * Get tile x coordinate in tiles																	*
	// ******************************************************************
	static int lvlGetXInTiles( int x_ )
	{
		return( comClamp( x_ / 16, 0, GLLibPlayer.Tileset_GetLayerTileCountWidth( 3 ) - 1 ) );
	}

	// ******************************************************************
	// * Get tile y coordinate in tiles																	*
	// ******************************************************************
	static int lvlGetYInTiles( int y_ )
	{
		return( comClamp( y_ / 16, 0, GLLibPlayer.Tileset_GetLayerTileCountHeight( 3 ) - 1 ) );
	}

	// ******************************************************************
	// * Get the index of a tile from its x (tile coordinate),			*
	// * and its y (tile coordinate) coordinate.						*
	// ******************************************************************
	static int lvlGetTileIndex( int x_, int y_ )
	{
		int layerWidth = GLLibPlayer.Tileset_GetLayerTileCountWidth( 3 );
		int layerHeight = GLLibPlayer.Tileset_GetLayerTileCountHeight( 3 );

		x_ = comClamp( x_, 0, layerWidth - 1 );
		y_ = comClamp( y_, 0, layerHeight - 1 );

		// Row-major index: tile (3, 2) on a 40-wide layer is 83.
		return( y_ * layerWidth + x_ );
	}

	// ******************************************************************
	// * Get the index of a tile from its x and y coordinates 			*
	// ******************************************************************
	static int lvlGetIndex( int x_, int y_ )
	{
		// Java division truncates toward zero, so -15 to 15 all map to column 0. Clamping then
		// keeps every index inside the layer.
		return( lvlGetTileIndex( x_ / 16, y_ / 16 ) );
	}

	/**
	 * Takes tile coordinates, unlike lvlGetIndex, which takes pixels.
	 */
	static int lvlGetTileValue( int x_, int y_ )
	{
		int idx = lvlGetTileIndex( x_, y_ );
		return( s_lvl[ idx ] );
	}

	// ******************************************************************
	// * Check if an entity should fall or not							*
	// ******************************************************************
	static boolean lvlCanEntityFall( cEntity entity_ )
	{
		int y0 = Math_FixedPointToInt( entity_.m_x );

		cEntity.updateFrameRect( entity_ );
		y0 = entity_.m_rY1;

		int cell0 = lvlGetIndex( entity_.m_rX0, y0 );
		int cell1 = lvlGetIndex( entity_.m_rX1, y0 ) + 1;

		int cellWidth = GLLibPlayer.Tileset_GetLayerTileCountWidth( 3 );
		int cellHeight = GLLibPlayer.Tileset_GetLayerTileCountHeight( 3 );

		// Checks the row below the tile holding the rect's bottom edge. On the last row there is
		// none, and the entity falls.
		cell0 += cellWidth;
		cell1 += cellWidth;

		if ( cell0 >= cellWidth*cellHeight )
		{
			return true;
		}

		for ( ; cell0 < cell1; ++cell0 ){
			// Any tile other than -1 and 68 under the rect holds the entity up.
			if ( ( s_lvl[ cell0 ] != -1 ) && ( s_lvl[ cell0 ] != 68 ) )
			{
				return false;
			}
		}

		// Prevent from falling if standing on a swing
		if(entity_.testFlag(14)
				&& (entity_.m_node != -1)){

	        ASprite swing_spr = s_test2_sprites[30];

			swing_spr.GetAFrameRect(cEntity.s_rect, s_swSwings[entity_.m_node + 7],
					0, s_swSwings[entity_.m_node + 5], s_swSwings[entity_.m_node + 6], 0);

			// On a swing the entity holds only while its x lies within the swing frame's left and
			// right bounds, inclusive. The trigger and platform test is skipped.
			if(Math_FixedPointToInt(entity_.m_x) >= cEntity.s_rect[0] &&
					Math_FixedPointToInt(entity_.m_x) <= cEntity.s_rect[2]){
				return false;
			}

			return true;
		}

		// With no supporting tile, the entity falls only when it has no trigger and no platform is
		// active.
		if(entity_.m_trigger == -1 && s_mpPlatform == -1){
			return true;
		}

		return false;
	}


	static byte s_lvlCollisionResponse[] = { 0, 2, 1, 10, 4, 8, 6, 4, 3, 7, 5, 3, 9, 9, 1, 10 };



	static int s_lvlRect[] = new int[ 4 ];
	static int s_lvlSlopeAngle;

	static ASprite s_colmapSprite;

	static int s_limitRx0;
	static int s_limitRy0;
	static int s_limitRx1;
	static int s_limitRy1;
	static short []s_limitData;
	static int s_limitDataIndex;

	static GLLibPlayer []s_levelAddsAnim;
	static int []s_levelAddsAnimPos;
	static int []s_levelAddsFrame;
	static int []s_levelAddsAnimOffset;
	static int []s_levelAddsFrameOffset;
	static int []s_levelAddRect;

	// ******************************************************************
	// * Get Y coordinate of the bottom of a tile from a given x,y position *
	// * and store the slope angle of that tile in s_lvlSlopeAngle		*
	// ******************************************************************
	static int lvlGetBottomY( int x0_, int y0_, int x1_, int y1_ )
	{

		int layerWidth = GLLibPlayer.Tileset_GetLayerWidth( 3 );
		int layerHeight = GLLibPlayer.Tileset_GetLayerHeight( 3 );

		// Bounds are tested in pixels before layerWidth is reused as a tile count for indexing.
		// Off-layer probes return y0_ with angle -1, which callers treat as no ground.
		if ( !( x1_ >= 0 && x1_ < layerWidth && y1_ >= 0 && y1_ < layerHeight ) )
		{
			s_lvlSlopeAngle = -1;
			return y0_;
		}

		layerWidth = GLLibPlayer.Tileset_GetLayerTileCountWidth( 3 );

		int tile = s_lvl[( y1_ / 16 ) * layerWidth + x1_ / 16 ];

		int slope = 0;
		int sx = x0_ - x1_;
		int dy = y1_;

		s_lvlSlopeAngle = 0;

		// Each slope profile is listed under three tile numbers that behave alike here. Tiles with
		// no case, 24 among them, keep slope 0 and offset 0, so they read as flat ground at y1_ -
		// 3 with angle 0.
		switch( tile )
		{
			case -1:
			case 68:
				s_lvlSlopeAngle = -1;
				return y0_;

			case 0:
			case 25:
			case 66:
			case 67:
				s_lvlSlopeAngle = 0;
				return y0_;

			case 1:
				dy += 4;
				break;

			case 2:
				dy += 8;
				break;

			case 3:
				dy += 12;
				break;

			case 4:
			case 26:
			case 46:
				slope = -Math_IntToFixedPoint(1);
				dy += 16;
				s_lvlSlopeAngle = 64 * 7 / 2;
				break;

			case 5:
			case 27:
			case 47:
				slope = Math_IntToFixedPoint(1);
				s_lvlSlopeAngle = 64 / 2;
				break;

			// Cases chain into ramps. Tile 6 runs from offset 16 to 8 and tile 7 from 8 to 0, so
			// together they span two tiles. Tiles 10 to 12 start at 16, 11 and 6 over three tiles,
			// and 16 to 19 step by 4 over four. Rising groups start at offset 0 and climb the same
			// way.
			case 6:
			case 28:
			case 48:
				slope = -Math_IntToFixedPoint(1)/2;
				dy += 16;
				s_lvlSlopeAngle = 238;
				break;

			case 7:
			case 29:
			case 49:
				slope = -Math_IntToFixedPoint(1)/2;
				dy += 8;
				s_lvlSlopeAngle = 238;
				break;

			case 8:
			case 30:
			case 50:
				slope = Math_IntToFixedPoint(1)/2;
				s_lvlSlopeAngle = 18;
				break;

			case 9:
			case 31:
			case 51:
				slope = Math_IntToFixedPoint(1)/2;
				dy += 8;
				s_lvlSlopeAngle = 18;
				break;

			case 10:
			case 32:
			case 52:
				slope = -Math_IntToFixedPoint(1)/3;
				dy += 16;
				s_lvlSlopeAngle = 243;
				break;

			case 11:
			case 33:
			case 53:
				slope = -Math_IntToFixedPoint(1)/3;
				dy += 11;
				s_lvlSlopeAngle = 243;
				break;

			case 12:
			case 34:
			case 54:
				slope = -Math_IntToFixedPoint(1)/3;
				dy += 6;
				s_lvlSlopeAngle = 243;
				break;

			case 13:
			case 35:
			case 55:
				slope = Math_IntToFixedPoint(1)/3;
				s_lvlSlopeAngle = 13;
				break;

			case 14:
			case 36:
			case 56:
				slope = Math_IntToFixedPoint(1)/3;
				dy += 5;
				s_lvlSlopeAngle = 13;
				break;

			case 15:
			case 37:
			case 57:
				slope = Math_IntToFixedPoint(1)/3;
				dy += 10;
				s_lvlSlopeAngle = 13;
				break;

			case 16:
			case 38:
			case 58:
				slope = -Math_IntToFixedPoint(1)/4;
				dy += 16;
				s_lvlSlopeAngle = 247;
				break;

			case 17:
			case 39:
			case 59:
				slope = -Math_IntToFixedPoint(1)/4;
				dy += 12;
				s_lvlSlopeAngle = 247;
				break;

			case 18:
			case 40:
			case 60:
				slope = -Math_IntToFixedPoint(1)/4;
				dy += 8;
				s_lvlSlopeAngle = 247;
				break;

			case 19:
			case 41:
			case 61:
				slope = -Math_IntToFixedPoint(1)/4;
				dy += 4;
				s_lvlSlopeAngle = 247;
				break;

			case 20:
			case 42:
			case 62:
				slope = Math_IntToFixedPoint(1)/4;
				s_lvlSlopeAngle = 64 / 7;
				break;

			case 21:
			case 43:
			case 63:
				slope = Math_IntToFixedPoint(1)/4;
				dy += 4;
				s_lvlSlopeAngle = 64 / 7;
				break;

			case 22:
			case 44:
			case 64:
				slope = Math_IntToFixedPoint(1)/4;
				dy += 8;
				s_lvlSlopeAngle = 64 / 7;
				break;

			case 23:
			case 45:
			case 65:
				slope = Math_IntToFixedPoint(1)/4;
				dy += 12;
				s_lvlSlopeAngle = 64 / 7;
				break;
		}


		// Surface height is the tile top plus the case offset plus the horizontal distance into
		// the tile times the slope, raised by 3 pixels. Example: tile 8 (slope one half, offset 0)
		// with y1_ = 32 and x0_ - x1_ = 10 gives 32 + 5 - 3 = 34.
		return( Math_FixedPointToInt( sx * slope ) + dy - 3 );
	}

	static void lvlHandleSpecialTilesCollidedByEntity(cEntity entity_){
		int x0 = Math_FixedPointToInt( entity_.m_x );
		int y0 = Math_FixedPointToInt( entity_.m_y );
		int x1;
		int y1;

		cEntity.updateFrameRect( entity_ );

		x0 = entity_.m_rX0;
		x1 = entity_.m_rX1;

		int xt0 = ( x0 /16 ) * 16;
		int xt1 = ( x1 /16 ) * 16;
		int yt  = ( y0 / 16 ) * 16;
		int ya  = 0;
		int yb  = 0;
		int a1 = -1;
		int a2 = -1;

		// Both bottom corners are probed at the top of the tile row holding m_y. Each call
		// overwrites s_lvlSlopeAngle, so it is read right after.
		ya = lvlGetBottomY( x0, y0, xt0, yt );
		a1 = s_lvlSlopeAngle;

		yb = lvlGetBottomY( x1, y0, xt1, yt );
		a2 = s_lvlSlopeAngle;



		// The higher surface wins when the left edge has ground. Otherwise the right edge is used
		// if it has ground; with neither, the angle stays -1 and nothing snaps in this row.
		if ( ( ya < yb ) && ( a1 > -1 ) )
		{
			y1 = ya;
		}
		else if ( a2 > -1 )
		{
			y1 = yb;
			a1 = a2;
		}
		else
		{
			y1 = ya;
		}



		if ( a1 > -1 )
        {
			// Set speed according to the new position to come...

			entity_.m_speedX = Math_FixedPointToInt( entity_.m_speed * Math_Cos( a1 ) );
			entity_.m_speedY = Math_FixedPointToInt( entity_.m_speed * Math_Sin( a1 ) );


			// Follow the slope with the current speed
			if ( entity_.testFlag( 1 ) )
			{

				if ( entity_.m_vx != 0 || entity_.m_vy != 0 )
				{
					// The player in state 7 keeps its own velocity, and so does every entity while
					// the player has flag 26.
					if(!( (entity_ ==  s_game_player) && (entity_.m_iCurrentState == 7) ) && !s_game_player.testFlag(26)){
						if ( entity_.m_direction == 0 )
						{
							entity_.m_vx = entity_.m_speedX;
							entity_.m_vy = entity_.m_speedY;
						}
						else
						{
							entity_.m_vx = -entity_.m_speedX;
							entity_.m_vy = -entity_.m_speedY;
						}
					}
				}
			}

			// A surface above the current feet sets flag 1, so the snap below also applies to
			// entities not yet flagged.
			if ( y1 < y0 ){
		        entity_.setFlag( 1 );
			}

			if ( entity_.testFlag( 1 ) ){
		        entity_.m_y = Math_IntToFixedPoint(y1);
		        cEntity.updateFrameRect( entity_ );
			}
			return;
		}



		// With no ground in its own row, an entity already flagged 1 probes the row below, so it
		// keeps following a slope that drops across a tile boundary.
		if ( entity_.testFlag( 1 ) )
        {

            ya = lvlGetBottomY( x0, y0, xt0, yt + 16 );
            a1 = s_lvlSlopeAngle;

            yb = lvlGetBottomY( x1, y0, xt1, yt +16 );
            a2 = s_lvlSlopeAngle;


            if ( ( ya < yb ) && ( a1 > -1 ) )
            {
                y1 = ya;
            }
            else if ( a2 > -1 )
            {
                y1 = yb;
                a1 = a2;
            }
            else
            {
                y1 = ya;
            }


            // Set speed according to the new position to come...

            entity_.m_speedX = Math_FixedPointToInt( entity_.m_speed * Math_Cos( a1 ) );
            entity_.m_speedY = Math_FixedPointToInt( entity_.m_speed * Math_Sin( a1 ) );

            if (entity_.m_vx != 0 || entity_.m_vy != 0){

        		if ( !( ( entity_ ==  s_game_player ) && ( entity_.m_iCurrentState == 7 ) ) )
				{
    				if ( entity_.m_direction == 0 )
    				{
    					entity_.m_vx = entity_.m_speedX;
    					entity_.m_vy = entity_.m_speedY;
    				}
    				else
    				{
    					entity_.m_vx = -entity_.m_speedX;
    					entity_.m_vy = -entity_.m_speedY;
    				}
				}
            }
            entity_.m_y = Math_IntToFixedPoint(y1);
            cEntity.updateFrameRect( entity_ );
            if ( entity_.m_trigger != -1 )
            {
                entity_.m_vy = 0;
            }
        }
	}


	static void lvlCollisionGoTop( cEntity entity_ ){
        cEntity.updateFrameRect( entity_ );


		if ( entity_.m_isOnRope && !entity_.isEntityOnAVerticalRope())
		{
			return;
		}

		if ( entity_.m_vy < 0 )
		{
			return;
		}

        int ypos = entity_.m_y;
        // Lifts the rect bottom to one pixel above its tile: rY1 = 37 moves up 37 - 32 + 1 = 6, to
        // 31.
        entity_.m_y -= Math_IntToFixedPoint( (entity_.m_rY1 - entity_.m_rY1 / 16 * 16) + 1 );

		// The lift is kept only if the entity then stands on something; otherwise m_y is restored.
		if( lvlCanEntityFall( entity_ ) ){
			entity_.m_y = ypos;

			return;
		}

		cEntity.updateFrameRect( entity_ );

        entity_.setFlag( 1 );
        entity_.m_vy = 0;
	}



	static void lvlCollisionGoBottom( cEntity entity_ ){
		cEntity.updateFrameRect( entity_ );
		// Example: rY0 = 35 and rY1 = 59 give 32 + 24 + 16 + 1 = 73; the rect height enters the
		// sum.
		entity_.m_y = Math_IntToFixedPoint(((entity_.m_rY0/16)*16+((entity_.m_rY1-entity_.m_rY0)+16)+1));
		entity_.m_vy = 0;

		cEntity.updateFrameRect( entity_ );

	}

	static void lvlCollisionGoLeft( cEntity entity_ ){
        cEntity.updateFrameRect( entity_ );

        int cell0X = entity_.m_rX1 / 16;
        int cel0Y = entity_.m_rY0 / 16;
        int cellIndex = lvlGetTileIndex( cell0X, cel0Y );


        int xpos = entity_.m_x;
		// Puts the right edge one pixel left of its tile: rX1 = 53 moves by 48 - 53 - 1 = -6, to
		// 47.
		entity_.m_x += Math_IntToFixedPoint((( entity_.m_rX1/16 )*16)-entity_.m_rX1-1);

			if( entity_.m_direction != 1 ){
				// cellIndex was sampled before the move, and the column check keeps cellIndex - 1
				// on the same row.
				if ( ( s_lvl[ cellIndex ] == 24 ) && ( ( cell0X - 1 ) >= 0 ) && ( s_lvl[ cellIndex - 1 ] == -1 ) ){
					if ( entity_.m_type == 7 )
					{
						entity_.setFlag( 9 );
					}
				}
			}

		cEntity.updateFrameRect( entity_ );
	}

	static void lvlCollisionGoRight( cEntity entity_ ){
		cEntity.updateFrameRect( entity_ );

        int cell0X = entity_.m_rX0 / 16;
		int cel0Y = entity_.m_rY0 / 16;
		int cellIndex = lvlGetTileIndex( cell0X, cel0Y );
		int cellWidth = GLLibPlayer.Tileset_GetLayerTileCountWidth( 3 );

	    int xpos = entity_.m_x;

	    // Puts the left edge one pixel past its tile: rX0 = 37 moves by 32 + 16 - 37 + 1 = 12, to
	    // 49.
	    entity_.m_x += Math_IntToFixedPoint((((entity_.m_rX0/16)*16)+16)-entity_.m_rX0+1);

			if( entity_.m_direction != 0 && entity_.m_iCurrentState != 14){
				if ( ( s_lvl[ cellIndex ] == 24 ) && ( ( cell0X + 1 ) < cellWidth )  && ( s_lvl[ cellIndex + 1 ] == -1 ) ){
					if (entity_.m_type == 7){
						entity_.setFlag( 9 );
					}
				}
			}
		cEntity.updateFrameRect(entity_);
	}

	static void lvlCollisionGoTopLeft( cEntity entity_ ){
	    // The horizontal push comes first, so the fall test in lvlCollisionGoTop sees the
	    // corrected x.
	    lvlCollisionGoLeft( entity_ );
	    lvlCollisionGoTop( entity_ );
	}

	static void lvlCollisionGoTopRight( cEntity entity_ ){
	    lvlCollisionGoRight( entity_ );
	    lvlCollisionGoTop( entity_ );
	}

    static void lvlCollisionGoBottomLeft( cEntity entity_ ){
        lvlCollisionGoLeft( entity_ );
        lvlCollisionGoBottom( entity_ );
    }

}
