/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.form.control.events;

public class ItemClickEvent {
    private final Object source;
    private final String itemKey;

    public ItemClickEvent(Object source, String itemKey) {
        this.source = source;
        this.itemKey = itemKey;
    }

    public Object getSource() {
        return source;
    }

    public String getItemKey() {
        return itemKey;
    }
}
