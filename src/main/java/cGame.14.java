public class cGame extends GLLib {

    static cEntity[] s_spEntities = new cEntity[64];
    //temp variables
    static int s_comRectX0;
    static int s_comRectX1;

    static byte[] s_lvl;

    /*===============================
    Level collision funcs
    ===============================*/
    static int[] s_lvlContext = new int[11];

    //collision response for each collision info
    static byte[] s_lvlCollisionResponse = {0, 2, 1, 10, 4, 8, 6, 4, 3, 7, 5, 3, 9, 9, 1, 10};

    static int s_currentLevel;
    static cEntity s_game_player;

    /*===============================
    //Level interpolating funcs
    ===============================*/
    static int lvlGetCollision() {
        // Division truncates toward zero, so the start snaps down to a multiple of 16 for positive
        // values and up for negative ones.
        int x0_ = s_lvlContext[0] / 16 * 16;
        int y0_ = s_lvlContext[1] / 16 * 16;

        int x1_ = s_lvlContext[2];
        int y1_ = s_lvlContext[3];

        int x = Math_FixedPointToInt(x1_);
        int y = Math_FixedPointToInt(y1_);
        int u0_, v0_, u1_, v1_, dx_, dy_;
        int col;

        col = 0;

        // Rect edges relative to the end position. They stay fixed while the probe point moves, so
        // the rect is carried along the path.
        u0_ = s_lvlContext[6] - x;
        v0_ = s_lvlContext[7] - y;
        u1_ = s_lvlContext[8] - x;
        v1_ = s_lvlContext[9] - y;

        dx_ = x1_ - x0_;
        dy_ = y1_ - y0_;

        // Step 16 units along the longer axis and interpolate the other. With |dx| > |dy|, dx is
        // never 0. In the other branch dy 0 implies dx 0, and then neither loop runs, so no
        // division is by zero.
        if ((dx_ < 0 ? -dx_ : dx_) > (dy_ < 0 ? -dy_ : dy_)) { //is more horizontal or vertical ? then interpolate over the gretter one  preserving the sign
            if (x0_ < x1_) {
                for (x = x0_ + Math_IntToFixedPoint(16);
                        x < x1_;
                        x += Math_IntToFixedPoint(16)) {

                    // Slots 2 and 3 hold the probe point; on a hit they are left there, not at the
                    // end point.
                    s_lvlContext[2] = x;
                    s_lvlContext[3] = dy_ * (x - x0_) / (dx_)+y0_;

                    col = lvlInterpolate(u0_, v0_, u1_, v1_);
                    if (col != 0) {
                        return col;
                    }
                }
            } else { //(x1_ <= x0_)
                for (x = x0_ - Math_IntToFixedPoint(16);
                        x > x1_;
                        x -= Math_IntToFixedPoint(16)) {

                    s_lvlContext[2] = x;
                    s_lvlContext[3] = dy_ * (x - x0_) / (dx_)+y0_;

                    col = lvlInterpolate(u0_, v0_, u1_, v1_);
                    if (col != 0) {
                        return col;
                    }
                }
            }
        } else { //(|dx_| <= |dy_|)
            if (y0_ < y1_) {
                for (y = y0_ + Math_IntToFixedPoint(16);
                        y < y1_;
                        y += Math_IntToFixedPoint(16)) {

                    s_lvlContext[3] = y;
                    s_lvlContext[2] = dx_ * (y - y0_) / dy_ + x0_;

                    col = lvlInterpolate(u0_, v0_, u1_, v1_);
                    if (col != 0) {
                        return col;
                    }
                }
            } else { //(y1_ <= y0_)
                for (y = y0_ - Math_IntToFixedPoint(16);
                        y > y1_;
                        y -= Math_IntToFixedPoint(16)) {
                    s_lvlContext[3] = y;
                    s_lvlContext[2] = dx_ * (y - y0_) / dy_ + x0_;

                    col = lvlInterpolate(u0_, v0_, u1_, v1_);
                    if (col != 0) {
                        return col;
                    }
                }
            }
        }

        //DOUBLE CHECK COLLISION POSITION, IF IS NOT COLLISION, CHECK LAST POSITION
        s_lvlContext[2] = x1_;
        s_lvlContext[3] = y1_;

        return lvlInterpolate(u0_, v0_, u1_, v1_);

    }

    static void lvlApplyCollision(cEntity entity, int i) {
        // i must be 0..15. Responses 0 and 9 do nothing, and 10 only warns.
        switch (s_lvlCollisionResponse[i]) {
            case 1:
                lvlCollisionGoTop(entity);
                break;
            case 2:
                lvlCollisionGoBottom(entity);
                break;
            case 3:
                lvlCollisionGoLeft(entity);
                break;
            case 4:
                lvlCollisionGoRight(entity);
                break;
            case 5:
                lvlCollisionGoTopLeft(entity);
                break;
            case 6:
                lvlCollisionGoTopRight(entity);
                break;
            case 7:
                lvlCollisionGoBottomLeft(entity);
                break;
            case 8:
                lvlCollisionGoBottomRight(entity);
                break;
            case 10:
                Warning("ALERT:cGame_Level.h:2008:Invalid collision!");
                return;
        }

    }

    /*
    Approach
    	For limiting the zone of the ground
    		_limitData is format: rX0,rY0,width,height (rX0,rY0 is the start point of rect)
     */

    /*===============================
    Level Limit Utils
    ===============================*/
    static int s_limitRx0;
    static int s_limitRy0;
    static int s_limitRx1;
    static int s_limitRy1;
    static short[] s_limitData;
    static int s_limitDataIndex;

    /*
     * unLoad the memoy used for the limit data
     */
    static void unLoadLimitData() {
        s_limitData = null;
    }

    /*
     * Set the  limit params to default
     */
    static void initLimitData() {
        s_limitDataIndex = -1;
        s_limitRx0 = -1;
        s_limitRy0 = -1;
        s_limitRx1 = -1;
        s_limitRy1 = -1;
    }

    /*
     * Get the data set by the level designe in a given point of tile map
     */
    static void getLimitData(int index_) {
        // index_ is an offset into s_limitData, not a record number; four shorts are read from it.
        if (s_limitData == null) {
            return;
        }

        // A repeated index is skipped. initLimitData sets the index to -1, so the next call
        // reloads.
        if (s_limitDataIndex == index_) {
            return;
        }
        int idx;
        s_limitDataIndex = index_;
        idx = index_;

        s_limitRx0 = s_limitData[idx + 0];
        s_limitRy0 = s_limitData[idx + 1];

        // Stored as start plus width/height, e.g. 100,40,50,30 gives x 100..150 and y 40..70.
        s_limitRx1 = s_limitRx0 + s_limitData[idx + 2];
        s_limitRy1 = s_limitRy0 + s_limitData[idx + 3];
    }

    static void testLimitZoneCancel() {
        cEntity entity;
        boolean Entity_all_clear_in_limit_zone = true;
        int x, y;

        x = Math_FixedPointToInt(s_game_player.m_x);
        y = Math_FixedPointToInt(s_game_player.m_y);

        // Only entities at the player's point are examined.
        int numberOfEntities = spGetEntities(cEntity.s_grid, x, y, x, y, cEntity.s_entities);
        //if numberOfEntities == 0, the foreach is ignored
        for (int i = 0; i < numberOfEntities; i++) {
            entity = s_spEntities[i];
            // Min/Max keep negative widths working. The test is strict, so an entity on the border
            // does not hold the zone.
            if ((entity.m_type == 26 && !entity.s_isDead
                    || entity.m_type == 40
                    || entity.m_type == 41
                    || entity.m_type == 42
                    || entity.m_type == 53
                    || entity.m_type == 37)
                    && (Math_FixedPointToInt(entity.m_x) > Math_Min(s_limitRx0, s_limitRx1) && Math_FixedPointToInt(entity.m_x) < Math_Max(s_limitRx0, s_limitRx1))
                    && (Math_FixedPointToInt(entity.m_y) > Math_Min(s_limitRy0, s_limitRy1) && Math_FixedPointToInt(entity.m_y) < Math_Max(s_limitRy0, s_limitRy1))) {
                Entity_all_clear_in_limit_zone = false;
            }
        }
        // The zone clears only when none of the listed types (26 only while alive) is inside.
        if (Entity_all_clear_in_limit_zone) {
            initLimitData();
        }

    }

    static void lvlHandleLimitZoneCollision(cEntity ent_) {
        //no active limit zone
        if (s_limitRx0 == -1 && s_limitRy0 == -1) {
            return;
        }


        cEntity.updateFrameRect(ent_);



        // The rect is not refreshed between checks, so with a rect wider than the zone both shifts
        // apply. Zone 100..150 with rect 90..170 moves +10, then -20, net -10: the right edge
        // wins.
        if (ent_.m_rX0 < s_limitRx0) {
            ent_.m_x += Math_IntToFixedPoint(s_limitRx0 - ent_.m_rX0);
        }
        if (ent_.m_rY0 < s_limitRy0) {
            ent_.m_y += Math_IntToFixedPoint(s_limitRy0 - ent_.m_rY0);
        }

        if (ent_.m_rX1 > s_limitRx1) {
            ent_.m_x += Math_IntToFixedPoint(s_limitRx1 - ent_.m_rX1);
        }
        if (ent_.m_rY1 > s_limitRy1) {
            ent_.m_y += Math_IntToFixedPoint(s_limitRy1 - ent_.m_rY1);
        }


    }

    static void handleEntityCollisions() {

        int i;
        cEntity e;
        boolean collision;
        cEntity p = s_game_player;
        //clear the blocked flags of the last frame
        p.unsetFlag(2);
        p.unsetFlag(3);


        if ((!p.testFlag(4)) && !cEntity.b_isFinalBoss_shotting) {
            return;
        }

        int x, y;

        x = Math_FixedPointToInt(s_game_player.m_x);
        y = Math_FixedPointToInt(s_game_player.m_y);
        int numberOfEntities = spGetEntities(cEntity.s_grid, x, y, x, y, cEntity.s_entities);
        //if numberOfEntities == 0, the foreach is ignored
        for (i = 0; i < numberOfEntities; i++) {
            e = s_spEntities[i];

            if ((e != (s_game_player)) && (e.m_layer == s_game_player.m_layer) && (e.m_iCurrentState != 4) && e.testFlag(4)) {
                e.unsetFlag(2);
                e.unsetFlag(3);


                // Uses the player's rect as it stood on entry. Only m_x is changed below, and no
                // rect is refreshed, so later entities in this loop are tested against the
                // player's old rect.
                collision = comGetUnionBetweenRects(p.m_rX0, p.m_rY0, p.m_rX1, p.m_rY1, e.m_rX0, e.m_rY0, e.m_rX1, e.m_rY1);

                if (collision) {
                    int px, ex, old_px, old_ex, p_dx, e_dx, r_dx;

                    if (e.m_type == 92) {
                        e.setFlag(8);
                    }

                    px = Math_FixedPointToInt(p.m_x);
                    ex = Math_FixedPointToInt(e.m_x);
                    old_px = px;
                    old_ex = ex;

                    if (px < ex) {
                        p.setFlag(3);
                        e.setFlag(2);
                    } else               //(px >= ex)
                    {
                        p.setFlag(2);
                        e.setFlag(3);
                    }

                    //How did they collide ?
                    p_dx = (px - (Math_FixedPointToInt(p.m_prevX)));
                    e_dx = (ex - (Math_FixedPointToInt(e.m_prevX)));
                    // Overlap width in pixels, read from s_comRectX0/X1 straight after
                    // comGetUnionBetweenRects; nothing in between may change them.
                    r_dx = (s_comRectX1 - s_comRectX0);

                    if ((p_dx != 0) && (e_dx != 0)) // both are moving
                    {
                        // The one behind in the direction of travel is pushed back by the overlap:
                        // both moving left with the entity at smaller x pushes the player right by
                        // r_dx.
                        if ((p_dx < 0 ? -1 : 1) == (e_dx < 0 ? -1 : 1)) { // moving in the same direction
                            if (((p_dx < 0 ? -1 : 1) < 0 && ex < px) || ((p_dx < 0 ? -1 : 1) > 0 && ex > px)) {
                                px += r_dx * (p_dx > 0 ? -1 : 1);
                            } else {
                                ex += r_dx * (e_dx > 0 ? -1 : 1);
                            }
                        } else { // moving in opposite directions
                            // Both go back to their previous x only when the player heads toward
                            // the entity; when they move apart nothing changes.
                            if (((px < ex) && ((p_dx < 0 ? -1 : 1) > 0)) || ((px > ex) && ((p_dx < 0 ? -1 : 1) < 0))) {
                                //go back
                                px = Math_FixedPointToInt(p.m_prevX);
                                ex = Math_FixedPointToInt(e.m_prevX);
                            }
                        }
                    } else if (p_dx != 0) { // only the player moves: push it by the overlap, or the other one if there is no room
                        // diff always points away from the other body. Example: r_dx 6, player
                        // moving right and left of the entity gives diff -6; if that spot
                        // collides, the entity is pushed +6 instead.
                        int diff = r_dx * (p_dx > 0 ? -1 : 1);
                        if ((p_dx > 0 && px > ex) || (p_dx < 0 && px < ex)) {
                            diff *= -1;
                        }
                        boolean valid = isNewPositionValid(p, Math_IntToFixedPoint(px + diff), p.m_y);
                        if (valid) {
                            px += diff;
                        } else {
                            ex -= diff;
                        }
                    } else if (e_dx != 0) { // only the entity moves: push it by the overlap, or the player if there is no room
                        int diff = r_dx * (e_dx > 0 ? -1 : 1);
                        if ((e_dx > 0 && ex > px) || (e_dx < 0 && ex < px)) {
                            diff *= -1;
                        }
                        boolean valid = isNewPositionValid(e, Math_IntToFixedPoint(ex + diff), e.m_y);
                        if (valid) {
                            ex += diff;
                        } else {
                            px -= diff;
                        }
                    } else { //(p_dx == 0 && e_dx == 0) split the overlap between both
                        // Integer halving drops a pixel on odd overlaps: r_dx 5 moves each by 2
                        // and leaves 1 pixel of overlap, while r_dx 1 moves nothing. Each side
                        // moves only if its own spot is free.
                        int diff = r_dx / 2;
                        if (px < ex) {
                            if (isNewPositionValid(p, Math_IntToFixedPoint(px - diff), p.m_y)) {
                                px -= diff;
                            }
                            if (isNewPositionValid(e, Math_IntToFixedPoint(ex + diff), e.m_y)) {
                                ex += diff;
                            }
                        } else { //(px >= ex)
                            if (isNewPositionValid(p, Math_IntToFixedPoint(px + diff), p.m_y)) {
                                px += diff;
                            }
                            if (isNewPositionValid(e, Math_IntToFixedPoint(ex - diff), e.m_y)) {
                                ex -= diff;
                            }
                        }
                    }

                    // Write back only when the pixel value changed, because the round trip through
                    // whole pixels drops the sub-pixel part of m_x.
                    if (px != old_px) {
                        p.m_x = Math_IntToFixedPoint(px);
                    }
                    if (ex != old_ex) {
                        e.m_x = Math_IntToFixedPoint(ex);
                    }
                }
            }


        }


    }

    /**
     * new_x and new_y are fixed point. Returns true when lvlGetCollision reports 0 at that spot.
     */
    static boolean isNewPositionValid(cEntity entity_, int new_x, int new_y) {

        /*
         * Check if the new posible position has collision or not
         * based on the current entity collision bounding box
         */
        int save_x = entity_.m_x;
        int save_y = entity_.m_y;

        int save_rX0 = entity_.m_rX0;
        int save_rY0 = entity_.m_rY0;
        int save_rX1 = entity_.m_rX1;
        int save_rY1 = entity_.m_rY1;


        //new entity x and y position
        entity_.m_x = new_x;
        entity_.m_y = new_y;

        //Pass the X Y position to the context
        s_lvlContext[0] = entity_.m_x;
        s_lvlContext[1] = entity_.m_y;
        s_lvlContext[2] = new_x;
        s_lvlContext[3] = new_y;
        s_lvlContext[4] = (new_x - entity_.m_x);
        s_lvlContext[5] = (new_y - entity_.m_y);

        //Update rect and pass the new collision rect
        cEntity.updateFrameRect(entity_); //[OJO] esta funcion tiene un  efecto colateral
        s_lvlContext[6] = entity_.m_rX0;
        s_lvlContext[7] = entity_.m_rY0;
        s_lvlContext[8] = entity_.m_rX1;
        s_lvlContext[9] = entity_.m_rY1;

        // Restore rect and position so the probe leaves the entity as it was. Only s_lvlContext
        // keeps the probe values, overwriting whatever a caller had there.
        entity_.m_rX0 = save_rX0;
        entity_.m_rY0 = save_rY0;
        entity_.m_rX1 = save_rX1;
        entity_.m_rY1 = save_rY1;

        //back to default
        entity_.m_x = save_x;
        entity_.m_y = save_y;
        cEntity.updateFrameRect(entity_);



        //Collision. Check if the new position has collision
        int collision = lvlGetCollision();

        if (collision != 0) {
            return false;
        }

        return true;


    }

    static int lvlFallSavingCollisionTileInVLine(cEntity ent_) {
        //to determine entity is not falling into a hole: looks for a ladder in the column in front
        int y0_ = lvlGetYInTiles(ent_.m_rY0) + 1;
        int y1_ = lvlGetYInTiles(ent_.m_rY1) + 1;
        int x_ = lvlGetXInTiles(ent_.m_rX0) - 1;

        if (ent_.m_direction == 1) {
            x_ = lvlGetXInTiles(ent_.m_rX1) + 1;
        }

        int i, end, tile, w;

        end = lvlGetTileIndex(x_, y1_ + 1);
        w = GLLibPlayer.Tileset_GetLayerTileCountWidth(3);


        // Rows are w apart, the tile width of layer 3, which s_lvl must share.
        for (i = lvlGetTileIndex(x_, y0_); i < end; i += w) {
            tile = s_lvl[i];
            if ((tile == 24) || (tile == 66)) {
                return tile;
            }
        }

        return -1;

    }

    static boolean lvlHitCollisionTileInVLine(cEntity ent_) {
        //determine if there is near a wall to dont hit during the movement
        int y0_ = lvlGetYInTiles(s_game_player.m_rY1);
        int x0_ = lvlGetXInTiles(s_game_player.m_rX0) - 1;

        // Here direction 0 looks right, while in lvlFallSavingCollisionTileInVLine direction 1
        // does. ent_ is not read.
        if (s_game_player.m_direction == 0) {
            x0_ = lvlGetXInTiles(s_game_player.m_rX1) + 1;
        }

        // -1 counts as no tile. Returns false only when both the foot row and the row below hold
        // tiles.
        if ((s_lvl[lvlGetTileIndex(x0_, y0_)] != -1) && (s_lvl[lvlGetTileIndex(x0_, y0_ + 1)] != -1)) {
            return false;
        }
        return true;

    }

    static int lvlCanForceFall(cEntity ent_) {
        //to determine entity is not falling into a hole
        int y0_ = lvlGetYInTiles(Math_FixedPointToInt(ent_.m_y)) + 1;
        int y1_ = lvlGetYInTiles(Math_FixedPointToInt(ent_.m_y)) + 2;
        int x_ = lvlGetXInTiles(Math_FixedPointToInt(ent_.m_x)) - 1;

        int i, end, tile, w, retX;

        end = lvlGetTileIndex(x_, y1_ + 1);
        w = GLLibPlayer.Tileset_GetLayerTileCountWidth(3);
        retX = -1;

        int x_empty_offset = 1;
        if (ent_.m_direction == 1) {
            x_empty_offset *= -1;

            int y_test = lvlGetYInTiles(ent_.m_rY1) + 1;
            int x_test = lvlGetXInTiles(ent_.m_rX0) - 1;

            // A tile diagonally below the front edge rules out a forced fall.
            if (s_lvl[lvlGetTileIndex(x_test, y_test)] != -1) {
                return -1;
            }

        } else {	//direction 0

            int y_test = lvlGetYInTiles(ent_.m_rY1) + 1;
            int x_test = lvlGetXInTiles(ent_.m_rX1) + 1;

            if (s_lvl[lvlGetTileIndex(x_test, y_test)] != -1) {
                return -1;
            }


            x_++;
        }

        // Checks two columns: x-1 and x when facing direction 1, x and x+1 otherwise. end stays at
        // the first column, yet still lies past row y1_ for the next ones, so both rows are read.
        for (int cnt = 0; cnt < 2; cnt++) {
            for (i = lvlGetTileIndex(x_, y0_); i < end; i += w) {
                tile = s_lvl[i];
                if (tile == 24) {
                    // The neighbour on the side given by x_empty_offset must be -1. Returns the
                    // column's left edge in pixels.
                    if (s_lvl[i + x_empty_offset] == -1) {
                        return x_ * 16;
                    }
                }
            }
            x_++;
        }
        // retX is never changed, so -1 means none found.
        return retX;

    }


    /*======================================================
    LEVEL ADDS and FX
    ======================================================*/
    public final static byte[] LEVEL_ADDS_LAYER = {
        -1,
        1,
        -1,
        -1,
        3,
        4,
        -1,
        5,
    };
    static GLLibPlayer[] s_levelAddsAnim;
    static int[] s_levelAddsAnimPos;
    static int[] s_levelAddsFrame;
    static int[] s_levelAddsAnimOffset;
    static int[] s_levelAddsFrameOffset;
    static int[] s_levelAddRect;
    public static ASprite[] s_test2_sprites_adds;

    static void loadLevelAdds() {


        // s_currentLevel must be 0..7. -1 in the table means the level has no adds.
        if (LEVEL_ADDS_LAYER[s_currentLevel] == -1) {
            return;

        }

        Pack_Open("/14");
        byte[] data = Pack_ReadData(LEVEL_ADDS_LAYER[s_currentLevel]);
        Pack_Close();

        int[] animCounts = new int[5];
        int[] frameCounts = new int[5];

        byte id;
        int i, k, pos;


        pos = 0;
        // data must be whole 8-byte records: id 19 or 20, x short, y short, sprite, frame or anim,
        // then layer 0..4.
        while (pos < data.length) {
            id = data[pos];

            if (id == 19) {
                frameCounts[data[pos + 7]]++;				// count per layer (static frames)
                pos += 8;
            } else if (id == 20) {
                animCounts[data[pos + 7]]++;				// count per layer (static animations)
                pos += 8;
            }
        }

        s_levelAddRect = new int[4];

        //counts to test sizes
        int totalAnims = 0;
        int totalFrames = 0;
        for (k = 0; k < animCounts.length; k++) {
            totalAnims += animCounts[k];
        }
        for (k = 0; k < frameCounts.length; k++) {
            totalFrames += frameCounts[k];
        }

        if (totalAnims > 0) {
            s_levelAddsAnim = new GLLibPlayer[totalAnims];
            s_levelAddsAnimPos = new int[totalAnims * 2];

            s_levelAddsAnimOffset = new int[5];
            for (k = 0; k < 5; k++) {
                if (k == 0) {
                    s_levelAddsAnimOffset[k] = 0;
                } else {
                    // Anim offsets count records, while frame offsets count ints (4 per frame).
                    // Counts 2,0,3,1,0 give offsets 0,2,2,5,6.
                    s_levelAddsAnimOffset[k] = s_levelAddsAnimOffset[k - 1] + animCounts[k - 1];
                }
            }

            //reset to save the counting operating and use the same aplied offset, less data in this way
            for (k = 0; k < 5; k++) {
                // Counts become write cursors for the second pass, so each layer fills its own
                // slice.
                animCounts[k] = s_levelAddsAnimOffset[k];
            }
        }


        if (totalFrames > 0) {
            s_levelAddsFrame = new int[totalFrames * 4];

            s_levelAddsFrameOffset = new int[5];
            for (k = 0; k < 5; k++) {
                if (k == 0) {
                    s_levelAddsFrameOffset[k] = 0;
                } else {
                    s_levelAddsFrameOffset[k] = s_levelAddsFrameOffset[k - 1] + (frameCounts[k - 1] * 4);
                }
            }

            //reset to save the counting operating and use the same apllied offset, less data in this way
            for (k = 0; k < 5; k++) {
                frameCounts[k] = s_levelAddsFrameOffset[k];
            }
        }

        //fill on level pack, original entyty postion
        pos = 0;
        while (pos < data.length) {
            id = data[pos];

            if (id == 19) {
                k = data[pos + 7];											// Get Layer
                i = frameCounts[k];

                s_levelAddsFrame[i + 0] = Mem_GetShort(data, pos + 1);
                s_levelAddsFrame[i + 1] = Mem_GetShort(data, pos + 3);
                s_levelAddsFrame[i + 2] = data[pos + 5];
                s_levelAddsFrame[i + 3] = data[pos + 6];

                frameCounts[k] += 4;

                pos += 8;
            } else if (id == 20) {
                k = data[pos + 7];											// Get Layer
                i = animCounts[k];

                s_levelAddsAnimPos[i * 2 + 0] = Mem_GetShort(data, pos + 1);
                s_levelAddsAnimPos[i * 2 + 1] = Mem_GetShort(data, pos + 3);

                s_levelAddsAnim[i] = new GLLibPlayer();
                // s_test2_sprites_adds must be loaded before this.
                s_levelAddsAnim[i].SetSprite(s_test2_sprites_adds[data[pos + 5]]);
                // The world position stays in s_levelAddsAnimPos; drawLevelAdds sets the screen
                // position each frame.
                s_levelAddsAnim[i].SetPos(0, 0);
                s_levelAddsAnim[i].SetAnim(data[pos + 6], -1);

                animCounts[k]++;

                pos += 8;
            }
        }

    }

    static void updateLevelAdds(int dt) {
        if (s_levelAddsAnim == null) {
            return;

        }

        //Update animated elements
        for (int i = 0; i < s_levelAddsAnim.length; i++) {
            // Every anim advances, on screen or not, so they stay in step.
            s_levelAddsAnim[i].Update(dt);
        }


    }

    static void drawLevelAdds(int layer, int camX, int camY) {

        boolean isOnScreen;
        ASprite spr;
        int i, j, anim, frame, x, y, last_cnt, sprite;

        if (s_levelAddsAnim != null) {

            j = s_levelAddsAnimOffset[layer];
            // layer must be 0..4. Layer 4 runs to the array end; the others stop at the next
            // layer's offset.
            last_cnt = (layer == 4) ? s_levelAddsAnim.length : s_levelAddsAnimOffset[layer + 1];
            for (i = j; i < last_cnt; i++) {
                x = s_levelAddsAnimPos[i * 2 + 0] - camX;
                y = s_levelAddsAnimPos[i * 2 + 1] - camY;

                anim = s_levelAddsAnim[i].GetAnim();
                frame = s_levelAddsAnim[i].GetFrame();

                spr = s_levelAddsAnim[i].GetSprite();
                spr.GetAFrameRect(s_levelAddRect, anim, frame, x, y, 0);


                //check if is on screen to paint
                isOnScreen = Math_RectIntersect(0, 0, GetScreenWidth(), GetScreenHeight(), s_levelAddRect[0], s_levelAddRect[1], s_levelAddRect[2], s_levelAddRect[3]);

                if (isOnScreen) {
                    s_levelAddsAnim[i].SetPos(x, y);   //set for auto paint
                    s_levelAddsAnim[i].Render();
                }

            }

        }

        if (s_levelAddsFrame != null) {

            j = s_levelAddsFrameOffset[layer];
            last_cnt = (layer == 4) ? s_levelAddsFrame.length : s_levelAddsFrameOffset[layer + 1];
            for (i = j; i < last_cnt; i += 4) {
                x = s_levelAddsFrame[i + 0] - camX;
                y = s_levelAddsFrame[i + 1] - camY;


                sprite = s_levelAddsFrame[i + 2];
                frame = s_levelAddsFrame[i + 3];


                spr = s_test2_sprites_adds[sprite];
                if (sprite == -2) {
                    //recaculate position with the camera of the collision layer
                    camX = GLLibPlayer.Tileset_GetCameraX(3);
                    camY = GLLibPlayer.Tileset_GetCameraY(3);


                    x = s_levelAddsFrame[i + 0] - camX;
                    y = s_levelAddsFrame[i + 1] - camY;

                }


                spr.GetFrameRect(s_levelAddRect, frame, x, y, 0);

                //check if is on screen to paint
                isOnScreen = Math_RectIntersect(0, 0, GetScreenWidth(), GetScreenHeight(), s_levelAddRect[0], s_levelAddRect[1], s_levelAddRect[2], s_levelAddRect[3]);

                if (isOnScreen) {
                    spr.PaintFrame(g, frame, x, y, 0);
                }


            }
        }

    }
}
