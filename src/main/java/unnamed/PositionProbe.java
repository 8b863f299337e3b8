package unnamed;

public final class PositionProbe extends Component2 {
   private int index;

   public PositionProbe(int index) {
      this.index = index;
   }

   /**
    * Returns null when the level gives no slice, or past the first tick of the frame, so one frame
    * fires once. Otherwise the first two slice values become the Actor3 position.
    */
   public final Actor3 locate() {
      short[] slice;
      return this.getOwner().fetch().getAnimation().getFlagA() == 0 && (slice = this.getOwner().fetch().getAnimation().getRowSlice(0, 0, this.getOwner().fetch().getPosition().getX(), this.getOwner().fetch().getPosition().getY())) != null?Actor3.create(this.index, slice[0], slice[1], this.getOwner().getBody()):null;
   }
}
