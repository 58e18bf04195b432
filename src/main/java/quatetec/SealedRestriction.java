/*
 * Bundles the inputs for a sealed enclosure: dimensions with their DimensionLock, a net volume
 * with a wiggle value, and format and finish strings. Only the dimensions and lock can be replaced
 * after construction, and toString lists every field.
 */
package quatetec;

public class SealedRestriction
{
    private Dimensions dimension;
    private DimensionLock lock;
    private double netVolume;
    /**
     * Stored as given and only returned by getNetVolumeWiggle; nothing here applies it to
     * netVolume.
     */
    private double netVolumeWiggle;
    private String format;
    private String finish;

    public SealedRestriction(Dimensions d, DimensionLock dl, double netVolume, double netVolumeWiggle, String format, String finish)
    {
        this.dimension = d;
        this.lock = dl;
        this.netVolume = netVolume;
        this.netVolumeWiggle = netVolumeWiggle;
        this.format = format;
        this.finish = finish;
    }

    public String getFormat()
    {
        return format;
    }

    public String getFinish()
    {
        return finish;
    }

    public Dimensions getDimension()
    {
        return dimension;
    }

    public DimensionLock getLock()
    {
        return lock;
    }

    public double getNetVolume()
    {
        return netVolume;
    }

    public double getNetVolumeWiggle()
    {
        return netVolumeWiggle;
    }

    public void setLock(DimensionLock lock)
    {
        this.lock = lock;
    }

    public void setDimension(Dimensions d)
    {
        // The reference is stored, not copied.
        this.dimension = d;
    }

    @Override
    public String toString()
    {
        return "SealedRestriction{" + "dimension=" + dimension + ", lock=" + lock + ", netVolume=" + netVolume + ", netVolumeWiggle=" + netVolumeWiggle + ", format=" + format + ", finish=" + finish + '}';
    }



}
