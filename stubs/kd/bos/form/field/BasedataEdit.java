/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.property.FieldProp;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(String key) {
        super(key);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** Host side: the user clicks the F7 button; the listeners narrow a fresh list or cancel it. */
    public BeforeF7SelectEvent clickF7() {
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(new FieldProp(getKey(), getKey()), new ListShowParameter());
        listeners.forEach(l -> l.beforeF7Select(event));
        return event;
    }
}
