import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The shooter levels 3 and 6, each test from the main menu of one boot. */
public class ShooterTest {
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

	/** Whether a live bullet of one of these types is in flight. */
	static boolean bullet(int... types) {
		int[] data = cGame.s_bulletData;
		for (int i = 0; data != null && i + cGame.BULLET_TYPE_IDX < data.length; i += cGame.STRIDE_BULLETS)
			for (int t : types)
				if (data[i + cGame.BULLET_TYPE_IDX] == t)
					return true;
		return false;
	}

	/**
	 * Whether each homing shot (type 9) in flight shows one of the 16 heading anims from its
	 * pattern's base anim (18 is its hit), read between two frames.
	 */
	static boolean homingAnimsInRange() {
		synchronized (GLLib.s_screenLock) {
			int[] data = cGame.s_bulletData;
			for (int i = 0; i < data.length; i += cGame.STRIDE_BULLETS) {
				int anim = cGame.s_bulletPlayer[i / cGame.STRIDE_BULLETS].GetAnim(), pattern = data[i + 10];
				if (data[i + cGame.BULLET_TYPE_IDX] != 9 || anim == 18)
					continue;
				int step = anim - cGame.s_shootBulletsPattern[pattern & 0xFFFF][(pattern >> 16) + 2];
				if (step < 0 || step > 15)
					return false;
			}
		}
		return true;
	}

	static int playerX() {
		return GLLib.Math_FixedPointToInt(cGame.s_game_player.m_x);
	}

	/** Steers the player to about that x on the screen. */
	static void moveTo(int x) {
		int key = playerX() < x ? '6' : '4';
		Emu.display().keyPressed(key);
		Emu.waitFor(() -> Math.abs(playerX() - x) < 8 || (key == '6') != (playerX() < x), 3000);
		Emu.display().keyReleased(key);
	}

	/** Plays a shooter level up to its auto-shoot question and answers it. */
	static void start(int level, boolean autoShoot) {
		Emu.playLevel(level);
		assertEquals(21, cGame.game_iCurrentState);
		for (int i = 0; i < 40 && !(cGame.game_bOverlay && cGame.game_OverlayID == 218); i++)
			Emu.key(Emu.SOFT_LEFT); // skips the start cinematic
		Emu.sleep(400);
		if (!autoShoot)
			Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE);
		assertTrue(Emu.waitFor(() -> !cGame.game_bOverlay, 3000));
		assertEquals(autoShoot, cGame.s_autoShootEnabled);
	}

	@Test
	public void autoShootYesFiresByItselfAndEnemiesFireTheirPatterns() {
		start(6, true);
		assertTrue(Emu.waitFor(() -> bullet(10), 3000));
		// straight/aimed (8) and homing (9) enemy shots
		assertTrue(Emu.waitFor(() -> bullet(8, 9), 30000));
		// the homing shots turn after the player dodging left and right, also through heading 0
		Emu.cheat("99999"); // god mode
		for (int i = 0; i < 24; i++) {
			Emu.display().keyPressed(i % 2 == 0 ? '6' : '4');
			assertFalse(Emu.waitFor(() -> !homingAnimsInRange(), 500));
			Emu.display().keyReleased(i % 2 == 0 ? '6' : '4');
			assertFalse(Emu.waitFor(() -> !homingAnimsInRange(), 1200));
		}
	}

	@Test
	public void movesAndFiresABurstPerPressWithoutAutoShoot() {
		start(3, false);
		Emu.sleep(1000);
		assertFalse(bullet(10));
		int x = playerX();
		Emu.hold('4', 400);
		assertTrue(playerX() < x - 20);
		Emu.key('5');
		assertTrue(Emu.waitFor(() -> bullet(10), 2000));
	}

	@Test
	public void pauseAndResume() {
		start(6, true);
		Emu.key(Emu.SOFT_RIGHT);
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 10, 3000));
		Emu.waitMenu(9);
		int y = cGame.s_cameraPosY;
		Emu.sleep(500);
		assertEquals(y, cGame.s_cameraPosY);
		Emu.choose(208);
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 21, 3000));
		assertTrue(Emu.waitFor(() -> cGame.s_cameraPosY != y, 3000));
	}

	@Test
	public void dyingCostsAContinueAndReturnsToTheLevel() {
		start(3, true);
		int continues = cGame.s_continueNum;
		Emu.hold('4', 330);
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 26, 120000));
		Emu.key(Emu.FIRE);
		assertTrue(Emu.waitFor(() -> cGame.game_OverlayID == 211, 3000));
		Emu.answer(true);
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 21, 5000));
		assertEquals(continues - 1, cGame.s_continueNum);
	}

	/**
	 * Plays a shooter level in god mode up to its top, stops under each x in turn to shoot what is
	 * above it, and goes from the debrief that ends the level to the abilities.
	 */
	static void shootTheTopToTheAbilities(int level, int... xs) {
		start(level, true);
		Emu.cheat("99999"); // god mode
		assertTrue(Emu.waitFor(() -> cGame.s_cameraPosY == 0, 60000));
		for (int x : xs) {
			moveTo(x);
			Emu.sleep(2000);
		}
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState == 23, 20000));
		assertTrue(Emu.pressUntil(Emu.FIRE, () -> cGame.game_iCurrentState == 24, 15000));
	}

	@Test
	public void theFourTopTurretsEndLevel3ThenDebriefAbilitiesAndLevel4() {
		shootTheTopToTheAbilities(3, 40, 95, 145, 200);
		Emu.nextLevel();
		assertEquals(4, cGame.s_currentLevel);
	}

	@Test
	public void theBossEndsLevel6ThenDebriefAbilitiesAndLevel7() {
		shootTheTopToTheAbilities(6, 79, 161, 90, 150);
		int stat = cGame.s_abPlayerStats[1], wood = cGame.s_totalNumberOfWoodsprites;
		Emu.key(Emu.RIGHT);
		Emu.key('5');
		int spent = cGame.s_abPlayerStats[1] - stat;
		assertTrue(spent > 0);
		assertEquals(wood - spent, cGame.s_totalNumberOfWoodsprites);
		Emu.key(Emu.SOFT_LEFT); // undo
		assertEquals(stat, cGame.s_abPlayerStats[1]);
		assertEquals(wood, cGame.s_totalNumberOfWoodsprites);
		Emu.key('5');
		Emu.key(Emu.SOFT_RIGHT);
		assertTrue(Emu.waitFor(() -> cGame.s_currentLevel == 7, 5000));
		assertTrue(Emu.pressUntil('5', () -> cGame.game_iCurrentState == 6, 15000));
		assertTrue(Emu.waitMenu(2));
		Emu.key(Emu.SOFT_RIGHT);
		Emu.waitMenu(1);
	}
}
