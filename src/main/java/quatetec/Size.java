package quatetec;

/**
 * The width and height of one port piece, in inches.
 */
public class Size {
    private double width;
    private double height;

    public Size(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }
}
