/*
 * Drives the supplier cumulative trade report form. On registration it hooks the purchase-org and
 * supplier pickers and the toolbar. A new form gets a default org and today's dates. The pickers
 * are limited to orgs the user may use, and suppliers to those of the chosen orgs. Changing the
 * org clears the supplier. A query needs an org and both dates, and its filter values are copied
 * into custom parameters. The linkdetails button opens the order detail report for the selected
 * rows. getHasPermissionOrg supplies the permitted org ids both for the default org and for the
 * org picker.
 */
package kd.scmc.pm.report.suppliertradesum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.sbd.enums.BillStatusEnum;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.bos.session.SHAUtils;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.core.ReportDataHandle;
import kd.bplat.scmc.report.util.ReportUtil;
import kd.scmc.pm.report.helper.PurRptHelper;
import kd.scmc.pm.utils.CommonUtils;

/**
 * 供应商累计交易统计表报表插件
 */
public class SupplierTradeSumRptPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {

	/**
	 * Page-cache key that beforeF7Select reads; a non-empty value is taken as a JSON list of org
	 * ids and replaces the permission lookup.
	 */
	private static final String HAS_PERMISSION_PUR_ORG = "hasPermissionPurOrg";

	@Override
	public void registerListener(EventObject e) {
		/* 采购组织(表头)增加授权 */
		BasedataEdit purorg = this.getView().getControl("headorg");
		if (purorg != null) {
			// One listener serves both pickers, and beforeF7Select tells them apart by property
			// name.
			purorg.addBeforeF7SelectListener(this);
		}

		/* 供应商(表头)限制 */
		BasedataEdit supplier = this.getView().getControl("headsupplier");
		if (supplier != null) {
			supplier.addBeforeF7SelectListener(this);
		}
		// Needed so itemClick receives toolbar clicks.
		this.addItemClickListeners("toolbarap");

	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		IDataModel model = this.getModel();
		String formId = this.getView().getFormShowParameter().getFormId();
		long orgId = RequestContext.get().getOrgId();

		// 取采购用户当前组织:1)当前登录组织有权限，取当前登录组织；2)否则取有权限的组织集合第一个组织；
		List<Long> purorgList = getHasPermissionOrg(formId, OrgViewTypeEnum.IS_PURCHASE.getViewType());
		if (purorgList == null || purorgList.isEmpty()) { // 无采购组织，跳出
			return;
		}
		
		// orgId autoboxes to Long, so contains compares by value.
		if (purorgList.contains(orgId)) { // 1)当前登录组织有权限，取当前登录组织
			// headorg is multi-select, so it is set with a one-element array.
			model.setValue("headorg", new Object[] { orgId });
		} else { // 2)否则取有权限的组织集合第一个组织
			model.setValue("headorg", new Object[] { purorgList.get(0) });
		}

		// 只有当日期为空时才设置默认日期
		Object startdate = model.getValue("startdate");
		Object enddate = model.getValue("enddate");
		
		// Defaults apply only when both dates are empty; if either is set, neither is overwritten.
		if (startdate == null && enddate == null) {
			this.setdefaultDate();
		}
	}

	/**
	 * 日期默认为当天
	 */
	private void setdefaultDate() {
		IDataModel model = this.getModel();

		// Midnight today in local time, used for both start and end.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		model.setValue("startdate", cal.getTime());
		model.setValue("enddate", cal.getTime());
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		String fieldKey = e.getProperty().getName();

		ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
		// The chosen orgs are expanded by PurRptHelper.getAllOrg, and the result is used only for
		// the supplier filter; an empty selection yields an empty list.
		DynamicObjectCollection orghead = (DynamicObjectCollection) this.getModel().getValue("headorg");// 采购组织
		List<Long> listOrgId = null;
		if (orghead != null) {
			listOrgId = PurRptHelper.getAllOrg(orghead, false);
		}else {
			listOrgId = new ArrayList<>();
		}
		
		switch (fieldKey) {
		case "headorg": // 采购组织(表头)增加授权
			// 页面缓存中有授权组织时按缓存过滤，否则查询当前用户有权限的采购组织
			String purpkSet = this.getPageCache().get(SupplierTradeSumRptPlugin.HAS_PERMISSION_PUR_ORG);
			if (purpkSet != null && purpkSet.length() >= 1) { // 已经授权
				showParameter.getListFilterParameter().setFilter(
						new QFilter("id", "in", SerializationUtils.fromJsonString(purpkSet, List.class)));
			} else {
				// Without a cached list, permitted purchase orgs are looked up under this report's
				// entity id.
				List<Long> orgList = getHasPermissionOrg("pm_suppliertradesummary_n",
						OrgViewTypeEnum.IS_PURCHASE.getViewType());
				showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgList));
			}

