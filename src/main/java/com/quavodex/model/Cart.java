/*
 * Jackson-bound cart snapshot: status, messages, item count, line items, price rows as Total, and
 * payment method names. Unknown fields are ignored.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Cart {
    public String display_status;
    public ArrayList<String> messages;
    public int cart_items_count;
    public ArrayList<CartItems> cart_items;
    public ArrayList<Total> price_infos;
    public ArrayList<String> payment_methods;
}
