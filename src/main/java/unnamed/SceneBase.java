package unnamed;

import game.main.GameController;

public abstract class SceneBase extends Entity implements SpeedModifier, Controllable {

    private ActorBase actorAction;
    private ActionState itemAction;

    // 0 at home, 1 walking to the job, 2 working, 3 walking home
    private int phase;

    // Positions
    private Point offset;

    // Size
    private Dimensions size;

    public SceneBase() {
        this.actorAction = new ActorBase();
        this.itemAction = new ActionState();
        this.offset = new Point();
        this.size = new Dimensions();

        this.getMover().setListener(this);
        this.setAttack(new ActionBase());
        // Sheep wait hidden at home until a job sends them out.
        this.setVisible(false);
    }

    public final void adjustSpeed(Point velocity) {
        // The tile under the sheep
        Controller tile = GameController.getInstance().getTileMap().getTileAtPixel(this.getCursor().getPosition());
        // With no controller under the sheep, the speed stays unchanged.
        if (tile == null) {
            return;
        }

        // Check type
        if (tile instanceof Unit) {
            Unit unit = ((Unit)tile);
            if (unit.isActive()) {
                // Halves X using integer division: 7 becomes 3.
                velocity.setX((velocity.getX() * 50) / 100);
            }
            else if (this.getHealthBar().getStats().getValue() > 0) {
                this.getAttack().pause();
                velocity.setX(0);
            }
        }
    }

    public final void setActorBase(ActorBase action) {
        this.actorAction = action;
    }

    public final void setActor(Actor card) {
        this.actorAction.setCard(card);
    }

    public final void setTarget(Controller tile) {
        this.actorAction.setTile(tile);
    }

    public final void startActorAction() {
        this.setAction(this.actorAction);
        this.startAction();
        this.setOut();
    }

    public final void setItem(Equipment item) {
        this.itemAction.setEquipment(item);
        // The item is marked pending as soon as it is assigned, before the action starts.
        item.markPending();
    }

    public final void startItemAction() {
        this.setAction(this.itemAction);
        this.startAction();
        this.setOut();
    }

    private void setOut() {
        this.phase = 1;
        this.getAttack().reset();
        this.getMover().getVelocity().setX(CardPlacer.unitStats[this.getCursor().getKind()][1]);
        this.getCursor().getAnimation().setSequence(0);
        this.getCursor().getAnimation().setLooping(true);
    }

    private void goHome() {
        this.phase = 3;
        this.getCursor().setDirection(1);
        this.getMover().getTarget().setX(0);
        this.getMover().getVelocity().setX(CardPlacer.unitStats[this.getCursor().getKind()][2]);
    }

    /**
     * Drives the job: the sheep walks to its target while its attack is not holding it, works there
     * until the job is complete, then walks home and hides. Being killed or losing the job sends it home
     * at once; the job's onCancel runs whenever a job ends.
     */
    public final void advance() {
        super.advance();
        if (this.phase == 0) {
            return;
        }

        UnitAction job = this.getAction();
        if (this.phase < 3 && (this.getHealthBar().getStats().getValue() <= 0 || !job.isValid())) {
            if (this.getHealthBar().getStats().getValue() <= 0) {
                // A sheep knocked out on its job counts as a knockout in the results.
                GameController.getInstance().incrementKnockoutCount();
            }
            job.onEnd();
            this.goHome();
        }
        if (this.getHealthBar().getStats().getValue() <= 0) {
            this.getAttack().pause();
        }
        this.getAttack().update();

        if (this.phase == 1) {
            if (this.getMover().isAtTarget()) {
                this.phase = 2;
            } else if (this.getAttack().isFinished()) {
                this.getMover().advance();
            }
        } else if (this.phase == 2) {
            job.work();
            if (job.isComplete()) {
                job.onFinish();
                job.onEnd();
                this.goHome();
            }
        } else if (this.getMover().isAtTarget()) {
            this.phase = 0;
            this.getAttack().pause();
            this.setEnabled(false);
            this.setVisible(false);
        } else if (this.getAttack().isFinished()) {
            this.getMover().advance();
        }

        this.getTicker().setOrder(this.getCursor().getRow() * 10000 + 2000 + this.getCursor().getPosition().getY());
    }

    @Override
    protected void init() {
        // The returned frame is read as x offset, y offset, width and height, so it needs at least
        // four entries.
        short[] frame = this.getCursor().getAnimation().getSheet().getRectangle(5, this.getCursor().getKind(), 0, 0, 0, 0, 0, 0, 0);
        this.offset.setX(frame[0]);
        this.offset.setY(frame[1]);
        this.size.setWidth(frame[2]);
        this.size.setHeight(frame[3]);
    }

    protected final void drawHealthBar(Painter painter, int offX, int offY) {
        this.getHealthBar().draw(painter, this.offset.getX() + this.getCursor().getPosition().getX() + offX, 
            this.offset.getY() + this.getCursor().getPosition().getY() + offY, this.size.getWidth(), this.size.getHeight());
    }

}
