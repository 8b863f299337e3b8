package unnamed;

import game.main.GameController;
import game.main.Progress;

/**
 * Spawns and configures pooled entities. Each index selects both a row of spawnTable and a
 * concrete class in createItem.
 */
public final class MonsterSpawner extends ItemList {
    private static int levelBonusPercent = 10;
    private static int eventBonusPercent = 20;
    /**
     * Each row is one entity type, indexed by the spawn index. Columns as read in spawn: 0 damage
     * per hit, 1 attack cooldown in ticks, 2 max health, 3 walking speed in hundredths of a pixel
     * per tick, 4 speed, 5 and 6 target window offsets. The 12 rows match createItem cases 0 to 11.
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

    public final Entity spawn(int index, int x, int y) {
        Entity tile;
        // take may give null. The method then returns null and configures nothing.
        if ((tile = (SpriteUnit) take(index)) != null) {
            tile.fetch().setKind(index);
            tile.fetch().getPosition().setX(x);
            tile.fetch().getPosition().setY(y + GameController.getInstance().getTileMap().getRowOffset());
            // The mover's target: the left edge, on the lane's walking line.
            tile.getMover().getPosition().setX(0);
            tile.getMover().getPosition().setY(y + GameController.getInstance().getTileMap().getRowOffset());
            tile.fetch().setRow(y);
            tile.fetch().setAction(1);
            tile.fetch().setAnimation(new LevelState(GameController.getInstance().getSpriteSheet(2)));
            tile.fetch().setSlotIndex(-1);
            
            tile.getMover().setSpeed(100);
            if (Progress.getInstance().isPhaseOne()) {
                // Integer math truncates. Speed 67 gives 67 * 110 / 100 = 73.
                tile.getMover().getVelocity().setX(spawnTable[index][3] * (100 + levelBonusPercent) / 100);
                tile.getHealthBar().getStats().setMax(spawnTable[index][2]);
            }
            else if (Progress.getInstance().isPhaseTwo()) {
                tile.getMover().getVelocity().setX(spawnTable[index][3] * (100 + levelBonusPercent) / 100);
                // Phase two also scales health. Row 1 gets 250 * 120 / 100 = 300.
                tile.getHealthBar().getStats().setMax(spawnTable[index][2] * (100 + eventBonusPercent) / 100);
            }
            else {
                tile.getMover().getVelocity().setX(spawnTable[index][3]);
                tile.getHealthBar().getStats().setMax(spawnTable[index][2]);
            }
            tile.getBody().setPriority(spawnTable[index][0]);
            tile.getBody().getList().setMax(spawnTable[index][1]);
            // Must follow setMax so the entity starts at the new full health.
            tile.getHealthBar().getStats().fillToMax();
            tile.fetch().getAnimation().setSprite(index);
            tile.getMover().setDirection(1);
            tile.setSpeed(spawnTable[index][4]);
            // Rank 2 gives a delay of 2 * 10000 + 2000 = 22000.
            tile.getTicker().setOrder(tile.fetch().getRow() * 10000 + 2000);
            tile.getBody().getHolder().setOffset(spawnTable[index][5], spawnTable[index][6]);
            tile.reset();
            tile.start();
        }
        return tile;
    }

    /**
     * Returns null for any index outside 0 to 11.
     */
    protected final Entity create(int index) {
        SpriteUnit unit = null;
        switch (index) {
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
