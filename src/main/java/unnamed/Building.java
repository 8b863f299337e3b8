package unnamed;

import game.main.GameController;

public abstract class Building implements WorldSource, Tickable {
   private Ticker ticker = new Ticker(this);
   private Cursor path = new Cursor();
   private Actor owner;
   private Controller target;
   private int lifetime;

   /**
    * onRelease runs first, while the fields are still set. The target must be set, because detach is
    * called on it.
    */
   public final void release() {
      this.onRelease();
      this.path.dispose();
      this.path = null;
      this.owner = null;
      this.target.detach();
      this.target = null;
      this.ticker = null;
   }

   public final void start() {
      this.onStart();
   }

   /**
    * Half the tile map's step (a cell's width in pixels).
    */
   public static int getTileSize() {
      return GameController.getInstance().getTileMap().getStepX() >> 1;
   }

   public final Ticker getTicker() {
      return this.ticker;
   }

   public final Cursor getCursor() {
      return this.path;
   }

   public final void setOwner(Actor owner) {
      this.owner = owner;
      // Lifetime starts at the owner's damage value.
      this.lifetime = owner.getDamage();
   }

   public final Actor getOwner() {
      return this.owner;
   }

   /**
    * The original y is kept as depth before shifting. With tile width 32 and target (64,100), the
    * point becomes (80, 100 + offsetY) and depth becomes 100.
    */
   public final void setTarget(Controller target) {
      this.target = target;
      this.path.getPosition().copyFrom(target.getPosition());
      this.path.setRow(this.path.getPosition().getY());
      this.path.getPosition().setX(this.path.getPosition().getX() + getTileSize());
      this.path.getPosition().setY(this.path.getPosition().getY() + GameController.getInstance().getTileMap().getRowOffset());
   }

   public final Controller getTarget() {
      return this.target;
   }

   public final void decayLife() {
      // Lifetime never goes below zero.
      if(this.lifetime > 0) {
         --this.lifetime;
      }

   }

   public final int getLife() {
      return this.lifetime;
   }

   public final boolean isExpired() {
      return this.lifetime == 0;
   }

   public boolean canRemove() {
      return this.isExpired();
   }

   public final void advance() {
      this.path.getAnimation().advance();
      if(this.isExpired()) {
         this.onUpdate();
      }

      // Sort key: slot first, then vertical position.
      this.ticker.setOrder(this.path.getRow() * 10000 + 1000 + this.path.getPosition().getY());
   }

   public final void draw(Painter painter, int x, int y) {
      if(this.isExpired()) {
         this.path.getAnimation().paintTiles(painter, this.path.getPosition().getX() + x, this.path.getPosition().getY() + y);
         this.onDraw(painter, this.path.getPosition().getX() + x, this.path.getPosition().getY() + y);
      }

   }

   protected abstract void onStart();

   protected abstract void onUpdate();

   protected abstract void onRelease();

   protected abstract void onDraw(Painter painter, int x, int y);
}
