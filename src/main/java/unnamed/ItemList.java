package unnamed;

import java.util.Vector;

public abstract class ItemList {
   private Vector items = new Vector();

   public final int size() {
      return this.items.size();
   }

   /**
    * An out-of-range index returns null instead of throwing.
    */
   public final Entity get(int index) {
      return index >= 0 && index < this.items.size()?(Entity)this.items.elementAt(index):null;
   }

   /**
    * The created entity is tied to this list but not added to items here. A kind the list cannot
    * create gives null.
    */
   public final Entity newEntity(int kind) {
      Entity entity;
      if((entity = this.create(kind)) != null) {
         entity.setList(this);
      }
      return entity;
   }

   protected final void add(Entity entity) {
      // Adding an entity already present has no effect.
      if(!this.items.contains(entity)) {
         this.items.addElement(entity);
      }

   }

   protected final void remove(Entity entity) {
      this.items.removeElement(entity);
   }

   public final boolean contains(Entity entity) {
      return this.items.contains(entity);
   }

   protected abstract Entity create(int kind);
}
