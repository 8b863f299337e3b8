/*
 * Keeps a pool of placement walkers and spends score to send one of them to a tile. create sets up
 * a walker's cursor, sprite and health, adding health bonuses from unlocks and spawn queues before
 * it fills the bar. tryPlaceCard checks score, recharge and the tile, then maps the card to a
 * category that lists acceptable walker kinds. It takes the first free walker that matches, and
 * only then charges the card.
 */
package unnamed;

import game.main.GameController;

/**
 * Pool of walkers. create builds a disabled sheep for kinds 0 to 4, and tryPlaceCard hands a card
 * to a free one.
 */
public final class CardPlacer extends ItemList
{
    public static final int sheepKinds[] = { 0, 1, 3, 2, 4 };

    public static final int[] sheepCounts = { 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5 };

    /**
     * Indexed by kind, so it needs a row for every kind 0 to 4. Columns: 0 base max health, 1 speed
     * walking out, 2 speed walking home.
     */
    public static final short unitStats[][] = { { 80, 6, 10 },
                                                { 1, 5, 9 },
                                                { 1, 5, 9 },
                                                { 120, 10, 13 },
                                                { 200, 5, 8 }
                                              };

    /**
     * Returns null for any kind outside 0 to 4.
     */
    protected final Entity create(int kind)
    {
        Entity sheep = null;
        switch(kind)
        {
        case 0:
            sheep = new TutorialScene();
            break;
        case 1:
            sheep = new ShooterUnit();
            break;
        case 2:
            sheep = new ShopScene();
            break;
        case 3:
            sheep = new MenuScreen();
            break;
        case 4:
            sheep = new LevelScreen();
            break;
        }

        if(sheep != null)
        {
            sheep.setEnabled(false);
            sheep.getCursor().setKind(kind);
            sheep.getCursor().setSide(1);
            sheep.getCursor().setDirection(2);
            sheep.getCursor().setAnimation(new LevelState(GameController.getInstance().getSpriteSheet(1)));
            sheep.getCursor().getAnimation().setSprite(sheep.getCursor().getKind());
            // Max health starts from column 0 for the kind, and the two bonuses below stack on it:
            // kind 4 with unlock 14 and queue 4 full gets 200 + 100 + 20 = 320.
            sheep.getHealthBar().getStats().setMax(unitStats[sheep.getCursor().getKind()][0]);

            if(sheep.getCursor().getKind() == 4
               && GameTables.isUnlocked(14))
            {
                sheep.getHealthBar().getStats().setMax(sheep.getHealthBar().getStats().getMax() + 100);
            }

            if(SpawnQueue.isFull(4))
            {
                sheep.getHealthBar().getStats().setMax(sheep.getHealthBar().getStats().getMax() + 20);
            }

            // The bar is filled only after every bonus is applied, so the walker starts at its
            // full, raised max.
            sheep.getHealthBar().getStats().fillToMax();
            sheep.reset();
            return sheep;
        }

        return null;
    }

    public final boolean tryPlaceCard(Actor card, Controller tile)
    {
        // A score equal to the cost is enough, and a failed check spends nothing.
        if(GameController.getInstance().getScore() < card.getCost() || !card.isRecharged() || !tile.canPlace(card))
        {
            return false;
        }

        // Column 3 of the card's row picks the category, and each category lists walker kinds in
        // order of preference.
        int category =
          Battle.CARD_DATA[card.getType()][3];

        for(int j = 0; j < Battle.BUILDER_KINDS[category].length; j++)
        {
            // a negative kind accepts any free walker
            short kind = Battle.BUILDER_KINDS[category][j];

            // Any of the three checks below can turn the preferred kind into -1; once one applies,
            // the first pass already takes any free walker.
            if(card.getType() == 8 && GameTables.isUnlocked(7))
            {
                kind = -1;
            }

            if(category == 1 && SpawnQueue.isFull(8))
            {
                kind = -1;
            }

            if(GameTables.isUnlocked(22))
            {
                kind = -1;
            }

            // The scan runs from the end of the list, so among equal candidates the most recently
            // added walker is used.
            for(int k = this.size() - 1; k >= 0; k--)
            {
                SceneBase sheep = (SceneBase)this.get(k);

                if(!sheep.isBusy() && (kind < 0 || sheep.getCursor().getKind() == kind))
                {
                    // Cost and recharge are charged only here, when a walker is actually sent;
                    // with no match the loops end and the method returns false.
                    GameController.getInstance().addScore(-card.getCost());
                    card.resetRecharge();
                    sheep.setActor(card);
                    sheep.setTarget(tile);
                    sheep.startActorAction();
                    return true;
                }
            }
        }

        return false;
    }
}
