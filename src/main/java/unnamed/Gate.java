package unnamed;

public final class Gate extends Controller {

    @Override
    public final boolean canPlace(Actor card) {
        // Ignores the card and matches only while this controller has no owner.
        return this.getOwner() == null;
    }

}
