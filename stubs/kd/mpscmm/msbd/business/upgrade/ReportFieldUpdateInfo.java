/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.mpscmm.msbd.business.upgrade;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Adds one column to a report's configuration, the rows of scmc_report_conf.
 */
public class ReportFieldUpdateInfo {
    private static final Log log = LogFactory.getLog(ReportFieldUpdateInfo.class);
    private final DynamicObject column = new DynamicObject();
    private DataSourceInfo dataSourceInfo;

    public void setModifyDateUpdate(String modifyDate) {
        column.put("modifydate", modifyDate);
    }

    public void setReportSign(String report) {
        column.put("report", report);
    }

    public void setReportFieldEntity(String entity) {
        column.put("fieldentity", entity);
    }

    public void setNewField(String field) {
        column.put("col", field);
    }

    public void setSrcEntity(String entity) {
        column.put("srcentity", entity);
    }

    public void setSrcCol(String col) {
        column.put("srccol", col);
    }

    public void setFullSrcCol(String col) {
        column.put("fullsrccol", col);
    }

    public void setDataSegOrg(String field) {
        column.put("datasegorg", field);
    }

    public void setDataSegOrgName(String name) {
        column.put("datasegorgname", name);
    }

    /**
     * The seven data-source settings, kept as given: the third is the column's name, the fifth "1"
     * hides it by default, the sixth is its calculation type ("A" key, "B" quantity).
     */
    public DataSourceInfo initDataSourceInfo(String... settings) {
        column.put("datasource", String.join("|", settings));
        column.put("name", settings[2]);
        column.put("defshow", !"1".equals(settings[4]));
        column.put("caltype", settings[5]);
        dataSourceInfo = new DataSourceInfo();
        return dataSourceInfo;
    }

    /** Writes the column after its after-field, or last when the report has no such column. */
    public void updateReportInfo(String description) {
        List<DynamicObject> conf = QueryServiceHelper.table("scmc_report_conf");
        int at = conf.size();
        for (int i = 0; i < conf.size(); i++) {
            DynamicObject col = conf.get(i);
            if (col.get("report").equals(column.get("report")) && col.get("col").equals(dataSourceInfo.afterField)) {
                at = i + 1;
            }
        }
        column.put("id", column.get("report") + "." + column.get("col"));
        conf.add(at, column);
        log.info("Added " + description);
    }

    public static class DataSourceInfo {
        private String afterField;

        public void setAfterField(String afterField) {
            this.afterField = afterField;
        }
    }
}
