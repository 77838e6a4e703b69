/*
 * Shipping option bound by Jackson: id, code, title, description, currency and numeric price.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShippingMethod {
    public String sm_id;
    public String sm_code;
    public String title;
    public String description;
    public String currency;
    public double price;
}
