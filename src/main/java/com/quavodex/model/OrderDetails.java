/*
 * Jackson-bound order record: ids, shipping and billing addresses as Place, shipping and payment
 * method titles, items, price rows, status history and currency.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDetails {
    public String order_id;
    public String display_id;
    public Place shipping_address;
    public Place billing_address;
    public Method shipping_method;
    public Method payment_method;
    public ArrayList<OrderItems> order_items;
    public ArrayList<Total> price_infos;
    public ArrayList<Order_historie> order_status;
    public String currency_symbol;
    public String currency;
    public String last_status_id;


    /**
     * Holds only a title; the order uses it for both the shipping and the payment method.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Method {
        public String title;
    }
}
