/*
 * Runs the purchase report plug-ins end to end and prints what each step returns. main first seeds
 * every table through QueryServiceHelper.insert and logs in. It then opens each report form
 * through open, clicks its F7 lists, changes values and queries, using clickF7, query and print to
 * show the outcome. All steps read the same seeded tables, so loadData must run first. The
 * supplier-summary view is carried from supplierTradeSumReport into upgradeReportConf so its
 * drill-down can be shown again after the configuration upgrade.
 */
package kd.scmc.example;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algo.datatype.BigDecimalType;
import kd.bos.algox.RowX;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.ReportView;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bplat.scmc.report.core.ReportDataHandle;
import kd.scmc.pm.report.PurApplyRptPlugin;
import kd.scmc.pm.report.helper.PmReceivingTimeRptHelper;
import kd.scmc.pm.report.helper.PmRptConfigUpgradeService;
import kd.scmc.pm.report.purorderquery.JoinFinApBillFunction;
import kd.scmc.pm.report.suppliertradesum.SupplierTradeSumRptPlugin;
import kd.scmc.pmp.report.pureshistoricalprice.PurHistoricalPriceReportPlugin;

/**
 * The start: plays the ERP platform's part on the stand-in in stubs/ for every plug-in of the
 * project, on data of its own, and prints what each step gives back.
 */
public class PurchaseReportsExample {
    /**
     * Login user id. Both grant and the bd_operator rows key on it, so changing it alone leaves
     * the user with no permissions and no operator groups.
     */
    private static final long USER = 1001L;
    /**
     * HQ is the login org. EAST and WEST are the other orgs that get view rows and report
     * permissions in loadData.
     */
    private static final long HQ = 100L;
    private static final long EAST = 101L;
    private static final long WEST = 102L;
    /**
     * One constant serves both the permission grant and the form that is opened, so the two cannot
     * drift apart.
     */
    private static final String PRICE_FORM = "pur_historicalprice_rpt";

    /**
     * The order matters: each step relies on the rows that loadData wrote, and upgradeReportConf
     * reuses the view that supplierTradeSumReport returns.
     */
    public static void main(String[] args) {
        loadData();
        purApplyReport();
        ReportView summary = supplierTradeSumReport();
        historicalPriceReport();
        joinFinApBills();
        upgradeReportConf(summary);
        receivingTimeHelpers();
    }

