/*
 * A single shared registry holds a Vector of Tickers and advances, draws and disposes them.
 * Tickers join through register, which skips duplicates. Each advance first steps every ticker
 * that is neither expired nor paused, then disposes and removes the expired ones in a second pass.
 * Draw rebuilds drawList on each call, ordered by getOrder, and paints the lowest order first.
 */
package unnamed;

import java.util.Vector;

public final class EntityRegistry implements Tickable {
   private static EntityRegistry instance = new EntityRegistry();
   private Vector drawList;
   private Vector entities;

   public static EntityRegistry getInstance() {
      return instance;
   }

   private EntityRegistry() {
      this.drawList = new Vector();
      this.entities = new Vector();
   }

   public final void start() {
      // Starts every registered ticker, including any already expired.
      for(int i = this.entities.size() - 1; i >= 0; --i) {
         Ticker ticker;
         (ticker = (Ticker)this.entities.elementAt(i)).start();
      }

   }

   public final void advance() {
      for(int i = this.entities.size() - 1; i >= 0; --i) {
         Ticker ticker;
         if(!(ticker = (Ticker)this.entities.elementAt(i)).isExpired() && !ticker.isPaused()) {
            ticker.advance();
         }
      }

      // Walking backwards lets removeElementAt(i) shift only entries that were already visited.
      for(int i = this.entities.size() - 1; i >= 0; --i) {
         Ticker ticker;
         if((ticker = (Ticker)this.entities.elementAt(i)).isExpired()) {
            ticker.dispose();
            this.entities.removeElementAt(i);
         }
      }

   }

   public final void draw(Painter painter, int x, int y) {
      this.drawList.removeAllElements();

      int i;
      int j;
      Ticker ticker;
      // Insertion sort of the visible entities by draw order.
      for(i = this.entities.size() - 1; i >= 0; --i) {
         if(!(ticker = (Ticker)this.entities.elementAt(i)).isExpired() && ticker.isVisible()) {
            for(j = this.drawList.size() - 1; j >= 0; --j) {
               // drawList stays in descending order. A ticker goes right after the nearest entry
               // with a larger order, and ties land nearer the front.
               if(ticker.getOrder() < ((Ticker)this.drawList.elementAt(j)).getOrder()) {
                  this.drawList.insertElementAt(ticker, j + 1);
                  break;
               }
            }

            // j of -1 means no entry has a larger order, so the ticker goes to the front. For
            // example, with orders [9,5] and a new 7, j=1 fails (7<5) and j=0 passes (7<9), so it
            // is inserted at 1, giving [9,7,5].
            if(j == -1) {
               this.drawList.insertElementAt(ticker, 0);
            }
         }
      }

      // Painting from the back runs from the lowest to the highest order, so a higher order is
      // painted later, on top.
      for(i = this.drawList.size() - 1; i >= 0; --i) {
         (ticker = (Ticker)this.drawList.elementAt(i)).paint(painter, x, y);
      }

   }

   /**
    * Disposes every ticker, expired or not, and empties both lists, so the registry can take new
    * registrations afterwards.
    */
   public final void release() {
      for(int i = this.entities.size() - 1; i >= 0; --i) {
         Ticker ticker;
         (ticker = (Ticker)this.entities.elementAt(i)).dispose();
      }

      this.entities.removeAllElements();
      this.drawList.removeAllElements();
   }

   protected final void register(Ticker ticker) {
      if(!this.entities.contains(ticker)) {
         this.entities.addElement(ticker);
      }

   }
}
