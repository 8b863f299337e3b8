/*
 * Serves as the base for sprite units with a slow window, a PlayState and a health bar placed from
 * the sprite sheet. The slow window is a counter: openSlowWindow sets its max to 20,
 * tickSlowWindow adds 1 per call while the max is positive, and isSlowed holds while the window is
 * not full and its max is positive. On the call after it fills, the window resets to 0 with max 0,
 * so a window opened at count 0 stays slowed for 20 ticks.
 */
package unnamed;

public abstract class SpriteUnit
    extends Entity
    implements Tickable
{
    private static int slowTicks = 20;

    private ValueRange slowWindow = new ValueRange();

    private PlayState playState = new PlayState();

    private Point offset = new Point();

    private Dimensions size = new Dimensions();

    public final void openSlowWindow()
    {
        slowWindow.setMax(slowTicks);
    }

    public final boolean isSlowed()
    {
        if(slowWindow.isFull())
        {
            return false;
        }

        if(slowWindow.getMax() <= 0)
        {
            return false;
        }

        return true;
    }

    public final void tickSlowWindow()
    {
        if(slowWindow.isFull())
        {
            slowWindow.setValue(0);
            slowWindow.setMax(0);
            return;
        }

        if(slowWindow.getMax() > 0)
        {
            slowWindow.addValue(1);
        }
    }

    public final PlayState getPlayState()
    {
        return playState;
    }

    /**
     * Set up at spawn: the layout for the kind, then the behaviour starts.
     */
    protected final void init()
    {
        loadSize();
        getMovement().onEnter();
    }

    /**
     * Per tick, after the animation and the onUpdate hook: one step of the behaviour chain.
     */
    public final void advance()
    {
        super.advance();
        getMovement().advance();
    }

    protected void loadSize()
    {
        // Rectangle 13 of the sheet, indexed by kind, supplies the health bar's offset (entries 0
        // and 1) and size (entries 2 and 3).
        short[] q = getCursor().getAnimation().getSheet().getRectangle(
                                13,
                                getCursor().getKind(),
                                0, 0, 0, 0, 0, 0, 0);
        this.offset.setX(q[0]);
        this.offset.setY(q[1]);
        this.size.setWidth(q[2]);
        this.size.setHeight(q[3]);
    }

    protected void drawHealthBar(Painter painter, int x, int y)
    {
        getHealthBar().draw(
                painter,
                this.offset.getX()
                    + getCursor().getPosition().getX() + x,
                this.offset.getY()
                    + getCursor().getPosition().getY() + y,
                this.size.getWidth(),
                this.size.getHeight());
    }
}
