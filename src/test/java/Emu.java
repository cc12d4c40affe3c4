import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Test helper: starts the real MIDlet GloftAVAT inside MicroEmulator (headless, 240 x 304, the
 * properties of GloftAVAT.jad) in the test JVM and presses keys on its canvas.
 */
final class Emu {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static void start() {
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "240", "304", "GloftAVAT", "--propertiesjad", "GloftAVAT.jad"});
		waitFor(() -> GloftAVAT.game != null, 10000);
	}

	/** Boots to the main menu, answering the sound question with yes or no. */
	static void toMainMenu(boolean sound) {
		start();
		check(waitFor(() -> cGame.game_iCurrentState == 3 && menu() == 4, 30000), "sound question");
		if (!sound)
			key(UP);
		key(FIRE);
		check(waitFor(() -> !cGame.menu_isSoundQuestion, 3000), "press 5");
		key('5');
		check(waitFor(() -> cGame.game_iCurrentState == 6, 5000) && waitMenu(1), "main menu");
	}

	/** Waits for the menu to be on top of the stack and for its slide-in to end. */
	static boolean waitMenu(int id) {
		boolean ok = waitFor(() -> menu() == id, 4000);
		sleep(800);
		return ok;
	}

	/** The menu on top of the mn menu stack. */
	static int menu() {
		return cGame.s_mnStack == null ? -1 : cGame.s_mnStack[cGame.s_mnIndex];
	}

	/** The text id of the selected button. */
	static int selected() {
		return cGame.s_mnButton < 0 ? -1 : cGame.mnGetTextBoxValue(cGame.s_mnMenus[cGame.s_mnButton + 6]);
	}

	/** Moves down to the button with that text id and presses fire on it. */
	static void choose(int textId) {
		for (int i = 0; i < 10 && selected() != textId; i++)
			key(UP);
		for (int i = 0; i < 10 && selected() != textId; i++)
			key(DOWN);
		check(selected() == textId, "button " + textId);
		key(FIRE);
		sleep(300);
	}

	/** From the main menu: unlocks all levels (cheat 79797), picks the level and starts playing it. */
	static void playLevel(int level) {
		cheat("79797");
		choose(86);
		check(waitMenu(2), "level select");
		for (int i = 0; i < 8 && levelPicked() != level - 1; i++)
			key(RIGHT);
		key(FIRE);
		check(waitLoaded(), "level loaded");
		key('5');
		check(waitFor(() -> cGame.game_iCurrentState == 19 || cGame.game_iCurrentState == 21, 5000), "play");
		check(cGame.s_currentLevel == level, "level " + level);
	}

	/** Presses a key every half second until the condition holds. */
	static boolean pressUntil(int code, BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			key(code);
			sleep(260);
		}
		return true;
	}

	/** Waits for a level load to reach its "press 5"; a level with a record first shows it until 5. */
	static boolean waitLoaded() {
		return waitFor(() -> {
			if (cGame.s_isShowInfo)
				key('5');
			return cGame.s_isShowPress5;
		}, 40000);
	}

	/** Holds a key down for a while. */
	static void hold(int code, long ms) {
		display().keyPressed(code);
		sleep(ms);
		display().keyReleased(code);
		sleep(100);
	}

	/** From play: pauses, quits the level (yes) and waits for the main menu. */
	static void quitToMainMenu() {
		if (cGame.game_iCurrentState == 23 || cGame.game_iCurrentState == 24) { // debrief or abilities
			pressUntil('5', () -> cGame.game_iCurrentState == 24, 30000);
			nextLevel();
		}
		if (cGame.game_iCurrentState == 26) { // game over: give up
			pressUntil(FIRE, () -> cGame.game_OverlayID == 211, 5000);
			answer(false);
			check(pressUntil('5', () -> cGame.game_iCurrentState == 6, 20000), "main menu");
			waitMenu(1);
		}
		if (cGame.game_iCurrentState == 6) { // in the menus: close the overlay, back out to menu 1
			for (int i = 0; i < 6 && (cGame.game_bOverlay || menu() != 1 && cGame.s_mnIndex > 0); i++) {
				key(SOFT_RIGHT);
				sleep(600);
			}
			return;
		}
		if (cGame.game_iCurrentState != 19 && cGame.game_iCurrentState != 21)
			return;
		key(SOFT_RIGHT);
		check(waitFor(() -> cGame.game_iCurrentState == 10, 3000) && waitMenu(9), "pause");
		choose(214);
		answer(true);
		check(waitFor(() -> cGame.game_iCurrentState == 4 || cGame.game_iCurrentState == 6, 10000), "unload");
		check(pressUntil('5', () -> cGame.game_iCurrentState == 6, 15000), "main menu");
		waitMenu(1);
	}

	/** From the abilities: on to the next level, skipping the end cinematic, to its briefing. */
	static void nextLevel() {
		key(SOFT_RIGHT);
		check(pressUntil(SOFT_LEFT, () -> cGame.game_iCurrentState == 4, 20000), "loading");
		check(pressUntil('5', () -> cGame.game_iCurrentState == 6, 20000), "briefing");
	}

	/** The level index (0 = level 1) held by the picture chooser (record type 4) of menu 2. */
	static int levelPicked() {
		int j = cGame.s_mnMenus[2];
		while (cGame.s_mnMenus[j] != 4)
			j += cGame.MN_SIZES[cGame.s_mnMenus[j]];
		return cGame.s_mnMenus[j + 1];
	}

	/** The game's saved record (the one record store it writes). */
	static byte[] record() {
		return GLLib.Rms_Read(javax.microedition.rms.RecordStore.listRecordStores()[0]);
	}

	/** Types a five-digit cheat code, then the confirm key '*'. */
	static void cheat(String digits) {
		for (char c : (digits + "*").toCharArray())
			key(c);
	}

	/** Answers the open yes/no overlay (its choice 1 is yes). */
	static void answer(boolean yes) {
		check(waitFor(() -> cGame.game_bOverlay, 3000), "overlay");
		sleep(400);
		if ((cGame.game_OverlayStatus == 1) != yes)
			key(DOWN);
		key(FIRE);
		check(waitFor(() -> !cGame.game_bOverlay, 3000), "overlay closed");
		sleep(400);
	}

	static void check(boolean ok, String what) {
		if (!ok)
			throw new AssertionError("not reached: " + what + " (state " + cGame.game_iCurrentState + ", menu " + menu() + ")");
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(GloftAVAT.instance).getDisplayAccess();
	}

	/** Presses and releases a MIDP key code, holding it for a few frames. */
	static void key(int code) {
		display().keyPressed(code);
		sleep(120);
		display().keyReleased(code);
		sleep(120);
	}

	static boolean waitFor(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			sleep(20);
		}
		return true;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
