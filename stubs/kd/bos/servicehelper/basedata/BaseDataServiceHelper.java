/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    /** The base data that the org may use: in this stand-in, every base-data entity's rows whose useorg is the org. */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("useorg", "=", orgId);
    }
}
