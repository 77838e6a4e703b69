/*
 * Product summary, Jackson-bound and Serializable: id, title, current and original price,
 * discount, currency, rating and thumbnail. ItemDetails uses it for related products.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Item implements Serializable {
    public int item_id;
    public String item_title;
    public double price;
    public double original_price;
    public String discount;
    public String currency;
    public float rating_score;
    public String thumbnail_pic_url;
}
