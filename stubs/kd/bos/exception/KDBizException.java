/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
