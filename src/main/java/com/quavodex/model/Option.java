/*
 * Selectable product option, Jackson-bound and Serializable, that lists its OptionValue choices.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Option implements Serializable {
    public String sku_id;
    public String name;
    public String mode;
    public String value;

    public ArrayList<OptionValue> values;
    /**
     * Starts false and stays false unless the JSON or calling code sets it.
     */
    public boolean isConfigOption = false;

    public Boolean allow_blank;
    public String Selectedoption_type_id;
}
