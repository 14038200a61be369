/*
 * Holds the lowercase strings stored in a claim bill's claimtype field, as the tests set them.
 */
package kd.fi.cas.enums;

//认领单类型：认领、申诉、变更
public enum ClaimTypeEnum {
    CLAIM("claim"),
    APPEAL("appeal"),
    CHANGE("change");

    private final String value;

    ClaimTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
