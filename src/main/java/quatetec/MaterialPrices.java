/*
 * Each constant fixes one price at construction; cost() returns it and is visible only inside the
 * package.
 */
package quatetec;

public enum MaterialPrices {
    CARPET(0.25),
    TERMINAL_CUP(4.5),
    NAIL(0.006),
    SCREW(7.8 / 240),
    CONTACT_CEMENT(55/ (48d * 3d)),
    CORRUGATED_BOARD(15/120d),
    TAPE(0.02378787878787879);
    
    
    private double price;
    
    private MaterialPrices(double price)
    {
        this.price = price;
    }
    
    double cost()
    {
        return price;
    }
}
