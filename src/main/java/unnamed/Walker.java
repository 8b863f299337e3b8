package unnamed;

import game.main.GameController;

public final class Walker extends ScreenWrapper {

    private int firstLane;
    private int secondLane;
    private int speed;

    public Walker(Component item) {
        super(item);
        // Becomes the owner's X velocity when the second lane is entered.
        this.speed = 800;
        // Lanes are reserved in this order. onExit moves from the first lane to lane 0, then to
        // the second lane.
        this.firstLane = this.getWorld().newLane();
        this.secondLane = this.getWorld().newLane();
        this.getWorld().newLane();
    }

    public final void startWalk() {
        // Each switch releases first, then commits only if isLane accepts the target lane.
        this.getWorld().release();

        if (this.getWorld().isLane(this.firstLane)) {
            this.getWorld().commit();
            this.getOwner().getCursor().setSlotIndex(0);
            // The timer takes the cursor speed before its state is set to 3.
            this.getOwner().getCursor().getTimer().setSpeed(this.getOwner().getCursor().getSpeed());
            this.getOwner().getCursor().getTimer().setState(3);
        }
    }

    @Override
    public final void onEnter() {
        this.getInner().onEnter();
    }

    @Override
    public final void onExit() {
        this.getInner().onExit();

        // The first lane leaves for lane 0 only after the timer has finished.
        if (this.getWorld().getLane() == this.firstLane && this.getOwner().getCursor().getTimer().isFinished()) {
            this.getWorld().release();

            Walker mover = this;
            if (this.getWorld().isLane(0)) {
                mover.getWorld().commit();
                mover.getOwner().getCursor().getTimer().setState(4);
            }
        }

        Walker mover = this;
        // Runs after the first block in the same call, so one exit may pass more than one switch.
        if (this.getWorld().getLane() == 0 && this.getOwner().getCursor().getTimer().isFinished()) {
            this.getWorld().release();

            mover = this;
            if (this.getWorld().isLane(mover.secondLane)) {
                mover.getWorld().commit();
                mover.getOwner().getCursor().setSlotIndex(0);
                mover.getOwner().getStats().getVelocity().setX(mover.speed);
                // Starts X at the global index and Y at the cursor Y, moving at 800.
                mover.getOwner().getStats().getPosition().setX(GameController.getInstance().getStats().getIndex());
                mover.getOwner().getStats().getPosition().setY(mover.getOwner().getCursor().getPosition().getY());
                mover.getOwner().getCursor().setAction(2);
                mover.getOwner().getCursor().getTimer().setState(5);
                mover.getOwner().getCursor().getTimer().setActive(true);
            }
        }

        if (this.getWorld().getLane() == this.secondLane) {
            // On the second lane, an exit with stats not full fills them; a later exit with full
            // stats pauses the sprite.
            if (this.getOwner().getStats().isFull()) {
                this.getOwner().getSprite().pause();
            }
            else {
                this.getOwner().getStats().fillToMax();
            }
        }
    }

}
