public class cGame extends GLLib {

    static int game_iLastState;

    public static boolean s_ActiveMG		= false;
    public static boolean s_ActiveBOW	= false;

    public static ASprite[] s_test2_sprites;

    static int s_currentLevel;
    static int s_typeLevel;

    static cEntity s_game_player;
    static int s_LeftNumberOfWoodsprites = 0;
    static int s_totalNumberOfWoodsprites;
    static int s_nbCollectibles;

    static int s_hudCollectiblesTimer;
    static int s_hudOldPlayerHP;
    static GLLibPlayer m_hudAnimationPlayer;

    static boolean s_hudHide;
    static int s_soldierDeadCount = 0;

// Sprites used for this class
    static ASprite[] game_sprites;

// Collectibles
    static void paintCollectiblesHud( ASprite pSprite_ )
    {
        ASprite pSprite = null;
        if ( s_hudCollectiblesTimer > 0 )
        {
            // Collectibles score
            int iDX = 0;

            // During the last 500 units of the timer, iDX slides from 0 towards -500 so the score
            // moves off screen.
            if (s_hudCollectiblesTimer < 500){
                iDX = -(500 - s_hudCollectiblesTimer);
            }

            // The timer can go below zero. The check above then stops all drawing on later frames.
            s_hudCollectiblesTimer -= s_game_frameDT;

            // Display
            if (s_typeLevel != 1)
            {
                pSprite = s_test2_sprites[10];
            }else
            {
                pSprite = s_test2_sprites[s_test2_sprites.length - 2];
            }

            // Marker positions come from the caller's HUD sprite, not from the icon sprite chosen
            // above.
            int aMarkers[] = pSprite_.GetFrameMarkers( 9 );
            if( aMarkers != null )
            {
                String sText = "x" + s_nbCollectibles;

                if (s_hudCollectiblesTimer < 500){
                    game_sprites[2].UpdateStringSize(sText);

                    // This needs _text_w from the UpdateStringSize call just above. It scales the
                    // slide from 0..-500 to the icon-plus-text width: at timer 250, iDX = -250
                    // becomes half of that width.
                    iDX = (iDX * (aMarkers[2] + ASprite._text_w)) / 500;
                }

                pSprite.PaintAFrame(g, 0,  (s_game_currentFrameNB/2) % pSprite.GetAFrames ( 0 ), iDX + aMarkers[0], aMarkers[1], 0 );

                game_sprites[2].SetCurrentPalette ( 0 );
                game_sprites[2].DrawString( g, sText, iDX + aMarkers[2], aMarkers[3], 6 );
            }
        }
    }

// Paint the HUD ( hit points, soldier count, collectibles )
    static void paintHud()
    {
        if (s_hudHide){
            return;
        }

        // HP
        int iX = 0;
        int iY = 0;
        int iHP = s_game_player.m_hp;
        int iMaxHP = s_game_player.m_hpMax;

        int iNumberOfPalettes = 8;

        ASprite pSprite = null;

// The HUD sprite and the HP source depend on the level type
        if (s_typeLevel != 1)
        {
            pSprite = s_test2_sprites[32];
        }
        else
        {
            // Level type 1 takes its HUD sprites counted from the end of s_test2_sprites.
            pSprite = s_test2_sprites[s_test2_sprites.length - 3];

            // Count lives
            iMaxHP = 3;
            iNumberOfPalettes = 8;
            iHP = s_game_player.s_player_lives;
        }

        // Soldier kill counter
        if (s_currentLevel == 2 && s_ActiveBOW)
        {
            pSprite.PaintFrame(g, 16, 0, 0,0);
            int aMarkers[] = pSprite.GetFrameMarkers(16);
            String sText = "x" + Integer.toString(cGame.s_soldierDeadCount);
            game_sprites[2].SetCurrentPalette ( 0 );
            game_sprites[2].DrawString( g, sText, aMarkers[0], aMarkers[1], 6 );
        }

        int[] aMarkers = pSprite.GetFrameMarkers( 0 );
        if( aMarkers != null )
        {
            if (s_typeLevel != 1)
            {
                if( iMaxHP == iHP )
                {
                    pSprite.SetCurrentPalette( 0 );
                }
                else
                {
                    // Fewer hit points choose a higher palette, clamped to the last one. For
                    // example, iHP 5 gives palette 3.
                    int iPalette = iNumberOfPalettes - iHP;
                    if( iPalette >= pSprite.GetNumPalettes() )
                        iPalette = pSprite.GetNumPalettes()-1;
                    pSprite.SetCurrentPalette( iPalette );
                }
            }

            // i >> 1 is the heart index, so at most iHP full hearts are drawn and never more than
            // the marker pairs.
            for( int i = 0; i < aMarkers.length && (i>>1) < iHP; i += 2 )
            {
                // Render
                pSprite.PaintAFrame( g, 0, 0, aMarkers[i + 0], aMarkers[i + 1], 0 );
            }
            if( iMaxHP != iHP )
            {
                // Records the slot of the first missing heart for the HP change animation. Frame 0
                // therefore needs at least iHP + 1 marker pairs whenever HP is not full.
                iX = aMarkers[2 * iHP + 0];
                iY = aMarkers[2 * iHP + 1];
            }
        }

        if( iMaxHP - iHP > 0 )
        {
            // Empty heart
            aMarkers	= pSprite.GetFrameMarkers( 1 );
            int[] aPos = pSprite.GetFrameMarkers( 2 );
            if( aMarkers != null && aPos != null )
            {
                // The index simplifies to (iNumberOfPalettes - iHP - 1) * 2. For example, with iHP
                // = 2 it reads aPos[10], so the empty hearts shift by an amount that depends on
                // how many hearts are left.
                int iPosOffset = aPos[((iNumberOfPalettes - iMaxHP) + iMaxHP - iHP - 1) * 2];
                for( int i = 0; i < iMaxHP; i ++ )
                {
                    if( i >= iHP )
                    {
                        pSprite.PaintFrame( g, 3, iPosOffset + aMarkers[i * 2], aMarkers[i * 2 + 1], 0 );
                    }
                }
            }
        }

        // Handle HP change animation
        if( s_hudOldPlayerHP != -1 && s_hudOldPlayerHP != iHP )
        {
            // Spawn
            if( m_hudAnimationPlayer != null )
            {
                m_hudAnimationPlayer.SetPos( iX, iY );
                m_hudAnimationPlayer.SetAnim( 1, 1 );
            }
            s_hudOldPlayerHP = -1;
        }

        if( m_hudAnimationPlayer != null ){
            m_hudAnimationPlayer.Update( s_game_frameDT );
            m_hudAnimationPlayer.Render();
        }

        // Palette state stays on the shared sprite, so it is reset to 0 for later users.
        pSprite.SetCurrentPalette( 0);

        // Collectibles display in HUD
        paintCollectiblesHud( pSprite );
    }

// Game time display
    static void PaintGameTime()
    {
       int minutes = ((cEntity.s_Player_Game_Time/60)/1000);    //minutes
       int sec = 0;

       // Minutes is zero here, so the modulo below would divide by zero. For example, 125000 ms
       // gives minutes 2 and sec = 125 % 120 = 5, shown as "2:05".
       if( minutes == 0 )
          sec = (cEntity.s_Player_Game_Time/1000);
       else
          sec = ((cEntity.s_Player_Game_Time/1000)%(minutes*60));   //seconds
       
       String sec2 = Integer.toString(sec);
       String sText = sec2;
       
       if(sec < 10 )
      sText  = '0' + Integer.toString(sec);

       game_sprites[2].SetCurrentPalette ( 0 );
       game_sprites[2].DrawString( g, ""+minutes+":"+ sText, 98, 10, 6, 8 );
    } 

