/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.dataentity.resource;

public class ResManager {
    /** Returns the text itself: the stand-in holds no translations. */
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
