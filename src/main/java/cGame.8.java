public class cGame extends GLLib {

    static int game_iLastState;
    static int game_iStateTime;
    static int loading_Type;
    static int loading_NextState;
    static int menu_Transition;
    static boolean game_bOverlay						= false;
    static boolean game_bOverlayEvent					= false;
    static int game_OverlayID;
    static int game_OverlayStatus;

    public static int s_debrief_currentState						= 0;
    public static boolean s_debrief_stateInit 							= false;

    public static boolean s_debrief_showResult							= true;
    static int s_numberOfRetriesUsed;
    static int s_numberOfEarnedWoodsprites;
    static int s_savedNumberOfWoodsprites;

    static int s_currentLevel;
    static int s_typeLevel;
    static cEntity s_game_player;
    static cEntity s_game_thantor;

    /**
     * Indexed [s_Difficulty][s_currentLevel], so these must stay within 0..2 and 0..10.
     */
    static int[][] s_Level_bonus_Array		= new int[3][11];

    static boolean s_needDrawWarning;
    static boolean s_needWaitScroll;
    static int s_LeftNumberOfWoodsprites	= 0;

    public static int s_Difficulty= 0;
    public static int s_continueNum;
    static int s_scrollStep;

    public static boolean is_ActiveBossMode		= false;
    public static boolean b_fxFade_white		= false;

    static int s_totalNumberOfWoodsprites;

    static int s_nbCollectibles;

    static boolean s_hudHide;

    /**
     * Index 5 is compared against the snapshot in s_abPlayerStatsCopy to decide whether player HP
     * is recomputed.
     */
    static int[] s_abPlayerStats = {	AB_INITIAL_SCORE, AB_INITIAL_SCORE, AB_INITIAL_SCORE,
            AB_INITIAL_SCORE, AB_INITIAL_SCORE, AB_INITIAL_SCORE };
    static int[]s_abPlayerStatsCopy = new int[6];
    static int s_abSelectedAbility;
    static int s_abCurrentIncrease;
    static int s_abCurrentSpeed;
    static int s_abCurrentDescLevel;
    static int s_abCurrentDescLevelTimer;
    static boolean s_abShowHelp;
    static int s_abDesTextPosX;
    static int s_abDesTextWidth;

    static ASprite s_mnBackground;
    static ASprite s_mnSkin;

    static int s_scrollStartTime;
    static boolean s_shootEndLevel;

    static ASprite[] game_sprites;

    static int m_genericCounter;
    static long m_genericTimer;

    static boolean redrawAll = false;

    public void game_handleMessage_STATE_SHOWSTATS( int message ) throws Exception
    {
        if( message == 0 )
        {
            debugShowStats(false);
            debugTeleport(false);

            s_debrief_currentState = 0;
            s_debrief_stateInit = false;
            s_debrief_showResult = false;

            softkey_Init(-1, 5, false);

            m_genericCounter = 1;
            m_genericTimer = 0;
            s_hudHide = true;
            redrawAll = true;

            debrief_computeScores();
        }

        if( message == 1 )
        {
            if(s_needDrawWarning && (s_typeLevel == 1 ))
            {
                if(WasAnyKeyPressed() == 5 || WasAnyKeyPressed() == 11)
                {
                    s_needDrawWarning = false;
                    game_SwitchState(24);
                }
                // Pixels per second scaled by the frame time in ms: a 50 ms frame moves the text 2
                // pixels up.
                int scrollspeed = 40;
                // Scrolling waits until drawing has found the text taller than the 190-pixel clip.
                if(!s_needWaitScroll)
                {
                    // hold the text still for the first two seconds
                    if(game_iStateTime - s_scrollStartTime < 2000)
                        scrollspeed = 0;
                    s_scrollStep -= (scrollspeed*s_game_frameDT)/1000;
                }
                return;
            }

            debrief_update();

            int keyPressed = WasAnyKeyPressed();
            if(keyPressed == 18 || keyPressed == 5 || keyPressed == 11)
            {
                if( s_debrief_currentState == 12 )
                {
                    // With no falling woodsprites to show, earned woodsprites go straight into the
                    // total. The scrolling warning comes first when this level already has a
                    // recorded bonus.
                    if( s_typeLevel == 1 || s_numberOfEarnedWoodsprites == 0 )
                    {
                        s_hudHide = true;
                        if(s_Level_bonus_Array[s_Difficulty][s_currentLevel] != 0)
                        {

                            s_needDrawWarning = true;
                            s_needWaitScroll = true;
                        }
                        else
                            game_SwitchState(24);

                        s_totalNumberOfWoodsprites += s_numberOfEarnedWoodsprites;
                    }
                    else
                    {
                        b_fxFade_white = true;
                        fxFadeStart(3);
                        // The total is not increased here; only falling woodsprites are spawned
                        // from the earned count.
                        clGenerateFallingWoodsprites( s_numberOfEarnedWoodsprites );
                        game_SwitchState( 19 );

                    }
                }
                else
                {
                    // Debrief state 10 cannot be skipped by a key.
                    if( s_debrief_currentState != 10 )
                    {
                        debrief_skip();
                    }
                }
            }
        }

        if( message == 2 )
        {
            if(s_needDrawWarning && (s_typeLevel == 1))
            {
                softkey_Init(-1, -1, false);
                SetClip(0, 0, GetScreenWidth(), GetScreenHeight());
                SetColor(0);
                FillRect(0, 0, GetScreenWidth(), GetScreenHeight());
                if(s_mnSkin != null && s_mnBackground!=null)
                {
                    s_mnBackground.PaintFrame(g,0,0,0,0);
                }

                SetClip(10, 60, 220, 190);

                int warningFontType = 2;
                ASprite mfont = game_sprites[warningFontType];
                short[] temp = mfont.WraptextB(GetString(227), 220, 190);
                // Wrapped text height: 12 lines of 14 pixels with 2-pixel spacing gives 168 + 22 =
                // 190, which fits the clip and never scrolls.
                int tsize = mfont.GetLineHeight() * temp[0] + mfont.GetLineSpacing() * (temp[0] - 1);
                if(s_needWaitScroll && tsize > 190)
                {
                    s_scrollStartTime = game_iStateTime;
                    s_needWaitScroll = false;
                }

                mfont.DrawPageB(g, GetString(227), temp, 120, 60+ s_scrollStep, 0, temp[0], 1);
                short lines = temp[0];
                tsize = lines*mfont.GetLineHeight() + mfont.GetLineSpacing()*(lines-1);
                if(s_scrollStep <= -tsize)
                {
                    // restart the scrolling text from the bottom
                    s_scrollStep = 244;
                }

                SetClip(0, 0, GetScreenWidth(), GetScreenHeight());


                // Blinks the prompt, visible 5 frames out of every 10.
                if ((( s_game_currentFrameNB % 10)  < 5))
                {
                    game_sprites[warningFontType].DrawString( g, GetString(24), 120, 266, 3 );
                }

                return;
            }
            gameDraw();
            SetClip( 0,0,GetScreenWidth(), GetScreenHeight() );
            SetColor( 0x000000 );
            FillRect( 0,GetScreenHeight()-20, GetScreenWidth(), 20 );

            if(!game_bOverlay)
            {
                AlphaRect_SetColor(0xFF000000);
                AlphaRect_Draw(g, 0, 0, 240, 304);
                debrief_drawBG();
                SetClip( 0,0,GetScreenWidth(), GetScreenHeight() );
            }
            debrief_drawContent();
            debrief_drawNewRecord();
        }
    }

    public void game_handleMessage_STATE_SHOWABILITIES( int message ) throws Exception
    {

        if( message == 0 )
        {
            abLoad();
            s_abSelectedAbility = 0;
            s_abCurrentDescLevel = 0;
            s_abCurrentDescLevelTimer = 2500;
            s_abCurrentSpeed = 1;
            System.arraycopy( s_abPlayerStats, 0, s_abPlayerStatsCopy, 0, 6 );
            s_abCurrentIncrease = 0;
            s_abShowHelp = true;
            s_hudHide = true;

            // Same condition as when leaving this state. The previous best bonus is removed from
            // the total (floored at 0) and the record keeps the higher value. With total 30,
            // record 20 and 5 left over, this gives total 15 and record 30.
            if( game_iLastState == 19 || (s_typeLevel == 1 && game_iLastState == 23))
            {
                int tempsave = s_totalNumberOfWoodsprites;
                s_totalNumberOfWoodsprites -= s_Level_bonus_Array[s_Difficulty][s_currentLevel];
                if(s_totalNumberOfWoodsprites <0)
                    s_totalNumberOfWoodsprites = 0;
                if(tempsave >s_Level_bonus_Array[s_Difficulty][s_currentLevel])
                    s_Level_bonus_Array[s_Difficulty][s_currentLevel] = tempsave;
                s_totalNumberOfWoodsprites += s_LeftNumberOfWoodsprites;
            }
            // Snapshot used on exit to measure how many woodsprites were spent.
            s_savedNumberOfWoodsprites = s_totalNumberOfWoodsprites;

            stopAllSound();
            // The description text starts at the right screen edge; its measured width decides
            // when it has passed.
            s_abDesTextPosX = 240;
            final int fontId_ = 1;

            int strdesc_id = 251 + s_abCurrentDescLevel;
            // Three strings per ability.
            int strabi_id = 254 + s_abSelectedAbility * 3 ;
            String str = GetString( strdesc_id ) + " " + GetString(strabi_id);

            game_sprites[fontId_].UpdateStringSize( str );

            s_abDesTextWidth = ASprite.GetCurrentStringWidth() + 0;

        }
        if( message == 3 )
        {
            if(abGetLevelFromScore(s_abPlayerStats[5]) != abGetLevelFromScore(s_abPlayerStatsCopy[5]))
            {
                s_game_player.setPlayerHpAccordingAbility();
            }

            if( s_totalNumberOfWoodsprites != s_savedNumberOfWoodsprites )
            {
                // Spent woodsprites also reduce the collectible count, floored at 0.
                s_nbCollectibles -= ((s_savedNumberOfWoodsprites - s_totalNumberOfWoodsprites));
                if( s_nbCollectibles < 0 )
                    s_nbCollectibles = 0;
            }
            if( game_iLastState == 19 || (s_typeLevel == 1 && game_iLastState == 23))
            {
                // Keeps the remaining total for the next visit; it is added back at the entry
                // step.
                s_LeftNumberOfWoodsprites = s_totalNumberOfWoodsprites;
            }
        }

        if( message == 1 )
        {
            abUpdate();
        }
        if( message == 2 )
        {
            gameDraw();
            SetClip( 0,0,GetScreenWidth(), GetScreenHeight() );
            SetColor( 0x000000 );
            FillRect( 0,GetScreenHeight()-20, GetScreenWidth(), 20 );

            abRender();
        }
    }

    public void game_handleMessage_STATE_GAMEOVER( int message ) throws Exception
    {
        if( message == 0 )
        {
            // With continues left, message 231 is shown first and the continue confirmation (211)
            // follows it. With none left, confirmation 210 is shown directly.
            if(s_continueNum > 0)
            {
                overlay_Message( 231 );

                game_bOverlay = true;
                m_genericCounter = 1;
                m_genericTimer = 0;
            }
            else if(s_continueNum == 0)
            {
                menu_Transition = 2;
                overlay_Confirm( 210,1,false,1, 7 );
                m_genericCounter = 1;
                m_genericTimer = 0;
            }
            softkey_Init(-1, -1, false);
            redrawAll = true;
            s_shootEndLevel = false;
            is_ActiveBossMode = false;
        }
        if( message == 3 )
        {
            s_hudHide = false;
        }
        if( message == 1 )
        {
            // A negative continue count goes straight back to state 6 through the loading state.
            if(s_continueNum < 0 )
            {
                if(s_typeLevel != 1)
                    loading_Type = 4;
                else
                    loading_Type = 6;
                loading_NextState = 6;
                game_SwitchState( 4 );

                return;
            }
            if(game_bOverlayEvent)
            {
                game_bOverlayEvent= false;
                m_genericTimer = 0;
                m_genericCounter = 1;
                if(game_OverlayID == 231)
                {
                    menu_Transition = 2;
                    overlay_Confirm( 211,1,false );
                    m_genericCounter = 1;
                    m_genericTimer = 0;
                }
                else if(game_OverlayStatus == 1 || game_OverlayStatus == 2)
                {
                    // Choosing to continue uses one continue; only type-1 levels count it as a
                    // retry.
                    menu_Transition = 4;
                    if(s_typeLevel != 1)
                        loading_NextState = 19;
                    else
                    {
                        loading_NextState = 21;
                        s_numberOfRetriesUsed++;
                    }
                    s_continueNum--;
                }
                else if(game_OverlayStatus == 0)
                {
                    if(s_typeLevel != 1)
                        loading_Type = 4;
                    else
                        loading_Type = 6;
                    loading_NextState = 6;
                    game_SwitchState( 4 );
                }

                return;
            }

            else menu_WindowUpdate( true );
        }

        if( message == 2 )
        {
            // The full black clear runs once after entry or after an interrupt, then waits for the
            // next request.
            if( redrawAll || s_game_interruptNotify)
            {
                SetClip( 0,0,GetScreenWidth(), GetScreenHeight() );
                SetColor( 0x000000 );
                FillRect( 0,0, GetScreenWidth(), GetScreenHeight() );
                redrawAll = false;
            }
        }
    }

    // lists buffers
    static short[] s_spCells = new short[128];
    static short[] s_spDatas = new short[128];
    static cEntity[] s_spEntities = new cEntity[64];

    // generic args
    static int s_comRectX0;
    static int s_comRectY0;
    static int s_comRectX1;
    static int s_comRectY1;
    static int s_comPointX;
    static int s_comPointY;

    // Debug
    static int s_debugNumberOfRopes;
    static int s_debugNumberOfNodes;

    static short[] spCreateGrid( int gridWidth_, int gridHeight_, int cellWidth_, int cellHeight_ )
    {
        // header of 4 shorts, then 4 shorts per cell: x, y, count, head
        short[] grid = new short[ 4+ gridWidth_ * gridHeight_ * 4 ];

        // the grid info
        grid[2] = (short)gridWidth_;
        grid[3] = (short)gridHeight_;
        grid[0] = (short)cellWidth_;
        grid[1] = (short)cellHeight_;

        gridWidth_  *= cellWidth_;
        gridHeight_ *= cellHeight_;

        // the cells
        for( int i = 4, y = 0; y < gridHeight_; y += cellHeight_ )
        {
            for( int x = 0; x < gridWidth_; x += cellWidth_ )
            {
                grid[i+0] = (short)x;
                grid[i+1] = (short)y;
                grid[i+2] = 0;
                grid[i+3] = -1;
                i += 4;
            }
        }

        // OK
        return grid;
    }

    static void spDeleteGrid( short[] grid_ )
    {
    }

    static int spGetCell( short[] grid_, int x_, int y_ )
    {
        // clamp to grid
        return 4+((comClamp( y_/grid_[1], 0, grid_[3]-1 ) * grid_[2] + comClamp( x_/grid_[0], 0, grid_[2]-1 ))*4);
    }

    /**
     * The assets array holds three shorts per datum (cell, prev, next), and links are offsets into
     * that array. The datum must not already be linked, or the list and count break.
     */
    static void spInsertData( short[] grid_, short[] assets_, int data_, int cell_ )
    {
        // cell
        assets_[ data_ + 0 ] = (short)cell_;

        // prev-next
        int head = grid_[ cell_ + 3 ];
        assets_[ data_ + 1 ] = (short)-1;
        assets_[ data_ + 2 ] = (short)head;
        if( head != -1 )
        {
            assets_[ head + 1 ] = (short)data_;
        }
        grid_[ cell_ + 3 ] = (short)data_;

        // datas count
        grid_[ cell_ + 2 ]++;
    }

    /**
     * Here links are entity ids indexing cEntity.s_entities, so m_id must equal the entity's slot
     * there. A grid should hold either data or entities, since both share the head field.
     */
    static void spInsertEntity( short[] grid_, cEntity entity_, int cell_ )
    {
        // cell
        entity_.m_spCell = cell_;

        // prev-next
        int head = grid_[ cell_ + 3 ];
        entity_.m_spPrev = -1;
        entity_.m_spNext = (short)head;
        if( head != -1 )
        {
            cEntity.s_entities[ head ].m_spPrev = entity_.m_id;
        }
        grid_[ cell_ + 3 ] = (short)(entity_.m_id);

        // datas count
        grid_[ cell_ + 2 ]++;
    }

    /**
     * The datum must be linked in the cell recorded in its first short; its own prev and next are
     * left stale.
     */
    static void spRemoveData( short[] grid_, short[] assets_, int data_ )
    {
        // cell-prev-next
        int cell = assets_[ data_ + 0 ];
        int prev = assets_[ data_ + 1 ];
        int next = assets_[ data_ + 2 ];

        // unlink
        if( prev == -1 )
        {
            grid_[ cell + 3 ] = (short)next;
        }
        else
        {
            assets_[ prev + 2 ] = (short)next;
        }
        if( next != -1 )
        {
            assets_[ next + 1 ] = (short)prev;
        }

        // update cells count
        grid_[ cell + 2 ]--;
    }

    static void spRemoveEntity( short[] grid_, cEntity entity_ )
    {
        // cell-prev-next
        int cell = entity_.m_spCell;
        int prev = entity_.m_spPrev;
        int next = entity_.m_spNext;

        // unlink
        if( prev == -1 )
        {
            grid_[ cell + 3 ] = (short)next;
        }
        else
        {
            cEntity.s_entities[ prev ].m_spNext = (short)next;
        }
        if( next != -1 )
        {
            cEntity.s_entities[ next ].m_spPrev = (short)prev;
        }

        // update cells count
        grid_[ cell + 2 ]--;
    }

    static int spGetCells( short[] grid_, int x0_, int y0_, int x1_, int y1_ )
    {
        // cell dim
        short cdx = grid_[0];
        short cdy = grid_[1];

        // sort coords
        int x0, y0, x1, y1;
        if( x0_ > x1_ )
        {
            y0 = y0_;
            y1 = y1_;
            x0 = x1_;
            x1 = x0_;
        }
        else
        {
            y0 = y1_;
            y1 = y0_;
            x0 = x0_;
            x1 = x1_;
        }

        // convert rect to cell range
        int cx0 = (x0 / cdx)-1;
        int cy0 = (y0 / cdy)-1;
        int cx1 = (x1 / cdx)+2;
        int cy1 = (y1 / cdy)+2;

        // clamp to grid range
        short gw = grid_[2];
        short gh = grid_[3];
        cx0 = comClamp( cx0, 0, gw-1 );
        cy0 = comClamp( cy0, 0, gh-1 );
        // The end bounds clamp to gw and gh rather than gw-1 and gh-1 because they are exclusive.
        cx1 = comClamp( cx1, 0, gw );
        cy1 = comClamp( cy1, 0, gh );

        // get cells
        int cells = 0;
        int i0 = 4 + (cy0 * gw + cx0)*4;
        // Row stride in shorts, advancing i0 to the same column on the next row.
        int i1 = gw*4;
        for( int y = cy0; y != cy1; ++y )
        {
            for( int i = i0, x = cx0; x != cx1; ++x, i += 4 )
            {
                // Only non-empty cells are listed, as offsets, in the shared s_spCells buffer of
                // 128.
                if( grid_[ i+2 ] > 0 )
                {
                    GLLib.Assert( cells < s_spCells.length, "Too many cells!" );
                    s_spCells[ cells++ ] = (short)i;
                }
            }
            i0 += i1;
        }
        return cells;
    }

    static int spGetDatas( short[] grid_, int x0_, int y0_, int x1_, int y1_, short[] assets_ )
    {
        // Results go to the shared s_spDatas buffer (128 entries), which the next query
        // overwrites.
        int cells = spGetCells( grid_, x0_, y0_, x1_, y1_ );

        // gather the datas linked in each cell
        int datas = 0;
        for( int c = 0; c < cells; ++c )
        {
            for( short a = grid_[ s_spCells[ c ] + 3 ]; a != -1; a = assets_[ a + 2 ] )
            {
                if(datas >= s_spDatas.length)
                {
                    GLLib.Dbg("PAUSE_EMU:cGame_Grid.h:277");
                    System.getProperty("emu://pause");
                }
                GLLib.Assert( datas < s_spDatas.length, "Too many datas!" );
                s_spDatas[ datas++ ] = a;
            }
        }
        return datas;
    }

    /**
     * The last argument is ignored; results go to s_spEntities (64 entries), which the next query
     * overwrites.
     */
    static int spGetEntities( short[] grid_, int x0_, int y0_, int x1_, int y1_, cEntity[] unused_ )
    {
        int cells = spGetCells( grid_, x0_, y0_, x1_, y1_ );

        // gather entities
        int entities = 0;
        for( int c0 = 0; c0 < cells; ++c0 )
        {
            for( int e = grid_[ s_spCells[ c0 ] + 3 ]; e != -1; )
            {
                // store and advance
                GLLib.Assert( entities < s_spEntities.length, "Too many entities!" );
                cEntity ent = cEntity.s_entities[ e ];
                // On level 2, the first type-37 entity found in state 9 is latched and from then
                // on added to every result, even outside the rectangle.
                if( s_currentLevel == 2 )
                    if( ent.m_type == 37 && s_game_thantor == null )
                        if( ent.m_iCurrentState == 9 )
                            s_game_thantor = ent;

                s_spEntities[ entities++ ] = ent;
                e = ent.m_spNext;
            }
        }
        // always include the remembered entity, once
        if( s_game_thantor != null )
        {
            for( int eIdx = 0; eIdx < entities; ++eIdx )
            {
                if( s_spEntities[ eIdx ] == s_game_thantor )
                    return entities;
            }
            s_spEntities[ entities++ ] = s_game_thantor;
        }
        return entities;
    }

    static int comNorm( int x_, int y_ )
    {
        // integer square root by Newton iterations
        int d = x_ * x_ + y_ * y_;
        int x = 1;
        x = ( x + d / x ) >> 1;  // 1st iteration
        x = ( x + d / x ) >> 1;  // 2nd iteration
        x = ( x + d / x ) >> 1;  // 3rd iteration
        x = ( x + d / x ) >> 1;  // 4th iteration
        x = ( x + d / x ) >> 1;  // 5th iteration
        x = ( x + d / x ) >> 1;  // 6th iteration
        x = ( x + d / x ) >> 1;  // 7th iteration
        x = ( x + d / x ) >> 1;  // 8th iteration
        x = ( x + d / x ) >> 1;  // 9th iteration
        x = ( x + d / x ) >> 1;  // 10th iteration
        x = ( x + d / x ) >> 1;  // 11th iteration
        x = ( x + d / x ) >> 1;  // 12th iteration
        x = ( x + d / x ) >> 1;  // 13th iteration
        x = ( x + d / x ) >> 1;  // 14th iteration
        x = ( x + d / x ) >> 1;  // 15th iteration
        x = ( x + d / x ) >> 1;  // 16th iteration
        return x;
    }

    /**
     * This approximates max + min*min/(2*max). For (3,4) it gives 4 + 9/8 = 5; for (10,10) it
     * gives 15 against a true 14.1.
     */
    static int comFastNorm( int x_, int y_ )
    {
        // This early return keeps the divisor below from being zero.
        if( x_ == 0 && y_ == 0 ) return 0;

        x_ = x_ < 0 ? -x_ : x_;
        y_ = y_ < 0 ? -y_ : y_;
        if( x_ > y_ )
        {
            return x_ + ( y_ * y_ ) / ( x_ << 1 );
        }
        return y_ + ( x_ * x_ ) / ( y_ << 1 );
    }

    /**
     * Expects min_ <= max_.
     */
    static final int comClamp( int v_, int min_, int max_ )
    {
        if( v_ < min_ ) v_ = min_;
        else if( v_ > max_ ) v_ = max_;
        return v_;
    }

    /**
     * This is the cross product of edge p0->p1 with p1->p2. Its sign flips with the turn direction
     * and is 0 when the points are collinear, e.g. (0,0),(1,0),(1,1) gives -1.
     */
    static int comClockwise( int x0_, int y0_, int x1_, int y1_, int x2_, int y2_ )
    {
        int dx0 = x1_ - x0_;
        int dy0 = y1_ - y0_;

        int dx1 = x2_ - x1_;
        int dy1 = y2_ - y1_;

        return dx1 * dy0 - dx0 * dy1;
    }

    /**
     * Intervals are inclusive and may be given in either order, so [0,5] and [5,9] overlap.
     */
    static boolean comIsOverlapping( int n0_, int n1_, int n2_, int n3_ )
    {
        if( n0_ > n1_ )
        {
            int n  = n0_;
            n0_ = n1_;
            n1_ = n;
        }
        if( n2_ > n3_ )
        {
            int n  = n2_;
            n2_ = n3_;
            n3_ = n;
        }
        return ( n0_ >= n2_ && n0_ <= n3_ ) || ( n1_ >= n2_ && n1_ <= n3_ ) || ( n2_ >= n0_ && n2_ <= n1_ );
    }

    static boolean comIsRectCollidingLine( int rX0_, int rY0_, int rX1_, int rY1_, int lX0_, int lY0_, int lX1_, int lY1_ )
    {
        // 1st AABB test
        if( !comIsOverlapping( rX0_, rX1_, lX0_, lX1_ ) ) return false;
        if( !comIsOverlapping( rY0_, rY1_, lY0_, lY1_ ) ) return false;

        // 2nd clockwise test
        int clockwise = ( comClockwise( rX0_, rY0_, lX0_, lY0_, lX1_, lY1_ ) < 0 ) ? -1 : 1;
        if( clockwise != ( ( comClockwise( rX1_, rY0_, lX0_, lY0_, lX1_, lY1_ ) < 0 ) ? -1 : 1 ) ) return true;
        if( clockwise != ( ( comClockwise( rX1_, rY1_, lX0_, lY0_, lX1_, lY1_ ) < 0 ) ? -1 : 1 ) ) return true;
        if( clockwise != ( ( comClockwise( rX0_, rY1_, lX0_, lY0_, lX1_, lY1_ ) < 0 ) ? -1 : 1 ) ) return true;
        return false;
    }

    /**
     * Takes x first, then y. This is a piecewise-linear approximation, exact at multiples of 45
     * degrees give or take the +1.
     */
    static int comAtan2( int x_, int y_ )
    {
        int pi_4 = ( GLLib.Math_FixedPoint_PI >> 2 );
        int x3pi_4 = ( pi_4 << 1 ) + pi_4;
        // The +1 keeps both divisors positive, so (0,0) does not divide by zero.
        int abs_y = ( y_ < 0 ? -y_ : y_ ) + 1;
        int angle;
        if( x_ >= 0 )
        {
            angle = pi_4 - pi_4 * ( x_ - abs_y ) / ( x_ + abs_y );
        }
        else
        {
            angle = x3pi_4 - pi_4 * ( x_ + abs_y ) / ( abs_y - x_ );
        }
        if( y_ < 0 )
        {
            angle = -angle;
        }
        // This converts radians to 256 units per turn in fixed point; the mask wraps negatives, so
        // -64 units becomes 192.
        return ( ( angle * GLLib.Math_IntToFixedPoint( 128 ) / GLLib.Math_FixedPoint_PI ) &
                ( GLLib.Math_IntToFixedPoint( 256 ) - 1 ) );
    }

    /**
     * Rectangles are x, y, w, h. The comparisons are strict, so shared edges or zero size never
     * intersect.
     */
    static boolean comRectIntersectRect( int x0_, int y0_, int w0_, int h0_, int x1_, int y1_, int w1_, int h1_ )
    {
        return	( x1_ + w1_ > x0_ ) &&
                ( y1_ + h1_ > y0_ ) &&
                ( x1_ < x0_ + w0_ ) &&
                ( y1_ < y0_ + h0_ );
    }
}
