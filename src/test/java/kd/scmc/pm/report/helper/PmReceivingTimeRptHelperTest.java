/*
 * Tests the receiving-time report helper against an in-memory query store. It covers how a report
 * filter becomes query conditions, how operator-group isolation picks the group condition, the
 * select-field strings, the date-window helpers and base-data id extraction. Setup logs user 7
 * into org 100 and seeds three operator groups: 301 and 302 are created by org 100 and 303 by org
 * 101. User 7 is in 301 and 303 and user 8 is in 302, which the isolation test depends on. Each
 * test fills the FilterInfo of a fresh ReportQueryParam and then calls the static helpers.
 */
package kd.scmc.pm.report.helper;

import static kd.scmc.ReportForms.day;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.servicehelper.QueryServiceHelper;

class PmReceivingTimeRptHelperTest {
    private ReportQueryParam param;
    private FilterInfo filter;

    @BeforeEach
    void userInTwoGroupsOneOfThemTheOrgs() {
        // The store is cleared first so rows inserted by an earlier test cannot change these
        // results.
        QueryServiceHelper.clear();
        RequestContext.login(7L, 100L);
        QueryServiceHelper.insert("bd_operatorgroup", "id", 301L, "createorg", 100L);
        QueryServiceHelper.insert("bd_operatorgroup", "id", 302L, "createorg", 100L);
        QueryServiceHelper.insert("bd_operatorgroup", "id", 303L, "createorg", 101L);
        QueryServiceHelper.insert("bd_operator", "operatorgrpid", 301L, "operatorid", 7L);
        QueryServiceHelper.insert("bd_operator", "operatorgrpid", 303L, "operatorid", 7L);
        QueryServiceHelper.insert("bd_operator", "operatorgrpid", 302L, "operatorid", 8L);
        param = new ReportQueryParam();
        filter = param.getFilter();
    }

