/**
 * Advances one game object per frame and holds its position, velocity, bounds, flag bits and
 * animator. act() first applies a hit from the shared player when this object's bounds meet the
 * static hitBox. It then runs a per-action sequence of Physics, LevelUpdater and GameScreen calls
 * chosen by the action code. Last, it relinks the object into the static cellGrid if its position
 * changed. Statics such as hitBox, colorIndex, animBase, attackDelay and lives are shared by every
 * instance and written from several branches. Positions are written as pixel values shifted left
 * by 8 and read back through GameEngine.toPixel.
 */
class Actor {
   //~ Static fields/initializers -------------------------------------------------------------------------------------

   boolean hidden = false;

   /**
    * Read as a timestamp: action 26 returns early from act until GameEngine.nowTime is at least
    * 10000 past this value.
    */
   private long   bitFlags  = 0L;

   /**
    * Accumulates GameEngine.pausedDelta. Branches compare it with thresholds such as 150, 1000,
    * 1300 and 2000 and then reset it or subtract from it. handleDeath zeroes it on death, and
    * action 47 reads a zero to detect the first dead frame.
    */
   public int      elapsed;
   public static final int       ANIM_STAND;
   public static final int       ANIM_WALK;
   public static final int       ANIM_JUMP;
   public static final int       ANIM_FALL;
   public static final int       ANIM_DIE;
   public static final int       ANIM_HIT;
   public static final int       ANIM_ATTACK;
   public static final int       ANIM_CAST;
   public static final int       ANIM_STUN;
   public static final int       ANIM_CHARGE;
   public static final int       ANIM_THROW;
   private static int              maxTimer;
   private static int              decelRate;
   public static final int       DELAY_FRAME;
   public static final int       HEIGHT_LIMIT;
   public static  int              counterA;
   public static  int              bottomEdge;
   public  static int controlMode;
   static int indexA;
   static int startY;
   private static boolean paused;
   /**
    * Shared four-entry rectangle, not per actor. snapToPath writes it, action 48 shifts it, and
    * act's hit test and GameScreen.inRange read it.
    */
   static int hitBox[];
   /**
    * handleDeath sets 4 once health reaches zero or below, and many branches test for 4 as the
    * dead state. Action 47 also uses 34 as a wait state.
    */
   public int state;
   public int pendingState;
   public boolean active;
   public boolean useAltMode;
   public static int rangeE;
   static int cursorA;
   static final int       DEFAULT_FRAMES;
   static int             fallTimer;
   public static int    animBase;
   private static boolean invincible;
   public static   final int PIXEL_OFFSETS[];

   public static int colorIndex;

   public static Actor player;

   private static boolean armed;

   private static byte lastByte;

   private static boolean flagB;

   private static int rangeA;
   private static int rangeB;
   private static int rangeC;
   private static int rangeD;
   private static int rangeG;
   private static int rangeH;
   private static int rangeI;
   private static int rangeJ;
   private static int rangeK;

   static final int CYCLE_LENGTH;
   static int lives;
   /**
    * Shared countdown. Action 47 sets it to 1000 after a life is lost and lowers it by pausedDelta
    * each frame. While it is positive, action 46 contacts do no damage and action 47 skips
    * handleDeath.
    */
   static int attackDelay;
   /**
    * Counts the fire bursts action 47 has made since key 5 or 11 was last pressed. Firing stops at
    * 3 unless GameScreen.bossSpawned is set.
    */
   private int codeA;
   static final int[] DIR_OFFSETS;
   int action;
   int direction;
   int prevX;
   int prevY;
   int posX;
   int posY;
   int health;
   int lastHitAnim;
   /**
    * Bit set behind setFlag, clearFlag and hasFlag. Indexes 0 to 31 address separate bits.
    */
   private int codeB;
   /**
    * Status mask. Bit 0 decides direction and animator mode in setStatus and clearStatus, and bit
    * 0x20000000 makes handleDeath return at once.
    */
   private int codeC;
   int baseDx;
   int spriteSlot;
   int animIndex;
   int boundsTop;
   int boundsLeft;
   int boundsRight;
   int boundsBottom;
   /**
    * Per-action parameters whose meaning depends on action. For example, action 48 uses [3] and
    * [4] as pixel offsets and [0] to [2] as path id, step and index.
    */
   int[] stats;
   int velX;
   int velY;
   /**
    * Stored by queueMove. Actions 40 to 42 copy it into baseDx when flag 1 is set.
    */
   int accum;
   Renderer renderer;
   Animator animator = null;
   static int activeCount;
   /**
    * Spatial grid that act relinks this actor into, by pixel position, after it moves.
    */
   static short[] cellGrid;

