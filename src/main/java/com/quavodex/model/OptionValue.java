/*
 * One choice within an Option, Jackson-bound and Serializable: quantity, id, name, a default flag,
 * and price as text.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OptionValue implements Serializable {
    public String qty;
    public String value_id;
    public String name;
    public boolean is_default;
    public String price;
}
