/*
 * Maps bill statuses to the one-letter codes stored in billstatus; RecBillHepler reverses only
 * bills at PAY, code D.
 */
package kd.fi.cas.enums;

//单据状态
public enum BillStatusEnum {
    SAVE("A"),
    AUDIT("C"),
    PAY("D"),
    DEAD("E"),
    CHARGEBANK("F");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
