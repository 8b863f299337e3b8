/*
 * Drives a unit action from an Equipment. Work uses it, the target is its position, and the action
 * is complete once it can no longer be used. It stays valid only while the equipment is pending.
 */
package unnamed;

public final class ActionState extends UnitAction {
	private Equipment equipment;

	/**
	 * Must be set before any other method runs, because each one reads equipment without a null
	 * check.
	 */
	public final void setEquipment(Equipment controller) {
		this.equipment = controller;
	}

	protected final void work() {
		this.equipment.use();
	}

	protected final Point getTarget() {
		return this.equipment.getPosition();
	}

	protected final boolean isComplete() {
		return !this.equipment.canUse();
	}

	protected final void onFinish() {
		this.getUnit().getCursor().getAnimation().setSequence(3);
		this.getUnit().getCursor().getAnimation().setLooping(true);
		// Slot 6 feeds SpawnQueue.addLevelToQueues.
		SpawnQueue.recordEvent(6);
	}

	protected final boolean isValid() {
		return this.equipment.isPending();
	}

	protected final void onEnd() {
		this.equipment.clearPending();
	}
}
