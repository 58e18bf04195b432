/*
 * Checks the enclosure model directly, without the window: the ported and sealed searches under
 * size locks with volume and tuning targets, build times by stage and format, and port tuning. It
 * also covers selling price, labor and material costs, weights and shipping box, the parts each
 * stage cuts and their DXF text, and QR names, SKUs and listing texts. It finishes with the
 * subwoofer checks and the application's all-stages sealed lookup. Shared fixtures are one
 * twelve-inch subwoofer made once in setUp, two profiters and the eBay and PayPal fees. Many
 * expected values are recomputed in the test from the same parts and recommendations, so they pin
 * the formulas rather than fixed outputs.
 */
package quatetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static quatetec.TestSupport.MDF100;
import static quatetec.TestSupport.MDF25;
import static quatetec.TestSupport.MDF75;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the enclosure jobs rest on: the searches with their restrictions and locks, times,
 * tuning, prices, weights, parts and their DXF text, and the listing texts.
 */
class EnclosureRulesTest {

    /**
     * Built once for all tests, which only read it.
     */
    static Subwoofer x12;
    /**
     * The two values of 20 add up to the 40 per billable hour that the profit check uses.
     */
    static final List<Profiter> profiters = List.of(new Profiter("A", "owner", 20), new Profiter("B", "manager", 20));
    /**
     * eBay takes 10% with no fixed part; PayPal takes 2.9% plus 0.30, as the price check unwinds.
     */
    static final Fee ebay = new Fee("Ebay", 0.1, 0);
    static final Fee paypal = new Fee("Paypal", 0.029, 0.30);

    @BeforeAll
    static void setUp() throws Exception {
        TestSupport.freshWorkingDir();
        x12 = TestSupport.twelveInch("Acme Audio", "X12");
    }

    /**
     * All three sides locked, volume tolerance 0.1, tuning tolerance 1 and port width 4, in the
     * same argument order the other restrictions use.
     */
    static PortedRestriction locked(double w, double h, double d, double netVolume, double fb, String format) {
        return new PortedRestriction(new Dimensions(w, h, d), new DimensionLock(true, true, true), netVolume, 0.1, fb, 1, 4, format, "carpet");
    }

    /** The first stage 2 ported design of a 20 x 15 box, depth free up to 24. */
    static Stage2PortedEnclosure stage2(String format) throws Exception {
        // Runs the stage 2 search with no recommendation, takes its first design, and builds a
        // second enclosure around it, since parts, prices and listings all come from the
        // recommendation the enclosure holds.
        PortedRestriction pr = new PortedRestriction(new Dimensions(20, 15, 24), new DimensionLock(true, true, false),
                2.0, 0.05, 33, 0.25, 4, format, "carpet");
        PortedEnclosureRecommendation per = new Stage2PortedEnclosure(x12, MDF75, MDF75, MDF25, .015625, null).generateR(pr, 2, 0).get(0);
        return new Stage2PortedEnclosure(x12, MDF75, MDF75, MDF25, .015625, per);
    }

    static List<String> names(Enclosure e) throws Exception {
        return e.getParts().stream().map(Part::getName).collect(Collectors.toList());
    }

    @Test
    void portedSearchKeepsLocksVolumeAndTuningWindows() throws Exception {
        // With this four-flag lock every design keeps the requested port width of 2.0.
        PortedRestriction pr = new PortedRestriction(new Dimensions(20, 15, 24),
                new DimensionLock(true, true, false, true), 2.0, 0.05, 33, 0.25, 2.0, "Single", "carpet");
        List<PortedEnclosureRecommendation> pers = new BOOMPortedEnclosure(x12, MDF75, MDF75, MDF25, .015625, null).generateR(pr, 1, 0);
        assertFalse(pers.isEmpty());
        for (PortedEnclosureRecommendation per : pers) {
            assertEquals(20, per.getDimension().getWidth());
            assertEquals(15, per.getDimension().getHeight());
            assertTrue(per.getDimension().getDepth() <= 24);
            assertEquals(2.0, per.getPort().getWidth());
            assertTrue(Math.abs(per.getNetVolume() - 2.0) <= 0.05);
            assertTrue(Math.abs(per.getTunningFrequency() - 33) <= 0.25);
            assertEquals(PortedEnclosureRecommendation.calcFrequency(per.getNetVolume(), per.getPort()), per.getTunningFrequency());
            assertEquals(1, per.getStage());
            // Every stage 1 ported design here bills 60.
            assertEquals(60, per.getBillableTime());
            // A port longer than the box is deep folds into two pieces.
            assertEquals(per.getPort().getLength() > per.getDimension().getDepth() ? 2 : 1, per.getPort().getPieces().size());
        }

        // With no tuning asked for, designs tuned above 50 Hz are still left out.
        PortedRestriction free = new PortedRestriction(new Dimensions(16, 14, 12), new DimensionLock(true, true, true),
                0, 0, 0, 0, 4, "Single", "carpet");
        // Fully locked 16 x 14 x 12 box with volume and tuning targets left at zero.
        for (PortedEnclosureRecommendation per : new BOOMPortedEnclosure(x12, MDF75, MDF75, MDF25, .015625, null).generateR(free, 1, 0)) {
            assertTrue(per.getTunningFrequency() <= 50);
        }
    }

