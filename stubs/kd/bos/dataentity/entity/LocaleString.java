/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.dataentity.entity;

public class LocaleString {
    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }
}
