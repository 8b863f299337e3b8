package unnamed;

/**
 * Monster kind 8: a melee unit like KnightUnit, stats in MonsterSpawner.spawnTable row 8.
 */
public final class MageUnit extends KnightUnit {
}
