package quatetec;

import java.util.ArrayList;

public class Stage2PortedEnclosure extends BOOMPortedEnclosure {

    public static final double ringWidth = 2;

    private static final int stage = 2;


    public Stage2PortedEnclosure(Subwoofer subwoofer, Material structure, Material baffle,
                                 Material shipping, double pocketTolerance,
                                 PortedEnclosureRecommendation parameters) throws Exception {
        super(subwoofer, structure, baffle, shipping, pocketTolerance, parameters);
    }


    @Override
    public double additionalInternalVolume(double usableInternalWidth, double internalHeight){
        //add the vertical brace internal volume only
        double braceVolume = usableInternalWidth * internalHeight * getStructure().getDimension().getDepth() * 0.5;
        return braceVolume;
    }


    /**
     * form the front thickness of the bounding box by summing the structure and baffle thicknesses
     * @return returns the front thickness
     */

    @Override
    public double calcFrontThickness() {
        // With two 0.75 sheets this is 1.5. The dual divider pocket length subtracts it.
        return getStructure().getDimension().getDepth() + getBaffle().getDimension().getDepth();
    }


    /**
     * create the parts that make up a single channel enclosure
     */

    @Override
    public void createSingle() {

        addParts(makeBack());
        addParts(makeSide("SIDE LEFT"));
        addParts(makeSide("SIDE RIGHT"));

        // An empty suffix gives single-chamber names of plain "PORT" and "PORT EXTENSION".
        for(Part p : makePortWalls(""))
            addParts(p);

        addParts(makeFloor());
        addParts(makeRoof());
        addParts(makeBaffle("BAFFLE", getBaffle()));
        addParts(makeBaffle("FRONT", getStructure()));
        addParts(makeBrace("BRACE"));

    }


    /**
     * create the parts that make up a dual channel enclosure
     */

    @Override
    public void createDual() {

        addParts(makeBackDual());
        addParts(makeSide("SIDE LEFT"));
        addParts(makeSide("SIDE RIGHT"));
        addParts(makeDivider());

        // Each chamber gets its own walls, told apart only by the suffix.
        for(Part p : makePortWalls("-LEFT"))
            addParts(p);

        for(Part p : makePortWalls("-RIGHT"))
            addParts(p);

        // The dual roof is also built by makeFloorDual, so it shares the floor's pocket layout
        // rather than the mirrored one from makeRoof.
        addParts(makeFloorDual("FLOOR"));
        addParts(makeFloorDual("ROOF"));
        addParts(makeBaffleDual("BAFFLE", getBaffle()));
        addParts(makeBaffleDual("FRONT", getStructure()));
        addParts(makeBrace("BRACE-LEFT"));
        addParts(makeBrace("BRACE-RIGHT"));

    }



    /**
     * determine the effective front width of the enclosure as two structure thicknesses
     * @return returns the width
     */

    @Override
    public double getEffectiveFrontWidth(){

        // With thickness 0.75 this is 1.5. Floor and roof depth subtract this plus one more
        // thickness, three in all.
        double width = 2 * getStructure().getDimension().getDepth();
        return width;
    }


    /**
     * calculate the total volume constraints on the internal design
     * @return returns the total volume used in the internal visible enclosure
     */

