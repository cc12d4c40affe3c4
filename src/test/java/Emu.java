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
