/*
 * Country id and name, bound by Jackson with unknown fields ignored.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Country {

    public int country_id;
    public String country_name;
}