    // ABILITIES

    static final byte[] s_abAngles =
    {
		0x56,
		(byte) 0x80, (byte) 0xAA,
		(byte) 0xD6, 0x00,
		0x2A,
    };

    // CONST

        static byte AB_INITIAL_SCORE		 = 20;

    // Level 1 is reached at 100 points, level 2 at 300 points
    static int AB_LIMIT_LVL_1		 = 100;
	static int AB_LIMIT_LVL_2		 = 300;
	static int AB_SCORE_LIMIT		 = AB_LIMIT_LVL_2;

    // DATA
	static int[] s_abPlayerStats =
        {
            AB_INITIAL_SCORE,
            AB_INITIAL_SCORE,
            AB_INITIAL_SCORE,
            AB_INITIAL_SCORE,
            AB_INITIAL_SCORE,
            AB_INITIAL_SCORE,
        };

    static final int[] AB_LIMITS =
        {
            AB_LIMIT_LVL_1,
            AB_LIMIT_LVL_2,
        };

	static final byte[] AB_NUMBER_OF_WOODSPRITES =  { 0, 1, 2, 3 };
	static final byte[] AB_NUMBER_OF_CONTINUE = { 0, 1, 2 };

	static int[] s_abPlayerStatsCopy = new int[6];

	static int s_abSelectedAbility	= 0;
	static int s_abSelectedAbilityLevelRef	= 0;
	static int s_abCurrentIncrease;
	static int s_abCurrentSpeed;
	static int s_abCurrentDescLevel;
	static int s_abCurrentDescLevelTimer;