    /**
     * Writes every record the later steps read: org views, report permissions, apply bills,
     * suppliers, payables, currencies, operator groups, an app parameter, column maps, entity
     * metadata and report columns.
     */
    private static void loadData() {
        RequestContext.login(USER, HQ);
        System.out.println("1. Logged in: user " + USER + " into org " + HQ);
        for (long org : new long[] { HQ, EAST, WEST }) {
            QueryServiceHelper.insert("bos_orgview", "org", org, "view", "02");
        }
        // Org 103 gets view "01" instead of "02" but is still granted the apply report below. The
        // printed org lists therefore show whether such an org is offered.
        QueryServiceHelper.insert("bos_orgview", "org", 103L, "view", "01");
        // Each report gets a different org set. The login org HQ is not granted the supplier
        // summary. The price report is granted WEST before HQ, and the test shows a default
        // falling back to the first permitted org when the login org lacks permission.
        grant("pm_purapplyrpt", HQ, EAST, 103L);
        grant("pm_suppliertradesummary_n", EAST, WEST);
        grant(PRICE_FORM, WEST, HQ);
        // The four apply bills each differ from PR-001 in one respect. Per the plug-in test,
        // selectbill only lists bills of the chosen org with status C inside the chosen whole
        // days. With today's default dates and HQ, only PR-001 qualifies: PR-002 fails on status,
        // PR-003 on org and PR-004 on date.
        apply("PR-001", HQ, day(0, 9, 30), "C");
        apply("PR-002", HQ, day(0, 16, 0), "A");
        apply("PR-003", EAST, day(0, 10, 0), "C");
        apply("PR-004", HQ, day(-10, 10, 0), "C");
        // One supplier per org, so the supplier F7 list shows which org limits apply.
        QueryServiceHelper.insert("bd_supplier", "id", 501L, "name", "Supplier A", "useorg", EAST);
        QueryServiceHelper.insert("bd_supplier", "id", 502L, "name", "Supplier B", "useorg", WEST);
        QueryServiceHelper.insert("bd_supplier", "id", 503L, "name", "Supplier C", "useorg", HQ);
        QueryServiceHelper.insert("pm_purorderbill", "id", 1L, "billno", "PO-001", "auditdate", day(-10, 15, 30));
        // PO-002 has a null audit date, so anything reading auditdate meets a missing value.
        QueryServiceHelper.insert("pm_purorderbill", "id", 2L, "billno", "PO-002", "auditdate", null);
        // All payables are for EAST, supplier 501 and core bill 1. Relative to the first row, the
        // others change the date, the status to B, add an expense bill id, or move entry 12 back
        // eleven days.
        payable(11L, day(-10, 9, 0), "C", "", "100", "60");
        payable(11L, day(-5, 9, 0), "C", "", "50", "40");
        payable(11L, day(-5, 9, 0), "B", "", "30", "30");
        payable(12L, day(-5, 9, 0), "C", "EXP-1", "20", "20");
        payable(12L, day(-11, 9, 0), "C", "", "10", "10");
        QueryServiceHelper.insert("bd_currency", "id", 1L, "number", "CNY", "priceprecision", 2);
        QueryServiceHelper.insert("bd_currency", "id", 2L, "number", "USD", "priceprecision", 6);
        // Groups 301 and 302 are HQ's and 303 is EAST's, and the user belongs to 301 and 303. With
        // PurReceivingRptHelper.getValidOperatorGroup, HQ's groups [301, 302] crossed with the
        // user's [301, 303] give [301].
        QueryServiceHelper.insert("bd_operatorgroup", "id", 301L, "createorg", HQ, "useorg", HQ);
        QueryServiceHelper.insert("bd_operatorgroup", "id", 302L, "createorg", HQ, "useorg", HQ);
        QueryServiceHelper.insert("bd_operatorgroup", "id", 303L, "createorg", EAST, "useorg", EAST);
        QueryServiceHelper.insert("bd_operator", "id", 401L, "operatorgrpid", 301L, "operatorid", USER);
        QueryServiceHelper.insert("bd_operator", "id", 402L, "operatorgrpid", 303L, "operatorid", USER);
        QueryServiceHelper.insert("bd_operator", "id", 403L, "operatorgrpid", 302L, "operatorid", 1002L);
        // Read back through AppParameterHelper.getPmAppParameter(HQ, "foperatorgroupisolate"),
        // which returns null for any org without such a row.
        QueryServiceHelper.insert("bos_appparam", "app", "pm", "org", HQ, "key", "foperatorgroupisolate", "value", true);
        QueryServiceHelper.insert("scmc_report_colmap", "id", 1L, "repoentity", "pur_historicalprice_repo", "srcentity", "pm_purorderbill");
        QueryServiceHelper.insert("scmc_report_colmap", "id", 2L, "repoentity", "pur_historicalprice_repo", "srcentity", "im_purreceivebill");
        QueryServiceHelper.insert("scmc_report_colmap", "id", 3L, "repoentity", "pm_purorderbillrpt_repo", "srcentity", "pm_purorderbill");
        // Field keys are paired with their display names so lookups by key can resolve a caption.
        EntityMetadataCache.register(new MainEntityType("pm_purorderbillrpt_repo", "cprofitcenter", "结算利润中心",
                "profitcenter", "利润中心", "prepayamt", "预付金额", "payamt", "付款金额"));
        EntityMetadataCache.register(new MainEntityType("pm_purorderbillrpt_new", "orgfield", "采购组织"));
        EntityMetadataCache.register(new MainEntityType("scmc_report_conf"));
        String[][] cols = { { "billno", "A", "true" }, { "material", "A", "true" }, { "entrycomment", "A", "false" },
                { "rowclosestatus", "A", "true" }, { "qty", "B", "true" }, { "amount", "B", "true" } };
        for (String[] col : cols) {
            QueryServiceHelper.insert("scmc_report_conf", "id", col[0], "report", "pm_purorderbillrpt_new", "col", col[0],
                    "caltype", col[1], "defshow", Boolean.valueOf(col[2]));
        }
    }

