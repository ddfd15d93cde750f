package com.ixlerel.android.billing;

/**
 * The body of the payment server's invoice, consume and purchase requests, written by Jackson
 * from these public fields.
 */
public class IapProduct {

    public String aid;
    public String pid;
    public Long sid;
    public String user_id;
    public String bundle_name;
    public long invoice_time;
    public String product_id;
    public long price;
    public String currency;
    public int store;
    public String order_id;
    public String receipt;
    public String purchase_token;
}
