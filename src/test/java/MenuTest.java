/*
 * Drives the front-end menus from one emulator boot with sound on; boot runs once and
 * backToTheMainMenu after each test, so every test starts on menu 1. Buttons are picked by text
 * id, then the menu on top or the flags they change are checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The front end from one boot (sound on): each test starts and ends on the main menu. */
public class MenuTest {
	@BeforeClass
	public static void boot() {
		Emu.toMainMenu(true);
	}

	@After
	public void backToTheMainMenu() {
		Emu.quitToMainMenu();
	}

	@Test
	public void navigatesTheMainMenuAndBacksOut() {
		assertTrue(cGame.isSoundEnabled());
		int first = Emu.selected();
		Emu.key(Emu.DOWN);
		assertNotEquals(first, Emu.selected());
		Emu.key(Emu.UP);
		assertEquals(first, Emu.selected());
		Emu.choose(44);
		assertTrue(Emu.waitMenu(8));
		Emu.key(Emu.SOFT_RIGHT);
		assertTrue(Emu.waitMenu(1));
	}

	@Test
	public void aboutShowsTheVersion() {
		Emu.choose(46);
		assertTrue(Emu.waitMenu(7));
		assertTrue(cGame.s_mnAboutString.contains("1.0.0"));
	}

	@Test
	public void optionsToggleAndAreSavedInTheRecord() throws Exception {
		Emu.choose(43);
		assertTrue(Emu.waitMenu(6));
		// Each option is read before its toggle, so the checks hold whichever way the saved record
		// left it.
		boolean sound = cGame.isSoundEnabled(), auto = cGame.s_autoShootEnabled, vib = cGame.s_fxEnableVibration;
		Emu.choose(13);
		assertEquals(!sound, cGame.isSoundEnabled());
		Emu.choose(21);
		assertEquals(!auto, cGame.s_autoShootEnabled);
		Emu.choose(188);
		assertEquals(!vib, cGame.s_fxEnableVibration);
		byte[] record = Emu.record();
		assertEquals(!vib, record[33] != 0);
		assertEquals(!auto, record[34] != 0);
		// what a restart reads back
		cGame.s_autoShootEnabled = auto;
		cGame.s_fxEnableVibration = vib;
		cGame.s_game.rms_Load();
		assertEquals(!auto, cGame.s_autoShootEnabled);
		assertEquals(!vib, cGame.s_fxEnableVibration);
	}

	@Test
	public void newGameOffersTheDifficultiesWithHardLocked() {
		Emu.choose(38);
		assertTrue(Emu.waitMenu(11));
		// Four DOWN presses walk the difficulty buttons; none of them may be text 76, the hard
		// one.
		for (int i = 0; i < 4; i++) {
			assertNotEquals(76, Emu.selected());
			Emu.key(Emu.DOWN);
		}
		assertFalse(cGame.game_bOverlay);
	}
}
