package quatetec;

import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subwoofer class represents a subwoofer (hence the name) and it's manufacturer's values.
 */
public class Subwoofer {
    
    //Global variables
    private String brand;
    private String series;
    private String model;
    private double size;                            //Inches
    private double mountingDiameter;                //Inches
    private double mountingDepth;                   //Inches
    private double displacement;                    //Feet cubed
    private double portedNetVolume;                 //Feet cubed
    private double portedArea;
    private double sealedNetVolume;                 //Feet cubed
    private double tuningFrequency;                 //Hertz
    private PortedEnclosureRecommendation portedRecommendation; //First factory ported enclosure recommendation
    private SealedEnclosureRecommendation sealedRecommendation;
    /**
     * Package-private, and the getters hand out these same list objects, so changes made through
     * them show up here.
     */
    ArrayList <PortedEnclosureRecommendation> factoryPortedRecomendations;      //All of the factory's recommendations
    ArrayList <SealedEnclosureRecommendation> factorySealedRecomendations;      //All of the factory's recommendations
    
    //Construction ratio factors
    public static final double heightIncrease = 4;      //Inches
    public static final double depthIncrease = 5;       //Inches
    public static final double portFactor = 8;          //Inches
    private static final double timeToMake = 60;         //Minutes of time to make default
    
    
    /**
     * Constructor
     * @param brand
     * @param series
     * @param model
     * @param size
     * @param mountingDiameter
     * @param mountingDepth
     * @param displacement
     * @param sealedNetVolume
     * @param portedNetVolume
     * @param portedArea
     * @param tuningFrequency
     * @param factoryPortedRecomendations
     * @param factorySealedRecomendations
     * @throws Exception 
     */
    public Subwoofer(String brand, String series, String model, double size, double mountingDiameter, double mountingDepth,
            double displacement, double sealedNetVolume, double portedNetVolume, double portedArea, double tuningFrequency,
            ArrayList <PortedEnclosureRecommendation> factoryPortedRecomendations 
            , ArrayList <SealedEnclosureRecommendation> factorySealedRecomendations) throws Exception{
        
        this.brand = brand;
        this.series = series;
        this.model = model;
        this.size = size;
        this.mountingDiameter = mountingDiameter;
        this.mountingDepth = mountingDepth;
        this.displacement = displacement;
        this.sealedNetVolume = sealedNetVolume;
        this.portedNetVolume = portedNetVolume;
        this.portedArea = portedArea;
        this.tuningFrequency = tuningFrequency;
        this.factoryPortedRecomendations = factoryPortedRecomendations;
        this.factorySealedRecomendations = factorySealedRecomendations;
         
        // Only the first factory ported recommendation becomes the current one. A null or empty
        // list leaves it null. The constructor never sets the sealed recommendation.
        if(factoryPortedRecomendations != null && factoryPortedRecomendations.size() > 0)
                portedRecommendation = factoryPortedRecomendations.get(0);
    }
    
    /**
     * Validates the subwoofer physical, checks that there's enough size for functionality
     * @return 
     */
    public boolean validateSubPhysical(){
        // Checks stop at the first value below its minimum. Size, diameter and depth are in inches
        // and displacement in cubic feet. A value equal to its minimum passes, e.g. a size of
        // exactly 5.
        if(this.size < 5)
            return false;
        else if(this.mountingDiameter < 5)
            return false;
        else if(this.mountingDepth < 2)
            return false;
        else if(this.displacement < .01)
            return false;
        else 
            return true;
    }
    
    /**
     * Gets the Recommendations based on the factory
     * @return 
     */
    public ArrayList<PortedEnclosureRecommendation> getFactoryPortedRecomendations(){
        return factoryPortedRecomendations;
    }
    
    /**
     * May return null, as it does for copies made by makeSubwoofer.
     */
    public ArrayList<SealedEnclosureRecommendation> getFactorySealedRecomendations(){
        return factorySealedRecomendations;
    }
    
