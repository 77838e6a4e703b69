/*
 * Order summary row bound by Jackson: id, name, status, total, product count and date added.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderList {

    public int order_id;
    public String name;
    public String status;
    public String total;
    public int products;
    public String date_added;
}
