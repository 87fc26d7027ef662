/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.form.field.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent {
    private final IDataEntityProperty property;
    private final FormShowParameter formShowParameter;
    private boolean cancel;

    public BeforeF7SelectEvent(IDataEntityProperty property, FormShowParameter formShowParameter) {
        this.property = property;
        this.formShowParameter = formShowParameter;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
