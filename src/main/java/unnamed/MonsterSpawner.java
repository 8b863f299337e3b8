package unnamed;

import game.main.GameController;
import game.main.Progress;

/**
 * Spawns and configures monsters (each a new entity). Each kind selects both a row of spawnTable
 * and a concrete class in create.
 */
public final class MonsterSpawner extends ItemList {
    private static int speedBonusPercent = 10;
    private static int healthBonusPercent = 20;
    /**
     * Each row is one entity type, indexed by kind. Columns as read in spawn: 0 damage
     * per hit, 1 attack cooldown in ticks, 2 max health, 3 walking speed in hundredths of a pixel
     * per tick, 4 speed, 5 and 6 target window offsets. The 12 rows match create cases 0 to 11.
     */
    public static final short[][] spawnTable = new short[][]{
            {20, 20, 120, 67, 5, 0, 26},
            {30, 25, 250, 67, 10, 0, 26},
            {15, 20, 100, 134, 5, 0, 120},
            {25, 20, 180, 67, 10, 0, 26},
            {10, 20, 350, 67, 10, 0, 26},
            {5, 25, 120, 67, 10, 0, 201},
            {25, 20, 200, 67, 10, 0, 26},
            {20, 20, 120, 67, 10, 0, 26},
            {20, 20, 240, 67, 10, 0, 26},
            {100, 25, 340, 67, 10, 0, 26},
            {70, 60, 1400, 13, 10, 0, 80},
            {100, 50, 340, 67, 10, 0, 26},
    };

    public final Entity spawn(int kind, int x, int y) {
        Entity monster;
        // newEntity may give null. The method then returns null and configures nothing.
        if ((monster = newEntity(kind)) != null) {
            monster.getCursor().setKind(kind);
            monster.getCursor().getPosition().setX(x);
            monster.getCursor().getPosition().setY(y + GameController.getInstance().getTileMap().getRowOffset());
            // The mover's target: the left edge, on the lane's walking line.
            monster.getMover().getTarget().setX(0);
            monster.getMover().getTarget().setY(y + GameController.getInstance().getTileMap().getRowOffset());
            monster.getCursor().setRow(y);
            monster.getCursor().setDirection(1);
            monster.getCursor().setAnimation(new LevelState(GameController.getInstance().getSpriteSheet(2)));
            monster.getCursor().setSide(-1);
            
            monster.getMover().setScale(100);
            if (Progress.getInstance().isPhaseOne()) {
                // Integer math truncates. Speed 67 gives 67 * 110 / 100 = 73.
                monster.getMover().getVelocity().setX(spawnTable[kind][3] * (100 + speedBonusPercent) / 100);
                monster.getHealthBar().getStats().setMax(spawnTable[kind][2]);
            }
            else if (Progress.getInstance().isPhaseTwo()) {
                monster.getMover().getVelocity().setX(spawnTable[kind][3] * (100 + speedBonusPercent) / 100);
                // Phase two also scales health. Row 1 gets 250 * 120 / 100 = 300.
                monster.getHealthBar().getStats().setMax(spawnTable[kind][2] * (100 + healthBonusPercent) / 100);
            }
            else {
                monster.getMover().getVelocity().setX(spawnTable[kind][3]);
                monster.getHealthBar().getStats().setMax(spawnTable[kind][2]);
            }
            monster.getSession().setDamage(spawnTable[kind][0]);
            monster.getSession().getCooldown().setMax(spawnTable[kind][1]);
            // Must follow setMax so the entity starts at the new full health.
            monster.getHealthBar().getStats().fillToMax();
            monster.getCursor().getAnimation().setSprite(kind);
            monster.getMover().setDirection(1);
            monster.setSpeed(spawnTable[kind][4]);
            // Draw order: by row, then 2000 puts monsters above buildings (1000) and below shots (3000).
            monster.getTicker().setOrder(monster.getCursor().getRow() * 10000 + 2000);
            monster.getSession().getSelector().setOffset(spawnTable[kind][5], spawnTable[kind][6]);
            monster.reset();
            monster.start();
        }
        return monster;
    }

    /**
     * Returns null for any kind outside 0 to 11.
     */
    protected final Entity create(int kind) {
        SpriteUnit unit = null;
        switch (kind) {
            case 0:
                unit = new EnemyTurnScene();
                break;

            case 1:
                unit = new ArcherUnit();
                break;

            case 2:
                unit = new RangerUnit();
                break;

            case 3:
                unit = new KnightUnit();
                break;

            case 4:
                unit = new EnemyScene();
                break;

            case 5:
                unit = new PlayerCharacter();
                break;

            case 6:
                unit = new PlayerTurnScene();
                break;

            case 7:
                unit = new PlayerScene();
                break;

            case 8:
                unit = new MageUnit();
                break;

            case 9:
                unit = new Combat();
                break;

            case 10:
                unit = new Hero();
                break;

            case 11:
                unit = new Arena();
                break;
        }
        return unit;
    }
}
