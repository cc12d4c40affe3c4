import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftAVAT extends MIDlet {
	
	static cGame game = null;
	static GloftAVAT instance;
	
	public final void startApp() {
		// startApp runs again after each pause, so the game is built and Start() called only on the
		// first start.
		GloftAVAT.instance = this;
		if (GloftAVAT.game == null) {
			GloftAVAT.game = new cGame(this, Display.getDisplay(this));
			GloftAVAT.game.Start();
		}
		GloftAVAT.game.Resume();
	}
	public final void pauseApp() {
		GloftAVAT.game.Pause();
	}
			
	public final void destroyApp(boolean flag) {
		if (GloftAVAT.game != null) {
			GLLib.Quit();
		}
	}
}
