/*
 * Models a stage-1 sealed subwoofer enclosure from a subwoofer, three sheet materials and a chosen
 * SealedEnclosureRecommendation. From these it builds flat DXF parts, works out weight, material
 * and labor costs and a selling price, and renders listing text. Parts go into one shared list,
 * filled lazily the first time getParts, totalNestingArea or totalNestingVolume finds it empty.
 * Weight, nesting area and MDF cost are then summed from that list by matching each part's
 * material name, and each of the eight cost components in calcMaterialCost doubles for a double
 * format. The listing rows chain these figures: calculateSellingPrice, calcShippingDimension and
 * calculateWeight feed the add and revise rows, which also embed the HTML description filled from
 * a template file. generateR stands apart: it searches outside sizes that fit a restriction and a
 * target net volume, and returns candidate recommendations.
 */
package quatetec;

import java.awt.Color;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements Enclosure for a sealed box whose stage is fixed at 1; the recommendation given to the
 * constructor decides every part size, cost and listing figure.
 */
public class BOOMSealedEnclosure implements Enclosure {
   
    /**
     * Inches between nails; costNails divides the counted edge length by it to get the number of
     * nails.
     */
    private final static double nailSpacing = 2;
    /**
     * Screw count per enclosure priced by costScrews, doubled for a double format.
     */
    private final static double screws = 20;
    /**
     * Added once to each outer size of the shipping panels as an allowance for carpet thickness.
     */
    private final static double CARPETTHICKNESS = 3.0/16.0;
    private final static double SHIPPINGEDGE = 3.0;
    
    /**
     * Sheet materials. Structure cuts the back, sides, floor, roof and shipping side; baffle cuts
     * the front; shipping cuts the v1 shipping floor/roof and front/back panels. Parts are later
     * matched to materials by name only.
     */
    private Material structure;
    private Material baffle;
    private Material shipping;
    public Subwoofer subwoofer;
    /**
     * Fixed at 1; getStage, the SKU, titles, image folder and HTML template all key off it.
     */
    private final static int stage = 1;
    
    public final static double carpetOffset = 2;
    /**
     * Diameter of the terminal hole in the back; makeBack uses half of it, 1.34375, as the circle
     * radius.
     */
    public final static double terminalHoleDiameter = 2.6875;
    /**
     * Height of the terminal hole centre above the back part's origin edge.
     */
    public final static double terminalYOffset = 4;
    public final static double groveInsetStock = 0.5;
    public final static double pocketToolRadius = 3.0 / 16.0; // Equal to a 3/8" tool.
    /**
     * Multiplier that totalNestingArea applies to summed part area, so 100 sq in of parts counts
     * as 125 sq in for MDF cost and CNC time.
     */
    public final static double nestingAreaCoefficient = 1.25;
    
    /**
     * createParts skips all work when this is null; the cost, listing and sizing methods
     * dereference it directly.
     */
    private SealedEnclosureRecommendation recommendationUsed;
    /**
     * Shared part list filled lazily. createParts appends without clearing, so it is only called
     * when the list is empty (see getParts, totalNestingArea, totalNestingVolume).
     */
    private ArrayList<Part> parts;
    private double pocketTolerance;
 
    /**
     * Item number used by generateUpdateEbayFX; it changes only through setEbayItemNumber.
     */
    private String ebayItemNumber = "";
    
    /**
     * Builds model_stage_SEALED_FORMAT: model X12 with format "single" gives X12_1_SEALED_SINGLE.
     * Returns an empty string when no subwoofer is set.
     */
    public String getSKU() {
        
        if (subwoofer == null) {
            return "";
        }
        
        getRecommendationUsed();
        return subwoofer.getModel() + "_" + getStage() + "_SEALED_" + getRecommendationUsed().getFormat().toUpperCase();
    }
        
    @Override
    public String getQRCodeFileName() {
        
        // Five fixed decimals for the volume, so 1.2 ft³ becomes 1+20000 once the dot is replaced.
        NumberFormat format = new DecimalFormat("0.00000");
        // Dots become plus signs so the numbers can sit in a file name: a width of 15.5 yields
        // 15+5. String.valueOf keeps the double's own digits, so 15.0 stays 15+0.
        String width = String.valueOf(getRecommendationUsed().getDimension().getWidth()).replace(".","+");
        String height = String.valueOf(getRecommendationUsed().getDimension().getHeight()).replace(".","+");
        String depth = String.valueOf(getRecommendationUsed().getDimension().getDepth()).replace(".","+");
        String vol = format.format(getRecommendationUsed().getNetVolume()).replace(".","+");
        // Result is SKU_width_height_depth_volume, which getQRCodeURL turns into an image path.
        String code = getSKU() + "_" + width + "_" + height + "_" + depth + "_" + vol;
        
        return code;
    }
    
    @Override
    public String getQRCodeData() {
        
        SealedEnclosureRecommendation per = getRecommendationUsed();
        // Same figures as the file name, but comma-separated and unformatted, with the literal
        // word Sealed and the format upper-cased.
        String ret = subwoofer.getModel() + "," + getStage() + ",Sealed," + 
                per.getFormat().toUpperCase() + "," + per.getDimension().getWidth() + "," +
                per.getDimension().getHeight() + "," + per.getDimension().getDepth() + "," + per.getNetVolume();
        
        return ret;
    }
    
    public String getQRCodeURL() {
        return "http://boxmaker.example/qrcodes/" + getQRCodeFileName() + ".jpg";
    }

    public void setEbayItemNumber(String num) {
        ebayItemNumber = num;
    }

    /**
     * Picks DUAL or TRIPPLE wording from the format, then appends " SUB BOX" only when the whole
     * title still fits in 80 characters.
     */
    public String generateEbayTitle() {
        
        String title = "STAGE " + getStage() + " - SEALED SUBWOOFER MDF ENCLOSURE FOR " + subwoofer.getBrand().toUpperCase() + " " + subwoofer.getModel().toUpperCase();
        
        // Format comparisons ignore case; any format other than double or tripple keeps the plain
        // title.
        if (getRecommendationUsed().getFormat().equalsIgnoreCase("double")) {
            title = "STAGE " + getStage() + " - DUAL SEALED SUBWOOFER MDF ENCLOSURE FOR " + subwoofer.getBrand().toUpperCase() + " " + subwoofer.getModel().toUpperCase();
        } else if (getRecommendationUsed().getFormat().equalsIgnoreCase("tripple")) {
            title = "STAGE " + getStage() + " - TRIPPLE SEALED SUBWOOFER MDF ENCLOSURE FOR " + subwoofer.getBrand().toUpperCase() + " " + subwoofer.getModel().toUpperCase();
        }
        
        if (title.length() + " SUB BOX".length() <= 80) {
           title += " SUB BOX";
        }
        
        return title;
    }

