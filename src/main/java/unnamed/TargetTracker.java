/*
 * Action that, while active after the base update, searches for a target on each update and starts
 * itself when one is found. hasTarget reports only the latest update's result.
 */
package unnamed;

public final class TargetTracker extends ActionBase {

    private TargetSelector selector;
    private boolean found;

    public final void setSelector(TargetSelector selector) {
        this.selector = selector;
    }

    @Override
    public final void update() {
        super.update();
        this.found = false;
        if (isActive()) {
            selector.findTarget();
            if (selector.getTarget() != null) {
                this.found = true;
                start();
            }
        }
    }
    
    public final boolean hasTarget() {
        return this.found;
    }

}
