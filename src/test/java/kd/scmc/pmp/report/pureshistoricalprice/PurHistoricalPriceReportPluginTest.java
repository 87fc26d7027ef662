/*
 * Tests the purchase historical-price report plugin through a simulated report view. It covers the
 * default org and dates, handling of showkeycols when the report is opened from a bill, F7 filters
 * that depend on the chosen orgs, the operator and business-type dependencies, clearing of
 * dependent fields, query validation, and rounding of discount rates. Setup logs in with org 100,
 * with orgs 102 and 100 permitted, and opens the form with eight F7 fields.
 */
package kd.scmc.pmp.report.pureshistoricalprice;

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

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.ReportView;
import kd.bos.servicehelper.QueryServiceHelper;

class PurHistoricalPriceReportPluginTest {
    private static final String FORM = "pur_historicalprice_rpt";
    /**
     * The F7 fields registered on the simulated form, so the plugin can hook their list-opening
     * events.
     */
    private static final String[] F7 = { "orgfield", "supplierfield", "materialfield", "operatorfield",
            "operatorgroupfield", "deptfield", "biztypefield", "pricesourceentityfield" };
    private ReportView view;

    @BeforeEach
    void openOnTheLoginOrg() {
        login(100L, FORM, 102L, 100L);
        view = form(FORM, F7).open(new PurHistoricalPriceReportPlugin());
    }

    /**
     * Opens the form as if from a bill, with the custom parameter isFormBill "1". The filter
     * optionally already holds showkeycols, and the view's showkeycols is set to material before
     * opening.
     */
    private static ReportView openFromBill(String filterShowkeycols) {
        ReportView view = form(FORM, F7);
        ReportQueryParam param = new ReportQueryParam();
        param.getCustomParam().put("isFormBill", "1");
        if (filterShowkeycols != null) {
            param.getFilter().addFilterItem("showkeycols", filterShowkeycols);
        }
        ((ReportShowParameter) view.getFormShowParameter()).setQueryParam(param);
        view.setValue("showkeycols", "material");
        return view.open(new PurHistoricalPriceReportPlugin());
    }

    @Test
    void opensOnTheLoginOrgAndTheLastMonthWithTheOperatorDisabled() {
        DynamicObjectCollection orgs = (DynamicObjectCollection) view.getValue("orgfield");
        // Org 100 is chosen even though 102 is listed first, because the login org is permitted.
        assertEquals(100L, orgs.get(0).get("fbasedataid_id"));
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        // The start date is compared within one minute, because it and the expected month-ago
        // value are computed at slightly different moments.
        assertTrue(Math.abs(monthAgo.getTimeInMillis() - ((Date) view.getValue("startdate")).getTime()) < 60_000);
        assertEquals(day(0, 0, 0), view.getValue("enddate"));
        assertFalse(view.isEnabled("operatorfield"));

        // Login org 999 is not permitted, so the default falls back to the first permitted org,
        // 102.
        login(999L, FORM, 102L, 100L);
        view = form(FORM, F7).open(new PurHistoricalPriceReportPlugin());
        assertEquals(102L, ((DynamicObjectCollection) view.getValue("orgfield")).get(0).get("fbasedataid_id"));
    }

    @Test
    void openedFromABillTheFilterGetsShowkeycolsUnlessItHasThem() {
        ReportView fromBill = openFromBill(null);
        ReportQueryParam param = ((ReportShowParameter) fromBill.getFormShowParameter()).getReportQueryParam();
        // Without showkeycols in the incoming filter, the plugin adds one with the
        // MULTICOMBOBOXLIKE comparison and the view's value material.
        assertEquals("[showkeycols MULTICOMBOBOXLIKE material]", param.getFilter().getFilterItems().toString());

        fromBill = openFromBill("supplier");
        param = ((ReportShowParameter) fromBill.getFormShowParameter()).getReportQueryParam();
        // An existing showkeycols item is kept as given, and no second item is added.
        assertEquals("[showkeycols=supplier]", param.getFilter().getFilterItems().toString());
    }

