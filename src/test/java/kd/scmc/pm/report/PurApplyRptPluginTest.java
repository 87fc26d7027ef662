/*
 * Tests PurApplyRptPlugin on the pm_purapplyrpt form built by ReportForms. Before each test, the
 * data is reset and the user logs into org 100 with the report permitted on orgs 100 and 101. Each
 * test opens the form with a fresh plug-in, drives F7 clicks, value changes, queries or export,
 * and checks the resulting values, list filters, cancellations and the latest tip. Some tests log
 * in again to change the org or the permission set.
 */
package kd.scmc.pm.report;

import static kd.scmc.ReportForms.clickF7;
import static kd.scmc.ReportForms.day;
import static kd.scmc.ReportForms.form;
import static kd.scmc.ReportForms.lastTip;
import static kd.scmc.ReportForms.listFilter;
import static kd.scmc.ReportForms.login;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportView;

class PurApplyRptPluginTest {
    /**
     * Every F7 field the plug-in handles. Tests that pass fewer check partial layouts.
     */
    private static final String[] F7 = { "headorg", "material", "headdept", "headbizuser", "headproject", "selectbill" };

    @BeforeEach
    void permitTwoOrgs() {
        login(100L, "pm_purapplyrpt", 100L, 101L);
    }

    private static ReportView open(String... f7Fields) {
        return form("pm_purapplyrpt", f7Fields).open(new PurApplyRptPlugin());
    }

    @Test
    void opensOnThePermittedLoginOrgAndToday() {
        ReportView view = open(F7);
        assertEquals(new DynamicObject("id", 100L), view.getValue("headorg"));
        assertEquals(day(0, 0, 0), view.getValue("startdate"));
        assertEquals(day(0, 0, 0), view.getValue("enddate"));
    }

    @Test
    void defaultsFallBackToTheFirstPermittedOrgAndKeepAGivenDate() {
        // Login org 999 is not permitted, so headorg falls back to 101, the first permitted org.
        // Because enddate was preset, startdate is left null.
        login(999L, "pm_purapplyrpt", 101L, 100L);
        ReportView view = form("pm_purapplyrpt", "headorg");
        view.setValue("enddate", day(-3, 0, 0));
        view.open(new PurApplyRptPlugin());
        assertEquals(new DynamicObject("id", 101L), view.getValue("headorg"));
        assertNull(view.getValue("startdate"));

        // With no permitted orgs, no org default is set.
        login(100L, "pm_purapplyrpt");
        view = open("headorg");
        assertNull(view.getValue("headorg"));
        assertNull(view.getValue("startdate"));
    }

    @Test
    void aLayoutWithoutSomeF7FieldsStillRegistersTheOthers() {
        // Only material is laid out, yet its F7 is still handled and cancelled when no org is
        // chosen.
        ReportView view = open("material");
        view.setValue("headorg", null);
        assertTrue(clickF7(view, "material").isCancel());
    }

    @Test
    void orgListComesFromThePageCacheWhenItHoldsIt() {
        ReportView view = open(F7);
        assertEquals("id in (100,101)", listFilter(clickF7(view, "headorg")).getFilter().toString());
        // A page-cache value replaces the permission lookup, so the filter becomes id in (5,6).
        view.getPageCache().put("hasPermissionPurOrg", "[5,6]");
        assertEquals("id in (5,6)", listFilter(clickF7(view, "headorg")).getFilter().toString());
    }

