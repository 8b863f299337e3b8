package unnamed;

import game.main.GameController;

public abstract class SceneBase extends Entity implements SpeedModifier, Controllable {

    // References
    private ActorBase actorAction;
    private ItemAction itemAction;

    // Positions
    private Point offset;

    // Size
    private Dimensions size;

    public SceneBase() {
        this.actorAction = new ActorBase();
        this.itemAction = new ItemAction();
        this.offset = new Point();
        this.size = new Dimensions();

        // Initialize
        this.getMenu().setListener(this);
        this.add(new ActionBase());
    }

    public final void adjustSpeed(Point item) {
        // Get target
        Controller type = GameController.getInstance().getStats().findControllerAt(this.getCursor().getPosition());
        // With no controller under the cursor, the speed stays unchanged.
        if (type == null) {
            return;
        }

        // Check type
        if (type instanceof Unit) {
            Unit unit = ((Unit)type);
            if (unit.isActive()) {
                // Halves X using integer division: 7 becomes 3.
                item.setX((item.getX() * 50) / 100);
            }
            else if (this.getMenu().getCount().getValue() > 0) {
                this.getController().pause();
                item.setX(0);
            }
        }
    }

    public final void setActorBase(ActorBase item) {
        this.actorAction = item;
    }

    public final void setActor(Actor item) {
        this.actorAction.setOwner(item);
    }

    public final void setTarget(Controller item) {
        this.actorAction.setTarget(item);
    }

    public final void startActorAction() {
        this.setAction((UnitAction)this.actorAction);
        this.update();
    }

    public final void setItem(Equipment item) {
        this.itemAction.setItem(item);
        // The item is marked pending as soon as it is assigned, before the action starts.
        item.markPending();
    }

    public final void startItemAction() {
        this.setAction(this.itemAction);
        this.update();
    }

    @Override
    protected void init() {
        // The returned frame is read as x offset, y offset, width and height, so it needs at least
        // four entries.
        short[] frame = this.getCursor().getTimer().getTiles().findBox(5, this.getCursor().getSpeed(), 0, 0, 0, 0, 0, 0, 0);
        this.offset.setX(frame[0]);
        this.offset.setY(frame[1]);
        this.size.setWidth(frame[2]);
        this.size.setHeight(frame[3]);
    }

    protected final void drawSprite(Painter handle, int offX) {
        // offX shifts only the horizontal position. Vertical position is offset plus cursor Y.
        this.getStats().draw(handle, this.offset.getX() + this.getCursor().getPosition().getX() + offX, 
            this.offset.getY() + this.getCursor().getPosition().getY(), this.size.getWidth(), this.size.getHeight());
    }

}
