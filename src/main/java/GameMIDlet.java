import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the game screen once, shows it and runs its loop.
 */
public final class GameMIDlet extends MIDlet
{
	private GameCanvas game;

	protected void startApp()
	{
		// startApp runs again after each pause, but the screen and its loop thread are made only
		// the first time.
		if (game == null)
		{
			game = new GameCanvas();
			new Thread(game).start();
		}
		Display.getDisplay(this).setCurrent(game);
		GameCanvas.music.play();
	}

	protected void pauseApp()
	{
		GameCanvas.music.stop();
	}

	protected void destroyApp(boolean unconditional)
	{
		GameCanvas.player.saveStats(GameCanvas.statsStore);
		GameCanvas.music.release();
	}
}
