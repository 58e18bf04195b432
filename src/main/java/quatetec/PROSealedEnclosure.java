package quatetec;

import java.util.ArrayList;

/**
 * The PROSealedEnclosure is designed to express a final product along with
 * internal brace having a carpet around the internal sides of the enclosure.
 *
 */
public class PROSealedEnclosure extends BOOMSealedEnclosure {

    /**
     * Fixed stage reported by getStage for every enclosure of this class.
     */
    private static final int stage = 2;
    /**
     * Passed to makeSide for both the left and right sides in createSingle.
     */
    public static final double carpetOffset = 3;
    public static final double ringWidth = 2;

    /**
     * Constructs a new PROSealedEnclosure for given subwoofer with given thicknesses.
     * Additionally, a parameter for calculating recommendations is supplied.
     *
     * @param subwoofer the supported subwoofer
     * @param structure structural material
     * @param baffle the baffle material
     * @param shipping the shipping material
     * @param pocketTolerance the tolerance in inches for pockets
     * @param parameters recommendation parameters
     * @throws Exception if the enclosure cannot be constructed
     */
    public PROSealedEnclosure(Subwoofer subwoofer, Material structure,
            Material baffle, Material shipping, double pocketTolerance, SealedEnclosureRecommendation parameters) throws Exception {
        super(subwoofer, structure, baffle, shipping, pocketTolerance, parameters);

    }

    /**
     * Calculates the additional internal space created by a brace based on given
     * dimensions.
     *
     * @param internalWidth the usable internal width given floor and roof.
     * @param internalHeight given usable internal height
     * @return additional space in cubic inches
     */
    @Override
    public double additionalInternalVolume(double internalWidth,
            double internalHeight) {
        // Half a slab of structural thickness over the internal face, e.g. 0.5 × 12 × 10 × 0.75 =
        // 45 cubic inches.
        return 0.5 * internalWidth * internalHeight * getStructure().getDimension().getDepth();
    }

    /**
     * Calculates the thickness of the front given the thickness of structural
     * and baffle material.
     *
     * @return front thickness in inches
     */
    @Override
    public double calcFrontThickness() {
        // The front stacks one structural and one baffle layer, e.g. 0.75 + 0.75 = 1.5 inches.
        return getStructure().getDimension().getDepth() + getBaffle().getDimension().getDepth();
    }

    /**
     * Gets the effective front width of 2X structural.
     *
     * @return effective front width in inches
     */
    @Override
    public double getEffectiveFrontWidth() {
        // Two structural thicknesses; makeFloor and makeRoof subtract this plus one more thickness
        // from the depth.
        return 2 * getStructure().getDimension().getDepth();
    }

    /**
     * Gets the stage
     *
     * @return 2
     */
    @Override
    public int getStage() {
        return stage;
    }

