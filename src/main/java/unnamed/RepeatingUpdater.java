package unnamed;

final class RepeatingUpdater extends ActorBase {
   protected final void work() {
      super.work();
      // When the unit's health is 10 or less, the base step runs eleven times in this call.
      if(this.getUnit().getHealthBar().getStats().getValue() <= 10) {
         for(int i = 0; i < 10; ++i) {
            super.work();
         }
      }

   }
}
