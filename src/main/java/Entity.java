public abstract class Entity {
   public boolean visible;
   protected boolean facingLeft;
   protected int health;
   protected int posY;
   protected int frame;
   protected int width;
   protected int height;
   protected int spawnX;
   protected int spawnY;
   protected int maxFrames;
   protected int speed;
   protected int[] hitBox = new int[4];
   protected int[] altBounds = new int[4];

   protected Entity() {
   }

   /**
    * Returns the live array, so changes made by the caller move this entity's hit box.
    */
   protected final int[] getBounds() {
      return this.hitBox;
   }

   protected final int[] getAltBounds() {
      return this.altBounds;
   }
}
