package kd.fi.cas.consts;

//付款单预置单据类型id
public class BillTypeConstants {
    //跨主体付款
    public static final Long PAYBILL_SPAN = 101L;
    //同币种付款
    public static final Long PAYBILL_SYN = 102L;
    //现金付款
    public static final Long PAYBILL_CASH = 103L;
}