    /**
     * Returns pipe-separated image links numbered 1..n. The folder is chosen by stage and by
     * whether the format is "Double IP"; n = 6 gives six links ending in 1.jpg through 6.jpg.
     */
    public String generateEbayImageLinks() {
       
        int imageCount = 0;
        String imageURL = "";
        
        if (getStage() == 1) {
            if (getRecommendationUsed().getFormat().equalsIgnoreCase("Double IP")) {
                imageCount = 7;
                imageURL = "http://boxmaker.example/ebay/boom-ported-double-ip/1.jpg";
                // Starts at 2 because link 1 is already in the string; each later link is prefixed
                // with a pipe.
                for (int i = 2; i <= imageCount; i++) {
                    imageURL += "|http://boxmaker.example/ebay/boom-ported-double-ip/" + i + ".jpg";
                }
            } else {
                imageCount = 6;
                imageURL = "http://boxmaker.example/ebay/boom-sealed-single/1.jpg";
                for (int i = 2; i <= imageCount; i++) {
                    imageURL += "|http://boxmaker.example/ebay/boom-sealed-single/" + i + ".jpg";
                }
            }
        } else if (getStage() == 2) {
           if (getRecommendationUsed().getFormat().equalsIgnoreCase("Double IP")) {
                imageCount = 7;
                imageURL = "http://boxmaker.example/ebay/pro-ported-double-ip/1.jpg";
                for (int i = 2; i <= imageCount; i++) {
                    imageURL += "|http://boxmaker.example/ebay/pro-ported-double-ip/" + i + ".jpg";
                }
            } else {
                imageCount = 7;
                imageURL = "http://boxmaker.example/ebay/pro-sealed-single/1.jpg";
                for (int i = 2; i <= imageCount; i++) {
                    imageURL += "|http://boxmaker.example/ebay/pro-sealed-single/" + i + ".jpg";
                } 
            }
        } else if (getStage() == 3) {
            if (getRecommendationUsed().getFormat().equalsIgnoreCase("Double IP")) {
                imageCount = 8;
                imageURL = "http://boxmaker.example/ebay/thndr-ported-double-ip/1.jpg";
                for (int i = 2; i <= imageCount; i++) {
                    imageURL += "|http://boxmaker.example/ebay/thndr-ported-double-ip/" + i + ".jpg";
                }
            } else {
                imageCount = 7;
                imageURL = "http://boxmaker.example/ebay/thndr-sealed-single/1.jpg";
                for (int i = 2; i <= imageCount; i++) {
                    imageURL += "|http://boxmaker.example/ebay/thndr-sealed-single/" + i + ".jpg";
                }
            }
        }
        
        return imageURL;
    }
    
    @Override
    public String generateInsertEbayFX(ArrayList<Profiter> profiters, Fee ebay, Fee paypal) {
        
        String title = generateEbayTitle();
        
        double price = calculateSellingPrice(profiters, ebay, paypal);
        
        Dimensions shipping = calcShippingDimension();
        double shippingWeight = calculateWeight(true);
        // Dimensional weight divides the carton's cubic inches by 166: 46 x 16 x 14 = 10304 gives
        // about 62.07.
        double dimensionalWeight = (shipping.getWidth() * shipping.getHeight() * shipping.getDepth()) / 166;
        // The larger of actual weight (shipping panels included) and dimensional weight is billed,
        // so with 45 lbs actual the 62.07 wins.
        double billableWight = (shippingWeight > dimensionalWeight) ? shippingWeight : dimensionalWeight;
        
        String imageURL = generateEbayImageLinks(); 
        
        String ret = "Add,50564,169416," + title + ",";
        // The description is wrapped in quotes and its inner quotes are doubled, the CSV escape,
        // so its commas stay in one field: a"b becomes "a""b".
        ret += "\"" + generateEbayHTMLDescription().replace("\"", "\"\"") + "\",";
        // Price is appended as a raw double without rounding; carton sizes are written in depth,
        // height, width order.
        ret += "Does Not Apply,Boxmaker Audio," + getSKU() + ",1000," + imageURL+ ",2,FixedPrice," + price + ",GTC,0,33186,33186,None,1,Shipping-Calculated,Returns,PayPal#0," +
                shipping.getDepth() + "," + shipping.getHeight() + "," + shipping.getWidth();
        // Math.ceil returns a double, so 62.07 is written as 63.0.
        ret += "," + Math.ceil(billableWight) + ",0";
        
        return ret;
    }

    @Override
    public String generateUpdateEbayFX(ArrayList<Profiter> profiters, Fee ebay, Fee paypal) {
         
        if (ebayItemNumber == null || ebayItemNumber.equalsIgnoreCase("N/A")) {
            return null;
        }
        
        String title = generateEbayTitle();
        
        double price = calculateSellingPrice(profiters, ebay, paypal);
        
        Dimensions shipping = calcShippingDimension();
        double shippingWeight = calculateWeight(true);
        double dimensionalWeight = (shipping.getWidth() * shipping.getHeight() * shipping.getDepth()) / 166;
        double billableWight = (shippingWeight > dimensionalWeight) ? shippingWeight : dimensionalWeight;
        
        String imageURL = generateEbayImageLinks(); 
        
        // Revise rows use their own column order: item number and SKU lead, and images come last.
        String ret = "Revise," + ebayItemNumber + ",Boxmaker Audio," + getSKU() + ",50564,169416,GTC," + price  + ",2," + title + ",";
        ret += "\"" + generateEbayHTMLDescription().replace("\"", "\"\"") + "\",";
        ret += "seller@boxmaker.example,Calculated,33186,VeryLargePack," +
                shipping.getDepth() + "," + shipping.getHeight() + "," + shipping.getWidth();
        ret += "," + Math.ceil(billableWight) + ",0," + imageURL;
        
        return ret;
    }
    
