package unnamed;

import game.main.GameController;

public final class LaneMover extends ScreenWrapper {

    private int laneChangeState = 0;
    private int direction;

    public LaneMover(Component inner) {
        super(inner);
        // Reserves its own state id (the lane change); the first block of advance acts only
        // while that state is selected.
        this.laneChangeState = this.getStates().nextId();
    }

    public final void setDirection(int value) {
        this.direction = value;
    }

    @Override
    public final void onEnter() {
        this.getInner().onEnter();
    }

    @Override
    public final void advance() {
        this.getInner().advance();

        if (this.getStates().getSelected() == this.laneChangeState) {
            if (this.getOwner().getMover().isAtTarget()) {
                this.getOwner().getCursor().setSide(-1);
                // Moves the target on by three cells; for example, X 100 with a step of 4 becomes
                // 88.
                int targetX = this.getOwner().getMover().getTarget().getX() - (GameController.getInstance().getTileMap().getStepX() * 3);
                this.getOwner().getMover().getTarget().setX(targetX);
                this.getInner().resumeWalk();
            }
            else {
                this.getOwner().getMover().advance();
            }

            // Runs after either branch, so the row always follows the tile under the cursor.
            this.getOwner().getCursor().setRow(GameController.getInstance().getTileMap().snapToCell(this.getOwner().getCursor().getPosition()).getY());
        }

        if (this.isWalking() && this.getOwner().getMover().isAtTarget()) {
            Point cell = GameController.getInstance().getTileMap().getGridPoint(this.getOwner().getCursor().getPosition());

            // Direction 4 checks the tile at Y - 1 and direction 8 the tile at Y + 1. Any other
            // value checks the current tile.
            if (this.direction == 0x0004) {
                cell.setY(cell.getY() - 1);
            }
            else if (this.direction == 0x0008) {
                cell.setY(cell.getY() + 1);
            }

            Controller ctrl = GameController.getInstance().getTileMap().getTile(cell);
            // Only a controller with no owner can be entered. Otherwise the owner falls through to
            // the one-step pull-back below.
            if (ctrl != null && ctrl.getOwner() == null) {
                if (this.getStates().select(this.laneChangeState)) {
                    this.getOwner().getCursor().setSide(0);
                    int targetY = 0;

                    if (this.direction == 0x0004) {
                        // The owner's Y moves by one step; it becomes 0 if direction is neither 4
                        // nor 8.
                        targetY = this.getOwner().getMover().getTarget().getY() - GameController.getInstance().getTileMap().getStepY();
                    }
                    else if (this.direction == 0x0008) {
                        targetY = this.getOwner().getMover().getTarget().getY() + GameController.getInstance().getTileMap().getStepY();
                    }

                    this.getOwner().getMover().getTarget().setY(targetY);
                    this.getOwner().getCursor().getAnimation().setSequence(0);
                    this.getOwner().getCursor().getAnimation().setLooping(true);
                }

                // Returns even when select fails, so a free neighbour always skips the X
                // pull-back.
                return;
            }

            // Blocked neighbour: the target X moves on one cell, so X 100 with a step of 4 becomes 96.
            int targetX = this.getOwner().getMover().getTarget().getX() - GameController.getInstance().getTileMap().getStepX();
            this.getOwner().getMover().getTarget().setX(targetX);
        }
    }

}