    @Override
    public double getInternalObjectsVolume(){

        // Reads the subwoofer's own recommendation, while getBraceSupportVolume reads
        // getRecommendationUsed, so the two can differ.
        PortedEnclosureRecommendation recommendation = getSubwoofer().getPortedRecommendation();

        // Example: width 30, thickness 0.75, port 3 and height 15 give a brace 24.75 by 13.5,
        // about 250.6 in volume.
        double braceWidth = recommendation.getDimension().getWidth() - getStructure().getDimension().getDepth() * 3 -
                            recommendation.getPort().getWidth();
        double internalHeight = recommendation.getDimension().getHeight() -
                                (2 * getStructure().getDimension().getDepth());

        double braceVolume = braceWidth * internalHeight * getStructure().getDimension().getDepth();
        double extraFrontVolume = braceVolume;

        // Only the brace share is scaled. The front copy keeps its full size.
        braceVolume = braceVolume * 0.8;    //add some area for support that cannot be used for a resonating volume

        //remove volume taken up by subwoofer and motor

        braceVolume -= Math.PI * Math.pow(getSubwoofer().getMountingDiameter() / 2, 2) * getStructure().getDimension().getDepth();
        extraFrontVolume -= Math.PI * Math.pow(getSubwoofer().getMountingDiameter() / 2, 2) * getStructure().getDimension().getDepth();


        // Continuing the example with a mounting diameter of 11, each share loses about 71.3,
        // giving about 129.2 + 179.3 = 308.5.
        return braceVolume + extraFrontVolume;

    }


    @Override
    public double getBraceSupportVolume(){

        double braceWidth = getRecommendationUsed().getDimension().getWidth() - getStructure().getDimension().getDepth() * 3 -
                                getRecommendationUsed().getPort().getWidth();
        double internalHeight = getRecommendationUsed().getDimension().getHeight() -
                                (2 * getStructure().getDimension().getDepth());

        // Same brace calculation without the front share, about 129.2 for the example above.
        double braceVolume = braceWidth * internalHeight * getStructure().getDimension().getDepth();
        braceVolume = braceVolume * 0.8;    //add some area for support that cannot be used for a resonating volume

        //remove volume taken up by subwoofer and motor

        braceVolume -= Math.PI * Math.pow(getSubwoofer().getMountingDiameter() / 2, 2) * getStructure().getDimension().getDepth();

        return braceVolume;

    }


    /**
     * returns the point where to start the port insert, the bounding box for the first record
     * in poly lines (closed), will put the lower x,y point (in size) and the rectangle extends in the positive
     * y direction
     * @return the point
     */

    public Point getPortBracePoint(){

        // Equals half the first piece width minus one thickness, e.g. a piece of 12 and thickness
        // 0.75 give 5.25. A new Point is built on every call, so callers may move it.
        Point portBracePoint = new Point(((getRecommendationUsed().getPort().getPieces().get(0).getWidth() -
                                           getStructure().getDimension().getDepth()) / 2) -
                                           getStructure().getDimension().getDepth() / 2,
                                         -pocketToolRadius);

        return portBracePoint;

    }


    /**
     * create the front port walls to insert into the poly lines, if there is one then the
     * parts list will have the one port wall record, if two then two (or more if extensions exist)
     * @param chamber the chamber label associated with a dual enclosure
     * @return returns all port wall related parts
     */

    @Override
    public ArrayList<Part> makePortWalls(String chamber){

        ArrayList<Part> portParts = new ArrayList<Part>();

        //create the primary port wall

        Dimensions enclosureSize = getRecommendationUsed().getDimension();
        SlotPort port = getRecommendationUsed().getPort();

        // Piece 0 must exist. Piece 1 is read only for an L port.
        double portWallLength = getRecommendationUsed().getPort().getPieces().get(0).getWidth();
        Dimensions portDimension = new Dimensions(portWallLength, enclosureSize.getHeight() - 1, 0);
        Part portWall = new Part("PORT" + chamber, portDimension, getStructure());

        String data = DXFHelper.getRectangle(portDimension,"OUTERCHAIN");
        portWall.addElement(data);


        //add the primary port bracing

        Point portBracePoint = getPortBracePoint();
        // Moving left by the tolerance while widening by it puts all the clearance on the lower x
        // side.
        portBracePoint.setX(portBracePoint.getX() - getPocketTolerance());

        // Starting at -0.1875 with the wall height plus 0.375 makes the pocket overrun both ends
        // of the wall by 0.1875.
        ArrayList<Point> portInsert = Point.rectangle(portBracePoint, getStructure().getDimension().getDepth() +
                getPocketTolerance(), portDimension.getHeight() +
                0.375);

        data = DXFHelper.getShape(portInsert, "POCKET");
        portWall.addElement(data);

        portParts.add(portWall);

        //create any extension pieces for a Lport

        if(port.lPort()){

            // For an L port the list ends with two parts, the wall and then this extension.
            double portExtenstion = port.getPieces().get(1).getWidth();
            Dimensions portExtensionDimension = new Dimensions(portExtenstion, portDimension.getHeight(), 0);
            Part portExtension = new Part("PORT EXTENSION" + chamber, portExtensionDimension, getStructure());

            data = DXFHelper.getRectangle(portExtensionDimension,"OUTERCHAIN");
            portExtension.addElement(data);

            portParts.add(portExtension);

        }

        return portParts;

    }


