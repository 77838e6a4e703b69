/*
 * One cart line bound by Jackson: ids, option text, currency, quantity, current and original
 * price, thumbnail and title. cart_item_id matches the key CartOperation sends to remove a line or
 * change its quantity.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartItems {
    public String item_id;
    public String cart_item_id;
    public String display_skus;
    public String currency;
    public int qty;
    public double item_price;
    public double item_original_price;
    public String thumbnail_pic_url;
    public String item_title;
}
