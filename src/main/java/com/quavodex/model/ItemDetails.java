/*
 * Full product record, Jackson-bound and Serializable: pricing with tax and discount, rating score
 * and count, selectable options, reviews, extra images, related products, description, URLs and
 * quantity. Unknown JSON fields are ignored.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemDetails implements Serializable {
    public double original_price;
    public double price;
    public String discount;
    public double tax;
    public String currency;
    public String item_id;
    public float rating_score;
    public int rating_count;
    public String display_skus;
    /**
     * Each Option is one selectable choice for the product, carrying its own list of values.
     */
    public ArrayList<Option> skus;
    public String item_title;
    public String item_status;
    public ArrayList<Comment> reviews_array;
    public String detail_description;
    public ArrayList<String> add_images;
    public ArrayList<Item> related_products;
    public String item_url;
    public String thumbnail_pic_url;
    public String main_pic_url;
    public String qty;
}
