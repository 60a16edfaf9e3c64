/*
 * Pooled timed effects and shots that run in four stages: init fills a free object by type and
 * loads its image and sprite, attach binds an owner and sets damage, update moves it and resolves
 * hits each tick, and draw renders it, advances frames and decides when it ends. draw copies the
 * current frame's body rectangle into hitBox, and update reads that box for collisions, so a box
 * only means something after a draw. Enemy-owned objects hurt the player directly; player-owned
 * ones reach enemies through GameCanvas. A pending delay, the finished flag and the cooldown after
 * a hit gate both passes.
 */
import javax.microedition.lcdui.Image;

/**
 * Reusable effect or shot. finished marks a free object, and init reuses it. The type indexes
 * effectTable in groups of three and also defaultDamage.
 */
public final class Projectile {
   /**
    * Image cache indexed by type, shared by every instance and filled lazily by init; its nine
    * slots cover the same type range as defaultDamage.
    */
   private static Image[] frameImages;
   private int drawX;
   private int drawY;
   private int posX;
   private int posY;
   private int frameIndex;
   private int lastType;
   private boolean looping;
   /**
    * For types 0, 2 and 6 this is one of the static shared sprites below; any other type gets a
    * fresh sprite on each init.
    */
   private AnimatedTileSprite animation;
   /**
    * Shared per type. draw sets offsets and mirroring right before each draw, so live objects of
    * one type still appear at their own places.
    */
   private static AnimatedTileSprite hitMarkAnimation;
   private static AnimatedTileSprite boss2EffectAnimation;
   private static AnimatedTileSprite boss0EffectAnimation;
   private int[] hitBox = new int[4];
   public boolean facingLeft;
   private int animationIndex = 0;
   private int tickCount;
   /**
    * Completed animation passes, compared against maxHits in draw for every type except 1.
    */
   private int hitCount = 0;
   private int maxHits = 0;
   private int speed = 0;
   public int damage = 0;
   /**
    * Set while an enemy-owned object overlaps the player, so one contact hurts once; it clears
    * when the boxes part, and a new contact hurts again.
    */
   private boolean hasHit;
   private static GameCanvas game = null;
   private int type = 0;
   /**
    * Ticks that update skips and draw holds the frame after a player shot of type 1 hits an enemy;
    * effectTimer keeps a new pause from starting until it also reaches 0.
    */
   private byte cooldown = 0;
   private byte effectTimer = 0;
   /**
    * Damage per type before attach; attach overwrites it for types 0, 1, 5 and 6.
    */
   private static final int[] defaultDamage = new int[]{20, 20, 0, 20, 0, 3, 5, 0, 50};
   /**
    * True while the object is free for reuse; a fresh pool entry starts idle.
    */
   private boolean finished = true;
   private long startTime;
   private long delay;
   private int startX = 0;
   /**
    * Type-1 travel limit in pixels, fixed to the view width when the class loads.
    */
   private static final int hitRange;
   // per type: image/data base path, animation index, looping flag
   private static final String[] effectTable;
   private Enemy monster = null;
   private PlayerCharacter player = null;

   /**
    * The game reference and the image cache are set on the first construction only and kept for
    * the whole pool.
    */
   public Projectile() {
      if (game == null) {
         game = GameCanvas.instance();
      }

      if (frameImages == null) {
         frameImages = new Image[9];
      }

      this.finished = true;
   }

   /**
    * Resets the per-use fields so a pooled object carries nothing over from its last use; owner
    * references are left to isFinished. Damage goes back to defaultDamage and delay to 0, so
    * attach and setDelay must come after this call.
    */
   public final void init(int type, int x, int y, int speed, int maxHits, boolean facingLeft) {
      this.finished = false;
      this.type = type;
      this.posX = x;
      this.posY = y;
      this.speed = speed;
      this.maxHits = maxHits;
      this.hasHit = false;
      this.hitCount = 0;
      this.cooldown = 0;
      this.effectTimer = 0;
      this.facingLeft = facingLeft;
      this.frameIndex = 0;
      // Loads each type's image only once; the first slot of the type's group of three is the
      // path.
      if (frameImages[type] == null) {
         frameImages[type] = GameCanvas.loadImage(effectTable[type * 3] + ".png");
      }

      if (type == 2) {
         if (hitMarkAnimation == null) {
            hitMarkAnimation = new AnimatedTileSprite(AnimationData.load(effectTable[type * 3] + ".dat"));
         }

         this.animation = hitMarkAnimation;
      } else if (type == 0) {
         if (boss0EffectAnimation == null) {
            boss0EffectAnimation = new AnimatedTileSprite(AnimationData.load(effectTable[type * 3] + ".dat"));
         }

         this.animation = boss0EffectAnimation;
      } else if (type == 6) {
         if (boss2EffectAnimation == null) {
            boss2EffectAnimation = new AnimatedTileSprite(AnimationData.load(effectTable[type * 3] + ".dat"));
         }

         this.animation = boss2EffectAnimation;
      } else {
         // Types without a shared sprite get their own, so their frame state is not shared.
         this.animation = new AnimatedTileSprite(AnimationData.load(effectTable[type * 3] + ".dat"));
      }

      // The second and third slots of the group hold the animation index, parsed as a number, and
      // the looping flag, compared as trimmed text.
      this.animationIndex = Integer.parseInt(effectTable[type * 3 + 1]);
      if (effectTable[type * 3 + 2].trim().equals("true")) {
         this.looping = true;
      } else {
         this.looping = false;
      }

      if (this.lastType != this.type) {
         this.lastType = this.type;
         this.frameIndex = 0;
      }

      this.damage = defaultDamage[type];
      // setPosition also moves the sprite, so it has to run after the sprite is chosen above.
      this.setPosition(x, y);
      // The delay is measured from this moment.
      this.startTime = System.currentTimeMillis();
      this.delay = 0L;
   }