    @Test
    void doubleFormatsSearchOverallWidthsAndShowThem() throws Exception {
        PortedRestriction ip = new PortedRestriction(new Dimensions(48, 24, 24), new DimensionLock(false, false, false),
                2.0, 0.05, 33, 0.25, 4, "Double IP", "carpet");
        PortedRestriction op = new PortedRestriction(new Dimensions(48, 24, 24), new DimensionLock(false, false, false),
                2.0, 0.05, 33, 0.25, 4, "Double OP", "carpet");
        BOOMPortedEnclosure search = new Stage2PortedEnclosure(x12, MDF75, MDF75, MDF25, .015625, null);
        // The third argument 36 is passed to both double formats; the checks below expect every
        // overall width in [35, 36).
        List<PortedEnclosureRecommendation> ips = search.generateR(ip, 2, 36);
        List<PortedEnclosureRecommendation> ops = search.generateR(op, 2, 36);
        assertFalse(ips.isEmpty());
        // Inside and outside porting give the same number of designs.
        assertEquals(ips.size(), ops.size());
        for (PortedEnclosureRecommendation per : ops) {
            double overall = per.widthProperty().get();
            assertTrue(overall >= 35 && overall < 36, "overall " + overall);
            // Overall width is twice the chamber width less 0.718, e.g. a 17.9 chamber gives
            // 35.082.
            assertEquals(overall, per.getDimension().getWidth() * 2 - 0.718, 1e-9);
            Stage2PortedEnclosure e = new Stage2PortedEnclosure(x12, MDF75, MDF75, MDF25, .015625, per);
            assertEquals(overall, e.getRealDimensions().getWidth(), 1e-9);
            // 1.6 × 112.5 / 1.25 = 144, the same for every design found.
            assertEquals(1.6 * 112.5 / 1.25, per.getBillableTime(), 1e-9);
        }
    }

    @Test
    void sealedSearchSubtractsWallsDisplacementAndBrace() throws Exception {
        SealedRestriction sr = new SealedRestriction(new Dimensions(17, 15, 16), new DimensionLock(true, true, true), 0, 0, "Single", "carpet");
        // A locked 17 x 15 x 16 outside gives 1.6293 net at stage 1 and less, 1.4977, at stage 2,
        // whose parts add a front and a brace.
        SealedEnclosureRecommendation boom = new BOOMSealedEnclosure(x12, MDF75, MDF75, MDF25, .015625, null).generateR(sr, 1, 0).get(0);
        assertEquals(1.629286711888889, boom.getNetVolume(), 1e-9);
        List<SealedEnclosureRecommendation> pro = new PROSealedEnclosure(x12, MDF75, MDF75, MDF25, .015625, null).generateR(sr, 2, 0);
        assertEquals(1, pro.size());
        assertEquals(1.4977094124722223, pro.get(0).getNetVolume(), 1e-9);
        assertEquals(2, pro.get(0).getStage());

        SealedRestriction target = new SealedRestriction(new Dimensions(24, 18, 20), new DimensionLock(false, false, false), 1.25, 0.05, "Single", "carpet");
        // Free search for 1.25 ± 0.05 with third argument 18: every width falls between 17 and
        // 17.75, and height and depth stay within 18 and 20.
        List<SealedEnclosureRecommendation> sers = new BOOMSealedEnclosure(x12, MDF75, MDF75, MDF25, .015625, null).generateR(target, 1, 18);
        assertFalse(sers.isEmpty());
        for (SealedEnclosureRecommendation ser : sers) {
            assertTrue(Math.abs(ser.getNetVolume() - 1.25) <= 0.05);
            assertTrue(ser.getDimension().getWidth() >= 17 && ser.getDimension().getWidth() <= 17.75);
            assertTrue(ser.getDimension().getHeight() <= 18 && ser.getDimension().getDepth() <= 20);
        }
    }

