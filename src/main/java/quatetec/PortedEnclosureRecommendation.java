package quatetec;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

/**
 * PortedEnclosureRecommendation is a entity to model recommendation made by
 * EnclosureOptimizer for use in Enclosure.
 *
 *
 */
public class PortedEnclosureRecommendation extends EnclosureRecommendation {

    private DoubleProperty netVolumeP;
    private DoubleProperty tunningFrequencyP;
    private DoubleProperty externalVolume;
    private DoubleProperty portWidth;
    private DoubleProperty portLength;
    /**
     * Build time in minutes; getBillableTime and getProductionTime scale it.
     */
    private double time;
    private SlotPort port;
    private double tunningFrequency;
    private double netVolume;
    private String description;
    /**
     * Stays 0 until setStage; getProductionTime caps time only at stage 3.
     */
    private int stage;
    private String finish;

    /**
     * Constructs a new PortedEnclosureRecommendation with given Dimensions and
     * SlotPort.
     *
     * @param time estimated build time in minutes
     * @param dimension external dimensions of recommendation
     * @param port the port
     */
    public PortedEnclosureRecommendation(double time, Dimensions dimension, SlotPort port) {
        super(dimension);
        // Replaced by a cubic-foot value for double formats in the longer constructor.
        externalVolume = new SimpleDoubleProperty(dimension.getVolume());
        this.portWidth = new SimpleDoubleProperty(port.getWidth());
        this.portLength = new SimpleDoubleProperty(port.getLength());
        this.time = time;
        this.port = port;
        // Default returned by toString until setDescription.
        this.description = "n/a";
    }

    /**
     * Constructs a new PortedEnclosureRecommendation with given Dimensions,
     * SlotPort, net volume and tunningFrequency.
     *
     * @param time estimated build time in minutes
     * @param dimension external dimensions of recommendation
     * @param port the port
     * @param netVolume specified net volume
     * @param tunningFrequency specified tunningFrequency
     */
    public PortedEnclosureRecommendation(double time, Dimensions dimension, SlotPort port, double netVolume, double tunningFrequency, String format, String finish, double structureThickness) {
        // netVolumeP and tunningFrequencyP are only created here; after the shorter constructor
        // their properties return null.
        this(time, dimension, port);
        this.netVolume = netVolume;
        this.tunningFrequency = tunningFrequency;
        this.setFormat(format);
        this.finish = finish;
        this.netVolumeP = new SimpleDoubleProperty(netVolume);
        this.tunningFrequencyP = new SimpleDoubleProperty(tunningFrequency);
        // Double formats count two widths less one structure thickness, e.g. 2 × 20 − 0.75 =
        // 39.25, and recompute external volume in cubic feet by dividing cubic inches by 1728.
        // format must not be null.
        if (format.equalsIgnoreCase("double ip") || format.equalsIgnoreCase("double op")) {
            this.setWidth(new SimpleDoubleProperty(dimension.getWidth() * 2 - structureThickness));
            this.externalVolume = new SimpleDoubleProperty(widthProperty().getValue() * heightProperty().getValue() * depthProperty().getValue() / 1728);

        }
    }

    public DoubleProperty netVolumePProperty() {
        return this.netVolumeP;
    }

    public DoubleProperty tunningFrequencyPProperty() {
        return this.tunningFrequencyP;
    }

    public DoubleProperty externalVolumeProperty() {
        return this.externalVolume;
    }

    public DoubleProperty portWidthProperty() {
        return this.portWidth;
    }

    public DoubleProperty portLengthProperty() {
        return this.portLength;
    }

    public String getFinish() {
        return this.finish;
    }

    public static double calcTime(int stage, double netInternalVolume) {
        // Base 60 minutes, ×1.5 from 5 and ×1.25 from 2.5 net volume, then ×1, ×1.5 or ×3.75 for
        // stages 1 to 3; other stages return −1. E.g. stage 2 at 3.0 gives 112.5.
        double time = 60.0;
        if (netInternalVolume >= 5) {
            time *= 1.5;
        } else if (netInternalVolume >= 2.50) {
            time *= 1.25;
        }
        if (stage == 1) {
            return time;
        } else if (stage == 2) {
            return time * 1.5;
        } else if (stage == 3) {
            return time * 3.75;
        }
        return -1;
    }

    /**
     * Gets the stage of recommendation.
     *
     * @return the stage
     */
    @Override
    public int getStage() {
        return this.stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    /**
     * Get the description
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description of this recommendation
     *
     * @param description the detailed description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDouble() {
        return getFormat().toLowerCase().contains("double");
    }

    /**
     * Return the billable time based on profit formulation.
     *
     * @return the billable time
     */
    @Override
    public double getBillableTime() {
        // Case-sensitive: only formats containing "Double" get the 1.6 factor, unlike isDouble.
        if (getFormat().contains("Double")) {
            return this.time * 1.6;
        } else {
            return this.time;
        }
    }

    /**
     * The estimated actual build time.
     *
     * @return build time in minutes
     */
    @Override
    public double getProductionTime() {
        // Stage 3 caps at 180 minutes; double formats then take ×1.5 capped at 270, e.g. 240
        // becomes 180 then 270.
        double temp = time;
        if (stage == 3) {
            temp = Math.min(180, time);
        }
        if (getFormat().toLowerCase().contains("double")) {
            temp = temp * 1.5;
            temp = Math.min(270, temp);
        }
        return temp;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public SlotPort getPort() {
        return port;
    }

    @Override
    public double getNetVolume() {
        return this.netVolume;
    }

    public void setNetVolume(double netVolume) {
        this.netVolume = netVolume;
    }

    public void setTunningFrequency(double tunningFrequency) {
        this.tunningFrequency = tunningFrequency;
    }

    public double getTunningFrequency() {
        return tunningFrequency;
    }

    /**
     * calculate the tunning frequency given net internal volume and port
     * dimension.
     *
     * @param netInternalVolume net volume at which enclosure is tuned
     * @param port ported used
     * @return frequency in Hertz
     */
    public static double calcFrequency(double netInternalVolume, SlotPort port) {
        //k = C2 * SQRT (1.84E8 * Avent / Vbe / (lvent + .823 * SQRT(Avent)))
        double numerator = port.getCrossSectionalArea() * (1.84 * Math.pow(10, 8));
        // Net volume, in cubic feet, becomes cubic inches through 12³; a zero denominator gives
        // Infinity.
        double demominator = netInternalVolume * 12 * 12 * 12 * (port.getLength() + .823 * Math.sqrt(port.getCrossSectionalArea()));
        double frequency = 0.159 * Math.sqrt(numerator / demominator);
        return frequency;
    }

    public double calcProportion() {
        return this.getDimension().getWidth() / this.getDimension().getHeight();
    }

    public double proportionEfficiency() {
        // Peaks at 1 for width twice height and drops 0.5 per unit of ratio away from 2, e.g. 1.5
        // gives 0.75.
        double proportion = 1 - Math.abs((2.0 - this.calcProportion()) / 2);
        return proportion;
    }

    public double portRatioEfficiency() {
        // Peaks at 1 at port ratio 9; ratios above 9 lose a further 0.15, e.g. 6 gives 0.667 and
        // 12 gives 0.517.
        double x = (9.0 - getPort().getPortRatio()) / 9.0;
        if (x < 0.0) {
            x -= .15;
        }
        return 1.0 - Math.abs(x);
    }

    /**
     * Returns a String representation of the PortedEnclosureRecommendation
     *
     * @return a String representation of the PortEnclosureRecommendation
     */
    @Override
    public String toString() {

        return description;
    }
}
