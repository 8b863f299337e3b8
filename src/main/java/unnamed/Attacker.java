package unnamed;

import game.main.GameController;

public final class Attacker extends Actor3 {

    // references
    private Mover mover;

    public Attacker() {
        this.mover = new Mover(this);
    }

    @Override
    public final void dispose() {
        this.mover.release();
        this.mover = null;
    }

    @Override
    public final void start() {
        // Selector offset, speed 6 and the move target from the cursor action are reset on every
        // start.
        this.getTarget().getSelector().setPosition(-16, 16);
        this.mover.getPosition().setSpeed(6);
        this.mover.setTarget(this.getCursor().getAction());
        this.getCursor().getTimer().setActive(true);
    }

    public final Mover getMover() {
        return this.mover;
    }

    @Override
    public final void update() {
        // State 1 is set below after a hit. From then on the attacker only waits for the timer to
        // finish, then clears.
        if (this.getCursor().getTimer().getState() == 1) {
            if (this.getCursor().getTimer().isFinished()) {
                this.getBody().clear();
            }
        }
        else {
            this.getTarget().getSelector().findTarget();

            // A tile is made only for targets owned by an Actor2. The target is paused and the
            // attacker stops moving.
            if (this.getTarget().getSelector().getTarget() != null) {
                if (this.getTarget().getSelector().getTarget().getOwner() instanceof Actor2) {
                    Tile.create(this.getCursor().getPosition().getX(), this.getCursor().getPosition().getY(), this.getTarget().getSelector().getTarget().getCursor().getRow());
                }

                this.getTarget().pause();
                this.getCursor().getTimer().setState(1);
                this.getCursor().setSlotIndex(0);
            }
            else {
                // No target yet: keep moving.
                this.mover.start();
            }

            // The row is refreshed from the current tile on every moving update.
            this.getCursor().setRow(GameController.getInstance().getStats().getTile(this.getCursor().getPosition()).getValue());
        }
    }

    @Override
    public final void draw(Painter painter, int cx, int cy) {
        this.getCursor().getTimer().draw(painter, this.getCursor().getPosition().getX() + cx, this.getCursor().getPosition().getY() + cy);
    }

}