    @Test
    void buildTimesScaleWithStageVolumeAndFormat() throws Exception {
        // Ported: stage 2 at 3.0 gives 112.5, stage 3 at 5.0 gives 337.5, and stage 4 gives -1.
        // Sealed: stage 2 at 3.0 gives 84.375, three quarters of the ported value, stage 3 at 4.0
        // gives 128.25, and stage 0 gives -1.
        assertEquals(112.5, PortedEnclosureRecommendation.calcTime(2, 3.0));
        assertEquals(337.5, PortedEnclosureRecommendation.calcTime(3, 5.0));
        assertEquals(-1, PortedEnclosureRecommendation.calcTime(4, 1.0));
        assertEquals(84.375, SealedEnclosureRecommendation.calcTime(2, 3.0));
        assertEquals(45 * 1.5 * 1.9, SealedEnclosureRecommendation.calcTime(3, 4.0), 1e-9);
        assertEquals(-1, SealedEnclosureRecommendation.calcTime(0, 1.0));

        SlotPort port = new SlotPort(new Dimensions(2, 13.5, 20), new ArrayList<>(List.of(new Size(18, 13.5))));
        // Stored time 240 as Double IP at stage 3 bills 1.6 × 240 = 384 and produces 270; as
        // Single it bills 240 and produces 180, three quarters of it.
        PortedEnclosureRecommendation per = new PortedEnclosureRecommendation(240, new Dimensions(20, 15, 17), port, 2, 33, "Double IP", "carpet", 0.75);
        per.setStage(3);
        assertEquals(384, per.getBillableTime());
        assertEquals(270, per.getProductionTime());
        per.setFormat("Single");
        assertEquals(240, per.getBillableTime());
        assertEquals(180, per.getProductionTime());

        // Sealed Tripple bills twice the stored 100 and Double 1.6 times it; production at stage 3
        // is 75.
        SealedEnclosureRecommendation ser = new SealedEnclosureRecommendation(100, new Dimensions(17, 15, 16), 1.25, "Tripple", "carpet", 0.75);
        ser.setStage(3);
        assertEquals(200, ser.getBillableTime());
        assertEquals(75, ser.getProductionTime());
        ser.setFormat("Double");
        assertEquals(160, ser.getBillableTime());
    }

    @Test
    void tuningFallsWithLongerPortsAndLargerVolumes() {
        // The port's third dimension is its length; tuning needs no pieces, so null is passed.
        SlotPort port = new SlotPort(new Dimensions(2, 13.5, 20), null);
        SlotPort longer = new SlotPort(new Dimensions(2, 13.5, 30), null);
        // 2.0 net with a 2 x 13.5 x 20 port tunes to 38.69; a longer port or a larger volume
        // lowers it.
        assertEquals(38.69088016996969, PortedEnclosureRecommendation.calcFrequency(2.0, port), 1e-9);
        assertTrue(PortedEnclosureRecommendation.calcFrequency(2.0, longer) < 38.69);
        assertTrue(PortedEnclosureRecommendation.calcFrequency(3.0, port) < 38.69);
        assertEquals(13.5 / 2, port.getPortRatio());
    }

    @Test
    void sellingPriceLeavesCostAndProfitAfterBothFees() throws Exception {
        Stage2PortedEnclosure e = stage2("Single");
        ArrayList<Profiter> list = new ArrayList<>(profiters);
        // The price is grossed up so that after PayPal's 0.30 and 2.9% and then eBay's 10% the
        // cost plus profit remains, e.g. a price of 100 leaves (100 − 0.30) × 0.971 × 0.9 ≈ 87.13.
        double base = e.calcMaterialCost() + e.calcNetProfit(list);
        double price = e.calculateSellingPrice(list, ebay, paypal);
        assertEquals(base, (price - 0.30) * (1 - 0.029) * (1 - 0.1), 1e-9);
        // Net profit is billable minutes in hours at 40, plus 20 minutes at 20.
        assertEquals(e.getRecommendationUsed().getBillableTime() / 60 * 40 + 20 / 60.0 * 20, e.calcNetProfit(list), 1e-9);
        // Labor for the second profiter is 20 minutes at 20 plus production hours at 20.
        assertEquals(20 / 60.0 * 20 + e.getRecommendationUsed().getProductionTime() / 60 * 20, e.calcTotalLaborCost(profiters.get(1)), 1e-9);
        // Material cost is exactly these eight items summed.
        double sum = e.costMdf() + e.costCarpet() + e.costContactSement() + e.costNails() + e.costScrews()
                + e.costShippingBox() + e.costTape() + e.costTerminalCup();
        assertEquals(sum, e.calcMaterialCost(), 1e-9);
        assertTrue(e.allMaterialCost().startsWith("\tMDF: $"));
    }

