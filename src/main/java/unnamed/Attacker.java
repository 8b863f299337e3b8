/*
 * Straight-flying shot that moves along its cursor direction until its selector finds a target,
 * then deals one hit and plays sequence 1 before removing itself. onSpawn must run before act,
 * because it gives the mover its speed and direction. After that, each act either keeps the shot
 * moving with its row following the tile grid, or waits for the impact animation to finish. This
 * class owns the mover and releases it in onRelease.
 */
package unnamed;

import game.main.GameController;

public final class Attacker extends Shot {

    private Mover mover;

    public Attacker() {
        this.mover = new Mover(this);
    }

    @Override
    public final void onRelease() {
        this.mover.release();
        this.mover = null;
    }

    @Override
    public final void onSpawn() {
        // Selector offset, speed 6 and the direction from the cursor are reset on every
        // start.
        this.getSession().getSelector().setOffset(-16, 16);
        this.mover.getVelocity().setX(6);
        this.mover.setDirection(this.getCursor().getDirection());
        this.getCursor().getAnimation().setLooping(true);
    }

    public final Mover getMover() {
        return this.mover;
    }

    @Override
    public final void act() {
        // Sequence 1 marks the impact. From then on the shot does no more targeting, hitting or
        // moving, and it leaves the world once that animation ends.
        if (this.getCursor().getAnimation().getSequence() == 1) {
            if (this.getCursor().getAnimation().isFinished()) {
                this.getTicker().remove();
            }
        }
        else {
            this.getSession().getSelector().findTarget();

            // A hit effect is made only for targets owned by a Building. The target is hit and the
            // attacker stops moving.
            if (this.getSession().getSelector().getTarget() != null) {
                if (this.getSession().getSelector().getTarget().getOwner() instanceof Building) {
                    HitEffect.create(this.getCursor().getPosition().getX(), this.getCursor().getPosition().getY(), this.getSession().getSelector().getTarget().getOwnerCursor().getRow());
                }

                this.getSession().hit();
                this.getCursor().getAnimation().setSequence(1);
                // Side 0 makes the shot inert, so nothing can target it after its hit.
                this.getCursor().setSide(0);
            }
            else {
                this.mover.moveAlongDirection();
            }

            // The row comes from the Y of the grid cell the position snaps to, on the tick of the
            // hit as well as while moving.
            this.getCursor().setRow(GameController.getInstance().getTileMap().snapToCell(this.getCursor().getPosition()).getY());
        }
    }

    @Override
    public final void paint(Painter painter, int cx, int cy) {
        this.getCursor().getAnimation().paintTiles(painter, this.getCursor().getPosition().getX() + cx, this.getCursor().getPosition().getY() + cy);
    }

}
