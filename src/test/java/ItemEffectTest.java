import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class ItemEffectTest
{
	@Test
	public void eachKindOfItemTakesItsEffect() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			Phone.stage();
			PlayerCharacter hero = GameCanvas.player;
			int[][] stats = new int[5][];
			for (int i = 0; i < 5; i++)
			{
				// Each row is copied so the raises below can be undone at the end, since
				// levelStats is a shared static.
				stats[i] = PlayerCharacter.levelStats[i].clone();
			}

			// a heal, used up
			PlayerCharacter.items[2] = 1;
			hero.hp = 100;
			hero.applyItemEffect(2, 1);
			// Item 2 heals 200 and is used up: 100 becomes 300.
			assertEquals(300, hero.hp);
			assertEquals(0, PlayerCharacter.items[2]);
			// a heal by percent
			PlayerCharacter.items[8] = 1;
			hero.mp = 0;
			hero.applyItemEffect(8, 1);
			assertEquals(hero.maxMp, hero.mp);
			// a raise of the maximum at every level, with as much HP
			int max = hero.maxHp;
			PlayerCharacter.items[15] = 0;
			hero.addItem(15, 1);
			assertEquals(max + 500, hero.maxHp);
			// The raise adds 500 to the maximum and to current HP alike, at every level.
			assertEquals(300 + 500, hero.hp);
			assertEquals(max + 500, PlayerCharacter.levelStats[4][0]);
			// the weapon and Bodhi blood raise the attack
			PlayerCharacter.items[0] = 0;
			int attack = PlayerCharacter.levelStats[0][2];
			hero.addItem(0, 1);
			hero.addItem(20, 1);
			// The weapon and Bodhi blood add 225 together.
			assertEquals(attack + 225, PlayerCharacter.levelStats[0][2]);
			// the jump to level 3
			PlayerCharacter.items[19] = 0;
			hero.addItem(19, 1);
			assertEquals(3, hero.level);
			assertEquals(0, PlayerCharacter.items[19]);

			// the MP guard makes the finisher free in hard mode
			Enemy enemy = Phone.enemy(1, 70, 280, 100000, 100, 0, 0, 0);
			Phone.stage(enemy);
			PlayerCharacter.items[9] = 1;
			hero.applyItemEffect(9, 1);
			hero.mp = 40;
			GameCanvas.hardMode = true;
			assertEquals("13 14 15 17 0", Phone.combo(game, enemy, 1, true));
			GameCanvas.hardMode = false;
			assertEquals(40, hero.mp);

			// the revive potion: a hurt hero gets up on guard
			PlayerCharacter.items[17] = 0;
			hero.addItem(17, 1);
			hero.setState(5);
			Phone.until(game, () -> PlayerCharacter.getState() != 5);
			assertEquals(12, PlayerCharacter.getState());

			// The private enhanced flag, the stats and the level are put back, since later tests
			// share these statics.
			Field enhanced = PlayerCharacter.class.getDeclaredField("enhanced");
			enhanced.setAccessible(true);
			enhanced.setBoolean(hero, false);
			PlayerCharacter.levelStats = stats;
			hero.level = 0;
			Phone.stage();
		}
	}

	@Test
	public void aConsumableWithNoStockStillTakesEffectButIsNotTakenBelowNone() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			Phone.stage();
			PlayerCharacter hero = GameCanvas.player;
			PlayerCharacter.items[3] = 0;
			hero.hp = 1;
			hero.applyItemEffect(3, 1);
			// Item 3 still heals 1000 with no stock, and the stock stays at 0.
			assertEquals(1001, hero.hp);
			assertEquals(0, PlayerCharacter.items[3]);
		}
	}
}
