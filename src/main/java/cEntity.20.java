class cEntity {

    public static final int JUMP_GRAVITY = GLLib.Math_IntToFixedPoint(750);

    /**
     * This is a scratch rectangle shared by every entity. GetFrameRect and combatGetDamageZone
     * both write into it, so its contents hold only until the next such call by any entity.
     */
    static int[] s_rect = new int[4];

    ///////////////////////////////////////////////////////////////
    ///////////////////////// STATES //////////////////////////////
    ///////////////////////////////////////////////////////////////

    public int m_iLastState;
    public int m_iCurrentState;
    public boolean m_bExitCurrentState;//change state at the next frame

    /**
     * This offset is added to each type's first hurt anim (18, 24, 29). The die anims sit at 23,
     * 28 and 33, so the counter must stay below 5 for type 40 and below 4 for types 41 and 42.
     */
    public static int s_comboCounter;

    //for soldiers
    static boolean s_isRunToHero = false;
    static final int SOLDIER_NORMAL_SPEED = GLLib.Math_IntToFixedPoint(45);
    static final int SOLDIER_RUN_SPEED = GLLib.Math_IntToFixedPoint(90);
    static final int SOLDIER_GRENADE_ANGLE_LEFT = GLLib.Math_DegreeToFixedPointAngle(180);
    static final int SOLDIER_GRENADE_ANGLE_RIGHT = GLLib.Math_DegreeToFixedPointAngle(0);

    static final int SOLDIER_FLAME_ANGLE_SPEED = GLLib.Math_DegreeToFixedPointAngle(60);//angle speed
    static final int SOLDIER_FLAME_ANGLE_LIMIT_INC = GLLib.Math_DegreeToFixedPointAngle(45);//max angle (decal)
    static final int SOLDIER_FLAME_ANGLE_LIMIT_DEC = -GLLib.Math_DegreeToFixedPointAngle(45);//min angle (decal)

    int m_type;
    int m_direction;
    int m_x;
    int m_y;
    int m_rX0;
    int m_rY0;
    int m_rX1;
    int m_rY1;
    int[] m_data;//list of custom entity variables

    ASprite m_sprite;
    GLLibPlayer m_animationPlayer = null;

    void soldier_updateGravity(){
        if (testFlag(0)){
            // Gravity applies only while flag 0 is set, and the die state sets it.
            updateEntityGravity(JUMP_GRAVITY);
        }
    }

    void soldier_goToNextState(){
        if (m_bExitCurrentState){
            // Message 3 is the exit message, so the current state's exit handler runs before
            // goToNextState moves on.
            soldier_SendMessage(3);
            goToNextState(this);
        }
    }

    void updateSoldierRect(){
        int flags = 0;
        // Transform 2 is the mirrored image, as the flame code also treats it. It maps to flip
        // flag 1 so the rect follows the drawn sprite.
        if (m_animationPlayer.GetTransform() == 2){
            flags = 1;
        }
        // The gun attack's anims 5 and 6 take frame rect 1; all other anims use rect 0. The result
        // is written to s_rect in integer world pixels.
        if (m_animationPlayer.GetAnim() == 6 || m_animationPlayer.GetAnim() == 5) {
            m_sprite.GetFrameRect(s_rect, 1, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), flags);
        } else {
            m_sprite.GetFrameRect(s_rect, 0, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y), flags);
        }
    }

    void soldierPaint(){
        soldier_SendMessage(2);

        //change soldier palette on the first frame of these anims
        if (m_animationPlayer.GetAnim() == 18 ||
                m_animationPlayer.GetAnim() == 19 ||
                m_animationPlayer.GetAnim() == 21 ||
                m_animationPlayer.GetAnim() == 22 ||
                m_animationPlayer.GetAnim() == 24 ||
                m_animationPlayer.GetAnim() == 25 ||
                m_animationPlayer.GetAnim() == 26 ||
                m_animationPlayer.GetAnim() == 27 ||
                m_animationPlayer.GetAnim() == 29 ||
                m_animationPlayer.GetAnim() == 30 ||
                m_animationPlayer.GetAnim() == 31 ||
                m_animationPlayer.GetAnim() == 32) {
            // The list covers the hurt anims of the three types but leaves out 20, 23 and 28.
            // Palette 1 is set only while frame 0 of one of them is shown.
            if (m_animationPlayer.GetFrame() == 0) {
                m_sprite.SetCurrentPalette(1);
            }
        }

        // m_x and m_y are fixed point; converting them and subtracting the layer 3 camera gives
        // screen coordinates.
        m_animationPlayer.SetPos(GLLib.Math_FixedPointToInt(m_x) - GLLibPlayer.Tileset_GetCameraX(3), GLLib.Math_FixedPointToInt(m_y) - GLLibPlayer.Tileset_GetCameraY(3));

        paintCommon();

        // The palette is restored right after this soldier is painted, so the swap never carries
        // over to later draws that use the same sprite.
        m_sprite.SetCurrentPalette(0);

        //debug
        //paint collision rect
        int cam_x = GLLibPlayer.Tileset_GetCameraX(3);
        int cam_y = GLLibPlayer.Tileset_GetCameraY(3);
        // Collision bounds are integer world pixels, unlike the fixed-point m_x and m_y, so only
        // the camera offset is subtracted.
        int x0 = m_rX0 - cam_x;
        int y0 = m_rY0 - cam_y;
        int x1 = m_rX1 - cam_x;
        int y1 = m_rY1 - cam_y;


        //reset clip area
        GLLib.SetClip(0, 0, GLLib.GetScreenWidth(), GLLib.GetScreenHeight());

        if (testFlag(4)) {
            GLLib.SetColor(0xFF0000);
        } else {
            GLLib.SetColor(0x00FF00);
        }
        GLLib.DrawRect(x0, y0, x1 - x0, y1 - y0);

        combatDamageZoneDebug();
    }

    //**************** SOLDIER *****************

    /**
     * Handle IDLE like messages (stand, patrol, scan)
     * @param msg The message to handle
     */
    public void soldier_handleMessage_ENTITY_IDLE(int msg){
        //enter
        if (msg == 0){
            soldierSetAnimIdle();

            if (m_iLastState == 2){
                //wait before leaving the idle state
                m_data[5] = 2000;

                // Flag 10 holds the soldier in idle only when it came from state 2. From any other
                // state, the next update already picks a patrol state.
                setFlag(10);
            }
        }

        //update
        if (msg == 1){
            //continue to fall
            if (cGame.lvlCanEntityFall(this)){
                unsetFlag(1);
                switchState(13);
            }

            //wait to leave
            if (testFlag(10)) {
                //wait next state
                m_data[5] -= GLLib.s_game_frameDT;
                if (m_data[5] <= 0) {
                    unsetFlag(10);
                }
            } else {
                //choose the next state
                if (m_data[4] == 0) {
                    switchState(6);
                } else if (m_data[4] == 1) {
                    switchState(7);
                } else if (m_data[4] == 2) {
                    switchState(5);
                }
            }

        }
    }

    void soldierAttackAlert(){
        if (m_type == 40) {
            // Types 40 and 41 go to state 8 within 50 px. Type 42 always goes to 12, and other
            // types keep their state.
            if (entityGetPlayerDist() <= 50){
                switchState(8);
            } else {
                switchState(12);
            }
        } else if (m_type == 41) {
            if (entityGetPlayerDist() <= 50){
                switchState(8);
            } else {
                switchState(12);
            }
        } else if (m_type == 42) {
            switchState(12);
        }
    }

    void soldierAttack(){
        if (m_type == 40) {
            // The same 50 px rule applies. When the player is far, type 40 goes to 11 and type 41
            // to 10; type 42 always goes to 9.
            if (entityGetPlayerDist() <= 50){
                switchState(8);
            } else {
                switchState(11);
            }
        } else if (m_type == 41) {
            if (entityGetPlayerDist() <= 50){
                switchState(8);
            } else {
                switchState(10);
            }
        } else if (m_type == 42) {
            switchState(9);
        }
    }

    void soldierAttackClose(){
        switchState(8);
    }

    void soldierSetAnimAlert(){
        // An unknown type keeps whatever anim is already playing. The same holds for the idle and
        // move setters.
        if (m_type == 40) {
            m_animationPlayer.SetAnim(37, 1);
        } else if (m_type == 41) {
            m_animationPlayer.SetAnim(38, 1);
        } else if (m_type == 42) {
            m_animationPlayer.SetAnim(39, 1);
        }
    }

    void soldierSetAnimIdle(){
        if (m_type == 40) {
            m_animationPlayer.SetAnim(0, -1);
        } else if (m_type == 41) {
            m_animationPlayer.SetAnim(8, -1);
        } else if (m_type == 42) {
            m_animationPlayer.SetAnim(12, -1);
        }
    }

    void soldierSetAnimMove(){
        if (m_type == 40) {
            m_animationPlayer.SetAnim(1, -1);
        } else if (m_type == 41) {
            m_animationPlayer.SetAnim(9, -1);
        } else if (m_type == 42) {
            m_animationPlayer.SetAnim(13, -1);
        }
    }

    boolean soldierIsPlayerClose(){
        //check if the soldier is on screen
        if (!cGame.comIsFullyOnScreen(m_rX0, m_rY0, m_rX1, m_rY1)){
            return false;
        }

        //must be close
        if (entityGetPlayerDist() > 50){
            return false;
        }

        //the player must be in front of the soldier unless flag 3 or 2 is set
        if (!isPlayerFront() && !testFlag(3) && !testFlag(2)){
            return false;
        }

        //the player must not be in state 36 or 3
        if (cGame.s_game_player.m_iCurrentState == 36 || cGame.s_game_player.m_iCurrentState == 3){
            return false;
        }

        return true;
    }

    boolean soldierIsPlayerDetected(){
        //check if the soldier is on screen
        if (!cGame.comIsFullyOnScreen(m_rX0, m_rY0, m_rX1, m_rY1)){
            return false;
        }

        //if player is visible
        return entityScanForPlayer(2);
    }

    boolean soldierIsPlayerNeedRunForShot(){
        cEntity player = cGame.s_game_player;

        int hero_x = GLLib.Math_FixedPointToInt(player.m_x);
        GLLib.Math_FixedPointToInt(player.m_y);
        int soldier_x = GLLib.Math_FixedPointToInt(m_x);

        //check if he is in vizualise zone
        int vZ_x0 = m_data[0];
        int vZ_y0 = m_data[1];
        int vZ_x1 = m_data[2];
        int vZ_y1 = m_data[3];
        //collision rect
        int t_rX0 = player.m_rX0;
        int t_rY0 = player.m_rY0;
        int t_rX1 = player.m_rX1;
        int t_rY1 = player.m_rY1;
        if (cGame.comRectIntersectRect(vZ_x0, vZ_y0, (vZ_x1 - vZ_x0), (vZ_y1 - vZ_y0), t_rX0, t_rY0, (t_rX1 - t_rX0), (t_rY1 - t_rY0))) {
            //in vizualise zone we can shoot
            return false;
        } else {
            //check player distance
            int dist = (hero_x - soldier_x) * (hero_x - soldier_x);

            if (dist > 120 * 120) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Handle movements to cinematic
     * @param msg The message to handle
     */
    public void soldier_handleMessage_ENTITY_CINEMATIC(int msg) {
        //enter
        if (msg == 0) {
            enterCinematic(this);
        }

        //update
        if (msg == 1) {
            updateCinematic(this);
        }

        //exit
        if (msg == 3) {
            exitCinematic(this);
        }
    }

    /**
     * Handle soldier hit
     * @param msg The message to handle
     */
    public void soldier_handleMessage_ENTITY_HURT(int msg){
        //enter
        if (msg == 0){
            //play hurt anim based on the combo counter and his type
            if (m_type == 40) {
                m_animationPlayer.SetAnim(18 + s_comboCounter, 1);
            } else if (m_type == 41) {
                m_animationPlayer.SetAnim(24 + s_comboCounter, 1);
            } else if (m_type == 42) {
                m_animationPlayer.SetAnim(29 + s_comboCounter, 1);
            }
            // The soldier turns to face the player before the hurt anim plays.
            if (!isPlayerFront()) {
                entityTurn();
            }
            entityResetSpeed();
        }

        //update
        if (msg == 1){
            //continue to fall
            if (cGame.lvlCanEntityFall(this)){
                // Starting to fall takes over from the hurt anim.
                unsetFlag(1);
                switchState(13);
            }

            //finish state
            if (m_animationPlayer.IsAnimOver()){
                switchState(0);
            }
        }
    }

    /**
     * Handle soldier stun
     * @param msg The message to handle
     */
    public void soldier_handleMessage_ENTITY_STUN(int msg){
        //enter
        if (msg == 0) {
            entityResetSpeed();

            enterStun(this, 500);
        }

        //update
        if (msg == 1) {
            updateStun(this);
        }

        //paint
        if (msg == 2) {
            paintStun(this);
        }
    }

    /**
     * Handle soldier death
     * @param msg The message to handle
     */
    public void soldier_handleMessage_ENTITY_DIE(int msg){
        //enter
        if (msg == 0){

            //play die anim based on the type
            if (m_type == 40){
                m_animationPlayer.SetAnim(23, 1);
            }else if (m_type == 41){
                m_animationPlayer.SetAnim(28, 1);
            }else if (m_type == 42){
                m_animationPlayer.SetAnim(33, 1);
            }
            entityResetSpeed();

            cGame.startSound(1, -1, false,0);

            // Flag 0 turns on gravity in soldier_updateGravity, so the body keeps falling while it
            // dies.
            setFlag(0);

            //increase the per map soldier dead count unless the soldier was falling
            if (m_iLastState != 13){
                cGame.s_soldierDeadCount++;
            }

            enterDie(this);
        }

        //update
        if (msg == 1) {
            //wait anim end
            if (m_animationPlayer.GetAnim() == 33 ||
                    m_animationPlayer.GetAnim() == 28 ||
                    m_animationPlayer.GetAnim() == 23) {
                // updateDie waits until one of the three die anims has ended.
                if (m_animationPlayer.IsAnimOver()) {
                    updateDie(this);
                }
            }
        }

        //paint
        if (msg == 2) {
            paintDie(this);
        }

        //exit
        if (msg == 3) {
            exitDie(this);
        }

    }

    /**
     * Make the soldier a guard
     * @param msg The message to handle
     */
    public void soldier_handleMessage_SOLDIER_PATROL_GUARD(int msg){
        //enter
        if (msg == 0) {

            //idle anim based on type
            if (m_type == 40){
                // This anim plays once (count 1), unlike the looping idle set by
                // soldierSetAnimIdle.
                m_animationPlayer.SetAnim(0, 1);
            }else if (m_type == 41){
                m_animationPlayer.SetAnim(8, 1);
            }else if (m_type == 42){
                m_animationPlayer.SetAnim(12, 1);
            }

            //setup
            m_data[5] = 2000;//wait state
        }

        //update
        if (msg == 1) {
            //continue to fall
            if (cGame.lvlCanEntityFall(this)){
                unsetFlag(1);
                switchState(13);
                return;
            }

            //check if is time to do something
            m_data[5] -= GLLib.s_game_frameDT;
            if (m_data[5] <= 0) {
                if (soldierIsPlayerDetected() || m_type == 41) {
                    //close ?
                    if (soldierIsPlayerClose()) {
                        soldierAttackClose();
                    }else{
                        soldierAttack();
                    }
                }
            }
        }
    }

    /**
     * Make the soldier walking on the map
     * @param msg The message to handle
     */
    public void soldier_handleMessage_SOLDIER_PATROL_MOVE(int msg){
        //enter
        if (msg == 0){
            //walk anim based on type
            soldierSetAnimMove();

            //set the actual direction to the entity one
            entitySetTransform();

            entitySetSpeed(SOLDIER_NORMAL_SPEED);

            //material relation
            //viz zone
            //////////////////
            //viz +---------+ viz
            // X0 |         | X1
            //  0 +----x----+ 0
            // mid           mid
            if((GLLib.Math_FixedPointToInt(m_x) < m_data[0] && m_direction == 1) || ((GLLib.Math_FixedPointToInt(m_x) > m_data[2] && m_direction == 0))){
                entityTurn();
                entitySetSpeed();
            }
        }

        //update
        if (msg == 1){
            //continue to fall
            if (cGame.lvlCanEntityFall(this)){
                unsetFlag(1);
                switchState(13);
                return;
            }

            //if player is detected
            if (soldierIsPlayerDetected()) {
                //if the player is close enter attack state
                if (soldierIsPlayerClose()) {
                    soldierAttackClose();
                }else{
                    //else start alert mode
                    soldierAttackAlert();
                }

                return;
            }

            //pause mode, check if we need to restart the walk mode
            if (m_data[5] > 0){
                //wait next state
                m_data[5] -= GLLib.s_game_frameDT;
                if (m_data[5] <= 0){
                    //turn the soldier
                    entityTurn();
                    entitySetSpeed(SOLDIER_NORMAL_SPEED);

                    //set walking anim
                    soldierSetAnimMove();
                }
                return;
            }

            //check if the soldier is at the end of his walking path
            //material relation
            //viz zone
            //////////////////
            //viz +---------+ viz
            // X0 |         | X1
            //  0 +----x----+ 0
            // mid           mid
            if (m_direction == 0) {
                if (GLLib.Math_FixedPointToInt(m_x) >= m_data[2]) {
                    // Time to turn
                    m_data[5] = 2000;
                    entityResetSpeed();
                    //set idle anim
                    soldierSetAnimIdle();
                }
            } else {
                if (GLLib.Math_FixedPointToInt(m_x) <= m_data[0]) {
                    // Time to turn
                    m_data[5] = 2000;
                    entityResetSpeed();
                    //set idle anim
                    soldierSetAnimIdle();
                }
            }

        }
    }

    /**
     * Make the soldier standing and scanning for the player
     * @param msg The message to handle
     */
    public void soldier_handleMessage_SOLDIER_PATROL_SCAN(int msg){
        //enter
        if (msg == 0){
            soldierSetAnimIdle();

            //setup
            m_data[5] = 4000;//wait state
        }

        //update
        if (msg == 1){
            //continue to fall
            if (cGame.lvlCanEntityFall(this)){
                unsetFlag(1);
                switchState(13);
                return;
            }

            //if player is detected
            if (soldierIsPlayerDetected()){
                //if the player is close enter attack state
                if (soldierIsPlayerClose()){
                    soldierAttackClose();
                }else{
                    soldierAttack();
                }

                return;
            }

            //check if is time to do something
            if (m_data[5] > 0){
                //wait next state
                m_data[5] -= GLLib.s_game_frameDT;
                if (m_data[5] <= 0){
                    entityTurn();
                    // The timer restarts, so the soldier turns to face the other way every 4000.
                    m_data[5] = 4000;
                }
            }

        }
    }

    /**
     * Attack a close player
     * @param msg The message to handle
     */
    public void soldier_handleMessage_SOLDIER_ATTACK_CLOSE(int msg){
        //enter
        if (msg == 0){
            entityResetSpeed();

            //turn front the hero
            if (!isPlayerFront()){
                entityTurn();
            }

            soldierSetAnimIdle();

            m_data[5] = 1000;//wait state before the attack
        }

        //update
        if (msg == 1){
            //attack
            if (m_data[5] > 0){
                //wait before the attack
                m_data[5] -= GLLib.s_game_frameDT;

                //can we still attack (did the hero go away)
                if (entityGetPlayerDist() > 50){
                    // If the player moves beyond 50 px during the wind-up, the attack is
                    // cancelled.
                    switchState(0);
                } else {
                    if (m_data[5] <= 0){
                        //do the attack
                        //different attack based on the type
                        if (m_type == 40){
                            m_animationPlayer.SetAnim(7, 1);
                        }else if (m_type == 41){
                            m_animationPlayer.SetAnim(11, 1);
                        }else{
                            // Types other than 40 and 41 have no melee anim and switch to state 9
                            // instead.
                            switchState(9);
                        }
                    }
                }
            } else {
                // After the wind-up, m_data[5] stays at or below zero, so every later update lands
                // here until the anim ends.
                if (m_animationPlayer.IsAnimOver()){
                    //leave the state
                    switchState(0);
                } else {

                    //test damage is on the hero
                    cEntity player = cGame.s_game_player;

                    combatGetDamageZone(this);
                    // Here s_rect is x, y, width, height, and a negative size means the current
                    // frame has no damage zone. The union test below takes corners, hence the
                    // added sizes.
                    if (s_rect[2] < 0 || s_rect[3] < 0) {
                        return;
                    }

                    // A hit puts the player in state 36, and this check skips players already
                    // there. So a swing cannot hit again while the player stays in that state.
                    if (player.m_iCurrentState != 36 && !cGame.s_game_player.testFlag(6)) {
                        //test if the damage zone touches the player
                        if (cGame.comGetUnionBetweenRects(s_rect[0], s_rect[1], (s_rect[0] + s_rect[2]), (s_rect[1] + s_rect[3]), player.m_rX0, player.m_rY0, player.m_rX1, player.m_rY1)) {
                            //hurt the player
                            boolean playerOnLeft = isEntityOnLeft(player);
                            // Flag 17 marks a player on the soldier's left, flag 16 one on the
                            // right.
                            if (playerOnLeft) {
                                player.setFlag(17);
                            } else {
                                player.setFlag(16);
                            }

                            player.switchState(36);
                            player.addDamage(1);
                        }
                    }

                }
            }
        }
    }

    /**
     * Fire with the flamethrower
     * @param msg The message to handle
     */
    public void soldier_handleMessage_SOLDIER_ATTACK_FLAMETHROW(int msg){
        //enter
        if (msg == 0){
            entityResetSpeed();

            //set the idle fire anim
            m_animationPlayer.SetAnim(14, -1);

            //setup (time between bullet)
            m_data[5] = 200;

            //flame angle and its direction
            m_data[11] = 0;
            // m_data[5] is the bullet interval, m_data[11] the sweep angle and m_data[10] the
            // sweep phase (0 rising, 1 falling). Flag 9 marks the cooldown.
            m_data[10] = 0;

            //the flamethrower can fire
            unsetFlag(9);
        }

        //update
        if (msg == 1){

            //if lost sight of the player we leave the attack mode
            if (!soldierIsPlayerDetected() && !(m_data[4] == 2)){
                // A soldier with m_data[4] == 2 keeps attacking even without sight of the player.
                // The grenade and gun states use the same rule.
                switchState(12);
                return;
            }

            //wait before another attack
            if (testFlag(9)){
                m_data[5] -= GLLib.s_game_frameDT;
                if (m_data[5] <= 0){
                    m_data[5] = 200;
                    unsetFlag(9);
                }
                return;
            }

            //first we fire at the left (incAngle)
            //then we fire at the right (decAngle)
            //then reset

            //do we need to shoot on the decAngle or on the incAngle
            if (m_data[10] == 0){
                //time to increase
                m_data[11] += GLLib.Math_IntToFixedPoint(SOLDIER_FLAME_ANGLE_SPEED) * GLLib.s_game_frameDT / 1000;
                if (m_data[11] >= GLLib.Math_IntToFixedPoint(SOLDIER_FLAME_ANGLE_LIMIT_INC)){
                    //set max angle
                    m_data[11] = GLLib.Math_IntToFixedPoint(SOLDIER_FLAME_ANGLE_LIMIT_INC);

                    //fire at the decAngle
                    m_data[10] = 1;
                }
            } else {
                //time to decrease
                m_data[11] -= GLLib.Math_IntToFixedPoint(SOLDIER_FLAME_ANGLE_SPEED) * GLLib.s_game_frameDT / 1000;

                //end the attack ?
                if (m_data[11] <= GLLib.Math_IntToFixedPoint(SOLDIER_FLAME_ANGLE_LIMIT_DEC)) {
                    //reset the attack
                    m_data[11] = 0;
                    m_data[10] = 0;

                    //wait before the next attack
                    m_data[5] = 3500;

                    setFlag(9);
                }
            }

            // Converting back removes that extra shift. This leaves the angle in
            // Math_DegreeToFixedPointAngle units, which the thresholds below and Math_Cos/Math_Sin
            // use.
            int angle_deg = GLLib.Math_FixedPointToInt(m_data[11]);//current angle

            //setup flame up/down anim
            if (angle_deg  > GLLib.Math_DegreeToFixedPointAngle(30)){
                // The thresholds are ±10 and ±30 degrees. Above or below them, the raised or
                // lowered flame anims are shown.
                m_animationPlayer.SetAnim(16, -1);//up2
            }else if (angle_deg > GLLib.Math_DegreeToFixedPointAngle(10)){
                m_animationPlayer.SetAnim(15, -1);//up1
            }else if (angle_deg  < -GLLib.Math_DegreeToFixedPointAngle(30)){
                m_animationPlayer.SetAnim(20, -1);//down2
            }else if (angle_deg  < -GLLib.Math_DegreeToFixedPointAngle(10)){
                m_animationPlayer.SetAnim(17, -1);//down1
            }else{
                m_animationPlayer.SetAnim(14, -1);//normal
            }

            //adjust angle deg between 360
            while (angle_deg < 0) {
                angle_deg += GLLib.Math_Angle360;
            }

            //fire when needed to
            m_data[5] -= GLLib.s_game_frameDT;
            if (m_data[5] <= 0) {
                //give a little interval between bullet
                m_data[5] += 200;

                //fire a bullet
                int[] markersPos = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
                if (markersPos != null) {
                    int f_Speed = 64;//flame speed multiplicator

                    int transform = 1;//1 or -1
                    if (m_animationPlayer.GetTransform() == 2){
                        transform = -1;
                    }

                    // Y is negated so a positive angle fires upward on a screen axis that grows
                    // downward. Transform -1 mirrors X for a flipped sprite.
                    cGame.addBullet(cGame.s_test2_sprites[26], 5, 1, GLLib.Math_IntToFixedPoint(markersPos[0]), GLLib.Math_IntToFixedPoint(markersPos[1]), f_Speed * GLLib.Math_Cos(angle_deg) * transform, f_Speed * GLLib.Math_Sin(angle_deg) * -1, 1);
                }
            }

        }
    }

    /**
     * Launch grenade to the player
     * @param msg The message to handle
     */
    public void soldier_handleMessage_SOLDIER_ATTACK_GRENADE(int msg){
        //enter
        if (msg == 0){
            entityResetSpeed();

            //set the fire anim
            m_animationPlayer.SetAnim(10, 1);

            // Flag 8 limits the state to one grenade per anim.
            unsetFlag(8);
        }

        //update
        if (msg == 1) {
            //if lost sight of the player we leave the attack mode
            if (!soldierIsPlayerDetected() && !(m_data[4] == 2)) {
                switchState(12);
                return;
            }

            //if the player is close enter attack state
            if (soldierIsPlayerClose()) {
                // The close check comes before the anim-end check, so a nearby player switches to
                // melee even on the last frame.
                soldierAttackClose();
                return;
            }

            //leave the state when the anim is over
            if(m_animationPlayer.IsAnimOver()){
                switchState(0);
                return;
            }

            //only one grenade per anim
            if (testFlag(8)){
                return;
            }

            //get grenade shooting marker position
            int[] markersPos = cGame.comGetMarkers(m_animationPlayer, GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y));
            // Without a marker this frame there is no throw. Flag 8 stays clear, so the grenade
            // leaves on the first frame that has a marker.
            if(markersPos != null){
                // Direction 0 throws at 0 degrees (right), and any other direction throws at 180.
                int trajectory = m_direction == 0 ? SOLDIER_GRENADE_ANGLE_RIGHT : SOLDIER_GRENADE_ANGLE_LEFT;

                cGame.addBullet(m_sprite, 4, 34, GLLib.Math_IntToFixedPoint(markersPos[0]), GLLib.Math_IntToFixedPoint(markersPos[1]), 2 * 96 * GLLib.Math_Cos(trajectory), 2 * 96 * GLLib.Math_Sin(trajectory), 1, 1);
                setFlag(8);
            }
        }
    }


    /**
     * Five rows of three codes. The start index is row times 3 (0, 3, 6, 9 or 12), and m_data[7]
     * counts the handled codes in a row until 3 ends it.
     */
    static final int[] SHOOT_PATTERNS = {
            0, 0, 0, 0, 0,
            1, 1, 2,
            1, 1, 2,
            0, 0,
            1, 2
    };
    int m_shootBossRound;
    int m_shootBossCounter;
    int palette;

    /**
     * Shoot at the player
     * @param msg The message to handle
     */
    public void soldier_handleMessage_SOLDIER_ATTACK_GUN(int msg) {
        //enter
        if (msg == 0){
            entityResetSpeed();

            //idle attack anim
            m_animationPlayer.SetAnim(0, -1);

            // Zero means the first shot needs no wait. -1 in m_data[6] makes the next update pick
            // a pattern row.
            m_data[5] = 0;//wait time before the next shot
            m_data[7] = -1;
            m_data[6] = -1;
        }

        //update
        if (msg == 1) {
            //if lost sight of the player we leave the attack mode
            if (!soldierIsPlayerDetected() && !(m_data[4] == 2)) {
                switchState(12);
                return;
            }

            //if the player is close enter attack state
            if (soldierIsPlayerClose()) {
                soldierAttackClose();
                return;
            }

            //wait before shooting
            if (m_data[5] > 0) {
                m_data[5] -= GLLib.s_game_frameDT;
                return;
            }

            //first shoot (choose between all patterns)
            if (m_data[6] == -1) {
                // The start index must stay within 0..12 so a row's three entries fit the 15-entry
                // table.
                int rand = GLLib.Math_Rand(0, 5);
                m_data[6] = rand * 3;
                m_data[7] = 0;
            }

            //run to hero or shoot
            if (soldierIsPlayerNeedRunForShot()) {
                //go to the hero position (distance > 120 px)
                if (!(m_animationPlayer.GetAnim() == 1 || m_animationPlayer.GetAnim() == 9 ||
                        m_animationPlayer.GetAnim() == 13)) {
                    entitySetSpeed(SOLDIER_RUN_SPEED);

                    //set walking anim
                    soldierSetAnimMove();
                }

                //material relation
                //viz zone
                //////////////////
                //viz +---------+ viz
                // X0 |         | X1
                //  0 +----x----+ 0
                // mid           mid
                if ((GLLib.Math_FixedPointToInt(m_x) < m_data[0] && m_direction == 1) || ((GLLib.Math_FixedPointToInt(m_x) > m_data[2] && m_direction == 0))) {
                    entityTurn();
                    entitySetSpeed();
                    // Leaving the vision zone while running ends the attack: the soldier turns and
                    // switches to state 6.
                    switchState(6);
                }

                //enable the run flag
                s_isRunToHero = true;
                return;
            } else {
                //stop the run
                if (s_isRunToHero) {
                    m_animationPlayer.SetAnim(0, -1);
                    entityResetSpeed();
                    s_isRunToHero = false;
                }

                // Anims 0 and 5 are the resting poses between shots, and 2 and 6 are the shot
                // anims. Shot type 0 plays anim 2, type 1 plays anim 6, and type 2 only waits
                // 1000.
                switch (m_animationPlayer.GetAnim()) {
                    case 0:
                    case 5:
                        //start shooting
                        int rand = soldierGetShootType();
                        if (rand == 0) {
                            m_animationPlayer.SetAnim(2, 1);
                        } else if (rand == 1) {
                            m_animationPlayer.SetAnim(6, 1);
                        } else if (rand == 2) {
                            m_data[5] = 1000;//wait before the next shot
                            m_data[7]++;
                        }
                        // Flag 8 is reused here as the one-bullet-per-anim flag, just as in the
                        // grenade state.
                        unsetFlag(8);//use it as a flag to shot bullet
                        break;
                    case 2:
                        //shot bullet
                        if (!testFlag(8)) {
                            soldierShootBullet();
                        }

                        if (m_animationPlayer.IsAnimOver()) {
                            //go directly back in idle
                            m_animationPlayer.SetAnim(0, -1);

                            m_data[5] = 500;//wait before the next shot
                            m_data[7]++;
                        }
                        break;
                    case 6:
                        //shot bullet
                        if (!testFlag(8)) {
                            soldierShootBullet();
                        }

                        if (m_animationPlayer.IsAnimOver()) {
                            m_animationPlayer.SetAnim(5, -1);

                            m_data[5] = 500;//wait before the next shot
                            m_data[7]++;
                        }
                        break;
                }
            }

            // After three codes the row ends. A 2000 pause follows before a new row is picked.
            if (m_data[7] == 3) {
                //end of this pattern
                m_data[7] = -1;
                m_data[6] = -1;

                //wait before the next multi-shot
                m_data[5] = 2000;
            }
        }
    }
}
