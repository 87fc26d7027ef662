/*
 * Tests the supplier trade summary report plugin through a simulated report view. It covers
 * defaults on open, the org and supplier F7 list filters, clearing the supplier when the org
 * changes, query validation, and the link to the order-details report. Setup logs in with org 100
 * while only orgs 101 and 102 are permitted for this form, then opens it with the header org and
 * supplier fields. Messages are read back as the last tip the view showed.
 */
package kd.scmc.pm.report.suppliertradesum;

import static kd.scmc.ReportForms.clickF7;
import static kd.scmc.ReportForms.day;
import static kd.scmc.ReportForms.form;
import static kd.scmc.ReportForms.lastTip;
import static kd.scmc.ReportForms.listFilter;
import static kd.scmc.ReportForms.login;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.ReportView;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.session.SHAUtils;

class SupplierTradeSumRptPluginTest {
    private ReportView view;

    @BeforeEach
    void openWithTwoPermittedOrgs() {
        login(100L, "pm_suppliertradesummary_n", 101L, 102L);
        view = form("pm_suppliertradesummary_n", "headorg", "headsupplier").open(new SupplierTradeSumRptPlugin());
    }

    private static DynamicObjectCollection orgs(ReportView view) {
        return (DynamicObjectCollection) view.getValue("headorg");
    }

    @Test
    void opensOnTheFirstPermittedOrgAndTodaysMidnight() {
        // The login org 100 is not permitted, so the default is a single org, the first permitted
        // one, 101.
        assertEquals(1, orgs(view).size());
        assertEquals(101L, orgs(view).get(0).get("fbasedataid_id"));
        // The default zone is shifted by 13 minus the current UTC hour, so local time is about
        // 13:00 on reopening. Both dates must then be today's midnight in that zone. The zone is
        // restored afterwards.
        TimeZone zone = TimeZone.getDefault();
        // Opened in the afternoon of the zone.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(13 - LocalTime.now(ZoneOffset.UTC).getHour())));
        openWithTwoPermittedOrgs();
        assertEquals(day(0, 0, 0), view.getValue("startdate"));
        assertEquals(day(0, 0, 0), view.getValue("enddate"));
        TimeZone.setDefault(zone);

        // When the login org 102 is itself permitted, it becomes the default.
        login(102L, "pm_suppliertradesummary_n", 101L, 102L);
        view = form("pm_suppliertradesummary_n", "headorg").open(new SupplierTradeSumRptPlugin());
        assertEquals(102L, orgs(view).get(0).get("fbasedataid_id"));
    }

    @Test
    void supplierListIsLimitedToWhatTheChosenOrgsMayUse() {
        view.setValue("headorg", new Object[] { 101L, 102L });
        // The supplier list opens without the approved-only flag. Its first filter accepts
        // suppliers usable by 101 or 102 and rejects org 100.
        BeforeF7SelectEvent event = clickF7(view, "headsupplier");
        assertFalse(event.isCancel());
        assertFalse(((ListShowParameter) event.getFormShowParameter()).isShowApproved());
        QFilter filter = listFilter(event).getQFilters().get(0);
        assertTrue(filter.test(new DynamicObject("useorg", 101L)));
        assertTrue(filter.test(new DynamicObject("useorg", 102L)));
        assertFalse(filter.test(new DynamicObject("useorg", 100L)));

        // The org list itself is limited to the permitted orgs.
        assertEquals("id in (101,102)", listFilter(clickF7(view, "headorg")).getFilter().toString());
    }

    @Test
    void supplierListNeedsAnOrg() {
        // An empty array and null both count as no org, and both cancel the supplier list.
        view.setValue("headorg", new Object[0]);
        assertTrue(clickF7(view, "headsupplier").isCancel());
        assertEquals("请选择采购组织。", lastTip(view));
        view.setValue("headorg", null);
        assertTrue(clickF7(view, "headsupplier").isCancel());
    }

    @Test
    void changingTheOrgClearsTheSupplier() {
        view.setValue("headsupplier", new Object[] { 501L });
        view.setValue("headorg", new Object[] { 102L });
        assertNull(view.getValue("headsupplier"));
    }

