/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
