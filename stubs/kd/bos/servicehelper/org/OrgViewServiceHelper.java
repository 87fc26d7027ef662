/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads the org views from bos_orgview (org, view) and the users' permissions from perm_userorg
 * (user, entity, org).
 */
public class OrgViewServiceHelper {
    /** The orgs of the view type on which the logged-in user holds the entity's permission, as maps with "id". */
    public static List<Map<String, String>> getAllPermissionOrgs(String entityNum, String viewType) {
        List<Object> viewOrgs = new ArrayList<>();
        try (DataSet ds = QueryServiceHelper.queryDataSet("orgView", "bos_orgview", "org",
                new QFilter("view", "=", viewType).toArray(), null)) {
            ds.forEach(row -> viewOrgs.add(row.get("org")));
        }
        QFilter permission = new QFilter("user", "=", RequestContext.get().getCurrUserId())
                .and(new QFilter("entity", "=", entityNum)).and(new QFilter("org", "in", viewOrgs));
        List<Map<String, String>> orgs = new ArrayList<>();
        try (DataSet ds = QueryServiceHelper.queryDataSet("permOrgs", "perm_userorg", "org", permission.toArray(), null)) {
            for (Row row : ds) {
                orgs.add(Map.of("id", String.valueOf(row.get("org"))));
            }
        }
        return orgs;
    }
}