    private static void purApplyReport() {
        ReportView view = open("pm_purapplyrpt", null, new PurApplyRptPlugin(), "headorg", "material", "headdept",
                "headbizuser", "headproject", "selectbill");
        clickF7(view, "headorg", "material", "headdept", "headbizuser", "headproject", "selectbill");
        view.setValue("material", 9001L);
        view.setValue("headdept", 8001L);
        view.setValue("headproject", 7001L);
        // Per the plug-in test, changing the org clears headdept, material and headproject. The
        // print shows them reset, while material was set just before.
        view.setValue("headorg", EAST);
        print(view, "   org changed to " + EAST + ":", "headorg", "headdept", "material", "headproject");
        // With no org, the material F7 is cancelled with a prompt, and the following query is
        // refused.
        view.setValue("headorg", null);
        clickF7(view, "material");
        query(view);
        view.setValue("headorg", HQ);
        view.setValue("startdate", day(-800, 0, 0));
        query(view);
        view.setValue("startdate", day(-30, 0, 0));
        query(view);
        ReportList list = view.getControl("reportlistap");
        // 10001 rows is one above the export limit and is refused with a tip. 10000 is allowed.
        for (int rows : new int[] { 10001, 10000 }) {
            list.setRows(rows(rows));
            boolean exported = view.invokeOperation("exportexcel");
            System.out.println("   export of " + rows + " rows: " + (exported ? "goes ahead" : tip(view)));
        }
    }

    /**
     * The login org HQ is not granted this report, so the defaults printed by open show which org
     * the plug-in falls back to.
     */
    private static ReportView supplierTradeSumReport() {
        ReportView view = open("pm_suppliertradesummary_n", null, new SupplierTradeSumRptPlugin(), "headorg", "headsupplier");
        clickF7(view, "headsupplier", "headorg");
        // Supplier 503 belongs to HQ. Choosing orgs EAST and WEST afterwards shows in the print
        // whether the plug-in keeps it.
        view.setValue("headsupplier", new Object[] { 503L });
        view.setValue("headorg", new Object[] { EAST, WEST });
        print(view, "   org changed to " + EAST + ", " + WEST + ":", "headorg", "headsupplier");
        // A second supplier F7 with the new orgs. clickF7 lists the bd_supplier ids that pass its
        // filters.
        clickF7(view, "headsupplier");
        // The start date is saved so one query can run without it and the next with it restored.
        Object start = view.getValue("startdate");
        view.setValue("startdate", null);
        query(view);
        view.setValue("startdate", start);
        query(view);
        ReportList list = view.getControl("reportlistap");
        // Rows are org/supplier pairs: EAST-501, WEST-501 and WEST-502.
        list.getRows().add(new DynamicObject("org", new DynamicObject("id", EAST), "supplier", new DynamicObject("id", 501L)));
        list.getRows().add(new DynamicObject("org", new DynamicObject("id", WEST), "supplier", new DynamicObject("id", 501L)));
        list.getRows().add(new DynamicObject("org", new DynamicObject("id", WEST), "supplier", new DynamicObject("id", 502L)));
        // Drill-down is tried with nothing selected, with rows 0 and 2 (different orgs and
        // suppliers), and with rows 0 and 1 (one supplier in two orgs).
        for (int[] rows : new int[][] { {}, { 0, 2 }, { 0, 1 } }) {
            list.select(rows);
            linkDetails(view);
        }
        return view;
    }

    /**
     * A drill-down counts as opened only when the shown-form list grows. The first new entry sits
     * at index opened because earlier forms stay in the list. Otherwise the latest tip explains
     * the refusal.
     */
    private static void linkDetails(ReportView view) {
        int opened = view.getShownForms().size();
        view.<Toolbar>getControl("toolbarap").click("linkdetails");
        if (view.getShownForms().size() == opened) {
            System.out.println("   linkdetails: " + tip(view));
            return;
        }
        ReportShowParameter form = (ReportShowParameter) view.getShownForms().get(opened);
        System.out.println("   linkdetails opens " + form.getFormId() + " (" + form.getOpenStyle().getShowType()
                + ", isLinkDetails " + form.getCustomParam("isLinkDetails") + ", permission " + form.getPermissionItemId()
                + ", page " + form.getPageId() + ")\n     filter " + form.getReportQueryParam().getFilter().getFilterItems());
    }