	static boolean				s_abShowHelp;
    static boolean              s_isContinueLevelUp;

	static int					s_abDesTextPosX;
	static int					s_abDesTextWidth;
	static int					s_abHpTimer;
    static int                  s_abBarFrame;

    static void abLoad()
    {
    }

    static void abRenderBG(){
        ASprite pSprite = null;
        if (s_typeLevel != 1)
        {
            pSprite = s_test2_sprites[33];
        }
        else
        {
            pSprite = s_test2_sprites[s_test2_sprites.length - 5];
        }

        pSprite.PaintFrame( g, 13, 0, 0, 0 );
    }

    static void abRenderInterface(){
        ASprite pSprite = null;
        if (s_typeLevel != 1)
        {
            pSprite = s_test2_sprites[34];
        } else
        {
            pSprite = s_test2_sprites[s_test2_sprites.length - 4];
        }

        int ax, ay, awidth, aheight;
        int[] aPos = pSprite.GetFrameMarkers( 7 );

        if( aPos != null )
        {
            int iX = 0 - aPos[0];
            int iY = 0 - aPos[1];

            int iDX = iX + aPos[2];
            int iDY = iY + aPos[3];


            game_sprites[2].SetCurrentPalette ( 0 );
            game_sprites[2].DrawString( g, GetString(247), iDX, iDY, 3);

            // The long help text appears only when the previous state was 19, or 23 in a level of
            // type 1.
            if (cGame.game_iLastState == 19 || ((s_typeLevel == 1 && cGame.game_iLastState == 23)))
            {
                ax = (iX + aPos[4]) - 45;
                ay = iY + aPos[5];
                awidth = ((iX + aPos[6]) - ax) + 55;
                aheight = (iY + aPos[7]) - ay;

                int cx = ax + (awidth >> 1);
                int cy = ay + (aheight >> 1);

                short pages[] = game_sprites[1].WraptextB(GetString(248),
                        awidth, aheight);
                game_sprites[1].SetCurrentPalette(0);
                game_sprites[1].DrawPageB(g, GetString(248), pages, cx, cy, 0, pages[0], 3);
            }

            iDX = (iX + aPos[8]);
            iDY = (iY + aPos[9]);

            game_sprites[2].SetCurrentPalette (3);
            game_sprites[2].UpdateStringSize("" + cGame.s_totalNumberOfWoodsprites);

            // In state 10 the counter shows the total plus the remaining wood sprites.
            if (cGame.game_iLastState == 10){
                game_sprites[2].DrawString( g, ""+(cGame.s_totalNumberOfWoodsprites+cGame.s_LeftNumberOfWoodsprites), iDX, iDY, 3 );
            } else{
                game_sprites[2].DrawString( g, "" + cGame.s_totalNumberOfWoodsprites, iDX, iDY, 3 );
            }

            if (s_typeLevel != 1){
              s_test2_sprites[10].PaintAFrame(g, 0, s_test2_sprites[10].GetAFrames(0)/ 2, iDX -  (ASprite._text_w >> 1) - 20, iDY , 0);
            }
            else
            {
                s_test2_sprites[s_test2_sprites.length - 2].PaintAFrame(g, 0, s_test2_sprites[s_test2_sprites.length - 2].GetAFrames(0)/ 2, iDX -  (ASprite._text_w >> 1) - 20, iDY , 0);
            }
        }

        // Display current ability stats
        int iStats	= s_abPlayerStats[s_abSelectedAbility];
        // At level 0, "20/100" shows the raw score. At level 1 a score of 150 shows "50/200",
        // counted from the previous threshold.
        int iLvl	= Math_Min( 2, abGetLevel( s_abSelectedAbility ) );
        int iLvlToAdd = AB_SCORE_LIMIT;

        if( iLvl < 2 )
        {
            iLvlToAdd = AB_LIMITS[iLvl];
        }

        if( iLvl > 0 )
        {
            iStats	-= AB_LIMITS[ iLvl -1 ];
            iLvlToAdd -= AB_LIMITS[ iLvl -1 ];
        }

        // Selector list
        aPos = pSprite.GetFrameMarkers( 8 );
        if( aPos != null )
        {
            int iX = 0 - aPos[0];
            // Frame 8 is anchored to y = 304, the height used by the global clip.
            int iY = 304 - aPos[1];

            int iDX = iX + aPos[2];
            int iDY = iY + aPos[3];

            game_sprites[2].SetCurrentPalette( 1 );
            game_sprites[2].UpdateStringSize(GetString(241+s_abSelectedAbility));
            game_sprites[2].DrawString( g, GetString(241+s_abSelectedAbility), iDX, iDY, 6 );
            game_sprites[1].SetCurrentPalette( 2 );
            game_sprites[1].DrawString( g," (" + GetString(249)+" "+abGetLevel( s_abSelectedAbility )+")", iDX + ASprite._text_w, iDY, 6);

            iDX = (iX + aPos[4]);
            iDY = (iY + aPos[5]);

            if( iLvl < 2 )
            {
                game_sprites[1].SetCurrentPalette( 4);
                game_sprites[1].DrawString( g,""+iStats +"/"+iLvlToAdd, iDX, iDY, 10 );
            }

            if( abGetLevel( s_abSelectedAbility ) +1 <= 2 )
            {
                iDX = (iX + aPos[6]);
                iDY = (iY + aPos[7]);

                game_sprites[1].SetCurrentPalette( 4);
                game_sprites[1].DrawString( g, GetString(249)+" "+(abGetLevel( s_abSelectedAbility ) +1), iDX, iDY, 6 );
            }
            else
            {
                iDX = (iX + aPos[6]);
                iDY = (iY + aPos[7]);

                game_sprites[1].SetCurrentPalette( 4);
                game_sprites[1].DrawString( g, GetString(249)+" "+(abGetLevel( s_abSelectedAbility )), iDX, iDY, 6 );
            }

            // Description
            int iDescX	= cGame.s_abDesTextPosX;
            int iDescY	= iY + aPos[9];
            int iDescW	= cGame.s_abDesTextWidth;
            int iDescH	= (iY + aPos[11]) - iDescY;
            // Each ability has three consecutive description strings. For example, ability 2 at
            // description level 1 uses string 261.
            int iDescription = 254+(s_abSelectedAbility*3)+s_abCurrentDescLevel;

            // The wrapped pages must come from the same text that DrawPageB draws below.
            short pages[] = game_sprites[1].WraptextB( GetString(251+s_abCurrentDescLevel)+" "+GetString(iDescription), iDescW , iDescH );

            game_sprites[1].SetCurrentPalette( 0 );
            game_sprites[1].DrawPageB( g, GetString(251+s_abCurrentDescLevel)+" " +GetString(iDescription), pages, iDescX, iDescY, 0, pages[0], 20 );


            iDX = (iX + aPos[18]);
            iDY = (iY + aPos[19]);
            pSprite.PaintAFrame( g, 1, s_game_currentFrameNB%pSprite.GetAFrames( 1 ), iDX, iDY, 0 );


            iDX = (iX + aPos[20]);
            iDY = (iY + aPos[21]);
            pSprite.PaintAFrame( g, 2, s_game_currentFrameNB%pSprite.GetAFrames( 2 ), iDX, iDY, 0 );

        }
    }

// Ability diagram, drawn with line and triangle primitives.
// Points 0..5 hold the player's stats, points 6..11 the outer hexagon.

