/*
 * Models one stage of ported subwoofer enclosure. It turns a chosen PortedEnclosureRecommendation,
 * a subwoofer and three board materials into flat cut Parts with DXF outlines, holes and pockets.
 * From those parts and the recommendation's dimensions it derives weight, material and labor cost,
 * selling price and marketplace listing rows. The parts list is shared state built lazily:
 * getParts, totalNestingArea and totalNestingVolume call createParts only while the list is empty,
 * so every cost and weight routine reads the same cached parts. generateR is separate: it searches
 * box and slot-port sizes under a PortedRestriction and returns candidate recommendations.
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

public class BOOMPortedEnclosure implements PortedEnclosure{
    
    /**
     * Divisor applied to the summed board perimeters in costNails to turn a length into a nail
     * count.
     */
    private static final double nailSpacing=2;
    /**
     * Screw count per chamber; costScrews multiplies it by the unit price and doubles it for
     * double formats.
     */
    private static final double screws=20;
    /**
     * Added to the outer sizes of every shipping panel so the panels clear the carpeted enclosure.
     */
    private static final double CARPETTHICKNESS=0.125;
    /**
     * Multiplied by 8 for the shipping bracket width and by 4 for the edge strip widths in the
     * non-v1 shipping set.
     */
    private static final double SHIPPINGEDGE=3;
    /**
     * The depth of this material's Dimensions is used as the board thickness in every geometric
     * calculation below, including cut sizes, offsets and generateR.
     */
    private Material structure;//THIS MATERIAL USED FOR THE BACK, SIDES, AND FLOOR AND SHIPPING
    private Material baffle;
    /**
     * Board for the v1 shipping floor, roof, front and back panels. Its depth also enlarges the
     * front/back panel height.
     */
    private Material shipping;
    private Subwoofer subwoofer;
    /**
     * Returned by getStage, so SKU, title, image set and description template all resolve to stage
     * 1 for this class.
     */
    private static final int stage=1;
    /**
     * Inset of the carpet bend outline on the side panels. Three times this value is also taken
     * off the shipping bracket length.
     */
    public static final double carpetOffset = 2.0;
    /**
     * Hole diameter for a terminal cup; the DXF circle calls halve it to get the radius.
     */
    public static final double terminalHoleDiameter=2.6875;
    /**
     * The terminal hole is placed this far from a side edge of the back panel and terminalYOffset
     * up from its bottom edge.
     */
    public static final double terminalXOffset=6;
    public static final double terminalYOffset = 4;
    /**
     * Groove depth: divider and port walls are cut groveInsetStock shorter on each side so their
     * edges sit in grooves in the mating panels.
     */
    public static final double groveInsetStock=0.5;
    /**
     * Pocket outlines are pushed this far past a panel edge or wall end so the router bit fully
     * clears the groove corners.
     */
    public static final double pocketToolRadius=0.1875;
    /**
     * totalNestingArea multiplies summed part area by this, so 100 square inches of parts counts
     * as 125.
     */
    public static final double nestingAreaCoefficient = 1.25;
    /**
     * Source of every dimension, the port geometry, format and timing used by parts, costs and
     * listing text.
     */
    private PortedEnclosureRecommendation recommendationUsed;
    
    /**
     * Filled only by createParts or addParts and never cleared here. Callers guard createParts
     * with isEmpty checks so parts are not appended twice.
     */
    private ArrayList<Part> parts;
    /**
     * Extra width given to divider and port-wall pockets so the boards drop in; the dual divider
     * pocket splits it evenly on both sides.
     */
    private double pocketTolerance;
    /**
     * Starts empty. generateUpdateEbayFX builds a row unless this is null or "N/A", so an empty
     * string still produces a row.
     */
    private String ebayItemNumber = "";
    
    
    /**
     * Builds model_stage_PORTED_FORMAT, for example model "X12" with format "Double IP" gives
     * "X12_1_PORTED_DOUBLE IP". Returns an empty string when no subwoofer is set.
     */
    public String getSKU(){
        if (subwoofer == null)
            return "";
        getRecommendationUsed();
        return subwoofer.getModel()+"_"+getStage()+"_PORTED_"+getRecommendationUsed().getFormat().toUpperCase();
    }

    @Override
    public String getQRCodeFileName(){
        NumberFormat format = new DecimalFormat("0.00000");
        String width = String.valueOf(getRecommendationUsed().getDimension().getWidth()).replace(".", "+");
        String height = String.valueOf(getRecommendationUsed().getDimension().getHeight()).replace(".", "+");
        String depth = String.valueOf(getRecommendationUsed().getDimension().getDepth()).replace(".", "+");
        String portWidth = String.valueOf(getRecommendationUsed().getPort().getWidth()).replace(".", "+");
        String vol = format.format(getRecommendationUsed().getNetVolume()).replace(".", "+");
        String fb = format.format(getRecommendationUsed().getTunningFrequency()).replace(".", "+");
        String code = getSKU()+"_"+width+"_"+height+"_"+depth+"_"+portWidth+"_"+vol+"_"+fb;
        return code;
    }
    
    @Override
    public String getQRCodeData(){
        PortedEnclosureRecommendation per = getRecommendationUsed();
        String ret = subwoofer.getModel()+","+getStage()+",PORTED,"+per.getFormat().toUpperCase()+",";
        ret += per.getDimension().getWidth()+",";
        ret += per.getDimension().getHeight()+",";
        ret += per.getDimension().getDepth()+",";
        ret += per.getPort().getWidth()+",";
        ret += per.getNetVolume()+",";
        ret += per.getTunningFrequency();
        return ret;
    }
    
    /**
     * The image name is the QR code file name, so any change to getQRCodeFileName changes this
     * link too.
     */
    public String getQRCodeURL(){
        return "http://media.example/qrcodes/"+getQRCodeFileName()+".jpg";
    }
    
    public void setEbayItemNumber(String num){
        ebayItemNumber = num;
    }
    /**
     * Double IP formats swap in "DUAL". The " SUB BOX" suffix is appended only if the result stays
     * within 80 characters, so a 75-character title reaches 83 with it and is left as is.
     */
    public String generateEbayTitle(){
        String title = "STAGE "+getStage()+" - PORTED SUBWOOFER MDF ENCLOSURE FOR "+subwoofer.getBrand().toUpperCase()+" "+subwoofer.getModel().toUpperCase();
        if (getRecommendationUsed().getFormat().equalsIgnoreCase("Double IP")){
            title = "STAGE "+getStage()+" - DUAL PORTED SUBWOOFER MDF ENCLOSURE FOR "+subwoofer.getBrand().toUpperCase()+" "+subwoofer.getModel().toUpperCase();
        }
        if ((title.length()+" SUB BOX".length() <= 80))
            title += " SUB BOX";
        return title;
    }
    
    /**
     * Returns a pipe-separated list of numbered image links, 1 to imageCount, chosen by stage and
     * by whether the format is Double IP. A stage outside 1 to 3 returns an empty string.
     */
    public String generateEbayImageLinks(){
        int imageCount = 0;
        String imageURL = "";
        if (getStage() == 1){
            if (getRecommendationUsed().getFormat().equalsIgnoreCase("Double IP")){
                imageCount = 7;
                imageURL = "http://media.example/ebay/boom-ported-double-ip/1.jpg";
                for (int i = 2; i <= imageCount; i++){
                    imageURL += "|http://media.example/ebay/boom-ported-double-ip/"+i+".jpg";
                }
            }else{
                imageCount = 9;
                imageURL = "http://media.example/ebay/boom-ported-single/1.jpg";
                for (int i = 2; i <= imageCount; i++){
                    imageURL += "|http://media.example/ebay/boom-ported-single/"+i+".jpg";
                }
            }
            
        }else if(getStage() == 2){
            if (getRecommendationUsed().getFormat().equalsIgnoreCase("Double IP")){
                imageCount = 7;
                imageURL = "http://media.example/ebay/pro-ported-double-ip/1.jpg";
                for (int i = 2; i <= imageCount; i++){
                    imageURL += "|http://media.example/ebay/pro-ported-double-ip/"+i+".jpg";
                }
            }else{
                imageCount = 10;
                imageURL = "http://media.example/ebay/pro-ported-single/1.jpg";
                for (int i = 2; i <= imageCount; i++){
                    imageURL += "|http://media.example/ebay/pro-ported-single/"+i+".jpg";
                }
            }
        }else if(getStage() == 3){
            if (getRecommendationUsed().getFormat().equalsIgnoreCase("Double IP")){
                imageCount = 8;
                imageURL = "http://media.example/ebay/thndr-ported-double-ip/1.jpg";
                for (int i = 2; i <= imageCount; i++){
                    imageURL += "|http://media.example/ebay/thndr-ported-double-ip/"+i+".jpg";
                }
            }else{
                imageCount = 10;
                imageURL = "http://media.example/ebay/thndr-ported-single/1.jpg";
                for (int i = 2; i <= imageCount; i++){
                    imageURL += "|http://media.example/ebay/thndr-ported-single/"+i+".jpg";
                }
            }
        }
        return imageURL;
    }
    
    @Override
    public String generateInsertEbayFX(ArrayList<Profiter> profiters, Fee ebay, Fee paypal){
        String title = generateEbayTitle();
        double price = calculateSellingPrice(profiters, ebay, paypal);
        Dimensions shipping = calcShippingDimension();
        double shippingWeight = calculateWeight(true);
        // The shipping box volume in cubic inches is divided by 166. For a 30x18x18 box that gives
        // 9720/166, about 58.55; with an actual weight of 45, the billable weight is ceil(58.55) =
        // 59.
        double dimensionalWeight = (shipping.getWidth()*shipping.getHeight()*shipping.getDepth())/166;
        double billableWight = shippingWeight>dimensionalWeight ? shippingWeight : dimensionalWeight;
        String imageURL = generateEbayImageLinks();
        String ret = "Add,50564,169416,"+title+",";
        // Every double quote inside the HTML is doubled and the whole field is wrapped in quotes,
        // so commas and quotes in the description don't split the row.
        ret += "\""+generateEbayHTMLDescription().replace("\"", "\"\"")+"\",";
        // The package sizes are written depth, height, width in that order, after the fixed
        // listing settings.
        ret += "Does Not Apply,Acme Audio,"+getSKU()+",1000,"+imageURL+",2,FixedPrice,"+price+",GTC,0,33186,33186,None,1,Shipping-Calculated,Returns,PayPal#0,"+shipping.getDepth()+","+shipping.getHeight()+","+shipping.getWidth();
        ret += ","+Math.ceil(billableWight)+",0";
        return ret;
    }
    
    @Override
    public String generateUpdateEbayFX(ArrayList<Profiter> profiters, Fee ebay, Fee paypal){
        // getEbayItemNumber yields "N/A" when no row matches the SKU and null on a database error,
        // so passing its result through setEbayItemNumber makes this method skip items with no
        // known listing.
        if (ebayItemNumber == null || (ebayItemNumber.equalsIgnoreCase("N/A")))
            return null;
        String title = generateEbayTitle();
        double price = calculateSellingPrice(profiters, ebay, paypal);
        Dimensions shipping = calcShippingDimension();
        double shippingWeight = calculateWeight(true);
        double dimensionalWeight = (shipping.getWidth()*shipping.getHeight()*shipping.getDepth())/166;
        double billableWight = shippingWeight>dimensionalWeight ? shippingWeight : dimensionalWeight;
        String imageURL = generateEbayImageLinks();
        // The revise row uses its own column order, with the item number second and the image list
        // last, so it can't share a layout with the insert row.
        String ret = "Revise,"+ebayItemNumber+",Acme Audio,"+getSKU()+",50564,169416,GTC,"+price+",2,"+title+",";
        ret += "\""+generateEbayHTMLDescription().replace("\"", "\"\"")+"\",";
        ret += "seller@mail.example,Calculated,33186,VeryLargePack,"+shipping.getDepth()+","+shipping.getHeight()+","+shipping.getWidth();
        ret += ","+Math.ceil(billableWight)+",0,"+imageURL;
        return ret;
    }
    
    @Override
    public String generateEbayHTMLDescription(){
        try {
            NumberFormat frequencyPrecision=new DecimalFormat("0.00");
            NumberFormat volumePrecision=new DecimalFormat("0.00");
            NumberFormat tripplePrecision=new DecimalFormat("0.000");
            
            String model=getSubwoofer().getBrand().toUpperCase()+" "+getSubwoofer().getModel().toUpperCase();
            // The size text is whatever Dimensions' string form produces for the overall size,
            // with both chambers counted for double formats.
            String dimension=String.valueOf(getRealDimensions())+" in.";
            
            // Tuning is recomputed from the stored net volume and the port through calcFrequency,
            // rather than read from the recommendation as the QR values are.
            String tunningFrequency=frequencyPrecision.format(PortedEnclosureRecommendation.calcFrequency(getCalculatedNetVolume(), getRecommendationUsed().getPort()))+" Hz.";
            String mountingDiameter=tripplePrecision.format(getSubwoofer().getMountingDiameter())+" in.";
            // Formats containing "IP" or "OP" state the volume per chamber.
            String additionalMsg=((getRecommendationUsed().getFormat().contains("IP")||getRecommendationUsed().getFormat().contains("OP"))?" per chamber.":"");
            String netVolume=volumePrecision.format(getRecommendationUsed().getNetVolume())+" ft\u00b3"+additionalMsg;
            String frontBaffle="";
            String portWidth=tripplePrecision.format(getRecommendationUsed().getPort().getWidth())+" in.";
            String termincalCups=(getRecommendationUsed().isDouble()?"Two (2) ":"One (1) ");
            // At stage 1 the listed baffle thickness is the baffle board alone; the other stages
            // add a structure board to it.
            if (getStage() == 1){
                frontBaffle=tripplePrecision.format(getBaffle().getNominalThickness())+" in.";
            }else{
                frontBaffle=tripplePrecision.format(getBaffle().getNominalThickness()+getStructure().getNominalThickness())+" in.";
            }
            String walls=tripplePrecision.format(getStructure().getNominalThickness())+" in.";
            // The working-directory default is replaced for stages 1 to 3 by paths relative to the
            // process's working directory, so the program must run from the project root to find
            // the templates.
            String fileName = System.getProperty("user.dir")+"/";
            if (getStage() == 3){
                fileName = "src/sonix/THNDRbox html template.txt" ;
            }else if (getStage() == 2){
                fileName = "src/sonix/PRObox html template.txt";
            }else if (getStage() == 1){
                fileName = "src/sonix/BOOMbox html template.txt";
            }
            Scanner in = new Scanner(new File(fileName));
            String data = "";
            // Lines are joined with no separator, so placeholders must not be split across
            // template lines.
            while (in.hasNext()){
                data += in.nextLine();
            }
            in.close();
            
            String qrCodeURL = getQRCodeURL();
            if (getStage() == 3){
                if (getRecommendationUsed().getFormat().equalsIgnoreCase("Double IP")){
                    // The dual image and heading swaps run before the placeholder replacements and
                    // touch only literal template text.
                    data = data.replace("http://media.example/THNDRbox/main.jpg", "http://media.example/ebay/thndr-ported-double-ip/main.jpg");
                    // The template text must contain "Ported&nbsp;Enclosure" exactly for the dual
                    // heading to appear.
                    data = data.replace("Ported&nbsp;Enclosure", "Dual Ported Enclosure");
                }
            }else if (getStage() == 2){
                if (getRecommendationUsed().getFormat().equalsIgnoreCase("Double IP")){
                    data = data.replace("http://media.example/PRObox/main.jpg", "http://media.example/ebay/pro-ported-double-ip/main.jpg");
                    data = data.replace("Ported&nbsp;Enclosure", "Dual Ported Enclosure");
                }
            }else if (getStage() == 1){
                if (getRecommendationUsed().getFormat().equalsIgnoreCase("Double IP")){
                    data = data.replace("http://media.example/BOOMbox/main.jpg", "http://media.example/ebay/boom-ported-double-ip/main.jpg");
                    data = data.replace("Ported&nbsp;Enclosure", "Dual Ported Enclosure");
                }
            }
            // Plain text replacement of every occurrence. A new placeholder must not be a prefix
            // of an existing one, or it would corrupt the longer token.
            data = data.replace("varmodel", model);
            data = data.replace("varcs", model);
            data = data.replace("varstage", String.valueOf(getStage()));
            data = data.replace("varversion", "V1");
            data = data.replace("varsize", dimension);
            data = data.replace("varvol", netVolume);
            // Listed weight excludes shipping parts and is rounded up to whole pounds.
            data = data.replace("varweight", Math.ceil(calculateWeight(false))+" lbs.");
            data = data.replace("varmd", mountingDiameter);
            data = data.replace("varfb", tunningFrequency);
            data = data.replace("varpw", portWidth);
            data = data.replace("varwt", walls);
            data = data.replace("varbaff", frontBaffle);
            data = data.replace("vartc", termincalCups);
            data = data.replace("varqrcode", qrCodeURL);
            return data;
        } catch (Exception ex) {
            Logger.getLogger(BOOMPortedEnclosure.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        }
    }
    
    public String getEbayItemNumber() {
        // Looks up the listing number for this SKU in an Access database file named Data.accdb in
        // the working directory, through the UCanAccess JDBC driver. Only the first matching row
        // is read, and the connection is closed by try-with-resources.
        String dBPath = System.getProperty("user.dir") + "/Data.accdb";
        try (Connection conn = DriverManager.getConnection("jdbc:ucanaccess://" + dBPath)) {
            String query = "SELECT ebayItemNumber FROM Linkage WHERE SKU = ?";
            PreparedStatement s = conn.prepareStatement(query);
            s.setString(1, getSKU());
            ResultSet rs = s.executeQuery();
            if (rs.next()){
                return rs.getString(1);
            }            
            return "N/A";
        } catch (SQLException ex) {
            Logger.getLogger(Quatetec.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
    /**
     * Returns each distinct board to weigh or price. Nesting totals match parts by material name,
     * so a baffle sharing the structure's name is left out here to avoid summing its parts twice.
     */
    public ArrayList<Material> getMDFMaterials() {
        ArrayList<Material> materials = new ArrayList<Material>();
        materials.add(structure);
        if(!structure.getName().equalsIgnoreCase(baffle.getName()))
            materials.add(baffle);
        materials.add(shipping);
        return materials;
    }
    /**
     * Only stores its inputs; no parts are created until they are first needed.
     */
    public BOOMPortedEnclosure(Subwoofer subwoofer, Material structure, Material baffle, Material shipping, double pocketTolerance, PortedEnclosureRecommendation parameters) throws Exception{
        this.structure=structure;
        this.baffle=baffle;
        this.shipping=shipping;
        this.pocketTolerance=pocketTolerance;
        this.subwoofer=subwoofer;
        this.recommendationUsed=parameters;
        parts=new ArrayList<Part>();
    }
    
    public double getPocketTolerance(){
        return pocketTolerance;
    }
    
    @Override
    public PortedEnclosureRecommendation getRecommendationUsed(){
        return recommendationUsed;
    }
    
    public Material getBaffle() {
        return baffle;
    }
    
    /**
     * Reports true when the port's cross-sectional area differs from the subwoofer's ported area
     * by more than 1 in either direction; 30 against 31.5 gives 1.5 and so true.
     */
    public boolean portAreaViolation(){
        double da=Math.abs(recommendationUsed.getPort().getCrossSectionalArea()-subwoofer.getPortedArea());
        if(da>1)
            return true;
        return false;
    }
    
    /**
     * Does nothing when no recommendation is set, which leaves the list empty so later lazy calls
     * retry. Otherwise it adds the body parts and then always the v1 shipping set.
     */
    public void createParts(){
        if(getRecommendationUsed()!=null){
            if(getRecommendationUsed().isDouble())
                createDual();
            else
                createSingle();
            addShippingParts("v1");
        }
    }
    
    /**
     * Single chamber: back, two sides, port wall or walls, floor, roof and baffle, all from the
     * structure board except the baffle.
     */
    public void createSingle(){
        parts.add(makeBack());
        parts.add(makeSide("SIDE LEFT"));
        parts.add(makeSide("SIDE RIGHT"));
        for(Part p : makePortWalls(""))
            parts.add(p);
        parts.add(makeFloor());
        parts.add(makeRoof());
        parts.add(makeBaffle("BAFFLE", getBaffle()));
    }
    
    /**
     * Double chamber: the back, floor, roof and baffle each span both chambers. There are still
     * only two outer sides, a divider between the chambers and one port wall set per chamber, with
     * the suffix keeping their names distinct.
     */
    public void createDual(){
        parts.add(makeBackDual());
        parts.add(makeSide("SIDE LEFT"));
        parts.add(makeSide("SIDE RIGHT"));
        parts.add(makeDivider());
        for(Part p : makePortWalls("-LEFT"))
            parts.add(p);
        for(Part p : makePortWalls("-RIGHT"))
            parts.add(p);
        parts.add(makeFloorDual("FLOOR"));
        parts.add(makeFloorDual("ROOF"));
        parts.add(makeBaffleDual("BAFFLE", getBaffle()));
    }
    
    /**
     * "v1" adds three panel types; any other string adds the side, bracket and edge strip set.
     */
    public void addShippingParts(String version){
        if(version.equalsIgnoreCase("v1")){
            parts.add(makeShippingSideV1("SHIPPING SIDE 2X"));
            parts.add(makeShippingFloorRoofV1("SHIPPING FLOOR AND ROOF"));
            parts.add(makeShippingFrontBackV1("SHIPPING FRONT AND BACK"));
        }else{
            parts.add(makeShippingSide("SHIPPING SIDE 2X"));
            parts.add(makeShippingBracket("SHIPPING BRACKET"));
            parts.add(makeShippingSideEdgeHeight("SHIPPING SIDE EDGE HEIGHT"));
            parts.add(makeShippingSideEdgeDepth("SHIPPING SIDE EDGE DEPTH"));
        }
    }
    
    /**
     * Panel names contain "SHIPPING", which totalNestingVolume relies on to leave them out of the
     * listed weight; renaming them would fold them into it.
     */
    public Part makeShippingSideV1(String name){
        Dimensions enclosureSize=recommendationUsed.getDimension();
        // The zero depth marks a flat part; its board thickness comes from the material passed to
        // Part.
        Dimensions sideDimension=new Dimensions(enclosureSize.getDepth()+CARPETTHICKNESS, enclosureSize.getHeight()+CARPETTHICKNESS, 0.0);
        Part side=new Part(name,sideDimension,structure);
        
        String data=DXFHelper.getRectangle(sideDimension, "OUTERCHAIN");
        side.addElement(data);
        
        return side;
    }
    public Part makeShippingFloorRoofV1(String name){
        Dimensions enclosureSize=recommendationUsed.getDimension();
        // Spans the enclosure width plus both side panels: width 30 and thickness 0.75 gives 30 +
        // 0.125 + 1.5 = 31.625.
        Dimensions sideDimension=new Dimensions(enclosureSize.getWidth()+CARPETTHICKNESS+structure.getDimension().getDepth()*2.0, enclosureSize.getDepth()+CARPETTHICKNESS, 0.0);
        Part side=new Part(name,sideDimension,shipping);
        
        String data=DXFHelper.getRectangle(sideDimension, "OUTERCHAIN");
        side.addElement(data);
        
        return side;
    }
    public Part makeShippingFrontBackV1(String name){
        Dimensions enclosureSize=recommendationUsed.getDimension();
        // Taller than the enclosure by two shipping boards so it covers the shipping floor and
        // roof edges.
        Dimensions sideDimension=new Dimensions(enclosureSize.getWidth()+CARPETTHICKNESS+structure.getDimension().getDepth()*2.0, enclosureSize.getHeight()+2.0*shipping.getDimension().getDepth()+CARPETTHICKNESS, 0.0);
        Part side=new Part(name,sideDimension,shipping);
        
        String data=DXFHelper.getRectangle(sideDimension, "OUTERCHAIN");
        side.addElement(data);
        
        return side;
    }
    
    public Part makeShippingSide(String name){
        Dimensions enclosureSize=recommendationUsed.getDimension();
        // Both sizes grow by two structure thicknesses plus the carpet allowance.
        Dimensions sideDimension=new Dimensions(enclosureSize.getDepth()+2.0*structure.getDimension().getDepth()+CARPETTHICKNESS, enclosureSize.getHeight()+2.0*structure.getDimension().getDepth()+CARPETTHICKNESS, 0.0);
        Part side=new Part(name,sideDimension,structure);
        
        String data=DXFHelper.getRectangle(sideDimension, "OUTERCHAIN");
        side.addElement(data);
        
        return side;
    }
    
    public Part makeShippingBracket(String name){
        Dimensions enclosureSize=recommendationUsed.getDimension();
        // With the constants this is 24 wide and 6 shorter than the enclosure width.
        Dimensions sideDimension=new Dimensions(SHIPPINGEDGE*8, enclosureSize.getWidth()-carpetOffset*3, 0.0);
        Part bracket=new Part(name,sideDimension,structure);
        
        String data=DXFHelper.getRectangle(sideDimension, "OUTERCHAIN");
        bracket.addElement(data);
        
        return bracket;
    }
    
    public Part makeShippingSideEdgeHeight(String name){
        Dimensions enclosureSize=recommendationUsed.getDimension();
        // 12-wide strip matching the non-v1 shipping side height.
        Dimensions sideDimension=new Dimensions(SHIPPINGEDGE*4, enclosureSize.getHeight()+2.0*structure.getDimension().getDepth()+CARPETTHICKNESS, 0.0);
        Part bracket=new Part(name,sideDimension,structure);
        
        String data=DXFHelper.getRectangle(sideDimension, "OUTERCHAIN");
        bracket.addElement(data);
        
        return bracket;
    }
    
    public Part makeShippingSideEdgeDepth(String name){
        Dimensions enclosureSize=recommendationUsed.getDimension();
        // 12-wide strip matching the enclosure depth plus the carpet allowance.
        Dimensions sideDimension=new Dimensions(SHIPPINGEDGE*4, enclosureSize.getDepth()+CARPETTHICKNESS, 0.0);
        Part bracket=new Part(name,sideDimension,structure);
        
        String data=DXFHelper.getRectangle(sideDimension, "OUTERCHAIN");
        bracket.addElement(data);
        
        return bracket;
    }
    
    /**
     * The structure board's thickness, not the baffle's, is taken off the depth of the sides,
     * floor, roof and divider.
     */
    public double getEffectiveFrontWidth(){
        double width=structure.getDimension().getDepth();
        return width;
    }
    
    /**
     * Always zero here, and getBraceSupportVolume passes the same zero through.
     */
    public double getInternalObjectsVolume(){
        return 0;
    }
    
    public double getBraceSupportVolume(){
        return getInternalObjectsVolume();
    }
    
    /**
     * The baffle board thickness; generateR subtracts it from internal depth, and the dual floor
     * uses it to end the divider pocket.
     */
    public double calcFrontThickness(){
        return baffle.getDimension().getDepth();
    }
    
    @Override
    public double calculateWeight(boolean includedShippingParts){
        double weight = 0;
        for (Material material: getMDFMaterials()){
            double nestingVolume = totalNestingVolume(material, includedShippingParts);
            if (nestingVolume < 0)
                return -1;
            weight += (nestingVolume/1728.0)*material.getDensity();
        }
        weight += 2; //adding carpet weight approx. 
        return weight;
    }
    
    /**
     * Returns the overall dimensions of the enclosure.
     *
     * @return the recommended dimensions for a single format, the combined
     *         dimensions of both chambers for a double format, otherwise null.
     */
    @Override
    public Dimensions getRealDimensions() {
        Dimensions ret=getRecommendationUsed().getDimension();
        if(getRecommendationUsed().getFormat().equalsIgnoreCase("single"))
            return ret;
        if (getRecommendationUsed().isDouble()){
            // Both chambers share one divider, so the total is twice the chamber width less one
            // board: 2*20 - 0.75 = 39.25.
            Dimensions newDimension = new Dimensions(ret.getWidth()*2 - getStructure().getDimension().getDepth(), ret.getHeight(), ret.getDepth());
            return newDimension;
        }
        return null;
    }      
    
    /**
     * Brute-force search over width, height, depth, port width and port length. Each combination
     * that passes the volume, fit and tuning checks becomes a recommendation. restriction is
     * dereferenced unconditionally, so it must not be null. ww selects the width pass: 0 tests the
     * restriction width alone, and any other value tests ww-1, ww-0.75, ww-0.5 and ww-0.25.
     */
    public ArrayList<PortedEnclosureRecommendation> generateR(PortedRestriction restriction, int stage,double ww) {
        ArrayList<PortedEnclosureRecommendation> recommendations1=new ArrayList<PortedEnclosureRecommendation>();
        double wIncrement=0.25;//1/4 of inch
        // With ww set to the restriction width plus 1 and a step of 1, the width loop runs exactly
        // once, at the restriction width.
        if(ww==0){ //When generating "R" values in other words W
            wIncrement=1.0;
            ww=restriction.getDimension().getWidth()+1.0; //+1 to could we also get last "W" value, otherwise would be skipped!
        }
        // 1728 cubic inches per cubic foot, so 0.1 ft³ of displacement becomes 172.8 in³.
        double subDisplacement=subwoofer.getDisplacement()*12*12*12;//Transform displacement from cubic feet value to cubic inches
        double subMountingDiameter=subwoofer.getMountingDiameter();
        double subMountingDepth=subwoofer.getMountingDepth();
        double subSize = subwoofer.getSize();
        double materialThickness=structure.getDimension().getDepth();
        double frontThickness = calcFrontThickness();
        
        
        double width = subSize + 0;
        // Search starting points come from the subwoofer; a mounting depth of 6.3 starts depth at
        // ceil(6.3) + 2 = 9.
        double height = Math.ceil(subSize) + 0;
        double depth=Math.ceil(subMountingDepth)+2;
        
        // These defaults are replaced whenever a restriction is given.
        double mWidth=39;//Max external net width for test
        double mHeight=25;
        double mDepth=25;
        
        double portWidth=0.25;//Default port min width in inches (1/4 of inch)
        double maxPortWidth=4;//Default maximum port width
        
        double restrictedNetVolume=0;
        double netVolumeWiggle=0;
        double restrictedTunningFrequency=0;
        double tunningFrequencyWiggle=0;
        if(restriction!=null){
            Dimensions dim=restriction.getDimension();
            DimensionLock lock=restriction.getLock();
            // A locked axis sets both the start and the maximum to the restriction value, so only
            // that size is tried. An unlocked axis keeps the subwoofer-based start and takes the
            // restriction value as its maximum.
            if(lock.isWidth()){
                width=dim.getWidth(); //If width is enabled, begins test on defined
                mWidth=width;
            }else
                mWidth=dim.getWidth();
            if(lock.isHeight()){
                height=dim.getHeight();
                mHeight=height;
            }else
                mHeight=dim.getHeight();
            if(lock.isDepth()){
                depth=dim.getDepth();
                mDepth=depth;
            }else
                mDepth=dim.getDepth();
            restrictedNetVolume=restriction.getNetVolume();
            netVolumeWiggle=restriction.getNetVolumeWiggle();
            restrictedTunningFrequency=restriction.getTunningFrequency();
            tunningFrequencyWiggle=restriction.getTunningFrequencyWiggle();
            // Locking the port width collapses the port width loop to that single value.
            if(lock.isPortWidth())
                portWidth=maxPortWidth=restriction.getPortWidth();
        }
        /* Round width up to a multiple of the width increment */
        int tempW=(int)width;
        double delta=(width-tempW)%wIncrement;
        if(delta!=0)
            width+=wIncrement-delta;
        
        double w=0.0;
        for(double w1=ww-1.0;w1<ww;w1+=wIncrement){
            w=w1;
            // For double formats with an unlocked width, the candidate is an overall width and is
            // reduced to one chamber, reversing getRealDimensions: (39.25 + 0.75)/2 = 20.
            if((restriction.getFormat().equalsIgnoreCase("double ip")||restriction.getFormat().equalsIgnoreCase("double op"))&&!restriction.getLock().isWidth()){
                w=(w1+materialThickness)/2.0;
            }

            double internalWidth = w-2.0*materialThickness; //Assuming that the width is calculated by subtracting the two MDF boards
        
        for(double h=height;h<=mHeight;h+=0.25)
            for(double d=depth;d<=mDepth;d+=0.25){
                // Gross volume in cubic feet: 20x15x15 is 4500/1728, about 2.6, so a request for 3
                // skips it. With no requested volume, 0, nothing is skipped.
                if(w*h*d/1728.0<restrictedNetVolume) //Gross volume is already smaller than the requested net volume
                    continue;
                double internalHeight= h-2.0*materialThickness;
                // Internal depth loses the baffle at the front and one structure board at the
                // back.
                double internalDepth= d-(frontThickness+materialThickness);

                    for(double pw=portWidth;pw<=maxPortWidth;pw+=0.125){ //increase port width in steps of 1/8 of inch
                        // With an internal height of 13.5, a port width of 1.25 gives 10.8 and is
                        // skipped, while 1.375 gives about 9.8 and is kept.
                        if(internalHeight/pw>10) //Port width must be at least 1/10 of enclosure's internal height
                            continue;
                        if(internalWidth-pw-materialThickness<subSize+2.0)//Leave room for the subwoofer beside the port
                            continue;
                        double portCrossArea=internalHeight*pw;
                        // Port lengths step by 1 inch, from 75% of the internal depth up to but
                        // not including internal width plus internal depth minus 6.
                        for(double pl=internalDepth*0.75;pl<internalWidth+internalDepth-6;pl+=1.0){//minimal port length is 75% of internalDepth
                            double portVolume=portCrossArea*pl;
                            double portTotalVolume=0.0;
                            ArrayList<Size> pieces=new ArrayList<Size>();
                            // A port no longer than internal depth plus front thickness minus half
                            // the port width is straight: one wall of pl - frontThickness - pw/2.
                            // Lengths under 5 inches beyond that limit fall through to the final
                            // else and are skipped.
                            if(pl<=internalDepth+frontThickness-pw+pw/2){ //The port length is shorter than the internal depth, so it is not folded
                                Size size=new Size(pl-frontThickness-pw/2,internalHeight);
                                pieces.add(size);
                                portTotalVolume=portVolume+materialThickness*internalHeight*size.getWidth();
                            }else if(pl>=internalDepth+frontThickness+5+pw/2){//Folded port made of two pieces
                                // A folded port has a first wall running the internal depth less
                                // the port width and a second wall taking the rest, after the
                                // front, that depth, half the port width and one board.
                                double part1=internalDepth-pw;
                                double part2=pl-frontThickness-internalDepth-pw/2-materialThickness;
                                double subCenter=(internalWidth-pw-materialThickness)/2;
                                // Folded designs are dropped when the second wall reaches past the
                                // near edge of the subwoofer cutout while the depth in front of
                                // the bend is less than the subwoofer's mounting depth.
                                if(part2>subCenter-subMountingDiameter/2&&(internalDepth-pw+frontThickness)<subMountingDepth)
                                    continue;
                                portTotalVolume=portVolume+materialThickness*internalHeight*(part1+part2);//Get total volume
                                pieces.add(new Size(part1,internalHeight));
                                pieces.add(new Size(part2,internalHeight));
                            }else{
                                continue;
                            }
                            double usableInternalWidth=internalWidth-pw-materialThickness;
                            // Net volume is the internal box minus port air and wall boards,
                            // subwoofer displacement and additionalInternalVolume (zero here), all
                            // divided by 1728 to give cubic feet.
                            double enclosureNetVolume=((internalWidth*internalHeight*internalDepth)-portTotalVolume-subDisplacement-additionalInternalVolume(usableInternalWidth,internalHeight))/1728; //In cubic feet
                            if(restrictedNetVolume>0&&(Math.abs(enclosureNetVolume-restrictedNetVolume)>netVolumeWiggle))
                                continue;
                            SlotPort port=new SlotPort(new Dimensions(pw,internalHeight,pl),pieces);
                            double tunningFrequency=PortedEnclosureRecommendation.calcFrequency(enclosureNetVolume, port);
                            if(restrictedTunningFrequency>0&&(Math.abs(tunningFrequency-restrictedTunningFrequency)>tunningFrequencyWiggle))
                                continue;
                            // Any design tuned above 50 Hz is discarded even without a frequency
                            // restriction.
                            if(tunningFrequency>50)
                                continue;
                            Dimensions enclosureDimension=new Dimensions(w, h, d);
                            // Build time comes from the stage argument and the requested volume,
                            // not the computed one, and the structure thickness is passed so the
                            // recommendation can rebuild outer sizes.
                            PortedEnclosureRecommendation per=new PortedEnclosureRecommendation(PortedEnclosureRecommendation.calcTime(stage,restrictedNetVolume),enclosureDimension,port,enclosureNetVolume,tunningFrequency,restriction.getFormat(),restriction.getFinish(), this.getStructure().getDimension().getDepth());
                            per.setStage(stage);
                            recommendations1.add(per);
                        }
                    }
            }
            }
        return recommendations1;
    }
    
    /**
     * Always zero here, so generateR subtracts nothing beyond the port and displacement.
     */
    public double additionalInternalVolume(double usableInternalWidth, double internalHeight) {
        return 0;
    }
    
    public double getCalculatedNetVolume(){
        return getRecommendationUsed().getNetVolume();
    }
    
    /**
     * The terminal hole sits terminalXOffset in from the right edge and terminalYOffset up; the
     * radius is half of terminalHoleDiameter.
     */
    public Part makeBack(){
        Dimensions enclosureSize=recommendationUsed.getDimension();
        
        Dimensions backDimension=new Dimensions(enclosureSize.getWidth(), enclosureSize.getHeight(), 0.0);
        Part back=new Part("BACK",backDimension,structure);
        String data=DXFHelper.getRectangle(backDimension, "OUTERCHAIN");
        back.addElement(data);
        
        Point terminalCenterPoint=new Point(enclosureSize.getWidth()-terminalXOffset,terminalYOffset);
        data=DXFHelper.getCircle(terminalCenterPoint, terminalHoleDiameter/2, "INNERHOLE");
        back.addElement(data);
        
        return back;
    }
    
    public Part makeBackDual(){
        Dimensions enclosureSize=recommendationUsed.getDimension();
        double extra=enclosureSize.getWidth()-structure.getDimension().getDepth();
        // extra is one chamber less the shared divider, giving 2w - t overall, the same width
        // getRealDimensions reports.
        Dimensions backDimension=new Dimensions(enclosureSize.getWidth()+extra, enclosureSize.getHeight(), 0.0);
        Part back=new Part("BACK",backDimension,structure);
        String data=DXFHelper.getRectangle(backDimension, "OUTERCHAIN");
        back.addElement(data);
        
        // One terminal cup per chamber, placed symmetrically near each end of the wide back.
        Point terminalCenterPoint=new Point(terminalXOffset,terminalYOffset);
        data=DXFHelper.getCircle(terminalCenterPoint, terminalHoleDiameter/2, "INNERHOLE");
        back.addElement(data);
        
        terminalCenterPoint=new Point(backDimension.getWidth()-terminalXOffset,terminalYOffset);
        data=DXFHelper.getCircle(terminalCenterPoint, terminalHoleDiameter/2, "INNERHOLE");
        back.addElement(data);
        
        ArrayList<Point> dividerPocket=new ArrayList<Point>();
        // The divider groove runs from x = w - t - tol/2 to x = w + tol/2, so with t 0.75 and
        // tolerance 0.02 it is 0.77 wide. Vertically it stops groveInsetStock minus the tool
        // radius from each edge.
        dividerPocket.add(new Point(enclosureSize.getWidth()-structure.getDimension().getDepth()-pocketTolerance/2,groveInsetStock-pocketToolRadius));
        dividerPocket.add(new Point(dividerPocket.get(0).getX(),enclosureSize.getHeight()-(groveInsetStock-pocketToolRadius)));
        dividerPocket.add(new Point(enclosureSize.getWidth()+pocketTolerance/2,dividerPocket.get(1).getY()));
        dividerPocket.add(new Point(dividerPocket.get(2).getX(),dividerPocket.get(0).getY()));
        data=DXFHelper.getShape(dividerPocket, "POCKET");
        back.addElement(data);
        
        return back;
    }
    
    public Part makeDivider(){
        Dimensions enclosureSize=recommendationUsed.getDimension();
        
        // Depth is the side panel depth plus t - groveInsetStock, so the divider reaches into the
        // back groove: D 16, t 0.75 gives 16 - 1.5 + 0.25 = 14.75. Height is H - 1 so it rides in
        // the floor and roof grooves.
        Dimensions sideDimension=new Dimensions(enclosureSize.getDepth()-(getEffectiveFrontWidth()+structure.getDimension().getDepth())+(structure.getDimension().getDepth()-groveInsetStock),enclosureSize.getHeight()-groveInsetStock*2,0.0);
        Part divider=new Part("DIVIDER", sideDimension, structure);
        
        String data=DXFHelper.getRectangle(sideDimension, "OUTERCHAIN");
        divider.addElement(data);
        
        return divider;
    }
    
    public Part makeSide(String name){
        Dimensions enclosureSize=recommendationUsed.getDimension();
        
        // Sides fit between the baffle and back and between the floor and roof, so each size is
        // reduced by two boards.
        Dimensions sideDimension=new Dimensions(enclosureSize.getDepth()-(getEffectiveFrontWidth()+structure.getDimension().getDepth()),enclosureSize.getHeight()-2*structure.getDimension().getDepth(),0.0);
        Part side=new Part(name,sideDimension,structure);
        
        String data=DXFHelper.getRectangle(sideDimension, "OUTERCHAIN");
        side.addElement(data);
        
        Dimensions carpetBend=new Dimensions(enclosureSize.getDepth()-4.0,enclosureSize.getHeight()-4.0,0.0);
        // The carpet outline is 4 smaller than the outer enclosure face. Its offset converts
        // outer-face coordinates to part coordinates; with t 0.75 it starts 1.25 from the part
        // edge.
        double xOffset=carpetOffset-getEffectiveFrontWidth();
        double yOffset=carpetOffset-structure.getDimension().getDepth();
        ArrayList<Point> points=Point.rectangle(new Point(xOffset,yOffset), carpetBend.getWidth(), carpetBend.getHeight());
        data = DXFHelper.getShape(points, "CARPETBEND");
        side.addElement(data);
        
        return side;
    }
    
    /**
     * The first port piece is always read, so the recommendation's port must have at least one
     * piece. A second piece, when lPort is true, becomes the extension wall.
     */
    public ArrayList<Part> makePortWalls(String chamber){
        System.out.println(this);
        ArrayList<Part> portParts=new ArrayList<Part>();
        Dimensions enclosureSize=recommendationUsed.getDimension();
        SlotPort port=recommendationUsed.getPort();
        
        double portWallLength=port.getPieces().get(0).getWidth();
        Dimensions portDimension=new Dimensions(portWallLength,enclosureSize.getHeight()-groveInsetStock*2,0.0);
        Part portWall=new Part("PORT"+chamber,portDimension,structure);
        
        String data=DXFHelper.getRectangle(portDimension, "OUTERCHAIN");
        portWall.addElement(data);
        portParts.add(portWall);
        
        if(port.lPort()){
            double portExtenstion=port.getPieces().get(1).getWidth();
            Dimensions portExtensionDimension=new Dimensions(portExtenstion,portDimension.getHeight(),0.0);
            Part portExtension=new Part("PORT EXTENSION"+chamber,portExtensionDimension,structure);
            
            data=DXFHelper.getRectangle(portExtensionDimension, "OUTERCHAIN");
            portExtension.addElement(data);
            portParts.add(portExtension);
        }
        
        return portParts;
    }
    
    public Part makeFloor(){
        Dimensions enclosureSize=recommendationUsed.getDimension();
        
        Dimensions floorDimension=new Dimensions(enclosureSize.getWidth(), enclosureSize.getDepth()-(getEffectiveFrontWidth()+structure.getDimension().getDepth()), 0.0);
        SlotPort port=recommendationUsed.getPort();
        Part floor=new Part("FLOOR",floorDimension,structure);
        String data=DXFHelper.getRectangle(floorDimension, "OUTERCHAIN");
        floor.addElement(data);
        
        /*Pocket*/
        ArrayList<Point> floorPoints=new ArrayList<Point>();
        // The groove outline starts just past the front edge, at y = -pocketToolRadius, one board
        // plus the port width in from the left. It runs back the first wall's length plus the tool
        // radius and is one board plus the tolerance wide.
        floorPoints.add(new Point(structure.getDimension().getDepth()+port.getWidth(),-pocketToolRadius));
        floorPoints.add(new Point(floorPoints.get(0).getX(),port.getPieces().get(0).getWidth()+pocketToolRadius));
        floorPoints.add(new Point(floorPoints.get(1).getX()+structure.getDimension().getDepth()+pocketTolerance,floorPoints.get(1).getY()));
        // For a folded port the outline turns across the floor for the extension wall, one board
        // plus the tolerance deep, before returning to close on the starting edge.
        if(port.lPort()){
            floorPoints.add(new Point(floorPoints.get(2).getX(),floorPoints.get(2).getY()-pocketToolRadius));
            floorPoints.add(new Point(floorPoints.get(3).getX()+port.getPieces().get(1).getWidth()+pocketToolRadius,floorPoints.get(3).getY()));
            floorPoints.add(new Point(floorPoints.get(4).getX(),floorPoints.get(4).getY()-structure.getDimension().getDepth()-pocketTolerance));
            floorPoints.add(new Point(floorPoints.get(2).getX(),floorPoints.get(5).getY()));
            floorPoints.add(new Point(floorPoints.get(6).getX(),floorPoints.get(0).getY()));
        }else
            floorPoints.add(new Point(floorPoints.get(2).getX(),floorPoints.get(0).getY()));
        data = DXFHelper.getShape(floorPoints, "POCKET");
        floor.addElement(data);
        
        return floor;
    }
    
    public Part makeFloorDual(String name){
        Dimensions enclosureSize=recommendationUsed.getDimension();
        
        double extra=enclosureSize.getWidth()-structure.getDimension().getDepth();
        Dimensions floorDimension=new Dimensions(enclosureSize.getWidth()+extra, enclosureSize.getDepth()-(getEffectiveFrontWidth()+structure.getDimension().getDepth()), 0.0);
        SlotPort port=recommendationUsed.getPort();
        Part floor=new Part(name,floorDimension,structure);
        String data=DXFHelper.getRectangle(floorDimension, "OUTERCHAIN");
        floor.addElement(data);
        
        /*Pocket*/
        ArrayList<Point> floorPoints=new ArrayList<Point>();
        floorPoints.add(new Point(structure.getDimension().getDepth()+port.getWidth(),-pocketToolRadius));
        floorPoints.add(new Point(floorPoints.get(0).getX(),port.getPieces().get(0).getWidth()+pocketToolRadius));
        floorPoints.add(new Point(floorPoints.get(1).getX()+structure.getDimension().getDepth()+pocketTolerance,floorPoints.get(1).getY()));
        if(port.lPort()){
            floorPoints.add(new Point(floorPoints.get(2).getX(),floorPoints.get(2).getY()-pocketToolRadius));
            floorPoints.add(new Point(floorPoints.get(3).getX()+port.getPieces().get(1).getWidth()+pocketToolRadius,floorPoints.get(3).getY()));
            floorPoints.add(new Point(floorPoints.get(4).getX(),floorPoints.get(4).getY()-structure.getDimension().getDepth()-pocketTolerance));
            floorPoints.add(new Point(floorPoints.get(2).getX(),floorPoints.get(5).getY()));
            floorPoints.add(new Point(floorPoints.get(6).getX(),floorPoints.get(0).getY()));
        }else
            floorPoints.add(new Point(floorPoints.get(2).getX(),floorPoints.get(0).getY()));
        // The copy for the right chamber must be taken before the mirroring loop below, because
        // that loop changes the original points in place.
        ArrayList<Point> floorPoints1=new ArrayList<Point>();
        for(Point p : floorPoints){
            floorPoints1.add(new Point(p.getX(),p.getY()));
        }
        for(Point p : floorPoints1){
            p.setX(p.getX()+extra);
        }
        // The original points are mirrored about the chamber's centre line to make the left
        // chamber's groove: with w 20, x 4.25 becomes 15.75.
        double enclosureMid=enclosureSize.getWidth()/2;
        for(Point p: floorPoints){
            double delta=enclosureMid-p.getX();
            p.setX(enclosureMid+delta);
        }
        
        data = DXFHelper.getShape(floorPoints, "POCKET");
        floor.addElement(data);
        data = DXFHelper.getShape(floorPoints1, "POCKET");
        floor.addElement(data);
        
        ArrayList<Point> dividerPocket=new ArrayList<Point>();
        // The divider groove runs the full floor depth, overshooting each end by the tool radius,
        // at the same x span as the back's divider pocket.
        dividerPocket.add(new Point(enclosureSize.getWidth()-structure.getDimension().getDepth()-pocketTolerance/2,-pocketToolRadius));
        dividerPocket.add(new Point(enclosureSize.getWidth()-structure.getDimension().getDepth()-pocketTolerance/2,enclosureSize.getDepth()+pocketToolRadius-calcFrontThickness()-structure.getDimension().getDepth()));
        dividerPocket.add(new Point(enclosureSize.getWidth()+pocketTolerance/2,enclosureSize.getDepth()+pocketToolRadius-calcFrontThickness()-structure.getDimension().getDepth()));
        dividerPocket.add(new Point(enclosureSize.getWidth()+pocketTolerance/2,-pocketToolRadius));
        data = DXFHelper.getShape(dividerPocket, "POCKET");
        floor.addElement(data);
        
        return floor;
    }
    
    public Part makeRoof(){
        Dimensions enclosureSize=recommendationUsed.getDimension();
        
        Dimensions roofDimension=new Dimensions(enclosureSize.getWidth(), enclosureSize.getDepth()-(getEffectiveFrontWidth()+structure.getDimension().getDepth()), 0.0);
        SlotPort port=recommendationUsed.getPort();
        Part roof=new Part("ROOF",roofDimension,structure);
        String data=DXFHelper.getRectangle(roofDimension, "OUTERCHAIN");
        roof.addElement(data);
        
        /*Pocket*/
        ArrayList<Point> roofPoints=new ArrayList<Point>();
        // Same groove as the floor but mirrored in x, measured from the right edge and built
        // leftward, so the port wall lines up when the roof faces the floor.
        roofPoints.add(new Point(roofDimension.getWidth()-structure.getDimension().getDepth()-port.getWidth(),-pocketToolRadius));
        roofPoints.add(new Point(roofPoints.get(0).getX(),port.getPieces().get(0).getWidth()+pocketToolRadius));
        roofPoints.add(new Point(roofPoints.get(1).getX()-structure.getDimension().getDepth()-pocketTolerance,roofPoints.get(1).getY()));
        if(port.lPort()){
            roofPoints.add(new Point(roofPoints.get(2).getX(),roofPoints.get(2).getY()-pocketToolRadius));
            roofPoints.add(new Point(roofPoints.get(3).getX()-port.getPieces().get(1).getWidth()-pocketToolRadius,roofPoints.get(3).getY()));
            roofPoints.add(new Point(roofPoints.get(4).getX(),roofPoints.get(4).getY()-structure.getDimension().getDepth()-pocketTolerance));
            roofPoints.add(new Point(roofPoints.get(2).getX(),roofPoints.get(5).getY()));
            roofPoints.add(new Point(roofPoints.get(6).getX(),roofPoints.get(0).getY()));
        }else
            roofPoints.add(new Point(roofPoints.get(2).getX(),roofPoints.get(0).getY()));
        data = DXFHelper.getShape(roofPoints, "POCKET");
        roof.addElement(data);
        
        return roof;
    }
    
    public Point getSubMountingCenter(){
        Dimensions enclosureSize=recommendationUsed.getDimension();
        SlotPort port=recommendationUsed.getPort();
        
        // Centre of the space to the right of the port wall, w - (w - t - pw)/2: w 20, t 0.75, pw
        // 2 gives 20 - 8.625 = 11.375, at half the height.
        Point subMountingCenter=new Point(enclosureSize.getWidth()-((enclosureSize.getWidth()-structure.getDimension().getDepth()-port.getWidth())/2),enclosureSize.getHeight()/2);
        
        return subMountingCenter;
    }
    
    public Point getSubMountingCenterLeft(){
        Dimensions enclosureSize=recommendationUsed.getDimension();
        SlotPort port=recommendationUsed.getPort();
        
        // Left chamber of a double: 17.25 - 8.625 = 8.625 with the same numbers.
        Point subMountingCenter=new Point(enclosureSize.getWidth()-structure.getDimension().getDepth()-port.getWidth()-((enclosureSize.getWidth()-structure.getDimension().getDepth()-port.getWidth())/2),enclosureSize.getHeight()/2);
        
        return subMountingCenter;
    }
    
    public Point getSubMountingCenterRight(){
        Dimensions enclosureSize=recommendationUsed.getDimension();
        SlotPort port=recommendationUsed.getPort();
        
        // Right chamber: 20 + 2 + 8.625 = 30.625, which is 8.625 from the right edge of a 39.25
        // baffle and mirrors the left centre.
        Point subMountingCenter=new Point(enclosureSize.getWidth()+port.getWidth()+((enclosureSize.getWidth()-structure.getDimension().getDepth()-port.getWidth())/2),enclosureSize.getHeight()/2);
        
        return subMountingCenter;
    }
    
    public Part makeBaffle(String name, Material mat){
        Dimensions enclosureSize=recommendationUsed.getDimension();
        
        Dimensions baffleDimension=new Dimensions(enclosureSize.getWidth(), enclosureSize.getHeight(), 0.0);
        SlotPort port=recommendationUsed.getPort();
        Part baffle=new Part(name,baffleDimension,mat);
        
        String data=DXFHelper.getRectangle(baffleDimension, "OUTERCHAIN");
        baffle.addElement(data);
        
        // The port opening sits one board in from the left and bottom edges, is the port width
        // wide and spans the inner height.
        Dimensions baffleDimension1=new Dimensions(port.getWidth(),enclosureSize.getHeight()-2.0*structure.getDimension().getDepth(),0.0);
        ArrayList<Point> bafflePortPoints=Point.rectangle(new Point(structure.getDimension().getDepth(),structure.getDimension().getDepth()), baffleDimension1.getWidth(), baffleDimension1.getHeight());
        data = DXFHelper.getShape(bafflePortPoints, "INNERCHAIN");
        baffle.addElement(data);
        
        data = DXFHelper.getCircle(getSubMountingCenter(), subwoofer.getMountingDiameter()/2, "INNERHOLE");
        baffle.addElement(data);
        
        return baffle;
    }
    
    public Part makeBaffleDual(String name, Material mat){
        Dimensions enclosureSize=recommendationUsed.getDimension();
        
        double extra=enclosureSize.getWidth()-structure.getDimension().getDepth();
        Dimensions baffleDimension=new Dimensions(enclosureSize.getWidth()+extra, enclosureSize.getHeight(), 0.0);
        SlotPort port=recommendationUsed.getPort();
        Part baffle=new Part(name,baffleDimension,mat);
        
        String data=DXFHelper.getRectangle(baffleDimension, "OUTERCHAIN");
        baffle.addElement(data);
        
        // A single opening covers both ports and the divider between them: 2pw + t wide starting
        // at w - t - pw, so 17.25 to 22.0 with the numbers above.
        Dimensions portHole=new Dimensions((port.getWidth()*2)+structure.getDimension().getDepth(), enclosureSize.getHeight()-2.0*structure.getDimension().getDepth(), 0.0);
        ArrayList<Point> bafflePortPoints=Point.rectangle(new Point(enclosureSize.getWidth()-structure.getDimension().getDepth()-port.getWidth(),structure.getDimension().getDepth()), portHole.getWidth(), portHole.getHeight());
        data = DXFHelper.getShape(bafflePortPoints, "INNERCHAIN");
        baffle.addElement(data);
        
        data = DXFHelper.getCircle(getSubMountingCenterLeft(), subwoofer.getMountingDiameter()/2, "INNERHOLE");
        baffle.addElement(data);
        data = DXFHelper.getCircle(getSubMountingCenterRight(), subwoofer.getMountingDiameter()/2, "INNERHOLE");
        baffle.addElement(data);
        
        return baffle;
    }
    
    @Override
    public ArrayList<Part> getParts() throws Exception{
        if(parts.isEmpty())
            createParts();
        return parts;
    }
    
    /**
     * Added parts take part in every weight and cost total under their material name.
     */
    public void addParts(Part part){
        parts.add(part);
    }
    
    public Material getStructure(){
        return structure;
    }
    
    @Override
    public Subwoofer getSubwoofer(){
        return subwoofer;
    }
    
    @Override
    public int getStage(){
        return stage;
    }
    
    @Override
    public double calcNetProfit(ArrayList<Profiter> profiters){
        double netProfit= (getRecommendationUsed().getBillableTime()/60.0)*(profiters.get(0).getProfitPerHour()*2);
        netProfit += calCNCLabor(profiters.get(1));
        return netProfit;
    }
    
    /**
     * Red when weight without shipping parts exceeds 70, or when the overall width exceeds 40 or
     * the height or depth exceeds 20.
     */
    public Color handlingColor(){
        Dimensions d=getRealDimensions();
        if(calculateWeight(false)>70)
            return Color.RED;
        if(d.getWidth()>40)
            return Color.RED;
        if(d.getHeight()>20)
            return Color.RED;
        if(d.getDepth()>20)
            return Color.RED;
        return Color.BLACK;
    }
    
    @Override
    public Dimensions calcShippingDimension(){
        Dimensions encl = getRealDimensions();
        // Each outer size grows by 2 and rounds up, so 39.25 becomes ceil(41.25) = 42.
        Dimensions shipping = new Dimensions(Math.ceil(encl.getWidth()+2), Math.ceil(encl.getHeight()+2), Math.ceil(encl.getDepth()+2));
        return shipping;
    }
    
    @Override
    public double calculateSellingPrice(ArrayList<Profiter> profiters, Fee ebay, Fee paypal){
        double mats = calcMaterialCost();
        double netProfit = calcNetProfit(profiters);
        // Fee percentages are fractions. Costs are grossed up for each fee in turn and then the
        // fixed fee is added: 100 with 0.10 gives 111.11, then 0.03 gives 114.55, plus 0.30 gives
        // 114.85.
        double first= (mats+netProfit)*100/(100-(ebay.getPercentage()*100));
        double sellingPrice = (first*100/(100-(paypal.getPercentage()*100)))+paypal.getFix();
        return sellingPrice;
    }
    
    @Override
    public double calcTotalLaborCost(Profiter profiter){
        double cncLabor = calCNCLabor(profiter);
        double fabricationLabor = calFabricationLabor(profiter);
        return cncLabor+fabricationLabor;
    }
    
    @Override
    public double calCNCLabor(Profiter profiter){
        double rate = profiter.getProfitPerHour();
        // CNC time is a flat 20 minutes whatever the design.
        double time = 20;
        return (time/60)*rate;
    }
    
    @Override
    public double calFabricationLabor(Profiter profiter){
        double rate = profiter.getProfitPerHour();
        // Production time from the recommendation, in minutes, converted to hours.
        double time = getRecommendationUsed().getProductionTime();
        return (time/60)*rate;
    }
    
    @Override
    public double calcMaterialCost(){
        // A -1 returned by costMdf on failure is summed into the total as is.
        double mats = costMdf()+costCarpet()+costContactSement()+costNails()+costScrews()+costShippingBox()+costTape()+costTerminalCup();
        return mats;
    }

    @Override
    public String allMaterialCost() {
        // US dollar formatting, one tab-indented line per cost, with no newline after the last.
        NumberFormat cf = NumberFormat.getCurrencyInstance(Locale.US);
        String ret = "";
        ret += "\tMDF: "+cf.format(costMdf())+"\n";
        ret += "\tCarpet: "+cf.format(costCarpet())+"\n";
        ret += "\tContact Sement: "+cf.format(costContactSement())+"\n";
        ret += "\tNails: "+cf.format(costNails())+"\n";
        ret += "\tScrews: "+cf.format(costScrews())+"\n";
        ret += "\tShipping Box: "+cf.format(costShippingBox())+"\n";
        ret += "\tTape: "+cf.format(costTape())+"\n";
        ret += "\tTerminal Cups: "+cf.format(costTerminalCup());
        return ret;
    }
    
    public double costMdf(){
        double cost = 0;
        try {
            for (Material material : getMDFMaterials()) {
                // Sheet price divided by sheet area in square feet gives price per square foot.
                // For a 48x96 sheet at 32, that is 1 per square foot, so 2880 square inches of
                // nesting area (20 square feet) costs 20. Shipping parts are included because
                // totalNestingArea does not filter them.
                cost += (totalNestingArea(material)/144)*(material.getPrice()/((material.getDimension().getWidth()*material.getDimension().getHeight())/144));
            }
            // Double formats are not doubled here: their parts already span both chambers.
            return cost;
        } catch (Exception ex) {
            Logger.getLogger(BOOMPortedEnclosure.class.getName()).log(Level.SEVERE, null, ex);
            return -1;
        }
    }
    
    public double costCarpet(){
        BoundingCube cube = new BoundingCube(getRecommendationUsed().getDimension());
        // Surface area of the single-chamber box in square feet, plus 20%, at the carpet price;
        // doubled for double formats.
        double temp = (cube.calcSurfaceAreaSQFT()*1.2)*MaterialPrices.CARPET.cost();
        if(getRecommendationUsed().isDouble())
            return temp*2;
        return temp;
    }
    
    public double costTerminalCup(){
        if(getRecommendationUsed().isDouble())
            return MaterialPrices.TERMINAL_CUP.cost()*2;
        return MaterialPrices.TERMINAL_CUP.cost();
    }
    
    public double costNails(){
        double frontPerimeter = getRecommendationUsed().getDimension().getWidth()*2 + getRecommendationUsed().getDimension().getHeight()*2;
        double topPerimeter = getRecommendationUsed().getDimension().getWidth()*2 + getRecommendationUsed().getDimension().getDepth()*2;
        // For w 20, h 15, d 16, the front perimeter is 70 and the top 72, so (140 + 144)/2 = 142
        // nails are priced.
        double temp = ((frontPerimeter*2)+(topPerimeter*2))/nailSpacing*MaterialPrices.NAIL.cost();
        if(getRecommendationUsed().isDouble())
            return temp*2;
        return temp;
    }
    
    public double costScrews(){
        double temp = screws*MaterialPrices.SCREW.cost();
        if(getRecommendationUsed().isDouble())
            return temp*2;
        return temp;
    }
    
    public double costContactSement(){
        BoundingCube cube = new BoundingCube(getRecommendationUsed().getDimension());
        // Same surface-area basis as the carpet, plus 20%, at the contact cement price.
        double temp = (cube.calcSurfaceAreaSQFT()*1.2)*MaterialPrices.CONTACT_CEMENT.cost();
        if(getRecommendationUsed().isDouble())
            return temp*2;
        return temp;
    }
    
    public double costShippingBox(){
        BoundingCube cube = new BoundingCube(getRecommendationUsed().getDimension());
        // Surface area plus 30% at the corrugated board price.
        double temp = (cube.calcSurfaceAreaSQFT()*1.3)*MaterialPrices.CORRUGATED_BOARD.cost();
        if(getRecommendationUsed().isDouble())
            return temp*2;
        return temp;
    }
    
    public double costTape(){
        BoundingCube cube = new BoundingCube(getRecommendationUsed().getDimension());
        // The cube width and ten times its vertical perimeter, each divided by 144, are summed,
        // raised by 20% and multiplied by the tape price.
        double temp = (((cube.getWidth()/144)+((cube.calcVerticalPerimeter()*10)/144))*1.2)*MaterialPrices.TAPE.cost();
        if(getRecommendationUsed().isDouble())
            return temp*2;
        return temp;
    }
    
    public double calCNCTime1(){
        try {
            double totalNestingArea = 0;
            // When the thicknesses match, only parts whose material name equals the structure's
            // are counted; otherwise baffle and structure areas are added. The area is then
            // divided by 4608, multiplied by 45 and doubled for double formats.
            if(baffle.getNominalThickness() == structure.getNominalThickness())
                totalNestingArea = totalNestingArea(structure);
            else totalNestingArea = totalNestingArea(baffle) + totalNestingArea(structure);
            double temp = (totalNestingArea/4608)*45;
            if(getRecommendationUsed().isDouble())
                temp *= 2;
            return temp;
        } catch (Exception ex) {
            Logger.getLogger(BOOMPortedEnclosure.class.getName()).log(Level.SEVERE, null, ex);
            return -1;
        }
    }
    
    /**
    * 
    * @param material the material whose parts are summed
    * @return material nesting area
    * @throws java.lang.Exception
    */
    public double totalNestingArea(Material material) throws Exception{
        // Builds parts on demand so area totals work before getParts is called.
        if(parts.isEmpty())
            createParts();
        double totalArea = 0;
        for(Part p : parts){
            if(p.getMaterial().getName().equalsIgnoreCase(material.getName()))
                totalArea = totalArea+p.getArea();
        }
        // Includes shipping parts; only totalNestingVolume can leave them out.
        return totalArea*nestingAreaCoefficient;
    }
    /**
    * 
    * @param material the material whose parts are summed
    * @param includeShippingParts whether shipping parts are counted
    * @return material nesting volume, or -1 if the parts could not be created
    */
    public double totalNestingVolume(Material material, boolean includeShippingParts){
        // The catch turns any runtime failure in part creation into -1, which calculateWeight
        // passes on.
        if(parts.isEmpty())
            try {
            createParts();
        } catch (Exception ex) {
            Logger.getLogger(BOOMPortedEnclosure.class.getName()).log(Level.SEVERE, null, ex);
            return -1;
        }
        double totalVolume = 0;
        for(Part p : parts){
            // Shipping parts are recognised only by "shipping" in their name, case-insensitively.
            // Volumes are summed without the nesting coefficient used for area.
            if(p.getMaterial().getName().equalsIgnoreCase(material.getName()) && (includeShippingParts || !p.getName().toLowerCase().contains("shipping")))
                totalVolume = totalVolume+p.getVolumeInches();
        }
        return totalVolume;
    }
}
