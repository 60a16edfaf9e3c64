import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game screen. Its statics hold the game's shared state, read and written by the hero, the
 * enemies, the projectiles and the map. One instance runs the loop, about 15 ticks a second.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	private static GameCanvas instance;
	private Image buffer;
	/** All drawing goes to this offscreen buffer; paint shows it. */
	static Graphics graphics;
	static PlayerCharacter player;
	static int cameraX;
	static int cameraY;
	static int screenWidth;
	static int screenHeight;
	static int viewWidth;
	static int mapId;
	static int lastMapId = -1;
	static Image sheetImage;
	/** 1 while held: 0 up, 1 down, 2 left, 3 right, 4 fire, 9 game A, 11 game C, 13 game B. */
	static int[] keys = new int[14];
	static int gold;
	static int score;
	static boolean hardMode;
	static RecordStoreWrapper store;
	static RecordStoreWrapper statsStore;
	static int menuTick;
	static boolean attacking;
	static boolean rageEffectActive;
	static int rageEffectTicks;
	static Image chaserImage;
	static Image chaserImageBlink;
	static ChaserSprite[] chasers = new ChaserSprite[5];
	static boolean bossAlive;
	static int volume = 10;
	static MidiPlayer music;
	static Vector enemies = new Vector();
	private static Projectile[] projectiles = new Projectile[16];
	private static int[] beam = new int[5];
	private static int beamTicks;
	private static Random random = new Random();
	/** One entry a map, 1 once unlocked. */
	int[] unlocked = new int[5];
	/**
	 * Rows are indexed by mapId. Each entry holds the Enemy constructor's arguments in order: type,
	 * spawn id, x, y, health, maxHealth, power, attack chance, facing, then type, x offset and
	 * amount of each of the two drops, then the collidable and attacked flags.
	 */
	private static int[][][] levelEnemies = {
		{
			{1, 0, 250, 250, 1500, 1500, 100, 30, 0, 15, -20, 50, 16, 20, 1, 1, 0},
			{2, 1, 420, 300, 1800, 1800, 120, 30, 0, 17, 0, 1, 0, 0, 0, 1, 0},
			{1, 2, 600, 220, 1500, 1500, 100, 30, 0, 15, 0, 30, 0, 0, 0, 1, 0},
			{31, 3, 330, 200, 1, 1, 0, 0, 0, 23, -20, 2, 15, 20, 100, 1, 0},
			{10, 4, 800, 260, 5000, 5000, 250, 40, 0, 18, -20, 1, 27, 20, 1, 1, 0}
		},
		{
			{3, 0, 250, 250, 2000, 2000, 130, 30, 0, 19, 0, 1, 0, 0, 0, 1, 0},
			{4, 1, 420, 300, 2200, 2200, 140, 30, 0, 20, -20, 1, 15, 20, 60, 1, 0},
			{3, 2, 600, 220, 2000, 2000, 130, 30, 0, 0, 0, 0, 0, 0, 0, 1, 0},
			{32, 3, 330, 200, 1, 1, 0, 0, 0, 24, -20, 2, 21, 20, 1, 1, 0},
			{11, 4, 800, 260, 6000, 6000, 260, 40, 0, 22, -20, 1, 28, 20, 1, 1, 0}
		},
		{
			{5, 0, 250, 250, 2400, 2400, 150, 30, 0, 25, 0, 2, 0, 0, 0, 1, 0},
			{6, 1, 420, 300, 2600, 2600, 160, 30, 0, 26, -20, 2, 16, 20, 1, 1, 0},
			{5, 2, 600, 220, 2400, 2400, 150, 30, 0, 0, 0, 0, 0, 0, 0, 1, 0},
			{33, 3, 330, 200, 1, 1, 0, 0, 0, 29, -20, 1, 15, 20, 100, 1, 0},
			{12, 4, 800, 260, 7000, 7000, 270, 40, 0, 30, 0, 1, 0, 0, 0, 1, 0}
		},
		{
			{7, 0, 250, 250, 2800, 2800, 170, 30, 0, 16, 0, 1, 0, 0, 0, 1, 0},
			{8, 1, 420, 300, 3000, 3000, 180, 30, 0, 17, -20, 1, 15, 20, 80, 1, 0},
			{7, 2, 600, 220, 2800, 2800, 170, 30, 0, 0, 0, 0, 0, 0, 0, 1, 0},
			{31, 3, 330, 200, 1, 1, 0, 0, 0, 23, -20, 2, 24, 20, 2, 1, 0},
			{13, 4, 800, 260, 8000, 8000, 280, 40, 0, 27, 0, 1, 0, 0, 0, 1, 0}
		},
		{
			{9, 0, 250, 250, 3200, 3200, 190, 30, 0, 28, 0, 1, 0, 0, 0, 1, 0},
			{9, 1, 420, 300, 3200, 3200, 190, 30, 0, 15, 0, 100, 0, 0, 0, 1, 0},
			{2, 2, 600, 220, 1800, 1800, 120, 30, 0, 0, 0, 0, 0, 0, 0, 1, 0},
			{32, 3, 330, 200, 1, 1, 0, 0, 0, 25, -20, 2, 26, 20, 2, 1, 0},
			{14, 4, 800, 260, 9000, 9000, 300, 40, 0, 0, 0, 0, 0, 0, 0, 1, 0}
		}
	};
	/**
	 * The pass point of each map as world x and y. It shows once the map's boss (type 10 + mapId)
	 * is retired; map 4 is the last and has none.
	 */
	private static int[][] passPoints = {
		{900, 260},
		{900, 260},
		{900, 260},
		{900, 260},
		{-1, -1}
	};

	public GameCanvas()
	{
		instance = this;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		// Projectile fixes its range from viewWidth when the class is first used.
		viewWidth = screenWidth;
		buffer = Image.createImage(screenWidth, screenHeight);
		graphics = buffer.getGraphics();
		// Both records are record 1 of their store, so the stats need a store of their own.
		store = new RecordStoreWrapper("items");
		statsStore = new RecordStoreWrapper("stats");
		player = new PlayerCharacter();
		player.loadItems(store);
		player.loadStats(statsStore);
		chaserImage = loadImage("soul.png");
		chaserImageBlink = loadImage("soul_blink.png");
		music = new MidiPlayer("/music.mid", true);
		loadLevel(0);
	}

	static GameCanvas instance()
	{
		return instance;
	}

	static GameCanvas createAchievements()
	{
		return instance;
	}

	final void setUnlocked(int map, boolean on)
	{
		this.unlocked[map] = on ? 1 : 0;
	}

	final void unlock(int map)
	{
		if (map >= 0 && map < this.unlocked.length)
		{
			this.unlocked[map] = 1;
		}
	}

	/**
	 * Loads map id with its enemies, and puts the hero back at the start of it.
	 */
	static void loadLevel(int id)
	{
		mapId = id;
		// The old map is cleared before the new one loads. The tile sheet is read only once and
		// kept for every map.
		TileMap.reset();
		if (sheetImage == null)
		{
			sheetImage = loadImage("tiles.png");
		}
		TileMap.loadMap("/map" + id + ".bin", true);
		TileMap.setView(screenWidth, screenHeight);
		// Boss flags are cleared before the new enemies come, so each boss sleeps until it enters
		// the view.
		Enemy.resetBossFlags();
		Enemy.clearImageCache();
		PlayerCharacter.releaseSkillImages();
		// This also drops any pickups that spawnDrop added on the previous map.
		enemies.removeAllElements();
		for (int i = 0; i < levelEnemies[id].length; i++)
		{
			int[] e = levelEnemies[id][i];
			enemies.addElement(new Enemy(e[0], e[1], e[2], e[3], e[4], e[5], e[6], e[7], e[8], e[9], e[10], e[11], e[12], e[13], e[14], e[15], e[16]));
		}
		for (int i = 0; i < chasers.length; i++)
		{
			chasers[i] = null;
		}
		// Fresh projectiles replace the pool, so nothing in flight carries over to the new map.
		for (int i = 0; i < projectiles.length; i++)
		{
			projectiles[i] = new Projectile();
		}
		player.x = 40;
		player.y = 280;
	}

	public void run()
	{
		while (true)
		{
			long start = System.currentTimeMillis();
			// The tick runs under the canvas lock. Tests hold the same lock to step the game by
			// hand while this thread waits.
			synchronized (this)
			{
				tick();
			}
			repaint();
			serviceRepaints();
			// A tick is 66 ms, about 15 a second. When a tick overruns, the thread still sleeps 1
			// ms so it yields.
			long wait = 66 - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(wait > 0 ? wait : 1);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the loop for good.
				return;
			}
		}
	}

	/**
	 * One tick: the charm screen while a charm is cast, else the hero, the enemies and the
	 * projectiles move, and the frame is drawn into the buffer.
	 */
	final void tick()
	{
		// Counts 0 to 30 and wraps, 31 values a cycle.
		menuTick = menuTick >= 30 ? 0 : menuTick + 1;
		// While a charm is cast, only its effect runs: enemies, projectiles, camera and beam stay
		// still.
		if (attacking)
		{
			player.drawSkillEffect();
			return;
		}
		player.updateState();
		boolean bossRetired = false;
		for (int i = 0; i < enemies.size(); i++)
		{
			Enemy enemy = (Enemy) enemies.elementAt(i);
			enemy.updateEnemy();
			if (enemy.type == 10 + mapId)
			{
				// Takes the flag of the last enemy of this map's boss type. A map without one
				// never shows its pass point.
				bossRetired = enemy.attacked;
			}
			// a boss wakes once it is inside the view
			if (enemy.type >= 10 && enemy.type <= 14 && enemy.x >= cameraX && enemy.x <= cameraX + screenWidth)
			{
				wakeBoss(enemy.type - 10);
			}
		}
		for (int i = 0; i < projectiles.length; i++)
		{
			projectiles[i].update();
		}
		// A dead hero rises again while lives last; with none left he stays down.
		if (player.isDying() && player.lives > 0)
		{
			player.resetState();
		}
		updateCamera();
		beginSkillFrame();
		int[] pass = passPoints[mapId];
		// x stays -1 until the boss is retired, the same value map 4 uses for having no pass
		// point.
		TileMap.drawPassPoint(graphics, bossRetired ? pass[0] : -1, pass[1]);
		drawActors(true);
		for (int i = 0; i < chasers.length; i++)
		{
			if (chasers[i] != null)
			{
				chasers[i].update();
			}
		}
		if (beamTicks > 0)
		{
			beamTicks--;
			graphics.setColor(0xFFFF00);
			for (int i = 0; i < beam[4]; i++)
			{
				// The beam is width one-pixel lines, each one lower. Width 3 draws at y, y + 1 and
				// y + 2.
				graphics.drawLine(beam[0] - cameraX, beam[1] - cameraY + i, beam[2] - cameraX, beam[3] - cameraY + i);
			}
		}
		// pass[0] >= 0 keeps map 4 from loading a map past the table. The hero must be within 20
		// pixels on both axes. Stats are saved before the map changes.
		if (bossRetired && pass[0] >= 0 && Math.abs(player.x - pass[0]) <= 20 && Math.abs(player.y - pass[1]) <= 20)
		{
			player.saveStats(statsStore);
			loadLevel(mapId + 1);
		}
	}

	private static void wakeBoss(int k)
	{
		switch (k)
		{
		case 0:
			Enemy.bossActive0 = true;
			break;
		case 1:
			Enemy.bossActive1 = true;
			break;
		case 2:
			Enemy.bossActive2 = true;
			break;
		case 3:
			Enemy.bossActive3 = true;
			break;
		case 4:
			Enemy.bossActive4 = true;
			break;
		}
	}

	/**
	 * The map, with the whole screen as the clip again: TileMap.draw leaves a one-tile clip behind.
	 */
	static void beginSkillFrame()
	{
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// Black first, so anything past the map's edge doesn't keep the last frame.
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		TileMap.draw(cameraX, cameraY);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * The enemies, the hero and the projectiles as they stand, frozen behind the charm screen.
	 */
	static void updateSkillFrame()
	{
		drawActors(false);
	}

	private static void drawActors(boolean advance)
	{
		for (int i = 0; i < enemies.size(); i++)
		{
			((Enemy) enemies.elementAt(i)).draw(advance);
		}
		player.paintRole(advance);
		for (int i = 0; i < projectiles.length; i++)
		{
			projectiles[i].draw(advance);
		}
		// The next drawing gets the whole screen, whatever clip the actors left.
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	protected final void paint(Graphics g)
	{
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected final void keyPressed(int keyCode)
	{
		setKey(keyCode, 1);
	}

	protected final void keyReleased(int keyCode)
	{
		setKey(keyCode, 0);
	}

	private void setKey(int keyCode, int value)
	{
		// Keys with none of these game actions are ignored. keys 5 to 8, 10 and 12 are never set
		// here.
		switch (getGameAction(keyCode))
		{
		case UP:
			keys[0] = value;
			break;
		case DOWN:
			keys[1] = value;
			break;
		case LEFT:
			keys[2] = value;
			break;
		case RIGHT:
			keys[3] = value;
			break;
		case FIRE:
			keys[4] = value;
			break;
		case GAME_A:
			keys[9] = value;
			break;
		case GAME_C:
			keys[11] = value;
			break;
		case GAME_B:
			keys[13] = value;
			break;
		}
	}

	/**
	 * Centres the camera on the hero, kept inside the map.
	 */
	static void updateCamera()
	{
		// With a map 640 wide and a screen 240 wide, cameraX ranges from 0 to 400. A hero at x 100
		// gives min(-20, 400), raised to 0. When the map is narrower than the screen, the max
		// holds the camera at 0.
		cameraX = Math.max(0, Math.min(player.x - screenWidth / 2, TileMap.mapCols * TileMap.tileWidth - screenWidth));
		cameraY = Math.max(0, Math.min(player.y - screenHeight / 2, TileMap.mapRows * TileMap.tileHeight - screenHeight));
	}

	/**
	 * A leading slash is added where the name has none. Returns null when the image can't be read.
	 */
	static Image loadImage(String name)
	{
		try
		{
			return Image.createImage(name.startsWith("/") ? name : "/" + name);
		}
		catch (Exception e)
		{
			Logger.print("loadImage error: " + name);
			return null;
		}
	}

	/**
	 * The image with its alpha taken from the mask's blue channel, a grey level.
	 */
	static Image loadMaskedImage(String imageName, String maskName)
	{
		Image image = loadImage(imageName);
		Image mask = loadImage(maskName);
		// The mask is read at the image's size, so the two images must be the same size.
		int width = image.getWidth();
		int height = image.getHeight();
		int[] rgb = new int[width * height];
		int[] alpha = new int[width * height];
		image.getRGB(rgb, 0, width, 0, 0, width, height);
		mask.getRGB(alpha, 0, width, 0, 0, width, height);
		for (int i = 0; i < rgb.length; i++)
		{
			// Only the mask's low byte is used. A grey of 0x808080 gives alpha 0x80, about half.
			rgb[i] = (alpha[i] & 0xFF) << 24 | (rgb[i] & 0xFFFFFF);
		}
		return Image.createRGBImage(rgb, width, height, true);
	}

	static void drawRegion(Graphics g, Image image, int sx, int sy, int width, int height, int transform, int x, int y, int anchor)
	{
		g.drawRegion(image, sx, sy, width, height, transform, x, y, anchor);
	}

	/**
	 * The text in color over a one-pixel outline in outlineColor.
	 */
	static void drawText(Graphics g, String text, int x, int y, int color, int outlineColor, int anchor)
	{
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * A whole number from min to max, both included.
	 */
	static int random(int min, int max)
	{
		// max must be at least min. When they are equal, this returns min.
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * Takes a free projectile from the pool; returns null when none is free.
	 */
	static Projectile spawnProjectile(int type, int x, int y, int speed, int maxHits, boolean facingLeft, Entity owner)
	{
		// The first finished slot in array order is taken. At most 16 projectiles fly at once,
		// shared by hero, enemies and effects.
		for (int i = 0; i < projectiles.length; i++)
		{
			if (projectiles[i].isFinished())
			{
				projectiles[i].init(type, x, y, speed, maxHits, facingLeft);
				projectiles[i].attach(owner);
				return projectiles[i];
			}
		}
		return null;
	}

	static Projectile spawnSkill(int type, int x, int y, int speed, int maxHits, boolean facingLeft, PlayerCharacter owner)
	{
		return spawnProjectile(type, x, y, speed, maxHits, facingLeft, owner);
	}

	static Projectile spawnEffect(int type, int x, int y, int speed, int maxHits, boolean facingLeft)
	{
		return spawnProjectile(type, x, y, speed, maxHits, facingLeft, null);
	}

	/**
	 * Type 0 drops nothing; any other type becomes a pickup (or chest) at x + dx.
	 */
	static void spawnDrop(byte type, int x, int y, byte dx, byte amount)
	{
		if (type == 0)
		{
			return;
		}
		// The drop is an Enemy with 1 health, no power and no drops of its own, so it drops
		// nothing further. Its amount goes in through setDropId.
		Enemy drop = new Enemy(type, 0, x + dx, y, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0);
		drop.setDropId(amount);
		enemies.addElement(drop);
	}

	/**
	 * A line between two world points, width pixels wide, drawn for that many ticks.
	 */
	static void spawnBeam(int x1, int y1, int x2, int y2, int width, int ticks)
	{
		beam[0] = x1;
		beam[1] = y1;
		beam[2] = x2;
		beam[3] = y2;
		beam[4] = width;
		// Only one beam exists at a time, and a new call replaces it. ticks counts down once a
		// tick, but not while a charm is cast.
		beamTicks = ticks;
	}

	private static boolean isLiveAt(Enemy enemy, int[] box)
	{
		// Retired or uncollidable enemies never match.
		return !enemy.attacked && enemy.isCollidable() && AnimationData.intersects(box, enemy.getHitBox());
	}

	/**
	 * The first live enemy whose hit box meets the box, or null.
	 */
	static Enemy findEnemy(int[] box)
	{
		for (int i = 0; i < enemies.size(); i++)
		{
			Enemy enemy = (Enemy) enemies.elementAt(i);
			if (isLiveAt(enemy, box))
			{
				return enemy;
			}
		}
		return null;
	}

	/**
	 * Every live enemy of type 1 to 14 in the box, not dying and not already hurt, is hurt and loses
	 * the projectile's damage.
	 */
	static void checkHit(int[] box, Projectile p)
	{
		for (int i = 0; i < enemies.size(); i++)
		{
			Enemy enemy = (Enemy) enemies.elementAt(i);
			// One call hurts every enemy in the box, not just the first. Health can go below zero
			// here.
			if (enemy.type >= 1 && enemy.type <= 14 && enemy.state != 7 && enemy.state != 6 && isLiveAt(enemy, box))
			{
				enemy.setState(6);
				enemy.health -= p.damage;
			}
		}
	}

	/**
	 * The hit mark at the centre of the hero's hit box.
	 */
	static void onPlayerGuardHit()
	{
		// The hit box is taken as screen coordinates, so the camera is added back. A box {100,
		// 150, 20, 40} with the camera at 0 puts the mark at 110, 170.
		spawnEffect(2, player.hitBox[0] + cameraX + (player.hitBox[2] >> 1), player.hitBox[1] + cameraY + (player.hitBox[3] >> 1), 0, 1, player.facingLeft);
	}
}