    @Test
    void orgDependentListsShowWhatTheChosenOrgsMayUse() {
        view.setValue("orgfield", new Object[] { 100L, 102L });
        // The ids follow the permitted order 102, 100, not the order in which they were chosen.
        assertEquals("id in (102,100)", listFilter(clickF7(view, "orgfield")).getFilter().toString());
        for (String field : new String[] { "materialfield", "supplierfield", "operatorgroupfield" }) {
            QFilter filter = listFilter(clickF7(view, field)).getFilter();
            // Each org-dependent list accepts data used and created by org 102 and rejects data
            // used by org 101.
            assertTrue(filter.test(new DynamicObject("useorg", 102L, "createorg", 102L)), field);
            assertFalse(filter.test(new DynamicObject("useorg", 101L)), field);
        }
        assertFalse(clickF7(view, "deptfield").isCancel());

        view.setValue("orgfield", null);
        for (String field : new String[] { "materialfield", "supplierfield", "operatorgroupfield", "deptfield" }) {
            // Tips are cleared before each click so that the checked message belongs to that
            // field.
            view.getTips().clear();
            assertTrue(clickF7(view, field).isCancel(), field);
            assertEquals("请选择采购组织。", lastTip(view));
        }
    }

    @Test
    void operatorListNeedsAGroupAndShowsItsOperators() {
        // The operator list is cancelled until a group is chosen, then filtered by the chosen
        // group ids.
        assertTrue(clickF7(view, "operatorfield").isCancel());
        assertEquals("请选择采购组。", lastTip(view));
        view.setValue("operatorgroupfield", new Object[] { 301L, 302L });
        assertTrue(view.isEnabled("operatorfield"));
        assertEquals("operatorgrpid in (301,302)", listFilter(clickF7(view, "operatorfield")).getFilter().toString());
    }

    @Test
    void priceSourcesAreTheEntitiesMappedToThePriceReport() {
        // The duplicate mapping rows for the price report produce a single number, and the mapping
        // of another report is excluded.
        QueryServiceHelper.insert("scmc_report_colmap", "repoentity", "pur_historicalprice_repo", "srcentity", "pm_purorderbill");
        QueryServiceHelper.insert("scmc_report_colmap", "repoentity", "pur_historicalprice_repo", "srcentity", "pm_purorderbill");
        QueryServiceHelper.insert("scmc_report_colmap", "repoentity", "other_repo", "srcentity", "im_purinbill");
        assertEquals("number in ('pm_purorderbill')", listFilter(clickF7(view, "pricesourceentityfield")).getFilter().toString());

        // The business-type list requires a price source and opens once one is set.
        assertTrue(clickF7(view, "biztypefield").isCancel());
        assertEquals("请选择“价格来源单据”。", lastTip(view));
        view.setValue("pricesourceentityfield", 9101L);
        assertFalse(clickF7(view, "biztypefield").isCancel());
    }

    @Test
    void changesClearTheFieldsThatDependOnThem() {
        view.setValue("operatorgroupfield", new Object[] { 301L });
        view.setValue("operatorfield", new Object[] { 401L });
        // Changing the group clears the chosen operators but leaves the operator field enabled.
        view.setValue("operatorgroupfield", new Object[] { 302L });
        assertNull(view.getValue("operatorfield"));
        assertTrue(view.isEnabled("operatorfield"));

        view.setValue("pricesourceentityfield", 9101L);
        view.setValue("biztypefield", new Object[] { 110L });
        // Switching to another price source keeps the business types, while clearing the price
        // source clears them.
        view.setValue("pricesourceentityfield", 9102L);
        assertNotNull(view.getValue("biztypefield"));
        view.setValue("pricesourceentityfield", null);
        assertNull(view.getValue("biztypefield"));

        for (String field : new String[] { "materialfield", "supplierfield", "operatorfield", "deptfield" }) {
            view.setValue(field, new Object[] { 1L });
        }
        // An org change clears all five dependent fields, including the operator group, and
        // disables the operator field again.
        view.setValue("orgfield", new Object[] { 102L });
        for (String field : new String[] { "materialfield", "supplierfield", "operatorfield", "operatorgroupfield", "deptfield" }) {
            assertNull(view.getValue(field), field);
        }
        assertFalse(view.isEnabled("operatorfield"));
    }

