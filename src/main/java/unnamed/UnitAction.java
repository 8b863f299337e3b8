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
     * at X 0, the map's row offset below the row, and walks to the target X at that same Y. It
     * faces right.
     */
    protected void prepare()
    {
        unit.getCursor().setDirection(2);

        Point t = getTarget();

        unit.getCursor().setRow(t.getY());
        unit.getCursor().getPosition().setX(0);
        unit.getCursor().getPosition().setY(
            t.getY()
            + GameController.getInstance().getTileMap().getRowOffset());
        unit.getMover().getTarget().setX(t.getX());
        unit.getMover().getTarget().setY(unit.getCursor().getPosition().getY());

        unit.getHealthBar().getStats().fillToMax();
    }

    protected abstract boolean isValid();

    protected abstract Point getTarget();

    protected abstract boolean isComplete();

    protected abstract void work();

    protected abstract void onFinish();

    protected abstract void onEnd();
}
