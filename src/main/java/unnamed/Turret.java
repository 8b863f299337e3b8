/*
 * A building that plans shots of kind 5 and checks for death on each update, with reach, damage,
 * cooldown and health set in onStart. The constructor records three events in SpawnQueue and wires
 * an Equipment, an AttackPlanner and a DeathHandler to one shared Session and HealthBar. onRelease
 * clears the equipment and releases the health bar and the session.
 */
package unnamed;

import game.main.Progress;

public final class Turret extends Building implements Renderable {
   private static int BASE_COOLDOWN = 30;
   private static int BASE_HP = 140;
   private static int BASE_DAMAGE = 3;
   private Equipment equipment = new Equipment();
   private AttackPlanner shots = new AttackPlanner();
   private DeathHandler deathHandler = new DeathHandler();
   private Session session;
   private HealthBar healthBar;

   /**
    * Each construction records events 10, 2 and 1 in SpawnQueue.
    */
   public Turret() {
      SpawnQueue.recordEvent(10);
      SpawnQueue.recordEvent(2);
      SpawnQueue.recordEvent(1);
      this.session = new Session(this);
      this.healthBar = new HealthBar(this);
      this.equipment.setBuilding(this);
      this.equipment.setHealthBar(this.healthBar);
      this.shots.setSession(this.session);
      this.shots.setShotKind(5);
      this.deathHandler.setTicker(this.getTicker());
      this.deathHandler.setHealthBar(this.healthBar);
      // Targets are chosen through a ProbeResolver filter.
      this.session.getSelector().setFilter(new ProbeResolver());
   }

   public final void onStart() {
      // Without unlock 16, phase one and phase two get their own reach. Everything else reaches
      // 361.
      if(Progress.getInstance().isPhaseOne() && !GameTables.isUnlocked(16)) {
         this.session.getSelector().setOffset(20, 252);
      } else if(Progress.getInstance().isPhaseTwo() && !GameTables.isUnlocked(16)) {
         this.session.getSelector().setOffset(20, 180);
      } else {
         this.session.getSelector().setOffset(20, 361);
      }

      // Damage is a flat 3 and cooldown 30, with no unlock bonus.
      this.session.setDamage(BASE_DAMAGE);
      this.session.getCooldown().setMax(BASE_COOLDOWN);
      // Health is 140, plus 150 with unlock 24 and 30 when SpawnQueue.isFull(5), so at most 320.
      this.healthBar.getStats().setMax(BASE_HP + (GameTables.isUnlocked(24)?150:0) + (SpawnQueue.isFull(5)?30:0));
      this.healthBar.getStats().fillToMax();
      this.getCursor().getAnimation().setLooping(true);
   }

   public final void onUpdate() {
      this.shots.plan();
      this.deathHandler.check();
   }

   /**
    * The health bar and session are released, so onDraw or onStart afterwards throws.
    */
   public final void onRelease() {
      this.equipment.clear();
      this.healthBar.kill();
      this.healthBar = null;
      this.session.dispose();
      this.session = null;
   }

   public final void onDraw(Painter painter, int x, int y) {
      // The bar is centred on x. With a half cell width of 16 it starts at x-14 and is 28 pixels
      // wide and 3 high.
      this.healthBar.draw(painter, x - (getHalfCellWidth() - 2), y, getHalfCellWidth() - 2 << 1, 3);
   }

   public final Equipment getEquipment() {
      return this.equipment;
   }
}
