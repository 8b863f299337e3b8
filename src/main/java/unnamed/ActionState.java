package unnamed;

public final class ActionState extends UnitAction {
	private Equipment controller;

	public final void setController(Equipment controller) {
		this.controller = controller;
	}

	protected final void onStart() {
		this.controller.use();
	}

	protected final Point getTarget() {
		return this.controller.getPosition();
	}

	/**
	 * Finishes once the equipment can no longer be used.
	 */
	protected final boolean isComplete() {
		return !this.controller.canUse();
	}

	protected final void onFinish() {
		this.getUnit().getCursor().getAnimation().setSequence(3);
		this.getUnit().getCursor().getAnimation().setLooping(true);
		// Slot 6 feeds SpawnQueue.addLevelToQueues.
		SpawnQueue.recordEvent(6);
	}

	protected final boolean isBlocked() {
		return this.controller.isPending();
	}

	protected final void onCancel() {
		this.controller.clearPending();
	}
}
