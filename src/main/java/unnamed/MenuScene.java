/*
 * Runs a one-shot bomb building. In sequence 0 it waits until its tile is a Unit or its selector
 * finds a target, then switches to sequence 1. On the first tick of frame 3 of that sequence it
 * blasts once, either on the Unit's cell or around its own cell; in the second case it also plays
 * a separate blast animation. The building removes itself once sequence 1 and any blast animation
 * have finished.
 */
package unnamed;

import game.main.GameController;

public final class MenuScene
    extends Building
{
    private static int BASE_DAMAGE = 80;

    private Session session;

    private LevelState blast;

    public MenuScene()
    {
        SpawnQueue.recordEvent(8);
        SpawnQueue.recordEvent(1);

        session = new Session(this);
    }

    public final void onStart()
    {
       session.getSelector().setOffset(-20, 6);

       // Blast damage is 80, plus 100 with unlock 17 and 20 when queue 2 is full, so up to 200.
       session.setDamage(
           BASE_DAMAGE
           + ((GameTables.isUnlocked(17))
               ? 100
               : 0)
           + ((SpawnQueue.isFull(2))
               ? 20
               : 0));

       getCursor().getAnimation().setLooping(true);
    }
    
    public final void onUpdate()
    {
        if(getCursor().getAnimation().getSequence() == 1)
        {
            // Matching tick 0 as well as frame 3 makes the blast fire on one tick only, not on
            // every tick the frame is shown.
            if(getCursor().getAnimation().getFrame() == 3
               && getCursor().getAnimation().getTick() == 0)
            {
                // On a Unit cell the blast covers just that cell (radius 0), then triggers it.
                if(getTile() instanceof Unit)
                {
                    Unit unit = (Unit)getTile();

                    blastAt(unit.getPosition(), 0);
                    unit.trigger();
                }
                else
                {
                    // Otherwise the blast covers the cells around the bomb's own cell (radius 1)
                    // and starts the row 2 effect. Point.ORIGIN is shared scratch.
                    Point.ORIGIN.setX(session.getOwnerCursor().getPosition().getX());
                    // Y takes the row value, not the pixel Y, before the point is snapped; only
                    // the snapped X is written back.
                    Point.ORIGIN.setY(session.getOwnerCursor().getRow());

                    Point.ORIGIN.setX(GameController
                        .getInstance()
                        .getTileMap()
                        .snapToCell(Point.ORIGIN).getX());

                    blastAt(Point.ORIGIN, 1);

                    this.blast = new LevelState(getCursor().getAnimation().getSheet());
                    this.blast.setSprite(getCursor().getAnimation().getSprite());
                    this.blast.setSequence(2);
                }
            }

            // The blast animation steps only while sequence 1 runs.
            if(this.blast != null)
            {
                this.blast.advance();
            }

            if(getCursor().getAnimation().isFinished())
            {
                // Removed once the firing row has played and the blast effect, if any, has
                // finished.
                if(this.blast == null
                   || this.blast.isFinished())
                {
                    getTicker().remove();
                }
            }
        }
        else
        {
            if(getTile() instanceof Unit)
            {
                getCursor().getAnimation().setSequence(1);
            }
            else
            {
                // The search repeats every tick until a target is found; with none, the bomb stays
                // in sequence 0.
                session.getSelector().findTarget();

                if(session.getSelector().getTarget() != null)
                {
                    getCursor().getAnimation().setSequence(1);
                }
            }
        }
    }
    
    public final void onRelease()
    {
        session.dispose();
        session = null;
        
        this.blast = null;
    }

    public final void onDraw(Painter painter, int x, int y)
    {
        // Only the blast effect is drawn here; with no blast this draws nothing.
        if(this.blast != null)
        {
            this.blast.paintTiles(painter, x, y);
        }
    }

    /**
     * Damages every monster from radius cells before the point to radius+1 cells after it, on both
     * axes. Sound 20 plays first.
     */
    private void blastAt(Point point, int radius)
    {
        // Left and top reach radius cells back, and right and bottom reach radius+1 cells forward
        // from the point, so the box spans 2·radius+1 cells. If one cell is 20 px wide, radius 1
        // at X 100 gives left 80 and right 140, and radius 0 gives 100 to 120.
        int left = point.getX()
                       - GameController
                             .getInstance()
                             .getTileMap()
                             .cellsToPixelsX(radius);
        int top = point.getY()
                      - GameController
                            .getInstance()
                            .getTileMap()
                            .cellsToPixelsY(radius);
        int right = point.getX()
                        + GameController
                              .getInstance()
                              .getTileMap()
                              .cellsToPixelsX(radius + 1);
        int bottom = point.getY()
                         + GameController
                               .getInstance()
                               .getTileMap()
                               .cellsToPixelsY(radius + 1);

        MusicPlayer.playWav("20");

        session.notifyInRect(left, top, right, bottom);
    }
}
