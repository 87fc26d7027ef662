/*
 * Tests the upgrade steps that add columns to the purchase order report's column configuration.
 * Setup registers the report entity with four fields and their captions, the report form with an
 * org field, and three existing configuration rows that are all key columns shown by default. The
 * setup then loads that configuration. Each test runs one upgrade step, compares the resulting
 * column order, type and visibility, and inspects the inserted rows.
 */
package kd.scmc.pm.report.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bplat.scmc.report.core.ReportDataHandle;

class PmRptConfigUpgradeServiceTest {
    private static final String REPORT = "pm_purorderbillrpt_new";

    @BeforeEach
    void reportWithThreeColumns() {
        QueryServiceHelper.clear();
        EntityMetadataCache.register(new MainEntityType("pm_purorderbillrpt_repo", "cprofitcenter", "结算利润中心",
                "profitcenter", "利润中心", "prepayamt", "预付金额", "payamt", "付款金额"));
        EntityMetadataCache.register(new MainEntityType(REPORT, "orgfield", "采购组织"));
        EntityMetadataCache.register(new MainEntityType("scmc_report_conf"));
        for (String col : new String[] { "entrycomment", "rowclosestatus", "qty" }) {
            QueryServiceHelper.insert("scmc_report_conf", "id", col, "report", REPORT, "col", col, "caltype", "A", "defshow", true);
        }
        ReportDataHandle.loadReportConf(REPORT);
    }

    /**
     * Renders each column as col:caltype, with :hidden added when it is not shown by default, so
     * one list comparison checks order, type and visibility together.
     */
    private static List<String> columns() {
        return ReportDataHandle.loadReportConf(REPORT).getCols().stream()
                .map(c -> c.getCol() + ":" + c.getCalType() + (c.isDefShow() ? "" : ":hidden")).collect(Collectors.toList());
    }

    /**
     * Finds an inserted configuration row by column name; get() throws when there is none, which
     * fails the test.
     */
    private static DynamicObject added(String col) {
        return QueryServiceHelper.table("scmc_report_conf").stream().filter(c -> col.equals(c.get("col"))).findFirst().get();
    }

    @Test
    void q1AddsTheProfitCentersAsKeyColumnsAfterTheEntryComment() {
        // Q1 inserts profitcenter and then cprofitcenter directly after entrycomment as shown
        // type-A key columns. Each new row takes its caption from the entity, its source entity
        // and full source path, and the caption of the report's org field.
        PmRptConfigUpgradeService.update2026Q1();
        assertEquals(List.of("entrycomment:A", "profitcenter:A", "cprofitcenter:A", "rowclosestatus:A", "qty:A"), columns());
        DynamicObject col = added("cprofitcenter");
        assertEquals("结算利润中心", col.get("name"));
        assertEquals("pm_purorderbill", col.get("srcentity"));
        assertEquals("billentry.cprofitcenter", col.get("fullsrccol"));
        assertEquals("采购组织", col.get("datasegorgname"));
    }

    @Test
    void q2AddsThePaidAmountsAsQuantityColumnsAfterTheRowCloseStatus() {
        // Q2 inserts payamt and then prepayamt after rowclosestatus as hidden type-B quantity
        // columns, without a data-segment org.
        PmRptConfigUpgradeService.update2026Q2();
        assertEquals(List.of("entrycomment:A", "rowclosestatus:A", "payamt:B:hidden", "prepayamt:B:hidden", "qty:A"), columns());
        assertEquals("预付金额", added("prepayamt").get("name"));
        assertEquals(null, added("prepayamt").get("datasegorg"));
    }

    @Test
    void aFieldTheReportEntityLacksIsSkipped() {
        // Re-registering the entity with only profitcenter means cprofitcenter is skipped without
        // an error, while the other column is still added.
        EntityMetadataCache.register(new MainEntityType("pm_purorderbillrpt_repo", "profitcenter", "利润中心"));
        PmRptConfigUpgradeService.update2026Q1();
        assertEquals(List.of("entrycomment:A", "profitcenter:A", "rowclosestatus:A", "qty:A"), columns());
    }
}
