package unnamed;

public final class ItemPicker extends Shot {

    private Object lastTarget;

    @Override
    public final void onRelease() {
        this.lastTarget = null;
    }

    @Override
    public final void onSpawn() {
        // Check source
        this.getSession().getHolder().setTarget(this.getParent().getHolder().getTarget());
        if (this.getSession().getHolder().getTarget() != null) {
            this.getCursor().getPosition().copyFrom(this.getSession().getHolder().getTarget().getState().getPosition());
        }
        else {
            this.getTimer().remove();
        }
    }

    @Override
    public final void act() {
        if (this.getSession().getHolder().getTarget() != null) {
            // Compared by reference, so a tile is created once per new target, not every update.
            if (this.lastTarget != this.getSession().getHolder().getTarget()) {
                this.lastTarget = this.getSession().getHolder().getTarget();

                if (this.getSession().getHolder().getTarget().getOwner() instanceof Building) {
                    HitEffect.create(this.getCursor().getPosition().getX(), this.getCursor().getPosition().getY(), this.getSession().getHolder().getTarget().getState().getRow());
                }
            }

            short[] hit = this.getCursor().getAnimation().getRectangle(0, 0, this.getCursor().getPosition().getX(), this.getCursor().getPosition().getY());
            // Any returned hit box pauses the target; null means no hit.
            if (hit != null) {
                this.getSession().hit();
            }
        }

        // Clears once the timer finishes, whether or not a target exists.
        if (this.getCursor().getAnimation().isFinished()) {
            this.getTimer().remove();
        }
    }

    @Override
    public final void paint(Painter painter, int cx, int cy) {
        // Draws only while a target is selected.
        if (this.getSession().getHolder().getTarget() != null) {
            this.getCursor().getAnimation().paintTiles(painter, this.getCursor().getPosition().getX() + cx, this.getCursor().getPosition().getY() + cy);
        }
    }

}