   /**
    * Saves the starting position in ol and ot, so the grid is updated at the end only when the
    * branch actually moved the actor.
    */
   final void act() {
      int ol = this.posX;
      int ot = this.posY;

      // While the player is in state 34, every actor except actions 7 and 47 skips its frame,
      // including the grid relink.
      if ((GameScreen.player.state == 34) && action != 7 && action != 47) {
         return;
      }
      // Only some actions can be hit. Actions 7, 47, 22 and 30 are excluded, and action 8
      // qualifies only when stats[0] is 5.
      if (action != 7 && action != 47 && action != 22 && action != 30 && (action != 8 || stats[0] == 5)) {
         Actor se = GameScreen.player;
         // A hit needs this actor alive (state not 4) and the player in one of states 26, 30, 23,
         // 33 or 24.
         if ((this.state != 4) && ((se.state == 26) || (se.state == 30)
               || (se.state == 23) || (se.state == 33)
               || (se.state == 24))) {
            // Physics.dispatchState and aimAt run before the bounds below are read.
            Physics.dispatchState(this);
            aimAt(se);
            // Hits are tested when the shared hitBox has positive [2] and [3], or when the player
            // is in state 24 with GameScreen.levelComplete set. Flag 6 on this actor opts out.
            if (((hitBox[2] > 0) && (hitBox[3] > 0) || ((se.state == 24) && GameScreen.levelComplete)) && !this.hasFlag(6)) {
               if (this.action == 8) {
                  // For action 8 this rewrites boundsBottom in place, so later code this frame
                  // sees the shorter box. Example with no sprite slot: boundsLeft 100 and
                  // boundsBottom 160 give half 30, so boundsBottom becomes 130.
                  int half = (this.boundsBottom - this.boundsLeft) / 2;

                  if (this.spriteSlot != -1) {
                     half += (1 * GameScreen.frameTable[GameScreen.spriteIds[this.spriteSlot + 11] + 3] + 12);
                  }

                  this.boundsBottom = this.boundsLeft + half;
               }

               // The second part blocks a repeat hit: an actor already in state 2 is hit again
               // only when animBase differs from the animBase recorded at its last hit.
               if ((((GameScreen.overlaps(hitBox[0], hitBox[1], hitBox[0] + hitBox[2], hitBox[1] + hitBox[3], this.boundsTop, this.boundsLeft, this.boundsRight, this.boundsBottom)) || (GameScreen.hitsActor(this)))&&(((this.state!=2)&&(this.state!=2))||(this.lastHitAnim!=animBase))))
               {
                  if (this.state != 4) {
                     this.pendingState = -1;
                  }

                  // Action 8 reacts only while in state 10 with a sprite slot assigned. Otherwise
                  // the contact still sets the player's flag below.
                  if (this.action == 8) {
                     if ((this.state == 10)) {
                        if (this.spriteSlot != -1) {
                           this.setState(2);
                           Physics.forceIdle(this);
                           Physics.resetCooldown(this);
                        }
                     }
                  }
                  else {
                     // Recording animBase here is what the repeat-hit test above compares against.
                     this.lastHitAnim = animBase;
                     this.setState(2);
                     // Damage is a base plus a per-step amount from the table row for colorIndex.
                     // Example: entries 10 and 5 with animBase 2 give 10 + 2 × 5 = 20.
                     this.takeDamage( (Physics.lookupTable(colorIndex, 0)) +(animBase * (Physics.lookupTable(colorIndex, 1))));
                     if(animBase<3)
                     {
                        GameScreen.playSound(0,2,false,0);
                     }
                  }

                  // Set for any accepted contact, including action 8 contacts that changed
                  // nothing.
                  se.setFlag(22);
               }
            }
         }
      }

      if (this.action == 26) {
         // Returning here also skips the grid relink at the end of act.
         if ( (GameEngine.nowTime - this.bitFlags ) < ( 10000L)) {
            return;
         }

         if (this.hidden) {
            this.hidden = false;
         }
      }

      switch (action) {
         case 7: {
            this.update();
         }
         break;

         case 8: {
            Actor self=this;

            // With stats[0] equal to 4, stats[1] counts down. When it drops below 1, stats[10]
            // toggles between 6 and 3, and the stats entry it names, times 80, is added back.
            // Example: stats[10] 6 and stats[3] 5 give stats[10] 3 and add 400.
            if (this.stats[0] == 4) {
               self.stats[1] -= GameEngine.pausedDelta;

               if ((self.stats[1] < 1)) {
                  if (self.stats[10] == 6) {
                     self.stats[10] = 3;
                  }
                  else {
                     self.stats[10] = 6;
                  }
                  self.stats[1] += (self.stats[self.stats[10]] * 40) << 1;
               }
            }

            // prevX and prevY keep the pre-move position for the steps that follow.
            self.prevX = self.posX;
            self.prevY = self.posY;
            Physics.resetCooldown(self);
            self.handleDeath();
            self.stepState(1);
            // A pending state only takes effect while active is set: stepState(3) runs, then the
            // actor is forced idle.
            if (self.pendingState != -1) {
               if (self.active) {
                  self.stepState(3);
                  Physics.forceIdle(self);
               }
            }
         }
         break;

         case 9: {
            this.prevX = this.posX;
            this.prevY = this.posY;
            Physics.resetCooldown(this);
            this.handleDeath();
            this.stepAction(1);

            // While GameScreen.freezeAll is set, the actor still animates and steps but gets no
            // gravity.
            if (!GameScreen.freezeAll) {
               this.applyGravity();
            }

            if (this.active) { this.stepAction(3); Physics.forceIdle(this); }

            Physics.dispatchState(this);
         }
         break;

         case 22: {
            Actor self=this;

            this.prevX = this.posX;
            this.prevY = this.posY;
            Physics.resetCooldown(this);
            this.handleDeath();
            self.handleAltEvent(1);
            if (self.active) { self.handleAltEvent(3); Physics.forceIdle(self); }
         }
         break;

         case 26: {
            Actor self=this;
            // Action 26 does nothing while hidden or while flag 7 is set.
            if (self.hidden == false && !self.hasFlag(7)) {
               self.prevX = self.posX;
               self.prevY = self.posY;

               // The frozen path runs animation, cooldown, state step and death check, but not
               // gravity, dispatch, movement or ground snap.
               if (GameScreen.freezeAll) {
                  self.handleDeath();
                  Physics.resetCooldown(self);
                  self.runState(1);
                  self.checkDeath();
               }
               else {
                  Physics.resetCooldown(self);
                  self.handleDeath();
                  self.runState(1);

                  // Re-shown every frame until the player gains flag 15 or enters state 47.
                  if (!GameScreen.player.hasFlag(15) && (GameScreen.player.state != 47)) {
                     GameScreen.showMessage(16);
                  }

                  self.applyGravity();


                  if (self.hasFlag(0)) {
                     self.accelerateY(ANIM_DIE);
                  }

                  self.checkDeath();
                  Physics.dispatchState(self);
                  LevelUpdater.moveActor(self);

                  // Flag 1 is the condition for snapping to ground after LevelUpdater.moveActor.
                  if (self.hasFlag(1)) {
                     LevelUpdater.snapToGround(self);
                  }
               }
            }
         }
         break;

         case 40:
         case 41:
         case 42: {
            Actor self=this;
            this.prevX = this.posX;
            this.prevY = this.posY;

            if (GameScreen.freezeAll) {
               this.handleDeath();
               Physics.resetCooldown(this);
               this.stepMotion(1);
               self.clampSpeed();
            }
            else {
               Physics.resetCooldown(this);
               this.handleDeath();
               this.stepMotion(1);

               // Dead actors get no gravity or dispatch, though clampSpeed still runs.
               if (this.state != 4) {
                  this.applyGravity();
               }


               self.clampSpeed();

               if (self.state != 4) {
                  Physics.dispatchState(self);
                  // With flag 1 set, speed is reloaded from accum and velX is re-signed by
                  // direction, but only if already moving. Direction 0 gives a positive value.
                  // Example: accum 3 with direction 1 gives velX -3.
                  if (self.hasFlag(1)) {
                     self.baseDx = self.accum;

                     if (self.velX != 0) {
                        if (self.direction == 0) {
                           self.velX = self.baseDx;
                        }
                        else {
                           self.velX = -self.baseDx;
                        }
                     }
                  }
               }
            }
         }
         break;

         case 46: {
            // Action 46 stays inert while stats[2] is -1.
            if (this.stats[2] != -1) {
               this.handleDeath();

               // First the dead path: the kill is counted, clip -1 plays, and an effect sprite is
               // chosen by stats[7], where -1 means none.
               if (this.state == 4) {
                  int ptx = Animator.tiles[0][12];
                  int pty = Animator.tileOffset(0);
                  this.handleDeath2();
                  GameScreen.kills++;
                  this.animator.play(-1, -1);

                  if (this.stats[7] != -1) {
                     // The effect is placed at tile origin plus pixel position plus the offset in
                     // stats[5] and stats[6].
                     ptx += GameEngine.toPixel(this.posX) + this.stats[5];
                     pty += GameEngine.toPixel(this.posY) + this.stats[6];

                     // Case 0 uses variant 4, case 1 uses variant 3 unless colorIndex is 3, and
                     // any other value uses a random variant.
                     switch (this.stats[7]) {
                        case 0:
                           GameScreen.drawSprite(1,ptx,pty, GameScreen.spriteBank.length - 2, 4,stats[7]);
                           break;

                        case 1:
                           if (colorIndex != 3) {
                              GameScreen.drawSprite(1,ptx,pty, GameScreen.spriteBank.length - 2, 3,stats[7]);
                           }

                           break;

                        default:

                           GameScreen.drawSprite(1,ptx,pty, GameScreen.spriteBank.length - 2, GameEngine.randomBetween(0, 3), -1);
                           break;
                     }
                  }

               }
               else {


                  // collides takes x, y, width and height. The arithmetic shows boundsTop holds
                  // the x minimum and boundsLeft the y minimum, so width is boundsRight -
                  // boundsTop and height is boundsBottom - boundsLeft. Only this actor's box is
                  // shifted by the tile origin.
                  if (GameScreen.collides(this.boundsTop -
                              Animator.tiles[0][12], this.boundsLeft -
                              Animator.tileOffset(0), this.boundsRight - this.boundsTop, this.boundsBottom - this.boundsLeft,
                              GameScreen.player.boundsTop, GameScreen.player.boundsLeft,
                              GameScreen.player.boundsRight - GameScreen.player.boundsTop, GameScreen.player.boundsBottom - GameScreen.player.boundsLeft)) {
                     // Contact counts only after attackDelay has run out and while this actor's
                     // animation is unfinished. The player takes 9999 unless its clip is 7, and
                     // this actor takes 30.
                     if ((Actor.attackDelay <= 0) && !this.isAnimFinished()) {
                        if (GameScreen.player.animator.clip != 7) {
                           GameScreen.player.takeDamage(9999);
                        }

                        this.takeDamage(30);
                     }
                  }

                  // stats[2] is post-incremented as the path step, and stats[3] carries the path's
                  // returned value into the next call.
                  if (GameScreen.transitionLock == 0) {
                     this.stats[3] = LevelUpdater.advancePath(this.stats[0], this.stats[2]++, this,
                           this.stats[3]);
                  }

                  Physics.dispatchState(this);
               }
            }
         }
         break;

         case 47: {
            Actor self=this;

            this.prevX = this.posX;
            this.prevY = this.posY;
            int ptx = Animator.tiles[0][12];
            int pty = Animator.tileOffset(0);

            // State 34 is left on the next frame: it goes to 0 and resetPhase runs, and break
            // skips input and clamping.
            if (this.state == 34) {
               this.state = 0;
               this.resetPhase();
               break;
            } else if (Actor.attackDelay <= 0) {
               this.handleDeath();
               // The countdown in the else branch can overshoot below zero, so it is pinned back
               // to 0.
               Actor.attackDelay = 0;

               if (this.state == 4) {
                  this.animator.play(-1, -1);

                  // elapsed is 0 only on the first dead frame, because handleDeath zeroes it when
                  // setting state 4. This is where a life is taken.
                  if (this.elapsed == 0) {
                     GameScreen.deathCounter = Actor.lives;

                     // With lives left, the actor respawns and colorIndex steps down: 3 becomes 2,
                     // 1 or 2 becomes 1, and 0 stays 0. attackDelay 1000 then suppresses damage.
                     if (--Actor.lives > 0) {
                        this.resetPhase();

                        if (colorIndex>= 1) {
                           if (colorIndex== 3) {
                              colorIndex= 2;
                           }
                           else {
                              colorIndex= 1;
                           }
                        }
                        else {
                           colorIndex= 0;
                        }

                        this.animator.play(1, -1);
                        Actor.attackDelay = 1000;

                        break;
                     }
                     else {
                        // On the last life, colorIndex is set to 1 and the level ends. The code
                        // then falls through to the death timer below.
                        colorIndex= 1;
                        GameScreen.endLevel();
                     }
                  }

                  // The sound call repeats each dead frame. After 1000 accumulated, the actor is
                  // restored and put in state 34, and screen 28 is requested.
                  GameScreen.playSound(0, 5, false, 0);
                  this.elapsed += GameEngine.pausedDelta;

                  if (this.elapsed >= 1000) {
                     GameScreen.gameRunning = false;
                     this.restoreSpawn();
                     GameScreen.restoreHud();
                     this.animator.play(1, -1);
                     this.clearTimers();
                     this.state = 34;
                     LevelUpdater.requestScreen(28);
                  }

                  break;
               }
            }
            else {
               Actor.attackDelay -= GameEngine.pausedDelta;
               this.resetPhase();
            }

            if (!GameScreen.freezeAll) {
               int dx = 0;
               int dy = 0;
               // paused is a latch. It is cleared whenever neither key 11 nor key 5 is held, and
               // set only once the boss is defeated and elapsed passes 2000.
               if (!GameEngine.isKeyDown(11) && !GameEngine.isKeyDown(5)) {
                  paused = false;
               }

               // Each clip handler breaks out of this block, so normal steering runs only for
               // clips below 5 and clip 8.
               began: {
                  if ((GameScreen.bossDefeated) && (self.elapsed > 2000)) {
                     paused = true;

                     if (self.animator.clip< 5) {
                        self.animator.play(5, 1);
                     }

                     GameEngine.toggleFastMode();
                  }
                  // For clips 5 and up, horizontal keys move at rangeA per 1000 delta units.
                  // Example: rangeA 2560 and delta 50 give 128, half a pixel.
                  if (self.animator.clip>= 5) {
                     if (GameEngine.isKeyDown(10) || GameEngine.isKeyDown(3)) {
                        self.posX -= ((Actor.rangeA*GameEngine.pausedDelta)/1000);
                     }

                     if (GameEngine.isKeyDown(12) || GameEngine.isKeyDown(4)) {
                        self.posX += ((Actor.rangeA*GameEngine.pausedDelta)/1000);
                     }
                  }

                  // Clips run in the chain 5 → 6 (if paused, else 1) → 7 → 9 → 1. Each advances
                  // when its animation finishes.
                  if (self.animator.clip== 5) {
                     if (GameEngine.isKeyDown(11) || GameEngine.isKeyDown(5)) {
                        self.posY += ((Actor.rangeH*GameEngine.pausedDelta)/1000);
                     }

                     if (self.animator.isFinished()) {
                        if (paused) {
                           self.animator.play(6, 1);
                        }
                        else {
                           self.animator.play(1, -1);
                        }
                     }

                     break began;
                  }

                  if (self.animator.clip== 6) {
                     self.posY += ((Actor.rangeI*GameEngine.pausedDelta)/1000);

                     if (self.animator.isFinished()) {
                        self.animator.play(7, 1);
                     }

                     break began;
                  }

                  if (self.animator.clip== 7) {
                     self.posY += ((Actor.rangeJ*GameEngine.pausedDelta)/1000);

                     if (self.animator.isFinished()) {
                        // Clip 7 loops while the boss is defeated and elapsed exceeds 2000.
                        // Otherwise it moves on to clip 9.
                        if ((GameScreen.bossDefeated) && (self.elapsed > 2000)) {

                           self.animator.play(7, -1);
                        }
                        else {
                           self.animator.play(9, 1);
                        }
                     }

                     break began;
                  }

                  if (self.animator.clip== 9) {
                     self.posY += ((Actor.rangeK*GameEngine.pausedDelta)/1000);

                     // Clip 9 falls until posY reaches rangeG, then clamps there and returns to
                     // clip 1.
                     if (self.posY > Actor.rangeG) {
                        self.posY = Actor.rangeG;
                        self.animator.play(1, 1);
                     }

                     if (self.animator.isFinished()) {
                        self.animator.play(1, 1);
                     }

                     break began;
                  }

                  // Keys are checked in sequence, so later ones overwrite dx and dy. The diagonal
                  // keys 13, 15, 9 and 7 override the single-axis ones.
                  if (GameEngine.isKeyDown(10) || GameEngine.isKeyDown(3)) {
                     dx = -1;
                  }

                  if (GameEngine.isKeyDown(12) || GameEngine.isKeyDown(4)) {
                     dx = 1;
                  }

                  if (GameEngine.isKeyDown(8) || GameEngine.isKeyDown(1)) {
                     dy = -1;
                  }

                  if (GameEngine.isKeyDown(14) || GameEngine.isKeyDown(2)) {
                     dy = 1;
                  }

                  if (GameEngine.isKeyDown(13)) {
                     dx = -1;
                     dy = 1;
                  }

                  if (GameEngine.isKeyDown(15)) {
                     dx = 1;
                     dy = 1;
                  }

                  if (GameEngine.isKeyDown(9)) {
                     dx = 1;
                     dy = -1;
                  }

                  if (GameEngine.isKeyDown(7)) {
                     dx = -1;
                     dy = -1;
                  }

                  // Vertical direction picks the clip before horizontal does, so diagonals show
                  // clip 0 or 4.
                  if (dy < 0) {
                     self.animator.play(0, -1);
                  }
                  else if (dy > 0) {
                     self.animator.play(4, -1);
                  }
                  else if (dx > 0) {
                     self.animator.play(3, -1);
                  }
                  else if (dx < 0) {
                     self.animator.play(2, -1);
                  }
                  else {
                     self.animator.play(1, -1);
                  }

                  // Vertical speed is rangeC, or rangeD when moving down.
                  int v = Actor.rangeC;

                  if (dy > 0) {
                     v = Actor.rangeD;
                  }

                  if ((dx != 0) && (dy != 0)) {
                     // diagonal movement: each axis scaled by the fixed-point factor
                     self.posX += ((GameEngine.toPixel(GameEngine.randomBelow(32) * Actor.rangeB) * dx *
                           GameEngine.pausedDelta) / 1000);
                     self.posY += ((GameEngine.toPixel(GameEngine.randomBelow(GameEngine.screenHeight - 32) * v) *
                           dy * GameEngine.pausedDelta) / 1000);
                  }
                  else {
                     // Example: rangeB 1280, dx 1 and delta 40 give 51 added to posX.
                     self.posX += ((Actor.rangeB * dx * GameEngine.pausedDelta) / 1000);
                     self.posY += ((v * dy * GameEngine.pausedDelta) / 1000);
                  }
               }
            }

            // Called here and again after the clamps below, so it runs with both the moved and the
            // clamped position.
            Physics.dispatchState(this);

            // boundsTop is the x minimum. A negative value pushes posX right by the overshoot in
            // shifted units. Example: -3 adds 768.
            if (this.boundsTop < 0) {
               this.posX -= (this.boundsTop << 8);
            }

            // Before the boss is defeated the top edge blocks. Afterwards, leaving off the top
            // (boundsBottom below 0) sets levelEnd instead.
            if (this.boundsLeft < 0 && !GameScreen.bossDefeated) {
               this.posY -= (this.boundsLeft << 8);
            }

            if (this.boundsBottom < 0 && GameScreen.bossDefeated) {
               GameScreen.levelEnd = true;
            }

            // 240 and 320 are the pixel limits. The actor is re-centred so its box ends at the
            // limit. Example: width 20 gives posX = 230 << 8.
            if (this.boundsRight > 240) {
               this.posX = (240 -
                     ((this.boundsRight - this.boundsTop) / 2)) << 8;
            }

            if (this.boundsBottom > 320) {
               this.posY = (320 - ((this.boundsBottom - this.boundsLeft) / 2)) <<
                  8;

               // Clip 4 is the downward clip chosen above, so hitting the bottom returns to clip
               // 1.
               if (this.animator.clip== 4) {
                  this.animator.play(1, -1);
               }
            }

            Physics.dispatchState(this);

            if (((GameEngine.wasKeyPressed(5)) || (GameEngine.wasKeyPressed(11))) &&
                  !GameScreen.freezeAll && !GameScreen.bossSpawned) {
               self.codeA = 0;
            }

            self.elapsed += GameEngine.pausedDelta;

            // Fires at most once per 150 accumulated, only when colorIndex is at least 1.
            if ((self.elapsed >= 150) && (colorIndex>= 1) && (((self.codeA <
                     3) || GameScreen.bossSpawned) && !GameScreen.freezeAll)) {
               self.elapsed = 0;
               self.codeA += 1;
               int[] ef = GameScreen.findHits(self.animator, GameEngine.toPixel(self.posX) + ptx,
                     GameEngine.toPixel(self.posY) + pty);

               if (ef != null) {
                  // ef holds flat x, y pixel pairs. colorIndex 2 skips the first pair, colorIndex
                  // 1 uses only the first, and other values use all pairs.
                  int start = 0;

                  if (colorIndex== 2) {
                     start = 2;
                  }

                  for (int i = start; i < ef.length; i += 2) {
                     if ((colorIndex== 1) && (i >= 2)) {
                        break;
                     }
                     GameScreen.spawnParticle(GameScreen.spriteBank[4], 10, 1, ef[i]<<8, ef[i + 1]<<8,0,Actor.CYCLE_LENGTH,10);
                  }
               }
            }
         }
         break;

         case 48: {
            Actor self=this;

            Physics.updateAnimation(this);

            // Moves the shared hitBox by this actor's offset. All four entries shift equally, so
            // its extent in [2] and [3] is kept.
            hitBox[0] += self.stats[3];
            hitBox[1] += self.stats[4];
            hitBox[2] += self.stats[3];
            hitBox[3] += self.stats[4];

            if (GameScreen.inRange(hitBox[0], hitBox[1],
                        hitBox[2], hitBox[3])) {
               // For a path-driven actor (stats[0] not -1), stats[1] starts at -1 and is set up
               // once here. stats[1] becomes the step counter and stats[2] the path index.
               if ((self.stats[0] != -1) && (self.stats[1] == -1)) {
                  self.stats[1] = 0;
                  self.stats[2] = GameScreen.lookupIndex(self.stats[0]);
               }

               this.handleDeath();

               // Clip 16 is used only when the renderer has more than 16 cells. Otherwise clip -1
               // plays.
               if (this.state == 4) {
                  if (self.renderer.cells.length > 16) {
                     self.animator.play(16, -1);
                  }
                  else {
                     self.animator.play(-1, -1);
                  }

                  // Because of short-circuiting, hitCounter advances only in phase 0. The fourth
                  // such death marks the boss defeated and the key found.
                  if (GameScreen.phase == 0 && (++GameScreen.hitCounter == 4)) {
                     if (!GameScreen.bossDefeated) {
                        LevelUpdater.startCutscene(GameScreen.randomItem(20));
                        GameScreen.player.elapsed = 0;

                        colorIndex= 0;
                        GameScreen.player.setFlag(6);
                     }

                     GameScreen.bossDefeated = true;
                     GameScreen.keyFound = true;
                  }

                  break;
               }

               int ptx = Animator.tiles[0][12];
               int pty = Animator.tileOffset(0);
               int px = GameEngine.toPixel(self.posX) + self.stats[3] - ptx;
               int py = GameEngine.toPixel(self.posY) + self.stats[4] - pty;

               int df = GameEngine.toPixel(GameScreen.angleTo((GameEngine.toPixel(GameScreen.player.posX) - px),
                     (GameEngine.toPixel(GameScreen.player.posY) - py)));

               // one of eight facing clips
               int dx = df / 32;

               // An attack clip (8 and up) is not interrupted until it finishes. Example: df 100
               // gives dx 3, and the attack below plays clip 11.
               if ((self.animator.clip< 8) || self.animator.isFinished()) {
                  self.animator.play(dx, -1);
               }

               self.elapsed += GameEngine.pausedDelta;

               // Subtracting 1300 keeps the remainder, so the fire rate does not drift with frame
               // length. Path-driven actors never fire.
               if ((self.elapsed >= 1300) && (self.stats[0] == -1)) {
                  self.elapsed -= 1300;
                  self.animator.play(dx + 8, 1);

                  int[] sf = GameScreen.findHits(self.animator,
                        GameEngine.toPixel(self.posX) + self.stats[3],
                        GameEngine.toPixel(self.posY) + self.stats[4]);

                  if (sf != null) {
                     for (int i = 0; i < sf.length; i += 2) {
                        GameScreen.spawnParticle(GameScreen.spriteBank[4],7,0, sf[i]<<8, sf[i + 1]<<8,150 * GameEngine.randomBelow(df),150 * GameEngine.randomBelow(GameEngine.screenHeight - df), 1);
                     }
                  }
               }

               if ((self.stats[0] != -1) && (GameScreen.transitionLock == 0)) {
                  self.stats[2] = LevelUpdater.advancePath(self.stats[0], self.stats[1]++,
                        this, self.stats[2]);
               }
            }
         }
         break;

         case 57: {
            Actor self=this;

            Physics.updateAnimation(this);

            if (GameScreen.inRange(hitBox[0], hitBox[1],
                        hitBox[2], hitBox[3])) {
               this.handleDeath();

               // The kill counts once: clip -1 is played right after, so the stats[1] clip test
               // fails on later frames.
               if ((self.state == 4) && (self.animator.clip == self.stats[1])
                     && self.animator.isFinished()) {
                  self.animator.play(-1, 1);
                  GameScreen.kills++;
               }
            }
         }
         break;

         case 92: {
            Actor self=this;
            this.prevX = this.posX;
            this.prevY = this.posY;

            // lastByte bit 4 forces direction 0 and bit 8 forces direction 1.
            if ((((lastByte & 4) != 0) && self.direction != 0) ||
                  (((lastByte & 8) != 0) && self.direction != 1)) {
               self.flipDirection();
            }

            if (GameScreen.freezeAll) {
               self.handleDeath();
               Physics.resetCooldown(this);
               self.chooseSide(1);
               self.handleAltEvent2();
            }
            else {
               Physics.resetCooldown(self);
               self.handleDeath();
               self.chooseSide(1);
               self.applyGravity();

               if (self.hasFlag(0)) {
                  self.accelerateY(ANIM_DIE);
               }

               self.handleAltEvent2();
               Physics.dispatchState(self);
               LevelUpdater.moveActor(self);

               if (self.hasFlag(1)) {
                  LevelUpdater.snapToGround(self);
               }
            }
         }
         break;

         // Other actions only animate and check for death.
         default: {
            handleDeath();
         }
         break;
      }


      // Actions 46 and 47 are never relinked. Action 48 is indexed at its offset position and
      // returns before the plain relink.
      if (((ol != this.posX) || (ot != this.posY)) && (action != 46) && (action != 47)) {
         GameScreen.unlink(cellGrid,this);
         if (this.action == 48) {
            GameScreen.relink(cellGrid, this,
               GameScreen.cellIndex(cellGrid, GameEngine.toPixel(this.posX) +
               this.stats[3], GameEngine.toPixel(this.posY) + this.stats[4]));
            return;
         }
         GameScreen.relink(cellGrid, this,
            GameScreen.cellIndex(cellGrid, GameEngine.toPixel(this.posX),
            GameEngine.toPixel(this.posY)));
      }


   }

