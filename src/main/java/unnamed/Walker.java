package unnamed;

import game.main.GameController;

public final class Walker extends ScreenWrapper {

    private int fleeState;
    private int runState;
    private int runSpeed;

    public Walker(Component inner) {
        super(inner);
        // Becomes the owner's X velocity when the run state is entered.
        this.runSpeed = 800;
        // State ids are reserved in this order (the third is never used). advance moves from the
        // flee state to state 0, then to the run state.
        this.fleeState = this.getStates().nextId();
        this.runState = this.getStates().nextId();
        this.getStates().nextId();
    }

    public final void startFlee() {
        // Each switch releases first, then locks only if select accepts the target state.
        this.getStates().unlock();

        if (this.getStates().select(this.fleeState)) {
            this.getStates().lock();
            this.getOwner().getCursor().setSide(0);
            // The animation takes the cursor kind before its row is set to 3.
            this.getOwner().getCursor().getAnimation().setSprite(this.getOwner().getCursor().getKind());
            this.getOwner().getCursor().getAnimation().setSequence(3);
        }
    }

    @Override
    public final void onEnter() {
        this.getInner().onEnter();
    }

    @Override
    public final void advance() {
        this.getInner().advance();

        // The flee state leaves for state 0 only after the animation has finished.
        if (this.getStates().getSelected() == this.fleeState && this.getOwner().getCursor().getAnimation().isFinished()) {
            this.getStates().unlock();

            if (this.getStates().select(0)) {
                this.getStates().lock();
                this.getOwner().getCursor().getAnimation().setSequence(4);
            }
        }

        // Runs after the first block in the same call, so one tick may pass more than one switch.
        if (this.getStates().getSelected() == 0 && this.getOwner().getCursor().getAnimation().isFinished()) {
            this.getStates().unlock();

            if (this.getStates().select(this.runState)) {
                this.getStates().lock();
                this.getOwner().getCursor().setSide(0);
                this.getOwner().getMover().getVelocity().setX(this.runSpeed);
                // Runs to the right end of the grid at the cursor Y, moving at 800.
                this.getOwner().getMover().getTarget().setX(GameController.getInstance().getTileMap().getGridWidth());
                this.getOwner().getMover().getTarget().setY(this.getOwner().getCursor().getPosition().getY());
                this.getOwner().getCursor().setDirection(2);
                this.getOwner().getCursor().getAnimation().setSequence(5);
                this.getOwner().getCursor().getAnimation().setLooping(true);
            }
        }

        if (this.getStates().getSelected() == this.runState) {
            // In the run state the owner runs on until it stands on its target, then leaves the
            // world (and its list), as if it had fled.
            if (this.getOwner().getMover().isAtTarget()) {
                this.getOwner().getTicker().remove();
            }
            else {
                this.getOwner().getMover().advance();
            }
        }
    }

}
