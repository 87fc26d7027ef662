/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.entity.filter;

public enum CompareTypeEnum {
    MULTICOMBOBOXLIKE;

    public String getId() {
        return name();
    }
}
