package quatetec;

/**
 * Width, height and depth of a box, a panel or a sheet, in inches.
 */
public class Dimensions {
    private double width;
    private double height;
    private double depth;

    public Dimensions(double width, double height, double depth) {
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getDepth() {
        return depth;
    }

    /**
     * Width × height × depth, in cubic inches.
     */
    public double getVolume() {
        return width * height * depth;
    }

    @Override
    public String toString() {
        return width + "x" + height + "x" + depth;
    }
}