    @Test
    void selectbillListsTheOrgsAuditedBillsOfTheChosenWholeDays() {
        ReportView view = open(F7);
        // A range of 15:00 two days back to 8:00 yesterday is widened to whole days. Midnight two
        // days back and 23:59 yesterday pass; today's midnight fails.
        view.setValue("startdate", day(-2, 15, 0));
        view.setValue("enddate", day(-1, 8, 0));
        List<QFilter> filters = listFilter(clickF7(view, "selectbill")).getQFilters();
        DynamicObject bill = new DynamicObject("org", 100L, "billstatus", "C", "biztime", day(-2, 0, 0));
        assertTrue(filters.stream().allMatch(f -> f.test(bill)));
        bill.set("biztime", day(-1, 23, 59));
        assertTrue(filters.stream().allMatch(f -> f.test(bill)));
        bill.set("biztime", day(0, 0, 0));
        assertFalse(filters.stream().allMatch(f -> f.test(bill)));
        bill.set("biztime", day(-1, 12, 0));
        // Status B and org 101 each fail while everything else still matches.
        bill.set("billstatus", "B");
        assertFalse(filters.stream().allMatch(f -> f.test(bill)));
        bill.set("billstatus", "C");
        bill.set("org", 101L);
        assertFalse(filters.stream().allMatch(f -> f.test(bill)));
    }

    @Test
    void orgDependentListsNeedAnOrgAndShowUnapprovedData() {
        ReportView view = open(F7);
        assertFalse(((ListShowParameter) clickF7(view, "material").getFormShowParameter()).isShowApproved());
        assertFalse(((ListShowParameter) clickF7(view, "headproject").getFormShowParameter()).isShowApproved());
        view.setValue("headorg", null);
        for (String field : new String[] { "selectbill", "material", "headproject", "headdept" }) {
            view.getTips().clear();
            BeforeF7SelectEvent event = clickF7(view, field);
            assertTrue(event.isCancel(), field);
            assertEquals("请选择采购组织。", lastTip(view));
        }
    }

    @Test
    void changingTheOrgClearsDeptMaterialAndProject() {
        ReportView view = open(F7);
        view.setValue("headdept", 1L);
        view.setValue("material", 2L);
        view.setValue("headproject", 3L);
        view.setValue("headbizuser", 4L);
        view.setValue("headorg", 101L);
        assertNull(view.getValue("headdept"));
        assertNull(view.getValue("material"));
        assertNull(view.getValue("headproject"));
        assertNotNull(view.getValue("headbizuser"));
    }

    @Test
    void queryNeedsAnOrgAndBothDates() {
        ReportView view = open(F7);
        assertNotNull(view.query());
        view.setValue("enddate", null);
        assertNull(view.query());
        assertEquals("请选择日期。", lastTip(view));
        view.setValue("headorg", null);
        assertNull(view.query());
        assertEquals("请选择采购组织。", lastTip(view));
    }

    @Test
    void dateRangeIsBoundByDiffYear() {
        ReportView view = open(F7);
        view.setValue("enddate", day(0, 17, 0));
        // Exactly one year back passes and 367 days fails. diffYear "2" admits 367 days but not
        // 800, and the non-numeric "two" falls back to the one-year limit.
        view.setValue("startdate", Date.valueOf(LocalDate.now().minusYears(1)));
        assertNotNull(view.query());
        view.setValue("startdate", day(-367, 0, 0));
        assertNull(view.query());
        assertEquals("日期范围不允许超过1年。", lastTip(view));

        view.getFormShowParameter().setCustomParam("diffYear", "2");
        assertNotNull(view.query());
        view.setValue("startdate", day(-800, 0, 0));
        assertNull(view.query());
        assertEquals("日期范围不允许超过2年。", lastTip(view));

        view.getFormShowParameter().setCustomParam("diffYear", "two");
        view.setValue("startdate", day(-367, 0, 0));
        assertNull(view.query());
        assertEquals("日期范围不允许超过1年。", lastTip(view));
    }

    @Test
    void exportStopsAboveTenThousandRows() {
        ReportView view = open(F7);
        ReportList list = view.getControl("reportlistap");
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (int i = 0; i < 10000; i++) {
            rows.add(new DynamicObject());
        }
        list.setRows(rows);
        assertTrue(view.invokeOperation("exportexcel"));
        rows.add(new DynamicObject());
        assertFalse(view.invokeOperation("exportexcel"));
        assertEquals("报表数据量已超1万条，导出已停止，请使用“异步导出”按钮下载报表。", lastTip(view));
    }
}
