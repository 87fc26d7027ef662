/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.form.control;

public class Control {
    private final String key;

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