    /**
     * generate the floor part via the poly lines in reference to the size of the port
     * @param name the name of the part
     * @return the part with the inserted floor
     */

    @Override
    public Part makeFloorDual(String name){

        //create the floor frame

        Dimensions enclosureSize = getRecommendationUsed().getDimension();
        // The dual panel spans two chambers that share one thickness: width 30 and thickness 0.75
        // give extra 29.25 and a panel 59.25 wide.
        double extra = enclosureSize.getWidth() - getStructure().getDimension().getDepth();

        Dimensions floorDimension = new Dimensions(enclosureSize.getWidth() + extra,
                                                   enclosureSize.getDepth() -
                                                   (getEffectiveFrontWidth() + getStructure().getDimension().getDepth()),
                                                   0);
        
        SlotPort port = getRecommendationUsed().getPort();

        Part floor = new Part(name, floorDimension, getStructure());
        String data = DXFHelper.getRectangle(floorDimension, "OUTERCHAIN");
        floor.addElement(data);

        //insert the port area into the floor

        ArrayList<Point> floorPoints = new ArrayList<Point>();

        // Later get(n) calls depend on the exact insertion order, so adding or removing a point
        // shifts every later index. Starting 0.1875 below zero makes the pocket run past the panel
        // edge.
        floorPoints.add(new Point(getStructure().getDimension().getDepth() + port.getWidth(), -pocketToolRadius)); //start the calculation offset for side panels
        floorPoints.add(new Point(floorPoints.get(0).getX(),
                                  getRecommendationUsed().getPort().getPieces().get(0).getWidth() + pocketToolRadius));
        floorPoints.add(new Point(floorPoints.get(1).getX() + getStructure().getDimension().getDepth() + getPocketTolerance(),
                floorPoints.get(1).getY()));

        if(port.lPort()){

            floorPoints.add(new Point(floorPoints.get(2).getX(), floorPoints.get(2).getY() - pocketToolRadius));
            floorPoints.add(new Point(floorPoints.get(3).getX() + getRecommendationUsed().getPort().getPieces().get(1).getWidth() + pocketToolRadius,
                                      floorPoints.get(3).getY()));
            floorPoints.add(new Point(floorPoints.get(4).getX(),
                                      floorPoints.get(4).getY() - getStructure().getDimension().getDepth() - getPocketTolerance()));
            floorPoints.add(new Point(floorPoints.get(2).getX(), floorPoints.get(5).getY()));
            // The brace pocket is placed from getPortBracePoint, so moving the port wall pocket
            // moves this one too.
            floorPoints.add(new Point(floorPoints.get(2).getX(), getPortBracePoint().getX() + getStructure().getDimension().getDepth()));
            floorPoints.add(new Point(enclosureSize.getWidth() - (getStructure().getDimension().getDepth()) + pocketToolRadius,
                                      floorPoints.get(7).getY()));
            floorPoints.add(new Point(floorPoints.get(8).getX(),
                                      floorPoints.get(8).getY() - getStructure().getDimension().getDepth() - getPocketTolerance()));
            floorPoints.add(new Point(floorPoints.get(2).getX(),floorPoints.get(9).getY()));

        }
        else {

            //there is no path for an l port

            floorPoints.add(new Point(floorPoints.get(2).getX(), getPortBracePoint().getX() +
                                      getStructure().getDimension().getDepth()));
            // The pocket runs 0.1875 past the inner face of the far side.
            floorPoints.add(new Point(enclosureSize.getWidth() - (getStructure().getDimension().getDepth()) + pocketToolRadius,
                                      floorPoints.get(3).getY()));
            floorPoints.add(new Point(floorPoints.get(4).getX(),
                                      floorPoints.get(4).getY() - getStructure().getDimension().getDepth() - getPocketTolerance()));
            floorPoints.add(new Point(floorPoints.get(2).getX(), floorPoints.get(5).getY()));
        }

        floorPoints.add(new Point(floorPoints.get(2).getX(), floorPoints.get(0).getY()));

        //create the 2nd port region using the first as a source

        ArrayList<Point> floorPoints1 = new ArrayList<Point>();
        for(Point p : floorPoints)
            floorPoints1.add(new Point(p.getX(), p.getY()));

        // Shifts the copy by extra so the second chamber's pocket starts one enclosure width, less
        // the shared thickness, further along.
        for(Point p : floorPoints1)
            p.setX(p.getX() + extra);

        //reflect the first port over the panel midpoint

        double enclosureMid = enclosureSize.getWidth() / 2;

        // Mirrors about half the enclosure width, x' = W - x. At width 30 a point at x 4 moves to
        // 26.
        for(Point p : floorPoints){

            double delta = enclosureMid - p.getX();
            p.setX(enclosureMid + delta);

        }

        //send the two floor ports to the DXF

        data = DXFHelper.getShape(floorPoints, "POCKET");
        floor.addElement(data);
        data = DXFHelper.getShape(floorPoints1, "POCKET");
        floor.addElement(data);

        //place a hole for the divider

        ArrayList<Point> dividerPocket = new ArrayList<Point>();

        // The divider pocket is one thickness plus the tolerance wide, with the tolerance split
        // evenly between both sides, from W - t - tol/2 to W + tol/2.
        dividerPocket.add(new Point(enclosureSize.getWidth() - getStructure().getDimension().getDepth() -
                          getPocketTolerance() / 2, -pocketToolRadius));
        dividerPocket.add(new Point(enclosureSize.getWidth() - getStructure().getDimension().getDepth() -
                          getPocketTolerance() / 2, enclosureSize.getDepth() + pocketToolRadius - calcFrontThickness() -
                          getStructure().getDimension().getDepth()));
        dividerPocket.add(new Point(enclosureSize.getWidth() + getPocketTolerance() / 2,
                          enclosureSize.getDepth() + pocketToolRadius - calcFrontThickness() -
                          getStructure().getDimension().getDepth()));
        dividerPocket.add(new Point(enclosureSize.getWidth() + getPocketTolerance() / 2, -pocketToolRadius));

        //draw the hole for the divider after being inserted

        data = DXFHelper.getShape(dividerPocket, "POCKET");
        floor.addElement(data);

        return floor;
    }