    /**
     * isFormBill is passed in the opening param. A non-null param also makes open set showkeycols
     * before the plug-in opens.
     */
    private static void historicalPriceReport() {
        ReportQueryParam opening = new ReportQueryParam();
        opening.getCustomParam().put("isFormBill", "1");
        ReportView view = open(PRICE_FORM, opening, new PurHistoricalPriceReportPlugin(), "orgfield", "supplierfield",
                "materialfield", "operatorfield", "operatorgroupfield", "deptfield", "biztypefield", "pricesourceentityfield");
        // The opening filter is printed after open, so it shows any items the plug-in wrote into
        // the param.
        System.out.println("   operatorfield enabled: " + view.isEnabled("operatorfield") + ", opening filter: "
                + opening.getFilter().getFilterItems());
        clickF7(view, "orgfield", "materialfield", "supplierfield", "operatorgroupfield", "operatorfield", "deptfield",
                "biztypefield", "pricesourceentityfield");
        // After group 301 is chosen, operator 401 (the user's entry in group 301) is picked.
        view.setValue("operatorgroupfield", new Object[] { 301L });
        System.out.println("   operator group 301 chosen, operatorfield enabled: " + view.isEnabled("operatorfield"));
        clickF7(view, "operatorfield");
        view.setValue("operatorfield", new Object[] { 401L });
        // Biztype is set while a price source is chosen, then the source is cleared. The print
        // shows whether clearing it reset biztype.
        view.setValue("pricesourceentityfield", 9101L);
        view.setValue("biztypefield", new Object[] { 110L });
        view.setValue("pricesourceentityfield", null);
        print(view, "   price source cleared:", "pricesourceentityfield", "biztypefield");
        view.setValue("deptfield", new Object[] { 8001L });
        view.setValue("orgfield", new Object[] { WEST });
        print(view, "   org changed to " + WEST + ":", "orgfield", "materialfield", "supplierfield", "operatorfield",
                "operatorgroupfield", "deptfield");
        System.out.println("   operatorfield enabled: " + view.isEnabled("operatorfield"));
        query(view);
        // The rows are added after a query and before a second one. They cover a currency with
        // precision 2, one with precision 6, an unknown currency, a zero rate and null values, so
        // the print shows how each rate is formatted.
        view.setValue("pricesourceentityfield", 9101L);
        ReportList list = view.getControl("reportlistap");
        list.getRows().add(new DynamicObject("settlecurrency", new DynamicObject("id", 1L), "discountrate", new BigDecimal("12.34565")));
        list.getRows().add(new DynamicObject("settlecurrency", new DynamicObject("id", 2L), "discountrate", new BigDecimal("3.14159265")));
        list.getRows().add(new DynamicObject("settlecurrency", new DynamicObject("id", 9L), "discountrate", new BigDecimal("7.123456")));
        list.getRows().add(new DynamicObject("settlecurrency", new DynamicObject("id", 1L), "discountrate", new BigDecimal("0.000")));
        list.getRows().add(new DynamicObject("settlecurrency", null, "discountrate", null));
        query(view);
        System.out.println("   discount rates shown: "
                + list.getRows().stream().map(r -> String.valueOf(r.get("discountrate"))).collect(Collectors.joining(", ")));
    }

    private static void joinFinApBills() {
        System.out.println("4. JoinFinApBillFunction.reduce, one group a supplier:");
        // Nine fields are declared but only seven are named as the function's source columns.
        // invoicedamt and settledamt are null in every input row.
        DataType any = new DataType();
        RowMeta meta = new RowMeta(new Field("id", any), new Field("billentryid", any), new Field("invoicesupplier", any),
                new Field("entrysettleorg", any), new Field("summarytype", any), new Field("qty", new BigDecimalType()),
                new Field("amount", new BigDecimalType()), new Field("invoicedamt", new BigDecimalType()),
                new Field("settledamt", new BigDecimalType()));
        JoinFinApBillFunction function = new JoinFinApBillFunction(meta,
                new String[] { "id", "billentryid", "invoicesupplier", "entrysettleorg", "summarytype", "qty", "amount" });
        // Order 1 has entries 11 and 12, which match the EAST payables on core bill 1. Row 12 has
        // a null qty. Order 2 entry 21 has a null amount and no payables.
        List<RowX> rows = List.of(
                new RowX(new Object[] { 1L, 11L, 501L, EAST, 1, new BigDecimal("10"), new BigDecimal("200"), null, null }),
                new RowX(new Object[] { 1L, 12L, 501L, EAST, 1, null, new BigDecimal("80"), null, null }),
                new RowX(new Object[] { 2L, 21L, 502L, WEST, 1, new BigDecimal("5"), null, null, null }));
        // Grouping by index 2 (invoicesupplier) into a LinkedHashMap keeps first-seen order, so
        // supplier 501's group is reduced before 502's.
        Map<Object, List<RowX>> groups = rows.stream()
                .collect(Collectors.groupingBy(r -> r.get(2), LinkedHashMap::new, Collectors.toList()));
        groups.forEach((supplier, group) -> function.reduce(group,
                row -> System.out.println("   supplier " + supplier + " collects " + row)));
    }

