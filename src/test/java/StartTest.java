import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void midletStartsTheGameAndLeavesInit() {
		Emu.start();
		assertTrue(Emu.waitFor(() -> cGame.game_iCurrentState != 1 && cGame.game_iCurrentState != 0, 10000));
	}
}
