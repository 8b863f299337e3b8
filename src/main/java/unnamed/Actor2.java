package unnamed;

import game.main.GameController;

public abstract class Actor2 implements WorldSource, Renderable2 {
   private Ticker ticker = new Ticker(this);
   private Cursor path = new Cursor();
   private Actor owner;
   private Controller target;
   private int lifetime;

   /**
    * onBegin runs first, while the fields are still set. The target must be set, because detach is
    * called on it.
    */
   public final void begin() {
      this.onBegin();
      this.path.dispose();
      this.path = null;
      this.owner = null;
      this.target.detach();
      this.target = null;
      this.ticker = null;
   }

   public final void end() {
      this.onEnd();
   }

   /**
    * Half the tile map's tile width.
    */
   public static int getTileSize() {
      return GameController.getInstance().getTileMap().getTileWidth() >> 1;
   }

   public final Ticker getTicker() {
      return this.ticker;
   }

   public final Cursor fetch() {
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
      this.path.getPoint().copyFrom(target.getPosition());
      this.path.setDepth(this.path.getPoint().getY());
      this.path.getPoint().setX(this.path.getPoint().getX() + getTileSize());
      this.path.getPoint().setY(this.path.getPoint().getY() + GameController.getInstance().getTileMap().getOffsetY());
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

   public final void pause() {
      this.path.getState().advance();
      if(this.isExpired()) {
         this.onExpire();
      }

      // Sort key: slot first, then vertical position.
      this.ticker.setTime(this.path.getSlot() * 10000 + 1000 + this.path.getPoint().getY());
   }

   public final void draw(Painter painter, int x, int y) {
      if(this.isExpired()) {
         this.path.getState().paintTiles(painter, this.path.getPoint().getX() + x, this.path.getPoint().getY() + y);
         this.onDraw(painter, this.path.getPoint().getX() + x, this.path.getPoint().getY() + y);
      }

   }

   protected abstract void onEnd();

   protected abstract void onExpire();

   protected abstract void onBegin();

   protected abstract void onDraw(Painter painter, int x, int y);
}
