/*
 * Casts each charm through the keys, GAME_C stepping and GAME_B casting, then checks damage, stock
 * and the charm screen. While GameCanvas.attacking is set, tick only draws the charm effect and
 * returns, so enemies and hero stand still until the cast ends. Every test works on the static
 * hero and item table and puts back what it changed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CharmTest
{
	/**
	 * Waits out the cooldown of the last cast, switches from charm 0 to the charm with GAME_C, then
	 * casts it with GAME_B.
	 */
	private static void cast(GameCanvas game, int charm)
	{
		Phone.ticks(game, 50);
		for (int i = 0; i < charm; i++)
		{
			// One tick per press, with the key released after, and the assert below checks that
			// the steps from charm 0 landed on the charm asked for.
			Phone.press(game, Canvas.GAME_C);
			game.tick();
			Phone.release(game, Canvas.GAME_C);
		}
		assertEquals(charm, PlayerCharacter.skillIndex);
		Phone.press(game, Canvas.GAME_B);
		game.tick();
		Phone.release(game, Canvas.GAME_B);
	}

	@Test
	public void eachCharmHitsItsEnemyAndSpendsOneOfItsKind() throws Exception
	{
		GameCanvas game = Phone.start();
		// charm, enemy x and y, share of the attack it deals
		int[][] charms = {{0, 150, 280, 30}, {1, 60, 280, 100}, {2, 60, 280, 15}, {3, 120, 300, 10}};
		synchronized (game)
		{
			for (int[] charm : charms)
			{
				Enemy enemy = Phone.enemy(1, charm[1], charm[2], 100000, 100, 0, 0, 0);
				Phone.stage(enemy);
				// maxSkillIndex 3 lets GAME_C step up to charm 3, and items 11 to 14 hold the
				// stock of charms 0 to 3.
				GameCanvas.player.maxSkillIndex = 3;
				PlayerCharacter.skillIndex = 0;
				PlayerCharacter.items[11 + charm[0]] = 1;
				cast(game, charm[0]);
				assertTrue(GameCanvas.attacking);
				assertTrue(Phone.until(game, () -> enemy.health < 100000));
				assertFalse(GameCanvas.attacking);
				assertEquals(6, enemy.state);
				// Integer division drops any fraction: charm 2 at 15 percent of an attack of 200
				// takes 30, leaving 99970.
				assertEquals(100000 - PlayerCharacter.levelStats[GameCanvas.player.level][2] * charm[3] / 100, enemy.health);
				assertEquals(0, PlayerCharacter.items[11 + charm[0]]);
			}
			// the crossing waves keep the charms shut while they cross, and end with bossAlive
			assertTrue(GameCanvas.bossAlive);
			// Charm 3 is cast last and leaves its waves running, so casting stays shut until
			// bossAlive is cleared and two ticks pass.
			assertFalse(GameCanvas.player.canCast);
			GameCanvas.bossAlive = false;
			Phone.ticks(game, 2);
			assertTrue(GameCanvas.player.canCast);
			GameCanvas.player.maxSkillIndex = 0;
		}
	}

	@Test
	public void aMissingCharmSaysSoAndHardModeAsksStockOfTheFirst() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			Phone.stage();
			PlayerCharacter.skillIndex = 0;
			PlayerCharacter.items[11] = 0;
			GameCanvas.hardMode = true;
			// Hard mode with no stock of charm 0 refuses the cast and shows the float text
			// instead.
			cast(game, 0);
			GameCanvas.hardMode = false;
			assertFalse(GameCanvas.attacking);
			assertTrue(Phone.floatTexts().contains("Kh\u00f4ng C\u00f3 V\u00e2n B\u1ea3o Ch\u00e2u"));

			// GAME_C goes no further than maxSkillIndex
			cast(game, 0);
			// Out of hard mode the same empty stock still casts, and the stock stays at 0 rather
			// than going below.
			assertTrue(GameCanvas.attacking);
			Phone.press(game, Canvas.GAME_C);
			assertTrue(Phone.until(game, () -> !GameCanvas.attacking));
			Phone.ticks(game, 3);
			Phone.release(game, Canvas.GAME_C);
			assertEquals(0, PlayerCharacter.skillIndex);
			assertEquals(0, PlayerCharacter.items[11]);
		}
	}

	@Test
	public void onAShortScreenTheCrossingWavesStartBesideTheView() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			int height = GameCanvas.screenHeight;
			// screenHeight is static and shared, so the finally puts it back even when an assert
			// fails.
			GameCanvas.screenHeight = 208;
			try
			{
				// boss 12's waves, then charm 3's
				Phone.stage(new Enemy(12, 0, 700, 280, 3000, 7000, 250, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0));
				GameCanvas.player.x = 600;
				assertTrue(Phone.until(game, () -> GameCanvas.bossAlive));
				Phone.assertWavesBesideTheView();

				GameCanvas.bossAlive = false;
				Phone.stage();
				GameCanvas.player.x = 600;
				GameCanvas.player.maxSkillIndex = 3;
				PlayerCharacter.skillIndex = 0;
				PlayerCharacter.items[14] = 1;
				cast(game, 3);
				assertTrue(Phone.until(game, () -> GameCanvas.bossAlive));
				Phone.assertWavesBesideTheView();
			}
			finally
			{
				GameCanvas.screenHeight = height;
				GameCanvas.bossAlive = false;
				GameCanvas.player.maxSkillIndex = 0;
			}
		}
	}
}
