package unnamed;

public final class ShopScene extends SceneBase implements ActorListener {
   private TargetSelector picker = new TargetSelector(this);
   private TargetTracker panel = new TargetTracker();

   public ShopScene() {
      this.panel.a(this.picker);
      this.a(this.panel);
      this.n().a(this);
   }

   protected final void onLayout() {
      // Sound "13" plays here when c() is true and in onActorAction when it is false.
      if (this.panel.c()) {
         MusicPlayer.playWav("13");
      }

   }

   protected final void onDispose() {
      // The board reference is dropped, so findTarget would fail afterwards.
      this.picker.clearTarget();
      this.picker = null;
   }

   protected final void onEnter() {
      super.onEnter();
      if (GameTables.isUnlocked(12)) {
         this.a(new RepeatingUpdater());
      }

      // Sets the search window to 0..26 past x, mirrored when facing the other way.
      this.picker.setOffset(0, 26);
   }

   public final void onActorAction(WorldSource owner, int hpDelta) {
      this.n().e().b(-hpDelta);
      if (!this.panel.c()) {
         MusicPlayer.playWav("13");
      }

   }
}
