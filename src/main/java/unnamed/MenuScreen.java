/*
 * A scene whose attack is a TurnController sharing the screen's Session. The screen listens to its
 * own health bar: each damage report subtracts the amount from health and plays a sound.
 */
package unnamed;

public final class MenuScreen extends SceneBase implements ActorListener {
   private static int BASE_DAMAGE = 20;
   private static int BASE_COOLDOWN = 15;
   private Session session;

   public MenuScreen() {
      this.session = new Session(this);
      TurnController controller;
      (controller = new TurnController()).setSession(session);
      this.setAttack(controller);
      this.getHealthBar().setListener(this);
   }

   protected final void onUpdate() {
   }

   protected final void dispose() {
      // The session is released here, so init after dispose throws.
      this.session.dispose();
      this.session = null;
   }

   protected final void init() {
      // The superclass init runs first, then the selector offset, damage and cooldown of 15 are
      // applied on every init.
      super.init();
      this.session.getSelector().setOffset(0, 26);
      // Damage is 20, or 35 once unlock 13 is set.
      this.session.setDamage(BASE_DAMAGE + (GameTables.isUnlocked(13)?15:0));
      this.session.getCooldown().setMax(BASE_COOLDOWN);
   }

   public final void onDamage(WorldSource source, int amount) {
      this.getHealthBar().getStats().addValue(-amount);
      MusicPlayer.playWav("22");
   }
}