    /**
     * Creates the brace described by this model.
     *
     * @param name the brace name
     * @param offset the amount the brace is inserted into the structure on
     * each side of its height
     *
     * @return brace part along with DXF content
     * @throws InvalidBraceException specified brace exception
     */
    public Part makeBrace(String name, double offset) throws InvalidBraceException {
        // The brace spans the width between the two sides, so its width loses two structural
        // thicknesses; its height loses offset at top and at bottom.
        Dimensions recDimension = this.getRecommendationUsed().getDimension();
        //Brace height is reduced by the offset on top and bottom
        double braceHeight = recDimension.getHeight() - 2 * offset;
        // How far the inner cut-out stays in from the brace edge once the brace is inset, e.g.
        // 0.75 − 0.5 = 0.25.
        double braceOffset = this.getStructure().getDimension().getDepth() - offset;
        Dimensions braceBoxDim = new Dimensions(recDimension.getWidth() - 2 * this.getStructure().getDimension().getDepth(), braceHeight, 0);
        Part brace = new Part(name, braceBoxDim, this.getStructure());
        //Outer box
        String theDXF = DXFHelper.getRectangle(braceBoxDim, "OUTERCHAIN");
        brace.addElement(theDXF);
        Point braceCenter = new Point((braceBoxDim.getWidth()) / 2.0, (braceBoxDim.getHeight()) / 2.0);
        // The hole leaves 2.5 inches above and below it and the cut-out arc 1 inch; e.g. height 14
        // gives hole radius 4.5 and expand radius 6.
        double holeRadius = (braceHeight - 5.0) / 2;
        double expandRadius = (braceHeight - 2) / 2;
        // A hole narrower than the mounting diameter is widened to it, and the cut-out arc then
        // sits 1.5 inches outside the hole.
        if (holeRadius * 2 < this.getSubwoofer().getMountingDiameter()) {
            holeRadius = this.getSubwoofer().getMountingDiameter() / 2;
            expandRadius = holeRadius + 1.5;
        }
        theDXF = DXFHelper.getCircle(braceCenter, holeRadius, "INNERHOLE");
        brace.addElement(theDXF);
        //Find most appropriate edge offset
        double edgeMax = (braceBoxDim.getWidth() - braceOffset - 2 * expandRadius - 1) / 2;
        double edgeRequired = 0.5;
        if (edgeMax < edgeRequired) {
            System.out.println("internal brace edge correction required : max edge = " + edgeMax);
            expandRadius -= (edgeRequired - edgeMax) * 2;
            edgeMax = edgeRequired;
        }
        // The edge line sits at most 1.5 inches beyond braceOffset.
        double edge = braceOffset + Math.min(1.5, edgeMax);
        //Have initX,Y get outside edge closest to hole
        double initX = -(Math.sqrt(expandRadius * expandRadius - Math.pow(braceCenter.getY() + holeRadius - braceCenter.getY(), 2))) + braceCenter.getX();
        double initY = braceCenter.getY() + holeRadius;
        Point initPoint = new Point(initX, initY);
        // Left cut-out: the vertical edge line, then lines from its ends to the arc at hole top
        // and hole bottom.
        theDXF = DXFHelper.getLine(new Point(edge, edge), new Point(edge, braceHeight - edge), "INNERCHAIN");
        brace.addElement(theDXF);
        theDXF = DXFHelper.getLine(new Point(edge, braceHeight - edge), initPoint, "INNERCHAIN");
        brace.addElement(theDXF);
        // Moves to the bottom of the hole, center Y minus holeRadius, for the lower connecting
        // line.
        initY -= 2 * holeRadius;
        theDXF = DXFHelper.getLine(new Point(edge, edge), new Point(initX, initY), "INNERCHAIN");
        brace.addElement(theDXF);
        //Mirrored lines on the opposite side
        initX = (Math.sqrt(expandRadius * expandRadius - Math.pow(braceCenter.getY() + holeRadius - braceCenter.getY(), 2))) + braceCenter.getX();
        initY = braceCenter.getY() + holeRadius;
        // Adding twice the center-to-edge distance mirrors X across the brace center, giving the
        // right edge at width minus edge.
        double centerEdgeDiff = (2 * (braceCenter.getX() - edge));
        theDXF = DXFHelper.getLine(new Point(edge + centerEdgeDiff, edge), new Point(edge + centerEdgeDiff, braceHeight - edge), "INNERCHAIN");
        brace.addElement(theDXF);
        theDXF = DXFHelper.getLine(new Point(edge + centerEdgeDiff, braceHeight - edge), new Point(initX, initY), "INNERCHAIN");
        brace.addElement(theDXF);
        initY -= 2 * holeRadius;
        theDXF = DXFHelper.getLine(new Point(edge + centerEdgeDiff, edge), new Point(initX, initY), "INNERCHAIN");
        brace.addElement(theDXF);
        // initPoint lies left of center, so the angle is negative; e.g. radii 4.5 and 6 give about
        // −48.6°, and the left arc runs 131.4° to 228.6° through 180°.
        double angleFirst = Math.atan((initPoint.getY() - braceCenter.getY()) / (initPoint.getX() - braceCenter.getX())) * 180 / Math.PI;
        double angleSecond = 180 - angleFirst;
        double coterminalAngle = 180 + angleFirst;
        double arcStop = angleSecond;
        theDXF = DXFHelper.getArc(braceCenter, expandRadius, coterminalAngle, arcStop, "INNERCHAIN");
        brace.addElement(theDXF);
        //Opposite arc
        coterminalAngle += 180;
        arcStop += 180;
        theDXF = DXFHelper.getArc(braceCenter, expandRadius, coterminalAngle, arcStop, "INNERCHAIN");
        brace.addElement(theDXF);
        return brace;
    }

