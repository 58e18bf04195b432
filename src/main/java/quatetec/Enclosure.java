/*
 * Contract for one enclosure built around a Subwoofer: its parts and dimensions, weight, material
 * and labor costs, selling price and net profit from a Profiter list and two Fee values, QR code
 * data, and text for eBay listings.
 */
package quatetec;

import java.util.ArrayList;

public interface Enclosure {
    /**
     * getParts and calcMaterialCost declare a checked Exception, so callers must catch or rethrow
     * it.
     */
    public ArrayList<Part> getParts() throws Exception; 
    public int getStage();
    public Dimensions getRealDimensions();
    public double calculateWeight(boolean usedUniqueMaterials);
    public double calculateSellingPrice(ArrayList<Profiter> profiterList, Fee paypal, Fee ebay);
    public Dimensions calcShippingDimension();
    public double calcMaterialCost() throws Exception;
    public double calcNetProfit(ArrayList<Profiter> profiterList);
    public double calcTotalLaborCost(Profiter profiter);
    public double calCNCLabor(Profiter profiter);
    public double calFabricationLabor(Profiter profiter);
    public EnclosureRecommendation getRecommendationUsed();
    public Subwoofer getSubwoofer();
    public String getQRCodeFileName();
    public String getQRCodeData();
    public String allMaterialCost();
    public String generateInsertEbayFX(ArrayList<Profiter> profiterList, Fee paypal, Fee ebay);
    public String generateUpdateEbayFX(ArrayList<Profiter> profiterList, Fee paypal, Fee ebay);
    public String generateEbayHTMLDescription();
    
    
}
