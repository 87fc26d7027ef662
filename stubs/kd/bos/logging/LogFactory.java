/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