			break;

		case "headsupplier": // 供应商(表头)受组织限制
			// A supplier cannot be picked before any org: a tip is shown and the picker is
			// cancelled.
			if ((orghead == null || orghead.size() == 0)) {
				getView().showTipNotification(
						ResManager.loadKDString("请选择采购组织。", "SupplierTradeSumRptPlugin_1", "scmc-pm-report", new Object[0]));
				e.setCancel(true);
			} else {
				// The supplier filter built from the chosen orgs is added to the list's existing
				// filters.
				QFilter filter = PurRptHelper.getBaseDataFilter("bd_supplier", listOrgId);
				showParameter.getListFilterParameter().getQFilters().add(filter);
				showParameter.setShowApproved(false);
			}
			break;
		}
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		IDataModel model = this.getModel();
		String key = e.getProperty().getName();
		switch(key) {
		case "headorg":// 采购组织，清空供应商字段，处理(采购组织更换，供应商必须要属于该组织)
			// Suppliers depend on the chosen orgs, so any earlier supplier is cleared.
			model.setValue("headsupplier", null);
			break;

		}
	}
	

	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		// The base result is ignored; only the checks below decide.
		super.verifyQuery(queryParam);
		FilterInfo filter = queryParam.getFilter();
		DynamicObjectCollection org = filter.getDynamicObjectCollection("headorg");// 采购组织
		// Returning false stops the query after the tip.
		if(org == null || org.size() == 0) {
			getView().showTipNotification(
					ResManager.loadKDString("请选择采购组织。", "SupplierTradeSumRptPlugin_1", "scmc-pm-report", new Object[0]));
			return false;
		}else {
			Date startdate = filter.getDate("startdate");
			Date enddate = filter.getDate("enddate");
			if(startdate == null || enddate == null) {
				getView().showTipNotification(
						ResManager.loadKDString("请选择日期。", "SupplierTradeSumRptPlugin_2", "scmc-pm-report", new Object[0]));
				return false;
			}
			
		}
		return true;
	}

	@Override
	public void beforeQuery(ReportQueryParam queryParam) {
		FilterInfo filterInfo = queryParam.getFilter();
		// The four filter values are copied into the custom parameters under the same keys.
		queryParam.getCustomParam().put("headorg", filterInfo.getValue("headorg"));
		queryParam.getCustomParam().put("headsupplier", filterInfo.getValue("headsupplier"));
		queryParam.getCustomParam().put("startdate", filterInfo.getValue("startdate"));
		queryParam.getCustomParam().put("enddate", filterInfo.getValue("enddate"));
	}
	
	/**
	 * 根据实体标识及视图类型查询有权限的组织id
	 * 
	 * @param entityName
	 * @param orgViewType<参考类型：OrgViewTypeEnum>
	 * @return 有权限的组织id集合，无权限组织时返回null
	 */
	public static List<Long> getHasPermissionOrg(String entityName, String orgViewType) {
		// 当前权限标识下有权限的组织集合
		List<Map<String, String>> hasPermissionOrgs = OrgViewServiceHelper.getAllPermissionOrgs(entityName, orgViewType);

		// A null return tells callers such as afterCreateNewData that no org is permitted.
		if (CommonUtils.isNull(hasPermissionOrgs)) {
			return null;
		}

		List<Long> orgs = new ArrayList<>(hasPermissionOrgs.size());
		Long tempOrgId;
		for (Map<String, String> tempOrg : hasPermissionOrgs) {
			// Each id string is parsed as a long; a non-numeric id throws NumberFormatException.
			tempOrgId = Long.valueOf(tempOrg.get("id"));
			orgs.add(tempOrgId);
		}

		return orgs;
	}
	
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String itemKey = evt.getItemKey();
		if ("linkdetails".equals(itemKey)) { // 查询明细
			ReportList reportList = this.getControl("reportlistap");
			int[] selectRows = reportList.getEntryState().getSelectedRows();
			if (selectRows == null || selectRows.length < 1) {
				getView().showTipNotification(ResManager.loadKDString("请勾选要查询的数据。",
						"SupplierTradeSumRptPlugin_3", "scmc-pm-report", new Object[0]));
				return;
			}
			Set<Long> orgIds = new HashSet<Long>(16);
			Set<Long> supplierIds = new HashSet<Long>(16);
			DynamicObject rowData;
			DynamicObject org;
			DynamicObject supplier;
			// Holds the last selected row's supplier, or stays 0 when no selected row has one.
			Long supplierId = 0L;
			for(int index : selectRows) {
				rowData = reportList.getReportModel().getRowData(index);
				// 采购组织id加入集合
				org = rowData.getDynamicObject("org");
				if (org !=null)
					orgIds.add((Long)org.get("id"));
				// 供应商id加入集合
				supplier = rowData.getDynamicObject("supplier");
				if (supplier !=null) {
					supplierId = (Long)supplier.get("id");
					supplierIds.add((Long)supplier.get("id"));
					// The set grows past one only with two different suppliers; the same supplier
					// on several rows is allowed.
					if (supplierIds.size() > 1) {
						getView().showTipNotification(ResManager.loadKDString("暂不支持查看多个供应商的订单执行明细。",
								"SupplierTradeSumRptPlugin_4", "scmc-pm-report", new Object[0]));
						return;
					}
				}

			}
			Object startdate = this.getModel().getValue("startdate");
			Object enddate = this.getModel().getValue("enddate");
			String formId = "pm_purorderbillrpt_new";
			ReportShowParameter rshowparam = new ReportShowParameter();
			rshowparam.setFormId(formId);// 订单明细
			
			// 设置打开界面为主界面新标签页
			rshowparam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			// 标识区分是来自供应商累计
			rshowparam.setCustomParam("isLinkDetails", true);
			// pageID 唯一标识界面，由组织、供应商和日期组成
			StringBuilder pageID = new StringBuilder("pm_suppliertradesummary_n");
			// The id joins the org set, supplier and dates before SHA-256 hashing, so repeating a
			// selection gives the same page id.
			pageID.append("_").append(orgIds).append(supplierId).append(startdate).append(enddate);
			String sha256PageID = SHAUtils.getSHA256StrJava(pageID.toString()) + "_linkdetails";
			// 设置菜单标识id
			rshowparam.setPermissionItemId("47150e89000000ac");
			rshowparam.setPageId(sha256PageID);
			// 参数列表
			ReportQueryParam param = new ReportQueryParam();
			FilterInfo filter = param.getFilter();
			filter.addFilterItem("orgfield", orgIds);//采购组织
			filter.addFilterItem("supplierfield", supplierId);// 供应商
			filter.addFilterItem("startdate", startdate);//开始日期
			filter.addFilterItem("enddate", enddate);//结束日期
			// Besides the chosen orgs, supplier and dates, the detail report is fixed to audited
			// status and to closed and row status C.
			filter.addFilterItem("billstatusfield", BillStatusEnum.AUDIT.getValue());//单据状态:审核
			filter.addFilterItem("closestatusfield", "C");//关闭状态:C
			filter.addFilterItem("rowstatusfield", "C");//订单行状态: C
			ReportConf reportConf = ReportDataHandle.loadReportConf(formId);
			// Quantity columns have calType B and key columns have calType A with default display;
			// each set is passed as a comma-joined string.
			Set<String> allQtyCols = ReportUtil.filterBigtableCols(reportConf, colConf -> "B".equals(colConf.getCalType()));
			Set<String> allKeyCols = ReportUtil.filterBigtableCols(reportConf, colConf -> "A".equals(colConf.getCalType()) 
					&& colConf.isDefShow());
			String showkeycols = String.join(",", allKeyCols);
			String showqtycols = String.join(",", allQtyCols);
			filter.addFilterItem("showkeycols", showkeycols);//需要显示的关键列
			filter.addFilterItem("showqtycols", showqtycols);//需要显示的数量列
			param.setFilter(filter);
			
			rshowparam.setQueryParam(param);
			this.getView().showForm(rshowparam);
		}
		
	}

}
