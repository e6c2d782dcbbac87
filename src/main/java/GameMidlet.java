import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: one GameCanvas, whose own thread repaints it, shown on every start.
 */
public final class GameMidlet extends MIDlet
{
	private GameCanvas canvas;

	protected void startApp()
	{
		// startApp runs again on every resume, so only the first call builds the canvas and starts
		// its thread.
		if (canvas == null)
		{
			canvas = new GameCanvas(this);
			new Thread(canvas).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}
}
