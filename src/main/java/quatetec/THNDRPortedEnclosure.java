/*
 * Builds the cut-part list for a stage-3 ported enclosure and estimates the volume its internal
 * pieces take up. createSingle and createDual pass panels, port walls, braces, corner supports and
 * a port support to addParts, mixing inherited part makers with makeSupport and makePortSupport
 * defined here. The volume methods share one model: a brace spanning the width minus three panel
 * thicknesses and the port width, four corner supports with a combined cross-section of 9, and a
 * port-support strip, all at the internal height (outer height minus two panel thicknesses).
 */
package quatetec;

public class THNDRPortedEnclosure extends Stage2PortedEnclosure {

  public static final double supportWidth = 3.0;
  public static final double portSupportWidth = 3.0;
  public static final int supports = 4;

  private static final int stage = 3;

  public THNDRPortedEnclosure(Subwoofer subwoofer, Material structure, Material baffle, Material shipping, double pocketTolerance, PortedEnclosureRecommendation parameters) throws Exception {
    super(subwoofer, structure, baffle, shipping, pocketTolerance, parameters);      
  }

  @Override
  public void createSingle() {
    addParts(makeBack());
    addParts(makeSide("SIDE LEFT"));
    addParts(makeSide("SIDE RIGHT"));
    for (Part p: makePortWalls("")) {
      addParts(p);
    } // for
    addParts(makeFloor());
    addParts(makeRoof());
    // The front is two layers, one of structure material and one of baffle material, which is why
    // getEffectiveFrontWidth adds both depths.
    addParts(makeBaffle("FRONT", getStructure()));
    addParts(makeBaffle("BAFFLE", getBaffle()));
    addParts(makeBrace("BRACE"));
    // One Part carries the support outline, and its name records that four are needed, matching
    // supports.
    addParts(makeSupport("SUPPORT-4X"));
    addParts(makePortSupport("PORT SUPPORT"));
  } // createSingle

  @Override
  public void createDual() {
    // The dual layout adds a divider and builds port walls and braces once per side, with -LEFT
    // and -RIGHT suffixes; FLOOR and ROOF both come from makeFloorDual.
    addParts(makeBackDual());
    addParts(makeSide("SIDE LEFT"));
    addParts(makeSide("SIDE RIGHT"));
    addParts(makeDivider());
    for (Part p: makePortWalls("-LEFT")) {
      addParts(p);
    } // for
    for (Part p: makePortWalls("-RIGHT")) {
      addParts(p);
    } //for
    addParts(makeFloorDual("FLOOR"));
    addParts(makeFloorDual("ROOF"));
    addParts(makeBaffleDual("BAFFLE", getBaffle()));
    addParts(makeBaffleDual("FRONT", getStructure()));
    addParts(makeBrace("BRACE-LEFT"));
    addParts(makeBrace("BRACE-RIGHT"));
    addParts(makeSupport("SUPPORT-8X"));
    addParts(makePortSupport("PORT SUPPORT-2X"));
  } // createDual

  @Override
  public double getEffectiveFrontWidth() {
    // With 0.75 structure and 0.75 baffle, the front is 1.5 thick.
    double width = getStructure().getDimension().getDepth() + getBaffle().getDimension().getDepth();
    return width;
  } // getEffectiveFrontWidth

  @Override
  public double additionalInternalVolume(double usableInternalWidth, double internalHeight) {
    // Only half of the external brace slab is counted.
    double braceVolume = usableInternalWidth * internalHeight * getStructure().getDimension().getDepth() * 0.5; // external brace
    // Each corner support counts as half a square of side sqrt(4.5), so 0.5 * 4.5 * 4 = 9.
    double supportArea = 0.5 * Math.pow(Math.sqrt(4.5), 2) * THNDRPortedEnclosure.supports; // supports in the four corners
    double supportVolume = supportArea * internalHeight;
    double portSupportVolume = THNDRPortedEnclosure.portSupportWidth * internalHeight * getStructure().getDimension().getDepth();
    return braceVolume + supportVolume + portSupportVolume;
  } // additionalInternalVolume

