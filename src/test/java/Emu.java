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

	/** Types a five-digit cheat code, then the confirm key '*'. */
	static void cheat(String digits) {
		for (char c : (digits + "*").toCharArray())
			key(c);
	}

	/** Answers the open yes/no overlay (no is the default choice). */
	static void answer(boolean yes) {
		check(waitFor(() -> cGame.game_bOverlay, 3000), "overlay");
		sleep(400);
		if (yes)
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
