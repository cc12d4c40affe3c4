/*
 * Checks the main menu's exit button (text 48): answering no keeps the run state at 0, while
 * moving to the other answer and pressing fire sets it to -1 and lets the game thread end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitAsksAndOnlyYesEndsTheMidlet() {
		Emu.toMainMenu(false);
		Emu.choose(48);
		Emu.answer(false);
		assertEquals(0, GLLib.s_game_runState);
		Emu.choose(48);
		assertTrue(Emu.waitFor(() -> cGame.game_bOverlay, 3000));
		Emu.sleep(400);
		Emu.key(Emu.DOWN);
		Emu.display().keyPressed(Emu.FIRE);
		assertTrue(Emu.waitFor(() -> GLLib.s_game_runState == -1, 3000));
		assertTrue(Emu.waitFor(() -> !GLLib.s_gameThread.isAlive(), 3000));
	}
}
