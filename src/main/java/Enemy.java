/*
 * Runs one on-map actor whose behaviour depends on an integer type: types 1 to 9 fight the player,
 * 10 to 14 are bosses that stay frozen until their static bossActive flag is set, 15 to 30 are
 * pickups used up when the player touches them, and 31 to 33 open when struck and spill drops. The
 * constructor scales stats for hard mode, caches animation data statically and picks the starting
 * state. updateEnemy then chooses, commits and carries out the next state. draw renders the
 * current frame, copies that frame's body and attack rectangles into hitBox and attackBox, and
 * sets animEnded, so each update's decisions rest on the most recent draw. Player, camera, map and
 * spawning go through static members of GameCanvas, PlayerCharacter and TileMap, and canSummon and
 * sharedTimer are static, so all instances share them.
 */
import javax.microedition.lcdui.Image;

/**
 * One class serves fighters, pickups and openable objects, all branched on type; x, y, health,
 * facingLeft, screenX, screenY, hitBox, attackBox, getHitBox and getAttackBox are inherited from
 * Entity.
 */
final class Enemy extends Entity
{
	/**
	 * Sprite sheets for types 1 to 9, loaded on first draw and shared by every instance of the
	 * same type until clearImageCache nulls them.
	 */
	private static Image enemyImage0;
	private static Image enemyImage1;
	private static Image enemyImage2;
	private static Image enemyImage3;
	private static Image enemyImage4;
	private static Image enemyImage5;
	private static Image enemyImage6;
	private static Image enemyImage7;
	private static Image enemyImage8;
	/**
	 * Sheets for the boss types 10 to 14, cached the same way.
	 */
	private static Image bossImage0;
	private static Image bossImage1;
	private static Image bossImage2;
	private static Image bossImage3;
	private static Image bossImage4;
	
	/**
	 * Item or effect id handed to addItem and applyItemEffect when a pickup is collected; it stays
	 * 0 unless setDropId is called.
	 */
	private int dropId;
	/**
	 * After the constructor this is at least 1, so the percentage checks health * 100 / maxHealth
	 * and the health bar width never divide by zero.
	 */
	private int maxHealth;
	/**
	 * Damage subtracted from the player's hp each time performAttack lands.
	 */
	private int power;
	
	/**
	 * itemImage serves types 31 to 33 and item2Image types 15 to 30; both are loaded lazily in
	 * draw.
	 */
	private static Image itemImage;
	private static Image item2Image;
	/**
	 * Selects all behaviour: 1 to 9 ordinary fighters, 10 to 14 bosses, 15 to 30 pickups, 31 to 33
	 * objects that open when struck. Other values get no update logic.
	 */
	public int type;
	/**
	 * Stored only for getSpawnId.
	 */
	private int spawnId;
	/**
	 * Percentage compared with a 1 to 100 roll; a value of 0 or less skips all decision making for
	 * types 1 to 14, though such an enemy still takes hits, dies and carries out its current
	 * state.
	 */
	public int attackChance;
	/**
	 * Pixels per tick for the movement states 1 to 4 and 10 to 13; 3 by default, 6 for bosses.
	 */
	private int moveSpeed;
	/**
	 * Animation row draw selected this frame; frame lookups, the last-frame test and the box
	 * refresh all read it.
	 */
	private int animIndex;
	/**
	 * Frame position inside the current row; setState rewinds it to 0.
	 */
	private int frameCounter;
	/**
	 * For types 1 to 14: 0 idle, 1 and 10 lower y, 2 and 11 raise y, 3 and 12 lower x, 4 and 13
	 * raise x, 5 the attack, 6 and 14 reactions to player hits, 7 dying, 8 the reaction to player
	 * state 17, 9 a boss special, 15 the pause after an attack or hit. For pickups and openable
	 * objects it is simply the animation row.
	 */
	public int state;
	/**
	 * Set by draw when the row reaches its last frame and cleared by setState; updateEnemy waits
	 * on it before leaving one-shot states.
	 */
	private boolean animEnded;
	/**
	 * Chosen per state in draw: true wraps the row back to frame 0, false holds its last frame.
	 */
	private boolean loopAnimation;
	/**
	 * Calls to isFrameDue since the last frame advance; setState does not reset it.
	 */
	private int frameTicks;
	/**
	 * Per-instance renderer over the shared animData; it also supplies frame durations, frame ids
	 * and the body and attack rectangles.
	 */
	private AnimatedTileSprite sprite;
	private AnimationData animData;
	/**
	 * Animation data per type, loaded once in the constructor and shared by all later instances;
	 * clearImageCache leaves these in place.
	 */
	private static AnimationData enemyAnimation1;
	private static AnimationData enemyAnimation2;
	private static AnimationData enemyAnimation3;
	private static AnimationData enemyAnimation4;
	private static AnimationData enemyAnimation5;
	private static AnimationData enemyAnimation6;
	private static AnimationData enemyAnimation7;
	private static AnimationData enemyAnimation8;
	private static AnimationData enemyAnimation9;
	/**
	 * item2Animation serves types 15 to 30 and itemAnimation types 31 to 33.
	 */
	private static AnimationData item2Animation;
	private static AnimationData itemAnimation;
	private static AnimationData bossAnimation0;
	private static AnimationData bossAnimation1;
	private static AnimationData bossAnimation2;
	private static AnimationData bossAnimation3;
	private static AnimationData bossAnimation4;
	/**
	 * In state 8, draw spends these ticks holding the current frame before frame timing resumes; a
	 * second type 17 hit during state 8 sets 8 of them, and every frame advance or row end zeroes
	 * them.
	 */
	private int pauseTicks;
	/**
	 * Random 1 to 4 choosing which of four movement patterns the far-range logic uses.
	 */
	private int attackType;
	/**
	 * Size of the box centred on the enemy inside which far-range movement is decided: the player
	 * must be within rangeX / 2 horizontally and rangeY / 2 vertically.
	 */
	private int rangeX;
	private int rangeY;
	/**
	 * Must be true for either decision branch, and for the type 11, 12 and 13 specials, to fire.
	 */
	private boolean active;
	/**
	 * Marks a boss special as used or running; each boss type sets and clears it under its own
	 * rule in updateEnemy.
	 */
	private boolean enraged;
	/**
	 * 0 or 1; type 14 moves to 1 when it re-arms its summon and type 12 when it frees its special
	 * for a second use.
	 */
	private int phase;
	/**
	 * For type 10, enraged clears once more than chargeDuration milliseconds (10000) have passed
	 * since chargeStartTime.
	 */
	private long chargeStartTime;
	private long chargeDuration;
	/**
	 * Two drop slots passed to GameCanvas.spawnDrop on death or opening. They are bytes, so values
	 * outside -128 to 127 wrap, including the hard-mode tripling of type 15 amounts.
	 */
	private byte dropType1;
	private byte dropType2;
	private byte dropDx1;
	private byte dropDx2;
	private byte dropAmount1;
	private byte dropAmount2;
	/**
	 * While false, updateEnemy and draw both return at once, so the entity is neither updated nor
	 * shown.
	 */
	private boolean collidable;
	/**
	 * Set when the entity is used up: death drops spawned, pickup collected or object opened. Like
	 * collidable, it stops all updating and drawing.
	 */
	public boolean attacked;
	/**
	 * While true, draw holds the last frame of the current row until three row endings have been
	 * counted in stunTicks.
	 */
	private boolean stunned;
	private int stunTicks;
	/**
	 * Player state that last damaged this enemy, so one player attack state hits only once; -1 on
	 * returning to idle lets the same attack state hit again.
	 */
	private int lastPlayerState;
	/**
	 * Set when performAttack lands; non-boss enemies then stop calling it until setState clears
	 * the flag, which it does for every new state but 5.
	 */
	private boolean actionDone;
	/**
	 * Per-update counter whose value modulo 3 makes the dying animation blink.
	 */
	private int updateCount;
	/**
	 * Shared by all instances; while nonzero, a type 11 enemy leaves enraged and zeroes it once
	 * more than 20000 ms have passed since this stamp.
	 */
	public static long sharedTimer;
	/**
	 * Shared by every instance: a type 14 summon clears it, and the type 14 half-health check sets
	 * it again once.
	 */
	private static boolean canSummon = true;
	/**
	 * Stamped by setState; type 14 measures its summonDelay from it.
	 */
	private long stateStartTime;
	/**
	 * How long type 14 keeps replaying its state 9 row after a summon; set to 5000 ms.
	 */
	private long summonDelay;
	/**
	 * While a flag is false, the matching boss type 10 to 14 skips updateEnemy entirely, so it
	 * neither acts nor takes damage; resetBossFlags clears all five.
	 */
	public static boolean bossActive0;
	public static boolean bossActive1;
	public static boolean bossActive2;
	public static boolean bossActive3;
	public static boolean bossActive4;
	/**
	 * Rows indexed by type - 1 for types 1 to 14: [0] and [1] are the horizontal and vertical
	 * distances, exclusive, that put the player in close range, and [2] is the horizontal distance
	 * within which a successful roll dashes instead of attacking. For type 1, a player 50 px away
	 * and 5 px off vertically is close, and at 15 px the enemy dashes.
	 */
	private static int[][] detectRanges = {
		{60, 10, 20},
		{80, 10, 20},
		{70, 10, 20},
		{70, 10, 20},
		{50, 10, 20},
		{70, 10, 20},
		{140, 10, 40},
		{100, 10, 40},
		{65, 10, 30},
		{70, 10, 30},
		{80, 10, 50},
		{80, 10, 50},
		{60, 10, 20},
		{80, 10, 30}
	};
	/**
	 * Pairs of bounds passed to GameCanvas.random for types 1 to 10 whose power is still 0 after
	 * hard-mode scaling; rows are indexed by type itself.
	 */
	private static int[][] powerRanges = {
		{10, 15},
		{10, 15},
		{10, 15},
		{10, 15},
		{10, 15},
		{10, 15},
		{10, 15},
		{10, 15},
		{10, 15},
		{10, 15},
		{10, 15},
		{10, 15},
		{10, 15},
		{10, 15}
	};
	/**
	 * Extra ticks added to the next frame delay after a hit lands; isFrameDue clears it once that
	 * frame fires.
	 */
	private int cooldownExtra;
	/**
	 * Movement rolls draw from random(0, randomRange - 1) and move when below randomThreshold;
	 * with 6 and 4, rolls 0 to 3 move. Some branches compare with 2 instead.
	 */
	private int randomRange;
	private int randomThreshold;
	/**
	 * Holds a reference to one of the player's box arrays for the next intersection test.
	 */
	private int[] bounds;

