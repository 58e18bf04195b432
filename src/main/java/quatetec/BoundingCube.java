/*
 * Wraps a Dimensions value and derives box measures from its width, height and depth, which are
 * read from the wrapped object on every call.
 */
package quatetec;

public class BoundingCube {
    private Dimensions dimensions;
    
    public BoundingCube(Dimensions dimensions)
    {
        this.dimensions = dimensions;
    }
    
    public double getWidth(){
        return dimensions.getWidth();
    }
    
    public double getHeight() {
        return dimensions.getHeight();
    }
    
    public double getDepth() {
        return dimensions.getDepth();
    }
    
    /**
     * Sums all six faces and divides by 144; e.g. 12x12x12 gives 12*24*2 = 576 plus the 288 from
     * calcVerticalArea, so 864 / 144 = 6.
     */
    public double calcSurfaceAreaSQFT() {
        double z = ((getWidth() * (getHeight() + getDepth())) * 2) + calcVerticalArea();
        return z / 144;
    }
    
    public double calcVerticalArea() {
        return (getHeight() * getDepth()) * 2;
    }
    
    public double calcVerticalPerimeter() {
        return (getHeight() + getDepth()) * 2;
    }
    
    @Override
    public String toString()
    {
        return getWidth() + "x" + getHeight() + "x" + getDepth();
    }
    
    public String toStringCeiling()
    {
        // Each side is rounded up before the cast, so 12.1 x 10 x 8.5 prints as "13x10x9".
        return (int)Math.ceil(getWidth())+ "x" + (int)Math.ceil(getHeight()) + "x" +(int)Math.ceil(getDepth());
    }
    
   
}
