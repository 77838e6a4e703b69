/*
 * One order status entry bound by Jackson: date, status id and name, and comments; OrderDetails
 * lists these.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Order_historie {
    public String date_added;
    public String status_id;
    public String status_name;
    public String comments;
}