    /**
     * generate the floor part via the poly lines in reference to the size of the port
     * @return the part with the inserted floor
     */

    @Override
    public Part makeFloor(){

        //create the floor frame

        Dimensions enclosureSize = getRecommendationUsed().getDimension();

        Dimensions floorDimension = new Dimensions(enclosureSize.getWidth(),
                                                   enclosureSize.getDepth() -
                                                   (getEffectiveFrontWidth() + getStructure().getDimension().getDepth()),
                                                   0);
        SlotPort port = getRecommendationUsed().getPort();

        Part floor = new Part("FLOOR", floorDimension, getStructure());
        String data = DXFHelper.getRectangle(floorDimension, "OUTERCHAIN");
        floor.addElement(data);

        //insert the port area into the floor

        ArrayList<Point> floorPoints = new ArrayList<Point>();

        // Later get(n) calls depend on the exact insertion order, so adding or removing a point
        // shifts every later index. Starting 0.1875 below zero makes the pocket run past the panel
        // edge.
        floorPoints.add(new Point(getStructure().getDimension().getDepth() + port.getWidth(), -pocketToolRadius)); //start the calculation offset for side panels
        floorPoints.add(new Point(floorPoints.get(0).getX(),
                                  getRecommendationUsed().getPort().getPieces().get(0).getWidth() + pocketToolRadius));
        floorPoints.add(new Point(floorPoints.get(1).getX() + getStructure().getDimension().getDepth() + getPocketTolerance(),
                                  floorPoints.get(1).getY()));

        if(port.lPort()){

            floorPoints.add(new Point(floorPoints.get(2).getX(), floorPoints.get(2).getY() - pocketToolRadius));
            floorPoints.add(new Point(floorPoints.get(3).getX() + getRecommendationUsed().getPort().getPieces().get(1).getWidth() + pocketToolRadius,
                                      floorPoints.get(3).getY()));
            floorPoints.add(new Point(floorPoints.get(4).getX(),
                                      floorPoints.get(4).getY() - getStructure().getDimension().getDepth() - getPocketTolerance()));
            floorPoints.add(new Point(floorPoints.get(2).getX(), floorPoints.get(5).getY()));
            // The brace pocket is placed from getPortBracePoint, so moving the port wall pocket
            // moves this one too.
            floorPoints.add(new Point(floorPoints.get(2).getX(), getPortBracePoint().getX() + getStructure().getDimension().getDepth()));
            floorPoints.add(new Point(enclosureSize.getWidth() - (getStructure().getDimension().getDepth()) + pocketToolRadius,
                                      floorPoints.get(7).getY()));
            floorPoints.add(new Point(floorPoints.get(8).getX(),
                                      floorPoints.get(8).getY() - getStructure().getDimension().getDepth() - getPocketTolerance()));
            floorPoints.add(new Point(floorPoints.get(2).getX(),floorPoints.get(9).getY()));

        }
        else {

            //there is no path for an l port

            floorPoints.add(new Point(floorPoints.get(2).getX(), getPortBracePoint().getX() +
                                      getStructure().getDimension().getDepth()));
            // The pocket runs 0.1875 past the inner face of the far side.
            floorPoints.add(new Point(enclosureSize.getWidth() - (getStructure().getDimension().getDepth()) + pocketToolRadius,
                                      floorPoints.get(3).getY()));
            floorPoints.add(new Point(floorPoints.get(4).getX(),
                                      floorPoints.get(4).getY() - getStructure().getDimension().getDepth() - getPocketTolerance()));
            floorPoints.add(new Point(floorPoints.get(2).getX(), floorPoints.get(5).getY()));
        }

        floorPoints.add(new Point(floorPoints.get(2).getX(), floorPoints.get(0).getY()));

        //draw the floor after being inserted

        data = DXFHelper.getShape(floorPoints, "POCKET");
        floor.addElement(data);

        return floor;
    }


