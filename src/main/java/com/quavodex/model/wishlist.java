/*
 * Wishlist product bound by Jackson: id, name, numeric price, special price as text, model,
 * quantity and thumbnail.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class wishlist {

    public int product_id;
    public String product_name;
    public double product_price;
    public String special_price;
    public String product_model;
    public int product_qty;
  public   String thumb_image;
}