    static int[] s_effectBufferRGB = new int[ 2 * 12 ];
    static int[] s_hpList;

    static void abRenderDiagram( int iX_, int iY_, int iWidth_, int iHeight_ ){

        // Width and height become radii around the centre (iX_, iY_). For example, 141 becomes 70.
        iWidth_	>>= 1;
        iHeight_	>>= 1;

        int x, y;
        int iAbiCat;
        int iEndX, iEndY;
        int iOffsetStart = 2 * 0;
        int iOffsetEnd = 2 * 6;

// ########################### GET THE POINTS WHO COMPOSITES THE DIAGRAM

        for( int i = 0; i < 6; i++ )
        {
            {
                // A stat is scaled against AB_SCORE_LIMIT. Score 20 with radius 70 gives 20 * 70 /
                // 300 = 4 pixels.
                x = (s_abPlayerStats[i] * iWidth_) / AB_SCORE_LIMIT;
                y = (s_abPlayerStats[i] * iHeight_) / AB_SCORE_LIMIT;
            }

            // The mask is needed because Java bytes above 0x7F are negative.
            iAbiCat = (s_abAngles[i] & 0xFF);

            int iCos = GLLib.Math_Cos( iAbiCat );
            int iSin = GLLib.Math_Sin( iAbiCat );

            // Slots 0..11 hold the stat polygon and slots 12..23 the outer hexagon, as x,y pairs.
            s_effectBufferRGB[iOffsetStart + 0] = iX_ + GLLib.Math_FixedPointToInt( iCos * x );
            s_effectBufferRGB[iOffsetStart + 1] = iY_ + GLLib.Math_FixedPointToInt( iSin * y );

            s_effectBufferRGB[iOffsetEnd + 0] = iX_ + GLLib.Math_FixedPointToInt( iCos * iWidth_ );
            s_effectBufferRGB[iOffsetEnd + 1] = iY_ + GLLib.Math_FixedPointToInt( iSin * iHeight_ );

            iOffsetStart += 2;
            iOffsetEnd += 2;
        }

        // HERE WE WILL DRAW THE LINE OF THE DIAGRAM

        GLLib.SetColor( 0XFFFFFF );

        iOffsetStart = 2 * 6;
        // The loop draws the five edges from point 6 to 11. The closing edge from 11 back to 6 is
        // drawn after it.
        iOffsetEnd = 2 * 11;

        // Polyline
        for( int i = iOffsetStart; i < iOffsetEnd; i+=2 ){

            GLLib.DrawLine( s_effectBufferRGB[i + 0],		s_effectBufferRGB[i + 1],		s_effectBufferRGB[i + 2],
                    s_effectBufferRGB[i + 3] );

        }
        GLLib.DrawLine( s_effectBufferRGB[2 * 11 + 0],		s_effectBufferRGB[2 * 11 + 1],
                s_effectBufferRGB[2 * 6 + 0],			s_effectBufferRGB[2 * 6 + 1] );

// DRAW THE BACKGOUND TRIANGLES WICH COMPOSE THE DIAGRAM
        for( int i = 0; i < 2 * 6; i += 2 )
        {
            // Last point connects back to the first one
            if( i == 2 * 5 )
            {
                x = s_effectBufferRGB[i + 0];
                y = s_effectBufferRGB[i + 1];

                iEndX = s_effectBufferRGB[0];
                iEndY = s_effectBufferRGB[1];
            }
            else
            {
                x = s_effectBufferRGB[i + 0];
                y = s_effectBufferRGB[i + 1];

                iEndX = s_effectBufferRGB[i + 2];
                iEndY = s_effectBufferRGB[i + 3];
            }

            GLLib.SetColor( 0XFF405BA4 );
            GLLib.FillTriangle( x, y,
                    iEndX,	iEndY,
                    iX_,	iY_ );

            GLLib.SetColor( 0XFF0CC3DD );
            GLLib.DrawLine( x, y,
                    iEndX, iEndY );
        }

// DRAW THE RADIUS OF THE DIAGRAM
        GLLib.SetColor( 0XFF808080 );

        iOffsetStart = 2 * 6 + 0;
        iOffsetEnd = 2 * 9;

        // Pairs outer point k with k + 3, drawing three lines through the centre.
        for( int i = iOffsetStart, j = i + 6; i < iOffsetEnd; i += 2, j += 2 ){

            GLLib.DrawLine( s_effectBufferRGB[i + 0],		s_effectBufferRGB[i + 1],
                    s_effectBufferRGB[j + 0],		s_effectBufferRGB[j + 1] );
        }


        // Draw marker
        GLLib.SetColor( 0XFFFF00 );

        ASprite pSprite = null;
        if (s_typeLevel != 1)
        {
            pSprite = s_test2_sprites[34];
        }
        else
        {
            pSprite = s_test2_sprites[s_test2_sprites.length - 4];
        }

        for( int i = 0; i < 6; i++ )
        {
            iAbiCat = abGetLevel( i );
            // A maxed ability has no next threshold, so it gets no marker.
            if( iAbiCat ==  AB_LIMITS.length )
                continue;

            {
                x = (AB_LIMITS[iAbiCat] * iWidth_) / AB_SCORE_LIMIT;
                y = (AB_LIMITS[iAbiCat] * iHeight_) / AB_SCORE_LIMIT;

                // iOffsetStart and iOffsetEnd are reused here as the angle and the marker's x
                // coordinate.
                iOffsetStart = (s_abAngles[i] & 0xFF);

            }

            iOffsetEnd = iX_ + GLLib.Math_FixedPointToInt( GLLib.Math_Cos( iOffsetStart ) * x );
            y = iY_ + GLLib.Math_FixedPointToInt( GLLib.Math_Sin( iOffsetStart ) * y );

            pSprite.PaintFrame( g, 9, iOffsetEnd, y, 0 );
        }
    }

