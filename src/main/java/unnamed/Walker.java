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
        this.firstLane = this.getWorld().nextId();
        this.secondLane = this.getWorld().nextId();
        this.getWorld().nextId();
    }

    public final void startWalk() {
        // Each switch releases first, then locks only if select accepts the target lane.
        this.getWorld().unlock();

        if (this.getWorld().select(this.firstLane)) {
            this.getWorld().lock();
            this.getOwner().fetch().setSide(0);
            // The animation takes the cursor kind before its row is set to 3.
            this.getOwner().fetch().getAnimation().setSprite(this.getOwner().fetch().getKind());
            this.getOwner().fetch().getAnimation().setSequence(3);
        }
    }

    @Override
    public final void onEnter() {
        this.getInner().onEnter();
    }

    @Override
    public final void onExit() {
        this.getInner().onExit();

        // The first lane leaves for lane 0 only after the animation has finished.
        if (this.getWorld().getSelected() == this.firstLane && this.getOwner().fetch().getAnimation().isFinished()) {
            this.getWorld().unlock();

            Walker mover = this;
            if (this.getWorld().select(0)) {
                mover.getWorld().lock();
                mover.getOwner().fetch().getAnimation().setSequence(4);
            }
        }

        Walker mover = this;
        // Runs after the first block in the same call, so one exit may pass more than one switch.
        if (this.getWorld().getSelected() == 0 && this.getOwner().fetch().getAnimation().isFinished()) {
            this.getWorld().unlock();

            mover = this;
            if (this.getWorld().select(mover.secondLane)) {
                mover.getWorld().lock();
                mover.getOwner().fetch().setSide(0);
                mover.getOwner().getMover().getVelocity().setX(mover.speed);
                // Runs to the right end of the grid at the cursor Y, moving at 800.
                mover.getOwner().getMover().getPosition().setX(GameController.getInstance().getTileMap().getGridWidth());
                mover.getOwner().getMover().getPosition().setY(mover.getOwner().fetch().getPosition().getY());
                mover.getOwner().fetch().setDirection(2);
                mover.getOwner().fetch().getAnimation().setSequence(5);
                mover.getOwner().fetch().getAnimation().setLooping(true);
            }
        }

        if (this.getWorld().getSelected() == this.secondLane) {
            // On the second lane the owner runs on until it stands on its target, then leaves the
            // world (and its list), as if it had fled.
            if (this.getOwner().getMover().isFull()) {
                this.getOwner().getTicker().remove();
            }
            else {
                this.getOwner().getMover().advance();
            }
        }
    }

}