    @Override
    public String generateEbayHTMLDescription() {
        
        try {
            NumberFormat volumePrecision = new DecimalFormat("0.00");
            NumberFormat tripplePrecision = new DecimalFormat("0.000");

            String model = getSubwoofer().getBrand().toUpperCase() + " " + getSubwoofer().getModel().toUpperCase();
            // Uses the real outside size, so double and tripple formats show their combined width.
            String dimension = String.valueOf(getRealDimensions()) + " in.";
            String mountingDiameter = tripplePrecision.format(getSubwoofer().getMountingDiameter()) + " in.";
            // Formats containing IP or OP get a per-chamber suffix on the volume text.
            String additionalMsg = (getRecommendationUsed().getFormat().contains("IP") || getRecommendationUsed().getFormat().contains("OP")) ? " per chamber." : "";
            String netVolume = volumePrecision.format(getRecommendationUsed().getNetVolume()) + " ft\u00B3" + additionalMsg;

            String frontBaffle = "";
            // Two terminal cups for a double format, otherwise one.
            String termincalCups = (getRecommendationUsed().isDouble()) ? "Two (2) " : "One (1) ";

            // Stage 1 lists the baffle thickness alone; other stages list baffle plus structure
            // thickness.
            if (getStage() == 1) {
                frontBaffle = tripplePrecision.format(getBaffle().getNominalThickness()) + " in.";
            } else {
                frontBaffle = tripplePrecision.format(getBaffle().getNominalThickness() + getStructure().getNominalThickness()) + " in.";
            }

            String walls = tripplePrecision.format(getStructure().getNominalThickness()) + " in.";

            // This working-directory path is replaced for stages 1 to 3, so the template is read
            // from a path relative to the working directory.
            String fileName = System.getProperty("user.dir") + "/";

            if (getStage() == 3) {
                fileName = "src/sonix/THNDRbox sealed html template.txt";
            } else if (getStage() == 2) {
                fileName = "src/sonix/PRObox sealed html template.txt";
            } else if (getStage() == 1) {
               fileName = "src/sonix/BOOMbox sealed html template.txt";
            }

            // A missing template throws here; the catch below logs it and the method returns an
            // empty string.
            Scanner in = new Scanner(new File(fileName));

            String data = "";
            // Lines are joined with no separator, so the template's line breaks are dropped; the
            // loop stops once only whitespace remains.
            while (in.hasNext()) {
                data += in.nextLine();
            }

            in.close();

            String qrCodeURL = getQRCodeURL();

            // For a single format, the template's stage image is swapped for the single-format
            // image.
            if (getStage() == 3) {
                if (getRecommendationUsed().getFormat().equalsIgnoreCase("single")) {
                    data = data.replace("http://boxmaker.example/THNDRbox/main.jpg", "http://boxmaker.example/ebay/thndr-sealed-single/main.jpg");
                }
            } else if (getStage() == 2) {
                if (getRecommendationUsed().getFormat().equalsIgnoreCase("single")) {
                    data = data.replace("http://boxmaker.example/PRObox/main.jpg", "http://boxmaker.example/ebay/pro-sealed-single/main.jpg");
                }
            } else if (getStage() == 1) {
                 if (getRecommendationUsed().getFormat().equalsIgnoreCase("single")) {
                    data = data.replace("http://boxmaker.example/BOOMbox/main.jpg", "http://boxmaker.example/ebay/boom-sealed-single/main.jpg");
                 }
            }
            
            // Each placeholder is replaced at every occurrence; the model text fills both varmodel
            // and varcs.
            data = data.replace("varmodel",  model);
            data = data.replace("varcs",  model);
            data = data.replace("varstage",  String.valueOf(getStage()));
            data = data.replace("varversion",  "V1");
            data = data.replace("varsize",  dimension);
            data = data.replace("varvol",  netVolume);
            // Weight here excludes shipping parts and is rounded up to whole pounds.
            data = data.replace("varweight", Math.ceil(calculateWeight(false)) + " lbs.");
            data = data.replace("varmd",  mountingDiameter);
            data = data.replace("varwt",  walls);
            data = data.replace("varbaff",  frontBaffle);
            data = data.replace("vartc", termincalCups);
            data = data.replace("varqrcode", qrCodeURL);    

            return data;
        } catch (Exception ex) {
            Logger.getLogger(BOOMSealedEnclosure.class.getName()).log(Level.SEVERE, null, ex);
           return "";
        }
    }