    @Test
    void doubleFormatsCostTwoChambers() throws Exception {
        PortedEnclosureRecommendation one = stage2("Single").getRecommendationUsed();
        // The same design as Double IP; carpet and nails double, and the terminal cups cost 9.0.
        PortedEnclosureRecommendation two = new PortedEnclosureRecommendation(112.5, one.getDimension(), one.getPort(),
                one.getNetVolume(), one.getTunningFrequency(), "Double IP", "carpet", 0.718);
        BOOMPortedEnclosure single = new BOOMPortedEnclosure(x12, MDF75, MDF75, MDF25, .015625, one);
        BOOMPortedEnclosure dual = new BOOMPortedEnclosure(x12, MDF75, MDF75, MDF25, .015625, two);
        assertEquals(2 * single.costCarpet(), dual.costCarpet(), 1e-9);
        assertEquals(2 * single.costNails(), dual.costNails(), 1e-9);
        assertEquals(9.0, dual.costTerminalCup());
        // The dual parts span both chambers, so their nested MDF is costed once.
        double mdf = 0;
        for (Part p : dual.getParts()) {
            Dimensions sheet = p.getMaterial().getDimension();
            // Each part's MDF is its area plus 25%, taken as a share of the sheet area and
            // multiplied by the sheet price.
            mdf += p.getArea() * 1.25 / (sheet.getWidth() * sheet.getHeight()) * p.getMaterial().getPrice();
        }
        assertEquals(mdf, dual.costMdf(), 1e-9);
        assertTrue(names(dual).contains("DIVIDER"));

        BOOMSealedEnclosure sealed = new BOOMSealedEnclosure(x12, MDF75, MDF75, MDF25, .015625,
                new SealedEnclosureRecommendation(45, new Dimensions(17, 15, 16), 1.25, "Double", "carpet", 0.75));
        // Outer width of a sealed double: 2 × 17 − 0.718 = 33.282.
        assertEquals(17 * 2 - 0.718, sealed.getRealDimensions().getWidth(), 1e-9);
        // 20 screws per chamber, two chambers.
        assertEquals(2 * MaterialPrices.SCREW.cost() * 20, sealed.costScrews(), 1e-9);
        // A sealed double is two single enclosures' parts, costed and weighed twice.
        BOOMSealedEnclosure sealedOne = new BOOMSealedEnclosure(x12, MDF75, MDF75, MDF25, .015625,
                new SealedEnclosureRecommendation(45, new Dimensions(17, 15, 16), 1.25, "Single", "carpet", 0.75));
        assertEquals(names(sealedOne), names(sealed));
        assertEquals(2 * sealedOne.costMdf(), sealed.costMdf(), 1e-9);
        assertEquals(2 * sealedOne.calculateWeight(true), sealed.calculateWeight(true), 1e-9);
    }

    @Test
    void weightCountsPartVolumesByDensityAndShippingOnRequest() throws Exception {
        Stage2PortedEnclosure e = stage2("Single");
        double cubicInches = 0;
        double shipping = 0;
        for (Part p : e.getParts()) {
            // Part volume uses the sheet thickness, the depth of the material's dimension, not the
            // part's own depth.
            double v = p.getDimension().getWidth() * p.getDimension().getHeight() * p.getMaterial().getDimension().getDepth();
            if (p.getName().contains("SHIPPING")) {
                shipping += v;
            } else {
                cubicInches += v;
            }
        }
        // Cubic inches over 1728 give cubic feet, times 31.6, plus 2; shipping parts count only
        // when true is passed.
        assertEquals(cubicInches / 1728 * 31.6 + 2, e.calculateWeight(false), 1e-9);
        assertEquals((cubicInches + shipping) / 1728 * 31.6 + 2, e.calculateWeight(true), 1e-9);
        Dimensions real = e.getRealDimensions();
        Dimensions box = e.calcShippingDimension();
        // The shipping depth rounds real depth plus 2 up, e.g. 16.3 becomes 19; the width comes to
        // 22 for this 20-wide box.
        assertEquals(Math.ceil(real.getDepth() + 2), box.getDepth());
        assertEquals(22, box.getWidth());
    }