    /**
     * Creates the model for the floor with carpet in place.
     *
     * @return floor part
     */
    @Override
    public Part makeFloor() {
        // Floor depth removes three structural thicknesses, e.g. 16 − (1.5 + 0.75) = 13.75.
        Dimensions recDimension = this.getRecommendationUsed().getDimension();
        Dimensions floorDimension = new Dimensions(recDimension.getWidth(), recDimension.getDepth() - (getEffectiveFrontWidth() + getStructure().getDimension().getDepth()), 0);
        Part floor = new Part("FLOOR", floorDimension, this.getStructure());
        String theDXF = DXFHelper.getRectangle(floorDimension, "OUTERCHAIN");
        floor.addElement(theDXF);
        //LENGTHWISE BUT RECTANGLE
        ArrayList<Point> point = new ArrayList<Point>();
        // The pocket runs lengthwise, 0.1875 beyond the structural thickness at each end; its top
        // sits at mid height plus half a thickness, and the tolerance only lowers its bottom edge.
        // Points go bottom-left, top-left, top-right, bottom-right.
        point.add(new Point(getStructure().getDimension().getDepth() - pocketToolRadius, (floorDimension.getHeight()) / 2.0 - getStructure().getDimension().getDepth() / 2.0 - .5 * getPocketTolerance()));
        point.add(new Point(point.get(0).getX(), point.get(0).getY() + getStructure().getDimension().getDepth() + .5 * getPocketTolerance()));
        point.add(new Point(floorDimension.getWidth() - getStructure().getDimension().getDepth() + pocketToolRadius, point.get(1).getY()));
        point.add(new Point(point.get(2).getX(), point.get(0).getY()));
        theDXF = DXFHelper.getShape(point, "POCKET");
        floor.addElement(theDXF);
        return floor;
    }

    /**
     * Creates the roof part.
     *
     * @return roof part
     */
    @Override
    public Part makeRoof() {
        // Same geometry as makeFloor, including the pocket; only the part name differs.
        Dimensions recDimension = this.getRecommendationUsed().getDimension();
        Dimensions floorDimension = new Dimensions(recDimension.getWidth(), recDimension.getDepth() - (this.getEffectiveFrontWidth() + getStructure().getDimension().getDepth()), 0);
        Part floor = new Part("ROOF", floorDimension, this.getStructure());
        String theDXF = DXFHelper.getRectangle(floorDimension, "OUTERCHAIN");
        floor.addElement(theDXF);
        //LENGTHWISE BUT RECTANGLE
        ArrayList<Point> point = new ArrayList<Point>();
        point.add(new Point(getStructure().getDimension().getDepth() - pocketToolRadius, (floorDimension.getHeight()) / 2.0 - getStructure().getDimension().getDepth() / 2.0 - .5 * getPocketTolerance()));
        point.add(new Point(point.get(0).getX(), point.get(0).getY() + getStructure().getDimension().getDepth() + .5 * getPocketTolerance()));
        point.add(new Point(floorDimension.getWidth() - getStructure().getDimension().getDepth() + pocketToolRadius, point.get(1).getY()));
        point.add(new Point(point.get(2).getX(), point.get(0).getY()));
        theDXF = DXFHelper.getShape(point, "POCKET");
        floor.addElement(theDXF);
        return floor;
    }

    /**
     * Creates the parts of a single enclosure.
     */
    @Override
    public void createSingle() {
        // Both sides use carpetOffset, FRONT is cut from baffle material like BAFFLE, and the
        // brace is inset 0.5 on each side of its height.
        this.addParts(makeBack());
        this.addParts(makeSide("SIDE LEFT", carpetOffset));
        this.addParts(makeSide("SIDE RIGHT", carpetOffset));
        this.addParts(makeFloor());
        this.addParts(makeRoof());
        this.addParts(makeBaffle("BAFFLE", this.getBaffle()));
        this.addParts(makeBaffle("FRONT", this.getBaffle()));
        this.addParts(makeBrace("BRACE", groveInsetStock));
    }
}