   /**
    * Keeps the object idle and undrawn for this many milliseconds after init.
    */
   public final void setDelay(long delay) {
      this.delay = delay;
   }

   /**
    * Stores the world position; draw later replaces the sprite offsets with screen coordinates, so
    * only posX and posY carry over.
    */
   private void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
      this.animation.setOffsetX(x);
      this.animation.setOffsetY(y);
   }

   /**
    * One logic tick. The delay and finished checks come first so nothing moves or hits early;
    * effectTimer counts down even during a cooldown, and a positive cooldown ends the tick.
    */
   public final void update() {
      if (System.currentTimeMillis() - this.startTime <= this.delay) {
         return;
      }

      if (this.isFinished()) {
         return;
      }

      if (this.effectTimer > 0) {
         --this.effectTimer;
      }

      if (this.cooldown > 0) {
         --this.cooldown;
         return;
      }

      if (this.cooldown == 0) {
         switch(this.type) {
         case 1:
            if (this.facingLeft) {
               this.setPosition(this.posX - this.speed, this.posY);
            } else {
               this.setPosition(this.posX + this.speed, this.posY);
            }
         default:
            switch(this.type) {
            // Area effects: enemy-owned ones test the player directly, while player-owned ones
            // hand their box and this object to GameCanvas.checkHit.
            case 0:
            case 5:
            case 6:
            case 8:
               if (this.hitBox != null) {
                  if (this.monster != null) {
                     if (AnimationData.intersects(this.hitBox, GameCanvas.player.hitBox) && !this.hasHit) {
                        GameCanvas.player.setState(5);
                        GameCanvas.player.hp -= this.damage;
                        // A type-2 hit mark at the centre of the player's hit box, shifted by the
                        // camera; a box at x 40 that is 20 wide gives 50 plus cameraX.
                        GameCanvas.spawnEffect(2, GameCanvas.player.hitBox[0] + GameCanvas.cameraX + (GameCanvas.player.hitBox[2] >> 1), GameCanvas.player.hitBox[1] + GameCanvas.cameraY + (GameCanvas.player.hitBox[3] >> 1), 0, 1, GameCanvas.player.facingLeft);
                        this.hasHit = true;
                     } else if (!AnimationData.intersects(this.hitBox, GameCanvas.player.hitBox)) {
                        this.hasHit = false;
                     }
                  }

                  if (this.player != null) {
                     GameCanvas.checkHit(this.hitBox, this);
                  }
               }

               // A type-5 effect tracks its enemy owner, or else its player owner, and finishes
               // once that owner's health or hp drops to 0 or below.
               if (this.type == 5) {
                  // follows its owner while the owner is alive
                  if (this.monster != null && this.monster.health > 0) {
                     if (this.facingLeft) {
                        this.setPosition(this.monster.x, this.monster.y);
                     } else {
                        this.setPosition(this.monster.x, this.monster.y);
                     }
                  } else if (this.monster != null && this.monster.health <= 0) {
                     this.finished = true;
                  }

                  if (this.player != null && this.player.hp > 0) {
                     if (this.facingLeft) {
                        this.setPosition(this.player.x, this.player.y);
                        return;
                     }

                     this.setPosition(this.player.x, this.player.y);
                     return;
                  }

                  if (this.player != null && this.player.hp <= 0) {
                     this.finished = true;
                     return;
                  }
               } else if (this.type == 6) {
                  // Once the boss is gone the effect is marked finished, but it still moves this
                  // tick.
                  if (!GameCanvas.bossAlive) {
                     this.finished = true;
                  }

                  // wraps around the visible area
                  if (this.facingLeft) {
                     // Only posX wraps; posY and the sprite are left alone, because draw
                     // recomputes the offset from posX. With cameraX 100 and viewWidth 240,
                     // passing 420 jumps the effect to 0.
                     this.setPosition(this.posX + this.speed, this.posY);
                     if (this.posX > GameCanvas.viewWidth + 80 + GameCanvas.cameraX) {
                        this.posX = -100 + GameCanvas.cameraX;
                        return;
                     }

                     return;
                  }

                  this.setPosition(this.posX - this.speed, this.posY);
                  // With the same numbers, going below 90 jumps it to 420.
                  if (this.posX < -10 + GameCanvas.cameraX) {
                     this.posX = GameCanvas.viewWidth + 80 + GameCanvas.cameraX;
                  }

                  return;
               }
               break;
            case 1:
               // Enemy-owned shot: the same one-hit-per-contact rule as the area effects, but with
               // no hit mark.
               if (this.monster != null && this.hitBox != null) {
                  if (AnimationData.intersects(this.hitBox, GameCanvas.player.hitBox) && !this.hasHit) {
                     GameCanvas.player.setState(5);
                     GameCanvas.player.hp -= this.damage;
                     this.hasHit = true;
                  } else if (!AnimationData.intersects(this.hitBox, GameCanvas.player.hitBox)) {
                     this.hasHit = false;
                  }
               }

               if (this.player != null) {
                  if (this.facingLeft) {
                     this.setPosition(this.posX - this.speed, this.posY);
                  } else {
                     this.setPosition(this.posX + this.speed, this.posY);
                  }

                  // Only enemies whose type is from 1 to 14 and whose state is not 7 take damage.
                  Enemy target;
                  if ((target = GameCanvas.findEnemy(this.hitBox)) != null && target.type > 0 && target.type <= 14 && target.state != 7) {
                     target.setState(6);
                     target.health -= this.damage;
                     GameCanvas.player.rest();
                     // The pause starts only when none is running, so further hits during it do
                     // not lengthen it.
                     if (this.effectTimer == 0) {
                        this.effectTimer = 5;
                        this.cooldown = 5;
                     }

                     // Hit mark at the enemy's x and at the vertical centre of its hit box,
                     // shifted by the camera.
                     GameCanvas.spawnEffect(2, target.x, target.hitBox[1] + GameCanvas.cameraY + (target.hitBox[3] >> 1), 0, 1, this.facingLeft);
                  }
               }
            }

            return;
         }
      }

   }

   /**
    * Render pass: turns the world position into screen coordinates, draws the current frame,
    * refreshes hitBox and decides frame advance and when the object ends. With advanceFrames false
    * the object draws without moving its animation on.
    */
   public final void draw(boolean advanceFrames) {
      // Unlike update, a delay of 0 never blocks drawing here.
      if (System.currentTimeMillis() - this.startTime <= this.delay && this.delay > 0L) {
         return;
      }

      if (this.isFinished()) {
         return;
      }

      this.drawX = this.posX - GameCanvas.cameraX;
      this.drawY = this.posY - GameCanvas.cameraY;
      boolean frameDue = false;
      this.animation.setOffsetX(this.drawX);
      this.animation.setOffsetY(this.drawY);
      this.animation.setMirrored(this.facingLeft);
      // tickCount counts draw calls on the current frame, and the frame is due once the count
      // exceeds the frame's duration; a duration of 3 moves on every fourth call.
      short frameDuration = this.animation.getFrameDuration(this.animationIndex, this.frameIndex);
      ++this.tickCount;
      boolean elapsed = this.tickCount > frameDuration;
      if (elapsed) {
         this.tickCount = 0;
      }

      if (elapsed) {
         frameDue = true;
      }

      int frameId = this.animation.getFrameId(this.animationIndex, this.frameIndex);
      this.animation.draw(GameCanvas.graphics, this.animationIndex, frameId, frameImages[this.type]);
      frameId = this.animation.getFrameId(this.animationIndex, this.frameIndex);
      // The body rectangle is read after drawing and copied element by element into this object's
      // own array.
      int[] bounds = this.animation.level.getBodyRect(frameId);
      this.hitBox[0] = bounds[0];
      this.hitBox[1] = bounds[1];
      this.hitBox[2] = bounds[2];
      this.hitBox[3] = bounds[3];
      // No frame advances while the cooldown runs, which freezes the shot after a hit.
      if (this.cooldown == 0 && advanceFrames && frameDue) {
         ++this.frameIndex;
      }

      if (this.type == 1) {
         // With viewWidth 240, hitRange is 240: within 204 px of startX the shot cycles frames 0
         // and 1, and from 240 px on, or on its last frame past 204 px, it ends.
         if (Math.abs(this.startX - this.posX) <= hitRange * 85 / 100) {
            if (this.frameIndex > 1) {
               this.frameIndex = 0;
            }
         } else if (Math.abs(this.startX - this.posX) >= hitRange || this.animation.isLastFrame(this.animationIndex, this.frameIndex)) {
            this.finished = true;
         }

         // A type-1 shot also ends once it is 30 px beyond either side of the view.
         if (this.posX < GameCanvas.cameraX - 30 || this.posX > GameCanvas.cameraX + GameCanvas.viewWidth + 30) {
            this.finished = true;
            return;
         }
      } else if (this.animation.isLastFrame(this.animationIndex, this.frameIndex)) {
         // Each completed pass counts toward maxHits, so a maxHits of 1 or 0 ends the object after
         // its first pass.
         ++this.hitCount;
         if (this.hitCount >= this.maxHits) {
            this.hitCount = 0;
            this.looping = false;
            this.finished = true;
            if (this.type == 5) {
               // The end time of a type-5 effect is recorded in Enemy.sharedTimer.
               Enemy.sharedTimer = System.currentTimeMillis();
            } else if (this.type == 6) {
               GameCanvas.bossAlive = false;
            }
         } else {
            this.looping = true;
            // Another pass restarts at frame 0, shifted forward by speed.
            this.setPosition(this.posX + this.speed, this.posY);
         }

         if (this.looping) {
            this.frameIndex = 0;
            return;
         }

         // A finished object rests on its last frame.
         this.frameIndex = this.animation.getFrameCount(this.animationIndex) - 1;
      }

   }

   /**
    * Player damage is a percentage of the level's third stat: type 0 100%, 1 30%, 5 15%, 6 10%. A
    * stat of 200 gives a type-1 shot 60. For type 1, startX records the start of travel, so this
    * must follow init.
    */
   protected final void attach(Entity owner) {
      // The owner is chosen by runtime type; an owner of any other Entity subclass binds nothing
      // and leaves defaultDamage in place. Integer division truncates, so a stat of 55 gives a
      // type-5 effect 825 / 100 = 8. Enemy types other than 10 and 14 keep the type-0 default of
      // 20.
      if (owner instanceof Enemy) {
         this.monster = (Enemy)owner;
      } else if (owner instanceof PlayerCharacter) {
         this.player = (PlayerCharacter)owner;
      }

      if (this.type == 0) {
         if (this.player != null) {
            this.damage = PlayerCharacter.levelStats[GameCanvas.player.level][2] * 100 / 100;
         } else if (this.monster != null) {
            if (this.monster.type == 10) {
               this.damage = 30;
            } else if (this.monster.type == 14) {
               this.damage = 100;
            }
         }
      } else if (this.type == 1) {
         this.startX = this.posX;
         if (this.player != null) {
            this.damage = PlayerCharacter.levelStats[GameCanvas.player.level][2] * 30 / 100;
         } else if (this.monster != null) {
            this.damage = 100;
         }
      } else if (this.type == 5) {
         if (this.player != null) {
            this.damage = PlayerCharacter.levelStats[GameCanvas.player.level][2] * 15 / 100;
         } else if (this.monster != null) {
            this.damage = 20;
         }
      } else if (this.type == 6) {
         if (this.player != null) {
            this.damage = PlayerCharacter.levelStats[GameCanvas.player.level][2] * 10 / 100;
         } else if (this.monster != null) {
            this.damage = 50;
         }
      }

   }

   /**
    * Not a plain getter: once finished, each call drops both owner references and, for types 5 and
    * 6, sets the player's canCast back to true, so those casts are released as soon as the effect
    * ends.
    */
   protected final boolean isFinished() {
      if (this.finished) {
         if (this.player != null) {
            this.player = null;
         }

         if (this.monster != null) {
            this.monster = null;
         }

         if (this.type == 5) {
            GameCanvas.player.canCast = true;
         }

         if (this.type == 6) {
            GameCanvas.player.canCast = true;
         }
      }

      return this.finished;
   }

   static {
      // hitRange reads viewWidth once, when the class initialises, so viewWidth must already be
      // set by then.
      hitRange = GameCanvas.viewWidth;
      // One group of three per type: resource path without extension, animation index and looping
      // flag; init appends .png and .dat to the path.
      effectTable = new String[]{"/boss0_effect", "0", "true", "/shou", "0", "true", "/lostblood", "0", "false", "", "", "", "", "", "", "/boss1_effect", "0", "true", "/boss2_effect", "0", "true", "/boss3_effect", "0", "true", "/boss4_effect", "0", "true"};
   }
}
