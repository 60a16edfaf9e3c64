/*
 * Checks the start of map 0 on the 240 by 320 headless screen. It also checks that held keys walk
 * the hero, that the view follows him, and that a wall and the map edge stop him.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest
{
	@Test
	public void theMidletOpensMapZeroWithTheHeroAndItsBackdrop() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			GameCanvas.loadLevel(0);
			// The size comes from the resizable device that Phone.start asks for.
			assertEquals(240, GameCanvas.screenWidth);
			assertEquals(320, GameCanvas.screenHeight);
			assertEquals(0, GameCanvas.mapId);
			assertEquals(60, TileMap.mapCols);
			assertEquals(40, GameCanvas.player.x);
			assertEquals(280, GameCanvas.player.y);
			assertNotNull(TileMap.middleImage);
			assertNotNull(TileMap.farImage);
			// Two ticks settle the hero into his resting state 0.
			Phone.ticks(game, 2);
			assertEquals(0, PlayerCharacter.getState());
			// the body box of role_0.dat, placed at the hero
			assertArrayEquals(new int[] {30, 230, 20, 50}, GameCanvas.player.getHitBox());
		}
	}

	@Test
	public void heldKeysWalkTheHeroUntilAWallOrTheEdgeStopsHim() throws Exception
	{
		GameCanvas game = Phone.start();
		synchronized (game)
		{
			// stage clears every key and resets the hero to 40, 280.
			Phone.stage();
			Phone.press(game, Canvas.RIGHT);
			Phone.ticks(game, 30);
			Phone.release(game, Canvas.RIGHT);
			// Thirty ticks move the hero from 40 to 340, which is 10 pixels a tick.
			assertEquals(340, GameCanvas.player.x);
			assertFalse(GameCanvas.player.facingLeft);
			// the view follows, the hero in its middle
			assertEquals(340 - 120, GameCanvas.cameraX);

			Phone.press(game, Canvas.UP);
			Phone.ticks(game, 20);
			Phone.release(game, Canvas.UP);
			// the first lane row starts at 11 * 16
			assertEquals(177, GameCanvas.player.y);

			Phone.press(game, Canvas.LEFT);
			Phone.ticks(game, 60);
			Phone.release(game, Canvas.LEFT);
			assertTrue(GameCanvas.player.facingLeft);
			// column 0 is a wall
			assertEquals(20, GameCanvas.player.x);
			// The view clamps at 0 instead of 20 - 120 = -100.
			assertEquals(0, GameCanvas.cameraX);
		}
	}
}
