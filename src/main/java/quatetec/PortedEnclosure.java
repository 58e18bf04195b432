package quatetec;

import java.util.ArrayList;

/**
 * PortedEnclosure is a specified enclosure type simulating the physical
 * characteristics of a ported enclosure.
 */
public interface PortedEnclosure extends Enclosure {

    /**
     * Ported enclosures return their parts list and may fail with a checked Exception.
     */
    @Override
    public ArrayList<Part> getParts() throws Exception;
}
