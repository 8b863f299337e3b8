package unnamed;

public abstract class Controller
{
    private Building owner;

    private Point offset = new Point();

    private TileMap unitSlot;

    public abstract boolean canPlace(Actor card);

    final void setSlot(TileMap map)
    {
        unitSlot = map;
    }

    protected final TileMap getSlot()
    {
        return unitSlot;
    }

    /**
     * Also makes this the owner's target. detach clears only this side, so the owner keeps the
     * reference.
     */
    public final void attach(Building left)
    {
        owner = left;

        owner.setTarget(this);
    }

    public final Building getOwner()
    {
        return owner;
    }

    public final void detach()
    {
        owner = null;
    }

    public final Point getOffset()
    {
        return offset;
    }

    /**
     * Needs setSlot first; the offset is converted through the map.
     */
    public final Point getPosition()
    {
        return unitSlot.toScreenPoint(offset);
    }
}
