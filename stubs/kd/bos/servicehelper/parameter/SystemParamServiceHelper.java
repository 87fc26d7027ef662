/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.servicehelper.parameter;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads the app parameters from bos_appparam (app, org, key, value).
 */
public class SystemParamServiceHelper {
    /** The app's parameter of that key for that org, or null when it is not set. */
    public static Object getAppParameter(String appId, Long orgId, String key) {
        QFilter filter = new QFilter("app", "=", appId).and(new QFilter("org", "=", orgId))
                .and(new QFilter("key", "=", key));
        try (DataSet ds = QueryServiceHelper.queryDataSet("appParam", "bos_appparam", "value", filter.toArray(), null)) {
            return ds.hasNext() ? ds.next().get("value") : null;
        }
    }
}
