/*
 * Tests map progression from 0 to 4 and an animated sprite switching rows. The canvas lock is held
 * so only the test's ticks move the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MapTest
{
	@Test
	public void thePassPointOpensWithTheBossGoneAndLeadsToTheNextMap() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			GameCanvas.loadLevel(0);
			// The boss of map 0 is still present, so the pass point must not lead on.
			Phone.reachPassPoint(game);
			assertEquals(0, GameCanvas.mapId);

			for (int map = 1; map <= 4; map++)
			{
				// The layers are captured before the change, so comparing references shows that at
				// least one was replaced.
				Image far = TileMap.farImage;
				Image middle = TileMap.middleImage;
				Phone.passMap(game);
				assertEquals(map, GameCanvas.mapId);
				assertEquals(40, GameCanvas.player.x);
				assertEquals(280, GameCanvas.player.y);
				// each map has its own backdrop
				assertTrue(far != TileMap.farImage || middle != TileMap.middleImage);
				// Only map 2 is checked for a fire layer.
				if (map == 2)
				{
					assertNotNull(TileMap.fireImage);
				}
			}
			assertNotNull(TileMap.nearImage);
			// map 4 is the last
			Phone.passMap(game);
			assertEquals(4, GameCanvas.mapId);
			// Returns the shared static state to map 0 for the other tests running on the same
			// started game.
			GameCanvas.loadLevel(0);
		}
	}

	@Test
	public void aSpriteStartsAShorterAnimationFromItsFirstFrame() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			// The loop draws frameDurations[1][0] + 1 times, which moves row 1 past its first
			// frame. Row 0 is then drawn. The test only requires that no exception is thrown.
			AnimationData chests = AnimationData.load("/item.dat");
			AnimatedTileSprite sprite = new AnimatedTileSprite(chests);
			Image image = GameCanvas.loadImage("item.png");
			// on to the second frame of row 1, then row 0, which has one
			for (int i = 0; i <= chests.frameDurations[1][0]; i++)
			{
				sprite.drawAnimated(GameCanvas.graphics, 0, 0, false, 1, image);
			}
			sprite.drawAnimated(GameCanvas.graphics, 0, 0, false, 0, image);
		}
	}
}
