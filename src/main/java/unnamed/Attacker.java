package unnamed;

import game.main.GameController;

public final class Attacker extends Shot {

    // references
    private Mover mover;

    public Attacker() {
        this.mover = new Mover(this);
    }

    @Override
    public final void onRelease() {
        this.mover.release();
        this.mover = null;
    }

    @Override
    public final void onSpawn() {
        // Selector offset, speed 6 and the move target from the cursor action are reset on every
        // start.
        this.getBody().getHolder().setOffset(-16, 16);
        this.mover.getVelocity().setX(6);
        this.mover.setDirection(this.fetch().getDirection());
        this.fetch().getAnimation().setLooping(true);
    }

    public final Mover getMover() {
        return this.mover;
    }

    @Override
    public final void act() {
        // State 1 is set below after a hit. From then on the attacker only waits for the timer to
        // finish, then clears.
        if (this.fetch().getAnimation().getSequence() == 1) {
            if (this.fetch().getAnimation().isFinished()) {
                this.getTimer().remove();
            }
        }
        else {
            this.getBody().getHolder().findTarget();

            // A tile is made only for targets owned by a Building. The target is paused and the
            // attacker stops moving.
            if (this.getBody().getHolder().getTarget() != null) {
                if (this.getBody().getHolder().getTarget().getOwner() instanceof Building) {
                    HitEffect.create(this.fetch().getPosition().getX(), this.fetch().getPosition().getY(), this.getBody().getHolder().getTarget().getState().getRow());
                }

                this.getBody().hit();
                this.fetch().getAnimation().setSequence(1);
                this.fetch().setSide(0);
            }
            else {
                // No target yet: keep moving.
                this.mover.moveTowardTarget();
            }

            // The row is refreshed from the current tile on every moving update.
            this.fetch().setRow(GameController.getInstance().getTileMap().snapToCell(this.fetch().getPosition()).getY());
        }
    }

    @Override
    public final void paint(Painter painter, int cx, int cy) {
        this.fetch().getAnimation().paintTiles(painter, this.fetch().getPosition().getX() + cx, this.fetch().getPosition().getY() + cy);
    }

}
