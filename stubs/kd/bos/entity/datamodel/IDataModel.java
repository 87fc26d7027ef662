/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.entity.datamodel;

public interface IDataModel {
    Object getValue(String key);

    void setValue(String key, Object value);
}