   /**
    * Advances the animation and turns non-positive health into state 4 exactly once. Status bit
    * 0x20000000 skips both steps.
    */
   private void handleDeath() {
      if ((this.codeC & 0x20000000) != 0) {
         return;
      }

      if (this.animator != null) {
         int delay = GameEngine.pausedDelta;

         // Action 46 uses a fixed step of 40 and does not advance at all while transitionLock is
         // set. In that case the death check is skipped too.
         if (this.action == 46) {
            if (GameScreen.transitionLock != 0) {
               return;
            }

            delay = 40;
         }

         this.animator.advance(delay);

      }

      if (this.health <= 0 && this.state != 4) {
         // Zeroing elapsed here is what action 47 uses to recognise the first dead frame.
         this.elapsed = 0;
         this.setState(4);
         Physics.forceIdle(this);

         if (this.action == 57) {
            this.kill();
         }
      }
   }

   /**
    * Places the actor from frame table entries and rebuilds the shared hitBox around it. Does
    * nothing when animIndex is -1.
    */
   final void snapToPath() {
     if (this.animIndex == -1) {
        return;
     }

     int base = GameScreen.frameTable[this.animIndex];
     short sheet = GameScreen.spriteIds[base];
     int ox = GameScreen.tileOffsets[sheet]<<8;
     int oy = GameScreen.tileOffsets[sheet + 1]<<8;
     this.prevX = this.posX;
     this.prevY = this.posY;
     // The frame table gives the position in shifted units. The sheet's pixel offset is shifted by
     // 8 to match.
     this.posX = GameScreen.frameTable[this.animIndex + 4] + ox;
     this.posY = GameScreen.frameTable[this.animIndex + 5] + oy;
     // The box spans 10 pixels each side of x and 68 pixels above y. Example: pixel x 100 and y
     // 200 give 90, 132, 110, 200.
     Actor.hitBox[0] = GameEngine.toPixel(this.posX) - 10;
     Actor.hitBox[1] = GameEngine.toPixel(this.posY) - 68;
     Actor.hitBox[2] = GameEngine.toPixel(this.posX) + 10;
     Actor.hitBox[3] = GameEngine.toPixel(this.posY);
    }