    private static void upgradeReportConf(ReportView summary) {
        System.out.println("5. Report configuration upgrade:");
        // The two upgrades run in this order, and the column list is read only after both.
        PmRptConfigUpgradeService.update2026Q1();
        PmRptConfigUpgradeService.update2026Q2();
        ReportDataHandle.loadReportConf("pm_purorderbillrpt_new").getCols().forEach(c -> System.out.println(
                "   " + c.getCol() + " (" + c.getCalType() + (c.isDefShow() ? ", shown)" : ", hidden)")));
        // The seeded rows have no srcentity, so any line printed here belongs to a row the upgrade
        // filled in.
        for (DynamicObject col : QueryServiceHelper.table("scmc_report_conf")) {
            if (col.get("srcentity") != null) {
                System.out.println("   " + col.get("col") + " from " + col.get("fullsrccol") + ", named " + col.get("name")
                        + ", data-segment org " + col.get("datasegorg") + " " + col.get("datasegorgname"));
            }
        }
        System.out.println("   the supplier summary's drill-down after the upgrade:");
        // The same view and selection as the last drill-down, so any difference comes from the
        // upgraded configuration.
        linkDetails(summary);
    }

    /**
     * The filter spans seven days back at 10:15 to today at 9:00, holds two suppliers and one
     * operator, and has an empty operator-group collection to show how an empty choice is treated.
     */
    private static void receivingTimeHelpers() {
        System.out.println("6. Receiving-time report helpers:");
        ReportQueryParam param = new ReportQueryParam();
        FilterInfo filter = param.getFilter();
        filter.addFilterItem("startdate", day(-7, 10, 15));
        filter.addFilterItem("enddate", day(0, 9, 0));
        filter.addFilterItem("purorg", new DynamicObject("id", HQ));
        filter.addFilterItem("supplier", baseData(501L, 502L));
        filter.addFilterItem("operategroup", new DynamicObjectCollection());
        filter.addFilterItem("operator", baseData(401L));
        System.out.println("   getFilters: " + PmReceivingTimeRptHelper.getFilters(filter));
        System.out.println("   getTodayFilters: " + PmReceivingTimeRptHelper.getTodayFilters(filter));
        System.out.println("   getSelectField: " + PmReceivingTimeRptHelper.getSelectField(param));
        System.out.println("   getImSalOutSelectField: " + PmReceivingTimeRptHelper.getImSalOutSelectField());
        System.out.println("   expireFilter: " + PmReceivingTimeRptHelper.expireFilter(param));
        System.out.println("   todayFilter: " + PmReceivingTimeRptHelper.todayFilter());
        // Only the first date returned is used for the start and end conversions printed below.
        List<Date> searchDate = PmReceivingTimeRptHelper.getSearchDate(param);
        Date date = searchDate.get(0);
        System.out.println("   getSearchDate: " + searchDate + "; getStartOrEndDate of "
                + PmReceivingTimeRptHelper.getStringDate1(date) + ": "
                + PmReceivingTimeRptHelper.getStringDate1(PmReceivingTimeRptHelper.getStartOrEndDate(date, false)) + " / "
                + PmReceivingTimeRptHelper.getStringDate1(PmReceivingTimeRptHelper.getStartOrEndDate(date, true))
                + "; getStringDate2: " + PmReceivingTimeRptHelper.getStringDate2(date) + "; getBaseDataPkIds: "
                + PmReceivingTimeRptHelper.getBaseDataPkIds(filter.getDynamicObjectCollection("supplier")));
    }

    private static ReportView open(String formId, ReportQueryParam queryParam, AbstractReportFormPlugin plugin,
            String... f7Fields) {
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId(formId);
        parameter.setQueryParam(queryParam);
        List<Control> controls = new ArrayList<>();
        for (String field : f7Fields) {
            controls.add(new BasedataEdit(field));
        }
        controls.add(new Toolbar("toolbarap"));
        controls.add(new ReportList("reportlistap"));
        ReportView view = new ReportView(parameter, controls.toArray(new Control[0]));
        // showkeycols is set before open so the plug-in sees it while opening.
        if (queryParam != null) {
            view.setValue("showkeycols", "material,supplier");
        }
        view.open(plugin);
        System.out.println("2-3. " + formId + " opened with " + plugin.getClass().getSimpleName());
        print(view, "   defaults:", f7Fields[0], "startdate", "enddate");
        return view;
    }

