package unnamed;

public final class TimedSkill extends ScreenWrapper {
	private int startState;
    private ValueRange timer;

    public TimedSkill(Component component) {
        super(component);
        this.startState = 0;
        this.timer = new ValueRange();
        this.startState = this.getWorld().nextId();
        this.timer.setMax(50);
    }

    public final void onExit() {
        this.getInner().onExit();
        
        // Counts only while the phase equals the time captured at construction. Once the range is
        // full, each exit renders instead of counting.
        if ((this.getWorld().getSelected() == this.startState ? 1 : 0) != 0) {
            if (this.timer.isFull()) {
                this.onRender();
                return;
            }
            this.timer.addValue(1);
        }
    }

    public final void onEnter() {
        this.getInner().onEnter();
    }
}