	/**
	 * Hard mode scales health, maxHealth, power and the amount of type 15 drops before anything
	 * else reads them.
	 */
	public Enemy(int type, int spawnId, int x, int y, int health, int maxHealth, int power, int chance, int facing, int drop1Type, int drop1Dx, int drop1Amount, int drop2Type, int drop2Dx, int drop2Amount, int collidableFlag, int attackedFlag)
	{
		this.dropId = 0;
		
		this.moveSpeed = 3;
		this.animIndex = 0;
		this.frameCounter = 0;
		this.state = 0;
		this.loopAnimation = true;
		this.pauseTicks = 0;
		// The far-range box starts at 400 by 200 and is widened below on screens wider than 240.
		this.rangeX = 400;
		this.rangeY = 200;
		this.active = true;
		this.enraged = false;
		this.phase = 0;
		this.chargeStartTime = 0L;
		this.dropType1 = 0;
		this.dropType2 = 0;
		this.dropDx1 = 0;
		this.dropDx2 = 0;
		this.dropAmount1 = 0;
		this.dropAmount2 = 0;
		this.collidable = false;
		this.attacked = false;
		this.stunned = false;
		this.stunTicks = 0;
		this.lastPlayerState = -1;
		this.actionDone = false;
		this.updateCount = 0;
		this.stateStartTime = 0L;
		
		this.cooldownExtra = 0;
		this.randomRange = 6;
		this.randomThreshold = 4;
		this.bounds = new int[4];
		this.type = type;
		this.spawnId = spawnId;
		this.x = x;
		this.y = y;
		this.health = health;
		this.maxHealth = maxHealth;
		// Hard mode multiplies health by 3/2 with integer division, so 25 becomes 37.
		if (GameCanvas.hardMode)
		{
			this.health = health * 3 / 2;
			this.maxHealth = maxHealth * 3 / 2;
		}
		// Zero or negative maxHealth is raised to 1 to keep the percentage divisions in
		// updateEnemy and draw defined.
		if (this.maxHealth <= 0)
		{
			this.maxHealth = 1;
		}
		this.power = power;
		// Hard mode doubles power.
		if (GameCanvas.hardMode)
		{
			this.power = power * 2;
		}
		// A power still 0 (doubling 0 leaves 0) is drawn at random from powerRanges for types 1 to
		// 10, and is not doubled afterwards.
		if (type > 0 && type <= 10 && this.power == 0)
		{
			this.power = GameCanvas.random(powerRanges[type][0], powerRanges[type][1]);
		}
		this.facingLeft = (facing != 0);
		this.dropType1 = (byte)drop1Type;
		this.dropDx1 = (byte)drop1Dx;
		this.dropAmount1 = (byte)drop1Amount;
		// The compound assignment narrows back to byte, so an amount of 50 tripled to 150 is
		// stored as -106.
		if (this.dropType1 == 15 && GameCanvas.hardMode)
		{
			this.dropAmount1 *= 3;
		}
		this.dropType2 = (byte)drop2Type;
		this.dropDx2 = (byte)drop2Dx;
		this.dropAmount2 = (byte)drop2Amount;
		if (this.dropType2 == 15 && GameCanvas.hardMode)
		{
			this.dropAmount2 *= 3;
		}
		this.collidable = (collidableFlag != 0);
		this.attacked = (attackedFlag != 0);
		// Shift binds looser than subtraction, so a 320 px screen adds (320 - 240) << 1 = 160,
		// making rangeX 560.
		if (GameCanvas.screenWidth > 240)
		{
			this.rangeX += GameCanvas.screenWidth - 240 << 1;
		}
		// Each known type's AnimationData is loaded on its first construction and cached
		// statically; types 15 to 30 share item2Animation and 31 to 33 share itemAnimation.
		switch (type)
		{
		case 1: 
			if (enemyAnimation1 == null) 
			{
				enemyAnimation1 = AnimationData.load(getAnimationPath(type));
			}
			this.animData = enemyAnimation1;
			break;
		case 2: 
			if (enemyAnimation2 == null) 
			{
				enemyAnimation2 = AnimationData.load(getAnimationPath(type));
			}
			this.animData = enemyAnimation2;
			break;
		case 3: 
			if (enemyAnimation3 == null) 
			{
				enemyAnimation3 = AnimationData.load(getAnimationPath(type));
			}
			this.animData = enemyAnimation3;
			break;
		case 4: 
			if (enemyAnimation4 == null) 
			{
				enemyAnimation4 = AnimationData.load(getAnimationPath(type));
			}
			this.animData = enemyAnimation4;
			break;
		case 5: 
			if (enemyAnimation5 == null) 
			{
				enemyAnimation5 = AnimationData.load(getAnimationPath(type));
			}
			this.animData = enemyAnimation5;
			break;
		case 6: 
			if (enemyAnimation6 == null) 
			{
				enemyAnimation6 = AnimationData.load(getAnimationPath(type));
			}
			this.animData = enemyAnimation6;
			break;
		case 7: 
			if (enemyAnimation7 == null) 
			{
				enemyAnimation7 = AnimationData.load(getAnimationPath(type));
			}
			this.animData = enemyAnimation7;
			break;
		case 8: 
			if (enemyAnimation8 == null) 
			{
				enemyAnimation8 = AnimationData.load(getAnimationPath(type));
			}
			this.animData = enemyAnimation8;
			break;
		case 9: 
			if (enemyAnimation9 == null) 
			{
				enemyAnimation9 = AnimationData.load(getAnimationPath(type));
			}
			this.animData = enemyAnimation9;
			break;
		case 10: 
			if (bossAnimation0 == null) 
			{
				bossAnimation0 = AnimationData.load(getAnimationPath(type));
			}
			this.animData = bossAnimation0;
			break;
		case 11: 
			if (bossAnimation1 == null) 
			{
				bossAnimation1 = AnimationData.load(getAnimationPath(type));
			}
			this.animData = bossAnimation1;
			break;
		case 12: 
			if (bossAnimation2 == null) 
			{
				bossAnimation2 = AnimationData.load(getAnimationPath(type));
			}
			this.animData = bossAnimation2;
			break;
		case 13: 
			if (bossAnimation3 == null) 
			{
				bossAnimation3 = AnimationData.load(getAnimationPath(type));
			}
			this.animData = bossAnimation3;
			break;
		case 14: 
			if (bossAnimation4 == null) 
			{
				bossAnimation4 = AnimationData.load(getAnimationPath(type));
			}
			this.animData = bossAnimation4;
			break;
		case 15: 
		case 16: 
		case 17: 
		case 18: 
		case 19: 
		case 20: 
		case 21: 
		case 22: 
		case 23: 
		case 24: 
		case 25: 
		case 26: 
		case 27: 
		case 28: 
		case 29: 
		case 30: 
			if (item2Animation == null) 
			{
				item2Animation = AnimationData.load(getAnimationPath(type));
			}
			this.animData = item2Animation;
			break;
		case 31: 
		case 32: 
		case 33: 
			if (itemAnimation == null) 
			{
				itemAnimation = AnimationData.load(getAnimationPath(type));
			}
			this.animData = itemAnimation;
			break;
		// Types with no case are loaded anew on every construction, using whatever path
		// getAnimationPath returns for them.
		default: 
			this.animData = AnimationData.load(getAnimationPath(type));
		}
		// These world-coordinate offsets are replaced by screen coordinates at every draw.
		this.sprite = new AnimatedTileSprite(this.animData);
		this.sprite.setOffsetX(this.x);
		this.sprite.setOffsetY(this.y);
		this.attackChance = chance;
		// Charge windows in ms for types 10 and 11; other types keep 0.
		if (type == 10)
		{
			this.chargeDuration = 10000L;
		}
		else if (type == 11)
		{
			this.chargeDuration = 20000L;
		}
		// Bosses move 6 px per tick instead of 3.
		if (type >= 10 && type <= 14)
		{
			this.moveSpeed = 6;
		}
		// state is already 0 here, so setState(0) returns at once and stateStartTime stays 0 for
		// fighters until their first change.
		if (type > 0 && type <= 14)
		{
			setState(0);
		}
		else {
			// For pickups and openable objects the state is the item sheet's animation row, so
			// this mapping chooses what they show; 31, 32 and 33 start in the rows 0, 3 and 6 that
			// their update branches wait in.
			switch (type) {
				case 15:  setState(15);
					break;
				case 16:  setState(12);
					break;
				case 17:  setState(14);
					break;
				case 18:  setState(13);
					break;
				case 19:  setState(5);
					break;
				case 20:  setState(6);
					break;
				case 21:  setState(7);
					break;
				case 22:  setState(4);
					break;
				case 23:  setState(0);
					break;
				case 24:  setState(1);
					break;
				case 25:  setState(3);
					break;
				case 26:  setState(2);
					break;
				case 27:  setState(10);
					break;
				case 28:  setState(8);
					break;
				case 29:  setState(9);
					break;
				case 30:  setState(16);
					break;
				case 31:  setState(0);
					break;
				case 32:  setState(3);
					break;
				case 33:  setState(6);
				}
		}
	}

	public final int getSpawnId()
	{
		return this.spawnId;
	}

	public final boolean isCollidable()
	{
		return this.collidable;
	}

