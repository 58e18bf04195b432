/*
 * Builds DXF entity text for circles, arcs, lines, closed shapes and rectangles. Each public
 * method fills a list with alternating group codes and values and passes it to format, which joins
 * them one per line. Code 0 names the entity type, 8 the layer, 10/20/30 the first point and
 * 11/21/31 the second. The methods share no state, and each returns one finished block of text.
 */
package quatetec;

import java.util.ArrayList;

public class DXFHelper {
    
    /**
     * Creates a section of code to generate a circle in DXF format
     * @param center Center of the circle
     * @param radius Radius of the circle
     * @param layer Layer where to place the part
     * @return DXF representation of a circle
     */
    public static String getCircle(Point center, double radius, String layer)
    {
        ArrayList<String> data = new ArrayList<String>();
        data.add("0");
        data.add("CIRCLE");
        data.add("8"); // Layer name
        data.add(layer);
        data.add("10"); //Center X
        // String.valueOf prints very small or very large doubles in E notation, e.g. 0.0001
        // becomes "1.0E-4", and that text is written as is.
        data.add(String.valueOf(center.getX()));
        data.add("20"); //Center Y
        data.add(String.valueOf(center.getY()));
        // Group code 40 carries the radius.
        data.add("40"); 
        data.add(String.valueOf(radius));
                
        return format(data);
    }
    
    public static String getArc(Point center, double radius,double start, double end, String layer)
    {
        ArrayList<String> data = new ArrayList<String>();
        data.add("0");
        data.add("ARC");
        data.add("8"); // Layer name
        data.add(layer);
        data.add("10"); //Center X
        data.add(String.valueOf(center.getX()));
        data.add("20"); //Center Y
        data.add(String.valueOf(center.getY()));
        data.add("40"); 
        data.add(String.valueOf(radius));
        // DXF reads codes 50 and 51 as the start and end angles in degrees, counterclockwise; the
        // values are written without conversion.
        data.add("50"); 
        data.add(String.valueOf(start));
        data.add("51"); 
        data.add(String.valueOf(end));
        
        
                
        return format(data);
    }
    
    public static String getLine(Point a, Point b, String layer)
    {
        ArrayList<String> data = new ArrayList<String>();
        data.add("0");
        data.add("LINE");
        data.add("8");
        data.add(layer);
        data.add("10");
        data.add(String.valueOf(a.getX()));
        data.add("20");
        data.add(String.valueOf(a.getY()));
        // The Z of both ends is fixed at 0.0, so every line lies in the XY plane.
        data.add("30");
        data.add("0.0");
        data.add("11");
        data.add(String.valueOf(b.getX()));
        data.add("21");
        data.add(String.valueOf(b.getY()));
        data.add("31");
        data.add("0.0");
                
        return format(data);
    }
    
    /**
     * Joins each point to the next, and (i + 1) % size wraps the last back to the first, so the
     * outline is always closed: points A, B, C give lines A-B, B-C and C-A. An empty list gives an
     * empty string, and a single point gives one zero-length line from the point to itself.
     */
    public static String getShape(ArrayList<Point> points, String layer)
    {
        ArrayList<String> data = new ArrayList<String>();
        for(int i = 0; i < points.size(); i ++)
        {
            // i is always below size here, so the modulo leaves it unchanged.
            Point a = points.get(i % points.size());
            
            Point b = points.get((i + 1) % points.size());
                        
            data.add("0");
            data.add("LINE");
            data.add("8");
            data.add(layer);
            data.add("10");
            data.add(String.valueOf(a.getX()));
            data.add("20");
            data.add(String.valueOf(a.getY()));
            data.add("30");
            data.add("0.0");
            data.add("11");
            data.add(String.valueOf(b.getX()));
            data.add("21");
            data.add(String.valueOf(b.getY()));
            data.add("31");
            data.add("0.0");
        }
                
        return format(data);
    }
    
    /**
     * Creates a section of code to draw a rectangle in DXF format
     * @param dimension Dimensions of the rectangle
     * @param layer Layer where to place the part
     * @return DXF representatin of a rectangle
     */
    public static String getRectangle(Dimensions dimension, String layer)
    {
        // The rectangle is anchored at the origin and traced (0,0) to (0,h) to (w,h) to (w,0) and
        // back, as four separate LINE entities that share endpoints; e.g. 10 x 4 gives corners
        // (0,0), (0,4), (10,4) and (10,0). Depth is not used.
        ArrayList<String> data = new ArrayList<String>();
        //Line 1
        data.add("0");
        data.add("LINE");
        data.add("8");
        data.add(layer);
        //First coordinate
        data.add("10");
        data.add("0.0");
        data.add("20");
        data.add("0.0");
        data.add("30");
        data.add("0.0");
        //Second coordinate
        data.add("11");
        data.add("0.0");
        data.add("21");
        data.add(String.valueOf(dimension.getHeight()));
        data.add("31");
        data.add("0.0");
        //Line two
        data.add("0");
        data.add("LINE");
        data.add("8");
        data.add(layer);
        //First coordinate
        data.add("10");
        data.add("0.0");
        data.add("20");
        data.add(String.valueOf(dimension.getHeight()));
        data.add("30");
        data.add("0.0");
        //Second coordinate
        data.add("11");
        data.add(String.valueOf(dimension.getWidth()));
        data.add("21");
        data.add(String.valueOf(dimension.getHeight()));
        data.add("31");
        data.add("0.0");
         //Line three
        data.add("0");
        data.add("LINE");
        data.add("8");
        data.add(layer);
        //First coordinate
        data.add("10");
        data.add(String.valueOf(dimension.getWidth()));
        data.add("20");
        data.add(String.valueOf(dimension.getHeight()));
        data.add("30");
        data.add("0.0");
        //Second coordinate
        data.add("11");
        data.add(String.valueOf(dimension.getWidth()));
        data.add("21");
        data.add("0.0");
        data.add("31");
        data.add("0.0");
        //Line four
        data.add("0");
        data.add("LINE");
        data.add("8");
        data.add(layer);
        //First coordinate
        data.add("10");
        data.add(String.valueOf(dimension.getWidth()));
        data.add("20");
        data.add("0.0");
        data.add("30");
        data.add("0.0");
        //Second coordinate
        data.add("11");
        data.add("0.0");
        data.add("21");
        data.add("0.0");
        data.add("31");
        data.add("0.0");
        
        return format(data);
    }
    
    private static String format(ArrayList<String> data)
    {
        // Values are appended one per line, and trim then drops the final newline, so the block
        // does not end with a line break; leading spaces of the first value and trailing spaces of
        // the last also go.
        String ret = "";
        
        for(String s: data)
            ret += s + "\n";
        
        return ret.trim();
    }
}
