package unnamed;

import game.main.GameController;

public final class Barracks extends Building implements Renderable {
   private static int BASE_X = 100;
   private static int SPAWN_DELAY = 25;
   private static int BASE_HP = 100;
   private Equipment equipment = new Equipment();
   private DeathHandler deathHandler = new DeathHandler();
   private ValueRange spawner;
   private int spawnCount;
   private HealthBar healthBar;

   public Barracks() {
      ValueRange range = new ValueRange();
      this.spawner = range;
      HealthBar unit = new HealthBar(this);
      this.healthBar = unit;
      this.equipment.setItem(this);
      this.equipment.setTarget(this.healthBar);
      this.deathHandler.setTicker(this.getTicker());
      this.deathHandler.setHealthBar(this.healthBar);
   }

   public final HealthBar getHealthBar() {
      return this.healthBar;
   }

   /**
    * onStart overwrites this value with 25.
    */
   public final void setSpawnCount(int spawnCount) {
      this.spawnCount = spawnCount;
   }

   /**
    * Spawner max is 100 and spawnCount starts at 25. Health is 100, plus 150 with unlock 24 and 30
    * when SpawnQueue.isFull(5).
    */
   public final void onStart() {
      this.spawner.setMax(BASE_X);
      int delay = SPAWN_DELAY;
      this.spawnCount = delay;
      this.healthBar.getStats().setMax(BASE_HP + (GameTables.isUnlocked(24)?150:0) + (SpawnQueue.isFull(5)?30:0));
      this.healthBar.getStats().fillToMax();
      this.getCursor().getAnimation().setLooping(true);
   }

   public final void onUpdate() {
      // The spawner counts up one per call. When nothing remains, it resets to 0 and a positive
      // spawnCount pays out a scaled score.
      if(this.spawner.getRemaining() == 0) {
         this.spawner.setValue(0);
         if(this.spawnCount > 0) {
            GameController controller;
            (controller = GameController.getInstance()).addScore(ScaledScene.scale(this.spawnCount));
            GameController.getInstance().flashScore();
         }
      } else {
         this.spawner.addValue(1);
      }

      this.deathHandler.check();
   }

   /**
    * The health bar and spawner are released, so onDraw or onUpdate afterwards throws.
    */
   public final void onRelease() {
      this.equipment.clear();
      this.healthBar.kill();
      this.healthBar = null;
      this.spawner = null;
   }

   public final void onDraw(Painter painter, int x, int y) {
      this.healthBar.draw(painter, x - (getTileSize() - 2), y, getTileSize() - 2 << 1, 3);
   }

   public final Equipment getEquipment() {
      return this.equipment;
   }
}
