package quatetec;

import java.util.ArrayList;

/**
 * A point of a part's drawing, in inches.
 */
public class Point {
    private double x;
    private double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setX(double x) {
        this.x = x;
    }

    /**
     * The four corners of a rectangle that extends from corner towards +x and +y, in the order
     * DXFHelper.getRectangle draws them: corner, up by height, across by width, back down.
     */
    public static ArrayList<Point> rectangle(Point corner, double width, double height) {
        ArrayList<Point> points = new ArrayList<Point>();
        points.add(new Point(corner.getX(), corner.getY()));
        points.add(new Point(corner.getX(), corner.getY() + height));
        points.add(new Point(corner.getX() + width, corner.getY() + height));
        points.add(new Point(corner.getX() + width, corner.getY()));
        return points;
    }
}
