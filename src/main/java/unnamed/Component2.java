package unnamed;

/**
 * getOwner returns null until setOwner is called.
 */
public abstract class Component2 {
   private Tile owner;

   protected final void setOwner(Tile owner) {
      this.owner = owner;
   }

   protected final Tile getOwner() {
      return this.owner;
   }

   public abstract Actor3 locate();
}