    /**
     * Looks up this SKU's item number in the Linkage table of Data.accdb in the working directory
     * through the UCanAccess JDBC driver. Returns the first match, N/A when there is none, or null
     * after a logged SQL error.
     */
    public String getEbayItemNumber() {
        
        String dBPath = System.getProperty("user.dir") + "/Data.accdb";
        // try-with-resources closes the connection on every path, including the early N/A return.
        try (Connection conn = DriverManager.getConnection("jdbc:ucanaccess://" + dBPath)) {
            
            String query = "SELECT ebayItemNumber FROM Linkage WHERE SKU = ?";
            PreparedStatement s = conn.prepareStatement(query);
            s.setString(1, getSKU());
            ResultSet rs = s.executeQuery();
            
            if (!rs.next()) {
                return "N/A";
            }
            
            return rs.getString(1);
        } catch (SQLException ex) {
            Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return null;
    }
    
    /**
     * Lists structure, then baffle only if its name differs, then shipping. Parts are matched to
     * materials by name, so a baffle sharing the structure's name would otherwise have every part
     * counted twice in weight and MDF cost.
     */
    public ArrayList<Material> getMDFMaterials() {
        
        ArrayList<Material> materials = new ArrayList<>();
        materials.add(structure);

        if (!structure.getName().equalsIgnoreCase(baffle.getName())) {
            materials.add(baffle);
        }  
       
        materials.add(shipping);
        
        return materials;
    }

    /**
     * Only stores its arguments. The part list starts empty, and the first lazy call fills it from
     * the given recommendation.
     */
    public BOOMSealedEnclosure(Subwoofer subwoofer, Material structure, Material baffle, Material shipping, double pocketTolerance, SealedEnclosureRecommendation parameters) throws Exception {
        this.structure = structure;
        this.baffle = baffle;
        this.shipping = shipping;
        this.pocketTolerance = pocketTolerance;
        this.subwoofer = subwoofer;
        this.recommendationUsed = parameters;  
        parts = new ArrayList<>();
    }

    public double getPocketTolerance() {
        return pocketTolerance;
    }

    @Override
    public SealedEnclosureRecommendation getRecommendationUsed() {
        return recommendationUsed;
    }

    public Material getBaffle() {
        return baffle;
    }

    public Material getShipping() {
        return shipping;
    }

    /**
     * Does nothing when no recommendation is set, leaving the list empty so the next lazy call
     * tries again. Otherwise it adds the six box panels, then the v1 shipping panels.
     */
    public void createParts() {

        if (getRecommendationUsed() != null) {
            if (getRecommendationUsed().isDouble()) {
               createDual();
            } else {
               createSingle(); 
            }        
            
            addShippingParts("v1");
        }
    }
    
    /**
     * Adds back, two sides, floor, roof and the baffle, which is cut from the baffle material;
     * each is a flat part carrying its DXF outline.
     */
    public void createSingle() {
        parts.add(makeBack());
        parts.add(makeSide("SIDE LEFT", 2));
        parts.add(makeSide("SIDE RIGHT", 2));
        parts.add(makeFloor());
        parts.add(makeRoof());
        parts.add(makeBaffle("BAFFLE", getBaffle()));
    }
    
    public void createDual() {
        // Each chamber has the parts of a single enclosure; costs and weight count them twice.
        createSingle();
    }

    /**
     * Case-insensitive v1 adds three shipping panels; any other version string adds side, bracket
     * and two edge pieces. Every name contains SHIPPING, which totalNestingVolume relies on to
     * leave them out of the unboxed weight.
     */
    public void addShippingParts(String version) {
      
         if (version.equalsIgnoreCase("v1")) {
             parts.add(makeShippingSideV1("SHIPPING SIDE 2X"));
             parts.add(makeShippingFloorRoofV1("SHIPPING FLOOR AND ROOF"));
             parts.add(makeShippingFrontBackV1("SHIPPING FRONT AND BACK"));
         } else {
             parts.add(makeShippingSide("SHIPPING SIDE 2X"));
             parts.add(makeShippingBracket("SHIPPING BRACKET"));
             parts.add(makeShippingSideEdgeHeight("SHIPPING SIDE EDGE HEIGHT"));
             parts.add(makeShippingSideEdgeDepth("SHIPPING SIDE EDGE DEPTH"));
         }
    }
    
    public Part makeShippingSideV1(String name) {
        
        Dimensions enclosureSize = recommendationUsed.getDimension();
        // Side panel is the enclosure depth by height, each grown by the carpet allowance: 12 x 14
        // gives 12.1875 x 14.1875.
        Dimensions sideDimension = new Dimensions(enclosureSize.getDepth() + CARPETTHICKNESS, enclosureSize.getHeight() + CARPETTHICKNESS, 0);
        Part side = new Part(name, sideDimension, structure);
        
        String data = DXFHelper.getRectangle(sideDimension, "OUTERCHAIN");
        side.addElement(data);
       
        return side;
    }
    
    public Part makeShippingFloorRoofV1(String name) {
        
        Dimensions enclosureSize = recommendationUsed.getDimension();
        // Width adds two structure thicknesses, for the shipping sides, plus the carpet allowance:
        // 15 wide with 0.75 stock gives 16.6875.
        Dimensions sideDimension = new Dimensions(enclosureSize.getWidth() + CARPETTHICKNESS + (structure.getDimension().getDepth() * 2), enclosureSize.getDepth() + CARPETTHICKNESS, 0);
        Part side = new Part(name, sideDimension, shipping);
        
        String data = DXFHelper.getRectangle(sideDimension, "OUTERCHAIN");
        side.addElement(data);
       
        return side;
    }
   
    public Part makeShippingFrontBackV1(String name) {
        
        Dimensions enclosureSize = recommendationUsed.getDimension();
        // Height also adds two shipping-material thicknesses, for the floor and roof panels above
        // and below.
        Dimensions sideDimension = new Dimensions(enclosureSize.getWidth() + CARPETTHICKNESS + (structure.getDimension().getDepth() * 2), enclosureSize.getHeight() + shipping.getDimension().getDepth() * 2 + CARPETTHICKNESS, 0);
        Part side = new Part(name, sideDimension, shipping);

        String data = DXFHelper.getRectangle(sideDimension, "OUTERCHAIN");
        side.addElement(data);
       
        return side;
    }
    
    public Part makeShippingSide(String name) {
        
        Dimensions enclosureSize = recommendationUsed.getDimension();
        // Grows both sizes by two structure thicknesses plus the carpet allowance.
        Dimensions sideDimension = new Dimensions(enclosureSize.getDepth() + 2* structure.getDimension().getDepth() + CARPETTHICKNESS, enclosureSize.getHeight() + 2 * structure.getDimension().getDepth() + CARPETTHICKNESS, 0);
        Part side = new Part(name, sideDimension, structure);

        String data = DXFHelper.getRectangle(sideDimension, "OUTERCHAIN");
        side.addElement(data);
        
        return side;
    }
    
    public Part makeShippingBracket(String name) {
        
        Dimensions enclosureSize = recommendationUsed.getDimension();
        // Fixed 24 long and 6 shorter than the enclosure width.
        Dimensions sideDimension = new Dimensions(24, enclosureSize.getWidth() - 6, 0);
        Part bracket = new Part(name, sideDimension, structure);

        String data = DXFHelper.getRectangle(sideDimension, "OUTERCHAIN");
        bracket.addElement(data);
        
        return bracket;
    }

    public Part makeShippingSideEdgeHeight(String name) {
        
        final double EDGERETURN = 12;
        
        Dimensions enclosureSize = recommendationUsed.getDimension();
        // A 12-wide strip running the grown height of the non-v1 side.
        Dimensions sideDimension = new Dimensions(EDGERETURN, enclosureSize.getHeight() + 2 * structure.getDimension().getDepth() + CARPETTHICKNESS, 0);
        Part bracket = new Part(name, sideDimension, structure);

        String data = DXFHelper.getRectangle(sideDimension, "OUTERCHAIN");
        bracket.addElement(data);
            
        return bracket;
    }
    
    public Part makeShippingSideEdgeDepth(String name) {
        
        final double EDGERETURN = 12;
        
        Dimensions enclosureSize = recommendationUsed.getDimension();
        Dimensions sideDimension = new Dimensions(EDGERETURN, enclosureSize.getDepth() + CARPETTHICKNESS, 0);
        Part bracket = new Part(name, sideDimension, structure);

        String data = DXFHelper.getRectangle(sideDimension, "OUTERCHAIN");
        bracket.addElement(data);
            
        return bracket;
    }
    
    /**
     * Returns the structure thickness, which side, floor and roof subtract as the front's share of
     * depth; calcFrontThickness, used by generateR, reads the baffle thickness.
     */
    public double getEffectiveFrontWidth() {
        
        double width = structure.getDimension().getDepth();
        
        return width;
    }
    
    /**
     * Zero here; getBraceSupportVolume returns the same value.
     */
    public double getInternalObjectsVolume() {
        
        return 0;
    }
    
    public double getBraceSupportVolume() {
        
       return getInternalObjectsVolume();
    }
    
    public double calcFrontThickness() {

        return baffle.getDimension().getDepth();
    }

    @Override
    public double calculateWeight(boolean includedShippingParts) {

        double weight = 0;

        for (Material material : getMDFMaterials()) {
            
            double nestingVolume = totalNestingVolume(material, includedShippingParts);

            if (nestingVolume < 0) {
                return -1;
            }

            weight += ((nestingVolume / 1728) * material.getDensity());
        }

        // A flat 2 is added to every weight. A double format weighs as two enclosures, as it is
        // costed.
        weight += 2;
        if (getRecommendationUsed().isDouble()) {
            weight *= 2;
        }
        return weight;
    }

    @Override
    public Dimensions getRealDimensions() {
       
        // Single returns the recommendation's size unchanged. A double shares one wall, so 15 wide
        // with 0.75 stock gives 29.25.
        Dimensions ret = getRecommendationUsed().getDimension();
        if (getRecommendationUsed().getFormat().equalsIgnoreCase("single")) {
            return ret;
        } else if (getRecommendationUsed().isDouble()) {
            Dimensions newDimension = new Dimensions((ret.getWidth() * 2) - getStructure().getDimension().getDepth(), ret.getHeight(), ret.getDepth());
            return newDimension;
        } else if (getRecommendationUsed().isTripple()) {
            // Three chambers share two walls: 15 wide with 0.75 walls gives 43.5.
            return new Dimensions((ret.getWidth() * 3) - (getStructure().getDimension().getDepth() * 2), ret.getHeight(), ret.getDepth());
        }
        // Formats that are neither "single", double nor tripple give null, and callers such as
        // calcShippingDimension and handlingColor then dereference it.
        return null;
    }
    
    /**
     * Enumerates trial outside sizes and returns one recommendation per size whose net volume fits
     * the restriction; each result also takes the restriction's format and finish.
     */
    public ArrayList<SealedEnclosureRecommendation> generateR(SealedRestriction restriction, int stage, double ww) {
        
        ArrayList<SealedEnclosureRecommendation> recommendations = new ArrayList<>();
        
        double wIncrement = 0.25;
        
        // With ww zero, the width loop below runs once, at the restriction width. Otherwise it
        // tries ww-1, ww-0.75, ww-0.5 and ww-0.25.
        if (ww == 0) {
            wIncrement = 1.00;
            ww = restriction.getDimension().getWidth() + 1.0;
        } 
        
        // Start setting up variables with our default values.
        double subDisplacement     = subwoofer.getDisplacement() * 12 * 12 * 12;
        // Displacement above is treated as cubic feet and turned into cubic inches, so it can be
        // subtracted from internal volumes measured in inches.
        double subMountingDepth    = subwoofer.getMountingDepth();
        double subSize             = subwoofer.getSize();
        double materialThickness   = structure.getDimension().getDepth();
        double frontThickness      = calcFrontThickness();  
       
        // Setup minimum sizes for Width, Height, and Depth starting with the default values.
        double width  = subSize + 0;
        // Minimum height is the driver size rounded up plus 2, so size 12 gives 14. Minimum depth
        // is mounting depth rounded up plus 2, so 5.6 gives 8.
        double height = Math.ceil(subSize) + 2;
        double depth  = Math.ceil(subMountingDepth) + 2;
        
        // Maximum sizes for Width, Height, and Depth.
        double mWidth  = 39.0;
        // Default upper limits apply when there is no restriction; a restriction replaces each
        // one, and a lock also pins the minimum.
        double mHeight = 25;
        double mDepth  = 25;
        
        double restrictedNetVolume = 0;
        double netVolumeWiggle = 0;
        
        // Check for a restriction.
        if (restriction != null) {
            
            Dimensions dim = restriction.getDimension();
            DimensionLock lock = restriction.getLock();
            
            // If the width is locked, set the minimum and maximum width as the restriction width size.
            if (lock.isWidth()) {
                width = dim.getWidth();
                mWidth = width;
            } else {
                // The width isn't locked, so just set the maximum width to the restriction width size.
                mWidth = dim.getWidth();
            }
            
            // If the height is locked, set the minimum and maximum height as the restriction height size.
            if (lock.isHeight()) {
                height = dim.getHeight();
                mHeight = height;
            } else {
                // The height isn't locked, so just set the maximum height to the restriction height size.
                mHeight = dim.getHeight();
            }
            
            // If the depth is locked, set the minimum and maximum depth as the restriction depth size.
            if (lock.isDepth()) {
                depth = dim.getDepth();
                mDepth = depth;
            } else {
                // The depth isn't locked, so just set the maximum depth to the restriction depth size.
                mDepth = dim.getDepth();
            }
            
            // Target net volume and allowed deviation, both compared below in cubic feet.
            restrictedNetVolume = restriction.getNetVolume();
            netVolumeWiggle = restriction.getNetVolumeWiggle();
        }

        int tempW = (int) width;
        double delta = (width - tempW) % wIncrement;
        
        if (delta != 0) {
            width += wIncrement - delta;
        }
        double w = 0, h = 0, d = 0;
        
        // Width steps by wIncrement within a one-inch band below ww. Height and depth climb in
        // quarter inches from their minimums up to and including their maximums.
        for (double w1 = ww - 1; w1 < ww; w1 += wIncrement) {
           
            w = w1;
   
            // Internal size removes one structure wall per side: 15 wide with 0.75 stock gives
            // 13.5.
            double internalWidth = w - (2 * materialThickness);
            
            for (h = height; h <= mHeight; h += 0.25) {
                
                double internalHeight = h - (2 * materialThickness);
                
                for (d = depth; d <= mDepth; d += 0.25) {
                   
                    // Front thickness and material thickness on top of internal width.
                    double internalDepth = d - (frontThickness + materialThickness);
                       
                    // Need to verify if the defined volume of space is even greater then the
                    // need net volume requested from the user. If not, then don't add any recommendations.
                    if ((internalWidth * internalHeight * internalDepth / 1728) < restrictedNetVolume) {
                        continue;
                    }

                    // Net volume is gross internal cubic inches minus driver displacement and
                    // additionalInternalVolume, converted to cubic feet. For example, 13.5 x 12.5
                    // x 10.5 = 1771.875 in³ less 0.05 ft³ (86.4 in³) gives about 0.975 ft³.
                    double enclosureNetVolume = (internalWidth * internalHeight * internalDepth) - subDisplacement -
                            additionalInternalVolume(internalWidth, internalHeight);

                    enclosureNetVolume /= 1728;

                    // Only with a positive target: candidates off by more than the wiggle are
                    // dropped, so target 1.0 with wiggle 0.05 keeps 0.95 to 1.05.
                    if (restrictedNetVolume > 0) {
                        if (Math.abs(enclosureNetVolume - restrictedNetVolume) > netVolumeWiggle) {
                            continue;
                        }
                    }
                
                    Dimensions enclosureDimension = new Dimensions(w, h, d);
                   
                    // Each match gets a billable time from the stage and target volume, plus the
                    // trial size, its net volume, the restriction's format and finish, and the
                    // structure thickness.
                    SealedEnclosureRecommendation ser = new SealedEnclosureRecommendation(SealedEnclosureRecommendation.calcTime(stage, restrictedNetVolume), enclosureDimension, enclosureNetVolume, 
                            restriction.getFormat(), restriction.getFinish(), getStructure().getDimension().getDepth());
                    ser.setStage(stage);
                    recommendations.add(ser);
                }
            }      
        }

        return recommendations;
    }
    
    /**
     * Returns zero, so generateR subtracts nothing beyond the driver displacement.
     */
    public double additionalInternalVolume(double usableInternalWidth, double internalHeight) {
        return 0;
    }
    
    public double getCalculatedNetVolume() {
       return getRecommendationUsed().getNetVolume();
    }
    
    /**
     * Back spans the full outside width and height, with a terminal hole centred across the width
     * and terminalYOffset up from the edge.
     */
    public Part makeBack() {
        
        Dimensions enclosureSize = recommendationUsed.getDimension();
        Dimensions backDimension = new Dimensions(enclosureSize.getWidth() , enclosureSize.getHeight() , 0);
        Part back = new Part("BACK", backDimension, structure);
        
        // Build a rectangle representing back.
        String data = DXFHelper.getRectangle(backDimension, "OUTERCHAIN");
        back.addElement(data);
        
        Point terminalCenterPoint = new Point(enclosureSize.getWidth() / 2, terminalYOffset);
        data = DXFHelper.getCircle(terminalCenterPoint, terminalHoleDiameter / 2, "INNERHOLE");
        back.addElement(data);
       
        return back;
    }

    /**
     * The carpetOffset parameter shadows the static field of the same name; createSingle passes 2.
     */
    public Part makeSide(String name, double carpetOffset) {
       
        Dimensions enclosureSize = recommendationUsed.getDimension();
        
        // Start with rectangle for the side.
        Dimensions sideDimension = new Dimensions(enclosureSize.getDepth() - (getEffectiveFrontWidth() + structure.getDimension().getDepth()), enclosureSize.getHeight() - (2 * structure.getDimension().getDepth()), 0);
        // Depth loses the front and back thicknesses and height loses two, so the side sits
        // between floor and roof: 12 deep, 14 high with 0.75 stock gives 10.5 x 12.5.
        Part side = new Part(name, sideDimension, structure);

        // Add the outter rectangle.
        String data = DXFHelper.getRectangle(sideDimension, "OUTERCHAIN");
        side.addElement(data);
        
        // Add the inner carpet bend line.
        Dimensions carpetBend = new Dimensions(enclosureSize.getDepth() - (carpetOffset * 2), enclosureSize.getHeight() - (carpetOffset * 2), 0);
        // The bend rectangle is laid out on the full outside face, inset by carpetOffset, then
        // shifted into the part's coordinates by the trimmed thicknesses. Offset 2 with 0.75 stock
        // starts it at 1.25, 1.25, and 12 x 14 becomes an 8 x 10 bend.
        double xOffset = carpetOffset - getEffectiveFrontWidth();
        double yOffset = carpetOffset - structure.getDimension().getDepth();
        ArrayList<Point> points = Point.rectangle(new Point(xOffset, yOffset), carpetBend.getWidth(), carpetBend.getHeight());
        data = DXFHelper.getShape(points, "CARPETBEND");
        side.addElement(data);

        return side;
    }

    public Part makeFloor() {
       
        Dimensions enclosureSize = recommendationUsed.getDimension();
        // Floor runs the full width; its depth loses the front and back thicknesses, like the
        // side.
        Dimensions floorDimension = new Dimensions(enclosureSize.getWidth() , enclosureSize.getDepth() - (getEffectiveFrontWidth() + structure.getDimension().getDepth()), 0);
        Part floor = new Part("FLOOR", floorDimension, structure);

        String data = DXFHelper.getRectangle(floorDimension, "OUTERCHAIN");
        floor.addElement(data);
                
        return floor;
    }

    public Part makeRoof() {
        
        Dimensions enclosureSize = recommendationUsed.getDimension();
   
        // Same size as the floor.
        Dimensions roofDimension = new Dimensions(enclosureSize.getWidth() , enclosureSize.getDepth() - (getEffectiveFrontWidth() + structure.getDimension().getDepth()), 0);
        Part roof = new Part("ROOF", roofDimension, structure);

        String data = DXFHelper.getRectangle(roofDimension, "OUTERCHAIN");
        roof.addElement(data);
      
        return roof;
    }
    
    public Point getSubMountingCenter() {
       
        Dimensions enclosureSize = recommendationUsed.getDimension();
        // Driver hole centre is the middle of the full front face.
        Point subMountingCenter = new Point(enclosureSize.getWidth() / 2, enclosureSize.getHeight() / 2);

        return subMountingCenter;
    }
  
    public Part makeBaffle(String name, Material mat) {

        // Start with the baffle.
        Dimensions enclosureSize = recommendationUsed.getDimension();
        // Baffle covers the whole outside face; the driver hole radius below is half the
        // subwoofer's mounting diameter.
        Dimensions baffleDimension = new Dimensions(enclosureSize.getWidth(), enclosureSize.getHeight(), 0);
        Part baffle = new Part(name, baffleDimension, mat);
        
        // Add the rectangle dismensions.
        String data = DXFHelper.getRectangle(baffleDimension, "OUTERCHAIN");
        baffle.addElement(data);

        // Add the inner circle.
        data = DXFHelper.getCircle(getSubMountingCenter(), subwoofer.getMountingDiameter() / 2, "INNERHOLE");
        baffle.addElement(data);
        
        return baffle;
    }
    
    @Override
    public ArrayList<Part> getParts() throws Exception {
        if (parts.isEmpty()) {
            createParts();
        }
     
        return parts;
    }
   
    /**
     * Appends to the shared list. A part added before the first lazy call keeps createParts from
     * ever running, since the list is then non-empty.
     */
    public void addParts(Part part) {   
        parts.add(part);
    }
 
    public Material getStructure() {
        return structure;
    }

    @Override
    public Subwoofer getSubwoofer() {
        return subwoofer;
    }

    @Override
    public int getStage() {
        return stage;
    }

    @Override
    public double calcNetProfit(ArrayList<Profiter> profiters) {
        
        double netProfit = (getRecommendationUsed().getBillableTime() / 60)  * (profiters.get(0).getProfitPerHour() * 2);     
        netProfit += calCNCLabor(profiters.get(1));
        return netProfit;
    }

    /**
     * Red when the unboxed weight passes 70, the real width passes 40, or the height or depth
     * passes 20; black otherwise. Limits are strict, so exactly 70 stays black.
     */
    public Color handlingColor() {
        
        Dimensions d = getRealDimensions();
         
        if (calculateWeight(false) > 70) {
            return Color.RED;
        } else if (d.getWidth() > 40) {
            return Color.RED;
        } else if (d.getHeight() > 20) {
            return Color.RED;
        } else if (d.getDepth() > 20) {
            return Color.RED;
        } 

        return Color.BLACK;    
    }

    @Override
    public Dimensions calcShippingDimension() {
        
        Dimensions encl = getRealDimensions();
        
        Dimensions shipping = new Dimensions(Math.ceil((encl.getWidth() + (2))), 
                Math.ceil(encl.getHeight() + 2),
                Math.ceil(encl.getDepth() + (2)));
        
        return shipping;
    }

    @Override
    public double calculateSellingPrice(ArrayList<Profiter> profiters, Fee ebay, Fee paypal) {
     
        double mats = calcMaterialCost();  
        
        double netProfit = calcNetProfit(profiters);
        
        double first = ((mats + netProfit) * 100.0) / (100 - (ebay.getPercentage() * 100.0));
         
        double sellingPrice = ((first * 100.0) / (100 - (paypal.getPercentage() * 100.0))) + paypal.getFix();
        
        return sellingPrice;
    }

    @Override
    public double calcTotalLaborCost(Profiter profiter) {
        
        // Total is the fixed CNC charge plus fabrication time, both at this profiter's hourly
        // rate.
        double cncLabor = calCNCLabor(profiter);
        double fabricationLabor = calFabricationLabor(profiter);
        
        return cncLabor + fabricationLabor;
    }
    
    @Override
    public double calCNCLabor(Profiter profiter) {
        
        // Always 20 minutes at the given rate, whatever the part count or format: 30/h gives 10.
        double rate = profiter.getProfitPerHour();
        double time = 20;
        
        return (time / 60) * rate;
    }

    @Override
    public double calFabricationLabor(Profiter profiter) {

        double rate = profiter.getProfitPerHour();
        // Production time is read in minutes from the recommendation and converted to hours below.
        double time = getRecommendationUsed().getProductionTime();
        
        return (time / 60) * rate;
    }

    @Override
    public double calcMaterialCost() {
       
        // The eight components are each already doubled for a double format.
        double mats = costMdf() + costCarpet() + costContactSement() + costNails() + costScrews() + costShippingBox() + costTape() + costTerminalCup();
        
        return mats;
    }
  
    @Override
    public String allMaterialCost() {
       
        // Lists the same eight components as calcMaterialCost, as tab-indented US-currency lines.
        NumberFormat cf = NumberFormat.getCurrencyInstance(Locale.US);
        String ret = "\tMDF: " + cf.format(costMdf()) + "\n" +
                     "\tCarpet: " + cf.format(costCarpet()) + "\n" +
                     "\tContact Sement: " + cf.format(costContactSement()) + "\n" +
                     "\tNails: " + cf.format(costNails()) + "\n" +
                     "\tScrews: " + cf.format(costScrews()) + "\n" +
                     "\tShipping Box: " + cf.format(costShippingBox()) + "\n" +
                     "\tTape: " + cf.format(costTape()) + "\n" +
                     "\tTerminal Cups: " + cf.format(costTerminalCup());
        
        return ret;
    }
    
    /**
     * Each material's nested area in square feet is priced at the sheet's price per square foot: a
     * 49 x 97 sheet is 33.0 sq ft, so a price of 33 makes each square foot cost 1. Shipping panels
     * count too, since area matching is by material name alone.
     */
    public double costMdf() {
      
        double cost = 0;
      
 
        try {

            for (Material material : getMDFMaterials()) {
                    cost += (((totalNestingArea(material) / 144.0) * (material.getPrice() / ((material.getDimension().getWidth() * material.getDimension().getHeight()) / 144.0))));
            }
            
            // Single formats return here. A double format falls through and is doubled, and a
            // failure returns -1.
            if (!getRecommendationUsed().isDouble()) {
                return cost;
            }
        } catch (Exception ex) {
            Logger.getLogger(BOOMPortedEnclosure.class.getName()).log(Level.SEVERE, null, ex);
            return -1;
        }
        
        return cost * 2;
    }

    public double costCarpet() {
  
        BoundingCube cube = new BoundingCube(getRecommendationUsed().getDimension());
        // Outside surface area of the recommended box in square feet, plus 20%, times the carpet
        // price.
        double temp = cube.calcSurfaceAreaSQFT() * 1.2 * MaterialPrices.CARPET.cost();
        
        if (getRecommendationUsed().isDouble()) {
            return temp * 2;
        }
        
        return temp;      
    }

    public double costTerminalCup() {
        // One terminal cup, or two for a double format.
        if (getRecommendationUsed().isDouble()) {
            return  MaterialPrices.TERMINAL_CUP.cost() * 2;
        }
        
        return  MaterialPrices.TERMINAL_CUP.cost();    
    }
    
    public double costNails() {
        
        // Front and top perimeters are each counted twice, then divided by the spacing: 15 x 14 x
        // 12 gives (116 + 108) / 2 = 112 nails.
        double frontPerimeter = (getRecommendationUsed().getDimension().getWidth() * 2) + (getRecommendationUsed().getDimension().getHeight() * 2);
        double topPerimeter = (getRecommendationUsed().getDimension().getWidth() * 2) + (getRecommendationUsed().getDimension().getDepth() * 2);
        
        double temp = (((frontPerimeter * 2) + (topPerimeter * 2)) / nailSpacing) * MaterialPrices.NAIL.cost();
        
        if (getRecommendationUsed().isDouble()) {
            return temp * 2;
        }
  
        return temp;
    }

    public double costScrews() {
        
        // Fixed 20 screws, or 40 for a double format.
        double temp = screws * MaterialPrices.SCREW.cost();
        
        if (getRecommendationUsed().isDouble()) {
            return temp * 2;
        }
  
        return temp;
    }

    public double costContactSement() {
        
        BoundingCube cube = new BoundingCube(getRecommendationUsed().getDimension());
        // Same area basis and 20% extra as costCarpet, priced as contact cement.
        double temp = cube.calcSurfaceAreaSQFT() * 1.2 * MaterialPrices.CONTACT_CEMENT.cost();
        
        if (getRecommendationUsed().isDouble()) {
            return temp * 2;
        }
            
        return temp;       
    }
    
    public double costShippingBox() {
        
        BoundingCube cube = new BoundingCube(getRecommendationUsed().getDimension());
        // Corrugated board takes 30% extra over the surface area instead of 20%.
        double temp = cube.calcSurfaceAreaSQFT() * 1.3 * MaterialPrices.CORRUGATED_BOARD.cost();
        
        if (getRecommendationUsed().isDouble()) {
            return temp * 2;
        }
        
        return temp;
    }

    public double costTape() {
        
        BoundingCube cube = new BoundingCube(getRecommendationUsed().getDimension());
        // Width and ten times the vertical perimeter, each divided by 144, plus 20%, priced as
        // tape.
        double temp = ((cube.getWidth() / 144.0) + ((cube.calcVerticalPerimeter() * 10) / 144.0)) * 1.2 * MaterialPrices.TAPE.cost();

        if (getRecommendationUsed().isDouble()) {
            return temp * 2;
        }
        
        return temp;
    }

    /**
     * When baffle and structure share a nominal thickness, only structure parts are counted;
     * otherwise both areas are added. The area is scaled by 45 / 4608 and doubled for a double
     * format, and -1 signals a failure.
     */
    public double calCNCTime1() {
       
        try {
            double totalNestingArea = 0;
           
            if (baffle.getNominalThickness() == structure.getNominalThickness()) {
                totalNestingArea = totalNestingArea(structure);
            } else {
                totalNestingArea = totalNestingArea(baffle) + totalNestingArea(structure);
            }

            double temp = (totalNestingArea / 4608.0) * 45;

            if (getRecommendationUsed().isDouble()) {
                temp *= 2;
            }
                
            return temp;
        } catch (Exception ex) {
            Logger.getLogger(BOOMPortedEnclosure.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return -1;
    }

    /**
     * Creates parts if needed, sums the areas of parts whose material name matches ignoring case,
     * and scales the total by nestingAreaCoefficient; shipping parts are included.
     */
    public double totalNestingArea(Material material) throws Exception {
     
        // Make sure the part list is initialized.
        if (parts.isEmpty()) {
            createParts();
        }

        double totalArea = 0;

        for (Part p : parts) {
           
            if (p.getMaterial().getName().equalsIgnoreCase(material.getName())) {  
                totalArea += p.getArea();
            }        
        }
        
        return totalArea * nestingAreaCoefficient;
    }

    /**
     * Like totalNestingArea but sums volumes, with no nesting coefficient. Unless
     * includeShippingParts is true, it drops any part whose name contains shipping in any case.
     * Returns -1 if part creation throws.
     */
    public double totalNestingVolume(Material material, boolean includeShippingParts) {
    
        // Make sure the part list is initialized.
        if (parts.isEmpty()) {
            try {
                createParts();
            } catch (Exception ex) {
                Logger.getLogger(BOOMPortedEnclosure.class.getName()).log(Level.SEVERE, null, ex);
                return -1;
            }
        }

        double totalVolume = 0;

        for (Part p : parts) {  
            
            if (p.getMaterial().getName().equalsIgnoreCase(material.getName()) && (includeShippingParts || (!p.getName().toLowerCase().contains("shipping")))) {  
                totalVolume += p.getVolumeInches();
            } 
        }

        return totalVolume;
    } 
}
