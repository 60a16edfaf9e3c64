import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator's headless phone, on the test's own class loader, so that
 * the tests see the game's static state. The game's thread ticks only while no test holds the
 * canvas; a test steps the loop itself with tick().
 */
final class Phone
{
	private static GameCanvas game;

	static synchronized GameCanvas start() throws InterruptedException
	{
		if (game == null)
		{
			Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "GameMIDlet"});
			while (GameCanvas.instance() == null || !GameCanvas.instance().isShown())
			{
				Thread.sleep(20);
			}
			game = GameCanvas.instance();
		}
		return game;
	}

	static void ticks(GameCanvas game, int count)
	{
		for (int i = 0; i < count; i++)
		{
			game.tick();
		}
	}

	static void press(GameCanvas game, int gameAction)
	{
		game.keyPressed(game.getKeyCode(gameAction));
	}

	static void release(GameCanvas game, int gameAction)
	{
		game.keyReleased(game.getKeyCode(gameAction));
	}
}
