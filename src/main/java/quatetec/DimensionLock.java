/*
 * Holds four independent flags for width, height, depth and port width; the class only stores and
 * reports them.
 */
package quatetec;

public class DimensionLock {
    private boolean width;
    private boolean height;
    private boolean depth;
    private boolean portWidth;
    
    /**
     * portWidth is not set here and keeps Java's default of false.
     */
    public DimensionLock(boolean width, boolean height, boolean depth)
    {
        this.width = width;
        this.height = height;
        this.depth = depth;
    }
    
    public DimensionLock(boolean width, boolean height, boolean depth, boolean portWidth)
    {
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.portWidth = portWidth;
    }
    
    /**
     * True when at least one of the four flags is set, port width included.
     */
    public boolean somethingLocked()
    {
        return width || height || depth || portWidth;
    }
    
    public boolean isWidth() {
        return width;
    }

    public boolean isHeight() {
        return height;
    }

    public boolean isDepth() {
        return depth;
    }

    public boolean isPortWidth() {
        return portWidth;
    }

    public void setPortWidth(boolean portWidth) {
        this.portWidth = portWidth;
    }

    public void setWidth(boolean width) {
        this.width = width;
    }

    public void setHeight(boolean height) {
        this.height = height;
    }

    public void setDepth(boolean depth) {
        this.depth = depth;
    }
}
