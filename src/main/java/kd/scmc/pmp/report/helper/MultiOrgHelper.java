package kd.scmc.pmp.report.helper;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 多组织过滤
 */
public class MultiOrgHelper {

    /**
     * Limits operator groups to those of the orgs.
     */
    public static QFilter getOrgGrpQfilter(List<Long> orgIds) {
        return new QFilter("createorg", "in", orgIds);
    }
}