    /**
     * Builds rows that carry only an id, the shape a multi-select base-data filter value has and
     * the shape getBaseDataPkIds reads.
     */
    private static DynamicObjectCollection baseData(Long... ids) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Long id : ids) {
            rows.add(new DynamicObject("id", id));
        }
        return rows;
    }

    /**
     * Stores the per-org application parameter that the helper reads to decide whether operator
     * groups are isolated for that org.
     */
    private void isolate(long org, boolean on) {
        QueryServiceHelper.insert("bos_appparam", "app", "pm", "org", org, "key", "foperatorgroupisolate", "value", on);
    }

    @Test
    void filtersTakeWholeDaysTheOrgSuppliersGroupsAndOperators() {
        // The start is 10:15 three days ago, yet the expected condition starts at that day's
        // midnight, and the 09:00 end is widened to 23:59:59, so getFilters always covers whole
        // days.
        filter.addFilterItem("startdate", day(-3, 10, 15));
        filter.addFilterItem("enddate", day(0, 9, 0));
        filter.addFilterItem("purorg", new DynamicObject("id", 100L));
        filter.addFilterItem("supplier", baseData(501L, 502L));
        filter.addFilterItem("operategroup", baseData(302L));
        filter.addFilterItem("operator", baseData(401L));
        // The expected strings are built with the helper's own formatters, so only the day
        // boundaries are checked and not the text format.
        String start = PmReceivingTimeRptHelper.getStringDate1(day(-3, 0, 0));
        String end = PmReceivingTimeRptHelper.getStringDate2(day(0, 0, 0)) + " 23:59:59";
        assertEquals("[billentry.deliverdate >= " + start + ", billentry.deliverdate <= " + end
                + ", org = 100, supplier in (501,502), operatorgroup in (302), operator in (401)]",
                PmReceivingTimeRptHelper.getFilters(filter).toString());
        // The today variant drops both date conditions and keeps the same org, supplier, group and
        // operator conditions in the same order.
        assertEquals("[org = 100, supplier in (501,502), operatorgroup in (302), operator in (401)]",
                PmReceivingTimeRptHelper.getTodayFilters(filter).toString());
    }

    @Test
    void withIsolationTheChosenGroupsElseTheUsersGroupsOfTheOrgElseNone() {
        isolate(100L, true);
        filter.addFilterItem("purorg", new DynamicObject("id", 100L));
        filter.addFilterItem("operategroup", baseData(302L));
        assertEquals("[org = 100, operatorgroup in (302)]", PmReceivingTimeRptHelper.getTodayFilters(filter).toString());

        // Index 1 is the operategroup item, since purorg was added first. With no chosen group,
        // the fallback is the groups of user 7 created by org 100, which is only 301 because 303
        // belongs to org 101.
        filter.getFilterItems().remove(1);
        assertEquals("[org = 100, operatorgroup in (301)]", PmReceivingTimeRptHelper.getTodayFilters(filter).toString());

        // User 8 has no group rows once bd_operator is emptied. The condition then becomes
        // operatorgroup = 0, so it matches no group instead of being dropped.
        RequestContext.login(8L, 100L);
        QueryServiceHelper.table("bd_operator").clear();
        assertEquals("[org = 100, operatorgroup = 0]", PmReceivingTimeRptHelper.getTodayFilters(filter).toString());
    }

    @Test
    void withoutIsolationNoChosenGroupMeansNoGroupCondition() {
        // Isolation is switched on only for org 101, which shows that the setting is looked up for
        // the filtered org 100.
        isolate(101L, true);
        isolate(100L, false);
        filter.addFilterItem("purorg", new DynamicObject("id", 100L));
        // An empty group collection counts as no choice, so no group condition is added at all.
        filter.addFilterItem("operategroup", new DynamicObjectCollection());
        assertEquals("[org = 100]", PmReceivingTimeRptHelper.getTodayFilters(filter).toString());
    }

    @Test
    void selectFieldsAreCommaJoined() {
        String select = PmReceivingTimeRptHelper.getSelectField(param);
        assertTrue(select.startsWith("supplier as entry_supplier,org as entry_purorg,"));
        assertTrue(select.endsWith("then 1 else 0 end as overduenum"));
        assertEquals("biztime,bizoperatorgroup,bizoperator,billentry.mainbillid as srcbillid,"
                + "billentry.mainbillentryid as srcbillentryid", PmReceivingTimeRptHelper.getImSalOutSelectField());
    }

    @Test
    void expireFilterNeedsBothDatesAndTodayFilterIsToday() {
        filter.addFilterItem("startdate", day(-3, 10, 15));
        assertEquals(List.of(), PmReceivingTimeRptHelper.expireFilter(param));
        filter.addFilterItem("enddate", day(0, 9, 0));
        // Unlike getFilters, expireFilter keeps the given times (10:15 and 09:00) instead of
        // widening to whole days.
        assertEquals("[billentry.deliverdate >= " + PmReceivingTimeRptHelper.getStringDate1(day(-3, 10, 15))
                + ", billentry.deliverdate <= " + PmReceivingTimeRptHelper.getStringDate1(day(0, 9, 0)) + "]",
                PmReceivingTimeRptHelper.expireFilter(param).toString());
        assertEquals("[billentry.deliverdate = " + PmReceivingTimeRptHelper.getStringDate1(day(0, 0, 0)) + "]",
                PmReceivingTimeRptHelper.todayFilter().toString());
    }

    @Test
    void dateAndIdHelpers() {
        // Builds yesterday 10:15:00.250, so the millisecond handling of the day-boundary helper is
        // visible.
        Calendar cal = Calendar.getInstance();
        cal.setTime(day(-1, 10, 15));
        cal.set(Calendar.MILLISECOND, 250);
        Date date = cal.getTime();
        // The null start date is skipped, so getSearchDate returns just the end date.
        filter.addFilterItem("startdate", null);
        filter.addFilterItem("enddate", date);
        assertEquals(List.of(date), PmReceivingTimeRptHelper.getSearchDate(param));
        assertEquals(day(-1, 0, 0).getTime(), PmReceivingTimeRptHelper.getStartOrEndDate(date, false).getTime());
        // Midnight today minus 750 ms is yesterday 23:59:59.250. The end-of-day result sets hours,
        // minutes and seconds but keeps the input's 250 ms.
        assertEquals(day(0, 0, 0).getTime() - 750, PmReceivingTimeRptHelper.getStartOrEndDate(date, true).getTime());
        // getStringDate1 is the date-only text of getStringDate2 followed by the time to the
        // second.
        assertEquals(PmReceivingTimeRptHelper.getStringDate2(date) + " 10:15:00", PmReceivingTimeRptHelper.getStringDate1(date));
        assertEquals(List.of(501L, 502L), PmReceivingTimeRptHelper.getBaseDataPkIds(baseData(501L, 502L)));
        // An empty collection gives null rather than an empty list, so callers must check for
        // null.
        assertNull(PmReceivingTimeRptHelper.getBaseDataPkIds(new DynamicObjectCollection()));
    }
}
