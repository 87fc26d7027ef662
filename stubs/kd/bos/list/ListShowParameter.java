/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private boolean showApproved = true;

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public boolean isShowApproved() {
        return showApproved;
    }

    public void setShowApproved(boolean showApproved) {
        this.showApproved = showApproved;
    }
}
