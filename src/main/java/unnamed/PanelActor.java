package unnamed;

import game.main.GameController;

/**
 * A short-lived strip along its row whose width grows toward the next inactive unit.
 */
public final class PanelActor extends Shot
{
    private LevelState first;

    private LevelState second;

    private boolean useFirst = true;

    private ValueRange cursor = new ValueRange();

    private short[] bounds = new short[4];

    /**
     * Builds two strips on the same map and frame, rows 1 and 2. The cursor max of 10 bounds how
     * many acts it lives.
     */
    public final void onSpawn()
    {
        MusicPlayer.playWav("16");
        this.cursor.setMax(10);
        getCursor().getAnimation().setLooping(true);

        this.first = new LevelState(getCursor().getAnimation().getSheet());
        this.first.setSprite(getCursor().getAnimation().getSprite());
        this.first.setSequence(1);
        this.first.setLooping(true);

        this.second = new LevelState(getCursor().getAnimation().getSheet());
        this.second.setSprite(getCursor().getAnimation().getSprite());
        this.second.setSequence(2);
        this.second.setLooping(true);

        layout();
    }

    public final void onRelease()
    {
    }

    /**
     * Point.ORIGIN is shared scratch; its X and Y are overwritten here.
     */
    private void layout()
    {
        short[] bandBounds = getCursor().getAnimation().getRectangle(
            0, 0, getCursor().getPosition().getX(), getCursor().getPosition().getY());

        Point.ORIGIN.setX(0);

        Point.ORIGIN.setY(getCursor().getRow());

        Point ori = GameController.getInstance().getTileMap().snapToCell(Point.ORIGIN);

        // Scans 4 cells with unlock 4, otherwise 3, and without the unlock the band loses one step
        // of width.
        int nUnits = (GameTables.isUnlocked(4)
            ? 4
            : 3);

        if(!GameTables.isUnlocked(4))
        {
            bandBounds[2] -= GameController.getInstance().getTileMap().getStepX();
        }

        Point gridPos = GameController.getInstance().getTileMap().getGridPoint(getCursor().getPosition());
        Point.ORIGIN.setY(gridPos.getY());

        // stays false unless an inactive unit is found in the following cells
        boolean covered = false;

        for(int i = 0; i < nUnits; i++)
        {
            Point.ORIGIN.setX(gridPos.getX() + i + 1);

            Controller unit = GameController.getInstance().getTileMap().getTile(Point.ORIGIN);

            if(unit != null && unit instanceof Unit && !((Unit)unit).isActive())
            {
                // The first inactive unit at offset i trims the band by the cells beyond it. With
                // 3 cells, a hit at i 0 and step 40, 80 px are trimmed.
                bandBounds[2] -= (nUnits - 1 - i)
                        * GameController.getInstance().getTileMap().getStepX();

                // Covered when the current width is already within 30 px of the trimmed band.
                covered = (this.bounds[2]
                    >= bandBounds[2] - 30);
                break;
            }
        }

        this.useFirst = covered;

        if(bandBounds != null)
        {
            this.bounds[0] =
                bandBounds[0];
            this.bounds[1] =
                bandBounds[1];
            this.bounds[3] =
                bandBounds[3];
            // Grows by at most 30 px per layout, capped at the band. A width of 50 against a band
            // of 120 becomes 80.
            this.bounds[2] =
                (short) Math.min(this.bounds[2] + 30,
                                 bandBounds[2]);

            short[] n = null;

            if(this.useFirst)
            {
                n = this.second.getRectangle(0, 0, 0, 0);
            }
            else
            {
                n = this.first.getRectangle(0, 0, 0, 0);
            }

            // The notify area runs from the left edge past the end of the chosen strip and is one
            // row tall.
            getSession().notifyInRect(
                    this.bounds[0],
                    ori.getY(),
                    this.bounds[0] + this.bounds[2] + n[2],
                    ori.getY() + GameController.getInstance().getTileMap().getStepY());
        }
    }

    /**
     * Ends at once when the parent session is disposed. Otherwise it lays out again every tick.
     */
    public final void act()
    {
        if(getParent().isDisposed())
        {
            getTimer().remove();
            return;
        }

        layout();

        if(this.useFirst)
        {
            this.second.advance();
        }
        else
        {
            this.first.advance();
        }

        if(this.cursor.isFull())
        {
            getTimer().remove();
            return;
        }

        this.cursor.addValue(1);
    }

    public final void paint(Painter painter, int x, int y)
    {
        // The clip is converted to screen coordinates, then reset to the full 240 by 320 before
        // the strip end is drawn at the clip's right edge.
        painter.setClip(
            this.bounds[0]
            - GameController.getInstance().getScrollOffset().getX(),
            this.bounds[1]
            - GameController.getInstance().getScrollOffset().getY(),
            this.bounds[2],
            this.bounds[3]);
        getCursor().getAnimation().paintTiles(painter,
            getCursor().getPosition().getX() + x,
            getCursor().getPosition().getY() + y);

        painter.setClip(
            0,
            0,
            240,
            320);

        if(this.useFirst)
        {
            this.second.paintTiles(
                painter,
                getCursor().getPosition().getX() + x + this.bounds[2],
                getCursor().getPosition().getY() + y);
        }
        else
        {
            this.first.paintTiles(
                painter,
                getCursor().getPosition().getX() + x + this.bounds[2],
                getCursor().getPosition().getY() + y);
        }
    }
}
