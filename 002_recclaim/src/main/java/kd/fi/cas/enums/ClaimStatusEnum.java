/*
 * Codes 1 to 5 stored in claimstatus; the to-account validator rejects bills already at SURE, code
 * 4.
 */
package kd.fi.cas.enums;

//认领中心单认领状态
public enum ClaimStatusEnum {
    WAIT("1"),
    PART("2"),
    CLAIMED("3"),
    SURE("4"),
    CHANGE("5");

    private final String value;

    ClaimStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
