/*
 * Once both setters have run, check removes the owner's ticker when its health is zero or below,
 * after playing sound "12" and recording event 5.
 */
package unnamed;

public final class DeathHandler {

    private HealthBar healthBar;
    private Ticker ticker;

    public final void setHealthBar(HealthBar healthBar) {
        this.healthBar = healthBar;
    }

    public final void setTicker(Ticker ticker) {
        this.ticker = ticker;
    }

    public final void check() {
        if (this.healthBar.getStats().getValue() <= 0) {
            MusicPlayer.playWav("12");
            SpawnQueue.recordEvent(5);
            this.ticker.remove();
        }
    }

}
