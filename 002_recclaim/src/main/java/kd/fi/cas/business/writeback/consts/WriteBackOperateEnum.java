/*
 * Names the two operations, cancel-receive and unsubmit, that trigger a write-back, each carrying
 * its operation key string.
 */
package kd.fi.cas.business.writeback.consts;

//反写操作
public enum WriteBackOperateEnum {
    CANCELRECEIVE("cancelreceive"),
    UNSUBMIT("unsubmit");

    private final String value;

    WriteBackOperateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
