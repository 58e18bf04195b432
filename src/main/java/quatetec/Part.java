package quatetec;

import java.util.ArrayList;

/**
 * Part is the most basic building block of an Enclosure. A class to simulate a
 * real part (i.e. a side) of an enclosure.
 */
public class Part {

    private String name;
    private Dimensions dimension;
    private Material material;
    /**
     * DXF entity strings in insertion order; getDXFInfo joins them with newlines.
     */
    private ArrayList<String> elements;

    /**
     * Creates a new part with specified name, dimensions, and material.
     *
     * @param name name of part
     * @param dimension part dimensions
     * @param material material part is constructed of.
     */
    public Part(String name, Dimensions dimension, Material material) {
        this.name = name;
        this.dimension = dimension;
        this.material = material;
        elements = new ArrayList<String>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Dimensions getDimension() {
        return dimension;
    }

    public Material getMaterial() {
        return material;
    }

    /**
     * Returns formatted DXF content for standalone DXF file
     *
     * @return DXF string content
     */
    public String getDXFInfo() {
        // Only an ENTITIES section is written; with no elements the section is empty.
        String ret = "0\nSECTION\n2\nENTITIES\n";
        for (String e : elements) {
            ret += e + "\n";
        }
        ret += "0\nENDSEC\n0\nEOF";
        return ret.trim();
    }

    /**
     * Add DXF element to part.
     *
     * @param element an element of the part.
     */
    public void addElement(String element) {
        elements.add(element);
    }

    public double getVolumeInches() {
        // Thickness comes from the material, not from dimension depth, e.g. 10 × 20 × 0.75 = 150
        // cubic inches.
        return dimension.getWidth() * dimension.getHeight() * material.getDimension().getDepth();
    }

    public double getArea() {
        // Face area only; thickness is ignored.
        return dimension.getWidth() * dimension.getHeight();
    }
}