    /**
     * generate the roof part via the poly lines in reference to the size of the port
     * @return the part with the inserted roof
     */

    @Override
    public Part makeRoof(){

        //create the roof

        Dimensions enclosureSize = getRecommendationUsed().getDimension();

        Dimensions roofDimension = new Dimensions(enclosureSize.getWidth(),
                                                  enclosureSize.getDepth() -
                                                  (getEffectiveFrontWidth() + getStructure().getDimension().getDepth()),
                                                  0);
        SlotPort port = getRecommendationUsed().getPort();

        Part roof = new Part("ROOF", roofDimension, getStructure());
        String data = DXFHelper.getRectangle(roofDimension, "OUTERCHAIN");
        roof.addElement(data);

        //insert the port area into the roof

        ArrayList<Point> roofPoints = new ArrayList<Point>();

        // The roof outline mirrors the floor's: it is measured from the far edge, steps toward
        // smaller x and ends 0.1875 short of one thickness.
        roofPoints.add(new Point(roofDimension.getWidth() - getStructure().getDimension().getDepth() - port.getWidth(), -pocketToolRadius)); //start the calculation offset for side panels
        roofPoints.add(new Point(roofPoints.get(0).getX(),
                       getRecommendationUsed().getPort().getPieces().get(0).getWidth() + pocketToolRadius));
        roofPoints.add(new Point(roofPoints.get(1).getX() - getStructure().getDimension().getDepth() - getPocketTolerance(),
                       roofPoints.get(1).getY()));

        if(port.lPort()){

            roofPoints.add(new Point(roofPoints.get(2).getX(), roofPoints.get(2).getY() - pocketToolRadius));
            roofPoints.add(new Point(roofPoints.get(3).getX() - getRecommendationUsed().getPort().getPieces().get(1).getWidth() - pocketToolRadius,
                                     roofPoints.get(3).getY()));
            roofPoints.add(new Point(roofPoints.get(4).getX(),
                                     roofPoints.get(4).getY() - getStructure().getDimension().getDepth() - getPocketTolerance()));
            roofPoints.add(new Point(roofPoints.get(2).getX(), roofPoints.get(5).getY()));
            roofPoints.add(new Point(roofPoints.get(2).getX(), getPortBracePoint().getX() + getStructure().getDimension().getDepth()));
            roofPoints.add(new Point(getStructure().getDimension().getDepth() - pocketToolRadius,
                                     roofPoints.get(7).getY()));
            roofPoints.add(new Point(roofPoints.get(8).getX(),
                                     roofPoints.get(8).getY() - getStructure().getDimension().getDepth() - getPocketTolerance()));
            roofPoints.add(new Point(roofPoints.get(2).getX(),roofPoints.get(9).getY()));

        }
        else{

            //there is no path for an l port

            roofPoints.add(new Point(roofPoints.get(2).getX(), getPortBracePoint().getX() +
                                     getStructure().getDimension().getDepth()));
            roofPoints.add(new Point(getStructure().getDimension().getDepth() - pocketToolRadius,
                                     roofPoints.get(3).getY()));
            roofPoints.add(new Point(roofPoints.get(4).getX(),
                                     roofPoints.get(4).getY() - getStructure().getDimension().getDepth() - getPocketTolerance()));
            roofPoints.add(new Point(roofPoints.get(2).getX(), roofPoints.get(5).getY()));
        }

        roofPoints.add(new Point(roofPoints.get(6).getX(), roofPoints.get(0).getY()));

        //draw the roof after being inserted

        data = DXFHelper.getShape(roofPoints, "POCKET");
        roof.addElement(data);

        return roof;

    }


