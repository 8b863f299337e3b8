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
        this.getBody().getHolder().setTarget(this.getParent().getHolder().getTarget());
        if (this.getBody().getHolder().getTarget() != null) {
            this.fetch().getPosition().copyFrom(this.getBody().getHolder().getTarget().getState().getPosition());
        }
        else {
            this.getTimer().remove();
        }
    }

    @Override
    public final void act() {
        if (this.getBody().getHolder().getTarget() != null) {
            // Compared by reference, so a tile is created once per new target, not every update.
            if (this.lastTarget != this.getBody().getHolder().getTarget()) {
                this.lastTarget = this.getBody().getHolder().getTarget();

                if (this.getBody().getHolder().getTarget().getOwner() instanceof Building) {
                    HitEffect.create(this.fetch().getPosition().getX(), this.fetch().getPosition().getY(), this.getBody().getHolder().getTarget().getState().getRow());
                }
            }

            short[] hit = this.fetch().getAnimation().getRectangle(0, 0, this.fetch().getPosition().getX(), this.fetch().getPosition().getY());
            // Any returned hit box pauses the target; null means no hit.
            if (hit != null) {
                this.getBody().hit();
            }
        }

        // Clears once the timer finishes, whether or not a target exists.
        if (this.fetch().getAnimation().isFinished()) {
            this.getTimer().remove();
        }
    }

    @Override
    public final void paint(Painter painter, int cx, int cy) {
        // Draws only while a target is selected.
        if (this.getBody().getHolder().getTarget() != null) {
            this.fetch().getAnimation().paintTiles(painter, this.fetch().getPosition().getX() + cx, this.fetch().getPosition().getY() + cy);
        }
    }

}