    @Test
    void eachStageBuildsItsParts() throws Exception {
        PortedEnclosureRecommendation per = stage2("Single").getRecommendationUsed();
        // Whether the port part is named PORT EXTENSION or PORT depends on lPort.
        String port = per.getPort().lPort() ? "PORT EXTENSION" : "PORT";
        List<String> boom = names(new BOOMPortedEnclosure(x12, MDF75, MDF75, MDF25, .015625, per));
        assertEquals(List.of("BACK", "SIDE LEFT", "SIDE RIGHT", "PORT"), boom.subList(0, 4));
        assertTrue(boom.contains(port));
        assertTrue(boom.containsAll(List.of("FLOOR", "ROOF", "BAFFLE", "SHIPPING SIDE 2X", "SHIPPING FLOOR AND ROOF", "SHIPPING FRONT AND BACK")));
        List<String> pro = names(new Stage2PortedEnclosure(x12, MDF75, MDF75, MDF25, .015625, per));
        assertTrue(pro.containsAll(List.of("FRONT", "BRACE")));
        // THNDR takes MDF100 as its second material, which here becomes the baffle's.
        THNDRPortedEnclosure thndr = new THNDRPortedEnclosure(x12, MDF75, MDF100, MDF25, .015625, per);
        assertTrue(names(thndr).containsAll(List.of("SUPPORT-4X", "PORT SUPPORT", "BRACE")));
        THNDRPortedEnclosure thndrDual = new THNDRPortedEnclosure(x12, MDF75, MDF100, MDF25, .015625,
                new PortedEnclosureRecommendation(1, per.getDimension(), per.getPort(), 2, 33, "Double IP", "carpet", 0.718));
        List<String> dual = names(thndrDual);
        assertTrue(dual.containsAll(List.of("DIVIDER", "PORT-LEFT", "PORT-RIGHT", "BRACE-LEFT", "BRACE-RIGHT", "SUPPORT-8X", "PORT SUPPORT-2X")));
        // Single and dual alike, only the baffle is cut from the baffle material.
        for (THNDRPortedEnclosure e : List.of(thndr, thndrDual)) {
            for (Part p : e.getParts()) {
                // Shipping parts whose names start with SHIPPING F are cut from 1-4 MDF, and every
                // other part except the baffle from 3-4 MDF.
                String material = p.getName().equals("BAFFLE") ? "1 MDF" : p.getName().startsWith("SHIPPING F") ? "1-4 MDF" : "3-4 MDF";
                assertEquals(material, p.getMaterial().getName(), p.getName());
            }
        }

        SealedEnclosureRecommendation ser = new SealedEnclosureRecommendation(45, new Dimensions(17, 15, 16), 1.25, "Single", "carpet", 0.75);
        assertEquals(List.of("BACK", "SIDE LEFT", "SIDE RIGHT", "FLOOR", "ROOF", "BAFFLE", "SHIPPING SIDE 2X", "SHIPPING FLOOR AND ROOF",
                "SHIPPING FRONT AND BACK"), names(new BOOMSealedEnclosure(x12, MDF75, MDF75, MDF25, .015625, ser)));
        assertTrue(names(new PROSealedEnclosure(x12, MDF75, MDF75, MDF25, .015625, ser)).containsAll(List.of("FRONT", "BRACE")));
        // The THNDR sealed enclosure reports stage 3.
        assertEquals(3, new THNDRSealedEnclosure(x12, MDF100, MDF100, MDF25, .015625, ser).getStage());
    }

