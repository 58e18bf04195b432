/*
 * Unchecked exception, so it can be thrown without a throws clause.
 */
package quatetec;

public class InvalidBraceException extends RuntimeException {
    public InvalidBraceException() {}
    
    public InvalidBraceException(String str) {
        super(str);
    }
}
