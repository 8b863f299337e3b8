/*
 * Stores the owning entity for a subclass, whose fire call produces a Shot.
 */
package unnamed;

public abstract class AttackSkill {
   private Entity owner;

   protected final void setOwner(Entity owner) {
      this.owner = owner;
   }

   protected final Entity getOwner() {
      return this.owner;
   }

   public abstract Shot fire();
}
