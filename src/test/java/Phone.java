import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator's headless phone, on the test's own class loader, so that
 * the tests see the game's static state. The game's thread ticks only while no test holds the
 * canvas; a test steps the loop itself with tick().
 */
final class Phone
{
	/**
	 * Kept for the whole JVM, so every test shares one running game.
	 */
	private static GameCanvas game;

	static synchronized GameCanvas start() throws InterruptedException
	{
		if (game == null)
		{
			// The system class loader gives the tests the same statics the MIDlet uses; memory RMS
			// keeps saves off disk; 240 by 320 is the screen size later asserted.
			Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "GameMIDlet"});
			// Polls every 20 ms with no time limit until the canvas is shown.
			while (GameCanvas.instance() == null || !GameCanvas.instance().isShown())
			{
				Thread.sleep(20);
			}
			game = GameCanvas.instance();
		}
		return game;
	}

	/**
	 * Map 0 with only the given enemies, pickups or chests; the hero rested at the start, no key
	 * held.
	 */
	static void stage(Enemy... enemies)
	{
		GameCanvas.loadLevel(0);
		GameCanvas.enemies.removeAllElements();
		for (Enemy enemy : enemies)
		{
			GameCanvas.enemies.addElement(enemy);
		}
		for (int i = 0; i < GameCanvas.keys.length; i++)
		{
			// A key left held by an earlier test would otherwise keep moving the hero.
			GameCanvas.keys[i] = 0;
		}
		// Lives are refilled so that no test runs the game to its end.
		GameCanvas.player.lives = 9;
		GameCanvas.player.resetState();
	}

	/** An enemy of the type at (x, y) facing left, collidable, with one drop. */
	static Enemy enemy(int type, int x, int y, int health, int power, int chance, int dropType, int dropAmount)
	{
		return new Enemy(type, 0, x, y, health, health, power, chance, 0, dropType, 0, dropAmount, 0, 0, 0, 1, 0);
	}

	static void ticks(GameCanvas game, int count)
	{
		for (int i = 0; i < count; i++)
		{
			game.tick();
		}
	}

	/** Ticks until the condition holds, at most 300 times; says whether it came to hold. */
	static boolean until(GameCanvas game, BooleanSupplier condition)
	{
		// The condition is checked before each tick, so one that already holds costs no tick.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
		{
			game.tick();
		}
		return condition.getAsBoolean();
	}

	/** The enemy's states in turn during the last combo. */
	static String hits;

	/**
	 * Plays one combo against the enemy, FIRE pressed on as many ticks, and gives the hero's states
	 * in turn.
	 */
	static String combo(GameCanvas game, Enemy enemy, int presses, boolean finisher)
	{
		// Ticks 40 times, then puts the enemy at x 70, before the first press.
		Phone.ticks(game, 40);
		enemy.x = 70;
		String hero = "";
		String hit = "";
		Phone.press(game, Canvas.FIRE);
		// i == 0 lets the first tick run while the hero is still in state 0; the loop ends once he
		// is back in state 0.
		for (int i = 0; i < 300 && (i == 0 || PlayerCharacter.getState() != 0); i++)
		{
			game.tick();
			if (i + 1 < presses)
			{
				Phone.press(game, Canvas.FIRE);
			}
			if (finisher && i == 1)
			{
				Phone.press(game, Canvas.GAME_A);
			}
			// A state is added only when it differs from the last one added, so ticks in 0, 5, 5,
			// 6, 0 give "0 5 6 0".
			hero = hero.endsWith(" " + PlayerCharacter.getState()) ? hero : hero + " " + PlayerCharacter.getState();
			hit = hit.endsWith(" " + enemy.state) ? hit : hit + " " + enemy.state;
		}
		Phone.release(game, Canvas.GAME_A);
		// With a space on both sides, each state in hits can be matched as " 3 ".
		hits = hit + " ";
		return hero.trim();
	}

	/** Puts the hero on the pass point of maps 0 to 3, and ticks. */
	static void reachPassPoint(GameCanvas game)
	{
		GameCanvas.player.x = 900;
		GameCanvas.player.y = 260;
		ticks(game, 2);
	}

	/** Retires the map's boss and reaches the pass point. */
	static void passMap(GameCanvas game)
	{
		for (int i = 0; i < GameCanvas.enemies.size(); i++)
		{
			Enemy enemy = (Enemy) GameCanvas.enemies.elementAt(i);
			// The boss of map n is enemy type 10 + n; marking it attacked retires it.
			if (enemy.type == 10 + GameCanvas.mapId)
			{
				enemy.attacked = true;
			}
		}
		reachPassPoint(game);
	}

	static void press(GameCanvas game, int gameAction)
	{
		game.keyPressed(game.getKeyCode(gameAction));
	}

	static void release(GameCanvas game, int gameAction)
	{
		game.keyReleased(game.getKeyCode(gameAction));
	}

	/** The colour of a pixel of the last frame drawn. */
	static int pixel(GameCanvas game, int x, int y)
	{
		try
		{
			Field field = GameCanvas.class.getDeclaredField("buffer");
			field.setAccessible(true);
			int[] rgb = new int[1];
			((Image) field.get(game)).getRGB(rgb, 0, 1, x, y, 1, 1);
			// The mask drops the alpha byte so colours compare as 0xRRGGBB.
			return rgb[0] & 0xFFFFFF;
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** The four crossing waves (type 6) are live, each within 100 pixels of the view. */
	static void assertWavesBesideTheView() throws Exception
	{
		Field pool = GameCanvas.class.getDeclaredField("projectiles");
		Field type = Projectile.class.getDeclaredField("type");
		Field x = Projectile.class.getDeclaredField("posX");
		pool.setAccessible(true);
		type.setAccessible(true);
		x.setAccessible(true);
		int waves = 0;
		for (Projectile projectile : (Projectile[]) pool.get(null))
		{
			if (!projectile.isFinished() && type.getInt(projectile) == 6)
			{
				waves++;
				// Each wave must lie between cameraX - 100 and cameraX + screenWidth + 100.
				assertTrue(x.getInt(projectile) >= GameCanvas.cameraX - 100 && x.getInt(projectile) <= GameCanvas.cameraX + GameCanvas.screenWidth + 100);
			}
		}
		assertEquals(4, waves);
	}

	/** The hero's float texts, name, value and colour in turn. */
	static Vector floatTexts() throws Exception
	{
		Field field = PlayerCharacter.class.getDeclaredField("floatTexts");
		field.setAccessible(true);
		return (Vector) field.get(null);
	}
}
