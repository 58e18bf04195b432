package quatetec;

/**
 * The hourly profit held here feeds Product.calculateProfit.
 */
public class Profiter {
    
    private String name;
    private String position;
    private double profitPerHour;
    private double tempProfit;

    /**
     * Profiter models a profiting employee.
     * @param name employees name
     * @param position employees titled position
     * @param profitPerHour the employees profit per hour
     */
    public Profiter(String name, String position, double profitPerHour) {
        this.name = name;
        this.position = position;
        this.profitPerHour = profitPerHour;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public double getProfitPerHour() {
        return profitPerHour;
    }
    
    /**
     * Get the profits and reset to 0
     * @return the profit per profiter
     */
    public double getTempProfit(){
        // Reading clears the total, so a second call returns 0 unless tempProfit changed in
        // between.
        double temp = tempProfit;
        tempProfit = 0;
        return temp;
    }
    
}
