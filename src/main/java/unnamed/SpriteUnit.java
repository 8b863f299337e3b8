package unnamed;

public abstract class SpriteUnit
    extends Entity
    implements Tickable
{
    private static int baseDelay = 20;

    private ValueRange cursor = new ValueRange();

    private PlayState inventory = new PlayState();

    private Point position = new Point();

    private Dimensions size = new Dimensions();

    /**
     * Opens a window of baseDelay, 20 ticks.
     */
    public final void resetDelay()
    {
        cursor.setMax(baseDelay);
    }

    /**
     * True only while a window is open: max above 0 and not yet full.
     */
    public final boolean hasItems()
    {
        if(cursor.isFull())
        {
            return false;
        }

        if(cursor.getMax() <= 0)
        {
            return false;
        }

        return true;
    }

    /**
     * When full, zeroing the value and max closes the window. With max 0 nothing changes. After
     * resetDelay, 20 ticks fill it and the next one closes it.
     */
    public final void tick()
    {
        if(cursor.isFull())
        {
            cursor.setValue(0);
            cursor.setMax(0);
            return;
        }

        if(cursor.getMax() > 0)
        {
            cursor.addValue(1);
        }
    }

    public final PlayState getInventory()
    {
        return inventory;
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
        getMovement().onExit();
    }

    protected void loadSize()
    {
        // Frame rect for this kind: x, y, width, height in that order.
        short[] q = fetch().getAnimation().getSheet().getRectangle(
                                13,
                                fetch().getKind(),
                                0, 0, 0, 0, 0, 0, 0);
        this.position.setX(q[0]);
        this.position.setY(q[1]);
        this.size.setWidth(q[2]);
        this.size.setHeight(q[3]);
    }

    protected void drawSprite(Painter painter, int x, int y)
    {
        getHealthBar().draw(
                painter,
                this.position.getX()
                    + fetch().getPosition().getX() + x,
                this.position.getY()
                    + fetch().getPosition().getY() + y,
                this.size.getWidth(),
                this.size.getHeight());
    }
}
