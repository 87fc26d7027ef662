package kd.scmc.pm.report.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Operator groups of the receiving reports, read from the operator-group base data.
 */
public class PurReceivingRptHelper {

    /**
     * 组织的业务组
     */
    public static List<Long> getOperatorGroupByOrg(Long orgId) {
        return queryIds("bd_operatorgroup", "id", new QFilter("createorg", "=", orgId));
    }

    /**
     * 用户作为业务员所在的业务组
     */
    public static List<Long> getOperatorGroupByUser(long userId) {
        return queryIds("bd_operator", "operatorgrpid", new QFilter("operatorid", "=", userId));
    }

    /**
     * The user's groups that are also the org's. With no org chosen, orgGroups is null and the user's
     * groups are all valid.
     */
    public static List<Long> getValidOperatorGroup(List<Long> orgGroups, List<Long> userGroups) {
        if (orgGroups == null) {
            return userGroups;
        }
        List<Long> validGroups = new ArrayList<>(userGroups);
        validGroups.retainAll(orgGroups);
        return validGroups;
    }

    private static List<Long> queryIds(String entity, String field, QFilter filter) {
        List<Long> ids = new ArrayList<>();
        try (DataSet ds = QueryServiceHelper.queryDataSet("PurReceivingRptHelper", entity, field, filter.toArray(),
                null)) {
            for (Row row : ds) {
                ids.add(row.getLong(field));
            }
        }
        return ids;
    }
}