	/**
	 * Changes take effect only for a new value; repeating the current state leaves frameCounter,
	 * animEnded and the timestamp alone, so movement states can be re-chosen each tick without
	 * restarting their animation.
	 */
	public final void setState(int newState)
	{
		if (this.state == newState)
		{
			return;
		}
		this.state = newState;
		// Going idle forgets the last damaging player state so the same player attack can hit
		// again.
		if (this.state == 0)
		{
			this.lastPlayerState = -1;
		}
		// Entering the attack state 5 keeps actionDone, so a non-boss that already landed a hit in
		// the previous state still cannot hit again until a later change.
		if (this.state != 5)
		{
			this.actionDone = false;
		}
		// Restarts the row; draw raises animEnded again when the new row ends.
		this.frameCounter = 0;
		this.animEnded = false;
		// States 3 and 12 lower x and set facingLeft false, 4 and 13 raise x and set it true, the
		// same pairing updateEnemy uses when turning toward the player.
		if (this.state == 3 || this.state == 12)
		{
			this.facingLeft = false;
		}
		else if (this.state == 4 || this.state == 13)
		{
			this.facingLeft = true;
		}
		this.stateStartTime = System.currentTimeMillis();
	}

	/**
	 * This runs once per tick. It picks a candidate next state in nextState, applies player
	 * hits and death, commits the state, and then performs that state's movement or transition.
	 * Pickups and chests follow their own branches.
	 */
	protected final void updateEnemy()
	{
		// Counts every call, including ones that return early below; draw reads it for blinking.
		this.updateCount += 1;
		if (this.updateCount > Integer.MAX_VALUE)
		{
			this.updateCount = 0;
		}
		// Bosses do nothing, not even take damage, until their flag is raised.
		if (this.type == 10 && !bossActive0)
		{
			return;
		}
		if (this.type == 11 && !bossActive1)
		{
			return;
		}
		if (this.type == 12 && !bossActive2)
		{
			return;
		}
		if (this.type == 13 && !bossActive3)
		{
			return;
		}
		if (this.type == 14 && !bossActive4)
		{
			return;
		}
		// Used-up or non-collidable entities skip the whole update.
		if (this.attacked)
		{
			return;
		}
		if (!this.collidable)
		{
			return;
		}
		// nextState starts as the current state. If nothing below changes it, setState at the
		// end is a no-op.
		int nextState = this.state;
		int probability = 0;
		// Types 1 to 14 share the combat path; each pickup type and the openable types have their
		// own case, and other types do nothing.
		switch (this.type)
		{
		case 1: 
		case 2: 
		case 3: 
		case 4: 
		case 5: 
		case 6: 
		case 7: 
		case 8: 
		case 9: 
		case 10: 
		case 11: 
		case 12: 
		case 13: 
		case 14: 
			// Decision making runs only with a positive attackChance; hits, death and the state
			// actions further down run regardless.
			if (this.attackChance > 0)
			{
				// Type 10 ends its charge once chargeDuration ms have passed, letting the
				// far-range branch start another.
				if (this.enraged && this.type == 10)
				{
					long currentTime = System.currentTimeMillis();
					long elapsed = currentTime - this.chargeStartTime;
					if (elapsed > this.chargeDuration)
					{
						this.enraged = false;
						this.chargeStartTime = 0L;
					}
				}
				else if (!canSummon && this.type == 14 && this.phase == 0 && this.health * 100 / this.maxHealth < 50)
				{
					// Type 14 re-arms its summon once, when it first drops below half health: with
					// maxHealth 200 and health 90, 9000 / 200 = 45 < 50. Setting phase to 1 stops
					// a second re-arm.
					this.phase = 1;
					canSummon = true;
				}
				// In free states, or once a one-shot row ends, the enemy turns to the player:
				// facingLeft is false when it stands to the player's right.
				if (this.state == 0 || this.state == 1 || this.state == 2 || this.state == 3 || this.state == 4 || this.animEnded)
				{
					if (this.x > GameCanvas.player.x)
					{
						this.facingLeft = false;
					}
					else
					{
						this.facingLeft = true;
					}
				}
				// One roll serves the attack test; later branches roll again into the same
				// variable.
				probability = GameCanvas.random(1, 100);
				
				boolean playerNear = false;
				Enemy self = this;
				if (self.type < 15)
				{
					// Close range needs the player strictly inside the detectRanges window on both
					// axes.
					boolean playerCollision = self.x > GameCanvas.player.x - detectRanges[self.type - 1][0];
					boolean playerCollision2 = self.x < GameCanvas.player.x + detectRanges[self.type - 1][0];
					boolean playerCollision3 = self.y > GameCanvas.player.y - detectRanges[self.type - 1][1];
					boolean playerCollision4 = self.y < GameCanvas.player.y + detectRanges[self.type - 1][1];
					if (playerCollision)
					{
						if (playerCollision2)
						{
							if (playerCollision3)
							{
								if (playerCollision4)
								{
									playerNear = true;
								}
							}
						}
					}
				}
				// Close-range decisions happen only from states 0 to 4 and 14; every other state
				// is left to finish.
				if (playerNear && this.active && this.state != 5 && this.state != 9 && this.state != 6 && this.state != 7 && this.state != 15 && this.state != 10 && this.state != 11 && this.state != 12 && this.state != 13 && this.state != 8)
				{
					// Ordinary fighters: a roll at or under attackChance attacks or dashes,
					// otherwise they wander.
					if (this.type > 0 && this.type < 10)
					{
						if (probability <= this.attackChance)
						{
							int threshold = detectRanges[this.type - 1][2];
							// Near enough horizontally, the enemy dashes instead of attacking. On
							// a second roll of 50 or less it dashes away from the player (13
							// raises x while it stands right of the player); otherwise it dashes
							// toward the player.
							if (Math.abs(GameCanvas.player.x - this.x) <= threshold)
							{
								if ((probability = GameCanvas.random(1, 100)) <= 50)
								{
									if (this.x > GameCanvas.player.x)
									{
										nextState = 13;
									}
									else
									{
										nextState = 12;
									}
								}
								else if (this.x <= GameCanvas.player.x)
								{
									nextState = 13;
								}
								else
								{
									nextState = 12;
								}
							}
							else
							{
								// Further away it commits to attack state 5; type 7 also fires a
								// beam at height y - 50, starting 15 px to one side of itself and
								// ending at the player's x.
								nextState = 5;
								if (this.type == 7)
								{
									int offsetX;
									if (this.facingLeft)
									{
										offsetX = this.x - 15;
									}
									else
									{
										offsetX = this.x + 15;
									}
									GameCanvas.spawnBeam(offsetX, this.y - 50, GameCanvas.player.x, this.y - 50, 2, 12);
								}
							}
						}
						else if ((probability = GameCanvas.random(1, 45)) > 5)
						{
							// A roll from 1 to 45 picks wandering: 1 to 5 idles, 6 to 15 state 10,
							// 16 to 25 state 11, 26 to 35 state 12, 36 to 45 state 13.
							if (probability <= 15)
							{
								nextState = 10;
							}
							else if (probability <= 25)
							{
								nextState = 11;
							}
							else if (probability <= 35)
							{
								nextState = 12;
							}
							else if (probability <= 45)
							{
								nextState = 13;
							}
						}
						else
						{
							nextState = 0;
						}
					}
					else if (this.type >= 10 && this.type <= 14)
					{
						// Bosses use the same attack roll and dash rule; type 14 summons instead
						// of attacking while canSummon is true.
						if (probability <= this.attackChance)
						{
							int threshold = detectRanges[this.type - 1][2];
							if (Math.abs(GameCanvas.player.x - this.x) <= threshold)
							{
								if ((probability = GameCanvas.random(1, 100)) <= 50)
								{
									if (this.x > GameCanvas.player.x)
									{
										nextState = 13;
									}
									else
									{
										nextState = 12;
									}
								}
								else if (this.x <= GameCanvas.player.x)
								{
									nextState = 13;
								}
								else
								{
									nextState = 12;
								}
							}
							else if (this.type == 14 && canSummon)
							{
								// Clearing the shared flag first keeps any other instance from
								// summoning too; it comes back only through the half-health
								// re-arm.
								canSummon = false;
								int spawnX;
								if (this.facingLeft)
								{
									spawnX = this.x + 10;
								}
								else
								{
									spawnX = this.x - 10;
								}
								// The summon fires three projectiles. The second waits 1000 ms.
								// The third spawns at the player and waits 3000 ms, moving in the
								// direction the player faces.
								GameCanvas.spawnProjectile(1, spawnX, this.y - 30, 4, 10, !this.facingLeft, this);
								// The second projectile's horizontal speed is 70, negated when
								// facingLeft is false.
								int vx = 70;
								if (!this.facingLeft)
								{
									vx = -vx;
								}
								// spawnProjectile may return null, so the delay is set only on a
								// projectile actually spawned.
								Projectile bullet = GameCanvas.spawnProjectile(0, this.x, this.y, vx, 3, this.facingLeft, this);
								if (bullet != null)
								{
									bullet.setDelay(1000L);
								}
								vx = 70;
								if (GameCanvas.player.facingLeft)
								{
									vx = -vx;
								}
								// The third projectile's sign follows the player's facing, not the
								// boss's.
								bullet = GameCanvas.spawnProjectile(8, GameCanvas.player.x, GameCanvas.player.y - 20, vx, 1, this.facingLeft, this);
								if (bullet != null)
								{
									bullet.setDelay(3000L);
								}
								nextState = 9;
								// draw replays state 9 until 5000 ms have passed since the state
								// change.
								this.summonDelay = 5000L;
							}
							else
							{
								nextState = 5;
							}
						}
						else if (canSummon && this.type == 14)
						{
							// A failed attack roll still summons when the flag allows, with the
							// same three projectiles and delays.
							canSummon = false;
							int spawnX = 0;
							if (this.facingLeft)
							{
								spawnX = this.x + 10;
							}
							else
							{
								spawnX = this.x - 10;
							}
							GameCanvas.spawnProjectile(1, spawnX, this.y - 30, 4, 10, !this.facingLeft, this);
							int vx = 70;
							if (!this.facingLeft)
							{
								vx = -vx;
							}
							Projectile bullet = GameCanvas.spawnProjectile(0, this.x, this.y, vx, 3, this.facingLeft, this);
							if (bullet != null)
							{
								bullet.setDelay(1000L);
							}
							vx = 70;
							if (GameCanvas.player.facingLeft)
							{
								vx = -vx;
							}
							bullet = GameCanvas.spawnProjectile(8, GameCanvas.player.x, GameCanvas.player.y - 20, vx, 1, this.facingLeft, this);
							if (bullet != null)
							{
								bullet.setDelay(3000L);
							}
							nextState = 9;
							this.summonDelay = 5000L;
						}
						else if ((probability = GameCanvas.random(1, 45)) > 5)
						{
							// Boss wandering weights horizontal moves: 1 to 5 idles, 6 to 10 state
							// 10, 11 to 15 state 11, 16 to 30 state 12, 31 to 45 state 13.
							if (probability <= 10)
							{
								nextState = 10;
							}
							else if (probability <= 15)
							{
								nextState = 11;
							}
							else if (probability <= 30)
							{
								nextState = 12;
							}
							else if (probability <= 45)
							{
								nextState = 13;
							}
						}
						else
						{
							nextState = 0;
						}
					}
				}
				else
				{
					// Outside close range, or in a state close range ignores, the player must lie
					// strictly inside the rangeX by rangeY box centred on the enemy; with 400 by
					// 200, within 199 px horizontally and 99 px vertically.
					boolean rangeCollision = GameCanvas.player.x > this.x - this.rangeX / 2;
					boolean rangeCollision2 = GameCanvas.player.x < this.x + this.rangeX / 2;
					boolean rangeCollision3 = GameCanvas.player.y > this.y - this.rangeY / 2;
					boolean rangeCollision4 = GameCanvas.player.y < this.y + this.rangeY / 2;
					playerNear = false;
					if (rangeCollision && rangeCollision2 && rangeCollision3 && rangeCollision4)
					{
						playerNear = true;
					}
					if (playerNear && this.active)
					{
						// States 15 and 7 are left alone here.
						if (this.state != 15)
						{
							if (this.state != 7)
							{
								// A new far-range choice is made only from idle or after a
								// finished row other than the attack, and never during state 9.
								if (this.state != 9 && ((this.animEnded && this.state != 5) || this.state == 0))
								{
									// Type 10 starts its charge when level with the player within
									// 15 px: it becomes enraged, enters state 9 and fires a kind 0
									// projectile at speed 70, signed by facingLeft.
									if (!this.enraged && Math.abs(GameCanvas.player.y - this.y) <= 15 && this.type == 10)
									{
										this.enraged = true;
										this.chargeStartTime = System.currentTimeMillis();
										nextState = 9;
										GameCanvas.spawnProjectile(0, this.x, this.y, !this.facingLeft ? -70 : 70, 3, this.facingLeft, this);
									}
									else
									{
										// Each pattern first tosses a coin between the horizontal
										// and vertical axis; one direction on one axis compares
										// with 2 instead of randomThreshold, making it less
										// likely.
										this.attackType = GameCanvas.random(1, 4);
										switch (this.attackType)
										{
										// Pattern 1: on the x axis it idles within 20 px, else
										// steps toward the player with state 3 or 4; on the y axis
										// it chooses state 1 with the low threshold while y is
										// greater than player.y - 39, otherwise state 2.
										case 1: 
											if (GameCanvas.random(0, 1) == 0)
											{
												
												if (this.x <= GameCanvas.player.x + 20 && this.x >= GameCanvas.player.x - 20) {
													nextState = 0;
												} else if (this.x > GameCanvas.player.x) {
													if ((probability = GameCanvas.random(0, this.randomRange - 1)) < this.randomThreshold) {
														nextState = 3;
													} else {
														nextState = 0;
													}
												} else if ((probability = GameCanvas.random(0, this.randomRange - 1)) < this.randomThreshold) {
													nextState = 4;
												} else {
													nextState = 0;
												}
											} else if (this.y > GameCanvas.player.y - 39) {
												if ((probability = GameCanvas.random(0, this.randomRange - 1)) < 2) {
													nextState = 1;
												} else {
													nextState = 0;
												}
											} else if ((probability = GameCanvas.random(0, this.randomRange - 1)) < this.randomThreshold) {
												nextState = 2;
											} else {
												nextState = 0;
											}
											break;
										// Pattern 2 swaps the axes: within 4 px vertically it
										// idles, else steps toward the player's y with 1 or 2;
										// horizontally, x greater than player.x - 75 chooses 3
										// with the low threshold, otherwise 4.
										case 2: 
											if (GameCanvas.random(0, 1) == 0) {
												if (this.y <= GameCanvas.player.y + 4 && this.y >= GameCanvas.player.y - 4) {
													nextState = 0;
												} else if (this.y > GameCanvas.player.y) {
													if ((probability = GameCanvas.random(0, this.randomRange - 1)) < this.randomThreshold) {
														nextState = 1;
													} else {
														nextState = 0;
													}
												} else if ((probability = GameCanvas.random(0, this.randomRange - 1)) < this.randomThreshold) {
													nextState = 2;
												} else {
													nextState = 0;
												}
											} else if (this.x > GameCanvas.player.x - 75) {
												if ((probability = GameCanvas.random(0, this.randomRange - 1)) < 2) {
													nextState = 3;
												} else {
													nextState = 0;
												}
											} else if ((probability = GameCanvas.random(0, this.randomRange - 1)) < this.randomThreshold) {
												nextState = 4;
											} else {
												nextState = 0;
											}
											break;
										// Pattern 3 is pattern 1 with the vertical split at
										// player.y + 39 and the low threshold on state 2 instead
										// of 1.
										case 3: 
											if (GameCanvas.random(0, 1) == 0) {
												if (this.x <= GameCanvas.player.x + 20 && this.x >= GameCanvas.player.x - 20) {
													nextState = 0;
												} else if (this.x > GameCanvas.player.x) {
													if ((probability = GameCanvas.random(0, this.randomRange - 1)) < this.randomThreshold) {
														nextState = 3;
													} else {
														nextState = 0;
													}
												} else if ((probability = GameCanvas.random(0, this.randomRange - 1)) < this.randomThreshold) {
													nextState = 4;
												} else {
													nextState = 0;
												}
											} else if (this.y > GameCanvas.player.y + 39) {
												if ((probability = GameCanvas.random(0, this.randomRange - 1)) < this.randomThreshold) {
													nextState = 1;
												} else {
													nextState = 0;
												}
											} else if ((probability = GameCanvas.random(0, this.randomRange - 1)) < 2) {
												nextState = 2;
											} else {
												nextState = 0;
											}
											break;
										// Pattern 4 is pattern 2 with the horizontal split at
										// player.x + 75 and the low threshold on state 4 instead
										// of 3.
										case 4: 
											if (GameCanvas.random(0, 1) == 0) {
												if (this.y <= GameCanvas.player.y + 4 && this.y >= GameCanvas.player.y - 4) {
													nextState = 0;
												} else if (this.y > GameCanvas.player.y) {
													if ((probability = GameCanvas.random(0, this.randomRange - 1)) < this.randomThreshold) {
														nextState = 1;
													} else {
														nextState = 0;
													}
												} else if ((probability = GameCanvas.random(0, this.randomRange - 1)) < this.randomThreshold) {
													nextState = 2;
												} else {
													nextState = 0;
												}
											} else if (this.x > GameCanvas.player.x + 75) {
												if ((probability = GameCanvas.random(0, this.randomRange - 1)) < this.randomThreshold) {
													nextState = 3;
												} else {
													nextState = 0;
												}
											} else if ((probability = GameCanvas.random(0, this.randomRange - 1)) < 2) {
												nextState = 4;
											} else {
												nextState = 0;
											}
											break;
										}
									}
								}
							}
						}
					}
				}
				// Type 11's special: expiry of the shared timer clears enraged, and while not
				// enraged and free it enters state 9 and fires one kind 5 projectile.
				if (this.type == 11 && this.active)
				{
					if (sharedTimer > 0L)
					{
						long currentTime = System.currentTimeMillis();
						long elapsed = currentTime - sharedTimer;
						if (elapsed > 20000L)
						{
							this.enraged = false;
							sharedTimer = 0L;
						}
					}
					if (!this.enraged && this.state != 15 && this.state != 8 && this.state != 7)
					{
						// Fires only from idle or after a finished row other than the attack.
						if ((this.animEnded && this.state != 5) || this.state == 0)
						{
							this.enraged = true;
							nextState = 9;
							GameCanvas.spawnProjectile(5, this.x, this.y, 0, 20, false, this);
						}
					}
				}
				else if (this.type == 12 && this.active)
				{
					// Below 30% health type 12 clears enraged once, so its special can fire a
					// second time; phase 1 stops this repeating.
					if (this.health * 100 / this.maxHealth < 30 && this.phase == 0)
					{
						this.enraged = false;
						this.phase = 1;
					}
					// The health test amounts to below 50%; with maxHealth 200 and health 90 it
					// holds (45).
					if (!this.enraged && ((this.health * 100 / this.maxHealth < 50 && this.health * 100 / this.maxHealth >= 30) || this.health * 100 / this.maxHealth < 30) && (this.state != 15) && this.state != 8 && this.state != 7)
					{
						if ((this.animEnded && this.state != 5) || this.state == 0)
						{
							this.enraged = true;
							nextState = 9;
							GameCanvas.bossAlive = true;
							// Four kind 6 projectiles start 100 px beyond alternate sides of the
							// view; tall screens use y values 180, 220, 260 and 300, shorter ones
							// y values measured up from screenHeight - 40.
							if (GameCanvas.screenHeight >= 240)
							{
								GameCanvas.spawnProjectile(6, GameCanvas.screenWidth + GameCanvas.cameraX + 100, 180, 15, 20, false, this);
								GameCanvas.spawnProjectile(6, -100 + GameCanvas.cameraX, 220, 10, 100, true, this);
								GameCanvas.spawnProjectile(6, GameCanvas.screenWidth + GameCanvas.cameraX + 100, 260, 12, 20, false, this);
								GameCanvas.spawnProjectile(6, -100 + GameCanvas.cameraX, 300, 9, 100, true, this);
							}
							else
							{
								GameCanvas.spawnProjectile(6, GameCanvas.screenWidth + GameCanvas.cameraX + 100, GameCanvas.screenHeight - 40 - 120, 15, 20, false, this);
								GameCanvas.spawnProjectile(6, -100 + GameCanvas.cameraX, GameCanvas.screenHeight - 40 - 80, 10, 20, true, this);
								GameCanvas.spawnProjectile(6, GameCanvas.screenWidth + GameCanvas.cameraX + 100, GameCanvas.screenHeight - 40 - 40, 12, 20, false, this);
								GameCanvas.spawnProjectile(6, -100 + GameCanvas.cameraX, GameCanvas.screenHeight - 40, 9, 20, true, this);
							}
						}
					}
				}
				else if (this.type == 13 && this.active && !this.enraged && this.health * 100 / this.maxHealth < 20 && this.state != 8 && this.state != 7)
				{
					// Type 13 enters state 9 once below 20% health; draw then heals it each frame
					// and repeats the row until health is full.
					this.enraged = true;
					nextState = 9;
				}
			}
			if (this.state >= 0 || this.state >= 9)
			{
				this.active = true;
			}
			Enemy self = this;
			// bounds points at the player's hitBox, which is tested against this enemy's attack
			// box from the last draw.
			self.bounds = GameCanvas.player.hitBox;
			if (AnimationData.intersects(self.bounds, self.getAttackBox()))
			{
				// Bosses call performAttack on every overlapping tick and rely on its own checks;
				// other types stop after one landed hit.
				if (this.type >= 10 && this.type <= 14)
				{
					performAttack();
				}
				else if (!this.actionDone)
				{
					performAttack();
				}
			}
			// A state change is recorded in lastPlayerState, so each player attack state damages this
			// enemy once. Death (candidate 7) takes no further hits.
			if (isPlayerInRange() && nextState != 7)
			{
				// Each new player attack state deals skillDamage once, calls rest on the player,
				// spawns effect 2 at the vertical middle of the hit box shifted by cameraY, and
				// sets the player's wait limit to 3 if its wait counter is 0.
				int playerState = PlayerCharacter.getState();
				if (playerState != this.lastPlayerState)
				{
					self = this;
					self.lastPlayerState = playerState;
					// States 13 to 15 send the enemy to reaction state 6, or hold state 8 for 8
					// ticks; if the candidate was already 6 or 8 the enemy is also stunned,
					// holding its last frame for three row endings.
					if (playerState == 13)
					{
						if (nextState == 6 || nextState == 8)
						{
							self.stunned = true;
							self.stunTicks = 0;
						}
						self.health -= GameCanvas.player.skillDamage;
						GameCanvas.player.rest();
						GameCanvas.spawnEffect(2, self.x, self.hitBox[1] + GameCanvas.cameraY + (self.hitBox[3] >> 1), 0, 1, self.facingLeft);
						if (GameCanvas.player.waitCounter == 0)
						{
							GameCanvas.player.setWaitLimit(3);
						}
						if (nextState != 8)
						{
							nextState = 6;
						}
						else
						{
							self.pauseTicks = 8;
						}
					}
					else if (playerState == 14)
					{
						if (nextState == 6 || nextState == 8)
						{
							self.stunned = true;
							self.stunTicks = 0;
						}
						self.health -= GameCanvas.player.skillDamage;
						GameCanvas.player.rest();
						GameCanvas.spawnEffect(2, self.x, self.hitBox[1] + GameCanvas.cameraY + (self.hitBox[3] >> 1), 0, 1, self.facingLeft);
						if (GameCanvas.player.waitCounter == 0)
						{
							GameCanvas.player.setWaitLimit(3);
						}
						if (nextState == 8)
						{
							self.pauseTicks = 8;
						}
						else
						{
							nextState = 6;
						}
					}
					else if (playerState == 15)
					{
						if (nextState == 6 || nextState == 8)
						{
							self.stunned = true;
							self.stunTicks = 0;
						}
						self.health -= GameCanvas.player.skillDamage;
						GameCanvas.player.rest();
						GameCanvas.spawnEffect(2, self.x, self.hitBox[1] + GameCanvas.cameraY + (self.hitBox[3] >> 1), 0, 1, self.facingLeft);
						if (GameCanvas.player.waitCounter == 0)
						{
							GameCanvas.player.setWaitLimit(3);
						}
						if (nextState == 8)
						{
							self.pauseTicks = 8;
						}
						else
						{
							nextState = 6;
						}
					}
					else if (playerState == 16)
					{
						// State 16 clears any stun and sends the enemy to state 14 unless the
						// candidate is 8.
						self.stunned = false;
						self.stunTicks = 0;
						self.health -= GameCanvas.player.skillDamage;
						GameCanvas.player.rest();
						GameCanvas.spawnEffect(2, self.x, self.hitBox[1] + GameCanvas.cameraY + (self.hitBox[3] >> 1), 0, 1, self.facingLeft);
						if (GameCanvas.player.waitCounter == 0)
						{
							GameCanvas.player.setWaitLimit(3);
						}
						if (nextState != 8)
						{
							nextState = 14;
						}
						else
						{
							self.pauseTicks = 8;
						}
					}
					else if (playerState == 17)
					{
						// State 17 knocks the enemy into state 8; a repeat while the candidate is
						// 8 rewinds to frame 3 and pauses 8 ticks.
						self.stunned = false;
						self.stunTicks = 0;
						self.health -= GameCanvas.player.skillDamage;
						GameCanvas.player.rest();
						GameCanvas.spawnEffect(2, self.x, self.hitBox[1] + GameCanvas.cameraY + (self.hitBox[3] >> 1), 0, 1, self.facingLeft);
						if (GameCanvas.player.waitCounter == 0)
						{
							GameCanvas.player.setWaitLimit(3);
						}
						if (nextState != 8)
						{
							nextState = 8;
						}
						else
						{
							self.frameCounter = 3;
							self.pauseTicks = 8;
						}
					}
				}
			}
			// Death: health is clamped at 0 and the candidate forced to 7, which also blocks any
			// further hits.
			if (this.health <= 0 && nextState != 7)
			{
				this.health = 0;
				nextState = 7;
				// Caught chasers are cleared first so their slots can be reused; the new
				// ChaserSprite takes the first empty slot, and none is added when no slot is
				// empty.
				if (GameCanvas.chasers != null)
				{
					for (int i = 0; i < GameCanvas.chasers.length; i++)
					{
						if (GameCanvas.chasers[i] != null && GameCanvas.chasers[i].caught)
						{
							GameCanvas.chasers[i] = null;
						}
					}
					for (int i = 0; i < GameCanvas.chasers.length; i++)
					{
						if (GameCanvas.chasers[i] == null)
						{
							GameCanvas.chasers[i] = new ChaserSprite(this.x, this.y);
							break;
						}
					}
				}
			}
			// Commits the candidate; setState does nothing if it equals the current state.
			setState(nextState);
			// The committed state's action runs here, taking one step or moving on once its row
			// has ended.
			switch (this.state)
			{
			case 0: 
				break;
			// After the attack row ends, the enemy pauses in state 15.
			case 5: 
				if (this.animEnded)
				{
					setState(15);
					
					return;
				}
				break;
			// The hit reaction ends in state 15; the knockback still runs on the tick it ends.
			case 6: 
				if (this.animEnded)
				{
					setState(15);
				}
				if (!this.stunned)
				{
					// Knocked back one pixel per tick unless a wall tile blocks it
					if (this.facingLeft)
					{
						if (TileMap.tileTypeAt((this.x - 1) / TileMap.tileWidth, this.y / TileMap.tileHeight) != 2)
						{
							this.x -= 1;
						}
						
						return;
					}
					if (TileMap.tileTypeAt((this.x + 1) / TileMap.tileWidth, this.y / TileMap.tileHeight) != 2)
					{
						this.x += 1;
					}
					
					return;
				}
				break;
			// Death finishes when the row ends: attacked stops all further updates, so both drops
			// spawn exactly once.
			case 7: 
				if (this.animEnded)
				{
					this.attacked = true;
					GameCanvas.spawnDrop(this.dropType1, this.x, this.y, this.dropDx1, this.dropAmount1);
					GameCanvas.spawnDrop(this.dropType2, this.x, this.y, this.dropDx2, this.dropAmount2);
					
					return;
				}
				break;
			// State 8 returns straight to idle.
			case 8: 
				if (this.animEnded)
				{
					setState(0);
					
					return;
				}
				break;
			// Boss specials, state 14 and the post-attack pause return to idle when their row
			// ends; draw can hold state 9 by rewinding its row.
			case 9: 
			case 14: 
			case 15: 
				if (this.animEnded)
				{
					setState(0);
				}
				break;
			// Moving up: the tile at y - moveSpeed is checked first; if it is tile type 2 the
			// enemy steps the other way and drops to idle. With tileHeight 16, y 40 and speed 3
			// the tested row is 37 / 16 = 2. If both sides block, it stays in the move state.
			case 1: 
			case 10: 
				if (TileMap.tileTypeAt(this.x / TileMap.tileWidth, (this.y - this.moveSpeed) / TileMap.tileHeight) != 2)
				{
					this.y -= this.moveSpeed;
					
					return;
				}
				if (TileMap.tileTypeAt(this.x / TileMap.tileWidth, (this.y + this.moveSpeed) / TileMap.tileHeight) != 2)
				{
					this.y += this.moveSpeed;
					setState(0);
					
					return;
				}
				break;
			// Downward counterpart of states 1 and 10.
			case 2: 
			case 11: 
				if (TileMap.tileTypeAt(this.x / TileMap.tileWidth, (this.y + this.moveSpeed) / TileMap.tileHeight) != 2)
				{
					this.y += this.moveSpeed;
					
					return;
				}
				if (TileMap.tileTypeAt(this.x / TileMap.tileWidth, (this.y - this.moveSpeed) / TileMap.tileHeight) != 2)
				{
					this.y -= this.moveSpeed;
					setState(0);
					
					return;
				}
				break;
			// Lowering x, testing the column at x - moveSpeed; a blocked step reverses once and
			// returns to idle.
			case 3: 
			case 12: 
				if (TileMap.tileTypeAt((this.x - this.moveSpeed) / TileMap.tileWidth, this.y / TileMap.tileHeight) != 2)
				{
					this.x -= this.moveSpeed;
					
					return;
				}
				if (TileMap.tileTypeAt((this.x + this.moveSpeed) / TileMap.tileWidth, this.y / TileMap.tileHeight) != 2)
				{
					this.x += this.moveSpeed;
					setState(0);
					
					return;
				}
				break;
			// Raising x, the mirror of states 3 and 12.
			case 4: 
			case 13: 
				if (TileMap.tileTypeAt((this.x + this.moveSpeed) / TileMap.tileWidth, this.y / TileMap.tileHeight) != 2)
				{
					this.x += this.moveSpeed;
					
					return;
				}
				if (TileMap.tileTypeAt((this.x - this.moveSpeed) / TileMap.tileWidth, this.y / TileMap.tileHeight) != 2)
				{
					this.x -= this.moveSpeed;
					setState(0);
					
					return;
				}
				break;
			}
			break;
		// Pickups: once the player's pickup zone overlaps the hit box, the entity is used up and
		// its effect or item is given with dropId. Types 15 and 23 to 26 apply an effect; the rest
		// add an inventory item and show a float text.
		case 15: 
			if (isPlayerInZone())
			{
				this.attacked = true;
				GameCanvas.player.applyItemEffect(1, this.dropId);
			}
			break;
		case 16: 
			if (isPlayerInZone())
			{
				this.attacked = true;
				GameCanvas.player.addItem(2, this.dropId);
				PlayerCharacter.addFloatText("Tr\u00e1i T\u00e1o \u0110\u00e3 Th\u1eadp V\u00e0o H\u00e0nh L\u00fd", "-1", "H\u1ed3ng");
			}
			break;
		case 17: 
			if (isPlayerInZone())
			{
				this.attacked = true;
				GameCanvas.player.addItem(3, this.dropId);
				PlayerCharacter.addFloatText("G\u00e0 Quay \u0110\u00e3 Th\u1eadp V\u00e0o H\u00e0nh L\u00fd", "-1", "H\u1ed3ng");
			}
			break;
		case 18: 
			if (isPlayerInZone())
			{
				this.attacked = true;
				GameCanvas.player.addItem(4, this.dropId);
				PlayerCharacter.addFloatText("Kim Sang Thu\u1ed1c \u0110\u00e3 Th\u1eadp V\u00e0o H\u00e0nh L\u00fd", "-1", "H\u1ed3ng");
			}
			break;
		case 19: 
			if (isPlayerInZone())
			{
				this.attacked = true;
				GameCanvas.player.addItem(6, this.dropId);
				PlayerCharacter.addFloatText("M\u00e3nh H\u1ed5 M\u00e1u \u0110\u00e3 Th\u1eadp V\u00e0o H\u00e0nh L\u00fd", "-1", "H\u1ed3ng");
			}
			break;
		case 20: 
			if (isPlayerInZone())
			{
				this.attacked = true;
				GameCanvas.player.addItem(7, this.dropId);
				PlayerCharacter.addFloatText("K\u1ef3 L\u00e2n M\u00e1u \u0110\u00e3 Th\u1eadp V\u00e0o H\u00e0nh L\u00fd", "-1", "H\u1ed3ng");
			}
			break;
		case 21: 
			if (isPlayerInZone())
			{
				this.attacked = true;
				GameCanvas.player.addItem(8, this.dropId);
				PlayerCharacter.addFloatText("T\u1eed Ph\u01b0\u1ee3ng M\u00e1u \u0110\u00e3 Th\u1eadp V\u00e0o H\u00e0nh L\u00fd", "-1", "H\u1ed3ng");
			}
			break;
		case 22: 
			if (isPlayerInZone())
			{
				this.attacked = true;
				GameCanvas.player.addItem(9, this.dropId);
				PlayerCharacter.addFloatText("Thanh Long M\u00e1u \u0110\u00e3 Th\u1eadp V\u00e0o H\u00e0nh L\u00fd", "-1", "H\u1ed3ng");
			}
			break;
		case 23: 
			if (isPlayerInZone())
			{
				this.attacked = true;
				GameCanvas.player.applyItemEffect(11, this.dropId);
			}
			break;
		case 24: 
			if (isPlayerInZone())
			{
				this.attacked = true;
				GameCanvas.player.applyItemEffect(12, this.dropId);
			}
			break;
		case 25: 
			if (isPlayerInZone())
			{
				this.attacked = true;
				GameCanvas.player.applyItemEffect(14, this.dropId);
			}
			break;
		case 26: 
			if (isPlayerInZone())
			{
				this.attacked = true;
				GameCanvas.player.applyItemEffect(13, this.dropId);
			}
			break;
		case 27: 
			if (isPlayerInZone())
			{
				this.attacked = true;
				GameCanvas.player.addItem(15, this.dropId);
				PlayerCharacter.addFloatText("Ho\u1ea1t Huy\u1ebft \u0110an \u0110\u00e3 Th\u1eadp V\u00e0o H\u00e0nh L\u00fd", "-1", "H\u1ed3ng");
			}
			break;
		case 28: 
			if (isPlayerInZone())
			{
				this.attacked = true;
				GameCanvas.player.addItem(16, this.dropId);
				PlayerCharacter.addFloatText("T\u1ea9y T\u1ee7y \u0110an \u0110\u00e3 Th\u1eadp V\u00e0o H\u00e0nh L\u00fd", "-1", "H\u1ed3ng");
			}
			break;
		case 29: 
			if (isPlayerInZone())
			{
				this.attacked = true;
				GameCanvas.player.addItem(17, this.dropId);
				PlayerCharacter.addFloatText("Ho\u00e0n H\u1ed3n D\u1ecbch \u0110\u00e3 Th\u1eadp V\u00e0o H\u00e0nh L\u00fd", "-1", "H\u1ed3ng");
			}
			break;
		case 30: 
			if (isPlayerInZone())
			{
				this.attacked = true;
				GameCanvas.player.addItem(18,  dropId);
				PlayerCharacter.addFloatText("Ng\u1ecdc Con B\u01b0\u1edbm \u0110\u00e3 Th\u1eadp V\u00e0o H\u00e0nh L\u00fd", "-1", "H\u1ed3ng");
			}
			break;
		// Openable objects run three rows from the one the constructor set: struck by a player
		// attack within 20 px vertically they play the next row, then the following one, then
		// spawn both drops and are used up.
		case 31: 
		case 32: 
		case 33: 
			switch (this.type)
			{
			case 31: 
				// setState clears animEnded, so the opening row cannot be skipped in the tick it
				// starts.
				if (isPlayerInRange() && Math.abs(GameCanvas.player.y - this.y) <= 20 && this.state == 0)
				{
					setState(1);
				}
				if ((this.state == 1) && (this.animEnded))
				{
					setState(2);
				}
				else if ((this.state == 2) && (this.animEnded))
				{
					this.attacked = true;
					GameCanvas.spawnDrop(this.dropType1, this.x, this.y, this.dropDx1, this.dropAmount1);
					GameCanvas.spawnDrop(this.dropType2, this.x, this.y, this.dropDx2, this.dropAmount2);
				}
				break;
			case 32: 
				if (isPlayerInRange() && Math.abs(GameCanvas.player.y - this.y) <= 20 && this.state == 3)
				{
					setState(4);
				}
				if ((this.state == 4) && (this.animEnded))
				{
					setState(5);
				}
				else if ((this.state == 5) && (this.animEnded))
				{
					this.attacked = true;
					GameCanvas.spawnDrop(this.dropType1, this.x, this.y, this.dropDx1, this.dropAmount1);
					GameCanvas.spawnDrop(this.dropType2, this.x, this.y, this.dropDx2, this.dropAmount2);
				}
				break;
			case 33: 
				if (isPlayerInRange() && Math.abs(GameCanvas.player.y - this.y) <= 20 && this.state == 6)
				{
					setState(7);
				}
				if ((this.state == 7) && (this.animEnded))
				{
					setState(8);
				}
				else if ((this.state == 8) && (this.animEnded))
				{
					this.attacked = true;
					GameCanvas.spawnDrop(this.dropType1, this.x, this.y, this.dropDx1, this.dropAmount1);
					GameCanvas.spawnDrop(this.dropType2, this.x, this.y, this.dropDx2, this.dropAmount2);
				}
				break;
			}
			break;
		default: 
			break;
		}
	}