    @Test
    void partsDrawClosedOutlinesHolesAndPockets() throws Exception {
        BOOMPortedEnclosure e = new BOOMPortedEnclosure(x12, MDF75, MDF75, MDF25, .015625, stage2("Single").getRecommendationUsed());
        Dimensions d = e.getRecommendationUsed().getDimension();
        String back = e.makeBack().getDXFInfo();
        // The DXF group codes 10/20/30 give a line's start x, y and z and 11/21/31 its end, so the
        // first OUTERCHAIN line runs from the origin up to the 15 height.
        assertTrue(back.startsWith("0\nSECTION\n2\nENTITIES\n0\nLINE\n8\nOUTERCHAIN\n10\n0.0\n20\n0.0\n30\n0.0\n11\n0.0\n21\n15.0"));
        // The hole's centre is at width − 6 and y 4.0, with radius 1.34375.
        assertTrue(back.contains("0\nCIRCLE\n8\nINNERHOLE\n10\n" + (d.getWidth() - 6) + "\n20\n4.0\n40\n1.34375"));
        assertTrue(back.endsWith("0\nENDSEC\n0\nEOF"));

        // The carpet bend line: four lines from the corner, up, across, down and back to the corner.
        String side = e.makeSide("SIDE LEFT").getDXFInfo();
        // Starts 9 characters before the layer name to take in the 0, LINE, 8 lines ahead of it,
        // so the split leaves an empty first piece plus four lines.
        String bend = side.substring(side.indexOf("CARPETBEND") - 9, side.indexOf("0\nENDSEC"));
        String[] lines = bend.split("0\nLINE\n");
        assertEquals(5, lines.length);
        // The bend starts 2.0 − 0.718 = 1.282 in from the corner and rises by height − 4.
        double x = 2.0 - 0.718;
        double y = 2.0 - 0.718;
        String first = "8\nCARPETBEND\n10\n" + x + "\n20\n" + y + "\n30\n0.0\n11\n" + x + "\n21\n" + (y + (d.getHeight() - 4)) + "\n31\n0.0\n";
        assertEquals(first, lines[1]);
        assertTrue(lines[4].endsWith("11\n" + x + "\n21\n" + y + "\n31\n0.0\n"));

        // The floor pocket starts at 0.718 plus the port width.
        assertTrue(e.makeFloor().getDXFInfo().contains("8\nPOCKET\n10\n" + (0.718 + e.getRecommendationUsed().getPort().getWidth())));
        assertTrue(new Stage2PortedEnclosure(x12, MDF75, MDF75, MDF25, .015625, e.getRecommendationUsed()).makeBrace("BRACE")
                .getDXFInfo().contains("0\nARC\n8\nINNERCHAIN"));
        // A 3.75 port in a 20 wide box leaves the brace about 1 too narrow for its ring, which is
        // then shrunk by that much and still drawn around the hole.
        PortedEnclosureRecommendation narrow = new PortedEnclosureRecommendation(90, d, new SlotPort(new Dimensions(3.75, 13.5, 20), null),
                2, 33, "Single", "carpet", 0.718);
        String brace = new Stage2PortedEnclosure(x12, MDF75, MDF75, MDF25, .015625, narrow).makeBrace("BRACE").getDXFInfo();
        assertTrue(brace.contains("0\nARC\n8\nINNERCHAIN") && !brace.contains("NaN"), brace);
    }

    @Test
    void qrNamesSkusAndDataDescribeTheDesign() throws Exception {
        SlotPort port = new SlotPort(new Dimensions(2.5, 13.5, 20), new ArrayList<>(List.of(new Size(18, 13.5))));
        // File name: each number with '.' written as '+', net volume and tuning to five decimals;
        // 17.25 gives 17+25, 2.0 net gives 2+00000, and 33.125 gives 33+12500.
        PortedEnclosureRecommendation per = new PortedEnclosureRecommendation(90, new Dimensions(20, 15, 17.25), port, 2, 33.125, "Double IP", "carpet", 0.75);
        per.setStage(2);
        Stage2PortedEnclosure ported = new Stage2PortedEnclosure(x12, MDF75, MDF75, MDF25, .015625, per);
        assertEquals("X12_2_PORTED_DOUBLE IP", ported.getSKU());
        assertEquals("X12_2_PORTED_DOUBLE IP_20+0_15+0_17+25_2+5_2+00000_33+12500", ported.getQRCodeFileName());
        // The data joins the SKU fields with dimensions, port width, net volume and tuning; sealed
        // data spells the type Sealed, not SEALED.
        assertEquals("X12,2,PORTED,DOUBLE IP,20.0,15.0,17.25,2.5,2.0,33.125", ported.getQRCodeData());
        assertEquals("http://media.example/qrcodes/" + ported.getQRCodeFileName() + ".jpg", ported.getQRCodeURL());

        SealedEnclosureRecommendation ser = new SealedEnclosureRecommendation(45, new Dimensions(17, 15, 16), 1.5, "Single", "carpet", 0.75);
        BOOMSealedEnclosure sealed = new BOOMSealedEnclosure(x12, MDF75, MDF75, MDF25, .015625, ser);
        assertEquals("X12_1_SEALED_SINGLE_17+0_15+0_16+0_1+50000", sealed.getQRCodeFileName());
        assertEquals("X12,1,Sealed,SINGLE,17.0,15.0,16.0,1.5", sealed.getQRCodeData());
    }

