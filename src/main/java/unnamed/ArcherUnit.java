package unnamed;

/**
 * Monster kind 1: a melee unit like KnightUnit, stats in MonsterSpawner.spawnTable row 1.
 */
public final class ArcherUnit extends KnightUnit {
}
