/*
 * A mutable integer x,y pair. ORIGIN is public, shared and not final and starts at (0,0), so any
 * write to it is seen by every user.
 */
package unnamed;

public final class Point {
   public static Point ORIGIN = new Point();
   private int x;
   private int y;

   public Point() {
   }

   public Point(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final void setX(int x) {
      this.x = x;
   }

   public final int getX() {
      return this.x;
   }

   public final void setY(int y) {
      this.y = y;
   }

   public final int getY() {
      return this.y;
   }

   public final void copyFrom(Point other) {
      this.x = other.x;
      this.y = other.y;
   }

   /**
    * Compares coordinates, not identity.
    */
   public final boolean isSameAs(Point other) {
      return other.x == this.x && this.y == other.y;
   }
}
