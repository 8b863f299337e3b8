package unnamed;

/**
 * Monster kind 4: a melee unit like EnemyTurnScene, stats in MonsterSpawner.spawnTable row 4.
 */
public final class EnemyScene extends EnemyTurnScene {
}
