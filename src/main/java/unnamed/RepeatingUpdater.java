package unnamed;

final class RepeatingUpdater extends ActorBase {
   protected final void update() {
      super.update();
      // When the status value is 10 or less, the base update runs eleven times in this call.
      if(this.getStatus().getValue() <= 10) {
         for(int i = 0; i < 10; ++i) {
            super.update();
         }
      }

   }
}
