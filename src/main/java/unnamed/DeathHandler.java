package unnamed;

public final class DeathHandler {

    // References
    private HealthBar unit;
    private Ticker handle;

    public final void setUnit(HealthBar item) {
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
