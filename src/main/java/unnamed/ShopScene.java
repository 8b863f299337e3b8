package unnamed;

public final class ShopScene extends SceneBase implements ActorListener {
   private TargetSelector picker = new TargetSelector(this);
   private TargetTracker panel = new TargetTracker();

   public ShopScene() {
      this.panel.setSelector(this.picker);
      this.setAttack(this.panel);
      this.getHealthBar().setListener(this);
   }

   protected final void onUpdate() {
      // Sound "13" plays here when hasTarget() is true and in onActorAction when it is false.
      if (this.panel.hasTarget()) {
         MusicPlayer.playWav("13");
      }

   }

   protected final void dispose() {
      // The board reference is dropped, so findTarget would fail afterwards.
      this.picker.clearTarget();
      this.picker = null;
   }

   protected final void init() {
      super.init();
      if (GameTables.isUnlocked(12)) {
         this.setActorBase(new RepeatingUpdater());
      }

      // Sets the search window to 0..26 past x, mirrored when facing the other way.
      this.picker.setOffset(0, 26);
   }

   public final void onActorAction(WorldSource owner, int hpDelta) {
      this.getHealthBar().getStats().addValue(-hpDelta);
      if (!this.panel.hasTarget()) {
         MusicPlayer.playWav("13");
      }

   }
}
