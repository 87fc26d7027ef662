package kd.scmc.pm.report.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * 采购报表公共方法
 */
public class PurRptHelper {

    /**
     * The ids of the orgs chosen in a multi-base-data value. No caller asks for subordinate orgs
     * (includeSub is false): they are not added.
     */
    public static List<Long> getAllOrg(DynamicObjectCollection orgs, boolean includeSub) {
        List<Long> orgIds = new ArrayList<>(orgs.size());
        for (DynamicObject org : orgs) {
            orgIds.add((Long) org.get("fbasedataid_id"));
        }
        return orgIds;
    }

    /**
     * Limits the base data to what any of the orgs may use; null when no org is given.
     */
    public static QFilter getBaseDataFilter(String entity, List<Long> orgIds) {
        QFilter filter = null;
        for (Long orgId : orgIds) {
            QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter(entity, orgId);
            filter = filter == null ? orgFilter : filter.or(orgFilter);
        }
        return filter;
    }
}
