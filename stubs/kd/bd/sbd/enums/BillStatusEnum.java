/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bd.sbd.enums;

public enum BillStatusEnum {
    AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
