/*
 * Models one sealed enclosure option for pricing and production. A base time comes from calcTime,
 * getBillableTime scales it by the format, and getProductionTime caps it for stage 3. Net volume
 * and the external volume of the given dimensions are exposed as JavaFX properties. The long
 * constructor builds on the short one, and stage and description are set later through setters,
 * with description also serving as the display text.
 */
package quatetec;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

public class SealedEnclosureRecommendation extends EnclosureRecommendation
{
    /**
     * netVolumeP is only created by the six-argument constructor, so it stays null after the
     * two-argument one.
     */
    private DoubleProperty netVolumeP, externalVolume;
    private double time, netVolume;
    private String description;
    private int stage;
    private String finish;

    public SealedEnclosureRecommendation(double time, Dimensions d)
    {
        super(d);
        this.externalVolume = new SimpleDoubleProperty(d.getVolume());
        this.time = time;
        this.description = "n/a";
    }

    public SealedEnclosureRecommendation(double time, Dimensions d, double netVolume, String format, String finish, double structureThickness)
    {
        this(time, d);
        this.netVolume = netVolume;
        this.setFormat(format);
        this.finish = finish;
        this.netVolumeP = new SimpleDoubleProperty(netVolume);
    }

    public DoubleProperty netVolumePProperty()
    {
        return this.netVolumeP;
    }

    public DoubleProperty externalVolumeProperty()
    {
        return this.externalVolume;
    }

    public String getFinish()
    {
        return finish;
    }


    /**
     * Example: stage 2 with 3.0 net volume gives 45 × 1.25 = 56.25, then × 1.5 = 84.375; a stage
     * outside 1 to 3 returns -1 instead of a time.
     */
    public static double calcTime(int stage, double netInternalVolume)
    {
        double baseTime = 45.0;
        //add a cost premium based on size (large volume)
        if (netInternalVolume >= (4.0))
        {
            baseTime *= 1.5;
        }
        else if (netInternalVolume >= (2.5))
        {
            baseTime *= 1.25;
        }

        if (stage == 1)
        {
            return baseTime;
        }
        else if (stage == 2)
        {
            return baseTime*1.5;
        }
        else if (stage == 3)
        {
            return baseTime*1.9;
        }
        else
        {
            return -1;
        }
    }
    
    @Override
    public int getStage()
    {
        return stage;
    }

    public void setStage(int s)
    {
        stage = s;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String s)
    {
        description = s;
    }

    public boolean isDouble()
    {
        return (getFormat().toLowerCase().contains("double"));
    }

    public boolean isTripple()
    {
        return (getFormat().toLowerCase().contains("tripple"));
    }

    @Override
    public double getBillableTime()
    {
        // The checks are case-insensitive and run in order, so a format holding both words is
        // billed as double; time 50 in a double format bills 80.
        if (isDouble())
        {
            return time*1.6;
        }
        else if (isTripple())
        {
            return (time*2.0);
        }
        else
        {
            return time;	
        }
    }

    @Override
    public double getProductionTime()
    {
        double temp = time;
        if (stage == 3) // stage 3 production time is capped at 75
        {
            temp = Math.min(75.0, time);
        }
        return temp;
    }

    public void setTime(double time)
    {
        this.time = time;
    }

    @Override
    public double getNetVolume()
    {
        return this.netVolume;
    }

    public void setNetVolume(double netVolume)
    {
        this.netVolume = netVolume;
    }

    public double calcProportion()
    {
        return (getDimension().getWidth()) / (getDimension().getHeight());
    }

    public double proportionEfficiency()
    {
        // Scores 1.0 when width is twice height and falls off linearly either side, e.g. 30 by 20
        // gives a proportion of 1.5 and a score of 0.75; ratios above 4 go negative.
        double proportion = (1.0 - Math.abs((2.0-calcProportion())/2.0));
        return proportion;
    }

    @Override
    public String toString()
    {
        return description;
    }

}