	/**
	 * Maps a type to its animation resource: the first switch covers 1 to 14, the second 15 to 33,
	 * and any other type keeps the initial value.
	 */
	private static String getAnimationPath(int index)
	{
		String path = "";
		switch (index)
		{
		case 1: 
			path = "/enemy_0.dat";
			break;
		case 2: 
			path = "/enemy_1.dat";
			break;
		case 3: 
			path = "/enemy_2.dat";
			break;
		case 4: 
			path = "/enemy_3.dat";
			break;
		case 5: 
			path = "/enemy_4.dat";
			break;
		case 6: 
			path = "/enemy_5.dat";
			break;
		case 7: 
			path = "/enemy_6.dat";
			break;
		case 8: 
			path = "/enemy_7.dat";
			break;
		case 9: 
			path = "/enemy_8.dat";
			break;
		case 10: 
			path = "/boss_0.dat";
			break;
		case 11: 
			path = "/boss_1.dat";
			break;
		case 12: 
			path = "/boss_2.dat";
			break;
		case 13: 
			path = "/boss_3.dat";
			break;
		case 14: 
			path = "/boss_4.dat";
		}
		switch (index)
		{
		case 15: 
		case 16: 
		case 17: 
		case 18: 
		case 19: 
		case 20: 
		case 21: 
		case 22: 
		case 23: 
		case 24: 
		case 25: 
		case 26: 
		case 27: 
		case 28: 
		case 29: 
		case 30: 
			path = "/item2.dat";
			break;
		case 31: 
		case 32: 
		case 33: 
			path = "/item.dat";
		}
		return path;
	}

