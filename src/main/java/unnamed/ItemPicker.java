package unnamed;

public final class ItemPicker extends Shot {

    private Object lastTarget;

    @Override
    public final void onRelease() {
        this.lastTarget = null;
    }

    @Override
    public final void onSpawn() {
        this.getSession().getSelector().setTarget(this.getParent().getSelector().getTarget());
        if (this.getSession().getSelector().getTarget() != null) {
            this.getCursor().getPosition().copyFrom(this.getSession().getSelector().getTarget().getOwnerCursor().getPosition());
        }
        else {
            this.getTicker().remove();
        }
    }

    @Override
    public final void act() {
        if (this.getSession().getSelector().getTarget() != null) {
            // Compared by reference, so a hit effect is made once per new target, not every update.
            if (this.lastTarget != this.getSession().getSelector().getTarget()) {
                this.lastTarget = this.getSession().getSelector().getTarget();

                if (this.getSession().getSelector().getTarget().getOwner() instanceof Building) {
                    HitEffect.create(this.getCursor().getPosition().getX(), this.getCursor().getPosition().getY(), this.getSession().getSelector().getTarget().getOwnerCursor().getRow());
                }
            }

            short[] hit = this.getCursor().getAnimation().getRectangle(0, 0, this.getCursor().getPosition().getX(), this.getCursor().getPosition().getY());
            // A frame with a hit box deals the hit; null means none.
            if (hit != null) {
                this.getSession().hit();
            }
        }

        // Leaves once its animation has finished, whether or not a target exists.
        if (this.getCursor().getAnimation().isFinished()) {
            this.getTicker().remove();
        }
    }

    @Override
    public final void paint(Painter painter, int cx, int cy) {
        // Draws only while a target is selected.
        if (this.getSession().getSelector().getTarget() != null) {
            this.getCursor().getAnimation().paintTiles(painter, this.getCursor().getPosition().getX() + cx, this.getCursor().getPosition().getY() + cy);
        }
    }

}
