/*
 * Wraps a skill component with a throw state. While the owner walks with no target, a 50-tick
 * timer starts a scan for Renderable tile occupants at least two columns to the owner's left,
 * picks one at random and selects the throw state. During that state, each Attacker fired by the
 * PositionProbe is steered toward the chosen point until the owner's animation finishes and
 * endSkill hands control back. The inner component advances first on every tick and shares its
 * state counter.
 */
package unnamed;

import game.main.GameController;

import java.util.Vector;

public final class HomingSkill extends ScreenWrapper {
	private int throwState;
    private PositionProbe skill;
    private Vector candidates;
    private Point target;
    private ValueRange timer;

    public HomingSkill(Component inner) {
        super(inner);
        this.candidates = new Vector();
        this.target = null;
        this.timer = new ValueRange();
        // Reserves a new id from the state counter that the wrapper shares with the inner
        // component.
        this.throwState = this.getStates().nextId();
        this.timer.setMax(50);
    }

    public final void setSkill(PositionProbe skill) {
        this.skill = skill;
    }

    public final void onEnter() {
        this.getInner().onEnter();
    }

    public final void advance() {
        Attacker thrown;
        int dx;
        int dy;
        this.getInner().advance();
        // While the throw state is selected, a just-thrown Attacker is steered toward the target.
        if (this.getStates().getSelected() == this.throwState) {
        	// fire may give null, and then only the end-of-animation check runs.
        	if ((thrown = (Attacker) skill.fire()) != null) {
                dx = thrown.getCursor().getPosition().getX() - this.target.getX();
                dy = thrown.getCursor().getPosition().getY() - this.target.getY();
                if (dx != 0 || dy != 0) {
                    // Direction 5 (up and left) when the attacker is below the target and 9 (down and
                    // left) when above. The direction is unchanged when level.
                    if (dy > 0) thrown.getMover().setDirection(5);
                    else if(dy < 0) thrown.getMover().setDirection(9);

                    // The velocity components are unsigned shares of a 10-unit speed, and the
                    // direction set above gives their sign. For dx 30 and dy 40, 2500 goes to
                    // isqrt, and a result of 50 gives X 6 and Y 8.
                    thrown.getMover().getVelocity().setX(10 * Math.abs(dx) / MathUtil.isqrt(dx * dx + dy * dy));
                    thrown.getMover().getVelocity().setY(10 * Math.abs(dy) / MathUtil.isqrt(dx * dx + dy * dy));
                }
            }
            if (this.getOwner().getCursor().getAnimation().isFinished()) {
                this.endSkill();
                return;
            }
        }
        else if (this.isWalking() && this.getOwner().getSession().getSelector().getTarget() == null) {
            // Counts only the ticks spent walking with no selector target, and the search fires
            // once the count reaches 50.
            this.timer.addValue(1);
            if (this.timer.isFull()) {
            	
                this.candidates.removeAllElements();
                this.target = null;
                Point attackerTile = GameController.getInstance().getTileMap().getGridPoint(this.getOwner().getCursor().getPosition());
                for (int row = 0; row < GameController.getInstance().getTileMap().getRows(); row++) {
                    // Point.ORIGIN serves as a scratch point for the tile lookup, and its X and Y
                    // are overwritten on every step.
                    Point.ORIGIN.setY(row);
                    // On every row, scans from two columns left of the owner's tile down to column
                    // 0.
                    for (int col = attackerTile.getX() - 2; col >= 0; col--) {
                        Controller occupant;
                        Point.ORIGIN.setX(col);
                        if ((occupant = GameController.getInstance().getTileMap().getTile(Point.ORIGIN)) != null && occupant.getOwner() instanceof Renderable) {
                            this.candidates.addElement(occupant.getOwner().getCursor().getPosition());
                            
                        }
                    }
                }
                if (this.candidates.size() > 0) {
                    this.target = (Point) this.candidates.elementAt(RandomUtil.nextBelow(this.candidates.size()));
                    
                }
                // If no target is found or the state counter refuses, the timer stays full, so the search
                // repeats on the next tick.
                if (this.target != null && this.getStates().select(this.throwState)) {
                    this.timer.setValue(0);
                    this.getOwner().getCursor().getAnimation().setSequence(1);
                }
            }
        }
    }
}
