package unnamed;

import game.main.GameController;

public final class LaneMover extends ScreenWrapper {

    private int startLane = 0;
    private int direction;

    public LaneMover(Component item) {
        super(item);
        // Reserves its own lane, and the first block of onExit acts only while the world is on
        // that lane.
        this.startLane = this.getWorld().nextId();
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

        if (this.getWorld().getSelected() == this.startLane) {
            if (this.getOwner().getMover().isFull()) {
                this.getOwner().fetch().setSide(-1);
                // Moves the target on by three cells; for example, X 100 with a step of 4 becomes
                // 88.
                int amount = this.getOwner().getMover().getPosition().getX() - (GameController.getInstance().getTileMap().getStepX() * 3);
                this.getOwner().getMover().getPosition().setX(amount);
                this.getInner().pause();
            }
            else {
                this.getOwner().getMover().advance();
            }

            // Runs after either branch, so the row always follows the tile under the cursor.
            this.getOwner().fetch().setRow(GameController.getInstance().getTileMap().snapToCell(this.getOwner().fetch().getPosition()).getY());
        }

        if (this.isFinished() && this.getOwner().getMover().isFull()) {
            LaneMover mover = this;
            Point index = GameController.getInstance().getTileMap().getGridPoint(this.getOwner().fetch().getPosition());

            // Direction 4 checks the tile at Y - 1 and direction 8 the tile at Y + 1. Any other
            // value checks the current tile.
            if (mover.direction == 0x0004) {
                index.setY(index.getY() - 1);
            }
            else if (mover.direction == 0x0008) {
                index.setY(index.getY() + 1);
            }

            Controller ctrl = GameController.getInstance().getTileMap().getTile(index);
            // Only a controller with no owner can be entered. Otherwise the owner falls through to
            // the one-step pull-back below.
            if (ctrl != null && ctrl.getOwner() == null) {
                mover = this;
                if (this.getWorld().select(mover.startLane)) {
                    mover.getOwner().fetch().setSide(0);
                    int amount = 0;

                    if (mover.direction == 0x0004) {
                        // The owner's Y moves by one step; it becomes 0 if direction is neither 4
                        // nor 8.
                        amount = mover.getOwner().getMover().getPosition().getY() - GameController.getInstance().getTileMap().getStepY();
                    }
                    else if (mover.direction == 0x0008) {
                        amount = mover.getOwner().getMover().getPosition().getY() + GameController.getInstance().getTileMap().getStepY();
                    }

                    mover.getOwner().getMover().getPosition().setY(amount);
                    mover.getOwner().fetch().getAnimation().setSequence(0);
                    mover.getOwner().fetch().getAnimation().setLooping(true);
                }

                // Returns even when select fails, so a free neighbour always skips the X
                // pull-back.
                return;
            }

            // Blocked neighbour: the target X moves on one cell, so X 100 with a step of 4 becomes 96.
            int amount = this.getOwner().getMover().getPosition().getX() - GameController.getInstance().getTileMap().getStepX();
            this.getOwner().getMover().getPosition().setX(amount);
        }
    }

}
