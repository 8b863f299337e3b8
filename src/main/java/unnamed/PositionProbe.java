package unnamed;

public final class PositionProbe extends AttackSkill {
   private int shotKind;

   public PositionProbe(int index) {
      this.shotKind = index;
   }

   /**
    * Returns null when the frame has no point, or past the first tick of the frame, so one frame
    * fires once. Otherwise the point becomes the Shot position.
    */
   public final Shot fire() {
      short[] point;
      return this.getOwner().getCursor().getAnimation().getTick() == 0 && (point = this.getOwner().getCursor().getAnimation().getPoint(0, 0, this.getOwner().getCursor().getPosition().getX(), this.getOwner().getCursor().getPosition().getY())) != null?Shot.create(this.shotKind, point[0], point[1], this.getOwner().getSession()):null;
   }
}
