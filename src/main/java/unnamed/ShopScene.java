package unnamed;

public final class ShopScene extends SceneBase implements ActorListener {
   private TargetSelector selector = new TargetSelector(this);
   private TargetTracker tracker = new TargetTracker();

   public ShopScene() {
      this.tracker.setSelector(this.selector);
      this.setAttack(this.tracker);
      this.getHealthBar().setListener(this);
   }

   protected final void onUpdate() {
      // Sound "13" plays here when hasTarget() is true and in onDamage when it is false.
      if (this.tracker.hasTarget()) {
         MusicPlayer.playWav("13");
      }

   }

   protected final void dispose() {
      // The owner reference is dropped, so findTarget would fail afterwards.
      this.selector.release();
      this.selector = null;
   }

   protected final void init() {
      super.init();
      if (GameTables.isUnlocked(12)) {
         this.setActorBase(new RepeatingUpdater());
      }

      // Sets the search window to 0..26 past x, mirrored when facing the other way.
      this.selector.setOffset(0, 26);
   }

   public final void onDamage(WorldSource source, int amount) {
      this.getHealthBar().getStats().addValue(-amount);
      if (!this.tracker.hasTarget()) {
         MusicPlayer.playWav("13");
      }

   }
}
