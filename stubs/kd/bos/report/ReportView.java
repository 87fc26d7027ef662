/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.report;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * An open report form: its view, its data model and its page cache. Values set before open() are
 * the form's default values.
 */
public class ReportView implements IFormView, IDataModel, IPageCache {
    private final FormShowParameter showParameter;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<AbstractReportFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    /** Lays the form out with its controls, as the form's metadata would. */
    public ReportView(FormShowParameter showParameter, Control... controls) {
        this.showParameter = showParameter;
        for (Control control : controls) {
            this.controls.put(control.getKey(), control);
        }
    }

    /** Opens the form with its plug-ins: registerListener, afterCreateNewData, beforeBindData. */
    public ReportView open(AbstractReportFormPlugin... plugins) {
        for (AbstractReportFormPlugin plugin : plugins) {
            plugin.setView(this);
            this.plugins.add(plugin);
        }
        EventObject e = new EventObject(this);
        this.plugins.forEach(p -> p.registerListener(e));
        this.plugins.forEach(p -> p.afterCreateNewData(e));
        this.plugins.forEach(p -> p.beforeBindData(e));
        return this;
    }

    /** A Long sets a base-data field; Object[] of ids sets a multi-base-data field. */
    @Override
    public void setValue(String key, Object value) {
        Object newValue = value;
        if (value instanceof Long) {
            newValue = new DynamicObject("id", value);
        } else if (value instanceof Object[]) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object id : (Object[]) value) {
                rows.add(new DynamicObject("fbasedataid_id", id, "fbasedataid", new DynamicObject("id", id)));
            }
            newValue = rows;
        }
        Object oldValue = values.put(key, newValue);
        if (!Objects.equals(oldValue, newValue)) {
            PropertyChangedArgs args = new PropertyChangedArgs(new FieldProp(key, key),
                    new ChangeData[] { new ChangeData(oldValue, newValue) });
            plugins.forEach(p -> p.propertyChanged(args));
        }
    }

    @Override
    public Object getValue(String key) {
        return values.get(key);
    }

    /** The query button: the model's values as the filter; only a verified query runs and shows its rows. */
    public ReportQueryParam query() {
        ReportQueryParam param = new ReportQueryParam();
        values.forEach(param.getFilter()::addFilterItem);
        for (AbstractReportFormPlugin plugin : plugins) {
            if (!plugin.verifyQuery(param)) {
                return null;
            }
        }
        plugins.forEach(p -> p.beforeQuery(param));
        plugins.forEach(p -> p.afterQuery(param));
        ReportList list = getControl("reportlistap");
        if (list != null) {
            plugins.forEach(p -> p.processRowData("reportlistap", list.getRows(), param));
        }
        return param;
    }

    /** Runs an operation: false, with its cancel message shown, when a plug-in cancels it. */
    public boolean invokeOperation(String operateKey) {
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate(operateKey));
        plugins.forEach(p -> p.beforeDoOperation(args));
        if (args.isCancel()) {
            tips.add(args.getCancelMessage());
        }
        return !args.isCancel();
    }

    @Override
    public IDataModel getModel() {
        return this;
    }

    @Override
    public IPageCache getPageCache() {
        return this;
    }

    @Override
    public String get(String key) {
        return pageCache.get(key);
    }

    @Override
    public void put(String key, String value) {
        pageCache.put(key, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    /** Host side: the tips and messages shown, oldest first. */
    public List<String> getTips() {
        return tips;
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    /** Host side: the forms that this form opened. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }
}
