/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.context;

/**
 * The logged-in user and org.
 */
public class RequestContext {
    private static RequestContext current = new RequestContext(0L, 0L);
    private final long userId;
    private final long orgId;

    private RequestContext(long userId, long orgId) {
        this.userId = userId;
        this.orgId = orgId;
    }

    public static RequestContext get() {
        return current;
    }

    /** Host side: logs the user into the org. */
    public static void login(long userId, long orgId) {
        current = new RequestContext(userId, orgId);
    }

    public long getCurrUserId() {
        return userId;
    }

    public long getOrgId() {
        return orgId;
    }
}
