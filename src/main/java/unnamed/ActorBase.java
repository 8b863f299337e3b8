package unnamed;

public class ActorBase extends UnitAction {

    private Building actor;
    private Actor owner;
    private Controller controller;

    protected final Building getActor() {
        return this.actor;
    }

    public final void setOwner(Actor item) {
        this.owner = item;
    }

    public final void setTarget(Controller item) {
        this.controller = item;
    }

    /**
     * setOwner and setTarget must run before prepare. Every prepare creates a new actor from the
     * owner.
     */
    protected final void prepare() {
        super.prepare();
        this.actor = this.owner.createActor();
        this.actor.getCursor().setSide(0);
        this.controller.attach(this.actor);
        this.actor.setOwner(this.owner);
    }

    @Override
    protected void onStart() {
        this.actor.decayLife();
    }

    @Override
    protected final Point getTarget() {
        return this.controller.getPosition();
    }

    @Override
    protected final boolean isComplete() {
        // The action ends once the created actor reports that it can be removed.
        return this.actor.canRemove();
    }

    @Override
    protected final void onFinish() {
        // Slot index 2 and timer state 3 are set together when the action finishes.
        this.actor.getCursor().setSide(2);
        this.getUnit().getCursor().getAnimation().setSequence(3);
        this.getUnit().getCursor().getAnimation().setLooping(true);
    }

    @Override
    protected final boolean isBlocked() {
        return this.owner != null;
    }

    @Override
    protected final void onCancel() {
        // Removes the actor only while it still cannot be removed.
        if (this.actor.canRemove() == false) {
            this.actor.getTicker().remove();
        }
    }

}
