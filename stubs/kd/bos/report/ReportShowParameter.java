/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {
    private ReportQueryParam queryParam;
    private String permissionItemId;
    private String pageId;

    public ReportQueryParam getReportQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    public String getPermissionItemId() {
        return permissionItemId;
    }

    public void setPermissionItemId(String permissionItemId) {
        this.permissionItemId = permissionItemId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
}
