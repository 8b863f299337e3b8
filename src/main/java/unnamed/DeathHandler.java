package unnamed;

public final class DeathHandler {

    // References
    private Unit2 unit;
    private Ticker handle;

    public final void setUnit(Unit2 item) {
        this.unit = item;
    }

    public final void setHandle(Ticker item) {
        this.handle = item;
    }

    public final void check() {
        // A value of exactly zero also counts, not only negative values.
        if (this.unit.getStats().getValue() <= 0) {
            MusicPlayer.playWav("12");
            SpawnQueue.recordHit(5);
            this.handle.remove();
        }
    }

}