    static void abRenderDiagramIcons()
    {

        int iAbiCat;
        int ix, i2xVal;
        ix = -30;
        ASprite pSprite = null;
        int j = 10;

        if (s_typeLevel != 1){
            pSprite = s_test2_sprites[40];
        }else
        {
            pSprite = s_test2_sprites[s_test2_sprites.length - 8];
        }

        ASprite pNumbersSprite	= game_sprites[1];
// Render icons

// CHECK SPECIAL CASE FOR SPECIAL GUNS

        for( int i = 0, i2x = 2 * 6; i < 6; i++, i2x += 2 )
        {

            // Translate
            if( i == 3 )
            {
                ix = 30;
                j = 6;
            }

            GetString(241 + i);

            // The first three icons move left by 30 and the last three right by 30. Icons 1 and 4
            // are nudged a further 8 pixels outward.
            iAbiCat = s_effectBufferRGB[i2x + 0] + (ix);
            i2xVal = s_effectBufferRGB[i2x + 1] - 5;

            if( i == 1 )
                iAbiCat = iAbiCat + 8;
            else if( i == 4) {
                iAbiCat = iAbiCat - 8;
            }

            int iLvl = Math_Min( 2, abGetLevel( i ) );

            // Frames 5 + i, 11 + i, 17 + i and 23 + i are the normal, selected, maxed and
            // selected-maxed icons.
            if( i == s_abSelectedAbility )
            {
                if( iLvl == 2 )
                {
                    pSprite.PaintFrame( g, 23 + i, iAbiCat, i2xVal, 0 );
                }
                else
                {
                    pSprite.PaintFrame( g, 11 + i, iAbiCat, i2xVal, 0 );
                }
            }
            else
            {
                if( iLvl == 2 )
                {
                    pSprite.PaintFrame( g, 17 + i, iAbiCat, i2xVal, 0 );
                }
                else
                {
                    // Abilities 3 and 4 use frames 29 and 30 in these level and weapon states.
                    if ((s_currentLevel == 1 && i == 3 && s_ActiveMG) || (s_currentLevel <= 2 && i == 4 && !s_ActiveBOW))
                    {
                        {
                            if(i == 3)
                                pSprite.PaintFrame( g, 29, iAbiCat, i2xVal, 0 );
                            else
                                pSprite.PaintFrame( g, 30, iAbiCat, i2xVal, 0 );
                        }
                    }
                    else
                        pSprite.PaintFrame( g, 5 + i, iAbiCat, i2xVal, 0 );
                }
            }
        }

// Render icon name
        game_sprites[2].DrawString( g, GetString(241+s_abSelectedAbility),120,37,17 );

    }

