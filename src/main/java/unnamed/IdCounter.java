/*
 * Hands out increasing ids from 1 and tracks one selected id, which lock freezes.
 */
package unnamed;

public final class IdCounter {
   private int selected = 0;
   private int max;
   private boolean locked;

   public final int nextId() {
      return ++this.max;
   }

   /**
    * The accepted range is 0 up to the last id handed out, so 0 passes although nextId never
    * returns it.
    */
   public final boolean select(int id) {
      if(this.locked) {
         return false;
      } else if(id >= 0 && id <= this.max) {
         this.selected = id;
         return true;
      } else {
         return false;
      }
   }

   public final void lock() {
      this.locked = true;
   }

   public final void unlock() {
      this.locked = false;
   }

   public final int getSelected() {
      return this.selected;
   }
}
