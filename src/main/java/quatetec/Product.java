/*
 * Prices one BOOMPortedEnclosure as a sellable product. The constructor takes the name from the
 * subwoofer model and stage, and builds a BoundingCube from the recommendation's outer dimensions.
 * That cube drives the carpet, cement, box, nail and tape costs, while MDF cost and weight come
 * from the enclosure's nesting totals. calculateSellingPrice adds material cost and labour profit
 * and grosses the sum up for both fees. It is the only method that sets sellingPrice, so compareTo
 * orders products by price only after it has run on each of them.
 */
package quatetec;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Product implements Comparable {

    /**
     * costNails divides the summed perimeters by this to count nails.
     */
    private static final double nailSpacing = 2;
    private static final double screws = 20;
    private String name;
    private String type;
    BoundingCube boundingCube;
    int terminalCups;
    private BOOMPortedEnclosure enclosure;
    private double sellingPrice;

    /**
     * Constructs a Product to model all characteristics of an BOOMPortedEnclosure
     *
     * @param enclosure the enclosure to be modeled
     */
    public Product(BOOMPortedEnclosure enclosure) throws Exception {
        this.enclosure = enclosure;
        this.name = enclosure.getSubwoofer().getModel() + "-" + enclosure.getStage();
        this.type = "PORTED";
        boundingCube = new BoundingCube(enclosure.getRecommendationUsed().getDimension());
        terminalCups = 1;
        sellingPrice = 0.0;
    }

    public BOOMPortedEnclosure getEnclosure() {
        return this.enclosure;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Orders by sellingPrice, which stays 0.0 until calculateSellingPrice runs, so unpriced
     * products compare equal; a non-Product argument throws a RuntimeException.
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof Product) {
            Product p = (Product) o;
            if (this.sellingPrice < p.getSellingPrice()) {
                return -1;
            }
            if (this.sellingPrice > p.getSellingPrice()) {
                return 1;
            }
            return 0;
        } else {
            throw new RuntimeException("Object passed was not a product");
        }
    }

    public double getSellingPrice() {
        return this.sellingPrice;
    }

    public double calculateSellingPrice(ArrayList<Profiter> profiters, Fee ebay, Fee paypal) throws Exception {
        double materials = calculateMaterialCost();
        double netProfit = calculateProfit(profiters, ebay, paypal);
        // Fee percentages are fractions, for example 0.10 for ten percent. Worked example:
        // materials 50 and profit 30 give 80; a 0.10 eBay fee gives 80*100/90 = 88.89; a 0.029
        // PayPal fee with a 0.30 fix gives 88.89*100/97.1 + 0.30 = 91.84.
        double first = (materials + netProfit) * 100 / (100 - (ebay.getPercentage() * 100));
        sellingPrice = (first * 100 / (100 - (paypal.getPercentage() * 100))) + paypal.getFix();
        return sellingPrice;
    }

    public double calculateMSRP(ArrayList<Profiter> profiters, Fee ebay, Fee paypal) throws Exception {
        // Also stores the un-marked-up price in sellingPrice as a side effect, then rounds the
        // marked-up value up to a whole unit.
        return Math.ceil(1.42 * calculateSellingPrice(profiters, ebay, paypal));
    }

    public double calculateProfit(ArrayList<Profiter> profiters, Fee ebay, Fee paypa) {
        double totalProfit = 0;
        for (Profiter p : profiters) {
            // Each profiter earns its hourly rate over the billable minutes; two profiters at 20
            // per hour with 90 billable minutes give 2*20*1.5 = 60, and an empty list gives 0.
            totalProfit += p.getProfitPerHour() * (enclosure.getRecommendationUsed().getBillableTime() / 60);
        }
        enclosure.getRecommendationUsed().getBillableTime();
        return totalProfit;
    }

    public double calculateMaterialCost() throws Exception {
        double mats = costMdf() + costCarpet() + costContactSement() + costNails() + costScrews() + costShippingBox() + costTape() + costTerminalCup();
        // Matches "Double" with case, so a lower-case "double" format is not doubled here.
        if (enclosure.getRecommendationUsed().getFormat().contains("Double")) {
            mats *= 2;
        }
        return mats;
    }

    public double costMdf() throws Exception {
        double cost = 0;
        for (Material material : enclosure.getMDFMaterials()) {
            // Converts nesting square inches to square feet and prices them by the sheet's cost
            // per square foot; a 48 by 96 sheet at 32 costs 1 per square foot, so 2880 square
            // inches cost 20.
            cost += (enclosure.totalNestingArea(material) / 144) * (material.getPrice() / (material.getDimension().getWidth()
                    * material.getDimension().getHeight() / 144));
        }
        return cost;
    }

    public double costCarpet() {
        return boundingCube.calcSurfaceAreaSQFT() * 1.2 * MaterialPrices.CARPET.cost();
    }

    public double costTerminalCup() {
        return terminalCups * MaterialPrices.TERMINAL_CUP.cost();
    }

    public double costNails() {
        double frontPerimeter = (boundingCube.getWidth() * 2 + boundingCube.getHeight() * 2);
        double topPerimeter = (boundingCube.getWidth() * 2 + boundingCube.getDepth() * 2);
        // For width 30, height 15 and depth 20, the front perimeter is 90 and the top 100, so (180
        // + 200) / 2 gives 190 nails.
        return ((frontPerimeter * 2) + (topPerimeter * 2)) / nailSpacing * MaterialPrices.NAIL.cost();
    }

    public double costScrews() {
        return screws * MaterialPrices.SCREW.cost();
    }

    public double costContactSement() {
        return boundingCube.calcSurfaceAreaSQFT() * 1.2 * MaterialPrices.CONTACT_CEMENT.cost();
    }

    public double costShippingBox() {
        return boundingCube.calcSurfaceAreaSQFT() * 1.3 * MaterialPrices.CORRUGATED_BOARD.cost();
    }

    public double costTape() {
        return ((boundingCube.getWidth() / 144) + (boundingCube.calcVerticalPerimeter() * 10 / 144)) * 1.2 * MaterialPrices.TAPE.cost();
    }

    public BoundingCube getShippingEnclosure() {
        Dimensions dimensions = new Dimensions(boundingCube.getWidth() + 2, boundingCube.getHeight() + 2, boundingCube.getDepth() + 2);
        return new BoundingCube(dimensions);
    }

    public double calculateShippingWeight() throws Exception {
        double weight = 0;
        for (Material material : enclosure.getMDFMaterials()) {
            // Cubic inches divided by 1728 give cubic feet, which are multiplied by the material's
            // density; 2 is added to the summed weight.
            weight += (enclosure.totalNestingVolume(material, true) / 1728) * material.getDensity();
        }
        return weight + 2;

    }

    @Override
    public String toString() {
        // Any exception from a cost method is logged and the string "Error" is returned.
        NumberFormat currency = NumberFormat.getCurrencyInstance();
        try {
            return "MDF = " + currency.format(costMdf()) + "\n"
                    + "Carpet = " + currency.format(costCarpet()) + "\n"
                    + "Contact Cement = " + currency.format(costContactSement()) + "\n"
                    + "Nails = " + currency.format(costNails()) + "\n"
                    + "Screws = " + currency.format(costScrews()) + "\n"
                    + "Shipping Box = " + currency.format(costShippingBox()) + "\n"
                    + "Tape = " + currency.format(costTape()) + "\n"
                    + "Terminal Cup = " + currency.format(costTerminalCup());
        } catch (Exception ex) {
            Logger.getLogger(Product.class.getName()).log(Level.SEVERE, null, ex);
        }
        return "Error";
    }
}
