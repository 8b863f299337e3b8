package unnamed;

import game.main.GameController;

public final class Barracks extends Building implements Renderable {
   private static int PAY_PERIOD = 100;
   private static int BASE_PAY = 25;
   private static int BASE_HP = 100;
   private Equipment equipment = new Equipment();
   private DeathHandler deathHandler = new DeathHandler();
   private ValueRange payTimer;
   private int pay;
   private HealthBar healthBar;

   public Barracks() {
      this.payTimer = new ValueRange();
      this.healthBar = new HealthBar(this);
      this.equipment.setBuilding(this);
      this.equipment.setHealthBar(this.healthBar);
      this.deathHandler.setTicker(this.getTicker());
      this.deathHandler.setHealthBar(this.healthBar);
   }

   public final HealthBar getHealthBar() {
      return this.healthBar;
   }

   /**
    * onStart overwrites this value with 25.
    */
   public final void setPay(int pay) {
      this.pay = pay;
   }

   /**
    * The pay timer runs to 100 (a pay every 101 ticks) and the pay starts at 25. Health is 100, plus 150 with unlock 24 and 30
    * when SpawnQueue.isFull(5).
    */
   public final void onStart() {
      this.payTimer.setMax(PAY_PERIOD);
      this.pay = BASE_PAY;
      this.healthBar.getStats().setMax(BASE_HP + (GameTables.isUnlocked(24)?150:0) + (SpawnQueue.isFull(5)?30:0));
      this.healthBar.getStats().fillToMax();
      this.getCursor().getAnimation().setLooping(true);
   }

   public final void onUpdate() {
      // The pay timer counts up one per call. When it is full, it resets to 0 and a positive pay
      // is added to the score, scaled by ScaledScene.
      if(this.payTimer.getRemaining() == 0) {
         this.payTimer.setValue(0);
         if(this.pay > 0) {
            GameController.getInstance().addScore(ScaledScene.scale(this.pay));
            GameController.getInstance().flashScore();
         }
      } else {
         this.payTimer.addValue(1);
      }

      this.deathHandler.check();
   }

   /**
    * The health bar and pay timer are released, so onDraw or onUpdate afterwards throws.
    */
   public final void onRelease() {
      this.equipment.clear();
      this.healthBar.kill();
      this.healthBar = null;
      this.payTimer = null;
   }

   public final void onDraw(Painter painter, int x, int y) {
      this.healthBar.draw(painter, x - (getHalfCellWidth() - 2), y, getHalfCellWidth() - 2 << 1, 3);
   }

   public final Equipment getEquipment() {
      return this.equipment;
   }
}
