import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The platform levels, each test from the main menu of one boot. */
public class PlatformTest {
	@BeforeClass
	public static void boot() {
		Emu.toMainMenu(false);
	}

	@After
	public void backToTheMainMenu() {
		Emu.quitToMainMenu();
		if (cGame.s_godMode)
			Emu.cheat("77777");
	}

	static cEntity player() {
		return cGame.s_game_player;
	}

	static int playerX() {
		return GLLib.Math_FixedPointToInt(player().m_x);
	}

	/** Plays a level and skips its start cinematic with the left soft key. */
	static void play(int level) {
		Emu.playLevel(level);
		Emu.key(Emu.SOFT_LEFT);
		assertTrue(Emu.waitFor(() -> !cGame.s_isCinematicRunning, 3000));
	}

	@Test
	public void newGameStartsLevel1AndItsDialogTurnsWith5() {
		Emu.choose(38);
		if (cGame.game_bOverlay)
			Emu.key(Emu.SOFT_LEFT); // yes, overwrite the saved progress
		assertTrue(Emu.waitMenu(11));
		Emu.key(Emu.FIRE); // easy
		assertTrue(Emu.waitLoaded());
		Emu.key('5');
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 19, 5000));
		assertEquals(1, cGame.s_currentLevel);
		assertTrue(cGame.s_isCinematicRunning);
		assertTrue(Emu.pressUntil('5', () -> !cGame.s_isCinematicRunning && !cGame.s_isDialogStarted, 5000));
	}

	@Test
	public void mainMenuEntry36StartsLevel1() {
		Emu.choose(36);
		assertTrue(Emu.waitLoaded());
		Emu.key('5');
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 19, 5000));
		assertEquals(1, cGame.s_currentLevel);
	}

	@Test
	public void throwsRunsHangsFromTheRoofAndCrouches() {
		play(1);
		int x = playerX();
		Emu.hold(Emu.RIGHT, 500);
		assertTrue(playerX() > x + 40);
		// jumping under the roof at x 100..130 catches it; down lets go
		Emu.display().keyPressed(Emu.UP);
		assertTrue(Emu.waitFor(() -> player().m_iCurrentState == 41, 2000));
		Emu.display().keyReleased(Emu.UP);
		Emu.key(Emu.DOWN);
		assertTrue(Emu.waitFor(() -> player().m_iCurrentState == 0, 3000));
		Emu.display().keyPressed(Emu.DOWN);
		assertTrue(Emu.waitFor(() -> player().m_iCurrentState == 17, 1000));
		Emu.display().keyReleased(Emu.DOWN);
		Emu.sleep(800);
		Emu.display().keyPressed('5');
		assertTrue(Emu.waitFor(() -> player().m_iCurrentState == 24, 1000));
		Emu.display().keyReleased('5');
	}

	@Test
	public void theMapsLeftWallStopsAWalkAndARoll() {
		play(1);
		int y = player().m_y;
		Emu.hold(Emu.LEFT, 1200);
		assertTrue(playerX() >= 16 && playerX() < 40); // beside the wall column, tiles 0..15
		assertEquals(y, player().m_y);
		Emu.hold(Emu.RIGHT, 300);
		Emu.hold('7', 1200); // roll left
		assertTrue(playerX() >= 16 && playerX() < 40);
		assertEquals(y, player().m_y);
	}

	@Test
	public void pauseMenuResumesOpensOptionsAndHelp() {
		play(1);
		Emu.key(Emu.SOFT_RIGHT);
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 10, 3000));
		Emu.waitMenu(9);
		Emu.choose(212);
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 11, 3000));
		Emu.key(Emu.SOFT_RIGHT);
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 10, 3000));
		Emu.waitMenu(9);
		Emu.choose(213);
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 25, 3000));
		Emu.key(Emu.SOFT_RIGHT);
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 10, 3000));
		Emu.waitMenu(9);
		Emu.choose(208);
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 19, 3000));
		// an interruption pauses too
		org.microemu.MIDletAccess midlet = org.microemu.MIDletBridge.getMIDletAccess(GloftAVAT.instance);
		midlet.pauseApp();
		Emu.sleep(300);
		try {
			midlet.startApp();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 10, 3000));
		Emu.waitMenu(9);
		Emu.choose(208);
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 19, 3000));
	}

	@Test
	public void fallingInThePitEndsInGameOverThenAContinueOrGivingUp() {
		play(1);
		int continues = cGame.s_continueNum;
		Emu.hold(Emu.RIGHT, 1500);
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 26, 10000));
		assertTrue(Emu.pressUntil(Emu.FIRE, () -> cGame.game_OverlayID == 211, 5000));
		Emu.answer(true);
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 19, 5000));
		assertEquals(continues - 1, cGame.s_continueNum);
		Emu.hold(Emu.RIGHT, 1500);
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 26, 10000));
		assertTrue(Emu.pressUntil(Emu.FIRE, () -> cGame.game_OverlayID == 211, 5000));
		Emu.answer(false);
		assertTrue(Emu.pressUntil('5', () -> cGame.game_iCurrentState == 6, 20000));
		Emu.waitMenu(1);
	}

	@Test
	public void eachUnlockedPlatformLevelLoads() {
		for (int level : new int[] {2, 4, 5, 7}) {
			play(level);
			assertEquals(19, cGame.game_iCurrentState);
			Emu.quitToMainMenu();
		}
	}

	@Test
	public void cheatsChangeContinuesGodModeAndAbilities() {
		play(1);
		Emu.cheat("46464");
		assertEquals(99, cGame.s_continueNum);
		Emu.cheat("99999");
		assertTrue(cGame.s_godMode);
		Emu.cheat("77777");
		assertFalse(cGame.s_godMode);
		Emu.cheat("13131");
		assertEquals(cGame.AB_SCORE_LIMIT, cGame.s_abPlayerStats[0]);
	}

	/** Wins the level being played (cheat 77997), goes through the debrief to the abilities. */
	static void winToTheAbilities() {
		Emu.cheat("77997");
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 23, 5000));
		assertTrue(Emu.pressUntil('5', () -> cGame.game_iCurrentState == 24, 30000));
		Emu.key(Emu.SOFT_LEFT); // undo what the 5 that ended the debrief added while held
	}

	/** From the abilities: on to the next level, skipping the end cinematic, to its briefing. */
	static void nextLevel(int level) {
		Emu.nextLevel();
		assertEquals(level, cGame.s_currentLevel);
		assertTrue(Emu.waitMenu(2));
	}

	@Test
	public void finishingLevel1SavesItsRecordsAndUnlocksLevel2() {
		play(1);
		winToTheAbilities();
		int stat = cGame.s_abPlayerStats[0], wood = cGame.s_totalNumberOfWoodsprites;
		Emu.key('5');
		assertTrue(cGame.s_abPlayerStats[0] > stat);
		assertEquals(wood - (cGame.s_abPlayerStats[0] - stat), cGame.s_totalNumberOfWoodsprites);
		Emu.key(Emu.SOFT_LEFT); // undo
		assertEquals(stat, cGame.s_abPlayerStats[0]);
		nextLevel(2);
		assertTrue(cGame.MENU_SAMPLES_DEF[1] >= 0);
		byte[] record = Emu.record();
		assertTrue(record[30] >= 2);
		assertEquals(cGame.s_playTimeRecord[1], GLLib.Mem_GetInt(record, 35));
		assertTrue(cGame.s_Level_bonus_Array[cGame.s_Difficulty][1] > 0);
		assertEquals(cGame.s_Level_bonus_Array[cGame.s_Difficulty][1], GLLib.Mem_GetInt(record, cGame.RMS.LEVEL_BONUS + cGame.s_Difficulty * 28));
		Emu.key(Emu.SOFT_RIGHT);
		Emu.waitMenu(1);
	}

	@Test
	public void finishingLevel2LeadsToTheShooterLevel3() {
		play(2);
		winToTheAbilities();
		nextLevel(3);
		Emu.key(Emu.FIRE);
		assertTrue(Emu.waitLoaded());
		Emu.key('5');
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 21, 5000));
	}

	/** Holds right until the player reaches x (or the time runs out). */
	static boolean walkRightTo(int target, long ms) {
		Emu.display().keyPressed(Emu.RIGHT);
		boolean ok = Emu.waitFor(() -> playerX() >= target, ms);
		Emu.display().keyReleased(Emu.RIGHT);
		return ok;
	}

	@Test
	public void level1CollectsJumpsThePitClimbsTheWallAndReachesTheCheckpointAndTheEnd() {
		play(1);
		Emu.sleep(300);
		assertFalse(screenHas(0xFF0000FF)); // no collision map drawn over the level
		int collected = cGame.s_nbCollectibles;
		assertTrue(walkRightTo(181, 5000));
		assertTrue(Emu.waitFor(() -> cGame.s_nbCollectibles > collected, 3000)); // the woodsprites on the way
		Emu.display().keyPressed(Emu.RIGHT);
		Emu.key('3'); // jump to the right, over the pit
		Emu.display().keyReleased(Emu.RIGHT);
		assertTrue(Emu.waitFor(() -> player().m_iCurrentState == 15, 3000)); // on the climbing wall
		Emu.hold(Emu.UP, 700);
		Emu.key('3');
		assertTrue(walkRightTo(418, 5000));
		assertTrue(Emu.waitFor(() -> cEntity.s_playerSpawnX == GLLib.Math_IntToFixedPoint(416), 2000));
		Emu.cheat("99999"); // god mode past the spider, then the soldier is beaten
		assertTrue(walkRightTo(540, 8000));
		assertTrue(Emu.pressUntil('5', () -> !soldierAlive(), 20000));
		Emu.display().keyPressed(Emu.RIGHT);
		assertTrue(Emu.waitFor(() -> cGame.s_isCinematicRunning, 10000)); // the end trigger's cinematic
		Emu.display().keyReleased(Emu.RIGHT);
		assertTrue(Emu.pressUntil('5', () -> cGame.game_iCurrentState == 23, 15000));
	}

	static boolean screenHas(int argb) {
		int[] px = new int[GLLib.GetScreenWidth() * GLLib.GetScreenHeight()];
		synchronized (GLLib.s_screenLock) {
			GLLib.s_screenImage.getRGB(px, 0, GLLib.GetScreenWidth(), 0, 0, GLLib.GetScreenWidth(), GLLib.GetScreenHeight());
		}
		for (int p : px)
			if (p == argb)
				return true;
		return false;
	}

	@Test
	public void waterfallsAndPoolsDrawAndAKind3TrapSpits() {
		play(5);
		cEntity trap = null;
		for (cEntity e : cEntity.s_entities)
			if (e != null && e.m_type == 8)
				trap = e;
		synchronized (GLLib.s_screenLock) {
			cGame.fxPaintWaterfall(16, 16, 96, 96, 0);
			cGame.fxPaintSideWaterfall(128, 16, 32, 96, true);
			cGame.fxPaintWaterPool(16, 200, 96, 32);
			trap.trapSpitBullet();
		}
		assertEquals(1, trap.m_data[2]);
	}

	static boolean soldierAlive() {
		for (cEntity e : cEntity.s_entities)
			if (e != null && e.m_type >= 40 && e.m_type <= 42 && e.m_iCurrentState != 4)
				return true;
		return false;
	}

	/** Plays a level in god mode and beats the soldier that comes at the player first. */
	static void playPastTheFirstSoldier(int level) {
		play(level);
		Emu.cheat("99999"); // god mode
		Emu.hold(Emu.RIGHT, 150);
		assertTrue(Emu.pressUntil('5', () -> !soldierAlive(), 30000));
	}

	@Test
	public void level2KillsTheSoldierCrossesTheRopeBridgeAndEndsWhenTheBeastIsBeaten() {
		playPastTheFirstSoldier(2);
		assertTrue(walkRightTo(215, 8000));
		assertTrue(Emu.waitFor(() -> player().m_isOnRope, 2000)); // the rope bridge
		assertTrue(walkRightTo(300, 8000));
		assertTrue(Emu.waitFor(() -> !player().m_isOnRope, 2000));
		assertTrue(walkRightTo(360, 3000));
		// onto the moving platform as it leaves its left stop, over the gap to its right stop, then
		// over the wall of the beast's clearing
		assertTrue(Emu.waitFor(() -> cGame.s_mpPlatforms[4] <= 424, 10000));
		assertTrue(Emu.waitFor(() -> cGame.s_mpPlatforms[4] >= 430, 5000));
		Emu.key('3');
		assertTrue(Emu.waitFor(() -> cGame.s_mpPlatform != -1, 3000));
		assertTrue(Emu.waitFor(() -> cGame.s_mpPlatforms[4] >= 504, 5000));
		assertTrue(Emu.pressUntil('3', () -> playerX() >= 545, 8000));
		beatTheBoss(37);
	}

	/**
	 * Runs at the boss of that entity type and strikes with 5 when close, then turns the dialogs
	 * of its end with 5 (a beaten boss is gone), until the level ends in the debrief.
	 */
	static void beatTheBoss(int type) {
		int held = Emu.RIGHT;
		long end = System.currentTimeMillis() + 150000;
		while (cGame.game_iCurrentState == 19 && System.currentTimeMillis() < end) {
			cEntity boss = null;
			for (cEntity e : cEntity.s_entities)
				if (e != null && e.m_type == type)
					boss = e;
			int dx = boss == null ? 0 : GLLib.Math_FixedPointToInt(boss.m_x) - playerX();
			if (dx < -60 || dx > 60 || cGame.s_isDialogStarted) {
				Emu.display().keyReleased(held);
				held = dx > 0 ? Emu.RIGHT : Emu.LEFT;
				Emu.display().keyPressed(held);
				Emu.sleep(100);
			}
			if (dx >= -60 && dx <= 60 || cGame.s_isDialogStarted)
				Emu.key('5');
		}
		Emu.display().keyReleased(held);
		assertEquals(23, cGame.game_iCurrentState); // the debrief
	}

	@Test
	public void level7EndsWhenTheBossIsBeatenThenHardIsUnlockedAndTheGameEndsInTheAbout() {
		playPastTheFirstSoldier(7);
		assertTrue(walkRightTo(184, 5000));
		// onto the moving platform at its left stop, over the gap, then a jump over the bumper
		assertTrue(Emu.waitFor(() -> cGame.s_mpPlatforms[4] >= 250, 10000));
		assertTrue(Emu.waitFor(() -> cGame.s_mpPlatforms[4] <= 217, 10000));
		assertTrue(walkRightTo(292, 5000));
		Emu.display().keyPressed(Emu.RIGHT);
		Emu.key('3');
		Emu.display().keyReleased(Emu.RIGHT);
		beatTheBoss(92);
		assertTrue(Emu.pressUntil('5', () -> cGame.game_iCurrentState == 24, 30000));
		assertEquals(0, cGame.s_unlockHard);
		Emu.key(Emu.SOFT_RIGHT); // the last level: hard is unlocked, then the about screen
		assertTrue(cGame.game_bOverlay && cGame.game_OverlayID == 229);
		assertEquals(1, cGame.s_unlockHard);
		assertTrue(Emu.pressUntil('5', () -> cGame.game_iCurrentState == 6, 20000));
		assertTrue(Emu.waitMenu(7));
		Emu.key(Emu.SOFT_RIGHT);
		assertTrue(Emu.waitMenu(1));
		assertTrue(cGame.game_bOverlay); // said once more on the way back
		Emu.key('5');
		assertTrue(Emu.waitFor(() -> !cGame.game_bOverlay, 3000));
		Emu.choose(38);
		if (cGame.game_bOverlay)
			Emu.key(Emu.SOFT_LEFT); // yes, overwrite the saved progress
		assertTrue(Emu.waitMenu(11));
		for (int i = 0; i < 4 && Emu.selected() != 76; i++)
			Emu.key(Emu.DOWN);
		assertEquals(76, Emu.selected()); // hard
	}

	static boolean wolvesRun() {
		for (cEntity e : cEntity.s_entities)
			if (e != null && e.m_type == 90 && e.m_iCurrentState != 0)
				return true;
		return false;
	}

	@Test
	public void level4ClimbsPraysAtTheTotemMeetsTheWolvesAndSwingsOnTheHook() {
		play(4);
		Emu.cheat("99999"); // god mode
		assertTrue(walkRightTo(230, 6000));
		Emu.display().keyPressed(Emu.RIGHT);
		Emu.key('3');
		Emu.display().keyReleased(Emu.RIGHT);
		assertTrue(Emu.waitFor(() -> player().m_iCurrentState == 15, 3000)); // on the climbing wall
		Emu.hold(Emu.UP, 1200);
		Emu.key('3'); // onto the cliff, into its cinematic
		assertTrue(Emu.waitFor(() -> cGame.s_isCinematicRunning, 3000));
		assertTrue(Emu.pressUntil('5', () -> !cGame.s_isCinematicRunning && !cGame.s_isDialogStarted, 8000));
		Emu.display().keyPressed(Emu.LEFT);
		assertTrue(Emu.waitFor(() -> playerX() <= 354, 4000)); // the totem
		Emu.display().keyReleased(Emu.LEFT);
		Emu.sleep(300);
		int collected = cGame.s_nbCollectibles;
		Emu.display().keyPressed('5');
		assertTrue(Emu.waitFor(() -> player().m_iCurrentState == 48, 1000));
		assertTrue(Emu.waitFor(() -> cGame.s_numberOfWoodspritesDuringRain == 10, 4000));
		Emu.display().keyReleased('5');
		assertTrue(Emu.waitFor(() -> player().m_iCurrentState == 0, 15000)); // after the rain
		assertTrue(cGame.s_nbCollectibles >= collected + 10);
		assertFalse(wolvesRun());
		assertTrue(walkRightTo(430, 6000));
		assertTrue(Emu.waitFor(PlatformTest::wolvesRun, 3000));
		assertTrue(walkRightTo(460, 3000)); // where the hook is the weapon
		// 5 attacks the wolves while they are near, then throws the hook
		assertTrue(Emu.pressUntil('5', () -> player().m_iCurrentState == 19 && cEntity.s_hkHook == 0, 20000));
		assertTrue(Emu.waitFor(() -> playerX() > 600, 4000)); // swinging over the gap
	}
}
