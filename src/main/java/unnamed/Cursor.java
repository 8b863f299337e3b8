package unnamed;

public final class Cursor {

    private Point position;

    private int side;

    private int kind;
    private int row;
    private int direction;

    /**
     * Stays null until setAnimation is called, and becomes null again after dispose.
     */
    private LevelState animation;

    public Cursor() {
        this.position = new Point();
    }

    public final void dispose() {
        // Releases the animation only if one was set. After dispose, getPosition returns null.
        if (this.animation != null) this.animation.release();
        this.animation = null;
        this.position = null;
    }

    public final Point getPosition() {
        return this.position;
    }

    public final void setDirection(int value) {
        this.direction = value;
    }

    public final int getDirection() {
        return this.direction;
    }

    public final void setAnimation(LevelState state) {
        this.animation = state;
    }

    public final LevelState getAnimation() {
        return this.animation;
    }

    public final void setKind(int value) {
        this.kind = value;
    }

    public final int getKind() {
        return this.kind;
    }

    public final void setSide(int value) {
        // The side: -1 monsters, 1 sheep, 2 buildings, 0 inert (never targeted).
        this.side = value;
    }

    public final int getSide() {
        return this.side;
    }

    public final void setRow(int value) {
        this.row = value;
    }

    public final int getRow() {
        return this.row;
    }
    
}
