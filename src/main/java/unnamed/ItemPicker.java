package unnamed;

public final class ItemPicker extends Actor3 {

    private Object lastTarget;

    @Override
    public final void dispose() {
        this.lastTarget = null;
    }

    @Override
    public final void start() {
        // Check source
        this.getTarget().getSelector().setTarget(this.getWorld().getSelector().getTarget());
        if (this.getTarget().getSelector().getTarget() != null) {
            this.getCursor().getPosition().set(this.getTarget().getSelector().getTarget().getCursor().getPosition());
        }
        else {
            this.getBody().clear();
        }
    }

    @Override
    public final void update() {
        if (this.getTarget().getSelector().getTarget() != null) {
            // Compared by reference, so a tile is created once per new target, not every update.
            if (this.lastTarget != this.getTarget().getSelector().getTarget()) {
                this.lastTarget = this.getTarget().getSelector().getTarget();

                if (this.getTarget().getSelector().getTarget().getOwner() instanceof Actor2) {
                    Tile.create(this.getCursor().getPosition().getX(), this.getCursor().getPosition().getY(), this.getTarget().getSelector().getTarget().getCursor().getRow());
                }
            }

            short[] hit = this.getCursor().getTimer().findHitBox(0, 0, this.getCursor().getPosition().getX(), this.getCursor().getPosition().getY());
            // Any returned hit box pauses the target; null means no hit.
            if (hit != null) {
                this.getTarget().pause();
            }
        }

        // Clears once the timer finishes, whether or not a target exists.
        if (this.getCursor().getTimer().isFinished()) {
            this.getBody().clear();
        }
    }

    @Override
    public final void draw(Painter painter, int cx, int cy) {
        // Draws only while a target is selected.
        if (this.getTarget().getSelector().getTarget() != null) {
            this.getCursor().getTimer().draw(painter, this.getCursor().getPosition().getX() + cx, this.getCursor().getPosition().getY() + cy);
        }
    }

}