  @Override
  public double getInternalObjectsVolume() {
    // braces, mounting rim, supports, port support, vents
    PortedEnclosureRecommendation recommendation = getSubwoofer().getPortedRecommendation();
    // Example: width 20, thickness 0.75, port 2 gives 20 - 2.25 - 2 = 15.75.
    double braceWidth = (recommendation.getDimension().getWidth() - (getStructure().getDimension().getDepth() * 3)) - recommendation.getPort().getWidth();
    double internalHeight = recommendation.getDimension().getHeight() - (2 * getStructure().getDimension().getDepth());
    double braceVolume = braceWidth * internalHeight * getStructure().getDimension().getDepth();
    // After keeping 80%, the driver's circular mounting cutout through one panel thickness is
    // subtracted.
    braceVolume = braceVolume * 0.8; // for bracket / vent hole
    braceVolume = braceVolume - (Math.PI * Math.pow((getSubwoofer().getMountingDiameter() / 2), 2) * getStructure().getDimension().getDepth());
    double supportArea = 0.5 * Math.pow(Math.sqrt(4.5), 2) * THNDRPortedEnclosure.supports;
    double supportVolume = supportArea * internalHeight;
    // The port support uses the same internal height as internalHeight.
    supportVolume = supportVolume + (THNDRPortedEnclosure.portSupportWidth * (recommendation.getDimension().getHeight() - (2 * getStructure().getDimension().getDepth())) * getStructure().getDimension().getDepth());
    // This term adds the baffle-material layer over the same brace area, again minus the mounting
    // cutout.
    double extraFrontVolume = braceWidth * internalHeight * getBaffle().getDimension().getDepth();
    extraFrontVolume = extraFrontVolume - (Math.PI * Math.pow((getSubwoofer().getMountingDiameter() / 2), 2) * getBaffle().getDimension().getDepth());
    return braceVolume + supportVolume + extraFrontVolume;
  } // getInternalObjectsVolume

  // Additional volume that the brace and support occupy behind the baffle
  @Override
  public double getBraceSupportVolume() {
    // This matches getInternalObjectsVolume except that it reads getRecommendationUsed and leaves
    // out the baffle-layer term.
    PortedEnclosureRecommendation recommendation = getRecommendationUsed();
    double braceWidth = (recommendation.getDimension().getWidth() - (getStructure().getDimension().getDepth() * 3)) - recommendation.getPort().getWidth();
    double internalHeight = recommendation.getDimension().getHeight() - (2 * getStructure().getDimension().getDepth());
    double braceVolume = braceWidth * internalHeight * getStructure().getDimension().getDepth();
    braceVolume = braceVolume * 0.8; // for bracket / vent hole    
    braceVolume = braceVolume - (Math.PI * Math.pow((getSubwoofer().getMountingDiameter() / 2), 2) * getStructure().getDimension().getDepth());
    double supportArea = 0.5 * Math.pow(Math.sqrt(4.5), 2) * THNDRPortedEnclosure.supports;
    double supportVolume = supportArea * internalHeight;
    supportVolume = supportVolume + (THNDRPortedEnclosure.portSupportWidth * (recommendation.getDimension().getHeight() - (2 * getStructure().getDimension().getDepth())) * getStructure().getDimension().getDepth());
    return braceVolume + supportVolume;
  } // getBraceSupportVolume

  public Part makeSupport(String name) {
    Dimensions enclosureSize = getRecommendationUsed().getDimension();
    // The height fits between floor and roof. Depth is 0 because the piece is described by a flat
    // width-by-height outline.
    Dimensions supportDimension = new Dimensions(THNDRPortedEnclosure.supportWidth, 
      enclosureSize.getHeight() - (2 * getStructure().getDimension().getDepth()), 
      0);

    Part support = new Part(name, supportDimension, getStructure());

    // The rectangle outline on the OUTERCHAIN layer is the part's only drawn element.
    String data = DXFHelper.getRectangle(supportDimension, "OUTERCHAIN");
    support.addElement(data);

    return(support);
  } // makeSupport

  public Part makePortSupport(String name) {
    Dimensions enclosureSize = getRecommendationUsed().getDimension();
    Dimensions portSupportDimension = new Dimensions(THNDRPortedEnclosure.portSupportWidth, 
      enclosureSize.getHeight() - (2 * getStructure().getDimension().getDepth()),
      0);

    Part portSupport = new Part(name, portSupportDimension, getStructure());

    String data = DXFHelper.getRectangle(portSupportDimension, "OUTERCHAIN");
    portSupport.addElement(data);

    return(portSupport);
  } // makePortSupport

  @Override
  public int getStage() {
    return(stage);
  } // getStage

} // THNDRPortedEnclosure
