import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MapTest
{
	/** Puts the hero on map 0's pass point, the others' too, and ticks. */
	private static void reachPassPoint(GameCanvas game)
	{
		GameCanvas.player.x = 900;
		GameCanvas.player.y = 260;
		Phone.ticks(game, 2);
	}

	private static void retireBoss()
	{
		for (int i = 0; i < GameCanvas.enemies.size(); i++)
		{
			Enemy enemy = (Enemy) GameCanvas.enemies.elementAt(i);
			if (enemy.type == 10 + GameCanvas.mapId)
			{
				enemy.attacked = true;
			}
		}
	}

	@Test
	public void thePassPointOpensWithTheBossGoneAndLeadsToTheNextMap() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			GameCanvas.loadLevel(0);
			reachPassPoint(game);
			assertEquals(0, GameCanvas.mapId);

			for (int map = 1; map <= 4; map++)
			{
				Image far = TileMap.farImage;
				Image middle = TileMap.middleImage;
				retireBoss();
				reachPassPoint(game);
				assertEquals(map, GameCanvas.mapId);
				assertEquals(40, GameCanvas.player.x);
				assertEquals(280, GameCanvas.player.y);
				// each map has its own backdrop
				assertTrue(far != TileMap.farImage || middle != TileMap.middleImage);
				if (map == 2)
				{
					assertNotNull(TileMap.fireImage);
				}
			}
			assertNotNull(TileMap.nearImage);
			// map 4 is the last
			retireBoss();
			reachPassPoint(game);
			assertEquals(4, GameCanvas.mapId);
			GameCanvas.loadLevel(0);
		}
	}
}
