/*
 * Abstract recommendation holding either a box size or only a net volume; subclasses supply stage,
 * billable time and production time.
 */
package quatetec;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

public abstract class EnclosureRecommendation {
    private DoubleProperty width;
    private DoubleProperty height;
    private DoubleProperty depth;
    private Dimensions dimension;
    private double netVolume;
    private String format;
    
    public abstract int getStage();
    
    public abstract double getBillableTime();
    
    public abstract double getProductionTime();
    
    /**
     * Width, height and depth are copied into JavaFX properties, and netVolume is set to -1 to
     * mark that no volume was given.
     */
    public EnclosureRecommendation(Dimensions dimension){
        this.dimension = dimension;
        this.width = new SimpleDoubleProperty(dimension.getWidth());
        this.height = new SimpleDoubleProperty(dimension.getHeight());
        this.depth = new SimpleDoubleProperty(dimension.getDepth());
        this.netVolume = -1;
    }
    
    /**
     * Here dimension and the three properties stay null, so widthProperty(), heightProperty() and
     * depthProperty() return null.
     */
    public EnclosureRecommendation(double netVolume)
    {
        this.netVolume = netVolume;
        this.dimension = null;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
    
    public Dimensions getDimension() {
        return dimension;
    }

    public double getNetVolume() {
        return netVolume;
    }

    /**
     * Replaces the property object itself, so bindings on the old one stop following it, and
     * dimension keeps its old width.
     */
    public void setWidth(SimpleDoubleProperty width) {
        this.width = width;
    }
    
    public DoubleProperty widthProperty()
    {
        return width;
    }
    
    public DoubleProperty heightProperty()
    {
        return height;
    }
    
    public DoubleProperty depthProperty()
    {
        return depth;
    }
   
}