    @Test
    void queryChecksOrgDatesRangeAndPriceSourceThenPassesTheFilterOn() {
        view.setValue("pricesourceentityfield", 9101L);
        view.setValue("supplierfield", new Object[] { 501L });
        Map<String, Object> custom = view.query().getCustomParam();
        // The price source is passed as a DynamicObject with its id, and virtualfield is passed as
        // false.
        assertEquals(11, custom.size());
        assertEquals(view.getValue("supplierfield"), custom.get("supplierfield"));
        assertEquals(new DynamicObject("id", 9101L), custom.get("pricesourceentityfield"));
        assertEquals(false, custom.get("virtualfield"));

        // A missing start date alone is accepted.
        view.setValue("startdate", null);
        assertNotNull(view.query());
        // Exactly 367 days back exceeds one year, so the query is refused.
        view.setValue("startdate", day(-367, 0, 0));
        view.setValue("enddate", day(0, 0, 0));
        assertNull(view.query());
        assertEquals("所选日期范围应控制在一年以内，请重新选择。", lastTip(view));
        view.setValue("startdate", null);
        view.setValue("enddate", null);
        assertNull(view.query());
        assertEquals("请选择日期。", lastTip(view));
        view.setValue("enddate", day(0, 0, 0));
        // The price source message appears only while the dates are valid. Clearing the org then
        // shows the org message, so the org is checked first.
        view.setValue("pricesourceentityfield", null);
        assertNull(view.query());
        assertEquals("请选择“价格来源单据”。", lastTip(view));
        view.setValue("orgfield", null);
        assertNull(view.query());
        assertEquals("请选择采购组织。", lastTip(view));
    }

    @Test
    void discountRatesAreRoundedToTheCurrencysPricePrecision() {
        // Currency 1 has a price precision of 2. Currency 2 and the null currency have no row,
        // which leaves four decimals.
        QueryServiceHelper.insert("bd_currency", "id", 1L, "priceprecision", 2);
        ReportList list = view.getControl("reportlistap");
        list.getRows().add(new DynamicObject("settlecurrency", new DynamicObject("id", 1L), "discountrate", new BigDecimal("12.345")));
        list.getRows().add(new DynamicObject("settlecurrency", new DynamicObject("id", 2L), "discountrate", new BigDecimal("7.123456")));
        list.getRows().add(new DynamicObject("settlecurrency", null, "discountrate", new BigDecimal("1.00005")));
        list.getRows().add(new DynamicObject("settlecurrency", new DynamicObject("id", 1L), "discountrate", new BigDecimal("0.000")));
        list.getRows().add(new DynamicObject("settlecurrency", new DynamicObject("id", 1L), "discountrate", null));
        view.setValue("pricesourceentityfield", 9101L);
        // Expected values: 12.345 becomes 12.35, so halves round up. 7.123456 and 1.00005 become
        // 7.1235 and 1.0001 at four places. 0.000 is left unchanged and a null rate stays null.
        view.query();
        assertEquals("12.35", list.getRowData(0).get("discountrate").toString());
        assertEquals("7.1235", list.getRowData(1).get("discountrate").toString());
        assertEquals("1.0001", list.getRowData(2).get("discountrate").toString());
        assertEquals("0.000", list.getRowData(3).get("discountrate").toString());
        assertNull(list.getRowData(4).get("discountrate"));
    }
}
