package quatetec;

/**
 * Port models all relevant attributes of a port designed for an enclosure.
 */
public interface Port {

    /**
     * calcFrequency takes this area and getLength to compute tuning.
     */
    public double getCrossSectionalArea();

    public double getWidth();

    public double getHeight();

    public double getLength();

    /**
     * Returns the port ratio.
     *
     * @return the port ratio
     */
    public double getPortRatio();

}
