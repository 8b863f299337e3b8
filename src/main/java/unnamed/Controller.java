/*
 * Represents one cell slot on the tile map that may hold a Building; subclasses decide through
 * canPlace which cards the slot accepts.
 */
package unnamed;

public abstract class Controller
{
    private Building owner;

    private Point cell = new Point();

    private TileMap tileMap;

    public abstract boolean canPlace(Actor card);

    final void setTileMap(TileMap map)
    {
        tileMap = map;
    }

    protected final TileMap getTileMap()
    {
        return tileMap;
    }

    public final void attach(Building building)
    {
        owner = building;

        // The link goes both ways, so the building can find its slot; detach clears only this side
        // and does not call the building.
        owner.setTile(this);
    }

    public final Building getOwner()
    {
        return owner;
    }

    public final void detach()
    {
        owner = null;
    }

    public final Point getCell()
    {
        return cell;
    }

    /**
     * Needs setTileMap first; the cell is converted through the map.
     */
    public final Point getPosition()
    {
        return tileMap.toPixelPoint(cell);
    }
}
