package unnamed;

public final class TimedSkill extends ScreenWrapper {
	private int timedState;
    private ValueRange timer;

    public TimedSkill(Component inner) {
        super(inner);
        this.timedState = 0;
        this.timer = new ValueRange();
        this.timedState = this.getStates().nextId();
        this.timer.setMax(50);
    }

    public final void advance() {
        this.getInner().advance();
        
        // Counts only while its own state (reserved at construction) is selected. Once the timer
        // is full, each tick hands back to the base (endState) instead of counting.
        if (this.getStates().getSelected() == this.timedState) {
            if (this.timer.isFull()) {
                this.endState();
                return;
            }
            this.timer.addValue(1);
        }
    }

    public final void onEnter() {
        this.getInner().onEnter();
    }
}
