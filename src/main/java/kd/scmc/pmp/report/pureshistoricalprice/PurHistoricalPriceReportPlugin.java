/*
 * Drives the filter panel of the purchase historical unit price report. When the form opens it
 * fills a default purchasing organization and date range. Each lookup field's choices are limited
 * by the chosen organizations, or by the chosen operator groups or price source document.
 * Dependent fields are cleared when their parent changes, and a query is refused without an
 * organization, a date or a price source document. Before the query, filter values are copied into
 * the custom parameters under the same keys. Afterwards each row's discount rate is rounded to its
 * settlement currency's price precision.
 */
package kd.scmc.pmp.report.pureshistoricalprice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.scmc.pm.report.helper.PurRptHelper;
import kd.scmc.pm.report.suppliertradesum.SupplierTradeSumRptPlugin;
import kd.scmc.pmp.report.helper.MultiOrgHelper;
import kd.scmc.pmp.report.helper.PurHistoricalPriceRptHelper;

/**
 * 采购历史单价报表-报表插件
 */
public class PurHistoricalPriceReportPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        ReportShowParameter showParameter = (ReportShowParameter) this.getView().getFormShowParameter();
        // This runs only when the report is opened with the custom parameter isFormBill equal to
        // "1". The incoming filter then gets the model's current showkeycols value with a
        // multi-combo "like" comparison, and an existing showkeycols item is left untouched.
        if ((showParameter.getReportQueryParam() != null) && ("1".equals(showParameter.getReportQueryParam().getCustomParam().get("isFormBill")))) {
            FilterInfo filterInfo = showParameter.getReportQueryParam().getFilter();
            if (!filterInfo.containProp("showkeycols")) {
                String showkeycols = (String) this.getModel().getValue("showkeycols");
                showParameter.getReportQueryParam().getFilter().addFilterItem("showkeycols",
                        showkeycols,
                        CompareTypeEnum.MULTICOMBOBOXLIKE.getId());
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // beforeF7Select switches on the property name, so a lookup reaches it only if it is
        // registered here; a new lookup field needs both a line here and a case there.
        final BasedataEdit org = this.getView().getControl("orgfield");
        org.addBeforeF7SelectListener(this);
        final BasedataEdit supplier = this.getView().getControl("supplierfield");
        supplier.addBeforeF7SelectListener(this);
        final BasedataEdit material = this.getView().getControl("materialfield");
        material.addBeforeF7SelectListener(this);
        final BasedataEdit bizoperator = this.getView().getControl("operatorfield");
        bizoperator.addBeforeF7SelectListener(this);
        final BasedataEdit bizoperatorgroup = this.getView().getControl("operatorgroupfield");
        bizoperatorgroup.addBeforeF7SelectListener(this);
        final BasedataEdit bizdept = this.getView().getControl("deptfield");
        bizdept.addBeforeF7SelectListener(this);
        final BasedataEdit biztype = this.getView().getControl("biztypefield");
        biztype.addBeforeF7SelectListener(this);
        final BasedataEdit priceSourceEntity = this.getView().getControl("pricesourceentityfield");
        priceSourceEntity.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //设置默认采购组织为当前登录组织
        final DynamicObjectCollection org = (DynamicObjectCollection) this.getModel().getValue("orgfield");
        // The organization is defaulted only while it is empty. The login organization is used if
        // it is in the permitted purchasing list, otherwise the list's first entry. With no
        // permitted organization the field stays empty and verifyQuery later refuses the query.
        if (org == null || org.isEmpty()) {
            final String formId = this.getView().getFormShowParameter().getFormId();
            final List<Long> orgList = SupplierTradeSumRptPlugin.getHasPermissionOrg(formId,
                    OrgViewTypeEnum.IS_PURCHASE.getViewType());
            if (orgList != null && orgList.size() > 0) {
                final long orgId = RequestContext.get().getOrgId();
                if (orgList.contains(orgId)) {
                    this.getModel().setValue("orgfield", new Object[]{orgId});
                } else {
                    this.getModel().setValue("orgfield", new Object[]{orgList.get(0)});
                }
            }
        }

        //设置开始日期和结束日期默认值
        final Object startdate = this.getModel().getValue("startdate");
        final Object enddate = this.getModel().getValue("enddate");
        // If either date is missing, both are reset: the start moves back one calendar month from
        // now and the end is today. Calendar clamps the day, so on 31 March the start becomes the
        // last day of February.
        if ((startdate == null) || (enddate == null)) {

            final Calendar startMonth = Calendar.getInstance();
            startMonth.add(Calendar.MONTH, -1);
            startMonth.set(Calendar.DAY_OF_MONTH, startMonth.get(Calendar.DAY_OF_MONTH));
            this.getModel().setValue("startdate", startMonth.getTime()); // 默认时间从当前日期的一月前
            this.getModel().setValue("enddate", TimeServiceHelper.today()); // 当天
        }
        //采购组没填写相应组员不能填
        final DynamicObjectCollection operateGroup = (DynamicObjectCollection) this.getModel()
                .getValue("operatorgroupfield");
        // The operator field is usable only while an operator group is chosen, matching
        // changeOperatorGroup and the operatorfield case of beforeF7Select.
        if ((operateGroup == null) || (operateGroup.size() == 0)) {
            this.getView().setEnable(Boolean.FALSE, "operatorfield");
        } else {
            this.getView().setEnable(Boolean.TRUE, "operatorfield");
        }
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent e) {
        final String key = e.getProperty().getName();
        ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
        // The organization value is read once here and shared by the material, supplier, operator
        // group and department cases.
        DynamicObjectCollection org = (DynamicObjectCollection) this.getModel().getValue("orgfield");
        List<Long> listOrgId = null;
        switch (key) {
            case "orgfield":
                // The organization lookup offers only organizations from the same permitted
                // purchasing list that beforeBindData uses for its default.
                final String formId = this.getView().getFormShowParameter().getFormId();
                final List<Long> orgList = SupplierTradeSumRptPlugin.getHasPermissionOrg(formId,
                        OrgViewTypeEnum.IS_PURCHASE.getViewType());
                formShowParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgList));
                break;
            case "materialfield":
                // Materials are limited by the base-data filter for the chosen organizations; if
                // the helper returns null, no filter is set. Without an organization a tip is
                // shown, the selection is cancelled, and the return skips the rest of the method.
                if ((org != null) && !org.isEmpty()) {
                    listOrgId = getBaseDataPkIds(org);
                    QFilter bd_material = PurRptHelper.getBaseDataFilter("bd_material", listOrgId);
                    if (bd_material != null) {
                        formShowParameter.getListFilterParameter().setFilter(bd_material);
                    }
                    formShowParameter.setShowApproved(false);
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择采购组织。",
                            "PurHistoricalPriceRptPlugin_0", "scmc-pmp-report")); //  取消事件
                    e.setCancel(true);
                    return;
                }
                break;
            case "supplierfield":
                // The supplier lookup follows the same rule as materials, using the supplier
                // base-data filter for the chosen organizations.
                if ((org != null) && !org.isEmpty()) {
                    listOrgId = getBaseDataPkIds(org);
                    QFilter bd_supplier = PurRptHelper.getBaseDataFilter("bd_supplier", listOrgId);
                    if (bd_supplier != null) {
                        formShowParameter.getListFilterParameter().setFilter(bd_supplier);
                    }
                    formShowParameter.setShowApproved(false);
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择采购组织。",
                            "PurHistoricalPriceRptPlugin_0", "scmc-pmp-report")); //  取消事件
                    e.setCancel(true);
                    return;
                }
                break;
            case "operatorgroupfield":
                if ((org != null) && (org.size() != 0)) {
                    listOrgId = getBaseDataPkIds(org);
                    // The organization-group filter is set first. When a base-data filter also
                    // exists, it is replaced by the AND of both, so a group must pass both
                    // filters.
                    QFilter f = MultiOrgHelper.getOrgGrpQfilter(listOrgId);
                    formShowParameter.getListFilterParameter().setFilter(f);
                    QFilter bd_operatorgroup = PurRptHelper.getBaseDataFilter("bd_operatorgroup", listOrgId);
                    if (bd_operatorgroup != null) {
                        formShowParameter.getListFilterParameter().setFilter(f.and(bd_operatorgroup));
                    }
                    formShowParameter.setShowApproved(false);
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择采购组织。",
                            "PurHistoricalPriceRptPlugin_0", "scmc-pmp-report")); //  取消事件
                    e.setCancel(true);
                    return;
                }
                break;
            case "operatorfield":
                final DynamicObjectCollection operateGroup = (DynamicObjectCollection) this.getModel()
                        .getValue("operatorgroupfield");
                // Operators depend on the chosen operator groups, not on the organization; see
                // filterOperatorsByGroups.
                if ((operateGroup != null) && (operateGroup.size() != 0)) {
                    final List<Long> groups = getBaseDataPkIds(operateGroup);
                    filterOperatorsByGroups(groups, formShowParameter);
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择采购组。",
                            "PurHistoricalPriceRptPlugin_2", "scmc-pmp-report")); //  取消事件
                    e.setCancel(true);
                    return;
                }
                break;
            case "deptfield":
                // Departments only require an organization to be chosen; no list filter is added
                // here.
                if ((org == null) || (org.size() == 0)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择采购组织。",
                            "PurHistoricalPriceRptPlugin_0", "scmc-pmp-report")); //  取消事件
                    e.setCancel(true);
                    return;
                }
                break;
            case "biztypefield":
                // A business type can be picked only after a price source document is chosen;
                // propertyChanged clears it when that document is removed.
                Object value = this.getModel().getValue("pricesourceentityfield");
                if (value == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择“价格来源单据”。",
                            "PurHistoricalPriceRptPlugin_3", "scmc-pmp-report"));//取消事件
                    e.setCancel(true);
                    return;
                }
                formShowParameter.setShowApproved(false);
                break;
            case "pricesourceentityfield":
                // The allowed source documents are the distinct srcentity values mapped to this
                // report's repository entity in the column-map table. The try-with-resources block
                // closes the DataSet before the filter is built.
                Set<String> entitySet = new HashSet<>(2);
                QFilter qFilter = new QFilter("repoentity", "=", "pur_historicalprice_repo");
                try (DataSet ds = QueryServiceHelper.queryDataSet("getReportInfo", "scmc_report_colmap", "srcentity",
                        qFilter.toArray(), null)) {
                    for (Row row : ds) {
                        entitySet.add(row.getString("srcentity"));
                    }
                }
                formShowParameter.getListFilterParameter().setFilter(new QFilter("number", "in", entitySet));
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs e) {
        final String key = e.getProperty().getName();
        final ChangeData[] changeData = e.getChangeSet();
        // Only the first change entry's new value is used for the field that changed.
        final Object newValue = changeData[0].getNewValue();
        switch (key) {
            case "operatorgroupfield":
                changeOperatorGroup((DynamicObjectCollection) newValue);
                break;
            case "orgfield":
                // Changing the organization clears every lookup filtered by it, so no choice made
                // under a previous organization remains.
                this.getModel().setValue("materialfield", null);
                this.getModel().setValue("supplierfield", null);
                this.getModel().setValue("operatorfield", null);
                this.getModel().setValue("operatorgroupfield", null);
                this.getModel().setValue("deptfield", null);
                break;
            case "pricesourceentityfield":
                // Clearing the price source document also clears the business type, which depends
                // on it; a new non-null value keeps the current business types.
                if (newValue == null) {
                    this.getModel().setValue("biztypefield", null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean verifyQuery(final ReportQueryParam queryParam) {

        super.verifyQuery(queryParam);
        FilterInfo filter = queryParam.getFilter();
        DynamicObjectCollection org = filter.getDynamicObjectCollection("orgfield");
        DynamicObject priceEntity = filter.getDynamicObject("pricesourceentityfield");
        // Checks run in order: organization, then dates, then price source document. The first
        // failure shows its tip and returns false, so only one message appears per attempt.
        if (org == null || org.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择采购组织。",
                    "PurHistoricalPriceRptPlugin_0", "scmc-pmp-report")); //  取消事件
            return false;
        }
        Date startdate = filter.getDate("startdate");
        Date enddate = filter.getDate("enddate");
        // Both dates empty is refused. With only one date, no range check is made. With both
        // dates, getTimeRange must return true; its tip says the range must fit within one year.
        if (startdate == null && enddate == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择日期。",
                    "PurHistoricalPriceRptPlugin_5", "scmc-pmp-report"));
            return false;
        } else if (startdate != null && enddate != null) {
            if (!PurHistoricalPriceRptHelper.getTimeRange(startdate, enddate)) {
                this.getView().showTipNotification(ResManager.loadKDString("所选日期范围应控制在一年以内，请重新选择。",
                        "PurHistoricalPriceRptPlugin_4", "scmc-pmp-report"));
                return false;
            }
        }
        if(priceEntity == null){
            this.getView().showTipNotification(ResManager.loadKDString("请选择“价格来源单据”。",
                    "PurHistoricalPriceRptPlugin_3", "scmc-pmp-report"));//取消事件
            return false;
        }
        return true;
    }

    @Override
    public void beforeQuery(final ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        FilterInfo filterInfo = queryParam.getFilter();
        // Each value is stored under its filter field's own key for the query side to read. The
        // organization and other multi-select fields go in as collections, the price source
        // document as a single object, and virtualfield as a Boolean.
        queryParam.getCustomParam().put("orgfield", filterInfo.getDynamicObjectCollection("orgfield"));
        queryParam.getCustomParam().put("startdate", filterInfo.getDate("startdate"));
        queryParam.getCustomParam().put("enddate", filterInfo.getDate("enddate"));
        queryParam.getCustomParam().put("materialfield", filterInfo.getDynamicObjectCollection("materialfield"));
        queryParam.getCustomParam().put("deptfield", filterInfo.getDynamicObjectCollection("deptfield"));
        queryParam.getCustomParam().put("operatorgroupfield",
                filterInfo.getDynamicObjectCollection("operatorgroupfield"));
        queryParam.getCustomParam().put("pricesourceentityfield", filterInfo.getDynamicObject(
                "pricesourceentityfield"));
        queryParam.getCustomParam().put("biztypefield", filterInfo.getDynamicObjectCollection("biztypefield"));
        queryParam.getCustomParam().put("operatorfield", filterInfo.getDynamicObjectCollection("operatorfield"));
        queryParam.getCustomParam().put("supplierfield", filterInfo.getDynamicObjectCollection("supplierfield"));
        queryParam.getCustomParam().put("virtualfield", filterInfo.getBoolean("virtualfield"));
    }

    private void changeOperatorGroup(final DynamicObjectCollection operatorGroup) {
        // Operators are cleared in both branches, since ones chosen under the old groups may not
        // belong to the new ones. Only enablement depends on whether any group remains.
        if ((operatorGroup == null) || (operatorGroup.size() == 0)) {
            this.getModel().setValue("operatorfield", null);
            this.getView().setEnable(Boolean.FALSE, "operatorfield");
        } else {
            this.getModel().setValue("operatorfield", null);
            this.getView().setEnable(Boolean.TRUE, "operatorfield");
        }
    }

    private static List<Long> getBaseDataPkIds(final DynamicObjectCollection col) {
        // Returns null, not an empty list, for a null or empty collection. Otherwise it reads
        // fbasedataid_id from each multi-select entry in order, keeping duplicates.
        if ((col == null) || (col.size() < 1)) {
            return null;
        }
        final List<Long> pkIds = new ArrayList<Long>(col.size());
        for (int i = 0; i < col.size(); ++i) {
            final DynamicObject baseData = col.get(i);
            pkIds.add((Long) baseData.get("fbasedataid_id"));
        }
        return pkIds;
    }

    private static void filterOperatorsByGroups(final List<Long> list, final ListShowParameter showParameter) {

        // With no group ids, the filter 1!=1 matches no row, so the operator list shows nothing
        // instead of every operator.
        if ((list != null) && (list.size() > 0)) {
            final QFilter filter = new QFilter("operatorgrpid", "in", list);
            showParameter.getListFilterParameter().setFilter(filter);
        } else {

            final QFilter filter = QFilter.of("1!=1");
            showParameter.getListFilterParameter().setFilter(filter);
        }
    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        // Only delegates to the base class; row formatting happens in processRowData.
        super.afterQuery(queryParam);
    }

    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowDatas, ReportQueryParam queryParam) {
        super.processRowData(gridPK, rowDatas, queryParam);
        // Returning on an empty page avoids a currency load with an empty "in" filter.
        if (rowDatas.isEmpty()) {
            return;
        }

        // Distinct currency ids are gathered first, so one cached load fetches the price precision
        // of every currency on the page.
        Set<Long> currencyIds = new HashSet<>(10);
        for (DynamicObject row : rowDatas) {
            Object settlecurrency = row.get("settlecurrency");
            if (settlecurrency != null) {
                currencyIds.add(((DynamicObject) settlecurrency).getLong("id"));
            }
        }
        QFilter pkFilter = new QFilter("id", "in", currencyIds);

        Map<Object, DynamicObject> load = BusinessDataServiceHelper.loadFromCache("bd_currency", "id,priceprecision",
                new QFilter[]{pkFilter});
        Map<Long, Integer> currencyAndPricePrecision = new HashMap<>(10);
        if (load != null && !load.isEmpty()) {
            load.values().forEach(baseData -> currencyAndPricePrecision.put(baseData.getLong("id"), baseData.getInt(
                    "priceprecision")));
        }
        for (DynamicObject row : rowDatas) {
            // The default precision is 4. It is replaced by the currency's price precision only if
            // the row has a settlement currency found in the loaded map.
            int precision = 4;
            Object settlecurrency = row.get("settlecurrency");
            Object discountrate = row.get("discountrate");
            // Only non-null, non-zero discount rates are rescaled with HALF_UP. For example,
            // 12.345678 becomes 12.35 for a currency with precision 2, or 12.3457 with the default
            // 4; zero rates keep their scale.
            if ((discountrate != null) && (BigDecimal.ZERO.compareTo((BigDecimal) discountrate) != 0)) {
                if (settlecurrency instanceof DynamicObject) {
                    Long currencyId = ((DynamicObject) settlecurrency).getLong("id");
                    Integer pricePrecision = currencyAndPricePrecision.get(currencyId);
                    if (pricePrecision != null) {
                        precision = pricePrecision;
                    }
                }
                row.set("discountrate", ((BigDecimal) discountrate).setScale(precision, RoundingMode.HALF_UP));
            }
        }
    }
}
