package unnamed;

import game.main.GameController;

public abstract class Shot implements WorldSource, Tickable
{
    /**
     * Returns null when session is null or kind is outside 0 to 7. x and y are the start position.
     * Direction, row and side are copied from the session owner's cursor.
     */
    public static Shot create(int kind, int x, int y, Session session)
    {
        if(session == null)
        {
            return null;
        }

        Shot ret = null;

        switch(kind)
        {
        case 0:
            ret = new Sprinter();
            break;
        case 1:
            ret = new MoveState2();
            break;
        case 2:
            ret = new Roamer();
            break;
        case 3:
            ret = new MoveState();
            break;
        case 4:
            ret = new PanelActor();
            break;
        case 5:
            ret = new Dash();
            break;
        case 6:
            ret = new ItemPicker();
            break;
        case 7:
            ret = new Attacker();
        }

        if(ret != null)
        {
            ret.parent = session;

            ret.session.setDamage(session.getDamage());

            ret.cursor.setKind(kind);
            ret.cursor.setDirection(session.getOwnerCursor().getDirection());
            ret.cursor.setRow(session.getOwnerCursor().getRow());
            ret.cursor.setSide(session.getOwnerCursor().getSide());
            ret.cursor.getPosition().setX(x);
            ret.cursor.getPosition().setY(y);

            // Called last because start reads the kind and row set above.
            ret.start();

            return ret;
        }

        return null;
    }

    private Session parent = null;

    private Ticker ticker = new Ticker(this);

    private Session session = new Session(this);

    private Cursor cursor = new Cursor();

    private boolean dead;

    public final boolean isDead()
    {
        return dead;
    }

    /**
     * Marks the shot dead and releases it. Afterwards getCursor and getSession return null. onRelease
     * runs first, while the cursor still exists.
     */
    public final void release()
    {
        dead = true;

        onRelease();

        cursor.dispose();
        cursor = null;

        session.dispose();
        session = null;

        parent = null;
    }

    public final void start()
    {

        this.cursor.setAnimation(new LevelState(
            GameController
                .getInstance()
                .getSpriteSheet(3)));

        this.cursor.getAnimation().setSprite(this.cursor.getKind());

        this.cursor.getAnimation().setSequence(0);
        // draw order follows the row
        this.ticker.setOrder(this.cursor.getRow() * 10000 + 3000);

        // Runs after the animation is built, so subclasses can read its sheet and sprite in onSpawn.
        this.onSpawn();
    }

    public final Session getParent()
    {
        return parent;
    }

    public final Cursor getCursor()
    {
        return cursor;
    }

    public final Session getSession()
    {
        return session;
    }

    public final Ticker getTicker()
    {
        return ticker;
    }

    /**
     * Advances the animation, runs act, then removes the ticker when X is below 0 or past grid
     * width plus half a step. With grid width 200 and step 40, X 221 is removed and 220 is kept.
     */
    public final void advance()
    {

        this.cursor.getAnimation().advance();

        this.act();

        if(this.cursor.getPosition().getX() < 0)
        {
            this.ticker.remove();
        }
        else if(this.cursor.getPosition().getX()
           > GameController.getInstance().getTileMap().getGridWidth()
           + GameController.getInstance().getTileMap().getStepX() / 2)
        {
            this.ticker.remove();
        }

        // Recomputed every tick because act may change the row. Row 2 gives depth 23000.
        this.ticker.setOrder(this.cursor.getRow() * 10000 + 3000);
    }

    public final void draw(Painter painter, int x, int y)
    {
        paint(painter, x, y);
    }

    public abstract void paint(Painter painter, int x, int y);

    public abstract void act();

    public abstract void onSpawn();

    public abstract void onRelease();
}
