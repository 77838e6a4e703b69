/*
 * Jackson-bound filter group: an option name, its string values, and PriceFilter entries in
 * merge_array.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterGroup {

    public String option_name;
    public ArrayList<String> option_value;
    public ArrayList<PriceFilter> merge_array;
}
