/*
 * A Serializable bean, so LogicAction.pay can put it in the PayActivity intent as an extra. Unset
 * numbers stay 0 and unset texts stay null.
 */
package com.solnevik.core.common.bean;

import java.io.Serializable;

/**
 * One purchase as the game describes it; UnionSDK.pay checks its fields by reflection.
 */
public class PayInfo implements Serializable {
    /**
     * The game's own order number; the example builds it as game- followed by the clock in
     * milliseconds.
     */
    private String out_trade_no;
    private String product_id;
    private String product_desc;
    /**
     * product_amount and total_charge are ints; the example asks for 60 of gem60 with a
     * total_charge of 600.
     */
    private int product_amount;
    private int total_charge;
    /**
     * Kept apart from total_charge; the example sets only total_charge, so there total_fee stays
     * 0.
     */
    private int total_fee;
    private String server_id;
    private String role_id;
    private String role_name;
    private String access_token;
    /**
     * pay_type is a String here, while LogicAction.init stores a pay_type int in
     * PreferenceAnyUtil.
     */
    private String pay_type;
    private String union_extend;

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    /**
     * A second getter for out_trade_no that returns the same value as getOut_trade_no.
     */
    public String getOutTradeNo() {
        return out_trade_no;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public int getProduct_amount() {
        return product_amount;
    }

    public void setProduct_amount(int product_amount) {
        this.product_amount = product_amount;
    }

    public int getTotal_charge() {
        return total_charge;
    }

    public void setTotal_charge(int total_charge) {
        this.total_charge = total_charge;
    }

    public int getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(int total_fee) {
        this.total_fee = total_fee;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    /**
     * getExtend and setExtend read and write union_extend, so the accessor names differ from the
     * field name.
     */
    public String getExtend() {
        return union_extend;
    }

    public void setExtend(String union_extend) {
        this.union_extend = union_extend;
    }
}
