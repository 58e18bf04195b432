/*
 * Holds the limits for a ported enclosure search: outer dimensions with their DimensionLock, a
 * target net volume and a target tuning frequency, each with its own wiggle, a port width, and
 * format and finish labels. Every value is fixed by the constructor except the dimensions and
 * lock, which have setters. No range checks are made, so zero or negative values are kept as
 * given.
 */
package quatetec;

/**
 * Class to attempt to model the dimensional and performance restrictions on an
 * enclosure.
 *
 *
 */
public class PortedRestriction {

    private Dimensions dimension;
    private DimensionLock lock;
    private double netVolume;
    private double netVolumeWiggle;
    private double tunningFrequency;
    private double tunningFrequencyWiggle;
    private double portWidth;
    private String format;
    private String finish;

    public PortedRestriction(Dimensions dimension, DimensionLock lock, double netVolume, double netVolumeWiggle, double tunningFrequency, double tunningFrequencyWiggle, double portWidth, String format, String finish) {
        this.dimension = dimension;
        this.lock = lock;
        this.netVolume = netVolume;
        this.netVolumeWiggle = netVolumeWiggle;
        this.tunningFrequency = tunningFrequency;
        this.tunningFrequencyWiggle = tunningFrequencyWiggle;
        this.portWidth = portWidth;
        this.format = format;
        this.finish = finish;
    }

    public String getFormat() {
        return this.format;
    }

    public String getFinish() {
        return this.finish;
    }

    public Dimensions getDimension() {
        return dimension;
    }

    public DimensionLock getLock() {
        return lock;
    }

    public double getNetVolume() {
        return netVolume;
    }

    public double getTunningFrequency() {
        return tunningFrequency;
    }

    public double getNetVolumeWiggle() {
        return netVolumeWiggle;
    }

    public double getTunningFrequencyWiggle() {
        return tunningFrequencyWiggle;
    }

    public void setLock(DimensionLock lock) {
        this.lock = lock;
    }

    public void setDimension(Dimensions dimension) {
        this.dimension = dimension;
    }

    public double getPortWidth() {
        return portWidth;
    }

    /**
     * Lists the dimensions, the lock, and the volume and frequency targets with their wiggles;
     * port width, format and finish are not included.
     */
    @Override
    public String toString() {
        return "PortedRestriction{" + "dimension=" + dimension + ", lock=" + lock + ", netVolume=" + netVolume + ", netVolumeWiggle=" + netVolumeWiggle + ", tunningFrequency=" + tunningFrequency + ", tunningFrequencyWiggle=" + tunningFrequencyWiggle + '}';
    }

}