   //Get level of abilities with this function
    static int abGetLevelFromScore( int iScore_ )
    {
        // Scores below 100 give level 0, 100..299 give level 1, and 300 or more give
        // AB_LIMITS.length, which is 2.
        int iLvl;

        for( iLvl = 0; iLvl < AB_LIMITS.length; iLvl++ )
        {
            if( iScore_ < AB_LIMITS[iLvl] )
                break;
        }

        return iLvl;
    }

    static int abGetLevel( int iAbility_ )
    {
        return abGetLevelFromScore( s_abPlayerStats[iAbility_] );
    }

    //Bar of abilities we fill with this function
    static void abRenderBar( int ix, int iy )
    {
        // Base stats
        int iStats		= s_abPlayerStats[s_abSelectedAbility];
        int iStatsBase	= iStats;

        // Compute reference stats
        int iLvl			= abGetLevel( s_abSelectedAbility );
        int iLvlToAdd	= iLvl;
        int iLvlStats		= AB_SCORE_LIMIT;

        if( iLvl < 2 )
        {
            iLvlToAdd++;
        }

        if( iLvl == 2 )
        {
            iLvlStats = AB_SCORE_LIMIT;
        }
        else
        {
            iLvlStats = AB_LIMITS[iLvl];
        }

        // Level 2 keeps the full 0..300 range, so a maxed ability compares its raw score against
        // AB_SCORE_LIMIT.
        if( iLvl > 0 && iLvl < 2 )
        {
            iStats -= AB_LIMITS[iLvl - 1];
            iLvlStats = AB_LIMITS[iLvl] - AB_LIMITS[iLvl - 1];
        }

        // Render
        ASprite pSprite = null;
        if (s_typeLevel != 1)
        {
            pSprite = s_test2_sprites[34];
        }
        else
        {
            pSprite = s_test2_sprites[s_test2_sprites.length - 4];
        }
        int[]	aMarkers;
        int iWidth		= 0, iHeight = 0;
        int ax			= 0, ay = 0;

        int aBarX = 0, aBarY = 0, aBarWidth = 0, aBarHeight = 0;

        aMarkers	= pSprite.GetFrameMarkers( 8 );
        if( aMarkers != null )
        {
            ix = 0 - aMarkers[0];
            iy = 304 - aMarkers[1];

            //Highlight -> Coordinates of Bar frame
            aBarX = ix + aMarkers[12];
            aBarY = iy + aMarkers[13];
            aBarWidth = (ix + aMarkers[14]) - aBarX;
            aBarHeight = (iy + aMarkers[15]) - aBarY;

            ax = ix + aMarkers[16];
            ay = iy + aMarkers[17];
        }

        // A zero width means frame 8 has no markers. Returning here also keeps the division by
        // iLvlStats from painting a bar with no position.
        if (aBarWidth == 0)
            return;

        pSprite.PaintFrame( g, 13, ax, ay, 0 );

        // Render amount
        if( iStats == 0 )
            return;

        // Fill width is proportional inside the current level. At level 1 with score 150, iStats =
        // 50 of iLvlStats = 200, so a 160 pixel bar fills 40 pixels.
        iWidth = (iStats * aBarWidth)/ (iLvlStats);
        int iWidthAttachedWood = pSprite.GetFrameWidth( 12 );

        {
            // A maxed ability gets a solid fill that also covers the tip frame's width plus two
            // pixels, instead of the animated bar.
            if (iStatsBase >= AB_SCORE_LIMIT)
            {
                GLLib.SetClip( aBarX, aBarY, aBarWidth + 1 + iWidthAttachedWood + 1, aBarHeight);
                GLLib.SetColor( 0XFFE112 );
                GLLib.FillRect( aBarX, aBarY, aBarWidth + 1 + iWidthAttachedWood + 1, aBarHeight );
            }
            else
            {
                // The clip limits the animated bar frame to the filled width. The global clip is
                // restored before the tip is drawn beyond it.
                GLLib.SetClip( aBarX, aBarY, iWidth, aBarHeight );

                pSprite.PaintAFrame( g, 0, (s_abBarFrame/2) % pSprite.GetAFrames( 0 ), aBarX, aBarY, 0 );

                //Reset globalclip
                GLLib.SetClip( 0, 0, 240, 304 );

                // The tip toggles every 200 units of total execution time. It stays visible while
                // key 11 or 5 is held.
                boolean bBlink = ((GLLib.s_game_totalExecutionTime / 200) % 2 == 1);
                if (GLLib.IsKeyDown(11) || GLLib.IsKeyDown(5) || !bBlink)
                    pSprite.PaintFrame( g, 12, aBarX + iWidth + 1, aBarY, 0 );
            }
        }
        //Reset globalclip
        GLLib.SetClip( 0, 0, 240, 304 );
    }

    static void abRender()
    {
// Render background
        abRenderBG();

// Render graph
        abRenderDiagram( 120, 143, 141, 143 );

        // This must run after abRenderDiagram, because the icons are placed from the outer hexagon
        // points that abRenderDiagram has just written into s_effectBufferRGB.
        abRenderDiagramIcons();

// Render infos
        abRenderInterface();

        abRenderBar(48, 240);
    }
}
