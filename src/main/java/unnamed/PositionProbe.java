package unnamed;

public final class PositionProbe extends AttackSkill {
   private int index;

   public PositionProbe(int index) {
      this.index = index;
   }

   /**
    * Returns null when the level gives no slice, or past the first tick of the frame, so one frame
    * fires once. Otherwise the first two slice values become the Shot position.
    */
   public final Shot locate() {
      short[] slice;
      return this.getOwner().getCursor().getAnimation().getTick() == 0 && (slice = this.getOwner().getCursor().getAnimation().getPoint(0, 0, this.getOwner().getCursor().getPosition().getX(), this.getOwner().getCursor().getPosition().getY())) != null?Shot.create(this.index, slice[0], slice[1], this.getOwner().getSession()):null;
   }
}
