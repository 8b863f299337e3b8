package unnamed;

public class ActorBase extends UnitAction {

    private Building building;
    private Actor card;
    private Controller tile;

    protected final Building getBuilding() {
        return this.building;
    }

    public final void setCard(Actor card) {
        this.card = card;
    }

    public final void setTile(Controller tile) {
        this.tile = tile;
    }

    /**
     * setCard and setTile must run before prepare. Every prepare creates a new building from the card.
     * 
     */
    protected final void prepare() {
        super.prepare();
        this.building = this.card.createBuilding();
        this.building.getCursor().setSide(0);
        this.tile.attach(this.building);
        this.building.setCard(this.card);
    }

    @Override
    protected void work() {
        this.building.advanceBuild();
    }

    @Override
    protected final Point getTarget() {
        return this.tile.getPosition();
    }

    @Override
    protected final boolean isComplete() {
        // The job ends once the building is built.
        return this.building.isBuildDone();
    }

    @Override
    protected final void onFinish() {
        // When the job ends the building joins side 2 (buildings) and the sheep plays sequence 3.
        this.building.getCursor().setSide(2);
        this.getUnit().getCursor().getAnimation().setSequence(3);
        this.getUnit().getCursor().getAnimation().setLooping(true);
    }

    @Override
    protected final boolean isValid() {
        return this.card != null;
    }

    @Override
    protected final void onEnd() {
        // A building still unbuilt when the job ends is removed.
        if (!this.building.isBuildDone()) {
            this.building.getTicker().remove();
        }
    }

}
