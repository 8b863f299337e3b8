package unnamed;

public abstract class Actor implements Tickable {

    /**
     * After release, getHolder returns null and the count methods throw.
     */
    public final void release() {
        this.holder = null;
        this.counter = null;
    }

    private Ticker holder = new Ticker(this);

    private int id;
    private int cost;
    private int level;

    private ValueRange counter = new ValueRange();

    public final Ticker getHolder() {
        return this.holder;
    }

    public final void setDamage(int value) {
        this.id = value;
    }

    public final int getDamage() {
        return this.id;
    }

    protected final void setType(int value) {
        this.level = value;
    }

    public final int getType() {
        return this.level;
    }

    protected final void setCost(int value) {
        this.cost = value;
    }

    public final int getCost() {
        return this.cost;
    }

    protected final void setMaxCount(int value) {
        // Setting a new max also fills the counter, so it starts full.
        this.counter.setMax(value);
        this.counter.fillToMax();
    }

    public final int getMaxCount() {
        return this.counter.getMax();
    }

    public final int getCount() {
        return this.counter.getValue();
    }

    public final void resetCount() {
        // Only this method and incrementCount change the value after setup.
        this.counter.setValue(0);
    }

    public final void incrementCount() {
        // The count stops at the max, and extra increments are ignored.
        if (this.counter.isFull() == false) {
            this.counter.addValue(1);
        }
    }

    public final boolean isCountFull() {
        return this.counter.isFull();
    }

    /**
     * start, advance and draw only forward to the subclass hooks.
     */
    public final void start() {
        this.onStart();
    }

    public final void advance() {
        this.onStop();
    }

    public final void draw(Painter handle, int cx, int cy) {
        this.onRender(handle, cx, cy);
    }

    protected abstract void onStart();

    protected abstract void onStop();

    protected abstract void onRender(Painter handle, int cx, int cy);

    public abstract Building createActor();

}
