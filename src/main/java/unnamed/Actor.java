package unnamed;

public abstract class Actor implements Tickable {

    /**
     * After release, getTicker returns null and the recharge methods throw.
     */
    public final void release() {
        this.ticker = null;
        this.recharge = null;
    }

    private Ticker ticker = new Ticker(this);

    private int buildTime;
    private int cost;
    private int type;

    private ValueRange recharge = new ValueRange();

    public final Ticker getTicker() {
        return this.ticker;
    }

    public final void setBuildTime(int value) {
        this.buildTime = value;
    }

    public final int getBuildTime() {
        return this.buildTime;
    }

    protected final void setType(int value) {
        this.type = value;
    }

    public final int getType() {
        return this.type;
    }

    protected final void setCost(int value) {
        this.cost = value;
    }

    public final int getCost() {
        return this.cost;
    }

    protected final void setRechargeTime(int value) {
        // A new recharge time also fills the recharge, so the card starts ready.
        this.recharge.setMax(value);
        this.recharge.fillToMax();
    }

    public final int getRechargeTime() {
        return this.recharge.getMax();
    }

    public final int getRecharge() {
        return this.recharge.getValue();
    }

    public final void resetRecharge() {
        // Only this method and advanceRecharge change the value after setup.
        this.recharge.setValue(0);
    }

    public final void advanceRecharge() {
        // The count stops at the max, and extra increments are ignored.
        if (!this.recharge.isFull()) {
            this.recharge.addValue(1);
        }
    }

    public final boolean isRecharged() {
        return this.recharge.isFull();
    }

    /**
     * start, advance and draw only forward to the subclass hooks.
     */
    public final void start() {
        this.onStart();
    }

    public final void advance() {
        this.onUpdate();
    }

    public final void draw(Painter handle, int cx, int cy) {
        this.onRender(handle, cx, cy);
    }

    protected abstract void onStart();

    protected abstract void onUpdate();

    protected abstract void onRender(Painter handle, int cx, int cy);

    public abstract Building createBuilding();

}