	/**
	 * Renders the current frame and keeps animation state; with advanceFrame false nothing
	 * advances, though frame timing in isFrameDue still counts.
	 */
	public final void draw(boolean advanceFrame)
	{
		boolean frameDue = false;
		if (this.attacked)
		{
			return;
		}
		if (!this.collidable)
		{
			return;
		}
		// World to screen by subtracting the camera; the sprite is drawn at these offsets and
		// mirrored by facingLeft.
		this.screenX = this.x - GameCanvas.cameraX;
		this.screenY = this.y - GameCanvas.cameraY;
		this.sprite.setOffsetX(this.screenX);
		this.sprite.setOffsetY(this.screenY);
		this.sprite.setMirrored(this.facingLeft);
		
		Image frameImage = null;
		// Sheets load on first use and stay cached until clearImageCache.
		switch (this.type)
		{
		case 1: 
			if (enemyImage0 == null) {
				enemyImage0 = GameCanvas.loadImage("/enemy_0.png");
			}
			frameImage = enemyImage0;
			break;
		case 2: 
			if (enemyImage1 == null) {
				enemyImage1 = GameCanvas.loadImage("/enemy_1.png");
			}
			frameImage = enemyImage1;
			break;
		case 3: 
			if (enemyImage2 == null) {
				enemyImage2 = GameCanvas.loadImage("/enemy_2.png");
			}
			frameImage = enemyImage2;
			break;
		case 4: 
			if (enemyImage3 == null) {
				enemyImage3 = GameCanvas.loadImage("/enemy_3.png");
			}
			frameImage = enemyImage3;
			break;
		case 5: 
			if (enemyImage4 == null) {
				enemyImage4 = GameCanvas.loadImage("/enemy_4.png");
			}
			frameImage = enemyImage4;
			break;
		case 6: 
			if (enemyImage5 == null) {
				enemyImage5 = GameCanvas.loadImage("/enemy_5.png");
			}
			frameImage = enemyImage5;
			break;
		case 7: 
			if (enemyImage6 == null) {
				enemyImage6 = GameCanvas.loadImage("/enemy_6.png");
			}
			frameImage = enemyImage6;
			break;
		case 8: 
			if (enemyImage7 == null) {
				enemyImage7 = GameCanvas.loadImage("/enemy_7.png");
			}
			frameImage = enemyImage7;
			break;
		case 9: 
			if (enemyImage8 == null) {
				enemyImage8 = GameCanvas.loadImage("/enemy_8.png");
			}
			frameImage = enemyImage8;
			break;
		case 10: 
			if (bossImage0 == null) {
				bossImage0 = GameCanvas.loadImage("/boss_0.png");
			}
			frameImage = bossImage0;
			break;
		case 11: 
			if (bossImage1 == null) {
				bossImage1 = GameCanvas.loadImage("/boss_1.png");
			}
			frameImage = bossImage1;
			break;
		case 12: 
			if (bossImage2 == null) {
				bossImage2 = GameCanvas.loadImage("/boss_2.png");
			}
			frameImage = bossImage2;
			break;
		case 13: 
			if (bossImage3 == null) {
				bossImage3 = GameCanvas.loadImage("/boss_3.png");
			}
			frameImage = bossImage3;
			break;
		case 14: 
			if (bossImage4 == null) {
				bossImage4 = GameCanvas.loadImage("/boss_4.png");
			}
			frameImage = bossImage4;
			break;
		case 15: 
		case 16: 
		case 17: 
		case 18: 
		case 19: 
		case 20: 
		case 21: 
		case 22: 
		case 23: 
		case 24: 
		case 25: 
		case 26: 
		case 27: 
		case 28: 
		case 29: 
		case 30: 
			if (item2Image == null) {
				item2Image = GameCanvas.loadImage("/item2.png");
			}
			frameImage = item2Image;
			break;
		case 31: 
		case 32: 
		case 33: 
			if (itemImage == null) {
				itemImage = GameCanvas.loadImage("/item.png");
			}
			frameImage = itemImage;
		}
		Image image = frameImage;
		int currentAnimIndex;
		// Fighters map state to row: 0 and 15 use looping row 0; 1 to 4 and 10 to 13 row 1; 5 row
		// 2; 6 row 3; 7 and 14 row 4; 8 row 5; 9 row 6.
		if (this.type > 0 && this.type <= 14)
		{
			int frameDuration;
			int frameId;
			switch (this.state)
			{
			case 0: 
				currentAnimIndex = 0;
				this.animIndex = 0;
				frameDuration = this.sprite.getFrameDuration(currentAnimIndex, this.frameCounter);
				// isFrameDue acts as the frame timer. It returns true once a frame's duration
				// has elapsed, which lets the frame advance.
				if (isFrameDue(frameDuration))
				{
					frameDue = true;
				}
				frameId = this.sprite.getFrameId(currentAnimIndex, this.frameCounter);
				this.sprite.draw(GameCanvas.graphics, currentAnimIndex, frameId, image);
				this.loopAnimation = true;
				break;
			case 2: 
				currentAnimIndex = 1;
				this.animIndex = 1;
				frameDuration = this.sprite.getFrameDuration(currentAnimIndex, this.frameCounter);
				if (isFrameDue(frameDuration))
				{
					frameDue = true;
				}
				frameId = this.sprite.getFrameId(currentAnimIndex, this.frameCounter);
				this.sprite.draw(GameCanvas.graphics, currentAnimIndex, frameId, image);
				this.loopAnimation = false;
				break;
			case 4: 
				currentAnimIndex = 1;
				this.animIndex = 1;
				frameDuration = this.sprite.getFrameDuration(currentAnimIndex, this.frameCounter);
				if (isFrameDue(frameDuration))
				{
					frameDue = true;
				}
				frameId = this.sprite.getFrameId(currentAnimIndex, this.frameCounter);
				this.sprite.draw(GameCanvas.graphics, currentAnimIndex, frameId, image);
				this.loopAnimation = false;
				break;
			case 5: 
				currentAnimIndex = 2;
				this.animIndex = 2;
				frameDuration = this.sprite.getFrameDuration(currentAnimIndex, this.frameCounter);
				if (isFrameDue(frameDuration))
				{
					frameDue = true;
				}
				frameId = this.sprite.getFrameId(currentAnimIndex, this.frameCounter);
				this.sprite.draw(GameCanvas.graphics, currentAnimIndex, frameId, image);
				this.loopAnimation = false;
				break;
			case 6: 
				currentAnimIndex = 3;
				this.animIndex = 3;
				frameDuration = this.sprite.getFrameDuration(currentAnimIndex, this.frameCounter);
				if (isFrameDue(frameDuration))
				{
					frameDue = true;
				}
				frameId = this.sprite.getFrameId(currentAnimIndex, this.frameCounter);
				this.sprite.draw(GameCanvas.graphics, currentAnimIndex, frameId, image);
				this.loopAnimation = false;
				break;
			case 7: 
			case 14: 
				currentAnimIndex = 4;
				this.animIndex = 4;
				frameDuration = this.sprite.getFrameDuration(currentAnimIndex, this.frameCounter);
				if (isFrameDue(frameDuration))
				{
					frameDue = true;
				}
				frameId = this.sprite.getFrameId(currentAnimIndex, this.frameCounter);
				// Dying enemies blink by skipping every third frame
				if ((this.state != 7) || (this.updateCount % 3 < 2))
				{
					this.sprite.draw(GameCanvas.graphics, currentAnimIndex, frameId, image);
				}
				this.loopAnimation = false;
				break;
			case 8: 
				currentAnimIndex = 5;
				this.animIndex = 5;
				// Ticks in pauseTicks hold the frame: frame timing is not consulted until they run
				// out.
				if (this.pauseTicks > 0)
				{
					this.pauseTicks -= 1;
				}
				else
				{
					frameDuration = this.sprite.getFrameDuration(currentAnimIndex, this.frameCounter);
					if (isFrameDue(frameDuration))
					{
						frameDue = true;
					}
				}
				frameId = this.sprite.getFrameId(currentAnimIndex, this.frameCounter);
				this.sprite.draw(GameCanvas.graphics, currentAnimIndex, frameId, image);
				this.loopAnimation = false;
				break;
			case 9: 
				currentAnimIndex = 6;
				this.animIndex = 6;
				frameDuration = this.sprite.getFrameDuration(currentAnimIndex, this.frameCounter);
				if (isFrameDue(frameDuration))
				{
					frameDue = true;
				}
				frameId = this.sprite.getFrameId(currentAnimIndex, this.frameCounter);
				this.sprite.draw(GameCanvas.graphics, currentAnimIndex, frameId, image);
				this.loopAnimation = false;
				// Type 13 heals maxHealth / 100 per draw in state 9, capped at maxHealth; with
				// maxHealth 500 that is 5 per frame.
				if (this.type == 13)
				{
					this.health += this.maxHealth / 100;
					if (this.health >= this.maxHealth) {
						this.health = this.maxHealth;
					}
				}
				break;
			case 1: 
			case 3: 
			case 10: 
			case 11: 
			case 12: 
			case 13: 
				currentAnimIndex = 1;
				this.animIndex = 1;
				frameDuration = this.sprite.getFrameDuration(currentAnimIndex, this.frameCounter);
				if (isFrameDue(frameDuration))
				{
					frameDue = true;
				}
				frameId = this.sprite.getFrameId(currentAnimIndex, this.frameCounter);
				this.sprite.draw(GameCanvas.graphics, currentAnimIndex, frameId, image);
				this.loopAnimation = false;
				break;
			case 15: 
				currentAnimIndex = 0;
				this.animIndex = 0;
				int extraTicks = 3;
				// The pause after an attack runs 3 ticks slower per frame for ordinary enemies;
				// bosses recover at normal speed.
				if (this.type >= 10 && this.type <= 14)
				{
					extraTicks = 0;
				}
				frameDuration = this.sprite.getFrameDuration(currentAnimIndex, this.frameCounter) + extraTicks;
				if (isFrameDue(frameDuration))
				{
					frameDue = true;
				}
				frameId = this.sprite.getFrameId(currentAnimIndex, this.frameCounter);
				this.sprite.draw(GameCanvas.graphics, currentAnimIndex, frameId, image);
				this.loopAnimation = true;
			}
		}
		else
		{
			switch (this.type)
			{
			case 15: 
			case 16: 
			case 17: 
			case 18: 
			case 19: 
			case 20: 
			case 21: 
			case 22: 
			case 23: 
			case 24: 
			case 25: 
			case 26: 
			case 27: 
			case 28: 
			case 29: 
			case 30: 
			case 31: 
			case 32: 
			case 33: 
				// Pickups and openable objects draw the row numbered by their state, held on its
				// last frame.
				currentAnimIndex = this.state;
				this.animIndex = currentAnimIndex;
				int frameDuration = this.sprite.getFrameDuration(currentAnimIndex, this.frameCounter);
				if (isFrameDue(frameDuration))
				{
					frameDue = true;
				}
				int frameId = this.sprite.getFrameId(currentAnimIndex, this.frameCounter);
				this.sprite.draw(GameCanvas.graphics, currentAnimIndex, frameId, image);
				this.loopAnimation = false;
				break;
			}
		}
		Enemy self = this;
		// The boxes are refreshed from the frame just drawn, before any advance, and updateEnemy
		// uses them on its next run.
		int frameId = self.sprite.getFrameId(self.animIndex, self.frameCounter);
		int[] frameRect = self.sprite.level.getBodyRect(frameId);
		self.hitBox[0] = frameRect[0];
		self.hitBox[1] = frameRect[1];
		self.hitBox[2] = frameRect[2];
		self.hitBox[3] = frameRect[3];
		int[] attackRect = self.sprite.level.getAttackRect(frameId);
		self.attackBox[0] = attackRect[0];
		self.attackBox[1] = attackRect[1];
		self.attackBox[2] = attackRect[2];
		self.attackBox[3] = attackRect[3];
		// Advancing needs both the caller's permission and an elapsed frame duration; an advance
		// also clears pauseTicks.
		if ((advanceFrame) && (frameDue))
		{
			this.frameCounter += 1;
			this.pauseTicks = 0;
		}
		// At the row's end animEnded is raised; looping rows wrap to 0 and the rest stay on their
		// last frame.
		if (this.sprite != null && this.sprite.isLastFrame(this.animIndex, this.frameCounter))
		{
			this.animEnded = true;
			this.pauseTicks = 0;
			if (this.loopAnimation)
			{
				this.frameCounter = 0;
			}
			else
			{
				this.frameCounter = (this.sprite.getFrameCount(this.animIndex) - 1);
			}
			// A stun lasts three row endings: until stunTicks reaches 3 the last frame is held and
			// animEnded lowered again, so updateEnemy cannot leave the state.
			if (this.stunned)
			{
				this.stunTicks += 1;
				if (this.stunTicks >= 3)
				{
					this.stunned = false;
					this.stunTicks = 0;
				}
				else
				{
					this.frameCounter = (this.sprite.getFrameCount(this.animIndex) - 1);
					this.animEnded = false;
				}
			}
			// Type 13 keeps replaying its special until health reaches maxHealth.
			if ((this.type == 13) && (this.state == 9))
			{
				if (this.health >= this.maxHealth)
				{
					this.health = this.maxHealth;
				}
				else
				{
					this.frameCounter = 0;
					this.animEnded = false;
				}
			}
			else if ((this.type == 14) && (this.state == 9))
			{
				// Type 14 replays state 9 until summonDelay has passed since setState; with 5000
				// ms the summon pose lasts five seconds.
				long elapsed = System.currentTimeMillis() - this.stateStartTime;
				if (elapsed < this.summonDelay)
				{
					this.frameCounter = 0;
					this.animEnded = false;
				}
			}
		}
		// Types 1 to 9 show a 29 by 4 bar 79 px above their screen position; the second fill is 29
		// * health / maxHealth wide, so 50 of 100 health gives 14 px.
		if ((this.health > 0) && (this.type > 0) && (this.type <= 9))
		{
			int barX = this.screenX;
			int barY = this.screenY;
			Enemy owner = this;
			GameCanvas.graphics.setColor(0);
			GameCanvas.graphics.fillRect(barX - 14, barY - 79, 29, 4);
			GameCanvas.graphics.setColor(16711680);
			GameCanvas.graphics.fillRect(barX - 14, barY - 79, 29 * owner.health / owner.maxHealth, 4);
		}
	}

