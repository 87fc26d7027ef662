/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;

public class UserServiceHelper {
    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