    @Test
    void listingTitlesAndDescriptionsFollowStageAndFormat() throws Exception {
        PortedEnclosureRecommendation per = stage2("Single").getRecommendationUsed();
        // Each stage is paired with both formats, and one sealed single is checked per stage.
        for (int stage = 1; stage <= 3; stage++) {
            for (String format : List.of("Single", "Double IP")) {
                PortedEnclosureRecommendation r = new PortedEnclosureRecommendation(90, per.getDimension(), per.getPort(), 2, 33, format, "carpet", 0.718);
                BOOMPortedEnclosure e = stage == 1 ? new BOOMPortedEnclosure(x12, MDF75, MDF75, MDF25, .015625, r)
                        : stage == 2 ? new Stage2PortedEnclosure(x12, MDF75, MDF75, MDF25, .015625, r)
                        : new THNDRPortedEnclosure(x12, MDF75, MDF100, MDF25, .015625, r);
                String html = e.generateEbayHTMLDescription();
                assertFalse(html.isEmpty() || html.contains("var"), html);
                assertTrue(html.contains("ACME AUDIO X12") && html.contains("Stage " + stage));
                assertEquals(format.equals("Double IP"), html.contains("Dual Ported Enclosure"), html);
                assertEquals(format.equals("Double IP"), html.contains("-ported-double-ip/main.jpg"), html);
                // The regex keeps only the cell after Terminal cups; since . does not match line
                // breaks, this needs the description on one line.
                assertEquals(format.equals("Double IP") ? "Two (2) " : "One (1) ", html.replaceAll(".*Terminal cups</td><td>(.*?)</td>.*", "$1"));
                assertEquals((format.equals("Double IP") ? "STAGE " + stage + " - DUAL " : "STAGE " + stage + " - ")
                        + "PORTED SUBWOOFER MDF ENCLOSURE FOR ACME AUDIO X12 SUB BOX", e.generateEbayTitle());
                // Single shows 9 images at stage 1 and 10 otherwise; Double IP shows 8 at stage 3
                // and 7 otherwise.
                int images = format.equals("Single") ? (stage == 1 ? 9 : 10) : (stage == 3 ? 8 : 7);
                assertEquals(images, e.generateEbayImageLinks().split("\\|").length);
            }
            SealedEnclosureRecommendation ser = new SealedEnclosureRecommendation(45, new Dimensions(17, 15, 16), 1.25, "Single", "carpet", 0.75);
            BOOMSealedEnclosure s = stage == 1 ? new BOOMSealedEnclosure(x12, MDF75, MDF75, MDF25, .015625, ser)
                    : stage == 2 ? new PROSealedEnclosure(x12, MDF75, MDF75, MDF25, .015625, ser)
                    : new THNDRSealedEnclosure(x12, MDF100, MDF100, MDF25, .015625, ser);
            String html = s.generateEbayHTMLDescription();
            assertFalse(html.isEmpty() || html.contains("var"), html);
            assertTrue(html.contains("-sealed-single/main.jpg") && html.contains("1.25 ft³"), html);
        }
        // A long model name leaves off the SUB BOX ending that short titles carry.
        Subwoofer longName = TestSupport.twelveInch("Acme Audio", "X12 WITH A VERY LONG MODEL NAME FOR TITLES");
        BOOMSealedEnclosure s = new BOOMSealedEnclosure(longName, MDF75, MDF75, MDF25, .015625,
                new SealedEnclosureRecommendation(45, new Dimensions(17, 15, 16), 1.25, "Double", "carpet", 0.75));
        assertEquals("STAGE 1 - DUAL SEALED SUBWOOFER MDF ENCLOSURE FOR ACME AUDIO X12 WITH A VERY LONG MODEL NAME FOR TITLES",
                s.generateEbayTitle());
        BOOMSealedEnclosure tripple = new BOOMSealedEnclosure(x12, MDF75, MDF75, MDF25, .015625,
                new SealedEnclosureRecommendation(45, new Dimensions(17, 15, 16), 1.25, "Tripple", "carpet", 0.75));
        // Three chambers: 3 × 17 − 2 × 0.718 = 49.564.
        assertEquals(17 * 3 - 2 * 0.718, tripple.getRealDimensions().getWidth(), 1e-9);
        assertTrue(tripple.generateInsertEbayFX(new ArrayList<>(profiters), ebay, paypal)
                .startsWith("Add,50564,169416,STAGE 1 - TRIPPLE SEALED SUBWOOFER MDF ENCLOSURE FOR ACME AUDIO X12 SUB BOX,"));
    }