	/**
	 * After a landed hit the next frame of this enemy waits 3 extra ticks and its tick count
	 * starts over.
	 */
	private void resetCooldown(int value) {
		this.cooldownExtra = 3;
		this.frameTicks = 0;
	}

	/**
	 * Frame timer: each call counts a tick and reports true once the count exceeds frames plus
	 * cooldownExtra, then restarts. With frames 2 and no extra it is true on every third call.
	 * While the player's skill is active it returns false without counting, freezing the
	 * animation.
	 */
	private boolean isFrameDue(int frames)
	{
		if (GameCanvas.player.skillActive)
		{
			return false;
		}
		int limit = frames + this.cooldownExtra;
		this.frameTicks += 1;
		if (this.frameTicks > limit)
		{
			this.frameTicks = 0;
			this.cooldownExtra = 0;
			return true;
		}
		return false;
	}

	/**
	 * Damages the player: a player outside states 5 and 7 takes power at once and is put in state
	 * 5; in state 5 or 7 a further hit lands after nextTick once tickCount reaches 5, which is
	 * then reset. In state 7 that needs the player's animation unfinished and also sets a wait
	 * limit of 10 and calls the guard-hit handler.
	 */
	private void performAttack()
	{
		// Invulnerability, a running cooldown or death each cancel the attack.
		if (GameCanvas.player.invulnerable) {
			return;
		}
		if (GameCanvas.player.cooldown != 0) {
			return;
		}
		if (GameCanvas.player.dead) {
			return;
		}
		if (PlayerCharacter.getState() != 5 && PlayerCharacter.getState() != 7)
		{
			GameCanvas.player.hp -= this.power;
			GameCanvas.player.setState(5);
			this.actionDone = true;
			resetCooldown(3);
			return;
		}
		if (PlayerCharacter.getState() == 5)
		{
			GameCanvas.player.nextTick();
			if (GameCanvas.player.tickCount >= 5)
			{
				GameCanvas.player.hp -= this.power;
				GameCanvas.player.tickCount = 0;
				resetCooldown(3);
				this.actionDone = true;
			}
		}
		else if (PlayerCharacter.getState() == 7)
		{
			GameCanvas.player.nextTick();
			if ((GameCanvas.player.tickCount >= 5) && (!GameCanvas.player.animFinished))
			{
				GameCanvas.player.hp -= this.power;
				GameCanvas.player.setWaitLimit(10);
				GameCanvas.onPlayerGuardHit();
				GameCanvas.player.tickCount = 0;
				resetCooldown(3);
				this.actionDone = true;
			}
		}
	}

