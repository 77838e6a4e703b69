/*
 * One price row (type, name, amount, currency); Cart and OrderDetails hold lists of these.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Total {
    public String type;
    public String name;
    public double price;
    public String currency;
}
