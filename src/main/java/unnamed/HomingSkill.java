package unnamed;

import game.main.GameController;

import java.util.Vector;

public final class HomingSkill extends ScreenWrapper {
	private int startState;
    private PositionProbe skillSlot;
    private Vector candidates;
    private Point target;
    private ValueRange timer;

    public HomingSkill(Component component) {
        super(component);
        this.candidates = new Vector();
        this.target = null;
        this.timer = new ValueRange();
        this.startState = this.getWorld().nextId();
        this.timer.setMax(50);
    }

    public final void setSkill(PositionProbe skill) {
        this.skillSlot = skill;
    }

    public final void onEnter() {
        this.getInner().onEnter();
    }

    public final void onExit() {
        Attacker controller;
        int moveX;
        int moveY;
        this.getInner().onExit();
        // While the phase matches, the located attacker is steered toward the target.
        if ((this.getWorld().getSelected() == this.startState ? 1 : 0) != 0) {
        	if ((controller = (Attacker) skillSlot.locate()) != null) {
                moveX = controller.fetch().getPosition().getX() - this.target.getX();
                moveY = controller.fetch().getPosition().getY() - this.target.getY();
                // Also skips the isqrt(0) divisor when both differences are zero.
                if (moveX != 0 || moveY != 0) {
                    // Direction 5 (up and left) when the attacker is below the target and 9 (down and
                    // left) when above. The direction is unchanged when level.
                    if (moveY > 0) controller.getMover().setDirection(5);
                    else if(moveY < 0) controller.getMover().setDirection(9);

                    // Splits a speed of 10 along the direction. For 30 and 40, isqrt(2500) = 50,
                    // giving 6 and 8.
                    controller.getMover().getVelocity().setX(10 * Math.abs(moveX) / MathUtil.isqrt(moveX * moveX + moveY * moveY));
                    controller.getMover().getVelocity().setY(10 * Math.abs(moveY) / MathUtil.isqrt(moveX * moveX + moveY * moveY));
                }
            }
            if (this.getOwner().fetch().getAnimation().isFinished()) {
                this.onUpdate();
                return;
            }
        }
        else if (this.isFinished() && this.getOwner().getBody().getHolder().getTarget() == null) {
            this.timer.addValue(1);
            if (this.timer.isFull()) {
            	
                this.candidates.removeAllElements();
                this.target = null;
                Point attackerTile = GameController.getInstance().getTileMap().getGridPoint(this.getOwner().fetch().getPosition());
                for (int i = 0; i < GameController.getInstance().getTileMap().getRows(); i++) {
                    // Point.ORIGIN is used as a shared scratch point and is overwritten here.
                    Point.ORIGIN.setY(i);
                    // Scans columns from two left of the attacker down to 0 on every row, skipping
                    // the adjacent column.
                    for (int row = attackerTile.getX() - 2; row >= 0; row--) {
                        Controller occupant;
                        Point.ORIGIN.setX(row);
                        if ((occupant = GameController.getInstance().getTileMap().getTile(Point.ORIGIN)) != null && occupant.getOwner() instanceof Renderable) {
                            this.candidates.addElement(occupant.getOwner().fetch().getPosition());
                            
                        }
                    }
                }
                if (this.candidates.size() > 0) {
                    this.target = (Point) this.candidates.elementAt(RandomUtil.nextBelow(this.candidates.size()));
                    
                }
                // If no target is found or the world refuses, the timer stays full, so the search
                // repeats on the next exit.
                if ((this.target != null ? 1 : 0) != 0 && this.getWorld().select(this.startState)) {
                    this.timer.setValue(0);
                    this.getOwner().fetch().getAnimation().setSequence(1);
                }
            }
        }
    }
}
