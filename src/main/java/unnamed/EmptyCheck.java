package unnamed;

public final class EmptyCheck extends Controller {

    @Override
    public final boolean matches(Actor item) {
        // Ignores the actor and matches only while this controller has no owner.
        return this.getOwner() == null;
    }

}
