package unnamed;

public final class MenuScreen extends SceneBase implements ActorListener {
   private static int DEFAULT_X = 20;
   private static int DEFAULT_Y = 15;
   private Session menuModel;

   /**
    * The Session gets this screen and goes to the controller before the controller is installed.
    * The screen also registers itself for hits.
    */
   public MenuScreen() {
      this.menuModel = new Session(this);
      TurnController controller;
      (controller = new TurnController()).setStage(menuModel);
      this.setAttack(controller);
      this.getHealthBar().setListener(this);
   }

   protected final void onUpdate() {
   }

   protected final void dispose() {
      // The session is released here, so init after dispose throws.
      this.menuModel.dispose();
      this.menuModel = null;
   }

   protected final void init() {
      super.init();
      Session session;
      (session = this.menuModel).getHolder().setOffset(0, 26);
      // Priority is 20, or 35 once unlock 13 is set.
      session.setPriority(DEFAULT_X + (GameTables.isUnlocked(13)?15:0));
      session.getList().setMax(DEFAULT_Y);
   }

   public final void onActorAction(WorldSource source, int amount) {
      this.getHealthBar().getStats().addValue(-amount);
      MusicPlayer.playWav("22");
   }
}