    final void setFlag(int code) {
     // Java masks the shift count to 5 bits, so code 32 addresses the same bit as 0.
     this.codeB |= 1 << code;
    }

    final void clearFlag(int code) {
     this.codeB &= ~(1 << code);
    }

    final boolean hasFlag(int code) {
     return (this.codeB & (1 << code)) != 0;
    }

    final void setAnimation(int clip) {
     if (this.animator != null) {
        this.animator.play(clip, -1);
     }
    }

    /**
     * After ORing in the mask, the direction is re-derived from bit 0: clear gives direction 0 and
     * mode 0, set gives direction 1 and mode 2. Direction is updated even without an animator.
     */
    final void setStatus(int code) {
     this.codeC |= code;

     if ((this.codeC & 1) == 0) {
        if (this.animator != null) {
           this.animator.setMode(0);
        }

        this.direction = 0;
        return;
     }

     if (this.animator != null) {
        this.animator.setMode(2);
     }

     this.direction = 1;
    }

    /**
     * Same re-derivation as setStatus, applied after removing the mask bits.
     */
    final void clearStatus(int code) {
     this.codeC &= ~code;

     if ((this.codeC & 1) == 0) {
        if (this.animator != null) {
           this.animator.setMode(0);
        }

        this.direction = 0;
        return;
     }

     if (this.animator != null) {
        this.animator.setMode(2);
     }

     this.direction = 1;
    }

    private boolean isLeftOf(Actor other) {
     // True when this actor's posX is greater than the other's.
     return this.posX > other.posX;
    }

    private boolean isFacingPlayer() {
     boolean left = this.isLeftOf(GameScreen.player);

     // Matches direction 1 to a greater posX and direction 0 to a smaller or equal one, the same
     // sign convention actions 40 to 42 use for velX.
     return (left && this.direction == 1) || (!left && this.direction == 0);
    }

    final void flipDirection() {
     // XOR toggles only between 0 and 1. Unlike setStatus, updateFacing uses the animator without
     // a null check.
     this.direction ^= 1;
     this.updateFacing();
    }

    final void updateFacing() {
     if (this.direction == 0) {
        this.animator.setMode(0);
        return;
     }

     this.animator.setMode(2);
    }

    final void queueMove(int accel) {
     // Sets the speed source and unit base, then lets applyDirection act on them.
     this.accum = accel;
     this.baseDx = 1;
     this.applyDirection();
    }

    final void resetMovement() {
     this.accum = 0;
     this.velX = 0;
     this.velY = 0;
    }

}
