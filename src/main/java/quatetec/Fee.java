/*
 * Holds a named fee as a percentage and a fixed amount; the class only stores them and applies
 * neither.
 */
package quatetec;

public class Fee {
    private String name;
    private double percentage;
    private double fix;
    
    public Fee(String name, double percentage, double fix)
    {
        this.name = name;
        this.percentage = percentage;
        this.fix = fix;
    }

    public String getName() {
        return name;
    }

    public double getPercentage() {
        return percentage;
    }

    public double getFix() {
        return fix;
    }
    
   
}
