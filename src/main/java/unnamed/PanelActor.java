/*
 * Runs a shot that stretches a band to the right along its row and hits everything under it each
 * tick. Every act lays the band out again: it measures the sprite frame, shortens it when an
 * inactive Unit sits in the next cells, grows the drawn width by 30 px up to that limit, and
 * notifies the session of the covered rectangle. One of two end pieces is drawn past the band,
 * chosen by whether the band has reached a blocking Unit. The shot is removed when its parent
 * session is disposed or its age fills.
 */
package unnamed;

import game.main.GameController;

public final class PanelActor extends Shot
{
    private LevelState openEnd;

    private LevelState blockedEnd;

    private boolean blocked = true;

    private ValueRange age = new ValueRange();

    /**
     * Holds the left, top, width and height of the visible band; the width starts at 0 and grows
     * with each layout.
     */
    private short[] bounds = new short[4];

    /**
     * Builds the two strip ends on the same sheet and sprite, sequences 1 and 2. The age max of 10
     * bounds how many acts it lives.
     */
    public final void onSpawn()
    {
        MusicPlayer.playWav("16");
        this.age.setMax(10);
        getCursor().getAnimation().setLooping(true);

        this.openEnd = new LevelState(getCursor().getAnimation().getSheet());
        this.openEnd.setSprite(getCursor().getAnimation().getSprite());
        this.openEnd.setSequence(1);
        this.openEnd.setLooping(true);

        this.blockedEnd = new LevelState(getCursor().getAnimation().getSheet());
        this.blockedEnd.setSprite(getCursor().getAnimation().getSprite());
        this.blockedEnd.setSequence(2);
        this.blockedEnd.setLooping(true);

        layout();
    }

    public final void onRelease()
    {
    }

    private void layout()
    {
        short[] bandBounds = getCursor().getAnimation().getRectangle(
            0, 0, getCursor().getPosition().getX(), getCursor().getPosition().getY());

        Point.ORIGIN.setX(0);

        Point.ORIGIN.setY(getCursor().getRow());

        Point rowCell = GameController.getInstance().getTileMap().snapToCell(Point.ORIGIN);

        // The band reaches 4 cells ahead with unlock 4, otherwise 3, and in the latter case the
        // frame width is also cut by one step.
        int reach = (GameTables.isUnlocked(4)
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

        for(int i = 0; i < reach; i++)
        {
            Point.ORIGIN.setX(gridPos.getX() + i + 1);

            Controller tile = GameController.getInstance().getTileMap().getTile(Point.ORIGIN);

            // The first inactive Unit stops the search and trims the cells beyond it: with reach
            // 3, step 40 and the Unit in the next cell (i 0), the limit drops by 80 px.
            if(tile != null && tile instanceof Unit && !((Unit)tile).isActive())
            {
                bandBounds[2] -= (reach - 1 - i)
                        * GameController.getInstance().getTileMap().getStepX();

                // The band counts as blocked once the drawn width, before this tick's growth, is
                // within 30 px of the trimmed limit.
                covered = (this.bounds[2]
                    >= bandBounds[2] - 30);
                break;
            }
        }

        this.blocked = covered;

        if(bandBounds != null)
        {
            this.bounds[0] =
                bandBounds[0];
            this.bounds[1] =
                bandBounds[1];
            this.bounds[3] =
                bandBounds[3];
            // The width grows 30 px per layout but never past the limit: 0, 30, 60, and so on.
            this.bounds[2] =
                (short) Math.min(this.bounds[2] + 30,
                                 bandBounds[2]);

            short[] endRect = null;

            if(this.blocked)
            {
                endRect = this.blockedEnd.getRectangle(0, 0, 0, 0);
            }
            else
            {
                endRect = this.openEnd.getRectangle(0, 0, 0, 0);
            }

            // The hit box spans the band plus the end piece's width and exactly one map row in
            // height, starting at the snapped row Y rather than at the band's top.
            getSession().notifyInRect(
                    this.bounds[0],
                    rowCell.getY(),
                    this.bounds[0] + this.bounds[2] + endRect[2],
                    rowCell.getY() + GameController.getInstance().getTileMap().getStepY());
        }
    }

    public final void act()
    {
        if(getParent().isDisposed())
        {
            getTicker().remove();
            return;
        }

        layout();

        if(this.blocked)
        {
            this.blockedEnd.advance();
        }
        else
        {
            this.openEnd.advance();
        }

        if(this.age.isFull())
        {
            getTicker().remove();
            return;
        }

        this.age.addValue(1);
    }

    public final void paint(Painter painter, int x, int y)
    {
        // The clip is in screen terms, so the scroll offset is subtracted; only the part of the
        // sprite inside the current width shows.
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

        // The clip goes back to a 240 by 320 area before the end piece is drawn, so that piece
        // sits unclipped at the band's right edge.
        painter.setClip(
            0,
            0,
            240,
            320);

        if(this.blocked)
        {
            this.blockedEnd.paintTiles(
                painter,
                getCursor().getPosition().getX() + x + this.bounds[2],
                getCursor().getPosition().getY() + y);
        }
        else
        {
            this.openEnd.paintTiles(
                painter,
                getCursor().getPosition().getX() + x + this.bounds[2],
                getCursor().getPosition().getY() + y);
        }
    }
}
