/*
 * Holds one material's name, nominal thickness, price, dimensions and density; with no setters,
 * each field keeps the value passed to the constructor, and the class does no calculation with
 * them.
 */
package quatetec;

public class Material {
    private String name;
    private double nominalThickness;
    private double price;
    private Dimensions dimension;
    private double density;
    
    public Material(String name,double nominalThickness, double price, Dimensions dimension, double density)
    {
        this.name = name;
        this.nominalThickness = nominalThickness;
        this.price = price;
        this.dimension = dimension;
        this.density = density;
    }
    
    public String getName(){
        return name;
    }
    
    public double getNominalThickness() {
        return nominalThickness;
    }
    
    public double getPrice(){
        return price;
    }
    
    public Dimensions getDimension(){
        return dimension;
    }
    
    public double getDensity(){
        return density;
    }
}
