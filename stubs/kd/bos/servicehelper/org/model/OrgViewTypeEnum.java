/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.servicehelper.org.model;

public enum OrgViewTypeEnum {
    IS_PURCHASE("02");

    private final String viewType;

    OrgViewTypeEnum(String viewType) {
        this.viewType = viewType;
    }

    public String getViewType() {
        return viewType;
    }
}
