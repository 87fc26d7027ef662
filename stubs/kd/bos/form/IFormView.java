/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    void showTipNotification(String message);

    void setEnable(Boolean enable, String... keys);

    void showForm(FormShowParameter parameter);
}
