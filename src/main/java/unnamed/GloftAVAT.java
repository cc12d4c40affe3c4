package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point; the game screen is created lazily on first showScreen call and reused
 * afterwards.
 */
public final class GloftAVAT extends MIDlet
{
	// The onscreen game.
	private static e displayable = null;
	public static int startCount = 0;

	public final void startApp()
	{
		// The first start runs the startup task, later starts show the game screen
		if (startCount == 0)
		{
			new c(this).start();
			startCount++;
		} 
		else
		{
			showScreen();
		}
	}

	public final void pauseApp()
	{
		// Suspends the screen only when showScreen has already created it.
		if (displayable != null)
		{
			displayable.suspend();
		}
	}

	public final void destroyApp(final boolean unconditional)
	{
		if (displayable != null)
		{
			// Only signals exit when a screen exists.
			d.exitCode = -1;
		}

	}
	
	public void onIdle()
	{		
	}

	public void showScreen()
	{
		if (displayable == null)
		{
			displayable = new e(this, Display.getDisplay(this));
			displayable.init();
		}

		displayable.update();
	}

	public void onPause()
	{
		onIdle();
	}

	public void onResume()
	{
		showScreen();
	}
}
