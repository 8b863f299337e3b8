package unnamed;

import game.main.GameController;

/**
 * Reserves a new state id (the drop) at construction; the drop steps act only while that state is
 * selected.
 */
public final class Regenerator extends ScreenWrapper
{
    private int dropState = 0;

    public Regenerator(Component inner)
    {
        super(inner);
        this.dropState = getStates().nextId();
    }

    public final boolean isDropping()
    {
        if(getStates().getSelected() == dropState)
        {
            return true;
        }

        return false;
    }
    
    public final void advance()
    {
        // The inner tick runs first, whatever the state.
        getInner().advance();

        if(isDropping())
        {
            // True only when Y sits exactly on the resting line, row plus the map's row offset.
            boolean landed =
            getOwner().getCursor().getPosition().getY()
             == getOwner().getCursor().getRow()
                + GameController.getInstance().getTileMap().getRowOffset();

            if(landed)
            {
                getOwner().getCursor().setSide(-1);
                getOwner().getCursor().setKind(0);
                getOwner().getCursor().getAnimation().setSprite(0);
                getOwner().reset();
                this.endState();
            }
            else
            {

                // Moves down 6 px per tick and is clamped to the resting line. With row 40 and
                // row offset 100 the line is 140, so 137 goes to 143, which is clamped to 140. The
                // next tick then takes the landing branch.
                this.getOwner().getCursor().getPosition().setY(this.getOwner().getCursor().getPosition().getY() + 6);

                if(this.getOwner().getCursor().getPosition().getY()
                > this.getOwner().getCursor().getRow()
                   + GameController.getInstance().getTileMap().getRowOffset())
                {
                    this.getOwner().getCursor().getPosition().setY(this.getOwner().getCursor().getRow()
                       + GameController.getInstance().getTileMap().getRowOffset());
                }
            }
        }
    }
    
    public final void onEnter()
    {

        // Restarts from the top with sprite 7, but only when select accepts the drop state.
        if(this.getStates().select(this.dropState))
        {
            this.getOwner().getCursor().getAnimation().setSprite(7);
            this.getOwner().getCursor().getAnimation().setLooping(true);
            this.getOwner().getCursor().getPosition().setY(0);
            this.getOwner().getCursor().setSide(0);
        }
    }
}
