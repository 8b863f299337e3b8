/*
 * Small lifecycle for an entity. begin enters state 1 (heading out), arrival gives state 2, where
 * the attack runs until it finishes, and finish (3) or kill (4) send the entity back toward X 0 in
 * direction 1 with its health zeroed. update drives these changes each tick. The entity must be
 * set before any other call. onStateChanged fires for begin, kill and finish, but not for the
 * moves to 2 or 0 made inside update.
 */
package unnamed;

public abstract class StateMachine {

    protected int state = 0;

    private Entity entity;

    protected final void setEntity(Entity entity) {
        this.entity = entity;
    }

    protected final Entity getEntity() {
        return this.entity;
    }

    public final void begin() {
        this.state = 1;
        this.onStateChanged();
    }

    public final boolean isStarting() {
        return this.state == 1;
    }

    public final void kill() {
        this.state = 4;
        this.entity.getMover().getTarget().setX(0);
        this.entity.getCursor().setDirection(1);
        // Health is zeroed here, but the health check in update skips states 3 and 4, so the
        // entity is not killed again.
        this.entity.getHealthBar().getStats().setValue(0);
        this.entity.getAttack().reset();
        this.onStateChanged();
    }

    public final boolean isKilled() {
        return this.state == 4;
    }

    public final void finish() {
        this.state = 3;
        this.entity.getMover().getTarget().setX(0);
        this.entity.getCursor().setDirection(1);
        this.entity.getHealthBar().getStats().setValue(0);
        this.entity.getAttack().reset();
        this.onStateChanged();
    }

    public final boolean isFinished() {
        return this.state == 3;
    }

    public void update() {
        if (this.isStarting()) {
            // Arriving while starting moves to state 2 and pauses the attack. An inactive
            // attack finishes at once.
            if (this.entity.getMover().isAtTarget()) {
                this.state = 2;
                this.entity.getAttack().pause();
            }
            else {
                if (this.entity.getAttack().isActive() == false) {
                    this.finish();
                }
                else {
                    this.entity.getMover().advance();
                }
            }
        }

        // A finish made earlier in this same call is caught here, so the return trip starts on
        // that tick.
        if (this.isFinished() || this.isKilled()) {
            if (this.entity.getMover().isAtTarget()) {
                // Returns to 0 and hides the entity once it has arrived.
                this.state = 0;
                this.entity.setVisible(false);
            }
            else {
                this.entity.getMover().advance();
            }
        }
        else {
            // Any state other than 3 or 4, including 0, is killed once its health is zero or below.
            if (this.entity.getHealthBar().getStats().getValue() <= 0) {
                this.kill();
            }
        }

        // While the attack is unfinished it is started again on every tick, and a finished attack
        // moves the machine to state 3.
        if (this.state == 2) {
            if (this.entity.getAttack().isFinished()) {
                this.finish();
            }
            else {
                this.entity.getAttack().start();
            }
        }
    }

    protected abstract void onStateChanged();

}
