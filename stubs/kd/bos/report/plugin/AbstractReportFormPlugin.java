/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.report.plugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * A report form's plug-in: the form calls its events in the order the user works.
 */
public abstract class AbstractReportFormPlugin implements ItemClickListener {
    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void addItemClickListeners(String... keys) {
        for (String key : keys) {
            this.<Toolbar>getControl(key).addItemClickListener(this);
        }
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void beforeBindData(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }

    public void afterQuery(ReportQueryParam queryParam) {
    }

    public void processRowData(String gridPK, DynamicObjectCollection rowDatas, ReportQueryParam queryParam) {
    }
}
