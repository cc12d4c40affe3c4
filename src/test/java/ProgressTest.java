/*
 * Drives the emulated game through the menus that read saved progress. The class boots once, each
 * test starts with progress unlocked, and each ends back at the main menu, so the tests do not
 * depend on their order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menus that depend on saved progress; each test first unlocks all with the cheat 79797. */
public class ProgressTest {
	@BeforeClass
	public static void boot() {
		Emu.toMainMenu(false);
	}

	@Before
	public void unlockAll() {
		Emu.cheat("79797");
		// A positive first entry of MENU_MAIN_DEF means progress exists, and the tests below read
		// a negative one as progress erased.
		assertTrue(cGame.MENU_MAIN_DEF[0] > 0);
	}

	@After
	public void backToTheMainMenu() {
		Emu.quitToMainMenu();
	}

	@Test
	public void continueListsTheUnlockedLevels() {
		Emu.choose(86);
		assertTrue(Emu.waitMenu(2));
		int level = Emu.levelPicked();
		// Right must raise the picked level by one, so at least two levels must be open.
		Emu.key(Emu.RIGHT);
		assertEquals(level + 1, Emu.levelPicked());
	}

	@Test
	public void newGameWithProgressAsksBeforeOverwriting() {
		Emu.choose(38);
		assertTrue(Emu.waitFor(() -> cGame.game_bOverlay && cGame.game_OverlayID == 217, 3000));
		Emu.key(Emu.SOFT_LEFT);
		assertTrue(Emu.waitMenu(11));
		assertTrue(cGame.MENU_MAIN_DEF[0] < 0);
	}

	@Test
	public void resetAsksAndOnlyYesErasesTheProgress() {
		Emu.choose(43);
		assertTrue(Emu.waitMenu(6));
		Emu.choose(79);
		// No must leave the progress as it was, and only the later yes makes the entry negative.
		Emu.answer(false);
		assertTrue(cGame.MENU_MAIN_DEF[0] > 0);
		Emu.choose(79);
		Emu.answer(true);
		assertTrue(cGame.MENU_MAIN_DEF[0] < 0);
		assertTrue((Emu.record()[30] & 0xFF) <= 1); // only level 1 open
	}
}
