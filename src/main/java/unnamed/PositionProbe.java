package unnamed;

public final class PositionProbe extends Component2 {
   private int index;

   public PositionProbe(int index) {
      this.index = index;
   }

   /**
    * Returns null when the level gives no slice. Otherwise the first two slice values become the
    * Actor3 position.
    */
   public final Actor3 locate() {
      short[] slice;
      return (slice = this.getOwner().getView().getLevel().getRowSlice(0, 0, this.getOwner().getView().getSize().getWidth(), this.getOwner().getView().getSize().getHeight())) != null?Actor3.create(this.index, slice[0], slice[1], this.getOwner().getLayer()):null;
   }
}
