package unnamed;

/**
 * A sheep's melee attack: while a monster stands in its Session's window the sheep holds still, and it hits
 * each time the Session's cooldown has filled.
 */
public final class TurnController extends ActionBase {
	private Session stage;

	public final void setStage(Session stage) {
		this.stage = stage;
	}

	public final void update() {
		super.update();
		this.stage.getList().addValue(1);
		if (isActive()) {
			this.stage.getHolder().findTarget();
			if (this.stage.getHolder().getTarget() != null) {
				start();
				if (this.stage.getList().isFull()) {
					this.stage.getList().setValue(0);
					this.stage.hit();
				}
			}
		}
	}
}