    /**
     * The query carries exactly the four header values as custom parameters.
     */
    @Test
    void queryNeedsOrgsAndDatesAndPassesTheHeaderOn() {
        view.setValue("headsupplier", new Object[] { 501L });
        ReportQueryParam param = view.query();
        Map<String, Object> custom = param.getCustomParam();
        assertEquals(Set.of("headorg", "headsupplier", "startdate", "enddate"), custom.keySet());
        assertEquals(view.getValue("headsupplier"), custom.get("headsupplier"));
        assertEquals(day(0, 0, 0), custom.get("enddate"));

        view.setValue("startdate", null);
        assertNull(view.query());
        assertEquals("请选择日期。", lastTip(view));
        // The start date is still null here, yet the org message is shown, so the org is checked
        // before the dates.
        view.setValue("headorg", new Object[0]);
        assertNull(view.query());
        assertEquals("请选择采购组织。", lastTip(view));
    }

    /**
     * Adds rows for (101, 501), (102, 501) and (102, 502), selects the given indexes and clicks
     * the link-details button.
     */
    private void select(int... rows) {
        ReportList list = view.getControl("reportlistap");
        list.getRows().add(new DynamicObject("org", new DynamicObject("id", 101L), "supplier", new DynamicObject("id", 501L)));
        list.getRows().add(new DynamicObject("org", new DynamicObject("id", 102L), "supplier", new DynamicObject("id", 501L)));
        list.getRows().add(new DynamicObject("org", new DynamicObject("id", 102L), "supplier", new DynamicObject("id", 502L)));
        list.select(rows);
        view.<Toolbar>getControl("toolbarap").click("linkdetails");
    }

    @Test
    void linkDetailsOpensTheOrderDetailsOfOneSupplier() {
        // Each entry gives column, type and default visibility. Type A marks key columns and type
        // B marks quantity columns.
        String[][] cols = { { "billno", "A", "true" }, { "note", "A", "false" }, { "qty", "B", "false" },
                { "material", "A", "true" }, { "amount", "B", "true" } };
        for (String[] col : cols) {
            QueryServiceHelper.insert("scmc_report_conf", "id", col[0], "report", "pm_purorderbillrpt_new", "col", col[0],
                    "caltype", col[1], "defshow", Boolean.valueOf(col[2]));
        }
        // A configuration row of another report, which must not reach the details filter.
        QueryServiceHelper.insert("scmc_report_conf", "id", "x", "report", "other", "col", "other", "caltype", "A",
                "defshow", true);
        // Rows 0 and 1 share supplier 501, so the orgs 101 and 102 are merged into one link.
        select(0, 1);
        ReportShowParameter form = (ReportShowParameter) view.getShownForms().get(0);
        assertEquals("pm_purorderbillrpt_new", form.getFormId());
        assertEquals(ShowType.MainNewTabPage, form.getOpenStyle().getShowType());
        assertEquals(true, form.getCustomParam("isLinkDetails"));
        assertEquals("47150e89000000ac", form.getPermissionItemId());
        Date today = (Date) view.getValue("startdate");
        // The page id is the SHA-256 of the form id, the org list, the supplier and both dates
        // joined together, followed by _linkdetails.
        assertEquals(SHAUtils.getSHA256StrJava("pm_suppliertradesummary_n_[101, 102]501" + today + today)
                + "_linkdetails", form.getPageId());
        List<FilterItemInfo> items = form.getReportQueryParam().getFilter().getFilterItems();
        // Key columns keep only the default-shown ones, so note is dropped. Quantity columns
        // include qty even though it is hidden. The three status fields are fixed to C.
        assertEquals("[orgfield=[101, 102], supplierfield=501, startdate=" + today + ", enddate=" + today
                + ", billstatusfield=C, closestatusfield=C, rowstatusfield=C, showkeycols=billno,material, "
                + "showqtycols=qty,amount]", items.toString());
    }

    @Test
    void linkDetailsNeedsRowsOfOneSupplier() {
        // With nothing selected, and then with suppliers 501 and 502 mixed, only a tip is shown
        // and no form opens.
        select();
        assertEquals("请勾选要查询的数据。", lastTip(view));
        select(0, 2);
        assertEquals("暂不支持查看多个供应商的订单执行明细。", lastTip(view));
        assertTrue(view.getShownForms().isEmpty());
    }
}
