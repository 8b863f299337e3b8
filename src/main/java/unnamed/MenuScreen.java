package unnamed;

public final class MenuScreen extends SceneBase implements HitListener {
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
      this.setController(controller);
      this.getInput().attachListener(this);
   }

   protected final void onEnter() {
   }

   protected final void onExit() {
      // The session is released here, so onLayout after onExit throws.
      this.menuModel.dispose();
      this.menuModel = null;
   }

   protected final void onLayout() {
      super.onLayout();
      Session session;
      (session = this.menuModel).getHolder().setPosition(0, 26);
      // Priority is 20, or 35 once unlock 13 is set.
      session.setPriority(DEFAULT_X + (GameTables.isUnlocked(13)?15:0));
      session.getList().create(DEFAULT_Y);
   }

   public final void onHit(WorldSource source, int amount) {
      this.getInput().getCurrent().adjust(-amount);
      MusicPlayer.playWav("22");
   }
}
