package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OptionValue {
    public String qty;
    public String value_id;
    public String name;
    public boolean is_default;
    public String price;
}
