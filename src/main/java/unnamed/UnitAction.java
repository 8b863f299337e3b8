package unnamed;

import game.main.GameController;

public abstract class UnitAction
{
    private Entity unit;

    protected final void setUnit(Entity unit)
    {
        this.unit = unit;
    }

    protected final Entity getUnit()
    {
        return unit;
    }

    /**
     * Requires setUnit first and a non-null target. The target Y becomes the row. The unit starts
     * at X 0, one map pixel height below the row, and the health bar follows the target X at that
     * same Y.
     */
    protected void prepare()
    {
        unit.fetch().setLayer(2);

        Point t = getTarget();

        unit.fetch().setRow(t.getY());
        unit.fetch().getPosition().setX(0);
        unit.fetch().getPosition().setY(
            t.getY()
            + GameController.getInstance().getTileMap().getPixelHeight());
        unit.getHealthBar().getOffset().setX(t.getX());
        unit.getHealthBar().getOffset().setY(unit.fetch().getPosition().getY());

        unit.getHealth().getStats().fill();
    }

    protected abstract boolean isBlocked();

    protected abstract Point getTarget();

    protected abstract boolean isComplete();

    protected abstract void onStart();

    protected abstract void onFinish();

    protected abstract void onCancel();
}
