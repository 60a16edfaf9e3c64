/*
 * Plays fights tick by tick under the game's monitor: the hero's fire and combo against a staged
 * enemy, an enemy's contact attack and beam, the hero's lives, and the soul a dying enemy frees.
 * Damage is checked against the attack column of levelStats at the hero's level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FightTest
{
	private static int attack()
	{
		return PlayerCharacter.levelStats[GameCanvas.player.level][2];
	}

	@Test
	public void fireHurtsAnEnemyInReachAndKnocksItBack() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			Enemy enemy = Phone.enemy(1, 70, 280, 2000, 100, 0, 0, 0);
			Phone.stage(enemy);
			Phone.press(game, Canvas.FIRE);
			assertTrue(Phone.until(game, () -> enemy.health < 2000));
			assertEquals(13, PlayerCharacter.getState());
			// Fire deals a tenth of the attack: with an attack of 200 the enemy drops from 2000 to
			// 1980, and state 6 marks it hurt.
			assertEquals(2000 - attack() * 10 / 100, enemy.health);
			assertEquals(6, enemy.state);
			Phone.ticks(game, 3);
			assertTrue(enemy.x > 70);
			// its health bar, 79 pixels above its feet, shows what it has lost
			assertEquals(0xFF0000, Phone.pixel(game, enemy.x - 14, 280 - 79));
			assertEquals(0, Phone.pixel(game, enemy.x - 14 + 28, 280 - 79));
		}
	}

	@Test
	public void theComboGoesOnWithEachPressAndTheFinisherNeedsTwentyMp() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			Enemy enemy = Phone.enemy(1, 70, 280, 100000, 100, 0, 0, 0);
			Phone.stage(enemy);
			// Each combo string lists the hero states the chain passed through, ending back in 0,
			// and it grows as the second argument grows.
			assertEquals("13 0", Phone.combo(game, enemy, 1, false));
			assertTrue(Phone.hits.contains(" 6 "));
			assertEquals("13 14 0", Phone.combo(game, enemy, 2, false));
			assertEquals("13 14 15 16 0", Phone.combo(game, enemy, 3, false));
			// the thrust knocks the enemy down
			assertTrue(Phone.hits.contains(" 14 "));

			// Exactly 20 MP meets the finisher's need: state 17 takes the place of 16, and outside
			// hard mode the MP stays 20.
			GameCanvas.player.mp = 20;
			assertEquals("13 14 15 17 0", Phone.combo(game, enemy, 1, true));
			// the finisher launches it
			assertTrue(Phone.hits.contains(" 8 "));
			assertEquals(20, GameCanvas.player.mp);
			GameCanvas.hardMode = true;
			Phone.combo(game, enemy, 1, true);
			GameCanvas.hardMode = false;
			// In hard mode the finisher spends all 20, so the next try with 0 stops after 13 and
			// shows the float text.
			assertEquals(0, GameCanvas.player.mp);

			assertEquals("13 0", Phone.combo(game, enemy, 1, true));
			assertTrue(Phone.floatTexts().contains("T\u1ee9c Gi\u1eadn Ch\u01b0a \u0110\u1ee7"));

			// a press while walking starts the combo too
			Phone.press(game, Canvas.RIGHT);
			game.tick();
			Phone.press(game, Canvas.FIRE);
			game.tick();
			Phone.release(game, Canvas.RIGHT);
			assertEquals(13, PlayerCharacter.getState());
		}
	}

	@Test
	public void anEnemyInContactAttacksAndHurtsTheHero() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			Enemy enemy = Phone.enemy(1, 80, 280, 2000, 100, 100, 0, 0);
			Phone.stage(enemy);
			int full = GameCanvas.player.hp;
			assertTrue(Phone.until(game, () -> GameCanvas.player.hp < full));
			assertEquals(5, enemy.state);
			// The hero loses exactly 100 on contact, with both the enemy and the hero in state 5.
			assertEquals(full - 100, GameCanvas.player.hp);
			assertEquals(5, PlayerCharacter.getState());
		}
	}

	@Test
	public void aTypeSevenEnemyFiresItsBeamAtTheHero() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			// 0xFFFF00 is the colour tick draws the beam in, one line for each pixel of its width.
			Phone.stage(Phone.enemy(7, 150, 280, 2000, 100, 100, 0, 0));
			// the beam runs 50 pixels above the enemy's feet, from the enemy to the hero
			assertTrue(Phone.until(game, () -> Phone.pixel(game, 90, 280 - 50) == 0xFFFF00));
		}
	}

	@Test
	public void aDeadHeroRisesWhileLivesLastAndStaysDownWithout() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			Phone.stage();
			PlayerCharacter hero = GameCanvas.player;
			// With 2 lives the fall takes one, and tick's resetState brings the hero back at full
			// HP in state 0.
			hero.lives = 2;
			hero.hp = 0;
			assertTrue(Phone.until(game, () -> hero.dead));
			assertEquals(1, hero.lives);
			assertTrue(Phone.until(game, () -> !hero.dead));
			assertEquals(0, PlayerCharacter.getState());
			assertEquals(hero.maxHp, hero.hp);

			hero.hp = 0;
			assertTrue(Phone.until(game, () -> hero.isDying()));
			assertEquals(0, hero.lives);
			// With no lives left tick no longer calls resetState, so 50 ticks later the hero still
			// lies in state 9.
			Phone.ticks(game, 50);
			assertTrue(hero.isDying());
			assertEquals(9, PlayerCharacter.getState());
		}
	}

	@Test
	public void aDyingEnemyFreesASoulThatTheHeroCatches() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			Enemy enemy = Phone.enemy(1, 70, 280, 1, 100, 0, 0, 0);
			Phone.stage(enemy);
			PlayerCharacter.items[10] = 0;
			GameCanvas.player.mp = 0;
			Phone.press(game, Canvas.FIRE);
			assertTrue(Phone.until(game, () -> GameCanvas.chasers[0] != null));
			assertEquals(7, enemy.state);
			assertTrue(Phone.until(game, () -> GameCanvas.chasers[0].caught));
			assertEquals(1, PlayerCharacter.items[10]);
			// 10, less a fifth of the 10 the hero's speed falls short of it
			assertEquals(8, GameCanvas.player.mp);
			assertTrue(Phone.floatTexts().contains("T\u1ee9c Gi\u1eadn"));
			assertTrue(Phone.until(game, () -> enemy.attacked));
			// findEnemy skips attacked enemies, so the retired one no longer answers even a 240 by
			// 320 box.
			assertNull(GameCanvas.findEnemy(new int[] {0, 0, 240, 320}));
		}
	}
}