    /**
     * create the part that forms the internal vertical brace that holds the subwoofer and provides
     * separation for the front panel chamber
     * @param name the name of the part
     * @return the vertical brace
     */

    public Part makeBrace(String name) throws InvalidBraceException {

        Dimensions enclosureSize = getRecommendationUsed().getDimension();
        SlotPort port = getRecommendationUsed().getPort();

        // Same height as the port walls, one unit shorter than the enclosure.
        double height = enclosureSize.getHeight() - 1;
        // With a structure thickness of 0.75 the inset is 0.25, and it is added to the brace width
        // below.
        double groveInset = getStructure().getDimension().getDepth() - groveInsetStock;
        Dimensions braceDimension = new Dimensions(enclosureSize.getWidth() -
                                                   getStructure().getDimension().getDepth() * 3 -
                                                   port.getWidth() + groveInset, height, 0);
        Part brace = new Part(name, braceDimension, getStructure());

        String data = DXFHelper.getRectangle(braceDimension, "OUTERCHAIN");
        brace.addElement(data);

        //add in the subwoofer hole

        Point braceHole = new Point(getSubMountingCenter().getX() - 2 * getStructure().getDimension().getDepth() -
                                    port.getWidth() + groveInset, braceDimension.getHeight() / 2);
        // The defaults keep the outer ring 1.5 beyond the hole, e.g. a height of 14 gives radii
        // 4.5 and 6.
        double innerRadius = (height - 5) / 2;
        double outRadius = (height - 2) / 2;

        // A hole narrower than the mounting diameter is widened to it with the same 1.5 ring, so a
        // diameter of 11 gives radii 5.5 and 7.
        if (innerRadius * 2 < getSubwoofer().getMountingDiameter()) {

            innerRadius = getSubwoofer().getMountingDiameter() / 2;
            outRadius = innerRadius + 1.5;
        }

        //make the subwoofer hole

        data = DXFHelper.getCircle(braceHole, innerRadius, "INNERHOLE");
        brace.addElement(data);

        //draw the inner brace arc

        double maxEdge = (braceDimension.getWidth() - groveInset - (outRadius * 2) - 1) / 2;

        if (maxEdge < 0.5) {

            System.out.println("internal brace edge correction required : max edge = " + maxEdge);
            // Shrinks the outer ring by the shortfall, which widens each side edge to 0.5. Once
            // maxEdge is below -1 this takes outRadius under innerRadius.
            outRadius = outRadius - (0.5 - maxEdge);
            maxEdge = 0.5;

        }

        // The frame edge sits at most 1.5 inside the groove inset, e.g. 0.25 + 1.5 = 1.75, and at
        // least 0.5 inside it after the correction above.
        double internalEdge = groveInset + Math.min(1.5, maxEdge); // the edge of the internal brace

        //draw the left inner brace

        double x = -Math.sqrt(outRadius * outRadius -
                              Math.pow((braceHole.getY() + innerRadius) - braceHole.getY(), 2)) + braceHole.getX();
        double y = braceHole.getY() + innerRadius;
        Point reference = new Point(x, y);

        brace.addElement(DXFHelper.getLine(new Point(internalEdge, internalEdge),
                                           new Point(internalEdge, height - internalEdge),
                                           "INNERCHAIN"));
        brace.addElement(DXFHelper.getLine(new Point(internalEdge, height - internalEdge), new Point(x, y), "INNERCHAIN"));
        y -=  2 * innerRadius;
        brace.addElement(DXFHelper.getLine(new Point(internalEdge, internalEdge), new Point(x, y),  "INNERCHAIN"));

        //draw the right inner brace

        x = Math.sqrt(outRadius * outRadius -
                      Math.pow((braceHole.getY() + innerRadius) - braceHole.getY(), 2)) + braceHole.getX() ;
        y = braceHole.getY() + innerRadius;

        // Twice the distance from the left frame edge to the hole centre mirrors the left frame
        // about that centre.
        double xDiff = 2 * (braceHole.getX() - internalEdge);

        brace.addElement(DXFHelper.getLine(new Point(internalEdge + xDiff, internalEdge),
                                           new Point(internalEdge + xDiff, height - internalEdge),
                                           "INNERCHAIN"));
        brace.addElement(DXFHelper.getLine(new Point(internalEdge + xDiff, height - internalEdge),
                                           new Point(x, y),
                                           "INNERCHAIN"));
        y -=  2 * innerRadius;
        brace.addElement(DXFHelper.getLine(new Point(internalEdge + xDiff, internalEdge),
                                           new Point(x, y),
                                           "INNERCHAIN"));

        //draw the arcs

        double angle = Math.atan((reference.getY() - braceHole.getY()) / (reference.getX() -
                                                                          braceHole.getX())) * 180 / Math.PI;
        double end = 180 - angle;
        double start = 180 + angle;

        data = DXFHelper.getArc(braceHole, outRadius, start, end, "INNERCHAIN");
        brace.addElement(data);

        // Adding 180 to both angles gives the matching right arc, here 308.2 to 411.8 degrees, so
        // the end angle can exceed 360.
        start += 180;
        end += 180;
        data = DXFHelper.getArc(braceHole, outRadius, start, end, "INNERCHAIN");
        brace.addElement(data);

        return brace;
    }


    /**
     * returns the number of the stage corresponding to the enclosure
     * @return the stage number
     */

    @Override
    public int getStage(){

        return stage;
    }

}
