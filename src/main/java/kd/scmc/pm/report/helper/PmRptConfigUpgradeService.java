/*
 * Registers extra columns on a purchase-order report configuration through ReportFieldUpdateInfo.
 * Each public method loops over a fixed pair of field names, fills a ReportFieldUpdateInfo with
 * the report sign, the field entity, the source bill entity and its entry column, then calls
 * updateReportInfo. Each column's display text comes from the repo entity's metadata; if reading
 * it or building the data-source info throws, the error is logged and that field is skipped. Both
 * methods end by clearing the cache for the report configuration entity, and they differ in the
 * modify-date constant, the data-source arguments, the column a field follows and, in the first
 * only, a data-segment org.
 */
package kd.scmc.pm.report.helper;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msbd.business.upgrade.ReportFieldUpdateInfo;

/**
 * @description 报表更新
 */
public class PmRptConfigUpgradeService {
    private final static Log logger = LogFactory.getLog(PmRptConfigUpgradeService.class);
    private static final String CURRENTTIME = "2099-06-30 00:00:00";
    private static final String CURRENTTIME_SEC = "2099-07-01 00:00:00";

    private static String PROFITCENTER = "profitcenter";
    private static String CPROFITCENTER = "cprofitcenter";
    /**
     * The array takes the two names in this order, so cprofitcenter is processed before
     * profitcenter.
     */
    private static final String[] ADD_FIELDS_PROFITCENTER = {CPROFITCENTER, PROFITCENTER};

    public static void update2026Q1() {

        logger.info("PmRptConfigUpgradeService update2026Q1 start.");


        // Loaded once before the loop and used only to read each new field's display name.
        MainEntityType reportEntityType = EntityMetadataCache.getDataEntityType("pm_purorderbillrpt_repo");

        for (String field :ADD_FIELDS_PROFITCENTER) {
            ReportFieldUpdateInfo reportFieldInfo = new ReportFieldUpdateInfo();
            //修改时间
            reportFieldInfo.setModifyDateUpdate(CURRENTTIME);
            //原报表 pm_purorderbillrpt_new
            reportFieldInfo.setReportSign("pm_purorderbillrpt_new");
            reportFieldInfo.setReportFieldEntity("pm_purorderbillrpt_repo");
            reportFieldInfo.setNewField(field);
            reportFieldInfo.setSrcEntity("pm_purorderbill");
            reportFieldInfo.setSrcCol(field);
            // The entry prefix makes the source column resolve on the order's entry rows, not its
            // header.
            reportFieldInfo.setFullSrcCol("billentry." + field);

            //数据段组织
            reportFieldInfo.setDataSegOrg("orgfield");
            // The org field's display name comes from the original report's metadata; this line is
            // outside the try, so an exception here ends the whole method instead of skipping one
            // field.
            reportFieldInfo.setDataSegOrgName(((IDataEntityProperty) EntityMetadataCache.getDataEntityType("pm_purorderbillrpt_new").
                    getAllFields().get("orgfield")).getDisplayName().getLocaleValue());

            try {
                // Any exception here or in initDataSourceInfo is caught below, logged, and the
                // loop moves on without calling updateReportInfo for that field.
                String text = ((IDataEntityProperty) reportEntityType.getFields().get(field)).getDisplayName().getLocaleValue();
                ReportFieldUpdateInfo.DataSourceInfo dsInfo =
                        reportFieldInfo.initDataSourceInfo(" ", "0", text, "", "0", "A", "A");
                // Places the new column after entrycomment.
                dsInfo.setAfterField("entrycomment");
            } catch (Exception e) {
                logger.error(e);
                continue;
            }
            // The label passed joins the report sign and field name, identifying which update was
            // applied.
            reportFieldInfo.updateReportInfo("pm_purorderbillrpt_new's " + field);
        }

        // 清除报表配置缓存
        MainEntityType type = EntityMetadataCache.getDataEntityType("scmc_report_conf");
        // The cache is cleared even if every field was skipped.
        BusinessDataServiceHelper.removeCache(type);

        logger.info("PmRptConfigUpgradeService update2026Q1 success.");
    }

    private static String PREPAYAMT = "prepayamt";
    private static String PAYAMT = "payamt";
    private static final String[] ADD_FIELDS_PAYAMT = {PREPAYAMT, PAYAMT};

    public static void update2026Q2() {

        logger.info("PmRptConfigUpgradeService update2026Q2 start.");


        MainEntityType reportEntityType = EntityMetadataCache.getDataEntityType("pm_purorderbillrpt_repo");

        for (String field :ADD_FIELDS_PAYAMT) {
            ReportFieldUpdateInfo reportFieldInfo = new ReportFieldUpdateInfo();
            //修改时间
            reportFieldInfo.setModifyDateUpdate(CURRENTTIME_SEC);
            //原报表 pm_purorderbillrpt_new
            reportFieldInfo.setReportSign("pm_purorderbillrpt_new");
            reportFieldInfo.setReportFieldEntity("pm_purorderbillrpt_repo");
            reportFieldInfo.setNewField(field);
            reportFieldInfo.setSrcEntity("pm_purorderbill");
            reportFieldInfo.setSrcCol(field);
            reportFieldInfo.setFullSrcCol("billentry." + field);

            try {
                String text = ((IDataEntityProperty) reportEntityType.getFields().get(field)).getDisplayName().getLocaleValue();
                ReportFieldUpdateInfo.DataSourceInfo dsInfo =
                        reportFieldInfo.initDataSourceInfo(" ", "0", text, "", "1", "B", "");
                // Places these columns after rowclosestatus instead of entrycomment.
                dsInfo.setAfterField("rowclosestatus");
            } catch (Exception e) {
                logger.error(e);
                continue;
            }
            reportFieldInfo.updateReportInfo("pm_purorderbillrpt_new's " + field);
        }

        // 清除报表配置缓存
        MainEntityType type = EntityMetadataCache.getDataEntityType("scmc_report_conf");
        BusinessDataServiceHelper.removeCache(type);

        logger.info("PmRptConfigUpgradeService update2026Q2 success.");
    }


}
