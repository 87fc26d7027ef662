/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.logging;

/**
 * Writes to standard error.
 */
public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        System.err.println("INFO " + name + ": " + message);
    }

    public void error(String message) {
        System.err.println("ERROR " + name + ": " + message);
    }

    public void error(Throwable e) {
        error(String.valueOf(e));
    }
}
