package unnamed;

import game.main.GameController;

/**
 * Bound to the world turn current at construction. The turn-dependent steps act only while that
 * turn is current.
 */
public final class Regenerator extends ScreenWrapper
{
    private int turnIndex = 0;

    public Regenerator(Component enter)
    {
        super(enter);
        this.turnIndex = getWorld().nextId();
    }

    public final boolean isMyTurn()
    {
        if(getWorld().getSelected() == turnIndex)
        {
            return true;
        }

        return false;
    }
    
    public final void onExit()
    {
        // The inner exit runs first, whatever the turn.
        getInner().onExit();

        if(isMyTurn())
        {
            // True only when Y sits exactly on the resting line, row plus the map's row offset.
            boolean autoAdvance =
            getOwner().fetch().getPosition().getY()
             == getOwner().fetch().getRow()
                + GameController.getInstance().getTileMap().getRowOffset();

            if(autoAdvance)
            {
                getOwner().fetch().setSide(-1);
                getOwner().fetch().setKind(0);
                getOwner().fetch().getAnimation().setSprite(0);
                getOwner().reset();
                this.onRender();
            }
            else
            {

                // Moves down 6 px per exit and is clamped to the resting line. With row 40 and
                // height 100 the line is 140, so 137 goes to 143, which is clamped to 140. The
                // next exit then takes the auto-advance branch.
                this.getOwner().fetch().getPosition().setY(this.getOwner().fetch().getPosition().getY() + 6);

                if(this.getOwner().fetch().getPosition().getY()
                > this.getOwner().fetch().getRow()
                   + GameController.getInstance().getTileMap().getRowOffset())
                {
                    this.getOwner().fetch().getPosition().setY(this.getOwner().fetch().getRow()
                       + GameController.getInstance().getTileMap().getRowOffset());
                }
            }
        }
    }
    
    public final void onEnter()
    {

        // Restarts from the top with frame 7, but only when select accepts this wrapper's turn.
        if(this.getWorld().select(this.turnIndex))
        {
            this.getOwner().fetch().getAnimation().setSprite(7);
            this.getOwner().fetch().getAnimation().setLooping(true);
            this.getOwner().fetch().getPosition().setY(0);
            this.getOwner().fetch().setSide(0);
        }
    }
}
