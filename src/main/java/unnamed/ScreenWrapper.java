package unnamed;

/**
 * Forwards lifecycle calls to the wrapped component. The world is copied from it at construction.
 */
public abstract class ScreenWrapper extends Component {
    private Component inner;

    public ScreenWrapper(Component inner) {
        this.inner = inner;
        this.setWorld(inner.getWorld());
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

    public final void onUpdate() {
        this.inner.onUpdate();
    }

    public final void onRender() {
        this.inner.onRender();
    }

    public final boolean isFinished() {
        return this.inner.isFinished();
    }
}