	/**
	 * Only the player's attack states 10, 11 and 13 to 17 count; then the player's attack box must
	 * overlap this hit box. bounds is left pointing at the attack box either way.
	 */
	private boolean isPlayerInRange()
	{
		this.bounds = GameCanvas.player.attackBox;
		int stateType = PlayerCharacter.getState();
		if ((stateType != 10) && (stateType != 11) && (stateType != 13) && (stateType != 14) && (stateType != 15) && (stateType != 16) && (stateType != 17)) {
			return false;
		}
		return AnimationData.intersects(this.bounds, getHitBox());
	}

	/**
	 * The pickup zone starts 20 px left of and 15 px above the player, in screen coordinates after
	 * subtracting the camera, with extents 40 and 15, and is tested against this hit box.
	 */
	private boolean isPlayerInZone()
	{
		int[] pickupZone = { GameCanvas.player.x - 20 - GameCanvas.cameraX, GameCanvas.player.y - 15 - GameCanvas.cameraY, 40, 15 };
		return AnimationData.intersects(pickupZone, getHitBox());
	}

	/**
	 * Drops all cached sheets so draw reloads them on next use, then asks the VM for a collection;
	 * the animation data caches stay.
	 */
	public static void clearImageCache()
	{
		enemyImage0 = null;
		enemyImage1 = null;
		enemyImage2 = null;
		enemyImage3 = null;
		enemyImage4 = null;
		enemyImage5 = null;
		enemyImage6 = null;
		enemyImage7 = null;
		enemyImage8 = null;
		bossImage0 = null;
		bossImage1 = null;
		bossImage2 = null;
		bossImage3 = null;
		bossImage4 = null;
		itemImage = null;
		item2Image = null;
		System.gc();
	}

	/**
	 * Freezes all five bosses again until their flags are raised.
	 */
	public static void resetBossFlags()
	{
		bossActive0 = false;
		bossActive1 = false;
		bossActive2 = false;
		bossActive3 = false;
		bossActive4 = false;
	}


	/**
	 * Must be set before the pickup is collected to give anything but id 0.
	 */
	public final void setDropId(int dropId) {
		this.dropId = dropId;
	}
}