    @Test
    void subwooferChecksPhysicalLimitsAndMatchesOnSpecsOnly() throws Exception {
        assertTrue(x12.validateSubPhysical());
        // Limits 5, 5, 2 and 0.01 pass; any one just below fails.
        assertTrue(new Subwoofer("a", "b", "c", 5, 5, 2, .01, 0, 0, 0, 0, null, null).validateSubPhysical());
        assertFalse(new Subwoofer("a", "b", "c", 4.9, 5, 2, .01, 0, 0, 0, 0, null, null).validateSubPhysical());
        assertFalse(new Subwoofer("a", "b", "c", 5, 4.9, 2, .01, 0, 0, 0, 0, null, null).validateSubPhysical());
        assertFalse(new Subwoofer("a", "b", "c", 5, 5, 1.9, .01, 0, 0, 0, 0, null, null).validateSubPhysical());
        assertFalse(new Subwoofer("a", "b", "c", 5, 5, 2, .009, 0, 0, 0, 0, null, null).validateSubPhysical());
        // Equality and hash ignore brand and model and compare specs, so a subwoofer named X12
        // with other specs is unequal.
        assertEquals(x12, TestSupport.twelveInch("Other", "Y"));
        assertEquals(x12.hashCode(), TestSupport.twelveInch("Other", "Y").hashCode());
        assertFalse(x12.equals(new Subwoofer("Acme Audio", "Line", "X12", 12, 11.125, 6.5, 0.15, 1.25, 2.0, 0, 34, null, null)));
    }

    @Test
    void allStagesSealedComeBackWithTheirSavedVolume() throws Exception {
        // The application object is built on the FX thread through onFx.
        Quatetec app = TestSupport.onFx(Quatetec::new);
        SealedEnclosureRecommendation seed = new SealedEnclosureRecommendation(45, new Dimensions(17, 15, 20), 1.25, "Single", "carpet", 0.75);
        // From one sealed seed, stages 1, 2 and 3 come back in order, and rebuilding each with its
        // sides locked keeps its net volume.
        ArrayList<EnclosureRecommendation> all = app.findStageSERCombination(x12, seed);
        assertEquals(List.of(1, 2, 3), all.stream().map(EnclosureRecommendation::getStage).collect(Collectors.toList()));
        for (EnclosureRecommendation er : all) {
            BOOMSealedEnclosure rebuilt = app.makeEnclosure(er.getStage(), new SealedRestriction(er.getDimension(),
                    new DimensionLock(true, true, true), er.getNetVolume(), 0.1, er.getFormat(), "carpet"), x12);
            assertEquals(er.getNetVolume(), rebuilt.getRecommendationUsed().getNetVolume(), 1e-9);
        }
        SealedEnclosureRecommendation wide = new SealedEnclosureRecommendation(45, new Dimensions(20, 15, 20), 1.25, "Single", "carpet", 0.75);
        // A 20-wide seed must yield a stage 3 design that makeEnclosure can rebuild.
        EnclosureRecommendation third = app.findStageSERCombination(x12, wide).get(2);
        assertNotNull(app.makeEnclosure(3, new SealedRestriction(third.getDimension(), new DimensionLock(true, true, true),
                third.getNetVolume(), 0.1, "Single", "carpet"), x12));

        // A seed box too small for the volume gives no combination.
        SealedEnclosureRecommendation small = new SealedEnclosureRecommendation(45, new Dimensions(14, 14, 20), 3.0, "Single", "carpet", 0.75);
        assertNull(app.findStageSERCombination(x12, small));
    }
}
