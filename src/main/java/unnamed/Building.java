package unnamed;

import game.main.GameController;

public abstract class Building implements WorldSource, Tickable {
   private Ticker ticker = new Ticker(this);
   private Cursor cursor = new Cursor();
   private Actor card;
   private Controller tile;
   private int buildTimeLeft;

   /**
    * onRelease runs first, while the fields are still set. The tile must be set, because detach is called on
    * it.
    */
   public final void release() {
      this.onRelease();
      this.cursor.dispose();
      this.cursor = null;
      this.card = null;
      this.tile.detach();
      this.tile = null;
      this.ticker = null;
   }

   public final void start() {
      this.onStart();
   }

   /**
    * Half a cell's width (the tile map's x step), in pixels.
    */
   public static int getHalfCellWidth() {
      return GameController.getInstance().getTileMap().getStepX() >> 1;
   }

   public final Ticker getTicker() {
      return this.ticker;
   }

   public final Cursor getCursor() {
      return this.cursor;
   }

   public final void setCard(Actor owner) {
      this.card = owner;
      // The build time left starts at the card's build time.
      this.buildTimeLeft = owner.getBuildTime();
   }

   public final Actor getCard() {
      return this.card;
   }

   /**
    * The cell's y is kept as the row before shifting. With tile width 32 and tile (64,100), the
    * point becomes (80, 100 + offsetY) and the row becomes 100.
    */
   public final void setTile(Controller target) {
      this.tile = target;
      this.cursor.getPosition().copyFrom(target.getPosition());
      this.cursor.setRow(this.cursor.getPosition().getY());
      this.cursor.getPosition().setX(this.cursor.getPosition().getX() + getHalfCellWidth());
      this.cursor.getPosition().setY(this.cursor.getPosition().getY() + GameController.getInstance().getTileMap().getRowOffset());
   }

   public final Controller getTile() {
      return this.tile;
   }

   public final void advanceBuild() {
      // The build time left never goes below zero.
      if(this.buildTimeLeft > 0) {
         --this.buildTimeLeft;
      }

   }

   public final int getBuildTimeLeft() {
      return this.buildTimeLeft;
   }

   public final boolean isBuilt() {
      return this.buildTimeLeft == 0;
   }

   public boolean isBuildDone() {
      return this.isBuilt();
   }

   public final void advance() {
      this.cursor.getAnimation().advance();
      if(this.isBuilt()) {
         this.onUpdate();
      }

      // Draw order: row first, then y.
      this.ticker.setOrder(this.cursor.getRow() * 10000 + 1000 + this.cursor.getPosition().getY());
   }

   public final void draw(Painter painter, int x, int y) {
      if(this.isBuilt()) {
         this.cursor.getAnimation().paintTiles(painter, this.cursor.getPosition().getX() + x, this.cursor.getPosition().getY() + y);
         this.onDraw(painter, this.cursor.getPosition().getX() + x, this.cursor.getPosition().getY() + y);
      }

   }

   protected abstract void onStart();

   protected abstract void onUpdate();

   protected abstract void onRelease();

   protected abstract void onDraw(Painter painter, int x, int y);
}
