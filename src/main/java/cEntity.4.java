class cEntity {

	// ----- Machine ------
	public int m_iCurrentState;
	public int m_iNextState;

	static int s_playerEmitter;

	int m_direction;
	int m_prevY;
	int m_x;
	int m_y;
	int m_rpNode;
	int m_vx;
	int m_vy;

	GLLibPlayer m_animationPlayer = null;

	// ----- Ropes -----
	public static final int RP_SWING_SPEED = cEntity.RUN_SPEED / 18;
	static final int RP_AUTO_SLIDE_SPEED = GLLib.Math_IntToFixedPoint(200);
	static final int RP_AUTO_SWING_SPEED = cEntity.RP_SWING_SPEED * 40 * 1;
	static final int RP_TYROL_SPEED_START = GLLib.Math_IntToFixedPoint(40);
	static final int RP_TYROL_SPEED_TRESHOLD = GLLib.Math_IntToFixedPoint(260);
	static final int RP_TYROL_SPEED_STEP = GLLib.Math_IntToFixedPoint(20);

	static int s_rpLastAngle = 0;
	static int s_rpLastAngleAcceleration = 0;
	static int s_rpSwingDirection = 0;
	static int s_rpTimer = 0;

	public void notifyCanRoofHang(int y_) {
		// Runs only when no state change is queued and none of the hang anims is already playing.
		if ( (m_iCurrentState == 10 || m_iCurrentState == 7 || m_iCurrentState == 9 || m_iCurrentState == 46) && m_animationPlayer.GetAnim() != 129 && m_animationPlayer.GetAnim() != 125 && m_animationPlayer.GetAnim() != 127 && m_animationPlayer.GetAnim() != 128 && m_animationPlayer.GetAnim() != 133 && m_iNextState == -1) {
			m_vx = m_vy = 0;
			// y_ is a 16-pixel row; row 3 puts the entity at 47, one pixel above the row.
			m_y = GLLib.Math_IntToFixedPoint(y_ * 16 - 1);
			// The previous y is made equal to the new y so the snap is not seen as a fall.
			m_prevY = m_y;
			m_animationPlayer.SetAnim(125, -1);
			switchState(41);
			cEntity.goToNextState(this);
		}
	}

	void rpSwing(int speed_) {

		int rope = cGame.s_rpNodes[m_rpNode + 0];
		if(cGame.s_rpRopes[rope + 3] == 10) {
			return;
		}

		// A node with no previous node is not pushed.
		if(cGame.s_rpNodes[m_rpNode + 1] == -1) {
			return;
		}

		int speed = speed_;
		cGame.s_rpNodes[m_rpNode + 8] += speed;
		// Side push is signed, and the second field grows by half its size either way.
		speed = Math.abs(speed) / 2;

		cGame.s_rpNodes[m_rpNode + 9] += speed;
	}

	void rpVibrate() {

		int prevNode = cGame.s_rpNodes[m_rpNode + 1];
		int nextNode = cGame.s_rpNodes[m_rpNode + 2];

		// Alternates the push direction from frame to frame
		int decal = GLLib.Math_IntToFixedPoint(((GLLib.s_game_frameDT & 1) == 0) ? 1 * 10 : -1 * 10);

		cGame.s_rpNodes[m_rpNode + 8] += decal;

		cGame.s_rpNodes[prevNode + 8] -= decal;
		cGame.s_rpNodes[nextNode + 8] -= decal;
	}

	void bridgeParticleEffect(int type_) {

		int partId = cGame.createEmitter( GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y) );

		if(type_ == 5) {
			cGame.setEmitterAsset(partId, 14, 16);
			cGame.setEmitterAsset(partId, 3, GLLib.Math_Rand(4, 6) );

			cGame.setEmitterAsset(partId, 7, 1);
			cGame.setEmitterAsset(partId, 18, 1);
			cGame.setEmitterAsset(partId, 19, 1);

			cGame.setEmitterAsset(partId, 10, 64);

			cGame.setEmitterAsset(partId, 11, 0);
			cGame.setEmitterAsset(partId, 12, 0);
			cGame.setEmitterAsset(partId, 13, 0);
		}
		else if(type_ == 1) {
			cGame.setEmitterAsset(partId, 14, 16);
			cGame.setEmitterAsset(partId, 3, GLLib.Math_Rand(1, 3) );

			cGame.setEmitterAsset(partId, 7, 1);
			cGame.setEmitterAsset(partId, 18, 1);
			cGame.setEmitterAsset(partId, 19, 1);

			cGame.setEmitterAsset(partId, 10, 64);

			cGame.setEmitterAsset(partId, 11, 8);
			cGame.setEmitterAsset(partId, 12, 20);
			cGame.setEmitterAsset(partId, 13, 5);
		}
		else {
			return;
		}

		cGame.startEmitter(partId);
	}

	void bridgeParticleEffectWithRandom(int type_) {
		// The effect is played only when the roll is 0.
		if(GLLib.Math_Rand(0, 3) != 0) {
			return;
		}
		bridgeParticleEffect(type_);
	}

	void rpClimb(int speed_) {
		// speed_ is per 1000 ticks of s_game_frameDT; 400 at a frameDT of 50 moves 20.
		int dist = (speed_ * GLLib.s_game_frameDT) / 1000;

		// Switch nodes
		if(dist > cGame.s_rpNodes[m_rpNode + 3]) {

			int nextId = cGame.s_rpNodes[m_rpNode + 2];
			GLLib.Assert(nextId != -1, "Next node not found!");

			// Example: own gap 10, dist 14 gives diff 4. Next gains 10; with prev gap 30 the
			// entity gets 26 and prev gets 4 (40 before and after).
			int diff = dist - cGame.s_rpNodes[m_rpNode + 3];

			cGame.s_rpNodes[nextId + 3] += cGame.s_rpNodes[m_rpNode + 3];

			int prevId = cGame.s_rpNodes[m_rpNode + 1];

			int prevPrevId = cGame.s_rpNodes[prevId + 1];

			// At the rope's first node the entity stops on it and the rest of the distance is
			// dropped.
			if(prevPrevId == -1) {
				// Last node
				cGame.s_rpNodes[m_rpNode + 3] = 0;
			}
			else {
				// Switch node
				int rope = cGame.s_rpNodes[prevId + 0];

				bridgeParticleEffectWithRandom( cGame.s_rpRopes[rope + 3] );

				cGame.s_rpNodes[m_rpNode + 3] = cGame.s_rpNodes[prevId + 3] - diff;
				cGame.s_rpNodes[prevId + 3] = diff;

				// New order is prevPrev, entity, prev, next; all four links must be rewritten or a
				// traversal loops or skips.
				cGame.s_rpNodes[nextId + 1] = prevId;
				cGame.s_rpNodes[prevId + 2] = nextId;
				cGame.s_rpNodes[m_rpNode + 1] = prevPrevId;

				cGame.s_rpNodes[m_rpNode + 2] = prevId;
				cGame.s_rpNodes[prevId + 1] = m_rpNode;
				cGame.s_rpNodes[prevPrevId + 2] = m_rpNode;
			}
		}
		else {
			// Same node
			int nextId = cGame.s_rpNodes[m_rpNode + 2];
			GLLib.Assert(nextId != -1, "Next node not found!");
			cGame.s_rpNodes[nextId + 3] += dist;
			cGame.s_rpNodes[m_rpNode + 3] -= dist;
		}
	}

	void rpSlide(int speed_) {

		int dist = (speed_ * GLLib.s_game_frameDT) / 1000;
		int nextId = cGame.s_rpNodes[m_rpNode + 2];

		// Switch nodes
		if(dist > cGame.s_rpNodes[nextId + 3]) {
			dist -= cGame.s_rpNodes[nextId + 3];
			int lastId = cGame.s_rpNodes[nextId + 2];

			// At the rope's last node the entity snaps onto it and any extra distance is dropped.
			if(lastId == -1) {

				// Last node
				cGame.s_rpNodes[m_rpNode + 3] += cGame.s_rpNodes[nextId + 3];
				cGame.s_rpNodes[nextId + 3] = 0;
			}
			else {
				// Switch node

				int rope = cGame.s_rpNodes[nextId + 0];

				bridgeParticleEffectWithRandom( cGame.s_rpRopes[rope + 3] );

				cGame.s_rpNodes[nextId + 3] += cGame.s_rpNodes[m_rpNode + 3];

				cGame.s_rpNodes[m_rpNode + 3] = dist;
				cGame.s_rpNodes[lastId + 3] -= dist;

				int prevId = cGame.s_rpNodes[m_rpNode + 1];

				// New order is prev, next, entity, last.
				cGame.s_rpNodes[prevId + 2] = nextId;
				cGame.s_rpNodes[nextId + 1] = prevId;

				cGame.s_rpNodes[m_rpNode + 1] = nextId;
				cGame.s_rpNodes[m_rpNode + 2] = lastId;

				cGame.s_rpNodes[nextId + 2] = m_rpNode;
				cGame.s_rpNodes[lastId + 1] = m_rpNode;
			}
		}
		else {
			// Same node
			cGame.s_rpNodes[m_rpNode + 3] += dist;
			cGame.s_rpNodes[nextId + 3] -= dist;

			// Only one player emitter at a time. Kind 13 always emits, and kinds 0 and 10 emit
			// only on a non-zero roll.
			if(s_playerEmitter == -1) {
				int rope = cGame.s_rpNodes[nextId + 0];
				int kind = cGame.s_rpRopes[rope + 3];
				if(((kind == 0 || kind == 10) && GLLib.Math_Rand(0, 3) != 0) || kind == 13) {
					s_playerEmitter = cGame.createEmitter( GLLib.Math_FixedPointToInt(m_x), GLLib.Math_FixedPointToInt(m_y) );
					cGame.setEmitterAsset(s_playerEmitter, 14, 16);
					cGame.setEmitterAsset(s_playerEmitter, 3, GLLib.Math_Rand(1, 3) );

					cGame.setEmitterAsset(s_playerEmitter, 7, 3);
					if(kind == 13) {
						cGame.setEmitterAsset(s_playerEmitter, 18, 2);
						cGame.setEmitterAsset(s_playerEmitter, 19, 3);
						cGame.setEmitterAsset(s_playerEmitter, 12, 40);
					}
					else {
						cGame.setEmitterAsset(s_playerEmitter, 18, 1);
						cGame.setEmitterAsset(s_playerEmitter, 19, 1);
						cGame.setEmitterAsset(s_playerEmitter, 12, 20);
					}

					cGame.setEmitterAsset(s_playerEmitter, 10, 64);

					cGame.setEmitterAsset(s_playerEmitter, 11, 8);
					cGame.setEmitterAsset(s_playerEmitter, 13, 5);

					cGame.startEmitter(s_playerEmitter);
				}
			}
		}
	}

	void rpRun(int speed_) {

		if(speed_ == 0) {
			return;
		}

		if(cGame.s_rpNodes[m_rpNode + 2] < 0) {
			return;
		}

		// The neighbours are read before moving, so the break test below can see that the entity
		// swapped places with breakNode.
		int prevNode = cGame.s_rpNodes[m_rpNode + 1];
		int nextNode = cGame.s_rpNodes[m_rpNode + 2];

		// Negative speed climbs toward the previous node and faces direction 1; positive speed
		// slides and faces direction 0.
		if(speed_ < 0) {
			rpClimb(-speed_);
			if(m_direction == 0) {
				entityTurn();
			}
		}
		else {
			rpSlide(speed_);
			if(m_direction == 1) {
				entityTurn();
			}
		}

		int rope = cGame.s_rpNodes[m_rpNode + 0];
		int breakNode = cGame.s_rpRopes[rope + 9];

		// Break the bridge once the entity has passed over its break node
		if(breakNode == -1 || (cGame.rpIsRopeBreakable(rope) && ((prevNode == breakNode && cGame.s_rpNodes[m_rpNode + 2] == breakNode) || (nextNode == breakNode && cGame.s_rpNodes[m_rpNode + 1] == breakNode)) )) {
			int cell = cGame.s_rpRopes[rope + 0];

			int side = (prevNode == breakNode) ? 1 : 0;
			cGame.rpBreakBridge(rope, breakNode, side);

			unsetFlag(1);
			unsetFlag(7);
			m_animationPlayer.SetAnim(29, -1);
			switchState(10);
		}

	}

	void updateSwingAnim() {

		int rope = cGame.s_rpNodes[m_rpNode + 0];

		short node = cGame.s_rpRopes[rope + 10];

		// The angle is taken from the rope's anchor node (rope + 10) to the entity node, then
		// shifted down to whole units.
		int angle = cGame.comAtan2(
			cGame.s_rpNodes[m_rpNode + 4] - cGame.s_rpNodes[node + 4],
			cGame.s_rpNodes[m_rpNode + 5] - cGame.s_rpNodes[node + 5]
		) >> GLLibConfig.math_fixedPointBase;

		int fAngleSpeed = angle - s_rpLastAngle;

		// A last angle of -1 marks that there is no previous sample, so no swing speed is counted.
		if(s_rpLastAngle == -1) {
			fAngleSpeed = 0;
		}

		if(fAngleSpeed == 0) {
			s_rpLastAngle = angle;
			s_rpLastAngleAcceleration = fAngleSpeed;
			// After s_rpTimer reaches 200, a breakable rope becomes kind 9 when the swing stops or
			// reverses.
			if(s_rpTimer >= 200 && cGame.rpIsRopeBreakable(rope)) {
				cGame.s_rpRopes[rope + 3] = 9;
			}
			return;
		}

		if(fAngleSpeed > 0) {
			if(s_rpTimer >= 200 && s_rpSwingDirection == 0 && cGame.rpIsRopeBreakable(rope)) {
				cGame.s_rpRopes[rope + 3] = 9;
			}
			s_rpSwingDirection = 1;
		}
		else if(fAngleSpeed < 0) {
			if(s_rpTimer >= 200 && s_rpSwingDirection == 1 && cGame.rpIsRopeBreakable(rope)) {
				cGame.s_rpRopes[rope + 3] = 9;
			}
			s_rpSwingDirection = 0;
		}

		int sign = (fAngleSpeed == 0) ? 0 : ((fAngleSpeed < 0) ? -1 : 1);
		int lastSign = (s_rpLastAngleAcceleration == 0) ? 0 : ((s_rpLastAngleAcceleration < 0) ? -1 : 1);
		// The swing reversed this frame. Facing against the swing with the angle outside 40..88
		// plays turn anim 40 and sends out particles.
		if(sign != lastSign) {
			if(s_rpSwingDirection != m_direction &&
				(angle < 40 || angle > 88)
			) {
				m_animationPlayer.SetAnim(40, 1);
				short cell = cGame.s_rpRopes[rope + 0];
				short offsetX = cGame.s_rpGrid[cell + 0];
				short offsetY = cGame.s_rpGrid[cell + 1];

				int emitX = offsetX + GLLib.Math_FixedPointToInt(cGame.s_rpNodes[node + 4]);
				int emitY = offsetY + GLLib.Math_FixedPointToInt(cGame.s_rpNodes[node + 5]);

				int partId;

				// Kind 4 ropes emit at the anchor plus its grid cell offset; all other ropes emit
				// at the entity.
				if(cGame.s_rpRopes[rope + 3] == 4) {
					partId = cGame.createEmitter(emitX, emitY);
					cGame.setEmitterAsset(partId, 14, 18);

					cGame.setEmitterAsset(partId, 7, 4);
					cGame.setEmitterAsset(partId, 18, 4);
					cGame.setEmitterAsset(partId, 19, 4);

					cGame.setEmitterAsset(partId, 10, 64);

					cGame.setEmitterAsset(partId, 11, 128);
					cGame.setEmitterAsset(partId, 12, 40);
					cGame.setEmitterAsset(partId, 13, 10);

					cGame.setEmitterAsset(partId, 7, 12);
					cGame.setEmitterAsset(partId, 18, 6);
					cGame.setEmitterAsset(partId, 19, 12);
					cGame.setEmitterAsset(partId, 16, 8780264);
					cGame.setEmitterAsset(partId, 17, 125940);

					cGame.setEmitterAsset(partId, 4, 3);
					cGame.setEmitterAsset(partId, 5, 1);
					cGame.setEmitterAsset(partId, 15, 800);
				}
				else {
					partId = cGame.createEmitter(
						GLLib.Math_FixedPointToInt(m_x),
						GLLib.Math_FixedPointToInt(m_y)
					);
					cGame.setEmitterAsset(partId, 14, 16);
					cGame.setEmitterAsset(partId, 3, 1);

					cGame.setEmitterAsset(partId, 7, 4);
					cGame.setEmitterAsset(partId, 18, 2);
					cGame.setEmitterAsset(partId, 19, 4);

					cGame.setEmitterAsset(partId, 10, 64);

					cGame.setEmitterAsset(partId, 11, 8);
					cGame.setEmitterAsset(partId, 12, 30);
					cGame.setEmitterAsset(partId, 13, 5);
				}

				cGame.startEmitter(partId);
			}
			else if(m_animationPlayer.GetAnim() == 39) {
				setSmallSwingAnim(angle);
			}
		}

		// The turn is applied only when anim 40 ends, so m_direction stays fixed during it.
		if(m_animationPlayer.GetAnim() == 40) {
			if(m_animationPlayer.IsAnimOver()) {
				entityTurn();
				m_animationPlayer.SetAnim(39, 1);
			}
		}
		else if(m_animationPlayer.GetAnim() != 39) {
			setSmallSwingAnim(angle);
		}

		s_rpLastAngle = angle;
		s_rpLastAngleAcceleration = fAngleSpeed;
	}

	public void setSmallSwingAnim(int angle_) {

		int angle = angle_;

		// Facing direction 1 mirrors the angle; 50 becomes 78 and picks anim 43.
		if(m_direction == 1) {
			angle = 128 - angle;
		}

		if(angle >= 80) {
			m_animationPlayer.SetAnim(42, 1);
		}
		else if(angle >= 78) {
			m_animationPlayer.SetAnim(43, 1);
		}
		else if(angle >= 48) {
			m_animationPlayer.SetAnim(44, 1);
		}
		else {
			m_animationPlayer.SetAnim(45, 1);
		}
	}

}
