/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    private final List<ItemClickListener> listeners = new ArrayList<>();

    public Toolbar(String key) {
        super(key);
    }

    public void addItemClickListener(ItemClickListener listener) {
        listeners.add(listener);
    }

    /** Host side: the user clicks the item. */
    public void click(String itemKey) {
        ItemClickEvent event = new ItemClickEvent(this, itemKey);
        listeners.forEach(l -> l.itemClick(event));
    }
}
