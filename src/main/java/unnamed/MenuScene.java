package unnamed;

import game.main.GameController;

public final class MenuScene
    extends Building
{
    private static int cooldown = 80;

    private Session shooter;

    private LevelState target2;

    public MenuScene()
    {
        SpawnQueue.recordHit(8);
        SpawnQueue.recordHit(1);

        shooter = new Session(this);
    }

    public final void onStart()
    {
       // The holder range runs from -20 to 6.
       shooter.getHolder().setOffset(-20, 6);

       // 80, plus 100 with unlock 17, plus 20 when queue 2 is full, gives up to 200.
       shooter.setPriority(
           cooldown
           + ((GameTables.isUnlocked(17))
               ? 100
               : 0)
           + ((SpawnQueue.isFull(2))
               ? 20
               : 0));

       fetch().getAnimation().setLooping(true);
    }
    
    public final void onUpdate()
    {
        // Row 1 is the firing phase. The shot fires once, on frame 3 at tick 0.
        if(fetch().getAnimation().getSequence() == 1)
        {
            if(fetch().getAnimation().getFrame() == 3
               && fetch().getAnimation().getTick() == 0)
            {
                // A Unit target is hit at its own position with index 0, then triggered.
                if(getTarget() instanceof Unit)
                {
                    Unit unit = (Unit)getTarget();

                    aimAt(unit.getPosition(), 0);
                    unit.trigger();
                }
                else
                {
                    // Otherwise it aims at the shooter's row, with X snapped to a cell, using
                    // index 1, and starts the row 2 effect. Point.ORIGIN is shared scratch.
                    Point.ORIGIN.setX(shooter.getCurrent().getPosition().getX());
                    Point.ORIGIN.setY(shooter.getCurrent().getRow());

                    Point.ORIGIN.setX(GameController
                        .getInstance()
                        .getTileMap()
                        .snapToCell(Point.ORIGIN).getX());

                    aimAt(Point.ORIGIN, 1);

                    this.target2 = new LevelState(fetch().getAnimation().getMap());
                    this.target2.setSprite(fetch().getAnimation().getSprite());
                    this.target2.setSequence(2);
                }
            }

            if(this.target2 != null)
            {
                this.target2.advance();
            }

            if(fetch().getAnimation().isFinished())
            {
                // Removed once the main animation is moving and the effect is either absent or
                // moving too.
                if(this.target2 == null
                   || (this.target2 != null
                   && this.target2.isFinished()))
                {
                    getTicker().remove();
                }
            }
        }
        else
        {
            // Switches to firing when the target is a Unit, or when the holder's search finds a
            // result.
            if(getTarget() instanceof Unit)
            {
                fetch().getAnimation().setSequence(1);
            }
            else
            {
                shooter.getHolder().findTarget();

                if(shooter.getHolder().getTarget() != null)
                {
                    fetch().getAnimation().setSequence(1);
                }
            }
        }
    }
    
    public final void onRelease()
    {
        shooter.dispose();
        shooter = null;
        
        this.target2 = null;
    }

    public final void onDraw(Painter painter, int x, int y)
    {
        if(this.target2 != null)
        {
            this.target2.paintTiles(painter, x, y);
        }
    }

    /**
     * The rectangle runs from the point minus the offsets for enemyIndex to the point plus those
     * for enemyIndex+1. Sound 20 plays before the notify.
     */
    private void aimAt(Point point, int enemyIndex)
    {
        int left = point.getX()
                       - GameController
                             .getInstance()
                             .getTileMap()
                             .cellsToPixelsX(enemyIndex);
        int top = point.getY()
                      - GameController
                            .getInstance()
                            .getTileMap()
                            .cellsToPixelsY(enemyIndex);
        int right = point.getX()
                        + GameController
                              .getInstance()
                              .getTileMap()
                              .cellsToPixelsX(enemyIndex + 1);
        int bottom = point.getY()
                         + GameController
                               .getInstance()
                               .getTileMap()
                               .cellsToPixelsY(enemyIndex + 1);

        MusicPlayer.playWav("20");

        shooter.notifyInRect(left, top, right, bottom);
    }
}
