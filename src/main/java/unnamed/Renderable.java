/*
 * Lets an implementer, such as a building, hand out its Equipment.
 */
package unnamed;

public interface Renderable {
   Equipment getEquipment();
}
