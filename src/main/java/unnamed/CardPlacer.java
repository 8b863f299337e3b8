package unnamed;

import game.main.GameController;

/**
 * Pool of walkers. create builds a disabled entity for slots 0 to 4, and tryPlaceCard hands a card
 * to a free one.
 */
public final class CardPlacer extends ItemList
{
    public static final int gridSpans[] = { 0, 1, 3, 2, 4 };

    public static final int[] tileCosts = { 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5 };

    /**
     * Indexed by kind, which equals the creation slot, so it needs a row for every slot 0 to 4.
     * Column 0 is the base max health.
     */
    public static final short unitStats[][] = { { 80, 6, 10 },
                                                { 1, 5, 9 },
                                                { 1, 5, 9 },
                                                { 120, 10, 13 },
                                                { 200, 5, 8 }
                                              };

    /**
     * Returns null for any slot outside 0 to 4.
     */
    protected final Entity create(int slot)
    {
        Entity ret = null;
        switch(slot)
        {
        case 0:
            ret = new TutorialScene();
            break;
        case 1:
            ret = new ShooterUnit();
            break;
        case 2:
            ret = new ShopScene();
            break;
        case 3:
            ret = new MenuScreen();
            break;
        case 4:
            ret = new LevelScreen();
            break;
        }

        if(ret != null)
        {
            ret.setEnabled(false);
            ret.fetch().setKind(slot);
            ret.fetch().setSlotIndex(1);
            ret.fetch().setAction(2);
            ret.fetch().setAnimation(new LevelState(GameController.getInstance().getSpriteSheet(1)));
            ret.fetch().getAnimation().setSprite(ret.fetch().getKind());
            // Bonuses stack on the base value. For kind 4: 200, plus 100 with unlock 14, plus 20
            // when queue 4 is full, gives 320.
            ret.getHealthBar().getStats().setMax(unitStats[ret.fetch().getKind()][0]);

            if(ret.fetch().getKind() == 4
               && GameTables.isUnlocked(14))
            {
                ret.getHealthBar().getStats().setMax(ret.getHealthBar().getStats().getMax() + 100);
            }

            if(SpawnQueue.isFull(4))
            {
                ret.getHealthBar().getStats().setMax(ret.getHealthBar().getStats().getMax() + 20);
            }

            // Filled only after every bonus, so the unit starts at its final max.
            ret.getHealthBar().getStats().fillToMax();
            ret.reset();
            return ret;
        }

        return null;
    }

    /**
     * Returns false without spending anything when the score is below the cost, the card is
     * unavailable, or the slot refuses it.
     */
    public final boolean tryPlaceCard(Actor card, Controller slot)
    {
        if(GameController.getInstance().getScore() < card.getCost() || !card.isCountFull() || !slot.canPlace(card))
        {
            return false;
        }

        int preferredStat =
          Battle.ENEMY_DATA[card.getType()][3];

        for(int j = 0; j < Battle.WAVE_DATA[preferredStat].length; j++)
        {
            // a negative kind accepts any free walker
            short kind = Battle.WAVE_DATA[preferredStat][j];

            if(card.getType() == 8 && GameTables.isUnlocked(7))
            {
                kind = -1;
            }

            if(Battle.ENEMY_DATA[card.getType()][3] == 1 && SpawnQueue.isFull(8))
            {
                kind = -1;
            }

            if(GameTables.isUnlocked(22))
            {
                kind = -1;
            }

            // Scans from the end, so the most recently added free walker wins.
            for(int k = this.size() - 1; k >= 0; k--)
            {
                SceneBase u = (SceneBase)this.get(k);

                if(!u.isBusy() && (kind < 0 || u.fetch().getKind() == kind))
                {
                    // The cost is deducted only once a matching walker is found.
                    GameController.getInstance().addScore(-card.getCost());
                    card.resetCount();
                    u.setActor(card);
                    u.setTarget(slot);
                    u.startActorAction();
                    return true;
                }
            }
        }

        // Reached when no free walker matches any kind in the wave row.
        return false;
    }
}
