/*
 * Holds a mutable width and height pair; the no-argument constructor leaves both at zero, and each
 * setter replaces one value in place.
 */
package unnamed;

public final class Dimensions
{
    private int width;

    private int height;

    public Dimensions() {}

    public Dimensions(int w, int h)
    {
        width = w;
        height = h;
    }

    public final void setWidth(int w)
    {
        width = w;
    }
    
    public final int getWidth()
    {
        return width;
    }

    public final void setHeight(int h)
    {
        height = h;
    }

    public final int getHeight()
    {
        return height;
    }
}
