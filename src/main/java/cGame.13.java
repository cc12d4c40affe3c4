public class cGame extends GLLib
{
	static short []s_rpRopes;
	static int []s_rpNodes;
	static short []s_rpGrid;

	static int s_dbgX,s_dbgY;
		
	static 	byte s_lvl[];
	/**
	 * Shared scratch for one collision pass. Slots 0-1 hold the previous position and 2-3 the
	 * current position in fixed point; 4-5 hold the horizontal and vertical motion; 6-9 hold the
	 * collision rectangle; 10 holds the roof row. Every caller reloads all eleven slots before
	 * each lvlGetCollision.
	 */
	static 	int s_lvlContext[] = new int[11];
	static	ASprite s_colmapSprite;
		

	static	int			s_currentLevel;
	static	int			s_typeLevel;
	static 	int 		s_scrollingSpeed;
	static	int 		s_shootBossDestory;
	static	boolean		s_shootEndLevel;

	
	static	int			s_block_H;
	static	int			s_LevelLayer_offset_y;


	// ------------
	// Collision internal
	// ------------
	static void lvlCollisionGoBottomRight(cEntity entity_)
	{
		// ** CONSIDERE les bottom + droite **
	
		lvlCollisionGoRight(entity_);
		lvlCollisionGoBottom(entity_);
	}
	
	static int lvlCountCollisionTileInVLine(int y0,int y1,int x)
	{
		// Optim collision
		int end = lvlGetTileIndex(x,y1+1);
		int cnt = 0;
		int w = GLLibPlayer.Tileset_GetLayerTileCountWidth(3);
		
		int index = lvlGetTileIndex(x,y0);

		for(;index<end;index += w){
			int tile = s_lvl[index];
			// With 0, 66 and 67 left out, only tiles 24 and 25 are counted. Steps go by row width,
			// so rows y0 to y1 inclusive are covered.
			if(lvlIsTileAWall(tile) && tile != 0 && tile != 66 && tile != 67 && tile != 68){
				cnt++;
			}
		}

		return cnt;
	}

	static int lvlCountCollisionTileInHLine(int x0,int x1,int y)
	{
		// Optim collision
		int end = lvlGetTileIndex(x1+1,y);
		int cnt = 0;
		int index = lvlGetTileIndex(x0,y);
		for(;index<end;index++){
			int tile = s_lvl[index];

			if(tile == 0 || tile == 25 || tile == 66 || tile == 67){
				cnt++;
			}
		}
		
		/*
		 * On simule la tile0 comme étant continue
		 */
		if((s_typeLevel == 1) && (x1 == GLLibPlayer.Tileset_GetLayerTileCountWidth(3))){
				index = lvlGetTileIndex(x0,y);
				int tile = s_lvl[index];
				
				if(tile == 0 || tile == 25 || tile == 66 || tile == 67){
					cnt++;
				}
		}

		return cnt;
	}	

	static void lvlDetectRoofHCollision(int x0,int x1,int y)
	{
		// Optim collision
		int end = lvlGetTileIndex(x1+1,y);
		int cnt = 0;

		int index = lvlGetTileIndex(x0,y);
		for(;index<end;index++){
			if(s_lvl[index] == 67 || s_lvl[index] == 68){
				// Stores a tile row, not pixels. Row 0 cannot be told apart from "no roof",
				// because callers test for a value above 0.
				s_lvlContext[10] = y;
				return;
			}
		}
	}
	
	static int lvlCanEntityLedgeLeap(cEntity ent_)
	{
		int x0 = (int)ent_.m_rX0;
		int x1 = (int)ent_.m_rX1;
		int y = (int)ent_.m_rY1;
		int yEnd = y;
		int cnt = 0;
		int w = GLLibPlayer.Tileset_GetLayerTileCountWidth(3);
		int h = GLLibPlayer.Tileset_GetLayerTileCountHeight(3);
		
		x0 = comClamp(x0 / 16,0,w-1);

		x1 = comClamp(x1 / 16,0,w-1);
		y = comClamp(y / 16,0,h-1);
		yEnd = comClamp(y - 8,0,h-1);
		
		int end = 0;
		int currenty;
		// Scans from the feet row up to eight rows higher. The column range stops before x1.
		// Returns the pixel Y of the first row with tile 67 or 68, or -1 if none: a hit on row 10
		// returns 160.
		for(currenty = y;currenty>=yEnd;currenty--){
			end = lvlGetTileIndex(x1,currenty);
			cnt = 0;
		
			int index = lvlGetTileIndex(x0,currenty);			
			for(;index<end;index++){
				if(s_lvl[index] == 67 || s_lvl[index] == 68){
					cnt++;
					return currenty * 16;
				}
			}
		}
		
		return -1;
	}
	
	static boolean lvlIsOnNoBlockedRoof(cEntity ent_)
	{
		int x0 = (int)ent_.m_rX0;
		int x1 = (int)ent_.m_rX1;
		int y = (int)ent_.m_rY1;
		int cnt = 0;

		int w = GLLibPlayer.Tileset_GetLayerTileCountWidth(3);
		int h = GLLibPlayer.Tileset_GetLayerTileCountHeight(3);
		
		x0 = comClamp(x0 / 16,0,w-1);
		x1 = comClamp(x1 / 16,0,w-1);
		y = comClamp(y / 16 + 1,0,h-1);
		int end = lvlGetTileIndex(x1 + 1,y);
		
		int index = lvlGetTileIndex(x0,y);
		for(;index<end;index++)
		{
			// True only if every tile under the feet, from x0 to x1 inclusive, is 67. An empty
			// span returns false.
			if (s_lvl[index] != 67)
				return false;
			if(s_lvl[index] == 67){
				cnt++;
			}
		}
		if (cnt > 0)
		    return true;
		return false;
	}
	static boolean lvlIsOnRoofTile(int x,int y)
	{
		int w = GLLibPlayer.Tileset_GetLayerTileCountWidth(3);
		int h = GLLibPlayer.Tileset_GetLayerTileCountHeight(3);
		
		x = comClamp(x / 16,0,w-1);
		y = comClamp(y / 16 + 1,0,h-1);
			
		int index = lvlGetTileIndex(x,y);
		if (s_lvl[index] == 67 || s_lvl[index] == 68)
			return true;
		return false;
	}
	static boolean lvlIsNotOnBlockedRoofTile(cEntity ent_)
	{
		int x0 = (int)ent_.m_rX0;
		int x1 = (int)ent_.m_rX1;
		int y = (int)ent_.m_rY1;

		int w = GLLibPlayer.Tileset_GetLayerTileCountWidth(3);
		int h = GLLibPlayer.Tileset_GetLayerTileCountHeight(3);
		
		x0 = comClamp(x0 / 16,0,w-1);
		x1 = comClamp(x1 / 16,0,w-1);
		y = comClamp(y / 16 + 1,0,h-1);
		int end = lvlGetTileIndex(x1 + 1,y);
		int cnt=0;
		int index = lvlGetTileIndex(x0,y);
		for(;index<end;index++){
			// Any 68 in the row below the feet counts as blocked.
			if(s_lvl[index] == 68)
				return false;
		}
			
		return true;
	}

	static boolean lvlIsOnRoofTileBorder(int x,int y)
	{
		int w = GLLibPlayer.Tileset_GetLayerTileCountWidth(3);
		int h = GLLibPlayer.Tileset_GetLayerTileCountHeight(3);
		
		x = comClamp(x / 16,0,w-1);
		y = comClamp(y / 16 + 1,0,h-1);
		int index = lvlGetTileIndex(x,y);
		// Any non-empty tile (not -1) below the point counts.
		if (s_lvl[index] != -1)
			return true;
		return false;
	}
	static int lvlCountHCollisionTileTop(int x0,int x1,int y)
	{
		// Optim collision
		int end = lvlGetTileIndex(x1+1,y);
		int cnt = 0;
		int index = lvlGetTileIndex(x0,y);
		
		for(;index<end;index++){
			if(s_lvl[index] == 24 || s_lvl[index] == 25){
				cnt++;
			}
		}
		return cnt;
	}

	static boolean lvlEntityRunningIntoAWall(cEntity entity_) {
		// Update entity collision rectangle
		cEntity.updateFrameRect(entity_);
		
		
		// Test if entity can run into wall
		int	x0 = entity_.m_rX0 / 16 - 1;
		int	x1 = entity_.m_rX1 / 16 + 1;
		int	y0 = (int) entity_.m_rY0 / 16;
		int tile = -1;
		if (entity_.m_direction == 0){
			tile = lvlGetTileIndex(x1, y0);
				
		}
		else{
			tile = lvlGetTileIndex(x0, y0);
		}
		
		if (s_lvl[tile] == 24){
			return true;
		}
	
		return false;
	}


	static boolean lvlEntityFootIntoAWall(cEntity entity_) {
		// Update entity collision rectangle
		cEntity.updateFrameRect(entity_);
		
		
		// Test if entity can run into wall
		int	x0 = entity_.m_rX0 / 16 - 1;
		int	x1 = entity_.m_rX1 / 16 + 1;
	    int y1 = (int) entity_.m_rY1 / 16;
		int tile = -1;
		if (entity_.m_direction == 0){
			tile = lvlGetTileIndex(x1, y1);
				
		}
		else{
			tile = lvlGetTileIndex(x0, y1);
		}
		
		
		if (s_lvl[tile] == 24){
			return true;
		}
	
		return false;
	}
	
	static boolean lvlEntityIsOnTopOfAWall(cEntity entity_) {		
		
		// Update entity collision rectangle
		cEntity.updateFrameRect(entity_);
		
		// Test if entity fell on top of a wall
		int	x0 = entity_.m_rX0 / 16 - 1;
		int	x1 = entity_.m_rX1 / 16 + 1;
        int y0 = (int) entity_.m_rY0 / 16;
        int boxH = (int) (entity_.m_rY1 - entity_.m_rY0);
	
		int tile = -1;
		if (entity_.m_direction == 0){
			tile = lvlGetTileIndex(x1, y0);
		}
		else{
			tile = lvlGetTileIndex(x0, y0);
		}	
		
		
        // Tiles below 24 set the entity's bottom to y0*16 + boxH. Empty tiles (-1) set it one row
        // lower. Example: rY0 = 100 and rY1 = 132 give y0 = 6 and boxH = 32, so m_y is raised to
        // at least 128.
        if ((s_lvl[tile] != -1) && (s_lvl[tile] < 24)) {
            if (GLLib.Math_FixedPointToInt(entity_.m_y) <= y0 * 16 + boxH) {
                entity_.m_y = GLLib.Math_IntToFixedPoint(y0 * 16 + boxH);
                cEntity.updateFrameRect(entity_);
                return true;
            }
        } 
        else if (s_lvl[tile] == -1){
        	if (GLLib.Math_FixedPointToInt(entity_.m_y) <= y0 * 16 + boxH + 16) {
                entity_.m_y = GLLib.Math_IntToFixedPoint(y0 * 16 + boxH + 16);
                cEntity.updateFrameRect(entity_);
                return true;
            }
        }
        else if (s_lvl[tile] > 24){
        	if (GLLib.Math_FixedPointToInt(entity_.m_y) <= y0 * 16 + boxH + 16) {
	        	int tile2 = tile;
	        	if (entity_.m_direction == 0){
	        		tile2 = lvlGetTileIndex(x1, y0 + 1);
	    		}
	        	else{
	        		tile2 = lvlGetTileIndex(x0, y0 + 1);
	    		}	
	        	// Move down while the tile below is the same
	        	while (s_lvl[tile2] == s_lvl[tile]){
	        	    y0++;
	        	    if (entity_.m_direction == 0){
	        	        tile2 = lvlGetTileIndex(x1, y0 + 1);
	        	    }
	        	    else{
	        	        tile2 = lvlGetTileIndex(x0, y0 + 1);
	        	    }	
	        	}
	        	
                entity_.m_y = GLLib.Math_IntToFixedPoint(y0 * 16 + boxH + 16);
            }
        }	
		cEntity.updateFrameRect(entity_);
		return false;		
	}
	
	static boolean lvlEntityIsOnBottomOfAWall(cEntity entity_) {		
		
		// Update entity collision rectangle
		cEntity.updateFrameRect(entity_);
		
		// Test the tile beside the entity's feet
		int	x0 = entity_.m_rX0 / 16 - 1;
		int	x1 = entity_.m_rX1 / 16 + 1;
	    int y1 = (int) entity_.m_rY1 / 16;

		int tile = -1;
		if (entity_.m_direction == 0){
			tile = lvlGetTileIndex(x1, y1);
		}
		else{
			tile = lvlGetTileIndex(x0, y1);
		}	
		

        // True whenever the tile beside the feet is not 24. In that case m_y is also capped at the
        // top of the feet row.
        if (s_lvl[tile] != 24) {
            if (GLLib.Math_FixedPointToInt(entity_.m_y) > y1 * 16) {
                entity_.m_y = GLLib.Math_IntToFixedPoint(y1 * 16);
                cEntity.updateFrameRect(entity_);
            }
            return true;
        }		
		return false;		
	}
	static boolean lvlTestTilePosition(int tx,int ty)
	{
		if(tx < 0 || tx >= GLLibPlayer.Tileset_GetLayerTileCountWidth(3)|| ty < 0 || ty >= GLLibPlayer.Tileset_GetLayerTileCountHeight(3)){
			return false;
		}
		
		return true;
	}
	
	static boolean lvlIsTileAWall(int tile_)
	{
		// Tile 68 is a roof tile but not a wall.
		return tile_ == 0 || tile_ == 25 || tile_ == 24 || tile_ == 66 || tile_ == 67;
	}

	/**
	 * Main collision test for shooting
	 * @param entity : Shoot to test
	 */
	static void lvlUpdateShootEntityPosition(cEntity entity)
	{
		int camX = GLLibPlayer.Tileset_GetCameraX(3);
		int camY = GLLibPlayer.Tileset_GetCameraY(3);
		
		if(camY == 0 && s_currentLevel == 6)
			camY = s_block_H - s_LevelLayer_offset_y; 
		
		// Shot positions are in screen space, so the camera is added to reach level space.
		s_lvlContext[2] = entity.m_x + GLLib.Math_IntToFixedPoint(camX);
		s_lvlContext[3] = entity.m_y + GLLib.Math_IntToFixedPoint(camY);
		s_lvlContext[0] = entity.m_prevX + GLLib.Math_IntToFixedPoint(camX);
		// Previous Y is shifted by the scroll made during this frame. Speed is per 1000 frame-time
		// units: speed 3000 with a frame DT of 40 adds 120.
		s_lvlContext[1] = entity.m_prevY + GLLib.Math_IntToFixedPoint(camY) + (s_scrollingSpeed * GLLib.s_game_frameDT) / 1000;
		s_lvlContext[4] = s_lvlContext[2] - s_lvlContext[0];
		s_lvlContext[5] = s_lvlContext[3] - s_lvlContext[1];
		s_lvlContext[6] = entity.m_rX0 + camX;
		s_lvlContext[7] = entity.m_rY0 + camY;
		s_lvlContext[8] = entity.m_rX1 + camX;
		s_lvlContext[9] = entity.m_rY1 + camY;
		s_lvlContext[10] = 0;

		if (lvlGetCollision() != 0) {
			if(!s_shootEndLevel && s_shootBossDestory != 10){
				// Any level hit destroys the shot, except while the level is ending or
				// s_shootBossDestory is 10.
				entity.addDamage(99999);
 			}
		}
	}
	
	static void lvlUpdateEntityPosition(cEntity entity_)
	{
		// Test the frame rect for crouching under a wall
		if (entity_.m_type == 7 && (entity_.m_iCurrentState == 17 || entity_.m_iCurrentState == 22)) {
			// Get rect
			int []rect = new int[4];
			entity_.m_sprite.GetFrameRect(rect,1,GLLib.Math_FixedPointToInt(entity_.m_x),GLLib.Math_FixedPointToInt(entity_.m_y),0);
			s_lvlContext[2] = entity_.m_x;
			s_lvlContext[3] = entity_.m_y;
			s_lvlContext[0] = entity_.m_prevX;
			s_lvlContext[1] = entity_.m_prevY;
			s_lvlContext[4] = entity_.m_vx;
			s_lvlContext[5] = 0;
			s_lvlContext[6] = rect[0];
			s_lvlContext[7] = rect[1];
			s_lvlContext[8] = rect[2];
			s_lvlContext[9] = rect[3];
			s_lvlContext[10] = 0;
			
			int t_collision= lvlGetCollision(); 
			if ((t_collision & 1) == 0)
				cEntity.s_is_crouched_under_wall = false;
			else
				cEntity.s_is_crouched_under_wall = true;
		}
			
		// The crouch test above overwrote every slot, so the context is reloaded before the main
		// test.
		s_lvlContext[2] = entity_.m_x;
		s_lvlContext[3] = entity_.m_y;
		s_lvlContext[0] = entity_.m_prevX;
		s_lvlContext[1] = entity_.m_prevY;
		s_lvlContext[4] = entity_.m_vx;
		s_lvlContext[5] = entity_.m_vy;
		s_lvlContext[6] = entity_.m_rX0;
		s_lvlContext[7] = entity_.m_rY0;
		s_lvlContext[8] = entity_.m_rX1;
		s_lvlContext[9] = entity_.m_rY1;
		s_lvlContext[10] = 0;

		int collision = lvlGetCollision();
		
		entity_.m_collision = collision;
		
		if (collision != 0) {
			
			// The collision pass may have moved the position and rectangle inside the context, so
			// they are copied back before the response is applied.
			entity_.m_x = s_lvlContext[2];
			entity_.m_y = s_lvlContext[3];
			entity_.m_rX0 = s_lvlContext[6];
			entity_.m_rY0 = s_lvlContext[7];
			entity_.m_rX1 = s_lvlContext[8];
			entity_.m_rY1 = s_lvlContext[9];
			
			lvlApplyCollision(entity_, collision);

			// Touching borders = not trigger
			if (entity_.m_trigger != -1) {
				entity_.m_trigger = -1;
			}

			// Only when the entity is pushed by a wall on the side it faces: left (4) while
			// direction is 1, right (8) while direction is 0.
			if (entity_.m_isOnRope && entity_.m_rpNode != -1 && (entity_.m_direction == 1 && (collision & 4) != 0 || entity_.m_direction == 0 && (collision & 8) != 0)) {
				// Correct rope
				
				// Update collision rect
				cEntity.updateEntityRect(entity_);
				
				// Compute intersect
				{
					int node0 = s_rpNodes[entity_.m_rpNode + 1];
					int node1 = s_rpNodes[entity_.m_rpNode + 2];
						
					int node0x = s_rpNodes[node0 + 4];
					int node0y = s_rpNodes[node0 + 5];
					int node1x = s_rpNodes[node1 + 4];
					int node1y = s_rpNodes[node1 + 5];
						
					// Get ropes node
					int t_ropeNode = s_rpNodes[entity_.m_rpNode + 0];
						
					// Get its cell
					int cell = s_rpRopes[t_ropeNode + 0];
						
					// Get cell x and y
					int gridx = s_rpGrid[cell + 0];
					int gridy = s_rpGrid[cell + 1];						
					// A vertical segment through the middle of the rectangle, in coordinates
					// relative to the rope's grid cell.
					int x0 = Math_IntToFixedPoint(entity_.m_rX0 + ((entity_.m_rX1 - entity_.m_rX0)/2) - gridx);
					int y0 = Math_IntToFixedPoint(entity_.m_rY0 - gridy);
					int x1 = x0;
					int y1 = Math_IntToFixedPoint(entity_.m_rY1 - gridy) * 2;
					int nRet = Math_SegmentIntersect(node0x,node0y,node1x,node1y,x0,y0,x1,y1);
					if (nRet != 1) {
						// This return also skips the roof-hang notice at the end of the method.
						return;
					}
					
					s_rpNodes[entity_.m_rpNode + 4] = s_Math_intersectX;
					s_rpNodes[entity_.m_rpNode + 5] = s_Math_intersectY;

					// Correct rest length
					int length = rpComputeLength(entity_.m_rpNode) - s_rpNodes[entity_.m_rpNode + 3];
					// The length moved onto this node is capped at node1's rest length, so node1
					// never drops below zero. The sum of the two rest lengths stays the same.
					if (s_rpNodes[node1 + 3] < length) {
						length = s_rpNodes[node1 + 3];
					}
					s_rpNodes[entity_.m_rpNode + 3] += length;
					s_rpNodes[node1 + 3] -= length;
					
					entity_.rpUpdatePositionFromRope();
				}
			}
			
		}
		if ((s_lvlContext[10] > 0) && (entity_.m_type == 7))
		{
        	entity_.notifyCanRoofHang(s_lvlContext[10]);
		}
	}

	static void lvlFree()
	{
		// Collision queries must not be used after this until a level is loaded again.
		s_lvl = null;
		s_colmapSprite = null;
	}
	
	static void debugLvl()
	{
		int camX = GLLibPlayer.Tileset_GetCameraX(3);
		int camY = GLLibPlayer.Tileset_GetCameraY(3);
		int endX = camX + GetScreenWidth() + 16;
		int endY = camY + GetScreenHeight() + 16;
		int i,dx = 0,dy = 0,x = 0;
		int index0 = lvlGetIndex(camX,camY);
		int index1 = lvlGetIndex(endX,camY);
		int t = index1 - index0;
		int w = GLLibPlayer.Tileset_GetLayerTileCountWidth(3);
		int end = lvlGetIndex(endX,endY);
		// Aligns drawing to the tile grid. camX = 37 gives dx = -5.
		dx = 16 * (camX / 16) - camX; dy = 16 * (camY / 16) - camY;
		x = dx;
		SetColor(0xff);

		for(i = index0;i <= end;){
			for(i = index0;i <= index1;i++){
				if(s_lvl[i] != -1){
					s_colmapSprite.PaintFrame(GLLib.g,s_lvl[i],dx,dy,0);
					DrawRect(dx,dy,16,16);
				}
				dx += 16;
			}
			dx = x;
			dy += 16;
			index0 += w;
			index1 = index0 + t;
		}
		SetColor(0xff0000);
		FillRect(s_dbgX - camX,s_dbgY - camY,16,16);
	}
	
   /** Check the collision box at the current position
    * @param dx : X offset of the box's first corner
    * @param dy : Y offset of the box's first corner
    * @param d03 : X offset of the box's second corner
    * @param d45 : Y offset of the box's second corner
    * @return Collision flags 1 up, 2 down, 4 left, 8 right
    */
	static int lvlInterpolate(int dx,int dy,int d03,int d45)
	{
		int x = GLLib.Math_FixedPointToInt(s_lvlContext[2]);
		int y = GLLib.Math_FixedPointToInt(s_lvlContext[3]);
		int x0 = x + dx;
		int y0 = y + dy;
		int x1 = x + d03;
		int y1 = y + d45;
		int xt=x/16;
		x0 /= 16;
		y0 /= 16;
		x1 /= 16;
		y1 /= 16;
		
		int u = s_lvlContext[4];
		int v = s_lvlContext[5];
		int c = 0;
		
		// Sides are tested only when the box moves toward them or is still. For example v > 0
		// (moving down) skips the ceiling test, and u > 0 skips the left test. On level type 1 the
		// floor is always tested.
		int top = (v > 0)?0:lvlCountHCollisionTileTop(x0,x1,y0);
		int bot;
		if(s_typeLevel == 1)
		{
			bot = lvlCountCollisionTileInHLine(x0,x1,y1);
		}
		else
		{
			bot = v < 0?0:lvlCountCollisionTileInHLine(x0,x1,y1);
		}
		int left = (u > 0)?0:lvlCountCollisionTileInVLine(y0,y1,x0);
		int right = (u < 0)?0:lvlCountCollisionTileInVLine(y0,y1,x1);
		
		// Runs whatever the motion is, and adds no flag. A roof tile in the top row only records
		// that row in s_lvlContext[10].
		lvlDetectRoofHCollision(x0,x1,y0);
		
		if(top > 0){ c |= 1; }
		if(bot > 0){ c |= 2; }
		if(left > 0){ c |= 4; }
		if(right > 0){ c |= 8; }
		
		// On verifie les angles
		boolean tl0 = lvlTestTilePosition(x0,y0);
		boolean tl1 = lvlTestTilePosition(x1,y0);
		boolean bl0 = lvlTestTilePosition(x0,y1);
		boolean bl1 = lvlTestTilePosition(x1,y1);
		
		boolean tlw = lvlIsTileAWall(s_lvl[lvlGetTileIndex(x0,y0)]);
		boolean trw = lvlIsTileAWall(s_lvl[lvlGetTileIndex(x1,y0)]);
		boolean blw = lvlIsTileAWall(s_lvl[lvlGetTileIndex(x0,y1)]);
		boolean brw = lvlIsTileAWall(s_lvl[lvlGetTileIndex(x1,y1)]);
		boolean tlw2 = lvlIsTileAWall(s_lvl[lvlGetTileIndex(xt,y0)]);
		
		// Corner rule: a single top hit that shares a corner with more than one side hit is taken
		// as wall sliding, not ceiling. If the middle column tile in the top row is a wall, the
		// top flag is kept.
		if(top == 1){
			if(tl0 && tlw && !tlw2){
				if(left > 1){ c &= ~1; } 
			}else if(tl1 && trw && !tlw2){
				if(right > 1){c &= ~1; }
			}
		}

		// A single floor hit at a corner is dropped when the matching side has more than one hit,
		// or one hit while moving toward that side.
		if(bot == 1){
			if(bl0 && blw){
				if(left > 1){c &= ~2; }
				else if(left == 1 && u < 0){c &= ~2; }  
			}else if(bl1 && brw){
				if(right > 1){c &= ~2;}
				else if(right == 1 && u > 0){c &= ~2;}
			}			
		}
		
		if(left == 1){
			if(tl0 && tlw){
				if(top > 1){ c &= ~4; }
			}else if(bl0 && blw){
				if(bot > 1){c &= ~4; }
			}
		}

		if(right == 1){
			if(tl1 && trw){
				if(top > 1){ c &= ~8; }
			}else if(bl1 && brw){
				if(bot > 1){ c &= ~8; }
			}
		}
		
		// After any hit, slots 6-9 hold tile coordinates, not pixels. Example: x = 100, dx = -8,
		// d03 = 8 gives x0 = 5 and x1 = 6.
		if(c != 0){	
			s_lvlContext[6] = x0;
			s_lvlContext[7] = y0;
			s_lvlContext[8] = x1;
			s_lvlContext[9] = y1; 
		}			

		
		return c;
	}
	
}
