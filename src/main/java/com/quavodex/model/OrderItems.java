/*
 * One ordered line bound by Jackson: ids, title, option texts, quantity, unit and final price,
 * item key and thumbnail.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderItems {
    public String order_item_id;
    public String item_title;
    public String item_id;
    public String skus;
    public String display_skus;
    public int qty;
    public double price;
    public double final_price;
    public String order_item_key;
    public String thumbnail_pic_url;
}
