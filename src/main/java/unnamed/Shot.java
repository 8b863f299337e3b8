package unnamed;

import game.main.GameController;

public abstract class Shot implements WorldSource, Tickable
{
    /**
     * Returns null when session is null or actorId is outside 0 to 7. tries and ticks become the
     * start X and Y. State, row and layer are copied from the session's current snapshot.
     */
    public static Shot create(int actorId, int tries, int ticks, Session session)
    {
        if(session == null)
        {
            return null;
        }

        Shot ret = null;

        switch(actorId)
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

            ret.session.setPriority(session.getPriority());

            ret.stats.setKind(actorId);
            ret.stats.setDirection(session.getCurrent().getDirection());
            ret.stats.setRow(session.getCurrent().getRow());
            ret.stats.setSide(session.getCurrent().getSide());
            ret.stats.getPosition().setX(tries);
            ret.stats.getPosition().setY(ticks);

            // Called last because start reads the kind and row set above.
            ret.start();

            return ret;
        }

        return null;
    }

    private Session parent = null;

    private Ticker timer = new Ticker(this);

    private Session session = new Session(this);

    private Cursor stats = new Cursor();

    private boolean dead;

    public final boolean isDead()
    {
        return dead;
    }

    /**
     * Marks the actor dead and releases it. Afterwards getCursor and getSession return null. onRelease
     * runs first, while the stats still exist.
     */
    public final void release()
    {
        dead = true;

        onRelease();

        stats.dispose();
        stats = null;

        session.dispose();
        session = null;

        parent = null;
    }

    public final void start()
    {

        this.stats.setAnimation(new LevelState(
            GameController
                .getInstance()
                .getSpriteSheet(3)));

        LevelState bullet = this.stats.getAnimation();

        bullet.setSprite(this.stats.getKind());

        this.stats.getAnimation().setSequence(0);
        // draw order follows the row
        this.timer.setOrder(this.stats.getRow() * 10000 + 3000);

        // Runs after the animation is built, so subclasses can read its map and frame in onSpawn.
        this.onSpawn();
    }

    public final Session getParent()
    {
        return parent;
    }

    public final Cursor getCursor()
    {
        return stats;
    }

    public final Session getSession()
    {
        return session;
    }

    public final Ticker getTimer()
    {
        return timer;
    }

    /**
     * Advances the animation, runs act, then removes the timer when X is below 0 or past grid
     * width plus half a step. With grid width 200 and step 40, X 221 is removed and 220 is kept.
     */
    public final void advance()
    {

        this.stats.getAnimation().advance();

        this.act();

        if(this.stats.getPosition().getX() < 0)
        {
            this.timer.remove();
        }
        else if(this.stats.getPosition().getX()
           > GameController.getInstance().getTileMap().getGridWidth()
           + GameController.getInstance().getTileMap().getStepX() / 2)
        {
            this.timer.remove();
        }

        // Recomputed every tick because act may change the row. Row 2 gives depth 23000.
        this.timer.setOrder(this.stats.getRow() * 10000 + 3000);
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
