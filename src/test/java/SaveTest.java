/*
 * Checks that the bag and stats are written to the game's record stores and read back. It also
 * checks that loading from a store with no record, or one that cannot be opened, returns false and
 * leaves the hero unchanged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest
{
	@Test
	public void theBagIsSavedOnEachChangeAndTheStatsAtAMapChange() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			GameCanvas.loadLevel(0);
			PlayerCharacter hero = GameCanvas.player;
			// Each saved value gets a distinct non-default, so a reload shows every one came from
			// the store.
			PlayerCharacter.items[4] = 0;
			hero.gems = 70;
			hero.level = 2;
			hero.lives = 4;
			hero.mp = 33;
			GameCanvas.gold = 12;
			GameCanvas.hardMode = true;
			game.unlock(3);
			// addItem writes the bag, and passing to map 1 writes the stats.
			assertTrue(hero.addItem(4, 3));
			Phone.passMap(game);
			assertEquals(1, GameCanvas.mapId);
			// hp is read after the map change because that is the value the stats record holds.
			int hp = hero.hp;

			// Everything is cleared so that only the two loads can bring the values back.
			PlayerCharacter.items[4] = 0;
			hero.gems = 0;
			hero.level = 0;
			hero.lives = 9;
			hero.hp = 1;
			hero.mp = 1;
			GameCanvas.gold = 0;
			GameCanvas.hardMode = false;
			game.setUnlocked(3, false);
			// at a start the game reads the items, then the stats
			assertTrue(hero.loadItems(GameCanvas.store));
			assertTrue(hero.loadStats(GameCanvas.statsStore));
			assertEquals(3, PlayerCharacter.items[4]);
			assertEquals(70, hero.gems);
			assertTrue(GameCanvas.hardMode);
			assertEquals(2, hero.level);
			assertEquals(4, hero.lives);
			assertEquals(hp, hero.hp);
			assertEquals(33, hero.mp);
			assertEquals(12, GameCanvas.gold);
			assertEquals(1, game.unlocked[3]);

			// Restores the defaults for the other tests that share the static state.
			GameCanvas.hardMode = false;
			hero.level = 0;
			game.setUnlocked(3, false);
			GameCanvas.loadLevel(0);
		}
	}

	@Test
	public void aStoreWithNoRecordLoadsNothing() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			Phone.stage();
			PlayerCharacter hero = GameCanvas.player;
			int hp = hero.hp;
			// The store named "empty" holds no record, so both loads return false.
			RecordStoreWrapper empty = new RecordStoreWrapper("empty");
			assertFalse(hero.loadStats(empty));
			assertFalse(hero.loadItems(empty));
			// a name over 32 characters opens no store
			assertFalse(hero.loadStats(new RecordStoreWrapper("a store name over thirty-two chars")));
			// The unchanged hp shows that a failed load leaves the stats alone.
			assertEquals(hp, hero.hp);
		}
	}
}
