package unnamed;

/**
 * A sheep's melee attack: while a monster stands in its Session's window the sheep holds still, and it hits
 * each time the Session's cooldown has filled.
 */
public final class TurnController extends ActionBase {
	private Session session;

	public final void setSession(Session stage) {
		this.session = stage;
	}

	public final void update() {
		super.update();
		this.session.getCooldown().addValue(1);
		if (isActive()) {
			this.session.getSelector().findTarget();
			if (this.session.getSelector().getTarget() != null) {
				start();
				if (this.session.getCooldown().isFull()) {
					this.session.getCooldown().setValue(0);
					this.session.hit();
				}
			}
		}
	}
}
