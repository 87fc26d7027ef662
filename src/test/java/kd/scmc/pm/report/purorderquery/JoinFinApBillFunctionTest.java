/*
 * Tests a reduce function that fills order-entry rows with invoiced and settled amounts summed
 * from payable bills in the query store. Rows follow META, and a group of RowX is reduced into a
 * collector whose output the test renders as strings. Setup stores order 1, audited ten days ago,
 * because bills are only counted from the order's audit day.
 */
package kd.scmc.pm.report.purorderquery;

import static kd.scmc.ReportForms.day;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algo.datatype.BigDecimalType;
import kd.bos.algox.RowX;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

class JoinFinApBillFunctionTest {
    /**
     * Field positions match the arrays in the tests: id, entry, supplier, settle org, summary
     * type, then the BigDecimal quantity and the two amounts.
     */
    private static final RowMeta META = new RowMeta(new Field("id", new DataType()), new Field("billentryid", new DataType()),
            new Field("invoicesupplier", new DataType()), new Field("entrysettleorg", new DataType()),
            new Field("summarytype", new DataType()), new Field("qty", new BigDecimalType()),
            new Field("invoicedamt", new BigDecimalType()), new Field("settledamt", new BigDecimalType()));
    /**
     * The columns handed to the function exclude the two amount fields, which the function
     * computes.
     */
    private static final String[] SHOW_COLS = { "id", "billentryid", "invoicesupplier", "entrysettleorg", "summarytype", "qty" };

    @BeforeEach
    void orderAuditedTenDaysAgo() {
        QueryServiceHelper.clear();
        QueryServiceHelper.insert("pm_purorderbill", "id", 1L, "auditdate", day(-10, 15, 30));
    }

    /**
     * Stores one payable bill for org 101, supplier 501 and order 1 with all write-off and premium
     * flags at "0" and no expense bill ids, so it matches by default. The trailing pairs overwrite
     * fields of that row to break one condition.
     */
    private static void payable(long entryId, Date bizdate, String status, String invoiced, String settled, Object... more) {
        QueryServiceHelper.insert("ap_finapbill", "org", 101L, "asstact", 501L, "billstatus", status, "iswrittenoff", "0",
                "hadwrittenoff", "0", "ispremium", "0", "bizdate", bizdate, "detailentry.corebillid", 1L,
                "detailentry.corebillentryid", entryId, "detailentry.e_expensebillids", "",
                "detailentry.e_invoicedamt", new BigDecimal(invoiced), "detailentry.settledamt", new BigDecimal(settled));
        List<DynamicObject> rows = QueryServiceHelper.table("ap_finapbill");
        // The pairs are read two at a time as field name and value.
        for (int i = 0; i < more.length; i += 2) {
            rows.get(rows.size() - 1).put((String) more[i], more[i + 1]);
        }
    }

    /**
     * Also asserts that the result row meta is the very META passed in, not a copy.
     */
    private static List<String> reduce(Object[]... rows) {
        List<RowX> group = new ArrayList<>();
        for (Object[] row : rows) {
            group.add(new RowX(row));
        }
        JoinFinApBillFunction function = new JoinFinApBillFunction(META, SHOW_COLS);
        assertSame(META, function.getResultRowMeta());
        List<String> collected = new ArrayList<>();
        function.reduce(group, row -> collected.add(row.toString()));
        return collected;
    }

    @Test
    void sumsTheBilledAmountsOfEachEntry() {
        // Entry 11 sums 100 + 50.5 = 150.5 invoiced and 60 + 40 = 100 settled. Its null-free
        // summary type 1 becomes 0. Entry 12 has no bills, so its null quantity and amounts become
        // 0.
        payable(11L, day(-5, 9, 0), "C", "100", "60");
        payable(11L, day(-1, 9, 0), "C", "50.5", "40");
        List<String> rows = reduce(new Object[] { 1L, 11L, 501L, 101L, 1, new BigDecimal("3"), null, null },
                new Object[] { 1L, 12L, 501L, 101L, 1, null, null, null });
        assertEquals(List.of("[1, 11, 501, 101, 0, 3, 150.5, 100]", "[1, 12, 501, 101, 0, 0, 0, 0]"), rows);
    }

    @Test
    void withNoMatchingBillTheCopiedRowsAreCollected() {
        // The bill's supplier 502 differs from the row's 501, so nothing matches. The row comes
        // out as given, keeping summary type 1 and amount 9, with nulls turned into 0.
        payable(11L, day(-5, 9, 0), "C", "100", "60", "asstact", 502L);
        List<String> rows = reduce(new Object[] { 1L, 11L, 501L, 101L, 1, null, new BigDecimal("9"), null });
        assertEquals(List.of("[1, 11, 501, 101, 1, 0, 9, 0]"), rows);
    }

    @Test
    void onlyAuditedOpenBillsOfTheOrdersSupplierAndSettleOrgCount() {
        // Amounts are powers of two, so the total shows which bills counted. Only the first, worth
        // 1, passes. The others fail on status B, a write-off flag, premium, expense bill ids, org
        // 102 or another order.
        payable(11L, day(-5, 9, 0), "C", "1", "1");
        payable(11L, day(-5, 9, 0), "B", "4", "4");
        payable(11L, day(-5, 9, 0), "C", "8", "8", "iswrittenoff", "1");
        payable(11L, day(-5, 9, 0), "C", "16", "16", "hadwrittenoff", "1");
        payable(11L, day(-5, 9, 0), "C", "32", "32", "ispremium", "1");
        payable(11L, day(-5, 9, 0), "C", "64", "64", "detailentry.e_expensebillids", "E1");
        payable(11L, day(-5, 9, 0), "C", "128", "128", "org", 102L);
        payable(11L, day(-5, 9, 0), "C", "256", "256", "detailentry.corebillid", 2L);
        List<String> rows = reduce(new Object[] { 1L, 11L, 501L, 101L, 1, BigDecimal.ONE, null, null });
        assertEquals(List.of("[1, 11, 501, 101, 0, 1, 1, 1]"), rows);
    }

    @Test
    void billsCountFromTheEarliestAuditDaySkippingOrdersWithoutOne() {
        // Order 3 was audited two days ago at 08:00. Its bill from 07:00 that day counts (5 and
        // 3), while the one from 23:00 the day before does not, so the cut-off is the audit day
        // rather than the audit time. Order 2 has no audit date, and its entry gets zeros.
        QueryServiceHelper.insert("pm_purorderbill", "id", 2L, "auditdate", null);
        QueryServiceHelper.insert("pm_purorderbill", "id", 3L, "auditdate", day(-2, 8, 0));
        payable(11L, day(-2, 7, 0), "C", "5", "3", "detailentry.corebillid", 3L);
        payable(11L, day(-3, 23, 0), "C", "7", "7", "detailentry.corebillid", 3L);
        List<String> rows = reduce(new Object[] { 3L, 11L, 501L, 101L, 1, BigDecimal.ONE, null, null },
                new Object[] { 2L, 22L, 501L, 101L, 1, BigDecimal.ONE, null, null });
        assertEquals(List.of("[3, 11, 501, 101, 0, 1, 5, 3]", "[2, 22, 501, 101, 0, 1, 0, 0]"), rows);
    }
}
