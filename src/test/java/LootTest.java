/*
 * Tests how the hero picks up drops, opens chests, keeps item limits and ages float texts. Each
 * test stages map 0 through Phone and holds the canvas lock, so the game advances only on the
 * test's own ticks. A spawned drop or chest drop is read as the newest element of
 * GameCanvas.enemies. Its attacked flag marks that the drop has been dealt with, whether the hero
 * took it or the bag refused it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LootTest
{
	/**
	 * Relies on spawnDrop and an opened chest appending their drops to the end of the vector.
	 */
	private static Enemy last()
	{
		return (Enemy) GameCanvas.enemies.lastElement();
	}

	@Test
	public void touchingAPickupPutsItInTheBagUnlessItsSlotIsFull() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			Phone.stage();
			// Emptying slot 2 lets the first apple fit.
			PlayerCharacter.items[2] = 0;
			// The drop is placed at 40, 280, the hero's start spot, so it is touched without
			// moving.
			GameCanvas.spawnDrop((byte) 16, 40, 280, (byte) 0, (byte) 1);
			Enemy apple = last();
			assertTrue(Phone.until(game, () -> apple.attacked));
			assertEquals(1, PlayerCharacter.items[2]);
			// The float texts list holds name, value and colour in turn, so contains matches the
			// name entry.
			assertTrue(Phone.floatTexts().contains("Tr\u00e1i T\u00e1o \u0110\u00e3 Th\u1eadp V\u00e0o H\u00e0nh L\u00fd"));

			// With nine in slot 2 the drop is still retired, but the count stays at 9.
			PlayerCharacter.items[2] = 9;
			GameCanvas.spawnDrop((byte) 16, 40, 280, (byte) 0, (byte) 1);
			Enemy refused = last();
			assertTrue(Phone.until(game, () -> refused.attacked));
			assertEquals(9, PlayerCharacter.items[2]);

			int gems = GameCanvas.player.gems;
			// The fourth argument is added to x: 0 + 40 gives the asserted 40. Type 15 pays its
			// amount of 50 into gems instead of the bag.
			GameCanvas.spawnDrop((byte) 15, 0, 280, (byte) 40, (byte) 50);
			Enemy gold = last();
			assertEquals(40, gold.x);
			assertTrue(Phone.until(game, () -> gold.attacked));
			assertEquals(gems + 50, GameCanvas.player.gems);
		}
	}

	@Test
	public void attackingAChestOpensItAndItDropsItsContents() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			// Following the argument order of Phone.enemy, this is type 32 at 70, 280 with one
			// health. Its drops are type 16 at offset -20 and type 15 at offset 20.
			Enemy chest = new Enemy(32, 0, 70, 280, 1, 1, 0, 0, 0, 16, -20, 1, 15, 20, 50, 1, 0);
			Phone.stage(chest);
			Phone.ticks(game, 5);
			// After a few ticks the closed chest rests in state 3. A FIRE hit moves it to state 4
			// before it retires.
			assertEquals(3, chest.state);
			Phone.press(game, Canvas.FIRE);
			assertTrue(Phone.until(game, () -> chest.state == 4));
			assertTrue(Phone.until(game, () -> chest.attacked));
			// The chest stays at index 0 and its two drops follow: 70 - 20 = 50 and 70 + 20 = 90.
			assertEquals(3, GameCanvas.enemies.size());
			Enemy first = (Enemy) GameCanvas.enemies.elementAt(1);
			assertArrayEquals(new int[] {16, 50, 280}, new int[] {first.type, first.x, first.y});
			assertArrayEquals(new int[] {15, 90, 280}, new int[] {last().type, last().x, last().y});
		}
	}

	@Test
	public void addItemKeepsEachItemsLimit() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			Phone.stage();
			PlayerCharacter hero = GameCanvas.player;
			PlayerCharacter.items[3] = 0;
			// Nine fit in slot 3, and a tenth is refused with false, leaving the count at 9.
			assertTrue(hero.addItem(3, 9));
			assertFalse(hero.addItem(3, 1));
			assertEquals(9, PlayerCharacter.items[3]);
			// gold has no limit and goes to the purse
			int gems = hero.gems;
			assertTrue(hero.addItem(1, 500));
			assertEquals(gems + 500, hero.gems);
		}
	}

	@Test
	public void anExpiredFloatTextLeavesTheOthersWhole() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			Phone.stage();
			// floatOffsets is private and static, so it is read and edited in place through
			// reflection.
			Field field = PlayerCharacter.class.getDeclaredField("floatOffsets");
			field.setAccessible(true);
			int[] offsets = (int[]) field.get(null);
			offsets[0] = 0;
			// the second text is one step from its end
			offsets[1] = -30;
			PlayerCharacter.addFloatText("A", "1", "Lam");
			PlayerCharacter.addFloatText("B", "2", "Hồng");
			// One tick ages every text, which ends the second one and must drop exactly its three
			// entries.
			game.tick();
			Vector texts = Phone.floatTexts();
			assertEquals(3, texts.size());
			assertEquals("A", texts.elementAt(0));
			assertEquals("1", texts.elementAt(1));
			assertEquals("Lam", texts.elementAt(2));
		}
	}
}