    /**
     * Sets the PortedRecommendation enclosure
     * @param portedRecommendation 
     */
    public void setPortedRecommendation(PortedEnclosureRecommendation portedRecommendation){
        // This replaces the current recommendation only; the factory list stays as it was.
        this.portedRecommendation = portedRecommendation;
    }
    
    /**
     * Sets the net Ported volume
     * @param portedNetVolume 
     */
    public void setPortedNetVolume(double portedNetVolume){
        this.portedNetVolume = portedNetVolume;
    }
    
    /**
     * Returns a subwoofer from a ported enclosure
     * @param per
     * @return 
     */
    public Subwoofer makeSubwoofer(PortedEnclosureRecommendation per){
        try{
            ArrayList <PortedEnclosureRecommendation> pers = new ArrayList<>();
            pers.add(per);
            // The copy gets the same specs as this one, with per as its only factory ported
            // recommendation and no sealed list. Because of that, its current ported
            // recommendation is per. Any net volume changed with setPortedNetVolume is carried
            // over.
            Subwoofer sub = new Subwoofer(brand, series, model, size, mountingDiameter, mountingDepth,
                            displacement, sealedNetVolume, portedNetVolume, portedArea,
                            tuningFrequency, pers, null);
            
            return sub;
        }catch(Exception ex){
            // The constructor declares Exception, so any failure is logged here and the caller
            // receives null.
            Logger.getLogger(Subwoofer.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        
    }
    
    public double getPortedArea(){
        return portedArea;
    }
    
    public String getBrand(){
        return brand;
    }
    
    public String getSeries(){
        return series;
    }
    
    public String getModel(){
        return model;
    }
    
    public double getSize(){
        return size;
    }
    
    public double getMountingDiameter(){
        return mountingDiameter;
    }
    
    public double getMountingDepth(){
        return mountingDepth;
    }
    
    public double getDisplacement(){
        return displacement;
    }
    
    public double getPortedNetVolume(){
        return portedNetVolume;
    }
    
    public double getSealedNetVolume(){
        return sealedNetVolume;
    }
    
    public double getTuningFrequency(){
        return tuningFrequency;
    }
    
    public PortedEnclosureRecommendation getPortedRecommendation(){
        return portedRecommendation;
    }
    
    public SealedEnclosureRecommendation getSealedRecommendation(){
        return sealedRecommendation;
    }
    
    @Override
    public String toString(){
        // Only the model is shown, so two subwoofers with the same model print alike.
        return model;
    }
    
    @Override
    public boolean equals(Object o){
        if(o instanceof Subwoofer){
            Subwoofer sub = (Subwoofer) o;
            // Equality looks only at the eight numeric specs, compared exactly with ==. Brand,
            // series, model and the recommendations are ignored, so two differently named
            // subwoofers with identical specs are equal.
            if(this.size != sub.size) return false;
            else if(this.mountingDiameter != sub.mountingDiameter) return false;
            else if(this.mountingDepth != sub.mountingDepth) return false;
            else if(this.displacement != sub.displacement) return false;
            else if(this.sealedNetVolume != sub.sealedNetVolume) return false;
            else if(this.portedNetVolume != sub.portedNetVolume) return false;
            else if(this.portedArea != sub.portedArea) return false;
            else if(this.tuningFrequency != sub.tuningFrequency) return false;
            
            else return true;
        }
        
        return false;
    }
    
    @Override
    public int hashCode(){
        // Built from the same eight specs as equals. Adding 0.0 turns -0.0 into 0.0, which == counts
        // as equal.
        return Objects.hash(size + 0.0, mountingDiameter + 0.0, mountingDepth + 0.0, displacement + 0.0,
                sealedNetVolume + 0.0, portedNetVolume + 0.0, portedArea + 0.0, tuningFrequency + 0.0);
    }
}
