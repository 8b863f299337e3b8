package unnamed;

public class ActorBase extends UnitAction {

    // References
    private Actor2 actor;
    private Actor owner;
    private Controller controller;

    protected final Actor2 getActor() {
        return this.actor;
    }

    public final void setOwner(Actor item) {
        this.owner = item;
    }

    public final void setTarget(Controller item) {
        this.controller = item;
    }

    /**
     * setOwner and setTarget must run before begin. Every begin creates a new actor from the
     * owner.
     */
    protected final void begin() {
        super.begin();
        this.actor = this.owner.createActor();
        this.actor.getCursor().setSlotIndex(0);
        this.controller.setSlot(this.actor);
        this.actor.setOwner(this.owner);
    }

    @Override
    protected void step() {
        this.actor.pause();
    }

    @Override
    protected final Point getTargetPosition() {
        return this.controller.getPosition();
    }

    @Override
    protected final boolean isDone() {
        // The action ends once the created actor reports that it can be removed.
        return this.actor.canRemove();
    }

    @Override
    protected final void finish() {
        // Slot index 2 and timer state 3 are set together when the action finishes.
        this.actor.getCursor().setSlotIndex(2);
        this.getEntity().getCursor().getTimer().setState(3);
        this.getEntity().getCursor().getTimer().setActive(true);
    }

    @Override
    protected final boolean hasOwner() {
        return this.owner != null;
    }

    @Override
    protected final void cancel() {
        // Disposes the holder only while the actor still cannot be removed.
        if (this.actor.canRemove() == false) {
            this.actor.getHolder().dispose();
        }
    }

}
