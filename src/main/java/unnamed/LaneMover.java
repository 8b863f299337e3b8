package unnamed;

import game.main.GameController;

public final class LaneMover extends ScreenWrapper {

    private int startLane = 0;
    private int direction;

    public LaneMover(Component item) {
        super(item);
        // Reserves its own lane, and the first block of onExit acts only while the world is on
        // that lane.
        this.startLane = this.getWorld().newLane();
    }

    public final void setDirection(int value) {
        this.direction = value;
    }

    @Override
    public final void onEnter() {
        this.getInner().onEnter();
    }

    @Override
    public final void onExit() {
        this.getInner().onExit();

        if (this.getWorld().getLane() == this.startLane) {
            if (this.getOwner().getStats().isFull()) {
                this.getOwner().getCursor().setSlotIndex(-1);
                // Pulls the owner back by three steps of the global speed; for example, X 100 with
                // speed 4 becomes 88.
                int amount = this.getOwner().getStats().getPosition().getX() - (GameController.getInstance().getStats().getSpeed() * 3);
                this.getOwner().getStats().getPosition().setX(amount);
                this.getInner().pause();
            }
            else {
                this.getOwner().getStats().fillToMax();
            }

            // Runs after either branch, so the row always follows the tile under the cursor.
            this.getOwner().getCursor().setRow(GameController.getInstance().getStats().getTile(this.getOwner().getCursor().getPosition()).getValue());
        }

        if (this.isFinished() && this.getOwner().getStats().isFull()) {
            LaneMover mover = this;
            Point index = GameController.getInstance().getStats().getTileAt(this.getOwner().getCursor().getPosition());

            // Direction 4 checks the tile at Y - 1 and direction 8 the tile at Y + 1. Any other
            // value checks the current tile.
            if (mover.direction == 0x0004) {
                index.setY(index.getY() - 1);
            }
            else if (mover.direction == 0x0008) {
                index.setY(index.getY() + 1);
            }

            Controller ctrl = GameController.getInstance().getStats().getControllerAt(index);
            // Only a controller with no owner can be entered. Otherwise the owner falls through to
            // the one-step pull-back below.
            if (ctrl != null && ctrl.getOwner() == null) {
                mover = this;
                if (this.getWorld().isLane(mover.startLane)) {
                    mover.getOwner().getCursor().setSlotIndex(0);
                    int amount = 0;

                    if (mover.direction == 0x0004) {
                        // The owner's Y moves by one step; it becomes 0 if direction is neither 4
                        // nor 8.
                        amount = mover.getOwner().getStats().getPosition().getY() - GameController.getInstance().getStats().getStep();
                    }
                    else if (mover.direction == 0x0008) {
                        amount = mover.getOwner().getStats().getPosition().getY() + GameController.getInstance().getStats().getStep();
                    }

                    mover.getOwner().getStats().getPosition().setY(amount);
                    mover.getOwner().getCursor().getTimer().setState(0);
                    mover.getOwner().getCursor().getTimer().setActive(true);
                }

                // Returns even when isLane fails, so a free neighbour always skips the X
                // pull-back.
                return;
            }

            // Blocked neighbour: X moves back one speed step, so X 100 with speed 4 becomes 96.
            int amount = this.getOwner().getStats().getPosition().getX() - GameController.getInstance().getStats().getSpeed();
            this.getOwner().getStats().getPosition().setX(amount);
        }
    }

}
