package unnamed;

import game.main.GameController;
import game.main.Progress;
import java.util.Vector;

public final class Battle extends Actor {
   /**
    * Rows are indexed by getType(). Column 0 is cost, 1 build time (sheep work ticks), 2 recharge
    * time (ticks), 3 the category: the row of BUILDER_KINDS listing the sheep kinds that may build
    * it (1 = may go on a Unit cell).
    */
   public static final short[][] CARD_DATA = new short[][]{{100, 30, 100, 0}, {80, 20, 80, 0}, {50, 20, 0, 3}, {100, 30, 200, 2}, {50, 20, 200, 1}, {150, 30, 150, 0}, {50, 30, 0, 3}, {200, 40, 180, 4}, {20, 20, 600, 1}, {200, 40, 300, 4}, {180, 30, 200, 2}};
   public static final short[][] BUILDER_KINDS = new short[][]{{2, 0, 3, 4, 1}, {0, 2}, {4, 3}, {2, 0, 3, 4, 1}, {3, 4, 0}};
   /**
    * CARD_TYPES gives the type of the i-th card. CARD_COUNTS, indexed by Progress position, gives
    * the card count; its largest value, 10, equals CARD_TYPES's length.
    */
   private static int[] CARD_TYPES = new int[]{2, 0, 1, 3, 4, 5, 8, 10, 9, 7};
   private static int[] CARD_COUNTS = new int[]{2, 3, 4, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 10, 10, 10, 10};
   private static Vector cards;
   private static Vector pickedCards;

   public static Vector getPickedCards() {
      if(pickedCards == null) {
         pickedCards = new Vector();
      }

      return pickedCards;
   }

   public static void setupCards() {
      // Both lists are rebuilt from scratch on every call.
      getCards().removeAllElements();
      getPickedCards().removeAllElements();

      int i;
      Battle card;
      for(i = 0; i < CARD_COUNTS[Progress.getInstance().getPosition()]; ++i) {
         (card = new Battle()).setType(CARD_TYPES[i]);
         card.start();
         getCards().addElement(card);
      }

      // Unlock 9 adds one extra card of type 6.
      if(GameTables.isUnlocked(9)) {
         (card = new Battle()).setType(6);
         card.start();
         getCards().addElement(card);
      }

      // With 6 or fewer cards all are picked; otherwise the picks stay empty for the army select.
      if(getCards().size() <= 6) {
         for(i = 0; i < getCards().size(); ++i) {
            getPickedCards().addElement(getCards().elementAt(i));
         }

      }
   }

   public static Vector getCards() {
      if(cards == null) {
         cards = new Vector();
      }

      return cards;
   }

   /**
    * Discounts stack. Type 4 (cost 50, build time 20) with unlock 2 and SpawnQueue.isFull(3) ends
    * at cost 30 and build time 15.
    */
   public final void onStart() {
      this.getTicker().setVisible(false);
      if(GameTables.isUnlocked(21)) {
         // Unlock 21 sets the recharge time to 0: cards are ready at once.
         this.setRechargeTime(0);
      } else {
         this.setRechargeTime(CARD_DATA[this.getType()][2]);
      }

      this.setCost(CARD_DATA[this.getType()][0]);
      this.setBuildTime(CARD_DATA[this.getType()][1]);
      if(this.getType() == 4 && GameTables.isUnlocked(2)) {
         this.setCost(this.getCost() - 20);
      }

      if(this.getType() == 7 && GameTables.isUnlocked(5)) {
         this.setCost(this.getCost() - 50);
      }

      if(this.getType() == 9 && GameTables.isUnlocked(6)) {
         this.setBuildTime(this.getBuildTime() - 10);
      }

      if(CARD_DATA[this.getType()][3] == 0 && SpawnQueue.isFull(1)) {
         this.setCost(this.getCost() - 20);
      }

      if(CARD_DATA[this.getType()][3] == 2 && SpawnQueue.isFull(9)) {
         this.setCost(this.getCost() - 20);
      }

      if(this.getType() == 9 && SpawnQueue.isFull(10)) {
         this.setCost(this.getCost() - 30);
      }

      if(SpawnQueue.isFull(3)) {
         this.setBuildTime(this.getBuildTime() - 5);
      }

   }

   public final void onRender(Painter painter, int x, int y) {
      short[] frame = GameController.getInstance().getMainSpriteSheet().getRectangle(18, 0, 0, 0, 0, 0, 0, 0, 0);
      GameController.getInstance().getMainSpriteSheet().drawSprite(painter, x, y, null, 18, this.getType(), 0, 0, 0);
      short[] digits = GameController.getInstance().getMainSpriteSheet().getRectangle(19, 0, 0, 0, 0, 0, 0, 0, 0);
      // The cost digits are placed at the icon's column-0 and column-3 offsets from x and y.
      TextLayout.drawDigits(painter, GameController.getInstance().getMainSpriteSheet(), 19, 0, this.getCost(), x + frame[0], y + frame[3], digits[2], 4);
      frame[0] = (short)x;
      frame[1] = (short)y;
      // When score is below cost, the overlay is drawn whole. Otherwise it is clipped to the fill
      // ratio: with frame width 40 and fill 1 of 4, 10 pixels show.
      if(GameController.getInstance().getScore() < this.getCost()) {
         GameController.getInstance().getMainSpriteSheet().drawSprite(painter, x, y, null, 18, 13, 0, 0, 0);
      } else {
         if(!this.isRecharged()) {
            painter.setClip(frame[0], frame[1], frame[2] * this.getRecharge() / this.getRechargeTime(), frame[3]);
            GameController.getInstance().getMainSpriteSheet().drawSprite(painter, x, y, null, 18, 13, 0, 0, 0);
            // Restores the full 240x320 clip for later drawing.
            painter.setClip(0, 0, 240, 320);
         }

      }
   }

   public final void onUpdate() {
      this.advanceRecharge();
   }

   /**
    * Maps types 0 to 10 to building classes. Any other type returns null with no side effects.
    */
   public final Building createBuilding() {
      Building building = null;
      switch(this.getType()) {
      case 0:
         building = new GameStage();
         break;
      case 1:
         building = new BattleScene();
         break;
      case 2:
         building = new Barracks();
         break;
      case 3:
         building = new Wall();
         break;
      case 4:
         building = new MenuScene();
         break;
      case 5:
         building = new LevelScene();
         break;
      case 6:
         building = new ScaledScene();
         break;
      case 7:
         building = new Turret();
         break;
      case 8:
         building = new Mine();
         break;
      case 9:
         building = new MainScene();
         break;
      case 10:
         building = new StrongWall();
      }

      if(building != null) {
         GameController.getInstance().incrementBuildCount();
         // Event 3 is recorded only once the controller's build count passes 10.
         if(GameController.getInstance().getBuildCount() > 10) {
            SpawnQueue.recordEvent(3);
         }

         building.getCursor().setKind(this.getType());
         building.getCursor().setSide(2);
         building.getCursor().setDirection(2);
         building.getCursor().setAnimation(new LevelState(GameController.getInstance().getSpriteSheet(0)));
         // setSprite on the fresh state also resets its sequence, frame and counters.
         building.getCursor().getAnimation().setSprite(building.getCursor().getKind());
         building.start();
      }

      return building;
   }
}
