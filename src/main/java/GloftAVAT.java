import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftAVAT extends MIDlet {
	
	static g game = null;
	
	public final void startApp() {
		// startApp runs again after each pause, so the game is built and k() called only on the
		// first start.
		if (GloftAVAT.game == null) {
			GloftAVAT.game = new g(this, Display.getDisplay(this));
			GloftAVAT.game.k();
		}
		GloftAVAT.game.a();
	}
	public final void pauseApp() {
		GloftAVAT.game.b();
	}
			
	public final void destroyApp(boolean flag) {
		if (GloftAVAT.game != null) {
			g.cN = -1;
		}
	}
}
