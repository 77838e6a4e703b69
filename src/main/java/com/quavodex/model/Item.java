package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Item {
    public int item_id;
    public String item_title;
    public double price;
    public double original_price;
    public String discount;
    public String currency;
    public float rating_score;
    public String thumbnail_pic_url;
}
