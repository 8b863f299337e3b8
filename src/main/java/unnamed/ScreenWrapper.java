package unnamed;

/**
 * Forwards setOwner, setListener, endSkill, endState and isWalking to the wrapped component (each
 * wrapper calls onEnter and advance itself; resumeWalk is not forwarded). It shares the inner
 * component's state counter.
 */
public abstract class ScreenWrapper extends Component {
    private Component inner;

    public ScreenWrapper(Component inner) {
        this.inner = inner;
        this.setStates(inner.getStates());
    }

    public final Component getInner() {
        return this.inner;
    }

    /**
     * Owner and listener go to both objects, so the inner component sees the same owner and
     * listener.
     */
    public final void setOwner(Entity owner) {
        super.setOwner(owner);
        this.inner.setOwner(owner);
    }

    public final void setListener(Listener listener) {
        super.setListener(listener);
        this.inner.setListener(listener);
    }

    public final void endSkill() {
        this.inner.endSkill();
    }

    public final void endState() {
        this.inner.endState();
    }

    public final boolean isWalking() {
        return this.inner.isWalking();
    }
}
