/*
 * Boots the game from nothing to the main menu and checks what it set up: sound off, sprites 1 and
 * 2 loaded, string 218 present and an RMS.SIZE record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
	@Test
	public void bootsThroughTheSplashAndTheSoundQuestionToTheMainMenu() {
		Emu.toMainMenu(false);
		assertFalse(cGame.isSoundEnabled());
		assertNotNull(cGame.game_sprites[1]);
		assertNotNull(cGame.game_sprites[2]);
		assertFalse(cGame.GetString(218).isEmpty());
		// the first run wrote the default record
		assertEquals(cGame.RMS.SIZE, Emu.record().length);
	}
}
