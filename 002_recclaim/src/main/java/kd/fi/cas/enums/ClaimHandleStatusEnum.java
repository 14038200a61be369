/*
 * Maps claim handling states to the codes 0 and 1 stored in handlestatus fields.
 */
package kd.fi.cas.enums;

//认领处理状态
public enum ClaimHandleStatusEnum {
    NOTCLAIM("0"),
    CLAIMED("1");

    private final String value;

    ClaimHandleStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
