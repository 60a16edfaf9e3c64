/*
 * Drives bosses through real ticks while holding the game's monitor, the same lock run() takes
 * around tick, so no loop thread ticks between a test's own steps. The tests check that boss 10
 * wakes only inside the view, that each later boss reaches the hero with its own attack, and that
 * a delayed projectile holds its damage until the delay has passed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossTest
{
	/**
	 * Each boss stands at y 280 with power 250, facing 0, no drops, collidable and not attacked,
	 * in the argument order of the level table.
	 */
	private static Enemy boss(int type, int x, int health, int maxHealth, int chance)
	{
		return new Enemy(type, 0, x, 280, health, maxHealth, 250, chance, 0, 0, 0, 0, 0, 0, 0, 1, 0);
	}

	@Test
	public void aBossSleepsOutOfViewAndWakesInItToShootTheHero() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			Enemy boss = boss(10, 400, 5000, 5000, 1);
			Phone.stage(boss);
			PlayerCharacter hero = GameCanvas.player;
			Phone.ticks(game, 10);
			assertFalse(Enemy.bossActive0);
			assertEquals(400, boss.x);

			// tick wakes a boss of type 10 to 14 once its x lies between cameraX and cameraX plus
			// screenWidth, which 110 meets here where 400 did not.
			boss.x = 110;
			int full = hero.hp;
			assertTrue(Phone.until(game, () -> hero.hp < full));
			assertTrue(Enemy.bossActive0);
			// the charge's wave, two steps of 70 from the boss
			assertEquals(full - 30, hero.hp);
		}
	}

	@Test
	public void theOtherBossesRaiseAnAuraCallWavesHealAndSummon() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			PlayerCharacter hero = GameCanvas.player;
			Phone.stage(boss(11, 80, 6000, 6000, 1));
			int full = hero.hp;
			assertTrue(Phone.until(game, () -> hero.hp < full));
			assertEquals(full - 20, hero.hp);

			// below half health the crossing waves come
			Phone.stage(boss(12, 200, 3000, 7000, 1));
			GameCanvas.bossAlive = false;
			Phone.ticks(game, 2);
			assertTrue(GameCanvas.bossAlive);
			assertTrue(Phone.until(game, () -> hero.hp < full));
			assertEquals(full - 50, hero.hp);
			GameCanvas.bossAlive = false;

			// At 1000 of 8000 the healer must reach state 9 and then climb back to exactly its
			// maxHealth.
			Enemy healer = boss(13, 200, 1000, 8000, 1);
			Phone.stage(healer);
			assertTrue(Phone.until(game, () -> healer.state == 9));
			assertTrue(Phone.until(game, () -> healer.health == 8000));

			// the first of the three strikes flies at once, the other two wait
			Enemy summoner = boss(14, 100, 9000, 9000, 100);
			Phone.stage(summoner);
			assertTrue(Phone.until(game, () -> hero.hp < full));
			assertEquals(9, summoner.state);
			assertEquals(full - 100, hero.hp);
		}
	}

	@Test
	public void aDelayedProjectileWaitsBeforeItHurts() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			Enemy owner = boss(14, 600, 9000, 9000, 0);
			Phone.stage(owner);
			PlayerCharacter hero = GameCanvas.player;
			int full = hero.hp;
			Projectile strike = GameCanvas.spawnProjectile(8, 40, 260, 70, 1, false, owner);
			strike.setDelay(300);
			Phone.ticks(game, 5);
			assertEquals(full, hero.hp);
			// Sleeping 350 ms while holding the monitor lets wall time pass the 300 delay with no
			// ticks run, so the hit can only land on the ticks after.
			Thread.sleep(350);
			assertTrue(Phone.until(game, () -> hero.hp < full));
			assertEquals(full - 50, hero.hp);
		}
	}
}
