package unnamed;

/**
 * Monster kind 7: drops in from the top of the screen onto its lane (Regenerator), then walks and fights
 * as kind 0.
 */
public final class PlayerScene extends EnemyTurnScene {
	public PlayerScene() {
		this.setMovement(new Regenerator(this.getPlayState()));
	}
}
