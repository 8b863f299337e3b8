package unnamed;

public final class Cursor {

    private Point position;

    // Properties
    private int slotIndex;

    private int speed;
    private int row;
    private int action;

    /**
     * Stays null until setTimer is called, and becomes null again after dispose.
     */
    private LevelState timer;

    public Cursor() {
        this.position = new Point();
    }

    public final void dispose() {
        // Releases only a set timer. After dispose, getPosition returns null.
        if (this.timer != null) this.timer.release();
        this.timer = null;
        this.position = null;
    }

    public final Point getPosition() {
        return this.position;
    }

    public final void setAction(int value) {
        this.action = value;
    }

    public final int getAction() {
        return this.action;
    }

    public final void setTimer(LevelState state) {
        this.timer = state;
    }

    public final LevelState getTimer() {
        return this.timer;
    }

    public final void setSpeed(int value) {
        this.speed = value;
    }

    public final int getSpeed() {
        return this.speed;
    }

    public final void setSlotIndex(int value) {
        // Callers use -1, 0 and 2 here.
        this.slotIndex = value;
    }

    public final int getSlotIndex() {
        return this.slotIndex;
    }

    public final void setRow(int value) {
        this.row = value;
    }

    public final int getRow() {
        return this.row;
    }
    
}
