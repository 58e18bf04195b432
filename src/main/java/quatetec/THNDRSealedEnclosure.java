/*
 * Sealed stage-3 variant that reuses the PRO sealed builder and overrides only the stage number
 * and the single-driver part list.
 */
package quatetec;

public class THNDRSealedEnclosure extends PROSealedEnclosure {

  public static final double groveInsetStock = 0.75;

  private static final int stage = 3;

  public THNDRSealedEnclosure(Subwoofer subwoofer, Material structure, Material baffle, Material shipping, double pocketTolerance, SealedEnclosureRecommendation parameters) throws Exception {
    super(subwoofer, structure, baffle, shipping, pocketTolerance, parameters);
  } // THNDRSealedEnclosure

  @Override
  public int getStage() {
    return(stage);
  }

  @Override
  public void createSingle() {
    addParts(makeBack());
    // Sides are built with an extra argument of 3.0.
    addParts(makeSide("SIDE LEFT", 3.0));
    addParts(makeSide("SIDE RIGHT", 3.0));
    addParts(makeFloor());
    addParts(makeRoof());
    addParts(makeBaffle("BAFFLE", getBaffle()));
    addParts(makeBaffle("FRONT", getBaffle()));
    // The brace uses groveInsetStock (0.75) as its inset.
    addParts(makeBrace("BRACE", groveInsetStock));
  } // createSingle

} // THNDRSealedEnclosure
