/*
 * One deal product bound by Jackson: a numeric id, and name, price, special price, thumbnail and
 * rating as text.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HoteDealItem {

    public int product_id;
    public String name;
    public String price;
    public String special;
    public String thumb_image;
    public String rating;
}
