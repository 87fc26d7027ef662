/*
 * Filter form plugin for the purchase-application report. When the form opens it defaults the
 * purchasing organization to one the user may use and sets both dates to today. It also narrows or
 * blocks the lookup lists for organization, material, department, project and source bill. It
 * checks the organization and date range before a query runs, and stops plain Excel export above a
 * row limit. Changing the organization clears the department, material and project fields that
 * depend on it.
 */
package kd.scmc.pm.report;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bd.sbd.enums.BillStatusEnum;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.scmc.pm.utils.CommonUtils;

/**
 * @category 采购申请-采购报表插件。
 */
public class PurApplyRptPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {
    /**
     * Page-cache key read when the organization lookup opens; if it holds a JSON list of IDs, that
     * list is used instead of asking the permission service again.
     */
    private static final String HAS_PERMISSION_PUR_ORG = "hasPermissionPurOrg";
    private static final Log log = LogFactory.getLog(PurApplyRptPlugin.class);
    /**
     * Each control is looked up by key and skipped if it is absent from the form, so a layout
     * without one of these fields does not fail; all of them route to beforeF7Select.
     */
    public void registerListener(EventObject e) {
        BasedataEdit purorg=this.getView().getControl("headorg");
        if(purorg!=null){
            purorg.addBeforeF7SelectListener(this);
        }
        BasedataEdit material=this.getView().getControl("material");
        if(material!=null){
            material.addBeforeF7SelectListener(this);
        }
        BasedataEdit dept=this.getView().getControl("headdept");
        if(dept!=null){
            dept.addBeforeF7SelectListener(this);
        }
        BasedataEdit bizuser=this.getView().getControl("headbizuser");
        if(bizuser!=null){
            bizuser.addBeforeF7SelectListener(this);
        }
        BasedataEdit project=this.getView().getControl("headproject");
        if(project!=null){
            project.addBeforeF7SelectListener(this);
        }
        BasedataEdit selectbill=this.getView().getControl("selectbill");
        if(selectbill!=null){
            selectbill.addBeforeF7SelectListener(this);
        }
    }
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = getModel();
        String formId = getView().getFormShowParameter().getFormId();
        long orgId = RequestContext.get().getOrgId();
        // Permitted organizations come from the form's own ID, whereas the lookup filter in
        // beforeF7Select uses the fixed entity "pm_purapplyrpt".
        List<Long> purorgList = getHasPermissionOrg(formId, OrgViewTypeEnum.IS_PURCHASE.getViewType());
        // Dates are defaulted only inside this branch, so a user with no permitted purchasing
        // organization gets neither an organization nor dates.
        if(purorgList != null && !purorgList.isEmpty()){
            if(purorgList.contains(orgId)){
                model.setValue("headorg",orgId);
            }else{
                model.setValue("headorg",purorgList.get(0));
            }
            Object startdate = model.getValue("startdate");
            Object enddate = model.getValue("enddate");
            // Existing dates, for example from a restored filter, are kept; defaults apply only
            // when both are empty.
            if(startdate == null && enddate==null) {
                //默认时间
                setdefaultDate();
            }
        }
    }

    /**
     * Both dates get today at 00:00:00.000 in the server's default time zone, so the default range
     * is a single day.
     */
    private void setdefaultDate() {
        IDataModel model = getModel();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        model.setValue("startdate", cal.getTime());
        model.setValue("enddate", cal.getTime());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof FormOperate) {
            String opKey = ((FormOperate) args.getSource()).getOperateKey();
            if ("exportexcel".equals(opKey)) {
                ReportList reportList = getControl("reportlistap");
                int count = reportList.getAbstractReportModel().getRowCount();
                // The limit is 10000 rows; the message placeholder receives 1 because the message
                // states the limit in units of ten thousand.
                if (count > 10000) {
                    args.setCancel(true);
                    String cancelMsg = String.format(
                            ResManager.loadKDString("报表数据量已超%1$d万条，导出已停止，请使用“异步导出”按钮下载报表。", "PM-E-871458", "scmc-pm-report", new Object[0]), 1);
                    args.setCancelMessage(cancelMsg);
                }
            }
        }
    }

    /**
     * One handler serves all registered lookups and branches on the field key; a field with no
     * case, such as headbizuser, opens unfiltered.
     */
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        ListShowParameter showParameter= (ListShowParameter)e.getFormShowParameter();
        // Read once up front because most branches need the organization and cancel the lookup if
        // it is empty.
        DynamicObject orghead= (DynamicObject) getModel().getValue("headorg");
        switch (fieldKey){
            case "headorg":
                String purpkSet = this.getPageCache().get(HAS_PERMISSION_PUR_ORG);
                // An empty string counts the same as no cache entry.
                if (purpkSet == null || purpkSet.length() < 1){
                    List<Long> orgList = getHasPermissionOrg("pm_purapplyrpt", OrgViewTypeEnum.IS_PURCHASE.getViewType());
                    showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgList));
                }else{
                    showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", SerializationUtils.fromJsonString(purpkSet, List.class)));
                }
                break;
            case "selectbill":
                if(orghead==null){
                    this.getView().showTipNotification(ResManager.loadKDString("请选择采购组织。", "PurApplyRptPlugin_1", "scmc-pm-report",new Object[0]));
                    e.setCancel(true);
                    return;
                }
                List<QFilter> qfilters=new ArrayList<>();
                QFilter qFilterOrg= new QFilter("org", "=", orghead.getPkValue());
                qfilters.add(qFilterOrg);
                Date startdate=(Date)getModel().getValue("startdate");
                Date enddate=(Date)getModel().getValue("enddate");
                // The date filter is added only when both dates are set; with one missing, bills
                // of the organization from any date are listed.
                if(startdate!=null&&enddate!=null){
                    // Start is widened to midnight and end to 23:59:59 of its day, so bills dated
                    // on the end day still match.
                    QFilter qFilterStartDate = new QFilter("biztime", ">=", getStartOrEndDate(startdate,false));
                    qfilters.add(qFilterStartDate);
                    QFilter qFilterEndDate = new QFilter("biztime", "<=", getStartOrEndDate(enddate,true));
                    qfilters.add(qFilterEndDate);
                }
                // Only audited bills are offered as source bills.
                qfilters.add(new QFilter("billstatus", "in", new String[]{BillStatusEnum.AUDIT.getValue()}));
                showParameter.getListFilterParameter().setQFilters(qfilters);
                break;
            case "headproject":
            case "material":
                if(orghead==null){
                    this.getView().showTipNotification(ResManager.loadKDString("请选择采购组织。", "PurApplyRptPlugin_1", "scmc-pm-report",new Object[0]));
                    e.setCancel(true);
                    return;
                }
                showParameter.setShowApproved(false);
                break;
            case "headdept" :
                if(orghead==null){
                    this.getView().showTipNotification(ResManager.loadKDString("请选择采购组织。", "PurApplyRptPlugin_1", "scmc-pm-report",new Object[0]));
                    e.setCancel(true);
                    return;
                }
                break;
            default:;
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam param) {
        // The base result is not used; this method's own checks decide whether the query runs.
        super.verifyQuery(param);
        FilterInfo filter = param.getFilter();
        DynamicObject org = filter.getDynamicObject("headorg");
        if (org==null){
            this.getView().showTipNotification(ResManager.loadKDString("请选择采购组织。", "PurApplyRptPlugin_1", "scmc-pm-report",new Object[0]));
            return false;
        }
        Date startdate=filter.getDate("startdate");
        Date enddate=filter.getDate("enddate");
        if(startdate==null||enddate==null){
            this.getView().showTipNotification(ResManager.loadKDString("请选择日期。", "PurApplyRptPlugin_2", "scmc-pm-report",new Object[0]));
            return false;
        }
        else{
            // 时间范围默认可选一年，可通过自定义参数修改
            int diffYear = 1;
            try {
                if (this.getView().getFormShowParameter().getCustomParam("diffYear") != null) {
                    Object diffYearParam = this.getView().getFormShowParameter()
                            .getCustomParam("diffYear");
                    // A non-numeric value throws before the assignment, so the catch logs it and
                    // the one-year default stays in effect.
                    diffYear = Integer.parseInt(diffYearParam.toString());
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }
            Instant instant = enddate.toInstant();
            ZoneId zone = ZoneId.systemDefault();
            LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, zone);
            // Traced example: with diffYear 2 and an end date at 15:00, the earliest allowed start
            // is midnight on the same calendar day two years earlier; any start before that
            // midnight is rejected.
            LocalDate earliestStartDate = localDateTime.toLocalDate().minusYears(diffYear);
            if(startdate.before(java.sql.Date.valueOf(earliestStartDate))){
                String message = String.format(
                        ResManager.loadKDString("日期范围不允许超过%s年。", "PM-E-580665", "scmc-pm-report",
                                new Object[0]),
                        diffYear);
                getView().showTipNotification(message);
                return false;
            }
            return true;
        }


    }
    /**
     * Converts the permission service's organization maps into a list of their IDs. It returns
     * null, not an empty list, when CommonUtils.isNull holds for the result, so callers must check
     * for null.
     */
    public static List<Long> getHasPermissionOrg(String entityName, String orgViewType) {
        // 获取有权限的组织
        List<Map<String, String>> hasPermissionOrgs =
                OrgViewServiceHelper.getAllPermissionOrgs(entityName, orgViewType);
        if (CommonUtils.isNull(hasPermissionOrgs)) {
            return null;
        }
        // 循环遍历
        List<Long> orgs = new ArrayList<>(hasPermissionOrgs.size());
        for (Map<String, String> tempOrg : hasPermissionOrgs) {
            // id字段
            Long tempOrgId = Long.valueOf(tempOrg.get("id"));
            orgs.add(tempOrgId);
        }
        return orgs;
    }
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataModel model=getModel();
        String key = e.getProperty().getName();
        // Department, material and project are cleared because their lookups depend on the chosen
        // organization; the business user and source bill are left as they are.
        switch (key) {
            case "headorg":
                model.setValue("headdept", null);
                model.setValue("material", null);
                model.setValue("headproject", null);
                break;
            default:
        }
    }

    /**
     * 取当天的开始或结束时间
     */
    private Date getStartOrEndDate(Date date,boolean isEnd) {
        // Only hour, minute and second are set, and milliseconds for the start. The end keeps the
        // input date's milliseconds.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if (isEnd) {
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
        }
        else {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
        return cal.getTime();
    }
}
