/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bplat.scmc.report.core;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bplat.scmc.report.conf.ReportConf;

public class ReportDataHandle {
    /** The report's columns, in order, from the cached rows of scmc_report_conf (id, report, col, caltype, defshow). */
    public static ReportConf loadReportConf(String reportId) {
        ReportConf conf = new ReportConf();
        for (DynamicObject row : BusinessDataServiceHelper.loadFromCache("scmc_report_conf", "col,caltype,defshow",
                new QFilter("report", "=", reportId).toArray()).values()) {
            conf.getCols().add(new ReportConf.ColConf((String) row.get("col"), (String) row.get("caltype"),
                    Boolean.TRUE.equals(row.get("defshow"))));
        }
        return conf;
    }
}
