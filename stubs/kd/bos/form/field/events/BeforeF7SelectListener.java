/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent e);
}