    /**
     * A cancelled click prints the latest tip and moves on. For selectbill and headsupplier, the
     * same filters are run against the underlying table to list the ids the user could actually
     * pick.
     */
    private static void clickF7(ReportView view, String... fields) {
        for (String field : fields) {
            BeforeF7SelectEvent event = view.<BasedataEdit>getControl(field).clickF7();
            ListShowParameter list = (ListShowParameter) event.getFormShowParameter();
            if (event.isCancel()) {
                System.out.println("   F7 " + field + " cancelled: " + tip(view));
                continue;
            }
            // Copied so that adding the main filter below leaves the list parameter's own list
            // unchanged.
            List<QFilter> filters = new ArrayList<>(list.getListFilterParameter().getQFilters());
            if (list.getListFilterParameter().getFilter() != null) {
                filters.add(list.getListFilterParameter().getFilter());
            }
            System.out.println("   F7 " + field + " lists " + filters + (list.isShowApproved() ? "" : ", unapproved too"));
            // Only these two fields have a table to check against; every other field just prints
            // its filters.
            String entity = "selectbill".equals(field) ? "pm_purapplybill" : "headsupplier".equals(field) ? "bd_supplier" : null;
            if (entity != null) {
                try (DataSet ds = QueryServiceHelper.queryDataSet("list", entity, "id", filters.toArray(new QFilter[0]), "id asc")) {
                    List<Object> ids = new ArrayList<>();
                    ds.forEach(row -> ids.add(row.get("id")));
                    System.out.println("     the user can pick " + entity + " " + ids);
                }
            }
        }
    }

    /**
     * A null param means the plug-in refused the query, and the latest tip gives the reason.
     */
    private static void query(ReportView view) {
        ReportQueryParam param = view.query();
        System.out.println("   query: " + (param == null ? "refused, " + tip(view) : "runs with custom params " + param.getCustomParam()));
    }

    private static void print(ReportView view, String title, String... keys) {
        StringBuilder text = new StringBuilder(title);
        for (String key : keys) {
            Object value = view.getValue(key);
            // Dates print through getStringDate1; every other value prints through its string
            // form.
            text.append(' ').append(key).append('=').append(value instanceof Date
                    ? PmReceivingTimeRptHelper.getStringDate1((Date) value) : value);
        }
        System.out.println(text);
    }

    /**
     * Throws when no tip has been shown yet, so call it only after a refusal. ReportForms.lastTip
     * returns null in that case instead.
     */
    private static String tip(ReportView view) {
        return view.getTips().get(view.getTips().size() - 1);
    }

    private static void grant(String entity, long... orgs) {
        for (long org : orgs) {
            QueryServiceHelper.insert("perm_userorg", "user", USER, "entity", entity, "org", org);
        }
    }

    private static void apply(String billno, long org, Date biztime, String status) {
        QueryServiceHelper.insert("pm_purapplybill", "id", billno, "org", org, "biztime", biztime, "billstatus", status);
    }

    private static void payable(long entryId, Date bizdate, String status, String expenseBills, String invoiced,
            String settled) {
        // Amounts arrive as strings and go through new BigDecimal, so values like "60" keep their
        // exact scale.
        QueryServiceHelper.insert("ap_finapbill", "org", EAST, "asstact", 501L, "billstatus", status, "iswrittenoff", "0",
                "hadwrittenoff", "0", "ispremium", "0", "bizdate", bizdate, "detailentry.corebillid", 1L,
                "detailentry.corebillentryid", entryId, "detailentry.e_expensebillids", expenseBills,
                "detailentry.e_invoicedamt", new BigDecimal(invoiced), "detailentry.settledamt", new BigDecimal(settled));
    }

    /**
     * Row ids run from 0 to count - 1. Only the row count matters for the export check.
     */
    private static DynamicObjectCollection rows(int count) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (int i = 0; i < count; i++) {
            rows.add(new DynamicObject("id", (long) i));
        }
        return rows;
    }

    private static DynamicObjectCollection baseData(Long... ids) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Long id : ids) {
            rows.add(new DynamicObject("id", id));
        }
        return rows;
    }

    /**
     * Midnight is day(offset, 0, 0). day(0, 0, 0) is the value the plug-in test expects for
     * today's default dates.
     */
    private static Date day(int offset, int hour, int minute) {
        return Date.from(LocalDate.now().plusDays(offset).atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant());
    }
}
