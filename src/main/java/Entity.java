/**
 * Base state for game characters: health, position, size, facing, animation frame and speed, plus
 * four-int hit and attack boxes that the two final getters return as the field arrays themselves.
 */
public abstract class Entity {
   public boolean visible;
   protected boolean facingLeft;
   protected int health;
   protected int posY;
   protected int frame;
   protected int width;
   protected int height;
   protected int x;
   protected int y;
   protected int maxFrames;
   protected int speed;
   protected int[] hitBox = new int[4];
   protected int[] attackBox = new int[4];
   protected int screenX;
   protected int screenY;

   protected Entity() {
   }

   protected final int[] getHitBox() {
      return this.hitBox;
   }

   protected final int[] getAttackBox() {
      return this.attackBox;
   }
}
