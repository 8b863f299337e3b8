package unnamed;

/**
 * A special cell. Inactive it blocks shots and sheep and slows monsters; active it only slows.
 * Only group-1 cards (the bomb kind) may be placed on it, and the bomb triggers it.
 */
public final class Unit extends Controller {
    private boolean active;

    public Unit(int active) {
        this.active = active != 0;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void trigger() {
        this.active = true;
    }

    public final boolean canPlace(Actor card) {
        return this.getOwner() == null && Battle.CARD_DATA[card.getType()][3] == 1;
    }
}
