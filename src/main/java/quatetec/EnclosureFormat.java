/*
 * Two enclosure formats, SINGLE and DOUBLE, with no further data.
 */
package quatetec;

public enum EnclosureFormat {
    SINGLE, DOUBLE
}
